/*
 * Test disposition that prints each received setting to standard output, one line per value, with
 * its element index.
 */
package gov.velvetro.controls.daq.datasource;

import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.util.Date;

class TestDisp extends MonitorChangeDisposition {
  public void setting(WhatDaq wd, int index, int stat, Date d, CollectionContext cc, double f) {
    System.out.println("element "+index+" setting = "+f);
  }
  /**
   * Array values are numbered from zero, whatever startIndex is.
   */
  public void settings(WhatDaq wd, int startIndex, int stat, Date dd, CollectionContext cc, double[] f) {
    for(int i=0;i<f.length;i++)
      System.out.println("setting["+i+"] = "+f[i]);
  }
}
