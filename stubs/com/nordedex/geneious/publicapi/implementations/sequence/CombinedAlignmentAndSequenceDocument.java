// Stand-in for the host program (not the host itself): a document that holds an alignment beside a sequence.
package com.nordedex.geneious.publicapi.implementations.sequence;

import com.nordedex.geneious.publicapi.documents.PluginDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAlignmentDocument;

public class CombinedAlignmentAndSequenceDocument implements PluginDocument {
    private final SequenceAlignmentDocument alignment;

    public CombinedAlignmentAndSequenceDocument(SequenceAlignmentDocument alignment) {
        this.alignment = alignment;
    }

    public String getName() {
        return alignment.getName();
    }

    public SequenceAlignmentDocument getAlignmentDocument() {
        return alignment;
    }
}
