package gov.velvetro.controls.applications.FsmDisposition;

import gov.velvetro.controls.tools.FsmEmulator.FsmDisplay;
import gov.velvetro.controls.tools.FsmEmulator.FsmEmulator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Display of a running state machine: the state it is in and a log of its events (entered,
 * exited, transitions, actions, outputs, errors, prints, statistics and settings). Plain stand-in
 * for the graphical state diagram.
 */
public class FsmDispositionPanel extends JPanel {

  private static final long serialVersionUID = 1L;

  private static final SimpleDateFormat TIME = new SimpleDateFormat("HH:mm:ss.SSS");

  private final boolean isSynoptic;
  private final int nestedLevel;
  private final FsmDisplay fsmDisplay;
  private FsmEmulator fsm = null;
  private AbstractAction action = null;
  private int jobStartedBy = 0;
  private double[] view = {1, 1, 0, 0, 0, 0, 0};
  private int[] demo = null;

  private final JLabel stateLabel = new JLabel(" ");
  private final JTextArea log = new JTextArea();
  private final JProgressBar progress = new JProgressBar();

  public FsmDispositionPanel(boolean isSynoptic, int nestedLevel, FsmDisplay fsmDisplay, int width, int height) {
    this(isSynoptic, nestedLevel, fsmDisplay, width, height, null);
  }

  /**
   * @param xy saved panel size {width, height}, or null for width x height
   */
  public FsmDispositionPanel(boolean isSynoptic, int nestedLevel, FsmDisplay fsmDisplay, int width, int height, double[] xy) {
    super(new BorderLayout());
    this.isSynoptic = isSynoptic;
    this.nestedLevel = nestedLevel;
    this.fsmDisplay = fsmDisplay;
    if (xy != null && xy.length >= 2 && xy[0] > 0 && xy[1] > 0) {
      width = (int)xy[0];
      height = (int)xy[1];
    }
    log.setEditable(false);
    progress.setIndeterminate(true);
    progress.setVisible(false);
    add(stateLabel, BorderLayout.NORTH);
    add(new JScrollPane(log), BorderLayout.CENTER);
    add(progress, BorderLayout.SOUTH);
    setPreferredSize(new Dimension(width, height));
    if (fsmDisplay != null) stateLabel.setText(fsmDisplay.getName());
  }

  /** The state machine display the panel shows. */
  public FsmDisplay getDisplay() { return fsmDisplay; }

  /** The panel's size: the saved size, or width x height. */
  public Dimension getPanelDimension() { return getPreferredSize(); }

  public void setAction(AbstractAction action) { this.action = action; }

  public void setJobStarted(int jobStartedBy) { this.jobStartedBy = jobStartedBy; }

  public void setFsm(FsmEmulator fsm) { this.fsm = fsm; }

  /** The data job of this display; the stand-in runs none of its own. */
  public Object getJob() { return job; }

  private Object job = null;
  private boolean start = false;
  private int to = 0;

  /** The job whose events this display shows (set by its owner). */
  public void setJob(Object job) { this.job = job; }

  /** Whether the display shows the machine from its start. */
  public void setStart(boolean start) { this.start = start; }

  /** Index of the place (0 up) or transition (-1 down) of a Petri net this display belongs to. */
  public void setTo(int to) { this.to = to; }

  /**
   * Draws a connection from the center of r[0] to the center of r[1], with an arrow head at the
   * edge of r[1] when toNode (the far end is a node, not a connector handle). isMeasured tells
   * whether the rectangles are drawn nodes' bounds or a dragged position; both draw alike here.
   */
  public static void drawTransition(Graphics g, boolean isMeasured, boolean toNode, Rectangle[] r) {
    if (r == null || r.length < 2 || r[0] == null || r[1] == null) return;
    double x0 = r[0].getCenterX(), y0 = r[0].getCenterY(), x1 = r[1].getCenterX(), y1 = r[1].getCenterY();
    g.drawLine((int)x0, (int)y0, (int)x1, (int)y1);
    if (!toNode) return;
    double th = Math.atan2(y1 - y0, x1 - x0);
    double size = 4;
    double d = Math.hypot(x1 - x0, y1 - y0) - Math.max(r[1].width, r[1].height) / 2.0;
    double cx = x0 + d * Math.cos(th), cy = y0 + d * Math.sin(th);
    int[] xs = { (int)cx, (int)(cx - 2 * size * Math.cos(th) + size * Math.sin(th)), (int)(cx - 2 * size * Math.cos(th) - size * Math.sin(th)) };
    int[] ys = { (int)cy, (int)(cy - 2 * size * Math.sin(th) - size * Math.cos(th)), (int)(cy - 2 * size * Math.sin(th) + size * Math.cos(th)) };
    g.fillPolygon(xs, ys, 3);
  }

  public void setView(double[] view) { this.view = view; }

  public double[] getView() { return view; }

  public void setProgress(final boolean busy) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() { progress.setVisible(busy); revalidate(); }
    });
  }

  public void closeAll() { }

  public void closeDialogs() { }

  public void close() { }

  private void append(final String text, final Date date) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() { log.append(TIME.format(date) + "  " + text + "\n"); }
    });
  }

  private static String stateText(int index) { return "State " + (index + 1); }

  public void fsmEntered(int index, int type, Date date) {
    final String s = stateText(index);
    SwingUtilities.invokeLater(new Runnable() {
      public void run() { stateLabel.setText((fsmDisplay != null ? fsmDisplay.getName() + " : " : "") + s); }
    });
    append("Entered " + s, date);
  }

  public void fsmExited(int index, int type, Date date) {
    append("Exited " + stateText(index), date);
  }

  public void fsmTransition(int index, int type, int transition, Date date) {
    append("Transition " + (transition + 1) + " from " + stateText(index), date);
  }

  public void fsmAction(int index, int type, int actionIndex, Date date) {
    append("Action " + (actionIndex + 1) + " in " + stateText(index), date);
  }

  public void fsmOutput(int event, int index, int type, int actionIndex, int output, Date date, int entry, double response) {
    append("Output " + (output + 1) + " of action " + (actionIndex + 1) + " in " + stateText(index) + " = " + response, date);
  }

  public void fsmOutput(int event, int index, int type, int actionIndex, int output, Date date, double[] pointer) {
    append("Output " + (output + 1) + " of action " + (actionIndex + 1) + " in " + stateText(index) + values(pointer), date);
  }

  /** @return the status text of the error */
  public String fsmError(int index, int code, int argument, int entry, Date date, int nEntry) {
    String text = "Error " + code + " (" + argument + ") in " + stateText(index);
    append(text, date);
    return text;
  }

  public void fsmPrint(int index, int type, int actionIndex, int output, Date date, int entry, double response) {
    append("Print " + (output + 1) + " of action " + (actionIndex + 1) + " in " + stateText(index) + " = " + response, date);
  }

  public void fsmPrint(int index, int type, int actionIndex, int output, Date date, double[] pointer) {
    append("Print " + (output + 1) + " of action " + (actionIndex + 1) + " in " + stateText(index) + values(pointer), date);
  }

  public void fsmStatistics(int index, int type, int actionIndex, int output, Date date, int entry, double response) {
    append("Statistics " + (output + 1) + " in " + stateText(index) + " = " + response, date);
  }

  public void fsmStatistics(double[] data, Date date, double[] pointer) {
    append("Statistics" + values(data) + values(pointer), date);
  }

  public void fsmSetting(int event, int device, int property, int index, int value, Date date, double[] pointer) {
    append("Setting " + event + " of device " + device + values(pointer), date);
  }

  public void fsmSetting(int event, int device, int property, int index, int value, Date date, int entry, double response) {
    append("Setting " + event + " of device " + device + " = " + response, date);
  }

  public void fsmDemoMode(int[] demo) { this.demo = demo; }

  private static String values(double[] v) {
    if (v == null) return "";
    StringBuilder sb = new StringBuilder(" [");
    for (int i = 0; i < v.length; i++) sb.append(i == 0 ? "" : ", ").append(v[i]);
    return sb.append("]").toString();
  }
}
