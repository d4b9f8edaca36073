/*
 * Hands the outcome of an image load to a Target2 obtained from getTarget, and does nothing when
 * that is null. On success it passes the bitmap and its source, then checks that the callback did
 * not recycle it. On failure it passes the exception and an error drawable.
 */
package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

final class TargetAction extends Action2<Target2> {

  TargetAction(Picasso picasso, Target2 target, Request request, int memoryPolicy, int networkPolicy,
               Drawable errorDrawable, String key, Object tag, int errorResId) {
    super(picasso, target, request, memoryPolicy, networkPolicy, errorResId, errorDrawable, key,
        tag, false);
  }

  @Override void complete(Bitmap result, Picasso.LoadedFrom from) {
    if (result == null) {
      throw new AssertionError(
          String.format("Attempted to complete action with no result!\n%s", this));
    }

    Target2 target = getTarget();
    if (target != null) {
      target.onBitmapLoaded(result, from);

      // Checked after the callback, since recycling inside onBitmapLoaded is the case this guards
      // against.
      if (result.isRecycled()) {
        throw new IllegalStateException("Target callback must not recycle bitmap!");
      }
    }
  }

  @Override void error(Exception e) {
    Target2 target = getTarget();
    if (target != null) {
      // A nonzero resource id takes precedence over errorDrawable.
      if (errorResId != 0) {
        target.onBitmapFailed(e, picasso.context.getResources().getDrawable(errorResId));
      } else {
        target.onBitmapFailed(e, errorDrawable);
      }
    }
  }
}
