/*
 * Requests MBLM buffers from one of two devices, picked by whether the data event is repetitive,
 * and caps the pulse count so the request fits that device's stored buffer size. Both sizes come
 * from one database query per device when the class loads. MBIRMItem.buildFermiDataObject calls
 * the two factory methods here to turn each received value into MBLMImplData or, for an exception,
 * MBLMImplError. main runs one acquisition and prints each result.
 */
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

public class MBLMItem extends MBIRMItem {

  private static final long serialVersionUID = 1L;
  private final static String repetitiveDevName = "E:MBLMB";
  private final static String oneShotDevName = "E:MBLMO";
  /**
   * Buffer sizes in bytes, set once by the static block and shared by all instances.
   */
  private static int repetitiveMaxSize;
  private static int oneShotMaxSize;

  static {

    try {

      // Takes element 1 of the query result and casts it to Integer as the buffer size.
      repetitiveMaxSize = (Integer)DbServer.getDbServer("adbs").executeQuery
        ("select b.size from accdb.device a, accdb.property b " +
        "where a.di = b.di and b.pi = 12 and a.name = " +
        DbServer.PQLQuote(repetitiveDevName)).get(1);

      oneShotMaxSize = (Integer)DbServer.getDbServer("adbs").executeQuery
        ("select b.size from accdb.device a, accdb.property b " +
        "where a.di = b.di and b.pi = 12 and a.name = " +
        DbServer.PQLQuote(oneShotDevName)).get(1);
    }
    catch(Exception e) {
      // With assertions off, a failed lookup leaves the size at zero; the constructor then
      // computes (0-4)/92 = 0 pulses and MBIRMItem rejects it with IllegalArgumentException.
      assert(false) : "Unable to access database: " + e;
    }
  }

  /**
   * Each pulse takes 92 bytes: for a 924-byte buffer, (924-4)/92 = 10 pulses, so a request for 20
   * is cut to 10, and MBIRMItem then asks for 10*92+4 = 924 bytes.
   */
  public MBLMItem(DataEvent event, int maxPulses) {
    // pulses are limited by the device's buffer size, less a 4-byte header
    super(event.isRepetitive() ? repetitiveDevName : oneShotDevName,
          Math.min
          (maxPulses,
           event.isRepetitive() ? (repetitiveMaxSize-4)/92 :
                                   (oneShotMaxSize-4)/92),
                                   92);
  }

  public MBLMItem(DataEvent event) {
    // Integer.MAX_VALUE sets no caller limit, so the device buffer alone decides the pulse count.
    this(event, Integer.MAX_VALUE);
  }

  protected MBIRMData buildMBIRMData(byte[] data, boolean valid, Date ts) {
    return new MBLMImplData(data, valid, this, ts);
  }

  protected MBIRMData buildMBIRMData(AcnetException e, boolean valid, Date ts) {
    return new MBLMImplError(e, valid, this, ts);
  }

  public static void main(String[] argv)
                  throws Exception {

    // argv[0] is required and passed to DaqUser; argv[1] optionally names the event, defaulting to
    // "i".
    DaqUser user = new DaqUser(null, argv[0]);
    final DataEvent dataEvent =
        DataEventFactory.stringToEvent(argv.length > 1 ? argv[1] : "i");
    DaqDataItem item = new MBLMItem(dataEvent);
    item.addFermiDataListener
              (new FermiDataListener() {
                public void receiveFermiData(Object source, FermiData data) {
                  System.out.println(data);
                  // For a non-repetitive event the process exits after the first printed result; a
                  // repetitive one keeps printing until stopped.
                  if (!dataEvent.isRepetitive())
                    System.exit(0);
                }
              });

    DaqJob job = new DaqJob(new AcceleratorSource(),
                            new FermiDataDisposition(),
                            item, dataEvent, user, null);
    job.start();
  }
}
