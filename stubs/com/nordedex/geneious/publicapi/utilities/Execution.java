// Stand-in for the host program (not the host itself): the listener that receives an external program's output, one line at a time.
package com.nordedex.geneious.publicapi.utilities;

public class Execution {
    public interface OutputListener {
        void stdoutWritten(String text);

        void stderrWritten(String text);
    }
}
