package com.nordedex.plugins.emboss.fuzz;

import com.nordedex.geneious.publicapi.documents.sequence.SequenceDocument;
import com.nordedex.geneious.publicapi.plugin.DocumentOperationException;

import java.io.File;
import java.util.Map;

// SKELETON
class SearchContext {
    final Map<String, MotifSpec> motifsByName;

    SearchContext(SequenceDocument.Alphabet alphabet, FuzzOptions options) throws DocumentOperationException {
        motifsByName = options.getMotifMap();
    }

    File runSearch(SequenceDocument sequence, boolean reverse) throws DocumentOperationException {
        return null;
    }
}
