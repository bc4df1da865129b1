/*
 * Builds an overview of every Linac BPM reading: a 10-column grid with one cell per BPM
 * controller, each showing horizontal, vertical, magnitude and phase displays, plus a row of three
 * toroid readings, a last-beam label and a reset button. Each display is registered in
 * scalarValues under its upper-cased device name. continueInitialization turns those keys into
 * acquisition requests with an event suffix chosen by name, and the callback from getCallback
 * strips the suffix at '@' to route each reading back to its display. With doRMS set, the same
 * layout shows running spreads and the button restarts them; otherwise the button clears the
 * charts.
 */
package gov.velvetro.controls.applications.LinacBPM.expert;

import gov.velvetro.controls.applications.LinacBPM.ControllerID;
import gov.velvetro.controls.applications.LinacBPM.LinacBPMDevices;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

public class AllReadingsPanel extends AbstractExpertPanel
{
	private static final long serialVersionUID = -4321171142456387587L;
	protected String registerSettingName;
	/**
	 * Maps each upper-cased device name to its display. It also serves as the lock shared by the
	 * constructor, the reset buttons and the data callback, and its keys decide which readings are
	 * requested.
	 */
	private Map<String, AcnetDecimal> scalarValues = new HashMap<String, AcnetDecimal>();
	private JLabel lastBeamLabel = new JLabel("Have never seen any beam");
	public AllReadingsPanel(boolean doRMS)
	{
		this.doRMS = doRMS;
		JPanel panelWithAllBPMs = new JPanel(new GridLayout(0,10, 0, 1));
		JComponent toroidScrollPanel;
		synchronized (scalarValues)
		{
			// Cells are added in controller order and fill the 10-column grid row by row; doRMS
			// also selects the alternate text colour.
			for(ControllerID ID: LinacBPMDevices.BPMControllerID)
				panelWithAllBPMs.add(getSimplePanel(ID.getScalarNames(), doRMS));
			toroidScrollPanel = getToroidPanel();
		}
		// The BPM grid is wrapped in a plain panel before it goes into the scroll pane.
		removeAll();
		JPanel panelToBeScrolled = new JPanel();
		panelToBeScrolled.add(panelWithAllBPMs);
		JScrollPane scrollPane = new JScrollPane(panelToBeScrolled);
		// Scrolls 25 pixels per arrow or wheel step instead of the default small step.
		scrollPane.getVerticalScrollBar().setUnitIncrement(25);
		Box horizontalBox = Box.createHorizontalBox();
		horizontalBox.add(Box.createHorizontalGlue());
		horizontalBox.add(toroidScrollPanel);
		horizontalBox.add(Box.createRigidArea(new Dimension(5,5)));
		horizontalBox.add(lastBeamLabel);
		// The RMS tab's button restarts every display's accumulation; the plain tab's button
		// empties every histogram and time chart.
		if (this.doRMS)
		{
			final JButton button = new JButton("Reset RMS Calc");
			horizontalBox.add(button);
			button.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					synchronized (scalarValues)
					{
						for(String bpmName: scalarValues.keySet())
							scalarValues.get(bpmName).resetRMSCalc();
					}
				}
			});
		}
		else
		{
			final JButton button = new JButton("Reset All Charts");
			horizontalBox.add(button);
			button.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					synchronized (scalarValues)
					{
						for(String bpmName: scalarValues.keySet())
							scalarValues.get(bpmName).resetCharts();
					}
				}
			});
		}
		horizontalBox.add(Box.createHorizontalGlue());
		add(horizontalBox, BorderLayout.NORTH);		
		add(scrollPane);
	}

	private JComponent getToroidPanel()
	{
		synchronized (scalarValues)
		{
			Box horizontalBox = Box.createHorizontalBox();
			horizontalBox.add(Box.createHorizontalGlue());
			JLabel toroidLabel = new JLabel("");
			horizontalBox.add(toroidLabel);
			String lbl = "Toroids: ";

			String deviceNames[] = {"L:TO1IN","L:TO5OUT", "L:D7TOR"};
			for (String name: deviceNames)
			{
				lbl += name + " ";
				// With iSize 1 the toroid cell has no name or units label. Each toroid is limited
				// to 0..40, shows negatives as 0, and starts at 0.0 mA so the cell is not blank
				// before data arrives.
				AcnetDecimal acnetDecimal = new AcnetDecimal(name, 1);
				acnetDecimal.setLimits(0, 40);
				acnetDecimal.setPositiveOnly(true);
				acnetDecimal.setToolTipText(name);
				horizontalBox.add(acnetDecimal);
				acnetDecimal.setOpaque(true);
				acnetDecimal.setBackground(Color.black);
				acnetDecimal.setValue(0.0, "mA");
				scalarValues.put(name , acnetDecimal);
			}
			
			toroidLabel.setText(lbl);
			JPanel panel = new JPanel();
			panel.add(horizontalBox);
			return panel;
		}
	}

	public AllReadingsPanel()
	{
		this(false);
	}

	public void stop()
	{

	}

	public void actionPerformed(ActionEvent ae)
	{
	}

	private void pln(String s)
	{
		System.out.println(getClass().getSimpleName() + ": " + s);
	}

	@Override public String getName()
	{
		return "ACNET Readings";
	}

	private boolean running = false;

	/**
	 * scalarNames must hold at least four entries, in the order horizontal, vertical, magnitude
	 * and phase; an empty entry means the device lacks that reading.
	 */
	private JComponent getSimplePanel(String scalarNames[], boolean alternateColor)
	{
		JPanel mainBox = new JPanel(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(0,  0,  0,  0);
		gbc.fill = GridBagConstraints.BOTH;
		// gridy starts at RELATIVE (-1), so this puts the header on row 0 and the four readings on
		// rows 1 to 4.
		++gbc.gridy;

		JLabel controllableNameLabe = new JLabel("", SwingConstants.CENTER);
		controllableNameLabe.setFont(new Font("monospaced", Font.BOLD, 14));
		controllableNameLabe.setOpaque(true);
		controllableNameLabe.setBackground(Color.white);
		controllableNameLabe.setBorder(BorderFactory.createLineBorder(Color.blue, 2));
		gbc.anchor = GridBagConstraints.CENTER;
		mainBox.add(controllableNameLabe, gbc);

		gbc.anchor = GridBagConstraints.NORTHWEST;
		++gbc.gridy;
		// Without a horizontal reading the header shows the vertical name instead, and no spacer
		// takes that row.
		if (scalarNames[0].length()!=0)
		{
			controllableNameLabe.setText((doRMS ? "RMS ":"")+scalarNames[0]);
			AcnetDecimal acnetDecimal = new AcnetDecimal("Horiz Position", 1, alternateColor);
			if (doRMS)
			{
				acnetDecimal.setDoRMS(doRMS);
				acnetDecimal.setLimits(0, 2)	;
			}
			else
				acnetDecimal.setLimits(-10, 10);
			acnetDecimal.setToolTipText(scalarNames[0]);
			mainBox.add(acnetDecimal, gbc);
			acnetDecimal.setOpaque(true);
			acnetDecimal.setBackground(Color.black);
			scalarValues.put(scalarNames[0].toUpperCase(), acnetDecimal);
		}
		else
			controllableNameLabe.setText(scalarNames[1]);


		++gbc.gridy;
		if (scalarNames[1].length()!=0)
		{
			AcnetDecimal acnetDecimal = new AcnetDecimal("Vertical Position",1, alternateColor);
			if (doRMS)
			{
				acnetDecimal.setDoRMS(doRMS);
				acnetDecimal.setLimits(0, 2)	;
			}
			else
				acnetDecimal.setLimits(-10, 10);
			acnetDecimal.setToolTipText(scalarNames[1]);
			mainBox.add(acnetDecimal, gbc);
			acnetDecimal.setOpaque(true);
			acnetDecimal.setBackground(Color.black);
			scalarValues.put(scalarNames[1].toUpperCase(), acnetDecimal);
		}
		else
			mainBox.add(Box.createRigidArea(new Dimension(40, 40)), gbc);

		++gbc.gridy;
		if (scalarNames[2].length()!=0)
		{
			// Magnitude and phase displays discard exact zeros.
			AcnetDecimal acnetDecimal = new AcnetDecimal("Magnitude",true,1, alternateColor);
			if (doRMS)
			{
				acnetDecimal.setDoRMS(doRMS);
				acnetDecimal.setLimits(0, 20)	;
			}
			else
				acnetDecimal.setLimits(0, 100);
			acnetDecimal.setToolTipText(scalarNames[2]);
			mainBox.add(acnetDecimal, gbc);
			acnetDecimal.setOpaque(true);
			acnetDecimal.setBackground(Color.black);
			scalarValues.put(scalarNames[2].toUpperCase(), acnetDecimal);
		}
		else
			mainBox.add(Box.createRigidArea(new Dimension(40, 40)), gbc);

		++gbc.gridy;
		if (scalarNames[3].length()!=0)
		{
			AcnetDecimal acnetDecimal = new AcnetDecimal("Phase", true, 1, alternateColor);
			if (doRMS)
			{
				acnetDecimal.setDoRMS(doRMS);
				acnetDecimal.setLimits(0, 10);
			}
			else
				acnetDecimal.setLimits(-180, 180, 180);
			acnetDecimal.setToolTipText(scalarNames[3]);
			mainBox.add(acnetDecimal, gbc);
			acnetDecimal.setOpaque(true);
			acnetDecimal.setBackground(Color.black);
			scalarValues.put(scalarNames[3].toUpperCase() , acnetDecimal);
		}
		else
			mainBox.add(Box.createRigidArea(new Dimension(40, 40)), gbc);

		mainBox.setAlignmentY(0);
		mainBox.setAlignmentX(0);
		return mainBox;
	}
	private boolean doRMS;

	@Override protected void continueInitialization(ControllerID controllerID)
	{
		// Only the first call builds and submits the request list; later calls return at once.
		if (running)
			return;
		stop();
		TreeSet <String> deviceReadingsSet = new TreeSet<String>();
		synchronized(scalarValues)
		{
			for (String bpmName : scalarValues.keySet())
			{
				// Names of four characters or fewer are skipped.
				if (bpmName != null && bpmName.length()>4)
				{
					bpmName = bpmName.toUpperCase();
					// The suffix follows the name: L:TO1IN and L:D7TOR get @P,15H, names
					// containing B: get @E,52, L:BP names with a 2 or 3 anywhere get @E,A0, and
					// all others get @E,AD. The tree set sorts the requests and removes
					// duplicates.
					String daqString = "@E,AD";
					if( bpmName.contains("B:"))
						daqString = "@E,52"; 
					else if (bpmName.contains("L:TO") || bpmName.contains("L:D7TOR"))
						daqString = "@P,15H";
					else if(bpmName.contains("L:BP") && (bpmName.contains("2") || bpmName.contains("3")))
						daqString = "@E,A0";
					deviceReadingsSet.add(bpmName + daqString);
					System.out.println("Added '"+bpmName+daqString+"'");
				}
			}
			setupDAQ(deviceReadingsSet);
		}
		running = true;
	}

	@Override protected TimedNumberCallback getCallback()
	{
		return new TimedNumberCallback()
		{
			// Limits the dump of all known keys to the first unrecognized name this callback
			// instance sees.
			boolean first = true;
			public void dataChanged(String controlName, TimedNumber data)
			{
				if (controlName == null )
					return;
				synchronized (scalarValues)
				{					

					// Error readings are only logged and never reach a display.
					if (data instanceof TimedError)
						pln("Timeout error for " + controlName +" --\t"+data);
					else
					{
						try
						{
							// Cutting at '@' recovers the map key, so the device part must match a
							// key exactly, in upper case.
							String lookup  = controlName.substring(0,controlName.indexOf('@'));
							// Any L:TO1IN reading above 10.0 stamps the last-beam label with the
							// current time.
							if("L:TO1IN".equals(lookup) && data.doubleValue()>10.0)
								lastBeamLabel.setText("Last beam seen: "+getShortDateString());
							if (scalarValues.containsKey(lookup))
							{
								AcnetDecimal decimal = scalarValues.get(lookup);
								decimal.setValue(data);
								return;
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						// Reached when no display matches the name or when the lookup threw.
						System.err.println(controlName + " not recognized ("+controlName.substring(0,controlName.indexOf('@'))+")");
						if (first)
						{
							System.err.println(Arrays.toString(scalarValues.keySet().toArray()));
							first =false;
						}
					}
				}					
			}
		};
	}

	public static final void main(String args[])
	{
		boolean monitorThreads = true;
		// Must be set before the panels are built, because AcnetDecimal reads it in its
		// constructors.
		AcnetDecimal.FONT_SIZE = 12;
		ApplicationManager.init(args);
		new JControlsFrame()
		{
			private static final long serialVersionUID = -1314327044890170592L;
			AllReadingsPanel readingsPanel, rmsPanel;
			@Override protected void jbInit() throws Exception
			{
				setTitle("Linac BPM Readings Overview");
				final JPanel mainPanel = new JPanel(new BorderLayout());
				
				final JTabbedPane jtp = new JTabbedPane();
				readingsPanel = new AllReadingsPanel(false);
				rmsPanel = new AllReadingsPanel(true);
				jtp.add("BPM Readings", readingsPanel);
				jtp.add("RMS Values of the readings",rmsPanel);
				mainPanel.add(jtp,BorderLayout.CENTER);
				// Only the plain panel's lastUpdated component is placed above the tabs.
				mainPanel.add(readingsPanel.lastUpdated, BorderLayout.NORTH);
				setContentPane(mainPanel);
			}
			@Override
			public void close()
			{
				readingsPanel.stop();
				rmsPanel.stop();
				super.close();
			}
		};
		if (monitorThreads)
		{
			new Thread("Countem"){
				private int count = 0;
				@Override public void run()
				{
					while (true)
					{
						try
						{
							sleep(1000);
						}
						catch (InterruptedException e)
						{
						}
						// Prints on the first tick and every 60th tick after, about once a minute,
						// and every second while more than 600 threads are active.
						if ( Thread.activeCount() > 600 || (count++ % 60) == 0)
							System.out.println("Number of threads: "+Thread.activeCount());
					}
				}
			}.start();
		}
	}
	static int numChartUpdates = 0;
}
