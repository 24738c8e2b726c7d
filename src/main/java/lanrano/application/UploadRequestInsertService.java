package lanrano.application;

import lanrano.util.DateFormatter;
import lanrano.util.Hex;
import lanrano.util.SimpleXML;
import lanrano.util.XML;

import freenet.fcp.FcpException;
import freenet.fcp.FcpKeyCollisionException;
import freenet.fcp.FcpRuntimeException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * This class is a background service that inserts upload requests onto freenet
 * on behalf of Lanrano clients.
 */
public class UploadRequestInsertService extends AbstractEngineService {
    public static final String NAME = "Upload Request Insert Service";
    private List<UploadRequestInsertListener> uploadRequestInsertListeners;
    private UploadRequest uploadRequest;
    private TimeZone gmt;
    private int lastHour;
    private boolean insertNow;

    /**
     * Returns the name of the service.
     * 
     * @return The name of the service
     */
    public String getName() {
	return NAME;
    }

    /**
     * Adds an {@link UploadRequestInsertListener} to this service. The listener
     * will be notified when keys are inserted.
     * 
     * @param urrl
     *            The {@link UploadRequestInsertListener} to add.
     */
    public void addUploadRequestInsertListener(
	    UploadRequestInsertListener urrl) {
	if (!uploadRequestInsertListeners.contains(urrl))
	    uploadRequestInsertListeners.add(urrl);
    }

    /**
     * Removes an {@link UploadRequestInsertListener} from this service. The
     * listener will no longer be notified when keys are inserted.
     * 
     * @param url
     *            The {@link UploadRequestInsertListener} to remove
     */
    public void removeUploadRequestInsertListener(
	    UploadRequestInsertListener url) {
	uploadRequestInsertListeners.remove(url);
    }

    /**
     * Notifies the {@link UploadRequestInsertListener} that key insertion has
     * started.
     * 
     * @param key
     *            The key that is inserting
     */
    private void fireUploadRequestInsertStarted(String key) {
	for (UploadRequestInsertListener urrl : uploadRequestInsertListeners)
	    urrl.uploadRequestInsertStarted(key);
    }

    /**
     * Notifies the listener that key insertion has failed.
     * 
     * @param key
     *            The key that failed to insert
     * @param e
     *            The exception that caused the insertion to fail
     */
    private void fireUploadRequestInsertFailed(String key, Exception e) {
	for (UploadRequestInsertListener urrl : uploadRequestInsertListeners)
	    urrl.uploadRequestInsertFailed(key, e);
    }

    /**
     * Fires the uploadRequestInsertComplete event.
     * 
     * @param key
     *            The key that finished inserting
     */
    private void fireUploadRequestInsertComplete(String key) {
	for (UploadRequestInsertListener urrl : uploadRequestInsertListeners)
	    urrl.uploadRequestInsertComplete(key);
    }

    /**
     * Setting a client upload sets this service's upload request to a new one
     * using the client details.
     * 
     * @param client
     *            The client whose upload request is being set
     */
    public void setClient(Client client) {
	// A new request replaces any previous one, dropping all keys added so far, and is stamped with
	// the current time.
	uploadRequest = new UploadRequest(client.getClientId(), System
		.currentTimeMillis());
    }

    /**
     * Adds an upload request to the upload request, for the entire file.
     * 
     * @param key
     *            The key of the entire file
     * @param size
     *            The size of the file, in 1 megabyte blocks
     */
    public void addUploadRequest(String key, int size) {
	// Sets bits 0 to size-1, meaning every block; with size 3 the set is {0, 1, 2}. A size of 0
	// yields an empty set.
	BitSet bs = new BitSet(size);
	bs.set(0, size);
	addUploadRequest(key, bs);
    }

    /**
     * Adds an upload request to the upload request.
     * 
     * @param key
     *            The upload request's key(s)
     * @param blockList
     *            A bitset containing the blocks uploaded, where each bit
     *            represents a 1 megabyte block, starting from index 0.
     */
    public void addUploadRequest(String key, BitSet blockList) {
	// Changes are made under syncObject and insertNow is set so the worker inserts right away
	// instead of waiting for the next hour.
	synchronized (syncObject) {
	    uploadRequest.addKey(key, blockList);
	    uploadRequest.touch();
	    insertNow = true;
	    syncObject.notify();
	}
    }

    /**
     * Removes a key from the upload request
     * 
     * @param key
     *            The key to remove
     */
    public void removeUploadRequest(String key) {
	synchronized (syncObject) {
	    uploadRequest.remove(key);
	    uploadRequest.touch();
	    insertNow = true;
	    syncObject.notify();
	}
    }

    /**
     * Returns this service's upload request.
     * 
     * @return This service's upload request.
     */
    public UploadRequest getUploadRequest() {
	return uploadRequest;
    }

    public void init() {
	super.init();

	uploadRequestInsertListeners = new ArrayList<UploadRequestInsertListener>();
	gmt = TimeZone.getTimeZone("GMT-00:00");
	lastHour = -1;
	insertNow = false;
    }

    /**
     * Inserts at most once per local hour unless a change set insertNow; nothing is inserted while
     * the request is null or empty.
     */
    protected void work() {
	boolean interrupted = false, inserted = false;

	synchronized (syncObject) {
	    if (insertNow)
		interrupted = true;
	    else
		interrupted = false;

	    // The flag is consumed here, so a change made after this point triggers a further insert
	    // on the next run.
	    insertNow = false;
	}

	// Insert once per hour unless a change requested an immediate insert
	int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
	if (currentHour == lastHour && !interrupted)
	    inserted = true;

	while (uploadRequest != null && uploadRequest.size() > 0
		&& !inserted && !stopping) {
	    Calendar date = Calendar.getInstance(gmt);

	    // Create the upload request key
	    String keyBase = "KSK@" + networkName + "/uploadrequest/"
		    + DateFormatter.getKeyPortion(date) + "/";

	    // Create the upload request properties xml, under syncObject so that no key is added or
	    // removed meanwhile
	    byte[] keyProperties;
	    synchronized (syncObject) {
		keyProperties = XML
			.transformToByteArray(createUploadRequestProperties(
				uploadRequest).getDocument());
	    }
	    // The upload request travels entirely in the data; the metadata is empty.
	    Data data = new Data(new byte[0], keyProperties);

	    int i = 0;

	    // Slots are tried from 0 upward; a collision means another client already holds that slot,
	    // so the next one is tried. Other failures end this run, and the next run retries.
	    while (!stopping && !inserted) {
		String key = keyBase + Hex.toHex(i);

		// Fire the uploadRequestInsertStarted event
		fireUploadRequestInsertStarted(key);

		try {
		    // Insert the upload request
		    engine.putKey(key, hopsToLive, data);
		    inserted = true;
		    // lastHour is recorded only on success, and a failure clears it, so a failed insert is
		    // retried on the next run.
		    lastHour = currentHour;

		    // Fire the uploadRequestInsertComplete event
		    fireUploadRequestInsertComplete(key);
		} catch (FcpKeyCollisionException e) {
		    i++;
		} catch (FcpRuntimeException e) {
		    // Fire the uploadRequestInsertFailed event
		    fireUploadRequestInsertFailed(key, e);
		    lastHour = -1;
		    return;
		} catch (IOException e) {
		    // Fire the uploadRequestInsertFailed event
		    fireUploadRequestInsertFailed(key, e);
		    lastHour = -1;
		    return;
		} catch (FcpException e) {
		    // Fire service aborted event
		    fireServiceAborted(e);
		    stopping = true;
		} catch (EngineStoppedException e) {
		    // Fire service aborted event
		    fireServiceAborted(e);
		    stopping = true;
		}
	    }
	}
    }

    /**
     * Transforms the upload request into an xml document to be inserted onto
     * freenet.
     * 
     * @param uploadRequest
     *            The upload request
     * @return A simple xml object containing the upload request
     */
    private SimpleXML createUploadRequestProperties(
	    UploadRequest uploadRequest) {
	// Document shell
	SimpleXML uploadRequestSXML = new SimpleXML("upload-request");

	// Add client id
	uploadRequestSXML.append("client-id", uploadRequest.getClientId());

	// Add timestamp
	uploadRequestSXML.append("timestamp", Hex.toHex(uploadRequest.getTimestamp()));

	// Add the requests
	SimpleXML requestsSXML = uploadRequestSXML.append("requests");
	int keys = uploadRequest.size();
	SimpleXML requestSXML;

	// Keys are written in index order with their blocks as hex, the layout the discovery service
	// reads back.
	for (int i = 0; i < keys; i++) {
	    requestSXML = requestsSXML.append("request");
	    requestSXML.append("key", uploadRequest.getKey(i));
	    requestSXML.append("blocks", Hex.toHex(uploadRequest
		    .getBlockList(i)));
	}

	return uploadRequestSXML;
    }
}
