/*
 * Chooses the message-of-the-day implementation for the live or the test server.
 */
package gov.velvetro.controls.webapps.codewatch2;

import gov.velvetro.controls.db.common.DirectServer;

import java.sql.SQLException;

public class MessageOfTheDayFactory
{
  public static MessageOfTheDay
    getMessageOfTheDay(
      final DirectServer server,
      final boolean live)
    throws
      SQLException
  {
    // Only the _P variants are created here; a live server uses the codewatch2_motd table and a
    // test server the _test table.
    return live ?
      new MessageOfTheDayLive_P(server)
      :
      new MessageOfTheDayTest_P(server);
  }
}
