/*
 * Shared base for dotplot sources that compute match lines by running an EMBOSS program on one
 * tile at a time. Subclasses supply the program name, their own option flags and a default tile
 * size; the constructor builds the option set and preference keys from the program name, and
 * subclasses call loadPreferences after adding their options. getLines cuts the tile's stretch out
 * of each sequence, writes both to temp files, runs the program with data output to a temp file,
 * then parses its Line records into tile-relative LineSegments and deletes the temp files. The
 * tile size is stored per program and sequence type in a package-wide preferences node.
 */
package com.nordedex.plugins.emboss.dotplot.data;

import com.nordedex.geneious.publicapi.plugin.DocumentOperationException;
import com.nordedex.geneious.publicapi.plugin.Options;
import com.nordedex.geneious.publicapi.utilities.Execution;
import com.nordedex.geneious.publicapi.utilities.FileUtilities;
import com.nordedex.geneious.publicapi.utilities.GeneralUtilities;
import com.nordedex.geneious.publicapi.utilities.SequenceUtilities;
import com.nordedex.geneious.publicapi.utilities.SystemUtilities;
import com.nordedex.plugins.emboss.BaseEmbossOptions;
import com.nordedex.plugins.emboss.EmbossProgramRunner;

import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.prefs.Preferences;

import jebl.evolution.sequences.SequenceType;
import jebl.util.ProgressListener;

import org.virion.jam.util.SimpleListener;

import unnamed.Profiler;

/**
 * {@link DotplotAlgorithm} implementation for emboss
 * 
 */


public abstract class EmbossTileSource implements DotplotAlgorithm{
    /**
     * One node is shared by every instance; entries are kept apart by tileSizePrefKey, for example
     * dotmatcher.Nucleotide.TileSize.
     */
    private static final Preferences prefs = Preferences.userNodeForPackage(EmbossTileSource.class);
    private final String tileSizePrefKey;

    /**
     * Either Nucleotide or Protein; used both as the option-preference group and inside the
     * tile-size key, so the two sequence kinds keep separate settings.
     */
    final String sequenceType;
    final Options options;
    private final SequencePair sequences;

    public EmbossTileSource(SequencePair sequences) {
        // getProgramName is called here, before subclass fields are set, so implementations must
        // return a value that doesn't depend on their own fields; dotmatcher returns a literal.
        this.options = new BaseEmbossOptions(this.getClass(), getProgramName());
        this.sequences = sequences;
        options.setInScrollPane(false);
        sequenceType = sequences.isNucleotide() ? "Nucleotide" : "Protein";
        tileSizePrefKey = getProgramName() + "." + sequenceType + ".TileSize";
    }

    public Options getOptions() {
        return options;
    }

    /**
     * Restores first and adds the listener after, so the restore itself does not trigger a save;
     * every later change writes the values for this sequence type.
     */
    void loadPreferences() {
        options.restorePreferences(sequenceType, false);                       //load the user's saved prefs if any.
        options.addChangeListener(new SimpleListener() {
            public void objectChanged() {
                options.savePreferences(sequenceType);                         //save the prefs to the preferences store when the user changes them
            }
        });
    }

    abstract String getProgramName();
    abstract List<String> getCommandArguments();
    abstract int getDefaultTileSize();

    /**
     * Falls back to the subclass default when nothing is stored for this program and sequence
     * type.
     */
    public int getLimit() {
        return prefs.getInt(tileSizePrefKey, getDefaultTileSize());
    }

    public void setLimit(int limit) {
        prefs.putInt(tileSizePrefKey, limit);
    }

    /**
     * Gets the lines to draw within the given tile, relative to the tile's origin.
     *
     * @param tile the location of the tile we want the lines from
     * @param reverse whether the y axis sequence is reverse complemented
     * @return an unsorted list of Lines, empty if the process was interrupted
     * @throws DocumentOperationException if running emboss or reading its output fails
     */
    public List<LineSegment> getLines(final Rectangle tile, boolean reverse) throws DocumentOperationException {
        final boolean isNucleotide = sequences.isNucleotide();
        CharSequence xAxisCharSequence = sequences.getXCharSequence();
        CharSequence yAxisCharSequence = sequences.getYCharSequence();
        // Only nucleotide sequences can be reverse complemented, so callers must not ask for
        // reverse on a protein pair.
        if(reverse && !isNucleotide) {
            throw new IllegalArgumentException("Can't reverse complement an amino acid sequence!");
        }

        //test sequence size
        //dotmatcher's minimum window size is 3, so return nothing if one of our sequences is shorter
        if(getProgramName().equals("dotmatcher") && (xAxisCharSequence.length() < 3 || yAxisCharSequence.length() < 3)) {
            // The check is on the program name, so this short-sequence cutoff applies to
            // dotmatcher only and other programs still run.
            return Collections.emptyList();			//Probably a better error message could be generated here
        }

        //create sequences for embos dots from the tile location
        int end = tile.x + tile.width;
        // Clips the tile's far edge to the sequence length: a tile at x 5000 of width 5000 on a
        // 7200-long sequence gives realXEnd 7200, so the last tile along an axis may be partial.
        final int realXEnd = end > xAxisCharSequence.length() ? xAxisCharSequence.length() : end; //If the last window is smaller than the limit, we need to cope.
        end = tile.y + tile.width;
        final int realYEnd = end > yAxisCharSequence.length() ? yAxisCharSequence.length() : end;

        BufferedWriter writer = null;
        File tempXAxisSequenceFile;
        File tempYAxisSequenceFile;
        try {
            tempXAxisSequenceFile = FileUtilities.createTempFile("embossDotplot", ".sequence", true);
            tempYAxisSequenceFile = FileUtilities.createTempFile("embossDotplot", ".sequence", true);

            CharSequence tempSequence = xAxisCharSequence.subSequence(tile.x, realXEnd);
            // Question marks are swapped for the fullest ambiguity symbol of the sequence type
            // before the text is written, in the plain format named in the arguments below.
            String tempSequenceString = SequenceUtilities.replaceQuestionMarksWithMaximalAmbiguitySymbol(isNucleotide ? SequenceType.NUCLEOTIDE :  SequenceType.AMINO_ACID, tempSequence.toString());

            writer = new BufferedWriter(new FileWriter(tempXAxisSequenceFile));
            writer.write(tempSequenceString);
            writer.close();

            tempSequence = yAxisCharSequence.subSequence(tile.y, realYEnd);
            if(reverse) {
                // Only the y sub-sequence is reversed; the parse step below maps its positions
                // back onto forward tile rows.
                tempSequence = SequenceUtilities.reverseComplement(tempSequence);
            }
            tempSequenceString = SequenceUtilities.replaceQuestionMarksWithMaximalAmbiguitySymbol(isNucleotide ? SequenceType.NUCLEOTIDE : SequenceType.AMINO_ACID, tempSequence.toString());
            writer = new BufferedWriter(new FileWriter(tempYAxisSequenceFile));
            writer.write(tempSequenceString);
            writer.close();
        } catch (IOException e) {
            throw new DocumentOperationException("Error writing sub-sequence to temp file", e);
        } finally {
            // Closes the writer when opening or writing failed before its own close call ran.
            GeneralUtilities.attemptClose(writer);
        }

        //add basic args
        List<String> args = new ArrayList<String>();
        // EMBOSS writes the second sequence's positions as x in its data output, so the x axis sequence goes second.
        args.addAll(Arrays.asList("-asequence", tempYAxisSequenceFile.getAbsolutePath(), "-sformat1", "plain"));
        args.addAll(Arrays.asList("-bsequence", tempXAxisSequenceFile.getAbsolutePath(), "-sformat2", "plain"));
        // Both inputs are declared as the same type, chosen from the pair.
        if(isNucleotide) {
            args.addAll(Arrays.asList("-snucleotide1", "true", "-snucleotide2", "true"));
        }else {
            args.addAll(Arrays.asList("-sprotein1", "true", "-sprotein2", "true"));
        }

        if(SystemUtilities.isMac()) {
            args.addAll(Arrays.asList("-xygraph", "none"));
        }
        // Data output makes the program write line coordinates as text to the -goutfile path
        // rather than drawing a graph.
        args.addAll(Arrays.asList("-graph", "data"));
        File embossOutputFile;
        try {
            embossOutputFile = FileUtilities.createTempFile("embossDotplot", ".out", true);
            args.addAll(Arrays.asList("-goutfile", embossOutputFile.getAbsolutePath()));
        } catch (IOException e) {
            throw new DocumentOperationException("Error creating temp file for Emboss output", e);
        }

        //add algorithm specific args
        args.addAll(getCommandArguments());

        // stdout is later read as the name of the output file; stderr is kept for the error
        // message if reading that file fails.
        final StringBuilder stdout = new StringBuilder();
        final StringBuilder stderr = new StringBuilder();
        Execution.OutputListener outputListener = new Execution.OutputListener() {
            public void stdoutWritten(String text) {
                stdout.append(text);
            }

            public void stderrWritten(String text) {
                stderr.append(text);
                GeneralUtilities.println(getProgramName() + " stderr: " + text);
            }
        };
        // isCanceled reports this flag, which is set only after an interrupted run.
        final AtomicBoolean cancelled = new AtomicBoolean(false);
        ProgressListener progressListener = new ProgressListener() {
            protected void _setProgress(double fraction) {
            }

            protected void _setIndeterminateProgress() {
            }

            protected void _setMessage(java.lang.String message) {
            }

            public boolean isCanceled() {
                return cancelled.get();
            }
        };
        try {
            EmbossProgramRunner.runProgram(getProgramName(), args, null, new Options(this.getClass()), outputListener, progressListener);
        }catch (DocumentOperationException e) {
            // An interrupted run is treated as a cancel: an empty list is returned and the finally
            // block still deletes both input files.
            if(e.getCause() instanceof InterruptedException) {
                cancelled.set(true);
                GeneralUtilities.println("Interrupted, aborting Emboss dotplot process");
                e.getCause().printStackTrace(System.out);
                return Collections.emptyList();
            }
            throw e;
        } finally {
            tempXAxisSequenceFile.delete();
            tempYAxisSequenceFile.delete();
        }
        String stdoutText = stdout.toString();
        GeneralUtilities.println(getProgramName() + " stdout: " + stdoutText);
        // The path is taken from stdout with the Created prefix removed; if it doesn't start with
        // the requested path only a warning is logged, and this path is read anyway.
        File outputFile = new File(stdoutText.replace("Created ", ""));
        // Marks the file for deletion at exit in case the delete after parsing doesn't remove it.
        outputFile.deleteOnExit();
        if(!outputFile.getAbsolutePath().startsWith(embossOutputFile.getAbsolutePath())) {
            Profiler.warn("Emboss dotplot output file is different to the one we told it to use: " + outputFile.getAbsolutePath() + " instead of " + embossOutputFile.getAbsolutePath());
        }
        List<LineSegment> lines = new ArrayList<LineSegment>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(outputFile));
            String line = reader.readLine();
            while (line != null) {
                // Only records starting with Line carry coordinates; every other line in the file
                // is skipped.
                if(line.startsWith("Line")) {
                    final String[] split = line.split("\\s+");
                    int xAxisStart;
                    int xAxisEnd;
                    int yAxisStart;
                    int yAxisEnd;
                    try {
                        // Tokens 2 and 6 hold the x start and end, 4 and 8 the y start and end;
                        // each is cut at its first dot and parsed, so a token without a dot or a
                        // short record throws and is rethrown as bad output.
                        xAxisStart = Integer.parseInt(split[2].substring(0,split[2].indexOf(".")));
                        xAxisEnd = Integer.parseInt(split[6].substring(0,split[6].indexOf(".")));
                        yAxisStart = Integer.parseInt(split[4].substring(0,split[4].indexOf(".")));
                        yAxisEnd = Integer.parseInt(split[8].substring(0,split[8].indexOf(".")));
                    } catch (Exception e) {
                        throw new DocumentOperationException("Bad Output from Emboss: " + line, e);
                    }

                    //Skip lines whose start and end share an x or a y coordinate
                    if(xAxisStart == xAxisEnd || yAxisStart == yAxisEnd) {
                        line = reader.readLine();
                        continue;
                    }

                    LineSegment lineSegment;
                    // Positions are shifted down by one to offsets from the tile origin. For a
                    // reversed y, row = realYEnd - tile.y - position: with tile.y 0 and realYEnd
                    // 100, position 1 maps to row 99 and position 100 to row 0, flipping the
                    // reversed sub-sequence back onto forward rows.
                    if(reverse) {
                        lineSegment = new LineSegment(xAxisStart - 1, realYEnd - tile.y - yAxisStart, xAxisEnd - 1, realYEnd - tile.y - yAxisEnd);
                    }else {
                        lineSegment = new LineSegment(xAxisStart - 1, yAxisStart - 1, xAxisEnd - 1, yAxisEnd - 1);
                    }
                    // With assertions on, checks that each line, moved back to absolute
                    // coordinates, touches the tile.
                    assert(tile.intersectsLine(lineSegment.x1 + tile.x, lineSegment.y1 + tile.y, lineSegment.x2 + tile.x, lineSegment.y2 + tile.y)) : "Line=" + lineSegment + ", sequenceIndices=" + tile;
                    lines.add(lineSegment);
                }
                line = reader.readLine();
            }
        } catch (IOException e) {
            // The program's stderr and stdout go into the message to show why the file couldn't be
            // read.
            throw new DocumentOperationException("Error reading data from Emboss output file.\nExecutable stderr: " + stderr.toString() + "\nExecutable stdout: " + stdoutText + "\n", e);
        } finally {
            GeneralUtilities.attemptClose(reader);
            // Deletes both the file named on stdout and the requested one, which may be the same
            // path.
            outputFile.delete();
            embossOutputFile.delete();
        }
        return lines;
    }
}
