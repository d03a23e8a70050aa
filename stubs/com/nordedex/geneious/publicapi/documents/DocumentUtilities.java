// Stand-in for the host program (not the host itself): document names; unique among those this host has handed out.
package com.nordedex.geneious.publicapi.documents;

import java.util.HashSet;
import java.util.Set;

public class DocumentUtilities {
    private static final Set<String> usedNames = new HashSet<String>();

    public static synchronized String getUniqueNameForDocument(String name) {
        String unique = name;
        for (int i = 2; usedNames.contains(unique); i++) {
            unique = name + " " + i;
        }
        usedNames.add(unique);
        return unique;
    }
}
