/*
 * Part of the stand-in for the timetable provider's server: loads timetables.sql into one SQLite
 * database a network (the schedule database that the bundle ships) and one for the server's own
 * tables, and computes the real-time and REST v2 answers from them.
 */
package com.evvaria.stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.sqlite.SQLiteDataSource;

final class Timetables implements AutoCloseable {

    static final DateTimeFormatter MINUTES = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmm");
    private static final DateTimeFormatter SECONDS = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss");
    private static final DateTimeFormatter ISO_8601 = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxx");

    /** A network of the server's network table, with its own schedule database and bundle. */
    static final class Network {
        String id, lang, realtimeNetwork;
        Connection db;
        byte[] bundle;
    }

    final Connection server;
    final Map<String, Network> networks = new LinkedHashMap<>();

    private Timetables(Connection server) {
        this.server = server;
    }

    static Timetables load() throws IOException, SQLException {
        final Map<String, StringBuilder> sections = new LinkedHashMap<>();
        StringBuilder current = null;
        try (InputStream in = Timetables.class.getResourceAsStream("timetables.sql")) {
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                if (line.matches("-- \\[.+\\]\\s*")) {
                    current = new StringBuilder();
                    sections.put(line.trim().substring(4, line.trim().length() - 1), current);
                } else if (current != null && !line.startsWith("--")) {
                    current.append(line).append('\n');
                }
            }
        }
        final Timetables data = new Timetables(open(":memory:"));
        run(data.server, sections.get("server").toString());
        for (Object[] r : rows(data.server, "SELECT id, lang, realtime_network FROM network")) {
            final Network network = new Network();
            network.id = (String) r[0];
            network.lang = (String) r[1];
            network.realtimeNetwork = (String) r[2];
            final File file = File.createTempFile("timetables-" + network.id + "-", ".db");
            file.deleteOnExit();
            network.db = open(file.getPath());
            run(network.db, sections.get("schema").toString() + sections.get("network " + network.id));
            network.bundle = zip(Map.of("Contents/Resources/HafasSQLite.db", Files.readAllBytes(file.toPath())));
            data.networks.put(network.id, network);
        }
        return data;
    }

    private static Connection open(String path) throws SQLException {
        final SQLiteDataSource source = new SQLiteDataSource();
        source.setUrl("jdbc:sqlite:" + path);
        return source.getConnection();
    }

    private static void run(Connection db, String script) throws SQLException {
        try (Statement statement = db.createStatement()) {
            for (String sql : script.split(";\\s*(\n|$)")) {
                if (!sql.isBlank()) {
                    statement.executeUpdate(sql);
                }
            }
        }
    }

    static byte[] zip(Map<String, byte[]> files) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(file.getKey()));
                zip.write(file.getValue());
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    static List<Object[]> rows(Connection db, String sql, Object... args) throws SQLException {
        final List<Object[]> rows = new ArrayList<>();
        try (PreparedStatement statement = db.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                statement.setObject(i + 1, args[i]);
            }
            try (ResultSet rs = statement.executeQuery()) {
                final int columns = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    final Object[] row = new Object[columns];
                    for (int i = 0; i < columns; i++) {
                        row[i] = rs.getObject(i + 1);
                    }
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    Network byRealtimeNetwork(String realtimeNetwork) {
        for (Network n : networks.values()) {
            if (n.realtimeNetwork.equals(realtimeNetwork)) {
                return n;
            }
        }
        return null;
    }

    /** The delay rule of a line: its delay in minutes, or null when it reports no real time. */
    private Integer delay(Network network, Object lineId) throws SQLException {
        final List<Object[]> rows = rows(server,
                "SELECT delay_minutes FROM line_delay WHERE network_id = ? AND line_id = ?", network.id, lineId);
        return rows.isEmpty() ? null : ((Number) rows.get(0)[0]).intValue();
    }

    /** The trip starts of a traversal on the service days from first to last. */
    private static List<LocalDateTime> tripStarts(Object startTimes, LocalDate first, LocalDate last) {
        final List<LocalDateTime> starts = new ArrayList<>();
        for (LocalDate day = first; !day.isAfter(last); day = day.plusDays(1)) {
            for (String minutes : ((String) startTimes).split(",")) {
                starts.add(day.atStartOfDay().plusMinutes(Integer.parseInt(minutes)));
            }
        }
        return starts;
    }

    /** GET {realtime-server-url}stations/{ref}/{from}/{to}: departures and service alerts. */
    String departures(Network network, String ref, LocalDateTime from, LocalDateTime to, String base)
            throws SQLException {
        final List<Map.Entry<LocalDateTime, String>> found = new ArrayList<>();
        for (Object[] r : rows(network.db, "SELECT s.time, t.id, t.start_times, t.vehicle_type, t.low_platform,"
                + " t.line_id, l.name, l.fg_color_r, l.fg_color_g, l.fg_color_b, l.bg_color_r, l.bg_color_g,"
                + " l.bg_color_b, e.name, e.city FROM station st JOIN schedule s ON s.station_id = st.id"
                + " JOIN traversal t ON t.id = s.traversal_id JOIN line l ON l.id = t.line_id"
                + " JOIN station e ON e.id = t.stop_station_id"
                + " WHERE st.ref_id = ? AND s.time != -1 AND s.is_end_station != 1", ref)) {
            final Integer delay = delay(network, r[5]);
            for (LocalDateTime start : tripStarts(r[2], from.toLocalDate().minusDays(1), to.toLocalDate())) {
                final LocalDateTime planned = start.plusMinutes(((Number) r[0]).intValue());
                if (planned.isBefore(from) || planned.isAfter(to)) {
                    continue;
                }
                found.add(Map.entry(planned, "{\"line\":{\"line_name\":" + quote(r[6]) + ",\"transportMapping\":"
                        + quote(r[3]) + ",\"colors\":" + colors(r, 7) + "},\"end_station\":{\"name\":" + quote(r[13])
                        + ",\"place\":" + quote(r[14]) + "},\"tripHeadsign\":" + quote(r[13])
                        + ",\"iso8601_time_sec\":" + quote(planned.format(SECONDS))
                        + ",\"iso8601_real_time_sec\":" + quote(planned.plusMinutes(delay == null ? 0 : delay).format(SECONDS))
                        + ",\"real_time\":" + (delay != null) + ",\"platform\":"
                        + quote(((Number) r[4]).intValue() > 0 ? "low" : "high")
                        + ",\"trip_href\":" + quote("trips/" + r[1] + "/" + start.format(MINUTES)) + "}"));
            }
        }
        found.sort(Map.Entry.comparingByKey());
        final List<String> departures = new ArrayList<>();
        found.forEach(e -> departures.add(e.getValue()));
        final List<String> messages = new ArrayList<>();
        for (Object[] r : rows(server, "SELECT locale, header, description, url FROM service_alert"
                + " WHERE network_id = ?", network.id)) {
            final String locale = "[{\"locale\":" + quote(r[0]) + ",\"text\":";
            messages.add("{\"header\":" + locale + quote(r[1]) + "}],\"description\":" + locale + quote(r[2])
                    + "}],\"url\":" + locale + quote(base + r[3]) + "}]}");
        }
        return "{\"departures\":[" + String.join(",", departures) + "],\"messages\":["
                + String.join(",", messages) + "]}";
    }

    /** GET {base}trips/{traversal}/{start}: the stops of one trip with their times. */
    String trip(Network network, int traversalId, LocalDateTime start) throws SQLException {
        final List<Object[]> rows = rows(network.db, "SELECT st.ref_id, st.name, st.city, s.arrival_time, s.time,"
                + " t.line_id FROM schedule s JOIN station st ON st.id = s.station_id"
                + " JOIN traversal t ON t.id = s.traversal_id"
                + " WHERE s.traversal_id = ? AND s.arrival_time != -1 ORDER BY s.traversal_order", traversalId);
        if (rows.isEmpty()) {
            return null;
        }
        final Integer delay = delay(network, rows.get(0)[5]);
        final List<String> stops = new ArrayList<>();
        for (Object[] r : rows) {
            final LocalDateTime arrival = start.plusMinutes(((Number) r[3]).intValue());
            final int time = ((Number) r[4]).intValue();
            final LocalDateTime departure = time == -1 ? null : start.plusMinutes(time);
            String stop = "{\"station\":{\"referenceId\":" + quote(r[0]) + ",\"name\":" + quote(r[1]) + ",\"place\":"
                    + quote(r[2]) + "},\"arrivalTimeWithSeconds\":" + quote(arrival.format(SECONDS))
                    + ",\"departureTimeWithSeconds\":" + quote(departure == null ? null : departure.format(SECONDS))
                    + ",\"real_time\":\"" + (delay != null) + "\"";
            if (delay != null) {
                stop += ",\"realArrivalTimeWithSeconds\":" + quote(arrival.plusMinutes(delay).format(SECONDS))
                        + ",\"realDepartureTimeWithSeconds\":"
                        + quote(departure == null ? null : departure.plusMinutes(delay).format(SECONDS));
            }
            stops.add(stop + "}");
        }
        return "{\"trip\":{\"stops\":[" + String.join(",", stops) + "]}}";
    }

    /** GET B+"stations" (lineId null) or B+"lines/{lineId}/all-stations", in stop order. */
    String stations(Network network, String lineId) throws SQLException {
        final Map<Object, String> stations = new LinkedHashMap<>();
        final String select = "SELECT st.ref_id, st.name, st.city, st.northing, st.easting FROM station st";
        for (Object[] r : lineId == null
                ? rows(network.db, select + " WHERE st.is_active = 1 ORDER BY st.name")
                : rows(network.db, select + " JOIN schedule s ON s.station_id = st.id JOIN traversal t"
                        + " ON t.id = s.traversal_id WHERE t.line_id = ? AND st.is_active = 1"
                        + " ORDER BY t.id, s.traversal_order", lineId)) {
            final double[] wgs84 = wgs84(((Number) r[3]).doubleValue(), ((Number) r[4]).doubleValue());
            stations.putIfAbsent(r[0], "{\"id\":" + quote(r[0]) + ",\"type\":\"station\",\"name\":" + quote(r[1])
                    + ",\"place\":" + quote(r[2]) + ",\"coordinates\":{\"type\":\"WGS84\",\"x\":" + wgs84[0]
                    + ",\"y\":" + wgs84[1] + "}}");
        }
        return "{\"stations\":[" + String.join(",", stations.values()) + "]}";
    }

    /** GET B+"stations/{ref}/lines". */
    String lines(Network network, String ref) throws SQLException {
        final List<String> lines = new ArrayList<>();
        for (Object[] r : rows(network.db, "SELECT DISTINCT l.id, l.agency, l.name, t.vehicle_type, l.fg_color_r,"
                + " l.fg_color_g, l.fg_color_b, l.bg_color_r, l.bg_color_g, l.bg_color_b FROM station st"
                + " JOIN schedule s ON s.station_id = st.id JOIN traversal t ON t.id = s.traversal_id"
                + " JOIN line l ON l.id = t.line_id WHERE st.ref_id = ? ORDER BY l.name", ref)) {
            lines.add("{\"id\":" + quote(r[0]) + ",\"agency\":" + quote(r[1]) + ",\"name\":" + quote(r[2]) + ",\"type\":"
                    + quote(r[3]) + ",\"colors\":" + colors(r, 4) + "}");
        }
        return "{\"lines\":[" + String.join(",", lines) + "]}";
    }

    /** GET B+"lines/{lineId}/departures/?date=&departureStationReferenceId=&destinationStationReferenceId=". */
    String lineDepartures(Network network, String lineId, LocalDate date, String fromRef, String toRef)
            throws SQLException {
        final List<Object[]> rows = rows(network.db, "SELECT t.id, t.start_times, a.time, e.name FROM traversal t"
                + " JOIN schedule a ON a.traversal_id = t.id JOIN station sa ON sa.id = a.station_id"
                + " JOIN schedule b ON b.traversal_id = t.id JOIN station sb ON sb.id = b.station_id"
                + " JOIN station e ON e.id = t.stop_station_id WHERE t.line_id = ? AND sa.ref_id = ?"
                + " AND sb.ref_id = ? AND a.time != -1 AND b.traversal_order > a.traversal_order",
                lineId, fromRef, toRef);
        final Integer delay = delay(network, lineId);
        final List<Map.Entry<LocalDateTime, String>> found = new ArrayList<>();
        for (Object[] r : rows) {
            for (LocalDateTime start : tripStarts(r[1], date, date)) {
                final LocalDateTime planned = start.plusMinutes(((Number) r[2]).intValue());
                final String trip = r[0] + "/" + start.format(MINUTES);
                found.add(Map.entry(planned, "{\"tripId\":" + quote(trip.replace('/', '-'))
                        + ",\"planArrival\":null,\"planDeparture\":" + quote(iso(planned))
                        + ",\"realTimeArrival\":null,\"realTimeDeparture\":"
                        + quote(delay == null ? null : iso(planned.plusMinutes(delay)))
                        + ",\"tripHref\":" + quote("v2/timetables/" + network.realtimeNetwork + "/trips/" + trip) + "}"));
            }
        }
        found.sort(Map.Entry.comparingByKey());
        final List<String> departures = new ArrayList<>();
        found.forEach(e -> departures.add(e.getValue()));
        final Object direction = rows.isEmpty() ? null : rows.get(0)[3];
        return "{\"timetables\":[{\"date\":" + quote(date.toString()) + ",\"totalDepartures\":" + departures.size()
                + ",\"direction\":" + quote(direction) + ",\"departures\":[" + String.join(",", departures) + "]}]}";
    }

    private static String iso(LocalDateTime time) {
        return time.atZone(ZoneId.systemDefault()).format(ISO_8601);
    }

    /** {"fg":[r,g,b],"bg":[r,g,b]} from six colour columns (0.0-1.0) starting at index first. */
    private static String colors(Object[] row, int first) {
        final int[] rgb = new int[6];
        for (int i = 0; i < 6; i++) {
            rgb[i] = (int) (((Number) row[first + i]).doubleValue() * 255);
        }
        return "{\"fg\":[" + rgb[0] + "," + rgb[1] + "," + rgb[2] + "],\"bg\":[" + rgb[3] + "," + rgb[4] + "," + rgb[5] + "]}";
    }

    /** CH1903/LV03 northing and easting to WGS84 latitude and longitude (swisstopo's approximation). */
    static double[] wgs84(double northing, double easting) {
        final double y = (easting - 600000) / 1000000;
        final double x = (northing - 200000) / 1000000;
        final double lat = 16.9023892 + 3.238272 * x - 0.270978 * y * y - 0.002528 * x * x
                - 0.0447 * y * y * x - 0.0140 * x * x * x;
        final double lon = 2.6779094 + 4.728982 * y + 0.791484 * y * x + 0.1306 * y * x * x - 0.0436 * y * y * y;
        return new double[] {lat * 100 / 36, lon * 100 / 36};
    }

    /** A JSON string, or null. */
    static String quote(Object value) {
        if (value == null) {
            return "null";
        }
        final StringBuilder b = new StringBuilder("\"");
        for (char c : value.toString().toCharArray()) {
            if (c == '"' || c == '\\') {
                b.append('\\').append(c);
            } else if (c < 0x20) {
                b.append(String.format("\\u%04x", (int) c));
            } else {
                b.append(c);
            }
        }
        return b.append('"').toString();
    }

    @Override
    public void close() throws SQLException {
        for (Network n : networks.values()) {
            n.db.close();
        }
        server.close();
    }
}
