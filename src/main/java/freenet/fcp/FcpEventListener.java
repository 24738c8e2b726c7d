package freenet.fcp;

/**
 * The event listener used by the <code>FcpCommand</code> class.
 */
public interface FcpEventListener {

  /**
   * Method that is called when the <code>FcpCommand</code> receives a
   * message.
   * 
   * @param source The <code>FcpCommand</code> that fired the event.
   * @param message Any details from the event.
   */
  public void fcpGotMessage(FcpCommand source, String message);
}
