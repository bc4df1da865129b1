/*
 * Answers GET and POST requests for logged device data over a time window, either drawing it into
 * an SVG template or streaming it as delimited text, HTML table rows, or a zip or gzip file. doGet
 * parses the time range and the indexed y parameters, resolves each device's logger node and
 * event, and then starts one DaqJob per device, each with its own DLPServletDisposition. In SVG
 * mode the jobs are awaited one by one, and afterCompleted either adds y-axis labels for a trace
 * or removes an empty one. In text mode, processTextOutput or seqProcessTextOutput drain the line
 * buffers handed to each disposition, waking on a notifier object that is shared with those
 * dispositions. The parsed template is cached on the instance and cloned for each request.
 */
package gov.velvetro.controls.webapps.D44;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.DaqWho;
import gov.velvetro.controls.daq.datasource.DataLoggerSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.LoggerRetrievalEvent;
import gov.velvetro.controls.daq.items.DataLoggerPlotRequest;
import gov.velvetro.controls.tools.JDomPlus.GeneralUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.SortedMap;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class DataLoggerPlotterServlet extends HttpServlet {
  private transient String domAdapterClass;
  /**
   * Parses the SVG template files in getTemplate; it is built in the constructor before any
   * properties are read.
   */
  private transient SAXBuilder builder;
  private transient String DAEUser;
  private transient String DAEngine;
  /**
   * Divisor that turns the requested time span into the sampling step in doGet; it stays 800
   * unless the xResolution property is read.
   */
  private transient int xRes = 800;

  private transient Logger log;

  /**
   * Shared axis-label formats; getDateFormat picks one of these five by the width of the time
   * window.
   */
  private static transient SimpleDateFormat sdfSec = new SimpleDateFormat("ss(SSS)");
  private static transient SimpleDateFormat sdfMin = new SimpleDateFormat("mm:ss");
  private static transient SimpleDateFormat sdfHours = new SimpleDateFormat("HH:mm");
  private static transient SimpleDateFormat sdfDays = new SimpleDateFormat("MM/dd HH:mm");
  private static transient SimpleDateFormat sdfYM = new SimpleDateFormat("MM/dd/yy");
  /**
   * A number followed by sec, min or h, with anything after the unit ignored; doGet converts the
   * match to seconds, so "5min" gives 300.
   */
  private static transient Pattern periodPattern = Pattern.compile("(\\d+)(sec|min|h).*");

  /**
   * Value-label formats picked by getDecimalFormat; grouping is switched off on the chosen one
   * each time it is returned.
   */
  private transient DecimalFormat dfE = new DecimalFormat("0.00E0#");
  private transient DecimalFormat dfBig = new DecimalFormat("####0");
  private transient DecimalFormat dfTens = new DecimalFormat("####0");
  private transient DecimalFormat dfNorm = new DecimalFormat("####0.00");

  /**
   * Cached parsed template; whichever file is parsed first is kept, so doGet nulls it around
   * loading noData.svg.
   */
  private transient Document template = null;

  /**
   * Captures the major version of Chrome (group 1) or Firefox (group 2) from a lowercased
   * user-agent string.
   */
  final static Pattern firefoxSniffer = Pattern.compile("chrome/(\\d+)|firefox/(\\d+)");

  public DataLoggerPlotterServlet() {
    log = Logger.getLogger("D44Servlet");

    // domAdapterClass still holds its default null here, because nothing in this class assigns it.
    builder = new SAXBuilder(domAdapterClass);

    try {
      ResourceBundle bundle = ResourceBundle.getBundle("gov.velvetro.controls.webapps.D44.dlpServlet");
      DAEUser = bundle.getString("DAEUser");
      DAEngine = bundle.getString("DAEngine");

      // Read last, so if DAEUser or DAEngine is missing the getString call throws first and xRes
      // keeps 800.
      xRes = Integer.parseInt(bundle.getString("xResolution"));
    } catch (MissingResourceException e) {
      log.log(Level.SEVERE, "DLPServlet exception in reading properties: ", e);
    }
  }

  /**
   * Picks the label format by span: below 300000 ms it shows seconds and millis, below 3600000 ms
   * minutes:seconds, below 86400000 ms hours:minutes, below three times that month/day with time,
   * and otherwise the full date. For example, t0=0 and t1=7200000 gives sdfHours. The returned
   * instances are the shared statics.
   */
  private static SimpleDateFormat getDateFormat(long t0, long t1) {
    if (t1 - t0 < 300000L)
      return sdfSec;
    if (t1 - t0 < 3600000L)
      return sdfMin;
    if (t1 - t0 < 86400000L)
      return sdfHours;
    if (t1 - t0 < 86400000L * 3)
      return sdfDays;
    return sdfYM;
  }

  /**
   * Lower test limit from the "min" parameter, which is trimmed and lowercased; an absent or
   * unparseable value, or any text of the form neg...infinity, yields negative infinity, meaning
   * no lower bound.
   */
  private double getMinLimit(HttpServletRequest request) {
    if (request.getParameter("min") != null) {
      String min = request.getParameter("min").trim().toLowerCase();
      if (min.startsWith("neg") && min.endsWith("infinity"))
        return Double.NEGATIVE_INFINITY;
      try {
        return Double.parseDouble(min);
      } catch (Exception e) {
        ;
      }
    }
    return Double.NEGATIVE_INFINITY;
  }

  /**
   * Mirror of getMinLimit for the "max" parameter; an absent or unparseable value yields positive
   * infinity.
   */
  private double getMaxLimit(HttpServletRequest request) {
    if (request.getParameter("max") != null) {
      String max = request.getParameter("max").trim().toLowerCase();
      if (max.startsWith("pos") && max.endsWith("infinity"))
        return Double.POSITIVE_INFINITY;
      try {
        return Double.parseDouble(max);
      } catch (Exception e) {
        ;
      }
    }
    return Double.POSITIVE_INFINITY;
  }

  /**
   * Lays legend labels out in a grid four per row, each cell 200 by 20; for example, traceNo 5
   * gives x=200 and y=40. The id is the name with "_0", which afterCompleted extends for the
   * y-axis labels.
   */
  private Element getSVGLabel(int traceNo, String devName, String sourceName, String color) {
    Element result = new Element("text");
    result.setAttribute("width", "200");
    result.setAttribute("height", "20");
    result.setAttribute("x", (traceNo % 4) * 200 + "");
    result.setAttribute("y", 20 * (1 + traceNo / 4) + "");
    result.setAttribute("style", "fill:" + color + ";" + "font-size:14;" + "stroke:" + color);
    result.addContent(devName + " (" + sourceName + ")");
    result.setAttribute("id", devName + "_0");
    //Escape the name for the script string literal
    result.setAttribute("onclick", "label_click('" + devName.replace("\\", "\\\\").replace("'", "\\'") + "')");
    return result;
  }

  /**
   * Creates an empty unfilled path with id name + "_1"; doGet hands it to the trace's
   * DLPServletDisposition and adds it to the plot area.
   */
  private Element getTrace(String devName, String color) {
    Element result = new Element("path");
    result.setAttribute("style", "stroke:" + color + ";stroke-width:1;fill:none");
    result.setAttribute("id", devName + "_1");
    return result;
  }

  /**
   * Blocks until the disposition finishes, then appends its point count to the label, for example
   * "NAME (src) 120p". If the extremes in disp.extr are NaN, infinite or inverted, the trace and
   * label are removed and false is returned. Otherwise it adds five y-axis labels. Only a true
   * result makes doGet advance skipXN, so kept traces get consecutive offset slots.
   */
  private boolean afterCompleted(DLPServletDisposition disp,
      Element label, String color,
      Element plotArea, Element traceNames,
      Element yLabels, int traceNo, int fontOffset) {
    // wait needs the monitor held; a disposition that has already finished skips the wait
    // entirely.
    synchronized (disp.sema) {
      if (!disp.isFinished())
        try {
          disp.sema.wait();
        } catch (InterruptedException e) {
          e.printStackTrace();
          // On interrupt the trace and label are left in place and no axis labels are added.
          return false;
        }

      double[] extr = disp.extr;
      label.setText(label.getText() + " " + disp.dots + "p");
      if (Double.isNaN(extr[0]) || Double.isNaN(extr[1]) ||
          Double.isInfinite(extr[0]) || Double.isInfinite(extr[1]) || extr[1] < extr[0]) {
//Delete trace and label
        plotArea.removeContent(disp.path);
        traceNames.removeContent(label);
        return false;
      }

      DecimalFormat df = getDecimalFormat(extr);
      for (int i = 0; i < 5; i++) {
        Element textElement = new Element("text");
        // Alternates trace labels above and below each tick: traceNo 0 gets no shift, 1 gets +14,
        // 2 gets -14 and 3 gets +28 pixels in y.
        int sign = (traceNo % 2 == 0) ? 1 : -1;
        int num = traceNo / 2 + ((traceNo % 2 == 0) ? 0 : 1);
        textElement.setAttribute("x", "0");
        textElement.setAttribute("y", 600 - 150 * i - sign * num * 14 + "");
        // Tick i shows min + i quarters of the range; extr [0,100] gives 0, 25, 50, 75 and 100 at
        // y 600, 450, 300, 150 and 0.
        textElement.addContent(df.format(extr[0] + 0.25 * (extr[1] - extr[0]) * i));
        textElement.setAttribute("style", "fill:" + color + ";font-size:" + (12 + fontOffset) + ";stroke:" + color);
        textElement.setAttribute("id", label.getAttributeValue("id") + "_" + i);
        yLabels.addContent(textElement);
      }
      return true;
    }
  }

  /**
   * Writes each device as a separate block in job order. The first stream goes straight to out,
   * and later streams collect in ByteArrayOutputStreams. When the live stream's job ends, the next
   * stream's header and buffered bytes are written and that stream becomes live. lastStreamNo
   * marks the stream currently written to out.
   */
  private void seqProcessTextOutput(OutputStream out, String delim, List jobs,
      Object notifier, List dataBuffers, List hdrs, Map queues, List dispositions) throws IOException {
    boolean flag = true;
    List streams = new ArrayList(jobs.size());
    int lastStreamNo = 0;
    for (int i = 0; i < jobs.size(); i++)
      streams.add(i == 0 ? null : new ByteArrayOutputStream());
    boolean[] status = new boolean[jobs.size()];
    Arrays.fill(status, true);
    out.write(("\n" + (String) hdrs.get(0) + "\n").getBytes());
    try {
      while (flag) {
        // The counter also marks ended jobs in status, which drives the block switching below.
        flag = (liveJobsCounter(jobs, dispositions, status, queues) > 0);
        synchronized (notifier) {
          if (flag) {
            try {
              // The 250 ms timeout lets ended jobs be noticed without a notify; once none is live,
              // the wait is skipped but one last drain still runs.
              notifier.wait(250);
            } catch (InterruptedException e) {
            }
          }
          // Reset on every pass, so the stream at lastStreamNo always goes to out and
          // higher-numbered streams go to their own buffers.
          OutputStream workStream = out;
          for (int streamNo = lastStreamNo; streamNo < dataBuffers.size(); streamNo++) {
            if (streamNo > lastStreamNo)
              workStream = (OutputStream) streams.get(streamNo);
            while (((List) dataBuffers.get(streamNo)).size() > 0)
              workStream.write((((List) dataBuffers.get(streamNo)).remove(0) + "\n").getBytes());
          }
        }
        // Advances past every ended job in a row; each newly live stream's buffered bytes follow
        // its header, and its slot is nulled to free the buffer.
        while (!status[lastStreamNo]) {
          ++lastStreamNo;
          if (lastStreamNo >= streams.size())
            break;
          ByteArrayOutputStream baos = (ByteArrayOutputStream) streams.get(lastStreamNo);
          baos.close();
          byte[] barr = baos.toByteArray();
          out.write(("\n" + (String) hdrs.get(lastStreamNo) + "\n").getBytes());
          out.write(barr);
          baos = null;
          barr = null;
          streams.set(lastStreamNo, null);
        }
      }
      // Cancels any remaining jobs and empties the caller's buffer and job lists once all output
      // is written.
      clean(dataBuffers, jobs);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns how many jobs have not finished, starting from jobs.size() and subtracting each
   * finished one. The first time a job is seen finished, status is set false and the head of its
   * queue in queues is removed; if another job is then at the head, it is started and waited on
   * for setup. For example, with three jobs where the second has finished, the result is 2 and
   * status[1] becomes false; later calls keep subtracting it through the else branch.
   */
  private int liveJobsCounter(List jobs, List dispositions, boolean[] status, Map queues) {
//Count live jobs
    int jobsCnt = jobs.size();

    for (int streamNo = 0; streamNo < jobs.size(); streamNo++) {
      DaqJob job = (DaqJob) jobs.get(streamNo);
      DLPServletDisposition disp = (DLPServletDisposition) dispositions.get(streamNo);

      if (disp.isFinished()) {
        try {
          if (status[streamNo] && disp.isFinished()) { //Job ended

            --jobsCnt;
            status[streamNo] = false;

            List queue = (List) queues.get(job);
            if (queue.size() > 0)
              queue.remove(0);
            if (queue.size() > 0) {
              job = (DaqJob) queue.get(0);
              try {
                job.start();
                job.waitForSetup();
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
          } else if (!status[streamNo])
            --jobsCnt;
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return jobsCnt;
  }

  /**
   * Empties both lists in place: each job still present is cancelled and awaited, with errors
   * ignored, and each buffer is cleared and removed.
   */
  private void clean(List dataBuffers, List jobs) {
    for (Iterator iterator = jobs.iterator(); iterator.hasNext(); ) {
      DaqJob job = (DaqJob) iterator.next();
      iterator.remove();
      try {
        if (job.stillExists()) {
          job.cancel(1);
          job.waitForCompletion();
        }
      } catch (Exception e) {}
    }
    for (Iterator iterator = dataBuffers.iterator(); iterator.hasNext(); )
    {
      List buf = (List) iterator.next();
      iterator.remove();
      buf.clear();
    }

    dataBuffers = null;
  }

  /**
   * Writes the streams side by side: every output line takes one entry from each buffer, joined by
   * delim. Each pass writes only as many lines as the shortest buffer among unfinished jobs and
   * finished jobs that still hold data, so the columns stay aligned. A finished job with no
   * entries left is padded, with "999999" in both of its columns when summary2min is set and with
   * an empty pair of cells otherwise.
   */
  private void processTextOutput(OutputStream out, String delim, List jobs,
                                 Object notifier, List dataBuffers,
                                 boolean html, boolean summary2min, List hdrs,
                                 Map queues, List dispositions) throws IOException {
    boolean flag = true;
    int r = 0;
    boolean[] status = new boolean[jobs.size()];
    boolean noDataAlarm = false;

    Arrays.fill(status, true);
    // One header per device, each holding "Time" and the name, so every device spans two columns;
    // in HTML this closes the first row that doGet opened.
    out.write((GeneralUtils.join(hdrs, delim) + "\n").getBytes());
    if (html)
      out.write("</td></tr>\n".getBytes());
    try {
      boolean hasData = false;
      while (flag) {
        flag = liveJobsCounter(jobs, dispositions, status, queues) > 0;

        synchronized (notifier) {
          if (flag) {
            try {
              notifier.wait(250);
            } catch (InterruptedException e) {}
          }

          // For example, buffer sizes 5 and 3 plus a finished job with 0 entries give minSiz 3 and
          // maxSiz 5, so three lines are written this pass.
          int minSiz = Integer.MAX_VALUE;
          int maxSiz = Integer.MIN_VALUE;
          int siz;
          for (int streamNo = 0; streamNo < dataBuffers.size(); streamNo++) {
            siz = ((List) dataBuffers.get(streamNo)).size();
//If job is already complete and buffer size is zero do not consider it for minimum
            if (!((DLPServletDisposition) dispositions.get(streamNo)).isFinished() || siz != 0)
              minSiz = Math.min(minSiz, siz);
            maxSiz = Math.max(maxSiz, siz);
          }

          // Keeps looping after every job has ended while any buffer still holds entries, so the
          // leftover data is drained.
          if (!flag && maxSiz > 0)
            flag = true;

          // Integer.MAX_VALUE remains only when every buffer is empty and its job has finished, so
          // there are no lines to write.
          if (minSiz != Integer.MAX_VALUE) {
            for (int bufNo = 0; bufNo < minSiz; bufNo++) {
              StringBuffer line = new StringBuffer();
              for (int streamNo = 0; streamNo < dataBuffers.size(); streamNo++) {
                hasData = true;
                if (streamNo != 0)
                  line.append(delim);
                if (((List) dataBuffers.get(streamNo)).size() > 0) {
                  line.append(((List) dataBuffers.get(streamNo)).remove(0));
                } else if (summary2min && ((DLPServletDisposition) dispositions.get(streamNo)).isFinished()) {
                  line.append("999999").append(delim).append("999999");
                } else if (((DLPServletDisposition) dispositions.get(streamNo)).isFinished()) {
                  // A single delim yields two empty cells, matching the Time and value columns of
                  // that device.
                  line.append(delim);
                } else
                  throw new RuntimeException("empty live job!");
              }
              if (html) {
                // r alternates the row style between the shaded row and the plain row.
                if (r != 0)
                  out.write("<tr style='background:#ededf8'><td>\n".getBytes());
                else
                  out.write("<tr><td>\n".getBytes());
                r = (r == 0) ? 1 : 0;
              }
              try {
                out.write(line.append('\n').toString().getBytes());
              } catch (SocketException e) {
                break;
              }
              if (html) out.write("</td></tr>\n".getBytes());
            }
          }
        }
      }

//Detect no Data situation
      int globalSize = Integer.MIN_VALUE;
      for (int streamNo = 0; streamNo < dataBuffers.size(); streamNo++) {
        globalSize = Math.max(globalSize, ((List) dataBuffers.get(streamNo)).size());
      }
      // "No data" is printed only when no line was ever assembled, even if jobs ran.
      if (!hasData)
        noDataAlarm = true;

      if (noDataAlarm)
        out.write("No data\n".getBytes());

      clean(dataBuffers, jobs);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Chooses the value format from the range: [2e-6, 5e-6] gives the exponent form, [0, 5000] gives
   * whole numbers through dfBig, [0, 50] gives whole numbers through dfTens, and [0, 5] gives two
   * decimals. The returned object is a shared instance field.
   */
  protected DecimalFormat getDecimalFormat(double[] extr) {
    DecimalFormat result;
    double delta = extr[1] - extr[0];
    if (delta < 1E-5 && Math.abs(extr[0]) < 1E-5 && Math.abs(extr[1]) < 1E-5)
      result = dfE; //extremely small values
    else if (delta > 1000 && (Math.abs(extr[0]) > 1000 || Math.abs(extr[1]) > 1000))
      result = dfBig; //extremely big values
    else if (delta < 100 && delta > 10) result = dfTens;
    else result = dfNorm;
    result.setGroupingUsed(false);
    return result;
  }

  /**
   * Moves this element and every descendant element into ns; sendSVG applies the SVG namespace
   * only for browsers matched by isFx.
   */
  public static void recSetNamespace(Element parent, Namespace ns) {
    parent.setNamespace(ns);
    if (parent.hasChildren()) {
      for (Element ch : (List<Element>) parent.getChildren())
        recSetNamespace(ch, ns);
    }
  }

  /**
   * Sends the document as indented XML. For browsers that isFx accepts, the SVG namespace is set
   * and the output is uncompressed. All other clients receive the same XML gzip-compressed under
   * the image/svg+xml type.
   */
  private void sendSVG(HttpServletRequest request, HttpServletResponse response, Document svgImage) throws IOException, ServletException {
    response.setContentType("image/svg+xml");
    XMLOutputter xop = new XMLOutputter();
    xop.setTextNormalize(true);
    xop.setIndent(true);
    xop.setIndentSize(4);
    xop.setNewlines(true);

    OutputStream out = response.getOutputStream();
    if (isFx(request)) {
      recSetNamespace(svgImage.getRootElement(), Namespace.getNamespace("http://www.w3.org/2000/svg"));
      xop.output(svgImage, out);
      out.close();
    } else {
      GZIPOutputStream gos = new GZIPOutputStream(out);
      xop.output(svgImage, gos);
      gos.close();
    }
  }

  /**
   * Parses the named file under the web application root on first use and caches it. While the
   * cache is set, fileName is ignored. A deep clone is returned so that each request's edits leave
   * the cache untouched. A parse failure logs, returns null and leaves the cache empty, so the
   * next call tries again.
   */
  private Document getTemplate(String fileName) {
    if (template == null) {
      String realPath = getServletContext().getRealPath("/");
      try {
        FileInputStream fis = new FileInputStream(realPath + fileName);
        template = builder.build(fis);
        fis.close();
      } catch (Exception e) {
        log.log(Level.SEVERE, "Exception during parsing", e);
        return null;
      }
    }
    return (Document) template.clone();
  }

  /**
   * Collects parameters whose key fully matches patternStr and whose first value is not blank.
   * Group cg is used as the array index, and missing indices are left null. For example, y0=A and
   * y2=B give ["A", null, "B"]. If nothing matches, an empty array is returned. Values are
   * trimmed.
   */
  public static String[] getStringArray(Map prms, String patternStr, int cg) {
    Pattern p = Pattern.compile(patternStr);
    Map nums = new HashMap();

    int min = Integer.MAX_VALUE;
    int max = Integer.MIN_VALUE;
    Integer tempInt;
    for (Iterator iterator = prms.entrySet().iterator(); iterator.hasNext();) {
      Map.Entry oe = (Map.Entry)iterator.next();
      if (((String[]) oe.getValue())[0].trim().length() == 0)
        continue;
      Matcher m = p.matcher((String) oe.getKey());
      if (m.matches()) {
        tempInt = Integer.valueOf(m.group(cg));
        if (min > tempInt)
          min = tempInt;
        if (max < tempInt)
          max = tempInt;
        nums.put(tempInt, ((String[]) oe.getValue())[0].trim());
      }
    }

    if (min == Integer.MAX_VALUE || max == Integer.MIN_VALUE)
      return new String[0];

    // Sized by the largest index, which indexParameters keeps small by renumbering the keys to
    // 0..k-1.
    String[] eventResult = new String[max + 1];
    Arrays.fill(eventResult, null);
    for (Iterator iterator = nums.entrySet().iterator(); iterator.hasNext();) {
      Map.Entry oe = (Map.Entry)iterator.next();
      eventResult[((Integer) oe.getKey()).intValue()] = (String) oe.getValue();
    }

    return eventResult;
  }

  /**
   * Renumbers y/Y parameters to consecutive positions and leaves every other key unchanged.
   * Distinct numbers are sorted as BigIntegers and mapped to 0..k-1. For example, y3, y3_color,
   * Y10_event and y7 become y0, y0_color, Y2_event and y1. Letter case is kept, and "y03" and "y3"
   * both map to y0, so one value replaces the other.
   */
  private static Map indexParameters(Map prms) {
    Pattern p = Pattern.compile("^([yY])(\\d+)(_event|_node|_color|_min|_max|_period)?$");
    SortedMap numbers = new TreeMap();
    for (Iterator iterator = prms.keySet().iterator(); iterator.hasNext();) {
      Matcher m = p.matcher((String) iterator.next());
      if (m.matches())
        numbers.put(new BigInteger(m.group(2)), null);
    }
    Map positions = new HashMap();
    int pos = 0;
    for (Iterator iterator = numbers.keySet().iterator(); iterator.hasNext();)
      positions.put(iterator.next(), Integer.valueOf(pos++));
    Map result = new HashMap();
    for (Iterator iterator = prms.entrySet().iterator(); iterator.hasNext();) {
      Map.Entry oe = (Map.Entry) iterator.next();
      String key = (String) oe.getKey();
      Matcher m = p.matcher(key);
      if (m.matches())
        key = m.group(1) + positions.get(new BigInteger(m.group(2))) + (m.group(3) == null ? "" : m.group(3));
      result.put(key, oe.getValue());
    }
    return result;
  }

  /**
   * Same lookup as getStringArray, but absent or unparseable entries become NaN; doGet passes
   * these per trace as min and max.
   */
  public static double[] getDoubleArray(Map prms, String patternStr, int cg) {
    String[] strArray = getStringArray(prms, patternStr, cg);
    double result[] = new double[strArray.length];
    Arrays.fill(result, Double.NaN);
    for (int i = 0; i < strArray.length; i++) {
      if (strArray[i] != null) {
        try {
          result[i] = Double.parseDouble(strArray[i]);
        } catch (Exception e) {
          ;
        }
      }
    }
    return result;
  }

  /**
   * Uses the X-Forwarded-For header as a whole if it is present, otherwise the remote address, and
   * tries a reverse lookup. If the lookup throws, for example on a comma-separated header list,
   * the raw string is returned. The result identifies the DaqUser.
   */
  public String clientHostName(HttpServletRequest req) {
    String ha = req.getHeader("X-Forwarded-For");
    if (ha == null)
      ha = req.getRemoteAddr();
    try {
      ha = InetAddress.getByName(ha).getHostName();
    } catch (Exception e) {}
    return ha;
  }

  /**
   * Reads the display and output options, each falling back to a default when missing or
   * unparseable. It then resolves each device's node and event, starts the DAQ jobs, and finally
   * renders either the SVG or the text output. Every 101st request also triggers System.gc.
   */
  public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
    long t = System.currentTimeMillis();
    String delim = "\t";
    String how2plot = request.getParameter("how2plot");
    if (how2plot == null)
      how2plot = "average";

    boolean zipup = "on".equalsIgnoreCase(request.getParameter("zip"));
    boolean gzip = "on".equalsIgnoreCase(request.getParameter("gzip"));
    int skipXN = 0;

    int fontOffset;
    try {
      fontOffset = Integer.parseInt(request.getParameter("fontSize"));
    } catch (Throwable t1) {
      fontOffset = 0;
    }

    float lineWidth = 1.0f;
    try {
      lineWidth = Float.parseFloat(request.getParameter("lineWidth"));
    } catch (Throwable t1) {
      lineWidth = 1.0f;
    }

    int skipNext = 0;
    try {
      skipNext = Integer.parseInt(request.getParameter("skipNext"));
    } catch (Throwable t1) {
      skipNext = 0;
    }

    long t0,
        t1;

    // t0 and t1 are required epoch milliseconds; a missing or invalid value returns status 417.
    // Reversed times are swapped, and a window longer than 31536000000 ms (365 days) has t0 moved
    // forward to match.
    try {
      t0 = Long.parseLong(request.getParameter("t0"));
      t1 = Long.parseLong(request.getParameter("t1"));
      String sx = request.getParameter("x");
      if (t1 < t0) {
        long tmp = t0;
        t0 = t1;
        t1 = tmp;
      }

      if (t1 - t0 > 31536000000L) {
        t0 = t1 - 31536000000L;
      }
    } catch (Exception e) {
      response.sendError(417);
      return;
    }

    boolean textMode = !"true".equals(request.getParameter("svg"));
    boolean html = "true".equals(request.getParameter("html"));

    // After renumbering, all the arrays share positions. The event, min and max keys use an
    // uppercase Y, while the name, node, color and period keys use a lowercase y.
    Map prms = indexParameters(request.getParameterMap());
    String[] evt = getStringArray(prms, "^Y(\\d+)_event$", 1);
    String[] devName = getStringArray(prms, "^y(\\d+)$", 1);
    String[] n = getStringArray(prms, "^y(\\d+)_node$", 1);
    String[] colors = !textMode ? getStringArray(prms, "^y(\\d+)_color$", 1) : null;
    double[] min = !textMode ? getDoubleArray(prms, "^Y(\\d+)_min$", 1) : null;
    double[] max = !textMode ? getDoubleArray(prms, "^Y(\\d+)_max$", 1) : null;

//Because device names could be replaced in case name in case of missed logger device name may be watched
//we need to hold original names
    String[] watchedDevNames = new String[devName.length];
    // The copy keeps the spelling the user gave; labels, trace ids and headers use it, while
    // devName is uppercased and trimmed for the request.
    System.arraycopy(devName, 0, watchedDevNames, 0, watchedDevNames.length);

    String[] periodStr = getStringArray(prms, "^y(\\d+)_period$", 1);
    int[] period = new int[periodStr.length];
    // Converts to seconds: "30sec" gives 30, "5min" gives 300 and "2h" gives 7200; anything
    // unmatched, or any missing entry, gives 0.
    for (int i = 0; i < periodStr.length; i++) {
      if (periodStr[i] != null) {
        Matcher m = periodPattern.matcher(periodStr[i]);
        if (m.matches()) {
          period[i] = Integer.parseInt(m.group(1));
          if (m.group(2).equals("min"))
            period[i] *= 60;
          if (m.group(2).equals("h"))
            period[i] *= 3600;
        } else
          period[i] = 0;
      }
    }

// Normalization
    for (int i = 0; i < evt.length; i++) {
      if (evt[i] != null && (evt[i].trim().length() == 0 ||
                             "undefined".equalsIgnoreCase(evt[i]) ||
                             "u".equalsIgnoreCase(evt[i]) ||
                             "null".equalsIgnoreCase(evt[i])))
        evt[i] = null;
    }

    for (int i = 0; i < devName.length; i++) {
      if (devName[i] != null) {
        devName[i] = devName[i].toUpperCase();

//Cut Qualifiers
        if (devName[i].trim().length() != 0 && devName[i].indexOf('[') >= 0) {
          StringTokenizer st = new StringTokenizer(devName[i].toUpperCase().trim(), ">[]");
          devName[i] = st.nextToken();
          if (st.hasMoreTokens())
            devName[i] += ">" + st.nextToken();
        }

        // With no node given, the device's info children are read as logger entries to pick both
        // the node and the event.
        if (n[i] == null || "null".equalsIgnoreCase(n[i])) {

//Getting info(s)
          Element info = new Element("info");
          info.setAttribute("name", devName[i]);
          DLPNodes.addDeviceInfo(info);

          SortedMap evt2node, evt2data;
          evt2data = new TreeMap();
          evt2node = new TreeMap();
          for (Element ech : (List<Element>) info.getChildren()) {
            String str;
            // Entries whose logger_source is Backup or ArKiv, or contains "Tev", are skipped.
            if ("Backup".equalsIgnoreCase(str = ech.getAttributeValue("logger_source")) || "ArKiv".equalsIgnoreCase(str) || str.indexOf("Tev") >= 0)
              continue;
            if ((str = ech.getAttributeValue("event")) == null) continue;
            // For "p" events, the number between the first and last comma becomes a sorted key;
            // "p,1000,true" is stored under 1000.
            if (str.startsWith("p")) {
              evt2data.put(
                  new Integer(str.substring(str.indexOf(",") + 1, str.lastIndexOf(","))),
                  ech.getAttributeValue("source_id")
              );
              evt2node.put(str, ech.getAttributeValue("source_id"));

            } else if (str.startsWith("e")) {
              evt2node.put(str, ech.getAttributeValue("source_id"));
            } else {
              evt2node.put(str, ech.getAttributeValue("source_id"));
            }
          }
          try {
//Find node for specified event
            if (i < evt.length) {
              // With no event given, the smallest-numbered "p" entry is used as "p,<n>,true".
              // Failing that, the node of the last event string in sorted order is used and the
              // event stays null.
              if (evt[i] == null) {
                if (evt2data != null && evt2data.size() > 0) { //First Primary event
                  evt[i] = "p," + evt2data.firstKey() + ",true";
                  n[i] = (String) evt2data.get(evt2data.firstKey());
                } else if (evt2node != null && evt2node.size() > 0) {
                  n[i] = (String) evt2node.get(evt2node.lastKey());
                  evt[i] = null;
                }
              } else {
                // An explicit event must match an event string from the info exactly; otherwise
                // the throw is caught below, the node stays null, and the device is later listed
                // as not logged.
                n[i] = (String) evt2node.get(evt[i]);
                if (n[i] == null) {
                  throw new RuntimeException("Cannot find appropriate node for event " + evt[i] + " for device " + devName[i]);
                }
              }
            } else {
              // If evt is shorter than devName, it is widened and this device takes the first
              // event in sorted order; with no events, firstKey throws and the node stays null.
              n[i] = (String) evt2node.get(evt2node.firstKey());
              String[] tmp = new String[devName.length];
              Arrays.fill(tmp, null);
              if (evt.length > 0)
                System.arraycopy(evt, 0, tmp, 0, evt.length);
              tmp[i] = (String) evt2node.firstKey();
              evt = tmp;
            }
          } catch (Exception e) {
            System.err.println("Exception in event determining:" + e.toString());
            e.printStackTrace();
            System.err.println("evt2data is \n" + evt2data);
            System.err.println("evt2node is \n" + evt2node);
          }
        }
      }
    }

//************Prepare
    double how_much;
    try {
      how_much = Double.parseDouble(request.getParameter("how_much"));
    } catch (Exception e) {
      how_much = -1.0;
    }

    // For example, a 3600000 ms span with how_much 1 and xRes 800 gives a step of 4500 ms; with
    // the default -1, the step is -4500.
    long step = (long) ((t1 - t0) * how_much) / xRes;
    List jobs = new ArrayList();
    List traceColors = null;
    List labels = null, dataBuffers = null;
    Element traceNames = null, yLabels = null, plotArea = null;
    List hdrs = null;
    OutputStream out;
    Object notifier = null;
    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy HH:mm:ss (SSS)");
    // In HTML, each delimiter closes one table cell and opens the next.
    if (html) delim = "</td><td>";
    Document svgImage = null;
    List dispositions = new ArrayList();

    if (!textMode) {
      SimpleDateFormat dateFormat = getDateFormat(t0, t1);
      svgImage = getTemplate("template.svg");
      Element xLabels, label;
      xLabels = GeneralUtils.findById(svgImage, "xLabels");
      String fSize = Integer.toString(16 + fontOffset);
      // Labels XL0 to XL4 mark the quarters of the window; a 4-hour window starting at t0 shows t0
      // and then each following hour as HH:mm.
      for (int i = 0; i < 5; i++) {
        label = GeneralUtils.findById(svgImage, "XL" + i);
        label.addContent(dateFormat.format(new java.util.Date(t0 + ((t1 - t0) * i) / 4)));
        label.setAttribute("style", "fill:black;font-size:" + fSize + ";stroke:black");
      }

      GeneralUtils.findById(svgImage, "StartTime").addContent("start time: " + sdf.format(new java.util.Date(t0)));
      GeneralUtils.findById(svgImage, "FinishTime").addContent("finish time: " + sdf.format(new java.util.Date(t1)));
      traceColors = new ArrayList();
      labels = new ArrayList();
      traceNames = GeneralUtils.findById(svgImage, "traceNames");
      yLabels = GeneralUtils.findById(svgImage, "yLabels");
      plotArea = GeneralUtils.findById(svgImage, "plotArea");
    } else {
      dataBuffers = new ArrayList();
      hdrs = new ArrayList();
      notifier = new Object();
    }
//***********
    double minLim = getMinLimit(request);
    double maxLim = getMaxLimit(request);

    DaqUser user = DaqWho.getWebAppDaqUser(request.getContextPath().substring(1), clientHostName(request));

    // queues holds one list per node; queuesByJobs maps each job to its node's list, and that map
    // is what liveJobsCounter receives.
    Map queues = new HashMap();
    Map queuesByJobs = new HashMap();

    List notLoggedDevices = new LinkedList();

    for (int i = 0; i < devName.length; i++) {
      if (devName[i] != null && devName[i].length() != 0) {
        DataLoggerSource source;
        try {
          pln("DataLoggerSource[" + i + "]: " + n[i]);
          // Devices without a node keep their original name in notLoggedDevices and get no job.
          if (n[i] == null || n[i].trim().equals("null")) {
            notLoggedDevices.add(watchedDevNames[i]);
            continue;
          }
          source = new DataLoggerSource(Integer.parseInt(n[i]));
        } catch (Exception e) {
          // A node that is not an integer, including a number-format failure, is passed to the
          // string constructor instead.
          source = new DataLoggerSource(n[i]);
        }

        DLPServletDisposition csd = null;
        Element label = null, trace = null;
        if (!textMode) {
          DLPServletDisposition d;
          // jobs.size() counts the jobs already started, so devices that were skipped leave no gap
          // in the legend grid.
          label = getSVGLabel(jobs.size(), watchedDevNames[i], source.getName(), colors[i]);
          traceNames.addContent(label);
          trace = getTrace(watchedDevNames[i], colors[i]);
          plotArea.addContent(trace);
          d = new DLPServletDisposition(trace, t0, t1, step, how2plot, min[i], max[i]);
          csd = d;
          labels.add(label);
          d.setLineWidth(lineWidth);
        } else {
          LinkedList lst = new LinkedList();
          dataBuffers.add(lst);
          // Each device gets its own line buffer, which is shared with its disposition and later
          // drained by the text writers.
          DLPServletDisposition d = new DLPServletDisposition(lst, delim, notifier, t0);
          if (skipNext != 0)
            d.setSkipNext(skipNext);
          csd = d;
          hdrs.add("Time" + delim + htmlText(watchedDevNames[i] + '(' + source.getName() + ')', html));
        }
//Set boundary values
        DelegatingCallbackDisposition cdd = new DelegatingCallbackDisposition(csd);
        // The limits are set on the inner disposition after it is wrapped; the job itself only
        // sees the wrapper.
        csd.setMax2Test(maxLim);
        csd.setMin2Test(minLim);
        if ("true".equals(request.getParameter("treat_NaN_as_Zero")))
          csd.setNaNisZero(true);
//Prepare job!
        DataLoggerPlotRequest datareq = new DataLoggerPlotRequest(devName[i], cdd);

/**
 * Assumes Start Date, and Finish date (both in milliseconds),
 * boolean tag for delta filter using, integer values for continuous, filter, margin
 */
        LoggerRetrievalEvent retreq = new LoggerRetrievalEvent(
            new Date(t0), new Date(t1), false,
            (period != null && period.length > i) ? period[i] : 0,
            0, 0, -1, evt[i]);

        DaqJob job;
        try {
          job = new DaqJob(
              source, //DAQDataSource
              cdd, //DaqCallbackDisposition
              datareq, //DataSourceRequest
              retreq, //DaqRetrievalEvent
              user, //DaqUser
              new DaqJobControl(null, null, null, true) //DaqJobContorl

          );
          // The disposition is added before start and the job after it, and each job's setup is
          // waited on before the next device is handled.
          if (!queues.containsKey(n[i]))
            queues.put(n[i], new LinkedList());

          if (!textMode)
            traceColors.add(colors[i]);
          dispositions.add(csd);
          job.start();

          jobs.add(job);
          queuesByJobs.put(job, queues.get(n[i]));
          job.waitForSetup();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }

    boolean hasData;
    if (!textMode) {
      hasData = false;
      // Waits on the jobs in start order, pairing each with the front entries of the dispositions,
      // labels and traceColors lists. If waiting throws, those front entries are dropped and the
      // wait is retried.
      while (jobs.size() > 0) {
        try {
          DaqJob job = (DaqJob) jobs.remove(0);
          boolean stop;
          stop = false;
          do {
            try {
              job.waitForSetup();
              job.waitForCompletion();
              stop = true;
            } catch (Exception e) {
              e.printStackTrace();
              traceColors.remove(0);
              labels.remove(0);
              dispositions.remove(0);
            }
          } while (!stop);

          DLPServletDisposition d = (DLPServletDisposition) dispositions.remove(0);
          // skipXN counts only the traces that kept axis labels and is used as their offset slot.
          if (afterCompleted(
              d,
              (Element) labels.remove(0),
              (String) traceColors.remove(0),
              plotArea, traceNames, yLabels, skipXN, fontOffset))
            ++skipXN;

          if (d.getDots() > 0)
            hasData = true;
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      // The cache is cleared before loading so noData.svg is actually parsed, and cleared again
      // after so the next request re-reads template.svg.
      if (!hasData) {
        template = null;
        svgImage = getTemplate("noData.svg");
        template = null;
      }

      sendSVG(request, response, svgImage);
      log.fine("time for SVG request: " + (System.currentTimeMillis() - t));
    } else {
      out = response.getOutputStream();
      if (html) {
        response.setContentType("text/html");
        // Opens the first table row, which holds the header written by processTextOutput.
        out.write("<html><TITLE>Data logger servlet output</TITLE><body><h3 align=left>Start time:\n".getBytes());
        out.write(sdf.format(new Date(t0)).getBytes());
        out.write("</h3><table><tr style='background:#ededf8'><td>\n".getBytes());
      } else {
        if (zipup) {
          String fname = request.getParameter("zipped_file_name");
          if (fname == null || fname.trim().length() == 0)
            fname = "dataLogger.txt";
          response.setContentType("application/zip");
          // Everything goes into a single entry at compression level 9, named by zipped_file_name
          // or "dataLogger.txt".
          out = new ZipOutputStream(out);
          ((ZipOutputStream) out).setLevel(9);
          ((ZipOutputStream) out).putNextEntry(new ZipEntry(fname));
        } else if (gzip) {
          response.setContentType("application/x-gzip");
          out = new GZIPOutputStream(out);
        } else {
          response.setContentType("text/plain");
        }
        out.write(("Start time: " + sdf.format(new Date(t0)) + "\n").getBytes());
      }

      // The block-per-device layout is used only for non-HTML output and only when seq=true.
      if (html == false && "true".equals(request.getParameter("seq"))) {
        seqProcessTextOutput(out, delim, jobs, notifier, dataBuffers, hdrs, queuesByJobs, dispositions);
      } else {
        // Devices with no logger get "(No Logger)" headers after the logged ones, but no buffers.
        if (notLoggedDevices.size() > 0) {
          for (int m = 0; m < notLoggedDevices.size(); m++)
            hdrs.add("Time" + delim + htmlText(String.valueOf(notLoggedDevices.get(m)), html) + "(No Logger)");
          notLoggedDevices = null;
        }
        processTextOutput(out, delim, jobs, notifier, dataBuffers, html, ("true".equals(request.getParameter("fillBy9"))), hdrs, queuesByJobs, dispositions);
      }

      if (html)
        out.write("</table></body></html>".getBytes());

      log.info("time for request: " + (System.currentTimeMillis() - t));
      // The zip entry must be closed before the stream so that the archive is finished.
      if (zipup && !html) {
        ((ZipOutputStream) out).closeEntry();
      }
      out.close();
    }

//do Garbage Collection
    reqCounter++;
    // The counter resets when it reaches 101, so System.gc runs on every 101st request.
    if (reqCounter > 100) {
      reqCounter = 0;
      System.gc();
    }
  }

  /**
   * Prints its argument to standard output; doGet uses it to trace which node each device uses.
   */
  public static void pln(Object pStr) {
    System.out.println(pStr);
  }

  /**
   * Ampersands are escaped first so that the entities added afterwards are not escaped again;
   * non-HTML text is returned unchanged.
   */
  private static String htmlText(String s, boolean html) {
    if (!html)
      return s;
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        .replace("\"", "&quot;").replace("'", "&#39;");
  }

  /**
   * POST uses the same parameters and handling as GET.
   */
  public void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException {
    doGet(req, resp);
  }

//Detects Firefox or Chrome (version 1.5 or later) from the user agent
  final static boolean isFx(HttpServletRequest req) {
    boolean fx = false;
    Matcher mm;
    // Uses the first Chrome or Firefox match in the lowercased user agent; because versions are
    // whole numbers, "firefox/3" passes the 1.5 test and "firefox/1" does not.
    if ((mm = firefoxSniffer.matcher(req.getHeader("user-agent").toLowerCase())).find()) {
      try {
        double v = 0.0;
        if (mm.group(1) != null)
          v = Double.parseDouble(mm.group(1));
        else if (mm.group(2) != null)
          v = Double.parseDouble(mm.group(2));
        fx = v >= 1.5;
      } catch (Exception e) {}
    }
    return fx;
  }

  /**
   * A static counter shared by all instances; doGet uses it to trigger a garbage collection every
   * 101 requests.
   */
  private transient static int reqCounter = 0;
}
