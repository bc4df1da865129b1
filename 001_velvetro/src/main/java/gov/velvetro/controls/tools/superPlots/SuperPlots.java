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






}
