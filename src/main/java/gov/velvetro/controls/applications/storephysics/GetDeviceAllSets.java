/*
 * Fetches every logged set of one device variable for a store and reshapes the values two ways:
 * one EmittanceData per set, and one array per bunch across sets. The device is set first and the
 * store second, because setDevice and setStore both clear all cached results through nullify,
 * including the store. getNumberOfSets fetches and caches the variable's value, and the data
 * getters call retrieveData on first use to build the per-set and per-bunch arrays.
 */
package gov.velvetro.controls.applications.storephysics;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.osda.Variable;

public class GetDeviceAllSets
{
    protected Variable _device = null;
    protected Variable _result = null;
    protected Store    _theStore = null;
    /**
     * Per-set view, indexed [set], filled with EmittanceData objects.
     */
    protected BunchData[] _data = null;
    /**
     * Per-bunch view, indexed [bunch][set], holding the same values as _data transposed.
     */
    protected double[][] _allData = null;
    /**
     * One timestamp per set, in the same order as _data.
     */
    protected long[] _dates = null;

    protected GetDeviceAllSets()
    {
    }

    public GetDeviceAllSets(String name)
    {
        setDevice(name);
    }

    public GetDeviceAllSets(Variable var)
    {
        // Unlike the String constructor, this does not call nullify, but the cached fields start
        // null anyway.
        _device = var;
    }

    /**
     * Clears _theStore too, so calling setDevice after setStore discards the store.
     */
    private void nullify()
    {
        _result = null;
        _data = null;
        _allData = null;
        _dates = null;
        _theStore = null;
    }

    public boolean setStore(int storeNum)
    {
        nullify();
        _theStore = new Store(storeNum);
        return isGoodStore();
    }

    public boolean setStore(Store s)
    {
        nullify();
        _theStore = s;
        return isGoodStore();
    }

    /**
     * Both store checks dereference _theStore, so setStore must have been called first.
     */
    public boolean isCompletedStore()
    {
        return _theStore.isValid() && _theStore.isComplete();
    }

    public boolean isGoodStore()
    {
        return _theStore.isValid();
    }


    public boolean hasSomeSets()
    {
        return ( isGoodStore()  &&  (getNumberOfSets() > 0) );
    }


    public int getStoreNum()
    {
        return _theStore.getNumber();
    }

    public void setDevice(String name)
    {
        nullify();
        // Every device name is bound to the same fixed Case.
        _device = new Variable(new Case("ColliderShot",14), name);
    }

    public String getDevice()
    {
        return _device.getName();
    }

    /**
     * Returns 0 until both store and device are set; the fetched value is cached in _result until
     * the next nullify.
     */
    public int getNumberOfSets()
    {
        if (_theStore!=null  &&  _device!=null)
        {
            if (_result==null)
                _result = _theStore.getValueOfVariable(_device);
            return _result.numSets();
        }
        else
            return 0;
    }

    /**
     * The number of bunches is taken from the size of a fresh EmittanceData, and each value is
     * read twice, once into the set's EmittanceData and once into the per-bunch array.
     */
    private void retrieveData()
    {
        int numSets = getNumberOfSets();
        _dates = _result.getDatesAllSets();
        _data = new EmittanceData[numSets];
        EmittanceData temp = new EmittanceData();
        _allData = new double[temp.size()][numSets];
        if (numSets>0)
        {
            int sNum;
            for(sNum=0; sNum<numSets; sNum++)
                _data[sNum] = new EmittanceData();

            for(int bNum=0; bNum<=temp.length(); bNum++)
            {
                for(sNum=0; sNum<numSets; sNum++)
                {
                    _data[sNum].setIndex(bNum, _result.getOneValueArrayInSet(sNum, bNum) );
                    _allData[bNum][sNum] = _result.getOneValueArrayInSet(sNum, bNum);
                }
            }
        }
    }

    /**
     * An out-of-range index prints a message and returns null, so callers must check the result.
     */
    public BunchData getBunchData(int set)
    {
        if (_data==null)
            retrieveData();
        if (set>=0  &&  set<_data.length)
            return _data[set];
        else
        {
            System.out.println("Error in array access in GetDeviceAllSets.getBunchData(" + set + "): " +
                                "There are only " + _data.length + " sets.");
            return null;
        }
    }

    /**
     * Returns the live row of _allData, one value per set.
     */
    public double[] getOneBunchData(int bunchNum)
    {
        if (_data==null)
            retrieveData();

        if (bunchNum >= 0  &&  bunchNum < _allData.length)
            return _allData[bunchNum];
        else
        {
            System.out.println("Hmm.  Asked for bunch number " + bunchNum + ", but there are only " +
                               _allData.length);
            return null;
        }
    }


    public long[] getDate()
    {
        if (_data==null)
            retrieveData();
        return _dates;
    }


    /**
     * args[0] is the device and args[1] an optional store number; each set prints one
     * tab-separated line, with NA for invalid bunches. Without a store, getNumberOfSets is 0 and
     * nothing prints.
     */
    public static void main(String[] args)
    {
        if (args.length == 0)
        {
            System.out.println("Nothing to do.  Exiting.");
            return;
        }
        System.out.println("Getting set data for device " + args[0]);
        GetDeviceAllSets gdas = new GetDeviceAllSets(args[0]);

        if (args.length>1)
        {
            System.out.println("\tfor store number " + args[1]);
            gdas.setStore(Integer.parseInt(args[1]));
        }

        for(int i=0; i < gdas.getNumberOfSets(); i++)
        {
            String outputLine = "" + i;
            BunchData bd = gdas.getBunchData(i);
            for(int bn = 0; bn < bd.length(); bn++)
            {
                if (bd.isValid(bn))
                    outputLine += "\t" + bd.index(bn);
                else
                    outputLine += "\t" + "NA";
            }
            System.out.println(outputLine);
        }
    }
}
