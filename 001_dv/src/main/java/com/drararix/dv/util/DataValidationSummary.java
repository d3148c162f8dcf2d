/*
 * Carries the end-of-run totals into ReportingManager.displayDataValidatorSummary, which prints
 * the counts and the three table lists. That method subtracts the three list sizes from the table
 * count to get the validated-table count.
 */
package com.drararix.dv.util;

import java.util.ArrayList;

public class DataValidationSummary {

	int tablescount;
	long allrowscount;
	long allerrorscount;

	ArrayList<String> missingTablesList;
	ArrayList<String> tablesWithPkErrors;
	ArrayList<String> tablesWithNoValidationCol;

	/**
	 * The lists are stored as given, not copied. They must be non-null, because the summary
	 * display calls size() and iterates each one.
	 */
	public DataValidationSummary(int tableCount, long rowsCount, long errorsCount,
				ArrayList missTblCollection, ArrayList pkErrCollection, ArrayList nonSupCols) {

		tablescount = tableCount;
		allrowscount = rowsCount;
		allerrorscount = errorsCount;

		missingTablesList = missTblCollection;
		tablesWithPkErrors = pkErrCollection;
		tablesWithNoValidationCol = nonSupCols;
	}

	public int getTablesCount() {
		return tablescount;
	}

	public long getAllRowsCount() {
		return allrowscount;
	}

	public long getAllErrorsCount() {
		return allerrorscount;
	}

	public ArrayList<String> getAllMissingTablesList() {
		return missingTablesList;
	}

	public ArrayList<String> getAllPKMissingTablesList() {
		return tablesWithPkErrors;
	}

	public ArrayList<String> getTablesListWithOnlyNonSupportedCols() {
		return tablesWithNoValidationCol;
	}
}
