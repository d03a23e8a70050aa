/*
 * Colors a scheme must supply. Only getCellColor takes input, the LineSegment being colored, so
 * cell colors can vary per segment.
 */
package unnamed;

import com.nordedex.plugins.emboss.dotplot.data.LineSegment;

import java.awt.Color;

public interface ColorScheme {
    public Color getNeutralColor();
    public Color getBackgroundColor();
    public Color getGrayOverlayColor();
    public Color getCellColor(LineSegment segment);
    public Color getPrimaryColor();
    public Color getSecondaryColor();
    public Color getBlendedColor();
}
