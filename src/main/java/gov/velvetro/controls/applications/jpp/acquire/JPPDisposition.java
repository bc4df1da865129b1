/*
 * Receives acquisition callbacks for readings, settings, analog alarms and digital status, turns
 * each result into a displayable object and hands it to the DataConsumer. Each value goes with a
 * DataTag built from device index, property index and job number. The consumer's unit index picks
 * the conversion: 0 and 1 yield scaled numbers, 2 shows raw values in hex as RowData. Failures
 * become ErrorValue objects, and a null payload is passed on as a null alarm or status.
 */
package gov.velvetro.controls.applications.jpp.acquire;

import gov.velvetro.controls.daq.callback.AnalogAlarmCallback;
import gov.velvetro.controls.daq.callback.DigitalStatusCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.AnalogAlarmScaling;
import gov.velvetro.controls.daq.scaling.BasicStatus;
import gov.velvetro.controls.daq.scaling.ReadSetScaling;

import java.awt.Color;
import java.util.Date;

public class JPPDisposition implements AnalogAlarmCallback, DigitalStatusCallback, ReadingCallback, SettingCallback {

    /**
     * Destination of every converted value; it is also asked for the unit index on each callback.
     */
    private final transient  DataConsumer  table;

    public JPPDisposition(DataConsumer  table){
        this.table = table;
    }

    public void reading(WhatDaq what, int jobNumber, int errorCode, Date timeStamp, CollectionContext collectionContext, double aSetting) {
        // Readings and settings share getValue, so a nonzero errorCode yields an ErrorValue and
        // skips conversion.
        Number value = getValue(what, aSetting, errorCode);
        table.setValue(value, new DataTag(what.getDeviceIndex(), what.getPropertyIndex(), jobNumber));
    }

    public void setting(WhatDaq what, int jobNumber, int errorCode, Date timeStamp, CollectionContext collectionContext, double aSetting) {
        Number value = getValue(what, aSetting, errorCode);
        table.setValue(value, new DataTag(what.getDeviceIndex(), what.getPropertyIndex(), jobNumber));
    }

    public void analogAlarm(WhatDaq what, int jobNumber, int errorCode, Date timeStamp, CollectionContext collectionContext, Object data) {
        Alarm alarm = null;
        if (data != null ){
            AnalogAlarmScaling alarmScaling = (AnalogAlarmScaling)data;
            long min;
            long max;
            // In min/max mode the raw fields are the limits; otherwise they are nominal and
            // tolerance, so nominal 100 with tolerance 5 becomes limits 95 and 105.
            if (alarmScaling.isMinMaxStatus()){
                min = alarmScaling.getMinimumOrNominalRaw();
                max = alarmScaling.getMaximumOrToleranceOrPercentRaw();
            }
            else {
                min = alarmScaling.getMinimumOrNominalRaw() - alarmScaling.getMaximumOrToleranceOrPercentRaw();
                max = alarmScaling.getMinimumOrNominalRaw() + alarmScaling.getMaximumOrToleranceOrPercentRaw();
            }
            
            Number minimum = null;
            Number maximum = null;            
            double temp1, temp2;
            
            try {
                // For unit indexes 0 and 1 the limits go through the item's scaling, and the pair
                // is swapped when the conversion reverses their order, so minimum never exceeds
                // maximum.
                ReadSetScaling rdSt = (ReadSetScaling)what.getScaling();
                switch (table.getUnitIndex()){
                    case 0:
                    	temp1 = rdSt.pdudcu((int)min);
                    	temp2 = rdSt.pdudcu((int)max);
                    	if (temp1 > temp2){
                    		double swap = temp1;
                    		temp1 = temp2;
                    		temp2 = swap;
                    	}
                        minimum = new FormattedNumber(temp1);
                        maximum = new FormattedNumber(temp2);
                        break;
                    case 1:
                    	temp1 = rdSt.pdudpu((int)min);
                    	temp2 = rdSt.pdudpu((int)max);
                    	if (temp1 > temp2){
                    		double swap = temp1;
                    		temp1 = temp2;
                    		temp2 = swap;
                    	}
                    	minimum = new FormattedNumber(temp1);
                    	maximum = new FormattedNumber(temp2);
                        break;
                    case 2: 
                    	temp1 = min;
                    	temp2 = max;
                    	if (temp1 > temp2){
                    		double swap = temp1;
                    		temp1 = temp2;
                    		temp2 = swap;
                    	}
                    	minimum = new RowData((int)temp1, alarmScaling.getMinMaxNomTolDataLength());
                    	maximum = new RowData((int)temp2, alarmScaling.getMinMaxNomTolDataLength());
                        break;
                    // Any other unit index ends in the same catch as a scaling or cast failure.
                    default: throw new Exception();
                }
            }
            catch(Exception ex){
                minimum = new ErrorValue(-1778);
                maximum = new ErrorValue(-1778);
                // Zeroing both keeps them assigned for the nominal and tolerance step below, which
                // then yields zeros.
                temp1 = temp2 = 0;
            }
            
            Number nominal = null;
            Number tolerance = null;
            // Nominal and tolerance are rebuilt from the final limits as midpoint and half-width,
            // even in min/max mode: 2.0 and 8.0 give nominal 5.0 and tolerance 3.0.
            double mid = (temp2 - temp1)/2;
            if (table.getUnitIndex() != 2){
            	nominal = new FormattedNumber(temp1 + mid);
                tolerance = new FormattedNumber(mid);
            }
            else {
                nominal = new RowData((int)(temp1 + mid), alarmScaling.getMinMaxNomTolDataLength());
                tolerance = new RowData((int)mid, alarmScaling.getMinMaxNomTolDataLength());                
            }
                        
            // The abort flag is set only when the alarm is abort capable and not inhibited.
            alarm = new Alarm(alarmScaling.isActiveStatus(), 
                              alarmScaling.isBadStatus(), 
                              minimum, 
                              maximum, 
                              nominal, 
                              tolerance, 
                              alarmScaling.isMinMaxStatus(), 
                              alarmScaling.isAbortCapableStatus() && !alarmScaling.isAbortInhibitStatus());
        }
        
        table.setValue(alarm, new DataTag(what.getDeviceIndex(), what.getPropertyIndex(), jobNumber));
    }

    public void digitalStatus(WhatDaq what, int jobNumber, int errorCode, Date timeStamp, CollectionContext collectionContext, Object data) {
        Status status = null;
        if (data != null){
            BasicStatus sm = (BasicStatus)data;
            // Per attribute the scaling holds two display characters and colors, index 0 for a
            // clear state bit and 1 for a set bit.
            Color[][] pdbColor = sm.getScaling().getPdbColor();
            String[][] pdbChars = sm.getScaling().getPdbChars();
            boolean[] defined = sm.getScaling().getDefined();
            char[] chars = new char[sm.getScaling().attributeCount()];
            Color[] colors = new Color[sm.getScaling().attributeCount()];
            // state decodes the raw integer into one flag per attribute; the loop follows this
            // array's length while chars and colors are sized by attributeCount.
            boolean[] stateArray = sm.getScaling().state(sm.getRawInt(), null);            
            
            for (int i = 0, len = stateArray.length; i < len; i++){
                if (defined[i]){
                    int arrayIndex = stateArray[i] ? 1 : 0;
                    // Only the first character of the configured text is shown.
                    chars[i] = pdbChars[i][arrayIndex].charAt(0);
                    colors[i] = pdbColor[i][arrayIndex];
                }
                else {
                    chars[i] = ' ';
                    colors[i] = null;
                }
            }            
            
            status = new Status(sm.getRawInt(), chars, colors);
        }
        table.setValue(status, new DataTag(what.getDeviceIndex(), what.getPropertyIndex(), jobNumber));        
    }

    private Number getValue(WhatDaq what, double aSetting, int errorCode){
        Number value = null;
        
        // A nonzero error code is returned as an ErrorValue before any scaling is attempted.
        if (errorCode != 0)
            return new ErrorValue(errorCode);
        
        try {
            double temp;
            String units;
            ReadSetScaling scaling = (ReadSetScaling)what.getScaling();
            switch (table.getUnitIndex()){
                // Unit index 0 keeps the delivered value with the item's own units string; 1
                // converts it with pdcupu and uses the primary units; 2 returns the pdcuud result
                // as hex sized by pdulen.
                case 0: temp = aSetting; units = what.getUnitsString(null); break;
                case 1: temp = scaling.pdcupu(aSetting); units = scaling.getPrimaryUnits(); break;
                case 2: return new RowData(scaling.pdcuud(aSetting), scaling.pdulen());
                default: throw new Exception();
            }
            
            // A HEX units label, ignoring case and spaces, shows the value as hex after truncating
            // it to int, not as a Dimensional.
            if (units != null && "HEX".equalsIgnoreCase(units.trim()))
                value = new RowData((int)temp, scaling.pdulen());
            else
                value = new Dimensional(temp, units);
        }
        catch(Exception ex){
            // Scaling failures and unknown unit indexes both end here.
            value = new ErrorValue(-1778);
        }
        
        return value;
    }
}
