/*
 * Shows search results in a sortable table, with Download, Show Comments and Show Filenames
 * actions offered both in a button row and in a popup menu. Results enter through addResultFile
 * into a SearchResultTableModel, which a TableSorter wraps, and the JTable displays the sorter.
 * Selected row indices are therefore read back through the sorter, with column -1, to get the
 * ResultFile of a row. Selection changes turn the three actions on or off. Each action either
 * passes the chosen files to the DownloadService or opens a dialog built from the model's per-key
 * comments, ratings and filenames.
 */
package lanrano.gui;

import lanrano.application.Client;
import lanrano.application.DownloadService;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

public class SearchResultPanel extends JPanel implements ListSelectionListener, MouseListener {
	private JFrame parent;
	private JTable resultTable;
	private SearchResultTableModel resultTableModel;
	private TableSorter resultTableSorter;
	private Action downloadAction;
	private Action showCommentsAction;
	private Action showFilenamesAction;
	private JPopupMenu popupMenu;
	private DownloadService downloadService;
	
	/**
	 * The order matters: the components and the button panel add the three actions, so
	 * initializeActions must run first or null actions would be added.
	 */
	public SearchResultPanel(JFrame parent) {
		super(new BorderLayout(5, 5));
		this.parent = parent;
		initializeActions();
		initializeComponents();
		initializeLayout();
	}
	
	public void setDownloadService(DownloadService downloadService) {
		this.downloadService = downloadService;
	}
	
	private void initializeActions() {
		downloadAction = new AbstractAction("Download") {
			public void actionPerformed(ActionEvent ev) {
				actionDownload();
			}
		};
		// All three actions start disabled, and only valueChanged turns them on once rows are
		// selected.
		downloadAction.setEnabled(false);
		showCommentsAction = new AbstractAction("Show Comments") {
			public void actionPerformed(ActionEvent ev) {
				actionShowComments();
			}
		};
		showCommentsAction.setEnabled(false);
		showFilenamesAction = new AbstractAction("Show Filenames") {
			public void actionPerformed(ActionEvent ev) {
				actionShowFilenames();
			}
		};
		showFilenamesAction.setEnabled(false);
	}

	private void initializeComponents() {
		resultTableModel = new SearchResultTableModel();
		resultTableSorter = new TableSorter(resultTableModel);
		// The table's model is the sorter, not resultTableModel, so every row index the table
		// reports is a sorter row; the code below reads rows through resultTableSorter for that
		// reason.
		resultTable = new JTable(resultTableSorter);
		// Each selection change calls valueChanged, which keeps the actions' enabled state in step
		// with the selection.
		resultTable.getSelectionModel().addListSelectionListener(this);
		resultTable.addMouseListener(this);
		resultTableSorter.setTableHeader(resultTable.getTableHeader());

		popupMenu = new JPopupMenu("Search Result");
		popupMenu.add(downloadAction);
		popupMenu.add(showCommentsAction);
		popupMenu.add(showFilenamesAction);
	}
	
	private void initializeLayout() {
		setBorder(new EmptyBorder(5, 5, 5, 5));
		add(new JScrollPane(resultTable), BorderLayout.CENTER);
		add(createButtonPanel(), BorderLayout.PAGE_END);
	}

	private JPanel createButtonPanel() {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.TRAILING, 5, 5));
		// The negative insets offset the FlowLayout's 5-pixel gaps, so the buttons line up with
		// the edge of the surrounding panel.
		panel.setBorder(new EmptyBorder(-5, -5, -5, -5));
		panel.add(new JButton(downloadAction));
		panel.add(new JButton(showCommentsAction));
		panel.add(new JButton(showFilenamesAction));
		return panel;
	}

	public JTable getResultTable() {
		return resultTable;
	}
	
	/**
	 * This returns the sorter rather than the underlying model, so callers see rows in displayed
	 * order.
	 */
	public TableModel getTableModel() {
		return resultTableSorter;
	}
	
	/**
	 * A file whose key is already listed does not add a row; the model raises that row's
	 * availability instead.
	 */
	public void addResultFile(SearchResultTableModel.ResultFile file) {
		resultTableModel.addFile(file);
	}
	
	/**
	 * setDownloadService must have been called before this runs, because each selected row is
	 * passed straight to downloadService.
	 */
	protected void actionDownload() {
		int[] selectedRows = resultTable.getSelectedRows();
		for (int row : selectedRows) {
			// column -1 yields the whole ResultFile of the row
			SearchResultTableModel.ResultFile file = (SearchResultTableModel.ResultFile)resultTableSorter.getValueAt(row, -1);
			downloadService.addDownload(file.getKey(), file.getName(), file.getLength());
		}
	}
	
	protected void actionShowComments() {
		// valueChanged enables this action only when exactly one row is selected, so
		// getSelectedRow names that row. The comments, ratings and clients arrays are parallel:
		// entry i of each comes from the same result.
		int row = resultTable.getSelectedRow();
		SearchResultTableModel.ResultFile file = (SearchResultTableModel.ResultFile)resultTableSorter.getValueAt(row, -1);		
		String[] comments = resultTableModel.getComments(file.getKey());
		int[] ratings = resultTableModel.getRatings(file.getKey());
		Client[] clients = resultTableModel.getCommentClients(file.getKey());		
		SearchResultCommentDialog dialog = new SearchResultCommentDialog(parent, file, clients, comments, ratings);
		dialog.setVisible(true);
	}
	
	protected void actionShowFilenames() {
		int row = resultTable.getSelectedRow();
		SearchResultTableModel.ResultFile file = (SearchResultTableModel.ResultFile)resultTableSorter.getValueAt(row, -1);
		// There is one name per result received for this key, so a file with availability 3 yields
		// three names, which may repeat.
		String[] filenames = resultTableModel.getFilenames(file.getKey());
		SearchResultFilenameDialog dialog = new SearchResultFilenameDialog(parent, file, filenames);
		dialog.setVisible(true);
	}
	
	/**
	 * Download needs at least one selected row. The other two actions need exactly one: Show
	 * Comments also needs a stored comment or rating for the key, and Show Filenames needs
	 * availability above 1, meaning at least two results shared the key.
	 */
	public void valueChanged(ListSelectionEvent ev) {
		int selectedCount = resultTable.getSelectedRowCount();
		downloadAction.setEnabled(selectedCount > 0);
		if (selectedCount == 1) {
			SearchResultTableModel.ResultFile file = (SearchResultTableModel.ResultFile)resultTableSorter.getValueAt(resultTable.getSelectedRow(), -1);		
			showCommentsAction.setEnabled(resultTableModel.hasComments(file.getKey()));
			showFilenamesAction.setEnabled(file.getAvailability() > 1);
		}
		else {
			showCommentsAction.setEnabled(false);
			showFilenamesAction.setEnabled(false);
		}
	}
		
	private void showPopupMenu(int x, int y) {
		// The coordinates come from a listener registered on resultTable, so the menu is placed
		// relative to the table.
		popupMenu.show(resultTable, x, y);
	}
	
	public void mouseClicked(MouseEvent ev) {
		// Popup trigger is checked on click, press and release because platforms differ in which
		// mouse event carries it.
		if (ev.isPopupTrigger()) {
			showPopupMenu(ev.getX(), ev.getY());
		}
	}
	
	public void mousePressed(MouseEvent ev) {
		if (ev.isPopupTrigger()) {
			showPopupMenu(ev.getX(),ev.getY());
		}
	}
	
	public void mouseReleased(MouseEvent ev) {
		if (ev.isPopupTrigger()) {
			showPopupMenu(ev.getX(), ev.getY());
		}
	}
	
	public void mouseEntered(MouseEvent ev) {
	}
	
	public void mouseExited(MouseEvent ev) {
	}
	
}
