/*
 * Fills in a JAAS login's callbacks from values fixed at construction: the name callback gets the
 * user, the password callback the password, and text messages are printed with the KDC for
 * context. The callbacks are answered in the order given.
 */
package gov.velvetro.controls.daq.security;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * Answers a Kerberos login with the user principal and password entered in the login frame.
 */
class DaqCallbackHandler implements CallbackHandler {

    private final String kdc;
    private final String user;
    /**
     * Kept by reference, so clearing the array in the caller before the login finishes hands later
     * callbacks an emptied password.
     */
    private final char[] password;

    DaqCallbackHandler(String kdc, String user, char[] password) {
        this.kdc = kdc;
        this.user = user;
        this.password = password;
    }

    public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
        for (Callback callback : callbacks) {
            if (callback instanceof NameCallback) {
                ((NameCallback) callback).setName(user);
            } else if (callback instanceof PasswordCallback) {
                ((PasswordCallback) callback).setPassword(password);
            } else if (callback instanceof TextOutputCallback) {
                // The kdc is used only here, to label the message.
                System.out.println("Kerberos login (" + kdc + "): " + ((TextOutputCallback) callback).getMessage());
            } else {
                // Any other callback stops the loop, so the callbacks after it in the array are
                // not answered.
                throw new UnsupportedCallbackException(callback);
            }
        }
    }
}
