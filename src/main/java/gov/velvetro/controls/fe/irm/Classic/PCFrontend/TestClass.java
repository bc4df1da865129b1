/*
 * Command-line check for the "memory" argument: it parses a hex node:address and a hex size, then
 * prints the bytes from Memory.get, Info.cpuType for the node and the payload of a Tables request
 * to that node.
 */
package gov.velvetro.controls.fe.irm.Classic.PCFrontend;

import java.util.StringTokenizer;

public class TestClass {
  public static void main (String[] args) {

    if (args[0].compareTo("memory") == 0) {
      StringTokenizer st = new StringTokenizer(args[1], ":");

      // Both parts are hex; e.g. "1a:100 10" gives node 0x1a, address 0x100 and 16 bytes.
      int node = Integer.parseInt(st.nextToken(), 16);
      int address = Integer.parseInt(st.nextToken(), 16);
      int size = Integer.parseInt(args[2], 16);

      Memory m = new Memory(node);
      byte[] data = null;

      try {
        data = m.get(address, 0, size);
      }
      catch (Exception e) {
        System.err.println("memory err: " + e);
      }
      // toHexString widens each byte to int, so a negative byte such as 0xF0 prints as fffffff0.
      if (data != null) for (int i = 0; i < size; i++) System.out.print(Integer.toHexString(data[i]) + " ");

      Info info = new Info();
      System.out.println("\n" + info.cpuType(node));

      data = new Tables(node, 0).get();
      if (data != null) for (int i = 0; i < data.length; i++) System.out.print(Integer.toHexString(data[i]) + " ");
    }
  }
}
