/*
 * Defines one entry in the motif list: the motif text and its allowed mismatch count on one row,
 * the annotation name and type on a second, then a divider. The XML constructor restores an entry
 * by looking up each option under the names the default constructor registers, so those names must
 * stay identical in both places.
 */
package com.nordedex.plugins.emboss.fuzz;

import com.nordedex.geneious.publicapi.components.GComboBox;
import com.nordedex.geneious.publicapi.documents.XMLSerializationException;
import com.nordedex.geneious.publicapi.plugin.Options;

import java.awt.Dimension;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JPanel;

import jebl.evolution.sequences.AminoAcids;
import jebl.evolution.sequences.Nucleotides;
import jebl.evolution.sequences.State;

import org.jdom.Element;

class PrositeMotifOptions extends Options {
    private EditableComboBoxOption motifBox;
    private IntegerOption mismatchesOption;
    private EditableComboBoxOption typeOption;
    private StringOption nameOption;

    PrositeMotifOptions() {
        super(PrositeMotifOptions.class);
        beginAlignHorizontally(null, true);
        motifBox = addMotifOption();
        mismatchesOption = addMismatchesOption();
        endAlignHorizontally();
        beginAlignHorizontally(null, true);
        nameOption = addStringOption("annotationName", "Annotation Name:", "", "Defaults to your motif");
        typeOption = addEditableComboBoxOption("annotationType", "Annotation Type:", "motif", new String[]{"motif"});
        endAlignHorizontally();

        addDivider("");
    }

    private IntegerOption addMismatchesOption() {
        // Mismatches default to 0 and cannot go below 0, with Integer.MAX_VALUE as the upper
        // bound.
        return addIntegerOption("mismatches", "Max. mismatches:", 0, 0, Integer.MAX_VALUE);
    }

    private EditableComboBoxOption addMotifOption() {
        return addEditableComboBoxOption("motif", "Sequence or PROSITE motif:", "", new String[0], 20);
    }

    public PrositeMotifOptions(Element e) throws XMLSerializationException {
        super(e);
        motifBox = (EditableComboBoxOption) getOption("motif");
        mismatchesOption = (IntegerOption) getOption("mismatches");
        nameOption = (StringOption) getOption("annotationName");
        typeOption = (EditableComboBoxOption) getOption("annotationType");
    }

    @Override
    public Element toXML() {
        return super.toXML();
    }

    String getAnnotationName() {
        String name = nameOption.getValue();
        // A blank or whitespace-only name falls back to the cleaned motif, so by default the
        // annotation is named after the motif itself.
        return name == null || name.trim().length() == 0 ? getCleanMotif() : name;
    }

    String getAnnotationType() {
        return typeOption.getValue();
    }

    String getCleanMotif() {
        // The kept characters are digits, the PROSITE brackets, parentheses, anchors and commas,
        // plus every nucleotide and amino-acid state code in both cases except the gap code.
        // Everything else is removed, including the hyphens and final dot of standard notation.
        // Example: S-T-P[MV]. becomes STP[MV].
        String allowedCharsRegex = "\\d\\[\\]{}\\(\\)<>,";
        Set<State> allAminoAcidsAndNucleotides = new HashSet<State>(Nucleotides.getStates());
        allAminoAcidsAndNucleotides.addAll(AminoAcids.getStates());
        for (State state : allAminoAcidsAndNucleotides) {
            if (!state.getCode().equals("-")) {
                allowedCharsRegex += state.getCode().toLowerCase() + state.getCode().toUpperCase();
            }
        }
        return motifBox.getValue().replaceAll("[^" + allowedCharsRegex + "]", "");
    }

    int getMismatches() {
        return mismatchesOption.getValue();
    }

    @Override
    protected JPanel createPanel() {
        GComboBox motifComboBox = motifBox.getComponent();
        // Only the preferred width is narrowed, and the combo box keeps its own height.
        motifComboBox.setPreferredSize(new Dimension(60, motifComboBox.getPreferredSize().height));

        return super.createPanel();
    }
}
