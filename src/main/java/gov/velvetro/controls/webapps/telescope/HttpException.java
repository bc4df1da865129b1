/*
 * Carries the HTTP response code of a failed request, which the servlets report as an error
 * element or send on as the response status.
 */
package gov.velvetro.controls.webapps.telescope;

import java.io.IOException;

public class HttpException extends IOException {
    private final int respCode;

    public HttpException(int respCode) {
        this(respCode, null);
    }

    public HttpException(int respCode, String message) {
        super(message);
        this.respCode = respCode;
    }

    public int getResponseCode() {
        return respCode;
    }
}
