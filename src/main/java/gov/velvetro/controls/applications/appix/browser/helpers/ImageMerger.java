/*
 * Joins two icons side by side into one ARGB image, drawing the second icon 5 pixels over the
 * right edge of the first.
 */
package gov.velvetro.controls.applications.appix.browser.helpers;

import gov.velvetro.controls.applications.appix.browser.Constants;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

public abstract class ImageMerger implements Constants
{
    public static ImageIcon merge(ImageIcon base, ImageIcon over)
    {
        BufferedImage buf;
        Graphics g;
        
        // If either icon is missing the base is returned unchanged, which is null when base is
        // null.
        if (over == null || base == null)
            return base;
        // Width is base + over - 5, e.g. 16 + 16 - 5 = 27; height comes from base alone, so a
        // taller overlay is cut off.
        buf = new BufferedImage(base.getIconWidth()+over.getIconWidth()-5, base.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        g = buf.getGraphics();
        base.paintIcon(null, g, 0, 0);
        over.paintIcon(null, g, base.getIconWidth()-5, 0);
        return new ImageIcon(buf);
    }
}
