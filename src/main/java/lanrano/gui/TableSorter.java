package lanrano.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * A table model that shows the rows of another model sorted by one column. A click on a column
 * header sorts by that column; a second click reverses the order. The row count is always read
 * from the model.
 */
public class TableSorter extends AbstractTableModel implements TableModelListener {

    private TableModel model;
    private int sortColumn = -1;
    private boolean ascending = true;
    /** View row to model row, rebuilt when the model changes or its row count differs. */
    private Integer[] viewToModel;

    public TableSorter(TableModel model) {
        this.model = model;
        model.addTableModelListener(this);
    }

    public void setTableHeader(final JTableHeader tableHeader) {
        tableHeader.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                int column = tableHeader.columnAtPoint(e.getPoint());
                if (column != -1) {
                    sortByColumn(tableHeader.getTable().convertColumnIndexToModel(column));
                }
            }
        });
    }

    public void sortByColumn(int column) {
        ascending = (column != sortColumn) || !ascending;
        sortColumn = column;
        viewToModel = null;
        fireTableDataChanged();
    }

    private synchronized int modelRow(int viewRow) {
        if (sortColumn < 0) {
            return viewRow;
        }
        int rowCount = model.getRowCount();
        if (viewToModel == null || viewToModel.length != rowCount) {
            viewToModel = new Integer[rowCount];
            for (int i = 0; i < rowCount; i++) {
                viewToModel[i] = i;
            }
            Arrays.sort(viewToModel, new Comparator<Integer>() {
                public int compare(Integer row1, Integer row2) {
                    int result = compareValues(model.getValueAt(row1, sortColumn), model.getValueAt(row2, sortColumn));
                    return ascending ? result : -result;
                }
            });
        }
        return viewToModel[viewRow];
    }

    @SuppressWarnings("unchecked")
    private static int compareValues(Object value1, Object value2) {
        if (value1 == null || value2 == null) {
            return (value1 == null ? 0 : 1) - (value2 == null ? 0 : 1);
        }
        if (value1 instanceof Comparable && value1.getClass() == value2.getClass()) {
            return ((Comparable<Object>) value1).compareTo(value2);
        }
        return value1.toString().compareTo(value2.toString());
    }

    public void tableChanged(TableModelEvent e) {
        synchronized (this) {
            viewToModel = null;
        }
        if (sortColumn < 0) {
            fireTableChanged(new TableModelEvent(this, e.getFirstRow(), e.getLastRow(), e.getColumn(), e.getType()));
        } else {
            fireTableDataChanged();
        }
    }

    public int getRowCount() {
        return model.getRowCount();
    }

    public int getColumnCount() {
        return model.getColumnCount();
    }

    public String getColumnName(int column) {
        return model.getColumnName(column);
    }

    public Class<?> getColumnClass(int column) {
        return model.getColumnClass(column);
    }

    /**
     * The column is passed on as it is, so column -1 gives whatever the model returns for it.
     */
    public Object getValueAt(int row, int column) {
        return model.getValueAt(modelRow(row), column);
    }
}
