/*
 * Provides a search box that matches the entered text, ignoring case, as a substring of every file
 * name in each client's downloaded filelist. Each search opens a new result tab titled with the
 * search text, and the Close Tab button removes the selected tab. The regular expression, case,
 * and size options are created disabled, and actionSearch reads none of them. Both services must
 * be supplied through their setters before a search runs, since actionSearch calls them directly.
 */
package lanrano.gui;

import lanrano.application.Client;
import lanrano.application.DownloadService;
import lanrano.application.FilelistService;
import lanrano.application.SharedFile;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

public class SearchPanel extends JPanel {

	//-----------------------------------------------------------------------------------------

	private JFrame mainFrame;

	private Action searchAction;
	private Action closeTabAction;

	private JTextField searchTextField;
	private JTextField searchMinimumSizeTextField;
	private JTextField searchMaximumSizeTextField;
	
	private JCheckBox searchRegularExpression;
	private JCheckBox searchCaseSensitive;

	private JCheckBox searchMinimumSize;
	private JCheckBox searchMaximumSize;

	private JButton searchButton;

	private JTabbedPane searchTabbedPane;

	/**
	 * Supplied after construction; the filelist service provides clients and their files, and the
	 * download service is handed to each result panel.
	 */
	private FilelistService filelistService;
	private DownloadService downloadService;

	//-----------------------------------------------------------------------------------------

	public SearchPanel(JFrame frame) {
		super(new BorderLayout(5,5));

		mainFrame = frame;

		// Actions come first because the text field and the Search button are built from
		// searchAction in initializeComponents.
		initializeActions();
		initializeComponents();
		initializeLayout();
	}

	//-----------------------------------------------------------------------------------------

	/**
	 * Initialize the components.
	 */
	private void initializeComponents() {
		searchTextField = new JTextField();
		// Pressing Enter in the field fires the same search as the button.
		searchTextField.addActionListener(searchAction);

		// These option controls start disabled and are not consulted by actionSearch, so they have
		// no effect on results.
		searchRegularExpression = new JCheckBox("Regular Expression");
		searchRegularExpression.setEnabled(false);
		
		searchCaseSensitive = new JCheckBox("Case Sensitive");
		searchCaseSensitive.setEnabled(false);

		searchMinimumSize = new JCheckBox("Minimum Size");
		searchMinimumSize.setEnabled(false);
		
		searchMinimumSizeTextField = new JTextField(7);
		searchMinimumSizeTextField.setEnabled(false);

		searchMaximumSize = new JCheckBox("Maximum Size");
		searchMaximumSize.setEnabled(false);
		
		searchMaximumSizeTextField = new JTextField(7);
		searchMaximumSizeTextField.setEnabled(false);

		searchButton = new JButton(searchAction);

		searchTabbedPane = new JTabbedPane();
	}

	//-----------------------------------------------------------------------------------------

	/**
	 * Initialize the layout.
	 */
	private void initializeLayout() {
		setBorder(new EmptyBorder(5,5,5,5));
		add(createTopPanel(),BorderLayout.PAGE_START);
		add(searchTabbedPane,BorderLayout.CENTER);
		add(createButtonPanel(),BorderLayout.PAGE_END);
	}

	//-----------------------------------------------------------------------------------------

	/**
	 * Create the top panel
	 */
	private JComponent createTopPanel() {
		Box top = new Box(BoxLayout.PAGE_AXIS);
		top.add(createSearchTextPanel());
		top.add(Box.createVerticalStrut(5));
		top.add(createOptionsPanel());
		return top;
	}

	//-----------------------------------------------------------------------------------------

	/**
	 * Create the search text panel.
	 */
	private JComponent createSearchTextPanel() {
		JPanel panel = new JPanel(new BorderLayout(5,5));
		panel.add(new JLabel("Search Text:"),BorderLayout.LINE_START);
		panel.add(searchTextField,BorderLayout.CENTER);
		panel.add(searchButton,BorderLayout.LINE_END);
		return panel;
	}

	//-----------------------------------------------------------------------------------------

	/**
	 * Create the button panel.
	 */
	private JComponent createButtonPanel() {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.TRAILING,5,5));
		// The negative border offsets the 5-pixel FlowLayout gaps around the button, so it lines
		// up with the panel edge.
		panel.setBorder(new EmptyBorder(-5,-5,-5,-5));
		panel.add(new JButton(closeTabAction));
		return panel;
	}

	//-----------------------------------------------------------------------------------------

	/**
	 * Creates the options panel.
	 */
	private JComponent createOptionsPanel() {
		JPanel panel = new JPanel(new BorderLayout(5,5));
		panel.add(new JLabel("Options"),BorderLayout.LINE_START);
		panel.add(createOptionsField(),BorderLayout.CENTER);
		return panel;
	}

	//-----------------------------------------------------------------------------------------

	/**
	 * Create the option field
	 */
	private JComponent createOptionsField() {
		Box options = Box.createVerticalBox();
		options.setBorder(new EtchedBorder());

		Box row1 = Box.createHorizontalBox();
		options.add(row1);
		row1.add(searchRegularExpression);
		row1.add(Box.createHorizontalStrut(5));
		row1.add(searchCaseSensitive);

		options.add(Box.createVerticalStrut(5));

		Box row2 = Box.createHorizontalBox();
		options.add(row2);
		row2.add(searchMinimumSize);
		row2.add(searchMinimumSizeTextField);
		row2.add(Box.createHorizontalStrut(5));
		row2.add(searchMaximumSize);
		row2.add(searchMaximumSizeTextField);
		
		options.add(Box.createVerticalStrut(5));

		return options;
	}

	//-----------------------------------------------------------------------------------------

	/**
	 * Initialize the actions.
	 */
	private void initializeActions() {
		searchAction = new AbstractAction("Search") {
			public void actionPerformed(ActionEvent e) {
				actionSearch();
			}
		};
		
		closeTabAction = new AbstractAction("Close Tab") {
			public void actionPerformed(ActionEvent e) {
				actionCloseTab();
			}
		};
		
		// Starts disabled because there is no tab yet; actionSearch and actionCloseTab turn it
		// back on and off.
		closeTabAction.setEnabled(false);
	}

	//-----------------------------------------------------------------------------------------

	/**
	 * Sets the download service.
	 */
	public void setDownloadService(DownloadService service) {
		downloadService = service;
	}

	//-----------------------------------------------------------------------------------------

	/**
	 * Sets the filelist service.
	 */
	public void setFilelistService(FilelistService service) {
		filelistService = service;
	}

	//-----------------------------------------------------------------------------------------

	/**
	 * Executes the search action.
	 */
	protected void actionSearch() {
		// check if any clients are available. if not show message that
		// no filelist have been downloaded
		if (filelistService.getClients().length == 0) {
			// With no clients, the search stops here and no empty tab is created.
			JOptionPane.showMessageDialog(mainFrame, "No filelist have been found, so you won't find anything.", "", JOptionPane.WARNING_MESSAGE);
			return;
		}
		
		String searchString = searchTextField.getText();
		// The field is cleared so the next query starts fresh; the text survives as the tab title.
		searchTextField.setText("");
		
		SearchResultPanel searchResultPanel = new SearchResultPanel(mainFrame);
		searchResultPanel.setDownloadService(downloadService);
		// An empty query still opens a tab and matches every file, since every name contains the
		// empty string.
		searchTabbedPane.addTab(searchString,searchResultPanel);
		// The new tab is always the last one, so selecting index count minus one shows it.
		searchTabbedPane.setSelectedIndex(searchTabbedPane.getTabCount() - 1);
		closeTabAction.setEnabled(true);

		// Every client's full filelist is scanned on each search, so the cost grows with the total
		// number of shared files.
		for (Client client : filelistService.getClients()) {
			for (SharedFile sharedFile : filelistService.getClientFilelist(client)) {
				// Both sides are uppercased, so the query "song" matches "My_SONG.mp3", because
				// "MY_SONG.MP3" contains "SONG".
				if (sharedFile.getName().toUpperCase().contains(searchString.toUpperCase())) {
					searchResultPanel.addResultFile(new SearchResultTableModel.ResultFile(client,sharedFile.getName(),sharedFile.getLength(),sharedFile.getKey(),sharedFile.getComment(),sharedFile.getRating(),sharedFile.getBlockCount()));
				}
			}
		}
	}

	//-----------------------------------------------------------------------------------------

	/**
	 * Executes the close tab action.
	 */
	protected void actionCloseTab() {
		int index = searchTabbedPane.getSelectedIndex();
		// getSelectedIndex returns -1 when no tab exists, and then nothing is removed.
		if (index != -1) {
			searchTabbedPane.removeTabAt(index);
			// Closing the last tab disables the action until the next search adds one.
			closeTabAction.setEnabled(searchTabbedPane.getTabCount() > 0);
		}
	}

	//-----------------------------------------------------------------------------------------

}
