/*
 * A single shared instance writes run progress to the console and a timestamped .log file, and
 * writes mismatched rows to a .diff file in unified-diff style. initializeReportingSystem must run
 * first, because it opens both files and stores the database details and start time that later
 * methods use. Per table, reportTableValiationResultFor calls logErrorsInDiffFile, which advances
 * the line counters. displayDataValidatorSummary records the error total. cleanupReportingManager
 * then uses that total to stamp the diff header or delete the diff, closes the files, and resets
 * the counters. Every method builds its text in the one shared rmBuffer.
 */
package com.drararix.dv.util;

import com.drararix.dv.DataValidator;
import com.drararix.dv.IDataValidator;
import com.drararix.dv.SourceDataProvider;
import com.drararix.dv.TargetDataProvider;
import com.drararix.dv.database.DatabaseInformation;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.Date;

/**
 * A singleton class for managing reporting to console and file mechanisms
 * for the EnterpriseDB DataValidator tool.
 *
 */
public class ReportingManager
{
    /**
     * Created lazily by getInstance on first call.
     */
    private static ReportingManager instance = null;
    private Utilities uInstance = Utilities.getInstance();
    /**
     * Scratch buffer shared by all methods; each one clears it with setLength(0) before building
     * its text, and writes it out before returning.
     */
    private StringBuffer rmBuffer= new StringBuffer();

    /**
     * Set at initialization; used as the timestamp in the diff header lines and as the start point
     * for the elapsed time in the summary.
     */
    private Date vStartTime = null;
    private String loggingDirPath;
    private String diffLogFileName, outputLogFileName;
    private RandomAccessFile diffLogFile, outputLogFile;
    /**
     * In test mode, and in summary-only mode, most console and log output is suppressed; only the
     * commencement line and the summary still appear.
     */
    private boolean testAutomaton = false;
    private boolean displaySummary = false;
    private DatabaseInformation sourceDbInfo;
    private DatabaseInformation targetDbInfo;

    /**
     * Set by displayDataValidatorSummary. cleanupReportingManager reads it to decide whether
     * the diff file is kept.
     */
    private long allErrorsCount = 0;
    /**
     * Lines added to the diff after its three-line header: 4 per table block plus 1 per row line.
     * Together with the two side counters below, it fills the @@ line.
     */
    private long linesCount = 0;
    private long startingLine = 0;
    /**
     * Source-side lines ("-" rows plus table blocks); targetLineCount is the same for "+" rows.
     */
    private long sourceLineCount = 0;
    private long targetLineCount = 0;

    private ReportingManager() {
        //The constructor is private for singleton pattern implementation.
    }

    /**
     * Returns the same object on every call after the first.
     */
    public static ReportingManager getInstance() {
        if (instance != null)
        {
            return instance;
        }

        instance = new ReportingManager();
        return instance;
    }

    /**
     * Initialize the reporting mechanism.
     *
     * @param loggingDir logging directory to save the .diff and .log files
     * @param sourcDb source database details
     * @param targetDb target database details
     * @throws DataValidatorException exception placed within DataValidatorException class
     */
    public void initializeReportingSystem(String loggingDir, DatabaseInformation sourcDb, DatabaseInformation targetDb,
            boolean displaySum, boolean testAuto) throws DataValidatorException
    {
        // A null directory falls back to the relative path "logs".
        loggingDirPath = loggingDir == null ? "logs" : loggingDir;
        sourceDbInfo = sourcDb;
        targetDbInfo = targetDb;
        testAutomaton = testAuto;
        displaySummary = displaySum;
        vStartTime = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(vStartTime);
        int year    = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence the +1.
        int month   = (cal.get(Calendar.MONTH) + 1);
        int day     = cal.get(Calendar.DAY_OF_MONTH);
        int hour    = cal.get(Calendar.HOUR_OF_DAY);
        int min     = cal.get(Calendar.MINUTE);
        int sec     = cal.get(Calendar.SECOND);

        rmBuffer.setLength(0);
        // Builds yyyyMMdd-HHmmss with zero padding, so hour 9, minute 5, second 7 gives the time
        // part "090507".
        rmBuffer.append(year)
                .append((month < 10 ? "0" : "")).append(month)
                .append((day < 10 ? "0" : "")).append(day)
                .append("-")
                .append((hour < 10 ? "0" : "")).append(hour)
                .append((min < 10 ? "0" : "")).append(min)
                .append((sec < 10 ? "0" : "")).append(sec);

        // Both files share one stamp, so the .diff and .log of a run pair up by name.
        diffLogFileName = "datavalidator_" + rmBuffer + ".diff";
        outputLogFileName = "datavalidator_" + rmBuffer + ".log";

        diffLogFile = uInstance.getDataValidatorDiffFile(loggingDirPath, diffLogFileName);
        outputLogFile = uInstance.getDataValidatorDiffFile(loggingDirPath, outputLogFileName);

        //Write database metadata and title heading to the diffFile
        rmBuffer.setLength(0);

        try
        {
            // Header is a "---" line for the source type, a "+++" line for the target type, then a
            // line of spaces. The spaces reserve room that placeDiffFileHeaderText later
            // overwrites with the @@ line, so that text must stay no longer than the spaces.
            rmBuffer.append("---")
                    .append(sourceDbInfo.getDatabaseType()).append("\t").append(vStartTime).append("\n")
                    .append("+++")
                    .append(targetDbInfo.getDatabaseType()).append("\t").append(vStartTime).append("\n")
                    .append("                                                                                      \n");

            diffLogFile.write(rmBuffer.toString().getBytes());
        }
        catch (IOException ioe)
        {
            System.err.println("IOException during initialization for writing into diff and log file: " + ioe.getMessage());
            // Only the message text is kept; the IOException itself is not attached as the cause.
            throw new DataValidatorException(ioe.getMessage());
        }
    }

    /**
     * Closes the open RandomAccessFile.
     */
    public void cleanupReportingManager()
    {
        //Close the output log file and the diff file, deleting the diff file when there are no errors
        rmBuffer.setLength(0);
        // The log file is closed in every case; only the diff file depends on the error count.
        uInstance.closeDataValidatorFile(outputLogFile);
        // allErrorsCount is set only by displayDataValidatorSummary. If that method was not called
        // since the last cleanup, the count is 0 and the diff file is deleted.
        if (allErrorsCount > 0)
        {
            // The header is stamped before closing, because it needs the diff file still open for
            // seek and write.
            placeDiffFileHeaderText();
            uInstance.closeDataValidatorFile(diffLogFile);
        }
        else
        {
            uInstance.closeDataValidatorFile(diffLogFile);
            // The path is rebuilt from the same directory and name that were used to open the
            // file.
            File removeFile = new File(loggingDirPath + File.separator + diffLogFileName);
            removeFile.delete();
        }
        // Resets the counters so that the next run on this shared instance starts from zero.
        allErrorsCount = 0;
        linesCount = 0;
        sourceLineCount = 0;
        targetLineCount = 0;
    }

    /**
     * Reports to the console and the output log file that the new data validation
     * has been initialized.
     *
     */
    public void reportDataValidatorInitializaion()
    {
        // In test or summary-only mode the connection details are neither printed nor logged.
        if (testAutomaton || displaySummary)
        {
            return;
        }

        //Write database metadata and title heading to the consol and the output.log file
        rmBuffer.setLength(0);

        try
        {
            rmBuffer.append("\n").append("EnterpriseDB DataValidator Build 3").append("\n")
                    .append("----------------------------------------------------------------------------\n")
                    .append("Source and target databases connection information\n")
                    .append("----------------------------------------------------------------------------\n\n")
                    .append("Source database: \n\n")
                    .append("     DBMS:     ").append(sourceDbInfo.getDatabaseType()).append("\n")
                    .append("     Host:     ").append(sourceDbInfo.getHost()).append("\n")
                    .append("     Port:     ").append(sourceDbInfo.getPort()).append("\n")
                    .append("     Database: ").append(sourceDbInfo.getDatabase()).append("\n")
                    .append("     User:     ").append(sourceDbInfo.getUser()).append("\n\n")
                    .append("Target database: \n\n")
                    .append("     DBMS:     ").append(targetDbInfo.getDatabaseType()).append("\n")
                    .append("     Host:     ").append(targetDbInfo.getHost()).append("\n")
                    .append("     Port:     ").append(targetDbInfo.getPort()).append("\n")
                    .append("     Database: ").append(targetDbInfo.getDatabase()).append("\n")
                    .append("     User:     ").append(targetDbInfo.getUser()).append("\n\n");

            System.out.print(rmBuffer.toString());
            outputLogFile.write(rmBuffer.toString().getBytes());
        }
        catch (IOException ioe)
        {
            System.err.println("IOException during Initializaion  while writing source and target database connection details: " + ioe.getMessage());
        }
    }

    /**
     * Reports to the console and the output log file that the data validation
     * commenced.
     *
     */
    public void reportDataValidatorCommencement()
    {
        try
        {
            //Report that data validation started
            rmBuffer.setLength(0);
            // Unlike reportOutput, this runs in every mode; the quiet modes just get the shorter
            // form without rules.
            if (testAutomaton || displaySummary)
            {
                rmBuffer.append("Databases data validation process started...\n");
                rmBuffer.append("\n");
            }
            else
            {
                rmBuffer.append("----------------------------------------------------------------------------\n");
                rmBuffer.append("Databases data validation process started...\n");
                rmBuffer.append("----------------------------------------------------------------------------\n");
                rmBuffer.append("\n");
            }

            System.out.print(rmBuffer.toString());
            outputLogFile.write(rmBuffer.toString().getBytes());
        }
        catch (IOException ioe)
        {
            System.err.println("IOException during Data Validator commencement: " + ioe.getMessage());
        }
    }

    /**
     * Reports content to the console and the output log file.
     *
     * @param output the output string to be reported
     */
    public void reportOutput(String output)
    {
        // Silent in summary-only and test mode. This also hides table results.
        if (testAutomaton || displaySummary)
        {
            return;
        }

        try
        {
            rmBuffer.setLength(0);
            // A newline is always appended, so callers whose text already ends in "\n" produce a
            // blank line after it.
            rmBuffer.append(output).append("\n");

            // Write to log file
            outputLogFile.write(rmBuffer.toString().getBytes());

            //write to console
            System.out.print(rmBuffer.toString());
        }
        catch (IOException e)
        {
            // We cannot report that we have a problem in logging or the console
            // Print this to System.err
            System.err.println("IOException while reporting output: " + e.getMessage());
        }
    }

    /**
     * Reports the validation result of a table and logs its errors in the .diff file.
     *
     * @param dvObject the validator holding the confirmed errors
     * @param tableName name of the validated table
     */
    public void reportTableValiationResultFor(IDataValidator dvObject, String tableName)
    {
        // Counts every confirmed error, including rows that logErrorsInDiffFile later leaves out
        // because of the skip flags.
        int diffErrorSize = dvObject.getConfirmedErrorsList().size();

        rmBuffer.setLength(0);
        // For example, table EMP with 3 errors gives the "Finished validating table EMP with 3
        // errors." line followed by the logging notice.
        rmBuffer.append("\t").append("Finished validating table ").append(tableName).append(" with ").append(diffErrorSize).append(" errors.\n")
                    .append( diffErrorSize > 0 ? "\tLogging errors details in the diff file...\n" : "");

        reportOutput(rmBuffer.toString());

        // This runs in every mode: diff logging is not behind reportOutput's quiet-mode check.
        if (diffErrorSize > 0)
        {
            logErrorsInDiffFile(dvObject, tableName);
        }
    }

    /**
     * Prints a summary of the data validation to the console and the .log file.
     *
     * @param summary the object comprising the summary information
     */
    public void displayDataValidatorSummary(DataValidationSummary summary)
    {
        try
        {
            int allTablesCount = summary.getTablesCount();
            int missingTAblesCount = summary.getAllMissingTablesList().size();
            int pkErrTablesCount = summary.getAllPKMissingTablesList().size();
            int nonSpTablesCount = summary.getTablesListWithOnlyNonSupportedCols().size();
            // Kept in the field so that cleanupReportingManager can decide whether to keep the
            // diff file.
            allErrorsCount = summary.getAllErrorsCount();

            // Test mode prints the Result line first; it reads SUCCESS only when the error total
            // is exactly 0.
            if (testAutomaton)
            {
                System.out.println("Result: "+(allErrorsCount == 0 ? "SUCCESS" : "FAILURE"));
                System.out.println("");
            }

            rmBuffer.setLength(0);
            // The error total line and the completion banner appear only in normal mode.
            if (!displaySummary && !testAutomaton)
            {
                rmBuffer.append("\n")
                        .append("DataValidator found ").append(allErrorsCount).append(" error").append(allErrorsCount > 1 ? "s " : " ").append("across source and target databases.\n");
                if (allErrorsCount > 0)
                {
                    rmBuffer.append("For detailed error report see ").append(diffLogFileName).append(" file.\n");
                }
                    rmBuffer.append("\n")
                        .append("----------------------------------------------------------------------------\n")
                        .append("Data validation process has completed.\n")
                        .append("----------------------------------------------------------------------------\n")
                        .append("\n");
            }
            
            //Report Summary
            rmBuffer.append("****************************************************************************\n")
                    .append("                            DataValidator Summary                           \n")
                    .append("****************************************************************************\n\n");

            rmBuffer.append("\t\t").append(" All tables count: ").append(allTablesCount).append("\n\n");

            // Validated = all minus missing, primary-key and unsupported tables; for example 10 −
            // (1 + 2 + 0) = 7. This relies on the three lists not sharing table names.
            rmBuffer.append("\t\t").append(" Validated tables count: ").append(allTablesCount - (missingTAblesCount + pkErrTablesCount + nonSpTablesCount)).append("\n")
                    .append("\t\t").append(" Rows count: ").append(summary.getAllRowsCount()).append("\n")
                    .append("\t\t").append(" Errors count: ").append(summary.getAllErrorsCount()).append("\n\n");

            rmBuffer.append("\t\t").append(" Missing tables on the target database count: ").append(missingTAblesCount).append("\n");
            if (missingTAblesCount > 0)
            {
                rmBuffer.append("\t\t").append(" Tables list: ").append("\n");
                for (String t : summary.getAllMissingTablesList())
                {
                    // Each listed table is shown as the source schema name, a dot, and the
                    // upper-cased table name.
                    rmBuffer.append("\t\t").append("     - ").append(sourceDbInfo.getSchemaName()).append(".").append(t.toUpperCase()).append("\n");
                }
            }
            rmBuffer.append("\n");
                    
            rmBuffer.append("\t\t").append(" Tables having only unsupported datatypes count: ").append(nonSpTablesCount).append("\n");
            if (nonSpTablesCount > 0)
            {
                rmBuffer.append("\t\t").append(" Tables list: ").append("\n");
                for (String t : summary.getTablesListWithOnlyNonSupportedCols())
                {
                    rmBuffer.append("\t\t").append("     - ").append(sourceDbInfo.getSchemaName()).append(".").append(t.toUpperCase()).append("\n");
                } 
            }
            rmBuffer.append("\n");
            
            rmBuffer.append("\t\t").append(" Tables having primary key limitation count: ").append(pkErrTablesCount).append("\n");
            if (pkErrTablesCount > 0)
            {
                rmBuffer.append("\t\t").append(" Tables list: ").append("\n");
                for (String t : summary.getAllPKMissingTablesList())
                {
                    rmBuffer.append("\t\t").append("     - ").append(sourceDbInfo.getSchemaName()).append(".").append(t.toUpperCase()).append("\n");
                } 
            }
            rmBuffer.append("\n");

            // Timing is left out in test mode, which keeps that output the same from run to run.
            if (!testAutomaton)
            {
                Date vEndTime = new Date();
                long dateDiff = vEndTime.getTime() - vStartTime.getTime();
                // For example, 2500 ms gives 2.5 seconds, and 10000 rows over that time gives 4000
                // rows per second.
                double seconds = (double)dateDiff / 1000;
                long rowsPerSecond = Math.round((double)summary.getAllRowsCount() / seconds);
                rmBuffer.append("\t\t").append(" Total time(s): ").append(seconds).append("\n")
                        .append("\t\t").append(" Rows per second: ").append(rowsPerSecond).append("\n\n");
            }
            rmBuffer.append("****************************************************************************\n");
            
            //Write summary to the console and to the log file
            System.out.print(rmBuffer.toString());
            // The summary reaches both the console and the log in every mode.
            outputLogFile.write(rmBuffer.toString().getBytes());
        }
        catch (IOException ioe)
        {
            System.err.println("IOException while displaying Data Validator summary: " + ioe.getMessage());
        }
    }

    /**
     * Writes the hunk header line into the blank line reserved after the two
     * database lines at the start of the .diff file.
     */
    public void placeDiffFileHeaderText()
    {
        try
        {
            rmBuffer.setLength(0);
            // For example, one table with one row differing on both sides and one row only in the
            // source gives linesCount 6, source 6, target 5. That produces "@@ -6,6 +6,5 @@".
            rmBuffer.append("@@")
                    .append(" -").append(linesCount).append(",").append(sourceLineCount)
                    .append(" +").append(linesCount).append(",").append(targetLineCount)
                    .append(" ").append("@@");

            // Rewinds, then skips the "---" and "+++" lines, counting one extra byte per line for
            // its newline. The write lands on the reserved line of spaces and overwrites it in
            // place; any spaces left after the @@ text remain.
            diffLogFile.seek(0L);
            String dbInfo;
            int offset = 0;
            if (diffLogFile != null)
            {
                dbInfo = diffLogFile.readLine();
                if (dbInfo != null)
                {
                    offset += dbInfo.length() + 1; //+1 for the new line character
                }
                dbInfo = diffLogFile.readLine();
                if (dbInfo != null)
                {
                    offset += dbInfo.length() + 1; //+1 for the new line character
                }

                //Move to the place where we should stamp the new info
                diffLogFile.seek(offset);
                diffLogFile.write(rmBuffer.toString().getBytes());
            }
        }
        catch (IOException ioe)
        {
            System.err.println("IOException while writing header in difference file: " + ioe.getMessage());
        }
    }

    /**
     * Logs the table validation errors in the .diff file.
     *
     * @param validator IDataValidator object
     * @param tableName name of the table the has the errors
     */
    public void logErrorsInDiffFile(IDataValidator validator, String tableName)
    {
        SourceDataProvider srcDataProvider = validator.getSourceDataProvider();
        TargetDataProvider trgtDataProvider = validator.getTargetDataProvider();

        try
        {
            rmBuffer.setLength(0);
            // The table block opens with a blank line, a "Table:" line and the source provider's
            // column header. The counters advance by 4 for this block.
            rmBuffer.append("\n")
                .append("Table: ").append(tableName).append("\n")
                .append(validator.getSourceDataProvider().getTableHeaderFor(tableName)).append("\n");
            linesCount += 4;
            sourceLineCount += 4;
            targetLineCount += 4;

            // The skip flags come from the DataValidator singleton and decide which kinds of
            // mismatch are written.
            boolean skipOnlyInSource = DataValidator.getInstance().isSkipRowsOnlyInSource();
            boolean skipOnlyInTarget = DataValidator.getInstance().isSkipRowsOnlyInTarget();
            boolean skipInBoth = DataValidator.getInstance().isSkipRowsInBoth();
            boolean existsInSource, existsInTarget;

            for (ConfirmedError ve : validator.getConfirmedErrorsList())
            {
                // A checksum text of "0" means the row is absent on that side. A row present on
                // both sides is written as a "-" source line followed by a "+" target line.
                existsInSource = ve.getConnnectionCRC(1).equals("0") ? false : true;
                existsInTarget = ve.getConnnectionCRC(2).equals("0") ? false : true;

                if (existsInSource && existsInTarget)
                {
                    if (!skipInBoth)
                    {
                        linesCount += 1;
                        sourceLineCount += 1;
                        targetLineCount += 1;
                        rmBuffer.append("-").append(srcDataProvider.getDataRowWith(ve.Key)).append("\n");
                        rmBuffer.append("+").append(trgtDataProvider.getDataRowWith(ve.Key)).append("\n");
                    }
                }
                else
                {
                    // A row present on only one side gets only its own line, and only that side's
                    // counter moves along with linesCount.
                    if (existsInSource)
                    {
                        if (!skipOnlyInSource)
                        {
                            linesCount += 1;
                            sourceLineCount += 1;
                            rmBuffer.append("-").append(srcDataProvider.getDataRowWith(ve.Key)).append("\n");
                        }
                    }
                    else
                    {
                        if (!skipOnlyInTarget)
                        {
                            linesCount += 1;
                            targetLineCount += 1;
                            rmBuffer.append("+").append(trgtDataProvider.getDataRowWith(ve.Key)).append("\n");
                        }
                    }
                }

                // The buffer is written and cleared after each error. The table block goes out
                // with the first error even if that error itself is skipped.
                diffLogFile.write(rmBuffer.toString().getBytes());
                rmBuffer.setLength(0);
            }
        }
        catch (Exception ex)
        {
            // Any failure drops the remaining errors of this table. The message goes through
            // reportOutput, or to System.err in summary-only and test mode.
            if (testAutomaton || displaySummary)
            {
                System.err.println("Exception while logging errors of table " + tableName + " in difference file: " + ex.getMessage());
            }
            else
            {
                reportOutput(ex.getMessage() + "\n");
            }
        }
    }

}
