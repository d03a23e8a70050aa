package com.nordedex.plugins.emboss;

import com.nordedex.geneious.publicapi.plugin.DocumentOperationException;
import com.nordedex.geneious.publicapi.plugin.Options;
import com.nordedex.geneious.publicapi.utilities.Execution;
import com.nordedex.geneious.publicapi.utilities.GeneralUtilities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jebl.util.ProgressListener;

/**
 * Runs one EMBOSS program from the PATH and hands its output, a line at a time, to a listener.
 */
public class EmbossProgramRunner {

    /**
     * @param stdin written to the program's standard input when not null; its input is closed either way
     * @param options the job's options, which name no program path: the programs come from the PATH
     * @throws DocumentOperationException when the program can't start, exits non-zero (with its error output), or
     * the thread is interrupted (caused by the InterruptedException). A cancelled progress listener stops the
     * program and returns.
     */
    public static void runProgram(String program, List<String> args, String stdin, Options options,
                                  final Execution.OutputListener listener, ProgressListener progress) throws DocumentOperationException {
        List<String> command = new ArrayList<String>();
        command.add(program);
        command.addAll(args);
        final Process process;
        try {
            process = new ProcessBuilder(command).start();
        } catch (IOException e) {
            throw new DocumentOperationException("Could not run the EMBOSS program " + program + ". Is EMBOSS installed and on the PATH?", e);
        }
        final StringBuilder errors = new StringBuilder();
        // Both output streams are drained on their own threads before any input is written.
        // Otherwise a program that fills an output pipe while its input is still being written
        // would block both sides.
        Thread stdoutReader = readLines(process.getInputStream(), listener, null);
        Thread stderrReader = readLines(process.getErrorStream(), listener, errors);
        try {
            OutputStream input = process.getOutputStream();
            try {
                if (stdin != null) {
                    // Encoded in the platform's default charset.
                    input.write(stdin.getBytes());
                }
            } catch (IOException e) {
                // the program stopped reading: its exit status and error output tell why
            } finally {
                // Closed even when stdin is null, so a program that reads standard input sees end
                // of file instead of waiting.
                GeneralUtilities.attemptClose(input);
            }
            // Polls every 100 ms so cancellation is noticed. A cancelled run ends with no
            // exception and no exit-status check, and its readers are not joined.
            while (!process.waitFor(100, TimeUnit.MILLISECONDS)) {
                if (progress.isCanceled()) {
                    process.destroy();
                    return;
                }
            }
            // The joins make sure every line has reached the listener and errors is complete
            // before the exit status is judged.
            stdoutReader.join();
            stderrReader.join();
        } catch (InterruptedException e) {
            // The readers end by themselves once the stopped process's streams close.
            process.destroy();
            throw new DocumentOperationException(program + " was interrupted", e);
        }
        // Safe to ask only here, since waitFor has already returned true.
        if (process.exitValue() != 0) {
            throw new DocumentOperationException(program + " failed:\n" + errors.toString().trim());
        }
    }

    /** Reads a stream on its own thread; errors, when not null, takes stderr, which goes to the listener too. */
    private static Thread readLines(final InputStream stream, final Execution.OutputListener listener, final StringBuilder errors) {
        Thread thread = new Thread("EMBOSS output reader") {
            public void run() {
                // Decoded in the platform's default charset.
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                try {
                    for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                        if (errors == null) {
                            listener.stdoutWritten(line);
                        } else {
                            // The StringBuilder has no lock. It is read only after this thread is
                            // joined, so by then it holds every line.
                            errors.append(line).append('\n');
                            listener.stderrWritten(line);
                        }
                    }
                } catch (IOException e) {
                    // the stream closes when the process is stopped
                } finally {
                    GeneralUtilities.attemptClose(reader);
                }
            }
        };
        thread.start();
        return thread;
    }
}
