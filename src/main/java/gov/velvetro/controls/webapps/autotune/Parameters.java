/*
 * Exposes configuration values as read-only getters with no setters, so each implementation
 * decides where the values come from. GenericBPMJob reads getDaeSyncLimit when it builds its read
 * job, and reads getIsEnabled and getIsWriteBpms to decide whether to write BPM nominals.
 */
package gov.velvetro.controls.webapps.autotune;

/** Sets of general parameters from properties **/
public interface Parameters
    {
        public String getApplicationName();

        public String getUserName();

        public String getDaeName();

        public String getTitleString();

        public String getBpmjobclass();

        /**
         * The state-device getters repeat one pattern for each state: a name, a read string, an
         * integer read rate and an integer set rate, followed by one shared setting timeout.
         */
        public String getStateDeviceAutoName();
        public String getStateDeviceAutoRead();
        public int getStateDeviceAutoReadRate();
        public int getStateDeviceAutoSetRate();
        public String getStateDeviceFileName();
        public String getStateDeviceFileRead();
        public int getStateDeviceFileReadRate();
        public int getStateDeviceFileSetRate();
        public String getStateDevicePulseName();
        public String getStateDevicePulseRead();
        public int getStateDevicePulseReadRate();
        public int getStateDevicePulseSetRate();
        public String getStateDeviceSCLengthName();
        public String getStateDeviceSCLengthRead();
        public int getStateDeviceSCLengthReadRate();
        public int getStateDeviceSCLengthSetRate();
        public String getStateDeviceSCTimeName();
        public String getStateDeviceSCTimeRead();
        public int getStateDeviceSCTimeReadRate();
        public int getStateDeviceSCTimeSetRate();
        public String getStateDeviceSetsName();
        public String getStateDeviceSetsRead();
        public int getStateDeviceSetsReadRate();
        public int getStateDeviceSetsSetRate();
        public String getStateDeviceStatusName();
        public String getStateDeviceStatusRead();
        public int getStateDeviceStatusReadRate();
        public int getStateDeviceStatusSetRate();
        public String getStateDeviceUsersName();
        public String getStateDeviceUsersRead();
        public int getStateDeviceUsersReadRate();
        public int getStateDeviceUsersSetRate();
        public int getStateDeviceSettingTimeout();

        public int getAllowBadPos();

        public int getBeamId();

        public String getBeamName();

        public int getSettingDelay();

        public boolean getSettingDelayIsClock();

        public int getHeartRate();

        public int getVernier();

        public int getSetsMask();

        public int getPulseMask();

        public int getHistSaveTime();

        public int getAveragerStaleTime();

        public int getTardyHeartbeat();

        public int getTardyHeartcheck();

        public int getTardyTime();

        public int getTardyBPMHeartbeat();

        public int getTardyBPMHeartcheck();

        public int getLogIndexBatchSize();

        public boolean getAllowOoS();

        public int getInvalidFile();

        public int getInvalidPriv();

        public int getInvalidCopy();

        public int getInvalidDelete();

        public int getInvalidAverager();

        public int getInvalidBeam();

        public int getTriesNeeded();

        public int getTrimRate();

        public int getAveragerMaxQueue();

        /**
         * GenericBPMJob passes this value to AutotuneDisposition, together with the beamId:fileId
         * label, when it builds the BPM read job.
         */
        public int getDaeSyncLimit();

        public boolean getLogHTTPHeader();




        public boolean getSupportsDBImport();

        public int getSetLogInterval();

        public int getMaxSetLogQLength();

        public int getSetLogQFlushLimit();

        public int getDbDelay();




        /**
         * Checked only after getIsEnabled; when it is false, GenericBPMJob keeps reading the BPMs
         * but does not build the setting job.
         */
        public boolean getIsWriteBpms();

        /**
         * When it is false, GenericBPMJob returns before writing nominals, whatever getIsWriteBpms
         * returns; the read job keeps running either way.
         */
        public boolean getIsEnabled();

        public int getMaxClientQueueLength();

        public int getMaxClientTries();
    }
