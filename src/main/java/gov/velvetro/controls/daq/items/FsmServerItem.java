package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.applications.fsm.client.FsmRuntimeContext;
import gov.velvetro.controls.applications.fsm.emulator.FsmEmulator;
import gov.velvetro.controls.applications.fsm.emulator.FsmStatistics;
import gov.velvetro.controls.applications.fsm.emulator.data.MessageData;
import gov.velvetro.controls.applications.fsm.examples.FsmFactory;
import gov.velvetro.controls.applications.fsm.repository.FsmRepository;
import gov.velvetro.controls.applications.fsm.repository.RepositoryManager;
import gov.velvetro.controls.applications.fsm.server.FsmTaskManager;
import gov.velvetro.controls.applications.fsmx.builder.components.destination.DaeDestinationManager;
import gov.velvetro.controls.applications.fsmx.builder.components.source.DaeSourceManager;
import gov.velvetro.controls.applications.fsmx.emulator.DaeUtilities;
import gov.velvetro.controls.applications.fsmx.emulator.input.AclRequest;
import gov.velvetro.controls.applications.fsmx.interfaces.DaeDestinationInterface;
import gov.velvetro.controls.applications.fsmx.interfaces.DaeSourceInterface;
import gov.velvetro.controls.applications.fsmx.repository.DatabaseRepository;
import gov.velvetro.controls.applications.fsmx.server.AclManager;
import gov.velvetro.controls.applications.fsmx.server.SettingManager;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.Message;
import gov.velvetro.controls.daq.acquire.MessageHolder;
import gov.velvetro.controls.daq.acquire.MessagePostInterface;
import gov.velvetro.controls.daq.callback.GenericRMITransferValue;
import gov.velvetro.controls.daq.callback.QueueRMI;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.pool.ReceiveData;
import gov.velvetro.controls.daq.scaling.BasicStatus;
import gov.velvetro.controls.daq.schedulers.DataScheduler;
import gov.velvetro.controls.daq.schedulers.DataSchedulerInterface;
import gov.velvetro.controls.daq.schedulers.SchedulerState;
import gov.velvetro.controls.tools.expressionsplus.data.MatrixData;
import gov.velvetro.controls.tools.expressionsplus.data.StringData;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/*
 * FSM server data item.
 *
 */
public class FsmServerItem extends DaqDataItem implements DaeSourceInterface, DaeDestinationInterface, MessagePostInterface, Serializable, ReceiveData, SchedulerState, QueueRMI
  {
  /**
   * In this class the flag is only read and written through these static accessors, and it is
   * shared by all instances.
   */
  private static boolean classBugs = false;
  public static boolean isClassBugs() {
    return classBugs;
  }
  public static void setClassBugs(boolean classBugs) {
    FsmServerItem.classBugs = classBugs;
  }
    /*
     * Implementation Variables and Constants
     */

    // FSM repository
    private final FsmRepository repository = new DatabaseRepository();

    // Task manager
    private FsmRuntimeContext context;
    protected FsmTaskManager taskManager;

    // Manager for setting commands
    protected SettingManager settingManager;

    // Manager for ACL requests
    protected AclManager aclManager;

    // Reading map
    protected HashMap<String, List<String>> readingMap;

    // Saved Data Disposition
    private transient DataSource savedDisposition;
    private transient DataScheduler savedScheduler;
    protected transient ReceiveData savedReceiveData = null;
    /**
     * Stays -1 until whatDaqs records a request id, so before then receiveData runs the completion
     * check for every id.
     */
    private transient int savedId = -1;

    // The FSM
    protected FsmEmulator fsm;


    // The repository manager
    private final transient RepositoryManager repositoryManager = new RepositoryManager(repository, new DaeSourceManager(), new DaeDestinationManager());
    /**
     * Main constructor.
     */
    public FsmServerItem(FsmRuntimeContext context, String name)
    {
        super(8);
        this.context = context;
        // A failed load is logged and leaves fsm null. That null is later handed to the
        // task manager in schedulerBegin.
        try
            {
                // The load returns an array, and only its first element is used. That element must
                // be an FsmEmulator, or the cast throws and is logged here.
                fsm = (FsmEmulator)repositoryManager.load(name)[0];
            }
        catch (Exception e)
            {
                pln("FsmServerItem : " + name + " : " + e);
            }
    }

    public FsmServerItem(FsmRuntimeContext context, int id)
    {
        super(8);
        this.context = context;
        try
            {
                fsm = (FsmEmulator)repositoryManager.load(id)[0];
            }
        catch (Exception e)
            {
                pln("FsmServerItem : " + id + " : " + e);
            }
    }

    public FsmServerItem(FsmRuntimeContext context, FsmEmulator fsm)
    {
        super(8);
        this.context = context;
        this.fsm = fsm;
    }


    /*
     * Test Method
     */
    public static void main(String args[])
    {
      try
      {
        DaqUser user = new DaqUser("FsmTest", "testhost.example");
        DeltaTimeEvent schedule = new DeltaTimeEvent(1000L);

        AcceleratorSource source = new AcceleratorSource();
        DelegatingCallbackDisposition disposition = new DelegatingCallbackDisposition(new Disposition());
          FsmServerItem item = new FsmServerItem(new FsmRuntimeContext(0, 1000, 500), FsmFactory.fib());
        DaqJobControl daqJobCntl = new DaqJobControl(null, null, null, true);
        DaqJob job = new DaqJob(source, disposition, item, schedule, user, daqJobCntl);

      // Runs the job for 30 seconds, then stops it if it still exists. System.exit ends the
      // process even if other threads are still alive.
      job.start();

      try
        {
          Thread.sleep(30000L);
        }
      catch (Exception e)
        {}
      if (job.stillExists())
        job.stop();
      }
      catch (Exception e)
        {}
      System.exit(0);
    }

    /**
     * Simple test disposition to report the completes.
     */
    private static class Disposition implements MessagePostInterface
      {
        public Disposition()
          {
          }

        public Message messagePost(Object data)
          {
            System.out.println(data);
            return null;
          }
      }

    /**
     * User defined to get WhatDaq information.
     */
    public Vector<Serializable> whatDaqs(int id, ReceiveData disposition, DataSchedulerInterface scheduler)
      {
        try
          {
            // Saved before the list is built, so receiveData can tell this id apart from the
            // others.
            savedReceiveData = disposition;
            savedId = id;
            // taskManager only exists after schedulerBegin. If this runs earlier, the resulting
            // exception is caught and an empty vector is returned.
            List list = DaeUtilities.generateWhatDaqs(taskManager.getReadingMap(), id, this, scheduler);
            Vector<Serializable> vector = new Vector<Serializable>();

            for (WhatDaq daq : (List<WhatDaq>)list)
              vector.add(daq);

            return vector;
          }
        catch (Exception e)
          {
            pln("FsmServerItem.whatDaqs : " + e);
          }

        return new Vector<Serializable>();
      }

    /**
     * User defined to start scheduler.
     */
    public void schedulerBegin(DataScheduler scheduler)
      {
        super.schedulerBegin(scheduler);

        // Must be set before the task starts, because send and sendToClient post through the saved
        // scheduler.
        savedScheduler = scheduler;
        savedDisposition = scheduler.getDisposition();

        // A new task manager is built on every scheduler begin, replacing any earlier one.
        taskManager = new FsmTaskManager(context, fsm, repository, this, this);
        taskManager.setup();
        startTask();
      }

    /**
     * Start the FSM.
     */
    private void startTask()
      {
        try
          {
            taskManager.start();
          }
        catch (Exception e)
          {
            pln("Start Task : " + e);
          }
      }

    /**
     * Stop the FSM; when it ended itself (send passes true), also finish the scheduler. From
     * schedulerEnd the scheduler is already finishing, and finishing it again would call
     * schedulerEnd again.
     */
    private void stopTask(boolean pause)
      {
        // settingManager is only created by sendSetting in mode 1. When it is null its stop throws
        // here, but only after taskManager has already stopped.
        try
          {
            taskManager.stop(pause);
            settingManager.stop();
          }
        catch (Exception e)
          {}
        // Kept in a separate try so the scheduler is still cancelled and finished when stopping
        // the task fails.
        try
            {
              if (pause && savedScheduler != null)
              {
                savedScheduler.cancelDataCollection(); // tell the scheduler to cancel the job on its end
                savedScheduler.finish();
              }
            }
          catch (Exception e)
            {
              pln("Stop Scheduler : " + e);
            }
      }

    /**
     * User defined to cancel the scheduler.
     */
    public void schedulerCanceling(boolean squelch, int taskId)
      {
      }

    /**
     * User defined to stop the scheduler.
     */
    public void schedulerEnd(int taskId)
      {
        super.schedulerEnd(taskId);

        // A scheduler end stops without pausing. send passes true instead once the FSM reports it
        // is no longer running.
        stopTask(false);
      }

    /**
     * User defined method to receive complete reading information.
     */
    public void receiveReadings(int id)
      throws Exception
      {
        try
            {
              // Waiting must come before retrieving. Any exception reaches the caller unchanged.
              taskManager.waitUntilReadingsReady(id);
              taskManager.retrieveReadings(id);
            }
        catch (Exception e)
            {
              throw e;
            }
      }

    /**
     * User defined method to receive data (values).
     */
    public void receiveData(WhatDaq daq, int id, int status, int taskId, byte[] data, Date date, CollectionContext source, boolean transferError)
      {
        // Raw readings go straight into the task manager queue as bytes. All others are handed
        // back through genericQueueRMI with this item as the callback, which ends up in queueRMI.
        if (taskManager.isRawReading(DaeUtilities.generateRequest(daq)))
            {
              try
                  {
                    taskManager.fillQueue(DaeUtilities.generateRequest(daq), taskId, data, daq.getDefaultLength(), status);
                  }
              catch (Exception e)
                  {
                    pln("FsmServerItem.receiveData : " + daq + " : " + e);
                  }
            }
        else
            {
              daq.genericQueueRMI(this, id, status, taskId, data, date, source);
            }

        // Skips the id saved by whatDaqs. savedDisposition is only set in schedulerBegin, so this
        // needs that call to have happened first.
        if (id != savedId)
            {
              savedDisposition.completionCheck(id);
            }
      }

    /**
     * User defined method to receive queued data values.
     * @param taskId int the data collection task id
     * @param daq WhatDaq the WhatDaq name instance for the data collection
     * @param errorCode int the status.
     * @param sequence int the sequence number within this data collection
     * @param length int the length of the data assigned for this data collection item
     * @param defaultLength int the default length assigned to this data collection item
     * @param scheduledTime Date the scheduled time.
     * @param dataSource CollectionContext the data source for this data collection item.
     * @param data GenericRMITransferValue the actual data received for this data collection
     * @param exception Exception the exception thrown for this data collection item
     */
    public void queueRMI(int taskId, WhatDaq daq, int errorCode, int sequence, int length, int defaultLength, Date scheduledTime, CollectionContext dataSource, GenericRMITransferValue data, Exception exception)
      {
        try
            {
              // Null data yields null values, which match no branch, so nothing is queued. Value
              // types other than the three below are ignored as well.
              Object values = (data == null) ? null : data.getValue();

              if (values instanceof Double)
                  {
                    taskManager.fillQueue(DaeUtilities.generateRequest(daq), new double[]{
                        ((Double)values).doubleValue()
                    }
                    , defaultLength);
                  }
              else if (values instanceof double[])
                  {
                    taskManager.fillQueue(DaeUtilities.generateRequest(daq), (double[])values, defaultLength);
                  }
              else if (values instanceof BasicStatus)
                  {
                    // A basic status is queued as its raw integer widened to a single double.
                    taskManager.fillQueue(DaeUtilities.generateRequest(daq), new double[]{
                        ((BasicStatus)values).getRawInt()
                    }
                    , defaultLength);
                  }
            }
        catch (Exception e)
            {
              pln("FsmServerItem.queueRMI : " + daq + " : " + e);
            }
      }


    /**
     * Implement MessagePostInterface
     *
     * Pauses or resumes the task, starts a simulation, or stores
     * the message data in the client map.
     */
    public Message messagePost(Object data)
      {
        try
            {
              MessageData message = (MessageData)data;

              // IDs must match exactly, suffix included. Any other ID is stored in the client map
              // under that ID.
              if (message.getID().equals("MESSAGE_PAUSE<#1245#>"))
                  {
                    // A nonzero first element pauses the task, and zero resumes it.
                    boolean value = message.getData().data()[0] != 0.0;

                    if (value)
                      taskManager.pause();

                    else
                      taskManager.resume();
                  }
              else if (message.getID().equals("MESSAGE_SIMULATE<#1245#>"))
                  {
                    taskManager.simulate(((StringData)message.getData()).toString());
                  }
              else
                  {
                    HashMap map = taskManager.getClientMap();

                    // Locks the map object itself, so other code using the client map has to
                    // synchronize on the same object.
                    synchronized (map)
                    {
                      map.put(message.getID(), message.getData());
                    }
                  }
            }
        catch (Exception e)
            {}

        // Always returns null. Any failure, including a cast error for data that is not
        // MessageData, is dropped.
        return null;
      }


    /**
     * Post the statistics to the client; stop the task when the FSM is no longer running.
     */
    public void send(FsmStatistics statistics)
      throws Exception
      {
        try
            {
              // Posted before the running check, so the client still gets the final statistics
              // before the task stops.
              savedScheduler.postMessage(2, new MessageHolder(statistics));

              if (!statistics.isRunning())
              stopTask(true);
            }
        catch (Exception e)
            {
              throw e;
            }
      }

    /**
     * Post message data to the client.
     */
    public void sendToClient(MessageData data)
      throws Exception
      {
        try
            {
              savedScheduler.postMessage(2, new MessageHolder(data));
            }
        catch (Exception e)
            {
              throw e;
            }
      }


    /**
     * Send a setting; only done in mode 1.
     */
    public int sendSetting(String setting, MatrixData data)
      throws Exception
      {
        int type = 0;

        try
            {
              // The setting manager is only created in mode 1. In any other mode nothing is sent
              // and 0 is returned.
              if (context.getMode() == 1)
              if (settingManager == null)
              {
                DaqUser user = new DaqUser("Settings");

                settingManager = new SettingManager(user);
              }

              type = (context.getMode() == 1) ? settingManager.send(setting, data) : 0;
            }
        catch (Exception e)
            {
              throw e;
            }

        return type;
      }

    /**
     * Receive ACL results; outside mode 1 an empty 1x1 matrix is returned.
     */
    public MatrixData receiveFromAcl(AclRequest request)
      throws Exception
      {
        MatrixData data;

        try
            {
              // Mirrors sendSetting: the ACL manager only exists in mode 1, and other modes get an
              // empty 1x1 matrix.
              if (context.getMode() == 1)
              if (aclManager == null)
                aclManager = new AclManager();

              data = (context.getMode() == 1) ? aclManager.receive(request) : MatrixData.buildMatrix(1, 1);
            }
        catch (Exception e)
            {
              throw e;
            }

        return data;
      }

    /**
     * Does nothing; the data is discarded.
     */
    public void sendToAcl(Object data)
      throws Exception
      {
      }

    protected void pln(String s)
      {
        System.out.println(s);
      }

}
