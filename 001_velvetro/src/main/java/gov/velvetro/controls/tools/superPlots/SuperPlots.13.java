package gov.velvetro.controls.tools.superPlots;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.util.Iterator;
import java.util.Set;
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
        public static String corrected_table = "tbolsh.usr_sda_supertable_IV";
	public static String START_DATE="10/01/2010";//2010-10-01
	public static String END_DATE="09/30/2011";
        /**
         * Marks the single last-store point of each column.
         */
        public static Shape LastShape = ShapeUtilities.createRegularCross(4.2f,7.4f);
        public static Color ReplaceYellow = Color.magenta.darker();
        /**
         * Compared against the renderer's assigned paint to detect a hard-to-read yellow.
         */
        Color yellow = new Color(255,255,85);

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
}
