package com.nordedex.plugins.emboss.dotplot.data;

import java.util.Comparator;

/**
 * represents a single line on the graph
 * 
 */


public class LineSegment {

    public final int x1, x2, y1, y2;
    public final float length;
    public final DiagonalType diagonalType;

    public static enum DiagonalType {PRINCIPAL_DIAGONAL, ANTI_DIAGONAL}

    public LineSegment(int x1, int y1, int x2, int y2) {
        this.x1 = x1;
        this.x2 = x2;
        this.y1 = y1;
        this.y2 = y2;

        // The differences are widened to long before squaring, so coordinates up to the int range
        // cannot overflow.
        long xDiff = (long)(x2 - x1);
        long yDiff = (long)(y2 - y1);

        this.length = (float) Math.sqrt(xDiff * xDiff + yDiff * yDiff);

        // A line where x and y both rise, or both fall, is PRINCIPAL_DIAGONAL. Anything else,
        // including a flat or vertical line, is ANTI_DIAGONAL.
        if((x1 < x2 && y1 < y2) || (x2 < x1 && y2 < y1)) {
            diagonalType = DiagonalType.PRINCIPAL_DIAGONAL;
        } else {
            diagonalType = DiagonalType.ANTI_DIAGONAL;
        }

    }

    /**
     * @return a human readable representation of the line segment
     */
    @Override
    public String toString() {
       return getClass().getName() + "[x1=" + x1 + ",y1=" + y1 + ",x2=" + x2 + ",y2=" + y2 + "]";
    }

    /**
     * returns a comparator that can be used to sort objects of this class by line length.  Larger lines have a higher sort order.
     * @return a comparator that can be used to sort objects of this class by line length.  Larger lines have a higher sort order.
     */

    public static Comparator<LineSegment> lengthComparator() {
        return new Comparator<LineSegment>() {
            public int compare(final LineSegment line1, final LineSegment line2) {
                // Ascending order: the shortest line sorts first.
                if(line1.length > line2.length) {
                    return 1;
                }else if(line1.length < line2.length) {
                    return -1;
                }
                return 0;
            }
        };
    }
}
