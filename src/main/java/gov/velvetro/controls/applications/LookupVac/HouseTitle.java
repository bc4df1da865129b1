/*
 * Holds the title data of one house: number, name, id, system, label, and six sub-page names with
 * display flags, each name set to a single space and each flag to false.
 */
package gov.velvetro.controls.applications.LookupVac;

class HouseTitle {

	 short  number;
	 String name;
	 short  id,sys;
	 String label;
	 boolean[] idsply = new boolean[6];    
	 String[] subpg_name = new String[6];
                                                                  
	 public HouseTitle(){
		 number = 0;          
		 name = new String();
		 id   = 0;
		 sys  = 0;
		 label = new String();
		 for(int i=0; i < 6; i++){
			 subpg_name[i] = new String(" ");
			 idsply[i] = false;
		 }
	 }
}
