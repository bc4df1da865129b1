/*
 * Shows interlock bits from the devices L:CSAF1 and L:CSAF2 as a grid of labels colored green or
 * red, and keeps a ring log of their readings. init registers the menu and tool actions, builds
 * the five-column panel, and then calls startJob. startJob creates a DaqJob on clock event 12
 * whose callback is reading. Each good reading updates the log arrays, the blinking receive field
 * and the status text. It then tests masks from NTFIntConstants against the value to recolor
 * fields. The log arrays and logIndex are shared by reading, enableLongLog, loadLog, the log
 * window and TabData saving.
 */
package gov.velvetro.controls.fe.irm.NTFInterLocks;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.fe.irm.FastTimePlot.TabData;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.Color;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

/**
 * Implements NTFIntConstants so that the indices, masks and labels can be used without
 * qualification.
 */
public class NTFIntFrame  extends JControlsFrame implements ReadingCallback, NTFIntConstants {
	
	private static final long serialVersionUID = 1L;
	DaqUser user;
	DaqJob job;
	/**
	 * Order matters: entry 0 drives columns 1 to 3 and log row 0, and entry 1 drives columns 4 and
	 * 5 and log row 1.
	 */
	String[] names = {"L:CSAF1","L:CSAF2"};
	Vector<String> deviceNames = new Vector<String>(); 
	/**
	 * Current ring length for logIndex. Both fields are static, so every frame instance shares
	 * them.
	 */
	static int bufsize	= SMALLBUFSIZE;
	static int logIndex = 0;
	/**
	 * Row 0 holds first-device values and row 1 holds second-device values. enableLongLog replaces
	 * the whole array, so other holders of the old reference stop seeing new data.
	 */
	public double logData[][] = new double[2][SMALLBUFSIZE];
	public long timeStamps[]  = new long[LARGEBUFSIZE];
	boolean allData = false;
	boolean debug = false;
	boolean logging = true;
	static boolean rollover = false;
	/**
	 * Filled by the five panel builders. reading dereferences these entries, so the layout must be
	 * built before any reading arrives.
	 */
	JTextField[] fields = new JTextField[panelLables.length];
		
	
	String startString = "Start Data";
	String rcvString = " Receive ";
	JTextField errorField = new JTextField("Starting Job");
	JTextField rcvField = new JTextField(rcvString);
	String statusString = "Data";
	byte errorData[] = new byte[16];
	
	boolean error = false;
	
	/**
	 * Counts down good readings between color flips of the receive field.
	 */
	int delay = 15;
	int blinkCnt = 0;
	
	/**
	 * Sample time of the previous good reading from either device, used for the gap check.
	 */
	long lastTimeMs = 0;
	/**
	 * Previous raw values, used to skip recoloring when a value repeats. Because they start at
	 * 0.0, a first reading of exactly 0 leaves the fields in their initial gray.
	 */
	double lastReading1 = 0.0;
	double lastReading2 = 0.0;
	
	SimpleDateFormat formatter;
	
	String versionString = null;
	
	public NTFIntFrame() {
		super();
		// Day name, month, day and 12-hour time, shown in the status field while logging.
		formatter = new SimpleDateFormat("EEE, MMM d, hh:mm:ss");
		init();
	}
	
	/**
	 * Registers actions under fixed keys that the framework looks up. It builds and packs the
	 * layout, fills deviceNames, disables Start and enables Stop, and then starts data collection.
	 */
	public void init(){
		
		ActionMap map = getActionMap();
		
		map.put( "StartAction", new AbstractAction (){
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent event) {
				// Restarting resets the write position but does not clear the old log contents.
				logIndex = 0;
				toggleWidget(false);
				startJob();
			}
		});

		map.put( "StopAction", new AbstractAction (){
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent event) {
				toggleWidget(true);
				stopJob();
			}
		});

		map.put( "HelpAction", new AbstractAction (){
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent event) {
				try{
					Desktop.getDesktop().browse(new URI("http://help.example/JavaHelp/BeamEnableDisplay/help/BeamEnableDisplay/overview.html"));
				}catch(Exception e){e.printStackTrace();}
			}
		});
		
		map.put( "DisplayAction", new AbstractAction (){
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent event) {
				// Passes the current array references, so the window sees the arrays that are live
				// at this moment.
				new NTFIntLog(logData,timeStamps);
			}
		});
			
		map.put( "LoggingAction", new AbstractAction (){
			private static final long serialVersionUID = 1L;
			public void actionPerformed( ActionEvent event ) {
				// Assumes the source is a menu item: a selected item switches to the long log, and
				// a cleared one switches back to the short log. Both choices discard the logged
				// data.
				JMenuItem jmi = (JMenuItem)event.getSource();
				enableLongLog( jmi.isSelected() );

			}
		});

		map.put( "SaveLogAction", new AbstractAction (){
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent event) {
				saveLog();
			}
		});

		map.put( "LoadLogAction", new AbstractAction (){
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent event) {
				loadLog();
			}
		});
		
		// The layout must exist before startJob, because readings can arrive as soon as the job
		// starts.
		layoutPanel(getContentPane());
		pack();
		// reading compares names against deviceNames, and saveLog passes it to TabData.
		deviceNames.add(names[0]);
		deviceNames.add(names[1]);

		toggleWidget(false);

		startJob();
		
	}

	/**
	 * Stacks four rows, because gridwidth REMAINDER ends each row: the column titles, the five
	 * columns of fields, an empty spacer, and the status bar.
	 */
	public void layoutPanel( Container cPane ){
		GridBagConstraints gbc = new GridBagConstraints();

		JPanel mainPanel = new JPanel(new GridBagLayout());
		
		JPanel infoPanel = new JPanel();
		infoPanel.setLayout(new GridLayout(1,5));

		infoPanel.add(rampPanel());
		infoPanel.add(rampEnablePanel());
		infoPanel.add(statusPanel());
		infoPanel.add(systemReadyPanel());
		infoPanel.add(readyPanel());
		
		infoPanel.setBorder(new BevelBorder( BevelBorder.LOWERED));
		
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.fill = GridBagConstraints.HORIZONTAL;

		mainPanel.add(setLabels(),gbc);
		mainPanel.add(infoPanel, gbc);
		mainPanel.add(new JPanel(), gbc);
		mainPanel.add(errorPanel(), gbc);

		cPane.add(mainPanel);
	}
	
	/**
	 * Column 1 creates fields 0 to 7 and stores them in fields before adding them. Every column
	 * uses eight rows so that the rows line up.
	 */
	public JPanel rampPanel(){
		JPanel panel = new JPanel( new GridLayout(8,1));
		
		fields[TLGEVS]		= new JTextField(panelLables[TLGEVS]);
		fields[LINACSS]		= new JTextField(panelLables[LINACSS]);
		fields[NTFSS]		= new JTextField(panelLables[NTFSS]);
		fields[MCRRMPSW]	= new JTextField(panelLables[MCRRMPSW]);
		fields[SCALEREN]	= new JTextField(panelLables[SCALEREN]);
		fields[BLUPLIM]		= new JTextField(panelLables[BLUPLIM]);
		fields[HZ15]		= new JTextField(panelLables[HZ15]);
		fields[VLT5]		= new JTextField(panelLables[VLT5]);
		
		panel.add(configField(fields[TLGEVS]));
		panel.add(configField(fields[LINACSS]));
		panel.add(configField(fields[NTFSS]));
		panel.add(configField(fields[MCRRMPSW]));
		panel.add(configField(fields[SCALEREN]));
		panel.add(configField(fields[BLUPLIM]));
		panel.add(configField(fields[HZ15]));
		panel.add(configField(fields[VLT5]));

		return panel;
	}
	
	/**
	 * Adds six blank fields to fill out the eight rows. The blanks are not stored in fields, so no
	 * reading ever recolors them.
	 */
	public JPanel rampEnablePanel(){
		JPanel panel = new JPanel( new GridLayout(8,1));

		fields[BRMPEN]		= new JTextField(panelLables[BRMPEN]);
		fields[ARMPEN]		= new JTextField(panelLables[ARMPEN]);
		
		panel.add(configField(fields[BRMPEN]));
		panel.add(configField(fields[ARMPEN]));
		
		for(int i =0; i < 6; ++i ){
			panel.add(configField(new JTextField(" ")));

		}
		
		return panel;
	}

	/**
	 * Column 3 holds fields 10 to 17, which are colored through masksCol3.
	 */
	public JPanel statusPanel(){
		JPanel panel = new JPanel( new GridLayout(8,1));

		fields[RMP58EN]		= new JTextField(panelLables[RMP58EN]);
		fields[SECCOK]		= new JTextField(panelLables[SECCOK]);
		fields[LINLUBI]		= new JTextField(panelLables[LINLUBI]);
		fields[NTFVV]		= new JTextField(panelLables[NTFVV]);
		fields[CURNOM]		= new JTextField(panelLables[CURNOM]);
		fields[MAAG58I]		= new JTextField(panelLables[MAAG58I]);
		fields[TNK4IN]		= new JTextField(panelLables[TNK4IN]);
		fields[TRGH2O]		= new JTextField(panelLables[TRGH2O]);
		
		panel.add(configField(fields[RMP58EN]));
		panel.add(configField(fields[SECCOK]));
		panel.add(configField(fields[LINLUBI]));		
		panel.add(configField(fields[NTFVV]));		
		panel.add(configField(fields[CURNOM]));		
		panel.add(configField(fields[MAAG58I]));		
		panel.add(configField(fields[TNK4IN]));		
		panel.add(configField(fields[TRGH2O]));
		
		return panel;
	}

	/**
	 * Only two real fields here, plus six blanks for alignment.
	 */
	public JPanel systemReadyPanel(){
		JPanel panel = new JPanel( new GridLayout(8,1));
		
		fields[BSYSRDY]		= new JTextField(panelLables[BSYSRDY]);
		fields[ASYSRDY]		= new JTextField(panelLables[ASYSRDY]);
		
		panel.add(configField(fields[BSYSRDY]));
		panel.add(configField(fields[ASYSRDY]));
		
		for(int i =0; i < 6; ++i ){
			panel.add(configField(new JTextField(" ")));

		}
		
		return panel;
	}

	/**
	 * Column 5 holds fields 20 to 27, which are colored through masksCol5.
	 */
	public JPanel readyPanel(){
		JPanel panel = new JPanel( new GridLayout(8,1));
		
		fields[NTFSYSRDY]	= new JTextField(panelLables[NTFSYSRDY]);
		fields[MEDTUKEY]	= new JTextField(panelLables[MEDTUKEY]);
		fields[MCRBMSW]		= new JTextField(panelLables[MCRBMSW]);
		fields[MEDBMREQ]	= new JTextField(panelLables[MEDBMREQ]);
		fields[NTFPULRTE]	= new JTextField(panelLables[NTFPULRTE]);
		fields[ABSYSRDY]	= new JTextField(panelLables[ABSYSRDY]);
		fields[HEPBMON]		= new JTextField(panelLables[HEPBMON]);
		fields[HEPINH]		= new JTextField(panelLables[HEPINH]);
		
		panel.add(configField(fields[NTFSYSRDY]));
		panel.add(configField(fields[MEDTUKEY]));
		panel.add(configField(fields[MCRBMSW]));		
		panel.add(configField(fields[MEDBMREQ]));		
		panel.add(configField(fields[NTFPULRTE]));		
		panel.add(configField(fields[ABSYSRDY]));		
		panel.add(configField(fields[HEPBMON]));		
		panel.add(configField(fields[HEPINH]));
		
		return panel;
	}
	
	/**
	 * Every status field starts dark gray on black and read-only. It stays gray until a reading
	 * colors it.
	 */
	public JTextField configField(JTextField field){
		field.setEditable(false);
		field.setBackground(Color.black);
		field.setForeground(new Color(80,80,80));
		field.setBorder(null);
		field.setFont( new Font("Dialog",Font.BOLD,14));
		field.setHorizontalAlignment(SwingConstants.CENTER);
		return field;
	}
	
	/**
	 * The receive field keeps its natural width, while the error field takes the remaining width
	 * because of weightx 1 and horizontal fill.
	 */
	public JPanel errorPanel(){
		
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(new BevelBorder( BevelBorder.RAISED ));
		GridBagConstraints gbc = new GridBagConstraints();

		rcvField.setBackground(new Color(50,50,150));
		rcvField.setFont( new Font("Times Roman",Font.BOLD | Font.ITALIC,12));
		
		errorField.setBackground(Color.yellow);
		errorField.setFont( new Font("Times Roman",Font.BOLD | Font.ITALIC,12));
		errorField.setEditable(false);
		errorField.addMouseListener(new MouseAdapter(){
		});
		gbc.gridwidth = 1;
		panel.add(rcvField, gbc);
		
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;

		panel.add(errorField,gbc);
		
		return panel;
	}
	
	/**
	 * These five titles head the five columns that are built in layoutPanel.
	 */
	public JPanel setLabels(){
		String[] labels = {"Ramp Enable","Enables","Status","System Ready","Requests"};
		JLabel tempLabel;
		JPanel panel = new JPanel(new GridLayout(1,5));
		for(int xx = 0; xx < labels.length; ++xx){
			tempLabel = new JLabel(labels[xx]);
		
			tempLabel.setHorizontalAlignment(SwingConstants.CENTER);
			panel.add(tempLabel);
		}
		return panel;
	}
	
	public void startJob(){

		try {
			// Stops any running job first so that two jobs never deliver readings at once.
			if( job != null )
				stopJob();
			// If this throws, the trace is printed and the job is still built with whatever user
			// was set before.
			user = (DaqUser)ApplicationManager.getDaqUser( true );
		}catch(Exception e){
			e.printStackTrace();
		}
		
		DaqJobControl jc = new DaqJobControl();
		AcceleratorSource as = new AcceleratorSource();
		ClockEvent clockEvent;
		AcceleratorDevicesItem adi = new AcceleratorDevicesItem();
		DelegatingCallbackDisposition dcd = new DelegatingCallbackDisposition(this);
				 
		// Both the clock event and each device request use event 12.
		clockEvent = new ClockEvent(12);
		for(int xx= 0; xx < names.length; ++xx){			
			try{
				// A device that fails to be created is skipped after its trace is printed, so the
				// job can run with only one device.
				AcceleratorDevice devX = new AcceleratorDevice(names[xx],12,2,0);
				adi.addDevice(devX);
			}catch(Exception e){e.printStackTrace();}
		}
		
		try{
			System.out.println("job start");
			// The delegating disposition routes each reading back to this frame's reading method.
			job = new DaqJob(as,dcd,adi,clockEvent,user,jc);
			job.start();
			errorField.setText("Starting Job");
			// Starts the gap check from now, so the first sample is measured against the start
			// time.
			lastTimeMs = System.currentTimeMillis();
			// Blocks the calling thread for one second while "Starting Job" is set, then clears
			// the field.
			Thread.sleep(1000);
			errorField.setText("");
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing when no job was ever started. The job reference is kept after stopping.
	 */
	private void stopJob(){
		try{
			if( job != null ){
				job.stop();
				System.out.println("job stop");
				errorField.setText("Job Stopped");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	void enableLongLog(boolean value){
		if( value ){
			//	long log
			logging = false;
			// Logging is switched off around the array swap, the index reset and the bufsize
			// change, then switched back on.
			logIndex = 0;
			logData = new double[2][LARGEBUFSIZE];
			bufsize = LARGEBUFSIZE;
			logging = true;
		}else{
			//	short log
			logging = false;
			logIndex = 0;
			logData = new double[2][SMALLBUFSIZE];
			bufsize = SMALLBUFSIZE;
			logging = true;
			
		}
	}
	
	/**
	 * Returns the next write slot. Until the log wraps, this equals the number of complete reading
	 * pairs.
	 */
	public int getLogIndex(){ return logIndex; }
	
	/**
	 * Hands deviceNames and this frame to TabData and starts it.
	 */
	void saveLog(){
		TabData td = new TabData(null, "NTF InterLocks", 0, deviceNames, this, true, ".tab");
		td.start();
	}
	
	/**
	 * Skips two header lines. Each later line is tab-split into a first-device value, a
	 * second-device value and a millisecond timestamp. For example, "12.0\t7.0\t1000" fills slot 0
	 * with 12.0, 7.0 and 1000.
	 */
	void loadLog(){
		JFileChooser fc = new JFileChooser();

		if(  fc.showOpenDialog( this ) != JFileChooser.APPROVE_OPTION )
			return;

		File file = fc.getSelectedFile();
		
		try{
			FileReader fr = new FileReader(file);
			BufferedReader br = new BufferedReader(fr);
			String inString;
			String[] data;
			int count = 0;
			
			// The second line is also discarded, so data starts on the third line.
			String dStr = br.readLine();	//	Header stuff
			dStr = br.readLine();
			
			// Rows are written from slot 0 into the current arrays. A line with too few columns, a
			// bad number, or more rows than logData holds throws, and the exception is caught
			// below.
			while( ( ( inString = br.readLine() ) != null ) ){
				data = inString.split("\t");
				logData[0][count] = new Double(data[0]).doubleValue();
				logData[1][count] = new Double(data[1]).doubleValue();
				timeStamps[count] = Long.parseLong(data[2]);
				++count;
			}
			// Runs only when every line parsed, so a failed load leaves logIndex unchanged even
			// though the earlier slots were overwritten.
			logIndex = count;
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * true enables Start and disables Stop; false does the opposite.
	 */
	void toggleWidget( boolean flag){
		getWidget("StartTool").setEnabled(flag);
		
		getWidget("StopTool").setEnabled(!flag);
	}
	
	
	public void reading(WhatDaq what, int context, int status, Date sampleTime, CollectionContext collectionContext, double value) {
		int intVal;

		// A non-zero status only shows the error. The value is not logged and no field is
		// recolored.
		if(status != 0 ){
			errorField.setForeground(Color.red);
			errorField.setText("Error = "+status);
				
		}else{
			// Flags a gap of more than 70 ms since the previous good sample from either device.
			// The text ends up black, because the red set first is replaced straight away.
			if( (sampleTime.getTime() - lastTimeMs) > 70 ){
				errorField.setForeground(Color.red);
				errorField.setText("Error diff = "+(sampleTime.getTime() - lastTimeMs));
				errorField.setForeground(Color.black);

			}
			lastTimeMs = sampleTime.getTime();
			
			// The post-decrement tests 15, 14, … 0, so the receive field changes color on every
			// 16th good reading.
			if( delay-- <= 0){
				// Colors are compared by reference against the constant. If the field is not
				// white, it turns white; if it is white, it turns cyan.
				if( rcvField.getForeground() == Color.white )
					rcvField.setForeground(Color.cyan);
				else
					rcvField.setForeground(Color.white);
				delay = 15;
			}

			if( logging ){
				// The wrap check runs before the write. For example, after the second device fills
				// slot 899, the index is 900, and the next first-device sample resets it to 0.
				if(logIndex >= bufsize ){
					logIndex = 0;
					rollover = true;
				}

				// A first-device sample fills row 0 and the timestamp without advancing. A
				// second-device sample fills row 1 and advances, so each slot is completed when
				// the second device's reading arrives.
				if( what.getDeviceName().compareTo(deviceNames.get(0)) == 0 ){
					logData[0][logIndex]  = value;
					timeStamps[logIndex]	= sampleTime.getTime();
					// Every 15th slot, the current time replaces any error text.
					if( (logIndex % 15) == 0 )
						errorField.setText( formatter.format( new Date( System.currentTimeMillis() ) ) );
				}else{
					logData[1][logIndex]	= value;
					++logIndex;
				}
			}	
			
				//From CSAF1
				
			if( what.getDeviceName().compareTo(deviceNames.get(0)) == 0 ){
				// Returns before recoloring, after the value has already been logged.
				if( lastReading1 == value )
					return;
				lastReading1 = value;
				
				// The cast truncates the fraction, for example 2.9 becomes 2. VLT5 is green when
				// the low 16 bits exceed 1, so 1.0 gives red and 258.0 gives green.
				intVal = (int)value & 0xFFFF;
				if(  intVal > 1 )
					fields[VLT5].setForeground( Color.green );
				else
					fields[VLT5].setForeground( Color.red );
	
					//	Column 1
				for( int yy =0 ; yy < 7; ++yy){
					// The bit at masksCol1[yy] colors fields[yy].
					intVal = (int)value & masksCol1[yy];
					if( intVal > 0 )
						fields[yy].setForeground( Color.green );
					else
						fields[yy].setForeground( Color.red );
				}
					//	Column 2
					
				intVal = (int)value & masksCol2[0];
				// Green only when all bits of 0x7F00 are set.
				if( intVal == masksCol2[0] ){
					fields[BRMPEN].setForeground( Color.green );
					fields[ARMPEN].setForeground( Color.green );
				}
				else{
					fields[BRMPEN].setForeground( Color.red );
					fields[ARMPEN].setForeground( Color.red );
				}
	
					//	Column 3
					
				for( int yy = 0; yy < 8; yy++ ){
					// Mask yy colors the field RMP58EN + yy.
					intVal = (int)value & masksCol3[yy];
					if( intVal > 0 )
						fields[RMP58EN + yy].setForeground( Color.green );
					else
						fields[RMP58EN + yy].setForeground( Color.red );
				}

			}
				//	From CSAF2
			if( what.getDeviceName().compareTo(deviceNames.get(1)) == 0 ){
				// The same repeat check as for the first device, tracked separately.
				if( lastReading2 == value )
					return;
				lastReading2 = value;

					//	Column 4
				
				if( ( (int)value & masksCol4[0]) > 0 ){
					// One bit colors both system-ready fields.
					fields[BSYSRDY].setForeground(Color.green);
					fields[ASYSRDY].setForeground(Color.green);
				}else{
					fields[BSYSRDY].setForeground(Color.red);
					fields[ASYSRDY].setForeground(Color.red);
				}
					
					//	Column 5
					
				for( int xx = 0; xx < 8; xx++ ){
					// Mask xx colors the field NTFSYSRDY + xx.
					intVal = (int)value & masksCol5[xx];
					if( intVal > 0 )
						fields[(NTFSYSRDY + xx)].setForeground( Color.green );
					else
						fields[(NTFSYSRDY + xx)].setForeground( Color.red );
				}
			}					
		}

	}

}
