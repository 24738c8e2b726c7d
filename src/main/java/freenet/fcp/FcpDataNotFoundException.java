package freenet.fcp;

/**
 * Exception to be thrown if <code>FcpCommand</code> responds with a
 * "DataNotFound" message.
 */
public class FcpDataNotFoundException extends FcpRuntimeException {

  /**
   * Constructor.
   * 
   * @param fcpMessage The result of the command.
   * @see freenet.fcp.FcpException#FcpException(FcpMessage)
   */
  public FcpDataNotFoundException(FcpMessage fcpMessage) {
    super(fcpMessage);
  }

  /**
   * Constructor.
   * 
   * @param fcpMessage The result of the command.
   * @param message Any details about the exception.
   * @see freenet.fcp.FcpException#FcpException(FcpMessage, String)
   */
  public FcpDataNotFoundException(FcpMessage fcpMessage, String message) {
    super(fcpMessage, message);
  }

  /**
   * Constructor.
   */
  public FcpDataNotFoundException() {
    super();
  }

  /**
   * Constructor.
   * 
   * @param message Any details about the exception.
   * @see freenet.fcp.FcpException#FcpException(String)
   */
  public FcpDataNotFoundException(String message) {
    super(message);
  }

} // FcpDataNotFoundException
