package gov.velvetro.controls.applications.pbardebuncherbeamprep;
import gov.velvetro.controls.daq.callback.DigitalStatusCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.BitSet;
import javax.swing.JCheckBox;

/**
 * Main frame for preparing pbar beam in the Debuncher. It keeps one bit per selectable step in
 * actionsToTakeBitSet and opens a Basic Setup frame for a step on request. Every callback
 * interface is handled by this one object.
 */
public final class PbarDebuncherBeamPrep extends JControlsFrame
                implements ReadingCallback, SettingCallback, SettingCompleteCallback, ActionListener, DigitalStatusCallback, DataEventObserver {
  // classBugs may be set to true to cause developmental messages to be sent to System.out. Its default is false.
  private static boolean                 classBugs                 = false;
  // This JCheckBox is associated with moving the Horizontal Scraper in mm.
  private JCheckBox                      cb0;
  // This JCheckBox is for executing the bunchBeamDrf3 Basic Setup.
  private JCheckBox                      cb1;
  // This JCheckBox is for executing the momentumScrapeBeam Basic Setup.
  private JCheckBox                      cb2;
  // This JCheckBox is for executing the retractMomentumScraper Basic Setup.
  private JCheckBox                      cb3;
  // This JCheckBox is for executing the moveBeamToFrequency( Hz ) Basic Setup.
  private JCheckBox                      cb4;
  // This JCheckBox is for executing the un-bunchBeam Basic Setup.
  private JCheckBox                      cb5;
  // This JCheckBox is for executing the heatBeamVertically( mm, mr ) Basic Setup.
  private JCheckBox                      cb6;
  // This JCheckBox is for executing the heatBeamhorizontally( mm, mr ) Basic Setup.
  private JCheckBox                      cb7;
  // This JCheckBox is for executing the retractVertialScraper Basic Setup.
  private JCheckBox                      cb8;
  // This JCheckBox is for executing the retractHorizontalScraper Basic Setup.
  private JCheckBox                      cb9;
  // This JCheckBox is for executing the rampDRF2 Basic Setup.
  private JCheckBox                      cb10;
  // This JCheckBox is for executing the Enable/Wait/Disable Clock Event mechanism.
  private JCheckBox                      cb11;
  // This JCheckBox is for executing the RetractVerticalScraper- Basic Setup.
  private JCheckBox                      cb12;
  // This JCheckBox is for executing the RetractHorizontalScraper- Basic Setup.
  private JCheckBox                      cb13;
  // This JCheckBox is for executing the RetractMomentumScraper- JCheckBox Basic Setup.
  private JCheckBox                      cb14;
  // This JCheckBox is for executing the setDrf2ToZero Basic Setup.
  private JCheckBox                      cb15;
  // This JCheckBox is for executing the setDrf3ToZero Basic Setup.
  private JCheckBox                      cb16;

  // All of the following basicSetup*** declarations are for understanding the GridBagLayout designs used to contruct
  // stackable basic setup frames. The basicSetupsContainer object references to the entire content display area of the
  // subordinate basic setups frame. The basicSetupsConstraints is just that; it supplies an instance of the GridBagConstraints
  // class to the basicSetupsLayout in order to to add the labels, commands, and other button types to the basicSetupFrame. The
  // basicSetupsLayout has a reference to the instance of the GridBagLayout class used by the basicSetupsContainer reference.
  private Container                basicSetupsContainer                  = null;
  /**
   * Both stay null until the Basic Setup frame is built. addComponentBasicSetup uses them, and the
   * container, without checking, so they must be assigned before it is called.
   */
  private GridBagLayout            basicSetupsLayout                     = null;
  /**
   * One constraints object is shared by every component. setConstraints keeps its own copy, so
   * changing the fields for the next component does not move ones already added.
   */
  private GridBagConstraints       basicSetupsConstraints                = null;

  // This is the color for the checkBox backgrounds when not selected.
  private static Color             checkBoxBackground;
  // This instance is used to control when actions are to be taken.
  private static BitSet            actionsToTakeBitSet      = null;

  // Event handler for check box and button actions.
  @Override
  public void actionPerformed( ActionEvent ae ) {
    // Every action is reported to the status display and published before the command is matched.
    // It is also printed when classBugs is true.
    displaySomeStatus("Time: " + timeStamper() + " actionPerformed()");
    publishMessage("Time: " + timeStamper() + " actionPerformed()");
    if( classBugs ) System.out.println("Time: " + timeStamper() + " actionPerformed()");
    // Matching is exact and case-sensitive, because compareTo returns 0 only for equal strings.
    // Each string must equal the component's action command character for character, including the
    // "Momemtum" spelling, trailing hyphens and surrounding spaces.
    String command = ae.getActionCommand();

    // This action command causes all basic setup windows to be closed.
    if( command.compareTo("Close All Basic Setup Windows") == 0 ) {
      if( classBugs ) System.out.println("Time: " + timeStamper() + " Close All Basic Setup Windows");
      closeAllBasicSetupWindows();
    }
    // This indicates that the cb1 JCheckBox was pressed.
    if( command.compareTo("Bunch Beam With DRF3") == 0 ) {
      // The bit follows the check box's current state rather than flipping. A repeated event
      // therefore leaves the same result. Check box cbN maps to bit N-1 for cb1 through cb16, so
      // bits 0 to 15 are used here.
      if ( cb1.isSelected()) {
        // actionsToTakeBitSet is static and starts null. It must be created before any check box
        // fires, or this throws NullPointerException, and all instances of the frame share it.
        actionsToTakeBitSet.set( 0, true);
        cb1.setBackground( Color.GREEN );
      } else {
        actionsToTakeBitSet.set( 0, false);
        // Restores the unselected color. If checkBoxBackground was never assigned it is null, and
        // Swing then shows the parent's background.
        cb1.setBackground( checkBoxBackground );
      }
    }
    // This indicates that the cb2 JCheckBox was pressed.
    if( command.compareTo("Momentum Scrape Beam") == 0 ) {
      if ( cb2.isSelected()) {
        actionsToTakeBitSet.set( 1, true);
        cb2.setBackground( Color.GREEN );
      } else {
        actionsToTakeBitSet.set( 1, false);
        cb2.setBackground( checkBoxBackground );
      }
    }
    // This indicates that the cb3 JCheckBox was pressed.
    if( command.compareTo("Retract Momemtum Scraper") == 0 ) {
      if ( cb3.isSelected()) {
        actionsToTakeBitSet.set( 2, true);
        cb3.setBackground( Color.GREEN );
      } else {
        actionsToTakeBitSet.set( 2, false);
        cb3.setBackground( checkBoxBackground );
      }
    }
    // This indicates that the cb4 JCheckBox was pressed.
    if( command.compareTo("Move Beam To Frequency ( Hz )") == 0 ) {
      if ( cb4.isSelected()) {
        actionsToTakeBitSet.set( 3, true);
        cb4.setBackground( Color.GREEN );
      } else {
        actionsToTakeBitSet.set( 3, false);
        cb4.setBackground( checkBoxBackground );
      }
    }
    // This indicates that the cb5 JCheckBox was pressed.
    if( command.compareTo("Un-Bunch Beam") == 0 ) {
      if ( cb5.isSelected()) {
        actionsToTakeBitSet.set( 4, true);
        cb5.setBackground( Color.GREEN );
      } else {
        actionsToTakeBitSet.set( 4, false);
        cb5.setBackground( checkBoxBackground );
      }
    }
    // This indicates that the cb6 JCheckBox was pressed.
    if( command.compareTo("Heat Beam Vertically To Emittance pi mm mr") == 0 ) {
      if ( cb6.isSelected()) {
        actionsToTakeBitSet.set( 5, true);
        cb6.setBackground( Color.GREEN );
      } else {
        actionsToTakeBitSet.set( 5, false);
        cb6.setBackground( checkBoxBackground );
      }
    }
    // This indicates that the cb7 JCheckBox was pressed.
    if( command.compareTo("Heat Beam Horizontally To Emittance pi mm mr") == 0 ) {
      if ( cb7.isSelected()) {
        actionsToTakeBitSet.set( 6, true);
        cb7.setBackground( Color.GREEN );
      } else {
        actionsToTakeBitSet.set( 6, false);
        cb7.setBackground( checkBoxBackground );
      }
    }
    // This indicates that the cb8 JCheckBox was pressed.
    if( command.compareTo("Retract Vertical Scraper") == 0 ) {
      if ( cb8.isSelected()) {
        actionsToTakeBitSet.set( 7, true);
        cb8.setBackground( Color.GREEN );
      } else {
        actionsToTakeBitSet.set( 7, false);
        cb8.setBackground( checkBoxBackground );
      }
    }
    // This indicates that the cb9 JCheckBox was pressed.
    if( command.compareTo("Retract Horizontal Scraper") == 0 ) {
      if ( cb9.isSelected()) {
        actionsToTakeBitSet.set( 8, true);
        cb9.setBackground( Color.GREEN );
      } else {
        actionsToTakeBitSet.set( 8, false);
        cb9.setBackground( checkBoxBackground );
      }
    }
    // This indicates that the cb10 JCheckBox was pressed.
    if( command.compareTo("Ramp DRF2") == 0 ) {
      if ( cb10.isSelected()) {
        actionsToTakeBitSet.set( 9, true);
        cb10.setBackground( Color.GREEN );
      } else {
        actionsToTakeBitSet.set( 9, false);
        cb10.setBackground( checkBoxBackground );
      }
    }
    // This indicates that the cb11 JCheckBox was pressed.
    if( command.compareTo("Enable/Wait/Disable Clock Event") == 0 ) {
      if ( cb11.isSelected()) {
        actionsToTakeBitSet.set( 10, true);
        cb11.setBackground( Color.GREEN );
      } else {
        actionsToTakeBitSet.set( 10, false);
        cb11.setBackground( checkBoxBackground );
      }
    }
     // This indicates that the cb12 JCheckBox was pressed.
    if( command.compareTo("Retract Vertical Scraper-") == 0 ) {
      // cb12 to cb14 are the "-" variants of the retract steps. They have their own bits, 11 to
      // 13, separate from cb8, cb9 and cb3.
      if ( cb12.isSelected()) {
        actionsToTakeBitSet.set( 11, true);
        cb12.setBackground( Color.GREEN );
      } else {
        actionsToTakeBitSet.set( 11, false);
        cb12.setBackground( checkBoxBackground );
      }
    }
     // This indicates that the cb13 JCheckBox was pressed.
    if( command.compareTo("Retract Horizontal Scraper-") == 0 ) {
      if ( cb13.isSelected()) {
        actionsToTakeBitSet.set( 12, true);
        cb13.setBackground( Color.GREEN );
      } else {
        actionsToTakeBitSet.set( 12, false);
        cb13.setBackground( checkBoxBackground );
      }
    }
     // This indicates that the cb14 JCheckBox was pressed.
    if( command.compareTo("Retract Momemtum Scraper-") == 0 ) {
      if ( cb14.isSelected()) {
        actionsToTakeBitSet.set( 13, true);
        cb14.setBackground( Color.GREEN );
      } else {
        actionsToTakeBitSet.set( 13, false);
        cb14.setBackground( checkBoxBackground );
      }
    }
      // This indicates that the cb15 JCheckBox was pressed.
    if( command.compareTo("Set DRF2 TO 0 Volts") == 0 ) {
      if ( cb15.isSelected()) {
        actionsToTakeBitSet.set( 14, true);
        cb15.setBackground( Color.GREEN );
      } else {
        actionsToTakeBitSet.set( 14, false);
        cb15.setBackground( checkBoxBackground );
      }
    }
      // This indicates that the cb16 JCheckBox was pressed.
    if( command.compareTo("Set DRF3 TO 0 Volts") == 0 ) {
      if ( cb16.isSelected()) {
        actionsToTakeBitSet.set( 15, true);
        cb16.setBackground( Color.GREEN );
      } else {
        actionsToTakeBitSet.set( 15, false);
        cb16.setBackground( checkBoxBackground );
      }
    }
       // This indicates that the cb0 JCheckBox was pressed. JCheckBox for Horizontal Scraper mm.
    if( command.compareTo("Move Horizontal Scraper mm") == 0 ) {
      // cb0 is last, at bit 16, not bit 0. The set therefore spans bits 0 to 16.
      if ( cb0.isSelected()) {
        actionsToTakeBitSet.set( 16, true);
        cb0.setBackground( Color.GREEN );
      } else {
        actionsToTakeBitSet.set( 16, false);
        cb0.setBackground( checkBoxBackground );
      }
    }
     // This indicates that the bunchBeamDrf3 Basic Setup button was pressed.
    if( command.compareTo("Bunch Beam With DRF3 Basic Setup") == 0 ) {
      // The number passed matches the bit index of the corresponding check box. For example, Bunch
      // Beam With DRF3 is bit 0, set by cb1.
      createBasicSetupFrame( "Bunch Beam With DRF3 Basic Setup", 0 );
    }
      // This indicates that the momentumScrapeBeam Basic Setup button was pressed.
    if( command.compareTo("Momentum Scrape Beam Basic Setup") == 0 ) {
      createBasicSetupFrame( "Momentum Scrape Beam Basic Setup", 1 );
    }
     // This indicates that the retractMomentunScraper Basic Setup button was pressed.
    if( command.compareTo("Retract Momemtum Scraper Basic Setup") == 0 ) {
      createBasicSetupFrame( "Retract Momemtum Scraper Basic Setup", 2 );
    }
      // This indicates that the moveBeamToFrequency( Hz ) Basic Setup button was pressed.
    if( command.compareTo("Move Beam To Frequency ( Hz ) Basic Setup") == 0 ) {
      createBasicSetupFrame( "Move Beam To Frequency ( Hz ) Basic Setup", 3 );
    }
     // This indicates that the unBunchBeam Basic Setup button was pressed.
    if( command.compareTo("Un-Bunch Beam Basic Setup") == 0 ) {
      createBasicSetupFrame( "Un-Bunch Beam Basic Setup", 4 );
    }
     // This indicates that the heatBeamVertically( mm, mr ) Basic Setup button was pressed.
    if( command.compareTo("Heat Beam Vertically To Emittance pi mm mr Basic Setup") == 0 ) {
      createBasicSetupFrame( "Heat Beam Vertically To Emittance pi mm mr Basic Setup", 5 );
    }
      // This indicates that the heatBeamHorizontally( mm, mr ) Basic Setup button was pressed.
    if( command.compareTo("  Heat Beam Horizontally To Emittance pi mm mr Basic Setup  ") == 0 ) {
      createBasicSetupFrame( "Heat Beam Horizontally To Emittance pi mm mr Basic Setup", 6 );
    }
     // This indicates that the retract Vertical Scraper Basic Setup button was pressed.
    if( command.compareTo("Retract Vertical Scraper Basic Setup") == 0 ) {
      createBasicSetupFrame( "Retract Vertical Scraper Basic Setup", 7 );
    }
      // This indicates that the retract Horizontal Scraper Basic Setup button was pressed.
    if( command.compareTo("Retract Horizontal Scraper Basic Setup") == 0 ) {
      createBasicSetupFrame( "Retract Horizontal Scraper Basic Setup", 8 );
    }
      // This indicates that the rampDRF2 Basic Setup button was pressed.
    if( command.compareTo("Ramp DRF2 Basic Setup") == 0 ) {
      createBasicSetupFrame( "Ramp DRF2 Basic Setup", 9 );
    }
      // This indicates that the Enable/Wait/Disable Clock Event Basic Setup button was pressed.
    if( command.compareTo("Enable/Wait/Disable Clock Event Basic Setup") == 0 ) {
      createBasicSetupFrame( "Enable/Wait/Disable Clock Event Basic Setup", 10 );
    }
      // This indicates that the Set DRF2 TO 0 Volts Basic Setup button was pressed.
    if( command.compareTo("Set DRF2 TO 0 Volts Basic Setup") == 0 ) {
      // Setup frames are opened here only for indexes 0 to 10, 14 and 15. No Basic Setup command
      // for 11, 12, 13 or 16 is matched by this handler.
      createBasicSetupFrame( "Set DRF2 TO 0 Volts Basic Setup", 14 );
    }
       // This indicates that the Set DRF3 TO 0 Volts Basic Setup button was pressed.
    if( command.compareTo("Set DRF3 TO 0 Volts Basic Setup") == 0 ) {
      createBasicSetupFrame( "Set DRF3 TO 0 Volts Basic Setup", 15 );
    }
  }
  // helper method to add any component to the layout manager.
  private void addComponentBasicSetup (  Component component,
                                     int row,
                                     int column,
                                     int width,
                                     int height,
                                     int weightx,
                                     int weighty ) {
    // The argument order is row then column, but gridx takes the column and gridy the row. A
    // swapped call would transpose the layout.
    basicSetupsConstraints.gridx = column;
    basicSetupsConstraints.gridy = row;
    basicSetupsConstraints.gridwidth = width;
    basicSetupsConstraints.gridheight = height;
    // The int weights widen to double. Only whole-number weights can be given, and 0 means the
    // cell gets no extra space.
    basicSetupsConstraints.weightx = weightx;
    basicSetupsConstraints.weighty = weighty;
    // The constraints are registered before add so the layout places the component with them.
    // Fields not set here, such as fill, anchor and insets, carry over from whatever the previous
    // caller left in the shared object.
    basicSetupsLayout.setConstraints( component, basicSetupsConstraints );
    basicSetupsContainer.add( component );
  }

}
