/*
 * Builds the page frame's Swing actions and registers them in the frame's ActionMap under string
 * keys such as "OpenAction" and "DebugAction". Most actions do no work themselves: they hand the
 * event's action command to frame.menuItemSelected, so the frame decides what each command does.
 * The unit actions call frame.setUnits and the colour actions call frame.setDisplayColors, each
 * with a fixed code. The prefix action edits frame.preFix and saves it in frame.prefs, and the
 * debug action switches ClassBugs on or off. The constructor runs init at once, so the frame's
 * ActionMap must be usable when this object is created.
 */
package gov.velvetro.controls.fe.irm.ParamPage;

import gov.velvetro.controls.fe.irm.FastTimePlot.ClassBugs;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JOptionPane;

public class ParamPageMenus {

  ParamPageFrame frame;

  public ParamPageMenus(ParamPageFrame frame) {
    this.frame = frame;
    init();
  }

  void init() {

    // A button's action command is its set command, or its text when none is set, so
    // frame.menuItemSelected must recognise those strings for every forwarding action below.
    AbstractAction newAction = new AbstractAction() {
				private static final long serialVersionUID = 1L;
      public void actionPerformed(ActionEvent event) {
        frame.menuItemSelected(event.getActionCommand());
      }
    };

    AbstractAction openAction = new AbstractAction() {
				private static final long serialVersionUID = 1L;
      public void actionPerformed(ActionEvent event) {
        frame.menuItemSelected(event.getActionCommand());
      }
    };

    AbstractAction closeAction = new AbstractAction() {
				private static final long serialVersionUID = 1L;
      public void actionPerformed(ActionEvent event) {
        frame.menuItemSelected(event.getActionCommand());
      }
    };

    AbstractAction saveAction = new AbstractAction() {
				private static final long serialVersionUID = 1L;
      public void actionPerformed(ActionEvent event) {
        frame.menuItemSelected(event.getActionCommand());
      }
    };

    AbstractAction nomAction = new AbstractAction() {
				private static final long serialVersionUID = 1L;
      public void actionPerformed(ActionEvent event) {
        frame.menuItemSelected(event.getActionCommand());
      }
    };

    AbstractAction tableAction = new AbstractAction() {
				private static final long serialVersionUID = 1L;
      public void actionPerformed(ActionEvent event) {
        frame.menuItemSelected(event.getActionCommand());
      }
    };

    AbstractAction useDBAction = new AbstractAction() {
				private static final long serialVersionUID = 1L;
      public void actionPerformed(ActionEvent event) {
        frame.menuItemSelected(event.getActionCommand());
      }
    };

    AbstractAction preFixAction = new AbstractAction() {
				private static final long serialVersionUID = 1L;
      public void actionPerformed(ActionEvent event) {
        // Pre-filled with the current prefix; Cancel returns null, which the check below treats as
        // no change.
        String str = JOptionPane.showInputDialog(null,
          "Enter a prefix to be used in from of device name",
          frame.preFix
        );

        if (str != null) {
					// Semicolons count as colons, so "t;x" becomes "T:X"; an entry with no colon
					// gets one appended after upper-casing, so "t" becomes "T:".
					str = str.replace(';', ':');
          if (str.indexOf(":") == -1) {
            // the ":" doesn't exist
						frame.preFix = str.toUpperCase() + ":";
					} else {
					  // the prefix entered already has the ':'
          	frame.preFix =  str.toUpperCase();
          }
					// Written each time a prefix is accepted, so the frame's preferences always
					// hold the latest value under "PreFix".
					frame.prefs.put("PreFix", frame.preFix);

        }
      }
    };

    AbstractAction windowsAction = new AbstractAction() {
				private static final long serialVersionUID = 1L;
      public void actionPerformed(ActionEvent event) {
        frame.menuItemSelected(event.getActionCommand());
      }
    };

    AbstractAction metalAction = new AbstractAction() {
				private static final long serialVersionUID = 1L;
      public void actionPerformed(ActionEvent event) {
        frame.menuItemSelected(event.getActionCommand());
      }
    };

    AbstractAction tolAction = new AbstractAction() {
				private static final long serialVersionUID = 1L;
      public void actionPerformed(ActionEvent event) {
        frame.menuItemSelected(event.getActionCommand());
      }
    };

    AbstractAction tabAction = new AbstractAction() {
				private static final long serialVersionUID = 1L;
      public void actionPerformed(ActionEvent event) {
        frame.menuItemSelected(event.getActionCommand());
      }
    };

    AbstractAction engAction = new AbstractAction() {
				private static final long serialVersionUID = 1L;
      public void actionPerformed(ActionEvent event) {
        // Passes a fixed code to frame.setUnits; the volts and hex actions below pass 13 and 14.
        frame.setUnits(12);
      }
    };

    AbstractAction voltsAction = new AbstractAction() {
				private static final long serialVersionUID = 1L;
      public void actionPerformed(ActionEvent event) {
        frame.setUnits(13);
      }
    };

    AbstractAction hexAction = new AbstractAction() {
				private static final long serialVersionUID = 1L;
      public void actionPerformed(ActionEvent event) {
        frame.setUnits(14);
      }
    };

    AbstractAction acnetAction = new AbstractAction() {
				private static final long serialVersionUID = 1L;
      public void actionPerformed(ActionEvent event) {
        // Codes 4 and 5 are the two modes the table renderers' setDisplayMode switches on.
        frame.setDisplayColors(4);
      }
    };
    AbstractAction macAction = new AbstractAction() {
				private static final long serialVersionUID = 1L;
      public void actionPerformed(ActionEvent event) {
        frame.setDisplayColors(5);
      }
    };

    AbstractAction debugAction = new AbstractAction() {
				private static final long serialVersionUID = 1L;
      public void actionPerformed(ActionEvent event) {
        
        // The source must be a JCheckBoxMenuItem or the cast throws ClassCastException; its
        // selected state after the click becomes the ClassBugs flag.
        if (((JCheckBoxMenuItem)event.getSource()).isSelected()) {
          ClassBugs.setClassBugs(true);
        } else {
          ClassBugs.setClassBugs(false);
        }
      }
    };

    // Keys are plain strings, so whatever binds menu items to these actions must spell them the
    // same way; a key put twice keeps the action put last.
    ActionMap am = frame.getActionMap();
    am.put("NewAction",      newAction);
    am.put("OpenAction",     openAction);
    am.put("CloseAction",    closeAction);
    am.put("SaveAction",     saveAction);
    am.put("AcnetAction",    acnetAction);
    am.put("MacAction",      macAction);
    am.put("WindowsAction",  windowsAction);
    am.put("MetalAction",    metalAction);
    am.put("TableAction",    tableAction);
    am.put("NomAction",      nomAction);
    am.put("TolAction",      tolAction);
    am.put("TabAction",      tabAction);
    am.put("EngAction",      engAction);
    am.put("VoltsAction",    voltsAction);
    am.put("HexAction",      hexAction);
    am.put("AcnetAction",    acnetAction);
    am.put("MacAction",      macAction);
    am.put("UseDBAction",    useDBAction);
    am.put("PreFixAction",   preFixAction);
    am.put("DebugAction",    debugAction);


  } // init

} // ParamPageMenus
