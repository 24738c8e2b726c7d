/*
 * Keeps the download and upload state of one file identified by its key: name, length, local data
 * file, properties file, per-block keys and statuses, a manifest status and an overall status. The
 * length fixes how many BLOCKSIZE blocks the file has. setLength rebuilds both block arrays to
 * match, so it must run before any per-block setter. Block streams open one block's byte window of
 * the local data file. getProperties and createFromProperties write and read the whole state under
 * a caller-chosen key prefix, and equality and hashing use the key alone.
 */
package lanrano.application;

import lanrano.io.FilePartInputStream;
import lanrano.io.FilePartOutputStream;
import lanrano.util.Hex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.BitSet;
import java.util.Properties;

/**
 * The <code>FreenetFile</code> class represents a file on Freenet the client
 * is downloading and uploading. It contains metadata about a file and
 * implements methods to dynamicly modify the file while downloading, as well
 * as to stream its contents.
 */
public class FreenetFile {
	/**
	 * Block size in bytes, 1 << 20 = 1048576; a 2621440-byte file therefore has blocks of 1048576,
	 * 1048576 and 524288 bytes.
	 */
	public static final int BLOCKSIZE = 1 << 20;

	protected String name;

	protected String key;

	/**
	 * -1 until setLength runs; the no-argument constructor leaves both block arrays null, so
	 * per-block calls need setLength first.
	 */
	protected long length = -1;

	protected String dataFilename;

	protected String propertiesFilename;

	/**
	 * blockKeys and blockStatus are parallel arrays indexed by block number, both sized
	 * getBlockCount() by setLength; a null entry here means no key is known for that block.
	 */
	protected String[] blockKeys;

	protected BlockStatus manifestStatus;

	protected BlockStatus[] blockStatus;

	protected FileStatus status;

	public FreenetFile() {
	}

	/**
	 * Copies the scalar fields, then setLength allocates fresh block arrays, so every block of the
	 * copy starts with a null key and notAvailable status; propertiesFilename is not copied and
	 * stays null.
	 */
	public FreenetFile(FreenetFile freenetFile) {
		name = freenetFile.name;
		key = freenetFile.key;
		dataFilename = freenetFile.dataFilename;
		status = freenetFile.status;
		manifestStatus = freenetFile.manifestStatus;

		setLength(freenetFile.length);
	}

	public synchronized String getKey() {
		return key;
	}

	public synchronized void setKey(String key) {
		this.key = key;
	}

	public synchronized long getLength() {
		return length;
	}

	public synchronized void setLength(long length) {
		this.length = length;

		int blockCount = getBlockCount();
		blockKeys = new String[blockCount];
		blockStatus = new BlockStatus[blockCount];
		for (int i = 0; i < blockCount; i++) {
			blockKeys[i] = null;
			blockStatus[i] = BlockStatus.notAvailable;
		}
	}

	public synchronized String getName() {
		return name;
	}

	public synchronized void setName(String name) {
		this.name = name;
	}

	public synchronized String getDataFilename() {
		return dataFilename;
	}

	public synchronized void setDataFilename(String dataFilename) {
		this.dataFilename = dataFilename;
	}

	public synchronized InputStream getDataInputStream()
			throws FileNotFoundException {
		return new FileInputStream(new File(dataFilename));
	}

	public synchronized OutputStream getDataOutputStream()
			throws FileNotFoundException {
		return new FileOutputStream(new File(dataFilename));
	}

	public synchronized void setStatus(FileStatus status) {
		this.status = status;
	}

	public synchronized FileStatus getStatus() {
		return status;
	}

	public synchronized BlockStatus getManifestStatus() {
		return manifestStatus;
	}

	public synchronized void setManifestStatus(BlockStatus manifestStatus) {
		this.manifestStatus = manifestStatus;
	}

	public String getPropertiesFilename() {
		return propertiesFilename;
	}

	public void setPropertiesFilename(String propertiesFilename) {
		this.propertiesFilename = propertiesFilename;
	}

	public void setBlockKey(int blockNumber, String key) {
		blockKeys[blockNumber] = key;
	}

	public String getBlockKey(int blockNumber) {
		return blockKeys[blockNumber];
	}

	public void setBlockStatus(int blockNumber, BlockStatus blockStatus) {
		this.blockStatus[blockNumber] = blockStatus;
	}

	public BlockStatus getBlockStatus(int blockNumber) {
		return blockStatus[blockNumber];
	}

	public BitSet getBlockList() {
		return getBlockList(BlockStatus.available);
	}

	/**
	 * Sets bit i for each block whose status is the given one; for statuses available,
	 * notAvailable, available, getBlockList() yields bits {0, 2}.
	 */
	public BitSet getBlockList(BlockStatus blockStatus) {
		BitSet blockList = new BitSet(getBlockCount());
		int blockCount = getBlockCount();
		for (int i = 0; i < blockCount; i++) {
			if (this.blockStatus[i] == blockStatus) {
				blockList.set(i);
			}
		}
		return blockList;
	}

	public synchronized InputStream getBlockInputStream(int blockNumber)
			throws FileNotFoundException, IOException {
		// The cast to long keeps the offset from overflowing int, since block 2048 starts at
		// 2147483648. The last block is shorter: for a 2621440-byte file, block 2 gets offset
		// 2097152 and length 524288.
		long offset = (long) blockNumber * BLOCKSIZE;
		long length = Math.min(BLOCKSIZE, this.length - offset);

		return new FilePartInputStream(dataFilename, offset, length);
	}

	public synchronized OutputStream getBlockOutputStream(int blockNumber)
			throws FileNotFoundException, IOException {
		long offset = (long) blockNumber * BLOCKSIZE;
		long length = Math.min(BLOCKSIZE, this.length - offset);

		return new FilePartOutputStream(dataFilename, offset, length);
	}

	@Override
	public boolean equals(Object object) {
		// Two files are equal when their keys are equal, whatever their other state; key must be
		// non-null before equals or hashCode is used, for example as a map key.
		if ((object == null) || !(object instanceof FreenetFile)) {
			return false;
		}
		return ((FreenetFile) object).key.equals(key);
	}

	@Override
	public int hashCode() {
		return key.hashCode();
	}

	public Properties getProperties(String keyName) {
		// Properties rejects null values, so name, key, dataFilename, propertiesFilename, status
		// and manifestStatus must all be set; enums are stored as hex ordinals, and the length
		// through Hex.toHex.
		Properties properties = new Properties();
		properties.setProperty(keyName + ".Name", name); //$NON-NLS-1$
		properties.setProperty(keyName + ".Key", key); //$NON-NLS-1$
		properties.setProperty(keyName + ".Length", Hex.toHex(length)); //$NON-NLS-1$
		properties.setProperty(keyName + ".DataFilename", dataFilename); //$NON-NLS-1$
		properties.setProperty(keyName + ".PropertiesFilename", propertiesFilename); //$NON-NLS-1$
		properties.setProperty(keyName + ".Status", Hex.toHex(status.ordinal())); //$NON-NLS-1$
		properties.setProperty(keyName + ".ManifestStatus", Hex.toHex(manifestStatus.ordinal())); //$NON-NLS-1$

		int blockCount = getBlockCount();
		for (int i = 0; i < blockCount; i++) {
			// Block entries are named prefix.Block.<hex block number>; a Key entry is written only
			// for blocks with a known key, while every block gets a Status entry.
			String blockName = keyName + ".Block." + Hex.toHex(i); //$NON-NLS-1$
			if (blockKeys[i] != null) {
				properties.setProperty(blockName + ".Key", blockKeys[i]); //$NON-NLS-1$
			}
			properties.setProperty(blockName + ".Status", Hex.toHex(blockStatus[i].ordinal()));
		}

		return properties;
	}

	public static FreenetFile createFromProperties(Properties properties,
			String keyName) {
		FreenetFile freenetFile = new FreenetFile();
		if (!properties.containsKey(keyName + ".Name")) { //$NON-NLS-1$
			return null;
		}

		freenetFile.setName(properties.getProperty(keyName + ".Name")); //$NON-NLS-1$
		freenetFile.setKey(properties.getProperty(keyName + ".Key")); //$NON-NLS-1$
		// setLength runs before the block entries are read, since it reallocates the block arrays.
		freenetFile.setLength(Hex.toLong(properties.getProperty(keyName
				+ ".Length"))); //$NON-NLS-1$
		freenetFile.setDataFilename(properties.getProperty(keyName
				+ ".DataFilename")); //$NON-NLS-1$
		freenetFile.setPropertiesFilename(properties.getProperty(keyName
				+ ".PropertiesFilename")); //$NON-NLS-1$
		// Statuses are restored by ordinal into values(), so reordering FileStatus or BlockStatus
		// constants changes the meaning of saved properties.
		freenetFile.setStatus(FileStatus.values()[(int) Hex
				.toLong(properties.getProperty(keyName + ".Status"))]); //$NON-NLS-1$
		freenetFile.setManifestStatus(BlockStatus.values()[(int) Hex
				.toLong(properties.getProperty(keyName + ".ManifestStatus"))]);

		int blockCount = freenetFile.getBlockCount();
		for (int i = 0; i < blockCount; i++) {
			String blockName = keyName + ".Block." + Hex.toHex(i); //$NON-NLS-1$
			freenetFile.setBlockKey(i, properties.getProperty(blockName + ".Key")); //$NON-NLS-1$
			freenetFile.setBlockStatus(i, BlockStatus.values()[(int) Hex.toLong(properties.getProperty(blockName + ".Status"))]);
		}

		return freenetFile;
	}

	public int getBlockCount() {
		// Ceiling division: 1048576 bytes give 1048575 / 1048576 + 1 = 1 block, and 1048577 bytes
		// give 2. Java division truncates toward zero, so lengths 0 and -1 also give 1.
		return (int) ((length - 1) / BLOCKSIZE + 1);
	}
}
