/*
 * Exercises EngineService against a node on TestSupport.nodePort(): redirects for large inserts,
 * KSK collisions and misses, the key that shared-file hashing predicts for a manifest, naming and
 * rehashing of shared files, and refusal when the engine is not running. One engine and its
 * FcpNode are started once in startEngine and shared by every test, so the tests that insert use
 * their own KSK names to stay apart. share() starts a SharedFileService on that engine for one
 * directory, and callers poll it and stop it before reading results.
 */
package lanrano.application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import lanrano.TestSupport;
import lanrano.util.XML;

import freenet.fcp.FcpClient;
import freenet.fcp.FcpClientGet;
import freenet.fcp.FcpDataNotFoundException;
import freenet.fcp.FcpKeyCollisionException;
import freenet.fcp.FcpNode;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The engine against the stand-in node: large inserts behind a redirect, the hashing of shared
 * files and the rules that inserts and fetches rest on.
 */
public class EngineTest {

	/**
	 * Kept so the redirect test can fetch raw through FcpClient, past the engine's handling.
	 */
	private static FcpNode node;
	private static EngineService engine;

	@BeforeClass
	public static void startEngine() throws Exception {
		TestSupport.newHome("engine");
		node = new FcpNode("localhost", TestSupport.nodePort());
		engine = new EngineService();
		engine.init();
		engine.setFcpNode(node);
		engine.start();
		assertTrue(engine.isRunning());
	}

	@Test
	public void documentsOver32KiBAreInsertedBehindARedirectThatIsFollowed() throws Exception {
		// 40000 bytes is above 32 KiB (32768), the size named in the test.
		byte[] list = new byte[40000];
		new Random(1).nextBytes(list);
		engine.putKey("KSK@engine/filelist", 25, new Data(new byte[0], list));

		assertArrayEquals(list, engine.getKey("KSK@engine/filelist", 25).getData());
		FcpClientGet raw = new FcpClientGet("freenet:KSK@engine/filelist", 25);
		new FcpClient(node).execute(raw);
		// Fetched raw, the KSK holds no data, only metadata naming a CHK target. getKey above
		// returned the full bytes, so the engine followed that redirect.
		assertEquals(0, raw.getDataLength());
		assertTrue(new String(raw.getMetadata()).contains("Redirect.Target=freenet:CHK@"));
	}

	@Test
	public void occupiedKeysCollideAndMissesAreRuntimeFailures() throws Exception {
		engine.putKey("KSK@engine/slot", 25, new Data(new byte[0], "first".getBytes()));
		// The second insert must throw a collision, and the stored value must stay the first one.
		try {
			engine.putKey("KSK@engine/slot", 25, new Data(new byte[0], "second".getBytes()));
			fail("a second insert under a KSK must collide");
		} catch (FcpKeyCollisionException expected) {
		}
		assertEquals("first", new String(engine.getKey("KSK@engine/slot", 25).getData()));
		try {
			engine.getKey("KSK@engine/nobody", 25);
			fail("a key nobody inserted must not be found");
		} catch (FcpDataNotFoundException expected) {
		}
	}

	@Test
	public void theManifestKeyFromHashingIsTheKeyTheUploadInserts() throws Exception {
		File directory = Files.createTempDirectory("shared").toFile();
		// One full block plus 12345 bytes, so the file spans more than one block.
		byte[] content = new byte[FreenetFile.BLOCKSIZE + 12345];
		new Random(2).nextBytes(content);
		Files.write(new File(directory, "big.bin").toPath(), content);
		SharedFileService sharedFileService = share(directory.getPath());
		TestSupport.waitFor("hashing", 20000, () -> sharedFileService.getSharedFiles().length == 1);
		sharedFileService.stop();
		SharedFile shared = sharedFileService.getSharedFiles()[0];

		// What UploadService does for a requested manifest
		UploadFile upload = new UploadFile(shared);
		// Builds the manifest from an UploadFile made of the hashed SharedFile and inserts it as
		// metadata with empty data. The CHK returned must equal the key that hashing stored.
		byte[] manifest = XML.transformToByteArray(engine.createManifest(upload));
		assertEquals(shared.getKey(), engine.putKey("CHK@", 25, true, new byte[0], manifest));
	}

	@Test
	public void sharedFilesUnderARelativeRootAreNamedAndRehashedWhenChanged() throws Exception {
		// Created under target in the working directory, so the same folder can be shared first as
		// target/<name> and then by its absolute path.
		File directory = Files.createTempDirectory(new File("target").toPath(), "shared").toFile();
		File file = new File(directory, "a.txt");
		Files.write(file.toPath(), "one".getBytes());
		SharedFileService first = share("target/" + directory.getName());
		TestSupport.waitFor("hashing", 10000, () -> first.getSharedFiles().length == 1);
		first.stop();
		assertEquals("a.txt", first.getSharedFiles()[0].getName());

		// Read back under another spelling of the directory, with the file grown
		Files.write(file.toPath(), "longer".getBytes());
		// The modification time moves forward along with the length, so the file counts as changed
		// and is rehashed to length 6 ("longer").
		file.setLastModified(file.lastModified() + 2000);
		SharedFileService again = share(directory.getAbsolutePath());
		TestSupport.waitFor("the file rehashed", 10000, () -> again.getSharedFiles()[0].getLength() == 6);
		again.stop();
		// Still one entry: the file found under the absolute spelling does not add a second one
		// beside the one found under the relative path.
		assertEquals(1, again.getSharedFiles().length);
	}

	private static SharedFileService share(String directory) {
		SharedFileService sharedFileService = new SharedFileService();
		sharedFileService.init();
		sharedFileService.setEngine(engine);
		sharedFileService.setSharedDirectories(new SharedDirectory[] { new SharedDirectory(directory, false) });
		sharedFileService.start();
		return sharedFileService;
	}

	@Test
	public void aStoppedOrUnreachableEngineRefusesWork() throws Exception {
		EngineService stopped = new EngineService();
		stopped.init();
		try {
			// An engine that has only been initialised throws EngineStoppedException instead of
			// contacting a node.
			stopped.getKey("KSK@engine/slot", 25);
			fail("an engine that was never started must refuse");
		} catch (EngineStoppedException expected) {
		}
		Throwable[] aborted = new Throwable[1];
		// The listener is added before start, since start reports the failed connection through
		// serviceAborted rather than throwing.
		stopped.addServiceListener(new ServiceAdapter() {
			public void serviceAborted(Service service, Throwable t) {
				aborted[0] = t;
			}
		});
		// Port 1 on localhost is expected to refuse, so start leaves the engine not running and
		// passes an IOException to serviceAborted.
		stopped.setFcpNode(new FcpNode("localhost", 1));
		stopped.start();
		assertFalse(stopped.isRunning());
		assertTrue(aborted[0] instanceof java.io.IOException);
	}

	/** Empty service listener to override from. */
	static class ServiceAdapter implements ServiceListener {
		public void serviceStarted(Service service) {
		}

		public void serviceAborted(Service service, Throwable t) {
		}

		public void serviceStopped(Service service) {
		}

		public void serviceThreadStarted(Service service, Thread thread) {
		}

		public void serviceThreadUpdated(Service service, Thread thread) {
		}

		public void serviceThreadAborted(Service service, Thread thread, Throwable t) {
		}

		public void serviceThreadStopped(Service service, Thread thread) {
		}
	}
}
