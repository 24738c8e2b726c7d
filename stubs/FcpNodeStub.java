/*
 * Stand-in for a Freenet node (FCP 0.5), for running and testing lanraNo where no real node can
 * be had. It is not a node: it keeps every inserted key in memory on this machine and speaks just
 * the commands the client sends (ClientHello, GenerateSVKPair, GenerateCHK, ClientPut, ClientGet).
 *
 *   java stubs/FcpNodeStub.java [port] [miss pause in ms]      (default 8481 and 1000; port 0 picks a free port)
 *
 * It listens on 127.0.0.1 only and prints the port it listens on.
 */

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FcpNodeStub {

	/** How long a miss takes to answer, as a search through the network would. */
	private static long missDelay = 1000;

	private static final int CHUNK_SIZE = 64 * 1024;

	/** Fetchable key without "freenet:" to metadata and data. */
	private final Map<String, byte[][]> store = new ConcurrentHashMap<>();

	private final SecureRandom random = new SecureRandom();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8481;
		if (args.length > 1) {
			missDelay = Long.parseLong(args[1]);
		}
		ServerSocket serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		System.out.println("FcpNodeStub listening on 127.0.0.1:" + serverSocket.getLocalPort());
		System.out.flush();
		FcpNodeStub node = new FcpNodeStub();
		while (true) {
			Socket socket = serverSocket.accept();
			new Thread(() -> node.serve(socket)).start();
		}
	}

	private void serve(Socket socket) {
		try (Socket s = socket) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			byte[] version = new byte[4];
			in.readFully(version);
			String command = readLine(in);
			Map<String, String> fields = new HashMap<>();
			byte[] payload = null;
			for (String line = readLine(in); line != null && !line.equals("EndMessage"); line = readLine(in)) {
				if (line.equals("Data")) {
					payload = new byte[(int) Long.parseLong(fields.get("DataLength"), 16)];
					in.readFully(payload);
					break;
				}
				int equals = line.indexOf('=');
				fields.put(line.substring(0, equals), line.substring(equals + 1));
			}
			handle(command, fields, payload, out);
			out.flush();
		} catch (IOException | RuntimeException e) {
			System.err.println("FcpNodeStub: " + e);
		}
	}

	private void handle(String command, Map<String, String> fields, byte[] payload, OutputStream out) throws IOException {
		switch (command) {
		case "ClientHello":
			reply(out, "NodeHello", "Protocol", "1.2", "Node", "FcpNodeStub,0.5,stand-in", "MaxFileSize", "7fffffff");
			break;
		case "GenerateSVKPair":
			String privateKey = randomKey();
			reply(out, "Success", "PublicKey", publicKey(privateKey), "PrivateKey", privateKey, "CryptoKey", randomKey());
			break;
		case "GenerateCHK":
			reply(out, "Success", "URI", "freenet:" + chk(payload));
			break;
		case "ClientPut":
			put(stripPrefix(fields.get("URI")), split(fields, payload), out);
			break;
		case "ClientGet":
			get(stripPrefix(fields.get("URI")), out);
			break;
		default:
			reply(out, "Failed", "Reason", "Unknown command " + command);
		}
	}

	private void put(String uri, byte[][] content, OutputStream out) throws IOException {
		String key;
		if (uri.equals("CHK@")) {
			key = chk(content[0], content[1]);
		} else if (uri.startsWith("KSK@") && uri.length() > 4) {
			key = uri;
		} else if (uri.startsWith("SSK@") && uri.indexOf(',') > 0 && uri.indexOf('/') > uri.indexOf(',')) {
			int comma = uri.indexOf(',');
			key = "SSK@" + publicKey(uri.substring(4, comma)) + "PAgM" + uri.substring(comma);
		} else {
			reply(out, "URIError", "Reason", "Cannot insert under " + uri);
			return;
		}
		if (store.putIfAbsent(key, content) != null && !key.startsWith("CHK@")) {
			reply(out, "KeyCollision", "URI", "freenet:" + key);
		} else {
			reply(out, "Success", "URI", "freenet:" + key);
		}
	}

	private void get(String key, OutputStream out) throws IOException {
		if (!key.startsWith("CHK@") && !key.startsWith("SSK@") && !key.startsWith("KSK@")) {
			reply(out, "URIError", "Reason", "Cannot read " + key);
			return;
		}
		byte[][] content = store.get(key);
		if (content == null) {
			try {
				Thread.sleep(missDelay);
			} catch (InterruptedException e) {
			}
			reply(out, "DataNotFound");
			return;
		}
		byte[] all = concat(content[0], content[1]);
		reply(out, "DataFound", "DataLength", Long.toHexString(all.length), "MetadataLength", Long.toHexString(content[0].length));
		int offset = 0;
		do {
			int length = Math.min(CHUNK_SIZE, all.length - offset);
			out.write(("DataChunk\nLength=" + Long.toHexString(length) + "\nData\n").getBytes(StandardCharsets.UTF_8));
			out.write(all, offset, length);
			offset += length;
		} while (offset < all.length);
	}

	/** Splits an insert's payload into metadata (sent first) and data. */
	private static byte[][] split(Map<String, String> fields, byte[] payload) {
		int metadataLength = (int) Long.parseLong(fields.getOrDefault("MetadataLength", "0"), 16);
		byte[] metadata = new byte[metadataLength];
		byte[] data = new byte[payload.length - metadataLength];
		System.arraycopy(payload, 0, metadata, 0, metadataLength);
		System.arraycopy(payload, metadataLength, data, 0, data.length);
		return new byte[][] { metadata, data };
	}

	private static String chk(byte[]... parts) {
		return "CHK@" + encode(digest(concat(parts)));
	}

	/** The public half of an SVK pair is derived from the private half. */
	private static String publicKey(String privateKey) {
		return encode(digest(("public:" + privateKey).getBytes(StandardCharsets.UTF_8)));
	}

	private String randomKey() {
		byte[] bytes = new byte[24];
		random.nextBytes(bytes);
		return encode(bytes);
	}

	/** URL-safe base 64, so keys hold no '/' or ','. */
	private static String encode(byte[] bytes) {
		return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
	}

	private static byte[] digest(byte[] bytes) {
		try {
			return MessageDigest.getInstance("SHA-256").digest(bytes);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		for (byte[] part : parts) {
			all.write(part, 0, part.length);
		}
		return all.toByteArray();
	}

	private static String stripPrefix(String uri) {
		return uri.startsWith("freenet:") ? uri.substring(8) : uri;
	}

	/** Lines from the client end in "\r\n"; the "\r" is dropped. */
	private static String readLine(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r') {
				line.append((char) c);
			}
		}
		return (c == -1 && line.length() == 0) ? null : line.toString();
	}

	/** Replies end lines in "\n" only. */
	private static void reply(OutputStream out, String name, String... parameters) throws IOException {
		StringBuilder message = new StringBuilder(name).append('\n');
		for (int i = 0; i < parameters.length; i += 2) {
			message.append(parameters[i]).append('=').append(parameters[i + 1]).append('\n');
		}
		out.write(message.append("EndMessage\n").toString().getBytes(StandardCharsets.UTF_8));
	}
}
