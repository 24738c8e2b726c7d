package lanrano.application;

import lanrano.util.XML;

import freenet.fcp.FcpException;
import freenet.fcp.FcpKeyCollisionException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * The UploadService class uploads blocks/files for clients on the node to the
 * freenet network. It works in a server manner where it alerts listeners every
 * time a block is inserted and how far along the file or block is.
 */
public class UploadService extends AbstractEngineService {
    public static final String NAME = "Upload Service";
    private Set<UploadListener> uploadListeners;
    private SharedFileService sharedFileService;
    private List<UploadFile> uploadFiles;
    private Map<Client, UploadRequest> clientUploadRequests;
    private Map<String, UploadFile> keyUploadFiles;
    private Map<UploadFile, BitSet> uploadFileBitSets;
    private Random random;

    public String getName() {
	return NAME;
    }

    /**
     * Adds an {@link UploadListener} to this service. The listener will be
     * notified when something happens with an upload.
     * 
     * @param ul
     *            The {@link UploadListener} to add.
     */
    public void addUploadListener(UploadListener ul) {
	uploadListeners.add(ul);
    }

    /**
     * Removes an {@link UploadListener} from this service. The listener will no
     * longer be notified when something happens with an upload.
     * 
     * @param ul
     *            The {@link UploadListener} to remove
     */
    public void removeUploadListener(UploadListener ul) {
	uploadListeners.remove(ul);
    }

    /**
     * Notifies listeners that an upload has been added
     * 
     * @param uploadFile
     *            The upload that was added
     */
    private void fireUploadAdded(UploadFile uploadFile) {
	for (UploadListener ul : uploadListeners)
	    ul.uploadAdded(uploadFile);
    }

    /**
     * Notifies listeners that an upload has been updated
     * 
     * @param uploadFile
     *            The upload that was updated
     */
    private void fireUploadUpdated(UploadFile uploadFile) {
	for (UploadListener ul : uploadListeners)
	    ul.uploadUpdated(uploadFile);
    }

    /**
     * Notifies listeners that an upload has been removed
     * 
     * @param uploadFile
     *            The upload that was removed
     */
    private void fireUploadRemoved(UploadFile uploadFile) {
	for (UploadListener ul : uploadListeners)
	    ul.uploadRemoved(uploadFile);
    }

    /**
     * @param uploadFile
     *            The file being uploaded
     * @param block
     *            The block number within the file
     */
    private void fireBlockUploadStarted(UploadFile uploadFile, int block) {
	for (UploadListener ul : uploadListeners)
	    ul.blockUploadStarted(uploadFile, block);
    }

    /**
     * Notifies listeners that a block has failed to be inserted
     * 
     * @param uploadFile
     *            The file being uploaded
     * @param block
     *            The block number within the file
     * @param e
     *            The exception that caused the failure
     */
    private void fireBlockUploadFailed(UploadFile uploadFile, int block,
	    Exception e) {
	for (UploadListener ul : uploadListeners)
	    ul.blockUploadFailed(uploadFile, block, e);
    }

    /**
     * @param uploadFile
     *            The file being uploaded
     * @param block
     *            The block number within the file
     */
    private void fireBlockUploadComplete(UploadFile uploadFile, int block) {
	for (UploadListener ul : uploadListeners)
	    ul.blockUploadComplete(uploadFile, block);
    }

    /**
     * The manifest upload has started
     * 
     * @param uploadFile
     *            The file being uploaded
     */
    private void fireManifestUploadStarted(UploadFile uploadFile) {
	for (UploadListener ul : uploadListeners)
	    ul.manifestUploadStarted(uploadFile);
    }

    /**
     * Notifies listeners that a manifest has failed to be inserted
     * 
     * @param uploadFile
     *            The file being uploaded
     * @param e
     *            The exception that caused the failure
     */
    private void fireManifestUploadFailed(UploadFile uploadFile, Exception e) {
	for (UploadListener ul : uploadListeners)
	    ul.manifestUploadFailed(uploadFile, e);
    }

    /**
     * @param uploadFile
     *            The file being uploaded
     */
    private void fireManifestUploadComplete(UploadFile uploadFile) {
	for (UploadListener ul : uploadListeners)
	    ul.manifestUploadComplete(uploadFile);
    }

    /**
     * Sets the SharedFileService used by this UploadService
     * 
     * @param sharedFileService
     *            The SharedFileService to set
     */
    public void setSharedFileService(SharedFileService sharedFileService) {
	this.sharedFileService = sharedFileService;
    }

    /**
     * Adds an UploadRequest for the specified client to the UploadService.
     * 
     * @param client
     *            The client that made the request
     * @param uploadRequest
     *            The upload request for the client
     */
    public synchronized void addUploadRequest(Client client, UploadRequest uploadRequest) {
	UploadRequest u = clientUploadRequests.get(client);
	// Only a strictly newer request replaces the stored one; an equal or older timestamp is
	// ignored and no update runs.
	if (u == null || uploadRequest.getTimestamp() > u.getTimestamp()) {
	    clientUploadRequests.put(client, uploadRequest);
	    updateUploads();
	}
    }

    /**
     * Removes the client and his upload request from the UploadService
     * 
     * @param client
     *            The client that made the upload request
     */
    public synchronized void removeClientUploadRequest(Client client) {
	if (clientUploadRequests.containsKey(client)) {
	    clientUploadRequests.remove(client);
	    updateUploads();
	}
    }

    /**
     * Creates a series of UploadFile objects based on the requests contained in
     * the clientUploadRequests. Any conflicting keys have their UploadRequest
     * objects added onto each other forming a single upload request.
     * 
     * Note: Whenever the uploads are updated this method should be called.
     */
    private synchronized void updateUploads() {
	// The new uploads
	List<UploadFile> newUploadFiles = new ArrayList<UploadFile>();
	Map<String, UploadFile> keyUploads = new HashMap<String, UploadFile>();
	Map<UploadFile, BitSet> uploadBitSets = new HashMap<UploadFile, BitSet>();
	UploadFile uploadFile;
	BitSet bitSet;

	// Create a list of client requests
	for (Client client : clientUploadRequests.keySet()) {
	    UploadRequest uploadRequest = clientUploadRequests.get(client);
	    int len = uploadRequest.size();

	    for (int i = 0; i < len; i++) {
		String key = uploadRequest.getKey(i);
		SharedFile sharedFile = sharedFileService.getSharedFile(key);

		// Make sure that we're actually sharing what the client wants
		if (sharedFile != null) {
		    // Equal keys from several clients are expected to map to one upload through UploadFile
		    // equality, so their bitsets are merged by the or below.
		    uploadFile = new UploadFile(sharedFile);

		    keyUploads.put(key, uploadFile);
		    newUploadFiles.add(uploadFile);

		    // Only blocks that exist within the file can be requested
		    BitSet requested = uploadRequest.getBlockList(i);
		    int blockCount = uploadFile.getBlockCount();
		    // length() is one past the highest set bit; for a 3-block file and bits up to index 5,
		    // bits 3 to 5 are cleared.
		    if (requested.length() > blockCount)
			requested.clear(blockCount, requested.length());

		    // Populate the uploadFileBitSets map with the specified
		    // bits
		    bitSet = uploadBitSets.get(uploadFile);
		    if (bitSet != null)
			bitSet.or(requested);
		    else
			uploadBitSets.put(uploadFile, requested);
		}
	    }
	}

	// Process new and existing uploads
	for (UploadFile u : newUploadFiles) {
	    // Existing uploads keep their object and bitset; only the bit contents are replaced, so
	    // blocks already cleared after upload can reappear.
	    if (!uploadFiles.contains(u)) {
		// New upload has been added
		keyUploadFiles.put(u.getKey(), u);
		uploadFileBitSets.put(u, uploadBitSets.get(u));
		uploadFiles.add(u);
		u.setStatus(FileStatus.activated);
		u.setManifestStatus(BlockStatus.notAvailable);

		int len = u.getBlockCount();
		for (int i = 0; i < len; i++)
		    u.setBlockStatus(i, BlockStatus.notAvailable);
		fireUploadAdded(u);
	    } else {
		// Update the upload if necessary
		BitSet current = uploadFileBitSets.get(u);

		if (!current.equals(uploadBitSets.get(u))) {
		    current.clear();
		    current.or(uploadBitSets.get(u));

		    fireUploadUpdated(u);
		}
	    }
	}

	// Find removed uploads
	Iterator<UploadFile> i = uploadFiles.iterator();
	List<UploadFile> removals = new ArrayList<UploadFile>();

	while (i.hasNext()) {
	    uploadFile = i.next();

	    if (!newUploadFiles.contains(uploadFile))
		removals.add(uploadFile);
	}

	for (UploadFile u : removals) {
	    uploadFiles.remove(u);
	    keyUploadFiles.remove(u.getKey());
	    uploadFileBitSets.remove(u);

	    fireUploadRemoved(u);
	}
    }

    /**
     * Returns the UploadFile associated with this key
     * 
     * @param key
     *            The key associated with the UploadFile
     */
    public synchronized UploadFile getUploadFile(String key) {
	for (UploadFile uf : uploadFiles) {
	    if (uf.getKey().equals(key))
		return uf;
	}

	return null;
    }

    public void init() {
	super.init();

	// Initialise necessary classes
	uploadListeners = new HashSet<UploadListener>();
	uploadFiles = new ArrayList<UploadFile>();
	clientUploadRequests = new HashMap<Client, UploadRequest>();
	keyUploadFiles = new HashMap<String, UploadFile>();
	uploadFileBitSets = new HashMap<UploadFile, BitSet>();
	random = new Random();

	// Set the wait period
	setWaitPeriod(1000L);
    }

    public void destroy() {
	random = null;
	uploadFileBitSets.clear();
	uploadFileBitSets = null;
	keyUploadFiles.clear();
	keyUploadFiles = null;
	clientUploadRequests.clear();
	clientUploadRequests = null;
	uploadListeners.clear();
	uploadListeners = null;
	uploadFiles.clear();
	uploadFiles = null;
	super.destroy();
    }

    protected void work() {
	List<UploadFile> files = null;

	// Get a list of UploadFile objects
	synchronized (this) {
	    // A copy, so later changes by updateUploads do not show through it.
	    files = new ArrayList<UploadFile>(uploadFiles);
	}

	// If there are uploads available
	if (files.size() > 0) {
	    // Find the next upload
	    UploadInformation ui = findNextUpload(files);

	    // If there is something to upload, upload it
	    if (ui != null) {
		UploadFile uploadFile = ui.getUploadFile();
		int blockNumber = -1;

		try {
		    if (ui.isManifest()) {
			// Stream the manifest to freenet
			byte[] manifest = XML.transformToByteArray(engine
				.createManifest(uploadFile));
			// Manifests are inserted before any block of a file, and findNextUpload always prefers
			// files whose manifest is still notAvailable.
			fireManifestUploadStarted(uploadFile);
			uploadFile.setManifestStatus(BlockStatus.requesting);

			// Insert the chk
			engine.putKey("CHK@", hopsToLive, true, new byte[0],
				manifest);

			uploadFile.setManifestStatus(BlockStatus.available);
			fireManifestUploadComplete(uploadFile);
		    } else {
			// Stream the block to freenet
			blockNumber = ui.getBlockNumber();
			fireBlockUploadStarted(uploadFile, blockNumber);
			uploadFile.setBlockStatus(blockNumber,
				BlockStatus.requesting);

			// Insert the chk, blocks are 1 megabyte
			engine.putKey("CHK@", hopsToLive, true, uploadFile
				.getBlockInputStream(blockNumber), Math.min(
				FreenetFile.BLOCKSIZE, uploadFile
					.getLength()
					- (long) blockNumber
					* FreenetFile.BLOCKSIZE),
				new byte[0]);

			uploadFile.setBlockStatus(blockNumber,
				BlockStatus.available);
			// Clearing the bit removes the block from the pending set so it is not chosen again.
			clearRequestedBlock(uploadFile, blockNumber);
			fireBlockUploadComplete(uploadFile, blockNumber);
		    }
		} catch (FcpKeyCollisionException e) {
		    // Check to see if a block number was retrieved
		    if (blockNumber > -1) {
			uploadFile.setBlockStatus(blockNumber,
				BlockStatus.available);
			clearRequestedBlock(uploadFile, blockNumber);
			fireBlockUploadComplete(uploadFile, blockNumber);
		    } else {
			uploadFile.setManifestStatus(BlockStatus.available);
			fireManifestUploadComplete(uploadFile);
		    }
		} catch (FcpException e) {
		    // Check to see if a block number was retrieved
		    if (blockNumber > -1) {
			fireBlockUploadFailed(uploadFile, blockNumber, e);
		    } else {
			// Not available again, so the manifest is tried once more
			uploadFile.setManifestStatus(BlockStatus.notAvailable);
			fireManifestUploadFailed(uploadFile, e);
		    }
		} catch (IOException e) {
		    // Check to see if a block number was retrieved
		    if (blockNumber > -1) {
			fireBlockUploadFailed(uploadFile, blockNumber, e);
		    } else {
			uploadFile.setManifestStatus(BlockStatus.notAvailable);
			fireManifestUploadFailed(uploadFile, e);
		    }
		} catch (EngineStoppedException e) {
		    // Fire service aborted event
		    fireServiceAborted(e);
		    stopping = true;
		}
	    }
	}
    }

    /**
     * Picks a random file still needing its manifest; otherwise a random activated file with
     * pending blocks, and a random pending block from it. Returns null when neither exists.
     */
    private synchronized UploadInformation findNextUpload(List<UploadFile> files) {
	List<UploadFile> uploadFiles = this.getNewUploadFiles(files);

	// The manifest takes priority
	if (uploadFiles.size() > 0) {
	    // Pick a random upload file with a new manifest
	    UploadFile uploadFile = uploadFiles
		    .get(random.nextInt(uploadFiles.size()));
	    return new UploadInformation(uploadFile);
	} else {
	    // Get list of available blocks
	    uploadFiles = getAvailableUploadFiles(files);

	    if (uploadFiles.size() > 0) {
		// Pick a random upload file
		UploadFile uploadFile = uploadFiles.get(random.nextInt(uploadFiles
			.size()));

		// Pull out a random block
		List<Integer> availableBlocks = getAvailableBlocks(uploadFile);
		if (availableBlocks.size() > 0) {
		    int blockNumber = availableBlocks.get(random
			    .nextInt(availableBlocks.size()));
		    return new UploadInformation(uploadFile, blockNumber);
		}
	    }
	}

	// If we made it here then there aren't any new manifests or available
	// blocks
	return null;
    }

    /**
     * Returns all the UploadFiles within this UploadService
     * 
     * @return All the UploadFiles in this UploadService
     */
    public synchronized UploadFile[] getUploadFiles() {
	return uploadFiles.toArray(new UploadFile[uploadFiles.size()]);
    }

    /**
     * The request of the file may have been removed meanwhile, and with it its set.
     */
    private synchronized void clearRequestedBlock(UploadFile uploadFile, int blockNumber) {
	BitSet bitSet = uploadFileBitSets.get(uploadFile);
	if (bitSet != null)
	    bitSet.clear(blockNumber);
    }

    private List<UploadFile> getNewUploadFiles(List<UploadFile> files) {
	List<UploadFile> newUploadFiles = new ArrayList<UploadFile>();
	for (UploadFile uploadFile : files) {
	    if (uploadFile.getManifestStatus() == BlockStatus.notAvailable)
		newUploadFiles.add(uploadFile);
	}
	return newUploadFiles;
    }

    private List<UploadFile> getAvailableUploadFiles(List<UploadFile> files) {
	List<UploadFile> availableList = new ArrayList<UploadFile>();

	for (UploadFile uploadFile : files) {
	    // Skip uploads that aren't ready
	    if (uploadFile.getStatus() == FileStatus.activated) {
		BitSet bs = uploadFileBitSets.get(uploadFile);

		if (bs.cardinality() > 0)
		    availableList.add(uploadFile);
	    }
	}

	return availableList;
    }

    private List<Integer> getAvailableBlocks(UploadFile uploadFile) {
	BitSet bs = uploadFileBitSets.get(uploadFile);
	List<Integer> availableBlocks = new ArrayList<Integer>();
	// Walks set bits in ascending order; nextSetBit returns -1 when none remain.
	int i = bs.nextSetBit(0);

	while (i >= 0) {
	    availableBlocks.add(Integer.valueOf(i));
	    i = bs.nextSetBit(i + 1);
	}

	return availableBlocks;
    }
}
