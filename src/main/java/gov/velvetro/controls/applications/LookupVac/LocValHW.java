/*
 * A table column with a fixed width of 42 that carries a name and a group index for a multi-column
 * header; getName always returns an empty string, while getNameg returns the stored name.
 */
package gov.velvetro.controls.applications.LookupVac;

import javax.swing.table.TableColumn;

class LocValHW extends TableColumn implements VacuumColumn{
	 private static final long serialVersionUID = 1;
     String name;
     int width = 42;
     int multicolheader;
     public LocValHW(String name, int multicolheader){
     this.name = name;
     this.multicolheader = multicolheader;
   }

   @Override
public String getName() { return "";}
   public String  getNameg() { return name;}
   /**
    * Returns this class's own width field, which hides TableColumn's; setWidth on the superclass
    * does not change the value returned here.
    */
   @Override
public int  getWidth() { return width;}
   @Override
public int  getGroupIndex() { return multicolheader;}
}
