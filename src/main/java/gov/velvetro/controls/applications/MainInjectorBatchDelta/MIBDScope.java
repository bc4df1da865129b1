package gov.velvetro.controls.applications.MainInjectorBatchDelta;

import gov.velvetro.controls.tools.vxi11.VxiException;
import gov.velvetro.controls.tools.vxi11.VxiInstrument;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.logging.Logger;

import org.acplt.oncrpc.OncRpcException;

/**
 * <b>Description:</b> Class that maintains connection with a VXI11 scope
 * 
 */
class MIBDScope extends VxiInstrument {

	private static Logger logger = Logger.getLogger("gov.velvetro.controls.applications.MainInjectorBatchDelta");
	private String setup;
	
	/**
	 * Default constructor. Performs some internal setup for the scope.
	 * 
	 * @param server
	 * @throws VxiException 
	 * @throws OncRpcException 
	 * @throws IOException 
	 */
	public MIBDScope(InetAddress server) throws VxiException, OncRpcException, IOException {

		super(server);		

		// The current settings must be saved before setup overwrites them, so that restore can put
		// them back.
		saveSetup();
		setup();	// set desired scope settings

		// The hook is registered only once setup has succeeded; if setup throws, the constructor
		// fails and no restore hook exists.
		Runtime.getRuntime().addShutdownHook(new ScopeConnectionShutdownHook(this));

		// "*IDN?" is the IEEE 488.2 identification query; its reply is logged with the address.
		write("*IDN?");
		logger.info("Connected to scope: " + server.getHostAddress() + ", " + readString());
	}
	
	/** 
	 * Save the current scope setup. 
	 * @throws OncRpcException 
	 * @throws VxiException 
	 * @throws IOException 
	 */
	private void saveSetup() throws VxiException, OncRpcException, IOException {
		
		// "*LRN?" returns the scope settings as a command string that restore can write back
		// unchanged.
		write("*LRN?");
		setup = readString();

		logger.info(setup != null ? "Scope settings saved." : "Scope settings not saved!");
	}

	/**
	 * Load the batch delta settings into the scope.
	 * @throws IOException 
	 * @throws OncRpcException 
	 * @throws VxiException 
	 */
	private void setup() throws VxiException, OncRpcException, IOException {

		// set desired scope settings
		BufferedReader setupFile = new BufferedReader(new InputStreamReader(this.getClass().getResourceAsStream("Scope/batchdeltasetup.set")));
		// Only the first line of the resource is used, so the whole setup must be on one line.
		String statements = setupFile.readLine().trim();
		int i = 0;
		
		// load the desired setup file
		do {
			// Each attempt writes the settings and reads them back with "*LRN?", comparing without
			// regard to case; the check below throws whenever i reaches 5.
			i++;
			write(statements);
			write("*LRN?");
		} while(!readString().trim().equalsIgnoreCase(statements) && i < 5);
		
		// was successful in setting up scope?
		if(i == 5) {
			throw new IOException("Failed to load the desired scope settings.");
		} else if(i > 1) {
			logger.warning("It took " + i + " attempts to load the desired scope settings!");
		}
		
		logger.info("Desired scope settings set.");
		
		// clean up scope settings
		write("HEADer OFF");
		write("CLEARMenu");
		write("CLEARMenu");
	}

	/**
	 * Disconnects from the VXI11 scope.
	 * 
	 * @throws IOException
	 */
	public void close() throws VxiException, OncRpcException, IOException {

		super.close();

		if (!isOpen()) {
			logger.info("Scope connection is closed.");
		}
	}
	
	/**
	 * Get the current value of measurement 2, in nanoseconds.
	 * 
	 * @throws IOException if request was unsuccessful
	 * @throws OncRpcException 
	 * @throws VxiException 
	 */
	public Double getData() throws VxiException, OncRpcException, IOException {

		// Relies on "HEADer OFF" from setup so that the reply holds only the number.
		write("MEASU:MEAS2:VALUE?");
		
		// The scope replies in seconds; only the first line is parsed, then scaled to nanoseconds
		// ("2.5E-9" gives 2.5).
		return Double.parseDouble(readString().split("\n")[0])*1E9;
	}
	
	/**
	 * Restore the scope to its original settings.
	 * @throws VxiException 
	 * @throws OncRpcException 
	 * @throws IOException 
	 */
	public void restore() throws VxiException, OncRpcException, IOException {
		write(setup);
		logger.info("Scope settings restored.");
	}

    private static class ScopeConnectionShutdownHook extends Thread {

        final MIBDScope scope;

        ScopeConnectionShutdownHook(MIBDScope scope) {
            assert scope != null;
            this.scope = scope;
        }

		@Override
        public void run() {
        	try {
				// Restore must run before close, while the connection is still open.
				scope.restore();				
				scope.close();
				if(scope.isOpen() == false){
					System.out.println("Scope shutdown hook performed.");					
				}
			} catch (VxiException e) {
				// Failures are only printed, so shutdown continues.
				e.printStackTrace();
			} catch (OncRpcException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }

    }
}
