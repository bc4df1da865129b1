/*
 * Serves pre-rendered PNG chart images from /tmp and keeps them current with a background
 * scheduler. At servlet init, six ElogRatesTimeChartThread tasks are built, each with its own
 * title, output path, one-week window and line colour. They are scheduled on a shared three-thread
 * executor to regenerate their images immediately and then every 15 minutes. doGet only reads
 * those files by the last path segment of the request and copies the bytes to the response, so a
 * request made before a chart's first run finishes finds no file. The executor is a static field
 * shared by init, the wrapper class and destroy, which stops all tasks.
 */
package gov.velvetro.controls.webapps.Elog.Servlets;

import cern.jdve.Style;

import gov.velvetro.controls.webapps.Elog.Threads.ElogRatesTimeChartThread;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;

public class ElogClientChartsServlet extends javax.servlet.http.HttpServlet {

    private static final Logger logger = Logger.getLogger(ElogClientChartsServlet.class.getName());
    private static final long serialVersionUID = 1L;

    /**
     * Static so that init and destroy share it; every task in it is wrapped by
     * LogOnExceptionRunnable through the overridden scheduling methods.
     */
    private static ScheduledThreadPoolExecutorWithLogging chartUpdatesThreadService;

    //Generate Elog Charts every 15 minutes.
    private static final long SCHEDULING_DELAY = 15;
    /**
     * With the initial delay of 0 used in init, each chart is generated once at startup and then
     * every 15 minutes from that start.
     */
    private static final TimeUnit SCHEDULING_DELAY_TIMEUNIT = TimeUnit.MINUTES;

    /* (non-Javadoc)
     * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        try {

            // Only URIs ending in .png are served; any other URI, including one ending in
            // get/charts/meta, falls through with an empty body and no status set here.
            if (!request.getRequestURI().endsWith("get/charts/meta") && request.getRequestURI().endsWith(".png")) {
                // Uses the text after the last '/' of the URI as a file name under /tmp, e.g.
                // /elog/charts/files_rates_week_time_chart.png reads
                // /tmp/files_rates_week_time_chart.png, the path filesRatesThread writes.
                File file = new File("/tmp/" + (request.getRequestURI().split("/"))[(request.getRequestURI().split("/")).length - 1]);
                // When the chart has not been generated yet, nothing is written and the
                // container's default status applies.
                if (file.exists()) {
                    // try-with-resources closes the file stream even when the copy to the response
                    // throws.
                    try (FileInputStream inputStream = new FileInputStream(file)) {
                        IOUtils.copy(inputStream, response.getOutputStream());
                        response.setContentType("image/png");
                        response.setStatus(HttpServletResponse.SC_OK);
                    }

                }
            }
        } catch (Exception e) {
            // Any exception is logged at SEVERE and its message is written as the body with status
            // 500.
            logger.log(Level.SEVERE, "Exception occured.", e);
            response.getOutputStream().print(e.getLocalizedMessage());
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } catch (Error e) {
            logger.log(Level.SEVERE, "Error occured.", e);
            response.getOutputStream().print(e.getLocalizedMessage());
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            // ThreadDeath is rethrown after logging so a thread being stopped still terminates.
            if (e instanceof ThreadDeath) {
                throw e;
            }
        }
    }


    /* (non-Javadoc)
     * @see javax.servlet.GenericServlet#init()
     */
    @Override
    public void init() {

        try {

            // 7 * 24 * 60 * 60 * 1000L is one week in milliseconds (604,800,000), the same for all
            // six charts, as is the 1200x675 size; apart from names, paths and colours, the
            // integer before TimeUnit.HOURS is the only argument that differs between them.
            ElogRatesTimeChartThread entriesRatesThread = new ElogRatesTimeChartThread("Entries Per Hour (Week)", "/tmp/entries_rates_week_time_chart.png", new Dimension(1200, 675), "Entries Per Hour (Week)", 7 * 24 * 60 * 60 * 1000L, 0, TimeUnit.HOURS, 1);
            entriesRatesThread.setRatesRendererStyle(new Style(new BasicStroke(1.5f), Color.RED, Color.RED));

            ElogRatesTimeChartThread entriesTextRatesThread = new ElogRatesTimeChartThread("Entries Text Per Hour (Week)", "/tmp/entries_text_rates_week_time_chart.png", new Dimension(1200, 675), "Entries Text Per Hour (Week)", 7 * 24 * 60 * 60 * 1000L, 4, TimeUnit.HOURS, 1);
            entriesTextRatesThread.setRatesRendererStyle(new Style(new BasicStroke(1.5f), Color.RED, Color.RED));

            ElogRatesTimeChartThread commentsRatesThread = new ElogRatesTimeChartThread("Comments Per Hour (Week)", "/tmp/comments_rates_week_time_chart.png", new Dimension(1200, 675), "Comments Per Hour (Week)", 7 * 24 * 60 * 60 * 1000L, 1, TimeUnit.HOURS, 1);
            commentsRatesThread.setRatesRendererStyle(new Style(new BasicStroke(1.5f), Color.BLUE, Color.BLUE));

            ElogRatesTimeChartThread commentsTextRatesThread = new ElogRatesTimeChartThread("Comments Text Per Hour (Week)", "/tmp/comments_text_rates_week_time_chart.png", new Dimension(1200, 675), "Comments Text Per Hour (Week)", 7 * 24 * 60 * 60 * 1000L, 5, TimeUnit.HOURS, 1);
            commentsTextRatesThread.setRatesRendererStyle(new Style(new BasicStroke(1.5f), Color.RED, Color.RED));

            ElogRatesTimeChartThread filesRatesThread = new ElogRatesTimeChartThread("Files Per Hour (Week)", "/tmp/files_rates_week_time_chart.png", new Dimension(1200, 675), "Files Per Hour (Week)", 7 * 24 * 60 * 60 * 1000L, 2, TimeUnit.HOURS, 1);
            filesRatesThread.setRatesRendererStyle(new Style(new BasicStroke(1.5f), Color.GREEN, Color.GREEN));

            ElogRatesTimeChartThread filesSizeRatesThread = new ElogRatesTimeChartThread("Files Size Per Hour (Week)", "/tmp/files_size_rates_week_time_chart.png", new Dimension(1200, 675), "Files Size Per Hour (Week)", 7 * 24 * 60 * 60 * 1000L, 6, TimeUnit.HOURS, 1);
            filesSizeRatesThread.setRatesRendererStyle(new Style(new BasicStroke(1.5f), Color.RED, Color.RED));

            // Three core threads serve six tasks, so charts due at the same moment queue and at
            // most three are generated at a time.
            chartUpdatesThreadService = new ScheduledThreadPoolExecutorWithLogging(3);
            // At a fixed rate the next run is timed from the previous start; a run that overruns
            // its 15 minutes delays the next one rather than overlapping it.
            chartUpdatesThreadService.scheduleAtFixedRate(entriesRatesThread, 0, SCHEDULING_DELAY , SCHEDULING_DELAY_TIMEUNIT);
            chartUpdatesThreadService.scheduleAtFixedRate(entriesTextRatesThread, 0, SCHEDULING_DELAY , SCHEDULING_DELAY_TIMEUNIT);
            chartUpdatesThreadService.scheduleAtFixedRate(commentsRatesThread, 0, SCHEDULING_DELAY , SCHEDULING_DELAY_TIMEUNIT);
            chartUpdatesThreadService.scheduleAtFixedRate(commentsTextRatesThread, 0, SCHEDULING_DELAY , SCHEDULING_DELAY_TIMEUNIT);
            chartUpdatesThreadService.scheduleAtFixedRate(filesRatesThread, 0, SCHEDULING_DELAY , SCHEDULING_DELAY_TIMEUNIT);
            chartUpdatesThreadService.scheduleAtFixedRate(filesSizeRatesThread, 0, SCHEDULING_DELAY , SCHEDULING_DELAY_TIMEUNIT);

            // getPoolSize reports worker threads, at most the core size of 3, not the six
            // scheduled tasks.
            logger.log(Level.INFO, String.format("%1$d chart threads scheduled.", chartUpdatesThreadService.getPoolSize()));
            
        } catch (Exception e) {
            // A failure while building the tasks schedules none; a failure during scheduling
            // leaves the tasks already scheduled running.
            logger.log(Level.SEVERE, "An Exception has occured while creating or scheduling chart threads.", e);
        }

    }


    /**
     * Routes both periodic scheduling methods through LogOnExceptionRunnable, so a failing chart
     * task is printed to standard error instead of being held only inside its future.
     */
    private class ScheduledThreadPoolExecutorWithLogging extends ScheduledThreadPoolExecutor {

        public ScheduledThreadPoolExecutorWithLogging(int corePoolSize) {
            super(corePoolSize);
        }


        @Override
        public ScheduledFuture scheduleAtFixedRate(final Runnable runnable, long initialDelay, long period, TimeUnit unit) {
            return super.scheduleAtFixedRate(wrapRunnable(runnable), initialDelay, period, unit);
        }


        @Override
        public ScheduledFuture scheduleWithFixedDelay(final Runnable runnable, long initialDelay, long delay, TimeUnit unit) {
            return super.scheduleWithFixedDelay(wrapRunnable(runnable), initialDelay, delay, unit);
        }


        private Runnable wrapRunnable(Runnable runnable) {
            return new LogOnExceptionRunnable(runnable);
        }


        private class LogOnExceptionRunnable implements Runnable {
            private Runnable theRunnable;

            public LogOnExceptionRunnable(Runnable theRunnable) {
                super();
                this.theRunnable = theRunnable;
            }

            @Override
            public void run() {
                try {
                    theRunnable.run();
                } catch (Throwable e) {
                    System.err.println("error in executing: " + theRunnable + ". It will no longer be run!");
                    e.printStackTrace();
                    // Rethrowing makes the executor suppress all further periodic runs of this one
                    // task, as the printed message states; the other chart tasks keep their
                    // schedules.
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.servlet.GenericServlet#destroy()
     */
    @Override
    public void destroy() {
        // shutdownNow interrupts chart tasks that are running and drops all pending periodic runs.
        chartUpdatesThreadService.shutdownNow();
    }

}
