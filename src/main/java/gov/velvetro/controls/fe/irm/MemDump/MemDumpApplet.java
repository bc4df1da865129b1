/*
 * Applet entry point that builds the memory-dump form on itself, fills in sample node, address and
 * size values, and sets a fixed 430 by 270 size with no layout manager.
 */
package gov.velvetro.controls.fe.irm.MemDump;

import java.applet.Applet;

public class MemDumpApplet extends Applet
{
   private static final long serialVersionUID = 1L;

   

    public MemDumpApplet() {
        System.out.println("gothere");
    }

   public void init() {
      AddComponents memdump = new AddComponents(this);
      memdump.init();

        memdump.nodetxt.setText("573");
        memdump.adrstxt.setText("101000");
        memdump.sizetxt.setText("100");
 

        setLayout(null);
        setSize(430,270);

   } //end init

     

}// end of class
