/*
 * Collects keys from every entry of a directory by running FileKeyReader on each one. An entry
 * that fails to parse is skipped silently and contributes nothing. main() prints the keys found in
 * the directory given as the first argument.
 */
package gov.velvetro.controls.kerberos.login;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import javax.security.auth.kerberos.KerberosKey;

public class DirectoryKeyReader implements KeyReader
{
  //
  //  members
  private final File directory;

  //
  //  constructor
  public DirectoryKeyReader(File directory)
  {
    this.directory = directory;
  }

  //
  //  implementation of KeyReader
  public Collection<KerberosKey> readKeys() throws IOException
  {
    File[] arrFiles = directory.listFiles();
    ArrayList<KerberosKey> list = new ArrayList<KerberosKey>();
    for (File file : arrFiles) {
      try {
        list.addAll(new FileKeyReader(file).readKeys());
      }
      catch(Exception ignore) {
      }
    }

    return list;
  }

  //
  //  main
  public static void main(String[] args) throws IOException
  {
    for (KerberosKey key : new DirectoryKeyReader(new File(args[0])).readKeys()) {
      System.out.println("[" + key.getAlgorithm() + "] " + key);
    }
  }
}
