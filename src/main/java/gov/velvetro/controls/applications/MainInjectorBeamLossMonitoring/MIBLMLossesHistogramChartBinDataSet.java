/*
 * Turns timestamped loss amounts into histogram points. Each add keeps losses by time, drops those
 * older than maxTime milliseconds, regroups every remaining loss into bins of width binSize, and
 * replaces the plotted x (bin) and y (count) arrays.
 */
package gov.velvetro.controls.applications.MainInjectorBeamLossMonitoring;

import cern.jdve.data.DefaultDataSet;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.ArrayUtils;

class MIBLMLossesHistogramChartBinDataSet extends DefaultDataSet {
    /**
     * Maps each bin value to its count. It is a TreeMap, so keys come out ascending for the x
     * array.
     */
    private final Map<Double, Double> binData = new TreeMap<Double, Double>();
    /**
     * Raw losses keyed by timestamp; a second loss at the same time replaces the first.
     */
    private final Map<Date, Double>	   data = new TreeMap<Date, Double>();
    private Double binSize;
    private Long maxTime;

    public MIBLMLossesHistogramChartBinDataSet(String title, Double binStart, Double binEnd, Double binSize) {
        this(title, binSize, null);
    }

    public MIBLMLossesHistogramChartBinDataSet(String title, Double binSize, Long maxTime) {
        super(title);
        this.binSize = binSize;
        this.maxTime = maxTime;
    }

    public void add(Date dt, Double amount) {
        synchronized (data) {
            Date now = new Date();
            data.put(dt, amount);
            binData.clear();
            for (Iterator<Map.Entry<Date, Double>> it = data.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<Date, Double> e = it.next();
                // expire items
                if (maxTime != null && now.getTime() - e.getKey().getTime() > maxTime) {
                    it.remove();
                    continue;
                }
                // Rounds to the nearest multiple of binSize. With binSize 0.5, a loss of 1.3 gives
                // 2.6, rounds to 3 and lands in bin 1.5, while 1.2 gives 2.4 and lands in bin 1.0.
                Double bin = Math.round(e.getValue() / binSize) * binSize;
                // bin->counts
                Double counts = binData.get(bin);
                if (counts != null) {
                    counts += 1.0;
                } else {
                    counts = 1.0;
                }
                binData.put(bin, counts);
            }
            set(ArrayUtils.toPrimitive(binData.keySet().toArray(new Double[binData.size()])),
                ArrayUtils.toPrimitive(binData.values().toArray(new Double[binData.size()])));
        }
    }
    
    @Override
    public void clear() {
    	data.clear();
    	binData.clear();
    	super.clear();
    }

    public Double getBinSize() {
        return binSize;
    }


    /**
     * The new size takes effect at the next add, which rebins every stored loss.
     */
    public void setBinInterval(Double binSize) {
        this.binSize = binSize;
    }
}
