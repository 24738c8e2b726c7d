/*
 * Lets the user edit a list of shared directories in a table and returns the edited list only once
 * Okay is pressed. setSharedDirectories keeps one copy of the input as the result and loads
 * another into a SharedDirectoriesModel. The table, the Add/Edit/Delete actions and the inline
 * cell editor all change that model. okayAction then rebuilds the result from the model, so a
 * cancel leaves the earlier array in place. Selection changes enable Edit for exactly one row and
 * Delete for one or more, and a popup trigger on the table shows the same three actions.
 */
package lanrano.gui;

import lanrano.application.SharedDirectory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;

/**
 * Dialog to adjust the shared directories.
 */
public class SharedDirectoriesDialog extends OkayCancelDialog implements ListSelectionListener, MouseListener {

    /**
     * Each action is shared by a button and a context menu item, so enabling or disabling it
     * changes both at once.
     */
    private Action addAction;
    private Action editAction;
    private Action deleteAction;
    private JPopupMenu contextMenu;
    /**
     * The dialog's result: the array passed to setSharedDirectories until Okay replaces it with
     * one built from the model; getSharedDirectories hands out this array itself.
     */
    private SharedDirectory[] sharedDirectories;
    private JTable sharedDirectoriesTable;
    private SharedDirectoriesModel sharedDirectoriesTableModel;

    /**
     * The actions must exist before initialize, which builds buttons from them; pack runs last so
     * the size fits the finished content.
     */
    public SharedDirectoriesDialog(JFrame parentFrame) {
        super(parentFrame, "Shared Directories");
        createActions();
        initialize();
        pack();
    }

    // Setter & Getter for data model array of shared directories
    public void setSharedDirectories(SharedDirectory[] sharedDirectories) {
    	// The input must not be null, since its length is read. The dialog keeps one copy as the
    	// result to return if the user cancels, and the model gets a second array; both hold the
    	// same SharedDirectory references.
    	this.sharedDirectories = new SharedDirectory[sharedDirectories.length];
        SharedDirectory[] clonedDirectories = new SharedDirectory[sharedDirectories.length];
        System.arraycopy(sharedDirectories, 0, this.sharedDirectories, 0, sharedDirectories.length);
        System.arraycopy(sharedDirectories, 0, clonedDirectories, 0, sharedDirectories.length);
        sharedDirectoriesTableModel.setSharedDirectories(clonedDirectories);
    }

    public SharedDirectory[] getSharedDirectories() {
        return sharedDirectories;
    }

    // Handler when Dialog's Okay button is pressed
    protected void okayAction() {
        // Reads the edited rows back before the parent's Okay handling runs; the model builds a
        // fresh array of new SharedDirectory objects on each call.
        sharedDirectories = sharedDirectoriesTableModel.getSharedDirectories();
        super.okayAction();
    }

    // Creates all Actions used in this Dialog
    private void createActions() {
    	// Create context menu and 3 items
    	// addAction, editAction, deleteAction
        contextMenu = new JPopupMenu("Shared Directory");
        addAction = new AbstractAction("Add...") {
            public void actionPerformed(ActionEvent e) {
                actionAdd();
            }
        };
        addAction.putValue(AbstractAction.SMALL_ICON, IconLoader.loadIcon("/img/shared-add.png"));
        editAction = new AbstractAction("Edit") {
            public void actionPerformed(ActionEvent e) {
                actionEdit();
            }
        };
        editAction.putValue(AbstractAction.SMALL_ICON, IconLoader.loadIcon("/img/shared-edit.png"));
        // Edit and Delete start disabled because nothing is selected yet; valueChanged turns them
        // on.
        editAction.setEnabled(false);
        deleteAction = new AbstractAction("Delete") {
            public void actionPerformed(ActionEvent e) {
                actionDelete();
            }
        };
        deleteAction.putValue(AbstractAction.SMALL_ICON, IconLoader.loadIcon("/img/shared-delete.png"));
        deleteAction.setEnabled(false);
        contextMenu.add(addAction);
        contextMenu.add(editAction);
        contextMenu.add(deleteAction);
    }

    // Initialize the actual dialog with context menu
    private void initialize() {
        JComponent contentPane = new JPanel(new BorderLayout(12, 12));
        sharedDirectoriesTableModel = new SharedDirectoriesModel();
        sharedDirectoriesTable = new JTable(sharedDirectoriesTableModel);
        sharedDirectoriesTable.addMouseListener(this);
        sharedDirectoriesTable.getSelectionModel().addListSelectionListener(this);
        // Only column 0 has class String, so the directory column gets the text-plus-browse
        // editor, while the Boolean Recursive column keeps the table's default check box editor.
        sharedDirectoriesTable.setDefaultEditor(String.class, new SharedDirectoryCellEditor());
        JLabel label = new JLabel("<html><b>Shared directories:</b></html>");
        // Together with setLabelFor, the mnemonic moves keyboard focus to the table.
        label.setDisplayedMnemonic('s');
        label.setLabelFor(sharedDirectoriesTable);
        contentPane.add(label, BorderLayout.NORTH);
        contentPane.add(new JScrollPane(sharedDirectoriesTable), BorderLayout.CENTER);
        JPanel buttonPane = new JPanel(new FlowLayout(FlowLayout.TRAILING, 12, 12));
        // Negative insets cancel the 12-pixel gaps that the FlowLayout leaves around its edges, so
        // the buttons line up with the table instead of sitting inset.
        buttonPane.setBorder(new EmptyBorder(-12, -12, -12, -12));
        buttonPane.add(new JButton(addAction));
        buttonPane.add(new JButton(editAction));
        buttonPane.add(new JButton(deleteAction));
        contentPane.add(buttonPane, BorderLayout.SOUTH);
        setContentPane(contentPane);
    }

    // Handler when "Add" is selected
    protected void actionAdd() {
        // Null means the chooser was closed without approving, and then nothing is added; new rows
        // start non-recursive.
        String directoryName = browseForDirectory("");
        if (directoryName != null) {
            sharedDirectoriesTableModel.addSharedDirectory(directoryName, false);
        }
    }

    // Handler when "Edit" is selected
    protected void actionEdit() {
        // Relies on valueChanged enabling Edit only when exactly one row is selected; with no
        // selection the row would be -1 and the model lookup would fail. The table has no sorter,
        // so the view row is the model row.
        int row = sharedDirectoriesTable.getSelectedRow();
        String oldName = (String) sharedDirectoriesTableModel.getValueAt(row, 0);
        String newName = browseForDirectory(oldName);
        if (newName != null) {
            sharedDirectoriesTableModel.setValueAt(newName, row, 0);
        }
    }

    // Handler when "Delete" is selected
    protected void actionDelete() {
        // Rows come in ascending order and are removed from the highest down, so no removal shifts
        // a row still to be removed. For example, with [1, 3] selected, row 3 goes and then row 1;
        // removing 1 first would move the old row 3 to index 2.
        int[] rows = sharedDirectoriesTable.getSelectedRows();
        for (int i = rows.length - 1; i >= 0; i--) {
            sharedDirectoriesTableModel.deleteSharedDirectory(rows[i]);
        }
    }

    protected String browseForDirectory(String initialPath) {
        JFileChooser fc = new JFileChooser(initialPath);
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // Only directories can be picked, and the chooser opens at initialPath.
        int result = fc.showDialog(this, "Choose");
        // Cancel, closing the window or an error all give null, which callers treat as "no
        // change".
        if (result == JFileChooser.APPROVE_OPTION) {
            return fc.getSelectedFile().getPath();
        }
        return null;
    }

    // Needed for MouseListener interface
    // Open context menu wherever user like to
    public void mouseClicked(MouseEvent e) {
        // The popup trigger is checked on click, press and release because platforms report it on
        // different mouse events.
        if (e.isPopupTrigger()) {
            contextMenu.show(sharedDirectoriesTable, e.getX(), e.getY());
        }
    }

    /**
     * Same check as in mouseClicked. The menu appears at the pointer whatever the selection, with
     * Edit and Delete disabled when the selection doesn't allow them.
     */
    public void mousePressed(MouseEvent e) {
        if (e.isPopupTrigger()) {
            contextMenu.show(sharedDirectoriesTable, e.getX(), e.getY());
        }
    }
    public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger()) {
            contextMenu.show(sharedDirectoriesTable, e.getX(), e.getY());
        }
    }

    /**
     * The remaining MouseListener methods are required by the interface and do nothing.
     */
    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    // Cell editor with a text field and a browse button
    public class SharedDirectoryCellEditor extends JPanel implements TableCellEditor {

        /**
         * The table reads this field's text through getCellEditorValue when editing stops and
         * writes it to the model's setValueAt.
         */
        private JTextField textField;
        private Action browseAction;
        private List<CellEditorListener> listeners = new ArrayList<CellEditorListener>();

        // Initializing of custom CellEditor
        public SharedDirectoryCellEditor() {
            textField = new JTextField();
            // A one-pixel left inset keeps the text off the cell edge.
            textField.setBorder(new EmptyBorder(0, 1, 0, 0));
            browseAction = new AbstractAction("...") {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    actionBrowse();
                }
            };
            setLayout(new BorderLayout());
            add(textField, BorderLayout.CENTER);
            add(new JButton(browseAction), BorderLayout.LINE_END);
        }

        // Handler when Browse button is pressed in CellEditor
        protected void actionBrowse() {
            // The chooser starts at whatever the field currently holds, typed or loaded.
            String selectedDirectory = browseForDirectory(textField.getText());
            if (selectedDirectory != null) {
                textField.setText(selectedDirectory);
            }
            // Editing ends even when the chooser was cancelled, so the field's current text is
            // committed either way.
            stopCellEditing();
        }

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            // The value is cast to String, which holds only for the directory column this editor
            // is installed on.
            textField.setText((String) value);
            return this;
        }

        public Object getCellEditorValue() {
            return textField.getText();
        }

        public boolean isCellEditable(EventObject e) {
            // Any event, including a single mouse press or a key typed into the cell, starts
            // editing.
            return true;
        }

        public boolean shouldSelectCell(EventObject anEvent) {
            return true;
        }

        public boolean stopCellEditing() {
            // Listeners are notified at once, so the table has taken the value before it starts
            // another edit.
            fireEditingStopped();
            // Always succeeds: no check is made, so any text, even empty, is accepted as a
            // directory name.
            return true;
        }

        public void cancelCellEditing() {
            // Listeners drop the edit and the model keeps its old value.
            fireEditingCancelled();
        }

        // Notifies cell editor listeners; a copy of the list is walked, since the table removes
        // itself as it takes the value
        private void fireEditingStopped() {
            final ChangeEvent ce = new ChangeEvent(this);
            for (final CellEditorListener l : new ArrayList<CellEditorListener>(listeners)) {
                l.editingStopped(ce);
            }
        }

        // Notifies cell editor listeners
        private void fireEditingCancelled() {
            final ChangeEvent ce = new ChangeEvent(this);
            for (final CellEditorListener l : new ArrayList<CellEditorListener>(listeners)) {
                l.editingCanceled(ce);
            }
        }

        public void addCellEditorListener(CellEditorListener l) {
            listeners.add(l);
        }

        public void removeCellEditorListener(CellEditorListener l) {
            listeners.remove(l);
        }
    }

    public void valueChanged(ListSelectionEvent e) {
        // Edit needs exactly one row because actionEdit works on a single selected row; Delete
        // works on any number. The flags are recomputed on every selection event, including
        // intermediate ones.
        int selectedRowCount = sharedDirectoriesTable.getSelectedRowCount();
        editAction.setEnabled(selectedRowCount == 1);
        deleteAction.setEnabled(selectedRowCount > 0);
    }
}
