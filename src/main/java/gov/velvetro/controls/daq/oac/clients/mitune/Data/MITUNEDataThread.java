/*
 * Collects device readings for one control setup, averages them and hands the results to
 * registered listeners on a background thread. The setup's arm and disarm events switch a flag on
 * and off, and the data-acquisition callbacks feed each reading into a shared queue only while
 * that flag is on. The run loop wakes at the poll rate and pulls each sample event's entries from
 * the queue. It drops entries no newer than the latest correction, keeps the in-range ones, and
 * builds per-sample and aggregate means and standard deviations for the listeners. Startup
 * registers the event observers before the acquisition job starts, and shutdown clears the queue,
 * unregisters, stops jobs and reports finished.
 */
package gov.velvetro.controls.daq.oac.clients.mitune.Data;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.DaqDataCallback;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.EmptyDataEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.DelegatingAcceleratorDeviceOnEvent;
import gov.velvetro.controls.daq.oac.clients.mitune.Control.MITUNEControlSetup;
import gov.velvetro.controls.daq.oac.clients.mitune.Correction.MITUNEPIDCorrection;
import gov.velvetro.controls.daq.oac.clients.mitune.Correction.MITUNEPIDCorrectionThreadListener;
import gov.velvetro.controls.daq.oac.clients.mitune.MITUNEInputDevice;
import gov.velvetro.controls.daq.oac.clients.mitune.MITUNEOutputDevice;
import gov.velvetro.controls.daq.oac.clients.mitune.MITUNEThread;
import gov.velvetro.controls.daq.oac.clients.mitune.MITUNEValidationDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MITUNEDataThread extends MITUNEThread implements MITUNEEventListener, MITUNEDaqJobListener, MITUNEPIDCorrectionThreadListener{
    protected Logger logger;
            
    /**
     * Jobs started by startDaqJob; at most one is added, and only when the setup has sample events
     * and job creation succeeds.
     */
    private ArrayList<DaqJob> daqJobs = new ArrayList<DaqJob>();
    
    /**
     * Gate for handleDaqJobReading: readings are dropped until an arm event sets this, and again
     * after a disarm event clears it.
     */
    private Boolean isArmed = false;
    
    /**
     * Newest date from the last handleCorrections batch; the run loop discards queued entries
     * whose sample event date is at or before it, so only data taken after a correction is
     * averaged.
     */
    private Date lastCorrectionDate;
    
    protected MITUNEControlSetup setup;
    
    /**
     * Holds readings per sample event, indexed by the device's position in inputDevices,
     * validationDevices or outputDevices; written under lock by the reading callback and read by
     * the run loop.
     */
    protected MITUNEDataQueue dataQueue;
    /**
     * Plain list with no synchronization; the validation and per-reading error paths iterate over
     * a getListeners snapshot array rather than the list itself.
     */
    protected ArrayList<MITUNEDataThreadListener> listeners = new ArrayList<MITUNEDataThreadListener>();
    
    /**
     * Serializes handleDaqJobReading, so only one reading at a time is checked and added to the
     * queue.
     */
    protected ReentrantLock lock = new ReentrantLock();  
    
    /**
     * Fetched once from the setup and fixed for the thread's life; every index used with the
     * queue, the data values and the averages refers to positions in these three arrays.
     */
    protected final MITUNEInputDevice[] inputDevices;
    protected final MITUNEValidationDevice[] validationDevices;
    protected final MITUNEOutputDevice[] outputDevices;
    
    public MITUNEDataThread(String threadName, MITUNEControlSetup setup) {
        super(threadName);
        
        this.setup = setup;
        
        // Logger name is the class name plus an underscore and the setup id, e.g. id 7 gives
        // "..._7", so each setup's thread logs separately.
        this.logger = Logger.getLogger(String.format("%1$s_%2$d", MITUNEDataThread.class.getName(), this.setup.getId()));
                
        this.inputDevices = this.setup.getNonMaskedInputDevices();
        this.validationDevices = this.setup.getNonMaskedValidationDevices();
        this.outputDevices = this.setup.getNonMaskedOutputDevices();
        
        // Queue size is three times the number of entries one average needs across all sample
        // events: 2 sample events with a minimum count of 5 gives 2 * 5 * 3 = 30.
        this.dataQueue = new MITUNEDataQueue(setup, this.setup.getSampleEvents().length * this.setup.getMinimumDataCount() * 3);
    }
    
    public void addListener(MITUNEDataThreadListener listener){
        this.listeners.add(listener);
    }
    
    /**
     * Called from handleEvent; sets the flag first so readings arriving while listeners run are
     * already accepted, then tells every listener which event armed the thread.
     */
    protected void arm(MITUNEEvent event){
        logger.log(Level.FINER, String.format("Arm event %1$S seen.", event));
        
        // arm the orbit data thread
        this.isArmed = true;
        for(MITUNEDataThreadListener listener : this.listeners){
            listener.handleArmEvent(this, event);
        }
    }
    
    /**
     * Stops every job in daqJobs and logs whether it still exists afterwards; because the try
     * wraps the whole loop, an exception from one job skips the jobs after it.
     */
    protected void stopDaqJobs(){           
        try{   
            this.logger.log(Level.FINE, String.format("Thread \"%1$s\" stopping daq job...", this.name));
            
            for(DaqJob job : this.daqJobs){
                job.stop();

                if(!job.stillExists()){
                    this.logger.log(Level.FINE, String.format("Thread \"%1$s\" daq job stopped.", this.name));
                }
                else{
                    this.logger.log(Level.WARNING, String.format("Thread \"%1$s\" daq job failed to stop!", this.name));
                }
            }
        }
        catch(Exception exception){
            this.logger.log(Level.SEVERE, String.format("An exception occured while trying to stop the \"%1$s\" thread daq job!", this.name), exception);
        }
    }
    
    /**
     * Mirror of arm: clears the flag so later readings are ignored, then notifies every listener
     * with the disarming event.
     */
    protected void disarm(MITUNEEvent event){
        logger.log(Level.FINER, String.format("Disarm event %1$S seen.", event));
        
        // disarm the orbit data thread
        isArmed = false;
        
        for(MITUNEDataThreadListener listener : listeners){
            listener.handleDisarmEvent(this, event);
        }
    }
    
    /**
     * Returns a copy as an array, so callers can add or remove listeners while iterating the
     * result.
     */
    public MITUNEDataThreadListener[] getListeners(){
        return this.listeners.toArray(new MITUNEDataThreadListener[listeners.size()]);
    }
    
    public MITUNEControlSetup getSetup(){
        return this.setup;
    }

    @Override
    public void handleCorrections(MITUNEThread thread, MITUNEPIDCorrection[] corrections) {
        Date date = null;

        for(MITUNEPIDCorrection correction : corrections){
            if(date == null || correction.getDate().compareTo(date) > 0){
                date = correction.getDate();
            }
        }

        this.lastCorrectionDate = date;
    }

    @Override
    public void handleDaqJobConnectionLost() {}

    @Override
    public void handleDaqJobConnectionReestablished() {}

    @Override
    public void handleDaqJobError(String deviceName, Integer errorCode) {
        logger.log(Level.WARNING, String.format("Acnet error %1$S <%2$s>.", deviceName, AcnetError.errorCodeToNumericText(errorCode)));

        for(MITUNEDataThreadListener listener : this.listeners){
            listener.handleError(this, String.format("Acnet error %1$S <%2$s>.", deviceName, AcnetError.errorCodeToNumericText(errorCode)));
        }
    }

    @Override
    public void handleDaqJobError(String deviceName, MITUNEEvent event, Integer errorCode) {
        logger.log(Level.WARNING, String.format("Acnet error %1$S %2$S <%3$s>.", deviceName, event, AcnetError.errorCodeToNumericText(errorCode)));

        for(MITUNEDataThreadListener listener : this.listeners){
            listener.handleError(this, String.format("Acnet error %1$S %2$S <%3$s>.", deviceName, event, AcnetError.errorCodeToNumericText(errorCode)));
        }
    }
        
    @Override
    public void handleDaqJobReading(String deviceName, Date date, MITUNEEvent event, Double value, String units) {
        
        try {
            lock.lock();
            
            for(MITUNEDataThreadListener listener : this.listeners){
                listener.handleSampleEvent(this, event);
            }

            if(isArmed) {

                // The index i is the device's slot in inputDevices and goes to the queue so the
                // value lands in the matching position of the data entry.
                for(int i=0; i<inputDevices.length; i++){

                    if(deviceName.equalsIgnoreCase(inputDevices[i].getAcnetDeviceName())) {
   
                        // is the value valid?
                        if(value < inputDevices[i].getMinimumValue() || value > inputDevices[i].getMaximumValue()){

                            for(MITUNEDataThreadListener listener : this.getListeners()){
                                listener.handleError(this, String.format("The input value for %1$S is out of tolerance for sample %5S, !(%2$.6f < %3$.6f < %4$.6f).", inputDevices[i], inputDevices[i].getMinimumValue(), value, inputDevices[i].getMaximumValue(), event));
                            }
                            
                            // Returning here skips the later loops, so an out-of-range reading is
                            // neither queued nor matched again under another device type.
                            return;
                        }
                            
                        // add data to the queue based on limits
                        this.dataQueue.addInputData(i, event, value);
                        
                        return;
                    }
                }

                for(int i=0; i<validationDevices.length; i++){

                    if(deviceName.equalsIgnoreCase(validationDevices[i].getAcnetDeviceName())) {

                        // is the value valid?
                        if(value < validationDevices[i].getMinimumValue() || value > validationDevices[i].getMaximumValue()){

                            for(MITUNEDataThreadListener listener : this.getListeners()){
                                listener.handleError(this, String.format("The validation value for %1$S is out of tolerance for sample %5S, !(%2$.6f < %3$.6f < %4$.6f).", validationDevices[i], validationDevices[i].getMinimumValue(), value, validationDevices[i].getMaximumValue(), event));
                            }
                            
                            return;
                        }
                        
                        // add data to the queue based on limits
                        this.dataQueue.addValidationData(i, event, value);
                        
                        return;
                    }
                }

                for(int i=0; i<outputDevices.length; i++){

                    if(deviceName.equalsIgnoreCase(outputDevices[i].getAcnetDeviceName())) {

                        // is the value valid?
                        if(value < outputDevices[i].getMinimumValue() || value > outputDevices[i].getMaximumValue()){

                            for(MITUNEDataThreadListener listener : this.getListeners()){
                                listener.handleError(this, String.format("The output value for %1$S is out of tolerance for sample %5S, !(%2$.6f < %3$.6f < %4$.6f).", outputDevices[i], outputDevices[i].getMinimumValue(), value, outputDevices[i].getMaximumValue(), event));
                            }
                            
                            return;    
                        }
                        
                        // add data to the queue based on limits
                        this.dataQueue.addOutputData(i, event, value);
                        
                        return;
                    }
                }
            }
            else{
                // Logged at the finest level because disarmed readings arrive regularly and are
                // expected.
                this.logger.log(Level.FINEST, "Orbit data thread is not armed.");
            }
        } 
        
        catch(Exception exception){
            this.logger.log(Level.SEVERE, String.format("An exception occured while trying to handle daqJob data in thread \"%1$s\"!", this.name), exception);
        }
        
        finally {
            lock.unlock();
        }
    }

    @Override
    public void handleDaqJobRestarted() {}

    @Override
    public void handleDaqJobRestartFailed(Throwable cause) {}

    @Override
    public void handleDaqJobStatus(String deviceName, Integer status) {
        logger.log(Level.FINE, String.format("ACNET status %1$S <%2$s>.", deviceName, AcnetError.errorCodeToNumericText(status)));

        for(MITUNEDataThreadListener listener : this.listeners){
            listener.handleStatus(this, String.format("ACNET status %1$S <%2$s>.", deviceName, AcnetError.errorCodeToNumericText(status)));
        }
    }

    @Override
    public void handleDaqJobStatus(String deviceName, MITUNEEvent event, Integer status) {
        logger.log(Level.FINE, String.format("ACNET status %1$S %2$S <%3$s>.", deviceName, event, AcnetError.errorCodeToNumericText(status)));

        for(MITUNEDataThreadListener listener : this.listeners){
            listener.handleStatus(this, String.format("ACNET status %1$S %2$S <%3$s>.", deviceName, event, AcnetError.errorCodeToNumericText(status)));
        }
    }
        
    @Override
    public void handleEvent(MITUNEEvent triggerEvent, MITUNEEvent event) {
        logger.log(Level.FINEST, String.format("Event %1$S seen.", event));
        
        if(Arrays.asList(setup.getArmEvents()).contains(triggerEvent)){
            arm(event);
        }
        if(Arrays.asList(setup.getDisarmEvents()).contains(triggerEvent)){
            disarm(event);
        }
    }
    
    public void removeListener(MITUNEDataThreadListener listener){
        this.listeners.remove(listener);
    }
    
    @Override
    public void run() {
        super.run();
        
        try{
            //Create the event jobs
            startEventJobs();

            //Create the daq jobs
            startDaqJob();

            while(!Thread.currentThread().isInterrupted()){
                //Sleep for the poll data rate
                Thread.sleep(setup.getPollDataRate());

                // One slot per sample event, in the setup's order; a slot stays null when that
                // sample has too few valid entries, and calculateAverageData passes null through.
                MITUNEData[][] datasBySample = new MITUNEData[setup.getSampleEvents().length][];
                // For each sample this ends up holding the first valid entry. If none is valid it
                // holds the last entry newer than the correction, and if no entry passes the date
                // check it stays null.
                MITUNEData[] datasBySampleFirstPass = new MITUNEData[setup.getSampleEvents().length];

                //For each sample event
                for(int i=0; i<datasBySample.length; i++){
                    ArrayList validDatasBySample = new ArrayList();

                    Iterator iterator = this.dataQueue.iterator(setup.getSampleEvents()[i]);

                    while(iterator.hasNext()){
                        MITUNEData data = (MITUNEData)iterator.next();

                        // A null from the iterator ends the scan of this sample's entries.
                        if(data == null){
                            break;
                        }
                        
                        //Mark whether this data object is valid
                        data.setValid(this.isDataValid(data));

                        //Before blindly adding this data object we need to compare it to the lastCorrectionDate
                        if(this.lastCorrectionDate != null && data.getSampleEvent().getDate().compareTo(this.lastCorrectionDate) <= 0){
                            iterator.remove();//Remove as we go
                            continue;
                        }

                        //Save the first item in the list
                        if(validDatasBySample.size() == 0){
                            datasBySampleFirstPass[i] = data;
                        }

                        //Now check if the data is valid, if so save it for calculating the average
                        if(data.isValid() == true){
                            validDatasBySample.add(data);
                        }
                    }

                    //Only keep the sample's data if there is enough valid data for an average
                    if(validDatasBySample.size() >= setup.getMinimumDataCount()){
                        datasBySample[i] = (MITUNEData[])validDatasBySample.toArray(new MITUNEData[validDatasBySample.size()]);
                    }
                }
                
                //Calculate the average data
                MITUNEAverageData[] averages = this.calculateAverageData(datasBySample);

                //Calculate the aggergate average data
                MITUNEAverageData aggregateAverage = this.calculateAggregateAverageData(averages);

                //Now that we have data and average data, process it via the call backs
                for(MITUNEDataThreadListener listener : this.getListeners()){
                    // Every listener receives the same arrays and aggregate, in the order raw
                    // data, per-sample averages, aggregate.
                    listener.handleData(this, datasBySampleFirstPass);
                    listener.handleAverageData(this, averages);
                    listener.handleAggregateAverageData(this, aggregateAverage);
                }
            }
        }
        
        //An interruption was fired, shut down gracefully
        catch(InterruptedException interruptedException){
            logger.log(Level.FINEST, String.format("Thread \"%1$s\" interrupted.", name), interruptedException);
        }
        catch(Exception exception){
            logger.log(Level.SEVERE, String.format("Thread \"%1$s\" failed to start.", name), exception);
        }
        finally{
            //Clear the data queue (should not be used again)
            this.dataQueue.clear();
             
            //Shut down the event jobs
            stopEventJobs();

            //Shut down the thread's daq job
            stopDaqJobs();

            //Notify the listeners that this thread is finished
            for(MITUNEDataThreadListener listener : this.listeners){
                listener.handleFinished(this);
            }
        }
    }
    
    /**
     * Returns an array with one slot per sample event. A slot is filled only when its data array
     * is non-null and non-empty. For each device it holds the mean and the population standard
     * deviation, dividing by n rather than n - 1: input values 1 and 3 give mean 2, variance
     * ((1-2)^2 + (3-2)^2)/2 = 1 and deviation 1. Each filled slot records the sample event, the
     * current time and the entry count, and is marked valid by isAverageDataValid. A null argument
     * or one with the wrong length yields an array of all nulls.
     */
    private MITUNEAverageData[] calculateAverageData(MITUNEData[][] datasBySample){
        MITUNEAverageData[] averageData = new MITUNEAverageData[setup.getSampleEvents().length];
        
        if(datasBySample != null && datasBySample.length == setup.getSampleEvents().length){
            for(int i=0; i<datasBySample.length; i++){
                if(datasBySample[i] != null && datasBySample[i].length != 0){
                    double[] tempMeanInputData = new double[this.inputDevices.length];
                    double[] tempStdInputData = new double[this.inputDevices.length];
                    double[] tempMeanValidationData = new double[this.validationDevices.length];
                    double[] tempStdValidationData = new double[this.validationDevices.length];
                    double[] tempMeanOutputData = new double[this.outputDevices.length];
                    double[] tempStdOutputData = new double[this.outputDevices.length];

                    //Default values
                    java.util.Arrays.fill(tempMeanInputData, 0.f);
                    java.util.Arrays.fill(tempStdInputData, 0.f);
                    java.util.Arrays.fill(tempMeanValidationData, 0.f);
                    java.util.Arrays.fill(tempStdValidationData, 0.f);
                    java.util.Arrays.fill(tempMeanOutputData, 0.f);
                    java.util.Arrays.fill(tempStdOutputData, 0.f);

                    //Sum the values
                    for(MITUNEData data : datasBySample[i]){
                        for(int j=0; j<inputDevices.length; j++){
                            tempMeanInputData[j] += data.getInputValues()[j];
                        }

                        for(int j=0; j<validationDevices.length; j++){
                            tempMeanValidationData[j] += data.getValidationValues()[j];
                        }

                        for(int j=0; j<outputDevices.length; j++){
                            tempMeanOutputData[j] += data.getOutputValues()[j];
                        }
                    }

                    //Calculate the average for each data point
                    for(int j=0; j<this.inputDevices.length; j++){
                        tempMeanInputData[j] /= datasBySample[i].length;
                    }

                    for(int j=0; j<this.validationDevices.length; j++){
                        tempMeanValidationData[j] /= datasBySample[i].length;
                    }

                    for(int j=0; j<this.outputDevices.length; j++){
                        tempMeanOutputData[j] /= datasBySample[i].length;
                    }

                    //Now calculate the standard dev.
                    for(MITUNEData data : datasBySample[i]){
                        for(int j=0; j<this.inputDevices.length; j++){
                            // Each squared deviation is divided by n as it is added, so the sum is
                            // already the variance before the square root is taken below.
                            tempStdInputData[j] += Math.pow(data.getInputValues()[j] - tempMeanInputData[j], 2) / datasBySample[i].length;
                        }

                        for(int j=0; j<this.validationDevices.length; j++){
                            tempStdValidationData[j] += Math.pow(data.getValidationValues()[j] - tempMeanValidationData[j], 2) / datasBySample[i].length;
                        }

                        for(int j=0; j<this.outputDevices.length; j++){
                            tempStdOutputData[j] += Math.pow(data.getOutputValues()[j] - tempMeanOutputData[j], 2) / datasBySample[i].length;
                        }
                    }

                    for(int j=0; j<this.inputDevices.length; j++){
                        tempStdInputData[j] = Math.sqrt(tempStdInputData[j]);
                    }

                    for(int j=0; j<this.validationDevices.length; j++){
                        tempStdValidationData[j] = Math.sqrt(tempStdValidationData[j]);
                    }

                    for(int j=0; j<this.outputDevices.length; j++){
                        tempStdOutputData[j] = Math.sqrt(tempStdOutputData[j]);
                    }

                    //Create the average data object
                    MITUNEAverageData data = new MITUNEAverageData(setup.getSampleEvents()[i], new Date(), datasBySample[i].length, tempMeanInputData, tempStdInputData, tempMeanValidationData, tempStdValidationData, tempMeanOutputData, tempStdOutputData);

                    //Calculate if this average data object is ok
                    data.setValid(this.isAverageDataValid(data));

                    //Add to the output list
                    averageData[i] = data;
                }
            }
            
            return averageData;
        }
        
        return averageData;
    }
    
    /**
     * Treats each non-null per-sample average as one value and gives them equal weight regardless
     * of how many entries each came from. The aggregate mean is the mean of those means, and its
     * deviation is the population spread of those means, not a pooled deviation of the raw
     * entries. For example, input means 2 and 4 give aggregate mean 3 and deviation 1. The result
     * has no sample event, the current time and the count of non-null samples.
     */
    private MITUNEAverageData calculateAggregateAverageData(MITUNEAverageData[] averageDatas){
        if(averageDatas != null && averageDatas.length == setup.getSampleEvents().length){
            double[] tempMeanInputData = new double[this.inputDevices.length];
            double[] tempStdInputData = new double[this.inputDevices.length];
            double[] tempMeanValidationData = new double[this.validationDevices.length];
            double[] tempStdValidationData = new double[this.validationDevices.length];
            double[] tempMeanOutputData = new double[this.outputDevices.length];
            double[] tempStdOutputData = new double[this.outputDevices.length];
            
            //Default values
            java.util.Arrays.fill(tempMeanInputData, 0.f);
            java.util.Arrays.fill(tempStdInputData, 0.f);
            java.util.Arrays.fill(tempMeanValidationData, 0.f);
            java.util.Arrays.fill(tempStdValidationData, 0.f);
            java.util.Arrays.fill(tempMeanOutputData, 0.f);
            java.util.Arrays.fill(tempStdOutputData, 0.f);
            
            //Get the number of non-null
            int notNullDataCount = 0;
            // The count of non-null samples is the divisor for both the means and the variance, so
            // null slots contribute nothing to either.
            for(int i=0; i<averageDatas.length; i++){
                if(averageDatas[i] != null){
                    notNullDataCount++;
                }
            }
            
            //Sum the values			
            for(MITUNEAverageData data: averageDatas){
                if(data != null){
                    for(int i=0; i<this.inputDevices.length; i++){
                        tempMeanInputData[i] += data.getInputValues()[i];
                    }

                    for(int i=0; i<this.validationDevices.length; i++){
                        tempMeanValidationData[i] += data.getValidationValues()[i];
                    }

                    for(int i=0; i<this.outputDevices.length; i++){
                        tempMeanOutputData[i] += data.getOutputValues()[i];
                    }
                }
            }
            
            //Calculate the average for each data point
            for(int i=0; i<this.inputDevices.length; i++){
                tempMeanInputData[i] /= notNullDataCount;
            }

            for(int i=0; i<this.validationDevices.length; i++){
                tempMeanValidationData[i] /= notNullDataCount;
            }

            for(int i=0; i<this.outputDevices.length; i++){
                tempMeanOutputData[i] /= notNullDataCount;
            }
            
            //Now calculate the standard dev.
            for(MITUNEAverageData data : averageDatas){
                if(data != null){
                    for(int i=0; i<this.inputDevices.length; i++){
                        tempStdInputData[i] += Math.pow(data.getInputValues()[i] - tempMeanInputData[i], 2) / notNullDataCount;
                    }

                    for(int i=0; i<this.validationDevices.length; i++){
                        tempStdValidationData[i] +=Math.pow(data.getValidationValues()[i] - tempMeanValidationData[i], 2) / notNullDataCount;
                    }

                    for(int i=0; i<this.outputDevices.length; i++){
                        tempStdOutputData[i] += Math.pow(data.getOutputValues()[i] - tempMeanOutputData[i], 2) / notNullDataCount;
                    }
                }
            }
            
            //Take the sqrt
            for(int i=0; i<this.inputDevices.length; i++){
                tempStdInputData[i] = Math.sqrt(tempStdInputData[i]);
            }

            for(int i=0; i<this.validationDevices.length; i++){
                tempStdValidationData[i] = Math.sqrt(tempStdValidationData[i]);
            }

            for(int i=0; i<this.outputDevices.length; i++){
                tempStdOutputData[i] = Math.sqrt(tempStdOutputData[i]);
            }
            
            //Create the aggregate average data object
            MITUNEAverageData data = new MITUNEAverageData(null, new Date(), notNullDataCount, tempMeanInputData, tempStdInputData, tempMeanValidationData, tempStdValidationData, tempMeanOutputData, tempStdOutputData);
            
            //Return the aggregate average data object
            return data;
        }
        
        // Reached only when the argument is null or its length differs from the number of sample
        // events; run passes null to listeners in that case.
        return null;
    }
    
    /**
     * First requires each value array to be as long as its device array and throws
     * IllegalStateException otherwise; run's catch then ends the thread. After that every value is
     * checked against its device's inclusive [min, max] range, and each value outside it is
     * reported to listeners without stopping early. The entry is valid only if no value failed.
     */
    private boolean isDataValid(MITUNEData data){
        boolean rtn = true;
        
        if(inputDevices.length != data.getInputValues().length){
            throw new IllegalStateException(String.format("The number of data input values (%1$d) does not match the number of non-masked input devices (%2$d).", 
                    data.getInputValues().length,
                    inputDevices.length
                )
            );
        }
        
        if(validationDevices.length != data.getValidationValues().length){
            throw new IllegalStateException(String.format("The number of data validation (%1$d) does not match the number of non-masked validation devices (%2$d).", 
                    data.getValidationValues().length,
                    validationDevices.length
                )
            );
        }
        
        if(outputDevices.length != data.getOutputValues().length){
            throw new IllegalStateException(String.format("The number of data output values (%1$d) does not match the number of non-masked output devices (%2$d).", 
                    data.getOutputValues().length,
                    outputDevices.length
                )
            );
        }
        
        //Check input values
        for(int i=0; i<data.getInputValues().length; i++){
            if(data.getInputValues()[i] < inputDevices[i].getMinimumValue() || data.getInputValues()[i] > inputDevices[i].getMaximumValue()){
                rtn = false;
                
                for(MITUNEDataThreadListener listener : this.getListeners()){
                    listener.handleError(this, String.format("The input value for %1$S is out of tolerance for sample event %5$S !(%2$.6f < %3$.6f < %4$.6f).", this.inputDevices[i], this.inputDevices[i].getMinimumValue(), data.getInputValues()[i], this.inputDevices[i].getMaximumValue(), data.getSampleEvent()));
                }
            }
        }
        
        //Check validation values
        for(int i=0; i<data.getValidationValues().length; i++){
            if(data.getValidationValues()[i] < validationDevices[i].getMinimumValue() || data.getValidationValues()[i] > validationDevices[i].getMaximumValue()){
                rtn = false;
                
                for(MITUNEDataThreadListener listener : this.getListeners()){
                    listener.handleError(this, String.format("The validation value for %1$S is out of tolerance for sample event %5$S !(%2$.6f < %3$.6f < %4$.6f).", this.validationDevices[i], this.validationDevices[i].getMinimumValue(), data.getValidationValues()[i], this.validationDevices[i].getMaximumValue(), data.getSampleEvent()));
                }
            }
        }
        
        //Check output values
        for(int i=0; i<data.getOutputValues().length; i++){
            if(data.getOutputValues()[i] < outputDevices[i].getMinimumValue() || data.getOutputValues()[i] > outputDevices[i].getMaximumValue()){
                rtn = false;
                
                for(MITUNEDataThreadListener listener : this.getListeners()){
                    listener.handleError(this, String.format("The output value for %1$S is out of tolerance for sample event %5$S !(%2$.6f < %3$.6f < %4$.6f).", this.outputDevices[i], this.outputDevices[i].getMinimumValue(), data.getOutputValues()[i], this.outputDevices[i].getMaximumValue(), data.getSampleEvent()));
                }
            }
        }
        
        return rtn;
    }
 
    /**
     * Checks each per-device standard deviation against that device's inclusive minimum and
     * maximum deviation limits, reporting every failure to listeners. The loops run over the
     * lengths of the deviation arrays, which calculateAverageData sizes from the same device
     * arrays.
     */
    private boolean isAverageDataValid(MITUNEAverageData data){
        boolean rtn = true;
        
        //Check input values
        for(int i=0; i<data.getInputValuesStandardDeviations().length; i++){
            if(data.getInputValuesStandardDeviations()[i] < inputDevices[i].getMinimumValueStandardDeviation() || data.getInputValuesStandardDeviations()[i] > inputDevices[i].getMaximumValueStandardDeviation()){
                rtn = false;
                
                for(MITUNEDataThreadListener listener : this.getListeners()){
                    listener.handleError(this, String.format("The average input value STD for %1$S is out of tolerance !(%2$.6f < %3$.6f < %4$.6f).", this.inputDevices[i], this.inputDevices[i].getMinimumValueStandardDeviation(), data.getInputValuesStandardDeviations()[i], this.inputDevices[i].getMaximumValueStandardDeviation()));
                }
            }
        }
        
        //Check validation values
        for(int i=0; i<data.getValidationValuesStandardDeviations().length; i++){
            if(data.getValidationValuesStandardDeviations()[i] < validationDevices[i].getMinimumValueStandardDeviation() || data.getValidationValuesStandardDeviations()[i] > validationDevices[i].getMaximumValueStandardDeviation()){
                rtn = false;
                
                for(MITUNEDataThreadListener listener : this.getListeners()){
                    listener.handleError(this, String.format("The average validation value STD for %1$S is out of tolerance !(%2$.6f < %3$.6f < %4$.6f).", this.validationDevices[i], this.validationDevices[i].getMinimumValueStandardDeviation(), data.getValidationValuesStandardDeviations()[i], this.validationDevices[i].getMaximumValueStandardDeviation()));
                }
            }
        }
        
        //Check output values
        for(int i=0; i<data.getOutputValuesStandardDeviations().length; i++){
            if(data.getOutputValuesStandardDeviations()[i] < outputDevices[i].getMinimumValueStandardDeviation() || data.getOutputValuesStandardDeviations()[i] > outputDevices[i].getMaximumValueStandardDeviation()){
                rtn = false;
                
                for(MITUNEDataThreadListener listener : this.getListeners()){
                    listener.handleError(this, String.format("The average output value STD for %1$S is out of tolerance !(%2$.6f < %3$.6f < %4$.6f).", this.outputDevices[i], this.outputDevices[i].getMinimumValueStandardDeviation(), data.getOutputValuesStandardDeviations()[i], this.outputDevices[i].getMaximumValueStandardDeviation()));
                }
            }
        }
        
        return rtn;
    }
    
    /**
     * Builds a single job covering every combination of sample event and device, e.g. 2 sample
     * events with 3 input, 1 validation and 2 output devices add 12 device entries. Each entry
     * gets its own callback carrying the configured device name and the event, with this thread as
     * its listener, so readings come back through handleDaqJobReading and the error and status
     * methods. A failure creating or starting the job is printed and the job is not added to
     * daqJobs.
     */
    protected void startDaqJob(){
        DaqUser user = DaqUser.get("MITUNE");

        AcceleratorSource source = new AcceleratorSource();

        DaqJobControl control = new DaqJobControl();

        DelegatingCallbackDisposition disposition = new DelegatingCallbackDisposition((DaqDataCallback)null);

        // Matches names like "A:XYZ[2]": one non-space character, a colon, more non-space
        // characters, then a bracketed number; deviceName gets "A:XYZ" and arrayIndex gets 2.
        Pattern pattern = Pattern.compile("^(?<deviceName>\\S:\\S+)\\[(?<arrayIndex>\\d+)\\]$");

        //Only create jobs if we have sample events
        if(setup.getSampleEvents() != null && setup.getSampleEvents().length > 0){
            AcceleratorDevicesItem item;
            item = new AcceleratorDevicesItem();

            for(MITUNEEvent event : setup.getSampleEvents()){
                for(int i = 0 ; i < inputDevices.length; i++) {
                    MITUNEInputDevice device = inputDevices[i];

                    //First check to see if the device ends in brackets
                    //this design doesn't allow for an explict size, this must be read one item at a time
                    Matcher matcher = pattern.matcher(device.getAcnetDeviceName());

                    //Create the callback, and add the thread as a listener to the jobs
                    final MITUNEDaqJobCallback callback = new MITUNEDaqJobCallback(device.getAcnetDeviceName(), event);
                    callback.addListener(this);

                    if(matcher.matches()){
                        String deviceName = matcher.group("deviceName");
                        Integer arrayIndex = Integer.parseInt(matcher.group("arrayIndex"));

                        logger.log(Level.FINEST, String.format("Array Device: %1$s[%2$d]", deviceName, arrayIndex));

                        // For an array element the last two numeric arguments are 4 and the index
                        // times 4, e.g. index 2 gives 8; a plain device name uses 0 and 0.
                        item.addDevice(new DelegatingAcceleratorDeviceOnEvent(deviceName, 12, 4, arrayIndex * 4, event, callback));
                    }
                    else{
                        logger.log(Level.FINEST, String.format("Device: %1$s", device));
                        item.addDevice(new DelegatingAcceleratorDeviceOnEvent(device.getAcnetDeviceName(), 12, 0, 0, event, callback));
                    }                
                }

                for(int i = 0 ; i < validationDevices.length; i++) {
                    MITUNEValidationDevice device = validationDevices[i];

                    //First check to see if the device ends in brackets
                    //this design doesn't allow for an explict size, this must be read one item at a time
                    Matcher matcher = pattern.matcher(device.getAcnetDeviceName());

                    //Create the callback, and add the thread as a listener to the jobs
                    final MITUNEDaqJobCallback callback = new MITUNEDaqJobCallback(device.getAcnetDeviceName(), event);
                    callback.addListener(this);

                    if(matcher.matches()){
                        String deviceName = matcher.group("deviceName");
                        Integer arrayIndex = Integer.parseInt(matcher.group("arrayIndex"));

                        logger.log(Level.FINEST, String.format("Array Device: %1$s[%2$d]", deviceName, arrayIndex));

                        item.addDevice(new DelegatingAcceleratorDeviceOnEvent(deviceName, 12, 4, arrayIndex * 4, event, callback));
                    }
                    else{
                        logger.log(Level.FINEST, String.format("Device: %1$s", device));
                        item.addDevice(new DelegatingAcceleratorDeviceOnEvent(device.getAcnetDeviceName(), 12, 0, 0, event, callback));
                    }                
                }

                for(int i = 0 ; i < outputDevices.length; i++) {
                    MITUNEOutputDevice device = outputDevices[i];

                    //First check to see if the device ends in brackets
                    //this design doesn't allow for an explict size, this must be read one item at a time
                    Matcher matcher = pattern.matcher(device.getAcnetDeviceName());

                    //Create the callback, and add the thread as a listener to the jobs
                    final MITUNEDaqJobCallback callback = new MITUNEDaqJobCallback(device.getAcnetDeviceName(), event);
                    callback.addListener(this);

                    if(matcher.matches()){
                        String deviceName = matcher.group("deviceName");
                        Integer arrayIndex = Integer.parseInt(matcher.group("arrayIndex"));

                        logger.log(Level.FINEST, String.format("Array Device: %1$s[%2$d]", deviceName, arrayIndex));

                        item.addDevice(new DelegatingAcceleratorDeviceOnEvent(deviceName, 12, 4, arrayIndex * 4, event, callback));
                    }
                    else{
                        logger.log(Level.FINEST, String.format("Device: %1$s", device));
                        item.addDevice(new DelegatingAcceleratorDeviceOnEvent(device.getAcnetDeviceName(), 12, 0, 0, event, callback));
                    }                
                }
            }

            try {
                // All entries share one item, so the whole set of devices and sample events starts
                // and stops as a single job.
                DaqJob job = new DaqJob(source, disposition, item, new EmptyDataEvent(), user, control);
                job.start();

                //Add the job
                daqJobs.add(job);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }
    
    /**
     * Registers this thread on every non-null arm and disarm event, so handleEvent is called when
     * they fire; null or empty lists are skipped.
     */
    protected void startEventJobs(){       
        if(this.setup.getArmEvents() != null && this.setup.getArmEvents().length > 0){
            for(MITUNEEvent event : this.setup.getArmEvents()){
                if(event != null){
                    event.addObserver(this);
                }
            }
        }

        if(this.setup.getDisarmEvents() != null && this.setup.getDisarmEvents().length > 0){
            for(MITUNEEvent event : this.setup.getDisarmEvents()){
                if(event != null){
                    event.addObserver(this);
                }
            }
        }
    }
    
    /**
     * Undoes startEventJobs for the same two lists; called from run's finally block so the thread
     * stops getting event callbacks once it ends.
     */
    protected void stopEventJobs(){
        if(this.setup.getArmEvents() != null && this.setup.getArmEvents().length > 0){
            for(MITUNEEvent event : this.setup.getArmEvents()){
                if(event != null){
                    event.deleteObserver(this);
                }
            }
        }

        if(this.setup.getDisarmEvents() != null && this.setup.getDisarmEvents().length > 0){
            for(MITUNEEvent event : this.setup.getDisarmEvents()){
                if(event != null){
                    event.deleteObserver(this);
                }
            }
        }
    }

}
