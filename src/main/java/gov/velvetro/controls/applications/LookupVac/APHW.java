/*
 * Table column for a vacuum column entry: reports a fixed width of 8, an empty getName, its real
 * name from getNameg, and the constructor's group index.
 */
package gov.velvetro.controls.applications.LookupVac;

import javax.swing.table.TableColumn;

class APHW extends TableColumn implements VacuumColumn{
		private static final long serialVersionUID = 1L;
		String name;
		int multicolheader;
		final int width=8;
		
		public APHW(String tname, int tmulticolheader){
			name=tname;
			multicolheader=tmulticolheader;
		}
		
		public String getName(){
			return "";
		};
		
		public String getNameg(){
			return name;
		};
		
	    public int getWidth(){
	    	return width;
	    };
	    
	    public int getGroupIndex(){
	    	return multicolheader;
	    };
};
