/*
 * Turns an XML networks manifest stream into a NetworksManifest, or null when the document cannot
 * be read or yields no usable network. parse builds a DOM, reads the root's version attribute and
 * ads settings, and collects ticket apps from the tickets-apps element. It then walks every
 * network element and keeps only those whose supported platforms match the client. Each network's
 * schedule children go through parseSchedule, localized texts go through addLangValueToMap, and
 * getAttribute is the shared attribute reader that tolerates missing values. Ticket apps must be
 * parsed before networks, since each network looks up its app by id in that list, and most
 * malformed fields are caught and left at their defaults rather than failing the whole parse.
 */
package com.evvaria.android.network;

import android.util.Log;

import com.evvaria.android.Configuration;
import com.evvaria.android.core.IsoDateUtils;
import com.evvaria.android.network.model.Network;
import com.evvaria.android.network.model.NetworksManifest;
import com.evvaria.android.network.model.Schedule;
import com.evvaria.android.network.model.TicketApp;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class NetworksManifestParser {
	
	private static final String LOG_TAG = "NetworksManifestParser";
	
	/**
	 * Inserted before the file extension of every network image name read from the manifest.
	 */
	public static final String XXDPI_NETWORK_IMAGE_SUFFIX = "@3x";
	
	private NetworksManifestParser() {}
	
	/**
	 * Reads the whole stream and returns a manifest holding only the platform-compatible networks.
	 * It returns null on any read or parse failure, or when no compatible network survives. Ticket
	 * apps are returned in full, even those no network refers to.
	 */
	public static NetworksManifest parse(InputStream inputStream) {
		final List<Network> networks = new ArrayList<Network>();
		final List<TicketApp> ticketApps = new ArrayList<TicketApp>();
		
		final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			// Do not resolve external entities referenced by the manifest
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// Features not supported by this parser
		}
		Document doc = null;
		// Every failure type is logged the same way and ends the parse with null; nothing partial
		// is returned.
		try {
			final DocumentBuilder db = dbf.newDocumentBuilder();
			doc = db.parse(inputStream);
		} catch (RuntimeException e) {
			Log.e(LOG_TAG, "Error reading or parsing networks manifest", e);
			return null;
		} catch (SAXException e) {
			Log.e(LOG_TAG, "Error reading or parsing networks manifest", e);
			return null;
		} catch (IOException e) {
			Log.e(LOG_TAG, "Error reading or parsing networks manifest", e);
			return null;
		} catch (ParserConfigurationException e) {
			Log.e(LOG_TAG, "Error reading or parsing networks manifest", e);
			return null;
		}
		if (doc == null) {
			return null;
		}
		
		final Element networksNode;
		try {
			networksNode = doc.getDocumentElement();
		} catch(RuntimeException e) {
			Log.e(LOG_TAG, "Error parsing ticket apps manifest", e);
			return null;
		}
		
		final NodeList childNodes = networksNode.getChildNodes();
		final int count = childNodes.getLength();
		
		NodeList ticketAppsNodes = null;
		// Only the first tickets-apps child of the root is used; any later one is ignored.
		for (int i = 0; i < count; i++) {
			final Node node = childNodes.item(i);
			
			if ("tickets-apps".equals(node.getNodeName())) {
				ticketAppsNodes = node.getChildNodes();
				break;
			}
		}
		
		final NodeList nodes;
		try {
			// getElementsByTagName matches network elements at any depth under the root, not only
			// its direct children.
			nodes = networksNode.getElementsByTagName("network");
		} catch(RuntimeException e) {
			Log.e(LOG_TAG, "Error parsing networks manifest", e);
			return null;
		}
		if (nodes == null) {
			return null;
		}
		
		String attr;
		
		/* Initialize global values */
		// Read version
		float version = 0;
		// A missing or non-numeric version attribute leaves version at 0.
		try {
			attr = networksNode.getAttribute("version");
			if (attr != null) {
				version = Float.parseFloat(attr);
			}
		} catch(RuntimeException e) {}
		
		final int adsDisplayCount;
		final int adsTimeImpression;
		
		// Read ads display count and time impression
		int tmpDisplayCount = 0;
		int tmpTimeImpression = 0;
		// Both values default to 0. A non-numeric value throws out of the whole loop, so entries
		// after it are not read, but a value already read is kept.
		try {
			final NodeList localChildNodes = networksNode.getChildNodes();
			final int localCount = localChildNodes.getLength();
			
			for (int i = 0; i < localCount; i++) {
				final Node currentNode = localChildNodes.item(i);
				if ("ads-display-count".equals(currentNode.getNodeName())) {
					final Node valueNode = currentNode.getChildNodes().item(0);
					final String value = valueNode.getNodeValue();
					
					if (value != null) {
						tmpDisplayCount = Integer.parseInt(value);
					}
				}
				if ("ads-time-impression".equals(currentNode.getNodeName())) {
					final Node valueNode = currentNode.getChildNodes().item(0);
					final String value = valueNode.getNodeValue();
					
					if (value != null) {
						tmpTimeImpression = Integer.parseInt(value);
					}
				}
			}
		} catch(RuntimeException e) {}
		adsDisplayCount = tmpDisplayCount;
		adsTimeImpression = tmpTimeImpression;
		
		
		/* Parse ticket apps */
		if (ticketAppsNodes != null) {
			final int ticketAppsNodesCount = ticketAppsNodes.getLength();
			// Every child node is visited, including whitespace text between elements. Such nodes
			// have no fields, so they produce an app with no package, which the package check
			// below drops.
			for (int i = 0; i < ticketAppsNodesCount; i++) {
				final Node ticketAppNode;
				try {
					ticketAppNode = ticketAppsNodes.item(i);
					
					String id = null;
					String packageName = null;
					String action = null;
					String depStationParameter = null;
					
					final Map<String, String> name = new HashMap<String, String>();
					
					final NodeList localChildNodes = ticketAppNode.getChildNodes();
					final int localCount = localChildNodes.getLength();
					for(int j = 0; j < localCount; j++) {

						final Node currentNode = localChildNodes.item(j);
						final String currentNodeName = currentNode.getNodeName();
						
						// Tag names are matched case-insensitively. A child with no text makes
						// getFirstChild return null, and the catch then leaves the field null.
						if (currentNodeName.equalsIgnoreCase("id")) {
							try {
								id = currentNode.getFirstChild().getNodeValue();
							} catch(RuntimeException e) {
								Log.e(LOG_TAG, "Error parsing ticket-app id", e);
							}
						} else if (currentNodeName.equalsIgnoreCase("name")) {
							try {
								addLangValueToMap(currentNode, name, true);
							} catch(RuntimeException e) {
							}					
						} else if (currentNodeName.equalsIgnoreCase("package")) {
							try {
								packageName = currentNode.getFirstChild().getNodeValue();
							} catch(RuntimeException e) {
								Log.e(LOG_TAG, "Error parsing ticket-app package", e);
							}
						} else if (currentNodeName.equalsIgnoreCase("action")) {
							try {
								action = currentNode.getFirstChild().getNodeValue();
							} catch(RuntimeException e) {
								Log.e(LOG_TAG, "Error parsing ticket-app package", e);
							}
						} else if (currentNodeName.equalsIgnoreCase("depStationParam")) {
							try {
								depStationParameter = currentNode.getFirstChild().getNodeValue();
							} catch(RuntimeException e) {
								Log.e(LOG_TAG, "Error parsing ticket-app package", e);
							}
						}
					}
					
					TicketApp ticketApp = new TicketApp(id, name, packageName, action, depStationParameter);
					
					// The package name is the only required field; an app lacking it is discarded
					// even if it has an id.
					if (ticketApp.getPackageName() != null) {
						ticketApps.add(ticketApp);
					}
				} catch (RuntimeException e) {
					Log.e(LOG_TAG, "Error parsing ticket-apps from network manifest", e);
				}
			}
		}
		
		
		final int len = nodes.getLength();
		for (int i = 0; i < len; i++) {
			final Node node;
			try {
				// Each network is parsed inside its own try, so a runtime failure drops only that
				// network.
				node = nodes.item(i);
				
				/* Reset Local Variables */
				String id = null;
				
				String name = null;
				
				double lat = 0;
				double lon = 0;
				int radius = 0;
				
				long updated = 0;
				
				String image = null;
				final Map<String, String> shortDescription = new HashMap<String, String>();
				final Map<String, String> generalDescription = new HashMap<String, String>();
				
				String ticketAppId = null;
	
				String realtimeNetwork = null;
				String realtimeServerUrl = null;
				String realtimeServerUrl2 = null;
				
				String adsServerUrl = null;
				
				String supportEmail = null;
				String supportUrl = null;
				
				boolean isCompatible = false;
				List<Schedule> schedules = new ArrayList<Schedule>();
								
				/* Extract Network Fields */
				// Read id
				id = getAttribute(node, "id");
				
				
				final NodeList localChildNodes = node.getChildNodes();
				final int localCount = localChildNodes.getLength();
				for(int j = 0; j < localCount; j++) {
	
					final Node currentNode = localChildNodes.item(j);
					final String currentNodeName = currentNode.getNodeName();
					
					if (currentNodeName.equalsIgnoreCase("name")) {
						try {
							name = currentNode.getFirstChild().getNodeValue();
						} catch(RuntimeException e) {
							Log.e(LOG_TAG, "Error parsing network name", e);
						}
					} else if (currentNodeName.equalsIgnoreCase("updated")) {
						try {
							final String realValue = currentNode.getFirstChild().getNodeValue();
							if (realValue != null) {
								// A date that does not parse leaves updated at 0, as does a
								// missing text child.
								final Date updatedDate = IsoDateUtils.parseDate(realValue, IsoDateUtils.FORMAT_EVVARIA);
								if (updatedDate != null){
									updated = updatedDate.getTime();
								}
							}
						} catch(RuntimeException e) {
						}
					} else if (currentNodeName.equalsIgnoreCase("supported-platforms")) {
						try {
							final String platforms = currentNode.getFirstChild().getNodeValue();
							// This is a substring match on the whole text: the network is
							// compatible if the client's platform id appears anywhere in it.
							if (platforms.contains(Configuration.getClientPlatformId())) {
								isCompatible = true;
							}
						} catch(RuntimeException e) {
						}
					} else if(currentNodeName.equalsIgnoreCase("ads-server-url")) {
						try {
							adsServerUrl = currentNode.getFirstChild().getNodeValue();
						} catch(RuntimeException e) {
						}
					} else if(currentNodeName.equalsIgnoreCase("short-description")) {
						try {
							addLangValueToMap(currentNode, shortDescription, true);
						} catch(RuntimeException e) {
						}
					} else if(currentNodeName.equalsIgnoreCase("general-description")) {
						try {
							addLangValueToMap(currentNode, generalDescription, true);
						} catch(RuntimeException e) {
						}
					} else if(currentNodeName.equalsIgnoreCase("tickets-app-id")) {
						try {
							ticketAppId = currentNode.getFirstChild().getNodeValue();
						} catch(RuntimeException e) {
						}
					} else if(currentNodeName.equalsIgnoreCase("image")) {
						try {
							image = currentNode.getFirstChild().getNodeValue();
						} catch (RuntimeException e) {
						}
						
						if (image != null) {
							final int lastPointIndex = image.lastIndexOf('.');
							// A name without a dot, or whose only dot is the first character, is
							// left unchanged.
							if (lastPointIndex > 0) {
								image = image.substring(0, lastPointIndex) + XXDPI_NETWORK_IMAGE_SUFFIX + image.substring(lastPointIndex);
							}
						}
					} else if(currentNodeName.equalsIgnoreCase("support-email")) {
						try {
							supportEmail = currentNode.getFirstChild().getNodeValue();
						} catch(RuntimeException e) {
						}
					} else if(currentNodeName.equalsIgnoreCase("support-url")) {
						try {
							supportUrl = currentNode.getFirstChild().getNodeValue();
						} catch(RuntimeException e) {
						}
					} else if(currentNodeName.equalsIgnoreCase("realtime-server-url")) {
						try {
							realtimeServerUrl = currentNode.getFirstChild().getNodeValue();
						} catch(RuntimeException e) {
						}
					} else if(currentNodeName.equalsIgnoreCase("realtime-server-url2")) {
						try {
							realtimeServerUrl2 = currentNode.getFirstChild().getNodeValue();
						} catch(RuntimeException e) {
						}
					} else if(currentNodeName.equalsIgnoreCase("realtime-network")) {
						try {
							realtimeNetwork = currentNode.getFirstChild().getNodeValue();
						} catch(RuntimeException e) {
						}
					} else if (currentNodeName.equalsIgnoreCase("schedule")) {
						final Schedule schedule;
						try{
							// A schedule lacking an id or url2 comes back null and is skipped. An
							// exception skips only this child, not the network.
							schedule = parseSchedule(currentNode, currentNodeName);
						} catch (RuntimeException e) {
							Log.e(LOG_TAG, "Error parsing schedule from network manifest", e);
							continue;
						}
						
						if (schedule != null) {
							schedules.add(schedule);
						}
					} else if(currentNodeName.equalsIgnoreCase("geo")) {
						try {
							// Reads the second and fourth child nodes by position, so the geo
							// layout must keep the point data at index 1 and the radius at index
							// 3. lat is assigned before lon is parsed, so a failure part-way keeps
							// any value already set.
							lat = Double.parseDouble(getAttribute(currentNode.getChildNodes().item(1), "lat"));
							lon = Double.parseDouble(getAttribute(currentNode.getChildNodes().item(1), "lon"));
							
							String unit = getAttribute(currentNode.getChildNodes().item(3), "unit");
							// The radius text is taken as meters unless the unit is km; for
							// example, 5 with unit km gives 5000. A missing unit attribute throws
							// at the comparison after radius is set, so the unscaled value stays.
							radius = Integer.parseInt(currentNode.getChildNodes().item(3).getFirstChild().getNodeValue());
							
							if (unit.equals("km")) {
								radius *= 1000;
							}
						} catch(RuntimeException e) {
							Log.e(LOG_TAG, "Error parsing geo from network manifest", e);
						}
					}
				}
				
				/* Only returns networks that support this app platform */
				if (!isCompatible) {
					continue;
				}

				/* Find and attach a TicketApp */
				TicketApp ticketApp = null;
				// Ids match case-insensitively. If several apps share an id, the last one in the
				// list wins, because the loop does not stop at the first match.
				if (ticketAppId != null) {
					for (TicketApp ti: ticketApps) {
						if (ticketAppId.equalsIgnoreCase(ti.getId())) {
							ticketApp = ti;
						}
					}
				}
				
				/* If all fine and compatible, initialize the network */
				final Network network = new Network(id, name, updated, shortDescription,
						generalDescription, image, schedules, lon, lat, radius, realtimeServerUrl, 
						realtimeServerUrl2, realtimeNetwork, adsServerUrl, supportEmail, supportUrl, ticketApp);
				networks.add(network);
				// Schedules are built before their network exists, so each one is linked back here
				// once the Network is created.
				for (Schedule schedule: schedules) {
					schedule.setNetwork(network);
				}
				
			} catch (RuntimeException e) {
				Log.e(LOG_TAG, "Error parsing network from network manifest", e);
			}
		}
		
		// An empty result, including the case where every network was incompatible, is reported as
		// null rather than as an empty manifest.
		if (networks.size() == 0) {
			return null;
		}
		return new NetworksManifest(version, adsDisplayCount, adsTimeImpression, networks, ticketApps);
	}
	
	/**
	 * Builds one Schedule from a schedule element, or returns null when the element has no id
	 * attribute or no url2 child. Numeric and date fields that are missing or malformed stay at 0,
	 * and hasGroups defaults to true. The second argument is used only in log messages.
	 */
	private static Schedule parseSchedule(Node scheduleNode, String networkId) {
		/* Init local variables */
		String id = null;
		float format = 0;
		int version = 0;
		long fromDate = 0;
		long toDate = 0;
		boolean hasGroups = true;
		long releaseDate = 0;
		int bytes = 0;
		String url = null;
		Map<String, String> updateTitle = new HashMap<String, String>();
		Map<String, String> updateDescription = new HashMap<String, String>();
		
		int mapsBytes = 0;
		String mapsUrl = null;
		
		/* Local variable representing schedule's timezone */
		TimeZone scheduleTimeZone = TimeZone.getTimeZone("CET");


		// Read id
		id = getAttribute(scheduleNode, "id");
		if (id == null) {
			return null;
		}

		// Read format
		try {
			// A missing or non-numeric format or version is logged and left at 0.
			format = Float.parseFloat(getAttribute(scheduleNode, "format"));
		} catch (RuntimeException e) {
			Log.e(LOG_TAG, "Error parsing getting schedule version for network '" + (networkId != null ? networkId : "null") +  "'", e);
		}
		
		// Read version
		try {
			version = Integer.parseInt(getAttribute(scheduleNode, "version"));
		} catch (RuntimeException e) {
			Log.e(LOG_TAG, "Error parsing getting schedule version for network '" + (networkId != null ? networkId : "null") +  "'", e);
		}
		
		
		final NodeList childNodes = scheduleNode.getChildNodes();
		final int count = childNodes.getLength();
		
		for (int i = 0; i < count; i++) {
			final Node node = childNodes.item(i);
			final String nodeName = node.getNodeName();
			
			if (nodeName.equalsIgnoreCase("from-date")) {
				try {
					final String realValue = node.getFirstChild().getNodeValue();
					// from-date and to-date keep 0 when the text is absent or IsoDateUtils returns
					// null.
					final Date fromDateDate = IsoDateUtils.parseDate(realValue, IsoDateUtils.FORMAT_EVVARIA_UTC);
					if (fromDateDate != null) {
						fromDate = fromDateDate.getTime();
					}
				} catch(RuntimeException e) {
				}
			} else if (nodeName.equalsIgnoreCase("to-date")) {
				try {
					final String realValue = node.getFirstChild().getNodeValue();
					final Date toDateDate = IsoDateUtils.parseDate(realValue, IsoDateUtils.FORMAT_EVVARIA_UTC);
					if (toDateDate != null){
						toDate = toDateDate.getTime();
					}
				} catch(RuntimeException e) {
				}
			} else if (nodeName.equalsIgnoreCase("url2")) {
				// Only url2 and bytes2 are read for the download, and this url is required further
				// down.
				try {
					url = node.getFirstChild().getNodeValue();
				} catch(RuntimeException e) {
				}
			} else if (nodeName.equalsIgnoreCase("bytes2")) {
				try {
					bytes = Integer.parseInt(node.getFirstChild().getNodeValue());
				} catch(RuntimeException e) {
				}
			} else if (nodeName.equalsIgnoreCase("has-groups")) {
				try {
					// Only text that is exactly 0 after trimming turns groups off. Any other
					// value, or no value, keeps the default of true.
					if ("0".equals(node.getFirstChild().getNodeValue().trim())) {
						hasGroups = false;
					}
				} catch(RuntimeException e) {
				}
			} else if (nodeName.equalsIgnoreCase("release-date")) {
				try {
					final String realValue = node.getFirstChild().getNodeValue();
					if (realValue != null){
						// Unlike the other dates, a null parse result throws here, and the catch
						// leaves releaseDate at 0.
						releaseDate = IsoDateUtils.parseDate(realValue, IsoDateUtils.FORMAT_ISO_8601_DATE).getTime();
					}
				} catch(RuntimeException e) {
				}
			} else if (nodeName.equalsIgnoreCase("update-title")){
				try {
					// Titles skip the CDATA search and take the first child's value, whereas
					// descriptions prefer a CDATA section when one is present.
					addLangValueToMap(node, updateTitle, false);
				} catch(RuntimeException e) {
				}
			} else if (nodeName.equalsIgnoreCase("update-description")){
				try {
					addLangValueToMap(node, updateDescription, true);
				} catch(RuntimeException e) {
				}
			} else if (nodeName.equalsIgnoreCase("maps")) {
				/* Extract attributes for <maps> tag */
				final NamedNodeMap attr = node.getAttributes();
				// The bytes and bundle attributes are optional and independent. A non-numeric
				// bytes value throws before bundle is read, which leaves mapsUrl null as well.
				if (attr != null) {
					try {
						final Node bytesNode = attr.getNamedItem("bytes");
						if (bytesNode != null) {
							mapsBytes = Integer.parseInt(bytesNode.getNodeValue());
						}
						
						final Node urlNode = attr.getNamedItem("bundle");
						if (urlNode != null) {
							mapsUrl = urlNode.getNodeValue();
						}
					} catch(RuntimeException e) {
						Log.e(LOG_TAG, "Error parsing maps attributes for network '" + (nodeName != null ? nodeName : "null") +  "'", e);
					}
				}
			}
		}
		
		/* If the manifest has no URL to download the schedule, there's no point in carrying on */
		if (url == null) {
			return null;
		}
		
		return new Schedule(id, format, version, fromDate, toDate, url, bytes, hasGroups, releaseDate,
				updateTitle, updateDescription, mapsBytes, mapsUrl, null);
	}
	
	/**
	 * Stores one localized text under its lang attribute. It does nothing when the node has no
	 * lang attribute, no children or no value. With checkCdata set, the last CDATA section among
	 * the children wins; otherwise the first child is used. The text is trimmed, and each literal
	 * backslash-n pair becomes a real newline, so Line1\nLine2 written with a backslash in the XML
	 * ends up as two lines. A repeated lang overwrites the earlier entry.
	 */
	private static void addLangValueToMap(Node node, Map<String, String> map, boolean checkCdata) {
		/* Extract attributes for lang */
		final NamedNodeMap attr = node.getAttributes();
		
		if (attr == null) {
			return;
		}
		
		Node langNode = attr.getNamedItem("lang");
		if (langNode == null) {
			return;
		}
		
		final String lang = langNode.getNodeValue();
		
		/* Extract Text value for the lang attribute */
		final Node langValueNode = node.getFirstChild();
		
		if (langValueNode == null) {
			return;
		}
		
		/* First try to get text value from CDATA */
		String langValue = null;
		if (checkCdata) {
			final NodeList nl = node.getChildNodes();
			final int nllen = nl.getLength();
			for (int i = 0; i < nllen; i++) {
				final Node n = nl.item(i);
				
				if (n instanceof CDATASection) {
					langValue = n.getNodeValue();
				}
			}
		}
		
		if (langValue == null) {
			// Falls back to the first child, which for mixed content may be whitespace text rather
			// than the CDATA text.
			langValue = langValueNode.getNodeValue();
		}
		
		if (langValue == null) {
			return;
		}
			
		langValue = langValue.trim();
		langValue = langValue.replace("\\n", "\n");
		
		map.put(lang, langValue);
	}

	/**
	 * Returns the named attribute's value, or null when the node carries no attributes, as with
	 * text nodes, or lacks that attribute.
	 */
	private static String getAttribute(Node node, String name) {
		final NamedNodeMap attributes = node.getAttributes();
		if (attributes != null) {
			final Node namedItem = attributes.getNamedItem(name);
			if (namedItem != null) {
				return namedItem.getNodeValue();
			}
		}
		return null;
	}
	
}
