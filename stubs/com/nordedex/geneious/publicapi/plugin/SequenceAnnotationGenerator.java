// Stand-in for the host program (not the host itself): a job that annotates the selected sequences.
package com.nordedex.geneious.publicapi.plugin;

import com.nordedex.geneious.publicapi.documents.AnnotatedPluginDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAnnotation;

import java.util.List;

import jebl.util.ProgressListener;

public abstract class SequenceAnnotationGenerator {
    /** The part of a sequence the user has selected in a sequence viewer; null for the whole sequence. */
    public static class SelectionRange {
    }

    public abstract GeneiousActionOptions getActionOptions();

    public abstract String getHelp();

    public abstract DocumentSelectionSignature[] getSelectionSignatures();

    public Options getOptions(AnnotatedPluginDocument[] documents, SelectionRange selectionRange) throws DocumentOperationException {
        return null;
    }

    /** One list of annotations for each sequence. */
    public abstract List<List<SequenceAnnotation>> generateAnnotations(AnnotatedPluginDocument[] documents, SelectionRange selectionRange, ProgressListener progressListener, Options options) throws DocumentOperationException;

    public String getUniqueId() {
        return getClass().getName();
    }

    public boolean isProOnly() {
        return getActionOptions().isProOnly();
    }
}
