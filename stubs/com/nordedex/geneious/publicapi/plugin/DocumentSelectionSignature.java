// Stand-in for the host program (not the host itself): the selections a job declares that it takes, kept as data.
package com.nordedex.geneious.publicapi.plugin;

import com.nordedex.geneious.publicapi.documents.sequence.AminoAcidSequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.NucleotideSequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAlignmentDocument;

public class DocumentSelectionSignature {
    private final DocumentSelectionSignatureAtom[] atoms;

    public DocumentSelectionSignature(Class documentClass, int minimum, int maximum) {
        this(new DocumentSelectionSignatureAtom(documentClass, minimum, maximum));
    }

    public DocumentSelectionSignature(DocumentSelectionSignatureAtom... atoms) {
        this.atoms = atoms;
    }

    public static DocumentSelectionSignature forNucleotideSequences(int minimum, int maximum) {
        return new DocumentSelectionSignature(NucleotideSequenceDocument.class, minimum, maximum);
    }

    public static DocumentSelectionSignature forProteinSequences(int minimum, int maximum) {
        return new DocumentSelectionSignature(AminoAcidSequenceDocument.class, minimum, maximum);
    }

    public static DocumentSelectionSignature forNucleotideAlignment(int minimum, int maximum) {
        return new DocumentSelectionSignature(SequenceAlignmentDocument.class, minimum, maximum);
    }

    /**
     * In this stub the signature names only SequenceAlignmentDocument, the same as
     * forNucleotideAlignment, so it does not limit the selection to protein alignments as the
     * host's signature does.
     */
    public static DocumentSelectionSignature forProteinAlignment(int minimum, int maximum) {
        return new DocumentSelectionSignature(SequenceAlignmentDocument.class, minimum, maximum);
    }

    public static class DocumentSelectionSignatureAtom {
        private final Class documentClass;
        private final int minimum;
        private final int maximum;

        public DocumentSelectionSignatureAtom(Class documentClass, int minimum, int maximum) {
            this.documentClass = documentClass;
            this.minimum = minimum;
            this.maximum = maximum;
        }
    }
}
