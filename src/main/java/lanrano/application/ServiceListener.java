/*
 * Receives callbacks about a Service as a whole (started, stopped, or aborted with a Throwable)
 * and about the individual threads it runs, where each thread event names both the service and the
 * thread.
 */
package lanrano.application;

import java.util.EventListener;

/**
 * This is the listener for service lifecycle and service thread events.
 */
public interface ServiceListener extends EventListener {
    public void serviceStarted(Service service);

    public void serviceAborted(Service service, Throwable t);

    public void serviceStopped(Service service);

    public void serviceThreadStarted(Service service, Thread thread);

    public void serviceThreadUpdated(Service service, Thread thread);

    public void serviceThreadAborted(Service service, Thread thread, Throwable t);

    public void serviceThreadStopped(Service service, Thread thread);
}
