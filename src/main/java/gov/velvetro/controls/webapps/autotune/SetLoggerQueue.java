package gov.velvetro.controls.webapps.autotune;

import gov.velvetro.controls.webapps.autotune.queue.DispatchQueue;
import gov.velvetro.controls.webapps.autotune.queue.SimpleBlockingQueue;
import gov.velvetro.controls.webapps.autotune.queue.SimpleQueue;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Hands each queued setting log record to the visitor on the queue's own thread, so the tuner does
 * not wait for the database. On stop, the records still queued are written on the calling thread,
 * at most flushLimit of them; the rest are dropped with a warning.
 */
public class SetLoggerQueue {
    private final Logger logger;
    private final Visitor visitor;
    private final int flushLimit;
    private final DispatchQueue<LogMessage> queue;

    public SetLoggerQueue(final Logger logger, final Visitor visitor, final int flushLimit) {
        this.logger = logger;
        this.visitor = visitor;
        this.flushLimit = flushLimit;
        this.queue = new DispatchQueue<LogMessage>(
            new SimpleBlockingQueue<LogMessage>(new SimpleQueue<LogMessage>()),
            new DispatchQueue.Dispatcher<LogMessage>() {
                public void dispatch(LogMessage message) {
                    dispatchMessage(message);
                }
            }, "Servlet set log queue");
        logger.info("Servlet set log queue initializing");
    }

    /**
     * @return the position of the record in the queue, starting with 1
     */
    public int insertMessage(ReadingData readingData) {
        return queue.insert(new LogMessage(readingData));
    }

    public int length() {
        return queue.length();
    }

    private void dispatchMessage(LogMessage message) {
        try {
            visitor.visit(message);
        } catch (RuntimeException e) {
            logger.log(Level.SEVERE, "Error dispatching set log message", e);
        }
    }

    public void stop() {
        logger.info("Servlet set log queue finalizing");
        // Stops the dispatch thread and takes the records it had not written yet.
        final LogMessage[] left = queue.toArray(new LogMessage[0]);
        int flushed = 0;
        for (LogMessage message : left) {
            if (flushed >= flushLimit)
                break;
            dispatchMessage(message);
            flushed++;
        }
        if (left.length > flushed)
            logger.warning("Setting log records dropped at stop: " + (left.length - flushed));
        logger.info("Servlet set log queue finalized");
    }

    /**
     * One setting log record.
     */
    public static class LogMessage {
        private final ReadingData readingData;

        public LogMessage(ReadingData readingData) {
            this.readingData = readingData;
        }

        public ReadingData getReadingData() {
            return readingData;
        }
    }

    /**
     * Writes one record; called once per record.
     */
    public static interface Visitor {
        public void visit(LogMessage message);
    }
}
