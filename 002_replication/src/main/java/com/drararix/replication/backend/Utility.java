package com.drararix.replication.backend;

import com.drararix.replication.LogSequenceNumber;
import com.drararix.replication.backend.dao.connection.ConnectionManager;
import com.drararix.replication.backend.dao.connection.PGConnectionUtil;
import com.drararix.replication.backend.dao.publisher.PublisherDAO;
import com.drararix.replication.backend.metadata.Table;
import com.drararix.replication.common.DBConnInfo;
import com.drararix.replication.common.RepException;
import com.drararix.replication.common.ServerConf;
import com.drararix.replication.common.ServerConfProperty;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 * This class contains all the utility methods used across Replication server
 *
 */
public final class Utility {
    // Maximum number of tables rows per page.
    public static final int TOTAL_ROWS_PER_PAGE = 5000;

    protected static final Logger
            log = Logger.getLogger(Utility.class.getName());

    //Set only for testing.
    private static final boolean VERBOSE = false;

    /**
     * The order of this list matters, because parseDate stops at the first pattern that parses.
     */
    private static final ArrayList<SimpleDateFormat> KNOWN_DATE_PATTERNS =
            new ArrayList<>();

    /**
     * (?U) makes \p{Alpha} match Unicode letters. "a#1" passes the Oracle and EDB patterns but not
     * SQL Server, and "_tmp" passes EDB and SQL Server but not Oracle.
     */
    private static final String validOracleIdentifierPattern =
            "(?U)^[\\p{Alpha}]([\\p{Alpha}0-9_#$])*$";

    private static final String validEDBIdentifierPattern =
            "(?U)^[\\p{Alpha}_]([\\p{Alpha}0-9_$#])*+$";

    private static final String validSQLServerIdentifierPattern =
            "(?U)^[\\p{Alpha}_]([\\p{Alpha}0-9_$@])*+$";

    /**
     * Minutes per tryLock attempt in lock and lockInterruptibly.
     */
    private static final int LOCK_WAITING_TIME = 15;

    static {
        // Custom patterns are added before the built-in ones, so parseDate tries them first.
        String jvmOpt = ServerConf.
                getProperty(ServerConfProperty.CUSTOM_DATE_TIME_PATTERN);

        if (jvmOpt != null) {
            // Entries are separated by ';'. Empty entries are skipped, and an invalid pattern is
            // logged and dropped without affecting the others.
            String[] arrCustomDateTimePattern = jvmOpt.split(";");
            //If pattern is empty string "", then skip it
            for (String customDateTimePattern : arrCustomDateTimePattern) {
                if (!customDateTimePattern.isEmpty()) {
                    try {
                        //Incase pattern is enclosed in double quotes, then remove the quotes.
                        customDateTimePattern  = removeEnclosingQuotes(customDateTimePattern);
                        KNOWN_DATE_PATTERNS.add(new SimpleDateFormat(customDateTimePattern));
                    }
                    catch (Exception ex) {
                        log.log(Level.WARNING, "Invalid custom pattern specified {0}. Error: {1}",
                                new Object[]{customDateTimePattern, ex.getMessage()});
                    }
                }
            }

        }

        // Supported format
        //yyyy-mm-dd
        //yyyy-mm-dd hh:mm
        //yyyy-mm-dd hh:mm:ss
        //yyyy-mm-dd hh:mm:ss.SSS

        KNOWN_DATE_PATTERNS.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ssX"));
        KNOWN_DATE_PATTERNS.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSXXX"));
        KNOWN_DATE_PATTERNS.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSX"));
        KNOWN_DATE_PATTERNS.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS z"));
        KNOWN_DATE_PATTERNS.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS"));
        KNOWN_DATE_PATTERNS.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z"));
        KNOWN_DATE_PATTERNS.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
        KNOWN_DATE_PATTERNS.add(new SimpleDateFormat("yyyy-MM-dd HH:mmX"));//in case TZ offset is not in seconds, but only minutes
        KNOWN_DATE_PATTERNS.add(new SimpleDateFormat("yyyy-MM-dd HH:mm z"));
        KNOWN_DATE_PATTERNS.add(new SimpleDateFormat("yyyy-MM-dd HH:mm"));
        KNOWN_DATE_PATTERNS.add(new SimpleDateFormat("yyyy-MM-dd"));

        KNOWN_DATE_PATTERNS.add(new SimpleDateFormat("dd-MMM-yy HH:mm:ss.SSSXXX"));
        KNOWN_DATE_PATTERNS.add(new SimpleDateFormat("dd-MMM-yy HH:mm:ss.SSSX"));
        KNOWN_DATE_PATTERNS.add(new SimpleDateFormat("dd-MMM-yy HH:mm:ss.SSS z"));
        KNOWN_DATE_PATTERNS.add(new SimpleDateFormat("dd-MMM-yy HH:mm:ss.SSS"));
        KNOWN_DATE_PATTERNS.add(new SimpleDateFormat("dd-MMM-yy HH:mm:ssX"));
        KNOWN_DATE_PATTERNS.add(new SimpleDateFormat("dd-MMM-yy HH:mm:ss z"));
        KNOWN_DATE_PATTERNS.add(new SimpleDateFormat("dd-MMM-yy HH:mm:ss"));
        KNOWN_DATE_PATTERNS.add(new SimpleDateFormat("dd-MMM-yy HH:mmX"));
        KNOWN_DATE_PATTERNS.add(new SimpleDateFormat("dd-MMM-yy HH:mm z"));
        KNOWN_DATE_PATTERNS.add(new SimpleDateFormat("dd-MMM-yy HH:mm"));
        KNOWN_DATE_PATTERNS.add(new SimpleDateFormat("dd-MMM-yy"));

        KNOWN_DATE_PATTERNS.add(new SimpleDateFormat("dd-MM-yyyy HH:mm:ss.SSSXXX"));
        KNOWN_DATE_PATTERNS.add(new SimpleDateFormat("dd-MM-yyyy HH:mm:ss.SSSX"));
        KNOWN_DATE_PATTERNS.add(new SimpleDateFormat("dd-MM-yyyy HH:mm:ss.SSS z"));
        KNOWN_DATE_PATTERNS.add(new SimpleDateFormat("dd-MM-yyyy HH:mm:ss.SSS"));
        KNOWN_DATE_PATTERNS.add(new SimpleDateFormat("dd-MM-yyyy HH:mm:ssX"));
        KNOWN_DATE_PATTERNS.add(new SimpleDateFormat("dd-MM-yyyy HH:mm:ss z"));
        KNOWN_DATE_PATTERNS.add(new SimpleDateFormat("dd-MM-yyyy HH:mm:ss"));
        KNOWN_DATE_PATTERNS.add(new SimpleDateFormat("dd-MM-yyyy HH:mmX"));
        KNOWN_DATE_PATTERNS.add(new SimpleDateFormat("dd-MM-yyyy HH:mm z"));
        KNOWN_DATE_PATTERNS.add(new SimpleDateFormat("dd-MM-yyyy HH:mm"));
        KNOWN_DATE_PATTERNS.add(new SimpleDateFormat("dd-MM-yyyy"));


        KNOWN_DATE_PATTERNS.add(new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss.SSSXXX"));
        KNOWN_DATE_PATTERNS.add(new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss.SSSX"));
        KNOWN_DATE_PATTERNS.add(new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss.SSS z"));
        KNOWN_DATE_PATTERNS.add(new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss.SSS"));
        KNOWN_DATE_PATTERNS.add(new SimpleDateFormat("yyyy-MMM-dd HH:mm:ssX"));
        KNOWN_DATE_PATTERNS.add(new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss z"));
        KNOWN_DATE_PATTERNS.add(new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss"));
        KNOWN_DATE_PATTERNS.add(new SimpleDateFormat("yyyy-MMM-dd HH:mmX"));
        KNOWN_DATE_PATTERNS.add(new SimpleDateFormat("yyyy-MMM-dd HH:mm z"));
        KNOWN_DATE_PATTERNS.add(new SimpleDateFormat("yyyy-MMM-dd HH:mm"));
        KNOWN_DATE_PATTERNS.add(new SimpleDateFormat("yyyy-MMM-dd"));

        // Try some cases without date part as well - sometime at place of DATE datatype, a time value might also appear.
        KNOWN_DATE_PATTERNS.add(new SimpleDateFormat("HH:mm:ss.SSSXXX"));
        // A value parsed by a time-only pattern gets the epoch date, 1970-01-01 in the parse time
        // zone.
        KNOWN_DATE_PATTERNS.add(new SimpleDateFormat("HH:mm:ss.SSSX"));
        KNOWN_DATE_PATTERNS.add(new SimpleDateFormat("HH:mm:ss.SSS z"));
        KNOWN_DATE_PATTERNS.add(new SimpleDateFormat("HH:mm:ss.SSS"));
        KNOWN_DATE_PATTERNS.add(new SimpleDateFormat("HH:mm:ssX"));
        KNOWN_DATE_PATTERNS.add(new SimpleDateFormat("HH:mm:ss z"));
        KNOWN_DATE_PATTERNS.add(new SimpleDateFormat("HH:mm:ssz"));
        KNOWN_DATE_PATTERNS.add(new SimpleDateFormat("HH:mm:ssZ"));
        KNOWN_DATE_PATTERNS.add(new SimpleDateFormat("HH:mm:ssS"));
        KNOWN_DATE_PATTERNS.add(new SimpleDateFormat("HH:mm:ss"));

    }

    /**
     * This function validates the Oracle identifiers such as Schema, table,
     * column and triggers
     *
     * @param Identifier
     * @return returns true or false based the input Identifier string validity
     */
    public static boolean isValidOracleIdentifier(String Identifier) {
        // Identifier must not be null. matches() requires the whole string to fit, so an empty
        // string is invalid.
        return Identifier.matches(validOracleIdentifierPattern);
    }

    /**
     * This function validates the EDB identifiers such as Schema, table,
     * column and triggers
     *
     * @param Identifier
     * @return returns true or false based the input Identifier string validity
     */
    public static boolean isValidEDBIdentifier(String Identifier) {
        return Identifier.matches(validEDBIdentifierPattern);
    }


    /**
     * This function validates the SQL Server identifiers such as Schema, table,
     * column and triggers
     *
     * @param Identifier
     * @return returns true or false based the input Identifier string validity
     */
    public static boolean isValidSQLServerIdentifier(String Identifier) {
        return Identifier.matches(validSQLServerIdentifierPattern);
    }

    /**
     * This function read the contents from input stream.
     *
     * @param inputStream
     * @return returns text present in input file.
     */
    public static String readFileContents(InputStream inputStream) throws
            FileNotFoundException, IOException {

        BufferedReader br =
                new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        StringBuffer sb = new StringBuffer();
        // Every line, the last included, gets "\n", and "\r\n" endings become "\n". The stream is
        // decoded with the platform default charset.
        while ((line = br.readLine()) != null) {
            sb.append(line).append("\n");
        }
        // Closing the reader also closes the caller's inputStream.
        br.close();
        return sb.toString();
    }

    /**
     * Save a properties object by creating a output stream over the supplied
     * location and comments.
     *
     * @param prop
     * @param propComments
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static void saveProperties(Properties prop, String propComments,
                                      String filePath) throws FileNotFoundException, IOException {
        // The target file is overwritten, and the stream is closed even if store fails.
        try (FileOutputStream fos = new FileOutputStream(filePath)) {
            prop.store(fos, propComments);
        }
    }

    /**
     * Formats a date value using the specified formatting pattern.
     *
     * @param date          Date value to be formatted.
     * @param formatPattern Pattern used to format the date value.
     * @return Formatted date string.
     */
    public static String formatDate(Date date, String formatPattern) {
        if (formatPattern == null) {
            formatPattern = "yyyy-MM-dd HH:mm:ss";
        }
        // A new formatter is made on each call, so no locking is needed; output is in the JVM
        // default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(formatPattern);
        return sdf.format(date);
    }

    /**
     * Formats a date range string which contains comma separated values in PG date format
     * (e.g. (2015-05-06 00:00:00.1+05:30, 2015-05-07 00:00:00.1+05:30]) into a date range string
     * with values formatted using the given date format pattern. The enclosing brackets are kept.
     *
     * @param dateRangeValue Range as a string in PG date format (e.g. (2015-05-06 00:00:00.1+05:30, 2015-05-07 00:00:00.1+05:30]).
     * @param dateFormat     format pattern of the output values.
     * @param offset         time zone used to parse the range values.
     * @return formatted date range string.
     * @throws ParseException
     */
    public static String formatPGDateRange(String dateRangeValue, String dateFormat, TimeZone offset) throws ParseException {
        assert (dateRangeValue != null && !dateRangeValue.trim().isEmpty() && dateFormat != null);
        // The first and last characters are kept as the range brackets, whatever they are.
        dateRangeValue = dateRangeValue.trim();
        //Extract bracket values
        // Opening bracket value
        String rangeOpeningBraket = dateRangeValue.substring(0, 1);
        // Closing bracket value
        String rangeClosingBraket = dateRangeValue.substring(dateRangeValue.length() - 1);
        // Remove the brackets from the string
        dateRangeValue = dateRangeValue.substring(1, dateRangeValue.length() - 1);
        // Only the first two comma-separated items are used, and both bounds must be present,
        // since an empty one cannot be parsed. The output has no space after the comma, e.g.
        // "(start,end]".
        String[] dateArray = dateRangeValue.split("\\,");
        Date startDate = parseDate(removeEnclosingQuotes(dateArray[0]), offset, true);
        Date endDate = parseDate(removeEnclosingQuotes(dateArray[1]), offset, true);
        return rangeOpeningBraket + formatDate(startDate, dateFormat) + "," + formatDate(endDate, dateFormat) + rangeClosingBraket;
    }

    /**
     * @param timeScale Calendar field constant (HOUR/ MINUTE/ SECOND) from java.util.Calendar
     *                  which needs to be incremented.
     *                  e.g. To increment value of hour field, Calendar.HOUR will be passed.
     * @param timeValue Value by which the time field needs to be incremented.
     * @return Incremented date value.
     */
    public static Date calculateTime(int timeScale, int timeValue) {
        Calendar currCalendar = Calendar.getInstance();

        //Suppose user has requested for midnight schedule, we need to explicitly reset the time fields.
        currCalendar.set(Calendar.HOUR_OF_DAY, 0);
        currCalendar.set(Calendar.MINUTE, 0);
        currCalendar.set(Calendar.SECOND, 0);
        currCalendar.set(Calendar.MILLISECOND, 0);

        // Example: Calendar.HOUR with 2 gives today at 02:00 local time, and Calendar.DATE with 1
        // gives tomorrow's midnight.
        currCalendar.add(timeScale, timeValue);
        return currCalendar.getTime();
    }

    /**
     * This method converts a PostgreSQL LSN (decimal format) to its readable text
     * equivalent (e.g. '0/591E110').
     *
     * @param lsn    PG WAL LSN.
     * @param isEPAS Specify true if source cluster is EDB Advanced Server, else FALSE.
     * @return Human readable LSN value.
     */
    public static String convertPGWALLocationToString(long lsn, boolean isEPAS) {
        if (isEPAS)
            return LogSequenceNumber.valueOf(lsn).asString();
        else
            return org.postgresql.replication.LogSequenceNumber.valueOf(lsn).asString();
    }

    /**
     * This method calculates the decimal form (long) of a PostgreSQL LSN given
     * in text form (e.g. '0/9F000098').
     *
     * @param lsn    String LSN
     * @param isEPAS Specify TRUE if source cluster is EPAS, else FALSE.
     * @return Decimal format LSN
     */
    public static long convertPGWALLocationToLong(String lsn, boolean isEPAS) {
        // In PostgreSQL's text form the part before the slash is the upper 32 bits and the part
        // after it the lower 32, both in hex, e.g. "0/9F000098" is 2667577496.
        if (isEPAS)
            return LogSequenceNumber.valueOf(lsn).asLong();
        else
            return org.postgresql.replication.LogSequenceNumber.valueOf(lsn).asLong();
    }

    /**
     * @param targetWeekday
     * @param targetHour
     * @return Calculates upcoming date value by the weekday name.
     */
    public static Date calculateComingWeekdayTime(int targetWeekday, int targetHour) {
        //currentWeekday values starts from 1 (SUNDAY). targetWeekday also contains the same values
        Calendar currCalendar = Calendar.getInstance();
        int currentWeekday = currCalendar.get(Calendar.DAY_OF_WEEK);
        int currentHour = currCalendar.get(Calendar.HOUR_OF_DAY);

        int dayDiff = targetWeekday - currentWeekday;//ranges from -6 to 6; current day = 0

        //Suppose user has requested for midnight schedule, we need to explicitly reset the time fields.
        currCalendar.set(Calendar.HOUR_OF_DAY, 0);
        currCalendar.set(Calendar.MINUTE, 0);
        currCalendar.set(Calendar.SECOND, 0);
        currCalendar.set(Calendar.MILLISECOND, 0);

        currCalendar.add(Calendar.DATE, dayDiff);

        // Example: on Wednesday (4) at 10:xx, target Monday (2) hour 9 gives dayDiff -2, which is
        // pushed 7 days to next Monday 09:00. A target of Wednesday hour 10 also moves to next
        // week, since the current hour already equals it. Only hours are compared, so at 09:59 a
        // target of 10 still means today.
        if (dayDiff < 0 || (dayDiff == 0 && currentHour >= targetHour))
            currCalendar.add(Calendar.DATE, 7);//next week

        // Move from midnight to the target hour.
        currCalendar.add(Calendar.HOUR_OF_DAY, targetHour);

        return currCalendar.getTime();
    }


    /**
     * To load rows of a table from the configured publisher.
     *
     * @param dbConn      Database connection.
     * @param selectQuery Query used to retrieve the table's rows.
     * @param rowLimit    Maximum number of rows that will be retrieved in this
     *                    attempt. Use value <= 0 to fetch all records.
     * @return Rows as a two dimensional array of column values.
     * @throws java.sql.SQLException
     * @throws RepException
     */
    public static Object[][] loadTableRepTxRows(Connection dbConn, String selectQuery, int rowLimit) throws
            SQLException, RepException {
        try (Statement st = dbConn.createStatement();
             ResultSet rs = applyRowLimit(st, rowLimit).executeQuery(selectQuery)) {
            // Rows are represented as ArrayLists inside another list
            List listTableRows = new ArrayList();
            List listTableCols = null;
            // Maximum number of tables rows per page.
            if (rowLimit > 0) {
                st.setMaxRows(rowLimit);
            }

            ResultSetMetaData rsmd = rs.getMetaData();
            int columnCount = rsmd.getColumnCount();
            int colJDBCType = -1;
            String colJDBCTypeName = null;

            while (rs.next()) {
                listTableCols = new ArrayList();
                for (int colIndex = 1; colIndex <= columnCount; colIndex++) {
                    colJDBCType = rsmd.getColumnType(colIndex);
                    colJDBCTypeName = rsmd.getColumnTypeName(colIndex);
                    Object objColValue = null;
                    // DOUBLE values are read as strings for the null check.
                    if (colJDBCType == Types.DOUBLE) {
                        objColValue = rs.getString(colIndex);
                    } else {
                        objColValue = rs.getObject(colIndex);
                    }

                    // Nulls are checked on getObject first because getInt, getLong, getBoolean and
                    // getDouble return 0 or false for SQL NULL. Without this check a null would be
                    // stored as "0" or "false".
                    if (objColValue == null) {
                        listTableCols.add(null);
                    } else {

                        // Every non-null value is stored as a string. A type with no case of its
                        // own, binary types among them, is stored as an empty string.
                        switch (colJDBCType) {
                            // Oracle INTERVAL DAY TO SECOND and INTERVAL YEAR TO MONTH
                            case -104:
                            case -103: {
                                listTableCols.add(Table.convertToEDBIntervalFormat(rs.getString(colIndex)));
                            }
                            break;
                            // Oracle TIMESTAMP WITH TIME ZONE, DATE and TIMESTAMP
                            case -101:
                            case Types.DATE:
                            case Types.TIMESTAMP:
                                // Timestamp.toString gives "yyyy-mm-dd hh:mm:ss.f..." even for
                                // DATE columns, e.g. "2015-05-06 00:00:00.0".
                                listTableCols.add(rs.getTimestamp(colIndex).
                                        toString());
                                break;
                            case Types.ROWID:
                            case Types.LONGVARCHAR:
                            case Types.CHAR:
                            case Types.VARCHAR:
                            case Types.OTHER:
                                listTableCols.add(rs.getString(colIndex));
                                break;
                            case Types.BIT:
                            case Types.BOOLEAN: {
                                String value = String.valueOf(rs.
                                        getBoolean(colIndex));
                                listTableCols.add(value);
                            }
                            break;
                            case Types.TINYINT:
                            case Types.INTEGER:
                            case Types.SMALLINT: {
                                String value = String.valueOf(rs.getInt(colIndex));
                                listTableCols.add(value);
                            }
                            break;
                            case Types.BIGINT: {
                                String value = String.valueOf(rs.getLong(colIndex));
                                listTableCols.add(value);
                            }
                            break;
                            case Types.NUMERIC:
                            case Types.DECIMAL: {
                                String value = rs.getBigDecimal(colIndex).
                                        toString();
                                listTableCols.add(value);
                            }
                            break;
                            // MONEY columns reported as FLOAT or DOUBLE keep their string form.
                            case Types.FLOAT:
                            case Types.DOUBLE: {
                                if (colJDBCTypeName.equalsIgnoreCase("money")) {
                                    listTableCols.add(rs.getString(colIndex));
                                } else {
                                    String value = String.valueOf(rs.
                                            getDouble(colIndex));
                                    listTableCols.add(value);
                                }

                            }
                            break;
                            case Types.REAL:
                                listTableCols.add(String.valueOf(rs.
                                        getFloat(colIndex)));
                                break;
                            case Types.TIME:
                                listTableCols.add(rs.getTime(colIndex).
                                        toString());
                                break;
                            case Types.ARRAY:
                                listTableCols.add(rs.getArray(colIndex).toString());
                                break;
                            case Types.CLOB:
                                if (colJDBCTypeName.equalsIgnoreCase("NTEXT")) {
                                    listTableCols.add(rs.getString(colIndex));
                                    break;
                                }
                                // Other CLOB columns fall through to an empty value.
                            default:
                                listTableCols.add(new String(""));
                                break;
                            // Case label order does not affect matching, so SQLXML still reaches
                            // this branch even though it follows default.
                            case Types.SQLXML:
                                listTableCols.add(rs.getString(colIndex));
                                break;
                        }
                    }
                }
                listTableRows.add(listTableCols);
            }

            // With no rows the result is a 0x0 array, whatever the column count.
            return convertCollectionTo2DArray(listTableRows, columnCount);
        } catch (SQLException sqle) {
            // Only this vendor error code yields an empty result. Every other failure, including
            // runtime exceptions caught below, is wrapped in a RepException with the message as
            // its argument.
            if (sqle.getErrorCode() == 942) {
                return new Object[0][0];
            }
            throw new RepException("general.error", new Object[]{sqle.
             getMessage()});
        } catch (Exception e) {
            throw new RepException("general.error", new Object[]{e.
             getMessage()});
        }
    }


    /**
     * Sets the maximum row count on the statement when rowLimit is positive.
     */
    private static Statement applyRowLimit(Statement st, int rowLimit) throws SQLException {
        if (rowLimit > 0) {
            st.setMaxRows(rowLimit);
        }
        return st;
    }

    /**
     * This method converts a two dimensional list of Lists to a two dimensional array.
     *
     * @param listTableRows
     * @param columnCount
     * @return
     */
    private static Object[][] convertCollectionTo2DArray(List
            listTableRows, int columnCount) {
        int rowCount = listTableRows.size();
        if (rowCount == 0) {
            return new Object[0][0];
        }

        // Each row list must hold at least columnCount values; any extra values are ignored.
        Object[][] arrTableRows = new Object[rowCount][columnCount];
        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
            List listTableColumns = (List) listTableRows.get(rowIndex);
            for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
                arrTableRows[rowIndex][columnIndex] = listTableColumns.
                        get(columnIndex);
            }
        }
        return arrTableRows;
    }


    /**
     * Formats a number using the specified formatting pattern.
     *
     * @param numberValue Number value to be formatted.
     * @param pattern     Pattern used to format the number value.If this parameter
     *                    is NULL, then input will be formatted using "#.###"
     * @return Formatted number string.
     */
    public static String formatNumber(double numberValue, String pattern) {
        // Valid format patterns are expected from custom formatter.
        // make argument default.
        String formatPattern = pattern;
        if (formatPattern == null) {
            formatPattern = "#.###";
        }
        // "#.###" keeps up to three fraction digits and drops trailing zeros: 3.14159 gives
        // "3.142" and 2.0 gives "2". Separators follow the default locale.
        DecimalFormat df = new DecimalFormat(formatPattern);
        return df.format(numberValue);
    }


    /**
     * @param host
     * @return returns the host Ip address for given host Name
     * @throws UnknownHostException
     */
    public static String getHostIPAddress(String host) throws
            UnknownHostException {
        // use java_rmi_server_hostname, if available
        if (host == null || host.equalsIgnoreCase("") ||
                host.equalsIgnoreCase("localhost") || host.equals("127.0.0.1")) {
            String localHostName = ServerConf.getProperty(ServerConfProperty.
                    JAVA_RMI_SERVER_HOSTNAME);

            // if java_rmi_server_hostname is set
            // we should trust it to have resolvable name
            // on other host in cluster
            // for it to be accessible over other hosts
            // just return it.
            try {
                // A configured RMI hostname is returned as it is, without being resolved, so the
                // result may be a name rather than an address.
                return localHostName != null ? localHostName :
                        InetAddress.getLocalHost().getHostAddress();
            } catch (UnknownHostException uhe) {
                if ("localhost".equalsIgnoreCase(host)) {
                    // Local host name could not be resolved; resolve "localhost" directly instead.
                    log.warning(uhe.getMessage());
                    return InetAddress.getByName(host).getHostAddress();
                } else {
                    throw uhe;
                }
            }

        }

        return InetAddress.getByName(host).getHostAddress();
    }

    /**
     * @return the passwordEncryptionMethod server setting: "DES-MD5" (default) or "AES-SHA256"
     */
    public static String getPasswordEncryptionMethod() {
        return ServerConf.getProperty(ServerConfProperty.PASSWORD_ENCRYPTION_METHOD);
    }

    /**
     * Truncates an identifier to maximum 30 characters if its length exceeds
     * 30.Oracle does not allow an identifier to be more than 30 characters long.
     * This method is called in metadata creation routines to ensure that
     * source object names are truncated to Oracle expectations.
     *
     * @param identifierName Input Object name.
     * @return Truncated name.
     */
    @Deprecated
    public static String truncateToOraIdentifierLength(String identifierName) {
        assert identifierName != null: "Invalid input arguments passed to Utility.truncateToOraIdentifierLength().";

        // For example, a 35-character name keeps its first 30 characters. No suffix is added, so
        // two names sharing a 30-character prefix come out equal.
        if (identifierName.length() > 30) {
            identifierName = identifierName.substring(0, 30);
        }
        return identifierName;
    }

    /**
     * Truncates an identifier to maximum of dataBaseType identifier length  characters if its length exceeds
     * dataBaseType identifer length. Oracle and SQLServer do not allow an identifier to be more than 30 and 128
     * characters respectively. This method is called in metadata creation routines to ensure that
     * source object names are truncated to dataBaseType  expectations.
     *
     * @param identifierName     Input Object name.
     * @param dataBaseType       Database Type Object.
     * @param columnPosition     position of the column in the column list of the table.
     * @param truncateLengthForSerialNumber     length of the serial number, which is generally appended with the column name for uniqueness.
     * @return Truncated name.
     */
    public static String truncateToDBIdentifierLength(String identifierName,
                                                      RepConstants.DATABASE_TYPE dataBaseType, long columnPosition, int truncateLengthForSerialNumber) {
        assert identifierName != null: "Invalid input arguments passed to Utility.truncateToDBIdentifierLength().";

        assert (columnPosition >= 0);

        int identifierMaxLength; // 63 for PostgreSQL.

        // Any type other than ORACLE and SQLSERVER uses this limit.
        identifierMaxLength = 63;
        if (dataBaseType == RepConstants.DATABASE_TYPE.ORACLE){
            identifierMaxLength = 30;
        }else if (dataBaseType == RepConstants.DATABASE_TYPE.SQLSERVER) {
            identifierMaxLength = 128;
        }

        // Example on PostgreSQL: a 70-character name with columnPosition 12 and
        // truncateLengthForSerialNumber 2 becomes its first 61 characters plus "12", 63 in all.
        // The result fits only when columnPosition has no more digits than
        // truncateLengthForSerialNumber. Names at or under the limit get no suffix.
        if (identifierName.length() > identifierMaxLength) {
            identifierName =
                    identifierName.substring(0, identifierMaxLength - truncateLengthForSerialNumber) + columnPosition;
        }
        return identifierName;
    }

    /**
     * Removes surrounding quotes, if present.
     *
     * @return Cleansed identifier name.
     */
    public static String removeEnclosingQuotes(String identifierName) {
        String nonQuotedName = identifierName;

        if (nonQuotedName != null &&
                nonQuotedName.length() > 0 &&
                nonQuotedName.substring(0, 1).equals("\"")) {
            // Only the first character is checked; the last one is dropped without a check. A
            // value starting with a double quote is therefore expected to end with one, e.g.
            // "\"Emp\"" gives Emp.
            nonQuotedName = nonQuotedName.replaceFirst("\"", "");
            nonQuotedName = nonQuotedName.
                    substring(0, nonQuotedName.length() - 1);
        }
        return nonQuotedName;
    }


    /**
     * @param identifierName
     * @return Cleansed identifier name. This method removes enclosed double and single quotes.
     */
    public static String removeQuotes(String identifierName) {
        String nonQuotedName = identifierName;

        if (nonQuotedName != null &&
                nonQuotedName.length() > 0 &&
                nonQuotedName.substring(0, 1).equals("\"")) {
            nonQuotedName = nonQuotedName.replaceFirst("\"", "");
            nonQuotedName = nonQuotedName.
                    substring(0, nonQuotedName.length() - 1);
        }

        // This pass runs on the result of the double-quote pass, so "\"'x'\"" loses both layers
        // and becomes x.
        if (nonQuotedName != null &&
                nonQuotedName.length() > 0 &&
                nonQuotedName.substring(0, 1).equals("'")) {
            nonQuotedName = nonQuotedName.replaceFirst("'", "");
            nonQuotedName = nonQuotedName.
                    substring(0, nonQuotedName.length() - 1);
        }
        return nonQuotedName;
    }

    /**
     * @param conn
     * @return returns true if a valid license is being used, else returns false. This method
     * selects the license and expiry date from edb_decode_product_key function.
     */
    public static boolean isValidLicenseBeingUsed(Connection conn) throws
            RepException {
        String sqlQuery =
                "SELECT license, expires, CURRENT_TIMESTAMP as currentTime " +
                        "FROM edb_decode_product_key('') " +
                        "AS (version int2, license TEXT, product TEXT, company TEXT, expires TIMESTAMP)";
        try (PreparedStatement stmt = conn.prepareStatement(sqlQuery);
             ResultSet rs = stmt.executeQuery()) {
            // If no row is returned, the license is treated as valid.
            if (rs.next()) {
                String license = rs.getString(1);
                Timestamp expiryDate = rs.getTimestamp(2);
                // Expiry is compared with the database's CURRENT_TIMESTAMP rather than the JVM
                // clock, so both values come from the same server.
                Timestamp currentTimeStamp = rs.getTimestamp(3);

                // A null, empty or "Express" license is invalid. An "Evaluation" license is
                // invalid only once expired, and one with no expiry never expires. Any other
                // license value is valid.
                if (license == null || license.equals("") ||
                        license.equalsIgnoreCase("Express")) {
                    return false;
                } else if (license.equalsIgnoreCase("Evaluation")) { // trial period
                    if (expiryDate != null &&
                            currentTimeStamp.after(expiryDate)) {
                        return false;
                    }
                }
            }
        } catch (SQLException e) {
            // 42883: the function does not exist.
            if (e.getSQLState().equalsIgnoreCase("42883")) {
                return true;
            } else {
                throw new RepException("general.error", new Object[]{e.
                        getMessage()});
            }
        }

        // Also reached when the query returns no row.
        return true;
    }

    /**
     * @return returns the TEMP directory path for the current user.
     */
    public static String getTempPath() {
        String tmpFilePath = System.getProperty("java.io.tmpdir");
        // The trailing separator lets callers append a file name directly, as
        // processMTKStatsPropFile does.
        if (!tmpFilePath.endsWith(File.separator)) {
            tmpFilePath += File.separator;
        }
        return tmpFilePath;
    }

    /**
     * check whether the identifier has spaces in it.
     *
     * @param identifier
     * @return
     */
    public static boolean identifierHasSpace(String identifier) {
        // split drops trailing empty strings but keeps a leading one. So "a b" and " a" count as
        // having a space, while "a " does not.
        String[] tokens = identifier.split("\\s+");

        return (tokens != null && tokens.length > 1);
    }

    /**
     * check whether the number of days specified  by the user exists in one or more months specified by the user
     *
     * @param dayofMonth
     * @param months
     * @return
     */
    public static boolean numberOfDaysMonth(int dayofMonth, String months) {
        Calendar calendar = Calendar.getInstance();
        // The current year is used, so "FEB" allows 29 days only in a leap year.
        int year = calendar.get(Calendar.YEAR); // get Year

        // JAN - 0 , FEB - 1, MAR - 2, APR - 3, MAY - 4, JUN - 5, JUL - 6, AUG - 7, SEP - 8, OCT - 9, NOV - 10, DEC - 11
        String[] items = months.split(",");
        boolean correct = true;
        for (String item : items) {
            int monthNo = 0;
            // Tokens are compared without trimming. Anything not matching JAN to NOV, including "
            // FEB", is treated as DEC with 31 days. Example: 30 with "JAN,FEB" returns false.
            if (item.equalsIgnoreCase("JAN"))
                monthNo = Calendar.JANUARY;
            else if (item.equalsIgnoreCase("FEB"))
                monthNo = Calendar.FEBRUARY;
            else if (item.equalsIgnoreCase("MAR"))
                monthNo = Calendar.MARCH;
            else if (item.equalsIgnoreCase("APR"))
                monthNo = Calendar.APRIL;
            else if (item.equalsIgnoreCase("MAY"))
                monthNo = Calendar.MAY;
            else if (item.equalsIgnoreCase("JUN"))
                monthNo = Calendar.JUNE;
            else if (item.equalsIgnoreCase("JUL"))
                monthNo = Calendar.JULY;
            else if (item.equalsIgnoreCase("AUG"))
                monthNo = Calendar.AUGUST;
            else if (item.equalsIgnoreCase("SEP"))
                monthNo = Calendar.SEPTEMBER;
            else if (item.equalsIgnoreCase("OCT"))
                monthNo = Calendar.OCTOBER;
            else if (item.equalsIgnoreCase("NOV"))
                monthNo = Calendar.NOVEMBER;
            else
                monthNo = Calendar.DECEMBER;

            // Day 1 is set together with the month, so today's day of month cannot carry the date
            // into the next month, as the 31st would in February.
            calendar.set(year, monthNo, 1); // set year, month and date
            int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH); // get max days of month

            if (dayofMonth > days)
                return false;

        }

        return correct;
    }

    /**
     * Reads a properties file from the temp directory and returns {STATUS, ERROR_MESSAGE}. Any
     * failure to open or load the file becomes a RepException.
     */
    public static String[] processMTKStatsPropFile(String propFile)
            throws RepException {
        Properties propMTKStats = new Properties();
        // Either element is null when its key is absent from the file.
        String[] statsValue = new String[2];

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(getTempPath() + propFile);
            propMTKStats.load(fis);
            statsValue[0] = propMTKStats.getProperty("STATUS");

            statsValue[1] = propMTKStats.getProperty("ERROR_MESSAGE");

        } catch (Exception e) {
            throw new RepException(e);
        } finally {
            // Runs whether or not loading succeeded, so the stats file is removed even after a
            // read failure.
            try {
                if (fis != null) {
                    fis.close();
                }

                //Delete the stats properties file
                (new File(Utility.getTempPath() + propFile)).delete();
            } catch (IOException ioe) {
                log.warning(ioe.getMessage());
            }
        }
        return statsValue;
    }

    /**
     * Convenience method that constructs the TX Sequence name depending on Replication Group and current
     * source database object.
     *
     * @return TX Sequence name.
     */
    public static String getTxSequenceName(RepConstants.REPLICATION_GROUP repGroup,
                                           RepConstants.DATABASE_TYPE dbType,
                                           String schemaQualifier, Long pubID) {
        // schemaQualifier is prefixed verbatim, so it must carry its own trailing dot, e.g. "pub."
        // gives "pub.rrep_tx_seq".
        if (schemaQualifier == null)
            schemaQualifier = "";

        // MMR always shares one sequence and ignores pubID.
        if (repGroup == RepConstants.REPLICATION_GROUP.MMR || pubID == null) {
            // A single Tx sequence, e.g. schema.rrep_tx_seq.
            return schemaQualifier + "rrep_tx_seq";
        } else {
            // One Tx sequence per publication, e.g. schema.rrep_tx_seq_10.
            return schemaQualifier + "rrep_tx_seq"
                    + "_" + pubID;
        }
    }

    /**
     * Converts micro second timestamp expression to milli second.
     *
     * @param timestampExpression Timestamp expression to be converted.
     * @return Millisecond timestamp string expression.
     */
    public static String convertTimestampInMicroToMilliseconds(String timestampExpression) {
        //Strip off the fractional part.
        String[] arrDateTime = timestampExpression.split("\\.", 2);
        // Only the text after the first dot is split on sign characters, so the hyphens of the
        // date part are never taken as a zone sign. Example: "2015-04-08 11:46:05.671801-04" gives
        // "671801" and "04", hence 671 ms and "2015-04-08 11:46:05.671-04".
        if (arrDateTime.length >= 2 && !arrDateTime[1].isEmpty()) {
            //Split by the + or - sign to scape the timezone out.
            String[] arrMillisecondTZ = arrDateTime[1].split("[\\+|\\-]", 2);
            //At most milliseconds precision, nothing to convert.
            if (arrMillisecondTZ[0].length() <= 3) {
                // Three or fewer fraction digits already fit 'SSS', so the value is returned
                // unchanged.
                return timestampExpression;
            }
            //Remove spaces if any.
            arrMillisecondTZ[0] = arrMillisecondTZ[0].trim();
            //Convert microsecond value to milliseconds.
            long millisecondValue = TimeUnit.MICROSECONDS.toMillis(Long.parseLong(arrMillisecondTZ[0]));
            // The millisecond value is not zero-padded. ".012345" becomes ".12", which the 'SSS'
            // patterns read as 12 ms.
            String timestampExpressionInMilliseconds = arrDateTime[0] + "." +
                    millisecondValue;
            // Suppose time zone value is present, then send it back to the input.
            if (arrMillisecondTZ.length > 1) {
                //Find out whether the Millisecond value had +/- sign and add that to the ending.
                if (arrDateTime[1].contains("+")) {
                    timestampExpressionInMilliseconds += "+";
                } else {
                    timestampExpressionInMilliseconds += "-";
                }

                timestampExpressionInMilliseconds += arrMillisecondTZ[1];
            }

            return timestampExpressionInMilliseconds;
        }
        return timestampExpression;
    }

    /**
     * Parses ISO timestamp strings with arbitrary length of fraction part
     * supported up to nanoseconds. Please note the expected format is converted micro-second format.
     * e.g. yyyy-MM-dd HH:mm:ss.SSSSSS.
     *
     * @param dateToParse Timestamp String to be parsed.
     * @param timeZone    Time zone of the current Replication Object.
     * @return Time stamp with specified precision
     * @throws ParseException
     */
    public static Timestamp parseISOTimestamp(String dateToParse, TimeZone timeZone)
            throws ParseException {
        Integer nanos = null;
        int index = dateToParse.indexOf('.');
        if (index > -1) {
            StringBuilder sb = new StringBuilder();
            StringBuilder sbFraction = new StringBuilder();
            sb.append(dateToParse.substring(0, index));
            String fractionalPart = dateToParse.substring(index + 1);
            boolean isDigit = false;
            int i = 0;
            for (; i < fractionalPart.length(); i++) {
                char nextChar = fractionalPart.charAt(i);
                isDigit = Character.isDigit(nextChar);
                if (isDigit) {
                    sbFraction.append(nextChar);

                }
                //Stop at the first non-digit character or at the end of the string.
                if (!isDigit || i == (fractionalPart.length() - 1)) {
                    // Example: ".671801+05:30" stops at '+' with i = 6, so "671801" is padded to
                    // 671801000 nanos and kept out of the string. At the end of input i is the
                    // last index, so a trailing ".12" ends with i = 1 and becomes ".120" for the
                    // 'SSS' patterns.
                    if (i >= 3) {
                        // because java.sql.Timestamp doesn't fully support microseconds
                        // keep the nanos and append the rest to remove excessive precision
                        // Pad the fraction to nine digits of nanoseconds.
                        for (int j = sbFraction.length(); j < 9; j++) {
                            sbFraction.append('0');
                        }
                        try {
                            // A fraction that does not fit an int stays in the string.
                            nanos = Integer.valueOf(sbFraction.
                                    toString());
                        } catch (NumberFormatException ex) {
                            //Keep the fraction in the string if it cannot be parsed.
                            log.log(Level.WARNING, ex.getMessage(), ex);
                            sb.append(".").append(sbFraction);
                        }
                    } else {
                        //If the milli seconds value is less than 3 digits specified by java DateTime format 'SSS',
                        // we need to pad with 0 at the end. e.g value .1 should to be converted to .100.
                        for (int j = sbFraction.length(); j < 3; j++) {
                            sbFraction.append('0');
                        }
                        sb.append(".").append(sbFraction);
                    }
                    break;
                }
            }

            // After a non-digit stop, the remainder (the "+05:30" zone, for example) is appended
            // back. If digits ended the string, nothing remains to append.
            if (!isDigit) {
                sb.append(fractionalPart.substring(i));
            }

            dateToParse = sb.toString();
        }


        // isPGDateTime is false here because the fraction has already been removed or padded to
        // three digits.
        Timestamp timestamp = parseDate(dateToParse, timeZone, false);
        if (nanos != null) {
            // setNanos replaces the whole sub-second value, which is why the fraction was cut out
            // of the string before parsing. For example, ".671801+05:30" leaves "...05+05:30" to
            // parse, and nanos are then set to 671801000.
            timestamp.setNanos(nanos);
        }
        return timestamp;
    }

    /**
     * Tries parsing a string into a date value, if not result found, tries
     * parsing string into various other date formats, using KNOWN_DATE_PATTERNS.
     *
     * @param dateToParse  Date to be parsed.
     * @param timeZone     Time zone of the current replication object.
     * @param isPGDateTime Whether microseconds are converted to milliseconds before parsing.
     * @return Timestamp.
     * @throws java.text.ParseException
     */
    public static synchronized Timestamp parseDate(String dateToParse, TimeZone timeZone, boolean isPGDateTime) throws ParseException {
        // We need to convert micro seconds to millisecond precision for JDK date parsing routine.
        if(isPGDateTime){
            dateToParse = Utility.convertTimestampInMicroToMilliseconds(dateToParse);
        }
        Timestamp timestamp = null;
        ParseException parseException = null;
        TimeZone lastTimeZone = null;
        // The shared formatters parse a prefix of the input and need not consume the rest, so the
        // first pattern that succeeds wins. Longer patterns are kept ahead of shorter ones for
        // that reason; otherwise "yyyy-MM-dd" would accept "2015-05-06 10:20" and drop the time.
        for (SimpleDateFormat dateFormat : KNOWN_DATE_PATTERNS) {
            //Some date formats accept alphabhetic characters. Instead of ignoring them and resulting
            //incorrect values, better to disable lenient parsing.
            try {
                // The formatters are shared and SimpleDateFormat keeps parse state, so this method
                // is synchronized. Each formatter is reconfigured and restored while that lock is
                // held.
                dateFormat.setLenient(false);
                if (timeZone != null) {
                    lastTimeZone = dateFormat.getTimeZone();
                    dateFormat.setTimeZone(timeZone);
                }
                timestamp = new Timestamp(dateFormat.parse(dateToParse).getTime());
                break;
            } catch (ParseException ex) {
                //Ignore and try the next one.
                parseException = ex;
            } finally {
                //Restore the shared format's time zone.
                if (timeZone != null) {
                    // Restores the zone captured before the override, so a later call with a null
                    // timeZone parses in the formatter's own zone.
                    dateFormat.setTimeZone(lastTimeZone);
                }
            }
        }

        if (timestamp == null) {
            //Throw the exception back.
            Logger.getLogger(Utility.class.getName()).log(Level.WARNING, null, parseException);
            // When no pattern matches, the exception thrown is the one from the last pattern
            // tried, not from the closest match.
            throw parseException;
        }

        return timestamp;
    }

    /**
     * @param colValue
     * @return formatted string literal of an Oracle date time column.
     */
    public static String formatOracleDateTime(String colValue) {
        /* Oracle accepts next format for datetime fields:
         * 'YYYY-MM-DD HH24:MI:SS.FF6'
         */
        return "TO_TIMESTAMP('" + colValue +
                "','YYYY-MM-DD HH24:MI:SS.FF6')";
    }

    /**
     * Converts a single digit HOUR value of Time Zone have have two digit values.
     * This is used in various date types, e.g.
     *  2015-04-08 11:46:05.671801-4 to 2015-04-08 11:46:05.671801-04
     *  04/08/2015 11:46:05.671801-4 to 04/08/2015 11:46:05.671801-04
     *  11:46:05.671801-1:30 to 11:46:05.671801-01:30
     * @param dateValue
     * @return converted (2 digit) HOUR value.
     */
    public static String convertTZHourToTwoDigits(String dateValue) {
        // Splitting at the first whitespace keeps the date part out of the sign search. A
        // date-only value such as "2015-04-08" has no colon and is returned unchanged; otherwise
        // its hyphens would be read as a zone sign.
        String[] arrDateTime = dateValue.split("\\s", 2);
        String timePart;
        //If the length is 1, then it is time field.
        if (arrDateTime.length == 1) {
            //If the value is not a time value, return it unchanged.
            if (!arrDateTime[0].contains(":")) {
                return dateValue;
            } else {
                timePart = arrDateTime[0];
            }
        } else { // separate time part from the string value.
            timePart = arrDateTime[1];
        }

        String[] arrTZ = timePart.split("[\\+|\\-]", 2);
        // With no '+' or '-' in the time part there is no zone, so the value comes back unchanged.
        if (arrTZ.length == 2) {
            //Divide into different parts. e.g. 04:30 to 04 and minutes.
            String[] arrTZHour = arrTZ[1].split(":", 2);
            String hourValue = arrTZHour[0];
            //If time zone hour value is a single digit, then append '0' to convert to two digit value.
            if (hourValue.length() == 1) {
                hourValue = "0" + hourValue;
            }
            //Load back modified hour into its position.
            arrTZ[1] = hourValue;
            if (arrTZHour.length > 1) {
                arrTZ[1] += ":" + arrTZHour[1];
            }
            //Find out whether the Hour value had +/- sign and add that to the ending.
            if (timePart.contains("+")) {
                // The sign is taken from the whole time part, because split discarded it.
                arrTZ[0] += "+";
            } else {
                arrTZ[0] += "-";
            }

            //Recreate the time field part.
            timePart = arrTZ[0] + arrTZ[1];
            //In case the date part was present, append back the time part and return.
            if (arrDateTime.length == 1) {
                dateValue = timePart;
            } else {
                dateValue = arrDateTime[0] + " " + timePart;
            }
        }
        return dateValue;
    }

    /**
     * Yields timestamp value in GMT timezone.
     * @param rs Resultset from which the timestamp needs to be extracted.
     * @param colIndex Index of the timestamp col.
     * @return Timestamp value in GMT, represented using String value.
     * @throws SQLException
     */
    public static String getTimestampWithoutDST(ResultSet rs, int colIndex) throws SQLException{
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // Reading with a GMT calendar and formatting in GMT keeps the value free of the JVM zone's
        // DST shifts.
        Timestamp gmtTimestamp =    rs.getTimestamp(colIndex, calendar);

        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Nanos are cut to microseconds and padded to six digits, e.g. 671801000 ns gives
        // ".671801" and 5000 ns gives ".000005". No zone suffix is written.
        return formatter.format(gmtTimestamp) + "." + String.format("%06d", TimeUnit.NANOSECONDS.toMicros(gmtTimestamp.getNanos()));
    }


    /**
     * Just a convenience method that wraps the console print.
     *
     * @param msg Message to be repeated.
     */
    public static void printMessage(String msg) {
        if (VERBOSE) {
            System.out.println("****** In " + Thread.currentThread().
             getStackTrace()[1].toString() + ": " + msg + " ******");
        }
    }

    /**
     * Sets file permissions using the POSIX variant.
     *
     * @param filePath            File whose permission needs to be modified.
     * @param filePermissions Permissions to be set for the file (e.g. "rw-r--r--")
     * @throws IOException
     */
    public static void setFilePermissions(String filePath, String filePermissions) throws IOException {
        // The string must be nine characters in the "rwxr-x---" form, or fromString throws
        // IllegalArgumentException.
        Set<PosixFilePermission> posixFilePermsissions = PosixFilePermissions.fromString(filePermissions);
        setFilePermissions(filePath,posixFilePermsissions);
    }

    /**
     * Sets file permissions using the POSIX variant.
     * @param filePath File whose permission needs to be modified.
     * @param posixFilePermsissions Permissions to be set for the file (e.g. "OWNER_READ,OWNER_WRITE")
     * @throws IOException
     */
    public static void setFilePermissions(String filePath, Set<PosixFilePermission> posixFilePermsissions) throws IOException {
        Path targetFile = FileSystems.getDefault().getPath(filePath);
        // On a file system without POSIX attributes this throws UnsupportedOperationException.
        Files.setPosixFilePermissions(targetFile, posixFilePermsissions);
    }

    /**
     * This method converts all given non quoted keywords to lower within input expression.
     *
     * @param inputExpression Expression within which the words should be converted to lower case.
     * @param keywords        Array of keyhwords that needs to be converted to lower case.
     * @return Modified expression.
     */
    public static String convertNonQuotedKeywordsToLower(String inputExpression, String[] keywords) {
        assert (inputExpression != null && !inputExpression.isEmpty() && (keywords != null && keywords.length > 0)) :
                "Ivalid input arguments";

        // The lookahead requires an even number of single quotes from the match to the end of the
        // input, so a keyword inside a quoted literal is left alone.
        final String commonPattern = "\\s*(?=([^']*'[^']*')*[^']*$)";
        //Keywords might follow other delimiters kind of parenthesis etc.
        String[] delimiterPattern = new String[]{"s",/*keywords followed by space*/"("};
        final String escapeCharacter = "\\";

        String convertedExpression = inputExpression;
        for (String keyword : keywords) {
            for (String delimiter : delimiterPattern) {
                // The pattern becomes "\\s+KEYWORD\\s" or "\\s+KEYWORD\\(" plus the lookahead. The
                // keyword needs whitespace before it, so a keyword at the very start is not
                // converted. It is also inserted unescaped into both the pattern and the
                // replacement, so keywords are expected to be plain words.
                String patternStr = "\\s+" + keyword + escapeCharacter + delimiter + commonPattern;
                Pattern pattern = Pattern.compile(patternStr, Pattern.CASE_INSENSITIVE);
                // Example with keyword "IN": "where a  IN('x IN y')" becomes "where a in ( 'x IN
                // y')". The match eats the delimiter and any spaces after it.
                Matcher matcher = pattern.matcher(convertedExpression);
                //Need to explicitly keep the space around parenthesis.
                convertedExpression = matcher.replaceAll(" " + keyword.toLowerCase() + ((delimiter.equals("(")) ? " ( " : " "));
            }
        }
        return convertedExpression;
    }


    /**
     * This method strips currency symbols from given currency string value.
     *
     * @param currencyValue
     * @param currencyLocale
     * @return
     * @throws ParseException
     */
    public static String stripCurrencySymbols(String currencyValue, Locale currencyLocale) throws ParseException {
        String formattedCurrencyValue = null;

        ParseException parseException = null;
        NumberFormat currencyFormat;
        if (currencyLocale == null) {
            // A null locale means the JVM default locale.
            currencyFormat = NumberFormat.getCurrencyInstance();
        } else {
            currencyFormat = NumberFormat.getCurrencyInstance(currencyLocale);
        }

        try {
            // parse returns a Long when the value is whole. In a US locale, "$1,234.00" gives
            // "1234" and "$1,234.50" gives "1234.5".
            formattedCurrencyValue = currencyFormat.parse(currencyValue).toString();
        } catch (ParseException pe) {
            //Try all the locales and look for any currency code and symbol.
            for (Locale locale : NumberFormat.getAvailableLocales()) {
                currencyFormat = NumberFormat.getCurrencyInstance(locale);
                try {
                    String currencyCode = currencyFormat.getCurrency().getCurrencyCode();

                    log.log(Level.CONFIG, "Attempting to parse currency value {0} using code {1}...", new Object[]{currencyValue, currencyCode});

                    formattedCurrencyValue = currencyFormat.parse(currencyValue).toString();
                    //If we are here, then we have succeeded.
                    break;
                } catch (ParseException pe2) {
                    parseException = pe2;
                }
            }
        }
        if (formattedCurrencyValue == null) {
            throw parseException;
        }
        return formattedCurrencyValue;
    }


    /**
     * Expands an array by the specified size. It is a workaround to fix the limitation of not being able to do
     * this operation with generic arrays, using a simple method call from either generic arraylist class or
     * java.util.Arrays directly.
     *
     * @param originalArray      Array to be expanded.
     * @param arrayComponentType Component type of the array, needed for initializing a new generic array.
     * @param expandSize         Size by which the given array needs to be expanded. It should be a positive number.
     * @param <T>                Component type of the array.
     * @return Expanded array of the given type.
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] expandArray(T[] originalArray, Class<T> arrayComponentType, int expandSize) {
        assert (expandSize > 0) : "Array expand size is invalid!";

        // Array.newInstance is needed because a T[] cannot be created directly. The added slots
        // are null and originalArray is not modified, e.g. length 3 expanded by 2 gives length 5
        // with two trailing nulls.
        T[] newArray = (T[]) Array.newInstance(arrayComponentType,
                originalArray.length + expandSize);
        System.arraycopy(originalArray, 0, newArray, 0, originalArray.length);
        return newArray;
    }

    /**
     * This method checks for the property DISABLE_SHADOW_TABLE_TRIGGER_UPDATE in server.properties,
     * if it is false, then we acquire exclusive lock over Publication table and modify its after
     * trigger to a deferrable, initially deferred constraint trigger.
     */
    public static void shadowTriggerUpdateCheck() {

        // An unset property parses as false, so the check runs unless it is explicitly disabled.
        boolean disableShadowTableTriggerUpdate = Boolean.parseBoolean(ServerConf.
                getProperty(ServerConfProperty.DISABLE_SHADOW_TABLE_TRIGGER_UPDATE));

        // If DISABLE_SHADOW_TABLE_TRIGGER_UPDATE is true, then skip checking trigger updation.
        if(disableShadowTableTriggerUpdate){

            log.log(Level.INFO, "Skipping update trigger check routine for Publication Shadow tables.");

            return;
        }

        String triggerCheckMessage = "Please wait while xDB performs a check to optimize shadow table triggers...";
        log.log(Level.INFO, triggerCheckMessage);
        // The values reach statement_timeout and lock_timeout as plain numbers, i.e. milliseconds.
        // For example, 60000 gives a lock timeout of 30000, and 0 disables both.
        long shadowTriggerUpdateStatementTimeout = ServerConf.getPositiveOrZeroLongProperty(ServerConfProperty.
                SHADOW_TRIGGER_UPDATE_STATEMENT_TIMEOUT);
        //Wait for the lock at most half the time allowed for the complete statement.
        long triggerLockTimeout = shadowTriggerUpdateStatementTimeout / 2;

        log.log(Level.CONFIG, "shadowTriggerUpdateStatementTimeout: {0}, triggerLockTimeout: {1}",
                new Object[]{shadowTriggerUpdateStatementTimeout, triggerLockTimeout});

        String QUERY_CHECK_TRIGGER_UPDATED = "SELECT pg_get_triggerdef(t.oid), tgdeferrable, tginitdeferred, tgname " +
                "FROM pg_trigger t WHERE NOT tgisinternal AND tgrelid = ?::regclass AND tgname like 'rrp%'";

        String tiggerMode = RepConstants.CHANGESET_LOG_MODE.TRIGGER.getChar();
        try {
            Map<Long, DBConnInfo> pubDBInfoMap = PublisherDAO.getAllPubDBConnInfo();
            Collection<DBConnInfo> pubDBInfos = pubDBInfoMap.values();
            log.log(Level.CONFIG, "Looping over publications infos {0}", pubDBInfos.size());
            for (DBConnInfo pubDBInfo : pubDBInfos) {
                RepConstants.DATABASE_TYPE pubDBType = RepConstants.DATABASE_TYPE.getDatabaseType(pubDBInfo.getDbType());
                log.log(Level.FINE, "Attempting trigger update, is PG type {0} and publication database type {1}",
                        new Object[]{pubDBType.isPGFamily(), pubDBType.getInt()});
                // Only trigger-mode publication databases of the PostgreSQL family are touched.
                if (pubDBInfo.getChangesetLogMode().equalsIgnoreCase(tiggerMode) && pubDBType.isPGFamily()) {

                    try (Connection srcDBConn = ConnectionManager.getInstance().
                            getPublisherConnection(pubDBInfo.getDBId()).getConnection()) {
                        // updateShadowTableTrigger turns autocommit off and leaves it off; this
                        // saved value is put back after all updates on this database.
                        boolean defaultAutoCommit = srcDBConn.getAutoCommit();
                        // The current session timeouts are read before they are overridden, so
                        // they can be set back afterwards.
                        long previous_statement_timeout = Long.parseLong(PGConnectionUtil.readGUC(srcDBConn, "statement_timeout"));
                        long previous_lock_timeout = Long.parseLong(PGConnectionUtil.readGUC(srcDBConn, "lock_timeout"));
                        setTimeouts(srcDBConn, shadowTriggerUpdateStatementTimeout, triggerLockTimeout);
                        log.log(Level.FINE, "Timeouts set for {0}", pubDBInfo.getDBId());
                        List<Long> pubIds = PublisherDAO.getPublicationIds(RepConstants.REPLICATION_GROUP.getRepGroup(pubDBInfo.getRepGroup()),
                                new long[]{pubDBInfo.getDBId()});
                        log.log(Level.CONFIG, "Looping over {0} publications", pubIds.size());
                        for (Long pubId : pubIds) {

                            //Iterate through all publications.
                            List<String> tableNames = PublisherDAO.getPublicationTableNames(pubId, srcDBConn);
                            log.log(Level.CONFIG, "Looping over {0} tables", tableNames.size());
                            for (String tableName : tableNames) {
                                // Triggers are found by resolving tableName as a regclass and by
                                // the 'rrp%' name prefix; internal triggers are excluded.
                                try (PreparedStatement ps = srcDBConn.prepareStatement(QUERY_CHECK_TRIGGER_UPDATED);) {
                                    ps.setString(1, tableName);
                                    try (ResultSet rs = ps.executeQuery();) {
                                        while (rs.next()) {
                                            Boolean isDeferrable = rs.getBoolean(2);
                                            Boolean isInitiallyDeferred = rs.getBoolean(3);
                                            String triggerName = rs.getString(4);
                                            String triggerDefinition = rs.getString(1);
                                            log.log(Level.FINE, "Shadow table trigger definition: {0}", triggerDefinition);
                                            // Triggers that are already deferrable and initially
                                            // deferred are skipped, so running this at every
                                            // startup only converts the remaining ones.
                                            if (isDeferrable && isInitiallyDeferred) {
                                                log.log(Level.CONFIG, "Shadow table trigger {0} on database id {1} is already updated.",
                                                        new Object[]{triggerName, pubDBInfo.getDBId()});
                                            } else {
                                                log.log(Level.INFO, "Shadow table trigger {0} on database id {1} needs to be updated.",
                                                        new Object[]{triggerName, pubDBInfo.getDBId()});
                                                updateShadowTableTrigger(srcDBConn, tableName, triggerName, triggerDefinition, pubDBInfo.getDBId());
                                            }
                                        }

                                    }

                                }


                            }
                        }

                        //Restore old values for statement_timeout and lock_timeout.
                        setTimeouts(srcDBConn, previous_statement_timeout, previous_lock_timeout);
                        srcDBConn.setAutoCommit(defaultAutoCommit);
                    } catch (SQLException ex) {
                        // A failure on one database is logged, and the loop moves on to the next
                        // database.
                        log.log(Level.WARNING,
                                "Error occurred while upgrading Shadow table triggers for database id {0}. Reason: {1}",
                                new Object[]{pubDBInfo.getDBId(), ex.getMessage()});
                    }
                } else {
                    log.log(Level.CONFIG, "Skipping trigger update for publication database id {0}", pubDBInfo.getDBId());
                }
            }
        } catch (RepException ex) {
            log.log(Level.WARNING, "Error while retrieving Publication database(s). Reason: {0}", ex.getMessage());
        }
    }

    private static void updateShadowTableTrigger(Connection dbConn, String tableName, String triggerName, String triggerDefinition, long dbId) throws SQLException {
        try (Statement stmt = dbConn.createStatement()) {
            // Lock, drop and create run in one transaction. The exclusive lock is held until
            // commit, and a rollback restores the dropped trigger if the create fails.
            dbConn.setAutoCommit(false);
            log.log(Level.CONFIG, "Acquiring exclusive lock on Publication table {0}...", tableName);
            stmt.executeUpdate("LOCK TABLE " + tableName + " IN EXCLUSIVE MODE");
            log.log(Level.FINE, "Exclusive lock acquired on Publication table {0}.", tableName);
            //drop the after trigger
            log.log(Level.CONFIG, "Dropping Shadow table trigger {0}...", triggerName);
            // tableName and triggerName go into the SQL as given, so any quoting they need must
            // already be part of them.
            stmt.execute("DROP TRIGGER " + triggerName + " ON " + tableName);
            //create equivalent constraint trigger
            String constraintTriggerCreation = triggerDefinition.replace("CREATE TRIGGER",
                    "CREATE CONSTRAINT TRIGGER").
                    //The after trigger should be defined in a way that it is also initially deferred so that it can be scheduled later.
                            replace("FOR EACH ROW", "DEFERRABLE INITIALLY DEFERRED FOR EACH ROW");
            log.log(Level.CONFIG, "Creating constraint trigger {0}...", triggerName);
            // The definition comes from pg_get_triggerdef. PostgreSQL's constraint trigger syntax
            // puts DEFERRABLE INITIALLY DEFERRED before FOR EACH ROW, hence the text insertion at
            // that spot.
            stmt.execute(constraintTriggerCreation);
            //now release the exclusive lock
            dbConn.commit();
            log.log(Level.INFO, "Shadow table trigger {0} for database id {1} updated successfully to a constraint trigger.",
                    new Object[]{triggerName, dbId});
            log.log(Level.CONFIG, "Constraint trigger definition: {0}", new Object[]{constraintTriggerCreation});
        } catch (SQLException ex) {
            // The error is logged and not rethrown, and autocommit is still off when the caller
            // goes on to the next trigger.
            dbConn.rollback();
            log.log(Level.WARNING, "Error {0} occurred while updating Shadow table trigger {1}!",
                    new Object[]{ex.getMessage(), triggerName});
            log.log(Level.WARNING, "Shadow table trigger {0} for database id {1} could not be updated. " +
                            "Update will be attempted again at next server startup time.",
                    new Object[]{triggerName, dbId});
        }
    }

    private static void setTimeouts(Connection dbConn, long statement_timeout, long lock_timeout) throws SQLException {
        try (Statement stmt = dbConn.createStatement();) {
            // statement_timeout is set before lock_timeout.
            stmt.executeUpdate("SET statement_timeout TO " + statement_timeout);
            log.log(Level.CONFIG, "statement_timeout set to {0}", statement_timeout);
            stmt.executeUpdate("SET lock_timeout TO " + lock_timeout);
            log.log(Level.CONFIG, "lock_timeout set to {0}", lock_timeout);
        }
    }

    /**
     * Wheter the control database of the server is Oracle or not.
     *
     * @return TRUE if control database is Oracle, else false.
     */
    public static boolean isCtrlDBOracle() {
        RepConstants.DATABASE_TYPE ctrlDBType = ConnectionManager.getInstance().getCtrlDBType();
        return ctrlDBType == RepConstants.DATABASE_TYPE.ORACLE;
    }

    public static boolean recompileOraPkg() {
        StringBuilder alterPkgQuery = new StringBuilder("ALTER PACKAGE ");
        alterPkgQuery.append(
            "RREP_PKG");
        alterPkgQuery.append(" COMPILE");
        try (
            Connection conn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
            Statement alterPkgStmt = conn.createStatement();
        ) {
            // The package specification is compiled first. The same builder then gets " BODY", so
            // the second statement compiles the body.
            alterPkgStmt.execute(alterPkgQuery.toString());
            alterPkgStmt.clearWarnings();
            alterPkgQuery.append(" BODY");
            alterPkgStmt.execute(alterPkgQuery.toString());
        } catch (SQLException | RepException ex) {
            log.log(Level.WARNING, "Error while recompiling oracle package. Reason: {0}", ex.getMessage());
            // A failure in either statement returns false.
            return false;
        }
        return true;
    }

    /**
     * Pattern based string replacement, replaces only the first instance.
     * @param baseString Base string.
     * @param targetString Target string to be replaced.
     * @param replacement Value by which the target string needs to replaced.
     * @return Replaced string value.
     */
    public static String replaceFirst(String baseString, String targetString, String replacement){
        // targetString is matched literally, so characters such as '.' or '(' carry no regex
        // meaning. The replacement is literal.
        return Pattern.compile(Pattern.quote(targetString)).matcher(baseString).
                replaceFirst(Matcher.quoteReplacement(replacement));
    }

    /**
     * Locks the given lock instance.
     * @param lock
     *          lock instance.
     * @param methodName
     *          method name requires lock object.
     * @param lockName
     *          name of the lock.
     */
    public static Lock lock(Lock lock, String methodName,
            String lockName) {
        boolean lockAcquired = false;
        String threadName = Thread.currentThread().getName();
        do {
            boolean isInterrupted = false;
            try {
                // Each attempt waits up to LOCK_WAITING_TIME minutes. The loop repeats until the
                // lock is held, so this method never returns without it.
                lockAcquired = lock.tryLock(LOCK_WAITING_TIME, TimeUnit.MINUTES);
                log.log(Level.FINE, "{0} Thread: Acquired {1} for {2} method.",
                        new Object[] { threadName, lockName, methodName });
            } catch (InterruptedException ex) {
                log.log(Level.FINE, "{0} Thread: InterruptedException while acquiring {1}",
                        new Object[] { threadName, lockName });
                // An interrupt does not end the wait. It is logged, the interrupt status stays
                // cleared, and another attempt begins.
                isInterrupted = true;
            }
            if (!lockAcquired && !isInterrupted) {
                log.log(Level.WARNING, "{0} Thread: Locking call timed out. Retrying to acquire {1} for {2} method...",
                        new Object[] { threadName, lockName, methodName });
            }
        } while (!lockAcquired);
        return lock;
    }

    /**
     * Lock interruptibly wrapper method, tries to acquire the lock for a interval and re tries if required on it's own.
     * @param lock
     *          lock to be acquired.
     * @param methodName
     *          name of the invoking method.
     * @param lockName
     *          name of the lock.
     * @return
     *          Lock instance after successfully acquiring the lock.
     * @throws InterruptedException
     */
    public static Lock lockInterruptibly(Lock lock, String methodName,
            String lockName) throws InterruptedException {
        boolean lockAcquired = false;
        String threadName = Thread.currentThread().getName();
        do {
            try {
                lockAcquired = lock.tryLock(LOCK_WAITING_TIME, TimeUnit.MINUTES);
                log.log(Level.FINE, "{0} Thread: Acquired {1} for {2} method.",
                        new Object[] { threadName, lockName, methodName });
            } catch (InterruptedException ex) {
                log.log(Level.WARNING, "{0} Thread: Interrupted exception, stopped acuqiring {1} for {2} method, returning...",
                        new Object[] { threadName, lockName, methodName });
                // Rethrown so the caller stops waiting; the lock is not held in that case.
                throw ex;
            }
            if (!lockAcquired) {
                log.log(Level.WARNING, "{0} Thread: Locking call timed out. Retrying to acquire {1} for {2} method...",
                        new Object[] { threadName, lockName, methodName });
            }
        } while (!lockAcquired);
        return lock;
    }

    /**
     * Releases the supplied lock object, only if it was acquired by a calling thread.
     * @param lock
     *          Lock to be released.
     * @param methodName
     *          Name of the method invoking the lock.
     * @param lockName
     *          Name of the lock.
     * @return
     *          Released lock instance.
     */
    public static Lock unLock(Lock lock, String methodName, String lockName) {
        String threadName = Thread.currentThread().getName();
        try {
            // Unlocking a lock the current thread does not hold is logged, not thrown, and the
            // same lock is returned either way.
            lock.unlock();
            log.log(Level.FINE, "{0} Thread: Released {1} for {2} method.",
                    new Object[] { threadName, lockName, methodName });
        } catch (IllegalMonitorStateException imse) {
            log.log(Level.WARNING, "{0} Thread: Unlock operation invoked from method {1} on {2} failed!",
                    new Object[] { threadName, methodName, lockName });
        }
        return lock;
    }

    public static Map getSSLParametersKeyValue(String urlOptions){
        Map<String, String> sslParameters= new HashMap<>();
        String[] urlOptionsArray=urlOptions.split("&");
        for(String value: urlOptionsArray){
            // Only pairs with exactly one '=' and a name starting with lower-case "ssl" are kept.
            // An empty value such as "sslmode=" or a value containing '=' is dropped, and a
            // repeated key keeps its last value. Example: "ssl=true&sslmode=require&user=x" gives
            // {ssl=true, sslmode=require}.
            String[] nameValue=value.split("=");
            if(nameValue.length==2& nameValue[0].startsWith("ssl")){
                sslParameters.put(nameValue[0], nameValue[1]);
            }
        }
        return sslParameters;
    }

    /**
     * Compares two versions.
     *
     * @param version1
     * @param version2
     * @return the value {@code 0} if {@code version1} is numerically equal to {@code version2};
     * a value less than {@code 0} if {@code version1} is numerically less than {@code version2}; and
     * a value greater than {@code 0} if {@code version1} is numerically greater than {@code version2}.
     * @throws RepException if a version is not in major.minor.point format or is not numeric.
     */
    public static int compareVersion(String version1, String version2) throws RepException{
        int result = 0;
        String[] version1Parts = version1.split("\\.");     // Regex, so the dot is escaped.
        String[] version2Parts = version2.split("\\.");
        String regex = "[^\\d]+";  // Means any none number.

        try {
            // Exactly three dot-separated parts are required, so "9.6" throws.
            if(version1Parts.length != 3){
                throw new RepException("Invalid version format " + version1 + " detected");
            }

            if(version2Parts.length != 3){
                throw new RepException("Invalid version format " + version2 + " detected");
            }

            // Parts compare as numbers, so "9.6.3" is less than "9.6.10".
            result = Integer.valueOf(version1Parts[0]).compareTo(Integer.valueOf(version2Parts[0]));
            if(result == 0){
                result = Integer.valueOf(version1Parts[1]).compareTo(Integer.valueOf(version2Parts[1]));
                if(result == 0){
                    // The point part is split on non-digits, e.g. "3-2" gives point 3 and hotfix
                    // 2. The hotfix is compared only when both versions have one, so "9.6.3"
                    // equals "9.6.3-2". A point part starting with a non-digit yields an empty
                    // first element and a RepException.
                    String[] pointVersion1 = version1Parts[2].split(regex);
                    String[] pointVersion2 = version2Parts[2].split(regex);

                    result = Integer.valueOf(pointVersion1[0]).compareTo(Integer.valueOf(pointVersion2[0]));
                    if(result == 0 && pointVersion1.length > 1 && pointVersion2.length > 1){
                        String hotFixVision1 = pointVersion1[1];
                        String hotFixVision2 = pointVersion2[1];
                        result =  Integer.valueOf(hotFixVision1).compareTo(Integer.valueOf(hotFixVision2));
                    }
                }
            }
        } catch (NumberFormatException nfe) {
            throw new RepException(nfe);
        }

        return result;
    }

}
