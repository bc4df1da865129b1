/*
 * Static front for one shared BMLogger that tags every logged device point with a user id computed
 * once when the class loads; base and reference messages differ only in the boolean passed to
 * logDevicePoint.
 */
package gov.velvetro.controls.applications.boosterMonitor;

import java.util.Date;

class ChangeLogger {
	static private BMLogger blog = new BMLogger();
	static private double bmUserId = 0;

	public ChangeLogger() {
	}
	static public boolean startLogger() {
		return blog.startLogger();
	}

	static public boolean stopLogger() {
		return blog.stopLogger();
	}

	static {
		generateID();
	}
	static private synchronized void generateID() {
		Date d = new Date();
		String uname = System.getProperty("user.name");
		// Joins the user-name hash and the date-string hash with a dot so the pair parses as one
		// double: hashes 97 and -5 give "97.-5", which becomes 97.5, while a negative first hash
		// keeps its sign.
		String sid =  uname.hashCode() + "." + d.toString().hashCode();
		sid = sid.replaceAll(".-","."); // drop the sign of a negative second hash
		bmUserId = Double.valueOf(sid).doubleValue();
	}

	static public synchronized void writeBaseMessage(
		String device,
		Date date,
		int cnum, 
		int npoint, 
		double ave, 
		double sig, 
		double sig2) {
		blog.logDevicePoint(device, date, cnum, npoint, ave, sig, sig2, true, bmUserId);

	}

	static public synchronized void writeRefMessage(
		String device,
		Date date,
		int cnum, 
		int npoint, 
		double ave, 
		double sig, 
		double sig2) {
		blog.logDevicePoint(device, date, cnum, npoint, ave, sig, sig2, false, bmUserId);

	}

	// For testing
	static public void main(String[] argv) {
		// Logs five base points and then four reference points for one device between startLogger
		// and stopLogger.
		String dname = "B:ql1";
		startLogger();

		Date d = new Date();
		int cn = 35; 
		double ave = 1.5;
		double sx = 0.3;
		double sx2 = 0.1;

		for(int i=0; i<5; i++) {
			ave+=i;
			sx+=0.02*i;
			sx2+=0.001*i;
			writeBaseMessage(dname, d, cn, i, ave, sx, sx2);
		}
		for(int i=11; i<15; i++) {
			ave-=i*0.1;
			sx-=0.002*i;
			sx2-=0.0001*i;
			writeRefMessage(dname, d, cn, i, ave, sx, sx2);
		}
		stopLogger();
		System.exit(0);
	}

};
