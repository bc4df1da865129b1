/*
 * Defines a shared colour constant, a green with RGB 0, 192, 0.
 */
package gov.velvetro.controls.applications.display400mevlinebpm;

import java.awt.Color;

public class ApplicationColor {

    public ApplicationColor() {
    }

    public static final Color DARK_GREEN = new Color(0, 192, 0);

}
