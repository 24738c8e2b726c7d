/*
 * Runs the client's services end to end against the node that TestSupport starts. connect builds
 * one LanraNo over a shared directory holding two files and waits until its upload request service
 * runs and both files are listed; most tests then use that instance, its engine and the two shared
 * files. Tests that need a fault or a pause start an EngineService subclass of their own against
 * the node and attach single services to it with onEngine. Results are checked by reading keys
 * back through get, where exists turns any failed fetch into false, and polls call wake to hurry a
 * waiting service along.
 */
package lanrano.application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import lanrano.TestSupport;
import lanrano.gui.FileProgressBar;
import lanrano.gui.UploadFilesPanel;
import lanrano.main.Configuration;
import lanrano.util.DateFormatter;
import lanrano.util.Hex;
import lanrano.util.SimpleXML;
import lanrano.util.XML;

import freenet.fcp.FcpException;
import freenet.fcp.FcpNode;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import javax.swing.JTable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * One client connected as LanraNo joins it, sharing a directory, with the other side played
 * through the node: announcements, discovery, the file list, uploads, upload requests, and downloads
 * from a typed or copied key.
 */
public class ChainTest {

	/**
	 * Set once in connect and shared by the tests, so clients, requests and downloads that one
	 * test adds stay visible to the tests that run after it.
	 */
	private static LanraNo lanraNo;
	private static EngineService engine;
	private static Configuration configuration;
	/**
	 * The exact content of big.bin, kept so that an uploaded block can be compared byte for byte.
	 */
	private static byte[] big;
	/**
	 * Picked by name after listing, and smallShared is the other of the two files.
	 */
	private static SharedFile bigShared;
	private static SharedFile smallShared;

	@BeforeClass
	public static void connect() throws Exception {
		configuration = TestSupport.newHome("chain");
		File directory = Files.createTempDirectory("shared").toFile();
		// Two and a half blocks, so the file splits into three blocks with a half-full last one.
		// The upload test expects a progress maximum of 3 because of this.
		big = new byte[5 * FreenetFile.BLOCKSIZE / 2];
		// A fixed seed writes the same content on every run.
		new Random(3).nextBytes(big);
		Files.write(new File(directory, "big.bin").toPath(), big);
		Files.write(new File(directory, "small.txt").toPath(), "small".getBytes());
		configuration.setSharedDirectories(new SharedDirectory[] { new SharedDirectory(directory.getPath(), false) });
		lanraNo = new LanraNo();
		lanraNo.init();
		lanraNo.setConfiguration(configuration);
		lanraNo.start();
		// Both files must be listed before the loop below can pick them out by name.
		TestSupport.waitFor("the whole chain", 20000, () -> lanraNo.getUploadRequestService().isRunning());
		TestSupport.waitFor("hashing", 20000, () -> lanraNo.getSharedFileService().getSharedFiles().length == 2);
		engine = lanraNo.getEngineService();
		for (SharedFile file : lanraNo.getSharedFileService().getSharedFiles()) {
			if (file.getName().equals("big.bin")) {
				bigShared = file;
			} else {
				smallShared = file;
			}
		}
	}

	@AfterClass
	public static void disconnect() {
		lanraNo.stop();
	}

	private static String hour(int hoursBack) {
		// Uses GMT, as DateFormatter's note asks, so the keys built here match the services' keys.
		// For example, at 09:30 GMT, hour(1) ends in "-08".
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		calendar.add(Calendar.HOUR, -hoursBack);
		return DateFormatter.getKeyPortion(calendar);
	}

	private static void wake(AbstractService service) {
		// notify must run while holding syncObject's monitor, and it wakes one thread that is
		// waiting on that object.
		synchronized (service.syncObject) {
			service.syncObject.notify();
		}
	}

	/** Initialises a service and hands it the engine, as LanraNo.init does. */
	private static <T extends AbstractEngineService> T onEngine(T service, EngineService engine) {
		service.init();
		service.setEngine(engine);
		// 25 hops, the same value that get and the putKey calls in these tests use.
		service.setHopsToLive(25);
		return service;
	}

	/** Starts an engine of a test's own against the stand-in node. */
	private static void startOnNode(EngineService engine) throws Exception {
		// Each call makes a separate engine, so faults injected into it leave the shared engine's
		// connection alone.
		engine.init();
		engine.setFcpNode(new FcpNode("localhost", TestSupport.nodePort()));
		engine.start();
	}

	private static Data get(String key) throws Exception {
		// Throws when the key cannot be fetched, and exists relies on that.
		return engine.getKey(key, 25);
	}

	@Test
	public void announcementsMoveToTheNextFreeSlotAndAreStampedWhenMade() throws Exception {
		String base = "KSK@ann/announcement/" + hour(0) + "/";
		// Slot 0 of this hour is filled first, so the service has to move past a taken slot.
		engine.putKey(base + "0", 25, new Data(new byte[0], "taken".getBytes()));
		AnnouncementService announcements = onEngine(new AnnouncementService(), engine);
		announcements.setNetworkName("ann");
		// A client timestamp of 1 lets the test see that announcements are stamped when they are
		// made, because both stamps must exceed 1.
		announcements.setClient(new Client("id", "name", "v", "SSK@aPAgM,c", "SSK@b,c", 0, 1L));
		announcements.start();
		// The argument is the file-list index to announce. It lands in slot 1 because slot 0 is
		// taken.
		announcements.insertNow(3);
		TestSupport.waitFor("announcement in slot 1", 5000, () -> exists(base + "1"));
		announcements.stop();
		// Given while the service is stopped, yet it is still announced after the restart, in the
		// next free slot, 2.
		announcements.insertNow(4);
		announcements.start();
		TestSupport.waitFor("announcement in slot 2", 5000, () -> exists(base + "2"));
		announcements.stop();

		SimpleXML second = SimpleXML.fromDocument(XML.transformToDocument(get(base + "2").getData())).getNode("announcement");
		assertEquals("4", second.getNode("client-filelist-index").getValue());
		long firstStamp = Hex.toLong(SimpleXML.fromDocument(XML.transformToDocument(get(base + "1").getData()))
				.getNode(new String[] { "announcement", "client-timestamp" }).getValue());
		long secondStamp = Hex.toLong(second.getNode("client-timestamp").getValue());
		assertTrue(firstStamp > 1);
		// The second stamp is no earlier than the first, which holds when stamps come from the
		// time of insert.
		assertTrue(secondStamp >= firstStamp);
	}

	@Test
	public void aNewIndexArrivingDuringAnAnnouncementInsertIsAnnouncedToo() throws Exception {
		// inserting tells the test that the service is inside putKey, and proceed holds that
		// insert there until the new index has been given.
		CountDownLatch inserting = new CountDownLatch(1);
		CountDownLatch proceed = new CountDownLatch(1);
		// After the first call both latches are open, so every later insert goes straight through
		// to the real putKey.
		EngineService slow = new EngineService() {
			public boolean putKey(String key, int hopsToLive, Data data) throws EngineStoppedException, FcpException, IOException {
				inserting.countDown();
				try {
					proceed.await();
				} catch (InterruptedException e) {
					throw new IOException(e);
				}
				return super.putKey(key, hopsToLive, data);
			}
		};
		startOnNode(slow);
		AnnouncementService announcements = onEngine(new AnnouncementService(), slow);
		announcements.setNetworkName("late");
		announcements.setClient(new Client("id", "name", "v", "SSK@aPAgM,c", "SSK@b,c", 0, 1L));
		announcements.start();
		inserting.await();
		// Index 5 arrives while slot 0 is still being written, so it has to be announced in a
		// later insert, in slot 1.
		announcements.insertNow(5);
		proceed.countDown();
		String second = "KSK@late/announcement/" + hour(0) + "/1";
		TestSupport.waitFor("the new index announced", 5000, () -> {
			// The service is notified on every poll, so a wait on its syncObject does not hold up
			// the second insert.
			wake(announcements);
			return exists(second);
		});
		announcements.stop();
		// Slot 1 carries index 5, the one given during the first insert.
		assertEquals("5", SimpleXML.fromDocument(XML.transformToDocument(get(second).getData()))
				.getNode(new String[] { "announcement", "client-filelist-index" }).getValue());
	}

	/**
	 * Any failure of the fetch counts as absent, not only a missing key.
	 */
	private static boolean exists(String key) {
		try {
			get(key);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Test
	public void discoveryReportsMissesAndGoesBackAnHourAfterThree() throws Exception {
		// An announcement placed in slot 0 of the hour before, with no announcements in this
		// hour's slots.
		SimpleXML announcement = new SimpleXML("announcement");
		announcement.append("client-id", "earlier");
		announcement.append("client-name", "Earlier");
		announcement.append("client-version", "v");
		announcement.append("client-address", "SSK@ePAgM,c");
		// "a" is hex for 10, the value the test expects back from getFilelistIndex.
		announcement.append("client-filelist-index", "a");
		announcement.append("client-timestamp", Hex.toHex(System.currentTimeMillis()));
		// With this hour's slots empty, discovery misses slots 0, 1 and 2 of the current hour
		// before it reaches hour(1).
		engine.putKey("KSK@disc/announcement/" + hour(1) + "/0", 25,
				new Data(new byte[0], XML.transformToByteArray(announcement.getDocument())));
		List<String> failed = new ArrayList<String>();
		Client[] found = new Client[1];
		DiscoveryService discovery = onEngine(new DiscoveryService(), engine);
		discovery.setNetworkName("disc");
		discovery.addDiscoveryListener(new DiscoveryListener() {
			public void discoveryStarted(String uri) {
			}

			public void discoveryFailed(String uri, Exception e) {
				failed.add(uri);
			}

			public void discoveryComplete(String uri, Client client) {
				found[0] = client;
			}
		});
		discovery.start();
		TestSupport.waitFor("the client of the hour before", 10000, () -> found[0] != null);
		discovery.stop();
		// Each failure uri is reduced to its last character, giving the slots 0, 1 and 2 in order.
		// Only the first is also checked to be in the current hour.
		assertEquals(Arrays.asList("0", "1", "2"), Arrays.asList(failed.get(0).substring(failed.get(0).length() - 1),
				failed.get(1).substring(failed.get(1).length() - 1), failed.get(2).substring(failed.get(2).length() - 1)));
		assertTrue(failed.get(0).contains(hour(0)));
		assertEquals("Earlier", found[0].getName());
		assertEquals(10, found[0].getFilelistIndex());
	}

	@Test
	public void theFileListGoesUnderTheClientsOwnKeyAtTheNextFreeIndex() throws Exception {
		// The list is inserted under the private address built from keys[0] and keys[2], and read
		// back under the public address built from keys[1] and keys[2]. The test therefore checks
		// that both forms name the same key.
		String[] keys = engine.generateSecretKey();
		String privateAddress = "SSK@" + keys[0] + "," + keys[2];
		String publicAddress = "SSK@" + keys[1] + "PAgM," + keys[2];
		// Index 0 is already taken, so the next free index is 1.
		engine.putKey(privateAddress + "/lanraNo/filelist/0", 25, new Data(new byte[0], "old".getBytes()));
		FilelistInsertService inserts = onEngine(new FilelistInsertService(), engine);
		inserts.setClientPrivateAddress(privateAddress);
		inserts.setSharedFiles(new SharedFile[] { smallShared });
		inserts.start();
		TestSupport.waitFor("the list at index 1", 5000, () -> inserts.getIndex() == 1);
		inserts.stop();
		// Only the first file entry is read, which is the single shared file, small.txt.
		SimpleXML file = SimpleXML.fromDocument(XML.transformToDocument(get(publicAddress + "/lanraNo/filelist/1").getData()))
				.getNode(new String[] { "filelist", "files", "file" });
		assertEquals("small.txt", file.getNode("name").getValue());
		assertEquals(smallShared.getKey(), file.getNode("key").getValue());
	}

	@Test(timeout = 30000)
	public void aFailedFileListInsertEndsTheRoundAndIsInsertedInTheNext() throws Exception {
		String[] keys = engine.generateSecretKey();
		EngineService unreachable = new EngineService();
		// Started against the node and then pointed at port 1 on localhost, so the insert cannot
		// reach the node.
		startOnNode(unreachable);
		unreachable.setFcpNode(new FcpNode("localhost", 1));
		List<String> failures = new CopyOnWriteArrayList<String>();
		FilelistInsertService inserts = onEngine(new FilelistInsertService(), unreachable);
		inserts.setClientPrivateAddress("SSK@" + keys[0] + "," + keys[2]);
		inserts.setSharedFiles(new SharedFile[] { smallShared });
		inserts.addFilelistInsertListener(new FilelistInsertListener() {
			public void filelistInsertStarted(String uri, int index) {
			}

			public void filelistInsertFailed(String uri, int index, Exception e) {
				failures.add(uri);
			}

			public void filelistInsertComplete(String uri, int index) {
			}
		});
		inserts.start();
		TestSupport.waitFor("the failure", 5000, () -> failures.size() > 0);
		// The pause gives the service time to fail again. Exactly one failure shows that the round
		// ended after the first attempt.
		Thread.sleep(500);
		assertEquals(1, failures.size());

		// Pointing the engine back at the node and waking the service starts a new round. That
		// round must insert at index 0, because nothing has been stored yet.
		unreachable.setFcpNode(new FcpNode("localhost", TestSupport.nodePort()));
		wake(inserts);
		TestSupport.waitFor("the list inserted", 5000, () -> exists("SSK@" + keys[1] + "PAgM," + keys[2] + "/lanraNo/filelist/0"));
		inserts.stop();
	}

	@Test
	public void requestedManifestsAndBlocksAreUploaded() throws Exception {
		// Stamped with the current time, unlike the client that the expiry test makes three hours
		// old.
		Client peer = new Client("peer", "Peer", "v", "SSK@pPAgM,c", null, 0, System.currentTimeMillis());
		lanraNo.getClientService().addClient(peer);
		UploadRequestInsertService peerRequests = onEngine(new UploadRequestInsertService(), engine);
		peerRequests.setNetworkName("chain");
		peerRequests.setClient(peer);
		peerRequests.start();
		// Only block 1 is requested, the middle one of big.bin's three blocks.
		BitSet block1 = new BitSet();
		block1.set(1);
		peerRequests.addUploadRequest(bigShared.getKey(), block1);
		UploadService uploads = lanraNo.getUploadService();
		// The upload entry is null until the request has been picked up, so it is checked before
		// its block status is read.
		TestSupport.waitFor("block 1 uploaded", 30000, () -> uploads.getUploadFile(bigShared.getKey()) != null
				&& uploads.getUploadFile(bigShared.getKey()).getBlockStatus(1) == BlockStatus.available);
		peerRequests.stop();

		FreenetFile manifest = new FreenetFile();
		// The manifest is carried as the metadata of the file's key. Parsing it gives the length
		// and the block keys.
		XML.fillFileFromDocument(manifest, XML.transformToDocument(get(bigShared.getKey()).getMetadata()));
		assertEquals(big.length, manifest.getLength());
		// Block 1 is the second whole block, from byte BLOCKSIZE up to 2 * BLOCKSIZE of big.
		assertArrayEquals(Arrays.copyOfRange(big, FreenetFile.BLOCKSIZE, 2 * FreenetFile.BLOCKSIZE),
				get(manifest.getBlockKey(1)).getData());

		UploadFilesPanel panel = new UploadFilesPanel(null);
		panel.setUploadService(uploads);
		JTable table = TestSupport.find(panel, JTable.class);
		assertEquals(1, table.getRowCount());
		// Renders cell (0, 2) through the table's own renderer, as a repaint would, and reads the
		// bar: maximum 3 blocks, value 1 available.
		FileProgressBar progress = (FileProgressBar) table.getCellRenderer(0, 2)
				.getTableCellRendererComponent(table, table.getValueAt(0, 2), false, false, 0, 2);
		assertEquals(3, progress.getMaximum());
		assertEquals(1, progress.getValue());
	}

	@Test
	public void aFailedManifestInsertIsTriedAgain() throws Exception {
		// Only the byte-array form of putKey fails, and only on its first call. Every later call
		// goes to the real insert.
		EngineService failingOnce = new EngineService() {
			private boolean failed;

			public String putKey(String key, int hopsToLive, boolean doi, byte[] data, byte[] metadata)
					throws EngineStoppedException, FcpException, IOException {
				if (!failed) {
					failed = true;
					throw new IOException("insert failed");
				}
				return super.putKey(key, hopsToLive, doi, data, metadata);
			}
		};
		startOnNode(failingOnce);
		UploadService uploads = onEngine(new UploadService(), failingOnce);
		uploads.setSharedFileService(lanraNo.getSharedFileService());
		// The request names the key with an empty block set, so the test waits on the manifest
		// status alone.
		UploadRequest request = new UploadRequest("retry", System.currentTimeMillis());
		request.addKey(smallShared.getKey(), new BitSet());
		uploads.addUploadRequest(new Client("retry"), request);
		uploads.start();
		// The manifest can only become available if the service tries again after the first failed
		// insert.
		TestSupport.waitFor("the manifest on the second try", 10000,
				() -> uploads.getUploadFile(smallShared.getKey()).getManifestStatus() == BlockStatus.available);
		uploads.stop();
	}

	@Test
	public void aRequestThatDoesNotParseIsReportedAndTheNextOneFound() throws Exception {
		String base = "KSK@bad/uploadrequest/" + hour(0) + "/";
		// Slot 0 holds a request with nothing but a client-id, and slot 1 holds a complete one.
		engine.putKey(base + "0", 25, new Data(new byte[0], "<upload-request><client-id>x</client-id></upload-request>".getBytes()));
		SimpleXML good = new SimpleXML("upload-request");
		good.append("client-id", "good");
		good.append("timestamp", "1");
		SimpleXML entry = good.append("requests").append("request");
		entry.append("key", "CHK@wanted");
		// "01" is what Hex.toHex writes for a BitSet with only bit 0 set.
		entry.append("blocks", "01");
		engine.putKey(base + "1", 25, new Data(new byte[0], XML.transformToByteArray(good.getDocument())));
		List<String> failed = new CopyOnWriteArrayList<String>();
		UploadRequest[] found = new UploadRequest[1];
		UploadRequestDiscoveryService discovery = onEngine(new UploadRequestDiscoveryService(), engine);
		discovery.setNetworkName("bad");
		discovery.addUploadRequestDiscoveryListener(new UploadRequestDiscoveryListener() {
			public void uploadRequestDiscoveryStarted(String uri) {
			}

			public void uploadRequestDiscoveryFailed(String uri, Exception e) {
				failed.add(uri);
			}

			public void uploadRequestDiscoveryComplete(String uri, UploadRequest request) {
				found[0] = request;
			}
		});
		discovery.start();
		TestSupport.waitFor("the request after the bad one", 10000, () -> found[0] != null);
		discovery.stop();
		// The bad slot is reported, and discovery still goes on to find slot 1.
		assertEquals(base + "0", failed.get(0));
		assertEquals("CHK@wanted", found[0].getKey(0));
	}

	@Test
	public void expiredRequestsAndClientsAreDropped() throws Exception {
		// Three hours back, so that both the request and the client are old enough to be dropped.
		long threeHoursAgo = System.currentTimeMillis() - 3 * 60 * 60 * 1000L;
		Client old = new Client("old", "Old", "v", "SSK@oPAgM,c", null, 0, threeHoursAgo);
		lanraNo.getClientService().addClient(old);
		UploadRequest request = new UploadRequest("old", threeHoursAgo);
		BitSet all = new BitSet();
		all.set(0);
		request.addKey(smallShared.getKey(), all);
		lanraNo.getUploadRequestService().addClientUploadRequests(old, request);
		// Adding the request creates an upload entry straight away, and dropping the request must
		// remove that entry again.
		assertTrue(lanraNo.getUploadService().getUploadFile(smallShared.getKey()) != null);

		// Both services are woken so their checks run without waiting for their own timing.
		wake(lanraNo.getUploadRequestService());
		wake(lanraNo.getClientService());
		TestSupport.waitFor("the old request dropped", 5000,
				() -> lanraNo.getUploadService().getUploadFile(smallShared.getKey()) == null);
		TestSupport.waitFor("the old client dropped", 5000, () -> lanraNo.getClientService().getClient("old") == null);
	}

	@Test
	public void aKeyDownloadAsksForEveryBlockOfItsManifest() throws Exception {
		FreenetFile remote = new FreenetFile();
		remote.setName("remote.bin");
		remote.setLength(5 * FreenetFile.BLOCKSIZE / 2);
		// The three block keys are never inserted, so the download cannot finish and has to keep
		// asking for all three blocks.
		for (int i = 0; i < 3; i++) {
			remote.setBlockKey(i, "CHK@missing" + i);
		}
		// Only the manifest is inserted, as metadata with empty data, which is the layout the
		// upload test reads from a shared file's key.
		String key = engine.putKey("CHK@", 25, true, new byte[0], XML.transformToByteArray(XML.createDocumentFromFile(remote)));
		// The key is handed over with a file name appended, as a found link would be.
		lanraNo.urlFound(key + "/remote.bin");
		TestSupport.waitFor("a request for blocks 0 to 2", 30000, () -> {
			wake(lanraNo.getUploadRequestInsertService());
			// "07" is Hex.toHex of a BitSet with bits 0, 1 and 2 set (binary 111).
			return requestedBlocks(key).equals("07");
		});
	}

	/** The blocks of the key in the newest upload request this client inserted this hour. */
	private static String requestedBlocks(String key) {
		// Walks this hour's slots, named in hex, until one is missing. It keeps the blocks from
		// the last request whose client-id is this client's public key, resetting them for each
		// such request so that the newest wins.
		String blocks = "";
		for (int slot = 0; exists("KSK@chain/uploadrequest/" + hour(0) + "/" + Hex.toHex(slot)); slot++) {
			try {
				SimpleXML request = SimpleXML.fromDocument(XML.transformToDocument(
						get("KSK@chain/uploadrequest/" + hour(0) + "/" + Hex.toHex(slot)).getData())).getNode("upload-request");
				if (request.getNode("client-id").getValue().equals(configuration.getPublicKey())) {
					blocks = "";
					for (SimpleXML entry : request.getNode("requests").getNodes("request")) {
						if (entry.getNode("key").getValue().equals(key)) {
							blocks = entry.getNode("blocks").getValue();
						}
					}
				}
			} catch (Exception e) {
				// A slot that cannot be read or parsed ends the walk with no answer, and the
				// polling caller then tries again.
				return "";
			}
		}
		return blocks;
	}

	@Test
	public void aPlainKeyIsSavedToIncomingAndLeavesTheDownloads() throws Exception {
		// Plain data with empty metadata, so there is no manifest for the download to follow.
		String key = engine.putKey("CHK@", 25, true, "plain content".getBytes(), new byte[0]);
		lanraNo.getDownloadService().addDownload(key, "plain.txt");
		File saved = new File(configuration.getIncomingDirectory(), "plain.txt");
		// 13 is the length of "plain content".
		TestSupport.waitFor("the saved file", 10000, () -> saved.length() == 13);
		// The lookup uses a FreenetFile that carries only the key.
		TestSupport.waitFor("the download removed", 5000, () -> lanraNo.getDownloadService().getDownloadIndex(download(key)) == -1);
		assertEquals("plain content", new String(Files.readAllBytes(saved.toPath())));
	}

	private static FreenetFile download(String key) {
		// Only the key is set, which is all the download lookups in this class give.
		FreenetFile file = new FreenetFile();
		file.setKey(key);
		return file;
	}

	@Test
	public void eachNewKeyCopiedToTheClipboardStartsADownload() throws Exception {
		DownloadService downloads = lanraNo.getDownloadService();
		// The key is embedded in other text here, and has a freenet: prefix in the next step.
		// Either way the download is found by the key without its file name.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("see CHK@clipone/one.bin"), null);
		TestSupport.waitFor("the first key", 5000, () -> downloads.getDownloadIndex(download("CHK@clipone")) != -1);
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("freenet:CHK@cliptwo/two.bin"), null);
		TestSupport.waitFor("the second key", 5000, () -> downloads.getDownloadIndex(download("CHK@cliptwo")) != -1);
		// The file name after the key becomes the download's name.
		assertEquals("two.bin", downloads.getDownloads()[downloads.getDownloadIndex(download("CHK@cliptwo"))].getName());
	}
}
