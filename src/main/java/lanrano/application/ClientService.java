/*
 * Keeps the known clients in a map keyed by client id and tells listeners of each change.
 * addClient inserts new ids and replaces a known one only with a copy that has a strictly newer
 * timestamp. Each worker round drops clients whose timestamp is more than two hours old. Map
 * access locks the service object, and listeners are called after the lock is released.
 */
package lanrano.application;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ClientService extends AbstractService {

	public final static String NAME = "Client Manager Service";

	private List<ClientListener> clientListeners;
	private Map<String, Client> clients;

	public String getName() {
		return NAME;
	}
	
	public void addClientListener(ClientListener clientListener) {
		if (!clientListeners.contains(clientListener)) {
			clientListeners.add(clientListener);
		}
	}
	
	public void removeClientListener(ClientListener clientListener) {
		clientListeners.remove(clientListener);
	}

	private void fireClientAdded(Client client) {
		Iterator<ClientListener> iterator = clientListeners.iterator();
		while (iterator.hasNext()) {
			ClientListener clientListener = iterator.next();
			clientListener.clientAdded(client);
		}
	}
	
	private void fireClientUpdated(Client client) {
		Iterator<ClientListener> iterator = clientListeners.iterator();
		while (iterator.hasNext()) {
			ClientListener clientListener = iterator.next();
			clientListener.clientUpdated(client);
		}
	}
	
	private void fireClientRemoved(Client client) {
		Iterator<ClientListener> iterator = clientListeners.iterator();
		while (iterator.hasNext()) {
			ClientListener clientListener = iterator.next();
			clientListener.clientRemoved(client);
		}
	}
	
	/**
	 * The lookup and the put take the lock separately. Equal timestamps do not count as newer: an
	 * entry stamped 1000 is kept against a copy stamped 1000 but replaced by one stamped 1001, and
	 * only then does clientUpdated fire.
	 */
	public void addClient(Client client) {
		String clientId = client.getClientId();
		Client oldClient = getClient(clientId);
		if (oldClient != null) {
			if (client.getTimestamp() > oldClient.getTimestamp()) {
				synchronized (this) {
					clients.put(clientId, client);
				}
				fireClientUpdated(client);
			}
		} else {
			synchronized (this) {
				clients.put(clientId, client);
			}
			fireClientAdded(client);
		}
	}

	public void init() {
		super.init();
		this.clients = new HashMap<String, Client>();
		this.clientListeners = new ArrayList<ClientListener>();
	}
	
	public void destroy() {
		clients.clear();
		clients = null;
		super.destroy();
	}
	
	/**
	 * Copies the clients under the lock, then checks expiry without it. With the default idle
	 * period of 60000 ms, this sweep runs about once a minute.
	 */
	protected void work() {
		Client[] clients = null;
		synchronized (this) {
			Collection<Client> clientCollection = this.clients.values();
			clients = clientCollection.toArray(new Client[clientCollection.size()]);
		}
		List<Client> expiredClients = new ArrayList<Client>();
		long now = System.currentTimeMillis();
		for (int i = 0; i < clients.length; i++) {
			Client client = clients[i];
			// 2 * 60 * 60 * 1000 = 7,200,000 ms; a client stamped 7,200,001 ms ago is removed,
			// while one stamped exactly 7,200,000 ms ago is kept.
			if (now - client.getTimestamp() > 2 * 60 * 60 * 1000) {
				expiredClients.add(client);
			}
		}
		Iterator<Client> iterator = expiredClients.iterator();
		while (iterator.hasNext()) {
			Client client = iterator.next();
			synchronized (this) {
				this.clients.remove(client.getClientId());
			}
			fireClientRemoved(client);
		}
	}
	
	public synchronized Client getClient(String clientId) {
		return clients.get(clientId);
	}
	
	public synchronized int size() {
		return clients.size();
	}
	
	/**
	 * Returns a snapshot array, not a live view.
	 */
	public synchronized Client[] getClients() {
		return clients.values().toArray(new Client[clients.size()]);
	}
}
