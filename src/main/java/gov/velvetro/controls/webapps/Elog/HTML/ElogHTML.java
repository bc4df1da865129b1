package gov.velvetro.controls.webapps.Elog.HTML;

import java.util.logging.Logger;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Entities;
import org.jsoup.safety.Cleaner;
import org.jsoup.safety.Whitelist;

/**
 * Static html manipulation utility methods.
 */
public class ElogHTML {
  /**
   * Elog logger.
   */
  private static final Logger logger = Logger.getLogger(ElogHTML.class.getName());

  /**
   * Supported html tags whitelist. Be extremely careful when making changes to this.
   */
  private static String[] htmlTags = new String[] {
    "a", "b", "blockquote", "br", "cite", "code", "dd", "dl", "dt", "em", "hr", "i",
    "li", "ol", "p", "q", "small", "strike", "s", "strong", "sub", "sup",
    "table", "tbody", "td", "tfoot", "th", "thead", "tr", "u", "ul"
  };

  /**
   * Allowable html tag attributes.
   *
   * [[tag, attribute]]
   */
  private static String[][] htmlAttributes = new String[][] {
    {"a", "href"},
    {"table", "border"},
    {"table", "style"},
    {"table", "cellpadding"},
    {"table", "cellspacing"}
  };

  /**
   * Cleans up dirty supported html tags and escapes all characters outside ASCII 7bit charset.
   *
   * @param  html the dirty html
   *
   * @return the html
   */
  public static String cleanHTML(String html) {
    logger.finest("In: " + html);

    if (html != null) {
      html = trimHTML(html);

      Whitelist whitelist = new Whitelist();
      Document dirtyDoc, cleanDoc;
      Document.OutputSettings outputSettings;

      for (String tag : htmlTags)
        whitelist.addTags(tag);

      for (String[] tagAttribute : htmlAttributes)
        whitelist.addAttributes(tagAttribute[0], tagAttribute[1]);

      whitelist.addProtocols("a", "href", "ftp", "http", "https", "mailto");

      dirtyDoc = Jsoup.parse(html);
      cleanDoc = new Cleaner(whitelist).clean(dirtyDoc);

      outputSettings = cleanDoc.outputSettings();

      outputSettings.prettyPrint(false);
      outputSettings.escapeMode(Entities.EscapeMode.xhtml);
      outputSettings.charset("ASCII");

      html = cleanDoc.body().html();
    }

    logger.finest("Out: " + html);
    return html;
  }

  /**
   * Print outs the nice, indented, readable html.
   *
   * @param html the html to beautify
   *
   * @return the html
   */
  public static String beautifyHTML(String html) {
    logger.finest("In: " + html);

    if (html != null) {
      Document doc;
      Document.OutputSettings outputSettings;

      doc = Jsoup.parse(html);

      outputSettings = doc.outputSettings();

      outputSettings.prettyPrint(true);
      outputSettings.escapeMode(Entities.EscapeMode.xhtml);
      outputSettings.charset("ASCII");

      html = doc.body().html();
    }

    logger.finest("Out: " + html);
    return html;
  }

  /**
   * Removes all of html.
   *
   * @param html the html
   *
   * @return the html
   */
  public static String removeHTML(String html) {
    logger.finest("In: " + html);

    if (html != null)
      html = Jsoup.clean(html, new Whitelist());

    logger.finest("Out: " + html);
    return html;
  }

  /**
   * Trims off leading and trailing whitespace, &nbsp;, <br> and <p> tags.
   *
   * @param  html the html
   *
   * @return the html
   */
  public static String trimHTML(String html) {
    logger.finest("In: " + html);

    if (html != null)
      html = html.replaceAll("(\\s+)$|^(\\s+)|(\\s*&[Nn][Bb][Ss][Pp];?\\s*)+$|^(\\s*&[Nn][Bb][Ss][Pp];?\\s*)+|(\\s*<[Bb][Rr]\\s*/?>)+\\s*$|^(\\s*<[Bb][Rr]\\s*/?>)+\\s*|(\\s*<[Pp]\\s*/?>)+\\s*$|^(\\s*<[Pp]\\s*/?>)+\\s*", "");

    logger.finest("Out: " + html);
    return html;
  }

  /**
   * Removes javascript.
   *
   * @param  html the html
   *
   * @return the html
   */
  public static String removeJS(String html) {
    logger.finest("In: " + html);

    if (html != null)
      html = html.replaceAll("(?i)<(/?script[^>]*)>", "");

    logger.finest("Out: " + html);
    return html;
  }
}
