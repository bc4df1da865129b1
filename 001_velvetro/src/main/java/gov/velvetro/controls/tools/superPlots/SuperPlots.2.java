package gov.velvetro.controls.tools.superPlots;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.util.TreeMap;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.HorizontalAlignment;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.VerticalAlignment;
import org.jfree.util.ShapeUtilities;
import org.jfree.util.UnitType;

/**
 * Builds one PNG chart per method from a supertable column across the shots in
 * START_DATE..END_DATE. Each method reads data_table first and corrected_table second, so a
 * corrected value replaces the raw value for the same shot.
 */
public class SuperPlots implements DbServer.Constants {
	private static boolean classBugs = true; // print debugging message for this
	
	public static String data_table = "plotuser.new_sda_supertable_IV";
	public static String corrected_table = "plotuser.usr_sda_supertable_IV";
	public static String START_DATE = "10/01/2010";
	public static String END_DATE = "09/30/2011";
	/**
	 * Marker for the most recent store. Series 1 is painted with series 0's colour, so only this
	 * shape sets the last point apart.
	 */
	public static Shape LastShape = ShapeUtilities.createRegularCross(4.2f,7.4f);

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
			CachedResultSet rs = (CachedResultSet)ADBS.executeQuery(sql);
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
			rs = (CachedResultSet) ADBS.executeQuery(sql_new);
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
			CachedResultSet rs = (CachedResultSet)ADBS.executeQuery(sql);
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
			
			rs = (CachedResultSet) ADBS.executeQuery(sql_new);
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
			CachedResultSet rs = (CachedResultSet)ADBS.executeQuery(sql);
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
			
			rs = (CachedResultSet) ADBS.executeQuery(sql_new);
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
			CachedResultSet rs = (CachedResultSet)ADBS.executeQuery(sql);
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
			
			rs = (CachedResultSet) ADBS.executeQuery(sql_new);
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
			CachedResultSet rs = (CachedResultSet)ADBS.executeQuery(sql);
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
			
			rs = (CachedResultSet) ADBS.executeQuery(sql_new);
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
}
