package gov.velvetro.controls.tools.superPlots;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.text.SimpleDateFormat;
import java.util.Iterator;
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
 * Builds scatter plots of per-store values for the shots between START_DATE and END_DATE and
 * writes them as PNG files. Raw values come from data_table, and corrected_table overrides them.
 */
public class SuperPlots implements DbServer.Constants {
    public static String data_table="tbolsh.new_sda_supertable_IV";
    public static String corrected_table="tbolsh.usr_sda_supertable_IV";
    public static String START_DATE="10/01/2010";
    public static String END_DATE="09/30/2011";
    
    public  static Shape LastShape;
    public static  Color ReplaceYellow;
    
    /**
     * Compared by value against the renderer's default series paints. It is not drawn itself.
     */
    Color yellow   = new Color(255,255,85);
    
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
}
