/*
 * Classic length-based cell colors on a black background, named "Classic on Black".
 */
package unnamed;

import java.awt.Color;

public class ClassicOnBlackColorScheme extends ClassicColorScheme {
    public String toString() {
        return super.toString() + " on Black";
    }

    public Color getBackgroundColor() {
        return Color.black;
    }
}
