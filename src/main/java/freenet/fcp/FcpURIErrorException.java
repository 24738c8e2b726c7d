package freenet.fcp;

/**
 * Exception to be thrown if <code>FcpCommand</code> responds with a
 * "URIError" message.
 */
public class FcpURIErrorException extends FcpException {

  /**
   * Constructor.
   */
  public FcpURIErrorException() {
    super();
  }

  /**
   * Constructor.
   * 
   * @param message Any details about the exception.
   * @see freenet.fcp.FcpException#FcpException(String)
   */
  public FcpURIErrorException(String message) {
    super(message);
  }

  /**
   * Constructor.
   * 
   * @param fcpMessage The result of the command.
   * @see freenet.fcp.FcpException#FcpException(FcpMessage)
   */
  public FcpURIErrorException(FcpMessage fcpMessage) {
    super(fcpMessage);
  }

  /**
   * Constructor.
   * 
   * @param fcpMessage The result of the command.
   * @param message Any details about the exception.
   * @see freenet.fcp.FcpException#FcpException(FcpMessage, String)
   */
  public FcpURIErrorException(FcpMessage fcpMessage, String message) {
    super(fcpMessage, message);
  }

} // FcpURIErrorException
