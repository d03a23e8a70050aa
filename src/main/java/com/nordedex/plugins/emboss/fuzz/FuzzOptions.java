/*
 * Builds the search dialog for one alphabet: a repeatable list of motif entries, a citation and
 * help row, and forward and reverse strand check boxes for nucleotides only. The generator reads
 * the result back through isForward, isReverse and getMotifMap. getMotifMap turns each motif entry
 * into a MotifSpec keyed by a unique name.
 */
package com.nordedex.plugins.emboss.fuzz;

import com.nordedex.geneious.publicapi.components.OptionsPanel;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceDocument;
import com.nordedex.geneious.publicapi.plugin.DocumentOperationException;
import com.nordedex.geneious.publicapi.plugin.Options;

import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

class FuzzOptions extends Options {

    private final MultipleOptions motifOptions;
    private final CitationOption citationOption;
    private final BooleanOption forwardOption;
    private final BooleanOption reverseOption;

    FuzzOptions(SequenceDocument.Alphabet alphabet) {
        super(FuzzAnnotationGenerator.class);
        String key = AlphabetKey.forAlphabet(alphabet);
        // The motif list's option name embeds the alphabet key, so nucleotide and amino-acid
        // dialogs keep separate motif option names.
        motifOptions = addMotifOptions(key);
        citationOption = addCustomOption(new CitationOption(key));
        boolean isNucleotide = SequenceDocument.Alphabet.NUCLEOTIDE == alphabet;
        forwardOption = addStrandOption(isNucleotide, "forward");
        reverseOption = addStrandOption(isNucleotide, "reverse");
    }

    private BooleanOption addStrandOption(boolean isNucleotide, String name) {
        // Both strand options are null for non-nucleotide alphabets, and createPanel, isForward
        // and isReverse all test for that.
        return isNucleotide ? addBooleanOption(name, name + " strand", true) : null;
    }

    @Override
    protected JPanel createPanel() {
        OptionsPanel optionsPanel = new OptionsPanel(true, false);
        optionsPanel.setLayout(new BoxLayout(optionsPanel, BoxLayout.Y_AXIS));

        JScrollPane motifPanel = new JScrollPane(motifOptions.getComponent());
        motifPanel.setBorder(new EmptyBorder(0, 0, 0, 0));
        motifPanel.setOpaque(false);
        motifPanel.getViewport().setOpaque(false);

        optionsPanel.add(motifPanel);

        // forwardOption and reverseOption are created under the same condition, so checking one
        // covers both.
        if (forwardOption != null) {
            JPanel strandPanel = new JPanel(new FlowLayout());
            strandPanel.add(new JLabel("Search in: "));
            strandPanel.add(forwardOption.getComponent());
            strandPanel.add(reverseOption.getComponent());
            optionsPanel.add(strandPanel);
        }

        optionsPanel.add(citationOption.getComponent());
        return optionsPanel;
    }

    boolean isForward() {
        // With no strand options, a search runs on the forward strand only.
        return forwardOption == null || forwardOption.getValue();
    }

    boolean isReverse() {
        return reverseOption != null && reverseOption.getValue();
    }

    private MultipleOptions addMotifOptions(String alphabetKey) {
        return addMultipleOptions("motifs_" + alphabetKey, new PrositeMotifOptions(), false);
    }

    Map<String, MotifSpec> getMotifMap() throws DocumentOperationException {
        Map<String, MotifSpec> result = new HashMap<String, MotifSpec>();
        List<MotifSpec> motifs = loadMotifs();
        for (MotifSpec motif : motifs) {
            String name = motif.name;
            // A duplicate name gets the suffix appended until the key is free, so the map drops no
            // motif. Example: three motifs named A become A, A_DU_DU_DUPLICATE!!! and
            // A_DU_DU_DUPLICATE!!!_DU_DU_DUPLICATE!!!.
            while (result.containsKey(name)) {
                name += "_DU_DU_DUPLICATE!!!";
            }
            result.put(name, motif);
        }
        return result;
    }

    private List<MotifSpec> loadMotifs() throws DocumentOperationException {
        List<MotifSpec> result = new ArrayList<MotifSpec>();
        for (Options options : motifOptions.getValues()) {
            result.add(new MotifSpec((PrositeMotifOptions)options));
        }
        return result;
    }

    @Override
    public String verifyOptionsAreValid() {
        // Only a nucleotide dialog can fail this check, because without strand options isForward
        // is always true.
        if (!isForward() && !isReverse()) {
            return "Please select at least one of \"forward strand\" and \"reverse strand\"";
        }
        return null;
    }
}
