/*
 * Builds the Swing actions behind the plotter's menus and toolbar and registers each one in the
 * frame's ActionMap under a string key. Most actions just forward a (menu, item) pair to the
 * frame's menuItemSelected or menuItem_stateChanged. Plot-type and rate actions first send (5,
 * 14), marked as stopping the job, and only then send their own pair. The remaining methods keep
 * the menu widgets in step with program state: they tick check or radio items, enable items and
 * relabel a menu title, all by indexing the frame's menu bar and the menuNames, itemNames and
 * itemType tables. setUpMenuItems must run before anything looks these keys up, and the two step
 * actions share this object's xMin, xMax, forward and backward fields.
 */
package gov.velvetro.controls.fe.irm.FastTimePlot;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.net.URI;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

/**
 * Wraps the frame that every action and method acts on; the menuNames, itemNames and itemType
 * tables it indexes come from the implemented FTPConstants interface, since this class declares
 * none of them.
 */
public class FTPMenus implements FTPConstants {
	/**
	 * Dereferenced by every action and method, so the frame passed to the constructor must be
	 * non-null before any of them runs.
	 */
	FTPFrame ftpFrame;
	/**
	 * Offset shared by the step actions. It is set to a tenth of the frame's x range, e.g. a frame
	 * range of 0..50 gives 5.
	 */
	double xMin;
	double xMax;
	/**
	 * Both flags start true and nothing in this class sets them false, so each step press
	 * recomputes the offsets from the current frame range.
	 */
	boolean forward = true;
	boolean backward = true;
	public FTPMenus(FTPFrame ftpFrame) {
		this.ftpFrame = ftpFrame;
	}
	
    /**
     * Creates every action as an anonymous AbstractAction and registers them all at the end.
     * Calling it again replaces each ActionMap entry with a new instance under the same key.
     */
    public void setUpMenuItems(){
	/***************************** Action handlers *****************************/
      AbstractAction helpAction = new AbstractAction() {
      	private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
      		// Opens the help overview in the desktop browser; any failure, such as a platform
      		// without Desktop support, is only printed and the action returns.
      		try {
				Desktop.getDesktop().browse(
	    				new URI("http://docs.example/JavaHelp/FastTimePlot/help/FastTimePlot/overview.html"));
    		}
			catch(Exception e1) { e1.printStackTrace();}
    }};
      // New, Open, Save and Close map to menu 0 items 0, 1, 2 and 3 through menuItemSelected.
      AbstractAction newAction = new AbstractAction() {
      	private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
      		ftpFrame.menuItemSelected(0, 0);
    }};
      AbstractAction openAction = new AbstractAction() {
      	private static final long serialVersionUID = 1L;
      	public void actionPerformed(ActionEvent e) {
			ftpFrame.menuItemSelected(0, 1);
    }};
      AbstractAction closeAction = new AbstractAction() {
      	private static final long serialVersionUID = 1L;
      	public void actionPerformed(ActionEvent e) {
			ftpFrame.menuItemSelected(0, 3);}};

       // Configuration goes straight to the frame's dialog rather than through a (menu, item)
       // pair.
       AbstractAction configurationAction = new AbstractAction() {
      	private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
			ftpFrame.showConfiguration();
    }};
      AbstractAction saveAction = new AbstractAction() {
      	private static final long serialVersionUID = 1L;
    	public void actionPerformed(ActionEvent e) {
    		ftpFrame.menuItemSelected(0, 2);
    }};
      // Time, FTP and Log10 plot types re-enable the step buttons before switching; the other plot
      // types leave those buttons as they are.
      AbstractAction timeAction = new AbstractAction() {
    	private static final long serialVersionUID = 1L;
      	public void actionPerformed(ActionEvent e) {
      		enableStepWidgets(true);
     		// The stop pair (5, 14) is sent before the plot-type pair (4, n), so the running job
     		// is halted before the plot type changes.
     		ftpFrame.menuItem_stateChanged(5, 14); // stop Job
			ftpFrame.menuItem_stateChanged(4, 0);
    }};
      AbstractAction ftpAction = new AbstractAction() {
      	private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
			enableStepWidgets(true);      
			ftpFrame.menuItem_stateChanged(5, 14); // stop Job
			ftpFrame.menuItem_stateChanged(4, 1);
    }};
      AbstractAction stripChartAction = new AbstractAction() {
      	private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
			ftpFrame.menuItem_stateChanged(5, 14); // stop Job
     		ftpFrame.menuItem_stateChanged(4, 2);
     	}};
      // Snapshot is the only plot type that also calls addDevices, and it does so after the type
      // switch has been sent.
      AbstractAction snapShotAction = new AbstractAction() {
      	private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
 			ftpFrame.menuItem_stateChanged(5, 14); // stop Job
     		ftpFrame.menuItem_stateChanged(4, 3);
     		ftpFrame.addDevices();
     		}};
      AbstractAction xyAction = new AbstractAction() {
      	private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
     		ftpFrame.menuItem_stateChanged(5, 14); // stop Job
     		ftpFrame.menuItem_stateChanged(4, 4);
     		}};
      AbstractAction barAction = new AbstractAction() {
      	private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
			ftpFrame.menuItem_stateChanged(5, 14); // stop Job
			ftpFrame.menuItem_stateChanged(4, 5);
			//need to allow pause without stopping the Job????
			}};
      AbstractAction arrayAction = new AbstractAction() {
      	private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
			ftpFrame.menuItem_stateChanged(5, 14); // stop Job
			ftpFrame.menuItem_stateChanged(4, 6);
			//need to allow pause without stopping the Job????
			}};
	AbstractAction log10Action = new AbstractAction() {
      	private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
     		enableStepWidgets(true);
			ftpFrame.menuItem_stateChanged(5, 14); // stop Job
     		ftpFrame.menuItem_stateChanged(4, 7);
     			}};
	AbstractAction dataLogAction = new AbstractAction() {
      	private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
     		ftpFrame.menuItem_stateChanged(5, 14); // stop Job
     		ftpFrame.menuItem_stateChanged(4, 8);
     			}};
     
      AbstractAction pointAction = new AbstractAction() {
      	private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
			ftpFrame.menuItem_stateChanged(3, 0);
    }};
      AbstractAction lineAction = new AbstractAction() {
      	private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
     		ftpFrame.menuItem_stateChanged(3, 1);}};
      AbstractAction symbolsAction = new AbstractAction() {
      	private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
    		ftpFrame.menuItem_stateChanged(3, 2);
    	}};    
      AbstractAction linesSymbolsAction = new AbstractAction() {
      	private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
			ftpFrame.menuItem_stateChanged(3, 3);
    		}};
      AbstractAction mtEnableAction = new AbstractAction() {
      	private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
      		// The source is cast only to AbstractButton, so this action works from a check-box
      		// item or a toolbar toggle alike.
      		if(((AbstractButton) e.getSource()).isSelected())
      		    ftpFrame.menuItem_stateChanged(3, 6);
      		else {
	     		// When unchecked, the grid is cleared and the style reverts to line (3, 1) instead
	     		// of sending a separate disable code.
	     		ftpFrame.gridPanel.clearGrid();
      			ftpFrame.menuItem_stateChanged(3, 1);
      			}
      		}};
      AbstractAction chgColorsAction = new AbstractAction() {
      	private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
			ftpFrame.menuItemSelected(3, 9);
    		}};
	AbstractAction spacingAction = new AbstractAction() {
	      	private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				ftpFrame.menuItemSelected(3, 18);
	    		}};
	 AbstractAction persistenceAction = new AbstractAction() {
	 	private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
			// The source must be a JCheckBoxMenuItem or the cast throws. The frame's persistence
			// flag is updated before (3, 10) is sent.
			if(((JCheckBoxMenuItem)e.getSource()).isSelected())
				ftpFrame.setPersistence(true);
			else
				ftpFrame.setPersistence(false);
			ftpFrame.menuItem_stateChanged(3, 10);
		}};
	    AbstractAction solidBoxAction = new AbstractAction() {
      	private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
			// Unlike persistence, the (3, 5) notification is sent before gridPanel.solidBox takes
			// the new check state.
			ftpFrame.menuItem_stateChanged(3, 5);
			if(((JCheckBoxMenuItem)e.getSource()).isSelected())
				ftpFrame.gridPanel.solidBox = true;
			else
				ftpFrame.gridPanel.solidBox = false;
    }};
      // Each rate action stops the job and then sends menu 5 with its own item: 0.5 Hz is 0 and
      // 1440 is 11 in declaration order, one-shot is 12 and event is 13. Item 14 is reserved for
      // stop.
      AbstractAction hz05Action = new AbstractAction() {
      	private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
		ftpFrame.menuItem_stateChanged(5, 14); // stop Job
		ftpFrame.menuItem_stateChanged(5, 0);
		//need to allow pause without stopping the Job????
		}};
       AbstractAction hz1Action = new AbstractAction() {
      	private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
		ftpFrame.menuItem_stateChanged(5, 14); // stop Job
		ftpFrame.menuItem_stateChanged(5, 1);
		}};
	AbstractAction hz3Action = new AbstractAction() {
      	private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
		ftpFrame.menuItem_stateChanged(5, 14); // stop Job
		ftpFrame.menuItem_stateChanged(5, 2);
		}};
	AbstractAction hz5Action = new AbstractAction() {
      	private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
		ftpFrame.menuItem_stateChanged(5, 14); // stop Job
		ftpFrame.menuItem_stateChanged(5, 3);
		}};
	AbstractAction hz75Action = new AbstractAction() {
      	private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
		ftpFrame.menuItem_stateChanged(5, 14); // stop Job
		ftpFrame.menuItem_stateChanged(5, 4);
		}};
	AbstractAction hz10Action = new AbstractAction() {
      	private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
		ftpFrame.menuItem_stateChanged(5, 14); // stop Job
		ftpFrame.menuItem_stateChanged(5, 5);
		}};
	AbstractAction hz15Action = new AbstractAction() {
      	private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
		ftpFrame.menuItem_stateChanged(5, 14); // stop Job
		ftpFrame.menuItem_stateChanged(5, 6);
		}};
	AbstractAction hz50Action = new AbstractAction() {
      	private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
		ftpFrame.menuItem_stateChanged(5, 14); // stop Job
		ftpFrame.menuItem_stateChanged(5, 7);
	}};
	AbstractAction hz100Action = new AbstractAction() {
      	private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
		ftpFrame.menuItem_stateChanged(5, 14); // stop Job
		ftpFrame.menuItem_stateChanged(5, 8);
	}};
	AbstractAction hz200Action = new AbstractAction() {
      	private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
		ftpFrame.menuItem_stateChanged(5, 14); // stop Job
		ftpFrame.menuItem_stateChanged(5, 9);
		}};
	AbstractAction hz720Action = new AbstractAction() {
      	private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
		ftpFrame.menuItem_stateChanged(5, 14); // stop Job
		ftpFrame.menuItem_stateChanged(5, 10);
	}};
	AbstractAction hz1440Action = new AbstractAction() {
      	private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
		ftpFrame.menuItem_stateChanged(5, 14); // stop Job
		ftpFrame.menuItem_stateChanged(5, 11);
		}};

	AbstractAction oneShotAction = new AbstractAction() {
      	private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
		ftpFrame.menuItem_stateChanged(5, 14); // stop Job
		ftpFrame.menuItem_stateChanged(5, 12);
		}};
    
      AbstractAction eventAction = new AbstractAction() {
      	private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
			ftpFrame.menuItem_stateChanged(5, 14); // stop Job
			ftpFrame.menuItem_stateChanged(5, 13);
    		}};    
	AbstractAction stopAction = new AbstractAction() {
      	private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {

		// Start is re-enabled and Stop disabled before the job is stopped, so the toolbar shows
		// the idle state.
		ftpFrame.getWidget("StartTool").setEnabled(true);
		ftpFrame.getWidget("StopTool").setEnabled(false);

		ftpFrame.menuItem_stateChanged(5, 14); // stop Job
		
	}}; 
	// Toggles the job's paused flag and swaps the button icon to match. Resuming shows the pause
	// icon and rescales the plot; pausing shows the play icon. Nothing happens when there is no
	// job control.
	AbstractAction pauseAction = new AbstractAction() {
      	private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
		    // The source must be a JButton; the icon is placed on whatever button fired the event.
		    JButton button = (JButton) e.getSource();
			String img_location = null;
			URL imgURL = null;
			ImageIcon icon = null;
			if(ftpFrame.jobControl != null) {
			if(ftpFrame.jobControl.paused) {
				img_location = new String("pause.PNG");
				ftpFrame.scalePlot();
			}
			else
				img_location = new String("play.PNG");
			ftpFrame.jobControl.paused = !ftpFrame.jobControl.paused;
			// The icon file is resolved relative to this class's package through getResource.
			imgURL = getClass().getResource(img_location);
			icon = new ImageIcon(imgURL, "");
			button.setIcon(icon);
			}
		}}; 
	AbstractAction startAction = new AbstractAction() {
      	private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
		ftpFrame.startPlot();
		}};
	AbstractAction debugAction = new AbstractAction() {
      	private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
     		// Turns the global trace flag on or off; setCheckBox, enableMenuItem and setMenuText
     		// print their arguments while it is on.
     		if(((JCheckBoxMenuItem) e.getSource()).isSelected())
				ClassBugs.setClassBugs(true);
     		else
				ClassBugs.setClassBugs(false);}};
	AbstractAction continuousAction = new AbstractAction() {
      	private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
			// X-axis modes use menu 6: continuous 0, once 1, once-plus 2.
			ftpFrame.menuItem_stateChanged(6, 0);
		}};
	AbstractAction onceAction = new AbstractAction() {
      	private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
			ftpFrame.menuItem_stateChanged(6, 1);
		}};
	AbstractAction oncePlusAction = new AbstractAction() {
      	private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
			ftpFrame.menuItem_stateChanged(6, 2);
		}};
	AbstractAction eventTriggeredAction = new AbstractAction() {
      	private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
			// startTrigThread follows the check state. Checking sends (6, 4), while unchecking
			// cancels an existing trigger thread and sends nothing to the frame.
			JCheckBoxMenuItem cmi = (JCheckBoxMenuItem) e.getSource();
			if(cmi.isSelected())
				ftpFrame.startTrigThread = true;
			else 
				ftpFrame.startTrigThread = false;
			if(cmi.isSelected())
				ftpFrame.menuItem_stateChanged(6, 4);
			else {
				if(ftpFrame.triggerThread != null)
					ftpFrame.triggerThread.cancel(); }}};
	// Device selection, grid color, background and blink color go through menuItemSelected, as (6,
	// 5) and (9, 0), (9, 1) and (9, 2).
	AbstractAction deviceAction = new AbstractAction() {
      	private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
			ftpFrame.menuItemSelected(6, 5);
    		}};
	AbstractAction gridColorAction = new AbstractAction() {
      	private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
			ftpFrame.menuItemSelected(9, 0);
    		}};
	AbstractAction backgroundAction = new AbstractAction() {
      	private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
			ftpFrame.menuItemSelected(9, 1);
    		}};
    AbstractAction hashMarksAction = new AbstractAction() {
      	private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
    		if(((JCheckBoxMenuItem)e.getSource()).isSelected())
    			ftpFrame.gridPanel.hashMarks = true;
    		else
    			ftpFrame.gridPanel.hashMarks = false;
    		}};
     
	// Markers are sent as menu 3 item 14 through the state-changed path.
	AbstractAction markerAction = new AbstractAction() {
      	private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
     		ftpFrame.menuItem_stateChanged(3, 14);}};
    
      AbstractAction readingsAction = new AbstractAction() {
      	private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
    		// The readings flag is set only when a job control exists, but unchecking clears the
    		// displayed readings either way.
    		JCheckBoxMenuItem source = (JCheckBoxMenuItem)e.getSource();
    		if(ftpFrame.jobControl != null)
    			ftpFrame.jobControl.displayReadings = source.isSelected();
     		if(!source.isSelected())  
     			ftpFrame.clearReadings();
      }};
     
      
      AbstractAction displayVoltsAction = new AbstractAction() {
      	private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
    		JCheckBoxMenuItem source = (JCheckBoxMenuItem)e.getSource();
    		// The volts setting is applied first, and the job is stopped only when a job control
    		// exists.
    		ftpFrame.displayVolts(source.isSelected());
    		if(ftpFrame.jobControl != null)
    			ftpFrame.menuItem_stateChanged(5, 14); // stop Job
     	}};  
     
     AbstractAction blinkColorAction = new AbstractAction() {
      	private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
			ftpFrame.menuItemSelected(9, 2);
    		}};
    
      
      AbstractAction blinkAction = new AbstractAction() {
      	private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
    		JCheckBoxMenuItem source = (JCheckBoxMenuItem)e.getSource();
    		// getState gives the same value as isSelected for a check-box item, and it is passed
    		// straight to blink.
    		ftpFrame.blink(source.getState());
     	}};  
     
      AbstractAction widthAction = new AbstractAction() {
      	private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
			ftpFrame.gridPanel.setStrokeWidth();
    		}};
    
      AbstractAction undoAction = new AbstractAction() {
      	private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
			ftpFrame.gridPanel.undoScale();
    		}};
    
     // Tab and text export share tabData, with true selecting the tab form and false the text
     // form.
     AbstractAction tabFileAction = new AbstractAction() {
      	private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
			ftpFrame.tabData(true);
    		}};
    
      AbstractAction textFileAction = new AbstractAction() {
      	private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
			ftpFrame.tabData(false);
    		}};
    
   
    // loadTabData flag pairs: (false, false) loads, (true, false) plays, (true, true) loops.
    AbstractAction loadTabAction = new AbstractAction() {
      	private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
		ftpFrame.loadTabData(false, false);
	}};
	AbstractAction loopMovieAction = new AbstractAction() {
      	private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
		ftpFrame.loadTabData(true, true);
		}};  
	AbstractAction playMovieAction = new AbstractAction() {
      	private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
		ftpFrame.loadTabData(true, false);
		}};   
	
	AbstractAction preFixAction = new AbstractAction() {
      	private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
	     // A cancelled dialog returns null, which leaves the prefix unchanged; the dialog starts
	     // with the current prefix.
	     String newPreFix = JOptionPane.showInputDialog(null, "Enter a prefix to be used in front of device name",ftpFrame.preFix);
	     if(newPreFix != null) {
	          // Semicolons become colons, the text is upper-cased, and a colon is appended only if
	          // none is present. For example "abc" becomes "ABC:" and "x;y" becomes "X:Y".
	          newPreFix = newPreFix.replace( ';' , ':');
	          if(newPreFix.indexOf(":") == -1) ftpFrame.preFix = newPreFix.toUpperCase() + ":";
	          else
	     	  ftpFrame.preFix = newPreFix.toUpperCase();
	          // Stored under the key "PreFix" in the frame's prefs object, so later reads of that
	          // key get the normalised form.
	          ftpFrame.prefs.put("PreFix", ftpFrame.preFix);
	     }}};
	 AbstractAction inAction = new AbstractAction() {
	      	private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				// Same call as zoomInAction; both keys lead to the same rescale.
				ftpFrame.gridPanel.rescalePlot(null, true, false, true);
	    		}};
	AbstractAction scaleDataAction = new AbstractAction() {
		      	private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e) {
					// The grid is rescaled to its data first, and then the frame refreshes the
					// plot scale from it.
					ftpFrame.gridPanel.scaleToData();
					ftpFrame.scalePlot();
					}};  			
		AbstractAction seperateAction = new AbstractAction() {
		      	private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e) {
					ftpFrame.gridPanel.seperateData();
					ftpFrame.scalePlot();
					}};  					
	  AbstractAction userAction = new AbstractAction() {
      	private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
	     // Clearing userName before sending the Open pair (0, 1) makes that path run with no user
	     // set.
	     ftpFrame.userName = null;
	     ftpFrame.menuItemSelected(0, 1);
	     }};
	   AbstractAction dmqAction = new AbstractAction() {
        	private static final long serialVersionUID = 1L;
  		public void actionPerformed(ActionEvent e) {
  		    JCheckBoxMenuItem source = (JCheckBoxMenuItem)e.getSource();
  		    // useDMQ follows the check box's state directly.
  		    ftpFrame.useDMQ = source.isSelected();
  			}};
  	    AbstractAction startSetAction = new AbstractAction() {
          	private static final long serialVersionUID = 1L;
    		public void actionPerformed(ActionEvent e) {
    			ftpFrame.startSettings();
    		}};
    		AbstractAction stopSetAction = new AbstractAction() {
          	private static final long serialVersionUID = 1L;
    		public void actionPerformed(ActionEvent e) {
    			ftpFrame.stopSettings();
    		}};
    	// Zoom in repeats inAction's rescale, and zoom out repeats undoAction's undoScale.
    	AbstractAction zoomInAction = new AbstractAction() {
              	private static final long serialVersionUID = 1L;
        		public void actionPerformed(ActionEvent e) {
        			ftpFrame.gridPanel.rescalePlot(null, true, false, true);
        		}};
        AbstractAction zoomOutAction = new AbstractAction() {
            	private static final long serialVersionUID = 1L;
    		public void actionPerformed(ActionEvent e) {
    			ftpFrame.gridPanel.undoScale();
    		}};
    		
    		// Shifts the grid window right by a tenth of the frame's range. With a frame range of
    		// 100..200 the offset is 10, so the grid gets 110..210 before the rescale.
    		AbstractAction stepForwardAction = new AbstractAction() {
            	private static final long serialVersionUID = 1L;
    		public void actionPerformed(ActionEvent e) {
    			if(forward) {
    			xMin = 0.1*(ftpFrame.xMax - ftpFrame.xMin);
    			xMax = 0.1*(ftpFrame.xMax - ftpFrame.xMin); }
    			// The shift is measured from the frame's xMin and xMax, not the grid's, so
    			// repeated presses give the same window until the frame range changes.
    			ftpFrame.gridPanel.xMin = ftpFrame.xMin + xMin;
    			ftpFrame.gridPanel.xMax = ftpFrame.xMax + xMax;
    			ftpFrame.gridPanel.rescalePlot(null, false, false, false);
    		}};
    		AbstractAction stepBackAction = new AbstractAction() {
              	private static final long serialVersionUID = 1L;
        		public void actionPerformed(ActionEvent e) {
        			if(backward) {
        	    	xMin = 0.1*(ftpFrame.xMax - ftpFrame.xMin);
        			xMax = 0.1*(ftpFrame.xMax - ftpFrame.xMin); }
        			// The backward shift applies only if the new minimum stays at or above zero. A
        			// frame range of 5..105 gives an offset of 10, so the grid keeps its old range
        			// but the rescale still runs.
        			if(ftpFrame.xMin - xMin >= 0) {
	       			ftpFrame.gridPanel.xMin = ftpFrame.xMin - xMin;
        			ftpFrame.gridPanel.xMax = ftpFrame.xMax - xMax;}
        			ftpFrame.gridPanel.rescalePlot(null, false, false, false);
        		}};
        		
      
    // Keys are plain strings; a widget bound to an action by key needs this exact spelling,
    // including "SeperateAction".
    ActionMap actionMap = ftpFrame.getActionMap();
    actionMap.put("HelpAction", helpAction);
    actionMap.put("NewAction", newAction);
    actionMap.put("OpenAction", openAction);
    actionMap.put("MarkerAction", markerAction);
    actionMap.put("Configuration", configurationAction);
    actionMap.put("CloseAction", closeAction);
    
    actionMap.put("SaveAction", saveAction);
    actionMap.put("TimeAction", timeAction);
    actionMap.put("FTPAction", ftpAction);
    actionMap.put("StripChartAction", stripChartAction);
    actionMap.put("SnapShotAction", snapShotAction);
    actionMap.put("XYAction", xyAction);
    actionMap.put("BarAction", barAction);
    actionMap.put("ArrayAction", arrayAction);
    actionMap.put("Log10Action", log10Action);
    actionMap.put("DataLogAction", dataLogAction);
    actionMap.put("PointAction", pointAction);
    actionMap.put("LineAction", lineAction);
    actionMap.put("SymbolsAction", symbolsAction);
    actionMap.put("LinesSymbolsAction", linesSymbolsAction);
    actionMap.put("MTEnableAction", mtEnableAction);
    actionMap.put("ChgColorsAction", chgColorsAction);
    actionMap.put("SpacingAction", spacingAction);
    actionMap.put("PersistenceAction", persistenceAction);
    actionMap.put("SolidBoxAction", solidBoxAction);
    actionMap.put("OneShotAction", oneShotAction);
    actionMap.put("Hz05Action", hz05Action);
    actionMap.put("Hz1Action", hz1Action);
    actionMap.put("Hz3Action", hz3Action);
    actionMap.put("Hz5Action", hz5Action);
    actionMap.put("Hz75Action", hz75Action);
    actionMap.put("Hz10Action", hz10Action);
    actionMap.put("Hz15Action", hz15Action);
    actionMap.put("Hz50Action", hz50Action);
    actionMap.put("Hz100Action", hz100Action);
    actionMap.put("Hz200Action", hz200Action);
    actionMap.put("Hz720Action", hz720Action);
    actionMap.put("Hz1440Action", hz1440Action);
    actionMap.put("EventAction", eventAction);
    actionMap.put("StopAction", stopAction);
    actionMap.put("PauseAction", pauseAction);
    actionMap.put("StartAction", startAction);
    actionMap.put("DebugAction", debugAction);
    actionMap.put("ContinuousAction", continuousAction);
    actionMap.put("OnceAction", onceAction);
    actionMap.put("OncePlusAction", oncePlusAction);
    actionMap.put("EventTriggeredAction", eventTriggeredAction);
    actionMap.put("DeviceAction", deviceAction);
    actionMap.put("BlinkAction", blinkAction);
    actionMap.put("GridColorAction", gridColorAction);
    actionMap.put("BackgroundAction", backgroundAction);
    actionMap.put("HashMarksAction", hashMarksAction);
    actionMap.put("BlinkColorAction", blinkColorAction);
    actionMap.put("ReadingsAction", readingsAction);
    actionMap.put("DisplayVoltsAction", displayVoltsAction);
    actionMap.put("WidthAction", widthAction);
    actionMap.put("UndoAction", undoAction);
    actionMap.put("TabFileAction", tabFileAction);
    actionMap.put("TextFileAction", textFileAction);
    actionMap.put("LoadTabAction", loadTabAction);
    actionMap.put("PlayMovieAction", playMovieAction);
    actionMap.put("LoopMovieAction", loopMovieAction);
    actionMap.put("PreFixAction",preFixAction);
    actionMap.put("InAction",inAction);
    actionMap.put("ScaleDataAction",scaleDataAction);
    actionMap.put("SeperateAction",seperateAction);
    actionMap.put("UserAction", userAction);
    actionMap.put("DMQAction",dmqAction);
    actionMap.put("StartSetAction",startSetAction);
    actionMap.put("StopSetAction",stopSetAction);
    actionMap.put("ZoomInAction",zoomInAction);
    actionMap.put("ZoomOutAction",zoomOutAction);
    actionMap.put("StepForwardAction",stepForwardAction);
    actionMap.put("StepBackAction",stepBackAction);
  }
     
	/**
	 * Sets a menu item's selection from (menu, item) indexes. Two submenus are handled by
	 * position, and otherwise itemType decides between radio and check handling. Any exception,
	 * such as a wrong cast or a bad index, is printed and the method returns.
	 */
	public void setCheckBox(int menu, int item, boolean selected) {
		if(ClassBugs.isClassBugs()) {
 		    ClassBugs.arguments = new Object[3];
		    // The trace reads itemNames[menu][item], so the indexes must be valid there as well
		    // while tracing is on.
		    ClassBugs.arguments[0] = menuNames[menu];
			ClassBugs.arguments[1] = itemNames[menu][item];
			ClassBugs.arguments[2] = Boolean.valueOf(selected);
		    ClassBugs.printTrace(getClass(),"setCheckBox");
	    }
		JMenu m = ftpFrame.getJMenuBar().getMenu(menu);	
		int sn = item;
		try {
		    // Menu 3 items 6 and 9 both live in the submenu at position 6, as its components 0 and
		    // 1 respectively.
		    if(menu == 3 && (item == 6 || item ==9)) 
			{ // subMenu
			   JPopupMenu pm = (((JMenu) m.getMenuComponent(6)).getPopupMenu());
			   JCheckBoxMenuItem cmi = null;
			   if(item == 6) cmi = (JCheckBoxMenuItem)pm.getComponent(0);
			   if(item ==9) cmi = (JCheckBoxMenuItem)pm.getComponent(1);
  			   cmi.setSelected(selected);
  			   return;
			}
            // For menu 2 item 4, the second radio item of the submenu at position 4 is always
            // selected, whatever value selected has.
            if(menu == 2 && item == 4) 
  		    { // subMenu
			   JPopupMenu pm = (((JMenu) m.getMenuComponent(4)).getPopupMenu());
			   JRadioButtonMenuItem rbmi = null;
			   rbmi = (JRadioButtonMenuItem)pm.getComponent(1);
			   System.out.println(rbmi.toString());
			   rbmi.setSelected(true);
			   return;
			}
		   		
			if(sn < 0) return;
			String mt = itemType[menu][sn];
			// A radio item is only ever selected, because deselection comes from its group; a
			// check item takes the given value. Other item types are left alone.
			if(mt.compareTo("radio") == 0) {		
				JRadioButtonMenuItem  rbmi = (JRadioButtonMenuItem)m.getItem(sn);
  			    if(rbmi != null) rbmi.setSelected(true);	  			
			}
			if(mt.compareTo("check") == 0) {		
				JCheckBoxMenuItem  cmi = (JCheckBoxMenuItem)m.getItem(sn);
  			    if(cmi != null) cmi.setSelected(selected);	  			   			
			}
		} catch (Exception e) {e.printStackTrace(); }
	} 
    
    /**
     * Enables or disables an item by position. If the component at that position prints as a
     * JPopupMenu, the item is taken from the menu's popup and must be a check box; otherwise
     * getItem is used.
     */
    public void enableMenuItem(int menu, int item, boolean enable) {
    	
		if(ClassBugs.isClassBugs()) { 
		    ClassBugs.arguments = new Object[3];
			ClassBugs.arguments[0] = menuNames[menu];
			ClassBugs.arguments[1] = itemNames[menu][item];
			ClassBugs.arguments[2] = Boolean.valueOf(enable);
            ClassBugs.printTrace(getClass(),"enableMenuItem");
		}
		
		JMenu m = ftpFrame.getJMenuBar().getMenu(menu);	
		Object x = null;
		x = m.getMenuComponent(item);
		if(x.toString().indexOf("JPopupMenu") != -1) {
			        ((JCheckBoxMenuItem) m.getPopupMenu().getComponent(item)).setEnabled(enable);
		}
		else m.getItem(item).setEnabled(enable);
    }
 
    /**
     * Prefixes the menu's own title with the chosen item's text. For example, menu 5 with item
     * text "10 Hz" becomes "(Rate)10 Hz". Menus other than 4, 5 and 6 get just the item text.
     */
    public void setMenuText(int menu, int item) {
			
	   if(ClassBugs.isClassBugs()) {	
		   ClassBugs.arguments = new Object[2];
           ClassBugs.arguments[0] = menuNames[menu];
	       ClassBugs.arguments[1] = itemNames[menu][item];	    
           ClassBugs.printTrace(getClass(),"setMenuText");
	   }
	    
		JMenu m = ftpFrame.getJMenuBar().getMenu(menu);	
		JMenuItem x = null;
		// The component at that position must be a JMenuItem, otherwise the cast throws.
		x = (JMenuItem) m.getMenuComponent(item);
		String title = "";
		if(menu == 5) title = "(Rate)";
		if(menu == 6) title = "(Xaxis)"; 
		if(menu == 4) title = "(Plot)"; 
		m.setText(title+x.getText());
    }

	/**
	 * Enables or disables both step buttons together; in this class it is only called with true,
	 * from the Time, FTP and Log10 plot actions.
	 */
	void enableStepWidgets(boolean enable) {
    	ftpFrame.getWidget("StepBack").setEnabled(enable);
    	ftpFrame.getWidget("StepForward").setEnabled(enable);
	}
}
