/*
 * Turns a line of search output into annotations on a sequence: one match annotation for the hit,
 * plus one mismatch annotation for each run of residues that differ from a plain-letter motif.
 * Positions from a reverse-strand search are mirrored back onto forward coordinates. The matched
 * region is cut from the gap-free sequence, wrapping past the end for circular sequences, and is
 * reverse-complemented when the interval runs backwards. The motif details come from the shared
 * SearchContext, looked up by the name parsed from the line.
 */
package com.nordedex.plugins.emboss.fuzz;

import com.nordedex.geneious.privateApi.NullIgnoringList;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAnnotation;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAnnotationInterval;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceDocument;
import com.nordedex.geneious.publicapi.plugin.DocumentOperationException;
import com.nordedex.geneious.publicapi.utilities.SequenceUtilities;

import java.util.ArrayList;
import java.util.List;

import jebl.evolution.sequences.AminoAcids;
import jebl.evolution.sequences.Nucleotides;
import jebl.evolution.sequences.SequenceType;
import jebl.evolution.sequences.State;

class MotifMatcher {
    private final SequenceDocument document;
    private final boolean reverse;
    private final SearchContext context;
    private final CharSequence sequenceChars;
    private final int sequenceLength;

    MotifMatcher(SequenceDocument document, boolean reverse, SearchContext context) {
        this.document = document;
        this.reverse = reverse;
        this.context = context;
        sequenceChars = SequenceUtilities.removeGaps(document.getSequenceString());
        // sequenceLength doubles as the strand flag: -1 means forward, and any other value is the
        // gap-free length used to mirror reverse-strand positions.
        sequenceLength = reverse ? sequenceChars.length() : -1;
    }

    List<SequenceAnnotation> findMatches(String line) throws DocumentOperationException {
        List<SequenceAnnotation> result = new ArrayList<SequenceAnnotation>();
        MotifPattern pattern = new MotifPattern(line);
        SequenceAnnotationInterval interval = makeInterval(pattern.getStart(), pattern.getEnd());
        // Hits that start after the last residue, or end at or before position 0, produce no
        // annotations.
        if (interval.getMinimumIndex() > sequenceChars.length() || interval.getMaximumIndex() <= 0) return result;
        String annotationName = pattern.getName();
        // A name with no entry in motifsByName yields an empty list.
        MotifSpec prositeMotif = context.motifsByName.get(annotationName);
        if (prositeMotif != null) {
            result.add(createMatchAnnotation(interval, prositeMotif, pattern));
            result.addAll(findMismatches(interval, prositeMotif));
            // Every annotation from one hit, both the match and its mismatches, gets an annotation
            // group qualifier built from the motif name and the interval.
            for (SequenceAnnotation match : result) {
                match.addQualifier("annotation group", annotationName+": "+interval.toString());
            }
        }
        return result;
    }

    private List<SequenceAnnotation> findMismatches(SequenceAnnotationInterval interval, MotifSpec motif) {
        List<SequenceAnnotation> annotations = new NullIgnoringList(new SequenceAnnotation[0]);
        CharSequence sequence = extractSequence(interval);
        // A match that starts before the first residue has no sequence to compare, so no mismatches.
        for (int i = 0; sequence != null && i < sequence.length();) {
            SequenceAnnotation mismatch = buildAnnotation(motif, sequence, interval.getFrom(), i);
            // A position with no mismatch run advances by one, and a run advances past its whole
            // length, so runs never overlap.
            i += mismatch == null ? 1 : mismatch.getIntervals().get(0).getLength();
            annotations.add(mismatch);
        }
        return annotations;
    }

    private SequenceAnnotation buildAnnotation(MotifSpec motif, CharSequence sequence, int startIndex, int position) {
        String text = motif.pattern;
        // Only plain-letter motifs are compared residue by residue. PROSITE syntax such as
        // brackets or repeats returns null, so those hits get no mismatch annotations.
        if (!text.matches("^[a-zA-Z]+$")) {
            return null;
        }
        MismatchRun run = new MismatchRun(text, sequence, position);
        text = run.toText();
        if (motif.isRna) {
            text = text.replace("T", "U");
        }
        if ("".equals(text)) {
            return null;
        } else {
            SequenceAnnotation annotation = createMismatchAnnotation(startIndex, position, text);
            annotation.addQualifier("Motif", motif.pattern);
            return annotation;
        }
    }

    /**
     * Example: motif ACGT against the matched region AGCT, starting at position 1, collects C and
     * then G, stops at the matching T and gives the run CG. Starting at position 0, the A matches
     * at once and the run is empty.
     */
    private class MismatchRun {
        StringBuilder builder = new StringBuilder();
        private final String pattern;
        private final CharSequence sequence;

        MismatchRun(String pattern, CharSequence sequence, int start) {
            this.pattern = pattern;
            this.sequence = sequence;
            // The pattern and the sequence are read at the same offset. The run stops at the first
            // offset where mismatchesAt is false.
            for (int i = start; i < pattern.length(); i++) {
                if (mismatchesAt(i)) {
                    builder.append(pattern.charAt(i));
                } else {
                    break;
                }
            }
        }

        String toText() {
            return builder.toString();
        }

        // True where the sequence residue is not covered by the pattern residue.
        private boolean mismatchesAt(int i) {
            State patternState = toState(pattern.charAt(i));
            State sequenceState = toState(sequence.charAt(i));
            // An unrecognised letter on either side counts as a mismatch.
            return patternState == null || sequenceState == null || !SequenceUtilities.isStateAssignableFrom(patternState, sequenceState);
        }
    }

    private CharSequence extractSequence(SequenceAnnotationInterval interval) {
        CharSequence result;
        if (interval.getMaximumIndex() > sequenceChars.length()) {
            result = sequenceChars.subSequence(interval.getMinimumIndex() - 1, sequenceChars.length()).toString();
            // Wrapping for circular sequences, for example: with length 10 and interval 9..12,
            // residues 9 and 10 are taken, then residues 1 and 2, for four in all.
            result =  result + sequenceChars.subSequence(0, interval.getLength() - result.length()).toString();
        } else {
            try {
                result = sequenceChars.subSequence(interval.getMinimumIndex() - 1, interval.getMaximumIndex());
            } catch (StringIndexOutOfBoundsException e) {
                result = null;
            }
        }
        // A from greater than to marks a reverse-strand interval, so the region is
        // reverse-complemented to read in the motif's direction.
        if (result != null && interval.getFrom() > interval.getTo()) {
            result = SequenceUtilities.reverseComplement(result);
        }
        return result;
    }

    private SequenceAnnotation createMatchAnnotation(SequenceAnnotationInterval interval, MotifSpec motif, MotifPattern pattern) throws DocumentOperationException {
        String type = motif.type;
        // Reverse-strand primer_bind hits get a separate type.
        if (reverse && type.equals("primer_bind")) {
            type = "primer_bind_reverse";
        }
        SequenceAnnotation annotation = new SequenceAnnotation(motif.name, type, new SequenceAnnotationInterval[]{interval});
        int mismatches = pattern.getMismatches();
        annotation.addQualifier("Mismatches", "" + mismatches);
        annotation.addQualifier("% Identity", percentIdentity(interval.getLength(), mismatches));
        annotation.addQualifier("Motif", motif.pattern);
        return annotation;
    }

    private SequenceAnnotation createMismatchAnnotation(int startIndex, int position, String mismatch) {
        return new SequenceAnnotation(mismatch, "mismatch", new SequenceAnnotationInterval[]{createInterval(startIndex, position, mismatch.length())});
    }

    private SequenceAnnotationInterval createInterval(int startIndex, int position, int length) {
        // Reverse offsets count down from startIndex. Example: startIndex 8, position 1 and length
        // 2 give start 7 and end 6, stored as 6..7 with no direction.
        int direction = sequenceLength == -1 ? 1 : -1;
        int start = startIndex + position * direction;
        int end = startIndex + (position + length - 1) * direction;
        return new SequenceAnnotationInterval(Math.min(start, end), Math.max(start, end), SequenceAnnotationInterval.Direction.none);
    }

    private static String percentIdentity(int length, int mismatches) {
        double matches = length - mismatches;
        double percentage =  100.0 * matches / length;
        // Whole percentages print without decimals: length 20 with 1 mismatch gives "95", while
        // length 3 with 1 mismatch gives "66.66666666666667".
        return percentage == (int)percentage ? Integer.toString((int)percentage) : "" + percentage;
    }

    // Reverse-strand positions are mapped back onto forward-strand coordinates.
    private SequenceAnnotationInterval makeInterval(int from, int to) {
        // Example: on a linear reverse sequence of length 10, 3..5 maps to 8..6. For a circular
        // one maxPosition is 20, and an interval whose mirrored end is 0 or less is shifted up by
        // 20.
        int maxPosition = sequenceLength * (document.isCircular() ? 2 : 1);
        if (sequenceLength != -1) {
            from = mirror(from, maxPosition);
            to = mirror(to, maxPosition);
            if (to <= 0) {
                from += maxPosition;
                to += maxPosition;
            }
        }
        return new SequenceAnnotationInterval(from, to);
    }

    private static int mirror(int position, int maxPosition) {
        return maxPosition - position + 1;
    }

    private State toState(char letter) {
        // The document's sequence type is looked up again for each letter compared.
        return SequenceUtilities.getSequenceType(document) == SequenceType.NUCLEOTIDE ? Nucleotides.getState(letter) : AminoAcids.getState(letter);
    }
}
