/*
 * Holds the msbar settings: how many mutated copies to make and how many mutations each gets. Each
 * mutation type (point, block and, for nucleotides only, codon) has a checkbox with five
 * change-type checkboxes under it, and there are also block size limits and an in-frame switch.
 * The constructor registers every option under ids built by optionName, and buildPanel lays them
 * out by hand in one grid. getMutationArguments turns one type's checkboxes into the flag and
 * numeric code list handed to msbar. MsbarDocumentOperation reads the same ids and static lists to
 * drive both the run and its length check.
 */
package com.nordedex.plugins.emboss.msbar;

import com.nordedex.geneious.publicapi.components.GLabel;
import com.nordedex.geneious.publicapi.components.GTextField;
import com.nordedex.geneious.publicapi.plugin.Options;
import com.nordedex.plugins.emboss.BaseEmbossOptions;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.virion.jam.util.SimpleListener;

/**
 * Options for controlling EMBOSS program msbar
 * @see com.nordedex.plugins.emboss.msbar.MsbarDocumentOperation
 */
class MsbarOptions extends BaseEmbossOptions {

    /**
     * Set in the constructor; decides whether codon and in-frame options exist and whether labels
     * say bases or residues.
     */
    private boolean nucleotide;
    /**
     * True only when nucleotide and protein sequences were both selected; it adds a notice above
     * the codon row.
     */
    private final boolean mixedSequenceTypes;
    
    /**
     * The order Point, Block, Codon is the order of the rows in the panel.
     */
    static final List<String> mutationTypes;
    /**
     * Order matters: getMutationArguments numbers these from 2, so insertions=2, deletions=3,
     * changes=4, duplications=5 and moves=6. Each string is also the change part of an option id.
     */
    static final List<String> changeTypes;
    static {
        List<String> types = new ArrayList<String>();
        types.add("Point");
        types.add("Block");
        types.add("Codon");
        mutationTypes = Collections.unmodifiableList(types);

        List<String> changes = new ArrayList<String>();
        changes.add("performInsertions");
        changes.add("performDeletions");
        changes.add("performChanges");
        changes.add("performDuplications");
        changes.add("performMoves");
        changeTypes = Collections.unmodifiableList(changes);
    }

    public MsbarOptions(Class cl, boolean nuc, boolean mixedSequenceTypes) {
        super(cl, "msbar");
        nucleotide = nuc;
        this.mixedSequenceTypes = mixedSequenceTypes;

        // Both counts get empty labels because buildPanel places their components inside its own
        // sentence rows; each must be at least 1.
        addIntegerOption(NUMBER_OF_DOCUMENTS_TO_CREATE_ID, "", 1, 1, Integer.MAX_VALUE);
        addIntegerOption(NUMBER_OF_MUTATIONS_OPTION_ID, "", 1, 1, Integer.MAX_VALUE);

        String sequenceType = nuc ? "base" : "residue";
        // Point mutations start on with all five change types ticked, while block and codon start
        // off, so the defaults give msbar some point changes to make.
        addMutationOptions(addBooleanOption(optionName("Point", MUTATIONS), "Single "+sequenceType+" mutations", true), "Point", true);

        final Options.BooleanOption block = addBooleanOption(optionName("Block", MUTATIONS), "Block mutations", false);

        // The block minimum defaults to 1 and the maximum to 10, and both are made dependent on
        // the block checkbox.
        final Options.IntegerOption minSize = addIntegerOption(BLOCK_MINIMUM_SIZE_ID, "from", 1, 1, Integer.MAX_VALUE-1);
                minSize.setDescription("The minimum amount of "+(nuc ? "bases" : "residues")+" within block");
        final Options.IntegerOption maxSize = addIntegerOption(BLOCK_MAXIMUM_SIZE_ID, "to", 10, 1, Integer.MAX_VALUE);
                maxSize.setDescription("The maximum amount of "+(nuc ? "bases" : "residues")+" within block");

        block.addDependent(minSize, true);
        block.addDependent(maxSize, true);

        // The two listeners keep min <= max: raising min above max drags max up (min 12 with max
        // 10 gives max 12), and lowering max to or below min drags min down (max 3 with min 4
        // gives min 3). After either correction the pair is ordered, so the other listener's check
        // finds nothing left to change.
        minSize.addChangeListener(new SimpleListener() {public void objectChanged() {
            Integer min = minSize.getValue();
            if(min > maxSize.getValue()) {
                maxSize.setValue(min);
            }
        }});
        maxSize.addChangeListener(new SimpleListener() {public void objectChanged() {
            Integer max = maxSize.getValue();
            if(max <= minSize.getValue()) {
                minSize.setValue(max);
            }
        }});
        
        addMutationOptions(block, "Block", false);
        
        // Codon and in-frame options are only created for nucleotide selections, so their ids have
        // no option otherwise.
        if(nuc) {
            addMutationOptions(addBooleanOption(optionName("Codon", MUTATIONS), "Codon mutations", false), "Codon", false);
            // MsbarDocumentOperation reads this id as a literal string, so the two must stay
            // equal.
            Options.BooleanOption codonInFrame = addBooleanOption(PERFORM_CODON_MUTATIONS_INFRAME_OPTION_ID, "Perform block and codon mutations in frame", false);
            codonInFrame.setDescription("Makes codon and block mutations occur in frame only.  Also sets the block size to a multiple of 3");
        }
    }

    /**
     * Creates the five change checkboxes for one mutation type, each dependent on that type's
     * checkbox and sharing its default; ids come from optionName, e.g. "performDeletionsForBlock".
     */
    private void addMutationOptions(Options.BooleanOption mutationType, String prefix, boolean defaultValue) {
        Options.BooleanOption changes = addBooleanOption(optionName(prefix, PERFORM_CHANGES), "Changes", defaultValue);
        changes.setDescription("A deletion, then insertion of a random sequence of the same size");
        mutationType.addDependent(changes, true);

        Options.BooleanOption deletions = addBooleanOption(optionName(prefix, DELETIONS), "Deletions", defaultValue);
        deletions.setDescription("The removal of a random region");
        mutationType.addDependent(deletions, true);

        Options.BooleanOption insertions = addBooleanOption(optionName(prefix, INSERTIONS), "Insertions", defaultValue);
        insertions.setDescription("The addition of a random sequence");
        mutationType.addDependent(insertions, true);

        Options.BooleanOption moves = addBooleanOption(optionName(prefix, MOVES), "Moves", defaultValue);
        moves.setDescription("A copy of a region to another position (without removing the original)");
        mutationType.addDependent(moves, true);

        Options.BooleanOption duplications = addBooleanOption(optionName(prefix, DUPLICATIONS), "Duplications", defaultValue);
        duplications.setDescription("Insertion of a region repeat adjacent to the original");
        mutationType.addDependent(duplications, true);
    }

    @Override
    protected JPanel buildPanel() {
        // One GridBagConstraints is passed through every helper, and each helper advances gridy
        // past the rows it fills, so the call order here is the on-screen order.
        JPanel mainPanel = new JPanel(new GridBagLayout());
        GridBagConstraints con = new GridBagConstraints();
        con.gridx = 0;
        con.gridy = 0;
        con.gridwidth = 4;
        con.anchor = GridBagConstraints.CENTER;
        con.fill = GridBagConstraints.NONE;

        addNumberOfDocumentsRow(con, mainPanel);
        addMutationCountRow(con, mainPanel);
        // Codon rows are skipped for protein-only selections because their options were never
        // created.
        for(String mutationType : mutationTypes) {
            if(mutationType.equals("Codon")) {
                if(!nucleotide) {
                    continue;
                }
                // In a mixed selection, a blank line and two notice lines come just before the
                // codon row.
                if(mixedSequenceTypes) {
                    mainPanel.add(new GLabel(" "), con);
                    con.gridy ++;

                    mainPanel.add(new GLabel("<html><i>The documents you selected contain both nucleotide and amino acid sequences.</i></html>"), con);
                    con.gridy ++;
                    mainPanel.add(new GLabel("<html><i>The following options only apply to nucleotide sequences.</i></html>"), con);
                    con.gridy ++;

                }
            }
            addMutationRow(mutationType, mainPanel, con);
        }
        // The in-frame checkbox goes last, in the row left free by the final mutation type.
        if(nucleotide) {
            Options.Option opt = getOption(PERFORM_CODON_MUTATIONS_INFRAME_OPTION_ID);
            mainPanel.add(opt.getComponent(), con);
        }
        return mainPanel;
    }

    private void addNumberOfDocumentsRow(GridBagConstraints con, JPanel mainPanel) {
        Options.Option option = getOption(NUMBER_OF_DOCUMENTS_TO_CREATE_ID);
        JPanel multiMutantPanel = new JPanel(new FlowLayout());
        multiMutantPanel.add(new JLabel("Generate "));
        // The preferred size of a 5-column text field fixes the width of the count field so the
        // sentence row stays compact.
        Dimension textFieldSize = new GTextField(5).getPreferredSize();
        JComponent comp = option.getComponent();
        comp.setPreferredSize(textFieldSize);
        multiMutantPanel.add(comp);
        multiMutantPanel.add(new JLabel(" mutated sequence(s),"));
        mainPanel.add(multiMutantPanel, con);
        con.gridy ++;
    }

    /**
     * Adds a row stating how many mutations should be performed (numeric option)
     * @param con GridBagConstraints
     * @param mainPanel The main panel to add the row to
     */
    private void addMutationCountRow(GridBagConstraints con, JPanel mainPanel) {
        Options.Option option = getOption(NUMBER_OF_MUTATIONS_OPTION_ID);

        JPanel multiMutantPanel = new JPanel(new FlowLayout());
        multiMutantPanel.add(new JLabel("each with "));
        Dimension textFieldSize = new GTextField(6).getPreferredSize();
        JComponent comp = option.getComponent();
        comp.setPreferredSize(textFieldSize);
        multiMutantPanel.add(comp);
        multiMutantPanel.add(new JLabel(" mutations"));
        mainPanel.add(multiMutantPanel, con);
        con.gridy ++;
    }

    /**
     * Adds a row to the UI containing the checkbox for the given mutation type
     * @param mutationType the mutation type that this is about
     * @param mainPanel the main panel
     * @param con grid bag constraints
     */
    private void addMutationRow(String mutationType, JPanel mainPanel, GridBagConstraints con) {
        // Each type gets its checkbox row, with min and max size fields inline for Block, followed
        // by its change-type panel.
        Options.Option option = getOption(optionName(mutationType, MUTATIONS));
        JComponent comp = option.getComponent();
        JPanel checkAndField = new JPanel(new FlowLayout());
        checkAndField.add(comp);
        if(mutationType.equals("Block")) {
            Dimension textFieldSize = new GTextField(6).getPreferredSize();
            checkAndField.add(new JLabel(" ("));
            JComponent minSize = getOption(BLOCK_MINIMUM_SIZE_ID).getComponent();
            minSize.setPreferredSize(textFieldSize);
            checkAndField.add(minSize);
            checkAndField.add(new JLabel(" to "));
            JComponent maxSize = getOption(BLOCK_MAXIMUM_SIZE_ID).getComponent();
            maxSize.setPreferredSize(textFieldSize);
            checkAndField.add(maxSize);
            checkAndField.add(new JLabel(nucleotide ? " bases)" : " residues)"));
        }
        // Insets and anchor are changed just for this row and then restored, because later rows
        // reuse the same constraints object.
        con.insets = new Insets(3, 0, 0, 0);
        con.anchor = GridBagConstraints.LINE_START;
        mainPanel.add(checkAndField, con);
        con.anchor = GridBagConstraints.CENTER;
        con.insets = new Insets(0,0,0,0);
        con.gridy ++;

        // The change panel takes three grid rows to match its three internal rows, and gridy skips
        // past all of them.
        con.gridheight = 3;
        mainPanel.add(createChangeTypesPanel(mutationType), con);
        con.gridy += 3;
        con.gridheight = 1;
    }

    /**
     * Lays the five checkboxes out two per row: Changes with Moves, Insertions with Deletions,
     * then Duplications alone.
     */
    private JPanel createChangeTypesPanel(String mutationType) {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints con = new GridBagConstraints();
        con.anchor = GridBagConstraints.LINE_START;
        con.gridy = 0;
        con.gridx = 0;

        Options.Option changes = getOption(optionName(mutationType, PERFORM_CHANGES));
        panel.add(changes.getComponent(), con);
        con.gridx = 1;
        Options.Option moves = getOption(optionName(mutationType, MOVES));
        panel.add(moves.getComponent(), con);

        con.gridy = 1;

        con.gridx = 0;
        Options.Option insertions = getOption(optionName(mutationType, INSERTIONS));
        panel.add(insertions.getComponent(), con);
        con.gridx = 1;
        Options.Option deletions = getOption(optionName(mutationType, DELETIONS));
        panel.add(deletions.getComponent(), con);

        con.gridy = 2;

        con.gridx = 0;
        Options.Option duplications = getOption(optionName(mutationType, DUPLICATIONS));
        panel.add(duplications.getComponent(), con);

        return panel;
    }

    /**
     * Returns the flag "-point", "-block" or "-codon" followed by one value. The value is "0" when
     * the type is off or none of its changes is ticked, "1" when all five are, and otherwise the
     * comma-joined codes of the ticked changes in changeTypes order, e.g. deletions and moves give
     * "3,6". Block also appends its size limits whether or not blocks are on. Asking for "Codon"
     * on protein-only options throws IllegalArgumentException.
     */
    public List<String> getMutationArguments(String mutationType) {
        List<String> arguments = new ArrayList<String>();
        arguments.add("-"+mutationType.toLowerCase());
        if(isOptionEnabled(mutationType, MUTATIONS)) {
            String argument = "";

            boolean first = true;
            // Codes start at 2, and i advances for every change type whether ticked or not, so
            // each change keeps a fixed code.
            int i = 2;
            for(String changeType : changeTypes) {
                boolean isOptionEnabled = isOptionEnabled(mutationType, changeType);
                if(isOptionEnabled) {
                    argument += (first ? "" : ",")+i;
                    first = false;
                }
                i++;
            }
            if(argument.equals("2,3,4,5,6")) {
                arguments.add("1");
            } else if(argument.length() == 0) {
                arguments.add("0");
            } else {
                arguments.add(argument);
            }
        } else {
            arguments.add("0");
        }

        if(mutationType.equals("Block")) {
            arguments.add("-minimum");
            // Sent as chosen: msbar takes it as the smallest block, and a minimum of 0 crashes it.
            arguments.add(getValueAsString(BLOCK_MINIMUM_SIZE_ID));
            arguments.add("-maximum");
            arguments.add(getValueAsString(BLOCK_MAXIMUM_SIZE_ID));
        }
        return arguments;
    }

    /**
     * True if the option is enabled
     * @param mutationType mutation type
     * @param changeType change type
     * @return true if the option is enabled
     * @throws IllegalArgumentException if there is no matching boolean option
     */
    private boolean isOptionEnabled(String mutationType, String changeType) {
        String optionName = optionName(mutationType, changeType);
        Object option = getValue(optionName);
        if(option instanceof Boolean) {
            return (Boolean)option;
        }
        throw new IllegalArgumentException(option == null ? "No option for name: "+optionName : optionName+" is not a BooelanOption");
    }

    /**
     * Ids are the change part, "For", then the mutation type, e.g. optionName("Codon", MUTATIONS)
     * gives "performMutationsForCodon".
     */
    static String optionName(String mutationType, String changeType) {
        return changeType+"For"+mutationType;
    }

    /**
     * These ids are shared with MsbarDocumentOperation, which reads option values by them.
     */
    static final String NUMBER_OF_DOCUMENTS_TO_CREATE_ID = "numberOfDocumentsToCreate";
    
    static final String NUMBER_OF_MUTATIONS_OPTION_ID = "numberOfMutationsToPerform";
    private static final String PERFORM_CODON_MUTATIONS_INFRAME_OPTION_ID = "performCodonAndBlockMutationsInFrame";
    static final String BLOCK_MINIMUM_SIZE_ID = "blockMinimumSize";
    static final String BLOCK_MAXIMUM_SIZE_ID = "blockMaximumSize";
    /**
     * The five change ids equal the entries of changeTypes, so looping over that list reaches the
     * same options.
     */
    static final String PERFORM_CHANGES = "performChanges";
    static final String DELETIONS = "performDeletions";
    static final String INSERTIONS = "performInsertions";
    static final String MOVES = "performMoves";
    static final String DUPLICATIONS = "performDuplications";
    /**
     * Used as the change part of an id to name each mutation type's own checkbox.
     */
    static final String MUTATIONS = "performMutations";

    /**
     * MsbarDocumentOperation reads this to skip codon options that were never created.
     */
    public boolean isNucleotide() {
        return nucleotide;
    }
}
