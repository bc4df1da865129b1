package gov.velvetro.controls.tools.svg;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation SVGTag associates a class with an XML tag name.
 *
 * <p>Title: SVGTag</p>
 *
 */

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Documented
public @interface SVGTag {

  /**
   * Property value is the XML tag name associated with the class.
   *
   * @return String
   */
  String value();
}
