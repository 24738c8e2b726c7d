/*
 * Two download checks against a node reached on TestSupport.nodePort(), each with services built
 * through engine() and start() and watched through DownloadListener proxies that act only on the
 * method names they test. One stops a service during a block fetch and starts a second service on
 * the same engine to restore the download from saved state. The other sets a plain file as the
 * incoming directory, so every completion move fails.
 */
package lanrano.application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import lanrano.TestSupport;
import lanrano.main.Configuration;
import lanrano.util.XML;

import freenet.fcp.FcpNode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * An unfinished download is saved in the temp directory and resumed after a restart, and
 * one that can't be moved to the incoming directory keeps its data.
 */
public class DownloadResumeTest {

	@Test
	public void aDownloadStoppedWhileFetchingABlockResumesAfterARestart() throws Exception {
		Configuration configuration = TestSupport.newHome("resume");
		EngineService engine = engine();
		// BLOCKSIZE + 777 bytes are split into one full block and a 777-byte second block, so the
		// file needs two block fetches.
		byte[] content = new byte[FreenetFile.BLOCKSIZE + 777];
		new Random(4).nextBytes(content);
		byte[][] blocks = { Arrays.copyOf(content, FreenetFile.BLOCKSIZE),
				Arrays.copyOfRange(content, FreenetFile.BLOCKSIZE, content.length) };
		FreenetFile remote = new FreenetFile();
		remote.setName("resumed.bin");
		remote.setLength(content.length);
		for (int i = 0; i < 2; i++) {
			// Only the block keys go into the manifest here. The block contents are put on the
			// node after the first service stops, so the first service can begin a block fetch but
			// cannot finish it.
			remote.setBlockKey(i, engine.createKey(new byte[0], new ByteArrayInputStream(blocks[i]), blocks[i].length));
		}
		// The manifest is inserted as metadata under a CHK with empty data, and the returned key
		// is what addDownload gets.
		String key = engine.putKey("CHK@", 25, true, new byte[0], XML.transformToByteArray(XML.createDocumentFromFile(remote)));

		// Released on the first blockDownloadStarted call, which is the moment the first service
		// is stopped.
		CountDownLatch fetching = new CountDownLatch(1);
		DownloadService first = start(engine);
		first.addDownloadListener((DownloadListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { DownloadListener.class }, (proxy, method, args) -> {
					if (method.getName().equals("blockDownloadStarted")) {
						fetching.countDown();
					}
					return null;
				}));
		first.addDownload(key, "resumed.bin");
		assertTrue(fetching.await(10, TimeUnit.SECONDS));
		first.stop();

		for (byte[] block : blocks) {
			engine.putKey("CHK@", 25, true, block, new byte[0]);
		}
		DownloadService second = start(engine);
		// addDownload is never called on the second service, so this one download must come from
		// what the first service saved.
		assertEquals(1, second.getDownloads().length);
		File saved = new File(configuration.getIncomingDirectory(), "resumed.bin");
		// Polls until the moved file reaches full length, then compares bytes after the service
		// stops.
		TestSupport.waitFor("the resumed download", 15000, () -> saved.length() == content.length);
		second.stop();
		assertArrayEquals(content, Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void aDownloadThatCannotBeMovedToIncomingKeepsItsData() throws Exception {
		TestSupport.newHome("unmoved");
		EngineService engine = engine();
		byte[] block = "block content".getBytes();
		FreenetFile remote = new FreenetFile();
		remote.setName("blocks.txt");
		remote.setLength(block.length);
		remote.setBlockKey(0, engine.putKey("CHK@", 25, true, block, new byte[0]));
		String manifestKey = engine.putKey("CHK@", 25, true, new byte[0], XML.transformToByteArray(XML.createDocumentFromFile(remote)));
		String plainKey = engine.putKey("CHK@", 25, true, "plain content".getBytes(), new byte[0]);

		// These are thread-safe lists because waitFor reads them while the service reports events.
		List<String> failed = new CopyOnWriteArrayList<String>();
		List<String> complete = new CopyOnWriteArrayList<String>();
		DownloadService downloads = start(engine);
		// A temp file, not a directory, is set as the incoming directory, so moving a finished
		// download into it fails.
		downloads.setIncomingDirectory(File.createTempFile("incoming", ".file").getPath());
		downloads.addDownloadListener((DownloadListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { DownloadListener.class }, (proxy, method, args) -> {
					if (method.getName().equals("downloadCompletionFailed")) {
						failed.add(((FreenetFile) args[0]).getName());
					} else if (method.getName().equals("downloadComplete")) {
						complete.add(((FreenetFile) args[0]).getName());
					}
					return null;
				}));
		// One download goes through a one-block manifest and the other fetches a plain key
		// directly, and both must fail the same way.
		downloads.addDownload(manifestKey, "blocks.txt");
		downloads.addDownload(plainKey, "plain.txt");
		TestSupport.waitFor("both moves failed", 15000, () -> failed.size() >= 2);
		downloads.stop();
		assertEquals("[]", complete.toString());
		assertEquals(2, downloads.getDownloads().length);
		for (FreenetFile file : downloads.getDownloads()) {
			assertEquals(FileStatus.error, file.getStatus());
			// "block content" and "plain content" are both 13 bytes, so each data file still holds
			// the whole fetched content.
			assertEquals(13, new File(file.getDataFilename()).length());
		}
	}

	/**
	 * The steps run in a set order: init, then the node, then start.
	 */
	private static EngineService engine() throws IOException {
		EngineService engine = new EngineService();
		engine.init();
		engine.setFcpNode(new FcpNode("localhost", TestSupport.nodePort()));
		engine.start();
		return engine;
	}

	/**
	 * Each call builds a fresh service with 25 hops, so a second call in the same home acts as a
	 * restart.
	 */
	private static DownloadService start(EngineService engine) {
		DownloadService downloads = new DownloadService();
		downloads.init();
		downloads.setEngine(engine);
		downloads.setHopsToLive(25);
		downloads.start();
		return downloads;
	}
}
