/*
 * Assembles the client from fourteen services and registers itself as the listener for every one
 * of them. init builds each service, hands the network-facing ones the engine and a hop count, and
 * subscribes to their events. start only connects and starts the engine; each later service is
 * started from serviceStarted when the one before it reports that it has started, so keys,
 * configuration values and thisClient exist before anything reads them. The other callbacks pass
 * results between services: discovered clients go to the client service, new clients to the
 * filelist collector, and download progress to the upload request insert service. stop halts
 * whatever is running, engine last.
 */
package lanrano.application;

import lanrano.main.Configuration;
import lanrano.main.Version;

import freenet.fcp.FcpException;
import freenet.fcp.FcpNode;

import java.io.IOException;

public class LanraNo extends AbstractService implements ServiceListener,
		AnnouncementListener, DiscoveryListener, DownloadListener, FilelistCollectorListener,
		FilelistInsertListener, SharedFileListener, UploadRequestDiscoveryListener, UploadRequestInsertListener,
		ClientListener, ClipboardListener, UploadListener, UploadRequestListener {
	public static final String NAME = "lanraNo"; //$NON-NLS-1$

	/**
	 * Hops-to-live given to the nine services that receive the engine; the client, clipboard,
	 * filelist and upload request services get none.
	 */
	private static final int HTL = 25;

	private Configuration configuration;

	/**
	 * This node's own identity, built in serviceStarted once the engine has started and keys
	 * exist; it is null before that, and the announcement, filelist insert and upload request
	 * insert services read it when they start.
	 */
	private Client thisClient;

	private AnnouncementService announcementService;

	private ClientService clientService;

	private ClipboardService clipboardService;

	private DiscoveryService discoveryService;

	private DownloadService downloadService;

	private EngineService engineService;

	private FilelistService filelistService;

	private FilelistInsertService filelistInsertService;

	private FilelistCollectorService filelistCollectorService;

	private SharedFileService sharedFileService;

	private UploadRequestInsertService uploadRequestInsertService;

	private UploadRequestDiscoveryService uploadRequestDiscoveryService;

	private UploadRequestService uploadRequestService;

	private UploadService uploadService;

	@Override
	public String getName() {
		return NAME;
	}

	public void setConfiguration(Configuration configuration) {
		this.configuration = configuration;
	}

	public Configuration getConfiguration() {
		return configuration;
	}

	public AnnouncementService getAnnouncementService() {
		return announcementService;
	}

	public ClientService getClientService() {
		return clientService;
	}

	public ClipboardService getClipboardService() {
		return clipboardService;
	}

	public DiscoveryService getDiscoveryService() {
		return discoveryService;
	}

	public DownloadService getDownloadService() {
		return downloadService;
	}

	public EngineService getEngineService() {
		return engineService;
	}

	public FilelistCollectorService getFilelistCollectorService() {
		return filelistCollectorService;
	}

	public FilelistService getFilelistService() {
		return filelistService;
	}

	public FilelistInsertService getFilelistInsertService() {
		return filelistInsertService;
	}

	public SharedFileService getSharedFileService() {
		return sharedFileService;
	}

	public UploadRequestDiscoveryService getUploadRequestDiscoveryService() {
		return uploadRequestDiscoveryService;
	}

	public UploadRequestInsertService getUploadRequestInsertService() {
		return uploadRequestInsertService;
	}

	public UploadRequestService getUploadRequestService() {
		return uploadRequestService;
	}

	public UploadService getUploadService() {
		return uploadService;
	}

	/**
	 * Returns a new array of fifteen entries: the fourteen services plus this object at index 9.
	 * Entries are null before init, and the array order is not the start order.
	 */
	public AbstractService[] getServices() {
		AbstractService[] services = new AbstractService[15];
		services[0] = announcementService;
		services[1] = clientService;
		services[2] = clipboardService;
		services[3] = discoveryService;
		services[4] = downloadService;
		services[5] = engineService;
		services[6] = filelistService;
		services[7] = filelistInsertService;
		services[8] = filelistCollectorService;
		services[9] = this;
		services[10] = uploadRequestService;
		services[11] = sharedFileService;
		services[12] = uploadRequestInsertService;
		services[13] = uploadRequestDiscoveryService;
		services[14] = uploadService;
		return services;
	}

	@Override
	public void init() {
		super.init();

		// (Re)Add listener
		addServiceListener(this);

		// Engine service
		engineService = new EngineService();
		// The engine is built first because every network-facing service receives it through
		// setEngine later in this method.
		engineService.init();
		engineService.addServiceListener(this);

		// Announcement service
		announcementService = new AnnouncementService();
		announcementService.init();
		announcementService.setEngine(engineService);
		announcementService.setHopsToLive(HTL);
		announcementService.addServiceListener(this);
		announcementService.addAnnouncementListener(this);

		// Client service
		clientService = new ClientService();
		clientService.init();
		clientService.addServiceListener(this);
		clientService.addClientListener(this);

		// Clipboard service
		clipboardService = new ClipboardService();
		clipboardService.init();
		clipboardService.addServiceListener(this);
		clipboardService.addClipboardListener(this);

		// Discovery service
		discoveryService = new DiscoveryService();
		discoveryService.init();
		discoveryService.setEngine(engineService);
		discoveryService.setHopsToLive(HTL);
		discoveryService.addServiceListener(this);
		discoveryService.addDiscoveryListener(this);

		// Download service
		downloadService = new DownloadService();
		downloadService.init();
		downloadService.setThreadCount(1);
		downloadService.setEngine(engineService);
		downloadService.setHopsToLive(HTL);
		downloadService.addServiceListener(this);
		downloadService.addDownloadListener(this);

		// Filelist collector service
		filelistCollectorService = new FilelistCollectorService();
		filelistCollectorService.init();
		filelistCollectorService.setEngine(engineService);
		filelistCollectorService.setHopsToLive(HTL);
		filelistCollectorService.addServiceListener(this);
		filelistCollectorService.addFilelistCollectorListener(this);

		// Filelist service
		filelistService = new FilelistService();
		filelistService.init();
		filelistService.addServiceListener(this);

		// Filelist insert service
		filelistInsertService = new FilelistInsertService();
		filelistInsertService.init();
		filelistInsertService.setEngine(engineService);
		filelistInsertService.setHopsToLive(HTL);
		filelistInsertService.addServiceListener(this);
		filelistInsertService.addFilelistInsertListener(this);

		// Shared file service
		sharedFileService = new SharedFileService();
		sharedFileService.init();
		sharedFileService.setEngine(engineService);
		sharedFileService.setHopsToLive(HTL);
		sharedFileService.addServiceListener(this);
		sharedFileService.addSharedFileListener(this);

		// Upload request discovery service
		uploadRequestDiscoveryService = new UploadRequestDiscoveryService();
		uploadRequestDiscoveryService.init();
		uploadRequestDiscoveryService.setEngine(engineService);
		uploadRequestDiscoveryService.setHopsToLive(HTL);
		uploadRequestDiscoveryService.addServiceListener(this);
		uploadRequestDiscoveryService.addUploadRequestDiscoveryListener(this);

		// Upload request insert service
		uploadRequestInsertService = new UploadRequestInsertService();
		uploadRequestInsertService.init();
		uploadRequestInsertService.setEngine(engineService);
		uploadRequestInsertService.setHopsToLive(HTL);
		uploadRequestInsertService.addServiceListener(this);
		uploadRequestInsertService.addUploadRequestInsertListener(this);

		// Upload request service
		uploadRequestService = new UploadRequestService();
		uploadRequestService.init();
		uploadRequestService.addServiceListener(this);
		uploadRequestService.addUploadRequestListener(this);

		// Upload service
		uploadService = new UploadService();
		uploadService.init();
		uploadService.setEngine(engineService);
		uploadService.setHopsToLive(HTL);
		uploadService.addServiceListener(this);
		uploadService.addUploadListener(this);
	}

	@Override
	public void start() {
		// Only the engine starts here, connected to the node address and port from configuration,
		// so setConfiguration must be called before start; every other service follows from
		// serviceStarted.
		engineService.setFcpNode(new FcpNode(configuration.getNodeAddress(), configuration.getNodePort()));
		engineService.start();
	}

	@Override
	public void stop() {
		// Each service is stopped only if running, because stop is also reached from
		// serviceStarted and serviceAborted when only part of the chain has started. The engine is
		// stopped after all the others, and super.stop comes last.
		if (clientService.isRunning()) {
			clientService.stop();
		}

		if (announcementService.isRunning()) {
			announcementService.stop();
		}

		if (discoveryService.isRunning()) {
			discoveryService.stop();
		}

		if (clipboardService.isRunning()) {
			clipboardService.stop();
		}

		if (downloadService.isRunning()) {
			downloadService.stop();
		}

		if (uploadService.isRunning()) {
			uploadService.stop();
		}

		if (filelistCollectorService.isRunning()) {
			filelistCollectorService.stop();
		}

		if (filelistInsertService.isRunning()) {
			filelistInsertService.stop();
		}

		if (filelistService.isRunning()) {
			filelistService.stop();
		}

		if (sharedFileService.isRunning()) {
			sharedFileService.stop();
		}

		if (uploadRequestDiscoveryService.isRunning()) {
			uploadRequestDiscoveryService.stop();
		}

		if (uploadRequestInsertService.isRunning()) {
			uploadRequestInsertService.stop();
		}

		if (uploadRequestService.isRunning()) {
			uploadRequestService.stop();
		}

		if (engineService.isRunning()) {
			engineService.stop();
		}

		super.stop();
	}

	@Override
	public void destroy() {
		// Destroys all fourteen services without checking whether they run, then this object.
		clientService.destroy();
		announcementService.destroy();
		discoveryService.destroy();
		clipboardService.destroy();
		downloadService.destroy();
		uploadService.destroy();
		engineService.destroy();
		filelistCollectorService.destroy();
		filelistService.destroy();
		filelistInsertService.destroy();
		sharedFileService.destroy();
		uploadRequestDiscoveryService.destroy();
		uploadRequestInsertService.destroy();
		uploadRequestService.destroy();
		super.destroy();
	}

	private void startSharedFileService() {
		System.out.println(sharedFileService.getRunningThreadCount());
		// Shared directories are read from configuration only when the service is not yet running;
		// a running service keeps its current list.
		if (!sharedFileService.isRunning()) {
			sharedFileService.setSharedDirectories(configuration.getSharedDirectories());
			sharedFileService.start();
		}
	}

	private void startFilelistInsertService() {
		// Runs after the shared file service has started, so its shared list and changed flag are
		// current; it also reads thisClient, which exists once the engine branch has built it.
		if (!filelistInsertService.isRunning()) {
			filelistInsertService.setIndex(configuration.getFilelistIndex());
			filelistInsertService.setSharedFiles(sharedFileService.getSharedFiles());
			filelistInsertService.setChanged(sharedFileService.isChanged());
			filelistInsertService.setClientPrivateAddress(thisClient.getPrivateAddress());
			filelistInsertService.setNetworkName(configuration.getNetworkName());
			filelistInsertService.start();
		}
	}

	private void startClientService() {
		if (!clientService.isRunning()) {
			clientService.start();
		}
	}

	private void startUploadRequestService() {
		if (!uploadRequestService.isRunning()) {
			uploadRequestService.start();
		}
	}

	private void startFilelistService() {
		if (!filelistService.isRunning()) {
			filelistService.start();
		}
	}

	private void startAnnouncementService() {
		if (!announcementService.isRunning()) {
			announcementService.setClient(thisClient);
			announcementService.setNetworkName(configuration.getNetworkName());
			announcementService.start();
			// Announces the stored filelist index right away instead of waiting for the next
			// filelist insert to complete.
			announcementService.insertNow(configuration.getFilelistIndex());
		}
	}

	private void startClipboardService() {
		if (!clipboardService.isRunning()) {
			clipboardService.start();
		}
	}

	private void startDiscoveryService() {
		if (!discoveryService.isRunning()) {
			discoveryService.setNetworkName(configuration.getNetworkName());
			discoveryService.start();
		}
	}

	private void startDownloadService() {
		if (!downloadService.isRunning()) {
			// Temp and incoming directories are taken from configuration only at start.
			downloadService.setTempDirectory(configuration.getTempDirectory());
			downloadService.setIncomingDirectory(configuration.getIncomingDirectory());
			downloadService.start();
		}
	}

	private void startFilelistCollectorService() {
		if (!filelistCollectorService.isRunning()) {
			filelistCollectorService.start();
		}
	}

	private void startUploadRequestInsertService() {
		if (!uploadRequestInsertService.isRunning()) {
			uploadRequestInsertService.setClient(thisClient);
			uploadRequestInsertService.setNetworkName(configuration.getNetworkName());
			uploadRequestInsertService.start();
		}
	}

	private void startUploadRequestDiscoveryService() {
		if (!uploadRequestDiscoveryService.isRunning()) {
			uploadRequestDiscoveryService.setNetworkName(configuration.getNetworkName());
			uploadRequestDiscoveryService.start();
		}
	}

	private void startUploadService() {
		if (!uploadService.isRunning()) {
			// Hands over the shared file service, which has already started by this point in the
			// chain.
			uploadService.setSharedFileService(sharedFileService);
			uploadService.start();
		}
	}

	/**
	 * Startup chain: engine, this service, clients and shared files, filelist insert, announcement,
	 * discovery, clipboard, filelist, filelist collector, upload, upload request insert, download,
	 * upload request discovery, upload requests. Changing a branch changes what has already run when
	 * the next service starts.
	 */
	public void serviceStarted(Service service) {
		if (service.equals(engineService)) {
			// Generate a key pair on first start
			if (configuration.getPublicKey() == null) {
				try {
					// Elements 0, 1 and 2 are stored as private key, public key and entropy, then
					// saved, so later starts skip this step.
					String[] keys = engineService.generateSecretKey();
					configuration.setPrivateKey(keys[0]);
					configuration.setPublicKey(keys[1]);
					configuration.setEntropy(keys[2]);
					configuration.save();
				} catch (FcpException e) {
					// Each failure reports the abort and stops; the return skips building
					// thisClient and super.start, so no later service in the chain starts.
					fireServiceAborted(e);
					stop();
					return;
				} catch (IOException e) {
					fireServiceAborted(e);
					stop();
					return;
				} catch (EngineStoppedException e) {
					fireServiceAborted(e);
					stop();
					return;
				}
			}

			// Builds this node's identity from the stored keys: two SSK URIs, one from the public
			// key and one from the private key, each ending with the entropy, plus the filelist
			// index and the current time.
			thisClient = new Client(configuration.getPublicKey(), configuration.getUsername(), "lanraNo " + Version.getVersion(), //$NON-NLS-1$
					"SSK@" + configuration.getPublicKey() + "PAgM," + configuration.getEntropy(), //$NON-NLS-1$ //$NON-NLS-2$
					"SSK@" + configuration.getPrivateKey() + "," + configuration.getEntropy(), //$NON-NLS-1$ //$NON-NLS-2$
					configuration.getFilelistIndex(), System.currentTimeMillis());
			// Starts this object; because it listens to itself, its own started event reaches the
			// next branch and continues the chain.
			super.start();
		} else if (service.equals(this)) {
			startClientService();
			startSharedFileService();
		} else if (service.equals(sharedFileService)) {
			startFilelistInsertService();
		} else if (service.equals(filelistInsertService)) {
			startAnnouncementService();
		} else if (service.equals(announcementService)) {
			startDiscoveryService();
		} else if (service.equals(discoveryService)) {
			startClipboardService();
		} else if (service.equals(clipboardService)) {
			startFilelistService();
		} else if (service.equals(filelistService)) {
			startFilelistCollectorService();
		} else if (service.equals(filelistCollectorService)) {
			startUploadService();
		} else if (service.equals(uploadService)) {
			startUploadRequestInsertService();
		} else if (service.equals(uploadRequestInsertService)) {
			startDownloadService();
		} else if (service.equals(downloadService)) {
			// Add all active downloads to the upload requests
			for (FreenetFile file : downloadService.getDownloads()) {
				// Each download is registered with the bit set of blocks still notAvailable; a
				// three-block download holding only block 0 asks for blocks {1, 2}.
				uploadRequestInsertService.addUploadRequest(file.getKey(), file.getBlockList(BlockStatus.notAvailable));
			}

			startUploadRequestDiscoveryService();
		} else if (service.equals(uploadRequestDiscoveryService)) {
			startUploadRequestService();
		}
	}

	public void serviceAborted(Service service, Throwable e) {
		// Only an engine abort brings the whole client down; aborts of other services are not
		// acted on here.
		if (service.equals(engineService)) {
			fireServiceAborted(e);
			stop();
		}
	}

	/**
	 * Stop and thread events need no action here.
	 */
	public void serviceStopped(Service service) {
	}

	public void serviceThreadStarted(Service service, Thread thread) {
	}

	public void serviceThreadUpdated(Service service, Thread thread) {
	}

	public void serviceThreadAborted(Service service, Thread thread, Throwable e) {
	}

	public void serviceThreadStopped(Service service, Thread thread) {
	}

	/**
	 * Announcement and discovery progress events need no action; only a completed discovery is
	 * handled.
	 */
	public void announcementInsertStarted(String filelistUri) {
	}

	public void announcementInsertFailed(String filelistUri, Exception e) {
	}

	public void announcementInsertComplete(String filelistUri) {
	}

	public void discoveryStarted(String uri) {
	}

	public void discoveryFailed(String uri, Exception e) {
	}

	// Indicates that the discovery of a client finished succesfully
	public void discoveryComplete(String uri, Client client) {
		// Add the client to the client service
		clientService.addClient(client);
	}

	/**
	 * Before the manifest is read only the block count is known, so the request is built from
	 * getBlockCount; manifestDownloadComplete later replaces it with the exact set of missing
	 * blocks.
	 */
	public void downloadAdded(FreenetFile file) {
		// Add a new upload request; until that service runs, the download service adds them all as it starts
		if (uploadRequestInsertService.isRunning()) {
			uploadRequestInsertService.addUploadRequest(file.getKey(), file.getBlockCount());
		}
	}

	public void downloadRemoved(FreenetFile file) {
		// Remove the upload request
		uploadRequestInsertService.removeUploadRequest(file.getKey());
	}

	public void downloadStarted(FreenetFile file) {
	}

	public void downloadStopped(FreenetFile file) {
	}

	public void downloadCompleting(FreenetFile file) {
	}

	public void downloadCompletionFailed(FreenetFile file, Exception e) {
	}

	public void downloadComplete(FreenetFile file) {
		// Remove the upload request
		uploadRequestInsertService.removeUploadRequest(file.getKey());
	}

	public void manifestDownloadStarted(FreenetFile file) {
	}

	public void manifestDownloadFailed(FreenetFile file, Exception e) {
	}

	public void manifestDownloadComplete(FreenetFile file) {
		// Now the block list is known: ask for the blocks still missing. A plain CHK has been saved
		// and removed already.
		if (downloadService.getDownloadIndex(file) != -1) {
			// The earlier request is removed before the bit set of notAvailable blocks is added
			// for the same key.
			uploadRequestInsertService.removeUploadRequest(file.getKey());
			uploadRequestInsertService.addUploadRequest(file.getKey(), file.getBlockList(BlockStatus.notAvailable));
		}
	}

	public void blockDownloadStarted(FreenetFile file, int block) {
	}

	public void blockDownloadFailed(FreenetFile file, int block, Exception e) {
	}

	public void blockDownloadComplete(FreenetFile file, int block) {
	}

	/**
	 * Loading and saving download state, and block progress, need no action here.
	 */
	public void loadDownloadsStarted(String filename) {
	}

	public void loadDownloadsFailed(String filename, Exception e) {
	}

	public void loadDownloadsComplete(String filename) {
	}

	public void loadDownloadStarted(String filename) {
	}

	public void loadDownloadComplete(String filename, FreenetFile file) {
	}

	public void loadDownloadFailed(String filename, Exception e) {
	}

	public void saveDownloadsStarted(String filename) {
	}

	public void saveDownloadsFailed(String filename, Exception e) {
	}

	public void saveDownloadsComplete(String filename) {
	}

	public void saveDownloadStarted(FreenetFile file) {
	}

	public void saveDownloadComplete(FreenetFile file) {
	}

	public void saveDownloadFailed(FreenetFile file, Exception e) {
	}

	public void saveBlockStarted(FreenetFile file, int block) {
	}

	public void saveBlockFailed(FreenetFile file, int block, Exception e) {
	}

	public void saveBlockComplete(FreenetFile file, int block) {
	}

	/**
	 * Collection start and failure need no action; only a completed filelist is stored.
	 */
	public void filelistCollectingStarted(Client client, String uri) {
	}

	public void filelistCollectingFailed(Client client, String insertUri, Exception e) {
	}

	public void filelistCollectingComplete(Client client, String insertUri, SharedFile[] sharedFiles) {
		// Add the filelist to the list of collected filelists
		filelistService.addClientFilelist(client, sharedFiles);
	}

	public void filelistInsertStarted(String filelistUri, int index) {
	}

	public void filelistInsertFailed(String filelistUri, int index, Exception e) {
	}

	public void filelistInsertComplete(String filelistUri, int index) {
		// Notify announcement server
		if (announcementService.isRunning()) {
			// Saving the index lets startAnnouncementService announce this filelist after a
			// restart; the index is saved only while the announcement service is running.
			configuration.setFilelistIndex(index);
			configuration.save();
			announcementService.insertNow(index);
		}
	}

	/**
	 * Shared file scanning, hashing and saving events need no action; only sharedFileListChanged
	 * is handled.
	 */
	public void sharedFileLoadingStarted(String filename) {
	}

	public void sharedFileLoadingFailed(String filename, Exception e) {
	}

	public void sharedFileLoadingComplete(String filename) {
	}

	public void sharedFileUnsharedFile(String filename) {
	}

	public void sharedFileUnsharedDirectory(String directory) {
	}

	public void sharedFileSavingStarted(String filename) {
	}

	public void sharedFileSavingFailed(String filename, Exception e) {
	}

	public void sharedFileSavingComplete(String filename) {
	}

	public void sharedFileScanStarted() {
	}

	public void sharedFileScanFailed(Exception e) {
	}

	public void sharedFileScanComplete() {
	}

	public void sharedFileDirectoryScanStarted(String directory) {
	}

	public void sharedFileDirectoryScanFailed(String directory, Exception e) {
	}

	public void sharedFileDirectoryScanComplete(String directory) {
	}

	public void sharedFileHashingStarted(String filename) {
	}

	public void sharedFileHashingFailed(String filename, Exception e) {
	}

	public void sharedFileHashingComplete(String filename, String key, long length, long time) {
	}

	public void sharedFileHashingProgress(String filename, int current, int total) {
	}

	public void sharedFileListChanged() {
		// While the insert service is not running, startFilelistInsertService reads the shared
		// list itself when it starts.
		if (filelistInsertService.isRunning()) {
			filelistInsertService.setSharedFiles(sharedFileService.getSharedFiles());
		}
	}

	public void uploadRequestDiscoveryStarted(String uri) {
	}

	public void uploadRequestDiscoveryFailed(String uri, Exception e) {
	}

	public void uploadRequestDiscoveryComplete(String uri, UploadRequest request) {
		// Requests from clients the client service does not know are dropped.
		Client client = clientService.getClient(request.getClientId());
		if (client != null) {
			uploadRequestService.addClientUploadRequests(client, request);
		}
	}

	public void uploadRequestAdded(Client client, UploadRequest uploadRequest) {
		// Added and updated requests both go through addUploadRequest.
		uploadService.addUploadRequest(client, uploadRequest);
	}

	public void uploadRequestUpdated(Client client, UploadRequest uploadRequest) {
		uploadService.addUploadRequest(client, uploadRequest);
	}

	public void uploadRequestRemoved(Client client, UploadRequest uploadRequest) {
		// Removal goes by client alone; the request argument is not passed on.
		uploadService.removeClientUploadRequest(client);
	}

	/**
	 * Upload request insert events need no action here.
	 */
	public void uploadRequestInsertStarted(String uri) {
	}

	public void uploadRequestInsertFailed(String uri, Exception e) {
	}

	public void uploadRequestInsertComplete(String uri) {
	}

	/**
	 * New and updated clients are both queued for filelist collection; removing a client drops its
	 * collected filelist.
	 */
	public void clientAdded(Client client) {
		filelistCollectorService.addClient(client);
	}

	public void clientUpdated(Client client) {
		filelistCollectorService.addClient(client);
	}

	public void clientRemoved(Client client) {
		filelistService.removeClientFilelist(client);
	}

	public void urlFound(String url) {
		// The input is trimmed, then split when a '/' appears after position 0: the key is
		// everything before the first '/' and the filename everything after the last. For
		// "CHK@abc/dir/song.ogg" that gives key "CHK@abc" and filename "song.ogg"; otherwise the
		// whole string is the key and the filename is its hashCode followed by ".bin".
		String key = url.trim();

		String filename = String.valueOf(key.hashCode()) + ".bin"; //$NON-NLS-1$
		int index = key.indexOf('/');
		if (index > 0) {
			filename = key.substring(key.lastIndexOf('/') + 1);
			key = key.substring(0, index);
		}

		// Start the download
		downloadService.addDownload(key, filename);
	}

	/**
	 * Upload progress events need no action here.
	 */
	public void uploadAdded(UploadFile uploadFile) {
	}

	public void uploadUpdated(UploadFile uploadFile) {
	}

	public void uploadRemoved(UploadFile uploadFile) {
	}

	public void uploadComplete(UploadFile uploadFile) {
	}

	public void blockUploadStarted(UploadFile uploadFile, int block) {
	}

	public void blockUploadFailed(UploadFile uploadFile, int block, Exception e) {
	}

	public void blockUploadComplete(UploadFile uploadFile, int block) {
	}

	public void manifestUploadStarted(UploadFile uploadFile) {
	}

	public void manifestUploadFailed(UploadFile uploadFile, Exception e) {
	}

	public void manifestUploadComplete(UploadFile uploadFile) {
	}
}
