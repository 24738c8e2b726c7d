/*
 * Receives each CHK key found in clipboard text, with any "freenet:" prefix removed.
 */
package lanrano.application;

import java.util.EventListener;

public interface ClipboardListener extends EventListener {
	
	public void urlFound(String url);
}
