/*
 * A table column like LocValHW but with its width given to the constructor; getName returns an
 * empty string, getNameg the stored name, and getGroupIndex the header group.
 */
package gov.velvetro.controls.applications.LookupVac;

import javax.swing.table.TableColumn;

class LongCell extends TableColumn implements VacuumColumn{
	 private static final long serialVersionUID = 1;
     String name;
     int width;
     int multicolheader;
     public LongCell(String name, int multicolheader, int width){
     this.name = name;
     this.multicolheader = multicolheader;
     this.width = width;
   }

   @Override
public String getName() { return "";}
   public String  getNameg() { return name;}
   @Override
public int  getWidth() { return width;}
   @Override
public int  getGroupIndex() { return multicolheader;}
}
