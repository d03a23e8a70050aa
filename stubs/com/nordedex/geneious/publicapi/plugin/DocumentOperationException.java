// Stand-in for the host program (not the host itself): a job that fails with a message for the user.
package com.nordedex.geneious.publicapi.plugin;

public class DocumentOperationException extends Exception {
    public DocumentOperationException(String message) {
        super(message);
    }

    public DocumentOperationException(String message, Throwable cause) {
        super(message, cause);
    }

    /** The user cancelled the job. */
    public static class Canceled extends DocumentOperationException {
        public Canceled() {
            super("Cancelled");
        }
    }
}
