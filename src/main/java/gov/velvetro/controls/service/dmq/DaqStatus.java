/*
 * Status made of a facility code, an error number and a message; JobException implements it.
 */
package gov.velvetro.controls.service.dmq;

public interface DaqStatus
{
    int getFacilityCode();

    int getErrorNumber();

    String getMessage();
}
