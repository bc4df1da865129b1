package gov.velvetro.controls.tools.FsmEmulator;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

public abstract class FsmDefinitions implements FsmDeviceInterface {

  /**
   * Sets up the parsers of the functions of all outputs.
   * 
   * 
   * @param fsm The owning Fsm.
   */
  public static void setupParser(FsmEmulator fsm) {
    Object[] outputs = queryObject(fsm, false, 0.0);
    for (int ii = 0; ii < outputs.length; ii++) {
      // A failing function is skipped so the other outputs still get their parsers.
      try {
        ((FsmOutput) outputs[ii]).getFunction().setupParser();
      }
      catch (Exception ex) {
      }
    }
  }

  /**
   * Fills in the sizes of inputs whose size is 0 from the device limits.
   * 
   * 
   * @param dis Device Indices.
   * @param pis Device Properties.
   * @param off Offsets.
   * @param len Sizes.
   * @return The sizes.
   */
  public static int[] getLengths(int[] dis, int[] pis, int[] off, int[] len) {
    int[] idx = new int[len.length];
    int nn = 0;
    Vector find = new Vector();

    // maps for all inputs with length 0.
    for (int ii = 0; ii < dis.length; ii++) {
      if (len[ii] == 0) {
        // Each lookup entry reads "device:property:offset:size", e.g. "12:3:0:0".
        find.add(dis[ii] + ":" + pis[ii] + ":" + off[ii] + ":" + len[ii]);
        idx[nn++] = ii;
      }
    }

    // 1. Loop for all inputs set to 0 and gets their limit if available.
    // 2. Reset the maps size correctly.
    try {
      // The limits reply is read by position, so its order must match the order of the entries in
      // find; with nothing to look up no call is made.
      Vector vector = (nn == 0) ? null : (Vector) FsmEmulator.serverInterface.execute("getLimits:Device", find);
      for (int ii = 0; ii < nn; ii++) {
        // Sizes are written back into the caller's len array, which is also what is returned; any
        // failure leaves the remaining zero sizes at 0.
        len[idx[ii]] = ((int[]) vector.get(ii))[2];
      }
    }
    catch (Exception ex) {
    }
    return len;
  }

  /**
   * Reads a file into an array of doubles.
   * @param text The complete path and name of the file.
   * @return An array of doubles with the file contents.
   * @throws Exception
   */
  public static double[] readFile(String text) throws Exception {
    return readFile(true, text);
  }

  /**
   * Reads a file into an array of doubles either as separate characters
   * or text values separated by spaces.
   * @param isChar true to read the characters as separate values.
   * @param text The complete path and name of the file.
   * @return An array of doubles with the file contents.
   * @throws Exception
   */
  public static double[] readFile(boolean isChar, String text) throws Exception {
    try {
      double[] data = new double[0];

      try {
        // get the file name.
        String output = "";
        String file = text.trim();

        // read in the file.
        BufferedReader inputStream = null;
        try {
          inputStream = new BufferedReader(new FileReader(file));

          // read in the file.
          String c = "";
          while ((c = inputStream.readLine()) != null) {
            output = output.concat(c + "\n");
          }
        }
        finally {
          // close file input stream.
          if (inputStream != null) {
            inputStream.close();
          }
        }

        // get the text.
        if (isChar) {
          // Each character, including the newline added after every line, becomes one value; a
          // file holding "AB" gives {65, 66, 10}.
          data = new double[output.length()];
          for (int ii = 0; ii < data.length; ii++) {
            data[ii] = output.charAt(ii);
          }
        }
        else {
          // Only spaces separate values, so numbers on different lines must still be space
          // separated to parse.
          StringTokenizer nzer = new StringTokenizer(output, " ");
          data = new double[nzer.countTokens()];
          int nn = 0;
          while (nzer.hasMoreTokens()) {
            data[nn++] = Double.parseDouble(nzer.nextToken().trim());
          }
        }
      }
      catch (Exception ex) {
      }
      return data;
    }
    catch (Exception ex) {
      throw ex;
    }
  }

  /**
   * Writes text to a file.
   * @param text The complete path and name of the file and the data to be written.
   * @throws Exception
   */
  public static void writeFile(String text) throws Exception {
    try {
      // get the file name and text.
      StringTokenizer nzer = new StringTokenizer(text, "\n");
      String file = nzer.nextToken().trim();
      String data = nzer.nextToken().trim();

      // write out the file.
      FileWriter outputStream = null;
      try {
        outputStream = new FileWriter(file);

        // write the data.
        outputStream.write(data);

      }
      finally {
        // close file output stream.
        if (outputStream != null) {
          outputStream.close();
        }

      }
    }
    catch (Exception ex) {
      throw ex;
    }
  }

  /**
   * Gets the settings hashmap for the specified Fsm.
   *
   * @param fsmId The Fsm Id.
   * @return A map of setting keys to device, property, offset and size.
   */
  public static HashMap getSettingMap(int fsmId) throws Exception {
    HashMap map = new HashMap();

    // read the repository.
    try {
      String[][] oacs = (String[][]) FsmEmulator.serverInterface.queryRepository("getOac", null);
      int[] lens = new int[oacs.length];
      int[] mins = new int[oacs.length];

      // get sizes for input settings.
      Vector param = new Vector(0);
      for (int ii = 0; ii < oacs.length; ii++) {
        int di = Integer.parseInt(oacs[ii][0].trim());
        int pi = Integer.parseInt(oacs[ii][1].trim());
        int id = Integer.parseInt(oacs[ii][3].trim());
        int ac = Integer.parseInt(oacs[ii][5].trim());
        if (di <= 0 || ac == 0 || id != fsmId || !(pi == FsmEmulator.serverInterface.getTypes("Settings")[0] || pi == FsmEmulator.serverInterface.getTypes("Settings")[1])) {
          continue;
        }

        // get device names for device/property maps.
        param.add(di + ":" + pi + ":" + 0 + ":" + 0);
      }
      // Both passes over the repository use the same filter, so the nth limits entry belongs to
      // the nth kept row; changing one filter without the other misaligns the sizes.
      Vector vector = (Vector) FsmEmulator.serverInterface.execute("getLimits:Device", param);
      int nDevices = 0;
      for (int ii = 0; ii < vector.size(); ii++) {
        // Element 2 of each limits entry is taken as the size, as in getLengths.
        lens[nDevices] = ((int[]) vector.get(ii))[2];
        mins[nDevices] = ((int[]) vector.get(ii))[2];
        nDevices++;
      }

      // fill the map.
      nDevices = 0;
      for (int ii = 0; ii < oacs.length; ii++) {
        int di = Integer.parseInt(oacs[ii][0].trim());
        int pi = Integer.parseInt(oacs[ii][1].trim());
        int id = Integer.parseInt(oacs[ii][3].trim());
        int ac = Integer.parseInt(oacs[ii][5].trim());
        if (di <= 0 || ac == 0 || id != fsmId || !(pi == FsmEmulator.serverInterface.getTypes("Settings")[0] || pi == FsmEmulator.serverInterface.getTypes("Settings")[1])) {
          continue;
        }

        // get device names for device/property maps.
        int set = Integer.parseInt(oacs[ii][4].trim(), 16);
        int aset = Math.abs(set);
        // The repository value is hex; the key takes the part above 16 bits and the two low bytes
        // of its magnitude, e.g. 0x12345 gives {1, 0x23, 0x45}.
        int[] ind = new int[] {set / 0x10000, aset / 0x100 % 0x100, aset % 0x100};
        String key = i2h(ind[0]) + i2h(ind[1]) + i2h(ind[2]);
        int[] what = new int[] {di, pi, 0, lens[nDevices]};
        map.put(key, what);
        nDevices++;
      }
    }
    catch (Exception ex) {
      throw ex;
    }
    return map;
  }

  /**
   * Sets the offsets of the scratch inputs and outputs.
   *
   * @param fsm The owning Fsm.
   */
  public static void setScratchOffsets(FsmEmulator fsm) {

    // query repository entries.
    double[][][] data = new double[][][] {query(fsm, true, -5.0), query(fsm, false, -4.0)};
    int index = 0;
    for (int ii = 0; ii < data.length; ii++) {
      for (int jj = 0; jj < data[ii].length; jj++) {
        // Offsets are packed back to back, inputs first and then outputs, each taking rows times
        // columns slots; sizes 2x3 and 4x1 get offsets 0 and 6, and the next would start at 10.
        data[ii][jj][3] = index;
        index += (int) (data[ii][jj][1] * data[ii][jj][2]);
      }
    }
  }

  /**
   * Calculates the scatch offset for the specified parameter.
   *
   * @param fsm The owning Fsm.
   * @param text The parameter whose offset is to be found.
   */
  public static int calculateScratchOffset(FsmEmulator fsm, String text) {
    int offset = 0;

    // parse the dimension.
    int[] idx = {text.indexOf("("), text.indexOf(")"), text.indexOf("["), text.indexOf("]")};
    String name = (idx[2] >= 0) ? text.substring(idx[2]) : (idx[0] >= 0) ? text.substring(idx[0]) : text;
    int[] dim = new int[] {1, 1};
    if (idx[2] >= 0 && idx[3] >= 0) {
      try {
        String sub = text.substring(idx[2] + 1, idx[3]).trim();
        StringTokenizer nzer = new StringTokenizer(sub, "xX");
        // Dimensions are written "[rows x cols]", e.g. "[3x4]" needs 12 slots; a malformed size
        // keeps whatever was parsed so far, at least 1x1.
        dim[0] = Integer.parseInt(nzer.nextToken().trim());
        dim[1] = Integer.parseInt(nzer.nextToken().trim());
      }
      catch (Exception ex) {
      }
    }

    // parse out the array offset from the name.
    if (idx[0] >= 0 && idx[1] >= 0) {
      // An explicit "(n)" offset wins over any stored or free slot; a non-number there throws out
      // of this method.
      offset = Integer.parseInt(text.substring(idx[0] + 1, idx[1]).trim());
    }
    else {

      // check if there was a specified on in the repository.
      HashMap names = getScratchNames(fsm);
      if (names.containsKey(name)) {
        offset = ((Integer) names.get(name)).intValue();
      }
      else {

        // get scratch available slots.
        Vector slots = getScratchSlots(fsm);
        for (int ii = 0; ii < slots.size(); ii++) {
          int[] in = (int[]) slots.get(ii);
        }

        // check if we can append to beginning of pool.
        boolean found = false;
        if (!found && slots.size() > 0) {
          int[] elem = (int[]) slots.firstElement();
          // Placing at 0 needs the size to be strictly below the start of the first slot.
          found = dim[0] * dim[1] < elem[0];
          offset = (found) ? 0 : offset;
        }

        // check if we can fit in between any slots.
        for (int ii = 0; !found && ii < slots.size() - 1; ii++) {
          int[][] elem = new int[][] {(int[]) slots.get(ii), (int[]) slots.get(ii + 1)};
          // A gap fits only when the space after one slot and before the next is strictly larger
          // than the needed size. With slots {0,6} and {10,4}, size 3 fits at 6 (6+3 < 10) but
          // size 4 does not (6+4 is not below 10).
          found = ((elem[0][0] + elem[0][1] < elem[1][0]) && (elem[0][0] + elem[0][1] + dim[0] * dim[1] < elem[1][0]));
          offset = (found) ? elem[0][0] + elem[0][1] : offset;
        }

        // get the final scratch occupied slot and append to the end.
        if (!found && slots.size() > 0) {
          int[] elem = (int[]) slots.lastElement();
          offset = elem[0] + elem[1];
        }
      }
    }
    return offset;
  }

  /**
   * Gets a hashmap of scratch names and their scratch offsets from the scratch
   * repository entries.
   *
   * @param fsm The owning Fsm.
   * @return A HashMap of names to scratch offsets.
   */
  public static HashMap getScratchNames(FsmEmulator fsm) {
    HashMap map = new HashMap();

    // query repository entries.
    Object[][] data = new Object[][] {queryObject(fsm, true, -5.0), queryObject(fsm, false, -4.0)};
    for (int ii = 0; ii < data.length; ii++) {
      for (int jj = 0; jj < data[ii].length; jj++) {
        if (ii == 0) {
          FsmInput input = (FsmInput) data[ii][jj];
          map.put(input.getName().trim(), new Integer((int) input.getSourceInfo(3)));
        }
        else {
          FsmOutput output = (FsmOutput) data[ii][jj];
          // Outputs are stored after inputs, so an output with the same name replaces the input's
          // offset.
          map.put(output.getName().trim(), new Integer((int) output.getDestinationInfo(3)));
        }
      }
    }
    return map;
  }

  /**
   * Gets a Vector containing the sizes for a particular Fsm.
   *
   * @param fsm The owning Fsm.
   * @return A Vector containing the size information.
   */
  public static Vector getScratchSlots(FsmEmulator fsm) {
    Vector map = new Vector();

    // query repository entries.
    double[][][] data = new double[][][] {query(fsm, true, -5.0), query(fsm, false, -4.0)};
    for (int ii = 0; ii < data.length; ii++) {
      for (int jj = 0; jj < data[ii].length; jj++) {
        // Each slot is {start offset, length}, where length is column 1 times column 2.
        int[] add = new int[] {(int) data[ii][jj][3], (int) (data[ii][jj][1] * data[ii][jj][2])};
        map = add(map, add);
      }
    }
    return map;
  }

  /**
   * Adds a new size element to the sorted Vector.
   *
   * @param map The sorted Vector of scratch size elements.
   * @param data The size element to add.
   */
  public static Vector add(Vector map, int[] data) {
    // A new Vector is built each time; the map passed in is left as it was.
    Vector sort = new Vector();
    Object[] elem = map.toArray();
    boolean isAdded = false;
    for (int ii = 0; elem != null && ii < elem.length; ii++) {
      int[] in = (int[]) elem[ii];
      // The new element goes in front of the first one with a larger start, so equal starts keep
      // insertion order and the result stays sorted by start.
      if (!isAdded && in[0] > data[0]) {
        isAdded = true;
        sort.add(data);
      }
      else {
        sort.add(in);
      }
    }
    if (!isAdded) {
      sort.add(data);
    }
    return sort;
  }

  /**
   * Removes any array designation in a parameter name.
   */
  public static String trim(String text) {
    String trim = (text == null) ? "" : text.trim();
    if (!"".equals(trim) && trim != null) {
      int min = trim.length();
      String[] idx = new String[] {"(", ")", "[", "]", ","};
      for (int ii = 0; ii < idx.length; ii++) {
        int jj = trim.indexOf(idx[ii]);
        if (jj >= 0) {
          min = Math.min(jj, min);
        }
      }
      // Cuts at the first of "(", ")", "[", "]" or ","; "abc[2x3]" gives "abc", and null gives "".
      trim = trim.substring(0, min).trim();
    }
    return trim;
  }

  /**
   * Parses any data objects into text.
   */
  public static String parseData(boolean isServerDriven, String text, int index, double[] data) {

    // get output to print.
    String parse = new String(text);
    int nn = index;
    StringBuffer buffer = new StringBuffer();

    // skip parsing.
    if (parse.indexOf("%") == -1) {
      return parse;
    }

    // parse the correct amount of data.
    try {
      char[] array = text.toCharArray();

      // search the string.
      for (int ii = 0; ii < array.length;) {

        // get to the first "%".
        if (array[ii] != '%') {
          buffer.append("" + array[ii++]);
        }

        // find the subsequent data definitions.
        else {
          // A marker is "%" then a decimal count then one type letter, e.g. "%3i" prints the next
          // three values as ints. Without digits or a type letter the lookup fails and the
          // original text is returned unchanged.
          Vector find = find(array, ii + 1);
          int idx = Integer.parseInt((String) find.get(0));
          int num = Integer.parseInt((String) find.get(1));
          int typ = Integer.parseInt((String) find.get(2));

          // get the data and convert to text.
          for (int jj = 0; jj < num; jj++) {
            // When not server driven the running index itself is printed, not a data value; e.g.
            // "V=%2f" from index 4 gives "V= 4.0 5.0".
            double dat = (isServerDriven) ? data[nn] : nn;
            // Every value gets a leading space except characters, so "%3c" spells a word.
            String txt = (typ == 1) ? "" : " ";
            switch (typ) {
              case 1:
                txt += (char) dat;
                break;
              case 2:
                txt += (short) dat;
                break;
              case 3:
                txt += (int) dat;
                break;
              case 4:
                txt += (float) dat;
                break;
              case 5:
                txt += dat;
                break;
            }

            // append the text.
            char[] arr = txt.toCharArray();
            for (int kk = 0; kk < arr.length; kk++) {
              buffer.append("" + arr[kk]);
            }
            nn++;
          }
          // idx points past the type letter, so scanning resumes right after the marker.
          ii = idx;
        }
      }
      parse = buffer.toString();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    return parse;
  }

  /**
   * Searches from index in the array for a data marker.
   *
   * @param array The array to search.
   * @param index The index to start and find typically the value after the "%".
   */
  private static Vector find(char[] array, int index) {
    Vector find = new Vector();
    try {
      boolean found = true;
      String num = "";
      int idx = index;
      for (int ii = index; found && ii < array.length; ii++) {
        String txt = "" + array[ii];
        found = array[ii] >= '0' && array[ii] <= '9';
        num += (found) ? txt : "";
        idx = (found) ? ii : idx;
      }
      if (!found) {
        // idx is the last digit, so idx + 1 is the type letter and idx + 2 the first character
        // after the marker. If the digits run to the end of the array, nothing is added and the
        // caller's get fails.
        find.add("" + (idx + 2));
        find.add(num);
        find.add("" + types(array[idx + 1]));
      }
    }
    catch (Exception ex) {
    }
    return find;
  }

  /**
   * Gets the type describing the data to convert.
   *
   * 1. "c" - character,
   * 2. "s" - 16 bit integer,
   * 3. "i" - 32 bit integer,
   * 4. "f" - 32 bit floating point,
   * 5. "d" - 64 bit floating point.
   *
   * @param ctype The index character of the type.
   */
  private static int types(char ctype) {
    int type = 0;
    char[] types = new char[] {'c', 's', 'i', 'f', 'd'};
    boolean found = false;
    for (int ii = 0; ii < types.length; ii++) {
      found = ("" + ctype).equals("" + types[ii]);
      // Codes 1 to 5 follow the switch in parseData; any other letter gives 0, which prints only a
      // space per value.
      type = (found) ? ii + 1 : type;
    }
    return type;
  }

  /**
   * Make sure the bytes have an even size.
   *
   * @param bytes The bytes to fix.
   */
  private static byte[] pad(byte[] bytes) {
    boolean doPad = (bytes != null && bytes.length % 2 == 1);
    byte[] padded = bytes;

    // pad with a zero as the last byte.
    if (doPad) {
      // The new last byte is 0 by Java array defaults; null or even-sized input is returned as is.
      padded = new byte[bytes.length + 1];
      for (int ii = 0; ii < bytes.length; ii++) {
        padded[ii] = bytes[ii];
      }
    }
    return padded;
  }

  /**
   * Sets the User Input properties.
   *
   * @param display The end-user display.
   * @param job The job handle.
   */
  public static void setUserInputs(FsmDisplay display, Object job) {
    try {
      // get any altered user inputs.
      for (int ii = 0; ii < display.getNinputs(); ii++) {
        FsmDisplay.UserInput input = display.getUserInput(ii);

        // send the command only if the unused array has a 1.
        if (input.getUnused()[0] == 1) {
          boolean isZero = true;
          double[] data = (double[]) input.getWidgits().get(0);

          // if any non 0 exists send.
          for (int jj = 0; isZero && data != null && jj < data.length; jj++) {
            isZero = (data[jj] == 0.0);
          }
          if (!isZero) {
            try {
              input.setData(data);
              // A failed send is ignored so the remaining inputs are still sent.
              input.send(job);
            }
            catch (Exception ex1) {
            }
          }
        }
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * XmlRpc holder.
   */
  public static class XmlRpc {
    /**
     * The position in this list is the type code used by find and object; markers are matched
     * against lowercased text, so these entries must stay lowercase.
     */
    public static String[] TYPES = new String[] {"byte", "short", "int", "float", "double", "char[]", "short[]", "int[]", "float[]", "double[]", "string", "byte()[]", "short()[]", "integer()[]", "float()[]", "double()[]", "string[]"};
    public int typecode = 1;
    public int[] unused = new int[16];
    public int type = 0;
    public int nRows = 1;
    public int nCols = 1;
    public int offset = 0;
    public int nValues = 0;
    public String url = "xmlrpc.example/xmlrpc/Accelerator";
    public String function = "getReading";
    public String inputs = "<<#String#>>M:OUTTMP";

    /**
     * Constructs an XmlRpc object.
     */
    public XmlRpc(int type) {
      this.type = type;
    }

    /**
     * Compresses the Xmlrpc.
     */
    public double[] compress() {

      // convert to characters.
      char[][] values = new char[][] {url.toCharArray(), function.toCharArray(), inputs.toCharArray()};

      // create and compress.
      double[] data = new double[values[0].length + values[1].length + values[2].length + 25];
      // Layout: 0 type, 1 rows, 2 columns, 3 offset, 4 value count, 5 type code, 6 to 21 the
      // unused words, then url, function and inputs, each as its length followed by its
      // characters. That is 22 header words plus 3 lengths, hence the extra 25; a 3 char url, 2
      // char function and 1 char input give 31 values.
      data[0] = type;
      data[1] = nRows;
      data[2] = nCols;
      data[3] = offset;
      data[4] = nValues;
      data[5] = typecode;
      for (int ii = 0; ii < 16; ii++) {
        data[ii + 6] = unused[ii];
      }

      // count for the data.
      int nn = 22;
      for (int ii = 0; ii < values.length; ii++) {
        data[nn++] = values[ii].length;
        for (int jj = 0; jj < values[ii].length; jj++) {
          data[nn++] = values[ii][jj];
        }
      }
      return data;
    }

    /**
     * Expands from an original compression.  See Method
     * compress.
     *
     * @param data The data to expand from.
     * @param index The offset in the data to start.
     */
    public int expand(double[] data, int index) {

      // get header.
      typecode = (int) data[index++];
      for (int ii = 0; ii < 16; ii++) {
        unused[ii] = (int) data[index++];
      }
      type = (int) data[index++];
      nRows = (int) data[index++];
      nCols = (int) data[index++];
      offset = (int) data[index++];
      nValues = (int) data[index++];

      // get url.
      int len = (int) data[index++];
      char[] array = new char[len];
      for (int ii = 0; ii < len; ii++) {
        array[ii] = (char) data[index++];
      }
      url = new String(array);

      // get function
      len = (int) data[index++];
      array = new char[len];
      for (int ii = 0; ii < len; ii++) {
        array[ii] = (char) data[index++];
      }
      function = new String(array);

      // get inputs.
      len = (int) data[index++];
      array = new char[len];
      for (int ii = 0; ii < len; ii++) {
        array[ii] = (char) data[index++];
      }
      inputs = new String(array);
      return index;
    }

    /**
     * Converts the xmlrpc to text.
     */
    @Override
    public String toString() {
      return url.trim() + " " + function.trim() + " " + inputs.trim();
    }

    /**
     * Parses a string into the xml compressed form.
     *
     * @param text The XmlRpc as text.
     */
    public int parse(String text) {

      // fill in variables.
      if (text == null) {
        // With no text, the current fields are kept and only the compressed size is returned.
        return compress().length;
      }
      StringTokenizer nzer = new StringTokenizer(text, " ");
      int nn = 0;
      url = "";
      function = "";
      inputs = "";
      while (nzer.hasMoreTokens()) {
        String token = nzer.nextToken().trim();
        if (nn == 0) {
          url = token;
        }
        else if (nn == 1) {
          function = token;
        }
        else {
          // Every token after the function is joined with a trailing space, e.g. "u f a b" gives
          // inputs "a b ".
          inputs = inputs.concat(token + " ");
        }
        nn++;
      }
      return compress().length;
    }

    /**
     * Parses the text version into an xml-parsed vector of parameters.
     *
     * @param isServerDriven Flag for whether to use the data (if true) or the offset (if ! true).
     * @param offset The offset to get data from.
     * @param data The data to use if isServerDriven is true (else ignore).
     */
    public Vector parseXmlRpc(boolean isServerDriven, int offset, double[] data) {
      // Data markers are substituted and the fields reparsed before splitting, so inputs holds the
      // final text.
      parse(FsmDefinitions.parseData(isServerDriven, toString(), offset, data));
      Vector input = new Vector();
      try {
        String text = new String(inputs);
        int[] index = new int[] {-1, -1, -1};
        boolean isEnded = false;
        while (!isEnded) {

          // find the new entry.
          int[] find = find(text);

          // found new entry and its first.
          if (find[0] >= 0 && index[0] == -1) {
            index[0] = find[0];
            index[1] = find[1];
            index[2] = find[2];
            text = text.substring(find[1]);
          }

          // found new entry and subsequent, so add the last entry.
          else if (find[0] >= 0) {
            // find works on the remaining text, so its positions are shifted by index[1] to
            // address inputs; a parameter is everything between the end of one marker and the
            // start of the next. "<<#int#>>5 <<#string#>>a b" yields 5 and "a b".
            String param = inputs.substring(index[1], index[1] + find[0]);
            input.add(objects(index[2], param));
            index[0] = index[1] + find[0];
            index[1] += find[1];
            index[2] = find[2];
            text = text.substring(find[1]);
          }

          // no new entry, so end.
          else if (index[0] == -1) {
            isEnded = true;
          }

          // no new entry but prior, so end.
          else {
            isEnded = true;
            String param = inputs.substring(index[1]);
            input.add(objects(index[2], param));
          }
        }
      }
      catch (Exception ex) {
        // A conversion failure ends parsing; the parameters collected so far are still returned.
        ex.printStackTrace();
      }
      return input;
    }

    /**
     * Finds the type of input.
     *
     * @param text The String to search.
     */
    private int[] find(String text) {
      int[] index = new int[] {-1, -1, -1};
      for (int ii = 0; ii < TYPES.length; ii++) {
        String type = "<<#" + TYPES[ii] + "#>>";
        int idx = text.toLowerCase().indexOf(type);
        // The earliest marker in the text wins, whatever its order in TYPES.
        if (idx >= 0 && (index[0] == -1 || idx < index[0])) {
          index[0] = idx;
          index[1] = index[0] + type.length();
          index[2] = ii;
        }
      }
      return index;
    }

    /**
     * Converts the inputs into an object.
     *
     * @param type The data type that is associated with the inputs
     * @param text The data as text.
     */
    private Object objects(int type, String text) {
      StringTokenizer nzer = new StringTokenizer(text, " ");
      Object[] objs = new Object[nzer.countTokens()];
      int ii = 0;
      while (nzer.hasMoreTokens()) {
        String token = nzer.nextToken().trim();
        objs[ii] = object(type, token);
        ii++;
      }

      // return the sub-objects.
      Object obj = (type == 10) ? "" : null;
      for (int ii1 = 0; type == 10 && ii1 < objs.length; ii1++) {
        String add = (ii1 < objs.length - 1) ? " " : "";
        obj = (String) obj + (String) objs[ii1] + add;
      }
      // Strings come back as the raw text; a single scalar token comes back as its value, anything
      // else as an array, so an empty scalar parameter gives an empty array.
      return (type == 10) ? text : ((objs.length == 1 && type < 5) ? objs[0] : objs);
    }

    /**
     * Converts a text value into an object of the given type.
     *
     * @param type The data type that is associated with the inputs
     * @param text The data as text.
     */
    private Object object(int type, String text) {
      Object object = new Object();
      switch (type) {
        // scalars.

        case 5:
        case 0:
          object = new Byte(text).byteValue();
          break;
        case 6:
        case 1:
          object = new Short(text).shortValue();
          break;
        case 7:
        case 2:
          object = new Integer(text).intValue();
          break;
        case 8:
        case 3:
          object = new Float(text).floatValue();
          break;
        case 9:
        case 4:
          object = new Double(text).doubleValue();
          break;

        // strings.

        case 10:
          object = new String(text);
          break;

        // arrays.

        case 11:
          object = new Byte(text);
          break;
        case 12:
          object = new Short(text);
          break;
        case 13:
          object = new Integer(text);
          break;
        case 14:
          object = new Float(text);
          break;
        case 15:
          object = new Double(text);
          break;
      }
      return object;
    }

    /**
     * Converts an XmlRpc to its paramer types and values.
     *
     * @return The list of pairs (type code plus parameter text).
     */
    public Vector query() {
      // Like parseXmlRpc but without data substitution or conversion: each entry is {type code as
      // text, raw parameter text}.
      Vector query = new Vector();
      try {
        String text = new String(inputs);
        int[] index = new int[] {-1, -1, -1};
        boolean isEnded = false;
        while (!isEnded) {

          // find the new entry.
          int[] find = find(text);

          // found new entry and its first.
          if (find[0] >= 0 && index[0] == -1) {
            index[0] = find[0];
            index[1] = find[1];
            index[2] = find[2];
            text = text.substring(find[1]);
          }

          // found new entry and subsequent, so add the last entry.
          else if (find[0] >= 0) {
            String param = inputs.substring(index[1], index[1] + find[0]);
            String[] add = new String[] {"" + index[2], param};
            query.add(add);
            index[0] = index[1] + find[0];
            index[1] += find[1];
            index[2] = find[2];
            text = text.substring(find[1]);
          }

          // no new entry, so end.
          else if (index[0] == -1) {
            isEnded = true;
          }

          // no new entry but prior, so end.
          else {
            isEnded = true;
            String param = inputs.substring(index[1]);
            String[] add = new String[] {"" + index[2], param};
            query.add(add);
          }
        }
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
      return query;
    }

    /**
     * Converts an Object result into a double array.
     *
     * @param result The Xmlrpc result.
     */
    public static double[] data(Object result) {
      return Conversions.convertObjectToDoubles(result);
    }

  }

}
