// Stand-in for the host program (not the host itself): an alignment of gapped sequences.
package com.nordedex.geneious.publicapi.documents.sequence;

import com.nordedex.geneious.publicapi.documents.PluginDocument;

import java.util.List;

public class SequenceAlignmentDocument implements PluginDocument {
    private final String name;
    private final List<SequenceDocument> sequences;

    public SequenceAlignmentDocument(String name, List<SequenceDocument> sequences) {
        this.name = name;
        this.sequences = sequences;
    }

    public String getName() {
        return name;
    }

    public int getNumberOfSequences() {
        return sequences.size();
    }

    public SequenceDocument getSequence(int index) {
        return sequences.get(index);
    }

    public List<SequenceDocument> getSequences() {
        return sequences;
    }
}
