package retrofit2.http;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.Target;

import static java.lang.annotation.ElementType.PARAMETER;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

/**
 * One element of the JSON array that an {@link NgariJsonPost} call posts, in parameter order.
 */
@Documented
@Target(PARAMETER)
@Retention(RUNTIME)
public @interface ArrayItem {
}
