// Stand-in for the host program (not the host itself): logging and closing.
package com.nordedex.geneious.publicapi.utilities;

import java.io.Closeable;
import java.io.IOException;

public class GeneralUtilities {
    public static void println(String text) {
        System.out.println(text);
    }

    public static void attemptClose(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // nothing more can be done with it
        }
    }
}
