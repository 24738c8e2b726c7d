/*
 * Shows an editable form for the username, temporary and incoming directories and network name,
 * plus a read-only client ID. Each setter stores a committed value and also shows it in its text
 * field, and the getters return only committed values. Edits in the text fields, including ones
 * made by the Browse and Default buttons, reach those values only when okayAction copies all four
 * fields back. Cancel just hides the dialog. The constructor must build the actions before the
 * content pane, because the buttons are created from those actions.
 */
package lanrano.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class PreferencesDialog extends OkayCancelDialog {

	//-----------------------------------------------------------------------------------------

	private Action tempDirectoryBrowseAction;
	/**
	 * Built in createActions and shared with the buttons that createContentPane makes from them,
	 * so the order of those two calls matters.
	 */
	private Action incomingDirectoryBrowseAction;
	private Action restoreDefaultNetworkNameAction;
	
	private JTextField clientNameTextField;
	/**
	 * Shows the ID passed to setClientID; it is read-only and okayAction never reads it, so it is
	 * display only.
	 */
	private JTextField clientIdTextField;

	/**
	 * Protected like the other directory and network fields, so subclasses can reach the live,
	 * uncommitted text.
	 */
	protected JTextField tempDirectoryTextField;
	protected JTextField incomingDirectoryTextField;

	protected JTextField networkNameTextField;
	
	/**
	 * Committed values: they change only through the setters or okayAction, so they lag behind
	 * whatever the user has typed until OK is pressed.
	 */
	private String clientName;
	private String tempDirectory;
	private String incomingDirectory;
	private String networkName;

	//-----------------------------------------------------------------------------------------

	public PreferencesDialog(JFrame parent) {
		super(parent,"Preferences");

		// Must run before initialize, because createContentPane passes these action fields to new
		// JButtons; if they were still null, the buttons would have no label and no behaviour.
		createActions();
		
		initialize();
		
		// Sizes the dialog to the preferred sizes of the finished content pane, which includes the
		// 20-column temporary directory field.
		pack();
	}
	
	//-----------------------------------------------------------------------------------------
	
	public String getUsername() {
		return clientName;
	}
	
	//-----------------------------------------------------------------------------------------
	
	public void setUsername(String name) {
		// Updates the committed value and the visible field together, so pressing Cancel right
		// after still leaves getUsername returning this name.
		clientName = name;
		clientNameTextField.setText(clientName);
	}
	
	//-----------------------------------------------------------------------------------------

	public void setClientID(String clientID) {
		// Unlike the other setters, this stores nothing; the ID lives only in the text field.
		clientIdTextField.setText(clientID);
	}
	
	//-----------------------------------------------------------------------------------------

	public String getIncomingDirectory() {
		return incomingDirectory;
	}
	
	//-----------------------------------------------------------------------------------------
	
	public void setIncomingDirectory(String directory) {
		incomingDirectory = directory;
		incomingDirectoryTextField.setText(incomingDirectory);
	}

	//-----------------------------------------------------------------------------------------
	
	public String getTempDirectory() {
		return tempDirectory;
	}
	
	//-----------------------------------------------------------------------------------------
	
	public void setTempDirectory(String directory) {
		tempDirectory = directory;
		tempDirectoryTextField.setText(tempDirectory);
	}

	//-----------------------------------------------------------------------------------------
	
	public String getNetworkName() {
		return networkName;
	}

	//-----------------------------------------------------------------------------------------
	
	public void setNetworkName(String name) {
		networkName = name;
		networkNameTextField.setText(networkName);
	}

	//-----------------------------------------------------------------------------------------

	private void initialize() {
		setContentPane(createContentPane());
	}

	//-----------------------------------------------------------------------------------------
	
	private Container createContentPane() {
		// The pane is three sections, each a bold HTML heading followed by a grid sub-panel
		// indented 24 pixels.
		JPanel panel = new JPanel(new LineLayout(6));

		panel.add(new JLabel("<html><b>Identity</b></html>"));
		
		GridBagLayout grid1 = new GridBagLayout();
		
		JPanel panel1 = new JPanel(grid1);
		panel1.setBorder(new EmptyBorder(0,24,0,0));
		panel.add(panel1);
		
		JLabel usernameLabel = new JLabel("Username:");
		// Makes the label plain so that only the section headings stand out as bold.
		usernameLabel.setFont(usernameLabel.getFont().deriveFont(Font.PLAIN));
		usernameLabel.setDisplayedMnemonic('u');
		
		clientNameTextField = new JTextField();
		// Ties the 'u' mnemonic to the text field, so the mnemonic key moves focus into the
		// username field.
		usernameLabel.setLabelFor(clientNameTextField);

		// Column 0 holds labels with no weight; column 1 gets weightx 1.0 and fills horizontally,
		// so the text field takes all extra width.
		panel1.add(usernameLabel,new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.LINE_START,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
		panel1.add(clientNameTextField,new GridBagConstraints(1,0,1,1,1.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(0,6,0,0),0,0));
		
		JLabel idLabel = new JLabel("ID:");
		idLabel.setFont(idLabel.getFont().deriveFont(Font.PLAIN));
		
		clientIdTextField = new JTextField();
		clientIdTextField.setEditable(false);
		
		// The 6-pixel top inset separates the second row; the same spacing is used in every grid
		// below.
		panel1.add(idLabel,new GridBagConstraints(0,1,1,1,0.0,0.0,GridBagConstraints.LINE_START,GridBagConstraints.NONE,new Insets(6,0,0,0),0,0));
		panel1.add(clientIdTextField,new GridBagConstraints(1,1,1,1,1.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(6,6,0,0),0,0));

		JLabel directoryLabel = new JLabel("<html><b>Directory</b></html>");
		// The 12-pixel top border separates this section from the one above.
		directoryLabel.setBorder(new EmptyBorder(12,0,0,0));
		panel.add(directoryLabel);

		GridBagLayout grid2 = new GridBagLayout();
		
		JPanel panel2 = new JPanel(grid2);
		panel2.setBorder(new EmptyBorder(0,24,0,0));
		panel.add(panel2);

		JLabel tempDirectoryLabel = new JLabel("Temporary directory:");
		tempDirectoryLabel.setFont(tempDirectoryLabel.getFont().deriveFont(Font.PLAIN));
		tempDirectoryLabel.setDisplayedMnemonic('t');

		// The 20 columns set the preferred width of the directory column; the incoming field
		// shares column 1 of the same grid and is stretched to that width.
		tempDirectoryTextField = new JTextField(20);
		tempDirectoryLabel.setLabelFor(tempDirectoryTextField);
		
		JButton tempDirectoryBrowseButton = new JButton(tempDirectoryBrowseAction);
		
		panel2.add(tempDirectoryLabel,new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.LINE_START,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
		// The 6-pixel right inset keeps the field from touching its Browse button in column 2.
		panel2.add(tempDirectoryTextField,new GridBagConstraints(1,0,1,1,1.0,0.0,GridBagConstraints.LINE_START,GridBagConstraints.HORIZONTAL,new Insets(0,6,0,6),0,0));
		panel2.add(tempDirectoryBrowseButton,new GridBagConstraints(2,0,1,1,0.0,0.0,GridBagConstraints.LINE_START,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));

		JLabel incomingDirectoryLabel = new JLabel("Incoming directory:");
		incomingDirectoryLabel.setFont(incomingDirectoryLabel.getFont().deriveFont(Font.PLAIN));
		incomingDirectoryLabel.setDisplayedMnemonic('i');

		incomingDirectoryTextField = new JTextField();
		incomingDirectoryLabel.setLabelFor(incomingDirectoryTextField);
		
		JButton incomingDirectoryBrowseButton = new JButton(incomingDirectoryBrowseAction);

		panel2.add(incomingDirectoryLabel,new GridBagConstraints(0,1,1,1,0.0,0.0,GridBagConstraints.LINE_START,GridBagConstraints.NONE,new Insets(6,0,0,0),0,0));
		panel2.add(incomingDirectoryTextField,new GridBagConstraints(1,1,1,1,1.0,0.0,GridBagConstraints.LINE_START,GridBagConstraints.HORIZONTAL,new Insets(6,6,0,6),0,0));
		panel2.add(incomingDirectoryBrowseButton,new GridBagConstraints(2,1,1,1,0.0,0.0,GridBagConstraints.LINE_START,GridBagConstraints.NONE,new Insets(6,0,0,0),0,0));
		
		JLabel networkingLabel = new JLabel("<html><b>Network Settings</b></html>");
		networkingLabel.setBorder(new EmptyBorder(12,0,0,0));
		panel.add(networkingLabel);

		GridBagLayout grid3 = new GridBagLayout();
		
		JPanel panel3 = new JPanel(grid3);
		panel3.setBorder(new EmptyBorder(0,24,0,0));
		panel.add(panel3);

		// Loads the warning icon from the classpath resource "/img/warning.png".
		JLabel warningLabel = new JLabel("This value should only be changed if you really know what you are doing!",IconLoader.loadIcon("/img/warning.png"),SwingConstants.LEADING);
		warningLabel.setIconTextGap(12);
		warningLabel.setAlignmentY(Component.TOP_ALIGNMENT);
		warningLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		warningLabel.setFont(warningLabel.getFont().deriveFont(Font.PLAIN));
		warningLabel.setForeground(Color.RED);

		// Spans all three columns, so the warning sits above the label, field and Default button
		// of the row below.
		panel3.add(warningLabel,new GridBagConstraints(0,0,3,1,1.0,0.0,GridBagConstraints.LINE_START,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));

		JLabel networkNameLabel = new JLabel("Network name:");
		networkNameLabel.setFont(networkNameLabel.getFont().deriveFont(Font.PLAIN));
		networkNameLabel.setDisplayedMnemonic('n');
		
		networkNameTextField = new JTextField();
		networkNameLabel.setLabelFor(networkNameTextField);

		// A weighty of 1.0 on this row gives it any extra vertical space, which keeps the warning
		// row packed at the top.
		panel3.add(networkNameLabel,new GridBagConstraints(0,1,1,1,0.0,1.0,GridBagConstraints.LINE_START,GridBagConstraints.NONE,new Insets(6,0,0,0),0,0));
		panel3.add(networkNameTextField,new GridBagConstraints(1,1,1,1,1.0,1.0,GridBagConstraints.LINE_START,GridBagConstraints.HORIZONTAL,new Insets(6,6,0,0),0,0));
		panel3.add(new JButton(restoreDefaultNetworkNameAction),new GridBagConstraints(2,1,1,1,0.0,0.0,GridBagConstraints.LINE_START,GridBagConstraints.NONE,new Insets(6,6,0,0),0,0));

		return panel;
	}
	
	//-----------------------------------------------------------------------------------------

	private void createActions() {
		tempDirectoryBrowseAction = new AbstractAction("Browse") {
			public void actionPerformed(ActionEvent e) {
				// The chooser opens at the field's current text. A null result means the user
				// cancelled, and the field is left as it was.
				String directory = browseForDirectory(tempDirectoryTextField.getText());
				if (directory != null) {
					tempDirectoryTextField.setText(directory);
				}
			}
		};
		tempDirectoryBrowseAction.putValue(AbstractAction.SHORT_DESCRIPTION,"Change temporary directory");
		// Both Browse actions are visible together, so this one takes 'B' and the incoming one
		// takes 'R' to keep their mnemonics distinct.
		tempDirectoryBrowseAction.putValue(AbstractAction.MNEMONIC_KEY,(int)'B');

		incomingDirectoryBrowseAction = new AbstractAction("Browse") {
			public void actionPerformed(ActionEvent e) {
				String directory = browseForDirectory(incomingDirectoryTextField.getText());
				if (directory != null) {
					incomingDirectoryTextField.setText(directory);
				}
			}
		};
		incomingDirectoryBrowseAction.putValue(AbstractAction.SHORT_DESCRIPTION,"Change incoming directory");
		incomingDirectoryBrowseAction.putValue(AbstractAction.MNEMONIC_KEY,(int)'R');
		
		restoreDefaultNetworkNameAction = new AbstractAction("Default") {
			public void actionPerformed(ActionEvent e) {
				// This only fills the field; networkName changes only if the user then presses OK.
				networkNameTextField.setText("lanraNo");
			}
		};
		restoreDefaultNetworkNameAction.putValue(AbstractAction.SHORT_DESCRIPTION,"Restores the default network name");
		restoreDefaultNetworkNameAction.putValue(AbstractAction.MNEMONIC_KEY,(int)'D');
	}
	
	//-----------------------------------------------------------------------------------------
	
	protected void cancelAction() {
		// Nothing is copied back, so the getters keep their previous values, but the text fields
		// keep the abandoned edits until a setter overwrites them.
		setVisible(false);
	}
	
	//-----------------------------------------------------------------------------------------
	
	protected void okayAction() {
		// All four editable fields are committed together; the client ID field is not read.
		clientName = clientNameTextField.getText();
		incomingDirectory = incomingDirectoryTextField.getText();
		tempDirectory = tempDirectoryTextField.getText();
		networkName = networkNameTextField.getText();
		
		setVisible(false);
	}
	
	//-----------------------------------------------------------------------------------------
	
	protected String browseForDirectory(String startDirectory) {
		JFileChooser chooser = new JFileChooser(startDirectory);
		// Limits the selection to directories, so the returned path always names a directory
		// chosen in the dialog.
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if (chooser.showDialog(this,"Choose") == JFileChooser.APPROVE_OPTION) {
			// Returns the full path of the chosen directory; any other close of the dialog yields
			// null, which callers treat as "no change".
			return chooser.getSelectedFile().getPath();
		}
		else {
			return null;
		}
	}

}
