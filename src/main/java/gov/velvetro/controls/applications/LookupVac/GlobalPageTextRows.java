/*
 * Static row indexes for the global page's text rows; all start at 0 and any class in the package
 * may change them.
 */
package gov.velvetro.controls.applications.LookupVac;

class GlobalPageTextRows {

		static int change_house_row = 0;
		static int upstream_row = 0;
		static int downstream_row = 0;
		static int ion_pump_on_row = 0;
		static int roughing_pump_row = 0;
		static int air_cmd_row = 0;
       static int avg_val_header = 0;

 }
