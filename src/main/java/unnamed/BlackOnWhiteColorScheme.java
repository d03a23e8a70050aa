/*
 * Every segment is black, on the inherited white background with the base colors.
 */
package unnamed;

import com.nordedex.plugins.emboss.dotplot.data.LineSegment;

import java.awt.Color;

public class BlackOnWhiteColorScheme extends BaseColorScheme {
    public String toString() {
        return "Black on White";
    }

    public Color getCellColor(LineSegment segment) {
        return Color.black;
    }
}
