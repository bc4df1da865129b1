/*
 * Empty checked throwable type that carries no fields or message of its own.
 */
package gov.velvetro.controls.applications.ComfortPlotApp;

public class ACNETException extends Throwable
{ 
}
