package freenet.fcp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Inserts a file into the Freenet network.
 */
public class FcpClientPut extends FcpCommand {

  private final String uri;
  private final int hopsToLive;
  private final boolean removeLocalKey;

  private InputStream dataInputStream;
  private long dataLength;

  private InputStream metadataInputStream;
  private long metadataLength;

  private String finalURI;
  private String privateKey;
  private String publicKey;

  /**
   * Constructor.
   * 
   * @param uri URI to insert the document. 
   * @param hopsToLive Maximum number of nodes to route through.
   * @param data Document data.
   */
  public FcpClientPut(String uri, int hopsToLive, byte data[]) {
    this(uri, hopsToLive, false, data);
  }
  
  /**
   * Constructor.
   * 
   * @param uri URI to insert the document. 
   * @param hopsToLive Maximum number of nodes to route through.
   * @param removeLocalKey Whether to remove local key on reception.
   * @param data Document data.
   */
  public FcpClientPut(
    String uri,
    int hopsToLive,
    boolean removeLocalKey,
    byte data[]) {
    this(uri, hopsToLive, removeLocalKey, data, new byte[0]);
  }

  /**
   * Constructor.
   * 
   * @param uri URI to insert the document. 
   * @param hopsToLive Maximum number of nodes to route through.
   * @param data Document data.
   * @param metadata Document metadata.
   */
  public FcpClientPut(
    String uri,
    int hopsToLive,
    byte data[],
    byte metadata[]) {
    this(uri, hopsToLive, false, data, metadata);
  }


  /**
   * Constructor.
   * 
   * @param uri URI to insert the document. 
   * @param hopsToLive Maximum number of nodes to route through.
   * @param removeLocalKey Whether to remove local key on reception.
   * @param data Document data.
   * @param metadata Document metadata.
   */
  public FcpClientPut(
    String uri,
    int hopsToLive,
    boolean removeLocalKey,
    byte data[],
    byte metadata[]) {
    this(
      uri,
      hopsToLive,
      removeLocalKey,
      new ByteArrayInputStream(data),
      data.length,
      new ByteArrayInputStream(metadata),
      metadata.length);
  }

  /**
   * Constructor.
   * 
   * @param uri URI to insert the document. 
   * @param hopsToLive Maximum number of nodes to route through.
   * @param removeLocalKey Whether to remove local key on reception.
   * @param dataInputStream Document data.
   * @param dataLength Length of document data.
   * @param metadata Document metadata.
   */
  public FcpClientPut(
    String uri,
    int hopsToLive,
    boolean removeLocalKey,
    InputStream dataInputStream,
    long dataLength,
    byte metadata[]) {
    this(
      uri,
      hopsToLive,
      removeLocalKey,
      dataInputStream,
      dataLength,
      new ByteArrayInputStream(metadata),
      metadata.length);
  }

  /**
   * Constructor.
   * 
   * @param uri URI to insert the document. 
   * @param hopsToLive Maximum number of nodes to route through.
   * @param removeLocalKey Whether to remove local key on reception.
   * @param dataInputStream Document data.
   * @param dataLength Length of document data.
   * @param metadataInputStream Document metadata.
   * @param metadataLength Length of document metadata.
   */
  public FcpClientPut(
    String uri,
    int hopsToLive,
    boolean removeLocalKey,
    InputStream dataInputStream,
    long dataLength,
    InputStream metadataInputStream,
    long metadataLength) {

    this.uri = uri;

    this.hopsToLive = hopsToLive;
    this.removeLocalKey = removeLocalKey;

    this.dataInputStream = dataInputStream;
    this.dataLength = dataLength;

    this.metadataInputStream = metadataInputStream;
    this.metadataLength = metadataLength;
  }

  /**
   * @see FcpCommand#getName()
   */
  public String getName() {
    return "ClientPut";
  }

  /**
   * Gets the final URI after insertion.  This value is only set after the
   * document is completely inserted.
   * 
   * @return Final URI after insertion.
   * @see FcpCommand#isComplete()
   */
  public String getFinalURI() {
    return finalURI;
  }

  /**
   * Gets the private key after insertion.  This value is only set after the
   * document is completely inserted.
   * 
   * @return Private key after insertion.
   * @see FcpCommand#isComplete()
   */
  public String getPrivateKey() {
    return privateKey;
  }

  /**
   * Gets the public key after insertion.  This value is only set after the
   * document is completely inserted.
   * 
   * @return Public key after insertion.
   * @see FcpCommand#isComplete()
   */
  public String getPublicKey() {
    return publicKey;
  }
  
  /**
   * @see FcpCommand#writeCommand(OutputStream)
   */
  protected boolean writeCommand(OutputStream out) throws IOException {

    out.write(("URI=" + uri + "\r\n").getBytes());
    out.write(("HopsToLive=" + hopsToLive + "\r\n").getBytes());
    out.write(("RemoveLocalKey=" + removeLocalKey + "\r\n").getBytes());
    out.write(
      ("DataLength=" + encodeHex(dataLength + metadataLength) + "\r\n")
        .getBytes());

    if (metadataLength > 0) {
      out.write(
        ("MetadataLength=" + encodeHex(metadataLength) + "\r\n").getBytes());
    }

    out.write("Data\r\n".getBytes());

    copyStream(out, metadataInputStream, metadataLength);
    copyStream(out, dataInputStream, dataLength);

    return false;
  }

  /**
   * @see FcpCommand#handleFcpMessage(FcpMessage)
   */
  protected void handleFcpMessage(FcpMessage message) throws FcpException {

    String name = message.getName();

    if (name.equals("URIError")) {
      
      throw new FcpURIErrorException(message, message.getParameter("Reason"));
      
    } else if (name.equals("Restarted") || name.equals("Pending")) {

      fireFcpEvent(name + ": " + message.getParameter("Reason"));
      
    } else if (name.equals("RouteNotFound")) {

      throw new FcpRouteNotFoundException(message);
            
    } else if (name.equals("KeyCollision")) {

      complete = true;
      throw new FcpKeyCollisionException(message);
      
    } else if (name.equals("SizeError")) {

      throw new FcpSizeErrorException(message);
            
    } else if (name.equals("Success")) {

      complete = true; // <- important; cascades to close the socket in execute()
      finalURI = message.getParameter("URI");
      privateKey = message.getParameter("PrivateKey");
      publicKey = message.getParameter("PublicKey");
    }

  }
  
} // FcpClientPut
