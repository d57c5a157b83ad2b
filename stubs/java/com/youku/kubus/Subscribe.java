// Stands in for the kubus event bus's subscriber mark: the event types a method takes, its
// priority (higher first) and thread.
package com.youku.kubus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
    String[] eventType();

    int priority() default 0;

    ThreadMode threadMode() default ThreadMode.POSTING;
}
