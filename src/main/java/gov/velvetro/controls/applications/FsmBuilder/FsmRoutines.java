/*
 * Turns numeric arrays into Swing displays and builds, reads and stores timeline buffers made from
 * device readings. The display side converts doubles to bytes for image panels, or to HSB colours
 * for a grid of cells, and keeps one KohonenPanel in a field that later calls reuse. The timeline
 * side runs through TLGgetPlayedEvents and getPlayedEvents. getPlayedModules lists the modules,
 * getEventHoldOff builds a hold-off map from each fetched module block, and resolvePlayedTimeline
 * flattens everything into an array that ends in -99. TLGsavePlayedEvents writes that array up to
 * the -99 as rows of 200 values. Many methods catch any exception, print it and return a default
 * value.
 */
package gov.velvetro.controls.applications.FsmBuilder;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.tools.FsmEmulator.FsmDataBaseHandler;
import gov.velvetro.controls.tools.FsmEmulator.OneShot;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class FsmRoutines
{
	public static final int  TYPECODE = -5;

	/**
	 * Each double is narrowed to a byte, so 200.0 becomes -56 with the same bit pattern.
	 * ImageIcon(byte[]) decodes the bytes as image file data. A non-positive x or y leaves the
	 * scroll pane at its natural size.
	 */
	public JPanel createBinaryPanel(double[] data, int x, int y)
	 {
	  byte[] b = new byte[data.length];

	  for(int i=0;i<b.length;i++) b[i] = (byte)data[i];

	  ImageIcon image = new ImageIcon(b);

	  JPanel panel = new JPanel();
	  JScrollPane scroll = new JScrollPane(new JLabel(image));
	  if(x > 0 && y > 0 ) scroll.setPreferredSize(new Dimension(x,y));
	  panel.add(scroll);

	  return panel;
	 }

	/**
	 * Does the same conversion, but keeps the label so that reload can swap the icon without
	 * rebuilding the panel.
	 */
	public class BinaryPanel extends JPanel
	 {
	  private double[] data = null;
	  private int x = 0, y = 0;
	  private JLabel label = null;

	  public BinaryPanel(double[] data, int x, int y)
	   {
	    this.data   = data;
	    this.x      = x;
	    this.y      = y;

	    setupPanel();
	   }

	  public void setupPanel()
	   {
	    byte[] b = new byte[data.length];

	    for(int i=0;i<b.length;i++) b[i] = (byte)data[i];

	    label = new JLabel(new ImageIcon(b));

	    JScrollPane scroll = new JScrollPane(label);
	    if(x > 0 && y > 0 ) scroll.setPreferredSize(new Dimension(x,y));
	    add(scroll);
	   }

	  /**
	   * Relies on setupPanel having created the label, which the constructor guarantees. Resizing
	   * to the parent's current size and then revalidating lets the layout pick up a new image
	   * size.
	   */
	  public void reload(double[] data)
	   {
	    byte[] b = new byte[data.length];

	    for(int i=0;i<b.length;i++) b[i] = (byte)data[i];

	    label.setIcon(new ImageIcon(b));
	    label.repaint();

	    if(getParent() != null) setPreferredSize(getParent().getSize());

	    revalidate();
	    repaint();
	   }
	 }

	/**
	 * Returns data1 followed by the transformed data2. For example, data1 {1,2}, data2 {0} and
	 * parameter 0 give {1,2,1.0}. A parameter outside 0 to 3 leaves the tail at 0.0.
	 */
	public double[] graph(int parameter, double[] data1, double[] data2)
	 {
	  double[] data = new double[data1.length+data2.length];

	  try
	   {
	    for(int i=0;i<data1.length;i++) data[i] = data1[i];

	    int offset = data1.length;

	    for(int i=0;i<data2.length;i++)
	     {
	      switch(parameter)
	       {
	        case 0: data[offset+i] = Math.cos(data2[i]); break;
	        case 1: data[offset+i] = Math.sin(data2[i]); break;
	        case 2: data[offset+i] = Math.tan(data2[i]); break;
	        case 3: data[offset+i] = Math.atan(data2[i]); break;
	       }
	     }
	   }
	  catch(Exception e) {e.printStackTrace();}

	  return data;
	 }

	/**
	 * Parameter 1 returns the character codes of the text, so 'H' gives 72. Parameter 2 returns
	 * one random value, and any other parameter returns {0.0}.
	 */
	public double[] test(int parameter)
	 {
	  double[] data = { 0.0 };

	  try
	   {
	    if(parameter == 1)
	     {
	      String text = "Hello World";

	      data = new double[text.length()];

	      for(int i=0;i<data.length;i++) data[i] = text.charAt(i);
	     }
	    else
	    if(parameter == 2)
	     {
	      data[0] = Math.random();
	     }
	   }
	  catch(Exception e) {e.printStackTrace();}

	  return data;
	 }

	/**
	 * Parsing starts at the first "connection definition section". If that text is absent,
	 * substring(-1) throws and {64.0} is returned, as it is for any token that does not parse. A
	 * line such as "5: 2:0.5, 3:0.7" splits on ':' into pieces. The piece "0.5, 3" contributes its
	 * text before the comma, and the last piece "0.7" is added whole, so the line yields 0.5 and
	 * 0.7.
	 */
	public double[] SNNSparseNet(String network)
	 {
	  double[] data = { 64.0 };

	  try
	   {
	    Vector v = new Vector();

	    StringTokenizer f = new StringTokenizer(network.substring(network.indexOf("connection definition section")),"\n");

	    while(f.hasMoreTokens())
	     {
	      String line = f.nextToken().trim();

	      int index[] = {line.indexOf(":"),line.indexOf(",")};

	      if(index[0] >=0 && index[1] >=0)
	       {
	        String[] t = line.split(":");

	        for(int i=0;i<t.length;i++)
	         {
	          int j = t[i].indexOf(",");

	          if(j >= 0) v.add(t[i].substring(0,j));
	         }

	        v.add(t[t.length-1]);
	       }
	     }

	    data = new double[v.size()];

	    for(int i=0;i<data.length;i++) data[i] = Double.parseDouble((String)v.get(i));
	   }
	  catch(Exception e) {e.printStackTrace();}

	  return data;
	 }

	/**
	 * A single panel shared by both kohonenPanel overloads; it is replaced only when flag is true
	 * or none exists yet.
	 */
	private KohonenPanel kohonenPanel = null;

	/**
	 * Fills the panel with random weights; the other overload uses the caller's weights without
	 * checking their length against dim.
	 */
	public KohonenPanel kohonenPanel(boolean flag, int[] dim)
	 {
	  if(flag || kohonenPanel == null) kohonenPanel = new KohonenPanel(dim);

	  kohonenPanel.reColor();

	  kohonenPanel.validate();
	  kohonenPanel.repaint();

	 return kohonenPanel;
	 }

	public KohonenPanel kohonenPanel(boolean flag, int[] dim, double[] weights)
	 {
	  if(flag || kohonenPanel == null) kohonenPanel = new KohonenPanel(dim);

	  kohonenPanel.reColor(weights);

	  kohonenPanel.validate();
	  kohonenPanel.repaint();

	 return kohonenPanel;
	 }

	/**
	 * Draws dims[0] columns by dims[1] rows of cells, with dims[2] weights per cell in a flat
	 * array at k + dims[2]*(dims[1]*i + j). Each colour reads the first three weights, so dims[2]
	 * must be at least 3.
	 */
	public class KohonenPanel extends JPanel
	 {
	  private double[] weights = null;
	  private int width = 400;
	  private int height = 400;
	  private int[] dims = null;

	  public KohonenPanel(int[] dim)
	   {
	    dims = dim;
	    setupPanel();
	   }

          private void setupPanel()
           {
	    setLayout(null);
           }

          public int reColor(double[] weights)
           {
	    this.weights = weights;

	    return 1;
           }

          public int reColor()
           {
	    // For example, dims {2,3,3} gives 18 weights, and cell i=1, j=2 starts at index 3*(3*1+2)
	    // = 15.
	    double[] weights = new double[dims[0]*dims[1]*dims[2]];
	    
            for(int i=0;i<dims[0];i++)
             for(int j=0;j<dims[1];j++)
              for(int k=0;k<dims[2];k++)
               weights[k+dims[2]*(dims[1]*i+j)] = Math.random();
            

	    this.weights = weights;

	    return 1;
           }

	  @Override
	  public void paintComponent(Graphics graphics)
	   {
	    super.paintComponent(graphics);

	    drawMap(graphics);
	   }

	  private void drawMap(Graphics graphics)
	   {
	    // Without a parent, the last width and height are kept, starting at 400.
	    Dimension d = (getParent() == null)?null:getParent().getSize();

	    if(d != null) 
	     {
	      width  = d.width;
	      height = d.height;
	     }

	    Graphics2D g = (Graphics2D)graphics;

	    int nx = dims[0];
	    int ny = dims[1];

	    // Integer division sizes the cells, and half the remainder centres the grid. Width 403
	    // with nx 4 gives cells of 100 and an offset of 3/2 = 1.
	    int xOffset    = width%nx/2;
            int yOffset    = height%ny/2;
	    int xDimension = width/nx;
	    int yDimension = height/ny;

	    for(int j=0;j<ny;j++)
	     {
	      for(int i=0;i<nx;i++)
	       {
	        int x = xOffset + xDimension*i;
		int y = yOffset + yDimension*j;

	        g.setColor(Color.black);
	        // The outline is one pixel larger than the cell so that neighbouring outlines overlap,
	        // and the fill is inset by one pixel.
	        g.draw3DRect(x,y,xDimension+1,yDimension+1,true);

	        g.setColor(getColor(i,j));
	        g.fill3DRect(x+1,y+1,xDimension-1,yDimension-1,true);
	       }
	     }
	   }

          /**
           * Stays white until weights exist. n is the column and m the row, matching the index
           * used in reColor.
           */
          private Color getColor(int n, int m)
           {
            if(weights == null) return Color.white;

	    Color c = null;

	    int k = dims[2]*(dims[1]*n+m);

            float[] hsb = new float[dims[2]];
            
            for(int i=0;i<hsb.length;i++) hsb[i] = (float)weights[k+i];

            c = Color.getHSBColor(hsb[0],hsb[1],hsb[2]);

            return c;
           }
	 }

	/**
	 * The input header is 10 values, with the module count at [9]. The output header is data[1],
	 * data[3], the side flag, the count, TYPECODE and the 8 "prm" ints. Each module block has plm
	 * at [8] and evt at [9]. When plm is 0, the whole 10+20*evt block is skipped and no events are
	 * emitted. Otherwise each 20-value event record yields 6 values, followed by plm copied
	 * values. The trailing -99 is the end marker that TLGsavePlayedEvents looks for.
	 */
	private double[] resolvePlayedTimeline(boolean side, double[] data, HashMap mapExtra)
	 {
	  double[] timeline = { 0.0 };

	  try
	   {
            Vector v = new Vector();
	    
	    int offset = 0;
	    int modules = (int)data[9+offset];

	    int[] prm = (int[])mapExtra.get("prm");

	    v.add(data[1+offset]+ "");
	    v.add(data[3+offset]+ "");
	    v.add((side?"1":"0")+ "");
	    v.add(modules+ "");
	    v.add(TYPECODE+ "");
	     
            for(int i=0;i<8;i++) v.add(prm[i] + "");

	    offset += 10;

            for(int i=0;i<modules;i++)
	     {
	      int mod = (int)data[0+offset];
	      int plm = (int)data[8+offset];
	      int evt = (int)data[9+offset];

	      v.add(data[0+offset] + "");
	      v.add(data[2+offset] + "");
	      v.add(data[3+offset] + "");
	      v.add(plm + "");
	      v.add((plm == 0)?"0":""+evt);
	      
	      offset += (plm == 0 ? 10+20*evt : 10);

              for(int j=0;(plm > 0) && (j<evt);j++)
               {
		int tableType = (int)data[0+offset];
		int tableEntry = (int)data[1+offset];
	        String key = "Module:" + mod + "Event:" + tableEntry;

	        // Keys follow getEventHoldOff's format, e.g. "Module:3Event:41". Table types up to 2
	        // and unknown keys get a hold-off of 1.
	        int holdOff = (tableType <= 2) || !mapExtra.containsKey(key) ? 1 : Integer.parseInt((String)mapExtra.get(key));

	        v.add(data[0+offset]  + "");
	        v.add(data[1+offset]  + "");
	        v.add(data[3+offset]  + "");
	        v.add(data[18+offset] + "");
	        v.add(data[19+offset] + "");
	        v.add(holdOff + "");

	        offset += 20;
               }

              for(int j=0;j<plm;j++) { v.add(data[0+offset]+""); offset += 1; }
             }

            v.add(-99 + "");

            timeline = new double[v.size()];

            for(int i=0;i<timeline.length;i++) timeline[i] = Double.parseDouble((String)v.get(i));
	   }
	  catch(Exception e) {e.printStackTrace();}

	  return timeline;
	 }

	/**
	 * Yields one entry per module in timeline order. The entry is the module number only when the
	 * module feeds bytes and has not been listed yet, and 0 otherwise, so modules 5, 5, 7 give {5,
	 * 0, 7}.
	 */
	private double[] getPlayedModules(double[] data)
	 {
	  double[] modules = {0.0}; 

          try
           {
            Vector v = new Vector();

            int offset = 0;
            int numberOfModules = (int)data[9+offset];

	    offset += 10;

	    for(int i=0;i<numberOfModules;i++)
	     {
              int module   = (int)data[0+offset];
              int bytesFed = (int)data[8+offset];
              int eventCnt = (int)data[9+offset];

              v.add((bytesFed == 0 || v.contains(module+"") ?0:module)+"");

	      offset += (10+20*eventCnt+bytesFed);
	     }
	    
	    modules = new double[v.size()];
	    for(int i=0;i<modules.length;i++) modules[i] = Double.parseDouble((String)v.get(i));
	   }

          catch(Exception e) {e.printStackTrace();}

          return modules;
	 }

	/**
	 * mod is one 1900-value module block. mod[0] is the module number, and mod[68] counts 6-value
	 * table lines starting at 70; 18-value records follow the table. For each type-19 line, the
	 * event number is read from its record, and the line's hold-off is raised to the largest
	 * matching event_hold value before being stored as a string.
	 */
	private HashMap getEventHoldOff(HashMap t, double[] mod, int[] event_hold)
	 {
	  try
	   {
            int current = 0;

            int module          = (int)mod[0 + current];
            int numOfTableLines = (int)mod[68 + current];

            int tableOffset = 70 + 6*numOfTableLines;

            current += 70;

            for(int k=0;k<numOfTableLines;k++)
             {
              int tableEntryType = (int)mod[0+current];
              int tableEntryIndex = (int)mod[2+current];

              if(tableEntryType == 19)
               {
                int ev = (int)mod[tableOffset+18*tableEntryIndex+1];
                int ho = (int)mod[5+current];

                for(int m=0;m<event_hold.length/2;m++)
                 {
                  if(ev == event_hold[2*m]) ho = Math.max(ho,event_hold[2*m+1]);
                 }

                 t.put("Module:"+module+"Event:"+ev, ho + "");
               }

              current += 6;
             }
            }
           catch(Exception e) {e.printStackTrace();}

	 return t;
	 }

	/**
	 * Only side 1 maps to true.
	 */
	public double[] TLGgetPlayedEvents(int crate, int side, double[] timeLine, double[] hold_off)
	 {
	  return getPlayedEvents(DaqUser.get(), crate, side==1, timeLine, hold_off);
         }

	public double[] TLGgetPlayedEvents(DaqUser daqUser, int crate, int side, double[] timeLine, double[] hold_off)
	 {
	  return getPlayedEvents(daqUser, crate, side==1, timeLine, hold_off);
         }

	/**
	 * Builds one request "index:0:0:3800:1900" per played module plus a final one for TLGPRM. The
	 * prefix Z or G is chosen by crate == 0, and module numbers are in lowercase hex padded to two
	 * digits, so module 10 becomes "TLGM0a".
	 */
	private double[] getPlayedEvents(DaqUser daqUser, int crate, boolean side, double[] timeLine, double[] hold_off)
	 {
	  double[] timeline = {0.0}; 

	  try
	   {
	    OneShot o = new OneShot(daqUser);

	    double[] modules = getPlayedModules(timeLine);
            Vector v = new Vector();

            for(int i=0;i<modules.length;i++)
             {
	      if(modules[i] > 0)
	       {
    	        String str = Integer.toHexString((int)(modules[i]));
		String[] nodeType = {"Z","G"};
	        v.add(DeviceNameIndex.deviceNameToIndex(nodeType[crate == 0 ? 0 : 1] + ":TLGM" + (modules[i] < 16 ? "0"+str : str)) + ":0:0:3800:1900");
	       }
	     }

	    v.add(DeviceNameIndex.deviceNameToIndex((crate == 0 ? "Z:TLGPRM" : "G:TLGPRM")) + ":0:0:3800:1900");

	    int len = v.size();

	    int[] device = new int[len];
	    int[] loc1   = new int[len];
	    int[] loc2   = new int[len];
	    int[] pos    = new int[len];
	    int[] length = new int[len];

	    for(int i=0;i<len;i++)
	     {
	      String[] str = ((String)(v.get(i))).split(":");

	      device[i] = Integer.parseInt(str[0]);
	      loc1[i]   = Integer.parseInt(str[1]);
	      loc2[i]   = Integer.parseInt(str[2]);
	      pos[i]    = Integer.parseInt(str[3]);
	      length[i] = Integer.parseInt(str[4]);
	     }

	    // The returned data is read as consecutive 1900-value blocks in request order, so the
	    // TLGPRM block is last.
	    int processorPointer = 1900*(len - 1);

            double[] processorData = (double[])( o.retrieveOneShotData(device, loc1, loc2, pos, length)[0]);

            HashMap t = new HashMap();

	    // pairs of (event, hold off) for the events that take a hold off
	    int[] events = {32,33,35,41,42,43,45,46};
	    int[] event_hold = new int[2*events.length];

	    for(int i=0;i<events.length;i++)
             {
	      event_hold[2*i+0] = events[i];
              // Scales by 15 and truncates, so 2.5 becomes 37; hold_off needs at least 8 entries.
              event_hold[2*i+1] = (int)(15*hold_off[i]);
             }

            // c walks the blocks contiguously, which works because modules listed as 0 were never
            // requested.
            int c = 0;

            for(int i=0;i<modules.length;i++)
             {
	      if(modules[i] > 0)
	       {
	        double[] moduleData = new double[1900];

	        for(int j=0;j<moduleData.length;j++) moduleData[j] = processorData[c++];

	        t = getEventHoldOff(t,moduleData,event_hold);
	       }
	     }

	      // The fixed first value is 1 and the last is 0; side picks offset 4 over 3.
	      t.put("prm",new int[] {1, (int)processorData[processorPointer + 600 + (side ? 4:3)],
                                       (int)processorData[processorPointer + 606 + (side ? 4:3)],
                                       (int)processorData[processorPointer + 591],
                                       (int)processorData[processorPointer + 592],
                                       (int)processorData[processorPointer + 595],
                                       (int)processorData[processorPointer + 590],
                                       0});

              timeline = resolvePlayedTimeline(side, timeLine, t);
	     }
	   catch(Exception e) {e.printStackTrace();}

	  return timeline;
	 }

	/**
	 * Keeps everything before the last -99. If there is no -99, or the array is empty, nothing or
	 * an exception results, and the method returns 1 or 0 respectively. Values are narrowed to
	 * short, so anything beyond ±32767 wraps. For example, 450 values become 3 rows, the last
	 * holding 50 values and 150 zeros, all sent in one write.
	 */
	public int TLGsavePlayedEvents(int ti, int sdex, int crrt, double[] data)
	 {
	  int retVal = 0;

	  try
	   {
 	    int el = data.length;

	    while(data[el-1] != -99.0 && el > 1) el--;

	    double[] d = new double[(el-1 < 0 ? 0:el-1)];

            for(int i=0;i<d.length;i++) d[i] = data[i];

	    int iterations = d.length/200 + (d.length%200 == 0 ? 0 : 1);

	    StringBuffer query = new StringBuffer();

	    int cntr = 0;

	    for(int i=0;i<iterations;i++)
	     {
	      // Row columns are ti, the row index, sdex as a short, crrt, 0, and then 200 values.
	      query.append("INSERT INTO LINDEN.TLG_PLACED_EVENTS VALUES (" + ti + "," + i + "," + (short)sdex + "," + crrt + "," + 0); 

	      for(int j=0;j<200;j++) query.append("," + (cntr < d.length ? (int)(short)d[cntr++] :0));

	      query.append(") \n");
	     }

	    FsmDataBaseHandler.write(query.toString());

	    retVal = 1;
	   }

	  catch(Exception e) {e.printStackTrace();}

	  return retVal;
	 }

	/**
	 * The cutoff is now minus days*86400 seconds; the 24L keeps the product in long arithmetic.
	 * Any failure is swallowed, and the method returns 0.
	 */
	public int TLGcleanUpPlayedEvents(int days)
	 {
	  int retVal = 0;

	  try
	   {

	    String query = "DELETE FROM LINDEN.TLG_PLACED_EVENTS WHERE timeID < " 
		+ (int)( (System.currentTimeMillis() - days*24L*3600*1000)/1000L);

	    FsmDataBaseHandler.write(query);

	    retVal = 1;
	   }
	  catch(Exception e) { }

	  return retVal;
	 }

	/**
	 * For type 1, the total starts at 10 and each module adds 11 + [8] + 20*[9], read relative to
	 * the running total. One module with 4 and 2 gives 10+11+4+40 = 65. For type 2, the total
	 * starts at 11 with the count at [10], and each module adds 542 + 22*[29]. Other types return
	 * -1, and an out-of-range read returns the total reached so far.
	 */
	public int TLGgetBufferSize(int type, double[] timeLine)
	 {
	   int bufferSize = -1;

	   try
	    {
	     if(timeLine == null || timeLine.length <= 0) return bufferSize;

	     if(type == 1)
	      {
	       bufferSize = 10;

	       for(int i=0;i<(int)timeLine[9];i++)
	        bufferSize += 11 + (int)timeLine[bufferSize+8] + (int)timeLine[bufferSize+9]*20;
	      }

	     else

	     if(type == 2)
	      {
	       bufferSize = 11;

               for(int i=0;i<(int)timeLine[10];i++)
                bufferSize += 271*2 + (int)timeLine[bufferSize+29]*22;
	      }
	    }
	   catch(Exception e) {}

	   return bufferSize;
	 }
}
