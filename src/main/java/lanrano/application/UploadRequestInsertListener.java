package lanrano.application;

import java.util.EventListener;

/**
 * An interface to be implemented by any class that wants to be notified when
 * the {@link UploadRequestInsertService} inserts or fails to insert an
 * {@link UploadRequest}.
 */
public interface UploadRequestInsertListener extends EventListener {

    /**
     * Notifies the listener that key insertion has started.
     * 
     * @param key
     *            The key that is being inserted on the network
     */
    public void uploadRequestInsertStarted(String key);

    /**
     * Notifies the listener that key insertion has failed.
     * 
     * @param key
     *            The key that failed to insert
     * @param e
     *            The exception that caused the insert to fail
     */
    public void uploadRequestInsertFailed(String key, Exception e);

    /**
     * Notifies the listener that key insertion has completed.
     * 
     * @param key
     *            The key that finished inserting
     */
    public void uploadRequestInsertComplete(String key);
}
