// Stand-in for the host program (not the host itself): maps the columns of a gapped sequence to its residues, all 0-based.
package com.nordedex.geneious.publicapi.implementations;

public class SequenceGapInformation {
    private final boolean[] gaps;
    /** For each column, the residues that stand before it. */
    private final int[] residuesBefore;
    private final int[] columnOfResidue;

    public SequenceGapInformation(CharSequence gapped) {
        gaps = new boolean[gapped.length()];
        residuesBefore = new int[gapped.length()];
        int residues = 0;
        for (int column = 0; column < gapped.length(); column++) {
            gaps[column] = gapped.charAt(column) == '-';
            residuesBefore[column] = residues;
            if (!gaps[column]) {
                residues++;
            }
        }
        columnOfResidue = new int[residues];
        for (int column = 0; column < gaps.length; column++) {
            if (!gaps[column]) {
                columnOfResidue[residuesBefore[column]] = column;
            }
        }
    }

    public boolean isGap(int column) {
        return gaps[column];
    }

    /** A gap gives the residue after it. */
    public int getUngappedIndexOfThisOrNextResidue(int column) {
        return residuesBefore[column];
    }

    /** A gap gives the residue before it, or -1 when none stands before it. */
    public int getUngappedIndexOfThisOrPreviousResidue(int column) {
        return gaps[column] ? residuesBefore[column] - 1 : residuesBefore[column];
    }

    public int getGappedIndex(int ungappedIndex) {
        return columnOfResidue[ungappedIndex];
    }
}
