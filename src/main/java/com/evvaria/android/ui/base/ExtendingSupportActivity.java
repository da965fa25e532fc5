/*
 * Redirects explicit activity launches to a class with the same fully qualified name plus the
 * suffix "Extended", when such a class can be loaded, and offers the same name lookup for
 * fragments. The two start overrides rewrite the intent in place and then hand it to the
 * superclass. The static helpers are shared, so other components can apply the same redirect with
 * their own context. Because the lookup is purely by name, the replacement must sit in the same
 * package and carry the exact suffix.
 */
package com.evvaria.android.ui.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class ExtendingSupportActivity extends AppCompatActivity {

	private static final String LOG_TAG = "ExSuppActivity";

	@Override
	public void startActivity(Intent intent) {
		// The intent object itself is changed, so this must run before the superclass launches
		// whatever component the intent names.
		changeIntentClassWithExtendedIfAny(this, intent);
        super.startActivity(intent);
    }

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		changeIntentClassWithExtendedIfAny(this, intent);
    	super.startActivityForResult(intent, requestCode);
    }

	public static void changeIntentClassWithExtendedIfAny(Context context, Intent intent) {
		// Only explicit intents carry a component; implicit intents return null here and pass
		// through unchanged.
		ComponentName componentName = intent.getComponent();
		if (componentName != null) {
			Class<?> activityClass = getExtendedActivityClass(componentName.getClassName());
			if (activityClass != null) {
				// The new component keeps the context's package and swaps in the found class, e.g.
				// com.x.FooActivity becomes com.x.FooActivityExtended.
				intent.setComponent(new ComponentName(context, activityClass));
			}
		}
	}

	/**
     * Looks up a class named like the given one with the "Extended" suffix.
     */
    @SuppressWarnings("rawtypes")
	public static Class<?> getExtendedActivityClass(String className) {
        String extendedActivityClassName = className + "Extended";
        Class activityClass = null;
    	try {
    		// Class.forName(String) loads and initialises the class through the caller's class
    		// loader.
    		activityClass = Class.forName(extendedActivityClassName);
    	} catch (ClassNotFoundException e) {}
    	// A missing class is the normal case and simply yields null.
    	return activityClass;
    }

    public static Fragment getExtendedFragmentClass(String className) {
    	Class<?> activityClass = getExtendedActivityClass(className);
    	if (activityClass != null) {
    		Constructor constructor = null;
    		Constructor[] constructors = activityClass.getDeclaredConstructors();
    		// Walks the declared constructors and stops at the first one that takes no parameters.
    		for (int i=0; i<constructors.length; i++) {
    	        constructor = constructors[i];
    			if (constructor.getGenericParameterTypes().length == 0) {
    	        	break;
    	        }
    		}
    		try {
    			// setAccessible lets a non-public constructor be called.
    			constructor.setAccessible(true);
    			return (Fragment) constructor.newInstance();
    		} catch (IllegalAccessException e) {
    			// Each reflection failure is logged, and control falls through to the null return.
    			Log.e(LOG_TAG, "Error getting extended fragment", e);
    		} catch (InstantiationException e) {
    			Log.e(LOG_TAG, "Error getting extended fragment", e);
    		} catch (InvocationTargetException e) {
    			Log.e(LOG_TAG, "Error getting extended fragment", e);
    		}
    	}
        return null;
    }
}
