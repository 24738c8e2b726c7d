/*
 * Runs a named service on a pool of worker threads, each of which calls work repeatedly, idles
 * waitPeriod milliseconds between rounds and reports lifecycle changes to registered listeners.
 * init must run first, since it creates the listener and thread lists. start then launches
 * threadCount threads, and stop sets the stopping flag and waits until every thread has left the
 * pool. All thread bookkeeping, the idle wait and early wake-ups go through the shared syncObject
 * monitor, which subclasses also notify to cut an idle period short. destroy drops the lists, so
 * init has to run again before the service is reused.
 */
package lanrano.application;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbstractService implements Service, Runnable {
	
    /**
     * Guards threads and startedThreadCount, and is the monitor workers idle on, so a notify on it
     * wakes a worker early.
     */
    protected final Object syncObject = new Object();
    /**
     * Volatile because workers read it outside the lock between rounds.
     */
    protected volatile boolean stopping = false;
	private volatile List<ServiceListener> serviceListeners;
    private long waitPeriod;
    private int threadCount;
    private ThreadGroup threadGroup;
    private List<ServiceThread> threads;
    /**
     * Numbers thread names; it starts at 1 in init and is not reset by a restart.
     */
    private int threadCounter;
    /**
     * Counts the workers that have entered run during the current start, so serviceStarted fires
     * only once.
     */
    private int startedThreadCount;
	
	public abstract String getName();
	
	public void addServiceListener(ServiceListener serviceListener) {
		if (!serviceListeners.contains(serviceListener)) {
			serviceListeners.add(serviceListener);
		}
	}
	
	public void removeServiceListener(ServiceListener serviceListener) {
		serviceListeners.remove(serviceListener);
	}
	
	protected void fireServiceStarted() {
		Iterator<ServiceListener> iterator = serviceListeners.iterator();
		while (iterator.hasNext()) {
			ServiceListener serviceListener = iterator.next();
			serviceListener.serviceStarted(this);
		}
	}
	
	protected void fireServiceAborted(Throwable throwable) {
		Iterator<ServiceListener> iterator = serviceListeners.iterator();
		while (iterator.hasNext()) {
			ServiceListener serviceListener = iterator.next();
			serviceListener.serviceAborted(this, throwable);
		}
	}
	
	protected void fireServiceStopped() {
		Iterator<ServiceListener> iterator = serviceListeners.iterator();
		while (iterator.hasNext()) {
			ServiceListener serviceListener = iterator.next();
			serviceListener.serviceStopped(this);
		}
	}
	
	protected void fireServiceThreadStarted(Thread thread) {
		Iterator<ServiceListener> iterator = serviceListeners.iterator();
		while (iterator.hasNext()) {
			ServiceListener serviceListener = iterator.next();
			serviceListener.serviceThreadStarted(this, thread);
		}
	}
	
	protected void fireServiceThreadUpdated(Thread thread) {
		Iterator<ServiceListener> iterator = serviceListeners.iterator();
		while (iterator.hasNext()) {
			ServiceListener serviceListener = iterator.next();
			serviceListener.serviceThreadUpdated(this, thread);
		}
	}
	
	protected void fireServiceThreadAborted(Thread thread, Throwable throwable) {
		Iterator<ServiceListener> iterator = serviceListeners.iterator();
		while (iterator.hasNext()) {
			ServiceListener serviceListener = iterator.next();
			serviceListener.serviceThreadAborted(this, thread, throwable);
		}
	}
	
	protected void fireServiceThreadStopped(Thread thread) {
		Iterator<ServiceListener> iterator = serviceListeners.iterator();
		while (iterator.hasNext()) {
			ServiceListener serviceListener = iterator.next();
			serviceListener.serviceThreadStopped(this, thread);
		}
	}
	
	/**
	 * Read again before each idle wait, so a change takes effect on the next round.
	 */
	protected void setWaitPeriod(long millis) {
		this.waitPeriod = millis;
	}
	
	public void setThreadCount(int count) {
		this.threadCount = count;
	}
	
	public void init() {
		// Copied on write, so a listener added or removed from another thread never breaks an
		// event being fired.
		this.serviceListeners = new CopyOnWriteArrayList<ServiceListener>();
        this.waitPeriod = 60000;
        this.threadCount = 1;
        this.threadGroup = new ThreadGroup(getName() + " Thread Group");
        this.threads = new ArrayList<ServiceThread>();
        this.threadCounter = 1;
	}
	
	/**
	 * Does nothing while any thread from an earlier start is still in the list, so a second start
	 * on a running service adds no threads.
	 */
	public void start() {
        synchronized (syncObject) {
            if (threads.size() == 0) {
                stopping = false;
                startedThreadCount = 0;
                for (int i = 0; i < threadCount; i++) {
                    // Threads are named and registered here, before they are scheduled, so a
                    // start right after this one finds them. threadCounter only grows, so names
                    // keep counting up across restarts, e.g. Thread 1, Thread 2 after two runs of
                    // one thread.
                    ServiceThread thread = new ServiceThread(threadGroup, this);
                    thread.setName(getName() + " Thread " + threadCounter++);
                    threads.add(thread);
                    thread.start();
                }
            }
        }
	}
	
	/**
	 * Body of each worker thread. A throw from work ends only this thread; stopping, or an
	 * interrupt during the idle wait, ends it after the current round.
	 */
	public void run() {
		boolean stopped = false;
		Throwable throwable = null;
        synchronized (syncObject) {
        	fireServiceThreadStarted(Thread.currentThread());
        	// Started fires once, when the last of threadCount threads has started running.
        	if (++startedThreadCount == threadCount) {
            	fireServiceStarted();
            }
        }
        while (!stopped) {
            try {
            	work();
            } catch (Throwable t) {
            	fireServiceThreadAborted(Thread.currentThread(), t);
            	stopped = true;
            	throwable = t;
            	break;
            }
            if (stopping) {
            	stopped = true;
            }
            if (!stopped) {
                try {
                	setStatus("Idle for " + waitPeriod + " milliseconds.");
                	synchronized (syncObject) {
                		// Waits with syncObject released, so stop and other threads can take the
                		// lock; a notify ends the wait early and the loop then rechecks stopping.
                		syncObject.wait(waitPeriod);
                	}
                } catch (InterruptedException ie) {
                	stopped = true;
                }
            }
            if (stopping) {
            	stopped = true;
            }
        }
        synchronized (syncObject) {
            // Leaving the list and notifying wake stop, which keeps looping until the list is
            // empty.
            threads.remove(Thread.currentThread());
        	fireServiceThreadStopped(Thread.currentThread());
        	syncObject.notify();
        	// Only the last thread out fires the service event, and the choice rests on that
        	// thread alone: if one of two threads threw earlier but the last one exits normally,
        	// serviceStopped fires, not serviceAborted.
        	if (threads.size() == 0) {
        		if (throwable != null) {
        			fireServiceAborted(throwable);
        		} else {
        			fireServiceStopped();
        		}
        	}
        }
	}
	
	/**
	 * Does nothing by default; subclasses override it with one round of work.
	 */
	protected void work() throws Throwable {
	}
	
	/**
	 * Holds syncObject throughout, but each wait releases it so workers can run their exit block.
	 * It notifies, waits up to one second and repeats until no thread is left, ignoring
	 * interrupts.
	 */
	public void stop() {
		synchronized (syncObject) {
			stopping = true;
			while (threads.size() > 0) {
				syncObject.notify();
				try {
					syncObject.wait(1000);
				} catch (InterruptedException ie) {
				}
			}
		}
	}
	
	/**
	 * Unlike setStatus, this does not fire serviceThreadUpdated; a thread that is not a
	 * ServiceThread is ignored.
	 */
	protected void setThreadStatus(String status) {
		setThreadStatus(Thread.currentThread(), status);
	}
	
	protected void setThreadStatus(Thread thread, String status) {
		if (thread instanceof ServiceThread) {
			((ServiceThread) thread).setStatus(status);
		}
	}
	
	public boolean isRunning() {
		return getRunningThreadCount() > 0;
	}
	
	public int getRunningThreadCount() {
		synchronized (syncObject) {
			return threads.size();
		}
	}
	
	/**
	 * Returns a copy, so callers can iterate over it while threads come and go.
	 */
	public ServiceThread[] getThreads() {
		synchronized (syncObject) {
			return threads.toArray(new ServiceThread[threads.size()]);
		}
	}
	
	public void destroy() {
		serviceListeners.clear();
		serviceListeners = null;
		threads.clear();
		threads = null;
	}
	
	/**
	 * For example, a stopped client service gives "Client Manager Service: Not Running (0
	 * Thread(s))".
	 */
	public String toString() {
		return getName() + ": " + (isRunning() ? "" : "Not ") + "Running (" + getRunningThreadCount() + " Thread(s))";
	}
	
	protected void setStatus(String status) {
		Thread thread = Thread.currentThread();
		if (thread instanceof ServiceThread) {
			((ServiceThread) thread).setStatus(status);
			fireServiceThreadUpdated(thread);
		}
	}
}
