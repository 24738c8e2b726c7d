/*
 * Collects search results into table rows, one row per distinct file key, and keeps per-key side
 * lists of names, clients, comments and ratings for the dialogs. addFile merges results by key: a
 * repeat raises the stored row's availability, and every result still appends its name and client
 * to the side lists. Only a result with a comment or a positive rating adds entries to the comment
 * lists. getValueAt serves the four display columns, plus column -1, which returns the ResultFile
 * itself.
 */
package lanrano.gui;

import lanrano.application.Client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

public class SearchResultTableModel extends AbstractTableModel {

	/**
	 * columnNames and columnClasses are parallel by column index, and getValueAt's cases 0 to 3
	 * must return objects of the listed class in the same order.
	 */
	private static final String[] columnNames = {"File", "Size", "Availability", "Hash"};
	private static final Class[] columnClasses = {String.class, Long.class, Integer.class, String.class};

	private List<ResultFile> files = new ArrayList<ResultFile>();
	/**
	 * All maps are keyed by the file key without its "freenet:" prefix. fileNameClients and
	 * fileNames get one entry per addFile call. fileComments, fileRatings and fileCommentClients
	 * grow together, so index i in each refers to the same result.
	 */
	private Map<String,List<Client>> fileNameClients = new HashMap<String,List<Client>>();
	private Map<String,List<String>> fileNames = new HashMap<String,List<String>>();
	private Map<String,List<Client>> fileCommentClients = new HashMap<String,List<Client>>();
	private Map<String,List<String>> fileComments = new HashMap<String,List<String>>();
	private Map<String,List<Integer>> fileRatings = new HashMap<String,List<Integer>>();
	
	public void addFile(ResultFile file) {
		String key = file.getKey();
		// contains and indexOf use ResultFile.equals, which compares keys only. A second result
		// with the same key therefore updates the first stored instance, whose name and length
		// stay in the row. For example, the third result for one key leaves availability at 3.
		if (files.contains(file)) {
			int index = files.indexOf(file);
			files.get(index).setAvailability(files.get(index).getAvailability()+1);
			fireTableRowsUpdated(index, index);
		}
		else {
			files.add(file);
			fireTableRowsInserted(files.size()-1, files.size()-1);
		}
		List<Client> clients = fileNameClients.get(key);
		if (clients == null) {
			clients = new ArrayList<Client>();
			fileNameClients.put(key, clients);
		}
		clients.add(file.getClient());
		List<String> names = fileNames.get(key);
		if (names == null) {
			names = new ArrayList<String>();
			fileNames.put(key, names);
		}
		names.add(file.getName());
		String comment = file.getComment();
		int rating = file.getRating();
		Client clientComment = file.getClient();
		// A result counts as commented if its comment is non-empty or its rating is above 0. A
		// null comment with rating 3 is still stored, with a null entry in the comment list.
		if ((comment!=null && comment.length()!=0) || rating>0) {
			List<String> comments = fileComments.get(key);
			if (comments == null) {
				comments = new ArrayList<String>();
				fileComments.put(key, comments);
			}
			List<Integer> ratings = fileRatings.get(key);
			if (ratings == null) {
				ratings = new ArrayList<Integer>();
				fileRatings.put(key, ratings);
			}
			List<Client> commentclients = fileCommentClients.get(key);
			if (commentclients == null) {
				commentclients = new ArrayList<Client>();
				fileCommentClients.put(key, commentclients);
			}
			comments.add(comment);
			ratings.add(Integer.valueOf(rating));
			commentclients.add(clientComment);
		}
	}
	
	public String[] getFilenames(String key) {
		// The prefix "freenet:" is 8 characters long, so "freenet:XYZ" is looked up as "XYZ",
		// matching how ResultFile stores keys.
		if (key.startsWith("freenet:")) {
			key = key.substring(8);
		}
		List<String> names = fileNames.get(key);
		if (names != null) {
			return names.toArray(new String[names.size()]);
		}
		else {
			return new String[0];
		}
	}
	
	/**
	 * This is true once any result for the key carried a comment or a rating. No prefix is
	 * stripped here, so the key must already be in stored form.
	 */
	public boolean hasComments(String key) {
		return fileComments.get(key) != null;
	}
	
	public Client[] getCommentClients(String key) {
		List<Client> commentclients = fileCommentClients.get(key);
		if (commentclients != null) {
			return commentclients.toArray(new Client[commentclients.size()]);
		}
		else {
			return new Client[0];
		}
	}
	
	public String[] getComments(String key) {
		List<String> comments = fileComments.get(key);
		if (comments != null) {
			return comments.toArray(new String[comments.size()]);
		}
		else {
			return new String[0];
		}
	}
	
	/**
	 * The stored Integers are unboxed into a new array in insertion order, and an unknown key
	 * gives an empty array.
	 */
	public int[] getRatings(String key) {
		List<Integer> ratings = fileRatings.get(key);
		if (ratings != null) {
			int[] intratings = new int[ratings.size()];
			int i=0;
			for(Integer rating : ratings) {
				intratings[i++] = rating;
			}
			return intratings;
		}
		else {
			return new int[0];
		}
	}
	
	public String getColumnName(int column) {
		return columnNames[column];
	}
	
	public Class<?> getColumnClass(int column) {
		return columnClasses[column];
	}
	
	public int getRowCount() {
		return files.size();
	}
	
	public int getColumnCount() {
		return columnNames.length;
	}
	
	/**
	 * Columns outside -1 to 3 return null. The numbers are boxed to match columnClasses, which
	 * JTable uses to pick renderers.
	 */
	public Object getValueAt(int row, int column) {
		ResultFile file = files.get(row);
		switch (column) {
			case -1:
				return file;
			case 0:
				return file.getName();
			case 1:
				return new Long(file.getLength());
			case 2:
				return new Integer(file.getAvailability());
			case 3:
				return file.getKey();
			default:
				return null;
		}
	}
	
	/**
	 * Everything in a ResultFile is fixed except availability. Identity depends on the key alone,
	 * so results from different clients for the same key are the same row.
	 */
	public static class ResultFile {
		private final Client client;
		private final String name;
		private final long length;
		private final String key;
		private final String comment;
		private final int rating;
		private int availability;
		private final int blockCount;
		
		public ResultFile(Client client, String name, long length, String key, String comment, int rating, int blockCount) {
			this.client = client;
			this.name = name;
			this.length = length;
			// The key is stored without the "freenet:" prefix; the model's maps and equality rely
			// on this form.
			this.key = key.startsWith("freenet:") ? key.substring(8) : key;
			this.comment = comment;
			this.rating = rating;
			// Availability counts the results that share this key. It starts at 1 and is raised
			// only by addFile.
			this.availability = 1;
			this.blockCount = blockCount;
		}
		
		public Client getClient() {
			return client;
		}
		
		public int getAvailability() {
			return availability;
		}
		
		public void setAvailability(int availability) {
			this.availability = availability;
		}
		
		public String getKey() {
			return key;
		}
		
		public long getLength() {
			return length;
		}
		
		public String getName() {
			return name;
		}
		
		/**
		 * Name, length, client and comment are ignored, which is what lets addFile merge results.
		 * hashCode uses the same key, so the two stay consistent.
		 */
		public boolean equals(Object other) {
			if (other != null && other instanceof ResultFile) {
				return ((ResultFile)other).key.equals(key);
			}
			else {
				return false;
			}
		}
		
		public int hashCode() {
			return key.hashCode();
		}
		
		public String getComment() {
			return comment;
		}
		
		public int getRating() 
		{
			return rating;
		}
		
		public int getBlockCount() {
			return blockCount;
		}
	}
	
}
