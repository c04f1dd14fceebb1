/*
 * Checks the SQL editor's configuration against one sample database that every test shares. setUp
 * builds a shell and a source viewer configured with that database once, and tearDown disposes the
 * shell. propose drives content assist without a popup: it asks the processor for the default
 * content type for proposals at the end of the text, and returns their display strings in the
 * order given. Colouring is checked with a scanner run over a separate document. Double-click
 * selection is checked through the configuration's strategy on the shared viewer, whose text each
 * test sets before use.
 */
package com.m7.wide.eclipse.database.source;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.m7.wide.database.ConnectionOpener;
import com.m7.wide.database.Database;
import com.m7.wide.database.DatabaseFactory;
import com.m7.wide.database.TestDb;
import com.m7.wide.eclipse.database.source.sql.SQLCodeScanner;
import com.m7.wide.eclipse.database.source.sql.SqlSourceContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The query viewer's SQL editor, configured as DBQueryViewer does it, on the sample schema:
 * content assist, colouring and double-click selection.
 */
public class SqlEditorTest {

    static Database sDb;
    static Shell sShell;
    static SourceViewer sViewer;
    static SQLEditorSourceViewerConfiguration sConfig;

    @BeforeAll
    static void setUp() throws Exception {
        // Passes PUBLIC as the schema name; the proposals below draw the PARENT and CHILD tables
        // from the sample schema created for this class.
        sDb = DatabaseFactory.create(new ConnectionOpener(TestDb.create("sqleditor", TestDb.SAMPLE)), "PUBLIC");
        sShell = new Shell(Display.getDefault());
        sViewer = new SourceViewer(sShell, null, SWT.BORDER);
        sConfig = new SQLEditorSourceViewerConfiguration();
        // editorWithoutDatabaseOffersNothing, further down, builds a configuration that skips this
        // call and checks that it gets no proposals.
        sConfig.setDatabase(sDb);
        sViewer.configure(sConfig);
        // An empty document gives the widget a model; propose and the double-click test then
        // replace its text through the widget.
        sViewer.setDocument(new Document());
    }

    @AfterAll
    static void tearDown() {
        sShell.dispose();
    }

    /** The proposals Ctrl+Space offers with the caret at the end of the text. */
    static List propose(String text) {
        // Setting the widget text replaces the viewer document's content, so the processor sees
        // the new text up to offset text.length().
        sViewer.getTextWidget().setText(text);
        // The cast holds for the assistant this configuration returns, and going to its processor
        // directly avoids opening the proposal popup.
        ICompletionProposal[] proposals = ((ContentAssistant) sConfig.getContentAssistant(sViewer))
            .getContentAssistProcessor(IDocument.DEFAULT_CONTENT_TYPE)
            .computeCompletionProposals(sViewer, text.length());
        // Display strings kept in the processor's order, so tests can assert both membership and
        // order.
        List result = new ArrayList();
        for (int i = 0; i < proposals.length; i++) {
            result.add(proposals[i].getDisplayString());
        }
        return result;
    }

    @Test
    void completesVerbsTablesAndColumnsOfASelect() {
        // A lower-case prefix matches verbs regardless of case: "se" yields SELECT and SET, in
        // alphabetical order.
        assertEquals(Arrays.asList("SELECT", "SET"), propose("se"));
        // After FROM with no prefix, every table of the schema is offered, sorted by name.
        assertEquals(Arrays.asList("CHILD", "PARENT", "PARENT_NAMES"), propose("select * from "));
        // An alias followed by a dot limits proposals to that table's columns, written with the
        // alias as typed: "p.n" gives only p.NAME.
        assertEquals(Arrays.asList("p.NAME"), propose("select * from PARENT p where p.n"));
        // the table written schema-qualified; its alias after AS
        assertEquals(Arrays.asList("c.PARENT_ID"), propose("select * from PUBLIC.CHILD as c where c.p"));
        List where = propose("select * from \"PARENT\" where ");
        // With no prefix after WHERE, bare columns, columns qualified by the quoted table name,
        // functions such as COUNT and keywords such as NULL are all offered.
        assertTrue(where.containsAll(Arrays.asList("BORN", "NAME", "\"PARENT\".ID", "COUNT", "NULL")), where.toString());
        assertTrue(!where.contains("NOTE"), "a column of a table not in the statement");
        // the second statement's tables, not the first's
        List second = propose("select * from PARENT; select * from CHILD where n");
        assertEquals("NOTE", second.get(0), "columns first");
        assertTrue(!second.contains("NAME"), second.toString());
    }

    @Test
    void aFurtherOrderByColumnGetsColumnsNotTables() {
        // After a comma in ORDER BY the context is still a column list, so PARENT's columns appear
        // and no table names do.
        List next = propose("select * from PARENT order by ID, ");
        assertTrue(next.contains("NAME") && !next.contains("CHILD"), next.toString());
    }

    @Test
    void coloursKeywordsStringsCommentsAndNumbers() {
        // One statement holding a keyword, a function, a type, a string, both comment forms and a
        // number, plus a name with a keyword inside it and a plain column name.
        String sql = "SELECT count(ID), CAST(ID AS INTEGER), 'a b' FROM mytable -- x\nWHERE NAME IS NULL AND ID > 42 /* y */";
        List words = new ArrayList();
        List attributes = new ArrayList();
        // The scanner is built on the same database context as the editor.
        SQLCodeScanner scanner = new SQLCodeScanner(new SqlSourceContext(sDb));
        scanner.setRange(new Document(sql), 0, sql.length());
        // Walks tokens until EOF, keeping each non-whitespace token's text and its data, the
        // colour attribute; null data marks text left in the default colour.
        for (IToken token = scanner.nextToken(); !token.isEOF(); token = scanner.nextToken()) {
            if (!token.isWhitespace()) {
                words.add(sql.substring(scanner.getTokenOffset(), scanner.getTokenOffset() + scanner.getTokenLength()));
                attributes.add(token.getData());
            }
        }
        // Every keyword must share one attribute object, and SELECT's serves as the reference.
        Object keyword = attributes.get(words.indexOf("SELECT"));
        assertEquals(keyword, attributes.get(words.indexOf("FROM")));
        assertEquals(keyword, attributes.get(words.indexOf("WHERE")));
        assertNull(attributes.get(words.indexOf("mytable")), "no keyword inside a name");
        assertNull(attributes.get(words.indexOf("NAME")));
        // Seven kinds, indexes 0 to 6; the line comment's token includes its newline, so it is
        // looked up as "-- x\n".
        Object[] kinds = { keyword, attributes.get(words.indexOf("count")), attributes.get(words.indexOf("NULL")),
            attributes.get(words.indexOf("INTEGER")), attributes.get(words.indexOf("'a b'")),
            attributes.get(words.indexOf("-- x\n")),
            attributes.get(words.indexOf("42")) };
        // Compares each pair once, 21 comparisons for 7 kinds, with both indexes in the failure
        // message.
        for (int i = 0; i < kinds.length; i++) {
            for (int j = i + 1; j < kinds.length; j++) {
                assertNotEquals(kinds[i], kinds[j], words + " " + i + "/" + j);
            }
        }
        // kinds[5] is the line comment, so the block comment must share its attribute.
        assertEquals(kinds[5], attributes.get(words.indexOf("/* y */")), "both comment forms");
    }

    @Test
    void editorWithoutDatabaseOffersNothing() {
        // Built on the shared shell so that tearDown disposes it too; its configuration never
        // receives a database.
        SourceViewer viewer = new SourceViewer(sShell, null, SWT.BORDER);
        SQLEditorSourceViewerConfiguration config = new SQLEditorSourceViewerConfiguration();
        viewer.configure(config);
        viewer.setDocument(new Document("select * from "));
        // Offset 14 is the end of "select * from ", where the configured editor would offer every
        // table.
        assertEquals(0, ((ContentAssistant) config.getContentAssistant(viewer))
            .getContentAssistProcessor(IDocument.DEFAULT_CONTENT_TYPE).computeCompletionProposals(viewer, 14).length);
    }

    @Test
    void doubleClickSelectsTheWord() {
        sViewer.getTextWidget().setText("select PARENT_ID from CHILD");
        // Caret at offset 10 inside PARENT_ID, which spans offsets 7 to 15; the expected region
        // (7, 9) shows that the underscore counts as part of the word.
        sViewer.setSelectedRange(10, 0);
        sConfig.getDoubleClickStrategy(sViewer, IDocument.DEFAULT_CONTENT_TYPE).doubleClicked(sViewer);
        assertEquals(new Region(7, 9), new Region(sViewer.getSelectedRange().x, sViewer.getSelectedRange().y));
    }
}
