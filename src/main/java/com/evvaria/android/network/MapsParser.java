/*
 * Turns a maps XML stream into a list of Map objects. parse builds a DOM document, collects every
 * "map" element under the root and hands each one to parseMap. parseMap reads the id attribute and
 * the name, description and url children, using addLangValueToMap to fill per-language maps keyed
 * by the lang attribute. Errors are logged instead of thrown: an unreadable document yields null,
 * while a bad map element is skipped and the others are still returned. The network string appears
 * only in log messages.
 */
package com.evvaria.android.network;

import android.util.Log;

import com.evvaria.android.network.model.Map;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class MapsParser {
	
	private static final String LOG_TAG = "MapsParser";
	
	private MapsParser() {
		;
	}
	
	/**
	 * Returns null rather than an empty list when the stream cannot be read or parsed, so an empty
	 * list means the document parsed but held no usable map element. getElementsByTagName matches
	 * at any depth, so nested map elements are included too, in document order.
	 */
	public static List<Map> parse(InputStream inputStream, String network) {
		List<Map> maps = new ArrayList<Map>();
		
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		try {
			// Turning off external general and parameter entities stops the parser from pulling
			// entity content from outside the given stream.
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			//parser does not support these features, it is used as configured
		}
		DocumentBuilder docBuilder = null;
		Document doc = null;
		try {
			docBuilder = docBuilderFactory.newDocumentBuilder();
			doc = docBuilder.parse(inputStream);
		} catch (RuntimeException e) {
			Log.e(LOG_TAG, "Error reading or parsing maps xml", e);
		} catch (SAXException e) {
			Log.e(LOG_TAG, "Error reading or parsing maps xml", e);
		} catch (IOException e) {
			Log.e(LOG_TAG, "Error reading or parsing maps xml", e);
		} catch (ParserConfigurationException e) {
			Log.e(LOG_TAG, "Error reading or parsing maps xml", e);
		}
		// doc stays null only when one of the catches above fired.
		if (doc == null) return null;
		
		NodeList docNodes = null;
		try {
			// A runtime failure here leaves docNodes null, and parse then returns null just as for
			// an unreadable stream.
			docNodes = doc.getDocumentElement().getElementsByTagName("map");
		} catch (RuntimeException e) {
			Log.e(LOG_TAG, "Error parsing maps xml", e);
		}
		if (docNodes == null) return null;
		int nodesLen = docNodes.getLength();
		for (int i = 0; i < nodesLen; i++) {
			Node node = docNodes.item(i);
			Map map = null;
			try {
				map = parseMap(node, network);
			} catch (RuntimeException e) {
				Log.e(LOG_TAG, "Error parsing map from network manifest", e);
			}
			// parseMap returns null for elements without a url, and those are dropped here, as are
			// elements whose parsing threw.
			if (map != null) {
				maps.add(map);
			}
		}
		
		return maps;
	}
	
	/**
	 * Each field is read in its own try block, so a failure on one field, such as the id, leaves
	 * only that field null and the rest are still read. Child names are compared
	 * case-insensitively and unknown children are ignored. A repeated name or description with the
	 * same lang overwrites the earlier value, and a repeated url keeps the last one that could be
	 * read.
	 */
	private static Map parseMap(Node node, String network) {
		String id = null;
		java.util.Map<String, String> name = new HashMap<String, String>();
		java.util.Map<String, String> description = new HashMap<String, String>();
		String url = null;
		try {
			id = getAttribute(node, "id");
		} catch (RuntimeException e) {
			Log.e(LOG_TAG, "Error parsing map id for network '" + (network != null ? network : "null") + "'", e);
		}
		NodeList childnodes = node.getChildNodes();
		int len = childnodes.getLength();
		for (int i = 0; i < len; i++) {
			Node childnode = childnodes.item(i);
			String childnodeName = childnode.getNodeName();
			if (childnodeName.equalsIgnoreCase("name")) {
				try {
					addLangValueToMap(childnode, name, false);
				} catch (RuntimeException e) {
					Log.e(LOG_TAG, "Error parsing map name for network '" + (network != null ? network : "null") + "'", e);
				}
			} else if (childnodeName.equalsIgnoreCase("description")) {
				try {
					addLangValueToMap(childnode, description, false);
				} catch (RuntimeException e) {
					Log.e(LOG_TAG, "Error parsing map description for network '" + (network != null ? network : "null") + "'", e);
				}
			} else if (childnodeName.equalsIgnoreCase("url")) {
				try {
					// Only the first child node is read. An empty url element has no first child,
					// so this throws, gets logged, and url keeps its previous value.
					url = childnode.getFirstChild().getNodeValue();
				} catch (RuntimeException e) {
					Log.e(LOG_TAG, "Error parsing map url for network '" + (network != null ? network : "null") + "'", e);
				}
			}
		}
		// url is the only required field; id may be null and the name and description maps may be
		// empty.
		if (url == null) {
			return null;
		}
		return new Map(id, name, description, url);
	}
	
	/**
	 * Returns null when the node carries no attribute map or has no attribute with this name.
	 */
	private static String getAttribute(Node node, String name) {
		String value = null;
		NamedNodeMap attr = node.getAttributes();
    	if (attr != null) {
    		Node attrNode = attr.getNamedItem(name);
    		if (attrNode != null) {
    			value = attrNode.getNodeValue();
    		}
    	}
		return value;
	}
	
	/**
	 * Stores the trimmed text of an element under its lang attribute value. Elements without a
	 * lang attribute or without any child are skipped silently. With acceptCDATA set, the last
	 * CDATA section among the children is preferred over the first child.
	 */
	private static void addLangValueToMap(Node node, java.util.Map<String, String> map, boolean acceptCDATA) {
		NamedNodeMap attr = node.getAttributes();
    	if (attr != null) {
    		Node attrNode = attr.getNamedItem("lang");
    		if (attrNode != null) {
    			String lang = attrNode.getNodeValue();
    			Node nodeValueNode = node.getFirstChild();
    			if (nodeValueNode != null) {
    				String value = null;
    				if (acceptCDATA) {
    					NodeList childNodes = node.getChildNodes();
						int len = childNodes.getLength();
						for (int i = 0; i < len; i++) {
							Node child = childNodes.item(i);
							if (child instanceof CDATASection) {
								value = child.getNodeValue();
							}
						}
    				}
    				// Fallback when CDATA is not accepted or none was found.
    				if (value == null) value = nodeValueNode.getNodeValue();
    				// An element's node value is null in DOM, so a first child that is an element
    				// stores nothing.
    				if (value != null) {
    					//just trim value and store, simply add a line break when xml encoded "\n" is used
    					String mapValue = value.trim().replace("\\n", "\n");
    					map.put(lang, mapValue);
    				}
    			}
    		}
    	}
	}

}
