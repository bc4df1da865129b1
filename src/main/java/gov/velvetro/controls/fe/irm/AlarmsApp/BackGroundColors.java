/*
 * Holds the fixed color sets for area buttons and alarm windows, plus a name table for the basic
 * colors. Index i pairs bgColors[i] with fgColors[i]. AddButtons picks the indices, and
 * AlarmWindow.setColor maps a background back to its name through colorHT, which is filled only
 * when an instance is constructed.
 */
package gov.velvetro.controls.fe.irm.AlarmsApp;

import java.awt.Color;
import java.util.Hashtable;

public class BackGroundColors {

 // Alarm Screen                                                                   
  public static Color brown     = new Color(110,95,40);
  static Color lightorange      = new Color(255,220,110);
  static Color lightyellow      = new Color(250,250,0);
  static Color lightgreen       = new Color(80,255,100);
  static Color lightblue        = new Color(115,185,255);
  static Color lightpurple      = new Color(255,140,255);
  static Color lightgray        = new Color(160,160,160);  
  static Color lightwhite       = new Color(250,250,250);  
  static Color lightpink        = new Color(250,190,200);
  static Color darkgray         = new Color(100,100,100);

  /**
   * Sixty entries: the same twelve colors repeated five times, so index i and index i + 12 share a
   * background.
   */
  public static Color[] bgColors = {
     	                Color.black,   brown,      Color.blue,  Color.gray,
                        Color.green,   Color.lightGray, 
			Color.magenta, Color.orange,
                        lightblue,     Color.red,  
			Color.white, Color.yellow,

                        Color.black,   brown,      Color.blue,  Color.gray,
                        Color.green,   Color.lightGray, 
			Color.magenta, Color.orange,
                        lightblue,     Color.red,  
			Color.white, Color.yellow,

                        Color.black,   brown,      Color.blue,  Color.gray,
                        Color.green,   Color.lightGray, 
			Color.magenta, Color.orange,
                        lightblue,     Color.red,  
			Color.white, Color.yellow,

                        Color.black,   brown,      Color.blue,  Color.gray,
                        Color.green,   Color.lightGray, 
			Color.magenta, Color.orange,
                        lightblue,     Color.red,  
			Color.white, Color.yellow,

                        Color.black,   brown,      Color.blue,  Color.gray,
                        Color.green,   Color.lightGray, 
			Color.magenta, Color.orange,
                        lightblue,     Color.red,  
			Color.white, Color.yellow,
                       };
/**
 * Sixty foregrounds, one for each background index, so repeats of one background get different
 * foregrounds. For example, black at index 0 gets yellow, and black at index 12 gets green.
 */
public static Color[] fgColors = {
			Color.yellow,  Color.yellow,  Color.yellow,  Color.white,
			Color.black,   Color.blue,    Color.white,   Color.black,
			Color.black,   Color.white,   Color.black,   Color.black,
			Color.green,   Color.white,   Color.white,   Color.white,
			Color.blue,    Color.black,   Color.white,   Color.black,
			Color.black,   Color.white,   Color.blue,    Color.darkGray,
			Color.cyan,    Color.white,   Color.white,   Color.yellow,
			Color.red,     Color.black,   Color.white,   Color.black,
			Color.white,   Color.white,   Color.darkGray,Color.black,
			Color.white,   Color.yellow,  Color.yellow,  Color.white,
			Color.black,   Color.black,   Color.white,   Color.black,
			Color.black,   Color.white,   Color.black,   Color.black,
			Color.white,   Color.white,   Color.cyan,    Color.yellow,
			Color.black,   Color.blue,    Color.yellow,  Color.darkGray,
			Color.darkGray,Color.yellow,  Color.black,   Color.black,
     };

  /**
   * Static and shared; keys are the decimal text of Color.getRGB(), which includes alpha, and
   * values are color names.
   */
  public static final Hashtable<String,String> colorHT = new Hashtable<String,String>();

  /**
   * Each construction puts the same twelve keys again, so repeated construction changes nothing.
   * Covering indices 0 to 11 names every entry, since the rest repeat them; for example, Color.red
   * has ARGB 0xFFFF0000 and is stored under -65536.
   */
  public BackGroundColors() {

       colorHT.put(new String(bgColors[0].getRGB() + ""), "black");
       colorHT.put(new String(bgColors[1].getRGB() + ""), "brown");
       colorHT.put(new String(bgColors[2].getRGB() + ""), "blue");
       colorHT.put(new String(bgColors[3].getRGB() + ""), "gray");
       colorHT.put(new String(bgColors[4].getRGB() + ""), "green");
       colorHT.put(new String(bgColors[5].getRGB() + ""), "lightGray");
       colorHT.put(new String(bgColors[6].getRGB() + ""), "magenta");
       colorHT.put(new String(bgColors[7].getRGB() + ""), "orange");
       colorHT.put(new String(bgColors[8].getRGB() + ""), "lightblue");
       colorHT.put(new String(bgColors[9].getRGB()  + ""), "red");
       colorHT.put(new String(bgColors[10].getRGB()  + ""), "white");
       colorHT.put(new String(bgColors[11].getRGB()  + ""), "yellow");
  }

  // Accessor
  public int numberOfColors() {
     // Returns 60 for the arrays above.
     return bgColors.length;
  }
  public Color getBackgroundColor(int i) {
     // Indices outside 0 to 59 throw ArrayIndexOutOfBoundsException.
     return bgColors[i];
  }
  public Color getForegroundColor(int i) {
     return fgColors[i];
  } 
}
