// Stand-in for the host program (not the host itself): a nucleotide sequence.
package com.nordedex.geneious.publicapi.documents.sequence;

public class NucleotideSequenceDocument extends SequenceDocument {
    public NucleotideSequenceDocument(String name, String description, String residues, boolean circular) {
        super(name, description, residues, circular);
    }
}
