/*
 * Drives the main window end to end. connect() writes a home with two shared files, opens the
 * frame through Main on the event thread, types a key and presses connect. Each test then reads
 * the running LanraNo and private Swing fields through TestSupport.field. All tests share this one
 * connected frame, so the test that disconnects also reconnects and waits for the chain to run
 * again before it ends. Swing work goes through onEdt or later, while the test thread polls with
 * waitFor for state that services change in the background.
 */
package lanrano.gui;

import static lanrano.TestSupport.field;
import static lanrano.TestSupport.find;
import static lanrano.TestSupport.later;
import static lanrano.TestSupport.onEdt;
import static lanrano.TestSupport.waitFor;
import static lanrano.TestSupport.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import lanrano.TestSupport;
import lanrano.application.AbstractService;
import lanrano.application.LanraNo;
import lanrano.application.SharedDirectory;
import lanrano.application.SharedFile;
import lanrano.application.SharedFileService;
import lanrano.application.UploadRequest;
import lanrano.main.Configuration;
import lanrano.main.Main;
import lanrano.util.DateFormatter;
import lanrano.util.SimpleXML;
import lanrano.util.XML;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Properties;
import java.util.TimeZone;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.TreeModel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Connecting through the window: the service chain, shared files, the file list and its
 * announcement, the key field, and the status and services panels.
 */
public class ConnectTest {

	/**
	 * Shared by every test. disconnect() stops LanraNo and disposes of the frame after the last
	 * test.
	 */
	private static MainFrame frame;
	private static LanraNo lanraNo;
	private static Configuration configuration;

	@BeforeClass
	public static void connect() throws Exception {
		Configuration stored = TestSupport.newHome("connect");
		File directory = Files.createTempDirectory("shared").toFile();
		Files.write(new File(directory, "a.txt").toPath(), "text".getBytes());
		// Four bytes of text plus 1200000 zero bytes make the 1200004 total checked later.
		Files.write(new File(directory, "b.bin").toPath(), new byte[1200000]);
		stored.setSharedDirectories(new SharedDirectory[] { new SharedDirectory(directory.getPath(), false) });
		stored.save();
		onEdt(Main::new);
		frame = window(MainFrame.class);
		lanraNo = (LanraNo) field(frame, "lanraNo");
		configuration = lanraNo.getConfiguration();
		// The key is entered and its action posted before connect, so it is given while the
		// services are not yet running.
		JTextField keyField = (JTextField) field(frame, "keyField");
		onEdt(() -> {
			keyField.setText("CHK@typed/dir/typed.bin");
			keyField.postActionEvent();
		});
		onEdt(frame::actionConnect);
		// The upload request service running is taken as the sign that the whole chain came up.
		waitFor("the whole chain", 20000, () -> lanraNo.getUploadRequestService().isRunning());
	}

	@AfterClass
	public static void disconnect() throws Exception {
		lanraNo.stop();
		onEdt(frame::dispose);
	}

	/**
	 * Reads the text of a named JLabel inside the private statusPanel by reflection.
	 */
	private static String status(String name) {
		return ((JLabel) field(field(frame, "statusPanel"), name)).getText();
	}

	@Test
	public void connectStartsEveryServiceAndDisconnectStopsThem() throws Exception {
		Properties saved = new Properties();
		// Connecting must have stored a key pair and entropy in the config file under the user's
		// home.
		saved.load(new FileInputStream(new File(System.getProperty("user.home"), ".lanraNo/config")));
		assertNotNull(saved.getProperty("PublicKey"));
		assertNotNull(saved.getProperty("PrivateKey"));
		assertNotNull(saved.getProperty("Entropy"));
		for (AbstractService service : lanraNo.getServices()) {
			assertTrue(service.getName(), service.getRunningThreadCount() > 0);
		}
		assertTrue(status("statusLanraNoLabel").contains("Running"));

		// Disconnect, wait for every thread to end, then connect again, so the other tests, which
		// run in no fixed order, still find a running chain.
		onEdt(frame::actionDisconnect);
		waitFor("every service stopped", 20000, () -> {
			for (AbstractService service : lanraNo.getServices()) {
				if (service.getRunningThreadCount() > 0) {
					return false;
				}
			}
			return true;
		});
		waitFor("Stopped", 5000, () -> status("statusLanraNoLabel").contains("Stopped"));
		assertFalse(lanraNo.getEngineService().isRunning());

		onEdt(frame::actionConnect);
		waitFor("the whole chain again", 20000, () -> lanraNo.getUploadRequestService().isRunning());
		waitFor("Running", 5000, () -> status("statusLanraNoLabel").contains("Running"));
	}

	@Test
	public void theServicesTabShowsEveryServiceWithItsThreads() throws Exception {
		TreeModel tree = find((ServicesPanel) field(frame, "servicesPanel"), JTree.class).getModel();
		Object root = tree.getRoot();
		// Fifteen service nodes are expected, each with exactly one thread node labelled after its
		// service.
		assertEquals(15, tree.getChildCount(root));
		for (int i = 0; i < 15; i++) {
			Object service = tree.getChild(root, i);
			assertEquals(1, tree.getChildCount(service));
			assertTrue(tree.getChild(service, 0).toString().startsWith(((AbstractService) service).getName() + " Thread"));
		}
		waitFor("the announcement inserted", 10000, () -> status("statusAnnouncementLabel").contains("Idle"));
		assertTrue(status("statusFilelistInsertLabel").contains("Filelist Insert"));
	}

	@Test
	public void sharedFilesAreHashedSavedShownAndCommented() throws Exception {
		SharedFileService shared = lanraNo.getSharedFileService();
		waitFor("hashing", 20000, () -> shared.getSharedFiles().length == 2);
		waitFor("the saved list", 5000, () -> {
			Properties list = new Properties();
			// The list file may not exist yet. An IOException counts as a miss, and the poll tries
			// again.
			try (FileInputStream in = new FileInputStream(new File(System.getProperty("user.home"), ".lanraNo/shared"))) {
				list.load(in);
			} catch (IOException e) {
				return false;
			}
			return list.containsValue("a.txt") && list.containsValue("b.bin");
		});
		SharedFilesPanel panel = (SharedFilesPanel) field(frame, "sharedFilesPanel");
		// 1200004 bytes over 1048576 bytes per MiB is about 1.14, shown as 1.1 MiB.
		waitFor("the totals", 5000, () -> ((JLabel) field(panel, "infoField")).getText()
				.equals("Number of Files: 2, Number of Bytes: 1200004 Bytes (1.1 MiB)"));

		// Row 0 is selected on the event thread. getValueAt with column -1 returns the SharedFile
		// of that row itself.
		onEdt(() -> panel.sharedFilesTable.setRowSelectionInterval(0, 0));
		SharedFile selected = (SharedFile) panel.sharedFilesTable.getModel().getValueAt(0, -1);
		// later queues actionEditComment without waiting, so the test thread can go on to find the
		// dialog it opens.
		later(panel::actionEditComment);
		SharedFilePropertiesDialog dialog = window(SharedFilePropertiesDialog.class);
		onEdt(() -> {
			((JTextField) field(dialog, "commentField")).setText("nice");
			((JComboBox) field(dialog, "ratingBox")).setSelectedIndex(4);
			// okayAction applies the comment and the rating at index 4, and the rating read back
			// equals that index.
			dialog.okayAction();
		});
		waitFor("the comment", 5000, () -> "nice".equals(selected.getComment()));
		assertEquals(4, selected.getRating());
	}

	@Test
	public void theFileListAndTheAnnouncementArePublished() throws Exception {
		// The client's SSK address, built from the configured public key and entropy. The file
		// list is read from filelist/0 beneath it.
		String publicAddress = "SSK@" + configuration.getPublicKey() + "PAgM," + configuration.getEntropy();
		String[] names = new String[1];
		waitFor("the file list", 20000, () -> {
			try {
				// Reset on each poll so names from an earlier attempt do not pile up.
				names[0] = "";
				SimpleXML files = SimpleXML.fromDocument(XML.transformToDocument(lanraNo.getEngineService()
						.getKey(publicAddress + "/lanraNo/filelist/0", 25).getData())).getNode(new String[] { "filelist", "files" });
				for (SimpleXML file : files.getNodes("file")) {
					names[0] += file.getNode("name").getValue() + " ";
				}
				return names[0].contains("a.txt") && names[0].contains("b.bin");
			} catch (Exception e) {
				return false;
			}
		});
		// The announcement key holds the key portion of the current GMT time, so it is rebuilt
		// here the same way.
		String hour = DateFormatter.getKeyPortion(Calendar.getInstance(TimeZone.getTimeZone("GMT")));
		SimpleXML announcement = SimpleXML.fromDocument(XML.transformToDocument(lanraNo.getEngineService()
				.getKey("KSK@connect/announcement/" + hour + "/0", 25).getData())).getNode("announcement");
		// The announcement must carry this client's public key and the same SSK address the file
		// list lives under.
		assertEquals(configuration.getPublicKey(), announcement.getNode("client-id").getValue());
		assertEquals(publicAddress, announcement.getNode("client-address").getValue());
	}

	@Test
	public void aKeyTypedBeforeConnectStartsADownload() throws Exception {
		JTable downloads = find((DownloadFilesPanel) field(frame, "downloadFilesPanel"), JTable.class);
		assertEquals(1, downloads.getRowCount());
		// The typed CHK@typed/dir/typed.bin is listed by its last path part, while the stored
		// download key keeps only CHK@typed.
		assertEquals("typed.bin", downloads.getValueAt(0, 0));
		assertEquals("CHK@typed", lanraNo.getDownloadService().getDownloads()[0].getKey());
		// The key field is cleared once the key is taken.
		assertEquals("", ((JTextField) field(frame, "keyField")).getText());
		// The download must also show up as the single key in the upload request held by the
		// insert service.
		waitFor("the download requested", 5000, () -> {
			UploadRequest request = lanraNo.getUploadRequestInsertService().getUploadRequest();
			return request.size() == 1 && request.getKey(0).equals("CHK@typed");
		});
	}
}
