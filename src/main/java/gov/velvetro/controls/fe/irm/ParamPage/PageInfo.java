/*
 * Holds one parameter page's settings as public fields that callers read and write directly, with
 * toString giving a one-line dump. The constructor gives each String an empty string and each
 * number zero, except mtSpace. It leaves names null.
 */
package gov.velvetro.controls.fe.irm.ParamPage;

import gov.velvetro.controls.fe.irm.FastTimePlot.FTPConstants;

import java.util.Hashtable;

public class PageInfo {
  public String user;
  public String className;
  public String title;
  public int    event;
  public String multEvents;
  public int  xTrigger;
  public String xDevice;

  public int chgColors;
  public int mtSpace;

	public double rate;
  public float xMin;
  public float xMax;

	public String plot ;
  public String plotOption ;

  public int backgroundInt;
  public int foregroundInt;

  public int traceColorInt[];
	public String machineType;
  public Hashtable<Object,Integer> names;

  public PageInfo() {
    user = new String("");
    className = new String("");
    title = new String("");
    event = 0;
    multEvents = new String("");
    xTrigger = 0;
    xDevice = new String("");
    chgColors = 0;
    // The one non-zero default; a page that never sets it keeps 2.
    mtSpace = 2;
		rate = 0;
    xMin = 0;
    xMax = 0;
    plot = new String("");
    plotOption = new String("");
    backgroundInt = 0;
    foregroundInt = 0;

		// One slot per entry in FTPConstants.colors, all zero until set.
		traceColorInt = new int[FTPConstants.colors.length];
    machineType = new String("");
    // Stays null until assigned, and toString then prints "null" for it.
    names = null;
  }

  public String toString() {
    // Joins the fields with ", " in declaration order, except that machineType follows
    // foregroundInt and the array comes last; the array prints as its type and identity hash, not
    // its elements.
    return new String
    (
			user + ", " + 
     	className   + ", " + 
      title       + ", " + 
			event       + ", " + 
     	multEvents  + ", " + 
      xTrigger    + ", " + 
      xDevice     + ", " + 
      chgColors   + ", " + 
      mtSpace     + ", " + 
      rate        + ", " + 
      xMin        + ", " + 
      xMax        + ", " + 
			plot        + ", " + 
      plotOption  + ", " + 
     	backgroundInt  + ", " + 
     	foregroundInt  + ", " + 
      machineType + ", " + 
			names
    ) + ", " + 
		traceColorInt.toString();
  }
}
