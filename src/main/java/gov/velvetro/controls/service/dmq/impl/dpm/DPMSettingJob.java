/*
 * Turns a set of device request strings into one DPM list that applies settings for a single user
 * and relays each per-request status back as an error sample. The constructor opens a shared ACNET
 * connection and tags the list with user properties. It then registers each request under a
 * numeric reference id, enables settings for the user and starts the job. setData maps a request
 * to its id, converts the value and applies it through the list, while the inner handler reports
 * each returned status. Disposal releases the user's use count and closes the list.
 */
package gov.velvetro.controls.service.dmq.impl.dpm;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.SettingsState;
import gov.velvetro.controls.daq.acquire.SettingsStateException;
import gov.velvetro.controls.service.acnet.AcnetConnection;
import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.service.dmq.SettingJob;
import gov.velvetro.controls.service.dpm.DPMDataHandler;
import gov.velvetro.controls.service.dpm.DPMList;
import gov.velvetro.controls.service.proto.DAQData;
import gov.velvetro.controls.service.proto.DAQData.Reply;
import gov.velvetro.controls.service.proto.DPM;
import gov.velvetro.controls.service.proto.DPM.Reply.ApplySettings;
import gov.velvetro.controls.service.proto.DPM.Reply.DeviceInfo;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

class DPMSettingJob extends AbstractDPMJob implements SettingJob
{
    /**
     * Passed as the second argument of SettingsState whenever settings are enabled for the user,
     * both at creation and when setData finds them disabled.
     */
    private static final int SETTING_ENABLE_TIME = 10;

    private static final Logger log = Logger.getLogger(DPMSettingJob.class.getName());

    /**
     * Reference ids given to dpmList.addRequest, keyed by request string; setData needs this map
     * to address a setting, and ids run from 0 in the order the request set is iterated.
     */
    private final Map<String,Long> requestToId = new HashMap<>();

    /**
     * Static, so the first job opens one ACNET connection and every later instance reuses it.
     */
    private static volatile AcnetConnection connection;

    private final SmartDaqUser daqUser;
    private final String requestString;
    private final DPMList dpmList;
    private final DPMHandler dpmHandler;

    private DPM.Reply.ApplySettings reply = new  DPM.Reply.ApplySettings();
    
    DPMSettingJob(Set<String> requests, SmartDaqUser user) throws JobException {
        super(requests);
        if(connection == null) {
            connection = AcnetConnection.open();
        }
        assert user != null;
        this.daqUser = user;
        dpmList = DPMList.open(connection, "DPM09");
        dpmHandler = new DPMHandler();
        try {
            // Failure to add these descriptive properties is swallowed, so a job can still be
            // created without them.
            dpmList.addProperty("TASK", "DMQ-Set");
            dpmList.addProperty("USER", user.getUser().getUserAccountName());
            dpmList.addProperty("DAQUSER", user.getUser().getUserName());
        } catch(Exception addPropertyError) {
            //ignore
        }
        // If request setup fails, the list opened above is closed before the error propagates, so
        // construction failure does not leave it open.
        try {
            requestString = createJobs(requests, user);
        } catch(JobException createError) {
            dpmList.close();
            throw createError;
        }
        log.info("Created " + this + ":\n    " + requestString);
        // The use count is raised only after startJobs succeeds; dispose lowers it again, so the
        // two must stay paired.
        startJobs();
        this.daqUser.incrementUseCount();
    }

    private String createJobs(Set<String> requests, SmartDaqUser user) throws JobException {
        // For requests {"A","B"} iterated in that order, A gets id 0 and B gets id 1.
        long refId = 0;
        for(String req: requests) {
            requestToId.put(req, refId);
            dpmList.addRequest(refId, req);
            refId++;
        }
        // Checked after the loop, so an empty set adds nothing to the list before the exception;
        // the constructor then closes the list.
        if(requests.size() == 0) {
            throw new JobException(72, -98, "Empty request");
        }
        // Settings are enabled first and then read back, so a state change that did not take
        // effect is reported as -94 here rather than surfacing later in setData.
        enableSettings();
        if(!isSettingEnabled()) {
            throw new JobException(72, -94, "Setting disabled");
        }
        return createJobInfo(requests);
    }

    private String createJobInfo(Collection<String> requests) {
        StringBuilder sb = new StringBuilder();
        appendJobInfo(sb, requests);
        return sb.toString();
    }

    /**
     * Joins requests with commas and no spaces, e.g. ["A","B"] becomes "A,B"; an empty collection
     * leaves the builder unchanged.
     */
    private void appendJobInfo(StringBuilder sb, Collection<String> requests) {
        boolean firstIteration = true;
        for(String req: requests) {
            if(firstIteration) {
                firstIteration = false;
            } else {
                sb.append(',');
            }
            sb.append(req);
        }
    }

    private void startJobs() throws JobException {
        try {
            int jobsCount = startJobsImpl();
            if(jobsCount > 0) {
                log.fine("Started " + jobsCount + " DAQ setting job" + (jobsCount == 1 ? "" : "s"));
            }
        } catch(Exception error) {
            // Any start failure closes the DPM list before being rethrown as a JobException with
            // code -95.
            stopJobsImpl();
            log.log(Level.WARNING, "Cannot start DAQ setting job", error);
            throw new JobException(72, -95, error.getMessage());
        }
    }

    private int startJobsImpl() throws Exception {
        return 1;
    }

    private void stopJobs() {
        int jobsCount = stopJobsImpl();
        if(jobsCount > 0) {
            log.fine("Stopped " + jobsCount + " DAQ setting job" + (jobsCount == 1 ? "" : "s"));
        }
    }

    private int stopJobsImpl() {
        // Closing the list is the only cleanup; the returned count only feeds the log message.
        dpmList.close();
        return 1;
    }

    @Override
    public boolean isSettingEnabled() {
        // Reads the user's current settings state on every call, so it reflects changes made
        // outside this job.
        return daqUser.getUser().getWho().getCurrentSettingsState().isSettingsAllowed();
    }

    private void enableSettings() throws JobException {
        try {
            SettingsState settingsState = new SettingsState(true, SETTING_ENABLE_TIME);
            daqUser.getUser().getWho().modifySettingsState(settingsState);
        } catch(SettingsStateException e) {
            throw new JobException(72, -94, "Cannot enable setting: " + e.getMessage());
        }
    }

    /**
     * Scalar samples become doubles directly, booleans as 1.0 or 0.0; any other Reply type,
     * including arrays and strings, raises IllegalArgumentException, which setData reports as -93.
     */
    double toDouble(Reply settingData) throws IllegalArgumentException {
        if(settingData instanceof Reply.DoubleSample) {
            return ((Reply.DoubleSample)settingData).value;
        } else if(settingData instanceof Reply.ShortSample) {
            return ((Reply.ShortSample)settingData).value;
        } else if(settingData instanceof Reply.IntegerSample) {
            return ((Reply.IntegerSample)settingData).value;
        } else if(settingData instanceof Reply.LongSample) {
            return ((Reply.LongSample)settingData).value;
        } else if(settingData instanceof Reply.BooleanSample) {
            return (((Reply.BooleanSample)settingData).value ? 1.0 : 0.0);
        } else {
            throw new IllegalArgumentException("Cannot convert to double");
        }
    }

    /**
     * Array samples are widened element by element into a new double[], and booleans map to 1.0
     * and 0.0, e.g. {true,false} gives {1.0,0.0}; a DoubleArraySample returns its own value array
     * directly.
     */
    double[] toDoubleArray(Reply settingData) throws IllegalArgumentException {
        if(settingData instanceof Reply.DoubleArraySample) {
            return ((Reply.DoubleArraySample)settingData).value;
        } else if(settingData instanceof Reply.ShortArraySample) {
            short[] array = ((Reply.ShortArraySample)settingData).value;
            double[] result = new double[array.length];
            for(int i = 0; i < array.length; ++i) {
                result[i] = (double)array[i];
            }
            return result;
        } else if(settingData instanceof Reply.IntegerArraySample) {
            int[] array = ((Reply.IntegerArraySample)settingData).value;
            double[] result = new double[array.length];
            for(int i = 0; i < array.length; ++i) {
                result[i] = (double)array[i];
            }
            return result;
        } else if(settingData instanceof Reply.LongArraySample) {
            long[] array = ((Reply.LongArraySample)settingData).value;
            double[] result = new double[array.length];
            for(int i = 0; i < array.length; ++i) {
                result[i] = (double)array[i];
            }
            return result;
        } else if(settingData instanceof Reply.BooleanArraySample) {
            boolean[] array = ((Reply.BooleanArraySample)settingData).value;
            double[] result = new double[array.length];
            for(int i = 0; i < array.length; ++i) {
                result[i] = (array[i] ? 1.0 : 0.0);
            }
            return result;
        } else {
            throw new IllegalArgumentException("Cannot convert to double[]");
        }
    }

    @Override
    public synchronized void setData(String request, Reply settingData) throws JobException {
        if((request == null) || (settingData == null)) {
            throw new NullPointerException();
        }
        // Settings may have been disabled since creation; they are re-enabled here instead of
        // rejecting the call, and a failure to enable throws -94 before anything is sent.
        if(!isSettingEnabled()) {
            enableSettings();
            log.fine("Setting re-enabled in the running job");
        }
        try {
            
            // HashMap.get returns null for a request not given at creation, and unboxing that null
            // throws NullPointerException, which the generic handler below reports as -95.
            long refId = requestToId.get(request);
            System.out.println("setData: refId"+refId);
            
            if((settingData instanceof Reply.DoubleArraySample) ||
               (settingData instanceof Reply.IntegerArraySample) ||
               (settingData instanceof Reply.ShortArraySample) ||
               (settingData instanceof Reply.LongArraySample) ||
               (settingData instanceof Reply.BooleanArraySample)) {
                
        	    dpmList.addSetting(refId, toDoubleArray(settingData));
        	   }
               else if(settingData instanceof Reply.StringSample){
              	        dpmList.addSetting(refId, ((Reply.StringSample)settingData).value);
               }
               else {
            	     System.out.println("added double setting");
            	     dpmList.addSetting(refId, toDouble(settingData));
                    }
            
            // Each call applies right after adding its one setting; per-request results are
            // reported through dpmHandler.
            dpmList.applySettings(daqUser.getUser().getUserName(), dpmHandler);
           
            
        } catch(IllegalArgumentException e) {
            // Conversion failures (-93) are kept distinct from lookup or transport failures (-95),
            // and both carry this job's description and request list.
            throw new JobException(72, -93, "Invalid data type " + e.getMessage() + "\n Job: " + this.toString() + ";request=" + requestString);
        } catch(Exception e) {
            throw new JobException(72, -95, e.getMessage() + "\n Job: " + this.toString() + ";request=" + requestString);
        }
    }

    @Override
    public synchronized void dispose() {
        // Repeat calls return early, so the use count is decremented only once per job.
        if(isDisposed()) {
            return;
        }
        daqUser.decrementUseCount();
        stopJobs();
        super.dispose();
        log.info("Disposed " + this + "\n" + requestString);
    }

    @Override
    public String toString() {
        try {
            // Getting user details can throw RemoteException; in that case only the hash code is
            // shown, so toString does not propagate the error.
            return "DPMSettingJob@" + this.hashCode() + "[user=" + daqUser.getUser().getUserName() +
                    ";host=" + daqUser.getUser().getUserNode() + "]";
        } catch(RemoteException error) {
            return "DPMSettingJob@" + this.hashCode();
        }
    }

    /**
     * Receives DPM replies for applySettings and turns each per-request status into an error
     * sample for listeners.
     */
    private class DPMHandler implements DPMDataHandler {

        @Override
        public void handle(DPM.Reply.DeviceInfo reqInfo, DPM.Reply.Status error) {
            // A single status reply is only printed, not forwarded to listeners.
            System.out.println(error);
        }

        @Override
        public void handle(DeviceInfo[] reqInfo, ApplySettings value) {
            System.out.println("DPMHandler=> size "+value.status.length);
            for(int i =0; i<value.status.length;i++){
            	System.out.println("DPMSettingJob=> ref_id: "+value.status[i].ref_id + " status:"+value.status[i].status);
            	
            	// ACNET status: facility code in the low byte, error number in the upper bits
            	DAQData.Reply.ErrorSample data = new DAQData.Reply.ErrorSample();
        		// For a status of -255 (0xFFFFFF01), the mask gives facility 1 and the arithmetic
        		// shift keeps the sign, giving error number -1.
        		data.facilityCode=value.status[i].status & 0x000000ff;
        		data.errorNumber=value.status[i].status >> 8;
        		data.time=System.currentTimeMillis();
        		data.message=errorToText(value.status[i].status);
        		// ref_id is mapped back to the original request string through the list, matching
        		// the ids assigned in createJobs.
        		fireDataChanged(dpmList.getRequest(value.status[i].ref_id), data);
            }
        }
        /**
         * Falls back to "ERR_" plus the raw code, e.g. "ERR_-255", when the text lookup throws.
         */
        private String errorToText(int err){
        	try{
        		return AcnetError.errorCodeToText(err);
        	
        	}catch(Exception e)
        	{
        		return "ERR_"+err;
        	}
        }
        
    }
}
