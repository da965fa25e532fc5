package com.albedor.android.girders.core.ui.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Annotation to define a broadcast action as pre create action. */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface BroadcastPreCreateAction {

	String action();

}
