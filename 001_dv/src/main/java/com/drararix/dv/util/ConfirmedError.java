/*
 * Holds one row mismatch found while comparing a table: the table name, the row key, and one
 * checksum value per connection. ReportingManager reads the two values through getConnnectionCRC
 * and treats the text "0" as the row being absent on that side.
 */
package com.drararix.dv.util;

public class ConfirmedError
{
    public String Key;

    private String TableName;
    private Object Connection1CRC;
    private Object Connection2CRC;

    /**
	 * ConfirmedError Constructor
	 * 
	 * @param tableName
	 * @param key
	 * @param connection1CRC
	 * @param connection2CRC
	 */
    public ConfirmedError(String tableName, String key, Object connection1CRC, Object connection2CRC) {
        this.TableName = tableName;
        this.Key = key;
        this.Connection1CRC = connection1CRC;
        this.Connection2CRC = connection2CRC;
    }

    /**
	 * Compare ConfirmedError objects
	 * 
	 * @param other
	 * @throws ClassCastException
	 */
    public int compareTo(ConfirmedError other) throws ClassCastException {
        // Orders by the key's natural String ordering; a null Key on either object throws
        // NullPointerException.
        return Key.compareTo(other.Key);
    }

    public String getTableName() {
        return TableName;
    }

    public String getConnnectionCRC(int connectionNumber) {
        // Any number other than 1 selects the second connection, so 0 or 3 both return the second
        // value.
        return connectionNumber == 1
                ? Connection1CRC.toString()
                :Connection2CRC.toString();
    }
}
