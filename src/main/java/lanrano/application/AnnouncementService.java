package lanrano.application;

import lanrano.util.DateFormatter;
import lanrano.util.Hex;
import lanrano.util.SimpleXML;
import lanrano.util.XML;

import freenet.fcp.FcpException;
import freenet.fcp.FcpKeyCollisionException;
import freenet.fcp.FcpRuntimeException;

import java.io.IOException;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import org.w3c.dom.Document;

/**
 * Inserts this client's announcement under a key for the current GMT hour, at most once per hour
 * unless insertNow asks for another.
 */
public class AnnouncementService extends AbstractEngineService {

	public final static String NAME = "Announcement Service";

	private List<AnnouncementListener> announcementListeners;
	private Client client;
	private TimeZone gmt;
	private boolean insertedThisHour;
	private int lastCurrentHour;
	private boolean insertNow;
	private int lastFilelistIndex;
	
	public String getName() {
		return NAME;
	}
	
	public void addAnnouncementListener(AnnouncementListener announcementListener) {
		if (!announcementListeners.contains(announcementListener)) {
			announcementListeners.add(announcementListener);
		}
	}
	
	public void removeAnnouncementListener(AnnouncementListener announcementListener) {
		announcementListeners.remove(announcementListener);
	}

	private void fireAnnouncementInsertStarted(String uri) {
		Iterator<AnnouncementListener> iterator = announcementListeners.iterator();
		while (iterator.hasNext()) {
			AnnouncementListener announcementListener = iterator.next();
			announcementListener.announcementInsertStarted(uri);
		}
	}
	
	private void fireAnnouncementInsertFailed(String uri, Exception ex) {
		Iterator<AnnouncementListener> iterator = announcementListeners.iterator();
		while (iterator.hasNext()) {
			AnnouncementListener announcementListener = iterator.next();
			announcementListener.announcementInsertFailed(uri, ex);	
		}
	}
	
	private void fireAnnouncementInsertComplete(String uri) {
		Iterator<AnnouncementListener> iterator = announcementListeners.iterator();
		while (iterator.hasNext()) {
			AnnouncementListener announcementListener = iterator.next();
			announcementListener.announcementInsertComplete(uri);
		}
	}

	public void setClient(Client client) {
		this.client = client;
	}
	
	/**
	 * Wakes the worker at once; the given index goes into the next announcement.
	 */
	public void insertNow(int lastFilelistIndex) {
		synchronized (syncObject) {
			this.lastFilelistIndex = lastFilelistIndex;
			insertNow = true;
			syncObject.notify();
		}
	}

	public void init() {
		super.init();
		this.announcementListeners = new CopyOnWriteArrayList<AnnouncementListener>();
		this.client = null;
		// The hour is taken in GMT so every client builds the same hourly key portion.
		gmt = TimeZone.getTimeZone("GMT-00:00");
		insertedThisHour = false;
		lastCurrentHour = -1;
		insertNow = false;
	}
	
	public void destroy() {
		announcementListeners.clear();
		announcementListeners = null;
		client = null;
		gmt = null;
		super.destroy();
	}
	
	protected void work() {
		Calendar calendarGmt = Calendar.getInstance(gmt);
		int currentHour = calendarGmt.get(Calendar.HOUR_OF_DAY);
		// Entering a new hour clears the flag so a fresh announcement is inserted.
		if (currentHour != lastCurrentHour) {
			lastCurrentHour = currentHour;
			insertedThisHour = false;
		}
		synchronized (syncObject) {
			// If an insert now was requested, pretend we have not inserted this announcement this hour.
			insertedThisHour &= !insertNow;
		}
		if (!insertedThisHour)  {
			Document announcement;
			int announcedIndex;
			synchronized (syncObject) {
				// Need to get this synced as the filelist index can be changed through insertNow.
				announcement = createAnnouncement(lastFilelistIndex);
				announcedIndex = lastFilelistIndex;
			}
			byte[] byteAnnouncement = XML.transformToByteArray(announcement);
			Data data = new Data(new byte[0], byteAnnouncement);
			// The key holds the network name and hour, and a hex slot index is added to it; a
			// collision moves to the next slot, e.g. 0, 1, 2.
			String baseKey = "KSK@" + networkName + "/announcement/" + DateFormatter.getKeyPortion(calendarGmt) + "/";
			int index = 0;
			// Loops until inserted or stopping; a runtime or IO failure ends this round, and the
			// next round retries after the wait.
			while (!stopping && !insertedThisHour) {
				try {
					String uri = baseKey + Hex.toHex(index);
					setStatus("Inserting Announcement at " + uri + "...");		
					fireAnnouncementInsertStarted(uri);
					engine.putKey(uri, hopsToLive, data);
					fireAnnouncementInsertComplete(uri);
					insertedThisHour = true;
					synchronized (syncObject) {
						// Reset insertNow if we actually inserted the announcement, unless a newer
						// index came during the insert.
						insertNow = lastFilelistIndex != announcedIndex;
					}
				} catch (FcpKeyCollisionException fcpkce) {
					// Try again...
					index++;
				} catch (FcpRuntimeException fcpre) {
					// This is not a real error, just note error.
					fireAnnouncementInsertFailed(baseKey + Hex.toHex(index), fcpre);
					break;
				} catch (FcpException fcpe) {
					// This is bad...
					fireServiceAborted(fcpe);
					// Setting stopping ends this loop and, after work returns, the worker thread
					// too.
					stopping = true;
				} catch (IOException ioe) {
					// Not real bad, just noted failure...
					fireAnnouncementInsertFailed(baseKey + Hex.toHex(index), ioe);
					break;
				} catch (EngineStoppedException ese) {
					// The engine has actually stopped - to bad...
					fireServiceAborted(ese);
					stopping = true;
				}
			}
		}
	}
	
	private Document createAnnouncement(int lastFilelistIndex) {
		SimpleXML xml = new SimpleXML("announcement");
		xml.append("client-id", client.getClientId());
		xml.append("client-name", client.getName());
		xml.append("client-version", client.getVersion());
		xml.append("client-address", client.getAddress());
		xml.append("client-filelist-index", Hex.toHex(lastFilelistIndex));
		// Stamped when made, so peers take each new announcement of this session as newer.
		xml.append("client-timestamp", Hex.toHex(System.currentTimeMillis()));
		return xml.getDocument();
	}
}
