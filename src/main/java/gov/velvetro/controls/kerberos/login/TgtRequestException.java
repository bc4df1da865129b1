/*
 * Checked exception that KeytabLoginModule uses to wrap any failure in getting a TGT, recorded
 * there as TGT_FAILED.
 */
package gov.velvetro.controls.kerberos.login;

class TgtRequestException extends Exception {

    TgtRequestException() {
    }
    
    TgtRequestException(String message) {
        super(message);
    }
    
    TgtRequestException(Throwable cause) {
        super(cause);
    }
    
    TgtRequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
