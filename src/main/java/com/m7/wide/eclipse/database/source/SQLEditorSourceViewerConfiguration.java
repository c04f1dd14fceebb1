/*
 * Configures a JFace source viewer for SQL: content assist, syntax highlighting, double-click
 * selection and formatting, each on the default content type only. setDatabase turns a Database
 * into an ISqlSourceContext, and both the completion processor and the highlighting scanner are
 * built from that context when the viewer asks for them. The assistant and the double-click
 * strategy are built once and reused; the reconciler and the formatter are rebuilt on every
 * request. setDatabase therefore has to run before the viewer first asks for its assistant,
 * because the cached processor keeps whatever context existed at that moment.
 */
package com.m7.wide.eclipse.database.source;

import com.bea.workshop.common.ui.systemresources.ColorKey;
import com.m7.wide.database.Database;
import com.m7.wide.eclipse.database.source.sql.ISqlSourceContext;
import com.m7.wide.eclipse.database.source.sql.SQLCodeScanner;
import com.m7.wide.eclipse.database.source.sql.SQLCompletionProcessor;
import com.m7.wide.eclipse.database.source.sql.SQLDoubleClickStrategy;
import com.m7.wide.eclipse.database.source.sql.SQLWordStrategy;
import com.m7.wide.eclipse.database.source.sql.SqlSourceContext;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.formatter.ContentFormatter;
import org.eclipse.jface.text.formatter.IContentFormatter;
import org.eclipse.jface.text.formatter.IFormattingStrategy;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;

/**
 * Provide SQL editor functions like highlighting, content assistance etc.
 */

public class SQLEditorSourceViewerConfiguration extends SourceViewerConfiguration {

	Database mDatabase;
	/**
	 * Name source for completion and highlighting, built by setDatabase and null until then.
	 */
	ISqlSourceContext mSqlKeywords;
    PresentationReconciler mReconciler; 
	ISourceViewer mSourceViewer;
	/**
	 * Cached assistant; its processor holds the context present when it was created, so a later
	 * setDatabase call does not reach it.
	 */
	ContentAssistant mAssistant;
	ITextDoubleClickStrategy mDoubleClickStartegy;

	/*
	 * This method provides content assistance for SQL
	 *  
	 * @see org.eclipse.jface.text.source.SourceViewerConfiguration#getContentAssistant(org.eclipse.jface.text.source.ISourceViewer)
	 */
	public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
		if (mAssistant!=null)
			return mAssistant;
	    ContentAssistant assistant= new ContentAssistant();
	    assistant.setContentAssistProcessor(
	            new SQLCompletionProcessor(mSqlKeywords),
	            IDocument.DEFAULT_CONTENT_TYPE);
	    assistant.enableAutoActivation(true);
	    // Proposals pop up automatically 500 milliseconds after auto-activation is triggered.
	    assistant.setAutoActivationDelay(500);
	    assistant.setProposalPopupOrientation(IContentAssistant.PROPOSAL_OVERLAY);
	    assistant.setContextInformationPopupOrientation(IContentAssistant.CONTEXT_INFO_BELOW);
	    assistant.setContextInformationPopupBackground(
	    		new ColorKey(255,235,235).getColor());
	    mAssistant = assistant;
	    return assistant;
	}

	/*
	 * This method provides highlighting of SQL double clicked words
	 * 
	 * @see org.eclipse.jface.text.source.SourceViewerConfiguration#getDoubleClickStrategy(org.eclipse.jface.text.source.ISourceViewer, java.lang.String)
	 */
	public ITextDoubleClickStrategy getDoubleClickStrategy(ISourceViewer sourceViewer, String contentType) {
		// Created lazily and shared for every content type the viewer asks about.
		if (mDoubleClickStartegy==null) {
			mDoubleClickStartegy = new SQLDoubleClickStrategy();
		}
		return mDoubleClickStartegy;
	}

	/*
	 * Create highliting for SQL content
	 */
	public IPresentationReconciler getPresentationReconciler(
			ISourceViewer sourceViewer) {
		// A new reconciler on each call; mReconciler keeps only the most recent one.
		PresentationReconciler reconciler = new PresentationReconciler();
		setupReconciler(reconciler, sourceViewer);
		mReconciler = reconciler;
		return reconciler;
	}

	private void setupReconciler(PresentationReconciler reconciler, ISourceViewer sourceViewer) {
        // One DefaultDamagerRepairer both finds the damaged regions and recolours them, using a
        // scanner over the current mSqlKeywords.
        DefaultDamagerRepairer dr= new DefaultDamagerRepairer(new SQLCodeScanner(mSqlKeywords));  
        dr.setDocument(sourceViewer.getDocument());
        reconciler.setDamager(dr, IDocument.DEFAULT_CONTENT_TYPE);
        reconciler.setRepairer(dr, IDocument.DEFAULT_CONTENT_TYPE);		
	}

	/*
	 *  Format text to avoid long line/columns
	 * @see org.eclipse.jface.text.source.SourceViewerConfiguration#getContentFormatter(org.eclipse.jface.text.source.ISourceViewer)
	 */
	public IContentFormatter getContentFormatter(ISourceViewer sourceViewer) {
		// Built fresh on each call; SQLWordStrategy formats the default content type only.
		ContentFormatter formatter = new ContentFormatter();
		IFormattingStrategy strategy = new SQLWordStrategy();
        formatter.setFormattingStrategy(strategy, IDocument.DEFAULT_CONTENT_TYPE);
        return formatter;
	}

	/**
	 * Call before the viewer requests its assistant or reconciler, since both read mSqlKeywords
	 * when they are created.
	 */
	public void setDatabase(Database db) {
		mDatabase = db;
		mSqlKeywords = new SqlSourceContext(mDatabase);
	}
}
