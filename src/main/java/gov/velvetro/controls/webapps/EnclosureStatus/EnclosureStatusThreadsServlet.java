/*
 * Starts background work when the web application loads. It takes the settings from the
 * "threadsConfiguration" context attribute, which must already be set before init runs. It creates
 * a fixed pool of threadsMaxThreadCount threads, which must be positive or the pool constructor
 * throws IllegalArgumentException. It submits the ACNET thread only when that thread is enabled,
 * and keeps its Future under the thread's name. Calling shutdown right after the submit stops new
 * tasks from being accepted while letting the submitted one run. On destroy, shutdownNow
 * interrupts any task that is still running.
 */
package gov.velvetro.controls.webapps.EnclosureStatus;

import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

public class EnclosureStatusThreadsServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;
    private final Logger logger                = Logger.getLogger(EnclosureStatusThreadsServlet.class.getName());
    /**
     * Keeps submitted tasks in insertion order, keyed by the name each thread reports. A second
     * task with the same name would replace the first entry.
     */
    private LinkedHashMap<String, Future> threadFutures = new LinkedHashMap<>();
    private ExecutorService threadService;

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        EnclosureStatusThreadsConfiguration servletConfiguration = (EnclosureStatusThreadsConfiguration)config.getServletContext().getAttribute("threadsConfiguration");
        
        // Create thread ExecutorService
        this.threadService = Executors.newFixedThreadPool(servletConfiguration.threadsMaxThreadCount);
        
        // Acnet Status Thread
        if(servletConfiguration.acnetThreadEnabled) {
            EnclosureStatusThread enclosureStatusACNETThread = new EnclosureStatusACNETThread(servletConfiguration.acnetThreadName,
                                                                                              servletConfiguration.acnetThreadDeviceName,
                                                                                              servletConfiguration.acnetThreadCheckInterval);
            // Submission has to happen before the shutdown call that follows, because the pool
            // rejects any task submitted afterwards.
            this.threadFutures.put(enclosureStatusACNETThread.getName(), this.threadService.submit(enclosureStatusACNETThread));
        }

        // Shutdown ExecutorService
        this.threadService.shutdown();
        
        // Log details
        logger.config("Thread count: " + this.threadFutures.size());
        
        // Log initialization
        this.logger.info("Initialized.");
    }
    
    /**
     * The termination flag is logged right after shutdownNow without waiting, so it can be false
     * while interrupted tasks are still finishing.
     */
    @Override
    public void destroy() {
        super.destroy();

        // Stop ExecutorService
        this.threadService.shutdownNow();

        // Log details
        logger.config("Thread service stopped: " + this.threadService.isTerminated());
        
        // Log destruction
        this.logger.info("Destroyed.");
    }
}
