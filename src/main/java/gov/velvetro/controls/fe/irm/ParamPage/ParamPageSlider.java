/*
 * Shows a vertical slider in its own window for one device and turns its 0 to MAX position into a
 * device setting. init builds the window and reads scaling constants, whose first entry is the top
 * of the range and whose second is the bottom. setScale then labels the scale and setNewValue
 * moves the knob to the starting value. After that each user move reaches stateChanged, which maps
 * the position back to a value and sends it through deviceSetting.doSetting. The static delay
 * counter makes the change events caused by the programmatic moves return without sending, and
 * closing the window stops the setting job.
 */
package gov.velvetro.controls.fe.irm.ParamPage;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.scaling.ReadSetScaling;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.util.Hashtable;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ParamPageSlider 
  extends JSlider 
  implements   ActionListener,
               ChangeListener,
               MouseWheelListener
{

  private static final long serialVersionUID = 1L;

  JControlsFrame jCntlFrame;
  DeviceSetting deviceSetting;
  DaqUser user;
  String deviceName;
  int row, index;
  JFrame sliderFrame;
  JTextField topTextField;
  JTextField bottomTextField;
  JTextField valueTextField;

  DecimalFormat format1;
  DecimalFormat format2;

  FieldPosition fieldPosition1;
  FieldPosition fieldPosition2;

  /**
   * constants[0] is the top of the range and constants[1] the bottom; both conversions between
   * value and position read them.
   */
  double[] constants;
  /**
   * Static, so it is shared by all sliders: init and setScale set it to 1, so the next change
   * event, that of the programmatic move after them, returns without sending a setting.
   */
  static int delay = 2;
  /**
   * The physical value in device units, distinct from JSlider.setValue(int), which sets the knob
   * position.
   */
  public double setValue;
  int raw;
  /**
   * Positions run from 0 to MAX, so the knob splits the range into 1000 steps.
   */
  public int MAX = 1000;
  int MIN = 0;
  StringBuffer sb;
  StringBuffer sbuf = new StringBuffer(0);
  int time, lastTime;
  int padding = 20;

  public ParamPageSlider(
    JControlsFrame jCntlFrame,
		DeviceSetting deviceSetting,
		String deviceName,
    int row, 
    float value) 
  {
    this.jCntlFrame = jCntlFrame;
		this.deviceSetting = deviceSetting;
    this.deviceName = deviceName;
    this.row = row;
    this.setValue = value;
    try {
      // Any exception while building the window is printed, and the constructor still returns.
      init();
    } catch (Exception e) {
      System.err.println("Slider init Err: " + e);
      e.printStackTrace();
    }
  }

  private void init() {
    this.setBackground(new Color(240, 240, 50));

    valueTextField = new JTextField(6);
    valueTextField.setBackground(Color.black);
    valueTextField.setForeground(Color.green);
    valueTextField.setHorizontalAlignment(JTextField.RIGHT);

    topTextField = new JTextField(3);
    topTextField.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        // A text field's action command is its typed text, so a non-numeric entry throws
        // NumberFormatException here and leaves the range unchanged. On success the labels are
        // rebuilt and the knob is moved to keep the same value under the new range.
        constants[0] = (new Float(event.getActionCommand())).floatValue();
        setScale();
        setNewValue();
      }
    });

    bottomTextField = new JTextField(3);
    bottomTextField.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        constants[1] = (new Float(event.getActionCommand())).floatValue();
        setScale();
        setNewValue();
      }
    });

    JLabel deviceNameLable = new JLabel(deviceName);
    deviceNameLable.setHorizontalAlignment(JLabel.CENTER);
    deviceNameLable.setFont(new Font("Courier New", Font.BOLD, 12));
    deviceNameLable.setOpaque(true);
    deviceNameLable.setBackground(Color.black);
    deviceNameLable.setForeground(Color.cyan);
    deviceNameLable.setBorder(new BevelBorder(BevelBorder.LOWERED));

    JLabel topLable = new JLabel("  Max = ", JLabel.RIGHT);
    JLabel bottomLabel = new JLabel("  Min = ", JLabel.RIGHT);

    this.addChangeListener(this);
    this.setPaintTicks(true);
    this.setPaintLabels(true);
    this.setMinorTickSpacing(50);
    this.setMajorTickSpacing(100);

    sliderFrame = new JFrame("");
    sliderFrame.setTitle(deviceName);
    sliderFrame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent event)
      {
				deviceSetting.stopJob();
      }
    });
    sliderFrame.getContentPane().setLayout(new GridBagLayout());
    GridBagConstraints gbConstraints = new GridBagConstraints();
    gbConstraints.gridwidth = GridBagConstraints.REMAINDER; 
    gbConstraints.fill = GridBagConstraints.HORIZONTAL;
    gbConstraints.ipadx = 5;

    sliderFrame.setResizable(false);

		sliderFrame.getContentPane().add(this, gbConstraints);
    format1 = new DecimalFormat("#####.#");
    fieldPosition1 = new FieldPosition(1);
    format2 = new DecimalFormat("#####.00");
    fieldPosition2 = new FieldPosition(1);
    try {
			constants = (new ReadSetScaling(deviceName, 13)).getConstants();
      // Makes the bottom the negative of the top, so the scale is symmetric about zero: a top of
      // 10 gives a bottom of -10.
      constants[1] = constants[0] - constants[0]* 2;
    } catch (Exception e) {e.printStackTrace();}

    this.setOrientation(JSlider.VERTICAL);
    this.setMinimum(MIN);
    // Set just before setMaximum, so the change event raised by moving the maximum from its
    // default is absorbed instead of sending a setting.
    delay = 1;
    this.setMaximum(MAX);
    // setScale needs the three text fields created above and the constants already read, so it
    // must run after them.
    this.setScale();
    this.setNewValue();

    sliderFrame.getContentPane().add(deviceNameLable, gbConstraints);
    sliderFrame.getContentPane().add(valueTextField, gbConstraints);
    gbConstraints.gridwidth = 1;
    sliderFrame.getContentPane().add(topLable, gbConstraints);
    sliderFrame.getContentPane().add(topTextField, gbConstraints);
    sliderFrame.getContentPane().add(bottomLabel, gbConstraints);
    gbConstraints.gridwidth = GridBagConstraints.REMAINDER;
    sliderFrame.getContentPane().add(bottomTextField, gbConstraints);

    sliderFrame.pack();
    if (jCntlFrame != null) {
      Point point = jCntlFrame.getLocation();
      Dimension parentFrameSize = jCntlFrame.getSize();
      Dimension sliderFrameSize = sliderFrame.getSize();
      // Places the slider window left of the parent with a 20 pixel gap and their bottom edges
      // level: x is parent x minus (slider width + 20), y is parent y plus parent height minus
      // slider height.
      sliderFrame.setLocation(
        point.x  - (sliderFrameSize.width + padding),
        point.y + (parentFrameSize.height - sliderFrameSize.height)
      );
    }
    sliderFrame.setVisible(true);
    addMouseWheelListener(this);
  } // init

  public void setScale() {
    // Absorbs the change event from the knob move that a caller such as setNewValue makes next.
    delay = 1;

    sbuf = new StringBuffer("");
    sb = format1.format(setValue, sbuf, fieldPosition1);
    valueTextField.setText(sb.toString());

    Hashtable<Integer,JLabel> labelTable = new Hashtable();

    // One tenth of the range per label step: a top of 10 and a bottom of -10 give 2.
    double diff = (constants[0] - constants[1])/2/5;
    double value = constants[1];

    topTextField.setText((new Double(constants[0])).toString());
    bottomTextField.setText((new Float(value)).toString());

    // Eleven labels at positions 0, 100, ... up to 1000, running from the bottom value to the top;
    // with the example range they read -10, -8, ... up to 10.
    for (int i = 0; i <= MAX; i += MAX/10) {
      sbuf = new StringBuffer(""); 
      sb = format1.format(value, sbuf, fieldPosition1);
      JLabel label = new JLabel(sb.toString());
      labelTable.put(new Integer(i), label);
      value += diff;
    }

    this.setLabelTable(labelTable);

  } // setScale

  /**
   * Relabels only; the knob position is recomputed only by setNewValue.
   */
  public void setRange(double max, double min) {
    constants[0] = max;
    constants[1] = min;
    setScale();
  }

  public void setNewValue() {
    double minVal = constants[1];
    double range = (constants[0] - constants[1]);
    // Maps the value to a position: a top of 10, a bottom of -10 and a value of 5 give (5 + 10) /
    // 20 * 1000 = 750, truncated to an int.
    setValue(new Double(((setValue - minVal)/range * (MAX))).intValue()); 
    // Clears the counter even when the position did not change and so raised no event for
    // setScale's delay to absorb.
    delay = 0;
  }

  public int getRow() {
    return row;
  }

  public int getIndex() {
    return index;
  }

  public String getStringValue() {
    // Reuses the shared buffer after emptying it; two decimals, so 5 gives 5.00.
    sbuf.setLength(0);
    sb = format2.format(setValue, sbuf, fieldPosition2);
    return sb.toString();
  }

  public  void stateChanged(ChangeEvent event) {
    // Each pending count absorbs one event, so programmatic moves by init, setScale and
    // setNewValue send no setting.
    if (delay > 0) {
      delay--;
      return;
    }

    double minVal = constants[1];
    double range = (constants[0] - constants[1]);
    // The inverse of setNewValue: position 750 with the range 10 to -10 gives -10 + 0.75 * 20 = 5.
    setValue = minVal + ((double) getValue()/ (double) MAX) * (range);
    // Shows the raw double text here, unlike the one-decimal format that setScale uses.
    valueTextField.setText(setValue + "");
		deviceSetting.doSetting(setValue + "");
  }

  public void dispose() {
    sliderFrame.dispose();
  }

  public void actionPerformed(ActionEvent event) {}

  public void mouseWheelMoved(MouseWheelEvent e) {
    // Subtracts the scroll units from the knob position; the resulting change event sends a new
    // setting just as a drag does.
    setValue(getValue() - e.getUnitsToScroll());
  }

}
