package gov.velvetro.controls.applications.tevmtn;

import javax.swing.ImageIcon;

/**
 * Icons is a static class that assigns loaded GIF images to easily
 * referenced static names.
 */

public class Icons {

  public static ImageIcon GREEN_BALL;
  public static ImageIcon RED_BALL;
  public static ImageIcon BLUE_BALL;
  public static ImageIcon YELLOW_BALL;
  public static ImageIcon MAGENTA_BALL;
  public static ImageIcon CYAN_BALL;
  public static ImageIcon UNLIT_BALL;  //empty ball

  public static ImageIcon OFF;         //equals to null
  public static ImageIcon SAVE;        //all changes saved
  public static ImageIcon LEFT;        //arrow pointing left
  public static ImageIcon RIGHT;       //arrow pointing right
  public static ImageIcon OPEN;        //open a new database
  public static ImageIcon CAUTION;     //caution triangle - stop signal!
  public static ImageIcon BLANK;       //blank icon 20x20

  public static ImageIcon BLANK16;     //blank icon for statusBar (16x16)
  public static ImageIcon UPDOWN;      //up/down arrow - looping
  public static ImageIcon SAVE_ALL;    //animated floppy -saving all changes

  public static ImageIcon NEW_ROW;     //single sheet with sparkles
  public static ImageIcon NEW;         //single sheet plain
  public static ImageIcon DELETE;      //shredding paper
  public static ImageIcon OPEN_ALL;    //multiple sheets

  public static ImageIcon FAST_FORWARD; // open fast forward button image

  // Big icons for toolbar
  public static ImageIcon BIG_OPEN;
  public static ImageIcon BIG_NEW;
  public static ImageIcon BIG_NEW_ROW;
  public static ImageIcon BIG_SAVE;
  public static ImageIcon BIG_SAVE_ALL;
  public static ImageIcon BIG_DELETE;

  /**
   * Must run before any field is read; until then every icon is null. Paths resolve relative to
   * this class's package. A missing file makes getResource return null.
   */
  public static void loadImages() {

    // The instance exists only to reach getClass() for the resource lookups.
    Icons icons = new Icons();

    GREEN_BALL = new ImageIcon( icons.getClass().getResource("images/green-ball.gif"));
    RED_BALL = new ImageIcon( icons.getClass().getResource("images/red-ball.gif"));
    BLUE_BALL = new ImageIcon( icons.getClass().getResource("images/blue-ball.gif"));
    YELLOW_BALL = new ImageIcon( icons.getClass().getResource("images/yellow-ball.gif"));
    CYAN_BALL = new ImageIcon( icons.getClass().getResource("images/cyan-ball.gif"));
    MAGENTA_BALL = new ImageIcon( icons.getClass().getResource("images/magenta-ball.gif"));
    UNLIT_BALL = new ImageIcon( icons.getClass().getResource("images/unlit2.gif"));
    // OFF is always null, so using it where an icon is expected shows no icon.
    OFF = null;
    NEW = new ImageIcon( icons.getClass().getResource("images/New.gif"));
    NEW_ROW = new ImageIcon( icons.getClass().getResource("images/NewRow.gif"));
    OPEN = new ImageIcon( icons.getClass().getResource("images/OpenDoc.gif"));
    OPEN_ALL = new ImageIcon( icons.getClass().getResource("images/OpenArrow.gif"));
    SAVE = new ImageIcon( icons.getClass().getResource("images/Save.gif"));
    SAVE_ALL = new ImageIcon( icons.getClass().getResource("images/SaveAll.gif"));
    DELETE = new ImageIcon( icons.getClass().getResource("images/Delete.gif"));
    RIGHT = new ImageIcon( icons.getClass().getResource("images/Right.gif"));
    LEFT = new ImageIcon( icons.getClass().getResource("images/Left.gif"));
    CAUTION = new ImageIcon( icons.getClass().getResource("images/Caution.gif"));
    BLANK = new ImageIcon( icons.getClass().getResource("images/blank-20.gif"));
    BLANK16 = new ImageIcon( icons.getClass().getResource("images/blank-16.gif"));
    UPDOWN = new ImageIcon( icons.getClass().getResource("images/Lengthen.gif"));

    FAST_FORWARD = new ImageIcon( icons.getClass().getResource("images/VCRFastForward.gif"));

    // Load the Big icons
    BIG_NEW = new ImageIcon( icons.getClass().getResource("images/BigNew.gif"));
    BIG_NEW_ROW = new ImageIcon( icons.getClass().getResource("images/BigNewRow.gif"));
    BIG_OPEN = new ImageIcon( icons.getClass().getResource("images/BigOpenDoc.gif"));
    BIG_SAVE = new ImageIcon( icons.getClass().getResource("images/BigSave.gif"));
    BIG_SAVE_ALL = new ImageIcon( icons.getClass().getResource("images/BigSaveAll.gif"));
    BIG_DELETE = new ImageIcon( icons.getClass().getResource("images/BigDelete.gif"));
  }
} // end Icons
