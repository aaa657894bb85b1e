/*
 * Part of the backend stand-in (see Backend): its store, an in-memory H2 database created from schema.sql, seed.sql
 * and the seed-*.sql files that add an area's rows. Rows come back as JSON objects keyed by the column
 * labels, every value a string (null as ""), as the app reads them with getString. Values always go in as parameters.
 */
package br.com.cyletra.appbarber.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.UUID;

public final class Db {
    private final Connection connection;

    Db() throws Exception {
        Class.forName("org.h2.Driver");
        connection = DriverManager.getConnection("jdbc:h2:mem:appbarber-" + UUID.randomUUID()
                + ";DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE");
        reset();
    }

    /** The store's files in the order they load: the schema, the common rows, then each area's own rows. */
    private static final String[] FILES = {"schema", "seed", "seed-entry", "seed-salons", "seed-home", "seed-points-packages-cards",
            "seed-agenda", "seed-comandas", "seed-commissions", "seed-clients-services", "seed-cash"};

    /** Empties the store and fills it again from schema.sql and seed.sql. */
    public synchronized void reset() throws Exception {
        try (Statement statement = connection.createStatement()) {
            statement.execute("DROP ALL OBJECTS");
        }
        for (String file : FILES) {
            try (InputStream in = Db.class.getResourceAsStream("/" + file + ".sql"); Statement statement = connection.createStatement()) {
                for (String sql : new String(in.readAllBytes(), StandardCharsets.UTF_8).split(";\\s*\n")) {
                    if (!sql.isBlank()) {
                        statement.execute(sql);
                    }
                }
            }
        }
    }

    public synchronized JSONArray rows(String sql, Object... args) throws SQLException {
        try (PreparedStatement statement = prepare(sql, args); ResultSet result = statement.executeQuery()) {
            ResultSetMetaData meta = result.getMetaData();
            JSONArray rows = new JSONArray();
            while (result.next()) {
                JSONObject row = new JSONObject();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    String value = result.getString(i);
                    row.put(meta.getColumnLabel(i), value == null ? "" : value);
                }
                rows.put(row);
            }
            return rows;
        } catch (org.json.JSONException e) {
            throw new SQLException(e);
        }
    }

    /** The first row, or null. */
    public JSONObject row(String sql, Object... args) throws SQLException {
        JSONArray rows = rows(sql, args);
        return rows.length() == 0 ? null : rows.optJSONObject(0);
    }

    /** The first column of the first row, or "". */
    public String value(String sql, Object... args) throws SQLException {
        JSONObject row = row(sql, args);
        return row == null ? "" : row.optString(row.keys().next());
    }

    /** The profile behind a session id (keys prf_codigo, usu_codigo, pes_codigo, empresa, tpr_codigo, gestor), or null. */
    public JSONObject session(String token) throws SQLException {
        return row("SELECT p.prf_codigo, p.usu_codigo, p.pes_codigo, p.empresa, p.tpr_codigo, p.gestor FROM sessao s"
                + " JOIN perfil p ON p.prf_codigo = s.prf_codigo WHERE s.token = ? AND s.ativo = '1'", token);
    }

    /** Runs an insert, update or delete; an insert answers its generated key, the others the count of rows. */
    public synchronized long update(String sql, Object... args) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            bind(statement, args);
            int count = statement.executeUpdate();
            try (ResultSet keys = statement.getGeneratedKeys()) {
                return sql.trim().toLowerCase().startsWith("insert") && keys.next() ? keys.getLong(1) : count;
            }
        }
    }

    private PreparedStatement prepare(String sql, Object... args) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        bind(statement, args);
        return statement;
    }

    private static void bind(PreparedStatement statement, Object... args) throws SQLException {
        for (int i = 0; i < args.length; i++) {
            statement.setObject(i + 1, args[i]);
        }
    }
}
