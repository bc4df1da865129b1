/*
 * Builds a Swing panel for tune correction: a title, a control bar with a plane selector and an
 * image button, and a table of quad bus currents with initial, setting and readback columns. The
 * constructor lays everything out on one GridBagLayout through a single reused constraints object,
 * so each add depends on the gridx, gridy, insets and weights left by the steps before it. Other
 * code feeds values in through updateQuadStatus, which routes each number to a table cell by
 * device name and property. Choosing a plane in the combo box goes through HVListener to
 * updateTuneCorrectionLabel, which rewrites the button tooltip. Most widget fields are static, so
 * every instance shares them and they point at the widgets of the latest constructed panel.
 */
package gov.velvetro.controls.applications.PbarDebuncherTunes;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class CorrectTune extends JPanel {
  private static final long serialVersionUID = 7280319382166655590L;

  /**
   * Index into planeNames of the plane the button tooltip names; it starts at 0, matching the
   * combo box's initial HORIZONTAL selection.
   */
  private int correctionPlane = 0;

  private String[] planeNames;
  private String planeName;

  private static final int HORIZONTAL = 0;
  /**
   * Combo box index last seen as SELECTED; HVListener reads it before and after a change, so its
   * first log line shows the old plane.
   */
  private static int planeSelect;
  private static String planeSelectLabelText;
  private static AALabel planeSelectLabel;
  /**
   * Static, so constructing a second CorrectTune replaces the combo box that HVListener reads in
   * every instance.
   */
  private static JComboBox hvComboBox;

  private static final String HV_TOOL_TIP = "Select horizontal or vertical correction";

  private static ImageButton correctTuneButton;
  private static String correctTuneButtonText;

  /**
   * Height of the rigid area in the control bar, which gives the bar its height.
   */
  private static int controlBoxHeight = 50;

  /**
   * One constraints object is reused for every add; GridBagLayout copies the constraints at each
   * add, so later changes to gbc do not move components already placed.
   */
  private GridBagConstraints gbc = new GridBagConstraints();

  Insets defaultInsets = new Insets(2, 5, 2, 5);
  Insets quadInsets = new Insets(0, 0, 0, 0);
  /**
   * Padding in pixels applied to the outer edges of the control bar and of the table's first and
   * last columns.
   */
  int leftInset = 30;
  int rightInset = 30;

  private int nCols = 5;

  /**
   * Value cells for the QSS and QD rows: index 0 holds the initial setting, 1 the setting and 2
   * the readback, matching table columns 1 to 3.
   */
  private static BlackPanel[] qssLabels;
  private static BlackPanel[] qdLabels;
  /**
   * Text colour for each value column, in the same order as the column headings.
   */
  private static Color[] quadCurrentColor = { Color.MAGENTA, Color.YELLOW, Color.GREEN };

  /**
   * Device names used both as row labels and as the exact strings matched against deviceName in
   * updateQuadStatus.
   */
  private static final String strQSS = "D:QSSRF";
  private static final String strQD = "D:QDRF";

  // There are two quads; one, then the other
  private boolean[] initialSettings = { true, true };

  // Assumes that there is no difference in initial QD and QSS settings
  // on either plane.
  protected static double initialQSS;
  /**
   * Set once per instance from the first setting (property 13) seen for each device.
   */
  protected static double initialQD;

  public CorrectTune() {

    // Every child below is added with constraints, so the panel needs GridBagLayout from the
    // start.
    super(new GridBagLayout());

    setBorder(BorderFactory.createRaisedBevelBorder());

    // The plane index must be valid in this shared array; both the combo box entries and the
    // tooltip text come from it.
    planeNames = PbarDebuncherTunes.PLANE_NAMES;
    planeName = planeNames[correctionPlane];

    // Set basic GBC properties for the initial (positioning) mode;
    // grid size will default to 1x1, positioning will be adjusted
    // as needed.
    gbc.gridheight = 1;
    gbc.weightx = 100.0;
    gbc.weighty = 100.0;
    gbc.fill = GridBagConstraints.BOTH;

    // Title
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.gridwidth = nCols;
    gbc.insets = new Insets(2, 20, 2, 5);
    gbc.anchor = GridBagConstraints.WEST;
    AALabel title = new AALabel("Tune Correction");
    title.setFont(new Font("SansSerif", Font.BOLD, 18));
    title.setAlignmentY(Component.RIGHT_ALIGNMENT);
    add(title, gbc);

    // Control bar with h/v selection and tune correction action
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.gridwidth = nCols;
    // Only the left side is padded here; the right padding comes from the strut added at the end
    // of the box.
    gbc.insets = new Insets(2, leftInset, 2, 5);
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    Box controlBox = Box.createHorizontalBox();

    // Plane selection label and selector
    planeSelectLabel = new AALabel();
    planeSelectLabelText = "Correction plane: ";
    planeSelectLabel.setText(planeSelectLabelText);
    planeSelectLabel.setHorizontalAlignment(SwingConstants.CENTER);
    planeSelectLabel.setFont(new Font("SansSerif", Font.BOLD, 16));
    planeSelectLabel.setForeground(Color.BLUE);

    controlBox.add(planeSelectLabel);
    // A 5 by 50 rigid area spaces the label from the selector and holds the box at
    // controlBoxHeight.
    controlBox.add(Box.createRigidArea(new Dimension(5, controlBoxHeight)));

    planeSelect = HORIZONTAL;
    hvComboBox = new JComboBox(planeNames);
    hvComboBox.setMaximumRowCount(2);
    hvComboBox.setToolTipText(HV_TOOL_TIP);
    hvComboBox.setSelectedIndex(planeSelect);
    Dimension hvDim = hvComboBox.getPreferredSize();
    // Capping the maximum at the preferred size stops the horizontal Box from stretching the
    // selector; the glue added next takes the free width and pushes the button to the right.
    hvComboBox.setMaximumSize(hvDim); // Keep the size small

    controlBox.add(hvComboBox);
    controlBox.add(Box.createHorizontalGlue());

    HVListener hvListener = new HVListener();
    hvComboBox.addItemListener(hvListener);

    // Tune setting button
    String buttonImagePath = PbarDebuncherTunes.BUTTON_ICON_PATH;
    // The four images are the normal, rollover, pressed and disabled states; ImageButton logs and
    // skips any state file that is missing, and without the normal image it stays a plain button.
    correctTuneButton = new ImageButton(buttonImagePath + "CorrectTune.png", buttonImagePath
        + "CorrectTune_over.png", buttonImagePath + "CorrectTune_down.png", buttonImagePath
        + "CorrectTune_dis.png");
    correctTuneButton.setHorizontalAlignment(SwingConstants.RIGHT);

    controlBox.add(correctTuneButton);
    controlBox.add(Box.createHorizontalStrut(rightInset));

    add(controlBox, gbc);

    // Update message on tune correction button
    updateTuneCorrectionLabel(correctionPlane);

    CorrectTuneButtonListener corrTuneHandler = new CorrectTuneButtonListener();
    correctTuneButton.addActionListener(corrTuneHandler);

    // Table of quad current values; left column has bus labels, other
    // three have values
    gbc.gridx = 0;
    gbc.gridy = 2;
    // The table cells contribute no weight of their own.
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.gridwidth = 1;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.insets = new Insets(0, leftInset, 0, 0);

    String labelLocation = "West";
    BlackPanel busTitle;
    busTitle = new BlackPanel(" Quad Bus", labelLocation, true);
    busTitle.setFont(new Font("SansSerif", Font.PLAIN, 14));
    // Set sizes of column heading cells
    Dimension cellSize = busTitle.getPreferredSize();
    double h = cellSize.getHeight();
    double w = cellSize.getWidth();
    cellSize.setSize(1.5 * w, 1.2 * h);
    busTitle.setPreferredSize(cellSize);
    busTitle.setLabelColor(Color.CYAN);
    add(busTitle, gbc);

    // Add column labels in the top row of table
    gbc.gridx = 1;
    // Inner cells have zero insets so neighbouring borders touch and form a grid.
    gbc.insets = quadInsets;
    gbc.anchor = GridBagConstraints.CENTER;
    labelLocation = "Center";
    BlackPanel iniSetting;
    iniSetting = new BlackPanel("Initial Setting", labelLocation, true);
    iniSetting.setFont(new Font("SansSerif", Font.PLAIN, 14));
    iniSetting.setPreferredSize(cellSize);
    iniSetting.setLabelColor(Color.MAGENTA);
    add(iniSetting, gbc);

    gbc.gridx = 2;
    BlackPanel curSetting;
    curSetting = new BlackPanel("Setting", labelLocation, true);
    curSetting.setFont(new Font("SansSerif", Font.PLAIN, 14));
    curSetting.setPreferredSize(cellSize);
    curSetting.setLabelColor(Color.YELLOW);
    add(curSetting, gbc);

    gbc.gridx = 3;
    BlackPanel readback;
    readback = new BlackPanel("Readback", labelLocation, true);
    readback.setFont(new Font("SansSerif", Font.PLAIN, 14));
    readback.setPreferredSize(cellSize);
    readback.setLabelColor(Color.GREEN);
    add(readback, gbc);

    // Add an empty heading cell to column 4
    gbc.gridx = 4;
    // Column 4 carries the right padding; in the data rows it holds the Amps unit labels.
    gbc.insets = new Insets(0, 0, 0, rightInset);
    add(new BlackPanel("", labelLocation, true), gbc);

    // Add table row labels in the first column of table
    gbc.gridx = 0;
    gbc.gridy = 3;
    gbc.gridwidth = 1;
    gbc.insets = new Insets(0, leftInset, 0, 0);
    gbc.anchor = GridBagConstraints.CENTER;
    BlackPanel qss;
    qss = new BlackPanel(" " + strQSS, "West", true);
    qss.setFont(new Font("Monospaced", Font.PLAIN, 14));
    qss.setPreferredSize(cellSize);
    add(qss, gbc);

    // Add amps label for QSS
    gbc.gridx = 4;
    gbc.insets = new Insets(0, 0, 0, rightInset);
    gbc.anchor = GridBagConstraints.CENTER;
    BlackPanel amps1;
    amps1 = new BlackPanel(" Amps  ", "West", true);
    amps1.setFont(new Font("Monospaced", Font.PLAIN, 14));
    add(amps1, gbc);

    gbc.gridx = 0;
    gbc.gridy = 4;
    gbc.insets = new Insets(0, leftInset, 0, 0);
    BlackPanel qd;
    qd = new BlackPanel(" " + strQD, "West", true);
    qd.setFont(new Font("Monospaced", Font.PLAIN, 14));
    qd.setPreferredSize(cellSize);
    add(qd, gbc);

    // Add amps label for QD
    gbc.gridx = 4;
    gbc.insets = new Insets(0, 0, 0, rightInset);
    BlackPanel amps2;
    amps2 = new BlackPanel(" Amps  ", "West", true);
    amps2.setFont(new Font("Monospaced", Font.PLAIN, 14));
    add(amps2, gbc);

    // Add cells in columns 1 to 3 of the table rows to display the
    // values
    qssLabels = new BlackPanel[3];
    qdLabels = new BlackPanel[3];
    // Each pass fills column i + 1 of both data rows, so i = 0, 1, 2 lands in columns 1, 2, 3 with
    // the matching colour.
    for (int i = 0; i < qssLabels.length; i++) {
      qssLabels[i] = new BlackPanel(" ", "East", true);
      qdLabels[i] = new BlackPanel(" ", "East", true);
      qssLabels[i].setFont(new Font("Monospaced", Font.PLAIN, 14));
      qdLabels[i].setFont(new Font("Monospaced", Font.PLAIN, 14));
      gbc.gridx = i + 1;
      gbc.gridy = 3;
      gbc.insets = quadInsets;
      if ((i + 1) == nCols - 1) {
        gbc.insets = new Insets(0, 0, 0, rightInset);
      }
      qssLabels[i].setPreferredSize(cellSize);
      qssLabels[i].setLabelColor(quadCurrentColor[i]);
      add(qssLabels[i], gbc);
      gbc.gridy = 4;
      // Reset before the QD cell because gbc is shared and the QSS step may have changed the
      // insets.
      gbc.insets = quadInsets;
      qdLabels[i].setPreferredSize(cellSize);
      qdLabels[i].setLabelColor(quadCurrentColor[i]);
      add(qdLabels[i], gbc);
    }

    gbc.weightx = 100.0;
    gbc.weighty = 100.0;

  }

  /**
   * Records the plane and rewrites the button tooltip to name it; plane must index planeNames, and
   * correctTuneButton must already exist.
   */
  public void updateTuneCorrectionLabel(int plane) {
    correctionPlane = plane;
    planeName = planeNames[plane];
    correctTuneButtonText = "Correct " + planeName + " tune: ";
    correctTuneButton.setToolTipText(correctTuneButtonText);

  }

  /**
   * Shows one quad value in the table: property 13 (setting) goes to column 1, property 12
   * (readback) to column 2, and any other property is logged and dropped. deviceName must be
   * non-null; a name other than the two quads updates no cell.
   */
  public void updateQuadStatus(String deviceName, int deviceProperty, double value) {

    int index = 0;

    String dblSpace = "  ";

    // Property 13 is the setting, property 12 the reading
    if (deviceProperty == 13) {
      index = 1;
    }
    // Property 13 fails this test and reaches the else-if, where it passes because it equals 13;
    // only other values log and return.
    if (deviceProperty == 12) {
      index = 2;
    } else if ((deviceProperty != 13)
        && (deviceProperty != 12)) {
      System.err.println("Property not setting or reading. Property = " + deviceProperty);
      return;
    }

    // The first setting per device fills the Initial Setting column instead of the Setting column,
    // and clearing the flag sends every later setting to the Setting column; a readback never
    // clears the flag.
    if (deviceName.equals(strQSS) && initialSettings[0]) {
      if (deviceProperty == 13) {
        index = 0;
        initialQSS = value;
        initialSettings[0] = false;
      }
    }

    if (deviceName.equals(strQD) && initialSettings[1]) {
      if (deviceProperty == 13) {
        index = 0;
        initialQD = value;
        initialSettings[1] = false;
      }
    }

    // Three decimals plus two trailing spaces keep the right-aligned numbers off the cell border:
    // 12.3456 is shown as 12.346 followed by two spaces.
    String strValue = new DecimalFormat("0.000").format(value);
    strValue = strValue + dblSpace;
    if (deviceName.equals(strQSS)) {
      qssLabels[index].setLabelText(strValue);
    }
    if (deviceName.equals(strQD)) {
      qdLabels[index].setLabelText(strValue);
    }
  }

  /**
   * Only records the plane; unlike updateTuneCorrectionLabel it leaves planeName and the tooltip
   * unchanged.
   */
  public void setCorrectionPlane(int plane) {
    correctionPlane = plane;
  }

  private class CorrectTuneButtonListener implements ActionListener {
    @Override
    public void actionPerformed(ActionEvent e) {
      // The button action only prints a console line.
      System.out.println("Tune Correction Button Event");
    }
  }

  private class HVListener implements ItemListener {
    @Override
    public void itemStateChanged(ItemEvent e) {
      // Runs for both the deselect and the select event of one change; planeSelect still holds the
      // old index here.
      System.out.println("CorrectTune: hvComboBox event.  Current plane: "
          + planeNames[planeSelect]);
      if (e.getStateChange() == ItemEvent.SELECTED) {
        // Only the SELECTED event updates state, so each change rewrites the tooltip once.
        planeSelect = hvComboBox.getSelectedIndex();
        System.out.println("CorrectTune: Now selecting " + planeNames[planeSelect] + " plane");
        updateTuneCorrectionLabel(planeSelect);
      }
    }
  }

  /**
   * Enables antialiasing on the passed graphics, which must be a Graphics2D, and returns it cast;
   * the hint stays on that object for the rest of the paint.
   */
  private static Graphics2D aaPaint(Graphics g) {
    Graphics2D g2 = (Graphics2D) g;
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

    return g2;
  }

  /**
   * Black cell with an optional white 1-pixel border and an optional label placed in the
   * BorderLayout region named by labelLocation; every heading, row label and value cell in the
   * table is one of these.
   */
  private class BlackPanel extends JPanel {
    private static final long serialVersionUID = 7301622642593849239L;

    private AALabel label = null;

    private Color labelColor = Color.WHITE;
    private Color borderColor = Color.WHITE;

    public BlackPanel(String text, String labelLocation, boolean border) {
      super(new BorderLayout());

      if (text != "") {
        label = new AALabel(text);
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setForeground(labelColor);
        label.setOpaque(false);
        add(label, labelLocation);
      }
      if (border) {
        setBorder(BorderFactory.createLineBorder(borderColor, 1));
      }

      setBackground(Color.BLACK);
      setVisible(true);
    }

    public BlackPanel() {
      this("", "Center", false);
    }

    @Override
    public void paint(Graphics g) {
      // Painting through the antialiased graphics also renders the child label and border with
      // antialiasing.
      Graphics2D g2 = aaPaint(g);
      super.paint(g2);
    }

    /**
     * Does nothing for a cell built without a label.
     */
    public void setLabelText(String text) {
      if (label != null) {
        label.setText(text);
      }
    }

    public Color getLabelColor() {
      return labelColor;
    }

    public void setLabelColor(Color labelColor) {
      this.labelColor = labelColor;
      // Needs a label; the table calls this only on cells built with non-empty text.
      label.setForeground(labelColor);
    }

    public Color getBorderColor() {
      return borderColor;
    }

    public void setBorderColor(Color borderColor) {
      this.borderColor = borderColor;
      // Replaces the border, so a cell built with border false gains one here.
      setBorder(BorderFactory.createLineBorder(borderColor, 1));
    }
  }
}
