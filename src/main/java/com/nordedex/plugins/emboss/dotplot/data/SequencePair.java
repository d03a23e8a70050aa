/*
 * Holds the two sequences of a dotplot and decides their axes: the one with the longer character
 * sequence goes on x, and both are upper-cased. For a pairwise alignment it keeps each sequence's
 * gap information, strips gaps from the residues, and first turns the aligned columns into a path
 * of horizontal, vertical and diagonal line segments. The static factories build a pair from the
 * selected documents, or return null when the selection is not a usable pair. A single sequence is
 * paired with itself for a self dotplot. Everything is computed in the constructor, and the
 * getters expose the results.
 */
package com.nordedex.plugins.emboss.dotplot.data;

import com.nordedex.geneious.publicapi.documents.AnnotatedPluginDocument;
import com.nordedex.geneious.publicapi.documents.sequence.AminoAcidSequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.NucleotideSequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAlignmentDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceCharSequence;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceListDocument;
import com.nordedex.geneious.publicapi.implementations.SequenceGapInformation;
import com.nordedex.geneious.publicapi.implementations.sequence.CombinedAlignmentAndSequenceDocument;
import com.nordedex.geneious.publicapi.plugin.SequenceSelection;
import com.nordedex.geneious.publicapi.utilities.CharSequenceUtilities;
import com.nordedex.geneious.publicapi.utilities.SequenceUtilities;
import com.nordedex.plugins.emboss.dotplot.DotplotViewerFactory;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.Profiler;

public class SequencePair {

    private final List<? extends SequenceDocument> sequences;
    /**
     * True only when the pair came from a two-sequence alignment document; it also selects the
     * Alignment document type for the indices.
     */
    private boolean alignment = false;
    /**
     * All x and y fields describe the axes after any swap, not the order of the input list.
     */
    final SequenceDocument xSequence;
    final SequenceDocument ySequence;
    /**
     * The index keeps the sequence's original position in the input list (0 or 1) even when the
     * axes are swapped.
     */
    final SequenceSelection.SequenceIndex xIndex;
    final SequenceSelection.SequenceIndex yIndex;
    final SequenceGapInformation xGapInformation;
    final SequenceGapInformation yGapInformation;
    final CharSequence xCharSequence;
    final CharSequence yCharSequence;
    final String xName;
    final String yName;

    /**
     * Filled once by the constructor for alignments, and left empty otherwise. Coordinates are in
     * ungapped residue positions.
     */
    private final List<LineSegment> alignmentLines = new ArrayList<LineSegment>();


    /**
     * Requires at least two entries in sequences, and only the first two are used. For example,
     * lengths 300 and 500 set swapSequences, so entry 1 becomes x.
     */
    SequencePair(List<? extends SequenceDocument> sequences, boolean isAlignment) {
        this.sequences = sequences;
        this.alignment = isAlignment;
        CharSequence xSequence = this.sequences.get(0).getCharSequence();
        CharSequence ySequence = this.sequences.get(1).getCharSequence();
        boolean swapSequences = xSequence.length() < ySequence.length();

        SequenceGapInformation xGapInformation = null;
        SequenceGapInformation yGapInformation = null;
        SequenceSelection.SequenceDocumentType sequenceType = SequenceSelection.SequenceDocumentType.Sequence;
        if(isAlignment) {
            sequenceType = SequenceSelection.SequenceDocumentType.Alignment;
            Long alignmentLineStart = Profiler.start();
            if(swapSequences) {
                // Arguments are passed in axis order so that horizontal segments run along
                // whichever sequence ends up on x.
                calculateAlignmentLines(ySequence, xSequence);
            }
            else {
                calculateAlignmentLines(xSequence, ySequence);
            }
            Profiler.logDuration(alignmentLineStart, 500, "Calculating Alignment Lines");

            Long gapInfoStart = Profiler.start();
            // Gap information must be taken from the gapped sequences before removeGaps below
            // discards the gap positions.
            xGapInformation = new SequenceGapInformation(xSequence);
            yGapInformation = new SequenceGapInformation(ySequence);
            Profiler.logDuration(gapInfoStart, 500, "calculating SequenceGapInformation");

            Long removeGapsStart = Profiler.start();
            xSequence = SequenceUtilities.removeGaps(xSequence);
            ySequence = SequenceUtilities.removeGaps(ySequence);
            Profiler.logDuration(removeGapsStart, 500, "Removing Gaps");
        }

        if(swapSequences) {
            // On a swap, the residues, document, index and gap information are all exchanged
            // together, so each axis stays consistent.
            this.xCharSequence = CharSequenceUtilities.asUpperCase(ySequence);
            this.xSequence = this.sequences.get(1);
            xIndex = new SequenceSelection.SequenceIndex(1, SequenceUtilities.getSequenceType(
                this.xSequence), sequenceType);
            this.xGapInformation = yGapInformation;
            this.yCharSequence = CharSequenceUtilities.asUpperCase(xSequence);
            this.ySequence = this.sequences.get(0);
            yIndex = new SequenceSelection.SequenceIndex(0, SequenceUtilities.getSequenceType(
                    this.ySequence), sequenceType);
            this.yGapInformation = xGapInformation;
        } else {
            this.xCharSequence = CharSequenceUtilities.asUpperCase(xSequence);
            this.xSequence = this.sequences.get(0);
            this.xIndex = new SequenceSelection.SequenceIndex(0, SequenceUtilities.getSequenceType(
                    this.xSequence), sequenceType);
            this.xGapInformation = xGapInformation;
            this.yCharSequence = CharSequenceUtilities.asUpperCase(ySequence);
            this.ySequence = this.sequences.get(1);
            // When the same document fills both slots, as in a self dotplot, y shares x's index
            // object.
            this.yIndex = (this.xSequence == this.ySequence) ? xIndex : new SequenceSelection.SequenceIndex(1,
                    SequenceUtilities.getSequenceType(this.ySequence), sequenceType);
            this.yGapInformation = yGapInformation;
        }
        xName = getDisplayName(this.xSequence);
        yName = getDisplayName(this.ySequence);
    }

    /**
     * An unnamed document falls back to its first 20 residues in upper case, with "..." added if
     * the sequence is longer. A 25-residue unnamed sequence shows 20 letters plus "...", and an
     * empty one shows an empty string.
     */
    private String getDisplayName(SequenceDocument doc) {
        String name = doc.getName();
        if(name.equals("")) {
            CharSequence seq = doc.getCharSequence();
            final int maxLength = 20;
            name = CharSequenceUtilities.asUpperCase(seq.subSequence(0, Math.min(maxLength, seq.length()))).toString();
            if(seq.length() > maxLength) {
                name += "...";
            }
        }
        return name;
    }

    /**
     * Walks the aligned columns and merges runs of the same kind into segments, each starting
     * where the last one ended. Both residues give a diagonal step, a gap in y a horizontal step,
     * and a gap in x a vertical step. Example: x AC-GT and y ACTG- give (0,0)-(2,2), (2,2)-(2,3),
     * (2,3)-(3,4) and (3,4)-(4,4).
     */
    private void calculateAlignmentLines(CharSequence xSequence, CharSequence ySequence) {
        // Expects to be called once, on gapped sequences of equal length.
        assert alignmentLines.isEmpty();
        assert xSequence.length() == ySequence.length();
        // An empty alignment leaves alignmentLines empty instead of adding a final segment.
        if(xSequence.length() == 0) {
            return; //the xSequence and ySequence are empty
        }

        //first thing we must do is find the first line and 'orientation' (horizontal/vertical/diagonal) so we can initialise the state
        int firstIndex = 0;
        // If every column is a double gap, firstIndex stays 0 and state becomes VERTICAL, leaving a
        // single vertical line of length 1.
        for(int i=0; i<xSequence.length(); i++) {
            if(xSequence.charAt(i) == '-' && ySequence.charAt(i) == '-')   {
                continue; //gap in both sequences - doesn't matter
            }
            else {
                firstIndex = i;
                break;
            }
        }

        // The first column that is not a double gap sets the starting direction, so the loop below
        // only has to detect changes.
        AlignmentLinesCalculationState state;
        char firstChar = xSequence.charAt(firstIndex);
        if (firstChar == '-') {
            //vertical line
            state = AlignmentLinesCalculationState.VERTICAL;
        } else if (ySequence.charAt(firstIndex) == '-') {
            //horizontal line
            state = AlignmentLinesCalculationState.HORIZONTAL;
        } else {
            state = AlignmentLinesCalculationState.DIAGONAL;
        }

        // length counts the columns in the current run so far. It is raised at the top of each
        // pass, so column i belongs to the new run when a change is detected.
        int length = 0;
        Point position = new Point(0,0); //position tracks the start point of the line currently being drawn
        // The loop starts at firstIndex+1 because the direction of firstIndex is already set in
        // state.
        for(int i=firstIndex+1; i<xSequence.length(); i++) { //we can start at firstIndex+1, because state is already correct for firstIndex
            length++;
            LineSegment line;
            char xChar = xSequence.charAt(i);
            char yChar = ySequence.charAt(i);


            // A column with a gap in both sequences moves along neither axis, so the increment
            // above is cancelled.
            if(xChar == '-' && ySequence.charAt(i) == '-') {
                length--; //don't increase the length of the line we're drawing if there's a gap in both sequences
            }
            else if( (xChar == '-') && (state != AlignmentLinesCalculationState.VERTICAL) ) {
                line = createLine(position, length, state);
                alignmentLines.add(line);
                position.setLocation(line.x2, line.y2);
                state = AlignmentLinesCalculationState.VERTICAL;
                length = 0;
            }
            else if( (yChar == '-') && (state != AlignmentLinesCalculationState.HORIZONTAL)) {
                line = createLine(position, length, state);
                alignmentLines.add(line);
                position.setLocation(line.x2, line.y2);
                state = AlignmentLinesCalculationState.HORIZONTAL;
                length = 0;
            }
            else if( (xChar != '-') && (yChar != '-') && (state != AlignmentLinesCalculationState.DIAGONAL)) {
                line = createLine(position, length, state);
                alignmentLines.add(line);
                position.setLocation(line.x2, line.y2);
                state = AlignmentLinesCalculationState.DIAGONAL;
                length = 0;
            }
        }

        //draw the last line
        alignmentLines.add(createLine(position, length+1, state));
    }

    /**
     * Builds a segment from start, moving length units down, right, or both, according to state.
     */
    private LineSegment createLine(Point start, int length, AlignmentLinesCalculationState state) {
        if(state == AlignmentLinesCalculationState.VERTICAL) {
            return new LineSegment(start.x, start.y, start.x, start.y + length);
        }
        else if(state == AlignmentLinesCalculationState.HORIZONTAL) {
            return new LineSegment(start.x, start.y, start.x + length, start.y);
        }
        else if(state == AlignmentLinesCalculationState.DIAGONAL) {
            return new LineSegment(start.x, start.y, start.x + length, start.y + length);
        }
        else {
            // Reached only if a new state value is added to the enum without a branch here.
            throw new IllegalArgumentException("unknown AlignmentLinesCalculationState "+state);
        }

    }

    private enum AlignmentLinesCalculationState {
        HORIZONTAL,
        VERTICAL,
        DIAGONAL
    }

    public boolean isNucleotide() {
        // Only the first input sequence is checked. The factories never mix nucleotide and amino
        // acid lists.
        return sequences.get(0) instanceof NucleotideSequenceDocument;
    }

    public boolean isAlignment() {
        return alignment;
    }

    public boolean hasEmptySequence() {
        // Checks the input documents in their original order, before any swap or gap removal, so a
        // sequence made only of gaps also counts as empty.
        return isEmptyOrGaps(sequences.get(0)) || isEmptyOrGaps(sequences.get(1));
    }

    private boolean isEmptyOrGaps(SequenceDocument sequenceDocument) {
        SequenceCharSequence sequence = sequenceDocument.getCharSequence();
        return sequence.length() == 0 || CharSequenceUtilities.isAllGaps(sequence);
    }

    public SequenceDocument getXSequence() {
        return xSequence;
    }

    public SequenceDocument getYSequence() {
        return ySequence;
    }

    public SequenceSelection.SequenceIndex getXIndex() {
        return xIndex;
    }

    public SequenceSelection.SequenceIndex getYIndex() {
        return yIndex;
    }

    public SequenceGapInformation getXGapInformation() {
        return xGapInformation;
    }

    public SequenceGapInformation getYGapInformation() {
        return yGapInformation;
    }

    public CharSequence getXCharSequence() {
        return xCharSequence;
    }

    public CharSequence getYCharSequence() {
        return yCharSequence;
    }

    public String getXName() {
        return xName;
    }

    public String getYName() {
        return yName;
    }

    public List<LineSegment> getAlignmentLines() {
        // Returns the internal list itself, which is empty for pairs that are not alignments.
        return alignmentLines;
    }

    /**
     * Accepts only the first document. It must be an alignment, or a combined document wrapping
     * one, with exactly two sequences; anything else, or a self dotplot request, gives null.
     */
    public static SequencePair forAlignment(DotplotViewerFactory.DotplotType type, AnnotatedPluginDocument[] documents) {
        if(type == DotplotViewerFactory.DotplotType.SELF) {
            return null;
        }

        SequenceAlignmentDocument alignmentDocument;
        if(documents[0].getDocumentOrNull() instanceof CombinedAlignmentAndSequenceDocument) {
            alignmentDocument = ((CombinedAlignmentAndSequenceDocument)documents[0].getDocumentOrNull()).getAlignmentDocument();
        }
        else if(documents[0].getDocumentOrNull() instanceof SequenceAlignmentDocument) {
            alignmentDocument = (SequenceAlignmentDocument)documents[0].getDocumentOrNull();
        }
        else {
            return null;
        }

        if(alignmentDocument.getNumberOfSequences() != 2) {
            return null;
        }
        else {
            List<? extends SequenceDocument> sequences = Arrays.asList(alignmentDocument.getSequence(0), alignmentDocument.getSequence(1));
            return new SequencePair(sequences, true);
        }
    }

    /**
     * Accepts a sequence list with exactly two nucleotide sequences and no amino acid ones, or
     * with no nucleotides and exactly two amino acid sequences. For example, 2 nucleotide plus 1
     * amino acid, or 3 amino acid, return null.
     */
    public static SequencePair forSequenceList(DotplotViewerFactory.DotplotType type, AnnotatedPluginDocument[] documents) {
        if(type == DotplotViewerFactory.DotplotType.SELF) {
            return null;
        }

        if(documents[0].getDocumentOrNull() instanceof SequenceListDocument) {
            SequenceListDocument sequenceListDocument = (SequenceListDocument)documents[0].getDocumentOrNull();
            List<NucleotideSequenceDocument> nt = sequenceListDocument.getNucleotideSequences();
            List<AminoAcidSequenceDocument> aa = sequenceListDocument.getAminoAcidSequences();
            if(!nt.isEmpty()) {
                if(!aa.isEmpty() || nt.size() != 2) {
                    return null;
                }
                return new SequencePair(nt, false);
            }
            else {
                if(aa.size() != 2) {
                    return null;
                }
                return new SequencePair(aa, false);
            }
        }
        else {
            return null;
        }
    }

    /**
     * The first document must be a sequence, and a pairwise request needs a second sequence
     * document. A single document is paired with itself, and documents past the second are
     * ignored.
     */
    public static SequencePair forSequences(DotplotViewerFactory.DotplotType type, AnnotatedPluginDocument[] documents) {
        if(!(documents[0].getDocumentOrNull() instanceof SequenceDocument)) {
            return null;
        }

        if(type == DotplotViewerFactory.DotplotType.PAIRWISE && documents.length == 1) {
            return null;
        }

        List<SequenceDocument> sequences = new ArrayList<SequenceDocument>();
        sequences.add((SequenceDocument)documents[0].getDocumentOrNull());
        if(documents.length > 1) {
            if (!(documents[1].getDocumentOrNull() instanceof SequenceDocument)) {
                return null;
            }
            sequences.add((SequenceDocument) documents[1].getDocumentOrNull());
        }
        else {
            sequences.add(sequences.get(0));
        }
        return new SequencePair(sequences, false);
    }
}
