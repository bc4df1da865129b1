/*
 * A bevelled yellow panel that marks a motor position with a 5-pixel blue stripe. The first upDate
 * call caches the panel size, insets and Graphics; each call then paints the previous stripe
 * yellow and draws the new one.
 */
package gov.velvetro.controls.fe.irm.MotorControl;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

//jPanel to show cursor position of motor
public class PositionBar extends JPanel {
    
    private static final long serialVersionUID = 1L;
    
    Graphics g;
    Dimension d;
    boolean first = true;
    static int x1, y1, w, h;
    int INDICATORWIDTH = 5;
    
    int max = 10000;
    int min = -10000;

    public PositionBar(){
        init();
    }

    private void init(){
        setBorder(new BevelBorder(BevelBorder.LOWERED));
        setBackground(Color.yellow);
    }

    public void upDate(int x){

        if(first){
            d = getSize();
            Insets i = getInsets();
            h = (int)d.getHeight() - i.top;
            y1 = i.top;
            w = (int)d.getWidth();
            g = getGraphics();
            first = false;
            x1 = (x - INDICATORWIDTH) * w/max;
        }
        g.setColor(Color.yellow);
        g.fillRect(x1, y1, INDICATORWIDTH, h);
        g.setColor(Color.blue);
        // Scales the position to pixels as x * w / 10000, e.g. 5000 on a 200-pixel panel gives
        // 100.
        x1 = x * w/max;
        g.fillRect(x1, y1, INDICATORWIDTH, h);
    }
}
