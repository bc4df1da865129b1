/*
 * Builds the composite device string for a consolidator client and wraps it in a
 * CompositeByteArrayItem. The equation is split on commas, plus signs, spaces, tabs and newlines.
 * getNItems counts those tokens and getLenPerDev divides the total length among them.
 * buildFamString then emits each token with the offset and its share of the length, joined by '+'.
 * Exactly three tokens is a special case that shares the length in 9, 9 and 4 units out of 22.
 */
package gov.velvetro.controls.daq.oac.clients.consad;

import gov.velvetro.controls.daq.items.CompositeByteArrayItem;
import gov.velvetro.controls.daq.items.DaqDataItem;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.oac.clientAbstracts.ConsolidatorClient;

import java.util.StringTokenizer;

public class Consad extends ConsolidatorClient
{
  static boolean classBugs = false;
  static final int MI_TOTAL_GAS_HOUSES = 22;
  static final int MI_1_GAS_HOUSES     = 9;
  static final int MI_2_GAS_HOUSES     = 9;
  static final int MI_3_GAS_HOUSES     = 4;
  static final String wordSeparator    = ",+ \t\n";


  public Consad()
  {
    super(OpenAccessHost.getClient("Consad"));
  }

  public static Consad getConsad()
  {
    return new Consad();
  }

  public int getLenPerDev(int length, int nItems)
  {
    int retval;

    // With three items the length is cut into MI_TOTAL_GAS_HOUSES units: length 44 gives 2 per
    // unit, which buildFamString scales to 18, 18 and 8. Otherwise it is an even split that
    // truncates, so 45 over 2 gives 22. An nItems of 0 makes the division throw
    // ArithmeticException.
    if (nItems == 3) {retval = length / MI_TOTAL_GAS_HOUSES;}
    else             {retval = length / nItems;}
    return retval;
  }

  public int getNItems(String equation)
  {
    // Uses the same separators as buildFamString, so the count agrees with the tokens it will
    // emit; an empty or all-separator equation gives 0.
    StringTokenizer st = new StringTokenizer(equation, wordSeparator);
    return st.countTokens();
  }

  public boolean checkLenPerDev(int lenPerDev, int length, int nItems)
  {
    boolean status = false;
    // True means the per-device length is zero or negative; for example, length 10 in the
    // three-item case gives 10 / 22 = 0.
    if (lenPerDev <= 0)
    {
      status = true;
    }
    return status;
  }

  public DaqDataItem createCompoundItem(String finder, String equation,
           int length, int lenPerDev, int offset, int pi)
  {
    DaqDataItem theItem;
    String valueString =
      buildFamString(finder, equation, length, lenPerDev, offset, pi);
    if (classBugs)
    {
      System.out.println("  CONSAD     Pool Update found " + valueString);
    }
    theItem = new CompositeByteArrayItem(valueString, pi, false);
    ((CompositeByteArrayItem)theItem).setNoErrors(true);
    return theItem;
  }

  String buildFamString(String devName, String otherDevs, int length,
                        int lenPerDev, int offset, int pi)
  {
    int rownum;
    StringTokenizer st = new StringTokenizer(otherDevs, wordSeparator);
    rownum = 0;

    // The result starts with the prefix from nameIdStringPart followed by '='.
    StringBuffer famString = new StringBuffer(nameIdStringPart(devName,
      length, offset, pi)
      + "=");
    int nItems = st.countTokens();
    int assignedLenPerDev = 0;
    while (st.hasMoreTokens())
    {
      String each = st.nextToken();
      // '+' goes before every token but the first; because '+' is also a separator, it never
      // appears inside a token.
      if (rownum > 0)
      {
        famString.append("+");
      }
      rownum++;

      if (nItems == 3)
      {
        if (rownum == 1)
        {
          assignedLenPerDev = lenPerDev * MI_1_GAS_HOUSES;
        }
        else if (rownum == 2)
        {
          assignedLenPerDev = lenPerDev * MI_2_GAS_HOUSES;
        }
        else if (rownum == 3)
        {
          assignedLenPerDev = lenPerDev * MI_3_GAS_HOUSES;
        }
      }
      else
      {
        assignedLenPerDev = lenPerDev;
      }

      // A token with a ':' at index 2 or later is copied unchanged; 'G:ABC', whose colon is at
      // index 1, still gets ':offset:len' added.
      if(each.indexOf(':', 2) >= 0)
        famString.append(each);
      else
        famString.append(each + ":" + offset + ":" + assignedLenPerDev);
    }

    if (classBugs) {System.out.println("CONSAD built string " + famString);}
    return famString.toString();
  }

  public String getResetDeviceName()
  {
    return "U:O74RST";
  }

  public String toString()
  {
    return "Consad ";
  }

  public boolean offsetsAreDistributed ()
  {
    return true;
  }

  public static void setClassBugs(boolean onOff) {classBugs = onOff;}
  public static boolean isClassBugs() {return classBugs;}
}
