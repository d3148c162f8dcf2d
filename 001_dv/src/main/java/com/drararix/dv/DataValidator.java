package com.drararix.dv;

import com.drararix.dv.database.DatabaseInformation;
import com.drararix.dv.util.ConfirmedError;
import com.drararix.dv.util.DataValidationSummary;
import com.drararix.dv.util.DataValidatorException;
import com.drararix.dv.util.ReportingManager;
import com.drararix.dv.util.Utilities;
import com.drararix.dv.util.ValidationError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Set;

/*****************************************************************************************
 * DataValidator - This class provides the Data Validation Service and it implements the
 * IDataValidator interface. It is implemented as a Singleton class. 
 ****************************************************************************************/
public class DataValidator implements IDataValidator
{
    /**
     * Singleton Class Instance
     */
    private static DataValidator instance = null;

    
    /**
     * number of records to fetch for each iteration of the table records
     */
    private int batchSize;   
    
    /**
     * Each class provides support for the thread to access the database for
     * any operation.
     */
    private SourceDataProvider sourceDataProvider;
    private TargetDataProvider targetDataProvider;
    
    /** 
     * Used to coordinate/synchronize the source database table record and the target
     * database table record.
     */
    private DataBufferMonitor sourceBufferMonitor = new DataBufferMonitor("Source database buffer monitor.");
    private DataBufferMonitor targetBufferMonitor = new DataBufferMonitor("Target database buffer monitor.");
    
    /**
     * Store the list of tables to be validated (if any)
     */
    private String includeTables=null;
    
    /**
     * Store the list of tables to be excluded from validation (if any)
     */
    private String excludeTables=null;
    
    private ReportingManager rmInstance = null;
    
    private ArrayList<ConfirmedError> confirmedErrorList = new ArrayList<ConfirmedError>();
    private ArrayList<String> missingTablesList =  new ArrayList<String>();
    private ArrayList<String> tablesWithPkErrors = new ArrayList<String>();
    private ArrayList<String> tablesWithNoValidationCol = new ArrayList<String>();
    
    /**
     * used to derive the summary of the overall validation process.
     */
    private long tablesCount = 0;
    private long allRowsCount = 0;
    private long allErrorsCount = 0;
    
    /**
     * Control how rows that differ between source and target are reported.
     */
    private boolean skipRowsOnlyInSource = false;
    private boolean skipRowsOnlyInTarget = false; 
    private boolean skipRowsInBoth = false;
    private boolean useOraCase = false;
    private int fetchSize = 500;
    private boolean ignoreColWidth = false;
    
    // Working variables reused for every table that is validated.
    private Hashtable<String, Long> sourceRecords = null;
    private Hashtable<String, Long> targetRecords = null;
    private Hashtable<String, Long> emptyHashtable = new Hashtable<String, Long>();
    private ArrayList<String> allRecords = new ArrayList<String>();
    private ArrayList<ValidationError> errorList = new ArrayList<ValidationError>();
    private int allTablesRowsCount = 0;
    /**
     * Since it is a singleton class (we need only one instance of this class
     * through out its existence), the constructor is made private
     */
    private DataValidator()
    {
    }   // end of constructor
    
    
    /** Since it is a singleton class, this method has been provided to get the instance
     * of this class.
     * 
     * @return instance of this current class.
     */
    public static DataValidator getInstance()
    {
        if( instance != null )
        {
            return instance;
        }
        else
        {
            // The instance is created on the first call, and later calls return the same object,
            // so its fields persist between runs.
            instance = new DataValidator();
            return instance;
        }
    }   // end of the method - getInstance
    
    
    /*************************************************************************************
     * cleanupDataValidator - closes the connection, cleans up and free the resources.
     *************************************************************************************/
    public void cleanupDataValidator()
    {
    	if(rmInstance != null)
    	{
    		rmInstance.cleanupReportingManager();
    	}
    	
    	if(sourceDataProvider != null)
    	{
    		sourceDataProvider.cleanupDataProvider();
    	}
    	
    	if(targetDataProvider != null)
    	{
    		targetDataProvider.cleanupDataProvider();
    	}	
    	
    	confirmedErrorList.clear();
    	missingTablesList.clear();
    	tablesWithPkErrors.clear();
    	tablesWithNoValidationCol.clear();
    	allErrorsCount = 0;
    	allTablesRowsCount = 0;
    }	// end of cleanupDataValidator()
    
    /**************************************************************************************
       Initialize the Data Validator
    **************************************************************************************/
    public void initializeDataValidator(int batchSize, String loggingDirPath, DatabaseInformation sourceChoice, DatabaseInformation targetChoice,String includeTables, String excludeTables, boolean displaySummary, boolean testAutomaton, boolean trimAttrValue, boolean skipRowsOnlyInSource, boolean skipRowsOnlyInTarget, boolean skipRowsInBoth, boolean useOraCase, int fetchSize, boolean ignoreColWidth) throws DataValidatorException
    {
        this.batchSize = batchSize;
        this.includeTables=includeTables;
        this.excludeTables=excludeTables;
        this.fetchSize = fetchSize;
        
        rmInstance = ReportingManager.getInstance();
        
        rmInstance.initializeReportingSystem(loggingDirPath, sourceChoice, targetChoice, displaySummary, testAutomaton);
        
        rmInstance.reportDataValidatorInitializaion();
        
        sourceDataProvider = new SourceDataProvider(sourceChoice, sourceBufferMonitor, trimAttrValue);
        
    	targetDataProvider = new TargetDataProvider(targetChoice, targetBufferMonitor, trimAttrValue);
        
    	this.skipRowsOnlyInSource = skipRowsOnlyInSource;
    	
    	this.skipRowsOnlyInTarget = skipRowsOnlyInTarget;
    	
    	this.skipRowsInBoth = skipRowsInBoth;
    	
    	this.ignoreColWidth = ignoreColWidth;
     
    	this.useOraCase = useOraCase;
    }	// end of initializeDataValidator()
    
    
    /**
     * getConfirmedErrorsList
     */
    @Override
    public ArrayList getConfirmedErrorsList()
    {
        return this.confirmedErrorList;
    }   // end of getConfirmedErrorsList
    
    
    /**
    * @return  the sourceDataProvider
    */
   @Override
   public SourceDataProvider getSourceDataProvider()
   {
       return this.sourceDataProvider;
   }   // end of getSourceDataProvider()

   
   /**
    * @return  the targetDataProvider
    */
   @Override
   public TargetDataProvider getTargetDataProvider()
   {
       return this.targetDataProvider;
   }   // end of getTargetDataProvider()
   
 
   /*****************************************************************************************
    * startDataValidationProcess - Start the Data Validation Process
    ***************************************************************************************/
   public void startDataValidationProcess()
   {
	   try
	   {	   
		   // Report the start of the validation.
	       rmInstance.reportDataValidatorCommencement();
	       
	       // This counts every listed table, including those later skipped as missing or for key
	       // or column limits.
	       int tablesValidated = 0;
	       
	       // get the list of source database tables to validate
	       for (String table : sourceDataProvider.getDataValidationTablesList(includeTables, excludeTables))
	       {
	 		   ++tablesValidated;
	 	  
	 		   // Table Started
	 		   rmInstance.reportOutput("Validating Table " + table.toUpperCase());
	 		   
	 		   //If table name is double quoted then it is case sensitive and has to be replicated as it is otherwise if not double quoted then convert to default case which is defined for each db type
	 		   boolean tableContainsDoubleQuotes = Utilities.isCaseSensitive(table, sourceDataProvider.getDatabaseType(), false);
	 		   
	 		   // Check if table does not exists on the target
			   String targettablename = (tableContainsDoubleQuotes || useOraCase) ? table
					   : Utilities.convertToDefaultCase(table, targetDataProvider
							   .getDatabaseType());
	 		   // The table is looked up under the name computed above: as given when quoted or
	 		   // when useOraCase is set, otherwise in the target's default case. A missing table
	 		   // is recorded and skipped before any query is prepared.
	 		   if (targetDataProvider.doesTableExistAtDBMS(targettablename)== false)
	 		   {	
	 			   missingTablesList.add(table);
	 			   rmInstance.reportOutput("\tTable not validated as it does not exist on the target database.\n");
	 			   continue;
	 		   }
	 		   
	 		   try
	 		   {
	 			   Hashtable htsourceColumnsList;

	 			   String sourcetablename = ((tableContainsDoubleQuotes || useOraCase) ? table
				   : Utilities.convertToDefaultCase(table, sourceDataProvider
						   .getDatabaseType()));
	 			   
	 		       // Get the list of non supported column names for source based on source db type and target
	 		       htsourceColumnsList = sourceDataProvider.getExcludedColumnListFor(sourcetablename, targetDataProvider.getDatabaseType());

	 		       // The keys match the source map. Each name is converted to the target's default
	 		       // case unless it is case-sensitive by the source database's rules, so both
	 		       // queries are built from the same columns.
	 		       Hashtable<Integer, String> htTargetColumnsList = new Hashtable<Integer, String>();
	 	           for (Integer key : (Set<Integer>) htsourceColumnsList.keySet())
	 	           {
	 	               String colname = (String)htsourceColumnsList.get(key);
	 	               String targetColName = Utilities.isCaseSensitive(colname, sourceDataProvider.getDatabaseType(), false)?colname:Utilities.convertToDefaultCase(colname, targetDataProvider.getDatabaseType());
	 	               htTargetColumnsList.put(key, targetColName);
	 	           }

	   
	 		       // Initialize the SQL Query with the excluded column list
	 		       sourceDataProvider.initializeSQLQuery(batchSize, sourcetablename, htsourceColumnsList);
	 		       targetDataProvider.initializeSQLQuery(batchSize, targettablename, htTargetColumnsList);
	 		   }
	 		   catch (DataValidatorException dve) 
	 		   {
		    	   // A primary key problem, or a table with no comparable columns, skips only this
		    	   // table. Any other DataValidatorException is rethrown and ends the whole run in
		    	   // the outer catch.
		    	   if(dve.isMessageCode("not_supported_datatype_as_pk") || dve.isMessageCode("no_pk_exist"))
		    	   {
		    		   tablesWithPkErrors.add(table);
		    		   rmInstance.reportOutput("\tTable not validated because the table has primary key limitation.\n");
		    		   continue;
		    	   }
		    	   else if(dve.isMessageCode("no_col_for_validation"))
		    	   {
		    		   tablesWithNoValidationCol.add(table);
		    		   rmInstance.reportOutput("\tTable not validated because it contains all non supported datatypes.\n");
		    		   continue;
		    	   }
		    	   else
		    	   {
		    		   throw dve;
		    	   }
	 		   } 
	           
	 		   // Both producers must be started before validateSourceAndTargetDataFor, which
	 		   // blocks on both monitors until data or completion arrives.
	 		   sourceDataProvider.startFetchingData();
	 		   targetDataProvider.startFetchingData();

	 		   // Execution will be in this loop till the above two threads completes
	 		   validateSourceAndTargetDataFor(table);
	 		   // A fetch that failed partway delivered only part of the table, so the run ends
	 		   // with its error rather than reporting the rest as differences.
	 		   if (sourceDataProvider.fetchError != null)
	 			   throw sourceDataProvider.fetchError;
	 		   if (targetDataProvider.fetchError != null)
	 			   throw targetDataProvider.fetchError;
	 		   
	 		   // Process the source and target results and confirm the missing rows in source and target
	 		   finalizeConfirmedErrorsListFor(table);

	 		   rmInstance.reportTableValiationResultFor(this, table);
	 		   
	 		   // Clear the validation errors for modification with next set of validation errors.
	 		   errorList.clear();
	       }// End of Table Names List
	       
	       // Information about all tables is logged only after all tables has been checked.
	       rmInstance.displayDataValidatorSummary(new DataValidationSummary(tablesValidated,allTablesRowsCount,allErrorsCount,missingTablesList,tablesWithPkErrors,tablesWithNoValidationCol));
	   }
	   catch(Exception e)
	   {
		   // Any failure ends the run for the remaining tables and the summary is not displayed;
		   // only the message is reported.
		   rmInstance.reportOutput(e.getMessage() + "\n");      
	   }
   }
   
   
   /**
    * Validate items from both the source and target and compare. For the tables having rows
    * more than the maximum size of the buffer, this procedure will keep waiting for the
    * records to be filled into the buffer and then compares both the source and target table
    * records. It is an endless loop until the both source and target table records
    * completely finishes copying.
    * 
    * @param tablename
    */
   private void validateSourceAndTargetDataFor(String tablename)
   {   
	   int table_row_count = 0;

       // Continue to compare until both the source and target buffers complete its activities
       // or the table records completes its copying to both the buffer. 
       try 	// to quarantee cleanup of all data structures
       {
	       // This runs until both sides are drained. A side that has finished returns null and is
	       // replaced by the empty table, so its keys read as missing while the other side is
	       // still delivering.
	       while(sourceBufferMonitor.hasMoreRecord() || targetBufferMonitor.hasMoreRecord())
	       {
	           sourceRecords = sourceBufferMonitor.getTableRecords();
	           if(sourceRecords == null)
	           {
	        	   // The shared empty table stands in for a finished side; it is cleared with the
	        	   // others but never filled.
	        	   sourceRecords = emptyHashtable;
	           }
	           
	           targetRecords = targetBufferMonitor.getTableRecords();
	           if(targetRecords == null)
	           {
	        	   targetRecords = emptyHashtable;
	           }

	           // If unable to retrieve any data from both the buffer, loop again in the hope of getting data later
	           if(sourceRecords.size() == 0 && targetRecords.size() == 0)
	           {
	        	   // Both sides gave nothing, so the loop condition rechecks whether either
	        	   // producer still has data.
	        	   continue;
	           }
	           
	           allRecords.addAll(sourceRecords.keySet());
	           // sourceSize is the number of source keys and targetSize the number of target keys.
	           // With 3 source and 4 target keys, allRecords holds 7, sourceSize is 3 and targetSize
	           // is 4.
	           int sourceSize = allRecords.size();
	           allRecords.addAll(targetRecords.keySet());
	           
	           int targetSize = allRecords.size() - sourceSize;
	           
	           // Sorting puts a key found on both sides next to its twin, so the lastKey check
	           // visits each key once.
	           Collections.sort(allRecords);

	           Long sourceCrcValue;
	           Long targetCrcValue;
	           
	           String lastKey = "";
	           for (int i=0; i<allRecords.size(); i++)
	           {
	        	   // Check for duplicate
	        	   if(allRecords.get(i).equals(lastKey))
	        	   {
	        		   continue;
	        	   }
	        	   
	        	   // Get Key
	        	   lastKey = allRecords.get(i);
	        	   
	        	   // Is this record present in source record
                   sourceCrcValue = sourceRecords.get(lastKey);
                   targetCrcValue = targetRecords.get(lastKey);
      
                   // Keys are compared only within one source batch and one target batch. A row
                   // fetched in different batches on each side therefore yields two errors here,
                   // which finalizeConfirmedErrorsListFor pairs up. The missing side is recorded
                   // with CRC 0.
                   if( sourceCrcValue == null )
                   {
                	   errorList.add(new ValidationError(lastKey, 0, targetCrcValue));
                   }
                   else if( targetCrcValue == null )
                   {
                	   errorList.add(new ValidationError(lastKey, sourceCrcValue, 0));
                   }
                   else if(!sourceCrcValue.equals(targetCrcValue))
                   {
                	   errorList.add(new ValidationError(lastKey, sourceCrcValue, targetCrcValue));
                   }
	           }	// for loop
        	   
        	   // Count the larger of the source and target batch sizes, as the same
        	   // primary keys may be present on both sides.
        	   table_row_count = table_row_count + (sourceSize>targetSize?sourceSize:targetSize);
        	   
              rmInstance.reportOutput("\tRows validated: " + table_row_count);
              
              // Cleanup the values for reuse in an upcoming loop.
              sourceRecords.clear();
              targetRecords.clear();
              allRecords.clear();
	       }
	       
	       // This is added only when the loop finishes, so an exception inside leaves the overall
	       // row count unchanged.
	       allTablesRowsCount = allTablesRowsCount + table_row_count;
       
       }
       finally
       {
    	   if(allRecords != null)
    	   {
    		   allRecords.clear();
    	   }
    	   
    	   // Clearing here also empties the Hashtable taken from the monitor, and the finally
    	   // block does it even when the comparison throws.
    	   if(sourceRecords != null)
    	   {
    		   sourceRecords.clear();
    	   }
    	   
    	   if(targetRecords != null)
    	   {
    		   targetRecords.clear();
    	   }
    	   
    	   // Garbage collect on the way out.
    	   System.gc();
       }	// try-finally
   }	// end of the method - validateSourceAndTargetDataFor
   
   
   /*********************************************************************
    * finalizeConfirmedErrorsListFor
    * @param tableName
    *********************************************************************/
   private void finalizeConfirmedErrorsListFor(String tableName)
   {
       try 
       {            
           // Sort the list of collected errors list
           Collections.sort(errorList);

           ValidationError error, nextError = null;
           
           // The list holds only the current table's errors; it is read by
           // reportTableValiationResultFor right after this call and emptied for the next table.
           confirmedErrorList.clear();
           
           for(int i=0; i<errorList.size(); i++)
           {
               error = errorList.get(i);
               
               // A source CRC of 0 marks a key that the target batch had but the matching source
               // batch lacked. When the next error has the same key, the row arrived in a
               // different batch on the source side. Its source CRC is compared with this target
               // CRC, a match is not reported, and both entries are consumed. For example, (K, 0,
               // 77) and (K, 77, 0) cancel, while (K, 0, 77) and (K, 12, 0) give one error
               // carrying 12 and 77.
               if( Long.parseLong(error.getConnnectionCRC(1)) == 0 )
               {
                  if( i < (errorList.size()-1) )
                  {
                     // Check for Duplicate
                     if( error.Key.equals(errorList.get(i+1).Key) )
                     {
                        if( error.getConnnectionCRC(2).equals(errorList.get(i+1).getConnnectionCRC(1)) == false )
                        {
                           confirmedErrorList.add(new ConfirmedError(tableName, error.Key, errorList.get(i+1).getConnnectionCRC(1), error.getConnnectionCRC(2)));
                        }

                        // skip the next one as we have already used
                        ++i;  
                     }
                     else
                     {
                        confirmedErrorList.add(new ConfirmedError(tableName, error.Key, 0, error.getConnnectionCRC(2)));
                     } // end of inner if-else - checking if error Key is the same.
                  }
                  else
                  {
                     // This is the last record
                     confirmedErrorList.add(new ConfirmedError(tableName, error.Key, 0, error.getConnnectionCRC(2)));
                  } // end of inner if-else - checking if this is not the last element.
               }   // end of if - ConnXCrc == 0
               else if( Long.parseLong(error.getConnnectionCRC(2) )== 0 )
               {
                  if( i < (errorList.size()-1) )
                  {
                     // Check for Duplicate
                     if( error.Key.equals(errorList.get(i+1).Key) )
                     {
                        if( error.getConnnectionCRC(1).equals(errorList.get(i+1).getConnnectionCRC(2)) == false )
                        {
                           confirmedErrorList.add(new ConfirmedError(tableName, error.Key, error.getConnnectionCRC(1), errorList.get(i+1).getConnnectionCRC(2)));
                        }
                        
                        // skip the next one as we have already used
                        ++i;  
                     }
                     else
                     {
                        confirmedErrorList.add(new ConfirmedError(tableName, error.Key, error.getConnnectionCRC(1), 0));
                     }
                  }
                  else
                  {
                     // This is the last record
                     confirmedErrorList.add(new ConfirmedError(tableName, error.Key, error.getConnnectionCRC(1), 0));
                  } // end of inner if-else that check for key value of adjacent errorLists
               }
               else
               {
                  // Both sides had the key in the same batch pair and their CRCs differed.
                  confirmedErrorList.add(new ConfirmedError(tableName, error.Key, error.getConnnectionCRC(1), error.getConnnectionCRC(2)));
               } // end of outer if-else that checks and compares against 0
           }   // end of for loop
           
           //necessary to check for each table the detail of the error
           allErrorsCount = allErrorsCount + confirmedErrorList.size();
       }   // end of try
       catch(NumberFormatException n)
       {
    	   // A non-numeric CRC value stops the confirmation for this table.
       }	// end of try-catch. 
   }   // end of finalizeConfirmedErrorsListFor method
   
   
	public boolean isSkipRowsOnlyInSource() 
	{
		return skipRowsOnlyInSource;
	}


	public boolean isSkipRowsOnlyInTarget() 
	{
		return skipRowsOnlyInTarget;
	}


	public boolean isSkipRowsInBoth() 
	{
		return skipRowsInBoth;
	}
	
	public int getFetchSize()
	{
		return fetchSize;
	}
	
	public boolean isIgnoreColWidth()
	{
		return ignoreColWidth;
	}
}
