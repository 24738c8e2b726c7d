/*
 * Drives the main window and its dialogs through the frame's own action methods and checks what
 * they show and what they store. One window is built in @BeforeClass with user.home set to a
 * temporary directory, and every test shares that frame and its live Configuration, so settings
 * made in one test stay for the next. Actions that open a modal dialog or message are queued with
 * later, so the test can then reach the dialog through window, dismissMessage or choose. Actions
 * that open nothing modal run through onEdt. The Quit test starts this class's main in a second
 * JVM and reads the configuration that JVM saved.
 */
package lanrano.gui;

import static lanrano.TestSupport.choose;
import static lanrano.TestSupport.dismissMessage;
import static lanrano.TestSupport.field;
import static lanrano.TestSupport.find;
import static lanrano.TestSupport.later;
import static lanrano.TestSupport.onEdt;
import static lanrano.TestSupport.waitFor;
import static lanrano.TestSupport.window;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import lanrano.TestSupport;
import lanrano.application.Client;
import lanrano.application.FilelistService;
import lanrano.application.LanraNo;
import lanrano.application.SharedFile;
import lanrano.main.Configuration;
import lanrano.main.LoggingPreferences;
import lanrano.main.Main;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The window and its dialogs, run through the frame's own actions: start, node, preferences and
 * shared directories dialogs, search results, logging, About and Quit.
 */
public class MainFrameTest {

	/**
	 * The temporary directory used as user.home, where the frame saves .lanraNo/config.
	 */
	private static File home;
	private static MainFrame frame;
	/**
	 * Read from the frame by reflection, so the tests see the object the frame itself changes.
	 */
	private static Configuration configuration;

	@BeforeClass
	public static void start() throws Exception {
		home = Files.createTempDirectory("lanrano").toFile();
		// Set before Main is built so that the defaults are saved under the temporary home.
		System.setProperty("user.home", home.getPath());
		onEdt(Main::new);
		frame = window(MainFrame.class);
		configuration = (Configuration) field(frame, "configuration");
	}

	@AfterClass
	public static void close() throws Exception {
		onEdt(frame::dispose);
	}

	/** Started as a program of its own by the Quit test. */
	public static void main(String[] args) throws Exception {
		onEdt(Main::new);
		MainFrame quitting = window(MainFrame.class);
		((Configuration) field(quitting, "configuration")).setUsername("quitter");
		onEdt(quitting::actionQuit);
	}

	@Test
	public void startOpensTheWindowAndSavesTheDefaults() throws Exception {
		List<String> tabs = new ArrayList<String>();
		JTabbedPane tabbedPane = find(frame.getContentPane(), JTabbedPane.class);
		for (int i = 0; i < tabbedPane.getTabCount(); i++) {
			tabs.add(tabbedPane.getTitleAt(i));
		}
		assertEquals("[Downloads, Uploads, Search, Known Clients, Shared Files, Logging, Status, Services]", tabs.toString());
		JMenu menu = frame.getJMenuBar().getMenu(0);
		assertEquals("Freenet", menu.getText());
		assertEquals("Connect", menu.getItem(0).getText());
		assertEquals("About", frame.getJMenuBar().getMenu(1).getItem(0).getText());
		assertTrue(frame.isShowing());

		Properties saved = new Properties();
		saved.load(new FileInputStream(new File(home, ".lanraNo/config")));
		assertEquals("localhost", saved.getProperty("NodeAddress"));
		assertEquals("8481", saved.getProperty("NodePort"));
		// A new home gets a generated user name of twenty letters.
		assertTrue(saved.getProperty("Username").matches("[A-Za-z]{20}"));
		assertEquals(new File(home, ".lanraNo/incoming").getPath(), saved.getProperty("IncomingDirectory"));
		assertEquals("3", saved.getProperty("Logging.Event.Upload Request Service.Upload Request Added"));
	}

	@Test
	public void theNodeDialogTestsTheNodeAndKeepsTheSettings() throws Exception {
		later(frame::actionNode);
		NodeDialog dialog = window(NodeDialog.class);
		JTextField address = (JTextField) field(dialog, "nodeAddressField");
		JTextField port = (JTextField) field(dialog, "nodePortField");
		// 70000 lies above the largest TCP port, 65535, so the dialog rejects it before trying to
		// connect.
		onEdt(() -> port.setText("70000"));
		later(dialog::testNode);
		assertEquals("Port is invalid!", dismissMessage());
		onEdt(() -> port.setText("1"));
		later(dialog::testNode);
		assertTrue(dismissMessage().startsWith("Node not found"));
		onEdt(() -> {
			address.setText("127.0.0.1");
			port.setText(String.valueOf(nodePort()));
		});
		later(dialog::testNode);
		assertTrue(dismissMessage().startsWith("Node is: FcpNodeStub"));
		onEdt(dialog::okayAction);
		// The settings from OK are waited for rather than checked at once.
		waitFor("the node settings", 5000, () -> configuration.getNodePort() == nodePort());
		assertEquals("127.0.0.1", configuration.getNodeAddress());
	}

	/**
	 * Wraps the checked exception so the port can be read inside the lambdas passed to onEdt and
	 * waitFor.
	 */
	private static int nodePort() {
		try {
			return TestSupport.nodePort();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void preferencesAreEditedAndBrowsedAndKept() throws Exception {
		File temp = Files.createTempDirectory("temp").toFile();
		later(frame::actionPreferences);
		PreferencesDialog dialog = window(PreferencesDialog.class);
		onEdt(() -> {
			((JTextField) field(dialog, "clientNameTextField")).setText("Alice");
			dialog.networkNameTextField.setText("elsewhere");
		});
		// The browse action is fired with a null event, which is enough to open the directory
		// chooser.
		later(() -> ((Action) field(dialog, "tempDirectoryBrowseAction")).actionPerformed(null));
		choose(temp);
		waitFor("the chosen directory", 5000, () -> dialog.tempDirectoryTextField.getText().equals(temp.getPath()));
		onEdt(() -> ((Action) field(dialog, "restoreDefaultNetworkNameAction")).actionPerformed(null));
		// The network name is checked straight after "restore default", which replaces the typed
		// "elsewhere".
		assertEquals("lanraNo", dialog.networkNameTextField.getText());
		onEdt(dialog::okayAction);
		waitFor("the preferences", 5000, () -> "Alice".equals(configuration.getUsername()));
		assertEquals(temp.getPath(), configuration.getTempDirectory());
		assertEquals("lanraNo", configuration.getNetworkName());
	}

	@Test
	public void sharedDirectoriesAreAddedEditedAndDeleted() throws Exception {
		File first = Files.createTempDirectory("first").toFile();
		File second = Files.createTempDirectory("second").toFile();
		later(frame::actionSharedDirectories);
		SharedDirectoriesDialog dialog = window(SharedDirectoriesDialog.class);
		JTable table = (JTable) field(dialog, "sharedDirectoriesTable");
		later(dialog::actionAdd);
		choose(first);
		later(dialog::actionAdd);
		choose(second);
		waitFor("two rows", 5000, () -> table.getRowCount() == 2);
		onEdt(() -> {
			// Starting an edit in row 0 commits the text typed into row 1, so row 1 holds "/typed"
			// and row 0 stays in editing.
			table.editCellAt(1, 0);
			((JTextField) field(table.getCellEditor(), "textField")).setText("/typed");
			table.editCellAt(0, 0);
		});
		assertEquals("/typed", table.getValueAt(1, 0));
		assertEquals(0, table.getEditingRow());
		onEdt(() -> table.getCellEditor().cancelCellEditing());
		onEdt(() -> table.setRowSelectionInterval(0, 0));
		later(dialog::actionEdit);
		choose(second);
		// Edit replaces the selected row 0 with the chosen directory, so both rows now name
		// second.
		waitFor("the edited row", 5000, () -> second.getPath().equals(table.getValueAt(0, 0)));
		onEdt(() -> {
			// Row 0 is marked recursive and row 1 is deleted before OK, so one recursive entry for
			// second should remain.
			table.setValueAt(Boolean.TRUE, 0, 1);
			table.setRowSelectionInterval(1, 1);
			dialog.actionDelete();
			dialog.okayAction();
		});
		// The frame writes each entry's directory before its Recursive flag, so the wait takes both.
		waitFor("the shared directories", 5000, () -> configuration.getSharedDirectories().length == 1
				&& configuration.getSharedDirectories()[0].isRecursive());
		assertEquals(second.getPath(), configuration.getSharedDirectories()[0].getDirectory());

		List<TableModelEvent> loads = new ArrayList<TableModelEvent>();
		onEdt(() -> {
			SharedDirectoriesDialog loaded = new SharedDirectoriesDialog(frame);
			((JTable) field(loaded, "sharedDirectoriesTable")).getModel().addTableModelListener(loads::add);
			loaded.setSharedDirectories(configuration.getSharedDirectories());
			loaded.dispose();
		});
		// Loading the stored directories into a new dialog must fire exactly one table model
		// event.
		assertEquals(1, loads.size());
	}

	@Test
	public void searchesMergeResultsByKeyAndShowTheirNamesAndComments() throws Exception {
		SearchPanel search = (SearchPanel) field(frame, "searchPanel");
		later(search::actionSearch);
		assertTrue(dismissMessage().startsWith("No filelist have been found"));

		FilelistService filelists = ((LanraNo) field(frame, "lanraNo")).getFilelistService();
		// Client a's Movie.avi and client b's "movie copy.avi" share the key CHK@movie. The search
		// must merge them into one row with 2 in column 2, and notes.txt must not match.
		filelists.addClientFilelist(new Client("a"), new SharedFile[] { file("Movie.avi", "CHK@movie", "great", 4), file("notes.txt", "CHK@notes", "", 0) });
		filelists.addClientFilelist(new Client("b"), new SharedFile[] { file("movie copy.avi", "CHK@movie", "", 0) });
		onEdt(() -> ((JTextField) field(search, "searchTextField")).setText("MOVIE"));
		onEdt(search::actionSearch);
		JTabbedPane tabs = (JTabbedPane) field(search, "searchTabbedPane");
		assertEquals("MOVIE", tabs.getTitleAt(0));
		SearchResultPanel results = (SearchResultPanel) tabs.getComponentAt(0);
		JTable table = results.getResultTable();
		assertEquals(1, table.getRowCount());
		assertEquals(2, table.getValueAt(0, 2));

		onEdt(() -> table.setRowSelectionInterval(0, 0));
		later(results::actionShowFilenames);
		SearchResultFilenameDialog names = window(SearchResultFilenameDialog.class);
		assertEquals(2, find(names.getContentPane(), JTable.class).getRowCount());
		onEdt(names::dispose);
		later(results::actionShowComments);
		SearchResultCommentDialog comments = window(SearchResultCommentDialog.class);
		JTable commentTable = find(comments.getContentPane(), JTable.class);
		// Only a's comment "great" is listed, so the empty comment from b adds no row.
		assertEquals(1, commentTable.getRowCount());
		assertTrue(rowText(commentTable, 0).contains("great"));
		onEdt(comments::dispose);

		onEdt(() -> {
			// The Search tab is selected first so that the table is showing, which a popup menu
			// needs before it can be shown over it. The event is a right-button release marked as
			// a popup trigger.
			find(frame.getContentPane(), JTabbedPane.class).setSelectedComponent(search);
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, true, MouseEvent.BUTTON3));
		});
		JPopupMenu popup = (JPopupMenu) field(results, "popupMenu");
		assertTrue(popup.isVisible());
		onEdt(() -> popup.setVisible(false));

		List<TableModelEvent> changes = new ArrayList<TableModelEvent>();
		results.getTableModel().addTableModelListener(changes::add);
		onEdt(() -> {
			// The first file with a new key inserts row 1 after the MOVIE row. The second file
			// with the same key updates that row instead of adding one.
			results.addResultFile(new SearchResultTableModel.ResultFile(new Client("c"), "new.avi", 10, "CHK@new", "", 0, 1));
			results.addResultFile(new SearchResultTableModel.ResultFile(new Client("d"), "new.avi", 10, "CHK@new", "", 0, 1));
		});
		assertEquals(TableModelEvent.INSERT, changes.get(0).getType());
		assertEquals(TableModelEvent.UPDATE, changes.get(1).getType());
		assertEquals(1, changes.get(1).getFirstRow());

		onEdt(search::actionCloseTab);
		assertEquals(0, tabs.getTabCount());
	}

	/**
	 * Every file gets length 10. The search test uses the same length for its result files.
	 */
	private static SharedFile file(String name, String key, String comment, int rating) {
		SharedFile file = new SharedFile();
		file.setName(name);
		file.setKey(key);
		file.setLength(10);
		file.setComment(comment);
		file.setRating(rating);
		return file;
	}

	/**
	 * Joins all cells of a row so a check can find a value without knowing its column.
	 */
	private static String rowText(JTable table, int row) {
		StringBuilder text = new StringBuilder();
		for (int column = 0; column < table.getColumnCount(); column++) {
			text.append(table.getValueAt(row, column)).append(' ');
		}
		return text.toString();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void loggingGoesToTheListOrTheFileAsSetPerEvent() throws Exception {
		LoggingPreferencesPanel panel = (LoggingPreferencesPanel) field(frame, "loggingPreferencesPanel");
		LoggingPreferences preferences = (LoggingPreferences) field(frame, "loggingPreferences");
		File logfile = File.createTempFile("lanrano", ".log");
		JList services = (JList) field(panel, "serviceList");
		onEdt(() -> services.setSelectedValue("Clipboard Service", true));
		JPanel clipboardPanel = ((Map<String, JPanel>) field(panel, "servicePanels")).get("Clipboard Service");
		// The service's panel has a parent only once selecting the service has put it on screen.
		waitFor("the service's events", 5000, () -> clipboardPanel.getParent() != null);
		onEdt(() -> {
			// Clicking turns GUI logging of "URL Found" off, as the next assertion shows. Choosing
			// the file radio button then sends that event to the typed log file.
			checkBox(clipboardPanel, "URL Found", "GUI").doClick();
			((JTextField) field(panel, "logfileTextField")).setText(logfile.getPath());
			((JRadioButton) field(panel, "logfileFileRadioButton")).doClick();
		});
		assertFalse(preferences.getGUILogging("Clipboard Service", "URL Found"));
		assertEquals(logfile.getPath(), preferences.getLogfile());

		onEdt(() -> frame.urlFound("CHK@tofile"));
		// With the list off and the file chosen, the event is written to the file as exactly one
		// line.
		assertEquals("Clipboard Service: URL Found: CHK@tofile.\n", new String(Files.readAllBytes(logfile.toPath())));
		onEdt(() -> {
			// Turns list logging back on and switches file logging to stderr before the next
			// event.
			checkBox(clipboardPanel, "URL Found", "GUI").doClick();
			((JRadioButton) field(panel, "logfileStderrRadioButton")).doClick();
			frame.urlFound("CHK@tolist");
		});
		assertEquals("stderr", preferences.getLogfile());
		DefaultListModel messages = frame.messageListModel;
		waitFor("the message in the list", 5000, () -> messages.size() > 0
				&& messages.lastElement().toString().endsWith("Clipboard Service: URL Found: CHK@tolist."));
		// The first event must not have reached the list while GUI logging was off.
		for (Object message : messages.toArray()) {
			assertFalse(message.toString().contains("CHK@tofile"));
		}
		onEdt(() -> frame.actionClearMessages());
		assertEquals(0, messages.size());
	}

	/**
	 * Finds the box by its "Event Name" and "Log Channel" client properties and fails the test if
	 * no box has both.
	 */
	private static JCheckBox checkBox(JPanel panel, String event, String channel) {
		List<JCheckBox> boxes = new ArrayList<JCheckBox>();
		collect(panel, boxes);
		for (JCheckBox box : boxes) {
			if (event.equals(box.getClientProperty("Event Name")) && channel.equals(box.getClientProperty("Log Channel"))) {
				return box;
			}
		}
		throw new AssertionError("no check box for " + event);
	}

	private static void collect(java.awt.Container container, List<JCheckBox> boxes) {
		for (Component component : container.getComponents()) {
			// Check boxes are tested before containers, so a box's own children are never
			// searched.
			if (component instanceof JCheckBox) {
				boxes.add((JCheckBox) component);
			} else if (component instanceof java.awt.Container) {
				collect((java.awt.Container) component, boxes);
			}
		}
	}

	@Test
	public void aboutShowsTheVersionAndQuitSavesTheConfiguration() throws Exception {
		later(frame::actionAbout);
		assertTrue(dismissMessage().contains("lanraNo 0.1"));

		File quitHome = Files.createTempDirectory("quit").toFile();
		Process quit = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"-Duser.home=" + quitHome.getPath(), MainFrameTest.class.getName()).inheritIO().start();
		// Exit code 0 shows that the child JVM's main ran to the end and quit.
		assertEquals(0, quit.waitFor());
		Properties saved = new Properties();
		saved.load(new FileInputStream(new File(quitHome, ".lanraNo/config")));
		assertEquals("quitter", saved.getProperty("Username"));
	}
}
