/*
 * Shows the downloads of a DownloadService as a sortable table in a scroll pane. The panel builds
 * a DownloadFilesTableModel, wraps it in a TableSorter that the JTable reads from, and hooks the
 * sorter to the table header so that clicks on a header sort the rows. setDownloadService only
 * passes the service on to the model, which registers as its listener and keeps the rows current.
 */
package lanrano.gui;

import lanrano.application.DownloadService;
import lanrano.application.FreenetFile;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;

public class DownloadFilesPanel extends JPanel
{
    private JFrame parent;
    
    private DownloadFilesTableModel downloadFilesTableModel;
    private TableSorter downloadFilesTableSorter;
    private JTable downloadFilesTable;
    
    public DownloadFilesPanel(JFrame parent)
    {
        super(new BorderLayout(5, 5));
        this.parent = parent;
        initializeComponents();
        initializeLayout();
    }
    
    private void initializeComponents()
    {
        downloadFilesTableModel = new DownloadFilesTableModel();
        downloadFilesTableSorter = new TableSorter(downloadFilesTableModel);
        // The table reads through the sorter, so the row indexes the table uses are sorted view
        // rows and not model rows.
        downloadFilesTable = new JTable(downloadFilesTableSorter);
        // The Progress column holds the FreenetFile itself and is drawn as a progress bar.
        downloadFilesTable.setDefaultRenderer(FreenetFile.class, new FileProgressBar());
        downloadFilesTableSorter.setTableHeader(downloadFilesTable.getTableHeader());
    }
    
    private void initializeLayout()
    {
        setBorder(new EmptyBorder(5, 5, 5, 5));
        add(new JScrollPane(downloadFilesTable));
    }
    
    public void setDownloadService(DownloadService downloadService)
    {
        downloadFilesTableModel.setDownloadService(downloadService);
    }
}
