// Stand-in for the host program (not the host itself): sequence helpers, with the residue codes and complements of JEBL.
package com.nordedex.geneious.publicapi.utilities;

import com.nordedex.geneious.publicapi.documents.sequence.AminoAcidSequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.NucleotideSequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceDocument;

import java.util.Date;

import jebl.evolution.sequences.NucleotideState;
import jebl.evolution.sequences.Nucleotides;
import jebl.evolution.sequences.SequenceType;
import jebl.evolution.sequences.State;

public class SequenceUtilities {
    public static String removeGaps(CharSequence sequence) {
        return sequence.toString().replace("-", "");
    }

    /**
     * Complements each IUPAC code, keeping its case; U complements to A, and a character that is
     * no nucleotide code stays as it is.
     */
    public static String reverseComplement(CharSequence sequence) {
        StringBuilder result = new StringBuilder(sequence.length());
        for (int i = sequence.length() - 1; i >= 0; i--) {
            char residue = sequence.charAt(i);
            NucleotideState state = Nucleotides.getState(Character.toUpperCase(residue));
            char complement = state == null ? residue : Nucleotides.getComplementaryState(state).getCode().charAt(0);
            result.append(Character.isLowerCase(residue) ? Character.toLowerCase(complement) : complement);
        }
        return result.toString();
    }

    public static String replaceQuestionMarksWithMaximalAmbiguitySymbol(SequenceType type, String sequence) {
        return sequence.replace('?', type == SequenceType.NUCLEOTIDE ? 'N' : 'X');
    }

    public static SequenceType getSequenceType(SequenceDocument sequence) {
        return sequence instanceof NucleotideSequenceDocument ? SequenceType.NUCLEOTIDE : SequenceType.AMINO_ACID;
    }

    public static SequenceDocument.Alphabet getAlphabet(SequenceDocument sequence) {
        return sequence instanceof NucleotideSequenceDocument ? SequenceDocument.Alphabet.NUCLEOTIDE : SequenceDocument.Alphabet.PROTEIN;
    }

    /**
     * True when every residue that the second state may stand for is one the first may stand for,
     * as N takes A, and A does not take N.
     */
    public static boolean isStateAssignableFrom(State state, State assignedState) {
        return state.getCanonicalStates().containsAll(assignedState.getCanonicalStates());
    }

    public static SequenceDocument createSequenceDocument(SequenceType type, String name, String description, String residues, Date creationDate) {
        if (type == SequenceType.NUCLEOTIDE) {
            return new NucleotideSequenceDocument(name, description, residues, false);
        }
        return new AminoAcidSequenceDocument(name, description, residues, false);
    }
}
