/*
 * Shows beam-enable status read from one device as three 4-byte words and keeps a rolling log of
 * complete sets. init picks a PanelLayout from the launch argument and registers the start, stop,
 * log and debug actions; startJob builds a DaqJob that calls digitalStatus once per word at
 * offsets 0, 4 and 8. digitalStatus assembles the words in the shared data array, pushes them to
 * the layout, checks the gap between callback timestamps against dataRate, and records complete
 * sets in logData and timeStamps, the arrays the log viewer is given.
 */
package gov.velvetro.controls.fe.irm.BeamEnable;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.DigitalStatusCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.BasicStatus;
import gov.velvetro.controls.fe.irm.FastTimePlot.ClassBugs;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

public class BeamEnableFrame extends JControlsFrame implements DigitalStatusCallback {
	private static final long		serialVersionUID				= 1L;
	PanelLayout						panelLayout;
	/**
	 * Set by the constructor and read by init and startJob. It is static, so all instances share
	 * it.
	 */
	static String					layoutType;
	DaqUser							user;
	DaqJob							job;
	/**
	 * Formats the wall-clock time shown in the error field during logging.
	 */
	SimpleDateFormat				formatter						= new SimpleDateFormat("EEE, MMM d, hh:mm:ss");
	static final int				NBYTES							= 4;
	static final int				HZ15							= 12;
	static final int				HZ10							= 175;
	static final int				SMALLBUFSIZE					= 900;
	static final int				LARGEBUFSIZE					= 4500;
	int								bufsize							= SMALLBUFSIZE;
	/**
	 * Set by startJob, 10 for the HINS layout and 15 otherwise. digitalStatus uses it to choose
	 * the allowed gap between timestamps.
	 */
	static int						dataRate						= 15;
	/**
	 * Next row to write in logData. It wraps to 0 at bufsize and is reset on start and when the
	 * log size changes.
	 */
	static int						logIndex						= 0;
	/**
	 * Each row holds 16 bytes, of which digitalStatus fills the first 11.
	 */
	byte[][]						logData							= new byte[SMALLBUFSIZE][NBYTES * 4];
	// Data coming from device
	byte[]							data							= new byte[NBYTES * 3];
	/**
	 * Sized for the large buffer, so it covers either log size without being replaced.
	 */
	long[]							timeStamps						= new long[LARGEBUFSIZE];
	/**
	 * Timestamp of the previous timed callback in ms. A value of 0 means none yet, so the next
	 * callback seeds it and measures no gap.
	 */
	long							lastTimeMs						= 0;
	/**
	 * True only when the last timestamped word stored was the one at offset 8.
	 */
	boolean							allData							= false;
	boolean							logging							= true;
	/**
	 * Once set, it stays set until startJob clears it. While set, it also suppresses the periodic
	 * clock display in the error field.
	 */
	static boolean					rateError						= false;
	
	public BeamEnableFrame(String[] applicationArguments) {
		super();
		
		// With no argument the test layout is used. Otherwise the first argument is upper-cased
		// and must be LINAC, HINS or TEST for init to find a layout.
		if(applicationArguments.length == 0) {
			layoutType = new String("TEST");
		} else {
			layoutType = new String(applicationArguments[0]).toUpperCase();
		}
	}
	
	public void init() {
		/*
		 * Create Action Objects
		 */
		AbstractAction startAction = new AbstractAction() {
			private static final long	serialVersionUID	= 1L;
			
			public void actionPerformed(ActionEvent event) {
				// Logging restarts from row 0 of the current buffer on every start.
				logIndex = 0;
				toggleWidget(false);
				startJob();
			}
		};
		AbstractAction stopAction = new AbstractAction() {
			private static final long	serialVersionUID	= 1L;
			
			public void actionPerformed(ActionEvent event) {
				toggleWidget(true);
				stopJob();
			}
		};
		AbstractAction helpAction = new AbstractAction() {
			private static final long	serialVersionUID	= 1L;
			
			public void actionPerformed(ActionEvent event) {
				try {
					Desktop.getDesktop().browse(
							new URI("http://docs.example/help/BeamEnableDisplay/overview.html"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		AbstractAction loggingAction = new AbstractAction() {
			private static final long	serialVersionUID	= 1L;
			
			public void actionPerformed(ActionEvent event) {
				JMenuItem source = (JMenuItem)event.getSource();
				enableLongLog(source.isSelected());
			}
		};
		AbstractAction displayAction = new AbstractAction() {
			private static final long	serialVersionUID	= 1L;
			
			public void actionPerformed(ActionEvent event) {
				// Instantiate a new Log Viewer...
				new BeamEnableLog(logData, timeStamps);
			}
		};
		AbstractAction debugAction = new AbstractAction() {
			private static final long	serialVersionUID	= 1L;
			
			public void actionPerformed(ActionEvent event) {
				if(((JCheckBoxMenuItem)event.getSource()).isSelected()) {
					ClassBugs.setClassBugs(true);
				} else {
					ClassBugs.setClassBugs(false);
				}
			}
		};
		
		/*
		 * Place Action Objects into Action Map
		 */
		ActionMap actionMap = getActionMap();
		// The actions are registered under these names so they can be looked up through the
		// frame's ActionMap.
		actionMap.put("StartAction", startAction);
		actionMap.put("StopAction", stopAction);
		actionMap.put("HelpAction", helpAction);
		actionMap.put("DisplayAction", displayAction);
		actionMap.put("LoggingAction", loggingAction);
		actionMap.put("DebugAction", debugAction);
		/*
		 * Create and add content to content pane
		 */
		
		System.out.println(layoutType);
		// The three tests are independent. A layoutType that matches none of them leaves
		// panelLayout null when layoutPanel is called next.
		if(layoutType.compareTo("LINAC") == 0) {
			panelLayout = new LinacLayout();
		}
		if(layoutType.compareTo("HINS") == 0) {
			panelLayout = new HINSLayout();
		}
		if(layoutType.compareTo("TEST") == 0) {
			panelLayout = new TestLayout();
		}
		panelLayout.layoutPanel(getContentPane());
		pack();
		// Disables the start tool and enables the stop tool.
		toggleWidget(false);
	}
	
	public static int getDataRate() {
		return dataRate;
	}
	
	public void startJob() {
		
		try {
			// Stopping an existing job first keeps a single job delivering callbacks to this
			// frame.
			if(job != null) {
				stopJob();
			}
			// Clearing these makes the first callback of the new run reseed the rate check instead
			// of measuring against the old run.
			lastTimeMs = 0;
			rateError = false;
			
			user = (DaqUser)ApplicationManager.getDaqUser(true);
			ClockEvent clockEvent = null;
			// The HINS layout is read on the HZ10 clock event at rate 10; every other layout uses
			// HZ15 at rate 15.
			if(panelLayout instanceof HINSLayout) {
				clockEvent = new ClockEvent(HZ10);
				dataRate = 10;
			} else {
				clockEvent = new ClockEvent(HZ15);
				dataRate = 15;
			}
			
			DaqJobControl daqJobControl = new DaqJobControl();
			AcceleratorSource datasource = new AcceleratorSource();
			
			DelegatingCallbackDisposition handler = new DelegatingCallbackDisposition(this);
			AcceleratorDevicesItem devicesToMonitor = new AcceleratorDevicesItem();
			System.out.println(panelLayout.getDevice());
			// Three entries for the same device, each NBYTES long, at offsets 0, NBYTES and
			// 2*NBYTES. Each callback therefore carries one 4-byte word, identified by
			// whatDaq.getOffset().
			devicesToMonitor.addDevice(new AcceleratorDevice(panelLayout
					.getDevice(), NBYTES, NBYTES, 0));
			devicesToMonitor.addDevice(new AcceleratorDevice(panelLayout
					.getDevice(), NBYTES, NBYTES, NBYTES));
			devicesToMonitor.addDevice(new AcceleratorDevice(panelLayout
					.getDevice(), NBYTES, NBYTES, 2 * NBYTES));
			
			job = new DaqJob(datasource, // data source
					handler, // data handler
					devicesToMonitor, // devices
					clockEvent, // trigger for data aquisition
					user, daqJobControl // user
			);
			
			job.start();
			
			System.out.println("Job Start");
			panelLayout.setErrorField("");
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		// Runs whether or not the job started, because setup failures are only printed.
		if(layoutType.compareTo("TEST") == 0) {
			new SimulationDialog(this);
		}
	}
	
	private void stopJob() {
		
		try {
			if(job != null) {
				job.stop();
				System.out.println("job stop");
				
				panelLayout.setErrorField("Start Data");
				panelLayout.setErrorField("Job Stopped");
			}
		} catch (Exception e) {
			e.printStackTrace();
			
		}
	}
	
	void toggleWidget(boolean flag) {
		getWidget("StartTool").setEnabled(flag);
		getWidget("StopTool").setEnabled(!flag);
	}
	
	/**
	 * Logging is held off while the buffer is swapped. The old log is discarded and writing starts
	 * again at row 0; the long log holds 4500 rows and the short one 900.
	 */
	void enableLongLog(boolean flag) {
		if(flag) {
			logging = false;
			logIndex = 0;
			logData = new byte[LARGEBUFSIZE][NBYTES * 4];
			bufsize = LARGEBUFSIZE;
			logging = true;
			
		} else {
			logging = false;
			logIndex = 0;
			logData = new byte[SMALLBUFSIZE][NBYTES * 4];
			bufsize = SMALLBUFSIZE;
			logging = true;
		}
	}
	
	/**
	 * Stops the job and waits one second before the framework close. The finally block runs the
	 * close even if the wait is interrupted.
	 */
	public void safeClose() {
		try {
			if(job != null) {
				stopJob();
			}
			Thread.sleep(1000);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			super.safeClose();
		}
	}
	
	/*
	 * DigitalStatusCallback method
	 */
	public void digitalStatus(final WhatDaq whatDaq, int timeStamp, final int error, Date fnaltime, CollectionContext paramCollectionContext, Object status) {
		long nanotime1 = 0;
		if(ClassBugs.isClassBugs()) {
			ClassBugs.arguments = new Object[1];
			ClassBugs.arguments[0] = new String(whatDaq.getDeviceName());
			ClassBugs.printTrace(getClass(), "digitalStatus");
		}
		
		// an error occured
		if(error != 0) {
			// A failed read shows the error's verbose text in a dialog and stops the whole job, so
			// later words are not processed.
			try {
				// display an error message
				JOptionPane.showMessageDialog(BeamEnableFrame.this, AcnetError.getInstance(error).getVerboseText(), "Receive Error "+error,
						JOptionPane.ERROR_MESSAGE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// kill the job
			stopJob();
			return;
		}
		// rate checking needs a timestamp
		if(fnaltime != null) {
			// set the last ms if this is the first pass..
			if(lastTimeMs == 0)
				lastTimeMs = fnaltime.getTime();
			
			// The allowed gap is a little over one period: 120 ms at rate 10 and 80 ms at rate 15.
			// For example, at rate 15, callbacks at 1000 ms and 1090 ms differ by 90, which sets
			// rateError.
			switch (dataRate) {
				case 10:
					if((fnaltime.getTime() - lastTimeMs) > 120) {
						rateError = true;
					}
					break;
				case 15:
					if((fnaltime.getTime() - lastTimeMs) > 80) {
						rateError = true;
					}
			}
			
			// While rateError is set, every timed callback writes its gap, even a gap within the
			// limit.
			if(rateError) {
				panelLayout.setErrorField("Error diff = "+ (fnaltime.getTime() - lastTimeMs));
			}
			// Updated on every timed callback, so each gap is measured from the previous callback
			// whatever its offset.
			lastTimeMs = fnaltime.getTime();
		}
		// no error..
		try {
			// grab status..
			BasicStatus basicStatus = (BasicStatus)status;
			// without a timestamp, unpack the raw int at this read's offset
			if(fnaltime == null) {
				// The int is split into four bytes in the order bits 8–15, 0–7, 24–31, 16–23, so
				// 0x11223344 becomes 0x33, 0x44, 0x11, 0x22. The offset must be 0, 4 or 8 for the
				// bytes to fit in data.
				int value = basicStatus.getRawInt();
				int numBytesOffset = whatDaq.getOffset();
				data[0 + numBytesOffset] = (byte)(((value & 0xFF00) >> 8));
				data[1 + numBytesOffset] = (byte)(value & 0x00FF);
				data[2 + numBytesOffset] = (byte)(((value & 0xFF000000) >> 24));
				data[3 + numBytesOffset] = (byte)(((value & 0x00FF0000) >> 16));
				
				// In this path the layout is refreshed after every word, not only after complete
				// sets, and nothing is logged.
				panelLayout.setFields(data);
				
			} else {// data is RAW returned as 3 reads of 4 bytes each
				
				// Raw bytes are copied in the order received, unlike the reordered int path. Only
				// the first four bytes are used.
				byte[] values = basicStatus.getRawBytes();
				
				// Words at offsets 0 and NBYTES clear allData, so the set counts as complete only
				// once the offset-8 word is stored. A word at any other offset stores nothing.
				if(whatDaq.getOffset() == 0) {
					nanotime1 = System.nanoTime();
					data[0] = values[0];
					data[1] = values[1];
					data[2] = values[2];
					data[3] = values[3];
					allData = false;
				}
				if(whatDaq.getOffset() == NBYTES) {
					data[4] = values[0];
					data[5] = values[1];
					data[6] = values[2];
					data[7] = values[3];
					allData = false;
				}
				if(whatDaq.getOffset() == 2 * NBYTES) {
					data[8] = values[0];
					data[9] = values[1];
					data[10] = values[2];
					data[11] = values[3];
					if(allData == false) {
						allData = true;
					}
				}
				
				// after all three values are stored, update the bitfields:)
				if(allData) {
					// any time the allData boolean is true, save the data so we can print it...
					
					if(logging) {
						// Wraps around to overwrite the oldest row once bufsize rows are filled.
						if(logIndex >= bufsize) {
							logIndex = 0;
						}
						// Every fifteenth logged set shows the current wall-clock time in the
						// error field, unless a rate error is being shown there.
						if(logIndex % 15 == 0) {
							if(rateError == false) {
								Date date = new Date(System.currentTimeMillis());
								panelLayout.setErrorField(formatter.format(date));
							}
						}
						// Copies 11 of the 12 bytes and skips index 3. data 0–2 go to columns 0–2,
						// and data 4–11 go to columns 3–10.
						int cnt = 0;
						for(int i = 0; i < data.length; i++) {
							if(i != 3)
								logData[logIndex][cnt++] = data[i];
						}
						
						// fnaltime is non-null here, because this branch is reached only with a
						// timestamp.
						timeStamps[logIndex] = fnaltime.getTime();
						logIndex++;
					}
					// The layout is refreshed after every complete set, whether or not it was
					// logged.
					panelLayout.setFields(data);
					
					if(ClassBugs.isClassBugs()) {
						nanotime1 = System.nanoTime() - nanotime1;
						System.out.println("total time = "+nanotime1);
					}
				}
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Non-modal notice shown just below the frame in the test layout. Focus goes back to the
	 * frame's root pane once the notice opens.
	 */
	public class SimulationDialog extends JDialog {
		
		private static final long	serialVersionUID	= 1L;
		
		public SimulationDialog(BeamEnableFrame frame) {
			super(frame, "This is a Simulation", false);
			JTextArea hinsText = new JTextArea();
			hinsText.setEditable(false);
			hinsText.setFont(new Font("Times Roman", Font.BOLD | Font.ITALIC, 16));
			hinsText.setForeground(Color.red);
			hinsText.setBackground(new Color(240, 240, 100));
			hinsText
					.setText("This is just a simulation!\nThe status going into the chassis\nis being generated by timers\ntriggered on clock events.\nTry displaying the log and\nscanning through it");
			add(hinsText);
			pack();
			Point p = frame.getLocation();
			Dimension d = frame.getSize();
			
			setLocation(p.x, p.y + d.height);
			
			setVisible(true);
			frame.rootPane.grabFocus();
		}
	}
	
}
