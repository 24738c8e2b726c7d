/*
 * Runs requests against a node over FCP and keeps a local cache of fetched and inserted data.
 * setFcpNode creates the client and has to come after init, which resets it to null, and before
 * start. start sends a hello through that client and sets running only once the hello succeeds; a
 * failed hello reports the service as aborted instead. The node operations throw
 * EngineStoppedException while running is false. getKey and the Data-based putKey go through the
 * cache, while the stream-based calls go straight to the node.
 */
package lanrano.application;

import lanrano.util.Hex;
import lanrano.util.SimpleXML;

import freenet.fcp.FcpClient;
import freenet.fcp.FcpClientGet;
import freenet.fcp.FcpClientHello;
import freenet.fcp.FcpClientPut;
import freenet.fcp.FcpCommand;
import freenet.fcp.FcpException;
import freenet.fcp.FcpGenerateCHK;
import freenet.fcp.FcpGenerateSVKPair;
import freenet.fcp.FcpNode;
import freenet.fcp.FcpRedirect;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;

import org.w3c.dom.Document;

public class EngineService extends AbstractService {
	public static final String NAME = "Engine Service";
	
	/**
	 * Keyed by bare key; init places it under the user's home directory and calls
	 * setEnabled(false) on it.
	 */
	private Cache cache;
	private FcpClient fcpClient;
	/**
	 * Set only after the hello in start succeeds, and cleared by init, stop and destroy.
	 */
	private boolean running = false;
	
	@Override
	public String getName() {
		return NAME;
	}

	public void setFcpNode(FcpNode fcpNode) {
		fcpClient = new FcpClient(fcpNode);
	}
	
	@Override
	public boolean isRunning() {
		return running;
	}

	@Override
	public void init() {
		super.init();
		cache = new Cache(System.getProperty("user.home") + "/.lanraNo/cache");
		cache.setEnabled(false);
		running = false;
		fcpClient = null;
	}
	
	@Override
	public void destroy() {
		fcpClient = null;
		cache = null;
		running = false;
		super.destroy();
	}
	
	@Override
	public void start() {
		FcpClientHello fcpClientHello = new FcpClientHello();
		
		try {
			fcpClient.execute(fcpClientHello);
			running = true;
			super.start();
		} catch (FcpException e) {
			fireServiceAborted(e);
		} catch (IOException e) {
			fireServiceAborted(e);
		}
	}
	
	@Override
	public void stop() {
		running = false;
		super.stop();
	}
	
	/**
	 * Follows redirects until it gets either a non-empty body or an empty body whose metadata
	 * names no target; each hop checks the cache before asking the node.
	 */
	public Data getKey(String key, int hopsToLive) throws EngineStoppedException, FcpException, IOException {
		if (!isRunning()) {
			throw new EngineStoppedException();
		}
		
		Data data = null;
		
		boolean redirect = true;
		
		while (redirect) {
			if (cache.hasKey(key)) {
				data = cache.getKey(key);
			} else {
				FcpClientGet fcpClientGet = new FcpClientGet(key, hopsToLive);
				fcpClient.execute(fcpClientGet);
				data = new Data(fcpClientGet.getMetadata(), fcpClientGet.getData());
			}
	
			if (data != null && data.getData().length == 0) {
				StringTokenizer st = new StringTokenizer(new String(data.getMetadata()), "\n");
				
				redirect = false;
				
				while (st.hasMoreTokens()) {
					String token = st.nextToken().trim();
					
					// The prefix is 16 characters, so the line Redirect.Target=CHK@abc makes
					// CHK@abc the next key. Scanning goes on, so when several lines name a target
					// the last one is followed.
					if (token.startsWith("Redirect.Target=")) {
						key = token.substring(16).trim();
						redirect = true;
						continue;
					}
				}
			} else {
				redirect = false;
			}
		}
		
		return data;
	}
	
	public boolean putKey(String key, int hopsToLive, Data data) throws EngineStoppedException, FcpException, IOException {
		if (!isRunning()) {
			throw new EngineStoppedException();
		}
				
		// The bare CHK@ key lets the node derive the key, so the cache entry uses the final URI
		// with its first eight characters, the freenet: prefix, removed.
		if ("CHK@".equals(key)) {
			FcpClientPut fcpClientPut = new FcpClientPut("freenet:" + key, hopsToLive, data.getData(), data.getMetadata());
			fcpClient.execute(fcpClientPut);
			cache.putKey(fcpClientPut.getFinalURI().substring(8), data);
		} else {
			if (cache.hasKey(key)) {
				return false;
			}
			
			// Bodies over 32768 bytes under an SSK or KSK key are inserted as a CHK first. The
			// requested key then gets an empty body whose metadata redirects to that CHK, which
			// getKey follows.
			if ((key.startsWith("SSK@") || key.startsWith("KSK@")) && data.getData().length > 32768) {
				FcpClientPut fcpClientPutCHK = new FcpClientPut("freenet:CHK@", hopsToLive, data.getData(), data.getMetadata());
				fcpClient.execute(fcpClientPutCHK);
				
				FcpRedirect fcpRedirect = new FcpRedirect(fcpClientPutCHK.getFinalURI());
				
				FcpClientPut fcpClientPut = new FcpClientPut("freenet:" + key, hopsToLive, new byte[0], fcpRedirect.toByteArray());
				fcpClient.execute(fcpClientPut);
				
				cache.putKey(key, data);
			} else {
				FcpClientPut fcpClientPut = new FcpClientPut("freenet:" + key, hopsToLive, data.getData(), data.getMetadata());
				fcpClient.execute(fcpClientPut);
				
				cache.putKey(fcpClientPut.getFinalURI().substring(8), data);
			}
		}
		
		
		return true;
	}
	
	/**
	 * Returns the private key, public key and crypto key, in that order.
	 */
	public String[] generateSecretKey() throws EngineStoppedException, FcpException, IOException {
		if (!isRunning()) {
			throw new EngineStoppedException();
		}
		
		FcpGenerateSVKPair fcpGenerateSVKPair = new FcpGenerateSVKPair();
		fcpClient.execute(fcpGenerateSVKPair);
		
		return new String[] { 
				fcpGenerateSVKPair.getPrivateKey(),
				fcpGenerateSVKPair.getPublicKey(),
				fcpGenerateSVKPair.getCryptoKey()
				};
	}
	
	/**
	 * Returns the node's generated CHK URI for the body and metadata, minus its first eight
	 * characters.
	 */
	public String createKey(Data data) throws EngineStoppedException, FcpException, IOException {
		if (!isRunning()) {
			throw new EngineStoppedException();
		}
		
		FcpGenerateCHK fcpGenerateCHK = new FcpGenerateCHK(data.getData(), data.getMetadata());
		fcpClient.execute(fcpGenerateCHK);
		
		return fcpGenerateCHK.getURI().substring(8);
	}
	
	public String createKey(byte[] metadata, InputStream dataIn, long dataLength) throws EngineStoppedException, FcpException, IOException {
		if (!isRunning()) {
			throw new EngineStoppedException();
		}
		
		FcpGenerateCHK fcpGenerateCHK = new FcpGenerateCHK(dataIn, dataLength, new ByteArrayInputStream(metadata), metadata.length);
		fcpClient.execute(fcpGenerateCHK);
		
		return fcpGenerateCHK.getURI().substring(8);
	}
	
	/**
	 * The key is passed on unchanged, with no freenet: prefix added and no cache lookup or entry,
	 * unlike the Data-based putKey.
	 */
	public String putKey(String key, int hopsToLive, boolean doi, InputStream dataIn, long dataLength, byte[] metadata) throws EngineStoppedException, FcpException, IOException {
		if (!isRunning()) {
			throw new EngineStoppedException();
		}
		
		FcpClientPut fcpClientPut = new FcpClientPut(key, hopsToLive, doi, dataIn, dataLength, new ByteArrayInputStream(metadata), metadata.length);
		fcpClient.execute(fcpClientPut);
		
		return fcpClientPut.getFinalURI().substring(8);
	}
	
	public String putKey(String key, int hopsToLive, boolean doi, byte[] data, byte[] metadata) throws EngineStoppedException, FcpException, IOException {
		return this.putKey(key, hopsToLive, doi, new ByteArrayInputStream(data), data.length, metadata);
	}

	public void execute(FcpCommand fcpCommand) throws EngineStoppedException, FcpException, IOException {
		if (!isRunning()) {
			throw new EngineStoppedException();
		}
		
		fcpClient.execute(fcpCommand);
	}
	
	/**
	 * Builds a file element with the name, hex length and a blocklist of block keys in index
	 * order. Blocks without a stored key get one from createKey, the only call here that checks
	 * running.
	 */
	public Document createManifest(FreenetFile freenetFile) throws EngineStoppedException, FcpException, IOException {
		SimpleXML manifest = new SimpleXML("file");
		manifest.append("name", freenetFile.getName());
		manifest.append("length", Hex.toHex(freenetFile.getLength()));
		
		SimpleXML blockList = manifest.append("blocklist");
		
		int blockCount = freenetFile.getBlockCount();
		
		for (int i = 0; i < blockCount; i++) {
			String blockKey = freenetFile.getBlockKey(i);
			
			if (blockKey == null) {
				
				// Each block is at most BLOCKSIZE long and the last gets the remainder: with a
				// BLOCKSIZE of 100 and a length of 250, block 2 gets min(100, 250 - 200) = 50. The
				// long cast keeps the product from overflowing int.
				blockKey = createKey(new byte[0], freenetFile.getBlockInputStream(i), Math.min(FreenetFile.BLOCKSIZE, freenetFile.getLength() - (long) i * FreenetFile.BLOCKSIZE));
				
				if (blockKey.startsWith("freenet:")) {
					blockKey = blockKey.substring(8);
				}
			}
			
			blockList.append("block", blockKey);
		}
		
		return manifest.getDocument();	
	}
}
