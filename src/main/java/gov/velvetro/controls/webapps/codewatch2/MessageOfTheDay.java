/*
 * Holds the current message of the day and allows it to be changed.
 */
package gov.velvetro.controls.webapps.codewatch2;

import java.sql.SQLException;

public interface MessageOfTheDay
{
  String getMessage();
  void setMessage(String msg)
    throws
      SQLException;
}
