/*
 * Default color scheme: gray neutral color, white background, blue cells on the principal diagonal
 * and green ones elsewhere, plus half-transparent primary, secondary and blended colors that
 * subclasses override one at a time.
 */
package unnamed;

import com.nordedex.plugins.emboss.dotplot.data.LineSegment;

import java.awt.Color;

public class BaseColorScheme implements ColorScheme {
    public String toString() {
        return getClass().getSimpleName();
    }

    public Color getNeutralColor() {
        return Color.gray;
    }

    public Color getBackgroundColor() {
        return Color.white;
    }

    public Color getGrayOverlayColor() {
        return new Color(128, 128, 128, 128);
    }

    public Color getCellColor(LineSegment segment) {
        if(segment.diagonalType == LineSegment.DiagonalType.PRINCIPAL_DIAGONAL)
            return Color.blue;
        else
            return Color.green;
    }

    public Color getPrimaryColor() {
        return new Color(64, 192, 192, 128);
    }

    public Color getSecondaryColor() {
        return new Color(128, 144, 160, 128);
    }

    /**
     * Darkens a fixed color by half its per-channel distance from getBackgroundColor, using
     * integer division: against white, (177,193,221) becomes (138,162,204); against a black
     * override it becomes (89,97,111). Alpha stays 128.
     */
    public Color getBlendedColor() {
        Color secondaryColor = new Color(177, 193, 221, 128);
        Color backgroundColor = getBackgroundColor();
        return new Color(
                secondaryColor.getRed() - Math.abs(backgroundColor.getRed() - secondaryColor.getRed()) / 2,
                secondaryColor.getGreen() - Math.abs(backgroundColor.getGreen() - secondaryColor.getGreen()) / 2,
                secondaryColor.getBlue() - Math.abs(backgroundColor.getBlue() - secondaryColor.getBlue()) / 2, 128);
    }
}
