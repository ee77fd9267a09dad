/*
 * Base class with the package-private RetrofitManager field that subclasses fill.
 */
package app.core;

import com.pelberen.sdk.http.RetrofitManager;

public class NetworkHolder {

    RetrofitManager retrofit;
}
