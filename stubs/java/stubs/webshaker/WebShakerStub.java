// Stand-in for the WebShaker HTTPS service, for the app's tests and start: answers the app's
// POST /webshaker/spx/ppt commands from the readings in the SQL stand-in, and serves stubs/config/ at GET /config/<name>
// with its own and the SQL stand-in's port put into the file's WebShaker and PortaSql_std.
package stubs.webshaker;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Runs an HTTPS server with two handlers. ppt compares the Authorization header with the
 * configured Passepartout credentials. It answers stop by removing the session id named in the
 * WSSESSIONID cookie, and it answers a known label by checking the request and setting a new
 * session cookie. Each request body it reads is kept in received and appended to
 * target/webshaker-received.log. The config handler serves only regular files that sit directly
 * inside stubs/config.
 */
public final class WebShakerStub {
    private static final String COOKIE = "WSSESSIONID";
    /** label -> result field the app reads (DatiOutput.<field>.Valore) */
    private static final Map<String, String> RESULT = Map.of(
            "GENERA_INVENTARIO_APP", "GENERA_INVENTARIO_RIS",
            "GENERA_BC_APP", "GENERA_BC_APP_RIS",
            "GENERA_ORDCLI", "GENERA_ORDCLI_RIS",
            "GENERA_DDT_TRASFER", "GENERA_TRASFER_RIS",
            "EVADI_ORDFOR_BF", "EVAORD_RIS");
    /** label -> DatiInput fields that must carry a non-empty Valore */
    private static final Map<String, List<String>> NEEDED = Map.of(
            "GENERA_INVENTARIO_APP", List.of("DATA_LETTURA", "MAGAZZ_INV", "DOCUM_INV"),
            "GENERA_BC_APP", List.of("DAT_DOCUM", "NUM_MAGAZZ", "CLIENTE", "TIPO_DOC"),
            "GENERA_ORDCLI", List.of("DAT_DOCUM", "NUM_MAGAZZ", "CLIENTE", "TIPO_DOC"),
            "GENERA_DDT_TRASFER", List.of("DAT_DOCUM", "DA_MAGAZZ", "A_MAGAZZ"),
            "EVADI_ORDFOR_BF", List.of("DAT_DOCUM", "NUM_MAGAZZ", "FORNITORE"));

    private final HttpsServer server;
    private final String auth;
    private final Connection db;
    private final int sqlPort;
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private final Set<String> sessions = Collections.synchronizedSet(new HashSet<>());

    private WebShakerStub(HttpsServer server, String auth, Connection db, int sqlPort) {
        this.server = server;
        this.auth = auth;
        this.db = db;
        this.sqlPort = sqlPort;
    }

    public static WebShakerStub start(int port, String user, String password, stubs.sqlserver.SqlServerStub sql) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/webshaker.p12")) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        String auth = "Passepartout " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        WebShakerStub stub = new WebShakerStub(server, auth, sql.engine(), sql.port());
        server.createContext("/webshaker/spx/ppt", stub::ppt);
        server.createContext("/config/", stub::config);
        server.start();
        return stub;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** the JSON bodies received, in order */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void ppt(HttpExchange ex) throws java.io.IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String cmd = "", label = "", ris = null, answer;
        int status = 200;
        boolean authorized = auth.equals(ex.getRequestHeaders().getFirst("Authorization"));
        try {
            JsonObject in = JsonParser.parseString(body).getAsJsonObject();
            cmd = text(in.get("cmd"));
            label = text(in.get("NomeEtichetta"));
            ris = RESULT.get(label);
            if (!authorized) {
                status = 401;
                answer = error("AUTENTICAZIONE NON VALIDA");
            } else if (cmd.equals("stop")) {
                String c = ex.getRequestHeaders().getFirst("Cookie");
                boolean known = c != null && sessions.remove(c.replaceAll(".*" + COOKIE + "=([^;]*).*", "$1"));
                status = known ? 200 : 400;
                answer = known ? "{}" : error("SESSIONE SCONOSCIUTA: " + c);
            } else if (ris == null) {
                status = 400;
                answer = error("ETICHETTA SCONOSCIUTA: " + label);
            } else {
                String valore = cmd.equals("EseguiEticCollageRemoto")
                        ? check(label, in.getAsJsonObject("DatiInput")) : "COMANDO SCONOSCIUTO: " + cmd;
                JsonObject f = new JsonObject();
                f.addProperty("Tipo", "A");
                f.addProperty("Livello", 0);
                f.addProperty("Valore", valore);
                JsonObject out = new JsonObject();
                out.add(ris, f);
                JsonObject top = new JsonObject();
                top.add("DatiOutput", out);
                answer = top.toString();
                String id = UUID.randomUUID().toString().replace("-", "");
                sessions.add(id);
                ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + id + "; SameSite=Strict; Path=/; Secure; HttpOnly");
            }
        } catch (Exception e) {
            status = authorized ? 400 : 401;
            answer = error(authorized ? "RICHIESTA NON VALIDA: " + e : "AUTENTICAZIONE NON VALIDA");
        }
        received.add(body);
        Path log = Paths.get("target", "webshaker-received.log");
        Files.createDirectories(log.getParent());
        Files.write(log, (status + "\t" + cmd + "\t" + label + "\t" + body.replace('\n', ' ') + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        send(ex, status, answer.getBytes(StandardCharsets.UTF_8));
    }

    /** "OK" or what is wrong with the request of this label */
    private String check(String label, JsonObject dati) throws SQLException {
        if (dati == null) return "DatiInput MANCANTE";
        String nome = valore(dati, "NOME_LETTURA");
        if (nome.isEmpty()) return "NOME_LETTURA MANCANTE";
        for (String f : NEEDED.get(label)) {
            if (valore(dati, f).isEmpty()) return f + " MANCANTE";
        }
        Integer id = null;
        int righe = 0;
        synchronized (db) {
            try (PreparedStatement ps = db.prepareStatement("SELECT ID FROM gesListeMagazzino_T WHERE NOME = ?")) {
                ps.setString(1, nome);
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) id = rs.getInt(1);
                }
            }
            if (id != null) {
                try (PreparedStatement ps = db.prepareStatement("SELECT COUNT(*) FROM gesListeMagazzino_R WHERE ID_TESTATA = ?")) {
                    ps.setInt(1, id);
                    try (ResultSet rs = ps.executeQuery()) {
                        rs.next();
                        righe = rs.getInt(1);
                    }
                }
            }
        }
        if (id == null) return "LETTURA " + nome + " NON TROVATA";
        if (righe == 0) return "LETTURA " + nome + " SENZA RIGHE";
        return "OK";
    }

    private void config(HttpExchange ex) throws java.io.IOException {
        ex.getRequestBody().readAllBytes();
        Path dir = Paths.get("stubs", "config").toAbsolutePath().normalize();
        Path file = dir.resolve(ex.getRequestURI().getPath().substring("/config/".length())).normalize();
        if (!"GET".equals(ex.getRequestMethod()) || !dir.equals(file.getParent()) || !Files.isRegularFile(file)) {
            send(ex, 404, "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject config = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        if (config.has("WebShaker")) config.addProperty("WebShaker", config.get("WebShaker").getAsString().replaceAll(":\\d+$", ":" + port()));
        if (config.has("PortaSql_std")) config.addProperty("PortaSql_std", String.valueOf(sqlPort));
        send(ex, 200, config.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, byte[] bytes) throws java.io.IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private static String valore(JsonObject dati, String field) {
        JsonElement f = dati.get(field);
        return f != null && f.isJsonObject() ? text(f.getAsJsonObject().get("Valore")).trim() : "";
    }

    private static String text(JsonElement e) {
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String error(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("Errore", text);
        return o.toString();
    }
}
