// Stand-in for the host program (not the host itself): what kind of document a selected document is.
package com.nordedex.geneious.publicapi.plugin;

import com.nordedex.geneious.publicapi.documents.AnnotatedPluginDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAlignmentDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceListDocument;

public class DocumentType {
    public static boolean isAlignment(AnnotatedPluginDocument document) {
        return SequenceAlignmentDocument.class.isAssignableFrom(document.getDocumentClass());
    }

    public static boolean isSequenceList(AnnotatedPluginDocument document) {
        return SequenceListDocument.class.isAssignableFrom(document.getDocumentClass());
    }
}
