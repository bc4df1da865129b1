/*
 * Builds a read-only Swing panel that shows one snapshot's properties in three titled boxes
 * stacked top to bottom: ARM, general and sample properties. Each box is a GridBagLayout grid of
 * bold name labels paired with colored value labels, and jbInit lays them all out once from the
 * constructor. Callers then read or fill the values through getAllProp and setAllProp. These
 * address each value by a position shared by the labels array, the allPropNames array and the
 * index constants. The date slot is held in a string shown in the outer border title instead of in
 * a label. Clicking the error value opens an error message window over the enclosing frame.
 */
package gov.velvetro.controls.applications.SDAViewer;

import gov.velvetro.controls.tools.dialogs.WebMessageWindow;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

/**
 * Snapshot properties
 */
public class SnapProperties extends JPanel
{
   private static final long serialVersionUID = 1L;
   //ARM PROPERTIES
   JPanel ArmProps = new JPanel();
   /**
    * Each name label below is paired with a value label. The value labels are the ones listed in
    * the labels array and changed at runtime, while the name labels keep the fixed text set in
    * jbInit.
    */
   JLabel maskLabel = new JLabel();
   JLabel armMask = new JLabel();
   JLabel extSourceLabel = new JLabel();
   JLabel armExtSource = new JLabel();
   JLabel eventsLabel = new JLabel();
   JLabel armEvents = new JLabel();
   JLabel srcModLabel = new JLabel();
   JLabel armSrcMod = new JLabel();
   JLabel delayExtTrigLabel = new JLabel();
   JLabel armDelayExtTrig = new JLabel();
   JLabel offsetLabel = new JLabel();
   JLabel armOffset = new JLabel();
   JLabel valueLabel = new JLabel();
   JLabel armValue = new JLabel();
   JLabel delayClkTrigLabel = new JLabel();
   JLabel armDelayClkTrig = new JLabel();

   /**
    * Panel for the general properties. jbInit fills it as a four-column grid of six rows, with
    * name and value alternating across each row.
    */
   JPanel GeneralProps = new JPanel();
   JLabel propertyLabel = new JLabel();
   JLabel deviceLabel = new JLabel();
   JLabel fileIndexLabel = new JLabel();
   JLabel fileLabel = new JLabel();
   JLabel fAlias = new JLabel();
   JLabel fIndex = new JLabel();
   JLabel di = new JLabel();
   JLabel pi = new JLabel();
   JLabel errorLabel = new JLabel();
   JLabel subcaseLabel = new JLabel();
   JLabel cIndexLabel = new JLabel();
   JLabel caseLabel = new JLabel();
   JLabel cAlias = new JLabel();
   JLabel cIndex = new JLabel();
   JLabel setAlias = new JLabel();
   JLabel error = new JLabel();
   JLabel rateLabel = new JLabel();
   JLabel durationLabel = new JLabel();
   JLabel rate = new JLabel();
   JLabel duration = new JLabel();
   JLabel devNameLabel = new JLabel();
   JLabel deviceName = new JLabel();

   /**
    * Panel for the sample properties, filled as a four-column grid of three rows.
    */
   JPanel SampleProps = new JPanel();
   JLabel sampleEventsLabel = new JLabel();
   JLabel sampleEvents = new JLabel();
   JLabel onPeriodLabel = new JLabel();
   JLabel sampleOnPeriod = new JLabel();
   JLabel onClockLabel = new JLabel();
   JLabel sampleOnClockEvent = new JLabel();
   JLabel onExtSrcLabel = new JLabel();
   JLabel sampleOnExtSrc = new JLabel();
   JLabel trigModLabel = new JLabel();
   JLabel sampleTrigMod = new JLabel();
   /**
    * Although it sits with the sample fields, this label is placed in the general panel. It is
    * also the last entry of the labels array, so its text is a settable value rather than a fixed
    * name.
    */
   JLabel descriptionLabel = new JLabel();

   /**
    * Builds the whole panel at construction. An exception thrown during layout is printed and
    * swallowed, so the constructor still returns a panel, possibly only partly filled.
    */
   public SnapProperties()
   {
      try
      {
         jbInit();
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
   }

   /**
    * Lays out the three boxes and their labels in one pass. Field initializers, including the
    * layouts and the labels array, run before the constructor body, so every layout and label used
    * here already exists. Name labels use bold 11 point Dialog. Value labels use the same font in
    * blue, except red for the error value and dark green italic for the description.
    */
   private void jbInit() throws Exception
   {
      emptyBorder1 = BorderFactory.createEmptyBorder();
      emptyBorder2 = BorderFactory.createEmptyBorder();
      emptyBorder3 = BorderFactory.createEmptyBorder();
      // The etched titled borders installed below are replaced near the end of this method by
      // setBorderForComponent, so the titles seen on screen come from those later calls.
      sampleBorder = new TitledBorder(new EtchedBorder(EtchedBorder.RAISED, Color.white, new Color(134, 134, 134)), "Sample Properties");
      etchedBorder = BorderFactory.createEtchedBorder(Color.white, new Color(134, 134, 134));
      generalBorder = new TitledBorder(etchedBorder, "General Properties");
      armEtchedBorder = BorderFactory.createEtchedBorder(Color.white, new Color(134, 134, 134));
      armBorder = new TitledBorder(armEtchedBorder, "ARM");

      // Called before setBorderForComponent gives this panel its titled border. Its lasting effect
      // is that date_and_time becomes an empty string, which the outer title built at the end of
      // this method then uses.
      setDateAndTime("");
      this.setFont(new Font("Dialog", 0, 11));
      // The outer panel stacks the three boxes in one column, rows 0 to 2. Each has weight 1.0 in
      // both directions and fill BOTH, so extra height is split evenly between them and each
      // stretches to the full width.
      this.setLayout(layout);
      ArmProps.setLayout(armLayout);
      GeneralProps.setLayout(generalLayout);
      SampleProps.setLayout(sampleLayout);
      SampleProps.setBorder(sampleBorder);
      GeneralProps.setBorder(generalBorder);
      ArmProps.setBorder(armBorder);
      this.add(ArmProps, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                                                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0));
      ArmProps.setBounds(new Rectangle(12, 156, 360, 84));
      maskLabel.setText("Mask");
      // The ARM box is a 4 by 4 grid: column 0 holds a name, column 1 its value, column 2 a second
      // name and column 3 its value. Nearly every cell in the three boxes uses anchor NORTHWEST,
      // fill NONE and insets of 3 on top and left only. As a result, labels keep their preferred
      // size and pack toward the top-left of their cell.
      ArmProps.add(maskLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                                                     ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
      maskLabel.setFont(new java.awt.Font("Dialog", 1, 11));
      maskLabel.setBounds(new Rectangle(12, 12, 30, 12));
      armMask.setText("mask");
      ArmProps.add(armMask, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                                                   ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
      armMask.setForeground(Color.blue);
      armMask.setFont(new java.awt.Font("Dialog", 1, 11));
      armMask.setBounds(new Rectangle(72, 12, 36, 12));
      extSourceLabel.setText("Ext source");
      ArmProps.add(extSourceLabel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
                                                          ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
      extSourceLabel.setFont(new java.awt.Font("Dialog", 1, 11));
      extSourceLabel.setBounds(new Rectangle(12, 36, 60, 12));
      armExtSource.setText("extSource");
      ArmProps.add(armExtSource, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
                                                        ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
      armExtSource.setForeground(Color.blue);
      armExtSource.setFont(new java.awt.Font("Dialog", 1, 11));
      armExtSource.setBounds(new Rectangle(72, 36, 48, 12));
      eventsLabel.setText("Events:");
      ArmProps.add(eventsLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                                                       ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
      eventsLabel.setFont(new java.awt.Font("Dialog", 1, 11));
      eventsLabel.setBounds(new Rectangle(120, 12, 60, 12));
      armEvents.setText("armEvents");
      ArmProps.add(armEvents, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
                                                     ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
      armEvents.setForeground(Color.blue);
      armEvents.setFont(new java.awt.Font("Dialog", 1, 11));
      armEvents.setBounds(new Rectangle(180, 12, 180, 12));
      srcModLabel.setText("Src mod:");
      ArmProps.add(srcModLabel, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
                                                       ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
      srcModLabel.setFont(new java.awt.Font("Dialog", 1, 11));
      srcModLabel.setBounds(new Rectangle(120, 36, 60, 12));
      armSrcMod.setText("srcMod");
      ArmProps.add(armSrcMod, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0
                                                     ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
      armSrcMod.setForeground(Color.blue);
      armSrcMod.setFont(new java.awt.Font("Dialog", 1, 11));
      armSrcMod.setBounds(new Rectangle(180, 36, 72, 12));
      delayExtTrigLabel.setText("Delay ext trig");
      ArmProps.add(delayExtTrigLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                                                             ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
      delayExtTrigLabel.setFont(new java.awt.Font("Dialog", 1, 11));
      delayExtTrigLabel.setBounds(new Rectangle(228, 36, 72, 12));
      armDelayExtTrig.setText("delayExtTrig");
      ArmProps.add(armDelayExtTrig, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
                                                           ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
      armDelayExtTrig.setForeground(Color.blue);
      armDelayExtTrig.setFont(new java.awt.Font("Dialog", 1, 11));
      armDelayExtTrig.setBounds(new Rectangle(312, 36, 36, 12));
      offsetLabel.setText("Offset");
      ArmProps.add(offsetLabel, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0
                                                       ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
      offsetLabel.setFont(new java.awt.Font("Dialog", 1, 11));
      offsetLabel.setBounds(new Rectangle(12, 60, 60, 12));
      armOffset.setText("offset");
      ArmProps.add(armOffset, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0
                                                     ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
      armOffset.setForeground(Color.blue);
      armOffset.setFont(new java.awt.Font("Dialog", 1, 11));
      armOffset.setBounds(new Rectangle(72, 60, 48, 12));
      valueLabel.setText("Value:");
      ArmProps.add(valueLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
                                                      ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
      valueLabel.setFont(new java.awt.Font("Dialog", 1, 11));
      valueLabel.setBounds(new Rectangle(120, 60, 60, 12));
      armValue.setText("value");
      ArmProps.add(armValue, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0
                                                    ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
      armValue.setForeground(Color.blue);
      armValue.setFont(new java.awt.Font("Dialog", 1, 11));
      armValue.setBounds(new Rectangle(180, 60, 48, 12));
      delayClkTrigLabel.setText("Delay clk trig");
      ArmProps.add(delayClkTrigLabel, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0
                                                             ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
      delayClkTrigLabel.setFont(new java.awt.Font("Dialog", 1, 11));
      delayClkTrigLabel.setBounds(new Rectangle(228, 60, 72, 12));
      armDelayClkTrig.setText("delayClkTrig");
      // Only this last ARM cell has weight 1.0 in both directions, so its column and row take all
      // the box's spare width and height. The other cells stay packed at the top-left instead of
      // spreading out.
      ArmProps.add(armDelayClkTrig, new GridBagConstraints(3, 3, 1, 1, 1.0, 1.0
                                                           ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
      armDelayClkTrig.setForeground(Color.blue);
      armDelayClkTrig.setFont(new java.awt.Font("Dialog", 1, 11));
      armDelayClkTrig.setBounds(new Rectangle(312, 60, 36, 12));
      // General box layout by row: 0 File and Property, 1 File Index and Device, 2 Case and Error,
      // 3 Subcase and Rate, 4 C. index and Duration. Row 5 holds DevName and the description,
      // which spans columns 2 and 3.
      this.add(GeneralProps, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
                                                   ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0));
      // Adding a label before setting its text or font still shows the final values, since JLabel
      // revalidates and repaints on those changes. The grid position comes from the constraints,
      // not from the order of the add calls.
      GeneralProps.add(fileLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                                                         ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
      GeneralProps.add(fAlias, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                                                      ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
      GeneralProps.add(propertyLabel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
                                                             ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
      GeneralProps.setBounds(new Rectangle(12, 24, 360, 108));
      propertyLabel.setText("Property:");
      // pi is the one cell anchored WEST, so it is centered vertically in its row instead of
      // aligned to the top.
      GeneralProps.add(pi, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
                                                  ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
      GeneralProps.add(fileIndexLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                                                              ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
      GeneralProps.add(fIndex, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
                                                      ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
      GeneralProps.add(deviceLabel, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
                                                           ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
      propertyLabel.setFont(new java.awt.Font("Dialog", 1, 11));
      propertyLabel.setBounds(new Rectangle(12, 84, 51, 14));
      deviceLabel.setText("Device:");
      deviceLabel.setFont(new java.awt.Font("Dialog", 1, 11));
      deviceLabel.setBounds(new Rectangle(12, 60, 39, 14));
      fileIndexLabel.setText("File Index:");
      fileIndexLabel.setFont(new java.awt.Font("Dialog", 1, 11));
      fileIndexLabel.setBounds(new Rectangle(12, 36, 55, 14));
      fileLabel.setText("File:");
      fileLabel.setFont(new java.awt.Font("Dialog", 1, 11));
      fileLabel.setBounds(new Rectangle(12, 12, 22, 14));
      fAlias.setText("file alias");
      fAlias.setForeground(Color.blue);
      fAlias.setFont(new java.awt.Font("Dialog", 1, 11));
      fAlias.setBounds(new Rectangle(72, 12, 45, 14));
      fIndex.setText("fIndex");
      GeneralProps.add(di, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0
                                                  ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
      GeneralProps.add(caseLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                                                         ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
      GeneralProps.add(cAlias, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
                                                      ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
      fIndex.setForeground(Color.blue);
      fIndex.setFont(new java.awt.Font("Dialog", 1, 11));
      fIndex.setBounds(new Rectangle(72, 36, 34, 14));
      di.setText("di");
      di.setForeground(Color.blue);
      di.setFont(new java.awt.Font("Dialog", 1, 11));
      di.setBounds(new Rectangle(72, 60, 45, 14));
      pi.setText("pi");
      pi.setForeground(Color.blue);
      pi.setFont(new java.awt.Font("Dialog", 1, 11));
      pi.setBounds(new Rectangle(72, 84, 45, 14));
      errorLabel.setText("Error:");
      GeneralProps.add(errorLabel, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0
                                                          ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
      GeneralProps.add(error, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0
                                                     ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
      errorLabel.setFont(new java.awt.Font("Dialog", 1, 11));
      errorLabel.setBounds(new Rectangle(228, 60, 31, 14));
      subcaseLabel.setText("Subcase:");
      subcaseLabel.setFont(new java.awt.Font("Dialog", 1, 11));
      subcaseLabel.setBounds(new Rectangle(120, 60, 50, 14));
      cIndexLabel.setText("C. index");
      cIndexLabel.setFont(new java.awt.Font("Dialog", 1, 11));
      cIndexLabel.setBounds(new Rectangle(120, 36, 44, 14));
      caseLabel.setText("Case:");
      caseLabel.setFont(new java.awt.Font("Dialog", 1, 11));
      caseLabel.setBounds(new Rectangle(120, 12, 31, 14));
      cAlias.setText("cAlias");
      cAlias.setForeground(Color.blue);
      cAlias.setFont(new java.awt.Font("Dialog", 1, 11));
      cAlias.setBounds(new Rectangle(180, 12, 33, 12));
      cIndex.setText("cIndex");
      GeneralProps.add(subcaseLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
                                                            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
      GeneralProps.add(setAlias, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0
                                                        ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
      cIndex.setForeground(Color.blue);
      cIndex.setFont(new java.awt.Font("Dialog", 1, 11));
      cIndex.setBounds(new Rectangle(180, 36, 36, 14));
      setAlias.setText("set Alias");
      setAlias.setForeground(Color.blue);
      setAlias.setFont(new java.awt.Font("Dialog", 1, 11));
      setAlias.setBounds(new Rectangle(180, 60, 36, 12));
      error.setText("error");
      // The error value is the only red label and, through the listener added at the end of
      // jbInit, the only clickable one.
      error.setForeground(Color.red);
      error.setFont(new java.awt.Font("Dialog", 1, 11));
      error.setBounds(new Rectangle(312, 60, 29, 14));
      rateLabel.setText("Rate:");
      GeneralProps.add(rateLabel, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0
                                                         ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
      GeneralProps.add(rate, new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0
                                                    ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
      GeneralProps.add(cIndexLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
                                                           ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
      GeneralProps.add(cIndex, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0
                                                      ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
      rateLabel.setFont(new java.awt.Font("Dialog", 1, 11));
      rateLabel.setBounds(new Rectangle(228, 12, 27, 14));
      durationLabel.setText("Duration:");
      durationLabel.setFont(new java.awt.Font("Dialog", 1, 11));
      durationLabel.setBounds(new Rectangle(228, 36, 49, 14));
      rate.setText("rate");
      GeneralProps.add(durationLabel, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0
                                                             ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
      rate.setForeground(Color.blue);
      rate.setFont(new java.awt.Font("Dialog", 1, 11));
      rate.setBounds(new Rectangle(312, 12, 36, 12));
      duration.setText("duration");
      // A column's weight is the largest weightx among its cells, so this 1.0 gives column 3 all
      // the spare width of the general box.
      GeneralProps.add(duration, new GridBagConstraints(3, 4, 1, 1, 1.0, 0.0
                                                        ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
      duration.setForeground(Color.blue);
      duration.setFont(new java.awt.Font("Dialog", 1, 11));
      duration.setBounds(new Rectangle(312, 36, 36, 12));
      devNameLabel.setText("DevName");
      GeneralProps.add(devNameLabel, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0
                                                            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
      devNameLabel.setFont(new java.awt.Font("Dialog", 1, 11));
      devNameLabel.setBounds(new Rectangle(120, 84, 60, 12));
      deviceName.setText("deviceName");
      // weighty 1.0 on row 5 gives that bottom row all spare height, keeping rows 0 to 4 together
      // at the top.
      GeneralProps.add(deviceName, new GridBagConstraints(1, 5, 1, 1, 0.0, 1.0
                                                          ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
      deviceName.setForeground(Color.blue);
      deviceName.setFont(new java.awt.Font("Dialog", 1, 11));
      deviceName.setBounds(new Rectangle(180, 84, 168, 12));
      descriptionLabel.setText("description");
      // gridwidth 2 makes the description occupy columns 2 and 3 of the last row, beside the
      // device name.
      GeneralProps.add(descriptionLabel, new GridBagConstraints(2, 5, 2, 1, 0.0, 1.0
                                                                ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
      // Each darker() call scales the channels by 0.7 and truncates. Pure green (0, 255, 0)
      // therefore goes to 178, then 124, then 86 in the green channel, giving a dark green.
      descriptionLabel.setForeground(Color.green.darker().darker().darker());
      // Style 2 is Font.ITALIC, whereas the other labels use 1, Font.BOLD, and the outer panel
      // font uses 0, Font.PLAIN.
      descriptionLabel.setFont(new java.awt.Font("Dialog", 2, 11));
      descriptionLabel.setBounds(new Rectangle(180, 84, 168, 12));
      // Sample box layout by row: 0 Events and On Period, 1 On Clock and Trig Mod, 2 On ext src
      // alone in columns 0 and 1.
      this.add(SampleProps, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0
                                                  ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0));
      SampleProps.setBounds(new Rectangle(12, 264, 360, 60));
      sampleEventsLabel.setText("Events");
      SampleProps.add(sampleEventsLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                                                                ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
      sampleEventsLabel.setFont(new java.awt.Font("Dialog", 1, 11));
      sampleEventsLabel.setBounds(new Rectangle(120, 12, 60, 12));
      sampleEvents.setText("sampleEvents");
      SampleProps.add(sampleEvents, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                                                           ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
      sampleEvents.setForeground(Color.blue);
      sampleEvents.setFont(new java.awt.Font("Dialog", 1, 11));
      sampleEvents.setBounds(new Rectangle(180, 12, 168, 12));
      onPeriodLabel.setText("On Period");
      SampleProps.add(onPeriodLabel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
                                                            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
      SampleProps.add(sampleOnPeriod, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
                                                             ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
      onPeriodLabel.setFont(new java.awt.Font("Dialog", 1, 11));
      onPeriodLabel.setBounds(new Rectangle(12, 12, 60, 12));
      sampleOnPeriod.setText("sampleOnPeriod");
      sampleOnPeriod.setForeground(Color.blue);
      sampleOnPeriod.setFont(new java.awt.Font("Dialog", 1, 11));
      sampleOnPeriod.setBounds(new Rectangle(72, 12, 48, 12));
      onClockLabel.setText("On Clock");
      SampleProps.add(onClockLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                                                           ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
      onClockLabel.setFont(new java.awt.Font("Dialog", 1, 11));
      onClockLabel.setBounds(new Rectangle(12, 36, 60, 12));
      sampleOnClockEvent.setText("sampleOnClockEvent");
      SampleProps.add(sampleOnClockEvent, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
                                                                 ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
      SampleProps.add(trigModLabel, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
                                                           ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
      // weightx 1.0 here and weighty 1.0 on row 2 below push spare width into column 3 and spare
      // height into the last row, as in the other boxes.
      SampleProps.add(sampleTrigMod, new GridBagConstraints(3, 1, 1, 1, 1.0, 0.0
                                                            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
      sampleOnClockEvent.setForeground(Color.blue);
      sampleOnClockEvent.setFont(new java.awt.Font("Dialog", 1, 11));
      sampleOnClockEvent.setBounds(new Rectangle(72, 36, 48, 12));
      onExtSrcLabel.setText("On ext src");
      SampleProps.add(onExtSrcLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                                                            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
      onExtSrcLabel.setFont(new java.awt.Font("Dialog", 1, 11));
      onExtSrcLabel.setBounds(new Rectangle(120, 36, 60, 12));
      sampleOnExtSrc.setText("sampleOnExtSrc");
      SampleProps.add(sampleOnExtSrc, new GridBagConstraints(1, 2, 1, 1, 0.0, 1.0
                                                             ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
      sampleOnExtSrc.setForeground(Color.blue);
      sampleOnExtSrc.setFont(new java.awt.Font("Dialog", 1, 11));
      sampleOnExtSrc.setBounds(new Rectangle(180, 36, 48, 12));
      trigModLabel.setText("Trig Mod");
      trigModLabel.setFont(new java.awt.Font("Dialog", 1, 11));
      trigModLabel.setBounds(new Rectangle(228, 36, 60, 12));
      sampleTrigMod.setText("sampleTrigMod");
      sampleTrigMod.setForeground(Color.blue);
      sampleTrigMod.setFont(new java.awt.Font("Dialog", 1, 11));
      sampleTrigMod.setBounds(new Rectangle(312, 36, 36, 12));
      // These calls replace the etched titled borders installed above with black line borders
      // carrying 10 point titles.
      setBorderForComponent(SampleProps, "Sample");
      setBorderForComponent(ArmProps, "ARM");
      setBorderForComponent(GeneralProps, "general Properties");
      // Gives the outer panel the titled border that setDateAndTime later casts to TitledBorder
      // and retitles. date_and_time is empty at this point, so the title starts as "Snapshot
      // properties " until a date is set.
      setBorderForComponent(this, "Snapshot properties " + date_and_time);
      // Minimum and preferred size are both fixed at 372 by 345 pixels, so a parent layout that
      // honors them will not shrink the panel below that.
      this.setMinimumSize(new Dimension(372, 345));
      this.setPreferredSize(new Dimension(372, 345));
      // Only a click on the error value is handled, and it forwards the event to
      // error_mouseClicked.
      error.addMouseListener(new MouseAdapter()
      {
         @Override
         public void mouseClicked(MouseEvent e)
         {
            error_mouseClicked(e);
         }
      });

   }
   /**
    * Public and static, so it can style any JComponent, not only this panel. It wraps a black line
    * border in a TitledBorder whose title keeps the default title font's name and style at size
    * 10, then installs it, replacing any border c had.
    */
   public static void setBorderForComponent(final JComponent c, final String title)
   {
      LineBorder lb = new LineBorder(Color.black);
      TitledBorder tb = new TitledBorder(lb, title);
      Font f = tb.getTitleFont();
      Font new_f = new Font(f.getName(), f.getStyle(), 10);
      tb.setTitleFont(new_f);
      c.setBorder(tb);
   }

   /**
    * Value of the date slot, index 6. It is kept here rather than in a label because the date
    * appears only inside the outer border title. jbInit sets it to an empty string early on,
    * replacing this initial text.
    */
   String date_and_time = "date_and_time";
   public void setDateAndTime(final String d_and_t)
   {
      date_and_time = d_and_t;
      // The cast assumes any border on this panel is a TitledBorder, such as setBorderForComponent
      // installs. With no border, the value is still stored and the method returns early without
      // repainting.
      final TitledBorder tb = (TitledBorder)this.getBorder();
      if (tb == null)
      {
         return;
      }
      // A null date is stored, so getDateAndTime returns null, but the title keeps its previous
      // text. For "X" the title becomes "Snapshot properties X".
      if (date_and_time != null)
      {
         tb.setTitle("Snapshot properties " + date_and_time);
      }
      // Changing a border's title does not redraw it by itself, so the panel is repainted to show
      // the new text.
      this.repaint();
   }
   /**
    * Returns the stored date, which can differ from the visible title when null was the last value
    * set.
    */
   public String getDateAndTime()
   {
      return date_and_time;
   }

   /**
    * Value labels in slot order. The null at slot 6 marks the date, which lives in date_and_time
    * instead of a label. Slot i here must match allPropNames[i] and the index constant whose value
    * is i. This initializer must stay below the label fields: field initializers run in textual
    * order, so placed earlier it would capture null for every label.
    */
   JLabel[] labels = { fIndex, fAlias, cIndex, cAlias, setAlias, error, null, di, pi,
                         armMask, armExtSource, armSrcMod, armDelayExtTrig, armOffset, armValue,
                         armEvents, armDelayClkTrig, rate, duration, sampleEvents, sampleOnClockEvent,
   sampleOnPeriod, sampleOnExtSrc, sampleTrigMod, deviceName, descriptionLabel };
   /**
    * Property names in the same slot order as labels, 26 entries. For example, slot 15,
    * arm_events_clock_trigger, is the armEvents label and ARM_EVENTS_CLOCK_TRIGGER.
    */
   public String[] allPropNames = { "file_index", "file_alias", "collection_index", "collection_alias",
                                      "set_alias", "error", "date", "di", "pi",
                                      "arm_mask", "arm_external_source", "arm_source_modifier", "arm_delay_external_trigger", "arm_offset", "arm_value",
                                      "arm_events_clock_trigger", "arm_delay_clock_trigger", "rate", "duration", "sample_events",
                                      "sample_on_clock_event", "sample_on_period", "sample_on_external_source", "sample_trigger_modifier",
   "device_name", "description" };


   /**
    * Slot positions into labels, allPropNames and the indexed getAllProp and setAllProp. They are
    * instance fields, so callers need an instance to read them.
    */
   public final int FILE_INDEX = 0;
   public final int FILE_ALIAS = 1;
   public final int COLLECTION_INDEX = 2;
   public final int COLLECTION_ALIAS = 3;
   public final int SET_ALIAS = 4;
   public final int ERROR = 5;
   /**
    * Slot 6 is the null entry in labels, so reads and writes at DATE go to date_and_time and the
    * border title.
    */
   public final int DATE = 6;
   public final int DI = 7;
   public final int PI = 8;
   public final int ARM_MASK = 9;
   public final int ARM_EXTERNAL_SOURCE = 10;
   public final int ARM_SOURCE_MODIFIER = 11;
   public final int ARM_DELAY_EXTERNAL_TRIGGER = 12;
   public final int ARM_OFFSET = 13;
   public final int ARM_VALUE = 14;
   public final int ARM_EVENTS_CLOCK_TRIGGER = 15;
   public final int ARM_DELAY_CLOCK_TRIGGER = 16;
   public final int RATE = 17;
   public final int DURATION = 18;
   public final int SAMPLE_EVENTS = 19;
   public final int SAMPLE_ON_CLOCK_EVENT = 20;
   public final int SAMPLE_ON_PERIOD = 21;
   public final int SAMPLE_ON_EXTERNAL_SOURCE = 22;
   public final int SAMPLE_TRIGGER_MODIFIER = 23;
   public final int DEVICE_NAME = 24;
   public final int DESCRIPTION = 25;

   /**
    * Returns all 26 current values in slot order, so the array lines up with allPropNames. The
    * date slot is filled from date_and_time rather than from a label.
    */
   public String[] getAllProp()
   {
      String[] s = new String[labels.length];
      for (int i = 0; i < labels.length; i++)
      {
         if (labels[i] == null)
         {
            s[i] = date_and_time;
         }
         else
         {
            s[i] = labels[i].getText();
         }
      }
      return s;
   }
   /**
    * Writes values in slot order and stops at the shorter of the two arrays. A 10-element array
    * sets slots 0 to 9 and leaves the rest unchanged, and entries past slot 25 are ignored. A null
    * array fails on s.length. Slot 6 goes through setDateAndTime, so it also retitles the outer
    * border.
    */
   public void setAllProp(final String[] s)
   {
      for (int i = 0; i < labels.length && i < s.length; i++)
      {
         if (labels[i] == null)
         {
            setDateAndTime(s[i]);
         }
         else
         {
            labels[i].setText(s[i]);
         }
      }
   }
   /**
    * Reads one value by slot. An index of 26 or more returns null. A negative index is not checked
    * and fails on the array access.
    */
   public String getAllProp(final int index)
   {
      if (index >= labels.length)
      {
         return null;
      }
      if (labels[index] == null)
      {
         return date_and_time;
      }
      return labels[index].getText();
   }
   /**
    * Writes one value by slot with the same bounds as the reader. Indexes of 26 or more are
    * ignored silently, and negative ones fail on the array access. Slot 6 goes through
    * setDateAndTime.
    */
   public void setAllProp(final String s, final int index)
   {
      if (index >= labels.length)
      {
         return;
      }
      if (labels[index] == null)
      {
         setDateAndTime(s);
      }
      else
      {
         labels[index].setText(s);
      }
   }

   /**
    * Frame found by getFrame, cached after the first successful lookup. It is transient, so it is
    * left out when the panel is serialized and looked up again afterwards.
    */
   transient Frame parentFrame = null;

   /**
    * The layouts are created by field initializers, which run before the constructor body, so
    * jbInit can install them. The borders below stay null until jbInit builds them.
    */
   GridBagLayout layout = new GridBagLayout();
   Border emptyBorder1;
   Border emptyBorder2;
   Border emptyBorder3;
   Border sampleBorder;
   GridBagLayout generalLayout = new GridBagLayout();
   GridBagLayout armLayout = new GridBagLayout();
   GridBagLayout sampleLayout = new GridBagLayout();
   Border etchedBorder;
   TitledBorder generalBorder;
   Border armEtchedBorder;
   TitledBorder armBorder;

   /**
    * Walks up the parent chain starting from this panel and returns the first Frame, caching it.
    * Before the panel is placed in a Frame it returns null and caches nothing, so a later call
    * searches again. Once cached, the same Frame is returned even if the panel is later moved.
    */
   public Frame getFrame()
   {
      if (parentFrame != null)
      {
         return parentFrame;
      }

      // The loop ends at the top of the hierarchy, where getParent returns null.
      for (Component c = this; c != null; c = c.getParent())
      {
         if (c instanceof Frame)
         {
            parentFrame = (Frame)c;
            return parentFrame;
         }
      }

      return null;

   }

   /**
    * Shows the error value's current text through WebMessageWindow.showError. It passes the frame
    * from getFrame, which is null when the panel is not yet inside a Frame.
    */
   void error_mouseClicked(final MouseEvent e)
   {
      WebMessageWindow.showError(getFrame(), error.getText());
   }
}
