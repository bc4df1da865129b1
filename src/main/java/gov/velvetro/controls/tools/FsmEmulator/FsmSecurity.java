/*
 * Checks a user and password against the repository and caches the level it returns, where -1
 * means invalid and a lower number means more privilege. setUser and setPassword clear the cache,
 * so the next isValidUser call queries the repository again. addNewUser stops a user from creating
 * or changing an account with more privilege than their own.
 */
package gov.velvetro.controls.tools.FsmEmulator;

import java.io.Serializable;

/**
 * Fsm Security class.
 */
public class FsmSecurity implements Serializable
{
    private transient boolean isValidUser = false;

    public boolean isValidUser(int level)
    {
        try
        {
            // Queries only while not yet valid; if the query or parse fails, the previous level
            // stays in place.
            validUserLevel = (isValidUser) ? validUserLevel :
                                 Integer.parseInt(""+(String)FsmEmulator.serverInterface.queryRepository("getUserPassword", validUser+":"+validPassword));

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        isValidUser = (validUserLevel == -1) ? false:true;
        // Access is granted when the cached level is at or below the required level, so level 1
        // passes a check for 3.
        return (isValidUser && (validUserLevel <= level));
    }
    public boolean addNewUser(String name, String pass, int level)
    {
        if(!validUser.equals(name))
        {
            try
            {
                int temp = Integer.parseInt(""+(String)FsmEmulator.serverInterface.queryRepository("getUserLevel", name));
                // Refuses to change an existing user who has more privilege than the current user.
                if((temp >= 0) && (temp < validUserLevel))
                {
                    return false;
                }
            }
            catch(Exception e)
            {
                return false;
            }
        }
        else
        {
            level = validUserLevel;
        }
        // The new level is never more privileged than the caller: with a current level of 2 and a
        // requested level of 0, the result is 2.
        int newUserLevel = Math.max(validUserLevel, level);

        int temp = -1;
        try
        {
            temp = (isValidUser) ?
                    FsmEmulator.serverInterface.writeRepository("addValidUser", name+":"+pass+":"+newUserLevel) : -1;
        }catch(Exception e){}
        return (temp > 0);
    }
    private transient String validUser = null;
    private transient String validPassword = null;
    private transient int validUserLevel = -1;

	public void setUser(String user)
	{
		validUser = user;
		isValidUser = false;
		validUserLevel = -1;
	}
	public void setPassword(String pass)
	{
		validPassword = pass;
		isValidUser = false;
		validUserLevel = -1;
	}
	public String getValidUser()
	{
		return validUser;
	}
	public int getValidLevel()
	{
		return validUserLevel;
	}
}
