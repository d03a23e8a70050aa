// Stand-in for the host program (not the host itself): what system it runs on.
package com.nordedex.geneious.publicapi.utilities;

public class SystemUtilities {
    public static boolean isMac() {
        return System.getProperty("os.name", "").toLowerCase().startsWith("mac");
    }
}
