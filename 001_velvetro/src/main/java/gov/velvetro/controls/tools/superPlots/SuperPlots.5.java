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

public class SuperPlots implements DbServer.Constants
{
	public     static String       data_table="tbolsh.new_sda_supertable_IV";
	public     static String       corrected_table="tbolsh.usr_sda_supertable_IV";
	public    static String  START_DATE="10/01/2010"; // first day of the plotted period, format "MM/dd/yyyy"
	public static String END_DATE="09/30/2011";   // last day of the plotted period
	public     static Shape LastShape= ShapeUtilities.createRegularCross(4.2f, 7.4f);

	private static int[] value = new  int[2] ;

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

}
