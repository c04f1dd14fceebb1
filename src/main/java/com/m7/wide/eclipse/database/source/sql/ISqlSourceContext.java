package com.m7.wide.eclipse.database.source.sql;

/**
 * Contract between editor and SQL Completion processor for 
 * retrieving SQL content matching
 */

public interface ISqlSourceContext {
	public String[] getReserverdWords();
	public String[] getTypes();
	public String[] getConstants();
	public String[] getFunctions();
	public String[] getPredicates();
	public String[] getTables();
	/**
	 * The hint's sqlTableNames lists the tables to draw columns from. It may be null.
	 */
	public String[] getColumns(SQLCompletionHint hint);
	public String[] getVerbs();
}
