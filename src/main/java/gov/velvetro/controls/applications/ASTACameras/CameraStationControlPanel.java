/*
 * Swing panel that shows live readings from one camera front end and lets the user choose a front
 * end and camera station, edit the stored station record, and send new camera settings. Readings
 * arrive through camStationUpdate, which matches each device name against the names the front end
 * gives for its keys and writes the value into a reading label. After a reset, the first reading
 * for a key also seeds the matching setting widget. Selections and both Set buttons are passed on
 * to the attached listeners. The shared ImageToolState drives which controls are enabled through
 * the three state callbacks.
 */
package gov.velvetro.controls.applications.ASTACameras;

import gov.velvetro.controls.applications.ASTACameras.ImageToolState.CommState;
import gov.velvetro.controls.applications.ASTACameras.ImageToolState.CtrlState;
import gov.velvetro.controls.applications.ASTACameras.ImageToolState.DAQState;
import gov.velvetro.controls.applications.ASTACameras.ImageToolState.UserMode;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * Observes camera readings, tool state and the active front end; it builds its whole component
 * tree once, in init, and after that only changes text, selections and enabled flags.
 */
public class CameraStationControlPanel extends JPanel implements ICameraStationObserver, IStateObserver, IActiveFrontEndObserver
{
	/**
	 * Each width is passed to GroupLayout as minimum, preferred and maximum size, which pins its
	 * column to 100 pixels so it does not stretch when the window is resized.
	 */
	private static final int LABEL_WIDTH = 100;
	private static final int READING_WIDTH = 100;
	private static final int SET_SPIN_WIDTH = 100;
	private static final int SET_CB_WIDTH = 100;
			
	/**
	 * When one of these flags is true, the next reading for that device also copies into its
	 * setting widget, and then the flag is cleared. They start false and are set again only by
	 * _resetSettings.
	 */
	private boolean _firstGainUpdate;
	private boolean _firstShutterUpdate;
	private boolean _firstBinYUpdate;
	private boolean _firstBinXUpdate;
	private JLabel ipAddrReadingLbl;
	private JLabel shutterReadingLbl;
	private JSpinner shutterSettingSpin;
	private JLabel _feLbl;
	private JComboBox _feSelectCB;
	private JLabel gainReadingLbl;
	private JSpinner gainSettingSpin;
	/**
	 * Listeners are called in the order they were attached. A listener attached twice is called
	 * twice for each event.
	 */
	List<ICameraStationControlPanelListener> _listeners;
	private JLabel _manuIdReadingLbl;
	private CameraStationComboBox stationSettingCB;
	private JLabel statusReadingLbl;
	private boolean ignoreCBSelectEvent;
	private JLabel _pccReadingLbl;
	private JLabel _binXReadingLbl;
	private JLabel _binYReadingLbl;
	private JSpinner _binXSettingSpin;
	private JSpinner _binYSettingSpin;
	private boolean _firstTrigModeUpdate;
	/**
	 * Front end last reported by frontEndUpdate; null when none is active.
	 */
	private FrontEnd _fe;
	/**
	 * Stays true only while frontEndUpdate changes the chooser in code, so that the item listener
	 * does not echo that change back to the listeners.
	 */
	private boolean _ignoreFESelectEvent;
	private JLabel _maxXReadingLbl;
	private JLabel _maxYReadingLbl;
	private JLabel _trigReadingLbl;
	private TriggerModeComboBox _trigSettingCB;
	private JLabel _pixelFormatReadingLbl;
	private JComboBox _pixelFormatSettingCB;
	private boolean _firstPixelModeUpdate;
	private JTextField _descTxt;
	private JTextField _tagTxt;
	/**
	 * Station record for the camera ID last read from the front end. It is null until a matching
	 * record is loaded, and it is cleared again on FE_CONNECTED so the next ID reading reloads it.
	 */
	private CameraStation _cs;
	private JSpinner _pccSettingSpin;
	private JButton _configSetButton;
	private JButton _ccSetButton;
	private JLabel _framesCompleteReadingLbl;
	/**
	 * The four groups in order: front end and station choosers, stored configuration, camera
	 * settings, and screen carriage actuator.
	 */
	private JPanel _csP;
	private JPanel _configP;
	private JPanel _cCP;
	private JPanel _scaCP;

	public CameraStationControlPanel()
	{
		// The list must exist before init, because init's listeners and state callbacks iterate
		// over it.
		_listeners = new ArrayList<ICameraStationControlPanelListener>();
		ignoreCBSelectEvent = true;
		
		// init also registers this panel with ImageToolState and applies the current states, so
		// the panel can receive callbacks before the constructor returns.
		init();
	}
	
	public void attach(ICameraStationControlPanelListener listener)
	{
		// No duplicate check is made.
		_listeners.add(listener);
	}

	/**
	 * Branches are tried in order and the first device name that matches wins; a name matching
	 * none of them is ignored. fe must not be null, because every branch asks it for a device
	 * name.
	 */
	public void camStationUpdate(FrontEnd fe, String deviceName, TimedNumber value) 
	{
		if (deviceName.equals(fe.getDevice("GAIN")))
		{
			gainReadingLbl.setText(value.stringValue());
			
			// Only the first reading after a reset moves the spinner. Later readings update just
			// the label, so they do not overwrite a value the user is editing.
			if (_firstGainUpdate)
			{
				gainSettingSpin.setValue(value.doubleValue());
				_firstGainUpdate = false;
			}

		}
		else if (deviceName.equals(fe.getDevice("IPADDR")))
		{
			// Trimmed because the value may carry padding around the address.
			ipAddrReadingLbl.setText(value.stringValue().trim());
		}
		else if (deviceName.equals(fe.getDevice("SHUTTER")))
		{
			shutterReadingLbl.setText(value.stringValue());
			
			if (_firstShutterUpdate)
			{
				shutterSettingSpin.setValue(value.doubleValue());
				_firstShutterUpdate = false;
			}
		}
		else if (deviceName.equals(fe.getDevice("CAMERA", "RAW")))
		{
			// The camera reading carries the station ID. For example, a reading of 7 while the
			// station with ID 7 is loaded does nothing, while a reading of 8 looks up station 8.
			if (_cs == null || _cs.getId().intValue() != value.intValue())
			{
				// The lookup may return null; the groups below are then disabled and the labels
				// keep their old text.
				_cs = CameraStation.retrieveById(value.intValue());
				
				// enable control groups if a CameraStation exists
				_recursiveEnable(_configP, _cs != null);
				_recursiveEnable(_cCP, _cs != null);
				_recursiveEnable(_scaCP, _cs != null);
				// Must come after the recursive enable, which switches on every config field; this
				// call narrows the editable fields back down to expert users with a connected
				// front end.
				_enableOrDisable();
				
				if (_cs != null)
				{					
					_manuIdReadingLbl.setText(value.stringValue());
					_pccSettingSpin.setValue(_cs.getUmPerPx());
					
					_descTxt.setText(_cs.getDescription());
					_tagTxt.setText(_cs.getCameraTag());
					
					// Re-arms the first-update flags so that the new camera's next readings seed
					// the setting widgets.
					_resetSettings();
				}
			}
		}
		else if (deviceName.equals(fe.getDevice("BINX")))
		{
			_binXReadingLbl.setText(value.stringValue());
			
			if (_firstBinXUpdate)
			{
				_binXSettingSpin.setValue(value.doubleValue());
				_firstBinXUpdate = false;
			}
		}
		else if (deviceName.equals(fe.getDevice("BINY")))
		{
			_binYReadingLbl.setText(value.stringValue());
	
			
			if (_firstBinYUpdate)
			{
				_binYSettingSpin.setValue(value.doubleValue());
				_firstBinYUpdate = false;
			}
		}
		else if (deviceName.equals(fe.getDevice("MAX_X")))
		{
			_maxXReadingLbl.setText(value.stringValue());
		}
		else if (deviceName.equals(fe.getDevice("MAX_Y")))
		{
			_maxYReadingLbl.setText(value.stringValue());
		}
		else if (deviceName.equals(fe.getDevice("PIXEL_MODE")))
		{
			_pixelFormatReadingLbl.setText(value.stringValue());
			
			if (_firstPixelModeUpdate)
			{
				// The list holds only Mono8 and Mono16. Because the combo box is not editable, any
				// other string leaves the selection unchanged.
				_pixelFormatSettingCB.setSelectedItem(value.stringValue());
				_firstPixelModeUpdate = false;
			}

		}
		else if (deviceName.equals(fe.getDevice("TRIGGER_MODE")))
		{
			_trigReadingLbl.setText(value.stringValue());
			
			if (_firstTrigModeUpdate)
			{
				_trigSettingCB.setSelectedItem(value.stringValue());
				_firstTrigModeUpdate = false;
			}
		}
		else if (deviceName.equals(fe.getDevice("FRAMES_COMPLETE")))
		{
			this._framesCompleteReadingLbl.setText(value.stringValue());
		}
	}

	/**
	 * Device errors are not shown on this panel.
	 */
	public void camStationError(String deviceName, int errorCode, String errorMessage) 
	{
		
	}

	public void commStateUpdate(CommState state) 
	{
		switch (state)
		{
		// The order matters here: setControlsEnabled(false) also disables the front end chooser,
		// and the next call turns it back on so the user can pick another front end.
		case FE_CONNECTING:
		case FE_DISCONNECTED:
			setControlsEnabled(false);
			setFEControlEnabled(true);
			break;
		case FE_CONNECTED:
			// Dropping the station makes the next camera ID reading reload the record, even when
			// the ID has not changed.
			_cs = null;
			// Only the chooser group is enabled here; the other groups wait until camStationUpdate
			// loads a station.
			_recursiveEnable(_csP, true);
			_resetSettings();
			break;
		default:
		}
		
		// Runs for every state, so the expert-only fields always reflect the latest connection
		// state.
		_enableOrDisable();
	}

	public void ctrlStateUpdate(CtrlState state) {
		
	}

	public void daqStateUpdate(DAQState state) 
	{
		switch (state)
		{
		// While a live or one-shot acquisition is in progress, the user cannot switch the front
		// end or the station.
		case LIVE_REQUESTING:
		case LIVE_PENDING:
		case LIVE_READOUT:
		case ONESHOT_REQUESTING:
		case ONESHOT_PENDING:
		case ONESHOT_READOUT:
			setFEControlEnabled(false);
			stationSettingCB.setEnabled(false);
			break;
		// IDLE falls through to the empty default case, so it unlocks the same two choosers and
		// does nothing else.
		case IDLE:
			setFEControlEnabled(true);
			stationSettingCB.setEnabled(true);
		default:
		}
	}

	/**
	 * Unlike frontEndUpdate, this does not raise _ignoreFESelectEvent, so any selection event it
	 * causes reaches the listeners.
	 */
	public void clearFEControl()
	{
		_feSelectCB.setSelectedItem("");
	}
	
	/**
	 * Description, tag, calibration and their Set button are editable only when the front end is
	 * connected and the user mode is EXPERT.
	 */
	private void _enableOrDisable()
	{
		ImageToolState st = ImageToolState.getInstance();
		
		boolean bo = st.getComm().equals(CommState.FE_CONNECTED) && st.getUserMode().equals(UserMode.EXPERT);
		
		_descTxt.setEnabled(bo);
		_tagTxt.setEnabled(bo);
		_pccSettingSpin.setEnabled(bo);
		_configSetButton.setEnabled(bo);
	
	}

	/**
	 * Mirrors the active front end in the chooser without notifying the listeners. The flag works
	 * because the combo box fires its item events synchronously inside setSelectedItem, before the
	 * flag is cleared. A null front end selects the first entry.
	 */
	public void frontEndUpdate(ActiveFrontEnd e) 
	{
		_fe = e.get();
		
		_ignoreFESelectEvent = true;
		if (_fe == null)
		{
			_feSelectCB.setSelectedIndex(0);
		}
		else
			_feSelectCB.setSelectedItem(_fe);
		_ignoreFESelectEvent = false;
	}
	
	/**
	 * Removes the " (Selected)" marker from the displayed entry. It throws a NullPointerException
	 * if nothing is selected.
	 */
	public String getCameraStationName()
	{
		return stationSettingCB.getSelectedItem().toString().replace(" (Selected)", "");
	}
	
	protected void init() 
	{
		_feLbl = new JLabel("Front End:");
		_feSelectCB = new JComboBox(FrontEnd.FRONT_ENDS);
		_feSelectCB.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent event)
			{
				// A selection change fires DESELECTED for the old item and then SELECTED for the
				// new one. Skipping DESELECTED gives the listeners one call per change.
				if (event.getStateChange() == ItemEvent.DESELECTED) return;
				
				if (_ignoreFESelectEvent) return;
				
				FrontEnd fe = (FrontEnd)_feSelectCB.getSelectedItem();
				for (ICameraStationControlPanelListener listener : _listeners)
				{
					listener.frontendSelected(fe);	
				}
			}
		});
		
		JLabel stationLbl = new JLabel("Camera Station: ");
		this.stationSettingCB = new CameraStationComboBox();
		stationSettingCB.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent event) 
			{
				if (event.getStateChange() == ItemEvent.DESELECTED) return;
				
				// While the station combo box reports ignore(), its selection changes are not
				// forwarded.
				if (!stationSettingCB.ignore())
				{
					CameraStation cs = ( (CameraStation)stationSettingCB.getSelectedItem() );
					for (ICameraStationControlPanelListener listener : _listeners)
					{
						listener.cameraStationSelected(cs);
					}
				}
			}
		});
		
		_csP = new JPanel();
		
		GroupLayout csLayout = new GroupLayout(_csP);
		_csP.setLayout(csLayout);
		csLayout.setAutoCreateGaps(true);
		csLayout.setAutoCreateContainerGaps(true);
		
		// Two columns, labels and then choosers; fixing the width of _feLbl fixes the width of the
		// label column.
		csLayout.setHorizontalGroup(
				csLayout.createSequentialGroup()
					.addGroup(
							csLayout.createParallelGroup(Alignment.LEADING)
								.addComponent(_feLbl, LABEL_WIDTH, LABEL_WIDTH, LABEL_WIDTH)
								.addComponent(stationLbl)
					)
					.addGroup(
							csLayout.createParallelGroup(Alignment.LEADING)
								.addComponent(_feSelectCB)
								.addComponent(stationSettingCB)
				)
	    );
		
		csLayout.setVerticalGroup(
				csLayout.createSequentialGroup()
					.addGroup(
							csLayout.createParallelGroup(Alignment.BASELINE)
								.addComponent(_feLbl)
								.addComponent(_feSelectCB)
					)
					.addGroup(
							csLayout.createParallelGroup(Alignment.BASELINE)
								.addComponent(stationLbl)
								.addComponent(stationSettingCB)
				)
	    );
		
		// config panel components
		JLabel descriptionLbl = new JLabel("Description: ");
		_descTxt = new JTextField("");
		
		JLabel tagLbl = new JLabel("FNAL Tag #:");
		_tagTxt = new JTextField("");
		
		JLabel manuIdLbl = new JLabel("Manufacturer ID: ");
		_manuIdReadingLbl = new JLabel("n/a");

		JLabel ipAddrLbl = new JLabel("IP Address:");
		ipAddrReadingLbl = new JLabel("n/a");
		
		JLabel framesCompleteLbl = new JLabel("Frames Completed:");
		this._framesCompleteReadingLbl = new JLabel("n/a");
		
		JLabel pccLbl = new JLabel("Pixel Calibration:");
		_pccReadingLbl = new JLabel("n/a");
		// The default is 9.0 um/px, with a range of 0.01 to 1000 and a step of 0.1.
		_pccSettingSpin =  new JSpinner(new SpinnerNumberModel(9.0, .01, 1000.0, 0.1));
		_pccSettingSpin.setEditor(new JSpinner.NumberEditor(_pccSettingSpin));
		JLabel umPerPxLbl = new JLabel("um/px");
		
		JLabel maxXLbl = new JLabel("Maximum X:");
		JLabel maxYLbl = new JLabel("Maximum Y:");
		_maxXReadingLbl = new JLabel("n/a");
		_maxYReadingLbl = new JLabel("n/a");
		
		JLabel maxXUnitLbl = new JLabel("px");
		JLabel maxYUnitLbl = new JLabel("px");
		
		_configSetButton = new JButton("Set");
		_configSetButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Does nothing when no station record is loaded.
				if (_cs == null) return;
				_cs.setDescription(_descTxt.getText());
				_cs.setCameraTag(_tagTxt.getText());
				// The spinner value is a Number; going through its string gives a double whatever
				// the boxed type is.
				_cs.setUmPerPx(Double.parseDouble(_pccSettingSpin.getValue().toString()));
				
				// A failed save is only printed. The record's fields have already been changed in
				// memory, and the listeners are still told to save it.
				try {
					CameraStation.save(_cs);
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				
				for (ICameraStationControlPanelListener listener : _listeners)
				{
					listener.saveCamera(_cs);
				}
				
				repaint();
			}
		});
		
		_configP = new JPanel();
		
		GroupLayout configLayout = new GroupLayout(_configP);
		_configP.setLayout(configLayout);
		configLayout.setAutoCreateGaps(true);
		configLayout.setAutoCreateContainerGaps(true);
		
		_configP.setBorder(BorderFactory.createTitledBorder("Camera Configuration"));
		
		configLayout.setHorizontalGroup(
				configLayout.createSequentialGroup()
					.addGroup(
							configLayout.createParallelGroup(Alignment.LEADING)
								.addComponent(descriptionLbl)
								.addComponent(tagLbl)
								.addComponent(manuIdLbl)
								.addComponent(ipAddrLbl)
								.addComponent(framesCompleteLbl)
								.addComponent(pccLbl)
								.addComponent(maxXLbl)
								.addComponent(maxYLbl)
					)
					.addGroup(
							configLayout.createParallelGroup(Alignment.LEADING)
								.addComponent(_descTxt)
								.addComponent(_tagTxt)
								.addComponent(_manuIdReadingLbl)
								.addComponent(ipAddrReadingLbl)
								.addComponent(_framesCompleteReadingLbl)
								.addComponent(_pccSettingSpin, SET_SPIN_WIDTH, SET_SPIN_WIDTH, SET_SPIN_WIDTH)
								.addComponent(_maxXReadingLbl)
								.addComponent(_maxYReadingLbl)
					)
					.addGroup(
							configLayout.createParallelGroup(Alignment.LEADING)
								.addComponent(umPerPxLbl)
								.addComponent(maxXUnitLbl)
								.addComponent(maxYUnitLbl)
								.addComponent(_configSetButton)
				)
	    );
		
		configLayout.setVerticalGroup(
				configLayout.createSequentialGroup()
				.addGroup(
						configLayout.createParallelGroup(Alignment.BASELINE)
							.addComponent(descriptionLbl)
							.addComponent(_descTxt))
				.addGroup(
						configLayout.createParallelGroup(Alignment.BASELINE)
							.addComponent(tagLbl)
							.addComponent(_tagTxt))
				.addGroup(
    					configLayout.createParallelGroup(Alignment.BASELINE)
    						.addComponent(manuIdLbl)
    						.addComponent(_manuIdReadingLbl))
				.addGroup(
						configLayout.createParallelGroup(Alignment.BASELINE)
							.addComponent(ipAddrLbl)
							.addComponent(ipAddrReadingLbl))
				.addGroup(
						configLayout.createParallelGroup(Alignment.BASELINE)
							.addComponent(framesCompleteLbl)
							.addComponent(_framesCompleteReadingLbl))
				.addGroup(
    					configLayout.createParallelGroup(Alignment.BASELINE)
    						.addComponent(pccLbl)
    						.addComponent(_pccSettingSpin)
    						.addComponent(umPerPxLbl))
    			.addGroup(
						configLayout.createParallelGroup(Alignment.BASELINE)
							.addComponent(maxXLbl)
							.addComponent(_maxXReadingLbl)
							.addComponent(maxXUnitLbl))
				.addGroup(
						configLayout.createParallelGroup(Alignment.BASELINE)
							.addComponent(maxYLbl)
							.addComponent(_maxYReadingLbl)
							.addComponent(maxYUnitLbl))
				.addGroup(
						configLayout.createParallelGroup(Alignment.BASELINE)
							.addComponent(_configSetButton))
		);
		
		// camera controls panel components
		JLabel pixelFormatLbl = new JLabel("Pixel Format:");
		_pixelFormatReadingLbl = new JLabel("n/a");
		// camStationUpdate selects these entries by exact string.
		_pixelFormatSettingCB = new JComboBox(new String[]{"Mono8", "Mono16"});
		
		JLabel shutterLbl = new JLabel("Shutter:");
		shutterReadingLbl = new JLabel("n/a");
		shutterSettingSpin = new JSpinner();
		// The "#" pattern shows whole numbers only, with no grouping separators.
		JSpinner.NumberEditor shutterEditor = new JSpinner.NumberEditor(shutterSettingSpin,"#");
		shutterSettingSpin.setEditor(shutterEditor);
		JLabel shutterUnitLbl = new JLabel("us");
		
		JLabel gainLbl = new JLabel("Gain:");
		gainReadingLbl = new JLabel("n/a");
		gainSettingSpin = new JSpinner();
		JSpinner.NumberEditor gainEditor = new JSpinner.NumberEditor(gainSettingSpin,"#");
		gainSettingSpin.setEditor(gainEditor);
		JLabel gainUnitLbl = new JLabel("");
		
		JLabel binXLbl = new JLabel("Binning X:");
		JLabel binYLbl = new JLabel("Binning Y:");
		_binXReadingLbl = new JLabel("n/a");
		_binYReadingLbl = new JLabel("n/a");
		_binXSettingSpin = new JSpinner();
		_binYSettingSpin = new JSpinner();
		new JSpinner.NumberEditor(_binXSettingSpin, "#");
		new JSpinner.NumberEditor(_binYSettingSpin, "#");
		
		JLabel trigLbl = new JLabel("Trigger: ");
		_trigReadingLbl = new JLabel("n/a");
		_trigSettingCB = new TriggerModeComboBox();
		
		_ccSetButton = new JButton("Set");
		_ccSetButton.addActionListener(new ActionListener()  
		{
			public void actionPerformed(ActionEvent e)
			{
				// The button stays disabled until setCameraControlsEnabled(true) or a recursive
				// enable of the controls group turns it on again.
				_ccSetButton.setEnabled(false);
				
				for (ICameraStationControlPanelListener listener : _listeners)
				{
					// Arguments are read at click time and passed in a fixed order: pixel format,
					// shutter, gain, binning X, binning Y, trigger. The binning values are passed
					// as doubles.
					listener.configureCamera(
							_pixelFormatSettingCB.getSelectedItem().toString(),
							Double.parseDouble(shutterSettingSpin.getValue().toString()),
							Double.parseDouble(gainSettingSpin.getValue().toString()), 
							Double.parseDouble(_binXSettingSpin.getValue().toString()), 
							Double.parseDouble(_binYSettingSpin.getValue().toString()), 
							_trigSettingCB.getSelectedItem().toString());
				}
			}
		});
		
		_cCP = new JPanel();
		
		GroupLayout cCLayout = new GroupLayout(_cCP);
		_cCP.setLayout(cCLayout);
		cCLayout.setAutoCreateGaps(true);
		cCLayout.setAutoCreateContainerGaps(true);
		
		_cCP.setBorder(BorderFactory.createTitledBorder("Camera Controls"));
		
		cCLayout.setHorizontalGroup(
				cCLayout.createSequentialGroup()
					.addGroup(
							cCLayout.createParallelGroup(Alignment.LEADING)
								.addComponent(pixelFormatLbl, LABEL_WIDTH, LABEL_WIDTH, LABEL_WIDTH)
								.addComponent(shutterLbl)
								.addComponent(gainLbl)
								.addComponent(binXLbl)
								.addComponent(binYLbl)
								.addComponent(trigLbl)
				
					)
					.addGroup(
							cCLayout.createParallelGroup(Alignment.LEADING)
								.addComponent(_pixelFormatReadingLbl, READING_WIDTH, READING_WIDTH, READING_WIDTH)
								.addComponent(shutterReadingLbl)
								.addComponent(gainReadingLbl)
								.addComponent(_binXReadingLbl)
								.addComponent(_binYReadingLbl)
								.addComponent(_trigReadingLbl)
				
					)
					.addGroup(
							cCLayout.createParallelGroup(Alignment.LEADING)
								.addComponent(_pixelFormatSettingCB, SET_CB_WIDTH, SET_CB_WIDTH, SET_CB_WIDTH)
								.addComponent(shutterSettingSpin, SET_SPIN_WIDTH, SET_SPIN_WIDTH, SET_SPIN_WIDTH)
								.addComponent(gainSettingSpin, SET_SPIN_WIDTH, SET_SPIN_WIDTH, SET_SPIN_WIDTH)
								.addComponent(_binXSettingSpin, SET_SPIN_WIDTH, SET_SPIN_WIDTH, SET_SPIN_WIDTH)
								.addComponent(_binYSettingSpin, SET_SPIN_WIDTH, SET_SPIN_WIDTH, SET_SPIN_WIDTH)
								.addComponent(_trigSettingCB)
					)
					.addGroup(
							cCLayout.createParallelGroup(Alignment.LEADING)
								.addComponent(shutterUnitLbl)
								.addComponent(gainUnitLbl)
								.addComponent (_ccSetButton)
					)
	    );
		
		cCLayout.setVerticalGroup(
				cCLayout.createSequentialGroup()
					.addGroup(
							cCLayout.createParallelGroup(Alignment.BASELINE)
								.addComponent(pixelFormatLbl)
								.addComponent(_pixelFormatReadingLbl)
								.addComponent(_pixelFormatSettingCB)
					)
					.addGroup(
	    					cCLayout.createParallelGroup(Alignment.BASELINE)
	    						.addComponent(shutterLbl)
	    						.addComponent(shutterReadingLbl)
	    						.addComponent(shutterSettingSpin)
	    						.addComponent(shutterUnitLbl)
					)
					.addGroup(
	    					cCLayout.createParallelGroup(Alignment.BASELINE)
	    						.addComponent(gainLbl)
	    						.addComponent(gainReadingLbl)
	    						.addComponent(gainSettingSpin)
	    						.addComponent(gainUnitLbl)
    				)
    				.addGroup(
							cCLayout.createParallelGroup(Alignment.BASELINE)
								.addComponent(binXLbl)
								.addComponent(_binXReadingLbl)
								.addComponent(_binXSettingSpin)
					)
					.addGroup(
							cCLayout.createParallelGroup(Alignment.BASELINE)
								.addComponent(binYLbl)
								.addComponent(_binYReadingLbl)
								.addComponent(_binYSettingSpin)
					)
					.addGroup(
							cCLayout.createParallelGroup(Alignment.BASELINE)
								.addComponent(trigLbl)
								.addComponent(_trigReadingLbl)
								.addComponent(_trigSettingCB)
					)
					.addGroup(
							cCLayout.createParallelGroup(Alignment.BASELINE)
								.addComponent(_ccSetButton)
					)
	    		
	    );
		
		// screen carriage actuator panel components
		JLabel positionLbl = new JLabel("Position:");
		JLabel positionReadingLbl = new JLabel("Unknown");
		JComboBox positionCB = new JComboBox();
		
		JLabel scaLbl = new JLabel();
		
		JButton scaSetButton = new JButton("Set");
		
		// This group is enabled and disabled together with the other two groups in
		// camStationUpdate.
		_scaCP = new JPanel();
		
		GroupLayout scaLayout = new GroupLayout(_scaCP);
		_scaCP.setLayout(scaLayout);
		scaLayout.setAutoCreateGaps(true);
		scaLayout.setAutoCreateContainerGaps(true);
		
		_scaCP.setBorder(BorderFactory.createTitledBorder("Screen Carriage Actuator"));
		
		scaLayout.setHorizontalGroup(
				scaLayout.createSequentialGroup()
					.addGroup(
							scaLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(positionLbl, LABEL_WIDTH, LABEL_WIDTH, LABEL_WIDTH)
					)
					.addGroup(
							scaLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(positionReadingLbl, READING_WIDTH, READING_WIDTH, READING_WIDTH)
					)
					.addGroup(
							scaLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(positionCB, SET_CB_WIDTH, SET_CB_WIDTH, SET_CB_WIDTH)
					)
					.addGroup(
							scaLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(scaLbl)
							.addComponent(scaSetButton)
					)
	    );
		
		scaLayout.setVerticalGroup(
				scaLayout.createSequentialGroup()
					.addGroup(
							scaLayout.createParallelGroup(Alignment.BASELINE)
								.addComponent(positionLbl)
								.addComponent(positionReadingLbl)
								.addComponent(positionCB)
								.addComponent(scaLbl)
					)
					.addGroup(
							scaLayout.createParallelGroup(Alignment.BASELINE)
							.addComponent(scaSetButton)
					)
	    );
		
		// Stacks the four groups vertically, top to bottom.
		setLayout (new BoxLayout (this, BoxLayout.PAGE_AXIS));	   
		
		this.add(_csP);
		this.add(_configP);
		this.add(_cCP);
		this.add(_scaCP);
		
		// After registering, the current comm state and then the current DAQ state are applied, so
		// the enabled flags are right before any change arrives. The DAQ state goes second so it
		// can lock the choosers that the comm state just enabled.
		ImageToolState.getInstance().attach(this);
		
		commStateUpdate(ImageToolState.getInstance().getComm());
		daqStateUpdate(ImageToolState.getInstance().getDAQ());
	}
	
	/**
	 * Depth-first. Every Swing component is a Container, so this also reaches the inner parts of
	 * combo boxes and spinners.
	 */
	private void _recursiveEnable(Container c, boolean enable)
	{
		for (Component component : c.getComponents())
		{
			component.setEnabled(enable);
			
			if (component instanceof Container)
				_recursiveEnable((Container)component, enable);
		}
	}
	
	/**
	 * Called on FE_CONNECTED and when a new station is loaded.
	 */
	private void _resetSettings()
	{
		_firstGainUpdate = true;
		_firstShutterUpdate = true;
		_firstBinXUpdate = true;
		_firstBinYUpdate = true;
		_firstTrigModeUpdate = true;
		_firstPixelModeUpdate = true;
	}
	
	/**
	 * Affects only the setting widgets and their Set button; the reading labels are left alone.
	 */
	public void setCameraControlsEnabled(boolean bo)
	{
		_pixelFormatSettingCB.setEnabled(bo);
		_trigSettingCB.setEnabled(bo);
		_binXSettingSpin.setEnabled(bo);
		_binYSettingSpin.setEnabled(bo);
		shutterSettingSpin.setEnabled(bo);
		gainSettingSpin.setEnabled(bo);
		
		_ccSetButton.setEnabled(bo);
	}
	
	public void setCameraStationControlEnabled(boolean bo)
	{
		stationSettingCB.setEnabled(bo);
	}
	
	/**
	 * The recursive call covers every component in all four groups, including the front end label
	 * and the panels themselves.
	 */
	public void setControlsEnabled(boolean bo)
	{
		_feSelectCB.setEnabled(bo);
		stationSettingCB.setEnabled(bo);
		_recursiveEnable(this, bo);
	}
	
	/**
	 * Also called from commStateUpdate after a full disable, so the front end stays selectable
	 * while disconnected.
	 */
	public void setFEControlEnabled(boolean bo)
	{
		_feLbl.setEnabled(bo);
		_feSelectCB.setEnabled(bo);
	}
	
	/**
	 * Any user mode change re-runs the expert gating of the config fields.
	 */
	public void userModeUpdate(UserMode mode) 
	{
		_enableOrDisable();
	}
	
	/**
	 * Standalone harness: it shows the panel in a frame, then attaches it to the reader singleton
	 * and starts the reader, so readings can reach camStationUpdate.
	 */
	public static void main(String[] args)
		throws Exception
	{
		ApplicationManager.init(args);
		
		JFrame frame = new JFrame();
		frame.setTitle("Camera Control Test");
		CameraStationControlPanel csD = new CameraStationControlPanel();
		frame.getContentPane().add(csD, "Center");
		frame.pack();
		frame.setVisible(true);
		
		CameraStationReader csr = CameraStationReader.getInstance();
		csr.attach(csD);
		csr.start();
		
	}
}
