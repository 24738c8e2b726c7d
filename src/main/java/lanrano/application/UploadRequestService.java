package lanrano.application;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The UploadRequestService class stores the {@link UploadRequest} of each
 * {@link Client}. Calling 'addClientUploadRequests' adds or updates a client's
 * {@link UploadRequest}. An {@link UploadRequest} is removed when more than
 * two hours have elapsed since its timestamp.
 */
public class UploadRequestService extends AbstractService {
    public static final String NAME = "Upload Request Service";
    private Set<UploadRequestListener> uploadRequestListeners;
    private Map<Client, UploadRequest> clientUploadRequests;

    public String getName() {
	return NAME;
    }

    /**
     * Adds an {@link UploadRequestListener} to this service. The listener will
     * be notified when keys are available for download.
     * 
     * @param url
     *            The {@link UploadRequestListener} to add.
     */
    public void addUploadRequestListener(UploadRequestListener url) {
	uploadRequestListeners.add(url);
    }

    /**
     * Removes an {@link UploadRequestListener} from this service. The listener
     * will no longer be notified when keys are available for download.
     * 
     * @param url
     *            The {@link UploadRequestListener} to remove
     */
    public void removeUploadRequestListener(UploadRequestListener url) {
	uploadRequestListeners.remove(url);
    }

    /**
     * Fires an upload request added event.
     * 
     * @param client
     *            The client that generated the upload request
     * @param uploadRequest
     *            The upload request that was added
     */
    private void fireUploadRequestAdded(Client client,
	    UploadRequest uploadRequest) {
	for (UploadRequestListener url : uploadRequestListeners)
	    url.uploadRequestAdded(client, uploadRequest);
    }

    /**
     * Fires an upload request updated event.
     * 
     * @param client
     *            The client that generated the upload request
     * @param uploadRequest
     *            The upload request that was updated
     */
    private void fireUploadRequestUpdated(Client client,
	    UploadRequest uploadRequest) {
	for (UploadRequestListener url : uploadRequestListeners)
	    url.uploadRequestUpdated(client, uploadRequest);
    }

    /**
     * Fires an upload request removed event.
     * 
     * @param client
     *            The client that generated the upload request
     * @param uploadRequest
     *            The upload request that was removed
     */
    private void fireUploadRequestRemoved(Client client,
	    UploadRequest uploadRequest) {
	for (UploadRequestListener url : uploadRequestListeners)
	    url.uploadRequestRemoved(client, uploadRequest);
    }

    /**
     * Adds an upload request to the list of upload requests.
     */
    public void addClientUploadRequests(Client client,
	    UploadRequest uploadRequest) {
	// put returns the previous value, so a non-null result means the client already had a request
	// and this is an update.
	if (clientUploadRequests.put(client, uploadRequest) != null)
	    fireUploadRequestUpdated(client, uploadRequest);
	else
	    fireUploadRequestAdded(client, uploadRequest);
    }

    public void init() {
	super.init();

	// Initialise necessary classes
	uploadRequestListeners = new HashSet<UploadRequestListener>();
	clientUploadRequests = new HashMap<Client, UploadRequest>();
    }

    public void destroy() {
	uploadRequestListeners.clear();
	uploadRequestListeners = null;
	clientUploadRequests.clear();
	clientUploadRequests = null;
	super.destroy();
    }

    /**
     * Drops requests whose timestamp is more than two hours (7,200,000 ms) old.
     */
    protected void work() {
	// Get an iterator of all the upload requests
	Iterator<Client> i = clientUploadRequests.keySet().iterator();
	// Removals are collected first so the map is not modified while its key set is being iterated.
	List<Client> removeList = new ArrayList<Client>();
	long currentTime = System.currentTimeMillis();

	// Find the uploadRequests which are older than two hours
	while (i.hasNext()) {
	    Client client = i.next();
	    if (currentTime - clientUploadRequests.get(client).getTimestamp() > 7200000L)
		removeList.add(client);
	}

	// Remove them and fire the upload request removed event
	for (Client client : removeList)
	    fireUploadRequestRemoved(client, clientUploadRequests
		    .remove(client));
    }
}
