package gov.velvetro.controls.tools.svg;

/**
 * Class SVGTitle defines labeling for an SVG component.
 *
 * <p>Title: SVGTitle</p>
 *
 */
@SVGTag("title")
public class SVGTitle extends SVGMetaElement {

}
