/*
 * Keeps the latest snapshot of build records from one database view; update() replaces it and
 * getHistory() returns it. Both are synchronized on the instance, so a reader waits while an
 * update runs.
 */
package gov.velvetro.controls.webapps.codewatch2;

import gov.velvetro.controls.db.common.DirectServer;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.TreeSet;

/**
 * Reads the build records (columns id, start, finish, type, result) from one view.
 */
public abstract class AbstractBuildHistory implements BuildHistory
{
  private final DirectServer adbs;
  private final String view;
  /**
   * Empty until the first successful update(), so callers get no rows instead of null.
   */
  private Collection<BuildRecord> history = Collections.emptySet();

  protected AbstractBuildHistory(final DirectServer adbs, final String view)
  {
    this.adbs = adbs;
    this.view = view;
  }

  @Override
  public synchronized Collection<BuildRecord> getHistory()
  {
    return history;
  }

  @Override
  public synchronized void update() throws SQLException
  {
    final Connection connect = adbs.getConnection("cwatch", Util.toRad50("CWATCH"));

    try
    {
      // Reverse of BuildRecord's natural order; rows that compare equal collapse into one.
      final TreeSet<BuildRecord> records = new TreeSet<BuildRecord>(Collections.reverseOrder());
      final ResultSet result =
        connect.createStatement().executeQuery("SELECT id, start, finish, type, result FROM " + view);

      while (result.next())
        records.add(new BuildRecord(result.getInt(1), result.getTimestamp(2), result.getTimestamp(3),
                                    result.getString(4), result.getString(5)));
      // Published only after every row is read, so a failing query leaves the previous snapshot in
      // place.
      history = Collections.unmodifiableCollection(records);
    }
    finally
    {
      connect.close();
    }
  }
}
