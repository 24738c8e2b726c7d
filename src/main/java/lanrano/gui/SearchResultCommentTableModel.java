/*
 * Presents three parallel arrays as a table with one row per comment and the columns client name,
 * rating text and comment. Row i reads index i of each array, so the client and rating arrays must
 * hold at least as many entries as the comments array. Ratings are shown as text by looking them
 * up in SharedFile.RATING.
 */
package lanrano.gui;

import lanrano.application.Client;
import lanrano.application.SharedFile;

import javax.swing.table.AbstractTableModel;

public class SearchResultCommentTableModel extends AbstractTableModel {

	//-----------------------------------------------------------------------------------------

	private static final String[] COLUMN_NAMES = { "Client", "Rating", "Comment", };
	/**
	 * Every column is String, since the rating is turned into text before it is returned.
	 */
	private static final Class[] COLUMN_CLASSES = { String.class, String.class, String.class };

	//-----------------------------------------------------------------------------------------

	private Client[] clients;
	/**
	 * The arrays are kept as given and are not copied, so the model reflects any later change to
	 * them.
	 */
	private String[] comments;
	private int[] ratings; 
	
	//-----------------------------------------------------------------------------------------

	public SearchResultCommentTableModel(Client[] clients, String[] comments, int[] ratings) {
		this.clients = clients;
		this.comments = comments;
		this.ratings = ratings;
	}
	
	//-----------------------------------------------------------------------------------------

	public int getRowCount() {
		// The comments array alone sets the row count, which is why the other arrays must be at
		// least this long.
		return comments.length;
	}

	//-----------------------------------------------------------------------------------------
	
	public int getColumnCount() {
		return COLUMN_NAMES.length;
	}

	//-----------------------------------------------------------------------------------------
	
	public String getColumnName(int columnIndex) {
		return COLUMN_NAMES[columnIndex];
	}

	//-----------------------------------------------------------------------------------------
	
	public Class<?> getColumnClass(int columnIndex) {
		return COLUMN_CLASSES[columnIndex];
	}

	//-----------------------------------------------------------------------------------------
	
	public Object getValueAt(int rowIndex, int columnIndex) {
		switch (columnIndex) {
			case 0 : return clients[rowIndex].getName(); 
			// The stored rating is used as an index, so it must lie within the bounds of
			// SharedFile.RATING.
			case 1 : return SharedFile.RATING[ratings[rowIndex]];
			case 2 : return comments[rowIndex];
			default : return null;
		}
	}
	
	//-----------------------------------------------------------------------------------------

}
