/*
 * Static helpers for rad50 encoding, string cleanup, reading files with fallbacks to gzip and tar
 * archives, listing the packages in a jar, and running external commands with their output
 * captured.
 */
package gov.velvetro.controls.webapps.codewatch2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;

public class Util {
  private static final String rad50Map = " ABCDEFGHIJKLMNOPQRSTUVWXYZ$.%0123456789";
  
  private Util() {}
  
  /** Converts string to rad50 and prepends "PW" */
  public static String toRad50(final String in0) {
    // Upper-cases the input and maps any character outside the 40-symbol table to a space, so
    // indexOf below never returns -1.
    final String in = in0.toUpperCase().replaceAll("[^ A-Z$.%0-9]", " ");
    
    long out = 0L;
    int j;
    
    // Works in groups of three from the end of the string. Each group packs as base-40 digits into
    // 16 bits; for example, ABC gives (1*40+2)*40+3 = 1683 and returns PW1683. When the length is
    // not a multiple of three, the leading one or two characters fall outside every group.
    for(int i = in.length()-3; i >= 0; i -= 3) {
      j = 0;
      j = (j*40)+rad50Map.indexOf(in.charAt(i));
      j = (j*40)+rad50Map.indexOf(in.charAt(i+1));
      j = (j*40)+rad50Map.indexOf(in.charAt(i+2));
      // Each step shifts earlier groups up 16 bits, so for ABCDEF the DEF group ends in the high
      // bits and ABC in the low 16.
      out = out*0x10000+j;
    }
    
    return "PW"+out;
  }
  
  public static String normalizeString(final String s0) {
    // Null and all-whitespace strings both become null, so callers test only one case.
    if(s0 == null) return null;
    final String s1 = s0.trim();
    return s1.length() == 0 ? null : s1;
  }
  
  /**
   * Only CRLF pairs become LF; a lone CR is left as it is.
   */
  public static String fixNewline(final String s1) { return s1 == null ? null : s1.replace("\r\n", "\n"); }
  
  public static Path getPath(final String first, final String... more) {
    return FileSystems.getDefault().getPath(first, more);
  }
  
  public static InputStream newInputStream(final Path path, final OpenOption... options) throws IOException {
    // The plain file wins when it is a readable regular file. Otherwise, name.gz beside it is
    // opened and decompressed, and a missing .gz raises the usual NoSuchFileException.
    if(Files.isRegularFile(path) && Files.isReadable(path)) return Files.newInputStream(path, options);
    return new GZIPInputStream(Files.newInputStream(path.resolveSibling(path.getFileName()+".gz"), options));
  }
  
  public static BufferedReader newBufferedReader(final Path path, final Charset cs) throws IOException {
    return new BufferedReader(new InputStreamReader(Util.newInputStream(path), cs));
  }
  
  public static InputStream newInputStream(final Path path, final Path file, final OpenOption... options) throws IOException {
    // For a directory, file is resolved against the directory's parent through resolveSibling,
    // with the same gzip fallback.
    if(Files.isDirectory(path)) return Util.newInputStream(path.resolveSibling(file), options);
    
    // Otherwise path.tar beside path is read, or path.tar.gz through the fallback, and its entries
    // are scanned in order.
    final ArchiveInputStream ai = new TarArchiveInputStream(new BufferedInputStream(Util.newInputStream(path.resolveSibling(path.getFileName()+".tar"), options)));
    ArchiveEntry ae = ai.getNextEntry();
    // Entry names are normalized before comparison, so ./a/b matches a/b. The stream returned is
    // the tar stream itself, positioned at that entry's data.
    while(ae != null)
      if(file.equals(Util.getPath(ae.getName()).normalize())) return ai;
      else ae = ai.getNextEntry();
    
    throw new FileNotFoundException(file.toString());
  }
  
  public static BufferedReader newBufferedReader(final Path path, final Path file, final Charset cs) throws IOException {
    return new BufferedReader(new InputStreamReader(newInputStream(path, file), cs));
  }
  
  /**
   * @param jarName (jar to be listed)
   * @return (Collection of package names)
   * @throws IOException (If error reading .jar file or getting resources in .jar file)
   */
  public static Collection<String> getPackages(final String jarName) throws IOException {
    final ZipFile jar = new ZipFile(jarName);
    try {
      final Collection<String> packages = new HashSet<String>();
      // Any entry ending in .class inside a directory yields that directory as a dotted package:
      // a/b/C.class gives a.b. A top-level class has no slash and is skipped, and the set drops
      // repeats.
      final Pattern p0 = Pattern.compile("/[^/]*\\.class$");
      
      final Iterator<? extends ZipEntry> iter = Collections.list(jar.entries()).iterator();
      while(iter.hasNext()) {
        final ZipEntry en = iter.next();
        final Matcher m = p0.matcher(en.toString());
        if(m.find()) packages.add(m.replaceAll("").replace('/', '.'));
      }
      
      return packages;
    }
    finally {
      jar.close();
    }
  }
  
  public static List<String> doSimpleCommand(final String... cmd) throws IOException {
    final ProcessBuilder builder = new ProcessBuilder(cmd);
    // Standard error is merged into standard output, so one reader drains both and the child
    // cannot stall on a full error pipe.
    builder.redirectErrorStream(true);
    final Process p = builder.start();
    final BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
    try {
      final List<String> l = new LinkedList<String>();
      // All output is read before waiting, so a chatty process cannot block on its output pipe.
      String curLine = out.readLine();
      while(curLine != null) {
        l.add(curLine);
        curLine = out.readLine();
      }
      
      // An interrupt ends the wait early and the flag is restored; the captured output is returned
      // either way, and the exit status is not checked.
      try { p.waitFor(); }
      catch(final InterruptedException e) { Thread.currentThread().interrupt(); } // Ok
      
      return Collections.unmodifiableList(l);
    }
    finally {
      out.close();
    }
  }
  
  /**
   * Does not trim lines.
   */
  public static List<String> doCommand(final String[] cmd, final String... s) throws IOException {
    final ProcessBuilder builder = new ProcessBuilder(cmd);
    builder.redirectErrorStream(true);
    final Process p = builder.start();
    final PrintStream os = new PrintStream(new BufferedOutputStream(p.getOutputStream()));
    try {
      // Each argument is written as one line to the process's standard input, which is closed
      // before reading so the process sees end of input.
      for(final String s2 : s) os.println(s2);
    }
    finally {
      os.close();
    }
    
    final BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
    try {
      final List<String> l = new LinkedList<String>();
      String curLine = out.readLine();
      while(curLine != null) {
        l.add(curLine);
        curLine = out.readLine();
      }
      
      try { p.waitFor(); }
      catch(final InterruptedException e) { Thread.currentThread().interrupt(); } // Ok
      
      // Lines come back in output order, untrimmed, in a list that cannot be modified.
      return Collections.unmodifiableList(l);
    }
    finally {
      out.close();
    }
  }
}
