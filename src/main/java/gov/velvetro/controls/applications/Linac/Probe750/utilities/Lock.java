package gov.velvetro.controls.applications.Linac.Probe750.utilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Used to manage a lock mechanism (Actually a semaphore).
 * 
 */
public class Lock {
	String delim = System.getProperty("file.separator");
	private File lockFile;
	private boolean lock = false;
	private String sessionID = " ";
	private String ipName = "lockhost.example";

	/**
	 * This constructor needs the path to the shared file and the number of seconds of
	 * inactivity to wait before removing a lon-lived lock.
	 * @param path
	 * @param secondsBeforeResetingLock
	 * @throws Exception
	 */
	public Lock(String path, int secondsBeforeResetingLock) throws Exception {
		// The file is read at once. A stale lock is cleared only in memory, not in the file.
		lockFile = new File(path);
		readLockfile(secondsBeforeResetingLock);
	}

	/**
	 * This method writes the contents of this object to the semaphore file.
	 * 
	 */
	public void writeLockFile() {
		Date d = new Date();
		try {
			// Each write replaces the file with four lines: flag, session ID, time in milliseconds
			// and IP name. readLockfile expects that order. If the file cannot be opened, nothing
			// is written.
			PrintWriter out = new PrintWriter(lockFile);
			out.println(Boolean.toString(lock));
			out.println(sessionID);
			out.println(d.getTime() + "");
			out.println(ipName);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * This method reads the contents of the semaphore file and stores the data
	 * into this object.
	 * @param maxTime
	 * @throws Exception
	 */
	public void readLockfile(int maxTime) throws Exception {
		Date d = new Date();
		String[] s;
		// Defaults to now. If reading fails with an IOException, the elapsed time is 0 and the
		// current flag is kept.
		long lockTimeMillis = d.getTime();
		try {

			// A short file or a non-numeric time line is not caught here and propagates to the
			// caller.
			s = Utilities.readFile(lockFile.getPath());
			lock = Boolean.parseBoolean(s[0]);
			sessionID = s[1];
			lockTimeMillis = Long.parseLong(s[2]);
			ipName = s[3];
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Whole seconds, truncated. With maxTime 300, an age of 300999 ms gives 300, which keeps
		// the lock.
		long lockTime = (d.getTime() - lockTimeMillis) / 1000;
		// If we are locked, check to see if the elapsed time
		// is > then the predefined time; if so
		// then over ride the lock.
		if (lock) {
			if (lockTime > maxTime) {
				lock = false;
			}
		}
	}

	/**
	 * Returns the flag which indicates if the shared locked is set.
	 * @return
	 */
	public boolean getLock() {
		return lock;
	}

	/**
	 * This method sets the shared lock.
	 * @param lock
	 */
	public void setLock(boolean lock) {
		this.lock = lock;
	}

	/**
	 * getSessionID returns the owner's identification.
	 * @return
	 */
	public String getSessionID() {
		return sessionID;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	/**
	 * Returns the IP name of the machine which has the lock
	 * @return
	 */
	public String getIpName() {
		return ipName;
	}

/**
 * Sets the shared IP name.
 * @param ipName
 */
	public void setIpName(String ipName) {
		this.ipName = ipName;
	}

	/**
	 *  This is used for simple testing only.
	 * @param args
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception {
		Lock t = new Lock("C:\\EclipseWorkSpace\\OnLineLinac\\WebContent\\data\\lock.txt", 300);
		t.setLock(true);
		t.setSessionID("ABCDEFG");
		t.writeLockFile();

	}

}
