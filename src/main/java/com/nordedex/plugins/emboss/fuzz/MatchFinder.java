package com.nordedex.plugins.emboss.fuzz;

import com.nordedex.geneious.publicapi.documents.sequence.SequenceAnnotation;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceDocument;
import com.nordedex.geneious.publicapi.plugin.DocumentOperationException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the annotations of one sequence and strand from a search report.
 */
class MatchFinder {
    private final File report;
    private final MotifMatcher matcher;

    MatchFinder(SequenceDocument sequence, File report, boolean reverse, SearchContext context) {
        this.report = report;
        // One matcher per sequence and strand, so every line of this report is read with the same
        // reverse flag.
        matcher = new MotifMatcher(sequence, reverse, context);
    }

    List<SequenceAnnotation> findAnnotations() throws DocumentOperationException {
        List<String> lines;
        try {
            // The whole report is read at once, as UTF-8.
            lines = Files.readAllLines(report.toPath());
        } catch (IOException e) {
            throw new DocumentOperationException("Could not read the motif search report", e);
        }
        List<SequenceAnnotation> result = new ArrayList<SequenceAnnotation>();
        // The first line is the column header; a search without hits leaves the report empty.
        for (String line : lines.subList(Math.min(1, lines.size()), lines.size())) {
            // A line may give no annotation or several.
            result.addAll(matcher.findMatches(line));
        }
        return result;
    }
}
