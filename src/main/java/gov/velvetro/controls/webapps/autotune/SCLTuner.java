package gov.velvetro.controls.webapps.autotune;

import gov.velvetro.controls.applications.autotune.Util;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Date;
import java.util.logging.Level;

/**
 * The tuner: runs the acquisition of the active control file and turns each BPM reading into a
 * ReadingData, which it logs, keeps in the history, broadcasts to the clients and, when it asks
 * for a move and automatic mode is on, applies to the trims.
 * <p>
 * Every request (start a control file, re-read the out-of-service list, a BPM reading) goes
 * through one TuneMessageQueue, so they are handled one at a time on the queue's thread.
 * <p>
 * A move is applied only after getTriesNeeded() readings in a row asked for it (until then the
 * state is PEND), and not sooner than getTrimRate() milliseconds after the last setting. After a
 * setting the BPMs are compared with their inner tolerances until the beam is back within them.
 */
public class SCLTuner extends AbstractServletContextListener implements TuneMessageQueue.Visitor {

    private TuneMessageQueue queue;

    private ControlFile controlFile = null;
    private ReadingDataFactory readingDataFactory = null;
    private OutOfService outOfService = null;
    private BPMJob bpmJob = null;
    private TrimJob trimJob = null;
    private TrimSettingJob trimSettingJob = null;

    private int tries = 0;
    private long lastSetTime = 0;
    private boolean innerTolerances = false;
    private int pulse = 0;
    private int sets = 0;

    @Override
    protected void initialize() {
        queue = new TuneMessageQueue(getLogger(), this);

        attributes.getStatCounter().define("upSince", Util.serialize(new Date()), "Servlet start time");
        attributes.getStatCounter().define("allowOoS", getParameters().getAllowOoS(), "Devices may be put out of service");
        attributes.getStatCounter().define("controlFileId", 0, "No control file loaded");

        // Resume with the control file that was active when the servlet stopped.
        try {
            Integer activeFile = attributes.getDb().getActiveFile();
            if (activeFile != null && activeFile.intValue() != 0)
                startDAQ(activeFile.intValue());
        } catch (SQLException ex) {
            getLogger().log(Level.SEVERE, "Unable to read the active control file", ex);
        }
    }

    @Override
    protected void destroy() {
        queue.stop();
        stopJobs();
    }

    public String getApplicationName() {
        return getParameters().getApplicationName();
    }

    /**
     * True when settings really go to the devices (not test mode).
     */
    public boolean isEnabled() {
        return getParameters().getIsEnabled();
    }

    /**
     * Loads the control file and starts its acquisition, in place of the running one.
     */
    public void startDAQ(int fileId) {
        queue.insertMessage(new TuneMessageQueue.StartMessage(fileId));
    }

    /**
     * Re-reads the out-of-service devices of the running control file.
     */
    public void updateOOS() {
        queue.insertMessage(new TuneMessageQueue.CheckOutOfService());
    }

    /**
     * One reading of the BPMs, intensities and aux devices of a control file.
     */
    public void readingMessage(Date date, ControlFile controlFile, Date[] timeStamps, Object[] positions,
            Object[] intensities, Object[] auxs) {
        queue.insertMessage(new TuneMessageQueue.ReadingMessage(date, controlFile, timeStamps, positions, intensities, auxs));
    }

    private void stopJobs() {
        if (bpmJob != null)
            bpmJob.stopDaq();
        if (trimJob != null)
            trimJob.stopDaq();
        if (trimSettingJob != null)
            trimSettingJob.stopDaq();
        bpmJob = null;
        trimJob = null;
        trimSettingJob = null;
    }

    private BPMJob createBpmJob(ControlFile controlFile) throws IOException {
        String className = getParameters().getBpmjobclass();
        if (className == null || className.trim().length() == 0 || className.trim().equals(GenericBPMJob.class.getName()))
            return new GenericBPMJob(controlFile, attributes);
        try {
            return (BPMJob) Class.forName(className.trim()).getConstructor(ControlFile.class, ContextAttributes.class)
                .newInstance(controlFile, attributes);
        } catch (Exception ex) {
            throw new IOException("Cannot start BPM job " + className, ex);
        }
    }

    @Override
    public void visit(TuneMessageQueue.StartMessage startMsg) {
        final int fileId = startMsg.getFileId();
        getLogger().info("Starting control file " + fileId);
        stopJobs();
        controlFile = null;
        readingDataFactory = null;
        try {
            ControlFile file = ControlFileFactory.getFile(getDbServer("adbs"), getParameters().getBeamId(), fileId);
            if (file == null) {
                getLogger().warning("No control file " + fileId);
                return;
            }
            outOfService = new OutOfServiceImpl(getDbServer("adbs"), file);
            readingDataFactory = new ReadingDataFactory(file, attributes);
            trimJob = new TrimJob(attributes, file.getTrimNames(), file.getTrimProperties(), file.getTrimLengths(), file.getTrimOffsets());
            trimSettingJob = new TrimSettingJob(attributes, isEnabled(), file.getTrimNames());
            controlFile = file;
            bpmJob = createBpmJob(file);

            attributes.getDb().setActiveFile(fileId);
            attributes.getFile().setValue(fileId);
            attributes.getStatCounter().update("controlFileId", fileId, "Active control file");
            tries = 0;
            innerTolerances = false;
        } catch (SQLException ex) {
            getLogger().log(Level.SEVERE, "Unable to load control file " + fileId, ex);
        } catch (IOException ex) {
            getLogger().log(Level.SEVERE, "Unable to start the acquisition of control file " + fileId, ex);
            stopJobs();
        }
    }

    @Override
    public void visit(TuneMessageQueue.CheckOutOfService checkOutMsg) {
        if (controlFile == null)
            return;
        try {
            outOfService = new OutOfServiceImpl(getDbServer("adbs"), controlFile);
            getLogger().info("Out of service devices: " + outOfService.getAll());
        } catch (SQLException ex) {
            getLogger().log(Level.SEVERE, "Unable to read the out of service devices", ex);
        }
    }

    @Override
    public void visit(TuneMessageQueue.ReadingMessage readingMsg) {
        if (controlFile == null || readingMsg.getControlFile() != controlFile || trimJob == null)
            return;

        final ReadingData readingData = readingDataFactory.getReadingData(controlFile, outOfService, readingMsg.getDate(),
            innerTolerances, readingMsg.getPositions(), readingMsg.getIntensities(), readingMsg.getAuxs(), trimJob.getReading());
        // The averager is still filling, or the reading was for another control file.
        if (readingData == null)
            return;

        pulse = (pulse + 1) & getParameters().getPulseMask();
        attributes.getPulse().setValue(pulse);

        final TuneState tuneState = readingData.getTuneState();
        if (tuneState.isMOVE()) {
            innerTolerances = true;
            final long now = System.currentTimeMillis();
            if (attributes.getAuto().getValue() == 0) {
                readingData.setTuneState(TuneState.NO_AUTO);
            } else if (++tries < getParameters().getTriesNeeded() || now - lastSetTime < getParameters().getTrimRate()) {
                readingData.setTuneState(TuneState.PEND);
            } else {
                tries = 0;
                applySettings(readingData);
                lastSetTime = now;
            }
        } else {
            tries = 0;
            if (tuneState.isBEAM_OK())
                innerTolerances = false;
        }

        attributes.getHistory().queueLogData(readingData);
        attributes.getSetLogger().logSets(readingData);
        attributes.getBroadcaster().broadcast("readingData", readingData.getXmlRpc());
    }

    private void applySettings(ReadingData readingData) {
        getLogger().info((isEnabled() ? "Setting trims: " : "Test mode, not setting trims: ") + readingData.getTuneState());
        try {
            readingData.setTrimSetError(trimSettingJob.doSet(readingData.getTrimSettings()));
        } catch (IOException ex) {
            getLogger().log(Level.SEVERE, "Setting error", ex);
            readingData.setTrimSetError(ex.toString());
        }
        sets = (sets + 1) & getParameters().getSetsMask();
        attributes.getSets().setValue(sets);
        attributes.getStatCounter().inc("sets", "Trim settings made");
        // Readings taken before the setting no longer describe the beam.
        readingDataFactory.flushQueue();
    }
}
