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
 * Each create_ method reads one or two supertable columns for the stores in START_DATE..END_DATE
 * from data_table, then overlays rows from corrected_table, and writes the result as a PNG chart.
 */
public class SuperPlots implements DbServer.Constants{

	public static String data_table = "plotowner.new_sda_supertable_IV";
	public static String corrected_table = "plotowner.usr_sda_supertable_IV";
	/**
	 * START_DATE and END_DATE give the date range that every plot passes to getBothShot.
	 */
	public static String START_DATE = "10/01/2010";
	public static String END_DATE = "09/30/2011";
	/**
	 * This is the marker for the last store point in every plot.
	 */
	public static Shape LastShape =  ShapeUtilities.createRegularCross(4.2f, 7.4f);
	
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

}
