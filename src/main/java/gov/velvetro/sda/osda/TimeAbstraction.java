/*
 * Declares one way to obtain an SdaTimeInterval tree for a start–stop range and owner arguments.
 */
package gov.velvetro.sda.osda;

public interface TimeAbstraction
{
    SdaTimeInterval getSdaTimeInterval(long start, long stop, int... owner) throws Exception;
}
