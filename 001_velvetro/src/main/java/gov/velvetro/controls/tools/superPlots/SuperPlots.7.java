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

public class SuperPlots implements DbServer.Constants {

	/**
	 * Shared by every plot: raw readings come from data_table, and rows in corrected_table
	 * override them per shot and column.
	 */
	public static String data_table="tbolsh.new_sda_supertable_IV";
	public static String corrected_table="tbolsh.usr_sda_supertable_IV";
	public static String START_DATE = "10/01/2010";
	public static String END_DATE = "09/30/2011";
	/**
	 * Cross shape that marks the last store in each plot.
	 */
	public static Shape LastShape = ShapeUtilities.createRegularCross(4.2f, 7.4f);
	public static Color ReplaceYellow = Color.magenta.darker();

	private static int[] value = new int[2];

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
}
