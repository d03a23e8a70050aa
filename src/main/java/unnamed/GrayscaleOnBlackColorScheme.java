/*
 * Grays that brighten as segment length grows, on the black background inherited from
 * ClassicOnBlackColorScheme.
 */
package unnamed;

import com.nordedex.plugins.emboss.dotplot.data.LineSegment;

import java.awt.Color;

public class GrayscaleOnBlackColorScheme extends ClassicOnBlackColorScheme {
    public String toString() {
        return "Grayscale on Black";
    }

    public Color getCellColor(LineSegment segment) {
        // Without the inversion used in GrayscaleColorScheme, a zero ratio gives gray 0.1 rather
        // than black, and ratios of 0.9 or more give white.
        float alpha = (segment.length - 1) / 100;
        alpha = Math.min(alpha + 0.1f, 1.0f);

        alpha = Math.max(alpha, 0.0f);

        return new Color(alpha, alpha, alpha);
    }
}
