package lanrano.application;

/**
 * A worker thread of a service; it carries a status text that the services tree shows.
 */
public class ServiceThread extends Thread {
	
	private volatile String status = "";
	
	public ServiceThread(ThreadGroup threadGroup, Runnable runnable) {
		super(threadGroup, runnable);
	}
	
	public void setStatus(String status) {
		this.status = status;
	}
	
	public String getStatus() {
		return status;
	}
	
	public String toString() {
		return getName() + ": " + status;
	}
}
