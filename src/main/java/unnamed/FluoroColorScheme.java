/*
 * High-contrast variant: cyan cells on the principal diagonal and magenta elsewhere, with a
 * half-transparent blue primary color and yellow secondary color, on white.
 */
package unnamed;

import com.nordedex.plugins.emboss.dotplot.data.LineSegment;

import java.awt.Color;

public class FluoroColorScheme extends BaseColorScheme {
    public String toString() {
        return "Fluoro";
    }

    public Color getCellColor(LineSegment segment) {
        if(segment.diagonalType == LineSegment.DiagonalType.PRINCIPAL_DIAGONAL)
            return Color.cyan;
        else
            return Color.magenta;
    }

    public Color getPrimaryColor() {
        return new Color(0, 0, 255, 128);
    }

    public Color getSecondaryColor() {
        return new Color(255, 255, 0, 128);
    }

    /**
     * Reuses the secondary color as it is, instead of the base class's blend derived from the
     * background, so it does not change with the background.
     */
    public Color getBlendedColor() {
        return getSecondaryColor();
    }
}
