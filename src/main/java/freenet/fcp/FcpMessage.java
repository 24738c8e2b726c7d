package freenet.fcp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Message used to pass commands to and from the server.  This is an internal
 * mechanism used to pass data.
 */
public class FcpMessage {

  private String name = null;

  private List parameters = new ArrayList();
  private Map values = new HashMap();

  private byte data[] = null;

  /**
   * Gets the name of the message being passed.
   * 
   * @return Name of the message being passed.
   */
  public String getName() {
    return name;
  }

  /**
   * Sets the name of the message being passed.
   * 
   * @param name Name of the message being passed.
   */  
  public void setName(String name) {
    this.name = name;
  }

  /**
   * Adds parameters of the message being passed.
   * 
   * @param parameter Name of the parameter.
   * @param value Value of the parameter.
   */
  public void addParameter(String parameter, String value) {
    parameters.add(parameter);
    values.put(parameter, value);
  }

  /**
   * Removes a parameter of the message being passed.
   * 
   * @param parameter Name of the parameter.
   */
  public void removeParameter(String parameter) {
    parameters.remove(parameter);
    values.remove(parameter);
  }

  /**
   * Gets the value of the parameter.
   * 
   * @param parameter Parameter to get the value.
   * @return Value of the parameter.
   */
  public String getParameter(String parameter) {
    return (String) values.get(parameter);
  }

  /**
   * Sets the data of the message.
   * 
   * @param data Data of the message.
   */
  public void setData(byte data[]) {
    this.data = data;
  }

  /**
   * Gets the data of the message.
   * 
   * @return Data of the message.
   */
  public byte[] getData() {

    if (data == null) {
      return null;
    }

    byte b[] = new byte[data.length];
    System.arraycopy(data, 0, b, 0, data.length);
    return b;

  }

  /**
   * Writes the message to an <code>outputStream</code>.
   * 
   * @param out <code>OutputStream</code> where the message is written.
   * @throws IOException
   */
  public void writeMessage(OutputStream out) throws IOException {

    writeLine(out, name);

    for (Iterator iterator = parameters.iterator(); iterator.hasNext();) {

      String key = (String) iterator.next();
      String value = (String) values.get(key);

      writeLine(out, key + "=" + value);
    }

    writeLine(out, "EndMessage");
  }

  /**
   * Writes a line to an <code>OutputStream</code>.
   * 
   * @param out <code>OutputStream</code> to write the line to
   * @param line Line to write to the <code>OutputStream</code>.
   * @throws IOException
   */
  private void writeLine(OutputStream out, String line) throws IOException {
    out.write((line + "\r\n").getBytes());
  }

  /**
   * Reads a message from an <code>InputStream</code>.
   * 
   * @param in <code>InputStream</code> where the message is being read.
   * @return A new complete <code>FcpMessage</code>.
   * @throws IOException
   */
  public static FcpMessage readMessage(InputStream in) throws IOException {

    FcpMessage message = new FcpMessage();

    boolean endMessage = false;

    do {

      String s = readLine(in);

      if (s == null) {
        throw new IOException("EOF");

      } else if (s.equals("EndMessage")) {
        endMessage = true;

      } else if (s.equals("Data")) {

        // with most messages, it's enough to read the number of bytes
        // specified by "Length", but the error messages omit that
        // and specify "BlockCount" and "BlockSize", so check for it 
        // here

        int numDataBytes;

        if (message.getParameter("Length") != null) {

          numDataBytes = checkLength(FcpCommand.parseHex(message.getParameter("Length")));

        } else {

          // the error messages have "BlockCount" and
          // "BlockSize" instead of "Length"
          long blockCount = checkLength(FcpCommand.parseHex(message.getParameter("BlockCount")));
          long blockSize = checkLength(FcpCommand.parseHex(message.getParameter("BlockSize")));
          numDataBytes = checkLength(blockCount * blockSize);

        }

        // read in chunks so memory grows only with data actually received
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte buffer[] = new byte[Math.min(numDataBytes, 64 * 1024)];

        int remaining = numDataBytes;

        while (remaining > 0) {
          int count = in.read(buffer, 0, Math.min(buffer.length, remaining));
          if (count == -1) {
            throw new IOException("EOF");
          }
          data.write(buffer, 0, count);
          remaining -= count;
        }

        message.setData(data.toByteArray());

        endMessage = true;

      } else if (message.getName() == null) {
        message.setName(s);
      } else {

        Parameter parameter = split(s);

        message.addParameter(parameter.getKey(), parameter.getValue());
      }

    } while (!endMessage);

    return message;
  }

  /**
   * Checks that a length received from the node fits in an array.
   * 
   * @param length Length to check.
   * @return The length as an <code>int</code>.
   * @throws IOException If the length is negative or too large.
   */
  private static int checkLength(long length) throws IOException {
    if (length < 0 || length > Integer.MAX_VALUE) {
      throw new IOException("invalid data length: " + length);
    }
    return (int) length;
  }

  /**
   * Reads a line from an <code>InputStream</code>.
   * 
   * @param in where the message is being read.
   * @return Line from an <code>InputStream</code> or <code>null</code> if
   * an end of file is encountered.
   * @throws IOException
   */
  private static String readLine(InputStream in) throws IOException {

    StringBuffer s = new StringBuffer();

    int r = 0;

    while ((r = in.read()) != -1) {

      if (r == '\n') {
        break;
      }

      s.append((char) r);
    }

    if (s.length() == 0 && r == -1) {
      return null;
    }

    return s.toString();
  }

  /**
   * Splits lines received from <code>readLine</code> into a
   * <code>Parameter</code> object.
   * 
   * @param s Line to split.
   * @return <code>Parameter</code> object from split <code>String</code>.
   */
  private static Parameter split(final String s) {

    int index = s.indexOf('=');

    String key = s.substring(0, index);
    String value = s.substring(index + 1);

    return new Parameter(key, value);
  }

  /**
   * Holds split <code>String</code> from <code>readLine</code>.
   */
  private static class Parameter {

    private String key;
    private String value;

    /**
     * Constructor.
     * 
     * @param key Name of the Parameter.
     * @param value Value of the Parameter.
     */
    public Parameter(String key, String value) {

      this.key = key;
      this.value = value;

    } // Parameter

    /**
     * Returns the name of the Parameter.
     * 
     * @return The name of the Parameter.
     */
    public String getKey() {
      return key;
    } // getKey

    /**
     * Returns value of the Parameter.
     * 
     * @return Value of the Parameter.
     */
    public String getValue() {
      return value;
    } // getValue

  } // Parameter

} // FcpMessage
