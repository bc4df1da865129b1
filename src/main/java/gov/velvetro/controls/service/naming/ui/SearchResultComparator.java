/*
 * Orders directory search results by one attribute's string value, ignoring case; the no-argument
 * constructor compares on "NAME". A NamingException while reading a value is rethrown as a
 * RuntimeException.
 */
package gov.velvetro.controls.service.naming.ui;

import java.util.Comparator;

import javax.naming.NamingException;
import javax.naming.directory.SearchResult;

class SearchResultComparator implements Comparator<SearchResult> {
  private final String attrName;

  SearchResultComparator() {
    this("NAME");
  }

  SearchResultComparator(final String attrName) {
    this.attrName = attrName;
  }

  /**
   * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
   */
  public int compare(final SearchResult sr1, final SearchResult sr2) {
    try {
      // Each result must have the attribute with a String value, or the cast or call fails.
      return ((String) sr1.getAttributes().get(attrName).get())
          .compareToIgnoreCase((String) sr2.getAttributes().get(attrName).get());
    } catch (NamingException ne) {
      // Something is really wrong here.
      throw new RuntimeException(ne);
    }
  }
}
