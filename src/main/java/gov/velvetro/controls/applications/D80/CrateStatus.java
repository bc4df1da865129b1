/*
 * Paints a fixed picture of a crate: a heading with the current date and time and caption lines, a
 * green labelled box to the right, and a blue crate outline with slot dividers, marks and two
 * small gif icons. paint calls drawTitleInfo, drawTitleBox and drawCrate in that order on one
 * shared Graphics2D, so stroke, colour and font set by one step carry into the next. Each step
 * shifts the origin with translate to use its own coordinates. A click inside a set region sets a
 * flag and requests a repaint, which redraws everything with a fresh timestamp.
 */
package gov.velvetro.controls.applications.D80;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

public class CrateStatus extends JComponent {
    private static final long serialVersionUID = 1L;

    public CrateStatus() {
        setPreferredSize(new Dimension(600,400));
        setMinimumSize(new Dimension(100,80));
        setMaximumSize(new Dimension(800,600));
        addMouseListener(new mouse());
    }
    public void paint(Graphics gr) {
        Graphics2D g2 = (Graphics2D)gr;
        // A 3-pixel stroke applies to every outline drawn afterwards, including the title box
        // rectangle and the crate polygon.
        g2.setStroke(new BasicStroke(3f));
        drawTitleInfo(g2);
        drawTitleBox(g2);
        drawCrate(g2);
        // Custom drawing runs before super.paint, so anything the superclass paints, such as a
        // border or child components, lands on top of it.
        super.paint(gr);
    }
    private void drawTitleInfo(Graphics2D g2) {
        // Shifting the origin by (20,20) moves each string right and down, e.g. the timestamp at
        // (160,0) lands at (180,20); the inverse translate at the end restores the origin for
        // drawTitleBox.
        g2.translate(20,20);
        g2.setColor(Color.white);
        g2.setFont(bigFont);
        // The date is read on every paint, so each repaint shows the current time.
        Date d = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        g2.drawString(sdf.format(d),160,0); 
        g2.drawString("RESPONSE FROM EACH SLOT TO CAMAC A(0)F(6) IS DISPLAYED",0,30);
        g2.drawString("COMMERCIAL CAMAC CARDS SHOWN IN CYAN",0,50);
        String title = "WHOLE CRATE";
        // deriveFont returns a new 28-point font and leaves bigFont at 16; the Graphics keeps this
        // 28-point font after the method returns.
        g2.setFont(bigFont.deriveFont(28f));
        g2.drawString(title,200,80);
        g2.translate(-20,-20);
    }
    private void drawTitleBox(Graphics2D g2) {
        g2.setColor(Color.green);
        // Box coordinates are relative to x=560, so the 200x100 rectangle spans x 560 to 760 in
        // the component.
        g2.translate(560, 0);
        g2.draw(new Rectangle(0,0,200,100));
        // These two strings still use the 28-point font left by drawTitleInfo; only the title
        // after setFont is 16-point.
        g2.drawString("PBAR",50f,36f);
        g2.drawString("ADD = $80",20f,86f);
        String title = "CAMAC CRATE";
        g2.setFont(bigFont.deriveFont(16f));
        g2.drawString(title,30f,56f);
        g2.translate(-560,0);
    }
    private void drawCrate(Graphics2D g2) {
        // Crate coordinates are relative to (20,110): the polygon's left edge at x=40 falls at
        // x=60 in the component.
        g2.translate(20,110);
        g2.setColor(Color.blue);
        // The top edge steps down from y=4 to y=8 over the spans 100 to 180, 270 to 330, 430 to
        // 490 and 590 to 650, then both sides run down to y=400.
        g2.drawPolygon(poly);
        g2.drawPolyline(new int[]{40,0,0,8}, new int[]{8,8,70,70},4);
        g2.drawPolyline(new int[]{700,740,740,732}, new int[]{8,8,70,70},4);
        // Start 90 with extent -180 draws the right half of the circle on the left side; extent
        // +180 draws the left half on the right side.
        g2.drawArc(7,70,8,8,90,-180);
        g2.drawArc(725,70,8,8,90,180);
        g2.drawPolyline(new int[]{8,0,0,8}, new int[]{78,78,322,322},4);
        g2.drawPolyline(new int[]{732,740,740,732}, new int[]{78,78,322,322},4);
        g2.drawArc(7,322,8,8,90,-180);
        g2.drawArc(725,322,8,8,90,180);
        g2.drawPolyline(new int[]{8,0,0}, new int[]{330,330,400},3);
        g2.drawPolyline(new int[]{732,740,740,0}, new int[]{330,330,400,400},4);
        g2.drawLine(40,300,700,300);
        g2.fillRect(40,320,660,80);

        g2.drawLine(100,4,100,300);
        g2.drawLine(180,4,180,300);
        g2.drawLine(225,4,225,300);
        g2.drawLine(270,4,270,300);
        g2.drawLine(330,4,330,300);
        g2.drawLine(380,4,380,300);
        g2.drawLine(430,4,430,300);
        g2.drawLine(490,4,490,300);
        g2.drawLine(515,4,515,300);
        g2.drawLine(540,4,540,300);
        g2.drawLine(565,4,565,300);
        g2.drawLine(590,4,590,300);
        g2.drawLine(650,4,650,300);

        g2.drawLine(100,28,180,28);
        g2.drawLine(270,28,330,28);
        g2.drawLine(430,28,490,28);
        g2.drawLine(590,28,650,28);

        g2.drawLine(100,280,180,280);
        g2.drawLine(270,280,330,280);
        g2.drawLine(430,280,490,280);
        g2.drawLine(590,280,650,280);

        // Each notched span gets bars below y=28 and above y=280 and a dot under each bottom bar:
        // three in the first span, two in the others.
        g2.fillRect(105,30,18,3);
        g2.fillRect(132,30,18,3);
        g2.fillRect(159,30,18,3);

        g2.fillRect(105,277,18,3);
        g2.fillRect(132,277,18,3);
        g2.fillRect(159,277,18,3);

        g2.fillOval(112,288,6,6);
        g2.fillOval(139,288,6,6);
        g2.fillOval(166,288,6,6);

        g2.fillRect(275,30,19,3);
        g2.fillRect(305,30,19,3);

        g2.fillRect(275,277,19,3);
        g2.fillRect(305,277,19,3);

        g2.fillOval(282,288,6,6);
        g2.fillOval(312,288,6,6);

        g2.fillRect(435,30,19,3);
        g2.fillRect(465,30,19,3);

        g2.fillRect(435,277,19,3);
        g2.fillRect(465,277,19,3);

        g2.fillOval(442,288,6,6);
        g2.fillOval(472,288,6,6);

        g2.fillRect(595,30,19,3);
        g2.fillRect(625,30,19,3);

        g2.fillRect(595,277,19,3);
        g2.fillRect(625,277,19,3);

        g2.fillOval(602,288,6,6);
        g2.fillOval(632,288,6,6);

        // Background-coloured 2x4 rectangles over y 3 to 7 break the top edge, drawn at y=4 with a
        // 3-pixel stroke, at six points.
        g2.setColor(DeviceToolManager.JCOMPONENT_BACKGROUND);
        g2.fillRect(69,3,2,4);
        g2.fillRect(202,3,2,4);
        g2.fillRect(249,3,2,4);
        g2.fillRect(354,3,2,4);
        g2.fillRect(404,3,2,4);
        g2.fillRect(674,3,2,4);

        g2.setColor(Color.cyan);
        g2.fillRect(50,320,640,70);

        // Both gifs must exist: getResourceIcon returns null for a missing one, and getImage on
        // null throws a NullPointerException midway through painting.
        ImageIcon pointicon = getResourceIcon("point");
        g2.drawImage(pointicon.getImage(),43,283,16,16,
                            DeviceToolManager.JCOMPONENT_BACKGROUND,null);
        g2.drawImage(pointicon.getImage(),202,283,16,16,
                            DeviceToolManager.JCOMPONENT_BACKGROUND,null);
        g2.drawImage(pointicon.getImage(),247,283,16,16,
                            DeviceToolManager.JCOMPONENT_BACKGROUND,null);

        g2.drawImage(pointicon.getImage(),335,283,16,16,
                            DeviceToolManager.JCOMPONENT_BACKGROUND,null);
        g2.drawImage(pointicon.getImage(),385,283,16,16,
                            DeviceToolManager.JCOMPONENT_BACKGROUND,null);

        g2.drawImage(pointicon.getImage(),495,283,16,16,
                            DeviceToolManager.JCOMPONENT_BACKGROUND,null);
        g2.drawImage(pointicon.getImage(),520,283,16,16,
                            DeviceToolManager.JCOMPONENT_BACKGROUND,null);
        g2.drawImage(pointicon.getImage(),545,283,16,16,
                            DeviceToolManager.JCOMPONENT_BACKGROUND,null);
        g2.drawImage(pointicon.getImage(),570,283,16,16,
                            DeviceToolManager.JCOMPONENT_BACKGROUND,null);

        g2.drawImage(pointicon.getImage(),656,283,16,16,
                            DeviceToolManager.JCOMPONENT_BACKGROUND,null);

        ImageIcon icon = getResourceIcon("fnal_logo");
        g2.drawImage(icon.getImage(),62,260,16,16,
                            DeviceToolManager.JCOMPONENT_BACKGROUND,null);
        g2.drawImage(icon.getImage(),193,260,16,16,
                            DeviceToolManager.JCOMPONENT_BACKGROUND,null);
        g2.drawImage(icon.getImage(),238,260,16,16,
                            DeviceToolManager.JCOMPONENT_BACKGROUND,null);

        g2.drawImage(icon.getImage(),346,260,16,16,
                            DeviceToolManager.JCOMPONENT_BACKGROUND,null);
        g2.drawImage(icon.getImage(),397,260,16,16,
                            DeviceToolManager.JCOMPONENT_BACKGROUND,null);

        g2.drawImage(icon.getImage(),495,260,16,16,
                            DeviceToolManager.JCOMPONENT_BACKGROUND,null);
        g2.drawImage(icon.getImage(),520,260,16,16,
                            DeviceToolManager.JCOMPONENT_BACKGROUND,null);
        g2.drawImage(icon.getImage(),545,260,16,16,
                            DeviceToolManager.JCOMPONENT_BACKGROUND,null);
        g2.drawImage(icon.getImage(),570,260,16,16,
                            DeviceToolManager.JCOMPONENT_BACKGROUND,null);

        g2.drawImage(icon.getImage(),669,260,16,16,
                            DeviceToolManager.JCOMPONENT_BACKGROUND,null);
    }
    /**
     * A relative name resolves against this class's package, so "point" is looked up as
     * resource/point.gif under the D80 package; a new ImageIcon is built on every call.
     */
    public ImageIcon getResourceIcon(String name) {
        String filename = "resource/"+name+".gif";
        URL u = getClass().getResource(filename);
        if(u == null) return(null);
        return(new ImageIcon(u));
    }


    /**
     * Bounds are exclusive and in component coordinates: a click at (100,300) sets change and
     * repaints, one at (60,300) does nothing.
     */
    class mouse extends MouseAdapter {
        public void mouseClicked(MouseEvent evt) {
            int x = evt.getX();
            int y = evt.getY();
            if(x>60 && x<160 && y>240 && y<340) {
                change = true;
                repaint();
            }
        }
    }
    /**
     * Field initialisers run before the constructor body, so this outline and bigFont exist before
     * the first paint.
     */
    private Polygon poly = new Polygon(
        new int[] {40,100,100,180,180,270,270,330,330,430,430,490,490,590,590,650,650,700,700,40},
        new int[] {4,4,8,8,4,4,8,8,4,4,8,8,4,4,8,8,4,4,400,400},20);
    boolean change = false;
    static int paintCount = 0;
    Font bigFont = new Font("Helvetica", Font.BOLD, 16);
}
