/*
 * Checked exception that the engine's node operations throw when they are called while the engine
 * is not running.
 */
package lanrano.application;

public class EngineStoppedException extends Exception {

	public EngineStoppedException() {
		super();
	}

	public EngineStoppedException(String message) {
		super(message);
	}

	public EngineStoppedException(String message, Throwable cause) {
		super(message, cause);
	}

	public EngineStoppedException(Throwable cause) {
		super(cause);
	}

}
