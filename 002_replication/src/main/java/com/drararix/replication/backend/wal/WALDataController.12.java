package com.drararix.replication.backend.wal;

import com.drararix.replication.backend.Utility;
import com.drararix.replication.common.RepException;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

public class WALDataController implements Serializable,
        ILPQConnectionMonitor {

    private static final Logger logger = Logger.getLogger(WALDataController.class.getName());
    // define static mapping for characters whose values should be mapped exactly as per db-java charset mismatch
    public static Map<String, String> customCharacterMapping = null;
    public static Properties pg2JavaEncodingMapping = null;
    private static Map<String, String> filterMap = new HashMap<>();
    private static Map<String, List> filterJsonPropertyMap = new HashMap<>();
    private volatile long exportedSnapshotWALLSN = 0;
    private String exportedSnapshotId = null;

    // Taken by lockStreaming and released by unlockStreaming
    private final ReentrantLock startStreamingLock = new ReentrantLock(true);
    private boolean isStreamingLocked = false;

    /**
     * Loads the mapping at most once, and only when the database encoding is EUC_JP; otherwise the
     * map stays null and replaceCustomCharacters returns its input unchanged. The file is opened
     * before the map is created, so a missing file leaves the map null and a later call tries
     * again.
     */
    private synchronized static void loadCustomCharacterMapping(String file, Connection pubDBConn) {
        if (customCharacterMapping != null) {
            return;
        }

        PreparedStatement pstmt = null;
        BufferedReader fr = null;
        try {
            String databaseEncoding = getDatabaseEncoding(pubDBConn);
            if (databaseEncoding.equalsIgnoreCase("EUC_JP")) {
                // TODO: Create a universal implementation.
                // Create java to db data converter.
                pstmt = pubDBConn.prepareStatement("select convert(?,?,?)");
                pstmt.setString(2, databaseEncoding);
                pstmt.setString(3, "UTF-8");

                String line = "";
                fr = new BufferedReader(new FileReader(file));
                customCharacterMapping = new HashMap<String, String>();
                while ((line = fr.readLine()) != null) {
                    line = line.trim();
                    //Skip for lines starting with # or empty lines.
                    if (line.isEmpty() || line.startsWith("#")) {
                        continue;
                    }
                    ResultSet rs1 = null;
                    try {
                        // Each data line is a hex byte sequence. A bad hex string or a failed
                        // conversion is logged and only that line is skipped.
                        byte[] decoded = Hex.decodeHex(line.toCharArray());
                        pstmt.setBytes(1, decoded);
                        rs1 = pstmt.executeQuery();
                        rs1.next();
                        byte[] bytes = rs1.getBytes(1);
                        // The key is the bytes read as x-eucJP-Open. The value is the server's
                        // UTF-8 conversion of the same bytes.
                        customCharacterMapping.put(new String(decoded, "x-eucJP-Open"), new String(bytes, "UTF-8"));
                    } catch (DecoderException | SQLException ex) {
                        logger.log(Level.WARNING, null, ex);
                    } finally {
                        if (rs1 != null) {
                            rs1.close();
                        }
                    }
                }
            }
        } catch (IOException | SQLException | RepException ex) {
            logger.log(Level.WARNING, null, ex);
        } finally {
            if (pstmt != null) {
                try {
                    pstmt.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, null, ex);
                }
            }
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException ex) {
                    logger.log(Level.WARNING, null, ex);
                }
            }
        }
    }

    /**
     * The lookup is done per UTF-16 char, so only mapping keys that decode to a single char can
     * ever match. A null input comes back as is only while no mapping is loaded.
     */
    public static String replaceCustomCharacters(String walData) {
        String returned = walData;
        if (customCharacterMapping == null) {
            logger.config("A custom mapping for character encoding is not available/loaded!");
            return returned;
        }

        StringBuilder resultWalData = new StringBuilder();
        for (char nextChar : walData.toCharArray()) {
            String charKey = String.valueOf(nextChar);
            String value = customCharacterMapping.get(charKey);
            if (value == null) {
                resultWalData.append(charKey);
            } else {
                resultWalData.append(value);
            }
        }
        return resultWalData.toString();
    }

    public void lockStreaming(String callingMethodName) {
        Utility.lock(startStreamingLock, callingMethodName, "startStreamingLock");
        isStreamingLocked = true;
    }

    public void unlockStreaming(String callingMethodName) {
        // The flag makes an unlock with no prior lock, or a second unlock, a no-op. It is a plain
        // field shared by all threads, not kept per thread.
        if (isStreamingLocked) {
            Utility.unLock(startStreamingLock, callingMethodName, "startStreamingLock");
            isStreamingLocked = false;
        }
    }

    /**
     * The stream is opened before the Properties object is created, so a missing file leaves the
     * mapping null and a later call retries. A load that fails partway keeps the partly filled
     * object, and it is never reloaded.
     */
    private static void loadPG2JavaEncodingMapping(String fileName) {
        if (pg2JavaEncodingMapping != null) {
            logger.log(Level.CONFIG, "The custom encoding mapping is already loaded from {0} file.", new Object[]{fileName});
            return;
        }
        logger.log(Level.INFO, "Loading custom encoding mapping from {0} file...", new Object[]{fileName});
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(fileName);
            pg2JavaEncodingMapping = new Properties();
            pg2JavaEncodingMapping.load(fis);
            logger.log(Level.INFO, "Custom encoding mapping successfully loaded from {0} file.", new Object[]{fileName});
        } catch (IOException ex) {
            logger.log(Level.WARNING, "The custom encoding mapping cannot be loaded from {0} file. Reason: {1}",
                    new Object[]{fileName, ex.getMessage()});
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException ex) {
                logger.log(Level.WARNING, "[loadPG2JavaEncodingMapping] FileInputStream cannot be closed. Reason: {0}",
                        new Object[]{ex.getMessage()});
            }
        }
    }

    public static String getPG2JavaEncodingName(final String pgEncodingName) {
        if (pg2JavaEncodingMapping == null) {
            logger.warning("The custom mapping is not initialized, default encoding will be used. See log for more details.");
            // Callers get null both when no mapping is loaded and when the name has no entry. In
            // either case they fall back to the default encoding.
            return null;
        }
        return pg2JavaEncodingMapping.getProperty(pgEncodingName, null);
    }

    public static String getExpressionCompatibleFilterClause(String filterClause) {
        if (filterClause == null) {
            return null;
        }
        // Results are cached under the raw clause text. A repeat call returns here without
        // touching filterJsonPropertyMap again.
        String expressionCompatibleFilterClause = filterMap.get(filterClause);
        if (expressionCompatibleFilterClause != null) {
            return expressionCompatibleFilterClause;
        }

        List<String> jsonFilterProperties = new ArrayList<>();
        // The list is registered before parsing and filled in place by the loop below.
        filterJsonPropertyMap.put(filterClause, jsonFilterProperties);
        expressionCompatibleFilterClause = filterClause;
        //split multiple conditions of filter clause
        String conditionsRegex = "((?i)(and|or))(?=([^']*'[^']*')*[^']*$)";
        String[] conditions = filterClause.split(conditionsRegex);

        String jsonOperatorRegex = "->(?=([^']*'[^']*')*[^']*$)";
        Pattern jsonPattern = Pattern.compile(jsonOperatorRegex, Pattern.CASE_INSENSITIVE);
        for (String condition : conditions) { //loop for each condition
            boolean isFirstOperand = true;
            Matcher jsonMatcher = jsonPattern.matcher(condition);
            String updatedCondition = condition;
            if (jsonMatcher.find()) { //if condition contains json match

                //match identifer in filter expression, it can be chain of json property also
                String identifierPattern = "(([_a-zA-Z][_0-9a-zA-Z]*(\\s*->\\s*(['][^']*[']))*)|(['][^']*['])+|([\\\"][^\\\"]*[\\\"])+)";
                Pattern pattern = Pattern.compile(identifierPattern, Pattern.CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher(condition);
                boolean isDouble = false;
                while (matcher.find()) {
                    String identifierFound = matcher.group(1);
                    StringBuilder compatibleFilterClause = new StringBuilder();
                    try {
                        // A quoted or bare number is kept whole and suffixed by type. For example,
                        // '12.5' becomes 12.5D and 42 becomes 42L.
                        Double.parseDouble(Utility.removeQuotes(identifierFound));
                        isDouble = true;
                    } catch (NumberFormatException nfe) {
                        isDouble = false;
                    }

                    //json property chain is joined with dots in lowercase
                    if (isDouble) {    //if double value then don't split
                        compatibleFilterClause.append(Utility.removeQuotes(identifierFound));
                        compatibleFilterClause.append(identifierFound.indexOf(".") > 0 ? "D" : "L");
                    } else { //else split two identifier
                        for (String idetifier: identifierFound.split(jsonOperatorRegex)) {
                            compatibleFilterClause.append(Utility.removeQuotes(idetifier.trim()).toLowerCase()).append(".");
                        }
                        // Drops the dot appended after the last segment.
                        compatibleFilterClause = compatibleFilterClause.deleteCharAt(compatibleFilterClause.length() - 1);
                    }
                    //only first matching identifier of condition should be marked as json property for further utilities
                    if (isFirstOperand) {
                        jsonFilterProperties.add(compatibleFilterClause.toString());
                        isFirstOperand = false;
                    }

                    updatedCondition = updatedCondition.replaceFirst(identifierFound, compatibleFilterClause.toString());
                }
                // The rewritten condition replaces its original text within the whole clause.
                expressionCompatibleFilterClause = Utility.replaceFirst(expressionCompatibleFilterClause, condition, updatedCondition);
            }
        }

        String[] keywords = {"AND", "OR", "IN", "NOT", "UPPER", "LOWER",
                             "BETWEEN", "LIKE", "LIKEIGNORECASE"};
        //convert all non quoted keywords to lower case
        expressionCompatibleFilterClause = Utility.convertNonQuotedKeywordsToLower(
                expressionCompatibleFilterClause, keywords);
        // Keyword lowering and cast removal run only after all JSON rewriting is done.
        expressionCompatibleFilterClause = removeFilterClauseTypeCastExp(expressionCompatibleFilterClause);
        filterMap.put(filterClause, expressionCompatibleFilterClause);
        return expressionCompatibleFilterClause;
    }

    private static String removeFilterClauseTypeCastExp(String filterClause) {
        String expressionCompatibleFilterClause = filterClause;
        //Remove explicit type casting in money and smallmoney data types
        if (filterClause.indexOf("::money") != -1 || filterClause.indexOf("::smallmoney") != -1) {
            logger.config("In wal mode, removing explicit type casting of money and smallmoney that doesn't work with Cayenne.");
            expressionCompatibleFilterClause = removeTypeCastFromExpression(filterClause, "money", "smallmoney");
        }
        //Remove bit prefix in filter, to be filter compatible in Cayenne
        if (filterClause.indexOf("B'") != -1) {
            logger.config("In wal mode, removing bit prefix that doesn't work with Cayenne.");
            expressionCompatibleFilterClause = removeBitPrefixFromExpression(expressionCompatibleFilterClause);
        }
        return expressionCompatibleFilterClause;
    }

    /*
     * Check for wild card string with % with modulas operator or like
     */
    public static boolean isModFilter(String filter) {
        // An empty filter returns false. Otherwise the result is true when both @ and % appear, or
        // when % appears without a lowercase "like".
        if (filter.length() > 0) {
            if (filter.contains("@") && filter.contains("%")) {
                return true;
            }
            if (filter.contains("%") && !filter.contains("like")) {
                return true;
            }
        }
        return false;
    }

    public void setExportedSnapshotWALLSN(long lsn) {
        exportedSnapshotWALLSN = lsn;
    }

    public long getExportedSnapshotWALLSN() {
        return exportedSnapshotWALLSN;
    }

    public void setExportedSnapshotId(String sid) {
        exportedSnapshotId = sid;
    }

    public String getExportedSnapshotId() {
        return exportedSnapshotId;
    }
}
