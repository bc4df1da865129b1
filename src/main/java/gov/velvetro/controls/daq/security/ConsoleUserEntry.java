/*
 * Holds one console account as a serializable bean: username, full name, phone extension, numeric
 * id and a Privileges object, with toString rendering them as labeled lines. The privileges start
 * as the blank account privilege, so toString works on a fresh entry before setPrivileges is ever
 * called.
 */
package gov.velvetro.controls.daq.security;

import gov.velvetro.controls.daq.acquire.Privileges;

import java.io.Serializable;

public class ConsoleUserEntry implements Serializable
{
    private static final long serialVersionUID = 1L;

    public void setConsoleUsername(String aStac)
    {
        ConsoleUsername = aStac;
    }

    public String getConsoleUsername()
    {
        return ConsoleUsername;
    }

    // null is stored as an empty string
    public void setConsoleUserFullname(String aStac)
    {
        ConsoleUserFullname = (aStac == null ? "" : aStac);
    }

    public String getConsoleUserFullname()
    {
        return ConsoleUserFullname;
    }
    
    public String getPhoneExtension()
    {
    	return PhoneExtension;
    }
    public void setPhoneExtension(String a_phoneExt)
    {
    	PhoneExtension = a_phoneExt;
    }
    
    public int getConsoleUserId()
    {
        return ConsoleUserId;
    }

    public void setConsoleUserId(int consoleUserId)
    {
        ConsoleUserId = consoleUserId;
    }
    
    //get account privileges
    public Privileges getPrivileges()
    {
    	return privs;
    }
    public void setPrivileges(Privileges aPriv)
    {
    	privs = aPriv;
    }
    /**
     * Each field goes on its own CRLF-prefixed line, then the privileges' own text is appended.
     * This needs a non-null Privileges, because after setPrivileges(null) the call
     * getPrivileges().toString() throws NullPointerException.
     */
    public String toString()
    {
    	StringBuffer aBuffer = new StringBuffer();
    	aBuffer.append("\r\nConsoleUsername    :  "+getConsoleUsername());
    	aBuffer.append("\r\nConsoleUserFullname:  "+getConsoleUserFullname());
    	aBuffer.append("\r\nPhoneExtension     :  "+getPhoneExtension());
    	aBuffer.append("\r\nConsoleUserId      :  "+getConsoleUserId());
    	aBuffer.append("\r\n");
    	aBuffer.append(getPrivileges().toString());
    	return aBuffer.toString();
    }

    private  String       ConsoleUsername;
    private  String       ConsoleUserFullname;
    private  String       PhoneExtension;
    /**
     * A primitive int, so an entry whose id was never set reports 0.
     */
    private  int          ConsoleUserId;
    
        //holds the current privileges of the user.
    private Privileges privs = Privileges.getBlankAccountPrivilege();
    public static final int SecurityManager = 1;

}
