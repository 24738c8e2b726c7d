/*
 * Publishes the local shared files as an XML filelist at the client's private address plus
 * /lanraNo/filelist/ and a hex index. The set methods copy their arrays and set listChanged under
 * syncObject, then notify it. work inserts only while listChanged is set and clears it when it
 * snapshots the list, so a change made during an insert causes another round. A key collision
 * moves on to the next index, and the index that succeeds is kept for getIndex and for later
 * rounds.
 */
package lanrano.application;

import lanrano.util.Hex;
import lanrano.util.SimpleXML;
import lanrano.util.XML;

import freenet.fcp.FcpException;
import freenet.fcp.FcpKeyCollisionException;
import freenet.fcp.FcpRuntimeException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;

public class FilelistInsertService extends AbstractEngineService {
	public static final String NAME = "Filelist Insert Service";
	
	private List<FilelistInsertListener> filelistInsertListeners;

	private String clientPrivateAddress;

	private SharedFile[] sharedFiles = null;
	private FreenetFile[] downloadFiles = null;
	private int index = 0;
	private boolean listChanged = false;
	
	/**
	 * Index the running insert tries; each round starts it from index and each collision raises
	 * it.
	 */
	private int currentIndex = -1;

	@Override
	public String getName() {
		return NAME;
	}
	
	public void addFilelistInsertListener(FilelistInsertListener filelistInsertListener) {
		if (!filelistInsertListeners.contains(filelistInsertListener)) {
			filelistInsertListeners.add(filelistInsertListener);
		}
	}
	
	public void removeFilelistInsertListener(FilelistInsertListener filelistInsertListener) {
		filelistInsertListeners.remove(filelistInsertListener);
	}
	
	private void fireFilelistInsertStarted(String listURL, int index) {
		Iterator<FilelistInsertListener> it = filelistInsertListeners.iterator();
		
		while (it.hasNext()) {
			FilelistInsertListener filelistInsertListener = it.next();
			filelistInsertListener.filelistInsertStarted(listURL, index);
		}
	}
	
	private void fireFilelistInsertFailed(String listURL, int index, Exception e) {
		Iterator<FilelistInsertListener> it = filelistInsertListeners.iterator();
		
		while (it.hasNext()) {
			FilelistInsertListener filelistInsertListener = it.next();
			filelistInsertListener.filelistInsertFailed(listURL, index, e);
		}
	}

	private void fireFilelistInsertComplete(String listURL, int index) {
		Iterator<FilelistInsertListener> it = filelistInsertListeners.iterator();
		
		while (it.hasNext()) {
			FilelistInsertListener filelistInsertListener = it.next();
			filelistInsertListener.filelistInsertComplete(listURL, index);
		}
	}
	
	public void setClientPrivateAddress(String clientPrivateAddress) {
		this.clientPrivateAddress = clientPrivateAddress;
	}
	
	/**
	 * The array is copied, though its elements are shared, so replacing entries in the caller's
	 * array does not change the list to publish.
	 */
	public void setSharedFiles(SharedFile[] sharedFiles) {
		synchronized(syncObject) {
			if (sharedFiles != null)
				listChanged = true;
			
			this.sharedFiles = new SharedFile[sharedFiles.length];
			System.arraycopy(sharedFiles, 0, this.sharedFiles, 0, sharedFiles.length);
		
			syncObject.notify();
		}
	}
	
	public void setDownloadFiles(FreenetFile[] downloadFiles) {
		synchronized(syncObject) {
			if (downloadFiles != null)
				listChanged = true;
			
			this.downloadFiles = new FreenetFile[downloadFiles.length];
			System.arraycopy(downloadFiles, 0, this.downloadFiles, 0, downloadFiles.length);
		
			syncObject.notify();
		}
	}
	
	public void setChanged(boolean listChanged) {
		this.listChanged = listChanged;
	}
	
	public void setIndex(int index) {
		synchronized(syncObject) {
			this.index = index;
		}
	}
	
	public int getIndex() {
		int index;
		
		synchronized(syncObject) {
			index = this.index;
		}
		
		return index;
	}
	
	@Override
	public void init() {
		super.init();
		
		filelistInsertListeners = new ArrayList<FilelistInsertListener>();

		clientPrivateAddress = null;
	}
	
	/**
	 * When nothing has changed, listeners hear at once that the list at the current index is
	 * complete, since work will not insert until the list changes.
	 */
	@Override
	public void start() {
		super.start();
		
		if (!listChanged) {
			fireFilelistInsertComplete(clientPrivateAddress + "/lanraNo/filelist/" + Hex.toHex(index), index);
		}
	}
	
	@Override
	public void destroy() {
		clientPrivateAddress = null;
		
		filelistInsertListeners.clear();
		filelistInsertListeners = null;
		
		super.destroy();
	}
	
	@Override
	protected void work() {
		synchronized(syncObject) {
			currentIndex = index;
		}
		
		String listURLPrefix = clientPrivateAddress + "/lanraNo/filelist/";
		
		boolean done = false;

		synchronized(syncObject) {
			done = !listChanged;
		}
		
		while (!done) {
			Document doc;
			
			synchronized(syncObject) {
				// Building the list and clearing the flag under the same lock means a set call
				// during the insert flags the list again rather than being lost.
				doc = createFilelist();
				listChanged = false;
			}
			
			byte[] filelist = XML.transformToByteArray(doc);
			
			Data data = new Data(new byte[] {}, filelist);
			
			String listURL = listURLPrefix + Hex.toHex(currentIndex);
			
			try {
				fireFilelistInsertStarted(listURL, currentIndex);
				// A false return, meaning the key was already cached, also counts as success here.
				engine.putKey(listURL, hopsToLive, data);
				done = true;
				
				synchronized(syncObject) {
					index = currentIndex;
				}
				
				fireFilelistInsertComplete(listURL, currentIndex);
			} catch (FcpKeyCollisionException e) {
				// A collision leaves done false, so the loop rebuilds the list and tries the next
				// index: a failed insert at 3 is retried at 4.
				currentIndex ++;
			} catch (FcpRuntimeException e) {
				// Runtime and I/O failures end this round with the list marked as changed, so the
				// next round retries it after the wait.
				fireFilelistInsertFailed(listURL, currentIndex, e);
				setChanged(true);
				break;
			} catch (IOException e) {
				fireFilelistInsertFailed(listURL, currentIndex, e);
				setChanged(true);
				break;
			} catch (FcpException e) {
				// Unlike the handlers above, these abort the service and set stopping without
				// flagging the list again.
				fireServiceAborted(e);
				stopping = true;
				break;
			} catch (EngineStoppedException e) {
				fireServiceAborted(e);
				stopping = true;
				break;
			}
		}
	}
	
	/**
	 * Writes one file element per shared file with name, hex length, key, comment and hex rating;
	 * the caller holds syncObject, so sharedFiles is not replaced during the walk.
	 */
	private Document createFilelist() {
		SimpleXML filelist = new SimpleXML("filelist");
		SimpleXML files = filelist.append("files");
		
		for (SharedFile sharedFile : sharedFiles) {
			SimpleXML file = files.append("file");
			file.append("name", sharedFile.getName());
			file.append("length", Hex.toHex(sharedFile.getLength()));
			file.append("key", sharedFile.getKey());
			file.append("comment", sharedFile.getComment());
			file.append("rating", Hex.toHex(sharedFile.getRating()));
		}

		return filelist.getDocument();	
	}
}
