/*
 * Annotation giving a pin's x and y position, its number and an optional name.
 */
package gov.velvetro.controls.applications.syndi.markup;

import java.lang.annotation.Documented;

@Documented
public @interface Pin {
    double x();
    double y();
    String name() default "";
    int number();
}
