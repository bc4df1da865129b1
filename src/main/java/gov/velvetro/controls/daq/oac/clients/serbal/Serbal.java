/*
 * Ties the SERBAL server in SerbalImpl to the open-access client lifecycle. Activation builds a
 * SerbalImpl listening on port 8228 with the client's DAQ user, and termination stops and drops
 * it. Static counters record how often each lifecycle callback and each statistics report has run,
 * and reportStatistics prints only the nonzero ones. The most recently constructed instance is
 * kept in a static field so that the static dumpPools can list its client repository.
 */
package gov.velvetro.controls.daq.oac.clients.serbal;

import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;

public class Serbal extends OpenAccessClientStub
{
  private static final int PORT = 8228;

  static boolean classBugs = false;
  static int numReportStatistics = 0;
  static int numStub = 0;
  static int numDownloadComplete = 0;
  static int numActivation = 0;
  static int numTermination = 0;

  /**
   * Set by every constructor, so it points at the last instance built; dumpPools skips the
   * repository listing while it is null.
   */
  static Serbal thisClient = null;

  /**
   * Becomes true on the first clientDownloadComplete and then stays true.
   */
  boolean initialized = false;

  /**
   * Non-null only between a successful clientActivation and the next clientTermination.
   */
  private SerbalImpl impl = null;

  public Serbal(OpenAccessClient client)
  {
    super(client);
    thisClient = this;
    numStub++;
  }

  /**
   * Each call builds a new wrapper around the host's client named SERBAL, which also replaces
   * thisClient.
   */
  public static Serbal getSerbal()
  {
    return new Serbal(OpenAccessHost.getClient("SERBAL"));
  }

  public DataSource getClientDownloadSource()
  {
    return null;
  }


  public void clientDownloadComplete(boolean didTransfer)
  {
    numDownloadComplete++;

    // The branches differ only on the first call, which marks the instance initialized; later
    // calls only count.
    if (initialized)
    {}
    else
    {
      initialized = true;
    }
  }

  public void clientActivation()
  {
    numActivation++;
    // A failure, for example the port already being bound, is only logged, and impl keeps its
    // previous value.
    try
    {
      impl = new SerbalImpl(PORT, getDaqUser());
    }
    catch(Exception e)
    {
      System.out.println("Can not initiate SERBAL OAC");
      e.printStackTrace();
    }
  }

  public void clientTermination()
  {
    numTermination++;
    // The null check makes termination harmless after a failed activation or a repeated call, and
    // clearing impl lets a later activation start a fresh server.
    if(impl != null)
    {
      impl.stop();
      impl = null;
    }
  }

  public String clientStatistics()
  {
    return reportStatistics();
  }


  /**
   * Appends the statistics report when instanceStats is set, and the repository listing of the
   * latest instance when instanceSummary is set and an instance exists; detail is passed to all
   * three detail arguments of listEntries.
   */
  public static String dumpPools(boolean repositoryInstance,
                              boolean clientRepositoryInstances,
                              boolean itemInstances,
                              boolean ibsInstances,
                              boolean instanceSummary,
                              boolean instanceStats,
                              boolean removeFlag,
                              boolean detail)
  {
    StringBuffer sb = new StringBuffer();
    sb.append("OpenAccessClient Serbal[entries][details][stats]:");
    if(instanceStats)
      sb.append("\r\n" + reportStatistics());
    if(instanceSummary && thisClient != null)
      sb.append("\r\n" + (thisClient.getClientRepository()).listEntries(true, detail, detail, detail));
    sb.append("\r\n");
    return sb.toString();
  }

  /**
   * The counter is raised before the checks, so the numReportStatistics line always appears while
   * zero counters are left out; after one construction and one activation the report lists
   * numStub: 1, numActivation: 1, numReportStatistics: 1.
   */
  public static String reportStatistics()
  {
    numReportStatistics++;
    StringBuffer sb = new StringBuffer();
    sb.append("\r\nOpenAccessClientStub Serbal:");
    if (numStub != 0)
      sb.append("\r\n\tnumStub: " + numStub);
    if (numDownloadComplete != 0)
      sb.append("\r\n\tnumDownloadComplete: " + numDownloadComplete);
    if (numActivation != 0)
      sb.append("\r\n\tnumActivation: " + numActivation);
    if (numTermination != 0)
      sb.append("\r\n\tnumTermination: " + numTermination);
    if (numReportStatistics != 0)
      sb.append("\r\n\tnumReportStatistics: " + numReportStatistics);
    return sb.toString();
  }

}
