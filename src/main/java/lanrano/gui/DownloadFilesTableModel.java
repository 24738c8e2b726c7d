/*
 * Backs the downloads table. The snapshot comes from DownloadService.getDownloads, and the
 * service's listener callbacks decide whether the whole table or a single row is redrawn.
 * setDownloadService moves the listener from the old service to the new one and then reloads, so
 * the model follows one service at a time. Columns are described by two parallel arrays, and
 * column 2 hands the FreenetFile itself to the renderer registered for that class.
 */
package lanrano.gui;

import lanrano.application.DownloadListener;
import lanrano.application.DownloadService;
import lanrano.application.FreenetFile;

import javax.swing.table.AbstractTableModel;

/**
 * Table of downloads held as a snapshot array, refreshed whole when downloads are added, removed
 * or read back, and row by row on manifest and block events.
 */
public class DownloadFilesTableModel extends AbstractTableModel implements DownloadListener
{
    /**
     * Both arrays are indexed by column, so a new column needs an entry in each, in the same
     * position.
     */
    private static final String[] COLUMN_NAMES = new String[] { "Name", "Length", "Progress" };
    private static final Class[] COLUMN_CLASSES = new Class[] { String.class, Long.class, FreenetFile.class };
    
    /**
     * Starts empty, so the table shows zero rows until a service is set.
     */
    private FreenetFile[] downloads = new FreenetFile[0];
    private DownloadService downloadService;
    
    public void setDownloadService(DownloadService downloadService)
    {
        // Unregistering first stops a replaced service from sending events to this model.
        if (this.downloadService != null)
        {
            this.downloadService.removeDownloadListener(this);
        }
        this.downloadService = downloadService;
        if (this.downloadService != null)
        {
            this.downloadService.addDownloadListener(this);
        }
        // Reloads even for a null service, which clears the old rows.
        updateDownloads();
    }
    
    private void updateDownloads()
    {
        // A null service gives an empty snapshot rather than leaving the old rows in place.
        downloads = (downloadService == null) ? new FreenetFile[0] : downloadService.getDownloads();
        fireTableDataChanged();
    }
    
    private void updateDownload(FreenetFile download)
    {
        // Matches by equals against the current snapshot. A download that is not in it fires
        // nothing, and every equal entry gets its own row event.
        for (int i = 0; i < downloads.length; i++)
        {
            if (downloads[i].equals(download))
            {
                fireTableRowsUpdated(i, i);
            }
        }
    }
    
    public int getRowCount()
    {
        return downloads.length;
    }
    
    public int getColumnCount()
    {
        return COLUMN_NAMES.length;
    }
    
    public Class getColumnClass(int column)
    {
        return COLUMN_CLASSES[column];
    }
    
    public String getColumnName(int column)
    {
        return COLUMN_NAMES[column];
    }
    
    public Object getValueAt(int row, int column)
    {
        // The row is an index into the snapshot, so a row past its end throws
        // ArrayIndexOutOfBoundsException.
        FreenetFile download = downloads[row];
        switch (column)
        {
        case 0:
            return download.getName();
        case 1:
            // Boxed to match the Long column class. TableSorter compares Comparable values of the
            // same class directly, so lengths sort as numbers.
            return Long.valueOf(download.getLength());
        case 2:
            // The whole download is returned so that the FreenetFile renderer can read its block
            // counts.
            return download;
        default:
            return null;
        }
    }
    
    /**
     * Adding or removing a download changes the row count, so the snapshot is fetched again
     * instead of firing a single row.
     */
    public void downloadAdded(FreenetFile download)
    {
        updateDownloads();
    }
    
    public void downloadRemoved(FreenetFile download)
    {
        updateDownloads();
    }
    
    /**
     * Status changes keep the row count, so only the matching row is redrawn.
     */
    public void downloadStarted(FreenetFile download)
    {
        updateDownload(download);
    }
    
    public void downloadStopped(FreenetFile download)
    {
        updateDownload(download);
    }
    
    public void downloadCompleting(FreenetFile download)
    {
        updateDownload(download);
    }
    
    public void downloadCompletionFailed(FreenetFile download, Exception e)
    {
        updateDownload(download);
    }
    
    public void downloadComplete(FreenetFile download)
    {
        updateDownload(download);
    }
    
    public void manifestDownloadStarted(FreenetFile download)
    {
        updateDownload(download);
    }
    
    public void manifestDownloadFailed(FreenetFile download, Exception e)
    {
        updateDownload(download);
    }
    
    public void manifestDownloadComplete(FreenetFile download)
    {
        updateDownload(download);
    }
    
    public void blockDownloadStarted(FreenetFile download, int blockNumber)
    {
        updateDownload(download);
    }
    
    public void blockDownloadFailed(FreenetFile download, int blockNumber, Exception e)
    {
        updateDownload(download);
    }
    
    public void blockDownloadComplete(FreenetFile download, int blockNumber)
    {
        updateDownload(download);
    }
    
    /**
     * Load events are ignored except the end of a whole load, which reloads the snapshot once
     * instead of once per loaded download.
     */
    public void loadDownloadsStarted(String filename)
    {
    }
    
    public void loadDownloadsFailed(String filename, Exception e)
    {
    }
    
    public void loadDownloadsComplete(String filename)
    {
        updateDownloads();
    }
    
    public void loadDownloadStarted(String elementName)
    {
    }
    
    public void loadDownloadFailed(String elementName, Exception e)
    {
    }
    
    public void loadDownloadComplete(String elementName, FreenetFile download)
    {
    }
    
    /**
     * Save events change nothing the table shows, so they are ignored.
     */
    public void saveDownloadsStarted(String filename)
    {
    }
    
    public void saveDownloadsFailed(String filename, Exception e)
    {
    }
    
    public void saveDownloadsComplete(String filename)
    {
    }
    
    public void saveDownloadStarted(FreenetFile download)
    {
    }
    
    public void saveDownloadFailed(FreenetFile download, Exception e)
    {
    }
    
    public void saveDownloadComplete(FreenetFile download)
    {
    }
    
    public void saveBlockStarted(FreenetFile download, int blockNumber)
    {
    }
    
    public void saveBlockFailed(FreenetFile download, int blockNumber, Exception e)
    {
    }
    
    public void saveBlockComplete(FreenetFile download, int blockNumber)
    {
    }
}
