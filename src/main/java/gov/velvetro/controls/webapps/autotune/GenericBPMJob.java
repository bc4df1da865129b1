/*
 * Reads the store-time device, every BPM, each non-null intensity device and any aux devices named
 * by a control file, and passes each set of readings to the tuner. The constructor builds one read
 * list, and receiveData depends on its order: slot 0 is T:STORE, then the BPMs, then the
 * intensities, then the aux devices. If settings are enabled and BPM writing is on, the
 * constructor also runs a one-shot setting job that writes the file's nominal to each BPM. If that
 * setup throws, the read job is stopped before the exception leaves the constructor, and stopDaq
 * stops the job at most once.
 */
package gov.velvetro.controls.webapps.autotune;

import gov.velvetro.controls.base.util.Property;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.util.AcnetErrorException;
import gov.velvetro.controls.daq.util.AcnetException;

import java.io.IOException;
import java.util.Date;
import java.util.logging.Level;

/**
 * BPM-stuff daq job
 */

public class GenericBPMJob implements BPMJob
    {
        private final ControlFile controlFile;
        private final ContextAttributes attributes;
        private final DaqJob job;
        /**
         * Starts true, so stopDaq does nothing until the read job has started; it is cleared only
         * after job.start returns.
         */
        private boolean stopped = true;

        /**
         * Constructor gets the bpm data and stats as well as setting the nominals IF desired
         * @param controlFile
         * @param attributes
         * @throws IOException
         */
        public GenericBPMJob(final ControlFile controlFile,
                             final ContextAttributes attributes)
            throws IOException
        {
            this.controlFile = controlFile;
            this.attributes = attributes;

            attributes.getLogger().info("starting");

            // Each group's names, properties, lengths and offsets are parallel arrays: entry i of
            // each describes one device, so the other arrays must be at least as long as the names
            // array.
            final DeviceName[] auxNames = controlFile.getAuxNames();
            final Property[] auxProperties = controlFile.getAuxProperties();
            final int[] auxLengths = controlFile.getAuxLengths();
            final int[] auxOffsets = controlFile.getAuxOffsets();
            final DeviceName[] bpmNames = controlFile.getBpmNames();
            final Property[] bpmProperties = controlFile.getBpmProperties();
            final int[] bpmLengths = controlFile.getBpmLengths();
            final int[] bpmOffsets = controlFile.getBpmOffsets();
            final DeviceName[] intensityNames = controlFile.getIntensityNames();
            final Property[] intensityProperties = controlFile.getIntensityProperties();
            final int[] intensityLengths = controlFile.getIntensityLengths();
            final int[] intensityOffsets = controlFile.getIntensityOffsets();

            final AcceleratorDevicesItem readItem = new AcceleratorDevicesItem();

            // Slot 0 is always this device; receiveData skips it for BPM values and times but
            // still uses its timestamp in getMinDate.
            readItem.addDevice(new AcceleratorDevice("T:STORE", 12, 0, 0));

            for (int i = 0; i < bpmNames.length; ++i)
            {
                readItem.addDevice(new AcceleratorDevice(bpmNames[i].toString(), bpmProperties[i].asInt(), bpmLengths[i], bpmOffsets[i]));
            }

            for (int i = 0; i < intensityNames.length; ++i)
            {
                // Null intensity names are left out of the read list and take no data slot;
                // receiveData skips them the same way so that later slots stay aligned.
                if (intensityNames[i] != null)
                {
                    readItem.addDevice(new AcceleratorDevice(intensityNames[i].toString(), intensityProperties[i].asInt(), intensityLengths[i], intensityOffsets[i]));
                }
            }

            // A null aux names array means there are no aux devices, and the aux property, length
            // and offset arrays are then not read.
            if (auxNames != null)
            {
                for (int i = 0; i < auxNames.length; ++i)
                {
                        readItem.addDevice(new AcceleratorDevice(auxNames[i].toString(), auxProperties[i].asInt(), auxLengths[i], auxOffsets[i]));
                }
            }

            // The disposition is labelled beamId:fileId, and its callback passes receiveData the
            // same name arrays that built the read list, so slot positions match.
            job = new DaqJob(new AcceleratorSource(),
                             new AutotuneDisposition(controlFile.getBeamId() + ":" + controlFile.getFileId(), attributes.getParameters().getDaeSyncLimit(), new AutotuneDisposition.ClientCallback()
                                {
                                    @Override
                                    public void receiveData(final double[] values, final AcnetException[] errors,
                                                            final long[] times)
                                    {
                                        GenericBPMJob.this.receiveData(values, errors, times, bpmNames, intensityNames, auxNames);
                                    }
                                }),
                             readItem, controlFile.getDataEvent(), DaqUser.get(),
                             new DaqJobControl(null, new JobTroubles(attributes, "Bpm", DaqUser.get().toString()), null, true));

            job.start();
            stopped = false;

            attributes.getLogger().info("started");


            // Do the "set the bpms stuff" here once
            if(!attributes.getParameters().getIsEnabled())
            {
                // Both early returns leave the read job running; only the nominal write is
                // skipped.
                attributes.getLogger().info("Not writing nominals to BPMs (setting not enabled)");
                return;
            }

            if(!attributes.getParameters().getIsWriteBpms())
            {
                attributes.getLogger().info("Not writing nominals to BPMs (no write bpms)");
                return;
            }

            attributes.getLogger().info("Starting write nominals to BPMs");


            // Nominals are indexed like bpmNames, one value per BPM, so the array must be at least
            // as long as bpmNames.
            final double[] nominals = controlFile.getBpmNominals();
            final AcceleratorDevicesItem setDevice = new AcceleratorDevicesItem();


            for (int i = 0; i < bpmNames.length; ++i)
            {
                // Each setting targets the BPM's set property with length and offset 0 and carries
                // its nominal as a Double.
                setDevice.addDevice(new AcceleratorDevice(bpmNames[i].toString(),
                                                          Property.Constants.PRSET.asInt(), 0, 0,
                                                          new SettingHolder(Double.valueOf(nominals[i]))));
            }

            final DaqJob setterJob =
                new DaqJob(new UserSettingSource(
                    new SettingCompleteCallback()
                    {
                        @Override
                        public void settingComplete(WhatDaq whatDaq,
                                                             int postamble,
                                                             int acnet_status,
                                                             Date timestamp,
                                                             CollectionContext context)
                        {
                            // Statuses 0 and 578 are not logged; any other status is logged per
                            // device, and the constructor carries on.
                            if ((acnet_status != 0) && (acnet_status != 578))
                            {
                                attributes.getLogger().warning("Error setting BPM device: " + whatDaq.getDeviceName() + " " +
                                                               new AcnetErrorException(acnet_status));
                            }
                        }
                    }),
                                 new AcceleratorDisposition(), setDevice, new OnceImmediateEvent(),
                                 DaqUser.get(),
                                 new DaqJobControl(null, new JobTroubles(attributes, "BpmSetting", DaqUser.get().toString()),
                                                   null, true));
            // Stays false until the settings have been processed, so the finally block stops the
            // read job on any exception thrown before that point.
            boolean setUp = false;
            try {
                try {
                    setterJob.start();
                }
                catch (AcnetException e) {
                    // An AcnetException whose message starts with DAE unreachable is only logged,
                    // and setup goes on to waitForSetup; any other AcnetException is rethrown.
                    if (e.getMessage() != null && e.getMessage().startsWith("DAE unreachable")) 
                        attributes.getLogger().warning("Bpms: (set, waiting) "+e.getMessage());
                    else 
                        throw e;
                }
                // Settings are processed only after the setter job's setup has completed.
                setterJob.waitForSetup();
                setDevice.processSettings();
                setUp = true;
            }
            finally {
                // The caller gets no object if the constructor throws, so stop the read job here.
                if (!setUp)
                    stopDaq();
            }
        }

        /**
         * Stop the job
         */
        @Override
        public void stopDaq()
        {
            // Repeat calls, and calls made before the read job started, return here.
            if(stopped)
            {
                return;
            }

            // The flag is set before job.stop, so a stop that fails is not retried by a later
            // call.
            stopped = true;

            attributes.getLogger().info("stopping");

            // An IOException from stopping is logged at SEVERE and does not reach the caller.
            try
            {
                job.stop();
                attributes.getLogger().info("stopped");
            }
            catch (IOException exception)
            {
                // can't really do anything about this
                attributes.getLogger().log(Level.SEVERE, "error stopping job", exception);
            }
        }

        /**
         * Get the data array and convert it to the correct types
         * must be in form:
         * 1*T:STORE, nBPMs*Data, nWires*Intensity, nAux*Aux
         * @param data the data array
         * @param errors the errors
         * @param timestamps the time stamps
         * @param bpmNames the bpm names
         * @param intensityNames the intensity names, null entries are not read
         * @param auxNames the aux names, may be null
         */
        private void receiveData(final double[] data, final AcnetException[] errors,
                                 final long[] timestamps, final DeviceName[] bpmNames,
                                 final DeviceName[] intensityNames, final DeviceName[] auxNames)
        {
            // One Date per BPM, read from timestamps offset by one to pass the T:STORE slot;
            // intensity and aux times reach the tuner only through getMinDate.
            final Date[] time = new Date[bpmNames.length];

            for (int i = 0; i < time.length; ++i)
            {
                time[i] = new Date(timestamps[i+1]);  // Add one to skip Store time
            }

            // vindex walks data and errors in read-list order; each slot becomes its Double value,
            // or the AcnetException when errors holds one at that slot.
            int vindex = 1;     // Start one in to skip storetime
            final Object[] bpmVal = new Object[bpmNames.length];

            for (int i = 0; i < bpmVal.length; ++i)
            {
                bpmVal[i] = (errors[vindex] == null) ? Double.valueOf(data[vindex]) : errors[vindex];
                vindex++;
            }

            final Object[] intVal = new Object[intensityNames.length];

            for (int i = 0; i < intVal.length; ++i)
            {
                // Example: two BPMs, intensity names [A, null, B] and one aux name use slots 1-2
                // for the BPMs, 3 and 4 for A and B, and 5 for the aux; intVal becomes [value3,
                // null, value4].
                if (intensityNames[i] != null)
                {
                    intVal[i] = (errors[vindex] == null) ? Double.valueOf(data[vindex]) : errors[vindex];
                    vindex++;
                }
            }

            // When there are no aux names, auxVal stays null and the tuner receives that null.
            final Object[] auxVal = (auxNames == null) ? null : new Object[auxNames.length];

            if (auxVal != null)
            {
                for (int i = 0; i < auxVal.length; ++i)
                {
                    auxVal[i] = (errors[vindex] == null) ? Double.valueOf(data[vindex]) : errors[vindex];
                    vindex++;
                }
            }

            // do it.
            attributes.getTuner().readingMessage(getMinDate(timestamps), controlFile, time, bpmVal, intVal, auxVal);
        }


        /**
         * Find the smallest date in the long[] of times
         * @param time
         * @return the Date of smallest time
         */
        private static Date getMinDate(long[] time) {
            // Scans every timestamp, T:STORE included; because min starts at Long.MAX_VALUE, an
            // empty array yields a Date at Long.MAX_VALUE milliseconds.
            long min = Long.MAX_VALUE;

            for (int i =0 ; i < time.length; i++){
                min = Math.min(min, time[i]);
            }

            return new Date(min);
        }
    }
