/*
 * Setting-array callback that prints each element of the delivered array with its index, one
 * console line per element, so an empty array prints nothing.
 */
package gov.velvetro.controls.daq.datasource;

import gov.velvetro.controls.daq.callback.SettingArrayCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.util.Date;

class MyDelegate implements SettingArrayCallback{
	public void settings(WhatDaq daq, int jobIndex, int status, Date timestamp, CollectionContext context, double[] data){
		for(int i = 0; i < data.length; i++)
			System.out.println("setting[" + i + "] = " + data[i]);
		return;
	}
}
