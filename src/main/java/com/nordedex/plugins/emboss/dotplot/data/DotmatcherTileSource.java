/*
 * Builds the settings for an EMBOSS dotmatcher run and turns them into its command-line flags. The
 * constructor lets the base class create the option set. It then adds a score-matrix choice that
 * depends on whether the pair is nucleotide or protein, a window size bounded by the sequence
 * lengths and a score threshold, and last restores saved preferences. The base class's getLines
 * appends getCommandArguments after its own input and output flags each time it runs a tile.
 */
package com.nordedex.plugins.emboss.dotplot.data;

import com.nordedex.geneious.publicapi.plugin.Options;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link DotplotAlgorithm} implementaion for dotmatcher
 * 
 */


public class DotmatcherTileSource extends EmbossTileSource{

    public DotmatcherTileSource(SequencePair sequences) {
        super(sequences);

        // Nucleotide pairs offer two matrices and default to the first, EDNAFULL; protein pairs
        // get the BLOSUM and PAM series instead.
        if(sequences.isNucleotide()) {
            Options.OptionValue[] scoreMatrices = new Options.OptionValue[] {
                    new Options.OptionValue("EDNAFULL", "Probabilistic", "Weighted ambiguous matches"),
                    new Options.OptionValue("EDNAMAT", "Exact", "No ambiguous matches")
            };

            Options.ComboBoxOption matrixOption = options.addComboBoxOption("matrixFile", "Score Matrix:", scoreMatrices, scoreMatrices[0]);
            matrixOption.setDescription("<html>The probablistic matrix gives partial points for matches against ambiguous bases (eg A & R),<br>based on the probability of that match actually occuring (50% in the above example).<br>The exact matrix only gives points for an exact match (A & A, R & R etc).</html>");

        }else {
            Options.OptionValue[] scoreMatrices = new Options.OptionValue[] {
                    new Options.OptionValue("EBLOSUM30", "BLOSUM30"),
                    new Options.OptionValue("EBLOSUM40", "BLOSUM40"),
                    new Options.OptionValue("EBLOSUM50", "BLOSUM50"),
                    new Options.OptionValue("EBLOSUM62", "BLOSUM62"),
                    new Options.OptionValue("EBLOSUM70", "BLOSUM70"),
                    new Options.OptionValue("EBLOSUM80", "BLOSUM80"),
                    new Options.OptionValue("EBLOSUM90", "BLOSUM90"),
                    new Options.OptionValue("EPAM10", "PAM10"),
                    new Options.OptionValue("EPAM50", "PAM50"),
                    new Options.OptionValue("EPAM100", "PAM100"),
                    new Options.OptionValue("EPAM150", "PAM150"),
                    new Options.OptionValue("EPAM200", "PAM200"),
                    new Options.OptionValue("EPAM250", "PAM250"),
                    new Options.OptionValue("EPAM300", "PAM300"),
                    new Options.OptionValue("EPAM350", "PAM350"),
                    new Options.OptionValue("EPAM400", "PAM400"),
                    new Options.OptionValue("EPAM450", "PAM450"),
                    new Options.OptionValue("EPAM500", "PAM500")
            };
            // Index 3 of the list makes EBLOSUM62 the protein default.
            Options.ComboBoxOption matrixOption = options.addComboBoxOption("matrixFile", "Score Matrix:", scoreMatrices, scoreMatrices[3]);
            matrixOption.setDescription("The standard protein scoring matrices");

        }
        // The window can't exceed the shorter sequence or 100, and can't go below 3. With lengths
        // 500 and 8: the shorter gives 8, the cap of 100 keeps 8, the floor keeps 8, and the
        // default is min(8, 10) = 8. With lengths 2 and 900 the maximum is raised to 3, equal to
        // the minimum; with 5000 and 9000 the range is 3 to 100 and the default is 10.
        int maxWindowSize = Math.min(sequences.getXCharSequence().length(), sequences.getYCharSequence().length());
        maxWindowSize = Math.min(maxWindowSize, 100);
        int minWindowSize = 3;
        maxWindowSize = Math.max(minWindowSize, maxWindowSize);
        int defaultWindowSize = Math.min(maxWindowSize, 10);
        options.addIntegerOption("windowSize", "Window Size:", defaultWindowSize, minWindowSize, maxWindowSize).setDescription("The size of the window moved along all diagonals calculating a score for the " + (sequences.isNucleotide() ? "bases" : "residues") + " within");

        // The threshold defaults to 23 and is limited to 0 to 999.
        int defaultThreshold = 23;
        int minThreshold = 0;
        int maxThreshold = 999;
        options.addIntegerOption("threshold", "Threshold:", defaultThreshold, minThreshold, maxThreshold).setDescription("A score above this threshold for the " + (sequences.isNucleotide() ? "bases" : "residues") + " within the window causes a line to be plotted for that window");

        // Runs after every option is added, so restored values reach all of them and the save
        // listener covers them.
        loadPreferences();
    }

    @Override
    String getProgramName() {
        return "dotmatcher";
    }

    public String getName() {
        return "High Sensitivity / Slow";
    }

    public String getDescription() {
        return "sliding window";
    }


    @Override
    List<String> getCommandArguments() {
        // Each value is made a string by concatenation; the keys read here must match those added
        // in the constructor.
        List<String> args = new ArrayList<String>();

        args.add("-matrixfile");
        args.add(options.getValue("matrixFile") + "");

        args.add("-windowSize");
        args.add(options.getValue("windowSize") + "");

        args.add("-threshold");
        args.add(options.getValue("threshold") + "");

        return args;
    }

    @Override
    public int getDefaultTileSize() {
        // 5000 must be one of the tile sizes TileManager lists, since its constructor looks up
        // getLimit among those names and asserts a match.
        return 5000;
    }
}
