package freenet.fcp;

/**
 * Address of the node that <code>FcpClient</code> connects to.
 */
public class FcpNode {

  private String host;
  private int port;

  /**
   * Constructor.
   * 
   * @param host Host name or address of the node.
   * @param port FCP port of the node.
   */
  public FcpNode(String host, int port) {
    this.host = host;
    this.port = port;
  }

  /**
   * Gets the host of the node.
   * 
   * @return Host name or address of the node.
   */
  public String getHost() {
    return host;
  }

  /**
   * Gets the FCP port of the node.
   * 
   * @return FCP port of the node.
   */
  public int getPort() {
    return port;
  }

} // FcpNode
