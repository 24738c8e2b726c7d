package lanrano.application;

/**
 * All functionality of lanraNo is implemented by implementations of this
 * interface. A <code>Service</code> can be initialized, started, stopped and
 * destroyed.
 */

public interface Service {
    /**
     * This method returns the human-readable service name.
     */
    String getName();

    /**
     * This method is invoked by the service manager in order to initialize this
     * service. This should be done *before* any threads are started.
     */
    void init();

    /**
     * This method is invoked by the service manager in order to start this
     * service. The service should start any threads it needs and return from
     * this method as soon as possible.
     */
    void start();

    /**
     * This method is invoked by the service manager in order to stop this
     * service. The service should stop any threads it needs to *before*
     * returning.
     */
    void stop();

    /**
     * This method is invoked by the service manager in order to destroy this
     * service. The service should release all resources.
     */
    void destroy();

    /**
     * Returns true if this service is running, false otherwise.
     */
    boolean isRunning();
}
