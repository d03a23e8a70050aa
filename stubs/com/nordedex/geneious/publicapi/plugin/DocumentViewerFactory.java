// Stand-in for the host program (not the host itself): makes a viewer for the selected documents.
package com.nordedex.geneious.publicapi.plugin;

import com.nordedex.geneious.publicapi.documents.AnnotatedPluginDocument;

public abstract class DocumentViewerFactory {
    public abstract String getName();

    public abstract String getDescription();

    public abstract String getHelp();

    public abstract DocumentSelectionSignature[] getSelectionSignatures();

    /** Null when no viewer fits the documents. */
    public abstract DocumentViewer createViewer(AnnotatedPluginDocument[] documents);

    public String getUniqueId() {
        return getClass().getName() + ":" + getName();
    }

    public boolean isProOnly() {
        return false;
    }
}
