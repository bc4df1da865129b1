/*
 * Declares the callback twin of the plot service for browser code: each method takes the same
 * arguments as its synchronous counterpart, plus an AsyncCallback that receives the value that
 * method returns.
 */
package gov.velvetro.controls.webapps.DataPlotter.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * The async counterpart of <code>DataPlotterService</code>.
 */
public interface DataPlotterServiceAsync {
  public void stopPlot (String plotId, AsyncCallback<String> callback) throws IllegalArgumentException;

  public void getPlot (String plotRequest, String[] processedRequest, AsyncCallback<float[][]> callback) throws IllegalArgumentException;

  public void getHistory (String requestId, AsyncCallback<String[]> callback) throws IllegalArgumentException;

  public void getLastError (String requestId, AsyncCallback<String> callback) throws IllegalArgumentException;

  public void query (String requestId, String request, AsyncCallback<String[]> callback) throws IllegalArgumentException;
}
