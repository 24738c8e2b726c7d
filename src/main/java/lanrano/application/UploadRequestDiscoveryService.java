package lanrano.application;

import lanrano.util.DateFormatter;
import lanrano.util.Hex;
import lanrano.util.SimpleXML;
import lanrano.util.XML;

import freenet.fcp.FcpException;
import freenet.fcp.FcpRuntimeException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * This class is a background service that downloads upload requests created by
 * other clients on the network.
 */
public class UploadRequestDiscoveryService extends AbstractEngineService {
    public static final String NAME = "Upload Request Discovery Service";
    private List<UploadRequestDiscoveryListener> uploadRequestDiscoveryListeners;
    private int hoursBack = 24;
    private int gapSize = 3;
    private TimeZone gmt;
    private Calendar currentDate;
    /**
     * index is the next slot number to probe within the current hour, missing counts consecutive
     * empty probes and hours keeps the initial hoursBack so the walk can be restarted.
     */
    private int index, missing, hours;

    public String getName() {
	return NAME;
    }

    /**
     * Adds an {@link UploadRequestDiscoveryListener} to this service. The
     * listener will be notified when keys are downloaded.
     * 
     * @param urdl
     *            The {@link UploadRequestDiscoveryListener} to add.
     */
    public void addUploadRequestDiscoveryListener(
	    UploadRequestDiscoveryListener urdl) {
	// A listener is added at most once, so it is notified at most once per event.
	if (!uploadRequestDiscoveryListeners.contains(urdl))
	    uploadRequestDiscoveryListeners.add(urdl);
    }

    /**
     * Removes a listener from this service. The listener will no longer be
     * notified when keys are downloaded.
     * 
     * @param url
     *            The listener to remove
     */
    public void removeUploadRequestListener(UploadRequestDiscoveryListener url) {
	uploadRequestDiscoveryListeners.remove(url);
    }

    /**
     * Notifies the {@link UploadRequestDiscoveryListener} that key download has
     * started.
     * 
     * @param key
     *            The key that is downloading
     */
    private void fireUploadRequestDiscoveryStarted(String key) {
	for (UploadRequestDiscoveryListener urdl : uploadRequestDiscoveryListeners)
	    urdl.uploadRequestDiscoveryStarted(key);
    }

    /**
     * Notifies the listener that key download has failed.
     * 
     * @param key
     *            The key that failed to download
     * @param e
     *            The exception that caused the download to fail
     */
    private void fireUploadRequestDiscoveryFailed(String key, Exception e) {
	for (UploadRequestDiscoveryListener urdl : uploadRequestDiscoveryListeners)
	    urdl.uploadRequestDiscoveryFailed(key, e);
    }

    /**
     * Notifies the listener that key download has completed.
     * 
     * @param key
     *            The key that finished downloading
     * @param uploadRequest
     *            The upload request
     */
    private void fireUploadRequestDiscoveryComplete(String key,
	    UploadRequest uploadRequest) {
	for (UploadRequestDiscoveryListener urdl : uploadRequestDiscoveryListeners)
	    urdl.uploadRequestDiscoveryComplete(key, uploadRequest);
    }

    public void init() {
	super.init();

	uploadRequestDiscoveryListeners = new ArrayList<UploadRequestDiscoveryListener>();
	// Key names are built from the GMT date so that every client computes the same hour portion
	// regardless of its local zone.
	gmt = TimeZone.getTimeZone("GMT-00:00");
	currentDate = null;
	index = 0;
	missing = 0;
	hours = hoursBack;
    }

    public void destroy() {
	uploadRequestDiscoveryListeners.clear();
	uploadRequestDiscoveryListeners = null;
	gmt = null;
	currentDate = null;
	super.destroy();
    }

    /**
     * Probes slots 0, 1, 2... of one hour's keyspace; after gapSize consecutive misses it moves
     * one hour back, and after hoursBack+1 hours it starts over from the current time.
     */
    protected void work() {
	while (!stopping) {
	    // Equality holds on the first pass after init and after each wrap-around, so the walk
	    // restarts from the present hour.
	    if (hoursBack == hours)
		currentDate = Calendar.getInstance(gmt);

	    String key = "KSK@" + networkName + "/uploadrequest/"
		    + DateFormatter.getKeyPortion(currentDate) + "/"
		    + Hex.toHex(index);
	    // Incremented before the fetch, so a failed or aborted fetch still advances to the next
	    // slot.
	    index++;
	    Data data = null;

	    try {
		// Fire upload request discovery started event
		fireUploadRequestDiscoveryStarted(key);

		// Retrieve the upload request
		data = engine.getKey(key, hopsToLive);
	    } catch (FcpRuntimeException e) {
		// Fire upload request discovery failed event
		fireUploadRequestDiscoveryFailed(key, e);
	    } catch (IOException e) {
		// Fire upload request discovery failed event
		fireUploadRequestDiscoveryFailed(key, e);
	    } catch (FcpException e) {
		// Fire service aborted event
		fireServiceAborted(e);
		// Setting stopping ends the loop after this pass; data is still null, so the miss is
		// counted once more before exit.
		stopping = true;
	    } catch (EngineStoppedException e) {
		// Fire service aborted event
		fireServiceAborted(e);
		stopping = true;
	    }

	    if (data == null) {
		// A miss is any null data, including fetch errors, so with gapSize 3 three failed slots in
		// a row end the hour.
		missing++;

		if (missing == gapSize) {
		    // Move back one hour
		    currentDate.add(Calendar.HOUR, -1);
		    index = 0;
		    missing = 0;
		    // hoursBack doubles as the countdown of hours left; from 24 the walk covers the
		    // current hour plus 24 earlier ones before it resets.
		    hoursBack--;

		    if (hoursBack < 0)
			hoursBack = hours;
		}
	    } else {
		UploadRequest uploadRequest = null;
		try {
		    uploadRequest = createUploadRequest(SimpleXML
			    .fromDocument(XML.transformToDocument(data.getData())));
		} catch (RuntimeException e) {
		    // A request with missing nodes or bad hex is reported as failed and skipped
		    fireUploadRequestDiscoveryFailed(key, e);
		}
		// Fire upload request discovery complete event
		if (uploadRequest != null)
		    fireUploadRequestDiscoveryComplete(key, uploadRequest);
		// A hit resets the gap count, so only consecutive misses move the walk back an hour.
		missing = 0;
	    }
	}
    }

    /**
     * Creates an UploadRequest object from the upload request.
     * 
     * @param xml
     *            The upload request xml
     * @return The upload request
     */
    private UploadRequest createUploadRequest(SimpleXML xml) {
	// Extract upload request attributes
	String clientId = xml.getNode("upload-request").getNode("client-id")
		.getValue();
	// The timestamp is stored as hex text and must be parsed the same way it was written by the
	// insert service.
	long timestamp = Hex.toLong(xml.getNode("upload-request")
		.getNode("timestamp").getValue());

	SimpleXML[] requestsList = xml.getNode("upload-request")
		.getNode("requests").getNodes("request");
	UploadRequest uploadRequest = new UploadRequest(clientId, timestamp);

	// Each request node pairs a key with a hex-encoded block bitset, mirroring
	// createUploadRequestProperties in the insert service.
	for (SimpleXML uploadRequestNode : requestsList)
	    uploadRequest.addKey(uploadRequestNode.getNode("key").getValue(),
		    Hex.toBitSet(uploadRequestNode.getNode("blocks").getValue()));

	return uploadRequest;
    }
}
