/*
 * Reads status values from one front-end node over a Device, and up-times for many nodes through
 * NodePollJob or an XML-RPC server. The constructor creates the Device for node numbers of 0x500
 * and above and, above 0x500, reads the up-time block so that rate is set. Each reader opens a
 * socket, fetches memory or a table into the static dataBuffer, closes the socket and formats the
 * bytes. Failures become printed stack traces and fixed fallback text. Because all instances share
 * dataBuffer, period() gives the tick rate only while it still holds the block upTime() read.
 */
package gov.velvetro.controls.fe.irm.NodePoll;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.fe.irm.Classic.Device.Device;
import gov.velvetro.controls.fe.irm.FastTimePlot.ClassBugs;

import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.apache.xmlrpc.XmlRpcClient;

public class NodeInfo {
    int nodeNum=0,cpuType;
    /**
     * Shared by every instance. Each read replaces it with the array the Device returns, and
     * period() depends on its contents.
     */
    static byte[] dataBuffer = new byte[1024];
    StringBuffer sb;
    /**
     * Ticks per second, set by period().
     */
    public double rate;
    public double period;
    Device dp;
     XmlRpcClient xmlrpc=null;
    /**
     * Per-name status codes from the last upTimes() call.
     */
    java.lang.Integer[] status;

   public NodeInfo(){
}


 public NodeInfo(int nodenum){
    if(ClassBugs.isClassBugs()) {
	  ClassBugs.arguments=new Object[1];
	  ClassBugs.arguments[0]=Integer.toHexString(nodenum);
	  ClassBugs.printTrace(getClass(),"NodeInfo");
	  }
    
   // Numbers below 0x500 return without a Device, so the socket-based readers fail into their
   // catch blocks and return their fallbacks.
   if(nodenum<0x500) return;
   try{
       dp = new Device(nodenum);
       dp.setTimeout(10);
       // Exactly 0x500 gets a Device but skips the up-time read, leaving rate at 0.
       if(nodenum>0x500){
          upTime();
		  period=period();
		      }
           dp.closeSockets();
         }
       catch(Exception iox) { iox.printStackTrace();} 
           }


 public void openServer(){
   if(ClassBugs.isClassBugs())  ClassBugs.printTrace(getClass(),"openServer"); 
  try {
   // On failure xmlrpc stays null, and date(String) then shows a dialog and returns "Error".
   xmlrpc = new XmlRpcClient("http://accel-server.example/xmlrpc/Accelerator"); 
  } catch (Exception exc ) {
    exc.printStackTrace();
     JOptionPane.showMessageDialog(null,"XML-RPC Error "+exc,"Error !",JOptionPane.ERROR_MESSAGE);
  }
 }

/** Reads the CPU type of the node.
    */
    public int cpuType(){
     if(ClassBugs.isClassBugs())  ClassBugs.printTrace(getClass(),"cpuType");
     cpuType=0;
 try {  
      dp.openSocket();
      cpuType=dp.cpuType();
      dp.closeSockets();
      // A raw type of 0x18 (24) is reported as 2400; any failure returns 0.
      if(cpuType==0x18) cpuType=cpuType*100;
     }
 catch(Exception e){ System.out.println(e.getMessage());}
    return cpuType;
  }



  /** Reads the date from the node.
    */
   public  String date(){
    if(ClassBugs.isClassBugs()) ClassBugs.printTrace(getClass(),"date");
    StringBuffer sb=new StringBuffer();
   
  try{
     dp.firstIdent.address=0x79c;
     dp.openSocket();
     dataBuffer=dp.getMemory(4);
     dp.closeSockets();
     // Bytes are printed in hex, so a stored 0x12 shows as "12". Month and day below 0xa get a
     // leading zero and the year always gets one, so month 0x3, day 0x15 and year 0x9 give
     // "03/15/09".
     byte year=dataBuffer[1];
     byte month=dataBuffer[2];
     byte day=dataBuffer[3];
     if (month < 0xa) sb.append("0"+Integer.toHexString(month)); else 
                      sb.append(Integer.toHexString(month));
     sb.append("/");
     if (day < 0xa) sb.append("0"+Integer.toHexString(day)); else
                    sb.append(Integer.toHexString(day));
    sb.append("/0"+Integer.toHexString(year));
 }catch(Exception exc){ exc.printStackTrace(); return (new String("NO Date"));}
    return sb.toString();
   }

   
   /**
    * Reads the date through the XML-RPC server.
    *
    * @param node node name
    *
    * @return the date, or an error text
    *
    */
   public  String date(String node){
	  String word;
     if(ClassBugs.isClassBugs())  {
	   ClassBugs.arguments=new Object[1];
	   ClassBugs.arguments[0]=node;
    ClassBugs.printTrace(getClass(),"date");
	   }
    Vector v= new Vector(1);
    java.lang.Object x=null;
    Vector args=new Vector(1);
    // The device name takes characters 5 to 7 of the node name, so shorter names throw before the
    // request is sent.
    args.addElement(new String("G:S"+node.substring(5,8)+"VR")); v.add(args);
   
   Double numb;
   try {
    x=xmlrpc.execute(new String("getReading"),v); 
    x=((Vector)x).elementAt(0);
    x=((Hashtable)x).get("scaled");
    numb=(Double)x;
   }catch(Exception exc){ 
       exc.printStackTrace(); 
         JOptionPane.showMessageDialog(null,"XML-RPC Error "+exc,"Error !",JOptionPane.ERROR_MESSAGE);
         word="Error";
         return word;
     }
   
   if(numb==null) return new String("No Device");
    // The scaled reading is shown as hex digits split into fields: 0x1234567 has seven digits and
    // gives "1/23/4567", while eight digits split 2/2/4.
    word=Integer.toHexString(numb.intValue());
    if(word.length()==7)
        return (new String(word.substring(0,1)+"/"+word.substring(1,3)+"/"+word.substring(3,7)));
	else
	return (new String(word.substring(0,2)+"/"+word.substring(2,4)+"/"+word.substring(4,8)));
      
  }


   /** Gets the up-times of the nodes, in days.
    
    * @param names node names
    *
    * @return up-times, -1.0 for nodes in error
    *
    */
   
   public double[] upTimes(Vector<String> names){
      if(ClassBugs.isClassBugs()) {
	 ClassBugs.arguments=new Object[1];
	 ClassBugs.arguments[0]=names;
	ClassBugs.printTrace(getClass(),"upTimes");
	}
 Vector args = new Vector();
   Vector v= new Vector();
   java.lang.Object x=null;
   double[] upTimes=new double[names.size()];
   Hashtable[] device=new Hashtable[names.size()];
   int k=0,m=0;
    // Copies every name into v, which is what NodePollJob receives. Each reply element is read as
    // a Hashtable holding status, scaled and units.
    NodePollJob nodePollJob=new NodePollJob();
    args.clear();
    v.clear();
    while(k<names.size()){
       v.add(names.elementAt(m++));
	k++;
	  }
    args.add(v);
 
   try {
      x=nodePollJob.getUpTimes(v);
   for(int i=0;i<((Vector)x).size();i++){
     device[i]=(Hashtable)((Vector)x).elementAt(i); 
   }
    }
   catch(Exception exc){
      exc.printStackTrace();
         // If the poll fails, every up-time comes back as 0.0.
         return upTimes;
	}

   status=new Integer[names.size()];
   for(int i=0;i<names.size();i++){
     try {
     try{
     status[i]=(java.lang.Integer)device[i].get("status");
     }catch(NullPointerException e) {status[i]=new Integer(0);continue;}
     if(status[i].intValue()==0){
   	   Double numb=(Double)device[i].get("scaled");
           String units=((String)device[i].get("units")).toUpperCase();
     // Converts to days: 48 in hours gives 2.0, and 172800 in seconds gives 2.0. Other units leave
     // 0.0.
     if(units.indexOf("H")!=-1) upTimes[i]=numb/24;
      if(units.indexOf("SEC")!=-1) upTimes[i]=(numb/3600)/24; 
	 }  else {
	  // A non-zero ACNET status is logged and marked -1.0, as is any failure while reading the
	  // reply.
	  System.err.println("Node "+UpDateButtons.names.elementAt(i)+" error = "+AcnetError.getText(status[i].intValue()));
	  upTimes[i]=-1.0;
	 }
      
      }catch(Exception exc){
       exc.printStackTrace();
       upTimes[i]=-1.0;
       }
     }
    return upTimes;
   }
   
   
/** Reads the node up-time as "days hh:mm.ss".
*/


  public String upTime(){
    if(ClassBugs.isClassBugs()) ClassBugs.printTrace(getClass(),"upTime");
    long totalS=0,totalMi=0,totalH=0,totalDays=0,rH=0,rMi=0,rSe=0;
    try{
     dp.firstIdent.address=0xf00;
     dp.closeSockets();   
    dp.openSocket();
    dataBuffer=dp.getMemory(0x40);
    dp.closeSockets();
    // The tick count is bytes 8 to 11 of the block, most significant first.
    double ticks=
       ((dataBuffer[(8)] & 0xFF) << 24)+
       ((dataBuffer[(9)] & 0xFF) << 16)
       +((dataBuffer[(10)] & 0xFF) << 8)
        +(dataBuffer[(11)] & 0xFF);
           // Sets rate from byte 53 of the same block, so it must run after the read above.
           period();
      if(ClassBugs.isClassBugs()) System.out.println("ticks = "+ticks);
        // The rate is truncated to a whole number before dividing. For example, rate 20 and
        // 1728000 ticks give 86400 s, 1440 min, 24 h and 1 day, so the text is "1 days 00:00.00".
        totalS=(long)ticks/(long)rate;
        totalMi=totalS/60; 
        totalH=totalMi/60;
        totalDays=totalH/24;
        if(totalH>=24) rH=totalH-(totalDays*24);  
	   else rH=totalH;
	if(totalMi>60)   rMi=totalMi-totalH*60;
	  else rMi=totalMi;
	if(totalS>60) rSe=totalS-totalMi*60;
	  else rSe=totalS;
	DecimalFormat f1=new DecimalFormat("00");
	 return (new String(totalDays+" days " + f1.format(rH) + ":" +
                   f1.format(rMi) + "." + f1.format(rSe))); 
         }catch(Exception iox) {
             iox.printStackTrace();
            sb = new StringBuffer("uptime Err: "+ iox);
            JOptionPane.showMessageDialog(null,sb,"Error !",JOptionPane.ERROR_MESSAGE);
            // Any failure shows a dialog and returns "0".
            return "0";
            } 
  }

 /**
  * Uses whatever dataBuffer holds now; a zero byte 53 gives an infinite rate rather than an
  * exception.
  */
 public double period(){
     if(ClassBugs.isClassBugs()) ClassBugs.printTrace(getClass(),"period");
      double tickMs=0;
  try{
      // Half of byte 53 is the tick period in ms; 67.0 is replaced by 66.6. The return value is
      // the rate, 1000/tickMs, e.g. 50 ms gives 20 per second.
      tickMs=(dataBuffer[53] & 0xFF)/2.0;   
      if(tickMs==67.0) tickMs=66.6;
     rate=(1.0/tickMs)*1000.0;
   } catch(Exception iox) { iox.printStackTrace(); return 0.0; }
    
      return rate;
  }

    

   /** Reads the switch settings as a bit string.
    */

   public String switchs(){
     if(ClassBugs.isClassBugs()) ClassBugs.printTrace(getClass(),"switchs");
 try{
     dp.firstIdent.address=0xF66;
     dp.openSocket();
    dataBuffer=dp.getMemory(2);
    dp.closeSockets();
    sb = new StringBuffer("");
    // Walks the first byte from the top bit down, so 0xA5 gives "10100101"; the second byte read
    // is not used.
    int flag=0x80;
    for(int i=0;i<8;i++){
      if((dataBuffer[0]&flag)==0) sb.append("0");
         else  sb.append("1");
      flag=flag>>1;
    }

  }catch(Exception iox) {
     iox.printStackTrace();
     return (new String("No Switch"));
     } 
   return sb.toString();
   }

   
   /** Reads the node location from the PAGEP table.
    */

    public String location() throws Exception {
     
       try{ 
       dp.openSocket();
      dataBuffer=dp.getTable("PAGEP");
       dp.closeSockets();
       // A zero at byte 4 means no location and gives four spaces. Otherwise bytes 4 to 19 become
       // the text in the platform's default charset. Failures are rethrown with a "location err:"
       // prefix.
       if(dataBuffer[4]==0)
        return (new String("    "));
        else
      return (new String(dataBuffer,4,16));
    }catch(Exception iox)  { iox.printStackTrace(); throw new Exception("location err: "+iox);}
  }
   
}//class NodeInfo
