package freenet.fcp;

/**
 * Base class for exceptions thrown in the FCP package.
 */
public class FcpException extends Exception {

  private FcpMessage fcpMessage;

  /**
   * Constructor.
   */
  public FcpException() {}

  /**
   * Constructor.
   * 
   * @param message Any details about the exception.
   */
  public FcpException(String message) {
    super(message);
  }

  /**
   * Constructor.
   * 
   * @param fcpMessage The result of the command.
   */
  public FcpException(FcpMessage fcpMessage) {
    this.fcpMessage = fcpMessage;
  }

  /**
   * Constructor.
   * 
   * @param fcpMessage The result of the command.
   * @param message Any details about the exception.
   */
  public FcpException(FcpMessage fcpMessage, String message) {
    super(message);
    this.fcpMessage = fcpMessage;
  }

  /**
   * Gets the result of the command.
   * 
   * @return The result of the command.
   */
  public FcpMessage getFcpMessage() {
    return fcpMessage;
  }
} // FcpException
