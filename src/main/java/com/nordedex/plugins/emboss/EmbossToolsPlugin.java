/*
 * Builds the plug-in's parts anew on each call and returns them in fixed arrays: the dotplot
 * viewer factories, one msbar document operation, and the fuzz and tfscan annotation generators.
 */
package com.nordedex.plugins.emboss;

import com.nordedex.geneious.publicapi.plugin.DocumentOperation;
import com.nordedex.geneious.publicapi.plugin.DocumentViewerFactory;
import com.nordedex.geneious.publicapi.plugin.SequenceAnnotationGenerator;
import com.nordedex.plugins.emboss.dotplot.DotplotViewerFactory;
import com.nordedex.plugins.emboss.fuzz.FuzzAnnotationGenerator;
import com.nordedex.plugins.emboss.msbar.MsbarDocumentOperation;
import com.nordedex.plugins.emboss.tfscan.TfscanAnnotationGenerator;

/**
 * The class the host loads: it hands the host the plug-in's viewers, operations and annotation generators.
 */
public class EmbossToolsPlugin {

    public DocumentViewerFactory[] getDocumentViewerFactories() {
        // The number and kinds of viewer factories are set by
        // DotplotViewerFactory.createFactories, not here.
        return DotplotViewerFactory.createFactories();
    }

    public DocumentOperation[] getDocumentOperations() {
        // Each call makes a fresh array and a new operation, so callers never share an instance.
        return new DocumentOperation[] {new MsbarDocumentOperation()};
    }

    public SequenceAnnotationGenerator[] getSequenceAnnotationGenerators() {
        // The array order, fuzz then tfscan, is the order the caller receives them in.
        return new SequenceAnnotationGenerator[] {new FuzzAnnotationGenerator(), new TfscanAnnotationGenerator()};
    }
}
