package gov.velvetro.controls.webapps.Tlg.server;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;

import gov.velvetro.controls.webapps.Tlg.client.TlgService;
import gov.velvetro.controls.webapps.Tlg.shared.FieldVerifier;

/**
 * The server side implementation of the RPC service.
 */
@SuppressWarnings("serial")
public class TlgServiceImpl extends RemoteServiceServlet implements
		TlgService {

	/**
	 * A single bean per servlet instance, so every client call on this servlet goes through the
	 * same bean.
	 */
	private TlgViewerBean bean = new TlgViewerBean();
	
	/**
	 * Each method rejects input that fails FieldVerifier.isValidName before touching the bean. The
	 * client receives the IllegalArgumentException.
	 */
	public String stopPlayingTimeline(String input) throws IllegalArgumentException {
		// Verify that the input is valid. 
		if (!FieldVerifier.isValidName(input)) {
			// If the input is not valid, throw an IllegalArgumentException back to
			// the client.
			throw new IllegalArgumentException(
					"Name must be at least 4 characters long");
		}

		return bean.stopPlayingTimeline( input );
	}
	
	public String[] getPlayingTimeline( String input ) throws IllegalArgumentException {
		// Verify that the input is valid. 
		if (!FieldVerifier.isValidName(input)) {
			// If the input is not valid, throw an IllegalArgumentException back to
			// the client.
			throw new IllegalArgumentException(
					"Name must be at least 4 characters long");
		}
		return bean.getPlayingTimeline( input );
	}
	
	public String[] getRepository( String input ) throws IllegalArgumentException {
		// Verify that the input is valid. 
		if (!FieldVerifier.isValidName(input)) {
			// If the input is not valid, throw an IllegalArgumentException back to
			// the client.
			throw new IllegalArgumentException(
					"Name must be at least 4 characters long");
		}
		return bean.getRepository( input );
	}
	
	/**
	 * Both arguments must pass the check, and the message does not say which one failed.
	 */
	public String[] getTimelineFromRepository( String input, String input2 ) throws IllegalArgumentException {
		// Verify that the input is valid. 
		if (!FieldVerifier.isValidName(input) || !FieldVerifier.isValidName(input2)) {
			// If the input is not valid, throw an IllegalArgumentException back to
			// the client.
			throw new IllegalArgumentException(
					"Name must be at least 4 characters long");
		}
		return bean.getTimelineFromRepository( input, input2 );
	}
}
