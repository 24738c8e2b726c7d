package lanrano.gui;

import lanrano.application.SharedFile;
import lanrano.application.SharedFileService;
import lanrano.util.NumberFormatter;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * SharedFilesPanel Panel with SharedFiles Properties
 */
public class SharedFilesPanel extends JPanel {

    /** Action for the edit comment button plus context menu */
    private Action editCommentAction;

    /** The parent frame for this panel */
    private JFrame parentFrame;

    /** SharedFiles table. protected. */
    protected JTable sharedFilesTable;

    /** TableSorter for SharedFiles table. */
    private TableSorter sharedFilesSorter;

    /** TableModel for SharedFiles table. */
    private SharedFileTableModel sharedFilesModel;

    /** For displaying sum of SharedFiles */
    private JLabel infoField;

    /** Popup Menu for SharedFiles table. protected. */
    protected JPopupMenu popupMenu;

    private SharedFileService sharedFileService;

    /** Creates a new instance of SharedFilesPanel */
    public SharedFilesPanel(JFrame parentFrame) {
        // A gap of 5 between the table and the info line.
        super(new BorderLayout(5, 5));
        this.parentFrame = parentFrame;
        initializeActions();
        initializeComponents();
    }

    /** Create needed actions for editing comments and context menu. */
    private void initializeActions() {
        editCommentAction = new AbstractAction("Edit Comment") {
            public void actionPerformed(java.awt.event.ActionEvent event) {
                actionEditComment();
            }
        };
    }

    /** Initialize components for SharedFiles view. */
    private void initializeComponents() {
    	
        // TableModel for dealing with file details
    	sharedFilesModel = new SharedFileTableModel();
    	
    	/**
    	 * If you click on the column header, it sorts the dataset.
    	 * The dataset itself is not changed.
    	 */
    	sharedFilesSorter = new TableSorter(sharedFilesModel);
    	
    	// Table for rendering detailed list of SharedFiles
        sharedFilesTable = new JTable(sharedFilesSorter);

        // Update info field whenever the table data changes
        sharedFilesSorter.addTableModelListener(new TableModelListener() {
            // Listens on the sorter rather than the model so every change that reaches the table
            // also updates the totals.
            public void tableChanged(TableModelEvent e) {
                updateInfoField();
            }
        });
        
        // link table header and sorter
        sharedFilesSorter.setTableHeader(sharedFilesTable.getTableHeader());
        
        // Open context menu on popup trigger
        sharedFilesTable.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {
                // The menu only opens when a row is selected, since its single action needs one.
                if (((JTable) e.getSource()).getSelectedRow() != -1 && e.isPopupTrigger()) {
                    popupMenu.show(sharedFilesTable, e.getX(), e.getY());
                }
                // doubleclick opens SharedFilePropertiesDialog
                if (e.getClickCount() == 2) {
                    // Any double click opens the dialog; actionEditComment returns early when no
                    // row is selected.
                    actionEditComment();
                }
            }

            public void mousePressed(MouseEvent e) {
                if (((JTable) e.getSource()).getSelectedRow() != -1 && e.isPopupTrigger()) {
                    popupMenu.show(sharedFilesTable, e.getX(), e.getY());
                }
            }

            public void mouseReleased(MouseEvent e) {
                if (((JTable) e.getSource()).getSelectedRow() != -1 && e.isPopupTrigger()) {
                    popupMenu.show(sharedFilesTable, e.getX(), e.getY());
                }
            }

        });
        
        // Set the label for info field at the bottom of the panel
        infoField = new JLabel();
        infoField.setBorder(new CompoundBorder(new EtchedBorder(EtchedBorder.LOWERED), new EmptyBorder(1, 1, 1, 1)));
        
        // creates popup menu and adds edit comment action
        popupMenu = new JPopupMenu();
        popupMenu.add(editCommentAction);
        
        // create actual SharedFiles Panel
        setBorder(new EmptyBorder(5, 5, 5, 5));
        add(new JScrollPane(sharedFilesTable), BorderLayout.CENTER);
        add(infoField, BorderLayout.AFTER_LAST_LINE);
        updateInfoField();
    }

    /**
     * Handler for Edit Comment. Open SharedFilePropertiesDialog and update
     * comment and rating.
     */
    protected void actionEditComment() {
        int row = sharedFilesTable.getSelectedRow();
        if (row == -1) {
            return;
        }
        // The row is a view index from the sorter, which maps it to the model's SharedFile through
        // column -1.
        SharedFile sharedFile = (SharedFile) sharedFilesSorter.getValueAt(row, -1);

        // Creation of the dialog for editing rating and comment
        SharedFilePropertiesDialog dialog = new SharedFilePropertiesDialog(parentFrame, sharedFile.getName());
        
        // Drop surrounding whitespace of the sharedFile Comment
        String oldComment = sharedFile.getComment().trim();
        int oldRating = sharedFile.getRating();
        dialog.setComment(oldComment);
        dialog.setRating(oldRating);
       
        // Relies on the dialog being modal so the new values are read only after it closes.
        dialog.setVisible(true);
        // Get new comment and rating back from Dialog
        String newComment = dialog.getComment();
        int newRating = dialog.getRating();            
      
        
        // Store comment and rating if either changed
        if (!newComment.equals(oldComment) || newRating != oldRating) {
            sharedFile.setComment(newComment);
            sharedFile.setRating(newRating);
            // Call to TableModel for table update
            sharedFilesSorter.fireTableRowsUpdated(row, row);
            // Throws NullPointerException if no service has been set on this panel.
            sharedFileService.setChanged(true);
        }
    }

    /**
     * Update the count and size of shared files. Called on any table model
     * update.
     */
    protected void updateInfoField() {
        SharedFile[] sharedFiles = sharedFilesModel.getSharedFiles();
        int filesCount = 0;
        long byteTotal = 0;
        if (sharedFiles != null && sharedFiles.length != 0) {
            filesCount = sharedFiles.length;
            for (SharedFile sharedFile : sharedFiles) {
                // Sums in a long so totals above 2 GB do not overflow.
                byteTotal += sharedFile.getLength();
            }
        }
        infoField.setText("Number of Files: " + filesCount + ", Number of Bytes: " + byteTotal + " Bytes ("
                + NumberFormatter.format(byteTotal) + ")");
    }

    /**
     * <p>
     * Sets the SharedFileService. Updates the shared files table.
     * </p>
     * 
     * @param sharedFileService
     *            new SharedFileService.
     */
    public void setSharedFileService(SharedFileService sharedFileService) {
        this.sharedFileService = sharedFileService;
        this.sharedFilesModel.setSharedFileService(sharedFileService);
        // Fires again because updateSharedFiles fires nothing when the service is null, so the
        // table and the totals still clear.
        this.sharedFilesModel.fireTableDataChanged();
    }
}
