/*
 * Supplies a Metal look-and-feel theme with 12-point Arial for every text font and a palette of
 * white and grays. Once the theme is made current, Metal reads its fonts and colours from these
 * getters, each of which builds a new resource on every call.
 */
package gov.velvetro.controls.applications.RealTimePlotter;

import java.awt.Color;
import java.awt.Font;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.MetalTheme;

public class PlotterMetalLAFCustomTheme extends MetalTheme {

    public PlotterMetalLAFCustomTheme() {
    }

    /**
     * Only control text is bold; the menu, sub, system, user and window-title fonts below are
     * plain at the same size.
     */
    public FontUIResource getControlTextFont() {
        return new FontUIResource(new Font("Arial", Font.BOLD,12));
    }

    public FontUIResource getMenuTextFont() {
        return new FontUIResource(new Font("Arial", Font.PLAIN,12));
    }

    public String getName() {
        return null;
    }

    public FontUIResource getSubTextFont() {
        return new FontUIResource(new Font("Arial", Font.PLAIN,12));
    }

    public FontUIResource getSystemTextFont() {
        return new FontUIResource(new Font("Arial", Font.PLAIN,12));
    }

    public FontUIResource getUserTextFont() {
        return new FontUIResource(new Font("Arial", Font.PLAIN,12));
    }

    public FontUIResource getWindowTitleFont() {
        return new FontUIResource(new Font("Arial", Font.PLAIN,12));
    }

    /**
     * Primary colours run light gray, white, light gray; secondary ones run white, light gray,
     * then a gray of 215 per channel, which lies between light gray (192) and white.
     */
    protected javax.swing.plaf.ColorUIResource getPrimary1() {
        return new ColorUIResource(Color.LIGHT_GRAY);
    }

    protected javax.swing.plaf.ColorUIResource getPrimary2() {
        return new ColorUIResource(Color.WHITE);
    }

    protected javax.swing.plaf.ColorUIResource getPrimary3() {
        return new ColorUIResource(Color.LIGHT_GRAY);
    }

    protected javax.swing.plaf.ColorUIResource getSecondary1() {
        return new ColorUIResource(Color.WHITE);
    }

    protected javax.swing.plaf.ColorUIResource getSecondary2() {
        return new ColorUIResource(Color.LIGHT_GRAY);
    }

    protected javax.swing.plaf.ColorUIResource getSecondary3() {
        return new ColorUIResource(new Color(215,215,215));
    }

    /**
     * These overrides fix the shadow, desktop and primary-info colours directly instead of leaving
     * Metal to derive them from the primary and secondary values.
     */
    public javax.swing.plaf.ColorUIResource getControlDarkShadow(){
        return new ColorUIResource(Color.GRAY);
    }

    public javax.swing.plaf.ColorUIResource getControlShadow(){
        return new ColorUIResource(Color.LIGHT_GRAY);
    }

    public javax.swing.plaf.ColorUIResource getDesktopColor(){
        return new ColorUIResource(Color.GRAY);
    }

    public javax.swing.plaf.ColorUIResource getPrimaryControlInfo(){
        return new ColorUIResource(Color.black);
    }

}
