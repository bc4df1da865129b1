package gov.velvetro.controls.tools.svg;

/**
 * Class SVGDescription holds the description text of an SVG element.
 *
 * <p>Title: SVGDescription</p>
 *
 */
@SVGTag("desc")
public class SVGDescription extends SVGMetaElement {

}
