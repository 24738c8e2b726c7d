package freenet.fcp;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Retrieves a file from the Freenet network.
 */
public class FcpClientGet extends FcpCommand {

  private String uri;
  private int hopsToLive;
  private boolean removeLocalKey;

  private byte[] data;
  private byte[] metadata;

  private int dataLength;
  private int metadataLength;

  private int dataPointer;

  /**
   * Constructor.
   * 
   * @param uri URI of document to retrieve.
   * @param hopsToLive Maximum number of nodes to route through.
   */
  public FcpClientGet(String uri, int hopsToLive) {
    this(uri, hopsToLive, false);
  }

  /**
   * Constructor.
   * 
   * @param uri URI of document to retrieve.
   * @param hopsToLive Maximum number of nodes to route through.
   * @param removeLocalKey Whether to remove local key on reception.
   */
  public FcpClientGet(String uri, int hopsToLive, boolean removeLocalKey) {
    this.uri = uri;
    this.hopsToLive = hopsToLive;
    this.removeLocalKey = removeLocalKey;
  }

  /**
   * @see FcpCommand#getName()
   */
  public String getName() {
    return "ClientGet";
  }

  /**
   * Gets the data.
   * 
   * @return The data.
   */
  public byte[] getData() {

    byte[] b = new byte[data.length];
    System.arraycopy(data, 0, b, 0, data.length);

    return b;
  }

  /**
   * Gets the length of the data.
   * 
   * @return The length of the data.
   */
  public int getDataLength() {
    return dataLength;
  }

  /**
   * Gets the metadata.
   * 
   * @return The metadata.
   */
  public byte[] getMetadata() {

    byte[] b = new byte[metadata.length];
    System.arraycopy(metadata, 0, b, 0, metadata.length);

    return b;
  }

  /**
   * Gets the length of the metadata.
   * 
   * @return The length of the metadata.
   */
  public int getMetadataLength() {
    return metadataLength;
  }

  /**
   * @see FcpCommand#writeCommand(OutputStream)
   */
  public boolean writeCommand(OutputStream out) throws IOException {

    out.write(("URI=" + uri + "\r\n").getBytes());
    out.write(("HopsToLive=" + hopsToLive + "\r\n").getBytes());
    out.write(("RemoveLocalKey=" + removeLocalKey + "\r\n").getBytes());

    return true;
  }

  /**
   * @see FcpCommand#handleFcpMessage(FcpMessage)
   */
  public void handleFcpMessage(FcpMessage message) throws FcpException {

    String name = message.getName();

    if (name.equals("DataFound")) {

      long metadataSize = parseHex(message.getParameter("MetadataLength"));
      long totalSize = parseHex(message.getParameter("DataLength"));

      if (metadataSize < 0 || totalSize < metadataSize || totalSize > Integer.MAX_VALUE) {
        throw new FcpException(message, "invalid data length");
      }

      metadataLength = (int) metadataSize;
      metadata = new byte[metadataLength];

      dataLength = (int) totalSize - metadataLength;
      data = new byte[dataLength];

      dataPointer = 0;

    } else if (name.equals("Restarted")) {

      fireFcpEvent(name + ": " + message.getParameter("Reason"));

      dataPointer = 0;

    } else if (name.equals("URIError")) {

      throw new FcpURIErrorException(message, message.getParameter("Reason"));

    } else if (name.equals("DataNotFound")) {

      throw new FcpDataNotFoundException(message);

    } else if (name.equals("RouteNotFound")) {

      throw new FcpRouteNotFoundException(message);

    } else if (name.equals("DataChunk")) {

      int length = (int) parseHex(message.getParameter("Length"));

      if (dataPointer < metadataLength) {

        // still reading metadata (which comes first)

        if ((metadataLength - dataPointer) > message.getData().length) {

          // metadata not finished with this DataChunk

          System.arraycopy(message.getData(),
                           0,
                           metadata,
                           dataPointer,
                           Math.min(message.getData().length, metadataLength - dataPointer));

        } else {

          // metadata finished with this DataChunk

          System.arraycopy(message.getData(),
                           0,
                           metadata,
                           dataPointer,
                           metadataLength - dataPointer);

          System.arraycopy(message.getData(),
                           metadataLength - dataPointer,
                           data,
                           0,
                           length - (metadataLength - dataPointer));

        }

      } else {

        System.arraycopy(message.getData(),
                         0,
                         data,
                         dataPointer - metadataLength,
                         length);

      }

      dataPointer += length;

      complete = (dataPointer == (metadataLength + dataLength));
    }

  }
  
} // FcpClientGet
