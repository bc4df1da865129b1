/*
 * Holds fixed lists of vacuum device name strings, grouped by device type, and hands them out
 * through static getters. Each getter returns the stored array itself, so an element written by
 * one caller is seen by every later caller.
 */
package gov.velvetro.controls.applications.pbarVacuumPlotting;

public final class TransferLineVacuum {


   /**
    * Lists the ion pump entries first, then the Pirani entry, then the cold cathode entry, in the
    * same order as the three type lists below.
    */
   private static final String[] transferAllDevices  = {"D:IP801S", "D:IP803", "D:IP806",
                "D:IP807S", "D:IP808S", "D:TC806", "D:CC806"};


	private static final String[] transferIonPumps = {"D:IP801S", "D:IP803", "D:IP806",
                	"D:IP807S", "D:IP808S"};


	private static final String[] transferPiranis  = {"D:TC806"};


	private static final String[] transferColdCaths = {"D:CC806"};




	public static String[] getAllTransferVacDevices() {
		return transferAllDevices;
	}


	public static String[] getTransferIonPumps() {
		return transferIonPumps;
	}


	public static String[] getTransferPiranis() {
		return transferPiranis;
	}


	public static String[] getTransferColdCaths() {
		return transferColdCaths;
	}


	@Override
	public String toString() {
		return getClass().getName() + '@' + Integer.toHexString(hashCode());
	}


}
