/*
 * Fluoro colors unchanged except for a black background; the name becomes "Fluoro on Black".
 */
package unnamed;

import java.awt.Color;

public class FluoroOnBlackColorScheme extends FluoroColorScheme{
    public String toString() {
        return super.toString() + " on Black";
    }

    public Color getBackgroundColor() {
        return Color.black;
    }
}
