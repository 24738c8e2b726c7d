/*
 * The worker reads the clipboard text and, when it differs from the text last scanned, splits it
 * on spaces, tabs and newlines and reports each token that starts with a CHK key. A change of
 * formats on the clipboard notifies syncObject, which ends the worker's idle wait at once. start
 * registers that listener and stop removes it.
 */
package lanrano.application;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.FlavorEvent;
import java.awt.datatransfer.FlavorListener;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Scans clipboard text for CHK keys; the worker rereads the clipboard every second and when its
 * formats change.
 */
public class ClipboardService extends AbstractService implements FlavorListener {

	public final static String NAME = "Clipboard Service";

	/**
	 * A set, so a listener added twice still gets each key once; the order of calls is not
	 * defined.
	 */
	private Set<ClipboardListener> clipboardListeners;
	private Clipboard systemClipboard;
	private String lastClipboardContent;
	
	public String getName() {
		return NAME;
	}

	public void addClipboardListener(ClipboardListener clipboardListener) {
		clipboardListeners.add(clipboardListener);
	}

	public void removeClipboardListener(ClipboardListener clipboardListener) {
		clipboardListeners.remove(clipboardListener);
	}

	private void fireUrlFound(String url) {
		Iterator<ClipboardListener> iterator = clipboardListeners.iterator();
		while (iterator.hasNext()) {
			ClipboardListener clipboardListener = iterator.next();
			clipboardListener.urlFound(url);
		}
	}

	public void init() {
		super.init();
		systemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		clipboardListeners = new HashSet<ClipboardListener>();
		lastClipboardContent = null;
	}
	
	public void destroy() {
		super.destroy();
		lastClipboardContent = null;
		systemClipboard = null;
		clipboardListeners.clear();
		clipboardListeners = null;
	}

	public void start() {
		systemClipboard.addFlavorListener(this);
		// flavorsChanged fires only when the set of formats changes, so the clipboard is also
		// reread every second.
		setWaitPeriod(1000);
		// init resets the wait to 60000 ms, so the one-second period has to be set here, before
		// the threads start.
		super.start();
	}

	public void stop() {
		systemClipboard.removeFlavorListener(this);
		super.stop();
	}

	protected void work() {
		String clipboardContent = getClipboardContent();
		// Identical text is skipped, so a key already reported is not reported again until the
		// clipboard holds different text. Non-text content gives null and leaves
		// lastClipboardContent unchanged.
		if (clipboardContent != null && !clipboardContent.equals(lastClipboardContent)) {
			StringTokenizer tokenizer = new StringTokenizer(clipboardContent, " \t\n");
			while (tokenizer.hasMoreTokens()) {
				String token = tokenizer.nextToken();
				if (token.startsWith("freenet:CHK@") || token.startsWith("CHK@")) {
					// "freenet:" is 8 characters long, so "freenet:CHK@abc" is reported as
					// "CHK@abc".
					fireUrlFound(token.startsWith("freenet:") ? token.substring(8) : token);
				}
			}
			lastClipboardContent = clipboardContent;
		}
	}

	/**
	 * Returns null when the clipboard offers no plain text or reading it fails.
	 */
	private String getClipboardContent() {
		Transferable clipboardContent = systemClipboard.getContents(this);
		if (clipboardContent.isDataFlavorSupported(DataFlavor.stringFlavor)) {
			try {
				return (String) clipboardContent.getTransferData(DataFlavor.stringFlavor);
			} catch (UnsupportedFlavorException ufe) {
			} catch (IOException ioe) {
			}
		}
		return null;
	}

	public void flavorsChanged(FlavorEvent fe) {
		synchronized (syncObject) {
			syncObject.notify();
		}
	}
}
