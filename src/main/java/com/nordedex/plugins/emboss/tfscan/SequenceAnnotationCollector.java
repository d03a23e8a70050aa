package com.nordedex.plugins.emboss.tfscan;

import com.nordedex.geneious.publicapi.documents.sequence.SequenceAnnotation;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAnnotationInterval;
import com.nordedex.geneious.publicapi.utilities.Execution;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns each hit line of tfscan's report (Start, End, Strand, Accession, Factor, Sequence) into an annotation of
 * the binding site, named after the factor.
 */
class SequenceAnnotationCollector implements Execution.OutputListener {
    private final CharSequence sequence;
    private final String databaseName;
    private final List<SequenceAnnotation> annotations = new ArrayList<SequenceAnnotation>();

    SequenceAnnotationCollector(CharSequence sequence, String databaseName) {
        this.sequence = sequence;
        this.databaseName = databaseName;
    }

    public void stdoutWritten(String line) {
        // Trimmed so leading spaces don't give an empty first field.
        String[] fields = line.trim().split("\\s+");
        // Hit lines start with two positions; the header, comments and blank lines don't.
        if (fields.length < 6 || !fields[0].matches("\\d+") || !fields[1].matches("\\d+")) {
            return;
        }
        int start = Integer.parseInt(fields[0]);
        int end = Integer.parseInt(fields[1]);
        // A factor's name may hold spaces: it runs from the fifth field to the one before the sequence.
        StringBuilder factor = new StringBuilder(fields[4]);
        for (int i = 5; i < fields.length - 1; i++) {
            factor.append(' ').append(fields[i]);
        }
        SequenceAnnotation annotation = new SequenceAnnotation(factor.toString(), "protein_bind",
                new SequenceAnnotationInterval[] {new SequenceAnnotationInterval(start, end)});
        annotation.addQualifier("Accession", fields[3]);
        annotation.addQualifier("Database", databaseName);
        // Positions are taken as 1-based and inclusive. Start 3 and end 5 give characters 2 to 4
        // of the string.
        annotation.addQualifier("Sequence", sequence.subSequence(start - 1, end).toString());
        annotations.add(annotation);
    }

    /**
     * Error lines add no annotations.
     */
    public void stderrWritten(String line) {
    }

    List<SequenceAnnotation> getAnnotations() {
        return annotations;
    }
}
