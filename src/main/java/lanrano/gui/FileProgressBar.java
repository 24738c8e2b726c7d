/*
 * Draws the progress column. One bar instance is reused for every cell: each call resets its
 * maximum to the file's block count and its value to the number of available blocks, then returns
 * it with the percentage shown as text.
 */
package lanrano.gui;

import lanrano.application.BlockStatus;
import lanrano.application.FreenetFile;

import java.awt.Component;

import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a <code>FreenetFile</code> cell as the share of its blocks that are available.
 */
public class FileProgressBar extends JProgressBar implements TableCellRenderer {

    public FileProgressBar() {
        setStringPainted(true);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        FreenetFile file = (FreenetFile) value;
        setMaximum(file.getBlockCount());
        setValue(file.getBlockList(BlockStatus.available).cardinality());
        return this;
    }
}
