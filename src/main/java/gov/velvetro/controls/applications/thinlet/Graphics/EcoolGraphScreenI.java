/*
 * Plots four series (BPMX, BPMY, losses, bias) against one shared X series. addData appends a
 * sample to all five lists together, so they stay the same length, and with autoscale on it widens
 * the matching rows of maximin through roundDown and roundUp. paint draws a quarter grid labelled
 * from maximin, then one path per series through paintTrace, each scaled to its own Y row. Data
 * changes mark the component not updated and switch double buffering off; paint sets updated and
 * switches it back on.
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

public class EcoolGraphScreenI extends EcoolGraphScreen
{
    private static final long serialVersionUID = 1L;
    public EcoolGraphScreenI()
    {
        super();
        setBackground(Color.WHITE);
    }
    
    /**
     * Holds the trace colours in the order bpmx, bpmy, losses, bias, and paint uses darker shades
     * of them for the matching labels.
     */
    private Color[] colors={
        Color.BLACK,
        Color.BLUE,
        Color.GREEN,
        Color.ORANGE,
    };
    
    /**
     * Holds {min, max} pairs per axis, where the sentinels mean no data yet; paintTrace skips a
     * series while its row still holds them.
     */
    private float[][] maximin={{Float.MAX_VALUE,-Float.MAX_VALUE}, // global X
                               {Float.MAX_VALUE,-Float.MAX_VALUE}, // BPMX
                               {Float.MAX_VALUE,-Float.MAX_VALUE}, // BPMY
                               {Float.MAX_VALUE,-Float.MAX_VALUE}, // Losses
                               {Float.MAX_VALUE,-Float.MAX_VALUE}}; // BIAS
    
    public void paint(Graphics g)
    {
        try
        {
            updated=true;
            this.enableDoubleBuffering();
            Graphics2D g2d=(Graphics2D)g;        
            Rectangle rec=this.getBounds();
            g2d.setColor(this.getBackground());
            // Clears a 5 px inset, which the grid below splits into quarters with three lines each
            // way.
            g2d.fillRect(5,5,rec.width-10,rec.height-10);
            g2d.setColor(Color.LIGHT_GRAY);
            Stroke defaultStroke=g2d.getStroke();
            g2d.setStroke(new BasicStroke(2.0f));
            for (int i=1;i<4;i++)
            {
                g2d.drawLine(5,5+i*(rec.height-10)/4,rec.width-5,5+i*(rec.height-10)/4);
                g2d.drawLine(5+i*(rec.width-10)/4,5,5+i*(rec.width-10)/4,rec.height-5);
                for (int j=0;j<4;j++)
                {
                    g2d.setColor(colors[j].darker());
                    // The four series labels sit in a 2x2 block at each gridline, 40 px apart
                    // across and 12 px down, in each trace's darker colour. Values step in quarters
                    // of the range: with min 0 and max 100, i=1 reads 75.
                    g2d.drawString(df.format(0.25*(i*maximin[j+1][0]+(4-i)*maximin[j+1][1])),5+40*(j%2),i*(rec.height-10)/4+12*(j/2));
                }
                g2d.setColor(Color.GRAY);
                // X labels run the other way, so min 0 and max 100 at i=1 read 25.
                g2d.drawString(df.format(0.25*(i*maximin[0][1]+(4-i)*maximin[0][0])),i*(rec.width-10)/4,rec.height-12);
                g2d.setColor(Color.LIGHT_GRAY);
            }
            paintTrace(g,bpmx,maximin[1],colors[0]);
            paintTrace(g,bpmy,maximin[2],colors[1]);
            paintTrace(g,losses,maximin[3],colors[2]);
            paintTrace(g,bias,maximin[4],colors[3]);
            g2d.setStroke(defaultStroke);
        }
        catch (Exception exc)
        {
            exc.printStackTrace();
        }
    }
    
    /**
     * Maps each point to screen space with Y inverted. A width of 410 and an X range of 0..100
     * give kx 4, so x 25 lands at 105. A height of 210 and a Y range of 0..50 give ky 4, so y 10
     * lands at 210-5-40 = 165.
     */
    private void paintTrace(final Graphics g,final ArrayList<Float> y,final float[] limits,final Color c)
    {        
        // Draws nothing unless both lists are non-empty and equally long and the row's bounds have
        // left their sentinels.
        if (!(y.size()!=0 && x.size()!=0 && x.size()==y.size() && limits[0]!=Float.MAX_VALUE && limits[1]!=-Float.MAX_VALUE)) return;
        Rectangle rec=this.getBounds();
        float kx=(rec.width-10f)/(maximin[0][1]-maximin[0][0]);
        float ky=(rec.height-10f)/(limits[1]-limits[0]);
        float valx=x.get(0);
        float valy=y.get(0);
        GeneralPath gp=new GeneralPath();
        gp.moveTo(5+kx*(valx-maximin[0][0]),rec.height-5-ky*(valy-limits[0]));
        for (int i=1;i<x.size();i++)
        {
            valx=x.get(i);
            valy=y.get(i);
            gp.lineTo(5+kx*(valx-maximin[0][0]),rec.height-5-ky*(valy-limits[0]));
        }
        g.setColor(c);
        ((Graphics2D)g).draw(gp);
    }
    
    private ArrayList<Float> x=new ArrayList<Float>();
    private ArrayList<Float> bpmx=new ArrayList<Float>();
    private ArrayList<Float> bpmy=new ArrayList<Float>();
    private ArrayList<Float> losses=new ArrayList<Float>();
    private ArrayList<Float> bias=new ArrayList<Float>();
        
    /**
     * Narrows values to float before storing and scaling. On the first sample the max is still
     * -Float.MAX_VALUE, so roundDown returns the value itself; roundUp then sees a zero span and
     * sets max to value+0.1.
     */
    public void addData(final double xv,final double bpmxv,final double bpmyv,final double lossesv,final double biasv)
    {
        x.add(new Float((float)xv));
        bpmx.add(new Float((float)bpmxv));
        bpmy.add(new Float((float)bpmyv));
        losses.add(new Float((float)lossesv));
        bias.add(new Float((float)biasv));
        
        // Bounds only ever widen here, and clearData leaves them in place, so a new run keeps the
        // old range unless setMaximin replaces it.
        if (autoscale)
        {
            if (xv<maximin[0][0]) maximin[0][0]=roundDown((float)xv, maximin[0][1]);
            if (xv>maximin[0][1]) maximin[0][1]=roundUp(maximin[0][0],(float)xv);
            if (bpmxv<maximin[1][0]) maximin[1][0]=roundDown((float)bpmxv, maximin[1][1]);
            if (bpmxv>maximin[1][1]) maximin[1][1]=roundUp(maximin[1][0],(float)bpmxv);
            if (bpmyv<maximin[2][0]) maximin[2][0]=roundDown((float)bpmyv, maximin[2][1]);
            if (bpmyv>maximin[2][1]) maximin[2][1]=roundUp(maximin[2][0],(float)bpmyv);
            if (lossesv<maximin[3][0]) maximin[3][0]=roundDown((float)lossesv, maximin[3][1]);
            if (lossesv>maximin[3][1]) maximin[3][1]=roundUp(maximin[3][0],(float)lossesv);
            if (biasv<maximin[4][0]) maximin[4][0]=roundDown((float)biasv, maximin[4][1]);
            if (biasv>maximin[4][1]) maximin[4][1]=roundUp(maximin[4][0],(float)biasv);
        }
        
        updated=false;
        this.disableDoubleBuffering();
    }
    
    /**
     * Stores the caller's array itself, so later autoscaling writes into it. It needs rows 0 to 4,
     * each {min, max}, since paint reads all five.
     */
    public void setMaximin(float[][] m)
    {
        maximin=m;
        updated=false;
        this.disableDoubleBuffering();
    }
    
    public void clearData()
    {
        x.clear();
        bpmx.clear();
        bpmy.clear();
        losses.clear();
        bias.clear();
        updated=false;
        this.disableDoubleBuffering();
    }
    
    /**
     * The X length equals every series' length, since addData and clearData change all five lists
     * together.
     */
    public int length()
    {
        return x.size();
    }
    
    /**
     * Each getter copies its list into a new float array, so changing the returned array does not
     * touch the plot.
     */
    public float[] getXData()
    {
        float[] o=new float[x.size()];
        for (int i=0;i<o.length;i++)
        {
            o[i]=x.get(i).floatValue();
        }
        return o;
    }
    
    public float[] getBPMX()
    {
        float[] o=new float[bpmx.size()];
        for (int i=0;i<o.length;i++)
        {
            o[i]=bpmx.get(i).floatValue();
        }
        return o;
    }
    
    public float[] getBPMY()
    {
        float[] o=new float[bpmy.size()];
        for (int i=0;i<o.length;i++)
        {
            o[i]=bpmy.get(i).floatValue();
        }
        return o;
    }
    
    public float[] getLosses()
    {
        float[] o=new float[losses.size()];
        for (int i=0;i<o.length;i++)
        {
            o[i]=losses.get(i).floatValue();
        }
        return o;
    }
    
    public float[] getBIAS()
    {
        float[] o=new float[bias.size()];
        for (int i=0;i<o.length;i++)
        {
            o[i]=bias.get(i).floatValue();
        }
        return o;
    }
}
