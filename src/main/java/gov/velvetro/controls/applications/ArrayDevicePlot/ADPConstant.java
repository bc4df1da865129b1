package gov.velvetro.controls.applications.ArrayDevicePlot;

import java.awt.BasicStroke;
import java.awt.Color;

// Controls constant here
// show default color, constant value

public interface ADPConstant {

  /**
   * Interface fields are implicitly public static final, so these flags cannot change at run time.
   * Implementing classes read them unqualified.
   */
  boolean zongBugs = true;  // show debug message

  /**
   * ArrayDevicePlot.pt prints any message whose level is at least this value, so 0 lets every
   * non-negative level through.
   */
  int bugLevel = 0; // 0 - 9, each number present different level messages, 8 is very detail

  // -- extra for Java Control

  String KEY_DEFAULT = "DEFAULT_DEVICE_";

  /** Node of rumehistory device list */
  String KEY_HISTORY = "HISTORY_MAP";


  /**
   * Round caps and joins at a width of 0.3.
   */
  BasicStroke wideStroke = new BasicStroke( 0.3F, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND );
  // ------------

  int PLOT_TOP_BORDER = 0;
  /**
   * The left and bottom borders are 5; the top and right have none.
   */
  int PLOT_LEFT_BORDER = 5;
  int PLOT_BOTTOM_BORDER = 5;
  int PLOT_RIGHT_BORDER = 0;


  /** Default Grid color - dark green */
  Color DEFAULT_GRID_COLOR = new Color( 0, 128, 0 );

  /** Default background color - black gray. */
  Color DEFAULT_BACKGROUND_COLOR = new Color( 47, 62, 53 );

  /** Grid panel border - left */
  int GRID_LEFT = 150;

  /** Grid panel border - right */
  int GRID_RIGHT = 10;

  /** Grid panel border - top */
  int GRID_TOP = 50;

  /** Grid panel border - bottom */
  int GRID_BOTTOM = 60;

  /** Maximum input device number. */
  int MAX_DEVICE_NUMBER = 4;
  /** Default color list. */
  Color[] DEFAULT_COLOR =
  {Color.green,Color.red,Color.yellow,Color.cyan,Color.magenta};

  /** Default title color - yellow. */
  Color DEFAULT_TITLE_COLOR = Color.yellow;

  int dTitle = 60;

  /**
   * This array is parallel to PROPERTY_INDEX. The entry at the same position gives that property's
   * index.
   */
  String[] PLOT_PROPERTY =
  { "Reading",  "Setting", "Status" } ;

  /** Property index - Property list. */
  int[] PROPERTY_INDEX =
  {12, 13, 4};

  /** Color-name list for Menu. */
  String[] COLOR_NAME =
   { "Red", "Orange", "Yellow", "White",
     "Green", "Blue", "Cyan", "Magenta" };

  /** Color list for menu. */
  Color[] COLORS =
   { Color.red, Color.orange, Color.yellow,Color.white,
     Color.green, new Color(128, 128,255), Color.cyan, Color.magenta };

   /** Invalid integer. */

  int INVALID_INT = Integer.MIN_VALUE;

  /** Cache deep for rumehistory. */
  int CACHE_DEEP = 10;

  /** Background color for menu. */
  Color[] BG_COLOR =
   { DEFAULT_BACKGROUND_COLOR, new Color( 0, 0, 0 ), new Color( 88, 88, 88),
     new Color( 88, 0, 0 ), new Color( 88, 88, 0 ),
     new Color(0, 88, 88 ), new Color( 0, 88, 0 ),
     new Color( 0, 0, 88 ), new Color( 88, 0, 88) };

   /** Name for the color of background for menu. */
   String[] BG_COLOR_NAME =
   { "Default", "Black", "Gray",
     "Carmine", "Pinegreen", "Asparagus", "Olive", "Blue", "Eggplant" };

     /** Frame color name. */
    String[] FR_COLOR_NAME =
    { "Red", "Orange", "Yellow", "White", "Green", "Blue", "Cyan", "Magenta" };



    // frequency type

    /** Frequency one-shot. */
    int FREQUENCY_ONESHOT = 0;

    /** Frequency periodic. */
    int FREQUENCY_PERIODIC = 1;

    /** Frequency Event */
    int FREQUENCY_EVENT = 2;

    /** Frequency state. */
    int FREQUENCY_STATE = 3;

    /** Unset frequency. */
    int FREQUENCY_UNSET = -1;


    /** deep of undo operation chain. */
    int MAX_UNDO = 32;

    /** Current level of undo chain. */
    int undo_level = 0;
}
