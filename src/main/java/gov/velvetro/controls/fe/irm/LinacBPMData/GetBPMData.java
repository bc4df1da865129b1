package gov.velvetro.controls.fe.irm.LinacBPMData;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.fe.irm.FastTimePlot.JobControl;
import gov.velvetro.controls.fe.irm.FastTimePlot.TabData;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JLabel;

/**
 * Background thread that starts a JobControl acquisition and polls it until more than pulseCount
 * pulses have arrived. It then computes four statistics per device, appends them after the
 * samples, and hands the result to the plot and the file writer.
 */
public class GetBPMData extends Thread {
	Vector <String> names;
	Hashtable<Object, Integer> nameHT;
	BPMDataFrame bpmDataFrame;
	JobControl jobControl;
	DaqUser daqUser;
	boolean stop = false;
	int event;
	int pulseCount;
	int deviceCount;
	double stdDev[];
	double errorStdDev[];
	JLabel statusLabel;

	public GetBPMData (BPMDataFrame bpmDataFrame, DaqUser daqUser)  {
		this.bpmDataFrame = bpmDataFrame;
		this.daqUser = daqUser;
		this.event = bpmDataFrame.event;
		this.pulseCount = bpmDataFrame.numOfPulses;
	}

	//----------------------------setDevices-----------------------------
	public void setDevices (Vector <String> names, Hashtable<Object, Integer> nameHT)  {
		this.names = names;
		this.nameHT = nameHT;
		// With selection 2, deviceCount follows hNames rather than names, so names may hold more
		// entries than deviceCount.
		if (bpmDataFrame.deviceSelection == 2) {
				deviceCount =bpmDataFrame.hNames.size();  //horizontal name count
		} else
			deviceCount =names.size();
	}

	//-----------------------------setLabel------------------------------
	public void  setStatusLabel(JLabel statusLabel) {
		this.statusLabel = statusLabel;
	}

	//-----------------------------run------------------------------------
	public void run ()  {
		this.jobControl = new JobControl(null);
		jobControl.setDataSize(names.size(), 1, 0);
		jobControl.dataIndex = 0;
		jobControl.startJob(names, nameHT, daqUser, event, 0);
		String string = new String ("Job Started");
		statusLabel.setText(string);
		// Gives the job a second to start before the first status update.
		try{Thread.sleep(1000);} catch (Exception e){}
		while (stop == false) {       //Loop waiting to get data
			string = new String ("Pluses Received "+jobControl.dataIndex);
			statusLabel.setText(string);
			// The loop ends only once dataIndex exceeds pulseCount, so at least pulseCount+1
			// pulses are counted. Until then the label is refreshed every 300 ms.
			if (jobControl.dataIndex <=this.pulseCount)  try{Thread.sleep(300);} catch (Exception e){}
			else  {stop = true; break;}
		}
		//stop the job
		jobControl.cancel();
		statusLabel.setText("Done");
		//for statistics
		double mean[] = new  double [names.size()];
		// Reused for every device; each device fills only the first pulseCount-1 slots.
		double chArray[] = new  double [pulseCount];
		double diffSum, diffMean[] = new  double [names.size()];
		stdDev = new  double [names.size()];
		errorStdDev = new  double [names.size()];
		//for standard deviation
		double sum;
		for (int i =0; i <names.size(); i++) {
			sum = 0;
			for (int j =0; j <pulseCount; j++)  {
				sum +=jobControl.savedDataA[i][j];
			}
			mean[i] = sum /pulseCount; //mean value of the BPM
			//diff error mean value
			diffSum = 0;
			int k = 0;
			// Differences are taken against the first pulse. For example, samples 5, 4, 6 give 1
			// and -1, with k = 2 and a mean of 0.
			for (int j =1; j <pulseCount; j++)  {
				chArray[k] = jobControl.savedDataA[i][0]-jobControl.savedDataA[i][j];
				diffSum +=chArray[k];
				 k++;
			}
			// With pulseCount 1, k is 0 and this double division yields NaN, as does errorStdDev.
			diffMean[i] = diffSum/ k; //diff mean value of the BPM
			sum = 0;
			for (int j =0; j <pulseCount; j++)  {
				sum +=Math.pow ((jobControl.savedDataA[i][j] -mean[i]), 2);
			}
			// Population deviation, dividing by N. For example, samples 1 and 3 have mean 2,
			// squared sum 2, and sqrt(2/2) = 1.
			stdDev[i] = Math.sqrt(sum/pulseCount); //standard deviation of the BPM
			//standard dev for diff values
			diffSum = 0;
			for (int j =0; j <k; j++)  {
				diffSum +=Math.pow ((chArray[j] -diffMean[i]), 2);
			}
			errorStdDev[i] = Math.sqrt(diffSum/k); //diff standard deviation of the BPM
			// Zero spread is read as no data. Identical samples also give zero differences, so
			// errorStdDev is already 0 here.
			if (stdDev[i] ==0) {
				//no data
				mean[i] =0;
				diffMean[i] =0;
			}
			// Each savedDataA row needs at least pulseCount+4 columns: the samples, then mean,
			// stdDev, diff mean and diff stdDev.
			jobControl.savedDataA[i] [pulseCount] = mean[i];       //save mean value
			jobControl.savedDataA[i] [pulseCount+1] = stdDev[i]; //save standard deviation
			jobControl.savedDataA[i] [pulseCount+2] = diffMean[i]; //save mean diff
			jobControl.savedDataA[i] [pulseCount+3] = errorStdDev[i]; //save standard deviation diff
		}
		// From here dataIndex counts the samples plus the four statistics columns.
		jobControl.dataIndex=pulseCount+4;
		//update the widgets
		bpmDataFrame.toggleWidget(stop);
		//display the plot
		bpmDataFrame.showPlot();
		//save data in file
		saveData ();
	}

	//-----------------------saveData -------------------------------------
	public void saveData ()  {
		// The file is written on its own thread, started after the plot is shown.
		new TabData (null, "LinacBPM", 0, names, jobControl, true, ".xls").start();
	}
}
