// Stand-in for the host program (not the host itself): character sequence helpers.
package com.nordedex.geneious.publicapi.utilities;

public class CharSequenceUtilities {
    public static CharSequence asUpperCase(CharSequence sequence) {
        return sequence.toString().toUpperCase();
    }

    public static boolean isAllGaps(CharSequence sequence) {
        for (int i = 0; i < sequence.length(); i++) {
            if (sequence.charAt(i) != '-') {
                return false;
            }
        }
        return true;
    }
}
