package lanrano.application;

import java.util.EventListener;

/**
 * This is the listener that is notified about the discovery of upload
 * requests.
 */
public interface UploadRequestDiscoveryListener extends EventListener {
    public void uploadRequestDiscoveryStarted(String filepath);

    public void uploadRequestDiscoveryFailed(String filepath, Exception e);

    /**
     * request is passed only on completion; failures carry the exception instead.
     */
    public void uploadRequestDiscoveryComplete(String filepath, UploadRequest request);
}
