/*
 * Fetches array data-logger readings from a server over HTTP. It decodes a gzip-compressed object
 * stream of delta-encoded value and time arrays into a time-sorted map, then shows the result as a
 * text table, a 3D mountain-range view and a bar graph with a table for one row at a time. proceed
 * builds the request from the node, device and index-range widgets and hands it to one of two
 * loaders. Each loader runs on the background thread held in th, fills the shared data map, then
 * calls filtering, fillTheMainTable, fillThe3D and fillTheSlice in that order. A map value is
 * either one float[] row or a List of rows sharing a timestamp, and each reader of the map handles
 * both shapes. Later actions such as diff, format change, averaging, fits and export reread data
 * and the startIdx, endIdx and devNumber fields set by proceed.
 */
package gov.velvetro.controls.applications.thinlet.TevArrayDataLogger;

import gov.velvetro.controls.applications.thinlet.BarGraphics.BarGraph;
import gov.velvetro.controls.applications.thinlet.D44.AbstractDLP;
import gov.velvetro.controls.applications.thinlet.Graphics3D.MountainRange;
import gov.velvetro.controls.applications.thinlet.Image.ImageUtils;
import gov.velvetro.controls.framework.ApplicationManager;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.io.EOFException;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

import thinlet.FrameLauncher;

public class ArrayDLP extends AbstractDLP {
  private static final long serialVersionUID = 1L;
  public void help() {
    super.help();
  }

  /**
   * Background colour applied to the index, value and coefficient cells that fillTheSlice and
   * fillRegressionTable create.
   */
  public static Color bkgroung = new Color(15132390);

  /**
   * Loads the panel layout first, because init and every later action look up widgets from that
   * layout by name; a parse failure is only printed.
   */
  public ArrayDLP() {
    try {
      add(parse("TevArrayDataLogger.xml"));
    } catch (Exception exc) {
      exc.printStackTrace();
    }
    // Base address that proceed appends "binary?..." to when it builds the data request.
    context = "http://www-bd.example/D44/";
    init();
  }

  public static void main(String args[]) {
    try {
      // The framework class is loaded and initialised with the command-line arguments before the
      // panel exists; any failure is printed and the launch still goes ahead.
      Class.forName("gov.velvetro.controls.framework.ApplicationManager");
      ApplicationManager.init(args);
    } catch (Exception exc) {
      exc.printStackTrace();
    }
    ArrayDLP dlp = null;
    // Opens a 970 by 700 window hosting a freshly built panel; the constructor runs init, so the
    // panel is ready when shown.
    FrameLauncher fl = new FrameLauncher("Array D44 Control Panel", dlp = new ArrayDLP(), 970, 700);
  }

  public void about() {
    initializeContextFromApplet();
    // The about dialog is parsed only once and then cached; if parsing fails the method returns
    // quietly, so a later call tries again.
    if (aboutDialog == null) {
      try {
        aboutDialog = parse("aboutDialog.xml");
      } catch (Exception exc) {
        return;
      }
    }
    add(aboutDialog);
  }

  public void init() {
    // The default time window is the last hour: t1 is now minus 60*60*1000 = 3,600,000 ms and t2
    // is now.
    setTime("t1", new java.util.Date(System.currentTimeMillis()-60*60*1000));
    setTime("t2", new java.util.Date());
    createAllNodesDialog();
    // Re-applies the current device name so the node list matches it before the user makes any
    // change.
    yName("y name 0", getString(find("y name 0"), "text"));
    // init mountain range
    Object bean = null;
    try {
      // The 3D view is made from an inline one-element layout, so it is laid out with weight 1 in
      // both directions like the parsed widgets; it is sized 8 pixels smaller than "3D Panel" in
      // each dimension.
      java.io.ByteArrayInputStream bais = new java.io.ByteArrayInputStream(
	  ("<bean weightx=\"1\" weighty=\"1\" bean=\"gov.velvetro.controls.applications.thinlet.Graphics3D.MountainRange\" />").getBytes());
      bean = parse(bais);
      bais.close();
      setInteger(bean, "width", getInteger(find("3D Panel"), "width")-8);
      setInteger(bean, "height", getInteger(find("3D Panel"), "height")-8);
    } catch (Exception exc) {
      exc.printStackTrace();
    }
    // mr keeps the bean instance so that fillThe3D, setAlpha, setIsometric and save3DAsJPEG can
    // call it directly.
    mr = (MountainRange) get(bean, "bean");
    add(find("3D Panel"), bean);
    // init bar graph
    try {
      // The bar graph is built the same way and also takes its size from "3D Panel", but it is
      // placed in "bar holder".
      java.io.ByteArrayInputStream bais = new java.io.ByteArrayInputStream(
	  ("<bean weightx=\"1\" weighty=\"1\" bean=\"gov.velvetro.controls.applications.thinlet.BarGraphics.BarGraph\" />").getBytes());
      bean = parse(bais);
      bais.close();
      setInteger(bean, "width", getInteger(find("3D Panel"), "width")-8);
      setInteger(bean, "height", getInteger(find("3D Panel"), "height")-8);
    } catch (Exception exc) {
      exc.printStackTrace();
    }
    bars = (BarGraph) get(bean, "bean");
    add(find("bar holder"), bean);
  }
  
  /**
   * Number of value columns per row; proceed sets it, and the row arrays and the 3D traces are
   * sized from it.
   */
  private int devNumber = 0;
  /**
   * Inclusive device index range typed by the user; table headers and labels show startIdx +
   * column, and computeFit makes one fit per index.
   */
  private int startIdx = 0;
  private int endIdx = 0;
  /**
   * Timestamp key mapped to either one float[] row or a List of rows for that key; a TreeMap keeps
   * keys ascending for table, slice and fit order.
   */
  private SortedMap<Long, Object> data = null;

  /**
   * Event of the last request; yName uses it to re-select a node with the same event after the
   * device changes.
   */
  private String levt = null;
  /**
   * Builds the export header and a query of the form
   * binary?start=..&finish=..&devices=..&loggers=..&events=.. and then starts the matching loader.
   * For device X with range 2 to 4 on an ordinary node N with event E, the query lists devices
   * X[2],X[3],X[4], loggers N,N,N and events E|E|E, and devNumber becomes 3.
   */
  public void proceed() {
    initializeContextFromApplet();

    header = new StringBuffer("Tev Array Datalogger Plotter/Extractor\n");
    header.append("time of request ").append(new java.util.Date()).append('\n');
    header.append("T1 ").append(getTime("t1")).append(", T2 ").append(getTime("t2")).append('\n');

    setString(find("data"), "text", "");
    removeAll(find("data table"));
    java.lang.StringBuffer theLink = new java.lang.StringBuffer(context);
    theLink.append("binary?start=").append(getTime("t1").getTime());
    theLink.append("&finish=").append(getTime("t2").getTime());
    
    String nodeId = null;
    boolean isQRayLogger = false;
    // A selection index of -1 means the user typed the node text rather than picking an item, so
    // the node is looked up by its upper-cased text in allNodes.
    int nodeIdx = getInteger(find("y node 0"), "selected");
    {
      if (nodeIdx == -1) {
        String node = getString(find("y node 0"), "text").toUpperCase();
        nodeId = allNodes.get(node);
      } else {
        nodeId = getString(getItem(find("y node 0"), nodeIdx), "name").trim();
      }
      if (nodeId == null || nodeId.length() == 0) {
        messageBox("cannot find node");
        return;
      } else {
        header.append("Node: ").append(nodeId).append('\n');
        // The second loader is chosen when the displayed node text contains "qray" in any case;
        // that loader returns whole arrays per device, so the device is requested once without an
        // index.
        isQRayLogger = (nodeIdx >= 0 ? getString(getItem(find("y node 0"), nodeIdx), "text") : getString(find("y node 0"), "text")).trim().toLowerCase().indexOf("qray") >= 0;
        System.out.println("Is QRAy? " + isQRayLogger);
        
      }
      theLink.append("&devices=");
    }
    devNumber = 0;
    {
      String dev = getString(find("y name 0"), "text").trim();
      if (dev.length() == 0) {
        messageBox("No devices!");
        return;
      }
      // Non-numeric start or end text throws NumberFormatException out of proceed before any
      // request is made.
      startIdx = Integer.parseInt(getString(find("y start 0"), "text"));
      endIdx = Integer.parseInt(getString(find("y end 0"), "text"));
      header.append(dev).append('[').append(startIdx).append(" : ").append(endIdx).append("]\n");
      if (!isQRayLogger) {
        for (int i = startIdx; i <= endIdx; i++) {
          if (i > startIdx)
            theLink.append(',');
          theLink.append(dev).append('[').append(i).append(']');
          devNumber++;
        }
      } else {
        theLink.append(dev);
        devNumber = 1;
      }
    }
    {
      // One logger entry is repeated per requested device, so the devices, loggers and events
      // lists have equal lengths.
      theLink.append("&loggers=");
      for (int i = 0; i < devNumber; i++) {
        if (i > 0)
          theLink.append(',');
        theLink.append(nodeId);
      }
    }
    {
      // A node with no event property leaves out the events parameter; the header then records
      // "Event: null".
      String evt = (String) getProperty(getItem(find("y node 0"), nodeIdx), "event");
      header.append("Event: ").append(evt).append('\n');
      if (evt != null) {
        theLink.append("&events=");
        for (int i = 0; i < devNumber; i++) {
          if (i > 0)
            theLink.append('|');
          theLink.append(evt);
        }
      }
      levt = evt;
    }

    if (isQRayLogger) {
      loadBinaryDataFromQRay(theLink.toString(), startIdx, endIdx);
    } else {
      loadBinaryData(theLink.toString());      
    }
  }

  /**
   * Wraps the response in an ObjectInputStream whose class check accepts only the double[] ("[D")
   * and long[] ("[J") descriptors and rejects every proxy. Any other object in the stream throws
   * InvalidClassException, which the loaders catch as a general failure, keeping only the records
   * already read.
   */
  private static java.io.ObjectInputStream openDataStream(java.io.InputStream in) throws java.io.IOException {
    return new java.io.ObjectInputStream(in) {
      protected Class<?> resolveClass(java.io.ObjectStreamClass desc) throws java.io.IOException, ClassNotFoundException {
        String name = desc.getName();
        if (!"[D".equals(name) && !"[J".equals(name))
          throw new java.io.InvalidClassException(name, "unexpected class in data stream");
        return super.resolveClass(desc);
      }
      protected Class<?> resolveProxyClass(String[] interfaces) throws java.io.IOException, ClassNotFoundException {
        throw new java.io.InvalidClassException("proxy", "unexpected class in data stream");
      }
    };
  }

  /**
   * Request window in milliseconds; map keys use the same unit, since progress compares key minus
   * t1 with t2 minus t1 directly and tables show key minus t1 in seconds.
   */
  private long t1 = -1;
  private long t2 = -1;

  /**
   * Makes yName show its "not found" message only once per load; each loader resets it after
   * starting its thread.
   */
  private boolean messageFired = false;

  /**
   * Header text built by proceed and prefixed to clipboard and file exports when the "header"
   * checkbox is selected.
   */
  private StringBuffer header = new StringBuffer();

  /**
   * Runs the download on a new thread stored in th and refuses while th is set, so only one loader
   * or reformat pass touches data at a time. The progress dialog's stop button ends the loop
   * through the interrupted() checks.
   */
  private void loadBinaryData(String inputUrl) {
    initializeContextFromApplet();
    setProgress("taking data from server", "stop taking data");
    if (th != null) {
      messageBox("thread is in progress!");
      return;
    }
    Object progress = find(progressDialog, "progress");
    final String url = inputUrl;
    t1 = getTime("t1").getTime();
    t2 = getTime("t2").getTime();

    getBounds();
    add(progressDialog);
    // The thread reads records of an int column index, a double[] of values and a long[] of times
    // until the stream ends with EOFException, which is caught silently and counts as normal
    // completion.
    th = new Thread() {
      public void run() {
        int colN = devNumber;
        data = new java.util.TreeMap();
        java.io.ObjectInputStream ois = null;
        boolean nodata = true;
        try {
          // The URL is split at '?': the part before it is the endpoint, and the query is sent as
          // the POST body rather than in the URL.
          String url1 = url.substring(url.indexOf('?') + 1);
          String url2 = url.substring(0, url.indexOf('?'));
          java.net.URL dataURL = new java.net.URL(url2);
          java.net.HttpURLConnection conn = (java.net.HttpURLConnection) dataURL.openConnection();
          conn.setDoInput(true);
          conn.setDoOutput(true);
          conn.connect();
          java.io.OutputStream os = conn.getOutputStream();
          os.write(url1.getBytes());
          os.close();
          if (conn.getResponseCode() != 200) {
            throw new Exception("Response Code from binary Servlet is bad:" + conn.getResponseCode());
          }
          ois = openDataStream(new java.util.zip.GZIPInputStream(conn.getInputStream()));
          int old = 0;
          try {
            while (true) {
              int trace = ois.readInt();
              // Checking for a stop request after each read leaves partly read records out while
              // keeping every complete one already stored.
              if (interrupted())
                break;
              double[] rawdata = (double[]) ois.readObject();
              if (interrupted())
                break;
              long[] ms = (long[]) ois.readObject();
              if (interrupted())
                break;
              nodata = false;
              // Both arrays are delta-encoded: each element after the first is added to the
              // running sum of the ones before it. Values {5, 1, -2} become 5, 6, 4, and the times
              // are summed the same way.
              for (int j = 0; j < rawdata.length; j++) {
                if (j != 0) {
                  rawdata[j] += rawdata[j-1];
                  ms[j] += ms[j-1];
                }
                // The key is the summed time divided by 1000, which puts it in the same units as
                // t1 and t2.
                Long ts = new Long(ms[j]/1000);
                float[] arr = null;
                // A new key gets one row of colN NaNs; the value later fills only the column given
                // by trace, so the other columns stay NaN until their own records arrive.
                if (!data.containsKey(ts)) {
                  arr = new float[colN];
                  java.util.Arrays.fill(arr, Float.NaN);
                  data.put(ts, arr);
                } else {
                  Object o = data.get(ts);
                  // When a key already has several rows, the value goes into the first row whose
                  // column trace is still empty; if every row has that column filled, a new NaN
                  // row is appended.
                  if (o instanceof java.util.List) {
                    java.util.ArrayList dataArrays = (java.util.ArrayList) o;
                    for (int i = 0; i < dataArrays.size(); i++) {
                      float[] arr1 = (float[]) dataArrays.get(i);
                      if (Float.isNaN(arr1[trace])) {
                        arr = arr1;
                        break;
                      }
                    }
                    if (arr == null) {
                      arr = new float[colN];
                      java.util.Arrays.fill(arr, Float.NaN);
                      dataArrays.add(arr);
                      dataArrays.trimToSize();
                    }
                  } else if (o instanceof float[]) {
                    // A single row with the column already filled is turned into a List of two
                    // rows. For example, two trace-0 samples with the same key give rows {v1, NaN,
                    // ...} and {v2, NaN, ...}. A trace of colN or more throws, and the outer catch
                    // stops the read.
                    if (Float.isNaN(((float[])o)[trace])) {
                      arr = (float[]) o;
                    } else {
                      java.util.ArrayList dataArrays = new java.util.ArrayList();
                      dataArrays.add(o);
                      arr = new float[colN];
                      java.util.Arrays.fill(arr, Float.NaN);
                      dataArrays.add(arr);
                      dataArrays.trimToSize();
                      data.put(ts, dataArrays);
                    }
                  }
                }
                arr[trace] = (float) rawdata[j];
              }
              // The bar moves only when the percentage has grown by more than 1. For example, t1 =
              // 0, t2 = 1000 and a last key of 250 give 25.
              if (100*(ms[ms.length-1]/1000-t1)/(t2-t1) - old > 1) {
                setInteger(progress, "value", old = (int) (100*(ms[ms.length-1]/1000-t1)/(t2-t1)));
              }
            }
          } catch (OutOfMemoryError exc) {
            messageBox("Out of memory taking data!");
          }
          ois.close();
        } catch (EOFException exc) {
        } catch (Exception exc) {
          exc.printStackTrace();
        } finally {
          if (ois != null)
            try {
            ois.close();
          } catch (Exception eee) {
          }
          ois = null;
        }
        // nodata stays true unless at least one complete record was read; in that case the dialog
        // closes and th is cleared so the next request can start.
        if (nodata) {
          remove(progressDialog);
          messageBox("No data");
          th = null;
          return;
        }

        // Filtering runs before any view is filled so that the table, 3D view and slice all show
        // the same filtered rows; time 0 makes fillTheSlice start at the first key.
        filtering(data);

        fillTheMainTable(data, progress);
        fillThe3D(data, progress, t1);

        fillTheSlice(data, 0);

        remove(progressDialog);
        // Clearing th is what lets proceed, dataFormatChange and switchTime run again.
        th = null;
      }
    };
    th.start();
    messageFired = false;
  }

  /**
   * Same transport and checks as loadBinaryData, but each record carries one device's samples, and
   * the samples that share a key form one array row. Only positions from through to of that row
   * are kept, so rows end up to - from + 1 wide.
   */
  private void loadBinaryDataFromQRay(String inputUrl, final int from, final int to) {
    initializeContextFromApplet();
    setProgress("taking data from server", "stop taking data");
    if (th != null) {
      messageBox("thread is in progress!");
      return;
    }
    Object progress = find(progressDialog, "progress");
    final String url = inputUrl;
    t1 = getTime("t1").getTime();
    t2 = getTime("t2").getTime();

    getBounds();
    add(progressDialog);
    th = new Thread() {
      public void run() {
        int colN = devNumber;
        data = new java.util.TreeMap();
        java.io.ObjectInputStream ois = null;
        boolean nodata = true;
        try {
          String url1 = url.substring(url.indexOf('?') + 1);
          String url2 = url.substring(0, url.indexOf('?'));
          java.net.URL dataURL = new java.net.URL(url2);
          java.net.HttpURLConnection conn = (java.net.HttpURLConnection) dataURL.openConnection();
          conn.setDoInput(true);
          conn.setDoOutput(true);
          conn.connect();
          java.io.OutputStream os = conn.getOutputStream();
          os.write(url1.getBytes());
          os.close();
          if (conn.getResponseCode() != 200) {
            throw new Exception("Response Code from binary Servlet is bad:" + conn.getResponseCode());
          }
          ois = openDataStream(new java.util.zip.GZIPInputStream(conn.getInputStream()));
          int old = 0;
          try {
            while (true) {
              int trace = ois.readInt();
              if (interrupted())
                break;
              double[] rawdata = (double[]) ois.readObject();
              if (interrupted())
                break;
              long[] ms = (long[]) ois.readObject();
              if (interrupted())
                break;
              nodata = false;

              // Groups the decoded samples of one record by key, in arrival order, into lists;
              // each key is merged into data on its own, so the HashMap's iteration order does not
              // matter.
              java.util.Map<Long, List<Float>> tmpMap = new HashMap();
              long curTs = ms[0] / 1000;
              java.util.List<Float> curList = new ArrayList();
              curList.add((float) rawdata[0]);
              tmpMap.put(curTs, curList);

              for (int j = 1; j < rawdata.length; j++) {
                rawdata[j] += rawdata[j-1];
                ms[j] += ms[j-1];
                long ts = ms[j] / 1000;
                if (ts != curTs) {
                  curTs = ts;
                  curList = new ArrayList<Float>();
                  tmpMap.put(curTs, curList);
                }
                curList.add((float) rawdata[j]);
              }
              
              for (Map.Entry<Long, List<Float>> me: tmpMap.entrySet()) {
                Long ts = me.getKey();
                List<Float> rd = me.getValue();
                // An existing List for the key is a row still being collected, so the new samples
                // are appended to it; an existing float[] means the row is already complete, and
                // the new samples for that key are skipped.
                if (data.containsKey(ts) && data.get(ts) instanceof List) {
                  List<Float> d = (List<Float>) data.get(ts);
                  d.addAll(rd);
                  rd = d;
                } else if(data.containsKey(ts))
                  continue;
                // Once the list holds more than to elements, positions from through to are copied
                // into a finished row. For example, from = 2, to = 4 and six samples give {s2, s3,
                // s4}. Shorter lists are stored as they are so later records can extend them.
                if(rd.size() > to) {
                  float arr[] = new float[to - from + 1];
                  for (int i = 0; i < arr.length; i++)
                    arr[i] = rd.get(from + i);
                  data.put(ts, arr);
                } else data.put(ts, rd);
              }
              tmpMap.clear();
              tmpMap = null;
                
              if (100 * (ms[ms.length-1]/1000 - t1) / (t2 - t1) - old > 1) {
                setInteger(progress, "value", old = (int) (100 * (ms[ms.length-1]/1000 - t1) / (t2 - t1)));
              }
            }
          } catch (OutOfMemoryError exc) {
            messageBox("Out of memory taking data!");
          }
          ois.close();
        } catch (EOFException exc) {
        } catch (Exception exc) {
          exc.printStackTrace();
        } finally {
          if (ois != null)
            try {
              ois.close();
            } catch (Exception eee) {
            }
          ois = null;
          // Runs whether reading succeeded or failed. Every List<Float> still in the map becomes a
          // float[] of to - from + 1 values padded with NaN, so after this loop every value is a
          // plain row. For example, from = 2, to = 4 with three samples gives {s2, NaN, NaN}.
          for (Map.Entry<Long, Object> me: data.entrySet()) {
            if (me.getValue() instanceof List) {
              List<Float> rd = (List<Float>) me.getValue();
              float arr[] = new float[to - from + 1];
              Arrays.fill(arr, Float.NaN);
              for (int i = 0; i < arr.length && from + i < rd.size(); i++)
                arr[i] = rd.get(from + i);
              me.setValue(arr);
            }
          }
        }
        if (nodata) {
          remove(progressDialog);
          messageBox("No data");
          th = null;
          return;
        }

        // The request used devNumber = 1; it is widened here to the row width before the views are
        // sized from it.
        devNumber = to - from + 1;
        
        filtering(data);

        fillTheMainTable(data, progress);
        fillThe3D(data, progress, t1);

        fillTheSlice(data, 0);

        remove(progressDialog);
        th = null;
      }
    };
    th.start();
    messageFired = false;
  }

  /**
   * Rebuilds the main text as tab-separated, space-padded columns: a time column padded to 25
   * characters, then one 12-character column per index. Rows in which every value is NaN or
   * infinite are dropped from both the text and the data map.
   */
  private void fillTheMainTable(SortedMap<Long, Object> data, Object progress) {
    setString(find("data"), "text", "");
    System.gc();
    int old = 0, i = 0, size = data.size();
    boolean absTime = getBoolean(find("absolute time"), "selected");
    boolean diff = getBoolean(find("diff"), "selected");
    float[] firstRow = null;
    // Relative times are shown in seconds with three decimals. For example, a key 1500 ms after t1
    // prints as 1.500.
    java.text.DecimalFormat timeDF = new java.text.DecimalFormat("########0.000");

    setProgress("putting data into table", "stop");
    setInteger(progress, "value", old);

    StringBuffer newText = new StringBuffer();
    newText.append(absTime ? "Time" : "Time(sec)");
    for (int k = 0; k < 21; k++)
      newText.append(' ');
    newText.append('\t');
    try { //catch OutOfMemoryError for huge data file
      for (int k = 0; k < devNumber; k++) {
        String str = Integer.toString(startIdx + k);
        newText.append('#').append(str);
        for (int l = 0; l < 11-str.length(); l++)
          newText.append(' ');
        newText.append('\t');
      }
      newText.append('\n');
      // With "alvin" selected, NaN and infinite values print as 9999999 instead of NaN or Inf.
      boolean alvin = getBoolean(find("alvin"), "selected");
      for (Iterator iter = data.entrySet().iterator(); iter.hasNext()
           && !Thread.interrupted();) {
        Map.Entry me = (Map.Entry) iter.next();
        // A single row is wrapped with Arrays.asList so that both value shapes can be walked the
        // same way.
        List dataArr = (me.getValue() instanceof List) ? ((List)me.getValue()) : Arrays.asList(me.getValue());
        Long time = (Long) me.getKey();
        String tt = absTime ? forParse.format(new Date(time.longValue())) : timeDF.format(0.001 * (time.longValue() - t1));
        for(Iterator arrays = dataArr.iterator();arrays.hasNext() && !Thread.interrupted();) {
          float[] arr = (float[]) arrays.next();
          boolean needToDiscard = true;
          for(int j = 0; j < arr.length; j++) {
            if(!Float.isNaN(arr[j]) && !Float.isInfinite(arr[j])) {
              needToDiscard = false;
              break;
            }
          }
          if(needToDiscard) {
            // The Arrays.asList view cannot remove elements, so a discarded single row removes the
            // whole map entry through the entry iterator instead.
            if (!(me.getValue() instanceof List)) {
              iter.remove();
              break;
            }
            arrays.remove();
            continue;
          }
          newText.append(tt);
          for(int k = tt.length(); k < 25; k++)
            newText.append(' ');
          // In diff mode every printed value is relative to the first kept row. A column whose
          // first value was NaN or infinite prints the raw value prefixed by "* ".
          if(firstRow == null && diff) firstRow = arr;
          for (int j = 0; j < arr.length && !Thread.interrupted(); j++) {
            newText.append('\t'); //separator - do not delete!
            String t = "???";
            if(Float.isNaN(arr[j]) || Float.isInfinite(arr[j])) {
              if(alvin) {
                if(Float.isNaN(arr[j])) {
                  t = "9999999";
                } else if(Float.isInfinite(arr[j])) {
                  t = "9999999";
                }
              } else {
                if(Float.isNaN(arr[j])) {
                  t = "NaN";
                } else if(Float.isInfinite(arr[j])) {
                  t = "Inf";
                }
              }
            } else {
              if(diff && firstRow != null) {
                if(Float.isNaN(firstRow[j]) || Float.isInfinite(firstRow[j])) {
                  t = "* " + df.format(arr[j]);
                } else t = df.format(arr[j] - firstRow[j]);
              } else
                t = df.format(arr[j]);
            }
            newText.append(t);
            for(int k = t.length(); k < 12; k++)
              newText.append(' ');
          }
          if (Thread.interrupted())
            break;
          newText.append('\n');
        }
        if (Thread.interrupted())
          break;
        // A List entry emptied by discards is removed from the map so later readers never find a
        // key without rows.
        if(dataArr.size() == 0) iter.remove();
        if (100 * i / size - old > 1)
          setInteger(progress, "value", old = 100 * i / size);
        i++;
      }
      setString(find("data"), "text", newText.toString());
      newText.delete(0, newText.length());
      newText = null;
      // Stores the map on the text widget as the "data map" property next to the text built from
      // it.
      putProperty(find("data"), "data map", data);
    } catch (OutOfMemoryError exc) {
      exc.printStackTrace();
      messageBox("Out of memory filling main table!");
    }
    System.gc();
  }

  /**
   * Builds one series per column across all keys, with times in seconds relative to the given t1,
   * and hands them to the mountain-range view. Only the first row of each key is used.
   */
  private void fillThe3D(SortedMap<Long, Object> data, Object progress, long t1) {
    try { //catch OutOfMemoryError 
      int old = 0, i = 0, size = data.size();
      mr.clear();
      setProgress("putting data into 3D", "stop");
      setInteger(progress, "value", old);
      java.util.ArrayList<float[]> dataFor3D = new java.util.ArrayList<float[]>();
      for (i = 0; i < devNumber; i++)
        dataFor3D.add(new float[size]);
      dataFor3D.trimToSize();
      float[] timeCounts = new float[size];

      //zeroing
      i = 0;
      old = 0;
      boolean diff = getBoolean(find("diff"), "selected");
      float[] firstRow = null;
      // The series slots are indexed by key order; a stop request leaves the remaining slots at 0.
      for (Iterator iter = data.entrySet().iterator(); iter.hasNext()
	   && !Thread.interrupted();) {
	Map.Entry me = (Map.Entry) iter.next();
	List dataArr = (me.getValue() instanceof List) ? ((List)me.getValue()) : Arrays.asList(me.getValue());
	Long time = (Long) me.getKey();
	timeCounts[i] = 0.001F * (time - t1);
	float[] arr = (float[]) dataArr.get(0);
        // In diff mode each point is relative to the first key's first row.
        if(firstRow == null && diff) firstRow = arr;
      	for (int j = 0; j < arr.length; j++) {
          if(diff)
      	    dataFor3D.get(j)[i] = arr[j] - firstRow[j];
          else dataFor3D.get(j)[i] = arr[j];
        }
	if (100 * i / size - old > 1)
	  setInteger(progress, "value", old = 100 * i / size);
	i++;
      }
      // The trace count is set before the time axis and the points are loaded.
      mr.setNumberOfTraces(devNumber);
      mr.setTimeCounts(timeCounts);
      for (i = 0; i < devNumber; i++)
	mr.setPoints(i, dataFor3D.get(i));
    } catch (OutOfMemoryError exc) {
      messageBox("Out of memory in filling 3D!");
    }
  }

  /**
   * Does nothing unless "Filtering" is selected, and stops with a message if min, max or the
   * replacement value does not parse. A value that is NaN, infinite or outside min to max either
   * drops its whole row ("filtering remove") or is replaced. For example, min 0, max 10 and value
   * -1 turn {3, 12, NaN} into {3, -1, -1}.
   */
  private void filtering(SortedMap<Long, Object> data) {
    if(!getBoolean(find("Filtering"), "selected"))
      return;
    double min = 0, max = 10;
    try { min = Double.parseDouble(getString(find("filtering min"), "text"));
    } catch (Exception exc) { messageBox("Filtering: Cannot parse minimum"); return; }
    try { max = Double.parseDouble(getString(find("filtering max"), "text"));
    } catch (Exception exc) { messageBox("Filtering: Cannot parse maximum"); return; }
    boolean remove = getBoolean(find("filtering remove"), "selected");
    float val = 0;
    if(!remove) {
      try { val = Float.parseFloat(getString(find("filtering value"), "text"));
      } catch (Exception exc) { messageBox("Filtering: Cannot parse value"); return; }
    }
    for (Iterator iter = data.entrySet().iterator(); iter.hasNext()
         && !Thread.interrupted();) {
      Map.Entry me = (Map.Entry) iter.next();
      boolean isRealList = (me.getValue() instanceof List);
      List dataArr = (me.getValue() instanceof List) ? ((List)me.getValue()) : Arrays.asList(me.getValue());
      Long time = (Long) me.getKey();
      for(Iterator arrays = dataArr.iterator();arrays.hasNext() && !Thread.interrupted();) {
        float[] arr = (float[]) arrays.next();
        boolean needToDiscard = false;
        for(int j = 0; j < arr.length; j++) {
          if((Float.isNaN(arr[j]) || Float.isInfinite(arr[j])) || arr[j] < min || arr[j] > max) { 
            if(!remove) {
              arr[j] = val;
              continue;
            }
            needToDiscard = true;
            break;
          }
        }
        if (needToDiscard) {
          // A single-row entry cannot shrink, so the entry is removed from the map; List entries
          // lose just that row, and emptied lists are removed afterwards.
          if (!isRealList) {
            iter.remove();
            break;
          }
          arrays.remove();
        }
      }
      if (Thread.interrupted())
        break;
      if (isRealList && dataArr.size() == 0)
        iter.remove();
    }
  }

  /**
   * Slice navigation state: actTime is the displayed key, prevTime and nextTime are the
   * neighbouring keys or -1 at the ends, startTime and endTime are the first and last keys, and
   * curSliceCount is the row within actTime's list.
   */
  private long nextTime = -1, prevTime = -1, startTime = -1, endTime = -1, actTime = -1;
  private int curSliceCount = 0;
  /**
   * Shows one row in "data table" and the bar graph. It first finds the first key at or after
   * time, then corrects curSliceCount across key boundaries. An index past the last row moves to
   * row 0 of the next key, and a negative index moves to the last row of the previous key. At
   * either end of the data the index is clamped instead.
   */
  private void fillTheSlice(SortedMap<Long, Object> data, long time) {
    if(data == null || data.size() == 0) return;
    this.actTime = time;
    SortedMap<Long, Object> sm = null;
    List dataArr = null;
    for(;;) {
      sm = data.tailMap(new Long(actTime));
      // With no key at or after the requested time, the method shows a message and falls back to
      // the first key and its first row.
      if (sm == null || sm.size() == 0) {
        messageBox("there is no such \ntimestamp in current dataset\n" +
			forParse.format(new Date(time)) + "\nshowing the first timestamp!");
        sm = data;
	curSliceCount = 0;
      }
      actTime = sm.firstKey().longValue();
      startTime = data.firstKey().longValue();
      endTime = data.lastKey().longValue();
      setString(find("start time"), "text", forParse.format(new Date(startTime)));
      setString(find("finish time"), "text", forParse.format(new Date(endTime)));
      setString(find("selected time"), "text", forParse.format(new Date(actTime)));
      // The slider shows the key's position as a percentage. For example, start 1000, end 3000 and
      // actTime 2000 give 50; a single key gives 0 and avoids dividing by zero.
      if(endTime == startTime) setInteger(find("time slider"), "value", 0);
      else setInteger(find("time slider"), "value", (int) ((100 * (actTime-startTime)) / (endTime-startTime)));
      sm = sm.tailMap(new Long(actTime+1));
      if (sm != null && sm.size() > 0)
        nextTime = sm.firstKey().longValue();
      else nextTime = -1;
      sm = data.headMap(new Long(actTime));
      if (sm != null && sm.size() > 0)
        prevTime = sm.lastKey().longValue();
      else prevTime = -1;
      Object o = data.get(new Long(actTime));
      dataArr = (o instanceof List) ? ((List)o) : Arrays.asList(o);
      // After moving to another key the loop runs again so that its neighbours, labels and list
      // are recomputed for the new actTime.
      if (curSliceCount >= dataArr.size()) {
        if(nextTime != -1) {
          curSliceCount = 0;
          actTime = nextTime;
          continue;
        }
        curSliceCount = dataArr.size() - 1;
      } else if(curSliceCount < 0) {
        if(prevTime != -1) {
          o = data.get(new Long(prevTime));
          dataArr = (o instanceof List) ? ((List)o) : Arrays.asList(o);
          curSliceCount = dataArr.size() - 1;
          actTime = prevTime;
          continue;
        }
        curSliceCount=0;
      }
      break;
    }
    Object table = find("data table");
    removeAll(table);
    Object row = null, cell = null;
    float[] arr = (float[]) dataArr.get(curSliceCount);
    boolean diff = getBoolean(find("diff"), "selected");
    // The diff reference is always the first row of the first key in the map.
    Object tmp = data.get(data.firstKey());
    float[] firstRow = (float[]) ((tmp instanceof List) ? ((List)tmp).get(0) : tmp);
    boolean alvin = getBoolean(find("alvin"), "selected");
    for (int i = 0; i < arr.length; i++) {
      row = create("row");
      add(table, row);
      cell = create("cell");
      setString(cell, "text", Integer.toString(startIdx + i));
      add(row, cell);
      setColor(cell, "background", bkgroung);
      cell = create("cell");
      if(alvin) {
        if(Float.isNaN(arr[i])) {
          setString(cell, "text", "9999999");
        } else if(Float.isInfinite(arr[i])) {
          setString(cell, "text", "9999999");
        } else if(diff && !(Float.isNaN(firstRow[i]) || Float.isInfinite(firstRow[i])))
          setString(cell, "text", df.format(arr[i] - firstRow[i]));
        else if(diff) setString(cell, "text", '*' + df.format(arr[i]));
        else setString(cell, "text", df.format(arr[i]));
      } else {
        if(Float.isNaN(arr[i])) {
          setString(cell, "text", "NaN");
        } else if(Float.isInfinite(arr[i])) {
          setString(cell, "text", "Inf");
        } else if(diff && !(Float.isNaN(firstRow[i]) || Float.isInfinite(firstRow[i])))
          setString(cell, "text", df.format(arr[i] - firstRow[i]));
        else if(diff) setString(cell, "text", '*' + df.format(arr[i]));
        else setString(cell, "text", df.format(arr[i]));
      }
      add(row, cell);
      setColor(cell, "background", bkgroung);
    }
    // When "show gap" is on and there are more than 12 columns, a NaN slot follows every 12
    // values. For example, 24 columns give 25 bars, with slot 12 left empty to split them into two
    // groups of 12.
    if(getBoolean(find("show gap"), "selected") && arr.length > 12) {
      float zappa[] = new float[arr.length + arr.length / 12 - 1];
      String labels[] = new String[arr.length + arr.length / 12 - 1];
      Arrays.fill(labels, "");
      for(int i = 0, j = 0; i < zappa.length; i++)
        if((i+1) % 13 == 0) zappa[i] = Float.NaN;
        else {
          zappa[i] = diff ? (arr[j] - firstRow[j]) : arr[j];
          labels[i] = Integer.toString(j + startIdx);
          j++;
        }
      bars.setTable(zappa, labels);
    } else {
      // Without gaps the labels run from startIdx to endIdx, which assumes each row has endIdx -
      // startIdx + 1 values.
      String labels[] = new String[arr.length];
      for(int i = startIdx; i <= endIdx; i++)
        labels[i-startIdx] = Integer.toString(i);
      float zappa[] = new float[arr.length];
      for(int i = 0; i < zappa.length; i++)
        if(diff) zappa[i] = arr[i] - firstRow[i];
        else zappa[i] = arr[i];
      bars.setTable(zappa, labels);
    }
    // Limits set through doSetMaxAndMin override the graph's y range on every redraw. A side left
    // as NaN takes the bound the graph computes from the current values after recount.
    if(!Float.isNaN(min) || !Float.isNaN(max)) {
      bars.recount();
      float dmin = min, dmax = max;
      if(Float.isNaN(min)) dmin = bars.getYMin();
      if(Float.isNaN(max)) dmax = bars.getYMax();
      bars.setYExtrema(dmin, dmax);
    }
    bars.repaint();
  }

  /**
   * Only moves the row index; fillTheSlice turns a step past the end of a key's list into a move
   * to the next key.
   */
  public void nextSlice() {
    curSliceCount++;
    fillTheSlice(data, actTime);
  }

  public void prevSlice() {
    curSliceCount--;
    fillTheSlice(data, actTime);
  }

  /**
   * Converts the slider percentage back to a time: start + value * (end - start) / 100. For
   * example, start 1000, end 3000 and value 25 give 1500, and fillTheSlice then shows the first
   * key at or after 1500.
   */
  public void sliderSlice() {
    curSliceCount = 0;
    fillTheSlice(data, startTime + (getInteger(find("time slider"), "value") * (endTime-startTime)) / 100);
  }

  public void switchGap() {
    fillTheSlice(data, actTime);
  }

  private BarGraph bars = null;
  private MountainRange mr = null;
  /**
   * Number format for every displayed value; dataFormatChange replaces it.
   */
  private java.text.DecimalFormat df = new java.text.DecimalFormat("#######0.000");
  /**
   * Matches the NaN and Inf tokens that checkAlvin replaces in exported text.
   */
  private java.util.regex.Pattern emptyStrings = java.util.regex.Pattern.compile("(?:(?:NaN)|(?:Inf))", java.util.regex.Pattern.MULTILINE);

  /**
   * Applies the pattern typed in "data format" on a background thread. An invalid pattern puts the
   * previous pattern back in the field and changes nothing. A valid one re-runs filtering and
   * redraws the table, 3D view and slice, then refills the fit table so the stored coefficients
   * use the new format.
   */
  public void dataFormatChange() {
    if (th != null) {
      messageBox("thread is in progress!");
      return;
    }
    th = new Thread() {
      public void run() {
        String txt = getString(find("data format"), "text");
        try {
          df = new java.text.DecimalFormat(txt);
        } catch (Exception exc) {
          setString(find("data format"), "text", df.toPattern());
          messageBox('\'' + txt + "'\n cannot be parsed!");
          th = null;
          return;
        }
        if (data != null) {
          setProgress("reformat data", "stop reformating data");
          add(progressDialog);
          filtering(data);
          fillTheMainTable(data, find(progressDialog, "progress"));
          if(!(data == null || data.isEmpty())) 
            fillThe3D(data, find(progressDialog, "progress"), data.firstKey());
          fillTheSlice(data, actTime);      
          remove(progressDialog);
        }
        float [][] fitCoefficients = (float[][]) getProperty(find("fit coefficients"), "data");
        if(fitCoefficients != null)
          fillRegressionTable(fitCoefficients);
        th = null;
      }
    };
    th.start();
  }

  /**
   * Parses the "selected time" text with forParse and jumps to the first key at or after it. If
   * the text does not parse, the field is reset to the displayed time, or emptied if nothing was
   * shown yet.
   */
  public void setCurTime() {
    String txt = getString(find("selected time"), "text");
    long time = -1;
    try {
      Date d = forParse.parse(txt);
      time = d.getTime();
    } catch (Exception exc) {
      if(actTime != -1) setString(find("selected time"), "text", forParse.format(new Date(actTime)));
      else setString(find("selected time"), "text", "");
      messageBox('\'' + txt + "'\n cannot be parsed as time!\nUse correct format, please!");
      return;
    }
    fillTheSlice(data, time);
  }

  /**
   * The angle goes to the 3D view in degrees and is echoed into the "alpha" field.
   */
  public void setAlpha(float a) {
    mr.setAlphaDeg(a);
    setString(find("alpha"), "text", Float.toString(a));
    repaint();
  }

  public void setAlpha(int a) {
    setAlpha((float)a);
  }

  /**
   * Accepts only a parseable angle from 0 to 90; otherwise a message is shown. In every case the
   * slider is then set to the view's current angle, so it matches what is displayed.
   */
  public void setAlpha() {
    float a = Float.NaN;
    try {
      a = Float.parseFloat(getString(find("alpha"), "text"));
    } catch (Exception e) {
      a = Float.NaN;
    }
    if (Float.isNaN(a))
      messageBox("Number is in incorrect format!\n" + getString(find("alpha"), "text"));
    else if (a < 0 || a > 90)
      messageBox("Allowed range for Alpha is 0 - 90 degrees!\n" + Math.toDegrees(a));
    else
      setAlpha(a);
    a = mr.getAlphaDeg();
    setInteger(find("alpha slider"), "value", (int)a);
    repaint();
  }

  /**
   * After the base class handles the name change, the method re-selects the first node whose event
   * equals the last requested event, ignoring case. If no node matches, the warning appears once
   * until the next load clears messageFired.
   */
  public void yName(String n, String value) {
    super.yName(n, value);
   if (levt != null) {
      boolean find = false;
      for (int i = 0; i < getCount(find("y node 0")); i++) {
        if (levt.equalsIgnoreCase((String) getProperty(getItem(find("y node 0"), i), "event"))) {
          find = true;
          setInteger(find("y node 0"), "selected", i);
          setString(find("y node 0"), "text", getString(getItem(find("y node 0"), i), "text"));
          break;
        }
      }
      if (!messageFired && !find) {
        messageBox("data logger with selected frequency\nnot found for this device!");
        messageFired = true;
      }
    }
  }

  /**
   * Rebuilds only the main table, for example after absolute and relative time are switched, on a
   * background thread and only when no other thread is running.
   */
  public void switchTime() {
    if (th != null) {
      messageBox("thread is in progress!");
      return;
    }
    th = new Thread() {
      public void run() {
        if (data != null) {
          setProgress("reformat data", "stop reformating data");
          add(progressDialog);
          fillTheMainTable(data, find(progressDialog, "progress"));
          remove(progressDialog);
        }
        th = null;
      }
    };
    th.start();
  }

  /**
   * Replaces every NaN and Inf token with 99999999, but only when "alvin" is selected.
   */
  private String checkAlvin(String s) {
    if(getBoolean(find("alvin"), "selected")) {
      java.util.regex.Matcher m = emptyStrings.matcher(s);
      return m.replaceAll("99999999");
    }
    return s;
  }

  /**
   * Reads the slice table back as "index \t value" lines, so clipboard and file exports contain
   * exactly what is displayed.
   */
  private String getSliceStr() {
    Object o = find("data table");
    StringBuffer sb = new StringBuffer();
    for(int i = 0; i < getCount(o); i++)
      sb.append(getString(getItem(getItem(o, i), 0), "text"))
	.append(" \t ")
	.append(getString(getItem(getItem(o, i), 1), "text"))
	.append('\n');
    return sb.toString();
  }

  /**
   * Copies the optional header plus the slice text to the system clipboard; the selection object
   * is also its own clipboard owner.
   */
  public void slice2clip() {
    Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
    StringSelection ss = new StringSelection(
	 (getBoolean(find("header"), "selected") ? header.toString() : "")
         + checkAlvin(getSliceStr()));
       cb.setContents(ss, ss);
  }

  /**
   * Copies the main table text as displayed, not the data map.
   */
  public void putAllToClipboardMain() {
    Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
    StringSelection ss = new StringSelection(
	 (getBoolean(find("header"), "selected") ? header.toString() : "")
         + getString(find("data"), "text"));
      cb.setContents(ss, ss);
  }

  private javax.swing.JFileChooser chooser = null;

  /**
   * Accepts directories and any name ending in "txt", with or without a dot before it.
   */
  private javax.swing.filechooser.FileFilter txtFilter = new javax.swing.filechooser.FileFilter() {
    public final boolean accept(java.io.File f) {
      if(f.isDirectory()) return true;
      if(f.getName().endsWith("txt")) return true;
      return false;
    }
    public final String getDescription() {
      return "text files";
    }
  };

  /**
   * Writes the optional header and the main table text in the platform default encoding. Any
   * failure, including a cancelled chooser being treated as no file, ends in a message rather than
   * an exception.
   */
  public void saveData2FileMain() {
    try {
      if(chooser == null) chooser = new javax.swing.JFileChooser();
      chooser.setFileFilter(txtFilter);

      int returnVal = chooser.showSaveDialog((java.awt.Frame)getParent());
      if(returnVal != javax.swing.JFileChooser.APPROVE_OPTION) return;

      FileOutputStream fout = new FileOutputStream(chooser.getSelectedFile());
      if(getBoolean(find("header"), "selected"))
        fout.write(header.toString().getBytes());
      fout.write(getString(find("data"), "text").getBytes());
      fout.close();
      messageBox("Saved successfully to " + chooser.getSelectedFile().getName());
    } catch(Exception ee) {
      ee.printStackTrace();
      messageBox("Not saved! reason unknown!");
    }
  }

  /**
   * Same as saveData2FileMain but writes the slice text, with the NaN and Inf replacement applied.
   */
  public void slice2file() {
    try {
      if(chooser == null) chooser = new javax.swing.JFileChooser();
      chooser.setFileFilter(txtFilter);

      int returnVal = chooser.showSaveDialog((java.awt.Frame)getParent());
      if(returnVal != javax.swing.JFileChooser.APPROVE_OPTION) return;
      
      FileOutputStream fout = new FileOutputStream(chooser.getSelectedFile());
      if(getBoolean(find("header"), "selected"))
        fout.write(header.toString().getBytes());
      fout.write(checkAlvin(getSliceStr()).getBytes());
      fout.close();
      messageBox("Saved successfully to " + chooser.getSelectedFile().getName());
    } catch(Exception ee) {
      ee.printStackTrace();
      messageBox("Not saved! reason unknown!");
    }
  }

  private javax.swing.filechooser.FileFilter jpegFilter = new javax.swing.filechooser.FileFilter() {
    public final boolean accept(java.io.File f) {
      if(f.isDirectory()) return true;
      if(f.getName().endsWith("jpg")) return true;
      return false;
    }
    public final String getDescription() {
      return "JPEG Images";
    }
  };

  /**
   * Renders the bar graph component to an image and encodes it as JPEG into the chosen file.
   */
  public void saveBarsAsJPEG() {
    try {
      if(chooser == null) chooser = new javax.swing.JFileChooser();
      chooser.setFileFilter(jpegFilter);

      int returnVal = chooser.showSaveDialog((java.awt.Frame)getParent());
      if(returnVal != javax.swing.JFileChooser.APPROVE_OPTION) return;
      
      FileOutputStream fout = new FileOutputStream(chooser.getSelectedFile());
      ImageUtils.imageToJPEG(fout, ImageUtils.imageFromComponent(bars));
      fout.close();
      messageBox("Saved successfully to " + chooser.getSelectedFile().getName());
    } catch(Exception ee) {
      ee.printStackTrace();
      messageBox("Not saved! reason unknown!");
    }
  }

  public void save3DAsJPEG() {
    try {
      if(chooser == null) chooser = new javax.swing.JFileChooser();
      chooser.setFileFilter(jpegFilter);

      int returnVal = chooser.showSaveDialog((java.awt.Frame)getParent());
      if(returnVal != javax.swing.JFileChooser.APPROVE_OPTION) return;
      
      FileOutputStream fout = new FileOutputStream(chooser.getSelectedFile());
      ImageUtils.imageToJPEG(fout, ImageUtils.imageFromComponent(mr));
      fout.close();
      messageBox("Saved successfully to " + chooser.getSelectedFile().getName());
    } catch(Exception ee) {
      ee.printStackTrace();
      messageBox("Not saved! reason unknown!");
    }
  }

  public static void pln(Object o) {
    System.out.println(o);
  }

  /**
   * Redraws the table, 3D view and slice on the calling thread after the diff checkbox changes,
   * without checking th.
   */
  public void diffChanged() {
    setProgress("reformat data", "stop reformating data");
    add(progressDialog);
    fillTheMainTable(data, find(progressDialog, "progress"));
    fillThe3D(data, find(progressDialog, "progress"), t1);
    fillTheSlice(data, actTime);
    remove(progressDialog);
  }

  public void setIsometric() {
    mr.setIsometric(getBoolean(find("isometric"), "selected"));
    repaint();
  }

  public void fit2clip() {
    Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
    StringSelection ss = new StringSelection(
	 (getBoolean(find("header"), "selected") ? header.toString() : "")
         + checkAlvin(getFitStr()));
      cb.setContents(ss, ss);
  }

  /**
   * Joins the header column texts with " \t ", then each row's cell texts the same way, one line
   * per row.
   */
  private String getFitStr() {
    Object table = find("fit coefficients");
    StringBuffer sb = new StringBuffer();
    for(int i = 0; i < getCount(getWidget(table, "header")); i++) {
      if(i != 0) sb.append(" \t ");
      sb.append(getString(getItem(getWidget(table, "header"), i), "text"));
    }
    sb.append('\n');
    for(int i = 0; i < getCount(table); i++) {
      for(int j = 0; j < getCount(getItem(table, i)); j++) {
        if(j != 0) sb.append(" \t ");
        sb.append(getString(getItem(getItem(table, i), j), "text"));
      }
      sb.append('\n');
    }
    return sb.toString();
  }

  public void fit2file()  {
    try {
      if(chooser == null) chooser = new javax.swing.JFileChooser();
      chooser.setFileFilter(txtFilter);

      int returnVal = chooser.showSaveDialog((java.awt.Frame)getParent());
      if(returnVal != javax.swing.JFileChooser.APPROVE_OPTION) return;
      
      FileOutputStream fout = new FileOutputStream(chooser.getSelectedFile());
      if(getBoolean(find("header"), "selected"))
        fout.write(header.toString().getBytes());
      fout.write(checkAlvin(getFitStr()).getBytes());
      fout.close();
      messageBox("Saved successfully to " + chooser.getSelectedFile().getName());
    } catch(Exception ee) {
      ee.printStackTrace();
      messageBox("Not saved! reason unknown!");
    }
  }

  /**
   * Walks every row of data in key order and returns {hours since t1, value in column idx} for
   * each one, so one column becomes an x/y series for a Regression.
   */
  private class DataIterator implements Iterator {
    int idx = -1;
    Iterator iter = null;
    Iterator listIter = null;
    Long lastTS = null;
    /**
     * Converts milliseconds to hours: 1000 / 3600 / 1000 = 1 / 3,600,000. For example, a key
     * 7,200,000 ms after t1 gives x = 2.0.
     */
    float khours = 1000f / 3600 / 1000;
    public DataIterator(int idx) {
      this.idx = idx;
      iter = data.entrySet().iterator();
    }
    public Object next() {
      float retval[] = new float[2];
      // When the current key's rows are used up, the iterator moves to the next map entry and
      // wraps a single row so both value shapes are walked the same way.
      if(listIter == null || !listIter.hasNext()) {
        Map.Entry me = (Map.Entry) iter.next();
        lastTS = (Long) me.getKey();
        Object o = me.getValue();
        List dataArr = (o instanceof List) ? ((List)o) : Arrays.asList(o);
        listIter = dataArr.iterator();
      }
      retval[0] = (lastTS - t1) * khours;
      retval[1] = ((float[]) listIter.next())[idx];
      return retval;
    }

    public boolean hasNext() {
      return (listIter != null && listIter.hasNext()) | iter.hasNext();
    }
    public void remove() {
      throw new java.lang.UnsupportedOperationException("remove method is optional and have no sense here!");
    }
  }

  /**
   * Coefficient column labels; fillRegressionTable uses the first fitCoefficients[0].length of
   * them, so at most seven coefficients can be labelled.
   */
  private String [] alphabet = new String[] { "A", "B", "C", "D", "E", "F", "G" } ;

  /**
   * Picks the regression by the "fit type" index 0 to 5 and fits every index from startIdx to
   * endIdx separately. The coefficients are stored on the table widget so dataFormatChange and
   * runningAverage can rebuild the table later.
   */
  public void computeFit() {
    Regression reg = null;
    switch(getInteger(find("fit type"), "selected")) {
      case 0:
        reg = AverageDeviation.getRegression();
        break;
      case 1:
        reg = MinMax.getRegression();
        break;
      case 2:
        reg = LinearRegression.getRegression();
        break;
      case 3:
        reg = ExpOneRegression.getRegression();
        break;
      case 4:
        reg = HyperbolicRegression.getRegression();
        break;
      case 5:
        reg = ParabolicRegression.getRegression();
        break;
      default:
        break;
    }
    if(reg == null) {
      messageBox("Not imlemented yet\nNeed other type of regression?\nMail request to maintainer@mail.example!");
      return;
    }

    float [][] fitCoefficients = new float[endIdx - startIdx + 1][1];
    for(int i = 0; i <= endIdx - startIdx; i ++) {
      fitCoefficients[i] = reg.compute(new DataIterator(i));
    }
    fillRegressionTable(fitCoefficients);
    putProperty(find("fit coefficients"), "data", fitCoefficients);
  }

  /**
   * Rebuilds the header as "index" plus one letter per coefficient, then adds one row per device
   * index. It reads fitCoefficients[0] for the column count, so the array must not be empty.
   */
  public void fillRegressionTable(float [][] fitCoefficients) {
    Object table = find("fit coefficients");
    removeAll(table);
    removeAll(getWidget(table, "header"));

    Object col = create("column");
    setString(col, "text", "index");
    add(getWidget(table, "header"), col);

    for(int i = 0; i < fitCoefficients[0].length; i++) {
      col = create("column");
      setString(col, "text", alphabet[i]);
      add(getWidget(table, "header"), col);
    }

    for(int i = 0; i < fitCoefficients.length; i ++) {
      Object row = create("row");
      Object cell = create("cell");
      setString(cell, "text", Integer.toString(startIdx + i));
      add(row, cell);
      setColor(cell, "background", bkgroung);
      for(int j = 0; j < fitCoefficients[i].length; j++) {
        cell = create("cell");
        if(Float.isNaN(fitCoefficients[i][j]))
          setString(cell, "text", "NaN");
        else if(Float.isInfinite(fitCoefficients[i][j]))
          setString(cell, "text", "Inf");
        else setString(cell, "text", df.format(fitCoefficients[i][j]));
        add(row, cell);
        setColor(cell, "background", bkgroung);
      }
      add(table, row);
    }
  }

  public static abstract class Regression {
    /**computes regression
     *@param iter data iterator
     *@return float[] array of coefficients
     */
    public abstract float[] compute(Iterator iter);
  }

  /**
   * Returns {mean, sample standard deviation}, computed as sqrt((Σy² - (Σy)²/n) / (n - 1)). For
   * example, y = 1, 2, 3 give a = 6 and b = 14, so the mean is 2 and the deviation is sqrt((14 -
   * 12) / 2) = 1. One point gives 0/0 = NaN for the deviation.
   */
  private static class AverageDeviation extends Regression {
    private static AverageDeviation ave = null;
    /**{@inheritDoc}
     */
    public float[] compute(Iterator iter) {
      double a=0, b=0;
      int count = 0;
      while(iter.hasNext()) {
        float []val = (float[]) iter.next();
        a += val[1];
        b += val[1] * val[1];
        count++;
      }
      return new float[] {(float)(a / count), (float) Math.sqrt((b-a*a/count)/(count-1))};
    }

    AverageDeviation() {
    }

    /**
     * One shared instance is created on first use; compute keeps only locals, so the instance
     * carries no state between fits.
     */
    public static Regression getRegression() {
      if(ave == null) ave = new AverageDeviation();
      return ave;
    }
  }

  /**
   * Returns {minimum, maximum} of y; with no points it returns {Float.MAX_VALUE,
   * -Float.MAX_VALUE}.
   */
  private static class MinMax extends Regression {
    private static MinMax mm = null;
    /**{@inheritDoc}
     */
    public float[] compute(Iterator iter) {
      float a = Float.MAX_VALUE, b = -Float.MAX_VALUE;
      while(iter.hasNext()) {
        float []val = (float[]) iter.next();
        if(a > val[1]) a = val[1];
        if(b < val[1]) b = val[1];
      }
      return new float[] {a, b};
    }

    MinMax() {
    }

    public static Regression getRegression() {
      if(mm == null) mm = new MinMax();
      return mm;
    }
  }

  /**
   * Least-squares fit of y = res[0] + res[1] * x after x is multiplied by 0.001. Subclasses
   * override transform to linearise y first. For example, scaled points (0, 1) and (1, 3) give Sxx
   * = 1 - 1/2 = 0.5 and Sxy = 3 - 4/2 = 1, so the slope is 2 and the intercept is (4 - 2) / 2 = 1.
   */
  private static class LinearRegression extends Regression {
    private static LinearRegression lr = null;
    public float[] transform(float[] inp) {
      return inp;
    }
    /**{@inheritDoc}
     */
    public float[] compute(Iterator iter) {
      double sumx = 0, sumy = 0, sumxx = 0, sumyy = 0, sumxy = 0;
      int count = 0;
      while(iter.hasNext()) {
        // transform and the x scaling change the iterator's pair in place; DataIterator builds a
        // new array for each pair, so stored data is untouched.
        float []val = transform((float[]) iter.next());
        //to transform data
        val[0] *= 0.001f;
        sumx += val[0];
        sumy += val[1];
        sumxx += val[0] * val[0];
        sumyy += val[1] * val[1];
        sumxy += val[0] * val[1];
        count++;
      }
      float [] res = new float[2];
      double Sxx = sumxx-sumx*sumx/count;
      double Sxy = sumxy-sumx*sumy/count;
      res[1] = (float) (Sxy / Sxx);
      res[0] = (float) (sumy - res[1] * sumx) / count;
      return res;
    }

    LinearRegression() {
    }

    public static Regression getRegression() {
      if(lr == null) lr = new LinearRegression();
      return lr;
    }
  }

  /**
   * Fits ln y linearly, then converts back. res[0] = e to the power of the intercept and res[1] =
   * 1 / slope, so the curve is y = res[0] * exp(x / res[1]). A non-positive y makes the logarithm
   * NaN or -Inf, and that flows into the sums.
   */
  private static class ExpOneRegression extends LinearRegression {
    private static ExpOneRegression e1r = null;
    public float[] transform(float[] inp) {
      inp[1] = (float) Math.log(inp[1]);
      return inp;
    }

    ExpOneRegression() {
    }

    public static Regression getRegression() {
      if(e1r == null) e1r = new ExpOneRegression();
      return e1r;
    }

    public float[] compute(Iterator iter) {
      float[] res = super.compute(iter);
      res[0] = (float) Math.exp(res[0]);
      res[1] = 1 / res[1];
      return res;
    }
  }

  /**
   * Fits 1/y = res[0] + res[1] * x with the linear fit and returns those coefficients unchanged.
   */
  private static class HyperbolicRegression extends LinearRegression {
    private static HyperbolicRegression hr = null;
    public float[] transform(float[] inp) {
      inp[1] = 1 / inp[1];
      return inp;
    }

    HyperbolicRegression() {
    }

    public static Regression getRegression() {
      if(hr == null) hr = new HyperbolicRegression();
      return hr;
    }
  }
  
  /**
   * Accumulates n, Σy to Σy⁴, Σx, Σxy and Σxy², with x scaled by 0.001. It solves the three normal
   * equations by elimination, so the result satisfies x = res[0] + res[1] * y + res[2] * y².
   */
  private static class ParabolicRegression extends Regression {
    private static ParabolicRegression pr = null;
    public float[] transform(float[] inp) {
      return inp;
    }
    /**{@inheritDoc}
     */
    public float[] compute(Iterator iter) {
      double b=0, c=0, f=0, m=0, p=0, r=0, s=0;
      int count = 0;
      while(iter.hasNext()) {
        float []val = transform((float[]) iter.next());
        //to transform data
        val[0] *= 0.001f;
        b += val[1];
        c += val[1] * val[1];
        f += val[1] * val[1] * val[1];
        m += val[1] * val[1] * val[1] * val[1];
        p += val[0];
        r += val[0] * val[1];
        s += val[0] * val[1] * val[1];
        count++;
      }
      // e, f, r remove the first unknown from the second equation, and l, m, s remove it from the
      // third; q = l / e then removes the second unknown, leaving res[2] alone.
      double d = b, e = c, k = c, l = f, q;
      q = d / count; e -= q * b; f -= q * c; r -= q * p;
      q = k / count; l -= q * b; m -= q * c; s -= q * p;
      q = l / e;
      float [] res = new float[3];
      res[2] = (float) ((s - r * q) / (m - f * q));
      res[1] = (float) ((r - f * res[2]) / e);
      res[0] = (float) ((p - b * res[1] - c * res[2]) / count);
      return res;
    }

    ParabolicRegression() {
    }

    public static Regression getRegression() {
      if(pr == null) pr = new ParabolicRegression();
      return pr;
    }
  }

  /**
   * Running average over a circular window of ws rows. aveList holds references to the rows inside
   * data, so averages overwrite the map's values in place. origList keeps copies of the original
   * values, so each average uses unaveraged inputs; NaN inputs are skipped, and a column with none
   * left becomes NaN.
   */
  private class Averager {
    private int ws = 5;
    private int ptr = 0;
    private int cnt = 0;
    private float [][] aveList = null;
    private float [][] origList = null;

    public Averager(int ws) {
      this.ws = ws;
      aveList = new float[ws][1];
      origList = new float[ws][1];
    }

    /**
     * When a slot's copy has a different length the array is reallocated; otherwise it is reused.
     * ptr then advances and wraps at ws.
     */
    public void push(float[] arr) {
      aveList[ptr] = arr;
      if(origList[ptr].length != arr.length) {
        float [] orig = new float[arr.length];
        System.arraycopy(arr, 0, orig, 0, arr.length);
        origList[ptr] = orig;
      } else {
        System.arraycopy(arr, 0, origList[ptr], 0, arr.length);
      }
      ptr++;
      if(ptr == ws) ptr = 0;
      if(cnt < ws) {
        cnt++;
        // The first time the window fills, the leading cnt/2 rows are averaged over the rows from
        // the start up to k + cnt/2 - 1. With ws = 5, row 0 uses rows 0 to 1 and row 1 uses rows 0
        // to 2.
        if(cnt == ws) {
          for (int k = 0; k < cnt / 2; k++) {
            for (int i = 0; i < aveList[k].length; i++) {
              float ave = 0f, count = 0f;
              for (int j = 0; j < k + cnt / 2; j++) {
                if (aveList[j].length > i && !Float.isNaN(origList[j][i])) {
                  ave += origList[j][i];
                  count += 1;
                }
              }
              aveList[k][i] = (count > 0) ? ave / count : Float.NaN;
            }
          }
        }
      }
      if (cnt == ws) {
        // Once the window is full, the row cnt/2 slots behind the newest one is averaged over all
        // ws rows. With ws = 5 and ptr = 1 that is slot 3.
        int aveIdx = ptr - 1 - cnt / 2;
        if(aveIdx < 0) aveIdx += ws;
        for (int i = 0; i < aveList[aveIdx].length; i++) {
          float ave = 0f, count = 0f;
          for (int j = 0; j < ws ; j++) {
            if (aveList[j].length > i && !Float.isNaN(origList[j][i])) {
              ave += origList[j][i];
              count += 1;
            }
          }
          aveList[aveIdx][i] = (count > 0) ? ave / count : Float.NaN;
        }
      }
    }

    /**
     * Averages the trailing rows, which never get a full centred window during push, using windows
     * that shrink by one for each later row. With fewer rows than the window size nothing has been
     * averaged yet, and the data stays unchanged.
     */
    public void finish() {
      if(cnt < ws) {
        messageBox("number of elements is less then window size!\nNothing was done!");
      } else {
        for (int k = 0; k <= ws / 2; k++) {
          int aveIdx = ptr - ws / 2 + k;
          if(aveIdx < 0) aveIdx += ws;
          for (int i = 0; i < aveList[aveIdx].length; i++) {
            float ave = 0f, count = 0f;
            for (int j = 0; j < ws - k; j++) {
              int idx = aveIdx + j - ws / 2;
              if(idx < 0) idx += ws;
              if(idx >= ws) idx = 0;
              if (aveList[idx].length > i && !Float.isNaN(origList[idx][i])) {
                ave += origList[idx][i];
                count += 1;
              }
            }
            aveList[aveIdx][i] = (count > 0) ? ave / count : Float.NaN;
          }
        }
      }
    }
  }

  /**
   * Parses the window size and pushes every row of data in key order through one Averager, then
   * finishes the tail. Because the rows change in place, the main table, slice and fit table are
   * redrawn afterwards.
   */
  public void runningAverage() {
    th = new Thread() {
      public void run() {
        String ave = getString(find("ave window"), "text").trim();
        int avewin = 0;
        try { avewin = Integer.parseInt(ave); }
        catch (Exception exc) { messageBox("window sze should be integer!");
          th = null; return; }
        if (data != null) {
          Object progress = find(progressDialog, "progress");
          setProgress("perform running average", "stop averaging data");
          add(progressDialog);
          int old = 0, i = 0, size = data.size();
          Averager averager = new Averager(avewin);
          for (Iterator iter = data.entrySet().iterator(); iter.hasNext()
               && !interrupted();) {
            Map.Entry me = (Map.Entry) iter.next();
            List dataArr = (me.getValue() instanceof List) ? ((List)me.getValue()) : Arrays.asList(me.getValue());
            Long time = (Long) me.getKey();
            for (Iterator arrays = dataArr.iterator(); arrays.hasNext(); )
              averager.push((float[]) arrays.next());
            if (100 * i / size - old > 1)
              setInteger(progress, "value", old = 100 * i / size);
            i++;
          }
          averager.finish();

          fillTheMainTable(data, find(progressDialog, "progress"));
          fillTheSlice(data, actTime);
          remove(progressDialog);
        }
        float [][] fitCoefficients = (float[][]) getProperty(find("fit coefficients"), "data");
        if(fitCoefficients != null)
          fillRegressionTable(fitCoefficients);
        th = null;
      }
    };
    th.start();
  }

  private Object maximinDialog = null;
  /**
   * User limits for the bar graph's y axis; NaN means the graph chooses that bound itself.
   * fillTheSlice reapplies them on every redraw.
   */
  private float min = Float.NaN, max = Float.NaN;
  public void setMaxAndMin() {
    if(maximinDialog == null)
      try {
        maximinDialog = parse("minimax.xml");
      } catch (Exception exc) {
        exc.printStackTrace();
        messageBox("cannot parse minimax.xml");
        return;
      }
      
    add(maximinDialog);
  }

  /**
   * Blank or unparseable fields become NaN, so that side of the axis falls back to the graph's own
   * bound.
   */
  public void doSetMaxAndMin() {
    remove(maximinDialog);
    min = Float.NaN;
    max = Float.NaN;
    try{
      min = Float.parseFloat(getString(find(maximinDialog, "min"), "text"));
    } catch (Exception ignore) {}
    try{
      max = Float.parseFloat(getString(find(maximinDialog, "max"), "text"));
    } catch (Exception ignore) {}
    float dmin = min, dmax = max;
    if(Float.isNaN(min)) dmin = bars.getYMin();
    if(Float.isNaN(max)) dmax = bars.getYMax();
    bars.setYExtrema(dmin, dmax);
    fillTheSlice(data, actTime);
  }
  
  /**
   * Cached result of probing for the javax.media.Manager class; null means the probe has not run
   * yet.
   */
  private Boolean jmfAvailable = null;

  private javax.swing.filechooser.FileFilter videoFilter = new javax.swing.filechooser.FileFilter() {
    public final boolean accept(java.io.File f) {
      if(f.isDirectory()) return true;
      if(f.getName().endsWith(".avi")) return true;
      if(f.getName().endsWith(".mov")) return true;
      if(f.getName().endsWith(".jpg")) return true;
      if(f.getName().endsWith(".png")) return true;
      if(f.getName().endsWith(".mpg")) return true;
      return false;
    }
    public final String getDescription() {
      return "video files";
    }
  };

  private Object videoDialog = null;
  /**
   * Parses the dialog once and probes the media class once per panel. Format items from index 2 on
   * are enabled only when that class loads. Proceed stays disabled until selectVideoFile sets a
   * file, and the start slider copies the time slider's position.
   */
  public void videoStart() {
    if(videoDialog == null)
      try {
        videoDialog = parse("video.xml");
      } catch (Exception exc) {
        exc.printStackTrace();
        messageBox("cannot parse video.xml");
        return;
      }
    boolean jmf = false;
    if (jmfAvailable == null) {
      try {
        Class.forName("javax.media.Manager");
        jmf = true;
      } catch(Exception ignore) {}
      jmfAvailable = new Boolean(jmf);
    } else
      jmf = jmfAvailable.booleanValue();
    for (int i = 2; i < getCount(find(videoDialog, "format")); i++) {
      setBoolean(getItem(find(videoDialog, "format"), i), "enabled", jmf);
    }
    if (jmf) {
      setString(find(videoDialog, "messages"), "text", "AVI/RGB - not compressing\nMOV/RGB - not compressing\nAVI/MJPEG -compressing\nMOV/JPEG - compressing\n");
    } else {
      setString(find(videoDialog, "messages"), "text", "To enable video formats\nplease install JMF\nhttp://java.sun.com/products/java-media/jmf/\n");
    }
    setBoolean(find(videoDialog, "Proceed"), "enabled", false);
    setInteger(find(videoDialog, "start"), "value", getInteger(find("time slider"), "value"));
    add(videoDialog);
  }

  public void proceedWithVideo() {
    remove(videoDialog);
    String fileName = getString(find(videoDialog, "fname"), "text");
    // Slider values 0 to 100 become fractions 0.00 to 1.00 of the time range; if start is after
    // stop they are swapped.
    double start = 0.01 * getInteger(find(videoDialog, "start"), "value");
    double stop = 0.01 * getInteger(find(videoDialog, "stop"), "value");
    int format = getInteger(find(videoDialog, "format"), "selected");
    if(start > stop) {
      double t = start;
      start = stop;
      stop = t;
    }
    // The extension follows the format index: 2 to 6 add .avi, 7 to 12 add .mov and 13 adds .mpg,
    // unless the name already ends with it.
    if(format >= 2 && format <= 6) if(!fileName.endsWith(".avi")) fileName += ".avi";
    if(format >= 7 && format <= 12) if(!fileName.endsWith(".mov")) fileName += ".mov";
    if(format == 13) if(!fileName.endsWith(".mpg")) fileName += ".mpg";
    String nm = fileName.substring(0, fileName.lastIndexOf("."));
    DecimalFormat df = new DecimalFormat("00000");
    int old = getInteger(find("time slider"), "value");
    setInteger(find("time slider"), "value", old);
  }

  /**
   * Stores the chosen absolute path in the dialog and enables Proceed, which videoStart left
   * disabled.
   */
  public void selectVideoFile() {
    if(chooser == null) chooser = new javax.swing.JFileChooser();
    chooser.setFileFilter(videoFilter);

    int returnVal = chooser.showSaveDialog((java.awt.Frame)getParent());
    if(returnVal != javax.swing.JFileChooser.APPROVE_OPTION) return;

    String fname = chooser.getSelectedFile().getAbsolutePath();
    setString(find(videoDialog, "fname"), "text", fname);
    setBoolean(find(videoDialog, "Proceed"), "enabled", true);
    repaint();
  }
}
