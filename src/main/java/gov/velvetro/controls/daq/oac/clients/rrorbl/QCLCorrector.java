/*
 * Holds six correctorSet entries, each tied to one event byte and carrying 64-slot time and value
 * tables plus a scale factor. A console loop reads an event in hex and a value and passes them to
 * setScaleFact, which updates the matching set.
 */
package gov.velvetro.controls.daq.oac.clients.rrorbl;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class QCLCorrector
{
  private correctorSet[] theSets = new correctorSet[6];  	
  public QCLCorrector( )
  {
    theSets[0] = new correctorSet((byte) 0x29);
    theSets[1] = new correctorSet((byte) 0x21);
    theSets[2] = new correctorSet((byte) 0x2A);
    theSets[3] = new correctorSet((byte) 0x2B);
    theSets[4] = new correctorSet((byte) 0x2D);
    theSets[5] = new correctorSet((byte) 0x23);
  }
  /**
   * Tables start zeroed and the scale factor starts at 1.
   */
  public class correctorSet
  {
    public byte event;
    public double[] times, values;
    public double scaleFactor;
		 public correctorSet( byte evt )
		 {
       event = evt;
       times = new double[64];
       values = new double[64];
       for( int k=0 ; k!=64 ; k++)
       {
         times[k] = 0;
         values[k] = 0;
       }
       scaleFactor = 1.;
		 }
  }
  /**
   * Updates every set whose event equals evt; an evt of zero updates all six.
   */
  public void setScaleFact( byte evt, double value)
  {
  for( int k=0 ; k!= theSets.length ; k++ )
   if( evt == 0 || evt == theSets[k].event )
  theSets[k].scaleFactor = value;  
  }

//   Test main
  public static void main(String[] args) 
  {

    QCLCorrector t1 = new QCLCorrector( );
   
    String line1 ;
    BufferedReader myIn = new BufferedReader( new InputStreamReader( System.in ) );

    for(;;)
    {
      try
      {
    	  System.out.println(" type event.  In hex format only (e.g. 21, 29...)  If = ff, stop ");
        line1 = myIn.readLine();
        // Parsed as hex, so "29" matches the first set and "0" updates every set; the byte cast
        // keeps only the low eight bits.
        int ee =  Integer.parseInt(new String(line1), 16 );
        if( ee == 0xff ) return;
          System.out.println(" For evt 0x"+Integer.toHexString( ee ).toUpperCase()+", type values of scale factor");
		      String line2 = myIn.readLine();
		      double val = Double.parseDouble(line2);
        System.out.println(" value will be "+ val);
        t1.setScaleFact( (byte) ee, val );
     }
     catch(Exception ee){ System.out.println( " Bad input try again..");}
     try
     {
       Thread.currentThread().sleep(1000);
     } catch(Exception ee){}
        
   }
  }
  public static boolean isClassBugs()
  {
    return classBugs;
  }

  public static void setClassBugs(boolean isBugs)
  {
      	classBugs = isBugs;
  }
  public static boolean classBugs = false;
}
