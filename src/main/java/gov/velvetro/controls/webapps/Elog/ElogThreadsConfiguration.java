/*
 * Holds thread settings that JAXB binds from a config root element, with PUBLIC_MEMBER access
 * mapping each public field to one element. ElogThreadsServlet reads it from a servlet context
 * attribute and sizes its pool from threadsMaxThreadCount. For each report whose enabled flag is
 * true, it passes that report's fields to the report's thread constructor. Elements missing from
 * the XML leave fields at Java defaults, so a report stays disabled unless its flag is set.
 */
package gov.velvetro.controls.webapps.Elog;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * User configuration for all Elog threads.
 */
@XmlRootElement(name= "config")
@XmlAccessorType(XmlAccessType.PUBLIC_MEMBER)
class ElogThreadsConfiguration{
   /**
    * Used as the fixed pool size; Executors.newFixedThreadPool rejects values below 1, including
    * the default 0 when the element is missing.
    */
   public int threadsMaxThreadCount;

   public boolean activityReportThreadEnabled;
   public String activityReportThreadName;
   /**
    * Read from a wrapper element named activityReportThreadDays that holds one
    * activityReportThreadDay element per value.
    */
   @XmlElementWrapper(name= "activityReportThreadDays")
   @XmlElement(name= "activityReportThreadDay")
   public int[] activityReportThreadDays;
   public int activityReportThreadHour;
   public int activityReportThreadMinute;
   public String activityReportThreadFromEmailAddress;
   @XmlElementWrapper(name= "activityReportThreadToEmailAddresses")
   @XmlElement(name= "activityReportThreadToEmailAddress")
   public String[] activityReportThreadToEmailAddresses;

   public boolean databaseReportThreadEnabled;
   public String databaseReportThreadName;
   @XmlElementWrapper(name= "databaseReportThreadDays")
   @XmlElement(name= "databaseReportThreadDay")
   public int[] databaseReportThreadDays;
   public int databaseReportThreadHour;
   public int databaseReportThreadMinute;
   public String databaseReportThreadFromEmailAddress;
   @XmlElementWrapper(name= "databaseReportThreadToEmailAddresses")
   @XmlElement(name= "databaseReportThreadToEmailAddress")
   public String[] databaseReportThreadToEmailAddresses;

   public boolean tomcatLogReportThreadEnabled;
   public String tomcatLogReportThreadName;
   public String tomcatLogReportThreadFileName;
   public int tomcatLogReportThreadMinLogLinesCount;
   public int tomcatLogReportThreadCheckInterval;
   public int tomcatLogReportThreadInitialCheckInterval;
   public String tomcatLogReportThreadFromEmailAddress;
   @XmlElementWrapper(name= "tomcatLogReportThreadToEmailAddresses")
   @XmlElement(name= "tomcatLogReportThreadToEmailAddress")
   public String[] tomcatLogReportThreadToEmailAddresses;
}
