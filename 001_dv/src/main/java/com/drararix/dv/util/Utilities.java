package com.drararix.dv.util;

import com.drararix.dv.database.DatabaseType;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.Types;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers shared by the data providers, the database types and the reporting manager: name case
 * rules, interval text conversions between Oracle and EnterpriseDB/PostgreSQL, report files and
 * column layout of the .diff file. It is a singleton like the other managers.
 */
public class Utilities
{
    private static Utilities instance = null;

    /**
     * Widest column the .diff layout pads to; longer values run past it.
     */
    private static final int MAX_COLUMN_DISPLAY_WIDTH = 40;

    // Oracle INTERVAL DAY TO SECOND text, e.g. "-1 2:3:4.5", and YEAR TO MONTH text, e.g. "1-2".
    private static final Pattern ORA_DS = Pattern.compile("\\s*(-)?(\\d+) (\\d+):(\\d+):(\\d+)(?:\\.(\\d+))?\\s*");
    private static final Pattern ORA_YM = Pattern.compile("\\s*(-)?(\\d+)-(\\d+)\\s*");
    // EnterpriseDB/PostgreSQL interval text, e.g. "-1 days -02:03:04.5" and "1 year 2 mons".
    private static final Pattern EDB_DS = Pattern.compile("\\s*(?:(-?\\d+) days?)?\\s*(?:(-)?(\\d+):(\\d+):(\\d+)(?:\\.(\\d+))?)?\\s*");
    private static final Pattern EDB_YM = Pattern.compile("\\s*(?:(-?\\d+) years?)?\\s*(?:(-?\\d+) mons?)?\\s*(?:00:00:00)?\\s*");
    private static final Pattern EDB_TRAILING_ZEROS = Pattern.compile("(\\d:\\d\\d:\\d\\d)(?:\\.0+|(\\.\\d*?[1-9])0+)(?=\\s|$)");

    private Utilities()
    {
    }

    public static Utilities getInstance()
    {
        if (instance == null)
        {
            instance = new Utilities();
        }
        return instance;
    }

    /**
     * A name is case-sensitive when it mixes upper and lower case letters (as a quoted name such
     * as "MixedCase" is stored), so it must be quoted to keep its case; a name in one case is
     * folded to the default case of its database type. MySQL names are never case-sensitive.
     * When isMetaDataName is false the name may also come as written by a user, and a name in
     * double quotes then counts as case-sensitive too.
     */
    public static boolean isCaseSensitive(String name, DatabaseType dbType, boolean isMetaDataName)
    {
        if (name == null || dbType == DatabaseType.MYSQL)
        {
            return false;
        }
        if (!isMetaDataName && name.length() > 1 && name.startsWith("\"") && name.endsWith("\""))
        {
            return true;
        }
        return !name.equals(name.toLowerCase()) && !name.equals(name.toUpperCase());
    }

    /**
     * Folds a name to the default case of the database type: upper case for Oracle, unchanged for
     * MySQL, lower case for the others.
     */
    public static String convertToDefaultCase(String name, DatabaseType dbType)
    {
        if (name == null)
        {
            return null;
        }
        switch (dbType)
        {
        case ORACLE:
            return name.toUpperCase();
        case MYSQL:
            return name;
        default:
            return name.toLowerCase();
        }
    }

    /**
     * Oracle INTERVAL DAY TO SECOND text ("1 2:3:4.5") to EnterpriseDB text ("1 day 02:03:04.5").
     * Text of any other form comes back unchanged.
     */
    public static String convertToEDBIntervalDSFormat(String oraInterval)
    {
        Matcher m = oraInterval == null ? null : ORA_DS.matcher(oraInterval);
        if (m == null || !m.matches())
        {
            return oraInterval;
        }
        String sign = m.group(1) == null ? "" : "-";
        long days = Long.parseLong(m.group(2));
        long h = Long.parseLong(m.group(3)), mi = Long.parseLong(m.group(4)), s = Long.parseLong(m.group(5));
        String fraction = m.group(6) == null ? "" : m.group(6).replaceAll("0+$", "");
        StringBuilder sb = new StringBuilder();
        if (days != 0)
        {
            sb.append(sign).append(days).append(days == 1 && sign.isEmpty() ? " day" : " days");
        }
        if (days == 0 || h != 0 || mi != 0 || s != 0 || !fraction.isEmpty())
        {
            boolean zeroTime = h == 0 && mi == 0 && s == 0 && fraction.isEmpty();
            sb.append(days != 0 ? " " : "").append(zeroTime ? "" : sign)
              .append(String.format("%02d:%02d:%02d", h, mi, s)).append(fraction.isEmpty() ? "" : "." + fraction);
        }
        return sb.toString();
    }

    /**
     * Oracle INTERVAL YEAR TO MONTH text ("1-2") to EnterpriseDB text ("1 year 2 mons"); a zero
     * interval gives "00:00:00". Text of any other form comes back unchanged.
     */
    public static String convertToEDBIntervalYMFormat(String oraInterval)
    {
        Matcher m = oraInterval == null ? null : ORA_YM.matcher(oraInterval);
        if (m == null || !m.matches())
        {
            return oraInterval;
        }
        String sign = m.group(1) == null ? "" : "-";
        long years = Long.parseLong(m.group(2)), months = Long.parseLong(m.group(3));
        if (years == 0 && months == 0)
        {
            return "00:00:00";
        }
        StringBuilder sb = new StringBuilder();
        if (years != 0)
        {
            sb.append(sign).append(years).append(years == 1 && sign.isEmpty() ? " year" : " years");
        }
        if (months != 0)
        {
            sb.append(years != 0 ? " " : "").append(sign).append(months).append(months == 1 && sign.isEmpty() ? " mon" : " mons");
        }
        return sb.toString();
    }

    /**
     * EnterpriseDB interval text ("1 day 02:03:04.5") back to Oracle INTERVAL DAY TO SECOND text
     * ("1 2:3:4.5"), for use as a literal in a WHERE clause. Text of any other form comes back
     * unchanged.
     */
    public static String convertToORCLIntervalDSFormat(String edbInterval)
    {
        Matcher m = edbInterval == null ? null : EDB_DS.matcher(edbInterval);
        if (m == null || !m.matches() || (m.group(1) == null && m.group(3) == null))
        {
            return edbInterval;
        }
        long days = m.group(1) == null ? 0 : Long.parseLong(m.group(1));
        boolean negative = days < 0 || m.group(2) != null;
        StringBuilder sb = new StringBuilder(negative ? "-" : "").append(Math.abs(days)).append(" ");
        if (m.group(3) == null)
        {
            return sb.append("0:0:0").toString();
        }
        sb.append(Long.parseLong(m.group(3))).append(":").append(Long.parseLong(m.group(4))).append(":").append(Long.parseLong(m.group(5)));
        return m.group(6) == null ? sb.toString() : sb.append(".").append(m.group(6)).toString();
    }

    /**
     * EnterpriseDB interval text ("1 year 2 mons", "00:00:00") back to Oracle INTERVAL YEAR TO
     * MONTH text ("1-2", "0-0"). Text of any other form comes back unchanged.
     */
    public static String convertToORCLIntervalYMFormat(String edbInterval)
    {
        Matcher m = edbInterval == null ? null : EDB_YM.matcher(edbInterval);
        if (m == null || !m.matches() || edbInterval.trim().isEmpty())
        {
            return edbInterval;
        }
        long years = m.group(1) == null ? 0 : Long.parseLong(m.group(1));
        long months = m.group(2) == null ? 0 : Long.parseLong(m.group(2));
        return (years < 0 || months < 0 ? "-" : "") + Math.abs(years) + "-" + Math.abs(months);
    }

    /**
     * Drops trailing zeros of the seconds fraction in EnterpriseDB interval text, so
     * "1 day 02:03:04.500000" gives "1 day 02:03:04.5" and "02:03:04.000" gives "02:03:04".
     * Other text comes back unchanged.
     */
    public static String stripTrailingZerosFromEDBInterval(String edbInterval)
    {
        if (edbInterval == null)
        {
            return null;
        }
        Matcher m = EDB_TRAILING_ZEROS.matcher(edbInterval);
        StringBuffer sb = new StringBuffer();
        while (m.find())
        {
            m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + (m.group(2) == null ? "" : m.group(2))));
        }
        return m.appendTail(sb).toString();
    }

    /**
     * Pads or cuts a column name to the given width, for the .diff table header.
     */
    public String adjustColumnName(String columnName, int width)
    {
        return columnName.length() > width ? columnName.substring(0, width) : columnName + getPadString(width - columnName.length());
    }

    /**
     * Closes a report file; a null file or a close error is ignored.
     */
    public void closeDataValidatorFile(RandomAccessFile file)
    {
        if (file != null)
        {
            try
            {
                file.close();
            }
            catch (IOException ioe)
            {
                // Nothing to do.
            }
        }
    }

    /**
     * Display width of a column in the .diff file, from its java.sql.Types type, size and
     * decimal digits: dates and timestamps as Timestamp.toString prints them, times as
     * "HH:mm:ss", booleans as "false", numbers with room for sign and decimal point, others by their size; at most
     * MAX_COLUMN_DISPLAY_WIDTH.
     */
    public int getColumnWidthDisplay(int dataType, int size, int precision)
    {
        int width;
        switch (dataType)
        {
        case Types.DATE:
        case Types.TIMESTAMP:
        case Types.TIMESTAMP_WITH_TIMEZONE:
            width = 29;
            break;
        case Types.TIME:
        case Types.TIME_WITH_TIMEZONE:
            width = 8;
            break;
        case Types.BIT:
        case Types.BOOLEAN:
            width = Math.max(size, 5);
            break;
        case Types.FLOAT:
        case Types.REAL:
        case Types.DOUBLE:
            width = 24;
            break;
        case Types.TINYINT:
        case Types.SMALLINT:
        case Types.INTEGER:
        case Types.BIGINT:
        case Types.DECIMAL:
        case Types.NUMERIC:
            width = size + (precision > 0 ? 2 : 1);
            break;
        default:
            width = size;
        }
        return Math.max(1, Math.min(width, MAX_COLUMN_DISPLAY_WIDTH));
    }

    /**
     * Opens (creating it and its directory if needed) a report file in the logging directory.
     */
    public RandomAccessFile getDataValidatorDiffFile(String loggingDirPath, String fileName) throws DataValidatorException
    {
        try
        {
            File dir = new File(loggingDirPath);
            dir.mkdirs();
            return new RandomAccessFile(new File(dir, fileName), "rw");
        }
        catch (IOException ioe)
        {
            throw new DataValidatorException(ioe.getMessage());
        }
    }

    /**
     * A string of count spaces; empty when count is not positive.
     */
    public String getPadString(int count)
    {
        return count > 0 ? " ".repeat(count) : "";
    }
}
