// Stand-in for the host program (not the host itself): residues selected in the sequences of a document.
package com.nordedex.geneious.publicapi.plugin;

import com.nordedex.geneious.publicapi.utilities.Interval;

import java.util.List;
import java.util.Objects;

import jebl.evolution.sequences.SequenceType;

public class SequenceSelection {
    public enum SequenceDocumentType {Sequence, Alignment}

    private final List<SelectionInterval> intervals;

    public SequenceSelection(List<SelectionInterval> intervals) {
        this.intervals = intervals;
    }

    public List<SelectionInterval> getIntervals() {
        return intervals;
    }

    /** Which sequence, by its place in the document. */
    public static class SequenceIndex {
        private final int index;
        private final SequenceType sequenceType;
        private final SequenceDocumentType documentType;

        public SequenceIndex(int index, SequenceType sequenceType, SequenceDocumentType documentType) {
            this.index = index;
            this.sequenceType = sequenceType;
            this.documentType = documentType;
        }

        public int getIndex() {
            return index;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof SequenceIndex)) {
                return false;
            }
            SequenceIndex other = (SequenceIndex) o;
            return index == other.index && sequenceType == other.sequenceType && documentType == other.documentType;
        }

        @Override
        public int hashCode() {
            return Objects.hash(index, sequenceType, documentType);
        }
    }

    /** An interval of 0-based residues, or of alignment columns, in one sequence. */
    public static class SelectionInterval {
        private final SequenceIndex sequenceIndex;
        private final Interval residueInterval;

        public SelectionInterval(SequenceIndex sequenceIndex, Interval residueInterval) {
            this.sequenceIndex = sequenceIndex;
            this.residueInterval = residueInterval;
        }

        public SequenceIndex getSequenceIndex() {
            return sequenceIndex;
        }

        public Interval getResidueInterval() {
            return residueInterval;
        }
    }
}
