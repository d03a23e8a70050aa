package com.nordedex.plugins.emboss.fuzz;

import com.nordedex.geneious.publicapi.documents.sequence.SequenceDocument;

/**
 * The key of an alphabet, which is the EMBOSS program that searches sequences of it.
 */
class AlphabetKey {
    static String forAlphabet(SequenceDocument.Alphabet alphabet) {
        // Any other alphabet, and null, gets fuzzpro.
        return alphabet == SequenceDocument.Alphabet.NUCLEOTIDE ? "fuzznuc" : "fuzzpro";
    }
}
