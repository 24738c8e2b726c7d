/*
 * Callbacks for each announcement insert attempt, keyed by the insert URI: started, failed with
 * its cause, or complete.
 */
package lanrano.application;

import java.util.EventListener;

public interface AnnouncementListener extends EventListener {
	
	public void announcementInsertStarted(String uri);
	
	public void announcementInsertFailed(String uri, Exception cause);
	
	public void announcementInsertComplete(String uri);
}
