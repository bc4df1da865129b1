/*
 * Turns a raw descriptor table into fixed-column text, running as a thread. Each constructor fills
 * descBuf and the static tableSize and sizeOfEntry, either by reading a table from a device node
 * or by taking bytes already loaded from a file. run then picks the analog or binary formatter.
 * The analog formatter walks the buffer one entry of sizeOfEntry bytes at a time and writes one
 * uppercase line for each entry with a readable name, to the frame when there is one and otherwise
 * to totalText; the binary formatter writes one line per 16-byte row. tableSize, sizeOfEntry and
 * count are static, so each constructor that gets far enough overwrites them for every instance.
 */
package gov.velvetro.controls.fe.irm.ADescEdit;

import gov.velvetro.controls.fe.irm.Classic.Device.Device;
import gov.velvetro.controls.fe.irm.Classic.Device.TableEntry;

import java.io.File;
import java.text.DecimalFormat;
import java.text.FieldPosition;

public class DescriptorText extends Thread {
 String node;
 ADescFrame frame;
 byte[] descBuf;
 File file;
 /**
  * Number of descriptors shown so far in the frame; reset to zero at the start of each analog
  * pass.
  */
 static int count = 0;
 static int tableSize;
 static int sizeOfEntry;
 Error error;
 /**
  * The pattern keeps seven decimals, and toFloat then cuts the text to eight characters, so 1.0
  * shows as 1.000000.
  */
 DecimalFormat format = new DecimalFormat("####0.0000000");
 FieldPosition status = new FieldPosition(1);
 /**
  * Output sink when there is no frame; analogDesc needs it non-null in that case, and run creates
  * it on the node path.
  */
 StringBuffer totalText;
 /**
  * Byte offsets of the fields within one descriptor entry.
  */
 final static int NAME = 50;
 final static int TITLE = 32;
 final static int UNIT = 56;
 final static int ADCONV = 14;
 final static int ADFS = 16;
 final static int ADOF = 20;
 final static int DAFS = 24;
 final static int DAOF = 28;
 final static int FAMILY = 61;
 /**
  * DATE is a two-byte big-endian word: bits 15–9 hold the year, bits 8–5 the month and bits 4–0
  * the day.
  */
 final static int DATE = 62;
 /**
  * A nonzero NMBIT turns on the status and control columns, and its bit 1 adds a third status
  * byte.
  */
 final static int NMBIT = 4;
 final static int STBIT0 = 5;
 final static int STBIT1 = 7;
 final static int CTTYPE0 = 8;
 final static int CTTYPE1 = 10;
 final static int CTBIT0H = 9;
 final static int CTBIT0L = 11;
 final static int CTBIT1L = 13;

 /**
  * Reads table tableIndex from the node whose hex number is node: the entry gives the base
  * address, entry size and entry count, and sizeOfEntry*numOfEntries bytes are fetched. Any
  * failure is printed and shown in the frame status, leaving descBuf null.
  */
 public DescriptorText(ADescFrame frame, String node, int tableIndex) {
  try {
   this.frame = frame;
   if (this.frame != null) {
    this.frame.setText("");
    this.frame.setStatus("Getting "+ node + " Analog Descriptors");
   }
   this.node = node;
   Device device = new Device(Integer.parseInt(this.node, 16));
   TableEntry entry = device.getTableEntry(tableIndex);
   tableSize = entry.sizeOfEntry * entry.numOfEntries;
   sizeOfEntry = entry.sizeOfEntry;
   System.out.println("address = " + Integer.toHexString(entry.address) +
     " tableSize = " + Integer.toHexString(tableSize));
   // Points the device at the table base before the read.
   device.firstIdent.address = entry.address;
   descBuf = device.getMemory(tableSize);
  }
  catch (Exception e) {
   e.printStackTrace();
   if (frame != null)
    frame.setStatus("Error: " + e);
  }
 }

 /**
  * Formats bytes already loaded from a file; the whole buffer is the table, and entries are taken
  * as 64 bytes each.
  */
 public DescriptorText(ADescFrame frame, File file, byte[] buf) {
  this.frame = frame;
  this.file = file;
  try {
   if (this.frame != null) {
    this.frame = frame;
    this.frame.setText("");
    this.frame.setStatus("Getting "+ file.getName() + " Analog Descriptors");
   }
   descBuf = buf;
   tableSize = descBuf.length;
   sizeOfEntry = 64;
  }
  catch (Exception e) {
   e.printStackTrace();
  }
 }

 /**
  * Batch variant: output goes into the caller's buffer, and the frame is not touched here.
  */
 public DescriptorText(ADescFrame frame, File file, byte[] buf,
                       StringBuffer text, String node) {
  this.frame = frame;
  this.file = file;
  this.node = node;
  totalText = text;
  descBuf = buf;
  tableSize = descBuf.length;
  sizeOfEntry = 64;
 }

 /**
  * With no file the buffer is always formatted as an analog table; with a file the path text
  * selects the formatter, so a path containing both ADESC and BDESC runs both, and one containing
  * neither produces nothing.
  */
 public void run() {
  if (file == null) {
   if (totalText == null)
    totalText = new StringBuffer();
   analogDesc();

   if (frame == null) {
    System.out.println("totalText");
    System.out.println(totalText);
   }
  }
  else {
   if (file.toString().indexOf("ADESC") != -1) {
    analogDesc();
   }
   if (file.toString().indexOf("BDESC") != -1) {
    if (totalText == null)
     totalText = new StringBuffer();
    binaryDesc();
   }
  }
 }

 /**
  * Formats the analog descriptor table as text, one line per descriptor.
  */
 private void analogDesc() {
  // count is static, so resetting it here makes the status count this pass only.
  count = 0;
  StringBuffer analogDesc = new StringBuffer("");
  int x;
  try {
   System.out.println("buffer size = " + Integer.toHexString(descBuf.length));
   // j is the byte offset of each entry, so j / sizeOfEntry is the entry number printed in the
   // first column; with 64-byte entries, j = 0x140 is entry 5.
   for (int j = 0; j < tableSize; j += sizeOfEntry) {
    analogDesc.setLength(0);
    boolean isBogus = false;
    // An entry is printed only if its name starts with a letter or digit and the next four bytes
    // are letters, digits or spaces; an all-zero entry is skipped.
    if (Character.isLetterOrDigit((char)descBuf[NAME + j])) {
     for (int k = 1; k < 5; k++) {
      if (!Character.isLetterOrDigit(
        (char)descBuf[NAME + j + k]) &&
          !Character.isSpaceChar((char)descBuf[NAME + j + k]))
       isBogus = true;
     }
     if (!isBogus) {
     // The columns are fixed: index at 3–6, name at 8–13, title at 15–32 and unit at 33–36, with
     // later columns following from the widths below. MakeDabbelFrame.convert reads them by
     // position, so the widths must not change.
     analogDesc.append(new String("  :" +
         addZeros(j / sizeOfEntry, 4) + " " + new String(descBuf, j + NAME, 6)) +
         " ");
     analogDesc.append(new String(descBuf, j + TITLE, 18));
     if (descBuf[j + UNIT] != 0) {
      analogDesc.append(new String(descBuf, j + UNIT, 4) + "  ");
     }
     else {
      // A zero first unit byte prints @@@ in the four-character unit slot.
      analogDesc.append(new String(" @@@  "));
     }
     // Bytes 0 and 1 print as two hex digits each, and bytes 2–3 print as one big-endian 16-bit
     // value, so 0x01, 0x2C gives 012c.
     x = descBuf[j] & 0xFF;
     if (x >= 0) {
      analogDesc.append("<" + addZeros(x, 2) + ">");
      analogDesc.append(addZeros(descBuf[j + 1] & 0xFF, 2) + " ");
      analogDesc.append(addZeros( (descBuf[j + 2] & 0xFF) * 256 +
                                (descBuf[j + 3] & 0xFF), 4) + " ");
     }
     else {
      analogDesc.append("<00>00 0000 ");
     }
     analogDesc.append(addZeros(descBuf[j + ADCONV], 2) + "  ");
     // Four big-endian floats, each cut to eight characters and separated by single spaces.
     analogDesc.append(toFloat(descBuf, j + ADFS) + " ");
     analogDesc.append(toFloat(descBuf, j + ADOF) + " ");
     analogDesc.append(toFloat(descBuf, j + DAFS) + " ");
     analogDesc.append(toFloat(descBuf, j + DAOF));
     // One- and two-digit family values are right-aligned so the field always ends at the same
     // column.
     if ( (descBuf[j + FAMILY] & 0xFF) > 15) {
      analogDesc.append("     ");
     }
     else {
      analogDesc.append("      ");
     }
     analogDesc.append(Integer.toHexString(descBuf[j + FAMILY] &0xFF) + "  ");
     int date = ( (descBuf[j + DATE] & 0xFF) << 8) + (descBuf[j + DATE + 1] & 0xFF);

     int month = (date & 0x01E0) >> 5;
     if (month < 10) {
      analogDesc.append("0" + month);
     }
     else {
      analogDesc.append(month);
     }
     int day = date & 0x1F;
     if (day < 10) {
      analogDesc.append("/0" + day);
     }
     else {
      analogDesc.append("/" + day);
     }
     int year = (date & 0xFE00) >> 9;
     if (year <= 9) {
      analogDesc.append("/0" + year + "  ");
     }
     else {
      analogDesc.append("/" + year + "  ");
     }

     // A zero NMBIT collapses the status and control columns to 00, which gives a shorter line.
     if (descBuf[j + NMBIT] != 0) {
      analogDesc.append(addZeros(descBuf[j + NMBIT] & 0xFF, 2) + " ");
      analogDesc.append(addZeros(descBuf[j + STBIT0] & 0xFF, 2) + ",");
      analogDesc.append(addZeros(descBuf[j + STBIT0 + 1] & 0xFF, 2) + ",");

      // Bit 1 of NMBIT says whether the third status byte exists; when it is clear, dashes hold
      // its place.
      if ( (descBuf[j + NMBIT] & 0x02) == 2) {
       analogDesc.append(
           addZeros(descBuf[j + STBIT0 + 2] & 0xFF, 2) + "  ");
      }
      else {
       analogDesc.append("--  ");
      }
      // Each control type prints as two hex digits, or as -- when zero; the control bits for a
      // type print only when that type is nonzero.
      if (descBuf[j + CTTYPE0] != 0) {
    	  analogDesc.append(addZeros(descBuf[j+CTTYPE0] & 0xFF, 2) + ",");
      } else analogDesc.append("--,");
      if (descBuf[j + CTTYPE1] != 0) {
       analogDesc.append(addZeros(descBuf[j + CTTYPE1] & 0xFF, 2) + ",");
      }
      else {
       analogDesc.append("--,");
      }
      analogDesc.append("--  ");
      if (descBuf[j + CTTYPE0] != 0) {
       analogDesc.append(addZeros(descBuf[j + CTBIT0H] & 0xFF, 2) + ",");
       analogDesc.append(addZeros(descBuf[j + CTBIT0L] & 0xFF, 2) + ",");
      }
      else {
    	analogDesc.append("--,");
      }
      if (descBuf[j + CTTYPE1] != 0) {
        analogDesc.append(addZeros(descBuf[j + CTBIT0L + 2] & 0xFF, 2));
      }
      else {
        analogDesc.append("--  ");
      }
     }
     else {
      analogDesc.append("00 ");
     }
     analogDesc.append("\n");
     // Without a frame the line is collected in totalText; with one it is shown at once and
     // counted.
     if (frame == null) {
      totalText.append(new String (analogDesc.toString()).toUpperCase());
     }
     else {
      frame.appendText(new String (analogDesc.toString()).toUpperCase());
       count++;
       frame.setStatus("Node" + node + " has " + count + " Analog Descriptors");
     }
    }
   }
  }
  }
  catch (Exception e) {
   // A failure ends the pass: lines already written stay, and the line being built is shown in the
   // status.
   e.printStackTrace();
   if (frame != null)
    frame.setStatus("Get Err: " + e + " " + analogDesc.toString());
  }
 }

 /**
  * Formats the binary descriptor table as text, one line per descriptor,
  * followed by the node's current value when it can be read.
  */
 private void binaryDesc() {
  // Binary tables are fixed 16-byte rows, so a 100-byte table gives 6 rows and its last 4 bytes
  // are ignored.
  int rowIndex = tableSize / 16;
  int binaryValue;
  DescriptorText descText = null;
  byte[] valueBuf = null;
  // Live values are read, from table 2 of the node, only when there is no file; if that throws,
  // the method returns with nothing written.
  if (file == null) {
   try {
    descText = new DescriptorText(null, node, 2);
    valueBuf = descText.getBuffer();
   }
   catch (Exception e) {
    System.out.println(node +"not on");
    return;
   }
  }
  for (int i = 0; i < rowIndex; i++) {
   // Pads the hex row number to four digits, so row 26 prints as 001a.
   if (i < 16) {
    totalText.append("000");
   }
   else {
    if (i < 256) {
     totalText.append("00");
    }
    else {
     if (i < 4096) {
      totalText.append("0");
     }
    }
   }
   totalText.append(Integer.toHexString(i) + ": ");
   String line;
   // A row whose first byte is zero is shown as sixteen spaces so the columns stay aligned.
   if (descBuf[i * 16] == 0) {
    line = new String("                ");
   }
   else {
    line = new String(descBuf, i * 16, 16);
   }
   totalText.append(line);
   binaryValue = 0;
   // Row i's value is the big-endian word in bytes 4i and 4i+1 of the value table; without values
   // it prints 0000.
   if (valueBuf != null) {
    binaryValue = ( (valueBuf[i * 4] & 0xFF) << 8) +
        (valueBuf[i * 4 + 1] & 0xFF);
   }
   totalText.append("  ");
   if (binaryValue < 16) {
    totalText.append("000");
   }
   else {
    if (binaryValue < 256) {
     totalText.append("00");
    }
    else {
     if (binaryValue < 4096) {
      totalText.append("0");
     }
    }
   }
   totalText.append(Integer.toHexString(binaryValue).toUpperCase() + "\n");
  }
  // The whole buffer, including anything already in totalText, is sent to the frame at the end.
  if (frame != null) {
   frame.appendText(totalText.toString());
  }
 }

 /**
  * Returns hex text padded to four digits when j is 4 and to two otherwise; longer values are not
  * cut, so addZeros(0x123, 2) gives 123.
  */
 private String addZeros(int i, int j) {
  String hexString = Integer.toHexString(i);
  int len = hexString.length();
  if (j == 4) {
   if (len == 1)
    hexString = "000"+hexString;
   if (len == 2)
    hexString = "00"+hexString;
   if (len == 3)
    hexString = "0"+hexString;
  }
  else {
   if (len == 1)
    hexString = "0"+hexString;
  }
  return hexString;
 }

 /**
  * Joins four bytes big-endian into IEEE float bits, with the masks removing sign extension from
  * the lower bytes. Only the first eight characters of the formatted text are kept, so -10.5
  * becomes -10.5000.
  */
 private String toFloat(byte[] buf, int i) {
  float floating = Float.intBitsToFloat( (buf[i] << 24) +
                                         ( (buf[i + 1] << 16) & 0x00FFFFFF) +
                                         ( (buf[i + 2] << 8) & 0x0000FFFF) +
                                         (buf[i + 3] & 0x000000FF));
  StringBuffer toBeTruncated = new StringBuffer("");
  return format.format(floating, toBeTruncated, status).toString().substring(0, 8);
 }

 public void put() {
  frame.appendText(node);
 }

 public byte[] getBuffer() {
  return descBuf;
 }

 /**
  * Returns the static size, as set by the last constructor that reached it.
  */
 public int tableSize() {
  return tableSize;
 }

 public String getTotalText() {
  return totalText.toString();
 }
}
