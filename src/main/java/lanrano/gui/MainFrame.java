/*
 * The main Swing window that starts and stops the application object, edits its configuration
 * through dialogs, and reports every event its services fire. The constructor builds the panels,
 * registers this frame as a listener on the application and on each sub-service, gives the panels
 * their services, and then lays out the actions, toolbar, tabs, message list and key field. Every
 * callback goes through logMessage. Depending on the logging preferences, logMessage sends a
 * formatted line to the on-screen list on the event thread, to a log file, or to both. A few
 * callbacks also update the status panel. The configuration field is set only by setConfiguration,
 * and the preferences, node, shared-directories and quit actions all dereference it, so it must be
 * set before any of them runs.
 */
package lanrano.gui;

import lanrano.application.AnnouncementListener;
import lanrano.application.Client;
import lanrano.application.ClientListener;
import lanrano.application.ClipboardListener;
import lanrano.application.DiscoveryListener;
import lanrano.application.DownloadListener;
import lanrano.application.FilelistCollectorListener;
import lanrano.application.FilelistInsertListener;
import lanrano.application.FilelistListener;
import lanrano.application.LanraNo;
import lanrano.application.FreenetFile;
import lanrano.application.Service;
import lanrano.application.ServiceListener;
import lanrano.application.ServiceThread;
import lanrano.application.SharedFile;
import lanrano.application.SharedFileListener;
import lanrano.application.UploadFile;
import lanrano.application.UploadListener;
import lanrano.application.UploadRequest;
import lanrano.application.UploadRequestDiscoveryListener;
import lanrano.application.UploadRequestInsertListener;
import lanrano.application.UploadRequestListener;
import lanrano.main.Configuration;
import lanrano.main.LoggingPreferences;
import lanrano.main.Version;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * One object implements all fourteen listener interfaces, so every service event the application
 * produces reaches this frame, whichever service sends it.
 */
public class MainFrame extends JFrame
	implements ServiceListener, SharedFileListener, FilelistInsertListener,
		FilelistCollectorListener, DownloadListener, UploadRequestInsertListener,
		UploadRequestDiscoveryListener, DiscoveryListener, AnnouncementListener,
		ClientListener, ClipboardListener, FilelistListener, UploadListener,
		UploadRequestListener {

	/**
	 * Null until setConfiguration is called; every dialog action and actionQuit read and write
	 * through it.
	 */
	private Configuration configuration;
	/**
	 * The service callbacks compare against this reference, and against the sub-services it
	 * returns, to decide which status row an event belongs to.
	 */
	private LanraNo lanraNo;

	/**
	 * The menu and the toolbar share these Action objects, so enabling or disabling one greys out
	 * both its menu item and its toolbar button together.
	 */
	private Action connectAction;
	private Action disconnectAction;
	private Action nodeAction;
	private Action quitAction;
	private Action preferencesAction;
	private Action sharedDirectoriesAction;
	private Action aboutAction;
	private Action downloadKeyAction;
	private Action clearMessagesAction;

	/**
	 * This default instance lets logMessage run before a configuration exists; setConfiguration
	 * replaces it with the configuration's own preferences.
	 */
	private LoggingPreferences loggingPreferences = new LoggingPreferences();

	protected JList messageList;
	/**
	 * The model also serves as the lock for appending and clearing messages, so an append on the
	 * event thread and a clear never interleave.
	 */
	protected DefaultListModel messageListModel = new DefaultListModel();

	private StatusPanel statusPanel;
	private DownloadFilesPanel downloadFilesPanel;
	private UploadFilesPanel uploadFilesPanel;
	private KnownClientsPanel knownClientsPanel;
	private SharedFilesPanel sharedFilesPanel;
	private LoggingPreferencesPanel loggingPreferencesPanel;
	private SearchPanel searchPanel;
	private ServicesPanel servicesPanel;
	private JTextField keyField;

	/**
	 * The application is passed in at construction, while the configuration arrives later through
	 * setConfiguration.
	 */
	public MainFrame(LanraNo lanraNo) {
		super("lanraNo " + Version.getVersion());
		// Panels must exist before setLanraNo, which hands each of them its service; reversing
		// these two calls would dereference null panel fields.
		createComponents();
		setLanraNo(lanraNo);

		getContentPane().setLayout(new BorderLayout());
		// The frame does not close by itself, so closing the window always takes the same path as
		// the Quit action and saves the configuration first.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				actionQuit();
			}
		});

		createActions();
		createToolbar();
		createContent();
		setJMenuBar(createMenuBar());
		// pack lays out the components first, and setSize then overrides the packed size with a
		// fixed 750 by 550 window.
		pack();
		setSize(750, 550);
	}

	/**
	 * The menu holds the same actions as the toolbar, grouped the same way, plus a Help menu
	 * holding only the about action.
	 */
	private JMenuBar createMenuBar() {
		JMenuBar menuBar  = new JMenuBar();

		JMenu freenetMenu = new JMenu("Freenet");
		menuBar.add(freenetMenu);

		freenetMenu.add(connectAction);
		freenetMenu.add(disconnectAction);
			freenetMenu.addSeparator();
		freenetMenu.add(nodeAction);
		freenetMenu.add(preferencesAction);
		freenetMenu.add(sharedDirectoriesAction);
			freenetMenu.addSeparator();
		freenetMenu.add(quitAction);

		JMenu helpMenu = new JMenu("Help");
		menuBar.add(helpMenu);

		helpMenu.add(aboutAction);
		return menuBar;
	}

	/**
	 * Each action only forwards to an action* method, so a key press in the field, a button, a
	 * menu item and a window event can share one code path. Icons are loaded from classpath
	 * resource paths. The download-key and clear-messages actions get no icon because they appear
	 * only as buttons next to the key field.
	 */
	private void createActions() {
		connectAction = new AbstractAction("Connect") {
			public void actionPerformed(ActionEvent e) {
				actionConnect();
			}
		};
		connectAction.putValue(
			Action.SMALL_ICON,
			IconLoader.loadIcon("/img/connect.png"));

		disconnectAction = new AbstractAction("Disconnect") {
			public void actionPerformed(ActionEvent e) {
				actionDisconnect();
			}
		};
		disconnectAction.putValue(
			Action.SMALL_ICON,
			IconLoader.loadIcon("/img/disconnect.png"));
		// Disconnect starts disabled and is enabled only when serviceStarted reports that the
		// application itself is running.
		disconnectAction.setEnabled(false);

		preferencesAction = new AbstractAction("Preferences") {
			public void actionPerformed(ActionEvent e) {
				actionPreferences();
			}
		};
		preferencesAction.putValue(
			Action.SMALL_ICON,
			IconLoader.loadIcon("/img/preferences.png"));

		sharedDirectoriesAction = new AbstractAction("Shared Directories") {
			public void actionPerformed(ActionEvent e) {
				actionSharedDirectories();
			}
		};
		sharedDirectoriesAction.putValue(
			Action.SMALL_ICON,
			IconLoader.loadIcon("/img/shared.png"));

		nodeAction = new AbstractAction("Node") {
			public void actionPerformed(ActionEvent e) {
				actionNode();
			}
		};
		nodeAction.putValue(
			Action.SMALL_ICON,
			IconLoader.loadIcon("/img/node.png"));

		quitAction = new AbstractAction("Quit") {
			public void actionPerformed(ActionEvent e) {
				actionQuit();
			}
		};
		quitAction.putValue(
			Action.SMALL_ICON,
			IconLoader.loadIcon("/img/quit.png"));

		aboutAction = new AbstractAction("About") {
			public void actionPerformed(ActionEvent e) {
				actionAbout();
			}
		};
		aboutAction.putValue(
			Action.SMALL_ICON,
			IconLoader.loadIcon("/img/about.png"));

		downloadKeyAction = new AbstractAction("Download Key") {
			public void actionPerformed(ActionEvent e) {
				actionDownloadKey();
			}
		};
		clearMessagesAction = new AbstractAction("Clear Messages") {
			public void actionPerformed(ActionEvent e) {
				actionClearMessages();
			}
		};
	}

	/**
	 * The toolbar mirrors the Freenet menu, with separators in the same places, and sits at the
	 * north edge of the content pane.
	 */
	private void createToolbar() {
		JToolBar toolbar = new JToolBar();
		toolbar.add(connectAction);
		toolbar.add(disconnectAction);
			toolbar.addSeparator();
		toolbar.add(nodeAction);
		toolbar.add(preferencesAction);
		toolbar.add(sharedDirectoriesAction);
			toolbar.addSeparator();
		toolbar.add(quitAction);
		getContentPane().add(toolbar, BorderLayout.NORTH);
	}

	/**
	 * Creates the panels and widgets that setLanraNo and createContent need; every panel gets
	 * this frame as its parent.
	 */
	private void createComponents() {
		statusPanel = new StatusPanel(this);
		downloadFilesPanel = new DownloadFilesPanel(this);
		uploadFilesPanel = new UploadFilesPanel(this);
		searchPanel = new SearchPanel(this);
		knownClientsPanel = new KnownClientsPanel(this);
		sharedFilesPanel = new SharedFilesPanel(this);
		loggingPreferencesPanel = new LoggingPreferencesPanel(this);
		servicesPanel = new ServicesPanel(this);

		messageList = new JList(messageListModel);
		keyField = new JTextField();
	}

	/**
	 * The tabs take the top of a vertical split and the scrolling message list takes the bottom,
	 * with the key entry row pinned below the split.
	 */
	private void createContent() {
		JPanel panel = new JPanel(new BorderLayout(5, 5));
		panel.setBorder(new EmptyBorder(5, 5, 5, 5));

		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true);
		// The divider location is proportional. The resize weight set below gives the tab area 90
		// percent of any extra height when the window grows.
		splitPane.setDividerLocation(0.5D);

		JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
		splitPane.setTopComponent(tabbedPane);
		panel.add(splitPane, BorderLayout.CENTER);

		tabbedPane.add("Downloads", downloadFilesPanel);
		tabbedPane.add("Uploads", uploadFilesPanel);
		tabbedPane.add("Search", searchPanel);
		tabbedPane.add("Known Clients", knownClientsPanel);
		tabbedPane.add("Shared Files", sharedFilesPanel);
		tabbedPane.add("Logging", loggingPreferencesPanel);
		tabbedPane.add("Status", statusPanel);
		tabbedPane.add("Services", servicesPanel);
	
		splitPane.setBottomComponent(new JScrollPane(messageList));
		splitPane.setResizeWeight(0.90D);

		JPanel keyPanel = new JPanel(new BorderLayout(5, 5));
		panel.add(keyPanel, BorderLayout.PAGE_END);

		keyPanel.add(new JLabel("Key"), BorderLayout.LINE_START);
		// Pressing Enter in the key field starts the download just as the Download Key button
		// does.
		keyField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionDownloadKey();
			}
		});
		keyPanel.add(keyField, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING, 5, 5));
		// The negative insets cancel the 5-pixel FlowLayout gaps, so the buttons line up flush
		// with the key field instead of sitting inset.
		buttonPanel.setBorder(new EmptyBorder(-5, -5, -5, -5));
		buttonPanel.add(new JButton(downloadKeyAction));
		buttonPanel.add(new JButton(clearMessagesAction));
		keyPanel.add(buttonPanel, BorderLayout.LINE_END);

		getContentPane().add(panel, BorderLayout.CENTER);
	}

	/**
	 * This sets the configuration the dialogs and quit depend on, and points both the logging
	 * filter and the Logging tab at the configuration's preferences, so edits in that tab take
	 * effect in logMessage at once.
	 */
	public void setConfiguration(Configuration configuration) {
		this.configuration = configuration;
		loggingPreferences = configuration.getLoggingPreferences();
		loggingPreferencesPanel.setLoggingPreferences(loggingPreferences);
	}

	/**
	 * The frame registers as a generic ServiceListener on the application and on all fourteen
	 * sub-services, which yields the started, stopped, aborted and thread callbacks. It also
	 * registers for the specific events of thirteen of them; the engine service gets only the
	 * generic listener. The panels then receive the services they display. The panels must already
	 * exist when this runs.
	 */
	public void setLanraNo(LanraNo lanraNo) {
		this.lanraNo = lanraNo;
		lanraNo.addServiceListener(this);
		lanraNo.getAnnouncementService().addServiceListener(this);
		lanraNo.getClientService().addServiceListener(this);
		lanraNo.getClipboardService().addServiceListener(this);
		lanraNo.getDiscoveryService().addServiceListener(this);
		lanraNo.getDownloadService().addServiceListener(this);
		lanraNo.getEngineService().addServiceListener(this);
		lanraNo.getFilelistCollectorService().addServiceListener(this);
		lanraNo.getFilelistInsertService().addServiceListener(this);
		lanraNo.getFilelistService().addServiceListener(this);
		lanraNo.getSharedFileService().addServiceListener(this);
		lanraNo.getUploadRequestDiscoveryService().addServiceListener(this);
		lanraNo.getUploadRequestInsertService().addServiceListener(this);
		lanraNo.getUploadRequestService().addServiceListener(this);
		lanraNo.getUploadService().addServiceListener(this);
		lanraNo.getAnnouncementService().addAnnouncementListener(this);
		lanraNo.getClientService().addClientListener(this);
		lanraNo.getClipboardService().addClipboardListener(this);
		lanraNo.getDiscoveryService().addDiscoveryListener(this);
		lanraNo.getDownloadService().addDownloadListener(this);
		lanraNo.getFilelistCollectorService().addFilelistCollectorListener(this);
		lanraNo.getFilelistInsertService().addFilelistInsertListener(this);
		lanraNo.getFilelistService().addFilelistListener(this);
		lanraNo.getSharedFileService().addSharedFileListener(this);
		lanraNo.getUploadRequestDiscoveryService().addUploadRequestDiscoveryListener(this);
		lanraNo.getUploadRequestInsertService().addUploadRequestInsertListener(this);
		lanraNo.getUploadService().addUploadListener(this);
		lanraNo.getUploadRequestService().addUploadRequestListener(this);
		downloadFilesPanel.setDownloadService(lanraNo.getDownloadService());
		uploadFilesPanel.setUploadService(lanraNo.getUploadService());
		searchPanel.setDownloadService(lanraNo.getDownloadService());
		searchPanel.setFilelistService(lanraNo.getFilelistService());
		knownClientsPanel.setClientService(lanraNo.getClientService());
		knownClientsPanel.setFilelistService(lanraNo.getFilelistService());
		sharedFilesPanel.setSharedFileService(lanraNo.getSharedFileService());
		servicesPanel.setServices(lanraNo.getServices());
	}

	/**
	 * Connecting locks the node, preferences and shared-directory actions so the configuration
	 * cannot change while the services run. They are unlocked again only by serviceStopped or
	 * serviceAborted for the application. Disconnect stays off until serviceStarted arrives.
	 */
	public void actionConnect() {
		connectAction.setEnabled(false);
		nodeAction.setEnabled(false);
		preferencesAction.setEnabled(false);
		sharedDirectoriesAction.setEnabled(false);
		statusPanel.setLanraNoStatus("Starting", "#808080");
		lanraNo.start();
	}

	public void actionDisconnect() {
		// Stopping runs on its own thread so the event thread is not blocked while services shut
		// down. The local final copy lets the anonymous class reach it, and the value cannot
		// change if lanraNo is replaced meanwhile.
		final LanraNo lanraNoCopy = lanraNo;
		statusPanel.setLanraNoStatus("Stopping", "#800000");
		Thread stopThread = new Thread(new Runnable() {
			public void run() {
				lanraNoCopy.stop();
			}
		});
		stopThread.start();
		// Disconnect is disabled at once so the user cannot start a second stop. Connect comes
		// back only when the application reports that it has stopped or aborted.
		disconnectAction.setEnabled(false);
	}

	/**
	 * The dialog is filled from the configuration, and all four editable values are copied back as
	 * soon as setVisible returns. The client ID is shown in the dialog but never written back.
	 */
	public void actionPreferences() {
		PreferencesDialog preferencesDialog = new PreferencesDialog(this);
		preferencesDialog.setUsername(configuration.getUsername());
		preferencesDialog.setClientID(configuration.getPublicKey());
		preferencesDialog.setIncomingDirectory(configuration.getIncomingDirectory());
		preferencesDialog.setTempDirectory(configuration.getTempDirectory());
		preferencesDialog.setNetworkName(configuration.getNetworkName());
		preferencesDialog.setVisible(true);
		configuration.setUsername(preferencesDialog.getUsername());
		configuration.setIncomingDirectory(preferencesDialog.getIncomingDirectory());
		configuration.setTempDirectory(preferencesDialog.getTempDirectory());
		configuration.setNetworkName(preferencesDialog.getNetworkName());
	}

	/**
	 * The shared-directory list is copied back from the dialog when setVisible returns, replacing
	 * the configured list.
	 */
	protected void actionSharedDirectories() {
		SharedDirectoriesDialog sharedDirectoriesDialog = new SharedDirectoriesDialog(this);
		sharedDirectoriesDialog.setSharedDirectories(configuration.getSharedDirectories());
		sharedDirectoriesDialog.setVisible(true);
		configuration.setSharedDirectories(sharedDirectoriesDialog.getSharedDirectories());
	}

	/**
	 * The node address and port are read from the dialog once setVisible returns and stored
	 * unchanged.
	 */
	public void actionNode() {
		NodeDialog nodeDialog = new NodeDialog(this);
		nodeDialog.setNodeAddress(configuration.getNodeAddress());
		nodeDialog.setNodePort(configuration.getNodePort());
		nodeDialog.setVisible(true);
		configuration.setNodeAddress(nodeDialog.getNodeAddress());
		configuration.setNodePort(nodeDialog.getNodePort());
	}

	/**
	 * The configuration is saved before the process exits with status 0. Both the Quit action and
	 * the window close button end here.
	 */
	public void actionQuit() {
		configuration.save();
		System.exit(0);
	}

	/**
	 * The HTML markup makes the option pane render the version line in a larger font.
	 */
	public void actionAbout() {
		JOptionPane.showMessageDialog(this,
			"<html><big>lanraNo " + Version.getVersion() + "</big><br>" +
				"by <a href=\"mailto:contact@mail.example\">contact@mail.example</a></html>",
			"About lanraNo",
			JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * The typed text is trimmed. Text with no slash, or a slash only at index 0, stays whole and
	 * gets a name made from its hash code: "ABC" has hash code 64578, so it becomes key "ABC" and
	 * name "64578.bin", and a negative hash code puts a minus sign in the name. "ABC/dir/file.txt"
	 * has its first slash at index 3, so it becomes key "ABC" and name "file.txt". Text ending in
	 * a slash yields an empty name.
	 */
	public void actionDownloadKey() {
		String key = keyField.getText().trim();
		String name = String.valueOf(key.hashCode()) + ".bin";
		// "KEY/.../NAME": the key ends at the first slash, the file name follows the last one
		int position = key.indexOf('/');
		if (position > 0) {
			name = key.substring(key.lastIndexOf('/') + 1);
			key = key.substring(0, position);
		}
		lanraNo.getDownloadService().addDownload(key, name);
		// The field is cleared and refocused so the next key can be typed straight away.
		keyField.setText("");
		keyField.requestFocus();
	}

	/**
	 * This locks on the same model as addMessageToGUI, so a clear cannot run in the middle of an
	 * append.
	 */
	protected void actionClearMessages() {
		synchronized(messageListModel) {
			messageListModel.clear();
		}
	}

	/**
	 * The result is the local wall-clock time as HH:mm:ss.SSS with zero padding; 9 h 5 min 3 s 7
	 * ms gives "09:05:03.007". That is exactly 12 characters, matching the initial buffer size.
	 */
	protected String getCurrentTimestamp() {
		StringBuffer timestamp = new StringBuffer(12);
		Calendar calendar = Calendar.getInstance();
		int value = calendar.get(Calendar.HOUR_OF_DAY);
		if (value < 10) timestamp.append('0');
		timestamp.append(value).append(':');
		value = calendar.get(Calendar.MINUTE);
		if (value < 10) timestamp.append('0');
		timestamp.append(value).append(':');
		value = calendar.get(Calendar.SECOND);
		if (value < 10) timestamp.append('0');
		timestamp.append(value).append('.');
		value = calendar.get(Calendar.MILLISECOND);
		// Milliseconds need two checks: values under 100 get one zero and values under 10 get a
		// second, so 7 becomes "007" and 42 becomes "042".
		if (value < 100) {
			timestamp.append('0');
			if (value < 10) timestamp.append('0');
		}
		timestamp.append(value);
		return timestamp.toString();
	}

	/**
	 * The append is posted to the Swing event thread because service callbacks can arrive from
	 * other threads. The timestamp is taken when the posted task runs, not when the event was
	 * logged, and ensureIndexIsVisible then scrolls to the newest line.
	 */
	private void addMessageToGUI(final String message) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				synchronized(messageListModel) {
					messageListModel.addElement(
						"[" + getCurrentTimestamp() + "] " +
						message);
					messageList.ensureIndexIsVisible(messageListModel.getSize() - 1);
				}
			}
		});
	}

	/**
	 * The names "stdout" and "stderr" pick the console streams, and any other value is used as a
	 * file path. The file is opened in append mode, written and closed again for every message. An
	 * IOException drops that message without further notice, and lines written here carry no
	 * timestamp.
	 */
	private void addMessageToFile(String message) {
		String logfile = loggingPreferences.getLogfile();
		if (logfile.equals("stdout")) {
			System.out.println(message);
		} else if (logfile.equals("stderr")) {
			System.err.println(message);
		} else {
			Writer out = null;
			try {
				out = new FileWriter(logfile, true);
				out.write(message + "\n");
			} catch (IOException ioe) {
			} finally {
				try { if (out != null) out.close(); } catch (IOException ioe) {}
			}
		}
	}

	/**
	 * The stack trace is printed into an in-memory stream, decoded with the platform default
	 * charset, and split on newlines. StringTokenizer skips empty tokens, so blank lines vanish,
	 * and a trailing carriage return stays attached to each line.
	 */
	private String[] parseThrowable(Throwable t) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(baos);
		t.printStackTrace(ps);
		ps.close();
		try { baos.close(); } catch (IOException ioe) {}
		byte[] bytes = baos.toByteArray();
		String data = new String(bytes);
		StringTokenizer st = new StringTokenizer(data, "\n");
		List list = new ArrayList();
		while (st.hasMoreTokens()) list.add(st.nextToken());
		return (String[])list.toArray(new String[list.size()]);
	}

	/**
	 * These overloads pass null for the missing message and throwable, so callers name only the
	 * component and the event.
	 */
	private void logMessage(String component, String event) {
		logMessage(component, event, null);
	}

	private void logMessage(String component, String event, String message) {
		logMessage(component, event, message, null);
	}

	/**
	 * The line is "component: event[: message][: ExceptionClass: exceptionMessage]." For example
	 * ("Download Service", "Download Added", "a.bin") yields "Download Service: Download Added:
	 * a.bin.". The GUI and file checks are made separately for each component and event pair. The
	 * full stack trace goes to stderr only when GUI logging is on for that pair.
	 */
	private void logMessage(String component, String event, String message, Throwable t) {
		final String s = (t == null) ?
			component + ": " + event +
			((message == null) ? "" : ": " + message) + "."
			:
			component + ": " + event +
			((message == null) ? "" : ": " + message) +
			": " + t.getClass().getName() + ": " + t.getMessage() + ".";
		if (loggingPreferences.getGUILogging(component, event)) {
			addMessageToGUI(s);
			if (t != null) t.printStackTrace(System.err);
		}
		if (loggingPreferences.getFileLogging(component, event)) {
			addMessageToFile(s);
		}
	}

	/**
	 * Only the application and three sub-services have a status row here; for any other service
	 * the event is just logged. Disconnect is enabled only once the application itself reports
	 * that it has started.
	 */
	public void serviceStarted(Service service) {
		logMessage(service.getName(), "Service Started");
		if (service == lanraNo) {
			statusPanel.setLanraNoStatus("Running", "#00C000");
			disconnectAction.setEnabled(true);
		} else if (service == lanraNo.getAnnouncementService()) {
			statusPanel.setAnnouncementStatus("Idle", "#00C000");
		} else if (service == lanraNo.getFilelistInsertService()) {
			statusPanel.setFilelistInsertStatus("Idle", "#00C000");
		} else if (service == lanraNo.getUploadRequestInsertService()) {
			statusPanel.setUploadRequestInsertStatus("Idle", "#00C000");
		}
	}

	/**
	 * An abort of the application restores the same action states as a normal stop, so the user
	 * can reconfigure and connect again.
	 */
	public void serviceAborted(Service service, Throwable t) {
		logMessage(service.getName(), "Service Aborted",
			"ABNORMAL TERMINATION", t);
		if (service.equals(lanraNo)) {
			statusPanel.setLanraNoStatus("ABORTED", "#FF0000");
			disconnectAction.setEnabled(false);
			connectAction.setEnabled(true);
			nodeAction.setEnabled(true);
			preferencesAction.setEnabled(true);
			sharedDirectoriesAction.setEnabled(true);
		} else if (service == lanraNo.getAnnouncementService()) {
			statusPanel.setAnnouncementStatus("ABORTED", "#FF0000");
		} else if (service == lanraNo.getFilelistInsertService()) {
			statusPanel.setFilelistInsertStatus("ABORTED", "#FF0000");
		} else if (service == lanraNo.getUploadRequestInsertService()) {
			statusPanel.setUploadRequestInsertStatus("ABORTED", "#FF0000");
		}
	}

	/**
	 * Stopping the application re-enables every action that actionConnect disabled and turns
	 * Disconnect off.
	 */
	public void serviceStopped(Service service) {
		logMessage(service.getName(), "Service Stopped");
		if (service == lanraNo) {
			statusPanel.setLanraNoStatus("Stopped", "#000000");
			disconnectAction.setEnabled(false);
			connectAction.setEnabled(true);
			nodeAction.setEnabled(true);
			preferencesAction.setEnabled(true);
			sharedDirectoriesAction.setEnabled(true);
		} else if (service == lanraNo.getAnnouncementService()) {
			statusPanel.setAnnouncementStatus("Stopped", "#000000");
		} else if (service == lanraNo.getFilelistInsertService()) {
			statusPanel.setFilelistInsertStatus("Stopped", "#000000");
		} else if (service == lanraNo.getUploadRequestInsertService()) {
			statusPanel.setUploadRequestInsertStatus("Stopped", "#000000");
		}
	}

	public void serviceThreadStarted(Service service, Thread serviceThread) {
		logMessage(service.getName(), "Thread Started", serviceThread.getName());
	}

	/**
	 * The thread is cast to ServiceThread to read its status. Passing any other Thread type throws
	 * ClassCastException.
	 */
	public void serviceThreadUpdated(Service service, Thread serviceThread) {
		logMessage(service.getName(), "Thread Updated",
			serviceThread.getName() + ": " + ((ServiceThread)serviceThread).getStatus());
	}

	public void serviceThreadAborted(Service service, Thread serviceThread, Throwable t) {
		logMessage(service.getName(), "Thread Aborted",
			"ABNORMAL TERMINATION", t);
	}

	public void serviceThreadStopped(Service service, Thread serviceThread) {
		logMessage(service.getName(), "Thread Stopped", serviceThread.getName());
	}

	public void sharedFileLoadingStarted(String filename) {
		logMessage("Shared File Service", "Loading Started");
	}

	public void sharedFileLoadingFailed(String filename, Exception e) {
		logMessage("Shared File Service", "Loading Failed", null, e);
	}

	public void sharedFileLoadingComplete(String filename) {
		logMessage("Shared File Service", "Loading Completed");
	}

	public void sharedFileUnsharedFile(String filename) {
		logMessage("Shared File Service", "File Unshared", filename);
	}

	public void sharedFileUnsharedDirectory(String directory) {
		logMessage("Shared File Service", "Directory Unshared", directory);
	}

	public void sharedFileSavingStarted(String filename) {
		logMessage("Shared File Service", "Saving Started", filename);
	}

	public void sharedFileSavingFailed(String filename, Exception e) {
		logMessage("Shared File Service", "Saving Failed", filename, e);
	}

	public void sharedFileSavingComplete(String filename) {
		logMessage("Shared File Service", "Saving Completed", filename);
	}

	public void sharedFileScanStarted() {
		logMessage("Shared File Service", "Directories Scan Started");
	}

	public void sharedFileScanFailed(Exception e) {
		logMessage("Shared File Service", "Directories Scan Failed", null, e);
	}

	public void sharedFileScanComplete() {
		logMessage("Shared File Service", "Directories Scan Completed");
	}

	public void sharedFileDirectoryScanStarted(String directory) {
		logMessage("Shared File Service", "Directory Scan Started", directory);
	}

	public void sharedFileDirectoryScanFailed(String directory, Exception e) {
		logMessage("Shared File Service", "Directory Scan Failed", directory, e);
	}

	public void sharedFileDirectoryScanComplete(String directory) {
		logMessage("Shared File Service", "Directory Scan Completed", directory);
	}

	public void sharedFileHashingStarted(String filename) {
		logMessage("Shared File Service", "Hashing Started", filename);
	}

	public void sharedFileHashingProgress(String filename, int block, int total) {
		// The percentage uses integer arithmetic: block 3 of 8 gives 300 / 8 = 37%. A total of
		// zero throws ArithmeticException.
		logMessage("Shared File Service", "Hashing Progress", filename + ": " + (block * 100 / total) + "%");
	}

	public void sharedFileHashingFailed(String filename, Exception e) {
		logMessage("Shared File Service", "Hashing Failed", filename, e);
	}

	public void sharedFileHashingComplete(String filename, String key, long length, long timespan) {
		// The rate is bytes to KiB divided by milliseconds to seconds, then truncated to one
		// decimal. For 5,242,880 bytes over 2000 ms that is 5120 / 2.0 = 2560.0 KiB/s, shown with
		// "2s". A timespan of 0 makes the ratio infinite, and the int cast clamps it to
		// Integer.MAX_VALUE, which prints as 214748364.7.
		double ratio = length / 1024D / (timespan / 1000D);
		logMessage("Shared File Service", "Hashing Completed",
			filename + " ( " + timespan/1000 + "s, "  + ((int)(ratio * 10D)) / 10D + " KiB/s)");
	}

	public void sharedFileListChanged() {
		logMessage("Shared File Service", "List Changed");
	}

	/**
	 * The collecting callbacks log only; the key argument is not included in the messages.
	 */
	public void filelistCollectingStarted(Client client, String key) {
		logMessage("Filelist Collecting Service", "Collecting Started", client.getName());
	}

	public void filelistCollectingFailed(Client client, String key, Exception e) {
		logMessage("Filelist Collecting Service", "Collecting Failed", client.getName(), e);
	}

	public void filelistCollectingComplete(Client client, String key, SharedFile[] filelist) {
		logMessage("Filelist Collecting Service", "Collecting Completed",
			client.getName() + ", " + filelist.length + " Files");
	}

	/**
	 * Filelist insert events also drive the status row: "Inserting version N" while running,
	 * "Failed" on error, and back to the same "Idle" text and colour that serviceStarted sets.
	 */
	public void filelistInsertStarted(String keyPrefix, int version) {
		logMessage("Filelist Insert Service", "Insert Started", "Version " + version);
		statusPanel.setFilelistInsertStatus("Inserting version " + version, "#808080");
	}

	public void filelistInsertFailed(String keyPrefix, int version, Exception e) {
		logMessage("Filelist Insert Service", "Insert Failed", "Version " + version, e);
		statusPanel.setFilelistInsertStatus("Failed", "#FF0000");
	}

	public void filelistInsertComplete(String keyPrefix, int version) {
		logMessage("Filelist Insert Service", "Insert Completed", "Version " + version);
		statusPanel.setFilelistInsertStatus("Idle", "#00C000");
	}

	/**
	 * Download events only produce log lines. The Downloads tab receives its data from the
	 * download service it was given in setLanraNo, not from these callbacks.
	 */
	public void downloadAdded(FreenetFile file) {
		logMessage("Download Service", "Download Added", file.getName());
	}

	public void downloadRemoved(FreenetFile file) {
		logMessage("Download Service", "Download Removed", file.getName());
	}

	public void downloadStarted(FreenetFile file) {
		logMessage("Download Service", "Download Started", file.getName());
	}

	public void downloadStopped(FreenetFile file) {
		logMessage("Download Service", "Download Stopped", file.getName());
	}

	public void downloadCompleting(FreenetFile file) {
		logMessage("Download Service", "Download Completing", file.getName());
	}

	public void downloadCompletionFailed(FreenetFile file, Exception e) {
		logMessage("Download Service", "Download Completion Failed", file.getName(), e);
	}

	public void downloadComplete(FreenetFile file) {
		logMessage("Download Service", "Download Completed", file.getName());
	}

	public void manifestDownloadStarted(FreenetFile file) {
		logMessage("Download Service", "Manifest Download Started", file.getName());
	}

	public void manifestDownloadFailed(FreenetFile file, Exception e) {
		logMessage("Download Service", "Manifest Download Failed", file.getName(), e);
	}

	public void manifestDownloadComplete(FreenetFile file) {
		logMessage("Download Service", "Manifest Download Completed", file.getName());
	}

	public void blockDownloadStarted(FreenetFile file, int block) {
		logMessage("Download Service", "Block Download Started", file.getName() + ", Block " + block);
	}

	public void blockDownloadFailed(FreenetFile file, int block, Exception e) {
		logMessage("Download Service", "Block Download Failed", file.getName() + ", Block " + block, e);
	}

	public void blockDownloadComplete(FreenetFile file, int block) {
		logMessage("Download Service", "Block Download Completed", file.getName()+ ", Block " + block);
	}

	public void loadDownloadsStarted(String filename) {
		logMessage("Download Service", "Downloads Loading Started", filename);
	}

	public void loadDownloadsFailed(String filename, Exception e) {
		logMessage("Download Service", "Downloads Loading Failed", filename, e);
	}

	public void loadDownloadsComplete(String filename) {
		logMessage("Download Service", "Downloads Loading Completed", filename);
	}

	public void loadDownloadStarted(String filename) {
		logMessage("Download Service", "Download Loading Started", filename);
	}

	public void loadDownloadFailed(String filename, Exception e) {
		logMessage("Download Service", "Download Loading Failed", filename, e);
	}

	public void loadDownloadComplete(String filename, FreenetFile file) {
		logMessage("Download Service", "Download Loading Completed", filename + ", " + file.getName());
	}

	public void saveDownloadsStarted(String filename) {
		logMessage("Download Service", "Downloads Saving Started", filename);
	}

	public void saveDownloadsFailed(String filename, Exception e) {
		logMessage("Download Service", "Downloads Saving Failed", filename, e);
	}

	public void saveDownloadsComplete(String filename) {
		logMessage("Download Service", "Downloads Saving Completed", filename);
	}

	public void saveDownloadStarted(FreenetFile file) {
		logMessage("Download Service", "Download Saving Started", file.getName());
	}

	public void saveDownloadFailed(FreenetFile file, Exception e) {
		logMessage("Download Service", "Download Saving Failed", file.getName(), e);
	}

	public void saveDownloadComplete(FreenetFile file) {
		logMessage("Download Service", "Download Saving Completed", file.getName());
	}

	public void saveBlockStarted(FreenetFile file, int block) {
		logMessage("Download Service", "Block Saving Started", file.getName() + ", Block " + block);
	}

	public void saveBlockFailed(FreenetFile file, int block, Exception e) {
		logMessage("Download Service", "Block Saving Failed", file.getName() + ", Block " + block, e);
	}

	public void saveBlockComplete(FreenetFile file, int block) {
		logMessage("Download Service", "Block Saving Completed", file.getName() + ", Block " + block);
	}

	/**
	 * Upload request insert events move the status row through Inserting, Failed and Idle, in the
	 * same way as the filelist insert and announcement rows.
	 */
	public void uploadRequestInsertStarted(String key) {
		logMessage("Upload Request Insert Service", "Upload Request Started", key);
		statusPanel.setUploadRequestInsertStatus("Inserting", "#808080");
	}

	public void uploadRequestInsertFailed(String key, Exception e) {
		logMessage("Upload Request Insert Service", "Upload Request Failed", key, e);
		statusPanel.setUploadRequestInsertStatus("Failed", "#FF0000");
	}

	public void uploadRequestInsertComplete(String key) {
		logMessage("Upload Request Insert Service", "Upload Request Completed", key);
		statusPanel.setUploadRequestInsertStatus("Idle", "#00C000");
	}

	public void uploadRequestDiscoveryStarted(String key) {
		logMessage("Upload Request Discovery Service", "Discovery Started", key);
	}

	public void uploadRequestDiscoveryFailed(String key, Exception e) {
		logMessage("Upload Request Discovery Service", "Discovery Failed", key, e);
	}

	/**
	 * The message reports only the number of requests the discovered UploadRequest holds, not
	 * their contents.
	 */
	public void uploadRequestDiscoveryComplete(String key, UploadRequest uploadRequest) {
		logMessage("Upload Request Discovery Service", "Discovery Completed",
			key + ", Requests: " + uploadRequest.size());
	}

	public void discoveryStarted(String key) {
		logMessage("Discovery Service", "Discovery Started", key);
	}

	public void discoveryFailed(String key, Exception e) {
		logMessage("Discovery Service", "Discovery Failed", key, e);
	}

	public void discoveryComplete(String key, Client client) {
		logMessage("Discovery Service", "Discovery Completed",
			key + ", Client: " + client.getName());
	}

	/**
	 * Announcement inserts update the announcement status row, which serviceStarted,
	 * serviceStopped and serviceAborted also write.
	 */
	public void announcementInsertStarted(String key) {
		logMessage("Announcement Service", "Insert Started", key);
		statusPanel.setAnnouncementStatus("Inserting", "#808080");
	}

	public void announcementInsertFailed(String key, Exception e) {
		logMessage("Announcement Service", "Insert Failed", key, e);
		statusPanel.setAnnouncementStatus("Failed", "#FF0000");
	}

	public void announcementInsertComplete(String key) {
		logMessage("Announcement Service", "Insert Completed", key);
		statusPanel.setAnnouncementStatus("Idle", "#00C000");
	}

	public void clientAdded(Client client) {
		logMessage("Client Manager Service", "Remote Client Added", client.getName());
	}

	public void clientUpdated(Client client) {
		logMessage("Client Manager Service", "Remote Client Updated", client.getName());
	}

	public void clientRemoved(Client client) {
		logMessage("Client Manager Service", "Remote Client Removed", client.getName());
	}

	/**
	 * A key found by the clipboard service is only logged; nothing here adds it to the downloads.
	 */
	public void urlFound(String key) {
		logMessage("Clipboard Service", "URL Found", key);
	}

	/**
	 * Filelist added and updated events log the client's name and the length of the file array.
	 */
	public void filelistAdded(Client client, SharedFile[] filelist) {
		logMessage("Filelist Service", "Filelist Added",
			client.getName() + ", Files: " + filelist.length);
	}

	public void filelistUpdated(Client client, SharedFile[] filelist) {
		logMessage("Filelist Service", "Filelist Updated",
			client.getName() + ", Files: " + filelist.length);
	}

	public void filelistRemoved(Client client) {
		logMessage("Filelist Service", "Filelist Removed", client.getName());
	}

	/**
	 * Upload events only log; the Uploads tab gets its data from the upload service set in
	 * setLanraNo.
	 */
	public void uploadAdded(UploadFile file) {
		logMessage("Upload Service", "Upload Added", file.getName());
	}

	public void uploadUpdated(UploadFile file) {
		logMessage("Upload Service", "Upload Updated", file.getName());
	}

	public void uploadRemoved(UploadFile file) {
		logMessage("Upload Service", "Upload Removed", file.getName());
	}

	public void uploadComplete(UploadFile file) {
		logMessage("Upload Service", "Upload Completed", file.getName());
	}

	public void blockUploadStarted(UploadFile file, int block) {
		logMessage("Upload Service", "Block Upload Started", file.getName() + ", Block " + block);
	}

	public void blockUploadFailed(UploadFile file, int block, Exception e) {
		logMessage("Upload Service", "Block Upload Failed", file.getName() + ", Block " + block, e);
	}

	public void blockUploadComplete(UploadFile file, int block) {
		logMessage("Upload Service", "Block Upload Completed", file.getName()+ ", Block " + block);
	}

	public void manifestUploadStarted(UploadFile file) {
		logMessage("Upload Service", "Manifest Upload Started", file.getName());
	}

	public void manifestUploadFailed(UploadFile file, Exception e) {
		logMessage("Upload Service", "Manifest Upload Failed", file.getName(), e);
	}

	public void manifestUploadComplete(UploadFile file) {
		logMessage("Upload Service", "Manifest Upload Completed", file.getName());
	}

	/**
	 * Each upload request callback logs the client's name and how many files the request holds.
	 */
	public void uploadRequestAdded(Client client, UploadRequest uploadRequest) {
		logMessage("Upload Request Service", "Upload Request Added",
			client.getName() + ", Files: " + uploadRequest.size());
	}

	public void uploadRequestUpdated(Client client, UploadRequest uploadRequest) {
		logMessage("Upload Request Service", "Upload Request Updated",
			client.getName() + ", Files: " + uploadRequest.size());
	}

	public void uploadRequestRemoved(Client client, UploadRequest uploadRequest) {
		logMessage("Upload Request Service", "Upload Request Removed",
			client.getName() + ", Files: " + uploadRequest.size());
	}

}
