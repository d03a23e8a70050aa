// Stand-in for the host program (not the host itself): a sequence, gapped when it is a member of an alignment.
package com.nordedex.geneious.publicapi.documents.sequence;

import com.nordedex.geneious.publicapi.documents.PluginDocument;

public abstract class SequenceDocument implements PluginDocument {
    public enum Alphabet {NUCLEOTIDE, PROTEIN}

    private final String name;
    private final String description;
    private final SequenceCharSequence residues;
    private final boolean circular;

    protected SequenceDocument(String name, String description, String residues, boolean circular) {
        this.name = name;
        this.description = description;
        this.residues = new SequenceCharSequence(residues);
        this.circular = circular;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public SequenceCharSequence getCharSequence() {
        return residues;
    }

    public String getSequenceString() {
        return residues.toString();
    }

    public int getSequenceLength() {
        return residues.length();
    }

    public boolean isCircular() {
        return circular;
    }
}
