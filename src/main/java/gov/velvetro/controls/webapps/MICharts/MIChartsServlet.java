/*
 * Serves chart images from /tmp over HTTP and, at startup, creates the chart objects and schedules
 * hourly refreshes for ten of them. init first sets a shared name on MIChartsChartFactory. It then
 * constructs each chart with a caption, a /tmp output path, an image size, a period in
 * milliseconds and its data requests, and finally hands the charts kept in locals to an executor
 * stored in a field. doGet never calls the charts: the only link between request handling and the
 * refresh work is the files in /tmp, matched by the last segment of the request path. destroy
 * stops that executor and expects init to have assigned it.
 */
package gov.velvetro.controls.webapps.MICharts;

import gov.velvetro.controls.applications.DALE.DataBase.DALEDataBase;
import gov.velvetro.controls.webapps.MICharts.Threads.MIChartsBoosterPerformanceChartThread;
import gov.velvetro.controls.webapps.MICharts.Threads.MIChartsDALELossChartThread;
import gov.velvetro.controls.webapps.MICharts.Threads.MIChartsDownTimeGanttChartThread;
import gov.velvetro.controls.webapps.MICharts.Threads.MIChartsDownTimeLineChartThread;
import gov.velvetro.controls.webapps.MICharts.Threads.MIChartsMainInjectorEfficiencyChartThread;
import gov.velvetro.controls.webapps.MICharts.Threads.MIChartsMuonPeformanceChartThread;
import gov.velvetro.controls.webapps.MICharts.Threads.MIChartsNuMIPeformanceChartThread;
import gov.velvetro.controls.webapps.MICharts.Threads.MIChartsPermitLineChartThread;
import gov.velvetro.controls.webapps.MICharts.Threads.MIChartsRecyclerEfficiencyChartThread;
import gov.velvetro.controls.webapps.MICharts.Threads.MIChartsScheduledThredPoolExecutorWithLogging;
import gov.velvetro.controls.webapps.MICharts.Threads.MIChartsSwitchyardPeformanceChartThread;

import java.awt.Dimension;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;

/**
 * Serves the chart images from /tmp and, in init, builds the chart objects and schedules the
 * hourly refresh tasks. The PNG paths given in init must be the names that doGet looks up.
 */
public class MIChartsServlet extends HttpServlet {
    /**
     * One logger for the class, named by its fully qualified class name. It is shared by every
     * request thread and by init, so all failure reports below go to the same place.
     */
    private static final Logger logger = Logger.getLogger(MIChartsServlet.class.getName());
    /**
     * Fixed serialization id, since HttpServlet implements Serializable.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Assigned once in init, and only after every chart constructor has returned without throwing.
     * destroy calls shutdownNow on it, and doGet does not use it at all.
     */
    private MIChartsScheduledThredPoolExecutorWithLogging chartUpdatesThreadService;

    /**
     * Only URIs ending in ".png" are served. Any other request, and any PNG name with no file in
     * /tmp, gets an empty response with no status set here.
     */
    @Override
    public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
	// The whole request is wrapped, so a failure in building the path, opening the file or copying
	// it ends in one of the two handlers below instead of reaching the container. The one
	// exception is a ThreadDeath, which is rethrown.
	try {
	    // getRequestURI excludes the query string, so "/MICharts/x.png?v=2" still ends in ".png"
	    // and matches. The test is case-sensitive, so a request for "X.PNG" does not match and
	    // gets the empty response.
	    if (req.getRequestURI().endsWith(".png")) {
		// Only the last path segment is kept and looked up directly under /tmp. For example,
		// "/MICharts/mi_day_downtime_line_chart.png" maps to
		// "/tmp/mi_day_downtime_line_chart.png".
		File pngFile = new File("/tmp/" + req.getRequestURI().split("/")[req.getRequestURI().split("/").length - 1]);
		// The file can be missing until its chart task has written it for the first time.
		if (pngFile.exists()) {
		    // Try-with-resources closes the stream both on normal completion and on failure, so a
		    // failing read or write still releases the file before the outer catch writes the
		    // error text.
		    try (InputStream pngFileInputStream = new FileInputStream(pngFile)) {
			// Copies the file's bytes into the response body until end of stream, so the body is
			// the PNG exactly as it stood on disk while it was being read.
			IOUtils.copy(pngFileInputStream, resp.getOutputStream());
			resp.setContentType("image/png");
			// Only reached after the whole file was copied. A missing file skips this block
			// entirely and leaves the status untouched.
			resp.setStatus(HttpServletResponse.SC_OK);
		    }
		}
	    }
	}
	catch (Exception e) {
	    // On failure the message text and a 500 status are written instead of the image.
	    logger.log(Level.SEVERE, "Exception occured.", e);
	    // getLocalizedMessage can return null for an exception built without a message, and
	    // PrintWriter.println then writes the text "null". The client sees only this text; the
	    // stack trace goes to the log alone.
	    resp.getWriter().println(e.getLocalizedMessage());
	    // A 500 status marks the failure for the client, whose body holds just the message line
	    // written above.
	    resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
	}
	catch (Error e) {
	    // Errors are reported the same way as exceptions, so one bad request does not escape the
	    // servlet.
	    logger.log(Level.SEVERE, "Error occured.", e);
	    // Error subclasses such as OutOfMemoryError or NoClassDefFoundError land here. The same
	    // null-message rule as in the exception handler applies to the text written.
	    resp.getWriter().println(e.getLocalizedMessage());
	    // The status is set before the ThreadDeath check, so it is applied whether or not the
	    // error is rethrown.
	    resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
	    // ThreadDeath is rethrown after reporting so the stopping thread can actually terminate.
	    // Any other Error is swallowed at this point.
	    if (e instanceof ThreadDeath)
		throw e;
	}
    }
    
    /**
     * Builds every chart object, then hands a subset of them to a three-thread scheduler. All
     * charts share the same period constants: 86400000 ms is 24 × 3600 × 1000, one day; 604800000
     * ms is seven days; 2592000000 ms is 30 days. The 1200 × 675 images are 16:9, as are the 1600
     * × 900 ones.
     */
    @Override
    public void init() {
	//Create and format the charts
	MIChartsChartFactory.setDaeName("DUE28");
	// One try block covers every construction and all the scheduling. If any constructor throws,
	// the charts after it are not built and nothing below runs, including creation of the
	// scheduler.
	try {
	    //Downtime line charts
	    new MIChartsDownTimeLineChartThread("Main Injector Beam Inhibiting Downtime (Day)", "/tmp/mi_day_downtime_line_chart.png", new Dimension(1200, 675), "Main Injector Beam Inhibiting Downtime (Day)", 86400000L, new MIChartsDownTimeRequest[] { new MIChartsDownTimeRequest(5, 1) }, new MIChartsDataLoggerRequest[] { new MIChartsDataLoggerRequest("E:TRTGTD", "Minj2", "E,A9,E,200"), new MIChartsDataLoggerRequest("I:BEAMSY", "Swyd", "E,36,E,2000") });
	    // Day, week and month variants differ only in title, output file and period. The id 5 goes
	    // with the Main Injector charts and 6 with the Recycler ones.
	    new MIChartsDownTimeLineChartThread("Main Injector Beam Inhibiting Downtime (Week)", "/tmp/mi_week_downtime_line_chart.png", new Dimension(1200, 675), "Main Injector Beam Inhibiting Downtime (Week)", 604800000L, new MIChartsDownTimeRequest[] { new MIChartsDownTimeRequest(5, 1) }, new MIChartsDataLoggerRequest[] { new MIChartsDataLoggerRequest("E:TRTGTD", "Minj2", "E,A9,E,200"), new MIChartsDataLoggerRequest("I:BEAMSY", "Swyd", "E,36,E,2000") });
	    // The period here is 2592000000 ms, which is 30 days.
	    new MIChartsDownTimeLineChartThread("Main Injectorr Beam Inhibiting Downtime (Month)", "/tmp/mi_month_downtime_line_chart.png", new Dimension(1200, 675), "Main Injector Beam Inhibiting Downtime (Month)", 2592000000L, new MIChartsDownTimeRequest[] { new MIChartsDownTimeRequest(5, 1) }, new MIChartsDataLoggerRequest[] { new MIChartsDataLoggerRequest("E:TRTGTD", "Minj2", "E,A9,E,200"), new MIChartsDataLoggerRequest("I:BEAMSY", "Swyd", "E,36,E,2000") });
	    // Recycler variant of the day downtime chart, with machine id 6 and a single data logger
	    // request where the Main Injector charts pass two.
	    new MIChartsDownTimeLineChartThread("Recycler Beam Inhibiting Downtime (Day)", "/tmp/rr_day_downtime_line_chart.png", new Dimension(1200, 675), "Recycler Beam Inhibiting Downtime (Day)", 86400000L, new MIChartsDownTimeRequest[] { new MIChartsDownTimeRequest(6, 1) }, new MIChartsDataLoggerRequest[] { new MIChartsDataLoggerRequest("R:TOR905", "Minj2", "E,F3,E,30")});
	    // Same arguments as the Recycler day chart except caption, output file and the 604800000
	    // ms period.
	    new MIChartsDownTimeLineChartThread("Recycler Beam Inhibiting Downtime (Week)", "/tmp/rr_week_downtime_line_chart.png", new Dimension(1200, 675), "Recycler Beam Inhibiting Downtime (Week)", 604800000L, new MIChartsDownTimeRequest[] { new MIChartsDownTimeRequest(6, 1) }, new MIChartsDataLoggerRequest[] { new MIChartsDataLoggerRequest("R:TOR905", "Minj2", "E,F3,E,30")});
	    // 30-day Recycler chart. Like every chart here, its output name ends in ".png", so doGet
	    // serves it for any request path ending in "/rr_month_downtime_line_chart.png".
	    new MIChartsDownTimeLineChartThread("Recycler Beam Inhibiting Downtime (Month)", "/tmp/rr_month_downtime_line_chart.png", new Dimension(1200, 675), "Recycler Beam Inhibiting Downtime (Month)", 2592000000L, new MIChartsDownTimeRequest[] { new MIChartsDownTimeRequest(6, 1) }, new MIChartsDataLoggerRequest[] { new MIChartsDataLoggerRequest("R:TOR905", "Minj2", "E,F3,E,30")});
	    //Downtime Gantt charts
	    new MIChartsDownTimeGanttChartThread("Main Injector Downtime (Day)", "/tmp/mi_day_downtime_gantt_chart.png", 5, new Dimension(1200, 675), "Main Injector Downtime (Day)", 86400000L);
	    // The Gantt charts use the same machine ids as the downtime line charts above: 5 for Main
	    // Injector and 6 for Recycler.
	    new MIChartsDownTimeGanttChartThread("Recycler Downtime (Day)", "/tmp/rr_day_downtime_gantt_chart.png", 6, new Dimension(1200, 675), "Recycler Downtime (Day)", 86400000L);
	    // Kept in a local so it can be scheduled below. Instances created with a bare "new" are
	    // not passed to the scheduler in this method.
	    MIChartsDownTimeGanttChartThread miWeekDowntimeGanttChartThread = new MIChartsDownTimeGanttChartThread("Main Injector Downtime (Week)", "/tmp/mi_week_downtime_gantt_chart.png", 5, new Dimension(1200, 675), "Main Injector Downtime (Week)", 604800000L);
	    // Recycler weekly Gantt chart. It is held in a local like the Main Injector one above and
	    // is scheduled right after it.
	    MIChartsDownTimeGanttChartThread rrWeekDowntimeGanttChartThread = new MIChartsDownTimeGanttChartThread("Recycler Downtime (Week)", "/tmp/rr_week_downtime_gantt_chart.png", 6, new Dimension(1200, 675), "Recycler Downtime (Week)", 604800000L);
	    //Beam loss line charts
	    new MIChartsLossesLineChartThread("Main Injector Beam Losses (Day)", "/tmp/mi_day_losses_line_chart.png", new Dimension(1200, 675), "Main Injector Beam Losses (Day)", 86400000L, new MIChartsDataLoggerRequest[] { new MIChartsDataLoggerRequest("I:LMSUM", "Minj2", "E,26,E,200"), new MIChartsDataLoggerRequest("I:LXSUM", "Minj2", "E,26,E,200") });
	    // Weekly Main Injector losses, with the same two requests as the day chart; only caption,
	    // file and period change.
	    new MIChartsLossesLineChartThread("Main Injector Beam Losses (Week)", "/tmp/mi_week_losses_line_chart.png", new Dimension(1200, 675), "Main Injector Beam Losses (Week)", 604800000L, new MIChartsDataLoggerRequest[] { new MIChartsDataLoggerRequest("I:LMSUM", "Minj2", "E,26,E,200"), new MIChartsDataLoggerRequest("I:LXSUM", "Minj2", "E,26,E,200") });
	    // The Recycler losses chart switches to the R: devices, another node name and another
	    // request string. The pair of requests mirrors the Main Injector ones.
	    new MIChartsLossesLineChartThread("Recycler Beam Losses (Day)", "/tmp/rr_day_losses_line_chart.png", new Dimension(1200, 675), "Recycler Beam Losses (Day)", 86400000L, new MIChartsDataLoggerRequest[] { new MIChartsDataLoggerRequest("R:LMSUM", "Rcycl2", "E,E6,E,200"), new MIChartsDataLoggerRequest("R:LXSUM", "Rcycl2", "E,E6,E,200") });
	    // Weekly form of the Recycler losses chart, with a period of 604800000 ms and identical
	    // requests.
	    new MIChartsLossesLineChartThread("Recycler Beam Losses (Week)", "/tmp/rr_week_losses_line_chart.png", new Dimension(1200, 675), "Recycler Beam Losses (Week)", 604800000L, new MIChartsDataLoggerRequest[] { new MIChartsDataLoggerRequest("R:LMSUM", "Rcycl2", "E,E6,E,200"), new MIChartsDataLoggerRequest("R:LXSUM", "Rcycl2", "E,E6,E,200") });
	    // Collimation charts take three requests instead of two. Here each request names its own
	    // node and request string, which are passed through as written.
	    new MIChartsLossesLineChartThread("Main Injector Beam Collimation Losses (Day)", "/tmp/mi_day_collimation_losses_line_chart.png", new Dimension(1200, 675), "Main Injector Beam Collimation Losses (Day)", 86400000L, new MIChartsDataLoggerRequest[] { new MIChartsDataLoggerRequest("I:LMCOLL", "MRing", "E,26,E,0"), new MIChartsDataLoggerRequest("I:LXCOLL", "MInj", "P,60000,TRUE"), new MIChartsDataLoggerRequest("I:LXRING", "MInj", "P,60000,TRUE") });
	    // Weekly copy of the Main Injector collimation chart, with identical requests.
	    new MIChartsLossesLineChartThread("Main Injector Beam Collimation Losses (Week)", "/tmp/mi_week_collimation_losses_line_chart.png", new Dimension(1200, 675), "Main Injector Beam Collimation Losses (Week)", 604800000L, new MIChartsDataLoggerRequest[] { new MIChartsDataLoggerRequest("I:LMCOLL", "MRing", "E,26,E,0"), new MIChartsDataLoggerRequest("I:LXCOLL", "MInj", "P,60000,TRUE"), new MIChartsDataLoggerRequest("I:LXRING", "MInj", "P,60000,TRUE") });
	    // In the Recycler collimation chart all three requests name the same node, unlike the Main
	    // Injector one. The first request uses a different request string from the other two.
	    new MIChartsLossesLineChartThread("Recycler Beam Collimation Losses (Day)", "/tmp/rr_day_collimation_losses_line_chart.png", new Dimension(1200, 675), "Recycler Beam Collimation Losses (Day)", 86400000L, new MIChartsDataLoggerRequest[] { new MIChartsDataLoggerRequest("R:LMCOLL", "Rcycl2", "E,E6,E,200"), new MIChartsDataLoggerRequest("R:LXCOLL", "Rcycl2", "P,60000,TRUE"), new MIChartsDataLoggerRequest("R:LXRING", "Rcycl2", "P,60000,TRUE") });
	    // Weekly Recycler collimation chart, with the same three requests as the day one.
	    new MIChartsLossesLineChartThread("Recycler Beam Collimation Losses (Week)", "/tmp/rr_week_collimation_losses_line_chart.png", new Dimension(1200, 675), "Recycler Beam Collimation Losses (Week)", 604800000L, new MIChartsDataLoggerRequest[] { new MIChartsDataLoggerRequest("R:LMCOLL", "Rcycl2", "E,E6,E,200"), new MIChartsDataLoggerRequest("R:LXCOLL", "Rcycl2", "P,60000,TRUE"), new MIChartsDataLoggerRequest("R:LXRING", "Rcycl2", "P,60000,TRUE") });
	    //Beam efficiency line charts
	    new MIChartsEfficienciesLineChartThread("Main Injector Beam Efficiencies (Day)", "/tmp/mi_day_efficiencies_line_chart.png", new Dimension(1200, 675), "Main Injector Beam Efficiencies (Day)", 86400000L, new MIChartsDataLoggerRequest[] { new MIChartsDataLoggerRequest("I:EFF20", "MInj", "P,60000,TRUE"), new MIChartsDataLoggerRequest("I:EFF21", "MInj", "P,60000,TRUE"), new MIChartsDataLoggerRequest("I:EFF23", "MInj", "P,60000,TRUE"), new MIChartsDataLoggerRequest("I:EFF2A", "MInj", "P,60000,TRUE") });
	    // Weekly Main Injector efficiencies, with the same four requests as the day chart.
	    new MIChartsEfficienciesLineChartThread("Main Injector Beam Efficiencies (Week)", "/tmp/mi_week_efficiencies_line_chart.png", new Dimension(1200, 675), "Main Injector Beam Efficiencies (Week)", 604800000L, new MIChartsDataLoggerRequest[] { new MIChartsDataLoggerRequest("I:EFF20", "MInj", "P,60000,TRUE"), new MIChartsDataLoggerRequest("I:EFF21", "MInj", "P,60000,TRUE"), new MIChartsDataLoggerRequest("I:EFF23", "MInj", "P,60000,TRUE"), new MIChartsDataLoggerRequest("I:EFF2A", "MInj", "P,60000,TRUE") });
	    // "P,120000," + "TRUE" is a constant expression that the compiler joins into
	    // "P,120000,TRUE", so it is the same value as the unsplit literals used elsewhere.
	    new MIChartsEfficienciesLineChartThread("Recycler Beam Efficiencies (Day)", "/tmp/rr_day_efficiencies_line_chart.png", new Dimension(1200, 675), "Recycler Beam Efficiencies (Day)", 86400000L,  new MIChartsDataLoggerRequest[] { new MIChartsDataLoggerRequest("R:EFFE2", "Rcyclr", "P,120000," + "TRUE"), new MIChartsDataLoggerRequest("R:EFFE3", "Rcyclr", "P,120000," + "TRUE") });
	    // Weekly Recycler efficiencies, with the same two requests and the same joined string as
	    // the day chart.
	    new MIChartsEfficienciesLineChartThread("Recycler Beam Efficiencies (Week)", "/tmp/rr_week_efficiencies_line_chart.png", new Dimension(1200, 675), "Recycler Beam Efficiencies (Week)", 604800000L, new MIChartsDataLoggerRequest[] { new MIChartsDataLoggerRequest("R:EFFE2", "Rcyclr", "P,120000," + "TRUE"), new MIChartsDataLoggerRequest("R:EFFE3", "Rcyclr", "P,120000," + "TRUE") });
	    //Permit line charts
	    new MIChartsPermitLineChartThread("Main Injector Permit (Day)", "/tmp/mi_day_permit_line_chart.png", new Dimension(1200, 675), "Main Injector Permit (Day)", 86400000L, new MIChartsDataLoggerRequest[] { new MIChartsDataLoggerRequest("G|BSSBBP", "Ctrls", "P,1000," + "TRUE", 2) });
	    // The week permit charts are kept for scheduling. The day ones are not. The last request
	    // argument is 2 for Main Injector and 1 for Recycler.
	    MIChartsPermitLineChartThread miWeekPermitLineChartThread = new MIChartsPermitLineChartThread("Main Injector Permit (Week)", "/tmp/mi_week_permit_line_chart.png", new Dimension(1200, 675), "Main Injector Permit (Week)", 604800000L, new MIChartsDataLoggerRequest[] { new MIChartsDataLoggerRequest("G|BSSBBP", "Ctrls", "P,1000," + "TRUE", 2) });
	    // Uses the same device, node and request string as the Main Injector permit chart. Only
	    // the trailing integer, 1 here instead of 2, tells the two machines apart.
	    new MIChartsPermitLineChartThread("Recycler Permit (Day)", "/tmp/rr_day_permit_line_chart.png", new Dimension(1200, 675), "Recycler Permit (Day)", 86400000L, new MIChartsDataLoggerRequest[] { new MIChartsDataLoggerRequest("G|BSSBBP", "Ctrls", "P,1000," + "TRUE", 1) });
	    // Kept in a local for scheduling, like the Main Injector weekly permit chart above.
	    MIChartsPermitLineChartThread rrWeekPermitLineChartThread = new MIChartsPermitLineChartThread("Recycler Permit (Week)", "/tmp/rr_week_permit_line_chart.png", new Dimension(1200, 675), "Recycler Permit (Week)", 604800000L, new MIChartsDataLoggerRequest[] { new MIChartsDataLoggerRequest("G|BSSBBP", "Ctrls", "P,1000," + "TRUE", 1) });
	    //DALE loss charts
	    new MIChartsDALELossChartThread("Main Injector DALE Losses (Latest Survey)", "/tmp/mi_dale_losses_chart.png", new int[]{2, 3, 4, 5, 6}, new int[]{8, 12, 16}, new int[]{0}, true, new Dimension(1200, 675), "Main Injector DALE Losses (Latest Survey)", DALEDataBase.getMachine("Main Injector"));
	    // Shares the first argument with the chart above and differs in output file, caption and
	    // machine.
	    new MIChartsDALELossChartThread("Main Injector DALE Losses (Latest Survey)", "/tmp/mi8_dale_losses_chart.png", new int[]{2, 3, 4, 5, 6}, new int[]{8, 12, 16}, new int[]{0}, true, new Dimension(1200, 675), "Main Injector 8 GeV Line DALE Losses (Latest Survey)", DALEDataBase.getMachine("Main Injector 8 GeV Line"));
	    //Main Injector Temperatures line charts
	    new MIChartsTemperaturesLineChartThread("Main Injector Magnet LCW Supply Temperatures (Week)", "/tmp/mi_week_magnet_lcw_supply_temperatures_line_chart.png", new Dimension(1200, 675), "Main Injector Magnet LCW Supply Temperatures (Week)", 604800000L, new MIChartsDataLoggerRequest[] { new MIChartsDataLoggerRequest("I:10WT01", "Mech3", "P,120000," + "TRUE"), new MIChartsDataLoggerRequest("I:20WT01", "Mech3", "P,120000," + "TRUE"), new MIChartsDataLoggerRequest("I:30WT01", "Mech3", "P,120000," + "TRUE"), new MIChartsDataLoggerRequest("I:40WT01", "Mech3", "P,120000," + "TRUE"), new MIChartsDataLoggerRequest("I:50WT01", "Mech3", "P,120000," + "TRUE"), new MIChartsDataLoggerRequest("I:60WT04", "Mech3", "P,120000," + "TRUE") }, 80d, 100d);
	    // The two trailing doubles vary per chart and are passed as given: 25 and 100 here,
	    // against 80 and 100 for the supply temperature chart before it.
	    new MIChartsTemperaturesLineChartThread("Main Injector Pond Temperatures (Week)", "/tmp/mi_week_pond_temperatures_line_chart.png", new Dimension(1200, 675), "Main Injector Pond Temperatures (Week)", 604800000L, new MIChartsDataLoggerRequest[] { new MIChartsDataLoggerRequest("I:10WT05", "Mech3", "P,120000,TRUE"), new MIChartsDataLoggerRequest("I:20WT05", "Mech3", "P,120000,TRUE"), new MIChartsDataLoggerRequest("I:30WT05", "Mech3", "P,120000,TRUE"), new MIChartsDataLoggerRequest("I:40WT05", "Mech3", "P,120000,TRUE"), new MIChartsDataLoggerRequest("I:50WT05", "Mech3", "P,120000,TRUE"), new MIChartsDataLoggerRequest("I:60WT03", "Mech3", "P,120000,TRUE") }, 25d, 100d);
	    // Nine requests, all with the same node and request string. The one written as "P,120000,"
	    // + "TRUE" is joined at compile time into the same value as the rest.
	    new MIChartsTemperaturesLineChartThread("Main Injector Electronics Room Temperatures (Week)", "/tmp/mi_week_electronics_room_temperatures_line_chart.png", new Dimension(1200, 675), "Main Injector Electronics Room Temperatures (Week)", 604800000L, new MIChartsDataLoggerRequest[] { new MIChartsDataLoggerRequest("I:ERT08", "Mech3", "P,120000,TRUE"), new MIChartsDataLoggerRequest("I:ERT10", "Mech3", "P,120000,TRUE"), new MIChartsDataLoggerRequest("I:ERT14", "Mech3", "P,120000,TRUE"), new MIChartsDataLoggerRequest("I:ERT20", "Mech3", "P,120000,TRUE"), new MIChartsDataLoggerRequest("I:ERT30", "Mech3", "P,120000,TRUE"), new MIChartsDataLoggerRequest("I:ERT40", "Mech3", "P,120000,TRUE"), new MIChartsDataLoggerRequest("I:ERT50", "Mech3", "P,120000,TRUE"), new MIChartsDataLoggerRequest("I:ERT60S", "Mech3", "P,120000," + "TRUE"), new MIChartsDataLoggerRequest("I:ERT60N", "Mech3", "P,120000,TRUE") }, 40d, 100d);
	    // Kicker room chart, with nine requests and the same trailing 40 and 100 as the
	    // electronics room chart.
	    new MIChartsTemperaturesLineChartThread("Main Injector Kicker Room Temperatures (Week)", "/tmp/mi_week_kicker_room_temperatures_line_chart.png", new Dimension(1200, 675), "Main Injector Kicker Room Temperatures (Week)", 604800000L, new MIChartsDataLoggerRequest[] { new MIChartsDataLoggerRequest("I:KRT10", "Mech3", "P,120000,TRUE"), new MIChartsDataLoggerRequest("I:KRT14", "Mech3", "P,120000,TRUE"), new MIChartsDataLoggerRequest("I:KRT20", "Mech3", "P,120000,TRUE"), new MIChartsDataLoggerRequest("I:KRT30", "Mech3", "P,120000,TRUE"), new MIChartsDataLoggerRequest("I:KRT39", "Mech3", "P,120000,TRUE"), new MIChartsDataLoggerRequest("I:KRT40", "Mech3", "P,120000,TRUE"), new MIChartsDataLoggerRequest("I:KRT50", "Mech3", "P,120000,TRUE"), new MIChartsDataLoggerRequest("I:KRT52", "Mech3", "P,120000,TRUE"), new MIChartsDataLoggerRequest("I:KRT62", "Mech3", "P,120000,TRUE") }, 40d, 100d);
	    // The tunnel charts use a different node and the 60000 request string, with trailing
	    // values 60 and 100.
	    new MIChartsTemperaturesLineChartThread("Main Injector Tunnel Temperatures (Week)", "/tmp/mi_week_tunnel_temperatures_line_chart.png", new Dimension(1200, 675), "Main Injector Tunnel Temperatures (Week)", 604800000L, new MIChartsDataLoggerRequest[] { new MIChartsDataLoggerRequest("I:TT103", "MInj", "P,60000,TRUE"), new MIChartsDataLoggerRequest("I:TT201", "MInj", "P,60000,TRUE"), new MIChartsDataLoggerRequest("I:TT305", "MInj", "P,60000,TRUE"), new MIChartsDataLoggerRequest("I:TT405", "MInj", "P,60000,TRUE"), new MIChartsDataLoggerRequest("I:TT501", "MInj", "P,60000,TRUE"), new MIChartsDataLoggerRequest("I:TT601", "MInj", "P,60000,TRUE") }, 60d, 100d);
	    // Humidities use their own chart class but the same constructor shape as the temperature
	    // charts, with trailing values 0 and 100.
	    new MIChartsHumiditiesLineChartThread("Main Injector Tunnel Humidities (Week)", "/tmp/mi_week_tunnel_humidities_line_chart.png", new Dimension(1200, 675), "Main Injector Tunnel Humidities (Week)", 604800000L, new MIChartsDataLoggerRequest[] { new MIChartsDataLoggerRequest("I:TH103", "MInj", "P,60000,TRUE"), new MIChartsDataLoggerRequest("I:TH201", "MInj", "P,60000,TRUE"), new MIChartsDataLoggerRequest("I:TH305", "MInj", "P,60000,TRUE"), new MIChartsDataLoggerRequest("I:TH405", "MInj", "P,60000,TRUE"), new MIChartsDataLoggerRequest("I:TH501", "MInj", "P,60000,TRUE"), new MIChartsDataLoggerRequest("I:TH601", "MInj", "P,60000,TRUE") }, 0d, 100d);
	    // 8 GeV line tunnel temperatures, with five requests. The output file begins with "mi8_"
	    // so it does not collide with the ring chart's file, since doGet looks up names only.
	    new MIChartsTemperaturesLineChartThread("Main Injector 8 GeV Line Tunnel Temperatures (Week)", "/tmp/mi8_week_tunnel_temperatures_line_chart.png", new Dimension(1200, 675), "Main Injector 8 GeV Line Tunnel Temperatures (Week)", 604800000L, new MIChartsDataLoggerRequest[] { new MIChartsDataLoggerRequest("I:TT804", "MInj", "P,60000,TRUE"), new MIChartsDataLoggerRequest("I:TT817", "MInj", "P,60000,TRUE"), new MIChartsDataLoggerRequest("I:TT823", "MInj", "P,60000,TRUE"), new MIChartsDataLoggerRequest("I:TT837", "MInj", "P,60000,TRUE"), new MIChartsDataLoggerRequest("I:TT843", "MInj", "P,60000,TRUE") }, 60d, 100d);
	    // 8 GeV line humidities, again with five requests and trailing values 0 and 100.
	    new MIChartsHumiditiesLineChartThread("Main Injector 8 GeV Line Tunnel Humidities (Week)", "/tmp/mi8_week_tunnel_humidities_line_chart.png", new Dimension(1200, 675), "Main Injector 8 GeV Line Tunnel Humidities (Week)", 604800000L, new MIChartsDataLoggerRequest[] { new MIChartsDataLoggerRequest("I:TH804", "MInj", "P,60000,TRUE"), new MIChartsDataLoggerRequest("I:TH817", "MInj", "P,60000,TRUE"), new MIChartsDataLoggerRequest("I:TH823", "MInj", "P,60000,TRUE"), new MIChartsDataLoggerRequest("I:TH837", "MInj", "P,60000,TRUE"), new MIChartsDataLoggerRequest("I:TH843", "MInj", "P,60000,TRUE") }, 0d, 100d);
	    //LCW Leak line charts
	    new MIChartsLCWLeaksLineChartThread("Main Injector Magnet LCW Leak (Week)", "/tmp/mi_week_magnet_lcw_leak_line_chart.png", new Dimension(1200, 675), "Main Injector Magnet LCW Leak (Week)", 604800000L, new MIChartsDataLoggerRequest[] { new MIChartsDataLoggerRequest("I:60WVOL", "CUB", "P,30000,TRUE") },  0d, 3000d);
	    // The RF leak chart has the same shape as the magnet leak chart, one request each, but its
	    // second trailing value is 600 instead of 3000.
	    new MIChartsLCWLeaksLineChartThread("Main Injector RF LCW Leak (Week)", "/tmp/mi_week_rf_lcw_leak_line_chart.png", new Dimension(1200, 675), "Main Injector RF LCW Leak (Week)", 604800000L, new MIChartsDataLoggerRequest[] { new MIChartsDataLoggerRequest("I:6RWVOL", "CUB", "P,30000,TRUE") },  0d, 600d);
	    // Cavity leak chart, with one request and the same 0 and 600 as the RF chart.
	    new MIChartsLCWLeaksLineChartThread("Main Injector Cavity LCW Leak (Week)", "/tmp/mi_week_cavity_lcw_leak_line_chart.png", new Dimension(1200, 675), "Main Injector Cavity LCW Leak (Week)", 604800000L, new MIChartsDataLoggerRequest[] { new MIChartsDataLoggerRequest("I:6CWVOL", "CUB", "P,30000,TRUE") },  0d, 600d);
	    //Air Pressures line chart
	    new MIChartsPreassuresLineChartThread("Main Injector Tunnel Air Pressures (Week)", "/tmp/mi_week_air_pressures_line_chart.png", new Dimension(1200, 675), "Main Injector Tunnel Air Pressures (Week)", 604800000L, new MIChartsDataLoggerRequest[] { new MIChartsDataLoggerRequest("I:I8AIRP", "Mech3", "P,15000,TRUE"), new MIChartsDataLoggerRequest("I:21AIRP", "Mech3", "P,15000,TRUE"), new MIChartsDataLoggerRequest("I:31AIRP", "Mech3", "P,15000,TRUE"), new MIChartsDataLoggerRequest("I:41AIRP", "Mech3", "P,15000,TRUE"), new MIChartsDataLoggerRequest("I:61AIRP", "Mech3", "P,15000,TRUE") },  0d, 120d);
	    //NuMI beam power charts
	    new MIChartsNuMIBeamPowerLineChartThread("NuMI One Hour Beam Power (Day)", "/tmp/numi_day_one_hour_beam_power_line_chart.png", new Dimension(1200, 675), "NuMI One Hour Beam Power (Day)", 86400000L,  new MIChartsDataLoggerRequest("I:NPWR1H", "Minj2", "P,1000,TRUE"), new MIChartsDataLoggerRequest("I:NSUM1H", "Minj2", "P,1000,TRUE"), new MIChartsDataLoggerRequest("I:NMA51H", "Minj2", "P,1000,TRUE"), 700d);
	    // The NuMI power charts take three separate requests and a single trailing double, 700,
	    // instead of an array and a pair of doubles.
	    new MIChartsNuMIBeamPowerLineChartThread("NuMI One Hour Beam Power (Week)", "/tmp/numi_week_one_hour_beam_power_line_chart.png", new Dimension(1200, 675), "NuMI One Hour Beam Power (Week)", 604800000L,  new MIChartsDataLoggerRequest("I:NPWR1H", "Minj2", "P,1000,TRUE"), new MIChartsDataLoggerRequest("I:NSUM1H", "Minj2", "P,1000,TRUE"), new MIChartsDataLoggerRequest("I:NMA51H", "Minj2", "P,1000,TRUE"), 700d);
	    // The L suffix is required here. 2592000000 exceeds Integer.MAX_VALUE, 2147483647, so
	    // without it the literal would not compile.
	    new MIChartsNuMIBeamPowerLineChartThread("NuMI One Hour Beam Power (Month)", "/tmp/numi_month_one_hour_beam_power_line_chart.png", new Dimension(1200, 675), "NuMI One Hour Beam Power (Month)", 2592000000L,  new MIChartsDataLoggerRequest("I:NPWR1H", "Minj2", "P,1000,TRUE"), new MIChartsDataLoggerRequest("I:NSUM1H", "Minj2", "P,1000,TRUE"), new MIChartsDataLoggerRequest("I:NMA51H", "Minj2", "P,1000,TRUE"), 700d);
	    //Machine efficiencies
	    MIChartsRecyclerEfficiencyChartThread recyclerEfficiencyChartThread = new MIChartsRecyclerEfficiencyChartThread("Recycler Performance (Week)", "/tmp/rr_week_efficiency_chart.png", new Dimension(1600, 900), "Recycler Efficiency (Week)", 604800000L);
	    // The machine performance charts are all kept in locals, and each of them is scheduled
	    // below.
	    MIChartsMainInjectorEfficiencyChartThread mainInjectorEfficiencyChartThread = new MIChartsMainInjectorEfficiencyChartThread("Main Injector Performance (Week)", "/tmp/mi_week_efficiency_chart.png", new Dimension(1600, 900), "Main Injector Efficiency (Week)", 604800000L);
	    // From here the output images are 1600 × 900. The first argument and the caption may
	    // differ, as they do here.
	    MIChartsNuMIPeformanceChartThread numiPerformanceChartThread = new MIChartsNuMIPeformanceChartThread("NuMI Performance (Week)", "/tmp/numi_week_performance_chart.png", new Dimension(1600, 900), "Main Injector And Recycler NuMI Performance (Week)", 604800000L);
	    // Muon weekly performance chart, kept in a local for scheduling.
	    MIChartsMuonPeformanceChartThread muonPerformanceChartThread = new MIChartsMuonPeformanceChartThread("Recycler Muon Performance (Week)", "/tmp/muon_week_performance_chart.png", new Dimension(1600, 900), "Recycler Muon Performance (Week)", 604800000L);
	    // Switchyard chart, whose first argument and caption are the same string.
	    MIChartsSwitchyardPeformanceChartThread switchyardPerformanceChartThread = new MIChartsSwitchyardPeformanceChartThread("Main Injector And Recycler Switchyard Performance (Week)", "/tmp/sy_week_performance_chart.png", new Dimension(1600, 900), "Main Injector And Recycler Switchyard Performance (Week)", 604800000L);
	    // The Booster chart is the one square image, 900 × 900, rather than 16:9.
	    MIChartsBoosterPerformanceChartThread boosterPerformanceChartThread = new MIChartsBoosterPerformanceChartThread("Booster Performance (Week)", "/tmp/booster_week_performance_chart.png", new Dimension(900, 900), "Booster Performance (Week)", 604800000L);
	    //Tunnel sumps totalizers line charts
	    new MIChartsSumpTotalizersLineChartThread("Main Injector Tunnel Sump A Totalizers (Week)", "/tmp/mi_week_sump_a_totalizers_line_chart.png", new Dimension(1200, 675), "Main Injector Tunnel Sump A Totalizers (Week)", 604800000L, new MIChartsDataLoggerRequest[] { new MIChartsDataLoggerRequest("I:S102AT", "Rcycl2", "P,60000,TRUE"), new MIChartsDataLoggerRequest("I:S201AT", "Rcycl2", "P,60000,TRUE"), new MIChartsDataLoggerRequest("I:S218AT", "Rcycl2", "P,60000,TRUE"), new MIChartsDataLoggerRequest("I:S305AT", "Rcycl2", "P,60000,TRUE"), new MIChartsDataLoggerRequest("I:S327AT", "Rcycl2", "P,60000,TRUE"), new MIChartsDataLoggerRequest("I:S404AT", "Rcycl2", "P,60000,TRUE"), new MIChartsDataLoggerRequest("I:S409AT", "Rcycl2", "P,60000,TRUE"), new MIChartsDataLoggerRequest("I:S418AT", "Rcycl2", "P,60000,TRUE"), new MIChartsDataLoggerRequest("I:S501AT", "Rcycl2", "P,60000,TRUE"), new MIChartsDataLoggerRequest("I:S520AT", "Rcycl2", "P,60000,TRUE"), new MIChartsDataLoggerRequest("I:S601AT", "Rcycl2", "P,60000,TRUE"), new MIChartsDataLoggerRequest("I:S608AT", "Rcycl2", "P,60000,TRUE"), new MIChartsDataLoggerRequest("I:S624AT", "Rcycl2", "P,60000,TRUE") }, 0d, 120d* 10d / 100d);
	    // The upper bound works out as 120 × 10 / 100 = 12.0, the same value used by the Sump A
	    // chart.
	    new MIChartsSumpTotalizersLineChartThread("Main Injector Tunnel Sump B Totalizers (Week)", "/tmp/mi_week_sump_b_totalizers_line_chart.png", new Dimension(1200, 675), "Main Injector Tunnel Sump B Totalizers (Week)", 604800000L, new MIChartsDataLoggerRequest[] { new MIChartsDataLoggerRequest("I:S102BT", "Rcycl2", "P,60000,TRUE"), new MIChartsDataLoggerRequest("I:S201BT", "Rcycl2", "P,60000,TRUE"), new MIChartsDataLoggerRequest("I:S218BT", "Rcycl2", "P,60000,TRUE"), new MIChartsDataLoggerRequest("I:S305BT", "Rcycl2", "P,60000,TRUE"), new MIChartsDataLoggerRequest("I:S327BT", "Rcycl2", "P,60000,TRUE"), new MIChartsDataLoggerRequest("I:S404BT", "Rcycl2", "P,60000,TRUE"), new MIChartsDataLoggerRequest("I:S409BT", "Rcycl2", "P,60000,TRUE"), new MIChartsDataLoggerRequest("I:S418BT", "Rcycl2", "P,60000,TRUE"), new MIChartsDataLoggerRequest("I:S501BT", "Rcycl2", "P,60000,TRUE"), new MIChartsDataLoggerRequest("I:S520BT", "Rcycl2", "P,60000,TRUE"), new MIChartsDataLoggerRequest("I:S601BT", "Rcycl2", "P,60000,TRUE"), new MIChartsDataLoggerRequest("I:S608BT", "Rcycl2", "P,60000,TRUE"), new MIChartsDataLoggerRequest("I:S624BT", "Rcycl2", "P,60000,TRUE") }, 0d, 120d* 10d / 100d);

	    //Schedule chart update tasks
	    chartUpdatesThreadService = new MIChartsScheduledThredPoolExecutorWithLogging(3);
	    // Ten tasks are scheduled on three threads, each with no initial delay and then every
	    // hour. With a fixed-rate schedule a run that overruns delays the next run of that task
	    // rather than overlapping it. A run that throws suppresses all later runs of that task.
	    chartUpdatesThreadService.scheduleAtFixedRate(miWeekDowntimeGanttChartThread, 0, 1, TimeUnit.HOURS);
	    // Each call repeats the same zero delay and one-hour period, so all ten are due at once.
	    // The pool was created with a size of 3, so tasks beyond that wait for a free thread.
	    chartUpdatesThreadService.scheduleAtFixedRate(rrWeekDowntimeGanttChartThread, 0, 1, TimeUnit.HOURS);
	    // The weekly permit charts are scheduled here. Their daily versions, built above with a
	    // bare new, are not handed to this executor.
	    chartUpdatesThreadService.scheduleAtFixedRate(miWeekPermitLineChartThread, 0, 1, TimeUnit.HOURS);
	    // Recycler weekly permit chart, on the same zero-delay hourly schedule.
	    chartUpdatesThreadService.scheduleAtFixedRate(rrWeekPermitLineChartThread, 0, 1, TimeUnit.HOURS);
	    // The six performance charts scheduled from here were each kept in a local when
	    // constructed. None of the 1200 × 675 line charts built with a bare new appear in this
	    // list.
	    chartUpdatesThreadService.scheduleAtFixedRate(recyclerEfficiencyChartThread, 0, 1, TimeUnit.HOURS);
	    // Main Injector performance chart, on the same hourly schedule.
	    chartUpdatesThreadService.scheduleAtFixedRate(mainInjectorEfficiencyChartThread, 0, 1, TimeUnit.HOURS);
	    // NuMI performance chart, on the same hourly schedule.
	    chartUpdatesThreadService.scheduleAtFixedRate(numiPerformanceChartThread, 0, 1, TimeUnit.HOURS);
	    // Switchyard is scheduled before muon, the reverse of their construction order. The two
	    // write different files, so their relative order does not change what doGet serves.
	    chartUpdatesThreadService.scheduleAtFixedRate(switchyardPerformanceChartThread, 0, 1, TimeUnit.HOURS);
	    // Muon performance chart, on the same hourly schedule.
	    chartUpdatesThreadService.scheduleAtFixedRate(muonPerformanceChartThread, 0, 1, TimeUnit.HOURS);
	    // Booster chart, the last of the ten. After this, init only logs the pool size and
	    // returns.
	    chartUpdatesThreadService.scheduleAtFixedRate(boosterPerformanceChartThread, 0, 1, TimeUnit.HOURS);
	    // This reports the executor's pool size, not the ten tasks scheduled above.
	    logger.log(Level.INFO, String.format("%1$d chart threads scheduled.", chartUpdatesThreadService.getPoolSize()));
	}
	catch (Exception e) {
	    // The error is logged and init returns normally, so the servlet still serves whatever PNG
	    // files exist in /tmp.
	    logger.log(Level.SEVERE, "An Exception has occured while creating or scheduling chart threads.", e);
	}
   }
    
    /**
     * Stops the hourly refresh when the servlet is taken down.
     */
    @Override
    public void destroy() {
	// shutdownNow drops pending runs and interrupts running ones, so no chart is rewritten after
	// this.
	this.chartUpdatesThreadService.shutdownNow();
    }
}
