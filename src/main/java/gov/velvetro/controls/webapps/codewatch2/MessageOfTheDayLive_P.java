/*
 * Message of the day backed by the postgres.codewatch2_motd table, with the current message cached
 * in memory.
 */
package gov.velvetro.controls.webapps.codewatch2;

import gov.velvetro.controls.db.common.DirectServer;

import java.sql.SQLException;

public class MessageOfTheDayLive_P extends AbstractMessageOfTheDay implements MessageOfTheDay
{
  private String motd;

  MessageOfTheDayLive_P(final DirectServer server)
    throws
      SQLException
  {
    super(server, "postgres.codewatch2_motd");
    motd = getMotd();
  }

  @Override
  public String getMessage()
  {
    return motd;
  }

  @Override
  public void setMessage(final String msg)
    throws
      SQLException
  {
    // A null message pops the current entry instead of storing one.
    if (msg == null)
      popMotd();
    else
      setMotd(msg);

    // The cache is re-read from the table after every change, so getMessage matches what is
    // stored.
    motd = getMotd();
  }
}
