// Stand-in for the host's ComplexPropertyAttribute: marks a bean getter as a DC property holding one nested bean.
package kd.bos.dataentity.entity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ComplexPropertyAttribute {
    String name() default "";

    Class<?> complexType() default Object.class;
}
