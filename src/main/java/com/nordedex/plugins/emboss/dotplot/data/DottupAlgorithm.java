/*
 * Configures the EMBOSS dottup program as a word-based dotplot source: it adds a word-size option,
 * turns that option into command-line arguments, and sets a default tile size for splitting the
 * comparison.
 */
package com.nordedex.plugins.emboss.dotplot.data;

import java.util.ArrayList;
import java.util.List;

public class DottupAlgorithm extends EmbossTileSource {

    public DottupAlgorithm(SequencePair sequences) {
        super(sequences);
        // The word size starts at 10 and is bounded by 2 and 1000. It is read back in
        // getCommandArguments on every run.
        options.addIntegerOption("wordSize", "Word Size:", 10, 2, 1000).setDescription("<html>The size of the word (tuple) used when searching for matches.<br>Shorter words are more accurate, but run slower and use more memory.</html>");
        // Called after the option is added, so the word-size option already exists when
        // preferences are loaded.
        loadPreferences();
    }

    @Override
    String getProgramName() {
        return "dottup";
    }

    public String getName() {
        return "Low Sensitivity / Fast";
    }

    public String getDescription() {
        return "word based";
    }

    @Override
    List<String> getCommandArguments() {
        List<String> args = new ArrayList<String>();
        args.add("-noboxit");
        args.add("-wordsize");
        // Concatenating with "" turns the option value into a string. With the default, the
        // arguments are -noboxit -wordsize 10.
        args.add(options.getValue("wordSize")+"");
        return args;
    }

    @Override
    public int getDefaultTileSize() {
        return 50000;
    }
}
