/*
 * Empty marker interface; it declares no methods and its code enforces nothing.
 */
package com.albedor.android.girders.core.concurrent.dispatch;

public interface ThreadSafe {
}
