package lanrano.gui;

import lanrano.application.SharedFile;
import lanrano.application.SharedFileListener;
import lanrano.application.SharedFileService;

import javax.swing.table.AbstractTableModel;

/**
 * TableModel used in SharedFilesPanel for Display and Handling of SharedFile Informations
 */
public class SharedFileTableModel extends AbstractTableModel implements SharedFileListener {

     /** Names of columns for TableModel when file details are displayed */
    private static final String[] columnNames = { "Filename", "Length", "Comment", "Rating", "Key", "Requests",
            "Uploads" };
    /**
     * Must match columnNames in length and in order, and the types returned by getValueAt.
     */
    private static final Class<?>[] columnClasses = { String.class, Long.class, String.class, String.class,
            String.class, Integer.class, Integer.class };

    /** Service providing the shared files. */
    private SharedFileService sharedFileService;

    /** Current array of SharedFiles */
    private SharedFile[] sharedFiles;

    /**
     * <p>
     * Retrieves an updated array of SharedFiles from the SharedFileService.
     * </p>
     * 
     * <p>
     * If there is no SharedFileService instance, clears the array of
     * SharedFiles.
     * </p>
     */
    private void updateSharedFiles() {
        if (sharedFileService == null) {
            // No event is fired on this path, so callers clearing the service must fire an event
            // themselves; SharedFilesPanel.setSharedFileService does.
            sharedFiles = null;
            return;
        }
        // The service's array is kept as it is; rows reflect whatever that array holds when the
        // table reads it.
        sharedFiles = sharedFileService.getSharedFiles();
        // Notify the table of the new data
        fireTableDataChanged();
    }

    /**
     * Sets the SharedFileService. A null parameter detaches from the previous
     * service and clears the shared files.
     * 
     * @param sharedFileService
     *            service to use.
     */
    public void setSharedFileService(SharedFileService sharedFileService) {
    	
    	 // Remove listener on previous shared file service
        if (this.sharedFileService != null) {
            // Unregistering first stops an old service from still updating this model after the
            // switch.
            this.sharedFileService.removeSharedFileListener(this);
        }
    	
    	// Set the new instance
        this.sharedFileService = sharedFileService;
        
        // Add listeners on new file service and update SharedFiles
        if (this.sharedFileService != null) {
            this.sharedFileService.addSharedFileListener(this);
        }
        // Called even when the new service is null, so the old files are dropped.
        updateSharedFiles();
    }
    
    public SharedFile[] getSharedFiles() {
        // May be null when no service is set; callers must check for that.
        return sharedFiles;
    }

    /**
     * <p>
     * Required by TableModel interface.
     * </p>
     * 
     * {@inheritDoc}
     */
    public int getRowCount() {
        if (sharedFiles == null) {
            return 0;
        } else {
            return sharedFiles.length;
        }
    }

    /**
     * <p>
     * Required by TableModel interface.
     * </p>
     * 
     * {@inheritDoc}
     */
    public int getColumnCount() {
        return columnNames.length;
    }

    /**
     * <p>
     * Required by TableModel interface. Column -1 returns the SharedFile itself.
     * </p>
     * 
     * {@inheritDoc}
     */
    public Object getValueAt(int rowIndex, int colIndex) {
        if (sharedFiles == null) {
            return null;
        }
        SharedFile sharedFile = sharedFiles[rowIndex];
        // Column -1 is not a visible column; the panel uses it to get the SharedFile behind a row.
        if (colIndex == -1) {
            return sharedFile;
        } else if (colIndex == 0) {
            return sharedFile.getName();
        } else if (colIndex == 1) {
            return new Long(sharedFile.getLength());
        } else if (colIndex == 2) {
            return sharedFile.getComment();
        } else if (colIndex == 3) {
            // The rating is used as an index into RATING, so a value outside that range throws.
            return SharedFile.RATING[sharedFile.getRating()];
        } else if (colIndex == 4) {
            return sharedFile.getKey();
        } else if (colIndex == 5) {
            return new Integer(sharedFile.getRequests());
        } else if (colIndex == 6) {
            return new Integer(sharedFile.getUploads());
        }
        return null;
    }

    /**
     * <p>
     * Overrides AbstractTableModel.
     * </p>
     * 
     * {@inheritDoc}
     */
    public String getColumnName(int colIndex) {
        return columnNames[colIndex];
    }

    /**
     * <p>
     * Overrides AbstractTableModel.
     * </p>
     * 
     * {@inheritDoc}
     */
    public Class<?> getColumnClass(int colIndex) {
        return columnClasses[colIndex];
    }

    /**
     * <p>
     * Does nothing. Required by SharedFileListener interface.
     * </p>
     * 
     * {@inheritDoc}
     */
    public void sharedFileLoadingStarted(String path) {
        // do nothing.           
    }

    /**
     * <p>
     * Does nothing. Required by SharedFileListener interface.
     * </p>
     * 
     * {@inheritDoc}
     */
    public void sharedFileLoadingFailed(String path, Exception e) {
        // do nothing.
    }

    /**
     * <p>
     * Updates the list of SharedFiles. Required by SharedFileListener
     * interface.
     * </p>
     * 
     * {@inheritDoc}
     */
    public void sharedFileLoadingComplete(String path) {
        // Reloads the whole array and fires a full data change instead of updating single rows.
        updateSharedFiles();
    }

    /**
     * <p>
     * Does nothing. Required by SharedFileListener interface.
     * </p>
     * 
     * {@inheritDoc}
     */
    public void sharedFileUnsharedFile(String path) {
        // do nothing.
    }

    /**
     * <p>
     * Does nothing. Required by SharedFileListener interface.
     * </p>
     * 
     * {@inheritDoc}
     */
    public void sharedFileUnsharedDirectory(String directory) {
        // do nothing.
    }

    /**
     * <p>
     * Does nothing. Required by SharedFileListener interface.
     * </p>
     * 
     * {@inheritDoc}
     */
    public void sharedFileSavingStarted(String path) {
        // do nothing.
    }

    /**
     * <p>
     * Does nothing. Required by SharedFileListener interface.
     * </p>
     * 
     * {@inheritDoc}
     */
    public void sharedFileSavingFailed(String path, Exception e) {
        // do nothing.
    }

    /**
     * <p>
     * Does nothing. Required by SharedFileListener interface.
     * </p>
     * 
     * {@inheritDoc}
     */
    public void sharedFileSavingComplete(String path) {
        // do nothing.
    }

    /**
     * <p>
     * Does nothing. Required by SharedFileListener interface.
     * </p>
     * 
     * {@inheritDoc}
     */
    public void sharedFileScanStarted() {
        // do nothing.
    }

    /**
     * <p>
     * Does nothing. Required by SharedFileListener interface.
     * </p>
     * 
     * {@inheritDoc}
     */
    public void sharedFileScanFailed(Exception e) {
        // do nothing.
    }

    /**
     * <p>
     * Updates the list of SharedFiles. Required by SharedFileListener
     * interface.
     * </p>
     * 
     * {@inheritDoc}
     */
    public void sharedFileScanComplete() {
        updateSharedFiles();
    }

    /**
     * <p>
     * Does nothing. Required by SharedFileListener interface.
     * </p>
     * 
     * {@inheritDoc}
     */
    public void sharedFileDirectoryScanStarted(String pathname) {
        // do nothing.
    }

    /**
     * <p>
     * Does nothing. Required by SharedFileListener interface.
     * </p>
     * 
     * {@inheritDoc}
     */
    public void sharedFileDirectoryScanFailed(String pathname, Exception e) {
        // do nothing.        
    }

    /**
     * <p>
     * Updates the list of SharedFiles. Required by SharedFileListener
     * interface.
     * </p>
     * 
     * {@inheritDoc}
     */
    public void sharedFileDirectoryScanComplete(String pathname) {
        updateSharedFiles();
    }

    /**
     * <p>
     * Does nothing. Required by SharedFileListener interface.
     * </p>
     * 
     * {@inheritDoc}
     */
    public void sharedFileHashingStarted(String pathname) {
        // do nothing.
    }

    /**
     * <p>
     * Does nothing. Required by SharedFileListener interface.
     * </p>
     * 
     * {@inheritDoc}
     */
    public void sharedFileHashingProgress(String pathname, int block, int total) {
        // do nothing.
    }

    /**
     * <p>
     * Does nothing. Required by SharedFileListener interface.
     * </p>
     * 
     * {@inheritDoc}
     */
    public void sharedFileHashingFailed(String pathname, Exception e) {
        // do nothing.
    }

    /**
     * <p>
     * Updates the list of SharedFiles. Required by SharedFileListener
     * interface.
     * </p>
     * 
     * {@inheritDoc}
     */
    public void sharedFileHashingComplete(String pathname, String key, long length, long time) {
        updateSharedFiles();
    }

    /**
     * <p>
     * Updates the list of SharedFiles. Required by SharedFileListener
     * interface.
     * </p>
     * 
     * {@inheritDoc}
     */
    public void sharedFileListChanged() {
        updateSharedFiles();
    }
}
