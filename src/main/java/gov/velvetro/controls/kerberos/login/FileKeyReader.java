/*
 * Parses a keytab file into KerberosKey objects. The whole file is read into a big-endian
 * ByteBuffer. After the version check, each record starts with a signed length, and readKey()
 * parses a record of positive length within a limit set to that length. Any parse error becomes an
 * IOException that names the path.
 */
package gov.velvetro.controls.kerberos.login;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;

import javax.security.auth.kerberos.KerberosKey;
import javax.security.auth.kerberos.KerberosPrincipal;

public class FileKeyReader implements KeyReader
{
  //
  //  members
  private final Path path;

  //
  //  constructor
  public FileKeyReader(File file)
  {
    this.path = file.toPath();
  }

  //
  //  implementation of KeyReader
  public Collection<KerberosKey> readKeys() throws IOException
  {
    ByteBuffer buffer = ByteBuffer.wrap(Files.readAllBytes(path));
    ArrayList<KerberosKey> list = new ArrayList<KerberosKey>();
    if (buffer.getShort() != 0x0502) {
      throw new IOException("[" + path + "] Only keytab file version 2 is supported");
    }

    try {
      for (;;) {
        if (buffer.remaining() == 0) {
          return list;
        }
        else {
          int cb = buffer.getInt();
          // The limit spans |cb| bytes either way, so a record with a negative length is passed
          // over unparsed; for example, cb = -40 skips 40 bytes.
          buffer.limit(buffer.position() + Math.abs(cb));
          if (cb > 0) {
            list.add(readKey(buffer));
          }
          // Positions are reset from the record bounds, so bytes that readKey left unread are
          // ignored and the full buffer is restored for the next length.
          buffer.position(buffer.limit());
          buffer.limit(buffer.capacity());
        }
      }
    }
    catch(Exception xParse) {
      throw new IOException("[" + path + "] Invalid keytab file format", xParse);
    }
  }

  //
  //  helper methods
  private String readString(ByteBuffer buffer)
  {
    return new String(readData(buffer));
  }

  private byte[] readData(ByteBuffer buffer)
  {
    int length = buffer.getShort();
    byte[] ab = new byte[length];
    buffer.get(ab);
    return ab;
  }

  private KerberosPrincipal readPrincipal(ByteBuffer buffer)
  {
    int cPart = buffer.getShort();
    String sRealm = readString(buffer);
    StringBuilder sb = new StringBuilder();
    for (int ii = 0; ii < cPart; ii++) {
      if (sb.length() > 0) {
        sb.append('/');
      }
      sb.append(readString(buffer));
    }
    sb.append('@').append(sRealm);
    return new KerberosPrincipal(sb.toString(), buffer.getInt());
  }

  private KerberosKey readKey(ByteBuffer buffer)
  {
    KerberosPrincipal principal = readPrincipal(buffer);
    // The timestamp is read only to advance past it.
    long timestamp = buffer.getInt();
    // The mask keeps the one-byte key type unsigned.
    int keyTypeCode = buffer.get() & 0xff;
    int keyVersion = buffer.getShort();
    byte[] keyData = new byte[buffer.getShort()];
    buffer.get(keyData);
    return new KerberosKey(principal, keyData, keyVersion, keyTypeCode);
  }

  //
  //  main
  public static void main(String[] args) throws IOException
  {
    for (KerberosKey key : new FileKeyReader(new File(args[0])).readKeys()) {
      System.out.println("[" + key.getAlgorithm() + "] " + key);
    }
  }
}
