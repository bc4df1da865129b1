/*
 * Process-wide logging front end. getInstance creates one instance on first use, and write logs
 * plain messages at INFO and exceptions at a level chosen by their type.
 */
package gov.velvetro.controls.webapps.getdaq.util;

import gov.velvetro.controls.webapps.getdaq.web.errors.BadRequestException;
import gov.velvetro.controls.webapps.getdaq.web.errors.InternalErrorException;
import gov.velvetro.controls.webapps.getdaq.web.errors.ServiceUnavailableException;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogWriter {

    private static LogWriter logger;

    private final Logger javaLogger;

    private LogWriter() {
        javaLogger = Logger.getLogger(LogWriter.class.getCanonicalName());
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized LogWriter getInstance() {
        if (logger == null)
            logger = new LogWriter();
        return logger;
    }

    public synchronized void write(String message) {
        javaLogger.log(Level.INFO, message);
    }

    public synchronized void write(Throwable t) {
        // Levels by type are InternalErrorException SEVERE, ServiceUnavailableException WARNING,
        // BadRequestException INFO, and anything else SEVERE. Each record carries the class name,
        // the message and the throwable, so the stack trace is logged too.
        if (t instanceof InternalErrorException) {
            javaLogger.log(Level.SEVERE, t.getClass().getCanonicalName() + ": " + t.getMessage(), t);
        } else if (t instanceof ServiceUnavailableException) {
            javaLogger.log(Level.WARNING, t.getClass().getCanonicalName() + ": " + t.getMessage(), t);
        } else if (t instanceof BadRequestException) {
            javaLogger.log(Level.INFO, t.getClass().getCanonicalName() + ": " + t.getMessage(), t);
        } else {
            javaLogger.log(Level.SEVERE, t.getClass().getCanonicalName() + ": " + t.getMessage(), t);
        }
    }
}
