package com.nordedex.plugins.emboss.fuzz;

/**
 * One data line of a fuzznuc or fuzzpro report in excel format:
 * SeqName, Start, End, Score, Strand, Pattern (name:pattern) and Mismatch, tab-separated.
 */
class MotifPattern {
    private final String[] columns;

    MotifPattern(String line) {
        // Columns are read by position, so the getters rely on every column being present.
        columns = line.split("\t");
    }

    int getStart() {
        return Integer.parseInt(columns[1]);
    }

    int getEnd() {
        return Integer.parseInt(columns[2]);
    }

    String getName() {
        // The pattern after the last ':' is left out; the name itself may hold ':'.
        return columns[5].substring(0, columns[5].lastIndexOf(':'));
    }

    int getMismatches() {
        // EMBOSS writes '.' for an exact match.
        return columns[6].equals(".") ? 0 : Integer.parseInt(columns[6]);
    }
}
