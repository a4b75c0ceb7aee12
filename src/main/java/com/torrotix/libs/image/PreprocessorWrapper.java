/*
 * Chains ImageFilter instances into one bitmap processor, feeding each filter the previous
 * filter's output.
 */
package com.torrotix.libs.image;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import filters.ImageFilter;

final class PreprocessorWrapper implements BitmapProcessor {

    private ImageFilter[] mFilters;

    PreprocessorWrapper(ImageFilter... filters) {
        mFilters = filters;
    }

    @Override
    public Bitmap process(Bitmap bitmap) {
        // Order matters: filters [a, b] return b.apply(a.apply(bitmap)).
        for (ImageFilter f : mFilters)
            bitmap = f.apply(bitmap);
        return bitmap;
    }

}
