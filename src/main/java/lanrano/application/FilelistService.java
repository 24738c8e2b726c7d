/*
 * Holds the latest filelist for each client and tells listeners whether a list was new, replaced
 * or removed. The map is guarded by the object's own monitor, which the synchronized getters also
 * use. Listeners are called after that lock is released.
 */
package lanrano.application;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class FilelistService extends AbstractService {
	public static final String NAME = "Filelist Service";
	
	/**
	 * One entry per client; a new list for a known client replaces the old one.
	 */
	private Map<Client, SharedFile[]> clientFilelists;

	private Set<FilelistListener> filelistListeners;
	
	@Override
	public String getName() {
		return NAME;
	}
	
	public void addFilelistListener(FilelistListener filelistListener) {
		if (!filelistListeners.contains(filelistListener)) {
			filelistListeners.add(filelistListener);
		}
	}
	
	public void removeFilelistListener(FilelistListener filelistListener) {
		filelistListeners.remove(filelistListener);
	}
	
	private void fireFilelistAdded(Client client, SharedFile[] files) {
		Iterator<FilelistListener> it = filelistListeners.iterator();
		
		while (it.hasNext()) {
			FilelistListener filelistListener = it.next();
			filelistListener.filelistAdded(client, files);
		}
	}
	
	private void fireFilelistUpdated(Client client, SharedFile[] files) {
		Iterator<FilelistListener> it = filelistListeners.iterator();
		
		while (it.hasNext()) {
			FilelistListener filelistListener = it.next();
			filelistListener.filelistUpdated(client, files);
		}
	}
	
	private void fireFilelistRemoved(Client client) {
		Iterator<FilelistListener> it = filelistListeners.iterator();
		
		while (it.hasNext()) {
			FilelistListener filelistListener = it.next();
			filelistListener.filelistRemoved(client);
		}
	}
	
	
	public void addClientFilelist(Client client, SharedFile[] filelist) {
		boolean update = false;
		
		synchronized(this) {
			// Presence is checked before the put within the same lock, so a client's first list
			// fires filelistAdded and each later one fires filelistUpdated.
			update = clientFilelists.containsKey(client);
			clientFilelists.put(client, filelist);
		}
		
		if (update)
			fireFilelistUpdated(client, filelist);
		else
			fireFilelistAdded(client, filelist);
	}
	
	public void removeClientFilelist(Client client) {
		synchronized(this) {
			clientFilelists.remove(client);
		}
		
		// Fires even when the client had no stored list.
		fireFilelistRemoved(client);
	}
	
	public synchronized SharedFile[] getClientFilelist(Client client) {
		return clientFilelists.get(client);
	}
	
	/**
	 * Returns an array of the keys taken under the lock, so callers can walk it without holding
	 * the lock.
	 */
	public synchronized Client[] getClients() {
		Set<Client> clients = clientFilelists.keySet();
		return clients.toArray(new Client[clients.size()]);
	}
	
	@Override
	public void init() {
		super.init();
		clientFilelists = new HashMap<Client, SharedFile[]>();
		filelistListeners = new HashSet<FilelistListener>();
	}
	
	@Override
	public void destroy() {
		clientFilelists.clear();
		clientFilelists = null;
		
		filelistListeners.clear();
		filelistListeners = null;
		
		super.destroy();
	}
}
