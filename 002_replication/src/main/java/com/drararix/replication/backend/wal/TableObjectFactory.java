/*
 * Turns the decoded row values of a replicated table into beans generated at runtime. Each bean
 * has one property per non-large-object column plus a syncID holding the sequence id. Instances
 * are cached per publication and table in a static concurrent map, so
 * getTableObjectFactoryInstance is the way to obtain one, and the drop, remove and reset methods
 * evict entries. For each row, populateValueObjectForTXColValues maps every column to a Java
 * class, converts its text to that class and calls the matching generated setter by reflection.
 * JSONB values are parsed, get any configured filter paths, and become nested generated beans.
 */
package com.drararix.replication.backend.wal;

import com.drararix.replication.backend.Utility;
import com.drararix.replication.backend.metadata.Column;
import com.drararix.replication.backend.metadata.ITable;
import com.drararix.replication.backend.metadata.Publication;
import com.drararix.replication.common.RepException;

import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import net.sf.cglib.beans.BeanGenerator;

import org.apache.cayenne.util.ConversionUtil;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class TableObjectFactory
{

	private static final Logger logger = Logger.getLogger(TableObjectFactory.class.getName());

	/**
	 * Shared by all threads and keyed as publicationId_tableId. Each value owns the bean class
	 * built for one table, so evicting an entry makes the next lookup build a new factory from the
	 * table passed then.
	 */
	private static final ConcurrentHashMap<String , TableObjectFactory> tableObjecFactoryMap = new ConcurrentHashMap<>();

	private final ITable table;

	private final BeanGenerator beanGenerator;

	/**
	 * Also serves as the built-or-not flag for beanGenerator: once it holds any column,
	 * createValueObject stops adding properties. It maps each unquoted column name to its mapped
	 * class.
	 */
	private final Properties beanAttributes;

	public static final String COMMON_DATE_PATTERN = "dd-MM-yyyy HH:mm:ss.SSS";

	/**
	 * Pattern for cache keys. The ids are passed as strings so MessageFormat applies no number
	 * grouping; e.g. publication 7 and table 1234 give "7_1234", not "7_1,234".
	 */
	private static final String PUB_TABLE_KEY = "{0}_{1}";


	private TableObjectFactory(ITable table)
	{
		this.table = table;
		beanGenerator = new BeanGenerator();
		beanAttributes = new Properties();
	}
	
	
	/**
	 * Removes only this table's entry; removePubFromTableObjectFactoryMap evicts a whole
	 * publication.
	 */
	public static void dropTableObjectFactoryInstance(ITable table)
	{
		String pubTableKey = getPubTableKey(table);
		TableObjectFactory.tableObjecFactoryMap.remove(pubTableKey);
	}
	

	/**
	 * Returns the cached factory for this table's publication and table id, creating and caching
	 * one on a miss. A later call with another ITable object carrying the same ids gets the same
	 * instance, which keeps the table it was created with.
	 */
	public static TableObjectFactory getTableObjectFactoryInstance(ITable table)
	{
		String pubTableKey = getPubTableKey(table);
		logger.config("Pub table key:"+pubTableKey);
		TableObjectFactory tableObjectFactory = tableObjecFactoryMap.get(pubTableKey);
		logger.config("Table object factory:"+tableObjectFactory);
		
		if (tableObjectFactory == null)
		{
			tableObjectFactory = new TableObjectFactory(table);
			tableObjecFactoryMap.put(pubTableKey, tableObjectFactory);
		}
		
		return tableObjectFactory;
	}
	
	
	private static String getPubTableKey(ITable table)
	{
		return MessageFormat.format(PUB_TABLE_KEY,String.valueOf(table.getParentPublication().getId()),String.valueOf(table.getTableID()));
	}


	/**
	 * Defines the bean layout on the first call; every call then returns a new instance of the
	 * generated class. Large-object columns get no property. Columns that are bytea but not large
	 * objects do get one, which populateValueObjectForTXColValues leaves unset. syncID is added
	 * after the columns and is not recorded in beanAttributes.
	 */
	private Object createValueObject()
	{
		logger.config("Creating value object..");

		if (beanAttributes.isEmpty())
		{

			for (Column column : table.getColumns())
			{

				logger.config("Column name:"+column.getName());
				String name = column.getNameWithoutQuotes();
				logger.config("Column name without quotes:"+name);

				if (!column.isLargeObject())
				{
					Class columnMappedClass = getColumMappedClass(column);
					logger.config("Column mapped class:"+columnMappedClass);
					beanGenerator.addProperty(name, columnMappedClass);
					beanAttributes.put(name, columnMappedClass);
				}
			}

			// add internal parameter syncID
			beanGenerator.addProperty("syncID", Long.class);

		}
		return beanGenerator.create();
	}


	/**
	 * Values are matched to columns by position, so queryColValues must follow table column order
	 * and be no longer than the column list, or columns.get throws. Large-object and bytea values
	 * are skipped. Each filterList entry is a dotted path whose first token names a JSONB column.
	 */
	public Object populateValueObjectForTXColValues(ArrayList<String> queryColValues ,long parsedSequenceId,List<String> filterList) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, IllegalArgumentException, RepException
	{

		Object tableMappedObject = createValueObject();
		List<Column> columns = table.getColumns();
		logger.config("Columns Size:"+columns.size()+" QueryColValues Size:"+queryColValues.size());

		// Adding replication identifier
		tableMappedObject.getClass().getMethod("setSyncID", new Class[] { Long.class }).invoke(tableMappedObject, parsedSequenceId);

		for (int i = 0; i < queryColValues.size(); i++)
		{
			Column col = columns.get(i);
			if(!col.isLargeObject() && !col.isBytea())
			{
				Class colMappedClass = getColumMappedClass(col);
				logger.config("Col Mapped Class :"+colMappedClass);
				Object colValue = getColValueBasedOnType(col, colMappedClass, queryColValues.get(i));

				// A filter "doc.a.b" splits into column "doc" and path "a.b". The column part is
				// compared with getName(), not the unquoted name. A matching entry must contain a
				// dot, or filterPathToken[1] is out of bounds. A null value becomes an empty
				// object so the path can be built, and the filled JSONObject is then replaced by a
				// generated bean.
				if(col.getDataType().equals(Column.DataType.JSONB) && !filterList.isEmpty())
				{
					for(String filterString : filterList)
					{
						String[] filterPathToken = filterString.split("\\.", 2);
						if (col.getName().equals(filterPathToken[0]))
						{
							if(colValue == null)
							{
								colValue = new JSONObject();
							}
							checkAndCreateFilterPath(colValue,filterPathToken[1]);
						}
					}
					if(colValue != null)
					{
						colValue = generatePOJOForJson(colValue);
					}
				}

				logger.config("Col Value :"+colValue+"  Col Name:"+col.getNameWithoutQuotes());
				// The setter is looked up with colMappedClass as its parameter type, the same type
				// createValueObject registered. For example, column "amount" mapped to Double
				// calls setAmount(Double).
				tableMappedObject.getClass().getMethod(getColumnMethodName(col.getNameWithoutQuotes()), new Class[] { colMappedClass }).invoke(tableMappedObject, colValue);
			}
			else
			{
				logger.config("Column "+col.getName() + " is large object");
			}
		}

		return tableMappedObject;
	}


	/**
	 * Upper-cases only the first character, e.g. "orderId" gives "setOrderId". An empty name
	 * throws at charAt(0).
	 */
	private String getColumnMethodName(String colName)
	{
		StringBuilder methodNameBuilder = new StringBuilder();
		methodNameBuilder.append("set");
		methodNameBuilder.append(String.valueOf(colName.charAt(0)).toUpperCase());
		methodNameBuilder.append(colName.substring(1));
		logger.config("Column Method Name :"+methodNameBuilder.toString());
		return methodNameBuilder.toString();
	}


	/**
	 * Converts decoded text to valClass, and null stays null for every type. Bad numeric text
	 * surfaces as NumberFormatException from valueOf. Money, range, date and JSON parse failures
	 * are wrapped in RepException.
	 */
	private Object getColValueBasedOnType(Column column, Class valClass, String value) throws RepException
	{
		if (value == null)
		{
			return value;
		}

		if (valClass == Float.class)
		{
			return Float.valueOf(value);
		}

		if (valClass == Double.class)
		{
			if (column.isMoney())
			{
				try
				{
					// Double.valueOf cannot read currency symbols, so they are stripped from money
					// text first.
					value = Utility.stripCurrencySymbols(value, null);
				}
				catch (ParseException pe)
				{
					throw new RepException(pe);
				}
			}
			return Double.valueOf(value);
		}

		if (valClass == String.class)
		{

			if (column.isDateRange() || column.isTimestampRange())
			{
				try
				{
					// Date and timestamp ranges are rewritten with COMMON_DATE_PATTERN in GMT,
					// giving one text form whatever the JVM time zone.
					return Utility.formatPGDateRange(value, COMMON_DATE_PATTERN, TimeZone.getTimeZone("GMT"));
				}
				catch (ParseException pe)
				{
					throw new RepException(pe);
				}
			}
			else if (column.isBitString())
			{
				// Removes the literal wrapper, e.g. B'1010' becomes 1010.
				value = value.replace("B'", "");
				value = value.replace("'", "");
				return value;
			}
			else
			{
				return value;
			}
		}

		if (valClass == Long.class)
		{
			return Long.valueOf(value);
		}
		else if (valClass == Integer.class)
		{
			return Integer.valueOf(value);
		}
		else if (valClass == Boolean.class)
		{
			// Boolean.valueOf gives true only for the text "true" in any case; any other text
			// gives false.
			return Boolean.valueOf(value);
		}
		else if (valClass == Date.class)
		{
			try
			{
				// Parsed in GMT. On failure, the table's full name is put into the error message.
				return Utility.parseDate(value, TimeZone.getTimeZone("GMT"), true);
			}
			catch (ParseException pe)
			{
				String errorMessage = MessageFormat.format("Unable to parse date value {0} for table {1}. Reason: {2}", value, table.getFullName(), pe.getMessage());
				throw new RepException("general.error", new Object[] { errorMessage });
			}
		}
		else if(column.getDataType().equals(Column.DataType.JSONB))
		{
			try
			{
				JSONParser parser = new JSONParser();
				return parser.parse(value);
			}
			catch (org.json.simple.parser.ParseException ex)
			{
				throw new RepException(ex);
			}
		}
		else if (column.isNegativeFilterFlag())
		{
			if (column.isNumeric())
			{
				return ConversionUtil.toBigDecimal(new Double (value));
			}
			else if (column.isInteger())
			{
				return ConversionUtil.toBigDecimal(new Integer (value));
			}
		}


		return value;


	}


	/**
	 * The order of the checks decides the class. The negative filter flag wins over every type,
	 * integer and serial types map to Long rather than Integer, and anything unmatched maps to
	 * Object.
	 */
	private Class getColumMappedClass(Column column)
	{



		if (column.isNegativeFilterFlag())
		{
			return BigDecimal.class;
		}
		else if (column.isVarchar() || column.isNVarchar() || column.isText() || column.isBitString() || column.isXML() || column.getDataType() == Column.DataType.JSON
				|| column.isRangeType())
		{
			return String.class;
		}
		else if (column.isInteger() || column.isSmallInt() || column.getDataTypeString().equalsIgnoreCase("SERIAL")
				|| column.getDataTypeString().equalsIgnoreCase("SMALLSERIAL")
				|| column.isSmallInt() || column.getDataTypeString().equalsIgnoreCase("INT"))
		{
			return Long.class;
		}
		else if (column.isBigInt() || column.getDataTypeString().equalsIgnoreCase("BIGSERIAL") || column.isOID() || column.isLong())
		{
			return Long.class;
		}
		else if (column.isBoolean() || column.isBit())
		{
			return Boolean.class;
		}
		else if (column.isDouble() || column.isReal())
		{
			return Double.class;
		}
		else if (column.isFloat())
		{
			return Float.class;
		}
		else if (column.isWholeNumber())
		{
			return Long.class;
		}
		else if (column.isNumber() || column.isMoney())
		{
			return Double.class;
		}
		else if (column.isDate() || column.isTime() || column.isTimeStamp())
		{
			return Date.class;
		}
		return Object.class;
	}

	/**
	 * Empties the whole cache, so every table gets a new factory and bean class on next use.
	 */
	static void resetTableObjecFactoryMap()
	{
		tableObjecFactoryMap.clear();
	}

	/**
	 * Evicts every factory of a publication by key prefix. The trailing underscore keeps
	 * publication 7 from matching keys of publication 17 or 70.
	 */
	static void removePubFromTableObjectFactoryMap(Publication publication)
	{
		Iterator<Map.Entry<String, TableObjectFactory>> iterEntrySet = tableObjecFactoryMap.entrySet().iterator();
		while(iterEntrySet.hasNext())
		{
			Map.Entry<String, TableObjectFactory> entry = iterEntrySet.next();
			String publicationIdKeyPattern = String.valueOf(publication.getId()).concat("_");
			if((entry.getKey()).startsWith(publicationIdKeyPattern))
			{
				iterEntrySet.remove();
			}
		}
	}
	
	/**
	 * Generates a bean class for one JSON object. Each key, lower-cased, becomes a property typed
	 * by its value's class, and null values and nested objects are typed as Object. Nested objects
	 * are converted recursively while populating.
	 */
	private Object generatePOJOForJson(Object colValue) throws SecurityException, NoSuchMethodException, IllegalAccessException, IllegalArgumentException, InvocationTargetException
	{
		BeanGenerator beanGeneratorLocal = new BeanGenerator();
		Set entrySet = ((JSONObject)colValue).entrySet();
		Iterator iterator = entrySet.iterator();		

		while(iterator.hasNext())
		{
			Map.Entry next = (Map.Entry)iterator.next();
			Class attributeClass = (next.getValue() == null || next.getValue().getClass().equals(JSONObject.class)) ? Object.class : next.getValue().getClass();
			beanGeneratorLocal.addProperty(next.getKey().toString().toLowerCase(),attributeClass);
		}

		return populateValueObjectForJSON(beanGeneratorLocal.create(),colValue);
	}

	/**
	 * Uses the same lower-cased key and type rule as generatePOJOForJson, so each setter lookup
	 * matches the generated property. For example, {"City":"x"} calls setCity(String) with "x";
	 * nested JSONObjects are replaced by their own beans.
	 */
	private Object populateValueObjectForJSON(Object jsonPojo,Object colValue) throws SecurityException, NoSuchMethodException, IllegalAccessException, IllegalArgumentException, InvocationTargetException
	{
		Set entrySet = ((JSONObject)colValue).entrySet();
		Iterator iterator = entrySet.iterator();
		Object value;
		while(iterator.hasNext())
		{
			Map.Entry next = (Map.Entry)iterator.next();
			if (next.getValue() instanceof JSONObject)
			{
				value = generatePOJOForJson(next.getValue());
			}
			else
			{
				value = next.getValue();
			}
			
			jsonPojo.getClass().getMethod(getColumnMethodName(next.getKey().toString().toLowerCase()), new Class[]{(next.getValue() == null || next.getValue().getClass().equals(JSONObject.class)) ? Object.class : next.getValue().getClass() }).invoke(jsonPojo,value); 
		}
		return jsonPojo;
	}
	
	/**
	 * Makes every segment of the dotted path exist in json, matching existing keys without regard
	 * to case. Missing intermediate segments, and non-object values along the way, become empty
	 * objects. A missing last segment is added as null and an existing one is kept. Example: {}
	 * with "a.b" becomes {"a":{"b":null}}.
	 */
	private void checkAndCreateFilterPath(Object colValue, String filterString)
	{
		JSONObject json = (JSONObject)colValue;
		String[] filterPathTokens = filterString.split("\\.", 2);
		Object property = null;
		boolean propertyFound = false;

		for (Object key : json.keySet()) {
			if (((String)key).equalsIgnoreCase(filterPathTokens[0])) {
				property = json.get(key);
				propertyFound = true;
				break;
			}
		}

		if (!propertyFound) 
		{			
			if (filterPathTokens.length == 2) 
			{
				JSONObject jsonObj = new JSONObject();
				json.put(filterPathTokens[0], jsonObj);
				checkAndCreateFilterPath(jsonObj, filterPathTokens[1]);
			} 
			else 
			{
				json.put(filterPathTokens[0], null);				
			}			
		} 
		else 
		{	
			if (filterPathTokens.length == 2) 
			{				
				if (property instanceof JSONObject) 
				{
					checkAndCreateFilterPath(property, filterPathTokens[1]);
				} 
				else 
				{					
					JSONObject jsonObj = new JSONObject();
					json.put(filterPathTokens[0], jsonObj);
					checkAndCreateFilterPath(jsonObj, filterPathTokens[1]);
				}
			} 			
		}
	}
}
