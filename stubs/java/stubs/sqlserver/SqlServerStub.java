/*
 * Stand-in for Microsoft SQL Server, for the app's tests and start. The app keeps its real jTDS 1.3.1 driver and
 * talks TDS to this server; every statement is run by an in-memory H2 database (MODE=MSSQLServer) loaded from
 * the app's schema (src/main/sql/mgwarehouse.sql) and the stand-in's seed (stubs/seed.sql). Each client
 * connection has its own H2 session; all answers are computed by H2 from the data.
 */
package stubs.sqlserver;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SqlServerStub {
    static final Pattern PROC = Pattern.compile(
            "(?is)CREATE\\s+(?:OR\\s+ALTER\\s+)?PROC(?:EDURE)?\\s+(?:\\[?\\w+\\]?\\.)*\\[?(\\w+)\\]?\\s+AS\\s+(.*)");
    private static final AtomicInteger DATABASES = new AtomicInteger();

    final String user, password;
    volatile LocalDateTime clock;
    private final String url;
    private final Connection keeper;
    private final ServerSocket server;
    private final Map<String, List<String>> procs = new ConcurrentHashMap<>();
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private final Set<TdsSession> sessions = ConcurrentHashMap.newKeySet();

    private SqlServerStub(int port, String user, String password) throws Exception {
        this.user = user;
        this.password = password;
        url = "jdbc:h2:mem:sqlserver" + DATABASES.incrementAndGet() + ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;"
                + "CASE_INSENSITIVE_IDENTIFIERS=TRUE;IGNORE_CATALOGS=TRUE;DB_CLOSE_DELAY=-1;LOCK_TIMEOUT=5000";
        keeper = new org.h2.Driver().connect(url, new Properties());
        try (Statement st = keeper.createStatement()) {
            st.execute("SET COLLATION ENGLISH STRENGTH SECONDARY");
            st.execute("CREATE SCHEMA IF NOT EXISTS dbo");
        }
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    /** port 0 = any free port; scripts = paths of SQL files run at start, in order (schema first, then seed) */
    public static SqlServerStub start(int port, String user, String password, Path... scripts) throws Exception {
        SqlServerStub stub = new SqlServerStub(port, user, password);
        try (Connection c = stub.engine()) {
            TdsSession loader = new TdsSession(stub, null, c);
            for (Path script : scripts) {
                String text = new String(Files.readAllBytes(script), StandardCharsets.UTF_8);
                for (String batch : text.split("(?im)^\\s*GO\\s*;?\\s*$")) {
                    loader.out.reset();
                    if (!loader.batch(batch, null, false))
                        throw new SQLException(script + ": " + loader.lastError);
                }
            }
        } catch (Exception e) {
            stub.stop();
            throw e;
        }
        Thread accept = new Thread(stub::accept, "sqlserver-stand-in");
        accept.setDaemon(true);
        accept.start();
        return stub;
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                s.setTcpNoDelay(true);
                TdsSession session = new TdsSession(this, s, engine());
                sessions.add(session);
                Thread t = new Thread(session, "sqlserver-stand-in-" + s.getPort());
                t.setDaemon(true);
                t.start();
            } catch (Exception e) {
                // closed
            }
        }
    }

    public int port() {
        return server.getLocalPort();
    }

    /** a new direct JDBC connection to the embedded engine (for the WebShaker stand-in and tests to read rows) */
    public Connection engine() throws SQLException {
        Connection c = new org.h2.Driver().connect(url, new Properties());
        try (Statement st = c.createStatement()) {
            st.execute("SET SCHEMA dbo");
        }
        return c;
    }

    /** the server clock GETDATE() answers: null = the machine's real clock (default); a tester may set a date, like a server whose clock is set */
    public void setClock(LocalDateTime now) {
        clock = now;
    }

    /** the SQL texts received, in order (for a run to show) */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public void stop() {
        try {
            server.close();
        } catch (Exception ignored) {
        }
        for (TdsSession s : sessions) s.close();
        try (Statement st = keeper.createStatement()) {
            st.execute("SHUTDOWN");
        } catch (SQLException ignored) {
        }
    }

    void log(String sql) {
        received.add(sql);
    }

    void closed(TdsSession session) {
        sessions.remove(session);
    }

    /** Keeps the statements of a CREATE PROCEDURE body (BEGIN ... END dropped) for exec. */
    void defineProc(String text) {
        Matcher m = PROC.matcher(text);
        if (!m.lookingAt()) return;
        String body = m.group(2).trim();
        if (body.toUpperCase(Locale.ROOT).matches("(?s)BEGIN\\b.*\\bEND;?"))
            body = body.substring(5, body.toUpperCase(Locale.ROOT).lastIndexOf("END"));
        procs.put(m.group(1).toUpperCase(Locale.ROOT), TSql.split(body));
    }

    List<String> proc(String name) {
        return procs.get(name.toUpperCase(Locale.ROOT));
    }
}
