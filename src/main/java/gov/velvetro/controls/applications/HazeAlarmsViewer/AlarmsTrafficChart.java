package gov.velvetro.controls.applications.HazeAlarmsViewer;

import cern.jdve.Chart;
import cern.jdve.Style;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.renderer.BarChartRenderer;
import cern.jdve.scale.TimeStepsDefinition;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.SwingWorker;
import javax.swing.Timer;

public class AlarmsTrafficChart extends Chart implements ActionListener {
	private SimpleDateFormat DateOutFormat = new SimpleDateFormat("dd-MMM-yyyy-HH:mm");
	private DateFormat DateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss.SSS");
	private double[][] ProblemAlarmTrafficData;
	private Integer AlarmsSum;
	private TrafficData[] ProblemTrafficData;
	public static Integer max_problems = 5;
	public static Timer RefreshAlarmsTrafficTimer;
	private BarChartRenderer AlarmsTraffic;
	private Integer Flag;
	public static Chart chart;




	public AlarmsTrafficChart() {
		// refresh data every 5 minutes
		RefreshAlarmsTrafficTimer = new Timer(300000, this);
		// The first refresh comes 5 minutes after construction. The initial load is done by the
		// worker below.
		RefreshAlarmsTrafficTimer.setInitialDelay(300000);
		RefreshAlarmsTrafficTimer.setRepeats(true);
		RefreshAlarmsTrafficTimer.start();

		System.out.println("AlarmsTraffic initialized.");

		new SwingWorker<Void, Void>() {
			@Override
			protected Void doInBackground() throws Exception {
				AlarmTrafficChartSetup();
				return null;
			}
			@Override
			public void done() {
				// refresh the chart here
				repaint();
				validate();
			}
		}.execute();
	}

	public void AlarmTrafficChartSetup(){
		// Setup the chart
		AlarmsTraffic = new BarChartRenderer();
		// The array length is fixed here. A later refresh with a larger max_problems would index
		// past it.
		ProblemTrafficData = new TrafficData[max_problems];

		Flag=0;
		UpdateDataSets();

		setLegendVisible(true);

		TimeStepsDefinition timeSteps = new TimeStepsDefinition();
		// One hour in milliseconds.
		timeSteps.setSubStepUnit(3600000L);
		getXScale().setStepsDefinition(timeSteps);

		getYAxis(0).setMin(0);
		getYScale(0).setTitle("Alarm Postings");
		getYScale(0).getTitleRenderer().setRotation(90);
		getYScale(0).getTitleRenderer().setFont(new Font("Arial", Font.BOLD, 12));
		getYScale(0).setVisible(true);

		getArea().setStyle(new Style(Color.BLACK, Color.WHITE));
		getXScale().setLabelRotation(45);
		setAntiAliasingText(true);
		setAntiAliasing(true);

		addInteractor(207);
		addRenderer(0, AlarmsTraffic);

		// Renderers are added from the last series, which has the largest running sum, down to the
		// first.
		for(int i = max_problems - 1; i >= 0; i--){
			addRenderer(ProblemTrafficData[i].trafficRenderer);
		}

	}

	private void UpdateDataSets(){
		GenerateProblemAlarms();
		if (AlarmsSum == null) {
			// no data this time; the chart keeps what it shows
			return;
		}

		ProblemAlarmTrafficData = new double[max_problems][24];
		double[] x =  GenerateAlarmTrafficX(); 	// get all the x-values (time)

		for(int i=0; i<max_problems; i++){
			ProblemTrafficData[i].y=new double[24];
			ProblemTrafficData[i].x=new double[24];
			ProblemTrafficData[i].x = x; 	// array stores x-values (time of measurements; the same for all sets)
			// Series i+1 sums rows 0 to i of ProblemAlarmTrafficData, filled by earlier passes, so
			// this loop must run upward from 0.
			if (ProblemTrafficData[i].name != null) // the server may list fewer alarms than max_problems
				ProblemTrafficData[i].y = GenerateProblemAlarmTrafficY(i+1);
			ProblemTrafficData[i].dataSet = new DefaultDataSet(ProblemTrafficData[i].name + ": " + ProblemTrafficData[i].counts, ProblemTrafficData[i].x, ProblemTrafficData[i].y);

			ProblemTrafficData[i].trafficRenderer.setDataSet(ProblemTrafficData[i].dataSet);

		}

		// Subtract the alarms of the 5(or set by user) problems from total alarms 
		int temp = AlarmsSum;
		for(int i=0; i<max_problems; i++){
			if (ProblemTrafficData[i].counts != null) temp=temp-ProblemTrafficData[i].counts;
		}
		// The top alarms are subtracted only in this legend label. The bars come from
		// GenerateAlarmTrafficY.
		AlarmsTraffic.setDataSet(new DefaultDataSet("All Other Alarms: " + temp, GenerateAlarmTrafficX(), GenerateAlarmTrafficY()));

	}

	private void GenerateProblemAlarms(){
		// Flag is 0 for the initial load and 1 for timer refreshes.
		System.out.println("Generating Problem Alarms... " + Flag);

		for(int i=0; i<max_problems; i++){
			TrafficData previous = ProblemTrafficData[i];
			ProblemTrafficData[i]=new TrafficData();
			// keep the renderer that is already on the chart
			ProblemTrafficData[i].trafficRenderer = (previous != null) ? previous.trafficRenderer : new BarChartRenderer();
		}
		System.out.println("traffic data initialized");

		AlarmsSum = null;
		try {
			// contact the data server for the alarms posted most often in the last 24 hours
			URL acl1 = new URL("https://alarms.example/cgi-bin/acl.pl?acl=alarm_log/interval=24hr/max_count=" + max_problems);

			URLConnection ProblemAlarmsConnection = acl1.openConnection();

			BufferedReader in = new BufferedReader(new InputStreamReader(ProblemAlarmsConnection.getInputStream()));

			String s = "";
			String temp = "";
			// loop through alarms
			for (int i=0; i!=max_problems; i++) {
				temp=in.readLine();
				if (temp == null) {
					break;
				}
				// format is : ALMNAME             NUMBER
				ProblemTrafficData[i].name= temp.substring(0, 15).replaceAll("\\s", ""); //alarm
				ProblemTrafficData[i].counts = Integer.parseInt(temp.substring(16, 28).replaceAll("\\s", ""));
			}

			// contact the data server for the total alarm count of the last 24 hours
			URL acl2 = new URL("https://alarms.example/cgi-bin/acl.pl?acl=alarm_log/interval=24hr/count_only");
			URLConnection TopAlarmsConnection = acl2.openConnection();

			BufferedReader in2 = new BufferedReader(new InputStreamReader(TopAlarmsConnection.getInputStream()));

			// only one line is read in this case
			s = in2.readLine();

			// the count is the line without its last 36 characters
			AlarmsSum = Integer.parseInt(s.substring(0, s.length() - 36));

		}catch(FileNotFoundException e){
			e.printStackTrace();       
		}catch(IOException e){
			e.printStackTrace();
		}

	}

	private double[] GenerateProblemAlarmTrafficY(int i){
		double temp = 0;
		Vector<String> s = new Vector<String>();
		double[] y = new double[24];
		// generate a set of alarms for a single (5 by default) issue

		// contact the data server once per hour of the last 24 hours
		for(int h=24; h>=1; h--){

			Calendar calstart = Calendar.getInstance();
			calstart.add(Calendar.HOUR, -(h));
			String hourstart = DateOutFormat.format(calstart.getTime());

			Calendar calend = Calendar.getInstance();
			calend.add(Calendar.HOUR, -(h-1));
			String hourend = DateOutFormat.format(calend.getTime());

			try {
				URL acl = new URL("https://alarms.example/cgi-bin/acl.pl?acl=alarm_log/start='" + hourstart + "'/end='" + hourend + "'/counts_only+" + ProblemTrafficData[i-1].name);
				URLConnection ProblemAlarmTrafficConnection = acl.openConnection();

				BufferedReader in = new BufferedReader(new InputStreamReader(ProblemAlarmTrafficConnection.getInputStream()));

				String temps = new String(in.readLine());
				// the count is the line without its last 35 characters
				s.add(temps.substring(0, temps.length() - 35));

			}catch(FileNotFoundException e){
				s.add("");
				e.printStackTrace();          
			}catch(IOException e){
				s.add("");
				e.printStackTrace();
			}

		}

		// parse the array
		for(int g=23; g>=0; g--){
			try{
				// An hour whose reply is not a number is plotted as 0.
				ProblemAlarmTrafficData[i-1][g] = Double.parseDouble(s.get(g));
			}catch(NumberFormatException e){
				ProblemAlarmTrafficData[i-1][g] = 0;
			}

		}

		// assemble the y's
		// Add the the values together for different alarms at the same time to produce the additive effect
		for(int x=23; x>=0; x--){
			// Bars are stacked by making each series the running sum of itself and all earlier
			// series. With hour counts 3, 0 and 5 for series 1 to 3, y is 3, 0 and 8. A series
			// with no postings in an hour stays 0 rather than repeating the sum.
			if( ProblemAlarmTrafficData[i-1][x] == 0 ){
				y[x] = 0; 
			}else{

				// Add the rest 
				for(int k=0; k<i; k++){
					temp = temp + ProblemAlarmTrafficData[k][x];
				}
				y[x] = temp;
				temp=0;
			}
		}

		return y;
	}


	private double[] GenerateAlarmTrafficX(){

			double hours = System.currentTimeMillis();
			double dayinmillis = 86400*1000;
			double topointer = hours-dayinmillis;
			double hourinmillis = 3600*1000;
			double[] x = new double[24]; //create an x datapoint for every hour for the day

			for(int i =0; i<x.length; i++){
				// x[0] is 24 hours ago and x[23] one hour ago, one point per hour (3,600,000 ms
				// apart).
				x[i] = topointer + (hourinmillis*i);
			}

			return x;
		}

	public double[] GenerateAlarmTrafficY(){

		double[] y = new double[24];
		Vector<String> s = new Vector<String>();

		// gets the current interval = of X hours, X = g
		for(int g=24; g>=1; g--){

			// contact the data server
			try {
				URL acl = new URL("https://alarms.example/cgi-bin/acl.pl?acl=alarm_log/count_only/interval=" + g + "hr");
				URLConnection AlarmTrafficConnection = acl.openConnection();

				BufferedReader in = new BufferedReader(new InputStreamReader(AlarmTrafficConnection.getInputStream()));

				String temps = new String(in.readLine());
				// the count is the line without its last 36 characters
				s.add(temps.substring(0, temps.length() - 36));

			}catch(FileNotFoundException e){
				s.add("");
				e.printStackTrace();          
			}catch(IOException e){
				s.add("");
				e.printStackTrace();
			}
		}

		// parse the array
		for(int i=23; i>=0; i--){
			try{
			if(i != 23){
				// Each entry of s is a running total for the last 24-i hours, so the difference
				// isolates one hour. For example, 500 for 24hr and 480 for 23hr give y[0] = 20,
				// the hour from 24 to 23 hours ago.
				y[i] = (Double.parseDouble(s.get(i))) - (Double.parseDouble(s.get(i+1))); 
			}else{
				y[i] = Double.parseDouble(s.get(i));
			}
			}catch(NumberFormatException e){
				y[i] = 0;
			}
		}

		return y;
	}


	@Override
	public void actionPerformed(ActionEvent e) {

		// contact the data server every 5 minutes
		new SwingWorker<Void, Void>() {
			@Override
			protected Void doInBackground() throws Exception {
				/// get new data here
				Flag = 1;
				UpdateDataSets(); 
				return null;
			}

			@Override
			public void done() {
				// refresh the chart here
				AlarmsTrafficChart.super.repaintChart(true);
				AlarmsTrafficChart.super.validate();
			}	      

		}.execute();

	}






}
