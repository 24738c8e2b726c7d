/*
 * Callbacks for publishing this client's filelist, each given the list URL and the index it is
 * inserted at.
 */
package lanrano.application;

import java.util.EventListener;

public interface FilelistInsertListener extends EventListener {
	public void filelistInsertStarted(String listURL, int index);
	public void filelistInsertFailed(String listURL, int index, Exception e);
	public void filelistInsertComplete(String listURL, int index);
}
