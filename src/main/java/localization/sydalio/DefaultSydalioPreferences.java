package localization.sydalio;

import android.content.Context;

/**
 * Adds nothing; it uses the package-derived preference file of SydalioPreferences.
 */
public class DefaultSydalioPreferences extends SydalioPreferences {

    public DefaultSydalioPreferences(Context context) {
        super(context);
    }
}
