/*
 * Shows, in a dialog with only an OK button, a sortable table of the distinct names that one
 * result file is known by. The table model collapses duplicate names into counts.
 */
package lanrano.gui;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class SearchResultFilenameDialog extends OkayCancelDialog {

	//-----------------------------------------------------------------------------------------

	public SearchResultFilenameDialog(JFrame parent, SearchResultTableModel.ResultFile resultFile, String[] filenames) {
		super(parent,"Filenames for "+resultFile.getName(),OKAY_BUTTON);

		// The model sorts this array in place while counting duplicates, so the caller's array
		// comes back sorted.
		SearchResultFilenameTableModel tableModel = new SearchResultFilenameTableModel(filenames);
		TableSorter tableSorter = new TableSorter(tableModel);
		
		JTable filenamesTable = new JTable(tableSorter);
		tableSorter.setTableHeader(filenamesTable.getTableHeader());
		
		add(new JScrollPane(filenamesTable));
		
		pack();
	}

	//-----------------------------------------------------------------------------------------

}
