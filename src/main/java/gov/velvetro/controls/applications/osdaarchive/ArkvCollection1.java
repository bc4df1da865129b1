/*
 * Builds a fixed list of D44VarArkvWriter objects chosen by a collection keyword, then polls them
 * forever. main takes the keyword, a top directory path and an optional third argument, and passes
 * the resulting recover flag to every writer. accumulate then walks the list over and over. It
 * skips writers that report they are not ready, ends the whole process as soon as a ready writer's
 * keepGoing returns false, and otherwise calls saveD44DataOnce on that writer. The loop has no
 * exit of its own, so System.exit or an uncaught exception is the only way it stops.
 */
package gov.velvetro.controls.applications.osdaarchive;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ArkvCollection1 {

  /**
   * Filled once by the constructor and only iterated afterwards, so the iterator in accumulate
   * never sees the list change.
   */
  private List<D44VarArkvWriter> writers=null;
  private String filePathTop=""; 

  /**
   *  The first argument points to the collection. The entries are:
   *     Intensities
   *     Emittance
   *     SBD
   *     LumLoss
   *     Other 
   *
   **/
  public ArkvCollection1(String collection, String pathTop, boolean recover){

       // The starting capacity of 10 is only a size hint; groups with more writers simply grow the
       // list.
       writers = new ArrayList<D44VarArkvWriter>(10);
       filePathTop = pathTop;
       System.out.println(" Version 1.17, Feb 10 Afternoon ..  ");
       boolean recoverGaps = recover;
       // Matching is a case-sensitive prefix test, so "Intensities" and "Intens" both select this
       // group but "intensities" falls through to the unrecognized branch.
       if(collection.startsWith("Intens")){
          // Every writer gets the same pathTop and recoverGaps. The other numeric arguments are
          // passed through unchanged and differ only from group to group.
          writers.add(new D44VarArkvWriter("T:IBEAM ",1.0, "Ctrls", pathTop, recoverGaps,  4, 5000));
          writers.add(new D44VarArkvWriter("T:IBEAMB",1.0, "Ctrls", pathTop, recoverGaps, 4, 5000));
          writers.add(new D44VarArkvWriter("T:IBEAMS",1.0, "CDF", pathTop, recoverGaps, 4,5000));
          writers.add(new D44VarArkvWriter("C:FBIANG[1:36]", 1.0, "CDF", pathTop, recoverGaps, 2,20000));
          writers.add(new D44VarArkvWriter("C:FBIPNG[1:36]", 1.0, "CDF", pathTop, recoverGaps, 1,20000));
          writers.add(new D44VarArkvWriter("C:FBIAWG[1:36]", 1.0, "Inst2", pathTop, recoverGaps, 2,20000));
          writers.add(new D44VarArkvWriter("C:FBIPWG[1:36]", 1.0, "Inst2", pathTop, recoverGaps, 1,20000));
	  

       } else if (collection.startsWith("Emitt")) {
          // 1./60. is double division, about 0.0167, whereas the other groups pass 1.0.
          writers.add(new D44VarArkvWriter("T:SLPSH[0:35]",1./60., "Inst1", pathTop, recoverGaps, 5,5000));
          writers.add(new D44VarArkvWriter("T:SLPSV[0:35]",1./60., "Inst1", pathTop, recoverGaps, 5,5000));
          writers.add(new D44VarArkvWriter("T:SLASH[0:35]",1./60., "Inst1", pathTop, recoverGaps, 5, 5000));
          writers.add(new D44VarArkvWriter("T:SLASV[0:35]",1./60., "Inst1", pathTop, recoverGaps,5,5000));
          writers.add(new D44VarArkvWriter("T:SLPCH[0:35]",1./60., "Inst1", pathTop, recoverGaps,4,5000));
          writers.add(new D44VarArkvWriter("T:SLPCV[0:35]",1./60., "Inst1", pathTop, recoverGaps,4,5000));
          writers.add(new D44VarArkvWriter("T:SLACH[0:35]",1./60., "Inst1", pathTop, recoverGaps,4,5000));
          writers.add(new D44VarArkvWriter("T:SLACV[0:35]",1./60., "Inst1", pathTop, recoverGaps,4,5000));
          // This group also includes one SBD-prefixed device alongside the eight SL devices.
          writers.add(new D44VarArkvWriter("T:SBDASS[1:36]",1.0, "CDF", pathTop, recoverGaps, 4, 20000));

       } else if (collection.startsWith("SBD")) {
          writers.add(new D44VarArkvWriter("T:SBDPSS[1:36]", 1.0, "Numi",  pathTop, recoverGaps,4,20000));
          writers.add(new D44VarArkvWriter("T:SBDPIS[1:36]", 1.0, "Inst2", pathTop, recoverGaps,4,20000));
          writers.add(new D44VarArkvWriter("T:SBDAIS[1:36]", 1.0, "Inst2", pathTop, recoverGaps,4,20000));
          writers.add(new D44VarArkvWriter("T:SBDPCS[1:36]", 1.0, "Inst2", pathTop, recoverGaps,4,20000));
          writers.add(new D44VarArkvWriter("T:SBDACS[1:36]", 1.0, "Inst2", pathTop, recoverGaps,4,20000));
          writers.add(new D44VarArkvWriter("T:SBDPWS[1:36]", 1.0, "Inst2", pathTop, recoverGaps,4,20000));
          writers.add(new D44VarArkvWriter("T:SBDAWS[1:36]", 1.0, "Inst2", pathTop, recoverGaps,4,20000));

       } else if (collection.startsWith("LumLoss")) {

          writers.add(new D44VarArkvWriter("T:SVPWR ", 1.0, "Inst2", pathTop, recoverGaps, 2,5000));
          writers.add(new D44VarArkvWriter("T:SHPWR ", 1.0, "Inst2", pathTop, recoverGaps, 2,5000));
          writers.add(new D44VarArkvWriter("C:B0ILUM[1:36]", 1.0, "Inst2", pathTop, recoverGaps, 4,20000));
          writers.add(new D44VarArkvWriter("C:B0PLOS[1:36]", 1.0, "Inst2", pathTop, recoverGaps, 4,20000));
	  writers.add(new D44VarArkvWriter("C:B0PBSM", 1.0, "CDF", pathTop, recoverGaps, 2,5000));
	  writers.add(new D44VarArkvWriter("C:B0PHSM", 1.0, "CDF", pathTop, recoverGaps, 2,5000));
          writers.add(new D44VarArkvWriter("C:B0RAT1", 1.0, "CDF", pathTop, recoverGaps, 2,5000));
          writers.add(new D44VarArkvWriter("C:B0RAT2", 1.0, "CDF", pathTop, recoverGaps, 2,5000));
          writers.add(new D44VarArkvWriter("C:B0RAT3", 1.0, "CDF", pathTop, recoverGaps, 2,5000));
          writers.add(new D44VarArkvWriter("C:B0RAT4", 1.0, "CDF", pathTop, recoverGaps, 2,5000));
          writers.add(new D44VarArkvWriter("C:B0RAT5", 1.0, "CDF", pathTop, recoverGaps, 2,5000));
          writers.add(new D44VarArkvWriter("C:B0RAT6", 1.0, "CDF", pathTop, recoverGaps, 2,5000));
          writers.add(new D44VarArkvWriter("C:SVTX  ", 1.0, "Inst2", pathTop, recoverGaps, 4,5000));
          writers.add(new D44VarArkvWriter("C:SVTWX  ", 1.0, "Inst2", pathTop, recoverGaps, 4,5000));
          writers.add(new D44VarArkvWriter("C:SVTY  ", 1.0, "Inst2", pathTop, recoverGaps, 4,5000));
          writers.add(new D44VarArkvWriter("C:SVTWY  ", 1.0, "Inst2", pathTop, recoverGaps, 4,5000));
	 // TeV BLM monitors 
	 TeVLossMonitorsNames tevlm = new TeVLossMonitorsNames();
          writers.add(new D44VarArkvWriter("T:TUYXBR[0:1]",  1.0, "Inst2", pathTop, recoverGaps, 6,5000));
          writers.add(new D44VarArkvWriter("T:TUYYBR[0:1]",  1.0, "Inst2", pathTop, recoverGaps, 6,5000));
          writers.add(new D44VarArkvWriter("T:TUYYGH[0:1]",  1.0, "Inst2", pathTop, recoverGaps, 6,5000));
          writers.add(new D44VarArkvWriter("T:TUYXWD[0:1]",  1.0, "Inst2", pathTop, recoverGaps, 6,5000));
          writers.add(new D44VarArkvWriter("T:TUYYWD[0:1]",  1.0, "Inst2", pathTop, recoverGaps, 6,5000));
          writers.add(new D44VarArkvWriter("T:TUXXBR[0:1]",  1.0, "Inst2", pathTop, recoverGaps, 6,5000));
          writers.add(new D44VarArkvWriter("T:TUXYBR[0:1]",  1.0, "Inst2", pathTop, recoverGaps, 6,5000));
          writers.add(new D44VarArkvWriter("T:TUXXGH[0:1]",  1.0, "Inst2", pathTop, recoverGaps, 6,5000));
          writers.add(new D44VarArkvWriter("T:TUXXWD[0:1]",  1.0, "Inst2", pathTop, recoverGaps, 6,5000));
          writers.add(new D44VarArkvWriter("T:TUXYWD[0:1]",  1.0, "Inst2", pathTop, recoverGaps, 6,5000));

       } else if (collection.startsWith("Other")) {
       } else {
          System.out.println(" Unrecognized Collection keyword.. Use Intensities, Emittance, LumLoss, or Other");
       }
  }

  /**
   * Runs on the calling thread and does not return unless the writer list is null or empty.
   */
  public void accumulate(){
       boolean forever=true;
       if(writers==null)return;
       if(writers.isEmpty())return;
       while (forever) {
            // A fresh iterator each outer pass restarts the scan from the first writer.
            Iterator<D44VarArkvWriter> itl=writers.iterator();
            while(itl.hasNext()){
              D44VarArkvWriter d44v = itl.next();
	      // Writers that are not ready are skipped without a keepGoing check, so only a ready
	      // writer can stop the process.
	      if(!d44v.areYouReady())continue;
	      // if we come here it means that we can launch right now 
	      if(!d44v.keepGoing()){System.out.println(" Stopping NOW ! "); System.exit(0);}
	      // A false result only prints a warning. The writer stays in the list and is tried again
	      // on the next pass.
	      if(!d44v.saveD44DataOnce()){
                System.out.println(" Warning D44Arkv "+d44v.getACNETName()+"  is stuck ");
	      }
	    }
       }
  }

  static public void main(String args[]){

       // With fewer than two arguments the usage text is printed and the process exits with status
       // 2.
       if(args.length < 2){

          System.out.println(" ArkvCollection 1 requires  at least two arguments: \n");
          System.out.println(" First : Key word corresponding to the list I want to load");
	  System.out.println(" Second : the top directory path where the information will be loaded"); 
	  System.exit(2);
       }
       boolean recov=false;
       // The third argument is lower-cased before the prefix test, so "Recover" or "RECOVERY"
       // turns the flag on. Any other value, or no third argument, leaves it false. Arguments
       // after the third are ignored.
       if(args.length >2){
         if(args[2].toLowerCase().startsWith("recov"))recov=true;
       }
       ArkvCollection1 arkvCollection1=new ArkvCollection1(args[0], args[1], recov);
       // Blocks here for the life of the program.
       arkvCollection1.accumulate();
       
  }
}
