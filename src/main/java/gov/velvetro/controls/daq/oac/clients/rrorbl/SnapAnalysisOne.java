/*
 * Reads numbered snapshot files from a fixed directory one after another, runs the same
 * oneModel1Scan and onePolynomeFit pair on each, and writes one tab-separated row per file to a
 * summary file. Each row holds the file index and then the time, value and scaled quadratic
 * coefficient for the low and the high fit.
 */
package gov.velvetro.controls.daq.oac.clients.rrorbl;

import java.io.FileWriter;
import java.text.DecimalFormat;

public class SnapAnalysisOne {
     
public static void main( String  args []) 
{
  new SnapAnalysisOne();
  oneModel1Scan s1=new oneModel1Scan(2048,720,false);
       
  onePolynomeFit myFitter=new onePolynomeFit();
  
  String dirN="C:\\RRWork\\Data1\\March4\\";
  String fileOutName="SumModel1.txt";
  FileWriter fOut=null;
  
  // If the summary file cannot be opened, the run ends with nothing written.
  try{ fOut=new FileWriter(dirN+fileOutName);}catch(Exception exc){System.out.println(" Could not open output  File, check directory path name "+dirN);return;}
  DecimalFormat nf=new DecimalFormat("#0.000");
  
  String fileN, text=" numFit \t LowT \t LowP \t LowQ \t highT \t highP \t highQ \n ";
  int i=0;
  try{
      // i becomes 1 only after the header is written, so the first file read is VDQ28_null_1.txt.
      fOut.write(text);i=1;}catch(Exception exc){System.out.println(" Could not write header on File ");return;}
  while(i!=1000)
  {
  fileN= "VDQ28_null_"+i+".txt";

  // The same s1 instance is reloaded for every file.
  s1.loadFromFile("C:\\RRWork\\Data1\\March4\\",fileN);
  s1.doFits(myFitter);
  text=" "+i; 
   if(s1.low.isValid)
      {
          text+=" \t "+nf.format(s1.low.tExtr);  
          text+=" \t "+nf.format(s1.low.vExtr);  
          // The scaling keeps small coefficients visible at three decimals: 2.5e-6 prints as
          // 2.500.
          text+=" \t "+nf.format(s1.low.quadCoef*1.0e6);  
      }
      else
          text+=" \t - \t - \t - ";
   if(s1.high.isValid)
      {
          text+=" \t "+nf.format(s1.high.tExtr);  
          text+=" \t "+nf.format(s1.high.vExtr);  
          text+=" \t "+nf.format(s1.high.quadCoef*1.e6);  
      }
      else
          text+=" \t - \t - \t - ";
   
   System.out.println(" Resline "+text);
   text+=" \n";
   try{
   // i advances only after a successful write, and any write failure ends the run.
   fOut.write(text); i++;
   }catch(Exception exc){System.out.println(" Could not write text to fOut.."+exc.toString()); return;}
  
    }
  try{fOut.close();}catch(Exception ee){}
  }
  /**
     * @return Returns the classBugs.
     */
    public static boolean isClassBugs()
    {
        return classBugs;
    }
    /**
     * @param isBugs The classBugs to set.
     */
    public static void setClassBugs(boolean isBugs)
    {
        classBugs = isBugs;
    }
    
     public static boolean classBugs=false;

}
