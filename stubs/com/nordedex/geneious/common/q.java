// Stand-in for the host program (not the host itself): reports an error to the user; here on standard error.
package com.nordedex.geneious.common;

public class q {
    public static void a(String message, Throwable error) {
        System.err.println(message);
        if (error != null) {
            error.printStackTrace();
        }
    }
}
