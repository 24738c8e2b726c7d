/*
 * Tracks, on top of a FreenetFile, whether the whole file and each of its blocks have been
 * inserted, and carries those flags into a Properties form and back. The per-block flag array is
 * sized from the block count each time the length is set, and both the per-block accessors and the
 * Properties methods index it by block number.
 */
package lanrano.application;

import lanrano.util.Hex;

import java.util.Properties;

/**
 * This implementation of <code>FreenetFile</code> holds upload-specific
 * information: whether the file and each of its blocks have been inserted.
 */
public class UploadFile extends FreenetFile {
    private boolean inserted;
    private boolean[] blockInserted;

    public UploadFile() {
    }

    public UploadFile(FreenetFile file) {
        super(file);
        if (file instanceof UploadFile) {
            UploadFile uploadFile = (UploadFile) file;
            this.inserted = uploadFile.inserted;
            System.arraycopy(uploadFile.blockInserted, 0, this.blockInserted, 0, getBlockCount());
        }
    }

    public void setInserted(boolean inserted) {
        this.inserted = inserted;
    }

    public boolean isInserted() {
        return inserted;
    }

    /**
     * A new length discards every earlier flag: the array is rebuilt, all false, with one slot per
     * block.
     */
    public synchronized void setLength(long length) {
        super.setLength(length);
        this.blockInserted = new boolean[getBlockCount()];
    }

    /**
     * The block must lie in 0 to getBlockCount()-1; otherwise the array access throws.
     */
    public synchronized void setBlockInserted(int block, boolean inserted) {
        this.blockInserted[block] = inserted;
    }
    
    public synchronized boolean getBlockInserted(int block) {
        return this.blockInserted[block];
    }
    
    public Properties getProperties(String keyName) {
        Properties properties = super.getProperties(keyName);
        int count = getBlockCount();
        for (int i = 0; i < count; i++) {
            String blockName = keyName + ".Block." + Hex.toHex(i);
            // The keys look like keyName.Block.<hex index>.Inserted, which matches what
            // createFromProperties reads.
            properties.setProperty(blockName + ".Inserted", String.valueOf(blockInserted[i]));
        }
        return properties;
    }
    
    public static UploadFile createFromProperties(Properties properties, String keyName) {
        FreenetFile file = FreenetFile.createFromProperties(properties, keyName);
        // Passes on a null result from the base parse without reading any flags.
        if (file == null)
            return null;
        UploadFile uploadFile = new UploadFile(file);
        int count = uploadFile.getBlockCount();
        for (int i = 0; i < count; i++) {
            String blockName = keyName + ".Block." + Hex.toHex(i);
            // The copy above starts with fresh blocks, so the keys and statuses read are taken over.
            uploadFile.setBlockKey(i, file.getBlockKey(i));
            uploadFile.setBlockStatus(i, file.getBlockStatus(i));
            // Boolean.valueOf of a missing property (null) gives false, so absent entries read as
            // not inserted.
            uploadFile.setBlockInserted(i, Boolean.valueOf(properties.getProperty(blockName + ".Inserted")).booleanValue());
        }
        return uploadFile;
    }
}
