/*
 * Test data thread that waits while paused, then queues pointCount random points on a sine wave
 * scaled by scaleX and scaleY. Each batch ends with a point at negative infinity, and the phase
 * advances a tenth of a cycle per batch.
 */
package gov.velvetro.controls.tools.plot;

public class RandTestDA
        extends TestDA
{
    static final long serialVersionUID = -4971997489902355436L;

    @Override
    public void run()
    {
        try
        {
            double	phase = 0;
            while (!Thread.currentThread().interrupted())
            {
                synchronized (this)
                {
                    while (waiting) wait();
                }
                // Settings are copied once per batch, so a change takes effect at the next batch.
                int	points = pointCount;
                double	max = scaleY;
                double	sc = scaleX;
                for (int n = 0; n < points; n++)
                {
                    double x = Math.random() *sc;
                    queuePoints(x, max *Math.sin(x *Math.PI +phase));
                }
                queuePoints(Double.NEGATIVE_INFINITY, 0);
                phase += 2 *Math.PI /10;
                // Wrapping to zero keeps the phase within one cycle instead of growing without
                // bound.
                if (phase >= 2 *Math.PI) phase = 0;
            }
        }
        catch (InterruptedException ie)
        { }

        System.out.println("Exit RandTestDA");
    }
}
