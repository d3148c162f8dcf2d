// Stand-in for the maker's migration tool (main class com.drararix.MigrationToolkit), which can't be had.
// Written from its callers only: the snapshot and schema copy of PublisherDAO run it as a child JVM with
// the arguments PublisherUtil.constructMTKCmdLineArgs* build and the -Dprop connection file that
// prepareMTKPropertiesFile writes (SRC_DB_URL, SRC_DB_USER, SRC_DB_PASSWORD, TARGET_DB_URL,
// TARGET_DB_USER, TARGET_DB_PASSWORD). It creates the named tables on the target from the source's
// JDBC metadata (-schemaOnly), copies their rows by JDBC (-dataOnly -truncLoad; neither = both), and
// writes the stats properties file that PublisherUtil.processSnapshotStatsPropFile and
// Utility.processMTKStatsPropFile read from -DrepTempPath: STATUS (S, W or F), ROW_COUNT,
// ERROR_MESSAGE and one row count per table keyed schema.table. Exit status: 0 done, 1 failed,
// 8 a database could not be connected to. Options that change nothing here are accepted and ignored.
package com.drararix;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;

public class MigrationToolkit {

    // The text PublisherDAO.runMTKForReplication matches (exit status 0) to report invalid arguments.
    static final String INVALID_ARGS = "One or more of the command-line arguments are invalid. Run runMTK -help to see the usage details.";

    private static final Set<String> VALUE_OPTIONS = new HashSet<>(Arrays.asList("-logFileSize", "-logFileCount",
            "-filterProp", "-copyDelimiter", "-cpBatchSize", "-fetchSize", "-batchSize", "-lobBatchSize",
            "-replaceNullChar", "-escapeTabDelimiter", "-replicationMode", "-connRetryCount", "-connRetryInterval",
            "-abortOnConnFailure", "-pgIdleTxSessionTimeout", "-xdbLogMode", "-logDir", "-columnsFilterProp",
            "-sourceDBType", "-targetDBType", "-targetSchema", "-targetschema", "-verbose", "-statsFile",
            "-customColTypeMapping", "-tables", "-txSnapShotID", "-tablePrefix", "-sequences", "-srcdburl",
            "-srcuser", "-srcpass", "-targetdburl", "-targetuser", "-targetpass", "-loaderCount",
            "-parallelLoadRowLimit", "-tableLoaderLimit"));
    private static final Set<String> FLAGS = new HashSet<>(Arrays.asList("-xdbCtrlSchemaContext", "-fastCopy",
            "-safeMode", "-oraTxLevelSerializable", "-enableConstBeforeDataLoad", "-dataOnly", "-truncLoad",
            "-recreateConst", "-analyze", "-xdbAddTableContext", "-schemaOnly", "-allDomains", "-objecttypes",
            "-constraints", "-indexes", "-triggers", "-skipCKConst", "-privileges", "-skipFKConst", "-genStats",
            "-exitOnError", "-importViewAsTable", "-importPartitionAsTable", "-copyViaDBLinkOra",
            "-skipColDefaultClause", "-suppressVersionInfo"));

    private enum Family { PG, ORACLE, SQLSERVER }

    /** One table of the -tables list: names as given, the resolved source names and its columns. */
    private static class Table {
        String srcSchema, name, tgtSchema, key, catSchema, catName, pkName;
        final List<String> cols = new ArrayList<>();
        final List<Integer> types = new ArrayList<>();
        final List<String> ddlTypes = new ArrayList<>();
        final List<String> pk = new ArrayList<>();
    }

    private final Map<String, String> opts = new HashMap<>();
    private final Set<String> flags = new HashSet<>();
    private String srcSchemaList;
    private Family src, tgt;
    private Connection srcConn, tgtConn;
    private String srcQuote = "\"";
    private final List<String> errors = new ArrayList<>();

    public static void main(String[] args) {
        System.exit(new MigrationToolkit().run(args));
    }

    int run(String[] args) {
        if (!parse(args)) {
            System.out.println(INVALID_ARGS);
            return 0;
        }
        if (!flags.contains("-suppressVersionInfo"))
            System.out.println("Migration tool stand-in (JDBC copy)");
        Properties stats = new Properties();
        int exit;
        try {
            exit = migrate(stats);
        } catch (SQLException | IOException | RuntimeException e) {
            errors.add(String.valueOf(e.getMessage()));
            exit = 1;
        } finally {
            close(srcConn);
            close(tgtConn);
        }
        String status = errors.isEmpty() ? "S" : flags.contains("-exitOnError") || exit == 8 ? "F" : "W";
        stats.setProperty("STATUS", status);
        if (!errors.isEmpty()) {
            stats.setProperty("ERROR_MESSAGE", String.join("; ", errors));
            System.out.println("Migration process failed: " + String.join("; ", errors));
            if (exit == 0)
                exit = 1;
        } else
            System.out.println("Migration process completed successfully.");
        writeStats(stats);
        return exit;
    }

    private boolean parse(String[] args) {
        List<String> positional = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if (VALUE_OPTIONS.contains(args[i])) {
                if (i + 1 >= args.length)
                    return false;
                opts.put(args[i], args[++i]);
            } else if (FLAGS.contains(args[i]))
                flags.add(args[i]);
            else if (args[i].startsWith("-"))
                return false;
            else
                positional.add(args[i]);
        }
        // The source schema list is the one bare argument, after the table list.
        if (positional.size() != 1 || opts.get("-tables") == null)
            return false;
        srcSchemaList = positional.get(0);
        return true;
    }

    private int migrate(Properties stats) throws SQLException, IOException {
        Map<String, String> conn = readConnectionFile(System.getProperty("prop"));
        String srcUrl = opts.getOrDefault("-srcdburl", conn.get("SRC_DB_URL"));
        String tgtUrl = opts.getOrDefault("-targetdburl", conn.get("TARGET_DB_URL"));
        src = family(opts.get("-sourceDBType"), srcUrl);
        tgt = family(opts.get("-targetDBType"), tgtUrl);
        try {
            srcConn = connect(srcUrl, opts.getOrDefault("-srcuser", conn.get("SRC_DB_USER")),
                    opts.getOrDefault("-srcpass", conn.get("SRC_DB_PASSWORD")));
            tgtConn = connect(tgtUrl, opts.getOrDefault("-targetuser", conn.get("TARGET_DB_USER")),
                    opts.getOrDefault("-targetpass", conn.get("TARGET_DB_PASSWORD")));
        } catch (SQLException e) {
            errors.add("Connection failure: " + e.getMessage());
            return 8;
        }
        System.out.println("Source database: " + srcUrl);
        System.out.println("Target database: " + tgtUrl);
        srcQuote = srcConn.getMetaData().getIdentifierQuoteString().trim();

        List<Table> tables = resolveTables();
        if (!errors.isEmpty() && flags.contains("-exitOnError"))
            return 1;
        boolean schema = !flags.contains("-dataOnly"), data = !flags.contains("-schemaOnly");
        long startMillis = System.currentTimeMillis();
        if (schema)
            createTables(tables);
        long total = 0;
        if (data && (errors.isEmpty() || !flags.contains("-exitOnError"))) {
            for (Table t : tables) {
                try {
                    long rows = load(t);
                    stats.setProperty(t.key, String.valueOf(rows));
                    total += rows;
                } catch (SQLException e) {
                    errors.add("Table " + t.key + ": " + e.getMessage());
                    if (flags.contains("-exitOnError"))
                        break;
                }
            }
        }
        if (schema && flags.contains("-constraints") && !flags.contains("-skipFKConst") && errors.isEmpty())
            createForeignKeys(tables);
        stats.setProperty("ROW_COUNT", String.valueOf(total));
        System.out.println("Tables: " + tables.size() + ", rows loaded: " + total + ", elapsed: "
                + (System.currentTimeMillis() - startMillis) / 1000.0 + " s");
        return errors.isEmpty() ? 0 : 1;
    }

    /** Reads the key=value lines of the -Dprop file as written, without escape processing. */
    private static Map<String, String> readConnectionFile(String path) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (path == null)
            return map;
        for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
            int eq = line.indexOf('=');
            if (eq > 0)
                map.put(line.substring(0, eq).trim(), line.substring(eq + 1));
        }
        return map;
    }

    private static Family family(String dbType, String url) {
        String s = (dbType != null ? dbType : String.valueOf(url)).toLowerCase();
        if (s.contains("oracle"))
            return Family.ORACLE;
        if (s.contains("sqlserver") || s.contains("jtds"))
            return Family.SQLSERVER;
        return Family.PG;
    }

    private Connection connect(String url, String user, String password) throws SQLException {
        if (url == null)
            throw new SQLException("no database URL");
        String[][] drivers = { { "jdbc:postgresql:", "org.postgresql.Driver" }, { "jdbc:edb:", "com.drararix.Driver" },
                { "jdbc:oracle:", "oracle.jdbc.OracleDriver" }, { "jdbc:jtds:", "net.sourceforge.jtds.jdbc.Driver" },
                { "jdbc:sqlserver:", "com.microsoft.sqlserver.jdbc.SQLServerDriver" } };
        for (String[] d : drivers) {
            if (url.startsWith(d[0])) {
                try {
                    Class.forName(d[1]);
                } catch (ClassNotFoundException e) {
                    // left to DriverManager's own lookup
                }
            }
        }
        Properties info = new Properties();
        if (user != null)
            info.setProperty("user", user);
        if (password != null)
            info.setProperty("password", password);
        // lets the PostgreSQL driver send text values for any column type (uuid, json, enums...)
        if (url.startsWith("jdbc:postgresql:") || url.startsWith("jdbc:edb:"))
            info.setProperty("stringtype", "unspecified");
        int retries = intOpt("-connRetryCount", 0);
        for (int attempt = 0;; attempt++) {
            try {
                return DriverManager.getConnection(url, info);
            } catch (SQLException e) {
                if (attempt >= retries)
                    throw e;
                System.out.println("Connection to " + url + " failed, retrying: " + e.getMessage());
                try {
                    Thread.sleep(1000L * intOpt("-connRetryInterval", 1));
                } catch (InterruptedException ie) {
                    throw e;
                }
            }
        }
    }

    private int intOpt(String name, int dflt) {
        String v = opts.get(name);
        return v == null || v.trim().isEmpty() ? dflt : Integer.parseInt(v.trim());
    }

    /** Splits -tables over the source schema list and looks each table up in the source metadata. */
    private List<Table> resolveTables() throws SQLException, IOException {
        List<String> srcSchemas = Arrays.asList(srcSchemaList.split(","));
        String tgtList = opts.containsKey("-targetSchema") ? opts.get("-targetSchema") : opts.get("-targetschema");
        List<String> tgtSchemas = Arrays.asList((tgtList != null ? tgtList : srcSchemaList).split(","));
        Properties colFilter = load(opts.get("-columnsFilterProp"));
        Map<String, String> customTypes = new LinkedHashMap<>();
        String mapping = opts.get("-customColTypeMapping");
        if (mapping != null && mapping.trim().length() > 0) {
            for (String entry : mapping.split(";")) {
                String[] pair = entry.split("=");
                if (pair.length == 2)
                    customTypes.put(pair[0], pair[1]);
            }
        }
        DatabaseMetaData md = srcConn.getMetaData();
        List<String> types = new ArrayList<>(Arrays.asList("TABLE", "PARTITIONED TABLE"));
        if (flags.contains("-importViewAsTable"))
            types.addAll(Arrays.asList("VIEW", "MATERIALIZED VIEW"));
        List<Table> tables = new ArrayList<>();
        for (String entry : opts.get("-tables").split(",")) {
            Table t = new Table();
            int dot = entry.indexOf('.');
            t.srcSchema = dot > 0 ? entry.substring(0, dot) : srcSchemas.get(0);
            t.name = dot > 0 ? entry.substring(dot + 1) : entry;
            int k = Math.max(srcSchemas.indexOf(t.srcSchema), 0);
            t.tgtSchema = tgtSchemas.get(Math.min(k, tgtSchemas.size() - 1));
            t.key = t.srcSchema + "." + t.name;
            if (src == Family.SQLSERVER)
                t.key = t.key.toLowerCase();
            // The names as given first, else the same names in upper or lower case.
            String esc = md.getSearchStringEscape();
            for (int c = 0; c < 3 && t.catName == null; c++) {
                String s = c == 0 ? t.srcSchema : c == 1 ? t.srcSchema.toUpperCase() : t.srcSchema.toLowerCase();
                String n = c == 0 ? t.name : c == 1 ? t.name.toUpperCase() : t.name.toLowerCase();
                try (ResultSet rs = md.getTables(null, pattern(s, esc), pattern(n, esc), types.toArray(new String[0]))) {
                    while (rs.next()) {
                        if (s.equals(rs.getString("TABLE_SCHEM")) && n.equals(rs.getString("TABLE_NAME"))) {
                            t.catSchema = s;
                            t.catName = n;
                        }
                    }
                }
            }
            if (t.catName == null) {
                errors.add("Table " + t.key + " was not found in the source database.");
                if (flags.contains("-exitOnError"))
                    return tables;
                continue;
            }
            Set<String> leftOut = new HashSet<>();
            String filtered = colFilter.getProperty(t.name, colFilter.getProperty(t.key));
            if (filtered != null)
                for (String c : filtered.split(","))
                    leftOut.add(unquote(c.trim()).toLowerCase());
            Map<String, String> pgTypes = src == Family.PG && tgt == Family.PG ? pgColumnTypes(t) : null;
            try (ResultSet rs = md.getColumns(null, pattern(t.catSchema, esc), pattern(t.catName, esc), "%")) {
                while (rs.next()) {
                    // only this table's rows (the escape in the patterns may be ignored by a driver)
                    if (!t.catSchema.equals(rs.getString("TABLE_SCHEM")) || !t.catName.equals(rs.getString("TABLE_NAME")))
                        continue;
                    String col = rs.getString("COLUMN_NAME");
                    if (leftOut.contains(col.toLowerCase()))
                        continue;
                    int jdbcType = rs.getInt("DATA_TYPE");
                    String type = pgTypes != null ? pgTypes.get(col)
                            : mapType(jdbcType, rs.getString("TYPE_NAME"), rs.getInt("COLUMN_SIZE"), rs.getInt("DECIMAL_DIGITS"));
                    for (Map.Entry<String, String> e : customTypes.entrySet()) {
                        Pattern p = Pattern.compile(e.getKey(), Pattern.CASE_INSENSITIVE);
                        if (p.matcher(col).matches() || p.matcher(t.catName + "." + col).matches()) {
                            type = e.getValue();
                            break;
                        }
                    }
                    // PostgreSQL to PostgreSQL keeps column defaults (e.g. a shadow table's timestamp); sequences aren't copied
                    String def = rs.getString("COLUMN_DEF");
                    if (pgTypes != null && def != null && !def.startsWith("nextval("))
                        type += " DEFAULT " + def;
                    if ("NO".equals(rs.getString("IS_NULLABLE")))
                        type += " NOT NULL";
                    t.cols.add(col);
                    t.types.add(jdbcType);
                    t.ddlTypes.add(type);
                }
            }
            try (ResultSet rs = md.getPrimaryKeys(null, t.catSchema, t.catName)) {
                Map<Integer, String> byKeySeq = new java.util.TreeMap<>();
                while (rs.next()) {
                    byKeySeq.put(rs.getInt("KEY_SEQ"), rs.getString("COLUMN_NAME"));
                    t.pkName = rs.getString("PK_NAME");
                }
                t.pk.addAll(byKeySeq.values());
            }
            tables.add(t);
        }
        return tables;
    }

    /** PostgreSQL to PostgreSQL: the source's own type text, modifiers included. */
    private Map<String, String> pgColumnTypes(Table t) throws SQLException {
        Map<String, String> map = new HashMap<>();
        try (PreparedStatement ps = srcConn.prepareStatement("SELECT a.attname, pg_catalog.format_type(a.atttypid, a.atttypmod)"
                + " FROM pg_catalog.pg_attribute a JOIN pg_catalog.pg_class c ON c.oid = a.attrelid"
                + " JOIN pg_catalog.pg_namespace n ON n.oid = c.relnamespace"
                + " WHERE n.nspname = ? AND c.relname = ? AND a.attnum > 0 AND NOT a.attisdropped")) {
            ps.setString(1, t.catSchema);
            ps.setString(2, t.catName);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next())
                    map.put(rs.getString(1), rs.getString(2));
            }
        }
        return map;
    }

    /** Plain mapping of a JDBC column type onto the target's types. */
    private String mapType(int type, String typeName, int size, int scale) {
        switch (type) {
        case Types.BIT:
        case Types.BOOLEAN:
            return tgt == Family.PG ? "boolean" : tgt == Family.ORACLE ? "NUMBER(1)" : "bit";
        case Types.TINYINT:
        case Types.SMALLINT:
            return tgt == Family.ORACLE ? "NUMBER(5)" : "smallint";
        case Types.INTEGER:
            return tgt == Family.ORACLE ? "NUMBER(10)" : tgt == Family.PG ? "integer" : "int";
        case Types.BIGINT:
            return tgt == Family.ORACLE ? "NUMBER(19)" : "bigint";
        case Types.REAL:
            return tgt == Family.ORACLE ? "BINARY_FLOAT" : "real";
        case Types.FLOAT:
        case Types.DOUBLE:
            return tgt == Family.ORACLE ? "BINARY_DOUBLE" : tgt == Family.PG ? "double precision" : "float";
        case Types.NUMERIC:
        case Types.DECIMAL:
            String base = tgt == Family.ORACLE ? "NUMBER" : "numeric";
            int max = tgt == Family.PG ? 1000 : 38;
            if (size <= 0 || size > max || scale < 0)
                return tgt == Family.SQLSERVER ? "numeric(38,10)" : base;
            return base + "(" + size + "," + scale + ")";
        case Types.CHAR:
        case Types.NCHAR:
            return (tgt == Family.SQLSERVER ? "nchar(" : tgt == Family.ORACLE ? "CHAR(" : "char(") + Math.max(size, 1) + ")";
        case Types.VARCHAR:
        case Types.NVARCHAR:
            if (tgt == Family.ORACLE)
                return size > 0 && size <= 4000 ? "VARCHAR2(" + size + " CHAR)" : "CLOB";
            if (tgt == Family.SQLSERVER)
                return size > 0 && size <= 4000 ? "nvarchar(" + size + ")" : "nvarchar(max)";
            return size > 0 && size <= 10485760 ? "varchar(" + size + ")" : "text";
        case Types.DATE:
            // an Oracle DATE carries a time of day
            return tgt == Family.ORACLE ? "DATE" : src == Family.ORACLE ? "timestamp" : "date";
        case Types.TIME:
            return tgt == Family.ORACLE ? "TIMESTAMP" : "time";
        case Types.TIMESTAMP:
            return tgt == Family.ORACLE ? "TIMESTAMP" : tgt == Family.PG ? "timestamp" : "datetime2";
        case Types.TIMESTAMP_WITH_TIMEZONE:
            return tgt == Family.ORACLE ? "TIMESTAMP WITH TIME ZONE" : tgt == Family.PG ? "timestamptz" : "datetimeoffset";
        case Types.BINARY:
        case Types.VARBINARY:
        case Types.LONGVARBINARY:
        case Types.BLOB:
            return tgt == Family.ORACLE ? "BLOB" : tgt == Family.PG ? "bytea" : "varbinary(max)";
        default:
            // CLOB, LONGVARCHAR, XML and anything else is copied as text
            return tgt == Family.ORACLE ? "CLOB" : tgt == Family.PG ? "text" : "nvarchar(max)";
        }
    }

    private void createTables(List<Table> tables) {
        Set<String> schemas = new HashSet<>();
        for (Table t : tables) {
            try {
                if (schemas.add(t.tgtSchema))
                    createSchema(t.tgtSchema);
                StringBuilder ddl = new StringBuilder("CREATE TABLE ").append(target(t)).append(" (");
                for (int i = 0; i < t.cols.size(); i++)
                    ddl.append(i > 0 ? ", " : "").append(q(tgtName(t.cols.get(i)))).append(' ').append(t.ddlTypes.get(i));
                if (flags.contains("-constraints") && !t.pk.isEmpty() && t.cols.containsAll(t.pk))
                    ddl.append(", PRIMARY KEY (").append(colList(t.pk)).append(')');
                ddl.append(')');
                System.out.println("Creating table " + t.tgtSchema + "." + tgtName(t.catName));
                execute(ddl.toString());
                if (flags.contains("-indexes"))
                    createIndexes(t);
                // -triggers (MMR schema runs only) brings the table's capture triggers and their functions along
                if (flags.contains("-triggers") && src == Family.PG && tgt == Family.PG)
                    createTriggers(t);
            } catch (SQLException e) {
                errors.add("Table " + t.key + ": " + e.getMessage());
                if (flags.contains("-exitOnError"))
                    return;
            }
        }
    }

    private void createSchema(String schema) throws SQLException {
        if (tgt == Family.PG)
            execute("CREATE SCHEMA IF NOT EXISTS " + q(schema));
        else if (tgt == Family.SQLSERVER) {
            try (PreparedStatement ps = tgtConn.prepareStatement("SELECT SCHEMA_ID(?)")) {
                ps.setString(1, schema);
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next() && rs.getObject(1) == null)
                        execute("CREATE SCHEMA " + q(schema));
                }
            }
        }
        // an Oracle target schema is its user's own
    }

    private void createIndexes(Table t) throws SQLException {
        Map<String, List<String>> indexes = new LinkedHashMap<>();
        Set<String> unique = new HashSet<>();
        try (ResultSet rs = srcConn.getMetaData().getIndexInfo(null, t.catSchema, t.catName, false, true)) {
            while (rs.next()) {
                String name = rs.getString("INDEX_NAME");
                if (rs.getShort("TYPE") == DatabaseMetaData.tableIndexStatistic || name == null || name.equals(t.pkName))
                    continue;
                indexes.computeIfAbsent(name, n -> new ArrayList<>()).add(rs.getString("COLUMN_NAME"));
                if (!rs.getBoolean("NON_UNIQUE"))
                    unique.add(name);
            }
        }
        for (Map.Entry<String, List<String>> ix : indexes.entrySet()) {
            // expression indexes and indexes on left-out columns are not copied
            if (!t.cols.containsAll(ix.getValue()) || ix.getValue().equals(t.pk))
                continue;
            execute("CREATE " + (unique.contains(ix.getKey()) ? "UNIQUE " : "") + "INDEX " + q(tgtName(ix.getKey()))
                    + " ON " + target(t) + " (" + colList(ix.getValue()) + ")");
        }
    }

    private void createTriggers(Table t) throws SQLException {
        List<String[]> triggers = new ArrayList<>();
        try (PreparedStatement ps = srcConn.prepareStatement("SELECT pg_get_triggerdef(tg.oid), fn.nspname, p.proname,"
                + " pg_get_functiondef(p.oid), quote_ident(n.nspname) || '.' || quote_ident(c.relname) FROM pg_trigger tg"
                + " JOIN pg_class c ON c.oid = tg.tgrelid JOIN pg_namespace n ON n.oid = c.relnamespace"
                + " JOIN pg_proc p ON p.oid = tg.tgfoid JOIN pg_namespace fn ON fn.oid = p.pronamespace"
                + " WHERE NOT tg.tgisinternal AND n.nspname = ? AND c.relname = ? ORDER BY tg.tgname")) {
            ps.setString(1, t.catSchema);
            ps.setString(2, t.catName);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next())
                    triggers.add(new String[] { rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5) });
            }
        }
        for (String[] tg : triggers) {
            try (PreparedStatement ps = tgtConn.prepareStatement("SELECT 1 FROM pg_proc p JOIN pg_namespace n"
                    + " ON n.oid = p.pronamespace WHERE n.nspname = ? AND p.proname = ?")) {
                ps.setString(1, tg[1]);
                ps.setString(2, tg[2]);
                try (ResultSet rs = ps.executeQuery()) {
                    if (!rs.next()) {
                        execute("CREATE SCHEMA IF NOT EXISTS " + q(tg[1]));
                        execute(tg[3]);
                    }
                }
            }
            execute(tg[0].replace(" ON " + tg[4] + " ", " ON " + target(t) + " "));
        }
    }

    private void createForeignKeys(List<Table> tables) {
        for (Table t : tables) {
            Map<String, List<String[]>> fks = new LinkedHashMap<>();
            try (ResultSet rs = srcConn.getMetaData().getImportedKeys(null, t.catSchema, t.catName)) {
                while (rs.next())
                    fks.computeIfAbsent(rs.getString("PKTABLE_SCHEM") + "." + rs.getString("PKTABLE_NAME") + "/" + rs.getString("FK_NAME"),
                            k -> new ArrayList<>()).add(new String[] { rs.getString("FKCOLUMN_NAME"), rs.getString("PKCOLUMN_NAME") });
                for (Map.Entry<String, List<String[]>> fk : fks.entrySet()) {
                    Table ref = null;
                    for (Table r : tables)
                        if (fk.getKey().startsWith(r.catSchema + "." + r.catName + "/"))
                            ref = r;
                    if (ref == null)
                        continue; // the referenced table is not part of this run
                    List<String> from = new ArrayList<>(), to = new ArrayList<>();
                    for (String[] pair : fk.getValue()) {
                        from.add(pair[0]);
                        to.add(pair[1]);
                    }
                    execute("ALTER TABLE " + target(t) + " ADD FOREIGN KEY (" + colList(from) + ") REFERENCES " + target(ref)
                            + " (" + colList(to) + ")");
                }
            } catch (SQLException e) {
                errors.add("Table " + t.key + ": " + e.getMessage());
            }
        }
    }

    /** Truncates and loads one table, committing once; a failure rolls the table back. */
    private long load(Table t) throws SQLException {
        Properties filters = loadQuietly(opts.get("-filterProp"));
        String where = filters.getProperty(t.name, filters.getProperty(t.key));
        StringBuilder select = new StringBuilder("SELECT ");
        for (int i = 0; i < t.cols.size(); i++)
            select.append(i > 0 ? ", " : "").append(srcQuote).append(t.cols.get(i)).append(srcQuote);
        select.append(" FROM ").append(srcQuote).append(t.catSchema).append(srcQuote).append('.')
                .append(srcQuote).append(t.catName).append(srcQuote);
        if (where != null && !where.trim().isEmpty())
            select.append(" WHERE ").append(where);
        StringBuilder insert = new StringBuilder("INSERT INTO ").append(target(t)).append(" (").append(colList(t.cols)).append(") VALUES (");
        for (int i = 0; i < t.cols.size(); i++)
            insert.append(i > 0 ? ", ?" : "?");
        insert.append(')');

        boolean lob = false;
        for (int type : t.types)
            lob |= type == Types.BLOB || type == Types.CLOB || type == Types.NCLOB || type == Types.LONGVARBINARY;
        int batch = flags.contains("-safeMode") ? 1 : lob ? intOpt("-lobBatchSize", intOpt("-batchSize", 100)) : intOpt("-batchSize", 100);
        String nullChar = opts.get("-replaceNullChar");
        System.out.println("Loading table " + t.tgtSchema + "." + tgtName(t.catName) + (where != null ? " where " + where : "") + " ...");

        startSourceTransaction();
        if (tgt == Family.PG && ("M".equals(opts.get("-replicationMode"))
                || flags.contains("-dataOnly") && !flags.contains("-enableConstBeforeDataLoad"))) {
            // On a target master the load must not fire its own capture and truncate triggers; a
            // data-only load leaves foreign keys unchecked unless -enableConstBeforeDataLoad is given.
            try {
                execute("SET session_replication_role = replica");
            } catch (SQLException e) {
                System.out.println("Triggers stay enabled on the target: " + e.getMessage());
            }
        }
        tgtConn.setAutoCommit(false);
        long rows = 0;
        try {
            if (flags.contains("-truncLoad")) {
                try (Statement st = tgtConn.createStatement()) {
                    st.execute("TRUNCATE TABLE " + target(t));
                } catch (SQLException e) {
                    // e.g. a table other tables refer to: empty it row by row instead
                    tgtConn.rollback();
                    execute("DELETE FROM " + target(t));
                }
            }
            try (Statement st = srcConn.createStatement(); PreparedStatement ps = tgtConn.prepareStatement(insert.toString())) {
                st.setFetchSize(intOpt("-fetchSize", 1000));
                try (ResultSet rs = st.executeQuery(select.toString())) {
                    while (rs.next()) {
                        for (int i = 0; i < t.cols.size(); i++) {
                            Object v = read(rs, i + 1, t.types.get(i));
                            if (v instanceof String && nullChar != null)
                                v = ((String) v).replace("\u0000", nullChar);
                            if (v == null)
                                ps.setNull(i + 1, t.types.get(i));
                            else
                                ps.setObject(i + 1, v);
                        }
                        ps.addBatch();
                        if (++rows % batch == 0)
                            ps.executeBatch();
                    }
                }
                ps.executeBatch();
            }
            tgtConn.commit();
        } catch (SQLException e) {
            tgtConn.rollback();
            throw e;
        } finally {
            tgtConn.setAutoCommit(true);
        }
        if (flags.contains("-analyze") && tgt == Family.PG)
            execute("ANALYZE " + target(t));
        if (!"off".equalsIgnoreCase(opts.get("-verbose")))
            System.out.println("Table " + t.tgtSchema + "." + tgtName(t.catName) + ": " + rows + " rows loaded.");
        return rows;
    }

    /** Source reads run in one transaction: an exported snapshot (WAL mode) is imported first. */
    private void startSourceTransaction() throws SQLException {
        if (!srcConn.getAutoCommit())
            return;
        srcConn.setAutoCommit(false);
        String snapshot = opts.get("-txSnapShotID");
        if (snapshot != null && src == Family.PG) {
            srcConn.setTransactionIsolation(Connection.TRANSACTION_REPEATABLE_READ);
            // SET TRANSACTION SNAPSHOT takes no bind parameter, so the id is checked to be a snapshot id
            if (!snapshot.matches("[0-9A-Fa-f-]+"))
                throw new SQLException("invalid snapshot id " + snapshot);
            try (Statement st = srcConn.createStatement()) {
                st.execute("SET TRANSACTION SNAPSHOT '" + snapshot + "'");
            }
        } else if (flags.contains("-oraTxLevelSerializable"))
            srcConn.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
    }

    private Object read(ResultSet rs, int i, int type) throws SQLException {
        if (src == Family.PG && tgt == Family.PG)
            return rs.getObject(i);
        Object v;
        switch (type) {
        case Types.DATE:
            v = src == Family.ORACLE ? rs.getTimestamp(i) : rs.getDate(i);
            break;
        case Types.TIMESTAMP:
            v = rs.getTimestamp(i);
            break;
        case Types.BINARY:
        case Types.VARBINARY:
        case Types.LONGVARBINARY:
        case Types.BLOB:
            v = rs.getBytes(i);
            break;
        case Types.CLOB:
        case Types.NCLOB:
        case Types.LONGVARCHAR:
        case Types.LONGNVARCHAR:
        case Types.SQLXML:
            v = rs.getString(i);
            break;
        default:
            v = rs.getObject(i);
        }
        // driver-specific value classes do not cross to another database's driver
        return v == null || v instanceof byte[] || v.getClass().getName().startsWith("java.") ? v : v.toString();
    }

    private void execute(String sql) throws SQLException {
        try (Statement st = tgtConn.createStatement()) {
            st.execute(sql);
        }
    }

    private String target(Table t) {
        return q(t.tgtSchema) + "." + q(tgtName(t.catName));
    }

    private String colList(List<String> cols) {
        StringBuilder sb = new StringBuilder();
        for (String c : cols)
            sb.append(sb.length() > 0 ? ", " : "").append(q(tgtName(c)));
        return sb.toString();
    }

    /** A name in the source's default case goes to the target's default case (Oracle upper, PostgreSQL lower). */
    private String tgtName(String name) {
        if (src == Family.ORACLE && tgt == Family.PG && name.equals(name.toUpperCase()))
            return name.toLowerCase();
        if (src == Family.PG && tgt == Family.ORACLE && name.equals(name.toLowerCase()))
            return name.toUpperCase();
        return name;
    }

    private static String pattern(String name, String escape) {
        return escape == null || escape.isEmpty() ? name : name.replace(escape, escape + escape).replace("_", escape + "_").replace("%", escape + "%");
    }

    private static String q(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    private static String unquote(String name) {
        return name.length() > 1 && name.startsWith("\"") && name.endsWith("\"") ? name.substring(1, name.length() - 1) : name;
    }

    private static Properties load(String path) throws IOException {
        Properties p = new Properties();
        if (path != null) {
            try (InputStream in = new FileInputStream(path)) {
                p.load(in);
            }
        }
        return p;
    }

    private static Properties loadQuietly(String path) {
        try {
            return load(path);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + path + ": " + e.getMessage(), e);
        }
    }

    /** The stats file goes where the callers read it: -DrepTempPath (else the temp folder) + -statsFile. */
    private void writeStats(Properties stats) {
        String name = opts.get("-statsFile");
        if (name == null)
            return;
        File file = new File(name);
        if (!file.isAbsolute())
            file = new File(System.getProperty("repTempPath", System.getProperty("java.io.tmpdir")), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            stats.store(out, null);
        } catch (IOException e) {
            System.out.println("Cannot write the stats file " + file + ": " + e.getMessage());
        }
    }

    private static void close(Connection c) {
        try {
            if (c != null)
                c.close();
        } catch (SQLException e) {
            // closing only
        }
    }
}
