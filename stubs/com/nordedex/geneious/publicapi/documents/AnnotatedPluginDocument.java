// Stand-in for the host program (not the host itself): a document as the host hands it to plug-ins.
package com.nordedex.geneious.publicapi.documents;

public class AnnotatedPluginDocument {
    private final PluginDocument document;

    public AnnotatedPluginDocument(PluginDocument document) {
        this.document = document;
    }

    public PluginDocument getDocument() {
        return document;
    }

    public PluginDocument getDocumentOrNull() {
        return document;
    }

    public Class<? extends PluginDocument> getDocumentClass() {
        return document.getClass();
    }
}
