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
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Job 11: an unfinished download is saved in the temp directory and resumed after a restart. */
public class DownloadResumeTest {

	@Test
	public void aDownloadStoppedWhileFetchingABlockResumesAfterARestart() throws Exception {
		Configuration configuration = TestSupport.newHome("resume");
		EngineService engine = new EngineService();
		engine.init();
		engine.setFcpNode(new FcpNode("localhost", TestSupport.nodePort()));
		engine.start();
		byte[] content = new byte[FreenetFile.BLOCKSIZE + 777];
		new Random(4).nextBytes(content);
		byte[][] blocks = { Arrays.copyOf(content, FreenetFile.BLOCKSIZE),
				Arrays.copyOfRange(content, FreenetFile.BLOCKSIZE, content.length) };
		FreenetFile remote = new FreenetFile();
		remote.setName("resumed.bin");
		remote.setLength(content.length);
		for (int i = 0; i < 2; i++) {
			remote.setBlockKey(i, engine.createKey(new byte[0], new ByteArrayInputStream(blocks[i]), blocks[i].length));
		}
		String key = engine.putKey("CHK@", 25, true, new byte[0], XML.transformToByteArray(XML.createDocumentFromFile(remote)));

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
		assertEquals(1, second.getDownloads().length);
		File saved = new File(configuration.getIncomingDirectory(), "resumed.bin");
		TestSupport.waitFor("the resumed download", 15000, () -> saved.length() == content.length);
		second.stop();
		assertArrayEquals(content, Files.readAllBytes(saved.toPath()));
	}

	private static DownloadService start(EngineService engine) {
		DownloadService downloads = new DownloadService();
		downloads.init();
		downloads.setEngine(engine);
		downloads.setHopsToLive(25);
		downloads.start();
		return downloads;
	}
}
