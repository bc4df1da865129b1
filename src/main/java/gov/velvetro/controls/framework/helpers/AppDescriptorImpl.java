/*
 * Extends the application description with constructors that fill its fields, and a write method
 * that prints them as labeled lines. Only the full constructor marks the description as coming
 * from APPIX. The empty and main-class constructors leave that flag and all other fields at
 * whatever the superclass sets.
 */
package gov.velvetro.controls.framework.helpers;

import gov.velvetro.controls.applications.appix.AppDescription;
import gov.velvetro.controls.daq.acquire.Privileges;

import java.io.PrintWriter;

/**
 * This is the extended version of the AppDescription class.
 * It contains constructors and methods which should not be visible to the application developer.
 */
public class AppDescriptorImpl extends AppDescription
{
  // Class constructors:
  protected AppDescriptorImpl()
  {}
  /**
   * Sets only the main class; every other field keeps its superclass default.
   */
  protected AppDescriptorImpl(String mainClass)
  {
    this.mainClass = mainClass;
  }
  protected AppDescriptorImpl(int appID, String appName, boolean isDaeUseIntended,
            boolean isTesting, Privileges perms, String description, String helpURL,
            String keeper, String email, String mainClass, int appType)
  {
    this.appID = appID;
    this.appName = appName;
    this.isDaeUseIntended = isDaeUseIntended;
    // Only this constructor sets the flag, so it is true just for descriptions built from a
    // complete record.
    isFromAppix = true;
    this.isTesting = isTesting;
    this.perms = perms;
    this.appDescription = description;
    this.helpURL = helpURL;
    this.keeper = keeper;
    this.email = email;
    this.mainClass = mainClass;
    this.appType = appType;
  }
  /**
   * Prints one labeled line per field and leaves out perms.
   */
  public void write(PrintWriter pw)
  {
    pw.println("Application ID: "+appID);
    pw.println("Application Name: "+appName);
    pw.println("Main Class: "+mainClass);
    pw.println("Type: "+appType);
    pw.println("Description: "+appDescription);
    pw.println("Help URL: "+helpURL);
    pw.println("Keeper: "+keeper);
    pw.println("Email: "+email);
    pw.println("DAE Use Intended: "+isDaeUseIntended);
    pw.println("Testing: "+isTesting);
    pw.println("From APPIX: "+isFromAppix);
    // Flushes so the text reaches the target even if the caller never flushes the writer.
    pw.flush();
  }
}
