/*
 * Runs an expert window for the scan parameters of four wire scanners. A 28-row table shows seven
 * settings per scanner, and a once-a-second timer task refreshes its Setting column from
 * DataBuffer. Typing a new value into that column makes the cell renderer send it to the device as
 * a one-shot DAQ setting job built by initSetJob and started by startJob; completion errors come
 * back through settingComplete. Save, restore and display buttons move one scanner's seven values
 * to and from a database table through ADBS. updateFileChooser lists the stored files for the
 * selected scanner in a combo box, and the restore and display actions parse each entry's text
 * back into a file id.
 */
package gov.velvetro.controls.applications.hinsScanner;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.DaeConnectionListener;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.JSimpleControlsFrame;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;

/**
 * Implements the setting and DAE callbacks so the window itself can be handed to UserSettingSource
 * and can report DAE status and setting errors in its message window; table rows are ordered
 * parameter first, so row = scanner index + 4 × parameter index.
 */
public class ExpertInputs extends  JControlsFrame implements SettingCallback, DaeConnectionListener, SettingCompleteCallback, DbServer.Constants  {

	private static final long serialVersionUID = 1L;
	/**
	 * The radio buttons and the selected-scanner loops use this count, while the literal 4s used
	 * as the table's row stride carry the same number.
	 */
	private final int noScanners=4;
	private static Color mygreen= new Color(0,138,128);
	public JTable expertTable=new JTable(); 
	/**
	 * Indexed [scanner][parameter]; the constructor replaces this array with its argument before
	 * the table model is built, because the Setting renderer's initializer reads it.
	 */
	public double[][] beginValues= new double[4][7]; 
	private  JScrollPane pane= new JScrollPane();
	private JButton save, restore,display;
	private ButtonGroup group = new ButtonGroup();
	private JRadioButton[] scanners= new JRadioButton[noScanners];
	private JComboBox fileChooser = new JComboBox();
	/**
	 * The order within each row matches the column order restore reads back (start, size, steps,
	 * shots, slices, width, t_avg), so restoreValues[i] is written to setNames[scanner-1][i].
	 */
	private String[][] setNames={    // device names for sending sets 7 variables per scanner
			 {"H_S1SPOS","H_S1SSYZ","H_S1NSTP","H_S1NSHO","H_S1NAVG","H_S1AVGI","H_S1AVGT"},
			{"H_S2SPOS","H_S2SSYZ","H_S2NSTP","H_S2NSHO","H_S2NAVG","H_S2AVGI","H_S2AVGT"},
			 {"H_S3SPOS","H_S3SSYZ","H_S3NSTP","H_S3NSHO","H_S3NAVG","H_S3AVGI","H_S3AVGT"},
			{"H_S4SPOS","H_S4SSYZ","H_S4NSTP","H_S4NSHO","H_S4NAVG","H_S4AVGI","H_S4AVGT"}
	};
	private ApplicationMessageWindow messageWindow = new ApplicationMessageWindow( 5, 75 );
	/**
	 * Drives Updater once per second; dispose cancels it.
	 */
	private Timer displayTimer;

	/**
	 * Builds, but does not start, a job that writes value to the named device: UserSettingSource
	 * takes the setting from this window, OnceImmediateEvent fires it once right away, and
	 * AcceleratorDisposition sends it to the accelerator. When DAE is not connected it posts a
	 * cyan hint and returns null without building anything.
	 */
	public DaqJob initSetJob(String setdevice, Double value ) {
		if ( ! ApplicationManager.getDaeSupport().isConnected() ){
			messageWindow.info("First Connect to DAE",Color.cyan );
			return null;
		}	
		DaqUser user = (DaqUser)ApplicationManager.getDaeSupport().getDaqUser();
		AcceleratorDevicesItem item = new AcceleratorDevicesItem();
		try{    
			item.addDevice( new AcceleratorDevice(setdevice, new SettingHolder(new Double(value.doubleValue()) )) );
		}    
		catch( AcnetException e ){
			messageWindow.info( e.getMessage(),Color.RED );
			e.printStackTrace();
		}    
		// construct strategy  
		DataSource from = new UserSettingSource(this);
		AcceleratorDisposition to = new AcceleratorDisposition();
		OnceImmediateEvent event = new OnceImmediateEvent();
		DaqJobControl control = new DaqJobControl();

		// construct DaqJob
		return new DaqJob( from, to, item, event, user, control );
	}

	/**
	 * Starts the job and blocks until its setup is done; any exception, including the one a null
	 * job from a disconnected initSetJob raises here, is only shown in the message window.
	 */
	public  void startJob(DaqJob anyJob) {
		try {
			anyJob.start();
			anyJob.waitForSetup();
		} 
		catch( Exception e ){
			messageWindow.info("exception ="+e.getMessage(),Color.red);
		}
	}

	public void stopJob(DaqJob ajob){
		try{  
			ajob.stop();
		}
		catch(Exception e){
			messageWindow.info(e.getMessage(),Color.red);
		}
	}
	/**
	 * Builds and starts a set job in one call; both the restore action and the Setting column
	 * renderer send values this way.
	 */
	public void sendSetting(String device, Double value){
		startJob(initSetJob(device,value));
	}

	/**
	 * Reads the Setting column (index 2) of a row as a double; the cell may hold typed text or a
	 * Float written by Updater, and toString covers both. Non-numeric text throws
	 * NumberFormatException, which the save action catches.
	 */
	private double settingAt(int row){
		return Double.parseDouble(expertTable.getValueAt(row,2).toString().trim());
	}


	
	public ExpertInputs(double[][] startValues){  // constructor
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		UIManager.put( "FermiTextAreaUI", "gov.velvetro.controls.tools.dialogs.UI.BasicFermiJTextAreaUI" );// use unique settings for text area
		setTitle("Scan Configurations");
		setSize(new Dimension(550,600));
		// Must come before the ExpertModel is created below, since its renderer's initializer
		// copies beginValues into its table of last-sent values.
		beginValues=startValues;
		save = new JButton("save settings");
		restore= new JButton("restore settings");
		display=new JButton("Display file");
		for(int i=0;i<noScanners;i++){
			scanners[i]= new JRadioButton("WS #"+(i+1),false);
			group.add(scanners[i]);
		}
		// Scanner 1 starts selected so the file list has a scanner to load from the start.
		scanners[0].setSelected(true);
		updateFileChooser(1);  //by default set to scanner#1
		scanners[0].addActionListener( new ActionListener(){   // reset file list for selected scanner
			public void actionPerformed(ActionEvent e){
				if(scanners[0].isSelected())updateFileChooser(1);}
		}  );	    
		scanners[1].addActionListener( new ActionListener(){   // reset file list for selected scanner
			public void actionPerformed(ActionEvent e){
				if(scanners[1].isSelected())updateFileChooser(2);}
		}  );	    
		scanners[2].addActionListener( new ActionListener(){   // reset file list for selected scanner
			public void actionPerformed(ActionEvent e){
				if(scanners[2].isSelected())updateFileChooser(3);}
		}  );	
		scanners[3].addActionListener( new ActionListener(){   // reset file list for selected scanner
			public void actionPerformed(ActionEvent e){
				if(scanners[3].isSelected())updateFileChooser(4);}
		}  );	
		save.addActionListener( new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				// New ids are one past the current maximum; getLastFileNumber yields 0 when its
				// query fails, which gives id 1.
				int fileNumber=getLastFileNumber()+1;
				String desc=JOptionPane.showInputDialog("File Description");
				if(desc!=null)desc=desc.replace("'","''");   // escape quotes for the SQL literal
				DateFormat defaultDate=DateFormat.getDateInstance(DateFormat.SHORT);
				DateFormat shortTime=DateFormat.getTimeInstance(DateFormat.SHORT);
				// The stored date text is the default-locale short date and short time joined by a
				// space.
				String idate=new String(defaultDate.format(new Date()).toString()+" "+ shortTime.format(new Date()));
				int scanner=0;
				// The button group allows at most one selected button, so scanner ends as its
				// 1-based number, or 0 when none is selected.
				for ( int i=0; i<noScanners; i++ ){
					if ( scanners[i].isSelected() )scanner=i+1;
				}
				System.out.println("saving for scanner = "+scanner);
				if(scanner!=0){
					try{
						// Each parameter sits 4 rows below the previous one, so scanner s reads
						// rows s-1 + 4k for k = 0..6; for example, scanner 2 saves rows 1, 5, 9,
						// 13, 17, 21 and 25.
						ADBS.execute(
								"INSERT INTO apvdb.slackey.hins_wireScan_config "+
										"(file_id,file_desc,file_date,scanner,start,size,steps,shots,slices,width,t_avg) VALUES("+
										fileNumber+",'"+
										desc+"','"+
										idate+"',"+
										scanner+","+
										settingAt(scanner-1)+","+     //start pos
										settingAt(scanner-1+4)+","+	//step size
										settingAt(scanner-1+8)+","+    //# steps
										settingAt(scanner-1+12)+","+   // #shots
										settingAt(scanner-1+16)+","+    // # slices
										settingAt(scanner-1+20)+","+   // slice width
										settingAt(scanner-1+24)+")"   // time to avg
						);
					}
					catch(SQLException e){
						messageWindow.info("SQL error saving sets"+e.getMessage(),Color.red);
					}
					catch(NumberFormatException e){
						messageWindow.info("SQL error saving sets"+e.getMessage(),Color.red);
					}
					// Runs even when the insert failed, so the list shows what the table now holds
					// for this scanner.
					updateFileChooser(scanner);   //update list
				}
				else {  // scanner=0, no scanner selected
					messageWindow.info("Select a scanner to save settings",Color.red);
				}
				
			}
			// Takes the highest file id across all scanners, not only the selected one, so ids
			// stay unique in the table; returns 0 when the query throws.
			private int getLastFileNumber(){
				CachedResultSet fileNumb=null;
				int fileID=0;
				try{
					fileNumb=ADBS.executeQuery("SELECT MAX(file_id) FROM apvdb.slackey.hins_wireScan_config ");
					fileNumb.next();
					if(fileNumb!=null)fileID=fileNumb.getInt(1);
				}
				catch(SQLException e){
					messageWindow.info("Database SQL error = "+e.getMessage(),Color.red);
				}
				return fileID;
			}
		}  );
		
		restore.addActionListener( new ActionListener(){
			// Reused on every click and sized to the seven settings of one scanner.
			double[] restoreValues = new double[setNames[0].length];
			public void actionPerformed(ActionEvent evt){
				String selectedFile=fileChooser.getSelectedItem().toString();
				int scanner=0;
				for (int i=0;i<noScanners;i++){										// get selected scanner #
					if(scanners[i].isSelected())scanner=i+1;}
				System.out.println("restoring scanner = "+scanner);
				// Returns 0 (JOptionPane.YES_OPTION) only when the user confirms; No, Cancel or
				// closing the dialog skips the restore below.
				int yes=JOptionPane.showConfirmDialog(getParent(),"Restore "+selectedFile+"to scanner #"+scanner);  // restore?
				int fileID=0;
				// The test does not depend on i, and the body sets i to 4, so the parse happens at
				// most once.
				for(int i=0; i<4; i++){														// parse the selected string 
					// Entries look like "File#  42  date  desc", so the number starts at index 7
					// and ends at the next space. An entry with no space after index 7 leaves
					// fileID at 0.
					if(selectedFile.indexOf(' ',7)>7){		// for the file number
						fileID=new Integer(selectedFile.substring(7,selectedFile.indexOf(' ',7)));
						i=4;
					}
				}
				// Needs both a confirmation and a selected scanner; declining with a scanner
				// selected does nothing and shows no message.
				if(yes==0 && scanner!=0){
					try{
						// Reads the seven values in setNames order so that index i lines up with
						// the device name for that parameter.
						CachedResultSet sets=ADBS.executeQuery("SELECT start,size,steps,shots,slices,width,t_avg FROM apvdb.slackey.hins_wireScan_config where file_id = "+fileID);
						// The id 0 parsed from an entry such as "no files" ends here whenever no
						// row has that id.
						if(sets==null || sets.size()==0){
							messageWindow.info("No saved settings for file "+fileID,Color.red);
							return;
						}
						// Only the first row is read; ids are made as MAX+1, so each save adds one
						// row per id.
						sets.next();
						if(sets!=null)for(int i=0; i<restoreValues.length; i++) restoreValues[i]=sets.getDouble(i+1);
					}
					catch(SQLException e){
						messageWindow.info("Database SQL error = "+e.getMessage(),Color.red);
						return;
					}
					// Each of the seven values becomes its own set job, and startJob waits for one
					// job's setup before the next is started.
					for (int i=0;i<restoreValues.length;i++){											 // send 7 settings
						sendSetting(setNames[scanner-1][i],restoreValues[i]);			// to selected scanner
					}	
				}
				else if (scanner==0) {   														// no scanner selected
					messageWindow.info("You must select a scanner",Color.red);
				}
				
			}
		}  );
		
		// Opens a separate window listing every stored field of the file picked in the combo box,
		// cutting the id out of the entry text the same way restore does.
		display.addActionListener( new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				JSimpleControlsFrame fileDisplay=new JSimpleControlsFrame();
				fileDisplay.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
				String title=fileChooser.getSelectedItem().toString();					  //# including description
				fileDisplay.setTitle(title);
				fileDisplay.setSize(450,280);
				JScrollPane scroller=new JScrollPane();
				JTextPane pane = new JTextPane();
				pane.setCharacterAttributes( new SimpleAttributeSet(), true );
				Document doc=pane.getDocument();
				int fileNo=0;
				for ( int i=0; i<6; i++ ){													//parse log line to find the file number 
					// Like restore, this reads the number from index 7 to the next space; with no space
					// after index 7, fileNo stays 0.
					if ( title.indexOf(' ',7)>7 ){
						fileNo=new Integer( title.substring(7,title.indexOf(' ',7)));
						i=6;
					}
				}	
				try{
					// fileData.get is used with a 0-based row and a 1-based column in this SELECT
					// order, so get(0,2) is file_date and get(0,10) is t_avg; any exception while
					// reading or inserting text is only reported.
					CachedResultSet fileData =ADBS.executeQuery("SELECT scanner, file_date, file_desc,start,size,steps,shots,slices,width, t_avg FROM apvdb.slackey.hins_wireScan_config WHERE file_id="+fileNo);
					doc.insertString(doc.getLength(),new String("File# = "+fileNo+"\t"+fileData.get(0,2).toString()+"\t"+fileData.get(0,3).toString()+"\r\n"+"Scanner = "+"\t"+fileData.get(0,1).toString()+"\r\n"),new SimpleAttributeSet());
					doc.insertString(doc.getLength(),new String("Starting Pos = "+"\t"+fileData.get(0,4).toString()+"\r\n"),new SimpleAttributeSet());
					doc.insertString(doc.getLength(),new String("Step Size = "+"\t\t"+fileData.get(0,5).toString()+"\r\n"),new SimpleAttributeSet());
					doc.insertString(doc.getLength(),new String("Number of Steps = "+"\t"+fileData.get(0,6).toString()+"\r\n"),new SimpleAttributeSet());
					doc.insertString(doc.getLength(),new String("Shots per Step = "+"\t"+fileData.get(0,7).toString()+"\r\n"),new SimpleAttributeSet());
					doc.insertString(doc.getLength(),new String("Number of Time Slices = "+"\t"+fileData.get(0,8).toString()+"\r\n"),new SimpleAttributeSet());
					doc.insertString(doc.getLength(),new String("Slice Width (us) = "+"\t"+fileData.get(0,9).toString()+"\r\n"),new SimpleAttributeSet());
					doc.insertString(doc.getLength(),new String("Time to Avg over (us) = "+"\t"+fileData.get(0,10).toString()+"\r\n"),new SimpleAttributeSet());
				}
				catch(Exception ex){
					System.out.println(ex.getMessage());
					messageWindow.info("Database error = "+ex.getMessage(),Color.red);
				}
				
				scroller.setViewportView(pane);
				scroller.setPreferredSize(new Dimension(400,180));
				fileDisplay.getContentPane().add(scroller);
				fileDisplay.setVisible(true);
			}
		} );
		
		// Rows are grouped by parameter and then by scanner, so row = scanner index + 4 ×
		// parameter index; for example, row 13 is H:S2NSHO, scanner index 1 and parameter index 3.
		// The Setting and start value columns both start from startValues as text.
		ExpertModel myModel = new ExpertModel(new Object[][]{
				{"H:S1SPOS", "LEBT WS1 Start Pos", new Float(startValues[0][0]).toString(),new Float(startValues[0][0]).toString(), "steps" },
				{"H:S2SPOS", "LEBT WS2 Start Pos",new Float(startValues[1][0]).toString(),new Float(startValues[1][0]).toString(), "steps"},
				{"H:S3SPOS", "LEBT WS3 Start Pos",new Float(startValues[2][0]).toString(),new Float(startValues[2][0]).toString(), "steps"},
				{"H:S4SPOS", "LEBT WS4 Start Pos",new Float(startValues[3][0]).toString(),new Float(startValues[3][0]).toString(), "steps" },
				{"H:S1SSYZ", "LEBT WS1 Step Size", new Float(startValues[0][1]).toString(),new Float(startValues[0][1]).toString(), "steps" },
				{"H:S2SSYZ", "LEBT WS2 Step Size", new Float(startValues[1][1]).toString(),new Float(startValues[1][1]).toString(), "steps" },
				{"H:S3SSYZ", "LEBT WS3 Step Size",new Float(startValues[2][1]).toString(),new Float(startValues[2][1]).toString(), "steps" },
				{"H:S4SSYZ", "LEBT WS4 Step Size", new Float(startValues[3][1]).toString(),new Float(startValues[3][1]).toString(), "steps" },
				{"H:S1NSTP", "LEBT WS1 # of Steps", new Float(startValues[0][2]).toString(),new Float(startValues[0][2]).toString(), "" },
				{"H:S2NSTP", "LEBT WS2 # of Steps",new Float(startValues[1][2]).toString(),new Float(startValues[1][2]).toString(), "" },
				{"H:S3NSTP", "LEBT WS3 # of Steps",new Float(startValues[2][2]).toString(),new Float(startValues[2][2]).toString(), "" },
				{"H:S4NSTP", "LEBT WS4 # of Steps", new Float(startValues[3][2]).toString(),new Float(startValues[3][2]).toString(), "" },
				{"H:S1NSHO", "LEBT WS1 # of Shots", new Float(startValues[0][3]).toString(),new Double(startValues[0][3]).toString(),  "" },
				{"H:S2NSHO", "LEBT WS2 # of Shots",new Float(startValues[1][3]).toString(),new Double(startValues[1][3]).toString(),  "" },
				{"H:S3NSHO", "LEBT WS3 # of Shots",new Float(startValues[2][3]).toString(),new Double(startValues[2][3]).toString(),  "" },
				{"H:S4NSHO", "LEBT WS4 # of Shots", new Float(startValues[3][3]).toString(),new Double(startValues[3][3]).toString(),  "" },
				{"H:S1NAVG", "LEBT WS1 # of slices", new Float(startValues[0][4]).toString(),new Double(startValues[0][4]).toString(),  "" },
				{"H:S2NAVG", "LEBT WS2 # of slices",new Float(startValues[1][4]).toString(),new Double(startValues[1][4]).toString(),  "" },
				{"H:S3NAVG", "LEBT WS3 # of slices",new Float(startValues[2][4]).toString(),new Double(startValues[2][4]).toString(),  "" },
				{"H:S4NAVG", "LEBT WS4 # of slices", new Float(startValues[3][4]).toString(),new Double(startValues[3][4]).toString(), "" },
				{"H:S1AVGI", "LEBT WS1 slice width", new Float(startValues[0][5]).toString(),new Double(startValues[0][5]).toString(), "usec" },
				{"H:S2AVGI", "LEBT WS2 slice width",new Float(startValues[1][5]).toString(),new Double(startValues[1][5]).toString(),  "usec" },
				{"H:S3AVGI", "LEBT WS3 slice width",new Float(startValues[2][5]).toString(),new Double(startValues[2][5]).toString(),  "usec" },
				{"H:S4AVGI", "LEBT WS4 slice width", new Float(startValues[3][5]).toString(),new Double(startValues[3][5]).toString(),  "usec" },
				{"H:S1AVGT", "LEBT WS1 time to Avg", new Float(startValues[0][6]).toString(),new Double(startValues[0][6]).toString(), "usec" },
				{"H:S2AVGT", "LEBT WS2 time to Avg",new Float(startValues[1][6]).toString(),new Double(startValues[1][6]).toString(),  "usec" },
				{"H:S3AVGT", "LEBT WS3 time to Avg",new Float(startValues[2][6]).toString(),new Double(startValues[2][6]).toString(),  "usec" },
				{"H:S4AVGT", "LEBT WS4 time to Avg", new Float(startValues[3][6]).toString(),new Double(startValues[3][6]).toString(), "usec" }
		},
		new String[]{"Device","desc","Setting","start value", "Units"});
		expertTable.setModel(myModel);
		// Every column gets the same renderer, and that renderer is also where edits to the
		// Setting column become device sets.
		expertTable.getColumn("Device").setCellRenderer(myModel.expertRenderer);
		expertTable.getColumn("Device").setMaxWidth(80);
		expertTable.getColumn("desc").setCellRenderer(myModel.expertRenderer);
		expertTable.getColumn("Units").setCellRenderer(myModel.expertRenderer);
		expertTable.getColumn("Units").setMaxWidth(40);

		expertTable.getColumn("Setting").setCellRenderer(myModel.expertRenderer);

		expertTable.getColumn("start value").setCellRenderer(myModel.expertRenderer);
		expertTable.getTableHeader().setBackground(new Color(200,200,200));
		expertTable.getTableHeader().setForeground(mygreen);
		displayTimer = new Timer();
		// First run after one second, then every second, on the Timer's own thread.
		displayTimer.schedule(new Updater(), 1000l, 1000l);  //1 sec update from reading latest data
		setLayout(new BorderLayout());

		pane.setViewportView(expertTable);
		JPanel messagePanel=new JPanel();
		JPanel selectorPanel=new JPanel();
		JPanel buttonPanel = new JPanel();
		JPanel filePanel=new JPanel();
		JPanel northPanel=new JPanel(new GridLayout(2,1));

		for(int i=0;i<scanners.length;i++)selectorPanel.add(scanners[i]);

		buttonPanel.add(save);
		buttonPanel.add(restore);
		selectorPanel.add(buttonPanel);
		filePanel.add(display);
		filePanel.add(fileChooser);
		// The top row of northPanel holds the radio buttons plus save and restore; the second row
		// holds the display button and the file list.
		northPanel.add(selectorPanel);
		northPanel.add(filePanel);
		messageWindow.setBackground(Color.black);
		messagePanel.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createLineBorder(Color.blue),"Messages",
				TitledBorder.CENTER ,TitledBorder.DEFAULT_POSITION ));
		messagePanel.add(messageWindow,BorderLayout.CENTER);

		getContentPane().add(northPanel,BorderLayout.NORTH);
		getContentPane().add(pane,BorderLayout.CENTER);
		getContentPane().add(messagePanel,BorderLayout.SOUTH);
	}
	/**
	 * Cancels the refresh timer before closing so Updater stops writing into a disposed window's
	 * table.
	 */
	public void dispose(){
		if(displayTimer!=null)displayTimer.cancel();
		super.dispose();
	}
	/**
	 * A table model whose only editable column is Setting (index 2); it also holds the renderer
	 * that sends changed settings.
	 */
	private class  ExpertModel extends DefaultTableModel {
		private static final long serialVersionUID = 1L;

		public ExpertModel( Object[][] data, Object[] columnNames ){
			setDataVector( data, columnNames );
		}
		public boolean isCellEditable(int row, int column){
			if(column==2) return true;
			else  return false;
		}
		/**
		 * Paints every cell and doubles as the send path: when a Setting cell is painted with
		 * String text that differs from the last text sent for that row, the text is parsed and
		 * written to that row's device. Float values from Updater never trigger a send.
		 */
		public final DefaultTableCellRenderer expertRenderer = new DefaultTableCellRenderer(){

			private static final long serialVersionUID = 1L;
			private int row;
			private int column;
			private String oldValue;
			private String[] settings = new String[28];  // last sent setting per table row
			{
				// Seeds the last-sent text of row i+4*j from beginValues[i][j], the same row
				// mapping the table uses.
				for(int i=0;i<4;i++){
					for(int j=0;j<7;j++){
						settings[i+4*j]=new Double(beginValues[i][j]).toString();
					}
				}
			}
			// Saves the row and column before calling super, because super calls setValue, which
			// has no other way to know which cell it is painting.
			public Component getTableCellRendererComponent (  JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column){                                                                                                             
				this.row = row;
				this.column = column;
				return super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );
			}
			// Synchronized because the row, column and settings fields are shared between calls.
			public synchronized void setValue (  Object value ){
				setBackground(Color.black);
				if(value instanceof String){
					setForeground( Color.yellow );
					if (column==2){
						oldValue=settings[row];
						// The texts are compared ignoring case; for example, if "5.0" was last
						// sent then "5.0" sends nothing, while "5" differs as text and is sent
						// even though it is the same number.
						if(!oldValue.equalsIgnoreCase(value.toString())){
							try{
							// Each case names the same device as setNames[row % 4][row / 4]; for
							// example, row 9 gives scanner index 1 and parameter index 2, which is
							// H_S2NSTP.
							switch(row){
							case 0: 
								sendSetting("H_S1SPOS",new Double(value.toString()));
								break;
							case 1: 
								sendSetting("H_S2SPOS",new Double(value.toString()));
								break;
							case 2: 
								sendSetting("H_S3SPOS",new Double(value.toString()));
								break;
							case 3: 
								sendSetting("H_S4SPOS",new Double(value.toString()));
								break;
							case 4:
								sendSetting("H_S1SSYZ",new Double(value.toString()));
								break;
							case 5:
								sendSetting("H_S2SSYZ",new Double(value.toString()));
								break;
							case 6:
								sendSetting("H_S3SSYZ",new Double(value.toString()));
								break;
							case 7:
								sendSetting("H_S4SSYZ",new Double(value.toString()));
								break;
							case 8:
								sendSetting("H_S1NSTP",new Double(value.toString()));
								break;
							case 9:
								sendSetting("H_S2NSTP",new Double(value.toString()));
								break;
							case 10:
								sendSetting("H_S3NSTP",new Double(value.toString()));
								break;
							case 11:
								sendSetting("H_S4NSTP",new Double(value.toString()));
								break;
							case 12:
								sendSetting("H_S1NSHO",new Double(value.toString()));
								break;
							case 13:
								sendSetting("H_S2NSHO",new Double(value.toString()));
								break;
							case 14:
								sendSetting("H_S3NSHO",new Double(value.toString()));
								break;
							case 15:
								sendSetting("H_S4NSHO",new Double(value.toString()));
								break;
							case 16:
								sendSetting("H_S1NAVG",new Double(value.toString()));
								break;
							case 17:
								sendSetting("H_S2NAVG",new Double(value.toString()));
								break;
							case 18:
								sendSetting("H_S3NAVG",new Double(value.toString()));
								break;
							case 19:
								sendSetting("H_S4NAVG",new Double(value.toString()));
								break;
							case 20:
								sendSetting("H_S1AVGI",new Double(value.toString()));
								break;
							case 21:
								sendSetting("H_S2AVGI",new Double(value.toString()));
								break;
							case 22:
								sendSetting("H_S3AVGI",new Double(value.toString()));
								break;
							case 23:
								sendSetting("H_S4AVGI",new Double(value.toString()));
								break;
							case 24:
								sendSetting("H_S1AVGT",new Double(value.toString()));
								break;
							case 25:
								sendSetting("H_S2AVGT",new Double(value.toString()));
								break;
							case 26:
								sendSetting("H_S3AVGT",new Double(value.toString()));
								break;
							case 27:
								sendSetting("H_S4AVGT",new Double(value.toString()));
								break;
							default:
								break;
							}
							}
							catch(NumberFormatException e){
								messageWindow.info("Not a number: "+value,Color.red);
							}
							// Recorded even when parsing failed, so the same text is not parsed or
							// reported again on later repaints; only a different text makes a new
							// attempt.
							settings[row]=value.toString();
						}
					}
					else {  
						// The Device, desc, start value and Units columns get a grey background
						// and blue text.
						setBackground(new Color(220,220,220));
						setForeground(Color.blue);
					}   // endif not entry column 
					setText (value.toString());
				}  
				else if ( value instanceof Float ){
					if(column==2){
						Float fvalue=(Float)value;
						setText(new DecimalFormat("#.0").format(fvalue.floatValue()));
						setForeground (Color.yellow);
					}
				}
				else {
					// Anything else, such as null, paints as an empty cell.
					setText ("");
					setForeground(Color.blue);
				}
			}
		};
		DefaultTableCellRenderer labelRenderer = new DefaultTableCellRenderer(){

			private static final long serialVersionUID = 1L;
			private int row;
			private int column;
			{
				setBackground(new Color(200,200,200));
			}
			public Component getTableCellRendererComponent ( JTable table, Object value, boolean isSelected, boolean hasFocus, int r, int c ){                                                                                                             
				row = r;
				column = c;
				return super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );
			}

			public void setValue ( Object value ){
				setBackground(Color.black);
				setForeground( Color.cyan );
				setText( value.toString() );

			}
		};

	};

	/**
	 * Each second, copies the live settings from DataBuffer into the Setting column as Floats,
	 * writing scanner i and parameter j to row i+4*j; typed text stays visible only until the next
	 * refresh.
	 */
	class Updater extends TimerTask {   
		public void run() {update();}
		public synchronized void update() {
			double[][] setValues = new double[4][7];
			setValues=DataBuffer.getSettings();
			for (int i=0;i<4;i++){																// for 4 wire scanners
				for(int j=0;j<setValues[i].length;j++){				// and 7 entries per scanner
					expertTable.setValueAt(new Float(setValues[i][j]),i+4*j,2);
				}
			}

		}
	}

	// Implementation of SettingCallback interface 
	public void settingsLockChange( boolean newVal ){}

	public void daeException ( Exception exception ){
		messageWindow.info( exception.getMessage(), Color.red );
	}

	public void daeStatusChange ( short oldStatus, short newStatus ){
		messageWindow.info( "Dae Status went from " + oldStatus + "to " + newStatus, Color.cyan );
	}

	/**
	 * Per-value setting callbacks are ignored; only completion results are reported.
	 */
	public  void setting ( WhatDaq device, int element, int error, Date timestamp, CollectionContext context, double setting ){
	}

	/**
	 * Called when a set job finishes; a nonzero error code names the device in red, and success
	 * shows nothing.
	 */
	public  void settingComplete ( WhatDaq device, int element, int error, Date timestamp, CollectionContext context ){
		if ( error != 0 ) messageWindow.info( "setting error on " + device.getDeviceName(), Color.red );
	}
	/**
	 * Refills the combo box with this scanner's files, newest id first, each as "File#  id  date
	 * desc". Restore and display cut the id out from index 7, right after this seven-character
	 * prefix. With no rows the box shows a single "no files" entry, which parses to id 0.
	 */
	public void updateFileChooser(int scannerNo){
		int fileNumber;
		String desc,date;
		CachedResultSet directory=null;
		fileChooser.removeAllItems();
		try{
			directory=ADBS.executeQuery("SELECT file_id, file_date, file_desc FROM apvdb.slackey.hins_wireScan_config WHERE scanner = "+scannerNo+" ORDER BY file_id DESC");
			StringBuffer entry = new StringBuffer(); 
			// The loop count comes from size(), and the cursor moves forward once per row.
			for(int i=0; i<directory.size();i++){
				directory.next();
				fileNumber=directory.getShort(1);
				date=directory.getString(2);
				desc=directory.getString(3);
				// One buffer is cleared and reused for each entry.
				entry.delete(0, entry.length());
				entry.append("File#  "+fileNumber+"  ");
				entry.append(date+"  ");
				entry.append(desc);
				fileChooser.addItem(entry.toString());				    		    		
			}
			if(directory.size()==0)fileChooser.addItem("no files");
		}
		catch(SQLException e){
			messageWindow.info("Database SQL error ="+e.getMessage(),Color.red);
		}
		fileChooser.validate();
	}
}
