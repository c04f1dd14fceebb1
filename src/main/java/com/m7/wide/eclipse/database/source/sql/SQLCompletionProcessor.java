/*
 * Computes SQL completion proposals for the text around the caret. computeCompletionProposals
 * splits the text widget's text into statements at semicolons outside quotes, finds the statement
 * holding the caret, tokenizes it into words and quoted literals, and classifies the caret by the
 * leading verb into a position code such as verb, table, column or column-or-function. That code
 * picks which name lists of the ISqlSourceContext are filtered by the typed prefix. Matches go
 * into a set ordered by type priority and then by name, and each becomes a proposal that replaces
 * the typed fragment.
 */
package com.m7.wide.eclipse.database.source.sql;

import com.m7.util.CollectionUtil;
import com.m7.wide.LogMgr;
import com.m7.wide.eclipse.database.source.utils.SqlWordFragmentDetector;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeSet;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ContextInformation;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

/**
 * Provide SQL Completion suggestions
 */

public class SQLCompletionProcessor implements IContentAssistProcessor {
	
	/**
	 * Supplies every name list; when it is null, computeCompletionProposals returns no proposals
	 * at all.
	 */
	private ISqlSourceContext mSqlSourceContext;
	
	/**
	 * Position codes describing what the caret is expected to complete; they travel in
	 * SQLCompletionHint.sqlPosition.
	 */
	private static final int SQLSTART = 0;
	private static final int COMMENT = 2;
	private static final int SQLVERB = 3;
	private static final int SQLKEYWORD = 4;
	private static final int SQLTABLE = 5;
	private static final int SQLCOL = 6;
	private static final int SQLCOLFUNC = 7;

	/**
	 * Proposal priorities: ProposalComparator puts a higher value first, so tables (3) precede
	 * columns (2), functions (1) and everything else (0).
	 */
	private static final int NORMAL_TYPE = 0;
	private static final int FUNCTION_TYPE = 1;
	private static final int COL_TYPE = 2;
	private static final int TABLE_TYPE = 3;

	/**
	 * Readable name for a position code, or "????" for a value with no name.
	 */
	private String toText(int pos) {
		switch (pos) {
		case SQLSTART: return "SQLSTART";
		case COMMENT: return "COMMENT";
		case SQLVERB: return "SQLVERB";
		case SQLKEYWORD: return "SQLKEYWORD";
		case SQLTABLE: return "SQLTABLE";
		case SQLCOL: return "SQLCOL";
		case SQLCOLFUNC: return "SQLCOLFUNC";
		default: return "????";
		}
	}

	public SQLCompletionProcessor(ISqlSourceContext sqlKeywords) {
		mSqlSourceContext = sqlKeywords;
	}
	
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int documentOffset) {
		if (mSqlSourceContext==null)
			return new ICompletionProposal[0];

		// Classify the caret first; the hint also carries table names that getColumns can use.
		SQLCompletionHint hint = whereAmI(viewer,documentOffset);
		int pos = hint.sqlPosition;
		
		// The set orders by priority and then by case-insensitive name, and drops entries the
		// comparator calls equal, so a name offered by two lists at the same priority, such as a
		// constant that is also a reserved word, appears once.
		SortedSet proposalList = new TreeSet(new ProposalComparator());

		SqlWordFragmentDetector wordPart = null;
		// At the start or on the first word only verbs are offered. The third argument of
		// SqlWordFragmentDetector is true for the table and column positions and false for the
		// others.
		if ( (pos==SQLVERB) || (pos==SQLSTART) ) {
			wordPart = new SqlWordFragmentDetector(viewer, documentOffset, false);
			addProposals(proposalList, mSqlSourceContext.getVerbs(), wordPart, NORMAL_TYPE);
		} else if (pos==SQLTABLE) {
			wordPart = new SqlWordFragmentDetector(viewer, documentOffset, true);
			addProposals(proposalList, mSqlSourceContext.getTables(), wordPart, TABLE_TYPE);
		} else if (pos==SQLCOL) {
			wordPart = new SqlWordFragmentDetector(viewer, documentOffset, true);
			addProposals(proposalList, mSqlSourceContext.getColumns(hint), wordPart, NORMAL_TYPE);
		} else if (pos==SQLCOLFUNC) {
			wordPart = new SqlWordFragmentDetector(viewer, documentOffset, true);
			addProposals(proposalList, mSqlSourceContext.getColumns(hint), wordPart, COL_TYPE);
			addProposals(proposalList, mSqlSourceContext.getFunctions(), wordPart, FUNCTION_TYPE);
			addProposals(proposalList, mSqlSourceContext.getReserverdWords(), wordPart, NORMAL_TYPE); 
			addProposals(proposalList, mSqlSourceContext.getConstants(), wordPart, NORMAL_TYPE);
			addProposals(proposalList, mSqlSourceContext.getTypes(), wordPart, NORMAL_TYPE);
		} else {
			wordPart = new SqlWordFragmentDetector(viewer, documentOffset, false);
			addProposals(proposalList, mSqlSourceContext.getConstants(), wordPart, NORMAL_TYPE);
			addProposals(proposalList, mSqlSourceContext.getFunctions(), wordPart, FUNCTION_TYPE);
			addProposals(proposalList, mSqlSourceContext.getReserverdWords(), wordPart, NORMAL_TYPE);
			addProposals(proposalList, mSqlSourceContext.getPredicates(), wordPart, NORMAL_TYPE);
			addProposals(proposalList, mSqlSourceContext.getTypes(), wordPart, NORMAL_TYPE);
		}
		// Every branch above sets wordPart, so toArray can always take the replacement range from
		// it.
		return toArray(proposalList, wordPart);
	}

	/*
	 * Find what is the user currently doing ? SELECT, DELETE, UPDATE, ALTER, INSERT
	 */
	private SQLCompletionHint whereAmI(ITextViewer viewer, int documentOffset) {
		// End offsets are the positions just past each unquoted semicolon, plus the text length
		// when text follows the last one; an empty list means the caret is at the start.
		List endOffsets = getCommandEndOffsets(viewer);
		if (endOffsets==null || endOffsets.size() == 0) 
			 return new SQLCompletionHint(SQLSTART);

		// Take the first statement whose range from start to end, both inclusive, holds the caret.
		// For "select 1; delete from t" the ends are 9 and 23, so a caret at 12 gives start 9 and
		// end 23; a caret exactly at 9 stays in the first statement.
		int startOffset = 0;
		int endOffset = -1;
		for (int i = 0; i < endOffsets.size(); i++) {
			Integer pos = (Integer) endOffsets.get(i);
			if (documentOffset >= startOffset && documentOffset <= pos.intValue()) {
				endOffset = pos.intValue();
				break;
			}
			// the next statement starts where this one ends
			startOffset = pos.intValue();
		}

		String sql = "";
		try {
			// The statement keeps the space after the semicolon (" delete from t"), and the caret
			// becomes 3 relative to it. If no range matched, endOffset is still -1 and the
			// negative length makes the read fail, which the catch turns into SQLSTART.
			sql = viewer.getDocument().get(startOffset, endOffset - startOffset);
			int offset = documentOffset - startOffset;
			return getSqlToken(sql, offset);
		} catch (BadLocationException e) {
   		    LogMgr.getUnhandledExceptionLogger().error(e);
		    return new SQLCompletionHint(SQLSTART);
		}
	}

	/**
	 * Walks the statement token by token, tracking each token's span, and stops at the token whose
	 * span holds the caret; only the words seen up to there, and the end of the last one, reach
	 * guess.
	 */
	private SQLCompletionHint getSqlToken(String sql, int offset) {
		// Tokenize the SQL
		if (offset==0||sql.length()==0)
			return new SQLCompletionHint(SQLSTART);
		int currOffsetEnd = 0;
		int currOffsetStart = currOffsetEnd;
		int lastWordOffsetEnd = 0;

		String literal = "";
		String quote = "";
		final String delimiters = " \t\r\n\"'";
		List words = new ArrayList();
		// Whitespace and quote characters come back as tokens so offsets stay exact. A word is a
		// token starting with a Java identifier start character, so "*" and "1" are skipped while
		// "emp," is kept.
		StringTokenizer stz = new StringTokenizer(sql, delimiters, true);
		while (stz.hasMoreTokens()) {
			String token = stz.nextToken();
			// check if inside quoted string.
			if ( literal.length() > 0 ) { //yes
				// Inside a literal, tokens are appended until the opening quote character returns;
				// the span keeps starting at the opening quote, and the whole literal, quotes
				// included, becomes one word.
				literal = literal + token;
				currOffsetEnd = currOffsetStart + literal.length();
				if (token.equals(quote) ) { //found quote end, add word.
					words.add(literal);
					quote = "";
					literal = "";
					lastWordOffsetEnd = currOffsetEnd;
				}
				if (offset >= currOffsetStart && offset <= currOffsetEnd ) {
					// decide on word to return
					break;
				}
			}
			else { // no, do normal
				currOffsetStart = currOffsetEnd;
				currOffsetEnd = currOffsetStart + token.length();
				if (token.equals("\"") || token.equals("'")) { //quote starts.
					literal = literal + token;
					quote = token;
				} else if ( token.length()>0 && Character.isJavaIdentifierStart(token.charAt(0)) ) {
					words.add(token);
					lastWordOffsetEnd = currOffsetEnd;
				}
				// Example: in "select a from t" with the caret at 9, the space spanning 8 to 9
				// holds it, so the words are select and a and lastWordOffsetEnd is 8; a caret past
				// 8 means the caret is after the last word.
				if (offset >= currOffsetStart && offset <= currOffsetEnd ) {
					// decide on token string to return
					break;
				}
			}
		}
		return guess(words, offset, lastWordOffsetEnd);
	}
	
	/**
	 * Comparing offset with lastWordOffsetEnd tells whether the caret is on the last word (offset
	 * not greater) or past it. A lone word under the caret is a verb being typed; otherwise the
	 * first word picks the handler, and an unknown verb falls back to SQLVERB.
	 */
	private SQLCompletionHint guess(List words, int offset, int lastWordOffsetEnd) {
		if (words==null || words.size() == 0) 
			return new SQLCompletionHint(SQLSTART);

		if (words.size()==1 && offset<= lastWordOffsetEnd) {
			return new SQLCompletionHint(SQLVERB);
		} else {
			String command = (String) words.get(0);
			// A statement beginning with FROM is handled like a SELECT.
			if (command.equalsIgnoreCase("select") || command.equalsIgnoreCase("from")) {
				return selectStmt(words, offset, lastWordOffsetEnd);
			} else if (command.equalsIgnoreCase("update")) {
				return updateStmt(words, offset, lastWordOffsetEnd);
			} else if (command.equalsIgnoreCase("delete")) {
				return deleteStmt(words, offset, lastWordOffsetEnd);
			} else if (command.equalsIgnoreCase("alter")) {
				return alterStmt(words, offset, lastWordOffsetEnd);
			} else if (command.equalsIgnoreCase("insert")) {
				return insertStmt(words, offset, lastWordOffsetEnd);
			}
		}
		return new SQLCompletionHint(SQLVERB);
	}
	
	// insert into table values();
	private SQLCompletionHint insertStmt(List words, int offset, int lastWordOffsetEnd) {
		// A table follows "insert into " with the caret past it, or the caret sits on the third
		// word, as at the end of "insert into em". With the caret still on "into", no branch
		// matches and SQLSTART results.
		if ((words.size()==2 && offset > lastWordOffsetEnd) || (words.size()==3 && offset<= lastWordOffsetEnd)) {
			return new SQLCompletionHint(SQLTABLE);
		} else if (words.size() >= 3 && CollectionUtil.findStrIgnoreCase("values", words)==null) {
			// if types does not contains value, show columns from table.
			SQLCompletionHint hint = new SQLCompletionHint(SQLCOL);
			hint.sqlTableNames = getInsertAlterHint(words);
			return hint;
		} else if (words.size() >= 3 && CollectionUtil.findStrIgnoreCase("values", words)!=null) {
			// if values found in words, add function and cols
			SQLCompletionHint hint = new SQLCompletionHint(SQLCOLFUNC);
			hint.sqlTableNames = getInsertAlterHint(words);
			return hint;
		}
		return new SQLCompletionHint(SQLSTART);
	}
	
	// alter table t [drop|modify|rename|add]
	private SQLCompletionHint alterStmt(List words, int offset, int lastWordOffsetEnd) {
		// "alter table " with the caret past it, or the caret on the third word, asks for a table;
		// that third word is also the table name later passed on for columns.
		if ((words.size()==2 && offset > lastWordOffsetEnd) || (words.size()==3 && offset<= lastWordOffsetEnd)) {
			return new SQLCompletionHint(SQLTABLE);
		}
		
		// Past the last word, a column follows DROP, MODIFY, RENAME or ADD as that word; on a
		// word, the same keywords are checked one word back, so the end of "alter table t drop co"
		// still completes columns of t.
		if (offset > lastWordOffsetEnd) {
			String lastWord = (String) words.get(words.size()-1);
			if ((lastWord.equalsIgnoreCase("DROP") 
					|| lastWord.equalsIgnoreCase("MODIFY") 
					|| lastWord.equalsIgnoreCase("RENAME")
					|| lastWord.equalsIgnoreCase("ADD") )) {
				SQLCompletionHint hint = new SQLCompletionHint(SQLCOL);
				hint.sqlTableNames = getInsertAlterHint(words);
				return hint;
			}
		} else {
			// offset <= lastWordOffsetEnd
			if (words.size() >= 2) {
				String beforelastWord = (String) words.get(words.size()-2);
				if ((beforelastWord.equalsIgnoreCase("DROP") 
						|| beforelastWord.equalsIgnoreCase("MODIFY") 
						|| beforelastWord.equalsIgnoreCase("RENAME")
						|| beforelastWord.equalsIgnoreCase("ADD") )) {
					SQLCompletionHint hint = new SQLCompletionHint(SQLCOL);
					hint.sqlTableNames = getInsertAlterHint(words);
					return hint;
				}
			}
		}
		return new SQLCompletionHint(SQLSTART);
	}
	
	/**
	 * Takes the third word, as in "insert into t" or "alter table t", as the only table name.
	 */
	private List getInsertAlterHint(List words) {
		ArrayList tables = new ArrayList(1);
		tables.add(words.get(2));
		return tables;
	}
	
	// delete from t where 
	private SQLCompletionHint deleteStmt(List words, int offset, int lastWordOffsetEnd) {
		// "delete from " or the caret on the third word gives a table. Once WHERE appears
		// anywhere, columns and functions follow, but this hint carries no table names.
		if ((words.size()==2 && offset > lastWordOffsetEnd) || (words.size()==3 && offset<= lastWordOffsetEnd)) {
			return new SQLCompletionHint(SQLTABLE);
		} else if (words.size() >= 3 && CollectionUtil.findStrIgnoreCase("WHERE", words)!=null) {
			return new SQLCompletionHint(SQLCOLFUNC);
		}
		return new SQLCompletionHint(SQLSTART);
	}

	/**
	 * Unlike insert and alter, the table is the second word: "update " with the caret past it, or
	 * the caret on the second word, asks for a table; anything later gets columns and functions of
	 * that table.
	 */
	private SQLCompletionHint updateStmt(List words, int offset, int lastWordOffsetEnd) {
		/*
		 * update <table> set col1=, col2=, col3=
		 * update <table> where col1=, col2=, col3=
		 */
		if ((words.size()==1 && offset > lastWordOffsetEnd) || (words.size()==2 && offset<= lastWordOffsetEnd)) {
			return new SQLCompletionHint(SQLTABLE);
		} else if (words.size() >= 2) {
			SQLCompletionHint hint = new SQLCompletionHint(SQLCOLFUNC);
			hint.sqlTableNames = getUpdateHint(words);
			return hint;
		}
		return new SQLCompletionHint(SQLSTART);
	}
	
	/**
	 * The second word, as in "update t set", is the table name.
	 */
	private List getUpdateHint(List words) {
		ArrayList tables = new ArrayList(1);
		tables.add(words.get(1));
		return tables;
	}
	
	/**
	 * Finds the keyword just before the caret: the last word when the caret is past it, otherwise
	 * the one before, stepping back over quoted literals but never down to index 0, where the verb
	 * is.
	 */
	private SQLCompletionHint selectStmt(List words, int offset, int lastWordOffsetEnd) {
		String lastword = "";
		int lastIndex = -1;
		if (offset > lastWordOffsetEnd) { //we are after the word
			lastIndex = words.size()-1;
		} else { //we are on the word
			if (words.size() >= 2)
				lastIndex = words.size()-2;
		}
		while (lastIndex>0 ) { //Do not move ahead of select
			String s = (String) words.get(lastIndex);
			if ( s.startsWith("\"") || s.startsWith("'") ) {
				//we hit inside quote. must move before quote start.
				lastIndex--;
			} else {
				break;
			}
		}
    	if (lastIndex>=0) {
    		lastword = (String) words.get(lastIndex);
    	}
		// Example: "select * from em" with the caret at its end (16) has the words select, from,
		// em; the caret is not past em, so lastword is from and, as 16 is not below 16, a table is
		// offered. With the caret at 15, inside em, SQLSTART results.
		if (lastword.equalsIgnoreCase("into") 
				|| lastword.equalsIgnoreCase("from") 
				|| lastword.equalsIgnoreCase("join") ) {
			// if its table, we need to be after space else no one cares
			if (offset < lastWordOffsetEnd) 
				return new SQLCompletionHint(SQLSTART);
			return new SQLCompletionHint(SQLTABLE);		
		} else if (lastword.equalsIgnoreCase("BY") 
				|| lastword.equalsIgnoreCase("USING")) {
			if (offset < lastWordOffsetEnd) 
				return new SQLCompletionHint(SQLSTART);
			return new SQLCompletionHint(SQLCOL);
		} else {
			// A comma in the select list, as in "select a, ", has no FROM in the words and falls
			// through to columns and functions.
			Iterator it = words.iterator();
			while(it.hasNext()) {
				String sqlWord = (String) it.next();
				//Cases like select * from emp, | select * from product x,|
				// but not a further column of ORDER BY or GROUP BY, which follow the FROM list
				if (sqlWord.equalsIgnoreCase("from") && lastword.contains(",")
						&& CollectionUtil.findStrIgnoreCase("by", words) == null) {
					return new SQLCompletionHint(SQLTABLE);
				}
			}
			// no, keywords
			if (words.size() > 0) {
				// Otherwise the caret is in an expression; table names from the FROM list go to
				// getColumns.
				SQLCompletionHint hint = new SQLCompletionHint(SQLCOLFUNC);
				hint.sqlTableNames = getSelectHint(words);
				return hint;
			}
		}
		return new SQLCompletionHint(SQLSTART);
	}
	
	/**
	 * Collects the words after the first FROM not followed by a word containing "(", up to a
	 * clause keyword, cutting each at its first comma. For "select a from emp e, dept d where"
	 * this gives emp, e, dept, d, so aliases are included; a FROM as the last word yields an empty
	 * list.
	 */
	private List getSelectHint(List words) {
		List tables = new ArrayList();
		for (int i=0;i < words.size(); i++) {
			if ( "FROM".equalsIgnoreCase((String)words.get(i))) {
				i++;
				if (i < words.size()) {
					String word = (String) words.get(i);
					if (word.contains("("))
						continue;// skip sub query, look for the next FROM
				}
				while(i < words.size()) {
					String word = (String) words.get(i);
					if (word.equalsIgnoreCase("WHERE")
							|| word.equalsIgnoreCase("LEFT") 
							|| word.equalsIgnoreCase("RIGHT") 
							|| word.equalsIgnoreCase("OUTER") 
							|| word.equalsIgnoreCase("NATURAL") 
							|| word.equalsIgnoreCase("FULL") 
							|| word.equalsIgnoreCase("OUTER") 
							|| word.equalsIgnoreCase("JOIN") 
							|| word.equalsIgnoreCase("WHERE") 
							|| word.equalsIgnoreCase("GROUP") 
							|| word.equalsIgnoreCase("HAVING") 
							|| word.equalsIgnoreCase("UNION") 
							|| word.equalsIgnoreCase("ORDER") 
							|| word.equalsIgnoreCase("FOR") 
							|| word.equalsIgnoreCase("LIMIT") )
						break;
					if (word.indexOf(',')>0)
						word=word.substring(0,word.indexOf(','));
					tables.add(word.trim());
					i++;
				}
				break;
			}
		}
		return tables;
	}

	/**
	 * Returns, in order, the offset just past each semicolon outside quotes, plus the text length
	 * when any text, even whitespace, follows the last one. For example "a;b" gives 2 and 3, while
	 * "x';'y" gives only 5 because its semicolon is quoted.
	 */
	private List getCommandEndOffsets(ITextViewer viewer) {
		List offsets = new ArrayList();
		String sql = viewer.getTextWidget().getText();
		int offset = 0;
		if (sql==null || sql.length() <= 0) {
			return offsets;
		}

		StringTokenizer st = new StringTokenizer(sql, "\"';", true);
		String s;
		String oneSql = "";
		String quote = "";
		while (st.hasMoreTokens()) {
			s = st.nextToken();
			offset = offset + s.length();
			if (s.equals(";") && quote.length()==0) {
				offsets.add(new Integer(offset));
				oneSql = "";
			} else {
				boolean isQuote = s.equals("\"") || s.equals("'");
				// only the quote kind that opened the span closes it
				if (isQuote && (quote.length()==0 || quote.equals(s))) {
					quote = quote.length()==0?s:"";
				}
				oneSql=oneSql+s;
			}
		}
		// oneSql only records whether text follows the last semicolon, since it is reset at each
		// one.
		if (oneSql.length() > 0) {
			offsets.add(new Integer(offset));
		}
		return offsets;
	}

	/**
	 * Adds each entry whose lowercase form starts with the lowercase typed fragment; an empty
	 * fragment matches every entry.
	 */
	private void addProposals(SortedSet proposalList, 
			String[] list, 
			SqlWordFragmentDetector wordPart,
			int type) {
		for (int i = 0; i < list.length; i++) {
			if (list[i].toLowerCase().startsWith( wordPart.getString().toLowerCase())) {					
				proposalList.add(new StringCompletion(list[i],type));
			}
		}	
	}

	/**
	 * Each proposal replaces the typed fragment, from the detector's offset over its length, and
	 * leaves the cursor after the inserted name; context text and additional info are the empty
	 * string from getContentInfoString.
	 */
	protected ICompletionProposal[] toArray(SortedSet proposalList, SqlWordFragmentDetector word) {
		ICompletionProposal[] result = new ICompletionProposal[proposalList.size()];
		int index = 0;
		for (Iterator i= proposalList.iterator(); i.hasNext(); ) {
			StringCompletion comp = (StringCompletion) i.next();
			IContextInformation info= new ContextInformation(comp.proposalStr, getContentInfoString(comp.proposalStr));
			result[index] =
			new CompletionProposal(comp.proposalStr, word.getOffset(), word.getString().length(), comp.proposalStr.length(), null, comp.proposalStr, info, getContentInfoString(comp.proposalStr));
			index++;
		}
		return result;
	}

	/**
	 * Pairs a proposal name with its priority type for sorting.
	 */
	static class StringCompletion {
		String proposalStr;
		int priority;
		public StringCompletion(String s, int p) { proposalStr = s; priority = p; }
	}
	
	/**
	 * Higher priority sorts first, then case-insensitive name order; entries with equal priority
	 * whose names differ only in case compare as equal.
	 */
	public static class ProposalComparator implements Comparator {
		public int compare(Object o1, Object o2) {
			assert o1 instanceof StringCompletion;
			assert o2 instanceof StringCompletion;
			
			StringCompletion p1 = (StringCompletion) o1;
			StringCompletion p2 = (StringCompletion) o2;
			
			if (p1.priority < p2.priority) return 1;
			if (p1.priority > p2.priority) return -1;
			return p1.proposalStr.compareToIgnoreCase(p2.proposalStr);
		}
	}

	private String getContentInfoString(String str) {
		return "";
	}
	
	/* (non-Javadoc)
     * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor#computeContextInformation(org.eclipse.jface.text.ITextViewer, int)
     */
    public IContextInformation[] computeContextInformation(ITextViewer viewer,
            int documentOffset) {
        // No context information, auto-activation characters, error message or validator are
        // supplied; each of these methods returns null.
        return null;
    }
    /* (non-Javadoc)
     * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor#getCompletionProposalAutoActivationCharacters()
     */
    public char[] getCompletionProposalAutoActivationCharacters() {
        return null;
    }
    /* (non-Javadoc)
     * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor#getContextInformationAutoActivationCharacters()
     */
    public char[] getContextInformationAutoActivationCharacters() {
        return null;
    }
    /* (non-Javadoc)
     * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor#getErrorMessage()
     */
    public String getErrorMessage() {
        return null;
    }
    /* (non-Javadoc)
     * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor#getContextInformationValidator()
     */
    public IContextInformationValidator getContextInformationValidator() {
        return null;
    }
}
