/*
 * Holds what is known about one peer client: its id, name, version, public and private address,
 * filelist index and timestamp. Two clients are equal exactly when their ids are equal, whatever
 * the other fields hold, so a collection keyed on clients treats an updated copy as the same
 * entry.
 */
package lanrano.application;

import java.util.Properties;

public class Client {
	
	private String clientId;
	private String name;
	private String version;
	private String address;
	private String privateAddress;
	private int filelistIndex;
	/**
	 * Stays -1 until set, so any real millisecond timestamp counts as newer.
	 */
	private long timestamp = -1;
	
	public Client(String clientId) {
		this.clientId = clientId;
	}
	
	public Client(String clientId, String name, String version, String address, String privateAddress, int filelistIndex, long timestamp) {
		this.clientId = clientId;
		this.name = name;
		this.version = version;
		this.address = address;
		this.privateAddress = privateAddress;
		this.filelistIndex = filelistIndex;
		this.timestamp = timestamp;
	}
	
	public Client(Properties properties) {
		
	}
	
	public String getClientId() {
		return clientId;
	}

	public void setAddress(String address) {
		this.address = address;
	}
	
	public void setFilelistIndex(int filelistIndex) {
		this.filelistIndex = filelistIndex;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public void setVersion(String version) {
		this.version = version;
	}
	
	public String getAddress() {
		return address;
	}
	
	public int getFilelistIndex() {
		return filelistIndex;
	}

	public String getName() {
		return name;
	}
	
	public String getVersion() {
		return version;
	}

	public String getPrivateAddress() {
		return privateAddress;
	}
	
	public void setPrivateAddress(String privateAddress) {
		this.privateAddress = privateAddress;
	}

	public long getTimestamp() {
		return timestamp;
	}
	
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
	/**
	 * Compares ids only; hashCode hashes the same id, so the two stay consistent.
	 */
	public boolean equals(Object object) {
		if (object != null && object instanceof Client) {
			return clientId.equals(((Client) object).clientId);
		}
		return false;
	}
	
	public int hashCode() {
		return clientId.hashCode();
	}
}
