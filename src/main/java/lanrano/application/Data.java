package lanrano.application;

/**
 * The metadata and the data of one key, as fetched from or inserted into Freenet.
 */
public class Data {
	
	private byte[] metadata;
	private byte[] data;
	
	/**
	 * Metadata comes first, as it does on the wire.
	 */
	public Data(byte[] metadata, byte[] data) {
		this.metadata = metadata;
		this.data = data;
	}
	
	public byte[] getMetadata() {
		return metadata;
	}
	
	public byte[] getData() {
		return data;
	}
}
