/*
 * Builds two PNG charts of NuMI beam uptime over a date range: integrated percent uptime with
 * cumulative POT against time, and a histogram of POT per supercycle. main takes the range from
 * two command-line dates, or else uses the week ending at today's midnight. It then calls
 * makeThePlots and writes the charts that call left in the static upChart and kvChart fields.
 * makeThePlots walks the range a day at a time, fetching G:E00TOT event times and NuMIPOT readings
 * through MyD44Variable, and keeps a running proton sum across days. Each gap between consecutive
 * events is one supercycle whose POT is the change in that sum; it counts as up when above a cut,
 * and it feeds the series and the histogram.
 */
package gov.velvetro.controls.tools.publicplots;

import gov.velvetro.controls.kerberos.protocol.Init;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.statistics.SimpleHistogramBin;
import org.jfree.data.statistics.SimpleHistogramDataset;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

public class NuMIUptimeLong{



    private static Color fy20color = new Color(142,250,  0);
    private static Color fy21color = new Color(255,  0, 27);
    /**
     * Both hold the class-load time until main assigns them; the per-day "no data" messages print
     * these fields, not the day's window.
     */
    private static Date start = new Date();
    private static Date stop = new Date();

    /**
     * Set by makeThePlots and read through the getters; they stay null if it fails before the
     * chart section.
     */
    private static JFreeChart upChart = null;
    private static JFreeChart kvChart = null;
    private static String NuMIPOT="E:TR101D";

    public static void main(String args[]){
        System.out.println("into NuMIUptimeLong.main()");

        Init.enableKerberosAuthentication();

        if(args.length == 2){
            try{
                // Twelve digits: day, month, two-digit year, hours, minutes, seconds; any other
                // argument count takes the default week.
                SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyHHmmss");
                start = sdf.parse(args[0]);
                stop = sdf.parse(args[1]);
                System.out.println("defined dates "+start+" to "+stop);
            }
            catch(Exception e){
                System.out.println("In exception catch for setting user defined date ");
                e.printStackTrace();
            }
        }
        else{
            try{
                // default: the last week, up to midnight today
                Calendar cl = Calendar.getInstance();
                // The deprecated Date constructor takes years since 1900 and rolls an out-of-range
                // day over, so on the 3rd the start day 3 - 7 = -4 lands seven days earlier in the
                // previous month.
                stop = new Date(cl.get(cl.YEAR)-1900,cl.get(cl.MONTH),cl.get(cl.DATE),0,0);
                start = new Date(cl.get(cl.YEAR)-1900,cl.get(cl.MONTH),cl.get(cl.DATE)-7,0,0);
                System.out.println("default dates "+start+" to "+stop);
            }
            catch(Exception e){
                System.out.println("In exception catch for setting week date ");
                e.printStackTrace();
            }

        }

        try{

            // Runs before the writes because the getters only return what this call stored; each
            // PNG is 600 by 400 pixels.
            makeThePlots(start, stop);
            File upfile= new File("NuMIUpdata.png");
            ChartUtilities.writeChartAsPNG(new FileOutputStream(upfile), 
                                           getUpdataChart() , 600,400);

            File kvfile= new File("NuMIhist.png");
            ChartUtilities.writeChartAsPNG(new FileOutputStream(kvfile), 
                                           getHistogramChart(), 600,400);

        }
        catch(Exception e){
            e.printStackTrace();
        }
        System.out.println("Bye Bye");
        System.exit(0);

    }

    /**
     * If Startmy is not before Endmy the loop is skipped and both charts are built empty, and the
     * title shows the NaN of 0.0/0.
     */
    public static void makeThePlots(Date Startmy, Date Endmy){
        int normalCount=0;

        try{
            TimeSeries series = new TimeSeries("NuMI POT", Second.class);
            TimeSeries updata = new TimeSeries("NuMI Uptime", Second.class);
            TimeSeries modelup = new TimeSeries("Model Uptime", Second.class);

            // generate default plot xlimits and bins...  
            // a bunch of bins out of range for overflow/underflow checking
            SimpleHistogramDataset kvValues = new SimpleHistogramDataset("e12 per supercycle");
            double bmin = 0.0, bmax = 3000.0;
            // width is 30.0, so bin i covers [30i, 30i+30): a delta of 45.0 falls in bin 1, [30,
            // 60).
            double width = (bmax - bmin)/100.0;
            // The underflow bin stops before 0, and the closed overflow bin starts at 3000, the
            // edge the last regular bin leaves out, so no two bins share an edge.
            kvValues.addBin(new SimpleHistogramBin(-10000.0 , bmin, true, false));
            kvValues.addBin(new SimpleHistogramBin(bmax , 1000000000000.00, true, true));
            for(int i=0; i<100; i++){
                double base = bmin + i*width;
                // Each bin leaves out its upper edge, the next base, so neighbouring bins never
                // share an edge value.
                kvValues.addBin(new SimpleHistogramBin(base,bmin+(i+1)*width, true, false));
            }
            // Off means the y values are raw counts, not counts divided by bin width.
            kvValues.setAdjustForBinSize(false);

            // data REQUEST section, fetched one day at a time
            Date endlast = Startmy;
            Date next;
            int totup=0;
            // last carries the running proton sum into the next day so the cumulative curve does
            // not restart at zero.
            double last=0.0;

            while(endlast.compareTo(Endmy) < 0){
                Calendar theday = Calendar.getInstance();
                theday.setTime(endlast);
                // next is the same hour on the following day with minutes and seconds dropped: a
                // 09:30 start gives a first window ending at 09:00 the next day, and later windows
                // run hour to hour.
                next = new Date(theday.get(theday.YEAR)-1900,theday.get(theday.MONTH),theday.get(theday.DATE)+1,theday.get(theday.HOUR_OF_DAY),0);
                
                System.out.println("start last "+endlast+" next "+next);
                //and make sure we take data only up to the requested end date...
                if(next.compareTo(Endmy) > 0)
                    next = Endmy;
                  
                MyD44Variable evt00 = new MyD44Variable();
                MyD44Variable bd = new MyD44Variable();

                System.out.println("fetching data  in range "+endlast+" to "+ next);
                System.out.println("getting datae00 G:E00TOT from EventC");

                try{
                    evt00.fetchOnLineData(endlast,next,"G:E00TOT","EventC");
                }
                catch(Exception e){
                    e.printStackTrace();
                }
                if( evt00.isEmpty() ){
                    System.out.println("Found no data for "+ evt00.getName()+" between "+start+" - "+stop);
                }       

                System.out.println("have "+ evt00.getAllValues(0).length +" $00 events");

                System.out.println("getting data E:TR101D from Clock / Backup");
                // gotit goes false if the POT fetch throws or comes back empty; that day then adds
                // nothing to the sums, series or histogram, though its events still count in
                // normalCount.
                boolean gotit=true;
                try{
                    bd.fetchOnLineData(endlast,next,NuMIPOT,"Backup","e,AE,e,1000");
                }
                catch(Exception e){
                    e.printStackTrace(); 
                    gotit=false;
                }
                System.out.println("have "+ bd.getAllValues(0).length +" NuMIPOT entries");

                if( bd.isEmpty() ){
                    System.out.println("Found no data for "+ bd.getName()+" between "+start+" - "+stop);
                    gotit=false;
                }       
              
                
                //we should have the data or error.  add the array to the prev day if we have one
                
                if(gotit){
                    // protons is a running total that includes the carry-over: last 500 and
                    // readings 3, 4, 5 give 503, 507, 512.
                    double protons[] = new double[bd.getAllValues(0).length];
                    double deltback[] = new double[bd.getAllValues(0).length];
                    long tb[] = new long[bd.getAllValues(0).length];
                    double bdarray[] = bd.getAllValues(0);
                    //pre-load the existing previous day info.
                    protons[0]= bd.getOneValue(0)+last;
                    
                    tb = bd.getAllTimes(0);
                    System.out.println("data from arrays ");
                    for(int i=1; i<bd.getAllValues(0).length;i++){
                        protons[i] =  protons[i-1]+ bdarray[i]; 
                        if(i%10000==0){
                            Date d1= new Date(tb[i]*1000);
                            Date now = new Date();
                            System.out.println( "i "+i+" "+protons[i]+" "+d1+" "+now);
                        }
                    }

                    //this is used for 'last' if we have more running
                    last= protons[bd.getAllValues(0).length-1];   
                    
                    int j0;
                    // Restarts at 1 each day since bd's indices start over with the new fetch.
                    int prevj0=1;
                    int j1;
                    
                    double delta;

                    //preset model curve
                    if(evt00.getAllValues(0).length > 0){
                        // Two points at 85, at the day's first and last event times, draw a flat
                        // reference line.
                        modelup.addOrUpdate(new Second(new Date(evt00.getTime(0)*1000)),85);
                        modelup.addOrUpdate(new Second(new Date(evt00.getTime(evt00.getAllValues(0).length-1)*1000)),85);
                    }

                    double cutval= 20.0;
                    System.out.println("starting the delta loop");
                    // Pairing each event with the one before it gives n - 1 supercycles for n
                    // events; getIndexNearTime is given event seconds scaled to milliseconds.
                    for(int i=1; i<evt00.getAllValues(0).length; i++){
                        j0= bd.getIndexNearTime( 0, evt00.getTime(i-1)*1000,prevj0);
                        j1= bd.getIndexNearTime( 0, evt00.getTime(i)*1000,j0);
                        //each lookup starts from the index matched on the previous pass,
                        //so we don't have to search from zero each time
                        prevj0=j1;
                        if(i%600 ==0)
                            System.out.println("i "+i+" "+j0+" "+j1);
                        if(i%600 ==0){
                            Date d1= new Date(tb[j1]*1000);
                            Date now = new Date(evt00.getTime(i)*1000);
                            System.out.println("totUP "+totup+" "+now+" "+d1);
                        }
                        
                        // The difference of the running sum at two indices is the POT between
                        // them, e.g. 512 - 503 = 9, which counts as up only when strictly above
                        // cutval.
                        delta = protons[j1]-protons[j0];
                        // count the supercycles with beam above the cut
                        if(delta > cutval)
                            totup++;
                        // Points are keyed by Second via addOrUpdate, so two events within one
                        // second keep only the later value.
                        try{
                            series.addOrUpdate(new Second(new Date(evt00.getTime(i)*1000)),protons[j1]/1000.0);
                            // The denominator is every event so far: normalCount 1000, i 200 and
                            // totup 1020 plot 85.0.
                            updata.addOrUpdate(new Second(new Date(evt00.getTime(i)*1000)),100.0*totup/(normalCount+i));
                            kvValues.addObservation(delta);
                        }
                        catch(Exception e){
                            System.out.println("Exception adding data");
                            e.printStackTrace();
                        }
                    }          
                }
                normalCount+=evt00.getAllValues(0).length;
                endlast = next;
                System.out.println("end last "+endlast+" next "+next);
                

            }
            // Uses the full event count, so it can differ slightly from the running curve's last
            // point.
            System.out.println("total up %"+100.0*totup/ (normalCount));
            
            //Graph Section
            
            TimeSeriesCollection dataset = new TimeSeriesCollection(series);
            TimeSeriesCollection uptime = new TimeSeriesCollection(updata);
            // Series 0 is measured uptime and series 1 the model line, which are the indices the
            // paints below use.
            uptime.addSeries(modelup);
            DateAxis domain = new DateAxis("Date");
            NumberAxis range0 = new NumberAxis("Num Protons (e15)");
            NumberAxis range1 = new NumberAxis("Integrated % Uptime");
            // uptime plot on the primary range axis; renderer is set below
            XYPlot plot = new XYPlot(uptime, domain, range1, null);
            
            // draw the uptime curves as lines
            plot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.LINES,new StandardXYToolTipGenerator()));
            XYItemRenderer renderer0 = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,new StandardXYToolTipGenerator());
                           
            // POT dataset on the secondary range axis
            plot.setDataset(1, dataset);
            // The POT dataset gets its own axis so it is not squeezed onto the 0 to 100 percent
            // scale.
            plot.setRangeAxis(1, range0);
            // Assigning the renderer to handle the POT dataset
            plot.setRenderer(1, renderer0);
            // Mapping the dataset to its range axis
            plot.mapDatasetToRangeAxis(1, 1);
            plot.getRenderer().setSeriesPaint(0,fy21color);
            renderer0.setSeriesPaint(0, fy21color);
            plot.getRenderer().setSeriesPaint(1,Color.red);
            range1.setUpperBound(100.0);
            range1.setLowerBound(0.0);

            // One decimal and no forced leading digit: 85.27 prints as 85.3 and 0.5 as .5.
            DecimalFormat df = new DecimalFormat("####.0;-####.0");
            String uptext="NuMI Uptime "+df.format(100.0*totup/(normalCount))+"% ";
            upChart = new JFreeChart( uptext+ Startmy,JFreeChart.DEFAULT_TITLE_FONT, plot, true);

            //then the histogram of POT per supercycle
            NumberAxis potAxis = new NumberAxis("POT (e12) per supercycle");
            // Underflow and overflow bins are still counted but fall outside this 0 to 3000 axis.
            potAxis.setLowerBound(bmin);
            potAxis.setUpperBound(bmax);
            range1 = new NumberAxis("Counts/1e13");
            plot = new XYPlot(kvValues, potAxis, range1, null);
            plot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.LINES,new StandardXYToolTipGenerator()));

            kvChart  = new JFreeChart( "POT/supercycle "+Startmy, JFreeChart.DEFAULT_TITLE_FONT, plot, true);
            
        }
        catch(Exception e){
            System.out.println("In exception catch for NuMI data ");
            e.printStackTrace();
            System.out.println("In exception catch for NuMI data ");
        }
    } 

    /**
     * Return what the last makeThePlots call stored, or null if it never got that far.
     */
    public static JFreeChart getUpdataChart(){
        return upChart;
    }
    public static JFreeChart getHistogramChart(){
        return kvChart;
    }

}
