/*
 * Fetches values for a set of keys by posting one XML request to a URL and parsing the
 * gzip-compressed XML reply with SAX. putDataWhereItBelongs writes one owner and shot block per
 * key in crefs, sends it, and then an anonymous handler tracks the current collection, device and
 * value as the reply streams in. Each parsed value becomes a TimedNumber, or an
 * ExtendedTimedNumber when extended is set, and goes to putWhereItBelongs with a key rebuilt from
 * the reply. postprocess runs on the backrefs values last.
 */
package gov.velvetro.controls.tools.functors;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

class WebSDADataGetter extends SDADataGetter {
  private URL url;

  /**
   * A malformed URL string is rethrown unchecked, so construction fails at once rather than at the
   * first request.
   */
  public WebSDADataGetter(String url) {
    super();
    try {
      this.url = new URL(url);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * A trailing "[]" is dropped and the index is rebuilt from startIdx and finishIdx. Example:
   * "X:DEV[]" with start 3 and finish 3 gives 'X:DEV[3]', finish Integer.MAX_VALUE gives 'X:DEV',
   * and start 0 with finish 4 gives 'X:DEV[0:4]'.
   */
  private void appendDN(StringBuffer sb, SDADataKey key) {
    String dn = key.devname;
    if (dn.endsWith("[]")) dn = dn.substring(0, dn.length() - 2);
    sb.append("       <device name='").append(dn);
    if (key.startIdx == key.finishIdx && key.finishIdx != Integer.MAX_VALUE)
      sb.append('[').append(key.startIdx).append("]'/>\n");
    else if (key.finishIdx == Integer.MAX_VALUE)
      sb.append("'/>\n");
    else
      sb.append('[')
          .append(key.startIdx)
          .append(':')
          .append(key.finishIdx)
          .append("]'/>\n");
  }

  /**
   * Matches a reply device name that begins with a single element index, such as "X:DEV[5]", and
   * captures the name and the index.
   */
  private static Pattern arrayElement =
      Pattern.compile("^([A-Z]:[A-Z,0-9]{1,6})\\[(\\d+)\\]");
  /**
   * Matches a whole name with a range, such as "X:DEV[2:7]"; only the part before the bracket is
   * captured.
   */
  private static Pattern arrayInterval =
      Pattern.compile("^([A-Z]:[A-Z,0-9]{1,6})\\[\\d+:\\d+\\]$");

  public void putDataWhereItBelongs(
      LMap crefs, LMap backrefs, boolean extended) {
    StringBuffer sb = new StringBuffer();
    sb.append(
        "<?xml version='1.0' encoding='UTF-8'?>\n"
            + "<request type='One request - One reply' zip='true'>\n");
    for (Iterator i = crefs.keySet().iterator(); i.hasNext(); ) {
      SDADataKey key = (SDADataKey) i.next();
      sb.append("<owner name='").append(key.owners[key.owner]).append("'>\n");
      sb.append("  <shot alias='").append(key.store).append("'>\n");
      // Three cases pick the collection tags. setStart -1, or an open setFinish with a bounded
      // setStart, gives one tag with no sa. Both at Integer.MAX_VALUE gives sa='last'. Otherwise
      // there is one tag per set, so setStart 2 and setFinish 4 give tags with sa 2, 3 and 4.
      if (key.setStart == -1
          || (key.setFinish == Integer.MAX_VALUE
              && key.setStart != Integer.MAX_VALUE)) {
        sb.append("    <collection alias='").append(key.ca).append("'>\n");
        appendDN(sb, key);
        sb.append("</collection>\n");
      } else if (key.setFinish == Integer.MAX_VALUE
          && key.setStart == Integer.MAX_VALUE) {
        sb.append("    <collection alias='").append(key.ca).append("' sa='last'>\n");
        appendDN(sb, key);
        sb.append("</collection>\n");
      } else {
        for (int j = key.setStart; j <= key.setFinish; ++j) {
          sb.append("    <collection alias='").append(key.ca).append("' sa='").append(j).append("'>\n");
          appendDN(sb, key);
          sb.append("</collection>\n");
        }
      }
      sb.append("</shot></owner>\n");
    }
    sb.append("</request>\n");
    try {
      HttpURLConnection c = (HttpURLConnection) url.openConnection();
      c.setDoOutput(true);
      c.setDoInput(true);
      OutputStream os = c.getOutputStream();
      os.write(sb.toString().getBytes());
      os.close();
      // The reply is read through GZIPInputStream to match zip='true' in the request; a reply that
      // is not gzip data fails here and goes to the catch below.
      InputStream is = new GZIPInputStream(c.getInputStream());
      SAXParserFactory factory = SAXParserFactory.newInstance();
      // the reply comes from the network: do not resolve external entities
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      SAXParser saxParser = factory.newSAXParser();
      saxParser.parse(is, new DefaultHandler() {
          // State carries across callbacks: a collection sets owner, store, case and set; a device
          // sets name, pi and time; each value reads them when its end tag arrives. devTime keeps
          // the device timestamp so that values without their own ts can fall back to it.
          private long curTime = -1, devTime = -1;
          private int curOwner = -1, curStore = -1, curCase = -1,
              curSet = -1, curIdx = -1, curPi = -1;
          private String curDev = null;
          // This buffer shadows the request buffer. It is non-null only between a value's start
          // and end tags, so text outside values is dropped.
          private StringBuffer sb = null;

          public void endElement(String uri, String localName, String qName) {
            if ("collection".equals(qName)) {
              // Ending a collection or device resets its fields to -1 or null, so stale values do
              // not carry into the next element.
              curOwner = curStore = curCase = curSet = -1;
            } else if ("device".equals(qName)) {
              curDev = null;
              curPi = -1;
              curTime = devTime = -1;
            } else if ("value".equals(qName)) {
              double value = Double.NaN;
              // Text that is not a number leaves the value as NaN instead of stopping the parse.
              try {
                value = Double.parseDouble(sb.toString().trim());
              } catch (Exception e) {
              }
              ;
              sb = null;
              // An index at the start of the device name overrides the n attribute. Example:
              // "X:DEV[5]" gives name X:DEV and index 5; "X:DEV[2:7]" gives X:DEV and keeps n; any
              // other name with a bracket is cut at the bracket.
              Matcher m = arrayElement.matcher(curDev);
              String dn = curDev;
              if (m.find()) {
                dn = m.group(1);
                curIdx = Integer.parseInt(m.group(2));
              } else {
                m = arrayInterval.matcher(curDev);
                // curDev is rewritten as well, so later values in this device see the bare name
                // and match neither pattern.
                if (m.matches())
                  curDev = dn = m.group(1);
                else if (dn.indexOf('[') >= 0) {
                  dn = dn.substring(0, dn.indexOf('['));
                  pln(dn);
                }
              }
              SDADataKey key = new SDADataKey(
                  curOwner, curStore, curCase, curSet, dn, curPi, curIdx);
              if (extended) {
                ExtendedTimedNumber n = new ExtendedTimedNumber(curTime, value);
                n.fi = -1;
                n.fa = curStore;
                n.ca = curCase;
                n.sa = curSet;
                n.ci = -1;
                n.idx = curIdx;
                // Only owner codes 1, 3 and 4, the ones startElement assigns, map back to names;
                // any other code leaves owner and cname unset.
                switch (curOwner) {
                case 1:
                  n.owner = "ColliderShot";
                  n.cname = "";
                  break;
                case 3:
                  n.owner = "PbarTransferShot";
                  n.cname = "";
                  break;
                case 4:
                  n.owner = "RecyclerShot";
                  n.cname = "";
                  break;
                }
                n.name = dn;
                n.setUnits("");
                putWhereItBelongs(crefs, backrefs, key, n);
              } else
                putWhereItBelongs(
                    crefs, backrefs, key, new TimedNumber(curTime, value));
              // The index is cleared so the next value must set it again from its n attribute or
              // its name.
              curIdx = -1;
            }
          }

          public void characters(char[] buf, int offset, int len) {
            if (sb != null) sb.append(buf, offset, len);
          }

          public void startElement(
              String uri, String localName, String qName, Attributes attributes) {
            if ("collection".equals(qName)) {
              // An unknown owner attribute leaves curOwner unchanged, which is -1 after the
              // previous collection ended.
              if ("ColliderShot".equals(attributes.getValue("owner")))
                curOwner = 1;
              else if ("PbarTransferShot".equals(attributes.getValue("owner")))
                curOwner = 3;
              else if ("RecyclerShot".equals(attributes.getValue("owner")))
                curOwner = 4;
              // fa, ca and sa must be integers; a missing or non-numeric one throws
              // NumberFormatException, which ends the parse in the outer catch.
              curStore = Integer.parseInt(attributes.getValue("fa"));
              curCase = Integer.parseInt(attributes.getValue("ca"));
              curSet = Integer.parseInt(attributes.getValue("sa"));
            } else if ("device".equals(qName)) {
              curDev = attributes.getValue("name");
              if (attributes.getValue("pi") != null)
                curPi = Integer.parseInt(attributes.getValue("pi"));
              else
                curPi = 12;
              // A device ts sets both the current and the device time; without it both stay -1
              // from the last device end.
              if (attributes.getValue("ts") != null)
                curTime = devTime = Long.parseLong(attributes.getValue("ts"));
            } else if ("value".equals(qName)) {
              // n defaults to index 0. The time comes from the value's own ts, else from the
              // device ts; if neither is set, curTime keeps the last value's time in this device,
              // or -1.
              curIdx =
                  attributes.getValue("n") == null
                      ? 0
                      : Integer.parseInt(attributes.getValue("n"));
              if (attributes.getValue("ts") != null)
                curTime = Long.parseLong(attributes.getValue("ts"));
              else if (devTime != -1)
                curTime = devTime;
              // Starts collecting the value's text, which characters appends to until the end tag.
              sb = new StringBuffer();
            }
          }
        });
      is.close();
    } catch (Exception e) {
      // A failure in the request or the parse is reported and postprocess still runs, as in the
      // DAE getter: values read before it are kept, the rest become "No data received!".
      e.printStackTrace();
    }
    TimedNumber d = null;
    postprocess(backrefs.values());
  }
}
