// Stand-in for the host program (not the host itself): a protein sequence.
package com.nordedex.geneious.publicapi.documents.sequence;

public class AminoAcidSequenceDocument extends SequenceDocument {
    public AminoAcidSequenceDocument(String name, String description, String residues, boolean circular) {
        super(name, description, residues, circular);
    }
}
