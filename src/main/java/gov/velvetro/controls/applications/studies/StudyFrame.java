/*
 * Builds the studies GUI and drives one StudyJob at a time. Menu actions are registered by name in
 * the frame's action map; they create or load a job, edit and prepare its Study, save it as XML,
 * toggle the output panels, and run or stop it. A run first checks for a DAQ user, a configured
 * job and unlocked device settings, then starts the job on its own thread. The frame observes the
 * job and turns its StudyStatus events into status text, re-enabling the "Study" widget when a run
 * ends. The fields configurationFile, currentDirectory, studyJob and isNewStudy are shared by all
 * the actions, and a job must exist before edit, run or stop can act.
 */
package gov.velvetro.controls.applications.studies;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.framework.AbstractControlsFrame;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.helpers.ControlsWidget;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Observable;
import java.util.Observer;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.filechooser.FileFilter;

/**
 * This class generates the GUI.
 */
public class StudyFrame   extends AbstractControlsFrame
                          implements Observer {
	private final static long serialVersionUID = 1L;

	private final static String DEFAULT_TITLE = "Accelerator Studies Application";
	
	/**
	 * Modal dialog that offers three unlock durations. OK parses the selected button's action
	 * command and passes it to the DAE support's unlockSettings. Because the dialog is modal,
	 * setVisible(true) blocks the caller until OK or Cancel hides it, so runStudy can check the
	 * lock state again right afterwards.
	 */
	private class EnableLockDialog extends JDialog {
		private static final long serialVersionUID = 1L;
		ButtonGroup group;
		/**
		 * Instance fields initialize in textual order, so numButtons is already 3 when the
		 * selection array below is sized. It must stay equal to the number of buttons jbInit fills
		 * in.
		 */
		int         numButtons = 3;
		JButton     okButton;
		JButton     cancelButton;
	    JRadioButton[] selection = new JRadioButton[numButtons];
		
	    public EnableLockDialog(JDialog owner) {
	    	super(owner, true);
	        jbInit();
	    }

	    public EnableLockDialog(Frame owner) {	    	
	    	super(owner, true);
	        jbInit();
	    }
	      
		private void jbInit() {
			this.setTitle("Enable Settings");
			
			group = new ButtonGroup();
			okButton     = new JButton("OK");
			cancelButton = new JButton("Cancel");
			
			selection[0] = new JRadioButton( "10 minutes" ); 
			selection[0].setActionCommand( "10" ); 

			selection[1] = new JRadioButton( "15 minutes" ); 
			selection[1].setActionCommand( "15" ); 

			selection[2] = new JRadioButton( "20 minutes" ); 
			selection[2].setActionCommand( "20" ); 

			// Preselecting a button means group.getSelection() in the OK handler always has a
			// model to read from.
			selection[0].setSelected(true);
			
			for (int i=0; i<numButtons; i++) {
				group.add(selection[i]);
			}
			
			okButton.addActionListener(new ActionListener() {					
					@Override
					public void actionPerformed(ActionEvent e) {
						okButtonActionPerformed(e);					
					}
				});
			
			cancelButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						cancelButtonActionPerformed(e);
					}
				});
			
			JPanel contentPane = (JPanel)this.getContentPane();
			contentPane.setLayout(new BorderLayout());
			
			JPanel box = new JPanel();
			
			JLabel label = new JLabel("Choose an option:");

			box.setLayout(new BoxLayout(box, BoxLayout.Y_AXIS));
			box.add(label);
			for (int i=0; i<numButtons; i++) {
				box.add(selection[i]);
			}

			contentPane.add(box, BorderLayout.NORTH);

			JPanel buttonsPane = new JPanel();
			
			buttonsPane.add(okButton);
			buttonsPane.add(cancelButton);
			contentPane.add(buttonsPane, BorderLayout.SOUTH);

			setSize(150,170);
		}
		
	    private void okButtonActionPerformed(ActionEvent event) {
	    	// The command is the text set on the chosen button, for example "15", which parseInt
	    	// turns into the int 15.
	    	String command = group.getSelection().getActionCommand();
	    	try {
	    		int enableTime = Integer.parseInt(command);
	    		ApplicationManager.getDaeSupport().unlockSettings(enableTime);
	    	}
	        catch (Exception e) {
	    		// A parse or unlock failure is only logged and the dialog still closes, so
	    		// runStudy then finds the settings still locked.
	    		Log.warning(e);
	    	}
	    	this.setVisible(false);
	    }

	    private void cancelButtonActionPerformed(ActionEvent event) {
	    	Log.debug("Cancel");
	    	this.setVisible(false);
	    }
	}
	
	/**
	 * Path of the file the current study was loaded from or last saved to. Save and the "Cancel on
	 * New" reload both use it.
	 */
	private String    configurationFile = null;
	/**
	 * Holds a full file path rather than a folder. JFileChooser uses the parent of a non-directory
	 * as its starting directory.
	 */
	private String    currentDirectory  = null;
	/**
	 * Null until a job is created, and reset to null whenever loading or configuring fails.
	 * isConfigured depends on this.
	 */
	private StudyJob  studyJob          = null;
	/**
	 * A new thread is created for each run; the job itself is the Runnable.
	 */
	private Thread    studyThread;
	/**
	 * Lets the anonymous action classes pass the frame as a dialog owner, because inside them
	 * "this" is the action.
	 */
	private JFrame    thisFrame = this;
	private OutputPanel        outputPanel;
	private OutputGraphicsPanel outputGraphicsPanel;

	/**
	 * Chooses between prompting for a file and overwriting configurationFile in saveStudy, and is
	 * passed to the configuration frame.
	 */
	private boolean isNewStudy;

    //~ Methods ---------------------------------------------------------------------------

    /**
     * Helper method to provide internal access to this daq user.
     * 
     * @return the DaqUser 
     */
    protected DaqUser getDaqUser() {
        // Returns null when no DAQ user exists, which isConnected treats as being disconnected.
        return (DaqUser)ApplicationManager.getDaeSupport().getDaqUser();
    }

    /**
     * Are we connected to the daq?
     *
     * @return true if connected
     */
    protected boolean isConnected() {
        // The connection test is only whether a DAQ user object exists.
        DaqUser daqUser;

        daqUser = getDaqUser();
        if (daqUser == null) {
            Log.debug("NULL");
            return false;
        }
        else {
        	Log.debug("not NULL");
            return true;
        }
    }

    /**
     * Is a study job configured?
     * 
     * @return true if the study job is non-null
     */
    protected boolean isConfigured() {
    	return (studyJob != null);
    }
    
    /**
     * Initialize the GUI
     */
    @Override
	protected void jbInit()
            throws Exception {
    	// The panels must exist before any action runs, because createStudyJob registers them as
    	// job observers and every prepare step hands them the study.
    	outputPanel = new OutputPanel(this);
    	outputGraphicsPanel = new OutputGraphicsPanel(this);

        //--------------------------------------------------------------------------
        // Menu actions
        //--------------------------------------------------------------------------

        // File -> New.
        // Creates a job and updates graphic configuration
        AbstractAction newAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;
        	
				@Override
				public void actionPerformed(ActionEvent e) {
					Log.debug("New");
					isNewStudy = true;
					// Replaces any existing job with an empty, unloaded study.
					createStudyJob(isNewStudy);

					StudyConfigurationFrame configFrame = new StudyConfigurationFrame(thisFrame, studyJob.getStudy(), isNewStudy);
					configFrame.setVisible(true);
					// On accept, the edited study is prepared and both output panels are pointed
					// at it, so they show the new actuators and responders.
					if (!configFrame.isCanceled()) {
						// TODO this should be in StudyJob
						// Prepare study now
						studyJob.prepare();
						outputPanel.setStudy(studyJob.getStudy());
						outputGraphicsPanel.setStudy(studyJob.getStudy());
						if (studyJob.getStudy().getActuators().size() > 0 ||
							studyJob.getStudy().getResponders().size() > 0) {
						}
					}
					else {
						// Canceled from configuration window. Recreate the job from the configuration file.
						isNewStudy = false;
						// Rebuilds the job by loading configurationFile again, which discards the
						// empty study.
						createStudyJob(isNewStudy);						
					}
				}
			};
        getActionMap().put("NewAction", newAction);

		// File -> Close.
		AbstractAction closeAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				Log.debug("Close");
			}
		};
        getActionMap().put("CloseAction", closeAction);

        // File -> Open.
		AbstractAction openAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			
    			@Override
    			public void actionPerformed(ActionEvent e) {
    				Log.debug("Open!");
    				// configure asks for a file, builds the job from it and prepares it. Only on
    				// success is the study marked as not new.
    				if (configure()) {
    					isNewStudy = false;
    					if (studyJob.getStudy().getActuators().size() > 0 ||
    						studyJob.getStudy().getResponders().size() > 0) {
    					}
    				}
    			}
			};
        getActionMap().put("OpenAction", openAction);

		AbstractAction saveAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					Log.debug("Save!");
					saveStudy();
				}
			};
        	getActionMap().put("SaveAction", saveAction);

		AbstractAction saveAsAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					Log.debug("SaveAs!");
					// Save As always prompts for a file, even when the study already has one.
					File file = getFileName();
					if (file != null) {
						saveStudyAs(file.getPath());
					}
				}
			};
        getActionMap().put("SaveAsAction", saveAsAction);

		AbstractAction editStudy = new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				Log.debug("Edit Study!");
				// Editing requires a job. The study is prepared again after the configuration
				// frame is shown, whatever the user chose there.
				if (studyJob != null) {
					StudyConfigurationFrame configFrame = new StudyConfigurationFrame(thisFrame, studyJob.getStudy(), isNewStudy);
					configFrame.setVisible(true);
					// TODO this should be inside StudyJob
					// Re-prepare study now
					studyJob.prepare();
					outputPanel.setStudy(studyJob.getStudy());
					outputGraphicsPanel.setStudy(studyJob.getStudy());
				}
				else {
					JOptionPane.showMessageDialog(null, "Please open a configuration first.");
				}
			}
		};
		getActionMap().put("EditStudyConfiguration", editStudy);

		AbstractAction viewOutput = new AbstractAction() {
			private static final long serialVersionUID = 1L;
        	
				@Override
				public void actionPerformed(ActionEvent e) {
					// Each call flips the panel between shown and hidden.
					if (outputPanel != null) {
						if (outputPanel.isVisible()) {
							outputPanel.setVisible(false);
						}
						else {
							outputPanel.setVisible(true);
						}
					}
				}
        	};
		getActionMap().put("ViewOutput", viewOutput);

		AbstractAction viewOutputGraphic = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			
			@Override
			public void actionPerformed(ActionEvent e) {
				if (outputGraphicsPanel != null) {
					if (outputGraphicsPanel.isVisible()) {
						outputGraphicsPanel.setVisible(false);
					}
					else {
						outputGraphicsPanel.setVisible(true);
					}
				}
			}
		};
		getActionMap().put("ViewOutputGraphic", viewOutputGraphic);

		AbstractAction genericFunction = new AbstractAction() {
			private static final long serialVersionUID = 1L;
        	
				@Override
				public void actionPerformed(ActionEvent e) {
					GenericFunctionFrame genericFunctionFrame = new GenericFunctionFrame(thisFrame);
					genericFunctionFrame.setVisible(true);
				}
        	};
		getActionMap().put("GenericFunctionAction", genericFunction);

		// TODO take into account edit configuration. do not allow to run in that case.
		AbstractAction runAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// Checks run in order: DAQ user present, then job present. The first failure shows
				// a message and aborts.
				if (!isConnected()) {
					JOptionPane.showMessageDialog(null, "Cannot start study.\nNot connected to DAE server.");
					Log.debug("Not connected.");
					return;
				}
				
				if (!isConfigured()) {
					JOptionPane.showMessageDialog(null, "Cannot start study.\nFirst load a configuration.");
					Log.debug("Not configured.");
					return;
				}
				Log.debug("Run!");
				// Clears the direction flag so that an earlier backwards run does not carry over
				// into a forward run.
				studyJob.setRunBackwards(false);
				runStudy();
			}
		};
		getActionMap().put("RunAction", runAction);

		AbstractAction stopAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// Stopping uses the same two guards as running, because stopStudy dereferences
				// studyJob.
				if (!isConnected()) {
					JOptionPane.showMessageDialog(null, "Cannot start study.\nNot connected to DAE server.");
					Log.debug("Not connected.");
					return;
				}

				if (!isConfigured()) {
					JOptionPane.showMessageDialog(null, "Not configured.");
					Log.debug("Not configured.");
					return;
				}
				Log.debug("Stop!");
				stopStudy();
			}
		};
		getActionMap().put("StopAction", stopAction);

		AbstractAction runBackwardsAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				if (!isConnected()) {
					JOptionPane.showMessageDialog(null, "Cannot start study.\nNot connected to DAE server.");
					Log.debug("Not connected.");
					return;
				}

				if (!isConfigured()) {
					JOptionPane.showMessageDialog(null, "Cannot start study.\nFirst load a configuration.");
					Log.debug("Not configured.");
					return;
				}
				Log.debug("Run Backwards!");
				// TODO Q. Should we disable other elements here?
				studyJob.setRunBackwards(true);
				runStudy();
			}
		};
		getActionMap().put("RunBackwardsAction", runBackwardsAction);

        //--------------------------------------------------------------------------

		JPanel contentPane = (JPanel)this.getContentPane();
		
		//--------------------------------------------------------------------------
        // Set frame stuff
        //--------------------------------------------------------------------------
		this.setTitle(DEFAULT_TITLE);
    }

    /**
     * Save study.
     * If study is open, saves to open file.
     * If study is new, save to user specified file.
     */
    private void saveStudy() {
    	// TODO prompt if overwriting file
		if (isNewStudy) {
			// A new study has no file yet, so the user must pick one. A cancelled chooser saves
			// nothing.
			File file = getFileName();
			if (file != null) {
				saveStudyAs(file.getPath());
			}
		}
		else {
			// A loaded study overwrites the file it came from. With no file recorded, nothing is
			// written.
			if (configurationFile != null) {
				saveStudyAs(configurationFile);
			}
		}    	
    }
    
    /**
     * Save study to file.
     * Updates currentDirectory, configurationFile and title after save.
     * 
     * @param fileName Full path of file to save to
     */
    private void saveStudyAs(String fileName) {
		Log.debug("Save config as: "+ fileName);
		if (studyJob != null) {
			Study study = studyJob.getStudy();
			if (study != null) {
				try {
					FileOutputStream output = new FileOutputStream(fileName);
					// writeXML returns false on the first element that fails to write. In that
					// case the stream is not closed here, and the fields and title stay unchanged.
					if (study.writeXML(output)) {
						output.close();
						
						// Update currentDirectory, configurationFile and title
						configurationFile = fileName;
						// Later Save calls write to this file, and the next file chooser opens in
						// its folder.
						currentDirectory = fileName;
						setTitle("Accelerator Studies Application: " + studyJob.getStudy().getName() +" - "+ configurationFile);
						setStatusText(configurationFile);
					}					
				}
				catch(Exception e) {
					Log.warning(e);
				}
			}
		}    	
    }
    
    private boolean runStudy() {
    	// Follows the order: attach the DAQ user, ensure settings are unlocked, disable the
    	// controls, configure, prepare, then start a thread. Every failure after the widget is
    	// disabled enables it again before returning false.
    	ControlsWidget cw = getWidget("Study");
        try {        	
    		studyJob.setDaqUser(getDaqUser());
 
    		// Verify if settings are unlocked
        	try {
	    		// The lock check is wrapped on its own, so a failure in showing the dialog is
	    		// logged as an alarm and the second check below still decides.
	    		if (!ApplicationManager.getDaeSupport().isUnlocked()) {
	    	        EnableLockDialog enableDialog = new EnableLockDialog(this);
	    	        enableDialog.setVisible(true);	    			
	    		}
    		}
	        catch (Exception e) {
	    		Log.alarm(e);
	    	}
    		
    		// Asked again after the modal dialog closes, because the user may have cancelled or
    		// the unlock may have failed.
    		if (!ApplicationManager.getDaeSupport().isUnlocked()) {
    			JOptionPane.showMessageDialog(null, "Device settings are locked. Cannot continue. Please use DAE connection window to unlock settings.");
    			return false;
    		}
    		
    		// Settings are unlocked. Disable the study controls while running.
    		cw.setEnabled(false);

    		// Configure the job
    		if (studyJob.getStudy() == null) {    			
    			// When the job has no study yet, it is loaded from the last chosen file. A failure
    			// here leaves the job in place.
    			if (!studyJob.configure(configurationFile)) {
    				Log.warning("Error in the configuration file " + configurationFile + ".");
    				cw.setEnabled(true);
    				return false;
    			}
    		}
    		else {
    			// When a study is already present, the job is configured from it. A failure here
    			// drops the whole job, so Run then reports that no configuration is loaded.
    			if (!studyJob.configure()) {
    				Log.warning("Failed to load configure job.");
    				studyJob = null;
    				cw.setEnabled(true);
    				return false;
    			}    			
    		}

    		setStatusText("Study running...");

    		// The study is prepared and handed to the panels before the thread starts, so the
    		// panels match the study when the first status events arrive.
    		studyJob.prepare();
    		outputPanel.setStudy(studyJob.getStudy());
    		outputGraphicsPanel.setStudy(studyJob.getStudy());

    		studyThread = new Thread(studyJob);
    		studyThread.start();

    		return true;
		}
		catch (Exception e) {
			Log.warning(e);
			cw.setEnabled(true);
			return false;
		}
    }
    
    private boolean stopStudy() {
    	// If the job does not report a successful stop, the controls stay disabled and only the
    	// status text changes.
    	if (!studyJob.stop()) {
    		setStatusText("Failed to stop study.");
    		return false;
    	}

    	ControlsWidget cw = getWidget("Study");
    	cw.setEnabled(true);
		return true;
    }
    
	/**
     * @see Observer#update
     */
    @Override
	public void update(Observable job, Object arg) {
    	// Updates with any other argument type are ignored. Count events only refresh the text,
    	// while the stopped, finished and error events also enable the "Study" widget again.
    	if (arg instanceof StudyStatus) {
    		ControlsWidget cw = getWidget("Study");
    		StudyStatus status = (StudyStatus)arg;
    		// Events: 0 - count, 1 - stopped, 2 - finished, 3 - error
    		if (status.event == 0) {
    			setStatusText("Counter ($N) = " + status.counter +".");
    		}
    		else if (status.event == 1) {
    			setStatusText("Study has stopped. Counter ($N) = "+ status.counter +".");
    			cw.setEnabled(true);
    		}
    		else if (status.event == 2) {
    			setStatusText("Study has finished. Counter ($N) = "+ status.counter +".");
    			cw.setEnabled(true);
    		}
    		else if (status.event == 3) {
    			setStatusText("Error: " + status.errorMessage + ".");
    			cw.setEnabled(true);
    		}
    	}
    }

    private boolean configure() {
		// Builds the job only after a file has been chosen, because createStudyJob(false) loads
		// from configurationFile.
		if (getConfigurationFile()) {
			if (createStudyJob(false)) {
				// TODO this should be in StudyJob
				// Prepare study now
				studyJob.prepare();
				outputPanel.setStudy(studyJob.getStudy());
				outputGraphicsPanel.setStudy(studyJob.getStudy());
				return true;
			}
			else {
				return false;
			}
		}
		else {
			return false;
		}
    }
    
    private void setStatusText(String text) {
    	ControlsWidget widget = getWidget("Status");
    	// The frame may not define a "Status" widget; in that case the text is dropped.
    	if (widget != null) {
    		widget.setText(text);
    	}
    }
        
    /**
     * Always discards the previous job. The new job gets this frame and both output panels as
     * observers before it is configured, so every status update reaches all three. It returns
     * false and leaves studyJob null on a load failure or any exception.
     */
    private boolean createStudyJob(boolean newStudy) {
    	try {
	    	// Create job and set observer (this)
			studyJob = new StudyJob();
			studyJob.addObserver(this);
	
			// TODO how did OutputPanel end up in studyJob?
			studyJob.addObserver(outputPanel);
			studyJob.addObserver(outputGraphicsPanel);
	
			// Update graphic configuration
			if (!newStudy) {
				// Load job configuration from file
				if (!studyJob.configure(configurationFile)) {
					// Failed to configure.
					Log.warning("Error in the configuration file " + configurationFile);
					studyJob = null;
					return false;
				}
			}
			else {
				// Create new study job and configure with no arguments specified (non-load configuration)
				studyJob.newStudy();
				// A new study is configured with no file and its result is not checked, unlike a
				// load.
				studyJob.configure();
			}
			// This may attach a null user when disconnected. runStudy sets it again before each
			// run.
			studyJob.setDaqUser(getDaqUser());
	
			// Update main window title to represent study title
			String title = "Accelerator Studies Application: ";
			if (newStudy) {
				title += "NEW";
			}
			else {
				// The title combines the loaded study's name with its file path, for example
				// "Accelerator Studies Application: scan1 - /data/scan1.xml".
				title += studyJob.getStudy().getName() +" - "+ configurationFile;
	
				setStatusText("Configuration "+ configurationFile +" is loaded.");
			}
			setTitle(title);
	    	return true;
    	}
    	catch(Exception e) {
    		Log.warning(e);
			JOptionPane.showMessageDialog(null, "Failed to load configuration\n"+ e.getMessage());
			studyJob = null;
    		return false;
    	}
    }

    private boolean getConfigurationFile() {
		File file = getFileName();
		if (file != null) {
			// Both fields get the full path, so the next chooser starts in this file's folder.
			configurationFile = file.getPath();

			// Update current directory to point to last opened file
			currentDirectory  = file.getPath();

	        Log.debug("You chose to open this file: " + configurationFile);
			Log.debug("Setting current directory to: " + currentDirectory);
			return true;
	    }
		else {
			return false;
		}
	}

	/**
	 * Shared by Open, Save and Save As. All of them use an open dialog, and a return of null means
	 * the user cancelled.
	 */
	public File getFileName() {
    	// Use current directory as start if defined
    	JFileChooser fileChooser;

    	if (currentDirectory == null) {
    		//Create a file chooser
    		fileChooser = new JFileChooser();
    	}
    	else {
    		//Create a file chooser
    		fileChooser = new JFileChooser( currentDirectory );
    	}

    	fileChooser.setFileFilter(new FileFilter() {
			@Override
			public boolean accept(File f) {
	            // Directories are accepted so the user can move through folders while only XML
	            // files are listed.
	            if (f.isDirectory()) {
	                return true;
	            }

	            String extension = Utils.getExtension(f);
	            if (extension != null) {
	                // The extension from Utils.getExtension is compared with equals, so only an
	                // exact "xml" is listed. Files with no extension are hidden.
	                if (extension.equals("xml")) {
	                    return true;
	                }
	                else {
	                    return false;
	                }
	            }

	            return false;
			}

			@Override
			public String getDescription() {
				return "*.xml - Study configuration";
			}
    	});

		int returnVal = fileChooser.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			return fileChooser.getSelectedFile();
		}
		else {
			return null;
		}
	}

    /**
     * Default size. Custom panel size for layout work.
     * @return the size.
     */
    @Override
	public Dimension getDefaultSize() {
        return new Dimension( 400, 400 );
    }

    /**
     * Application entry point.
     *
     * @param args command line arguments.
     */
    public static void main( String[] args ) {
        Log.checkEnabled();
        // The application manager is initialized with the arguments before the frame is
        // constructed.
        ApplicationManager.init(args);
        new StudyFrame();
    }
}
