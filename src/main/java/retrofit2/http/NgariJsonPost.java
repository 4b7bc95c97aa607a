package retrofit2.http;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.Target;

import static java.lang.annotation.ElementType.METHOD;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

/**
 * Marks a JSON-RPC call: the method's {@link ArrayItem} arguments are posted as a JSON array to
 * the {@link POST} path, with the service id and method in the X-Service-ID / X-Service-Method
 * headers.
 */
@Documented
@Target(METHOD)
@Retention(RUNTIME)
public @interface NgariJsonPost {
    String serviceId();

    String method();
}
