/*
 * Metal tabbed-pane look that fills the selected tab in gray 225 and the other tabs in gray 238.
 * It draws each tab outline with the inherited highlight, shadow and dark-shadow colors, arranged
 * for each of the four tab placements. No content border is painted around the tab body.
 */
package gov.velvetro.controls.applications.BoosterDDSCurves;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.plaf.metal.MetalTabbedPaneUI;

public class DDSTabbedPaneUI extends MetalTabbedPaneUI {


    @Override
    protected void installDefaults()
    {
        super.installDefaults();
    }

    @Override
    protected void paintContentBorder( Graphics g, int tabPlacement, int selectedIndex )
    {
        // Sets the inherited focus color to the selected-tab gray and draws nothing, so the tab
        // content area gets no border.
        focus = new Color( 225, 225, 225 );
    }
    
    @Override
    protected void paintTabBackground(Graphics g, int tabPlacement, 
            int tabIndex, int x, int y, int w, int h, boolean isSelected) {
        if (isSelected) {
            g.setColor(new Color( 225, 225, 225 ));
        } else {
            g.setColor(new Color( 238, 238, 238 ));
        }
        // Each placement fills a rectangle inset from the tab bounds, leaving room for the outline
        // pixels. For TOP with x = 10 and w = 60, the fill covers columns 11 to 67, while
        // paintTabBorder draws the right edge at 68 and 69.
        switch(tabPlacement) {
        case LEFT:
            g.fillRect(x+1, y+1, w-1, h-3);
            break;
        case BOTTOM:
            g.fillRect(x+1, y, w-3, h-1);
            break;
        case RIGHT:
            g.fillRect(x, y+1, w-2, h-3);
            break;
        case TOP:
        default:
            g.fillRect(x+1, y+1, w-3, h-1);
        }
    }

    @Override
    protected void paintTabBorder(Graphics g, int tabPlacement, 
            int tabIndex, int x, int y, int w, int h, boolean isSelected ) {
        // The leading edges use the highlight color; each case then switches to shadow and dark
        // shadow for the trailing edges.
        g.setColor(lightHighlight);
        switch(tabPlacement) {
        case LEFT:
            // A zero-length line draws a single pixel, used here to round the corner.
            g.drawLine(x+1, y+h-2, x+1, y+h-2);
            g.drawLine(x, y+2, x, y+h-3);
            g.drawLine(x+1, y+1, x+1, y+1);
            g.drawLine(x+2, y, x+w-1, y);

            g.setColor(shadow);
            g.drawLine(x+2, y+h-2, x+w-1, y+h-2);
            g.setColor(darkShadow);
            g.drawLine(x+2, y+h-1, x+w-1, y+h-1);
            break;
        case BOTTOM:
            g.drawLine( x, y, x, y+h-3 );
            g.drawLine( x+1, y+h-2, x+1, y+h-2);

            g.setColor( shadow );
            g.drawLine( x+2, y+h-2, x+w-3, y+h-2 );
            g.drawLine( x+w-2, y, x+w-2, y+h-3);

            g.setColor( darkShadow );
            g.drawLine( x+2, y+h-1, x+w-3, y+h-1);
            g.drawLine( x+w-2, y+h-2, x+w-2, y+h-2);
            g.drawLine( x+w-1, y, x+w-1, y+h-3);
            break;
        case RIGHT:
            g.drawLine( x, y, x+w-3, y );

            g.setColor(shadow);
            g.drawLine( x, y+h-2, x+w-3, y+h-2);
            g.drawLine( x+w-2, y+2, x+w-2, y+h-3);

            g.setColor(darkShadow);
            g.drawLine( x+w-2, y+1, x+w-2, y+1);
            g.drawLine( x+w-2, y+h-2, x+w-2, y+h-2);
            g.drawLine( x+w-1, y+2, x+w-1, y+h-3);
            g.drawLine( x, y+h-1, x+w-3, y+h-1);
            break;
        case TOP:
        default:
            // Draws the left edge, a single corner pixel, and the top edge, stopping short of the
            // right side, which the shadow lines below fill in.
            g.drawLine( x, y+2, x, y+h-1 );
            g.drawLine( x+1, y+1, x+1, y+1 );
            g.drawLine( x+2, y, x+w-3, y );

            g.setColor( shadow );
            g.drawLine( x+w-2, y+2, x+w-2, y+h-1 );

            g.setColor( darkShadow );
            g.drawLine( x+w-1, y+2, x+w-1, y+h-1 );
            g.drawLine( x+w-2, y+1, x+w-2, y+1 );
        }
    }    

}
