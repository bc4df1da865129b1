/*
 * Builds the Swing actions behind a TevClockInfo frame's controls and stores them in the frame's
 * ActionMap under string keys. Most actions just call a frame method. The others change shared
 * frame state such as retrigger, stop, showAllBox, the event area's mode and play flag, and the
 * static clockType. Start and Stop also flip which of the two tool widgets is enabled, through
 * toggleWidget. Everything is registered when the constructor runs, so the frame's action map must
 * be available by then.
 */
package gov.velvetro.controls.fe.irm.TevClockInfo;

import gov.velvetro.controls.fe.irm.FastTimePlot.ClassBugs;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.net.URI;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.JCheckBoxMenuItem;

public class TevClkInfoMenus {
    /**
     * The owning frame, whose fields and methods every action below reads or changes.
     */
    TevClockInfo frame;

    public TevClkInfoMenus(TevClockInfo f) {
        frame = f;
        init();
    }

    private void init() {
        
        // Opens the help page in the system browser through Desktop. Any failure, such as an
        // unsupported desktop or a browse error, is printed and otherwise ignored.
        AbstractAction help_action = new AbstractAction() {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                try {
                    Desktop desktop = Desktop.getDesktop();
                    URI uri = new URI("http://docs.example/JavaHelp/TevClockInfo/help/TevClockInfo/overview.html");
                    desktop.browse(uri);
                } catch(Exception ex) {
                        ex.printStackTrace();
                }
            }
        };
        // Disables the Start tool and enables Stop. It hands the trigger field's text to
        // setTrigEvent before calling start.
        AbstractAction start_action = new AbstractAction() {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                toggleWidget(false);
                frame.setTrigEvent(frame.trigField.getText());     
                frame.start();
            }
        };
        // Enables Start again and disables Stop. It calls no stop method and only sets the frame's
        // retrigger and stop flags.
        AbstractAction stop_action = new AbstractAction() {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                toggleWidget(true);
                frame.retrigger = false;
                frame.stop = true;
            }
        };
        AbstractAction debug_action = new AbstractAction() {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                // The event source must be a JCheckBoxMenuItem, or the cast throws
                // ClassCastException. The global ClassBugs flag follows its selection state.
                JCheckBoxMenuItem cbmi = (JCheckBoxMenuItem)e.getSource();
                if (cbmi.isSelected()) {
                    ClassBugs.setClassBugs(true);
                } else {
                    ClassBugs.setClassBugs(false);   
                }
            }
        }; 
        // clockType is static, so it applies to every frame. The mode is 1 when the show-all box
        // is ticked and 0 otherwise. setSelected(true) followed by doClick always leaves the box
        // unticked and fires its listeners.
        AbstractAction tclk_action = new AbstractAction() {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                TevClockInfo.clockType = 1;
                frame.setTitleLabel();
                if (frame.showAllBox.isSelected()) {
                    frame.eventTA.setMode(1);
                } else {
                    frame.eventTA.setMode(0);
                }
                frame.showAllBox.setSelected(true);
                frame.showAllBox.doClick();
            }
        };
        // Sets the frame height to expHeight before the click so the box's listeners see it. Mode
        // 4 is set after the click, so it is what remains whatever the click triggers.
        AbstractAction hins_action = new AbstractAction() {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                TevClockInfo.clockType = 2;
                frame.setTitleLabel();
                frame.showAllBox.setSelected(true);
                frame.dimension.height = frame.expHeight;
                frame.showAllBox.doClick();
                frame.eventTA.setMode(4);
            }
        };
        // Follows the same steps as the action above, but with clockType 3.
        AbstractAction nml_action = new AbstractAction() {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                TevClockInfo.clockType = 3;
                frame.setTitleLabel();
                frame.showAllBox.setSelected(true);
                frame.dimension.height = frame.expHeight;
                frame.showAllBox.doClick();
                frame.eventTA.setMode(4);
            }
        };
        AbstractAction none_action = new AbstractAction() {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                // Assigns the mode field directly instead of going through setMode as the other
                // actions do.
                frame.eventTA.mode = 0;
            }
        };
        // Each of the sixteen range actions that follow selects a block of sixteen codes from its
        // high hex digit: R70Action passes 0x70 and 0x7f, which are 112 and 127.
        AbstractAction r0x_action = new AbstractAction() {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                frame.setRange(0x00, 0x0f);
            }
        };
        AbstractAction r10_action = new AbstractAction() {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                frame.setRange(0x10, 0x1f);
            }
        };
        AbstractAction r20_action = new AbstractAction() {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                frame.setRange(0x20, 0x2f);
            }
        };
        AbstractAction r30_action = new AbstractAction() {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                frame.setRange(0x30, 0x3f);
            }
        };
        AbstractAction r40_action = new AbstractAction() {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                frame.setRange(0x40, 0x4f);
            }
        };
        AbstractAction r50_action = new AbstractAction() {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                frame.setRange(0x50, 0x5f);
            }
        };
        AbstractAction r60_action = new AbstractAction() {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                frame.setRange(0x60, 0x6f);
            }
        };
        AbstractAction r70_action = new AbstractAction() {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                frame.setRange(0x70, 0x7f);
            }
        };
        AbstractAction r80_action = new AbstractAction() {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                frame.setRange(0x80, 0x8f);
            }
        };
        AbstractAction r90_action = new AbstractAction() {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                frame.setRange(0x90, 0x9f);
            }
        };
        AbstractAction ra0_action = new AbstractAction() {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                frame.setRange(0xa0, 0xaf);
            }
        };
        AbstractAction rb0_action = new AbstractAction() {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                frame.setRange(0xb0, 0xbf);
            }
        };
        AbstractAction rc0_action = new AbstractAction() {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                frame.setRange(0xc0, 0xcf); 
            }
        };
        AbstractAction rd0_action = new AbstractAction() {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                frame.setRange(0xd0, 0xdf); 
            }
        };
        AbstractAction re0_action = new AbstractAction() {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                frame.setRange(0xe0, 0xef);
            }
        };
        AbstractAction rf0_action = new AbstractAction() {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                frame.setRange(0xf0, 0xff);
            }
        };
        AbstractAction beam_action = new AbstractAction() {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                frame.setBeamAction();
            }
        };
        AbstractAction selectRange_action = new AbstractAction() {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                // The RangeDialog constructor already builds and shows the dialog, and because the
                // dialog is modeless, the code below runs right away.
                RangeDialog r = new RangeDialog(frame.eventTA);
                r.setVisible(true);
                // If the show-all box is ticked, one click unticks it and fires its listeners.
                if (frame.showAllBox.isSelected()) {
                    frame.showAllBox.doClick();
                }
            }
        };
        AbstractAction allevents_action = new AbstractAction() {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                // Toggles the show-all box through a real click, so its listeners run exactly as
                // if the user had clicked it.
                frame.showAllBox.doClick();
            }
        };
        // This action and the four after it simply forward to frame methods and hold no state of
        // their own.
        AbstractAction sample_action = new AbstractAction() {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                frame.changeSampleTime();
            }
        };
        AbstractAction supercycle_action = new AbstractAction() {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                frame.superCycle();
            }
        };
        AbstractAction displaycount_action = new AbstractAction() {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                frame.showEventCount();
            }
        };
        AbstractAction background_action = new AbstractAction() {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                frame.changeBackground();
            }
        };
        AbstractAction autoscroll_action = new AbstractAction() {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                frame.setAutoScroll();
            }
        };
        AbstractAction beamtone_action = new AbstractAction() {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                // The beam tone dialog opens only when os.name contains "Windows". Elsewhere the
                // action does nothing.
                if (System.getProperty("os.name").indexOf("Windows") != -1) {
                    new BeamToneDialog(frame.eventTA);
                }
            }
        };
        AbstractAction enable_action = new AbstractAction() {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                // As with the debug action, the source must be a JCheckBoxMenuItem. Outside
                // Windows the play flag is left unchanged.
                JCheckBoxMenuItem jcbmi = (JCheckBoxMenuItem)e.getSource();
                if (System.getProperty("os.name").indexOf("Windows") != -1) {
                    frame.eventTA.play = jcbmi.getState();
                }
            }
        };

        // These key strings are the only link between the actions and anything that looks them up,
        // so a renamed key leaves its lookup with no action.
        ActionMap am = frame.getActionMap();
        am.put("HelpAction", help_action);
        am.put("StartAction", start_action);
        am.put("StopAction", stop_action);
        am.put("DebugAction", debug_action);
        am.put("TCLKAction", tclk_action);
        am.put("HINSAction", hins_action);
        am.put("NMLAction", nml_action);
        am.put("NoneAction", none_action);
        am.put("R0XAction", r0x_action);
        am.put("R10Action", r10_action);
        am.put("R20Action", r20_action);
        am.put("R30Action", r30_action);
        am.put("R40Action", r40_action);
        am.put("R50Action", r50_action);
        am.put("R60Action", r60_action);
        am.put("R70Action", r70_action);
        am.put("R80Action", r80_action);
        am.put("R90Action", r90_action);
        am.put("RA0Action", ra0_action);
        am.put("RB0Action", rb0_action);
        am.put("RC0Action", rc0_action);
        am.put("RD0Action", rd0_action);
        am.put("RE0Action", re0_action);
        am.put("RF0Action", rf0_action);
        am.put("BeamAction", beam_action);
        am.put("SelectRangeAction", selectRange_action);
        am.put("AllEventsAction", allevents_action);
        am.put("SampleAction", sample_action);
        am.put("SuperCycleAction", supercycle_action);
        am.put("DisplayAction", displaycount_action);
        am.put("BackgroundAction", background_action);
        am.put("AutoScrollAction", autoscroll_action);
        am.put("BeamToneAction", beamtone_action);
        am.put("EnableAction", enable_action);
}

/**
 * A true flag enables Start and disables Stop, and false does the reverse, so exactly one of the
 * two is usable. getWidget must return a component for both names.
 */
void toggleWidget(boolean flag) {
    frame.getWidget("StartTool").setEnabled(flag);
    frame.getWidget("StopTool").setEnabled(!flag);
}
}
