/*
 * Runs two clients against one node and checks that a file shared by one arrives intact at the
 * other. Client A runs in a child JVM started through main, with its own user.home, and shares
 * big.bin and small.txt. Client B runs in this JVM through its window and shares one small.txt. B
 * waits until its known-clients summary counts both clients and their files, then searches twice
 * and downloads big.bin from A's search result. The incoming file is then compared byte for byte
 * with the data written for A.
 */
package lanrano.gui;

import static lanrano.TestSupport.field;
import static lanrano.TestSupport.find;
import static lanrano.TestSupport.onEdt;
import static lanrano.TestSupport.waitFor;
import static lanrano.TestSupport.window;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import lanrano.TestSupport;
import lanrano.application.FreenetFile;
import lanrano.application.LanraNo;
import lanrano.application.SharedDirectory;
import lanrano.main.Configuration;
import lanrano.main.Main;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * Two clients on one node: A, started as a program of its own, shares a small and a big file; B,
 * through its window, finds A, searches A's list and downloads the big file.
 */
public class EndToEndTest {

	/** Client A: connects with the shared directory given, until it is killed. */
	public static void main(String[] args) throws Exception {
		// Loads the configuration found under this JVM's user.home, then replaces the node port,
		// network name, user name and shared directory. The network name "e2e" is the same one the
		// test passes to TestSupport.newHome for B.
		Configuration configuration = new Configuration();
		configuration.load();
		configuration.setNodePort(Integer.parseInt(args[0]));
		configuration.setNetworkName("e2e");
		configuration.setUsername("ClientA");
		configuration.setSharedDirectories(new SharedDirectory[] { new SharedDirectory(args[1], false) });
		LanraNo lanraNo = new LanraNo();
		lanraNo.init();
		lanraNo.setConfiguration(configuration);
		lanraNo.start();
	}

	@Test
	public void aClientFindsSearchesAndDownloadsFromAnother() throws Exception {
		File sharedA = Files.createTempDirectory("sharedA").toFile();
		// One and a half blocks, so the download needs a second, partial block. Random(5) makes
		// the content the same on every run.
		byte[] big = new byte[3 * FreenetFile.BLOCKSIZE / 2];
		new Random(5).nextBytes(big);
		Files.write(new File(sharedA, "big.bin").toPath(), big);
		Files.write(new File(sharedA, "small.txt").toPath(), "small".getBytes());
		// Discards A's standard output and keeps its errors on the test's console. A separate
		// temporary user.home keeps A's configuration apart from B's.
		Process clientA = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"-Duser.home=" + Files.createTempDirectory("homeA"), EndToEndTest.class.getName(),
				String.valueOf(TestSupport.nodePort()), sharedA.getPath())
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		MainFrame frame = null;
		try {
			Configuration configuration = TestSupport.newHome("e2e");
			File sharedB = Files.createTempDirectory("sharedB").toFile();
			Files.write(new File(sharedB, "small.txt").toPath(), "small".getBytes());
			configuration.setSharedDirectories(new SharedDirectory[] { new SharedDirectory(sharedB.getPath(), false) });
			configuration.save();
			onEdt(Main::new);
			frame = window(MainFrame.class);
			onEdt(frame::actionConnect);

			KnownClientsPanel known = (KnownClientsPanel) field(frame, "knownClientsPanel");
			JTable clients = find(known, JTable.class);
			JLabel summary = (JLabel) field(known, "summaryLabel");
			// Three files are A's two plus B's one. The byte count is big.length plus 5 for each
			// of the two "small" files, so it matches only if BLOCKSIZE * 3 / 2 equals 1572864.
			waitFor("A and B with their file lists", 60000,
					() -> summary.getText().startsWith("Number of Clients: 2, Number of Files: 3, Number of Bytes: 1572874 Bytes"));
			// The order of the two client rows is not fixed, so A's row is found by its name.
			int rowA = clients.getValueAt(0, 0).equals("ClientA") ? 0 : 1;
			assertEquals("ClientA", clients.getValueAt(rowA, 0));
			assertEquals(2, clients.getValueAt(rowA, 3));

			SearchPanel search = (SearchPanel) field(frame, "searchPanel");
			JTextField text = (JTextField) field(search, "searchTextField");
			onEdt(() -> text.setText("small"));
			onEdt(search::actionSearch);
			// Upper-case "BIG" must still find big.bin, and this second search opens a second tab.
			onEdt(() -> text.setText("BIG"));
			onEdt(search::actionSearch);
			JTabbedPane tabs = (JTabbedPane) field(search, "searchTabbedPane");
			assertEquals(2, tabs.getTabCount());
			JTable small = ((SearchResultPanel) tabs.getComponentAt(0)).getResultTable();
			assertEquals(1, small.getRowCount());
			// A and B share small.txt with the same content, so the result has one row with 2 in
			// column 2.
			assertEquals(2, small.getValueAt(0, 2));
			SearchResultPanel bigResult = (SearchResultPanel) tabs.getComponentAt(1);
			assertEquals("big.bin", bigResult.getResultTable().getValueAt(0, 0));
			onEdt(() -> {
				bigResult.getResultTable().setRowSelectionInterval(0, 0);
				bigResult.actionDownload();
			});
			JTable downloads = find((DownloadFilesPanel) field(frame, "downloadFilesPanel"), JTable.class);
			assertEquals("big.bin", downloads.getValueAt(0, 0));

			File received = new File(configuration.getIncomingDirectory(), "big.bin");
			// Waits for the full length and for the download row to leave the table, then compares
			// the content.
			waitFor("the big file from A", 90000, () -> received.length() == big.length && downloads.getRowCount() == 0);
			assertArrayEquals(big, Files.readAllBytes(received.toPath()));
		} finally {
			// Kills A and stops B's client whether or not the test failed. A frame that was never
			// found is skipped.
			clientA.destroy();
			if (frame != null) {
				((LanraNo) field(frame, "lanraNo")).stop();
				onEdt(frame::dispose);
			}
		}
	}
}
