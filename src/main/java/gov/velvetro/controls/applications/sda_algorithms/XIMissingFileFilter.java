/*
 * Serves as a directory listing filter only for its side effect: each file name that fully matches
 * the pattern removes the number in its first capture group from the missing set.
 */
package gov.velvetro.controls.applications.sda_algorithms;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class XIMissingFileFilter implements FilenameFilter {

  XIMissingFileFilter(Pattern pattern, Set set) {
    this.pattern = pattern;
    missing = set;
  }

  public boolean accept(File dir, String name) {
    Matcher m = pattern.matcher(name);
    if (m.matches())
      missing.remove(new Integer(m.group(1)));
    // Every name is rejected, so the listing itself comes back empty; the shrunken set is the real
    // result of the call.
    return false;
  }

  final Pattern pattern;
  final Set missing;
}
