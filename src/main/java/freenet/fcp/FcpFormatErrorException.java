package freenet.fcp;

/**
 * Exception to be thrown if <code>FcpCommand</code> responds with a
 * "FormatError" message.
 */
public class FcpFormatErrorException extends FcpException {

  /**
   * Constructor.
   */
  public FcpFormatErrorException() {
    super();
  }
  /**
   * Constructor.
   * 
   * @param message Any details about the command.
   * @see freenet.fcp.FcpException#FcpException(String)
   */
  public FcpFormatErrorException(String message) {
    super(message);
  }

  /**
   * Constructor.
   * 
   * @param fcpMessage The result from the command.
   * @see freenet.fcp.FcpException#FcpException(FcpMessage)
   */
  public FcpFormatErrorException(FcpMessage fcpMessage) {
    super(fcpMessage);
  }

  /**
   * Constructor.
   * 
   * @param fcpMessage The result from the command.
   * @param message Any details about the command.
   * @see freenet.fcp.FcpException#FcpException(FcpMessage, String)
   */
  public FcpFormatErrorException(FcpMessage fcpMessage, String message) {
    super(fcpMessage, message);
  }

} // FcpFormatErrorException
