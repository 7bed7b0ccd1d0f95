// Stand-in for com.theartofdev.edmodo.cropper.CropImageView (Android Image Cropper), which no
// registry serves: an ImageView on which a drag (down..up) marks a crop rectangle, drawn over the
// image. getCroppedImage() returns the part of the shown bitmap inside that rectangle, mapped from
// view to bitmap coordinates through the image matrix; the whole bitmap when no rectangle was
// dragged since the image was set. No custom XML attributes.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    private final Paint cropPaint = new Paint();
    private float startX, startY;
    /** The dragged rectangle in view coordinates, or null for the whole image. */
    private RectF cropRect;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cropPaint.setStyle(Paint.Style.STROKE);
        cropPaint.setColor(Color.WHITE);
        cropPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        cropRect = null;
        super.setImageDrawable(drawable);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!(getDrawable() instanceof BitmapDrawable)) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                startY = event.getY();
                cropRect = new RectF(startX, startY, startX, startY);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                cropRect = new RectF(Math.min(startX, event.getX()), Math.min(startY, event.getY()),
                        Math.max(startX, event.getX()), Math.max(startY, event.getY()));
                break;
            case MotionEvent.ACTION_CANCEL:
                cropRect = null;
                break;
            default:
                return true;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cropRect != null) {
            canvas.drawRect(cropRect, cropPaint);
        }
    }

    public Bitmap getCroppedImage() {
        Drawable drawable = getDrawable();
        if (!(drawable instanceof BitmapDrawable)) {
            return null;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        if (bitmap == null || cropRect == null) {
            return bitmap;
        }
        // View -> drawable bounds: undo the padding offset and the image matrix ImageView draws with.
        RectF mapped = new RectF(cropRect);
        mapped.offset(-getPaddingLeft(), -getPaddingTop());
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        inverse.mapRect(mapped);
        // Drawable bounds -> bitmap pixels (the bounds may be scaled for density or FIT_XY).
        Rect bounds = drawable.getBounds();
        if (bounds.width() <= 0 || bounds.height() <= 0) {
            return bitmap;
        }
        float scaleX = (float) bitmap.getWidth() / bounds.width();
        float scaleY = (float) bitmap.getHeight() / bounds.height();
        int left = Math.max(0, Math.round((mapped.left - bounds.left) * scaleX));
        int top = Math.max(0, Math.round((mapped.top - bounds.top) * scaleY));
        int right = Math.min(bitmap.getWidth(), Math.round((mapped.right - bounds.left) * scaleX));
        int bottom = Math.min(bitmap.getHeight(), Math.round((mapped.bottom - bounds.top) * scaleY));
        if (right - left < 1 || bottom - top < 1) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
    }
}
