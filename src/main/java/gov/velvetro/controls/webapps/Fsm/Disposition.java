/*
 * Connects FSM data acquisition to a web viewer in one of two ways. It either starts a DAQ job
 * whose callback target is this object, or it polls device readings on a timer (run, handleEntry)
 * and builds matrix messages itself. messagePost turns each message into tagged text and queues it
 * per key ("FSM", "STATISTICS", "GRAPH", "PARSER") in servletData; getServletData drains one entry
 * per key per call. The stored display view decides whether a graph (a DataGenerator timer plus a
 * ReadDevices poller), an expression parser (RunParserThread) and statistics logging are switched
 * on, and stopJob tears all of these down. The Boolean lock passed in serializes SVG rendering
 * among instances that share the same object.
 */
package gov.velvetro.controls.webapps.Fsm;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.Message;
import gov.velvetro.controls.daq.acquire.MessagePostInterface;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.tools.FsmEmulator.ComplexExpressionParser;
import gov.velvetro.controls.tools.FsmEmulator.DefaultMatrixExpressionObject;
import gov.velvetro.controls.tools.FsmEmulator.ExpressionObject;
import gov.velvetro.controls.tools.FsmEmulator.ReadDevices;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JPanel;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * Passed as the callback target of the DAQ job, and messagePost is also called directly by the
 * local polling path, so every message reaches the queues through messagePost.
 */
public class Disposition implements MessagePostInterface {
  private int fsmID = 0;
  private int viewID = 0;
  /**
   * Maps "GRAPH" and "PARSER" to Object[] bounds for SVG rendering; for "GRAPH", element 0 is read
   * as the Dimension of the drawing area.
   */
  private HashMap bounds = null;

  private gov.velvetro.controls.tools.FsmEmulator.FsmDisplay fsmDisplay = null;
  /**
   * Period in milliseconds, used as the DAQ event interval, the polling timer period, the pause
   * between posted messages and the throttle window in isAdded.
   */
  private long updateRate = 500;
  private gov.velvetro.controls.tools.FsmEmulator.DisplayView dspView = null;
  private JPanel graphPanel = null;
  /**
   * Poller for the graph plots that read devices directly; it is replaced on every startGraphing.
   */
  private gov.velvetro.controls.tools.FsmEmulator.ReadDevices graphDevices = null;
  private gov.velvetro.controls.daq.acquire.DaqUser user = null;
  /**
   * Stays null in persistent mode, where no DaqJob is created.
   */
  private gov.velvetro.controls.daq.acquire.DaqJob job = null;

  /**
   * Monitor for panelToSVG; object identity matters, because synchronization is on the instance
   * itself, not its value.
   */
  protected Boolean lock = null;

  /**
   * lastComponent is usable here even though it is declared further down, because field
   * initializers run before the constructor body. Any failure while starting is printed, which
   * leaves the object built but with no running job.
   */
  public Disposition(Boolean l, gov.velvetro.controls.tools.FsmEmulator.FsmDisplay fsmDisplay, boolean isPersistentJob, int fsmID, int viewID, long updateRate, gov.velvetro.controls.daq.acquire.DaqUser user, HashMap bounds) {
    lock = l;

    this.fsmDisplay = fsmDisplay;
    this.user = user;
    this.fsmID = fsmID;
    this.viewID = viewID;
    this.bounds = bounds;

    this.updateRate = updateRate;

    lastComponent.put("FSM", fsmDisplay);

    try {
      if(isPersistentJob) startPersistentJob(fsmID, viewID, updateRate, true);
      else startJob(fsmID, viewID, updateRate, true);
    } catch(Exception e) {
      e.printStackTrace();
    }
  }
  
  /**
   * Builds a cached FsmItem for this FSM, pairs it with an AcceleratorSource and a DeltaTimeEvent
   * of updateRate, and starts a DaqJob that delegates its callbacks to this object.
   */
  private void startJob(int fsmID, int viewID, long updateRate, boolean isOutputSubscribed) throws Exception {
    try {
      // If getLock returns null, trim throws; the job is then never started and the constructor
      // only prints the error.
      String lock = gov.velvetro.controls.tools.FsmEmulator.FsmDataBaseHandler.getLock(fsmID).trim();
      gov.velvetro.controls.daq.items.FsmItem fsmItem = new gov.velvetro.controls.daq.items.FsmItem(fsmID, true, isOutputSubscribed, lock);

      fsmItem.setTransmission(gov.velvetro.controls.tools.FsmEmulator.FsmDefinitions.getTransmit(isOutputSubscribed));
      fsmItem.setupCaching(true, 512, 1024, 512);

      gov.velvetro.controls.daq.datasource.AcceleratorSource dataSource = new gov.velvetro.controls.daq.datasource.AcceleratorSource();
      DeltaTimeEvent event = new DeltaTimeEvent(updateRate);

      DaqJobControl jobControl = new DaqJobControl();
      job = new DaqJob(dataSource, new DelegatingCallbackDisposition(this), fsmItem, event, user, jobControl);

      job.start();

      // The view is loaded after the job starts, so messages that arrive first see whatever graph
      // and parser flags fsmDisplay already holds.
      startView(fsmID, viewID);
    } catch(Exception e) {
      throw e;
    }
  }

  /**
   * Filled in persistent mode: setup comes from getOacSetup, and readingDevices maps a key to an
   * Object[] whose element 1 holds the latest double[] reading, as run reads it.
   */
  private transient int[] setup = null;
  private transient gov.velvetro.controls.tools.FsmEmulator.ReadDevices readDevices = null;
  protected transient HashMap readingDevices = null;

  private transient double[] persistentData = null;
  
  /**
   * Kept so stopJob can cancel the polling task.
   */
  private transient Task task = null;

  /**
   * Adapts the outer run() to java.util.Timer so that polling happens on the timer thread.
   */
  public class Task extends TimerTask {
    
    transient private Disposition disposition = null;
    
    public Task(Disposition disposition) {
      this.disposition = disposition;
    }

    public void run() {
      this.disposition.run();
    }
  }
  
  /**
   * Builds this FSM's reading map, starts a ReadDevices poller that fills it every updateRate ms,
   * and schedules run 10 ms later and then every updateRate ms.
   */
  private void startPersistentJob(int fsmID, int viewID, long updateRate, boolean isOutputSubscribed) throws Exception {
    try {
      setup = gov.velvetro.controls.tools.FsmEmulator.FsmDataBaseHandler.getOacSetup();
      readingDevices = gov.velvetro.controls.tools.FsmEmulator.ComputeThread.getReadingMap(false, fsmID, setup, 0, 0);

      // readDevices is null on the first call, so this stop matters only when the method is run
      // again on the same object.
      if(readDevices != null) readDevices.stop();

      // updateRate is narrowed to int here; larger values would wrap around.
      readDevices = new gov.velvetro.controls.tools.FsmEmulator.ReadDevices(user, readingDevices, (int)updateRate);
      readDevices.start();

      java.util.Timer timer = new java.util.Timer();
      task = new Task(this);
      timer.schedule(task, 10, updateRate);

      startView(fsmID, viewID);
    } catch(Exception e) {
      throw e;
    }
  }
  
  private double last = 0;
  
  /**
   * Reads this FSM's latest reading and reacts only when element 0 differs from the previous poll.
   * The reading must hold at least ten values. A missing key or a short array throws out of the
   * TimerTask, and an uncaught exception in a java.util.Timer task ends that timer, so no further
   * polls run.
   */
  public void run() {
	// Builds the lookup key into readingDevices from setup[5] and an offset of 4 * fsmID.
	String key = ReadDevices.getUniqueString(setup[5], 12, 4 * fsmID, 40);
	double[] value = map((double[]) ((Object[]) readingDevices.get(key))[1]);
	
	// only react when the first reading value has changed since the last poll
	if(last != value[0]) {
		// handleEntry must run before last is updated, because it tests last == 0 to recognize the
		// first change.
		handleEntry(value);
		last = value[0];
		// Copies value[1..9] into slots 0..8 and value[9] again into slot 14. For example, value
		// {5, 3, 0, 0, 7, ...} gives a matrix starting {3, 0, 0, 7, ...}, which messagePost treats
		// by its slot-0 code.
		double[] matrixVals = new double[16];
		int startIndex = 0;
		for(int i = 0; i < 9; i++) {
		matrixVals[startIndex + i] = value[i + 1];
		}
		matrixVals[14] = value[9];
		messagePost(gov.velvetro.controls.daq.items.PetriNetItem.createMatrix(matrixVals, gov.velvetro.controls.tools.FsmEmulator.ComputeThread.getMatchedData(false, readingDevices, matrixVals)));
	}
  }
  
  private double lastState = 0;
  /**
   * Only codes 1, 4 and 11 in value[1] are handled, and all three read the state from value[4].
   * With any other code, a single matrix with leading code 1 is posted on the first change (last
   * == 0) and nothing later. The first handled change posts that code-1 matrix, then a code-3
   * matrix from 0 to the current state. After that, code 3 is posted from lastState to the new
   * state only when the state changes. Example: lastState 2 and value[4] 5 post {3,0,0,2,5,...},
   * which resolveData renders as <FROM>2</FROM><TO>5</TO>.
   */
  private void handleEntry(double[] value) {
		int index = value[1] == 1 ? 4 : value[1] == 4 ? 4 : value[1] == 11 ? 4: -1;
		if(index == -1 && last == 0.0) {
			double[] matrixVals = new double[]{1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};	
			messagePost(gov.velvetro.controls.daq.items.PetriNetItem.createMatrix(matrixVals, gov.velvetro.controls.tools.FsmEmulator.ComputeThread.getMatchedData(false, readingDevices, matrixVals)));
			// Spaces consecutive posts by updateRate and holds the polling thread meanwhile, so
			// the next poll is delayed; interruptions are ignored.
			try { Thread.sleep(updateRate); } catch(Exception e) { }
			return;
		} else if(index == -1) {
			return;
		}
		double currentState = value[index];

		if(last == 0) {
			double[] matrixValsInit = new double[]{1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};	
			double[] matrixVals = new double[]{3, 0, 0, 0, currentState, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
			messagePost(gov.velvetro.controls.daq.items.PetriNetItem.createMatrix(matrixValsInit, gov.velvetro.controls.tools.FsmEmulator.ComputeThread.getMatchedData(false, readingDevices, matrixValsInit)));
			try { Thread.sleep(updateRate); } catch(Exception e) { }
			messagePost(gov.velvetro.controls.daq.items.PetriNetItem.createMatrix(matrixVals, gov.velvetro.controls.tools.FsmEmulator.ComputeThread.getMatchedData(false, readingDevices, matrixVals)));
		} else if(currentState != lastState) {
			double[] matrixVals = new double[]{3, 0, 0, lastState, currentState, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
			messagePost(gov.velvetro.controls.daq.items.PetriNetItem.createMatrix(matrixVals, gov.velvetro.controls.tools.FsmEmulator.ComputeThread.getMatchedData(false, readingDevices, matrixVals)));
			try { Thread.sleep(updateRate); } catch(Exception e) { }
		}
		// Updated on every handled call, even when the state is unchanged.
		lastState = currentState;
  }

  private void handleOutput(double[] value) {
		if( value[1] == 4 || value[1] == 11) {
			int currentState = (int)value[3];
			if(currentState!=lastState) { 
				double[] matrixVals = new double[]{3, 0, 0, lastState, currentState, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
				messagePost(gov.velvetro.controls.daq.items.PetriNetItem.createMatrix(matrixVals, gov.velvetro.controls.tools.FsmEmulator.ComputeThread.getMatchedData(false, readingDevices, matrixVals)));
				try { Thread.sleep(updateRate); } catch(Exception e) { }
				lastState = currentState;
			}
		}
  }

  private double[] map(double[] pd) {
    return pd;
  }
  
  /**
   * Each part is stopped in its own try block, so a missing piece (for example job, which is null
   * in persistent mode) does not keep the rest from stopping.
   */
  public void stopJob() {
    try { job.stop(); } catch(Exception e) { }
    try { graphDevices.stop(); } catch(Exception e) { }
    try { readDevices.stop(); } catch(Exception e) { }
    try { if(task != null) task.cancel(); } catch(Exception e){ }
    try { if(generator != null) generator.stop(); } catch(Exception e) { }

    stopParser();
  }
  
  /**
   * viewID is 1-based and the database index is 0-based. A null or empty view leaves graph, parser
   * and statistics off.
   */
  private void startView(int fsmID, int viewID) {
    try {
      double[] view = gov.velvetro.controls.tools.FsmEmulator.FsmDataBaseHandler.getView(fsmID, viewID - 1);

      if(view != null && view.length > 0) {
        loadView(view);
      }
    } catch(Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The payload must be an ExpressionObject[] of at least two entries: exp[0] is the header matrix
   * and exp[1] the values. Every message is queued under "FSM", keyed to state ints[3]. After
   * that, code 3 logs a transition between the names of states ints[3] and ints[4]; codes 4 and 11
   * format output and feed the graph and parser; codes 8 and 9 log fixed statistics lines. Errors
   * are printed, and the method always returns null.
   */
  public Message messagePost(Object payload) {
    try {
      ExpressionObject[] exp = (ExpressionObject[])payload;
      double[] mat = exp[0].compressObject();
      double[] w = exp[1].compressObject();
      int[] ints = new int[mat.length];
      for(int i = 0; i < ints.length; i++) ints[i] = (int)mat[i];

      // resolveData casts this payload to DefaultMatrixExpressionObject[]. A different array type
      // fails inside addServletData, which prints the error, and the switch below still runs.
      addServletData("FSM", ints[3], payload);

      switch((int)mat[0]) {
        case 3:
          if(fsmDisplay.isStatsLogged()) addServletData("STATISTICS", 0, "" + new java.util.Date() + " | Transition : " + fsmDisplay.getStateDisplay(ints[3]).getName() + " ===>>> " + fsmDisplay.getStateDisplay(ints[4]).getName());
          break;
        case 4:
        case 11:
          {
            gov.velvetro.controls.tools.FsmEmulator.FsmDisplay.OutputDisplay od = fsmDisplay.getOutputDisplay(ints[3]);
            String[] output = new String[0];
            String outputString = "";
            int n = 0;
            // In binary format each value becomes its own line, tagged with header slots 0, 4 and
            // 5 and its position in the array.
            if(od.isBinary()) {
                boolean isSmall = true;
                for(n = 0; isSmall && n < Math.min(256, w.length); n++) {
                  isSmall = Math.abs(w[n]) < 256.0;
                }
                double[] byt = isSmall ? w : w;
                StringBuffer sb = new StringBuffer();
                for(int i = 0; i < byt.length; i++) {
                  String data = "BINARY[ " + ints[0] + ":" + ints[4] + ":" + ints[5] + "] ( " + i + ") : " + byt[i];
                  sb.append("" + new java.util.Date() + " | " + data + "\n");
                }
                outputString = sb.toString();
            } else {
              // getOutput is asked only if the output is logged, graphed or parsed; otherwise
              // outputString stays empty and the graph and parser receive no lines.
              output = od.isLogged() || fsmDisplay.isOutputGraphed() || fsmDisplay.isOutputParsed() ? od.getOutput(ints[0], ints[4], ints[5], w) : new String[0];
              StringBuffer sb = new StringBuffer();
              for(int i = 0; i < output.length; i++) {
                sb.append("" + new java.util.Date() + " | " + output[i] + "\n");
              }
              outputString = sb.toString();
            }

            // parseName and parse split the same text by lines, so names[j] and values[j] belong
            // together. Example line "<date> | TEMP : 12.5": the name is the whole trimmed line,
            // the value is 12.5.
            if(fsmDisplay.isOutputGraphed()) graphSetup.addSetting(parseName(outputString.trim()), System.currentTimeMillis(), parse(outputString.trim()));

            if(fsmDisplay.isOutputParsed()) addParserData(parseName(outputString.trim()), parse(outputString.trim()));
          }
          break;
        case 8:
          if(fsmDisplay.isStatsLogged()) addServletData("STATISTICS", 0, "" + new java.util.Date() + " | Seting");
          break;
        case 9:
          if(fsmDisplay.isStatsLogged()) addServletData("STATISTICS", 0, "" + new java.util.Date() + " | Database write");
          break;
        default:
          break;
      }
    } catch(Exception e) {
      e.printStackTrace();
    }

    return null;
  }
  
  /**
   * Key → Vector of pending strings, drained oldest first by getServletData.
   */
  protected HashMap servletData = new HashMap();
  /**
   * Key → newest resolved string. It is kept after the queue drains so that isAdded can still
   * compare against it.
   */
  protected HashMap lastData = new HashMap();
  /**
   * Time of the last accepted FSM entry, shared by all keys that contain "FSM".
   */
  private long lastAdded = System.currentTimeMillis();

  /**
   * Resolves the payload to text outside the lock, because SVG rendering can be slow. The first
   * entry for a key is always queued; later ones must pass isAdded. lastData is updated even when
   * the entry is rejected, and the method always returns true.
   */
  private boolean addServletData(String key, int state, Object d) {
    try {
      Vector v = null;
      String data = resolveData(key, state, d);

      synchronized(servletData) {
        if(!servletData.containsKey(key)) {
          v = new Vector(); v.add(data); servletData.put(key, v);
        } else {
          v = (Vector)servletData.get(key);

          if(isAdded(key, v, data)) v.add(data);
        }

        lastData.put(key, data);
      }
    } catch(Exception e) {
      e.printStackTrace();
    }

    return true;
  }

  /**
   * For keys that contain "FSM", an entry is accepted when it or the previous entry carries <FROM>
   * (code 1 and code 3 matrices); otherwise it is accepted only if more than updateRate ms have
   * passed since the last accepted entry. Example with updateRate 500: state entries at 0, 300 and
   * 600 ms are kept, dropped and kept. For other keys, only consecutive duplicates are dropped.
   * old is never null, because lastData receives a value whenever a key is first queued.
   */
  private boolean isAdded(String key, Vector v, String data) {
    boolean isAdded = true;

    if(key.indexOf("FSM") >= 0) {
      long now = System.currentTimeMillis();
      String old = v.isEmpty() ? (String)lastData.get(key) : (String)v.lastElement();

      isAdded = (old.indexOf("<FROM>") >= 0 || data.indexOf("<FROM>") >= 0) ? true : now > lastAdded + updateRate;
      // Advanced only on acceptance, so a burst of rejected entries does not push the window
      // forward.
      lastAdded = isAdded ? now : lastAdded;
    } else {
      isAdded = !data.equals(v.isEmpty() ? lastData.get(key) : v.lastElement());
    }

    return isAdded;
  }

  /**
   * For FSM keys it builds "<TYPE>...</TYPE><OUTPUT>...</OUTPUT>". Code 1 uses slot 3 for both
   * FROM and TO, code 3 uses slots 3 and 4, codes 4 and 11 give STATE from slot 3, and other codes
   * leave TYPE empty. GRAPH and PARSER panels become SVG data URIs and are remembered as the last
   * component. A GRAPH string passes through as it is, any other PARSER payload gives "", and
   * other keys keep string payloads.
   */
  private String resolveData(String key, int state, Object d) {
    String data = "";

    if(key.indexOf("FSM") >= 0){
      double[][] expObj = new double[][]{((DefaultMatrixExpressionObject[ ])d)[0].compressObject(), ((DefaultMatrixExpressionObject[ ])d)[1].compressObject()};
      String types = "<TYPE>";
      String outputs = "<OUTPUT>";

      // Display settings are looked up by the state number from header slot 3.
      boolean isShown = fsmDisplay.getStateDisplay(state).isShown();
      String format = fsmDisplay.getOutputDisplay(state).getFormat();

      if(expObj[0][0] == 1) {
        types += "<FROM>" + (int)expObj[0][3] + "</FROM>" + "<TO>" + (int)expObj[0][3] + "</TO>";
      } else if(expObj[0][0] == 3) {
        types += "<FROM>" + (int)expObj[0][3] + "</FROM>" + "<TO>" + (int)expObj[0][4] + "</TO>";
      } else if(expObj[0][0] == 4 || expObj[0][0] == 11) {
        types += "<STATE>" + (int)expObj[0][3] + "</STATE>";
      }

      if(!isShown) {
        outputs += "<EMPTY>";
      } else {
        // 'b' is checked first, so a format containing both 'b' and 's' yields the literal
        // "bytes".
        if(format.indexOf("b") >= 0) {
          outputs += "bytes";
        } else if(format.indexOf("s") >= 0 || format.indexOf("S") >= 0) {
          StringBuffer sb = new StringBuffer();
          // Each value is taken as a character code; surrounding whitespace is trimmed and '$',
          // '_' and ':' are removed.
          for(int i = 0; i < expObj[1].length; i++) sb.append((char)expObj[1][i]);
          String d1 = sb.toString();

          d1 = d1.trim().replace("$", "").replace("_", "").replace(":", "");

          outputs += d1;
        } else {
          // Only the first value is shown, as a float. If the format contains 'i' it is truncated
          // first, so 3.7 becomes " 3.0" with 'i' and " 3.7" without it.
          for(int i = 0; i < Math.min(expObj[1].length, 1); i++) {
            outputs += " " + ((format.indexOf("i") >= 0) ? ((float)((int)expObj[1][i]) + "") : ((float)expObj[1][i] + ""));
          }
        }
      }

      data = types + "</TYPE>" + outputs + "</OUTPUT>";
    } else if(key.indexOf("GRAPH") >= 0) {
      if(d instanceof JPanel) {
        data = panelToSVG((JPanel)d, (Object[])bounds.get("GRAPH"));

        lastComponent.put(key, d);
      } else if(d instanceof String) {
        data = (String)d;
      }
    } else if(key.indexOf("PARSER") >= 0) {
      if(d instanceof JPanel) {
        data = panelToSVG((JPanel)d, (Object[])bounds.get("PARSER"));

        lastComponent.put(key, d);
      }
    } else {
      if(d instanceof String) {
        data = (String)d;
      }
    }

    return data;
  }

  /**
   * Uses this instance's lock, so renders from instances that share it never overlap.
   */
  public String panelToSVG(JPanel jp, Object[] bounds) {
    return panelToSVG(lock, jp, bounds);
  }

  /**
   * Packs the panel into a temporary frame so that it has a laid-out size, renders it, cuts
   * everything before "<svg", removes every "&apos", turns double quotes into single quotes and
   * adds the data-URI prefix. Adding the panel to the frame detaches it from any earlier Swing
   * parent. If rendering throws, the result is whatever data held at that point, which is empty
   * when the factory itself failed.
   */
  public static String panelToSVG(Boolean l, JPanel jp, Object[] bounds) {
    String data = "";

    try {
      synchronized(l) {
        JFrame ff = frameIT(jp);

        data = FsmSVGFactory.panelToSVG(jp, bounds);
        int ind = data.indexOf("<svg");
        data = ind == -1 ? data : data.substring(ind);
        data = replace(data, "&apos", "");
        data = data.replaceAll("\"", "'");
        data = "data:image/svg+xml," + data;

        ff.dispose();
      }
    } catch(Exception e) {
      
    }

    return data;
  }

  /**
   * Key → latest renderable object (FsmDisplay, GraphSetup or JPanel), used to redraw a view in
   * full.
   */
  protected HashMap lastComponent = new HashMap();

  /**
   * Dispatches on the runtime type of the stored object; a missing key or another type gives "".
   * The factory output is returned as it is, without the cleanup and data-URI prefix that
   * panelToSVG adds.
   */
  public String getLastComponent(String key, Object[] bounds) {
    StringBuffer sb = new StringBuffer();

    try{
      synchronized(lastComponent) {
        Object obj = lastComponent.get(key);

        String data = "";

        if(obj instanceof JPanel) {
          data = FsmSVGFactory.panelToSVG((JPanel)obj, bounds);
        } else if(obj instanceof gov.velvetro.controls.tools.FsmEmulator.FsmDisplay) {
          data = FsmSVGFactory.fsmToSVG((gov.velvetro.controls.tools.FsmEmulator.FsmDisplay)obj, bounds);
        } else if(obj instanceof GraphSetup) {
          data = FsmSVGFactory.graphToSVG((GraphSetup)obj, bounds);
        }
        sb.append(data);
      }

    } catch(Exception e) {
      pln("getLastComponent : " + e);
      e.printStackTrace();
    }

    return sb.toString();
  }
  
  /**
   * Repeats until no match is left, so matches formed by a removal are removed too. Example:
   * removing "&apos" from "&ap&aposos" leaves "&apos", which the next pass removes, giving "".
   */
  private static String replace(String str, String p, String r) {
    String strr = new String(str);

    try{
      boolean any = strr.indexOf(p) >= 0;

      while(any) {
        strr = strr.replace(p, r);
        any = strr.indexOf(p) >= 0;
      }
    } catch(Exception e) { }

    return strr;
  }

  /**
   * pack lays the panel out at its preferred size; the caller must dispose the frame.
   */
  private static JFrame frameIT(JPanel panel) {
    JFrame frame = new JFrame();
    frame.getContentPane().add(panel);
    frame.pack();
    return frame;
  }

  /**
   * The response has one slot per request. Each slot takes and removes the oldest queued entry for
   * its key, or stays null when the key is unknown or its queue is empty.
   */
  public Object[] getServletData(String[] requests) {
    Object[] response = new Object[requests.length];

    try {
      synchronized(servletData) {
        for(int i = 0; i < requests.length; i++) {
          if(servletData.containsKey(requests[i])) {
            Vector v = (Vector)servletData.get(requests[i]);
            response[i] = v.isEmpty() ? null : v.firstElement();
            if(v.size() > 0) v.removeElementAt(0);
          }
        }
      }
    } catch(Exception e) {
      e.printStackTrace();
    }

    return response;
  }

  /**
   * "FSM" always comes first. It is followed by the names of sub-views 2 to 7 (1-based positions
   * in the view list) whose width is non-zero. Example: only views 5 and 7 wide gives {"FSM",
   * "GRAPH", "PARSER"}. On error, the names gathered so far are returned.
   */
  public static String[] getServletViews(int fsmID, int viewID) {
    String[] response = null;
    Vector v = new Vector();

    v.add("FSM");

    try {
      int[] shown = new int[]{2, 3, 4, 5, 6, 7};
      String[] names = new String[]{"OUTPUT", "ERRORS", "STATISTICS", "GRAPH", "COMMAND", "PARSER"};
      boolean isShown = false;
      double[] view = gov.velvetro.controls.tools.FsmEmulator.FsmDataBaseHandler.getView(fsmID, viewID - 1);

      isShown = view != null && view.length > 0;

      gov.velvetro.controls.tools.FsmEmulator.DisplayView dispView = new gov.velvetro.controls.tools.FsmEmulator.DisplayView();

      if(isShown) dispView.expand(0, view);

      for(int i = 0; isShown && i < shown.length; i++) {
        if(((gov.velvetro.controls.tools.FsmEmulator.DisplayView.View)dispView.view.get(shown[i] - 1)).width != 0) v.add(names[i]);
      }
    } catch(Exception e) {
      e.printStackTrace();
    }

    response = new String[v.size()];
    for(int i = 0; i < response.length; i++) response[i] = (String)v.get(i);

    return response;
  }

  /**
   * Returns 1 for FSM keys, and for GRAPH keys when graphs are sent as SVG data; 2 for GRAPH keys
   * otherwise and for PARSER keys; 0 for anything else. Matching is by substring.
   */
  public static int getServletViewType(String key) {
    int type = 0;

    if(key.indexOf("FSM") >= 0 || (FsmViewerBean.isSVGGraph && key.indexOf("GRAPH") >= 0)) {
      type = 1;
    } else if(key.indexOf("GRAPH") >= 0) {
      type = 2;
    } else if(key.indexOf("PARSER") >= 0) {
      type = 2;
    }

    return type;
  }

  /**
   * Gives one value per line: the last ':'-separated field that parses as a double, or 0.0 if none
   * does. Example: "x : 3 : abc" gives 3.0, because failed fields leave the earlier value in
   * place.
   */
  private double[] parse(String output) {
    double[] values = new double[0];

    try {
      Vector v = new Vector();
      StringTokenizer st = new StringTokenizer(output, "\n");
      String line = "";
      while(st.hasMoreTokens()) {
        line = st.nextToken();
        double value = 0.0;
        StringTokenizer fields = new StringTokenizer(line, ":");
        while(fields.hasMoreTokens()) {
          try {
            value =  Double.parseDouble(fields.nextToken().trim());
          } catch(Exception e) {
            
          }
        }
        v.add(new Double(value));
      }

      values = new double[v.size()];
      for(int i = 0; i < values.length; i++) values[i] = ((Double)v.get(i)).doubleValue();
    } catch(Exception e) {

    }

    return values;
  }

  /**
   * Uses the same newline tokenizing as parse, which skips empty lines, so both arrays have the
   * same length and order.
   */
  private String[] parseName(String output) {
    String[] values = new String[0];

    try {
      StringTokenizer st = new StringTokenizer(output, "\n");
      String line = "";
      int i = 0;
      values = new String[st.countTokens()];
      while(st.hasMoreTokens()) {
        line = st.nextToken().trim();
        values[i++] = line;
      }
    } catch(Exception e) {

    }

    return values;
  }

  /**
   * Builds a GraphSetup from view 5 (1-based) of the stored view. In SVG mode the setup itself is
   * returned; otherwise a chart panel is built with a temporary series map. Returns null on
   * failure.
   */
  public static Object loadGraph(int fsmID, int viewID) {
    Object obj = null;

    gov.velvetro.controls.tools.FsmEmulator.DisplayView view = new gov.velvetro.controls.tools.FsmEmulator.DisplayView();

    try {
      view.expand(0, gov.velvetro.controls.tools.FsmEmulator.FsmDataBaseHandler.getView(fsmID, viewID - 1));

      GraphSetup graphSetup = new GraphSetup();
      map(((gov.velvetro.controls.tools.FsmEmulator.DisplayView.View)view.view.get(5 - 1)).setup, graphSetup);

      obj = FsmViewerBean.isSVGGraph ? graphSetup : createChart(graphSetup, new HashMap());
    } catch(Exception e) {
      e.printStackTrace();
    }

    return obj;
  }

  private ParserSetup parserSetup = null;
  private GraphSetup graphSetup = null;
  private RunParserThread parserThread = null;
  private HashMap graphMap = null; 
  private DataGenerator generator = null;

  /**
   * Sub-view positions are 1-based and match getServletViews: 5 is GRAPH, 7 is PARSER, 4 is
   * STATISTICS. An exception while starting the graph skips the parser and statistics setup.
   */
  private void loadView(double[] view) {
    dspView = new gov.velvetro.controls.tools.FsmEmulator.DisplayView();

    try {
      dspView.expand(0, view);

      int shownn = 5;
      if(((gov.velvetro.controls.tools.FsmEmulator.DisplayView.View)dspView.view.get(shownn - 1)).width != 0) {
        graphSetup = new GraphSetup();
        map(((gov.velvetro.controls.tools.FsmEmulator.DisplayView.View)dspView.view.get(shownn - 1)).setup, graphSetup);

        // Registered before startGraph so that getLastComponent can already draw the empty graph.
        lastComponent.put("GRAPH", graphSetup);

        startGraph();
      }

      shownn = 7;
      if(((gov.velvetro.controls.tools.FsmEmulator.DisplayView.View)dspView.view.get(shownn - 1)).width != 0) {
        parserSetup = new ParserSetup();
        map(((gov.velvetro.controls.tools.FsmEmulator.DisplayView.View)dspView.view.get(shownn - 1)).setup, parserSetup);

        startParser();
      }

      shownn = 4;
      if(((gov.velvetro.controls.tools.FsmEmulator.DisplayView.View)dspView.view.get(shownn - 1)).width != 0) fsmDisplay.setStatsLogged(true);
    } catch(Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * plot holds Object[]{label, double[] range} per plot. setting buffers points fed from FSM
   * output, keyed by plot index. reading buffers device-read points, keyed by the ReadDevices
   * unique string. map holds the getType result per label, and out lists the output-fed plots.
   * Producers append points and getData drains them.
   */
  public static class GraphSetup {
    public String title = "";
    public int type = 0;
    public int period = 5000;
    public int update = 1000;
    /**
     * Equal ends mean no shared range, so each plot's own range applies.
     */
    public double[] range = new double[]{0.0, 0.0};
    public int nPoints = 30;
    public boolean isMerged = false;
    public boolean isStarted = false;
    public boolean isOutput = false;
    public int nPlots;
    public Vector plot;

    /**
     * Plot index → whether mapToPixels has taken over that plot's range from its data.
     */
    private HashMap resized = new HashMap();
    protected HashMap reading = new HashMap();
    protected HashMap setting = new HashMap();
    protected HashMap map = new HashMap();
    protected Vector out = new Vector();

    public GraphSetup() {
      nPlots = 0;
      plot = new Vector();
    }

    public HashMap reading() { return reading; }

    public HashMap map() { return map; }

    public String getLabel(int graph) {
      return (String)((Object[])plot.get(graph))[0];
    }

    public double[] getRange(int graph) {
      return (double[])((Object[])plot.get(graph))[1];
    }

    public boolean isResized(int graph) {
      return resized.containsKey("" + graph) ? ((Boolean)resized.get("" + graph)).booleanValue() : false;
    }

    public void setResized(int graph, boolean resize) {
      resized.put("" + graph, new Boolean(resize));
    }

    public static int WIDTH = 460;
    public static int HEIGHT = 460;
    public static int BACK_XSEP = 40;
    public static int BACK_YSEP = 40;
    public static int N_MAJOR = 5;
    public static int N_MINOR = 10;

    /**
     * Works out layout values from the drawing size; a dimension only counts when it exceeds the
     * base by more than 40, and then dim minus 40 is used. With no dimension: {40, 40, 460, 460,
     * 380, 380, 440, 20, 440, 230, 20}. With 600x600, width and height become 560, and slot 0
     * becomes (int)(40/460·560) = 48.
     */
    public int[] getSource(Dimension dim) {
      boolean isXLarged = dim == null ? false : dim.width > WIDTH + 40;
      boolean isYLarged = dim == null ? false : dim.height > HEIGHT + 40;

      double width = isXLarged ? (dim.width - 40) : WIDTH;
      double height = isYLarged ? (dim.height - 40) : HEIGHT;

      double[] scale = new double[] {BACK_XSEP/(double)WIDTH, BACK_YSEP/(double)HEIGHT};

      //                             0                                1                               2        3       4
      return new int[] {(int)(scale[0] * width), (int)(scale[1] * height), (int)width, (int)height, (int)(width - 2.0 * scale[0]  * width), (int)(height - 2.0 * scale[1] * height), (int)(height - scale[1] * height / 2.0), (int)(scale[0] * width / 2.0), (int)(width - scale[0] * width / 2.0), (int)width / 2, (int)(scale[1] * height / 2.0)};
    }

    /**
     * Must run before getData and startGraphing, which read map. It empties all buffered points
     * and sets isOutput when any plot is fed from output.
     */
    public void setup() {
      map.clear();
      out.clear();
      synchronized(reading) { reading.clear(); }
      synchronized(setting) { setting.clear(); }

      isOutput = false;

      for(int i = 0; i < nPlots; i++) { 
        int[] type = getType(getLabel(i));
        isOutput = isOutput ||  type[0] == 1;
        map.put(getLabel(i), type);
        if(type[0] == 1) {
          Object[] o = new Object[] {getLabel(i), "" + i};
          out.add(o);
        }
      }
    }

    /**
     * Returns {kind, device index, subcode, array index, 0, 0, 0}. Kind stays 1 (fed from output)
     * unless the device index is positive, which makes it 2 (read from the device). The subcode is
     * 12 when the label contains ':' and 13 otherwise. Every occurrence of the label's second
     * character becomes ':', so "A_B_C" turns into "A:B:C". An optional "[n]" suffix gives the
     * array index. Any parse error leaves kind 1, even when the device index was already set.
     */
    public int[] getType(String axis) {
      //                      0 1 2 3 4 5 6
      int[] type = new int[] {1, 0, 0, 0, 0, 0, 0};

      try {
        type[2] = axis.indexOf(":") == -1 ? 13 : 12;

        int[] index = new int[] {axis.indexOf("["), axis.indexOf("]")};

        if(index[0] == -1 && index[1] == -1) {
          type[1] = DeviceNameIndex.deviceNameToIndex(axis.replace(axis.charAt(1), ':'));
        } else {
          String device = axis.replace(axis.charAt(1), ':');

          type[1] = DeviceNameIndex.deviceNameToIndex(device.substring(0, index[0]));

          type[3] = Integer.parseInt(device.substring(index[0] + 1, index[1]));
        }

        type[0] = type[1] > 0 ? 2 : type[0];
      } catch(Exception e) { }

      return type;
    }
    
    /**
     * For each output-fed plot, every output line whose name contains any token of the plot label
     * adds {time + 10·j, value}. The 10 ms step keeps the lines of one message at distinct times.
     * Each buffer keeps at most nPoints points, dropping the oldest.
     */
    public boolean addSetting(String[] names, double time, double[] val) {
      boolean isFound = false;

      int size = out.size();

      for(int i = 0; i < size; i++) {
        String name = (String)((Object[])out.get(i))[0];
        String index = (String)((Object[])out.get(i))[1];

        Vector v = (Vector)setting.get(index);
        v = v == null ? new Vector() : v;

        for(int j = 0; j < names.length; j++) { 
          isFound = isFound(names[j], name);
          if(isFound) {
            v.add(new double[] { time + 10 * j, val[j]});
            if(v.size() > nPoints) v.remove(0);
          }
        }

        setting.remove(index);
        setting.put(index, v);
      }

      return isFound;
    }

    /**
     * Label tokens are split by commas and matched as substrings. Example: label "TEMP, PRES"
     * matches the line "<date> | PRES : 4".
     */
    private boolean isFound(String outputItem, String graphItem) {
      boolean isFound = false;

      StringTokenizer st = new StringTokenizer(graphItem, ",");
      while(!isFound && st.hasMoreTokens()) {
        isFound = outputItem.indexOf(st.nextToken().trim()) >= 0;
      }

      return isFound;
    }

    /**
     * Returns and clears the buffered {time, value} points of plot no: from setting for kind 1,
     * from the reading entry's Vector for kind 2, and an empty array for any other kind. The
     * returned rows are the buffered arrays themselves.
     */
    public double[][] getData(int no) {
      double[][] data = new double[0][];

      int[] type = ((int[])map.get(getLabel(no)));

      switch(type[0]) {
        case 1:
          synchronized(setting) {
            Vector v = (Vector)setting.get("" + no);
            data = v == null ? data : new double[v.size()][2];
            for(int i = 0; i < data.length; i++) data[i] = (double[])v.get(i);

            if(v != null) v.clear();
          }

          break;
        case 2:
          synchronized(reading) {
            Object[] obj = (Object[])reading.get(ReadDevices.getUniqueString(type[1], type[2], type[3], type[4]));
            Vector v = obj == null ? null : (Vector)obj[1];
            data = v == null ? data : new double[v.size()][2];
            for(int i = 0; i < data.length; i++) data[i] = (double[])v.get(i);

            if(v != null) v.clear();
          }

          break;
      }

      return data;
    }
  }

  /**
   * Holds the search tokens and expression lines, and a queue of Object[]{search item, Vector of
   * double[1]}. The expression parser is kept between runs so that each result can feed the next.
   */
  public class ParserSetup {
    public boolean isStarted = false;
    public boolean isShown = true;
    public int nExpression = 0;
    public Vector expression = new Vector();
    public int nSearch = 0;
    public Vector search = new Vector();

    private ComplexExpressionParser complex = null;
    private Object lastCompute = null;

    protected Vector data = new Vector();

    public String getText() {
      String text = "";
      for(int i = 0; i < nExpression; i++) { text = text.concat((String)expression.get(i) + "\n"); }
      return text;
    }

    public String[] getExpression() {
      String[] exp = new String[nExpression];
      for(int i = 0; i < nExpression; i++) { exp[i] = (String)expression.get(i); }
      return exp;
    }

    /**
     * nExpression counts only non-empty lines, because StringTokenizer skips empty tokens.
     */
    public void setExpression(String expression) {
      StringTokenizer st = new StringTokenizer(expression, "\n");
      this.nExpression = st.countTokens();
      this.expression.clear();
      while(st.hasMoreTokens()) { this.expression.add(st.nextToken().trim()); }
    }

    /**
     * Each call queues one entry per search item, even one with no matches (an empty Vector). It
     * returns true if any name matched any item.
     */
    public boolean addData(String[] name, double[] val) {
      boolean isFound = false;

      synchronized(data) {
        for(int i = 0; i < nSearch; i++) {
          String item = (String)search.get(i);

          Vector obj = new Vector();

          for(int j = 0; j < name.length; j++) { 
            boolean isMatch = isFound(name[j], item);
            isFound = isFound || isMatch;

            if(isMatch) obj.add(new double[] { val[j] });
          }

          Object[] o = new Object[] {item, obj};

          data.add(o);
        }
      }

      return isFound;
    }

    private boolean isFound(String outputItem, String graphItem) {
      boolean isFound = false;

      StringTokenizer st = new StringTokenizer(graphItem, ",");
      while(!isFound && st.hasMoreTokens()) {
        isFound = outputItem.indexOf(st.nextToken().trim()) >= 0;
      }

      return isFound;
    }

    /**
     * After a reset, the next execute starts a new parser and passes a delta of 1.
     */
    public void reset() {
      if(complex != null) { complex.delete(); complex = null; }

      lastCompute = null;
    }

    /**
     * Evaluates every expression line with outputs x.1 to x.3 on the matrices built from id and
     * val, and keeps the result as lastCompute. On error it clears isStarted, so addParserData
     * stops queuing, and returns the previous result.
     */
    public Object execute(String id, double[] val) {
      try {
        complex = complex == null ? new ComplexExpressionParser() : complex;

        String[] exps = getExpression();
        String[] outs = new String[] { "x.1", "x.2", "x.3" };

        lastCompute = complex.parseExpression(true, exps, outs, matrices(id, val), new HashMap());
      } catch(Exception e) {
        isStarted = false;
        e.printStackTrace();
      }

      return lastCompute;
    }

    /**
     * Builds three column matrices: id as character codes ("AB" gives {65, 66}), the values, and a
     * 1x1 flag that is 1 until a result exists and 0 afterwards, with the previous result object
     * attached.
     */
    private ExpressionObject[] matrices(String id, double[] val) {
      int[][] sizes = new int[][]{{id.length(), 1}, {val.length, 1}, {1, 1}};
      double[] id1 = new double[id.length()];
      double[] val1 = val;
      double[] delta = new double[]{lastCompute == null ? 1 : 0};

      for(int i = 0; i < id1.length; i++) id1[i] = (int)id.charAt(i);

      return new ExpressionObject[] { new DefaultMatrixExpressionObject(sizes[0], id1), new DefaultMatrixExpressionObject(sizes[1], val1), new DefaultMatrixExpressionObject(sizes[2], delta, lastCompute == null ? null : ((ExpressionObject)lastCompute).getObject())};
    }
  }

  /**
   * range and plot are assigned by reference, so later writes through getRange also change the
   * arrays of the stored view setup.
   */
  private static void map(gov.velvetro.controls.tools.FsmEmulator.DisplayView.View.Setup in, GraphSetup out) {
    out.title = in.title;
    out.type = in.type;
    out.period = in.period;
    out.update = in.update;
    out.range = in.range;
    out.nPoints = in.nPoints;
    out.isMerged = in.isMerged;
    out.nPlots = in.nPlots;
    out.plot = in.plot;
  }

  /**
   * search and expression are shared with the view setup, not copied.
   */
  private static void map(gov.velvetro.controls.tools.FsmEmulator.DisplayView.View.Setup in, ParserSetup out) {
    out.nSearch = in.nSearch;
    out.search = in.search;
    out.nExpression = in.nExpression;
    out.expression = in.expression;
  }

 private void pln(String s) { System.out.println(new java.util.Date() + " : " + s); }

  /**
   * Turns on the parsed flag so that messagePost feeds output lines in. The worker thread is only
   * started later, by addParserData, once data matches.
   */
  private void startParser() {
    parserSetup.isStarted = true;
    parserSetup.isShown = false;
    parserSetup.reset();

    fsmDisplay.setOutputParsed(true);
  }
      
  /**
   * The flag is cleared first so that messagePost stops feeding. The try blocks absorb a null
   * thread or a null parserSetup.
   */
  private void stopParser() {
    fsmDisplay.setOutputParsed(false);

    if(parserSetup != null) parserSetup.isStarted = false;

    try { parserThread.interrupt(); parserThread = null; } catch(Exception e4) { }
    try { synchronized(parserSetup.data) { parserSetup.data.clear(); } } catch(Exception e4) { }
  }

  /**
   * A new worker starts only when some data matched and no earlier worker is still running.
   * Entries queued while a worker runs wait until the next matching call starts another.
   */
  private void addParserData(String[] name, double[] val) {
    if(parserSetup.isStarted) {
      boolean isUpdatable = parserSetup.addData(name, val);
      if(isUpdatable && (parserThread == null || !parserThread.isRunning)) {
        parserThread = new RunParserThread();
        try { parserThread.start(); } catch(Exception e) { e.printStackTrace(); }
      }
    }
  }

  /**
   * Holds the queue's lock throughout, so addData waits until the pass ends. Each entry is
   * evaluated, and the result's inner object, or the result itself, is queued under "PARSER";
   * resolveData turns a JPanel into an SVG data URI and any other object into "".
   */
  private void execute() {
    try {
      synchronized(parserSetup.data) {
        int n = parserSetup.data.size();

        for(int i = 0; i < n; i++) {
          Object[] obj = (Object[])parserSetup.data.get(i);

          Vector v = (Vector)obj[1];
          double[] d = new double[v.size()];
          for(int j = 0; j < d.length; j++) d[j] = ((double[])v.get(j))[0];

          ExpressionObject expRes = (ExpressionObject)parserSetup.execute((String)obj[0], d);
          addServletData("PARSER", 0, expRes.getObject() == null ? expRes : expRes.getObject());
        }

        parserSetup.data.clear();
      }
    } catch(Exception e) {
      e.printStackTrace();
    }

    return;
  }

  /**
   * One-shot worker: it drains the parser queue once and then marks itself finished.
   */
  public class RunParserThread extends Thread {
    public boolean isRunning = true;

    public RunParserThread() {
      
    }

    public void run() {
      execute();

      isRunning = false;
    }
  }

  /**
   * Fills gsMap with plot index → TimeSeries, which DataGenerator feeds in chart mode. Merged
   * charts share one plot with a range axis per series; otherwise each series gets a stacked
   * subplot on a shared time axis.
   */
  public static JPanel createChart(GraphSetup gs, HashMap gsMap) {
    return gs.isMerged ? createMergedCharts(gs, gsMap) : createSingleChart(gs, gsMap);
  }

  private static JPanel createMergedCharts(GraphSetup gs, HashMap gsMap) {
    XYPlot mainPlot = new XYPlot();
    mainPlot.setDomainAxis(new DateAxis("Time"));

    for(int j = 0; j < gs.nPlots; j++) {
      NumberAxis subAxis = new NumberAxis(gs.getLabel(j));
      TimeSeriesCollection subData = new TimeSeriesCollection();

      String subName = gs.getLabel(j);
      TimeSeries series = new TimeSeries(subName, Millisecond.class);

      mainPlot.setRangeAxis(j, subAxis);

      subData.addSeries(series);
      mainPlot.setDataset(j, subData);
      mainPlot.mapDatasetToRangeAxis(j, j);
      mainPlot.setRenderer(j, new StandardXYItemRenderer());

      // A shared range wins when its ends differ; otherwise a plot's own range with distinct ends
      // is used; otherwise the axis keeps its default bounds.
      if(gs.range[0] != gs.range[1]) {
        subAxis.setLowerBound(gs.range[0]);
        subAxis.setUpperBound(gs.range[1]);
      } else if(gs.getRange(j)[0] != gs.getRange(j)[1]) {
        subAxis.setLowerBound(gs.getRange(j)[0]);
        subAxis.setUpperBound(gs.getRange(j)[1]);
      }

      gsMap.put("" + j, series);
    }

    String mainName = gs.title;
    JFreeChart mainChart = new JFreeChart(mainName, JFreeChart.DEFAULT_TITLE_FONT, mainPlot, true);

    return new ChartPanel(mainChart, true, false, true, true, true);
  }

  private static JPanel createSingleChart(GraphSetup gs, HashMap gsMap) {
    DateAxis mainAxis = new DateAxis("Time");
    CombinedDomainXYPlot mainPlot = new CombinedDomainXYPlot(mainAxis);
    mainAxis.setAutoRange(true);
    mainPlot.setGap(10.0);
    mainPlot.setOrientation(PlotOrientation.VERTICAL);

    // Only this variant clears the map; the merged variant overwrites keys 0 to nPlots-1.
    gsMap.clear();

    int n = gs.nPlots;

    for(int j = 0; j < n; j++) {
      TimeSeriesCollection subPlot = new TimeSeriesCollection();
      String subName = gs.getLabel(j);
      TimeSeries series = new TimeSeries(subName, Millisecond.class);

      subPlot.addSeries(series);

      NumberAxis subAxis = new NumberAxis(gs.getLabel(j));
      subAxis.setAutoRange(true);

      if(gs.range[0] != gs.range[1]) {
        subAxis.setLowerBound(gs.range[0]);
        subAxis.setUpperBound(gs.range[1]);
      } else if(gs.getRange(j)[0] != gs.getRange(j)[1]) {
        subAxis.setLowerBound(gs.getRange(j)[0]);
        subAxis.setUpperBound(gs.getRange(j)[1]);
      }

      gsMap.put("" + j, series);

      StandardXYItemRenderer renderer = new StandardXYItemRenderer();
      XYPlot mainSubPlot = new XYPlot(subPlot, null, subAxis, renderer);
      mainSubPlot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);
      mainPlot.add(mainSubPlot, 1);
    }

    String mainName = gs.title;
    JFreeChart mainChart = new JFreeChart(mainName, JFreeChart.DEFAULT_TITLE_FONT, mainPlot, true);

    return new ChartPanel(mainChart, true, false, true, true, true);
  }

  /**
   * setup() must run first, because startGraphing reads map and isOutput. The timer is replaced
   * with one running at period ms, a chart panel is built only in chart mode, and then device
   * polling is registered.
   */
  public void startGraph() {
    graphSetup.isStarted = true;

    graphSetup.setup();

    if(generator != null) generator.stop();
    generator = new DataGenerator(graphSetup.period);

    if(!FsmViewerBean.isSVGGraph) {
      graphMap = graphMap == null ? new HashMap() : graphMap;

      graphPanel = createChart(graphSetup, graphMap);
    }

    generator.start();

    startGraphing();
  }

  public void stopGraph() {
    stopGraphing();

    if(generator != null) generator.stop();
    graphSetup.isStarted = false;
  }

  /**
   * Swing timer that fires every period ms. Each tick builds one <DATA> frame, or feeds the chart
   * series, and queues it under "GRAPH".
   */
  public class DataGenerator extends javax.swing.Timer implements ActionListener  {
    public DataGenerator(int period) {
      super(period, null);

      addActionListener(this);
    } 

    private int sndIndex = 0;
    private int cycleID = 0;

    public void actionPerformed(ActionEvent e) {
      Object[] graphBounds = (Object[])bounds.get("GRAPH");
      Dimension dim = graphBounds == null ? null : (Dimension)graphBounds[0];

      int[] source = graphSetup.getSource(dim);
      // Ticks per sweep. With the defaults, 30·1000/5000 gives 6. It must be at least 1, since the
      // modulo below throws on 0.
      int sndCycle = (graphSetup.nPoints * graphSetup.update) / graphSetup.period;

      // The flag is 1 on the first tick and on the mid-sweep tick (0 and 3 when the sweep is 6
      // ticks), and the frame sends it only from the second cycle on.
      int ondsIndex = sndIndex == 0 || sndIndex == 0 + sndCycle/2 ? 1 : 0;

      StringBuffer sb = new StringBuffer();
      sb.append("<DATA> ");
      sb.append(add("d", cycleID == 0 ? "0" : "" + ondsIndex));
      sb.append(add("d", "" + (0 + source[2]/2)));
      sb.append(add("d", "" + (source[0] + source[2]/2)));
      sb.append(add("d", graphSetup.isMerged ? "1" : "0"));
      sb.append(add("d", "" + graphSetup.nPlots));
      for(int j = 0; j < graphSetup.nPlots; j++) {
        double[][] reading = graphSetup.getData(j);
        int size = reading.length;
        // In SVG mode a plot with points adds its count and pixel data; plots without points add
        // nothing.
        if(size > 0 && FsmViewerBean.isSVGGraph) {
          sb.append(add("d", "" + size));
          sb.append(mapToPixels(reading, j, source, sndCycle, sndIndex, cycleID));
        } else if(size > 0) {
          TimeSeries series = (TimeSeries)graphMap.get("" + j);
          for(int i = 0; i < size; i++) {
            try {
              // Points the series rejects are skipped, such as one whose millisecond is already in
              // the series.
              series.add(new Millisecond(new java.util.Date((long)reading[i][0])), reading[i][1]);
            } catch (Exception err) {
            }
          }
        }
      }
      sb.append(" </DATA>");

      // In chart mode the panel itself is queued, and resolveData renders it to SVG.
      addServletData("GRAPH", 0, FsmViewerBean.isSVGGraph ? sb.toString() : graphPanel);

      sndIndex = (sndIndex + 1) % sndCycle;
      // cycleID counts completed sweeps; mapToPixels uses it for axis labels.
      cycleID = sndIndex == 0 ? cycleID + 1 : cycleID;
    }

    /**
     * x pixel = source[0] + (sndIndex + p)·source[2]/sndCycle and y pixel = source[1] + (1 −
     * p)·source[3], where p is a point's position (0 to 1) between the bounds. Example with the
     * default layout and sndCycle 6: sndIndex 2 and p 0.5 give x = 40 + (int)(2.5·76.67) = 231,
     * and p 0.25 in y gives 40 + 345 = 385.
     */
    private String mapToPixels(double[][] data, int plot, int[] source, int sndCycle, int sndIndex, int cycleID) {
      int[][] pixels = new int[data.length][];
      double[] x = null;
      double[] y = null;

      double[] buffer = new double[]{0.01, 0.01};
      double[] min = new double[]{0.0, 0.0};
      double[] max = new double[]{0.0, 0.0};
      double[] range = new double[]{graphSetup.range[0] != graphSetup.range[1] ? graphSetup.range[0] : graphSetup.getRange(plot)[0], graphSetup.range[0] != graphSetup.range[1] ? graphSetup.range[1] : graphSetup.getRange(plot)[1]};
      double[] scale = new double[]{source[2]/(double)sndCycle, source[3]};

      boolean isRangeChanged = false;

      for(int i = 0; i < pixels.length; i++) { pixels[i] = new int[data[i].length]; }

      for(int i = 0; i < data.length; i++) {
        for(int j = 0; j < 2; j++) {
          min[j] = i == 0 ? data[i][j] : Math.min(data[i][j], min[j]);
          max[j] = i == 0 ? data[i][j] : Math.max(data[i][j], max[j]);
        }
      }

      // A plot already under data-driven range only widens, with a 1% margin, when data falls
      // outside it. A plot without a range gets one from this batch and is marked resized. A fixed
      // range becomes the bounds. In the first two cases, points are scaled over this batch's own
      // extent.
      if(graphSetup.isResized(plot)) {
        isRangeChanged = min[1] < range[0] || max[1] > range[1] ? true : false;

        range[0] = min[1] < range[0] ? min[1] - buffer[1] * (max[1] - min[1]) : range[0];
        range[1] = max[1] > range[1] ? max[1] + buffer[1] * (max[1] - min[1]) : range[1];
      } else if(range[0] == range[1]) {
        isRangeChanged = true;

        range[0] = min[1] - buffer[1] * (max[1] - min[1]);
        range[1] = max[1] + buffer[1] * (max[1] - min[1]);

        graphSetup.setResized(plot, true);
      } else {
        min[1] = range[0];
        max[1] = range[1];
      }

      for(int i = 0; i < data.length; i++) {
        for(int j = 0; j < 2; j++) {
          // Clamps in place; this has an effect only with a fixed range, since otherwise the
          // bounds are the data's own extent.
          data[i][j] = Math.min(Math.max(data[i][j], min[j]), max[j]);
        }
      }

      for(int i = 0; i < data.length; i++) {
        for(int j = 0; j < 2; j++) {
          // A zero span divides by 1 instead, so all those points map to p = 0.
          double p = (data[i][j] - min[j]) / (max[j] == min[j] ? 1 : max[j] - min[j]);
          pixels[i][j] = j == 0 ? (source[j] + (int)(((double)sndIndex + p) * scale[j])) : (source[j] + (int)((1 - p) * scale[j]));
        }
      }

      // Axis labels are sent again at the start and the middle of each sweep, but never in the
      // first cycle.
      boolean isRedo = cycleID == 0 ? false : sndIndex == 0 || sndIndex == 0 + sndCycle/2;

      if(isRedo) {
        int sndSweep = (graphSetup.nPoints * graphSetup.update) / graphSetup.period;
        int nMinor = GraphSetup.N_MINOR;
        int nt = 0;
        // Six pairs of (tick number, time label). With the defaults and cycleID 2, the labels are
        // 30 + 6i: 30, 36 and so on up to 60.
        x = new double[nMinor + 2];
        for(int i = 0; i < x.length/2; i++) {
          x[nt++] = i;
          int cyc = (int)(cycleID * (graphSetup.nPoints * graphSetup.update)/2000 + (2.0 * graphSetup.period * sndSweep * i)/(1000 * nMinor));
          x[nt++] = cyc;
        }
      }

      if(isRangeChanged) {
        // Writes into the plot's shared range array, so the widened range persists in the view
        // setup.
        graphSetup.getRange(plot)[0] = range[0];
        graphSetup.getRange(plot)[1] = range[1];

        int nMinor = GraphSetup.N_MINOR;
        int nt = 0;
        // Six pairs of (label slot 6·plot + i, value) stepping from min to max in fifths. Example:
        // range 0 to 50 gives 0, 10, 20, 30, 40 and 50.
        y = new double[nMinor + 2];
        for(int i = 0; i < y.length/2; i++) {
          y[nt++] = y.length/2 * plot + i;
          y[nt++] = graphSetup.getRange(plot)[0] + (2.0 * i * (graphSetup.getRange(plot)[1] - graphSetup.getRange(plot)[0]))/nMinor;
        }
      }

      StringBuffer sb = new StringBuffer();
      for(int i = 0; x != null && i < x.length; i++) sb.append(add("x", "" + (int)x[i]));
      for(int i = 0; y != null && i < y.length; i++) {
        String value = "" + y[i];
        // Value labels are cut to four characters, so 12.345 is sent as "12.3".
        sb.append(add("y", (i%2==0 ? "" + (int)y[i] : value.substring(0, Math.min(4, value.length())))));
      }
      for(int i = 0; i < pixels.length; i++) {
        for(int j = 0; j < pixels[i].length; j++) {
          sb.append(add("d", "" + pixels[i][j]));
        }
      }

      return sb.toString();
    }

    /**
     * Wraps the value in a tag without escaping it.
     */
    private String add(String tag, String value) {
      return "<" + tag + ">" + value + "</" + tag + ">";
    }
  }

  /**
   * Stops the previous poller, sets the graphed flag from isOutput and registers an empty buffer
   * for each device-read plot. It starts a poller at the update period, keeping nPoints per
   * buffer, only if at least one plot reads a device. setup() must have run first, or the map
   * lookups fail.
   */
  public void startGraphing() {
    try {
      if(graphDevices != null) graphDevices.stop();
    } catch(Exception e) { }

    fsmDisplay.setOutputGraphed(graphSetup.isOutput);

    HashMap reading = graphSetup.reading();

    int size = graphSetup.plot.size();
    int non = 0;

    for(int i = 0; i < size; i++) {
      String thisName = graphSetup.getLabel(i);
      int[] type = (int[])graphSetup.map().get(thisName);
      if(type[0] == 2) {
        int[] pos = new int[] {type[1], type[2], type[3], type[4], type[5], type[6]};
        Vector v = new Vector();
        // The key is built from the first four type values, the same way getData builds it when it
        // drains the buffer.
        reading.put(ReadDevices.getUniqueString(pos[0], pos[1], pos[2], pos[3]), new Object[] { pos, v });
        non ++;
      }
    }

    if(non > 0) {
      try {
        graphDevices = new ReadDevices(user, reading, graphSetup.update);
        graphDevices.setGraph(graphSetup.nPoints);
        graphDevices.start();
      } catch(Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Also clears the graphed flag, so messagePost stops feeding output points to the graph.
   */
  public void stopGraphing() {
    try {
      if(graphDevices != null) graphDevices.stop();
      fsmDisplay.setOutputGraphed(false);
    } catch(Exception e) { }
  }
}
