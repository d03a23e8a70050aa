package unnamed;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Times slow steps and logs what the plug-in wants known, through java.util.logging.
 */
public class Profiler {
    private static final Logger logger = Logger.getLogger(Profiler.class.getName());

    /** @return the time now, to hand to logDuration later */
    public static Long start() {
        return System.nanoTime();
    }

    /** Logs what took longer than the threshold since start, with how long it took. */
    public static void logDuration(Long start, long thresholdMillis, String what) {
        // Whole milliseconds, truncated: 2,999,999 ns counts as 2 ms.
        long millis = (System.nanoTime() - start) / 1000000;
        // Strictly longer only: a step that takes exactly the threshold is not logged.
        if (millis > thresholdMillis) {
            logger.info(what + " took " + millis + " ms");
        }
    }

    public static void logDebug(String message) {
        // FINE is below the default INFO level, so these stay hidden unless the level is lowered.
        logger.fine(message);
    }

    public static void logInfo(String message) {
        logger.info(message);
    }

    public static void warn(String message) {
        logger.log(Level.WARNING, message);
    }
}
