/*
 * Holds one named device's readings in value, together with phase and beta figures and the
 * AcceleratorDevice it is read through. The copy constructor builds a new value array and copies
 * it element by element, so the copy and the source can be changed apart. normData and
 * Differentiate both rewrite value in place, and both take size as the count of valid entries in
 * value.
 */
package gov.velvetro.controls.applications.paint_ap;

import gov.velvetro.controls.daq.items.AcceleratorDevice;

public class DeviceData {
    public String name;
    public double phase;
    public double phaseX;
    public double phaseY;
    public double beta;
    public double betaX;
    public double betaY;
    public double[] value;
    
    public int index;
    public int size;
    private AcceleratorDevice  ACNETparam;
 
   public DeviceData(String str) {
       name = str;
       phase = 0.0;
       phaseX = 0.0;
       phaseY = 0.0;
       betaX  = 0.0;
       betaY  = 0.0;
       beta  = 0.0;
       
       size = 0;
       index = 0;
    }

    public
    DeviceData(DeviceData d) {
        name = d.name;
        phase = d.phase;
        phaseX = d.phaseX;
        phaseY = d.phaseY;
        
        betaX  = d.betaX;
        betaY  = d.betaY;
        beta   = d.beta;
        index  = d.index;
        size   = d.size;
        // With size 0 the copy's value stays null even if the source array exists.
        if(d.size > 0) {
           value = new double[d.size];
           for(int i = 0;  i < d.size; i++)
            value[i] = d.value[i];
        }
    }

    public
    DeviceData() {
        this("");
    }
 
    // scale values so that the mean of the lowest third equals 1
    public void normData() {
       final double dthr = 1.e10; 
       int i, j, jj, k;
       double val = dthr, sum=0.0, sum2 = 0.0;
       int np = size, imin = np;
       if(size != 0 && size == np) {
            double[] data = new double[np]; 
            // np becomes a third of size, rounded down, and sets how many of the smallest readings
            // are averaged.
            np /= 3;
            for(j = 0; j < size; j++) {
               // Readings below 1 are clamped to 1 in value itself, not only in the scratch copy.
               if(value[j] < 1.0) value[j] = 1.0;
               data[j] = value[j];
            } 

            for(jj = 0; jj < np; jj++) {
             val = dthr;
             for(k = 0; k < size; k++) {
               if( data[k] < val) {
                   val = data[k];
                   imin = k;
               }
              }
             // Marks the chosen minimum with dthr so the next pass finds the next smallest. This
             // works because every clamped reading is at least 1 and below dthr.
             data[imin] = dthr;
             sum += val;
			      sum2 += val*val;
            }
            // Example: [3,0.5,6,2,9,4] clamps to [3,1,6,2,9,4]. np=2, the smallest two sum to 3,
            // and the scale is 2/3. That gives [2,0.67,4,1.33,6,2.67], whose lowest two average 1.
            val = (double)np/sum;
            if(np > 0) for(i = 0; i < size; i++) value[i] *= val;
            return;
        }
        System.out.println("norm: no data");
    }

    public void Differentiate() {
        if(size == 0) return;
        // Walks backwards so value[i-1] is still the raw reading when it is subtracted. Example:
        // [1,4,9] becomes [0,3,5]. A reading lower than the one before it is left as it was.
        for(int i = size - 1; i > 0; i--) {
             if(value[i] >= value[i-1])
                value[i] -= value[i-1];
        }
        value[0] = 0.0;
    }

	public AcceleratorDevice getACNETDevice() {
		return ACNETparam;
	}

	public void setACNETDevice(AcceleratorDevice aCNETparam) {
		ACNETparam = aCNETparam;
	}
}
