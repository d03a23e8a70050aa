/*
 * Supplies two dotplot viewer factories, one comparing up to two sequences and one plotting a
 * single sequence against itself. Each accepts nucleotide or protein sequences or alignments and
 * turns the chosen documents into a SequencePair. It tries three ways of building that pair in a
 * fixed order before creating a DotplotViewer. It creates no viewer for molecular structure
 * documents, for input that no builder accepts, or for a pair containing an empty sequence.
 */
package com.nordedex.plugins.emboss.dotplot;

import com.nordedex.geneious.publicapi.documents.AnnotatedPluginDocument;
import com.nordedex.geneious.publicapi.documents.types.MolecularStructureDocument;
import com.nordedex.geneious.publicapi.plugin.DocumentSelectionSignature;
import com.nordedex.geneious.publicapi.plugin.DocumentViewer;
import com.nordedex.geneious.publicapi.plugin.DocumentViewerFactory;
import com.nordedex.plugins.emboss.dotplot.data.SequencePair;

public class DotplotViewerFactory extends DocumentViewerFactory {
    private final DotplotType type;

    /**
     * Returns one pairwise and one self factory, and the type of each factory controls its name
     * and the number of documents it accepts.
     */
    public static DocumentViewerFactory[] createFactories() {
        return new DocumentViewerFactory[] {
                new DotplotViewerFactory(DotplotType.PAIRWISE),
                new DotplotViewerFactory(DotplotType.SELF)
        };
    }

    public static enum DotplotType {
        PAIRWISE,
        SELF
    }

    private DotplotViewerFactory(DotplotType type) {
        this.type = type;
    }

    public String getName() {
        // Gives "Dotplot" for pairwise and "Dotplot (Self)" for the self variant.
        return "Dotplot" + (type == DotplotType.PAIRWISE ? "" : " (Self)");
    }

    public String getDescription() {
        return "Provides dotplot comparison of two sequences.";
    }

    public String getHelp() {
        StringBuilder helpText = new StringBuilder();

        helpText.append("A dotplot is a visual comparison tool for two sequences.  It arranges two ");
        helpText.append("sequences on the axes of a 2-dimensional grid and in its simplest form a dot is drawn in the grid ");
        helpText.append("at any position where the sequences are the same. Regions of identity are therefore seen ");
        helpText.append("as diagonal lines on the dotplot and can be quickly identified by eye.<br><br>");

        helpText.append("A line running from top-right to bottom-left indicates that the identity exists when ");
        helpText.append("one of the sequences is reverse-complemented.<br><br>");

        helpText.append("The dotplot view can be zoomed in to see detail right down to single residues. Use the ");
        helpText.append("zoom controls in the options to the right of the dotplot to do this. ");
        helpText.append("You can also hold alt or ctrl and turn the mouse wheel up/down to zoom in/out or ");
        helpText.append("alt-click to zoom in or alt-shift-click to zoom out. ");
        helpText.append("If you select a region by clicking and dragging the mouse then zoom you will move to this region. <br><br>");

        helpText.append("To navigate around the dotplot you can use the scroll bars, your mouse wheel (hold shift to move horizontally) ");
        helpText.append("or hold ctrl+alt and drag the mouse to pan. To pan faster hold down shift too.<br><br>");

        helpText.append("Most of the controls for the dotplot have tooltips that explain what they do. Hover your mouse cursor ");
        helpText.append("over an option for a description of what it does.");

        return helpText.toString();
    }

    public DocumentSelectionSignature[] getSelectionSignatures() {
        // Pairwise viewers accept one or two documents, while self viewers accept exactly one; the
        // same limit applies to each of the four signatures.
        int maxSequences = type == DotplotType.PAIRWISE ? 2 : 1;

        return new DocumentSelectionSignature[] {
                DocumentSelectionSignature.forNucleotideSequences(1, maxSequences),
                DocumentSelectionSignature.forNucleotideAlignment(1, maxSequences),
                DocumentSelectionSignature.forProteinSequences(1, maxSequences),
                DocumentSelectionSignature.forProteinAlignment(1, maxSequences)
        };
    }

    public DocumentViewer createViewer(AnnotatedPluginDocument[] annotatedPluginDocuments) {
        for (AnnotatedPluginDocument document : annotatedPluginDocuments) {
            // A selection containing any structure document gets no viewer, even if it also
            // matches a sequence signature.
            if(MolecularStructureDocument.class.isAssignableFrom(document.getDocumentClass())) {
                return null;
            }
        }


        // Builders are tried in order, with separate sequences first, then an alignment, then a
        // sequence list; the first non-null result is used.
        SequencePair data = SequencePair.forSequences(type, annotatedPluginDocuments);

        if (data == null) {
            data = SequencePair.forAlignment(type, annotatedPluginDocuments);
        }
        if (data == null) {
            data = SequencePair.forSequenceList(type, annotatedPluginDocuments);
        }
        // A null viewer means this factory offers no dotplot for the selection, which covers both
        // unrecognised input and a pair containing an empty sequence.
        if (data == null || data.hasEmptySequence()) {
            return null;
        }

        return new DotplotViewer(data);
    }

    public boolean isProOnly() {
        return true;
    }

}
