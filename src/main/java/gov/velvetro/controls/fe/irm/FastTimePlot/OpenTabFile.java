/*
 * Runs as a thread that lets the user choose a tab-delimited file and replays its recorded data
 * through the FTPFrame. The first line names a plot configuration file, which is loaded before the
 * plot starts, and may add a user name; the second line lists device names. The remaining rows are
 * parsed by the frame's plot type: types 0 and 1 carry timestamped readings and type 6 carries
 * saved waveforms. In movie mode rows are fed as live readings paced by their timestamps;
 * otherwise they fill jobControl's saved arrays and are redrawn once. setItems must be called
 * before start, and the stop flag is checked by the type 0 and 1 row loops and by waveform
 * playback.
 */
package gov.velvetro.controls.fe.irm.FastTimePlot;

import gov.velvetro.controls.daq.items.WhatDaq;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Arrays;
import java.util.Date;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

//===========================================================================

public class OpenTabFile extends Thread implements FTPConstants {
FTPFrame ftpFrame;
File file;
boolean stop = false;
boolean movie = false;
boolean loop = true;
Date timestamp;
long[] timestamps;
int savedWaveCount = 0;
int timestampSize = 0;
byte[] ssdn = new byte[] {0, 0, 0, 0, 0, 0, 0, 0};

//===========================================================================

public OpenTabFile(boolean s, boolean m) {
	// With ClassBugs tracing enabled, both constructor arguments are recorded and a trace is
	// printed.
	if(ClassBugs.isClassBugs()) {
		ClassBugs.arguments = new Object[2];
		ClassBugs.arguments[0] = s;
		ClassBugs.arguments[1] = m; 
		ClassBugs.printTrace(this.getClass(), "OpenTabFile");
		}

	// The first argument turns on paced replay, and the second makes waveform playback repeat.
	movie = s;
	loop = m;
	}

//=============================================================================

public void setItems(FTPFrame f) { ftpFrame = f; }

public void run() { openTabFile(); }

//---------------------------------------------------------------------------

void openTabFile() {
	JFileChooser fc = new JFileChooser();
	fc.addChoosableFileFilter(new TabFileFilter(".tab"));
	// If the chooser is cancelled, the thread ends with nothing read.
	if( fc.showOpenDialog(ftpFrame) == JFileChooser.APPROVE_OPTION) {
		file = fc.getSelectedFile();
		try {
			FileReader fr = new FileReader(file);
		    BufferedReader br = new BufferedReader(fr);
		    // An empty file leaves s null, so the split throws and the outer catch prints the
		    // trace.
		    String s = br.readLine();
		    String[] lineRead;
		    lineRead = s.split("\t"); //read tab delimited line from first line
		    ftpFrame.fileName = new String(lineRead[0].trim());
		    // When the file has no user name and the frame has none either, the frame asks for
		    // one.
		    if (lineRead.length > 1) ftpFrame.userName = lineRead[1].trim();
		    else if (ftpFrame.userName == null) ftpFrame.getUserName();
			try {
				// If the configuration cannot be loaded, the user is told and the method returns
				// before plotting starts.
				ftpFrame.openDBFile(new File(lineRead[0].trim()));
				} catch(Exception e) {
				JOptionPane.showMessageDialog(ftpFrame,
	    			"Cannot find plot configuration file.\nSave configuration for this data.",
	    			"Error", JOptionPane.ERROR_MESSAGE);
				return;
				}
			try { sleep(1000); } catch (Exception e) {}
	        ftpFrame.startPlot();
			ftpFrame.tabFile = true;
			if (movie) ftpFrame.toggleWidget(true);
			// The width of the x range, used only by type 6 to size sample buffers; e.g. xMin 0
			// and xMax 1000 give 1000.
			int numSamples = (int)(ftpFrame.xMax-ftpFrame.xMin);
			int rowNum = 0;
			s = br.readLine();
			String[] deviceNames = s.split("\t"); //read tab delimited line from second line
		    ftpFrame.jobControl.reset(deviceNames.length);
		    ftpFrame.jobControl.nameHT = ftpFrame.nameHT;
		    int i;
	        for(i=0; i<ftpFrame.nameHT.size(); i++) ftpFrame.jobControl.setBitSet(i);
			ftpFrame.hScalePanel.plotStopped = true;
			ftpFrame.newData = true;
			
			// Types other than 0, 1 and 6 read no data rows but still run the clean-up after the
			// switch.
			switch(ftpFrame.plotType) {
			
				case 0: {
			        timestamp = new Date();
			        long timeA = 0;
			        long timeB = 0;
			        long tstamp = 0;
			        while((s = br.readLine()) != null && !stop) {
			        	lineRead = s.split("\t");
				        // Each type 0 row holds one value per device name, followed by a
				        // millisecond timestamp in the last column.
				        tstamp = Long.parseLong(lineRead[lineRead.length-1]);
				        timestamp.setTime(tstamp);
				        int delta = 0;
				        // The first row fixes the start time; in movie mode each later row sleeps
				        // the gap from the previous row, e.g. 1000 then 1250 waits 250 ms.
				        if(timeA > 0) {
				        	delta = (int)(tstamp - timeA);
				        	timeA = tstamp;
				        	if(movie) { try { sleep(delta); } catch (Exception e) {}}
				        }
				        else {
				        	timeA = tstamp;
				        	ftpFrame.hScalePanel.startTime = new Date(tstamp);
				        	ftpFrame.hScalePanel.setDateTime(false, timestamp);
			        }
				        for(int i1=0; i1<ftpFrame.names.size(); i1++) {
				        	// Movie mode feeds each value as a live reading; otherwise the value
				        	// is stored at savedDataA[device][row].
				        	if(movie) {
					        	WhatDaq wd = new WhatDaq(0, 0, ftpFrame.names.get(i1), 0, 0, 0, 2, 0, 2, 2, 0,
														ssdn, 0, 0, 0, null, null, null);
									ftpFrame.jobControl.reading(wd, 0, 0, timestamp, null, new Double(lineRead[i1]));
									} else {
										ftpFrame.jobControl.savedDataA[i1][rowNum] = Double.parseDouble(lineRead[i1]);
										}
						}
				        rowNum++;
				        ftpFrame.hScalePanel.stopTime = new Date(tstamp);
				        ftpFrame.hScalePanel.setDateTime(true, timestamp);
			        	}
				        if(!movie) {
				        	ftpFrame.gridPanel.setOncePlus(false);
				        	// Points the redraw at the last stored row.
				        	ftpFrame.jobControl.dataIndex = rowNum-1;
				        	ftpFrame.jobControl.redrawData(ftpFrame.deviceCount, ftpFrame.rate,
										ftpFrame.xMax, ftpFrame.xMin);
						}
			    break; }
			
				case 1: {
					final int HOWMANY = 200;
					double[][] rows = new double[deviceNames.length][HOWMANY];
					long[][] times = new long[deviceNames.length][HOWMANY];
					long startTime = 0;
					int i1 = 0;
					
					while((s = br.readLine()) != null && !stop) {
						lineRead = s.split("\t");
						// each line holds value/time pairs
						for(int i2=0; i2<lineRead.length; i2++) {
							// Column 2k holds device k's value and column 2k+1 its time; the extra
							// increment of i2 makes each pass consume one pair, e.g. "1.5 1000 2.5
							// 1000" fills slot i1 of devices 0 and 1.
							rows[i2/2][i1] = Double.parseDouble(lineRead[i2++]);
						 	times[i2/2][i1] = Long.parseLong(lineRead[i2]);
						 }
						if(++i1 == HOWMANY) {
							for(int i4=0; i4<deviceNames.length; i4++) {
								// The post-increment pairs the name in header column 2k with
								// arrays k, so names are read from the header's even columns.
								ftpFrame.jobControl.plotFTPData(deviceNames[i4++], rows[i4/2], times[i4/2]);
								}
							i1 = 0;
							try {
								if(movie) {
									if(startTime == 0) startTime = times[0][0];
									// Between full batches, paced replay sleeps for the change in
									// device 0's first timestamp divided by 1000, in milliseconds;
									// the first batch waits zero.
									sleep((int)((times[0][0] - startTime) / 1000));
									startTime = times[0][0];
									}
								} catch (Exception e) { e.printStackTrace(); }
							}
						}
					// The final partial batch passes only the first i1 slots of each array.
					if(i1 > 0) {
						for(i=0; i<deviceNames.length; i++) {
						ftpFrame.jobControl.plotFTPData(deviceNames[i++], Arrays.copyOf(rows[i/2], i1), Arrays.copyOf(times[i/2], i1));
						}
					}
			    break; }
			
				case 6: {
					MemoryPlot mPlot = (MemoryPlot)ftpFrame.plotAdapter;
					mPlot.deviceCount = ftpFrame.names.size();
					mPlot.pointValues = new int[numSamples];
					mPlot.size = numSamples;
					// Holds up to 50 waves per device, each numSamples long, and one timestamp per
					// wave.
					ftpFrame.jobControl.savedWaveA = new double[ftpFrame.names.size()][50][numSamples];
					timestamps = new long[50];
					int i5 = 0;
					while((s = br.readLine()) != null) {
						lineRead = s.split("\t");
						if(savedWaveCount == 0) {
							// The first row fixes the wave count: 3 devices and 32 columns give
							// (32-2)/3 = 10 waves each. Row r then holds sample r of every wave,
							// grouped by device.
							savedWaveCount = (lineRead.length-2) / ftpFrame.names.size();
							ftpFrame.jobControl.savedWaveCount = savedWaveCount;
							timestampSize = savedWaveCount;
							}
						int i6 = 0;
						for(int i7 = 0; i7<ftpFrame.names.size(); i7++) {
							for(int i8 = 0; i8<savedWaveCount; i8++) {
								ftpFrame.jobControl.savedWaveA[i7][i8][rowNum] = new Double(lineRead[i6++]);
								}
							}
						// Only the first savedWaveCount rows supply a timestamp, read from the
						// column after the values, so wave i's time comes from row i.
						if(i5 < timestampSize) {
							try {
								timestamps[i5] = new Long(lineRead[i6]);
								i5++;
								}
								catch(Exception cfe) {
									ftpFrame.jobControl.showErrorDialog.showError(0, "File Format Bad!");
									// break leaves the row loop, and the rows read so far are
									// still played or redrawn.
									break;
								}
							}
						rowNum++;
						}
				if(movie) {
					ftpFrame.hScalePanel.plotStopped = false;
					// Playback starts at the first wave's time, and the plot is marked stopped
					// again once playback returns.
					ftpFrame.hScalePanel.startTime = new Date(timestamps[0]);
					playWaveforms();
					ftpFrame.hScalePanel.plotStopped = true;
				    	}
				    else {
				    	ftpFrame.jobControl.dataIndex = rowNum -1;
			        	ftpFrame.jobControl.redrawData(ftpFrame.deviceCount, ftpFrame.rate,
									ftpFrame.xMax, ftpFrame.xMin);
				    	}
						break;
							}
					}
			    // Clean-up runs after every plot type: it resets the frame's tabFile and
			    // useAcnetCalled flags and this thread's movie and loop flags.
			    br.close();
			    System.gc();
			    ftpFrame.menuItem_stateChanged(5, 14);
			    ftpFrame.tabFile = false;
			    movie = false;
			    loop = false;
			    ftpFrame.useAcnetCalled = false;
		    } catch(Exception e) { e.printStackTrace(); }
		}
	}

//-----------------------------------------------------------------------------

void playWaveforms() {
	// Each pass sends every device's wave i as one reading, and stop is checked before each wave.
	for(int i=0; i<savedWaveCount; i++) {
		if(stop) return;
		for(int i1 = 0; i1<ftpFrame.names.size(); i1++) {
			timestamp = new Date(timestamps[i]);
			ftpFrame.jobControl.readings(new WhatDaq(0, 0, ftpFrame.names.get(i1), 0, 0, 0, 2, 0, 2, 2, 0,
					ssdn, 0, 0, 0, null, null, null), 0, 0, timestamp, null,
					ftpFrame.jobControl.savedWaveA[i1][i]);
			try {
				// While jobControl.status is 0, the stop time is updated and the thread sleeps for
				// the gap to the next wave's timestamp; negative gaps and the last wave do not
				// wait.
				if(ftpFrame.jobControl.status == 0 && i < savedWaveCount-1) {
				 	int delta = (int)(timestamps[i+1] - timestamps[i]);
					ftpFrame.hScalePanel.stopTime = new Date(timestamps[i]);
					ftpFrame.hScalePanel.setDateTime(true, timestamp);
					if(delta >= 0) sleep(delta);
					}
				} catch (Exception e) { e.printStackTrace(); }
			}
		}
	// With loop set, the grid is cleared and playback restarts after 200 ms, repeating until stop
	// is set.
	if(loop) {
		ftpFrame.gridPanel.clearGrid();
		try { sleep(200); } catch (Exception e) { e.printStackTrace(); }
		playWaveforms();
		}
	}

//===========================================================================

}
