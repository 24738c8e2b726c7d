package lanrano.application;

import java.util.EventListener;

/**
 * The UploadRequestListener interface is an event listener for the
 * {@link UploadRequestService} class, which lets other classes know what keys
 * are available on the network for download.
 */
public interface UploadRequestListener extends EventListener {

    /**
     * Notifies the listener that an {@link UploadRequest} has been added to the
     * {@link UploadRequestService}.
     * 
     * @param client
     *            The client associated with the upload request
     * @param uploadRequest
     *            The upload request that was added
     */
    public void uploadRequestAdded(Client client, UploadRequest uploadRequest);

    /**
     * Notifies the listener that an {@link UploadRequest} has been updated in
     * the {@link UploadRequestService}.
     * 
     * @param client
     *            The client associated with the upload request
     * @param uploadRequest
     *            The upload request that was updated
     */
    public void uploadRequestUpdated(Client client,
	    UploadRequest uploadRequest);

    /**
     * Notifies the listener that an {@link UploadRequest} has been removed from
     * the {@link UploadRequestService}.
     * 
     * @param client
     *            The client associated with the upload request
     * @param uploadRequest
     *            The upload request that was removed
     */
    public void uploadRequestRemoved(Client client, UploadRequest uploadRequest);
}
