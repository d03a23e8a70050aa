// Stand-in for the host program (not the host itself): a range of 0-based indices, min inclusive and max exclusive.
package com.nordedex.geneious.publicapi.utilities;

public class Interval {
    private final int min;
    private final int maxExclusive;

    public Interval(int min, int maxExclusive) {
        this.min = min;
        this.maxExclusive = maxExclusive;
    }

    public int getMin() {
        return min;
    }

    public int getMaxInclusive() {
        return maxExclusive - 1;
    }

    public int getLength() {
        return maxExclusive - min;
    }
}
