/*
 * Stand-in for Microsoft SQL Server, for the app's tests and start: one client connection speaking TDS 7.1
 * ("TDS 8.0" in jTDS 1.3.1) - login, SQL batches, RPC sp_prepare / sp_execute / sp_executesql / sp_unprepare -
 * with every statement run by its own session of the embedded H2 engine.
 */
package stubs.sqlserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handles one client: it reads the login message, then loops on request messages, and for each one
 * it resets out and lastDone, runs the batch or RPC, and sends the tokens gathered in out as reply
 * packets. Prepared-statement handles, the position of the last DONE status and the first error
 * text are kept per session. When the client leaves or a read fails, the finally block closes the
 * H2 connection and tells the stub.
 */
final class TdsSession implements Runnable {
    private static final int DONE = 0xFD, DONEPROC = 0xFE, DONEINPROC = 0xFF;
    private static final int MORE = 0x01, ERROR = 0x02, COUNT = 0x10;
    private static final byte[] COLLATION = {0x09, 0x04, (byte) 0xD0, 0x00, 0x34}; // Latin1_General_CI_AS
    private static final LocalDate DAY0 = LocalDate.of(1900, 1, 1);
    private static final Pattern TRAN = Pattern.compile("(?is)(IF\\s+@@TRANCOUNT\\s*>\\s*0\\s+)?(COMMIT|ROLLBACK)(\\s+TRAN(SACTION)?)?(\\s+WORK)?");
    private static final Pattern IF_EXISTS = Pattern.compile("(?is)IF\\s+(NOT\\s+)?EXISTS\\s*\\(");
    private static final Pattern EXEC = Pattern.compile("(?is)EXEC(UTE)?\\s+(?:\\[?\\w+\\]?\\.)*\\[?(\\w+)\\]?(\\s+\\d+)?");
    private static final Pattern DATE_TEXT = Pattern.compile("(\\d{1,2})[/-](\\d{1,2})[/-](\\d{4})");

    private final SqlServerStub stub;
    private final Socket socket;
    final Connection h2;
    /** The answer being built: TDS tokens. */
    final Tokens out = new Tokens();
    private int lastDone = -1;
    String lastError;
    private final Map<Integer, String> prepared = new HashMap<>();
    private int nextHandle = 1;

    TdsSession(SqlServerStub stub, Socket socket, Connection h2) {
        this.stub = stub;
        this.socket = socket;
        this.h2 = h2;
    }

    // ------------------------------------------------------------------ protocol

    @Override
    public void run() {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream os = s.getOutputStream();
            ByteArrayOutputStream msg = new ByteArrayOutputStream();
            if (read(in, msg) != 0x10 || !login(msg.toByteArray())) {
                send(os);
                return;
            }
            send(os);
            while (true) {
                msg.reset();
                int type = read(in, msg);
                if (type < 0) return;
                out.reset();
                lastDone = -1;
                if (type == 0x01) {
                    String sql = new String(msg.toByteArray(), StandardCharsets.UTF_16LE);
                    stub.log(sql);
                    batch(sql, null, false);
                } else if (type == 0x03) {
                    rpc(ByteBuffer.wrap(msg.toByteArray()).order(ByteOrder.LITTLE_ENDIAN));
                } else if (type == 0x06) {
                    done(DONE, 0x20, 0);
                } else {
                    done(DONE, 0, 0);
                }
                send(os);
            }
        } catch (IOException | SQLException e) {
            // client gone
        } finally {
            try {
                h2.close();
            } catch (SQLException ignored) {
            }
            stub.closed(this);
        }
    }

    void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    /** Reads one client message (all its packets); answers its type, -1 at end of stream. */
    private static int read(DataInputStream in, ByteArrayOutputStream msg) throws IOException {
        byte[] head = new byte[8];
        int type;
        do {
            try {
                in.readFully(head);
            } catch (IOException e) {
                return -1;
            }
            type = head[0] & 0xFF;
            byte[] body = new byte[((head[2] & 0xFF) << 8 | (head[3] & 0xFF)) - 8];
            in.readFully(body);
            msg.write(body);
        } while ((head[1] & 0x01) == 0);
        return type;
    }

    /** Sends the built answer as reply packets of at most 4096 bytes. */
    private void send(OutputStream os) throws IOException {
        byte[] data = out.toByteArray();
        int id = 1;
        for (int off = 0; off < data.length || off == 0; id++) {
            int n = Math.min(4088, data.length - off);
            boolean last = off + n >= data.length;
            os.write(new byte[]{0x04, (byte) (last ? 1 : 0), (byte) ((n + 8) >> 8), (byte) (n + 8), 0, 0, (byte) id, 0});
            os.write(data, off, n);
            off += n;
            if (last) break;
        }
        os.flush();
    }

    private boolean login(byte[] msg) {
        ByteBuffer b = ByteBuffer.wrap(msg).order(ByteOrder.LITTLE_ENDIAN);
        String user = field(msg, b, 40, false), password = field(msg, b, 44, true), db = field(msg, b, 68, false);
        if (!user.equals(stub.user) || !password.equals(stub.password)) {
            error(18456, 14, "Login failed for user '" + user + "'.");
            done(DONE, ERROR, 0);
            return false;
        }
        // A login that names no database is put in master here, whereas SQL Server uses the
        // login's default database.
        if (db.isEmpty()) db = "master";
        envChange(1, db, "master");
        out.write(0xE3);
        out.short16(8);
        out.write(7);
        out.write(5);
        out.write(COLLATION, 0, 5);
        out.write(0);
        String product = "Microsoft SQL Server";
        out.write(0xAD);
        out.short16(1 + 4 + 1 + product.length() * 2 + 4);
        out.write(1);
        out.write(new byte[]{0x71, 0, 0, 1}, 0, 4);
        out.bVarchar(product);
        out.write(new byte[]{10, 0, 0, 0}, 0, 4);
        // The packet size is reported as 4096 whatever size the client asked for, whereas SQL
        // Server takes the client's requested size; send splits replies to fit this fixed size.
        envChange(4, "4096", "4096");
        done(DONE, 0, 0);
        return true;
    }

    private static String field(byte[] msg, ByteBuffer b, int at, boolean scrambled) {
        int off = b.getShort(at) & 0xFFFF, len = (b.getShort(at + 2) & 0xFFFF) * 2;
        byte[] text = new byte[len];
        for (int i = 0; i < len; i++) {
            int x = (msg[off + i] & 0xFF) ^ (scrambled ? 0xA5 : 0);
            text[i] = (byte) (scrambled ? (x << 4 | x >> 4) : x);
        }
        return new String(text, StandardCharsets.UTF_16LE);
    }

    private void envChange(int type, String now, String before) {
        out.write(0xE3);
        out.short16(1 + 1 + now.length() * 2 + 1 + before.length() * 2);
        out.write(type);
        out.bVarchar(now);
        out.bVarchar(before);
    }

    private void done(int token, int status, long count) {
        out.write(token);
        lastDone = out.size();
        out.short16(status);
        out.short16(0);
        out.int32((int) count);
    }

    private void error(int number, int severity, String message) {
        if (lastError == null) lastError = message;
        String server = "STANDIN";
        out.write(0xAA);
        out.short16(4 + 1 + 1 + 2 + message.length() * 2 + 1 + server.length() * 2 + 1 + 2);
        out.int32(number);
        // The error state is fixed at 1 here, and so is the line number written below, unlike SQL
        // Server, which reports the actual state and the line within the batch.
        out.write(1);
        out.write(severity);
        out.short16(message.length());
        out.chars(message);
        out.bVarchar(server);
        out.bVarchar("");
        out.short16(1);
    }

    /** RPC: sp_executesql (10), sp_prepare (11), sp_execute (12), sp_prepexec (13), sp_unprepare (15), or a procedure. */
    private void rpc(ByteBuffer b) throws SQLException {
        int len = b.getShort() & 0xFFFF, id = -1;
        String name = "";
        if (len == 0xFFFF) id = b.getShort() & 0xFFFF;
        else name = text(b, len * 2, StandardCharsets.UTF_16LE).toLowerCase(Locale.ROOT);
        b.getShort();
        List<Object> values = new ArrayList<>();
        while (b.hasRemaining() && (b.get(b.position()) & 0xFF) != 0x80) {
            int nameLength = b.get() & 0xFF;
            b.position(b.position() + nameLength * 2 + 1);
            values.add(value(b));
        }
        boolean ok = true;
        Integer handle = null;
        if (id == 11 || name.equals("sp_prepare") || id == 13 || name.equals("sp_prepexec")) {
            handle = nextHandle++;
            prepared.put(handle, (String) values.get(2));
            if (id == 13 || name.equals("sp_prepexec")) {
                stub.log((String) values.get(2));
                ok = batch((String) values.get(2), values.subList(3, values.size()), true);
            }
        } else if (id == 12 || name.equals("sp_execute")) {
            String sql = prepared.get(((Number) values.get(0)).intValue());
            stub.log(sql);
            // A missing handle is reported with number 2812, which SQL Server uses for a missing
            // stored procedure; SQL Server itself reports an unknown prepared handle as error
            // 8179.
            ok = sql != null ? batch(sql, values.subList(1, values.size()), true) : fail("Could not find prepared statement with handle " + values.get(0) + ".");
        } else if (id == 10 || name.equals("sp_executesql")) {
            stub.log((String) values.get(0));
            ok = batch((String) values.get(0), values.size() > 2 ? values.subList(2, values.size()) : null, true);
        } else if (id == 15 || name.equals("sp_unprepare")) {
            prepared.remove(((Number) values.get(0)).intValue());
        } else {
            stub.log("exec " + name);
            ok = batch("exec " + name, null, true);
        }
        out.write(0x79);
        out.int32(ok ? 0 : -6);
        if (handle != null) {
            out.write(0xAC);
            out.short16(0);
            out.bVarchar("@handle");
            out.write(1);
            out.short16(0);
            out.short16(0);
            out.write(new byte[]{0x26, 4, 4}, 0, 3);
            out.int32(handle);
        }
        done(DONEPROC, ok ? 0 : ERROR, 0);
    }

    private boolean fail(String message) {
        error(2812, 16, message);
        done(DONEINPROC, MORE | ERROR, 0);
        return false;
    }

    private static String text(ByteBuffer b, int len, Charset cs) {
        byte[] t = new byte[len];
        b.get(t);
        return new String(t, cs);
    }

    /** One RPC parameter value (TYPE_INFO then data) as a Java object. */
    private static Object value(ByteBuffer b) throws SQLException {
        int type = b.get() & 0xFF;
        switch (type) {
            case 0x26: case 0x6D: case 0x6F: case 0x68: { // INTN FLTN DATETIMN BITN
                b.get();
                int n = b.get() & 0xFF;
                if (n == 0) return null;
                if (type == 0x26) return n == 8 ? (Object) b.getLong() : n == 4 ? b.getInt() : n == 2 ? b.getShort() : b.get() & 0xFF;
                if (type == 0x6D) return n == 8 ? b.getDouble() : (double) b.getFloat();
                if (type == 0x68) return b.get() != 0;
                int days = n == 8 ? b.getInt() : b.getShort() & 0xFFFF;
                long ms = n == 8 ? Math.round((b.getInt() & 0xFFFFFFFFL) * 10 / 3.0) : (b.getShort() & 0xFFFF) * 60000L;
                return Timestamp.valueOf(DAY0.atStartOfDay().plusDays(days).plus(ms, ChronoUnit.MILLIS));
            }
            case 0x38: return b.getInt();
            case 0x7F: return b.getLong();
            case 0x3E: return b.getDouble();
            case 0x32: return b.get() != 0;
            case 0x6A: case 0x6C: { // DECIMALN NUMERICN
                b.get();
                b.get();
                int scale = b.get() & 0xFF, n = b.get() & 0xFF;
                if (n == 0) return null;
                int sign = b.get();
                byte[] mag = new byte[n - 1];
                for (int i = mag.length - 1; i >= 0; i--) mag[i] = b.get();
                BigDecimal v = new BigDecimal(new BigInteger(1, mag), scale);
                return sign == 0 ? v.negate() : v;
            }
            case 0xE7: case 0xEF: case 0xA7: case 0xAF: case 0xA5: case 0xAD: { // (N)(VAR)CHAR, (VAR)BINARY
                b.getShort();
                if (type != 0xA5 && type != 0xAD) b.position(b.position() + 5);
                int n = b.getShort() & 0xFFFF;
                if (n == 0xFFFF) return null;
                if (type == 0xA5 || type == 0xAD) {
                    byte[] bytes = new byte[n];
                    b.get(bytes);
                    return bytes;
                }
                return text(b, n, type == 0xE7 || type == 0xEF ? StandardCharsets.UTF_16LE : Charset.forName("windows-1252"));
            }
            case 0x63: case 0x23: { // NTEXT TEXT
                b.getInt();
                b.position(b.position() + 5);
                int n = b.getInt();
                return text(b, n, type == 0x63 ? StandardCharsets.UTF_16LE : Charset.forName("windows-1252"));
            }
            default:
                // An unsupported parameter type ends the whole connection here, because the
                // exception leaves rpc and run, whereas SQL Server accepts types such as datetime2
                // or uniqueidentifier.
                throw new SQLException("Parameter type 0x" + Integer.toHexString(type) + " is not supported by the stand-in.");
        }
    }

    // ------------------------------------------------------------------ statements

    /** Runs a batch (or the text of an RPC); answers false after the first failed statement. */
    boolean batch(String text, List<Object> params, boolean rpc) {
        int doneToken = rpc ? DONEINPROC : DONE;
        boolean ok = true;
        if (!rpc) lastDone = -1;
        String clean = TSql.stripComments(text).trim();
        if (SqlServerStub.PROC.matcher(clean).lookingAt()) {
            stub.defineProc(clean);
            done(doneToken, MORE, 0);
        } else {
            for (String st : TSql.split(text)) {
                // The batch stops at the first failed statement, whereas SQL Server goes on with
                // the next statement after many severity-16 errors unless XACT_ABORT is on.
                if (!(ok = exec(st, params, doneToken))) break;
            }
        }
        if (!rpc) {
            if (lastDone < 0) done(DONE, 0, 0);
            out.patch(lastDone, out.at(lastDone) & ~MORE);
        }
        return ok;
    }

    private boolean exec(String st, List<Object> params, int doneToken) {
        String up = st.toUpperCase(Locale.ROOT);
        try {
            Matcher m;
            if (up.matches("SET\\s+IMPLICIT_TRANSACTIONS\\s+(ON|OFF)")) {
                h2.setAutoCommit(up.endsWith("OFF"));
                done(doneToken, MORE, 0);
            } else if (up.matches("(?s)(SET|USE|PRINT|CREATE\\s+DATABASE)\\s.*")) {
                done(doneToken, MORE, 0);
            } else if ((m = TRAN.matcher(st)).matches()) {
                if (m.group(2).equalsIgnoreCase("COMMIT")) h2.commit();
                else h2.rollback();
                done(doneToken, MORE, 0);
            } else if ((m = IF_EXISTS.matcher(st)).lookingAt()) {
                int end = TSql.close(st, m.end() - 1);
                boolean found;
                try (PreparedStatement ps = prepare(st.substring(m.end(), end), params); ResultSet rs = ps.executeQuery()) {
                    found = rs.next(); // the subquery itself: H2 caches "SELECT 1 WHERE EXISTS(...)" inside a transaction
                }
                String rest = st.substring(end + 1).trim();
                if (found == (m.group(1) == null) && !rest.isEmpty()) return exec(rest, params, doneToken);
                done(doneToken, MORE, 0);
            } else if ((m = EXEC.matcher(st)).matches() && m.group(2).equalsIgnoreCase("sp_unprepare") && m.group(3) != null) {
                prepared.remove(Integer.parseInt(m.group(3).trim()));
                done(doneToken, MORE, 0);
            } else if ((m = EXEC.matcher(st)).matches()) {
                List<String> body = stub.proc(m.group(2));
                if (body == null) return fail("Could not find stored procedure '" + m.group(2) + "'.");
                for (String s : body) if (!exec(s, null, DONEINPROC)) return false;
                out.write(0x79);
                out.int32(0);
                done(DONEPROC, MORE, 0);
            } else {
                try (PreparedStatement ps = prepare(st, params)) {
                    if (ps.execute()) {
                        try (ResultSet rs = ps.getResultSet()) {
                            done(doneToken, MORE | COUNT, rows(rs));
                        }
                    } else {
                        boolean dml = up.matches("(?s)(INSERT|UPDATE|DELETE|MERGE)\\b.*");
                        done(doneToken, MORE | (dml ? COUNT : 0), dml ? ps.getUpdateCount() : 0);
                    }
                }
            }
            return true;
        } catch (SQLException e) {
            // H2's own vendor codes are passed through as error numbers when they fall between 1
            // and 49999, and anything else becomes 50000, all at severity 16, so they do not match
            // what SQL Server reports.
            error(e.getErrorCode() > 0 && e.getErrorCode() < 50000 ? e.getErrorCode() : 50000, 16, e.getMessage());
            done(doneToken, MORE | ERROR, 0);
            return false;
        }
    }

    /** Rewrites for H2 and binds the @Pn parameters ('dd/MM/yyyy' text into a date column as a DMY server reads it). */
    private PreparedStatement prepare(String st, List<Object> params) throws SQLException {
        List<Integer> order = new ArrayList<>();
        String sql = TSql.params(TSql.rewrite(st, stub.clock, c -> TSql.numeric(h2, c)), order);
        PreparedStatement ps = h2.prepareStatement(sql);
        try {
            ParameterMetaData pmd = order.isEmpty() ? null : ps.getParameterMetaData();
            for (int i = 0; i < order.size(); i++) {
                int n = order.get(i);
                if (params == null || n >= params.size()) throw new SQLException("Must declare the scalar variable \"@P" + n + "\".");
                Object v = params.get(n);
                Matcher d = v instanceof String ? DATE_TEXT.matcher((String) v) : null;
                if (d != null && d.matches()) {
                    int t = pmd.getParameterType(i + 1);
                    if (t == Types.DATE || t == Types.TIMESTAMP || t == Types.TIMESTAMP_WITH_TIMEZONE)
                        v = Timestamp.valueOf(LocalDate.of(Integer.parseInt(d.group(3)), Integer.parseInt(d.group(2)),
                                Integer.parseInt(d.group(1))).atStartOfDay());
                }
                ps.setObject(i + 1, v);
            }
            return ps;
        } catch (SQLException | RuntimeException e) {
            ps.close();
            throw e;
        }
    }

    /** COLMETADATA and ROW tokens of a result set; answers the row count. */
    private int rows(ResultSet rs) throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        int n = md.getColumnCount();
        char[] kind = new char[n];
        int[] scale = new int[n];
        out.write(0x81);
        out.short16(n);
        for (int i = 0; i < n; i++) {
            out.short16(0);
            out.short16(1);
            switch (md.getColumnType(i + 1)) {
                case Types.INTEGER: case Types.SMALLINT: case Types.TINYINT:
                    kind[i] = 'i';
                    out.write(new byte[]{0x26, 4}, 0, 2);
                    break;
                case Types.BIGINT:
                    kind[i] = 'l';
                    out.write(new byte[]{0x26, 8}, 0, 2);
                    break;
                case Types.DOUBLE: case Types.FLOAT: case Types.REAL:
                    kind[i] = 'f';
                    out.write(new byte[]{0x6D, 8}, 0, 2);
                    break;
                case Types.DECIMAL: case Types.NUMERIC:
                    kind[i] = 'd';
                    scale[i] = Math.max(0, Math.min(md.getScale(i + 1), 18));
                    // Each decimal column is described with precision 38 and a scale clamped to
                    // 0..18, and its values are rounded to that scale, whereas SQL Server reports
                    // the column's own precision and scale.
                    out.write(new byte[]{0x6A, 17, 38, (byte) scale[i]}, 0, 4);
                    break;
                case Types.DATE: case Types.TIMESTAMP: case Types.TIME: case Types.TIMESTAMP_WITH_TIMEZONE:
                    kind[i] = 't';
                    out.write(new byte[]{0x6F, 8}, 0, 2);
                    break;
                case Types.BOOLEAN: case Types.BIT:
                    kind[i] = 'b';
                    out.write(new byte[]{0x68, 1}, 0, 2);
                    break;
                default:
                    // Any other H2 type, binary included, is sent as nvarchar(4000) text taken
                    // from getString, whereas SQL Server keeps the column's own type.
                    kind[i] = 's';
                    out.write(0xE7);
                    out.short16(8000);
                    out.write(COLLATION, 0, 5);
            }
            out.bVarchar(md.getColumnLabel(i + 1));
        }
        int count = 0;
        while (rs.next()) {
            count++;
            out.write(0xD1);
            for (int i = 0; i < n; i++) {
                if (kind[i] == 's') {
                    String s = rs.getString(i + 1);
                    if (s == null) out.short16(0xFFFF);
                    else {
                        // Text longer than 4000 characters is cut to 4000 here, whereas SQL Server
                        // would send an nvarchar(max) value whole.
                        if (s.length() > 4000) s = s.substring(0, 4000);
                        out.short16(s.length() * 2);
                        out.chars(s);
                    }
                    continue;
                }
                Object v = rs.getObject(i + 1);
                if (v == null) {
                    out.write(0);
                } else if (kind[i] == 'i') {
                    out.write(4);
                    out.int32(rs.getInt(i + 1));
                } else if (kind[i] == 'l') {
                    out.write(8);
                    out.int64(rs.getLong(i + 1));
                } else if (kind[i] == 'f') {
                    out.write(8);
                    out.int64(Double.doubleToLongBits(rs.getDouble(i + 1)));
                } else if (kind[i] == 'b') {
                    out.write(1);
                    out.write(rs.getBoolean(i + 1) ? 1 : 0);
                } else if (kind[i] == 't') {
                    LocalDateTime t = rs.getTimestamp(i + 1).toLocalDateTime();
                    long ticks = Math.round(t.toLocalTime().toNanoOfDay() * 3 / 10_000_000.0);
                    long days = ChronoUnit.DAYS.between(DAY0, t.toLocalDate());
                    if (ticks >= 300L * 86400) {
                        ticks = 0;
                        days++;
                    }
                    out.write(8);
                    out.int32((int) days);
                    out.int32((int) ticks);
                } else {
                    BigDecimal d = rs.getBigDecimal(i + 1).setScale(scale[i], RoundingMode.HALF_UP);
                    byte[] mag = d.unscaledValue().abs().toByteArray();
                    out.write(17);
                    out.write(d.signum() < 0 ? 0 : 1);
                    for (int k = 0; k < 16; k++) out.write(k < mag.length ? mag[mag.length - 1 - k] : 0);
                }
            }
        }
        return count;
    }

    /** Little-endian TDS token writer. */
    static final class Tokens extends ByteArrayOutputStream {
        void short16(int v) {
            write(v);
            write(v >> 8);
        }

        void int32(int v) {
            short16(v);
            short16(v >> 16);
        }

        void int64(long v) {
            int32((int) v);
            int32((int) (v >> 32));
        }

        void chars(String s) {
            byte[] b = s.getBytes(StandardCharsets.UTF_16LE);
            write(b, 0, b.length);
        }

        void bVarchar(String s) {
            write(s.length());
            chars(s);
        }

        int at(int pos) {
            return buf[pos] & 0xFF;
        }

        void patch(int pos, int v) {
            buf[pos] = (byte) v;
        }
    }
}
