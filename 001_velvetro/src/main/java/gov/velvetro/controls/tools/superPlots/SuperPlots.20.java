package gov.velvetro.controls.tools.superPlots;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.text.SimpleDateFormat;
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

	public static String data_table="tbolsh.new_sda_supertable_IV";
	public static String corrected_table="tbolsh.usr_sda_supertable_IV";
    /**
     * Passed to getBothShot, which turns the dates into a shot range. A 0 in either returned bound
     * aborts the plot.
     */
    public static String START_DATE = "10/01/2010";
    public static String END_DATE = "09/30/2011";
    /**
     * Marker shape for the last-store series.
     */
    public static Shape LastShape = ShapeUtilities.createRegularCross(4.2f,7.4f);
    public static Color ReplaceYellow = Color.magenta.darker();
    /**
     * Compared with equals against the renderer's default series paints, so only this exact RGB
     * value is replaced.
     */
    Color yellow   = new Color(255, 255, 85);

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

}
