/*
 * Colors cells by segment length, on the white background inherited from BaseColorScheme.
 */
package unnamed;

import com.nordedex.plugins.emboss.dotplot.data.LineSegment;

import java.awt.Color;

public class ClassicColorScheme extends BaseColorScheme {
    public String toString() {
        return "Classic";
    }

    public Color getCellColor(LineSegment segment) {
        // alpha is clamped to 0..1. Principal-diagonal cells run from blue (0,0.25,1) at 0 to
        // (1,0.25,0) at 1; other cells run from green (0,0.5,0) to (1,0.75,0).
        float alpha = (Math.max(segment.length - 1, 0)) / 100;
        alpha = Math.min(alpha, 1.0f);

        alpha = Math.max(alpha, 0.0f);

        if(segment.diagonalType == LineSegment.DiagonalType.PRINCIPAL_DIAGONAL)
            return new Color(alpha, 0.25f, 1-alpha);
        else
            return new Color(alpha, 0.5f + alpha / 4, 0);
    }
}
