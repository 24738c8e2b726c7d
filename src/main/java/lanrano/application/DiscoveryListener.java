/*
 * Callbacks for each discovery attempt at a URI: started, failed with its cause, or complete with
 * the client found.
 */
package lanrano.application;

import java.util.EventListener;

public interface DiscoveryListener extends EventListener {
	
	public void discoveryStarted(String uri);
	
	public void discoveryFailed(String uri, Exception cause);
	
	public void discoveryComplete(String uri, Client client);
}
