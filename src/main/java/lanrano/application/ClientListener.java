/*
 * Notified when a client is first added, replaced by a newer copy, or removed.
 */
package lanrano.application;

import java.util.EventListener;

public interface ClientListener extends EventListener {
	
	public void clientAdded(Client client);
	
	public void clientUpdated(Client client);
	
	public void clientRemoved(Client client);
}
