package gov.velvetro.controls.webapps.DataPlotter.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

/**
 * The client side stub for the RPC service.
 */
@RemoteServiceRelativePath("DataPlotter")
public interface DataPlotterService extends RemoteService {
  /*
   * Stop plot
   */
  public String stopPlot (String plotId) throws IllegalArgumentException;

  /*
   * Returns last set of points for plot
   */
  public float[][] getPlot (String plotRequest, String[] processedRequest) throws IllegalArgumentException;

  /*
   * Returns history of plots on server side
   */
  public String[] getHistory (String requestId) throws IllegalArgumentException;

  /*
   * Retrieve last error
   */
  public String getLastError (String requestId) throws IllegalArgumentException;

  /*
   * Server admin queries to retrieve logger names, list names and device names for selection
   */
  public String[] query (String requestId, String request) throws IllegalArgumentException;
}
