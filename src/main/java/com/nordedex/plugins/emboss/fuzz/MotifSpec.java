package com.nordedex.plugins.emboss.fuzz;

/**
 * One motif of the list, as it is searched for and annotated.
 */
class MotifSpec {
    final String name;
    final String pattern;
    final String type;
    final int mismatches;
    final boolean isRna;

    MotifSpec(PrositeMotifOptions options) {
        // EMBOSS drops the trailing blanks of a pattern name, so an untrimmed name would not be
        // found again in the report.
        name = options.getAnnotationName().trim();
        // Example: "ACGU" is searched as "ACGT", and isRna becomes true.
        String motif = options.getCleanMotif();
        // EMBOSS finds no U in a nucleotide sequence, so U is searched as T.
        pattern = motif.replace('U', 'T').replace('u', 't');
        type = options.getAnnotationType();
        mismatches = options.getMismatches();
        // Written with U, so mismatch annotations show U again.
        isRna = !pattern.equals(motif);
    }
}
