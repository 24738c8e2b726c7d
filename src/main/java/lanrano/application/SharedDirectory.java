package lanrano.application;

/**
 * A shared directory is a directory that will be scanned for files to be shared
 * in the Freenet. It can be configured to also scanning subdirectories
 * recursively.
 */
public class SharedDirectory implements Cloneable {
    private String directory;
    private boolean recursive;

    /**
     * The path is kept exactly as given and is not normalized. The service compares it textually
     * and by canonical path.
     */
    public SharedDirectory(String directory, boolean recursive) {
	this.directory = directory;
	this.recursive = recursive;
    }

    /**
     * This method specifies the directory this object describes.
     */
    public void setDirectory(String directory) {
	this.directory = directory;
    }

    /**
     * This method returns the shared directory's path.
     */
    public String getDirectory() {
	return directory;
    }

    /**
     * This method returns true if the shared directory should be scanned
     * recursively for shared files, false otherwise.
     */
    public boolean isRecursive() {
	return recursive;
    }

    /**
     * This method configures wheather the directory is shared recursively or
     * not.
     */
    public void setRecursive(boolean recursive) {
	this.recursive = recursive;
    }

    /**
     * This method creates a clone of the current shared directory.
     */
    @Override
    public SharedDirectory clone() {
	// Both fields are a String and a boolean, so the clone shares no mutable state with the
	// original.
	return new SharedDirectory(directory, recursive);
    }
}
