/*
 * Keeps the values delivered by a setting callback: settings copies each element into
 * setting_values and prints it, and readSetting returns a stored element by index.
 */
package gov.velvetro.controls.applications.LookupVac;

import gov.velvetro.controls.daq.callback.SettingArrayCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.util.Date;

class MyDelegate implements SettingArrayCallback{
	 private double[] setting_values = {0.0,0.0,0.0,0.0};
         @Override
public void settings(WhatDaq whatDaq, int status,int status_array_count, Date timestamp, CollectionContext context,double[] value_array) {
				 for(int i=0;i<value_array.length; i++) {
					 setting_values[i] = value_array[i];
					 System.out.println( whatDaq.getDeviceName().trim() +
							 " element " +i+ " setting= " + value_array[i]);
				 }

	 }

	 /**
	  * The array holds four elements, so i must be 0 to 3; an element not yet received reads as
	  * 0.0.
	  */
	 public double readSetting(int i) {
		 return setting_values[i];
	 }
}
