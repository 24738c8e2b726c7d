package lanrano.application;

/**
 * States of one block as it is fetched and written.
 */
public enum BlockStatus {
	
	/**
	 * Block is not available to be requested.
	 */
	notAvailable,
	
	/**
	 * Block is available to be requested, but not requesting or saving at the moment.
	 */
	available,
	
	/**
	 * Block is currently being requested.
	 */
	requesting,
	
	/**
	 * Block has been retrieved and is currently being saved to disk.
	 */
	saving
}
