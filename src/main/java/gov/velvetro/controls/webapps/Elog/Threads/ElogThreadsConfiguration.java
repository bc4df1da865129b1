package gov.velvetro.controls.webapps.Elog.Threads;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Threads configuration values bound with JAXB.
 * 
 */
@XmlRootElement(name="config")
@XmlAccessorType(XmlAccessType.PUBLIC_MEMBER)
public class ElogThreadsConfiguration {
	
	// General configuration values.

	/** The maximum size limit of the running thread pool. */
	public int threadsMaxThreadCount;

	// ElogActivityReport thread configuration values.

	/** ElogActivityReportThread thread should send activity report email. */
	public boolean activityReportThreadEnabled;

	/** ElogActivityReportThread thread name. */
	public String activityReportThreadName;

	/** ElogActivityReportThread thread running days. */
	@XmlElementWrapper(name="activityReportThreadDays")
	@XmlElement(name="activityReportThreadDay")
	public int [] activityReportThreadDays;

	/** ElogActivityReportThread thread running hour. */
	public int activityReportThreadHour;

	/** ElogActivityReportThread thread running minute. */
	public int activityReportThreadMinute;
	
	/** ElogActivityReportThread thread activity report to email address. */
	@XmlElementWrapper(name="activityReportThreadToEmailAddresses")
	@XmlElement(name="activityReportThreadToEmailAddress")
	public String [] activityReportThreadToEmailAddresses;
	
	// ElogDatabaseReport thread configuration values.

	/** ElogDatabaseReportThread thread should send report email. */
	public boolean databaseReportThreadEnabled;

	/** ElogDatabaseReportThread thread name. */
	public String databaseReportThreadName;

	/** ElogDatabaseReportThread thread running days. */
	@XmlElementWrapper(name="databaseReportThreadDays")
	@XmlElement(name="databaseReportThreadDay")
	public int [] databaseReportThreadDays;

	/** ElogDatabaseReportThread thread running hour. */
	public int databaseReportThreadHour;

	/** ElogDatabaseReportThread thread running minute. */
	public int databaseReportThreadMinute;
	
	/** ElogDatabaseReportThread thread report to email address. */
	@XmlElementWrapper(name="databaseReportThreadToEmailAddresses")
	@XmlElement(name="databaseReportThreadToEmailAddress")
	public String [] databaseReportThreadToEmailAddresses;
	
	// ElogTomcatLogReport thread configuration values.

	/** ElogTomcatLogReportThread thread should perform check. */
	public boolean tomcatLogReportThreadEnabled;

	/** ElogTomcatLogReportThread thread name. */
	public String tomcatLogReportThreadName;
	
	/** ElogTomcatLogReportThread monitored tomcat log file name. */
	public String tomcatLogReportThreadFileName;
	
	/** ElogTomcatLogReportThread thread perform check when log file has this many lines. */
	public int tomcatLogReportThreadMinLogLinesCount;
	
	/** ElogTomcatLogReportThread check interval. */
	public int tomcatLogReportThreadCheckInterval;
	
	/** ElogTomcatLogReportThread initial check interval. */
	public int tomcatLogReportThreadInitialCheckInterval;

	/** ElogTomcatLogReportThread thread report to email address. */
	@XmlElementWrapper(name="tomcatLogReportThreadToEmailAddresses")
	@XmlElement(name="tomcatLogReportThreadToEmailAddress")
	public String [] tomcatLogReportThreadToEmailAddresses;
	
	// ElogUsersSubscriptionsReport thread configuration values.

	/** ElogUsersSubscriptionsReportThread thread is enabled. */
	public boolean usersSubscriptionsReportThreadEnabled;

	/** ElogUsersSubscriptionsReportThread thread name. */
	public String usersSubscriptionsReportThreadName;
	
	/** ElogUsersSubscriptionsReportThread thread check interval. */
	public int usersSubscriptionsReportThreadCheckInterval;
	
	// ElogECLImport thread configuration values.

	/** ElogEclImportThread thread should perform import. */
	public boolean eclImportThreadEnabled;

	/** ElogEclImportThread thread name. */
	public String eclImportThreadName;
	
	/** ElogEclImportThread ECL log file name. */
	public String eclImportThreadECLLogName;

	/** ElogEclImportThread eLog log file name. */
	public String eclImportThreadElogLogName;

	/** The days of the week this thread should run. */
	@XmlElementWrapper(name="eclImportThreadDays")
	@XmlElement(name="eclImportThreadDay")
	public int [] eclImportThreadDays;
	
	/** The hours of the day this thread should run. */
	@XmlElementWrapper(name="eclImportThreadHours")
	@XmlElement(name="eclImportThreadHour")
	public int [] eclImportThreadHours;

	/** The interval the thread should run the import. */
	public int eclImportThreadImportInterval;

}
