// Replacement for ViewObjectMapper's @ViewResourceId (not served here): the id of the view that a field is bound to.
package com.github.dmcapps.viewobjectmapper.core.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewResourceId {
    int value();
}
