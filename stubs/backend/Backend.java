// Stand-in for the app's back-end server, which commands irrigation machines and can't be had
// here. A small HTTP server on this machine (JDK com.sun.net.httpserver) that answers the app's
// requests from a JSON data file, keeps notes, tables, timed commands and group names in memory
// and records every request that changes something in a log.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * Start it with {@link #start(int, String)} (in the same JVM) or {@link #main} (args: port, data
 * file, log file, all optional). Paths are the names of the app's URL resources ("/" + name); the
 * query parameters are the app's. Answers are JSON on one line, or XML for the old API.
 */
public class Backend {
    public static final int DEFAULT_PORT = 18765;
    public static final String DEFAULT_DATA = "stubs/backend/data.json";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String TIME_FORMAT = "MM/dd/yy HH:mm:ss";
    private static final Pattern REQUEST = Pattern.compile("(get|send|clear|tracker)[A-Za-z0-9]*URL2?");
    private static final Pattern RELAY = Pattern.compile("rly\\d+");
    private static final Pattern HOURS_AGO = Pattern.compile("\\$\\{now-\\d+h\\}");
    private static final long STARTED = System.currentTimeMillis();
    private static final byte[] IMAGE = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAADAAAAAgCAIAAADbtmxLAAAAMUlEQVR42u3OQQ0AAAgEoItjCCMa2hbOBxsBSE2/EiEhISEhISEhISEhISEhISGhSwuW5KBM1FDLWAAAAABJRU5ErkJggg==");

    /** One request that changed something, or one unknown path. */
    public static class LogEntry {
        public final String time, kind, endpoint, method, user, serial, body;
        public final Map<String, String> params;

        LogEntry(String kind, String endpoint, String method, Map<String, String> params, String body) {
            this.time = time(System.currentTimeMillis());
            this.kind = kind;
            this.endpoint = endpoint;
            this.method = method;
            this.user = params.get("username");
            this.serial = params.get("serial");
            this.params = params;
            this.body = body;
        }

        @Override
        public String toString() {
            return GSON.toJson(this);
        }
    }

    private final HttpServer server;
    private final JsonObject data;
    private final Map<String, JsonObject> units = new LinkedHashMap<>();
    private final Map<String, JsonObject> groups = new LinkedHashMap<>();
    private final Map<String, JsonObject> accounts = new HashMap<>();
    private final List<LogEntry> log = Collections.synchronizedList(new ArrayList<>());
    private final String logFile;
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "backend stand-in");
        thread.setDaemon(true);
        return thread;
    });
    private boolean verbose;
    private int nextId = 1000;

    private Backend(int port, String dataFile, String logFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement u : data.getAsJsonArray("units")) {
            JsonObject unit = u.getAsJsonObject();
            for (String member : new String[] {k("kDevice"), "tables", "xml"})
                if (!unit.has(member))
                    unit.add(member, new JsonObject());
            units.put(str(unit, k("kSerial")), unit);
        }
        for (JsonElement g : data.getAsJsonArray("groups"))
            groups.put(str(g.getAsJsonObject(), k("kId")), g.getAsJsonObject());
        for (JsonElement a : data.getAsJsonArray("accounts"))
            accounts.putIfAbsent(str(a.getAsJsonObject(), "user").toLowerCase(Locale.US), a.getAsJsonObject());
        this.logFile = logFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts the stand-in on localhost at port with the given data file (null: the default one). */
    public static Backend start(int port, String dataFile) throws IOException {
        return start(port, dataFile, null);
    }

    /** As {@link #start(int, String)}, appending each log entry as a JSON line to logFile too. */
    public static Backend start(int port, String dataFile, String logFile) throws IOException {
        return new Backend(port, dataFile == null ? DEFAULT_DATA : dataFile, logFile);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** A copy of the log so far. */
    public List<LogEntry> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Backend backend = start(port, args.length > 1 ? args[1] : null, args.length > 2 ? args[2] : null);
        backend.verbose = true;
        System.out.println("Back-end stand-in listening on http://localhost:" + backend.port());
    }

    // transport

    private static final class Reply {
        final String type;
        final byte[] body;

        Reply(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (verbose)
                System.out.println(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
            Map<String, String> params = parse(query);
            for (String header : new String[] {"username", "token"})
                if (exchange.getRequestHeaders().getFirst(header) != null)
                    params.putIfAbsent(header, exchange.getRequestHeaders().getFirst(header));
            synchronized (this) {
                reply = route(path.substring(path.lastIndexOf('/') + 1), path, exchange.getRequestMethod(), params, body);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = json(new JsonObject());
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(200, reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** Query parameters, decoded where they decode; the app leaves some values unencoded. */
    private static Map<String, String> parse(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (query == null)
            return params;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                // kept as sent
            }
            params.put(name, value);
        }
        return params;
    }

    private void record(String kind, String endpoint, String method, Map<String, String> params, String body) {
        LogEntry entry = new LogEntry(kind, endpoint, method, params, body.isEmpty() ? null : body);
        log.add(entry);
        if (logFile != null) {
            try (Writer out = new FileWriter(logFile, StandardCharsets.UTF_8, true)) {
                out.write(entry + "\n");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // routing

    private Reply route(String name, String path, String method, Map<String, String> params, String body) {
        if (path.startsWith("/images/"))
            return new Reply("image/png", IMAGE);
        boolean known = REQUEST.matcher(name).matches() || KNOWN.contains(name) || WEATHER.containsKey(name);
        String kind = known ? kindOf(name, params) : "unknown";
        if (kind != null)
            record(kind, name, method, params, body);
        if (!known)
            return json(new JsonObject());
        // The login and the check-login carry the user's password; other requests need the token.
        if (name.contains("NewAPI") && !name.equals("getNewAPIUserIDURL") && !name.equals("getNewAPICheckLoginURL") && !tokenIsCurrent(params))
            return json(error(7, "Invalid token"));
        if (WEATHER.containsKey(name))
            return json(weather(WEATHER.get(name), params));
        switch (name) {
            case "getNewAPIUserIDURL":
                return json(login(params));
            case "getNewAPICheckLoginURL": {
                JsonObject answer = new JsonObject();
                JsonObject account = account(params);
                answer.addProperty("email_verified", account == null || !account.has("email_verified") || bool(account, "email_verified"));
                return json(answer);
            }
            case "sendNewAPIAccountDetailsURL":
                return json(status("success", "Account details saved."));
            case "getNewAPIGroupsURL":
                return json(groupList(params));
            case "sendNewAPIGroupNameURL":
                rename(params.get("groupnum"), params.get("groupname"));
                return json(error(0, ""));
            case "updateGroup": {
                if (!tokenIsCurrent(params))
                    return json(status("error", "Invalid token"));
                JsonObject request = JsonParser.parseString(body).getAsJsonObject();
                rename(str(request, k("kGroupId")), str(request, k("KGroupName")));
                return json(status("success", "Group name updated."));
            }
            case "newsfeedURL":
                return json(data.getAsJsonObject("news"));
        }
        JsonObject unit = units.get(params.getOrDefault("serial", ""));
        if (!name.contains("NewAPI"))
            return oldAPI(name, kind, unit != null ? unit : byDisplaySerial(params.getOrDefault("serial", "")), params);
        if (unit == null)
            return json(error(8, "Unknown unit"));
        return newAPI(name, kind, unit, params);
    }

    /** Some old TrackerSP requests send the serial as shown: without its last five digits. */
    private JsonObject byDisplaySerial(String shown) {
        for (Map.Entry<String, JsonObject> unit : units.entrySet())
            if (str(unit.getValue(), k("kType")).equals("trackersp") && unit.getKey().length() > 5
                    && unit.getKey().substring(0, unit.getKey().length() - 5).equals(shown))
                return unit.getValue();
        return null;
    }

    /** The log kind of a request that changes something, else null. */
    private static String kindOf(String name, Map<String, String> params) {
        if (name.equals("updateGroup") || name.equals("sendNewAPIGroupNameURL"))
            return "rename";
        if (name.equals("sendNewAPIAccountDetailsURL"))
            return "account details";
        if (name.startsWith("send") && name.contains("Note"))
            return "note";
        if (name.contains("GraphDefaults"))
            return "graph defaults";
        if (name.contains("LoadControlOverride"))
            return "load control override";
        if (name.contains("ReadingRequest"))
            return "reading request";
        if (name.contains("Lateral"))
            return "coordinates";
        if (!name.startsWith("send"))
            return null;
        if (name.contains("ModifiedTimedCommand") || params.containsKey("start_timing") || params.containsKey("stop_timing"))
            return "timed command";
        if (name.contains("MainConfig"))
            return "config";
        if (name.endsWith("NameURL"))
            return "table name";
        if (name.contains("Table"))
            return "table";
        return "command";
    }

    private static final List<String> KNOWN = List.of("updateGroup", "newsfeedURL");
    /** The weather requests and the kind of weather answer each gets. */
    private static final Map<String, String> WEATHER = Map.of("weatherListURL", "list", "weatherCellURL", "cell",
            "hourlyForecastURL", "hourly", "dailyForecastURL", "daily", "precipURL", "precip", "tempURL", "temp");

    // accounts

    private JsonObject account(Map<String, String> params) {
        return accounts.get(params.getOrDefault("username", "").toLowerCase(Locale.US));
    }

    /** A request without a token passes unless its user's token is expired in the data file. */
    private boolean tokenIsCurrent(Map<String, String> params) {
        JsonObject account = account(params);
        String current = account == null ? null : bool(account, "expired_token") ? "" : str(account.getAsJsonObject("login"), k("kToken"));
        if (!params.containsKey("token"))
            return current == null || !current.isEmpty();
        return current != null && !current.isEmpty() && current.equals(params.get("token"));
    }

    private JsonObject login(Map<String, String> params) {
        JsonObject account = account(params);
        if (account == null || !md5(str(account, "password")).equalsIgnoreCase(params.getOrDefault("p", "")))
            return data.getAsJsonObject("wrong_password");
        return account.getAsJsonObject("login");
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // groups

    private JsonObject groupList(Map<String, String> params) {
        JsonObject account = account(params);
        JsonArray list = new JsonArray();
        if (account != null) {
            for (JsonElement id : account.getAsJsonArray("groups")) {
                JsonObject group = groups.get(id.getAsString());
                JsonObject entry = new JsonObject();
                entry.add(k("kId"), group.get(k("kId")));
                entry.add(k("kName"), group.get(k("kName")));
                JsonArray entries = new JsonArray();
                for (JsonElement serial : group.getAsJsonArray(k("kUnits")))
                    entries.add(unitEntry(units.get(serial.getAsString())));
                entry.add(k("kUnits"), entries);
                list.add(entry);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add(k("kGroups"), list);
        return answer;
    }

    /** A unit as the group list shows it: the unit's plain (non-object) fields. */
    private static JsonObject unitEntry(JsonObject unit) {
        JsonObject entry = new JsonObject();
        for (Map.Entry<String, JsonElement> field : unit.entrySet())
            if (field.getValue().isJsonPrimitive())
                entry.add(field.getKey(), field.getValue());
        return entry;
    }

    private void rename(String id, String name) {
        JsonObject group = groups.get(id);
        if (group != null && name != null)
            group.addProperty(k("kName"), name);
    }

    // new API

    private Reply newAPI(String name, String kind, JsonObject unit, Map<String, String> params) {
        JsonObject device = unit.getAsJsonObject(k("kDevice"));
        JsonObject tables = unit.getAsJsonObject("tables");
        JsonObject answer = new JsonObject();
        if (bool(unit, "powered_off") && ("command".equals(kind) || "timed command".equals(kind) || "reading request".equals(kind)))
            return json(error(2, "The unit is powered off."));
        if (bool(unit, "unavailable"))
            return json(error(8, "The unit is unavailable."));
        switch (name) {
            case "getNewAPILastReadingURL":
                if (bool(unit, "powered_off"))
                    answer = error(2, "");
                answer.add(k("kDevice"), device);
                return json(answer);
            case "getNewAPIMainConfigURL":
                answer.add(k("kConfig"), device.get(k("kConfig")));
                return json(answer);
            case "getNewAPINotesURL": {
                JsonObject notes = new JsonObject();
                notes.add(k("kNotes"), list(device, k("kNotes")));
                answer.add(k("kDevice"), notes);
                return json(answer);
            }
            case "getNewAPISpeedTableURL":
                answer.add(k("kPCSpeed"), fetchTable(tables, "speed", params.get("tblnum"), null, null));
                return json(answer);
            case "getNewAPIEndgunTableURL":
                answer.add(k("kPCEndgun"), fetchTable(tables, "endgun", params.get("tblnum"), k("kEndgunNumber"), params.get("egnum")));
                return json(answer);
            case "getNewAPIVFDTableURL":
                answer.add(k("kVFD"), fetchTable(tables, "vfd", params.get("tblnum"), null, null));
                return json(answer);
            case "getNewAPIAuxTableURL":
                if (params.containsKey("auxnum"))
                    return json(fetchTable(tables, "aux", params.get("tblnum"), k("kAuxNumber"), params.get("auxnum")));
                answer.add(k("kAux"), list(tables, "pl_aux"));
                return json(answer);
            case "getNewAPIWaterAllotmentURL":
                return json(member(unit, "water_allotment"));
            case "getNewAPIWaterReportURL":
                return json(member(unit, "water_report"));
            case "getNewAPIPLCInfoURL":
                return json(member(unit, "plc_info"));
            case "getNewAPIGraphDataURL":
                return json(member(unit, "graph"));
            case "sendNewAPICommandURL":
                timedCommand(unit, params);
                if (bool(unit, "follows_commands"))
                    follow(device, params);
                break;
            case "sendNewAPIModifiedTimedCommandURL":
                modifyTimedCommand(device, params);
                break;
            case "sendNewAPINoteURL":
            case "sendNewAPIEditNoteURL":
            case "sendNewAPIDeleteNoteURL":
                note(name, device, params);
                break;
            case "sendNewAPISpeedTableURL":
                saveSpeedTable(unit, params);
                break;
            case "sendNewAPISpeedTableNameURL":
                table(tables, "speed", params.get("sel"), null, null).addProperty(k("kName"), base64(params.get("name")));
                break;
            case "sendNewAPIEndgunTableURL":
                saveStartStopTable(tables, "endgun", params.get("tblnum"), k("kEndgunNumber"), params.get("eg"), params);
                break;
            case "sendNewAPIEndgunTableNameURL":
                table(tables, "endgun", params.get("tblnum"), k("kEndgunNumber"), params.get("egnum")).addProperty(k("kName"), base64(params.get("name")));
                break;
            case "sendNewAPIAuxTableURL":
                saveStartStopTable(tables, "aux", params.get("tblnum"), k("kAuxNumber"), params.get("aux"), params);
                break;
            case "sendNewAPIAuxTableNameURL":
                table(tables, "aux", params.get("tblnum"), k("kAuxNumber"), params.get("aux")).addProperty(k("kName"), base64(params.get("name")));
                break;
            case "sendNewAPIVFDTableURL":
                saveTripleTable(table(tables, "vfd", params.get("sel"), null, null), params.get("tbltry"), k("kHertz"));
                break;
            case "sendNewAPIPLAuxTableURL": {
                JsonObject aux = table(tables, "pl_aux", params.get("spdir"), null, null);
                aux.addProperty(k("kEnabled"), true);
                saveTripleTable(aux, params.get("tbltry"), k("kDepth"));
                break;
            }
            case "sendNewAPIMainConfigURL":
                saveConfig(unit, params);
                break;
            default:
                if (kind == null)
                    return json(answer);
        }
        return json(error(0, ""));
    }

    // old API (XML)

    private Reply oldAPI(String name, String kind, JsonObject unit, Map<String, String> params) {
        if (unit == null)
            return xml(new JsonObject());
        JsonObject xml = member(unit, "xml");
        JsonObject device = unit.getAsJsonObject(k("kDevice"));
        if (kind != null) {
            JsonObject answer = new JsonObject();
            boolean refused = bool(unit, "powered_off") && (kind.equals("command") || kind.equals("timed command"));
            if (!refused)
                timedCommand(unit, params);
            if (!refused && params.containsKey("tbltry") && params.containsKey("sel"))
                saveOldSpeedTable(xml, params);
            answer.addProperty(k("kReturnedStatus"), refused ? 0 : 1);
            return xml(answer);
        }
        switch (name) {
            case "getTrackerSPURL":
            case "trackerFastReadingURL":
            case "getFieldCommanderURL2":
            case "getPrecisionLinkURL":
            case "getCommanderVPURL":
            case "getIconURL":
            case "getCropLinkURL":
            case "getPivotPointURL2":
            case "getSMProbeURL":
                return xml(member(xml, "fast_reading"));
            case "getTKRMainConfigURL":
            case "trackerMainConfigURL":
                return xml(member(xml, "main_config"));
            case "getTKRFiveCmdsURL":
            case "getFiveCmdsURL":
            case "trackerFiveCmdsURL":
                return xml(member(xml, "five_cmds"));
            case "getTimedCmdsURL":
            case "trackerTimedCmdsURL":
                return xml(oldTimedCommands(device));
            case "getNotesURL":
            case "trackerNotesURL": {
                JsonObject answer = new JsonObject();
                answer.add("note", list(device, k("kNotes")));
                return xml(answer);
            }
            case "getTKRSpeedTableURL":
            case "trackerSpeedTableURL":
            case "getSpeedTableURL":
            case "getCVPSpeedTableURL":
            case "getIconSpeedTableURL":
                return xml(member(member(xml, "speed_tables"), params.getOrDefault("sel", "1")));
            default:
                return xml(new JsonObject());
        }
    }

    // memory: notes, timed commands, tables

    private void note(String name, JsonObject device, Map<String, String> params) {
        JsonArray notes = list(device, k("kNotes"));
        device.add(k("kNotes"), notes);
        if (name.equals("sendNewAPINoteURL")) {
            JsonObject note = new JsonObject();
            note.addProperty(k("kId"), nextId++);
            note.addProperty(k("kBody"), params.getOrDefault(k("kBody"), ""));
            note.addProperty(k("kNoteby"), params.getOrDefault("username", ""));
            note.addProperty(k("kTimestamp"), time(System.currentTimeMillis()));
            JsonArray newest = new JsonArray();
            newest.add(note);
            newest.addAll(notes);
            device.add(k("kNotes"), newest);
            return;
        }
        for (int i = 0; i < notes.size(); i++) {
            JsonObject note = notes.get(i).getAsJsonObject();
            if (!str(note, k("kId")).equals(params.get(k("kId"))))
                continue;
            if (name.equals("sendNewAPIDeleteNoteURL"))
                notes.remove(i);
            else
                note.addProperty(k("kBody"), params.getOrDefault(k("kBody"), ""));
            return;
        }
    }

    /** start_timing / stop_timing: 1 once, 2 repeating (adds a timed command), 3 deletes one. */
    private void timedCommand(JsonObject unit, Map<String, String> params) {
        JsonObject device = unit.getAsJsonObject(k("kDevice"));
        for (String prefix : new String[] {"start", "stop"}) {
            String timing = params.get(prefix + "_timing");
            if (timing == null)
                continue;
            JsonArray commands = list(device, k("kTimedCmds"));
            device.add(k("kTimedCmds"), commands);
            if (timing.equals("3")) {
                for (int i = 0; i < commands.size(); i++)
                    if (str(commands.get(i).getAsJsonObject(), k("kId")).equals(params.get(prefix + "_id")))
                        commands.remove(i--);
                continue;
            }
            Calendar when = Calendar.getInstance();
            if (timing.equals("1")) {
                when.set(Calendar.MONTH, Integer.parseInt(params.getOrDefault(prefix + "_m", "1")) - 1);
                when.set(Calendar.DAY_OF_MONTH, Integer.parseInt(params.getOrDefault(prefix + "_d", "1")));
            }
            when.set(Calendar.HOUR_OF_DAY, Integer.parseInt(params.getOrDefault(prefix + "_hr", "0")));
            when.set(Calendar.MINUTE, Integer.parseInt(params.getOrDefault(prefix + "_min", "0")));
            when.set(Calendar.SECOND, 0);
            if (when.before(Calendar.getInstance()))
                when.add(timing.equals("1") ? Calendar.YEAR : Calendar.DATE, 1);
            String relay = params.get("relay");
            for (String param : params.keySet())
                if (RELAY.matcher(param).matches())
                    relay = param.substring(3);
            String text;
            String type = str(unit, k("kType"));
            if (type.equals("croplink") || type.equals("aquatrac") || type.equals("weathertrac") || type.contains("valleypump"))
                text = "Relay " + (relay == null ? "1" : relay) + (prefix.equals("start") ? " on" : " off");
            else
                text = prefix.equals("stop") ? "Stop" : "Start" + (params.containsKey("dir") ? params.get("dir").equals("2") ? " REV" : " FWD" : "")
                        + (params.containsKey("pmp") ? params.get("pmp").equals("1") ? " WET" : " DRY" : "");
            JsonObject command = new JsonObject();
            command.addProperty(k("kCommandPrefix"), text);
            command.addProperty(k("kId"), nextId++);
            command.addProperty(k("kTime"), time(when.getTimeInMillis()));
            command.addProperty(k("kType"), timing.equals("1") ? 1 : 2);
            command.addProperty(k("kDays"), Integer.parseInt(params.getOrDefault(prefix + "_days", "0")));
            if (relay != null)
                command.addProperty(k("kRelay"), Integer.parseInt(relay));
            commands.add(command);
        }
    }

    /** A unit that follows commands shows a sent start or stop in its next reading. */
    private static void follow(JsonObject device, Map<String, String> params) {
        JsonObject reading = list(device, k("kReading")).get(0).getAsJsonObject();
        if ("1".equals(params.get(k("kPCStart"))))
            reading.addProperty("power", "ON");
        if ("1".equals(params.get(k("kPCStop"))))
            reading.addProperty("power", "OFF");
    }

    /** A repeating command with a day taken off: its remaining days, 0 deleting it. */
    private void modifyTimedCommand(JsonObject device, Map<String, String> params) {
        JsonArray commands = list(device, k("kTimedCmds"));
        for (int i = 0; i < commands.size(); i++) {
            JsonObject command = commands.get(i).getAsJsonObject();
            if (!str(command, k("kId")).equals(params.get(k("kId"))))
                continue;
            if ("0".equals(params.get(k("kDays"))))
                commands.remove(i);
            else
                command.addProperty(k("kDays"), Integer.parseInt(params.getOrDefault(k("kDays"), "0")));
            return;
        }
    }

    /** The timed commands in the old XML shape: num, then cmd_num, id, time, type, days + index. */
    private JsonObject oldTimedCommands(JsonObject device) {
        JsonArray commands = list(device, k("kTimedCmds"));
        JsonObject answer = new JsonObject();
        answer.addProperty("num", commands.size());
        for (int i = 0; i < commands.size(); i++) {
            JsonObject command = commands.get(i).getAsJsonObject();
            answer.add("cmd_num" + i, command.get(k("kCommandPrefix")));
            answer.add("id" + i, command.get(k("kId")));
            answer.add("time" + i, command.get(k("kTime")));
            answer.add("type" + i, command.get(k("kType")));
            answer.add("days" + i, command.get(k("kDays")));
        }
        return answer;
    }

    /** The table of kind with this number (and this second number, e.g. the endgun); a new one is kept. */
    private static JsonObject table(JsonObject tables, String kind, String number, String otherKey, String other) {
        JsonArray list = list(tables, kind);
        tables.add(kind, list);
        JsonObject table = find(list, number, otherKey, other);
        if (table == null) {
            table = emptyTable(number, otherKey, other);
            list.add(table);
        }
        return table;
    }

    /** As table(), but a table that isn't there is answered empty and not kept. */
    private static JsonObject fetchTable(JsonObject tables, String kind, String number, String otherKey, String other) {
        JsonObject table = find(list(tables, kind), number, otherKey, other);
        return table != null ? table : emptyTable(number, otherKey, other);
    }

    private static JsonObject find(JsonArray list, String number, String otherKey, String other) {
        for (JsonElement t : list) {
            JsonObject table = t.getAsJsonObject();
            if (str(table, k("kTableNumber")).equals(number) && (otherKey == null || other == null || str(table, otherKey).equals(other)))
                return table;
        }
        return null;
    }

    private static JsonObject emptyTable(String number, String otherKey, String other) {
        JsonObject table = new JsonObject();
        table.addProperty(k("kTableNumber"), number == null ? 1 : Integer.parseInt(number));
        if (otherKey != null && other != null)
            table.addProperty(otherKey, Integer.parseInt(other));
        table.add(k("kTable"), new JsonArray());
        return table;
    }

    private void saveSpeedTable(JsonObject unit, Map<String, String> params) {
        JsonObject table = table(unit.getAsJsonObject("tables"), "speed", params.get("sel"), null, null);
        boolean base = "1".equals(params.get("base"));
        table.addProperty(k("kDirection"), Integer.parseInt(params.getOrDefault("dir", "0")));
        table.addProperty(k("kBase"), base ? 1 : 0);
        if (base)
            table.addProperty(k("kBaseInches"), Double.parseDouble(params.getOrDefault("baserate", "0")));
        saveTripleTable(table, params.get("tbltry"), base ? k("kBase") : str(unit, k("kType")).equals("fieldcommander") ? k("kSpeed") : k("kDepth"));
    }

    /** tbltry = start,stop,value,start,stop,value… */
    private static void saveTripleTable(JsonObject table, String tbltry, String valueKey) {
        String[] values = tbltry == null || tbltry.isEmpty() ? new String[0] : tbltry.split(",");
        JsonArray entries = new JsonArray();
        for (int i = 0; i + 2 < values.length; i += 3) {
            JsonObject entry = new JsonObject();
            entry.addProperty(k("kStartPrefix"), Double.parseDouble(values[i]));
            entry.addProperty(k("kStopPrefix"), Double.parseDouble(values[i + 1]));
            entry.addProperty(valueKey, Double.parseDouble(values[i + 2]));
            entries.add(entry);
        }
        table.addProperty(k("kTableSize"), entries.size());
        table.add(k("kTable"), entries);
    }

    /** A sent main config, as far as a reading shows it: the name, a pump controller's variance and pivot links. */
    private static void saveConfig(JsonObject unit, Map<String, String> params) {
        JsonObject device = unit.getAsJsonObject(k("kDevice"));
        JsonObject config = member(device, k("kConfig"));
        device.add(k("kConfig"), config);
        if (params.containsKey(k("kAlias"))) {
            unit.addProperty(k("kAlias"), params.get(k("kAlias")));
            device.addProperty(k("kAlias"), params.get(k("kAlias")));
        }
        if (params.containsKey(k("kVariance")))
            config.addProperty(k("kVariance"), Double.parseDouble(params.get(k("kVariance"))));
        if (params.containsKey("vpc_pivot_links") || params.containsKey("vpc_pivot_link")) {
            JsonObject links = new JsonObject();
            for (int i = 0; params.containsKey("vpc_pivot_links-" + i); i++) {
                JsonObject link = new JsonObject();
                link.addProperty(k("kPivotSerial"), Integer.parseInt(params.get("vpc_pivot_links-" + i)));
                link.addProperty(k("kPivotCenterSetPoint"), Double.parseDouble(params.get(k("kPivotCenterSetPoint") + "-" + i)));
                link.addProperty(k("kPivotEndSetPoint"), Double.parseDouble(params.get(k("kPivotEndSetPoint") + "-" + i)));
                links.add(String.valueOf(i + 1), link);
            }
            config.add(k("kPivotLinks"), links);
        }
    }

    /** start0, stop0, start1, stop1… */
    private static void saveStartStopTable(JsonObject tables, String kind, String number, String otherKey, String other, Map<String, String> params) {
        JsonObject table = table(tables, kind, number, otherKey, other);
        JsonArray entries = new JsonArray();
        for (int i = 0; params.containsKey("start" + i); i++) {
            JsonObject entry = new JsonObject();
            entry.addProperty(k("kStartPrefix"), Double.parseDouble(params.get("start" + i)));
            entry.addProperty(k("kStopPrefix"), Double.parseDouble(params.getOrDefault("stop" + i, "0")));
            entries.add(entry);
        }
        if (kind.equals("endgun"))
            table.addProperty(k("kHasEndgun"), true);
        table.addProperty(k("kTableSize"), entries.size());
        table.add(k("kTable"), entries);
    }

    /** An old XML speed table sent as sel, dir, baserate, name and tbltry (start, stop, base). */
    private static void saveOldSpeedTable(JsonObject xml, Map<String, String> params) {
        JsonObject all = member(xml, "speed_tables");
        xml.add("speed_tables", all);
        String sel = params.get("sel");
        String[] values = params.get("tbltry").split(",");
        JsonObject table = new JsonObject();
        table.addProperty(k("kSpeedSelection"), sel);
        table.addProperty(k("kSize"), values.length / 3);
        table.addProperty(k("kDirection"), params.getOrDefault("dir", "0"));
        table.addProperty(k("kBaseRateFlag"), "1");
        table.addProperty(k("kBaseRate"), params.getOrDefault("baserate", "0"));
        for (int i = 0; i + 2 < values.length; i += 3) {
            table.addProperty("start" + i / 3, values[i]);
            table.addProperty("stop" + i / 3, values[i + 1]);
            table.addProperty("base" + i / 3, values[i + 2]);
        }
        if (params.containsKey("name"))
            table.addProperty(k("kNamePrefix") + sel, base64(params.get("name")));
        all.add(sel, table);
    }

    private static String base64(String encoded) {
        try {
            return new String(Base64.getMimeDecoder().decode(encoded == null ? "" : encoded), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return encoded;
        }
    }

    // weather

    /** The weather answer of this kind; a cell asked for by serial gets its unit's own weather. */
    private JsonObject weather(String kind, Map<String, String> params) {
        JsonObject unit = units.get(params.getOrDefault("serial", ""));
        if (unit != null && member(unit, "weather").has(kind))
            return unit.getAsJsonObject("weather").getAsJsonObject(kind);
        return member(data.getAsJsonObject("weather"), kind);
    }

    // answers

    private static JsonObject error(int code, String text) {
        JsonObject error = new JsonObject();
        error.addProperty(k("kCode"), code);
        error.addProperty(k("kErrorText"), text);
        JsonObject answer = new JsonObject();
        answer.add(k("kError"), error);
        return answer;
    }

    private static JsonObject status(String status, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.addProperty("message", message);
        return answer;
    }

    private static Reply json(JsonObject answer) {
        return new Reply("application/json; charset=utf-8", GSON.toJson(fill(answer)).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply xml(JsonObject answer) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response>");
        for (Map.Entry<String, JsonElement> e : fill(answer).getAsJsonObject().entrySet())
            xml(xml, e.getKey(), e.getValue());
        return new Reply("text/xml; charset=utf-8", xml.append("</response>\n").toString().getBytes(StandardCharsets.UTF_8));
    }

    /** An object becomes nested elements, an array repeated elements, a value the element's text. */
    private static void xml(StringBuilder xml, String tag, JsonElement value) {
        if (value.isJsonArray()) {
            for (JsonElement item : value.getAsJsonArray())
                xml(xml, tag, item);
            return;
        }
        xml.append('<').append(tag).append('>');
        if (value.isJsonObject())
            for (Map.Entry<String, JsonElement> e : value.getAsJsonObject().entrySet())
                xml(xml, e.getKey(), e.getValue());
        else if (!value.isJsonNull())
            xml.append(value.getAsString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        xml.append("</").append(tag).append('>');
    }

    /**
     * A copy with "${now}" as the time now, "${now-Nh}" as N hours before the stand-in was loaded (the same time in every
     * answer, as a stored reading keeps its time) and "${today}" as today's date (MM/dd/yy).
     */
    private static JsonElement fill(JsonElement value) {
        if (value.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> e : value.getAsJsonObject().entrySet())
                copy.add(e.getKey(), fill(e.getValue()));
            return copy;
        }
        if (value.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement e : value.getAsJsonArray())
                copy.add(fill(e));
            return copy;
        }
        if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) {
            String text = value.getAsString();
            if (text.equals("${now}"))
                return new JsonPrimitive(time(System.currentTimeMillis()));
            if (HOURS_AGO.matcher(text).matches())
                return new JsonPrimitive(time(STARTED - 3600000L * Integer.parseInt(text.substring(6, text.length() - 2))));
            if (text.equals("${today}"))
                return new JsonPrimitive(new SimpleDateFormat("MM/dd/yy", Locale.US).format(new Date()));
        }
        return value;
    }

    // helpers

    private static String time(long millis) {
        return new SimpleDateFormat(TIME_FORMAT, Locale.US).format(new Date(millis));
    }

    private static String k(String name) {
        return Keys.k(name);
    }

    private static String str(JsonObject object, String key) {
        return object == null || !object.has(key) || object.get(key).isJsonNull() ? "" : object.get(key).getAsString();
    }

    private static boolean bool(JsonObject object, String key) {
        return object != null && object.has(key) && object.get(key).getAsBoolean();
    }

    private static JsonObject member(JsonObject object, String key) {
        return object != null && object.has(key) && object.get(key).isJsonObject() ? object.getAsJsonObject(key) : new JsonObject();
    }

    private static JsonArray list(JsonObject object, String key) {
        return object != null && object.has(key) && object.get(key).isJsonArray() ? object.getAsJsonArray(key) : new JsonArray();
    }
}
