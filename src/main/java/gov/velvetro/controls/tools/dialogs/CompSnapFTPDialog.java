/*
 * Builds a panel for editing a computed data request, which it emits as either a CompSnapRequest
 * or a CompFTPRequest depending on two radio buttons. The expression field drives the device list.
 * Each time the expression is committed, by Enter or by focus loss, its variables become
 * upper-cased, trimmed keys in the sequences map. Each key points either at the shared
 * whole-request sequence seq or at a per-device override. The getters build a request only when
 * name, expression and device list are all filled, and they copy the trace, the shared sequence
 * and only the overriding device sequences. setSnap and setFTP load a request back into the fields
 * and rebuild the map.
 */
package gov.velvetro.controls.tools.dialogs;

import gov.velvetro.controls.daq.items.CompFTPRequest;
import gov.velvetro.controls.daq.items.CompSnapRequest;
import gov.velvetro.controls.daq.items.PlotDataItem;
import gov.velvetro.controls.tools.TableCells.Sequence;
import gov.velvetro.controls.tools.plotWrappers.SnapFTPTrace;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

public class CompSnapFTPDialog
    extends JPanel
{
  protected JLabel jLabel1 = new JLabel();
  protected GridBagLayout gridBagLayout1 = new GridBagLayout();
  protected JTextField name = new JTextField();
  protected JLabel jLabel2 = new JLabel();
  protected JTextField expr = new JTextField();
  protected JLabel jLabel3 = new JLabel();
  protected JTextField units = new JTextField();
  protected JLabel jLabel4 = new JLabel();
  protected JTextField descr = new JTextField();
  protected JButton trace = new JButton();
  protected JButton sequence = new JButton();

  /**
   * CompSnapRequest-FTPRequest dialog
   */
  public CompSnapFTPDialog()
  {
    try
    {
      // Any exception while building the components is only printed, so a failed jbInit leaves a
      // partly built panel instead of failing the constructor.
      jbInit();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Sets fonts, listeners and the grid. The device list fills columns 0-1 over rows 0-6. The
   * right-hand columns stack trace, sequence, help, name, units and the two radio buttons in rows
   * 0-6. The expression and description fields span rows 7 and 8.
   */
  private void jbInit() throws Exception
  {
    border1 = BorderFactory.createCompoundBorder(new EtchedBorder(EtchedBorder.RAISED,Color.white,new Color(134, 134, 134)),BorderFactory.createEmptyBorder(3,3,3,3));
    // Help is shown disabled and no action listener is attached to it.
    help.setEnabled(false);
    help.setFont(new java.awt.Font("Dialog", 1, 12));
    help.setText("Help");
    this.setBorder(border1);
    buttonGroup1.add(snap);
    buttonGroup1.add(ftp);
    // FTP is the default choice, so getSnap returns null until the snap button is selected, either
    // by the user or through setSnap.
    ftp.setSelected(true);
    // The list needs a DefaultListModel because the expression handler and the set methods cast
    // its model to that type to clear and refill it.
    devices.setModel(new DefaultListModel());
    devices.addMouseListener(new java.awt.event.MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        devices_mouseClicked(e);
      }
    });
    jLabel1.setFont(new java.awt.Font("Dialog", 1, 12));
    jLabel1.setText("Name:");
    this.setLayout(gridBagLayout1);
    jLabel2.setFont(new java.awt.Font("Dialog", 1, 12));
    jLabel2.setText("Expression:");
    jLabel3.setFont(new java.awt.Font("Dialog", 1, 12));
    jLabel3.setText("Units:");
    jLabel4.setFont(new java.awt.Font("Dialog", 1, 12));
    jLabel4.setText("Description:");
    trace.setFont(new java.awt.Font("Dialog", 1, 12));
    trace.setText("Trace Parameters");
    trace.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        trace_actionPerformed(e);
      }
    });

    sequence.setFont(new java.awt.Font("Dialog", 1, 12));
    sequence.setToolTipText("");
    sequence.setText("Sequence Parameters");
    sequence.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        sequence_actionPerformed(e);
      }
    });
    // Enter here and losing focus below both re-parse the expression, so the device list follows
    // the text without an explicit refresh.
    expr.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        expr_actionPerformed(e);
      }
    });

    expr.addFocusListener(new FocusAdapter()
    {
      public void focusLost(FocusEvent e)
      {
        expr_focusLost(e);
      }
    });

    snap.setText("CompSnapRequest");
    snap.setFont(new java.awt.Font("Dialog", 1, 12));
    ftp.setText("CompFTPRequest");
    ftp.setFont(new java.awt.Font("Dialog", 1, 12));
    this.add(jScrollPane1,   new GridBagConstraints(0, 0, 2, 7, 1.0, 1.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0));
    this.add(sequence,   new GridBagConstraints(2, 1, 2, 1, 1.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 0, 3), 0, 0));
    this.add(trace,    new GridBagConstraints(2, 0, 2, 1, 1.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 3, 3), 0, 0));
    this.add(jLabel3,   new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 3), 0, 0));
    this.add(units,     new GridBagConstraints(3, 4, 2, 1, 1.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 3, 3), 0, 0));
    this.add(jLabel1,   new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 3, 3, 3), 0, 0));
    this.add(name,     new GridBagConstraints(3, 3, 1, 1, 1.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 3, 3), 0, 0));
    this.add(jLabel2,   new GridBagConstraints(0, 7, 1, 2, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
    this.add(expr,     new GridBagConstraints(1, 7, 3, 1, 1.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 3, 3), 0, 0));
    this.add(jLabel4,   new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
    this.add(descr,     new GridBagConstraints(1, 8, 3, 1, 1.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 3, 3), 0, 0));
    this.add(snap,      new GridBagConstraints(2, 5, 2, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 3), 0, 0));
    this.add(ftp,     new GridBagConstraints(2, 6, 2, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
    this.add(help, new GridBagConstraints(2, 2, 2, 1, 1.0, 0.0
                                                      ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 3, 3), 0, 0));
    // The list sits in the scroll pane's viewport, so it scrolls when there are more devices than
    // fit.
    jScrollPane1.getViewport().add(devices, null);
  }

  /**
   * Cached owning Frame, filled by the first getFrame call that finds one.
   */
  protected Frame frame = null;

  /**
   * Walks up the parent chain to the nearest Frame and caches it. Returns null while the panel is
   * not inside a Frame, in which case JOptionPane uses its shared default frame.
   */
  protected Frame getFrame()
  {
    if (frame != null)
      return frame;

    Component f = this;
    while (f != null && !(f instanceof Frame))
      f = f.getParent();

    if (f != null)
      frame = (Frame) f;

    return frame;
  }

  /**
   * Trace settings passed to every request built by fillSnap and fillFTP; the whole object is
   * replaced when the trace dialog is confirmed.
   */
  protected SnapFTPTrace tr = new SnapFTPTrace();

  protected void trace_actionPerformed(ActionEvent e)
  {
    PlotDialogII pd = new PlotDialogII();
    pd.setSnapFTPTrace(tr);
    int i = JOptionPane.showConfirmDialog(this.getFrame(), pd, "Trace for this request", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
    // Only the Cancel button is tested, so closing the dialog window returns CLOSED_OPTION and
    // also keeps the edited trace.
    if (i == JOptionPane.CANCEL_OPTION)
      return;

    tr = pd.getSnapFTPTrace();
  }

  /**
   * Sequence for the whole request. Devices without an override map to this same object, and
   * fillSnap and fillFTP tell them apart by reference. Replacing seq with a new object while map
   * entries still point at the old one would make those devices look like overrides.
   */
  protected Sequence seq = new Sequence();

  protected void sequence_actionPerformed(ActionEvent e)
  {
    SequenceDialog sd = new SequenceDialog();
    sd.setSequence(seq);
    int i = JOptionPane.showConfirmDialog(this.getFrame(), sd, "Sequence for whole request", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
    if (i == JOptionPane.CANCEL_OPTION)
      return;

    // seq is passed in rather than reassigned, so devices mapped to the shared object keep
    // pointing at it.
    sd.setSequenceParameters(seq);
  }

  protected JScrollPane jScrollPane1 = new JScrollPane();
  protected JList devices = new JList();
  protected JRadioButton snap = new JRadioButton();
  protected JRadioButton ftp = new JRadioButton();
  protected ButtonGroup buttonGroup1 = new ButtonGroup();
  protected JButton help = new JButton();
  protected Border border1;
  /**
   * Maps each upper-cased, trimmed expression variable to its sequence; its key set is what the
   * device list shows.
   */
  protected Map sequences = new HashMap();

  /**
   * Rebuilds the device map from the expression's variables. A variable already in the map keeps
   * its sequence, a new one gets the shared seq, and one no longer in the expression is dropped.
   * For example, going from A+B with B overridden to B+C yields B with its override and C with
   * seq.
   */
  protected void expr_actionPerformed(ActionEvent e)
  {
    Object[] vars = new gov.velvetro.controls.tools.expressions.ObjectExpression(expr.getText()).getVars();
    if (vars == null || vars.length == 0)
    {
      // No variables means no devices, which also makes getSnap and getFTP return null.
      sequences.clear();
    }
    else
    {
      // A fresh map is built so that variables which vanished from the expression are not carried
      // over.
      Map tmp = new HashMap();

      for (int i = 0; i < vars.length; i++)
      {
        if (sequences.containsKey(vars[i].toString().trim().toUpperCase()))
          tmp.put(vars[i].toString().trim().toUpperCase(), sequences.get(vars[i].toString().trim().toUpperCase()));

        else
          tmp.put(vars[i].toString().trim().toUpperCase(), seq);
      }

      sequences = tmp;
    }

    ( (DefaultListModel) devices.getModel()).removeAllElements();
    // The list is refilled from the HashMap key set, so its order is not the order in which the
    // variables appear in the expression.
    Iterator keys = sequences.keySet().iterator();
    while (keys.hasNext())
    {
      ( (DefaultListModel) devices.getModel()).addElement(keys.next());
    }
  }

  /**
   * Opens a sequence editor for the clicked device and stores the confirmed result under that
   * device name. The result counts as an override when it is a different object from seq.
   */
  protected void devices_mouseClicked(MouseEvent e)
  {
    // locationToIndex returns -1 on an empty list; the range check rejects that and any other
    // index outside the model.
    int i = devices.locationToIndex(e.getPoint());
    if (i < 0 || i >= devices.getModel().getSize())
      return;
    String dev = (String)( (DefaultListModel) devices.getModel()).getElementAt(i);
    if (dev == null)
      return;

    // s is the shared seq object when the device has no override yet.
    Sequence s = (Sequence) sequences.get(dev);

    SequenceDialog sd = new SequenceDialog();
    sd.setSequence(s);
    int j = JOptionPane.showConfirmDialog(this.getFrame(), sd, "Sequence for device " + dev, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
    if (j == JOptionPane.CANCEL_OPTION)
      return;

    s = sd.getSequence();
    sequences.put(dev, s);
  }

  /**
   * Dispatches on the radio selection; the result is null when a required field is missing.
   */
  public PlotDataItem getPlotItem()
  {
    if (snap.isSelected())
      return getSnap();
    else
      return getFTP();
  }

  /**
   * Returns null if name or expression is blank, the device list is empty, or the snap choice is
   * not selected. The device list reflects the last committed expression, not text still being
   * typed.
   */
  public CompSnapRequest getSnap()
  {
    if (name.getText().trim().length() == 0)
      return null;
    if (expr.getText().trim().length() == 0)
      return null;
    if (devices.getModel().getSize() == 0)
      return null;

    if (snap.isSelected() == false)
      return null;

    CompSnapRequest res = new CompSnapRequest();
    fillSnap(res);
    return res;
  }

  /**
   * Same checks as getSnap, but requires the FTP choice.
   */
  public CompFTPRequest getFTP()
  {
    if (name.getText().trim().length() == 0)
      return null;
    if (expr.getText().trim().length() == 0)
      return null;
    if (devices.getModel().getSize() == 0)
      return null;

    if (ftp.isSelected() == false)
      return null;

    CompFTPRequest res = new CompFTPRequest();
    fillFTP(res);
    return res;
  }

  /**
   * Copies the field values, trace and shared sequence into res, then adds only devices whose
   * sequence is a different object from seq; devices still sharing seq rely on the request's
   * shared sequence. Leaves res untouched when name, expression or device list is empty, and does
   * not look at the radio buttons.
   */
  public void fillSnap(CompSnapRequest res)
  {
    if (name.getText().trim().length() == 0)
      return;
    if (expr.getText().trim().length() == 0)
      return;
    if (devices.getModel().getSize() == 0)
      return;

    res.setName(name.getText());
    res.setUnits(units.getText());
    res.setExpr(expr.getText());
    res.setComment(descr.getText());
    res.setTrace(tr);
    res.setSequence(seq);
    Iterator keys = sequences.keySet().iterator();
    while (keys.hasNext())
    {
      String dev = (String) keys.next();
      Sequence s = (Sequence) sequences.get(dev);
      if (s == seq)
        continue;
      res.setDeviceSequence(dev, s);
    }
  }

  /**
   * Same copy as fillSnap, for an FTP request.
   */
  public void fillFTP(CompFTPRequest res)
  {
    if (name.getText().trim().length() == 0)
      return;
    if (expr.getText().trim().length() == 0)
      return;
    if (devices.getModel().getSize() == 0)
      return;

    res.setName(name.getText());
    res.setUnits(units.getText());
    res.setExpr(expr.getText());
    res.setComment(descr.getText());
    res.setTrace(tr);
    res.setSequence(seq);
    Iterator keys = sequences.keySet().iterator();
    while (keys.hasNext())
    {
      String dev = (String) keys.next();
      Sequence s = (Sequence) sequences.get(dev);
      if (s == seq)
        continue;
      res.setDeviceSequence(dev, s);
    }
  }

  /**
   * Loads res into the panel and selects the FTP choice. The device map is rebuilt from the
   * expression's variables, each taking whatever res.getDeviceSequence returns for its upper-cased
   * name.
   */
  public void setFTP(CompFTPRequest res)
  {
    ftp.setSelected(true);
    name.setText(res.getName());
    expr.setText(res.getExpr());
    units.setText(res.getUnits());
    descr.setText(res.getComment());
    tr = res.getTrace();
    seq = res.getSequence();
    // Setting the text does not fire the field's action listener, so the variables are parsed here
    // directly.
    Object[] vars = new gov.velvetro.controls.tools.expressions.ObjectExpression(expr.getText()).getVars();
    if (vars == null || vars.length == 0)
    {
      sequences.clear();
    }
    else
    {
      sequences.clear();
      for (int i = 0; i < vars.length; i++)
      {
        String dev = vars[i].toString().trim().toUpperCase();
        Sequence s = res.getDeviceSequence(dev);
        sequences.put(dev, s);
      }
    }

    ( (DefaultListModel) devices.getModel()).removeAllElements();
    Iterator keys = sequences.keySet().iterator();
    while (keys.hasNext())
      ( (DefaultListModel) devices.getModel()).addElement(keys.next());
  }

  /**
   * Same loading as setFTP, but selects the snap choice.
   */
  public void setSnap(CompSnapRequest res)
  {
    snap.setSelected(true);
    name.setText(res.getName());
    expr.setText(res.getExpr());
    units.setText(res.getUnits());
    descr.setText(res.getComment());
    tr = res.getTrace();
    seq = res.getSequence();
    Object[] vars = new gov.velvetro.controls.tools.expressions.ObjectExpression(expr.getText()).getVars();
    if (vars == null || vars.length == 0)
    {
      sequences.clear();
    }
    else
    {
      sequences.clear();
      for (int i = 0; i < vars.length; i++)
      {
        String dev = vars[i].toString().trim().toUpperCase();
        Sequence s = res.getDeviceSequence(dev);
        sequences.put(dev, s);
      }
    }

    ( (DefaultListModel) devices.getModel()).removeAllElements();
    Iterator keys = sequences.keySet().iterator();
    while (keys.hasNext())
      ( (DefaultListModel) devices.getModel()).addElement(keys.next());
  }

  /**
   * Shows the panel alone in a message dialog for manual testing and exits the JVM when it closes;
   * getFrame returns null here because the panel has no Frame parent yet.
   */
  static public void main(String args[])
  {
    CompSnapFTPDialog snapftp = new CompSnapFTPDialog();
    JOptionPane.showMessageDialog(snapftp.getFrame(), snapftp, "Test", JOptionPane.PLAIN_MESSAGE);
    System.exit(0);
  }

  /**
   * Reuses the Enter handler; passing null works because that handler never reads its event.
   */
  protected void expr_focusLost(FocusEvent e)
  {
    expr_actionPerformed(null);
  }
}
