/*
 * Keeps a snapshot array of a service's uploads and exposes it to a JTable as three columns: name,
 * length and the upload itself for the progress renderer. The model registers as the service's
 * listener. Events that may change the set of uploads reload the whole snapshot and fire a full
 * data change, while block and manifest events only repaint the one matching row.
 */
package lanrano.gui;

import lanrano.application.FreenetFile;
import lanrano.application.UploadFile;
import lanrano.application.UploadListener;
import lanrano.application.UploadService;

import javax.swing.table.AbstractTableModel;

public class UploadFilesTableModel extends AbstractTableModel implements UploadListener
{
    private static final String[] COLUMN_NAMES = new String[] { "Name", "Length", "Progress" };
    private static final Class[] COLUMN_CLASSES = new Class[] { String.class, Long.class, FreenetFile.class };
    
    /**
     * Starts empty so the table reports zero rows before any service is set.
     */
    private UploadFile[] uploadFiles = new UploadFile[0];
    private UploadService uploadService;
    
    public UploadFilesTableModel()
    {
    }
    
    public void setUploadService(UploadService uploadService)
    {
        // Detaches from the previous service first, so a replaced service no longer sends events
        // here; passing null leaves the model listening to nothing and empties the rows.
        if (this.uploadService != null)
        {
            this.uploadService.removeUploadListener(this);
        }
        this.uploadService = uploadService;
        if (this.uploadService != null)
        {
            this.uploadService.addUploadListener(this);
        }
        updateUploads();
    }
    
    private void updateUploads()
    {
        if (uploadService == null)
        {
            uploadFiles = new UploadFile[0];
        }
        else
        {
            uploadFiles = uploadService.getUploadFiles();
        }
        // Fires a full data change because the new array may differ in length and order from the
        // old one, so old row indices cannot be reused.
        fireTableDataChanged();
    }
    
    public int getRowCount()
    {
        return uploadFiles.length;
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
        UploadFile uploadFile = uploadFiles[row];
        switch (column)
        {
        // Column -1 is not a visible column; it gives the whole UploadFile, the same object the
        // Progress column returns.
        case -1:
            return uploadFile;
        case 0:
            return uploadFile.getName();
        case 1:
            return new Long(uploadFile.getLength());
        case 2:
            return uploadFile;
        default:
            return null;
        }
    }
    
    /**
     * Linear search by equals over the current snapshot; returns -1 when no element equals the
     * target.
     */
    private int indexOf(UploadFile target)
    {
        int length = uploadFiles.length;
        for (int i = 0; i < length; i++)
        {
            if (uploadFiles[i].equals(target))
            {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * A file not in the snapshot gives -1, the header row, so no row is updated for it.
     */
    private void updateUpload(UploadFile uploadFile)
    {
        int index = indexOf(uploadFile);
        if (index != -1)
            fireTableRowsUpdated(index, index);
    }
    
    /**
     * Added, updated, complete and removed events all reload the snapshot rather than patching a
     * single row.
     */
    public void uploadAdded(UploadFile uploadFile)
    {
        updateUploads();
    }
    
    public void uploadUpdated(UploadFile uploadFile)
    {
        updateUploads();
    }
    
    public void uploadComplete(UploadFile uploadFile)
    {
        updateUploads();
    }
    
    public void uploadRemoved(UploadFile uploadFile)
    {
        updateUploads();
    }
    
    public void blockUploadStarted(UploadFile uploadFile, int block)
    {
        updateUpload(uploadFile);
    }
    
    public void blockUploadFailed(UploadFile uploadFile, int block, Exception e)
    {
        updateUpload(uploadFile);
    }
    
    public void blockUploadComplete(UploadFile uploadFile, int block)
    {
        updateUpload(uploadFile);
    }
    
    public void manifestUploadStarted(UploadFile uploadFile)
    {
        updateUpload(uploadFile);
    }
    
    public void manifestUploadFailed(UploadFile uploadFile, Exception e)
    {
        updateUpload(uploadFile);
    }
    
    public void manifestUploadComplete(UploadFile uploadFile)
    {
        updateUpload(uploadFile);
    }
}
