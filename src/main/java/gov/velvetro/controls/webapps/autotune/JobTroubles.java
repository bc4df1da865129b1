package gov.velvetro.controls.webapps.autotune;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobTroubles;

import java.util.logging.Level;

/**
 * Troubles for daq jobs
 */

public class JobTroubles implements DaqJobTroubles
    {
        /**
         * module and extraInfo appear only in log text.
         */
        private final ContextAttributes attributes;
        private final String module;
        private final String extraInfo;
        private SCLStatCounter sCLStatCounter = null;

        /**
         * Constructor
         * @param attributes
         * @param module
         * @param extraInfo
         */
        public JobTroubles(final ContextAttributes attributes, final String module, final String extraInfo)
        {
            this.attributes = attributes;
            this.module = module;
            this.extraInfo = extraInfo;
        }


        /**
         * This event is generated when a connection to the DAE is lost
         * @param job the job
         */
        @Override
        public void connectionLost(DaqJob job)
        {
            attributes.getLogger().warning("Connection lost to DAE: " + module + "  " + extraInfo);
            // Each loss increments the shared counter and each re-establishment decrements it. The
            // restart callbacks leave it unchanged.
            attributes.getStatCounter().inc("daqConnectionLost");
        }


        /**
         * This event is generated when a connection to the DAE is re-established
         * @param job the job
         */
        @Override
        public void connectionReestabilished(DaqJob job)
        {
            attributes.getLogger().warning("Connection reestablished to DAE: " + module + "  " + extraInfo);
            attributes.getStatCounter().dec("daqConnectionLost");
        }


        /**
         * This event is generated when a job restart has succeeded
         * @param job the job
         */
        @Override
        public void restartSucceeded(DaqJob job)
        {
            attributes.getLogger().warning("Connection restarted to DAE: " + module + "  " + extraInfo);
        }


        /**
         * This event is generated when a job restart has failed
         * @param job the job
         * @param throwable the error
         */
        @Override
        public void restartFailed(DaqJob job, Throwable throwable)
        {
            // Logged at SEVERE with the cause attached.
            attributes.getLogger().log(Level.SEVERE, "Connection restart failed to DAE: " + module + "  " + extraInfo,
                                       throwable);
        }
    }
