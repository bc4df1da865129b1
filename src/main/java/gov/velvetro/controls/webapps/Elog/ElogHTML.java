package gov.velvetro.controls.webapps.Elog;

import java.util.logging.Logger;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Entities;
import org.jsoup.safety.Cleaner;
import org.jsoup.safety.Whitelist;

/**
 * <code>ElogHTML</code> class contains HTML cleaning and beautifying functions.
 */
public class ElogHTML{

   private static final Logger logger= Logger.getLogger(ElogHTML.class.getName());

   /**
    * Allowed tags. cleanHTML drops any other tag but keeps the text inside it.
    */
   private static String[] htmlTags= { "a", "b", "blockquote", "br", "cite", "code", "dd", "dl", "dt", "em", "hr", "i", "li", "ol", "p", "q", "small", "strike", "s", "strong", "sub", "sup", "table", "tbody", "td", "tfoot", "th", "thead", "tr", "u", "ul" };

   /**
    * Pairs of {tag, attribute}. Every attribute not listed here is stripped.
    */
   private static String[][] htmlAttributes= { { "a", "href" }, { "table", "border" }, { "table", "style" }, { "table", "cellpadding" }, { "table", "cellspacing" } };

   /**
    * <p>Performs HTML cleaning.</p><p>Traverses the HTML dom and executes whitelist filtering to check the HTML against a allowed set of tags and attributes. Cleans if necessary. Configure <code>htmlTags</code> and <code>htmlAttributes</code> in the ElogHTML class.</p><p>Leaves whitespaces intact.</p>
    * 
    * @param html The html to be cleaned.
    * @return The cleaned html.
    */
   public static String cleanHTML(String html){
      // Null input is returned as null. The same holds for every method in this class.
      logger.finest("In: " + html);

      // Check for no html string
      if(html != null){
         // Trim before cleaning
         html= trimHTML(html);

         // Create the whitelist
         Whitelist whiteList= new Whitelist();

         // Add HTML tags to the whitelist
         for(String htmlTag: htmlTags){
            whiteList.addTags(htmlTag);
         }

         // Add HTML attributes to the whitelist
         for(String[] htmlAttribute: htmlAttributes){
            whiteList.addAttributes(htmlAttribute[0], htmlAttribute[1]);
         }

         // Restrict link targets to web and mail protocols
         whiteList.addProtocols("a", "href", "ftp", "http", "https", "mailto");

         Cleaner cleaner= new Cleaner(whiteList);

         // Jsoup wraps the fragment in html and body elements, so only the body's inner HTML is
         // returned.
         Document doc= Jsoup.parse(html);
         doc= cleaner.clean(doc);

         Document.OutputSettings settings= doc.outputSettings();
         // Turning off pretty printing keeps the user's whitespace and line breaks.
         settings.prettyPrint(false);
         settings.escapeMode(Entities.EscapeMode.xhtml);
         // With an ASCII charset, non-ASCII characters are written as numeric entities.
         settings.charset("ASCII");
         html= doc.body().html();
      }

      logger.finest("Out: " + html);

      return html;
   }

   /**
    * Beautifies HTML. Traverses the HTML dom and fixes broken or missing tags.
    * 
    * @param html The html to be beautified.
    * @return The beautified html.
    */
   public static String beautifyHTML(String html){
      logger.finest("In: " + html);

      // Check for no html string
      if(html != null){
         Document doc= Jsoup.parse(html);

         Document.OutputSettings settings= doc.outputSettings();
         // Pretty printing re-indents the output, so whitespace may change, unlike in cleanHTML.
         settings.prettyPrint(true);
         settings.escapeMode(Entities.EscapeMode.xhtml);
         settings.charset("ASCII");
         html= doc.body().html();
      }

      logger.finest("Out: " + html);

      return html;
   }

   /**
    * Removes all HTML tags from a string and keeps the text between tags intact.
    * 
    * @param html A String with HTML markup.
    * @return An HTML-free string.
    */
   public static String removeHTML(String html){
      logger.finest("In: " + html);

      // Check for no html string
      if(html != null){
         // An empty whitelist keeps only the text. For example, "<b>x</b> y" becomes "x y".
         html= Jsoup.clean(html, new Whitelist());
      }

      logger.finest("Out: " + html);

      return html;
   }

   /**
    * Trims HTML.
    * 
    * @param html The HTML.
    * @return The trimmed HTML.
    */
   public static String trimHTML(String html){
      logger.finest("In: " + html);

      if(html != null){
         // Strips leading and trailing whitespace, &nbsp;, <br> and <p> runs, case-insensitively
         // and in one pass. For example, "<br><br>text&nbsp;" becomes "text".
         html= html.replaceAll("(\\s+)$|^(\\s+)" + // Trim whitespaces
               "|(\\s*&[Nn][Bb][Ss][Pp];?\\s*)+$|^(\\s*&[Nn][Bb][Ss][Pp];?\\s*)+" + // Trim HTML non-breaking spaces
               "|(\\s*<[Bb][Rr]\\s*/?>)+\\s*$|^(\\s*<[Bb][Rr]\\s*/?>)+\\s*" + // Trim HTML breaks
               "|(\\s*<[Pp]\\s*/?>)+\\s*$|^(\\s*<[Pp]\\s*/?>)+\\s*" // Trim HTML paragraphs
                  , "");
      }

      logger.finest("Out: " + html);

      return html;
   }
}
