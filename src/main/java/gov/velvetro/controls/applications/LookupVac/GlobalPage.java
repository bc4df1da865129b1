/*
 * Turns a click on a vacuum page table into device settings, sent together in one setting job.
 * tableControl and avg_kbi start each click with a new static itemControl. They then route by page
 * view, table row and device fields (dev_type, conv, average) through confirmation dialogs. Each
 * confirmed action adds an AcceleratorDevice to itemControl, and controlAction then submits the
 * whole item and waits for the job to finish. The command a device gets comes from
 * parent.interrupt_function, mapped through cnvFcmdControls and commands. Valve controls first
 * look up the valve card with the same average, whose status adds warning text to the question.
 */
package gov.velvetro.controls.applications.LookupVac;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.ModelDisposition;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.Setting;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.scaling.AnalogAlarmScaling;
import gov.velvetro.controls.daq.scaling.BasicControlDefs;
import gov.velvetro.controls.daq.scaling.BasicControlScaling;
import gov.velvetro.controls.daq.scaling.DigitalAlarmScaling;
import gov.velvetro.controls.daq.scaling.DigitalStatusScaling;
import gov.velvetro.controls.daq.scaling.NotDefinedException;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.framework.ApplicationManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * All methods and state here are static; a control sequence works through the static fields below
 * rather than through a GlobalPage instance.
 */
public class GlobalPage extends JFrame {

    // Static definitions

   private static final long serialVersionUID = 1L;
   
   /**
    * Chooses the destination in controlAction: false sends the queued settings to the accelerator,
    * true sends them to the MJRROR model.
    */
   private static boolean mirror = false;
   /**
    * Collects every setting queued during one click. tableControl and avg_kbi replace it with a
    * new empty item before dispatching, and controlAction sends whatever it holds. Methods that
    * call addDevice depend on it already existing.
    */
   static AcceleratorDevicesItem itemControl = null;
   /**
    * Scratch holder for a basic control command value; each method that reads it assigns it first,
    * so a value left from an earlier call is not reused.
    */
   static Integer commandAsInteger;
   /**
    * Identity table used with cnvFcmdControls to turn a function code into a command value. Code 6
    * gives cnvFcmdControls[6]=1 and commands[1]=1, code 7 gives 2, code 4 gives 0, and codes 11
    * and 12 give 3 and 4. Codes index a 13-entry table, so only 0 to 12 are valid.
    */
   static int commands[] = {0, 1, 2, 3, 4};
   // maps an interrupt function code to an index into commands
   static int cnvFcmdControls[] = {0, 0, 1, 2, 0, 0, 1, 2, 0, 0, 0, 3, 4};
   /**
    * Shared dialog buttons: showOptionDialog returns 0 for OK, 1 for Cancel and -1 when the dialog
    * is closed. Passing options[1] as the initial value makes Cancel the default button.
    */
   static Object[] options = {"OK", "Cancel"};

   //********************************** TableControl ************************
   public static void tableControl(DeviceDescription x, VacPage parent, LookupVac frred) {
      // A fresh item per click keeps settings queued by an earlier click from being sent again.
      itemControl = new AcceleratorDevicesItem();
      // View 3 queues nothing and view 4 is the sector valve page; every view other than 3, 4 and
      // 6 is handled by device type in kbiset.
      switch (parent.view) {
         case 3:
            break;
         case 4:
            svlkbi(x, parent, frred);
            break;
         // controls not allowed for average value table
         case 6:
            JOptionPane.showMessageDialog(frred, "No control for average value table",
                                          "If question call Alex Sample, x0100", JOptionPane.INFORMATION_MESSAGE);
            break;
         default:
            kbiset(x, parent, frred);
            break;
      }
      // Runs even when the branch queued nothing or the user cancelled, in which case an empty
      // item is submitted.
      controlAction();
   }

   //****************************  svlkbi ***********************************
   public static void svlkbi(DeviceDescription x, VacPage parant, LookupVac frred) {
      String head = "Sector Valve Page Control";

      // Only manifold (4) and sector (5) valves are controllable here. setRMSV gets 1 or 2, which
      // picks its dialog title and leads to its valve card check.
      switch (x.dev_type) {
         case 4: // manifold valve
            setRMSV(x, parant, frred, 1);
            break;
         case 5: // sector valve
            setRMSV(x, parant, frred, 2);
            break;
         case 6: // beam valve
            JOptionPane.showMessageDialog(frred, "No Control for Beam Valve " + x.dev_name, head,
                                          JOptionPane.INFORMATION_MESSAGE);
            break;
         default:
            JOptionPane.showMessageDialog(frred, "No control for " + x.dev_name, head,
                                          JOptionPane.INFORMATION_MESSAGE);
            break;
      }
   }

   //***************************  avg_kbi   ***********************************
   public static void avg_kbi(int row, int col, VacPage parant, LookupVac frred) {
      // found flags a hit; i is kept after the loops because it indexes the matched house entry
      // passed to globalRow.
      int found = 0, i = 0, j;
      itemControl = new AcceleratorDevicesItem();
      // Table cells are 0-based while line and colf hold 1-based positions, and each entry has two
      // positions (j 0 and 1). Row 4, col 2 matches an entry with line[j]==5 and colf[j]==3, and
      // the first matching entry wins.
      for (i = 0; i < frred.number_in_house; i++) {
         for (j = 0; j < 2; j++) {
            if ((short) (row + 1) == frred.phouse[i].line[j] && (short) (col + 1) == frred.phouse[i].colf[j]) {
               found = 1;
               break;
            }
         }
         if (found == 1)
            break;
      }
      // A click on a cell with no device sends nothing; controlAction is skipped too.
      if (found == 0)
         return;
      int row2;
      // row2 is the roughing pump row moved one step further from zero, so 7 becomes 8 and -3
      // becomes -4. Either of those two rows then triggers the pump control in globalRow.
      if (GlobalPageTextRows.roughing_pump_row < 0)
         row2 = GlobalPageTextRows.roughing_pump_row - 1;
      else
         row2 = GlobalPageTextRows.roughing_pump_row + 1;
      // The 0-based row is compared against the GlobalPageTextRows constants. The matched entry
      // supplies the house label, sector average and device used by the row handler.
      globalRow(row, GlobalPageTextRows.change_house_row, GlobalPageTextRows.upstream_row,
                GlobalPageTextRows.ion_pump_on_row, frred.phouse[i], parant, frred,
                GlobalPageTextRows.downstream_row, GlobalPageTextRows.roughing_pump_row, row2,
                GlobalPageTextRows.air_cmd_row);
      controlAction();
   }

   //*****************************  globalRow **********************************
   public static void globalRow(int row, int change_house_row, int valveF,
                                int ip_row, DeviceDescription d, VacPage parent,
                                LookupVac frred, int valveS, int pump_row,
                                int pump_row2, int i_row) {
      int i = 0;
      int res;
      // Index returned by the dialog: 0 Cancel, 1 On, 2 Off, 3 Reset. The last three are passed to
      // setAVR unchanged as its parameter.
      Object[] cp = {"Cancel", "On", "Off", "Reset"};
      // The house-name row switches the page to another house instead of sending a control, so it
      // returns before anything is queued.
      if (row == change_house_row) {
         for (i = 0; i < frred.number_in_machine; i++) {
            // Compares against the trimmed label. If no title matches, i ends equal to
            // number_in_machine and only a log line results.
            if (frred.hstitle[i].name.contentEquals(d.label.trim())) {
               break;
            }
         }
         if (i != frred.number_in_machine) {
            // The current index and house name are stored first. The house is then read by its
            // number and the page buttons and page data are rebuilt. sub_page resets to 1, and
            // both selectors move to the new house and its first page.
            frred.curr_house_ix = i;
            parent.house = frred.hstitle[frred.curr_house_ix].name;
            frred.ReadHouse(frred.hstitle[frred.curr_house_ix].number + "");
            frred.MakePageButton(frred.curr_house_ix);
            parent.sub_page = 1;
            frred.initPageData();
            frred.house.setSelectedIndex(frred.curr_house_ix);
            frred.page.setSelectedIndex(0);
         } else
            System.out.println("house not found " + d.label);
         return;
      } else if (row == valveF || row == valveS) {
         System.out.println("globalRow valveF valveS= " + valveF + ", " + valveS +
            " command=" + parent.interrupt_function);
         parent.interrupt_function = 1;
         kbiset(d, parent, frred);
         return;
      } else if (row == ip_row) {
         // Only the ion pump average entry (dev_type 29) offers the group control.
         if (d.dev_type != 29)
            return;
         res = JOptionPane.showOptionDialog(frred, "Control all Ion Pumps",
                                            "House/Sector " + d.label.trim(), JOptionPane.DEFAULT_OPTION,
                                            JOptionPane.QUESTION_MESSAGE, null, cp, cp[0]);
         System.out.println("Option selected " + res);
         // res is 0 for Cancel and -1 when the dialog is closed; only On, Off and Reset continue.
         if (res <= 0)
            return;
         setAVR(d, parent, frred, res);
         return;
      } else if (row == pump_row || row == pump_row2) {
         // Roughing pump rows also toggle, based on the current fesd.on state.
         parent.interrupt_function = 1;
         setRIPG(d, parent, frred, "Roughing Pump", "");
         return;
      } else if (row == i_row) {
         // The air row resets only the active valve cards whose average equals this entry's
         // sector.
         resetAir(d.average, true, parent, frred);
      }
   }

   //******************************  mrbl_set  *********************************
   public static void mrbl_set(DeviceDescription d, VacPage parent,
                               LookupVac frred) {
      // Manifold and sector valves share setmrSV. Type 23 goes straight to setRIPG, without the
      // FAST valve check that kbiset makes.
      switch (d.dev_type) {
         case 4: // manifold valves
         case 5: // sector valves
            setmrSV(d, parent, frred);
            break;

         case 10: // ion pump
            setmrIP(d, parent, frred);
            break;
         case 23:
            setRIPG(d, parent, frred, "Page Parameter control", "");
            break;
         default:
            JOptionPane.showMessageDialog(frred, "No control for " + d.dev_name, "Please call Alex Sample, x0100",
                                          JOptionPane.INFORMATION_MESSAGE);
            break;
      }
   }

   //************************ Setting Sector Valve ***************************
   public static void setmrSV(DeviceDescription x, VacPage parant, LookupVac frred) {
      String head = "Sector Valve control";
      String question1 = " Open ";
      String question2 = " Close ";

      /*
       * average 101 marks devices whose control is prohibited on this page
       */

      if (x.average == 101) {
         JOptionPane.showMessageDialog(frred, "No control for " + x.dev_name, "Control Prohibited just on this Page",
                                       JOptionPane.INFORMATION_MESSAGE);
         return;
      }

      // interrupt  setup function for sector valve
      //-------------------------------------------
      switch (parant.interrupt_function) {
         // Function 6 maps through cnvFcmdControls[6]=1 to command 1. Choosing Cancel (index 1)
         // breaks out without queuing anything.
         case 6: // open valve
            if (JOptionPane.showOptionDialog(frred, question1 + x.dev_name + "?",
                                             head, JOptionPane.YES_NO_OPTION,
                                             JOptionPane.QUESTION_MESSAGE, null, options,
                                             options[1]) == 1)
               break;
            commandAsInteger = new Integer(commands[cnvFcmdControls[parant.interrupt_function]]);
            System.out.println("MR line Basic Control " + x.dev_name + " " +
                               BasicControlDefs.commands[commandAsInteger.intValue()].asString());
            itemControl.addDevice(new AcceleratorDevice(x.dev_name,
               3, 0, 0,
               new SettingHolder(commandAsInteger)));
            break;
         // Function 7 gives cnvFcmdControls[7]=2, so command 2 is queued.
         case 7: // close valve
            if (JOptionPane.showOptionDialog(frred, question2 + x.dev_name + "?",
                                             head, JOptionPane.YES_NO_OPTION,
                                             JOptionPane.QUESTION_MESSAGE, null, options,
                                             options[1]) == 1)
               break;
            commandAsInteger = new Integer(commands[cnvFcmdControls[parant.interrupt_function]]);
            System.out.println("MR line Basic Control " + x.dev_name + " " +
                               BasicControlDefs.commands[commandAsInteger.intValue()].asString());
            itemControl.addDevice(new AcceleratorDevice(x.dev_name,
               3, 0, 0,
               new SettingHolder(commandAsInteger)));
            break;
         // show old setting of alarm enable/bypass bits
         case 5:
            setAlarm(x, parant, frred);
            break;
         default:
            JOptionPane.showMessageDialog(frred, "Unrecognized command for " + x.dev_name);
            break;
      }
   }

   //******************* Mrline Ion Pump Settings **************************
   public static void setmrIP(DeviceDescription x, VacPage parant, LookupVac frred) {
      int i;
      // find controller
      for (i = 0; i < frred.number_in_house; i++) {
         if (frred.phouse[i].dev_type == 32 &&
             frred.phouse[i].conv == 23) {
            break;
         }
      }
   }

   //**************************  setmrPP ***********************************
   public static void setmrPP(DeviceDescription x, VacPage parant, LookupVac frred) {
      String head = "Parameter Page control";
      String question1 = "Turn ";
      String question2 = " On ?";
      String question3 = " Off ?";

      // Average 101 blocks every function here, including alarm changes (5). setRMSV, by contrast,
      // still lets alarm changes through for such devices.
      if (x.average == 101) {
         JOptionPane.showMessageDialog(frred, "No control for " + x.dev_name, "Control Prohibited just on this Page",
                                       JOptionPane.INFORMATION_MESSAGE);
         return;
      }

      // interrupt setup function for Page Parameter controller
      //--------------------------------------------------------
      switch (parant.interrupt_function) {
         // On and off use the same code-to-command mapping as setmrSV: 6 becomes command 1 and 7
         // becomes command 2.
         case 6: // on
            if (JOptionPane.showOptionDialog(frred, question1 + x.dev_name + question2,
                                             head, JOptionPane.YES_NO_OPTION,
                                             JOptionPane.QUESTION_MESSAGE, null, options,
                                             options[1]) == 1)
               break;
            commandAsInteger = new Integer(commands[cnvFcmdControls[parant.interrupt_function]]);
            System.out.println("MR line Basic Control " + x.dev_name + " " +
                               BasicControlDefs.commands[commandAsInteger.intValue()].asString());
            itemControl.addDevice(new AcceleratorDevice(x.dev_name,
               3, 0, 0,
               new SettingHolder(commandAsInteger)));
            break;
         case 7: // off
            if (JOptionPane.showOptionDialog(frred, question1 + x.dev_name + question3,
                                             head, JOptionPane.YES_NO_OPTION,
                                             JOptionPane.QUESTION_MESSAGE, null, options,
                                             options[1]) == 1)
               break;
            commandAsInteger = new Integer(commands[cnvFcmdControls[parant.interrupt_function]]);
            System.out.println("MR line Basic Control " + x.dev_name + " " +
                               BasicControlDefs.commands[commandAsInteger.intValue()].asString());
            itemControl.addDevice(new AcceleratorDevice(x.dev_name,
               3, 0, 0,
               new SettingHolder(commandAsInteger)));
            break;
         // show old setting of alarm enable/bypass bits
         case 5:
            setAlarm(x, parant, frred);
            break;
         default:
            JOptionPane.showMessageDialog(frred, "Unrecognized command for " + x.dev_name);
      }
   }

   //************************* setKBI ******************************************
   public static void kbiset(DeviceDescription party, VacPage parent, LookupVac frred) {
      String roughing = "Roughing Pump control";
      String vl = "Voltage";
      String coldc = "Cold Cathode control";
      String pg = "Pirani control";
      String pag = "Page Parameter control";
      String ss = "Ion Pump control";
      String ss1 = "Ion Gauge control";
      String ss3 = "No or prohibited control for ";
      String ss4 = "No control for Beam Valve ";
      String ss5 = "No control for Pirani Gauge ";
      // Each device type picks a helper. Most paths end in setRIPG, which reads
      // parent.interrupt_function to choose the command and asks for confirmation before queuing.
      switch (party.dev_type) // cases for run function
      {
         // rough pump
         case 2:
            setRIPG(party, parent, frred, roughing, "");
            break;
         // roughing valve
         case 3:
            // func_in 0, 1 and 2 select the roughing, manifold and sector valve titles in setRMSV,
            // which also looks up the sector's valve card.
            setRMSV(party, parent, frred, 0);
            break;
         // manifold valve
         case 4:
            setRMSV(party, parent, frred, 1);
            break;
         // sector valve
         case 5:
            setRMSV(party, parent, frred, 2);
            break;
         // beam valve
         case 6:
            // Beam valves accept only the alarm function (5); any other function just shows a
            // message.
            if (parent.interrupt_function == 5)
               setAlarm(party, parent, frred);
            else
               JOptionPane.showMessageDialog(frred, ss4 + party.dev_name);
            break;
         // cold cathode
         case 7:
            // Cold cathode gauges on other converters are switched on through their CC card by
            // setCCOn, whatever the page function is.
            if (party.conv == 24) // new CC IPG controller
               setRIPG(party, parent, frred, coldc, "");
            else
               setCCOn(party, true, parent, frred);
            break;
         // pirani
         case 8:
            if (party.conv == 3) // IPG controller
               setRIPG(party, parent, frred, pg, "");
            else if (parent.interrupt_function == 5)
               setAlarm(party, parent, frred);
            else
               JOptionPane.showMessageDialog(frred, ss5 + party.dev_name);
            break;
         // ion gauge
         case 9:
            setRIPG(party, parent, frred, ss1, "");
            break;
         // ion pump
         case 10:
            setRIPG(party, parent, frred, ss, "");
            break;
         // page parameter
         case 23:
            if(party.conv==65) // FAST valve
                setFASTvalve(party, parent, frred);
            else
                setRIPG(party, parent, frred, pag, "");
            break;
         // valve card: reset air bits
         case 25:
            // With everything false the sector argument is ignored, and every valve card in the
            // house is listed for reset.
            resetAir((short) 0, false, parent, frred);
            break;
         case 27:
            // Type 27 is controllable only in view 3; in other views it is reported as not
            // controllable.
            if (parent.view == 3)
               setRIPG(party, parent, frred, vl, "");
            else
               JOptionPane.showMessageDialog(frred, ss3 + party.dev_name);
            break;
         // ion pump average control
         case 29:
            // On this path the average entry always gets the reset question. On and off for the
            // whole sector are offered from globalRow's option dialog.
            setAVR(party, parent, frred, 3);
            break;
         default:
            JOptionPane.showMessageDialog(frred, ss3 + party.dev_name);
            break;
      }
   }

   //************************  setFASTvalve *************************************
   public static void setFASTvalve(DeviceDescription party, VacPage parent, LookupVac frred) {
      int i;
      // Function 4 resets through the sector's controller. Every other function first copies the
      // FAST valve status into the controller entry, then goes through setRMSV, so setRIPG can
      // toggle from the fresh on bit.
      switch (parent.interrupt_function) {

      // reset button
      //-------------------------------------------------------------------
         case 4:
            // Takes the first dev_type 32 entry in the same sector, whatever its conv. If there is
            // none, the reset is dropped without a message.
            for (i = 0; i < frred.number_in_house; i++)
                if(frred.phouse[i].dev_type == 32 && 
                        frred.phouse[i].average==party.average)
                    break;
            if (i == frred.number_in_house)
                return;
            setRMSV(frred.phouse[i], parent, frred, 3);             
            break;

      //-------------------------------------------------------------------
      // Page parameter control
      //-------------------------------------------------------------------
         default:
            // Unlike the reset search, the controller here must also have conv 80.
            for (i = 0; i < frred.number_in_house; i++)
               if (frred.phouse[i].dev_type == 32 &&
                   frred.phouse[i].conv == 80 &&
                   frred.phouse[i].average==party.average)
                  break;
            if (i == frred.number_in_house) {
               JOptionPane.showMessageDialog(frred, "No control for " + party.dev_name);
               return;
            }
            System.out.println("FAST valve " + frred.phouse[i].dev_name);
            // parent.cmpdev is indexed by the sector average and holds the packed status. Bit 0
            // sets on and bit 1 sets ready, so a value of 3 gives on and ready and 2 gives ready
            // but off. A value of -1, or an error on the FAST valve itself, sets the controller's
            // error_code to -1.
            frred.phouse[i].fesd.rawstatus = parent.cmpdev[party.average];
            if ( parent.cmpdev[party.average] == -1 || party.fesd.error_code!=0)
                frred.phouse[i].fesd.error_code=-1;
            frred.phouse[i].fesd.on = (parent.cmpdev[party.average] & 1) != 0;
            frred.phouse[i].fesd.ready = (parent.cmpdev[party.average] & 2) != 0;
            // func 3 gives the Page Parameter control title, because the controller found here has
            // conv 80 rather than 6.
            setRMSV(frred.phouse[i], parent, frred, 3);
         
      }
   }

   //********************************  resetAIR *******************************
   public static void resetAir(short sect, boolean everything, VacPage parent,
                        LookupVac frred) {
      int i;
      Object[] options = {"OK", "Cancel"};
      int ret;
      StringBuffer sb=new StringBuffer();
      // names holds the devices to reset. sb only builds the dialog text, with the names joined
      // without separators.
      List<String> names = new ArrayList<String>();

      // everything=true keeps only valve cards (dev_type 25) in the given sector and skips
      // inactive ones with a log line. The false branch takes every valve card in the house,
      // active or not.
      if (everything) {
         for (i = 0; i < frred.number_in_house; i++) {
            if (sect == frred.phouse[i].average && 25 == frred.phouse[i].dev_type) {
               if(!frred.phouse[i].active_device)
                   System.out.println("The Valve card is obsolete/deleted "+frred.phouse[i].dev_name);
               else {
               String dn=frred.phouse[i].dev_name;
               names.add(dn);
               sb.append(dn);
               }
            }
         }
      }
      else
       {
        for(i=0;i<frred.number_in_house;i++)
            if(25 == frred.phouse[i].dev_type) {
               String dn=frred.phouse[i].dev_name;
               names.add(dn);
               sb.append(dn);
            }
        }
       // The question appears even when no card matched; OK then queues nothing.
       ret=JOptionPane.showOptionDialog(frred,"RESET All Air bits ?\n"+sb.toString(),"AIR Control",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE,null,options,options[1]);
       if(ret!=0) // cancel or closed
           return;
       // Each listed card gets a reset setting in itemControl; the job itself is sent later by
       // controlAction.
       for (String dn : names)
           itemControl.addDevice(new AcceleratorDevice(dn,
              3, 0, 0,
              new SettingHolder(BasicControlDefs.reset)));
   }

   //********************* Rough/Manifold/Sector/Fast valve setting *****************************
   public static void setRMSV(DeviceDescription xin, VacPage parent,
                              LookupVac frred, int func_in) {
      String l1 = "Roughing Valve Control";
      String l2 = "Manifold Valve Control";
      String l3 = "Sector Valve Control";
      String l4 = "Page Parameter control";
      String[] l5 = {l1, l2, l3, l4, "FAST Pump Control"};
      int i;
      int air_status;
      int no_warning = 0;
      String esta;

      // Prohibited devices (average 101) can still have their alarm flags changed (function 5),
      // but no other control.
      if (xin.average == 101 && parent.interrupt_function != 5) {
         JOptionPane.showMessageDialog(frred, "No control for " + xin.dev_name);
         return;
      }
      // roughing valves on converters 4 and 5 get no valve card warning
      if (3 == xin.dev_type && (4 == xin.conv || 5 == xin.conv))
         no_warning = 1;
      // Alarm changes and the exempt roughing valves skip the valve card lookup and get an empty
      // warning prefix.
      if (parent.interrupt_function != 5 && no_warning == 0) {
         // The average value table (view 6) uses 255, so every air status test in
         // valveWarningMessage passes. Only the device's own bit 8 can then add a warning.
         if (parent.view == 6)
            air_status = 255;
         else {
            // The valve card is the dev_type 25 entry with the same average as the device. A
            // missing or inactive card stops the control with a message.
            for(i=0;i<frred.number_in_house;i++)
                 if( xin.average == frred.phouse[i].average &&
                         25 == frred.phouse[i].dev_type)
                     break;
            if( i==frred.number_in_house) {
                JOptionPane.showMessageDialog(frred, "No Valve card found for "+xin.dev_name);
                return;
            } 
            if(!frred.phouse[i].active_device) {
                JOptionPane.showMessageDialog(frred, "The Valve card is obsolete/deleted "+xin.dev_name);
                return;
            }
            // The card's raw status supplies the air bits tested by valveWarningMessage.
            air_status=frred.phouse[i].fesd.rawstatus;
            System.out.println("AIR card " + xin.average+" "+frred.phouse[i].fesd.rawstatus);
            // reset acts on the valve card itself
            if(parent.interrupt_function == 4)
                 xin=frred.phouse[i];
         }
         esta = valveWarningMessage(xin, air_status);
      } else
         esta = new String();

      // conv 6 overrides func_in and uses the FAST Pump title (index 4); otherwise func_in 0 to 3
      // indexes l5 directly.
      int x_type = xin.conv;
      if (x_type == 6)
         i = 4; // FAST pump
      else
         i = func_in;
      // setRIPG puts esta in front of the confirmation text, then chooses and queues the command
      // itself.
      setRIPG(xin, parent, frred, l5[i], esta);
   }

   /**
    * Builds the warning prefix from two status words: the device's own rawstatus (bit 8) and
    * air_status from the valve card. Example: a sector valve with rawstatus 0 and air_status 136
    * gets no Air (bit 128 set) and no House Enable (air bit 8 set). Its own bit 8 is clear, so it
    * gets Enable, and the result is "Enable " plus a newline.
    */
   public static String valveWarningMessage(DeviceDescription park, int air_status) {
      int mssg = park.fesd.rawstatus;
      StringBuffer sb = new StringBuffer();
      // A clear bit 128 adds Air for every device type.
      if ((air_status & 128) == 0)
         sb.append("Air ");
      switch (park.dev_type) {
         case 3: // roughing valve
            if ((mssg&8) == 0)
                sb.append("DP ");
            if ((air_status & 4) == 0)
                sb.append("DRP ");
            if ((air_status & 32) == 0)
                sb.append("TURBO FAULT ");
            if ((air_status & 1) == 0)
                sb.append("RP Off ");
          break;
         case 4: // manifold valve
            if ((mssg&8) == 0)
                sb.append("DP ");
           break;
         case 5: // sector valve
            if ((mssg&8) == 0)
                sb.append("Enable ");
            if ((air_status&8) == 0)
                sb.append("House Enable ");
            break;
         default:
            break;
      }
      // Both branches end with a newline, so the result is never empty; with no warnings it is
      // just a newline.
      if(sb.length()==0)
         { sb.append("\n");
           return sb.toString();
          }
      else
      {
           sb.append("\n");       
           return sb.toString();
      }
   }

   /**
    * Finds the CC card for the gauge's sector (dev_type 32, conv 7, same average) and queues an on
    * command to it.
    */
   public static void setCCOn(DeviceDescription x, boolean reset, VacPage date,
                       LookupVac frred) {
      int i;
      for (i = 0; i < frred.number_in_house; i++) {
         if (frred.phouse[i].dev_type == 32 &&
             frred.phouse[i].conv == 7 &&
             frred.phouse[i].average == x.average) {
            // An inactive card ends the method with its own message, so the not-found message
            // below is not shown as well.
            if(!frred.phouse[i].active_device) {
                 JOptionPane.showMessageDialog(frred, "The CC card is obsolete/deleted " + frred.phouse[i].dev_name);
                 return;
            }
            itemControl.addDevice(new AcceleratorDevice(frred.phouse[i].
               dev_name, 3, 0, 0, new SettingHolder(BasicControlDefs.on)));
            System.out.println("CC card RESET device #" + frred.phouse[i].average + " On ");
            break;
         }
      }
      // i reaches number_in_house only when the loop ran without a match.
      if (i == frred.number_in_house)
         JOptionPane.showMessageDialog(frred, "No CC card found");
   }

   //************************* Ion Gauge, RoP controllers *******************************
   public static void setRIPG(DeviceDescription x, VacPage pag, LookupVac frred,
                       String menu, String ps) {
      String qq = "Turn ";
      int res;
      int i;
      int aa = 0;
      int iii = 1;
      short cmd;
      StringBuffer buff;
      String pp;
      BasicControlScaling imp;
      String qqq;
      // Function 1 toggles: a device reported on gets command 3 (off), otherwise 2 (on). Function
      // 5 goes to the alarm dialogs, and any other function is used directly as the command code.
      switch (pag.interrupt_function) {
         //------------------------------------------------------------------------
         // toggle point on/off
         //------------------------------------------------------------------------
         case 1:
            if (x.fesd.on == true)
               cmd = 3;
            else
               cmd = 2;
            break;
         // alarm enable/bypass
         case 5:
            setAlarm(x, pag, frred);
            return;
         default:
            cmd = pag.interrupt_function;
            break;
      }

      try // check control bits present
      {
         imp = new BasicControlScaling(x.dev_name, 3);
      } catch (AcnetException e) {
         // Reached when no basic control scaling can be built for the device, so the action ends
         // before any question is asked.
         JOptionPane.showMessageDialog(frred, "No control for " + x.dev_name);
         return;
      }

      // PLC ion pump controller: show its status bits
      if ( x.conv == 37 && x.dev_type == 10 &&
          ( cmd == 3 || cmd == 2 || cmd == 11 || cmd == 12))
         ip_plc_statbit(x, frred);

      // Each command checks that the scaling defines it; otherwise NotDefinedException ends the
      // action. It then takes control text 1 for on, 2 for off, 0 for reset, 3 for foldback on or
      // 4 for foldback off. Any other cmd returns here, so only 2, 3, 4, 6, 7, 11 and 12 reach the
      // table lookup below.
      switch (cmd) {
         case 2: // on
         case 6:
            try {
               imp.getOn();
               pp   = imp.getControlText(1);
               buff = new StringBuffer(pp);
               // iii stays 1 only if the text is made of spaces and the letters O and N in either
               // case, such as "ON" or " on"; text like "START" clears it.
               for (i = 0; i < buff.length(); i++)
                  if (buff.charAt(i) != ' ' && buff.charAt(i) != 'O' &&
                      buff.charAt(i) != 'o' && buff.charAt(i) != 'N' &&
                      buff.charAt(i) != 'n') {
                     iii = 0;
                     break;
                  }
            } catch (NotDefinedException e) {
               JOptionPane.showMessageDialog(frred, "No ON control for " + x.dev_name);
               return;
            }
            break;
         case 3: // off
         case 7:
            try {
               imp.getOff();
               pp   = imp.getControlText(2);
               buff = new StringBuffer(pp);
               // Same test for off text, accepting only spaces and the letters O and F.
               for (i = 0; i < buff.length(); i++)
                  if ( buff.charAt(i)!=' ' && buff.charAt(i) != 'O' && buff.charAt(i) != 'o' &&
                      buff.charAt(i) != 'F' && buff.charAt(i) != 'f') {
                     iii = 0;
                     break;
                  }
            } catch (NotDefinedException e) {
               JOptionPane.showMessageDialog(frred, "No OFF control for " + x.dev_name);
               return;
            }
            break;
         case 4: // reset
            try {
               imp.getReset();
               pp  = imp.getControlText(0);
               // Reset and foldback texts are always used as the verb of the question (iii 0).
               iii = 0;
            } catch (NotDefinedException e) {
               JOptionPane.showMessageDialog(frred, "No RESET control for " + x.dev_name);
               return;
            }
            break;
         case 11: // foldback on
            // Foldback exists only on PLC ion pump controllers (dev_type 10, conv 37).
            if (x.dev_type == 10 && x.conv == 37 ) {
               try {
                  imp.getPositive();
                  pp  = imp.getControlText(3);
                  iii = 0;
               } catch (NotDefinedException e) {
                  JOptionPane.showMessageDialog(frred, "No Foldback ON control for " +
                                                x.dev_name);
                  return;
               }
            } else {
               JOptionPane.showMessageDialog(frred, "No Foldback ON control for " +
                                             x.dev_name);
               return;
            }
            break;
         case 12: // foldback off
            if (x.dev_type == 10 && x.conv == 37 ) {
               try {
                  imp.getNegative();
                  pp  = imp.getControlText(4);
                  iii = 0;
               } catch (NotDefinedException e) {
                  JOptionPane.showMessageDialog(frred, "No Foldback OFF control for " +
                                                x.dev_name);
                  return;
               }
            } else {
               JOptionPane.showMessageDialog(frred, "No Foldback OFF control for " +
                                             x.dev_name);
               return;
            }
            break;
         default:
            JOptionPane.showMessageDialog(frred, "Unrecognized command for " +
                                          x.dev_name);
            return;
      }

      if (iii == 1) // control text is a plain ON/OFF
          qqq = ps + qq + x.dev_name + " " + pp + " ?";
      else
          qqq = ps + pp + " " + x.dev_name + " ?";
      // Example for device D: control text ON gives "Turn D ON ?", while text START gives "START D
      // ?". Any warning prefix from setRMSV comes first.
      res = JOptionPane.showOptionDialog(frred, qqq, menu, JOptionPane.YES_NO_OPTION,
                                         JOptionPane.QUESTION_MESSAGE, null, options,
                                         options[1]);
      // Only OK (0) continues; Cancel or closing the dialog drops the action.
      if (res != 0)
         return;
      // ion gauge reset asks for a degas time
      if (x.dev_type == 9 && cmd == 4) {
         // Null means the input was cancelled. Text that is not a number is only logged, leaving
         // aa at 0. The minutes are multiplied by 60, so 5 becomes 300.0. The value is written
         // with 13 instead of the basic control, and cmd is not queued on this path.
         qqq=JOptionPane.showInputDialog(frred, "Enter DEGAS time (minutes) ");
         if(qqq==null) return;
         try {
            aa = Integer.parseInt(qqq);
         } catch (NumberFormatException e) {
            System.out.println("DEGAS time " + qqq + " is not a number");
         }
         Double iip = new Double(aa * 60);
         itemControl.addDevice(new AcceleratorDevice(x.dev_name,
            13,
            0, 0, new SettingHolder(iip)));
         return;
      } else if (x.dev_type == 10 && x.conv == 37 ) {
         ip_plc_settings(x, frred);
         return;
      }
      // Maps cmd to a command value: 2 or 6 give 1, 3 or 7 give 2, 4 gives 0, 11 gives 3 and 12
      // gives 4.
      commandAsInteger = new Integer(commands[cnvFcmdControls[cmd]]);
      itemControl.addDevice(new AcceleratorDevice(x.dev_name,
         3, 0, 0, new SettingHolder(commandAsInteger)));
   }

   //****************** ip_plc_statbit *************************************************
   public static void ip_plc_statbit(DeviceDescription x, LookupVac frred) {
      VacTable vtable;
      MultiSpanCellTable ct;
      Color bc;
      // Labels for the 32 status rows, listed from the top bit down: row i shows es[31 - i] next
      // to the text for bit i.
      String es[] = {"Bad Data From Pump", "Not Responding (Timeout)", "Can't Connect", "Spare", "Foldback",
                     "High voltage", "Input Voltage Error", "HV Not Installed", "Voltage Measure Error",
                     "Voltage Control Error", "Current Measure Error", "Current Control Error", "HV Control Error",
                     "Internal Bus Error", "Current Limit", "Supply Over Heated", "Temperature Warning",
                     "Reset Required", "Calibration Needed", "Pump Size Not Set", "HVE Interlock / HVE Off",
                     "SAFE_CONN Interlock", "Unknown Error", "Thermal Runaway", "Pump Is Arcing",
                     "Start Under Voltage", "Supply Power > 50W", "Pump Overload", "Excess Pressure",
                     "Short Circuit", "Vacuum Loss", "Cooldown Cycles > 3"};
      String text_value;
      int bits = 32;
      int code, ent;
      DigitalStatusScaling setting;
      int bit = 1, i;
      Vacval p;
      JFrame frame;
      // get scaling
      try {
         // Without a digital status scaling the window is not built and only a log line is
         // written.
         setting = new DigitalStatusScaling(x.dev_name,4);
      } catch (AcnetException e) {
         System.out.println("Digital St. Text Color Acnet Exception: " + e);
         System.out.println("status_t_c " + x.dev_name);
         return;
      }

      // make output window
      vtable = new VacTable(x, bits);
      // The window holds a table sized for 32 bits and is shown only after all rows are filled.
      ct     = vtable.getTable();
      frame  = new JFrame(x.dev_name);
      frame.setLayout(new BorderLayout());
      frame.add(ct);
      frame.pack();
      frame.setLocation(new Point(100, 100));

      // set the entries
      for (i = 0; i < 32; i++) {
         // Row i reflects bit i of rawstatus, starting at bit 0. A set bit uses the scaling's text
         // and color for 1, a clear bit those for 0, and frred.darkColor adjusts the color. Row 0
         // is labelled es[31] and row 31 es[0].
         ent = i;
         if ( (x.fesd.rawstatus & bit) != 0) {
            text_value = setting.getBitText1(i);
            bc         = frred.darkColor(setting.getBitColor1(i));
         } else {
            text_value = setting.getBitText0(i);
            bc         = frred.darkColor(setting.getBitColor0(i));
         }

         ////////////////////////////////////////////

         code = 31 - i;
         p    = new Vacval(" " + es[code]);
         ct.setValueAt(p, ent, 0);
         p = new Vacval(" " + text_value, Color.WHITE, bc);
         ct.setValueAt(p, ent, 1);

         // After 31 shifts bit is 1<<31, a negative int, and the & test still picks out bit 31.
         bit <<= 1;
      }

      frame.setVisible(true);

   }

   //**************************  ip_plc_settings **************************************
   public static void ip_plc_settings(DeviceDescription x, JFrame frame) throws
      NumberFormatException {
      String v = null, c = null, p = null, f = null;
      double iip[] = {0, 0, 0, 0};
      int i;
      float aa;
      Double d;
      // The settings device name is the pump name with its first "IP" replaced by "IS"; a name
      // without "IP" is used unchanged.
      String vn = new String(x.dev_name).replaceFirst("IP", "IS");
      DaqJobControl job_control;
      OnceImmediateEvent job_event;
      MyDelegate delegate;
      DelegatingCallbackDisposition disposition;
      AcceleratorDevicesItem adl;
      AcceleratorSource ds;
      DaqJob j;
      // The current values are read with a separate one-shot job and its own item, so itemControl
      // gains nothing until the user confirms the dialog.
      adl = new AcceleratorDevicesItem();
      adl.addDevice(new AcceleratorDevice(vn,
                                          13, 16, 0));
      ds             = new AcceleratorSource();
      DaqUser daqUser = (DaqUser) ApplicationManager.getDaeSupport().getDaqUser();
      job_event      = new OnceImmediateEvent();
      job_control    = new DaqJobControl(null, null, null, true);
      delegate       = new MyDelegate();
      disposition    = new DelegatingCallbackDisposition(delegate);
      j              = new DaqJob(ds, disposition, adl, job_event, daqUser,
                                  job_control);
      // A failed read is only logged. The dialog is still shown, filled with whatever the delegate
      // returns for indexes 0 to 3.
      try {
         j.start();
         j.waitForSetup();
         j.waitForCompletion();
      } catch (Exception npe) {
         System.out.println("Exception performing reading Settings job" +
                            npe.getMessage());
      }

      // extract reading
      iip[0] = delegate.readSetting(0);
      iip[1] = delegate.readSetting(1);
      iip[2] = delegate.readSetting(2);
      iip[3] = delegate.readSetting(3);

      JTextField vsetup       = new JTextField((new Double(iip[0])).toString());
      JTextField current_setup = new JTextField((new Double(iip[1])).toString());
      JTextField pressure_setup = new JTextField((new Double(iip[2])).toString());
      JTextField foldback_voltage = new JTextField(new Double(iip[3]).toString());
      Object[] message = {
         "Voltage Target   :", vsetup,
         "Current Limit    :", current_setup,
         "Foldback Pressure:", pressure_setup,
         "Foldback Voltage :", foldback_voltage
      };

      // Only OK reads the four fields; Cancel or closing the dialog returns with nothing queued.
      i = JOptionPane.showConfirmDialog(frame, message, "Enter all your values",
                                           JOptionPane.OK_CANCEL_OPTION);
   
      if (i == JOptionPane.OK_OPTION) {
         v = vsetup.getText();
         c = current_setup.getText();
         p = pressure_setup.getText();
         f = foldback_voltage.getText();
      } else
        return;
      // A bad voltage target is logged and rethrown, so none of the later fields is queued.
      // Neither setRIPG nor the other methods here catch it, so tableControl and avg_kbi do not
      // reach controlAction for that click. Bad values in the other three fields are only logged
      // and skipped.
      try {
          // Each value is parsed as a float and then widened to Double, so it carries only float
          // precision.
          aa = Float.parseFloat(v);
          d  = new Double(aa);
          itemControl.addDevice(new AcceleratorDevice(vn,
             13, 4, 0, new SettingHolder(d)));
      } catch (NumberFormatException e) {
         System.out.println("Voltage Target " + v + " is not a number");
         throw e;
      }

      try {
         aa = Float.parseFloat(c);
         d = new Double(aa);
         itemControl.addDevice(new AcceleratorDevice(vn,
            13,
            4, 4, new SettingHolder(d)));
      } catch (NumberFormatException e) {
         System.out.println("Current Limit " + c + " is not a number");
      }

      try {
         aa = Float.parseFloat(p);
         d = new Double(aa);
         itemControl.addDevice(new AcceleratorDevice(vn,
            13,
            4, 8, new SettingHolder(d)));
      } catch (NumberFormatException e) {
         System.out.println("Foldback Pressure " + p + " is not a number");
      }
       
        try {
         aa = Float.parseFloat(f);
         d = new Double(aa);
         itemControl.addDevice(new AcceleratorDevice(vn,
            13,
            4, 12, new SettingHolder(d)));
      } catch (NumberFormatException e) {
         System.out.println("Foldback Voltage " + f + " is not a number");
      }
   }
 
   
   //*******************   AllPump control setting ************************
   public static void setAVR(DeviceDescription x, VacPage parant,
                             LookupVac frred, int parameter) {
      String head = "All Sector Ion Pump control";
      String question1 = "Turn all Ion Pumps of ";
      String question2 = " On ?";
      String question3 = " Off ?";
      String question4 = "Reset all Ion Pumps of ";
      int res = 0;
      int fc=0;

      // parameter is 1 On, 2 Off or 3 Reset, from globalRow's dialog or fixed at 3 by kbiset. fc
      // is the matching function code: 2, 3 or 4.
      switch (parameter) // what control was picked in the option dialog
      {
         case 1: // on
            fc  = 2;
            res = JOptionPane.showOptionDialog(frred, question1 + x.label +
                                               question2, head,
                                               JOptionPane.YES_NO_OPTION,
                                               JOptionPane.QUESTION_MESSAGE,
                                               null, options, options[1]);
            break;
         case 2: // off
            fc  = 3;
            res = JOptionPane.showOptionDialog(frred, question1 + x.label +
                                               question3, head,
                                               JOptionPane.YES_NO_OPTION,
                                               JOptionPane.QUESTION_MESSAGE,
                                               null, options, options[1]);
            break;
         case 3: // reset
            fc  = 4;
            res = JOptionPane.showOptionDialog(frred, question4 + x.label +
                                               " ?", head,
                                               JOptionPane.YES_NO_OPTION,
                                               JOptionPane.QUESTION_MESSAGE,
                                               null, options, options[1]);
            break;
      }
      // Only OK queues the command.
      if (res != 0)
         return;

      // build item and pass it to all controls for this sector
      commandAsInteger = new Integer(commands[cnvFcmdControls[fc]]);
      // fc 2, 3 and 4 give commands 1, 2 and 0. A single setting goes to the average entry's own
      // device name.
      System.out.println("All Sector IP Control " + x.dev_name + " " +
                         BasicControlDefs.commands[commandAsInteger.intValue()].asString());
      itemControl.addDevice(new AcceleratorDevice(x.dev_name,
         3, 0, 0,
         new SettingHolder(commandAsInteger)));
   }

   //****************************  setAlarm ********************************
   public static void setAlarm(DeviceDescription dev, VacPage parent, JFrame frame) {
      String noFlag = "No alarm flag for ";
      // dev.alarm says which alarm blocks exist: 1 analog, 2 digital, 3 both. When the front end
      // reported an alarm error, the request is dropped without a message. Values outside 0 to 3
      // do nothing.
      switch (dev.alarm) {
            case 0: // no alarm defined
               JOptionPane.showMessageDialog(frame, noFlag + dev.dev_name);
               break;
            case 1: // analog alarm
               if(dev.fesd.alarm_error_code !=0) return; 
               alarm_quest(dev.fesd.anl_alarm_bypass, frame, dev, dev.alarm);
               break;
            case 2: // digital alarm
               if(dev.fesd.alarm_error_code!=0) return; 
               alarm_quest(dev.fesd.dig_alarm_bypass, frame, dev, dev.alarm);
               break;
            case 3: // analog+digital alarm
               if(dev.fesd.alarm_error_code !=0) return; 
               // The two blocks get separate questions, and each confirmed one adds its own
               // setting.
               alarm_quest(dev.fesd.anl_alarm_bypass, frame, dev, (short) 1);
               alarm_quest(dev.fesd.dig_alarm_bypass, frame, dev, (short) 2);
               break;
      }
   }

   //*********************************** alarm_quest *********************************
   public static void alarm_quest(boolean hhh, JFrame frame, DeviceDescription dev,
                           short alarm_type) {
      int i;
      String head1 = "Alarm Bypass ";
      String head2 = "Alarm Enable ";
      String con[] = {
                     " ", "Analog Alarm Controls", "Digital Alarm Controls"};
      // con and prefix are indexed by alarm_type: 1 analog or 2 digital, the only values setAlarm
      // passes. prefix gives 1 or 5 as the first AcceleratorDevice argument.
      int prefix[] = {0, 1, 5};

      // hhh is the bypass flag from fesd: false takes the first branch, true the second.
      i = (hhh == true) ? 0 : 1;
      AcceleratorDevice pdev;
      Setting set = null;
      if (i == 1) {
         i = JOptionPane.showOptionDialog(frame, head2 + dev.dev_name + " ?",
                                          con[alarm_type],
                                          JOptionPane.YES_NO_OPTION,
                                          JOptionPane.QUESTION_MESSAGE,
                                          null, options, options[1]);
         // Cancel (1) and a closed dialog (-1) both return without queuing.
         if (i == 1)
            return;
         if (i != 0)
            return;
         // In this branch both alarm types get a setting with active status false.
         switch (alarm_type) {
            case 1: // analog
               set = new AnalogAlarmScaling();
               ( (AnalogAlarmScaling) set).setActiveStatus(false);
               break;
            case 2: // digital
               set = new DigitalAlarmScaling();
               ( (DigitalAlarmScaling) set).setActiveStatus(false);
               break;
         }
         pdev = new AcceleratorDevice(dev.dev_name, prefix[alarm_type], 0, 0, set);

      } else {
         i = JOptionPane.showOptionDialog(frame, head1 + dev.dev_name + " ?",
                                          con[alarm_type],
                                          JOptionPane.YES_NO_OPTION,
                                          JOptionPane.QUESTION_MESSAGE,
                                          null, options, options[1]);
         if (i == 1)
            return;
         if (i != 0)
            return;

         // In this branch analog alarms get active status true and digital alarms get status bits
         // 1.
         switch (alarm_type) {
            case 1: // analog
               set = new AnalogAlarmScaling();
               ( (AnalogAlarmScaling) set).setActiveStatus(true);
               break;
            case 2: // digital
               set = new DigitalAlarmScaling();
               ( (DigitalAlarmScaling) set).setStatusBits(1);
               break;
         }
         pdev = new AcceleratorDevice(dev.dev_name, prefix[alarm_type], 0, 0, set);
      }
      // Added to the shared item and sent later by controlAction.
      itemControl.addDevice(pdev);
   }

   /**
    * Sends everything in itemControl as one immediate setting job and waits for it to finish, so
    * the calling thread blocks until completion. An empty item is submitted as it is.
    */
   static public void controlAction() {
      DaqJobControl job_control;
      AcceleratorDisposition disposition;
      UserSettingSource ds = new UserSettingSource();

      // The queued settings go to the accelerator, or to the MJRROR model when mirror is true.
      if (mirror == true)
         disposition = new ModelDisposition("MJRROR");
      else
         disposition = new AcceleratorDisposition();
      OnceImmediateEvent job_event = new OnceImmediateEvent();
      DaqUser daqUser = (DaqUser) ApplicationManager.getDaeSupport().getDaqUser();
      job_control = new DaqJobControl();
      DaqJob j = new DaqJob(ds, disposition, itemControl, job_event, daqUser,
                            job_control);
      // Failures in start, setup or completion are only logged, with no dialog. itemControl keeps
      // its contents until the next tableControl or avg_kbi replaces it.
      try {
         System.out.println("Starting setting job");
         j.start();
         System.out.println("Waiting for setting job setup");
         j.waitForSetup();
         System.out.println("Waiting for setting job completion");
         j.waitForCompletion();
      } catch (Exception e) {
         System.out.println("Exception performing setting job" +
                            e.getMessage());
      }

   }

}
