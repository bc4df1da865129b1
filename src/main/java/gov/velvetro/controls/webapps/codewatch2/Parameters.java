/*
 * Read-only settings for the application: live or test mode, directories, tags, history size and
 * page refresh rates.
 */
package gov.velvetro.controls.webapps.codewatch2;

public interface Parameters
{
  boolean isLive();
  String getHome();
  String getWork();
  String getDeploy();
  String getAlphaTag();
  String getDeleteTag();
  Integer getDefaultHistSize();
  Integer getUpdateRate();
  Integer getLogUpdateRate();
}
