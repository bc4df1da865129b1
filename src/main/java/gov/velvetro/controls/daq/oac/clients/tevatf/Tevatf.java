package gov.velvetro.controls.daq.oac.clients.tevatf;

import gov.velvetro.controls.daq.callback.AcnetErrorCallback;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.items.EventDataItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.AfterSetObserver;
import gov.velvetro.controls.daq.oac.AfterUserSettingObserver;
import gov.velvetro.controls.daq.oac.BeforeSetObserver;
import gov.velvetro.controls.daq.oac.BeforeUserSettingObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.util.AcnetException;

import java.util.Date;

/**
* Client class of the <code>TEVATF</code> real-time process.
* <p>
* It watches the collider state and starts or stops the pbar and proton
* tune monitors accordingly.
*/
public class Tevatf extends OpenAccessClientStub
       implements TevatfConstants,
                  DataEventObserver,
                  AcnetErrorCallback,
                  BeforeSetObserver,
                  AfterSetObserver,
                  BeforeUserSettingObserver,
                  AfterUserSettingObserver
{
    /**
     * Static, so setClassBugs() switches the debug output of every instance at once. It gates only
     * the messages wrapped in a check, not every pln() call.
     */
    static boolean classBugs = false;

// Statistics...
    static int numReportStatistics = 0;
    static int numStub = 0;
    static int numDownloadComplete = 0;
    static int numActivation = 0;
    static int numTermination = 0;

// References to Tevatf OAC singleton
  static Tevatf thisClient = null;

// References to tune monitoring data items :
  static OpenAccessClientData pbarAvgVertTuneReading   = null;    // Vertical
  static OpenAccessClientData desiredPbarVertTuneReading = null;
  static OpenAccessClientData desiredPbarVertTuneSetting = null;
  static OpenAccessClientData pbarVertTuneToleranceReading = null;
  static OpenAccessClientData pbarVertTuneToleranceSetting = null;

  static OpenAccessClientData pbarAvgHorzTuneReading  = null;    // Horizontal
  static OpenAccessClientData desiredPbarHorzTuneReading = null;
  static OpenAccessClientData desiredPbarHorzTuneSetting = null;
  static OpenAccessClientData pbarHorzTuneToleranceReading = null;
  static OpenAccessClientData pbarHorzTuneToleranceSetting = null;

  static OpenAccessClientData pbarTuneMonitorStatus   = null;
  static OpenAccessClientData pbarTuneMonitorControl  = null;

  static OpenAccessClientData protAvgVertTuneReading   = null;    // Vertical
  static OpenAccessClientData desiredProtVertTuneReading = null;
  static OpenAccessClientData desiredProtVertTuneSetting = null;
  static OpenAccessClientData protVertTuneToleranceReading = null;
  static OpenAccessClientData protVertTuneToleranceSetting = null;

  static OpenAccessClientData protAvgHorzTuneReading  = null;    // Horizontal
  static OpenAccessClientData desiredProtHorzTuneReading = null;
  static OpenAccessClientData desiredProtHorzTuneSetting = null;
  static OpenAccessClientData protHorzTuneToleranceReading = null;
  static OpenAccessClientData protHorzTuneToleranceSetting = null;

  static OpenAccessClientData protTuneMonitorStatus   = null;
  static OpenAccessClientData protTuneMonitorControl  = null;

// Event used to monitor collider state
  static StateEvent TEVMODevent;        // tev mode data item
  static StateEvent CLDRSTevent;        // cldrst data item (to monitor state)


// Object used to monitor pbar avg tunes
  private TuneMonitor pbarTuneMon;


// Object used to monitor proton avg tunes
  private TuneMonitor protTuneMon;

// Boolean used to flag whether or not this class has initialized
  boolean initialized = false;

   /**
    * Constructor with given client instance.
    */
    public Tevatf( OpenAccessClient client)
    {
        super( client);
        // This static reference is overwritten by every constructor call, and getTevatf() builds a
        // new instance each time. So dumpPools() lists only the repository of the most recently
        // created instance. The statistics counters are static too and add up across all
        // instances.
        thisClient = this;
        numStub++;    // Statistics
    }

/**
 * Convenience function to get an instance of Tevatf for a specific
 * Open Access Client program user.
 */
    public static Tevatf getTevatf()
    {
        return new Tevatf( OpenAccessHost.getClient( "TEVATF"));
    }



/**
 * Supplies the data source used during the initial download phase of
 * this client. This client uses none.
 *
 * @return always <code>null</code>.
 * @see #clientDownloadComplete(boolean)
 */
    @Override
    public DataSource getClientDownloadSource()
    {
        return null;
    }

/**
 * Returns the class code of the plot display to be used by default when
 * opening a fast-time plot showing the property described by the
 * given {@link OpenAccessClientData} object, within the context of this
 * client.
 *
 * @param clientData property for which to find the default plot class
 * code.
 */
    @Override
    public int getClientFastTimePlotClassCode(
        OpenAccessClientData clientData)
    {
        return 22;
    }

/**
 * Returns the class code of the plot display to be used by default when
 * opening a snap-shot plot showing the property described by the
 * given {@link OpenAccessClientData} object, within the context of this
 * client.
 *
 * @param clientData property for which to find the default plot class
 * code.
 */
    @Override
    public int getClientSnapShotPlotClassCode(
        OpenAccessClientData clientData)
    {
        return 22;
    }


/**
 * This method is invoked after the initial download phase of this client.
 * <p>
 * On the first call it starts watching the collider state, looks up the
 * tune data items, creates the pbar and proton tune monitors and zeroes
 * the average tune readings.
 *
 * @param isDatabaseDownload indicates whether this is a database download.
 *
 * @see #getClientDownloadSource()
 */
  @Override
  public void clientDownloadComplete(boolean isDatabaseDownload)
  {
      // The flag is per instance. Repeated downloads on the same object skip the setup, but a
      // second Tevatf would run it again and replace the shared static data item fields.
      if(!initialized)
      {
          initialized = true;

          // The state event is created and observing starts before either tune monitor exists. An
          // HEP event arriving in this window reaches update() while pbarTuneMon and protTuneMon
          // are still null, which is why update() checks both before use. CLDRSTevent must be
          // assigned before observing starts, because update() reads its device name.
          CLDRSTevent = new StateEvent(CLDRST_DI, 0L, (byte) 4);
                EventDataItem tevStateItem = new EventDataItem();
                tevStateItem.add(CLDRSTevent, this, this, this);
                tevStateItem.startObserving(new AcceleratorSource(), 0L);

          // Each tune device is looked up with 12 and, where a setting field exists, also with 13.
          // Only the 12 objects are handed to TuneMonitor; the 13 objects are only observed by
          // this client.
          pbarAvgHorzTuneReading   = getClientRepository().getClientData(PBAR_AVG_HORZ_TUNE_DI, 12);
          pbarAvgHorzTuneReading.addObserver(this);

          pbarAvgVertTuneReading = getClientRepository().getClientData(PBAR_AVG_VERT_TUNE_DI, 12);
          pbarAvgVertTuneReading.addObserver(this);

          desiredPbarHorzTuneReading = getClientRepository().getClientData(DESIRED_PBAR_HORZ_TUNE_DI, 12);
          desiredPbarHorzTuneReading.addObserver(this);
          desiredPbarHorzTuneSetting = getClientRepository().getClientData(DESIRED_PBAR_HORZ_TUNE_DI, 13);
          desiredPbarHorzTuneSetting.addObserver(this);

          desiredPbarVertTuneReading = getClientRepository().getClientData(DESIRED_PBAR_VERT_TUNE_DI, 12);
          desiredPbarVertTuneReading.addObserver(this);
          desiredPbarVertTuneSetting = getClientRepository().getClientData(DESIRED_PBAR_VERT_TUNE_DI, 13);
          desiredPbarVertTuneSetting.addObserver(this);

          pbarHorzTuneToleranceReading = getClientRepository().getClientData(PBAR_HORZ_TUNE_TOL_DI, 12);
          pbarHorzTuneToleranceReading.addObserver(this);
          pbarHorzTuneToleranceSetting   = getClientRepository().getClientData(PBAR_HORZ_TUNE_TOL_DI, 13);
          pbarHorzTuneToleranceSetting.addObserver(this);

          pbarVertTuneToleranceReading = getClientRepository().getClientData(PBAR_VERT_TUNE_TOL_DI, 12);
          pbarVertTuneToleranceReading.addObserver(this);
          pbarVertTuneToleranceSetting   = getClientRepository().getClientData(PBAR_VERT_TUNE_TOL_DI, 13);
          pbarVertTuneToleranceSetting.addObserver(this);

          // The monitor on/off device is fetched twice, with 4 and 3. TuneMonitor receives only
          // the 4 object; the 3 object is kept in a static field and observed.
          pbarTuneMonitorStatus = getClientRepository().getClientData(PBAR_TUNE_MON_DI, 4);
          pbarTuneMonitorStatus.addObserver(this);

          pbarTuneMonitorControl = getClientRepository().getClientData(PBAR_TUNE_MON_DI, 3);
          pbarTuneMonitorControl.addObserver(this);

          // The device array is passed alongside the individual data items; its element order must
          // match the *_INDEX constants in TevatfConstants.
          pbarTuneMon = new TuneMonitor( this, pbarTuneMonitorStatus,
							     pbarAvgHorzTuneReading,
                                                         desiredPbarHorzTuneReading,
                                                         pbarHorzTuneToleranceReading,
                                                         pbarAvgVertTuneReading,
                                                         desiredPbarVertTuneReading,
                                                         pbarVertTuneToleranceReading,
                                                         PBAR_DI_ARRAY,
                                                         true);
          // pln() prints unconditionally, so this line appears on every first download regardless
          // of classBugs.
          pln("Should have instantiated pbar TuneMonitor object.");
          // The averages are zeroed only after the monitor exists. The cast assumes the repository
          // returned an OpenAccessClientReadingSettingData for property 12. Only AcnetException is
          // caught: a failed horizontal write also skips the vertical one, yet setup continues
          // with the proton side. A ClassCastException would leave this method before the proton
          // side is set up.
          try
          {
              ((OpenAccessClientReadingSettingData)pbarAvgHorzTuneReading).putScaled(  0.0);
              ((OpenAccessClientReadingSettingData)pbarAvgVertTuneReading).putScaled(   0.0);
          }
          catch (AcnetException e)
          {
              e.printStackTrace();
          }

          protAvgHorzTuneReading   = getClientRepository().getClientData(PROT_AVG_HORZ_TUNE_DI, 12);
          protAvgHorzTuneReading.addObserver(this);

          protAvgVertTuneReading = getClientRepository().getClientData(PROT_AVG_VERT_TUNE_DI, 12);
          protAvgVertTuneReading.addObserver(this);

          desiredProtHorzTuneReading = getClientRepository().getClientData(DESIRED_PROT_HORZ_TUNE_DI, 12);
          desiredProtHorzTuneReading.addObserver(this);
          desiredProtHorzTuneSetting = getClientRepository().getClientData(DESIRED_PROT_HORZ_TUNE_DI, 13);
          desiredProtHorzTuneSetting.addObserver(this);

          desiredProtVertTuneReading = getClientRepository().getClientData(DESIRED_PROT_VERT_TUNE_DI, 12);
          desiredProtVertTuneReading.addObserver(this);
          desiredProtVertTuneSetting = getClientRepository().getClientData(DESIRED_PROT_VERT_TUNE_DI, 13);
          desiredProtVertTuneSetting.addObserver(this);

          protHorzTuneToleranceReading = getClientRepository().getClientData(PROT_HORZ_TUNE_TOL_DI, 12);
          protHorzTuneToleranceReading.addObserver(this);
          protHorzTuneToleranceSetting   = getClientRepository().getClientData(PROT_HORZ_TUNE_TOL_DI, 13);
          protHorzTuneToleranceSetting.addObserver(this);

          protVertTuneToleranceReading = getClientRepository().getClientData(PROT_VERT_TUNE_TOL_DI, 12);
          protVertTuneToleranceReading.addObserver(this);
          protVertTuneToleranceSetting   = getClientRepository().getClientData(PROT_VERT_TUNE_TOL_DI, 13);
          protVertTuneToleranceSetting.addObserver(this);

          protTuneMonitorStatus = getClientRepository().getClientData(PROT_TUNE_MON_DI, 4);
          protTuneMonitorStatus.addObserver(this);

          protTuneMonitorControl = getClientRepository().getClientData(PROT_TUNE_MON_DI, 3);
          protTuneMonitorControl.addObserver(this);

          // Built the same way as the pbar monitor, with PROT_DI_ARRAY, whose layout mirrors
          // PBAR_DI_ARRAY so the same indices apply.
          protTuneMon = new TuneMonitor( this, protTuneMonitorStatus,
							      protAvgHorzTuneReading,
                                                          desiredProtHorzTuneReading,
                                                          protHorzTuneToleranceReading,
                                                          protAvgVertTuneReading,
                                                          desiredProtVertTuneReading,
                                                          protVertTuneToleranceReading,
                                                          PROT_DI_ARRAY,
							      true);
          pln("Should have instantiated proton TuneMonitor object.");
          try
          {
              ((OpenAccessClientReadingSettingData)protAvgHorzTuneReading).putScaled(  0.0);
              ((OpenAccessClientReadingSettingData)protAvgVertTuneReading).putScaled(   0.0);
          }
          catch (AcnetException e)
          {
              e.printStackTrace();
          }

          if( classBugs)
          {
              pln("\nTEVATF is ready!\n");
          }
      }

    // Counted on every call, including later ones that skip the setup above.
    numDownloadComplete++;                                    // Statistics
  }

  /**
   * This method is invoked after the client has been activated.
   */
  @Override
  public void clientActivation()
  {
    numActivation++;                                          // Statistics

    if( classBugs)
    {
      pln("OAC TEVATF activated");
    }
  }

  /**
   * This method is invoked after the client is terminated.
   */
  @Override
  public void clientTermination()
  {
      numTermination++;                                        // Statistics

      if( classBugs)
      {
          pln("OAC TEVATF terminated");
      }

  }

  /**
   * This method is invoked before the setting property values of
   * data items belonging to this client. Every setting is accepted.
   * @return always 0.
   */
    @Override
    public int beforeSettingData (OpenAccessClientData clientData,
                                  WhatDaq whatDaq,
                                  int pcode,
                                  int dataIndex,
                                  byte[] data,
                                  Date timeStamp)
    {

    return 0;
    }


  /**
   * This method is invoked after the setting property values of
   * data items belonging to this client. Nothing is done here.
   * @return always 0.
   */
    @Override
    public int afterSettingData (OpenAccessClientData clientData,
                                  WhatDaq whatDaq,
                                  int pcode,
                                  int dataIndex,
                                  byte[] data,
                                  Date timeStamp)
    {

       return 0;
    }

  /**
   * This method is invoked before a user setting of property values of
   * data items belonging to this client. Every setting is accepted.
   * @return always 0.
   */
    @Override
    public int beforeUserSettingData(OpenAccessClientData clientData,
                                     WhatDaq whatDaq,
                                     int pcode,
                                     int dataIndex,
                                     byte[] data,
                                     Date timeStamp)
   {
       return 0;
    }

  /**
   * This method is invoked after a user setting of property values of
   * data items belonging to this client. Nothing is done here.
   * @return always 0.
   */
    @Override
    public int afterUserSettingData(OpenAccessClientData clientData,
                                   WhatDaq whatDaq,
                                   int pcode,
                                   int dataIndex,
                                   byte[] data,
                                   Date timeStamp)
    {
          return 0;
    }

  /**
   * Each call goes through reportStatistics() and so raises numReportStatistics by one.
   */
  @Override
  public String clientStatistics()
  {
      return reportStatistics();
  }


  /**
   * Creates a status message in the format specified by the given parameters and returns it
   * to the caller as a String.
   *
   * @param ping unused
   * @param clock unused
   * @param periodic unused
   * @param empty unused
   * @param entries flag to dump the repository's entries
   * @param stats flag to include the statistics
   * @param troubles unused
   * @param details flag to include details of the listed entries
   * @return a string with the requested report
   */
  public static String dumpPools( boolean ping,
                                  boolean clock,
                                  boolean periodic,
                                  boolean empty,
                                  boolean entries,
                                  boolean stats,
                                  boolean troubles,
                                  boolean details)
  {
    StringBuffer returnBuffer = new StringBuffer();
    // The header is always present whatever the flags; only entries, stats and details affect the
    // output.
    returnBuffer.append( "OpenAccessClient Cache[entries][details][stats]:");

    if( stats)
    {
      returnBuffer.append( "\r\n" + reportStatistics() );
    }

    if( entries)
    {
      // Before any Tevatf has been constructed there is no repository to list, and the entries
      // section is left out without notice.
      if( thisClient != null)
      {
          // The first argument is fixed at true, and details is passed for the other three.
          returnBuffer.append( "\r\n" +
                               thisClient.getClientRepository().listEntries( true, details, details, details) );
       }
     }

    returnBuffer.append( "\r\n");
    return returnBuffer.toString();
  }


/*==============================================================================
*        Public method responsible for generating a string containing statistics
*        for this client
*==============================================================================*/
  public static String reportStatistics()
  {
    // Incremented before the report is built, so the report always includes the current call and
    // the check below never skips it. For example, the first call after startup reports
    // numReportStatistics: 1.
    numReportStatistics++;  // Statistics

    StringBuffer returnBuffer = new StringBuffer();
    returnBuffer.append( "\r\nOpenAccessClientStub Cache:");

    // Counters still at zero are left out of the report rather than printed as 0.
    if( numStub != 0)
      returnBuffer.append( "\r\n\tnumStub: "+numStub);

    if( numDownloadComplete != 0)
      returnBuffer.append( "\r\n\tnumDownloadComplete: "+numDownloadComplete);

    if( numActivation != 0)
      returnBuffer.append( "\r\n\tnumActivation: "+numActivation);

    if( numTermination != 0)
      returnBuffer.append( "\r\n\tnumTermination: "+numTermination);

    if( numReportStatistics != 0)
      returnBuffer.append( "\r\n\tnumReportStatistics: "+numReportStatistics);

    return returnBuffer.toString();
  }

/**
 * Asynchronous method of the {@link DataEventObserver} interface.
 * In the case of the Tevatf OAC, it watches the collider state (CLDRST):
 * in HEP the tune monitors are started, in any other state they are stopped.
 *
 * @param request the optional parameter that was specified when this
 * observer object was registered.
 *
 * @param reply the event object with details on the processed event.
 */
    @Override
    synchronized public void update( gov.velvetro.controls.daq.events.DataEvent request,
                                     gov.velvetro.controls.daq.events.DataEvent reply)
    {
        // Any exception from the tune monitors is caught below and printed, so the callback always
        // returns normally. Both monitor calls share one try, so an exception from the pbar
        // monitor skips the proton call. The method is synchronized, so state events on one
        // instance are handled one at a time.
        try
        {
                  // Replies other than state events are ignored.
                  if( reply instanceof StateEvent)
                  {
                      StateEvent event = (StateEvent) reply;

                      int stateNumber = event.state();  //  provide immediate access to the state number

                      // timeStamp() is passed to Date(long), which treats it as milliseconds since
                      // the epoch.
                      pln("\nTEVATF - saw event\n" + event.deviceName() + "=" + event.description().trim()
                                    + "\t@ " + new Date(event.timeStamp()).toString() + "\n");

                      // Matched by device name, ignoring case, against the collider state event.
                      // State events for other devices are logged above but change nothing.
                      if( event.deviceName().equalsIgnoreCase( CLDRSTevent.deviceName()) == true )
                      {
                        // Only HEP_STATE starts the monitors. Every other value, including ones
                        // not listed anywhere, stops them. colliderNotInHep() is called on each
                        // non-HEP event, not only on leaving HEP.
                        switch( stateNumber)
                        {
                        case HEP_STATE :
                            pln("\tTEVATF - HEP...this is where I should start monitoring the tunes\n");

                            pln("\tTEVATF - pbarTuneMon.colliderInHep");
                            if( pbarTuneMon != null)
                            {
                                pbarTuneMon.colliderInHep();
                            }

                            pln("\tTEVATF - protTuneMon.colliderInHep");
                            if( protTuneMon != null)
                            {
                                protTuneMon.colliderInHep();
                            }
                            break;

                        default:
                            pln("\tTEVATF - Do nothing for this state.\n");

                            if( pbarTuneMon != null)
                            {
                                pbarTuneMon.colliderNotInHep();
                            }

                            if( protTuneMon != null)
                            {
                                protTuneMon.colliderNotInHep();
                            }
                            break;
                        }
                      }
                  }
        }
        catch( Exception e)
        {
            e.printStackTrace();
        }
    }

/**
 * Asynchronous method of the {@link AcnetErrorCallback} interface.
 * Errors are ignored.
 *
 * @param request the optional parameter that was specified when this
 * observer object was registered.
 *
 * @param errorCode the Acnet status code returned when trying
 * to collect an acnet-style event for a given data set.
 */
    @Override
    public void acnetError(
        Object request, int errorCode)
    {
    }

// Debug println method
    static void pln( String line)
    {
        // Prints unconditionally to standard output; callers that should stay quiet check
        // classBugs themselves.
        System.out.println( line);
    }

    /**
* Allow 'setting' of the classBugs option from the Tevatf OAC level
*/
  public static void setClassBugs( boolean state)
  {
    classBugs = state;
  }

    /**
* Allow 'getting' of the classBugs option from the Tevatf OAC level
*/
  public static boolean isClassBugs()
  {
    return classBugs;
  }

}
