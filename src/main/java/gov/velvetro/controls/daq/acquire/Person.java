package gov.velvetro.controls.daq.acquire;

import java.io.Serializable;

/**
 * Plain serializable record of user fields with no validation; setters store whatever they
 * receive, including null.
 */
public class Person  implements Serializable {
	/**
	 * Kept fixed so streams stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	   * Set the kerberosName field.
	   * @see        #getKerberosName
	   */
	  public void setKerberosName(String sName) { kerberosName = sName; }
	  
	  /**
	   * Set the accountName field.
	   * @see        #getAccountName
	   */
	  public void setAccountName(String sName) { accountName = sName; }
	  
	  /**
	   * Set the UserFullName field.
	   * @see        #getUserFullName
	   */
	  public void setUserFullName(String sName) { userFullName = sName; }
	  
	  /**
	   * Set the EmailAddress field.
	   * @see        #getEmailAddress
	   */
	  public void setEmailAddress(String sName) { emailAddress = sName; }
	  
	  /**
	   * Set the FermiId field.
	   * @see        #getFermiId
	   */
	  public void setFermiId(String sName) { fermiId = sName; }
	  
	  /**
	   * Set the Section field.
	   * @see        #getSection
	   */
	  public void setSection(String sName) { section = sName; }
	  
	  /**
	   * Set the Mail Station
	   * @see        #getMailStation
	   */
	  public void setMailStation(String sName) { mailStation = sName; }
	  
	  /**
	   * Set the Phone Extension
	   * @see        #getPhoneExtension
	   */
	  public void setPhoneExtension(String sName) { phoneExtension = sName; }
	  
	  /**
	   * Set the ConsoleUserID
	   * @see        #getConsoleUserId
	   */
	  public void setConsoleUserId(int userId) { consoleUserId = userId; }
	  
	  /**
	   * Returns the KerberosName field.
	   * @see        #setKerberosName
	   */
	  public String getKerberosName(){ return kerberosName; }
	  
	  /**
	   * Returns the Account Name field.
	   * @see        #setAccountName
	   */
	  public String getAccountName(){ return accountName; }
	  
	  /**
	   * Returns the UserFullName field.
	   * @see        #setUserFullName
	   */
	  public String getUserFullName(){ return userFullName; }
	  
	  /**
	   * Returns the EMailAddress field.
	   * @see        #setEmailAddress
	   */
	  public String getEmailAddress(){ return emailAddress; }
	  
	  /**
	   * Returns the FermiId field.
	   * @see        #setFermiId
	   */
	  public String getFermiId(){ return fermiId; }
	  
	  /**
	   * Returns the Section field.
	   * @see        #setSection
	   */
	  public String getSection(){ return section; }
	  
	  /**
	   * Returns the Mail Station field.
	   * @see        #setMailStation
	   */
	  public String getMailStation(){ return mailStation; }
	  
	  /**
	   * Returns the Phone Extension field.
	   * @see        #setPhoneExtension
	   */
	  public String getPhoneExtension(){ return phoneExtension; }
	  
	  /**
	   * Returns the Console User ID field.
	   * @see        #setConsoleUserId
	   */
	  public int getConsoleUserId(){ return consoleUserId; }
	  
	  
	  /**
	   * Each field goes on its own CRLF-started line with a tab before the value, so the output
	   * begins with a line break.
	   */
	  public String toString()
	  { StringBuffer buf = new StringBuffer();
	    buf.append("\r\n------ Person -----");

	    // A field set to null prints as "null" here, since string concatenation does that.
	    buf.append("\r\nKerberosName = \t"   + kerberosName);
	    buf.append("\r\nAccountName = \t"    + accountName);
	    buf.append("\r\nUserFullName = \t"   + userFullName);
	    buf.append("\r\nEmailAddress = \t"   + emailAddress);
	    buf.append("\r\nFermiId = \t"        + fermiId);
	    buf.append("\r\nSection = \t"        + section);
	    buf.append("\r\nMailStation = \t"    + mailStation);
	    buf.append("\r\nPhoneExtension = \t" + phoneExtension);
	    buf.append("\r\nConsoleUserId = \t"  + consoleUserId);

	    return buf.toString();
	  }

	  /**
	   * Strings start empty rather than null, so getters return "" until a setter is called.
	   */
	  private String  kerberosName    = "";
	  private String  accountName     = "";
	  private String  userFullName    = "";
	  private String  emailAddress    = "";
	  private String  fermiId         = "";
	  private String  section         = "";
	  private String  mailStation     = "";
	  private String  phoneExtension  = "";
	  /**
	   * Reads 0 until setConsoleUserId is called.
	   */
	  private int     consoleUserId   = 0;
	}
