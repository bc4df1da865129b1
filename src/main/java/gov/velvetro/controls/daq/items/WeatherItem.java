/*
 * Combines nine accelerator devices into one weather reading. The constructor registers the
 * devices in a fixed order. buildFermiDataObject turns each device's reply slot into per-device
 * data and wraps the results in a WeatherDataImpl, whose getters read that array by fixed
 * position. The reading goes to listeners and is also returned. Because the getters hard-code
 * indices 0 to 8, the constructor's order and the device count must stay in step with them. main
 * is a command-line demo that prints one reading.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.FermiDataDisposition;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.fermidata.AnalogData;
import gov.velvetro.controls.daq.items.fermidata.FermiData;
import gov.velvetro.controls.daq.items.fermidata.FermiDataListener;
import gov.velvetro.controls.daq.items.fermidata.WeatherData;
import gov.velvetro.controls.daq.util.AcnetException;

import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * The WeatherItem provides access to the accelerator weather station.<br><br>
 *
 * Example Usage:<br>
 * <pre>
 *   WeatherItem weatherItem = new WeatherItem();
 *   weatherItem.addFermiDataListener( new FermiDataListener() {
 *       public void receiveFermiData( Object fermiDataItem, FermiData fermiData ) {
 *           WeatherData weatherData = ( WeatherData )fermiData;
 *
 *           ...
 *       }
 *   } );
 *
 *   DaqJob daqJob = new DaqJob( new AcceleratorSource(),
 *                               new FermiDataDisposition(),
 *                               weatherItem,
 *                               new OnceImmediateEvent(),
 *                               user,
 *                               null );
 *   daqJob.start();
 * </pre>
 *
 * @see WeatherData
 */
public class WeatherItem extends AcceleratorDevicesItem
{
    /**
     * Only the first two command-line arguments are read; more than two prints a notice and
     * continues.
     */
    private static final long serialVersionUID = 1L;

    public WeatherItem()
    {
        // These calls go to super.addDevice because this class's own addDevice throws. Order is
        // significant: the first device becomes index 0, which the temperature getters read, and
        // the ninth becomes index 8, read by the solar radiometer getters. Reordering or inserting
        // a device here shifts what every getter returns.
        super.addDevice( new AcceleratorDevice( "M:OUTTMP", 12, 0, 0 ) );
        super.addDevice( new AcceleratorDevice( "M:BLOW", 12, 0, 0 ) );
        super.addDevice( new AcceleratorDevice( "M:SOCK", 12, 0, 0 ) );
        super.addDevice( new AcceleratorDevice( "M:PRECIP", 12, 0, 0 ) );
        super.addDevice( new AcceleratorDevice( "M:OUTHUM", 12, 0, 0 ) );
        super.addDevice( new AcceleratorDevice( "M:HUMID", 12, 0, 0 ) );
        super.addDevice( new AcceleratorDevice( "L:CBAR", 12, 0, 0 ) ); // Barometer
        super.addDevice( new AcceleratorDevice( "M:EFIELD", 12, 0, 0 ) );
        super.addDevice( new AcceleratorDevice( "M:WATSUN", 12, 0, 0 ) ); // Solar Radiometer
    }

    // This method can not be used for this DataItem
    public void addDevice( AcceleratorDevice device )
    {
        // Any call after construction fails. This keeps the device list at the nine the fixed
        // getter indices depend on.
        throw new UnsupportedOperationException( "Cannot add more devices to WeatherItem" );
    }

    /*
     * Builds a WeatherData object for every data request/reply
     */
    public List< FermiData > buildFermiDataObject( boolean isFs, WhatDaq[] whatDaqs, Object[] replies, Date[] cycleTime, CollectionContext[] collectionContext, boolean[] isValidReply )
    {
        // The parallel input arrays are read starting at the field fermiDataIndex, so each must
        // hold at least fermiDataIndex plus the device count entries. For example, with
        // fermiDataIndex 3, device 0 reads slot 3 and device 8 reads slot 11. The isFs argument is
        // not passed on; every device is built with false.
        FermiData[] analogData = new FermiData[ getDevices().size()  ];
        Iterator devices = getDevices().iterator();
        int ii = 0;
        while( devices.hasNext() )
        {
            // ii is both the position in analogData and the offset from fermiDataIndex, so device
            // order matches slot order.
            analogData[ ii ] = ( ( AcceleratorDevice )devices.next() ).buildFermiDataObject( false, whatDaqs[ ii + fermiDataIndex ], replies[ ii + fermiDataIndex ], cycleTime[ ii + fermiDataIndex ], collectionContext[ ii + fermiDataIndex ], isValidReply[ ii + fermiDataIndex ] );
            ii++;
        }

        // The per-device results are copied into the weather object before listeners see it.
        WeatherDataImpl weatherData = new WeatherDataImpl( analogData );
        // Listeners are notified before the method returns. The returned list holds just this one
        // combined object, not the per-device data.
        fireReceiveFermiData( weatherData );
        return Arrays.asList( new FermiData[] { weatherData } );
    }

    /**
     * WeatherData implementation.
     */
    private class WeatherDataImpl implements WeatherData
    {
        /**
         * The array is sized from the enclosing item's device count when the object is created.
         * System.arraycopy throws ArrayStoreException if an element passed in is not AnalogData.
         */
        private final AnalogData[] analogData = new AnalogData[ getDevices().size() ];

        public WeatherDataImpl( FermiData[] analogData )
        {
            System.arraycopy( analogData, 0, this.analogData, 0, analogData.length );
        }

        /**
         * Returns true as soon as any device reports an error. It returns false only when no
         * device does, including when the array is empty.
         */
        public boolean isError()
        {
            for( int i = 0; i < analogData.length; i++ )
            {
                if( analogData[ i ].isError() )
                {
                    return true;
                }
            }
            return false;
        }

        /**
         * Returns true if at least one device's value changed, not only when all of them did.
         */
        public boolean isChanged()
        {
            for( int i = 0; i < analogData.length; i++ )
            {
                if( analogData[ i ].isChanged() )
                {
                    return true;
                }
            }
            return false;
        }

		/**
		 * Returns the enclosing WeatherItem, so a listener shared by several items can tell which
		 * one produced this reading.
		 */
		public Object getDataItem()
		{
			return WeatherItem.this;
		}
		
		/**
		 * The first device's time stamp stands for the whole reading; the other devices' stamps
		 * are not consulted.
		 */
		public Date getTimeStamp()
		{
			return analogData[ 0 ].getTimeStamp();
		}
		
        /*
         * WeatherData implementation methods.
         */
        public double getTemperature() throws AcnetException
        {
            return analogData[ 0 ].getAnalog();
        }

        public double getWindSpeed() throws AcnetException
        {
            return analogData[ 1 ].getAnalog();
        }

        public double getWindDirection() throws AcnetException
        {
            return analogData[ 2 ].getAnalog();
        }

        public double getRainfall() throws AcnetException
        {
            return analogData[ 3 ].getAnalog();
        }

        public double getHumidity() throws AcnetException
        {
            return analogData[ 4 ].getAnalog();
        }

        public double getCorrectedHumidity() throws AcnetException
        {
            return analogData[ 5 ].getAnalog();
        }

        public double getBarometer() throws AcnetException
        {
            return analogData[ 6 ].getAnalog();
        }

        public double getEField() throws AcnetException
        {
            return analogData[ 7 ].getAnalog();
        }

        public double getSolarRadiometer() throws AcnetException
        {
            return analogData[ 8 ].getAnalog();
        }

        /**
         * Each units getter reads the same index as its matching value getter, so a value and its
         * units always come from the same device.
         */
        public String getTemperatureUnits()
        {
            return analogData[ 0 ].getUnits();
        }

        public String getWindSpeedUnits()
        {
            return analogData[ 1 ].getUnits();
        }

        public String getWindDirectionUnits()
        {
            return analogData[ 2 ].getUnits();

        }

        public String getRainfallUnits()
        {
            return analogData[ 3 ].getUnits();
        }

        public String getHumidityUnits()
        {
            return analogData[ 4 ].getUnits();
        }

        public String getCorrectedHumidityUnits()
        {
            return analogData[ 5 ].getUnits();
        }

        public String getBarometerUnits()
        {
            return analogData[ 6 ].getUnits();
        }

        public String getEFieldUnits()
        {
            return analogData[ 7 ].getUnits();
        }

        public String getSolarRadiometerUnits()
        {
            return analogData[ 8 ].getUnits();
        }


        /**
         * Shows only the first device's data, not all nine.
         */
        public String toString()
        {
        	 return analogData[ 0 ].toString();
        }
    }

    /**
     * Each label is printed before its own try block. If one device throws, the exception text is
     * printed in place of that value and the remaining readings still print.
     */
    private static void receiveWeatherData( WeatherData weatherData )
    {
        System.out.print( "Outside Temp:               " );
        try
        {
            System.out.println( weatherData.getTemperature() + " " + weatherData.getTemperatureUnits() );
        }
        catch( AcnetException ae )
        {
            System.out.println( ae );
        }

        System.out.print( "Outside Windspeed:          " );
        try
        {
            System.out.println( weatherData.getWindSpeed() + " " + weatherData.getWindSpeedUnits() );
        }
        catch( AcnetException ae )
        {
            System.out.println( ae );
        }

        System.out.print( "Wind Direction:             " );
        try
        {
            System.out.println( weatherData.getWindDirection() + " " + weatherData.getWindDirectionUnits() );
        }
        catch( AcnetException ae )
        {
            System.out.println( ae );
        }

        System.out.print( "Cumulative Rainfall:        " );
        try
        {
            System.out.println( weatherData.getRainfall() + " " + weatherData.getRainfallUnits() );
        }
        catch( AcnetException ae )
        {
            System.out.println( ae );
        }

        System.out.print( "Outside Humidity:           " );
        try
        {
            System.out.println( weatherData.getHumidity() + " " + weatherData.getHumidityUnits() );
        }
        catch( AcnetException ae )
        {
            System.out.println( ae );
        }

        System.out.print( "Corrected Outside Humidity: " );
        try
        {
            System.out.println( weatherData.getCorrectedHumidity() + " " + weatherData.getCorrectedHumidityUnits() );
        }
        catch( AcnetException ae )
        {
            System.out.println( ae );
        }

        System.out.print( "Barometer:                  " );
        try
        {
            System.out.println( weatherData.getBarometer() + " " + weatherData.getBarometerUnits() );
        }
        catch( AcnetException ae )
        {
            System.out.println( ae );
        }

        System.out.print( "Atmospheric E-Field:        " );
        try
        {
            System.out.println( weatherData.getEField() + " " + weatherData.getEFieldUnits() );
        }
        catch( AcnetException ae )
        {
            System.out.println( ae );
        }

        System.out.print( "Solar Radiometer Reading:   " );
        try
        {
            System.out.println( weatherData.getSolarRadiometer() + " " + weatherData.getSolarRadiometerUnits() );
        }
        catch( AcnetException ae )
        {
            System.out.println( ae );
        }
    }

    static public void main( String[] argv ) throws Exception
    {
        // A missing argument leaves node or user null, and that null is passed to DaqUser.
        String node = null;
        if( argv.length > 0 )
        {
            node = argv[ 0 ];
        }

        String user = null;
        if( argv.length > 1 )
        {
            user = argv[ 1 ];
        }

        // The new DaqUser is not kept here; the job below takes its user from DaqUser.get().
        new DaqUser( user, node );

        if( argv.length > 2 )
        {
            System.out.println( "Ignoring extra args" );
        }

        // The listener casts every delivery to WeatherData, which matches what
        // buildFermiDataObject sends.
        DaqDataItem daq = new WeatherItem();
        daq.addFermiDataListener( new FermiDataListener()
        {
            public void receiveFermiData( Object fermiDataItem, FermiData fermiData )
            {
                receiveWeatherData( ( WeatherData )fermiData );
            }
        } );

        // The last argument is passed as null.
        new DaqJob( new AcceleratorSource(), new FermiDataDisposition(), daq, new OnceImmediateEvent(), DaqUser.get(), null ).start();
    }

	public String toString()
   {
   	// Reports the device count and, when there is at least one device, the first device from the
   	// inherited accelDev list. With no devices, only the count is shown.
   	StringBuffer buffer = new StringBuffer();
   	int devicesSize = accelDev.size();
   	buffer.append( "WeatherItem, number = " + devicesSize );
   	if( devicesSize > 0)
   		buffer.append( ", including " + accelDev.get( 0 ) ); 
   		
		return buffer.toString();
   }

	/*
	* Class Diagnostics
	*/
	public static void setClassBugs( boolean classBugs )
	{
		// classBugs is static, so this setting is shared by every WeatherItem rather than held per
		// instance.
		WeatherItem.classBugs = classBugs;
	}
	public static boolean isClassBugs()
	{
		return classBugs;
	}
	
}
