// Stand-in for the host's SimplePropertyAttribute: marks a bean getter as a plain-valued DC property.
package kd.bos.dataentity.entity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SimplePropertyAttribute {
    String name() default "";

    boolean isPrimaryKey() default false;
}
