package freenet.fcp;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Used to build FCP messages to send and read them when they are received.
 */
public abstract class FcpCommand {

  protected boolean complete = false;
  private List fcpEventListeners = new ArrayList();

  /**
   * Gets the name of the command, which is used in both the command
   * message and the response, should be able to be derived from the
   * command message.
   * 
   * @return The name of the command.
   */
  public abstract String getName();
  
  /**
   * Writes the command to the <code>OutputStream</code>.
   * 
   * @param out <code>OutputStream</code> to writes the command message to.
   * @return Whether an end message should be sent.  <code>true</code> means
   * to send an end message, <code>false</code> means don't send an end
   * message, useful if file data is being sent.
   * @throws IOException
   */
  protected abstract boolean writeCommand(OutputStream out) throws IOException;

  /**
   * Handles the result from the command.
   * 
   * @param message The result to handle.
   * @throws FcpException
   * @throws IOException
   */
  protected abstract void handleFcpMessage(FcpMessage message)
    throws FcpException, IOException;

  /**
   * Returns whether the command is complete.
   * 
   * @return Whether the command is complete.
   */
  public final boolean isComplete() {
    return complete;
  }

  /**
   * Adds an event listener for the running command.
   * 
   * @param listener Listener to be added.
   */
  public final void addFcpEventListener(FcpEventListener listener) {

    if (!fcpEventListeners.contains(listener)) {
      fcpEventListeners.add(listener);
    }

  }

  /**
   * Removes an event listener for the running command.
   * 
   * @param listener Listener to be removed.
   */
  public final void removeFcpEventListener(FcpEventListener listener) {
    fcpEventListeners.remove(listener);
  }

  /**
   * Converts a hex string to long.
   * 
   * @param s Hex string to convert.
   * @return Converted hex string.
   */
  public static final long parseHex(String s) {
    if (s == null) {
      return 0;
    }
    return Long.parseLong(s, 16);
  }

  /**
   * Converts a long to a hex string.
   * 
   * @param i Long to convert to a hex string.
   * @return Converted long.
   */
  public static final String encodeHex(long i) {
    return Long.toHexString(i);
  }

  /**
   * Converts a <code>List</code> of <code>Integer</code>s into a 
   * <code>String</code> where the integers are hex-encoded and separated by
   * commas.
   * 
   * @param l <code>List</code> to convert.
   * @return <code>List</code> converted to a comma separated and 
   * hex-encoded <code>String</code>.
   */
  public static final String encodeList(List l) {

    StringBuffer s = new StringBuffer();

    for (int i = 0, imax = l.size(); i < imax; i++) {
      if (s.length() > 0) {
        s.append(',');
      }
      s.append(encodeHex(((Integer) l.get(i)).intValue()));
    }

    return s.toString();
  }

  /**
   * Fires an event when the command receives a message back from the server.
   * 
   * @param details Any details about the message.
   */
  protected final void fireFcpEvent(String details) {

    for (Iterator it = fcpEventListeners.iterator(); it.hasNext();) {

      FcpEventListener listener = (FcpEventListener) it.next();

      listener.fcpGotMessage(this, details);
    }

  }

  /**
   * Copies data from one <code>InputStream</code> to an 
   * <code>OuputStream</code>.
   * 
   * @param out <code>OutputStream</code> to pipe data to.
   * @param in <code>InputStream</code> to read data from.
   * @param length Length of data to copy from the <code>InputStream</code>.
   * @throws IOException
   */
  protected void copyStream(OutputStream out, InputStream in, long length)
    throws IOException {

    int read;

    while (length > 0) {

      byte[] b = new byte[256 * 1024];
      read = in.read(b, 0, (int) Math.min(b.length, length));

      if (read == -1) {
        throw new EOFException("stream ended prematurely.");
      }

      out.write(b, 0, read);

      length -= read;
    }

  }

} // FcpCommand
