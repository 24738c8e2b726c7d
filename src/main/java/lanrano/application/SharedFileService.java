package lanrano.application;

import lanrano.util.Hex;
import lanrano.util.XML;

import freenet.fcp.FcpException;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * This <code>Service</code> implements the management of locally shared files.
 * These files are located in configurable directories on disc. Each file is
 * hashed block by block, and a key for its manifest is calculated. The list of
 * shared files is saved to the lanraNo configuration directory and read from
 * there again, so that unchanged files don't have to be hashed again. All
 * events of this service are passed to registered
 * <code>SharedFileListener</code>s.
 */
public class SharedFileService extends AbstractEngineService {
    public static final String NAME = "Shared File Service";

    /**
     * Instances of <code>SharedDirectory</code> with all directories to be
     * scanned by the <code>SharedFileService</code>.
     */
    private SharedDirectory[] sharedDirectories;

    /**
     * List of all successfully hashed and shared <code>SharedFile</code>s.
     */
    private List<SharedFile> sharedFiles;
    
    /**
     * List of registered <code>SharedFileListener</code>s.
     */
    private List<SharedFileListener> sharedFileListeners;
    
    /**
     * True, if the shared file list has been changed by discovering new shared
     * files or by any other action of the service.
     */
    private boolean changed = false;

    /**
     * Returns the constant name, which is the same for every instance.
     */
    public String getName() {
	return NAME;
    }

    /**
     * This method adds a listener to the list of listeners.
     */
    public void addSharedFileListener(SharedFileListener listener) {
	// Duplicates are ignored, so a listener registered twice gets each event only once.
	if (!(sharedFileListeners.contains(listener)))
	    sharedFileListeners.add(listener);
    }

    /**
     * This method removes an already existing listener from the list of listeners.
     */
    public void removeSharedFileListener(SharedFileListener listener) {
	sharedFileListeners.remove(listener);
    }

    /**
     * This method fires a <code>sharedFileLoadingStarted</code> event on all
     * registered <code>SharedFileListener</code>s.
     * 
     * @param path
     *            the path to the shared file list to be loaded
     */
    private void fireSharedFileLoadingStarted(String path) {
	for (SharedFileListener listener : sharedFileListeners)
	    listener.sharedFileLoadingStarted(path);
    }

    /**
     * This method fires a <code>sharedFileLoadingFailed</code> event on all
     * registered <code>SharedFileListener</code>s.
     * 
     * @param path
     *            the path to the shared file list to be loaded
     * @param e
     *            the exception that aborted loading
     */
    private void fireSharedFileLoadingFailed(String path, Exception e) {
	for (SharedFileListener listener : sharedFileListeners)
	    listener.sharedFileLoadingFailed(path, e);
    }

    /**
     * This method fires a <code>sharedFileLoadingComplete</code> event on all
     * registered <code>SharedFileListener</code>s.
     * 
     * @param path
     *            the path to the shared file list to be loaded
     */
    private void fireSharedFileLoadingComplete(String path) {
	for (SharedFileListener listener : sharedFileListeners)
	    listener.sharedFileLoadingComplete(path);
    }

    /**
     * This method fires a <code>sharedFileUnsharedDirectory</code> event on
     * all registered <code>SharedFileListener</code>s.
     * 
     * @param path
     *            the path to the directory that's no longer shared
     */
    private void fireSharedFileUnsharedDirectory(String path) {
	for (SharedFileListener listener : sharedFileListeners)
	    listener.sharedFileUnsharedDirectory(path);
    }

    /**
     * This method fires a <code>sharedFileUnsharedFile</code> event on all
     * registered <code>SharedFileListener</code>s.
     * 
     * @param path
     *            the relative path to the file that's no longer shared
     */
    private void fireSharedFileUnsharedFile(String path) {
	for (SharedFileListener listener : sharedFileListeners)
	    listener.sharedFileUnsharedFile(path);
    }

    /**
     * This method fires a <code>sharedFileSavingStarted</code> event on all
     * registered <code>SharedFileListener</code>s.
     * 
     * @param path
     *            the path to the file to be saved
     */
    private void fireSharedFileSavingStarted(String path) {
	for (SharedFileListener listener : sharedFileListeners)
	    listener.sharedFileSavingStarted(path);
    }

    /**
     * This method fires a <code>sharedFileSavingFailed</code> event on all
     * registered <code>SharedFileListener</code>s.
     * 
     * @param path
     *            the path to the file to be saved
     * @param e
     *            the exception that aborted saving
     */
    private void fireSharedFileSavingFailed(String path, Exception e) {
	for (SharedFileListener listener : sharedFileListeners)
	    listener.sharedFileSavingFailed(path, e);
    }

    /**
     * This method fires a <code>sharedFileSavingComplete</code> event on all
     * registered <code>SharedFileListener</code>s.
     * 
     * @param path
     *            the path to the file to be saved
     */
    private void fireSharedFileSavingComplete(String path) {
	for (SharedFileListener listener : sharedFileListeners)
	    listener.sharedFileSavingComplete(path);
    }

    /**
     * This method fires a <code>sharedFileScanStarted</code> event on all
     * registered <code>SharedFileListener</code>s.
     */
    private void fireSharedFileScanStarted() {
	for (SharedFileListener listener : sharedFileListeners)
	    listener.sharedFileScanStarted();
    }

    /**
     * This method fires a <code>sharedFileScanComplete</code> event on all
     * registered <code>SharedFileListener</code>s.
     */
    private void fireSharedFileScanComplete() {
	for (SharedFileListener listener : sharedFileListeners)
	    listener.sharedFileScanComplete();
    }

    /**
     * This method fires a <code>sharedFileDirectoryScanStarted</code> event on all
     * registered <code>SharedFileListener</code>s.
     * 
     * @param path
     *            the relative or absolute path to the directory to be scanned
     */
    private void fireSharedFileDirectoryScanStarted(String path) {
	for (SharedFileListener listener : sharedFileListeners)
	    listener.sharedFileDirectoryScanStarted(path);
    }

    /**
     * This method fires a <code>sharedFileDirectoryScanFailed</code> event on all
     * registered <code>SharedFileListener</code>s.
     * 
     * @param path
     *            the relative or absolute path to the directory to be scanned
     * @param e
     *            the exception that aborted scanning
     */
    private void fireSharedFileDirectoryScanFailed(String path, Exception e) {
	for (SharedFileListener listener : sharedFileListeners)
	    listener.sharedFileDirectoryScanFailed(path, e);
    }

    /**
     * This method fires a <code>sharedFileDirectoryScanComplete</code> event on all
     * registered <code>SharedFileListener</code>s.
     * 
     * @param path
     *            the relative or absolute path to the directory to be scanned
     */
    private void fireSharedFileDirectoryScanComplete(String path) {
	for (SharedFileListener listener : sharedFileListeners)
	    listener.sharedFileDirectoryScanComplete(path);
    }

    /**
     * This method fires a <code>sharedFileHashingStarted</code> event on all
     * registered <code>SharedFileListener</code>s.
     * 
     * @param path
     *            the relative or absolute path to the file to be hashed
     */
    private void fireSharedFileHashingStarted(String path) {
	for (SharedFileListener listener : sharedFileListeners)
	    listener.sharedFileHashingStarted(path);
    }

    /**
     * This method fires a <code>sharedFileHashingFailed</code> event on all
     * registered <code>SharedFileListener</code>s.
     * 
     * @param path
     *            the relative or absolute path to the file to be hashed
     * @param e
     *            the exception that aborted hashing
     */
    private void fireSharedFileHashingFailed(String path, Exception e) {
	for (SharedFileListener listener : sharedFileListeners)
	    listener.sharedFileHashingFailed(path, e);
    }

    /**
     * This method fires a <code>sharedFileHashingProgress</code> event on all
     * registered <code>SharedFileListener</code>s.
     * 
     * @param path
     *            the relative or absolute path to the file to be hashed
     * @param block
     *            the index of the block just hashed
     * @param blocks
     *            the number of all blocks to be hashed
     */
    private void fireSharedFileHashingProgress(String path, int block, int blocks) {
	for (SharedFileListener listener : sharedFileListeners)
	    listener.sharedFileHashingProgress(path, block, blocks);
    }

    /**
     * This method fires a <code>sharedFileHashingComplete</code> event on all
     * registered <code>SharedFileListener</code>s.
     * 
     * @param path
     *            the relative or absolute path to the file to be hashed
     * @param key
     *            the CHK key of the file
     * @param length
     *            the length of the file in bytes
     * @param time
     *            the time it took to hash the file in milliseconds
     */
    private void fireSharedFileHashingComplete(String path, String key, long length, long time) {
	for (SharedFileListener listener : sharedFileListeners)
	    listener.sharedFileHashingComplete(path, key, length, time);
    }

    /**
     * This method fires a <code>sharedFileListChanged</code> event on all
     * registered <code>SharedFileListener</code>s.
     */
    private void fireSharedFileListChanged() {
	for (SharedFileListener listener : sharedFileListeners)
	    listener.sharedFileListChanged();
    }

    ////////////////////////////////////////////////////////////////////////////
    // External interface (for use by the controller)

    /**
     * This method sets the directories to be shared and reads the list of
     * shared files saved earlier, keeping only the entries that lie in one of
     * these directories.
     */
    public void setSharedDirectories(SharedDirectory[] sharedDirectories) {
	// The array is copied, so later changes to the caller's array do not affect scanning. The
	// SharedDirectory elements themselves are shared, not cloned.
	this.sharedDirectories = new SharedDirectory[sharedDirectories.length];
	System
		.arraycopy(sharedDirectories, 0, this.sharedDirectories, 0,
			sharedDirectories.length);

	// Read the saved list for the new directories.
	readListOfSharedFiles();
    }

    /**
     * This method grants access to all shared files. It returns a copy of the
     * internal list as an array.
     */
    public SharedFile[] getSharedFiles() {
	// Callers get a fresh array, but the SharedFile elements are the live objects held by the
	// service.
	return sharedFiles.toArray(new SharedFile[sharedFiles.size()]);
    }

    /**
     * This method sets the list-changed-flag. This should be done by all
     * operations that changed the list internally.
     */
    public void setChanged(boolean changed) {
	this.changed = changed;
    }

    /**
     * This method returns true if this list has changed. Attention: This flag
     * is reset after every scan! It might not indicate all changes.
     */
    public boolean isChanged() {
	return changed;
    }
    
    ////////////////////////////////////////////////////////////////////////////
    // Engine Lifecycle

    /**
     * Initializes the shared file service.
     */
    public void init() {
        super.init();
        // sharedDirectories stays null until setSharedDirectories is called. work() and
        // readListOfSharedFiles would throw if they run before that.
        this.sharedFileListeners = new ArrayList<SharedFileListener>();
        this.sharedFiles = new ArrayList<SharedFile>();
        this.sharedDirectories = null;
    }

    /**
     * Starts the shared file service.
     */
    public void start() {
	super.start();
    }

    /**
     * Stops the shared file service.
     */
    public void stop() {
    	super.stop();
	// Saving comes after super.stop(), so the list written out includes whatever the last scan
	// recorded.
	saveListOfSharedFiles();
    }

    /**
     * Destroys the shared file service.
     */
    public void destroy() {
	// After this call the lists are null, so any further listener or list call throws.
	sharedFileListeners.clear();
	sharedFileListeners = null;
	sharedFiles.clear();
	sharedFiles = null;
	sharedDirectories = null;
	super.destroy();
    }

    ////////////////////////////////////////////////////////////////////////////

    /**
     * This method scans all shared directories for new or modified files,
     * hashes them and fires a <code>sharedFileListChanged</code> event if
     * the list of shared files has changed.
     */
    protected void work() {

	// scan all directories for shared files
	fireSharedFileScanStarted();
	// A configured directory is scanned even after the stopping flag is set. Only the per-file
	// loop inside scanDirectory checks that flag.
	for (SharedDirectory directory : sharedDirectories) {
	    File dir = new File(directory.getDirectory());
	    fireSharedFileDirectoryScanStarted(directory.getDirectory());
	    scanDirectory(directory, dir, directory.isRecursive());
	    fireSharedFileDirectoryScanComplete(directory.getDirectory());
	}
	fireSharedFileScanComplete();
	
	// The flag is cleared only here, so changes made by loading are reported once, together with
	// those found by the next scan.
	if (changed) {
	    fireSharedFileListChanged();
	    changed = false;
	}
    }

    /**
     * This method scans one directory for potential file to be shared.
     * 
     * @param directory
     *            the shared directory given by the user/controller of this
     *            service
     * @param dir
     *            a directory inside the shared directory
     * @param recursive
     *            if true the directory is scanned recursively
     */
    private void scanDirectory(final SharedDirectory directory, File dir, final boolean recursive) {

	File[] files = dir.listFiles(new FileFilter() {
	        public boolean accept(File pathname) {
		    // In non-recursive mode subdirectories are filtered out here, so the recursion below
		    // is reached only when recursive is true.
		    return recursive || pathname.isFile(); 
	        }
	    });
	// listFiles returns null when dir cannot be listed, for example when it does not exist or is
	// not a directory.
	if (files == null) {
	    fireSharedFileDirectoryScanFailed(directory.getDirectory(), new IOException(
		    "Can not read directory"));
	    return;
	}

	for (File file : files) {
	    // The flag is set when hashing hits an engine error, and it ends the scan of the remaining
	    // files.
	    if (stopping)
		break;

	    if (file.isDirectory()) {
		scanDirectory(directory, file, recursive);
	    } else {
		// Builds the name relative to the shared root, for example root "/data" and file
		// "/data/a/b.txt" give "a/b.txt". The root is made absolute the same way as the file, so
		// a relative root works too.
		String filename = file.getAbsolutePath().substring(
			new File(directory.getDirectory()).getAbsolutePath().length());
		if (filename.startsWith(File.separator))
		    filename = filename.substring(1);

		long timestamp = file.lastModified();
		SharedFile entry = getSharedFile(directory.getDirectory(), filename);
		if (entry != null) {
		    // Only a newer modification time triggers rehashing; an older or equal timestamp keeps
		    // the stored key.
		    if (timestamp > entry.getTimestamp()) {
			fireSharedFileHashingStarted(file.getAbsolutePath());
			long start = System.currentTimeMillis();
			FreenetFile freenetFile = createFreenetFile(file, filename);
			long end = System.currentTimeMillis();
			if (freenetFile != null) {
			    entry.setKey(freenetFile.getKey());
			    entry.setLength(freenetFile.getLength());
			    entry.setTimestamp(timestamp);
			    entry.setDataFilename(file.getPath());
			    fireSharedFileHashingComplete(file.getAbsolutePath(), freenetFile
				    .getKey(), file.length(), end - start);
			    changed = true;
			    // The list is saved after every hashed file, so an interrupted scan keeps the work
			    // already done.
			    saveListOfSharedFiles();
			}
		    }
		} else {
		    fireSharedFileHashingStarted(file.getAbsolutePath());
		    long start = System.currentTimeMillis();
		    FreenetFile freenetFile = createFreenetFile(file, filename);
		    long end = System.currentTimeMillis();
		    if (freenetFile != null) {
			SharedFile sharedFile = new SharedFile(freenetFile);
			sharedFile.setTimestamp(file.lastModified());
			sharedFile.setDirectory(directory.getDirectory());
			sharedFile.setComment("");
			sharedFile.setDataFilename(file.getPath());
			// Files whose hashing failed are not added, so they are tried again on the next scan.
			sharedFiles.add(sharedFile);
			fireSharedFileHashingComplete(file.getAbsolutePath(), freenetFile
				.getKey(), file.length(), end - start);
			changed = true;
			saveListOfSharedFiles();
		    }
		}
	    }
	}
    }

    /**
     * This method searches through the central list of <code>SharedFile</code>s
     * managed by this service, to see if a file already exists in this list.
     * 
     * @param directory
     * @param filename
     * @return SharedFile object, if the directory and filename properties
     *         matched the ones issued
     */
    private SharedFile getSharedFile(String directory, String filename) {
	// Matching is on the exact directory string and relative name, not on canonical paths; loaded
	// entries carry the configured spelling of their directory.
	for (SharedFile file : sharedFiles)
	    if (file.getDirectory().equals(directory) && file.getName().equals(filename))
		return file;
	return null;
    }

    /**
     * This method searches through the central list of <code>SharedFile</code>s
     * managed by this service, to see if a file already exists in this list. The
     * difference to the above method is that this method scans the list by
     * looking for a key.
     * 
     * @param key
     *            The key of the <code>FreenetFile</code> instance to search
     *            for.
     * @return <code>SharedFile</code> instance if found, <code>null</code> otherwise.
     */
    public SharedFile getSharedFile(String key) {
	// The "freenet:" prefix is stripped because keys are stored without it. For example
	// "freenet:CHK@x" matches a stored "CHK@x".
	if (key.startsWith("freenet:"))
	    key = key.substring(8);

	for (SharedFile file : sharedFiles)
	    if (file.getKey().equals(key))
		return file;
	return null;
    }

    /**
     * This method calculates the keys of all blocks of a file and the key of
     * its manifest. It does not insert anything.
     * 
     * @param file
     *            file to be shared
     * @param filename
     *            relative name of the file to be written into the manifest.
     * @return the hashed <code>FreenetFile</code>, or <code>null</code> if
     *         hashing failed
     */
    private FreenetFile createFreenetFile(File file, String filename) {

	try {
	    FreenetFile freenetFile = new FreenetFile();
	    freenetFile.setLength(file.length());
	    freenetFile.setDataFilename(file.getAbsolutePath());
	    freenetFile.setName(filename);
	    freenetFile.setStatus(FileStatus.complete);
	    freenetFile.setManifestStatus(BlockStatus.available);
	    // The block count derives from the length set above, so setLength has to come first.
	    int count = freenetFile.getBlockCount();

	    for (int i = 0; i < count; i++) {
		InputStream is = freenetFile.getBlockInputStream(i);
		// blocks are 1 MiB each, the last one may be shorter
		freenetFile.setBlockKey(i, engine.createKey(new byte[0], is,
			Math.min(FreenetFile.BLOCKSIZE, freenetFile.getLength() - (long) i
				* FreenetFile.BLOCKSIZE)));
		freenetFile.setBlockStatus(i, BlockStatus.available);
		fireSharedFileHashingProgress(filename, i, count);
	    }

	    // The manifest key is computed from the XML of this object after all block keys are set,
	    // so it depends on every block key.
	    byte[] bytes = XML.transformToByteArray(XML.createDocumentFromFile(freenetFile));
	    freenetFile.setKey(engine.createKey(new Data(bytes, new byte[0])));
	    return freenetFile;

	} catch (IOException e) {
	    // An I/O error affects only this file; the scan goes on with the next one.
	    fireSharedFileHashingFailed(file.getAbsolutePath(), e);
	} catch (FcpException e) {
	    fireServiceAborted(e);
	    // Engine errors abort the whole scan by setting the stopping flag that scanDirectory
	    // checks.
	    stopping = true;
	} catch (EngineStoppedException e) {
	    fireServiceAborted(e);
	    stopping = true;
	}
	return null;
    }

    /**
     * This method reads the list of shared files saved in an earlier session
     * into memory, skipping files that no longer exist or lie in directories
     * that are no longer shared.
     */
    private void readListOfSharedFiles() {
	// This must point at the same directory that saveListOfSharedFiles writes to.
	File dir = new File(System.getProperty("user.home") + "/.lanraNo");
	File file = new File(dir, "shared");
	fireSharedFileLoadingStarted(file.getAbsolutePath());

	if (!dir.exists() || !dir.isDirectory()) {
	    fireSharedFileLoadingFailed(file.getAbsolutePath(), new IOException(
		    "The directory does not exist."));
	    return;
	}

	// The in-memory list is cleared only after the directory check passes. If the directory is
	// missing, the old entries are kept.
	sharedFiles.clear();

	if (!file.exists()) {
	    // It is not an error it the file doesn't exist.
	    fireSharedFileLoadingComplete(file.getAbsolutePath());
	    return;
	}

	Properties properties = new Properties();
	try (FileInputStream in = new FileInputStream(file)) {
	    properties.load(in);
	} catch (IOException e) {
	    fireSharedFileLoadingFailed(file.getAbsolutePath(), e);
	    return;
	}
	// The list object is replaced, so arrays already handed out by getSharedFiles are unaffected.
	sharedFiles = new ArrayList<SharedFile>();

	int index = 0;
	while (true) {

	    // Entries are numbered consecutively in hex from 0, and the first missing index ends the
	    // list. A gap therefore hides every entry after it.
	    if (!properties.containsKey("SharedFile." + Hex.toHex(index) + ".File")) {
		fireSharedFileLoadingComplete(file.getAbsolutePath());
		return;
	    }

	    try {
		String prefix = "SharedFile." + Hex.toHex(index);
		String dirName = properties.getProperty(prefix + ".Directory");

		// check if this directory is marked for sharing
		boolean shared = false;
		// Canonical paths are compared so that different spellings of the same directory still
		// match.
		String sharedDirectoryCanonPath = new File(dirName).getCanonicalPath();
		for (SharedDirectory sharedDirectory : sharedDirectories) {

		    String sharedCanonPath = new File(sharedDirectory.getDirectory()).getCanonicalPath();
		    if (sharedDirectoryCanonPath.equals(sharedCanonPath)) {
			shared = true;
			// The entry takes the configured spelling, which the scan looks it up by.
			dirName = sharedDirectory.getDirectory();
			break;
		    }
		}

		// Unshared directory
		if (!shared) {
		    fireSharedFileUnsharedDirectory(dirName);
		    // The entry is dropped. Marking the list changed makes the next save rewrite it
		    // without this entry.
		    index++;

		    // Mark the list as changed
		    changed = true;

		} else {

		    String fileName = properties.getProperty(prefix + ".File");
		    if (!new File(dirName, fileName).exists()) {
			fireSharedFileUnsharedFile(fileName);
			index++;

			// Mark the list as changed
			changed = true;

			continue;
		    }

		    SharedFile entry = new SharedFile();
		    entry.setName(fileName);
		    entry.setDirectory(dirName);
		    entry.setLength(Long.parseLong(properties.getProperty(prefix + ".Length")));
		    entry.setTimestamp(Long.parseLong(properties.getProperty(prefix + ".Timestamp")));
		    entry.setKey(properties.getProperty(prefix + ".Key"));
		    entry.setComment(properties.getProperty(prefix + ".Comment", ""));
		    entry.setRating(Integer.parseInt(properties.getProperty(prefix + ".Rating", "0")));
		    entry.setRequests(Integer.parseInt(properties.getProperty(prefix + ".Requests",
			    "0")));
		    entry.setUploads(Integer.parseInt(properties.getProperty(prefix + ".Uploads", "0")));
		    entry.setStatus(FileStatus.complete);
		    // The manifest is not stored, so a loaded entry has its key but no manifest data until
		    // it is rehashed.
		    entry.setManifestStatus(BlockStatus.notAvailable);
		    entry.setDataFilename(new File(dirName, fileName).getPath());

		    // Attach the entry to the list
		    sharedFiles.add(entry);
		    index++;
		}
	    } catch (IOException e) {
		// getCanonicalPath can throw here. The entry is then skipped and loading continues, so one
		// bad entry does not abort the rest.
		fireSharedFileLoadingFailed(file.getAbsolutePath(), e);
		// skip the entry that could not be read
		index++;
	    }
	}
    }

    /**
     * This method saves the list of shared files to the shared file
     * configuration file on disc.
     */
    public void saveListOfSharedFiles() {
	// The directory is created if missing, so the first save works on a fresh profile.
	File dir = new File(System.getProperty("user.home"), ".lanraNo");
	File file = new File(dir, "shared");
	fireSharedFileSavingStarted(file.getAbsolutePath());

	if (!dir.exists())
	    dir.mkdirs();

	Properties properties = new Properties();
	int index = 0;
	for (SharedFile sharedFile : sharedFiles) {
	    // Indices are renumbered from 0 on every save, which keeps them consecutive as
	    // readListOfSharedFiles requires.
	    String prefix = "SharedFile." + Hex.toHex(index);
	    properties.setProperty(prefix + ".File", sharedFile.getName());
	    properties.setProperty(prefix + ".Directory", sharedFile.getDirectory());
	    properties.setProperty(prefix + ".Length", String.valueOf(sharedFile.getLength()));
	    // Properties rejects null values, so an entry without a key or directory makes this save
	    // throw.
	    properties.setProperty(prefix + ".Key", sharedFile.getKey());
	    properties.setProperty(prefix + ".Timestamp", String.valueOf(sharedFile
		    .getTimestamp()));
        properties.setProperty(prefix + ".Comment", sharedFile.getComment());
	    properties.setProperty(prefix + ".Rating", String.valueOf(sharedFile.getRating()));
	    properties.setProperty(prefix + ".Requests", String.valueOf(sharedFile.getRequests()));
	    properties.setProperty(prefix + ".Uploads", String.valueOf(sharedFile.getUploads()));
	    index++;
	}

	try (FileOutputStream out = new FileOutputStream(file)) {
	    properties.store(out, "lanraNo shared files -- do not change!");
	} catch (IOException e) {
	    fireSharedFileSavingFailed(file.getAbsolutePath(), e);
	    return;
	}
	fireSharedFileSavingComplete(file.getAbsolutePath());
    }

}
