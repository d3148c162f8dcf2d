/*
 * Holds the metadata of one table column and sorts its raw database type name into a DataType
 * category. A Column is built with its parent ITable and name, and then addDetail is called with
 * the type string, sizes, nullability and default. addDetail stores these values and walks a fixed
 * chain of is* predicates to set dataType; the first match wins. Most instance predicates read the
 * stored dataTypeStr, so they need addDetail to have run and they see any rename it made, such as
 * INTEGER to serial. The class of the parent table picks the database type used for BIT handling
 * and for building identifiers through Utility.
 */
package com.drararix.replication.backend.metadata;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.Utility;

import java.io.Serializable;
import java.util.Map;

/**
 * Sorting by compareTo runs in descending name order, ignoring case, while equals and hashCode use
 * the exact name. Because Serializable is implemented, the parentTable and the custom type map are
 * serialized along with the column.
 */
public class Column implements Comparable <Column>, Serializable {

	private static final long serialVersionUID = 871775576918812442L;

	public static final String UNCHANGED_TOAST_DATUM = "unchanged-toast-datum";

    /**
     * The comparison is reversed (o against this), so a sorted list runs from Z to A. For example,
     * "b" comes before "a".
     */
    @Override
    public int compareTo(Column o) {
        return o.getName().compareToIgnoreCase(getName());
    }

    public void setNegativeFilterFlag(boolean negatieFilterFlag) {
        this.isNegativeFilterFlag = negatieFilterFlag;
    }

    public boolean isNegativeFilterFlag() {
        return isNegativeFilterFlag;
    }

    public void setIsTargetModified(boolean isTargetColModified) {
        this.isTargetModified = isTargetColModified;
    }

    public boolean isTargetModified() {
        return isTargetModified;
    }

    /**
     * addDetail never resolves to CHAR, because character types such as "CHAR" and "BPCHAR" map to
     * VARCHAR. CHAR is still reachable through getSupportedDataType callers that pass a DataType
     * directly.
     */
    public static enum DataType {CHAR, VARCHAR, NVARCHAR, INTEGER, BIGINT, NUMERIC, FLOAT, DATE,
        TIME, TIMESTAMP, TEXT, BYTEA, ROWID, INTERVAL, BIT,BOOLEAN, MONEY, XML, ARRAY, GEOMETRIC, BITSTRING, NETWORKADDRESS, OID, NAME,USERDEFINED,
        JSON, JSONB, RANGE_TYPES,LSN,TS_TYPES,
        BLOB, CLOB, NCLOB, OTHER;

        /**
         * Returns the display text for the constant, which differs from name() for some of them:
         * NUMERIC gives "NUMBER", LSN gives "PG LSN" and NETWORKADDRESS gives "Network Address".
         * getDataTypeString returns this text whenever the type asked for is not the column's own.
         */
        @Override
        public String toString() {
            switch (this) {
                case CHAR:
                    return "CHAR";
                case VARCHAR:
                    return "VARCHAR";
                case NVARCHAR:
                    return "NVARCHAR";
                case INTEGER:
                    return "INTEGER";
                case BIGINT:
                    return "BIGINT";
                case NUMERIC:
                    return "NUMBER";
                case FLOAT:
                    return "FLOAT";
                case DATE:
                    return "DATE";
                case TIME:
                    return "TIME";
                case TIMESTAMP:
                    return "TIMESTAMP";
                case BYTEA:
                    return "BYTEA";
                case TEXT:
                    return "TEXT";
                case ROWID:
                    return "ROWID";
                case INTERVAL:
                    return "INTERVAL";
                case BIT:
                    return "BIT";
                case BITSTRING:
                    return "BITSTRING";
                case BOOLEAN:
                    return "BOOLEAN";
                case MONEY:
                    return "MONEY";
                case XML:
                    return "XML";
                case ARRAY:
                    return "ARRAY";
                case OID:
                    return "OID";
                case NAME:
                    return "NAME";
                case JSON:
                    return "JSON";
                case JSONB:
                    return "JSONB";
                case LSN:
                    return "PG LSN";
                case TS_TYPES:
                    return "PG Text Search Types";
                case GEOMETRIC:
                    return "GEOMETRIC";
                case NETWORKADDRESS:
                    return "Network Address";
                case OTHER:
                    return "OTHER";
                case RANGE_TYPES:
                    return "RANGE TYPES";
                case USERDEFINED:
                    return "USER DEFINED";
                case BLOB:
                    return "BLOB";
                case CLOB:
                    return "CLOB";
                case NCLOB:
                    return "NCLOB";
                // Every constant currently has a case. A new constant added without one makes
                // toString throw AssertionError.
                default:
                    throw new AssertionError("Unknown data type");
            }
        }
    }
    /**
     * Both flags start false and change only through their setters. They have no effect on the
     * type resolution in this class.
     */
    private boolean isNegativeFilterFlag = false;
    private boolean isTargetModified = false;

    /**
     * This keeps the type string exactly as passed to addDetail, before any serial rename or
     * exDataType substitution. getDataTypeString and isBitString() compare against it.
     */
    private String baseDataTypeStr = null;
    private String columnName = null;
    private String dataTypeStr = null,
            exDataType = null;
    /**
     * For NVARCHAR columns, dataLength holds half the value passed in. getDataTypeString can reset
     * all three fields to zero.
     */
    private int dataLength = 0,
            dataPrecision = 0,
            dataScale = 0;
    private boolean nullable = false;
    private DataType dataType = null;
    private boolean identityKey = false;
    private boolean caseSensitive = false;
    /**
     * The value is -1 until setColIdentityKeySequence is called. It is independent of colSequence,
     * which addDetail sets.
     */
    private int colPKSequence = -1;
    private ITable parentTable = null;
    private boolean skipUpdate, isModified;
    /**
     * The map is stored as given and is null until set. A lookup returns null both for an unset
     * map and for a subId that is not in it.
     */
    private Map<Long, DataType> subIdToTargetDbCustomDataType = null;
    /**
     * The value is -1 until addDetail runs. getPrefixedName passes it to
     * Utility.truncateToDBIdentifierLength.
     */
    private int colSequence = -1;
    private boolean partOfFilterCriteria = false;
    private boolean virtual = false;

    public boolean isPartOfFilterCriteria() {
        return partOfFilterCriteria;
    }

    public void setPartOfFilterCriteria(boolean partOfFilterCriteria) {
        this.partOfFilterCriteria = partOfFilterCriteria;
    }

    public int getColSequence() {
        return colSequence;
    }

    public boolean isModified() {
        return isModified;
    }

    public void setIsModified(boolean isModified) {
        this.isModified = isModified;
    }

    public boolean isSkipUpdate() {
        return skipUpdate;
    }

    public void setSkipUpdate(boolean skipUpdate) {
        this.skipUpdate = skipUpdate;
    }

    public boolean isVirtual() {
        return this.virtual;
    }

    public void setVirtualColumn(boolean virtual) {
        this.virtual = virtual;
    }

    /**
     * Both a null map and a null subId short-circuit to null before the Map.get call.
     */
    public DataType getSubIdToTargetDbCustomDataType(Long subId) {
        if (subIdToTargetDbCustomDataType == null || subId == null) {
            return null;
        }
        return subIdToTargetDbCustomDataType.get(subId);
    }

    public void setSubIdToTargetDbCustomDataType(Map<Long, Column.DataType> subIdToTargetDbCustomDataType) {
        this.subIdToTargetDbCustomDataType = subIdToTargetDbCustomDataType;
    }

    //Default Constructor
    public Column() {

    }

    /**
     * @param parentTable
     * @param ColumnName
     */
    public Column(ITable parentTable, String ColumnName) {
        // The column is linked to its parent table here. Type details stay null or zero until
        // addDetail is called, and calling predicates before that hits a null dataTypeStr.
        super();
        this.parentTable = parentTable;
        columnName = ColumnName;


    }

    /**
     * Sets the type details of the column and resolves its data type.
     *
     * @param DataTypeStr column
     * data type
     */
    public void addDetail(String DataTypeStr, int DataLength, int DataPrecision, int DataScale, String Nullable, boolean caseSensitive, String exDataType, String colDefaultValue, int colSequence, boolean virtual) {

        // dataTypeStr starts equal to baseDataTypeStr. Later steps may overwrite it with "serial",
        // "smallserial" or "bigserial", or with exDataType, while baseDataTypeStr keeps the
        // original.
        this.baseDataTypeStr = DataTypeStr;
        this.dataTypeStr = DataTypeStr;
        this.dataLength = DataLength;
        this.dataPrecision = DataPrecision;
        this.dataScale = DataScale;
        this.exDataType = exDataType;
        this.colSequence = colSequence;
        this.virtual = virtual;

        // A default drawn from the table's own column sequence marks a serial column
        if (colDefaultValue != null) {
            if (dataTypeStr.equalsIgnoreCase("INTEGER")) {
                // Two default forms are matched as substrings. For table "orders" and column "id",
                // both "nextval('orders_id_seq'::regclass)" and
                // "nextval('public.orders_id_seq'::regclass)" qualify when the schema is public.
                // Both forms need a non-null parentTable.
                if (parentTable != null && (colDefaultValue.contains("nextval('" + parentTable.getName() + "_" + columnName + "_seq'") || colDefaultValue.contains("nextval('" + parentTable.getSchemaName() + "." + parentTable.getName() + "_" + columnName + "_seq'"))) {

                    // After this rename, the resolution chain below still reaches INTEGER:
                    // "serial" passes isNumber, fails isNumeric and isFloat, and is not BIGINT or
                    // BIGSERIAL.
                    dataTypeStr = "serial";


                }
            } else if (dataTypeStr.equalsIgnoreCase("SMALLINT")) {
                if (parentTable != null && (colDefaultValue.contains("nextval('" + parentTable.getName() + "_" + columnName + "_seq'") || colDefaultValue.contains("nextval('" + parentTable.getSchemaName() + "." + parentTable.getName() + "_" + columnName + "_seq'"))) {

                    dataTypeStr = "smallserial";

                }
            } else if (dataTypeStr.equalsIgnoreCase("BIGINT")) {
                if (parentTable != null && (colDefaultValue.contains("nextval('" + parentTable.getName() + "_" + columnName + "_seq'") || colDefaultValue.contains("nextval('" + parentTable.getSchemaName() + "." + parentTable.getName() + "_" + columnName + "_seq'"))) {

                    // "bigserial" later resolves to BIGINT through the isBigSerial check inside
                    // the whole-number branch.
                    this.dataTypeStr = "bigserial";
                }

            }
        }

        // Nullable must be non-null. Only "Y" or "YES", in any case, count as nullable; any other
        // text, including "N" and "", gives false.
        if (Nullable.equalsIgnoreCase("Y") || Nullable.equalsIgnoreCase("YES")) {
            this.nullable = true;
        } else {
            this.nullable = false;
        }

        this.caseSensitive = caseSensitive;

        // The order of this chain is significant. BLOB, CLOB and NCLOB are tested before isText
        // and isLargeObject, which also match them, and isBit is tested before isNumber, which
        // also lists "BIT". Moving a branch changes the category.
        if (this.dataTypeStr.equalsIgnoreCase("ARRAY")) {
            // For ARRAY, JSON and JSONB, exDataType replaces dataTypeStr even when it is null.
            // Later instance predicates call dataTypeStr.equalsIgnoreCase, so for these types they
            // need a non-null exDataType.
            this.dataType = DataType.ARRAY;
            this.dataTypeStr = exDataType;
        } else if (this.dataTypeStr.equalsIgnoreCase("JSON")) {
            this.dataType = DataType.JSON;
            this.dataTypeStr = exDataType;
        } else if (this.dataTypeStr.equalsIgnoreCase("JSONB")) {
            this.dataType = DataType.JSONB;
            this.dataTypeStr = exDataType;
        } else if (this.dataTypeStr.equalsIgnoreCase("BLOB")) {
            this.dataType = DataType.BLOB;
            if (exDataType != null) {
                this.dataTypeStr = exDataType;
            }
        } else if (this.dataTypeStr.equalsIgnoreCase("CLOB")) {
            this.dataType = DataType.CLOB;
            if (exDataType != null) {
                this.dataTypeStr = exDataType;
            }
        } else if (this.dataTypeStr.equalsIgnoreCase("NCLOB")) {
            this.dataType = DataType.NCLOB;
            if (exDataType != null) {
                this.dataTypeStr = exDataType;
            }
        } else if (isBit()) {
            this.dataType = DataType.BIT;
            if (exDataType != null) {
                this.dataTypeStr = exDataType;
            }
        } else if (isBitString()) {
            this.dataType = DataType.BITSTRING;
            if (exDataType != null) {
                this.dataTypeStr = exDataType;
            }
        } else if (isVarchar()) {
            this.dataType = DataType.VARCHAR;
        } else if (isNVarchar()) {
            this.dataType = DataType.NVARCHAR;
            // Here the length is halved. For example, 200 becomes 100, and a length of 1 or 0 is
            // kept.
            if (this.dataLength > 1) {
                dataLength = dataLength / 2;
            }
        } else if (isText()) {
            this.dataType = DataType.TEXT;
        } else if (isDate()) {
            this.dataType = DataType.DATE;
        } else if (isNumber()) {
            // "NUMBER" and "DECIMAL" go to NUMERIC, and "DOUBLE" and "REAL" go to FLOAT.
            // Whole-number names such as "TINYINT", "YEAR" and "SERIAL" give INTEGER, while
            // "BIGINT" and "BIGSERIAL" give BIGINT.
            if (isNumeric()) {
                this.dataType = DataType.NUMERIC;

            } else if (isFloat()) {
                this.dataType = DataType.FLOAT;
            } else {
                if (isWholeNumber()) {
                    if (isBigInt() || isBigSerial()) {
                        this.dataType = DataType.BIGINT;
                    } else {
                        this.dataType = DataType.INTEGER;
                    }
                } else {
                    // This else is unreachable for the names listed in isNumber, because each of
                    // them is numeric, float or whole.
                    this.dataType = DataType.NUMERIC;
                }
            }
        } else if (isTime()) {
            this.dataType = DataType.TIME;
        } else if (isTimeStamp()) {
            this.dataType = DataType.TIMESTAMP;
        } else if (isLargeObject()) {
            this.dataType = DataType.BYTEA;
        } else if (isInterval()) {
            // Interval names are matched by prefix, for example "INTERVAL DAY TO SECOND". Only a
            // non-null exDataType replaces the stored string.
            this.dataType = DataType.INTERVAL;
            if (exDataType != null) {
                this.dataTypeStr = exDataType;
            }
        } else if (isBoolean()) {
            this.dataType = DataType.BOOLEAN;
        }else if(isMoney()){
            this.dataType =DataType.MONEY;
        }else if(isXML()){
            this.dataType = DataType.XML;
        } else if (isGeometric()) {
            this.dataType =DataType.GEOMETRIC;
        }else if(isNetworkAddress()){
            this.dataType = DataType.NETWORKADDRESS;
        }else if (isRowID()) {
            this.dataType = DataType.ROWID;
        }else if(isOID()){
            this.dataType = DataType.OID;
        } else if(isNAME()) {
            this.dataType = DataType.NAME;
        }
        else if(isUserDefined()){
            this.dataType = DataType.USERDEFINED;
        } else if(isRangeType()){
            this.dataType = DataType.RANGE_TYPES;
        } else if(isLSN()){
            this.dataType = DataType.LSN;
        } else if(isTextSearchType()){
            this.dataType = DataType.TS_TYPES;
        }else {
            this.dataType = DataType.OTHER;
        }
    }

    /**
     * Mirrors the chain in addDetail but changes no state. It has no BLOB, CLOB or NCLOB branch,
     * so "CLOB" yields TEXT and "BLOB" yields BYTEA. isBit still reads this column's parent
     * table.
     */
    public DataType getSupportedDataType(String dataTypeStr) {
        // The argument must be non-null. Each predicate here uses the argument's value, not the
        // stored dataTypeStr.
        if (dataTypeStr.equalsIgnoreCase("ARRAY")) {
            return DataType.ARRAY;
        } else if (dataTypeStr.equalsIgnoreCase("JSON")) {
            return DataType.JSON;
        } else if (dataTypeStr.equalsIgnoreCase("JSONB")) {
            return DataType.JSONB;
        } else if (isBit(dataTypeStr)) {
            return DataType.BIT;
        } else if (isBitString(dataTypeStr)) {
            return DataType.BITSTRING;
        } else if (isVarchar(dataTypeStr)) {
            return DataType.VARCHAR;
        } else if (isNVarchar(dataTypeStr)) {
            return DataType.NVARCHAR;
        } else if (isText(dataTypeStr)) {
            return DataType.TEXT;
        } else if (isDate(dataTypeStr)) {
            return DataType.DATE;
        } else if (isNumber(dataTypeStr)) {
            if (isNumeric(dataTypeStr)) {
                return DataType.NUMERIC;

            } else if (isFloat(dataTypeStr)) {
                return DataType.FLOAT;
            } else {
                if (isWholeNumber(dataTypeStr)) {
                    if (isBigInt(dataTypeStr) || isBigSerial(dataTypeStr)) {
                        return DataType.BIGINT;
                    } else {
                        return DataType.INTEGER;
                    }
                } else {
                    return DataType.NUMERIC;
                }
            }
        } else if (isTime(dataTypeStr)) {
            return DataType.TIME;
        } else if (isTimeStamp(dataTypeStr)) {
            return DataType.TIMESTAMP;
        } else if (isLargeObject(dataTypeStr)) {
            return DataType.BYTEA;
        } else if (isInterval(dataTypeStr)) {
            return DataType.INTERVAL;
        } else if (isBoolean(dataTypeStr)) {
            return DataType.BOOLEAN;
        } else if (isMoney(dataTypeStr)) {
            return DataType.MONEY;
        } else if (isXML(dataTypeStr)) {
            return DataType.XML;
        } else if (isGeometric(dataTypeStr)) {
            return DataType.GEOMETRIC;
        } else if (isNetworkAddress(dataTypeStr)) {
            return DataType.NETWORKADDRESS;
        } else if (isRowID(dataTypeStr)) {
            return DataType.ROWID;
        } else if (isOID(dataTypeStr)){
            return DataType.OID;
        } else if (isNAME(dataTypeStr)){
            return DataType.NAME;
        }else if(isUserDefined(dataTypeStr)) {
            return DataType.USERDEFINED;
        } else if(isRangeType(dataTypeStr)) {
            return DataType.RANGE_TYPES;
        } else if(isLSN(dataTypeStr)) {
            return DataType.LSN;
        } else if(isTextSearchType(dataTypeStr)) {
            return DataType.TS_TYPES;
        }else {
            return DataType.OTHER;
        }
    }

    public void setIdentityKey(boolean isIdentityKey) {
        this.identityKey = isIdentityKey;
    }

    public boolean isIdentityKey() {
        return identityKey;
    }

    public String getName() {
        return columnName;
    }

  public String getDataTypeString() {
    return getDataTypeString(dataType);
  }

  /**
   * This can return three things. For a type other than the resolved one, it returns that enum's
   * display text, for example "NUMBER" for NUMERIC. Otherwise it returns exDataType or the stored
   * dataTypeStr.
   */
  public String getDataTypeString(DataType datatype) {
        if (datatype != dataType) {
            return datatype.toString();
        }
		// exDataType wins when it does not start with the base name, or when the base is "RAW".
		// Choosing it zeroes the length, precision and scale as a side effect. With base "NUMBER"
		// and ex "NUMBER(10,2)", the stored string is returned and the sizes are kept. A non-null
		// exDataType needs a non-null base, which addDetail sets.
		if (this.exDataType != null
				&& (!exDataType.startsWith(baseDataTypeStr) || baseDataTypeStr
						.equalsIgnoreCase("RAW")))
		{
			dataScale = 0;
			dataPrecision = 0;
			dataLength = 0;
			return exDataType;
		}
		else
		{
			return dataTypeStr;
		}
    }

    /**
     * For a case-sensitive column, the name is taken to be wrapped in double quotes. The first
     * quote is removed and the last character is cut, so "\"MyCol\"" becomes "MyCol". Other names
     * are returned unchanged.
     */
    public String getNameWithoutQuotes(){
        String nonQuotedName = this.columnName;

        if(isCaseSensitive()){

            nonQuotedName = nonQuotedName.replaceFirst("\"", "");
            nonQuotedName = nonQuotedName.substring(0, nonQuotedName.length() - 1);
        }

        return nonQuotedName;
    }


 /**
  * Only the first character is checked. If it is a quote, that quote and the last character are
  * dropped, so "\"A b\"" becomes "A b". colName must be non-empty, because substring(0, 1) throws
  * on "".
  */
 public static String removeEnclosingQuotes(String colName){
        String nonQuotedName = colName;

        if(nonQuotedName.substring(0, 1).equals("\"") ){

            nonQuotedName = nonQuotedName.replaceFirst("\"", "");
            nonQuotedName = nonQuotedName.substring(0, nonQuotedName.length() - 1);
        }

        return nonQuotedName;
    }


    /**
     * The quotes are stripped before the prefix is joined, so the prefix goes inside them. With
     * prefix "old_" and name "\"Id\"", the joined name passed on is "old_Id", and it is re-quoted
     * unless skipEnclosingQuotes is set. Unquoted names are never wrapped.
     */
    public String getPrefixedName(String prefix,boolean skipEnclosingQuotes) {
        String prefixedName = columnName;

        if(isCaseSensitive()){

            prefixedName = prefixedName.replaceFirst("\"", "");
            prefixedName = prefixedName.substring(0, prefixedName.length() - 1);

            // The parent database type, this column's sequence and the value 3 are passed along
            // with the joined name to Utility.truncateToDBIdentifierLength.
            prefixedName = Utility.truncateToDBIdentifierLength(prefix + prefixedName, parentDBType(), getColSequence(), 3);

            if(!skipEnclosingQuotes)
                prefixedName = "\"" + prefixedName + "\"";

        } else{
            prefixedName = Utility.truncateToDBIdentifierLength(prefix + prefixedName, parentDBType(), getColSequence(), 3);
        }
        return prefixedName;
    }
    
    
    
    
    /**
     * The static form decides quoting from the name itself, needing a quote at both the first and
     * last position. It takes the database type and column id from the table through
     * table.getColumnID(colName), using the original quoted name. Quoted results are always
     * re-quoted.
     */
    public static String getPrefixedName(String prefix, String colName, ITable table) {
        String prefixedName = colName;

        if(prefixedName.substring(0, 1).equals("\"") &&
                prefixedName.substring(prefixedName.length() - 1).equals("\"") ){

            prefixedName = prefixedName.replaceFirst("\"", "");
            prefixedName = prefixedName.substring(0, prefixedName.length() - 1);

            prefixedName = Utility.truncateToDBIdentifierLength(prefix + prefixedName, table.parentDBType(), table.getColumnID(colName), 3);

            prefixedName = "\"" + prefixedName + "\"";
        }  else{
        	prefixedName = prefix + prefixedName;
            prefixedName = Utility.truncateToDBIdentifierLength(prefixedName, table.parentDBType(), table.getColumnID(colName), 3);
        }
        return prefixedName;
    }

    public DataType getDataType() {
        return dataType;
    }

    public int getLength() {
        return dataLength;
    }

    public int getPrecision() {
        return dataPrecision;
    }

    public int getScale() {
        return dataScale;
    }

    public boolean isNullable() {
        return nullable;
    }

    public boolean isBit() {
        return isBit(dataTypeStr);
    }

    /**
     * The argument is ignored under a PGTable parent, so this returns false there even for "BIT".
     * For any other parent, including null, the match is an exact "BIT" ignoring case.
     */
    public boolean isBit(String dataTypeStr) {
        if (parentTable instanceof PGTable) {
            return false;
        } else {
            return dataTypeStr.equalsIgnoreCase("BIT");
        }
    }

    /**
     * EDBTable is tested before PGTable, so the order decides which type a table matching both
     * gets. A null or unrecognised parent falls back to ORACLE.
     */
    public RepConstants.DATABASE_TYPE parentDBType() {
        if (parentTable instanceof EDBTable) {
            return RepConstants.DATABASE_TYPE.ENTERPRISEDB;
        } else if (parentTable instanceof PGTable) {
            return RepConstants.DATABASE_TYPE.POSTGRESQL;
        } else if (parentTable instanceof SQLServerTable) {
            return RepConstants.DATABASE_TYPE.SQLSERVER;
        } else {
            return RepConstants.DATABASE_TYPE.ORACLE;
        }
    }

    public boolean isVarchar() {
        return isVarchar(dataTypeStr);
    }

    /**
     * Fixed-width "CHAR", "CHARACTER" and "BPCHAR" are grouped with the varying types here, which
     * is why no column resolves to CHAR.
     */
    public boolean isVarchar(String dataTypeStr) {
        if (dataTypeStr.equalsIgnoreCase("VARCHAR2")
                || dataTypeStr.equalsIgnoreCase("VARCHAR")
                || dataTypeStr.equalsIgnoreCase("CHAR")
                || dataTypeStr.equalsIgnoreCase("CHARACTER")
                || dataTypeStr.equalsIgnoreCase("CHARACTER VARYING")
                || dataTypeStr.equalsIgnoreCase("BPCHAR")   ) {
            return true;
        }
        return false;
    }

    public boolean isNVarchar() {
        return isNVarchar(dataTypeStr);
    }

    public boolean isNVarchar(String dataTypeStr) {
        if (dataTypeStr.compareToIgnoreCase("NVARCHAR") == 0 || dataTypeStr.compareToIgnoreCase("NVARCHAR2") == 0 || dataTypeStr.compareToIgnoreCase("NCHAR") == 0) {
            return true;
        }
        return false;
    }

    public boolean isText() {
        return isText(dataTypeStr);
    }

    public boolean isText(String dataTypeStr) {
        if (dataTypeStr.equalsIgnoreCase("LONG")
                || dataTypeStr.equalsIgnoreCase("LONG VARCHAR")
                || dataTypeStr.equalsIgnoreCase("CLOB")
                || dataTypeStr.equalsIgnoreCase("NCLOB")
                || dataTypeStr.equalsIgnoreCase("TEXT")) {
            return true;
        }
        return false;
    }

    public boolean isNumeric() {
        return isNumeric(dataTypeStr);
    }

    public boolean isNumeric(String dataTypeStr) {
        return (dataTypeStr.equalsIgnoreCase("NUMERIC")
                || dataTypeStr.equalsIgnoreCase("NUMBER")
                || dataTypeStr.equalsIgnoreCase("DECIMAL"));

    }

    public boolean isNumber() {
        return isNumber(dataTypeStr);
    }

    /**
     * "BIT" appears in this list, but the addDetail chain catches BIT earlier through isBit or
     * isBitString.
     */
    public boolean isNumber(String dataTypeStr) {
        if (dataTypeStr.equalsIgnoreCase("NUMBER")
                || dataTypeStr.equalsIgnoreCase("NUMERIC")
                || dataTypeStr.equalsIgnoreCase("FLOAT")
                || dataTypeStr.equalsIgnoreCase("DOUBLE")
                || dataTypeStr.equalsIgnoreCase("DECIMAL")
                || dataTypeStr.equalsIgnoreCase("SMALLINT")
                || dataTypeStr.equalsIgnoreCase("TINYINT")
                || dataTypeStr.equalsIgnoreCase("INTEGER")
                || dataTypeStr.equalsIgnoreCase("INT")
                || dataTypeStr.equalsIgnoreCase("BIT")
                || dataTypeStr.equalsIgnoreCase("REAL")
                || dataTypeStr.equalsIgnoreCase("DOUBLE PRECISION")
                || dataTypeStr.equalsIgnoreCase("YEAR")
                || dataTypeStr.equalsIgnoreCase("BIGINT")
                || dataTypeStr.equalsIgnoreCase("SERIAL")
                || dataTypeStr.equalsIgnoreCase("SMALLSERIAL")
                || dataTypeStr.equalsIgnoreCase("BIGSERIAL")) {
            return true;
        }
        return false;
    }

    public boolean isFloat() {
        return isFloat(dataTypeStr);
    }

    public boolean isFloat(String dataTypeStr) {
        if (dataTypeStr.equalsIgnoreCase("FLOAT")
                || dataTypeStr.equalsIgnoreCase("DOUBLE PRECISION")
                || dataTypeStr.equalsIgnoreCase("REAL")
                || dataTypeStr.equalsIgnoreCase("DOUBLE")) {
            return true;
        }
        return false;
    }

    public boolean isWholeNumber() {
        return isWholeNumber(dataTypeStr);
    }

    /**
     * Whole means numeric-looking but neither float nor numeric. "INT", "SMALLINT" and "SERIAL"
     * qualify, while "DECIMAL" and "REAL" do not.
     */
    public boolean isWholeNumber(String dataTypeStr) {
        return isNumber(dataTypeStr) && !isFloat(dataTypeStr) && !isNumeric(dataTypeStr);
    }

    //This method is use to find the type of datatype number.
    public boolean isFloatNumber() {
        // A NUMERIC column counts as fractional when its precision is 0, meaning it is
        // unspecified, or when its scale is positive. For example, NUMBER with precision 0 gives
        // true, NUMBER(10,2) gives true and NUMBER(10,0) gives false.
        return isFloat() || (isNumeric() && (this.dataPrecision == 0 || this.dataScale > 0));
    }

    public boolean isDate() {
        return isDate(dataTypeStr);
    }

    public boolean isDate(String dataTypeStr) {
        if (dataTypeStr.compareToIgnoreCase("DATE") == 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isTime() {
        return isTime(dataTypeStr);
    }

    public boolean isTime(String dataTypeStr) {
        if (dataTypeStr.equalsIgnoreCase("TIME")
                || dataTypeStr.equalsIgnoreCase("TIME WITHOUT TIME ZONE")
                || dataTypeStr.equalsIgnoreCase("TIME WITH TIME ZONE")) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isTimeStamp() {
        return isTimeStamp(dataTypeStr);
    }

    /**
     * The fixed names come from datetime types. Any string whose trimmed form starts with
     * "TIMESTAMP", such as "TIMESTAMP(6) WITH TIME ZONE", also matches, and strings shorter than 9
     * characters skip the prefix test.
     */
    public boolean isTimeStamp(String dataTypeStr) {
        if (dataTypeStr.equalsIgnoreCase("DATETIME")
                || dataTypeStr.equalsIgnoreCase("DATETIME2")
                || dataTypeStr.equalsIgnoreCase("DATETIMEOFFSET")) {
            return true;
        } else if (dataTypeStr != null) {
            if (dataTypeStr.trim().length() >= 9) {
                String typeName = dataTypeStr.trim().substring(0, 9);
                if (typeName.compareToIgnoreCase("TIMESTAMP") == 0) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * This includes "BLOB", unlike isRawBinary below. The addDetail chain has already taken BLOB
     * through its own branch before it reaches here.
     */
    public boolean isLargeObject() {
        if (dataTypeStr.equalsIgnoreCase("LONG RAW")
                || dataTypeStr.equalsIgnoreCase("BLOB")
                || dataTypeStr.equalsIgnoreCase("RAW")
                || dataTypeStr.equalsIgnoreCase("BINARY")
                || dataTypeStr.equalsIgnoreCase("VARBINARY")) {
            return true;
        }
        return false;
    }

    public boolean isRawBinary() {
        if (dataTypeStr.equalsIgnoreCase("LONG RAW")
                || dataTypeStr.equalsIgnoreCase("RAW")
                || dataTypeStr.equalsIgnoreCase("BINARY")
                || dataTypeStr.equalsIgnoreCase("VARBINARY")) {
            return true;
        }
        return false;
    }

    public boolean isBytea() {
        return dataTypeStr.equalsIgnoreCase("BYTEA");
    }

    public boolean isLong() {
        if (dataTypeStr.compareToIgnoreCase("LONG") == 0) {
            return true;
        }
        return false;
    }

    public boolean isRaw() {
        return dataTypeStr.equalsIgnoreCase("RAW");
    }

    public boolean isRowID() {
        return isRowID(dataTypeStr);
    }

    public boolean isRowID(String dataTypeStr) {
        return dataTypeStr.equalsIgnoreCase("ROWID") || dataTypeStr.equalsIgnoreCase("UROWID");
    }

    public boolean isDecimal() {
        return isDecimal(dataTypeStr);
    }

    public boolean isDecimal(String dataTypeStr) {
        if (dataTypeStr.compareToIgnoreCase("DECIMAL") == 0) {
            return true;
        }
        return false;
    }

    public boolean isDouble() {
        return isDouble(dataTypeStr);
    }

    /**
     * This is a prefix test, so "DOUBLE PRECISION" matches as well as "DOUBLE".
     */
    public boolean isDouble(String dataTypeStr) {
        if (dataTypeStr.toUpperCase().startsWith("DOUBLE")) {
            return true;
        }
        return false;
    }

    public boolean isReal() {
        return isReal(dataTypeStr);
    }

    public boolean isReal(String dataTypeStr) {
        if (dataTypeStr.toUpperCase().startsWith("REAL")) {
            return true;
        }
        return false;
    }

    public boolean isSmallInt() {
        return isSmallInt(dataTypeStr);
    }

    public boolean isSmallInt(String dataTypeStr) {
        return (dataTypeStr.equalsIgnoreCase("SMALLINT") || dataTypeStr.equalsIgnoreCase("TINYINT"));
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public static boolean isLargeObject(String colDataType) {
        if (colDataType.equalsIgnoreCase("LONG RAW")
                || colDataType.equalsIgnoreCase("BLOB")
                || colDataType.equalsIgnoreCase("RAW")
                || colDataType.equalsIgnoreCase("BINARY")
                || colDataType.equalsIgnoreCase("VARBINARY")) {
            return true;
        }
        return false;
    }

    public static boolean isLong(String colDataType) {
        if (colDataType.compareToIgnoreCase("LONG") == 0) {
            return true;
        }
        return false;
    }

    public static boolean isLOB(String colDataType) {
        return isClob(colDataType) || isBlob(colDataType);
    }

    public static boolean isClob(String colDataType) {
        return colDataType.equalsIgnoreCase("CLOB") || colDataType.equalsIgnoreCase("NCLOB");
    }

    public static boolean isBlob(String colDataType) {
        return colDataType.equalsIgnoreCase("BLOB");
    }

    public boolean isLOB() {
        return isClob() || isBlob();
    }

    public boolean isInterval() {
        return isInterval(dataTypeStr);
    }

    /**
     * The startsWith test already covers the exact "INTERVAL" check, so any name beginning with
     * INTERVAL matches.
     */
    public boolean isInterval(String dataTypeStr) {
        if (dataTypeStr.equalsIgnoreCase("INTERVAL")
                || dataTypeStr.toUpperCase().startsWith("INTERVAL")) {
            return true;
        }
        return false;
    }

    public boolean isBlob() {
        return dataTypeStr.equalsIgnoreCase("BLOB");
    }

    public boolean isClob() {
        return dataTypeStr.equalsIgnoreCase("CLOB") || dataTypeStr.equalsIgnoreCase("NCLOB");
    }

    public boolean isBigInt() {
        return isBigInt(dataTypeStr);
    }

    public boolean isBigInt(String dataTypeStr) {
        return dataTypeStr.equalsIgnoreCase("BIGINT");
    }

    public boolean isBigSerial() {
        return isBigSerial(dataTypeStr);
    }

    public boolean isBigSerial(String dataTypeStr) {
        return dataTypeStr.equalsIgnoreCase("BIGSERIAL");
    }

    public boolean isInteger() {
        return isInteger(dataTypeStr);
    }

    public boolean isInteger(String dataTypeStr){
        return dataTypeStr.equalsIgnoreCase("INTEGER") ||
                dataTypeStr.equalsIgnoreCase("INT") ||
                isSmallInt(dataTypeStr)
                ;
    }

    public boolean isSpatialType() {
        return dataTypeStr.equalsIgnoreCase("SDO_GEOMETRY");
    }

    public int getColPKSequence() {
        return colPKSequence;
    }

    public void setColIdentityKeySequence(int colPKSequence) {
        this.colPKSequence = colPKSequence;
    }

    /**
     * Unlike isWholeNumber, this omits "INT", "YEAR" and "BIT". It does include "SMALLINT" and
     * "TINYINT" through isSmallInt.
     */
    public boolean isWholeNumberType() {
        return dataTypeStr.equalsIgnoreCase("INTEGER")
                || dataTypeStr.equalsIgnoreCase("BIGINT")
                || dataTypeStr.equalsIgnoreCase("SERIAL")
                || dataTypeStr.equalsIgnoreCase("SMALLSERIAL")
                || dataTypeStr.equalsIgnoreCase("BIGSERIAL")
                || isSmallInt();
    }

    public boolean isBoolean() {
        return isBoolean(dataTypeStr);
    }

    public boolean isBoolean(String dataTypeStr) {
        return dataTypeStr.equalsIgnoreCase("BOOLEAN");
    }

    public boolean isMoney(){ return isMoney(dataTypeStr);}

    public boolean isMoney(String dataTypeStr){
        return dataTypeStr.equalsIgnoreCase("MONEY") ||
                dataTypeStr.equalsIgnoreCase("SMALLMONEY");
    }
    public boolean isXML(){
    	return isXML(dataTypeStr);
    }
    public boolean isXML(String dataTypeStr){
        return dataTypeStr.equalsIgnoreCase("XML") ||
                dataTypeStr.equalsIgnoreCase("XMLTYPE");
    }

    public boolean isGeometric(){
        return isGeometric(dataTypeStr);
    }

    public boolean isGeometric(String dataTypeStr){
    	return  dataTypeStr.equalsIgnoreCase("GEOMETRIC") ||
    			dataTypeStr.equalsIgnoreCase("POINT")||
    			dataTypeStr.equalsIgnoreCase("LINE")||
    			dataTypeStr.equalsIgnoreCase("LSEG")||
    			dataTypeStr.equalsIgnoreCase("BOX") ||
    			dataTypeStr.equalsIgnoreCase("PATH")||
    			dataTypeStr.equalsIgnoreCase("POLYGON")||
    			dataTypeStr.equalsIgnoreCase("CIRCLE");

    }

    public boolean isBitString(){
    	// This adds a fallback on the original type name. A column whose current string was
    	// replaced but whose base starts with "BIT" still counts, and a null base is treated as
    	// "".
    	return isBitString(dataTypeStr) || (baseDataTypeStr != null ? baseDataTypeStr : "").toUpperCase().startsWith("BIT");
    }
    
    /**
     * The startsWith("BIT") test alone covers the two exact names above it, so "BITS" or "BIT(8)"
     * also match.
     */
    public boolean isBitString(String dataTypeStr){
    	return 	dataTypeStr.equalsIgnoreCase("BIT VARYING") ||
    			dataTypeStr.equalsIgnoreCase("BIT") 		||
    			dataTypeStr.toUpperCase().startsWith("BIT");
    }

    public boolean isNetworkAddress(){
        return isNetworkAddress(dataTypeStr);
    }

    public boolean isNetworkAddress(String dataTypeStr){
      return dataTypeStr.equalsIgnoreCase("CIDR") ||
    		 dataTypeStr.equalsIgnoreCase("INET") ||
    		 dataTypeStr.equalsIgnoreCase("MACADDR");
    }

    public boolean isMACAddress(){
        return dataTypeStr.equalsIgnoreCase("MACADDR");
    }

    public String getTableName() {
        return parentTable!= null ? parentTable.getName(): null;
    }
    
  public String getExDataType() {
    return getExDataType(dataTypeStr);
  }

  /**
   * When the argument differs from the stored dataTypeStr, ignoring case, it is echoed back. Only
   * when it matches is the stored exDataType returned, and that may be null.
   */
  public String getExDataType(String datatypeStr) {
        if (!datatypeStr.equalsIgnoreCase(dataTypeStr)) {
          return datatypeStr;
        }
    return exDataType;
    }

    public boolean isOID() {
        return isOID(dataTypeStr);
    }

    public boolean isOID(String dataTypeStr) {
        return dataTypeStr.equalsIgnoreCase("OID");
    }

    public boolean isNAME(){
        return isNAME(dataTypeStr);
    }

    public boolean isNAME(String dataTypeStr) {return dataTypeStr.equalsIgnoreCase("NAME");}

    public boolean isUserDefined() { return isUserDefined(dataTypeStr);}

    public boolean isUserDefined(String dataTypeStr) {return dataTypeStr.equalsIgnoreCase("USER-DEFINED");}

    public boolean isSerial() {
        return dataTypeStr.equalsIgnoreCase("SERIAL") ||
               dataTypeStr.equalsIgnoreCase("BIGSERIAL") ||
               dataTypeStr.equalsIgnoreCase("SMALLSERIAL");
    }

    @Override
    public boolean equals(Object obj) {
        // The assert is active only when assertions are enabled. Without them, a null argument
        // fails the instanceof test and returns false.
        assert obj != null;
        if (obj instanceof Column) {
            // Equality is by exact column name alone, so columns of different tables with the same
            // name are equal. Both names must be non-null.
            return (((Column) obj).getName().equals(getName()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // columnName must be non-null, so a Column built with the default constructor throws
        // NullPointerException here.
        return columnName.hashCode();
    }

    /**
     * Two nulls give false and exactly one null gives true; otherwise the result is the inverse of
     * String.equals. For example, ("5", "5") gives false and ("5", "6") gives true.
     */
    public static boolean isValueModified(String srcColumnValue, String targetColumnValue) {
        if (srcColumnValue == null && targetColumnValue == null) {
            return false;
        } else if ((srcColumnValue != null && targetColumnValue == null)
                || srcColumnValue == null || !srcColumnValue.equals(targetColumnValue)) {
            return true;
        }
        return false;
    }

    public boolean isRangeType(){
        return isRangeType(dataTypeStr);
    }

    /**
     * Only the six built-in range names are matched, ignoring case. Any other range type name
     * falls through to later checks or OTHER.
     */
    public boolean isRangeType(String dataTypeStr){
        return dataTypeStr.equalsIgnoreCase("int4range") ||
                dataTypeStr.equalsIgnoreCase("int8range") ||
                dataTypeStr.equalsIgnoreCase("numrange") ||
                dataTypeStr.equalsIgnoreCase("tsrange") ||
                dataTypeStr.equalsIgnoreCase("tstzrange") ||
                dataTypeStr.equalsIgnoreCase("daterange");
    }

    public boolean isDateRange(){
        return dataTypeStr.equalsIgnoreCase("daterange");
    }

    public boolean isTimestampRange(){
        return dataTypeStr.equalsIgnoreCase("tsrange") || dataTypeStr.equalsIgnoreCase("tstzrange");
    }

    public boolean isLSN() { return isLSN(dataTypeStr); }

    public boolean isLSN(String dataTypeStr) { return dataTypeStr.equalsIgnoreCase("pg_lsn");}

    public boolean isTextSearchType() { return isTextSearchType(dataTypeStr);}

    /**
     * Only "tsvector" and "tsquery" are matched, and the addDetail chain tests this last, just
     * before OTHER.
     */
    public boolean isTextSearchType(String dataTypeStr) { return dataTypeStr.equalsIgnoreCase("tsvector") || dataTypeStr.equalsIgnoreCase("tsquery");}
} //End of the class Column
