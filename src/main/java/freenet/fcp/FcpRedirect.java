package freenet.fcp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

/**
 * Used to generate a "Redirect" document that can later be inserted using 
 * <code>FcpClientPut</code>.
 */
public class FcpRedirect {

  private String uri;

  /**
   * Constructor.
   * 
   * @param uri URI for the redirect (freenet: is prepended if it is not in the
   * <code>String</code>).
   */
  public FcpRedirect(String uri) {

    if (uri.startsWith("freenet:")) {
      this.uri = uri;
    } else {
      this.uri = "freenet:" + uri;
    }

  } // FcpRedirect

  /**
   * Returns a properly formatted "Redirect" document as a byte array.
   * 
   * @return Properly formatted "Redirect" document.
   */
  public byte[] toByteArray() {

    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    PrintWriter out = new PrintWriter(new OutputStreamWriter(bytes));

    out.println("Version");
    out.println("Revision=1");
    out.println("EndPart");
    out.println("Document");
    out.println("Redirect.Target=" + uri);
    out.println("End");

    out.close();

    try {
      bytes.close();
    } catch (IOException e) {}

    return bytes.toByteArray();
  }

} // FcpRedirect
