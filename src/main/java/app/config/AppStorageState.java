/*
 * Holds a process-wide storage switch and a storage directory in mutable static fields.
 */
package app.config;

import java.io.File;

public class AppStorageState {

    public static boolean enabled;
    public static File storageDir = null;
}
