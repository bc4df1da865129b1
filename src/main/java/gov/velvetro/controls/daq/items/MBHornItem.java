package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.FermiDataDisposition;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventFactory;
import gov.velvetro.controls.daq.items.fermidata.FermiData;
import gov.velvetro.controls.daq.items.fermidata.FermiDataListener;
import gov.velvetro.controls.daq.items.fermidata.MBIRMData;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.db.DbServer;

import java.util.Date;

/**
 * DaqDataItem that provides Fermi Data based on Main Booster Horn current devices.
 * The data is represented by an instance of {@link MBHornData}.
 * This implementation currently handles both single-shot and repetitive MBHorn
 * data. The number of pulses returned can be limited with the
 * {@link #MBHornItem(DataEvent, int)} constructor.
 * @see MBHornData
 */
public class MBHornItem extends MBIRMItem {
    private static final long serialVersionUID = 1L;

    // for buffer sizing:
    private static final String repetitiveDevName = "E:MBHRNB";
    private static final String oneShotDevName = "E:MBHRNO";
    // maximum buffer sizes of the repetitive and one-shot devices, read from the database
    private static int repetitiveMaxSize;
    /**
     * Maximum byte sizes of the two device buffers, read once when the class loads. If the query
     * throws and assertions are off, both stay 0.
     */
    private static int oneShotMaxSize;
    static {
        try {
            repetitiveMaxSize = ((Integer) DbServer.getDbServer("adbs").executeQuery(
                "select b.size from accdb.device a, accdb.property b " +
                "where a.di = b.di and b.pi = 12 and a.name = " + DbServer.PQLQuote(repetitiveDevName)).get(1)).intValue();
            oneShotMaxSize = ((Integer) DbServer.getDbServer("adbs").executeQuery(
                "select b.size from accdb.device a, accdb.property b " +
                "where a.di = b.di and b.pi = 12 and a.name = " + DbServer.PQLQuote(oneShotDevName)).get(1)).intValue();
        }
        catch(Exception e) {
            assert false: "Unable to access database: " + e;
        }
    }

    /**
     * Construct a new instance with a limit on the number of pulses (single shot
     * data would always be limited to 1 pulse of course) that will be returned.
     * Note that the actual internal buffer size will be larger than this number would
     * indicate due to the addition of header data. To determine how large of a buffer
     * is needed, use the rule: {@code buf == maxPulses * 64 + 4}
     * @param event  the data event to schedule on
     * @param maxPulses  the maximum number of MB pulses to return
     */
    public MBHornItem(DataEvent event,int maxPulses) {
        // The pulse limit is capped by what the device buffer holds after the 4-byte header, at 64
        // bytes per pulse: a 644-byte buffer allows (644 - 4) / 64 = 10 pulses. A size of 0 gives
        // (0 - 4) / 64 = 0 under integer division, so no pulses.
        super(
            event.isRepetitive() ? repetitiveDevName : oneShotDevName,
            Math.min(
                maxPulses,
                ((event.isRepetitive() ? repetitiveMaxSize : oneShotMaxSize) - 4) / 64
            ),
            64
        );
    }
    
    /**
     * Construct a new instance with no pulse limit (the default).
     * @param event  the data event to schedule on
     */
    public MBHornItem(DataEvent event) {
        // Integer.MAX_VALUE leaves the database buffer size as the only limit.
        this(event,Integer.MAX_VALUE);
    }

    /**
     * The two builders return an MBHornData implementation, one for raw bytes and one for an
     * acquisition error.
     */
    protected MBIRMData buildMBIRMData(byte[] data, boolean changed, Date date) {
        return new MBHornImplData(data,changed,this,date);
    }

    protected MBIRMData buildMBIRMData(AcnetException e,boolean changed, Date date) {
        return new MBHornImplError(e,changed,this,date);
    }
    
    /**
     * Test this class by subscribing to the data and printing each update.
     * @param args the user name, optionally followed by the data event string
     */
    public static void main(String[] args) throws Exception {
        // args[0] is required; running with no arguments throws ArrayIndexOutOfBoundsException.
        DaqUser user = new DaqUser(null,args[0]);
        final DataEvent dataEvent = DataEventFactory.stringToEvent(args.length > 1 ? args[1] : "i");
        DaqDataItem item = new MBHornItem(dataEvent);

        item.addFermiDataListener(
            new FermiDataListener() {
                public void receiveFermiData(Object source, FermiData data) {
                    System.out.println(data);
                    // For a non-repetitive event the test stops after printing the first update.
                    if(!dataEvent.isRepetitive()) System.exit(0);
                }
            }
        );
        DaqJob job = new DaqJob(new AcceleratorSource(),new FermiDataDisposition(),item,dataEvent,user,null);
        job.start();
    }
}
