/*
 * Grays that darken as segment length grows, on the white background inherited through
 * ClassicColorScheme.
 */
package unnamed;

import com.nordedex.plugins.emboss.dotplot.data.LineSegment;

import java.awt.Color;

public class GrayscaleColorScheme extends ClassicColorScheme {
    public String toString() {
        return "Grayscale";
    }

    public Color getCellColor(LineSegment segment) {
        // Because of the 0.1 offset and the inversion, a zero ratio gives gray 0.9 rather than
        // white, and ratios of 0.9 or more give black.
        float alpha = (segment.length - 1) / 100;
        alpha = Math.min(alpha + 0.1f, 1.0f);

        alpha = Math.max(alpha, 0.0f);

        alpha = 1.0f - alpha;

        return new Color(alpha, alpha, alpha);
    }
}
