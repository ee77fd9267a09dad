/*
 * Resolves Android strings, plurals, entry names and identifiers for callers that pass an untyped
 * context: a Context, Resources, TypedArray, a platform or androidx Fragment, or null. The first
 * non-null Context reaching setContext is stored as an application context, notifies
 * contextListener and fixes the cached Resources. From then on resolveContext and resolveResources
 * return the cached values whatever they are given. Name-based lookups go through getIdentifier,
 * which reads only the cache. When no Resources can be found, getString and getFormattedString
 * fall back to reflection on the argument.
 */
package localization.sydalio;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import java.lang.reflect.Method;

import localization.AppLog;

public class ResourceProviderImpl implements ResourceProvider {

    /**
     * Set once by the first non-null setContext call and never replaced.
     */
    public Context context = null;
    public Resources resources = null;
    /**
     * Set whenever an argument had to be inspected or the reflective fallback ran; nothing here
     * resets it.
     */
    public boolean resourceLookupUsed = false;
    public final ContextListener contextListener;
    public final SdkVersionSource sdkVersionSource;

    public ResourceProviderImpl(ContextListener contextListener) {
        this.contextListener = contextListener;
        this.sdkVersionSource = new AndroidSdkVersionSource();
    }

    // Constructor for injecting the SDK version source
    public ResourceProviderImpl(ContextListener contextListener, SdkVersionSource sdkVersionSource) {
        this.contextListener = contextListener;
        this.sdkVersionSource = sdkVersionSource;
    }

    @Override
    public String getEntryNameById(int resid) {
        // Before any context is stored there are no Resources, so this logs and returns null.
        return getEntryName(null, resid);
    }

    @Override
    public String getPackageName() {
        return resolvePackageName(null);
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public String resolvePackageName(Context context) {
        String result = null;
        Context packageContext = context;
        // A stored context wins over the argument; otherwise the argument is stored through
        // setContext and its own package name returned.
        if (this.context != null) {
            packageContext = this.context;
        } else if (packageContext != null) {
            setContext(packageContext);
        } else {
            return result;
        }
        result = packageContext.getPackageName();
        return result;
    }

    @Override
    public boolean isContextReady() {
        return this.context != null;
    }

    @Override
    public String getEntryName(Object context, int resid) {
        Resources resources = resolveResources(context);

        String result = null;
        if (resources == null) {
            AppLog.log("getResourceEntryName no resources found.");
            return result;
        }

        // An unknown id makes getResourceEntryName throw Resources.NotFoundException, which
        // propagates to the caller.
        result = resources.getResourceEntryName(resid);
        return result;
    }

    @Override
    public String getPackageNameOf(Object context) {
        return resolvePackageName(resolveContext(context));
    }

    @Override
    public String getStringFromContext(Context context, int resId) {
        Resources resources = null;
        // setContext runs first, so resolveEntryName then finds the cached Resources, and the
        // result is resId's entry name.
        if (context != null) {
            setContext(context);
            resources = context.getResources();
        }
        return resolveEntryName(resources, resId);
    }

    @Override
    public String getFormattedString(Object context, int resId, Object... formatArgs) {
        String result = null;
        Resources resources = resolveResources(context);
        // This is possible only before a context is stored, for arguments such as a TypedArray or
        // another object with a getString method.
        if (resources == null) {
            result = getStringViaReflection(context, resId, formatArgs);
            return result;
        }
        // Without args the plain getString is used, so a %d in the resource comes back literally.
        if (formatArgs != null && formatArgs.length > 0) {
            result = resources.getString(resId, formatArgs);
        } else {
            result = resources.getString(resId);
        }
        return result;
    }

    @Override
    public String getString(Object context, int resId) {
        String result = null;
        Resources resources = resolveResources(context);
        if (resources == null) {
            result = getStringViaReflection(context, resId);
            return result;
        }
        result = resources.getString(resId);
        return result;
    }

    @Override
    public int getIdentifier(String resourceName, String resourceType, String packageName) {
        int result = -1;
        // Only the cached Resources are consulted, so name lookups give -1 until some call has
        // stored a context.
        if (resources == null) {
            return result;
        }
        result = resources.getIdentifier(resourceName, resourceType, packageName);
        if (result == -1) {
            return result;
        }
        // A name that parses to the same integer as the returned id, such as "123" giving 123, is
        // rejected as -1; a non-numeric name throws NumberFormatException and keeps the id.
        try {
            if (Integer.parseInt(resourceName) == result) { // it is not a String
                result = -1;
            }
        } catch (NumberFormatException e) {
            // we actually expect this exception so we catch it here
        }
        return result;
    }

    @Override
    public String getQuantityString(Object context, int id, int quantity, Object... formatArgs) {
        Resources resources = resolveResources(context);
        // Unlike getString, this has no reflective fallback.
        if (resources == null) {
            return null;
        }

        String result = null;
        if (formatArgs == null || formatArgs.length <= 0) {
            result = resources.getQuantityString(id, quantity);
        } else {
            result = resources.getQuantityString(id, quantity, formatArgs);
        }

        return result;
    }

    @Override
    public String getStringByName(
        Object context,
        String name,
        int defId,
        Object... formatArgs) {
        String result = null;
        try {
            int id = defId;
            // A positive defId is used as given and name is ignored; zero or negative means a
            // lookup by name in the context's package.
            if (id <= 0) {
                id = getIdentifier(name, "string", getPackageNameOf(context));
            }
            // Both 0 and -1 fail this test and leave null; any exception, such as a missing
            // resource, is swallowed and also yields null.
            if (id > 0) {
                result = getFormattedString(context, id, formatArgs);
            }
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public String getPluralByName(
        Object context,
        String name,
        int defId,
        int quantity,
        Object... formatArgs) {
        String result = null;
        try {
            int id = defId;
            // Same flow as getStringByName, but the name is looked up as plurals and the text is
            // chosen by quantity.
            if (id <= 0) {
                id = getIdentifier(name, "plurals", getPackageNameOf(context));
            }
            if (id > 0) {
                result = getQuantityString(context, id, quantity, formatArgs);
            }
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public void setContext(Context context) {
        if (context == null) {
            AppLog.log("The given context was null.");
            return;
        }
        if (this.context == null) {
            // A non-Application context is replaced by its application context before being
            // stored, so an Activity is not kept.
            if (!(context instanceof Application)) {
                context = context.getApplicationContext();
            }
            this.context = context;
            AppLog.log("Context set.");
            // Only the first stored context notifies the listener; later calls neither replace it
            // nor notify.
            if (contextListener != null) {
                contextListener.onContextSet(context);
            }
        }
        // Resources come from the stored context, not the argument.
        if (resources == null) {
            resources = this.context.getResources();
            AppLog.log("Resources set.");
        }
    }

    public String resolveEntryName(Resources resources, int resId) {
        return getEntryName(resources, resId);
    }

    public final String getStringViaReflection(Object context, int resId, Object... formatArgs) {
        if (context == null) {
            return null;
        }

        String result = null;
        resourceLookupUsed = true;
        // resId serves as the TypedArray index and formatArgs are ignored.
        if (context instanceof TypedArray) {
            result = ((TypedArray) context).getString(resId);

            return result;
        }

        AppLog.warn(
                "Warning 22 - getString fallback via reflection. Please contact Sydalio support."
            );

        // getMethod finds public methods, inherited ones included; a missing method or any
        // exception from the call yields null.
        try {
            if (formatArgs != null && formatArgs.length != 0) {
                Method getStringMethod = context.getClass().getMethod(
                    "getString",
                    int.class,
                    Object[].class);
                result = (String) getStringMethod.invoke(context, resId, formatArgs);
            } else {
                Method getStringMethod = context.getClass().getMethod("getString", int.class);
                result = (String) getStringMethod.invoke(context, resId);
            }
        } catch (Exception ignore) {
        }

        return result;
    }

    @SuppressLint("NewApi")
    public final Context resolveContext(Object context) {
        if (this.context != null) {
            return this.context;
        } else if (context == null) {
            return null;
        }

        resourceLookupUsed = true;
        // A Context argument is returned without being stored, whereas the Fragment branches store
        // theirs.
        if (context instanceof Context) {
            return (Context) context;
        } else if (context instanceof Fragment && sdkVersionSource.getSdkInt() >= android.os.Build.VERSION_CODES.M) {
            // A detached fragment gives a null context; setContext then only logs, and null is
            // returned.
            Context contextFragment = ((Fragment) context).getContext();
            setContext(contextFragment);

            return contextFragment;
        } else if (context instanceof androidx.fragment.app.Fragment) {
            Context contextFragment = ((androidx.fragment.app.Fragment) context).getContext();
            setContext(contextFragment);

            return contextFragment;
        } else {
            return null;
        }
    }

    @SuppressLint("NewApi")
    public final Resources resolveResources(Object context) {
        if (resources != null) {
            return resources;
        } else if (context == null) {
            return null;
        }

        resourceLookupUsed = true;
        // A Resources argument is returned directly and nothing is stored.
        if (context instanceof Resources) {
            return (Resources) context;
        } else if (context instanceof Context) {
            Context contextObj = (Context) context;
            // setContext caches the application context's Resources, but this call returns the
            // argument's own Resources.
            setContext(contextObj);

            return contextObj.getResources();
        } else if (context instanceof Fragment && sdkVersionSource.getSdkInt() >= android.os.Build.VERSION_CODES.M) {
            Fragment fragment = (Fragment) context;
            setContext(fragment.getContext());

            return fragment.getResources();
        } else if (context instanceof androidx.fragment.app.Fragment) {
            androidx.fragment.app.Fragment fragment = (androidx.fragment.app.Fragment) context;
            setContext(fragment.getContext());

            return fragment.getResources();
        } else {
            return null;
        }
    }
}
