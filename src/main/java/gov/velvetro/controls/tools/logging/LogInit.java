/*
 * Sets up java.util.logging by applying per-logger levels with the root logger at CONFIG, adding a
 * file handler and giving the root logger's console handler a LogFormatter. A LogManager
 * configuration listener repeats the level and file handler setup after each reconfiguration, and
 * a background thread retries the console handler setup there.
 */
package gov.velvetro.controls.tools.logging;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

public class LogInit {
    private static final Logger logger = Logger.getLogger(LogInit.class.getName());
    
    private static void initLevels(Map<String,?> levels) {
        // The root is set first, so an entry for "" or any named logger in levels overrides
        // CONFIG.
        Logger.getLogger("").setLevel(Level.CONFIG);
        for (String loggerName : levels.keySet()) {
            // A value is a Level or the name of one (e.g. "FINE").
            Object level = levels.get(loggerName);
            // An unknown level name makes Level.parse throw IllegalArgumentException.
            Logger.getLogger(loggerName).setLevel(level instanceof Level ? (Level)level : Level.parse(level.toString()));
        }
    }
    
    private static void initFileLogger() {
        try {
            // The file goes in the temp directory with a unique number, holds up to 10000000 bytes
            // in one file, and is appended to.
            Handler fh = new FileHandler("%t/java.%u.log", 10000000, 1, true);
            fh.setLevel(Level.ALL);
            fh.setFormatter(new LogFormatter());
            Logger.getLogger("").addHandler(fh);
            logger.config("File logging handler (re)initialized");
        }
        catch (IOException e) {
            // On failure only a warning is logged, and logging goes on without a file handler.
            logger.log(Level.WARNING, "Unable to create logging FileHandler", e);
        }
    }
    
    private static boolean initConsoleHandler() {
        // Only the first ConsoleHandler on the root is changed; false is returned when there is
        // none.
        for (Handler h : Logger.getLogger("").getHandlers()) {
            if (h instanceof ConsoleHandler) {
                h.setLevel(Level.ALL);
                h.setFormatter(new LogFormatter());
                logger.config("Console logging handler (re)initialized");
                return true;
            }
        }
        logger.config("Console logging handler not found");
        return false;
    }
    
    private static void tryInitConsoleHandler(Map<String,?> levels) {
        // Up to 1000 tries, reapplying levels and yielding between them, until a console handler
        // is on the root.
        for (int i = 0; i < 1000; i++) {
            initLevels(levels);
            if (initConsoleHandler()) {
                return;
            }
            Thread.yield();
        }
        logger.warning("Unable to configure console logging handler");
    }

    private static void reconfigure(final Map<String,?> levels) {
        initLevels(levels);
        initFileLogger();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                tryInitConsoleHandler(levels);
            }
        });
        t.start();
    }

    public static void initializeLogs(final Map<String,?> levels) {
        initLevels(levels);
        initFileLogger();
        initConsoleHandler();
        // The same levels map is reread on every reconfiguration.
        LogManager.getLogManager().addConfigurationListener(new Runnable() {
            @Override
            public void run() {
                reconfigure(levels);
            }
        });
    }

    public static void initializeLogs() {
        // With an empty map only the root level, CONFIG, is set.
        initializeLogs(new HashMap<String,Level>());
    }
}
