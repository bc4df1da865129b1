/*
 * Test-server message of the day backed by postgres.codewatch2_motd_test, with the current message
 * cached in memory.
 */
package gov.velvetro.controls.webapps.codewatch2;

import gov.velvetro.controls.db.common.DirectServer;

import java.sql.SQLException;

public class MessageOfTheDayTest_P extends AbstractMessageOfTheDay implements MessageOfTheDay
{
  private String motd;

  MessageOfTheDayTest_P(final DirectServer server)
    throws
      SQLException
  {
    super(server, "postgres.codewatch2_motd_test");
    motd = getMotd();
  }

  @Override
  public String getMessage()
  {
    // When the table yields no message, a fixed notice is shown instead, so the result is never
    // null.
    return motd == null ? "This is the TEST build server." : motd;
  }

  @Override
  public void setMessage(final String msg)
    throws
      SQLException
  {
    // A null message pops the current entry instead of storing one, and the cache is reloaded
    // afterwards.
    if (msg == null)
      popMotd();
    else
      setMotd(msg);

    motd = getMotd();
  }
}
