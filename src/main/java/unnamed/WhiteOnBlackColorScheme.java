/*
 * Every segment is drawn white on a black background, with the other colors taken from
 * BaseColorScheme. As a result, getBlendedColor darkens its color against black rather than white.
 */
package unnamed;

import com.nordedex.plugins.emboss.dotplot.data.LineSegment;

import java.awt.Color;

public class WhiteOnBlackColorScheme extends BaseColorScheme {
    public String toString() {
        return "White on Black";
    }

    public Color getCellColor(LineSegment segment) {
        return Color.white;
    }

    public Color getBackgroundColor() {
        return Color.black;
    }
}
