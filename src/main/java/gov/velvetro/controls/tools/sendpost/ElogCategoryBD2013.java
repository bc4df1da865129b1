/*
 * Holds a category title and the BD2013 logbook it belongs to; toString returns the title, so it
 * displays as that title.
 */
package gov.velvetro.controls.tools.sendpost;

public class ElogCategoryBD2013 {
    String title;
    ElogObjectBD2013 parentObj;
    public ElogCategoryBD2013(ElogObjectBD2013 elogObj, String title) {
        this.title=title;
        this.parentObj=elogObj;
    }
    @Override
    public String toString() {
        return title;
    }
}
