/*
 * Plots up to eight independent traces, chosen by an index dir from 0 to 7, on one shared X range
 * and one shared Y range. Each trace keeps its own x and y lists. addData appends one point to a
 * trace and, with autoscale on, widens the shared ranges through roundDown and roundUp. paint
 * draws a quarter grid labelled from maximin, then one path per non-empty trace, and skips all
 * traces until both ranges hold data. Data changes mark the component not updated and disable
 * double buffering; paint reverses both.
 */
package gov.velvetro.controls.applications.thinlet.Graphics;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;

public class EcoolGraphScreenII extends EcoolGraphScreen
{
    private static final long serialVersionUID = 1L;
    public EcoolGraphScreenII()
    {
        super();
        setBackground(Color.WHITE);
    }
    
    /**
     * Holds one colour per dir, so trace k is drawn in colors[k]; each pair shares a hue, with the
     * second one darker.
     */
    private Color[] colors={
        Color.BLACK,
        Color.DARK_GRAY,
        Color.BLUE,
        Color.BLUE.darker(),
        Color.GREEN,
        Color.GREEN.darker(),
        Color.ORANGE,
        Color.ORANGE.darker()
    };
    
    /**
     * Row 0 is the X range and row 1 the Y range, each {min, max}, and the sentinels block drawing
     * until they are replaced.
     */
    private float[][] maximin={{Float.MAX_VALUE,-Float.MAX_VALUE}, // global X
                               {Float.MAX_VALUE,-Float.MAX_VALUE}}; // global Y
        
    public void paint(Graphics g)
    {
        try
        {
            updated=true;
            this.enableDoubleBuffering();
            Graphics2D g2d=(Graphics2D)g;        
            Rectangle rec=this.getBounds();
            g2d.setColor(this.getBackground());
            g2d.fillRect(5,5,rec.width-10,rec.height-10);
            g2d.setColor(Color.LIGHT_GRAY);
            Stroke defaultStroke=g2d.getStroke();
            g2d.setStroke(new BasicStroke(2.0f));
            for (int i=1;i<4;i++)
            {
                g2d.drawLine(5,5+i*(rec.height-10)/4,rec.width-5,5+i*(rec.height-10)/4);
                g2d.drawLine(5+i*(rec.width-10)/4,5,5+i*(rec.width-10)/4,rec.height-5);
                g2d.setColor(Color.GRAY);
                // Y labels sit on the left edge and X labels along the bottom, both stepping in
                // quarters. With a range of 0..100 at i=1, Y reads 75 while X reads 25.
                g2d.drawString(df.format(0.25*(i*maximin[1][0]+(4-i)*maximin[1][1])),5,i*(rec.height-10)/4);
                g2d.drawString(df.format(0.25*(i*maximin[0][1]+(4-i)*maximin[0][0])),i*(rec.width-10)/4,rec.height-12);
                g2d.setColor(Color.LIGHT_GRAY);
            }
            // Traces are drawn only once all four bounds have left their sentinels; the grid and
            // labels above are drawn regardless.
            if (!(maximin[0][0]==Float.MAX_VALUE || maximin[0][1]==-Float.MAX_VALUE || maximin[1][0]==Float.MAX_VALUE || maximin[1][1]==-Float.MAX_VALUE))
            {
                float kx=(rec.width-10f)/(maximin[0][1]-maximin[0][0]);
                float ky=(rec.height-10f)/(maximin[1][1]-maximin[1][0]);
                for (int dir=0;dir<8;dir++)
                {
                    // Skips a trace unless its x and y lists are non-empty and equally long.
                    if (y[dir].size()!=0 && x[dir].size()!=0 && x[dir].size()==y[dir].size())
                    {
                        GeneralPath gp=new GeneralPath();
                        float valx=((Number)x[dir].get(0)).floatValue();
                        float valy=((Number)y[dir].get(0)).floatValue();
                        // Screen x is 5 plus kx times the offset from the X min, and screen y
                        // counts up from the bottom edge, 5 px in, so larger values sit higher.
                        gp.moveTo(5+kx*(valx-maximin[0][0]),rec.height-5-ky*(valy-maximin[1][0]));
                        for (int i=1;i<x[dir].size();i++)
                        {
                            valx=((Number)x[dir].get(i)).floatValue();
                            valy=((Number)y[dir].get(i)).floatValue();
                            gp.lineTo(5+kx*(valx-maximin[0][0]),rec.height-5-ky*(valy-maximin[1][0]));
                        }
                        g.setColor(colors[dir]);
                        ((Graphics2D)g).draw(gp);
                    }
                }
            }
            g2d.setStroke(defaultStroke);
            updated=true;
        }
        catch (Exception exc)
        {
            exc.printStackTrace();
        }
    }
    
    /**
     * Raw lists indexed by dir store entries as Float and read them back through Number. A dir
     * outside 0..7 throws ArrayIndexOutOfBoundsException.
     */
    private ArrayList[] x={new ArrayList<Number>(),new ArrayList<Number>(),new ArrayList<Number>(),new ArrayList<Number>(),new ArrayList<Number>(),new ArrayList<Number>(),new ArrayList<Number>(),new ArrayList<Number>()};
    private ArrayList[] y={new ArrayList<Number>(),new ArrayList<Number>(),new ArrayList<Number>(),new ArrayList<Number>(),new ArrayList<Number>(),new ArrayList<Number>(),new ArrayList<Number>(),new ArrayList<Number>()};
        
    /**
     * Every trace widens the same two ranges, so one outlying trace rescales all eight.
     */
    public void addData(int dir,final double xv,final double yv)
    {
        x[dir].add(new Float((float)xv));
        y[dir].add(new Float((float)yv));
        if (autoscale)
        {
            if (xv<maximin[0][0]) maximin[0][0]=roundDown((float)xv, maximin[0][1]);
            if (xv>maximin[0][1]) maximin[0][1]=roundUp(maximin[0][0],(float)xv);
            if (yv<maximin[1][0]) maximin[1][0]=roundDown((float)yv, maximin[1][1]);
            if (yv>maximin[1][1]) maximin[1][1]=roundUp(maximin[1][0],(float)yv);
        }
        updated=false;
        this.disableDoubleBuffering();
    }
    
    /**
     * Keeps the caller's array itself and needs rows 0 and 1, each {min, max}.
     */
    public void setMaximin(float[][] m)
    {
        maximin=m;
        updated=false;
        this.disableDoubleBuffering();
    }
    
    public void clearAll()
    {
        for (int i=0;i<8;i++)
        {
            x[i].clear();
            y[i].clear();
        }
        updated=false;
        this.disableDoubleBuffering();
    }
    
    /**
     * Clears one trace only, and the shared ranges stay as they were, as they also do after
     * clearAll.
     */
    public void clear(int dir)
    {
        x[dir].clear();
        y[dir].clear();
        updated=false;
        this.disableDoubleBuffering();
    }
    
    public int length(int dir)
    {
        return x[dir].size();
    }
    
    /**
     * Returns a new float array, so edits to it leave the stored trace unchanged.
     */
    public float[] getXData(int dir)
    {
        float[] o=new float[x[dir].size()];
        for (int i=0;i<o.length;i++)
        {
            o[i]=((Number)x[dir].get(i)).floatValue();
        }
        return o;
    }
    
    public float[] getYData(int dir)
    {
        float[] o=new float[y[dir].size()];
        for (int i=0;i<o.length;i++)
        {
            o[i]=((Number)y[dir].get(i)).floatValue();
        }
        return o;
    }
}
