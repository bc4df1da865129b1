package gov.velvetro.controls.applications.OperationsGISMO;

import cern.jdve.Chart;
import cern.jdve.Style;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.graphic.MarkerFactory;
import cern.jdve.renderer.PolylineChartRenderer;
import cern.jdve.scale.TimeStepsDefinition;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * 
 * GISMO Log Jam Chart Utility
 * 
 */

public class GISMODeviceLJ extends Chart {


	// Initialize System Time and Type Formatters
	private SimpleDateFormat DateOutFormat = new SimpleDateFormat("dd-MMM-yyyy-HH:mm");
	/**
	 * Parses the first 25 characters of each logger line. The pattern covers 24 of them, and parse
	 * ignores the trailing character.
	 */
	private DateFormat DateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss.SSS");
	public String[] DeviceNames;
	public static Chart chart;


	/**
	 * @param ParFile, The chart header text
	 * @param Line, The minimum delta passed to the logger request
	 */

	public GISMODeviceLJ(String ParFile, String Line, String DeviceName0, String DeviceName1,String DeviceName2,String DeviceName3){

		// WARNING: Hight of TextLabels & GUI is Dependent upon Screen Res
		int txtSize =  gov.velvetro.controls.applications.OperationsGISMO.OperationsGISMO.MainFrame.getHeight()/50;
		// Sizes scale with the main frame height. A 1000 pixel frame gives text 20, labels 15 and
		// markers 4.
		int labelSize =  gov.velvetro.controls.applications.OperationsGISMO.OperationsGISMO.MainFrame.getHeight()/65;
		int markerSize = gov.velvetro.controls.applications.OperationsGISMO.OperationsGISMO.MainFrame.getHeight()/250;

		new Chart();

		setHeaderText(ParFile);

		getHeader().setOpaque(true);
		getHeader().setBackground(Color.WHITE);
		getHeader().setFont(new Font("Arial", Font.BOLD, txtSize));
		getHeader().setVisible(true); // IMPORTANT: enable the header

		// Name array used as labels
		String DeviceNames[] = {DeviceName0,DeviceName1,DeviceName2 ,DeviceName3};

		// Label colors
		Color[] DeviceColorSelect={Color.BLUE ,Color.RED ,Color.GREEN  ,Color.CYAN};

		// Null names are skipped, but colors follow position, so the fourth device is always cyan
		// even when earlier names are null.
		for(int i=0; i<DeviceNames.length;i++) {
			if(DeviceNames[i]!=null) {

				// Generate string Data1D, Dim 2
				Vector<String> Data1D=new Vector<String>(LJGenerateData(DeviceNames[i],Line));
				double[] data1=new double[Data1D.size()];

				// Seperate string array
				double[] data1t =transFormData(Data1D);

				java.text.DecimalFormat formatP = new java.text.DecimalFormat("#0.000");

				// Chart the Data
				PolylineChartRenderer renderer1 = new PolylineChartRenderer(MarkerFactory.getMarker (2));

				renderer1.setDataSet( new DefaultDataSet(DeviceNames[i], transFormTime(Data1D) ,data1t)   );

				//renderer color and size
				renderer1.setStyle(0, new Style (new BasicStroke(markerSize), DeviceColorSelect[i], null));

				System.out.println(DeviceNames[i]);

				// If DeviceName0 is null, every renderer goes through the unindexed addRenderer.
				if(i==0){
					addRenderer ( i,   renderer1 );
				}else{
					addRenderer (   renderer1 );
				}

			}
		}

		// create the Y axes
		this.addYAxis (true,true);

		// Chart Background color
		this.getArea().setBackground(Color.WHITE);

		// Y axes Characters
		getYScale().getLabelRenderer().setFont(new Font("Arial", Font.PLAIN, labelSize));
		getYScale().getTitleRenderer().setFont(new Font("Arial", Font.PLAIN, labelSize));

		// rename the axes
		getYScale(0).setTitle ("   "); // lower title yscale.
		getYScale(1).setTitle ("    "); // hiher title by yscale.

		TimeStepsDefinition timedef = new TimeStepsDefinition();
		// The sub-step unit is one hour: 1000 ms × 60 × 60 = 3,600,000 ms.
		timedef.setSubStepUnit(1000L * 60L * 60L);
		getXScale().setStepsDefinition(timedef);

		// Y axes Characters
		getYScale().getTitleRenderer().setRotation(90.0f);
		// Replaces the title font set above with a fixed 12-point bold font.
		getYScale().getTitleRenderer().setFont(new Font ("Arial",1,12));

		// Label Y axes
		getYScale().setVisible (true);

		// Chart Axis colors & thickness
		getArea().setStyle(new Style (Color.BLACK,Color.WHITE));

		// X axes Characters
		getXScale().setLabelRotation( 45.0f );
		getXScale().getLabelRenderer().setFont(new Font ("Arial",0,labelSize));

		// Smooth Char edges
		this.setAntiAliasingText (true);
		this.setAntiAliasing (true);

		// Enable the chart interactors
		this.addInteractor (201);
		this.addInteractor (207);

	}

	/**
	 * Returns one string per response line. On an I/O error it returns the lines read so far,
	 * possibly none, so the chart gets a short or empty data set instead of an exception.
	 */
	public Vector<String> LJGenerateData(String DeviceNames, String Line){

		Vector<String> Data=new Vector<String>();
		String str = new String();

		// Collects the logger data lines from the web service
		try
		{
			// Requests the last 12 hours with Line as min_delta. Line and DeviceNames are inserted
			// into the URL as given.
			URL url = new URL("http://controls-web.example/cgi-bin/acl.pl?acl=logger_get/min_delta="+Line+"/interval=12hr+"+DeviceNames);
			URLConnection yc = url.openConnection();
			BufferedReader in = new BufferedReader(new InputStreamReader(yc.getInputStream()));
			int i=0;
			while ((str = in.readLine()) != null)
			{
				Data.add(str);
				i=i+1;
			}
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return Data;

	}

	/**
	 * Expects a 25-character timestamp followed by the value on each line. A line that fails to
	 * parse leaves 0.0 at its index, so the array stays aligned with transFormTime. The printed
	 * index is the last one that parsed.
	 */
	public double[] transFormData(Vector<String> Data1D){
		// Seperate string array

		// string array and double array
		double[] data1=new double[Data1D.size()];

		// start count
		int q=0;

		// String array
		for(int p=0;p<data1.length; p=p+1){
			try{
				// Value follows the 25 character time stamp
				data1[p]=Double.parseDouble(Data1D.get(p).substring(25,Data1D.get(p).length()));
				q=p;
			}catch(Exception e){
				System.out.println("Error: " +e+ " at index " +q+" ");
				System.out.println("Data length: " + data1.length);
			}
		}
		return data1;
	}

	/**
	 * Same length as the input. A line shorter than 25 characters or with an unparsable time
	 * leaves 0.0 at its index.
	 */
	public double[] transFormTime(Vector<String> Data1D){
		double[] data1=new double[Data1D.size()];
		Date date = null;

		for(int p=0;p<data1.length; p=p+1){
			try{

				// SimpleDateFormat Time string in java format
				// "dd-MMM-yyyy HH:mm:ss.SSS"

				// Create a Timestamp
				Timestamp timestamp = new Timestamp(DateFormat.parse(Data1D.get(p).substring(0,25)).getTime());

				// Put into the chart array
				data1[p]=timestamp.getTime(); //Time in milliseconds

			}catch(Exception e){
				System.out.println("Error: " +e+ " at index " +p+" ");
				System.out.println("Data length: " + data1.length);
				System.out.println(Data1D.get(p));
			}
		}
		return data1;
	}

}
