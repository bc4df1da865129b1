package gov.velvetro.controls.webapps.autotune;

import java.sql.SQLException;

/**
 * This class represents exceptions caused by user privileges.
 **/
public class AutotunePrivilegeException extends SQLException {
        
    /** This constant is used for serialization only.
        @serial
    **/
    static final long serialVersionUID = 7459629223699662284L;

    /** Creates new AutotunePrivilegeException based on the message.
        @param message Exception text.
    **/
    public AutotunePrivilegeException(String message) {
        // Being an SQLException, it is caught by any handler written for SQLException.
        super(message);
    }
}
