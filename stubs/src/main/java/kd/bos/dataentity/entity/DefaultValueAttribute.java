// Stand-in for the host's DefaultValueAttribute: the default value (as text) of a DC property; a value equal to it is not serialised.
package kd.bos.dataentity.entity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DefaultValueAttribute {
    String value();
}
