/*
 * Stand-in for the timetable provider's server, which can't be had here. On the loopback address
 * it answers what the app fetches, computed from the sample data in timetables.sql and the
 * request: manifest.xml; bundles/{network}.zip (the schedule database) and
 * bundles/{network}-maps.zip; images/{network}@3x.png; maps/{file}; and below
 * api/v2/timetables/{realtime-network}/ both the real-time requests (stations/{ref}/{from}/{to},
 * trips/{traversal}/{start}) and REST v2 (stations, stations/{ref}/lines,
 * lines/{lineId}/all-stations, lines/{lineId}/departures/?date=..). Tests call start(port); main
 * starts it alone on args[0] or 8765.
 */
package com.evvaria.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public final class TimetableServer {

    public static final int DEFAULT_PORT = 8765;

    /**
     * Running servers are kept in the system properties, so that every class loader of the JVM
     * (each Robolectric sandbox loads this class anew) finds the one that holds the port.
     */
    private static final String REGISTRY_KEY = "com.evvaria.stubs.server.TimetableServer.";

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");

    private final int port;

    private final AutoCloseable running;

    private TimetableServer(int port, AutoCloseable running) {
        this.port = port;
        this.running = running;
    }

    /** Starts the server on the port, or returns the one already running there in this JVM. */
    public static synchronized TimetableServer start(int port) throws IOException {
        synchronized (System.getProperties()) {
            Object running = System.getProperties().get(REGISTRY_KEY + port);
            if (running == null) {
                final Timetables data;
                try {
                    data = Timetables.load();
                } catch (SQLException e) {
                    throw new IOException("Cannot load the timetable data", e);
                }
                final HttpServer http =
                        HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
                http.createContext("/", exchange -> answer(data, exchange));
                http.start();
                running = (AutoCloseable) () -> {
                    http.stop(0);
                    data.close();
                };
                System.getProperties().put(REGISTRY_KEY + port, running);
            }
            return new TimetableServer(port, (AutoCloseable) running);
        }
    }

    public void stop() {
        synchronized (System.getProperties()) {
            if (System.getProperties().remove(REGISTRY_KEY + port, running)) {
                try {
                    running.close();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    public static void main(String[] args) throws IOException {
        final int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("Timetable server stand-in: http://"
                + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port + "/manifest.xml");
    }

    private static void answer(Timetables data, HttpExchange exchange) throws IOException {
        try {
            int status = 200;
            Object[] found;
            try {
                found = route(data, "http://" + exchange.getRequestHeaders().getFirst("Host") + "/",
                        exchange.getRequestURI());
                if (found == null) {
                    status = 404;
                    found = new Object[] {"text/plain", "Not found"};
                }
            } catch (Exception e) {
                // A malformed request (a date, a number) fails at parsing: that is the client's.
                status = e instanceof RuntimeException ? 400 : 500;
                found = new Object[] {"text/plain", e.toString()};
            }
            final byte[] body = found[1] instanceof String
                    ? ((String) found[1]).getBytes(StandardCharsets.UTF_8) : (byte[]) found[1];
            // No Content-Encoding: the app takes that header as the charset.
            exchange.getResponseHeaders().set("Content-Type", found[0]
                    + (found[1] instanceof String ? "; charset=utf-8" : ""));
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
        } finally {
            exchange.close();
        }
    }

    /** The content type and body (a String or bytes) for the request, or null when none. */
    private static Object[] route(Timetables data, String base, URI uri) throws Exception {
        final String[] path = uri.getPath().substring(1).split("/");
        final String name = path.length > 1 ? path[1] : "";
        switch (path[0]) {
            case "manifest.xml":
                return new Object[] {"text/xml", manifest(data, base)};
            case "bundles":
                for (Timetables.Network n : data.networks.values()) {
                    if (name.equals(n.id + ".zip")) {
                        return new Object[] {"application/zip", n.bundle};
                    } else if (name.equals(n.id + "-maps.zip")) {
                        return new Object[] {"application/zip", mapsBundle(data, n, base)};
                    }
                }
                return null;
            case "images":
                final Timetables.Network imaged = data.networks.get(name.replace("@3x.png", ""));
                return imaged == null ? null : new Object[] {"image/png", image(imaged)};
            case "maps":
                final boolean known = !Timetables.rows(data.server, "SELECT 1 FROM map WHERE file = ?", name).isEmpty();
                return known ? new Object[] {"application/pdf", pdf()} : null;
            case "api":
                if (path.length > 4 && name.equals("v2") && path[2].equals("timetables")) {
                    return api(data, data.byRealtimeNetwork(path[3]),
                            Arrays.copyOfRange(path, 4, path.length), uri, base);
                }
                return null;
            default:
                return null;
        }
    }

    /** The real-time and REST v2 requests below a network's base URL. */
    private static Object[] api(Timetables data, Timetables.Network network, String[] segments, URI uri, String base)
            throws SQLException {
        final String json;
        if (network == null || segments.length == 0) {
            return null;
        } else if (segments.length == 1 && segments[0].equals("stations")) {
            json = data.stations(network, null);
        } else if (segments.length == 3 && segments[0].equals("stations") && segments[2].equals("lines")) {
            json = data.lines(network, segments[1]);
        } else if (segments.length == 4 && segments[0].equals("stations")) {
            json = data.departures(network, segments[1], LocalDateTime.parse(segments[2], Timetables.MINUTES),
                    LocalDateTime.parse(segments[3], Timetables.MINUTES), base);
        } else if (segments.length == 3 && segments[0].equals("lines") && segments[2].equals("all-stations")) {
            json = data.stations(network, segments[1]);
        } else if (segments.length == 3 && segments[0].equals("lines") && segments[2].equals("departures")) {
            final Map<String, String> query = new HashMap<>();
            for (String pair : uri.getRawQuery() == null ? new String[0] : uri.getRawQuery().split("&")) {
                final String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            json = data.lineDepartures(network, segments[1], LocalDate.parse(query.get("date")),
                    query.get("departureStationReferenceId"), query.get("destinationStationReferenceId"));
        } else if (segments.length == 3 && segments[0].equals("trips")) {
            json = data.trip(network, Integer.parseInt(segments[1]), LocalDateTime.parse(segments[2], Timetables.MINUTES));
        } else {
            return null;
        }
        return json == null ? null : new Object[] {"application/json", json};
    }

    /** The networks manifest; each schedule is valid from 30 days before today to 335 days after. */
    private static String manifest(Timetables data, String base) throws Exception {
        final LocalDate today = LocalDate.now(ZoneOffset.UTC);
        final String from = today.minusDays(30).format(DAY) + "T000000";
        final StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<networks version=\"2.0\">\n  <ads-display-count>0</ads-display-count>\n"
                + "  <ads-time-impression>0</ads-time-impression>\n  <tickets-apps>\n");
        final Map<Object, Object> ticketApps = new HashMap<>();
        for (Object[] t : Timetables.rows(data.server, "SELECT id, network_id, lang, name, package, action,"
                + " station_param FROM ticket_app")) {
            ticketApps.put(t[1], t[0]);
            xml.append("    <tickets-app>\n      <id>").append(t[0]).append("</id>\n      <name lang=\"").append(t[2])
                    .append("\">").append(escape((String) t[3])).append("</name>\n      <package>").append(t[4])
                    .append("</package>\n      <action>").append(t[5]).append("</action>\n      <depStationParam>")
                    .append(t[6]).append("</depStationParam>\n    </tickets-app>\n");
        }
        xml.append("  </tickets-apps>\n");
        for (Object[] r : Timetables.rows(data.server, "SELECT id, name, description, platforms, latitude,"
                + " longitude, radius_km, schedule_id FROM network")) {
            final Timetables.Network network = data.networks.get(r[0]);
            // The geo children keep whitespace between them: the app reads them as child nodes 1 and 3.
            xml.append("  <network id=\"").append(network.id).append("\">\n    <name>").append(escape((String) r[1]))
                    .append("</name>\n    <updated>").append(from).append("</updated>\n")
                    .append("    <supported-platforms>").append(r[3]).append("</supported-platforms>\n")
                    .append("    <image>images/").append(network.id).append(".png</image>\n")
                    .append("    <short-description lang=\"").append(network.lang).append("\"><![CDATA[")
                    .append(r[2]).append("]]></short-description>\n")
                    .append(ticketApps.containsKey(network.id) ? "    <tickets-app-id>" + ticketApps.get(network.id)
                            + "</tickets-app-id>\n" : "")
                    .append("    <realtime-server-url>").append(base).append("api/v2/timetables/")
                    .append(network.realtimeNetwork).append("/</realtime-server-url>\n")
                    .append("    <realtime-server-url2>").append(base).append("api/</realtime-server-url2>\n")
                    .append("    <realtime-network>").append(network.realtimeNetwork).append("</realtime-network>\n")
                    .append("    <geo>\n      <point lat=\"").append(r[4]).append("\" lon=\"").append(r[5])
                    .append("\"/>\n      <radius unit=\"km\">").append(r[6]).append("</radius>\n    </geo>\n")
                    .append("    <schedule id=\"").append(r[7]).append("\" format=\"2.0\" version=\"1\">\n")
                    .append("      <from-date>").append(from).append("</from-date>\n")
                    .append("      <to-date>").append(today.plusDays(335).format(DAY)).append("T000000</to-date>\n")
                    .append("      <url2>bundles/").append(network.id).append(".zip</url2>\n")
                    .append("      <bytes2>").append(network.bundle.length).append("</bytes2>\n")
                    .append("      <release-date>").append(today.minusDays(30)).append("</release-date>\n")
                    .append("      <maps bytes=\"").append(mapsBundle(data, network, base).length)
                    .append("\" bundle=\"bundles/").append(network.id).append("-maps.zip\"/>\n")
                    .append("    </schedule>\n  </network>\n");
        }
        return xml.append("</networks>\n").toString();
    }

    /** maps.xml naming each map of the network, and the PDF of each. */
    private static byte[] mapsBundle(Timetables data, Timetables.Network network, String base) throws Exception {
        final Map<String, byte[]> files = new LinkedHashMap<>();
        final StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<maps>\n");
        for (Object[] r : Timetables.rows(data.server, "SELECT id, name, file FROM map WHERE network_id = ?", network.id)) {
            xml.append("  <map id=\"").append(r[0]).append("\">\n    <name lang=\"").append(network.lang).append("\">")
                    .append(escape((String) r[1])).append("</name>\n    <url>").append(base).append("maps/")
                    .append(r[2]).append("</url>\n  </map>\n");
            files.put((String) r[2], pdf());
        }
        files.put("maps.xml", xml.append("</maps>\n").toString().getBytes(StandardCharsets.UTF_8));
        return Timetables.zip(files);
    }

    /** A plain placeholder: a disc in the colour of the network's first line. */
    private static byte[] image(Timetables.Network network) throws Exception {
        final Object[] rgb = Timetables.rows(network.db, "SELECT bg_color_r, bg_color_g, bg_color_b FROM line LIMIT 1").get(0);
        final BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D g = image.createGraphics();
        g.setColor(new Color(((Number) rgb[0]).floatValue(), ((Number) rgb[1]).floatValue(), ((Number) rgb[2]).floatValue()));
        g.fillOval(8, 8, 80, 80);
        g.dispose();
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A plain one-page PDF: one grey rectangle. */
    private static byte[] pdf() {
        final String content = "0.8 0.8 0.8 rg 40 40 515 760 re f";
        final String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R >>",
            "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream"};
        final StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        final StringBuilder xref = new StringBuilder("xref\n0 5\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        final int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size 5 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
