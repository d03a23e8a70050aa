// Stand-in for the host program (not the host itself): the residues of a sequence document.
package com.nordedex.geneious.publicapi.documents.sequence;

public final class SequenceCharSequence implements CharSequence {
    private final String residues;

    public SequenceCharSequence(String residues) {
        this.residues = residues;
    }

    public int length() {
        return residues.length();
    }

    public char charAt(int index) {
        return residues.charAt(index);
    }

    public CharSequence subSequence(int start, int end) {
        return residues.subSequence(start, end);
    }

    @Override
    public String toString() {
        return residues;
    }
}
