/*
 * Shows the uploads of an upload service as a sortable table inside a padded scroll pane. The
 * constructor builds the model, wraps it in a TableSorter and gives the table a progress-bar
 * renderer before laying it out. setUploadService can be called afterwards, any number of times,
 * and is passed straight to the model, which then refreshes the rows.
 */
package lanrano.gui;

import lanrano.application.FreenetFile;
import lanrano.application.UploadService;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;

public class UploadFilesPanel extends JPanel
{
    private JFrame parent;
    
    private UploadFilesTableModel uploadFilesTableModel;
    private TableSorter uploadFilesTableSorter;
    private JTable uploadFilesTable;
    
    public UploadFilesPanel(JFrame parent)
    {
        super(new BorderLayout(5, 5));
        this.parent = parent;
        initializeActions();
        // Components must exist before layout, since initializeLayout adds the table that
        // initializeComponents builds.
        initializeComponents();
        initializeLayout();
    }
    
    private void initializeActions()
    {
    }
    
    private void initializeComponents()
    {
        uploadFilesTableModel = new UploadFilesTableModel();
        uploadFilesTableSorter = new TableSorter(uploadFilesTableModel);
        uploadFilesTable = new JTable(uploadFilesTableSorter);
        uploadFilesTable.setDefaultRenderer(FreenetFile.class, new FileProgressBar());
        uploadFilesTableSorter.setTableHeader(uploadFilesTable.getTableHeader());
    }
    
    private void initializeLayout()
    {
        setBorder(new EmptyBorder(5, 5, 5, 5));
        add(new JScrollPane(uploadFilesTable));
    }
    
    public void setUploadService(UploadService uploadService)
    {
        uploadFilesTableModel.setUploadService(uploadService);
    }
}
