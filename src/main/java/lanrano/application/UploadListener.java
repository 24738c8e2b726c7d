/*
 * Callbacks for an upload's lifecycle: an UploadFile being added, updated, removed or completed,
 * plus the start, failure and completion of each block (identified by index) and of its manifest.
 * Failure events carry the Exception.
 */
package lanrano.application;

import java.util.EventListener;

/**
 * This is the listener for upload events of files, their blocks and
 * manifests.
 */
public interface UploadListener extends EventListener {
    public void uploadAdded(UploadFile file);

    public void uploadUpdated(UploadFile file);

    public void uploadRemoved(UploadFile file);

    public void uploadComplete(UploadFile file);

    public void blockUploadStarted(UploadFile file, int block);

    public void blockUploadFailed(UploadFile file, int block, Exception e);

    public void blockUploadComplete(UploadFile file, int block);

    public void manifestUploadStarted(UploadFile file);

    public void manifestUploadFailed(UploadFile file, Exception e);

    public void manifestUploadComplete(UploadFile file);
}
