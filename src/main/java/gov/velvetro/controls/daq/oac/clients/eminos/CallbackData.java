package gov.velvetro.controls.daq.oac.clients.eminos;

import java.util.Date;

// Data structure to hold callback data
class CallbackData{
    /**
     * One device reading from a callback record. If the record fails to parse, error is -1 and
     * timestamp and values are null.
     */
    String deviceRequest;
    String units;
    int error;
    Date timestamp;
    double[] values;
}
