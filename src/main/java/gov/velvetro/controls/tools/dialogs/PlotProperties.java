/*
 * Builds a panel for editing how one trace is plotted: X and Y ranges with autoscale checkboxes, a
 * color, a connect-points toggle and a behaviour choice filled from SnapFTPTrace.behaviours.
 * setSnapFTPTrace copies a trace's settings into the widgets, and getSnapFTPTrace builds a new
 * trace from them, so the panel holds widget state and the chosen color rather than a trace. Each
 * autoscale checkbox disables its pair of range fields while checked, and the action handlers and
 * the resize handler reapply that rule. The color button opens a chooser in a dialog owned by
 * whatever getFrame finds among this panel's ancestors.
 */
package gov.velvetro.controls.tools.dialogs;

import gov.velvetro.controls.tools.plot.icon.PlotIcon;
import gov.velvetro.controls.tools.plotWrappers.SnapFTPTrace;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyVetoException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class PlotProperties extends JPanel {

  GridBagLayout gridBagLayout1 = new GridBagLayout();
  JLabel jLabel2 = new JLabel();
  NumberField xmin = new NumberField();
  JLabel jLabel3 = new JLabel();
  NumberField xmax = new NumberField();
  JLabel jLabel5 = new JLabel();
  NumberField ymin = new NumberField();
  JLabel jLabel6 = new JLabel();
  NumberField ymax = new NumberField();
  JCheckBox autoScaleX = new JCheckBox();
  JCheckBox autoScaleY = new JCheckBox();
  JButton color = new JButton();

  /**
   * Any exception thrown during setup is printed and swallowed, leaving the panel partly built;
   * for example, an empty behaviours array makes setSelectedIndex(0) throw
   * IllegalArgumentException before the borders and layout are set.
   */
  public PlotProperties() {
    try {
      jbInit();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  private void jbInit() throws Exception {
     // The combo box index doubles as the trace's behaviour code: setSnapFTPTrace selects
     // trace.getBehaviour() as an index and getSnapFTPTrace stores the selected index, so the
     // codes must match positions in SnapFTPTrace.behaviours.
     for(int b=0;b<SnapFTPTrace.behaviours.length;b++)
     behaviour.addItem(SnapFTPTrace.behaviours[b]);
     behaviour.setSelectedIndex(0);
    border1 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(134, 134, 134)),"How to plot?");
    border2 = BorderFactory.createEtchedBorder(Color.white,new Color(134, 134, 134));
    titledBorder1 = new TitledBorder(BorderFactory.createEmptyBorder(),"");
    setLayout(gridBagLayout1);
    jLabel2.setBorder(titledBorder1);
    jLabel2.setText("X min");
    jLabel3.setText("X max");
    // The range fields start disabled with placeholder bounds -100 to 100, because both autoscale
    // boxes start checked.
    xmax.setEnabled(false);
    xmax.setText("100");
    jLabel5.setText("Y min");
    ymin.setEnabled(false);
    ymin.setText("-100");
    jLabel6.setText("Y max");
    ymax.setEnabled(false);
    ymax.setText("100");
    xmin.setEnabled(false);
    xmin.setText("-100");
    autoScaleX.setSelected(true);
    autoScaleX.setText("autoscale X");
    autoScaleX.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        autoScaleX_actionPerformed(e);
      }
    });
    autoScaleY.setSelected(true);
    autoScaleY.setText("autoscale Y");
    autoScaleY.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        autoScaleY_actionPerformed(e);
      }
    });
    color.setText("Color:Auto");
    color.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        color_actionPerformed(e);
      }
    });
    setBorder(border1);
    this.addComponentListener(new ComponentAdapter() {
      public void componentResized(ComponentEvent e) {
        this_componentResized(e);
      }
    });
    connect.setSelected(true);
    connect.setText("Connect");
    traceProperties.setEnabled(false);
    traceProperties.setText("Properties");
    traceProperties.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        traceProperties_actionPerformed(e);
      }
    });
    // Grid: row 0 holds X min and max and row 1 holds Y min and max, with each min field spanning
    // two columns and each value field padded 50 pixels wider; column 5 holds the autoscale boxes;
    // row 2 holds connect, properties, color and behaviour.
    this.add(jLabel2,     new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
    this.add(xmin,       new GridBagConstraints(1, 0, 2, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 0, 0), 50, 0));
    this.add(jLabel3,     new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
    this.add(xmax,      new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 0, 0), 50, 0));
    this.add(jLabel5,    new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
    this.add(ymin,     new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 0, 0), 50, 0));
    this.add(jLabel6,    new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
    this.add(ymax,     new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 0, 0), 50, 0));
    this.add(autoScaleX,  new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    this.add(autoScaleY,  new GridBagConstraints(5, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    this.add(connect,  new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    this.add(color,  new GridBagConstraints(3, 2, 2, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
    this.add(behaviour,  new GridBagConstraints(5, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
    this.add(traceProperties,new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
  }
  /**
   * Enables the Y bounds only while Y autoscaling is off, so typed bounds are editable exactly
   * when getSnapFTPTrace will read them.
   */
  void autoScaleY_actionPerformed(ActionEvent e) {
    ymin.setEnabled(!autoScaleY.isSelected());
    ymax.setEnabled(!autoScaleY.isSelected());
  }

  void autoScaleX_actionPerformed(ActionEvent e) {
    xmin.setEnabled(!autoScaleX.isSelected());
    xmax.setEnabled(!autoScaleX.isSelected());
  }
  /**
   * Chosen color, or null for automatic; it seeds the chooser and is written to the trace by
   * getSnapFTPTrace.
   */
  Color col=null;
  void color_actionPerformed(ActionEvent e) {
    JColorChooser c=new JColorChooser();
    if(col!=null)
      c.setColor(col);

    // Only Cancel aborts; closing the dialog returns CLOSED_OPTION, so it falls through and takes
    // the chooser's color as OK does.
    if(JOptionPane.showConfirmDialog(this.getFrame(), c, "Choose a Color!", JOptionPane.OK_CANCEL_OPTION, -1, null) == JOptionPane.CANCEL_OPTION) {
      return;
    }
    col=c.getColor();
    // The label drops the 9-character prefix "java.awt." from Color.toString, so pure red shows as
    // "Color[r=255,g=0,b=0]".
    if(col==null)
      color.setText("Color:Auto");
    else
      color.setText(col.toString().substring(9));
  }

  /**
   * First Frame ancestor, cached by getFrame; transient, so it is not serialized with the panel.
   */
  transient Frame parentFrame=null;
  Border border1;
  JCheckBox connect = new JCheckBox();
  Border border2;
  TitledBorder titledBorder1;
  /**
   * Walks up the parent chain to the first Frame and caches it; when the panel is not yet inside a
   * Frame it returns null without caching, so a later call searches again.
   */
  public Frame getFrame() {
    if(parentFrame!=null) return parentFrame;
    Component c=this;
    while(c!=null) {
      if(c instanceof Frame) {
        parentFrame=(Frame)c;
        return parentFrame;
      }
      c=c.getParent();
    }
    return null;
  }
  JComboBox behaviour = new JComboBox();
  JButton traceProperties = new JButton();

  /**
   * setSelected fires no ActionEvent, so the range fields' enabled state is not updated here; the
   * resize handler reapplies it. Bounds are copied only for axes that are not autoscaled, and the
   * other fields keep their text.
   */
  public void setSnapFTPTrace(SnapFTPTrace trace) {
    autoScaleX.setSelected(trace.getAutoscaleX());
    autoScaleY.setSelected(trace.getAutoscaleY());
    if(!autoScaleX.isSelected()) {
      xmin.setText(""+trace.getMinX());
      xmax.setText(""+trace.getMaxX());
    }
    if(!autoScaleY.isSelected()) {
      ymin.setText(""+trace.getMinY());
      ymax.setText(""+trace.getMaxY());
    }
    behaviour.setSelectedIndex(trace.getBehaviour());
    col=trace.getOwnColor();
    connect.setSelected(trace.isConnect());
  }

  /**
   * Returns a new trace on every call. Both extrema calls share one try, so a veto on the X range
   * also skips the Y range; the veto is printed, and the color, connect, icon and behaviour
   * settings are still applied.
   */
  public SnapFTPTrace getSnapFTPTrace() {
    SnapFTPTrace trace=new SnapFTPTrace();
    trace.setAutoscaleX(autoScaleX.isSelected());
    trace.setAutoscaleY(autoScaleY.isSelected());
    try {
      if(!autoScaleX.isSelected())
        trace.setXExtrema(xmin.doubleValue(),xmax.doubleValue());
      if(!autoScaleY.isSelected())
        trace.setYExtrema(ymin.doubleValue(),ymax.doubleValue());
    } catch(PropertyVetoException e) {
      System.out.println("Bad things happens - "+e);
    }
    trace.setOwnColor(col);
    trace.setConnect(connect.isSelected());
    // Unconnected traces are drawn with a size-5 "Solid Diamond" icon; connected traces get a null
    // icon.
    if(connect.isSelected()) {
      trace.setPlotIcon(null);
    } else {
      trace.setPlotIcon(PlotIcon.create("Solid Diamond",5));
    }
    trace.setBehaviour(behaviour.getSelectedIndex());
    return trace;
  }
  /**
   * Resizing reapplies the autoscale rule to all four range fields, which also brings them in line
   * after setSnapFTPTrace has changed the checkboxes.
   */
  void this_componentResized(ComponentEvent e) {
    ymin.setEnabled(!autoScaleY.isSelected());
    ymax.setEnabled(!autoScaleY.isSelected());
    xmin.setEnabled(!autoScaleX.isSelected());
    xmax.setEnabled(!autoScaleX.isSelected());
  }

  /**
   * The dialog configures a fresh trace built from the current widgets; this panel keeps no
   * reference to it, and the button starts disabled.
   */
  void traceProperties_actionPerformed(ActionEvent e) {
    JDialog d=this.getSnapFTPTrace().getConfigureDialog(this);
    d.setTitle("trace properties");
    d.setVisible(true);
  }
}
