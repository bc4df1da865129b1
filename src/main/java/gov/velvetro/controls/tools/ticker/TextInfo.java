/*
 * Holds one ticker notice: its text, date line, priority, category, optional link, screen position
 * and display flags. Constructors fill it from a text and link string or from a five-element
 * vector, pick the foreground colour from the shared priority colour table and parse the link
 * through setURL. The overloads taking a Graphics also measure the display width. The caller then
 * repositions the notice and flips its displayed and aged-out flags through the update methods.
 */
package gov.velvetro.controls.tools.ticker;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Vector;

class TextInfo {
    String text; // text to show
    String dateOf; // date of notice
    Date age; // entered
    int xloc; // position of text to be displayed
    int yloc; // position of text to be displayed
    int width; // width of text to be displayed
    int height; // height of text to be displayed
    Integer priority; // how important the msg is
    Integer category; // the category it belongs to..
    boolean displayed; // has it (at any point been dislayed
    boolean agedout; // has it been aged out
    URL urlLocation;
    String urlString = null;

    /**
     * Shared by every instance and indexed by priority 0 to 3, each entry a hex RGB string that
     * the constructors parse in base 16.
     */
    static Vector priColors = new Vector();
    static {
        // colors corrsponding to numbers
        priColors.insertElementAt("00A6FF", 0);
        priColors.insertElementAt("00FF00", 1);
        priColors.insertElementAt("FFFF00", 2);
        priColors.insertElementAt("FF0000", 3);
    }

    Color fgColor;
    static Font font;
    static {
        font = new Font("Times New Roman", Font.BOLD, 14);
    }

    TextInfo() {
        width = 0;
        height = 0;
        priority = Integer.valueOf("0");
        category = Integer.valueOf("0");
    }

    TextInfo(String text, String uri) {
        this.text = text;
        dateOf = "no date";
        // The uri must not be null, since trim is called on it; a blank uri means no link.
        if (uri.trim().equals(""))
            urlString = null;
        else
            urlString = uri;

        xloc = 0;
        yloc = 0;
        age = new Date();
        priority = Integer.valueOf("0");
        category = Integer.valueOf("0");
        displayed = true;
        agedout = false;
        // color for the priority, given as a hex RGB string
        fgColor = new Color(Integer.parseInt(
                priColors.elementAt(priority.intValue()).toString(), 16));
        System.out.println("color using is '" + fgColor + "'");
        setURL(urlString);
    }

    TextInfo(String text, String url, Graphics g) {
        this(text, url);
        calculateWidth(g);
    }

    TextInfo(Vector info) {
        // Expects text, link path, priority, category and date in that order; any other size
        // yields a placeholder notice with priority 0. Non-numeric priority or category strings
        // throw NumberFormatException.
        if (info.size() == 5) {
            text = "   " + info.elementAt(0).toString() + "   ";
            if (info.elementAt(1).toString().equals(""))
                urlString = null;
            else
                urlString = "http://notices.example" + info.elementAt(1).toString();
            priority = Integer.valueOf(info.elementAt(2).toString());
            category = Integer.valueOf(info.elementAt(3).toString());
            dateOf = "    " + info.elementAt(4).toString();
        } else {
            text = "   Didn't get good values   ";
            urlString = null;
            priority = Integer.valueOf("0");
            category = Integer.valueOf("0");
            dateOf = "NA";
        }
        // Priorities above 3 have no table entry, so they fall back to the colour at index 0, e.g.
        // priority 7 gets the same colour as 0.
        if (priority.intValue() <= 3) {
            fgColor = new Color(Integer.parseInt(
                    priColors.elementAt(priority.intValue()).toString(), 16));
        } else {
            fgColor = new Color(Integer.parseInt(
                    priColors.elementAt(0).toString(), 16));
        }
        xloc = 0;
        yloc = 0;
        age = new Date();
        displayed = true;
        agedout = false;
        setURL(urlString);
    }

    TextInfo(Vector info, Graphics g) {
        this(info);
        calculateWidth(g);
    }

    /**
     * Width is the wider of the text and date strings in the shared font plus 20, e.g. text 130
     * and date 90 gives 150. A null Graphics leaves width unchanged, and g must be a Graphics2D.
     */
    public void calculateWidth(Graphics g) {
        if (g == null)
            return;

        FontRenderContext frc = ((Graphics2D) g).getFontRenderContext();
        int tnp = (int) font.getStringBounds(text, frc).getWidth(); // our notice size
        int dnp = (int) font.getStringBounds(dateOf, frc).getWidth(); // our date size
        if (dnp > tnp)
            width = dnp + 20;
        else
            width = tnp + 20;
    }

    public Integer getCategory() {
        return category;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setCategory(Integer i) {
        category = i;
    }

    public void setDate(String d) {
        dateOf = d;
    }

    /**
     * Only the stored value changes; fgColor keeps the colour chosen at construction.
     */
    public void setPriority(Integer p) {
        priority = p;
    }

    /**
     * A malformed address is printed and leaves urlLocation as it was, which is null for a new
     * notice.
     */
    public void setURL(String where) {
        if (where == null)
            urlLocation = null;
        else {
            try {
                urlLocation = new URL(where);
            } catch (MalformedURLException mue) {
                System.out.println("exception setting url " + mue);
            }
        }
    }

    public void updateLoc(int x, int y) {
        xloc = x;
        yloc = y;
    }

    public void updateDisplayed(boolean v) {
        displayed = v;
    }

    public void updateAgedOut(boolean v) {
        agedout = v;
    }
}
