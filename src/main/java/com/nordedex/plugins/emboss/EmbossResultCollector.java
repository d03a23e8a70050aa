package com.nordedex.plugins.emboss;

import com.nordedex.geneious.publicapi.utilities.Execution;

import java.util.ArrayList;
import java.util.List;

/**
 * Gathers the FASTA that an EMBOSS program writes to standard output, and its error output.
 */
public class EmbossResultCollector implements Execution.OutputListener {
    private final List<StringBuilder> records = new ArrayList<StringBuilder>();
    private final StringBuilder errors = new StringBuilder();

    public void stdoutWritten(String line) {
        // A header starts a new record; the header's own text is dropped.
        if (line.startsWith(">")) {
            records.add(new StringBuilder());
        } else if (!records.isEmpty()) {
            // Trimmed, so wrapped lines join up: ">a", "ACG", " TT" give "ACGTT".
            records.get(records.size() - 1).append(line.trim());
        }
    }

    public void stderrWritten(String line) {
        errors.append(line).append('\n');
    }

    /** @return the residues of each record, in the order written */
    public List<String> getSequences() {
        List<String> sequences = new ArrayList<String>();
        for (StringBuilder record : records) {
            sequences.add(record.toString());
        }
        return sequences;
    }

    public String getErrors() {
        return errors.toString();
    }
}
