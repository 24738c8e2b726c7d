/*
 * Stores each key on disk as two files with the same relative path, one under a data directory and
 * one under a metadata directory. resolve turns a key into a file and refuses any path that lands
 * outside its base directory. getKey needs both files readable to return a result, and putKey
 * writes the data file before the metadata file. While the cache is disabled, lookups miss and
 * writes are skipped.
 */
package lanrano.application;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class Cache {
	
	private boolean enabled = true;
	private File dataDirectory;
	private File metadataDirectory;
	
	public Cache(String cacheDirectoryName) {
		this(new File(cacheDirectoryName));
	}
	
	/**
	 * Creates the data and metadata directories if they are missing; a failure to create them is
	 * not reported here.
	 */
	public Cache(File cacheDirectory) {
		this.dataDirectory = new File(cacheDirectory, "data");
		this.metadataDirectory = new File(cacheDirectory, "metadata");
		if (!dataDirectory.exists()) {
			dataDirectory.mkdirs();
		}
		if (!metadataDirectory.exists()) {
			metadataDirectory.mkdirs();
		}
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	public boolean hasKey(String key) {
		if (!enabled) {
			return false;
		}
		File file = resolve(dataDirectory, key);
		return file != null && file.exists();
	}
	
	/**
	 * Canonical paths fold ".." and links, so "a/b" resolves inside the base and is returned,
	 * while "../x" ends up outside it and gives null. The separator suffix keeps a sibling such as
	 * "data2" from passing for "data". Any IOException while resolving also gives null.
	 */
	private static File resolve(File baseDirectory, String key) {
		File file = new File(baseDirectory, key);
		try {
			String basePath = baseDirectory.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			if (filePath.startsWith(basePath + File.separator)) {
				return file;
			}
		} catch (IOException ioe) {
		}
		return null;
	}

	/**
	 * Returns null when disabled, when either file is missing, or when either read fails; read
	 * failures are logged to standard output.
	 */
	public Data getKey(String key) {
		if (!enabled) {
			return null;
		}
		File file = resolve(dataDirectory, key);
		if (file != null && file.exists()) {
			byte[] rawMetadata = null;
			byte[] rawData = null;
			try (RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r")) {
				// The file length is cast to int, and the whole file is read into one array.
				rawData = new byte[(int) randomAccessFile.length()];
				randomAccessFile.readFully(rawData);
			} catch (IOException ioe) {
				System.out.println("CACH: Could not read data from cache for " + key + ".");
				rawData = null;
			}
			file = resolve(metadataDirectory, key);
			if (file != null && file.exists()) {
				try (RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r")) {
					rawMetadata = new byte[(int) randomAccessFile.length()];
					randomAccessFile.readFully(rawMetadata);
				} catch (IOException ioe) {
					System.out.println("CACH: Could not read metadata from cache for " + key + ".");
					rawMetadata = null;
				}
				if (rawData != null && rawMetadata != null) {
					System.out.println("CACH: Got " + key + " from cache.");
					return new Data(rawMetadata, rawData);
				}
			}
		}
		return null;
	}
	
	/**
	 * Keys that resolve outside the cache are refused before anything is written.
	 */
	public void putKey(String key, Data data) {
		if (!enabled) {
			return;
		}
		// The directory part is everything before the last '/', e.g. "KSK@net/a/b" gives
		// "KSK@net/a".
		String directoryName = key.substring(0, key.lastIndexOf("/"));
		File dataFile = resolve(dataDirectory, key);
		File metadataFile = resolve(metadataDirectory, key);
		if (dataFile == null || metadataFile == null) {
			System.out.println("CACH: Could not write data for " + key + ".");
			return;
		}
		File file = new File(dataDirectory, directoryName);
		file.mkdirs();
		
		// We first write the data, then the metadata, thus if there is a metadata file there, the data should
		// be there too. The opposite is not true...
		file = dataFile;
		// Mode "rwd" writes each update through to the storage device. The length is set after
		// writing, so a longer old file loses its trailing bytes.
		try (RandomAccessFile randomAccessDataFile = new RandomAccessFile(file, "rwd")) {
			randomAccessDataFile.write(data.getData());
			randomAccessDataFile.setLength(data.getData().length);
		} catch (IOException ioe1) {
			System.out.println("CACH: Could not write data for " + key + ".");
			return;
		}
		
		// A failed metadata write is only logged. The data file stays, and getKey then misses,
		// because it needs both files.
		new File(metadataDirectory, directoryName).mkdirs();
		file = metadataFile;
		try (RandomAccessFile randomAccessMetadataFile = new RandomAccessFile(file, "rwd")) {
			randomAccessMetadataFile.write(data.getMetadata());
			randomAccessMetadataFile.setLength(data.getMetadata().length);
			System.out.println("CACH: Wrote data to cache for " + key + ".");
		} catch (IOException ioe2) {
			System.out.println("CACH: Could not write metadata for " + key + ".");
		}
	}
}
