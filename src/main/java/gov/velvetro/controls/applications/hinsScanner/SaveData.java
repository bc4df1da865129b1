/*
 * Saves wire-scan results to the database and lets the user browse, view and plot saved files.
 * Save Data takes the latest arrays from DataBuffer for the ticked scanners and hands them, with a
 * new file id, to a DataStorer run on a single background thread. The static savingFlag label
 * marks a save in progress: it is shown when Save Data is clicked, saveDone hides it, and View
 * File refuses to run while it is visible. The chooser is filled by updateDirectory at
 * construction and then by a timer task that checks every 1.5 s for new header rows. Plot File and
 * View File both read the file id from the chosen entry at index 7, which relies on the layout
 * updateDirectory writes.
 */
package gov.velvetro.controls.applications.hinsScanner;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.JSimpleControlsFrame;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.border.TitledBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;

public class SaveData extends JSimpleControlsFrame implements DbServer.Constants {
	private static final long serialVersionUID = 1L;
	private static final int noScanners=4;
	private JCheckBox [] selectors= new JCheckBox[noScanners];
	private JPanel topPanel = new JPanel();
	/**
	 * Static, so saveDone, isSaveDone and the Updater task all reach the same chooser and label;
	 * each new SaveData replaces them, and the static methods need one to have been built first.
	 */
	private static JComboBox fileChooser;
	private static JLabel savingFlag;
	private String fileDescription;
	// data for plotting
	private static int sliceLength=0;
	private static int slices=0;
	private Box buttonBox;
	private JButton saveNow;
	private JButton  plotFile, viewFile;
	private ApplicationMessageWindow messageWindow;
	private String fileName;
	/**
	 * These arrays are reassigned from DataBuffer on every save, so their initial sizes only hold
	 * until the first save.
	 */
	private double[][] headerData= new double[4][10]; 			// save header
	private double[][] centerData= new double[4][3];
	private double[][][] plotData=new double[3][20][400];// set max in mind should be divisible by 20
	private double[][][][] data= new double[4][3][20][400];// set max in mind should be divisible by 20
	private  double[][][][] avgs= new double[4][3][3][20];
	private double[][] potReadingData= new double[4][400];
	private double[][] locCountData= new double[4][400];
	private double[][] stepBeamData= new double[4][400];
	private double[] slitPsCnts= new double[4];
    /**
     * One flag per scanner, rewritten from the check boxes on every save and passed to the storer.
     */
    private boolean[] saveFlags= new boolean[4];

	public SaveData() {
		// Closing only hides the frame, so the chooser and its timer stay as they are when the
		// frame is shown again.
		super.setDefaultCloseOperation(HIDE_ON_CLOSE);
		// Four decimals for header and step values in View File, seven for the per-step data
		// values.
		DecimalFormat myFormat = new DecimalFormat("###.0000");
		DecimalFormat myExtFormat = new DecimalFormat("###.0000000");
	
		
		savingFlag = new JLabel("Saving Data");
		savingFlag.setForeground(Color.red);
		savingFlag.setVisible(false);// shown while a save is in progress
		for(int i=0;i<noScanners;i+=1) {
		    selectors[i] = new JCheckBox("Scanner "+(i+1));
		}
		for (int i = 0; i < saveFlags.length; i++) {
            saveFlags[i]=false;
        }
		saveNow= new JButton("Save Data");
		
		// A single thread runs queued saves one after another, in the order they were submitted,
		// off the event thread.
		final ExecutorService ex=Executors.newSingleThreadExecutor();// use to run database saving in a separate thread
		
		saveNow.addActionListener( new ActionListener() {
			
		    public synchronized void actionPerformed( ActionEvent e ) {
		    	// Shown before the description prompt, so the cancel branch must hide it again.
		    	savingFlag.setVisible(true);

		    	fileDescription =JOptionPane.showInputDialog("File Description");
		        DateFormat defaultDate = DateFormat.getDateInstance(DateFormat.SHORT);
		        DateFormat shortTime = DateFormat.getTimeInstance(DateFormat.SHORT);
		        String idate = new String(defaultDate.format(new Date()).toString()+" "+shortTime.format(new Date()));
		        // Null means the dialog was cancelled; an empty description still saves.
		        if (fileDescription != null ) {
		        	
		        	for (int i = 0; i < noScanners; i++) {
		                
		                if (selectors[i].isSelected()) {
                            saveFlags[i]=true;
                        } else {
                            saveFlags[i]=false;
                        }
                    }
		        	// One past the largest stored id, e.g. max 41 gives 42; on a query error the
		        	// id is -1 and that value goes to the storer.
		        	int newRec=getNextFileID();// get next available file
		        	fileName=fileDescription;
		        	// All arrays are read at click time, so the storer gets the DataBuffer state
		        	// of this moment and the user can start the next scan.
		        	headerData=DataBuffer.getSettings();
		        	centerData=DataBuffer.getCenters();

		        	slitPsCnts= DataBuffer.getSlitPos();
		        	data=DataBuffer.getPlotsData();// make a local pointer to this data
		        	avgs=DataBuffer.getAvgData();
		        	potReadingData= DataBuffer.getPotReadings();
		        	locCountData= DataBuffer.getLocations();
		        	stepBeamData=DataBuffer.getBeamData();
		        	
		        		
		        	DataStorer storer=new DataStorer(newRec,saveFlags,fileName.toString(),idate,headerData,centerData,data,avgs,potReadingData,locCountData,slitPsCnts,stepBeamData);//starting a Runnable saves the data

		        	// submit returns at once; the label stays visible until saveDone is called.
		        	ex.submit(storer);
		        	sendMessage("saving is started - ok to start another scan \r\n"+
		        			"Don't close program before save is complete");
		        	
		        }
		        else {
		        	savingFlag.setVisible(false);
		        }
		    }
		} );
		topPanel= new JPanel();
		topPanel.setBorder( new TitledBorder( "Select which scanner(s) to save" ) );
		for (int i = 0; i < noScanners; i++) {
            topPanel.add(selectors[i]);
            
        }
		topPanel.add( saveNow );
		topPanel.add( savingFlag );
		Box retrieve=Box.createVerticalBox();
		buttonBox =Box.createHorizontalBox();
		plotFile= new JButton("Plot File");
		plotFile.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				String title= new String(fileChooser.getSelectedItem().toString());
				// Entries look like "File#  42  scanner=3  date  desc": the number starts at index
				// 7 and ends at the next space, here index 9, giving 42. "no files" has no space
				// after index 7, so the id stays 0.
				int fileID=0;// default incase of blank 
				for (int i = 0; i < 6; i += 1) {
					if(title.indexOf(' ',7)>7) {
						fileID=new Integer(title.substring(7,title.indexOf(' ',7)));
						i=6;// exit loop when you find end of file number
					}
				}
				// Each of these helpers runs its own query for the same id.
				plotData=getPlotData(fileID);
				sliceLength=getSliceLength(fileID);
				slices=getSlices(fileID);
				new PlotFile(title,fileID,plotData,getHeaderData(fileID),getStatsData(fileID));
			}			
		});
		viewFile= new JButton("View File");
		viewFile.addActionListener(new ActionListener(){
			// will make new Frame for text
			public void actionPerformed(ActionEvent e) {
			    // The saving label doubles as the busy flag.
			    if (!savingFlag.isVisible()){// no viewing while a save is running
				String title= new String(fileChooser.getSelectedItem().toString());
				// Unlike Plot File, an entry with no number falls back to file 1.
				String fileNo="1";
				for (int i = 0; i < 6; i += 1) {
					if(title.indexOf(' ',7)>7) {
						fileNo=title.substring(7,title.indexOf(' ',7));
						i=6;// exit loop when you find end of file number
					}
				}
				final JSimpleControlsFrame fileDisplay= new JSimpleControlsFrame();// new window to display data
				fileDisplay.setTitle(title);
				JScrollPane scroller= new JScrollPane();
				
				JTextPane pane=new JTextPane();
				pane.setMinimumSize(new Dimension(1000,600));
				pane.setCharacterAttributes(new SimpleAttributeSet(), true);
				Document doc=pane.getDocument();
				int numbOfSteps=0;
				int numbOfSlices=0;
				try {
					//get header data
				    CachedResultSet headerData= ADBS.executeQuery("SELECT scanner, file_date, file_desc," +
							"start,size,steps,shots,slices,width, t_avg, v_cnt, h_cnt, d_cnt, h_slit_pos," +
							"h_slit_cnt,v_slit_pos,v_slit_cnt FROM apvdb.wsowner.hins_ws_header WHERE file_id="+fileNo);
					// Indexes follow the SELECT order: column 8 is slices and 6 is steps. If this
					// query fails both stay 0 and the data section below lists nothing.
					numbOfSlices=(new Double((headerData.get(0,8)).toString())).intValue(); 
					numbOfSteps=(new Double((headerData.get(0,6)).toString())).intValue();
					doc.insertString(doc.getLength(),new String("File# = "+fileNo+"\t"+headerData.get(0,2).toString()+"\t"+
							headerData.get(0,3).toString()+"\r\n"),new SimpleAttributeSet());
					doc.insertString(doc.getLength(),new String("Scanner = \t"+headerData.get(0,1).toString()+"\r\n"),new SimpleAttributeSet());
					doc.insertString(doc.getLength(),new String("Starting Pos = \t"+headerData.get(0,4).toString()+"\r\n"),new SimpleAttributeSet());
					doc.insertString(doc.getLength(),new String("Step Size = \t\t"+headerData.get(0,5).toString()+"\r\n"),new SimpleAttributeSet());
					doc.insertString(doc.getLength(),new String("Number of Steps = \t"+headerData.get(0,6).toString()+"\r\n"),new SimpleAttributeSet());
					doc.insertString(doc.getLength(),new String("Shots per Step = \t"+headerData.get(0,7).toString()+"\r\n"),new SimpleAttributeSet());
					doc.insertString(doc.getLength(),new String("Number of Time Slices = \t"+headerData.get(0,8).toString()+"\r\n"),new SimpleAttributeSet());
					doc.insertString(doc.getLength(),new String("Slice Width (us) = \t"+headerData.get(0,9).toString()+"\r\n"),new SimpleAttributeSet());
					doc.insertString(doc.getLength(),new String("Time to Avg over (us) = \t"+headerData.get(0,10).toString()+"\r\n"),new SimpleAttributeSet());
					doc.insertString(doc.getLength(),new String("Vert Center  = \t"+headerData.get(0,11).toString()+"\r\n"),new SimpleAttributeSet());
					doc.insertString(doc.getLength(),new String("Horz Center = \t"+headerData.get(0,12).toString()+"\r\n"),new SimpleAttributeSet());
					doc.insertString(doc.getLength(),new String("Diag Center = \t"+headerData.get(0,13).toString()+"\r\n"),new SimpleAttributeSet());
		
					// Columns 14 to 17 are h_slit_pos, h_slit_cnt, v_slit_pos and v_slit_cnt.
					doc.insertString(doc.getLength(),new String("Horz Slit Pot = \t"+myFormat.format(headerData.get(0,14))+
															"\t Horz Slit Loc Count = \t"+myFormat.format(headerData.get(0,15))+"\r\n"),new SimpleAttributeSet());
		
				doc.insertString(doc.getLength(),new String("Vert Slit Pot = \t"+myFormat.format(headerData.get(0,16))+
								"\t Vert Slit Loc Count = \t"+myFormat.format(headerData.get(0,17))+"\r\n"),new SimpleAttributeSet());
					
				} catch (Exception ex) {
					System.out.println(ex.getMessage());
					messageWindow.info("Database error = "+ex.getMessage(), Color.red);
				}				
				
				try {
						//get pot reading positions
					    CachedResultSet positions=ADBS.executeQuery("SELECT step, pot_reading,loc_cnt, beam FROM apvdb.wsowner.hins_ws_potSteps" +
					    " WHERE file_id ="+fileNo+ "ORDER by step");
					    // A step count in the header that differs from the stored rows is flagged,
					    // but the rows found are still listed.
					    if (numbOfSteps!=positions.getRowCount()) {
                            doc.insertString( doc.getLength(), "Incomplete data set\n\r", new SimpleAttributeSet());
                        }
					    doc.insertString( doc.getLength(), new String("\n\rStep:\tPot Pos: \tMotor count:\t Beam:  \r\n"), new SimpleAttributeSet() );
					    for (int k=0;k<positions.getRowCount();k++){
							doc.insertString( doc.getLength(), new String(positions.get(k,1)
									+"\t"+myFormat.format(positions.get(k,2))+"\t"+
									positions.get(k,3)+"\t"+myFormat.format(positions.get(k,4))+"\r\n"), new SimpleAttributeSet() );
													
					    }                
			   } catch (SQLException ePos) {
				   System.out.println(ePos.getMessage());
				   messageWindow.info("Database error = "+ePos.getMessage(), Color.red);
		   }
			catch (BadLocationException bad) {
				bad.printStackTrace();
		   
			   }
			catch (ArrayIndexOutOfBoundsException ex) {
				try {
					doc.insertString( doc.getLength(), "incomplete data set", null );
				} catch (BadLocationException e1) {
					e1.printStackTrace();
				}	
			}
				
				try {
					//get data time series
				    CachedResultSet fileData= ADBS.executeQuery("SELECT slice_no,step, v_val, h_val,d_val FROM apvdb.wsowner.hins_ws_data" +
						" WHERE file_id="+fileNo+"ORDER by slice_no,step");
					  // Rows come ordered by slice then step, so slice j, step i is row i + j *
					  // steps; with 50 steps, slice 2 step 3 is row 103. Columns 3 to 5 are the v,
					  // h and d values.
					  for ( int j=0;j<numbOfSlices;j+=1) {
						  doc.insertString( doc.getLength(), new String("\n\rSlice = "+
				          j+"\r\n"), new SimpleAttributeSet());
						  for (int i = 0; i < numbOfSteps; i += 1) {
							  
							  doc.insertString( doc.getLength(), myExtFormat.format(fileData.get(i+j*numbOfSteps,3))
									  +"\t\t"+myExtFormat.format(fileData.get((i+j*numbOfSteps),4))+"\t\t"+
									  myExtFormat.format(fileData.get((i+j*numbOfSteps),5))+"\r\n", new SimpleAttributeSet() );
						}
					}
			   } catch (Exception exc) {
				   System.out.println(exc.getMessage());
				   messageWindow.info("Database error = "+exc.getMessage(), Color.red);
			   }
				
				scroller.setViewportView(pane);
				scroller.setPreferredSize(new Dimension(740, 400));
				
				fileDisplay.getContentPane().add(scroller);
				
			    }
			    else {
			        messageWindow.info("No viewing until Save is finished", Color.cyan);
			    }
			}
			
		});
		buttonBox.add(plotFile);
		buttonBox.add(viewFile);
		retrieve.setBorder(new TitledBorder("Select file to view"));
		fileChooser= new JComboBox();
		fileChooser.setBackground(Color.white);
		
		fileChooser.setMaximumSize(new Dimension(500,20));
		
		fileChooser.addActionListener(new ActionListener(){

			public void actionPerformed(final ActionEvent evt) {
			}			
		});
		retrieve.add(fileChooser);
		retrieve.add( Box.createVerticalStrut( 30 ) );
		retrieve.add(buttonBox);

		// add message window
		JPanel messagePanel = new JPanel();
		messageWindow = new ApplicationMessageWindow( 5, 80 );
		messageWindow.setBackground(Color.black);
		messagePanel.setBorder(
							   BorderFactory.createTitledBorder(
								   BorderFactory.createLineBorder(Color.blue),
								   "Messages",
								   TitledBorder.CENTER, TitledBorder.DEFAULT_POSITION));
		messagePanel.setLayout(new BorderLayout());
		messagePanel.add( messageWindow, BorderLayout.CENTER );
		// Fills the chooser once; the timer below keeps it current.
		updateDirectory();// fill the combo box
		Timer chooserTimer = new Timer();//use timer to update list of available files
		Updater updater = new Updater();// calls a task on another thread
        chooserTimer.schedule(updater, 15000, 1500); // first run after 15 s, then every 1.5 s
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(topPanel,BorderLayout.NORTH);
		getContentPane().add(retrieve,BorderLayout.CENTER);
		getContentPane().add(messagePanel,BorderLayout.SOUTH);		
	}
	/**
	 * Returns -1 when the query fails, so callers can see no id was found.
	 */
	private int getNextFileID() {
		int newFileID=-1;
		try {
			CachedResultSet numbers= ADBS.executeQuery("SELECT MAX(file_id) FROM apvdb.wsowner.hins_ws_header ");
					numbers.next();
					newFileID=numbers.getInt(1)+1;
		} catch (SQLException e) {
			messageWindow.info("Database SQL error = "+e.getMessage(), Color.red);
		}
		 return newFileID;
	}

	/**
	 * Rebuilds only when the header table has more rows than the chooser has items, so an equal or
	 * smaller count leaves the list unchanged. The two spaces after "File#" put the id at index 7,
	 * which Plot File and View File parse.
	 */
	public void updateDirectory() {		
		int noOfFiles=fileChooser.getItemCount();
		try {
			CachedResultSet directory= ADBS.executeQuery("SELECT file_id, scanner, file_date, file_desc FROM apvdb.wsowner.hins_ws_header ORDER BY file_id DESC");
			if (directory.getRowCount()>(noOfFiles)){							
				fileChooser.removeAllItems();
				StringBuffer entry=new StringBuffer();
				for (int i=0; i<(directory.size()); i+=1) {
						
						directory.next();
						 int fileNumber=directory.getShort(1);
						 int scanrNo=directory.getShort(2);
						 String date=directory.getString(3);
						 String text=directory.getString(4);
						 entry.delete(0, entry.length());
						 entry.append("File#  "+fileNumber+"  ");
						 entry.append("scanner="+scanrNo+"  ");
						 entry.append(date+"  ");
						 entry.append(text);
						fileChooser.addItem(entry.toString());
					}

					if (directory.size()==0){
						fileChooser.addItem("no files");
						}

				}
			    
			            	                      
			}
		catch (SQLException e) {
			messageWindow.info("Database SQL error ="+e.getMessage(), Color.red);
		}		
		
	}
	/**
	 * Returns the stored step count for the file, or 0 when the query fails.
	 */
	private int getSliceLength(int id) {
		int length =0;
		try {
			CachedResultSet sliceL= ADBS.executeQuery("SELECT steps from apvdb.wsowner.hins_ws_header where file_id ="+id);
			length=(new Double(sliceL.get(1).toString())).intValue();
		} catch (SQLException ex) {
			messageWindow.info("Database SQL error ="+ex.getMessage(), Color.red);
		}
		return length;
	}
	private int getSlices(int id) {
		int noSlices=0;
		try {
			CachedResultSet sliceNo= ADBS.executeQuery("SELECT slices from apvdb.wsowner.hins_ws_header where file_id ="+id);
			noSlices=(new Double(sliceNo.get(1).toString())).intValue();
		} catch (SQLException ex) {
			messageWindow.info("Database SQL error ="+ex.getMessage(), Color.red);
		}
		return noSlices;
	}

	/**
	 * The ten values come in the SELECT order, start first and d_cnt last; on a query error the
	 * array stays all zeros.
	 */
	private double[] getHeaderData(int id) {
		double[] headerData=new double[10];
		try {
			CachedResultSet header=ADBS.executeQuery("SELECT start, size, steps, shots, slices, width, t_avg, v_cnt,h_cnt,d_cnt from apvdb.wsowner.hins_ws_header where file_id = "+id);
			for (int i=0;i<10;i++){
				headerData[i]=(new Double(header.get(i+1).toString()));
			}
			
		} catch (SQLException e) {
			messageWindow.info("Database SQL error ="+e.getMessage(), Color.red);
		}
		
		
		return headerData;
	}
	/**
	 * Rows are split evenly into 20 slices, indexed [plane][slice][step] with planes v, h, d; 1000
	 * rows give 50 steps, and slice i, step j is row j + i * 50. Integer division drops leftover
	 * rows, and a query error returns null.
	 */
	private double[][][] getPlotData(int id) {
		double[][][] fileData = (double[][][]) null;
		int steps=0;
		try {
		CachedResultSet data=ADBS.executeQuery("SELECT v_val,h_val, d_val from apvdb.wsowner.hins_ws_data where file_id ="+id+" ORDER by slice_no,step");
		fileData=new double[3][20][data.getRowCount()/20];
		steps=data.getRowCount()/20;
		for (int i=0;i<20;i++){
			for (int j=0;j<steps;j++){
		fileData[0][i][j]=(new Double(data.get(j+i*steps,1).toString()));
		fileData[1][i][j]=(new Double(data.get(j+i*steps,2).toString()));
		fileData[2][i][j]=(new Double(data.get(j+i*steps,3).toString()));
			}
		}
		}catch (SQLException ex) {
			messageWindow.info("Database SQL error ="+ex.getMessage(), Color.red);
		}
		return fileData;
	}
	/**
	 * Returns [plane][stat][slice] with stats rms, amplitude and count; columns 1 to 3 are v, 4 to
	 * 6 h, 7 to 9 d. A row count other than 20 is reported but still loaded, and a query error
	 * returns null.
	 */
	private double[][][] getStatsData(int id) {
		double [][][] statData=(double[][][]) null;
		int steps=0;
		try {
			CachedResultSet data=ADBS.executeQuery(
					"SELECT v_rms,v_amp, v_cnt, h_rms, h_amp, h_cnt, d_rms, d_amp, d_cnt from apvdb.wsowner.hins_ws_stats where file_id ="+id+" ORDER by slice_no");
			statData = new double[3][3][data.getRowCount()];//(3 planes, 3 stats, slices)
		
			if (data.getRowCount()!=20){
		messageWindow.info("data.getRowCount()="+data.getRowCount()+"not the expected 20", Color.red);
			}
		for (int i=0;i<data.getRowCount();i++){
			for (int j=0;j<3;j++){
		statData[0][j][i]=(new Double(data.get(i,j+1).toString()));
		statData[1][j][i]=(new Double(data.get(i,j+4).toString()));
		statData[2][j][i]=(new Double(data.get(i,j+7).toString()));
			}
		}
		}catch (SQLException ex) {
			messageWindow.info("Database SQL error ="+ex.getMessage(), Color.red);
		}
		return statData;
	}
	private int getScannerNo(int id){
		int scannerNo=0;
		try {
			CachedResultSet scanner=ADBS.executeQuery("SELECT scanner from apvdb.wsowner.hins_ws_header where file_id = "+id);
			scannerNo=(new Double( scanner.get(1).toString())).intValue();
		} catch (SQLException ex) {
			messageWindow.info("Database SQL error = "+ex.getMessage(), Color.red);
		}
		return scannerNo;
	}
	/**
	 * Modal, so the save handler waits here until the user dismisses it.
	 */
	public void sendMessage(String message){
		JOptionPane.showMessageDialog(this, message);
	}


	/**
	 * Runs on the timer thread. It compares the largest file id with the chooser's item count,
	 * e.g. max id 42 with 40 items triggers a refresh, which then rebuilds only if there are more
	 * header rows than items.
	 */
	class Updater extends TimerTask {
		public void run() {
		    try {
                CachedResultSet directory= ADBS.executeQuery("SELECT max(file_id) FROM apvdb.wsowner.hins_ws_header");
                directory.next();
                int fileNumber=directory.getShort(1);
                	if (fileChooser.getItemCount()<fileNumber) {
                        updateDirectory();
                }	                      
            }
            catch (SQLException e) {
                messageWindow.info("Database SQL error ="+e.getMessage(), Color.red);
            } 
		}
	}
	/**
	 * Static so code without a reference to this frame can end the saving state.
	 */
	public static void saveDone() {
		savingFlag.setVisible(false);
	}
	/**
	 * True whenever the saving label is hidden, which is also its state before any save.
	 */
	public static boolean isSaveDone() {
		return !savingFlag.isVisible();
	}
}
