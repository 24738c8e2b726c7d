package freenet.fcp;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Sends initial handshake message to the node.
 */
public class FcpClientHello extends FcpCommand {

  private String protocol;
  private String node;

  private String highestSeenBuild;

  private int maxFileSize;

  /**
   * @see FcpCommand#getName()
   */
  public String getName() {
    return "ClientHello";
  }

  /**
   * @see FcpCommand#writeCommand(OutputStream)
   */
  public boolean writeCommand(OutputStream out) throws IOException {
    return true;
  }

  /**
   * @see FcpCommand#handleFcpMessage(FcpMessage)
   */
  public void handleFcpMessage(FcpMessage message) {

    if ("NodeHello".equals(message.getName())) {

      this.protocol = message.getParameter("Protocol");
      this.node = message.getParameter("Node");
      this.highestSeenBuild = message.getParameter("HighestSeenBuild");

      this.maxFileSize = (int) parseHex(message.getParameter("MaxFileSize"));

      complete = true;
    }

  }

  /**
   * Gets the Freenet build number.
   * 
   * @return The Freenet build number.
   */
  public String getHighestSeenBuild() {
    return highestSeenBuild;
  }

  /**
   * Gets the maximum file size for an insert or retrieve.
   * 
   * @return The maximum file size for an insert or retrieve.
   */
  public int getMaxFileSize() {
    return maxFileSize;
  }

  /**
   * Gets the node identification reported in the "NodeHello" message.
   * 
   * @return The node identification reported by the node.
   */
  public String getNode() {
    return node;
  }

  /**
   * Gets the protocol being spoken over the socket.
   * 
   * @return The protocol being spoken over the socket.
   */
  public String getProtocol() {
    return protocol;
  }

} // FcpClientHello
