/*
 * Starts the configured background report tasks when the servlet is initialised and stops them
 * when it is destroyed. init reads two configuration objects from servlet context attributes,
 * sizes a fixed thread pool from the thread configuration, and submits each enabled report thread.
 * The resulting futures are kept by thread name. The pool is shut down straight after submission,
 * so it accepts no later tasks, and destroy interrupts whatever is still running.
 */
package gov.velvetro.controls.webapps.Elog.Servlets;

import gov.velvetro.controls.webapps.Elog.ElogConfiguration;
import gov.velvetro.controls.webapps.Elog.Threads.ElogActivityReportThread;
import gov.velvetro.controls.webapps.Elog.Threads.ElogDatabaseReportThread;
import gov.velvetro.controls.webapps.Elog.Threads.ElogThread;
import gov.velvetro.controls.webapps.Elog.Threads.ElogThreadsConfiguration;
import gov.velvetro.controls.webapps.Elog.Threads.ElogTomcatLogReportThread;
import gov.velvetro.controls.webapps.Elog.Threads.ElogUsersSubscriptionsReportThread;

import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

/**
 * The suppression covers the raw Future type used for the map and the casts.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class ElogThreadsServlet extends HttpServlet {

  private static final long serialVersionUID = 1L;
  private final Logger logger = Logger.getLogger(ElogThreadsServlet.class.getName());
  // Insertion order follows submission order; a second thread with the same name replaces the
  // first entry, though both tasks still run.
  private LinkedHashMap<String,Future> threadFutures = new LinkedHashMap<String,Future>();
  private ExecutorService threadService;


  @Override
  public void init(ServletConfig config) throws ServletException {
    super.init(config);
    // Both attributes must be in the servlet context before init runs; if threadsConfiguration is
    // missing, the cast yields null and the next line throws NullPointerException.
    ElogConfiguration elogConfiguration = (ElogConfiguration)config.getServletContext().getAttribute("configuration");
    ElogThreadsConfiguration threadsConfiguration = (ElogThreadsConfiguration)config.getServletContext().getAttribute("threadsConfiguration");

    // With a count of 2 and all four threads enabled, two tasks run and two wait in the queue
    // until a worker frees up. A count of zero or less makes newFixedThreadPool throw
    // IllegalArgumentException.
    threadService = Executors.newFixedThreadPool(threadsConfiguration.threadsMaxThreadCount);

    if (threadsConfiguration.activityReportThreadEnabled) {
      ElogThread thread = new ElogActivityReportThread(threadsConfiguration.activityReportThreadName,
                                                       threadsConfiguration.activityReportThreadDays,
                                                       threadsConfiguration.activityReportThreadHour,
                                                       threadsConfiguration.activityReportThreadMinute,
                                                       elogConfiguration.elogEmailAddress,
                                                       threadsConfiguration.activityReportThreadToEmailAddresses,
                                                       elogConfiguration.emailServerAddress);
      threadFutures.put(thread.getName(), (Future)threadService.submit(thread));
    }
    if (threadsConfiguration.databaseReportThreadEnabled) {
      ElogThread thread = new ElogDatabaseReportThread(threadsConfiguration.databaseReportThreadName,
                                                       threadsConfiguration.databaseReportThreadDays,
                                                       threadsConfiguration.databaseReportThreadHour,
                                                       threadsConfiguration.databaseReportThreadMinute,
                                                       elogConfiguration.elogEmailAddress,
                                                       threadsConfiguration.databaseReportThreadToEmailAddresses,
                                                       elogConfiguration.emailServerAddress);
      threadFutures.put(thread.getName(), (Future)threadService.submit(thread));
    }
    if (threadsConfiguration.tomcatLogReportThreadEnabled) {
      ElogThread thread = new ElogTomcatLogReportThread(threadsConfiguration.tomcatLogReportThreadName,
                                                        threadsConfiguration.tomcatLogReportThreadFileName,
                                                        elogConfiguration.elogEmailAddress,
                                                        threadsConfiguration.tomcatLogReportThreadToEmailAddresses,
                                                        elogConfiguration.emailServerAddress,
                                                        threadsConfiguration.tomcatLogReportThreadMinLogLinesCount,
                                                        threadsConfiguration.tomcatLogReportThreadCheckInterval,
                                                        threadsConfiguration.tomcatLogReportThreadInitialCheckInterval);
      threadFutures.put(thread.getName(), (Future)threadService.submit(thread));
    }
    if (threadsConfiguration.usersSubscriptionsReportThreadEnabled) {
      ElogThread thread = new ElogUsersSubscriptionsReportThread(threadsConfiguration.usersSubscriptionsReportThreadName,
                                                                 threadsConfiguration.usersSubscriptionsReportThreadCheckInterval,
                                                                 elogConfiguration.elogEmailAddress,
                                                                 elogConfiguration.emailServerAddress);
      threadFutures.put(thread.getName(), (Future)threadService.submit(thread));
    }

    // shutdown only rejects new submissions; tasks already queued or running go on.
    threadService.shutdown();

    // This equals the number of enabled threads unless two of them share a name.
    logger.config("Thread count: " + threadFutures.size());
    logger.info("Initialized.");
  }

  @Override
  public void destroy() {
    super.destroy();
    // shutdownNow drops queued tasks that never started and interrupts running ones, which stop
    // only if they respond to the interrupt. It does not wait, so the next line can report false.
    threadService.shutdownNow();
    logger.info("Thread service terminated: " + threadService.isTerminated());
    logger.info("Destroyed.");
  }

}
