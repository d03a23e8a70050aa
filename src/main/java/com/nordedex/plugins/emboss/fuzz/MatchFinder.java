package com.nordedex.plugins.emboss.fuzz;

import com.nordedex.geneious.publicapi.documents.sequence.SequenceAnnotation;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceDocument;
import com.nordedex.geneious.publicapi.plugin.DocumentOperationException;

import java.io.File;
import java.util.List;

// SKELETON
class MatchFinder {
    MatchFinder(SequenceDocument sequence, File report, boolean reverse, SearchContext context) {
    }

    List<SequenceAnnotation> findAnnotations() throws DocumentOperationException {
        return null;
    }
}
