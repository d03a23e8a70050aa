// Stand-in for the host program (not the host itself): a job that makes new documents from the selected ones.
package com.nordedex.geneious.publicapi.plugin;

import com.nordedex.geneious.publicapi.documents.AnnotatedPluginDocument;

import java.util.List;

import jebl.util.ProgressListener;

public abstract class DocumentOperation {
    public abstract GeneiousActionOptions getActionOptions();

    public abstract String getHelp();

    public abstract DocumentSelectionSignature[] getSelectionSignatures();

    public Options getOptions(AnnotatedPluginDocument... documents) throws DocumentOperationException {
        return null;
    }

    public abstract List<AnnotatedPluginDocument> performOperation(AnnotatedPluginDocument[] documents, ProgressListener progressListener, Options options) throws DocumentOperationException;

    public String getUniqueId() {
        return getClass().getName();
    }

    public boolean isProOnly() {
        return getActionOptions().isProOnly();
    }
}
