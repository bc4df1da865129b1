/*
 * Holds a user's name, identification number, email address and privilege level as plain bean
 * properties, each read and written only through its own getter and setter, with no checks on the
 * values.
 */
package gov.velvetro.controls.webapps.BossOSchedule;

import java.io.Serializable;

/**
 * The user bean Class.
 * Holds information about the logged in user, kept in the session as "userBean".
 **/

public class BOSUserBean implements Serializable {
    /**
     * Every String field stays null until its setter is called.
     */
    private String userName;
    private String firstName;
    private String lastName;
    private String idNumber;
    private String emailAddress;
    /**
     * Privilege level as a plain int; it is 0 until setPrivileges is called, and nothing here
     * interprets its value.
     */
    private int privileges;

    public BOSUserBean () {
      super();
    }

    public void setUserName (String userName) {
        this.userName = userName;
    }

    public String getUserName () {
        return userName;
    }

    public void setFirstName (String firstName) {
        this.firstName = firstName;
    }

    public String getFirstName () {
        return firstName;
    }

    public void setLastName (String lastName) {
        this.lastName = lastName;
    }

    public String getLastName () {
        return lastName;
    }

    /**
     * Under JavaBeans naming these accessors form the property "IDNumber", not "idNumber" as the
     * field is named.
     */
    public void setIDNumber (String idNumber) {
        this.idNumber = idNumber;
    }

    public String getIDNumber () {
        return idNumber;
    }

    public void setEmailAddress (String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getEmailAddress () {
        return emailAddress;
    }

    public void setPrivileges (int privileges) {
        this.privileges = privileges;
    }

    public int getPrivileges () {
        return privileges;
    }
}
