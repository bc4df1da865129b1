/*
 * Plugs the daemon-based Java ACNET transport into the generic interface. Availability and local
 * node queries go to AcnetDaemonConnection, connections and pool dumps go to JavaAcnetConnection,
 * and startup, shutdown and status go to AcnetUtility.
 */
package gov.velvetro.controls.acnet.impl.java;

import gov.velvetro.controls.acnet.AcnetConnection;

public class AcnetInterfaceImpl extends gov.velvetro.controls.acnet.impl.AcnetInterfaceImpl {

	@Override
	public boolean isAvailable() {
	
		// When the dae.daemononly system property is true, availability depends on the daemon
		// answering a local node query. Otherwise the interface reports itself available without
		// contacting the daemon.
		if (Boolean.valueOf(System.getProperty("dae.daemononly", "false"))) {
			System.out.println("JAVA ACNET interface: detecting daemon (daemononly=true)");
			
			try {
				AcnetDaemonConnection.getLocalNode();
				return true;
			} catch (Exception e2) {
			};
			return false;
		}
		
		return true;
	}
	
	public void initialize(String target,String local) throws Exception  {
		AcnetUtility.initializeAcnet();
	}
	
	public void shutdown() {
		AcnetUtility.shutDownAcnet();
	}
	
	public boolean isUp() {
		return AcnetUtility.acnetUp();
	}
	
	public int getLocalNode() {
		try {
			return AcnetDaemonConnection.getLocalNode();
		} catch (Exception e) {
			// return 0 on error
			return 0;
		}
	}
	
	public AcnetConnection connect() {
		return new JavaAcnetConnection("");
	}
	
	public AcnetConnection connect(String name) {
		return new JavaAcnetConnection(name);
	}
	
	public String dumpPools(boolean p1,boolean p2,boolean p3,boolean p4,
			boolean p5, boolean p6, boolean p7,
			boolean p8) {
		return JavaAcnetConnection.dumpPools(p1,p2,p3,p4,p5,p6,p7,p8);
	}
	public void clearStatistics() {
		JavaAcnetConnection.clearAcnetStatistics();
	}
}
