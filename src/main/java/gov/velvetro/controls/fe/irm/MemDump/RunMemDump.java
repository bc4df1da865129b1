/*
 * Stand-alone entry point: main builds a RunMemDump, whose constructor starts a DataServerThread
 * and then packs and shows a MemDumpFrame.
 */
package gov.velvetro.controls.fe.irm.MemDump;

import gov.velvetro.controls.fe.irm.DataServer.DataServerThread;

import javax.swing.JFrame;

public class RunMemDump  
{


//===========================  CONSTRUCTOR =========================

 
 public RunMemDump() {
     

      DataServerThread data = new DataServerThread(null);
      data.start();

     JFrame frame = new MemDumpFrame();
     frame.pack();
     frame.setVisible(true);

} //end constr


//================================ MAIN ===============================

    public static void main(String args[]) {
       // The instance is not kept; constructing it is enough to launch everything.
       RunMemDump dump = new RunMemDump();
     }

}// end of class RunMemDump
