package gov.velvetro.controls.webapps.DataPlotter.server;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;

import gov.velvetro.controls.webapps.DataPlotter.client.DataPlotterService;
import gov.velvetro.controls.webapps.DataPlotter.shared.FieldVerifier;

/**
 * The server side implementation of the RPC service.
 */
@SuppressWarnings("serial")
public class DataPlotterServiceImpl extends RemoteServiceServlet implements
		DataPlotterService {

	private DataPlotterBean bean = new DataPlotterBean();

	public String stopPlot(String plotterName) throws IllegalArgumentException {
		// Verify that the input is valid. 
		if (!FieldVerifier.isValidName(plotterName)) {
			// If the input is not valid, throw an IllegalArgumentException back to
			// the client.
			throw new IllegalArgumentException(
					"Name must be at least 4 characters long");
		}
		return bean.stopPlot(plotterName);
	}

	public String getLastError(String plotterName) throws IllegalArgumentException {
		// Verify that the input is valid.
		if (!FieldVerifier.isValidName(plotterName)) {
			// If the input is not valid, throw an IllegalArgumentException back to
			// the client.
			throw new IllegalArgumentException(
					"Name must be at least 4 characters long");
		}
		return bean.getLastError(plotterName);
	}

	public float[][] getPlot(String plotterName, String[] options) throws IllegalArgumentException {
		// Verify that the input is valid.
		if (!FieldVerifier.isValidName(plotterName)) {
			// If the input is not valid, throw an IllegalArgumentException back to
			// the client.
			throw new IllegalArgumentException(
					"Name must be at least 4 characters long");
		}
		return bean.getPlot(plotterName, options);
	}

	public String[] getHistory(String dummy) throws IllegalArgumentException {
		// Verify that the input is valid.
		if (!FieldVerifier.isValidName(dummy)) {
			// If the input is not valid, throw an IllegalArgumentException back to
			// the client.
			throw new IllegalArgumentException(
					"Name must be at least 4 characters long");
		}
		return bean.getHistory(dummy);
	}

	public String[] query(String what, String where) throws IllegalArgumentException {
		// Verify that the input is valid.
		if (!FieldVerifier.isValidName(what)) {
			// If the input is not valid, throw an IllegalArgumentException back to
			// the client.
			throw new IllegalArgumentException("Name must be at least 4 characters long");
		}
		return bean.query(what, where);
	}

}
