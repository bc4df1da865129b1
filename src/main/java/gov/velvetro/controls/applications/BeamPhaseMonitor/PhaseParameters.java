/*
 * Holds the phase monitor's settings, the collection state of its two buffers and one capture of
 * 36-channel phase data, and moves that capture between a database, text files and a 25000-row
 * table. Named property edits reach the fields through mapName and map, while expand unpacks a
 * flat array of read values into the same fields, and the methods ending in N build device names
 * from the current particle and channel. Database captures come in as flat arrays, pass through
 * scale to be converted and trimmed, and setData turns a flat array into the table whose first
 * column is the mean across channels. saveData and readData choose file or database storage by a
 * type code. Restored reads the outer particle and channel on every call, so changing those fields
 * changes which slots it reads and writes.
 */
package gov.velvetro.controls.applications.BeamPhaseMonitor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

public class PhaseParameters {
    
   /*
    * This class is designed to store all of the phase monitor parameters
    * in a simple convenient storage place. It is also used to store the
    * phase data. Each buffer has its own inner class holding its
    * associated parameters.
    */
   
   static public final String[] PARTICLES = {"Proton","Pbar"};
   static public final String[] SOURCE = {"Internal","External"};
   /**
    * Both buffer classes index this array with statid() + 1, so entry 0 is what a -1 result shows.
    */
   static public final String[] STATUS = {"UNKNOWN","IDLE","PENDING","WRITING","STOPPED","ABORT",
                                           "PENDING-IN PROGRESS", "STOPPED-IN PROGRESS"};
   /**
    * The buffer classes index this array with taskStatus modulo its length.
    */
   static public final String[] TASK = {"TASK-IS-OFF","WAITING-FOR-RESET",
                                         "WAITING-FOR-START-EVENT",
                                         "WAITING-FOR-END-EVENT","SAVING-PHASE-DATA"};
   /**
    * The buffer classes index this array with collid(), which returns 0 to 3.
    */
   static public final String[] COLLECT = {"COLLECT","COLLECT","ABORT","BUSY"};
   static public final String[] TYPES = {"Phase Data"};
   
   /**
    * Database ids below BUFFER1_ID are save slots. name() splits ids at and above it into bands
    * 100 wide (BUFFER2_ID - BUFFER1_ID): 100-199, 200-299, 300-399, then 400 and up.
    */
   static public final int BUFFER1_ID = 100;
   static public final int BUFFER2_ID = 200;
   
   public boolean isOacDriven = true;
   
   /**
    * The name builders treat 0 as proton and any other value as pbar. Restored uses it directly as
    * an array index, so it must be 0 or 1.
    */
   public int particle = 0;
   /**
    * map() keeps this at 1 or 2, which Restored relies on for its 2*(channel-1)+particle index.
    */
   public int channel = 1;
   public int source = 0;
   public int setDelay = 0;
   public double delay = 0;
   public int setAvg = 0;
   public double average = 0;
   /**
    * Average used with the current capture: taken from the stored record when that value is
    * nonzero, otherwise copied from average.
    */
   public double plotAvg = 0;
   public int threshold = 0;
   public int fCount = 0;
   public int dCount = 0;
   public int nBuffers = 3;
   /**
    * Count of valid rows in the last capture passed through scale(), clamped there to 1..25000.
    */
   public int nRows = 25000;
   
   // Buffer parameters
   public BufferOne bufferOne = new BufferOne();
   public BufferTwo bufferTwo = new BufferTwo();
   public Restored restored = new Restored();
   
   /**
    * Table of 25000 rows by 37 columns, with the channel mean in column 0 and channels 1..36 after
    * it. It stays null until setData or setData1 runs, and both save paths quietly do nothing
    * while it is null.
    */
   private double data[][] = null;
   
   /**
    * Builds display names for stored records. Each record from Database.getPhase() is an int[]
    * holding the id, the start and end in seconds, the row count at index 4 and a stored average
    * at index 5. With isSaved true it lists every record with a non-negative id. Otherwise it
    * lists save slots only, those with ids below BUFFER1_ID.
    */
   public String[] getDbNames(boolean isSaved) {
       Vector all = new Vector();
       Vector selected = new Vector();
       
       try {
           // If the query fails, all stays empty. Saved mode then returns an empty array, and slot
           // mode returns 100 empty slots.
           all = Database.getPhase();
       }
       catch(Exception e) {
           e.printStackTrace();
       }
       
       if(isSaved) {
           int size = all.size();
           for(int i = 0; i < size; i++)
           {
               int s[] = (int[])all.get(i);
               if(s[0] >= 0)
                   selected.add(all.get(i));
           }
       }
       else {
           int size = all.size();
           for(int i = 0; i < size; i++)
           {
               int s[] = (int[])all.get(i);
               if(s[0] < BUFFER1_ID)
                   selected.add(all.get(i));
           }
       }
       
       // Slot mode always returns exactly 100 names. For example, with three slot records,
       // positions 0-2 get their names and positions 3-99 read "Empty Slot 4" through "Empty Slot
       // 100".
       String s[] = new String[isSaved?selected.size():100];
       
       for(int i = 0; i < s.length; i++)
       {
           if(isSaved) {
               int[] set = (int[])selected.get(i);
               // Record times are stored in seconds and are multiplied by 1000 to give the
               // milliseconds Date expects.
               s[i] = name(set[0],(long)set[1]*1000,(long)set[2]*1000);
           }
           else {
               int[] set = i<selected.size()?(int[])selected.get(i):null;
               s[i] = (i<selected.size())?name(set[0],(long)set[1]*1000,(long)set[2]*1000):("Empty Slot " + (i+1));
           }
       }
       return s;
   }

   /**
    * Picks a prefix from the id band, appends the start and end dates as formatted by
    * GenericPanel.date, then removes spaces and turns colons into dashes so the result can serve
    * as a file name. For example, id 7 gives a name starting "Slot7deg_", and id 250 gives one
    * starting "ProtonBuffer2_deg_". getId matches names against this output, so changing the
    * format changes lookups too.
    */
   public String name(int set, long start, long end)
   {
       String n = new String((set < BUFFER1_ID)?("Slot" + (0 + set) + "deg_"):
                             (set < BUFFER2_ID)?("ProtonBuffer1_deg_"):
                             (set < (BUFFER2_ID + (BUFFER2_ID - BUFFER1_ID)))?("ProtonBuffer2_deg_"):
                             (set < (BUFFER2_ID + (BUFFER2_ID - BUFFER1_ID) + (BUFFER2_ID - BUFFER1_ID)))?("PbarBuffer1_deg_"):
                             ("PbarBuffer2_deg_"));
       n = n.concat(GenericPanel.date(1,new Date(start)));
       n = n.concat("_" + GenericPanel.date(1,new Date(end)));
       n = n.replaceAll(" ","");
       n = n.replaceAll(":","-");
       return n;
   }

   /**
    * Here set is a position in the record list, not a record id. The id is read from the record
    * and used to fetch and scale the data. If the lookup throws, the error is printed and the
    * empty array is returned.
    */
   public double[] getDbData(int set)
   {
       double d[] = new double[0];
       try {
           int[] s = (int[])Database.getPhase().get(set);
           int si = s[0];
           int nRows = s[4];
           // A stored average of 0 means none was recorded, so the current setting is used
           // instead.
           plotAvg = (s[5]==0)?average:((double)s[5]);
           
           d = Database.getPhaseData(si);
           d = scale(si,nRows,d);
       }
       catch(Exception e) {
           e.printStackTrace();
       }
       return d;
   }
   
   /**
    * Expects d to hold 36 blocks of 25000 values, one block per channel. Only buffer captures (si
    * >= BUFFER1_ID) are sign-converted and passed through OneShot scaling under the dataN(1) name;
    * slot data is used as stored. The rows are then trimmed or rotated according to nRows.
    */
   private double[] scale(int si,int nRows,double[] d)
   {
       if(si >= BUFFER1_ID)
           try {
               OneShot o = new OneShot(null);
               int size = d.length;
               String[] names = {dataN(1)};
               int[] nk = {12};
               // Values above 2^31 have 2^32 subtracted, so 4294967295 becomes -1, while 2^31
               // itself stays unchanged.
               double factor = Math.pow(2.0,31.0);
               double two = 2.0*factor;
               
               // Convert unsigned 32-bit values to signed
               for(int i = 0; i < d.length; i++)
                   d[i] = (d[i]>factor)?(d[i]-two):(d[i]);
               
               // If the OneShot call throws, the error is printed and d keeps its sign-converted
               // values.
               d = o.retrieveScaledData(size,names,nk,d);
           } 
           catch(Exception e) {
               e.printStackTrace();
           }
       
       // A row count of 0 means a full capture. For example, 0 gives 25000, 1200 gives 1200 and
       // 30000 gives 25000.
       this.nRows = (nRows == 0)?25000:((nRows<25000)?(nRows):(25000));
       if(nRows != 0)
       {
           if(nRows <= 25000)
           {
               // Zeroes the rows past the valid count in every channel block, so with nRows 1200,
               // rows 1200-24999 of each of the 36 blocks become 0.
               for(int k = 0; k < 36; k++)
                   for(int i = nRows; i < 25000; i++)
                       d[i+25000*k] = 0;
           }
           else
           {
               // For counts above 25000, each block is rotated by nRows - 65536 rows. For example,
               // nRows 70000 gives an offset of 4464, so output row 0 takes input row 4464 and
               // output row 20536 wraps to input row 0.
               int g2b_2 = nRows - 65536;
               double[] ds = new double[d.length];
               for(int k = 0; k < 36; k++)
                   for(int i = 0; i < 25000; i++)
                       ds[i+25000*k] = d[(i+g2b_2)%25000 + 25000*k];
               
               d = ds;
           }
       }
       
       return d;
   }
   
   /**
    * Reads d1 as 36 channel blocks of 25000 values. Column j of row i takes d1[i + (j-1)*25000],
    * and column 0 takes avg(d1, i). d1 must hold at least 900000 values.
    */
   public void setData(double[] d1)
   {
       data = new double[25000][36+1];
       for(int j = 0; j < data[0].length; j++)
           for(int i = 0; i < 25000; i++)
               data[i][j] = (j == 0)?(avg(d1,i)):(d1[i + (j-1)*25000]);
   }
   
   /**
    * Same table as setData, but it reads d1 row by row, with the 36 channels of row i at d1[i*36]
    * through d1[i*36+35].
    */
   public void setData1(double[] d1)
   {
       data = new double[25000][36+1];
       for(int i = 0; i < 25000; i++)
           for(int j = 0; j < data[0].length; j++)
               data[i][j] = (j == 0)?avg(d1,i):d1[i*36 + j - 1];
   }
   
   /**
    * Mean of the 36 channel blocks at row k, read in the block layout that setData uses.
    */
   private double avg(double[] d,int k)
   {
       double sum = 0;
       for(int i = 0; i < 36; i++)
           sum += d[k + i*25000];
       
       return (sum/(double)36);
   }
   
   public double[][] getData() {
       return data;
   }

   /**
    * Type 0 writes a text file and type 1 writes a database record. Any other type writes nothing
    * but still returns true, so true only means nothing threw.
    */
   public boolean saveData(int type,String fileName,int set,long start,long end) throws Exception {
       try {
           switch(type)
           {
               case 0:
                   saveFile(fileName);
                   break;
               case 1:
                   saveDataBase(set,start,end);
                   break;
           }
       }
       catch(Exception e) {
           throw e;
       }
       return true;
   }
   
    /**
     * Returns the trimmed text after the last backslash. For example, "C:\data\run.txt" gives
     * "run.txt". A name with no backslash comes back trimmed, and one that is empty or only
     * backslashes comes back unchanged. Forward slashes are not split.
     */
    public String reducePath(String fileName)
    {
        String s = fileName;
        StringTokenizer st = new StringTokenizer(fileName,"\\");
        while(st.hasMoreTokens())
        {
            s = st.nextToken().trim();
        }
        return s;
    }
    
    /**
     * Writes channels 1-36 of each row as space-separated numbers, one row per line, without the
     * mean column. It works in 25 passes of 1000 rows, which together cover the 25000 rows.
     */
    private void saveFile(String fileName) throws Exception {
       try {
           if(data == null)
               return;
           File f = new File(fileName);
           PrintStream p = null;
           FileOutputStream f2 = null;
           StringBuffer b;
           int jad = 25;
           for(int j = 0; j < jad; j++)
           {
               b = new StringBuffer(15000);
               for(int i = 0; i < 1000; i++)
               {
                   for(int k = 0; k < 36; k++)
                       b.append(" " + data[i+j*1000][k+1]);
                   
                   b.append("\n");
               }
               // The stream opens in append mode on every pass, so any earlier contents of the
               // file are kept ahead of the new rows. println also adds a blank line after each
               // pass, which readFile's tokenizer skips.
               f2 = new FileOutputStream(f,true);
               p = new PrintStream(f2);
               p.println(b.toString());
               p.close();
           }
       }
       catch(Exception e) {
           throw e;
       }
   }
   
   /**
    * Flattens columns 1-36 row by row into 900000 values, then writes the record header followed
    * by the data under the same set id.
    */
   private void saveDataBase(int set,long start,long end) throws Exception {
       try {
           if(data == null)
               return;
           double[] d = new double[25000*36];
           int ind = 0;
           for(int i = 0; i < 25000; i++)
               for(int k = 0; k < 36; k++)
                   d[ind++] = data[i][k+1];
           
           // Start and end arrive in milliseconds and are stored as whole seconds by integer
           // division.
           Database.setPhase(set,(int)(start/1000),(int)(end/1000),4500,0);
           Database.setPhaseData(set,d);
       }
       catch(Exception e) {
           throw e;
       }
   }

   /**
    * Type 0 reads a text file and type 1 looks up a database record by display name. Any other
    * type reads nothing but still returns true.
    */
   public boolean readData(int type,String fileName) throws Exception {
       try {
           switch(type)
           {
               case 0:
                   readFile(fileName);
                   break;
               case 1:
                   readDataBase(fileName);
                   break;
           }
       }
       catch(Exception e) {
           throw e;
       }
       return true;
   }
   
    /**
     * Parses up to 900000 numbers from a text file in 25 passes and hands the flat array to
     * setData. Each pass reads at most 36000 chunks of 16 bytes before tokenizing, so the whole
     * file need not sit in one buffer at once.
     */
    private void readFile(String fileName) throws Exception {
       try {
           File f = new File(fileName);
           FileInputStream f2 = new FileInputStream(f);
           StringTokenizer st;
           String ss;
           int i2 = 0;
           byte[] bb = new byte[16];
           StringBuffer b;
           String rest = "";
           double[] dd = new double[25000*36];
           int jad = 25;
           for(int j = 0; j < jad; j++)
           {
               int len,count = 0;
               b = new StringBuffer(rest);
               while((count++ < 36000) && ((len=f2.read(bb)) != -1))
                   b.append(new String(bb, 0, len));
               
               ss = b.toString();
               // A number cut at the end of a pass is carried over to the next pass.
               int cut = (j < jad - 1)?(Math.max(ss.lastIndexOf(' '),ss.lastIndexOf('\n')) + 1):(ss.length());
               rest = ss.substring(cut);
               ss = ss.substring(0,cut);
               st = new StringTokenizer(ss," \n");
               while(st.hasMoreTokens())
               {
                   try {
                       // The index advances before parsing, so an unparsable token leaves 0 in its
                       // slot and later values keep their positions.
                       dd[i2++] = Double.parseDouble(st.nextToken().trim());
                   }
                   catch(Exception e) {
                   }
               }
           }
           
           f2.close();
           
           // A file carries no stored average, so the plot uses the current setting.
           plotAvg = average;
           setData(dd);
       }
       catch(Exception e) {
           throw e;
       }
   }
   
   /**
    * Resolves the display name to an id through getId, then finds that record for its row count
    * and stored average, and scales and loads the data the same way getDbData does.
    */
   private void readDataBase(String fileName) throws Exception {
       try {
           int ind = 0;
           double s[];
           Vector all = Database.getPhase();
           int si = getId(fileName);
           for(int i = 0; i < all.size(); i++)
           {
               int[] i1 = (int[])all.get(i);
               // When several records share the id, the last one wins. When none match, ind stays
               // 0 and the first record's header is used.
               ind = (i1[0] == si)?i:(ind);
           }

           int[] i2 = (int[])all.get(ind);
           s = Database.getPhaseData(si);
           int nRows = i2[4];
           double[] dd = scale(si,nRows,s);
           plotAvg = (i2[5]==0)?average:((double)i2[5]);
           setData(dd);
       }
       catch(Exception e) {
           throw e;
       }
   }
   
   /**
    * Compares fileName with name() for every record and returns the id of the last match, or 0 if
    * nothing matches.
    */
   private int getId(String fileName) throws Exception {
       int s = 0;
       try {
           Vector all = Database.getPhase();
           for(int i = 0; i < all.size(); i++)
           {
               int[] i1 = (int[])all.get(i);
               s = fileName.equals(name(i1[0],(long)i1[1]*1000,(long)i1[2]*1000))?(i1[0]):(s);
           }

       }
       catch(Exception e) {
           throw e;
       }
       return s;
   }
   
   /**
    * Unpacks 19 values in a fixed order: six settings, then seven for buffer one (status, enable,
    * auto, start event and delay, stop event and delay), then six for buffer two. If the array is
    * shorter, the resulting exception is printed and the fields assigned before it keep their new
    * values.
    */
   public void expand(double[] s)
   {
       try {
           int i = 0;
           source = (int)s[i++];
           setDelay = (int)s[i++];
           delay = s[i++];
           setAvg = (int)s[i++];
           average = s[i++];
           plotAvg = average;
           threshold = (int)s[i++];
           bufferOne.status = (int)s[i++];
           // enableR and enable both come from the same element; only the second read advances i.
           bufferOne.enableR = ((int)s[i+0]) > 0? true:false;
           bufferOne.enable = ((int)s[i++]) > 0? true:false;
           // Auto-arm is on only when the value is at least 2. For example, 2.0 gives true, while
           // 1.0 and 1.5 give false because the cast truncates 0.5 to 0.
           bufferOne.autoArm = (int)Math.max(s[i++] - 1,0) > 0? true:false;
           bufferOne.startEvent = (int)s[i++];
           bufferOne.startDelay = (int)s[i++];
           bufferOne.stopEvent = (int)s[i++];
           bufferOne.stopDelay = (int)s[i++];
           bufferTwo.status = (int)s[i++];
           bufferTwo.enableR = ((int)s[i+0]) > 0? true:false;
           bufferTwo.enable = ((int)s[i++]) > 0? true:false;
           bufferTwo.autoArm = (int)Math.max(s[i++] - 1,0) > 0? true:false;
           bufferTwo.startEvent = (int)s[i++];
           bufferTwo.startDelay = (int)s[i++];
           bufferTwo.stopCond = (int)s[i++];
       }
       catch(Exception e) {
           e.printStackTrace();
       }
   }
   
   /**
    * Combines channel and particle into the name stem. For example, channel 2 with particle 1
    * gives "T:L2A".
    */
   private String channelPrefix()
   {
       return "T:L".concat("" + channel).concat((particle == 0)?"P":"A");
   }
   
   /**
    * sourceN, delayN and averageN depend only on particle, so they name the same device for both
    * channels.
    */
   public String sourceN()
   {
       return (particle==0)?"T:LPSRC":"T:LASRC";
   }
   
   public String delayN()
   {
       return (particle==0)?"T:LPREV":"T:LAREV";
   }
   
   public String averageN()
   {
       return (particle==0)?"T:LPAVG":"T:LAAVG";
   }
   
   public String thresholdN()
   {
       return channelPrefix() + "MIN";
   }
   
   /**
    * For example, channel 1, proton, buffer 1 gives "T:L1PMB1". scale() uses this name with buffer
    * 1 for the OneShot scaling.
    */
   public String dataN(int buffer)
   {
       return channelPrefix() + "MB".concat("" + buffer);
   }
   
   public String addrN(int buffer)
   {
       return channelPrefix() + "MP".concat("" + buffer);
   }
   
   public String b1statN()
   {
       return channelPrefix() + "BF1";
   }
   
   public String b1enabN()
   {
       return channelPrefix() + "EN1";
   }
   
   /**
    * Like b2arN, this name ignores the channel and varies only with particle.
    */
   public String b1arN()
   {
       return "G:PHAS" + ((particle == 0)?"B":"A") + "1";
   }
   
   public String b1staEN()
   {
       return channelPrefix() + "BE1";
   }
   
   public String b1staDN()
   {
       return channelPrefix() + "BD1";
   }
   
   public String b1stoEN()
   {
       return channelPrefix() + "EE1";
   }
   
   public String b1stoDN()
   {
       return channelPrefix() + "ED1";
   }
   
   public String b2statN()
   {
       return channelPrefix() + "BF2";
   }
   
   public String b2enabN()
   {
       return channelPrefix() + "EN2";
   }
   
   public String b2staEN()
   {
       return channelPrefix() + "BE2";
   }
   
   public String b2staDN()
   {
       return channelPrefix() + "BD2";
   }
   
   public String b2stopN()
   {
       return channelPrefix() + "LMT";
   }
   
   public String b2arN()
   {
       return "G:PHAS" + ((particle == 0)?"B":"A") + "2";
   }

   /**
    * Returns the 1-based position of the first name that prop starts with, or 0 when none match.
    * The match is by prefix and stops at the first hit, so "Auto2Box" gives 17 (0x11). Any
    * reordering of the array shifts every case in map().
    */
   public int mapName(String prop)
   {   
           int field = 0;
           String[] FIELD_NAMES = {"Particle","Channel","Source","Delay","Average",
           "Threshold","nBuffers",
           "Enable1","Auto1","Type1","StartEvent1","StartDelay1","StopEvent1","StopDelay1","CondSet",
           "Enable2","Auto2","Type2","StartEvent2","StartDelay2","StopCond",
           "Collect1","Collect2","Path","Destination"};
           boolean found = false;
           int i = 0;
           while(!found && i < FIELD_NAMES.length)
           {
               found = prop.startsWith(FIELD_NAMES[i]);
               field = (found)?(i+1):(field);
               i++;
           }
   
           return field;
   }
    
   /**
    * Parse errors from Integer.parseInt are not caught here and reach the caller.
    */
   public void map(String prop,String value)
   {
       switch(mapName(prop))
       {
           case 0x01:
               particle = Integer.parseInt(value);
               break;
           case 0x02:
               channel = Integer.parseInt(value);
               // Values other than 1 and 2 fold to (channel%2)+1. For example, 3 gives 2, and both
               // 4 and 0 give 1.
               boolean bb = (channel == 1) || (channel == 2);
               channel = bb?channel:((channel%2)+1);
               break;
           case 0x03:
               source = Integer.parseInt(value);
               break;
           case 0x04:
               setDelay = Integer.parseInt(value);
               break;
           case 0x05:
               setAvg = Integer.parseInt(value);
               break;
           case 0x06:
               threshold = Integer.parseInt(value);
               break;
           case 0x07:
               nBuffers = Integer.parseInt(value);
               break;
           case 0x08:
               // The enable and auto flags flip on each call, whatever the value string holds.
               bufferOne.enable = !bufferOne.enable;
               break;
           case 0x09:
               bufferOne.autoArm = !bufferOne.autoArm;
               break;
           case 0x0a:
               bufferOne.dataType = Integer.parseInt(value);
               break;
           case 0x0b:
               // Event codes arrive as hex text, so "4d" is stored as 77.
               bufferOne.startEvent = Integer.parseInt(value,16);
               // A hand-edited start or stop value clears condSet to 0, so the buffer no longer
               // claims a preset.
               bufferOne.condSet = 0;
               break;
           case 0x0c:
               bufferOne.startDelay = Integer.parseInt(value);
               bufferOne.condSet = 0;
               break;
           case 0x0d:
               bufferOne.stopEvent = Integer.parseInt(value,16);
               bufferOne.condSet = 0;
               break;
           case 0x0e:
               bufferOne.stopDelay = Integer.parseInt(value);
               bufferOne.condSet = 0;
               break;
           case 0x0f:
               // Choosing a preset copies its row from CONDITIONS over all four start and stop
               // values. A value outside 0-4 throws in setCond.
               bufferOne.condSet = Integer.parseInt(value);
               bufferOne.setCond();
               break;
           case 0x10:
               bufferTwo.enable = !bufferTwo.enable;
               break;
           case 0x11:
               bufferTwo.autoArm = !bufferTwo.autoArm;
               break;
           case 0x12:
               bufferTwo.dataType = Integer.parseInt(value);
               break;
           case 0x13:
               bufferTwo.startEvent = Integer.parseInt(value,16);
               break;
           case 0x14:
               bufferTwo.startDelay = Integer.parseInt(value);
               break;
           case 0x15:
               bufferTwo.stopCond = Integer.parseInt(value);
               break;
           // Collect1, Collect2 and Path match but change nothing, and Destination (25) has no
           // case at all.
           case 0x16:
               break;
           case 0x17:
               break;
           case 0x18:
               break;
       }
   }
   
   /**
    * Returns an empty string when collection may proceed, or else the message to show. Unknown
    * buffer numbers always pass.
    */
   public String sanityCheck(boolean onlyRt,int buffer)
   {
       String s = "";
       
       switch(buffer)
       {
           case 1:
               // Buffer one needs a preset unless onlyRt is set.
               s = ((onlyRt || (bufferOne.condSet != 0)))?(s):("Select Start/Stop Conditions");
               // A collection in progress replaces any earlier message.
               s = (!bufferOne.enableR)?(s):("Phase Data Collection In Progress");
               break;
           case 2:
               s = (!bufferTwo.enableR)?(s):("Phase Data Collection In Progress");
               break;
       }
       
       return s;
   }
   

   // Class to contain buffer parameters
   public class BufferOne {
       /**
        * Rows are indexed by condSet. Columns hold the row number, start event, start delay, stop
        * event and stop delay, and row 0 is all zero.
        */
       public final int CONDITIONS[][] = {{0x00,0x00,   0,0x00,   0},
                                   {0x01,0x4d,0x0a,0x7c,0x0a},
                                   {0x02,0x40,0x0a,0x7b,0x0a},
                                   {0x03,0x42,0x0a,0x45,0x0a},
                                   {0x04,0x6d,0x0a,0x44,0x0a}};
       
       /**
        * Labels for the CONDITIONS rows, in the same order.
        */
       public final String[] NAMES = {"","Proton Injection","Pbar Injection","Tev Ramp","Tev Deceleration"};
       
       // Buffer 1 variables
       public boolean enableR = false;
       /**
        * enableR is the read-back state set by expand() and drives status, collect and
        * sanityCheck. enable is the setting toggled by map().
        */
       public boolean enable = false;
       public boolean autoArm = false;
       
       public int collect = 0;
       public int dataType = 0;
       
       public int startEvent = 0;
       public int startDelay = 0;
       public int stopEvent = 0;
       public int stopDelay = 0;
       /**
        * Selected CONDITIONS row; 0 means the start and stop values were set by hand.
        */
       public int condSet = 0;
       
       public int status = 0x00;
       public int taskStatus = 0x00;
       public int taskValue = 0;
       
       public long start = 0;
       public long end = 0;
       
       public String name = "";
       
       public BufferOne()
       {
       }
       
       // Index into STATUS, offset by one
       public int statid()
       {
           int stat = -1;
           // The mapping is idle for (off, 0), abort for (off, 1), pending for (on, 0), writing
           // for (on, 1) and stopped for (on, 2). Any other combination stays -1, which shows as
           // UNKNOWN.
           stat = (!enableR && (status == 0))?(0):(stat);
           stat = (!enableR && (status == 1))?(4):(stat);
           stat = (enableR && (status == 0))?(1):(stat);
           stat = (enableR && (status == 1))?(2):(stat);
           stat = (enableR && (status == 2))?(3):(stat);
           return stat;
       }
       
       // Index into COLLECT
       public int collid()
       {
           // Gives 1 (COLLECT) when not running and waiting for the start event, 2 (ABORT) when
           // running and waiting for start or end, and 3 (BUSY) when running and saving, otherwise
           // 0.
           int col = 0;
           col = (!enableR && (taskStatus == 2))?(1):(col);
           col = (enableR && ((taskStatus == 2) || (taskStatus == 3)))?(2):(col);
           col = (enableR && (taskStatus == 4))?(3):(col);
           return col;
       }
       
       public String status() {
           return STATUS[statid() + 1];
       }
       
       public String taskStatus()
       {
           // taskValue is negated while waiting for the end event, so -12 there shows as 12.
           int v = (taskStatus==2)?(taskValue):((taskStatus==3)?(-taskValue):(taskValue));
           String s = TASK[taskStatus%TASK.length];
           String v2 = (((taskStatus==2)&&(enableR))?" Sec(s)":((taskStatus==3)?" Sec(s) ":((taskStatus==4)?" Writes Remaining ":"")));
           // The count is appended while running and waiting for the start, while waiting for the
           // end, or while saving. For example, taskStatus 4 with taskValue 3 gives
           // "SAVING-PHASE-DATA ..... 3 Writes Remaining ".
           return (((taskStatus==2) && (enableR)) || (taskStatus==3) || (taskStatus==4))?(s + " ..... " + v + v2):(s);
       }
       
       public String collect() {
           return COLLECT[collid()];
       }
       
       public String name()
       {
           // Stores the name in the name field as well as returning it. The prefix is "deg_" for
           // dataType 0 and "rms_" for anything else, and the dates are cleaned the same way as in
           // the outer name().
           this.name = new String((dataType==0)?"deg_":"rms_");
           name = name.concat(GenericPanel.date(1,new Date(start)));
           name = name.concat("_" + GenericPanel.date(1,new Date(end)));
           name = name.replaceAll(" ","");
           name = name.replaceAll(":","-");
           return name;
       }

       /**
        * Requires condSet in 0-4. Row 0 resets all four values to 0.
        */
       public void setCond()
       {
           this.startEvent = CONDITIONS[condSet][1];
           this.startDelay = CONDITIONS[condSet][2];
           this.stopEvent = CONDITIONS[condSet][3];
           this.stopDelay = CONDITIONS[condSet][4];
       }
   }
   
   /**
    * Shares BufferOne's state model but has one stopCond in place of a stop event and delay, and
    * has no presets. sanityCheck tests only enableR for it.
    */
   public class BufferTwo {
       public final int EVENTS[] = {0x41,0x42,0x43,0x44,0x45,0x6d};
       
       // Buffer 2 variables
       public boolean enableR = false;
       public boolean enable = false;
       public boolean autoArm = false;
       
       public int collect = 0;
       public int dataType = 0;
       
       public int startEvent = 0;
       public int startDelay = 0;
       /**
        * Filled by expand() and by the "StopCond" property in map().
        */
       public int stopCond = 0;
       
       public int status = 0x00;
       public int taskStatus = 0x00;
       public int taskValue = 0;
       
       public long start = 0;
       public long end = 0;
       
       public String name = "";
       
       public BufferTwo()
       {
       }
       
       // Index into STATUS, offset by one
       public int statid()
       {
           // Same mapping as BufferOne.statid.
           int stat = -1;
           stat = (!enableR && (status == 0))?(0):(stat);
           stat = (!enableR && (status == 1))?(4):(stat);
           stat = (enableR && (status == 0))?(1):(stat);
           stat = (enableR && (status == 1))?(2):(stat);
           stat = (enableR && (status == 2))?(3):(stat);
           return stat;
       }
       
       // Index into COLLECT
       public int collid()
       {
           int col = 0;
           col = (!enableR && (taskStatus == 2))?(1):(col);
           col = (enableR && ((taskStatus == 2) || (taskStatus == 3)))?(2):(col);
           col = (enableR && (taskStatus == 4))?(3):(col);
           return col;
       }
       
       public String status() {
           return STATUS[statid() + 1];
       }
       
       public String taskStatus()
       {
           // As in BufferOne, the value is negated while waiting for the end event.
           int v = (taskStatus==2)?(taskValue):((taskStatus==3)?(-taskValue):(taskValue));
           String s;
           String v2 = (((taskStatus==2)&&(enableR))?" Sec(s)":((taskStatus==3)?" Sec(s) ":((taskStatus==4)?" Writes Remaining":"")));
           s = TASK[taskStatus%TASK.length];
           return (((taskStatus==2) && (enableR)) || (taskStatus==3) || (taskStatus==4))?(s + " ..... " + v + v2):(s);
       }
       
       public String collect() {
           return COLLECT[collid()];
       }
       
       public String name()
       {
           this.name = new String((dataType==0)?"deg_":"rms_");
           name = name.concat(GenericPanel.date(1,new Date(start)));
           name = name.concat("_" + GenericPanel.date(1,new Date(end)));
           name = name.replaceAll(" ","");
           name = name.replaceAll(":","-");
           return name;
       }

       
   }
   
   /**
    * Remembered device values, per particle or per channel and particle. The methods read and
    * write through the outer particle and channel at call time, which must be 0-1 and 1-2
    * respectively.
    */
   public class Restored {
       /**
        * src, rev and avg keep two entries, indexed by particle alone.
        */
       private int[] src = {1,1};
       private int[] rev = {4518,1269};
       private int[] avg = {4192,4192};
       /**
        * The arrays from min onward keep four entries, indexed by 2*(channel-1)+particle.
        */
       private int[] min = {45,551,0,0};
       private int[] en1 = {0,0,0,0};
       private int[] ar1 = {0,0,0,0};
       private int[] be1 = {66,66,0,0};
       private int[] bd1 = {0,0,0,0};
       private int[] ee1 = {69,69,0,0};
       private int[] ed1 = {1000,1000,0,0};
       private int[] en2 = {0,0,0,0};
       private int[] ar2 = {0,0,0,0};
       private int[] be2 = {77,77,0,0};
       private int[] bd2 = {1000,1000,0,0};
       private int[] lmt = {30,30,0,0};
       
       public Restored()
       {
       }
       
       public int src() {
           return src[particle];   
       }
       
       public int rev() {
           return rev[particle];
       }
       
       public int avg() {
           return avg[particle];
       }
       
       public int min() {
           // For example, channel 2 with particle 1 gives index 3, and channel 1 with proton gives
           // index 0.
           return min[2*(channel-1) + particle];
       }
       
       public int en1() {
           return en1[2*(channel-1) + particle];
       }
       
       public int ar1() {
           return ar1[2*(channel-1) + particle];
       }
       
       public int be1() {
           return be1[2*(channel-1) + particle];
       }
       
       public int bd1() {
           return bd1[2*(channel-1) + particle];
       }

       public int ee1() {
           return ee1[2*(channel-1) + particle];
       }
       
       public int ed1() {
           return ed1[2*(channel-1) + particle];
       }

       public int en2() {
           return en2[2*(channel-1) + particle];
       }
       
       public int ar2() {
           return ar2[2*(channel-1) + particle];
       }
       
       public int be2() {
           return be2[2*(channel-1) + particle];
       }
       
       public int bd2() {
           return bd2[2*(channel-1) + particle];
       }

       public int lmt() {
           return lmt[2*(channel-1) + particle];
       }
       
       /**
        * The setters write to the same slot that the matching getter reads under the current
        * particle and channel.
        */
       public void src(int v) {
           src[particle] = v;
       }
       
       public void rev(int v) {
           rev[particle] = v;
       }
       
       public void avg(int v) {
           avg[particle] = v;
       }
       
       public void min(int v) {
           min[2*(channel-1) + particle] = v;
       }
       
       public void en1(int v) {
           en1[2*(channel-1) + particle] = v;
       }
       
       public void ar1(int v) {
           ar1[2*(channel-1) + particle] = v;
       }
       
       public void be1(int v) {
           be1[2*(channel-1) + particle] = v;
       }
       
       public void bd1(int v) {
           bd1[2*(channel-1) + particle] = v;
       }
       
       public void ee1(int v) {
           ee1[2*(channel-1) + particle] = v;
       }
       
       public void ed1(int v) {
           ed1[2*(channel-1) + particle] = v;
       }
       
       public void en2(int v) {
           en2[2*(channel-1) + particle] = v;
       }
       
       public void ar2(int v) {
           ar2[2*(channel-1) + particle] = v;
       }
       
       public void be2(int v) {
           be2[2*(channel-1) + particle] = v;
       }
       
       public void bd2(int v) {
           bd2[2*(channel-1) + particle] = v;
       }
       
       public void lmt(int v) {
           lmt[2*(channel-1) + particle] = v;
       }
   }
   
}
