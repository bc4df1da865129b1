/*
 * Talks to a board over a TCP socket in a line-based text protocol, where each command is one line
 * ending in CR LF and is answered by one reply line. execCmd drains stale input, writes the
 * command and reads the reply. The bus read and write methods build commands with 8-digit hex
 * fields and check the reply's fixed layout before using it. rwerror records whether the last
 * checked reply was good, and readsPending throttles busRdQ. open sends an "ID" command and then
 * discards any input left over.
 */
package gov.velvetro.controls.daq.oac.clients.ap2bpm;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.StringTokenizer;

class BoardTalker
{
  Socket s;
  String host;
  int port;
  InputStream istream;
  OutputStream ostream;
  /**
   * Socket read timeout in milliseconds; a read that gets no byte in this time throws an
   * InterruptedIOException, which readLine retries.
   */
  int timeout = 100;

  boolean tempDebug = false;
  boolean rwerror = false;
  /**
   * askClose only sets this flag, so isOpen reports false while the socket stays open until close
   * runs.
   */
  boolean closePending = false;
  int totReads = 0;
  /**
   * Counts busRdQ calls in progress; once it reaches maxReadsPending, new calls return -1 without
   * contacting the board.
   */
  int readsPending = 0;
  int maxReadsPending = 100;

  BoardTalker(String host, int port) {
    this.host = host;
    this.port = port;
    open();
  }

  public static void pln(String s) { System.out.println(s); }

  protected void finalize() { close(); }

  boolean isOpen() { return s != null && !closePending; }

  /**
   * Returns 0 on success, or -1 with s left null, which makes isOpen false.
   */
  synchronized int open() {
    try {
      s = new Socket(host, port);
      istream = s.getInputStream();
      ostream = s.getOutputStream();
      s.setSoTimeout(timeout);
      s.setTcpNoDelay(true);
    } catch (IOException e) {
      s = null; istream = null; ostream = null;
      pln("ap2bpm.BT can't open socket (host="+host+",port="+port+"): "+e);
      return -1;
    }
    closePending = false;
    execCmd("ID");
    flush();
    return 0;
  }

  void askClose() {
    closePending = true;
  }

  synchronized void close() {
    if (s != null) {
      try {s.close();}
      catch (IOException e) {pln("ap2bpm.BT.close: "+e);}
    }
    closePending = false;
    s = null;
  }

  int busRdQ(int addr) {
    if (readsPending >= maxReadsPending) {
      long tstamp = System.currentTimeMillis();
      pln("ap2bpm(t="+tstamp+").BT.busRdQ("+Util.intToHex(addr)+
       "): readsPending="+readsPending+"; throttled!");
      return -1;
    }
    readsPending++;
    try {
      int d = busRd(addr);
      // Decremented on both the success and the exception path, so the count returns to its old
      // value after each call.
      readsPending--;
      return d;
    } catch (IOException e) {
      readsPending--;
      return -1;
    }
  }

  int busWrQ(int addr, int value) {
    try {
      return busWr(addr, value);
    } catch (IOException e) {
      return -1;
    }
  }

  boolean rwError() { return rwerror; }

  //
  // reply to "RDM addr nwords" is expected as:
  //   RDM addr data1 data2 ... dataN
  //
  int[] busRdM(int addr, int nwords) {

    int i = 0;

    //pre-load all data with flag for RWerror:
    int [] x = new int[nwords];
    // Words the reply does not supply stay -1.
    for (i = 0; i < nwords; i++) x[i] = -1;

    //query board:
    String q = "RDM "+Util.intToHex(addr)+" "+Util.intToHex(nwords);
    String a = execCmd(q);

    //check format of reply:
    StringTokenizer parser = new StringTokenizer(a == null ? "" : a);

    // Token 0 must be "RDM" and token 1 must equal addr; the rest are data, and a negative nw
    // records which check failed. Example: addr 0x10, nwords 2, reply "RDM 00000010 0000000A
    // 0000000B" ends with nw 4, equal to nwords+2, and x = {10, 11}.
    int nw = 0;
    while (parser.hasMoreTokens()) {
      String w = parser.nextToken();
      if (nw == 0) {
        if (!w.equals("RDM")) {
          pln("w["+nw+"]='"+w+"'");
          nw = -1;
          break;
        }
      } else if (nw == 1) {
        if (Util.intFromHex(w) != addr) {
          pln("w["+nw+"]='"+w+"'");
          nw = -2;
          break;
        }
      } else {
        // A data token beyond the first nwords fails the reply.
        if (nw >= nwords+2) {
          pln("w["+nw+"]='"+w+"'");
          nw = -3;
          break;
        }
        x[nw-2] = Util.intFromHex(w);
      }
      nw++;
    }

    // A short reply also fails here, with nw 3 for one data word out of two, but the words already
    // parsed are kept in x.
    if (nw != nwords+2) {
      long tstamp = System.currentTimeMillis();
      pln("ap2bpm(t="+tstamp+").BT.busRdM("+Util.intToHex(addr)+
       ","+nwords+"): illegal reply(nw="+nw+"): "+a);
      rwerror = true;
      return x;
    }
    rwerror = false;
    return x;
  }

  int busRd(int addr) throws IOException {
    // Returns 1, 2, 3 and so on without contacting the board.
    if (tempDebug) return ++totReads;
    String q = "RD "+Util.intToHex(addr);
    // A valid reply is exactly 21 characters: "R", a space, the 8-digit address, a space, the
    // 8-digit data, a space and a status of '0'. Example: "R 00000010 0000002A 0" for addr 0x10
    // returns 42.
    String a = execCmd(q);

    //make sure reply makes sense:
    if (a != null && a.length() == 21 && a.charAt(0) == 'R' &&
        a.charAt(1) == ' ' && a.charAt(10) == ' ' && a.charAt(19) == ' ' &&
        a.charAt(20) == '0' && Util.intFromHex(a.substring(2,10)) == addr) {
      rwerror = false;
      return Util.intFromHex(a.substring(11,19));
    } else {
      long tstamp = System.currentTimeMillis();
      pln("ap2bpm(t="+tstamp+").BT.busRd("+Util.intToHex(addr)+
       "): illegal reply: "+a);
      rwerror = true;
      throw new IOException();
    }
  }

  int busWr(int addr, int value) throws IOException {
    if (tempDebug) return 0;
    String q = "WR "+Util.intToHex(addr)+" "+Util.intToHex(value);
    // Same layout as busRd with 'W' first; only the address and status are checked, not the echoed
    // data.
    String a = execCmd(q);

    //make sure reply makes sense:
    if (a != null && a.length() == 21 && a.charAt(0) == 'W' &&
        a.charAt(1) == ' ' && a.charAt(10) == ' ' && a.charAt(19) == ' ' &&
        a.charAt(20) == '0' && Util.intFromHex(a.substring(2,10)) == addr) {
      rwerror = false;
      return 0;
    } else {
      long tstamp = System.currentTimeMillis();
      pln("ap2bpm(t="+tstamp+").BT.busWr("+Util.intToHex(addr)+
       "): illegal reply: "+a);
      rwerror = true;
      throw new IOException();
    }
  }

  synchronized String execCmd(String cmd) {
    // Dropping leftover bytes first makes the next line read the reply to this command.
    flush();  //discard stale input
    writeLine(cmd);
    return readLine();
  }

  synchronized void writeLine(String str) {
    String str1 = str + "\r\n";
    // A timed-out write is retried once; any other IOException is only printed.
    int maxretry = 1;
    int nretry = 0;
    while (true) {
      try {
        ostream.write(str1.getBytes());

      //limit retries on interrupted IO:
      } catch (InterruptedIOException e) {
        int nr = maxretry-nretry;
        pln("ap2bpm.BT.writeLine: InterruptedIO--will retry "+nr+" times");
        if (++nretry <= maxretry) continue;
      } catch (IOException e) {
        pln("ap2bpm.BT.writeLine: "+e);
      }
      return;
    }
  }

  synchronized String readLine() {

    int maxlen = 500;

    //limit retries on interrupted IO:
    int maxretry = 2;
    char line[] = new char[maxlen];
    int linelen = 0;
    int c = 0, n = 0, nretry = 0;
    do {
      try {
        c = istream.read();
      } catch (InterruptedIOException e) {
        int nr = maxretry-nretry;
        pln("ap2bpm.BT.readLine: InterruptedIO--will retry "+nr+" times");
        if (++nretry <= maxretry) continue;
        break;
      } catch (IOException e) {
        // Setting c to 0 makes the method return null.
        linelen = 0;
        c = 0;
        pln("ap2bpm.BT.readLine: "+e);
        break;
      }
      // Only printable ASCII is kept, so CR and LF never reach the result; every byte read counts
      // toward the 500 limit.
      if (c >= 32 && c < 127 && linelen < maxlen) line[linelen++] = (char)c;
      if (++n > maxlen) {
        pln("ap2bpm.BT.readLine: n="+n);
        break;
      }
    } while (c != '\n');

    //line will be null string in case of IO error:
    if (c == 0) return null;
    return new String(line, 0, linelen);
  }

  synchronized int flush() {
    int nread = 0;
    try {
      // available counts only bytes already received, so flush never waits for more.
      while (istream.available() > 0) {
        istream.read();
        nread++;
      }
    } catch (IOException e) {
      pln("ap2bpm.BT.flush: "+e);
    }
    return nread;
  }
}
