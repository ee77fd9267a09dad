/*
 * Interface for an operation that turns one bitmap into another, identified by a string key.
 */
package app.image2;

import android.graphics.Bitmap;

public interface Transformation {
    Bitmap transform( Bitmap source );

    String key();
}
