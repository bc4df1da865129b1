/*
 * Holds one electronic-log user's identity, contact details, flags, admin level and the logs they
 * belong to, and is marshalled to XML field by field as a "user" element. Identity for equals and
 * hashCode is the numeric id alone, while sorting uses last and first name. The authentication
 * flag starts false and is kept out of the XML. Log membership checks turn ids into bare ElogLog
 * objects and compare them through list contains.
 */
package gov.velvetro.controls.webapps.Elog;

import gov.velvetro.controls.webapps.Elog.Exceptions.ElogInvalidInputException;
import gov.velvetro.controls.webapps.Elog.XML.ElogXMLTimestampAdapter;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement(name = "user")
@XmlAccessorType(XmlAccessType.FIELD)
public class ElogUser implements Serializable, Comparable<ElogUser>
{
  private static final long serialVersionUID = 1L;
  private Integer           id;
  private String            smsAddress;

  private String            name;
  private String            lastName;
  private String            firstName;
  private String            middleInitial;
  private String            nickName;
  private String            affiliation;
  private String fnalId;
  private String            emailAddress;

  private Integer           adminLevel;
  private Boolean           isActive;
  private Boolean           isOperator;
  private Boolean           isProgram;

  /**
   * Levels rise from 0 to 3, but isLogAdmin, isAdmin and isSuperAdmin each test one exact value,
   * so a SUPER_ADMIN user is not isAdmin.
   */
  public static final int   NOT_ADMIN  = 0;
  public static final int   LOG_ADMIN  = 1;
  public static final int   ADMIN      = 2;
  public static final int   SUPER_ADMIN= 3;

  /**
   * Starts as an empty array, so on a new user getLogIds returns an empty array and the hasSome
   * checks return false until setLogs is called.
   */
  @XmlElementWrapper(name = "logs")
  @XmlElement(name = "log")
  private ElogLog[]         logs       = {};

  @XmlJavaTypeAdapter(ElogXMLTimestampAdapter.class)
  private Timestamp         modifiedDate;

  /**
   * Excluded from the XML, so an unmarshalled user keeps whatever the no-arg constructor set,
   * which is false.
   */
  @XmlTransient
  private Boolean           isAuthenticated;

  /**
   * JAXB builds instances through this no-arg constructor, so these defaults also apply to users
   * read from XML.
   */
  public ElogUser()
  {
    isAuthenticated = false;
    adminLevel = NOT_ADMIN;
  }

  public ElogUser(Integer userId)
  {
    this();
    setId(userId);
  }

  /**
   * Maps a level to its short label; NOT_ADMIN gives an empty string and any other value, such as
   * 4, throws.
   */
  public static String adminLevelToTerseNameString(int level) throws ElogInvalidInputException
  {
    switch (level)
    {
    case NOT_ADMIN:
      return "";
    case LOG_ADMIN:
      return "Log";
    case ADMIN:
      return "Admin";
    case SUPER_ADMIN:
      return "Super";
    }

    throw new ElogInvalidInputException(String.format("The admin level specified (%1$d) does not exist.", level));
  }

  /**
   * Compares strings shaped "Last, First ", so "Doe, Ann " sorts before "Doe, Bob "; a null name
   * part becomes the text "null", and a null argument compares as equal.
   */
  @Override
  public int compareTo(ElogUser user)
  {
    if (user != null)
      return (this.getLastName() + ", " + this.getFirstName() + " ").compareTo(user.getLastName() + ", "
          + user.getFirstName() + " ");
    return 0;
  }

  /**
   * Users match only by id, so a user whose id is null is not equal to any object, itself
   * included.
   */
  @Override
  public boolean equals(Object obj)
  {
    if (obj != null && obj instanceof ElogUser && this.getId() != null) { return this.getId().equals(
        ((ElogUser) obj).getId()); }
    return false;
  }

  @Override
  public int hashCode()
  {
    // Returns 0 for a null id, matching equals, which never treats such users as equal.
    return (this.getId() != null) ? this.getId().hashCode() : 0;
  }

  public Integer getAdminLevel()
  {
    return adminLevel;
  }

  public String getAffiliation()
  {
    return affiliation;
  }

  public String getEmailAddress()
  {
    return emailAddress;
  }

  public String getFirstName()
  {
    return firstName;
  }
  public String getFnalId()
  {
    return fnalId;
  }

  public Integer getId()
  {
    return id;
  }

  public Boolean getIsActive()
  {
    return isActive;
  }

  public String getLastName()
  {
    return lastName;
  }

  public String getMiddleInitial()
  {
    return middleInitial;
  }

  public Timestamp getModifiedDate()
  {
    return modifiedDate;
  }

  public String getName()
  {
    return name;
  }

  public String getNickName()
  {
    return nickName;
  }

  public Boolean isActive()
  {
    return isActive;
  }

  public Boolean isOperator()
  {
    return isOperator;
  }

  public Boolean isProgram()
  {
    return isProgram;
  }

  public void setAdminLevel(Integer adminLevel)
  {
    this.adminLevel = adminLevel;
  }

  public void setAffiliation(String affiliation)
  {
    this.affiliation = affiliation;
  }

  public void setEmailAddress(String emailAddress)
  {
    this.emailAddress = emailAddress;
  }

  public void setFirstName(String firstName)
  {
    this.firstName = firstName;
  }
  public void setFnalId(String fnalId)
  {
    this.fnalId = fnalId;
  }

  public void setId(Integer id)
  {
    this.id = id;
  }

  public void setIsActive(Boolean isActive)
  {
    this.isActive = isActive;
  }
  
  public void setIsOperator(Boolean isOperator)
  {
    this.isOperator = isOperator;
  }

  public void setIsProgram(Boolean isProgram)
  {
    this.isProgram = isProgram;
  }

  public void setLastName(String lastName)
  {
    this.lastName = lastName;
  }

  public void setMiddleInitial(String middleInitial)
  {
    this.middleInitial = middleInitial;
  }

  public void setModifiedDate(Timestamp modifiedDate)
  {
    this.modifiedDate = modifiedDate;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public void setNickName(String nickName)
  {
    this.nickName = nickName;
  }

  /**
   * With first Ann, nickname Annie, last Doe and name adoe this gives "Ann 'Annie' Doe (adoe)"; a
   * null or empty nickname gives "Ann Doe (adoe)".
   */
  @Override
  public String toString()
  {
    if (this.getNickName() == null || this.getNickName().length() <= 0)
      return String.format("%1$s %2$s (%3$s)", this.getFirstName(), this.getLastName(), this.getName());
    else
      return String.format("%1$s '%2$s' %3$s (%4$s)", this.getFirstName(), this.getNickName(), this.getLastName(),
          this.getName());
  }

  public String toTerseString()
  {
    return String.format("%1$s %2$s", this.getFirstName(), this.getLastName());
  }

  public Integer[] getLogIds()
  {
    ArrayList<Integer> list = new ArrayList<Integer>();

    for (ElogLog log : getLogs())
      list.add(log.getId());

    return list.toArray(new Integer[list.size()]);
  }

  public ElogLog[] getLogs()
  {
    return logs;
  }

  public Boolean hasLog(ElogLog log)
  {
    // Copies the array into a list so contains can be used, which compares with ElogLog.equals.
    return (new ArrayList<ElogLog>(Arrays.asList(getLogs()))).contains(log);
  }

  /**
   * Each id is wrapped in a new ElogLog carrying only that id before the lookup; true only if
   * every id is found, and an empty array gives true.
   */
  public boolean hasLogIDs(Integer[] logs)
  {
    for (Integer id : logs)
    {
      ElogLog log = new ElogLog();
      log.setId(id);

      if (!hasLog(log)) return false;
    }

    return true;
  }

  public Boolean hasLogs()
  {
    return (this.logs != null) ? this.getLogs().length > 0 : false;
  }

  public Boolean hasLogs(ElogLog[] logs)
  {
    for (ElogLog log : logs)
      if (!hasLog(log)) return false;

    return true;
  }

  /**
   * True on the first id found; an empty array gives false.
   */
  public boolean hasSomeLogIDs(Integer[] logs)
  {
    for (Integer id : logs)
    {
      ElogLog log = new ElogLog();
      log.setId(id);

      if (hasLog(log)) return true;
    }

    return false;
  }

  public Boolean hasSomeLogs(ElogLog[] logs)
  {
    for (ElogLog log : logs)
      if (hasLog(log)) return true;

    return false;
  }

  public Boolean isAdmin()
  {
    // A null level, which setAdminLevel accepts, throws NullPointerException on this call, as in
    // the other level checks.
    return (this.getAdminLevel().equals(ADMIN));
  }

  public Boolean isAuthenticated()
  {
    return this.isAuthenticated;
  }

  public Boolean isLogAdmin()
  {
    return (this.getAdminLevel().equals(LOG_ADMIN));
  }

  public Boolean isSuperAdmin()
  {
    return (this.getAdminLevel().equals(SUPER_ADMIN));
  }

  public Boolean isUser()
  {
    // Only ids of 1 or more count, so a null, 0 or negative id gives false.
    return (this.getId() != null) ? this.getId() >= 1 : false;
  }

  public void setIsAuthenticated(Boolean isAuthenticated)
  {
    this.isAuthenticated = isAuthenticated;
  }

  public void setLogs(ElogLog[] logs)
  {
    this.logs = logs;
  }

  public String getSMSAddress()
  {
    return smsAddress;
  }

  public void setSMSAddress(String smsAddress)
  {
    this.smsAddress = smsAddress;
  }
}
