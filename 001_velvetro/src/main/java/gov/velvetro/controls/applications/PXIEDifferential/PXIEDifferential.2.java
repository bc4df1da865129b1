package gov.velvetro.controls.applications.PXIEDifferential;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.ReadingJob;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

/**
 * Main frame for the differential orbit display. It keeps several periodic reading jobs, one per
 * device group, and collects their readings into text buffers that filename2 writes out as files.
 * Every job it creates is disposed in safeClose.
 */
public class PXIEDifferential extends JControlsFrame implements DbServer.Constants
{

	StringBuffer Ref1 = new StringBuffer();
	StringBuffer Ref2 = new StringBuffer();
	StringBuffer Ref = new StringBuffer();
	StringBuffer dipolef = new StringBuffer();
	StringBuffer Quadsf = new StringBuffer();
	StringBuffer RFCavitiesf = new StringBuffer();
	StringBuffer sb46 = new StringBuffer();

	StringBuffer config = new StringBuffer();

	JFileChooser chooser = new JFileChooser();

	JLabel timeLabel;
	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE d-MMM-yyyy HH:mm:ss");
	final DaqClient daqClient;
	ReadingJob periodicReadingJob;
	ReadingJob periodicReadingJob1;
	ReadingJob periodicReadingJob2;
	ReadingJob periodicReadingJob3;
	ReadingJob MonitorperiodicReadingJob;
	ReadingJob QuadperiodicReadingJob;
	ReadingJob CavperiodicReadingJob;
	ReadingJob periodicReadingQuadJob;
	ReadingJob periodicReadingRFJob;
	ReadingJob periodicReadingJob2R;
	DMQDeviceReadingCallback dmqDeviceReadingCallbackPeriodic = new DMQDeviceReadingCallback();
	Hashtable<String, DataPoint> periodicReadings = new Hashtable<>();
	Hashtable<String, DataPoint> periodicReadings3 = new Hashtable<>();
	ArrayList<String> dev = new ArrayList<>();
	ArrayList<String> fun = new ArrayList<>();
	ArrayList<String> xBPM = new ArrayList<>();
	ArrayList<String> yBPM = new ArrayList<>();
	double[] inVal;
	String[] correctors;
	String[] Quads;
	String[] deviceNames;
	String[] MonitorNames;
	String[] RFCAVs;
	int numQuads;
	int numCorrectors;
	int numRFCav;
	static JButton WriteToFile;
	static JButton LEBTButton;
	static JButton MEBTButton;
	int numDevices;
	int numMonitorDevices;
	JLabelFixedSize[] dataFields;
	JLabelFixedSize[] dataFields3;
	NumberFormat nf = new DecimalFormat("###.######");

	public void filename2()
	{
		JButton button = new JButton();
		// A null directory makes JFileChooser start in the user's default directory.
		chooser.setCurrentDirectory(null);
		chooser.setDialogTitle("Job directory");
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		// If the dialog is cancelled, nothing is written and none of the buffers are cleared.
		if (chooser.showOpenDialog(button) != JFileChooser.APPROVE_OPTION)
		{
			return;
		}
		String path = chooser.getSelectedFile().getPath();
		System.out.println(chooser.getSelectedFile());

		//config

		try
		{

			// FileWriter with append false overwrites any existing file of the same name in the
			// chosen directory.
			String st = path + File.separator + "OptiMfile.opt";
			PrintWriter out = new PrintWriter(new FileWriter(st, false));
			out.print(config);
			out.close();
		}
		catch (IOException e)
		{
			// Exception handling
			System.out.println(e);
		}

		//Y BPMs
		try
		{
			// File numbers follow list positions. Three entries give YDiffOrb0.dat to
			// YDiffOrb2.dat. An IOException stops the rest of this group but not the groups that
			// follow.
			for (int i = 0; i < yBPM.size(); i++)//YDiffOrb
			{
				String st = path + File.separator + "YDiffOrb" + String.valueOf(i) + ".dat";
				PrintWriter out = new PrintWriter(new FileWriter(st, false));
				out.print(yBPM.get(i));
				out.close();
			}
		}
		catch (IOException e)
		{
			// Exception handling
			System.out.println(e);

		}
		//X BPMS
		try
		{
			for (int i = 0; i < xBPM.size(); i++)//XDiffOrb
			{
				String st = path + File.separator + "XDiffOrb" + String.valueOf(i) + ".dat";
				PrintWriter out = new PrintWriter(new FileWriter(st, false));
				out.print(xBPM.get(i));
				out.close();
			}
		}
		catch (IOException e)
		{
			// Exception handling
			System.out.println(e);
		}

		//XY BPMS CSV

		try
		{
			for (int i = 0; i < fun.size(); i++)//DiffOrb
			{
				String st = path + File.separator + "DiffOrb" + String.valueOf(i) + ".csv";
				PrintWriter out = new PrintWriter(new FileWriter(st, false));
				out.print(fun.get(i));
				out.close();
			}
		}
		catch (IOException e)
		{
			// Exception handling
			System.out.println(e);
		}

		//REF ORB
		try
		{
			String st = path + File.separator + "RefOrb1.csv";
			PrintWriter out = new PrintWriter(new FileWriter(st, false));
			out.print(Ref1);
			out.close();
		}
		catch (IOException e)
		{
			// Exception handling
			System.out.println(e);
		}

		try
		{

			String st = path + File.separator + "RefOrb2.csv";
			PrintWriter out = new PrintWriter(new FileWriter(st, false));
			out.print(Ref2);
			out.close();
		}
		catch (IOException e)
		{
			// Exception handling
			System.out.println(e);
		}

		try
		{

			String st = path + File.separator + "RefOrb.csv";
			PrintWriter out = new PrintWriter(new FileWriter(st, false));
			out.print(Ref);
			out.close();
		}
		catch (IOException e)
		{
			// Exception handling
			System.out.println(e);
		}

		//dipole

		try
		{

			String st = path + File.separator + "dipole.csv";
			PrintWriter out = new PrintWriter(new FileWriter(st, false));
			out.print(dipolef);
			out.close();
		}
		catch (IOException e)
		{
			// Exception handling
			System.out.println(e);
		}

		//Quads

		try
		{

			String st = path + File.separator + "Quads.csv";
			PrintWriter out = new PrintWriter(new FileWriter(st, false));
			out.print(Quadsf);
			out.close();
		}
		catch (IOException e)
		{
			// Exception handling
			System.out.println(e);
		}

		//RF Cavities

		try
		{

			String st = path + File.separator + "RFCav.csv";
			PrintWriter out = new PrintWriter(new FileWriter(st, false));
			out.print(RFCavitiesf);
			out.close();
		}
		catch (IOException e)
		{
			// Exception handling
			System.out.println(e);
		}

		// Clearing runs whether or not the writes above succeeded, and it disables WriteToFile
		// until new data is collected.
		fun.clear();
		xBPM.clear();
		yBPM.clear();
		dipolef.delete(0, dipolef.length());
		Quadsf.delete(0, Quadsf.length());
		RFCavitiesf.delete(0, RFCavitiesf.length());
		Ref.delete(0, Ref.length());
		Ref2.delete(0, Ref2.length());
		Ref1.delete(0, Ref1.length());
		WriteToFile.setEnabled(false);
	}

	public void energyscanfile()
	{
		/********************************************************************************************************************************
		 * WRITE Energe Scan specific info here
		 */
		StringBuffer config = new StringBuffer();
		config.append("P_MTOF,P:MTOCOF,P:M2XB1Q");
		try
		{
			// Append to the selected file
			PrintWriter out = new PrintWriter(new FileWriter(chooser.getSelectedFile(), true));

			out.print(System.getProperty("line.separator") + config + System.getProperty("line.separator"));
			//Close the output stream

			out.close();
		}
		catch (IOException e)
		{
			// Exception handling
			System.out.println(e);
		}

		/**********************************************************************************************************************************
		 * END OF ENERGY SCAN PORTION
		 */
	}

	JPanel LinesPanel;
	JPanel frameOverallPanel;

	//Component initialization
	public void jbInit() throws Exception
	{
		UIManager.put("FermiTextAreaUI", "gov.velvetro.controls.tools.dialogs.UI.BasicFermiJTextAreaUI");

		this.setTitle("PXIE MEBT");
		this.getContentPane().setLayout(new BorderLayout());

		// This local variable shadows the field of the same name. The field is only assigned at
		// the end of jbInit.
		JPanel frameOverallPanel = new JPanel(new BorderLayout());
		this.getContentPane().add(frameOverallPanel);

		JPanel mainPanel = new JPanel(new BorderLayout());
		frameOverallPanel.add(mainPanel, BorderLayout.NORTH);

		JPanel frameTitlePanel = new JPanel();
		GridBagLayout gridBagLayout = new GridBagLayout();
		frameTitlePanel.setLayout(gridBagLayout);
		GridBagConstraints constraints = new GridBagConstraints();

		mainPanel.add(frameTitlePanel, BorderLayout.NORTH);

		JPanel titlePanel = new JPanel();
		titlePanel.setLayout(new BorderLayout());
		JLabel l = new JLabel("PXIE-Differential-Orbit");
		Font f = l.getFont();
		l.setFont(f.deriveFont(f.getSize() + 12f));
		titlePanel.add(l, BorderLayout.CENTER);

		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.anchor = GridBagConstraints.CENTER;
		gridBagLayout.setConstraints(titlePanel, constraints);
		frameTitlePanel.add(titlePanel);

		timeLabel = new JLabel("No Data Yet");

		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.gridwidth = 1;
		constraints.anchor = GridBagConstraints.CENTER;
		gridBagLayout.setConstraints(timeLabel, constraints);
		frameTitlePanel.add(timeLabel);

		constraints.gridx = 0;
		constraints.gridy = 2;
		constraints.gridwidth = 1;
		constraints.anchor = GridBagConstraints.CENTER;

		LinesPanel = new JPanel();
		LinesPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue),
				"Lines Panel", TitledBorder.CENTER, TitledBorder.TOP));
		mainPanel.add(LinesPanel, BorderLayout.CENTER);

		JPanel LinePanel = new JPanel();
		LinesPanel.add(LinePanel, BorderLayout.CENTER);

		JPanel linebuttons = new JPanel();
		linebuttons.setLayout(new FlowLayout());

		LEBTButton = new JButton("LEBT");
		MEBTButton = new JButton("MEBT");

		// Both line buttons share one LineAction instance, so that listener has to tell them apart
		// by event source.
		LineAction lact = new LineAction();
		LEBTButton.addActionListener(lact);
		MEBTButton.addActionListener(lact);

		linebuttons.add(LEBTButton);
		linebuttons.add(MEBTButton);

		LinePanel.add(linebuttons);

		this.frameOverallPanel = frameOverallPanel;
	}

	/*****************************************************************************
	 * Critical Shutdown code
	 */
	//Release resources upon exit
	protected void safeClose()
	{
		if (null != periodicReadingJob)
		{
			periodicReadingJob.dispose();
		}

		if (null != periodicReadingJob1)
		{
			periodicReadingJob1.dispose();
		}

		if (null != periodicReadingJob2)
		{
			periodicReadingJob2.dispose();
		}

		if (null != periodicReadingJob3)
		{
			periodicReadingJob3.dispose();
		}

		if (null != MonitorperiodicReadingJob)
		{
			MonitorperiodicReadingJob.dispose();
		}

		if (null != QuadperiodicReadingJob)
		{
			QuadperiodicReadingJob.dispose();
		}

		if (null != CavperiodicReadingJob)
		{
			CavperiodicReadingJob.dispose();
		}

		if (null != periodicReadingQuadJob)
		{
			periodicReadingQuadJob.dispose();
		}

		if (null != periodicReadingRFJob)
		{
			periodicReadingRFJob.dispose();
		}

		if (null != periodicReadingJob2R)
		{
			periodicReadingJob2R.dispose();
		}

		try
		{
			// Exceptions from the client are swallowed so that super.safeClose always runs. The
			// jobs are disposed before the client they were created from.
			daqClient.dispose();
		}
		catch (Exception e)
		{
		}

		System.out.println("Application safe close");

		super.safeClose();
	}

	void setupPeriodic()
	{
		// Disposing the old job first means a repeat call replaces the subscription instead of
		// leaving a second job running with its own callback. The same pattern is used in every
		// setup method below.
		if (null != periodicReadingJob)
		{
			periodicReadingJob.dispose();
		}

		String suffix = "@p,100m,f";
		// The HashSet collapses duplicate names, so a device listed twice is requested only once.
		Set<String> readingSet = new HashSet<String>();
		for (int i = 0; i < numDevices; ++i)
		{
			String decl = deviceNames[i] + suffix;
			readingSet.add(decl);
		}

		periodicReadingJob = daqClient.createReadingJob(readingSet);
		periodicReadingJob.addDataCallback(dmqDeviceReadingCallbackPeriodic);

	}

	void setupPeriodicMonitor()
	{
		if (null != MonitorperiodicReadingJob)
		{
			MonitorperiodicReadingJob.dispose();
		}

		String suffix = "@p,100m,f";
		Set<String> readingSet = new HashSet<String>();
		for (int i = 0; i < numMonitorDevices; ++i)
		{
			String decl = MonitorNames[i] + suffix;
			readingSet.add(decl);
		}

		MonitorperiodicReadingJob = daqClient.createReadingJob(readingSet);
		MonitorperiodicReadingJob.addDataCallback(new DeviceReadingCallback4());

	}

	void setupPeriodicQuad()
	{
		if (null != QuadperiodicReadingJob)
		{
			QuadperiodicReadingJob.dispose();
		}

		String suffix = "@p,100m,f";
		Set<String> readingSet = new HashSet<String>();
		for (int i = 0; i < numQuads; ++i)
		{
			// setCharAt(1, '_') replaces the second character of each name, so every entry in
			// Quads needs at least two characters or this throws StringIndexOutOfBoundsException.
			// For example, "A:B" becomes "A_B". setupPeriodicQuadR requests the same names
			// unchanged.
			StringBuffer sb1 = new StringBuffer(new String(Quads[i]));
			sb1.setCharAt(1, '_');

			String dev_RQ = sb1.toString();
			String decl = dev_RQ + suffix;
			readingSet.add(decl);
		}

		QuadperiodicReadingJob = daqClient.createReadingJob(readingSet);
		QuadperiodicReadingJob.addDataCallback(new DeviceReadingCallback5());

	}

	void setupPeriodicCavities()
	{
		if (null != CavperiodicReadingJob)
		{
			CavperiodicReadingJob.dispose();
		}

		String suffix = "@p,100m,f";
		Set<String> readingSet = new HashSet<String>();
		for (int i = 0; i < numRFCav; ++i)
		{
			StringBuffer sb1 = new StringBuffer(new String(RFCAVs[i]));
			sb1.setCharAt(1, '_');

			String dev_RQ = sb1.toString();
			String decl = dev_RQ + suffix;
			readingSet.add(decl);
		}

		CavperiodicReadingJob = daqClient.createReadingJob(readingSet);
		CavperiodicReadingJob.addDataCallback(new DeviceReadingCallback6());

	}

	void setupPeriodic2()
	{
		if (null != periodicReadingJob2)
		{
			periodicReadingJob2.dispose();
		}

		// This suffix ends in "t", while every other setup method here uses "f". The corrector
		// names also get the underscore form here, while setupPeriodic2R requests them unchanged.
		String suffix = "@p,100m,t";
		Set<String> readingSet = new HashSet<String>();
		for (int i = 0; i < numCorrectors; ++i)
		{
			StringBuffer sb1 = new StringBuffer(new String(correctors[i]));
			sb1.setCharAt(1, '_');

			String dev_RQ = sb1.toString();
			String decl = dev_RQ + suffix;
			readingSet.add(decl);
		}

		periodicReadingJob2 = daqClient.createReadingJob(readingSet);
		periodicReadingJob2.addDataCallback(new DeviceReadingCallback1());

	}

	void setupPeriodic2R()
	{
		if (null != periodicReadingJob2R)
		{
			periodicReadingJob2R.dispose();
		}

		String suffix = "@p,100m,f";
		Set<String> readingSet = new HashSet<String>();
		for (int i = 0; i < numCorrectors; ++i)
		{
			String decl = correctors[i] + suffix;
			readingSet.add(decl);
		}

		periodicReadingJob2R = daqClient.createReadingJob(readingSet);
		periodicReadingJob2R.addDataCallback(new DeviceReadingCallback1R());

	}

	void setupPeriodic1()
	{
		if (null != periodicReadingJob1)
		{
			periodicReadingJob1.dispose();
		}

		String suffix = "@p,100m,f";
		Set<String> readingSet = new HashSet<String>();
		for (int i = 0; i < dev.size(); ++i)
		{
			String decl = dev.get(i) + suffix;
			readingSet.add(decl);
		}

		periodicReadingJob1 = daqClient.createReadingJob(readingSet);
		periodicReadingJob1.addDataCallback(new DeviceReadingCallback());

	}

	void setupPeriodicQuadR()
	{
		if (null != periodicReadingQuadJob)
		{
			periodicReadingQuadJob.dispose();
		}

		String suffix = "@p,100m,f";
		Set<String> readingSet = new HashSet<String>();
		for (int i = 0; i < numQuads; ++i)
		{
			String decl = Quads[i] + suffix;
			readingSet.add(decl);
		}

		periodicReadingQuadJob = daqClient.createReadingJob(readingSet);
		periodicReadingQuadJob.addDataCallback(new QDeviceReadingCallback5());

	}

	void setupPeriodicRFR()
	{
		if (null != periodicReadingRFJob)
		{
			periodicReadingRFJob.dispose();
		}

		String suffix = "@p,100m,f";
		Set<String> readingSet = new HashSet<String>();
		for (int i = 0; i < numRFCav; ++i)
		{
			String decl = RFCAVs[i] + suffix;
			readingSet.add(decl);
		}

		periodicReadingRFJob = daqClient.createReadingJob(readingSet);
		periodicReadingRFJob.addDataCallback(new RFDeviceReadingCallback6());

	}

	void setupPeriodic3()
	{
		if (null != periodicReadingJob3)
		{
			periodicReadingJob3.dispose();
		}

		String suffix = "@p,100m,f";
		Set<String> readingSet = new HashSet<String>();
		for (int i = 0; i < dev.size(); ++i)
		{
			// The underscored names built here must match the keys that DisplayUpdater3 and disc
			// build the same way to look up periodicReadings3. If this rewrite changes, both of
			// those lookups have to change with it.
			StringBuffer sb1 = new StringBuffer(new String(dev.get(i)));
			sb1.setCharAt(1, '_');

			String dev_RQ = sb1.toString();
			String decl = dev_RQ + suffix;
			readingSet.add(decl);
		}

		periodicReadingJob3 = daqClient.createReadingJob(readingSet);
		periodicReadingJob3.addDataCallback(new DeviceReadingCallback3());

	}

	class DisplayUpdater extends TimerTask
	{
		public void run()
		{
			timeLabel.setText(simpleDateFormat.format(new Date()));
			String date = simpleDateFormat.format(new Date());

			for (int i = 0; i < numDevices; ++i)
			{
				DataPoint dp;
				// Only the table lookup is done under the table's monitor. Formatting and label
				// updates happen after the lock is released.
				synchronized (periodicReadings)
				{
					dp = periodicReadings.get(deviceNames[i]);
				}
				if (dp == null)
				{
					dataFields[i].setText("NA");
					dataFields[i].setForeground(Color.orange);
				}
				else
				{
					// A non-zero error code shows "Error" and moves to the next device, so the
					// reading of that DataPoint is never displayed.
					if (dp.error != 0)
					{
						dataFields[i].setText("Error");
						dataFields[i].setForeground(Color.red);
						continue;
					}
					// With the "###.######" pattern a value keeps at most six decimals. For
					// example, 1.23456789 gives "1.234568", and 0 gives "0", which is then padded
					// to "  0".
					String ds = nf.format(dp.reading);

					//make formatting consistent
					if (ds.length() <= 1)
					{
						ds = "  " + ds;
					}
					dataFields[i].setText(ds);
					dataFields[i].setForeground(Color.blue);

				}
			}
		}
	}

	class DisplayUpdater3 extends TimerTask
	{
		public void run()
		{
			timeLabel.setText(simpleDateFormat.format(new Date()));
			String date = simpleDateFormat.format(new Date());

			for (int i = 0; i < dev.size(); ++i)
			{
				DataPoint dp3;
				synchronized (periodicReadings3)
				{

					StringBuffer sb1 = new StringBuffer(new String(dev.get(i)));
					sb1.setCharAt(1, '_');

					String dev_RQ = sb1.toString();
					dp3 = periodicReadings3.get(dev_RQ);
				}
				if (dp3 == null)
				{
					dataFields3[i].setText("NA");
					dataFields3[i].setForeground(Color.orange);
				}
				else
				{
					if (dp3.error != 0)
					{
						dataFields3[i].setText("Error");
						dataFields3[i].setForeground(Color.red);
						continue;
					}
					String ds = nf.format(dp3.reading);

					//make formatting consistent
					if (ds.length() <= 1)
					{
						ds = "  " + ds;
					}

					// Only the reading whose count equals 1 is stored in inVal, so later readings
					// never overwrite it. inVal and dataFields3 need at least dev.size() entries.
					if (dp3.count == 1)
					{

						inVal[i] = dp3.reading;
					}

					dataFields3[i].setText(ds);
					dataFields3[i].setForeground(Color.blue);

				}
			}

		}
	}

	public void disc(double x[], double y[][], int ang)
	{

		for (int i = 0; i < dev.size(); ++i)
		{
			DataPoint dp3;
			synchronized (periodicReadings3)
			{

				StringBuffer sb1 = new StringBuffer(new String(dev.get(i)));
				sb1.setCharAt(1, '_');

				String dev_RQ = sb1.toString();
				dp3 = periodicReadings3.get(dev_RQ);
			}
			if (dp3 == null)
			{
				dataFields3[i].setText("NA");
				dataFields3[i].setForeground(Color.orange);
			}
			else
			{
				if (dp3.error != 0)
				{
					dataFields3[i].setText("Error");
					dataFields3[i].setForeground(Color.red);
				}
				else
				{
					String ds = nf.format(dp3.reading);

					//make formatting consistent
					if (ds.length() <= 1)
					{
						ds = "  " + ds;
					}

					dataFields3[i].setText(ds);
					dataFields3[i].setForeground(Color.blue);
				}
			}
			if (dev.size() == 1)
			{
				sb46.append(nf.format(dp3.reading) + ",");
			}
			else
			{
				sb46.append(nf.format(dp3.reading) + ",");
			}
		}

		for (int i = 0; i < numDevices; ++i)
		{
			DataPoint dp;
			synchronized (periodicReadings)
			{
				dp = periodicReadings.get(deviceNames[i]);
			}
			if (dp == null)
			{
				dataFields[i].setText("NA");
				dataFields[i].setForeground(Color.orange);
			}
			else
			{
				// An errored device skips the y/x update and its CSV columns, so that row of sb46
				// is two fields shorter.
				if (dp.error != 0)
				{
					dataFields[i].setText("Error");
					dataFields[i].setForeground(Color.red);
					continue;
				}
				String ds = nf.format(dp.reading);

				// y keeps the latest reading for angle ang, and x accumulates a running sum across
				// calls. For example, readings of 1.0, 1.5 and 2.0 on three calls add 4.5 to x[i].
				// x needs numDevices entries and y needs at least ang + 1 rows.
				y[ang][i] = dp.reading;

				x[i] = x[i] + dp.reading;

				//make formatting consistent
				if (ds.length() <= 1)
				{
					ds = "  " + ds;
				}
				dataFields[i].setText(ds);
				dataFields[i].setForeground(Color.blue);
				// Each good device adds a count,reading pair, and the row is closed with a newline
				// after the loop.
				sb46.append(nf.format(dp.count) + "," + nf.format(dp.reading) + ",");

			}
		}

		sb46.append('\n');
	}

	/********************************************************************************************************
	 * This is the dataPoint object. It is the basic entity for data
	 * 
	 */
	class DataPoint
	{
		public int error;
		public double reading;
		public long count;

		DataPoint(int error, double reading, long count)
		{
			this.error = error;
			this.reading = reading;
			this.count = count;
		}

	}

}
