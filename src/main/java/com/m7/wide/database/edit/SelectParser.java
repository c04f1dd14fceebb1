/*
 * Parses one SQL SELECT string when the object is constructed and keeps its table list, its column
 * list and a flag that says whether the select reads from exactly one table with no join. A
 * character-level tokenizer (getNextToken, with one-step backtracking through unGetToken) feeds
 * parse. parse accepts a bare or parenthesised select and hands the select list to parseColumn and
 * the FROM list to parseTable. After parsing, column qualifiers that match a table alias are
 * rewritten to the real table name. A join keyword, a table count other than one, a missing
 * closing parenthesis, or trailing text in a select without FROM calls invalidate. getColumns then
 * filters the parsed columns for one table, or for a star reads the table's editable columns from
 * the Database.
 */
package com.m7.wide.database.edit;

import com.m7.util.ObjectUtil;
import com.m7.wide.LogMgr;
import com.m7.wide.database.Database;
import com.m7.wide.database.DatabaseColumn;
import com.m7.wide.database.DatabaseTable;
import com.m7.wide.database.DatabaseUtil;
import com.m7.wide.mldoc.parser.ScannerUtils;

import java.util.ArrayList;
import java.util.List;

/** This is a very simple parser of SQL SELECT statements.
 * It finds the tables and the columns of the select and
 * detects joins, which make the select non-simple.
 */
public class SelectParser {
	
	private String mSql = null;
	/**
	 * Filled by parseSelect; null before a select is seen and after invalidate, which
	 * getFirstTable and getColumns then report as null.
	 */
	private List mTables = null;
	private List mColumns = null;
	/**
	 * Set true in the constructor and afterwards only lowered: by a join keyword, by a table count
	 * other than one, or by invalidate.
	 */
	private boolean mIsSimpleSelect = false;
	
	/**
	 * Bounds of the token most recently returned by getNextToken; they are left unchanged when the
	 * end of input is reached.
	 */
	private int mOffsetStart;
	private int mCurrentOffset;
	/**
	 * Bounds as they were before the latest getNextToken call, so unGetToken can step back exactly
	 * one token; each read overwrites them, so two steps back are impossible.
	 */
	private int mParsedOffsetStart;
	private int mParsedOffset;
	/**
	 * A quote string of a single space is treated as no quoting, and quote handling in the
	 * tokenizer and in SqlToken is skipped.
	 */
	private String mQuoteStr;
	private Database mDatabase;
	
	public SelectParser(String sql, Database database) {
		mSql = sql;
		mIsSimpleSelect = true;
		mDatabase = database;
		
		// Must be set before parse, because the tokenizer compares characters against it.
		mQuoteStr = DatabaseUtil.getIdentifierQuoteString(mDatabase);		
		parse();
	}
	
	/** Is this a select from a single table only ? */
	public boolean isSimpleSelect() {
		return mIsSimpleSelect;
	}
	
	/** Fetch the first table in the list of Tables to select from. */
	public ParsedTable getFirstTable() {
		if (mTables != null && mTables.size() > 0)
			return (ParsedTable)mTables.get(0);
		
		return null;
	}
	
	/** Parsed columns from the select statement */
	public List getColumns(String tableName, Database database)
	{
		// A star anywhere in the select list wins: the columns collected so far are discarded and
		// the table's editable columns are read from the database instead.
		if (mColumns != null) {
			List result = new ArrayList();
			for (int i = 0; i < mColumns.size(); i++) {
				ParsedColumn col = (ParsedColumn)mColumns.get(i);
				if (col.isStar()) {
					return getStarColumns(tableName, database);
				}
				else {
					// Unqualified columns are kept for any table; tableName must not be null. For
					// 'select a, t2.b' and tableName 't1', only a is returned.
					if (tableName.equalsIgnoreCase(col.mTable)  ||  col.mTable == null)
						result.add(col);
				}
			}
			
			return result;
		}
		
		return null;
	}
	
	/** Get all eligible columns of the given table */
	private List getStarColumns(String table, Database database) {
		List result = new ArrayList();
			
		// Any failure while reading metadata is logged, and the columns gathered up to that point
		// are returned instead of an exception.
		try {
			DatabaseTable dbTable = database.getTable(table);
			List names = dbTable.getColumnNames();
			for (int i = 0; i < names.size(); i++) {
				DatabaseColumn col = dbTable.getColumn((String)names.get(i));
				// Columns whose SQL type DbEditUtils rejects are left out; each kept column
				// carries the database's schema and no alias.
				if (DbEditUtils.isEditableType(col.getSQLType())) {
					result.add(new ParsedColumn(database.getSchema(), table, col.getName(), null, false));
				}
			}
		} catch (Throwable t) {
			LogMgr.getUnhandledExceptionLogger().error(t);
		}
		
		return result;
	}
	
	/** Parse the SQL string */
	private void parse() {
		// Leading whitespace tokens are skipped; a first token that is neither '(' nor SELECT
		// leaves both lists unset.
		SqlToken t = getNextToken();
		while (t != null && t.isWhiteSpace()) {
			t = getNextToken();
		}
		if (t == null) return;
		
		if (t.getString().equals("(")) {
			// The inner call reads to the end of input, so getCurrentToken then yields the last
			// token read, which must be the closing parenthesis.
			parse();
			t = getCurrentToken();
			while (t != null && t.isWhiteSpace()) {
				t = getNextToken();
			}
			if (t == null  ||  !t.getString().equals(")")) {
				invalidate();
			}
		}
		else if (t.getString().equalsIgnoreCase("select")) {
			parseSelect();
			if (!mIsSimpleSelect) {
				invalidate();
			}
			else {
				// Check if there is anything after parsing. If yes then error.
				t = getNextToken();
				while (t != null && t.isWhiteSpace()) {
					t = getNextToken();
				}
				if (t != null) {
					invalidate();
				}
			}
		}
	}
	
	private void parseSelect() {
		mTables = new ArrayList();
		mColumns = new ArrayList();
		
		SqlToken t;
		for (;;) {
			t = getNextToken();
			while (t != null && t.isWhiteSpace())
				t = getNextToken();
			if (t == null || t.getString().equalsIgnoreCase("from"))
				break;
			if (t.getString().equals(",") || t.isWhiteSpace())
				continue;
			// Found start of column name
			String colStr = t.getString();
			if (colStr.equals("*")) {
				mColumns.add(new ParsedColumn(null, null, null, null, true));
				continue;
			}
			
			// parseColumn starts with unGetToken, so it reads this token again itself.
			ParsedColumn column = parseColumn();
			if (column != null)
				mColumns.add(column);
		}
		// The current token is FROM unless the input ran out first; in that case no tables are
		// read and the size check below clears the simple flag.
		SqlToken current = getCurrentToken();
		if (current != null && current.getString().equalsIgnoreCase("from")) {
			for (;;) {
				t = getNextToken();
				while (t != null && t.isWhiteSpace()) {
					t = getNextToken();
				}
				if (t == null)
					break;
				if (t.getString().equalsIgnoreCase("where"))
					break;
				if (t.getString() == "," || t.isWhiteSpace())
					continue;
				// A join keyword is only seen here when it begins a new table entry; returning
				// skips alias conversion, and parse then invalidates the result.
				if (t.getString().equalsIgnoreCase("left") ||
					t.getString().equalsIgnoreCase("right") ||
					t.getString().equalsIgnoreCase("inner") ||
					t.getString().equalsIgnoreCase("outer") ||
					t.getString().equalsIgnoreCase("join")) {
					// Joins are not supported
					mIsSimpleSelect = false;
					return;
				}
					
				// Tokens that cannot start a table name make parseTable return null and are
				// skipped.
				ParsedTable table = parseTable();
				if (table != null)
					mTables.add(table);						
			}
			
			// Skip the rest of the statement
			while (t != null) {
				t = getNextToken();
			}
		}
		// For example 'select * from a, b' yields two tables, so it is not simple.
		mIsSimpleSelect = mIsSimpleSelect && (mTables.size() == 1);
		// Aliases in the select list refer to FROM entries, so this can only run once all tables
		// are known.
		convertAliases();
	}

	/** Any aliases found in the SQL are replaced with the actual table names */
	private void convertAliases() {
		if (mColumns != null  &&  mColumns.size() > 0) {
			for (int i = 0; i < mColumns.size(); i++) {
				ParsedColumn col = (ParsedColumn)mColumns.get(i);
				if (!col.isStar())
					col.mTable = checkAlias(col.mTable);
			}
		}
	}
	
	/** Check if the instring is an alias of some other string
	 *  If not then return instring.
	 */
	private String checkAlias(String inString) {
		if (mTables != null  &&  mTables.size() > 0) {
			for (int i = 0; i < mTables.size(); i++) {
				ParsedTable ptable = (ParsedTable)mTables.get(i);
				// The first table whose alias matches wins; a name that matches no alias comes
				// back unchanged.
				if (ObjectUtil.equalObjects(inString, ptable.mAlias))
					return ptable.mTable;
			}
		}
		return inString;
	}
	
	private ParsedTable parseTable() {
		SqlToken curr = getCurrentToken();
		
		// The FROM loop has just read this token, and it must be able to start a name.
		if (curr == null  ||  !(curr.isIdentifier()  ||  curr.isLiteral()))
			return null;
		
		String alias = null;
		boolean nextIsAlias = false;
		boolean hasSpace;
		
		// Steps back so that the loop below reads the current token again as the first part.
		unGetToken();
		SqlToken part = null;		
		SqlToken parts[] = new SqlToken[10];
		int countParts = 0;
		
		for (;;) {
			hasSpace = false;
			part = getNextToken();
			// Whitespace before a token marks that token as the alias. In 'tab AS t' the alias is
			// first set to AS and then overwritten by t; the AS branch below applies only when no
			// space comes before AS.
			while (part != null && part.isWhiteSpace()) {
				part = getNextToken();
				hasSpace = true;				
			}

			if (part == null  ||  part.token == null ||
				part.token.equals(",")  ||  part.token.equalsIgnoreCase("where")) {
				// The stop token is pushed back so the FROM loop sees the comma or WHERE itself.
				unGetToken();
				break;
			}

			// Dots only separate parts: 'sch.tab' yields the parts sch and tab.
			if (part.token.equals(".")) // Ignore these
				continue;
			
			if (nextIsAlias  ||  hasSpace) {
				alias = part.token;
				nextIsAlias = false;
				continue;
			}
			else {
				nextIsAlias = false;
				if ("as".equalsIgnoreCase(part.token)) {
					nextIsAlias = true;
					continue;
				}
			}
			
			if (part.isIdentifier()  ||  part.isLiteral()) {
				parts[countParts++] = part;
			}
			else {
				// Any other token ends the name without being pushed back.
				break;
			}
		}
		
		// One part is a table and two are schema and table; any other count gives no usable table.
		if (countParts <= 0  ||  countParts > 2) {
			return null;
		}

		int index = 0;
		String schema = null;		
		String table = null;
		
		if (countParts == 2)
			schema = parts[index++].getUnquotedString();
		table = parts[index].getUnquotedString();
		
		return new ParsedTable(schema, table, alias);
	}

	private ParsedColumn parseColumn() {
		String alias = null;		
		boolean nextIsAlias = false;
		boolean hasSpace;
		
		unGetToken();
		SqlToken part = null;		
		SqlToken parts[] = new SqlToken[10];
		int countParts = 0;
		boolean aggregate = false;
		boolean distinct = false;
		
		for (;;) {
			hasSpace = false;
			part = getNextToken();
			while (part != null && part.isWhiteSpace()) {
				part = getNextToken();
				hasSpace = true;
			}

			if (part == null  ||  part.token == null ||
				part.token.equals(",")  ||  part.token.equalsIgnoreCase("from")) {
				unGetToken();
				break;
			}

			if (part.token.equals(".")) // Ignore these
				continue;

			// Same alias rule as in parseTable: in 'a b', b becomes the alias of column a.
			if (nextIsAlias  ||  hasSpace) {
				alias = part.token;
				nextIsAlias = false;
				continue;
			}
			else {
				nextIsAlias = false;
				if ("as".equalsIgnoreCase(part.token)) {
					nextIsAlias = true;
					continue;
				}
			}
			
			// Inside DISTINCT(...) the closing parenthesis is dropped, so the wrapped name is
			// parsed as a plain column.
			if (distinct) {
				if (part.token.equals(")")) {
					continue;
				}
			}
			// An opening parenthesis after a name is either DISTINCT( or a function call. For
			// 'distinct(a)' the parts are reset and a is then parsed as the column.
			if (part.token.equals("(")  &&  countParts > 0) {
				distinct = (countParts == 1  &&  parts[0].token.equalsIgnoreCase("distinct"));			
				if (distinct) {
					countParts = 0;
					continue;
				}
				
				aggregate = true;
				// For a function call, the name and its whole argument list merge into one part,
				// e.g. 'max(f(a))', and the column is marked as an aggregate.
				SqlToken ag = parseAggregate();
				
				parts[countParts - 1] =
					new SqlToken(parts[countParts - 1].offsetStart, ag.offsetEnd, mSql.substring(parts[countParts - 1].offsetStart, ag.offsetEnd));						
				continue;
			}
			
			if (part.isIdentifier()  ||  part.isLiteral()) {
				parts[countParts++] = part;
			}
			else {
				break;
			}
		}

		if (distinct)
			aggregate = false;
		// An aggregate gives null, so the caller leaves it out; more than three parts cannot form
		// schema.table.column.
		if (aggregate  ||  countParts <= 0  ||  countParts > 3) {
			return null;
		}

		int index = 0;
		String table = null;
		String schema = null;
		String column = null;
		
		// Parts are read from the right: the last is the column, then the table, then the schema.
		if (countParts == 3)
			schema = parts[index++].getUnquotedString();		
		if (countParts >= 2)
			table = parts[index++].getUnquotedString();
		column = parts[index].getUnquotedString();
		
		return new ParsedColumn(schema, table, column, alias, false);
	}
	
	/** Skip to the closing parenthesis of a function call */
	private SqlToken parseAggregate() {
		// The opening parenthesis is already consumed, so depth starts at zero and the first
		// unmatched ')' ends the call. For 'max(f(a))', 'f(' raises the depth to 1, the first ')'
		// lowers it to 0, and the second ')' ends the span; without one the span runs to the end
		// of input.
		SqlToken current = getCurrentToken();
		SqlToken token;
		int start = current.offsetStart;
		int end = current.offsetEnd;
		int parOpen = 0;
		
		for(;;) {
			token = getNextToken();

			if (token != null) {
				end = token.offsetEnd;

				if (token.token.equals("("))
					parOpen++;
				else if (token.token.equals(")")) {
					if (parOpen > 0) {
						parOpen--;
						continue;
					}
					break;
				}
			}
			else break;
		}		
		
		return new SqlToken(start, end, mSql.substring(start, end));
	}
	
	/**
	 * Snapshot of all four tokenizer offsets, taken by saveState and put back by restoreState.
	 */
	static class SelectParserState {
		SelectParserState(int offsetStart, int currentOffset, int parsedOffsetStart, int parsedOffset) {
			mSaveOffsetStart	   = offsetStart;
			mSaveCurrentOffset	   = currentOffset;
			mSaveParsedOffsetStart = parsedOffsetStart;
			mSaveParsedOffset      = parsedOffset;
		}
		private int mSaveOffsetStart;
		private int mSaveCurrentOffset;
		private int mSaveParsedOffsetStart;
		private int mSaveParsedOffset;
	};
	
	/**
	 * Non-static so it can read the parser's quote string; offsets index into mSql, with the end
	 * exclusive.
	 */
	class SqlToken {
		SqlToken(int offsetStart, int offsetEnd, String token) {
			this.offsetStart = offsetStart;
			this.offsetEnd	 = offsetEnd;
			this.token		 = token;
		}

		int offsetStart;
		int offsetEnd;
		
		String token;
		
		public String getUnquotedString() {
			if (token != null) {
				// A token starting with the identifier quote loses its first character and a
				// trailing quote string; other tokens go through ScannerUtils.unQuote.
				if (!mQuoteStr.equals(" ")  &&  token.startsWith(mQuoteStr)) {
					String result = token.substring(1);
					if (result.endsWith(mQuoteStr))
						result = result.substring(0, result.length() - mQuoteStr.length());
					return result;
				}
				else {
					return ScannerUtils.unQuote(token);
				}
			}
			return null;
		}
		
		public boolean isIdentifier() {
			if (token == null || token.length() == 0) return false;
			// Keywords such as FROM also pass this test, so the parsing loops check keywords
			// before they accept a name.
			return Character.isJavaIdentifierStart(token.charAt(0));
		}
		
		public boolean isLiteral() {
			if (token == null || token.length() == 0) return false;
			char c = token.charAt(0);
			return (c == '"'  ||  (!mQuoteStr.equals(" ") && c == mQuoteStr.charAt(0))  ||  c == '\''); 
		}
		
		public boolean isWhiteSpace() {
			if (token != null) {
				String s = token;
				// A token counts as whitespace when every character is a space or a control
				// character; an empty token counts too.
				while (s.length() > 0  &&  s.charAt(0) <= ' ')
					s = s.substring(1);
				return (s.length() == 0);
			}
			return false;					
		}
		
		public String getString() {
			return token;
		}
	}
	
	/**
	 * mTable may hold an alias until convertAliases replaces it; a star column has every name
	 * null.
	 */
	public static class ParsedColumn {
		String mTable;
		String mSchema;
		String mColumn;
		String mAlias;
		boolean mIsStar;
		
		ParsedColumn(String schema, String table, String column, String alias, boolean isStar) {
			mTable = table;
			mSchema = schema;
			mColumn = column;
			mAlias = alias;
			mIsStar = isStar;
		}
		
		public boolean isStar() {
			return mIsStar;
		}
		/**
		 * Shows a star as ALL; otherwise shows the bare column name and its alias, without table
		 * or schema.
		 */
		public String toString() {
			if (isStar()) {
				return "ALL";
			}
			else {
				String result = mColumn;
				if (mAlias != null)
					result += " AS " + mAlias;
				return result;
			}
		}
	}
	
	/**
	 * mSchema is null when the FROM entry had only one part.
	 */
	public static class ParsedTable {
		String mTable;
		String mAlias;
		String mSchema;

		ParsedTable(String schema, String table, String alias) {
			mTable = table;
			mSchema = schema;
			mAlias = alias;
		}
		
		public String getTableName() {
			return mTable;
		}
		public String getAlias() {
			return mAlias;
		}
		public String toString() {
			String result = mTable;
			if (mAlias != null)
				result += " AS " + mAlias;
			return result;
		}
	}

	private SqlToken getCurrentToken() {
		// Rebuilds the last returned token from the saved bounds; after the end of input it is
		// still the last real token.
		return new SqlToken(mOffsetStart, mCurrentOffset, mSql.substring(mOffsetStart, mCurrentOffset));
	}
	
	/**
	 * Marks the parse as failed; the null lists are what getFirstTable and getColumns report as
	 * null.
	 */
	private void invalidate() {
		mTables = null;
		mColumns = null;
		mIsSimpleSelect = false;
	}
	
	private SelectParserState saveState() {
		return new SelectParserState(mOffsetStart, mCurrentOffset, mParsedOffsetStart, mParsedOffset);
	}
	
	private void restoreState(SelectParserState state) {
		mOffsetStart	   = state.mSaveOffsetStart;
		mCurrentOffset	   = state.mSaveCurrentOffset;
		mParsedOffsetStart = state.mSaveParsedOffsetStart;
		mParsedOffset	   = state.mSaveParsedOffset; 
	}
	
	private void unGetToken() {
		// Restores the bounds saved at the start of the last getNextToken call.
		mOffsetStart  = mParsedOffsetStart;
		mCurrentOffset = mParsedOffset;
	}

	private SqlToken getNextToken() {
		
		// Saved before the end check, so unGetToken also works after a null result.
		mParsedOffsetStart = mOffsetStart;
		mParsedOffset	   = mCurrentOffset;

		if (mSql == null  ||  mSql.length() == 0  ||
			mCurrentOffset == mSql.length()) return null;

		mOffsetStart = mCurrentOffset;
		char c = mSql.charAt(mCurrentOffset);

		// Tabs, newlines and other control characters are grouped into one token; a plain space is
		// not below ' ' and falls through to the single-character branch.
		if (c < ' ') {
			while (mCurrentOffset < mSql.length() && mSql.charAt(mCurrentOffset) < ' ') {
				mCurrentOffset++;
			}
			
			return new SqlToken(mOffsetStart, mCurrentOffset, mSql.substring(mOffsetStart, mCurrentOffset));
		}

		if (c == '"'  ||  (!mQuoteStr.equals(" ")  &&  c == mQuoteStr.charAt(0))  ||  c == '\'') {
			return parseLiteral(c);
		}
		
		if (c == '(') {
			mCurrentOffset++;
			return new SqlToken(mOffsetStart, mCurrentOffset, mSql.substring(mOffsetStart, mCurrentOffset));
		}

		if (c == ')') {
			mCurrentOffset++;
			return new SqlToken(mOffsetStart, mCurrentOffset, mSql.substring(mOffsetStart, mCurrentOffset));
		}
		
		// A sign also starts a number, so '-' and '+' are never one-character tokens.
		if (Character.isDigit(c)  ||  c == '-'  ||  c == '+') {
			return parseNumber();
		}

		// Punctuation such as ',', '.', '*' and a space each becomes a one-character token.
		if (!Character.isJavaIdentifierStart(c)) {
			mCurrentOffset++;
			return new SqlToken(mOffsetStart, mCurrentOffset, mSql.substring(mOffsetStart, mCurrentOffset));
		}
		
		return parseIdent();
	}
	
	private SqlToken parseIdent() {
		mCurrentOffset++;
		// The token continues while characters are Java identifier parts, so digits and
		// underscores continue a name.
		while (mCurrentOffset < mSql.length() && Character.isJavaIdentifierPart(mSql.charAt(mCurrentOffset))) {
			mCurrentOffset++;
		}
		return new SqlToken(mOffsetStart, mCurrentOffset, mSql.substring(mOffsetStart, mCurrentOffset));
	}
	
	private SqlToken parseNumber() {
		mCurrentOffset++;
		while (mCurrentOffset < mSql.length()) {
			char c = mSql.charAt(mCurrentOffset);
			// Signs, exponent letters and dots are all accepted, so '1e-5' is one token and so is
			// '3-4'.
			if (Character.isDigit(c)  ||  c == '+'  ||  c == '-' ||
				c == 'e'  ||  c == 'E'  ||  c == '.') {
				mCurrentOffset++;
			}
			else {
				break;
			}
		}
		return new SqlToken(mOffsetStart, mCurrentOffset, mSql.substring(mOffsetStart, mCurrentOffset));
	}
	
	private SqlToken parseLiteral(char delimiter) {
		mCurrentOffset++;
		char prevc = delimiter;
		// An unterminated literal runs to the end of input; the token keeps both its delimiters.
		while (mCurrentOffset < mSql.length()) {
			// A delimiter preceded by a backslash does not end the literal
			char c = mSql.charAt(mCurrentOffset);
			if (c == delimiter  && prevc != '\\') {
				mCurrentOffset++;
				break;
			}
			prevc = c;
			mCurrentOffset++;
		}
		return new SqlToken(mOffsetStart, mCurrentOffset, mSql.substring(mOffsetStart, mCurrentOffset));
	}
}
