package freenet.fcp;

/**
 * Exception to be thrown if <code>FcpCommand</code> responds with a
 * "RouteNotFound" message.
 */
public class FcpRouteNotFoundException extends FcpRuntimeException {

  /**
   * Constructor.
   */
  public FcpRouteNotFoundException() {
    super();
  }

  /**
   * Constructor.
   * 
   * @param message Any details about the exception.
   * @see freenet.fcp.FcpException#FcpException(String)
   */
  public FcpRouteNotFoundException(String message) {
    super(message);
  }

  /**
   * Constructor.
   * 
   * @param fcpMessage The result of the command.
   * @see freenet.fcp.FcpException#FcpException(FcpMessage)
   */
  public FcpRouteNotFoundException(FcpMessage fcpMessage) {
    super(fcpMessage);
  }

  /**
   * Constructor.
   * 
   * @param fcpMessage The result of the command.
   * @param message Any details about the exception.
   * @see freenet.fcp.FcpException#FcpException(FcpMessage, String)
   */
  public FcpRouteNotFoundException(FcpMessage fcpMessage, String message) {
    super(fcpMessage, message);
  }

} // FcpRouteNotFoundException
