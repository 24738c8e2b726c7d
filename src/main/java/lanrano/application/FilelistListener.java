/*
 * Callbacks for when a client's filelist is first stored, replaced, or removed.
 */
package lanrano.application;

import java.util.EventListener;

public interface FilelistListener extends EventListener {
	public void filelistAdded(Client client, SharedFile[] files);
	public void filelistUpdated(Client client, SharedFile[] files);
	public void filelistRemoved(Client client);
}
