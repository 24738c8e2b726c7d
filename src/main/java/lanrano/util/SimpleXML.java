package lanrano.util;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A thin wrapper around a DOM node for building and reading small documents of named elements
 * with text values.
 */
public class SimpleXML {
	
	private Node node;
	
	private SimpleXML(Node node) {
		this.node = node;
	}
	
	/**
	 * Creates a new document and wraps its root element.
	 */
	public SimpleXML(String rootName) {
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			node = document.appendChild(document.createElement(rootName));
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * Wraps the document node itself, so getNode(rootName) gives the root element.
	 */
	public static SimpleXML fromDocument(Document document) {
		return new SimpleXML(document);
	}
	
	public Document getDocument() {
		return (node instanceof Document) ? (Document) node : node.getOwnerDocument();
	}
	
	/**
	 * Adds a child element holding the value as text and returns it.
	 */
	public SimpleXML append(String name, String value) {
		Element element = getDocument().createElement(name);
		element.setTextContent(value);
		node.appendChild(element);
		return new SimpleXML(element);
	}
	
	public SimpleXML append(String name) {
		return append(name, null);
	}
	
	/**
	 * The first child element of that name, or null.
	 */
	public SimpleXML getNode(String name) {
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(name)) {
				return new SimpleXML(child);
			}
		}
		return null;
	}
	
	public SimpleXML getNode(String[] path) {
		SimpleXML xml = this;
		for (String name : path) {
			xml = xml.getNode(name);
		}
		return xml;
	}
	
	public SimpleXML[] getNodes(String name) {
		List<SimpleXML> nodes = new ArrayList<SimpleXML>();
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(name)) {
				nodes.add(new SimpleXML(child));
			}
		}
		return nodes.toArray(new SimpleXML[nodes.size()]);
	}
	
	/**
	 * The text of the element; "" for an empty one.
	 */
	public String getValue() {
		return node.getTextContent();
	}
}
