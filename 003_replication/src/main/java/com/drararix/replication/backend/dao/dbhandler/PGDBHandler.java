/*
 * Provides the PostgreSQL-specific database operations for replication: checking whether tables
 * exist, turning ALTER TABLE text into an AlterTableCommand and back into SQL, and reading server
 * state such as database OIDs, WAL positions, transaction ids and commit timestamps. The
 * constructor fills inherited product, version and port fields from the constants. DDL is parsed
 * by parseAlterTableCommand through an ANTLR lexer, parser and visitor fed from a temporary file.
 * A regex-based parser is kept alongside it, and constructAlterTableCommand renders the reverse
 * direction from an action type. The static helpers each run one catalog or function query on a
 * caller-owned connection and close only their own statement and result set.
 */
package com.drararix.replication.backend.dao.dbhandler;

import com.drararix.replication.LogSequenceNumber;
import com.drararix.replication.backend.Utility;
import com.drararix.replication.backend.dao.connection.RREPConnection;
import com.drararix.replication.common.RepException;
import com.drararix.replication.parser.ReplicateDDLCustomErrorStrategy;
import com.drararix.replication.parser.ReplicateDDLCustomVisitor;
import com.drararix.replication.parser.ReplicateDDLLexer;
import com.drararix.replication.parser.ReplicateDDLParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.antlr.v4.runtime.ANTLRFileStream;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.TokenStream;

public class PGDBHandler extends DBHandler
{

	/**
	 * Copied into the inherited fields by the constructor, so the base class sees PostgreSQL
	 * values without overriding getters.
	 */
	private static final String DEFAULT_PRODUCT_NAME = "PostgreSQL";
	private static final String MINIMUM_SUPPORTED_DB_VERSION = "8.2.4";
	private static final String DEFAULT_DB_PORT = "5432";
	
	public PGDBHandler()
	{
		productName = DEFAULT_PRODUCT_NAME;
		minimumSupportedDbVersion = MINIMUM_SUPPORTED_DB_VERSION;
		defaultDbPort = DEFAULT_DB_PORT;
	}
	
	@Override
	public void execute(String sql) throws SQLException 
	{
		// Does nothing.
	}
	
	/**
	 * Counts pg_class rows whose schema-qualified name is in the list and returns true on any hit;
	 * an empty result set or a zero count falls through to false.
	 */
	@Override
	public boolean dbContainsAnyTable(List<String> tableList, Connection conn)
			throws SQLException, RepException 
	{
		// An empty list would produce "IN ()", which is invalid SQL, so it is rejected up front
		// with a message key plus the method name.
		if(tableList == null || tableList.isEmpty())
		{
			throw new RepException("general.invalid_param_value", new Object[]{"PGDBHandler.dbContainsAnyTable()"});
		}
		
		ResultSet rs = null;
		PreparedStatement ps = null;
		try
		{
			//Construct comma separated placeholder list
			StringBuilder commaSepTableNames = new StringBuilder();
			List<String> qualifiedTableNames = new ArrayList<String>();
			// Builds one "?" per entry alongside a parallel list of values, so entry i binds to
			// parameter i+1; three tables give "?,?,?". Each entry must contain a dot, otherwise
			// indexing [1] throws.
			for(int i = 0 ; i< tableList.size() ; i ++)
			{					
				//construct list of involved table.
				String[] arrSchemaTable = tableList.get(i).split("\\.");
				String schemaName = arrSchemaTable[0];
				String tableName = arrSchemaTable[1];
				
				if(i > 0)
					commaSepTableNames.append(",");
				
				commaSepTableNames.append("?");
				// Quotes are stripped so a value such as public."Orders" becomes public.Orders,
				// matching the unquoted names stored in the catalog.
				qualifiedTableNames.add(Utility.removeEnclosingQuotes(schemaName) + "."
					+ Utility.removeEnclosingQuotes(tableName));
			}
	
			// Concatenating nspname and relname compares schema and table as one value, so a table
			// name in the wrong schema does not match. pg_class also holds views, indexes and
			// sequences, so those names count too.
			String query = "select count(c.oid) from pg_class c, pg_namespace n where (n.nspname || '.' || c.relname)" +
					" IN (" + commaSepTableNames.toString() + ") and n.oid = c.relnamespace";
			
			ps = conn.prepareStatement(query);
			for(int i = 0 ; i < qualifiedTableNames.size() ; i ++)
			{
				ps.setString(i + 1, qualifiedTableNames.get(i));
			}
			rs = ps.executeQuery();
			if(rs.next())
			{
				if(rs.getInt(1) > 0)
				{
					return true;
				}
			}
		}
		finally
		{
			RREPConnection.closeResultSet(rs);
			RREPConnection.closeStatement(ps);
		}
		return false;
	}
	
	/**
	 * Tries six patterns in a fixed order, and the first one whose matches() accepts the whole
	 * string decides the action. identifierNamePtrn contains four groups, so the table sits in
	 * group 1 (groups 2 to 10 are its parts), the optional COLUMN word is group 11, and the column
	 * name is group 12. The table text must equal tableName exactly, quotes and case included, or
	 * a RepException names the table. Only the type-change pattern accepts a trailing semicolon.
	 */
	public AlterTableCommand parseAlterTableCommandOld(String alterTableCommandSQL, String tableName) throws RepException
	{
		String identifierNamePtrn = "(([_a-zA-Z][_0-9a-zA-Z]*)|(['][^']*['])+|([\"][^\"]*[\"])+)";
		//PG Grammar: ALTER TABLE [ ONLY ] name [ * ]
	    //    ADD [ COLUMN ] column_name data_type [ (n) ] [ [] ] [ NULL ] ;
		Pattern addColumnPtrn = Pattern.compile("ALTER\\s+TABLE\\s+(" + identifierNamePtrn + "([.])?" + identifierNamePtrn +
				")\\s+ADD\\s+(COLUMN\\s+)?" + identifierNamePtrn + "\\s*((" + identifierNamePtrn + "\\s*)+([(]\\d+([,]\\d+)?[)])?"
					+ "(\\[\\s*\\])?\\s*((NOT\\s*)?NULL)?)((\\s*DEFAULT\\s+" + identifierNamePtrn + ")?(\\s*" +
						identifierNamePtrn + ")*)", Pattern.CASE_INSENSITIVE);
		Matcher addColumnMatcher = addColumnPtrn.matcher(alterTableCommandSQL);

		Pattern dropColumnPtrn = Pattern.compile("ALTER\\s+TABLE\\s+(" + identifierNamePtrn + "([.])?" + identifierNamePtrn +
				")\\s+DROP\\s+(COLUMN\\s+)?" + identifierNamePtrn + "(\\s+RESTRICT)?", Pattern.CASE_INSENSITIVE);
		Matcher dropColumnMatcher = dropColumnPtrn.matcher(alterTableCommandSQL);

		Pattern renameColumnPtrn = Pattern.compile("ALTER\\s+TABLE\\s+(" + identifierNamePtrn + "([.])?" + identifierNamePtrn +
				")\\s+RENAME\\s+(COLUMN\\s+)?" + identifierNamePtrn + "\\s+TO\\s+" + identifierNamePtrn, Pattern.CASE_INSENSITIVE);
		Matcher renameColumnMatcher = renameColumnPtrn.matcher(alterTableCommandSQL);

		//	Table Name Group: 1
		//	Column Name Group: 12
		//	Data Type Group: 18
		//	Default/Constraint/Expression Group: 24
		Pattern alterColumnTypePtrn = Pattern.compile("ALTER\\s+TABLE\\s+(" + identifierNamePtrn + "([.])?" + identifierNamePtrn +
				")\\s+ALTER\\s+(COLUMN\\s+)?(" + identifierNamePtrn + ")\\s+(SET\\s+DATA\\s+)?TYPE\\s+(" 
				+ identifierNamePtrn + "\\s*([(]\\d+[)])?)((\\s+COLLATE\\s+(" + identifierNamePtrn + ")\\s+)?" 
				+ "\\s*(USING\\s+(" + identifierNamePtrn + ")\\s*)?)(;)?", Pattern.CASE_INSENSITIVE);
		Matcher alterColumnTypeMatcher = alterColumnTypePtrn.matcher(alterTableCommandSQL);

		//	Table Name Group: 1
		//	Column Name Group: 12
		//	Action Type Group: 16
		//	Default Value Group: 17
		Pattern alterColumnDefaultPtrn = Pattern.compile("ALTER\\s+TABLE\\s+(" + identifierNamePtrn + "([.])?" + identifierNamePtrn +
				")\\s+ALTER\\s+(COLUMN\\s+)?" + identifierNamePtrn + "\\s+(SET|DROP)\\s+DEFAULT(\\s+" 
				+ identifierNamePtrn + ")?", Pattern.CASE_INSENSITIVE);
		Matcher alterColumnDefaultMatcher = alterColumnDefaultPtrn.matcher(alterTableCommandSQL);

		Pattern alterColumnNotNullPtrn = Pattern.compile("ALTER\\s+TABLE\\s+(" + identifierNamePtrn + "([.])?" + identifierNamePtrn +
				")\\s+ALTER\\s+(COLUMN\\s+)?" + identifierNamePtrn + "\\s+(SET|DROP)\\s+NOT\\s+NULL", Pattern.CASE_INSENSITIVE);
		Matcher alterColumnNotNullMatcher = alterColumnNotNullPtrn.matcher(alterTableCommandSQL);
		
		try
		{
			if(addColumnMatcher.matches()){
				if(!addColumnMatcher.group(1).equals(tableName))
				{
					throw new RepException("publisher.replicate_ddl_invalid_table", new Object[]{addColumnMatcher.group(1)});
				}
				// For ADD, group 16 spans the data type with any size, array brackets and NULL/NOT
				// NULL, while group 27 holds the trailing DEFAULT and other words. For example,
				// "ALTER TABLE s.t ADD c varchar(10) NOT NULL" gives type "varchar(10) NOT NULL"
				// and group 27 empty.
				return new AlterTableCommand(ALTER_TABLE_ACTION_TYPE.ADD, TABLE_OBJECT_TYPE.COLUMN, 
						addColumnMatcher.group(1), addColumnMatcher.group(12), addColumnMatcher.group(16), 
						addColumnMatcher.group(27), null);
			}
			else if(dropColumnMatcher.matches()){
				if(!dropColumnMatcher.group(1).equals(tableName))
				{
					throw new RepException("publisher.replicate_ddl_invalid_table", new Object[]{dropColumnMatcher.group(1)});
				}
				return new AlterTableCommand(ALTER_TABLE_ACTION_TYPE.DROP, TABLE_OBJECT_TYPE.COLUMN, 
						dropColumnMatcher.group(1), dropColumnMatcher.group(12), null, null, null);
			}
			else if(renameColumnMatcher.matches()){
				if(!renameColumnMatcher.group(1).equals(tableName))
				{
					throw new RepException("publisher.replicate_ddl_invalid_table", new Object[]{renameColumnMatcher.group(1)});
				}
				// In the rename pattern the old name is group 12 and the name after TO is group
				// 16, which becomes the new column name.
				return new AlterTableCommand(ALTER_TABLE_ACTION_TYPE.RENAME, TABLE_OBJECT_TYPE.COLUMN, 
						renameColumnMatcher.group(1), renameColumnMatcher.group(12), null, null, renameColumnMatcher.group(16));
			}
			else if(alterColumnTypeMatcher.matches())
			{
				if(!alterColumnTypeMatcher.group(1).equals(tableName))
				{
					throw new RepException("publisher.replicate_ddl_invalid_table", new Object[]{alterColumnTypeMatcher.group(1)});
				}
				return new AlterTableCommand(ALTER_TABLE_ACTION_TYPE.ALTER_TYPE, TABLE_OBJECT_TYPE.COLUMN, 
						alterColumnTypeMatcher.group(1), alterColumnTypeMatcher.group(12), alterColumnTypeMatcher.group(18), 
						alterColumnTypeMatcher.group(24), null);
			}
			else if(alterColumnDefaultMatcher.matches())
			{
				if(!alterColumnDefaultMatcher.group(1).equals(tableName))
				{
					throw new RepException("publisher.replicate_ddl_invalid_table", new Object[]{alterColumnDefaultMatcher.group(1)});
				}
				// Group 16 is the SET|DROP keyword. For SET, group 17 keeps the whitespace in
				// front of the value, so "SET DEFAULT 5" stores " 5".
				String defaultAction = alterColumnDefaultMatcher.group(16);
				ALTER_TABLE_ACTION_TYPE alterTableActionType = defaultAction.equalsIgnoreCase("SET") ? 
						ALTER_TABLE_ACTION_TYPE.ALTER_SET_DEFAULT : ALTER_TABLE_ACTION_TYPE.ALTER_DROP_DEFAULT;
				return new AlterTableCommand(alterTableActionType, TABLE_OBJECT_TYPE.COLUMN, 
						alterColumnDefaultMatcher.group(1), alterColumnDefaultMatcher.group(12), null, 
						alterColumnDefaultMatcher.group(17), null);
			}
			else if(alterColumnNotNullMatcher.matches())
			{
				if(!alterColumnNotNullMatcher.group(1).equals(tableName))
				{
					throw new RepException("publisher.replicate_ddl_invalid_table", new Object[]{alterColumnNotNullMatcher.group(1)});
				}
				String defaultAction = alterColumnNotNullMatcher.group(16);
				ALTER_TABLE_ACTION_TYPE alterTableActionType = defaultAction.equalsIgnoreCase("SET") ? 
						ALTER_TABLE_ACTION_TYPE.ALTER_SET_NOT_NULL : ALTER_TABLE_ACTION_TYPE.ALTER_DROP_NOT_NULL;
				return new AlterTableCommand(alterTableActionType, TABLE_OBJECT_TYPE.COLUMN, 
						alterColumnNotNullMatcher.group(1), alterColumnNotNullMatcher.group(12), null, null, null);
	
			}
			else
			{
				throw new RepException("The DDL command '" + alterTableCommandSQL + "' is not supported.");			

			}
		}
		catch(IllegalStateException ise)
		{
			// Failures from the matcher are reported with the same unsupported-command message as
			// the fall-through branch.
			throw new RepException("The DDL command '" + alterTableCommandSQL + "' is not supported.");
		}
	}
	
	/**
	 * Writes the SQL to a uniquely named file under Utility.getTempPath(), lexes and parses it
	 * with the generated ReplicateDDL grammar, and lets the custom visitor build the result. Any
	 * exception, including a parse error raised by the custom error strategy, is wrapped in a
	 * RepException.
	 */
	@Override
	public AlterTableCommand parseAlterTableCommand(String alterTableCommandSQL, String tableName) throws RepException
	{
		File tmpDDLFile = null;
		PrintWriter tmpDDLFileWriter = null;
		
		try
		{			
			// Every call writes and then deletes its own uniquely named file.
			tmpDDLFile = File.createTempFile("xdb_alter_ddl", ".sql", new File(Utility.getTempPath()));
			String tmpDDLFilePath = tmpDDLFile.getAbsolutePath();
			
			// Write the DDL command to a temp file that is then fed to ANTLR.
			if(!tmpDDLFile.exists())
			{
				tmpDDLFile.createNewFile();
			}
			tmpDDLFileWriter = new PrintWriter(new FileOutputStream(tmpDDLFile), true);
			tmpDDLFileWriter.write(alterTableCommandSQL);
			// Closing before parsing flushes the text to disk; nulling the field stops the finally
			// block from closing it again.
			tmpDDLFileWriter.close();
			tmpDDLFileWriter = null;
			
			// Now parse the DDL file.
	        ANTLRFileStream stream = new ANTLRFileStream(tmpDDLFilePath);
	        ReplicateDDLLexer lexer = new ReplicateDDLLexer(stream);
	        TokenStream tokens = new CommonTokenStream(lexer);
	        ReplicateDDLParser parser = new ReplicateDDLParser(tokens);
	        parser.setErrorHandler(new ReplicateDDLCustomErrorStrategy());
			parser.setBuildParseTree(true); 
			ParserRuleContext prc = parser.parse();
			
			// Run custom visitor to build the sql parse tree.
			ReplicateDDLCustomVisitor visitor = new ReplicateDDLCustomVisitor();
			visitor.visit(prc);
					        
			return visitor.getAlterTableCommand();
		}
		catch(Exception ex)
		{
			throw new RepException(ex);
		}
		finally
		{
			// Cleanup errors are swallowed so they cannot replace the result or the exception
			// already in flight.
			try
			{
				// Close writer if open.
				if(tmpDDLFileWriter != null)
				{
					tmpDDLFileWriter.close(); 
				}
				
				//Clean if possible.
				if(tmpDDLFile != null)
					tmpDDLFile.delete();
			}
			catch(Exception e)
			{ }
		}
	}

	/**
	 * Renders one statement per action with names and types appended as given, so callers supply
	 * any quoting. For example, ADD with table "public.t", column "c", type "integer" and a null
	 * constraint gives "ALTER TABLE public.t ADD COLUMN c integer;". newColName is used only by
	 * RENAME, and colType only by ADD and ALTER_TYPE.
	 */
	@Override
	public String constructAlterTableCommand(ALTER_TABLE_ACTION_TYPE alterAction, TABLE_OBJECT_TYPE tableObject, String tableName,
			String colName, String colType, String colConstraint, String newColName)
			throws RepException 
	{
		StringBuilder alterTableCommand = new StringBuilder("ALTER TABLE ");
		
		switch(alterAction)
		{
		case ADD:
			alterTableCommand.append(tableName).append(" ADD COLUMN ").append(colName).append(" ").append(colType);
			if(colConstraint != null){
				alterTableCommand.append(" ").append(colConstraint);
			}
			break;
			
		case DROP:
			alterTableCommand.append(tableName).append(" DROP COLUMN ").append(colName);
			break;

		case RENAME:
			alterTableCommand.append(tableName).append(" RENAME COLUMN ").append(colName).append(" TO ").append(newColName);
			break;
			
		case ALTER_TYPE:
			alterTableCommand.append(tableName).append(" ALTER COLUMN ").append(colName).
			append(" TYPE ").append(colType);
			if(colConstraint != null)
				alterTableCommand.append(" ").append(colConstraint);
			break;
			
		case ALTER_SET_DEFAULT:
			// colConstraint carries the default expression here rather than a constraint.
			alterTableCommand.append(tableName).append(" ALTER COLUMN ").append(colName).
			append(" SET DEFAULT ").append(colConstraint);
			break;
			
		case ALTER_DROP_DEFAULT:
			alterTableCommand.append(tableName).append(" ALTER COLUMN ").append(colName).
			append(" DROP DEFAULT");
			break;
			
		case ALTER_SET_NOT_NULL:
			alterTableCommand.append(tableName).append(" ALTER COLUMN ").append(colName).
			append(" SET NOT NULL");
			break;
			
		case ALTER_DROP_NOT_NULL:
			alterTableCommand.append(tableName).append(" ALTER COLUMN ").append(colName).
			append(" DROP NOT NULL");
			break;	
			
		default:
			throw new RepException("Alter action " + alterAction.toString() + " is not supported.");
		}
		
		//Terminate DDL command with semicolon.
		alterTableCommand.append(";");
		
		return alterTableCommand.toString();
	}
	
	/**
	 * Returns the pg_database oid for an exact name match, or 0 when no database has that name.
	 */
	@Override
	public long readDatabaseOID(Connection conn, String databaseName)
			throws SQLException, RepException 
	{
		ResultSet rs = null;
		PreparedStatement stmt = null;

		try
		{
			String query = "SELECT oid FROM pg_database WHERE datname = ?";
			stmt = conn.prepareStatement(query);
			stmt.setString(1, databaseName);
			
			rs = stmt.executeQuery();
			if(rs.next())
			{
				return rs.getLong(1);
			}
		}
		finally
		{
			RREPConnection.closeResultSet(rs);
			RREPConnection.closeStatement(stmt);
		}
		return 0;
	}
	
	/**
	 * Converts the server's "X/Y" hex LSN text to a long. isEPAS picks the project's
	 * LogSequenceNumber class over the PostgreSQL JDBC driver's class of the same name.
	 */
	public static long readPGCurrentWALLocationAsLong(Connection conn, boolean isEPAS) throws RepException, SQLException
	{
		String currentWALLocation = readPGCurrentWALLocation(conn);
			
		if (isEPAS)
			return LogSequenceNumber.valueOf(currentWALLocation).asLong();
		else
			return org.postgresql.replication.LogSequenceNumber.valueOf(currentWALLocation).asLong();	
	}

	// Server versions 10 and later use the WAL function name instead of the xlog one.
	public static String readPGCurrentWALLocation(Connection conn) throws SQLException
	{
		// Major version 10 and above selects pg_current_wal_lsn; 9.x and older use
		// pg_current_xlog_location.
		boolean pgVer10OrLater = getDBServerMajorVersion(conn) > 9;

		String currentWALLSNQuery = pgVer10OrLater 
				? "SELECT * FROM pg_current_wal_lsn()" 
				: "SELECT * FROM pg_current_xlog_location()";
		
		try (Statement stmt = conn.createStatement();
			ResultSet rs = stmt.executeQuery(currentWALLSNQuery)
		)
		{
			// A missing row raises an unchecked IllegalStateException, which is not in the throws
			// clause.
			if (rs.next())
				return rs.getString(1);
			else
				throw new IllegalStateException("A valid xlog/WAL location cannot be read.");
		}
	}
	
	/**
	 * txid_current assigns the session's transaction an id if it has none yet and returns the
	 * epoch-extended 64-bit value.
	 */
	public static long readPGCurrentTXID(Connection conn) throws SQLException
	{
		String currentTXIDQuery = "SELECT * FROM txid_current()";
		
		try (Statement stmt = conn.createStatement();
			ResultSet rs = stmt.executeQuery(currentTXIDQuery)
		)
		{
			if (rs.next())
				return rs.getLong(1);
			else
				throw new IllegalStateException("Current txid cannot be read.");
		}
	}
	
	/**
	 * Comes from JDBC metadata, so 9.6 reports 9 and 12.3 reports 12.
	 */
	public static int getDBServerMajorVersion(Connection conn) throws SQLException {
		return conn.getMetaData().getDatabaseMajorVersion();		
	}
	
	/**
	 * Drops the text after the last hyphen (if that hyphen is not at index 0), joins the remaining
	 * parts and parses the result as hex. For example, "00000003-0000001A-1" becomes
	 * "000000030000001A", which is 3*2^32+26 = 12884901914; with no hyphen, "1A" gives 26. Non-hex
	 * text throws NumberFormatException.
	 */
	public static long extractXIDFromExpSnapshotID(String snapshotId) {
        int lastHyphenIndex = snapshotId.lastIndexOf("-");
        if(lastHyphenIndex > 0) {
        	snapshotId = snapshotId.substring(0, lastHyphenIndex);
        }
        
        String arrExportedSnapshotId[] = snapshotId.split("-");                     
        StringBuilder xidString = new StringBuilder();
               
        for(String exportedSnapshotId : arrExportedSnapshotId) {
        	xidString.append(exportedSnapshotId);
        }
                
        return Long.parseLong(xidString.toString(), 16);
	}
	
	public static Timestamp readXIDCommitTimestamp(Connection conn, String xid) throws SQLException, RepException
	{
		ResultSet rs = null;
		PreparedStatement stmt = null;

		try
		{
			// The ?::xid cast turns the string parameter into an xid. getTimestamp yields null
			// when the function returns SQL null, and the method also returns null when no row
			// comes back.
			String query = "SELECT pg_xact_commit_timestamp(?::xid)";
			stmt = conn.prepareStatement(query);
			stmt.setString(1, xid);
			
			rs = stmt.executeQuery();
			if(rs.next())
			{
				return rs.getTimestamp(1);
			}
		}
		finally
		{
			RREPConnection.closeResultSet(rs);
			RREPConnection.closeStatement(stmt);
		}
		return null;
	}
}
