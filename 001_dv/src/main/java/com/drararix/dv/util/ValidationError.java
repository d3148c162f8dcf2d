/*
 * Holds a row key and one checksum value per connection, like ConfirmedError but without a table
 * name. It implements raw Comparable, so collections of these sort by key.
 */
package com.drararix.dv.util;

public class ValidationError implements Comparable
{
    public String Key;
    private Object Connection1CRC;
    private Object Connection2CRC;

    /**
	 * ValidationError Constructor
	 * 
	 * @param key
	 * @param connection1CRC
	 * @param connection2CRC
	 */
    public ValidationError(String key, Object connection1CRC, Object connection2CRC) {
        this.Key = key;
        this.Connection1CRC = connection1CRC;
        this.Connection2CRC = connection2CRC;
    }

    /**
	 * Compare ValidationError objects
	 * 
	 * @param other
	 * @throws ClassCastException
	 */
    public int compareTo(Object other) throws ClassCastException {
        // Casts the argument, so comparing with any other type throws ClassCastException; a null
        // Key throws NullPointerException.
        return Key.compareTo(((ValidationError) other).Key);
    }

    /**
     * Any number other than 1 returns the second connection's value.
     */
    public String getConnnectionCRC(int connectionNumber) {
        return connectionNumber == 1
                ? Connection1CRC.toString()
                :Connection2CRC.toString();
    }
}
