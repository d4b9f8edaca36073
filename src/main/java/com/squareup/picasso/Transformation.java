/*
 * A Bitmap-to-Bitmap conversion identified by a key string.
 */
package com.squareup.picasso;

import android.graphics.Bitmap;

public interface Transformation {

  Bitmap transform(Bitmap source);

  String key();
}
