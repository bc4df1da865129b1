/*
 * Local listener that receives the date and Ping array forwarded by PingEstablishCallback.
 */
package gov.velvetro.controls.acnet.ping;

import java.util.Date;

public interface PingCallback {
    void pingCallback(Date date, Ping[] status);
}
