/*
 * Keeps one counter per block, indexed 0 to segmentCount - 1 and starting at zero. Every method
 * locks the map, so increments and decrements from several threads are not lost. An index outside
 * that range throws ArrayIndexOutOfBoundsException.
 */
package lanrano.application;

public class AvailabilityMap {
	
	protected int[] blockAvailabilities; // Use to track the ammount of source peers have a block available.
	
	public AvailabilityMap(int segmentCount) {
		blockAvailabilities = new int[segmentCount];
	}
	
	public synchronized void setBlockAvailability(int blockIndex, int availability) {
		blockAvailabilities[blockIndex] = availability;
	}
	
	public synchronized int getBlockAvailability(int blockIndex) {
		return blockAvailabilities[blockIndex];
	}

	public synchronized void incBlockAvailability(int blockIndex) {
		blockAvailabilities[blockIndex]++;
	}
	
	public synchronized void decBlockAvailability(int blockIndex) {
		blockAvailabilities[blockIndex]--;
	}
}
