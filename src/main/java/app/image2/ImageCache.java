/*
 * Interface for a bitmap cache keyed by string, exposing current size and capacity.
 */
package app.image2;

import android.graphics.Bitmap;

public interface  ImageCache {
    Bitmap get( String key );
    void put( String key, Bitmap bitmap );
    void remove( String key );
    int size();
    int maxSize();
}
