/*
 * Builds one monitor panel: a PlotDisplay with seven SequentialTrace curves (live reading,
 * baseline, baseline ±sigma, reference, reference ±sigma) inside titled Swing panels. setDevice
 * binds the holder to a device, clock event and delay, and sets the x range. compare lets callers
 * pick the holder that matches incoming data. addData drops data of the wrong snapshot kind,
 * optionally reloads the reference set, and rebuilds the four live traces on each array update or
 * each scalar wrap. It then fits the y range and queues points, and setAllYExtrema pads that range
 * and posts y-axis labelling to the Swing event thread through DoYScale. setDevice is expected
 * before addData, since it creates devLabel and the x extrema that addData reuses.
 */
package gov.velvetro.controls.applications.boosterMonitor;

import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.tools.plot.PlotDisplay;
import gov.velvetro.controls.tools.plot.SequentialTrace;
import gov.velvetro.controls.tools.plot.Trace;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

class PlotHolder{
  int id;
  PlotDisplay thePlot;
  JPanel outPanel,inPanel;
  TitledBorder outBorder;
  JPanel labelP;
  JLabel eventLabel, compLabel;

  String deviceName;             //== null means unused
  int npoints;                   //1 for non-array devices
  String clockEventName;
  long clockEventDelay;
  Trace snapData;
  Trace baseData;
  Trace basePSigmaData;
  Trace baseMSigmaData;

  Trace refData;
  Trace refPSigmaData;
  Trace refMSigmaData;
  double[] refSetData;
  double [] refSetSigma;

  /**
   * Number of x slots in the time sweep used for scalar devices (npoints of 1 or less).
   */
  int  maxPoints;
  /**
   * Current sweep position for scalar devices; it advances once per accepted addData call and
   * wraps at maxPoints.
   */
  int lastp;
  /**
   * Set by the constructor and setDevice; addData and compare accept only data whose snapshot flag
   * equals this one.
   */
  boolean snapFlag;
  boolean baselineSetFlag;
  /**
   * Multiplier applied to every sigma value: to live sigmas on each addData call, and to reference
   * sigmas when addRefSet copies them.
   */
  double sigmaFactor;

  /**
   * Fractional positions of the five grid lines, shared by the constructor, DoYScale and
   * setDevice's local copy.
   */
  final double ygrid[]={0.00, 0.25, 0.50, 0.75, 1.0};
  /**
   * Starts as an empty string per grid line; DoYScale skips a grid line whose newly formatted
   * value equals its entry here.
   */
  String [] ylabel;

  boolean sigmaFlag;
  JLabel devLabel;

  /**
   * plotId selects the title number and the background tint; sigmaf selects a "Sigma" title over a
   * "Plot" title.
   */
  public PlotHolder(int plotId, boolean sflag, boolean sigmaf){
    id=plotId;
    snapFlag=sflag;
    sigmaFlag=sigmaf;
    baselineSetFlag=false;
    npoints=0;
    clockEventDelay=0;
    clockEventName=null;
    deviceName=null;
    thePlot=new PlotDisplay();
    thePlot.setSweep(true);  //sweep mode
    sigmaFactor=1.0;

    // create trace objects
    snapData      =new SequentialTrace();
    baseData      =new SequentialTrace();
    basePSigmaData=new SequentialTrace();
    baseMSigmaData=new SequentialTrace();
    refData      =new SequentialTrace();
    refPSigmaData=new SequentialTrace();
    refMSigmaData=new SequentialTrace();

    //set traces colors    
    snapData.setColor(new Color(0,110,0));  //"dark green"
    baseData.setColor(Color.blue);
    basePSigmaData.setColor(Color.red);
    baseMSigmaData.setColor(Color.red);

    refData.setColor(new Color(128,128,128));                   //"gray"
    refPSigmaData.setColor(new Color(0xff,0xff,0x00)); //"yellow"
    refMSigmaData.setColor(new Color(0xff,0xff,0x00)); //"yellow"

    //add to PlotDisplay
    thePlot.addTrace(snapData);
    thePlot.addTrace(baseData);
    thePlot.addTrace(basePSigmaData);
    thePlot.addTrace(baseMSigmaData);
    thePlot.addTrace(refData);
    thePlot.addTrace(refPSigmaData);
    thePlot.addTrace(refMSigmaData);

    maxPoints=1000;
    lastp=0;
    //
    labelP=new JPanel(new FlowLayout());
    outPanel=new JPanel(new BorderLayout());
    inPanel =new JPanel(new BorderLayout());
    thePlot.setPlotBackground(new Color(255,255,255));

    //
    Border line1=BorderFactory.createLineBorder(Color.magenta);
    if(sigmaFlag){
      outBorder=BorderFactory.createTitledBorder(line1,
					       "Sigma "+(new Integer(id)).toString()+": ");
    } else {     //graph
      outBorder=BorderFactory.createTitledBorder(line1,
					       "Plot "+(new Integer(id)).toString()+": ");
    }
    outBorder.setTitleColor(Color.magenta);
    outPanel.setBorder(outBorder);     

    eventLabel=new JLabel(":");
    compLabel=new JLabel("FLAG");
    // Derives a 10-point font with the default label font's family and style; the same font is
    // used for the labels and the border title.
    Font oldFont=eventLabel.getFont();
    String fontName=oldFont.getName();
    int fontStyle=oldFont.getStyle();
    Font newFont=new Font(fontName,fontStyle,10);
    eventLabel.setFont(newFont);
    compLabel.setFont(newFont);
    outBorder.setTitleFont(newFont);

    eventLabel.setForeground(new Color(0,0,0));
    compLabel.setForeground(new Color(0,110,0));
    labelP.add(eventLabel);
    labelP.add(compLabel);

    inPanel.add(labelP,BorderLayout.NORTH);
    inPanel.add(thePlot,BorderLayout.CENTER);
    outPanel.add(inPanel,BorderLayout.CENTER);
    // Applies the initial "comparison OK" colour scheme, which depends on id.
    setCompStatus(true);
    ylabel=new String[ygrid.length];
    for(int j=0;j<ygrid.length;j++) ylabel[j]="";

  }

  public void setSigmaScale(double num)
  {
    sigmaFactor=num;
  }
  public JPanel getMainPanel(){
    return outPanel;
  }
  /**
   * Empties and resets all seven traces, drops the stored reference set, and returns the labels,
   * the baseline flag and the colours to their defaults. Device binding fields are left as they
   * are.
   */
  public void clear(){
    snapData.queueClear(snapData);
    baseData.queueClear(baseData);
    basePSigmaData.queueClear(basePSigmaData);
    baseMSigmaData.queueClear(baseMSigmaData);
    refData.queueClear(refData);
    refPSigmaData.queueClear(refPSigmaData);
    refMSigmaData.queueClear(refMSigmaData);

    snapData.queueReset(snapData);
    baseData.queueReset(baseData);
    basePSigmaData.queueReset(basePSigmaData);
    baseMSigmaData.queueReset(baseMSigmaData);
    refData.queueReset(refData);
    refPSigmaData.queueReset(refPSigmaData);
    refMSigmaData.queueReset(refMSigmaData);

    thePlot.removeNameLabel(snapData);  
    refSetData=null;
    refSetSigma=null;
    eventLabel.setText("");
    eventLabel.setForeground(new Color(0,0,0));
    compLabel.setForeground(new Color(0,110,0));
    baselineSetFlag=false;
    setCompStatus(true);
  }
  public void addToPanel(JPanel panel){
    panel.add(outPanel);
  }
  public void setDeviceNull(){
    deviceName=null;
  }
  /**
   * Rebinding an already bound holder first calls clear(), so old curves and the old reference set
   * do not mix with the new device's data.
   */
  public void setDevice(String name,String cname,long delay,int n,boolean sflag) throws Exception {
    if(deviceName!=null){
      clear();
    }
    deviceName=name;
    clockEventName=cname;
    clockEventDelay=delay;
    npoints=n;
    snapFlag=sflag;

    devLabel=new JLabel(deviceName);
    Font oldFont=devLabel.getFont();
    String fontName=oldFont.getName();
    int fontStyle=oldFont.getStyle();
    Font newFont=new Font(fontName,fontStyle,10);
    devLabel.setFont(newFont);
    thePlot.setNameLabel(snapData,devLabel);

    String stype=new String("Analog/Array");
    if(snapFlag) stype=new String("Snapshot");

    if(sigmaFlag){
      outBorder.setTitle("Sigma "+(new Integer(id)).toString()+":"+stype);
    } else {     //graph
      outBorder.setTitle("Plot "+(new Integer(id)).toString()+":"+stype);
    }
    // The event label reads hex number, name and delay; for example, a lookup result of 31 with
    // delay 500 gives "1f:<name>:500".
    int cnum=ClockEvent.clockEventNameToNumber(clockEventName);
    String cnhex=Integer.toHexString(cnum);
    eventLabel.setText(cnhex+":"+clockEventName+":"+(new Long(clockEventDelay).toString()));

    double[] grid={0.00, 0.25, 0.50, 0.75, 1.0};
    outPanel.updateUI();
    // Array devices map element index to x over 0..npoints, while scalar devices use maxPoints
    // slots swept over time. With npoints=200, the x labels read 0.0, 50.0, 100.0, 150.0 and
    // 200.0.
    if(npoints>1){
      snapData.setXExtrema(0,npoints);
      baseData.setXExtrema(0,npoints);
      basePSigmaData.setXExtrema(0,npoints);
      baseMSigmaData.setXExtrema(0,npoints);
      refData.setXExtrema(0,npoints);
      refPSigmaData.setXExtrema(0,npoints);
      refMSigmaData.setXExtrema(0,npoints);

      for (int i=0;i<grid.length;i++){
	JLabel gxlabel=new JLabel( (new Double(npoints*grid[i])).toString());
	gxlabel.setFont(newFont);
	thePlot.setXLabel(gxlabel,grid[i]);
      }
    } else {
      snapData.setXExtrema(0,maxPoints);
      baseData.setXExtrema(0,maxPoints);
      basePSigmaData.setXExtrema(0,maxPoints);
      baseMSigmaData.setXExtrema(0,maxPoints);
      refData.setXExtrema(0,maxPoints);
      refPSigmaData.setXExtrema(0,maxPoints);
      refMSigmaData.setXExtrema(0,maxPoints);

      for (int i=0;i<grid.length;i++){
	JLabel gxlabel=new JLabel( (new Double(maxPoints*grid[i])).toString() );
	gxlabel.setFont(newFont);
	thePlot.setXLabel(gxlabel,grid[i]);
      }
    }
    // Restarts the scalar sweep at the left edge for a newly bound scalar device.
    if(npoints==1) lastp=0;
  }
  /**
   * Copies rdata and rsig element by element, so rsig must have at least rdata.length entries.
   * Sigma is scaled by the sigmaFactor in force at the time of this call, so a later setSigmaScale
   * does not change an already loaded set.
   */
  public void addRefSet(double[] rdata,double[] rsig){
    if(rdata!=null && rsig!=null){
      refData.queueClear(refData);
      refPSigmaData.queueClear(refPSigmaData);
      refMSigmaData.queueClear(refMSigmaData);

      refData.queueReset(refData);
      refPSigmaData.queueReset(refPSigmaData);
      refMSigmaData.queueReset(refMSigmaData);

      refSetData=new double[rdata.length];
      refSetSigma=new double[rdata.length];
      for(int i=0;i<rdata.length;i++){
	refSetData[i]=rdata[i];
	refSetSigma[i]=rsig[i];
      }
      for(int i=0;i<refSetSigma.length;i++){
	refSetSigma[i]*=sigmaFactor;
      }

      // A single reference value is drawn as flat lines across the whole scalar sweep,
      // 0..maxPoints-1.
      if(rdata.length==1){
	for(int i=0;i<maxPoints;i++){
	  refData.queuePoints(thePlot,1.*i,rdata[0]);
	  refMSigmaData.queuePoints(thePlot,1.*i,rdata[0]-refSetSigma[0]);
	  refPSigmaData.queuePoints(thePlot,1.*i,rdata[0]+refSetSigma[0]);
	}
      } else {
	// For arrays, indices 0..length-2 are plotted and the last element is not drawn; rlen below is
	// reduced the same way to keep the y range consistent.
	for(int i=0;i<rdata.length-1;i++){
	  refData.queuePoints(thePlot,1.*i,rdata[i]);
	  refMSigmaData.queuePoints(thePlot,1.*i,rdata[i]-refSetSigma[i]);
	  refPSigmaData.queuePoints(thePlot,1.*i,rdata[i]+refSetSigma[i]);
	}
      }

      thePlot.setNameLabel(snapData,devLabel);

      double max=0;
      double min=0;
      int rlen=refSetData.length;
      if(refSetData.length>1) rlen--;
      // Both limits start at 0 with fflag false, so the resulting y range always spans zero.
      min=getLowerLimit(false,rlen,refSetData,refSetSigma,min);
      max=getUpperLimit(false,rlen,refSetData,refSetSigma,max);
      setAllYExtrema(min,max);
    } else {
      System.err.println("Error:addRefSet called with null data!");
    }
  }
  /**
   * rdata holds the live reading, bdata the baseline and ddata the per-point sigma. refA and refS,
   * when non-null, replace the reference set before plotting.
   */
  public void addData(double []rdata,double []bdata,double []ddata,
		      double []refA,double []refS,    //refA, refS:ref. set arrays
		      boolean sflag){
    if(snapFlag) {
      if(!sflag) return;
    } else {
      if(sflag) return;
    }
    if(refA!=null) addRefSet(refA,refS);

    // lastp is incremented before use, so the first scalar point after setDevice lands at x=1. On
    // reaching maxPoints it is reset to 0 and the traces are rebuilt.
    if(npoints==1) lastp++;
    // Array data replaces the whole curve on every call, so the four live traces are recreated
    // each time. The reference traces are left in place.
    if( npoints>1 || lastp>=maxPoints){
      lastp=0;
      thePlot.removeTrace(snapData);
      thePlot.removeTrace(baseData);
      thePlot.removeTrace(basePSigmaData);
      thePlot.removeTrace(baseMSigmaData);

      snapData=new SequentialTrace();
      baseData=new SequentialTrace();
      basePSigmaData=new SequentialTrace();
      baseMSigmaData=new SequentialTrace();

      //set traces colors
      snapData.setColor(new Color(0,110,0));  //"dark green"
      baseData.setColor(Color.blue);
      basePSigmaData.setColor(Color.red);
      baseMSigmaData.setColor(Color.red);

      thePlot.addTrace(snapData);
      thePlot.addTrace(baseData);
      thePlot.addTrace(basePSigmaData);
      thePlot.addTrace(baseMSigmaData);

      thePlot.setNameLabel(snapData,devLabel);

      try{
	if(npoints>1){
	  snapData.setXExtrema(0,npoints);
	  baseData.setXExtrema(0,npoints);
	  basePSigmaData.setXExtrema(0,npoints);
	  baseMSigmaData.setXExtrema(0,npoints);
	} else {
	  snapData.setXExtrema(0,maxPoints);
	  baseData.setXExtrema(0,maxPoints);
	  basePSigmaData.setXExtrema(0,maxPoints);
	  baseMSigmaData.setXExtrema(0,maxPoints);
	}
      } catch (Exception e){}
    }

    // Example: baseline 10, sigma 2 and sigmaFactor 1.5 give s=3, an upper band of 13 and a lower
    // band of 7.
    double[] pdata= new double[bdata.length];
    double[] mdata= new double[bdata.length];
    double[] sdata= new double[bdata.length];
    for(int i=0;i<bdata.length;i++){
      sdata[i]=(sigmaFactor)*ddata[i];
      pdata[i]=bdata[i]+sdata[i];
      mdata[i]=bdata[i]-sdata[i];
    }
    double[] nrdata= new double[bdata.length];
    //protect against getting less data than bdata
    //may make a smaller sample relative to refSet!
    int dataLength = bdata.length;
    // When the reading is shorter than the baseline, only its length is plotted and used for the
    // range; a longer reading is cut to bdata.length.
    if (rdata.length < bdata.length){
      dataLength = rdata.length;
      nrdata = new double[rdata.length];
      for (int i=0;i<rdata.length;i++)
	nrdata[i] = rdata[i];
    }
    else {
      for(int i=0;i<nrdata.length;i++){
	nrdata[i]=rdata[i];
      }
    }

    // find y extrema
    double max=0;
    double min=0;
    min=getLowerLimit(true,dataLength,nrdata,null,min);
    max=getUpperLimit(true,dataLength,nrdata,null,max);
    min=getLowerLimit(false,dataLength,bdata,sdata,min);
    max=getUpperLimit(false,dataLength,bdata,sdata,max);
    if(refSetData!=null && refSetSigma!=null){
      int rlen = refSetData.length;
      if(rlen>1) rlen--;
      min=getLowerLimit(false,rlen,refSetData,refSetSigma,min);
      max=getUpperLimit(false,rlen,refSetData,refSetSigma,max);
    }
    setAllYExtrema(min,max);
    double amin=mdata[0];
    double amax=pdata[0];
    if(sigmaFlag){
      for(int i=0;i<pdata.length;i++){
	if(mdata[i]<amin) amin=mdata[i];
	if(pdata[i]>amax) amax=pdata[i];
      }
    }


    if(npoints>1){
      for(int i=0;i<dataLength;i++){
	snapData.queuePoints(thePlot,1.*i,nrdata[i]);
      }
      for(int i=0;i<dataLength;i++){
	baseData.queuePoints(thePlot,1.*i,bdata[i]);
	baseMSigmaData.queuePoints(thePlot,1.*i,mdata[i]);
	basePSigmaData.queuePoints(thePlot,1.*i,pdata[i]);
      }
    } else {
      // Scalar devices use only element 0 of each array, placed at the current sweep position.
      snapData.queuePoints(thePlot,1.*lastp,nrdata[0]);
      baseData.queuePoints(thePlot,1.*lastp,bdata[0]);
      baseMSigmaData.queuePoints(thePlot,1.*lastp,mdata[0]);
      basePSigmaData.queuePoints(thePlot,1.*lastp,pdata[0]);
    }
  }
  
  /**
   * Pads the range by 5% of its width on each side, so 0..100 becomes -5..105; when min equals
   * max, no padding is added. Failures from setYExtrema are printed and labelling still proceeds.
   */
  public void setAllYExtrema(double min,double max){
    double yf=0.10; //extra extrema
    double dm=0.5*yf*(max-min);
    min-=dm;
    max+=dm;
    try{
      snapData.setYExtrema(min,max);
      baseData.setYExtrema(min,max);
      basePSigmaData.setYExtrema(min,max);
      baseMSigmaData.setYExtrema(min,max);
      refData.setYExtrema(min,max);
      refPSigmaData.setYExtrema(min,max);
      refMSigmaData.setYExtrema(min,max);
    } catch (Exception e){
      System.err.println(">>SetYExtrema "+e);
      System.out.println(">>"+"min="+min+" max="+max);
    }
    //labelling Y grid
    try {
      DoYScale yscale=new DoYScale();
      yscale.setExtrema(min,max);
      // Label updates are posted to the Swing event thread rather than applied on the calling
      // thread.
      SwingUtilities.invokeLater(yscale);
    } catch (Exception e){
      e.printStackTrace();
    }
  }

  //---------------------------------------------------------
  private double getLowerLimit(boolean fflag, int len,
			       double [] data, double [] sig,
			       double pmin){
    double min=-1.;
    if(fflag){
      min=data[0];
    } else {
      min=pmin;
    }
    double thresh=0.10;
    double tiny=1.0E-8;
    double sf=0.005;
    for (int i=0;i<len;i++) {
      if(sig==null){
	if(Math.abs(data[i])*sf<tiny){
	  thresh=data[i]-5.*tiny;
	} else {
	  thresh=data[i]-Math.abs(data[i])*sf;
	}
      } else {
	if(Math.abs(sig[i])<tiny){
	  thresh=data[i]-Math.abs(data[i])*sf;
	} else {
	  thresh=data[i]-sig[i]*1.5;
	}
      }
      if(min>thresh) min=thresh;
    }
    return min;
  }
  //---------------------------------------------------------
  private double getUpperLimit(boolean fflag, int len,
			       double[] data, double[] sig,
			       double pmax){
    double max=-1.;
    if(fflag){
      max=data[0];
    } else {
      max=pmax;
    }
    double thresh=0.10;
    double tiny=1.0E-8;
    double sf=0.005;
    for(int i=0;i<len;i++){
      if(sig==null){
	if(Math.abs(data[i])*sf<tiny){
	  thresh=data[i]+5.*tiny;
	} else {
	  thresh=data[i]+Math.abs(data[i])*sf;
	}
      } else {
	if(Math.abs(sig[i])<tiny){
	  thresh=data[i]+Math.abs(data[i])*sf;
	} else {
	  thresh=data[i]+sig[i]*1.5;
	}
      }
      if(max<thresh) max=thresh;
    }
    return max;
  }
  //---------------------------------------------------------
  public boolean compare(String name, String cname, long delay,
			 boolean sflag){
    boolean rvalue=false;
    if(deviceName==null || clockEventName==null) return rvalue;
    if(snapFlag) {
      if(!sflag) return rvalue;
    } else {
      if(sflag) return rvalue;
    }
    if(deviceName.compareTo(name)==0
       && clockEventName.compareTo(cname)==0
       && clockEventDelay==delay ){
      rvalue=true;
    }

    return rvalue;
  }

  /**
   * Tint depends on id, and each component must stay within 0–255 or Color throws; ids 0 to 47
   * satisfy both branches. For example, id 2 gives (237,225,255) when ok and (245,245,207)
   * otherwise, where 42*2/10 is 8 in integer division.
   */
  public void setCompStatus(boolean ok){
    Color bgc=new Color(0xf7-5*id,0xeb-5*id,0xff);
    if(ok){
      compLabel.setForeground(new Color(0,110,0));
    } else {
      bgc=new Color(0xff-5*id,0xff-5*id,0xd7-42*id/10);
      compLabel.setForeground(Color.red);
    }
    inPanel.setBackground(bgc);
    labelP.setBackground(bgc);
    outPanel.setBackground(bgc);
    thePlot.setBackground(bgc);
    outPanel.updateUI();
  }
  /**
   * Acts only on the first call after construction or clear(), turning the event label blue to
   * show that a baseline exists.
   */
  public void baselineSet(){
    if(baselineSetFlag) return;
    baselineSetFlag=true;
    eventLabel.setForeground(new Color(0,0,0xff));
    eventLabel.updateUI();
  }
  // -- inner class to do labels --------------------------------
  class DoYScale implements Runnable {
    double min,max;
    public DoYScale(){
      min=0;
      max=1.0;
    }

    public void run(){
      DecimalFormat fmt1=new DecimalFormat("00.#E0");
      //get standard font
      Font newFont=eventLabel.getFont();
      for (int i=0;i<ygrid.length;i++){
	// Value at each grid fraction, linearly interpolated between the padded min and max.
	String yval=fmt1.format(min+(max-min)*ygrid[i]).toString();
	if(!yval.equals(ylabel[i])){
	  JLabel gylabel=new JLabel( yval );
	  gylabel.setFont(newFont);
	  thePlot.setYLabel(snapData,gylabel,ygrid[i]);
	}
      }
    }
    public void setExtrema(double ymin, double ymax){
      min=ymin;
      max=ymax;
    }
  }
}
