/*
 * Bitmap transform applied by PreprocessorWrapper; apply returns the bitmap passed to the next
 * filter.
 */
package filters;

import android.graphics.Bitmap;

public abstract class ImageFilter {

    public abstract Bitmap apply(Bitmap bitmap);

}
