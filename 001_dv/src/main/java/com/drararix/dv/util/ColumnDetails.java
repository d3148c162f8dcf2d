package com.drararix.dv.util;

import com.drararix.dv.database.DatabaseType;

import java.sql.Types;

/**
 * A class that maintains column details in data comparison procedure.
 * This included column name, data type, size, percision, 
 * primary key membership and type name.
 * 
 */
public class ColumnDetails
{
    // column name
    private String name;

    // data type as seen in java.sql.Types
    private int dataType;

    // size of column
    private int size;

    // percision of column (if relevant)
    private int percision;

    // is column mapped to primary key constraint
    private boolean primaryKey;

    // type name as read from the database
    private String typeName;

    /**
     * Stores one column's metadata. The typeName argument must not be null, because isURowId calls
     * equalsIgnoreCase on it.
     */
    public ColumnDetails(String name, int type, int size, int percision, boolean isPrimaryKey, String typeName) {
        this.name = name;
        this.dataType = type;
        this.size = size;
        // A negative precision is stored as 0, so getPercision never returns a value below zero.
        // For example, -1 becomes 0.
        this.percision = percision < 0 ? 0 : percision;
        this.primaryKey = isPrimaryKey;
        this.typeName = typeName;
    }

    /**
	 * Returns name as read from database.
	 * 
	 * @param dbType
	 */
    public String getName(DatabaseType dbType) {
        return name;
    }

    /**
	 * Returns name as can be used as part of SQL prepared statements.
	 */
    public String getNameAsPreparedEntity(DatabaseType dbType) {
        String extractedName;

        // MySQL names are used as read. Every other database gets the name wrapped in double
        // quotes.
        if (dbType == DatabaseType.MYSQL) {
            extractedName = name;
        }
        else {
            extractedName = "\"" + name + "\"";
            if (dbType == DatabaseType.ORACLE) {
                // An Oracle UROWID is converted to text and aliased back to the quoted name, so
                // the result column keeps its name. SQLXML is read through getClobVal on "t.", so
                // the query must alias the table as t.
                if (isURowId())
                    extractedName = "ROWIDTOCHAR(" + name + ") as " + extractedName;
                else if (dataType == Types.SQLXML)
                    extractedName = "t." + name + ".getClobVal()";
            }
        }
        
        return extractedName;
    }

    /**
	 * @return data type as per java.sql.Types
	 */
    public int getDataType() {
        return dataType;
    }

    /**
	 * @return size of column
	 */
    public int getSize() {
        return size;
    }
    
    /**
	 * @return percision (if relevant) of column
	 */
    public int getPercision() {
        return percision;
    }

    /**
	 * @return flag that indicates the membership of column primary key constraint
	 */
    public boolean isPrimaryKey() {
        return primaryKey;
    }

    /**
	 * Return flag the indicates if the column datatype is numeric.
	 */
    public boolean hasNumericDataType() {
        switch (dataType) {
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
            case Types.DECIMAL:
            case Types.NUMERIC:
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:
                return true;
            default:
                return false;
        }
    }
    
    /**
	 * Flag the indicates if the column datatype is UROWID (Oracle).
	 */
    public boolean isURowId() {
        // The comparison ignores case, so "urowid" also matches.
        return typeName.equalsIgnoreCase("UROWID") ? true : false;
    }
    
    /**
	 * Gets the type name.
	 */
    public String getTypeName() {
        return typeName;
    }
}
