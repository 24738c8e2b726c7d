/*
 * Shows, in a dialog with only an OK button, a sortable table of the comments and ratings that
 * clients gave for one result file. The client, comment and rating arrays are parallel, and they
 * pass unchanged into the table model. The TableSorter wraps that model and is given the table
 * header.
 */
package lanrano.gui;

import lanrano.application.Client;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class SearchResultCommentDialog extends OkayCancelDialog {

	//-----------------------------------------------------------------------------------------

	public SearchResultCommentDialog(JFrame parent, SearchResultTableModel.ResultFile resultFile, Client[] clients, String[] comments, int[] ratings) {
		super(parent,"Comments for "+resultFile.getName(),OKAY_BUTTON);

		// The three arrays are matched by index, so row i shows clients[i], comments[i] and
		// ratings[i].
		SearchResultCommentTableModel model = new SearchResultCommentTableModel(clients,comments,ratings);
		TableSorter tableSorter = new TableSorter(model);

		JTable commentsTable = new JTable(tableSorter);
		tableSorter.setTableHeader(commentsTable.getTableHeader());

		add(new JScrollPane(commentsTable),BorderLayout.CENTER);

		pack();
	}

	//-----------------------------------------------------------------------------------------

}
