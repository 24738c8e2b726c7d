package lanrano.application;

/**
 * This class describes the task that has to be done for uploading an
 * <code>UploadFile</code> to Freenet. The task can either be the
 * submission of the manifest or the submission of a block.
 */
public class UploadInformation {
    private UploadFile upload;
    private boolean manifest;
    private int blockNumber;

    public UploadInformation(UploadFile upload) {
        this.upload = upload;
        // The manifest task has no block, so blockNumber stays 0 and has no meaning while
        // isManifest() is true.
        this.manifest = true;
    }

    public UploadInformation(UploadFile upload, int blockNumber) {
        this.upload = upload;
        this.blockNumber = blockNumber;
        // The block number is not checked against the file's block count.
        this.manifest = false;
    }

    public UploadFile getUploadFile() {
        return upload;
    }

    public boolean isManifest() {
        return manifest;
    }

    public int getBlockNumber() {
        return blockNumber;
    }
}
