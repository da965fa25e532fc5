package com.albedor.android.girders.core.ui.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to create a broadcast receiver method. Methods annotated with this annotation
 * will be automatically registered/unregister for the given broadcast action.
 * All broadcast actions need to be defined with the annotation also a {@link BroadcastPreCreateAction}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface BroadcastReceiver {

	String action();

}
