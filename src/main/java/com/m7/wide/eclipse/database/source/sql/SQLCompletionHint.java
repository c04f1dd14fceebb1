/*
 * Carries a completion position code plus optional table and column name lists.
 */
package com.m7.wide.eclipse.database.source.sql;

import java.util.List;

public class SQLCompletionHint {
	public SQLCompletionHint(int pos) {
		sqlPosition = pos;
	}

	public List sqlColumnNames = null;
	public List sqlTableNames = null;
	public int sqlPosition = -1;
}
