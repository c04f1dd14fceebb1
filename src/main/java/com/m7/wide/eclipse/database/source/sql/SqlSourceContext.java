package com.m7.wide.eclipse.database.source.sql;

import com.m7.wide.LogMgr;
import com.m7.wide.database.Database;
import com.m7.wide.database.DatabaseTable;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * The SQL words, tables and columns of one database for the SQL editor. Keywords, functions and
 * types are the SQL standard words plus those the connection's DatabaseMetaData lists; tables and
 * columns come from the Database model. Each list is read once, on first use, and kept.
 */
public class SqlSourceContext implements ISqlSourceContext {

    private static final String[] VERBS = split("ALTER,CALL,COMMIT,CREATE,DELETE,DROP,GRANT,INSERT,"
        + "REVOKE,ROLLBACK,SELECT,SET,UPDATE", new TreeSet());

    private static final String[] PREDICATES = split(
        "ALL,AND,ANY,BETWEEN,ESCAPE,EXISTS,IN,IS,LIKE,NOT,OR,SOME", new TreeSet());

    private static final String[] CONSTANTS = split(
        "CURRENT_DATE,CURRENT_TIME,CURRENT_TIMESTAMP,CURRENT_USER,FALSE,NULL,TRUE", new TreeSet());

    private static final String TYPES = "BIGINT,BINARY,BIT,BLOB,BOOLEAN,CHAR,CHARACTER,CLOB,DATE,"
        + "DECIMAL,DOUBLE,FLOAT,INT,INTEGER,INTERVAL,NUMERIC,REAL,SMALLINT,TIME,TIMESTAMP,"
        + "VARBINARY,VARCHAR";

    private static final String FUNCTIONS = "AVG,CAST,CHAR_LENGTH,COALESCE,COUNT,EXTRACT,LOWER,MAX,"
        + "MIN,NULLIF,POSITION,SUBSTRING,SUM,TRIM,UPPER";

    private static final String RESERVED_WORDS = "ADD,ALL,ALTER,AND,ANY,AS,ASC,AUTHORIZATION,"
        + "BEGIN,BETWEEN,BY,CASCADE,CASE,CHECK,COLLATE,COLUMN,COMMIT,CONSTRAINT,CREATE,CROSS,"
        + "CURSOR,DEFAULT,DELETE,DESC,DISTINCT,DROP,ELSE,END,ESCAPE,EXCEPT,EXISTS,FETCH,FOR,"
        + "FOREIGN,FROM,FULL,GRANT,GROUP,HAVING,IN,INDEX,INNER,INSERT,INTERSECT,INTO,IS,JOIN,KEY,"
        + "LEFT,LIKE,NATURAL,NOT,ON,OR,ORDER,OUTER,PRIMARY,REFERENCES,REVOKE,RIGHT,ROLLBACK,"
        + "SCHEMA,SELECT,SET,SOME,TABLE,THEN,TO,UNION,UNIQUE,UPDATE,USING,VALUES,VIEW,WHEN,"
        + "WHERE,WITH";

    private Database mDatabase;
    private String[] mReservedWords;
    private String[] mTypes;
    private String[] mFunctions;
    private String[] mTables;
    /** Column name lists by lower-cased table name; null for a name that is no table. */
    private Map mColumns = new HashMap();

    public SqlSourceContext(Database db) {
        mDatabase = db;
    }

    public String[] getReserverdWords() {
        readWords();
        return mReservedWords;
    }

    public String[] getTypes() {
        readWords();
        return mTypes;
    }

    public String[] getConstants() {
        return CONSTANTS;
    }

    public String[] getFunctions() {
        readWords();
        return mFunctions;
    }

    public String[] getPredicates() {
        return PREDICATES;
    }

    public String[] getVerbs() {
        return VERBS;
    }

    /**
     * The tables and views of the database, sorted.
     */
    public String[] getTables() {
        if (mTables == null) {
            List names = new ArrayList();
            try {
                names = mDatabase.getTableNames(true);
            } catch (Throwable t) {
                LogMgr.getUnhandledExceptionLogger().error(t);
            }
            mTables = (String[]) names.toArray(new String[names.size()]);
        }
        return mTables;
    }

    /**
     * The columns of the hint's tables, both bare and prefixed by the table as written ("P.NAME").
     * A word that is no table (an alias, as in "from PARENT P") gets the columns of the table
     * before it under its own prefix; AS is skipped. Table words may be quoted or
     * schema-qualified. With no table list, the bare columns of every table are given.
     */
    public String[] getColumns(SQLCompletionHint hint) {
        Set result = new TreeSet();
        if (hint.sqlTableNames == null) {
            String[] tables = getTables();
            for (int i = 0; i < tables.length; i++) {
                result.addAll(getTableColumns(tables[i]));
            }
            return (String[]) result.toArray(new String[result.size()]);
        }
        List lastColumns = null;
        for (Iterator iter = hint.sqlTableNames.iterator(); iter.hasNext(); ) {
            String word = (String) iter.next();
            if (word.length() == 0 || word.equalsIgnoreCase("AS")) {
                continue;
            }
            List columns = getTableColumns(word);
            if (columns != null) {
                result.addAll(columns);
                lastColumns = columns;
            } else {
                // an alias of the table before it
                columns = lastColumns;
                lastColumns = null;
                if (columns == null) {
                    continue;
                }
            }
            for (int i = 0; i < columns.size(); i++) {
                result.add(word + "." + columns.get(i));
            }
        }
        return (String[]) result.toArray(new String[result.size()]);
    }

    /**
     * The column names of the table or view, or null when the name is none. Quotes and a schema
     * prefix are dropped from the name.
     */
    private List getTableColumns(String word) {
        String name = word.substring(word.lastIndexOf('.') + 1).replace("\"", "");
        String key = name.toLowerCase();
        if (!mColumns.containsKey(key)) {
            List columns = null;
            try {
                DatabaseTable table = name.length() == 0 ? null : mDatabase.getTable(name);
                if (table != null) {
                    columns = table.getColumnNames();
                }
            } catch (Throwable t) {
                LogMgr.getUnhandledExceptionLogger().error(t);
            }
            mColumns.put(key, columns);
        }
        return (List) mColumns.get(key);
    }

    /**
     * Reads the keywords, functions and types the driver lists, once, adding them to the standard
     * words. If the connection fails, the standard words remain.
     */
    private void readWords() {
        if (mReservedWords != null) {
            return;
        }
        Set words = new TreeSet();
        Set types = new TreeSet();
        Set functions = new TreeSet();
        split(RESERVED_WORDS, words);
        split(TYPES, types);
        split(FUNCTIONS, functions);
        Connection conn = null;
        try {
            conn = mDatabase.getConnectionOpener().getConnection();
            DatabaseMetaData md = conn.getMetaData();
            split(md.getSQLKeywords(), words);
            split(md.getNumericFunctions(), functions);
            split(md.getStringFunctions(), functions);
            split(md.getSystemFunctions(), functions);
            split(md.getTimeDateFunctions(), functions);
            ResultSet rs = md.getTypeInfo();
            try {
                while (rs.next()) {
                    split(rs.getString("TYPE_NAME"), types);
                }
            } finally {
                rs.close();
            }
        } catch (Throwable t) {
            LogMgr.getUnhandledExceptionLogger().error(t);
        } finally {
            if (conn != null) {
                mDatabase.getConnectionOpener().releaseConnection();
            }
        }
        mTypes = (String[]) types.toArray(new String[types.size()]);
        mFunctions = (String[]) functions.toArray(new String[functions.size()]);
        mReservedWords = (String[]) words.toArray(new String[words.size()]);
    }

    /**
     * Adds the comma-separated words, upper-cased and trimmed, to the set (empty ones left out)
     * and returns the set's words.
     */
    private static String[] split(String list, Set words) {
        if (list != null) {
            StringTokenizer st = new StringTokenizer(list, ",");
            while (st.hasMoreTokens()) {
                String word = st.nextToken().trim().toUpperCase();
                if (word.length() > 0) {
                    words.add(word);
                }
            }
        }
        return (String[]) words.toArray(new String[words.size()]);
    }
}
