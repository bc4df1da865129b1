/*
 * Base class for the plot components. It holds a two-decimal label format, the updated and
 * autoscale flags, a lookup for the enclosing Frame and switches for Swing double buffering. Its
 * roundDown and roundUp, which subclasses call, widen an axis range by whole powers of ten of its
 * span.
 */
package gov.velvetro.controls.applications.thinlet.Graphics;

import java.awt.Component;
import java.awt.Frame;
import java.text.DecimalFormat;

import javax.swing.RepaintManager;

public abstract class EcoolGraphScreen extends Component
{
    protected EcoolGraphScreen()
    {
        super();
    };
    
    protected static DecimalFormat df=new DecimalFormat("##.00");
    
    /**
     * Walks up the parent chain until it meets a Frame, and returns null if the component sits in
     * none.
     */
    public Frame getFrame()
    {
        Component o=this;
        while (o!=null && !(o instanceof Frame))
        {
            o=o.getParent();
        }
        return (Frame)o;
    }
    
    /**
     * Holds the reciprocal of ln 10, so log(d)*log10 gives the base-10 logarithm of d.
     */
    private static final double log10=1/Math.log(10);
    /**
     * Steps down from max by order, the largest power of ten not above the span, until the gap
     * covers the span: min 3 and max 47 give order 10 and a result of -3. An inverted or oversized
     * span returns min, and a near-zero span returns min-0.1.
     */
    public static final float roundDown(final float min,final float max)
    {
        if (max<min || Math.abs(max-min)>3.4028234663852885E36) return min;
        if (Math.abs(max-min)<1.4e-43f) return min-0.1f;
        float diff=max-min;
        float order=(float)Math.pow(10.,Math.floor(Math.log(diff)*log10));
        
        float temp=max-order;
        while (max-temp<diff) {
            temp=temp-order;
        }
        return temp;
    }
    
    /**
     * Mirrors roundDown but steps up from min, so min 3 and max 47 give 53. A near-zero span gives
     * max+0.1.
     */
    public static final float roundUp(final float min,final float max)
    {
        if (max<min || Math.abs(max-min)>3.4028234663852885E36) return max;
        float diff=max-min;
        if (Math.abs(max-min)<1.4e-44f) return max+0.1f;
        float order=(float)Math.pow(10.,Math.floor(Math.log(diff)*log10));
        float temp=min+order;
        while (temp-min<diff) {
            temp=temp+order;
        }
        return temp;
    }
    
    /**
     * Acts on the current RepaintManager, which Swing shares, so other components lose buffering
     * as well.
     */
    public void disableDoubleBuffering()
    {
        final RepaintManager currentManager = RepaintManager.currentManager(this);
        currentManager.setDoubleBufferingEnabled(false);
    }
    
    public void enableDoubleBuffering()
    {
        final RepaintManager currentManager = RepaintManager.currentManager(this);
        currentManager.setDoubleBufferingEnabled(true);
    }
    
    public boolean updated=true;
    public boolean autoscale=true;
    
    public static void pln(Object o)
    {
        System.out.println(o);
    }
}
