package gov.velvetro.controls.applications.D80.beans;

import gov.velvetro.controls.applications.D80.D80Bean;
import gov.velvetro.controls.applications.D80.DeviceProperty;
import gov.velvetro.controls.applications.D80.DeviceToolManager;
import gov.velvetro.controls.applications.D80.UnitDevice;
import gov.velvetro.controls.daq.scaling.BasicStatus;
import gov.velvetro.controls.daq.scaling.BasicStatusScaling;

import java.awt.Color;

/**
 * Status property view for one device. Every displayed value is kept as a ready-to-insert HTML
 * fragment, and "&nbsp;" marks an empty cell.
 */
public class Status_Bean extends D80Bean {

  public Status_Bean() {
  }

  public Status_Bean(UnitDevice unitDevice) {
    this();
    dumpDevice(unitDevice);
  }

  /** This method is the main to fill up the bean
   *  up to use this bean in another java class. It fills all the information from PDB table and
   *  extern objects to the variables declared in this bean */
  // ---------------------------------------------------------------------------------
  protected void dumpProperty(UnitDevice unitDevice) {
  // ---------------------------------------------------------------------------------
    clearValues();

    if (unitDevice == null) {
      return;
    }

    // property index 4 is the status property
    theProperty = unitDevice.getTheProperty(4);

    // Without a status property, only these two headers carry text and every other cell stays
    // blank.
    if (theProperty == null) {
      blockInfo = "No such property exists.";
      pdbInfo = "No status PDB entry for this device.";
      return;
    }

    changeSsdn(theProperty.getSsdn());

    dataSize = theProperty.getDefaultSize();
    maxArraySize = theProperty.getSize();
    atomicSize = theProperty.getAtomicSize();
    ftd = DeviceToolManager.getFtdFormat(theProperty.getFtd());
    // The addressing mode number is shown in decimal, unlike the masks, crate and slot.
    addrMode = String.valueOf(theProperty.getAddressingMode());

    // Left-padding source for the mask strings: substring(0, 8 - len) takes as many zeros as the
    // hex text lacks, so mask 0x1F gives "1F" and then "0000001F". Integer.toHexString never
    // returns more than 8 digits, so the index cannot go negative; a negative mask already has 8
    // digits and gets no zeros.
    String str = "0000000000000000";      // used in code with substring method to add 0 to left of string so strings are 8 digits

    if (theProperty.getPdb() != null) {

      // The cast assumes the status property's PDB is BasicStatusScaling; any other type throws
      // ClassCastException.
      BasicStatusScaling pdb = (BasicStatusScaling) theProperty.getPdb();

      pdbChar = pdb.getPdbChars();
      pdbColor = pdb.getPdbColor();

      /** The following code get all the atributes and characters and colors that they are defined */

      String aux = "";

      // Indexes 0 to 3 of getDefined, getMasks, getInverted, pdbChar and pdbColor are On, Ready,
      // Remote and Polarity, and index 4 of getDefined is Ramp. When a flag is unset, only attr1
      // gets NO_ATTRIBUTE; attr2 and the character cell keep the blank from clearValues.
      if( pdb.getDefined()[0] ) {
        aux = Integer.toHexString(pdb.getMasks()[0]).toUpperCase();                 // Get hex value in a String of On attribute
        onAttr1 = str.substring(0, 8 - aux.length()) + aux;                         // Add 0 so string is 8 digits long
        onAttr2 = pdb.getInverted()[0] ? "I" : "N";                                 // I = Inverted and N = Not Inverted
        String onChar1 = pdbChar[0][0]; String onChar2 = pdbChar[0][1];             // Get the On and Off characters
        Color onColor1 = pdbColor[0][0]; Color onColor2 = pdbColor[0][1];           // Get the On and Off colors
        onChar = setColorString(onChar1, onChar2, onColor1, onColor2);              // Add On and Off chars together and adjust color
      } else {
        onAttr1 = NO_ATTRIBUTE;
      }

      if( pdb.getDefined()[1] ) {
        aux = Integer.toHexString(pdb.getMasks()[1]).toUpperCase();                 // Get hex value in a String of Ready attribute
        readyAttr1 = str.substring(0, 8 - aux.length()) + aux;                      // Add 0 so string is 8 digits long
        readyAttr2 = pdb.getInverted()[1] ? "I" : "N";                              // I = Inverted and N = Not Inverted
        String readyChar1 = pdbChar[1][0]; String readyChar2 = pdbChar[1][1];       // Get the Ready and Tripped characters
        Color readyColor1 = pdbColor[1][0]; Color readyColor2 = pdbColor[1][1];     // Get the Ready and Tripped colors
        readyChar = setColorString(readyChar1, readyChar2, readyColor1, readyColor2);   // Add Ready and Tripped chars together and adjust color
      } else {
        readyAttr1 = NO_ATTRIBUTE;
      }

      if( pdb.getDefined()[2] ) {
        aux = Integer.toHexString(pdb.getMasks()[2]).toUpperCase();                 // Get hex value in a String of Remote atttribute
        remoteAttr1 = str.substring(0, 8 - aux.length()) + aux;                     // Add 0 so string is 8 digits long
        remoteAttr2 = pdb.getInverted()[2] ? "I" : "N";                             // I = Inverted and N = Not Inverted
        String remoteChar1 = pdbChar[2][0]; String remoteChar2 = pdbChar[2][1];     // Get the Remote and Local characters
        Color remoteColor1 = pdbColor[2][0]; Color remoteColor2 = pdbColor[2][1];   // Get the Remote and Local colors
        remoteChar = setColorString(remoteChar1, remoteChar2, remoteColor1, remoteColor2);  // Add Remote and Local chars together and adjust color
      } else {
        remoteAttr1 = NO_ATTRIBUTE;
      }

      if( pdb.getDefined()[3] ) {
        aux = Integer.toHexString(pdb.getMasks()[3]).toUpperCase();                 // Get hex value in a String of Polarity atttribute
        polarityAttr1 = str.substring(0, 8 - aux.length()) + aux;                   // Add 0 so string is 8 digits long
        polarityAttr2 = pdb.getInverted()[3] ? "I" : "N";                           // I = Inverted and N = Not Inverted
        String posChar1 = pdbChar[3][0]; String posChar2 = pdbChar[3][1];           // Get the Pos and Neg characters
        Color posColor1 = pdbColor[3][0]; Color posColor2 = pdbColor[3][1];         // Get the Pos and Neg colors
        posChar = setColorString(posChar1, posChar2, posColor1, posColor2);         // Add Pos and Neg chars together and adjust color
      } else {
        polarityAttr1 = NO_ATTRIBUTE;
      }

      dataLength = pdb.getInputDataLength();

      if( pdb.getDefined()[4] ) {
        rampAttr = "Yes";
      } else {
        rampAttr = "No";
      }

      // A crate of -1 leaves crate and slot blank. Otherwise both are shown as upper-case hex,
      // e.g. crate 26 becomes "1A".
      if( theProperty.getWhatDb().getCrate() != -1 ) {
        crate = Integer.toHexString(theProperty.getWhatDb().getCrate()).toUpperCase();
        slot = Integer.toHexString(theProperty.getWhatDb().getSlot()).toUpperCase();
      }
    }   // if( theProperty.getPdb() != null)
    else {
      // pdbChar and pdbColor keep whatever was loaded before, since only the branch above assigns
      // them.
      pdbInfo = "No status PDB entry for this device.";
    }

  }   // void dumpProperty(UnitDevice unitDevice)


  /** This method displays the character size and color given the hex value and turns the
   *  color to RGB */
  // ---------------------------------------------------------------------------
  public String setColorString(String str1, String str2, Color color1, Color color2) {
  // ---------------------------------------------------------------------------
    String rgbVal = "000000";
    // darker() is applied before masking, and the 0xffffff mask drops the alpha byte.
    // Color(0,0,255) darkens to (0,0,178), giving "b2", which is padded to "0000b2". Unlike
    // setStatusText, the digits here stay lower case.
    String strRgb1 = Integer.toHexString(color1.darker().getRGB() & 0xffffff);    // Get an RGB value of Color turned to hex string
    String strRgb2 = Integer.toHexString(color2.darker().getRGB() & 0xffffff);    // Get an RGB value of Color turned to hex string

    /** Add 0's to have 6 digits */
    strRgb1 = rgbVal.substring(strRgb1.length()) + strRgb1;
    strRgb2 = rgbVal.substring(strRgb2.length()) + strRgb2;

    // str2 comes before str1, so the second character and colour of each pair print first. Null
    // colours throw on darker().
    String returnStr =
            "<b>" +
            "<font color=\"#" + strRgb2 + "\">" + str2 + "</font>" +
            "<font color=\"#" + strRgb1 + "\">" + str1 + "</font>" +
            "</b>";

    return returnStr;

  }


  /** Clears all fields in the datasheet whenethere is no device associated with it
  or the status is no possible */
  // ---------------------------------------------------------------------------------
  protected void clearValues() {
  // ---------------------------------------------------------------------------------
    blockInfo = "&nbsp;";
    // Numeric fields reset to 0 and text fields to "&nbsp;", matching the field initialisers.
    dataSize = 0;
    maxArraySize = 0;
    atomicSize = 0;
    ftd = "&nbsp;";
    addrMode = "&nbsp;";
    rawStatus = "&nbsp;";
    statusText = "&nbsp;";
    on = "&nbsp;";
    remote = "&nbsp;";
    ready = "&nbsp;";
    positive = "&nbsp;";
    ramp = "&nbsp;";
    pdbInfo = "&nbsp;";
    onAttr1 = "&nbsp;";
    onAttr2 = "&nbsp;";
    readyAttr1 = "&nbsp;";
    readyAttr2 = "&nbsp;";
    remoteAttr1 = "&nbsp;";
    remoteAttr2 = "&nbsp;";
    polarityAttr1 = "&nbsp;";
    polarityAttr2 = "&nbsp;";
    dataLength = 0;
    rampAttr = "&nbsp;";
    onChar = "&nbsp;";
    readyChar = "&nbsp;";
    remoteChar = "&nbsp;";
    posChar = "&nbsp;";
    crate = "&nbsp;";
    slot = "&nbsp;";
    ssdn = "&nbsp;";
  }


  /** Getter to get all the information from the DB table and set as variables
  *  that will later be returned to be used in a JSP web page */
  // ---------------------------------------------------------------------------------
  public String getBlockInfo() { return blockInfo; }
  public int getDataSize() { return dataSize; }
  public int getMaxArraySize() {return maxArraySize; }
  public int getAtomicSize() { return atomicSize; }
  public String getFtd() { return ftd; }
  public String getAddrMode() { return addrMode; }
  public String getRawStatus() { return rawStatus; }
  public String getStatusText() { return statusText; }
  public String getOn() { return on; }
  public String getRemote() { return remote; }
  public String getReady() { return ready; }
  public String getPositive() { return positive; }
  public String getRamp() { return ramp; }
  public String getPdbInfo() { return pdbInfo; }
  public String getOnAttr1() { return onAttr1; }
  public String getOnAttr2() { return onAttr2; }
  public String getReadyAttr1() { return readyAttr1; }
  public String getReadyAttr2() { return readyAttr2; }
  public String getRemoteAttr1() { return remoteAttr1; }
  public String getRemoteAttr2() { return remoteAttr2; }
  public String getPolarityAttr1() { return polarityAttr1; }
  public String getPolarityAttr2() { return polarityAttr2; }
  public int getDataLength() { return dataLength; }
  public String getRampAttr() { return rampAttr; }
  public String getOnChar() { return onChar; }
  public String getReadyChar() { return readyChar; }
  public String getRemoteChar() { return remoteChar; }
  public String getPosChar() { return posChar; }
  public String getCrate() { return crate; }
  public String getSlot() { return slot; }

  /** All this setters allow online changes in the JSP file
  or in any calling java class (servlet) */
  //-----------------------------------------------------------------------------------
  public void setBlockInfo(String block_info) { blockInfo = block_info; }
  public void setDataSize(int data_size) { dataSize = data_size; }
  public void setMaxArraySize(int max_array_size) { maxArraySize = max_array_size; }
  public void setAtomicSize(int atomic_size) { atomicSize = atomic_size; }
  public void setFtd(String ftd) { this.ftd = ftd; }
  public void setAddrMode(String addr_mode) { addrMode = addr_mode; }
  public void setRawStatus(String raw_status) { rawStatus = raw_status; }

  /** Change the status text pass when calling the page from a JSP file (ex. Status.jsp) */
  //-----------------------------------------------------------------------------------
  public void setStatusText(String status_text) {

    // A null status_text throws on trim(). When the text is blank, or no PDB character table has
    // been loaded, the cell gets a non-breaking space.
    if( status_text.trim().equals("") || pdbChar == null || pdbColor == null ) {
      statusText = "&nbsp;";
      return;
    }

    statusText = "";
    String aux = ""; String prevChar = ""; String str = "000000";

    /** The following code looks for each character and gives it its color and a bigger font size */
    for(int i = 0; i < status_text.length(); i++) {
      // pdbChar rows are attribute pairs, and each row must hold at least two entries for k = 0
      // and 1.
      for(int j = 0; j < pdbChar.length; j++) {
        for(int k = 0; k < 2; k++) {
          if(pdbChar[j][k].equals(status_text.substring(i, i+1))) {
            // Same colour rule as setColorString: darker, alpha masked off, padded to 6 digits,
            // but upper case here.
            aux = Integer.toHexString(pdbColor[j][k].darker().getRGB() & 0xffffff).toUpperCase();
            aux = str.substring(aux.length()) + aux;
            prevChar = "<font color=\"#" + aux + "\" size=4>";
            statusText = statusText + prevChar + status_text.substring(i, i+1) + "</font>";
            // Setting j to pdbChar.length ends the row loop once this break leaves the column
            // loop, so only the first matching pdbChar entry colours a character. Characters that
            // match no entry are dropped from statusText.
            k = 3; j = pdbChar.length; break;
          }
        }
      }
    }
  }

  /** Checks if the on attribute is defined */
  //-----------------------------------------------------------------------------------
  public void setOn(String on_var) {
    // A blank value becomes a non-breaking space so the table cell still renders; null throws on
    // trim().
    if( on_var.trim().equals("") ) { on = "&nbsp;"; return; }
    on = on_var;
  }

  /** Checks if the remote attribute is defined */
  //-----------------------------------------------------------------------------------
  public void setRemote(String remote_var) {
    // Same blank-to-space rule as setOn; null throws.
    if( remote_var.trim().equals("") ) { remote = "&nbsp;"; return; }
    remote = remote_var;
   }

  /** Checks if the ready attribute is defined */
  //-----------------------------------------------------------------------------------
  public void setReady(String ready_var) {
    // Same blank-to-space rule as setOn; null throws.
    if( ready_var.trim().equals("") ) { ready = "&nbsp;"; return; }
    ready = ready_var;
  }

  /** Checks if the positive attribute is defined */
  //-----------------------------------------------------------------------------------
  public void setPositive(String pos_var) {
    // Same blank-to-space rule as setOn; null throws.
    if( pos_var.trim().equals("") ) { positive = "&nbsp;"; return; }
    positive = pos_var;
  }

  /** Checks if the ramp attribute is defined */
  //-----------------------------------------------------------------------------------
  public void setRamp(String ramp_var) {
    // Same blank-to-space rule as setOn; null throws.
    if( ramp_var.trim().equals("") ) { ramp = "&nbsp;"; return; }
    ramp = ramp_var;
  }

  /** Setter to change the  assigned to the properties in the PDB */
  //-----------------------------------------------------------------------------------
  public void setPdbInfo(String pdb_info) { pdbInfo = pdb_info; }
  public void setOnAttr1(String on_attr1) { onAttr1 = on_attr1; }
  public void setOnAttr2(String on_attr2) { onAttr2 = on_attr2; }
  public void setReadyAttr1(String ready_attr1) { readyAttr1 = ready_attr1; }
  public void setReadyAttr2(String ready_attr2) { readyAttr2 = ready_attr2; }
  public void setRemoteAttr1(String remote_attr1) { remoteAttr1 = remote_attr1; }
  public void setRemoteAttr2(String remote_attr2) { remoteAttr2 = remote_attr2; }
  public void setPolarityAttr1(String pos_attr1) { polarityAttr1 = pos_attr1; }
  public void setPolarityAttr2(String pos_attr2) { polarityAttr2 = pos_attr2; }
  public void setDataLength(int data_length) { dataLength = data_length; }
  public void setRampAttr(String ramp_attr) { rampAttr = ramp_attr; }
  public void setOnChar(String on_char) { onChar = on_char; }
  public void setReadyChar(String ready_char) { readyChar = ready_char; }
  public void setRemoteChar(String remote_char) { remoteChar = remote_char; }
  public void setPosChar(String pos_char) { posChar = pos_char; }
  public void setCrate(String crate) { this.crate = crate; }
  public void setSlot(String slot) { this.slot = slot; }

  /** Returns the status property saved in the bean */
  //-------------------------------------------------------------------------
  public DeviceProperty getTheProperty() { return theProperty; }
  //-------------------------------------------------------------------------

  /**
   *
   * @return html-formatted representation suitable for inclusion into JSP page
   */
  //------------------------------------------------------------------
  public String getHtml(boolean printable) {
  //------------------------------------------------------------------
  StringBuffer html = new StringBuffer();

  // The printable variant removes cell padding and spacing, and each of the three tables repeats
  // the same choice.
  if (!printable) {
   html.append("<table bgcolor=\"#FFFFCC\" WIDTH=\"100%\">\n");
  }
  else {
   html.append("<table bgcolor=\"#FFFFCC\" WIDTH=\"100%\" cellpadding=\"0\" cellspacing=\"0\">\n");

  }

   html.append("    <tr>\n");
   html.append("        <th CLASS=\"DataColumn1\" COLSPAN=1>Status Block</th>\n");
   // Field values go into the markup unescaped, because onChar, readyChar, remoteChar, posChar and
   // statusText already hold font tags.
   html.append("        <th CLASS=\"DataColumn3\" COLSPAN=5>" + blockInfo + "</th>\n");
   html.append("    </tr>\n");
   html.append("    <tr>\n");
   html.append("        <td CLASS=\"Label\" WIDTH=\"20%\">SSDN</td>\n");
   html.append("        <td CLASS=\"Data\" WIDTH=\"54%\" COLSPAN=3>" + ssdn + "</td>\n");
   html.append("        <td WIDTH=\"20%\">&nbsp;</td>\n");
    html.append("        <td WIDTH=\"13%\">&nbsp;</td>\n");
   html.append("    </tr>\n");
   html.append("    <tr>\n");
   html.append("        <td CLASS=\"Label\">Default Size</td>\n");
   html.append("        <td CLASS=\"Data\" WIDTH=\"13%\">" + dataSize + "</td>\n");
   html.append("        <td CLASS=\"Label\" WIDTH=\"21%\">Maximum Array Size</td>\n");
   html.append("        <td CLASS=\"Data\" WIDTH=\"13%\">" + maxArraySize + "</td>\n");
   html.append("        <td CLASS=\"Label\">Atomic Size</td>\n");
   html.append("        <td CLASS=\"Data\">" + atomicSize + "</td>\n");
   html.append("    </tr>\n");
   html.append("    <tr>\n");
   html.append("        <td CLASS=\"Label\">FTD</td>\n");
   html.append("        <td CLASS=\"Data\">" + ftd + "</td>\n");
   html.append("        <td CLASS=\"Label\">Address Mode</td>\n");
   html.append("        <td CLASS=\"Data\">" + addrMode + "</td>\n");
   html.append("        <td>&nbsp;</td>\n");
    html.append("        <td>&nbsp;</td>\n");
   html.append("    </tr>\n");
   html.append("    <tr>\n");
   html.append("        <td CLASS=\"Label\">Raw Status</td>\n");
   html.append("        <td CLASS=\"Data\">" + rawStatus + "</td>\n");
   html.append("        <td CLASS=\"Label\">Status Text</td>\n");
   html.append("        <td CLASS=\"Data\">" + statusText + "</td>\n");
   html.append("        <td>&nbsp;</td>\n");
    html.append("        <td>&nbsp;</td>\n");
   html.append("    </tr>\n");
   html.append("</table>\n");

   if( !printable ) {
    html.append("<table bgcolor=\"#FFFFCC\" WIDTH=\"100%\">\n");
   }
  else {
    html.append("<table bgcolor=\"#FFFFCC\" WIDTH=\"100%\" cellpadding=\"0\" cellspacing=\"0\">\n");
   }

   html.append("    <tr>\n");
   html.append("        <td CLASS=\"Label\" WIDTH=\"10%\">On</td>\n");
   html.append("        <td CLASS=\"Data\" WIDTH=\"10%\">" + on + "</td>\n");
   html.append("        <td CLASS=\"Label\" WIDTH=\"10%\">Ready</td>\n");
   html.append("        <td CLASS=\"Data\" WIDTH=\"10%\">" + ready + "</td>\n");
   html.append("        <td CLASS=\"Label\" WIDTH=\"10%\">Remote</td>\n");
   html.append("        <td CLASS=\"Data\" WIDTH=\"10%\">" + remote + "</td>\n");
   html.append("        <td CLASS=\"Label\" WIDTH=\"10%\">Positive</td>\n");
   html.append("        <td CLASS=\"Data\" WIDTH=\"10%\">" + positive + "</td>\n");
   html.append("        <td CLASS=\"Label\" WIDTH=\"10%\">Ramp</td>\n");
   html.append("        <td CLASS=\"Data\" WIDTH=\"10%\">" + ramp + "</td>\n");
   html.append("    </tr>\n");
   html.append("</table>\n");

   if( !printable ) {
    html.append("<table bgcolor=\"#FFFFCC\" WIDTH=\"100%\">\n");
   }
  else {
    html.append("<table bgcolor=\"#FFFFCC\" WIDTH=\"100%\" cellpadding=\"0\" cellspacing=\"0\">\n");
   }

   html.append("    <tr>\n");
   html.append("        <th CLASS=\"DataColumn1\" COLSPAN=1>Status PDB</th>\n");
   html.append("        <th CLASS=\"DataColumn3\" COLSPAN=5>" + pdbInfo + "</th>\n");
   html.append("    </tr>\n");
   html.append("    <tr>\n");
   html.append("        <td CLASS=\"Label\" WIDTH=\"27%\">On Attribute</td>\n");
   html.append("        <td CLASS=\"Data\" WIDTH=\"20%\">" + onAttr1 + "</td>\n");
   html.append("        <td CLASS=\"Data\" WIDTH=\"3%\">" + onAttr2 + "</td>\n");
   html.append("        <td CLASS=\"Label\" WIDTH=\"27%\">Ready Attibute</td>\n");
   html.append("        <td CLASS=\"Data\" WIDTH=\"20%\">" + readyAttr1 + "</td>\n");
   html.append("        <td CLASS=\"Data\" WIDTH=\"3%\">" + readyAttr2 + "</td>\n");
   html.append("    </tr>\n");
   html.append("    <tr>\n");
   html.append("        <td CLASS=\"Label\">Remote Attribute</td>\n");
   html.append("        <td CLASS=\"Data\">" + remoteAttr1 + "</td>\n");
   html.append("        <td CLASS=\"Data\">" + remoteAttr2 + "</td>\n");
   html.append("        <td CLASS=\"Label\">Polarity Attibute</td>\n");
   html.append("        <td CLASS=\"Data\">" + polarityAttr1 + "</td>\n");
   html.append("        <td CLASS=\"Data\">" + polarityAttr2 + "</td>\n");
   html.append("    </tr>\n");
   html.append("    <tr>\n");
   html.append("        <td CLASS=\"Label\">Input Data Length</td>\n");
   html.append("        <td CLASS=\"Data\">" + dataLength + "</td>\n");
   html.append("        <td CLASS=\"Data\">&nbsp;</td>\n");
    html.append("        <td CLASS=\"Label\">Ramp/DC Attribute</td>\n");
   html.append("        <td CLASS=\"Data\">" + rampAttr + "</td>\n");
   html.append("        <td CLASS=\"Data\">&nbsp;</td>\n");
   html.append("    </tr>\n");
   html.append("    <tr>\n");
   html.append("        <td CLASS=\"Label\">ON/OFF Character</td>\n");
   html.append("        <td CLASS=\"Data\">" + onChar + "</td>\n");
   html.append("        <td CLASS=\"Data\">&nbsp;</td>\n");
    html.append("        <td CLASS=\"Label\">READY/TRIPPED Character</td>\n");
   html.append("        <td CLASS=\"Data\">" + readyChar + "</td>\n");
   html.append("        <td CLASS=\"Data\">&nbsp;</td>\n");
   html.append("    </tr>\n");
   html.append("    <tr>\n");
   html.append("        <td CLASS=\"Label\">REMOTE/LOCAL Char</td>\n");
   html.append("        <td CLASS=\"Data\">" + remoteChar + "</td>\n");
   html.append("        <td CLASS=\"Data\">&nbsp;</td>\n");
    html.append("        <td CLASS=\"Label\">POS/NEG Char</td>\n");
   html.append("        <td CLASS=\"Data\">" + posChar + "</td>\n");
   html.append("        <td CLASS=\"Data\">&nbsp;</td>\n");
   html.append("    </tr>\n");
   html.append("    <tr>\n");
   html.append("        <td CLASS=\"Label\">Crate</td>\n");
   html.append("        <td CLASS=\"Data\">" + crate + "</td>\n");
   html.append("        <td CLASS=\"Data\">&nbsp;</td>\n");
    html.append("        <td CLASS=\"Label\">Slot</td>\n");
   html.append("        <td CLASS=\"Data\">" + slot + "</td>\n");
   html.append("        <td CLASS=\"Data\">&nbsp;</td>\n");
   html.append("    </tr>\n");

   html.append("    <tr>\n");
   // The form has no action, so the browser posts back to the page that rendered it, sending the
   // button name extendedText.
   html.append("    <form METHOD=\"POST\">\n");
   html.append("        <td COLSPAN=6 align=\"right\">\n");
   html.append("             <input TYPE=\"submit\" NAME=\"extendedText\" VALUE=\"Extended Text\">\n");
   html.append("</td>\n");
   html.append("    </form>\n");
   html.append("    </tr>\n");
   html.append("</table>\n");

   return html.toString();

  } // public String getHtml()


  /** This method gets the extended text for a device and returns the hex values
   *  as bits. This is used to display the page for extended text full of 1's and 0's */
  // ---------------------------------------------------------------------------------------
  public byte [] getExtendedBit() {
  // ---------------------------------------------------------------------------------------
    if (basicStatus == null) return null;

    // Each raw byte expands to 8 entries, least significant bit first, so the output length is 8
    // times the input length. Byte 0x05 becomes 1,0,1,0,0,0,0,0. Sign extension from the shift
    // does not matter, because only bit 0 is kept.
    byte [] in = basicStatus.getRawBytes();
    byte [] out = new byte[8*in.length];

    for(int i=0; i<in.length; i++)
    for(int j=0; j<8; j++)
      out[8*i+j] = (byte) ((in[i] >> j) & 1);

    return out;
  }

  /** Instance variables */
  private DeviceProperty theProperty;

  /**
   * Text fields start as "&nbsp;" so getHtml never emits an empty cell before any device is
   * loaded.
   */
  private String blockInfo = "&nbsp;";
 private int dataSize = 0;
 private int maxArraySize = 0;
 private int atomicSize = 0;
 private String ftd = "&nbsp;";
 private String addrMode = "&nbsp;";
 private String rawStatus = "&nbsp;";
 private String statusText = "&nbsp;";
 private String on = "&nbsp;";
 private String remote = "&nbsp;";
 private String ready = "&nbsp;";
 private String positive = "&nbsp;";
 private String ramp = "&nbsp;";
 private String pdbInfo = "&nbsp;";
 private String onAttr1 = "&nbsp;";
 private String onAttr2 = "&nbsp;";
 private String readyAttr1 = "&nbsp;";
 private String readyAttr2 = "&nbsp;";
 private String remoteAttr1 = "&nbsp;";
 private String remoteAttr2 = "&nbsp;";
 private String polarityAttr1 = "&nbsp;";
 private String polarityAttr2 = "&nbsp;";
 private int dataLength = 0;
 private String rampAttr = "&nbsp;";
 private String onChar = "&nbsp;";
 private String readyChar = "&nbsp;";
 private String remoteChar = "&nbsp;";
 private String posChar = "&nbsp;";
 private String crate = "&nbsp;";
 private String slot = "&nbsp;";

 /**
  * Indexed as [attribute][0 or 1] with the same order as the PDB masks; only dumpProperty assigns
  * these.
  */
 private String [][] pdbChar;
 private Color [][] pdbColor;

 /**
  * Shown in the first attribute column when the PDB marks that attribute as not defined.
  */
 private static String NO_ATTRIBUTE = "No Attribute";

 /**
  * Must be assigned from outside before getExtendedBit; while it is null that method returns null.
  */
 public BasicStatus basicStatus;

}
