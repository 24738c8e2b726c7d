package lanrano.application;

import java.util.EventListener;

/**
 * This is the listener for events of the shared file handling. Instances of
 * this interface must be registered at the <code>SharedFileService</code>.
 */
public interface SharedFileListener extends EventListener {
    /**
     * The path arguments of the loading and saving events name the shared file list on disc, not a
     * shared data file.
     */
    public void sharedFileLoadingStarted(String path);

    public void sharedFileLoadingFailed(String path, Exception e);

    public void sharedFileLoadingComplete(String path);

    public void sharedFileUnsharedFile(String path);

    public void sharedFileUnsharedDirectory(String path);

    public void sharedFileSavingStarted(String path);

    public void sharedFileSavingFailed(String path, Exception e);

    public void sharedFileSavingComplete(String path);

    /**
     * Fired once per full scan, around all the directory scan events.
     */
    public void sharedFileScanStarted();
    public void sharedFileScanFailed(Exception e);

    public void sharedFileScanComplete();
    
    public void sharedFileDirectoryScanStarted(String directory);

    public void sharedFileDirectoryScanFailed(String directory, Exception e);

    public void sharedFileDirectoryScanComplete(String directory);

    public void sharedFileHashingStarted(String path);

    public void sharedFileHashingFailed(String path, Exception e);

    /**
     * block is zero-based, so the last progress event for a file carries blocks - 1.
     */
    public void sharedFileHashingProgress(String path, int block, int blocks);

    /**
     * This method is fired when the hashing of a file has been completed.
     * @param path the absolute path to the file
     * @param key the CHK key of the file
     * @param length length of the file in bytes
     * @param time time the hashing took in milliseconds
     */
    public void sharedFileHashingComplete(String path, String key, long length, long time);

    public void sharedFileListChanged();
}
