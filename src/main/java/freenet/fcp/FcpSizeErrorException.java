package freenet.fcp;

/**
 * Exception to be thrown if <code>FcpCommand</code> responds with a
 * "SizeError" message.
 */
public class FcpSizeErrorException extends FcpException {

  /**
   * Constructor.
   */
  public FcpSizeErrorException() {
    super();
  }

  /**
   * Constructor.
   * 
   * @param message Any details about the exception.
   * @see freenet.fcp.FcpException#FcpException(String)
   */
  public FcpSizeErrorException(String message) {
    super(message);
  }

  /**
   * Constructor.
   * 
   * @param fcpMessage The result of the command.
   * @see freenet.fcp.FcpException#FcpException(FcpMessage)
   */
  public FcpSizeErrorException(FcpMessage fcpMessage) {
    super(fcpMessage);
  }

  /**
   * Constructor.
   * 
   * @param fcpMessage The result of the command.
   * @param message Any details about the exception.
   * @see freenet.fcp.FcpException#FcpException(FcpMessage, String)
   */
  public FcpSizeErrorException(FcpMessage fcpMessage, String message) {
    super(fcpMessage, message);
  }

} // FcpSizeErrorException
