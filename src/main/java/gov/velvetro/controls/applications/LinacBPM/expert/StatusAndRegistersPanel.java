/*
 * Builds and drives an expert Swing panel that shows and sets the 53 registers of one LinacBPM
 * controller. Picking a ControllerID in a combo box calls continueInitialization. That method
 * rebuilds the left and right panels: a simple view of decoded widgets, and a grid of hex fields
 * that is built once and reused. It then subscribes through setupDAQ to the reading array and to
 * each setting index. The callback from getCallback routes incoming values by register index into
 * registerValues and registerDetail. Edits go back either from a hex field through actionPerformed
 * on a background thread, or from the decoded widgets and presets through setRegister; both enable
 * settings for about five seconds before writing.
 */
package gov.velvetro.controls.applications.LinacBPM.expert;

import cern.jdve.Chart;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.viewer.DVView;
import cern.jdve.viewer.DataView;
import cern.jdve.viewer.DataViewer;

import gov.velvetro.controls.applications.LinacBPM.ControllerID;
import gov.velvetro.controls.applications.LinacBPM.LinacBPMExpert;
import gov.velvetro.controls.applications.LinacBPM.ReadDeviceList;
import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.tools.timed.TimedDouble;
import gov.velvetro.controls.tools.timed.TimedDoubleArray;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedNumber;
import gov.velvetro.controls.tools.timed.TimedNumberFactory;
import gov.velvetro.controls.tools.timed.TimedShort;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class StatusAndRegistersPanel extends AbstractExpertPanel {
	private static final long serialVersionUID = -4663717840746731074L;
	
	/**
	 * Display names, one per register index. The same index is used for registerValues,
	 * registerDetail, Plottable and the "[i]" suffix of setting names. There are 53 entries, so
	 * every array sized from this holds 53 slots.
	 */
	static final String[] RegisterNames = {
		"Read/Write CSR register",
		"Data acquisition control",
		"Front panel DAC Control",
		"Front panel DAC data",
		"Reserved (LCLK)",
		"LCLK Event for Trigger",
		"Most recent LCLK code",
		"Local LCLK event code",
		
		"Mag thresh for self-trig",
		"Trigger Delay",
		"Maximum gate width",
		"Beam onset to DAQ start",
		"Width of acuisition",
		"Uptime Register 31..16",
		"Uptime register 15..0",
		"Write mixer 0 VGA gain set",
		
		"Write mixer 1 VGA gain set",
		"Write mixer 2 VGA gain set",
		"Write mixer 3 VGA gain set",
		"Write mixer 4 VGA gain set",
		"Write mixer 0 I off",
		"Write mixer 1 I off",
		"Write mixer 2 I off",
		"Write mixer 3 I off",
		
		"Write mixer 4 I off",
		"Write mixer 0 Q off",
		"Write mixer 1 Q off",
		"Write mixer 2 Q off",
		"Write mixer 3 Q off",
		"Write mixer 4 Q off",
		"Reserved",
		"Position 0 (A0-B0)/(A0+B0)",
		
		"Position 1 (A1-B1)/(A1+B1)",
		"Intensity (A0+B0+A1+B1)/4",
		"Phase of A0",
		"Event Status Word",
		"Meas'd beam pulse length",
		"Magnitude of A0",
		"Phase of A0",
		"Magnitude of B0",
		
		"Phase of B0",
		"Magnitude of A1",
		"Phase of A1",
		"Magnitude of B1",
		"Phase of B1",
		"Magnitude of A0 (Tone)",
		"Phase of A0 (Tone)",
		"Magnitude of B0 (Tone)",
		
		"Phase of B0 (Tone)",
		"Magnitude of A1 (Tone)",
		"Phase of A1 (Tone)",
		"Magnitude of B1 (Tone)",
		"Phase of B1 (Tone)",
	};
	/**
	 * Marks which registers get a "#" chart button in getRegiPanel, which indexes it by register
	 * index, so it must stay as long as RegisterNames. It is true from index 31 (Position 0)
	 * through 44 (Phase of B1), except 35, the Event Status Word.
	 */
	final static boolean[] Plottable = {
		false, false, false, false, false, false, false, false,
		false, false, false, false, false, false, false, false, 
		false, false, false, false, false, false, false, false,
		false, false, false, false, false, false, false, true,

		true,  true,  true,  false, true,  true,  true,  true, 
		true,  true,  true,  true,  true,  false, false, false, 
		false, false, false, false, false 
	};

	/**
	 * While false, continueInitialization subscribes to the setting register one index at a time
	 * instead of as one "[]" array.
	 */
	private static final boolean ARRAY_SETTINGS_WORK = false;

	/**
	 * Sixteen bit labels for the main CSR, handed with settable0 to the RegisterBinary for
	 * register 0. Each label array and its flag array have 16 entries and are paired by position.
	 */
	private static final String[] keyStringReg0 = {
		"Local LCLK Transmit Enab", "Override trig Threshold", "Mixer4 Input select", "Mixer4 Input select",		
		"Controller/SubUnit", "Cal Tone Enabled", "Sel Reference Source", "Display Link PLL",
	 	"Enable Clock fanout", "Enable Ext Ref prescalar", "Ext Ref Prescale 5", "Ext Ref Prescale 4",					
	 	"Ext Ref Prescale 3", "Ext Ref Prescale 2", "Ext Ref Prescale 1", "Ext Ref Prescale 0"									
	};
	private static final boolean[] settable0 = {
		false, true,  true,  true,
		false, true,  true,  true,
		true,  true,  true,  true,
		true,  true,  true,  true,
	};

	/**
	 * Labels for the DAQ CSR, register 1; each "-" entry lines up with a false in settable1.
	 */
	private static final String[] keyStringReg1 = {
		"-", 							"-", 							"-",							"-", 
		"-", 							"-", 							"Clear Cal Tone Event Reg",		"Set Cal Tone Event Reg", 
		"Clear Ped Event Reg",			"Set Ped Event Reg",			"Clear Raw ADC Write",			"Set Raw ADC Write", 
		"Clear Snapshot Buffer High",	"Set Snapshot Buffer High",		"Clear Trig Latch",				"Set trig Latch", 
	};
	private static final boolean[] settable1 = {
		false, false, false, false, false, false, true,  true,
		true,  true,  true,  true,  true,  true,  true,  true 
	};

	/**
	 * Labels for status register 35. settable2 is all false and that RegisterBinary gets a null
	 * listener, so it only displays.
	 */
	private static final String[] keyStringReg2 = {
		"-", "-", "-", "-", "-", "-", "-",  "-", 
		"PLL Locked", "Over range error", "Over range warn",  "Raw data writes enabled", 
		"Snapshot Buffer Sel", "Empty event", "Event Type (1)", "EventType (0)" 
	};
	private static final boolean[] settable2 = {
		false, false, false, false, false, false, false, false, 
		false, false, false, false, false, false, false, false 
	};
	
	/**
	 * Static, so the chosen Reading/Setting/Delta/Original view is shared by every instance and
	 * preselects the radio button in any grid built later.
	 */
	private static ValueType valueType = ValueType.READING;
	/**
	 * Decoded widgets indexed by register number. getSimplePanel fills only 0, 1, 5, 8, 9, 10, 11
	 * and 35 and the rest stay null, which the callback checks before each use.
	 */
	private RegisterDetail[] registerDetail = new RegisterDetail[RegisterNames.length];

	/**
	 * Filled by getRegiPanel. The callback writes into it by index, so it must be populated before
	 * data acquisition starts.
	 */
	private final HexTextField[] registerValues = new HexTextField[RegisterNames.length];
	/**
	 * Setting device name of the current controller, set in continueInitialization; both setting
	 * paths append "[i]" to it.
	 */
	protected String registerSettingName;
	
	private JLabel devNameLabel = new JLabel();
	private JButton saveButton = new JButton("Save Registers");
	
	/**
	 * Counts chart refreshes from every plot button of every instance.
	 */
	static int numChartUpdates = 0;

	public StatusAndRegistersPanel() {
		devNameLabel.setFont(new Font("monospaced", Font.BOLD, 24));
	}
	

	/**
	 * Has no body; continueInitialization still calls it before rebuilding.
	 */
	public void stop() {
	}

	/**
	 * Listens to the controller combo box and to every hex field in the register grid. A
	 * ControllerID choice rebuilds the panel. A hex field's action sends its value, with the
	 * action command parsed as the register index. Any other source only gets a not-implemented
	 * dialog.
	 */
	@Override
	public void actionPerformed(ActionEvent ae) {
		pln("actionPerformed("+ae+") called");

		if (ae.getSource() instanceof JComboBox) {
			final Object o = ((JComboBox) (ae.getSource())).getSelectedItem();
			if (o instanceof ControllerID) {
				final ControllerID ID = (ControllerID) o;
				pln("Selected '"+ID+"'");
				continueInitialization(ID);
			}
			else {
				pln("Hmm.  Got a "+o.getClass()+", but I was expecting a ControllerID");
			}
		}
		else if (ae.getSource() instanceof HexTextField) {
			// The setting runs on its own thread, so the wait in enableSettings and the write
			// don't block the event thread.
			new Thread("RegisterSetting") {
				public void run() {
					try {
						final int i = Integer.parseInt(ae.getActionCommand());
						final String val = registerValues[i].getSettingValue();
						final String valName  = registerSettingName + "[" + i + "]";
						// Field text is parsed as hex, then narrowed to short: "21a8" gives 8616,
						// while "ffff" gives 65535, which becomes -1 as a short.
						final TimedShort short1 = new TimedShort((short) Integer.parseInt(val, 16));

						// Settings are enabled for 5010 ms before the write; the dialog below
						// warns that the first setting takes about five seconds.
						ReadDeviceList.enableSettings(5010, TimeUnit.MILLISECONDS);
						reader.getSettingJob().setData(valName, TimedNumberFactory.toProto(short1));
						pln("Sent a new setting, "+val+" ("+short1+"), for "+valName);
					} catch (JobException e1) {
						e1.printStackTrace();
					}			
				}
			}.start();

			// Shown once per panel instance, on the event thread, while the setting thread is
			// already running.
			if (firstTime) {
				firstTime = false;
				JOptionPane.showMessageDialog(leftPanel, "Setting to Register[].  The first time takes 5 seconds.");
			}
		}
		else {
			JOptionPane.showMessageDialog(leftPanel,
				"Settings to the Registers (location "+ae.getActionCommand()+") are not implemented");
		}
	}

	private boolean firstTime = true;

	/**
	 * Prefixes console output with the runtime class name, so subclasses log under their own name.
	 */
	private void pln(String s) {System.out.println(getClass().getSimpleName()+": "+s);}

	public String getName() {return "Registers and Status";}

	private JComponent registerPanel;
	
	@Override
	protected void continueInitialization(ControllerID ID) {
		// Each controller selection clears both panels and rebuilds them from scratch.
		stop();
		leftPanel.removeAll();
		rightPanel.removeAll();

		Box controlBox = Box.createVerticalBox();
			controlBox.add(new JLabel("Registers Array device: "+ID.getRegisterName()));
			controlBox.add(Box.createRigidArea(new Dimension(5,5)));
			controlBox.add(new JLabel("Controller number: "+ID.getNumber()+", subUnit: "+ID.getSubUnit()));
		leftPanel.add(controlBox);

		final JTabbedPane chartTabbedPane = new JTabbedPane();
		// Rebuilt on every selection, so new RegisterDetail widgets replace the earlier entries in
		// registerDetail.
		final JComponent simpleRegiPanel = getSimplePanel();

		devNameLabel.setText(ID.getRegisterName());
		
		final ScalarsPanel scalarsPanel = new ScalarsPanel(ID);
		
		simpleRegiPanel.setAlignmentY(JPanel.TOP_ALIGNMENT);
		scalarsPanel.setAlignmentY(JPanel.TOP_ALIGNMENT);
		
		Box simpleViewBox = Box.createHorizontalBox();
			simpleViewBox.add(simpleRegiPanel);
			simpleViewBox.add(scalarsPanel);
			
		chartTabbedPane.add("Simple view", new JScrollPane(simpleViewBox));
		
		// The register grid is built only once and reused for later controllers, so registerValues
		// keeps the same HexTextFields. Building it here, before setupDAQ, makes sure arriving
		// data finds the fields in place.
		if (registerPanel== null)
				registerPanel = getRegiPanel(registerValues, this, 
					false);
		
		chartTabbedPane.add("All registers", registerPanel);
		
		rightPanel.add(chartTabbedPane);

		registerSettingName = ID.getRegisterNameSetting();
		// Every subscription name carries the rate suffix built from LinacBPMExpert.frequency.
		// Readings arrive as one "[]" array, while settings are requested index by index.
		final String freqS = "@P,"+LinacBPMExpert.frequency+"H";
		final Set<String> regiNames = new TreeSet<String>();
		regiNames.add(ID.getRegisterName()+"[]"+freqS);
		if (ARRAY_SETTINGS_WORK)
			regiNames.add(ID.getRegisterNameSetting()+"[]"+freqS);
		else {
			// The bound 53 equals RegisterNames.length; a change in register count must change it
			// too.
			for (int i=0; i<53; i++) {
				regiNames.add(ID.getRegisterNameSetting()+"["+i+"]"+freqS);
			}
		}
		// The TreeSet hands setupDAQ a sorted set of names without duplicates.
		setupDAQ(regiNames);
		
	}

	
	
	
	/**
	 * Lays out one GridBagLayout column of decoded widgets for the registers most used. Each
	 * widget is wired to setRegister with its own register index, and a row of hex presets is
	 * offered for the main CSR.
	 */
	private JComponent getSimplePanel() {
		final JPanel registerPanel = new JPanel(new GridBagLayout());
		final GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = new Insets(1,1,1,1);
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.gridx = 1;
		// gridy starts as GridBagConstraints.RELATIVE, which is -1, so this increment puts the
		// title row at row 0. Every later widget increments it again to take the next row.
		gbc.gridy++;

		// Disabled and given an empty listener, so the button only shows its tooltip.
		saveButton.setEnabled(false);
		saveButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
			}
		});
		saveButton.setToolTipText(
			"<html>Clicking this button will have the BPM Module <strong>memorize the current register values</strong><br />"+
			"These are the values that will be restored during power-on boot-up"+
			"<html>");
		
		{Box devLabelBox = Box.createHorizontalBox();
			devLabelBox.add(devNameLabel);
			devLabelBox.add(Box.createRigidArea(new Dimension(30, 10)));
			devLabelBox.add(saveButton);
			devLabelBox.add(Box.createHorizontalGlue());
		
			registerPanel.add(devLabelBox, gbc);
		}

		
		// Each RegisterDetail listener reads that widget's value and sends it through setRegister
		// to the same index, here 0.
		registerDetail[0] = new RegisterBinary("Main CSR", 0, keyStringReg0, settable0, 
			new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					setRegister(0, registerDetail[0].getValue());
			} }
		);
		gbc.gridy++;
		registerPanel.add(registerDetail[0],gbc);

		
		// Preset text is sent as hex: "21a8" becomes 0x21A8, that is 8616, written to register 0.
		// cmdPresetToolTips needs one entry per preset because the loop indexes both.
		final String[] cmdPresets = {
			"21a8"};
		
		
		final String[] cmdPresetToolTips = {
			"Normal Control Register value for everyday running"
		};
		final JPanel presetsPanel = new JPanel(new GridLayout(0, 2, 1, 7));
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				final int i = Integer.parseInt(e.getActionCommand(), 16);
				setRegister(0, i);
			};
		};
		for (int i=0; i<cmdPresets.length; i++) {
			final JButton b = new JButton(cmdPresets[i]);
			b.setFont(new Font("monospaced", Font.PLAIN, 11));
			b.setMargin(new Insets(1,1,1,1));
			b.setToolTipText(cmdPresetToolTips[i]);
			b.addActionListener(l);
			presetsPanel.add(b);
		}
		// Presets sit in column 2 on the Main CSR row; x then returns to 1 for the remaining rows.
		gbc.gridx = 2;
		registerPanel.add(presetsPanel, gbc);
		gbc.gridx = 1;
		
		
		
		registerDetail[1] = new RegisterBinary("DAQ CSR", 0, keyStringReg1, settable1, 
			new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					setRegister(1, registerDetail[1].getValue());
			} }
		);
		gbc.gridy++;
		registerPanel.add(registerDetail[1],gbc);

		
		// Index 5 is "LCLK Event for Trigger" in RegisterNames, so the widget updates and writes
		// that register.
		registerDetail[5] = new RegisterDecimal("Trigger Event", 0, 1.0, 0.0, "", 
			new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					setRegister(5, registerDetail[5].getValue());
			} }
		);
		gbc.gridy++;
		registerPanel.add(registerDetail[5],gbc);
		
		registerDetail[8] = new RegisterDecimal("Trigger Threshold", 0, .1, 0.0, "mV", 
			new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					setRegister(8, registerDetail[8].getValue());
			} }
		);
		gbc.gridy++;
		registerPanel.add(registerDetail[8],gbc);
		
		registerDetail[9] = new RegisterDecimal("Trigger Delay", 0, .1, 0.0, "\u03bcSec", 
			new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					setRegister(9, registerDetail[9].getValue());
			} }
		);
		gbc.gridy++;
		registerPanel.add(registerDetail[9],gbc);
		
		registerDetail[10] = new RegisterDecimal("Gate Width", 0, .1, 0.0, "\u03bcSec", 
			new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					setRegister(10, registerDetail[10].getValue());
			} }
		);
		gbc.gridy++;
		registerPanel.add(registerDetail[10],gbc);

		registerDetail[11] = new RegisterDecimal("Beam Delay", 0, .1, 0.0, "\u03bcSec", 
			new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					setRegister(11, registerDetail[11].getValue());
			} }
		);
		gbc.gridy++;
		registerPanel.add(registerDetail[11],gbc);

		// Index 35 is the Event Status Word; with no listener, this widget only reflects readings.
		registerDetail[35] = new RegisterBinary("Status", 0, keyStringReg2, settable2, null);
		gbc.gridy++;
		registerPanel.add(registerDetail[35],gbc);


		registerPanel.setAlignmentY(JPanel.TOP_ALIGNMENT);
		registerPanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
		return registerPanel;
	}
	
	/**
	 * Writes reg to setting index i of the current controller on the calling thread, after
	 * enabling settings for 5100 ms, and logs the elapsed time. Unlike the hex field path, it
	 * sends a TimedDouble built from the int. A JobException is only printed.
	 */
	protected void setRegister(int i, int reg) {
		try {
			final long start = System.currentTimeMillis();
			final TimedDouble dub = new TimedDouble(reg);
			ReadDeviceList.enableSettings(5100, TimeUnit.MILLISECONDS);
			reader.getSettingJob().setData(registerSettingName+"["+i+"]", TimedNumberFactory.toProto(dub));
			pln("setRegister(): Sent a new setting, ["+dub+"], to "+registerSettingName
				+"["+i+"] via "+reader.getSettingJob()+", elapsed: "+(System.currentTimeMillis()-start));

		} catch (JobException e1) {
			e1.printStackTrace();
		}
	}


	
	/**
	 * Builds the all-registers grid, creating one HexTextField per slot of registerValues with
	 * listener attached, plus a radio row that switches every field between display modes.
	 * registerValues.length must not exceed the length of Plottable, and must not exceed
	 * RegisterNames (plus 2 when copyPaste is set), since both are read by slot. With copyPaste,
	 * the first two slots are labelled Flash 0 and Flash 1 and the names shift down by two.
	 */
	static JComponent getRegiPanel(final HexTextField[] registerValues, ActionListener listener,
		boolean copyPaste) {
		final JPanel registerPanel = new JPanel(new GridBagLayout());
		final GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(0,1,0,1);
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.insets = new Insets(0,1,0,1);

		
		gbc.gridy++;
		registerPanel.add(new JSeparator(), gbc);



		int wGridX = 1;
		for (int i=0; i<registerValues.length; i++) {
			final String text;
			if (copyPaste) text = (i>1) ? RegisterNames[i-2] : "Flash "+i;
			else text = RegisterNames[i];

			gbc.insets = new Insets(0,1,0,1);
			gbc.gridwidth = 1;
			gbc.gridy++;
			gbc.gridx = wGridX;
			gbc.fill = GridBagConstraints.NONE;
			gbc.anchor = GridBagConstraints.EAST;
			// The row number is 1-based hex padded to two digits: i=0 gives " 01 ", i=14 gives "
			// 0F ", and i=15 gives " 10 ".
			final JLabel t2 = new JLabel(
				((i<0xf) ? " 0" : " ") + Integer.toHexString(i+1).toUpperCase()+" ");
			t2.setForeground(Color.blue.darker());
			registerPanel.add(t2, gbc);
			gbc.gridx++;
			gbc.anchor = GridBagConstraints.EAST;

			final JLabel label = new JLabel(text+" ");
			registerPanel.add(label,gbc);

			
			// Each field is built with its slot index, which actionPerformed reads back from the
			// action command.
			registerValues[i] = new HexTextField(i, 5);
			registerValues[i].addActionListener(listener);
			gbc.gridx++;
			gbc.anchor = GridBagConstraints.WEST;
			registerPanel.add(registerValues[i],gbc);
			

			
			gbc.gridx++;
			if (StatusAndRegistersPanel.Plottable[i]) {
				final JButton b = new JButton("#");
				b.setMargin(new Insets(1,1,1,1));
				b.setToolTipText("See the recent variations in "+RegisterNames[i]+", graphically");
				registerPanel.add(b, gbc);
	
				// Per-button copies, so the listener works on this slot's field and title.
				final HexTextField field = registerValues[i];
				final String title = RegisterNames[i];
				b.addActionListener(new ActionListener() {
					JFrame chartFrame = null;
					DefaultDataSet dataSet = null;
					// Counts down the updates left before a hidden chart is discarded; negative means no countdown
					int updatesRemaining = -1;
					
					public void actionPerformed(ActionEvent ae) {
						// The history taken at click time feeds both a new chart and a reshown
						// one.
						final double[] history = field.getHistory();
						if (chartFrame == null) {
							chartFrame = new JFrame(title);
							
							final DataViewer dataViewer = new DataViewer();
							final Chart chart = new Chart();
							dataSet = new DefaultDataSet("Reading Values", history);
							chart.setDataSet(dataSet);
							 
							final DataView dataView = new DataView(chart);
							final DVView timeView = new DVView("Time chart");
							timeView.addDataView(dataView);
							dataViewer.addView(timeView);
							 
							 
							
							// Closing only hides the window, so a later click can show it again;
							// only hiding through the button starts the countdown.
							chartFrame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
							chartFrame.setContentPane(dataViewer);
							chartFrame.setSize(new Dimension(600, 300));
							final Point p = new Point();
							p.setLocation(
								field.getLocationOnScreen().getX(),
								field.getLocationOnScreen().getY()+40);
							chartFrame.setLocation(p);
							chartFrame.setVisible(true);
							// On every insert or change, the chart is refreshed from the field's
							// whole history; removals are ignored.
							field.getDocument().addDocumentListener(new DocumentListener() {
								public void removeUpdate(DocumentEvent e) {}
								public void insertUpdate(DocumentEvent e) {
									dataSet.set(null, field.getHistory());
									update();
								}
								public void changedUpdate(DocumentEvent e) {
									dataSet.set(null, field.getHistory());
									update();
								}
								private void update() {
									numChartUpdates++;
									// This is a post-decrement. While visible, the counter starts
									// at -1 and only grows more negative. After hiding sets it to
									// 600, the 601st update sees 0, removes this listener and
									// drops the frame and data set, so the next click builds a new
									// chart.
									if (updatesRemaining-- == 0) {
										field.getDocument().removeDocumentListener(this);
										chartFrame = null;
										dataSet = null;
									}
								}
								
							});
						}
						else {
							// Showing reloads the history and stops the countdown; hiding allows
							// 600 more updates before the chart is discarded.
							chartFrame.setVisible(!chartFrame.isVisible());
							if (chartFrame.isVisible()) {
								dataSet.set(null, history);
								updatesRemaining = -1;
							}
							else updatesRemaining = 10 * 60;
						}
					}
				});
			}
			else {
				// Registers without a chart get a 1x1 filler, so every data row keeps its five
				// columns.
				registerPanel.add(Box.createRigidArea(new Dimension(1,1)), gbc);
			}


			gbc.gridx++;
			gbc.anchor = GridBagConstraints.CENTER;
			gbc.fill = GridBagConstraints.BOTH;
			registerPanel.add(new JSeparator(JSeparator.VERTICAL), gbc);
			
			
			// Each register takes two grid rows: the data row, and a separator row spanning its
			// four data columns.
			gbc.gridy++;
			gbc.gridx = wGridX;
			gbc.gridwidth = 4;
			final Box vert = Box.createVerticalBox();
				vert.add(Box.createRigidArea(new Dimension(1,1)));
				vert.add(new JSeparator());
			registerPanel.add(vert,gbc);
			gbc.gridwidth = 1;
			gbc.fill = GridBagConstraints.NONE;

			// Start a new column group after every 16 registers
			if ((i%16)==15) {
				// gridy restarts at 0, so the next increment puts the group's first register on
				// row 1, level with the first group. wGridX steps by 5 because each register row
				// uses five columns; with 53 registers the groups start at x 1, 6, 11 and 16, and
				// the last holds 5.
				gbc.gridy = 0;
				wGridX += 5;
			}
		}

		// Each button's action command is its text. valueTypeListener turns that text back into a
		// constant with valueOf, so the text must match a constant name.
		final JRadioButton readingRadio = new JRadioButton(""+ValueType.READING);
		readingRadio.setActionCommand(readingRadio.getText());
		readingRadio.setSelected(valueType == ValueType.READING);
		final JRadioButton settingRadio = new JRadioButton(""+ValueType.SETTING);
		settingRadio.setActionCommand(settingRadio.getText());
		settingRadio.setSelected(valueType == ValueType.SETTING);
		final JRadioButton originalRadio = new JRadioButton(""+ValueType.ORIGINAL);
		originalRadio.setActionCommand(originalRadio.getText());
		originalRadio.setSelected(valueType == ValueType.ORIGINAL);
		final JRadioButton deltaRadio = new JRadioButton(""+ValueType.DELTA);
		deltaRadio.setActionCommand(deltaRadio.getText());
		deltaRadio.setSelected(valueType == ValueType.DELTA);
		final ButtonGroup radioGroup = new ButtonGroup();
		radioGroup.add(readingRadio);
		radioGroup.add(settingRadio);
		radioGroup.add(deltaRadio);
		radioGroup.add(originalRadio);
		
		final Box radioPanel = Box.createHorizontalBox();
		radioPanel.add(readingRadio);
		radioPanel.add(settingRadio);
		radioPanel.add(deltaRadio);
		radioPanel.add(originalRadio);
		final ActionListener valueTypeListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Sets the static valueType, so the choice carries over to grids built later, then
				// switches every field of this grid.
				valueType = ValueType.valueOf(e.getActionCommand());
				for (HexTextField tb : registerValues) {
					switch (valueType) {
					case DELTA: tb.showDelta(); break;
					case ORIGINAL: tb.showOriginal(); break;
					case READING: tb.showReading(); break;
					case SETTING: tb.showSetting(); break;
					}
				}
			};
		};
		readingRadio .addActionListener(valueTypeListener);
		settingRadio .addActionListener(valueTypeListener);
		deltaRadio   .addActionListener(valueTypeListener);
		originalRadio.addActionListener(valueTypeListener);
		
		
		registerPanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
		radioPanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
		
		final Box registerRadios = Box.createVerticalBox();
			registerRadios.add(new JScrollPane(registerPanel));
			registerRadios.add(Box.createRigidArea(new Dimension(2,2)));
			registerRadios.add(radioPanel);

			
		return registerRadios;			
	}
	
	
	/**
	 * Returns the callback that routes incoming readings and settings into registerValues and
	 * registerDetail by register index. A null name is dropped silently, and TimedError values are
	 * only logged. A name is also logged and ignored unless its text from the third character on
	 * contains the device name from its third character on.
	 */
	protected TimedNumberCallback getCallback() {
		return new TimedNumberCallback() {
			public void dataChanged(String string, TimedNumber tn) {
				// The device name is the label text set in continueInitialization for the selected
				// controller.
				final String devName = devNameLabel.getText();
				if (string != null) {
					if  (tn instanceof TimedError) {
						pln(string+"\t"+tn);
					}
					else if (string.substring(2).contains(devName.substring(2))) {
						try {
							// A "[]" name carries the whole array, and element k goes to register
							// k. Names containing ":" count as readings and update both the hex
							// field's reading and the decoded widget; other names update only the
							// setting text.
							if (string.contains("[]")) {
								int i=0;
								final boolean val = string.contains(":");
								for (Double dub : (TimedDoubleArray) tn) {
									final int regi = dub.intValue();
									// A value of 0x00AA is only logged; it is still stored like
									// any other.
									if (regi == 0x00aa) {
										System.out.println("See a '00AA' for device '"+string+"' -- If this is a 'Registers' " +
											"device, it was once indicative of a problem in the BPM module");
									}
									if (val) {
										registerValues[i].setReadingText(regi);
										if (registerDetail[i] != null)
											registerDetail[i].setValue(regi);
									}
									else {
										registerValues[i].setSettingText(regi);
									}
									i++;
								}
							}
							else {
								// The index is read from character 9 up to the first ']', so '['
								// must sit at position 8. For a name like "XXXXXXXX[12]" this
								// yields "12".
								final String indexString =
									string.subSequence(9, string.indexOf(']')).toString();
								final int i = Integer.parseInt(indexString);
								if (string.contains(":")) {
									registerValues[i].setReadingText(tn.intValue());
									if (registerDetail[i] != null) {
										registerDetail[i].setValue(tn.intValue());
									}
								}
								else {
									registerValues[i].setSettingText(tn.intValue());
								}
							}
						} catch (Exception e) {
							// Any failure, such as an index past the 53 registers, a malformed
							// index or a non-array value on a "[]" name, is logged here. Array
							// elements applied before the failure stay applied.
							pln("Error on callback for '"+string+"', val=["+tn+"]");
							e.printStackTrace();
						}
					}
					else {
						// The callback's hashCode shows which callback instance logged the
						// mismatch.
						pln(hashCode()+
								"Error on callback: Expecting '"+devName+"', but got '"+string+
								"', val=["+tn+"]");
					}
				}
			}
		};
	}
	

	
}
