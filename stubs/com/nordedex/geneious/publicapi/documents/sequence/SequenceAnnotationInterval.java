// Stand-in for the host program (not the host itself): a 1-based, inclusive range of residues; from lies after to on the reverse strand.
package com.nordedex.geneious.publicapi.documents.sequence;

public class SequenceAnnotationInterval {
    public enum Direction {leftToRight, rightToLeft, none}

    private final int from;
    private final int to;

    public SequenceAnnotationInterval(int from, int to) {
        this.from = from;
        this.to = to;
    }

    public SequenceAnnotationInterval(int minimumIndex, int maximumIndex, Direction direction) {
        this(direction == Direction.rightToLeft ? maximumIndex : minimumIndex, direction == Direction.rightToLeft ? minimumIndex : maximumIndex);
    }

    public int getFrom() {
        return from;
    }

    public int getTo() {
        return to;
    }

    public int getMinimumIndex() {
        return Math.min(from, to);
    }

    public int getMaximumIndex() {
        return Math.max(from, to);
    }

    public int getLength() {
        return getMaximumIndex() - getMinimumIndex() + 1;
    }

    @Override
    public String toString() {
        return from + "-" + to;
    }
}
