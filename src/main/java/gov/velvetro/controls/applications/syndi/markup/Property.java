/*
 * Annotation describing a named property: its value, its type (String by default), a caption, and
 * whether it is required (true by default).
 */
package gov.velvetro.controls.applications.syndi.markup;

import java.lang.annotation.Documented;

@Documented
public @interface Property {
    String name();
    Class<?> type() default String.class;
    String value();
    String caption() default "";
    boolean required() default true;
}
