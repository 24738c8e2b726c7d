package freenet.fcp;

/**
 * Base class for FCP exceptions raised while a command is running.
 */
public class FcpRuntimeException extends FcpException {
  
  /**
   * Constructor.
   */
  public FcpRuntimeException() {
    super();
  }
  /**
   * Constructor.
   * 
   * @param message Any details about the exception.
   */
  public FcpRuntimeException(String message) {
    super(message);
  }

  /**
   * Constructor.
   * 
   * @param fcpMessage The result of the command.
   */
  public FcpRuntimeException(FcpMessage fcpMessage) {
    super(fcpMessage);
  }

  /**
   * Constructor.
   * 
   * @param fcpMessage The result of the command.
   * @param message Any details about the exception.
   */
  public FcpRuntimeException(FcpMessage fcpMessage, String message) {
    super(fcpMessage, message);
  }

} // FcpRuntimeException
