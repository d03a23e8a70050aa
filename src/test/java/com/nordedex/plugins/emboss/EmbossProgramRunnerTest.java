package com.nordedex.plugins.emboss;

import com.nordedex.geneious.publicapi.plugin.DocumentOperationException;

import java.util.Arrays;

import jebl.util.ProgressListener;

import org.junit.Test;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class EmbossProgramRunnerTest {

    /** The dotplot's tile loading stops a running program by interrupting its thread and looks for this cause. */
    @Test
    public void anInterruptStopsTheProgramWithTheInterruptAsCause() {
        StringBuilder residues = new StringBuilder();
        for (int i = 0; i < 500; i++) {
            residues.append("ACGT");
        }
        long start = System.nanoTime();
        // The interrupt is already pending when the call begins, so the runner has to notice an
        // interrupt raised before the program starts.
        Thread.currentThread().interrupt();
        try {
            // About three seconds of work, had it run to the end.
            EmbossProgramRunner.runProgram("msbar", Arrays.asList("-filter", "-count", "3000000", "-point", "4", "-block", "0", "-codon", "0"),
                    residues.toString(), null, new EmbossResultCollector(), ProgressListener.EMPTY);
            fail("the interrupt was ignored");
        } catch (DocumentOperationException e) {
            assertTrue(e.getCause() instanceof InterruptedException);
            // This is well under the three seconds a full run would take, so the program was
            // stopped rather than waited for.
            assertTrue((System.nanoTime() - start) / 1000000 < 1500);
        } finally {
            // Clears the flag whatever happened, so it does not carry into later tests on this
            // thread.
            Thread.interrupted();
        }
    }
}
