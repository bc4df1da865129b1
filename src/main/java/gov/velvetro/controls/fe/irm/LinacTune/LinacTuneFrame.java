/*
 * Builds the Swing window that tunes one selected device while plotting several monitored devices.
 * Radio buttons pick the tune device, and the Start, Stop, Auto and PANIC buttons drive a
 * JobControl. A gain field and a slider feed values to that JobControl, and an XY plot on a grid
 * panel shows the traces. The constructor fills names and peeks before init(), because init()
 * builds the Scale menu from names and createGridPanel() hands peeks to the JobControl. jobControl
 * and plotAdapter exist only after createGridPanel(), which pack() calls after layoutDevices(), so
 * handlers that touch them must tolerate that order.
 */
package gov.velvetro.controls.fe.irm.LinacTune;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.SettingsState;
import gov.velvetro.controls.fe.irm.FastTimePlot.ClassBugs;
import gov.velvetro.controls.fe.irm.FastTimePlot.FTPConstants;
import gov.velvetro.controls.fe.irm.FastTimePlot.GridPanel;
import gov.velvetro.controls.fe.irm.FastTimePlot.PlotAdapter;
import gov.velvetro.controls.fe.irm.FastTimePlot.ScaleDialog;
import gov.velvetro.controls.fe.irm.FastTimePlot.SymbolDialog;
import gov.velvetro.controls.fe.irm.FastTimePlot.SymbolOption;
import gov.velvetro.controls.fe.irm.FastTimePlot.XYPlot;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.Color;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.net.URI;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class LinacTuneFrame extends JControlsFrame implements ActionListener
{
	private static final long serialVersionUID = 1L;

	/**
	 * Tune device choices: layoutDevices() makes one radio button per entry, and deviceButtons is
	 * sized from this array's length when the field is initialised.
	 */
	String[] devices = {"G:S593SR","G:S593SR","G:S593SR","G:S593SR","G:S593SR","G:S593SR","G:S593SR","G:S593SR"};

	/**
	 * Monitored devices: index i is plot trace i, Scale menu item i and peeks[i], so these three
	 * must stay in the same order and length.
	 */
	Vector<String> names = new Vector<String>();


	PlotAdapter plotAdapter;

	JobControl jobControl;

	/**
	 * Set in init() and passed to every startJob and deviceSetting call; it stays null if the
	 * application manager returns no DAQ user.
	 */
	static DaqUser user;

	SymbolDialog symbolDialog;

	GridPanel gridPanel = new GridPanel(FTPConstants.colors);

	JTextField gainField = new JTextField(5);

	static JTextField stepField = new JTextField(8);

	static JTextField readField = new JTextField(8);
	static JTextField setField = new JTextField(8);

	/**
	 * Grid size of 550x400; the width is also the slider width and the horizontal space given to
	 * JobControl.
	 */
	Dimension d = new Dimension(550, 400);

	/**
	 * Shared by every add in layoutControls(); GridBagLayout copies the constraints on each add,
	 * so changing fields between adds affects only later components.
	 */
	GridBagConstraints c = new GridBagConstraints();

	JRadioButton[] deviceButtons = new JRadioButton[devices.length];

	JButton startButton = new JButton("Start");

	JButton stopButton = new JButton("Stop");

	JButton autoButton = new JButton("Auto");

	JButton panicButton = new JButton("PANIC");
	
	static JSlider slider;

	ButtonGroup bgroup = new ButtonGroup();
	/**
	 * Action command of the selected radio button, set by actionPerformed; the Start and Auto
	 * buttons read the tune device's setting from it.
	 */
	String tuneDevice;

	// used to indicate if a peek is up [true] or down [false]
	boolean[] peeks;
	/**
	 * Aliases used only to make the peeks initialiser readable.
	 */
	boolean HIGH = true, LOW = false;

	public LinacTuneFrame()
	{

		names.addElement("L:TK1RAD");
		names.addElement("L:D7LMSM");
		names.addElement("L:D74INT");
		names.addElement("L:TUNRAD");
		names.addElement("L:TO5OUT");

		// One direction per entry of names, in the same order (five entries for five names).
		peeks = new boolean[] {LOW, LOW, HIGH, LOW, HIGH};

		// Must come after names and peeks are filled; see the overview.
		init();

	}

	public void init()
	{

		AbstractAction HelpAction = new AbstractAction()
		{
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e)
			{
				try
				{

					Desktop.getDesktop().browse(new URI("http://docs.example/JavaHelp/LinacTune/help/LinacTune/overview.html"));

				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}

			}
		};

		AbstractAction SetEventAction = new AbstractAction()
		{
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e)
			{
				String s = (String) JOptionPane.showInputDialog(null, "Event (Example 1d)", "Change Event", JOptionPane.WARNING_MESSAGE, null, null, Integer.toHexString(jobControl.eventValue));

				if (s != null)
				{
					jobControl.setEvent(s);
					jobControl.setScales = true;
				}

			}
		};

		AbstractAction TuneAction = new AbstractAction()
		{
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e)
			{

				changeTuneDevice();

			}
		};

		AbstractAction MonitorAction = new AbstractAction()
		{
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e)
			{

				changeMonitorDevice();

			}
		};

		AbstractAction TrendsAction = new AbstractAction()
		{
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e)
			{

			}
		};

		AbstractAction DeviceAction = new AbstractAction()
		{
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e)
			{

			}
		};

		AbstractAction DebugAction = new AbstractAction()
		{
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e)
			{
				JCheckBoxMenuItem cb = (JCheckBoxMenuItem) e.getSource();
				ClassBugs.setClassBugs(cb.getState());
			}
		};

		ActionMap am = getActionMap();
		am.put("HelpAction", HelpAction);
		am.put("SetEventAction", SetEventAction);
		am.put("TuneAction", TuneAction);
		am.put("MonitorAction", MonitorAction);
		am.put("TrendsAction", TrendsAction);
		am.put("DeviceAction", DeviceAction);
		am.put("DebugAction", DebugAction);

		///////////////////////////////////////////////////////////////////////
		// Remove the Scale menu and add the new one with the new device list//
		///////////////////////////////////////////////////////////////////////

		JMenuBar menuBar = this.getJMenuBar();

		// The fifth menu of the frame's menu bar is emptied and refilled with one item per
		// monitored name. Each item's action command defaults to its text, which
		// scale_actionPerformed matches back to a trace index.
		JMenu menu = menuBar.getMenu(4);

		menu.removeAll();
		int i = 0;
		for (i = 0; i < names.size(); i++)
		{
			JMenuItem item = new JMenuItem(names.elementAt(i));
			item.addActionListener(new java.awt.event.ActionListener()
				{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					scale_actionPerformed(e);
				}
			});
			menu.add(item);
		}

		// END Remove the Scale menu and add the new one

		pack(createPane());

		// Fetched after the layout is built; a failure to change the settings state only prints a
		// stack trace and the frame still opens.
		user = (DaqUser) ApplicationManager.getDaqUser();
		if (user != null)
		{
			try
			{
				user.getWho().modifySettingsState(new SettingsState(true, Integer.MAX_VALUE));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

	}

	public Container createPane()
	{
		// stack[0] is this method itself, so stack[1] is printed to show the caller; the same
		// pattern appears in the other layout methods.
		if (ClassBugs.isClassBugs())
		{
			System.out.println("LinacTuneFrame.createPane() Called by:");
			RuntimeException re = new RuntimeException("createPane");
			StackTraceElement[] stack = re.getStackTrace();
			System.out.println(stack[1]);
		}
		return (getContentPane());
	}

	public GridPanel createGridPanel()
	{
		if (ClassBugs.isClassBugs())
		{
			System.out.println("LinacTuneFrame.createGridPanel() Called by:");
			RuntimeException re = new RuntimeException("createGridPanel");
			StackTraceElement[] stack = re.getStackTrace();
			System.out.println(stack[1]);
		}

		// With five names this gives an XYPlot with five traces.
		final int deviceCount = names.size();

		gridPanel.setSize(d.width, d.height);
		gridPanel.setBorder(new BevelBorder(BevelBorder.LOWERED));
		gridPanel.addComponentListener(new ComponentAdapter()
			{
			public void componentResized(ComponentEvent e)
			{
				grid_Panel_componentResized(e);
			}
		});

		plotAdapter = new XYPlot(deviceCount, null, 555);
		plotAdapter.setPlotOption(new SymbolOption(gridPanel));

		// Matches the slider's range of -50 to 50, so slider positions map directly onto the X
		// axis.
		plotAdapter.setXScale(-50.0, 50.0);

		plotAdapter.setBackground(Color.black);
		plotAdapter.setForeground(new Color(50, 50, 50));

		plotAdapter.setPlotOption(new SymbolOption(gridPanel));

		jobControl = new JobControl(this);

		// Set reference of the plot adapter
		jobControl.setPlotAdapter(plotAdapter);

		// Character '5' matches the initial text of gainField.
		jobControl.setGain('5');

		jobControl.setHSpace(d.width);

		jobControl.setPeeks(peeks);

		return gridPanel;

	}

	public JSlider createSlider()
	{
		if (ClassBugs.isClassBugs())
		{
			System.out.println("LinacTuneFrame.createSlider() Called by:");
			RuntimeException re = new RuntimeException("createSlider");
			StackTraceElement[] stack = re.getStackTrace();
			System.out.println(stack[1]);
		}
		
		

		// Range -50..50 starting at 0. Major ticks every 10 give eleven labels from -50 to 50.
		slider = new JSlider(JSlider.HORIZONTAL, -50, 50, 0);
		slider.setSize(d.width, 70);

		//Turn on labels at major tick marks.
		slider.setMajorTickSpacing(10);
		slider.setMinorTickSpacing(1);
		slider.setPaintTicks(true);
		slider.setPaintLabels(true);

		//add border
		Border raisedBorder = BorderFactory.createBevelBorder
		(BevelBorder.RAISED, Color.blue, Color.blue);
		slider.setBorder(raisedBorder);

		slider.addChangeListener(new ChangeListener()
			{

			public void stateChanged(ChangeEvent e)
			{
				// Only raises a static flag for JobControl; programmatic setValue(0) calls from
				// Stop, Auto and PANIC also fire this.
				JobControl.sliderChanged = true;
			}
		});

		return slider;

	}

	public void pack(Container pane)
	{

		if (ClassBugs.isClassBugs())
		{
			System.out.println("LinacTuneFrame.pack(" + pane + ") Called by:");
			RuntimeException re = new RuntimeException("layoutDevices");
			StackTraceElement[] stack = re.getStackTrace();
			System.out.println(stack[1]);
		}

		// JLayeredPane has no layout manager, so every child gets explicit bounds below.
		JLayeredPane layeredPane = new JLayeredPane();

		// Devices

		JPanel p1 = layoutDevices();
		// Devices panel at (0,0) with the 100x200 size set in layoutDevices(); the controls panel
		// is stacked directly under it.
		p1.setBounds(0, 0, p1.getWidth(), p1.getHeight());
		layeredPane.add(p1, new Integer(2));

		// Controls

		JPanel p2 = layoutControls();
		p2.setBounds(0, p1.getHeight(), p2.getWidth(), p2.getHeight());
		layeredPane.add(p2, new Integer(2));

		// Grid

		JPanel grid = createGridPanel();
		// Grid sits right of the devices panel: with a 100-wide device panel it occupies x
		// 100..650, y 0..400.
		grid.setBounds(p1.getWidth(), 0, d.width, d.height);
		layeredPane.add(grid, new Integer(2));

		// Slider

		JSlider sl = createSlider();
		sl.setBounds(p1.getWidth(), d.height, d.width, 70);
		layeredPane.add(sl, new Integer(2));

		// Content Pane

		int w = p1.getWidth() + d.width;
		// For example, 100 + 550 = 650 wide and 400 + 70 = 470 high.
		int h = d.height + sl.getHeight();
		layeredPane.setPreferredSize(new Dimension(w, h));

		pane.add(layeredPane);
		super.pack();

		// Re-applies the fixed grid size after super.pack() may have resized it, then draws the
		// grid using the plotAdapter built in createGridPanel().
		gridPanel.setSize(d.width, d.height);

		gridPanel.drawGrid(plotAdapter);

		gridPanel.repaint();

	}
	
	
	void grid_Panel_componentResized(ComponentEvent e)
	{

		if (ClassBugs.isClassBugs())
		{
			System.out.println("LinacTuneFrame.grid_Panel_componentResized(" + e + ") Called by:");
			RuntimeException re = new RuntimeException("createSlider");
			StackTraceElement[] stack = re.getStackTrace();
			System.out.println(stack[1]);
		}

		// Pins the grid to d on every resize, so enlarging the window does not enlarge the plot
		// area.
		gridPanel.setSize(d.width, d.height);

		try
		{
			gridPanel.repaint();
		}
		catch (Exception np)
		{
			np.printStackTrace();
		}

	}

	private void scale_actionPerformed(ActionEvent e)
	{

		for (int i = 0; i < names.size(); i++)
		{
			// Stops at the first matching name, so a duplicated name always opens the scale of its
			// first trace.
			if (e.getActionCommand().compareTo(names.elementAt(i)) == 0)
			{
				new ScaleDialog(plotAdapter.getFinalScale(i), plotAdapter.getInitScale(i), null, plotAdapter, i);

				gridPanel.drawGrid(plotAdapter);

				break;

			}
		}
	}

	public JPanel layoutDevices()
	{
		if (ClassBugs.isClassBugs())
		{
			System.out.println("LinacTuneFrame.layoutDevices() Called by:");
			RuntimeException re = new RuntimeException("layoutDevices");
			StackTraceElement[] stack = re.getStackTrace();
			System.out.println(stack[1]);
		}

		JPanel devicePanel = new JPanel(new GridLayout(0, 1));

		devicePanel.setBorder(new EtchedBorder(EtchedBorder.RAISED));

		for (int i = 0; i < devices.length; i++)
		{
			deviceButtons[i] = new JRadioButton(devices[i]);
			deviceButtons[i].setActionCommand(devices[i]);
			bgroup.add(deviceButtons[i]);
			deviceButtons[i].addActionListener(this);
			devicePanel.add(deviceButtons[i]);
		}

		// Selects the first device and fires actionPerformed, so tuneDevice is set before Start
		// can be pressed. At this point jobControl is still null, which the null check in
		// actionPerformed allows for. An empty devices array would fail here.
		deviceButtons[0].doClick();

		devicePanel.setSize(100, 200);

		return devicePanel;

	}

	public JPanel layoutControls()
	{
		if (ClassBugs.isClassBugs())
		{
			System.out.println("LinacTuneFrame.layoutControls() Called by:");
			RuntimeException re = new RuntimeException("layoutControls");
			StackTraceElement[] stack = re.getStackTrace();
			System.out.println(stack[1]);
		}

		JPanel controlPanel = new JPanel(new GridBagLayout());

		controlPanel.setSize(100, 300);

		JPanel gainPanel = new JPanel(new GridBagLayout());

		JLabel gainLabel = new JLabel("X-Gain (0 - 9)");

		gainLabel.setHorizontalAlignment(JLabel.CENTER);

		c.gridx = 0;
		c.gridy = 0;

		gainPanel.add(gainLabel, c);

		gainField.setText("5");
		gainField.setHorizontalAlignment(JTextField.CENTER);
		gainField.addKeyListener(new KeyAdapter()
			{
			@Override
			public void keyTyped(KeyEvent e)
			{

				// The key event is not consumed, so after the field is cleared the typed digit is
				// still inserted, leaving just that digit visible. For example, typing '7' sets
				// gain '7' and shows "7".
				char c = e.getKeyChar();

				if (c >= '0' && c <= '9')
				{
					gainField.setText("");
					jobControl.setGain(c);
					gainField.setBackground(Color.white);
				}
				else if (c != 10)
				{
					gainField.setText("Error" + " (" + c + ")");
				}
			}
		});

		gainField.addFocusListener(new FocusListener()
			{
			public void focusGained(FocusEvent e)
			{
				// Yellow marks an edit in progress; the field turns white again only after a valid
				// digit.
				gainField.setBackground(Color.yellow);
				gainField.setText("");
			}

			public void focusLost(FocusEvent e)
			{

			}
		});

		c.gridy = 1;
		gainPanel.add(gainField, c);

		// Step size //
		stepField.setHorizontalAlignment(JTextField.CENTER);
		stepField.setEditable(false);
		stepField.setBackground(Color.black);
		stepField.setForeground(Color.green);
		c.gridy = 2;
		gainPanel.add(stepField, c);

		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0.5;
		c.gridwidth = 1;

		controlPanel.add(gainPanel, c);

		GridLayout gridLayout = new GridLayout(0, 1);
		gridLayout.setVgap(10);
		// Start Stop and Auto buttons //
		JPanel buttonPanel = new JPanel(gridLayout);

		startButton.setBackground(Color.green);
		startButton.setForeground(Color.black);
		startButton.setBorder(new BevelBorder(BevelBorder.RAISED));

		startButton.addActionListener(new ActionListener()
			{
			public void actionPerformed(ActionEvent e)
			{
				// The setting is read before the job starts, then Start and Auto are locked until
				// Stop or PANIC.
				gridPanel.clearGrid();
				showSymbolDialog();
				jobControl.getSetting(tuneDevice);
				jobControl.startJob(user);

				startButton.setEnabled(false);
				stopButton.setEnabled(true);
				autoButton.setEnabled(false);

			}

		});

		buttonPanel.add(startButton);

		stopButton.setBackground(Color.red);
		stopButton.setForeground(Color.white);
		stopButton.setBorder(new BevelBorder(BevelBorder.RAISED));
		stopButton.setEnabled(false);
		stopButton.addActionListener(new ActionListener()
			{
			public void actionPerformed(ActionEvent e)
			{
				startButton.setEnabled(true);
				autoButton.setEnabled(true);
				stopButton.setEnabled(false);
				jobControl.stopJob();
				// Auto tuning is cleared and the slider is recentred after the job stops; the
				// recentring also raises JobControl.sliderChanged.
				jobControl.autoTune = false;
				slider.setValue(0);

			}

		});
		buttonPanel.add(stopButton);

		autoButton.setBackground(Color.blue);
		autoButton.setForeground(Color.white);
		autoButton.setFont(new Font("Courier New", Font.BOLD, 14));
		autoButton.setBorder(new BevelBorder(BevelBorder.RAISED));
		autoButton.addActionListener(new ActionListener()
			{
			public void actionPerformed(ActionEvent e)
			{
				gridPanel.clearGrid();


				 // A job already running is stopped before a new one starts, so two jobs never run
				 // from this button.
				 if ((jobControl != null) && (jobControl.job != null)) 
				 { 
				   jobControl.stopJob(); 
				 }

				slider.setValue(0);

				jobControl.getSetting(tuneDevice);

				jobControl.startJob(user);
				// The auto tune and direction flags are set only after startJob returns.
				jobControl.autoTune = true;
				jobControl.increase = true;
				showSymbolDialog();

				startButton.setEnabled(false);
				stopButton.setEnabled(true);
				autoButton.setEnabled(false);

			}

		});
		buttonPanel.add(autoButton);

		panicButton.setBackground(Color.red);
		panicButton.setForeground(Color.white);
		panicButton.setBorder(new BevelBorder(BevelBorder.RAISED));
		JPanel panicPanel = new JPanel(new GridBagLayout());
		panicButton.addActionListener(new ActionListener()
			{
			public void actionPerformed(ActionEvent e)
			{
				// Auto tuning is switched off before the tune device is written back to
				// firstReading, and the job is stopped only after that restore.
				jobControl.autoTune = false;
				slider.setValue(0);
				// Restore the tune device to its first reading
				jobControl.doSetting(jobControl.firstReading);
				jobControl.deviceSetting(user, jobControl.tuneDevice, jobControl.firstReading);

				startButton.setEnabled(true);
				autoButton.setEnabled(true);
				stopButton.setEnabled(false);
				jobControl.stopJob();

			}
		});
		panicPanel.add(panicButton);
		buttonPanel.add(panicPanel);
		c.gridx = 0;
		c.gridy = 2;
		controlPanel.add(buttonPanel, c);

		JPanel readPanel = new JPanel(new GridLayout(0, 1));
		JLabel readLabel = new JLabel("     Read/Set     ");
		readLabel.setHorizontalAlignment(JLabel.CENTER);
		readPanel.add(readLabel);
		readField.setHorizontalAlignment(JTextField.RIGHT);
		readField.setEditable(false);
		readField.setBackground(Color.black);
		readField.setForeground(Color.green);
		readField.setFont(new Font("Courier", Font.BOLD, 12));
		readPanel.add(readField);
		setField.setHorizontalAlignment(JTextField.RIGHT);
		setField.setEditable(false);
		setField.setBackground(Color.black);
		setField.setForeground(Color.yellow);
		setField.setFont(new Font("Courier", Font.BOLD, 12));
		readPanel.add(setField);
		c.gridy = 3;
		controlPanel.add(readPanel, c);

		return controlPanel;

	}

	public void showSymbolDialog()
	{
		// Only one symbol dialog stays open; the previous one is disposed before a new one is
		// placed at the frame's location.
		if (symbolDialog != null)
		{
			symbolDialog.dispose();
		}

		symbolDialog = new SymbolDialog(getLocation());
		symbolDialog.showSymbols(names, names.size(), FTPConstants.colors);

		symbolDialog.repaint();
	}

	public void actionPerformed(ActionEvent e)
	{
		// Choosing another tune device stops any running job, so a job never keeps working on the
		// previously selected device.
		tuneDevice = e.getActionCommand();

		if ((jobControl != null) && (jobControl.job != null))
		{
			jobControl.stopJob();
		}

	}

	public String getTuneDevice()
	{
		return tuneDevice;
	}

	void changeTuneDevice()
	{

		// Passes the tune device array, while changeMonitorDevice passes the monitored names
		// vector.
		new ChangeDeviceDialog(this, devices);

	}

	void changeMonitorDevice()
	{
		new ChangeDeviceDialog(this, names);
	}

	/**
	 * @see gov.velvetro.controls.framework.JControlsFrame#safeClose()
	 */
	public void safeClose()
	{
		try
		{
			// A null jobControl throws here, and the catch returns. The finally block still runs,
			// so super.safeClose() is reached in every case, including after the 2000 ms pause
			// that follows stopJob.
			if (jobControl.job != null) 

				jobControl.stopJob();

			Thread.sleep(2000);

			}
			catch (Exception e)
			{
				return;
			}
			finally
			{
				super.safeClose();
			}
	}

}
