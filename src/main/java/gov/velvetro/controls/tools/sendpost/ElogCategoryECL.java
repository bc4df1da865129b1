/*
 * Pairs an ECL category path with the logbook it was read from; toString shows the path.
 */
package gov.velvetro.controls.tools.sendpost;

public class ElogCategoryECL {
    String title;
    ElogObjectECL parentObj;
    ElogCategoryECL(ElogObjectECL elogObj, String title) {
        this.title=title;
        this.parentObj=elogObj;
    }
    @Override
    public String toString() {
        return title;
    }
}
