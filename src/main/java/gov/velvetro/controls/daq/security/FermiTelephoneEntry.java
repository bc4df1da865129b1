/*
 * Serializable record of one directory person's contact fields and console user id.
 * FermiTelephoneDirectory fills it field by field through the setters, and toString renders it as
 * labeled lines. All String fields start empty and the id starts at 0, so an entry that was never
 * filled prints blanks. Setters store values as given, so a null from the database replaces the
 * empty default and prints as the text null.
 */
package gov.velvetro.controls.daq.security;

import java.io.Serializable;

public class FermiTelephoneEntry implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    /**
     * Stored untrimmed; the directory trims separately when it builds the name key, so this value
     * can differ from the key text.
     */
    public void setFirstname(String firstname)
    {
        this.Firstname = firstname;
    }
    public String getFirstname()
    {
        return Firstname;
    }
    public void setLastname(String Lastname)
    {
        this.Lastname = Lastname;
    }
    public String getLastname()
    {
        return Lastname;
    }
    /**
     * @return MiddleName
     */
    public String getMiddleName()
    {
        return MiddleName;
    }
    /**
     * The directory decides whether to leave the middle part out of its name key by checking the
     * database column, not this field.
     */
    public void setMiddleName(String middle)
    {
        this.MiddleName = middle;
    }
    
    /**
     * Stored as given; FermiTelephoneDirectory trims only the idMap key, so getId may still carry
     * padding from the database column.
     */
    public void setId(String id)
    {
        this.Id = id;
    }
    /**
     * @return id
     */
    public String getId()
    {
        return this.Id;
    }
    public String getNetwork()
    {
        return Network;
    }
    public void setNetwork(String id)
    {
        this.Network = id;
    }
    public String getEmail()
    {
        return Email;
    }
    public void setEmail(String Email)
    {
        this.Email = Email;
    }
    public String getStreet()
    {
        return Street;
    }
    public void setStreet(String s)
    {
        this.Street = s;
    }
    public String getCity()
    {
        return City;
    }
    public void setCity(String city)
    {
        this.City = city;
    }
    public String getState()
    {
        return State;
    }
    public void setState(String state)
    {
        this.State = state;
    }
    public String getPostal()
    {
        return Postal;
    }
    public void setPostal(String p)
    {
        this.Postal = p;
    }
    public String getHomePhone()
    {
        return HomePhone;
    }
    public void setHomePhone(String p)
    {
        this.HomePhone = p;
    }
    public String getLabPager()
    {
        return LabPager;
    }
    public void setLabPager(String p)
    {
        this.LabPager = p;
    }
    public String getSection()
    {
        return Section;
    }
    public void setSection(String s)
    {
        this.Section = s;
    }
    public String getExperiment()
    {
        return Experiment;
    }
    public void setExperiment(String e)
    {
        this.Experiment = e;
    }
    public String getLocation()
    {
        return Location;
    }
    public void setLocation(String location)
    {
        this.Location = location;
    }
    public String getMailStation()
    {
        return MailStation;
    }
    public void setMailStation(String s)
    {
        this.MailStation = s;
    }
    public void setExt1(String ext1)
    {
    	this.Ext1 = ext1;
    }
    public String getExt1()
    {
    	return Ext1;
    }
    public void setExt2(String ext2)
    {
    	this.Ext2 = ext2;
    }
    public String getExt2()
    {
    	return Ext2;
    }
    public void setExt3(String ext3)
    {
    	this.Ext3 = ext3;
    }
    public String getExt3()
    {
    	return Ext3;
    }
    //set Long range pager
    public void setLongPager(String lp)
    {
    	this.LongPager = lp;
    }
    public String getLongPager()
    {
    	return LongPager;
    }
    // cu_console_user_id
    public void setConsoleUserId(int id)
    {
    	this.ConsoleUserId = id;
    }
    public int getConsoleUserId()
    {
    	return ConsoleUserId;
    }
    /**
     * Each value follows a CRLF and a padded label. The name line joins first, middle and last
     * name with single spaces, so a blank middle name leaves two spaces between first and last.
     */
    public String toString()
    {
    	StringBuffer aBuffer = new StringBuffer();
    	aBuffer.append("\r\nName:              " + getFirstname() + " " +getMiddleName() +" " + getLastname());
    	aBuffer.append("\r\nSection:           " + getSection()); 
    	aBuffer.append("\r\nEmail:             " + getEmail());
    	aBuffer.append("\r\nLabPager:          " + getLabPager());
    	aBuffer.append("\r\nHome Tel:          " + getHomePhone());
    	aBuffer.append("\r\nEmployee Id:       " + getId());
    	aBuffer.append("\r\nExperiment:        " + getExperiment());
    	aBuffer.append("\r\nMailStation:       " + getMailStation());
    	aBuffer.append("\r\nLocation:          " + getLocation());
    	aBuffer.append("\r\nStreet:            " + getStreet());
    	aBuffer.append("\r\nPostal:            " + getPostal());
    	aBuffer.append("\r\nCity:              " + getCity());
    	aBuffer.append("\r\nState:             " + getState());
       	aBuffer.append("\r\nHomePhone:         " + getHomePhone());
       	aBuffer.append("\r\nExtension 1:       " + getExt1());
       	aBuffer.append("\r\nExtension 2:       " + getExt2());
       	aBuffer.append("\r\nExtension 3:       " + getExt3());
       	aBuffer.append("\r\nLong Range Pager:  " + getLongPager());
       	aBuffer.append("\r\nConsoleUserId:     " + getConsoleUserId());
    	return aBuffer.toString();
    }
    
    private String Firstname = "";
    private String Lastname  = "";
    private String MiddleName = "";
    private String Id="";// employee id
    private String Network = "";
    private String Email="";
    private String Street="";
    private String City = "";
    private String State="";
    private String Postal="";
    private String HomePhone="";
    private String LabPager="";
    private String Section="";
    private String Experiment="";
    private String Location="";
    private String MailStation = "";
    private String Ext1="";
    private String Ext2="";
    private String Ext3="";
    private String LongPager="";
    /**
     * createTreeMap never sets this, so entries held in the directory's maps report 0; only
     * getTelephoneEntryByConsoleUserId fills it, and only from a matched row.
     */
    private int    ConsoleUserId = 0;
}
