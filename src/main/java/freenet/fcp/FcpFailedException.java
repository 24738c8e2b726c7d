package freenet.fcp;

/**
 * Exception to be thrown if <code>FcpCommand</code> responds with a
 * "Failed" message.
 */
public class FcpFailedException extends FcpException {

  /**
   * Constructor.
   */
  public FcpFailedException() {
    super();
  }

  /**
   * Constructor.
   * 
   * @param message Any details about the command.
   * @see freenet.fcp.FcpException#FcpException(String)
   */
  public FcpFailedException(String message) {
    super(message);
  }

  /**
   * Constructor.
   * 
   * @param fcpMessage The result from the command.
   * @see freenet.fcp.FcpException#FcpException(FcpMessage)
   */
  public FcpFailedException(FcpMessage fcpMessage) {
    super(fcpMessage);
  }

  /**
   * Constructor.
   * 
   * @param fcpMessage The result from the command.
   * @param message Any details about the command.
   * @see freenet.fcp.FcpException#FcpException(FcpMessage, String)
   */
  public FcpFailedException(FcpMessage fcpMessage, String message) {
    super(fcpMessage, message);
  }

} // FcpFailedException
