package gov.velvetro.controls.applications.D80;

/**
*   Standard syntax for device bean.
*   property string should not contain
*   special meaning symbol for HTML.
**/
public abstract class D80Bean
{
    /**
    * method - dump device
    *    property
    **/
    public void dumpDevice(UnitDevice dev)
    {
        // The reference is stored even when dev is null, which drops any previous device without
        // calling clearValues.
        unitDevice = dev;
        if(unitDevice == null)
        {
            return;
        }

        // dump device
        dumpProperty(unitDevice);
    }
    public void changeSsdn(byte[] ssdn)
    {
        this.ssdn = DeviceToolManager.formate_8Bytes_toString(ssdn);
    }
    public void changeEmc(byte[] emc)
    {
        this.emc = DeviceToolManager.formate_8Bytes_toString(emc);
    }
    public String getSsdn()
    {
        return(ssdn);
    }
    public String getEmc()
    {
        return(emc);
    }
    /**
    * method - dump device property (abstract)
    **/
    abstract protected void dumpProperty(UnitDevice dev);

    /**
    * method - clear device property (abstract)
    **/
    abstract protected void clearValues();

    //====================================================================
    // property
    //====================================================================
        /* hardware */
        protected UnitDevice unitDevice = null;

        /* config info */
        protected String ssdn = "&nbsp;";
        /**
         * The defaults are the HTML non-breaking-space entity, so an unset value still renders as
         * a non-empty cell.
         */
        protected String emc = "&nbsp;";
}
