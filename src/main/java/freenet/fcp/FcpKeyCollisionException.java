package freenet.fcp;

/**
 * Exception to be thrown if <code>FcpCommand</code> responds with a
 * "KeyCollision" message.
 */
public class FcpKeyCollisionException extends FcpRuntimeException {

  /**
   * Constructor.
   */
  public FcpKeyCollisionException() {
    super();
  }

  /**
   * Constructor.
   * 
   * @param message Any details about the exception.
   * @see freenet.fcp.FcpException#FcpException(String)
   */
  public FcpKeyCollisionException(String message) {
    super(message);
  }

  /**
   * Constructor.
   * 
   * @param fcpMessage The result of the command.
   * @see freenet.fcp.FcpException#FcpException(FcpMessage)
   */
  public FcpKeyCollisionException(FcpMessage fcpMessage) {
    super(fcpMessage);
  }

  /**
   * Constructor.
   * 
   * @param fcpMessage The result of the command.
   * @param message Any details about the exception.
   * @see freenet.fcp.FcpException#FcpException(FcpMessage, String)
   */
  public FcpKeyCollisionException(FcpMessage fcpMessage, String message) {
    super(fcpMessage, message);
  }

} // FcpKeyCollisionException
