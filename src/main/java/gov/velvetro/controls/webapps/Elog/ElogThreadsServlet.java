/*
 * Starts the configured Elog report tasks when the servlet is initialized and stops them when it
 * is destroyed. init builds a fixed thread pool from the threadsConfiguration context attribute,
 * submits each enabled task, records its Future by name, then calls shutdown. destroy calls
 * shutdownNow, which interrupts the running tasks.
 */
package gov.velvetro.controls.webapps.Elog;

import gov.velvetro.controls.webapps.Elog.Threads.ElogThread;

import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

public class ElogThreadsServlet extends HttpServlet{
   private static final long serialVersionUID= 1L;

   private final Logger logger= Logger.getLogger(ElogThreadsServlet.class.getName());

   /**
    * Keyed by each task's getName() in submission order; a second task with the same name replaces
    * the earlier Future here while both keep running.
    */
   private LinkedHashMap<String, Future> threadFutures= new LinkedHashMap<String, Future>();

   private ExecutorService threadService;

   /*
    * (non-Javadoc)
    * @see javax.servlet.GenericServlet#init(javax.servlet.ServletConfig)
    */
   @Override
   public void init(ServletConfig servletConfig) throws ServletException{
      super.init(servletConfig);

      // The attribute must already hold an ElogThreadsConfiguration; if it is null, the first
      // field read below throws NullPointerException.
      ElogThreadsConfiguration threadsConfiguration= (ElogThreadsConfiguration)servletConfig.getServletContext().getAttribute("threadsConfiguration");

      // Create threads
      threadService= Executors.newFixedThreadPool(threadsConfiguration.threadsMaxThreadCount);

      // The database report task loops until interrupted, so any task submitted beyond
      // threadsMaxThreadCount waits in the pool queue until a running one ends.
      if(threadsConfiguration.activityReportThreadEnabled){
         ElogThread activityReportThread= new ElogActivityReportThread(threadsConfiguration.activityReportThreadName, threadsConfiguration.activityReportThreadDays, threadsConfiguration.activityReportThreadHour, threadsConfiguration.activityReportThreadMinute, threadsConfiguration.activityReportThreadFromEmailAddress, threadsConfiguration.activityReportThreadToEmailAddresses);
         threadFutures.put(activityReportThread.getName(), threadService.submit(activityReportThread));
      }

      if(threadsConfiguration.databaseReportThreadEnabled){
         ElogThread databaseReportThread= new ElogDatabaseReportThread(threadsConfiguration.databaseReportThreadName, threadsConfiguration.databaseReportThreadDays, threadsConfiguration.databaseReportThreadHour, threadsConfiguration.databaseReportThreadMinute, threadsConfiguration.databaseReportThreadFromEmailAddress, threadsConfiguration.databaseReportThreadToEmailAddresses);
         threadFutures.put(databaseReportThread.getName(), threadService.submit(databaseReportThread));
      }

      if(threadsConfiguration.tomcatLogReportThreadEnabled){
         ElogThread tomcatLogReportThread= new ElogTomcatLogReportThread(threadsConfiguration.tomcatLogReportThreadName, threadsConfiguration.tomcatLogReportThreadFileName, threadsConfiguration.tomcatLogReportThreadFromEmailAddress, threadsConfiguration.tomcatLogReportThreadToEmailAddresses, threadsConfiguration.tomcatLogReportThreadMinLogLinesCount, threadsConfiguration.tomcatLogReportThreadCheckInterval, threadsConfiguration.tomcatLogReportThreadInitialCheckInterval);
         threadFutures.put(tomcatLogReportThread.getName(), threadService.submit(tomcatLogReportThread));
      }

      // shutdown only blocks new submissions; tasks already submitted keep running until destroy.
      threadService.shutdown();

      logger.config("Thread count: " + threadFutures.size());
      logger.info("Initialized.");
   }

   /*
    * (non-Javadoc)
    * @see javax.servlet.GenericServlet#destroy()
    */
   @Override
   public void destroy(){
      super.destroy();

      // Cancel all running threads
      // TODO: Allow servlet to destroy all threads and finish processing without sending Interrupt to them
      threadService.shutdownNow();

      // Read right after shutdownNow without waiting, so it can be false while interrupted tasks
      // are still finishing.
      logger.info("Thread service terminated: " + threadService.isTerminated());
      logger.info("Destroyed.");
   }
}
