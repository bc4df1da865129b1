package gov.velvetro.controls.tools.publicplots;

import gov.velvetro.controls.applications.osda.D44Variable;

public class MyD44Variable extends D44Variable
{

    /**
     * Returns the index of the last reading at or before the given time (in milliseconds) in
     * buffer vIdx, clamped to the buffer's ends. sNO_T is a hint index; a hint out of range falls
     * back to a full binary search. An empty buffer throws on tbuf[-1].
     */
    public int getIndexNearTime (int vIdx, long time, int sNO_T) 
    {    
        long sec = time/1000; // convert to D44 daq seconds
        long tbuf[] = getAllTimes(vIdx);
        boolean ascend = true; // data is in ascending time order

        // check for oldest > older 
        if (tbuf[tbuf.length-1]< tbuf[0]) { ascend = false; } 
        // first check if out of range 
        if (ascend && sec<tbuf[0]) return 0;
        if (!ascend && sec<tbuf[tbuf.length-1]) return tbuf.length-1;
        if (ascend && sec>tbuf[tbuf.length-1]) return tbuf.length-1;
        if (!ascend && sec>tbuf[0]) return 0;

        // check the hint first 
        int sLow, sHigh;
        search:
        {
            if (sNO_T >= 0 && sNO_T <= tbuf.length-1)
            {
                int delta = 1;
                sLow = sNO_T;
                // hint at or before the requested time: step forward with growing strides
                if (sec >= tbuf[sNO_T] && ascend)
                {
                    if (sNO_T == tbuf.length-1)
                    { // already at end time 
                        return sNO_T;
                    }
                    // Gallops forward from the hint with doubling strides. For a hint of 10, the
                    // upper probe goes 11, 13, 17, 25 until a time beyond sec is found.
                    sHigh = sNO_T+1;
                    do
                    {
                        if (sec < tbuf[sHigh] || !ascend)
                        { // will binary search between sLow & sHigh 
                            break search;
                        }
                        sLow = sHigh;
                        delta += delta;
                        sHigh = sLow+delta;
                    } while (sHigh <= tbuf.length-1);
                    sHigh = tbuf.length;
                }
                else
                {
                    if (sNO_T == 0)
                    { // already at start time 
                        return -1;
                    }
                    sHigh = sNO_T;
                    sLow = sNO_T-1;
                    // step backward with growing strides
                    while (sec < tbuf[sLow] && ascend)
                    {
                        sHigh = sLow;
                        delta <<= 1;
                        if (delta >= sHigh)
                        {
                            sLow = -1;
                            break;
                        }
                        sLow = sHigh-delta;
                    }
                }
            }
            else
            { // assume between peg limits 
                sLow = -1;
                sHigh = tbuf.length;
            }
        }

        // sLow,sHigh are time free points on either side 
        while (sHigh - sLow != 1) 
        {
            // Keeps tbuf[sLow] <= sec < tbuf[sHigh], with -1 and length acting as sentinels. It
            // halves the gap until the two are adjacent.
            int idx = (sLow+sHigh)>>1; 
            if (sec >= tbuf[idx] && ascend) sLow = idx; 
            else sHigh = idx; 
        } 
        if (sec == tbuf[tbuf.length-1]) 
            sLow = tbuf.length-2; // We are at end 
        if (sec == tbuf[0]) sLow = 0; // We are at start 
        return sLow; 
    }
}
