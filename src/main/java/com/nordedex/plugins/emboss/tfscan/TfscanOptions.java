/*
 * Builds the tfscan settings panel and turns the chosen values into the tool's command line and a
 * database name. The constructor creates every option and wires dependents, so the custom database
 * file, mismatch limit and minimum length are enabled only when their controlling choice is set.
 * getCommandLineArgs and getDatabaseName read the option values at the time they are called.
 */
package com.nordedex.plugins.emboss.tfscan;

import com.nordedex.geneious.publicapi.plugin.Options;
import com.nordedex.plugins.emboss.BaseEmbossOptions;
import com.nordedex.plugins.emboss.EmbossToolsPlugin;

import javax.swing.JFileChooser;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Options for TFSCAN.
 */
class TfscanOptions extends BaseEmbossOptions {
    Options.RadioOption transcriptionFactorClassOption;
    Options.FileSelectionOption customDatabaseOption;
    Options.BooleanOption allowMismatchesOption;
    Options.IntegerOption mismatchesOption;
    Options.BooleanOption useMinLengthOption;
    Options.IntegerOption minLengthOption;

    /**
     * Each key is the single letter passed after -menu. Each label is the radio button text and
     * also the database name reported for the built-in classes.
     */
    private enum TranscriptionFactorClass {
        FUNGI("F", "Fungi"),
        INSECT("I", "Insect"),
        PLANT("P", "Plant"),
        VERTEBRATE("V", "Vertebrate"),
        OTHER("O", "Other"),
        CUSTOM("C", "Custom")
        ;
        String key;
        String label;

        private TranscriptionFactorClass(String key, String label) {
            this.key = key;
            this.label = label;
        }
    };

    public TfscanOptions() {
        super(EmbossToolsPlugin.class, "tfscan");

        // LinkedHashMap keeps enum order, so the radio buttons appear Fungi through Custom, and
        // lets the default and dependency lookups go by key.
        Map<String, OptionValue> databaseClassMap = new LinkedHashMap<String, OptionValue>();
        for(TranscriptionFactorClass tfc : TranscriptionFactorClass.values()) {
            databaseClassMap.put(tfc.key, new Options.OptionValue(tfc.key, tfc.label));
        }
        List<Options.OptionValue> values = new ArrayList<Options.OptionValue>();
        values.addAll(databaseClassMap.values());
        transcriptionFactorClassOption = addRadioOption("transcriptionFactorClass", "Transcription Factor Class:", values, databaseClassMap.get(TranscriptionFactorClass.VERTEBRATE.key), Alignment.HORIZONTAL_ALIGN);
        customDatabaseOption = addFileSelectionOption("customTransfacDatabase", "Custom Transfac Database:", "");
        customDatabaseOption.setSelectionType(JFileChooser.FILES_ONLY);
        // The file chooser is enabled only while the Custom radio value is selected.
        transcriptionFactorClassOption.addDependent(customDatabaseOption, databaseClassMap.get(TranscriptionFactorClass.CUSTOM.key));

        beginAlignHorizontally(null, false);
        allowMismatchesOption = addBooleanOption("allowMismatches", "Allow mismatches,", false);
        // Defaults to 0 and accepts 0 up to Integer.MAX_VALUE; it is enabled only while the
        // checkbox is ticked.
        mismatchesOption = addIntegerOption("mismatches", "limit to", 0, 0, Integer.MAX_VALUE);
        endAlignHorizontally();
        allowMismatchesOption.addDependent(mismatchesOption, true);

        beginAlignHorizontally(null, false);
        useMinLengthOption = addBooleanOption("useMinLength", "Limit minimum length of matches", true);
        // Minimum length is on by default at 7 and cannot go below 1.
        minLengthOption = addIntegerOption("minLength", "to", 7, 1, Integer.MAX_VALUE);
        addLabel(" bp");
        endAlignHorizontally();
        useMinLengthOption.addDependent(minLengthOption, true);
    }

    /**
     * @return Name/path to the selected database
     */
    String getDatabaseName() {
        // For Custom, returns only the part after the last File.separator, e.g. "/data/tf/my.dat"
        // gives "my.dat" on Unix; a path with no separator is returned whole. Other classes return
        // their label, such as "Vertebrate".
        OptionValue selectedDbClass = transcriptionFactorClassOption.getValue();
        if(selectedDbClass.getLabel().equals(TranscriptionFactorClass.CUSTOM.label)) {
            String customDbPath = customDatabaseOption.getValue();
            int index = customDbPath.lastIndexOf(File.separator);
            if(index != -1 && index < customDbPath.length()) {
                return customDbPath.substring(index + 1);
            }
            return customDbPath;
        }
        else {
            return selectedDbClass.getLabel();
        }
    }

    /**
     * @return The commandLine args for this configuration of TFSCAN
     */
    List<String> getCommandLineArgs() {
        List<String> commandLineArgs = new ArrayList<String>();
        commandLineArgs.add("-filter");
        commandLineArgs.add("-menu");
        OptionValue selectedDbClass = transcriptionFactorClassOption.getValue();
        commandLineArgs.add(selectedDbClass.getName());
        // Custom also needs the database path after -custom, giving for example -menu C -custom
        // /data/tf/my.dat.
        if(selectedDbClass.getName().equals(TranscriptionFactorClass.CUSTOM.key)) {
            commandLineArgs.add("-custom");
            commandLineArgs.add(customDatabaseOption.getValue());
        }
        commandLineArgs.add("-mismatch" );
        // process the mismatch options
        if(allowMismatchesOption.getValue()) {
            commandLineArgs.add("" + mismatchesOption.getValue());
        }
        else {
            commandLineArgs.add("0");
        }
        // When unchecked, -minlength is left off entirely. With Vertebrate, mismatches off and
        // minimum length 7, the list is -filter -menu V -mismatch 0 -minlength 7.
        if(useMinLengthOption.getValue()) {
                    commandLineArgs.add("-minlength");
                    commandLineArgs.add("" + minLengthOption.getValue());
        }
        return commandLineArgs;
    }
}
