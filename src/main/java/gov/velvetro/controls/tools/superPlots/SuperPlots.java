package gov.velvetro.controls.tools.superPlots;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeMap;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.AbstractXYItemLabelGenerator;
import org.jfree.chart.labels.XYItemLabelGenerator;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.HorizontalAlignment;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.VerticalAlignment;
import org.jfree.util.UnitType;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import org.jfree.util.ShapeUtilities;

public class SuperPlots implements DbServer.Constants
{

	
/**
 * Starts true, so without a first argument the plots go to the test folders.
 */
private static boolean testing=true;
private static boolean isLast100=true;
private static boolean classBugs=true;

public static String data_table="tbolsh.new_sda_supertable_IV";
public static String corrected_table="tbolsh.usr_sda_supertable_IV";
public static int MIN_SHOT=4000;
public static TreeMap<Integer,String> shotMap=null;
public static String TestPath="/Tomcat 6.0/webapps/extraPlots/";
public static String TestPathYear="/Tomcat 6.0/webapps/year2010/";
//formal output folders
public static String FormalPath="/export/engines/files/pplot/extra/today/";
public static String FormalPathYear="/export/engines/files/pplot/extra/yearly2011/";
public static String START_DATE="10/01/2010";
public static String END_DATE="09/30/2011";
public static String ExtraPlotsHtml="ExtraPlots.html";
public static String currentPath="";
public static String Today=null;
public static TreeMap<Double,Integer> sortAve=null;
public static TreeMap<Double,Integer> sortCDF=null;
//shape used to mark the last store
public static Shape LastShape = ShapeUtilities.createRegularCross(4.2f,7.4f);
//color used in place of yellow
public static Color ReplaceYellow=Color.magenta.darker();
	Color yellow=new Color(255,255,85);
private int[] stores=null;



public SuperPlots()
{
	setToday();
}

private static int[] value=new int[2];

private void setToday()
{
	// Same format that getBothShot expects when END_DATE is empty.
	SimpleDateFormat format=new SimpleDateFormat("MM/dd/yyyy");
	Today=format.format(new Date());
}

/**
 * Optional args in order: testing flag, daily output folder, yearly output folder.
 */
public static void main(String[] arg)
{
pt("1.main begin");
if(arg.length>=1){
	testing=Boolean.parseBoolean(arg[0]);
	pt("isTesting = "+testing);
}
if(arg.length>=2){
	FormalPath=arg[1];
	pt("use path = "+FormalPath);
}
if(arg.length>=3){
	FormalPathYear=arg[2];
	pt("2.use parameter formal yearly path = "+FormalPathYear);
}
// Must be set before the first plot, since generatePNGPlot reads it when not testing.
currentPath=FormalPath;
SuperPlots superPlots=new SuperPlots();
//first create last 100 plots
isLast100=true;
System.out.println("1.begin make last 100 plots");
//reset shots record to make it recompute shots
value[0]=value[1]=0;
superPlots.create_w77_weeklyLumi();
superPlots.create_w78_projectedLumi();
superPlots.create_w79_fitIntagretedLum();
superPlots.create_1_StoreLengthPlot();
superPlots.create_2_BothSetupTimePlot();
superPlots.create_3_AverageLumivsStore();
superPlots.create_4_lumivsRecyclerStashSize();
superPlots.create_5_lumivsPbars();
superPlots.create_6_lumivsLength();
superPlots.create_7_AverageProtonLumi150g();
superPlots.create_8_AverageLumi980g();
superPlots.create_9_RatioLumiandSumLengthplusStore();
superPlots.create_10_AverageLumdividedbySNvsLength();
superPlots.create_11_AverageLumdividedbySumvsLength();
superPlots.create_12_AverageLumdividedbySumvsPbarRecycler();
superPlots.create_13_AverageLumdividedbySumvsPbarHoriProton();
superPlots.create_14_LumdividedbySumvsPbarVertProton();
superPlots.create_15_RatioCDFD0InitLumiStore(0);
superPlots.create_16_RatioCDFD0InitLumi13();
superPlots.create_17_InitiaStashPlot();
superPlots.create_18_PbarRecyclerPlot();
superPlots.create_19_UnstackingFraction();
superPlots.create_20_MiningMode();
superPlots.create_21_protonMaindvsLength();
superPlots.create_22_SBDProtonPlot();
superPlots.create_23_pbarMIIntenvsStore();
superPlots.create_24_SBDPbarPlot();
superPlots.create_25_ProtonPerBunchatRemove();
superPlots.create_26_PbarCoalescingEfficiencyPlot();
superPlots.create_27_PbarCoalEffvsPbarIntMI();
superPlots.create_28_pbarCoalEffvslongEmit();
superPlots.create_29_ProtonCoalEfficiencyPlot();
superPlots.create_30_ProtonCoalEffvsIntMI();
superPlots.create_31_ProtonCoalEffvsLong();

superPlots.create_32_horiProtonBrightvsStore();
superPlots.create_33_vertiProtonBrightvsStore();
superPlots.create_34_protonHoriFWEmitvsStore();
superPlots.create_35_protonVertFWEmitvsStore();
superPlots.create_36_protonHoriFWSLvsStore();
superPlots.create_37_protonVertFWSLvsStore();
superPlots.create_38_protonHoriEmitvsInten();
superPlots.create_39_protonVertEmitvsInte();
superPlots.create_40_ProtonEmitvsBoosterTurn();
superPlots.create_41_VertEmitvsBoosterTurn();
superPlots.create_42_protonBunchLenvs0();
superPlots.create_43_protonBunchLenvsLumi();
superPlots.create_44_top10MI150Proton();
superPlots.create_45_top10Tev150Helix();
superPlots.create_46_top10Tev150Ramp();
superPlots.create_47_top10RemoveHalo();
superPlots.create_48_pbarHoriFWvsStore();
superPlots.create_49_pbarVertFWEmitvsStore();
superPlots.create_50_pbarHoriFWSLvsStore();
superPlots.create_51_pbarVertFWSLvsStore();
superPlots.create_52_pbarHoriEmitvsStachSize();
superPlots.create_53_pbarHoriEmitvsPbarRecycler();
superPlots.create_54_pbarVertEmivsStashSize();
superPlots.create_55_pbarVertEmivsPbarRecycler();
superPlots.create_56_LongitudinalEmittancePlot();
superPlots.create_57_pbarBunchLenvs0();
superPlots.create_58_pbarBunchLenvsStashSize();
superPlots.create_59_pbarBunchLenvsPbarRecycler();
superPlots.create_60_pbarBunchLenvsLumi();
superPlots.create_61_top10MI8GeVLumi();
superPlots.create_62_top10MI150Pbar();
superPlots.create_63_top10TeV150Pbar();
superPlots.create_64_top10RemoveHaloPbar();

//lumi plots
superPlots.create_65_averageCDFD0LumiLifetimevsStore();
superPlots.create_66_first2HLifetimevsStore();
superPlots.create_67_CDFLumiTauPlot();
superPlots.create_68_CDFLumiFitPlot();
superPlots.create_69_TauvsInitialLumi();
superPlots.create_70_ExpoC1vsInitialLumi();
superPlots.create_71_ChisquarevsInitial();
superPlots.create_72_TauvsModiInit();
superPlots.create_73_ExpoC1vsModiInit();
superPlots.create_74_C2vsModiInit();
superPlots.create_75_ChisquarevsModiInit();
superPlots.create_76_TauvsModiExpo();
superPlots.create_77_C1vsModiExpo();
superPlots.create_78_C2vsModiExpo();
superPlots.create_79_ChisqurevsModiExpo();

//lifetime plots
superPlots.create_80_RecyclerLifetime();
superPlots.create_81_PbarLifetimevsExtracted();

//tev tune plots
superPlots.create_82_tevProtonTuneatHEP();
superPlots.create_83_tevPbarTuneatHEP();

pt("end make last 100 store plots");

//now create yearly plots
pt("\r\n\r\n\r\nbegin make yearly plots");
// From here getBothShot uses the START_DATE to END_DATE range instead of the last 100 stores.
isLast100=false;
currentPath=FormalPathYear;
// In testing mode the yearly plots go to the yearly test folder instead of overwriting the daily
// ones.
TestPath=TestPathYear;
//reset shots record to make it recompute shots
value[0]=value[1]=0;
pt("formal = "+FormalPath);
pt("test = "+TestPath);
superPlots.create_w77_weeklyLumi();
superPlots.create_w78_projectedLumi();
superPlots.create_w79_fitIntagretedLum();
superPlots.create_1_StoreLengthPlot();
superPlots.create_2_BothSetupTimePlot();
superPlots.create_3_AverageLumivsStore();
superPlots.create_4_lumivsRecyclerStashSize();
superPlots.create_5_lumivsPbars();
superPlots.create_6_lumivsLength();
superPlots.create_7_AverageProtonLumi150g();
superPlots.create_8_AverageLumi980g();
superPlots.create_9_RatioLumiandSumLengthplusStore();
superPlots.create_10_AverageLumdividedbySNvsLength();
superPlots.create_11_AverageLumdividedbySumvsLength();
superPlots.create_12_AverageLumdividedbySumvsPbarRecycler();
superPlots.create_13_AverageLumdividedbySumvsPbarHoriProton();
superPlots.create_14_LumdividedbySumvsPbarVertProton();
superPlots.create_15_RatioCDFD0InitLumiStore(0);
superPlots.create_16_RatioCDFD0InitLumi13();
superPlots.create_17_InitiaStashPlot();
superPlots.create_18_PbarRecyclerPlot();
superPlots.create_19_UnstackingFraction();
superPlots.create_20_MiningMode();
superPlots.create_21_protonMaindvsLength();
superPlots.create_22_SBDProtonPlot();
superPlots.create_23_pbarMIIntenvsStore();
superPlots.create_24_SBDPbarPlot();
superPlots.create_25_ProtonPerBunchatRemove();
superPlots.create_26_PbarCoalescingEfficiencyPlot();
superPlots.create_27_PbarCoalEffvsPbarIntMI();
superPlots.create_28_pbarCoalEffvslongEmit();
superPlots.create_29_ProtonCoalEfficiencyPlot();
superPlots.create_30_ProtonCoalEffvsIntMI();
superPlots.create_31_ProtonCoalEffvsLong();

superPlots.create_32_horiProtonBrightvsStore();
superPlots.create_33_vertiProtonBrightvsStore();
superPlots.create_34_protonHoriFWEmitvsStore();
superPlots.create_35_protonVertFWEmitvsStore();
superPlots.create_36_protonHoriFWSLvsStore();
superPlots.create_37_protonVertFWSLvsStore();
superPlots.create_38_protonHoriEmitvsInten();
superPlots.create_39_protonVertEmitvsInte();
superPlots.create_40_ProtonEmitvsBoosterTurn();
superPlots.create_41_VertEmitvsBoosterTurn();
superPlots.create_42_protonBunchLenvs0();
superPlots.create_43_protonBunchLenvsLumi();
superPlots.create_44_top10MI150Proton();
superPlots.create_45_top10Tev150Helix();
superPlots.create_46_top10Tev150Ramp();
superPlots.create_47_top10RemoveHalo();
superPlots.create_48_pbarHoriFWvsStore();
superPlots.create_49_pbarVertFWEmitvsStore();
superPlots.create_50_pbarHoriFWSLvsStore();
superPlots.create_51_pbarVertFWSLvsStore();
superPlots.create_52_pbarHoriEmitvsStachSize();
superPlots.create_53_pbarHoriEmitvsPbarRecycler();
superPlots.create_54_pbarVertEmivsStashSize();
superPlots.create_55_pbarVertEmivsPbarRecycler();
superPlots.create_56_LongitudinalEmittancePlot();
superPlots.create_57_pbarBunchLenvs0();
superPlots.create_58_pbarBunchLenvsStashSize();
superPlots.create_59_pbarBunchLenvsPbarRecycler();
superPlots.create_60_pbarBunchLenvsLumi();
superPlots.create_61_top10MI8GeVLumi();
superPlots.create_62_top10MI150Pbar();
superPlots.create_63_top10TeV150Pbar();
superPlots.create_64_top10RemoveHaloPbar();

//lumi plots
superPlots.create_65_averageCDFD0LumiLifetimevsStore();
superPlots.create_66_first2HLifetimevsStore();
superPlots.create_67_CDFLumiTauPlot();
superPlots.create_68_CDFLumiFitPlot();
superPlots.create_69_TauvsInitialLumi();
superPlots.create_70_ExpoC1vsInitialLumi();
superPlots.create_71_ChisquarevsInitial();
superPlots.create_72_TauvsModiInit();
superPlots.create_73_ExpoC1vsModiInit();
superPlots.create_74_C2vsModiInit();
superPlots.create_75_ChisquarevsModiInit();
superPlots.create_76_TauvsModiExpo();
superPlots.create_77_C1vsModiExpo();
superPlots.create_78_C2vsModiExpo();
superPlots.create_79_ChisqurevsModiExpo();

//lifetime plots
superPlots.create_80_RecyclerLifetime();
superPlots.create_81_PbarLifetimevsExtracted();

//tev tune plots
superPlots.create_82_tevProtonTuneatHEP();
superPlots.create_83_tevPbarTuneatHEP();


// Runs after both passes so the pages are updated only once all plots are written.
superPlots.touchHtmlFiles();
pt("end main SuperPlots");
}


/**
 * Appends two spaces to each existing html page so its modification time changes; missing pages
 * are not created.
 */
public void touchHtmlFiles()
{
	//touch (update) today html file 
	File file=new File(FormalPath+ExtraPlotsHtml);
	if(file.exists()){
		try{
			FileWriter fw=new FileWriter(file,true);
			fw.write("  ");
			fw.flush();
			fw.close();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		pt("find today html file :  "+file.getAbsolutePath());
	}
	//touch (update) year html file
	file=new File(FormalPathYear+ExtraPlotsHtml);
	if(file.exists()){
		try{
			FileWriter fw=new FileWriter(file,true);
			fw.write("  ");
			fw.flush();
			fw.close();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		pt("find yearly html file : "+file.getAbsolutePath());
	}
}

//@return: it returns a array of shots
public int[] getLast100()
{
	if(stores!=null)
		return stores;
	// Both ends nonzero means the range was already found for this run; main zeroes them to force
	// a new lookup.
	if(value[0] != 0 && value[1] != 0)
		return value;
	// Rows are read newest first, so the first row gives value[1] (newest shot) and the hundredth
	// gives value[0], the oldest of the last 100.
	String sql="select * from "+data_table+" where column=0 order by shot desc";
	try{
	CachedResultSet rs=ADBS.executeQuery(sql);
	for(int i=0;i<100;i++){
		rs.next();
		if(i==0)
			value[1]=rs.getInt("shot");
		if(i==99)
			value[0]=rs.getInt("shot");
	}
	}catch(Exception ex){
		ex.printStackTrace();
	}
	// stores and value are then the same array, so clearing value's elements in main also clears
	// the stored pair.
	stores=value;
	return stores;
}

//@return: it returns a array of shots
public int[] getBothShot(String start,String end)
{
	if(isLast100){
		return getLast100();
	}

	// Later plots reuse the range from the first plot; only main's reset makes this query run
	// again.
	if(value[0] != 0 && value[1] != 0)
		return value;
	if(end==null || end=="")
		{
			end=Today;
		pt(" end = "+end);
		}
	pt("1.begin = "+start+" end = "+end);
	// Dates must be "MM/dd/yyyy", as setToday produces; e.g. "10/01/2010" gives month 10, day 1,
	// year 2010.
	int smon=Integer.parseInt(start.substring(0,2));
	int sday=Integer.parseInt(start.substring(3,5));
	int syear=Integer.parseInt(start.substring(6,10));
	int emon=Integer.parseInt(end.substring(0,2));
	int eday=Integer.parseInt(end.substring(3,5));
	int eyear=Integer.parseInt(end.substring(6,10));
	pt("start mon="+smon+" day="+sday+" year="+syear);
	pt("end mon="+emon+" day="+eday+" year="+eyear);

	try{
		String sql="select shot,cell from "+data_table+" where column=1 and cell!='' order by shot";
		CachedResultSet rs=ADBS.executeQuery(sql);
		shotMap=new TreeMap<Integer,String>();
		String cell=null;
		while(rs.next()){
			cell=rs.getString("cell");
			//skip empty, short and non-numeric date cells
			if(cell=="" || cell.length()<18 || !cell.toUpperCase().equals(cell.toLowerCase()))
				continue;
			int nmon=Integer.parseInt(cell.substring(0,2));
			int nday=Integer.parseInt(cell.substring(3,5));
			int nyear=Integer.parseInt(cell.substring(6,10));
			//use shotMap to record
			shotMap.put(rs.getInt("shot"),cell);
			// value[0] becomes the first shot on or after the start date, since rows come in shot
			// order.
			if(value[0]==0 && (nyear>syear ||(
				nyear==syear && (nmon>smon || (nmon==smon && nday>=sday)))))
				value[0]=rs.getInt("shot");
			// value[1] becomes the first shot on or after the end date, or the last row if no date
			// reaches it.
			if(value[1] == 0 && (nyear>eyear ||(
				nyear==eyear && (nmon>emon || (nmon==emon && nday>=eday))))||rs.isLast())
				{
					value[1]=rs.getInt("shot");
					// Stopping here leaves shotMap holding only the shots read up to the end of
					// the range.
					break;
				}
		}
	}catch(Exception ex){
		ex.printStackTrace();
	}
	
	return value;
}

//1.store length plot
public void create_1_StoreLengthPlot()
{
	pt("start plot 1");
	int[] shot=getBothShot(START_DATE,END_DATE);
	if(shot[0]==0 || shot[1]==0){
		pt("shot[0] = "+shot[0]+"\tshot[1]="+shot[1] + " fail");
		return;
	}
	try{
		String sql="select * from "+data_table+" where shot>="+shot[0]+" and shot<="+shot[1]+" and column=6 and cell!='' order by shot";
		CachedResultSet rs=ADBS.executeQuery(sql);
		String sql_new="select * from "+corrected_table+" where shot>="+shot[0]+" and shot<="+shot[1]+" and column=6 and cell!='' order by shot";
		
		TreeMap<Integer,Double> values=new TreeMap<Integer,Double>();
		
		int ashot;
		double cellValue;
		// Sorted with duplicates allowed; seri2 holds just one point, so it forbids duplicates.
		XYSeries seri1=new XYSeries("store number",true,true);
		//write another set to put the last data
		XYSeries seri2=new XYSeries("last store",true,false);
		String cell="";
		while(rs!=null && rs.next()){
			ashot=rs.getInt("shot");
			cell=rs.getString("cell");
			// Cells containing lowercase letters are skipped before parsing.
			if(!cell.equals(cell.toUpperCase()))
				continue;
			cellValue=Double.parseDouble(cell);
			values.put(ashot,cellValue);
		}
		//don't forget add the new corrected table
		rs=ADBS.executeQuery(sql_new);
		while(rs!=null && rs.next()){
			ashot=rs.getInt("shot");
			cell=rs.getString("cell");
			if(!cell.equals(cell.toUpperCase()))
				continue;
			cellValue=Double.parseDouble(cell);
			values.put(ashot,cellValue);
		}
		//push highest store in series2
		int last=values.lastKey();
		Iterator<Integer> it=values.keySet().iterator();
		int i=0;
		
		while(it.hasNext()){
			i=it.next();
			// Only the highest shot goes into seri2, so it gets its own marker shape.
			if(i==last)
				seri2.add(i,values.get(i));
			else
				seri1.add(i,values.get(i));
		}
		//get average value
		double average=0.0;
		int count=0;
		Iterator<Double> itv = values.values().iterator();
		double value=0;
		while(itv.hasNext())
		{
			value=itv.next();
			// Zero lengths are left out of the average; e.g. 10, 0 and 20 give 30 / 2 = 15.
			if(value == 0)
				continue;
			average += value; 
			count++;
		}
		// If every value is zero, count is 0 and the average is NaN.
		average /= (count * 1.);
		//begin draw plot
		XYSeriesCollection dataCollection = 
					new XYSeriesCollection(seri1);
		dataCollection.addSeries(seri2);
		
		NumberAxis vertiAxis = new NumberAxis("Store Length (hour)");
		NumberAxis horiAxis = new NumberAxis("Store Number");
		horiAxis.setAutoRangeIncludesZero(false);
		//vertical range need not include zero
		vertiAxis.setAutoRangeIncludesZero(false);
		XYPlot plot=new XYPlot(dataCollection,horiAxis,vertiAxis,null);
		//shapes only, no lines
		XYLineAndShapeRenderer renderer = 
			new XYLineAndShapeRenderer(false,true);
		renderer.setUseOutlinePaint(true);
		plot.setRenderer(renderer);
		renderer.setSeriesShape(1,LastShape);
		renderer.setSeriesPaint(0,Color.green.darker());
		// Both series share one color, so the last store stands out only by LastShape.
		renderer.setSeriesPaint(1,Color.green.darker());
		
		JFreeChart chart = new JFreeChart(
			"Store Length vs Store Number", JFreeChart.DEFAULT_TITLE_FONT,plot,
										true);
		// The range end shown is the highest store actually plotted, not shot[1].
		TextTitle title = new TextTitle("Store " + shot[0] + "-"+last+"   Average : "+String.format("%4.4f",average));
		title.setPosition(RectangleEdge.TOP);
		title.setFont(new Font("SansSerif",Font.PLAIN,12));
		title.setHorizontalAlignment(HorizontalAlignment.CENTER);
		title.setPaint(Color.blue);
		chart.addSubtitle(title);

		String fileName="Plot1StoreLength.png";
		generatePNGPlot(fileName,chart);
		pt("plot 1 end");
	}catch(Exception ex){
		ex.printStackTrace();
	}
}

//store number label generator for last number
public class LastLabelGenerator
	extends AbstractXYItemLabelGenerator implements XYItemLabelGenerator
{
	private int lastShot;
	public LastLabelGenerator(int shot)
	{
		lastShot=shot;
	}
	
	public String generateLabel(XYDataset dataset,int series,int item)
	{
		String result=null;
		double xvalue=dataset.getXValue(series,item);
		if(xvalue==lastShot)
		{
			double yy=dataset.getYValue(series, item);
			result=String.format("%4.4f",yy);
		}
		// Null means no label is drawn for every other point.
		return result;
	}
}

public void generatePNGPlot(String fileName,JFreeChart chart)
{
	try{
		// Testing output goes to TestPath; otherwise to currentPath, which main switches from the
		// daily to the yearly folder.
		if(testing)
			fileName=TestPath+fileName;
		else //use formal path
			fileName=currentPath+fileName;
		File file=new File(fileName);
			pt("save file "+file.getAbsolutePath());
		FileOutputStream fos=new FileOutputStream(file);
		// Every chart is written as a 700 by 600 pixel PNG.
		ChartUtilities.writeChartAsPNG(
			fos,chart,700,600
			);
	}catch(Exception ex){
		ex.printStackTrace();
	}
}


	/**
	 * Plot 17: column 30 (initial stash) against shot number, last shot marked, with the overall
	 * average in the subtitle.
	 */
	public void create_17_InitiaStashPlot(){
		int shot[] = getBothShot(START_DATE, END_DATE);
		pt("plot 17 start stash,column 30 vs shot number");
		// A zero in either bound means the shot lookup failed; stop before building queries with a
		// zero bound.
		if(shot[0]==0 || shot[1]==0){
			pt("shot["+0+"]="+shot[0]+"    shot["+1+"]="+shot[1]+" fail, abort");
			return;
		}

		try {
			String sql = "select * from " + data_table + " where shot>=" + shot[0] + " and shot<="+shot[1]+" and column=30 and cell!='' order by shot" ;
			CachedResultSet rs = ADBS.executeQuery(sql);
			String sql_new = "select * from " + corrected_table + " where shot>=" + shot[0] + " and shot<="+shot[1]+" and column=30 and cell!='' order by shot" ;

			// Arguments: auto-sort by x, and allow duplicate x values. seriesLast disallows
			// duplicates, which is safe since it only ever gets one point.
			XYSeries series = new XYSeries("stash size",true,true);

			XYSeries seriesLast = new XYSeries("last store stash size",true,false);

			String cell = "";
			TreeMap<Integer, Double> values = new TreeMap<Integer, Double>(); 
			double average = 0.0;
			int count = 0;
			int last = 0;
			while(rs!=null && rs.next()){			
				int ashot = rs.getInt("shot");
				cell = rs.getString("cell");
				// skip cells holding lowercase text
				if (!cell.equals(cell.toUpperCase()))
					continue;
				
				// Only cells with no lowercase letters reach here. Uppercase or symbol text that
				// is not a number throws NumberFormatException, and the catch abandons the whole
				// plot rather than this one row.
				double cellValue = Double.parseDouble(cell);
				values.put(ashot,cellValue);
			}
			
			// This query must run after the first loop. TreeMap.put replaces the value already
			// stored for that shot, so corrected_table wins; swapping the loops would let raw data
			// override corrections.
			rs = ADBS.executeQuery(sql_new);
			while(rs!=null && rs.next()){			
				int ashot = rs.getInt("shot");
				cell = rs.getString("cell");
				if (!cell.equals(cell.toUpperCase()))
					continue;
				
				double cellValue = Double.parseDouble(cell);
				values.put(ashot,cellValue);
			}
			
			// lastKey throws NoSuchElementException when neither query gave a usable row. The
			// catch below then ends the method without writing a file, which also means count is
			// never zero at the division.
			last = values.lastKey();
			for (int i : values.keySet()) {
				// In this plot the last shot goes into both series, so the cross is drawn on top
				// of the normal marker for that point.
				if (i == last)
					seriesLast.add(i,values.get(i));
				series.add(i,values.get(i));
			}
			
			for (double vv : values.values()) {
				average += vv;
				count++;
			}
			
			// Plain mean of every stored value, e.g. 10, 20 and 30 give AVG : 20.0000.
			average /= (double)count;
			
			XYSeriesCollection dataCollection = new XYSeriesCollection(series);
			dataCollection.addSeries(seriesLast);

			NumberAxis vertiAxis = new NumberAxis("Initial Stash Size");
			NumberAxis horiAxis = new NumberAxis("Store Number");
			horiAxis.setAutoRangeIncludesZero(false);
			vertiAxis.setAutoRangeIncludesZero(false);

			XYPlot plot = new XYPlot(dataCollection,horiAxis,vertiAxis,null);
			XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false,true);
			renderer.setUseOutlinePaint(true);
			plot.setRenderer(renderer);
			// Index 1 is seriesLast because it was added to the collection second; reordering
			// addSeries would move the cross to the main series.
			renderer.setSeriesShape(1, LastShape);
			renderer.setSeriesPaint(1,renderer.lookupSeriesPaint(0));

			JFreeChart chart = new JFreeChart("Initia Stash vs Store Number",JFreeChart.DEFAULT_TITLE_FONT,plot,true);

			// The range starts at the requested first shot but ends at the last shot that had
			// data, which can be lower than shot[1].
			TextTitle subtitle = new TextTitle("store "+shot[0]+"-"+last + "    AVG : " + String.format("%4.4f",average));

			subtitle.setFont(new Font("SansSerif",Font.PLAIN,12));

			subtitle.setPosition(RectangleEdge.TOP);
			subtitle.setPadding(new RectangleInsets(UnitType.RELATIVE,0.05,0.05,0.05,0.05));

			subtitle.setVerticalAlignment(VerticalAlignment.BOTTOM);

			chart.addSubtitle(subtitle);

			String fileName = "Plot8InitiaStash.png";
			generatePNGPlot(fileName, chart);
			pt("end create 17");
		} catch(Exception ex){ex.printStackTrace();}
	}

	/**
	 * Plot 18: column 32 (pbars extracted from the recycler). Same flow and same overlay of the
	 * last point as plot 17.
	 */
	public void create_18_PbarRecyclerPlot(){
		int shot[] = getBothShot(START_DATE, END_DATE);
		pt("plot 18 pbars extracted from recycler, column 32 vs shot number");
		if(shot[0]==0 || shot[1]==0){
			pt("shot["+0+"]="+shot[0]+"    shot["+1+"]="+shot[1]+" fail, abort");
			return;
		}

		try {
			String sql = "select * from " + data_table + " where shot>=" + shot[0] + " and shot<="+shot[1]+" and column=32 and cell!='' order by shot" ;
			CachedResultSet rs = ADBS.executeQuery(sql);
			String sql_new = "select * from " + corrected_table + " where shot>=" + shot[0] + " and shot<="+shot[1]+" and column=32 and cell!='' order by shot" ;

			XYSeries series = new XYSeries("pbars extracted from recycler",true,true);

			XYSeries seriesLast = new XYSeries("last store pbars extracted from recycler",true,false);

			String cell = "";
			TreeMap<Integer, Double> values = new TreeMap<Integer, Double>(); 
			double average = 0.0;
			int count = 0;
			int last = 0;
			while(rs!=null && rs.next()){			
				int ashot = rs.getInt("shot");
				cell = rs.getString("cell");
				if (!cell.equals(cell.toUpperCase()))
					continue;
				
				double cellValue = Double.parseDouble(cell);
				values.put(ashot,cellValue);
			}
			
			rs = ADBS.executeQuery(sql_new);
			while(rs!=null && rs.next()){			
				int ashot = rs.getInt("shot");
				cell = rs.getString("cell");
				if (!cell.equals(cell.toUpperCase()))
					continue;
				
				double cellValue = Double.parseDouble(cell);
				values.put(ashot,cellValue);
			}
			
			last = values.lastKey();
			for (int i : values.keySet()) {
				if (i == last)
					seriesLast.add(i,values.get(i));
				series.add(i,values.get(i));
			}
			
			for (double vv : values.values()) {
				average += vv;
				count++;
			}
			
			average /= (double)count;
			
			XYSeriesCollection dataCollection = new XYSeriesCollection(series);
			dataCollection.addSeries(seriesLast);

			NumberAxis vertiAxis = new NumberAxis("Pbars extracted from Recycler");
			NumberAxis horiAxis = new NumberAxis("Store Number");
			horiAxis.setAutoRangeIncludesZero(false);
			vertiAxis.setAutoRangeIncludesZero(false);

			XYPlot plot = new XYPlot(dataCollection,horiAxis,vertiAxis,null);
			XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false,true);
			renderer.setUseOutlinePaint(true);
			plot.setRenderer(renderer);
			renderer.setSeriesShape(1, LastShape);
			renderer.setSeriesPaint(1,renderer.lookupSeriesPaint(0));

			JFreeChart chart = new JFreeChart("Pbars extracted from Recycler vs Store Number",JFreeChart.DEFAULT_TITLE_FONT,plot,true);

			TextTitle subtitle = new TextTitle("store "+shot[0]+"-"+last + "    AVG : " + String.format("%4.4f",average));

			subtitle.setFont(new Font("SansSerif",Font.PLAIN,12));

			subtitle.setPosition(RectangleEdge.TOP);
			subtitle.setPadding(new RectangleInsets(UnitType.RELATIVE,0.05,0.05,0.05,0.05));

			subtitle.setVerticalAlignment(VerticalAlignment.BOTTOM);

			chart.addSubtitle(subtitle);

			String fileName = "PlotNew18PbarsfromRecycler.png";
			generatePNGPlot(fileName, chart);
			pt("end create 18");
		} catch(Exception ex){ex.printStackTrace();}
	}

	/**
	 * Used to display textual information back to the debug console (terminal)
	 * @param msg - String containing the text message to be displayed in the debug console 
	 */
	public static void pt(String msg){
		// Output depends on the static classBugs flag, which starts true.
		if(classBugs){
			System.out.println(msg);
		}
	}

	/**
	 * Plot 26: column 134 (coalescing efficiency), drawn on a fixed 0.80 to 1.00 axis.
	 */
	public void create_26_PbarCoalescingEfficiencyPlot(){
		int shot[] = getBothShot(START_DATE, END_DATE);
		pt("plot 26 Pbar coalescing efficiency plot, column 134 vs shot number");
		if(shot[0]==0 || shot[1]==0){
			pt("shot["+0+"]="+shot[0]+"    shot["+1+"]="+shot[1]+" fail, abort");
			return;
		}

		double min = 0.80;
		double max = 1.00;
		try {
			String sql = "select * from " + data_table + " where shot>=" + shot[0] + " and shot<="+shot[1]+" and column=134 and cell!='' order by shot" ;
			CachedResultSet rs = ADBS.executeQuery(sql);
			String sql_new = "select * from " + corrected_table + " where shot>=" + shot[0] + " and shot<="+shot[1]+" and column=134 and cell!='' order by shot" ;

			XYSeries series = new XYSeries("pbar coalescing efficiency",true,true);

			XYSeries seriesLast = new XYSeries("last store pbar coalesing efficiency",true,false);

			String cell = "";
			TreeMap<Integer, Double> values = new TreeMap<Integer, Double>(); 
			double average = 0.0;
			int count = 0;
			
			while(rs!=null && rs.next()){			
				int ashot = rs.getInt("shot");
				cell = rs.getString("cell");
				if (!cell.equals(cell.toUpperCase()))
					continue;
				
				double cellValue = Double.parseDouble(cell);
				values.put(ashot,cellValue);
			}
			
			rs = ADBS.executeQuery(sql_new);
			while(rs!=null && rs.next()){			
				int ashot = rs.getInt("shot");
				cell = rs.getString("cell");
				if (!cell.equals(cell.toUpperCase()))
					continue;
				
				double cellValue = Double.parseDouble(cell);
				values.put(ashot,cellValue);
			}
			
			int last = values.lastKey();
			for (int i : values.keySet()) {
				double cellValue = values.get(i);
				average += cellValue;
				count++;

				// Clamping applies to the plotted point only. The average above was already taken
				// from the unclamped value, so a 1.2 is drawn at 1.00 but still counts as 1.2.
				if(cellValue>max){
					cellValue = max;
				}	

				if(cellValue<min){
					cellValue = min;
				}
				
				// Here the last shot goes only into seriesLast, so it appears once, as the cross.
				if (i == last)
					seriesLast.add(i,cellValue);
				else
					series.add(i,cellValue);
			}
			
			average /= (double) count;
			
			XYSeriesCollection dataCollection = new XYSeriesCollection(series);
			dataCollection.addSeries(seriesLast);

			NumberAxis vertiAxis = new NumberAxis("Pbar coalescing efficiency");
			NumberAxis horiAxis = new NumberAxis("store number");
			horiAxis.setAutoRangeIncludesZero(false);
			// A fixed range equal to the clamp bounds keeps every clamped point on the edge of the
			// chart instead of stretching the axis.
			vertiAxis.setRange(min,max);

			XYPlot plot = new XYPlot(dataCollection,horiAxis,vertiAxis,null);
			XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false,true);
			renderer.setUseOutlinePaint(true);
			plot.setRenderer(renderer);
			renderer.setSeriesPaint(1,renderer.lookupSeriesPaint(0));
			renderer.setSeriesShape(1, LastShape);

			JFreeChart chart = new JFreeChart("Pbar MI Coalescing Efficiency (avg) vs Store Number",JFreeChart.DEFAULT_TITLE_FONT,plot,true);

			TextTitle subtitle = new TextTitle("store "+shot[0]+"-"+last+"       AVG : "+String.format("%4.4f",average));

			subtitle.setFont(new Font("SansSerif",Font.PLAIN,14));

			subtitle.setPosition(RectangleEdge.TOP);

			subtitle.setPaint(Color.red);
			subtitle.setPadding(new RectangleInsets(UnitType.RELATIVE,0.05,0.05,0.05,0.05));
			subtitle.setVerticalAlignment(VerticalAlignment.BOTTOM);
			subtitle.setHorizontalAlignment(HorizontalAlignment.RIGHT);

			chart.addSubtitle(subtitle);

			String fileName = "Plot13PbarCoalEff.png";
			generatePNGPlot(fileName, chart);
			pt("end create 26");
		} catch(Exception ex){ex.printStackTrace();}
	}

	/**
	 * Plot 19: column 31 (unstacking fraction), clamped to 0.5..1.025 for both drawing and
	 * averaging.
	 */
	public void create_19_UnstackingFraction(){
		int shot[] = getBothShot(START_DATE, END_DATE);
		pt("plot 19 unstacking fraction plot, column 31 vs shot number");
		if(shot[0]==0 || shot[1]==0){
			pt("shot["+0+"]="+shot[0]+"    shot["+1+"]="+shot[1]+" fail, abort");
			return;
		}

		double ymin = 0.5;
		double ymax = 1.025;
		try {
			String sql = "select * from " + data_table + " where shot>=" + shot[0] + " and shot<="+shot[1]+" and column=31 and cell!='' order by shot" ;
			CachedResultSet rs = ADBS.executeQuery(sql);
			String sql_new = "select * from " + corrected_table + " where shot>=" + shot[0] + " and shot<="+shot[1]+" and column=31 and cell!='' order by shot" ;

			XYSeries series = new XYSeries("unstacking fraction",true,true);

			XYSeries seriesLast = new XYSeries("last store unstacking fraction",true,false);

			String cell = "";
			TreeMap<Integer, Double> values = new TreeMap<Integer, Double>(); 
			double average = 0.0;
			int count = 0;
			
			while(rs!=null && rs.next()){			
				int ashot = rs.getInt("shot");
				cell = rs.getString("cell");
				if (!cell.equals(cell.toUpperCase()))
					continue;
				
				double cellValue = Double.parseDouble(cell);
				// Unlike plot 26, values are clamped before they are stored, so the average uses
				// clamped values: a raw 0.3 counts as 0.5.
				if (cellValue < ymin) cellValue = ymin;
				if (cellValue > ymax) cellValue = ymax;
				
				values.put(ashot,cellValue);
			}
			
			rs = ADBS.executeQuery(sql_new);
			while(rs!=null && rs.next()){			
				int ashot = rs.getInt("shot");
				cell = rs.getString("cell");
				if (!cell.equals(cell.toUpperCase()))
					continue;
				
				double cellValue = Double.parseDouble(cell);
				if (cellValue < ymin) cellValue = ymin;
				if (cellValue > ymax) cellValue = ymax;
				
				values.put(ashot,cellValue);
			}
			
			int last = values.lastKey();
			for (int i : values.keySet()) {
				if (i == last)
					seriesLast.add(i,values.get(i));
				else
					series.add(i,values.get(i));
			}
			
			for (double valu : values.values()) {
				if (valu == 0)
					continue;
				
				average += valu;
				count++;
			}
			
			average /= (double)count;
			
			XYSeriesCollection dataCollection = new XYSeriesCollection(series);
			dataCollection.addSeries(seriesLast);

			NumberAxis vertiAxis = new NumberAxis("Unstashing Fraction");
			NumberAxis horiAxis = new NumberAxis("Store Number");
			horiAxis.setAutoRangeIncludesZero(false);
			vertiAxis.setRange(ymin,ymax);

			XYPlot plot = new XYPlot(dataCollection,horiAxis,vertiAxis,null);
			XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false,true);
			plot.setRenderer(renderer);
			renderer.setUseOutlinePaint(true);

			renderer.setSeriesPaint(1,renderer.lookupSeriesPaint(0));
			renderer.setSeriesShape(1, LastShape);

			JFreeChart chart = new JFreeChart("Unstashing Fraction vs Store Number",JFreeChart.DEFAULT_TITLE_FONT,plot,true);

			TextTitle subtitle = new TextTitle("store "+shot[0]+"-"+last + "    AVG : "+String.format("%4.4f",average));

			subtitle.setFont(new Font("SansSerif",Font.PLAIN,14));

			subtitle.setPosition(RectangleEdge.TOP);

			subtitle.setPaint(Color.blue);
			subtitle.setPadding(new RectangleInsets(UnitType.RELATIVE,0.10,0.10,0.10,0.10));
			subtitle.setVerticalAlignment(VerticalAlignment.BOTTOM);
			subtitle.setHorizontalAlignment(HorizontalAlignment.CENTER);

			chart.addSubtitle(subtitle);

			String fileName = "Plot9UnstackingFraction.png";
			generatePNGPlot(fileName, chart);
			pt("end create 19");
		} catch(Exception ex){ex.printStackTrace();}
	}

	/**
	 * Plot 20: column 211 (mining mode), clamped to 0..3. No average is computed, so the subtitle
	 * carries only the shot range.
	 */
	public void create_20_MiningMode(){
		int shot[] = getBothShot(START_DATE, END_DATE);
		pt("plot 20 RR mining mode vs store number, column 211 vs shot number");
		if(shot[0]==0 || shot[1]==0){
			pt("shot["+0+"]="+shot[0]+"    shot["+1+"]="+shot[1]+" fail, abort");
			return;
		}

		double ymin = 0.0;
		double ymax = 3.0;
		try {
			String sql = "select * from " + data_table + " where shot>=" + shot[0] + " and shot<="+shot[1]+" and column=211 and cell!='' order by shot" ;
			CachedResultSet rs = ADBS.executeQuery(sql);
			String sql_new = "select * from " + corrected_table + " where shot>=" + shot[0] + " and shot<="+shot[1]+" and column=211 and cell!='' order by shot" ;

			XYSeries series = new XYSeries("RR mining mode",true,true);

			XYSeries seriesLast = new XYSeries("last store RR mining mode",true,false);

			String cell = "";
			TreeMap<Integer, Double> values = new TreeMap<Integer, Double>(); 
			while(rs!=null && rs.next()){			
				int ashot = rs.getInt("shot");
				cell = rs.getString("cell");
				if (!cell.equals(cell.toUpperCase()))
					continue;
				
				double cellValue = Double.parseDouble(cell);
				if (cellValue < ymin) cellValue = ymin;
				if (cellValue > ymax) cellValue = ymax;

				values.put(ashot,cellValue);
			}
			
			rs = ADBS.executeQuery(sql_new);
			while(rs!=null && rs.next()){			
				int ashot = rs.getInt("shot");
				cell = rs.getString("cell");
				if (!cell.equals(cell.toUpperCase()))
					continue;
				
				double cellValue = Double.parseDouble(cell);
				if (cellValue < ymin) cellValue = ymin;
				if (cellValue > ymax) cellValue = ymax;

				values.put(ashot,cellValue);
			}
			
			int last = values.lastKey();
			for (int i : values.keySet()) {
				if (i == last)
					seriesLast.add(i,values.get(i));
				else
					series.add(i,values.get(i));
			}
			
			XYSeriesCollection dataCollection = new XYSeriesCollection(series);
			dataCollection.addSeries(seriesLast);

			NumberAxis vertiAxis = new NumberAxis("RR mining mode");
			NumberAxis horiAxis = new NumberAxis("Store Number");
			horiAxis.setAutoRangeIncludesZero(false);
			vertiAxis.setRange(ymin,ymax);

			XYPlot plot = new XYPlot(dataCollection,horiAxis,vertiAxis,null);
			XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false,true);
			plot.setRenderer(renderer);
			renderer.setUseOutlinePaint(true);

			renderer.setSeriesPaint(1,renderer.lookupSeriesPaint(0));
			renderer.setSeriesShape(1, LastShape);

			JFreeChart chart = new JFreeChart("RR mining mode vs Store Number",JFreeChart.DEFAULT_TITLE_FONT,plot,true);

			TextTitle subtitle = new TextTitle("store "+shot[0]+"-"+last);

			subtitle.setFont(new Font("SansSerif",Font.PLAIN,14));

			subtitle.setPosition(RectangleEdge.TOP);

			subtitle.setPaint(Color.blue);
			subtitle.setPadding(new RectangleInsets(UnitType.RELATIVE,0.10,0.10,0.10,0.10));
			subtitle.setVerticalAlignment(VerticalAlignment.BOTTOM);
			subtitle.setHorizontalAlignment(HorizontalAlignment.CENTER);

			chart.addSubtitle(subtitle);

			String fileName = "PlotNew20RRminingMode.png";
			generatePNGPlot(fileName, chart);
			pt("end create 20");
		} catch(Exception ex){ex.printStackTrace();}
	}


	/** Longitudinal emittance plot */
	public void create_56_LongitudinalEmittancePlot() {
		pt("plot 56 longitudimal emittance plot, column 109 vs shot number,average");
		int[] _both_shot_ = getBothShot(START_DATE, END_DATE);
		// A zero at either end means the shot range could not be found, and no query is run.
		if (_both_shot_[0] == 0 || _both_shot_[1] == 0) {
			pt("shot[0]=" + _both_shot_[0] + "    shot[1]="
			        + _both_shot_[1] + " fail, abort");
			return;
		}

		try {
			String sql = "select * from " + data_table + " where shot>="
			        + _both_shot_[0] + " and shot<=" + _both_shot_[1]
			        + " and column=109 and cell!='' order by shot";
			CachedResultSet rs = this.ADBS.executeQuery(sql);

			String sql_new = "select * from " + corrected_table + " where shot>="
			        + _both_shot_[0] + " and shot<=" + _both_shot_[1]
			        + " and column=109 and cell!='' order by shot";

			XYSeries series = new XYSeries("pbar longitudinal emittance", true,
			        true);
			XYSeries seriesLast = new XYSeries("last store longitudinal emittance",
			        true, false);
			int count = 0;
			double average = 0d;
			double d, max = 120, min = 0;
			TreeMap<Integer, Double> values = new TreeMap<Integer, Double>();
			String cell = "";
			// Cells that contain any lower-case letter are skipped; any other text that is not a
			// number makes parseDouble throw, and the catch below then abandons the whole chart.
			while (rs != null && rs.next()) {
				int ashot = rs.getInt("shot");
				cell = rs.getString("cell");
				if (!cell.equals(cell.toUpperCase()))
					continue;
				d = Double.parseDouble(cell);
				// Values are clamped to 0..120 before they are stored, so the average below is
				// taken over clamped values, and outliers sit on the axis edge instead of off the
				// chart.
				if (d > max)
					d = max;
				else if (d < min)
					d = min;
				values.put(ashot, new Double(d));
			}
			// The corrected table is read second so that its value replaces the raw value for the
			// same shot in the map; swapping the two loops would let raw data win.
			rs = this.ADBS.executeQuery(sql_new);
			while (rs != null && rs.next()) {
				int ashot = rs.getInt("shot");
				cell = rs.getString("cell");
				if (!cell.equals(cell.toUpperCase()))
					continue;
				d = Double.parseDouble(cell);
				if (d > max)
					d = max;
				else if (d < min)
					d = min;
				values.put(ashot, new Double(d));
			}
			// Throws on an empty map, which the catch turns into "no PNG"; this also means count
			// below is never zero.
			int last = values.lastKey().intValue();
			// Only the highest shot goes into seriesLast, which is drawn with the cross shape;
			// every other shot goes into the main series.
			for (int i : values.keySet()) {
				if (i == last)
					seriesLast.add(i, values.get(i).doubleValue());
				else
					series.add(i, values.get(i).doubleValue());
			}
			for (double vv : values.values()) {
				average += vv;
				count++;
			}
			average /= count;

			XYSeriesCollection dataCollection = new XYSeriesCollection(series);
			dataCollection.addSeries(seriesLast);
			NumberAxis vertiAxis = new NumberAxis("RR pbar longitudinal emittance");
			NumberAxis horiAxis = new NumberAxis("Store Number");
			// Store numbers are far from zero, so the axis must not be forced to include it.
			horiAxis.setAutoRangeIncludesZero(false);
			// The fixed range matches the clamp limits, so clamped points lie on the axis edges.
			vertiAxis.setRange(min, max);
			// 4.Combine dataset and axis to the plot itself
			XYPlot plot = new XYPlot(dataCollection, horiAxis, vertiAxis, null);
			XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false,
			        true);
			renderer.setUseOutlinePaint(true);

			plot.setRenderer(renderer);
			// Series 1 is the last store: it shares the main series' colour and is told apart only
			// by its shape.
			renderer.setSeriesPaint(1, renderer.lookupSeriesPaint(0));
			renderer.setSeriesShape(1, LastShape);

			// 5.JFreeChart Object & sub title
			JFreeChart chart = new JFreeChart(
			        "RR Pbar Longitudinal Emittance vs Store Number",
			        JFreeChart.DEFAULT_TITLE_FONT, plot, true);
			// The range shown starts at the requested first shot, not the first shot that had
			// data.
			TextTitle subtitle = new TextTitle("store " + _both_shot_[0] + "-"
			        + last + "    AVG : " + String.format("%4.4f", average));

			subtitle.setFont(new Font("SansSerif", Font.PLAIN, 14));
			subtitle.setPosition(RectangleEdge.TOP);
			subtitle.setPaint(Color.gray);
			subtitle.setPadding(new RectangleInsets(UnitType.RELATIVE, 0.05, 0.05,
			        0.05, 0.05));

			subtitle.setVerticalAlignment(VerticalAlignment.BOTTOM);
			subtitle.setHorizontalAlignment(HorizontalAlignment.CENTER);
			// Add subtitle
			chart.addSubtitle(subtitle);
			// 6.Generate Png Plot
			String fileName = "Plot25LongitudinalEmittance.png";
			generatePNGPlot(fileName, chart);
			pt("end create 56 ");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	/** Proton plot */
	public void create_29_ProtonCoalEfficiencyPlot() {
		pt("plot 29 proton coalescing efficiency plot, column 145 vs shot number");
		int[] _both_shot_ = getBothShot(START_DATE, END_DATE);
		if (_both_shot_[0] == 0 || _both_shot_[1] == 0) {
			pt("shot[0]=" + _both_shot_[0] + "    shot[1]="
			        + _both_shot_[1] + " fail, abort");
			return;
		}
		double min = 0.8;
		double max = 1;

		try {
			String sql = "select * from " + data_table + " where shot>="
			        + _both_shot_[0] + " and shot<=" + _both_shot_[1]
			        + " and column=145 and cell!='' order by shot";
			CachedResultSet rs = this.ADBS.executeQuery(sql);
			String sql_new = "select * from " + corrected_table + " where shot>="
			        + _both_shot_[0] + " and shot<=" + _both_shot_[1]
			        + " and column=145 and cell!='' order by shot";
			XYSeries series = new XYSeries("proton coalescing efficiency", true,
			        true);
			XYSeries seriesLast = new XYSeries("last store coalescing efficiency",
			        true, false);
			int count = 0;
			String cell = "";
			double d;
			TreeMap<Integer, Double> values = new TreeMap<Integer, Double>();
			double average = 0d;
			while (rs != null && rs.next()) {
				int ashot = rs.getInt("shot");
				cell = rs.getString("cell");
				if (!cell.equals(cell.toUpperCase())) {
					continue;
				}
				d = Double.parseDouble(cell);
				values.put(ashot, new Double(d));
			}
			rs = this.ADBS.executeQuery(sql_new);
			while (rs != null && rs.next()) {
				int ashot = rs.getInt("shot");
				cell = rs.getString("cell");
				if (!cell.equals(cell.toUpperCase())) {
					continue;
				}
				d = Double.parseDouble(cell);
				values.put(ashot, new Double(d));
			}
			// Unlike plot 56, the average here uses the unclamped value and clamping applies only
			// to the plotted point: a cell of 1.05 adds 1.05 to the average but is drawn at 1.
			int last = values.lastKey().intValue();
			for (int i : values.keySet()) {
				d = values.get(i).doubleValue();
				average += d;
				count++;
				if (d > max) {
					d = max;
				}
				if (d < min) {
					d = min;
				}
				if (i == last) {
					seriesLast.add(i, d);
				} else
					series.add(i, d);
			}
			average /= count;

			XYSeriesCollection dataCollection = new XYSeriesCollection(series);
			dataCollection.addSeries(seriesLast);
			NumberAxis vertiAxis = new NumberAxis("proton MI coal. eff.");
			NumberAxis horiAxis = new NumberAxis("store number");
			vertiAxis.setRange(min, max);
			horiAxis.setAutoRangeIncludesZero(false);
			// Combine dataset and axis to the plot itself
			XYPlot plot = new XYPlot(dataCollection, horiAxis, vertiAxis, null);
			XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false,
			        true);
			renderer.setUseOutlinePaint(true);

			plot.setRenderer(renderer);
			renderer.setSeriesPaint(1, renderer.lookupSeriesPaint(0));
			renderer.setSeriesShape(1, LastShape);

			JFreeChart chart = new JFreeChart(
			        "Proton MI Coalescing Efficiency(avg) vs Store Number",
			        JFreeChart.DEFAULT_TITLE_FONT, plot, true);
			TextTitle subtitle = new TextTitle("store " + _both_shot_[0] + "-"
			        + last + "       AVG : " + String.format("%4.4f", average));
			subtitle.setFont(new Font("SansSerif", Font.PLAIN, 14));
			subtitle.setPosition(RectangleEdge.TOP);
			subtitle.setPaint(Color.red);
			subtitle.setPadding(new RectangleInsets(UnitType.RELATIVE, 0.05, 0.05,
			        0.05, 0.05));
			subtitle.setVerticalAlignment(VerticalAlignment.BOTTOM);
			subtitle.setHorizontalAlignment(HorizontalAlignment.CENTER);

			// Add subtitle
			chart.addSubtitle(subtitle);
			String fileName = "Plot15ProtonCoalEff.png";
			generatePNGPlot(fileName, chart);
			pt("end create 29");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	/** Pbar plot */
	public void create_28_pbarCoalEffvslongEmit() {
		pt("create new 28 pbar coal eff vs pbar longitudinal emittance at MI 8 GeV, column 134 vs column 199");
		int[] _both_shot_ = getBothShot(START_DATE, END_DATE);
		if (_both_shot_[0] == 0 || _both_shot_[1] == 0) {
			pt("shot[0]=" + _both_shot_[0] + "    shot[1]="
			        + _both_shot_[1] + " fail, abort");
			return;
		}
		double min = 0.8;
		double max = 1; // column 134
		double xmax = 5.0; // column 199
		try {
			String sql = "select * from " + data_table + " where shot>="
			        + _both_shot_[0] + " and shot<=" + _both_shot_[1]
			        + " and (column=134 or column=199) and cell!='' order by shot,column";
			String sql_2 = "select * from " + data_table + " where shot>="
			        + _both_shot_[0]
			        + " and shot<=5990 and (column=134 or column=111) and cell!='' order by shot,column";
			String sql_new = "select * from " + corrected_table + " where shot>="
			        + _both_shot_[0] + " and shot<=" + _both_shot_[1]
			        + " and (column=134 or column=199) and cell!='' order by shot,column";

			CachedResultSet rs = this.ADBS.executeQuery(sql);
			CachedResultSet rs_new = this.ADBS.executeQuery(sql_new);
			// Column 199 values are kept in val_111 and last111, and column 134 values in val_134
			// and last134.
			int column = 0, shot = 0, last = 0, last111 = 0, last134 = 0;
			String cell = "";
			XYSeries series = new XYSeries("pbar coalescing efficiency", true, true);
			XYSeries seriesLast = new XYSeries(
			        "last store pbar coalescing efficiency", true, true);
			TreeMap<Double, Double> values = new TreeMap<Double, Double>();
			TreeMap<Integer, Double> val_111 = new TreeMap<Integer, Double>();
			TreeMap<Integer, Double> val_134 = new TreeMap<Integer, Double>();
			while (rs.next()) {
				column = rs.getInt("column");
				shot = rs.getInt("shot");
				cell = rs.getString("cell");
				if (!cell.equals(cell.toUpperCase())) {
					continue;
				}
				if (column == 199) {
					last111 = shot;
					val_111.put(shot, Double.parseDouble(cell));
				} else {
					last134 = shot;
					val_134.put(shot, Double.parseDouble(cell));
				}
			}
			// last is the smaller of the last shots that carry each column, so the highlighted
			// store is one that is likely to have both values. It is fixed here from the raw table
			// only; later updates to last111 and last134 do not change it.
			last = Math.min(last111, last134);
			rs.close();
			// Only for ranges that start below shot 5990, column 111 is read as the x value up to
			// that shot and overwrites any column 199 value already stored for the same shot.
			if (_both_shot_[0] < 5990) {
				CachedResultSet rs2 = this.ADBS.executeQuery(sql_2);
				while (rs2.next()) {
					column = rs2.getInt("column");
					shot = rs2.getInt("shot");
					cell = rs2.getString("cell");
					if (!cell.equals(cell.toUpperCase())) {
						continue;
					}
					if (column == 111) {
						val_111.put(shot, Double.parseDouble(cell));
					} else {
						val_134.put(shot, Double.parseDouble(cell));
					}
				}
			}
			// Read last so corrected values override both raw queries for the same shot and
			// column.
			while (rs_new != null && rs_new.next()) {
				column = rs_new.getInt("column");
				shot = rs_new.getInt("shot");
				cell = rs_new.getString("cell");
				if (!cell.equals(cell.toUpperCase())) {
					continue;
				}
				if (column == 199) {
					last111 = shot;
					val_111.put(shot, Double.parseDouble(cell));
				} else {
					last134 = shot;
					val_134.put(shot, Double.parseDouble(cell));
				}
			}

			// A store needs both columns; if it lacks column 134 it is logged and left out.
			for (int store : val_111.keySet()) {
				double x2 = val_111.get(store).doubleValue();
				if (!val_134.containsKey(store)) {
					pt("can not find column 134, store = " + store);
					continue;
				}
				double x1 = val_134.get(store).doubleValue();
				if (x1 > max)
					x1 = max;
				if (x1 < min)
					x1 = min;
				// Only the upper x limit is applied, so every emittance above 5.0 lands exactly on
				// x = 5.0.
				if (x2 > xmax)
					x2 = xmax;
				if (store == last)
					seriesLast.add(x2, x1);
				else
					values.put(x2, x1);
			}

			for (double i : values.keySet()) {
				series.add(i, (values.get(i)).doubleValue());
			}
			int[] topAve = getTop10AverageShot();
			int[] topCDF = getTop10CDFDelivered();
			String ave = "";
			String cdf = "";

			// Reads exactly ten entries from each top-10 array and builds an OR list such as "
			// shot=a or  shot=b or ... shot=j" for the WHERE clause.
			for (int i = 0; i < 10; i++) {
				if (i == 9) {
					ave += " shot=" + topAve[i];
					cdf += " shot=" + topCDF[i];
				} else {
					ave += " shot=" + topAve[i] + " or ";
					cdf += " shot=" + topCDF[i] + " or ";
				}
			}

			String sql_ave = "select * from " + data_table + " where (" + ave
			        + ") and (column=134 or column=199) and cell!='' order by shot,column";
			String sql_cdf = "select * from " + data_table + " where (" + cdf
			        + ") and (column=134 or column=199) and cell!='' order by shot,column";

			CachedResultSet rs_ave = this.ADBS.executeQuery(sql_ave);
			CachedResultSet rs_cdf = this.ADBS.executeQuery(sql_cdf);

			XYSeries series_1 = new XYSeries("Top 10 Initial", true, true);
			XYSeries series_2 = new XYSeries("Top 10 Delivered", true, true);
			TreeMap<Integer, Double> x_ave = new TreeMap<Integer, Double>();
			TreeMap<Integer, Double> y_ave = new TreeMap<Integer, Double>();

			TreeMap<Integer, Double> x_cdf = new TreeMap<Integer, Double>();
			TreeMap<Integer, Double> y_cdf = new TreeMap<Integer, Double>();
			double cellValue = 0;
			while (rs_ave.next()) {
				shot = rs_ave.getInt("shot");
				cell = rs_ave.getString("cell");
				column = rs_ave.getInt("column");
				if (!cell.equals(cell.toUpperCase())) {
					pt("bad ave shot=" + shot + " cell=" + cell);
					continue;
				}
				if (column == 199)
					x_ave.put(shot, Double.parseDouble(cell));
				if (column == 134)
					y_ave.put(shot, Double.parseDouble(cell));
			}
			while (rs_cdf.next()) {
				shot = rs_cdf.getInt("shot");
				cell = rs_cdf.getString("cell");
				column = rs_cdf.getInt("column");
				if (!cell.equals(cell.toUpperCase())) {
					pt("bad cdf shot=" + shot + " cell=" + cell);
					continue;
				}
				cellValue = Double.parseDouble(cell);
				if (column == 199)
					x_cdf.put(shot, cellValue);
				if (column == 134)
					y_cdf.put(shot, cellValue);
			}
			rs_cdf.close();
			rs_ave.close();
			// Corrected values for the top-10 shots overwrite the raw ones, in the same way as for
			// the main range.
			String sql_ave_c = "select * from " + corrected_table + " where ("
			        + ave
			        + ") and (column=199 or column=134) and cell!='' order by shot,column";
			String sql_cdf_c = "select * from " + corrected_table + " where ("
			        + cdf
			        + ") and (column=199 or column=134) and cell!='' order by shot,column";
			CachedResultSet rs_ave_c = this.ADBS.executeQuery(sql_ave_c);
			CachedResultSet rs_cdf_c = this.ADBS.executeQuery(sql_cdf_c);
			while (rs_ave_c.next()) {
				shot = rs_ave_c.getInt("shot");
				cell = rs_ave_c.getString("cell");
				column = rs_ave_c.getInt("column");
				if (!cell.equals(cell.toUpperCase())) {
					pt("bad ave shot=" + shot + " cell=" + cell);
					continue;
				}
				cellValue = Double.parseDouble(cell);
				if (column == 199)
					x_ave.put(shot, cellValue);
				if (column == 134)
					y_ave.put(shot, cellValue);
			}
			while (rs_cdf_c.next()) {
				shot = rs_cdf_c.getInt("shot");
				cell = rs_cdf_c.getString("cell");
				column = rs_cdf_c.getInt("column");
				if (!cell.equals(cell.toUpperCase())) {
					pt("bad cdf shot=" + shot + " cell=" + cell);
					continue;
				}
				cellValue = Double.parseDouble(cell);
				if (column == 199)
					x_cdf.put(shot, cellValue);
				if (column == 134)
					y_cdf.put(shot, cellValue);
			}
			rs_cdf_c.close();
			rs_ave_c.close();

			Iterator<Integer> i_ave = x_ave.keySet().iterator();
			while (i_ave.hasNext()) {
				int k = i_ave.next();
				double x2 = x_ave.get(k).doubleValue();
				// Top-10 shots without a column 134 value are dropped silently; the y value is
				// clamped the same way as the main series.
				if (!y_ave.containsKey(k))
					continue;
				double x1 = y_ave.get(k).doubleValue();
				if (x1 > max)
					x1 = max;
				if (x1 < min)
					x1 = min;
				series_1.add(x2, x1);
			}

			Iterator<Integer> i_cdf = x_cdf.keySet().iterator();
			while (i_cdf.hasNext()) {
				int k = i_cdf.next();
				double x2 = x_cdf.get(k).doubleValue();
				if (!y_cdf.containsKey(k))
					continue;
				double x1 = y_cdf.get(k).doubleValue();
				if (x1 > max)
					x1 = max;
				if (x1 < min)
					x1 = min;
				series_2.add(x2, x1);
			}

			// Series indices follow the order of addition: 0 top-10 initial, 1 top-10 delivered, 2
			// last store, 3 all stores. The paint and shape calls below depend on this order.
			XYSeriesCollection datacollection = new XYSeriesCollection(series_1);
			datacollection.addSeries(series_2);
			datacollection.addSeries(seriesLast);
			datacollection.addSeries(series);
			// create and design the axis (for data-values)
			NumberAxis rangeAxis = new NumberAxis("pbar MI coalescing efficiency");
			NumberAxis domainAxis = new NumberAxis(
			        "pbar longitudinal emittance at MI 8 GeV");
			rangeAxis.setRange(min, max);
			XYPlot plot = new XYPlot(datacollection, domainAxis, rangeAxis, null);

			XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false,
			        true);
			renderer.setUseOutlinePaint(true);

			plot.setRenderer(renderer);
			// The main series takes the last-store colour, and the last store gets the cross
			// shape, so the last store is picked out by shape only.
			renderer.setSeriesPaint(3, renderer.lookupSeriesPaint(2));
			renderer.setSeriesShape(2, LastShape);

			JFreeChart chart = new JFreeChart(
			        "Pbar MI Coalescing Efficiency vs Longitudinal Emittance at MI 8 Gev",
			        JFreeChart.DEFAULT_TITLE_FONT, plot, true);

			TextTitle subtitle = new TextTitle("store " + _both_shot_[0] + "-"
			        + last);
			subtitle.setFont(new Font("SansSerif", Font.PLAIN, 14));
			subtitle.setPosition(RectangleEdge.TOP);
			subtitle.setPaint(Color.green.darker());
			subtitle.setPadding(new RectangleInsets(UnitType.RELATIVE, 0.05, 0.05,
			        0.05, 0.05));
			subtitle.setVerticalAlignment(VerticalAlignment.BOTTOM);
			subtitle.setHorizontalAlignment(HorizontalAlignment.CENTER);
			chart.addSubtitle(subtitle);
			String fileName = "Plot67PbarcoaleffvsLongEmit.png";
			generatePNGPlot(fileName, chart);
			pt("end plot 28");
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	
	public void create_27_PbarCoalEffvsPbarIntMI(){
		pt("create 27 pbar coal eff vs pbar intensity at MI 8 GeV, column 134 vs column 33");
		int[] shot = getBothShot(START_DATE,END_DATE);
		// A zero in either store bound is treated as a failed lookup, and no plot is made.
		if(shot[0]==0   || shot[1]==0 ){
			pt("shot[0]="+shot[0]+"    shot[1]="+shot[1]+" fail, abort");
			return ;
		}
		double f_min = 0.8;
		double f_max = 1.0;
		try{
			String sql="select * from "+data_table+" where shot>="+shot[0]+" and shot<="+shot[1]+" and (column=134 or column=33) and cell!='' order by shot,column";
			String sql_new = "select * from "+corrected_table+" where shot>="+shot[0]+" and shot<="+shot[1]+" and (column=134 or column=33) and cell!='' order by shot,column";
			CachedResultSet rs = ADBS.executeQuery(sql);
			CachedResultSet rs_new = ADBS.executeQuery(sql_new);
			int  column = 0;
			int  store = 0;
			int last = 0;
			String cell="";
			int last33 = 0;
			int last134 = 0;
			XYSeries series = new XYSeries("pbar coalescing efficiency",true,true);
			XYSeries seriesLast = new XYSeries("last store pbar coalescing efficiency",true,true);
			TreeMap<Double,Double> values = new TreeMap<Double,Double>();
			
			double x1 = 0.0;
			double x2 = 0.0;
			
			TreeMap<Integer,Double> val_33  = new TreeMap<Integer,Double>();
			TreeMap<Integer,Double> val_134 = new TreeMap<Integer,Double>();
			
			while(rs.next()){
				column = rs.getInt("column");
				store = rs.getInt("shot");
				cell  = rs.getString("cell");
				
				// cells holding lowercase text are not numeric values, skip them
				if(!cell.equals(cell.toUpperCase()))continue;
				if(column==33){
					last33 = store;
					 val_33.put(store, Double.parseDouble(cell));
								continue;
				}
				last134 = store;
				val_134.put(store, Double.parseDouble(cell));
			}
			// last is fixed before the corrected rows are read, so it comes only from data_table,
			// as the smaller of the last stores seen for column 33 and for column 134.
			last=Math.min(last33,last134);
			rs.close();
			
			// Corrected rows are read after the raw rows, so for the same store and column the
			// corrected value replaces the raw one through put.
			while(rs_new!=null && rs_new.next()){
				column = rs_new.getInt("column");
				store = rs_new.getInt("shot");
				cell  = rs_new.getString("cell");
				
				if(!cell.equals(cell.toUpperCase()))continue;
				if(column==33){
					last33 = store;
					 val_33.put(store, Double.parseDouble(cell));
								continue;
				}
				last134 = store;
				val_134.put(store, Double.parseDouble(cell));
			}
					
			// Only stores that have both columns are plotted. x is column 33, and y is column 134
			// clamped to [f_min, f_max]; for example, 1.07 becomes 1.0 and 0.55 becomes 0.8.
			for(int v33:val_33.keySet()){
				store = v33;
				x2 = (double)val_33.get(store);
				if(!val_134.containsKey(store)){
					pt("can not find column 134, store = "+store);
					continue;
				}
				x1 = (double)val_134.get(store);
				if(x1>f_max)x1=f_max;
				if(x1<f_min)x1=f_min;
				// values is keyed by intensity, so two stores with the same column-33 value keep
				// only the one that comes later in store order.
				if(store==last)
					seriesLast.add(x2,x1);
				else
					values.put(x2, x1);
				
			}
			
			// The TreeMap hands the points to series in ascending intensity order.
			for(double i :values.keySet()){
				series.add(i, values.get(i));
			}
			
			int[] topAve = getTop10AverageShot();
			int[] topCDF = getTop10CDFDelivered();
			
			String ave = "";
			String cdf = "";
			// Builds " shot=a or  shot=b ... shot=j" for the WHERE clause. It needs at least 10
			// entries from each top-10 array, or the index error ends the plot in the catch below.
			for(int i=0; i<10; i++){
				if(i==9){
					ave+= " shot="+topAve[i];
					cdf+= " shot="+topCDF[i];
				}
				else{
					
					ave+= " shot="+topAve[i]+" or ";
					cdf+= " shot="+topCDF[i]+" or ";
					
				}
			}
			
		    sql = "select * from "+data_table+" where ("+ave+") and (column=134 or column=33) and cell!='' order by shot,column";
			String sql_ave = sql;
			  sql = "select * from "+data_table+" where ("+cdf+") and (column=134 or column=33) and cell!='' order by shot,column";
			String sql_cdf = sql;
			
			CachedResultSet rs_ave = ADBS.executeQuery(sql_ave);
			CachedResultSet rs_cdf = ADBS.executeQuery(sql_cdf);
			
			XYSeries series_1 = new XYSeries("Top 10 Initial",true,true);
			XYSeries series_2 = new XYSeries("Top 10 Delivered",true,true);
			
			TreeMap<Integer,Double> x_ave = new TreeMap<Integer,Double>();
			TreeMap<Integer,Double> y_ave = new TreeMap<Integer,Double>();
			TreeMap<Integer,Double> x_cdf = new TreeMap<Integer,Double>();
			TreeMap<Integer,Double> y_cdf = new TreeMap<Integer,Double>();
			double cellValue = 0.0;
			while(rs_ave.next()){
				store = rs_ave.getInt("shot");
				 cell = rs_ave.getString("cell");
				 column = rs_ave.getInt("column");
				if(!cell.equals(cell.toUpperCase())){
					pt("bad ave shot="+store+" cell="+cell);
					continue;
				}
				if(column==33){
					x_ave.put(store,Double.parseDouble(cell));
				}
				if(column==134){
					y_ave.put(store,Double.parseDouble(cell));
				}
				
			}
			
			while(rs_cdf.next()){
				store = rs_cdf.getInt("shot");
				 cell = rs_cdf.getString("cell");
				 column = rs_cdf.getInt("column");
				if(!cell.equals(cell.toUpperCase())){
					pt("bad cdf shot="+store+" cell="+cell);
					continue;	
				}
				cellValue=Double.parseDouble(cell);
				if(column==33){
					x_cdf.put(store,cellValue);
				}
				if(column==134){
					y_cdf.put(store,cellValue);
				}
			}
			rs_cdf.close();
			rs_ave.close();
			
			  // The corrected rows for the top-10 stores overwrite the raw ones, in the same way
			  // as for the main range.
			  sql = "select * from "+corrected_table+" where ("+ave+") and (column=33 or column=134) and cell!='' order by shot,column";
			String sql_ave_c = sql;
			  sql = "select * from "+corrected_table+" where ("+cdf+") and (column=33 or column=134) and cell!='' order by shot,column";
			String sql_cdf_c = sql;
			
			
			
			 rs_ave = ADBS.executeQuery(sql_ave_c);
			 rs_cdf = ADBS.executeQuery(sql_cdf_c);
			 while(rs_ave.next()){
					store = rs_ave.getInt("shot");
					 cell = rs_ave.getString("cell");
					 column = rs_ave.getInt("column");
					if(!cell.equals(cell.toUpperCase())){
						pt("bad ave shot="+store+" cell="+cell);
						continue;
					}
					cellValue=Double.parseDouble(cell);
					if(column==33){
						x_ave.put(store,cellValue);
					}
					if(column==134){
						y_ave.put(store,cellValue);
					}
					
				}
				
				while(rs_cdf.next()){
					store = rs_cdf.getInt("shot");
					 cell = rs_cdf.getString("cell");
					 column = rs_cdf.getInt("column");
					if(!cell.equals(cell.toUpperCase())){
						pt("bad cdf shot="+store+" cell="+cell);
						continue;	
					}
					cellValue=Double.parseDouble(cell);
					if(column==33){
						x_cdf.put(store,cellValue);
					}
					if(column==134){
					  	y_cdf.put(store,cellValue);
					}
				}
				rs_cdf.close();
				rs_ave.close();
			
			// Top-10 points use the same pairing rule and clamping as the main series.
			for(int k:x_ave.keySet()){
				x2 = x_ave.get(k);
				if(!y_ave.containsKey(k))continue;
				x1 = y_ave.get(k);
				if(x1>f_max)x1=f_max;
				if(x1<f_min)x1=f_min;
				series_1.add(x2,x1);
			}
			
			for(int k:x_cdf.keySet()){
				x2 = x_cdf.get(k);
				if(!y_cdf.containsKey(k))continue; 
				x1 = y_cdf.get(k);
				if(x1>f_max)x1=f_max;
				if(x1<f_min)x1=f_min;
				series_2.add(x2,x1);
			}
			
			  // The order of the series fixes the renderer indices: 0 Top 10 Initial, 1 Top 10
			  // Delivered, 2 last store, 3 all stores.
			  XYSeriesCollection datacollection = new XYSeriesCollection(series_1);
			  datacollection.addSeries(series_2);
			  datacollection.addSeries(seriesLast);
			  datacollection.addSeries(series);
			  
		      NumberAxis rangeAxis = new NumberAxis("pbar MI coalescing efficiency");
		      NumberAxis domainAxis= new NumberAxis("pbar intensity at MI 8 GeV(1E10)");
		      // The clamping above keeps every y value inside this fixed axis range.
		      rangeAxis.setRange(f_min,f_max);
		      
		      XYPlot plot = new XYPlot(datacollection,domainAxis,rangeAxis,null);
		      XYLineAndShapeRenderer renderer =
		          new XYLineAndShapeRenderer(false, true);
		      renderer.setUseOutlinePaint(true);
		      plot.setRenderer(renderer);
		      // Series 3 takes the paint of series 2, so the last store is told apart only by
		      // LastShape.
		      renderer.setSeriesPaint(3,renderer.lookupSeriesPaint(2));
		      renderer.setSeriesShape(2,  LastShape);
		      
		      JFreeChart chart = new JFreeChart("Pbar MI Coalescing Efficiency vs Intensity at MI 8 Gev",JFreeChart.DEFAULT_TITLE_FONT,plot,true);
		      // The subtitle range ends at last, not at shot[1].
		      TextTitle subtitle = new TextTitle("store "+shot[0]+"-"+last);
		      subtitle.setFont(new Font("SansSerif",Font.PLAIN,14));
		      subtitle.setPosition(RectangleEdge.TOP);
		      subtitle.setPaint(Color.green.darker());
		      subtitle.setPadding(new RectangleInsets(UnitType.RELATIVE,0.05,0.05,0.05,0.05));
		      subtitle.setVerticalAlignment(VerticalAlignment.BOTTOM);
		      subtitle.setHorizontalAlignment(HorizontalAlignment.CENTER);
		      chart.addSubtitle(subtitle);
		      
		      String fileName = "Plot14PbarcoaleffvsIntenMI.png";
		      generatePNGPlot(fileName,chart);
		      pt("end plot 27");
		    }catch(Exception ex){ex.printStackTrace();}
}


	public void create_68_CDFLumiFitPlot(){
		pt("plot 68 cdf luminosity lifetime fits plot, column 182 vs shot number,average");
		int[] shot = getBothShot(START_DATE,END_DATE);
		if(shot[0]==0 || shot[1]==0){
			pt("shot[0]="+shot[0]+"    shot[1]="+shot[1]+" fail, abort");
			return ;
		}
		try{
			
			String sql="select * from "+data_table+" where shot>="+shot[0]+" and shot<="+shot[1]+" and column=182 and cell!='' order by shot";
			CachedResultSet rs = ADBS.executeQuery(sql);
			
			String sql_new="select * from "+corrected_table+" where shot>="+shot[0]+" and shot<="+shot[1]+" and column=182 and cell!='' order by shot";
		
			int ashot = 0;
			XYSeries series = new XYSeries("cdf luminosity",true,true);
			// seriesLast never holds more than the single point for store last.
			XYSeries seriesLast = new XYSeries("last store cdf luminosity",true,false);
			double average = 0.0;
			double cellValue = 0.0;
			TreeMap<Integer,Double> values = new TreeMap<Integer,Double>();
			String cell  = "";
			int count =0;
			while(rs!=null && rs.next()){
				ashot=rs.getInt("shot");
				cell  = rs.getString("cell");
				if(!cell.equals(cell.toUpperCase())){
					continue;
				}
				cellValue=Double.parseDouble(cell);
				values.put(ashot, cellValue);
			}
			
			rs=ADBS.executeQuery(sql_new);
			while(rs!=null && rs.next()){
				ashot=rs.getInt("shot");
				cell  = rs.getString("cell");
				if(!cell.equals(cell.toUpperCase())){
					continue;
					
				}
				cellValue=Double.parseDouble(cell);
				values.put(ashot, cellValue);
			}
			// If neither table returns a usable row, lastKey throws, and the catch skips the plot.
			int last =    values.lastKey();
			for(int i:values.keySet()){
				double vv=values.get(i);
				// The average uses only positive raw values, taken before clamping. If none are
				// positive, count stays 0 and 0.0/0 gives NaN, which the subtitle shows as NaN.
				if(vv>0.) {
					average+=vv;
					count++;
				}
				// Values are clamped to [0, 3] to match the fixed axis range set below; for
				// example, 3.4 is drawn at 3.
				if(vv<0.)vv=0.;
				if(vv>3.)vv=3.;
				if(i==last){
					seriesLast.add(i,vv);
				}else{
				series.add(i,vv);
				}
			}
			
			average/=count;
			
			  
			  XYSeriesCollection dataCollection = new XYSeriesCollection(series);
			  dataCollection.addSeries(seriesLast);
			  
 		      NumberAxis vertiAxis = new NumberAxis("exponent, 1/time fit");
		      NumberAxis horiAxis= new NumberAxis("Store Number");
		      vertiAxis.setRange(0.,3.);
		      // Store numbers are far from zero, so the axis fits the data instead of starting at
		      // 0.
		      horiAxis.setAutoRangeIncludesZero(false);
		      
		      XYPlot plot = new XYPlot(dataCollection,horiAxis,vertiAxis,null);
		      
		      XYLineAndShapeRenderer renderer =
		          new XYLineAndShapeRenderer(false, true);
		      renderer.setUseOutlinePaint(true);
		      plot.setRenderer(renderer);
		      
		      renderer.setSeriesPaint(1,renderer.lookupSeriesPaint(0));
		      renderer.setSeriesShape(1,  LastShape);
		      
		      JFreeChart chart = new JFreeChart("Exponent(C1) vs Store Number in the 1/time lifetime fits",JFreeChart.DEFAULT_TITLE_FONT,plot,true);
		      TextTitle subtitle = new TextTitle("store "+shot[0]+"-"+last+"       AVG : "+String.format("%4.4f", average));
		      subtitle.setFont(new Font("SansSerif",Font.PLAIN,14));
		      subtitle.setPosition(RectangleEdge.TOP);
		      subtitle.setPaint(Color.red);
		      subtitle.setPadding(new RectangleInsets(UnitType.RELATIVE,0.05,0.05,0.05,0.05));
		      subtitle.setVerticalAlignment(VerticalAlignment.BOTTOM);
		      subtitle.setHorizontalAlignment(HorizontalAlignment.RIGHT);
		      chart.addSubtitle(subtitle);
		    
		      String fileName = "Plot30CDFLumiFits.png";
		      generatePNGPlot(fileName,chart);
		      pt("end create 68");
			
		}catch(Exception ex){ex.printStackTrace();}
}


public void create_80_RecyclerLifetime(){
	pt("plot 80 recycler lifetime plot, column 213 vs shot number,average");
	int[] shot = getBothShot(START_DATE,END_DATE);
	if(shot[0]==0 || shot[1]==0){
		pt("shot[0]="+shot[0]+"    shot[1]="+shot[1]+" fail, abort");
		return ;
	}
	try{
		
		String sql="select * from "+data_table+" where shot>="+shot[0]+" and shot<="+shot[1]+" and column=213 and cell!='' order by shot";
		CachedResultSet rs = ADBS.executeQuery(sql);
		
		String sql_new="select * from "+corrected_table+" where shot>="+shot[0]+" and shot<="+shot[1]+" and column=213 and cell!='' order by shot";
	
		int ashot = 0;
		XYSeries series = new XYSeries("Recycler Lifetime",true,true);
		XYSeries seriesLast = new XYSeries("last store Recycler Lifetime",true,false);
		double average = 0.0;
		double cellValue = 0.0;
		TreeMap<Integer,Double> values = new TreeMap<Integer,Double>();
		String cell  = "";
		int count =0;
		while(rs!=null && rs.next()){
			ashot=rs.getInt("shot");
			cell  = rs.getString("cell");
			if(!cell.equals(cell.toUpperCase())){
				continue;
			}
			cellValue=Double.parseDouble(cell);
			values.put(ashot, cellValue);
		}
		
		rs=ADBS.executeQuery(sql_new);
		while(rs!=null && rs.next()){
			ashot=rs.getInt("shot");
			cell  = rs.getString("cell");
			if(!cell.equals(cell.toUpperCase())){
				continue;
				
			}
			cellValue=Double.parseDouble(cell);
			values.put(ashot, cellValue);
		}
		// If neither table returns a usable row, lastKey throws, and the catch skips the plot.
		int last =    values.lastKey();
		for(int i:values.keySet()){
			double vv=values.get(i);
			// As in plot 68, the average counts only positive values and becomes NaN when there
			// are none.
			if(vv>0.) {
				average+=vv;
				count++;
			}
			// Only negative values are clamped here. There is no upper limit, and the vertical
			// axis chooses its own range.
			if(vv<0.)vv=0.;
			if(i==last){
				seriesLast.add(i,vv);
			}else{
			series.add(i,vv);
			}
		}
		
		average/=count;
		
		  
		  XYSeriesCollection dataCollection = new XYSeriesCollection(series);
		  dataCollection.addSeries(seriesLast);
		  
		      NumberAxis vertiAxis = new NumberAxis("Recycler Lifetime");
	      NumberAxis horiAxis= new NumberAxis("Store Number");
	      horiAxis.setAutoRangeIncludesZero(false);
	      
	      XYPlot plot = new XYPlot(dataCollection,horiAxis,vertiAxis,null);
	      
	      XYLineAndShapeRenderer renderer =
	          new XYLineAndShapeRenderer(false, true);
	      renderer.setUseOutlinePaint(true);
	      plot.setRenderer(renderer);
	      
	     
	      // The last store shares the paint of series 0 and is marked out only by LastShape.
	      renderer.setSeriesPaint(1,renderer.lookupSeriesPaint(0));
	      renderer.setSeriesShape(1,  LastShape);
	      
	      JFreeChart chart = new JFreeChart("Recycler Lifetime vs Store Number",JFreeChart.DEFAULT_TITLE_FONT,plot,true);
	      TextTitle subtitle = new TextTitle("store "+shot[0]+"-"+last+"       AVG : "+String.format("%4.4f", average));
	      subtitle.setFont(new Font("SansSerif",Font.PLAIN,14));
	      subtitle.setPosition(RectangleEdge.TOP);
	      subtitle.setPaint(Color.red);
	      subtitle.setPadding(new RectangleInsets(UnitType.RELATIVE,0.05,0.05,0.05,0.05));
	      subtitle.setVerticalAlignment(VerticalAlignment.BOTTOM);
	      subtitle.setHorizontalAlignment(HorizontalAlignment.RIGHT);
	      chart.addSubtitle(subtitle);
          
	      String fileName = "Plot80RecylerLifetime.png";
	      generatePNGPlot(fileName,chart);
	      pt("end create 80");
                
	    }catch(Exception ex){ex.printStackTrace();}
}


		/**
		 * plot only for fixed years
		 */
		@SuppressWarnings("serial")
		public  void create_67_CDFLumiTauPlot()
		{

			pt("plot 67 cdf luminosity lifetime fits (tau) plot, column 181 vs shot number");

			//get the shots
			int [] bothShot= getBothShot(START_DATE, END_DATE);


			if(bothShot[0]==0||bothShot[1]==0)
			{
				pt("shot[0]="+bothShot[0]+"    shot[1]="+bothShot[1]+" fail, abort");
				return ;
			}

			String sql="";

            int min=0,max=12;
            try
			{
				sql="select * from "+data_table+" where shot>="+bothShot[0]+" and shot<="+bothShot[1]+" and column=181 and cell!='' order by shot";

				CachedResultSet rs=null;
				rs= ADBS.executeQuery(sql);


				String sql_new="select * from "+corrected_table+" where shot>="+bothShot[0]+" and shot<="+bothShot[1]+" and column=181 and cell!='' order by shot";
				CachedResultSet rs_new=null;

				final XYSeries series = new XYSeries("cdf luminosity (tau)",true,true);
				final XYSeries seriesLast = new XYSeries("last store cdf luminosity (tau)",true,false);

				String cell="";
				int count=0;
				double average=0.0;

                TreeMap<Integer,Double> values = new TreeMap<Integer,Double>();


	            while(rs!=null&&rs.next())//collect data
				{
					int ashot=rs.getInt("shot");
					cell=rs.getString("cell");
					// A cell is kept only if upper-casing leaves it unchanged, so any lower-case
					// letter drops it: "1.5E3" is parsed, "1.5e3" is skipped. Upper-case text that
					// is not a number makes parseDouble throw, and the catch below then abandons
					// the whole plot.
					if(!(cell).equals(cell.toUpperCase()))
					{
						// skip cells holding lower-case text
					}
					else
					{

						double cellValue = Double.parseDouble(cell);

						values.put(ashot,cellValue);
					}
				}


				//correcting the new table
				rs_new=ADBS.executeQuery(sql_new);

				while(rs_new!=null&&rs_new.next())//collect data
				{
					int ashot=rs_new.getInt("shot");
					cell=rs_new.getString("cell");
					if(!(cell).equals(cell.toUpperCase()))
					{
						// skip cells holding lower-case text
					}
					else
					{

						double cellValue = Double.parseDouble(cell);

						values.put(ashot,cellValue); //this value will be the corrected value if exist in this table
					}
				}


	            // lastKey throws on an empty map when neither table has a usable row; the catch
	            // only prints the trace and no PNG is written.
	            int last = values.lastKey(); //get the last element in the set as a key

	            for (int i : values.keySet()) //add values to series
				{
	                double value = values.get(i);
	                // Zero cells are plotted but left out of the average, so the subtitle average
	                // covers only non-zero stores.
	                if(value!=0.0){
					average +=value;
					count++;
	                }

	                if(value>max)
	                value=max;

	                if(value< min)
	                    value=min;

					// The newest store goes only to the second series, which gets a cross shape
					// and the colour of series 0 below, so it stands out among the other stores.
					if(i==last)
						seriesLast.add(i,values.get(i));
					else
					series.add(i,values.get(i));
				}

				// With no non-zero values, count stays 0 and the average becomes NaN rather than
				// throwing.
				average /=count;



				final XYSeriesCollection dataCollection = new XYSeriesCollection(series);
				dataCollection.addSeries(seriesLast);
				final NumberAxis vertiAxis = new NumberAxis("tau(hours),1/time fits");
				final NumberAxis horiAxis = new NumberAxis("Store Number");

				// The vertical range is fixed at min..max (0 to 12 hours); points outside it are
				// not visible.
				vertiAxis.setRange(min,max);
				horiAxis.setAutoRangeIncludesZero(false);

				final XYPlot plot = new XYPlot(dataCollection,horiAxis,vertiAxis,null);
				// Shapes only, no connecting lines.
				XYLineAndShapeRenderer renderer=new XYLineAndShapeRenderer(false, true);
				renderer.setUseOutlinePaint(true);
				plot.setRenderer(renderer);

				// Series 1 takes the paint of series 0, so the last store differs only by its
				// shape.
				renderer.setSeriesPaint(1,renderer.lookupSeriesPaint(0));
				renderer.setSeriesShape(1,LastShape);

				final JFreeChart chart = new JFreeChart("Tau vs Store Number in the 1/time lifetime fits", JFreeChart.DEFAULT_TITLE_FONT,plot,true);

				TextTitle subtitle = new TextTitle("store "+bothShot[0]+"-"+last+" average: "+String.format("%4.4f",average));
				subtitle.setFont(new Font("SansSerif", Font.PLAIN, 14));
				subtitle.setPosition(RectangleEdge.TOP);
				subtitle.setPaint(Color.red);
				subtitle.setPadding(new RectangleInsets(UnitType.RELATIVE, 0.05, 0.05, 0.05, 0.05));
				subtitle.setVerticalAlignment(VerticalAlignment.BOTTOM);
				subtitle.setHorizontalAlignment(HorizontalAlignment.RIGHT);
				chart.addSubtitle(subtitle);

				String fileName="Plot29CDFLumiTau.png";


				generatePNGPlot(fileName,chart);

				pt("end create 67 ");
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}


		}



		/**
		 * plot only for fixed years
		 */
		public  void create_25_ProtonPerBunchatRemove()
		{
			pt("plot 25 proton per bunch at remove Halo plot, column 55 vs shot number,average");

			//get the shots
			int [] bothShot= getBothShot(START_DATE, END_DATE);


			if(bothShot[0]==0||bothShot[1]==0)
			{
				pt("shot[0]="+bothShot[0]+"    shot[1]="+bothShot[1]+" fail, abort");
				return ;
			}

			String sql="";
			try
			{
				sql="select * from "+data_table+" where shot>="+bothShot[0]+" and shot<="+bothShot[1]+" and column=55 and cell!='' order by shot";

				CachedResultSet rs=null;
				rs= ADBS.executeQuery(sql);

				String sql_new="select * from "+corrected_table+" where shot>="+bothShot[0]+" and shot<="+bothShot[1]+" and column=55 and cell!='' order by shot";
				CachedResultSet rs_new=null;



				final XYSeries series = new XYSeries("proton at remove halo",true,true);
				final XYSeries seriesLast = new XYSeries("last store proton at remove halo",true,false);

				double average=0.0;

                TreeMap<Integer,Double> values = new TreeMap<Integer,Double>();

		        String cell="";
		        int count=0;
		        while(rs!=null&&rs.next())//collect data
				{
					int ashot=rs.getInt("shot");
					cell=rs.getString("cell");
					if(!(cell).equals(cell.toUpperCase()))
					{
						// skip cells holding lower-case text
					}
					else
					{

						double cellValue = Double.parseDouble(cell);

						values.put(ashot,cellValue);
					}
				}


				//correcting the new table
				rs_new=ADBS.executeQuery(sql_new);

				while(rs_new!=null&&rs_new.next())//collect data
				{
					int ashot=rs_new.getInt("shot");
					cell=rs_new.getString("cell");
					if(!(cell).equals(cell.toUpperCase()))
					{
						// skip cells holding lower-case text
					}
					else
					{

						double cellValue = Double.parseDouble(cell);

						values.put(ashot,cellValue); //this value will be the corrected value if exist in this table
					}
				}


	            int last = values.lastKey(); //get the last element in the set as a key

	            for (int i : values.keySet()) //add values to series
				{
					// Here the last store is added to both series, so it is drawn with the cross
					// shape and with the regular shape.
					if(i==last)
						seriesLast.add(i,values.get(i));

					series.add(i,values.get(i));

				}



				// Unlike plot 67, zero values count toward this average; an empty map never
				// reaches here because lastKey throws first.
				for (double value : values.values()) {
					average +=value;
					count++;
				}

				average /=count;


				final XYSeriesCollection dataCollection = new XYSeriesCollection(series);
				dataCollection.addSeries(seriesLast);

				final NumberAxis vertiAxis = new NumberAxis("proton per bunch at remove halo");
				final NumberAxis horiAxis = new NumberAxis("store number");



				vertiAxis.setAutoRangeIncludesZero(false);
				horiAxis.setAutoRangeIncludesZero(false);

				final XYPlot plot = new XYPlot(dataCollection,horiAxis,vertiAxis,null);
				XYLineAndShapeRenderer renderer=new XYLineAndShapeRenderer(false, true);
				renderer.setUseOutlinePaint(true);
				plot.setRenderer(renderer);
				renderer.setSeriesPaint(1,renderer.lookupSeriesPaint(0));
				renderer.setSeriesShape(1,LastShape);

				final JFreeChart chart = new JFreeChart("Proton per bunch in 1E09 at Remove Halo", JFreeChart.DEFAULT_TITLE_FONT,plot,true);

				TextTitle subtitle = new TextTitle("store "+bothShot[0]+"-"+last+"       AVG : "+String.format("%4.4f",average));
				subtitle.setFont(new Font("SansSerif", Font.PLAIN, 14));
				subtitle.setPosition(RectangleEdge.TOP);
				subtitle.setPaint(Color.red);
				subtitle.setPadding(new RectangleInsets(UnitType.RELATIVE, 0.05, 0.05, 0.05, 0.05));
				subtitle.setVerticalAlignment(VerticalAlignment.BOTTOM);
				subtitle.setHorizontalAlignment(HorizontalAlignment.CENTER);
				chart.addSubtitle(subtitle);

				String fileName="Plot12ProtonPerBunchRemove.png";


				generatePNGPlot(fileName,chart);



				pt("end create 25");
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}


		}






		/**
		 * shot setup times (protons, pbars, HEP) relative to the start of the shot
		 */
		@SuppressWarnings("serial")
		public  void create_2_BothSetupTimePlot()
		{

			pt("plot 2 shot set up time, average column 2 - column 1, column 3 -column 1,column 4 - column 1");


			//get the shots
			int [] bothShot= getBothShot(START_DATE, END_DATE);


			if(bothShot[0]==0||bothShot[1]==0)
			{
				pt("shot[0]="+bothShot[0]+"    shot[1]="+bothShot[1]+" fail, abort");
				return ;
			}

	            // Setup cells hold timestamps in this format, which must match the format used in
	            // both tables.
	            SimpleDateFormat format = new SimpleDateFormat ("MM/dd/yyyy HH:mm:ss");


	    	try {

	    		String sql="select * from "+data_table+" where shot>="+bothShot[0]+" and shot<="+bothShot[1]+" and (column=1 or column=2 or column=3 or column=4) and cell!='' order by shot,column";
				String sql_new="select * from "+corrected_table+" where shot>="+bothShot[0]+" and shot<="+bothShot[1]+" and (column=1 or column=2 or column=3 or column=4) and cell!='' order by shot,column";

				CachedResultSet rs=null;
		        //getting the data

				 rs=  ADBS.executeQuery(sql);


				final XYSeries series = new XYSeries("Beginning of Protons Loading",true,true);
				final XYSeries series2 = new XYSeries("Beginning of Pbars Loading",true,true);
				final XYSeries series3 = new XYSeries("HEP set up times",true,true);
				final XYSeries seriesLast = new XYSeries("last store beginning of protons loading",true,false);
				final XYSeries series2Last = new XYSeries("last store beginning of pbars loading",true,false);
				final XYSeries series3Last = new XYSeries("last store HEP",true,false);

	            TreeMap<Integer,Float> values = new TreeMap<Integer,Float>();
	            TreeMap<Integer,Float> values2 = new TreeMap<Integer,Float>();
	            TreeMap<Integer,Float> values3 = new TreeMap<Integer,Float>();
		        float hour=0;
		        double average=0.0;
		        int count=0;
		        double average2=0.0;
		        int count2=0;
		        double average3=0.0;
		        int count3=0;
	            int column1,shot,column2,shot2,column3,column4;
	            String cell1,cell2,cell3,cell4;

		        // Rows come ordered by shot, then column, so columns 1 to 4 of one shot are
		        // adjacent; the body reads ahead with rs.next() to take all four in one pass.
		        while(rs!=null&&rs.next())
				{
					    column1=rs.getInt("column");
						shot=rs.getInt("shot");
						cell1=rs.getString("cell");

						// Only a column-1 row starts a shot; any other row reaching the outer loop
						// is logged and dropped.
						if(column1==1){

							if(!(cell1).equals(cell1.toUpperCase()))
							{
								continue;
							}

							Long x1= format.parse(cell1).getTime();

							// The read-ahead row is consumed even if it belongs to another shot;
							// each continue below then resumes after it, so that row is not
							// retried as a column-1 row.
							rs.next();

							column2=rs.getInt("column");
							shot2=rs.getInt("shot");
							cell2=rs.getString("cell");
							if(column2==2&&shot2==shot)
							{
								if(!(cell2).equals(cell2.toUpperCase()))
								{
									continue;
								}

								Long x2= format.parse(cell2).getTime();



								// Milliseconds to hours, e.g. 5,400,000 ms gives 1.5 hours. Each
								// time is measured from column 1 of the same shot.
								hour=(x2-x1)/1000.0f/3600.0f;

								// Proton time is stored as soon as column 2 matches, even if
								// columns 3 or 4 later fail.
								values.put(shot,hour);

								rs.next();

								column3=rs.getInt("column");
								shot2=rs.getInt("shot");
								cell3=rs.getString("cell");
								if(column3==3&&shot2==shot)
								{
									if(!(cell3).equals(cell3.toUpperCase()))
									{
										continue;
									}

									Long x3= format.parse(cell3).getTime();


									hour=(x3-x1)/1000.0f/3600.0f;

									values2.put(shot,hour);

									rs.next();
									column4=rs.getInt("column");
									shot2=rs.getInt("shot");
									cell4=rs.getString("cell");
									if(column4==4&&shot2==shot)
									{
										if(!(cell4).equals(cell4.toUpperCase()))
										{
											continue;
										}

										Long x4= format.parse(cell4).getTime();

										hour=(x4-x1)/1000.0f/3600.0f;

										values3.put(shot,hour);
									}
									else{
										pt("1.wrong 4 row shot="+shot+" shot2="+shot2);
										continue;
									}
								}
								else{
									pt("1.wrong 3 row shot="+shot+" shot2="+shot2);
									continue;
								}

							}
							else{
								pt("1.wrong 2 row shot="+shot+" shot2="+shot2);
								continue;
							}
						}
						else{
							pt("1.wrong row shot="+shot+" column="+column1);
							continue;
						}

				}



				//correcting the new table
				 rs=  ADBS.executeQuery(sql_new);
				 // These hold the four times of the shot being corrected and carry over between
				 // corrected rows.
				 Long x1=(long)0,x2=(long)0,x3=(long)0,x4=(long)0;
				 int shot_last=0;
		        while(rs!=null&&rs.next())
				{
					    int column=rs.getInt("column");
						shot=rs.getInt("shot");
						String cell=rs.getString("cell");

						long x=format.parse(cell).getTime();

						// Only the first corrected row of each shot is applied; further rows for
						// the same shot are logged and skipped.
						if(shot==shot_last)
						{
							pt("find different column");
							continue;
						}
						else
						{
							// start from the original times of this shot, then apply the correction
							sql="select * from "+data_table+" where shot="+shot+" and (column=1 or column=2 or column=3 or column=4) and cell!='' order by shot,column";

		    				// Reloads the four original times of the shot, expecting exactly
		    				// columns 1 to 4 in order, so that a correction to one column still
		    				// leaves the other three from the original table.
		    				CachedResultSet rs_old=ADBS.executeQuery(sql);
		    				rs_old.next();
		    				cell1=rs_old.getString("cell");
		    				x1= format.parse(cell1).getTime();
		    				shot_last=shot;
		    				rs_old.next();
		    				cell2=rs_old.getString("cell");
		    				x2= format.parse(cell2).getTime();
		    				rs_old.next();
		    				cell3=rs_old.getString("cell");
		    				x3= format.parse(cell3).getTime();
		    				rs_old.next();
		    				cell4=rs_old.getString("cell");
		    				x4= format.parse(cell4).getTime();




						}//end else


	    				// The corrected time replaces one of the four; the other three stay as
	    				// loaded from the original table.
	    				switch(column)
	    				{
	    					case 1:
	    						x1=x;
	    						break;

	    					case 2:
	    						x2=x;
	    						break;

	    					case 3:
	    						x3=x;
	    						break;

	    					case 4:
	    						x4=x;
	    						break;

	    				}

	    				// All three differences are recomputed and overwrite the values from the
	    				// first pass, since changing column 1 shifts every one of them.
	    				hour=(x2-x1)/1000.0f/3600.0f;

	    				values.put(shot,hour);

	    				hour=(x3-x1)/1000.0f/3600.0f;

	    				values2.put(shot,hour);

	    				hour=(x4-x1)/1000.0f/3600.0f;

	    				values3.put(shot,hour);



				}



	            // Each map has its own last store; after the three loops, last holds the value
	            // from values3, which the subtitle uses.
	            int last = values.lastKey(); //get the last element in the set as a key

	            for (int i :values.keySet())
	            {
	            	if(i==last)
					seriesLast.add(i,values.get(i));
	            	else
					series.add(i,values.get(i));
	            }

	             last = values2.lastKey(); //get the last element in the set as a key

	            for (int i :values2.keySet())
	            {
	            	if(i==last)
	            	series2Last.add(i,values2.get(i));
	            	else
	            	series2.add(i,values2.get(i));
	            }

	             last = values3.lastKey(); //get the last element in the set as a key

	            for (int i :values3.keySet())
	            {
	            	if(i==last)
	            	series3Last.add(i,values3.get(i));
	            	else
	            	series3.add(i,values3.get(i));
	            }


				for (double value : values.values()) {
					average +=value;
					count++;
				}

				// An empty map already throws at lastKey above, so these divisions never see a
				// zero count.
				average /=count;


				for (double value : values2.values()) {
					average2 +=value;
					count2++;
				}

				average2 /=count2;


				for (double value : values3.values()) {
					average3 +=value;
					count3++;
				}

				average3 /=count3;


				// add the series to your data set collection
				XYSeriesCollection datacollection = new XYSeriesCollection(series);
				datacollection.addSeries(series2);
				datacollection.addSeries(series3);
				datacollection.addSeries(seriesLast);
				datacollection.addSeries(series2Last);
				datacollection.addSeries(series3Last);

				NumberAxis rangeAxis = new NumberAxis("Shot Setup Time in Hours");
				NumberAxis domainAxis = new NumberAxis("Store Number");

				domainAxis.setAutoRangeIncludesZero(false);
				rangeAxis.setAutoRangeIncludesZero(false);

				final XYPlot plot = new XYPlot(datacollection,domainAxis,rangeAxis,null);
				XYLineAndShapeRenderer renderer=new XYLineAndShapeRenderer(false, true);
				renderer.setUseOutlinePaint(true);
				plot.setRenderer(renderer);
				renderer.setSeriesShape(3,LastShape);
				renderer.setSeriesShape(4,LastShape);
				renderer.setSeriesShape(5,LastShape);
				// Each last-store series copies the paint of its regular series: 3 from 0, 4 from
				// 1, 5 from 2.
				renderer.setSeriesPaint(3,renderer.lookupSeriesPaint(0));
				renderer.setSeriesPaint(4,renderer.lookupSeriesPaint(1));
				renderer.setSeriesPaint(5,renderer.lookupSeriesPaint(2));

				final JFreeChart chart = new JFreeChart("Shot Setup Times in Hours",JFreeChart.DEFAULT_TITLE_FONT, plot,true);

				TextTitle subtitle = new TextTitle("store "+bothShot[0]+"-"+last+"  Proton AVG : "+String.format("%4.4f",average)+"  Pbar AVG: "+String.format("%4.4f",average2)+"  HEP AVG: "+String.format("%4.4f",average3));

				subtitle.setFont(new Font("SansSerif", Font.PLAIN, 14));
				subtitle.setPosition(RectangleEdge.TOP);

				subtitle.setPaint(Color.green.darker());
				subtitle.setPadding(new RectangleInsets(UnitType.RELATIVE, 0.05, 0.05, 0.05, 0.05));
				subtitle.setVerticalAlignment(VerticalAlignment.BOTTOM);

				chart.addSubtitle(subtitle);

				String fileName="Plot2BothSetuptime.png";

				generatePNGPlot(fileName,chart);

				pt("end plot 2");
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}


		}




  /**
   * Plots column 145 against column 47 for shots in the date range. The latest shot with both
   * values is shown as a separate cross-marked point. The result is written to a PNG.
   */
  public void create_30_ProtonCoalEffvsIntMI()
  {
      pt("create 30 proton coal eff vs intensity at MI 8 Gev, column 145 vs column 47");
      int[] value=getBothShot(START_DATE,END_DATE);
      // A zero in either shot bound is treated as a failed lookup, and no plot is made.
      if (value[0] == 0 || value[1] == 0 )
      {
          pt("shot[0]="+value[0]+"    shot[1]="+value[1]+" fail, abort");
          return;
      }

      double max=1.0;
      double min=0.8;
      double _max=16000;
      double _min=8000;
      int last=0;
      int last145=0;
      int last47=0;

     try
     {
        // Ordering by shot then column puts each shot's column 47 row right before its column 145
        // row. The pairing loop below depends on this order. Rows with an empty cell are excluded
        // here.
        String sql="select * from "+data_table+" where shot>="+value[0]+" and shot<="+value[1]+" and (column=145 or column=47) and cell!='' order by shot,column";
        String sql_new="select * from "+corrected_table+" where shot>="+value[0]+" and shot<="+value[1]+" and (column=145 or column=47) and cell!='' order by shot,column";
        CachedResultSet rs = ADBS.executeQuery(sql);
        CachedResultSet rs_new = ADBS.executeQuery(sql_new);
        XYSeries series = new XYSeries("proton coalescing efficiency",true,true);
        XYSeries seriesLast = new XYSeries("last store proton coalescing efficiency",true,true);

        TreeMap<Double, Double> hm = new TreeMap<Double, Double>();
        int shot;
        int shot2;
        double x1;
        double x2;
        int column;
        String cell;

        while (rs.next())
        {
          column=rs.getInt("column");
          shot=rs.getInt("shot");
          cell=rs.getString("cell");
          // Only cells with no lowercase letters count. This matches the filter used when points
          // are built, so last refers to a shot that can actually produce a point.
          if(!cell.equals(cell.toUpperCase())) continue;
          if(column==47)
          {
            last47=shot;
          }
          else
          {
           last145=shot;
          }
        }
        // Rows arrive in ascending shot order, so each of last47 and last145 ends as the highest
        // usable shot for its column. The smaller of the two is taken as the last store. If either
        // column has no usable row, last stays 0 and no point goes to seriesLast.
        last=Math.min(last47,last145);
        // Rewinds the cached rows so the pairing pass sees the same data again.
        rs.beforeFirst();



        // Each pass consumes two rows, a column 47 row and then the next row. If the first row is
        // not column 47 it is logged and only that row is skipped, so the pairing can resync on
        // the next shot.
        while ( rs != null && rs.next() )
        {
          column=rs.getInt("column");
          shot=rs.getInt("shot");
          cell=rs.getString("cell");

          if(column==47)
          {
              if(!cell.equals(cell.toUpperCase())) continue;
              x2=Double.parseDouble(cell);
          }
          else {pt("wrong row shot="+shot+" column="+column); continue; }
          rs.next();
          column=rs.getInt("column");
          shot2=rs.getInt("shot");
          cell=rs.getString("cell");
          if(column==145 && shot2==shot)
          {
              if(!cell.equals(cell.toUpperCase())) continue;
              x1=Double.parseDouble(cell);
          }
          else {pt("wrong 2 row shot="+shot+" shot2="+shot2); continue; }

           // Clamps efficiency into the fixed vertical range set below. For example, 1.03 is drawn
           // at 1.0 instead of being cut off.
           if(x1>max) x1=max;
           if(x1<min) x1=min;

           if(shot==last)
           {
             seriesLast.add(x2, x1);
           }
           else
           {
             // Keyed by intensity, not by shot. A later shot with the same intensity replaces the
             // earlier point.
             hm.put(x2,x1);
           }
        }

        while ( rs_new != null && rs_new.next() )
        {
          column=rs_new.getInt("column");
          shot=rs_new.getInt("shot");
          cell=rs_new.getString("cell");

          if(column==47)
          {
              if(!cell.equals(cell.toUpperCase())) continue;
              x2=Double.parseDouble(cell);
          }
          else {pt("wrong row shot="+shot+" column="+column); continue; }
          rs_new.next();
          column=rs_new.getInt("column");
          shot2=rs_new.getInt("shot");
          cell=rs_new.getString("cell");
          if(column==145 && shot2==shot)
          {
              if(!cell.equals(cell.toUpperCase())) continue;
              x1=Double.parseDouble(cell);
          }
          else {pt("wrong 2 row shot="+shot+" shot2="+shot2); continue; }

           if(x1>max) x1=max;
           if(x1<min) x1=min;

           // Corrected rows go into the same map, so they replace data_table points with an equal
           // intensity. They never go to seriesLast, even for the last shot.
           hm.put(x2,x1);
        }

        // Clamps intensity into [8000, 16000] to match the fixed horizontal range. For example,
        // 17500 is drawn at 16000. Several points can then share an x, which the series allows.
        // seriesLast points are not clamped.
        for(double i: hm.keySet())
        {
          if(i>_max) x2=_max;
          else if(i<_min) x2=_min;
          else
            x2=i;
          series.add(x2, hm.get(i));
        }

        XYSeriesCollection dataCollection = new XYSeriesCollection(series);
        dataCollection.addSeries(seriesLast);
        NumberAxis vertAxis = new NumberAxis("proton MI coal. eff.");
        NumberAxis axis = new NumberAxis("proton intensity at MI 8 GeV");
        axis.setAutoRangeIncludesZero(false);
        vertAxis.setRange(min,max);
        axis.setRange(_min,_max);

        XYPlot plot = new XYPlot(dataCollection, axis, vertAxis, null);
        XYLineAndShapeRenderer renderer =  new XYLineAndShapeRenderer(false, true);
        renderer.setUseOutlinePaint(true);
        plot.setRenderer(renderer);
            // The last store keeps series 0's colour but uses the LastShape cross, so it reads as
            // the same quantity, singled out.
            renderer.setSeriesPaint(1, renderer.lookupSeriesPaint(0));
            renderer.setSeriesShape(1, LastShape);

        JFreeChart chart = new JFreeChart("Proton MI Coalescing Efficiency(avg) vs Intensity at MI 8 Gev" , JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        TextTitle subtitle=new TextTitle("store "+value[0]+"-"+last);
        subtitle.setFont(new Font("SansSerif", Font.PLAIN,14));
        subtitle.setPosition(RectangleEdge.TOP);
        subtitle.setPaint(Color.green.darker());
        subtitle.setPadding(new RectangleInsets(UnitType.RELATIVE, 0.05, 0.05, 0.05, 0.05));
        subtitle.setVerticalAlignment(VerticalAlignment.BOTTOM);
        subtitle.setHorizontalAlignment(HorizontalAlignment.CENTER);
        chart.addSubtitle(subtitle);

        // Only the right edge gets real padding, 10 units. The other edges use 0.05.
        chart.setPadding(new RectangleInsets(UnitType.ABSOLUTE, 0.05, 0.05, 0.05, 10.0));

        String fileName = "Plot16protoncoaleffvsIntenMI.png";
        generatePNGPlot(fileName,chart);

        pt(" end 30 ");

        }
        catch(Exception ex)
        {
          // Any SQL, parse or chart failure ends the method here with only a stack trace, and no
          // file is written.
          ex.printStackTrace();
        }
   }







   /**
    * Same as plot 30, but with column 200 on the horizontal axis instead of column 47.
    */
   public void create_31_ProtonCoalEffvsLong()
   {
       pt("create 31 proton coal eff vs longitudinal emittance at MI 8 Gev, column 145 vs column 200");


       int[] value=getBothShot(START_DATE,END_DATE);
       if (value[0] == 0 || value[1] == 0 )
       {
           pt("shot[0]="+value[0]+"    shot[1]="+value[1]+" fail, abort");
           return;
       }

       double max=1.0;
       double min=0.8;
       double _max=3;
       double _min=1;

       int last=0;
       int last145=0;
       int last200=0;

      try
      {
         // Descending column order puts column 200 before column 145 within each shot. The pairing
         // loop expects column 200 first.
         String sql="select * from "+data_table+" where shot>="+value[0]+" and shot<="+value[1]+" and (column=145 or column=200) and cell!='' order by shot,column desc";
         String sql_new="select * from "+corrected_table+" where shot>="+value[0]+" and shot<="+value[1]+" and (column=145 or column=200) and cell!='' order by shot,column";
         CachedResultSet rs = ADBS.executeQuery(sql);
         CachedResultSet rs_new = ADBS.executeQuery(sql_new);
         XYSeries series = new XYSeries("proton coalescing efficiency",true,true);
         XYSeries seriesLast = new XYSeries("last store proton coalescing efficiency",true,true);

         TreeMap<Double, Double> hm = new TreeMap<Double, Double>();
         int shot;
         int shot2;
         double x1;
         double x2;
         int column;
         String cell;

         while (rs.next())
         {
           column=rs.getInt("column");
           shot=rs.getInt("shot");
           cell=rs.getString("cell");
           if(!cell.equals(cell.toUpperCase())) continue;
           if(column==200)
           {
             last200=shot;
           }
           else
           {
            last145=shot;
           }
         }
         // This is the highest shot that has usable cells in both columns 200 and 145. It is 0 if
         // either column has none.
         last=Math.min(last200,last145);
         rs.beforeFirst();



         while ( rs != null && rs.next() )
         {
           column=rs.getInt("column");
           shot=rs.getInt("shot");
           cell=rs.getString("cell");

           if(column==200)
           {
               if(!cell.equals(cell.toUpperCase())) continue;
               x2=Double.parseDouble(cell);
           }
           else {pt("wrong row shot="+shot+" column="+column); continue; }
           rs.next();
           column=rs.getInt("column");
           shot2=rs.getInt("shot");
           cell=rs.getString("cell");
           if(column==145 && shot2==shot)
           {
               if(!cell.equals(cell.toUpperCase())) continue;
               x1=Double.parseDouble(cell);
           }
           else {pt("wrong 2 row shot="+shot+" shot2="+shot2); continue; }

            if(x1>max) x1=max;
            if(x1<min) x1=min;

            // Only data_table rows can become the last store point. Corrected rows below always
            // join the main series.
            if(shot==last)
            {
              seriesLast.add(x2, x1);
            }
            else
            {
              hm.put(x2,x1);
            }
         }

         while ( rs_new != null && rs_new.next() )
         {
           column=rs_new.getInt("column");
           shot=rs_new.getInt("shot");
           cell=rs_new.getString("cell");

           if(column==200)
           {
               if(!cell.equals(cell.toUpperCase())) continue;
               x2=Double.parseDouble(cell);
           }
           else {pt("wrong row shot="+shot+" column="+column); continue; }
           rs_new.next();
           column=rs_new.getInt("column");
           shot2=rs_new.getInt("shot");
           cell=rs_new.getString("cell");
           if(column==145 && shot2==shot)
           {
               if(!cell.equals(cell.toUpperCase())) continue;
               x1=Double.parseDouble(cell);
           }
           else {pt("wrong 2 row shot="+shot+" shot2="+shot2); continue; }

            if(x1>max) x1=max;
            if(x1<min) x1=min;

            hm.put(x2,x1);
         }

         // Clamps emittance into [1, 3], the fixed horizontal range. For example, 3.4 is drawn at
         // 3.
         for(double i: hm.keySet())
         {
           if(i>_max) x2=_max;
           else if(i<_min) x2=_min;
           else
             x2=i;
           series.add(x2, hm.get(i));
         }

         XYSeriesCollection dataCollection = new XYSeriesCollection(series);
         dataCollection.addSeries(seriesLast);
         NumberAxis vertAxis = new NumberAxis("proton coal. eff.");
         NumberAxis axis = new NumberAxis("proton longitudinal emittance at MI 8 GeV");
         axis.setAutoRangeIncludesZero(false);
         vertAxis.setRange(min,max);
         axis.setRange(_min,_max);

         XYPlot plot = new XYPlot(dataCollection, axis, vertAxis, null);
         XYLineAndShapeRenderer renderer =  new XYLineAndShapeRenderer(false, true);
         renderer.setUseOutlinePaint(true);
         plot.setRenderer(renderer);
             renderer.setSeriesPaint(1, renderer.lookupSeriesPaint(0));
             renderer.setSeriesShape(1, LastShape);

         JFreeChart chart = new JFreeChart("Proton Coalescing Efficiency vs Proton Longitudinal Emittance at MI 8 Gev" , JFreeChart.DEFAULT_TITLE_FONT, plot, true);
         TextTitle subtitle=new TextTitle("store "+value[0]+"-"+last);
         subtitle.setFont(new Font("SansSerif", Font.PLAIN,14));
         subtitle.setPosition(RectangleEdge.TOP);
         subtitle.setPaint(Color.green.darker());
         subtitle.setPadding(new RectangleInsets(UnitType.RELATIVE, 0.05, 0.05, 0.05, 0.05));
         subtitle.setVerticalAlignment(VerticalAlignment.BOTTOM);
         subtitle.setHorizontalAlignment(HorizontalAlignment.CENTER);
         chart.addSubtitle(subtitle);

         chart.setPadding(new RectangleInsets(UnitType.ABSOLUTE, 0.05, 0.05, 0.05, 10.0));

         String fileName = "Plot_new29protoncoaleffvsIntenMI.png";
         generatePNGPlot(fileName,chart);

         pt(" end 31 ");

         }
         catch(Exception ex)
         {
           ex.printStackTrace();
         }
    }


    /**
     * Plots columns 33 and 34 against shot number, with corrected values replacing originals per
     * shot. The averages of the nonzero values are shown under the chart.
     */
    public void create_23_pbarMIIntenvsStore()
   {
      pt("create plot 23 pbar in MI, column 33,34 vs store number column 0, average");
      int[] value=getBothShot(START_DATE,END_DATE);
      if (value[0] == 0 || value[1] == 0 )
      {
          pt("shot[0]="+value[0]+"    shot[1]="+value[1]+" fail, abort");
          return;
      }
      int last=0;

      try
      {
        String sql="select * from "+data_table+" where shot>="+value[0]+" and shot<="+value[1]+" and (column=33 or column=34) and cell!='' order by shot,column";
        CachedResultSet rs = ADBS.executeQuery(sql);
        String sql_new="select * from "+corrected_table+" where shot>="+value[0]+" and shot<="+value[1]+" and (column=33 or column=34) and cell!='' order by shot,column";
        XYSeries series = new XYSeries("MI, 8 GeV",true,true);
        XYSeries series1 = new XYSeries("MI, 150 GeV",true,true);
        // Unlike the main series, the last store series rejects a duplicate x.
        XYSeries seriesLast = new XYSeries("last store MI 8 GeV",true,false);
        XYSeries series1Last = new XYSeries("last store MI 150 GeV",true,false);
        double average=0;
        double average1=0;
        int ashot;
        double cellValue;
        int column;
        TreeMap<Integer, Double> hm = new TreeMap<Integer, Double>();
        TreeMap<Integer, Double> hm_1 = new TreeMap<Integer, Double>();
        String cell="";
        int count=0;
        int count1=0;


        while ( rs != null && rs.next() )
        {
            ashot=rs.getInt("shot");
            cell=rs.getString("cell");
            column=rs.getInt("column");
            if(!cell.equals(cell.toUpperCase())) continue;
            cellValue=Double.parseDouble(cell);
            // Keyed by shot, so each shot keeps one value per column.
            if(column==33) hm.put(ashot,cellValue);
            if(column==34)hm_1.put(ashot,cellValue);
        }

        rs = ADBS.executeQuery(sql_new);
        while ( rs != null && rs.next() )
        {
            ashot=rs.getInt("shot");
            column=rs.getInt("column");
            cell=rs.getString("cell");
            if(!cell.equals(cell.toUpperCase())) continue;
            cellValue=Double.parseDouble(cell);
            // Corrected rows are read after data_table rows, so for a shot present in both tables
            // the corrected value replaces the original.
            if(column==33) hm.put(ashot,cellValue);
            if(column==34)hm_1.put(ashot,cellValue);
        }

        // This is the highest shot present in both maps. lastKey throws if either map is empty,
        // and the catch below then ends the method without writing a PNG.
        last=Math.min(hm.lastKey(),hm_1.lastKey());


        for(int i:hm.keySet())
        {
            // Column 33 values are multiplied by 10 both here and in the average. Column 34 is
            // used as stored.
            if(i==last) seriesLast.add(i, hm.get(i)*10);
            else
            series.add(i, hm.get(i)*10);
        }


        for(int i:hm_1.keySet())
        {
            if(i==last) series1Last.add(i, hm_1.get(i));
            else
            series1.add(i, hm_1.get(i));
        }

        for(double i:hm.values())
        {
            // Zero values still appear as points but are left out of the average. For example,
            // values 2, 0 and 4 give (20+40)/2 = 30.
            if(i==0) continue;
            average+=i*10;
            count++;
        }
        // If every value is zero, count is 0 and the double division gives NaN, which is printed
        // as such in the bottom title.
        average/=(count);

        for(double i:hm_1.values())
        {
            if(i==0) continue;
            average1+=i;
            count1++;
        }
        average1/=(count1);


        XYSeriesCollection dataCollection = new XYSeriesCollection(series);
        dataCollection.addSeries(series1);
        dataCollection.addSeries(seriesLast);
        dataCollection.addSeries(series1Last);
        NumberAxis vertiAxis = new NumberAxis("Pbar Intensities in Main Injector");
        NumberAxis horiAxis = new NumberAxis("Store Number");
        vertiAxis.setAutoRangeIncludesZero(false);
        horiAxis.setAutoRangeIncludesZero(false);

        XYPlot plot = new XYPlot(dataCollection, horiAxis, vertiAxis, null);
        XYLineAndShapeRenderer renderer =  new XYLineAndShapeRenderer(false, true);
        renderer.setUseOutlinePaint(true);
        plot.setRenderer(renderer);

          renderer.setSeriesPaint(2, renderer.lookupSeriesPaint(0));
          renderer.setSeriesShape(2, LastShape);
          renderer.setSeriesPaint(3, renderer.lookupSeriesPaint(1));
          renderer.setSeriesShape(3, LastShape);

        JFreeChart chart = new JFreeChart("Pbar Intensities in 1E09 in Main Injector vs Store Number" , JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        TextTitle subtitle=new TextTitle("store "+value[0]+"-"+last);
        subtitle.setFont(new Font("SansSerif", Font.PLAIN,14));
        subtitle.setPosition(RectangleEdge.TOP);
        subtitle.setPaint(Color.orange.darker());
        subtitle.setPadding(new RectangleInsets(UnitType.RELATIVE, 0.05, 0.05, 0.05, 0.05));
        subtitle.setVerticalAlignment(VerticalAlignment.BOTTOM);
        subtitle.setHorizontalAlignment(HorizontalAlignment.CENTER);
        chart.addSubtitle(subtitle);

        TextTitle avetitle=new TextTitle("Avg MI 8 GeV="+String.format("%4.4f",average)+" 150 GeV="+String.format("%4.4f",average1));
        avetitle.setFont(new Font("SansSerif", Font.PLAIN,14));
        avetitle.setPosition(RectangleEdge.BOTTOM);
        avetitle.setPaint(Color.orange.darker());
        avetitle.setPadding(new RectangleInsets(UnitType.RELATIVE, 0.05, 0.05, 0.05, 0.05));
        avetitle.setVerticalAlignment(VerticalAlignment.CENTER);
        avetitle.setHorizontalAlignment(HorizontalAlignment.CENTER);
        chart.addSubtitle(avetitle);

        String fileName = "Plot66PbarMIvsStore.png";
        generatePNGPlot(fileName,chart);

        pt("end create 23");
      }
      catch(Exception ex)
      {
        ex.printStackTrace();
      }
    }


	public void create_21_protonMaindvsLength(){

		pt("create plot 21 proton in main injector vs column 0, column 47,48 vs store number, average");
		int[] shot = getBothShot(START_DATE, END_DATE);
		// A zero in either bound means the date range did not resolve to shots, so nothing is
		// queried.
		if (shot[0]==0 || shot[1]==0) {
			pt("shot[0]="+shot[0]+"    shot[1]="+shot[1]+" fail, abort");
			return;
		}
		double ymin=0;
		double ymax=20000;
		try {


			String sql="select * from "+data_table+" where "+
						"shot>="+shot[0]
						+" and shot<="+shot[1]
						+" and (column=47 or column=48) and cell!='' order by shot,column";
			CachedResultSet rs=ADBS.executeQuery(sql);


			String sql_new="select * from "+corrected_table+" where "+
			"shot>="+shot[0]
			+" and shot<="+shot[1]
			+" and (column=47 or column=48) and cell!='' order by shot,column";


			int ashot;
			int column;
			String cell="";
			// In these constructors the second flag sorts points by store number and the third
			// allows duplicate x values. Last-store series get at most one point, so they disallow
			// duplicates.
			XYSeries series=new XYSeries("MI, 8 GeV",true,true);
			XYSeries series1=new XYSeries("MI, 150 GeV",true,true);
			XYSeries seriesLast=new XYSeries("last store MI 8 GeV",true,false);
			XYSeries series1Last=new XYSeries("last store MI 150 GeV",true,false);
			double average=0,average1=0;
			TreeMap<Integer,Double> values=new TreeMap<Integer,Double>();
			TreeMap<Integer,Double> values_1=new TreeMap<Integer,Double>();
			int last=0;
       int count=0,count1=0;


			while (rs!=null && rs.next()) {
				ashot=rs.getInt("shot");
				cell=rs.getString("cell");
				column=rs.getInt("column");
				// Cells that change under upper-casing contain lowercase letters and are skipped.
				// That includes numbers written with a lowercase exponent such as "1e3"; "1E3"
				// passes. A non-numeric cell that survives this check throws NumberFormatException
				// and abandons the whole plot.
				if (!cell.equals(cell.toUpperCase())) continue;

				double cellValue = Double.parseDouble(cell);
				// Readings are pinned to the fixed axis range of 0 to 20000, so out-of-range
				// values sit on the plot edge. The pinned values are also the ones averaged.
				if (cellValue < ymin) cellValue = ymin;
				if (cellValue > ymax) cellValue = ymax;

				if (column==47) values.put(ashot, cellValue);
				if (column==48) values_1.put(ashot, cellValue);

			}
       // values from the corrected table replace the raw ones
       rs=ADBS.executeQuery(sql_new);
			// A shot present only in the corrected table is added, not just replaced.
			while (rs!=null && rs.next()) {
 				ashot=rs.getInt("shot");
 				column=rs.getInt("column");
 				cell=rs.getString("cell");
 				if (!cell.equals(cell.toUpperCase())) continue;

 				double cellValue = Double.parseDouble(cell);
 				if (cellValue < ymin) cellValue = ymin;
 				if (cellValue > ymax) cellValue = ymax;

 				if (column==47) values.put(ashot, cellValue);
 				if (column==48) values_1.put(ashot, cellValue);

 			}

			// The last-store marker goes on the smaller of the two final shot numbers, so it marks
			// one store that both columns can share. If column 47 ends at 8500 and column 48 at
			// 8498, then last is 8498 and 8500 is drawn as an ordinary point. An empty map makes
			// lastKey throw, and the catch below then ends the plot with no PNG.
			last =( values.lastKey() < values_1.lastKey() ) ? values.lastKey() : values_1.lastKey();
			for (int i:values.keySet()){
        if(i==last)seriesLast.add(i,values.get(i));
				else series.add(i,values.get(i));

			}
			for (int i:values_1.keySet()){
       if(i==last)series1Last.add(i,values_1.get(i));
       else series1.add(i,values_1.get(i));
			}

			// Zero readings are left out of the average. If every value is zero or the map is
			// empty, count stays 0 and the average is 0.0/0, which is NaN and prints as "NaN" in
			// the subtitle.
			for (double value:values.values()) {
			  if(value==0)continue;
			  average+=value;
        count++;
			}
			average/=count;

			for (double value:values_1.values()){
			  if(value==0)continue;
			  average1+=value;
        count1++;
			}
			average1/=count1;


	    XYSeriesCollection dataCollection=new XYSeriesCollection(series);
	    dataCollection.addSeries(series1);
      dataCollection.addSeries(seriesLast);
      dataCollection.addSeries(series1Last);


		  NumberAxis vertiAxis = new NumberAxis("Proton Intensities in Main Injector");
			NumberAxis horiAxis  = new NumberAxis("Store Number");
			vertiAxis.setRange(ymin, ymax);
			// Store numbers are far from zero, so the axis is not stretched down to include 0.
			horiAxis.setAutoRangeIncludesZero(false);
			XYPlot plot = new XYPlot(dataCollection, horiAxis, vertiAxis, null);
			// Points only, no connecting lines.
			XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false, true);
      renderer.setUseOutlinePaint(true);
			// The renderer must be attached before lookupSeriesPaint below, so that the default
			// colours it returns come from the plot's drawing supplier.
			plot.setRenderer(renderer);


      // Series indexes follow the addSeries order above. Each last-store series takes the colour
      // of its main series and is marked with a cross. Reordering addSeries breaks this pairing.
      renderer.setSeriesPaint(2, renderer.lookupSeriesPaint(0));
      renderer.setSeriesShape(2, LastShape);
      renderer.setSeriesPaint(3, renderer.lookupSeriesPaint(1));
      renderer.setSeriesShape(3, LastShape);

      JFreeChart chart;
			chart = new JFreeChart("Proton Intensities in 1E09 in Main Injector vs Store Number",JFreeChart.DEFAULT_TITLE_FONT, plot, true);
      // The range starts at the queried first shot, not the first shot that has data, and ends at
      // the marker store.
      TextTitle subtitle=new TextTitle("store "+shot[0]+"-"+last);
      subtitle.setFont(new Font("SansSerif",Font.PLAIN,14));
      subtitle.setPosition(RectangleEdge.TOP);
      subtitle.setPaint(Color.orange.darker());
      subtitle.setPadding(new RectangleInsets(UnitType.RELATIVE,0.05,0.05,0.05,0.05));
      subtitle.setVerticalAlignment(VerticalAlignment.BOTTOM);
      subtitle.setHorizontalAlignment(HorizontalAlignment.CENTER);
      chart.addSubtitle(subtitle);


      TextTitle avetitle=new TextTitle("Avg 8 GeV="+String.format("%4.4f", average)+" 150 GeV="+String.format("%4.4f",average1));
      avetitle.setFont(new Font("SansSerif",Font.PLAIN,14));
      avetitle.setPosition(RectangleEdge.BOTTOM);
      avetitle.setPaint(Color.orange.darker());
      avetitle.setPadding(new RectangleInsets(UnitType.RELATIVE,0.05,0.05,0.05,0.05));
      avetitle.setVerticalAlignment(VerticalAlignment.CENTER);
      avetitle.setHorizontalAlignment(HorizontalAlignment.CENTER);
      chart.addSubtitle(avetitle);

			String fileName = "Plot65MIProtonvsStore.png";
			generatePNGPlot(fileName, chart);
			pt("end create 21");
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}



	public void create_22_SBDProtonPlot(){

		pt("create plot 22 FBI proton in Tevatron, column 49,51,52,53 vs store number, average");
		int[] shot=getBothShot(START_DATE,END_DATE);
		if(shot[0]==0 ||shot[1]==0){
			pt("shot[0]="+shot[0]+"    shot[1]="+shot[1]+" fail, abort");
			return;
		}
		try {

			String sql="select * from "+data_table+" where "+
						"shot>="+shot[0]
						+" and shot<="+shot[1]
						+" and (column=49 or column=51 or column=52 or column=53) and cell!='' order by shot,column";
			CachedResultSet rs=ADBS.executeQuery(sql);
			int ashot,column;
			String cell="";
			String sql_new="select * from "+corrected_table+" where "+
			"shot>="+shot[0]
			+" and shot<="+shot[1]
			+" and (column=49 or column=51 or column=52 or column=53) and cell!='' order by shot,column";

			XYSeries series=new XYSeries("Tev Injection",true,true);
			XYSeries series1=new XYSeries("Tev Flattop",true,true);
			XYSeries series2 = new XYSeries("Initiate Collisions",true,true);
			XYSeries series3 = new XYSeries("Remove Halo",true,true);
			XYSeries seriesLast=new XYSeries("last store tev injection",true,false);
      XYSeries series1Last=new XYSeries("last store tev flattop",true,false);
      XYSeries series2Last = new XYSeries("last store initiate collisions",true,false);
			XYSeries series3Last = new XYSeries("last store remove halo",true,false);
			double average=0,average1=0,average2=0,average3=0;
			int last=0;
			int count=0,count1=0,count2=0,count3=0;

			TreeMap<Integer,Double> values=new TreeMap<Integer,Double>();
			TreeMap<Integer,Double> values_1=new TreeMap<Integer,Double>();
			TreeMap<Integer,Double> values_2=new TreeMap<Integer,Double>();
			TreeMap<Integer,Double> values_3=new TreeMap<Integer,Double>();

			while (rs!=null && rs.next()) {
				ashot=rs.getInt("shot");
				cell=rs.getString("cell");
				column=rs.getInt("column");
				if (!cell.equals(cell.toUpperCase())) continue;

				double cellValue = Double.parseDouble(cell);

				if (column==49) values.put(ashot, cellValue);
				if (column==51) values_1.put(ashot, cellValue);
				if (column==52) values_2.put(ashot,cellValue);
				if (column==53) values_3.put(ashot,cellValue);
			}
      // values from the corrected table replace the raw ones
      rs=ADBS.executeQuery(sql_new);
			while (rs!=null && rs.next()) {
				ashot=rs.getInt("shot");
				column=rs.getInt("column");
				cell=rs.getString("cell");
				if (!cell.equals(cell.toUpperCase())) continue;

				double cellValue = Double.parseDouble(cell);

				if (column==49) values.put(ashot, cellValue);
				if (column==51) values_1.put(ashot, cellValue);
				if (column==52) values_2.put(ashot,cellValue);
 				if (column==53) values_3.put(ashot,cellValue);
			}

			int min1,min2;
			min1 =( values.lastKey() < values_1.lastKey() ) ? values.lastKey() : values_1.lastKey();
			min2 =( values_2.lastKey() < values_3.lastKey() ) ? values_2.lastKey() : values_3.lastKey();
			// Same rule across four columns: the marker goes on the smallest of the four final
			// shots. Any column with no rows throws here and no PNG is written.
			last =( min1 < min2 ) ? min1 : min2;

			for (int i:values.keySet()){
        if(i==last)seriesLast.add(i,values.get(i));
        else series.add(i, values.get(i));
			}

			for (int i:values_1.keySet()) {
				if(i==last) series1Last.add(i,values_1.get(i));
        else series1.add(i, values_1.get(i));
			}

			for (int i:values_2.keySet()){
        if(i==last) series2Last.add(i,values_2.get(i));
        else series2.add(i,values_2.get(i));
			}

			for (int i:values_3.keySet()){
        if(i==last) series3Last.add(i,values_3.get(i));
        else series3.add(i,values_3.get(i));
			}

			 for (double value:values.values()) {
			   if(value==0)continue;
			   average+=value;
         count++;
       }
		   average/=count;

		   for (double value:values_1.values()){
		     if(value==0)continue;
         average1+=value;
		     count1++;
		 	}
		 	average1/=count1;

			for (double value:values_2.values()){
				if(value==0)continue;
			  average2+=value;
			  count2++;
			}
			average2/=count2;

			for (double value:values_3.values()){
				if(value==0)continue;
			  average3+=value;
        count3++;
			}
			average3/=count3;
	    XYSeriesCollection dataCollection=new XYSeriesCollection(series);
	    dataCollection.addSeries(series1);
	    dataCollection.addSeries(series2);
	    dataCollection.addSeries(series3);
	    dataCollection.addSeries(seriesLast);
	    dataCollection.addSeries(series1Last);
      dataCollection.addSeries(series2Last);
      dataCollection.addSeries(series3Last);


		  NumberAxis vertiAxis = new NumberAxis("SBD Proton");
			NumberAxis horiAxis  = new NumberAxis("Store Number");
			// Unlike plot 21, values are not clamped here and the vertical range is automatic.
			vertiAxis.setAutoRangeIncludesZero(false);
			horiAxis.setAutoRangeIncludesZero(false);
			XYPlot plot = new XYPlot(dataCollection, horiAxis, vertiAxis, null);
			XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false, true);
      renderer.setUseOutlinePaint(true);
			plot.setRenderer(renderer);

      // Indexes 4 to 7 are the last-store series for 0 to 3, per the addSeries order.
      renderer.setSeriesPaint(4, renderer.lookupSeriesPaint(0));
      renderer.setSeriesShape(4, LastShape);
      renderer.setSeriesPaint(5, renderer.lookupSeriesPaint(1));
      renderer.setSeriesShape(5, LastShape);
      renderer.setSeriesPaint(6, renderer.lookupSeriesPaint(2));
      renderer.setSeriesShape(6, LastShape);
      // Series 3 and its last-store twin both use ReplaceYellow instead of the fourth default
      // paint, so the pair still matches.
      renderer.setSeriesPaint(3, ReplaceYellow);
      renderer.setSeriesPaint(7, ReplaceYellow);
      renderer.setSeriesShape(7, LastShape);

      JFreeChart chart;
			chart = new JFreeChart("Proton Intensities in 1E09 (SBD) vs Store Number",JFreeChart.DEFAULT_TITLE_FONT, plot, true);


      TextTitle subtitle=new TextTitle("store "+shot[0]+"-"+last);
      subtitle.setFont(new Font("SansSerif",Font.PLAIN,14));
      subtitle.setPosition(RectangleEdge.TOP);
      subtitle.setPaint(Color.orange.darker());
      subtitle.setPadding(new RectangleInsets(UnitType.RELATIVE,0.05,0.05,0.05,0.05));
      subtitle.setVerticalAlignment(VerticalAlignment.BOTTOM);
      subtitle.setHorizontalAlignment(HorizontalAlignment.CENTER);
      chart.addSubtitle(subtitle);


      TextTitle avetitle=new TextTitle("Avg Injection="+String.format("%4.4f", average) +" Flattop="+String.format("%4.4f",average1)
			+" Initial Collisions="+String.format("%4.4f", average2)+" Remove Halo="+String.format("%4.4f",average3));
      avetitle.setFont(new Font("SansSerif",Font.PLAIN,14));
      avetitle.setPosition(RectangleEdge.BOTTOM);
      avetitle.setPaint(Color.orange.darker());
      avetitle.setPadding(new RectangleInsets(UnitType.RELATIVE,0.05,0.05,0.05,0.05));
      avetitle.setVerticalAlignment(VerticalAlignment.CENTER);
      avetitle.setHorizontalAlignment(HorizontalAlignment.CENTER);
      chart.addSubtitle(avetitle);
			String fileName = "Plot10SBDProton.png";
			generatePNGPlot(fileName, chart);
			pt("end create 22 ");
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}


	/**
	 * SBD pbar intensities at Tev injection, flattop, initiate collisions and
	 * remove halo vs store number, written to Plot11SBDPbar.png
	 */

	public void create_24_SBDPbarPlot() {
		pt("create plot 24 SBD pbar in Tevatron, column 35,37,38,39 vs store number column 0, average");
		// Both store bounds for the date range must be nonzero, otherwise no plot is made.
		int[] shot = getBothShot(START_DATE, END_DATE);
		if (shot[0] == 0 || shot[1] == 0) {
			pt("shot[0]=" + shot[0] + "    shot[1]=" + shot[1] + " fail, abort");
			return;
		}
		int last = 0;
		try {
			String sql_original = "select * from " + data_table + " where shot>=" + shot[0] + " and shot<=" + shot[1]
					+ " and (column=35 or column=37 or column=38 or column=39) and cell!=''" + " order by shot,column";
			CachedResultSet rs = ADBS.executeQuery(sql_original);
			String sql_new = "select * from " + corrected_table + " where shot>=" + shot[0] + " and shot<=" + shot[1]
					+ " and (column=35 or column=37 or column=38 or column=39) and cell!=''" + " order by shot,column";
			XYSeries series = new XYSeries("Tev Injection", true, true);
			XYSeries series1 = new XYSeries("Tev Flattop", true, true);
			XYSeries series2 = new XYSeries("Initiate Collisions", true, true);
			XYSeries series3 = new XYSeries("Remove Halo", true, true);
			XYSeries seriesLast = new XYSeries("last store tev injection", true, false);
			XYSeries series1Last = new XYSeries("last store tev flattop", true, false);
			XYSeries series2Last = new XYSeries("last store initiate collisions", true, false);
			XYSeries series3Last = new XYSeries("last store remove halo", true, false);
			double total = 0;
			double total1 = 0;
			double total2 = 0;
			double total3 = 0;
			TreeMap<Integer, Double> sd35 = new TreeMap<Integer, Double>();
			TreeMap<Integer, Double> sd37 = new TreeMap<Integer, Double>();
			TreeMap<Integer, Double> sd38 = new TreeMap<Integer, Double>();
			TreeMap<Integer, Double> sd39 = new TreeMap<Integer, Double>();
			String cell = "";
			int column = 0;
			int shot1 = 0;
			int total_cycle = 0;
			int total_cycle1 = 0;
			int total_cycle2 = 0;
			int total_cycle3 = 0;
			while (rs != null && rs.next()) {
				shot1 = rs.getInt("shot");
				cell = rs.getString("cell");
				column = rs.getInt("column");
				// A cell containing any lowercase letter is skipped. Anything else goes to
				// parseDouble, and text that still fails to parse throws and aborts the whole
				// plot.
				if (!cell.equals(cell.toUpperCase())) {
					continue;
				}
				double d = Double.parseDouble(cell);
				if (column == 35) {
					sd35.put(shot1, d);
				}
				if (column == 37) {
					sd37.put(shot1, d);
				}
				if (column == 38) {
					sd38.put(shot1, d);
				}
				if (column == 39) {
					sd39.put(shot1, d);
				}
			}
			// Corrected values are read after the originals, so put() replaces an original value
			// with the correction for the same store and column. Reversing the two passes would
			// let the raw data win.
			rs = ADBS.executeQuery(sql_new);
			while (rs != null && rs.next()) {
				shot1 = rs.getInt("shot");
				column = rs.getInt("column");
				cell = rs.getString("cell");
				if (!cell.equals(cell.toUpperCase())) {
					continue;
				}
				double d = Double.parseDouble(cell);
				if (column == 35) {
					sd35.put(shot1, d);
				}
				if (column == 37) {
					sd37.put(shot1, d);
				}
				if (column == 38) {
					sd38.put(shot1, d);
				}
				if (column == 39) {
					sd39.put(shot1, d);
				}
			}
			// lastKey() throws on an empty map, so a column with no usable rows in the range ends
			// the plot without a PNG. The result is the newest store that has all four columns.
			int min1 = Math.min(sd35.lastKey().intValue(), sd37.lastKey().intValue());
			int min2 = Math.min(sd38.lastKey().intValue(), sd39.lastKey().intValue());
			// find minimum last shot
			last = Math.min(min1, min2);
			// Only the store equal to last is split out to be drawn with the cross shape. A later
			// store present in just some columns stays in the main series.
			for (int s : sd35.keySet()) {
				if (s == last) {
					seriesLast.add(s, sd35.get(s));
				} else
					series.add(s, sd35.get(s));
			}
			for (int s : sd37.keySet()) {
				if (s == last) {
					series1Last.add(s, sd37.get(s));
				} else
					series1.add(s, sd37.get(s));

			}
			for (int s : sd38.keySet()) {
				if (s == last) {
					series2Last.add(s, sd38.get(s));
				} else
					series2.add(s, sd38.get(s));

			}
			for (int s : sd39.keySet()) {
				if (s == last) {
					series3Last.add(s, sd39.get(s));
				} else
					series3.add(s, sd39.get(s));

			}
			// Zero readings are left out of the average, e.g. 4, 0, 6 gives 10/2 = 5. If every
			// value is zero, the count stays 0 and the average prints as NaN.
			for (double x : sd35.values()) {
				if (x == 0)
					continue;
				total += x;
				total_cycle++;
			}
			total = total / total_cycle;
			for (double x : sd37.values()) {
				if (x == 0)
					continue;
				total1 += x;
				total_cycle1++;
			}
			total1 = total1 / total_cycle1;
			for (double x : sd38.values()) {
				if (x == 0)
					continue;
				total2 += x;
				total_cycle2++;
			}
			total2 = total2 / total_cycle2;
			for (double x : sd39.values()) {
				if (x == 0)
					continue;
				total3 += x;
				total_cycle3++;
			}
			total3 = total3 / total_cycle3;

			// Series order matters. Indices 0-3 are the main series and 4-7 are their last-store
			// counterparts, and the renderer calls below address them by these indices.
			XYSeriesCollection dataCollection = new XYSeriesCollection(series);
			dataCollection.addSeries(series1);
			dataCollection.addSeries(series2);
			dataCollection.addSeries(series3);
			dataCollection.addSeries(seriesLast);
			dataCollection.addSeries(series1Last);
			dataCollection.addSeries(series2Last);
			dataCollection.addSeries(series3Last);

			NumberAxis vertiAxis = new NumberAxis("SBD Pbar");
			NumberAxis horiAxis = new NumberAxis("Store Number");
			vertiAxis.setAutoRangeIncludesZero(false);
			horiAxis.setAutoRangeIncludesZero(false);
			XYPlot plot = new XYPlot(dataCollection, horiAxis, vertiAxis, null);
			// Lines are turned off and shapes on, so each store is drawn as a separate marker.
			XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false, true);
			renderer.setUseOutlinePaint(true);
			plot.setRenderer(renderer);
			// Each last-store series reuses its main series' colour and only changes shape, so the
			// two read as the same quantity.
			renderer.setSeriesPaint(4, renderer.lookupSeriesPaint(0));
			renderer.setSeriesShape(4, LastShape);
			renderer.setSeriesPaint(5, renderer.lookupSeriesPaint(1));
			renderer.setSeriesShape(5, LastShape);
			renderer.setSeriesPaint(6, renderer.lookupSeriesPaint(2));
			renderer.setSeriesShape(6, LastShape);
			// Series 3 and its last-store partner 7 get ReplaceYellow instead of the default
			// palette colour.
			renderer.setSeriesPaint(3, ReplaceYellow);
			renderer.setSeriesPaint(7, ReplaceYellow);
			renderer.setSeriesShape(7, LastShape);
			JFreeChart chart = new JFreeChart("Pbar Intensities in 1E09 (SBD) vs Store Number",
					JFreeChart.DEFAULT_TITLE_FONT, plot, true);
			// The subtitle spans from the first store in the range to the last store plotted.
			TextTitle subtitle = new TextTitle("store " + shot[0] + "-" + last);

			subtitle.setFont(new Font("SansSerif", Font.PLAIN, 14));
			subtitle.setPosition(RectangleEdge.TOP);
			subtitle.setPaint(Color.orange.darker());
			subtitle.setPadding(new RectangleInsets(UnitType.RELATIVE, 0.05, 0.05, 0.05, 0.05));
			subtitle.setVerticalAlignment(VerticalAlignment.BOTTOM);
			subtitle.setHorizontalAlignment(HorizontalAlignment.CENTER);
			chart.addSubtitle(subtitle);
			TextTitle avetitle = new TextTitle("Avg Injection=" + String.format("%4.4f", total) + " Flattop="
					+ String.format("%4.4f", total1) + " Initial Collisions=" + String.format("%4.4f", total2)
					+ " Remove Halo=" + String.format("%4.4f", total3));
			avetitle.setFont(new Font("SansSerif", Font.PLAIN, 14));
			avetitle.setPosition(RectangleEdge.BOTTOM);
			avetitle.setPaint(Color.orange.darker());
			avetitle.setPadding(new RectangleInsets(UnitType.RELATIVE, 0.05, 0.05, 0.05, 0.05));
			avetitle.setVerticalAlignment(VerticalAlignment.CENTER);
			avetitle.setHorizontalAlignment(HorizontalAlignment.CENTER);
			chart.addSubtitle(avetitle);
			String fileName = "Plot11SBDPbar.png";
			generatePNGPlot(fileName, chart);
			pt("end create 24");
		} catch (Exception em) {
			em.printStackTrace();
		}
		return;
	}


	/**
	 * Average initial luminosity vs proton * pbar at 150 GeV, with the top 10
	 * stores, written to Plot6AverageLumProtonPbar.png
	 */
	public void create_7_AverageProtonLumi150g() {
		pt(
				"create 7 plot average proton lumilosity vs protons*pbar at 150gev,column 35*column49/1000000, plus top 10");
		int[] shot = getBothShot(START_DATE, END_DATE);
		if (shot[0] == 0 || shot[1] == 0) {
			pt("shot[0]=" + shot[0] + "    shot[1]=" + shot[1] + " fail, abort");
			return;
		}
		try {
			String sql = "select * from " + data_table + " where shot>=" + shot[0] + " and shot<=" + shot[1]
					+ " and (column=15 or column=35 or column=49) and cell!=''" + " order by shot,column";
			String sql_usr = "select * from " + corrected_table + " where shot>=" + shot[0] + " and shot<="
					+ shot[1] + " and (column=15 or column=35 or column=49) and cell!=''"
					+ " order by shot,column";
			// Corrections are loaded first into a map keyed "shot-column", e.g. store 1234, column
			// 35 gives "1234-35". The raw rows below are then overridden per value.
			CachedResultSet rs = ADBS.executeQuery(sql_usr);
			TreeMap<String, Double> correct = new TreeMap<String, Double>();
			Double xc = null;
			if (rs != null && rs.size() > 0) {
				while (rs.next()) {
					int shot1 = rs.getInt("shot");
					int column = rs.getInt("column");
					String cell = rs.getString("cell");
					if (!cell.equals(cell.toUpperCase())) {
						continue;
					}
					double d = Double.parseDouble(cell);
					String key = shot1 + "-" + column;
					correct.put(key, d);
				}
			}
			XYSeries series_0 = new XYSeries("initial luminosity", true, true);
			XYSeries series_0Last = new XYSeries("last store initial luminosity", true, true);
			XYSeries[] series9 = new XYSeries[9];
			rs = ADBS.executeQuery(sql);
			TreeMap<Integer, Integer> t49 = new TreeMap<Integer, Integer>();
			int last = 0;
			int last10 = 0;
			while (rs.next()) {
				int shot1 = rs.getInt("shot");
				String cell = "";
				int column = 0;
				cell = rs.getString("cell");
				column = rs.getInt("column");
				if (!cell.equals(cell.toUpperCase())) {
					continue;
				}
				if (column != 49)
					continue;
				// Because rows are ordered by store, this ends as the newest store with a column
				// 49 value.
				last = shot1;
				t49.put(shot1, shot1);
			}
			// tenth most recent store with a column 49 value
			int cc = 0;
			// The 10th key counting down from the newest becomes last10. With fewer than 10 such
			// stores, last10 stays 0.
			for (int x : t49.descendingKeySet()) {
				cc++;
				if (cc == 10) {
					last10 = x;
					break;
				}
			}
			// The cached rows are rewound so the same query result can be read a second time.
			rs.beforeFirst();
			cc = 0;
			// Rows arrive ordered by store and then column, so each store is read as a triple:
			// column 15, then 35, then 49. The loop restarts at the next column 15 row. A bad
			// first cell skips the next two rows so the loop stays aligned with the next store.
			while (rs.next()) {
				double x49 = 0, x35 = 0, x15 = 0;
				int shot1 = rs.getInt("shot");
				boolean get49 = false, get35 = false, get15 = false;
				String cell = "";
				int column = 0;
				cell = rs.getString("cell");
				column = rs.getInt("column");
				if (!cell.equals(cell.toUpperCase())) {
					pt("1.15 bad " + shot1);
					if (rs.next())
						;
					if (rs.next())
						;
					continue;
				}
				// Rows other than column 15 are passed over here, which lets the loop realign on
				// the next store's column 15 row.
				if (column != 15)
					continue;
				x15 = Double.parseDouble(cell);
				get15 = true;
				xc = correct.get(shot1 + "-" + column);
				if (xc != null)
					x15 = xc;

				if (!rs.next())
					break;
				cell = rs.getString("cell");
				column = rs.getInt("column");
				if (!cell.equals(cell.toUpperCase())) {
					pt("2.35 bad " + shot1);
					if (rs.next())
						;
					continue;
				}
				if (column == 35) {
					x35 = Double.parseDouble(cell);
					get35 = true;
					xc = correct.get(shot1 + "-" + column);
					if (xc != null)
						x35 = xc;
				}

				if (!rs.next())
					break;
				cell = rs.getString("cell");
				column = rs.getInt("column");
				if (!cell.equals(cell.toUpperCase())) {
					pt("3.49 bad " + shot1);
					continue;
				}
				if (column == 49) {
					x49 = Double.parseDouble(cell);
					get49 = true;
					xc = correct.get(shot1 + "-" + column);
					if (xc != null)
						x49 = xc;
				}
				// A point is added only when all three values of a store were read. The x value is
				// column 35 times column 49 over 1e6, e.g. 300 * 100 / 1e6 = 0.03.
				if (get15 && get35 && get49) {
					if (shot1 == last) {
						series_0Last.add(x35 * x49 / 1000000.0, x15);
					} else if (shot1 >= last10) {
						// Each recent store apart from the newest gets its own series named by its
						// store number, giving it its own legend entry and colour. From last10 up
						// to the store before last that is 9 series, matching the array size.
						series9[cc] = new XYSeries(shot1 + "", true, true);
						series9[cc++].add(x35 * x49 / 1000000.0, x15);
					} else {
						series_0.add(x35 * x49 / 1000000.0, x15);
					}
				}

			}
			rs.close();
			// top 10 average initial luminosity
			int[] top10shotAverage = getTop10AverageShot();
			// top 10 delivered
			int[] top10shotCDF = getTop10CDFDelivered();
			String paramAve = "";
			String paramCDF = "";
			// This builds "shot=a or ... or shot=j" with no trailing "or". Both arrays must hold
			// at least 10 entries.
			for (int i = 0; i < 10; i++) {
				if (i == 9) {
					paramAve += " shot=" + top10shotAverage[i];
					paramCDF += " shot=" + top10shotCDF[i];
				} else {
					paramAve += " shot=" + top10shotAverage[i] + " or ";
					paramCDF += " shot=" + top10shotCDF[i] + " or ";
				}
			}
			String sql_Ave = "select * from " + data_table + " where (" + paramAve + ") and (column=15 or column=35 or column=49) and cell!=''"
					+ " order by shot,column";
			String sql_CDF = "select * from " + data_table + " where (" + paramCDF + ") and (column=15 or column=35 or column=49) and cell!=''"
					+ " order by shot,column";

			XYSeries series_1 = new XYSeries("Top 10 Initial", true, true);
			XYSeries series_2 = new XYSeries("Top 10 Delivered", true, true);
			rs = ADBS.executeQuery(sql_Ave);
			while (rs.next()) {
				double x49 = 0, x35 = 0, x15 = 0;
				int shot1 = rs.getInt("shot");
				boolean get49 = false, get35 = false, get15 = false;
				String cell = "";
				int column = 0;
				cell = rs.getString("cell");
				column = rs.getInt("column");
				if (!cell.equals(cell.toUpperCase())) {
					pt("1.15 bad " + shot1);
					if (rs.next())
						;
					if (rs.next())
						;
					continue;
				}
				if (column == 15) {
					x15 = Double.parseDouble(cell);
					get15 = true;
					// Corrections come only from the map loaded for the date range. Top-10 stores
					// outside that range keep their raw values.
					xc = correct.get(shot1 + "-" + column);
					if (xc != null)
						x15 = xc;
				}
				if (!rs.next())
					break;
				cell = rs.getString("cell");
				column = rs.getInt("column");
				if (!cell.equals(cell.toUpperCase())) {
					pt("2.35 bad " + shot1);
					if (rs.next())
						;
					continue;
				}
				if (column == 35) {
					x35 = Double.parseDouble(cell);
					get35 = true;
					xc = correct.get(shot1 + "-" + column);
					if (xc != null)
						x35 = xc;
				}
				if (!rs.next())
					break;
				cell = rs.getString("cell");
				column = rs.getInt("column");
				if (!cell.equals(cell.toUpperCase())) {
					pt("3.49 bad " + shot1);
					continue;
				}
				if (column == 49) {
					x49 = Double.parseDouble(cell);
					get49 = true;
					xc = correct.get(shot1 + "-" + column);
					if (xc != null)
						x49 = xc;
				}
				if (get15 && get35 && get49) {
					series_1.add(x35 * x49 / 1000000.0, x15);
				}

			}
			rs.close();
			rs = ADBS.executeQuery(sql_CDF);
			while (rs.next()) {
				double x49 = 0, x35 = 0, x15 = 0;
				int shot1 = rs.getInt("shot");
				boolean get49 = false, get35 = false, get15 = false;
				String cell = "";
				int column = 0;
				cell = rs.getString("cell");
				column = rs.getInt("column");

				if (!cell.equals(cell.toUpperCase())) {
					continue;
				}
				if (column == 15) {
					x15 = Double.parseDouble(cell);
					get15 = true;
					xc = correct.get(shot1 + "-" + column);
					if (xc != null)
						x15 = xc;
				}
				// This loop assumes the two rows after a column 15 row exist and belong to the
				// same store.
				rs.next();
				cell = rs.getString("cell");
				column = rs.getInt("column");

				if (column == 35) {
					x35 = Double.parseDouble(cell);
					get35 = true;
					xc = correct.get(shot1 + "-" + column);
					if (xc != null)
						x35 = xc;
				}
				rs.next();
				cell = rs.getString("cell");
				column = rs.getInt("column");

				if (column == 49) {
					x49 = Double.parseDouble(cell);
					get49 = true;
					xc = correct.get(shot1 + "-" + column);
					if (xc != null)
						x49 = xc;
				}
				if (get15 && get35 && get49) {
					series_2.add(x35 * x49 / 1000000.0, x15);
				}

			}
			rs.close();

			// Indices are 0 for top 10 initial, 1 for top 10 delivered, 2 for the range, 3 for the
			// last store and 4 onward for the recent stores. The renderer settings below depend on
			// this order.
			XYSeriesCollection datacollection = new XYSeriesCollection(series_1);
			datacollection.addSeries(series_2);
			datacollection.addSeries(series_0);
			datacollection.addSeries(series_0Last);
			for (int i = 0; i < 9; i++) {
				if (series9[i] != null)
					datacollection.addSeries(series9[i]);

			}
			NumberAxis rangeAxis = new NumberAxis("CDF and D0 (SDA) average initia luminosity in 1E30");
			NumberAxis domainAxis = new NumberAxis("Proton * Pbar SBD intensity (e9) at MI 150 GeV divided by 1000000");

			XYPlot plot = new XYPlot(datacollection, domainAxis, rangeAxis, null);
			XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false, true);
			renderer.setUseOutlinePaint(true);
			plot.setRenderer(renderer);
			renderer.setSeriesPaint(3, renderer.lookupSeriesPaint(2));
			renderer.setSeriesShape(3, LastShape);
			// 13 covers the 4 fixed series plus up to 9 recent-store series. Any of them given the
			// default yellow is repainted with ReplaceYellow.
			for (int i = 0; i < 13; i++) {
				Color color = (Color) renderer.lookupSeriesPaint(i);
				if (color.equals(yellow)) {
					renderer.setSeriesPaint(i, ReplaceYellow);
				}
			}
			JFreeChart chart = new JFreeChart("Average Initial Luminosity vs Proton * Pbar at 150 Gev",
					JFreeChart.DEFAULT_TITLE_FONT, plot, true);

			TextTitle subtitle = new TextTitle("store " + shot[0] + "-" + last);
			subtitle.setFont(new Font("SansSerif", Font.PLAIN, 14));
			subtitle.setPosition(RectangleEdge.TOP);
			subtitle.setPaint(Color.green.darker());
			subtitle.setPadding(new RectangleInsets(UnitType.RELATIVE, 0.05, 0.05, 0.05, 0.05));
			subtitle.setVerticalAlignment(VerticalAlignment.BOTTOM);
			subtitle.setHorizontalAlignment(HorizontalAlignment.CENTER);
			chart.addSubtitle(subtitle);
			String fileName = "Plot6AverageLumProtonPbar.png";
			generatePNGPlot(fileName, chart);
			pt("end plot 7");
		} catch (Exception em) {
			em.printStackTrace();
		}
		return;
	}


	/**
	 * Plots column 15 against column 39 times column 53 divided by 1000000. The most recent store
	 * and each of the nine before it get their own series, and the top 10 stores are overlaid. For
	 * example, 300 * 100 / 1000000 gives x = 0.03.
	 */
	public void create_8_AverageLumi980g() {
		pt("create 8 plot average proton lumilosity vs protons*pbar at 980gev,column 39*column53/1000000 vs column 15, plus top 10");
		int[] bothShot = getBothShot(START_DATE, END_DATE);
		// A zero in either slot means the store range could not be found, so nothing is queried or
		// drawn.
		if (bothShot[0] == 0 || bothShot[1] == 0) {
			pt("shot[0]=" + bothShot[0] + "    shot[1]="
					+ bothShot[1] + " fail, abort");
			return;
		}
		try {
			String sql = "select * from " + data_table + " where shot>="
					+ bothShot[0] + " and shot<=" + bothShot[1]
					+ " and (column=15 or column=39 or column=53) "
					+ "and cell!='' order by shot,column";
			String sql_usr = "select * from " + corrected_table
					+ " where shot>=" + bothShot[0] + " and shot<="
					+ bothShot[1]
					+ " and (column=15 or column=39 or column=53) "
					+ "and cell!='' order by shot,column";

			pt("sql = " + sql);
			// The corrected rows are loaded first so that each raw value read later can be
			// replaced from this map.
			CachedResultSet rs = ADBS.executeQuery(sql_usr);
			TreeMap<String, Double> corrected = new TreeMap<String, Double>();
			Double xc = null;
			int cc;
			double x53, x39, x15, cellValue;
			int shot, column;
			boolean get15, get39, get53;
			String cell;
			String key;
			int last = 0;
			int last10 = 0;
			if (rs != null && rs.size() > 0) {
				while (rs.next()) {
					shot = rs.getInt("shot");
					column = rs.getInt("column");
					cell = rs.getString("cell");
					// Any cell containing a lowercase letter is skipped, so only numeric text
					// reaches parseDouble. A "1.5e3" form is dropped, while "1.5E3" parses.
					if (!cell.equals(cell.toUpperCase()))
						continue;
					cellValue = Double.parseDouble(cell);
					// The key is "shot-column", for example "12345-39". A later row for the same
					// key overwrites the earlier one.
					key = shot + "-" + column;
					corrected.put(key, cellValue);
				}
			}
			XYSeries series_0 = new XYSeries("initial luminosity", true, true);
			XYSeries series_0Last = new XYSeries(
					"last store initial luminosity", true, true);
			XYSeries[] series9 = new XYSeries[9];
			rs = ADBS.executeQuery(sql);
			TreeMap<Integer, Integer> v53 = new TreeMap<Integer, Integer>();
			while (rs.next()) {
				shot = rs.getInt("shot");
				column = rs.getInt("column");
				cell = rs.getString("cell");
				if (!cell.equals(cell.toUpperCase()))
					continue;
				if (column != 53)
					continue;
				// Rows are ordered by shot, so the last assignment leaves the largest shot that
				// has a column 53 value.
				last = shot;
				v53.put(shot, shot);
			}
			// The cached set is rewound so the same rows can be walked a second time to build the
			// triplets.
			rs.beforeFirst();
			cc = 0;
			// Finds the 10th newest shot. With fewer than 10 shots, last10 stays 0, so every shot
			// except the newest counts as recent.
			for (int i : v53.descendingKeySet()) {
				if (++cc == 10) {
					last10 = i;
					break;
				}
			}
			cc = 0;
			// This walk depends on "order by shot,column": a complete shot gives consecutive rows
			// for 15, 39 and 53. Each rs.next() below consumes one of those rows. A continue
			// restarts the walk at the row after the one just consumed.
			while (rs.next()) {
				get53 = get39 = get15 = false;
				x53 = x39 = x15 = 0.0;
				shot = rs.getInt("shot");
				cell = rs.getString("cell");
				column = rs.getInt("column");
				// Blank cells are rejected here as well as in the SQL.
				if (!cell.equals(cell.toUpperCase())
						|| cell.trim().equals(""))
					continue;
				if (column == 15) {
					x15 = Double.parseDouble(cell);
					get15 = true;
					xc = corrected.get(shot + "-" + column);
					if (xc != null)
						x15 = xc;

				} else
					continue;
				rs.next();// get next data row
				cell = rs.getString("cell");
				column = rs.getInt("column");
				if (!cell.equals(cell.toUpperCase())
						|| cell.trim().equals(""))
					continue;
				if (column == 39) {
					x39 = Double.parseDouble(cell);
					get39 = true;
					xc = corrected.get(shot + "-" + column);
					if (xc != null)
						x39 = xc;
				}
				rs.next();// get next data row
				cell = rs.getString("cell");
				column = rs.getInt("column");
				if (!cell.equals(cell.toUpperCase())
						|| cell.trim().equals(""))
					continue;

				if (column == 53) {
					x53 = Double.parseDouble(cell);
					get53 = true;
					xc = corrected.get(shot + "-" + column);
					if (xc != null)
						x53 = xc;
				} else
					continue;
				if (get15 && get39 && get53) {
					// The newest shot is drawn only as its own series. The shots from last10 up to
					// it number at most 9 besides the newest, so they fit series9.
					if (shot == last) {
						series_0Last.add(x39 * x53 / 1000000, x15);
						continue;
					} else if (shot >= last10) {
						series9[cc] = new XYSeries(shot
								+ "", true, true);
						series9[cc].add(x39 * x53 / 1000000, x15);
						cc++;
					} else
						series_0.add(x39 * x53 / 1000000, x15);
				}
			}
			rs.close();
			int[] topAve = getTop10AverageShot();
			int[] topCDF = getTop10CDFDelivered();
			String ave = "", cdf = "";
			// Joins ten shot numbers into " shot=a or  shot=b ... shot=j", with no "or" after the
			// last. Both top-10 arrays must hold at least 10 entries.
			for (int i = 0; i < 10; i++) {
				if (i == 9) {
					ave += " shot=" + topAve[i];
					cdf += " shot=" + topCDF[i];
				} else {
					ave += " shot=" + topAve[i] + " or ";
					cdf += " shot=" + topCDF[i] + " or ";
				}
			}
			String sql_ave = "select * from " + data_table + " where ("
					+ ave
					+ ") and (column=15 or column=39 or column=53) "
					+ "and cell!='' order by shot,column";
			String sql_cdf = "select * from " + data_table + " where ("
					+ cdf
					+ ") and (column=15 or column=39 or column=53) "
					+ "and cell!='' order by shot,column";
			pt("ini = " + sql_ave);
			ADBS.executeQuery(sql_ave);
			ADBS.executeQuery(sql_cdf);
			XYSeries series_1 = new XYSeries("Top 10 Initial", true, true);
			XYSeries series_2 = new XYSeries("Top 10 Delivered", true, true);
			rs = ADBS.executeQuery(sql_ave);
			while (rs.next()) {
				get53 = get39 = get15 = false;
				x53 = x39 = x15 = 0.0;
				shot = rs.getInt("shot");
				cell = rs.getString("cell");
				column = rs.getInt("column");

				// Unlike the recent-store pass, blank cells are not checked here; the "cell!=''"
				// condition in the query excludes them.
				if (!cell.equals(cell.toUpperCase()))
					continue;
				if (column == 15) {
					x15 = Double.parseDouble(cell);
					get15 = true;
					xc = corrected.get(shot + "-" + column);
					if (xc != null)
						x15 = xc;

				} else
					continue;
				rs.next();// get next data row
				cell = rs.getString("cell");
				column = rs.getInt("column");
				if (!cell.equals(cell.toUpperCase()))
					continue;
				if (column == 39) {
					x39 = Double.parseDouble(cell);
					get39 = true;
					xc = corrected.get(shot + "-" + column);
					if (xc != null)
						x39 = xc;
				}
				rs.next();// get next data row
				cell = rs.getString("cell");
				column = rs.getInt("column");
				if (!cell.equals(cell.toUpperCase()))
					continue;
				if (column == 53) {
					x53 = Double.parseDouble(cell);
					get53 = true;
					xc = corrected.get(shot + "-" + column);
					if (xc != null)
						x53 = xc;
				} else
					continue;
				if (get15 && get39 && get53) {
					series_1.add(x39 * x53 / 1000000, x15);
				}
			}
			rs.close();
			rs = ADBS.executeQuery(sql_cdf);
			while (rs.next()) {
				get53 = get39 = get15 = false;
				x53 = x39 = x15 = 0.0;
				shot = rs.getInt("shot");
				cell = rs.getString("cell");
				column = rs.getInt("column");
				if (!cell.equals(cell.toUpperCase()))
					continue;
				if (column == 15) {
					x15 = Double.parseDouble(cell);
					get15 = true;
					xc = corrected.get(shot + "-" + column);
					if (xc != null)
						x15 = xc;
				}
				rs.next();// get next data row
				cell = rs.getString("cell");
				column = rs.getInt("column");
				if (!cell.equals(cell.toUpperCase()))
					continue;
				if (column == 39) {
					x39 = Double.parseDouble(cell);
					get39 = true;
					xc = corrected.get(shot + "-" + column);
					if (xc != null)
						x39 = xc;
				}
				rs.next();// get next data row
				cell = rs.getString("cell");
				column = rs.getInt("column");
				if (!cell.equals(cell.toUpperCase()))
					continue;
				if (column == 53) {
					x53 = Double.parseDouble(cell);
					get53 = true;
					xc = corrected.get(shot + "-" + column);
					if (xc != null)
						x53 = xc;
				} else
					continue;
				if (get15 && get39 && get53) {
					series_2.add(x39 * x53 / 1000000, x15);
				}
			}
			rs.close();
			// The series order sets the renderer indices: 0 is top 10 initial, 1 is top 10
			// delivered, 2 is the other stores, 3 is the newest store, and 4 onward are the recent
			// stores.
			XYSeriesCollection datacollection = new XYSeriesCollection(
					series_1);
			datacollection.addSeries(series_2);
			datacollection.addSeries(series_0);
			datacollection.addSeries(series_0Last);

			// add the series of the most recent stores
			for (int i = 0; i < 9; i++)
				if (series9[i] != null)
					datacollection.addSeries(series9[i]);

			NumberAxis rangeAxis = new NumberAxis(
					"CDF and D0 (SDA) Average Initial Luminosity in 1E30");
			NumberAxis domainAxis = new NumberAxis(
					"Proton * Pbar SBD Intensity(e9) at Remove Halo divided by 1000000");
			XYPlot plot = new XYPlot(datacollection, domainAxis, rangeAxis,
					null);

			XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(
					false, true);
			renderer.setUseOutlinePaint(true);
			plot.setRenderer(renderer);
			// draw the last store in the color of series 2 with its own shape
			renderer.setSeriesPaint(3, renderer.lookupSeriesPaint(2));
			renderer.setSeriesShape(3, LastShape);
			// change yellow to magenta
			for (int i = 0; i < 13; i++) {
				Color color = (Color) renderer.lookupSeriesPaint(i);
				if (color.equals(yellow)) {
					renderer.setSeriesPaint(i, ReplaceYellow);
				}
			}
			JFreeChart chart = new JFreeChart(
					"Average Initial Luminosity vs Proton * Pbar SBD Intensity at TeV 980 Gev",
					JFreeChart.DEFAULT_TITLE_FONT, plot, true);
			// The range runs from the first shot of the season to the newest shot that has column
			// 53.
			TextTitle subtitle = new TextTitle("store " + bothShot[0] + "-"
					+ last);
			subtitle.setFont(new Font("SansSerif", Font.PLAIN, 14));
			subtitle.setPosition(RectangleEdge.TOP);
			subtitle.setPaint(Color.green.darker());

			subtitle.setPadding(new RectangleInsets(UnitType.RELATIVE, 0.05,
					0.05, 0.05, 0.05));
			subtitle.setVerticalAlignment(VerticalAlignment.BOTTOM);
			subtitle.setHorizontalAlignment(HorizontalAlignment.CENTER);

			chart.addSubtitle(subtitle);
			String fileName = "Plot7AverageLumProtonPbar980.png";
			generatePNGPlot(fileName, chart);
			pt("end plot 8");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * Plots the average of columns 18 and 19 against column 6, per store. For example, 40 and 60
	 * give y = 50. The newest store and the nine before it are separated out, and the top 10
	 * stores are overlaid.
	 */
	public void create_3_AverageLumivsStore() {
		pt("create 3 plot average delivered  lumilosity vs store length, x: #6 y: (#18 + #19)/2 plus top 10");
		int[] bothShot = getBothShot(START_DATE, END_DATE);
		if (bothShot[0] == 0 || bothShot[1] == 0) {
			pt("shot[0]=" + bothShot[0] + "    shot[1]="
					+ bothShot[1] + " fail, abort");
			return;
		}
		try {
			String sql = "select * from " + data_table + " where shot>="
					+ bothShot[0] + " and shot<=" + bothShot[1]
					+ " and (column=18 or column=19 or column=6) "
					+ "and cell!='' order by shot,column";
			String sql_usr = "select * from " + corrected_table
					+ " where shot>=" + bothShot[0] + " and shot<="
					+ bothShot[1]
					+ " and (column=18 or column=19 or column=6) "
					+ "and cell!='' order by shot,column";

			CachedResultSet rs = ADBS.executeQuery(sql);
			CachedResultSet rs2 = ADBS.executeQuery(sql_usr);
			TreeMap<Integer, Double> values18 = new TreeMap<Integer, Double>();
			TreeMap<Integer, Double> values19 = new TreeMap<Integer, Double>();
			TreeMap<Integer, Double> values6 = new TreeMap<Integer, Double>();
			int shot;
			int column;
			String cell;
			double cellValue;
			double x19 = 0.0, x18 = 0.0, x6 = 0.0;
			if (rs != null && rs.size() > 0) {

				while (rs.next()) {
					shot = rs.getInt("shot");
					column = rs.getInt("column");
					cell = rs.getString("cell");

					if (!cell.equals(cell.toUpperCase()))
						continue;
					cellValue = Double.parseDouble(cell);

					if (column == 6)
						values6.put(shot, cellValue);
					if (column == 18)
						values18.put(shot, cellValue);
					if (column == 19) {
						values19.put(shot, cellValue);
					}
				}
			}
			// Corrected rows are read after the raw rows, so their put calls replace the raw
			// values for the same shot.
			if (rs2 != null && rs2.size() > 0) {

				while (rs2.next()) {
					shot = rs2.getInt("shot");
					column = rs2.getInt("column");
					cell = rs2.getString("cell");

					if (!cell.equals(cell.toUpperCase()))
						continue;
					cellValue = Double.parseDouble(cell);

					if (column == 6)
						values6.put(shot, cellValue);
					if (column == 18)
						values18.put(shot, cellValue);
					if (column == 19) {
						values19.put(shot, cellValue);
					}
				}
			}
			XYSeries series = new XYSeries("average delivered luminosity",
					true, true);
			XYSeries seriesLast = new XYSeries(
					"last store average delivered luminosity", true, true);
			new XYSeries("last 10 store luminosity", true, true);
			int last = 0;
			int lastStore = 0;
			int cc = 0;
			// The newest and 10th-newest shots that have a column 6 value. With fewer than 10,
			// last stays 0, so every store except the newest goes to series9.
			for (int i : values6.descendingKeySet()) {
				if (++cc == 1)
					lastStore = i;
				else if (cc == 10) {
					last = i;
					break;
				}
			}
			XYSeries[] series9 = new XYSeries[9];
			cc = 0;
			for (int i : values6.keySet()) {
				x6 = values6.get(i).doubleValue();
				// A store is plotted only when it has all three columns; one missing column drops
				// the whole point.
				if (!values18.containsKey(i) || !values19.containsKey(i))
					continue;
				x18 = values18.get(i).doubleValue();
				x19 = values19.get(i).doubleValue();
				if (i == lastStore) {
					seriesLast.add(x6, (x18 + x19) / 2);
				} else if (i >= last) {
					series9[cc] = new XYSeries(i + "", true, true);
					series9[cc].add(x6, (x18 + x19) / 2);
					cc++;
				} else {
					series.add(x6, (x18 + x19) / 2);
				}
			}
			int[] topAve = getTop10AverageShot();
			int[] topCDF = getTop10CDFDelivered();
			String ave = "", cdf = "";
			for (int i = 0; i < 10; i++) {
				if (i == 9) {
					ave += " shot=" + topAve[i];
					cdf += " shot=" + topCDF[i];
				} else {
					ave += " shot=" + topAve[i] + " or ";
					cdf += " shot=" + topCDF[i] + " or ";
				}
			}
			pt("ave = '" + ave + "'");
			pt("cdf = '" + cdf + "'");
			String sql_ave = "select * from " + data_table + " where ("
					+ ave
					+ ") and (column=18 or column=19 or column=6) "
					+ "and cell!='' order by shot,column";
			String sql_cdf = "select * from " + data_table + " where ("
					+ cdf
					+ ") and (column=18 or column=19 or column=6) "
					+ "and cell!='' order by shot,column";

			XYSeries series_1 = new XYSeries("Top 10 Initial", true, true);
			XYSeries series_2 = new XYSeries("Top 10 Delivered", true, true);
			rs = ADBS.executeQuery(sql_ave);
			// The maps are replaced so that stores from the full-season pass do not appear among
			// the top-10 points.
			values18 = new TreeMap<Integer, Double>();
			values19 = new TreeMap<Integer, Double>();
			values6 = new TreeMap<Integer, Double>();
			while (rs.next()) {
				shot = rs.getInt("shot");
				column = rs.getInt("column");
				cell = rs.getString("cell");

				if (!cell.equals(cell.toUpperCase()))
					continue;
				cellValue = Double.parseDouble(cell);

				if (column == 6)
					values6.put(shot, cellValue);
				if (column == 18)
					values18.put(shot, cellValue);
				if (column == 19) {
					values19.put(shot, cellValue);
				}
			}
			String sql_ave_c = "select * from " + corrected_table
					+ " where (" + ave
					+ ") and (column=18 or column=19 or column=6) "
					+ "and cell!='' order by shot,column";
			String sql_cdf_c = "select * from " + corrected_table
					+ " where (" + cdf
					+ ") and (column=18 or column=19 or column=6) "
					+ "and cell!='' order by shot,column";
			// As above, corrected values are applied after the raw ones, so corrections win.
			rs = ADBS.executeQuery(sql_ave_c);

			while (rs.next()) {
				shot = rs.getInt("shot");
				column = rs.getInt("column");
				cell = rs.getString("cell");

				if (!cell.equals(cell.toUpperCase()))
					continue;
				cellValue = Double.parseDouble(cell);

				if (column == 6)
					values6.put(shot, cellValue);
				if (column == 18)
					values18.put(shot, cellValue);
				if (column == 19) {
					values19.put(shot, cellValue);
				}

			}
			for (int i : values6.keySet()) {
				if (!values18.containsKey(i) || !values19.containsKey(i))
					continue;
				x6 = values6.get(i).doubleValue();
				x18 = values18.get(i).doubleValue();
				x19 = values19.get(i).doubleValue();
				series_1.add(x6, (x18 + x19) / 2);
			}
			rs = ADBS.executeQuery(sql_cdf);
			// The maps are cleared again so the top-delivered set does not mix with the
			// top-initial set.
			values18 = new TreeMap<Integer, Double>();
			values19 = new TreeMap<Integer, Double>();
			values6 = new TreeMap<Integer, Double>();
			while (rs.next()) {
				shot = rs.getInt("shot");
				column = rs.getInt("column");
				cell = rs.getString("cell");

				if (!cell.equals(cell.toUpperCase()))
					continue;
				cellValue = Double.parseDouble(cell);

				if (column == 6)
					values6.put(shot, cellValue);
				if (column == 18)
					values18.put(shot, cellValue);
				if (column == 19) {
					values19.put(shot, cellValue);
				}
			}
			rs = ADBS.executeQuery(sql_cdf_c);
			while (rs.next()) {
				shot = rs.getInt("shot");
				column = rs.getInt("column");
				cell = rs.getString("cell");

				if (!cell.equals(cell.toUpperCase()))
					continue;
				cellValue = Double.parseDouble(cell);

				if (column == 6)
					values6.put(shot, cellValue);
				if (column == 18)
					values18.put(shot, cellValue);
				if (column == 19) {
					values19.put(shot, cellValue);
				}

			}
			for (int i : values6.keySet()) {
				x6 = values6.get(i).doubleValue();
				// These null checks skip a store exactly when the containsKey test would.
				if (values18.get(i) != null) {
					x18 = values18.get(i).doubleValue();
					if (values19.get(i) != null) {
						x19 = values19.get(i).doubleValue();
						series_2.add(x6, (x18 + x19) / 2);
					}
				}
			}
			XYSeriesCollection datacollection = new XYSeriesCollection(
					series_1);
			datacollection.addSeries(series_2);
			datacollection.addSeries(series);
			datacollection.addSeries(seriesLast);

			// add the series of the most recent stores
			for (int i = 0; i < 9; i++)
				if (series9[i] != null)
					datacollection.addSeries(series9[i]);

			NumberAxis rangeAxis = new NumberAxis(
					"CDF and D0 average delivered luminosity in nb-1");
			NumberAxis domainAxis = new NumberAxis("store length");
			XYPlot plot = new XYPlot(datacollection, domainAxis, rangeAxis,
					null);
			XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(
					false, true);
			renderer.setUseOutlinePaint(true);
			plot.setRenderer(renderer);
			// draw the last store in magenta with its own shape
			renderer.setSeriesPaint(3, ReplaceYellow);
			renderer.setSeriesShape(3, LastShape);
			// change yellow to magenta
			for (int i = 0; i < 13; i++) {
				Color color = (Color) renderer.lookupSeriesPaint(i);
				if (color.equals(yellow)) {
					renderer.setSeriesPaint(i, ReplaceYellow);
					break;
				}
			}
			JFreeChart chart = new JFreeChart(
					"Average Delivered Luminosity vs Store Length",
					JFreeChart.DEFAULT_TITLE_FONT, plot, true);
			// The range runs from the first shot of the season to the newest shot that has column
			// 6.
			TextTitle subtitle = new TextTitle("store " + bothShot[0] + "-"
					+ lastStore);
			subtitle.setFont(new Font("SansSerif", Font.PLAIN, 14));
			subtitle.setPosition(RectangleEdge.TOP);
			subtitle.setPaint(Color.green.darker());

			subtitle.setPadding(new RectangleInsets(UnitType.RELATIVE, 0.05,
					0.05, 0.05, 0.05));
			subtitle.setVerticalAlignment(VerticalAlignment.BOTTOM);
			subtitle.setHorizontalAlignment(HorizontalAlignment.CENTER);

			chart.addSubtitle(subtitle);
			String fileName = "Plot3AverageLumvsStoreLen.png";
			generatePNGPlot(fileName, chart);
			pt("end plot 3");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * Builds the proton horizontal emittance (column 75) versus booster turns (column 44) scatter
	 * plot for the configured date range, plus the top-10 shot overlays, and writes it as a PNG.
	 */
	public void create_40_ProtonEmitvsBoosterTurn(){

		pt("create 40 plot proton emittance vs booster turns, column 44 vs column 75");
		int[] bothShot =getBothShot(START_DATE,END_DATE);
		// A zero in either slot aborts the plot.
		if(bothShot[0]==0 || bothShot[1]==0) {
			pt("shot["+0+"]="+bothShot[0]+"    shot["+1+"]="+bothShot[1]+" fail, abort");
			return;
		}

		try {

			String sql  = "select * from "+data_table+
							" where shot>="+bothShot[0]+" and shot<="+bothShot[1]+
							" and (column=44 or column=75)"+ " and cell!=''"+
							" order by shot,column";

			String sql_usr=  "select * from "+corrected_table+
							" where shot>="+bothShot[0]+" and shot<="+bothShot[1]+
							" and (column=44 or column=75)"+ " and cell!=''"+
							" order by shot,column";

			// Corrections are loaded first so each raw value below can be replaced by the
			// corrected value for the same shot.
			CachedResultSet rs=ADBS.executeQuery(sql_usr);

			TreeMap<Integer, Double> corrected=new TreeMap<Integer,Double>();
			TreeMap<Integer, Double> corrected_y=new TreeMap<Integer,Double>();
			Double xc=null;

			double xmin=0.,xmax=18.,range=25.;
			if(rs != null && rs.size() > 0) {
				while(rs.next()) {
					int shot = rs.getInt("shot");
					int column = rs.getInt("column");
					String cell = rs.getString("cell");

					// Skips any cell that contains a lowercase character. Purely numeric text is
					// unchanged by toUpperCase(), so it passes.
					if(!cell.equals(cell.toUpperCase())) continue;
					double cellValue = Double.parseDouble(cell);
					// If a shot appears more than once, the later row's value replaces the earlier
					// one.
					if(column==44) corrected.put(shot, cellValue);
					else if(column==75) corrected_y.put(shot, cellValue);
				} // end of while
			}

			// Auto-sorted by x and allowing duplicate x values, since many shots share a turn
			// count.
			XYSeries series_0= new XYSeries("proton emittance", true,true);
			XYSeries series_0Last= new XYSeries("last store proton emittance", true,true);

			rs=ADBS.executeQuery(sql);

			int last=0, last75=0, last44=0;
			while(rs.next()) {
				int shot = rs.getInt("shot");
				String cell = rs.getString("cell");
				int column = rs.getInt("column");
				if(!cell.equals(cell.toUpperCase())) continue;
				// Rows come in ascending shot order, so the final assignment holds the highest
				// shot. The query selects only 44 or 75, so any non-75 row is column 44.
				if(column == 75) last75= shot;
				else last44= shot;

			} // end of while

			// Uses the older of the two latest shots, so the highlighted "last" shot has data in
			// both columns. For example, last44=5000 and last75=4990 give last=4990.
			last = Math.min(last44, last75);

			// Rewinds the cached rows so the same result can be read a second time for plotting.
			rs.beforeFirst();

			boolean get75,get44;
			double x75,x44;
			// Reads rows in pairs and relies on "order by shot,column" putting a shot's 44 row
			// directly before its 75 row. The shot from the first row of a pair is used for both.
			// A point is kept only when the first row is column 44 and the second is column 75.
			while(rs.next()) {
				get75=false; get44=false; x75=0.;x44=0.;
				int shot = rs.getInt("shot");
				String cell = rs.getString("cell");
				int column = rs.getInt("column");

				if(!cell.equals(cell.toUpperCase())) {
					// A filtered first row also consumes the next row, so the loop keeps stepping
					// two rows at a time.
					rs.next();
					continue;
				}
				if(column == 44) {
					x44 = Double.parseDouble(cell);
					get44=true;
					xc=corrected.get(shot);
					if(xc != null) {
						x44=xc;
					}
				}
				// A trailing unpaired row ends the loop.
				if(!rs.next()) break;
				cell = rs.getString("cell");
				column = rs.getInt("column");
				if(!cell.equals(cell.toUpperCase())) continue;

				if(column == 75) {
					x75 = Double.parseDouble(cell);
					get75=true;
					xc=corrected_y.get(shot);
					if(xc != null) {
						x75=xc;
					}
				}

				// Clamps values into the axis ranges (y 0..25, x 0..18) so out-of-range points are
				// drawn at the plot edge instead of being lost.
				if(x75<0.) x75=0.;
				if(x75>range) x75=range;
				if(x44>xmax) x44=xmax;
				if(x44<xmin) x44=xmin;

				if(get44 && get75) {
					// The last shot goes only into its own series, so it can be drawn with
					// LastShape.
					if(shot == last) {
						series_0Last.add(x44,x75);
					} else {
						series_0.add(x44,x75);
					}
				}
			} // end of while rs
			rs.close();

			// second step of this plot add the top10 series with the data points
			int[] topAve =getTop10AverageShot();
			int[] topCDF =getTop10CDFDelivered();

			String ave="";
			String cdf="";

			// Joins the ten shots as " shot=a or  shot=b ...  shot=j". Unused slots in the top
			// arrays are 0, which yields "shot=0".
			for(int i=0;i<10;i++) {
				if(i==9) {
					ave+=" shot="+topAve[i];
					cdf+=" shot="+topCDF[i];
				} else {
					ave+=" shot="+topAve[i]+" or ";
					cdf+=" shot="+topCDF[i]+" or ";
				}
			}

			sql=  "select * from "+data_table+
					" where ("+ave+")" + " and (column=44 or column=75)"+ " and cell!=''"+
				 	" order by shot,column";

			String sql_cdf=  "select * from "+data_table+
					" where ("+cdf+")" + " and (column=44 or column=75)"+ " and cell!=''"+
                	" order by shot,column";

			rs=ADBS.executeQuery(sql);
			CachedResultSet rs_cdf=ADBS.executeQuery(sql_cdf);

			XYSeries series_1= new XYSeries("Top 10 Initial", true,true);
			XYSeries series_2= new XYSeries("Top 10 Delivered", true,true);

			while(rs.next()) {
				get75=false; get44=false; x75=0.;x44=0.;
				int shot = rs.getInt("shot");
				String cell = rs.getString("cell");
				int column = rs.getInt("column");

				if(!cell.equals(cell.toUpperCase()))continue;

				if(column == 44) {
					x44 = Double.parseDouble(cell);
					get44=true;
					xc=corrected.get(shot);
					if(xc != null) {
						x44=xc;
					}
				}
				// The second row of each pair is taken without the lowercase filter or an
				// end-of-rows check.
				rs.next();
				cell = rs.getString("cell");
				column = rs.getInt("column");
				if(column == 75) {
					x75 = Double.parseDouble(cell);
					get75=true;
					xc=corrected_y.get(shot);
					if(xc != null) {
						x75=xc;
					}
				}

				if(x75<0.) x75=0.;
				if(x75>range) x75=range;
				if(x44>xmax) x44=xmax;
				if(x44<xmin) x44=xmin;

				if(get44 && get75) {
					series_1.add(x44,x75);
				}
			}
			rs.close();

			while(rs_cdf.next()) {
				get75=false; get44=false; x75=0.;x44=0.;
				int shot = rs_cdf.getInt("shot");
				String cell = rs_cdf.getString("cell");

				int column = rs_cdf.getInt("column");
				if(!cell.equals(cell.toUpperCase()))continue;

				if(column == 44) {
					x44 = Double.parseDouble(cell);
					get44=true;
					xc=corrected.get(shot);
					if(xc != null) {
						x44=xc;
					}
				}
				rs_cdf.next();
				cell = rs_cdf.getString("cell");
				column = rs_cdf.getInt("column");
				if(column == 75) {
					x75 = Double.parseDouble(cell);
					get75=true;
					xc=corrected_y.get(shot);
					if(xc != null) {
						x75=xc;
					}
				}

				if(x75<0.) x75=0.;
				if(x75>range) x75=range;
				if(x44>xmax) x44=xmax;
				if(x44<xmin) x44=xmin;

				if(get44 && get75) {
					series_2.add(x44,x75);
				}
			}

			rs_cdf.close();

			 // The series order fixes the renderer indices: 0 Top 10 Initial, 1 Top 10 Delivered,
			 // 2 all shots, 3 last store.
			 XYSeriesCollection datacollection = new XYSeriesCollection(series_1);
			 datacollection.addSeries(series_2);
			 datacollection.addSeries(series_0);
			 datacollection.addSeries(series_0Last);

			NumberAxis rangeAxis = new NumberAxis("Proton MI 8 GeV Hor. Emittance");
			NumberAxis domainAxis = new NumberAxis("Number of Booster Turns");

			domainAxis.setRange(xmin, xmax);
			rangeAxis.setRange(0.,range);

		   XYPlot plot = new XYPlot(datacollection, domainAxis, rangeAxis, null);

		   // Shapes only, no connecting lines.
		   XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false, true);
		   renderer.setUseOutlinePaint(true);
		   plot.setRenderer(renderer);

		   // The last store reuses the colour of the all-shots series and is told apart only by
		   // its cross shape.
		   renderer.setSeriesPaint(3, renderer.lookupSeriesPaint(2));
		   renderer.setSeriesShape(3, LastShape);

		   JFreeChart chart = new JFreeChart(
		               "Proton 8 GeV Hor. Emittance vs Number of Booster Turns", JFreeChart.DEFAULT_TITLE_FONT,
		               plot, true);

		   // The subtitle ends at the last plotted shot, not at the end of the shot range.
		   TextTitle subtitle= new TextTitle("store "+bothShot[0]+"-"+last);
		   subtitle.setFont(new Font("SansSerif", Font.PLAIN, 14));
		   subtitle.setPosition(RectangleEdge.TOP);
		   subtitle.setPaint(Color.green.darker());
		   subtitle.setPadding(new RectangleInsets(UnitType.RELATIVE, 0.05, 0.05, 0.05, 0.05));
		   subtitle.setVerticalAlignment(VerticalAlignment.BOTTOM);
		   subtitle.setHorizontalAlignment(HorizontalAlignment.CENTER);
		   chart.addSubtitle(subtitle);

		   String fileName="Plot19EmittancevsBoosterTurns.png";

		   generatePNGPlot(fileName,chart);

			pt("end plot 40");
		} catch( Exception ex) {
			ex.printStackTrace();
		}

	}


	/**
	 * Same as plot 40, but with vertical emittance (column 80) against booster turns (column 44).
	 */
	public void create_41_VertEmitvsBoosterTurn(){
		pt("create  plot 41 proton vertical emittance vs booster turns, column 44 vs column 80");
		int[] bothShot =getBothShot(START_DATE,END_DATE);
		if(bothShot[0]==0 || bothShot[1]==0) {
			pt("shot["+0+"]="+bothShot[0]+"    shot["+1+"]="+bothShot[1]+" fail, abort");
			return;
		}

		try {

			String sql  = "select * from "+data_table+
							" where shot>="+bothShot[0]+" and shot<="+bothShot[1]+
							" and (column=44 or column=80)"+ " and cell!=''"+
							" order by shot,column";

			String sql_usr=  "select * from "+corrected_table+
							" where shot>="+bothShot[0]+" and shot<="+bothShot[1]+
							" and (column=44 or column=80)"+ " and cell!=''"+
							" order by shot,column";

			CachedResultSet rs=ADBS.executeQuery(sql_usr);

			TreeMap<Integer, Double> corrected=new TreeMap<Integer,Double>();
			TreeMap<Integer, Double> corrected_y=new TreeMap<Integer,Double>();
			Double xc=null;

			double range=25.,xmin=0.,xmax=18.;

			if(rs != null && rs.size() > 0) {
				while(rs.next()) {
					int shot = rs.getInt("shot");
					int column = rs.getInt("column");
					String cell = rs.getString("cell");
					if(!cell.equals(cell.toUpperCase())) continue;
					double cellValue = Double.parseDouble(cell);
					if(column==44) corrected.put(shot, cellValue);
					else if(column==80) corrected_y.put(shot, cellValue);
				} // end of while
			}

			XYSeries series_0= new XYSeries("booster turn", true,true);
			XYSeries series_0Last= new XYSeries("last store booster turn", true,true);

			rs=ADBS.executeQuery(sql);

			int last=0,last44=0,last80=0;
			while(rs.next()) {
				int shot = rs.getInt("shot");
				String cell = rs.getString("cell");
				int column  = rs.getInt("column");
				if(!cell.equals(cell.toUpperCase()))continue;
				if(column == 44) last44 = shot;
				else last80= shot;
			}

			last = Math.min(last80, last44);

			rs.beforeFirst();
			boolean get80,get44;
			double x80,x44;

			while(rs.next()) {
				get80=false; get44=false; x80=0.;x44=0.;
				int shot = rs.getInt("shot");
				String cell = rs.getString("cell");
				int column = rs.getInt("column");
				if(!cell.equals(cell.toUpperCase())) {
					rs.next();
					continue;
				}
				if(column == 44) {
					x44 = Double.parseDouble(cell);
					get44=true;
					xc=corrected.get(shot);
					if(xc != null) {
						x44=xc;
					}
				}
				if(!rs.next())  break;
				cell = rs.getString("cell");
				column = rs.getInt("column");
				if(!cell.equals(cell.toUpperCase()))  continue;
				if(column == 80) {
					x80 = Double.parseDouble(cell);
					get80=true;
					xc=corrected_y.get(shot);
					if(xc != null) {
						x80=xc;
					}
				}

				if(x80<0.) x80=0.;
				if(x80>range) x80=range;
				if(x44>xmax) x44=xmax;
				if(x44<xmin) x44=xmin;

				// Unlike plot 40, the last shot is added to both series_0Last and series_0.
				if(get44 && get80) {
					if(shot == last) {
						series_0Last.add(x44,x80);
					}
					series_0.add(x44,x80);
				}
			}

			rs.close();

			// second step of this plot add the top10 series with the data points
			int[] topAve =getTop10AverageShot();
			int[] topCDF =getTop10CDFDelivered();

			String ave="";
			String cdf="";

			for(int i=0;i<10;i++) {
				if(i==9) {
					ave+=" shot="+topAve[i];
					cdf+=" shot="+topCDF[i];
				} else {
					ave+=" shot="+topAve[i]+" or ";
					cdf+=" shot="+topCDF[i]+" or ";
				}
			}

			sql=  "select * from "+data_table+
					" where ("+ave+")" + " and (column=44 or column=80)"+ " and cell!=''"+
				 	" order by shot,column";

			String sql_cdf=  "select * from "+data_table+
					" where ("+cdf+")" + " and (column=44 or column=80)"+ " and cell!=''"+
                	" order by shot,column";

			rs=ADBS.executeQuery(sql);
			CachedResultSet rs_cdf=ADBS.executeQuery(sql_cdf);

			XYSeries series_1= new XYSeries("Top 10 Initial", true,true);
			XYSeries series_2= new XYSeries("Top 10 Delivered", true,true);

			while(rs.next()) {
				get80=false; get44=false; x80=0.;x44=0.;
				int shot = rs.getInt("shot");
				String cell = rs.getString("cell");
				int column = rs.getInt("column");
				if(!cell.equals(cell.toUpperCase())) continue;
				if(column == 44) {
					x44 = Double.parseDouble(cell);
					get44=true;
					xc=corrected.get(shot);
					if(xc != null) {
						x44=xc;
					}
				}
				rs.next();
				cell = rs.getString("cell");
				column = rs.getInt("column");
				if(column == 80) {
					x80 = Double.parseDouble(cell);
					get80=true;
					xc=corrected_y.get(shot);
					if(xc != null) {
						x80=xc;
					}
				}

				if(x80<0.) x80=0.;
				if(x80>range) x80=range;
				if(x44>xmax) x44=xmax;
				if(x44<xmin) x44=xmin;

				if(get44 && get80) {
					series_1.add(x44,x80);
				}
			} // end of while rs
			rs.close();

			while(rs_cdf.next()) {
				get80=false; get44=false; x80=0.;x44=0.;
				int shot = rs_cdf.getInt("shot");
				String cell = rs_cdf.getString("cell");

				int column = rs_cdf.getInt("column");
				if(!cell.equals(cell.toUpperCase()))continue;

				if(column == 44) {
					x44 = Double.parseDouble(cell);
					get44=true;
					xc=corrected.get(shot);
					if(xc != null) {
						x44=xc;
					}
				}
				rs_cdf.next();
				cell = rs_cdf.getString("cell");
				column = rs_cdf.getInt("column");
				if(column == 80) {
					x80 = Double.parseDouble(cell);
					get80=true;
					xc=corrected_y.get(shot);
					if(xc != null) {
						x80=xc;
					}
				}

				if(x80<0.) x80=0.;
				if(x80>range) x80=range;
				if(x44>xmax) x44=xmax;
				if(x44<xmin) x44=xmin;

				if(get44 && get80) {
					series_2.add(x44,x80);
				}
			}

			rs_cdf.close();

			// Here the indices are 0 all shots, 1 last store, 2 and 3 the top-10 series, so the
			// colour copy below uses 0 and 1.
			XYSeriesCollection datacollection = new XYSeriesCollection(series_0);
			datacollection.addSeries(series_0Last);
			datacollection.addSeries(series_1);
			datacollection.addSeries(series_2);

			NumberAxis rangeAxis = new NumberAxis("Proton MI 8GeV Vert. Emittance");
			NumberAxis domainAxis = new NumberAxis("Number of Booster Turns");

			domainAxis.setRange(xmin,xmax);
			rangeAxis.setRange(0.,range);

			XYPlot plot = new XYPlot(datacollection, domainAxis, rangeAxis, null);

			XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false, true);
			renderer.setUseOutlinePaint(true);			
			plot.setRenderer(renderer);

			renderer.setSeriesPaint(1, renderer.lookupSeriesPaint(0));
			renderer.setSeriesShape(1, LastShape);
			
			JFreeChart chart = new JFreeChart(
				  "Proton 8GeV Vert. Emittance vs Number of Booster Turns", JFreeChart.DEFAULT_TITLE_FONT,
				  plot, true);

			TextTitle subtitle= new TextTitle("store "+bothShot[0]+"-"+last);
			subtitle.setFont(new Font("SansSerif", Font.PLAIN, 14));
			subtitle.setPosition(RectangleEdge.TOP);
			subtitle.setPaint(Color.green.darker());
			subtitle.setPadding(new RectangleInsets(UnitType.RELATIVE, 0.05, 0.05, 0.05, 0.05));
			subtitle.setVerticalAlignment(VerticalAlignment.BOTTOM);
			subtitle.setHorizontalAlignment(HorizontalAlignment.CENTER);
			chart.addSubtitle(subtitle);

			String fileName="Plot20VertEmitvsBoosterTurns.png";

			generatePNGPlot(fileName,chart);

			 pt("end plot 41");
		} catch( Exception ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * Builds the value-to-shot maps for column 12 (sortAve) and column 18 (sortCDF), highest value
	 * first. They are built once; later calls return while both maps exist.
	 */
	public void createTop10Map(){
		if(sortAve!=null && sortCDF !=null) {
			pt("top map created already ...");
			return;
		}

		String sql=  "select * from "+data_table+
					" where (column=12 or column=18)"+ " and cell!=''"+
					" order by shot,column";

		String sql_c=  "select * from "+corrected_table+
						" where (column=12 or column=18)"+ " and cell!=''"+
						" order by shot,column";
		CachedResultSet rs;
		try{
			rs = ADBS.executeQuery(sql);

			// Reverse order makes key iteration run from the largest value down. Equal values keep
			// only the shot put last.
			sortAve = new TreeMap<Double, Integer>(Collections.reverseOrder());
			sortCDF = new TreeMap<Double, Integer>(Collections.reverseOrder());

			String cell ="";

			while(rs.next()) {
				int shot = rs.getInt("shot");
				int column = rs.getInt("column");
				cell = rs.getString("cell");
				if(!cell.equals(cell.toUpperCase())) continue;

				if(column==12) {
					try {
						// Unparseable cells are silently ignored.
						sortAve.put(Double.parseDouble(cell), shot);
					} catch( Exception e) {}
				}

				if(column==18) {
					try {
						sortCDF.put(Double.parseDouble(cell), shot);
					} catch( Exception e) {}
				}
			}//end of while
			// Corrected values replace raw ones. The shot's existing entry is removed through the
			// values view, which writes through to the map, and the new value is inserted under
			// its own key.
			rs=ADBS.executeQuery(sql_c);
			Collection<Integer> clAve =  sortAve.values();
			Collection<Integer> clCDf =  sortCDF.values();
			while(rs.next()) {
				int shot = rs.getInt("shot");
				int column = rs.getInt("column");
				cell = rs.getString("cell");
				if(!cell.equals(cell.toUpperCase())) continue;

				if(column==12) {
					try {
						// Removes only one mapping whose value is this shot; does nothing if none
						// exists.
						clAve.remove(shot);
						sortAve.put(Double.parseDouble(cell), shot);
					} catch( Exception e) {}
				}

				if(column==18) {
					try {
						clCDf.remove(shot);
						sortCDF.put(Double.parseDouble(cell), shot);
					} catch( Exception e) {}
				}
			}
		} catch( Exception ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * Returns up to ten shots in descending column-12 value. Slots left over when there are fewer
	 * than ten entries stay 0.
	 */
	public int [] getTop10AverageShot(){
		int shots[] = new int[10];

		if(sortAve == null) {
			createTop10Map();
		}

		int i=0;
		for ( Double key : sortAve.keySet()) {
			shots[i++] = sortAve.get(key);
			if(i>=10) break;
		}
		return shots;
	}


	/**
	 * Same as getTop10AverageShot but ranked by column 18.
	 */
	public int[] getTop10CDFDelivered() {

		int shots[] = new int[10];

		if(sortCDF == null) {
			createTop10Map();
		}

		int i=0;
		for ( Double key : sortCDF.keySet()) {
			shots[i++] = sortCDF.get(key);
			if(i>=10) break;
		}
		return shots;
	}


   /**
    * Same layout as generate_xyTopPlot, fixed to column 180 against 181. Here y is capped at 12
    * only from above, and the axis is always 0–12.
    */
   public void create_69_TauvsInitialLumi()
	{
		pt("plot 69, tau vs initial luminosity in 1/time fits. column 180 (x) vs column 181 (y), 10 top range 0-3");
		int shot[] = getBothShot(START_DATE, END_DATE);
		// A zero at either end means the date range gave no shot bound, and nothing is drawn.
		if(shot[0] == 0 || shot[1] == 0)
		{
			pt("shot[0]=" + shot[0] + "    shot[1]=" + shot[1] + " fail, abort");
  			return;
		}
  		try
  		{
			String sql;
			sql = "select * from " + data_table + " where shot>=" + shot[0] + " and shot<=" + shot[1] + " and (column=180 or column=181)" +
				" and cell!='' order by shot,column";
			String sql_usr = "select * from " + corrected_table + " where shot>=" + shot[0] + " and shot<=" + shot[1] + " and (column=180 or column=181)" +
				" and cell!='' order by shot,column";
			CachedResultSet rs = ADBS.executeQuery(sql_usr);
			TreeMap<Integer, Double> corrected = new TreeMap<Integer, Double>();
			TreeMap<Integer, Double> corrected_y = new TreeMap<Integer, Double>();
			Double xc=null;
			double range = 12;
			double xRange = 50, xmax=400;
			// Only this corrected-table result is checked for null or empty. With no rows, the raw
			// values are used throughout.
			if(rs != null && rs.size()>0)
			{
				while(rs.next())
				{
					int _shot = rs.getInt("shot");
					int column = rs.getInt("column");
					String cell = rs.getString("cell");
					if(cell.equals(cell.toUpperCase()))
					{
						double celld = Double.parseDouble(cell);
						if(column == 180)
						{
							corrected.put(_shot, celld);
						}
						else if(column == 181)
						{
							corrected_y.put(_shot, celld);
						}
					}
				}
			}
			// Both flags are true, so points are kept sorted by x and duplicate x values are
			// allowed.
			XYSeries series_0 = new XYSeries("initial luminosity", true, true);
			XYSeries series_0Last = new XYSeries("last store initial luminosity", true, true);

			rs = ADBS.executeQuery(sql);
			int last = 0;
			while(rs.next())
			{
				int _shot = rs.getInt("shot");
				String cell = rs.getString("cell");
				int column = rs.getInt("column");
				if(cell.equals(cell.toUpperCase()))
				{
					if(column == 180)
					{
						// Rows are sorted by shot, so this leaves the highest shot with a column
						// 180 value. That shot is plotted separately and closes the subtitle's
						// store range.
						last = _shot;
					}
				}
			}
			rs.beforeFirst();
			while(rs.next())
			{
				boolean get180 = false;
				boolean get181 = false;
 				double x181 = 0.0, x180 = 0.0;
				int _shot = rs.getInt("shot");
				String cell = rs.getString("cell");
				int column = rs.getInt("column");
				if(cell.equals(cell.toUpperCase()))
				{
					if(column == 180)
					{
						x180 = Double.parseDouble(cell);
						get180 = true;
						// A value from the corrected table for this shot replaces the raw cell.
						// The raw value is still parsed first.
						xc = corrected.get(_shot);
						if(xc != null)
						{
							x180 = xc.doubleValue();
						}
					}
					// the y column row follows the x column row of the same shot
				  	rs.next();
					cell = rs.getString("cell");
					column = rs.getInt("column");
					if(column == 181)
					{
						x181 = Double.parseDouble(cell);
						get181 = true;
						xc=corrected_y.get(_shot);
						if(xc!=null)
						{
							x181=xc.doubleValue();
						}
					}
					// Only the top of y is clamped here. A tau of 15 plots at 12, and negative
					// values pass unchanged.
					if(x181>range) x181=range;
					// x is pinned to [50, 400] rather than dropped, so outliers sit on the axis
					// edge. For example, 430 plots at 400 and 20 plots at 50.
					if(x180<xRange) x180=xRange;
					if(x180>xmax) x180=xmax;
					if(get180 && get181)
					{
						if(_shot==last)
						{
							series_0Last.add(x180, x181);
						}
						else
						{
							series_0.add(x180, x181);
						}
					}
				}
			}
			rs.close();

			int[] topAve=getTop10AverageShot();
			int[] topCDF=getTop10CDFDelivered();
			String ave="", cdf="";
			// This builds " shot=a or  shot=b ... shot=j" from the first ten entries. Both arrays
			// must hold at least ten shots, or the index error is caught below and no plot is
			// written.
			for(int i=0;i<10;i++)
			{
				if(i==9) {	ave+=" shot="+topAve[i]; cdf+= " shot=" + topCDF[i]; }
				else {	ave+=" shot="+topAve[i]+" or "; cdf+= " shot=" + topCDF[i] + " or "; }
			}
			String sql_ave="select * from " + data_table + " where (" +ave+ ") and (column=180 or column=181)" +
				" and cell!='' order by shot,column";
			String sql_cdf="select * from " + data_table + " where (" +cdf+  ") and (column=180 or column=181)" +
				" and cell!='' order by shot,column";
			CachedResultSet rs_ave = ADBS.executeQuery(sql_ave);
			CachedResultSet rs_cdf = ADBS.executeQuery(sql_cdf);
			XYSeries series_1 = new XYSeries("Top 10 Initial", true, true);
			XYSeries series_2 = new XYSeries("Top 10 Delivered", true, true);

			while(rs_ave.next())
			{
				boolean get181 = false;
				boolean get180 = false;
 				double x181 = 0.0, x180 = 0.0;
				int _shot = rs_ave.getInt("shot");
				String cell = rs_ave.getString("cell");
				int column = rs_ave.getInt("column");
				if(cell.equals(cell.toUpperCase()))
				{
					if(column == 180)
					{
						x180 = Double.parseDouble(cell);
						get180 = true;
						// The correction maps hold only shots inside the date range, so a top-10
						// shot outside it keeps its raw value.
						xc= corrected.get(_shot);
						if(xc!=null)
						{
							x180=xc.doubleValue();
						}
					}
				  	rs_ave.next();
					cell = rs_ave.getString("cell");
					column = rs_ave.getInt("column");
					if(column == 181)
					{
						x181 = Double.parseDouble(cell);
						get181 = true;
						xc= corrected_y.get(_shot);
						if(xc!=null)
						{
							x181=xc.doubleValue();
						}
					}
					if(x181>range) x181=range;
					if(x180<xRange) x180=xRange;
					if(x180>xmax) x180=xmax;
					if(get180 && get181)
					{
						series_1.add(x180, x181);
					}
				}
			}
			rs_ave.close();

			while(rs_cdf.next())
			{
				boolean get181 = false;
				boolean get180 = false;
 				double x181 = 0.0, x180 = 0.0;
				int _shot = rs_cdf.getInt("shot");
				String cell = rs_cdf.getString("cell");
				int column = rs_cdf.getInt("column");
				if(cell.equals(cell.toUpperCase()))
				{
					if(column == 180)
					{
						x180 = Double.parseDouble(cell);
						get180 = true;
						xc = corrected.get(_shot);
						if(xc!=null)
						{
							x180=xc.doubleValue();
						}
					}
				  	rs_cdf.next();
					cell = rs_cdf.getString("cell");
					column = rs_cdf.getInt("column");
					if(column == 181)
					{
						x181 = Double.parseDouble(cell);
						get181 = true;
						xc= corrected_y.get(_shot);
						if(xc!=null)
						{
							x181=xc.doubleValue();
						}
					}
					if(x181>range) x181=range;
					if(x180<xRange) x180=xRange;
					if(x180>xmax) x180=xmax;
					if(get180 && get181)
					{
						series_2.add(x180, x181);
					}
				}
			}
			rs_cdf.close();
			XYSeriesCollection datacollection = new XYSeriesCollection(series_1);
			datacollection.addSeries(series_2);
			datacollection.addSeries(series_0);
			datacollection.addSeries(series_0Last);
			NumberAxis rangeAxis = new NumberAxis("tau(hours), 1/time fit");
			NumberAxis domainAxis = new NumberAxis("Initial Luminosity in 1E30");
			rangeAxis.setRange(0, range);
			domainAxis.setRange(xRange, xmax);
			XYPlot plot = new XYPlot(datacollection, domainAxis, rangeAxis, null);
			XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false, true);
			renderer.setUseOutlinePaint(true);
			plot.setRenderer(renderer);
			// Series index 3 is the last store (added fourth below). It takes series 2's colour
			// and the cross marker, so it reads as the all-shots series with a distinct marker.
			// Reordering the addSeries calls breaks this.
			renderer.setSeriesPaint(3, renderer.lookupSeriesPaint(2));
			renderer.setSeriesShape(3, LastShape);
			JFreeChart chart = new JFreeChart("Tau vs Initial Luminosity in the 1/time Lifetime Fits", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
			// The range runs from the first shot in the date range to the last plotted store, not
			// to shot[1].
			TextTitle subtitle = new TextTitle("store " + shot[0] + "-" + last);
			subtitle.setFont(new Font("SansSerif", 0, 14));
			subtitle.setPosition(RectangleEdge.TOP);
			subtitle.setPaint(Color.green.darker());
			subtitle.setPadding(new RectangleInsets(UnitType.RELATIVE, 0.05D, 0.05D, 0.05D, 0.05D));
			subtitle.setVerticalAlignment(VerticalAlignment.BOTTOM);
			subtitle.setHorizontalAlignment(HorizontalAlignment.CENTER);
			chart.addSubtitle(subtitle);
			String fileName = "Plot31TauvsInitialLumi.png";
			generatePNGPlot(fileName, chart);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		pt("plot 69 end");
	}


	/**
	 * Draws column xcol against column ycol for all shots between START_DATE and END_DATE, using
	 * corrected values where present. It overlays the top-10 average and top-10 delivered shots
	 * and marks the last store. x is always pinned to [50, 400]. y is clamped to [0, theRange]
	 * only when theRange > 0. The PNG is written to fn. Errors are printed, not thrown.
	 */
	public void generate_xyTopPlot(int xcol, int ycol, double theRange, String title, String xSub, String ySub, String xSery, String fn)
	{
		pt("generate_xy_plot: xcol=" + xcol + "\tycol=" + ycol + "\ttitle=" + title + "\txsub=" + xSub + "\tysub=" + ySub + "\tfile=" + fn);
		int shot[] = getBothShot(START_DATE, END_DATE);
		int last = 0;
		if(shot[0] == 0 || shot[1] == 0)
		{
			pt("shot[0]=" + shot[0] + "    shot[1]=" + shot[1] + " fail, abort");
  			return;
		}
  		try
  		{
			String sql;
			boolean isRange = theRange>0.0;
			double xmin=50, xmax=400;
			sql = "select * from " + data_table + " where shot>=" + shot[0] + " and shot<=" + shot[1] + " and (column=" + xcol + " or column=" + ycol + ") " +
				"and cell!='' order by shot,column";
			String sql_usr = "select * from " + corrected_table + " where shot>=" + shot[0] + " and shot<=" + shot[1] + " and (column=" + xcol + " or column=" + ycol + ")" +
			" and cell!='' order by shot,column";
			CachedResultSet rs = ADBS.executeQuery(sql_usr);
			TreeMap<Integer, Double> corrected = new TreeMap<Integer, Double>();
			TreeMap<Integer, Double> corrected_y = new TreeMap<Integer, Double>();
			Double xc=null;

			double range = theRange;
			if(rs != null && rs.size()>0)
			{
				while(rs.next())
				{
					int _shot = rs.getInt("shot");
					int column = rs.getInt("column");
					String cell = rs.getString("cell");
					// Same cell filter as the main query. A later row for the same shot and column
					// replaces the earlier value in the map.
					if(cell.equals(cell.toUpperCase()))
					{
						double celld = Double.parseDouble(cell);
						if(column == xcol)
						{
							corrected.put(_shot, celld);
						}
						else if(column == ycol)
						{
							corrected_y.put(_shot, celld);
						}
					}

				}
			}

			XYSeries series_0 = new XYSeries(xSery, true, true);
			XYSeries series_0Last = new XYSeries("last store " + xSery, true, true);
			rs = ADBS.executeQuery(sql);
			while(rs.next())
			{
				int _shot = rs.getInt("shot");
				String cell = rs.getString("cell");
				int column = rs.getInt("column");
				if(cell.equals(cell.toUpperCase()))
				{
					// Rows are sorted by shot, so this leaves the highest shot that has a y value.
					// That shot gets its own series and ends the subtitle's store range.
					if(column == ycol)	last = _shot;
				}
			}
			rs.beforeFirst();
			while(rs.next())
			{
				boolean gety = false;
				boolean getx = false;
 				double xY = 0.0, xX = 0.0;
				int _shot = rs.getInt("shot");
				String cell = rs.getString("cell");
				int column = rs.getInt("column");
				if(cell.equals(cell.toUpperCase()))
				{
					if(column == xcol)
					{
						xX = Double.parseDouble(cell);
						getx = true;
						xc = corrected.get(_shot);
						if(xc != null)
						{
							xX = xc.doubleValue();
						}
					}
					// the y column row follows the x column row of the same shot
				  	rs.next();
					cell = rs.getString("cell");
					column = rs.getInt("column");
					if(column == ycol)
					{
						xY = Double.parseDouble(cell);
						gety = true;
						xc=corrected_y.get(_shot);
						if(xc!=null)
						{
							xY=xc.doubleValue();
						}
					}
					// Clamping applies only when a positive range was given. For example, with
					// range 3.0, -0.4 plots at 0 and 4.1 plots at 3.
					if(isRange && xY<0.0) xY=0.0;
					if(isRange && xY>range) xY=range;
					if(xX<xmin) xX=xmin;
					if(xX>xmax) xX=xmax;
					if(getx && gety)
					{
						if(_shot==last)
						{
							series_0Last.add(xX, xY);
						}
						else
						{
							series_0.add(xX, xY);
						}
					}
				}
			}
			rs.close();

			int[] topAve=getTop10AverageShot();
			int[] topCDF=getTop10CDFDelivered();
			String ave="", cdf="";
			for(int i=0;i<10;i++)
			{
				if(i==9) {	ave+=" shot="+topAve[i]; cdf+= " shot=" + topCDF[i]; }
				else {	ave+=" shot="+topAve[i]+" or "; cdf+= " shot=" + topCDF[i] + " or "; }
			}
			String sql_ave="select * from " + data_table + " where (" +ave+ ") and (column=" + xcol + " or column=" + ycol + ")" +
				" and cell!='' order by shot,column";
			String sql_cdf="select * from " + data_table + " where (" +cdf+  ") and (column=" + xcol + " or column=" + ycol + ")" +
				" and cell!='' order by shot,column";
			CachedResultSet rs_ave = ADBS.executeQuery(sql_ave);
			CachedResultSet rs_cdf = ADBS.executeQuery(sql_cdf);
			XYSeries series_1 = new XYSeries("Top 10 Initial", true, true);
			XYSeries series_2 = new XYSeries("Top 10 Delivered", true, true);

			while(rs_ave.next())
			{
				boolean gety = false;
				boolean getx = false;
 				double xY = 0.0, xX = 0.0;
				int _shot = rs_ave.getInt("shot");
				String cell = rs_ave.getString("cell");
				int column = rs_ave.getInt("column");
				if(cell.equals(cell.toUpperCase()))
				{
					if(column == xcol)
					{
						xX = Double.parseDouble(cell);
						getx = true;
						xc= corrected.get(_shot);
						if(xc!=null)
						{
							xX=xc.doubleValue();
						}
					}
				  	rs_ave.next();
					cell = rs_ave.getString("cell");
					column = rs_ave.getInt("column");
					if(column == ycol)
					{
						xY = Double.parseDouble(cell);
						gety = true;
						xc= corrected_y.get(_shot);
						if(xc!=null)
						{
							xY=xc.doubleValue();
						}
					}
					if(isRange && xY<0.0) xY=0.0;
					if(isRange && xY>range) xY=range;
					if(xX<xmin) xX=xmin;
					if(xX>xmax) xX=xmax;
					if(getx && gety)
					{
						series_1.add(xX, xY);
					}
				}
			}
			rs_ave.close();

			while(rs_cdf.next())
			{
				boolean gety = false;
				boolean getx = false;
 				double xY = 0.0, xX = 0.0;
				int _shot = rs_cdf.getInt("shot");
				String cell = rs_cdf.getString("cell");
				int column = rs_cdf.getInt("column");
				if(cell.equals(cell.toUpperCase()))
				{
					if(column == xcol)
					{
						xX = Double.parseDouble(cell);
						getx = true;
						xc = corrected.get(_shot);
						if(xc!=null)
						{
							xX=xc.doubleValue();
						}
					}
				  	rs_cdf.next();
					cell = rs_cdf.getString("cell");
					column = rs_cdf.getInt("column");
					if(column == ycol)
					{
						xY = Double.parseDouble(cell);
						gety = true;
						xc= corrected_y.get(_shot);
						if(xc!=null)
						{
							xY=xc.doubleValue();
						}
					}
					if(isRange && xY<0.0) xY=0.0;
					if(isRange && xY>range) xY=range;
					if(xX<xmin) xX=xmin;
					if(xX>xmax) xX=xmax;
					if(getx && gety)
					{
						series_2.add(xX, xY);
					}
				}
			}
			rs_cdf.close();

			XYSeriesCollection datacollection = new XYSeriesCollection(series_1);
			datacollection.addSeries(series_2);
			datacollection.addSeries(series_0);
			datacollection.addSeries(series_0Last);
			NumberAxis rangeAxis = new NumberAxis(ySub);
			NumberAxis domainAxis = new NumberAxis(xSub);
			// When theRange is zero or negative, the y axis keeps the automatic range and y values
			// are not clamped.
			if(isRange) rangeAxis.setRange(0, range);
			domainAxis.setRange(xmin, xmax);
			XYPlot plot = new XYPlot(datacollection, domainAxis, rangeAxis, null);
			XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false, true);
			renderer.setUseOutlinePaint(true);
			plot.setRenderer(renderer);
			// Index 3 is series_0Last and index 2 is series_0, per the addSeries order above. Keep
			// the two in step.
			renderer.setSeriesPaint(3, renderer.lookupSeriesPaint(2));
			renderer.setSeriesShape(3, LastShape);
			JFreeChart chart = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, plot, true);
			TextTitle subtitle = new TextTitle("store " + shot[0] + "-" + last);
			subtitle.setFont(new Font("SansSerif", 0, 14));
			subtitle.setPosition(RectangleEdge.TOP);
			subtitle.setPaint(Color.green.darker());
			subtitle.setPadding(new RectangleInsets(UnitType.RELATIVE, 0.05D, 0.05D, 0.05D, 0.05D));
			subtitle.setVerticalAlignment(VerticalAlignment.BOTTOM);
			subtitle.setHorizontalAlignment(HorizontalAlignment.CENTER);
			chart.addSubtitle(subtitle);
			String fileName = fn;
			generatePNGPlot(fileName, chart);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		pt("generate_plot end");
	}


	public void create_70_ExpoC1vsInitialLumi()
	{
		pt("plot 70, exponent C1 vs initial luminosity in 1/time fits. column 180 (x) vs column 182 (y), 10 top,range 0-3");
		generate_xyTopPlot(180, 182, 3.0, "Exponent(C1) vs Initial Luminosity in 1/time lifetime fits", "Initial Luminosity in 1E30, 1/time fits", "Exponent, 1/time fit", "Exponent, 1/time fit",
					"Plot32ExpovsInitialLumi.png");
		pt("plot 70 end.");
	}


	public void create_71_ChisquarevsInitial()
	{
		pt("plot 71, chisquare vs initial luminosity in 1/time fits, column 180 (x) vs column 183 (y), 10 top, range 0-8");
		generate_xyTopPlot(180, 183, 8.0, "Chisquare vs Initial Luminosity in 1/time lifetime fits", "Initial Luminosity 1E30, 1/time fit", "Chisquare, 1/time fit", "Chisquare, 1/time fit",
					"Plot33ChisquarevsInitLumi.png");
		pt("plot 71 end");
	}


	public void create_72_TauvsModiInit()
	{
		pt("plot 72, tau vs modified initial luminosity 1/time, column 184 (x) vs column 185 (y), 10 top");
		generate_xyTopPlot(184, 185, 12.0, "Tau vs Initial Luminosity in Modified 1/time fits", "Initial Luminosityin 1E30, Modified 1/time Fits", "Tau, Modified 1/time Fits",
				"Tau, Modified 1/time Fits", "Plot34TauvsModiInitLumi.png");
		pt("plot 72 end.");
	}


	public void create_73_ExpoC1vsModiInit()
	{
		pt("plot 73, exponent C1 vs modified initial luminosity 1/time, column 184 (x) vs column 186 (y), 10 top range 0-3");
		generate_xyTopPlot(184, 186, 2.5, "Exponent(C1) vs Initial Luminosity in Modified 1/time fits", "Initial Luminosity in 1E30, Modified 1/time Fits", "Exponent, Modified 1/time Fits",
				"Exponent, Modified 1/time Fits", "Plot35ExpovsModiInitLumi.png");
		pt("plot 73 end.");
	}


	public void create_74_C2vsModiInit()
	{
		pt("plot 74, constant C2 vs modified initial luminosity 1/time fits, column 184 (x) vs column 187 (y),top 10  range 0-0.03");
		generate_xyTopPlot(184, 187, 0.025, "Constant C2 vs Initial Luminosity in Modified 1/time fits", "Initial Luminosity in 1E30, Modified 1/time Fits", "Constant C2, Modified 1/time Fits",
				"Constant C2, Modified 1/time Fits", "Plot36C2vsModiInit.png");
		pt("plot 74 end");
	}


	public void create_75_ChisquarevsModiInit()
	{
		pt("plot 75, chisqure vs initial luminosity in modified 1/time, column 184 (x) vs column 188 (y), top 10,range 0-8");
		generate_xyTopPlot(184, 188, 5.0, "Chisquare vs Initial Luminosity in Modified 1/time fits", "Initial Luminosityin 1E30, Modified 1/time Fits", "Chisquare", "Chisquare",
				"Plot37ChisquarevsModiInit.png");
		pt("plot 75 end");
	}


    /**
     * Plots 76 to 79 all use x column 175. They differ only in the y column (176 to 179),
     * theRange, the labels and the file name.
     */
    public void create_76_TauvsModiExpo() {
        pt("plot 76, tau vs initial luminosity in modified exponential lifetime fits, column 175 (x) vs column 176 (y), 10 top");
        int xcol = 175;
        int ycol = 176;
        // theRange is picked per y quantity: 12.0 here, 3.5 for the multiplier, 2.0 for the
        // exponent and 5.0 for the chisquare.
        double theRange = 12.0;
        String title = "Tau vs Initial Luminosity in Modified Exponential Lifetime fits";
        String xSub = "Modified Exponential Luminosity";
        String ySub = "Tau(hours)";
        String xSery = "tau(hours)";
        // The number in the file name (38) differs from the plot number (76). File names are fixed
        // per method and don't follow the method numbering.
        String fn = "Plot38TauvsModiExpo.png";

        generate_xyTopPlot(xcol, ycol, theRange, title, xSub, ySub, xSery, fn );

        pt("end of plot 76");
    }



    public void create_77_C1vsModiExpo() {
        pt("plot 77, multiplier vs initial luminosity in modified exponential lifetime fits, column 175 (x) vs column 177, 10 top");
        int xcol = 175;
        int ycol = 177;
        double theRange = 3.5;
        String title = "Multiplier vs Initial Luminosity in Modified Exponential Lifetime fits";
        String xSub = "Initial Luminosity";
        String ySub = "Multiplier C1";
        String xSery = "Multiplier C1";
        String fn = "Plot39C1vsModiExpo.png";

        generate_xyTopPlot(xcol, ycol, theRange, title, xSub, ySub, xSery, fn );

        pt("end of plot 77");
    }



    public void create_78_C2vsModiExpo() {
        pt("plot 78, exponent C2 vs modified exponent fits, column 175 (x) vs column 178, range 0-2 10 top");
        int xcol = 175;
        int ycol = 178;
        double theRange = 2.0;
        String title = "Exponent vs Initial Luminosity in Modified exponential Lifetime fits";
        String xSub = "Initial Luminosity";
        String ySub = "Exponent C2";
        String xSery = "Exponent C2";
        String fn = "Plot40C2vsModiExpo.png";

        generate_xyTopPlot(xcol, ycol, theRange, title, xSub, ySub, xSery, fn );

        pt("end of plot 78");
    }



    public void create_79_ChisqurevsModiExpo() {
        pt("plot 79, chisquare vs modified exponential fits, column 175 (x) vs column 179,range 0-8 10 top");
        int xcol = 175;
        int ycol = 179;
        double theRange = 5.0;
        String title = "Chisquare vs Initial Luminosity in Modified exponential Lifetime fits";
        String xSub = "Initial Luminosity";
        String ySub = "Chisquare";
        String xSery = "Chisquare";
        String fn = "Plot41ChisquarevsModiExpo.png";

        generate_xyTopPlot( xcol, ycol, theRange, title, xSub, ySub, xSery, fn);

        pt("plot 79 end");
    }



    public void create_38_protonHoriEmitvsInten() {
        pt("plot 38, proton horizontal emittance vs proton intensity. x: 46, y: 75,76,77,78,79,range 8000-18000");
        // The table is 3 by 6: one x column plus five y columns. Rows 1 and 2 must be just as
        // wide, so adding a y column means widening the array and filling the new cell in every
        // row.
        String[][] cols = new String[3][6];
        // Column numbers go in here as strings, while generate_xyGeneral, generateSingleTop10 and
        // generate_xyTopPlot take them as ints.
        cols[0][0]="46";
        cols[0][1]="75";cols[0][2]="76";cols[0][3]="77";cols[0][4]="78";cols[0][5]="79";
        cols[1][0]="true";
        // Each label lines up by index with the y column above it in row 0: cols[1][1] names
        // column 75 and cols[1][5] names column 79.
        cols[1][1]="MI 8 GeV";cols[1][2]="MI 150 GeV";cols[1][3]="TeV 150 GeV";cols[1][4]="Flattop";cols[1][5]="Remove Halo";
        cols[2][0]="Proton Horizontal FW Emittance vs Booster Proton Intensity";
        cols[2][1]="Booster Intensity (1E09)";cols[2][2]="proton horizontal emittance";
        // Cells 3 and 4 of row 2 are among the further settings. Only plots 38 and 39 give them
        // values; every other multi-column plot leaves them empty.
        cols[2][3]="10000";cols[2][4]="17000";
        // This cell is set to an empty string so that no cell of the table stays null.
        cols[2][5]="";

        genMultiColPlot( cols, 0.0, 25.0, true, false, "Plot17ProtonHoriEmit.png");

        pt("end 38");
    }



    /**
     * This mirrors plot 38 with the vertical columns 80 to 84 in place of 75 to 79. The labels,
     * the settings in row 2 and the bounds 0.0 and 25.0 are otherwise the same.
     */
    public void create_39_protonVertEmitvsInte() {
        pt("plot 39, proton vertical emittance vs proton intensity. x:46,y:80,81,82,83,84,range 8000-18000");
        String[][] cols = new String[3][6];
        cols[0][0]="46";
        cols[0][1]="80";cols[0][2]="81";cols[0][3]="82";cols[0][4]="83";cols[0][5]="84";
        cols[1][0]="true";
        cols[1][1]="MI 8 GeV";cols[1][2]="MI 150 GeV";cols[1][3]="TeV 150 GeV";cols[1][4]="Flattop";cols[1][5]="Remove Halo";
        cols[2][0]="Proton Vertical FW Emittance vs Booster Proton Intensity";
        cols[2][1]="Booster Intensity (1E09)";cols[2][2]="proton Vertical emittance";
        cols[2][3]="10000";cols[2][4]="17000";
        cols[2][5]="";

        genMultiColPlot( cols, 0.0, 25.0, true, false, "Plot18ProtonVertEmit.png");

        pt("end 39");
    }



    /**
     * Column 0 serves as the x column, labelled Store Number. Four y columns plus the x column
     * make the table 5 wide.
     */
    public void create_42_protonBunchLenvs0() {
        pt("plot 42, proton bunch length vs store number. x:0. y:116,117,118,119. range 0-4");
        String[][] cols = new String[3][5];
        cols[0][0]="0";
        cols[0][1]="116";cols[0][2]="117";cols[0][3]="118";cols[0][4]="119";
        // The flag in row 1 is false here. It is "true" only in the two proton emittance plots, 38
        // and 39.
        cols[1][0]="false";
        cols[1][1]="MI 150 GeV";cols[1][2]="TeV 150 before helix open";cols[1][3]="TeV 150 before ramp";cols[1][4]="Remove Halo";
        cols[2][0]="Proton Bunch Length vs Store Number";
        cols[2][1]="Store Number";cols[2][2]="proton bunch length(ns)";
        // The unused settings cells are set to empty strings so that row 2 has no null cells
        // across its five columns.
        cols[2][3]="";cols[2][4]="";

        genMultiColPlot( cols, 0.0, 3.5, true, false, "Plot21ProtonBunchLen.png");

        pt("end plot 42");
    }



    /**
     * Plots 44 to 47 each draw one of the four y columns (116 to 119) that plot 43 draws together
     * against the same x column 15. Keep the column numbers in step with
     * create_43_protonBunchLenvsLumi.
     */
    public void create_44_top10MI150Proton() {
        pt("plot 44 top 10");
        int xcol = 15;
        int ycol = 116;
        // Only the y axis is bounded in this group. The x bounds are passed as 0 alongside
        // isXrange false.
        boolean isXrange=false;
        boolean isYrange=true;
        double xmin = 0;
        double xmax = 0;
        // The band 2.0 to 3.5 is shared by plots 44, 45 and 46. Plot 47 uses 1.0 to 2.0 instead.
        double ymin = 2.0;
        double ymax = 3.5;
        String title = "Proton Bunch Length vs Initial Luminosity - MI 150 GeV";
        String xrtitle = "Average initial luminosity(SDA)";
        String yrtitle = "proton bunch length(ns)";
        String rootSeries = "proton bunch length(ns)";
        String fn = "Plot44MI150GeVProton.png";

        generateSingleTop10(  xcol,  ycol,  isXrange,  isYrange,  xmin,  xmax,  ymin,  ymax,
        	      title,  xrtitle,  yrtitle,  rootSeries,  fn);

        pt("end plot 44 top 10");
    }



    public void create_45_top10Tev150Helix() {
        pt("plot 45 top 10");

        int xcol = 15;
        int ycol = 117;
        boolean isXrange=false;
        boolean isYrange=true;
        double xmin = 0;
        double xmax = 0;
        double ymin = 2.0;
        double ymax = 3.5;
        String title = "Proton Bunch Length vs Initial Luminosity - TeV 150 GeV Before Helix Opened";
        String xrtitle = "Average initial luminosity(SDA) in 1E30";
        String yrtitle = "proton bunch length(ns) before helix opened";
        String rootSeries = "proton bunch length(ns) before helix opened";
        String fn = "Plot45TeV150BeforeHelix.png";

        generateSingleTop10(  xcol,  ycol,  isXrange,  isYrange,  xmin,  xmax,  ymin,  ymax,
      	      title,  xrtitle,  yrtitle,  rootSeries,  fn);

        pt("end plot 45 top 10");
    }



    public void create_46_top10Tev150Ramp() {
        pt("plot 46 top 10");
        int xcol = 15;
        int ycol = 118;
        boolean isXrange=false;
        boolean isYrange=true;
        double xmin = 0;
        double xmax = 0;
        double ymin = 2.0;
        double ymax = 3.5;
        String title = "Proton Bunch Length vs Initial Luminosity - TeV 150 GeV Before Ramp";
        String xrtitle = "Average luminosity(SDA) in 1E30";
        String yrtitle = "proton bunch length(ns) before ramp";
        String rootSeries = "proton bunch length(ns) before ramp";
        String fn = "Plot46TeV150GeVRamp.png";

        generateSingleTop10(  xcol,  ycol,  isXrange,  isYrange,  xmin,  xmax,  ymin,  ymax,
      	      title,  xrtitle,  yrtitle,  rootSeries,  fn);

        pt("end plot 46 top 10");
    }



    public void create_47_top10RemoveHalo() {
        pt("plot 47 top 10");
        int xcol = 15;
        int ycol = 119;
        boolean isXrange=false;
        boolean isYrange=true;
        double xmin = 0;
        double xmax = 0;
        // The Remove Halo column gets a lower band, 1.0 to 2.0, than the other three proton
        // columns (2.0 to 3.5).
        double ymin = 1.0;
        double ymax = 2.0;
        String title = "Proton Bunch Length vs Initial Luminosity - Remove Halo";
        String xrtitle = "Average luminosity(SDA) in 1E30";
        String yrtitle = "proton bunch length(ns) Remove Halo ";
        String rootSeries = "proton bunch length(ns) Remove Halo ";
        String fn = "Plot47RemoveHaloProton.png";

        generateSingleTop10(  xcol,  ycol,  isXrange,  isYrange,  xmin,  xmax,  ymin,  ymax,
      	      title,  xrtitle,  yrtitle,  rootSeries,  fn);

        pt("end plot 47 top 10");
    }



    /**
     * This uses the same y columns, in the same order, as plots 44 to 47. The bounds 0.0 and 3.5
     * passed below span both bands used there, 2.0 to 3.5 and 1.0 to 2.0.
     */
    public void create_43_protonBunchLenvsLumi() {
        pt("plot 43 proton bunch length vs initial luminosity. x:15.y:116,117,118,119. range 0-4, need top 10");
        String[][] cols = new String[3][5];
        cols[0][0]="15";
        cols[0][1]="116";cols[0][2]="117";cols[0][3]="118";cols[0][4]="119";
        cols[1][0]="false";
        cols[1][1]="MI 150 GeV";cols[1][2]="TeV 150 GeV before helix opened";cols[1][3]="TeV 150 GeV before ramp";cols[1][4]="Remove Halo";
        cols[2][0]="Proton Bunch Length vs Initial Luminosity";
        cols[2][1]="Average Initial luminosity (SDA)";cols[2][2]="proton bunch length(ns)";
        cols[2][3]="";cols[2][4]="";

        genMultiColPlot( cols, 0.0, 3.5, true, false, "Plot22ProtonBunchLenvsLumi.png");

        pt("end 43");
    }



    /**
     * Plots 52 to 55 pair x column 30 or 32 with the horizontal set 61 to 66 or the vertical set
     * 68 to 73. Six y columns plus the x column make the table 7 wide.
     */
    public void create_52_pbarHoriEmitvsStachSize() {
        pt("plot 52, pbar horizontal emittance vs stash size. x:30. y:61,62,63,64,65,66. range 0-20");
        String[][] cols = new String[3][7];
        cols[0][0]="30";
        cols[0][1]="61";cols[0][2]="62";cols[0][3]="63";cols[0][4]="64";
        cols[0][5]="65";cols[0][6]="66";
        cols[1][0]="false";
        cols[1][1]="Recycler FW";cols[1][2]="MI 8 GeV";cols[1][3]="MI 150 GeV";cols[1][4]="TeV 150 GeV"; cols[1][5]="Flattop";cols[1][6]="Remove Halo";
        cols[2][0]="Pbar Horizontal FW Emittance vs Pbar Stash Size";
        cols[2][1]="pbar stash size (1E10)";cols[2][2]="pbar horizontal emittance";
        // Cells 3 to 6 of row 2 hold empty strings so the row is filled across all seven columns.
        cols[2][3]="";cols[2][4]="";cols[2][5]="";cols[2][6]="";

        genMultiColPlot( cols, 0.0, 16.0, true, false, "Plot23PbarHoriEmitvsStash.png");

        pt("end 52");
    }



    public void create_53_pbarHoriEmitvsPbarRecycler() {
        pt("plot 53, pbar horizontal emittance vs pbars extracted from recycler. x:32. y:61,62,63,64,65,66. range 0-20");
        String[][] cols = new String[3][7];
        cols[0][0]="32";
        cols[0][1]="61";cols[0][2]="62";cols[0][3]="63";cols[0][4]="64";
        cols[0][5]="65";cols[0][6]="66";
        cols[1][0]="false";
        cols[1][1]="Recycler FW";cols[1][2]="MI 8 GeV";cols[1][3]="MI 150 GeV";cols[1][4]="TeV 150 GeV"; cols[1][5]="Flattop";cols[1][6]="Remove Halo";
        cols[2][0]="Pbar Horizontal FW Emittance vs Pbars extracted from Recycler";
        cols[2][1]="pbars extracted from recycler (1E10)";cols[2][2]="pbar horizontal emittance";
        cols[2][3]="";cols[2][4]="";cols[2][5]="";cols[2][6]="";

        genMultiColPlot( cols, 0.0, 16.0, true, false, "PlotNew53PbarHoriEmitvsPbarRecycler.png");

        pt("end 53");
    }



    /**
     * This matches plot 52 except for the y columns: 68 to 73 replace 61 to 66.
     */
    public void create_54_pbarVertEmivsStashSize() {
        pt("plot 54, pbar vertical emittance vs stash size. x:30. y:68,69,70,71,72,73. range 0-20");
        String[][] cols = new String[3][7];
        cols[0][0]="30";
        cols[0][1]="68";cols[0][2]="69";cols[0][3]="70";cols[0][4]="71";
        cols[0][5]="72";cols[0][6]="73";
        cols[1][0]="false";
        cols[1][1]="Recycler FW";cols[1][2]="MI 8 GeV";cols[1][3]="MI 150 GeV";cols[1][4]="TeV 150 GeV"; cols[1][5]="Flattop";cols[1][6]="Remove Halo";
        cols[2][0]="Pbar Vertical FW Emittance vs Pbar Stash Size";
        cols[2][1]="pbar stash size (1E10)";cols[2][2]="pbar vertical emittance";
        cols[2][3]="";cols[2][4]="";cols[2][5]="";cols[2][6]="";

        genMultiColPlot( cols, 0.0, 16.0, true, false, "Plot24PbarVertEmitvsStash.png");

        pt("end 54 ");
    }



    public void create_55_pbarVertEmivsPbarRecycler() {
        pt("plot 55, pbar vertical emittance vs pbar extracted from recycler. x:32. y:68,69,70,71,72,73. range 0-16");
        String[][] cols = new String[3][7];
        cols[0][0]="32";
        cols[0][1]="68";cols[0][2]="69";cols[0][3]="70";cols[0][4]="71";
        cols[0][5]="72";cols[0][6]="73";
        cols[1][0]="false";
        cols[1][1]="Recycler FW";cols[1][2]="MI 8 GeV";cols[1][3]="MI 150 GeV";cols[1][4]="TeV 150 GeV"; cols[1][5]="Flattop";cols[1][6]="Remove Halo";
        cols[2][0]="Pbar Vertical FW Emittance vs Pbars extracted from Recycler";
        cols[2][1]="pbars extracted from recycler (1E10)";cols[2][2]="pbar vertical emittance";
        cols[2][3]="";cols[2][4]="";cols[2][5]="";cols[2][6]="";

        genMultiColPlot( cols, 0.0, 16.0, true, false, "PlotNew55PbarVertEmitvsPbarRecycler.png");

        pt("end 55 ");
    }



    /**
     * Plots 57 to 60 share the y columns 110, 113, 114 and 115. Plots 61 to 64 draw each of them
     * on its own against column 15.
     */
    public void create_57_pbarBunchLenvs0() {
        pt("plot 57, pbar bunch length vs store number. x:0, y:110,113,114,115. range 0-4");
        String[][] cols = new String[3][5];
        cols[0][0]="0";
        cols[0][1]="110";cols[0][2]="113";cols[0][3]="114";cols[0][4]="115";
        cols[1][0]="false";
        cols[1][1]="MI 8 GeV";cols[1][2]="MI 150 GeV";cols[1][3]="TeV 150 GeV";cols[1][4]="Remove Halo";
        cols[2][0]="Pbar Bunch Length vs Store Number";
        cols[2][1]="Store Number";cols[2][2]="pbar bunch length(ns)";
        cols[2][3]="";cols[2][4]="";

        genMultiColPlot( cols, 0.0, 3.5, true, false, "Plot26PbarBunchLen.png");

        pt("end plot 57");
    }



    public void create_58_pbarBunchLenvsStashSize() {
        pt("plot 58, pbar bunch length vs stash size. x:30, y:110,113,114,115. range 0-3.5");
        String[][] cols = new String[3][5];
        cols[0][0]="30";
        cols[0][1]="110";cols[0][2]="113";cols[0][3]="114";cols[0][4]="115";
        cols[1][0]="false";
        cols[1][1]="MI 8 GeV";cols[1][2]="MI 150 GeV";cols[1][3]="TeV 150 GeV";cols[1][4]="Remove Halo";
        cols[2][0]="Pbar Bunch Length vs Pbar Stash Size";
        cols[2][1]="pbar stash size (1E10)";cols[2][2]="pbar bunch length(ns)";
        cols[2][3]="";cols[2][4]="";

        genMultiColPlot( cols, 0.0, 3.5, true, false, "Plot27PbarBunchLenvsStash.png");

        pt("end plot 58 ");
    }



    public void create_59_pbarBunchLenvsPbarRecycler() {
        pt("plot 59, pbar bunch length vs pbars extracted from recycler. x:32, y:110,113,114,115. range 0-3.5");
        String[][] cols = new String[3][5];
        cols[0][0]="32";
        cols[0][1]="110";cols[0][2]="113";cols[0][3]="114";cols[0][4]="115";
        cols[1][0]="false";
        cols[1][1]="MI 8 GeV";cols[1][2]="MI 150 GeV";cols[1][3]="TeV 150 GeV";cols[1][4]="Remove Halo";
        cols[2][0]="Pbar Bunch Length vs Pbars extracted from Recycler";
        cols[2][1]="pbar extracted from Recycler (1E10)";cols[2][2]="pbar bunch length(ns)";
        cols[2][3]="";cols[2][4]="";

        genMultiColPlot( cols, 0.0, 3.5, true, false, "PlotNew59PbarBunchLenvsPbarRecycler.png");

        pt("end plot 59 ");
    }



    /**
     * This draws column 110 alone, one of the four columns plot 60 draws together against the same
     * x column 15.
     */
    public void create_61_top10MI8GeVLumi() {
        pt("plot 61 top 10");

        int xcol = 15;
        int ycol = 110;
        boolean isXrange=false;
        boolean isYrange=true;
        double xmin = 0;
        double xmax = 0;
        // The pbar single plots use 1.0 to 3.5 for MI 8 GeV, MI 150 GeV and TeV 150 GeV, and 1.0
        // to 2.0 for Remove Halo.
        double ymin = 1.0;
        double ymax = 3.5;
        String title = "Pbar Bunch Length vs Initial Luminosity - MI 8 GeV";
        String xrtitle = "Initial luminosity in 1E30";
        String yrtitle = "pbar bunch length(ns) MI 8 GeV";
        String rootSeries = "pbar bunch length(ns) MI 8 Gev";
        String fn = "Plot48MI8GeVPbar.png";

        generateSingleTop10(  xcol,  ycol,  isXrange,  isYrange,  xmin,  xmax,  ymin,  ymax,
        	      title,  xrtitle,  yrtitle,  rootSeries,  fn);

        pt("end plot 61 top 10");
    }



    public void create_62_top10MI150Pbar() {
        pt("plot 62 top 10");

        int xcol = 15;
        int ycol = 113;
        boolean isXrange=false;
        boolean isYrange=true;
        double xmin = 0;
        double xmax = 0;
        double ymin = 1.0;
        double ymax = 3.5;
        String title = "Pbar Bunch Length vs Initial Luminosity - MI 150 GeV";
        String xrtitle = "Initial luminosity in 1E30";
        String yrtitle = "pbar bunch length(ns) MI 150 Gev";
        String rootSeries = "pbar bunch length(ns) MI 150 Gev";
        String fn = "Plot49MI150GeVPbar.png";

        generateSingleTop10(  xcol,  ycol,  isXrange,  isYrange,  xmin,  xmax,  ymin,  ymax,
        	      title,  xrtitle,  yrtitle,  rootSeries,  fn);

        pt("end plot 62 top 10");
    }



    public void create_63_top10TeV150Pbar() {
        pt("plot 63 top 10");

        int xcol = 15;
        int ycol = 114;
        boolean isXrange=false;
        boolean isYrange=true;
        double xmin = 0;
        double xmax = 0;
        double ymin = 1.0;
        double ymax = 3.5;
        String title = "Pbar Bunch Length vs Initial Luminosity - TeV 150 GeV";
        String xrtitle = "Initial luminosity in 1E30";
        String yrtitle = "pbar bunch length(ns) TeV 150 Gev";
        String rootSeries = "pbar bunch length(ns) TeV 150 Gev";
        String fn = "Plot50TeV150GeVPbar.png";

        generateSingleTop10(  xcol,  ycol,  isXrange,  isYrange,  xmin,  xmax,  ymin,  ymax,
        	      title,  xrtitle,  yrtitle,  rootSeries,  fn);

        pt("end plot 63 top 10");
    }



    public void create_64_top10RemoveHaloPbar() {
        pt("plot 64 top 10");

        int xcol = 15;
        int ycol = 115;
        boolean isXrange=false;
        boolean isYrange=true;
        double xmin = 0;
        double xmax = 0;
        // Remove Halo again gets the narrower band here: 1.0 to 2.0 against 1.0 to 3.5 for the
        // other pbar columns.
        double ymin = 1.0;
        double ymax = 2.0;
        String title = "Pbar Bunch Length vs Initial Luminosity - Remove Halo";
        String xrtitle = "Initial luminosity in 1E30";
        String yrtitle = "pbar bunch length(ns) Remove Halo";
        String rootSeries = "pbar bunch length(ns) Remove Halo";
        String fn = "Plot51RemoveHaloPbar.png";

        generateSingleTop10(  xcol,  ycol,  isXrange,  isYrange,  xmin,  xmax,  ymin,  ymax,
        	      title,  xrtitle,  yrtitle,  rootSeries,  fn);

        pt("end plot 64 top 10");
    }



    /**
     * Same four y columns as plots 57 to 59, here drawn against x column 15.
     */
    public void create_60_pbarBunchLenvsLumi() {
        pt("plot 60, pbar bunch length vs initial luminosity. x:15. y:110,113,114,115. range 0-4");
        String[][] cols = new String[3][5];
        cols[0][0]="15";
        cols[0][1]="110";cols[0][2]="113";cols[0][3]="114";cols[0][4]="115";
        cols[1][0]="false";
        cols[1][1]="MI 8 GeV";cols[1][2]="MI 150 GeV";cols[1][3]="TeV 150 GeV";cols[1][4]="Remove Halo";
        cols[2][0]="Pbar Bunch Length vs Initial Luminosity";
        cols[2][1]="pbar bunch length(ns)";cols[2][2]="initial luminosity in 1E30";
        cols[2][3]="";cols[2][4]="";

        genMultiColPlot( cols, 0.0, 3.5, true, false, "Plot28PbarBunchLenvsLumi.png");

        pt("end plot 60 ");
    }



    /**
     * Only the x axis is bounded, from 0 to 100000. The y axis is left open, so its 0 bounds go
     * along with isYrange false.
     */
    public void create_4_lumivsRecyclerStashSize() {
        pt("plot 4, initial luminosity vs recycler stash size(1e10).x:30. y:15, top 10");
        int xcol = 30;
        int ycol = 15;
        boolean isXrange=true;
        boolean isYrange=false;
        double xmin = 0.0;
        double xmax = 100000.0;
        double ymin = 0;
        double ymax = 0;
        String title = "Average Initial Luminosity vs Recycler Stash Size";
        String xrtitle = "recycler stash size(1E10)";
        String yrtitle = "average initial luminosity in 1E30(SDA)";
        String rootSeries = "initial luminosity";
        String fn = "Plot4InitLumivsStashSize.png";
        // isLast10 is true for plots 4, 5, 6, 82 and 83, and false only for plot 81.
        boolean isLast10 = true;

        generate_xyGeneral( xcol,  ycol,  isXrange,  isYrange,  xmin,  xmax,  ymin,  ymax,
      	      title,  xrtitle,  yrtitle,  rootSeries,  fn,  isLast10);

        pt("end 4");
    }



    /**
     * Neither axis is bounded here. All four bounds are passed as 0 together with both range flags
     * false.
     */
    public void create_5_lumivsPbars() {
        pt("plot 5, initial luminosity vs pbars extracted from recycler. x:32,y:15, top 10");
        int xcol = 32;
        int ycol = 15;
        boolean isXrange=false;
        boolean isYrange=false;
        double xmin = 0;
        double xmax = 0;
        double ymin = 0;
        double ymax = 0;
        String title = "Average Initial Luminosity vs Pbar Extracted from Recycler";
        String xrtitle = "pbars extracted from Recycler(1E10)";
        String yrtitle = "average initial luminosity in 1E30(SDA)";
        String rootSeries = "initial luminosity";
        String fn = "Plot5InitLumivsPbarfromRecycler.png";
        boolean isLast10 = true;

        generate_xyGeneral(  xcol,  ycol,  isXrange,  isYrange,  xmin,  xmax,  ymin,  ymax,
      	      title,  xrtitle,  yrtitle,  rootSeries,  fn,  isLast10);

        pt("end 5");
    }



    /**
     * Like plot 5, this has no bounds on either axis. Only the x column (6), the labels and the
     * file name differ.
     */
    public void create_6_lumivsLength() {
        pt("plot 6, initial luminosity vs store length. x:6,y:15, top 10");
        int xcol = 6;
        int ycol = 15;
        boolean isXrange=false;
        boolean isYrange=false;
        double xmin = 0.0;
        double xmax = 0;
        double ymin = 0;
        double ymax = 0;
        String title = "Average Initial Luminosity vs Store Length";
        String xrtitle = "Store Length";
        String yrtitle = "average initial luminosity in 1E30(SDA)";
        String rootSeries = "initial luminosity";
        String fn = "Plot64InitLumivsStoreLength.png";
        boolean isLast10 = true;

        generate_xyGeneral( xcol,  ycol,  isXrange,  isYrange,  xmin,  xmax,  ymin,  ymax,
      	      title,  xrtitle,  yrtitle,  rootSeries,  fn,  isLast10);

        pt("end 6");
    }



    /**
     * Both axes share the band 0.57 to 0.605, a width of 0.035. The horizontal and vertical tunes
     * therefore cover the same span.
     */
    public void create_82_tevProtonTuneatHEP() {
        pt("plot 82, tevatron proton tune at begin HEP. x:156 (0.570-0.605),y:158(0.570-0.605). top 10");

        int xcol = 156;
        int ycol = 158;
        boolean isXrange=true;
        boolean isYrange=true;
        double xmin = 0.57;
        double xmax = 0.605;
        double ymin = 0.57;
        double ymax = 0.605;
        String title = "Tevatron Proton Tune at Begin HEP";
        String xrtitle = "proton horizontal tune";
        String yrtitle = "proton vertical tune";
        String rootSeries = "proton vertical tune";
        String fn = "Plot42ProtonTune.png";
        boolean isLast10 = true;

        generate_xyGeneral( xcol,  ycol,  isXrange,  isYrange,  xmin,  xmax,  ymin,  ymax,
      	      title,  xrtitle,  yrtitle,  rootSeries,  fn,  isLast10);

        pt("end 82");
    }



    /**
     * This mirrors plot 82 with the pbar columns 152 and 154 in place of 156 and 158. It keeps the
     * same 0.57 to 0.605 band on both axes.
     */
    public void create_83_tevPbarTuneatHEP() {
        pt("plot 83, tevatron pbar tune at begin HEP.x:152(0.570-0.605). y:154(0.570-0.605) top 10;");

        int xcol = 152;
        int ycol = 154;
        boolean isXrange=true;
        boolean isYrange=true;
        double xmin = 0.57;
        double xmax = 0.605;
        double ymin = 0.57;
        double ymax = 0.605;
        String title = "Tevatron Pbar Tune at Begin HEP";
        String xrtitle = "pbar horizontal tune";
        String yrtitle = "pbar vertical tune";
        String rootSeries = "pbar vertical tune";
        String fn = "Plot43PbarTune.png";
        boolean isLast10 = true;

        generate_xyGeneral( xcol,  ycol,  isXrange,  isYrange,  xmin,  xmax,  ymin,  ymax,
      	      title,  xrtitle,  yrtitle,  rootSeries,  fn,  isLast10);

        pt("end 83");
    }



    /**
     * Both range flags are false, and isLast10 is false too. It is the only generate_xyGeneral
     * call in this class with isLast10 off.
     */
    public void create_81_PbarLifetimevsExtracted() {
        pt("plot 81, tevatron proton tune at begin HEP. x:156 (0.570-0.605),y:158(0.570-0.605). top 10");

        int xcol = 32;
        int ycol = 213;
        boolean isXrange=false;
        boolean isYrange=false;
        double xmin = 0.57;
        double xmax = 0.605;
        double ymin = 0.57;
        double ymax = 0.605;
        String title = "Recycler lifetime vs pbars extracted from Recycler";
        String xrtitle = "Recycler Lifetime";
        String yrtitle = "pbars extracted from Recycle";
        String rootSeries = "Recycler Lifetime";
        String fn = "Plot81PbarlifetimetoExtracted.png";
        boolean isLast10 = false;

        generate_xyGeneral( xcol,  ycol,  isXrange,  isYrange,  xmin,  xmax,  ymin,  ymax,
      	      title,  xrtitle,  yrtitle,  rootSeries,  fn,  isLast10);

        pt("end 81");
    }


	/*
	 * generate a plot from several columns of the super table
	 * cols[0] column numbers, the first one is used as the x value
	 * cols[1][0] use x range ("true" or "false")
	 * cols[1][i+1] label of column cols[0][i+1]
	 * [2][0] main title
	 * [2][1] x title
	 * [2][2] y title
	 * [2][3] xmin
	 * [2][4] xmax
	 */
	public void genMultiColPlot(String[][] cols,double min, double max, boolean isAverage, boolean isTop10, String fn){
		pt("\t generate multi column plot, min="+min+" max="+max+" aver="+isAverage+" top10="+isTop10);
		int[] bothShot = getBothShot(START_DATE,END_DATE);
		// A zero shot number means the shot range could not be found, so no plot is made.
		if(bothShot[0]==0 || bothShot[1]==0){
			pt("shot[0]="+bothShot[0]+" shot[1]="+bothShot[1]+" fail, abort");
			return;
		}
		int[] last = new int[cols[0].length];
		try{
			//get data between shot=bothShot0 and shot=bothShot1
			String cc="(";
			for(int i=0;i<cols[0].length;i++){
				if(i==(cols[0].length-1)){
					cc=cc+"column="+Integer.parseInt(cols[0][i])+")";
				}else{
					cc=cc+"column="+Integer.parseInt(cols[0][i])+" or ";
				}
			}
			pt("column = "+cc);
			boolean isXrange = Boolean.parseBoolean(cols[1][0]);
			double xmin=0, xmax=0;
			if(isXrange){
				xmin = Double.parseDouble(cols[2][3]);
				xmax = Double.parseDouble(cols[2][4]);
			}
			String sql =
			"select * from " + data_table + " where shot>=" + bothShot[0]+ " and shot<=" + bothShot[1] + " and " + cc + " and cell!=''" + " order by shot,column";
                        String sql_new = 
                        "select * from " + corrected_table + " where shot>=" + bothShot[0]+ " and shot<=" + bothShot[1] + " and " + cc + " and cell!=''" + " order by shot,column";
			CachedResultSet rs = ADBS.executeQuery(sql);
			XYSeries[] series = new XYSeries[cols[0].length-1];//store results
			XYSeries[] seriesAve = new XYSeries[cols[0].length-1];
			XYSeries[] seriesCdf = new XYSeries[cols[0].length-1];
			XYSeries[] seriesLast = new XYSeries[cols[0].length-1];//last data series
			TreeMap[] values = new TreeMap[cols[0].length-1];//store results
			double[] averages = new double[cols[0].length - 1];//average value for each column
			double[][] lastValue = new double[cols[0].length-1][2];//last data value for entire column (0=x,1=y)
			int[] counts = new int[cols[0].length - 1];
			for(int i=0;i<series.length;i++){
				// Series sort by x and allow duplicate x. The last-store series does not allow
				// duplicate x.
				series[i] = new XYSeries(cols[1][i+1],true,true);
				seriesLast[i] = new XYSeries("last store "+cols[1][i+1],true,false);
				values[i] = new TreeMap();
				averages[i] = 0;
				counts[i] = 0;
				lastValue[i][0] = 0;
				lastValue[i][1] = 0;
			}
			String cell="";
			double xx = 0;
			int[] intCol=new int[cols[0].length];
			for(int i=0;i<intCol.length;i++){
				intCol[i]=Integer.parseInt(cols[0][i]);
			}
			while(rs.next()){
				int ashot=rs.getInt("shot");cell=rs.getString("cell");int column=rs.getInt("column");
				// Only cells that match their own uppercase form are parsed. Any cell with
				// lowercase letters is skipped before Double.parseDouble sees it.
				if(!cell.equals(cell.toUpperCase())) continue;
				for(int i=0;i<intCol.length;i++){//first column is always the x value
					if(column == intCol[i]){
						last[i] = ashot;
					}
				}
			}
			// The first pass only finds the last shot of each column. The rewind lets the second
			// pass read the same rows again.
			rs.beforeFirst();
			// theLast is the last shot holding the first (x) column. That shot's points go only to
			// seriesLast and are kept out of the regular series.
			int theLast=last[0];//use the first column as the one to offer last slot
			while(rs!=null && rs.next()){
				int ashot=rs.getInt("shot");cell=rs.getString("cell");int column=rs.getInt("column");
				if(!cell.equals(cell.toUpperCase())) continue;
				double cellValue=Double.parseDouble(cell);
					// An x row precedes its y rows within a shot only when the x column number is
					// the lowest in cols[0], because rows are sorted by column.
					if(column==intCol[0] ){
						xx = cellValue;//use the first column as x
						if(ashot==theLast){
							for(int i=0;i<lastValue.length;i++){//dump the x value
								lastValue[i][0] = xx;
							}
						}
						// Rows come ordered by shot then column, and this loop consumes exactly
						// one following row per y column, in the order of cols[0]. A row that is
						// skipped or out of place leaves that value unread for the shot.
						for(int i=0;i<values.length;i++){
							rs.next();
							ashot=rs.getInt("shot");cell=rs.getString("cell");column=rs.getInt("column");
							if(!cell.equals(cell.toUpperCase())) continue;
							cellValue=Double.parseDouble(cell);
							if(column==intCol[i+1]){
								if(ashot==theLast){
									lastValue[i][1] = cellValue;
								}else{
									// Keyed by x, so a repeated x value overwrites the earlier
									// one, and only one y value per x survives.
									values[i].put(xx, cellValue);//use the first column as x
								}
							}
						}
					}
			}
                        // Corrected rows go into the same maps after the raw rows, so a corrected
                        // value at the same x replaces the raw one.
                        rs =   ADBS.executeQuery(sql_new);
			while(rs!=null && rs.next()){
				int ashot=rs.getInt("shot");cell=rs.getString("cell");int column=rs.getInt("column");
				if(!cell.equals(cell.toUpperCase())) continue;
				double cellValue=Double.parseDouble(cell);
					if(column==intCol[0]){
						xx = cellValue;//use the first column as x
						for(int i=1;i<values.length && rs.next();i++){
								ashot=rs.getInt("shot");cell=rs.getString("cell");column=rs.getInt("column");
								if(!cell.equals(cell.toUpperCase())) continue;
								cellValue=Double.parseDouble(cell);
								if(column==intCol[i]){
									values[i].put(xx, cellValue);//use the first column as x
								}
						}
					}
			}
			for(int i=0;i<series.length;i++){
				Set<Double> keys = values[i].keySet();
				for(Iterator<Double> iterator = keys.iterator(); iterator.hasNext();){
					double k = iterator.next();
					double vv =(double)values[i].get(k);
					// Zero values are left out of the average. Values are summed before clamping,
					// so the average reflects the unclamped data.
					if(isAverage && vv!=0){
						averages[i] += vv;
						counts[i]++;
					}
					// Out-of-range y values are drawn on the min or max edge rather than dropped.
					if(vv<min){
						vv=min;
					}
					if(vv>max){
						vv=max;
					}
					// x is clamped only when an x range was requested. Otherwise keys are used as
					// read.
					if(isXrange){
						if(k<xmin){
							k=xmin;
						}
					}
					if(isXrange){
						if(k>xmax){
							k=xmax;
						}
					}
					series[i].add(k,vv);
				}
			}
			for(int i=0;i<lastValue.length;i++){//add the Y value to the last
				if(lastValue[i][1]<min){
					lastValue[i][1]=min;
				}
				if(lastValue[i][1]>max){
					lastValue[i][1]=max;
				}
				double x=lastValue[i][0];
				if(isXrange){
					if(x<xmin){
						x=xmin;
					}
				}
				if(isXrange){
					if(x>xmax){
						x=xmax;
					}
				}
				seriesLast[i].add(x,lastValue[i][1]);
			}
			if(isAverage){
				for(int i = 0; i < averages.length; i++){
					// If a column had no nonzero values, counts[i] is 0 and the average becomes
					// NaN.
					averages[i] /= counts[i];
				}
			}
			if(isTop10){
				for(int i=0;i<cols[0].length-1;i++){
					seriesAve[i] = new XYSeries("Top 10 initial "+cols[1][i+1],true,true);
					seriesCdf[i] = new XYSeries("Top 10 Delivered "+cols[1][i+1],true,true);
					// The maps are reused for the top 10 queries, so they start empty here.
					values[i] = new TreeMap();
				}
				int[] topAve = getTop10AverageShot();
				int[] topCDF = getTop10CDFDelivered();
				String ave="";
				String cdf="";
				// Expects both top 10 arrays to hold at least 10 shots.
				for(int i=0;i<10;i++){
					if(i==9){
						ave=ave+" shot="+topAve[i];
						cdf=cdf+" shot="+topCDF[i];
					}else{
						ave=ave+" shot="+topAve[i]+" or ";
						cdf=cdf+" shot="+topCDF[i]+" or ";
					}
				}
				String sql_ave = "select * from "+data_table+" where ("+ave+") and "+cc+" and cell!=''"+" order by shot,column";
				String sql_cdf = "select * from "+data_table+" where ("+cdf+") and "+cc+" and cell!=''"+" order by shot,column";
                                String sql_ave_c = "select * from "+corrected_table+" where ("+ave+") and "+cc+" and cell!=''"+" order by shot,column";
                                String sql_cdf_c = "select * from "+corrected_table+" where ("+cdf+") and "+cc+" and cell!=''"+" order by shot,column";
				CachedResultSet rs_ave = ADBS.executeQuery(sql_ave);
				while(rs_ave!=null && rs_ave.next()){
					rs_ave.getInt("shot");cell=rs_ave.getString("cell");int column=rs_ave.getInt("column");
					if(!cell.equals(cell.toUpperCase())) continue;
					double cellValue=Double.parseDouble(cell);
					if(column==intCol[0]){
						xx = cellValue;//use the first column as x
					}else{
						for(int i=0;i<values.length;i++){
							if(column==intCol[i+1]){
								values[i].put(xx, cellValue);//use the first column as x
							}
						}
					}
				}
                                rs_ave.close();
                                rs_ave = ADBS.executeQuery(sql_ave_c);
                                while(rs_ave!=null && rs_ave.next()){
                                        rs_ave.getInt("shot");cell=rs_ave.getString("cell");int column=rs_ave.getInt("column");
                                        if(!cell.equals(cell.toUpperCase())) continue;
                                        double cellValue=Double.parseDouble(cell);
                                        if(column==intCol[0]){
                                                xx = cellValue;//use the first column as x
                                        }else{
                                                for(int i=0;i<values.length;i++){
                                                        if(column==intCol[i+1]){
                                                                values[i].put(xx, cellValue);//use the first column as x
                                                        }
                                                }
                                        }
                                }
				for(int i=0;i < seriesAve.length; i++){
					Set<Double> keys = values[i].keySet();
					for(Iterator<Double> iterator = keys.iterator(); iterator.hasNext();){
						double k = iterator.next();
						double vv =(double)values[i].get(k);
						if(isXrange && (k<xmin || k>xmax)){
							if(k<xmin){
								k=xmin;
							}else{
								k=xmax;
							}
						}
						if(vv<min){
							vv=min;
						}
						if(vv>max){
							vv=max;
						}
						seriesAve[i].add(k,vv);
					}
				}
				// The maps are cleared so the top 10 average points do not carry into the CDF
				// series.
				for(int i=0;i<values.length;i++){
					values[i] = new TreeMap();
				}
				CachedResultSet rs_cdf = ADBS.executeQuery(sql_cdf);
				while(rs_cdf!=null && rs_cdf.next()){
					rs_cdf.getInt("shot");cell=rs_cdf.getString("cell");int column=rs_cdf.getInt("column");
					if(!cell.equals(cell.toUpperCase())) continue;
					double cellValue=Double.parseDouble(cell);
					if(column==intCol[0]){
						xx = cellValue;//use the first column as x
					}else{
						for(int i=0;i<values.length;i++){
							if(column==intCol[i+1]){
								values[i].put(xx, cellValue);//use the first column as x
							}
						}
					}
				}
                                rs_cdf = ADBS.executeQuery(sql_cdf_c);
                                while(rs_cdf!=null && rs_cdf.next()){
                                        rs_cdf.getInt("shot");cell=rs_cdf.getString("cell");int column=rs_cdf.getInt("column");
                                        if(!cell.equals(cell.toUpperCase())) continue;
                                        double cellValue=Double.parseDouble(cell);
                                        if(column==intCol[0]){
                                                xx = cellValue;//use the first column as x
                                        }else{
                                                for(int i=0;i<values.length;i++){
                                                        if(column==intCol[i+1]){
                                                                values[i].put(xx, cellValue);//use the first column as x
                                                        }
                                                }
                                        }
                                }
				for(int i=0;i < seriesCdf.length; i++){
					Set<Double> keys = values[i].keySet();
					for(Iterator<Double> iterator = keys.iterator(); iterator.hasNext();){
						double k = iterator.next();
						double vv =(double)values[i].get(k);
						if(isXrange && (k<xmin || k>xmax)){
							if(k<xmin){
								k=xmin;
							}else{
								k=xmax;
							}
						}
						if(vv<min){
							vv=min;
						}
						if(vv>max){
							vv=max;
						}
						seriesCdf[i].add(k,vv);
					}
				}
			}
			XYSeriesCollection dataCollection=new XYSeriesCollection();
			for(int i=0;i< series.length; i++){
				// Adding series in this order fixes the indexes that the color loops below depend
				// on.
				if(isTop10){//if use top 10, then the ave and cdf go first
					dataCollection.addSeries(seriesAve[i]);
					dataCollection.addSeries(seriesCdf[i]);
				}
				dataCollection.addSeries(series[i]);
				dataCollection.addSeries(seriesLast[i]);
			}
			NumberAxis horiAxis = new NumberAxis(cols[2][1]);//the x title
			NumberAxis vertiAxis = new NumberAxis(cols[2][2]);//the y title
			// The x axis fits the data instead of stretching to include zero.
			horiAxis.setAutoRangeIncludesZero(false);
			if(isXrange){
				horiAxis.setRange(xmin, xmax);
			}
			vertiAxis.setRange(min, max);
			XYPlot plot = new XYPlot(dataCollection, horiAxis, vertiAxis, null);
			// Points are drawn without connecting lines.
			XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false, true);//points not connected
			renderer.setUseOutlinePaint(true);
			plot.setRenderer(renderer);
			// With top 10, each column has four series in the order ave, cdf, data, last. For i=1
			// that gives data at index 2 and last at index 3.
			if(isTop10){//if use top 10, each column has four series and the last one takes the color of its data series
				for(int i=1;i<= series.length; i++){
					Color color = (Color)renderer.lookupSeriesPaint(i*4 -2);
					// A default yellow is replaced on both the data and last series, so the pair
					// keeps matching colors.
					if(color.equals(yellow)){
						renderer.setSeriesPaint(i*4 -1, ReplaceYellow);
						renderer.setSeriesPaint(i*4 -2, ReplaceYellow);
					}else{
						renderer.setSeriesPaint(i*4 -1, color);
					}
					renderer.setSeriesShape(i*4 -1, LastShape);
				}
			} else {
				// Without top 10, each column has two series: data at 2*i and last at 2*i+1.
				for(int i=0;i< series.length; i++){
					Color color = (Color)renderer.lookupSeriesPaint(2*i);
					if(color.equals(yellow)){
						renderer.setSeriesPaint(2*i+1, ReplaceYellow);
						renderer.setSeriesPaint(2*i, ReplaceYellow);
					}else{
						renderer.setSeriesPaint(2*i+1, color);
					}
					renderer.setSeriesShape(2*i+1, LastShape);
				}
			}
			JFreeChart chart = new JFreeChart(cols[2][0],
					JFreeChart.DEFAULT_TITLE_FONT, plot,
					true);
			// Shows the range from the first shot of the period up to theLast.
			TextTitle subtitle = new TextTitle("store "+bothShot[0]+"-"+theLast);
			subtitle.setFont(new Font("SansSerif", Font.PLAIN, 14));
			subtitle.setPosition(RectangleEdge.TOP);
			subtitle.setPaint(Color.orange.darker());
			subtitle.setPadding(new RectangleInsets(UnitType.RELATIVE, 0.05, 0.05, 0.05, 0.05));
			subtitle.setVerticalAlignment(VerticalAlignment.BOTTOM);
			subtitle.setHorizontalAlignment(HorizontalAlignment.CENTER);
			chart.addSubtitle(subtitle);
			if(isAverage){
				String ss="Average";
				for(int i=0;i<averages.length;i++){
					// Each average is printed with four decimals.
					ss = ss + " "+cols[1][i+1]+"="+ String.format("%4.4f", averages[i]);
				}
				subtitle = new TextTitle(ss);
				subtitle.setFont(new Font("SansSerif", Font.PLAIN, 14));
				subtitle.setPosition(RectangleEdge.BOTTOM);
				subtitle.setPaint(Color.orange.darker());
				subtitle.setPadding(new RectangleInsets(UnitType.RELATIVE, 0.05, 0.05, 0.05, 0.05));
				subtitle.setVerticalAlignment(VerticalAlignment.CENTER);
				subtitle.setHorizontalAlignment(HorizontalAlignment.CENTER);
				chart.addSubtitle(subtitle);
			}
			generatePNGPlot(fn, chart);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	
    /**
     * Plots column ycol against column xcol for the shots between START_DATE and END_DATE,
     * overlays the top 10 shots of getTop10AverageShot and getTop10CDFDelivered, marks the
     * last store separately and saves the chart as a PNG. Corrected values from
     * corrected_table take precedence over the raw values from data_table.
     */
    public void generateSingleTop10(int xcol, int ycol, boolean isXrange, boolean isYrange, double xmin, double xmax, double ymin, double ymax, String title, String xSub, String ySub, String rootSeries, String fn)
    {
    	pt("single top 10 plot: isXrange="+isXrange+" isYrange="+isYrange+" xmin="+xmin+" xmax="+xmax+" ymin = "+ymin+" ymax="+ymax);
    	int[] bothShot = getBothShot(START_DATE, END_DATE);
    	// A zero in either shot bound is treated as a failed lookup and nothing is plotted.
    	if(bothShot[0]==0||bothShot[1]==0)
    	{
    		pt("shot[0]="+bothShot[0]+" shot[1]="+bothShot[1]+" fail, abort");
    		return;
    	}
    	
    	XYSeries seriesInit = new XYSeries("Top 10 initia "+rootSeries, true, true);
    	XYSeries seriesDeli = new XYSeries("Top 10 delivered "+rootSeries, true, true);
    	XYSeries series = new XYSeries(rootSeries, true, true);
    	// Unlike the other series this one rejects a repeated x value by throwing, which the catch
    	// below turns into no PNG.
    	XYSeries seriesLast = new XYSeries("last store "+rootSeries, true, false);
        try
        {
        	String sql =
        	"select * from "+data_table+" where shot>="+bothShot[0]+" and shot<="+bothShot[1]+" and (column="+xcol+" or column="+ycol+") and cell!='' order by shot,column";
        	
        	String sql_new =
        	"select * from "+corrected_table+" where shot>="+bothShot[0]+" and shot<="+bothShot[1]+" and (column="+xcol+" or column="+ycol+") and cell!='' order by shot,column";
        	CachedResultSet rs = ADBS.executeQuery(sql_new);
        	// Corrected values keyed as shot and column joined by a dash, e.g. shot 1234, column 5
        	// gives "1234-5"; a key found here overrides the raw cell.
        	TreeMap<String,Double> values_co = new TreeMap<String,Double>();
        	int shot=0;
        	String cell="";
        	int column=0;
        	double xx=0, yy=0;
        	while(rs.next()){
    			shot = rs.getInt("shot");
    			column = rs.getInt("column");
    			cell = rs.getString("cell");
    			// Only cells that upper-casing leaves unchanged are parsed, so a cell with any
    			// lower-case letter is skipped here and in every later loop.
    			if(!cell.equals(cell.toUpperCase())) continue;
    			values_co.put(shot+"-"+column, Double.parseDouble(cell));
    		}
        	
        	rs = ADBS.executeQuery(sql);
        	// The first pass only finds the highest shot with a usable cell in each column,
        	// relying on the ascending shot order of the query.
        	int last=0, xlast=0,ylast=0;
        	
            while(rs.next())
            {
            	shot = rs.getInt("shot");
            	column = rs.getInt("column");
            	cell = rs.getString("cell");
            	if(!cell.equals(cell.toUpperCase())) continue;
            	if(column==xcol) xlast = shot;
            	else ylast = shot;
            }
            // Rewinds so the same rows can be read a second time for the points.
            rs.beforeFirst();
            // The last store is the newest shot that has both columns, e.g. x seen up to 1200 and
            // y up to 1198 gives 1198.
            last = Math.min(xlast,ylast);
            
            // Points are built in pairs: an xcol row gives x, and the row right after it gives y,
            // under the shot taken from the x row.
            while(rs.next())//get data in this range
            {
            	shot = rs.getInt("shot");
            	column = rs.getInt("column");
            	cell = rs.getString("cell");
            	if(!cell.equals(cell.toUpperCase())){rs.next();continue;}
            	if(column!=xcol){ continue;}
        		if(values_co.containsKey(shot+"-"+column))
        			xx=values_co.get(shot+"-"+column);
        		else 
        			xx = Double.parseDouble(cell);
            	
            	// If no row follows the x row, the loop ends and that x value is dropped.
            	if(!rs.next()) break;
            	
            	cell = rs.getString("cell");
            	column = rs.getInt("column");
            	if(!cell.equals(cell.toUpperCase())){continue;}
        		if(values_co.containsKey(shot+"-"+column))
        			yy=values_co.get(shot+"-"+column);
        		else 
        			yy = Double.parseDouble(cell);
            	
            	// Out-of-range values are clamped to the nearest bound, not dropped, e.g. xmin 0,
            	// xmax 10 and xx 12 give 10.
            	if(isXrange)
                {
            		if(xx<xmin||xx>xmax)
            		{
            			pt("xx "+xx+" out of range");
            			if(xx<xmin)
            				xx = xmin;
            			else
            				xx = xmax;
            		}
                }
            	if(isYrange)
                {
            		if(yy<ymin||yy>ymax){
            			pt("yy "+yy+" out of range");
            			if(yy<ymin)
            				yy = ymin;
            			else
            				yy = ymax;
            		}
                }
            	// The last store goes into its own series so it can be drawn with a distinct
            	// shape.
            	if(shot==last)	seriesLast.add(xx,yy);
            	else series.add(xx,yy);
            }
            
            
            int topInit[] = getTop10AverageShot();//top 10
            int topDeli[] = getTop10CDFDelivered();
            String init="", deli="";
            // Joins the ten shots with "or", e.g. " shot=5 or  shot=7" for two; both arrays must
            // hold at least ten entries.
            for(int i=0;i<10;i++){
            	if(i==9)
            	{
            		init += (" shot="+topInit[i]);
            		deli += (" shot="+topDeli[i]);
            	}
            	else
            	{
            		init += (" shot="+topInit[i]+" or ");
            		deli += (" shot="+topDeli[i]+" or ");
            	}
            }
            
            String sql_init = "select * from "+data_table+" where ("+init+") and (column="+xcol+" or column="+ycol+") and cell!='' order by shot,column"; 
        	String sql_deli = "select * from "+data_table+" where ("+deli+") and (column="+xcol+" or column="+ycol+") and cell!='' order by shot,column";
        	
        	String sql_init_co = "select * from "+corrected_table+" where ("+init+") and (column="+xcol+" or column="+ycol+") and cell!='' order by shot,column"; 
        	String sql_deli_co = "select * from "+corrected_table+" where ("+deli+") and (column="+xcol+" or column="+ycol+") and cell!='' order by shot,column";
            
        	CachedResultSet rs_init = ADBS.executeQuery(sql_init);
        	CachedResultSet rs_deli = ADBS.executeQuery(sql_deli);
        	CachedResultSet rs_init_co = ADBS.executeQuery(sql_init_co);
        	CachedResultSet rs_deli_co = ADBS.executeQuery(sql_deli_co);
        	
        	TreeMap<String,Double> value_init_co = new TreeMap<String,Double>();
        	TreeMap<String,Double> value_deli_co = new TreeMap<String,Double>();
        	
        	while(rs_init_co.next()){
    			shot = rs_init_co.getInt("shot");
    			column = rs_init_co.getInt("column");
    			cell = rs_init_co.getString("cell");
    			if(!cell.equals(cell.toUpperCase())) continue;
    			value_init_co.put(shot+"-"+column, Double.parseDouble(cell));
    		}
        	
        	while(rs_deli_co.next()){
    			shot = rs_deli_co.getInt("shot");
    			column = rs_deli_co.getInt("column");
    			cell = rs_deli_co.getString("cell");
    			if(!cell.equals(cell.toUpperCase())) continue;
    			value_deli_co.put(shot+"-"+column, Double.parseDouble(cell));
    		}
        	
            // The top-10 pairing follows the same x-then-next-row rule as the main loop.
            while((rs_init!=null) && rs_init.next())//get data
            {
            	shot = rs_init.getInt("shot");
            	cell = rs_init.getString("cell");
            	column = rs_init.getInt("column");
            	if(!cell.equals(cell.toUpperCase())){rs_init.next();continue;}
            	if(column!=xcol){continue;}
            	if(value_init_co.containsKey(shot+"-"+column))
        			xx=value_init_co.get(shot+"-"+column);
        		else 
        			xx = Double.parseDouble(cell);
            	
            	
            	if(!rs_init.next()) break;
            	
            	cell = rs_init.getString("cell");
            	column = rs_init.getInt("column");
            	if(!cell.equals(cell.toUpperCase())) continue;
            	
            	if(value_init_co.containsKey(shot+"-"+column))
        			yy=value_init_co.get(shot+"-"+column);
        		else 
        			yy = Double.parseDouble(cell);

            	if(isXrange)
                {
            		if(xx<xmin||xx>xmax){
            			pt("init xx "+xx+" out of range");
            			if(xx<xmin)
            				xx = xmin;
            			else
            				xx = xmax;
            		}
                }
            	if(isYrange)
                {
            		if(yy<ymin||yy>ymax){
            			pt("init yy "+yy+" out of range");
            			if(yy<ymin)
            				yy = ymin;
            			else
            				yy = ymax;
            		}
                }
            	seriesInit.add(xx,yy);
            }
            rs_init.close();
            

            while((rs_deli!=null) && rs_deli.next())//get data
            {
            	shot = rs_deli.getInt("shot");
            	cell = rs_deli.getString("cell");
            	column = rs_deli.getInt("column");
            	if(!cell.equals(cell.toUpperCase())){rs_deli.next();continue;}
            	if(column!=xcol){continue;}
            	if(value_deli_co.containsKey(shot+"-"+column))
        			xx=value_deli_co.get(shot+"-"+column);
        		else 
        			xx = Double.parseDouble(cell);
            	if(!rs_deli.next()) break;
            	
            	cell = rs_deli.getString("cell");
            	column = rs_deli.getInt("column");
            	if(!cell.equals(cell.toUpperCase())) continue;
            	if(value_deli_co.containsKey(shot+"-"+column))
        			yy=value_deli_co.get(shot+"-"+column);
        		else 
        			yy = Double.parseDouble(cell);

            	if(isXrange)
                {
            		if(xx<xmin||xx>xmax){
            			pt("deli xx "+xx+" out of range");
            			if(xx<xmin)
            				xx = xmin;
            			else
            				xx = xmax;
            		}
                }
            	if(isYrange)
                {
            		if(yy<ymin||yy>ymax){
            			pt("deli yy "+yy+" out of range");
            			if(yy<ymin)
            				yy = ymin;
            			else
            				yy = ymax;
            		}
                }

            	seriesDeli.add(xx,yy);
            }
            
            // Series order fixes their indices: 0 top initial, 1 top delivered, 2 main, 3 last
            // store, which the renderer calls rely on.
            XYSeriesCollection dataCollection = new XYSeriesCollection(seriesInit);
            dataCollection.addSeries(seriesDeli);
            dataCollection.addSeries(series);
            dataCollection.addSeries(seriesLast);
            
            NumberAxis horiAxis = new NumberAxis(xSub);
            NumberAxis vertiAxis = new NumberAxis(ySub);
            horiAxis.setAutoRangeIncludesZero(false);
            vertiAxis.setAutoRangeIncludesZero(false);
            // Only the vertical axis is pinned; the horizontal one auto-ranges without being
            // forced to include zero.
            if(isYrange) vertiAxis.setRange(ymin, ymax);
            
            XYPlot plot = new XYPlot(dataCollection, horiAxis, vertiAxis, null);
            // Points are drawn as shapes only, with no connecting lines.
            XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false, true);
            renderer.setUseOutlinePaint(true);
            plot.setRenderer(renderer);
            // the last store shares the colour of the main series but gets its own shape
            renderer.setSeriesPaint(3, renderer.lookupSeriesPaint(2));
            renderer.setSeriesShape(3, LastShape);
            
            JFreeChart chart = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, plot, true);
            // Subtitle spans from the first shot of the range to the last store found above.
            TextTitle subtitle = new TextTitle("store "+bothShot[0]+"-"+last);
            subtitle.setFont(new Font("SansSerif", Font.PLAIN, 14));
            subtitle.setPosition(RectangleEdge.TOP);
            
            subtitle.setPaint(Color.green.darker());
            subtitle.setPadding(new RectangleInsets(UnitType.RELATIVE, 0.05, 0.05, 0.05, 0.05));
            subtitle.setVerticalAlignment(VerticalAlignment.BOTTOM);
            subtitle.setHorizontalAlignment(HorizontalAlignment.CENTER);
            chart.addSubtitle(subtitle);

            generatePNGPlot(fn, chart);
        	
        }
        catch (Exception ex) {ex.printStackTrace();}
        
        
        // Reached both after a saved chart and after any exception, including a failed number
        // parse, which ends the plot without a PNG.
        pt("end single top 10 plot.");
    }

    
    static {
    	LastShape = ShapeUtilities.createRegularCross(4.2f,7.4f);
    	ReplaceYellow =  Color.magenta.darker();
    	
    }

	
    /**
     * Plots column ycol against column xcol, one point per store. With isLast10, the ten newest
     * stores and the top-ten initial and delivered stores get their own series. With isXrange or
     * isYrange, values are pinned to the given limits.
     */
    public void generate_xyGeneral(int xcol, int ycol, boolean isXrange, boolean isYrange, double xmin, double xmax, 
    		double ymin, double ymax, String title, String xSub, String ySub, String xSery, String fn, boolean isLast10){ 
			pt("generate_xy_plot: xcol="+xcol+"\tycol="+ycol+"\ttitle="+title+"\txsub="+xSub+
				"\tysub="+ySub+"\tfile="+fn);
			
			
			int[] bothShot =getBothShot(START_DATE, END_DATE);
			// A zero in either bound aborts before any query, and no file is written.
			if(bothShot[0] ==0 || bothShot[1]==0){
				pt("shot[0]="+bothShot[0]+"    shot[1]="+bothShot[1]+" fail, abort");
				return;			
			}
		
			int last=0;
			int last10 = 0;
			int xlast=0;
			int ylast=0;
			
			try{
				String sql="select * from "+ data_table + " where shot>="+bothShot[0]+" and shot<="+bothShot[1]
					+" and (column="+xcol+" or column="+ycol+") and cell!='' order by shot,column";
				String sql_usr=
		    		   	 "select * from "+ corrected_table + " where shot>="+bothShot[0]+" and shot<="+bothShot[1]
		     		   +" and (column="+xcol+" or column="+ycol+") and cell!='' order by shot,column";	
				CachedResultSet rs = ADBS.executeQuery(sql_usr);
				
				
				CachedResultSet rs_oo = ADBS.executeQuery(sql);
				double cellValue = 0;
				String cell = "";
				int column=0;
				TreeMap<Integer, Double> corrected = new TreeMap<Integer, Double>();
				TreeMap<Integer, Double> corrected_y = new TreeMap<Integer, Double>();
			    TreeMap<Integer, Integer>  vy = new TreeMap<Integer, Integer>();
				while(rs_oo.next()){
					int shot = rs_oo.getInt("shot");
					column=rs_oo.getInt("column");
					cell = rs_oo.getString("cell");
					// Any cell with a lowercase letter is skipped; numeric text is unchanged by
					// toUpperCase and passes. This pass only finds the latest y shot and the
					// candidates for the last ten.
					if(!(cell.equals(cell.toUpperCase()))) continue;
				    if (column==ycol){
				       last=shot;
				       if (isLast10) vy.put(shot, shot); 
				    }
				}
				// Rewinds the cached rows so the loop below can read the same result set a second
				// time.
				rs_oo.beforeFirst();
				// last10 is the 10th most recent store (stays 0 if there are fewer than 10)
				if(isLast10) {			    
				    int cc=0;
				    Iterator keys=vy.descendingKeySet().iterator();
				    while(keys.hasNext()) {
					    int i=(Integer) keys.next();
						cc++;
						if (cc == 10) {
							last10 = i;
							break;
						}	
				    }
			    }else{
				    last10 = last;
			    }
				if(rs_oo!=null && rs_oo.size()>0){
					while(rs_oo.next()){
						int shot = rs_oo.getInt("shot");
						column=rs_oo.getInt("column");
						cell = rs_oo.getString("cell");
						if(!(cell.equals(cell.toUpperCase()))) {
							pt("bad cell "+shot+" "+cell);
							continue;
						}
						// A non-numeric cell that passes the case check throws here, and the catch
						// below ends the whole plot with no file written.
						cellValue=Double.parseDouble(cell);
					    if (column==xcol){
						   corrected.put(shot, cellValue);
						}else
						if (column==ycol){
						   corrected_y.put(shot, cellValue);
						}	
					}
				}
				// The corrected table is applied after the raw one, so its value replaces the raw
				// value for the same shot and column. Swapping these two loops would let raw data
				// win.
				if(rs!=null && rs.size()>0){
					while(rs.next()){
						int shot = rs.getInt("shot");
						column=rs.getInt("column");
						cell = rs.getString("cell");
						if(!(cell.equals(cell.toUpperCase()))) continue;
						cellValue=Double.parseDouble(cell);
					    if (column==xcol){
						   corrected.put(shot, cellValue);
						}else
						if (column==ycol){
						   corrected_y.put(shot, cellValue);
						}	
					}
				}
				
			   XYSeries series_0 = new XYSeries(xSery,true,true); //allow Dup=true , autoSort=true
			   XYSeries series_3 = new XYSeries("Last Store "+xSery,true,true); 
			   XYSeries[] series9=new XYSeries[9];
			   int cc=0;
			   // A shot is plotted only when it has both an x and a y value. TreeMap keys come in
			   // ascending shot order.
			   for(int k:corrected.keySet()){
				double xX=0;
				double xY=0;
				xX=corrected.get(k);
				boolean containFlag=corrected_y.containsKey(k);
				if(!containFlag){
					pt("not contain "+k);
					continue;
				}
				xY=corrected_y.get(k);
				// Out-of-range values are pinned to the nearest limit, not dropped, so they show
				// on the plot edge. With xmin=0 and xmax=10, an x of 12 is drawn at 10.
				if(isXrange && (xX < xmin || xX > xmax)) {
					if (xX < xmin )
						xX = xmin;
					else
						xX = xmax;
				}
				if(isYrange && (xY < ymin || xY > ymax)) {
					if (xY < ymin )
						xY = ymin;
					else
						xY = ymax;
				}
				
				// The newest store gets its own series so it can take the cross shape. When
				// isLast10 is false, last10 equals last, so this branch is never taken and series9
				// stays empty.
				if(k==last) {
					series_3.add(xX, xY);
				}
				else if (k >= last10){
					// Each recent store gets its own one-point series, named by its shot number,
					// so it gets its own legend entry and colour.
					series9[cc]=new XYSeries(k+"",true,true);
					series9[cc].add(xX, xY);
					cc++;
				}
				else series_0.add(xX, xY);
			   }
			   int[] topAve=getTop10AverageShot();
			   int[] topCDF=getTop10CDFDelivered();
			   String ave ="";
			   String cdf ="";
			   // Builds "shot=a or shot=b or ... shot=j" from exactly ten entries, so both top-ten
			   // arrays must hold at least ten shots.
			   for(int i =0;i<10; i++){
				     if(i==9){
				       ave += " shot="+topAve[i];
				       cdf += " shot="+topCDF[i];
				     } else{
				       ave += " shot="+topAve[i]+" or ";
				       cdf += " shot="+topCDF[i]+" or ";						 
				     }				   
			   }
			  
			   String sql_ave="select * from "+ data_table + " where ("+ave+")" 
				+" and (column="+xcol+" or column="+ycol+") and cell!='' order by shot,column";
		       String sql_cdf="select * from "+ data_table + " where ("+cdf+")" 
		    	+" and (column="+xcol+" or column="+ycol+") and cell!='' order by shot,column";
			   CachedResultSet rs_ave=ADBS.executeQuery(sql_ave);
			   CachedResultSet rs_cdf=ADBS.executeQuery(sql_cdf);
			   XYSeries series_1 = new XYSeries("Top 10 Initial",true,true); //allow Dup=true , autoSort=true
			   XYSeries series_2 = new XYSeries("Top 10 Delivered",true,true); //allow Dup=true , autoSort=true
			   TreeMap<Integer, Double> x_ave=new TreeMap<Integer, Double>();
			   TreeMap<Integer, Double> y_ave=new TreeMap<Integer, Double>(); 
			   TreeMap<Integer, Double> x_cdf=new TreeMap<Integer, Double>(); 
			   TreeMap<Integer, Double> y_cdf=new TreeMap<Integer, Double>();
			   
			   while(rs_ave.next()){
				  
				   int shot=rs_ave.getInt("shot");
				   String c=rs_ave.getString("cell");
				   int row_temp=rs_ave.getInt("column");
				   if(!c.equals(c.toUpperCase())){
					   pt("bad ave shot="+shot+" cell="+c);
					   continue;
				   }
				   double value=Double.parseDouble(c);
				   if(row_temp==xcol) x_ave.put(shot,value);
				   if(row_temp==ycol) y_ave.put(shot,value); 
			   }
               while(rs_cdf.next()){
				  
				   int shot=rs_cdf.getInt("shot");
				   String c=rs_cdf.getString("cell");
				   int row_temp=rs_cdf.getInt("column");
				   if(!c.equals(c.toUpperCase())){
					   pt("bad cdf shot="+shot+" cell="+c);
					   continue;
				   }
				   double value=Double.parseDouble(c);
				   if(row_temp==xcol) x_cdf.put(shot,value);
				   if(row_temp==ycol) y_cdf.put(shot,value); 
			   }
			   rs_cdf.close();
			   rs_ave.close(); 
			   
			   
			   String sql_ave_c="select * from "+ corrected_table + " where ("+ave+")" 
				+" and (column="+xcol+" or column="+ycol+") and cell!='' order by shot,column";
		       String sql_cdf_c="select * from "+ corrected_table + " where ("+cdf+")" 
		    	+" and (column="+xcol+" or column="+ycol+") and cell!='' order by shot,column";
		      
			   CachedResultSet rs_ave_c=ADBS.executeQuery(sql_ave_c);
			   CachedResultSet rs_cdf_c=ADBS.executeQuery(sql_cdf_c);
			  
			   
			   // As above, corrected rows read second replace the raw top-ten values.
			   while(rs_ave_c.next()){
				  
				   int shot=rs_ave_c.getInt("shot");
				   String c=rs_ave_c.getString("cell");
				   int row_temp=rs_ave_c.getInt("column");
				   if(!c.equals(c.toUpperCase())){
					   pt("bad ave shot="+shot+" cell="+c);
					   continue;
				   }
				   double value=Double.parseDouble(c);
				   if(row_temp==xcol) x_ave.put(shot,value);
				   if(row_temp==ycol) y_ave.put(shot,value); 
			   }
               while(rs_cdf_c.next()){
				  
				   int shot=rs_cdf_c.getInt("shot");
				   String c=rs_cdf_c.getString("cell");
				   int row_temp=rs_cdf_c.getInt("column");
				   if(!c.equals(c.toUpperCase())){
					   pt("bad cdf shot="+shot+" cell="+c);
					   continue;
				   }
				   double value=Double.parseDouble(c);
				   if(row_temp==xcol) x_cdf.put(shot,value);
				   if(row_temp==ycol) y_cdf.put(shot,value); 
			   }
			   rs_cdf_c.close();
			   rs_ave_c.close(); 
			   
			   for(int k:x_ave.keySet()){
				 double xX=0;
				 double xY=0;
				 xX= x_ave.get(k);
				 boolean containFlag=y_ave.containsKey(k);
				 if(!containFlag)continue; 
				 xY=y_ave.get(k);
				 if(isXrange && (xX < xmin || xX > xmax)) {
					if (xX < xmin )
						xX = xmin;
					else
						xX = xmax;
				}
				 if(isYrange && (xY < ymin || xY > ymax)) {
					if (xY < ymin )
						xY = ymin;
					else
						xY = ymax;
				}
				 series_1.add(xX, xY);
			  }
			  for(int k:x_cdf.keySet()){
				 double xX=0;
				 double xY=0;
				 xX= x_cdf.get(k);
				 boolean containFlag=y_cdf.containsKey(k);
				 if(!containFlag)continue; 
				 xY=y_cdf.get(k);
				 if(isXrange && (xX < xmin || xX > xmax)) {
					if (xX < xmin )
						xX = xmin;
					else
						xX = xmax;
				}
				 if(isYrange && (xY < ymin || xY > ymax)) {
					if (xY < ymin )
						xY = ymin;
						else
						xY = ymax;
				}
				 series_2.add(xX, xY);
			  }
			   
			   // The order of addSeries sets the renderer indices. With isLast10, series_0 is
			   // index 2, the last store is 3, and the per-store series start at 4. Otherwise
			   // series_0 is 0 and the last store is 1.
			   XYSeriesCollection datacollection = null;
			   if(isLast10){
			       datacollection = new XYSeriesCollection(series_1);
			       datacollection.addSeries(series_2);
			       datacollection.addSeries(series_0);
			       datacollection.addSeries(series_3);			   
			   }
			   else
			   {
				   datacollection = new XYSeriesCollection(series_0);
				   datacollection.addSeries(series_3);
			   }
			   if(isLast10)
			   {
			       for (int i=0;i< 9;i++){
					   if (series9[i]!=null) datacollection.addSeries(series9[i]);
			       }
			   }	   
			   
			   NumberAxis rangeAxis = new NumberAxis(ySub);
			   NumberAxis domainAxis = new NumberAxis(xSub);
			   // Lets the axes fit the data instead of always reaching down to zero.
			   domainAxis.setAutoRangeIncludesZero(false);
			   rangeAxis.setAutoRangeIncludesZero(false);
			   if (isYrange) {
				rangeAxis.setRange(ymin, ymax);
			   }
			   XYPlot plot = new XYPlot(datacollection, domainAxis, rangeAxis, null);
			   
			   XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false, true);
		       plot.setRenderer(renderer);
		       renderer.setUseOutlinePaint(true);
		       if(isLast10)
		       {
			         // Gives the last store the same colour as the main series, marked only by
			         // LastShape. This depends on the index order above.
			         renderer.setSeriesPaint(3, renderer.lookupSeriesPaint(2));
			         renderer.setSeriesShape(3, LastShape);
			         // Checks the 13 possible indices: 4 fixed series plus up to 9 per-store
			         // series. Only the first series whose default paint equals the yellow field
			         // is repainted.
			         for (int i = 0; i < (9 + 4); i++) {
						Color color = (Color) renderer.lookupSeriesPaint(i);
						if (color.equals(yellow)) {
			                   renderer.setSeriesPaint(i, ReplaceYellow);
				               break;
						}
			         }
		       } else {
				   
			     renderer.setSeriesPaint(1, renderer.lookupSeriesPaint(0));
			     renderer.setSeriesShape(1, LastShape);   
		       }
		       
		       JFreeChart chart = new JFreeChart(title,
				JFreeChart.DEFAULT_TITLE_FONT, plot, true);
		       TextTitle subtitle = new TextTitle("store "+bothShot[0]+"-"+last);
		       subtitle.setFont(new Font("SansSerif", Font.PLAIN, 14));
		       subtitle.setPosition(RectangleEdge.TOP);
		       subtitle.setPaint(Color.green.darker());
		       subtitle.setPadding(new RectangleInsets(UnitType.RELATIVE, 0.05, 0.05, 0.05, 0.05));
		       subtitle.setVerticalAlignment(VerticalAlignment.BOTTOM);
		       subtitle.setHorizontalAlignment(HorizontalAlignment.CENTER); 
		       chart.addSubtitle(subtitle);
		       String fileName = fn;		
			   generatePNGPlot(fileName, chart);
		    }   catch (Exception ex) {
			      ex.printStackTrace();
		    }
			pt("generate_plot end");
    }

    
	public void create_9_RatioLumiandSumLengthplusStore(){
		// Plots (c18+c19)/(2*(c6+c4-c1)) per store, where c1 and c4 are timestamps converted to
		// hours.
		pt("plot 9 ratio of average luminosity div by the sum of store length plus shot setup, average; x: 0, y: (18+19)/2*(6+4-1) ");
		int[] bothShot=getBothShot(START_DATE,END_DATE);
		try {
			String sql = "select * from "+data_table+" where shot>="+bothShot[0]+" and shot<="+bothShot[1]+" and (column=6 or column=4 or column=1 or column=18 or column=19) and cell!='' order by shot,column";
			String sql_new = "select * from "+corrected_table+" where shot>="+bothShot[0]+" and shot<="+bothShot[1]+" and (column=6 or column=4 or column=1 or column=18 or column=19) and cell!='' order by shot,column";
			CachedResultSet rs = ADBS.executeQuery(sql);
	    	double cellValue = 0;
	    	String cell = "";
	    	int column = 0;
	    	
	    	double average=0;
	    	int count = 0;
	    	int ashot = 0;
	    	
	    	TreeMap<Integer, Double> value1 = new TreeMap<Integer,Double>();
	    	TreeMap<Integer, Double> value4 = new TreeMap<Integer,Double>();
	    	TreeMap<Integer, Double> value6 = new TreeMap<Integer,Double>();
	    	TreeMap<Integer, Double> value18 = new TreeMap<Integer,Double>();
	    	TreeMap<Integer, Double> value19 = new TreeMap<Integer,Double>();
	    	
	    	XYSeries series = new XYSeries("Ratio of average integrated luminosity and the sum of store length plus shot setup (nb-1/hr)",true,true); //allow Dup=true , autoSort=true
			// Duplicates are not allowed here. This is fine because at most one point, the last
			// store, is ever added.
			XYSeries seriesLast = new XYSeries("last store ratio of average integrated luminosity and the sum of store length plus shot setup (nb-1/hr)",true,false);
			long ms = 0;
			 
			 SimpleDateFormat sdf = new SimpleDateFormat( "MM/dd/yyyy HH:mm:ss" );
			
			while (rs != null && rs.next()) {
				ashot = rs.getInt("shot");
				cell = rs.getString("cell");
				column = rs.getInt("column");
				 
				if(!(cell.equals(cell.toUpperCase())))
					continue;
				
				// columns 1 and 4 hold timestamps, the others numbers
				if(column == 1 || column == 4)
				   ;
				else
				   cellValue=Double.parseDouble(cell);
				 
				switch (column) {
				case 1:
				      // The text must match MM/dd/yyyy HH:mm:ss. A parse failure aborts the whole
				      // plot through the catch.
				      ms = sdf.parse(cell).getTime();
				      // Milliseconds divided by 3600000 gives hours, so c4-c1 is a span in hours.
				      // For example, c18=300, c19=340, c6=21 and c4-c1=3 give 640/(2*24) = 13.33.
				      value1.put(ashot, (double)ms/(double)3600000);
					break;
				case 4:
				      ms = sdf.parse(cell).getTime();
				      value4.put(ashot, (double)ms/(double)3600000);
					break;
				case 6:
					value6.put(ashot, cellValue);
					break;
				case 18:
					value18.put(ashot, cellValue);
					break;
				case 19:
					value19.put(ashot, cellValue);
					break;
					
				}
			}
			   
			// Corrected rows are read second, so they replace raw values for the same shot and
			// column.
			rs = ADBS.executeQuery(sql_new);

		    while (rs != null && rs.next()) {

			      ashot = rs.getInt("shot");
			      cell = rs.getString("cell");
			      column = rs.getInt("column");
                  if(!(cell.equals(cell.toUpperCase())))
				     continue;
			      
			      if(column == 4|| column ==1)
				     ;
			      else
			         cellValue=Double.parseDouble(cell);
				 
				  switch (column) {
					case 1:
							ms = sdf.parse(cell).getTime();
							value1.put(ashot, (double)ms/(double)3600000);
							break;
					case 4:
							ms = sdf.parse(cell).getTime();
							value4.put(ashot, (double)ms/(double)3600000);
							break;
					case 6:
							value6.put(ashot, cellValue);
							break;
					case 18:
							value18.put(ashot, cellValue);
							break;
					case 19:
							value19.put(ashot, cellValue);		
							break;
							
				  }
						
			}				
						
			// The last store is the lower of the newest shots that have columns 18 and 19. If
			// either map is empty, lastKey throws and only a stack trace results.
			int last = Math.min(value18.lastKey(), value19.lastKey());
				
			for(int i:value1.keySet()) {
									 
				  // Stores that lack any of the five columns are logged and left out of both the
				  // plot and the average.
				  if(value4.get(i)!=null && value6.get(i)!=null && value18.get(i)!=null && value19.get(i)!=null) {
					  
					 double v1  = value1.get(i).doubleValue();   
					 double v4  = value4.get(i).doubleValue();
					 double v6  = value6.get(i).doubleValue();
					 double v18 = value18.get(i).doubleValue();
					 double v19 = value19.get(i).doubleValue();
					  
					  double divident = v6+v4-v1;
					  // Skips a zero denominator so no infinite ratio enters the average.
					  if(divident == 0 ){
							pt("divident is 0 "+i);
							continue;
					  }
					  double yy = (v18+v19)/(2*(v6+v4-v1));
					  
					  average += yy;
					  if(i == last)
						  seriesLast.add(i, yy);
					  else
					    series.add(i, yy);
					  count ++;
							
				 } else {
					    pt("find null "+i);
				 }
			 }
			// If no store qualifies, count is 0 and 0.0/0 makes the average NaN in the subtitle.
			average = average/count;
			XYSeriesCollection dataCollection = new XYSeriesCollection(series);	
			dataCollection.addSeries(seriesLast);
			NumberAxis vertiAxis = new NumberAxis("Ratio of average integrated luminosity and the sum of store length plus shot setup");
			NumberAxis horiAxis = new NumberAxis("Store Number");
			horiAxis.setAutoRangeIncludesZero(false);
			XYPlot plot = new XYPlot(dataCollection, horiAxis, vertiAxis, null);
			XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false, true);
			renderer.setUseOutlinePaint(true);
			plot.setRenderer(renderer);
			// The last store shares series 0's colour and is told apart only by LastShape.
			renderer.setSeriesPaint(1, renderer.lookupSeriesPaint(0));
			renderer.setSeriesShape(1, LastShape);
			String title=""; 
				
			title = "Average Integrated Luminosity divided by the sum of Store Length and Shot Setup (nb-1/hr) vs Store Number";
				
			JFreeChart chart = new JFreeChart(title,
					JFreeChart.DEFAULT_TITLE_FONT, plot, true);
			TextTitle subtitle = new TextTitle("store "+bothShot[0]+"-"+last 
					+" average: "+String.format("%4.4f",average));
			subtitle.setFont(new Font("SansSerif", Font.PLAIN, 14));
			subtitle.setPosition(RectangleEdge.TOP);
			subtitle.setPaint(Color.red);
			subtitle.setPadding(new RectangleInsets(UnitType.RELATIVE, 0.05, 0.05, 0.05, 0.05));
			subtitle.setVerticalAlignment(VerticalAlignment.BOTTOM);
			subtitle.setHorizontalAlignment(HorizontalAlignment.RIGHT); 
			chart.addSubtitle(subtitle);
			String fileName = "New_9RatioLumidividedbySum.png";		
			generatePNGPlot(fileName, chart);
				
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				
				pt("end plot 9 , 0 : (18+19)/2(4+6-1)");
		
	}


	public void create_15_RatioCDFD0InitLumiStore(int xcolumn) {
		pt("plot 15 ratio of cdf and d0 init lumi vsstore, average; y: 13/14, x== "
				+ xcolumn);
		// bothShot[0] and bothShot[1] serve as inclusive shot bounds in the queries.
		int[] bothShot = getBothShot(START_DATE, END_DATE);
		double min = 0.85;
		double max = 1.15;
		try {
			String sql = "select * from "
					+ data_table
					+ " where shot>="
					+ bothShot[0]
					+ " and shot<="
					+ bothShot[1]
					+ " and (column=13 or column=14) and cell!='' order by shot,column";
			String sql_new = "select * from "
					+ corrected_table
					+ " where shot>="
					+ bothShot[0]
					+ " and shot<="
					+ bothShot[1]
					+ " and (column=13 or column=14) and cell!='' order by shot,column";
			CachedResultSet rs;
			rs = ADBS.executeQuery(sql);
			int ashot;
			String cell = "";
			int column;
			double dd;
			double average = 0;
			int count = 0;
			TreeMap<Integer, Double> value13 = new TreeMap<Integer, Double>();
			TreeMap<Integer, Double> value14 = new TreeMap<Integer, Double>();
			// The main series sorts by x and allows duplicate x values, which matters when x is a
			// luminosity that two stores can share.
			XYSeries series = new XYSeries(
					"Ratio of CDF and D0 initial luminosity", true, true);
			XYSeries seriesLast = new XYSeries(
					"last store Ratio of CDF and D0 initial luminosity", true,
					false);
			while ((rs != null) && (rs.next())) {
				ashot = rs.getInt("shot");
				cell = rs.getString("cell");
				column = rs.getInt("column");
				// skip cells that contain lowercase letters
				if (!cell.equals(cell.toUpperCase()))
					continue;

				// Any cell left after the lowercase check that is not a number throws here, and
				// the catch below ends the whole plot without writing a PNG.
				dd = Double.parseDouble(cell);
				switch (column) {
				case 13:
					value13.put(ashot, dd);
					break;
				case 14:
					value14.put(ashot, dd);
				}
			}

			// corrected values replace the raw ones for the same store
			rs = ADBS.executeQuery(sql_new);
			while ((rs != null) && (rs.next())) {
				ashot = rs.getInt("shot");
				cell = rs.getString("cell");
				column = rs.getInt("column");
				if (!cell.equals(cell.toUpperCase()))
					continue;
				dd = Double.parseDouble(cell);
				switch (column) {
				case 13:
					value13.put(ashot, dd);
					break;
				case 14:
					value14.put(ashot, dd);
				}
			}

			// The store marked as last is the lower of the two columns' last stores, and it is
			// marked only if both columns hold a value for it. If column 13 runs past column 14
			// and column 14's last store is missing from column 13, no point is marked and the
			// last-store series stays empty.
			int last = Math.min(value13.lastKey(), value14.lastKey());
			for (int i : value13.keySet()) {
				if (value14.get(i) == null)
					continue;
				double v13 = value13.get(i);
				double v14 = value14.get(i);
				// A zero denominator is skipped, so a store with column 14 equal to 0 is neither
				// plotted nor averaged.
				if (v14 == 0.0)
					continue;
				double yy = v13 / v14;
				// The average sums the ratio before clamping, so it can lie outside the plotted
				// band. For example, a ratio of 1.30 is drawn at 1.15 but still adds 1.30 to the
				// sum.
				average = average + yy;
				if (yy < min)
					yy = min;
				if (yy > max)
					yy = max;
				// Only xcolumn 0 (store number) and 13 (CDF luminosity) add points. Any other
				// value still counts toward the average, and it gets the column 13 labels and file
				// name.
				if (xcolumn == 0) {
					if (i == last)
						seriesLast.add(i, yy);
					else
						series.add(i, yy);
				}
				if (xcolumn == 13) {
					if (i == last)
						seriesLast.add(v13, yy);
					else
						series.add(v13, yy);
				}
				count++;
			}
			// With no usable store, count is zero and the average becomes NaN.
			average = average / count;
			XYSeriesCollection dataCollection = new XYSeriesCollection(series);
			dataCollection.addSeries(seriesLast);

			NumberAxis vertiAxis = new NumberAxis(
					"Ratio of CDF and D0 initial luminosity");
			NumberAxis horiAxis;
			if (xcolumn == 0)
				horiAxis = new NumberAxis("Store Number");
			else
				horiAxis = new NumberAxis("CDF initial luminosity in 1E30");
			vertiAxis.setRange(min, max);
			horiAxis.setAutoRangeIncludesZero(false);

			XYPlot plot = new XYPlot(dataCollection, horiAxis, vertiAxis, null);
			XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false,
					true);
			renderer.setUseOutlinePaint(true);
			plot.setRenderer(renderer);
			// The last-store series shares series 0's colour and differs only by the cross marker,
			// so it reads as the same data with the newest point flagged.
			renderer.setSeriesPaint(1, renderer.lookupSeriesPaint(0));
			renderer.setSeriesShape(1, LastShape);

			String title = "";
			if (xcolumn == 0)
				title = "Ratio of CDF and D0 Initial Luminosity vs Store Number";
			else
				title = "Ratio of CDF and D0 Initial Luminosity vs CDF Inital Luminosity";
			JFreeChart chart = new JFreeChart(title,
					JFreeChart.DEFAULT_TITLE_FONT, plot, true);

			// The range starts at the lower bound of the query, not at the first store that had
			// data.
			TextTitle subtitle = new TextTitle("store " + bothShot[0] + "-"
					+ last + " average: "
					+ String.format("%4.4f", average));
			subtitle.setFont(new Font("SansSerif", Font.PLAIN, 14));
			subtitle.setPosition(RectangleEdge.TOP);
			subtitle.setPaint(Color.red);
			subtitle.setPadding(new RectangleInsets(UnitType.RELATIVE, 0.05,
					0.05, 0.05, 0.05));
			subtitle.setVerticalAlignment(VerticalAlignment.BOTTOM);
			subtitle.setHorizontalAlignment(HorizontalAlignment.RIGHT);
			chart.addSubtitle(subtitle);

			String fileName = "";
			if (xcolumn == 0)
				fileName = "Plot_8RatioLumivsStore.png";
			else
				fileName = "Plot_9RatioLumivs13.png";
			generatePNGPlot(fileName, chart);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		pt("end plot 15 , 0 : 13/14");
	}


	public void create_16_RatioCDFD0InitLumi13() {
		pt("create plot 16");
		// This is plot 15 with CDF initial luminosity, column 13, on the x axis; it writes
		// Plot_9RatioLumivs13.png.
		create_15_RatioCDFD0InitLumiStore(13);
		pt("end plot 16");
	}


	public void create_34_protonHoriFWEmitvsStore() {
		pt("plot 34, proton horizontal FW emittance vs store number. x: 0, y: 75,76,77,78,79,range");

		// Row 0 holds column numbers and row 1 a label for each, with the two rows indexed alike.
		// Row 2 holds the title and the x and y axis labels, padded with empty strings to the row
		// width.
		String[][] ss = new String[3][6];
		ss[0][0] = "0";
		ss[0][1] = "75";
		ss[0][2] = "76";
		ss[0][3] = "77";
		ss[0][4] = "78";
		ss[0][5] = "79";

		ss[1][0] = "false";
		ss[1][1] = "MI 8 GeV";
		ss[1][2] = "MI 150 GeV";
		ss[1][3] = "TeV 150 GeV";
		ss[1][4] = "Flattop";
		ss[1][5] = "Remove Halo";

		ss[2][0] = "Proton Horizontal FW Emittance vs Store Number";
		ss[2][1] = "Strore Number";
		ss[2][2] = "proton horizontal emittance";
		ss[2][3] = "";
		ss[2][4] = "";
		ss[2][5] = "";
		genMultiColPlot(ss, 0.0, 25.0, true, false, "Plot_19ProtonHoriEmitvsStore.png");

		pt("end 34");

	}


	public void create_35_protonVertFWEmitvsStore() {
		pt("plot 35, proton vertical FW emittance vs store number. x:0,y:80,81,82,83,84");

		String[][] ss = new String[3][6];
		ss[0][0] = "0";
		ss[0][1] = "80";
		ss[0][2] = "81";
		ss[0][3] = "82";
		ss[0][4] = "83";
		ss[0][5] = "84";

		ss[1][0] = "false";
		ss[1][1] = "MI 8 GeV";
		ss[1][2] = "MI 150 GeV";
		ss[1][3] = "TeV 150 GeV";
		ss[1][4] = "Flattop";
		ss[1][5] = "Remove Halo";

		ss[2][0] = "Proton Vertical FW Emittance vs Store Number";
		ss[2][1] = "Store Number";
		ss[2][2] = "proton Vertical emittance";
		ss[2][3] = "";
		ss[2][4] = "";
		ss[2][5] = "";
		genMultiColPlot(ss, 0.0, 25.0, true, false, "Plot_20ProtonVertEmitvsStore.png");

		pt("end 35");
	}


	public void create_36_protonHoriFWSLvsStore() {
		pt("plot 36, proton horizontal emittance FW SL vs store number. x:0, y:79, 93");

		// A two-series variant of the same layout, so every row has three entries.
		String[][] ss = new String[3][3];
		ss[0][0] = "0";
		ss[0][1] = "79";
		ss[0][2] = "93";

		ss[1][0] = "false";
		ss[1][1] = "Remove Halo (Flying Wire)";
		ss[1][2] = "Beging HEP (Sync Lite)";

		ss[2][0] = "Proton Horizontal Emittance (FW and SL) vs Store Number";
		ss[2][1] = "Store Number";
		ss[2][2] = "Proton Horizontal Emittance (FW and SL)";
		genMultiColPlot(ss, 0.0, 30.0, true, false, "Plot_21ProtonHoriEmitFWSLvsStore.png");

		pt("end 36");
	}


	public void create_37_protonVertFWSLvsStore() {
		pt("plot 37, proton vertical emittance FW SL vs store number. x:0, y:79, 93");

		String[][] ss = new String[3][3];
		ss[0][0] = "0";
		ss[0][1] = "84";
		ss[0][2] = "96";

		ss[1][0] = "false";
		ss[1][1] = "Remove Halo (Flying Wire)";
		ss[1][2] = "Beging HEP (Sync Lite)";

		ss[2][0] = "Proton Vertical Emittance (FW and SL) vs Store Number";
		ss[2][1] = "Store Number";
		ss[2][2] = "Proton Vertical Emittance (FW and SL)";
		genMultiColPlot(ss, 0.0, 30.0, true, false, "Plot_22ProtonVertEmitFWSLvsStore.png");

		pt("end 37");
	}


	public void create_48_pbarHoriFWvsStore() {
		pt("plot 48, pbar horizontal FW emittance vs store number. x:0. y:61,62,63,64,65,66. range 0-20");
		String[][] ss = new String[3][7];

		ss[0][0] = "0";
		ss[0][1] = "61";
		ss[0][2] = "62";
		ss[0][3] = "63";
		ss[0][4] = "64";
		ss[0][5] = "65";
		ss[0][6] = "66";

		ss[1][0] = "false";
		ss[1][1] = "Recycler FW";
		ss[1][2] = "MI 8 GeV";
		ss[1][3] = "MI 150 GeV";
		ss[1][4] = "TeV 150 GeV";
		ss[1][5] = "Flattop";
		ss[1][6] = "Remove Halo";

		ss[2][0] = "Pbar Horizontal FW Emittance vs Store Number";
		ss[2][1] = "store number";
		ss[2][2] = "pbar horizontal FW emittance";
		ss[2][3] = "";
		ss[2][4] = "";
		ss[2][5] = "";
		ss[2][6] = "";
		genMultiColPlot(ss, 0, 16.0, true, false, "Plot_33PbarHoriFWEmitvsStore.png");

		pt("end 48");
	}


	public void create_49_pbarVertFWEmitvsStore() {
		pt("plot 49, pbar vertical FW emittance vs store number. x:0. y:68,69,70,71,72,73. range 0-20");
		String[][] ss = new String[3][7];

		ss[0][0] = "0";
		ss[0][1] = "68";
		ss[0][2] = "69";
		ss[0][3] = "70";
		ss[0][4] = "71";
		ss[0][5] = "72";
		ss[0][6] = "73";

		ss[1][0] = "false";
		ss[1][1] = "Recycler FW";
		ss[1][2] = "MI 8 GeV";
		ss[1][3] = "MI 150 GeV";
		ss[1][4] = "TeV 150 GeV";
		ss[1][5] = "Flattop";
		ss[1][6] = "Remove Halo";

		ss[2][0] = "Pbar Vertical FW Emittance vs Store Number";
		ss[2][1] = "store number";
		ss[2][2] = "pbar vertical FW emittance";
		ss[2][3] = "";
		ss[2][4] = "";
		ss[2][5] = "";
		ss[2][6] = "";
		genMultiColPlot(ss, 0, 16.0, true, false, "Plot_34PbarVertFWEmitvsStore.png");

		pt("end 49");
	}


	public void create_50_pbarHoriFWSLvsStore() {
		pt("plot 50, pbar horizontal FW SL emittance vs store number. x:0. y:66,87 range 0-20");
		String[][] ss = new String[3][3];

		ss[0][0] = "0";
		ss[0][1] = "66";
		ss[0][2] = "87";

		ss[1][0] = "false";
		ss[1][1] = "Remove Halo (Flying Wire)";
		ss[1][2] = "Begin HEP (Sync Lite)";

		ss[2][0] = "Pbar Horizontal Emittance (FW and SL) vs Store Number";
		ss[2][1] = "store number";
		ss[2][2] = "pbar horizontal FW and SL emittance";
		genMultiColPlot(ss, 0, 16.0, true, false, "Plot_35PbarHoriFWSLEmitvsStore.png");

		pt("end 50");
	}


	public void create_51_pbarVertFWSLvsStore() {
		pt("plot 51, pbar vertical FW SL emittance vs store number. x:0. y:73,90 range 0-20");
		String[][] ss = new String[3][3];

		ss[0][0] = "0";
		ss[0][1] = "73";
		ss[0][2] = "90";

		ss[1][0] = "false";
		ss[1][1] = "Remove Halo (Flying Wire)";
		ss[1][2] = "Begin HEP (Sync Lite)";

		ss[2][0] = "Pbar Vertical Emittance (FW and SL) vs Store Number";
		ss[2][1] = "store number";
		ss[2][2] = "pbar vertical FW and SL emittance";
		genMultiColPlot(ss, 0, 16.0, true, false, "Plot_36PbarVertFWSLEmitvsStore.png");

		pt("end 51");
	}


	public void create_66_first2HLifetimevsStore() {
		pt("plot 66, proton and pbar lifetime (first 2 hours in HEP)vs store number. x:0. y:125,126 range 0-60");
		String[][] ss = new String[3][3];

		ss[0][0] = "0";
		ss[0][1] = "125";
		ss[0][2] = "126";

		ss[1][0] = "false";
		ss[1][1] = "proton lifetime (first 2 hours in HEP)";
		ss[1][2] = "pbar lifetime (first 2 hours in HEP)";

		ss[2][0] = "Proton and Pbar Lifetime (first 2 hours in HEP) vs Store Number";
		ss[2][1] = "store number";
		ss[2][2] = "proton and pbar lifetime (first 2 hours in HEP)";
		genMultiColPlot(ss, 0, 100.0, true, false, "Plot_48ProtonPbarLifetimevsStore.png");

		pt("end 66");
	}


	public void create_65_averageCDFD0LumiLifetimevsStore() {
		pt("plot 65 average cdf d0 luminosity lifetime vs store number. x:0,y:25, range 0-15");
		int[] bothShot = getBothShot(START_DATE, END_DATE);
		try {
			String sql = "select * from " + data_table + " where shot>="
					+ bothShot[0] + " and shot<=" + bothShot[1]
					+ " and column=25 and cell!='' order by shot";
			CachedResultSet rs = ADBS.executeQuery(sql);
			String sql_new = "select * from " + corrected_table
					+ " where shot>=" + bothShot[0] + " and shot<="
					+ bothShot[1]
					+ " and column=25 and cell!='' order by shot";
			XYSeries series = new XYSeries(
					"Average CDF and D0 luminosity lifetime (first 2 hours in HEP)",
					true, true);
			XYSeries seriesLast = new XYSeries(
					"Last store Average CDF and D0 luminosity lifetime (first 2 hours in HEP)",
					true, false);

			int ashot;
			double average = 0;
			int count = 0;
			String cell = "";
			double VV;
			double max = 9;
			double min = 0;

			TreeMap<Integer, Double> values = new TreeMap<Integer, Double>();
			while ((rs != null) && (rs.next())) {
				ashot = rs.getInt("shot");
				cell = rs.getString("cell");
				// skip cells that contain lowercase letters
				if (!cell.equals(cell.toUpperCase()))
					continue;
				VV = Double.parseDouble(cell);
				values.put(ashot, VV);
			}
			// corrected values replace the raw ones for the same store
			rs = ADBS.executeQuery(sql_new);
			while ((rs != null) && (rs.next())) {
				ashot = rs.getInt("shot");
				cell = rs.getString("cell");
				if (!cell.equals(cell.toUpperCase()))
					continue;
				VV = Double.parseDouble(cell);
				values.put(ashot, VV);
			}
			// An empty result throws from lastKey and is caught below, so no PNG is written,
			// though the end message still prints.
			int last = values.lastKey();
			for (int i : values.keySet()) {
				VV = values.get(i);
				average = average + VV;
				count++;
				// The value is clamped to the 0 to 9 axis range after it has been added to the
				// average, so out-of-range values still count unclamped.
				if (VV > max)
					VV = max;
				if (VV < min)
					VV = min;

				if (i == last)
					seriesLast.add(i, VV);
				else
					series.add(i, VV);

			}
			// A zero count cannot reach here, because an empty map already threw at lastKey.
			average = average / count;

			XYSeriesCollection dataCollection = new XYSeriesCollection(series);
			dataCollection.addSeries(seriesLast);
			NumberAxis vertiAxis = new NumberAxis(
					"Average CDF and D0 luminosity lifetime (first 2 hours in HEP)");
			NumberAxis horiAxis = new NumberAxis("Store Number");

			vertiAxis.setRange(min, max);
			horiAxis.setAutoRangeIncludesZero(false);
			XYPlot plot = new XYPlot(dataCollection, horiAxis, vertiAxis, null);
			XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false,
					true);
			renderer.setUseOutlinePaint(true);
			plot.setRenderer(renderer);
			// The last-store series shares series 0's colour and differs only by the cross marker,
			// so it reads as the same data with the newest point flagged.
			renderer.setSeriesPaint(1, renderer.lookupSeriesPaint(0));
			renderer.setSeriesShape(1, LastShape);

			JFreeChart chart = new JFreeChart(
					"Average CDF and D0 Luminosity Lifetime vs Store Number",
					JFreeChart.DEFAULT_TITLE_FONT, plot, true);

			TextTitle subtitle = new TextTitle("store " + bothShot[0] + "-"
					+ last + "       AVG : " + String.format("%4.4f", average));
			subtitle.setFont(new Font("SansSerif", Font.PLAIN, 14));
			subtitle.setPosition(RectangleEdge.TOP);
			subtitle.setPaint(Color.red);
			subtitle.setPadding(new RectangleInsets(UnitType.RELATIVE, 0.05,
					0.05, 0.05, 0.05));
			subtitle.setVerticalAlignment(VerticalAlignment.BOTTOM);
			subtitle.setHorizontalAlignment(HorizontalAlignment.RIGHT);
			chart.addSubtitle(subtitle);

			String fileName = "Plot_47CDFD0LumiLifetimevsStore.png";
			generatePNGPlot(fileName, chart);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		pt("end plot 65");
	}


    public void create_11_AverageLumdividedbySumvsLength() {
        pt("create 11 plot average integrated luminosity divided by the sum of store length and shot setup vs store length,col x: 6, column y: (18+19)/(2*(6+4-1)), plus top 10");

        int[] shot = getBothShot(START_DATE, END_DATE);
        // A zero in either bound means getBothShot found no shot for that date, so nothing is
        // queried.
        if(shot[0]==0 || shot[1]==0) {
            pt("shot["+0+"]=" + shot[0] + "    shot["+1+"]=" + shot[1] + " fail, abort");
            return;
        }

        try {
            String sql = "select * from "+data_table+" where shot>="+shot[0]+" and shot<="+shot[1]+" and (column=18 or column=19 or column=4 or column=1 or column=6) and cell!='' order by shot,column";
            String sql_usr = "select * from "+corrected_table+" where shot>="+shot[0]+" and shot<="+shot[1]+" and (column=18 or column=19 or column=4 or column=1 or column=6) and cell!='' order by shot,column";
            CachedResultSet rs = ADBS.executeQuery( sql );
            int ashot;
            String cell;
            int column;
            long ms;
            double cellValue=0;
            TreeMap value1 = new TreeMap();
            TreeMap value4 = new TreeMap();
            TreeMap value6 = new TreeMap();
            TreeMap value18 = new TreeMap();
            TreeMap value19 = new TreeMap();
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            int i;
            int last10 = 0;

            while( rs!=null && rs.next() ) {
                ashot = rs.getInt("shot");
                cell = rs.getString("cell");

                column = rs.getInt("column");
                // Any cell containing a lowercase letter is skipped here, so only digits, signs,
                // punctuation and uppercase text reach the parsers below.
                if(!cell.equals(cell.toUpperCase())) {
                    // this not a number, continue
                    continue;
                }
                // Columns 1 and 4 hold date-time text for sdf; every other column is parsed as a
                // double, and a non-numeric cell throws and ends the whole plot.
                if(column!=1 && column!=4) {
                    cellValue = Double.parseDouble(cell);
                }

                switch(column) {
                    case 1:
                        ms = sdf.parse(cell).getTime();
                        // Milliseconds since the epoch become hours, e.g. 7,200,000 ms gives 2.0,
                        // so v4 - v1 below is a difference in hours.
                        value1.put(ashot, (double)ms /(60*60.0*1000.0));
                        break;
                    case 4:
                        ms = sdf.parse(cell).getTime();
                        value4.put(ashot, (double)ms /(60*60.0*1000.0));
                        break;
                    case 6:
                        value6.put(ashot, cellValue);
                        break;
                    case 18:
                        value18.put(ashot, cellValue);
                        break;
                    case 19:
                        value19.put(ashot, cellValue);
                        break;
                }
            }

            // The corrected table is read after the raw table so that TreeMap.put replaces any raw
            // value for the same shot and column; swapping the two queries would let raw values
            // win.
            rs = ADBS.executeQuery( sql_usr );
            while( rs!=null && rs.next() ) {
                ashot = rs.getInt("shot");
                cell = rs.getString("cell");

                column = rs.getInt("column");
                if(!cell.equals(cell.toUpperCase())) {
                    // this not a number, continue
                    continue;
                }
                if(column!=4 && column!=1) {
                    cellValue = Double.parseDouble(cell);
                }

                switch(column) {
                    case 1:
                        ms = sdf.parse(cell).getTime();
                        value1.put(ashot, (double)ms /(60*60.0*1000.0));
                        break;
                    case 4:
                        ms = sdf.parse(cell).getTime();
                        value4.put(ashot, (double)ms /(60*60.0*1000.0));
                        break;
                    case 6:
                        value6.put(ashot, cellValue);
                        break;
                    case 18:
                        value18.put(ashot, cellValue);
                        break;
                    case 19:
                        value19.put(ashot, cellValue);
                        break;
                }
            }

            XYSeries series_0 = new XYSeries("ratio of average integrated luminosity and the sum of store length plus shot setup (nb-1/hr)", true, true);
            XYSeries series_0Last = new XYSeries("last store", true, true);
            // Nine slots are sized for the ten newest shots minus the one drawn as the last store.
            XYSeries series9[]=new XYSeries[9];
            double x, y;
            double v1, v4, v6, v18, v19;
            int cc=0;
            // The tenth-highest shot number that has a column 19 value becomes the cutoff, so the
            // ten newest such shots are drawn individually; with fewer than ten keys the cutoff
            // stays 0.
            Iterator it = value19.descendingKeySet().iterator();
            while (it.hasNext()) {
                i = ((Integer) it.next()).intValue();
                cc++;
                if(cc==10) {
                    last10 = i;
                    break;
                }
            }
            // lastKey throws NoSuchElementException on an empty map, which the outer catch turns
            // into a stack trace and no PNG.
            int last = Math.min(((Integer)value18.lastKey()).intValue(), ((Integer) value19.lastKey()).intValue());
            cc = 0;
            // Shots are visited in ascending order because the key set of a TreeMap is sorted.
            for(Iterator i_it=value6.keySet().iterator();i_it.hasNext();) {
                i = ((Integer)i_it.next()).intValue();
                // A shot is plotted only when all five columns are present; gaps are logged and
                // skipped.
                if(value4.get(i)==null || value1.get(i)==null || value18.get(i)==null || value19.get(i)==null) {
                    pt("find null " + i);
                    continue;
                }
                v1 = ((Double)value1.get(i)).doubleValue();
                v4 = ((Double)value4.get(i)).doubleValue();
                v6 = ((Double)value6.get(i)).doubleValue();
                v18 = ((Double)value18.get(i)).doubleValue();
                v19 = ((Double)value19.get(i)).doubleValue();
                // sanity check divisor
                if( (v6+v4-v1) == 0 ) {
                    pt("divident is 0 " + i);
                    continue;
                }
                x = v6;
                // Worked example: v6=20, v4-v1=2, v18=300, v19=280 gives y = 580 / (2*22) ≈ 13.18.
                y = (v18+v19)/(2*(v6+v4-v1));
                // The last store gets its own series and cross shape; other shots at or above the
                // cutoff each get a series named by shot number, so each has its own legend entry.
                if(i==last) {
                    series_0Last.add(x, y);
                } else if(i>=last10) {
                    series9[cc] = new XYSeries(""+i, true, true);
                    series9[cc].add(x,y);
                    cc++;
                }
                else
                    series_0.add(x, y);
            }
            // get the top 10 shot numbers
            int[] topAve = getTop10AverageShot();
            int[] topCDF = getTop10CDFDelivered();
            String ave="";
            String cdf="";

            // The clauses are joined with " or " and the tenth gets none, giving a valid WHERE
            // clause; ten entries are read from each array.
            for(i=0; i<10; i++) {
                if(i==9) {
                    ave += (" shot="+topAve[i]);
                    cdf += (" shot="+topCDF[i]);
                }
                else {
                    ave += (" shot="+topAve[i]+" or ");
                    cdf += (" shot="+topCDF[i]+" or ");
                }
            }
            // create 2 more series for top10 shots
            String sql_ave = "select * from "+data_table+" where ("+ave+") and (column=1 or column=4 or column=6 or column=18 or column=19) and cell!='' order by shot,column";
            String sql_cdf = "select * from "+data_table+" where ("+cdf+") and (column=1 or column=4 or column=6 or column=18 or column=19) and cell!='' order by shot,column";
            String sql_ave_usr = "select * from "+corrected_table+" where ("+ave+") and (column=1 or column=4 or column=6 or column=18 or column=19) and cell!='' order by shot,column";
            String sql_cdf_usr = "select * from "+corrected_table+" where ("+cdf+") and (column=1 or column=4 or column=6 or column=18 or column=19) and cell!='' order by shot,column";

            XYSeries series_1 = new XYSeries("Top 10 Initial", true, true);
            XYSeries series_2 = new XYSeries("Top 10 Delivered", true, true);

            // The maps are replaced so the top-10 points are not mixed with the season's shots.
            value1 = new TreeMap();
            value4 = new TreeMap();
            value6 = new TreeMap();
            value18 = new TreeMap();
            value19 = new TreeMap();
            rs = ADBS.executeQuery( sql_ave );
            while( rs!=null && rs.next() ) {
                ashot = rs.getInt("shot");
                cell = rs.getString("cell");

                column = rs.getInt("column");
                if(!cell.equals(cell.toUpperCase())) {
                    // this not a number, continue
                    continue;
                }
                if(column!=1 && column!=4) {
                    cellValue = Double.parseDouble(cell);
                }

                switch(column) {
                    case 1:
                        ms = sdf.parse(cell).getTime();
                        value1.put(ashot, (double)ms /(60*60.0*1000.0));
                        break;
                    case 4:
                        ms = sdf.parse(cell).getTime();
                        value4.put(ashot, (double)ms /(60*60.0*1000.0));
                        break;
                    case 6:
                        value6.put(ashot, cellValue);
                        break;
                    case 18:
                        value18.put(ashot, cellValue);
                        break;
                    case 19:
                        value19.put(ashot, cellValue);
                        break;
                }
            }
            rs = ADBS.executeQuery( sql_ave_usr );
            while( rs!=null && rs.next() ) {
                ashot = rs.getInt("shot");
                cell = rs.getString("cell");

                column = rs.getInt("column");
                if(!cell.equals(cell.toUpperCase())) {
                    // this not a number, continue
                    continue;
                }
                if(column!=4 && column!=1) {
                    cellValue = Double.parseDouble(cell);
                }

                switch(column) {
                    case 1:
                        ms = sdf.parse(cell).getTime();
                        value1.put(ashot, (double)ms /(60*60.0*1000.0));
                        break;
                    case 4:
                        ms = sdf.parse(cell).getTime();
                        value4.put(ashot, (double)ms /(60*60.0*1000.0));
                        break;
                    case 6:
                        value6.put(ashot, cellValue);
                        break;
                    case 18:
                        value18.put(ashot, cellValue);
                        break;
                    case 19:
                        value19.put(ashot, cellValue);
                        break;
                }
            }

            for(Iterator i_it=value6.keySet().iterator();i_it.hasNext();) {
                i = ((Integer)i_it.next()).intValue();
                if(value4.get(i)==null || value1.get(i)==null || value18.get(i)==null || value19.get(i)==null) {
                    pt("find null " + i);
                    continue;
                }
                v1 = ((Double)value1.get(i)).doubleValue();
                v4 = ((Double)value4.get(i)).doubleValue();
                v6 = ((Double)value6.get(i)).doubleValue();
                v18 = ((Double)value18.get(i)).doubleValue();
                v19 = ((Double)value19.get(i)).doubleValue();
                // sanity check divisor
                if( (v6+v4-v1) == 0 ) {
                    pt("divident is 0 " + i);
                    continue;
                }
                x = v6;
                y = (v18+v19)/(2*(v6+v4-v1));
                series_1.add(x, y);
            }
            // Only the result set last assigned to rs is closed here.
            rs.close();

            value1 = new TreeMap();
            value4 = new TreeMap();
            value6 = new TreeMap();
            value18 = new TreeMap();
            value19 = new TreeMap();
            rs = ADBS.executeQuery( sql_cdf );
            while( rs!=null && rs.next() ) {
                ashot = rs.getInt("shot");
                cell = rs.getString("cell");

                column = rs.getInt("column");
                if(!cell.equals(cell.toUpperCase())) {
                    // this not a number, continue
                    continue;
                }
                if(column!=1 && column!=4) {
                    cellValue = Double.parseDouble(cell);
                }

                switch(column) {
                    case 1:
                        ms = sdf.parse(cell).getTime();
                        value1.put(ashot, (double)ms /(60*60.0*1000.0));
                        break;
                    case 4:
                        ms = sdf.parse(cell).getTime();
                        value4.put(ashot, (double)ms /(60*60.0*1000.0));
                        break;
                    case 6:
                        value6.put(ashot, cellValue);
                        break;
                    case 18:
                        value18.put(ashot, cellValue);
                        break;
                    case 19:
                        value19.put(ashot, cellValue);
                        break;
                }
            }
            rs = ADBS.executeQuery( sql_cdf_usr );
            while( rs!=null && rs.next() ) {
                ashot = rs.getInt("shot");
                cell = rs.getString("cell");

                column = rs.getInt("column");
                if(!cell.equals(cell.toUpperCase())) {
                    // this not a number, continue
                    continue;
                }
                if(column!=4 && column!=1) {
                    cellValue = Double.parseDouble(cell);
                }

                switch(column) {
                    case 1:
                        ms = sdf.parse(cell).getTime();
                        value1.put(ashot, (double)ms /(60*60.0*1000.0));
                        break;
                    case 4:
                        ms = sdf.parse(cell).getTime();
                        value4.put(ashot, (double)ms /(60*60.0*1000.0));
                        break;
                    case 6:
                        value6.put(ashot, cellValue);
                        break;
                    case 18:
                        value18.put(ashot, cellValue);
                        break;
                    case 19:
                        value19.put(ashot, cellValue);
                        break;
                }
            }
            for(Iterator i_it=value6.keySet().iterator();i_it.hasNext();) {
                i = ((Integer)i_it.next()).intValue();
                if(value4.get(i)==null || value1.get(i)==null || value18.get(i)==null || value19.get(i)==null) {
                    pt("find null " + i);
                    continue;
                }
                v1 = ((Double)value1.get(i)).doubleValue();
                v4 = ((Double)value4.get(i)).doubleValue();
                v6 = ((Double)value6.get(i)).doubleValue();
                v18 = ((Double)value18.get(i)).doubleValue();
                v19 = ((Double)value19.get(i)).doubleValue();
                // sanity check divisor
                if( (v6+v4-v1) == 0 ) {
                    pt("divident is 0 " + i);
                    continue;
                }
                x = v6;
                y = (v18+v19)/(2*(v6+v4-v1));
                series_2.add(x, y);
            }
            rs.close();

            // Series order fixes renderer indices: 0 top initial, 1 top delivered, 2 season, 3
            // last store, then up to nine recent shots.
            XYSeriesCollection datacollection = new XYSeriesCollection(series_1);
            datacollection.addSeries(series_2);
            datacollection.addSeries(series_0);
            datacollection.addSeries(series_0Last);
            for(i=0; i<9; i++)
                if(series9[i]!=null)
                    datacollection.addSeries(series9[i]);

            NumberAxis rangeAxis = new NumberAxis("Ratio of average integrated luminosity and the sum of store length plus shot setup (nb-1/hr)");
            NumberAxis domainAxis = new NumberAxis("store length");
            XYPlot plot = new XYPlot(datacollection, domainAxis, rangeAxis, null);
            XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false, true);
            renderer.setUseOutlinePaint(true);
            plot.setRenderer(renderer);
            // Series 3 takes the season series colour and is set apart only by LastShape.
            renderer.setSeriesPaint(3, renderer.lookupSeriesPaint(2));
            renderer.setSeriesShape(3, LastShape);
            // There are 13 indices, the four fixed series plus up to nine recent ones; any default
            // paint equal to the yellow field is swapped for ReplaceYellow.
            for(i=0;i<13;i++) {
                Color color = (Color)renderer.lookupSeriesPaint(i);
                if(color.equals(yellow)) {
                    renderer.setSeriesPaint(i, ReplaceYellow);
                }
            }
            JFreeChart chart = new JFreeChart("Average Integrated Luminosity divided by the sum of store length and shot setup vs store length",
                            JFreeChart.DEFAULT_TITLE_FONT,
                            plot,
                            true);

            // The subtitle range ends at the last store, not at shot[1].
            TextTitle subtitle = new TextTitle("store "+shot[0]+"-"+last);
            subtitle.setFont(new Font("SansSerif", Font.PLAIN, 14));
            subtitle.setPosition(RectangleEdge.TOP);
            subtitle.setPaint(Color.green.darker());
            subtitle.setPadding(new RectangleInsets(UnitType.RELATIVE, 0.05, 0.05, 0.05, 0.05));
            subtitle.setVerticalAlignment(VerticalAlignment.BOTTOM);
            subtitle.setHorizontalAlignment(HorizontalAlignment.CENTER);
            chart.addSubtitle(subtitle);

            String fileName = "new_10AverageLumdividSumvsStoreLength.png";
            // create a PNG snapshot of the plot
            generatePNGPlot(fileName, chart);

        } catch (Exception ex) {
            // Any exception ends the plot without a file, but the end message below is still
            // printed.
            ex.printStackTrace();
        }

        pt("end plot 11");
    }

 
   
   
   /**
    *  column x: 32, column y: (18+19)/(2*(6+4-1))
    */
   public void create_12_AverageLumdividedbySumvsPbarRecycler() {
       
      pt("create 12 plot average integrated luminosity divided by the sum of store length and shot setup vs pbar from recycler,col x: 32, column y: (18+19)/(2*(6+4-1)), plus top 10");
      int[] part = getBothShot(START_DATE, END_DATE);
      
      // A zero from getBothShot means a shot bound for the date range was not found, so nothing is
      // queried or drawn.
      if (part[0] == 0 || part[1] == 0 ){
        pt("shot[0]="+part[0]+"    shot[1]="+part[1]+" fail, abort");          
        return;
      }
      
      try {

         // do for all
         String sql = "select * from " + data_table + " where shot>=" + part[0] + " and shot<=" + part[1]
               + " and (column=18 or column=19 or column=4 or column=1 or column=6 or column=32) "
               + "and cell!='' order by shot,column";
         String sql_usr = "select * from " + corrected_table + " where shot>=" + part[0] + " and shot<=" + part[1]
               + " and (column=18 or column=19 or column=4 or column=1 or column=6 or column=32) "
               + "and cell!='' order by shot,column";
         
         CachedResultSet rs = ADBS.executeQuery(sql);
         
         long ms;
         double cellValue = 0;
         String cell;

         TreeMap<Integer, Double> value1 = new TreeMap<Integer, Double>();
         TreeMap<Integer, Double> value4 = new TreeMap<Integer, Double>();
         TreeMap<Integer, Double> value6 = new TreeMap<Integer, Double>();
         TreeMap<Integer, Double> value18 = new TreeMap<Integer, Double>();
         TreeMap<Integer, Double> value19 = new TreeMap<Integer, Double>();
         TreeMap<Integer, Double> value32 = new TreeMap<Integer, Double>();

         int ashot;
         int column;
         SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
         int last10=0;
         int cc =0;

         while (rs != null && rs.next()) {
            ashot = rs.getInt("shot");
            cell = rs.getString("cell");
            column = rs.getInt("column");
            // skip cells holding lowercase text
            if (!cell.equals(cell.toUpperCase()))
               continue;

            // Columns 1 and 4 hold date text and are parsed in their cases below. For those rows
            // cellValue keeps the previous row's number and is not used.
            if (column != 1 && column != 4)
               cellValue = Double.parseDouble(cell);
            switch (column) {

            case 32:
               value32.put(ashot, cellValue);
               break;
            case 18:
               value18.put(ashot, cellValue);
               break;
            case 19:
               value19.put(ashot, cellValue);
               break;
            case 4:
               ms = sdf.parse(cell).getTime();
               // Epoch milliseconds become hours. For example, 7,200,000 ms gives 2.0, so the
               // differences in the ratio come out in hours.
               value4.put(ashot, ms / (1000d * 60 * 60));
               break;
            case 1:
               ms = sdf.parse(cell).getTime();
               value1.put(ashot, ms / (1000d * 60 * 60));
               break;
            case 6:
               value6.put(ashot, cellValue);
               break;

            default:
               break;
            }// end switch
         } // end while
         
         // The corrected table is read after the raw one so that its cells replace raw values for
         // the same shot and column, because TreeMap.put overwrites. Swapping the two queries
         // would let the raw data win.
         rs = ADBS.executeQuery(sql_usr);
         while (rs != null && rs.next()) {
            ashot = rs.getInt("shot");
            cell = rs.getString("cell");
            column = rs.getInt("column");
            if (!cell.equals(cell.toUpperCase()))
               continue;
            
            if (column != 4 && column != 1)
               cellValue = Double.parseDouble(cell);
            switch (column) {

            case 32:
               value32.put(ashot, cellValue);
               break;
            case 18:
               value18.put(ashot, cellValue);
               break;
            case 19:
               value19.put(ashot, cellValue);
               break;
            case 4:
               ms = sdf.parse(cell).getTime();
               value4.put(ashot, ms / (1000d * 60 * 60));
               break;
            case 1:
               ms = sdf.parse(cell).getTime();
               value1.put(ashot, ms / (1000d * 60 * 60));
               break;
            case 6:
               value6.put(ashot, cellValue);
               break;

            default:
               break;
            }// end switch
         } // end while
         
         // The flags turn on sorting by x and allow duplicate x values, so two shots with the same
         // pbar count both appear.
         XYSeries series_0 = new XYSeries(
               "ratio of average integrated luminosity and the sum of store length plus shot setup (nb-1/hr)", true, true);
         
         XYSeries series_0Last = new XYSeries(
         "last store", true, true);
         
         // Nine slots hold the ten newest shots minus the last store. Each is its own series, so
         // each gets its own legend entry and color.
         XYSeries[] series9 = new XYSeries[9];
         
         // the 10th most recent shot starts the recent-shots group
         for (int i : value19.descendingKeySet()) {
            // cc counts keys from the newest down. If value19 has fewer than ten shots, last10
            // stays 0 and every plotted shot other than the last one goes to series9.
            cc++;            
            if(cc==10){
                last10 = i;
                break;
            }
         }
         
         double yy=0;
         double v1=0;
         double v4=0;
         double v6=0;
         double v18=0;
         double v19=0;
         double v32=0;
         // The last store is the lower of the newest shots having columns 18 and 19. lastKey
         // throws on an empty map, and the catch at the end then prints the trace and no plot is
         // written.
         int last = Math.min(value18.lastKey().intValue(),value19.lastKey().intValue());
         cc=0;
         for (int i : value32.keySet()) {
            
            // Only shots present in all six maps are plotted. A shot missing any column, including
            // one skipped as lowercase text, is logged and dropped.
            if(value4.get(i) == null || value1.get(i)== null || value18.get(i)== null || value19.get(i)== null || value6.get(i)== null || value32.get(i) == null){
                pt("find null "+i);
                continue;
            }
            v1=value1.get(i);
            v4=value4.get(i);
            v6=value6.get(i);
            v18=value18.get(i);
            v19=value19.get(i);
            v32=value32.get(i);
            
            // A zero divisor would give an infinite or NaN point, so such shots are logged and
            // left off the plot.
            if(v6+v4-v1==0){
                pt("divident is 0 " + i);
                continue;
            }
            
            // Worked example: v18=100, v19=120, v6=2, v4=1000, v1=990 gives 220/(2*(2+10)) =
            // 220/24 ≈ 9.17. Columns 4 and 1 are both in hours, so v4-v1 is a span of hours.
            yy = (v18+v19)/(2*(v6+v4-v1));
            // The last store gets a separate series so it can be drawn with LastShape.
            if(i==last){
                series_0Last.add(v32, yy);
            }else if( i>=last10){
                series9[cc] = new XYSeries(
                        i+"", true, true);
                series9[cc++].add(v32, yy);
            }else {
                
                    series_0.add(v32, yy);
                }
            }
            
            
            
           
  
         
        int[] topAve = getTop10AverageShot();
        int[] topCDF = getTop10CDFDelivered();
        
        String ave ="";
        String cdf ="";
        
        // This builds "shot=a or shot=b ... shot=j" with no trailing "or". Both arrays must hold
        // at least ten shots.
        for(int ii = 0; ii<10; ii++){
            if(ii == 9) {
                ave = ave+" shot="+topAve[ii];
                cdf = cdf + " shot="+topCDF[ii];
            }
            else {
                ave = ave+" shot="+topAve[ii]+" or ";
                cdf = cdf + " shot="+topCDF[ii]+" or ";
            }
            
        }
        
        String sql_ave = "select * from " + data_table + " where (" + ave + ") "
         + "and (column=1 or column=4 or column=6 or column=18 or column=19 or column=32) "
         + "and cell!='' order by shot,column";
        String sql_cdf = "select * from " + data_table + " where (" + cdf + ") "
        + "and (column=1 or column=4 or column=6 or column=18 or column=19 or column=32) "
        + "and cell!='' order by shot,column";
        
        String sql_ave_usr = "select * from " + corrected_table + " where (" + ave + ") "
        + "and (column=1 or column=4 or column=6 or column=18 or column=19 or column=32) "
        + "and cell!='' order by shot,column";
       String sql_cdf_usr = "select * from " + corrected_table + " where (" + cdf + ") "
        + "and (column=1 or column=4 or column=6 or column=18 or column=19 or column=32) "
        + "and cell!='' order by shot,column";
           
           XYSeries series_1 = new XYSeries(
         "Top 10 Initial", true, true);  
            XYSeries series_2 = new XYSeries(
         "Top 10 Delivered", true, true); 
           
           
           
       // Fresh maps keep the date-range values from mixing into the top-10 points.
       value1 = new TreeMap<Integer, Double>();
       value4 = new TreeMap<Integer, Double>();
       value6 = new TreeMap<Integer, Double>();
       value18 = new TreeMap<Integer, Double>();
       value19 = new TreeMap<Integer, Double>();
       value32 = new TreeMap<Integer, Double>();           

       rs = ADBS.executeQuery(sql_ave);
     while (rs != null && rs.next()) {
        ashot = rs.getInt("shot");
        cell = rs.getString("cell");
        column = rs.getInt("column");
        // skip cells holding lowercase text
        if (!cell.equals(cell.toUpperCase()))
           continue;

        if (column != 1 && column != 4)
           cellValue = Double.parseDouble(cell);
        switch (column) {

        case 32:
           value32.put(ashot, cellValue);
           break;
        case 18:
           value18.put(ashot, cellValue);
           break;
        case 19:
           value19.put(ashot, cellValue);
           break;
        case 4:
           ms = sdf.parse(cell).getTime();
           value4.put(ashot, ms / (1000d * 60 * 60));
           break;
        case 1:
           ms = sdf.parse(cell).getTime();
           value1.put(ashot, ms / (1000d * 60 * 60));
           break;
        case 6:
           value6.put(ashot, cellValue);
           break;

        default:
           break;
        }// end switch
        } // end while
 
     rs = ADBS.executeQuery(sql_ave_usr);
     while (rs != null && rs.next()) {
        ashot = rs.getInt("shot");
        cell = rs.getString("cell");
        column = rs.getInt("column");
        if (!cell.equals(cell.toUpperCase()))
           continue;
        
        if (column != 4 && column != 1)
           cellValue = Double.parseDouble(cell);
        switch (column) {

        case 32:
           value32.put(ashot, cellValue);
           break;
        case 18:
           value18.put(ashot, cellValue);
           break;
        case 19:
           value19.put(ashot, cellValue);
           break;
        case 4:
           ms = sdf.parse(cell).getTime();
           value4.put(ashot, ms / (1000d * 60 * 60));
           break;
        case 1:
           ms = sdf.parse(cell).getTime();
           value1.put(ashot, ms / (1000d * 60 * 60));
           break;
        case 6:
           value6.put(ashot, cellValue);
           break;

        default:
           break;
        }// end switch
     } // end while
   // These loops key on value6, so a shot needs column 6 to be considered at all. The other five
   // columns are checked for null below.
   for (int i : value6.keySet()) {
            
            if(value4.get(i) == null || value1.get(i)== null || value18.get(i)== null || 
               value19.get(i)== null || value32.get(i) == null){
                pt("find null "+i);
                continue;
            }
            v1=value1.get(i);
            v4=value4.get(i);
            v6=value6.get(i);
            v18=value18.get(i);
            v19=value19.get(i);
            v32=value32.get(i);
            
            if(v6+v4-v1==0){
                pt("divident is 0 " + i);
                continue;
            }
            
            yy = (v18+v19)/(2*(v6+v4-v1));
            series_1.add(v32, yy);
        }
   rs.close();             
   
    value1 = new TreeMap<Integer, Double>();
    value4 = new TreeMap<Integer, Double>();
    value6 = new TreeMap<Integer, Double>();
    value18 = new TreeMap<Integer, Double>();
    value19 = new TreeMap<Integer, Double>();
    value32 = new TreeMap<Integer, Double>();
     
    rs = ADBS.executeQuery(sql_cdf);
    while (rs != null && rs.next()) {
       ashot = rs.getInt("shot");
       cell = rs.getString("cell");
       column = rs.getInt("column");
       // skip cells holding lowercase text
       if (!cell.equals(cell.toUpperCase()))
          continue;

       if (column != 1 && column != 4)
          cellValue = Double.parseDouble(cell);
       switch (column) {

       case 32:
          value32.put(ashot, cellValue);
          break;
       case 18:
          value18.put(ashot, cellValue);
          break;
       case 19:
          value19.put(ashot, cellValue);
          break;
       case 4:
          ms = sdf.parse(cell).getTime();
          value4.put(ashot, ms / (1000d * 60 * 60));
          break;
       case 1:
          ms = sdf.parse(cell).getTime();
          value1.put(ashot, ms / (1000d * 60 * 60));
          break;
       case 6:
          value6.put(ashot, cellValue);
          break;

       default:
          break;
       }// end switch
    } // end while
    
    rs = ADBS.executeQuery(sql_cdf_usr);
     while (rs != null && rs.next()) {
        ashot = rs.getInt("shot");
        cell = rs.getString("cell");
        column = rs.getInt("column");
        if (!cell.equals(cell.toUpperCase()))
           continue;
        
        if (column != 4 && column != 1)
           cellValue = Double.parseDouble(cell);
        switch (column) {

        case 32:
           value32.put(ashot, cellValue);
           break;
        case 18:
           value18.put(ashot, cellValue);
           break;
        case 19:
           value19.put(ashot, cellValue);
           break;
        case 4:
           ms = sdf.parse(cell).getTime();
           value4.put(ashot, ms / (1000d * 60 * 60));
           break;
        case 1:
           ms = sdf.parse(cell).getTime();
           value1.put(ashot, ms / (1000d * 60 * 60));
           break;
        case 6:
           value6.put(ashot, cellValue);
           break;

        default:
           break;
        }// end switch
     } // end while
    
    for (int i : value6.keySet()) {
             
             if(value4.get(i) == null || value1.get(i)== null || value18.get(i)== null || 
                value19.get(i)== null || value32.get(i) == null){
                 pt("find null "+i);
                 continue;
             }
             v1=value1.get(i);
             v4=value4.get(i);
             v6=value6.get(i);
             v18=value18.get(i);
             v19=value19.get(i);
             v32=value32.get(i);
             
             if(v6+v4-v1==0){
                 pt("divident is 0 " + i);
                 continue;
             }
             
             yy = (v18+v19)/(2*(v6+v4-v1));
             series_2.add(v32, yy);
         }
    rs.close();                    
                    
           
           // series_1 is added first and so takes index 0. The renderer settings below depend on
           // this addSeries order.
           XYSeriesCollection datacollection = new XYSeriesCollection(series_1);
           
           datacollection.addSeries(series_2);
           
           datacollection.addSeries(series_0);
           datacollection.addSeries(series_0Last);
           
           for(int ii =0;ii<9; ii++){
               if(series9[ii] != null)
                   datacollection.addSeries(series9[ii]);
           }

           NumberAxis rangeAxis = new NumberAxis(
                 "Ratio of average integrated luminosity and the sum of store length plus shot setup (nb-1/hr)");
           NumberAxis domainAxis = new NumberAxis("Pbars extracted from the Recycler");

           // This lets the axis span only the data range instead of stretching to zero.
           domainAxis.setAutoRangeIncludesZero(false);

           XYPlot plot = new XYPlot(datacollection, domainAxis, rangeAxis, null);

           // Shapes only, with no connecting lines, since points are sorted by x rather than by
           // shot.
           XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false, true);
           renderer.setUseOutlinePaint(true);
           plot.setRenderer(renderer);
           
           // Series indices follow the addSeries order: 0 top-10 initial, 1 top-10 delivered, 2
           // all shots, 3 last store, then the recent shots. The last store reuses the all-shots
           // color and is told apart by its cross shape.
           renderer.setSeriesPaint(3, renderer.lookupSeriesPaint(2));
           renderer.setSeriesShape(3, LastShape);
           
           // swap the default yellow series paint for a more visible color
           for(int z=0; z<13; z++){
                    // Thirteen covers the four fixed series plus up to nine recent-shot series.
                    Color color = (Color)renderer.lookupSeriesPaint(z);
                    if(color.equals(yellow)){
                        renderer.setSeriesPaint(z, ReplaceYellow);
                    }
           }
           
           JFreeChart chart = new JFreeChart(
                 "Average Integrated Luminosity divided by the sum of store length and shot setup vs pbar extracted from recycler",
                 JFreeChart.DEFAULT_TITLE_FONT, plot, true);

           // The range runs from the first shot of the date range to the last store found above.
           TextTitle subtitle = new TextTitle("store " + part[0] + "-" + last);
           subtitle.setFont(new Font("SansSerif", Font.PLAIN, 14));
           subtitle.setPosition(RectangleEdge.TOP);
           subtitle.setPaint(Color.green.darker());
           subtitle.setPadding(new RectangleInsets(UnitType.RELATIVE, .05, .05, .05, .05));
           subtitle.setVerticalAlignment(VerticalAlignment.BOTTOM);
           subtitle.setHorizontalAlignment(HorizontalAlignment.CENTER);
           chart.addSubtitle(subtitle);

           String fileName = "new_11AverageLumdividSumvsPbarRecycler.png";
           generatePNGPlot(fileName, chart);

         
        } // end try
        catch (Exception ex) {
           ex.printStackTrace();
        }
        
        pt("end plot 12");
     }


	public void create_13_AverageLumdividedbySumvsPbarHoriProton()
	{
		pt("create 13 plot average integrated luminosity divided by the sum of store length and shot setup vs horizontal proton brightness, col x: 47/75, column y: (18+19)/(2*(6+4-1)), plus top 10");

		// A zero in either bound aborts the plot before any query runs.
		int shot[] = getBothShot(START_DATE, END_DATE);
		if ((shot[0] == 0) || (shot[1] == 0))
		{
			pt("shot[0]="+shot[0]+"    shot[1]="+shot[1]+" fail, abort");
			return;
		}

		try
		{
			// The corrected table is read after the data table, so for the same shot and column
			// its value overwrites the one from the data table. Keep this order.
			String sql = "select * from "+data_table+" where shot>="+shot[0]+" and shot<="+shot[1]+" and (column=18 or column=19 or column=4 or column=1 or column=6 or column=47 or column=75) and cell!='' order by shot,column";
			String sql_usr = "select * from "+corrected_table+" where shot>="+shot[0]+" and shot<="+shot[1]+" and (column=18 or column=19 or column=4 or column=1 or column=6 or column=47 or column=75) and cell!='' order by shot,column";

			CachedResultSet rs = ADBS.executeQuery (sql);
			int ashot, column; String cell;
			double value = 0.0, xmin = 600, xmax = 1200;
			TreeMap<Integer,Double> value1 = new TreeMap<Integer,Double>();
			TreeMap<Integer,Double> value4 = new TreeMap<Integer,Double>();
			TreeMap<Integer,Double> value6 = new TreeMap<Integer,Double>();
			TreeMap<Integer,Double> value18 = new TreeMap<Integer,Double>();
			TreeMap<Integer,Double> value19 = new TreeMap<Integer,Double>();
			TreeMap<Integer,Double> value47 = new TreeMap<Integer,Double>();
			TreeMap<Integer,Double> value75 = new TreeMap<Integer,Double>();
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
			long ms;
			int last10=0;
			while ((rs != null)&&(rs.next()))
			{
				ashot = rs.getInt("shot");
				cell = rs.getString("cell");
				column = rs.getInt("column");

				// This drops any cell holding a lowercase letter. Digits and the date strings are
				// unchanged by toUpperCase, so they pass.
				if (!cell.equals(cell.toUpperCase()))
				{
					continue;
				}
				if ((column != 1)&&(column != 4))
				{
					value = Double.parseDouble(cell);

				}
				switch (column)
				{
					case 1:
						// Columns 1 and 4 are timestamps in MM/dd/yyyy HH:mm:ss, turned into hours
						// since the epoch (ms/3600000.0). A malformed cell throws and ends the
						// whole plot in the catch below. The same is true of a non-numeric cell in
						// the other columns.
						ms = sdf.parse(cell).getTime();
						value1.put(ashot, ms/3600000.0);
						break;
					case 4:
						ms = sdf.parse(cell).getTime();
						value4.put(ashot, ms/3600000.0);
						break;
					case 6:
						value6.put (ashot, value);
						break;
					case 18:
						value18.put (ashot, value);
						break;
					case 19:
						value19.put (ashot, value);
						break;
					case 47:
						value47.put (ashot, value);
						break;
					case 75:
						value75.put (ashot, value);
						break;
				}
			}
			rs = ADBS.executeQuery (sql_usr);
			while ((rs != null)&&(rs.next()))
			{
				ashot = rs.getInt("shot");
				cell = rs.getString("cell");
				column = rs.getInt("column");

				if (!cell.equals(cell.toUpperCase()))
				{
					continue;
				}
				if ((column != 4)&&(column != 1))
				{
					value = Double.parseDouble(cell);
				}
				switch (column)
				{
					case 1:
						ms = sdf.parse(cell).getTime();
						value1.put(ashot, ms/3600000.0);
						break;
					case 4:
						ms = sdf.parse(cell).getTime();
						value4.put(ashot, ms/3600000.0);
						break;
					case 6:
						value6.put (ashot, value);
						break;
					case 18:
						value18.put (ashot, value);
						break;
					case 19:
						value19.put (ashot, value);
						break;
					case 47:
						value47.put (ashot, value);
						break;
					case 75:
						value75.put (ashot, value);
						break;
				}
			}

			// The two true flags make the series auto-sorted by x and allow duplicate x values.
			XYSeries series_0 = new XYSeries("ratio of average integrated luminosity and the sum of store length plus shot setup (nb-1/hr)", true, true);
			XYSeries series_0Last = new XYSeries("last store", true, true);
			XYSeries series9[] = new XYSeries[9];

			int cc = 0;
			// last10 becomes the 10th-newest shot that has a column 19 value. If there are fewer
			// than ten such shots it stays 0, and every plotted shot takes the per-shot branch
			// below.
			for (int i : value19.descendingKeySet())
			{
				if (++cc == 10)
				{
					last10 = i;
					break;
				}
			}

			// The newest shot that has both column 18 and column 19. It is drawn on its own as the
			// last store. lastKey throws if either map is empty, and that ends the plot in the
			// catch.
			int last = Math.min(value18.lastKey(), value19.lastKey());
			cc=0;
			double v1,v4,v6,v18,v19,v47,v75,xx,yy;
			for (int i : value47.keySet())
			{
				// A shot is plotted only if all seven columns are present after both tables are
				// merged.
				if ((value4.get(i)==null)||(value1.get(i)==null)||(value18.get(i)==null)||(value19.get(i)==null)||(value6.get(i)==null)||(value75.get(i)==null))
				{
					pt("find null "+i);
					continue;
				}
				v1 = value1.get(i);
				v4 = value4.get(i);
				v6 = value6.get(i);
				v18 = value18.get(i);
				v19 = value19.get(i);
				v47 = value47.get(i);
				v75 = value75.get(i);
				if (((v6+v4-v1) != 0.0)&&(v75!=0.0))
				{
					// With v1=100.0 h, v4=112.0 h, v6=3.0 and v18+v19=600, the denominator is
					// 2*(3+12)=30 and yy=20. A zero denominator or a zero v75 is logged and the
					// point is skipped.
					yy = (v18+v19)/(2.0*(v6+v4-v1));
					xx = v47/v75;
					// x is clamped to the fixed axis range 600..1200, so out-of-range points pile
					// up on the plot edges instead of vanishing.
					if ( xx > xmax) xx=xmax;
					if ( xx < xmin) xx=xmin;
					if (i == last)
					{
						series_0Last.add(xx,yy);
						continue;
					}
					else if (i >= last10)
					{
						series9[cc]=new XYSeries(i+"", true, true);
						series9[cc].add(xx,yy);
						cc++;
						continue;
					}
					series_0.add(xx, yy);
				}
				else
				{
					pt("divident is 0 "+i);
				}
			}

			// Both arrays are read at indexes 0..9, so each must hold at least ten shots.
			int[] top_ave_shot = getTop10AverageShot();
			int[] top_cdf_shot = getTop10CDFDelivered();

			String ave = "";
			String cdf = "";
			// This builds "shot=a or shot=b ... or shot=j" for the WHERE clause, with no trailing
			// "or" after the tenth shot.
			for (int i=0;i<10;i++)
			{
				if (i==9)
				{
					ave += " shot="+top_ave_shot[i];
					cdf += " shot="+top_cdf_shot[i];
				}
				else
				{
					ave += " shot="+top_ave_shot[i]+" or ";
					cdf += " shot="+top_cdf_shot[i]+" or ";
				}
			}
			String sql_ave = "select * from "+data_table+" where ("+ave+") and (column=1 or column=4 or column=6 or column=18 or column=19 or column=47 or column=75) and cell!='' order by shot,column";
			String sql_cdf = "select * from "+data_table+" where ("+cdf+") and (column=1 or column=4 or column=6 or column=18 or column=19 or column=47 or column=75) and cell!='' order by shot,column";
			String sql_ave_usr = "select * from "+corrected_table+" where ("+ave+") and (column=1 or column=4 or column=6 or column=18 or column=19 or column=47 or column=75) and cell!='' order by shot,column";
			String sql_cdf_usr = "select * from "+corrected_table+" where ("+cdf+") and (column=1 or column=4 or column=6 or column=18 or column=19 or column=47 or column=75) and cell!='' order by shot,column";

	
			XYSeries series_1 = new XYSeries("Top 10 Initial", true, true);
			XYSeries series_2 = new XYSeries("Top 10 Delivered", true, true);
	
			// The maps are replaced so that top-10 shots are not merged with the store-range data
			// or with the other top-10 list.
			value1 = new TreeMap<Integer,Double>();
			value4 = new TreeMap<Integer,Double>();
			value6 = new TreeMap<Integer,Double>();
			value18 = new TreeMap<Integer,Double>();
			value19 = new TreeMap<Integer,Double>();
			value47 = new TreeMap<Integer,Double>();
			value75 = new TreeMap<Integer,Double>();
	
			rs = ADBS.executeQuery (sql_ave);
			while ((rs != null)&&(rs.next()))
			{
				ashot = rs.getInt("shot");
				cell = rs.getString("cell");
				column = rs.getInt("column");
	
				if (!cell.equals(cell.toUpperCase()))
				{
					continue;
				}
				if ((column != 1)&&(column != 4))
				{
					value = Double.parseDouble(cell);
				}
				switch (column)
				{
					case 1:
						ms = sdf.parse(cell).getTime();
						value1.put(ashot, ms/3600000.0);
						break;
					case 4:
						ms = sdf.parse(cell).getTime();
						value4.put(ashot, ms/3600000.0);
						break;
					case 6:
						value6.put (ashot, value);
						break;
					case 18:
						value18.put (ashot, value);
						break;
					case 19:
						value19.put (ashot, value);
						break;
					case 47:
						value47.put (ashot, value);
						break;
					case 75:
						value75.put (ashot, value);
						break;
				}
			}
			rs = ADBS.executeQuery (sql_ave_usr);
			while ((rs != null)&&(rs.next()))
			{
				ashot = rs.getInt("shot");
				cell = rs.getString("cell");
				column = rs.getInt("column");
	
				if (!cell.equals(cell.toUpperCase()))
				{
					continue;
				}
				if ((column != 4)&&(column != 1))
				{
					value = Double.parseDouble(cell);
				}
				switch (column)
				{
					case 1:
						ms = sdf.parse(cell).getTime();
						value1.put(ashot, ms/3600000.0);
						break;
					case 4:
						ms = sdf.parse(cell).getTime();
						value4.put(ashot, ms/3600000.0);
						break;
					case 6:
						value6.put (ashot, value);
						break;
					case 18:
						value18.put (ashot, value);
						break;
					case 19:
						value19.put (ashot, value);
						break;
					case 47:
						value47.put (ashot, value);
						break;
					case 75:
						value75.put (ashot, value);
						break;
				}
			}
	
			for(int i: value6.keySet())
			{
				if ((value4.get(i)==null)||(value1.get(i)==null)||(value18.get(i)==null)||(value19.get(i)==null)||(value75.get(i)==null)||(value47.get(i)==null))
				{
					pt("find null "+i);
					continue;
				}
				v1 = value1.get(i);
				v4 = value4.get(i);
				v6 = value6.get(i);
				v18 = value18.get(i);
				v19 = value19.get(i);
				v47 = value47.get(i);
				v75 = value75.get(i);
				if (((v6+v4-v1) != 0.0)&&(v75!=0.0))
				{
					yy = (v18+v19)/(2.0*(v6+v4-v1));
					xx = v47/v75;
					if ( xx > xmax) xx=xmax;
					if ( xx < xmin) xx=xmin;
	
					series_1.add(xx,yy);
				}
				else
				{
					pt("divident is 0 "+i);
				}
			}
			rs.close();

			// This reset is needed again so that the delivered list does not inherit shots from
			// the initial list.
			value1 = new TreeMap<Integer,Double>();
			value4 = new TreeMap<Integer,Double>();
			value6 = new TreeMap<Integer,Double>();
			value18 = new TreeMap<Integer,Double>();
			value19 = new TreeMap<Integer,Double>();
			value47 = new TreeMap<Integer,Double>();
			value75 = new TreeMap<Integer,Double>();

			rs = ADBS.executeQuery (sql_cdf);
			while ((rs != null)&&(rs.next()))
			{
				ashot = rs.getInt("shot");
				cell = rs.getString("cell");
				column = rs.getInt("column");
	
				if (!cell.equals(cell.toUpperCase()))
				{
					continue;
				}
				if ((column != 1)&&(column != 4))
				{
					value = Double.parseDouble(cell);
	
				}
				switch (column)
				{
					case 1:
						ms = sdf.parse(cell).getTime();
						value1.put(ashot, ms/3600000.0);
						break;
					case 4:
						ms = sdf.parse(cell).getTime();
						value4.put(ashot, ms/3600000.0);
						break;
					case 6:
						value6.put (ashot, value);
						break;
					case 18:
						value18.put (ashot, value);
						break;
					case 19:
						value19.put (ashot, value);
						break;
					case 47:
						value47.put (ashot, value);
						break;
					case 75:
						value75.put (ashot, value);
						break;
				}
			}
			rs = ADBS.executeQuery (sql_cdf_usr);
			while ((rs != null)&&(rs.next()))
			{
				ashot = rs.getInt("shot");
				cell = rs.getString("cell");
				column = rs.getInt("column");
	
				if (!cell.equals(cell.toUpperCase()))
				{
					continue;
				}
				if ((column != 4)&&(column != 1))
				{
					value = Double.parseDouble(cell);
				}
				switch (column)
				{
					case 1:
						ms = sdf.parse(cell).getTime();
						value1.put(ashot, ms/3600000.0);
						break;
					case 4:
						ms = sdf.parse(cell).getTime();
						value4.put(ashot, ms/3600000.0);
						break;
					case 6:
						value6.put (ashot, value);
						break;
					case 18:
						value18.put (ashot, value);
						break;
					case 19:
						value19.put (ashot, value);
						break;
					case 47:
						value47.put (ashot, value);
						break;
					case 75:
						value75.put (ashot, value);
						break;
				}
			}
			for(int i: value6.keySet())
			{
				if ((value4.get(i)==null)||(value1.get(i)==null)||(value18.get(i)==null)||(value19.get(i)==null)||(value47.get(i)==null)||(value75.get(i)==null))
				{
					pt("find null "+i);
					continue;
				}
				v1 = value1.get(i);
				v4 = value4.get(i);
				v6 = value6.get(i);
				v18 = value18.get(i);
				v19 = value19.get(i);
				v47 = value47.get(i);
				v75 = value75.get(i);
				if (((v6+v4-v1) != 0.0)&&(v75!=0.0))
				{
					yy = (v18+v19)/(2.0*(v6+v4-v1));
					xx = v47/v75;
					if ( xx > xmax) xx=xmax;
					if ( xx < xmin) xx=xmin;
	
					series_2.add(xx,yy);
				}
				else
				{
					pt("divident is 0 "+i);
				}
			}
			rs.close();

			// Series indexes follow insertion order: 0 top initial, 1 top delivered, 2 all other
			// stores, 3 last store, then up to nine recent shots. The renderer calls below depend
			// on these indexes.
			XYSeriesCollection datacollection = new XYSeriesCollection(series_1);
			datacollection.addSeries(series_2);
			datacollection.addSeries(series_0);
			datacollection.addSeries(series_0Last);
			for (int i =0; i<9; i++)
			{
				if (series9[i]!=null) datacollection.addSeries(series9[i]);
			}

	
			NumberAxis rangeAxis = new NumberAxis("Ratio of average integrated luminosity and the sum of store length plus shot setup (nb-1/hr)");
			NumberAxis domainAxis = new NumberAxis("Horizontal proton brightness at 8 GeV");
			domainAxis.setRange(xmin, xmax);

			XYPlot plot = new XYPlot(datacollection, domainAxis, rangeAxis, null);
	
			// Shapes only, with no connecting lines between points.
			XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false, true);
			renderer.setUseOutlinePaint(true);
			plot.setRenderer(renderer);
			// The last store takes the colour of series 2 but is drawn as a cross, so it stands
			// out from the other stores.
			renderer.setSeriesPaint(3,renderer.lookupSeriesPaint(2));
			renderer.setSeriesShape(3, LastShape);

			// There are 13 slots: four fixed series plus up to nine recent shots. An auto-assigned
			// paint equal to the light yellow field is replaced with darker magenta.
			for (int i = 0; i < 13; i++)
			{
			    Color color = (Color)renderer.lookupSeriesPaint(i);
			    if (color.equals(yellow))
			    {
					renderer.setSeriesPaint(i,ReplaceYellow);
			    }
			}

			JFreeChart chart = new JFreeChart("Average Integrated Luminosity divided by the sum of store length and shot setup vs horizontal proton brightness at 8 GeV", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
			// The range runs from the first shot of the period to the last store plotted.
			TextTitle subtitle = new TextTitle("store "+shot[0]+"-"+last);
	                subtitle.setFont(new Font("SansSerif", Font.PLAIN, 14));
        	        subtitle.setPosition(RectangleEdge.TOP);
                	subtitle.setPaint(Color.green.darker());
	                subtitle.setPadding(new RectangleInsets(UnitType.RELATIVE, 0.05, 0.05, 0.05, 0.05));
        	        subtitle.setVerticalAlignment(VerticalAlignment.BOTTOM);
                	subtitle.setHorizontalAlignment(HorizontalAlignment.CENTER);
			chart.addSubtitle(subtitle);

	
			String fileName = "new_12AverageLumdividSumvsHoriProton.png";
	
			generatePNGPlot(fileName, chart);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		pt("end plot 13");
	}


	/**
	 * Plots y = (col18+col19)/(2*(col6+col4-col1)) against x = col47/col80, with x clamped to
	 * [xmin, xmax]. Every shot in the date range is plotted, along with the last shot, the recent
	 * shots, and the two top-10 shot lists. Any exception stops the whole plot and no PNG is
	 * written.
	 */
	public void create_14_LumdividedbySumvsPbarVertProton(){
		pt("create 14 plot average integrated luminosity divided by the sum of store length and shot setup vs vertical proton brightness, col x: 47/80, column y: (18+19)/(2*(6+4-1)), plus top 10");
		int[] bothShot=getBothShot(START_DATE, END_DATE);
		if(bothShot[0] ==0 || bothShot[1] ==0){
			pt("shot["+0+"]="+bothShot[0]+"    shot["+1+"]="+bothShot[1]+" fail, abort");
			return;
		}
		try{
			String sql="select * from "+data_table+" where shot>="+bothShot[0]+" and "+
			  "shot<="+bothShot[1]+" and "+
			  "(column=18 or column=19 or column=4 or column=1 or column=6 or column=47 or column=80) and cell!='' order by shot,column";
			// The corrected table is read after the data table, and TreeMap.put replaces existing
			// entries, so corrected cells override raw ones for the same shot and column. Keep
			// this order.
			String sql_usr="select * from "+corrected_table+" where shot>="+bothShot[0]+" and "+
			  "shot<="+bothShot[1]+" and "+
			  "(column=18 or column=19 or column=4 or column=1 or column=6 or column=47 or column=80) and cell!='' order by shot,column";
			CachedResultSet rs=ADBS.executeQuery(sql);
			int ashot;
			String cell;
			int column;
			double value=0;
			double xmin=600,xmax=1200;

			TreeMap<Integer,Double>	value1=new TreeMap<Integer,Double>();
			TreeMap<Integer,Double>	value4=new TreeMap<Integer,Double>();
			TreeMap<Integer,Double>	value6=new TreeMap<Integer,Double>();
			TreeMap<Integer,Double>	value18=new TreeMap<Integer,Double>();
			TreeMap<Integer,Double>	value19=new TreeMap<Integer,Double>();
			TreeMap<Integer,Double>	value47=new TreeMap<Integer,Double>();
			TreeMap<Integer,Double>	value80=new TreeMap<Integer,Double>();

            SimpleDateFormat sdf=new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            long ms;

			while(rs!=null && rs.next()){
				ashot=rs.getInt("shot");
				cell=rs.getString("cell");
				column=rs.getInt("column");
				// Rows whose cell contains lower-case letters are skipped. Numbers and the date
				// strings are unchanged by upper-casing, so they pass.
				if(!cell.equals(cell.toUpperCase()))continue;;
                if(column!=1 && column!=4)
				  value=Double.parseDouble(cell);

				switch(column){
					case 1:
                        // Columns 1 and 4 hold "MM/dd/yyyy HH:mm:ss" text and are stored as hours
                        // since the epoch. A one-hour gap gives 3600000 ms, which becomes 1.0. A
                        // parse failure aborts the plot through the outer catch.
                        ms=sdf.parse(cell).getTime();
						value1.put(ashot, ms/3600000.0);
                        break;
					case 4:
                        ms=sdf.parse(cell).getTime();
						value4.put(ashot, ms/3600000.0);
                        break;
					case 6:
						value6.put(ashot, value);
						break;
					case 18:
						value18.put(ashot, value);
						break;
					case 19:
						value19.put(ashot, value);
						break;
					case 47:
						value47.put(ashot, value);
						break;
					case 80:
						value80.put(ashot, value);
						break;
					default:
						break;
				}
			}
			rs=ADBS.executeQuery(sql_usr);
			while(rs!=null && rs.next()){
				ashot=rs.getInt("shot");
				cell=rs.getString("cell");
				column=rs.getInt("column");
				if(!cell.equals(cell.toUpperCase()))continue;;
                if(column!=4 && column!=1)
				  value=Double.parseDouble(cell);

				switch(column){
					case 1:
                        ms=sdf.parse(cell).getTime();
						value1.put(ashot, ms/3600000.0);
                        break;
					case 4:
                        ms=sdf.parse(cell).getTime();
						value4.put(ashot, ms/3600000.0);
                        break;
					case 6:
						value6.put(ashot, value);
						break;
					case 18:
						value18.put(ashot, value);
						break;
					case 19:
						value19.put(ashot, value);
						break;
					case 47:
						value47.put(ashot, value);
						break;
					case 80:
						value80.put(ashot, value);
						break;
					default:
						break;
				}
			}

			int last, last10=0;
			int cc=0;
			XYSeries series_0 = new XYSeries("ratio of average integrated luminosity and the sum of store length plus shot setup (nb-1/hr)",
					true, true);
			XYSeries series_0Last=new XYSeries("last store", true, true);
			XYSeries []series9=new XYSeries[9];

			cc=0;
			// Walks the column-19 shots newest first and keeps the tenth one as the start of the
			// recent group. It stays 0 if there are fewer than ten.
			for(int i:value19.descendingKeySet()){
				cc++;
				if(cc==10){
					last10=i;
					break;
				}
			}

			// lastKey throws on an empty map, so a range with no column 18 or 19 data ends in the
			// catch block.
			last=Math.min(value18.lastKey(), value19.lastKey());
            double xx,yy;
            double v1,v4,v6,v18,v19,v47,v80;

			cc=0;
			// A shot is plotted only if all seven columns are present. Shots with gaps are logged
			// and dropped.
			for(int i:value47.keySet()){
				if(value4.get(i) ==null
						|| value1.get(i) ==null || value18.get(i) ==null || value19.get(i) ==null
						|| value6.get(i) ==null || value80.get(i) ==null ){
					pt("find null "+i);
					continue;
				}
				v1  = value1.get(i);
				v4  = value4.get(i);
				v6  = value6.get(i);
				v18  =value18.get(i);
				v19  =value19.get(i);
				v47 =value47.get(i);
				v80 =value80.get(i);

				// Columns 4 and 1 are in hours, so the denominator is in hours. For example,
				// 18=100, 19=120, 6=20 and 4-1=2 give 220/(2*22) = 5.0. A zero denominator plots
				// at y=0 rather than dividing.
				if(v6+v4-v1==0)
					yy=0;
				else
					yy = (v18+v19)/(2*(v6+v4-v1));

				// A zero column 80 puts the point at the left edge, xmin.
				if(v80 ==0)
					xx=xmin;
				else
					xx = v47/v80;

				//make sure x is within the axis range
				if(xx > xmax){
					xx=xmax;
				}
				if(xx < xmin){
					xx=xmin;
				}

				// build series
				if(i==last){
					series_0Last.add(xx,yy);
				}else if(i >= last10){
					series9[cc]=new XYSeries(i+"", true, true);
					series9[cc].add(xx,yy);
					cc++;
				}else{
					series_0.add(xx,yy);
				}
			}

			// Both arrays are read at indexes 0 to 9, so each must hold at least ten shots.
			int[] topAve=getTop10AverageShot();
			int[] topCDF=getTop10CDFDelivered();

			String ave="", cdf="";
			// Builds "shot=a or shot=b or ... shot=j", leaving "or" off the tenth entry so the SQL
			// clause stays valid.
			for(int i=0;i<10;i++){
				if(i==9){
					ave += " shot="+topAve[i];
					cdf += " shot="+topCDF[i];
				}else{
					ave += " shot="+topAve[i]+" or ";
					cdf += " shot="+topCDF[i]+" or ";
				}
			}

			String sql_ave="select * from "+data_table+" where ("+ave+") and "+
			  "(column=1 or column=4 or column=6 or column=18 or column=19 or column=47 or column=80) and cell!='' order by shot,column";
			String sql_cdf="select * from "+data_table+" where ("+cdf+") and "+
			  "(column=1 or column=4 or column=6 or column=18 or column=19 or column=47 or column=80) and cell!='' order by shot,column";
			String sql_ave_usr="select * from "+corrected_table+" where ("+ave+") and "+
			  "(column=1 or column=4 or column=6 or column=18 or column=19 or column=47 or column=80) and cell!='' order by shot,column";
			String sql_cdf_usr="select * from "+corrected_table+" where ("+cdf+") and "+
			  "(column=1 or column=4 or column=6 or column=18 or column=19 or column=47 or column=80) and cell!='' order by shot,column";

			XYSeries series_1 = new XYSeries("Top 10 Initial", true, true);
			XYSeries series_2 = new XYSeries("Top 10 Delivered", true, true);

			// Fresh maps keep the range data out of the top-10 points.
			value1=new TreeMap<Integer,Double>();
			value4=new TreeMap<Integer,Double>();
			value6=new TreeMap<Integer,Double>();
			value18=new TreeMap<Integer,Double>();
			value19=new TreeMap<Integer,Double>();
			value47=new TreeMap<Integer,Double>();
			value80=new TreeMap<Integer,Double>();

			rs=ADBS.executeQuery(sql_ave);
			while(rs!=null && rs.next()){
				ashot=rs.getInt("shot");
				cell=rs.getString("cell");
				column=rs.getInt("column");
				if(!cell.equals(cell.toUpperCase()))continue;;
                if(column!=1 && column!=4)
				  value=Double.parseDouble(cell);

				switch(column){
					case 1:
                        ms=sdf.parse(cell).getTime();
						value1.put(ashot, ms/3600000.0);
                        break;
					case 4:
                        ms=sdf.parse(cell).getTime();
						value4.put(ashot, ms/3600000.0);
                        break;
					case 6:
						value6.put(ashot, value);
						break;
					case 18:
						value18.put(ashot, value);
						break;
					case 19:
						value19.put(ashot, value);
						break;
					case 47:
						value47.put(ashot, value);
						break;
					case 80:
						value80.put(ashot, value);
						break;
					default:
						break;
				}
			}
			rs=ADBS.executeQuery(sql_ave_usr);
			while(rs!=null && rs.next()){
				ashot=rs.getInt("shot");
				cell=rs.getString("cell");
				column=rs.getInt("column");
				if(!cell.equals(cell.toUpperCase()))continue;;
                if(column!=4 && column!=1)
				  value=Double.parseDouble(cell);

				switch(column){
					case 1:
                        ms=sdf.parse(cell).getTime();
						value1.put(ashot, ms/3600000.0);
                        break;
					case 4:
                        ms=sdf.parse(cell).getTime();
						value4.put(ashot, ms/3600000.0);
                        break;
					case 6:
						value6.put(ashot, value);
						break;
					case 18:
						value18.put(ashot, value);
						break;
					case 19:
						value19.put(ashot, value);
						break;
					case 47:
						value47.put(ashot, value);
						break;
					case 80:
						value80.put(ashot, value);
						break;
					default:
						break;
				}
			}

			for(int i:value6.keySet()){
				if(value4.get(i) ==null
						|| value1.get(i) ==null || value18.get(i) ==null || value19.get(i) ==null
						|| value80.get(i) ==null || value47.get(i) ==null ){
					pt("find null "+i);
					continue;
				}

				v1  = value1.get(i);
				v4  = value4.get(i);
				v6  = value6.get(i);
				v18  =value18.get(i);
				v19  =value19.get(i);
				v47 =value47.get(i);
				v80 =value80.get(i);

				if(v6+v4-v1==0)
					yy=0;
				else
					yy = (v18+v19)/(2*(v6+v4-v1));

				if(v80 ==0)
					xx=xmin;
				else
					xx = v47/v80;

				if(xx > xmax){
					xx=xmax;
				}
				if(xx < xmin){
					xx=xmin;
				}

				series_1.add(xx,yy);
			}
			rs.close();

			value1=new TreeMap<Integer,Double>();
			value4=new TreeMap<Integer,Double>();
			value6=new TreeMap<Integer,Double>();
			value18=new TreeMap<Integer,Double>();
			value19=new TreeMap<Integer,Double>();
			value47=new TreeMap<Integer,Double>();
			value80=new TreeMap<Integer,Double>();

			rs=ADBS.executeQuery(sql_cdf);
			while(rs!=null && rs.next()){
				ashot=rs.getInt("shot");
				cell=rs.getString("cell");
				column=rs.getInt("column");
				if(!cell.equals(cell.toUpperCase()))continue;;
                if(column!=1 && column!=4)
				  value=Double.parseDouble(cell);

				switch(column){
					case 1:
                        ms=sdf.parse(cell).getTime();
						value1.put(ashot, ms/3600000.0);
                        break;
					case 4:
                        ms=sdf.parse(cell).getTime();
						value4.put(ashot, ms/3600000.0);
                        break;
					case 6:
						value6.put(ashot, value);
						break;
					case 18:
						value18.put(ashot, value);
						break;
					case 19:
						value19.put(ashot, value);
						break;
					case 47:
						value47.put(ashot, value);
						break;
					case 80:
						value80.put(ashot, value);
						break;
					default:
						break;
				}
			}
			rs=ADBS.executeQuery(sql_cdf_usr);
			while(rs!=null && rs.next()){
				ashot=rs.getInt("shot");
				cell=rs.getString("cell");
				column=rs.getInt("column");
				if(!cell.equals(cell.toUpperCase()))continue;;
                if(column!=4 && column!=1)
				  value=Double.parseDouble(cell);

				switch(column){
					case 1:
                        ms=sdf.parse(cell).getTime();
						value1.put(ashot, ms/3600000.0);
                        break;
					case 4:
                        ms=sdf.parse(cell).getTime();
						value4.put(ashot, ms/3600000.0);
                        break;
					case 6:
						value6.put(ashot, value);
						break;
					case 18:
						value18.put(ashot, value);
						break;
					case 19:
						value19.put(ashot, value);
						break;
					case 47:
						value47.put(ashot, value);
						break;
					case 80:
						value80.put(ashot, value);
						break;
					default:
						break;
				}
			}

			for(int i:value6.keySet()){
				if(value4.get(i) ==null
						|| value1.get(i) ==null || value18.get(i) ==null || value19.get(i) ==null
						|| value47.get(i) ==null || value80.get(i) ==null ){
					pt("find null "+i);
					continue;
				}

				v1  = value1.get(i);
				v4  = value4.get(i);
				v6  = value6.get(i);
				v18  =value18.get(i);
				v19  =value19.get(i);
				v47 =value47.get(i);
				v80 =value80.get(i);

				// Unlike the other two loops, Top 10 Delivered drops shots with a zero divisor
				// instead of plotting them at y=0 or xmin.
				if(v6+v4-v1==0 || v80 ==0){
					pt("divident is 0 "+i);
					continue;
				}
				yy = (v18+v19)/(2*(v6+v4-v1));
				xx = v47/v80;

				if(xx > xmax){
					xx=xmax;
				}
				if(xx < xmin){
					xx=xmin;
				}

				series_2.add(xx,yy);
			}
			rs.close();

			// The add order fixes the series indexes: 0 is Top 10 Initial, 1 is Top 10 Delivered,
			// 2 is all shots, 3 is the last store, and 4 onward are recent shots. The renderer
			// settings below depend on these indexes.
			XYSeriesCollection datacollection = new XYSeriesCollection(series_1);
			datacollection.addSeries(series_2);
			datacollection.addSeries(series_0);
			datacollection.addSeries(series_0Last);
			for(int i=0;i<9;i++)
				if(series9[i] !=null)
					datacollection.addSeries(series9[i]);

			NumberAxis rangeAxis = new NumberAxis("Ratio of average integrated luminosity and the sum of store length plus shot setup (nb-1/hr)");

			NumberAxis domainAxis = new NumberAxis("Vertical proton brightness at 8 GeV");
			domainAxis.setRange(xmin,xmax);

			XYPlot plot = new XYPlot(datacollection, domainAxis, rangeAxis, null);

			// Draws shapes only, with no connecting lines.
			final XYLineAndShapeRenderer renderer=new XYLineAndShapeRenderer(false, true);
			renderer.setUseOutlinePaint(true);
			plot.setRenderer(renderer);

			// The last store uses the same colour as the all-shots series and is told apart only
			// by the LastShape cross.
			renderer.setSeriesPaint(3, renderer.lookupSeriesPaint(2));
			renderer.setSeriesShape(3, LastShape);
			// 13 covers the 4 fixed series plus up to 9 recent ones. Any default paint equal to
			// the yellow field is swapped for ReplaceYellow.
			for(int i=0;i<13;i++){
				Color color=(Color)renderer.lookupSeriesPaint(i);
				if(color.equals(yellow)){
					renderer.setSeriesPaint(i,ReplaceYellow);
				}
			}

			final JFreeChart chart = new JFreeChart("Average Integrated Luminosity divided by the sum of store length and "+
					"shot setup vs vertical proton brightness at 8 GeV",
			    JFreeChart.DEFAULT_TITLE_FONT, plot, true);

			// The subtitle runs from the first shot of the date range to last, which is the
			// smaller of the newest column-18 and column-19 shots.
			TextTitle subtitle=new TextTitle("store "+bothShot[0] +"-"+last);

			Font font=new Font("SansSerif", Font.PLAIN, 14)	;
			subtitle.setFont(font);
			subtitle.setPosition(RectangleEdge.TOP);
			subtitle.setPaint(Color.green.darker());
			subtitle.setPadding(new RectangleInsets(UnitType.RELATIVE,0.05,0.05,0.05,0.05));
			subtitle.setVerticalAlignment(VerticalAlignment.BOTTOM);
			subtitle.setHorizontalAlignment(HorizontalAlignment.CENTER);
			chart.addSubtitle(subtitle);

			String fileName;
			fileName="new_13LumdividSumvsVertProton.png";

			generatePNGPlot(fileName,chart);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		pt("end plot 14");
	}

// shape of the last store

	/**
	 * Plot 32, horizontal proton brightness vs store number, average
	 * 
	 * **/
	public void create_32_horiProtonBrightvsStore() {
		// Plot 32 plots column 47 / column 75 (8 GeV) and column 48 / column 76 (150 GeV) for each
		// store, clamped to the y range. It also shows the average of each ratio.
		pt("create plot 32 horizontal proton brightness at the main injector vs column 0, column 47/75, 48/76 vs store number, average");
		int shot[] = getBothShot(START_DATE, END_DATE);
		// A zero in either shot number is taken as a failed lookup, and the plot is abandoned
		// before any query runs.
		if (shot[0] == 0 || shot[1] == 0) {
			pt("shot[0]=" + shot[0] + "    shot[1]=" + shot[1] + " fail, abort");
			return;
		}
		try {
			String sql = "select * from " + data_table + " where " + "shot>=" + shot[0] + " and shot<=" + shot[1] + " and (column=47 or column=48 or column=75 or column=76)" + " and cell!='' order by shot,column";

			CachedResultSet rs = ADBS.executeQuery(sql);

			/** get the corrected data from corrected table usr_sda_supertable_iv */
			String sql_new = "select * from " + corrected_table + " where shot>=" + shot[0] + " and shot<=" + shot[1] + " and (column=47 or column=48 or " + "column=75 or column=76) and cell!='' order by shot,column";

			// Series indexes follow the addSeries order below (0, 1, 2, 3), and the renderer
			// colours depend on those indexes.
			XYSeries data_0 = new XYSeries("MI, 8 GeV", true, true);// column 47 and column 75
			XYSeries data_1 = new XYSeries("MI, 150 GeV", true, true);// column 48 and column 76
			XYSeries data_0L = new XYSeries("last store MI 8 GeV", true, false);
			XYSeries data_1L = new XYSeries("last store MI 150 GeV", true, false);

			double ave[] = { 0, 0 };// average

			TreeMap<Integer, Double> data0 = new TreeMap<Integer, Double>();
			TreeMap<Integer, Double> data1 = new TreeMap<Integer, Double>();
			TreeMap<Integer, Double> data2 = new TreeMap<Integer, Double>();
			TreeMap<Integer, Double> data3 = new TreeMap<Integer, Double>();

			String cell = "";
			int i;
			int lastStore;

			int len0 = 0, len1 = 0;// total store number for average
			int columnx = 0;// column number
			double maxRange = 1200;// Y axis range in the plot
			double minRange = 300;

			while (rs != null && rs.next()) {
				i = rs.getInt("shot");
				cell = rs.getString("cell");
				columnx = rs.getInt("column");
				// Cells containing lowercase letters are skipped. Digits, '.', '-' and an 'E'
				// exponent pass. An uppercase cell that is not a number makes parseDouble throw,
				// and the whole plot is dropped.
				if (!cell.equals(cell.toUpperCase()))
					continue;
				double yy = Double.parseDouble(cell);
				switch (columnx) {
				case 47:
					data0.put(i, yy);
					break;
				case 48:
					data1.put(i, yy);
					break;
				case 75:
					data2.put(i, yy);
					break;
				case 76:
					data3.put(i, yy);
					break;
				default:
					break;
				}
			}
			// The corrected table is read second, so its value replaces the old table's value for
			// the same shot and column. Swapping the two reads would let old data win.
			rs = ADBS.executeQuery(sql_new);
			while (rs != null && rs.next()) {
				i = rs.getInt("shot");
				columnx = rs.getInt("column");
				cell = rs.getString("cell");
				if (!cell.equals(cell.toUpperCase()))
					continue;
				double yy = Double.parseDouble(cell);

				switch (columnx) {
				case 47:
					data0.put(i, yy);
					break;
				case 48:
					data1.put(i, yy);
					break;
				case 75:
					data2.put(i, yy);
					break;
				case 76:
					data3.put(i, yy);
					break;
				default:
					break;
				}
			}

			// Taking the lastKey of an empty map throws, so a range with no data for column 47 or
			// 48 ends the plot. The last store is the latest shot that has both numerators. If
			// that shot lacks a denominator, no last-store point is drawn.
			lastStore = Math.min(data0.lastKey(), data1.lastKey());

			double yy;
			for (Integer store : data0.keySet()) {
				i = store;
				// A store is plotted only when both its numerator and denominator exist. A zero
				// denominator is skipped so that no Infinity is produced, and skipped stores are
				// not counted in the average.
				if (data0.get(i) == null || data2.get(i) == null) {
					pt("find null " + i);
					continue;
				}
				double num1 = data0.get(i);
				double num2 = data2.get(i);
				if (num2 == 0.0)
					continue;
				yy = num1 / num2;
				// Clamping happens before summing, so the average uses clamped values. For
				// example, a ratio of 1500 counts as 1200 and 250 counts as 300.
				if (yy > maxRange)
					yy = maxRange;
				if (yy < minRange)
					yy = minRange;
				ave[0] = ave[0] + yy;
				len0++;
				if (i == lastStore)
					data_0L.add(i, yy);
				else
					data_0.add(i, yy);
			}
			// If no store survived, this is 0/0 and the subtitle shows NaN.
			ave[0] = ave[0] / len0;

			for (Integer store : data1.keySet()) {
				i = store;
				if (data1.get(i) == null || data3.get(i) == null) {
					pt("find null " + i);
					continue;
				}
				double num1 = data1.get(i);
				double num2 = data3.get(i);
				if (num2 == 0.0)
					continue;
				yy = num1 / num2;
				if (yy < minRange)
					yy = minRange;
				if (yy > maxRange)
					yy = maxRange;
				ave[1] = ave[1] + yy;
				len1++;
				if (i == lastStore)
					data_1L.add(i, yy);
				else
					data_1.add(i, yy);
			}
			ave[1] = ave[1] / len1;

			// add the XYSeries together;
			XYSeriesCollection dataCollection = new XYSeriesCollection(data_0);
			dataCollection.addSeries(data_1);
			dataCollection.addSeries(data_0L);
			dataCollection.addSeries(data_1L);

			NumberAxis vertiAxis = new NumberAxis("Horizontal Proton brightness in Main Injector");
			NumberAxis horiAxis = new NumberAxis("Store Number");

			// Store numbers are far from zero, so without this the points would be squeezed at one
			// edge.
			horiAxis.setAutoRangeIncludesZero(false);
			vertiAxis.setRange(minRange, maxRange);// set y-axis range

			XYPlot plot = new XYPlot(dataCollection, horiAxis, vertiAxis, null);

			// Shapes only, no connecting lines.
			XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false, true);
			renderer.setUseOutlinePaint(true);
			plot.setRenderer(renderer);

			// The last-store series reuse the colours of their main series and differ only by the
			// cross marker.
			renderer.setSeriesPaint(2, renderer.lookupSeriesPaint(0));// the same color as the dataset0
			renderer.setSeriesShape(2, LastShape);
			renderer.setSeriesPaint(3, renderer.lookupSeriesPaint(1));// the same color as the dataset1
			renderer.setSeriesShape(3, LastShape);
			JFreeChart chart = new JFreeChart("Horizontal Proton Brightness at Main Injector vs Store Number", JFreeChart.DEFAULT_TITLE_FONT, plot, true);

			// The range starts at the requested first shot, which may be earlier than the first
			// plotted store.
			TextTitle subtitle = new TextTitle("store " + shot[0] + "-" + lastStore);// subtitle1 store number
			subtitle.setFont(new Font("SansSerif", Font.PLAIN, 14));
			subtitle.setPosition(RectangleEdge.TOP);
			subtitle.setPaint(Color.orange.darker());
			subtitle.setPadding(new RectangleInsets(UnitType.RELATIVE, 0.05d, 0.05d, 0.05d, 0.05d));
			subtitle.setVerticalAlignment(VerticalAlignment.BOTTOM);
			subtitle.setHorizontalAlignment(HorizontalAlignment.CENTER);
			chart.addSubtitle(subtitle);

			TextTitle avetitle = new TextTitle("Avg 8 GeV=" + String.format("%4.4f", ave[0]) + " 150 GeV=" + String.format("%4.4f", ave[1]));// subtitle2 averages
			avetitle.setFont(new Font("SansSerif", Font.PLAIN, 14));
			avetitle.setPosition(RectangleEdge.BOTTOM);
			avetitle.setPaint(Color.orange.darker());
			avetitle.setPadding(new RectangleInsets(UnitType.RELATIVE, 0.05d, 0.05d, 0.05d, 0.05d));
			avetitle.setVerticalAlignment(VerticalAlignment.CENTER);
			avetitle.setHorizontalAlignment(HorizontalAlignment.CENTER);
			chart.addSubtitle(avetitle);

			String fileName = "new_28MIProtonBrightHorivsStore.png";
			generatePNGPlot(fileName, chart);// generate plot
			pt("end create 32");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * Plot 33 Brightness of vertical Proton at the Main Injector vs. store number vs Column 80, 81
	 * **/

	public void create_33_vertiProtonBrightvsStore() {

		// Plot 33 has the same steps as plot 32, with columns 80 and 81 as denominators and a y
		// range of 600 to 1200.
		pt("create plot 33 vertical proton brightness at the main injector vs column 0, column 47/80, 48/81 vs store number, average");
		int shot[] = getBothShot(START_DATE, END_DATE);
		if (shot[0] == 0 || shot[1] == 0) {
			pt("shot[0]=" + shot[0] + "    shot[1]=" + shot[1] + " fail, abort");
			return;
		}
		try {
			String sql = "select * from " + data_table + " where " + "shot>=" + shot[0] + " and shot<=" + shot[1] + " and (column=47 or column=48 or column=80 or column=81)" + " and cell!='' order by shot,column";

			CachedResultSet rs = ADBS.executeQuery(sql);

			String sql_new = "select * from " + corrected_table + " where shot>=" + shot[0] + " and shot<=" + shot[1] + " and (column=47 or column=48 or " + "column=80 or column=81) and cell!='' order by shot,column";

			XYSeries data_0 = new XYSeries("MI, 8 GeV", true, true);
			XYSeries data_1 = new XYSeries("MI, 150 GeV", true, true);
			XYSeries data_0L = new XYSeries("last store MI 8 GeV", true, false);
			XYSeries data_1L = new XYSeries("last store MI 150 GeV", true, false);

			double ave[] = { 0, 0 };

			TreeMap<Integer, Double> data0 = new TreeMap<Integer, Double>();
			TreeMap<Integer, Double> data1 = new TreeMap<Integer, Double>();
			TreeMap<Integer, Double> data2 = new TreeMap<Integer, Double>();
			TreeMap<Integer, Double> data3 = new TreeMap<Integer, Double>();

			String cell = "";
			int i;
			int lastStore;
			int len0 = 0, len1 = 0;
			int columnx = 0;
			double maxRange = 1200;
			// The lower bound is 600 here, against 300 in plot 32. Values below it are raised to
			// 600 and counted that way in the average.
			double minRange = 600;
			while (rs != null && rs.next()) {
				i = rs.getInt("shot");
				cell = rs.getString("cell");
				columnx = rs.getInt("column");
				if (!cell.equals(cell.toUpperCase()))
					continue;
				double yy = Double.parseDouble(cell);

				switch (columnx) {
				case 47:
					data0.put(i, yy);
					break;
				case 48:
					data1.put(i, yy);
					break;
				case 80:
					data2.put(i, yy);
					break;
				case 81:
					data3.put(i, yy);
					break;
				default:
					break;
				}
			}
			// The corrected table is read last, so its values override the old table's values.
			rs = ADBS.executeQuery(sql_new);
			while (rs != null && rs.next()) {
				i = rs.getInt("shot");
				columnx = rs.getInt("column");
				cell = rs.getString("cell");
				if (!cell.equals(cell.toUpperCase()))
					continue;
				double yy = Double.parseDouble(cell);

				switch (columnx) {
				case 47:
					data0.put(i, yy);
					break;
				case 48:
					data1.put(i, yy);
					break;
				case 80:
					data2.put(i, yy);
					break;
				case 81:
					data3.put(i, yy);
					break;
				default:
					break;
				}
			}
			// This throws if column 47 or 48 has no data, which ends the plot.
			lastStore = Math.min(data0.lastKey(), data1.lastKey());//store number at the last data

			double yy;
			for (Integer store : data0.keySet()) {
				i = store;
				if (data0.get(i) == null || data2.get(i) == null) {
					pt("find null " + i);
					continue;
				}
				double num1 = data0.get(i);
				double num2 = data2.get(i);
				if (num2 == 0.0)
					continue;
				yy = num1 / num2;
				if (yy < minRange)
					yy = minRange;
				if (yy > maxRange)
					yy = maxRange;
				ave[0] = ave[0] + yy;
				len0++;
				if (i == lastStore)
					data_0L.add(i, yy);
				else
					data_0.add(i, yy);
			}
			ave[0] = ave[0] / len0;

			for (Integer store : data1.keySet()) {
				i = store;
				if (data1.get(i) == null || data3.get(i) == null) {
					pt("find null " + i);
					continue;
				}
				double num1 = data1.get(i);
				double num2 = data3.get(i);
				if (num2 == 0.0)
					continue;
				yy = num1 / num2;
				if (yy < minRange)
					yy = minRange;
				if (yy > maxRange)
					yy = maxRange;
				ave[1] = ave[1] + yy;
				len1++;
				if (i == lastStore)
					data_1L.add(i, yy);
				else
					data_1.add(i, yy);
			}
			// If no store survived, this is 0/0 and the subtitle shows NaN.
			ave[1] = ave[1] / len1;

			// add the XYSeries together;
			XYSeriesCollection dataCollection = new XYSeriesCollection(data_0);
			dataCollection.addSeries(data_1);
			dataCollection.addSeries(data_0L);
			dataCollection.addSeries(data_1L);

			NumberAxis vertiAxis = new NumberAxis("Vertical Proton brightness in Main Injector");
			NumberAxis horiAxis = new NumberAxis("Store Number");

			horiAxis.setAutoRangeIncludesZero(false);
			vertiAxis.setRange(minRange, maxRange);// set y-axis range

			XYPlot plot = new XYPlot(dataCollection, horiAxis, vertiAxis, null);

			XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false, true);
			renderer.setUseOutlinePaint(true);
			plot.setRenderer(renderer);

			renderer.setSeriesPaint(2, renderer.lookupSeriesPaint(0));// the same color as the dataset0
			renderer.setSeriesShape(2, LastShape);
			renderer.setSeriesPaint(3, renderer.lookupSeriesPaint(1));// the same color as the dataset1
			renderer.setSeriesShape(3, LastShape);
			JFreeChart chart = new JFreeChart("Vertical Proton Brightness at Main Injector vs Store Number", JFreeChart.DEFAULT_TITLE_FONT, plot, true);

			TextTitle subtitle = new TextTitle("store " + shot[0] + "-" + lastStore);
			subtitle.setFont(new Font("SansSerif", Font.PLAIN, 14));
			subtitle.setPosition(RectangleEdge.TOP);
			subtitle.setPaint(Color.orange.darker());
			subtitle.setPadding(new RectangleInsets(UnitType.RELATIVE, 0.05d, 0.05d, 0.05d, 0.05d));
			subtitle.setVerticalAlignment(VerticalAlignment.BOTTOM);
			subtitle.setHorizontalAlignment(HorizontalAlignment.CENTER);
			chart.addSubtitle(subtitle);

			TextTitle avetitle = new TextTitle("Avg 8 GeV=" + String.format("%4.4f", ave[0]) + " 150 GeV=" + String.format("%4.4f", ave[1]));
			avetitle.setFont(new Font("SansSerif", Font.PLAIN, 14));
			avetitle.setPosition(RectangleEdge.BOTTOM);
			avetitle.setPaint(Color.orange.darker());
			avetitle.setPadding(new RectangleInsets(UnitType.RELATIVE, 0.05d, 0.05d, 0.05d, 0.05d));
			avetitle.setVerticalAlignment(VerticalAlignment.CENTER);
			avetitle.setHorizontalAlignment(HorizontalAlignment.CENTER);
			chart.addSubtitle(avetitle);

			String fileName = "new_29MIProtonBrightVertivsStore.png";
			generatePNGPlot(fileName, chart);// generate plot
			pt("end create 33");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	
	/**
	 * Plot 10, average integrated luminosity divided by the store length vs store number.
	 * Integrated luminosity (nb-1), store length(hr)
	 * columnX (0, store number) columnY (Col 18 + Col 19) / (2*Col 6)
	 * 
	 * **/
	public void create_10_AverageLumdividedbySNvsLength() {
		// Plot 10 computes y = (col18 + col19) / (2 * col6) for each store. For example, 120 and
		// 100 with a length of 10 gives 220 / 20 = 11 nb-1/hr.
		pt("create 10 plot average integrated luminosity divided by the store length vs store number, col x: 0, column y: (18+19)/(2*6) ");
		int shot[] = getBothShot(START_DATE, END_DATE);
		if (shot[0] == 0 || shot[1] == 0) {
			pt("shot[0]=" + shot[0] + "    shot[1]=" + shot[1] + " fail, abort");
			return;
		}

		try {
			String sql = "select * from " + data_table + " where " + "shot>=" + shot[0] + " and shot<=" + shot[1] + " and (column=18 or column=19 or column=6)" + " and cell!='' order by shot,column";
			String sql_usr = "select * from " + corrected_table + " where " + "shot>=" + shot[0] + " and shot<=" + shot[1] + " and (column=18 or column=19 or column=6)" + " and cell!='' order by shot,column";

			CachedResultSet rs = ADBS.executeQuery(sql);
			double yy = 0;
			int columnx;
			int i;
			String cell;
			int lasti; // shot to hold last point;
			int length = 0;
			double ave = 0;
			TreeMap<Integer, Double> data0 = new TreeMap<Integer, Double>();
			TreeMap<Integer, Double> data1 = new TreeMap<Integer, Double>();
			TreeMap<Integer, Double> data2 = new TreeMap<Integer, Double>();
			while (rs != null && rs.next()) {
				i = rs.getInt("shot");//shot is the actual storeNumber
				cell = rs.getString("cell");//if cell is empty, store will not be put into data
				columnx = rs.getInt("column");
				if (!cell.equals(cell.toUpperCase()))
					continue;
				yy = Double.parseDouble(cell);
				switch (columnx) {
				case 18:
					data0.put(i, yy);
					break;
				case 19:
					data1.put(i, yy);
					break;
				case 6:
					data2.put(i, yy);
					break;
				default:
					break;
				}
			}
			// The corrected table is read second, so its values override the old table's values
			// for the same shot and column.
			rs = ADBS.executeQuery(sql_usr);
			while (rs != null && rs.next()) {
				i = rs.getInt("shot");
				cell = rs.getString("cell");
				columnx = rs.getInt("column");
				if (!cell.equals(cell.toUpperCase()))
					continue;
				yy = Double.parseDouble(cell);
				switch (columnx) {
				case 18:
					data0.put(i, yy);
					break;
				case 19:
					data1.put(i, yy);
					break;
				case 6:
					data2.put(i, yy);
					break;
				default:
					break;
				}
			}

			XYSeries data_0 = new XYSeries("ratio of average integrated luminosity and the store length (nb-1/hr)", true, true);
			XYSeries sLast = new XYSeries("last store", true, true);
			// The last store comes from columns 18 and 19, not column 6, and lastKey throws if
			// either map is empty.
			lasti = Math.min(data0.lastKey(), data1.lastKey());

			// Only stores with a column 6 value are visited. Stores that also lack column 18 or 19
			// are logged and skipped.
			for (Integer store : data2.keySet()) {
				i = store;
				if (data0.get(i) == null || data1.get(i) == null) {
					pt("find null " + i);
					continue;
				}
				double num1 = data0.get(i);
				double num2 = data1.get(i);
				double num3 = data2.get(i);
				// A zero store length is skipped and is not counted in the average.
				if (num3 == 0.0) {
					pt("divident is 0 " + i);
					continue;
				}
				yy = (num1 + num2) / (2 * num3);
				ave = ave + yy;
				length++;
				if (i == lasti)//last point highlighted
					sLast.add(i, yy);
				else
					data_0.add(i, yy);
			}

			// If no store survived, this is 0/0 and the subtitle shows NaN.
			ave = ave / length;

			// Here the last store is series 0 and the rest is series 1, the reverse of plots 32
			// and 33. The paint override below depends on this order.
			XYSeriesCollection datacollection = new XYSeriesCollection(sLast);
			datacollection.addSeries(data_0);

			NumberAxis rangeAxis = new NumberAxis("Ratio of average integrated luminosity and the store length (nb-1/hr)");
			NumberAxis domainAxis = new NumberAxis("store number");
			domainAxis.setAutoRange(true);
			domainAxis.setAutoRangeIncludesZero(false);

			XYPlot plot = new XYPlot(datacollection, domainAxis, rangeAxis, null);

			XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false, true);
			renderer.setUseOutlinePaint(true);
			plot.setRenderer(renderer);
			// Index 2 is used so that the last store's colour differs from series 1's default
			// colour.
			renderer.setSeriesPaint(0, renderer.lookupSeriesPaint(2));//last store is highlighted with the third default series color
			renderer.setSeriesShape(0, LastShape);// cross shape for the last store

			JFreeChart chart = new JFreeChart("Average Integrated Luminosity divided by the store length (nb-1/hr) vs store number", JFreeChart.DEFAULT_TITLE_FONT, plot, true);

			TextTitle subtitle = new TextTitle("store " + shot[0] + "-" + lasti + "    AVG : " + String.format("%4.4f", ave));// store range and average
			subtitle.setFont(new Font("SansSerif", Font.PLAIN, 14));
			subtitle.setPosition(RectangleEdge.TOP);
			subtitle.setPaint(Color.green.darker());
			subtitle.setPadding(new RectangleInsets(UnitType.RELATIVE, 0.05d, 0.05d, 0.05d, 0.05d));
			subtitle.setVerticalAlignment(VerticalAlignment.BOTTOM);
			subtitle.setHorizontalAlignment(HorizontalAlignment.CENTER);
			chart.addSubtitle(subtitle);

			String fileName = "add_10AverageLumdividedStoreLength.png";
			generatePNGPlot(fileName, chart);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// This is outside the try, so it also prints after a failed plot.
		pt("end plot 10");
	}


    /**
     * weekly luminosity calculated with column 32, 175~178
     */
    public void create_w77_weeklyLumi() {
        pt("create w77, begin weekly luminosity vs stash size, col 175,176,177,178 vs (x) 32 ?");
        int shot[] = getBothShot(START_DATE, END_DATE);
        // A zero in either slot from getBothShot stops the chart, and only a log line is written.
        if (shot[0] == 0 || shot[1] == 0) {
            pt("shot[0] = " + shot[0] + "    shot[1] = " + shot[1]
                    + " fail,abort ... ");
            return;
        }
        try {
            String sql = "select * from " + data_table
                    + " where shot>=" + shot[0] + " and shot<=" + shot[1]
                    + " and (column=32 or column=175 or column=176 or column=177 or column=178) and cell!='' order by shot";
            CachedResultSet rs = ADBS.executeQuery(sql);

            String sql_new = "select * from " + corrected_table
                    + " where shot>=" + shot[0] + " and shot<=" + shot[1]
                    + " and (column=32 or column=175 or column=176 or column=177 or column=178) and cell!='' order by shot";
            CachedResultSet rs_new = ADBS.executeQuery(sql_new);
            double cellValue = 0.0;
            String cell = "";
            TreeMap<Integer, Double> value_x = new TreeMap<Integer, Double>();
            TreeMap<Integer, Double> value175 = new TreeMap<Integer, Double>();
            TreeMap<Integer, Double> value176 = new TreeMap<Integer, Double>();
            TreeMap<Integer, Double> value177 = new TreeMap<Integer, Double>();
            TreeMap<Integer, Double> value178 = new TreeMap<Integer, Double>();
            // Duplicates are allowed because different shots can share a stash size.
            XYSeries series = new XYSeries("Projected Weekly Luminosity", true, true);
            while (rs != null && rs.next()) {
                int ashot = rs.getInt("shot");
                cell = rs.getString("cell");

                int column = rs.getInt("column");
                // Only cells whose text equals its upper-case form are parsed. Any other text that
                // Double.valueOf rejects throws, and the catch then drops the whole chart.
                if (!cell.equals(cell.toUpperCase())) {
                    continue;
                }
                cellValue = Double.valueOf(cell);
                switch (column) {
                    case 32:
                        value_x.put(ashot, cellValue);
                        break;
                    case 175:
                        value175.put(ashot, cellValue);
                        break;
                    case 176:
                        value176.put(ashot, cellValue);
                        break;
                    case 177:
                        value177.put(ashot, cellValue);
                        break;
                    case 178:
                        value178.put(ashot, cellValue);
                        break;
                    default:
                        break;
                }
            }
            rs.close();
            // These rows are read after data_table's, so for any shot and column present in both
            // tables the corrected_table value replaces the earlier one in the maps. Reading them
            // first would reverse that priority.
            while (rs_new != null && rs_new.next()) {
                int ashot = rs_new.getInt("shot");
                int column = rs_new.getInt("column");
                cell = rs_new.getString("cell");
                if (!cell.equals(cell.toUpperCase())) {
                    continue;
                }
                cellValue = Double.valueOf(cell);
                switch (column) {
                    case 32:
                        value_x.put(ashot, cellValue);
                        break;
                    case 175:
                        value175.put(ashot, cellValue);
                        break;
                    case 176:
                        value176.put(ashot, cellValue);
                        break;
                    case 177:
                        value177.put(ashot, cellValue);
                        break;
                    case 178:
                        value178.put(ashot, cellValue);
                        break;
                    default:
                        break;
                }
            }
            // lastKey throws NoSuchElementException when a map is empty. The outer catch then ends
            // the method without a PNG. The marked shot is the smallest of the per-column last
            // shots. If that shot lacks any column, it is skipped below and the "Last Store"
            // series stays empty.
            int last = value_x.lastKey();
            last = Math.min(last, value175.lastKey());
            last = Math.min(last, value176.lastKey());
            last = Math.min(last, value177.lastKey());
            last = Math.min(last, value178.lastKey());
            // This series does not allow duplicates. It only ever receives the single marked shot.
            XYSeries series_last = new XYSeries("Last Store " + last, true, false);

            double intLum = 0.0;
            double lastLumCalc = 0.0;
            double tLast = 0.0;
            double fitLum = 0.0;
            double weeklyLum = 0.0;
            // These values are in hours, matching the 168 hours per week used below.
            double stackingRate = 20.0;
            double shotSetupTime = 2.0;
            double targetStash = 0.0;
            double tStore = 0.0;
            // Keys are visited in ascending shot order. A shot missing any of the columns is
            // logged and skipped.
            for (int i : value_x.keySet()) {
                if (value_x.get(i) == null
                        || value175.get(i) == null
                        || value176.get(i) == null
                        || value177.get(i) == null
                        || value178.get(i) == null) {
                    pt("find null " + i);
                    continue;
                }
                double vx = value_x.get(i);
                double v175 = value175.get(i);
                double v176 = value176.get(i);
                double v177 = value177.get(i);
                double v178 = value178.get(i);

                double L0 = v175;
                double tau = v176;
                double C1 = v177;
                double C2 = v178;

                targetStash = vx;
                // Hours stored before the next setup. For example, a stash of 300 gives 300 / 20 -
                // 2 = 13.
                tStore = targetStash / stackingRate - shotSetupTime;
                intLum = 0;
                lastLumCalc = 0;
                tLast = 0;
                // This is a trapezoid sum of the fit at t = k/6 for each integer k below tStore.
                // The k = 0 step adds zero area because t equals tLast. It only seeds lastLumCalc.
                // If tStore <= 0 the loop is skipped, and only the closing segment below is added.
                for (int k = 0; k < tStore; k++) {
                    double t = k / 6.0;
                    fitLum = L0 * Math.exp(-t / (tau + C1 * Math.pow(t, C2)));
                    intLum += (t - tLast) * 0.5 * (fitLum + lastLumCalc) * 3.6;
                    lastLumCalc = fitLum;
                    tLast = t;
                }
                // This closing trapezoid runs from the last sampled t to tStore itself.
                fitLum = L0 * Math.exp(-tStore / (tau + C1 * Math.pow(tStore, C2)));
                intLum += (tStore - tLast) * 0.5 * (fitLum + lastLumCalc) * 3.6;
                // This scales to 168 hours per week over one store-plus-setup cycle. For example,
                // intLum 5000, tStore 13 and setup 2 give 5000 * 168 / 15 / 1000 = 56.
                weeklyLum = intLum * 168.0 / (tStore + shotSetupTime) / 1000.0;
                // Points above 400 are left out of both series.
                if (weeklyLum > 400.0) {
                    continue;
                }

                // The marked shot goes into its own series so that it can be drawn with LastShape.
                if (i == last) {
                    series_last.add(vx, weeklyLum);
                } else {
                    series.add(vx, weeklyLum);
                }
            }
            XYSeriesCollection dataCollection = new XYSeriesCollection(series);
            dataCollection.addSeries(series_last);

            org.jfree.chart.axis.NumberAxis vertiAxis = new org.jfree.chart.axis.NumberAxis("Projected Weekly Luminosity");
            org.jfree.chart.axis.NumberAxis horiAxis = new org.jfree.chart.axis.NumberAxis("Stash Size");
            // The stash axis is not forced to include zero, so the points fill the plot.
            horiAxis.setAutoRangeIncludesZero(false);

            XYPlot plot = new XYPlot(dataCollection, horiAxis, vertiAxis, null);
            // Points are drawn as shapes only, with no connecting lines.
            XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false, true);
            renderer.setUseOutlinePaint(true);
            plot.setRenderer(renderer);
            renderer.setSeriesPaint(0, Color.blue);
            renderer.setSeriesShape(1, LastShape);

            String title = "Projected Weekly Luminosity";
            JFreeChart chart = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, plot, true);

            // The subtitle runs from the first shot in the range to the marked last shot.
            TextTitle subtitle = new TextTitle("store " + shot[0] + "-" + last);
            subtitle.setFont(new Font("SansSerif", Font.PLAIN, 14));
            subtitle.setPosition(RectangleEdge.TOP);
            subtitle.setPaint(Color.red);
            subtitle.setPadding(new RectangleInsets(UnitType.RELATIVE, 0.05, 0.05, 0.05, 0.05));
            subtitle.setVerticalAlignment(VerticalAlignment.BOTTOM);
            subtitle.setHorizontalAlignment(HorizontalAlignment.RIGHT);
            chart.addSubtitle(subtitle);

            String fileName = "plot_76_WeeklyLuminosity.png";
            generatePNGPlot(fileName, chart);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        pt("end of w77,weekly luminosity");
    }


    /**
     * projected luminosity using the store setup time from column 1 and column 4
     */
    public void create_w78_projectedLumi() {
        pt("create w78, begin projected luminosity vs stash size, col 175,176,177,178 vs (x) 32 , using real store setup time");
        int shot[] = getBothShot(START_DATE, END_DATE);
        if (shot[0] == 0 || shot[1] == 0) {
            pt("shot[0] = " + shot[0] + "    shot[1] = " + shot[1]
                    + " fail,abort ... ");
            return;
        }
        try {
            String sql = "select * from " + data_table
                    + " where shot>=" + shot[0] + " and shot<=" + shot[1]
                    + " and (column=32 or column=175 or column=176 or column=177 or column=178 or column=1 or column=4) and cell!='' order by shot";
            CachedResultSet rs = ADBS.executeQuery(sql);

            String sql_new = "select * from " + corrected_table
                    + " where shot>=" + shot[0] + " and shot<=" + shot[1]
                    + " and (column=32 or column=175 or column=176 or column=177 or column=178 or column=1 or column=4) and cell!='' order by shot";
            CachedResultSet rs_new = ADBS.executeQuery(sql_new);
            double cellValue = 0.0;
            String cell = "";
            TreeMap<Integer, Double> value_x = new TreeMap<Integer, Double>();
            TreeMap<Integer, Double> value175 = new TreeMap<Integer, Double>();
            TreeMap<Integer, Double> value176 = new TreeMap<Integer, Double>();
            TreeMap<Integer, Double> value177 = new TreeMap<Integer, Double>();
            TreeMap<Integer, Double> value178 = new TreeMap<Integer, Double>();
            TreeMap<Integer, Double> value1 = new TreeMap<Integer, Double>();
            TreeMap<Integer, Double> value4 = new TreeMap<Integer, Double>();
            XYSeries series = new XYSeries("Projected Weekly Luminosity", true, true);

            SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");            // parse time

            while (rs != null && rs.next()) {
                int ashot = rs.getInt("shot");
                cell = rs.getString("cell");

                int column = rs.getInt("column");
                if (!cell.equals(cell.toUpperCase())) {
                    continue;
                }
                if (column == 1 || column == 4) {
                    // Columns 1 and 4 are parsed as local-time timestamps and turned into epoch
                    // seconds. A cell in another format throws ParseException, and no chart is
                    // written.
                    cellValue = format.parse(cell).getTime() / 1000.0;
                } else {
                    cellValue = Double.valueOf(cell);
                }
                switch (column) {
                    case 1:
                        value1.put(ashot, cellValue);
                        break;
                    case 4:
                        value4.put(ashot, cellValue);
                        break;
                    case 32:
                        value_x.put(ashot, cellValue);
                        break;
                    case 175:
                        value175.put(ashot, cellValue);
                        break;
                    case 176:
                        value176.put(ashot, cellValue);
                        break;
                    case 177:
                        value177.put(ashot, cellValue);
                        break;
                    case 178:
                        value178.put(ashot, cellValue);
                        break;
                    default:
                        break;
                }
            }
            rs.close();
            // Read after data_table, so corrected_table values replace data_table values for the
            // same shot and column.
            while (rs_new != null && rs_new.next()) {
                int ashot = rs_new.getInt("shot");
                int column = rs_new.getInt("column");
                cell = rs_new.getString("cell");
                if (!cell.equals(cell.toUpperCase())) {
                    continue;
                }
                if (column == 1 || column == 4) {
                    cellValue = format.parse(cell).getTime() / 1000.0;
                } else {
                    cellValue = Double.valueOf(cell);
                }
                switch (column) {
                    case 1:
                        value1.put(ashot, cellValue);
                        break;
                    case 4:
                        value4.put(ashot, cellValue);
                        break;
                    case 32:
                        value_x.put(ashot, cellValue);
                        break;
                    case 175:
                        value175.put(ashot, cellValue);
                        break;
                    case 176:
                        value176.put(ashot, cellValue);
                        break;
                    case 177:
                        value177.put(ashot, cellValue);
                        break;
                    case 178:
                        value178.put(ashot, cellValue);
                        break;
                    default:
                        break;
                }
            }
            // Same rule as in w77, now across seven columns. An empty map here also ends the
            // method without a PNG.
            int last = value_x.lastKey();
            last = Math.min(last, value175.lastKey());
            last = Math.min(last, value176.lastKey());
            last = Math.min(last, value177.lastKey());
            last = Math.min(last, value178.lastKey());
            last = Math.min(last, value1.lastKey());
            last = Math.min(last, value4.lastKey());
            XYSeries series_last = new XYSeries("Last Store " + last, true, false);

            double intLum = 0.0;
            double lastLumCalc = 0.0;
            double tLast = 0.0;
            double fitLum = 0.0;
            double weeklyLum = 0.0;
            double stackingRate = 20.0;
            double shotSetupTime = 2.0;
            double targetStash = 0.0;
            double tStore = 0.0;
            for (int i : value_x.keySet()) {
                if (value_x.get(i) == null
                        || value175.get(i) == null
                        || value176.get(i) == null
                        || value177.get(i) == null
                        || value178.get(i) == null
                        || value1.get(i) == null
                        || value4.get(i) == null) {
                    pt("find null " + i);
                    continue;
                }
                double vx = value_x.get(i);
                double v175 = value175.get(i);
                double v176 = value176.get(i);
                double v177 = value177.get(i);
                double v178 = value178.get(i);
                double v1 = value1.get(i);
                double v4 = value4.get(i);

                double L0 = v175;
                double tau = v176;
                double C1 = v177;
                double C2 = v178;

                // The setup time now comes from each shot, in hours. For example, columns 1 and 4
                // that are 7200 s apart give 2.0. This replaces the fixed 2.0 for that shot only.
                shotSetupTime = (v4 - v1) / 3600.0;

                targetStash = vx;
                tStore = targetStash / stackingRate - shotSetupTime;
                intLum = 0;
                lastLumCalc = 0;
                tLast = 0;
                for (int k = 0; k < tStore; k++) {
                    double t = k / 6.0;
                    fitLum = L0 * Math.exp(-t / (tau + C1 * Math.pow(t, C2)));
                    intLum += (t - tLast) * 0.5 * (fitLum + lastLumCalc) * 3.6;
                    lastLumCalc = fitLum;
                    tLast = t;
                }
                fitLum = L0 * Math.exp(-tStore / (tau + C1 * Math.pow(tStore, C2)));
                intLum += (tStore - tLast) * 0.5 * (fitLum + lastLumCalc) * 3.6;
                weeklyLum = intLum * 168.0 / (tStore + shotSetupTime) / 1000.0;
                if (weeklyLum > 400.0) {
                    continue;
                }

                if (i == last) {
                    series_last.add(vx, weeklyLum);
                } else {
                    series.add(vx, weeklyLum);
                }
            }
            XYSeriesCollection dataCollection = new XYSeriesCollection(series);
            dataCollection.addSeries(series_last);

            org.jfree.chart.axis.NumberAxis vertiAxis = new org.jfree.chart.axis.NumberAxis("Projected Weekly Luminosity");
            org.jfree.chart.axis.NumberAxis horiAxis = new org.jfree.chart.axis.NumberAxis("Stash Size");
            horiAxis.setAutoRangeIncludesZero(false);

            XYPlot plot = new XYPlot(dataCollection, horiAxis, vertiAxis, null);
            XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false, true);
            renderer.setUseOutlinePaint(true);
            plot.setRenderer(renderer);
            renderer.setSeriesPaint(0, Color.blue);
            // This copies the renderer's default shape for series 1 onto series 0 before series 1
            // is given LastShape. Swapping these two lines would give series 0 the cross as well.
            renderer.setSeriesShape(0, renderer.lookupSeriesShape(1));
            renderer.setSeriesShape(1, LastShape);

            String title = "Projected Weekly Luminosity";
            JFreeChart chart = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, plot, true);

            TextTitle subtitle = new TextTitle("store " + shot[0] + "-" + last);
            subtitle.setFont(new Font("SansSerif", Font.PLAIN, 14));
            subtitle.setPosition(RectangleEdge.TOP);
            subtitle.setPaint(Color.red);
            subtitle.setPadding(new RectangleInsets(UnitType.RELATIVE, 0.05, 0.05, 0.05, 0.05));
            subtitle.setVerticalAlignment(VerticalAlignment.BOTTOM);
            subtitle.setHorizontalAlignment(HorizontalAlignment.RIGHT);

            chart.addSubtitle(subtitle);

            String fileName = "plot_77_WeeklyLuminosity2.png";
            generatePNGPlot(fileName, chart);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        pt("end of w78,weekly luminosity");
    }


    /*************************************************************
     Fitted luminosity integrated over 15 hrs, per store:
     L(t) = L0 * exp(-t / (B + C1 * t^C2))
     L0..........Initial store luminosity (column 175)
     B...........Fit contribution  Beam lifetime (column 176)
     C1..........Fit contribution  (column 177)
     C2..........Fit contribution  Exponent (column 178)
     Note: If the integrated luminosity > 30000 then drop store
      *************************************************************/
    public void create_w79_fitIntagretedLum()
    {
        int[]                   bothShot;
        double                  intLum;    // for integrated luminosity
        CachedResultSet         rs;
        CachedResultSet         rs_new;
        double                  v175;
        double                  v176;
        double                  v177;
        double                  v178;
        double                  v1;
        double                  v4;
        

        pt("create w79, begin fit integrated luminosity vs store number, col 175,176,177,178, (1,4) vs 0 , using real store setup time");
        
        bothShot = getBothShot(START_DATE, END_DATE);
        // A zero in either slot skips both queries and the plot.
        if( bothShot[0] != 0 && bothShot[1] != 0 )
        {
            try
            {
                String cell;
                String sql = "select * from " + data_table + " where shot>=" + bothShot[0] + " and shot<=" + bothShot[1]
                        + " and (column=175 or column=176 or column=177 or column=178 or column=1 or column=4)" + " and cell!='' order by shot";

                rs = ADBS.executeQuery(sql);

                String sql_new = "select * from " + corrected_table + " where shot>=" + bothShot[0] + " and shot<=" + bothShot[1]
                        + " and (column=175 or column=176 or column=177 or column=178 or column=1 or column=4)" + " and cell!='' order by shot";

                rs_new = ADBS.executeQuery(sql_new);

                double cellValue = 0;

                TreeMap<Integer, Double> value175 = new TreeMap<Integer, Double>();
                TreeMap<Integer, Double> value176 = new TreeMap<Integer, Double>();
                TreeMap<Integer, Double> value177 = new TreeMap<Integer, Double>();
                TreeMap<Integer, Double> value178 = new TreeMap<Integer, Double>();
                TreeMap<Integer, Double> value1 = new TreeMap<Integer, Double>();
                TreeMap<Integer, Double> value4 = new TreeMap<Integer, Double>();
                
                // The series is auto-sorted by shot, and duplicate x values are allowed.
                XYSeries series = new XYSeries("Fit Integrated Luminosity in 15 hrs", true, true);

                SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                while( rs != null && rs.next() )
                {
                    int ashot = rs.getInt("shot");
                    cell = rs.getString("cell");
                    int column = rs.getInt("column");

                    // Only cells without lowercase letters are kept. A cell with uppercase letters
                    // still reaches the parse, and any parse failure ends the whole plot through
                    // the catch.
                    if( !cell.equals(cell.toUpperCase()) ) continue; // skip has letter cell

                    // Date columns become epoch seconds so that they can be stored in the same
                    // Double maps as the numeric columns.
                    if( column == 1 || column == 4 ) // turn date to second
                    {
                        cellValue = format.parse(cell).getTime() / 1000.0;
                    } else
                    {
                        // assume it's a number
                        cellValue = Double.parseDouble(cell);
                    }

                    // put the value into corresponding treemap
                    switch(column)
                    {
                        case 175:
                            value175.put(ashot, cellValue);
                            break;
                        case 176:
                            value176.put(ashot, cellValue);
                            break;
                        case 177:
                            value177.put(ashot, cellValue);
                            break;
                        case 178:
                            value178.put(ashot, cellValue);
                            break;
                        case 1:
                            value1.put(ashot, cellValue);
                            break;
                        case 4:
                            value4.put(ashot, cellValue);
                            break;
                    }
                }
                rs.close();

                while( rs_new != null && rs_new.next() )
                {
                    int ashot = rs_new.getInt("shot");
                    int column = rs_new.getInt("column");
                    cell = rs_new.getString("cell");

                    if( !cell.equals(cell.toUpperCase()) ) continue; // skip has letter cell

                    if( column == 1 || column == 4 ) // turn date to second
                    {
                        cellValue = format.parse(cell).getTime() / 1000.0;
                    } else
                    {
                        // assume it's a number
                        cellValue = Double.parseDouble(cell);
                    }

                    // put the value into corresponding treemap
                    // override original table if has repalce data
                    switch(column)
                    {
                        case 175:
                            value175.put(ashot, cellValue);
                            break;
                        case 176:
                            value176.put(ashot, cellValue);
                            break;
                        case 177:
                            value177.put(ashot, cellValue);
                            break;
                        case 178:
                            value178.put(ashot, cellValue);
                            break;
                        case 1:
                            value1.put(ashot, cellValue);
                            break;
                        case 4:
                            value4.put(ashot, cellValue);
                            break;
                    }
                }

                // use last store as seperate series
                int last = value175.lastKey();
                // last is the smallest of the six highest shots, so it may be lower than the
                // highest shot in value175.
                last = Math.min(last, value176.lastKey());
                last = Math.min(last, value177.lastKey());
                last = Math.min(last, value178.lastKey());
                last = Math.min(last, value1.lastKey());
                last = Math.min(last, value4.lastKey());

                // The series is sorted, and duplicate x values are not allowed.
                XYSeries series_last = new XYSeries("Last Store "+last, true, false);

                double L0;
                double B;

                double C1;
                double C2;

                double fitLum;

                intLum = 0;
                double lastLumCalc = 0;
                double tLast = 0;  // previous time step

                double shotSetupTime = 0;
                double tStore = 15;        // store population time 15 hrs
                
                for(int i : value175.keySet())
                {
                    // A shot missing any of the six columns after the merge is only logged and
                    // does not appear in either series.
                    if( value175.get(i) != null
                     && value176.get(i) != null 
                     && value177.get(i) != null 
                     && value178.get(i) != null 
                     && value1.get(i)   != null
                     && value4.get(i)   != null )
                    {
                        v175 = value175.get(i);
                        v176 = value176.get(i);
                        v177 = value177.get(i);
                        v178 = value178.get(i);
                        v1   = value1.get(i);
                        v4   = value4.get(i);
                        
                        L0 = v175;
                        B = v176;
                        C1 = v177;
                        C2 = v178;
                        
                        // Columns 4 and 1 are in seconds, so a difference of 7200 s gives 2 hrs.
                        shotSetupTime = (v4-v1)/3600;  // setup time in hrs
                        
                        // reset for each store
                        intLum = 0.0;
                        lastLumCalc = 0.0;
                        tLast = 0.0;
                        // This is a trapezoid sum over 10-minute steps. tStore*6 gives 90 steps, k
                        // = 0..89, so t runs from 0 to 14.833 hrs. At k = 0, t equals tLast, so
                        // that step adds nothing.
                        for (int k=0;k<tStore*6;k++)
                        {
                              double t=k/6.;
                              
                              fitLum = L0 * Math.exp(-t / (B + C1 * Math.pow(t, C2)) );
                              // formula to calculate integrated luminosity
                              intLum = intLum + (t-tLast)*0.5*(fitLum + lastLumCalc)*3.6;
                              
                              // save previous data
                              lastLumCalc = fitLum;
                              tLast = t;
                        }
                        // take care of last interval t = tStore
                        fitLum = L0 * Math.exp(-tStore / (B + C1 * Math.pow(tStore, C2)) );
                        intLum = intLum + (tStore-tLast)*0.5*(fitLum + lastLumCalc)*3.6/1000;
                        
                        // A store above 30000 is left out of both series, including when it is the
                        // last store.
                        if( intLum > 30000) // drop the unusual data
                        {
                            continue;
                        }
                        // Exactly one shot can match last, so series_last holds at most one point.
                        if( i == last) series_last.add(i, intLum);
                        else series.add(i, intLum);
                    } else
                    {
                        pt("find null " + i);
                    }
                }
                XYSeriesCollection dataCollection = new XYSeriesCollection(series);
                dataCollection.addSeries(series_last);

                NumberAxis vertiAxis = new NumberAxis("Fit Integrated Luminosity in 15 hrs");  // verical axis
                NumberAxis horiAxis = new NumberAxis("Store Number");
                // Store numbers are far from zero, so the axis would otherwise stretch down to 0.
                horiAxis.setAutoRangeIncludesZero(false);
                
                
                XYPlot plot = new XYPlot(dataCollection, horiAxis, vertiAxis, null);
              
                // Points only, with no line, because stores are plotted as separate values.
                XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false, true);  // no line, has shape
                renderer.setUseOutlinePaint(true);
                plot.setRenderer(renderer);

                renderer.setSeriesPaint(0, Color.blue);

                // This must run before series 1 gets LastShape: series 0 takes the shape the
                // renderer would otherwise have given series 1, and the last store then gets the
                // cross.
                renderer.setSeriesShape(0, (renderer.lookupSeriesShape(1)) ); // use differnet shape for last store
                renderer.setSeriesShape(1, LastShape );
                                                      
                // chart title
                String title = "Fit Integrated Luminosity in 15 hrs";

                // Passing true shows a legend with both series names.
                JFreeChart chart = new JFreeChart(title,  JFreeChart.DEFAULT_TITLE_FONT, plot, true);  // legend show

                // subtitle
                TextTitle subtitle = new TextTitle("store " + bothShot[0] + "-" + last);

                // change font
                subtitle.setFont(new Font("SansSerif", Font.PLAIN, 14));
                subtitle.setPosition(RectangleEdge.TOP);
                subtitle.setPaint(Color.red);

                // add some space
                subtitle.setPadding(new RectangleInsets(UnitType.RELATIVE, 0.05, 0.05, 0.05, 0.05));
                subtitle.setVerticalAlignment(VerticalAlignment.BOTTOM);
                subtitle.setHorizontalAlignment(HorizontalAlignment.RIGHT);

                chart.addSubtitle(subtitle);

                String fileName = "plot_79_FitIntegratedLuminosity.png";
                // The PNG is written only if every step above completes. Any exception skips it.
                generatePNGPlot(fileName, chart);

            } catch(Exception ex)
            {
                ex.printStackTrace();
            }
            pt("end of w79,fit integrated luminosity");
        
        } else
        {
            pt("shot[0] = " + bothShot[0]+"    shot[1] = "+bothShot[1]+" fail,abort ... ");
        }
    }
}
