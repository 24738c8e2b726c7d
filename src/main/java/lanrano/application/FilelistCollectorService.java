/*
 * Fetches other clients' filelists and reports the parsed entries to listeners. addClient queues a
 * client and notifies syncObject. work then drains the queue, fetching each list from the client's
 * address plus /lanraNo/filelist/ plus the hex filelist index, and parsing it. A URL is remembered
 * only after a successful parse, so a re-queued client whose list was already read is skipped,
 * while one that failed is fetched again.
 */
package lanrano.application;

import lanrano.util.Hex;
import lanrano.util.SimpleXML;
import lanrano.util.XML;

import freenet.fcp.FcpRuntimeException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;

public class FilelistCollectorService extends AbstractEngineService {
	public static final String NAME = "Filelist Collecting Service";
	
	/**
	 * A set, so adding the same listener twice registers it once.
	 */
	private Set<FilelistCollectorListener> filelistCollectorListeners;
	
	private List<Client> clientQueue;
	/**
	 * URLs of lists fetched and parsed successfully; entries are removed only by destroy.
	 */
	private List<String> collectedLists;
	
	@Override
	public String getName() {
		return NAME;
	}

	public void addFilelistCollectorListener(FilelistCollectorListener filelistCollectorListener) {
		filelistCollectorListeners.add(filelistCollectorListener);
	}
	
	public void removeFilelistCollectorListener(FilelistCollectorListener filelistCollectorListener) {
		filelistCollectorListeners.remove(filelistCollectorListener);
	}
	
	private void fireFilelistCollectingStarted(Client client, String listURL) {
		Iterator<FilelistCollectorListener> it = filelistCollectorListeners.iterator();
		
		while (it.hasNext()) {
			FilelistCollectorListener filelistCollectorListener = it.next();
			filelistCollectorListener.filelistCollectingStarted(client, listURL);
		}
	}
	
	private void fireFilelistCollectingFailed(Client client, String listURL, Exception e) {
		Iterator<FilelistCollectorListener> it = filelistCollectorListeners.iterator();
		
		while (it.hasNext()) {
			FilelistCollectorListener filelistCollectorListener = it.next();
			filelistCollectorListener.filelistCollectingFailed(client, listURL, e);
		}
	}

	private void fireFilelistCollectingSucceeded(Client client, String listURL, SharedFile[] sharedFiles) {
		Iterator<FilelistCollectorListener> it = filelistCollectorListeners.iterator();
		
		while (it.hasNext()) {
			FilelistCollectorListener filelistCollectorListener = it.next();
			filelistCollectorListener.filelistCollectingComplete(client, listURL, sharedFiles);
		}
	}
	
	@Override
	public void init() {
		super.init();
		
		filelistCollectorListeners = new HashSet<FilelistCollectorListener>();
		
		clientQueue = new ArrayList<Client>();
		collectedLists = new ArrayList<String>();
	}
	
	@Override
	public void destroy() {
		filelistCollectorListeners.clear();
		filelistCollectorListeners = null;
		
		clientQueue.clear();
		clientQueue = null;
		
		collectedLists.clear();
		collectedLists = null;
		
		super.destroy();
	}
	
	/**
	 * Notifying syncObject lets a thread waiting on it resume.
	 */
	public void addClient(Client client) {
		synchronized(syncObject) {
			clientQueue.add(client);
			syncObject.notify();
		}
	}

	@Override
	protected void work() throws Throwable {
		Client client = getNextClient();
		
		while (client != null) {
			String listURL = client.getAddress() + "/lanraNo/filelist/" + Hex.toHex(client.getFilelistIndex());
			
			if (!collectedLists.contains(listURL)) {
				try {
					fireFilelistCollectingStarted(client, listURL);
					Data data = engine.getKey(listURL, hopsToLive);
					Document doc = XML.transformToDocument(data.getData());
					SharedFile[] sharedFiles = parseFilelist(doc);
					collectedLists.add(listURL);
					
					fireFilelistCollectingSucceeded(client, listURL, sharedFiles);
				} catch (FcpRuntimeException e) {
					fireFilelistCollectingFailed(client, listURL, e);
				} catch (IOException e) {
					fireFilelistCollectingFailed(client, listURL, e);
				}
			}
			
			client = getNextClient();
		}
	}
	
	/**
	 * Reads filelist/files/file entries with key, name, length, comment and rating children, the
	 * layout FilelistInsertService writes; length and rating are hex, and rating is narrowed to
	 * int.
	 */
	private SharedFile[] parseFilelist(Document doc) {
		SimpleXML filelist = SimpleXML.fromDocument(doc);
		SimpleXML files = filelist.getNode("filelist").getNode("files");
		
		List<SharedFile> sharedFiles = new ArrayList<SharedFile>();
		
		for (SimpleXML file : files.getNodes("file")) {
			SharedFile sharedFile = new SharedFile();
			sharedFile.setKey(file.getNode("key").getValue());
			sharedFile.setName(file.getNode("name").getValue());
			sharedFile.setLength(Hex.toLong(file.getNode("length").getValue()));
			sharedFile.setComment(file.getNode("comment").getValue());
			sharedFile.setRating((int) Hex.toLong(file.getNode("rating").getValue()));
			
			sharedFiles.add(sharedFile);
		}
		
		return sharedFiles.toArray(new SharedFile[sharedFiles.size()]);
	}
	
	/**
	 * Removes and returns the oldest queued client under syncObject, or null when the queue is
	 * empty, which ends the loop in work.
	 */
	private Client getNextClient() {
		Client client = null;
		
		synchronized(syncObject) {
			if (clientQueue.size() > 0) {
				client = clientQueue.remove(0);
			}
		}
	
		return client;
	}
}
