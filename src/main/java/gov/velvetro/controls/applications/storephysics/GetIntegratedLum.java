/*
 * For each listed store, integrates a luminosity device's bunch-0 value over time across the first
 * 120 sets using the trapezoid rule, then prints the store, the set count and the integral divided
 * by 1000.
 */
package gov.velvetro.controls.applications.storephysics;

import gov.velvetro.controls.applications.osda.Store;

public class GetIntegratedLum  extends GetDeviceAllSets
{
    public GetIntegratedLum(Store store, String device)
    {
        // The device is set before the store because setDevice clears any store already set.
        super(device);
        setStore(store);
    }

    public static int[] stores = {4804, 4802, 4799, 4798, 4797, 4794, 4787, 4782, 4781, 4778, 4774, 4772, 4767, 4760, 4759, 4745, 4670, 4666, 4664, 4658, 4654, 4653, 4642, 4639, 4638, 4634, 4631, 4628, 4627, 4624, 4623, 4621, 4618, 4616, 4614, 4612, 4590, 4589, 4587, 4586, 4584, 4581, 4575};

    public static final void main(String[] args)
    {
        int SET_NUMBER=120;
        boolean doCDF = false;
        for(int s : stores)
        {
        Store store = new Store(s);
        GetIntegratedLum gdas = null;
        // The device name is chosen by store number, with 5800 as the threshold.
        if (store.getNumber() >= 5800)
            gdas = new GetIntegratedLum(store, "C:D0ANLM");
        else
            gdas = new GetIntegratedLum(store, "C:D0ILUM");

        int totalSets = gdas.getNumberOfSets();
        double d0int = 0;
        double thisLum, thisTime, lastLum = 0.0, deltaTime;
        double firstTime = 0;
        long[] times = gdas.getDate();
        // A store with fewer than 120 sets prints its set count and an integral of 0.
        if (totalSets >= SET_NUMBER)
        {
            // Integration starts at set 1, so set 0 is skipped, and timestamps are divided by 1000
            // before use.
            lastLum = gdas.getBunchData(1).index(0);
            firstTime = times[1]/1000.0;
            // Trapezoidal integration of the luminosity over the sets
            for(int setNum=1; setNum<SET_NUMBER; setNum++)
            {
                thisLum = gdas.getBunchData(setNum).index(0);
                thisTime = times[setNum]/1000.0;
                deltaTime = thisTime-firstTime;
                d0int += 0.5 * deltaTime * (lastLum+thisLum);
                firstTime = thisTime;
                lastLum = thisLum;
            }

            System.out.println(s + "\t" + SET_NUMBER + "\t" + (d0int/1000.0));
        }
        else
        {
            System.out.println(s + "\t" + totalSets + "\t" + d0int);
        }
        }
    }
}
