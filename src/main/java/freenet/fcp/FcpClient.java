package freenet.fcp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Handles sending <code>FcpCommand</code>s and receiving the responses to
 * the Fred node.
 */
public class FcpClient {

  private FcpNode fcpNode;

  /**
   * Constructor.
   * 
   * @param fcpNode FCP node information.
   */
  public FcpClient(FcpNode fcpNode) {
    this.fcpNode = fcpNode;
  }

/**
 * Executes an FCP command.
 * 
 * @param command The FCP command to execute.
 * @throws FcpException
 * @throws IOException
 */
  public void execute(FcpCommand command) throws FcpException, IOException {

    Socket socket = null;
    InputStream in = null;
    OutputStream out = null;

    try {

    socket = new Socket();
    socket.setKeepAlive(true);

    socket.connect(new InetSocketAddress(fcpNode.getHost(), fcpNode.getPort()));
    in = socket.getInputStream();
    out = socket.getOutputStream();

    // protocol version
    out.write(new byte[] {0, 0, 0, 2});
    // command message name
    out.write((command.getName() + "\r\n").getBytes());

    // let the command send anything else necessary
    if (command.writeCommand(out)) {
      out.write("EndMessage\r\n".getBytes());
    }

    out.flush();

    // start reading
    FcpMessage message = null;

    do {
      message = FcpMessage.readMessage(in);

      if ("Failed".equals(message.getName())) {
        throw new FcpFailedException(message, message.getParameter("Reason"));
      }

      if ("FormatError".equals(message.getName())) {

        throw new FcpFormatErrorException(message, message.getParameter("Reason"));
      }

      command.handleFcpMessage(message);

    } while (!command.isComplete());


    } finally {
      try { if (out != null) out.close(); } catch (IOException ignore) {}
      try { if (in != null) in.close(); } catch (IOException ignore) {}
      try { if (socket != null) socket.close(); } catch (IOException ignore) {}
    }

  }

} // FcpClient
