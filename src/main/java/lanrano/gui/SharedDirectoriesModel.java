/*
 * Holds the rows behind the shared directories table as two parallel lists, directory names and
 * recursive flags, where the same index in both is one row. Each mutator keeps the lists equal in
 * length and then sends a TableModelEvent to registered listeners so a JTable redraws. Bulk
 * replacement sends a whole-table event, and single changes send row or cell events.
 * getSharedDirectories turns the rows back into new SharedDirectory objects.
 */
package lanrano.gui;

import lanrano.application.SharedDirectory;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * TableModel used in SharedDirectoriesDialog for Display and Handling of Shared directories
 * 
 */
public class SharedDirectoriesModel implements TableModel{

	/**
	 * Columns for TableModel when shared directories are displayed
	 */	
	private static final String[] COLUMN_NAMES      = {"Directory", "Recursive"};
    /**
     * getColumnCount uses this array's length, so COLUMN_NAMES must have the same length and
     * order.
     */
    private static final Class[]  COLUMN_CLASSES    = {String.class, Boolean.class};
    
    /**
     * Data Arrays for shared directories: Directory (String), Recursive? (Boolean)
     */
    private List<TableModelListener> listeners = new ArrayList<TableModelListener>();
    /**
     * Parallel to recursives; its size is the row count.
     */
    private List<String>             directories = new ArrayList<String>();
    private List<Boolean>            recursives  = new ArrayList<Boolean>();

    
    // Setter & Getter for data array of shared directories
    public synchronized void setSharedDirectories(SharedDirectory[] sharedDirectories) {
        // Replaces all rows, and tells a table already showing this model.
        directories.clear();
        recursives.clear();
        // A null array throws NullPointerException after the lists were cleared; an empty array
        // leaves an empty model.
        for (SharedDirectory sd : sharedDirectories) {
            directories.add(sd.getDirectory());
            recursives.add(Boolean.valueOf(sd.isRecursive()));
        }
        // A whole-table event, so listeners requery the row count and every value.
        fireEvent(new TableModelEvent(this));
    }

    public synchronized SharedDirectory[] getSharedDirectories() {
        SharedDirectory[] sharedDirectories = new SharedDirectory[directories.size()];
        for (int i = 0, n = directories.size(); i < n; i++) {
            // Builds new objects on each call, so changes to the returned array do not reach the
            // model.
            sharedDirectories[i] = new SharedDirectory(directories.get(i), recursives.get(i).booleanValue());
        }
        return sharedDirectories;
    }
    
    // Attribute modifiers for data array of shared directories
    public synchronized void addSharedDirectory(String directory, boolean recursive) {
        directories.add(directory);
        recursives.add(Boolean.valueOf(recursive));
        // The new row is always last: with 2 rows present, the insert event names row 2.
        fireRowAdded(directories.size() - 1);
    }

    public synchronized void deleteSharedDirectory(int index) {
        // Both lists are removed at the same index to keep them aligned; an out-of-range index
        // throws IndexOutOfBoundsException before any event is sent.
        directories.remove(index);
        recursives.remove(index);
        fireRowDeleted(index);
    }

    public synchronized void setSharedDirectory(int index, String directory) {
        directories.set(index, directory);
        fireRowUpdated(index);
    }
    
    // Needed for TableModel interface
    public int getColumnCount() {
        return COLUMN_CLASSES.length;
    }

    public String getColumnName(int index) {
        return COLUMN_NAMES[index];
    }

    public Class<?> getColumnClass(int index) {
        return COLUMN_CLASSES[index];
    }

    public int getRowCount() {
        return directories.size();
    }

    public Object getValueAt(int row, int column) {
        switch (column) {
        case 0:
            return directories.get(row);
        case 1:
            return recursives.get(row);
        default:
            // Columns other than 0 and 1 have no value.
            return null;
        }
    }

    public boolean isCellEditable(int row, int column) {
        // Every cell is editable, both the path and the recursive check box.
        return true;
    }

    /**
     * Not synchronized, unlike the other mutators.
     */
    public void setValueAt(Object aValue, int row, int column) {
        // aValue must be a String for column 0 and a Boolean for column 1, or the cast throws
        // ClassCastException. Other columns change nothing but still send an event.
        switch (column) {
        case 0:
            directories.set(row, (String) aValue);
            break;
        case 1:
            recursives.set(row, (Boolean) aValue);
            break;
        }
        // A single-cell update event naming this row and column.
        fireEvent(new TableModelEvent(this, row, row, column));
    }
    
    // TableModelListener registration for table events
    public void addTableModelListener(TableModelListener l) {
        listeners.add(l);
    }

    public void removeTableModelListener(TableModelListener l) {
        listeners.remove(l);
    }    

    private void fireEvent(TableModelEvent event) {
        // Listeners are called in registration order on the calling thread.
        for (TableModelListener listener : listeners) {
            listener.tableChanged(event);
        }
    }
    
    // Notify listeners of row changes
    private void fireRowAdded(int row) {
        fireEvent(new TableModelEvent(this, row, row, 0, TableModelEvent.INSERT));
    }    

    private void fireRowUpdated(int row) {
        fireEvent(new TableModelEvent(this, row, row, 0, TableModelEvent.UPDATE));
    }    

    private void fireRowDeleted(int row) {
        fireEvent(new TableModelEvent(this, row, row, 0, TableModelEvent.DELETE));
    }
	
}
