package lanrano.util;

import lanrano.application.FreenetFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Turns documents into bytes and back, and reads and writes the manifest of a file.
 */
public class XML {
	
	/**
	 * UTF-8 without indentation, so the same document always gives the same bytes.
	 */
	public static byte[] transformToByteArray(Document document) {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT, "no");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			transformer.transform(new DOMSource(document), new StreamResult(out));
			return out.toByteArray();
		} catch (TransformerException e) {
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * Returns null for data that is not XML.
	 */
	public static Document transformToDocument(byte[] data) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(data));
		} catch (SAXException e) {
			return null;
		} catch (IOException e) {
			return null;
		} catch (ParserConfigurationException e) {
			return null;
		}
	}
	
	/**
	 * The manifest of a file whose block keys are all known; it has the layout of
	 * EngineService.createManifest, so both give the same bytes for the same file.
	 */
	public static Document createDocumentFromFile(FreenetFile file) {
		SimpleXML manifest = new SimpleXML("file");
		manifest.append("name", file.getName());
		manifest.append("length", Hex.toHex(file.getLength()));
		SimpleXML blockList = manifest.append("blocklist");
		int blockCount = file.getBlockCount();
		for (int i = 0; i < blockCount; i++) {
			blockList.append("block", file.getBlockKey(i));
		}
		return manifest.getDocument();
	}
	
	/**
	 * Sets the length from a manifest, which resets the blocks, then the block keys.
	 */
	public static void fillFileFromDocument(FreenetFile file, Document document) {
		SimpleXML manifest = SimpleXML.fromDocument(document).getNode("file");
		file.setLength(Hex.toLong(manifest.getNode("length").getValue()));
		SimpleXML[] blocks = manifest.getNode("blocklist").getNodes("block");
		for (int i = 0; i < blocks.length; i++) {
			file.setBlockKey(i, blocks[i].getValue());
		}
	}
}
