// Stand-in for the host program (not the host itself): a list of sequences that are not aligned.
package com.nordedex.geneious.publicapi.documents.sequence;

import com.nordedex.geneious.publicapi.documents.PluginDocument;

import java.util.ArrayList;
import java.util.List;

public class SequenceListDocument implements PluginDocument {
    private final String name;
    private final List<SequenceDocument> sequences;

    public SequenceListDocument(String name, List<SequenceDocument> sequences) {
        this.name = name;
        this.sequences = sequences;
    }

    public String getName() {
        return name;
    }

    public List<NucleotideSequenceDocument> getNucleotideSequences() {
        return membersOf(NucleotideSequenceDocument.class);
    }

    public List<AminoAcidSequenceDocument> getAminoAcidSequences() {
        return membersOf(AminoAcidSequenceDocument.class);
    }

    private <T extends SequenceDocument> List<T> membersOf(Class<T> type) {
        List<T> members = new ArrayList<T>();
        for (SequenceDocument sequence : sequences) {
            if (type.isInstance(sequence)) {
                members.add(type.cast(sequence));
            }
        }
        return members;
    }
}
