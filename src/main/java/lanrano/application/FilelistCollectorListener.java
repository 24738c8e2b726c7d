/*
 * Callbacks for each fetched filelist: when fetching starts, when it fails, and with the parsed
 * files on success.
 */
package lanrano.application;

import java.util.EventListener;

public interface FilelistCollectorListener extends EventListener {
	public void filelistCollectingStarted(Client client, String listURL);
	public void filelistCollectingFailed(Client client, String listURL, Exception e);
	public void filelistCollectingComplete(Client client, String listURL, SharedFile[] sharedFiles);
}
