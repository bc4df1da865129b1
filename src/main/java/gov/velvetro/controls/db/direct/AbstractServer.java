/*
 * Base for vendor servers that open JDBC connections directly through a driver supplied by the
 * subclass. The constructor reads configuration keyed by the subclass's simple name: the datalog
 * flag and any connect_property entries, which become driver properties. getConnection counts
 * calls, picks credentials, and records any failure in the ExceptionLog before rethrowing.
 * getStatistics reports the URL, the call count and that log.
 */
package gov.velvetro.controls.db.direct;

import gov.velvetro.controls.db.common.DirectServer;
import gov.velvetro.controls.db.common.ExceptionLog;
import gov.velvetro.controls.db.util.Rad50Hasher;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractServer implements DirectServer {

	private static final Logger logger = Logger.getLogger(AbstractServer.class.getName());

	private final String name;
	private final boolean datalog;
	private final String url;
	private final String mainClass;
	private final Properties connectProperties = new Properties();
	/**
	 * Incremented on every getConnection call, including calls that fail.
	 */
	private int numGetConnection = 0;
	private final ExceptionLog exceptionLog = new ExceptionLog();

	protected AbstractServer(String name, String url, Properties config) {
		this.name = name;
		this.url = url;

		logger.fine("Creating " + name + " (" + url + ")");

		String className = getClass().getSimpleName();

		mainClass = config.getProperty("main.class.autodefined");
		logger.config("Main class: " + mainClass);

		// Lookup order, e.g. for subclass SybaseServer and name X: SybaseServer.allowDatalog.X
		// wins, else SybaseServer.allowDatalog; if neither is set, Boolean.valueOf(null) is false,
		// so datalog stays off unless a value of "true" (any case) is given.
		String allowDatalog = config.getProperty(className + ".allowDatalog");
		datalog = Boolean.valueOf(config.getProperty(className +
			".allowDatalog." + name, allowDatalog));
		if (!datalog) {
			logger.info("ClientDatabaseStatistics suppressed");
		}

		// Strips the prefix, so SybaseServer.connect_property.charset=utf8 becomes the driver
		// property charset=utf8.
		String prefix = className + ".connect_property.";
		for (String p : config.stringPropertyNames()) {
			if (p.startsWith(prefix)) {
				connectProperties.setProperty(p.substring(prefix.length()),
					config.getProperty(p));
			}
		}

		if (logger.isLoggable(Level.CONFIG)) {
			for (String p : connectProperties.stringPropertyNames()) {
				logger.config(p + ": " + connectProperties.getProperty(p));
			}
		}

		// getJDBCDriver is called while this constructor runs, before subclass fields are
		// initialized, so subclasses must be able to supply their driver at that point.
		logger.config("Driver version: " + getJDBCDriver().getMajorVersion() +
			"/" + getJDBCDriver().getMinorVersion());
	}

	public String toString() {
		return name;
	}

	/*
	 * True if datalog (ClientDatabaseStatistics) activity is allowed.
	 * False indicates that ClientDatabaseStatistics should be suppressed.
	 */
	public boolean allowDatalog() {
		return datalog;
	}

	public String getStatistics() {
		String clsname = getClass().getSimpleName();
		StringBuilder sb = new StringBuilder();

		sb.append("\n\t" + clsname + ":URL: " + url);
		sb.append("\n\t" + clsname + ":numGetConnection:    " + numGetConnection);
		sb.append("\n\t" + clsname + ":numExceptions:    " + exceptionLog.size());
		sb.append(exceptionLog.getStatistics());

		return sb.toString();
	}

	@Override
	public ExceptionLog getExceptionLog() {
		return exceptionLog;
	}

	@Override
	public Connection getConnection(String user, String password) throws SQLException {
		logger.fine("Connecting to " + name + " (" + url + ")");

		numGetConnection++;

		// Both SQLException and RuntimeException are logged against the requesting user, which may
		// be null, and rethrown unchanged.
		try {
			return connect(user, password);
		}
		catch (SQLException e) {
			exceptionLog.add(e, user);
			throw e;
		}
		catch (RuntimeException e) {
			exceptionLog.add(e, user);
			throw e;
		}

	}

	/**
	 * Credential choice: no user and no main class gives the fixed guest account; no user with a
	 * main class gives a Jacct-derived account; a user with no password gets a Rad50Hasher
	 * password. Only the first two count as java accounts.
	 */
	private Connection connect(String user, String password) throws SQLException {
		if (user == null) {
			if (mainClass == null) {
				return connect(true, "GUEST", "GUEST1");
			}
			else {
				user = Jacct.getJavaAccount(mainClass);
				password = Jacct.getJavaPassword(mainClass);
				return connect(true, user, password);
			}
		}
		else {
			if (password == null) {
				password = Rad50Hasher.getPassword(user);
			}
			return connect(false, user, password);
		}
	}

	private Connection connect(boolean javaAccount, String user, String password)
		throws SQLException {
		try {
			// The account name is lowercased before connecting; the password is passed as given.
			return tryConnect(user.toLowerCase(), password);
		}
		catch (SQLException e) {
			// Only a java account whose failure carries the subclass's failure SQLState retries,
			// once, as guest; a null SQLState never matches, and every other failure is rethrown.
			if (javaAccount && getSQLFail().equals(e.getSQLState())) {
				logger.fine("Connection to java acct failed: " + e);
				return tryConnect("guest", "GUEST1");
			}
			else {
				throw e;
			}
		}
	}

	protected abstract Driver getJDBCDriver();
	protected abstract String getSQLFail();

	private Connection tryConnect(String account, String password) throws SQLException {
		// The shared connectProperties serve only as defaults here, so setting user and password
		// for this attempt never changes them.
		Properties cp = new Properties(connectProperties);

		cp.setProperty("user", account);
		cp.setProperty("password", password);

		logger.fine("Connecting as: " + account);

		return getJDBCDriver().connect(url, cp);
	}
}
