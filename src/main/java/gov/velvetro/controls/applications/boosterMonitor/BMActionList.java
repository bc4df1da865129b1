/*
 * Composite BMAction that keeps an ordered list of actions and forwards each interface call to
 * every one of them in insertion order, so a group of actions can be used wherever one action is
 * expected.
 */
package gov.velvetro.controls.applications.boosterMonitor;

import java.util.Date;
import java.util.Vector;

public class BMActionList implements BMAction
{
   protected Vector<BMAction> _actionList = new Vector<BMAction>();

   //---------------------------------------------------------------
   // Implement the Object methods
   public String toString() 
   {
      String retval = "ActionList of " + size() + " actions\nSuper: <<"+super.toString()+">>";
      for (int i = 0; i < size(); i++) {
         retval += "\n" + i + ". " + elementAt(i).toString();
      }
      return retval;
   }


   //---------------------------------------------------------------
   // Implement the BMAction interface
   public boolean execute() 
   {
      // Every action runs even after one fails, because a.execute() is evaluated before the &=;
      // the result is true only if all of them return true, and true for an empty list.
      boolean retval = true;
      for (int i = 0; i < size(); i++) {
         BMAction a = elementAt(i);
         retval &= a.execute();
      }
      return retval;
   }

   public void setData(DeviceStat data, Date timestamp) 
   {
      for (int i = 0; i < size(); i++) {
         BMAction a = elementAt(i);
         a.setData(data,timestamp);
      }
   }

   //---------------------------------------------------------------
   // BMActionList methods
   public int add(BMAction a) 
   { 
      // Null actions are ignored; the return value is the list size either way.
      if (a != null) {
         _actionList.addElement(a);
      }
      return _actionList.size();
   }

   public int size()
   { return _actionList.size(); }

   public BMAction elementAt(int i)
   { return _actionList.elementAt(i); }

   public void setParameters(){
      for (int i = 0; i < size(); i++){
         BMAction a = elementAt(i);
         a.setParameters();
      }
   }
   
   
   public void setClockString(String mstr, long delay){
      for (int i = 0; i < size(); i++){
         BMAction a = elementAt(i);
         a.setClockString(mstr, delay);
      }
   }
}
