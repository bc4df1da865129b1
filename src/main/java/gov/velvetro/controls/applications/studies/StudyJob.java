/*
 * Runs a parameter study in which a periodic read job on the responder devices drives three data
 * listeners that together decide when actuators are set, when only readings are taken and when the
 * study ends. Each callback advances readerCounter through the responders. Only when it is back at
 * zero do SetterListener set or report the actuators and ControlListener advance counter and
 * recompute the set/read flags. Settings go out through a second DaqJob owned by the Setter
 * thread, which is built and started on the first callback. Results reach observers such as the
 * output generator as StudyPoint and StudyStatus objects; a configure call must precede run().
 */
package gov.velvetro.controls.applications.studies;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.FermiDataDisposition;
import gov.velvetro.controls.daq.datasource.ModelDisposition;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.KnobSettingEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.fermidata.AnalogData;
import gov.velvetro.controls.daq.items.fermidata.FermiData;
import gov.velvetro.controls.daq.items.fermidata.FermiDataListener;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.framework.ApplicationManager;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.Observable;
import java.util.Vector;

/**
 * Control and run the study job.
 */
public class StudyJob extends Observable implements Runnable {
    /**
     * Supplies actuators, responders, point counts and the read delay; it is replaced by
     * configure(Study, OutputGenerator) or newStudy.
     */
    private Study study;
    /**
     * Set to null once the study finishes, which makes ControlListener ignore any later callbacks.
     */
    private DaqJob readJob;
    private DaqUser user;
    /**
     * The one observer managed here: each configure removes the previous generator before adding
     * the new one.
     */
    private OutputGenerator outputGenerator;

    /**
     * Step index: configure sets it to -1, and it rises by one per full responder cycle, so step 0
     * is the set-only step before any reading.
     */
    private int counter; // Counter
    /**
     * Phase within a set/read group, counter % (1 + additionalReads); zero marks a step that sets
     * actuators.
     */
    private int canSet;
    /**
     * Index of the current set point, advanced on each step whose phase is zero; always read
     * through getSetCounter so runBackwards applies.
     */
    private int setCounter;
    /**
     * Position in the responder cycle, from 0 to responders-1; step logic runs only when it is 0.
     */
    private int readerCounter;
    private boolean setActuators;
    // If reading intermediate points ...
    private boolean readResponders;
    /**
     * True on steps that only re-read and report the actuators without writing them.
     */
    private boolean readOnly;
    /**
     * Taken after the read job finishes setup, so the elapsed times in StudyPoints exclude setup.
     */
    private long beginStudyTime;
    private long lastTime;
    /**
     * Set by stop(); it is checked at the next step and by setActuatorValues.
     */
    private boolean stopJob = false;
    /**
     * When true, all DaqUser connections are closed after the study finishes.
     */
    private boolean disconnect = false;
    private boolean runBackwards = false;
    /**
     * Each new SetterListener overwrites this, so every prepareReadJob gets a fresh, unstarted
     * thread.
     */
    Setter setterThread;

    /**
     * Publishes responder readings as type 0 points and advances the responder cycle on every
     * callback.
     */
    public class ReaderListener implements FermiDataListener {
        /**
         * receiveFermiData - method called by DaqJob when there is new data.
         */
        @Override
        public void receiveFermiData(Object item, FermiData data) {
            // Only readings taken between step 1 and totalPoints are published, but the counter
            // update below runs for every callback, so the cycle stays aligned while readings are
            // skipped.
            if (readResponders && data instanceof AnalogData) {
                try {
                    AnalogData adata = (AnalogData) data;
                    Log.debug(new Date() + ": " + adata.getName() + ": "
                            + adata.getAnalog() + " " + adata.getUnits());
                    // Observable drops notifyObservers unless setChanged was called first.
                    setChanged();
                    // Notify observers ...
                    notifyObservers(new StudyPoint(0,
                            adata.getName(),
                            ((AcceleratorDevice) adata.getDataItem())
                                    .getArrayElement(), new Double(adata
                                    .getAnalog()), System.currentTimeMillis(),
                            System.currentTimeMillis() - beginStudyTime,
                            counter - 1, // this point counter+1 is a set value
                            counter - 1
                    ));
                } catch (AcnetException e) {
                    System.out.println("Error decoding Acnet data "
                            + e.getMessage());
                }
            }
            // Update responder counter ...
            readerCounter = (readerCounter + 1) % study.getResponders().size();
        }
    }

    /**
     * Holds the write job. Its thread only starts that job; setValues and notifyListeners run on
     * whichever listener thread calls them.
     */
    public class Setter extends Thread {
        private UserSettingSource sourceWrite;
        private AcceleratorDevicesItem itemWrite;
        private KnobSettingEvent eventWrite;
        private DaqJobControl controlWrite;
        private AcceleratorDisposition dispositionWrite;
        private DaqJob writeJob;

        /**
         * Worked example: points 3 and additionalReads 1 give totalPoints (3-1)*1+3 = 5, so steps
         * up to 5 use function values and later steps use final values.
         */
        public void setActuatorValues() {
            Vector<Actuator> actuators = study.getActuators();
            for (int i = 0; i < actuators.size(); i++) {
                Actuator actuator = actuators.elementAt(i);
                // Check if I need to set devices ...
                int totalPoints = (study.getPoints() - 1)
                        * study.getAdditionalReads() + study.getPoints();
                // After stop() the final-value branch is taken even when steps remain, so a
                // stopped study still leaves actuators at their final values.
                if (counter <= totalPoints && !stopJob) {
                    // A failed set is only logged; the remaining actuators are still set.
                    if (actuator.setDevice(getSetCounter())) {
                        // Just continue ...
                    } else {
                        // Log it ...
                        Log.warning("Failed to set device "
                                + actuator.getName() );
                    }
                } else {
                    if (actuator.hasFinalValue()) {
                        Log.debug("Setting actuators final values.");
                        // Check if it can set ...
                        if (actuator.setFinalValue()) {
                            // Just continue ...
                        } else {
                            // Log it ...
                            Log.warning("Failed to set device "
                                    + actuator.getName());
                        }
                    }
                }
            }
        }

        /**
         * Adds the actuators that can be set at the current step.
         *
         * @param itemWrite Settings for accelerator device
         */
        protected void addDevices(AcceleratorDevicesItem itemWrite) {
            // Passing false selects the per-step rule of addActuators: actuators that can be set
            // at the current set point, not those with final values.
            addActuators(itemWrite, false);
        }

        /**
         * Must run before start(), since run() uses writeJob. Accelerator studies write to the
         * machine with settings enabled; other studies write to a model disposition.
         */
        public
        void prepareWriteJob() {
            // Create the job
            sourceWrite = new UserSettingSource();
            if (study.isAccelerator()) {
                dispositionWrite = new AcceleratorDisposition();
                dispositionWrite.enableSettings(true);
            } else {
                dispositionWrite = new ModelDisposition("MJRROR");
            }
            itemWrite = new AcceleratorDevicesItem();
            // Only actuators settable at the set point current when this runs are put into the
            // write item.
            addDevices(itemWrite);
            eventWrite = new KnobSettingEvent();
            controlWrite = new DaqJobControl();
            writeJob = new DaqJob(sourceWrite, dispositionWrite, itemWrite,
                    eventWrite, user, controlWrite);
        }

        /**
         * For each actuator, two points are sent: type 1 carries the function value demanded at
         * the set point and type 2 the actuator's current setting, both tagged with counter and
         * the normalized point.
         */
        public void notifyListeners() {
            Vector<Actuator> actuators = study.getActuators();
            Log.debug(">>> Notifying listeners for counter = " + counter
                    + "; setCounter = " + getSetCounter());
            for (int i = 0; i < actuators.size(); i++) {
                setChanged();
                Log.debug(">>> Notifying listeners for SET counter = "
                        + counter + "; setCounter = " + getSetCounter());
                notifyObservers(new StudyPoint(
                        1, actuators.elementAt(i).getName(),
                        actuators.elementAt(i).getACNETDevice().getArrayElement(),
                        actuators.elementAt(i).getFunctionValue(getSetCounter()),
                        System.currentTimeMillis(),
                        System.currentTimeMillis() - beginStudyTime,
                        counter, // this point counter+1 is a set value
                        actuators.elementAt(i).getFunction().getNormalizedPoint(counter)
                ));
                // notifyObservers clears the changed flag, so it must be raised again before the
                // second point.
                setChanged();
                Log.debug(">>> Notifying listeners for READSET counter = "
                        + counter + "; setCounter = " + getSetCounter());
                notifyObservers(
                        new StudyPoint(2,
                                actuators.elementAt(i).getName(),
                                actuators.elementAt(i).getACNETDevice().getArrayElement(),
                                actuators.elementAt(i).getSetting(),
                                System.currentTimeMillis(),
                                System.currentTimeMillis() - beginStudyTime,
                                counter, // this point counter+1 is a set value
                                actuators.elementAt(i).getFunction().getNormalizedPoint(counter)
                        )
                );
            }
        }

        /**
         * Order matters: new values are stored on the actuators, processSettings sends them, then
         * observers are told. A failure from processSettings is printed and the report still goes
         * out.
         */
        public void setValues() {
            setActuatorValues();
            try {
                itemWrite.processSettings();
            } catch (AcnetException e) {
                System.out.println("AcnetException: " + e.getMessage());
            } catch (RemoteException e) {
                System.out.println("RemoteException: " + e.getMessage());
            }
            Log.debug("** Set [" + counter + "]");
            notifyListeners();
        }

        /**
         * Returns once the write job is set up; it does not wait for the write job to complete.
         */
        @Override
        public void run() {
            try {
                Log.debug("Starting WRITE job");
                writeJob.start();
                Log.debug("Waiting for WRITE job setup");
                writeJob.waitForSetup();
                Log.debug("Waiting for WRITE job completion");
            } catch (AcnetException e) {
                System.out.println("AcnetException: " + e.getMessage());
            } catch (RemoteException e) {
                System.out.println("RemoteException: " + e.getMessage());
            }
        }
    }

    public class SetterListener implements FermiDataListener {
        boolean startSetter;

        /**
         * Creating the listener also creates the Setter thread it will start.
         */
        public SetterListener() {
            setterThread = new Setter();
            startSetter = true;
        }

        @Override
        public
        void finalize() {
            try {
                setterThread.join();
            } catch (InterruptedException e) {
                Log.warning(e);
            }
        }

        /**
         * receiveFermiData - method called by DaqJob/Fermidata when there is new data.
         */
        @Override
        public void receiveFermiData(Object item, FermiData data) {
            // A thread can be started only once, so only the first callback builds the write job
            // and starts it.
            if (startSetter) {
                setterThread.prepareWriteJob();
                // Starts setter thread ...
                setterThread.start();
                startSetter = false;
            }
            // Acts once per responder cycle, using the set/read flags left by ControlListener.
            if (readerCounter == 0) {
                if (setActuators) {
                    Log.debug("### Setting with counter = " + counter
                            + "; setCounter = " + getSetCounter());
                    setterThread.setValues();
                } else if (readOnly) {
                    setterThread.notifyListeners();
                }
            }
        }
    }

    /**
     * Advances the step once per responder cycle, sends status, flips the set/read flags and ends
     * the study after the last step.
     */
    public class ControlListener implements FermiDataListener {
        /**
         * receiveFermiData - method called by DaqJob/Fermidata when there is new data.
         */
        @Override
        public void receiveFermiData(Object item, FermiData data) {
            // Null after the study finishes, so late callbacks do nothing.
            if (readJob != null) {
                int totalPoints = (study.getPoints() - 1)
                        *study.getAdditionalReads() + study.getPoints();
                if (readerCounter == 0) {
                    counter++;
                    // Example with additionalReads 1: steps 0, 2 and 4 give phase 0 and set
                    // actuators, while steps 1 and 3 give phase 1 and only read.
                    canSet = counter % (1 + study.getAdditionalReads());
                    // Step 0 is not reported because it only sets the first point.
                    if (counter >= 1 && counter <= totalPoints) {
                        setChanged();
                        notifyObservers(new StudyStatus(
                                0, counter));
                        Log.debug("Step: " + counter);
                    }
                    // Readings start at step 1, so step 0 is a pure set and each reading follows a
                    // set.
                    if (counter == 1) {
                    	// This way the first point is only SET ...
                        readResponders = true;
                    } else if (counter > totalPoints) {
                        readResponders = false;
                    }
                    if (canSet == 0) {
                        setActuators = true;
                        readOnly = false;
                        // Starting from -1, the first set step makes this 0, so the first set uses
                        // set point 0.
                        setCounter++;
                    } else {
                        setActuators = false;
                        readOnly = true;
                    }
                    // These override the phase rule. Step 0 always sets, and steps from
                    // totalPoints on neither set nor re-read; with totalPoints 5, step 5 leaves
                    // actuators alone and step 6 finishes.
                    if (counter == 0) {
                    	// This way, I can SET before receiving readings ...
                        setActuators = true;
                        readOnly = false;
                    } else if (counter > totalPoints - 1) {
                        setActuators = false;
                        readOnly = false;
                    }
                    // Ends after the last step or at the first step after stop().
                    if (counter > totalPoints || stopJob) {
                        outputGenerator.flush(); // Save the latest data ...
                        Log.debug("Study is finished!");
                        try {
                            if (readJob != null) {
                                Log.debug("==> Stopping read job.");
                                readJob.stop();
                                Log.debug("==> Read job has stopped.");
                                // Nulled before setting final values so that no further step runs.
                                // counter is past totalPoints or stopJob is set, so setValues
                                // takes the final-value branch.
                                readJob = null;
                                Log.debug("==> Set final values.");
                                setterThread.setValues();
                                StudyStatus status;
                                // A stopped study reports status 1 with the current step; a
                                // completed one reports status 2 with counter-1, the last real
                                // step.
                                if (stopJob) {
                                    status = new StudyStatus(
                                            1, counter);
                                } else {
                                    status = new StudyStatus(
                                            2,
                                            counter - 1);
                                }
                                setChanged();
                                notifyObservers(status);
                                if (disconnect) {
                                    DaqUser.disconnectAll();
                                }
                            }
                        } catch (Exception e) {
                            // Any failure while shutting down is only logged.
                            Log.warning(e);
                        }
                    }
                }
            }
        }
    }

    /**
     * configures the study from an instance of Study and an instance of
     * OutputGenerator
     */
    public boolean configure(Study aStudy, OutputGenerator anOutput) {
        Log.debug("StudyJob.configure (study, output)");
        boolean ret = false;
        if (aStudy != null && anOutput != null) {
            study = aStudy;
            if (outputGenerator != null) {
                deleteObserver(outputGenerator);
            }
            outputGenerator = anOutput;
            addObserver(outputGenerator);
            // prepareJob reads the study and the current DaqUser, so the study must be assigned
            // first.
            prepareJob();
            counter = -1;
            setCounter = counter;
            canSet = counter;
            setActuators = false;
            readResponders = false;
            readOnly = false;
            readerCounter = 0;
            ret = true;
        }
        return ret;
    }

    /**
     * configure the study from xml file
     */
    public boolean configure(String XMLFile) throws Exception {
        try {
            StudyParser studyParser = new StudyParser();
            studyParser.parse(XMLFile);
            return configure(studyParser.getStudy(),
                    studyParser.getOutputGenerator());
        } catch (Exception e) {
            Log.warning(e);
            throw e;
        }
    }

    /**
     * configure the study from an existing Study object, determine the
     * output generator type
     */
    public boolean configure() {
        boolean ret = false;
        if (study != null) {
            if (outputGenerator != null) {
                deleteObserver(outputGenerator);
            }
            outputGenerator = study.getOutputGenerator();
            if (outputGenerator != null) {
                ret = true;
                addObserver(outputGenerator);
                prepareJob();
                counter = -1;
                setCounter = counter;
                canSet = counter;
                setActuators = false;
                readResponders = false;
                readOnly = false;
                readerCounter = 0;
            }
        }
        return ret;
    }

    public void setDisconnect(boolean state) {
        disconnect = state;
    }

    /**
     * Only parses the file: no field is changed, and any exception becomes false.
     */
    public boolean checkConfigurationFile(String XMLFile) {
        boolean ret = false;
        try {
            StudyParser studyParser = new StudyParser();
            studyParser.parse(XMLFile);
            ret = true;
        } catch (Exception e) {
            Log.warning(e);
        }
        return ret;
    }

    private void prepareJob() {
        prepareReadJob();
    }

    /**
     * The item holds every responder, so each delay tick gives one callback per responder. The
     * listeners are registered as setter, reader, then control.
     */
    private void prepareReadJob() {
        DataSource source = new AcceleratorSource();
        FermiDataDisposition to = new FermiDataDisposition();
        to.addFermiDataListener(new SetterListener());
        to.addFermiDataListener(new ReaderListener());
        to.addFermiDataListener(new ControlListener());
        AcceleratorDevicesItem item = new AcceleratorDevicesItem();
        addResponders(item);
        DeltaTimeEvent event = new DeltaTimeEvent(study.getAdjustedDelay());
        DaqJobControl control = new DaqJobControl();
        readJob = new DaqJob(source, to, item, event, user, control);

    }

    public void setDaqUser(DaqUser aUser) {
        user = aUser;
    }

    private void addResponders(AcceleratorDevicesItem item) {
        Vector<Responder> responders = study.getResponders();
        for (int i = 0; i < responders.size(); i++) {
            Device responder = responders.elementAt(i);
            AcceleratorDevice ACNETDevice = responder.getACNETDevice();
            item.addDevice(ACNETDevice);
        }
    }

    /**
     * With isFinal true, actuators with a final value are chosen; with false, those that can be
     * set at the current set point.
     */
    private void addActuators(AcceleratorDevicesItem item, boolean isFinal) {
        Vector<Actuator> actuators = study.getActuators();
        for (int i = 0; i < actuators.size(); i++) {
            Actuator actuator = actuators.elementAt(i);
            Log.debug("*** Set " + actuator.getName() + "["
                    + actuator.getArrayIndex() + "]: "
                    + actuator.canSet(getSetCounter()));
            // && binds tighter than ||, so each flag value pairs with its own test.
            if (isFinal && actuator.hasFinalValue()
                    || !isFinal && actuator.canSet(getSetCounter())) {
                AcceleratorDevice ACNETDevice = actuator.getACNETDevice();
                item.addDevice(ACNETDevice);
                Log.debug("* Final value: " + actuator.getFinalValue());
            }
        }
    }

    /**
     * prepares the study for being run, initializes output
     */
    public void prepare() {
        if (outputGenerator != null) {
            outputGenerator.start();
        }
    }

    /**
     * As required by Runnable interface, runs study
     */
    @Override
    public void run() {
        stopJob = false;
        try {
            Log.debug("Starting READ job");
            readJob.start();
            Log.debug("Waiting for READ job setup");
            readJob.waitForSetup();
            beginStudyTime = System.currentTimeMillis();
            lastTime = beginStudyTime;
            Log.debug("Waiting for READ job completion");
            readJob.waitForCompletion();
        } catch (AcnetException e) {
            System.out.println("AcnetException: " + e.getMessage());
        } catch (RemoteException e) {
            System.out.println("RemoteException: " + e.getMessage());
        }
        Log.debug("Job done.");
    }

    /**
     * Stop the study.
     */
    public boolean stop() {
        stopJob = true;
        return true;
    }

    /**
     * get fully configured study
     *
     * @return - Study object configure study
     */
    public Study getStudy() {
        return study;
    }

    /**
     * creates a new Study
     */
    public void newStudy() {
        study = new Study();
    }

    public void setRunBackwards(boolean value) {
        Log.debug("::: Setting RUN_BACKWARDS to "
                + value + " :::");
        runBackwards = value;
    }

    /**
     * Calculated the setCounter: it has to be used instead of the raw value
     * because of "run backwards" ...
     */
    protected int getSetCounter() {
        int count;
        if (runBackwards) {
            if (study != null) {
                count = study.getPoints() - setCounter - 1;
            } else {
                count = 0;
            }
        } else {
            count = setCounter;
        }
        return count;
    }

    /**
     * Arguments are the study XML file and an optional host.
     */
    public static void main(String argv[]) {
        try {
            Log.checkEnabled();
            ApplicationManager.init(argv);
            if (argv.length < 1) {
                System.out.println("Usage: java StudyJob <XMLFile>");
                System.exit(-1);
            }
            String host = "daq-node.example";
            // The host is overridden only when exactly two arguments are given.
            if (argv.length == 2) host = argv[1];
            Log.debug("Connecting to " + host + "... ");
            StudyJob studyJob = new StudyJob();
            studyJob.setDisconnect(true);
            // Configure ...
            if (!studyJob.configure(argv[0])) {
                Log.warning("Error in the configuration file "
                        + argv[0]);
                System.exit(-1);
            }
            studyJob.setDaqUser(new DaqUser("Study Operator", host));
            // Configure ...
            if (!studyJob.configure(argv[0])) {
                Log.warning("Failed to load configuration (file "
                        + argv[0] + ")");
                System.exit(-1);
            }
            // Unlock settings ...
            try {
                // A failure to unlock is logged and the study still runs.
                ApplicationManager.getDaeSupport().unlockSettings(10);
                Log.warning("Settings unlocked for 5 minutes");
            } catch (Exception e) {
                Log.warning(e);
            }
            // Run the study ...
            studyJob.run();
        } catch (Exception e) {
            Log.warning(e);
            System.exit(-1);
        }
    }
}
