/*
 * Contract for weather station data: nine numeric readings, each read through a getter that may
 * throw AcnetException, paired with nine units getters that return strings and declare no checked
 * exception.
 */
package gov.velvetro.controls.daq.items.fermidata;

import gov.velvetro.controls.daq.util.AcnetException;

/**
 * interface for data returned from Weather Station device
 */
public interface WeatherData extends DaqData
{
    public double getTemperature() throws AcnetException;
    public double getWindSpeed() throws AcnetException;
    public double getWindDirection() throws AcnetException;
    public double getRainfall() throws AcnetException;
    public double getHumidity() throws AcnetException;
    /**
     * Separate from getHumidity, with its own units getter below.
     */
    public double getCorrectedHumidity() throws AcnetException;
    public double getBarometer() throws AcnetException;
    public double getEField() throws AcnetException;
    public double getSolarRadiometer() throws AcnetException;
    
    /**
     * Each units getter matches one value getter above, in the same order.
     */
    public String getTemperatureUnits();
    public String getWindSpeedUnits();
    public String getWindDirectionUnits();
    public String getRainfallUnits();
    public String getHumidityUnits();
    public String getCorrectedHumidityUnits();
    public String getBarometerUnits();
    public String getEFieldUnits();
    public String getSolarRadiometerUnits();

}
