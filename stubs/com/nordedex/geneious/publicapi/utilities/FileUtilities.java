// Stand-in for the host program (not the host itself): temporary files.
package com.nordedex.geneious.publicapi.utilities;

import java.io.File;
import java.io.IOException;

public class FileUtilities {
    public static File createTempFile(String prefix, String suffix, boolean deleteOnExit) throws IOException {
        File file = File.createTempFile(prefix, suffix);
        if (deleteOnExit) {
            file.deleteOnExit();
        }
        return file;
    }
}
