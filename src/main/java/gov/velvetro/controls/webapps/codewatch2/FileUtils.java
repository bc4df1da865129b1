/*
 * Small file-reading helpers: read the first line of a UTF-8 file, collect every remaining line
 * from a reader, and get a file's modification time as a Date.
 */
package gov.velvetro.controls.webapps.codewatch2;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;

public class FileUtils
{
  public static String readLine(final Path path)
    throws
      IOException
  {
    final BufferedReader buff = Files.newBufferedReader(path, StandardCharsets.UTF_8);

    try
    {
      // Returns null for an empty file; the reader is closed in the finally block either way.
      return buff.readLine();
    }
    finally
    {
      buff.close();
    }
  }

  /**
   * Reads until end of stream but leaves the reader open, so the caller must close it.
   */
  public static Collection<String> readAllLines(final BufferedReader buff)
    throws
      IOException
  {
    final Collection<String> lines = new LinkedList<>();

    for (String line = buff.readLine();
      line != null;
      line = buff.readLine())
      lines.add(line);

    // The caller gets a read-only view of the lines, in order.
    return Collections.unmodifiableCollection(lines);
  }

  public static Date getMTime(final Path path)
    throws
      IOException
  {
    return new Date(Files.getLastModifiedTime(path).toMillis());
  }
}
