/*
 * Turns a list of file names into distinct names with the number of times each occurs. It does
 * this by sorting, which puts equal names next to each other, and then counting each run. The
 * resulting parallel arrays back a two-column table of name and count.
 */
package lanrano.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class SearchResultFilenameTableModel extends AbstractTableModel {

	//-----------------------------------------------------------------------------------------

	private static final String[] COLUMN_NAMES = { "Filename", "Count" };
	/**
	 * Integer for the count column, so it reports a numeric type rather than text.
	 */
	private static final Class[] COLUMN_CLASSES = { String.class, Integer.class };

	//-----------------------------------------------------------------------------------------

	private String[] filenames;
	/**
	 * Parallel to filenames: counts[i] is how often filenames[i] appeared in the input.
	 */
	private Integer[] counts;
	
	//-----------------------------------------------------------------------------------------

	public SearchResultFilenameTableModel(String[] oldFilenames) {
		// sorting groups equal names so each run can be counted
		Arrays.sort(oldFilenames);
		// The empty string marks that no earlier name has been seen yet, so nothing is emitted on
		// the first element.
		String oldFilename = "";
		// Counts the repeats of the current name after its first occurrence; one is added when the
		// run is emitted.
		int count = 0;
		List<String> newFilenames = new ArrayList<String>();
		List<Integer> newCounts = new ArrayList<Integer>();
		for (String filename : oldFilenames) {
			if (!filename.equals(oldFilename)) {
				// A new name closes the previous run. For sorted input {"a","b","b"}, reaching "b"
				// emits "a" with a count of 0+1=1 and resets the count.
				if (!"".equals(oldFilename)) {
					newFilenames.add(oldFilename);
					count++;
					newCounts.add(count);
					count = 0;
				}
			}
			else {
				// A repeat of the current name; for {"a","b","b"}, the second "b" raises the count
				// to 1.
				count++;
			}
			oldFilename = filename;
		}
		// Emits the last run, which the loop never closes; in the example, "b" gets 1+1=2. An
		// empty input skips this step and yields no rows.
		if (!"".equals(oldFilename)) {
			newFilenames.add(oldFilename);
			count++;
			newCounts.add(count);
		}
		this.filenames = newFilenames.toArray(new String[newFilenames.size()]);
		this.counts = newCounts.toArray(new Integer[newCounts.size()]);
	}
	
	//-----------------------------------------------------------------------------------------

	public int getRowCount() {
		return filenames.length;
	}

	//-----------------------------------------------------------------------------------------

	public int getColumnCount() {
		return COLUMN_NAMES.length;
	}

	//-----------------------------------------------------------------------------------------
	
	public Class<?> getColumnClass(int columnIndex) {
		return COLUMN_CLASSES[columnIndex];
	}

	//-----------------------------------------------------------------------------------------

	public String getColumnName(int columnIndex) {
		return COLUMN_NAMES[columnIndex];
	}

	//-----------------------------------------------------------------------------------------

	public Object getValueAt(int rowIndex, int columnIndex) {
		switch (columnIndex) {
			case 0 : return filenames[rowIndex];
			case 1 : return counts[rowIndex];
			default : return null;
		}
	}
	
	//-----------------------------------------------------------------------------------------

}
