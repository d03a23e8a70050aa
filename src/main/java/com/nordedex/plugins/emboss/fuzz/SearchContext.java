package com.nordedex.plugins.emboss.fuzz;

import com.nordedex.geneious.publicapi.documents.sequence.SequenceDocument;
import com.nordedex.geneious.publicapi.plugin.DocumentOperationException;
import com.nordedex.geneious.publicapi.utilities.Execution;
import com.nordedex.geneious.publicapi.utilities.FileUtilities;
import com.nordedex.geneious.publicapi.utilities.SequenceUtilities;
import com.nordedex.plugins.emboss.EmbossProgramRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jebl.util.ProgressListener;

/**
 * The motifs of one job, written once to a pattern file that every sequence and strand is
 * searched with.
 */
class SearchContext {
    // The report goes to a file, and the runner keeps the error output for its own message.
    private static final Execution.OutputListener IGNORED_OUTPUT = new Execution.OutputListener() {
        public void stdoutWritten(String text) {}

        public void stderrWritten(String text) {}
    };

    final Map<String, MotifSpec> motifsByName;
    private final FuzzOptions options;
    private final String program;
    private final File patternFile;

    SearchContext(SequenceDocument.Alphabet alphabet, FuzzOptions options) throws DocumentOperationException {
        // The map's keys are the names written to the pattern file, in the map's order.
        motifsByName = options.getMotifMap();
        this.options = options;
        program = AlphabetKey.forAlphabet(alphabet);
        // EMBOSS reports each hit under its pattern's name, so the map name leads back to the motif.
        StringBuilder patterns = new StringBuilder();
        for (Map.Entry<String, MotifSpec> entry : motifsByName.entrySet()) {
            // Each motif gives two lines, such as ">TATA <mismatch=1>" and "TATAAA".
            patterns.append('>').append(entry.getKey()).append(" <mismatch=").append(entry.getValue().mismatches).append(">\n");
            patterns.append(entry.getValue().pattern).append('\n');
        }
        // Written once here, and every runSearch call reuses it.
        patternFile = writeTempFile(".pattern", patterns.toString());
    }

    /**
     * @return the report, in excel format, of a search of the sequence less gaps, or of its
     * reverse complement
     */
    File runSearch(SequenceDocument sequence, boolean reverse) throws DocumentOperationException {
        // Gaps go, so report positions count residues only.
        String residues = SequenceUtilities.removeGaps(sequence.getSequenceString());
        // A circular sequence is searched twice over to find matches across its origin;
        // MotifMatcher maps the positions back and drops the repeats in the copy.
        if (sequence.isCircular()) {
            // A circular sequence of 100 residues is searched as 200.
            residues += residues;
        }
        if (reverse) {
            // The doubled residues are reversed as a whole, so reverse positions count back from
            // the end of the copy.
            residues = SequenceUtilities.reverseComplement(residues);
        }
        File sequenceFile = writeTempFile(".sequence", residues);
        // Made empty first, so the path exists before the program writes to it. It is returned,
        // not deleted here.
        File report = writeTempFile(".report", "");
        boolean nucleotide = program.equals("fuzznuc");
        // The program name sets the flags: -snucleotide goes with fuzznuc, -sprotein with fuzzpro.
        List<String> args = new ArrayList<String>(Arrays.asList(
                "-sequence", sequenceFile.getAbsolutePath(), "-sformat", "plain", nucleotide ? "-snucleotide" : "-sprotein",
                "-pattern", "@" + patternFile.getAbsolutePath(), "-rformat", "excel", "-outfile", report.getAbsolutePath()));
        if (nucleotide) {
            // The reverse strand is searched as a sequence of its own.
            args.addAll(Arrays.asList("-complement", "N"));
        }
        try {
            // With the empty listener, the search can't be cancelled from here. The sequence file
            // goes whether the run succeeds or throws.
            EmbossProgramRunner.runProgram(program, args, null, options, IGNORED_OUTPUT, ProgressListener.EMPTY);
        } finally {
            sequenceFile.delete();
        }
        return report;
    }

    private static File writeTempFile(String suffix, String text) throws DocumentOperationException {
        try {
            File file = FileUtilities.createTempFile("fuzz", suffix, true);
            // Written as UTF-8.
            Files.writeString(file.toPath(), text);
            return file;
        } catch (IOException e) {
            throw new DocumentOperationException("Could not write a temporary file for the motif search", e);
        }
    }
}
