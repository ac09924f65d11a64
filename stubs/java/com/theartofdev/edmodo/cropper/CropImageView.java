// Stand-in for the com.theartofdev.edmodo.cropper library: a simple touch-driven crop surface.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {

    public enum Guidelines { OFF, ON_TOUCH, ON }

    private static final int NONE = 0, MOVE = 1, CORNER = 2;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private Bitmap bitmap;
    private Guidelines guidelines = Guidelines.ON_TOUCH;
    // Crop rectangle in picture pixels; it is mapped to the screen for drawing and touch.
    private final RectF crop = new RectF();
    private final RectF imageRect = new RectF();
    private float scale = 1f;
    private int dragMode = NONE;
    private boolean cornerLeft, cornerTop;
    private float grabX, grabY;

    public CropImageView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        dimPaint.setColor(0x99000000);
        linePaint.setStyle(Paint.Style.STROKE);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap != null) {
            float dx = bitmap.getWidth() * 0.1f, dy = bitmap.getHeight() * 0.1f;
            crop.set(dx, dy, bitmap.getWidth() - dx, bitmap.getHeight() - dy);
        }
        invalidate();
    }

    public void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        int x = Math.max(0, Math.min(Math.round(crop.left), bitmap.getWidth() - 1));
        int y = Math.max(0, Math.min(Math.round(crop.top), bitmap.getHeight() - 1));
        int w = Math.max(1, Math.min(Math.round(crop.width()), bitmap.getWidth() - x));
        int h = Math.max(1, Math.min(Math.round(crop.height()), bitmap.getHeight() - y));
        return Bitmap.createBitmap(bitmap, x, y, w, h);
    }

    // Fits the picture into the view, keeping its aspect ratio, centred.
    private boolean updateImageRect() {
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        if (bitmap == null || vw <= 0 || vh <= 0) {
            return false;
        }
        scale = Math.min((float) vw / bitmap.getWidth(), (float) vh / bitmap.getHeight());
        float w = bitmap.getWidth() * scale, h = bitmap.getHeight() * scale;
        float left = getPaddingLeft() + (vw - w) / 2f, top = getPaddingTop() + (vh - h) / 2f;
        imageRect.set(left, top, left + w, top + h);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!updateImageRect()) {
            return;
        }
        canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
        RectF r = new RectF(imageRect.left + crop.left * scale, imageRect.top + crop.top * scale,
                imageRect.left + crop.right * scale, imageRect.top + crop.bottom * scale);
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, r.top, dimPaint);
        canvas.drawRect(imageRect.left, r.bottom, imageRect.right, imageRect.bottom, dimPaint);
        canvas.drawRect(imageRect.left, r.top, r.left, r.bottom, dimPaint);
        canvas.drawRect(r.right, r.top, imageRect.right, r.bottom, dimPaint);
        if (guidelines == Guidelines.ON || (guidelines == Guidelines.ON_TOUCH && dragMode != NONE)) {
            linePaint.setColor(0xAAFFFFFF);
            linePaint.setStrokeWidth(density);
            for (int i = 1; i <= 2; i++) {
                float x = r.left + r.width() * i / 3f, y = r.top + r.height() * i / 3f;
                canvas.drawLine(x, r.top, x, r.bottom, linePaint);
                canvas.drawLine(r.left, y, r.right, y, linePaint);
            }
        }
        linePaint.setColor(0xFFFFFFFF);
        linePaint.setStrokeWidth(2 * density);
        canvas.drawRect(r, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!updateImageRect()) {
            return false;
        }
        // Touch point in picture pixels.
        float x = (event.getX() - imageRect.left) / scale;
        float y = (event.getY() - imageRect.top) / scale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragMode = pickMode(x, y, 24 * density / scale);
                if (dragMode == NONE) {
                    return false;
                }
                // Keep the offset to the grabbed point so the rectangle does not jump to the finger.
                boolean left = dragMode == MOVE || cornerLeft, top = dragMode == MOVE || cornerTop;
                grabX = (left ? crop.left : crop.right) - x;
                grabY = (top ? crop.top : crop.bottom) - y;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                drag(x + grabX, y + grabY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragMode = NONE;
                break;
        }
        invalidate();
        return true;
    }

    private int pickMode(float x, float y, float radius) {
        float dl = Math.abs(x - crop.left), dr = Math.abs(x - crop.right);
        float dt = Math.abs(y - crop.top), db = Math.abs(y - crop.bottom);
        // Only a corner or the inside can be grabbed in this stub; the library's CropImageView
        // also lets each edge be dragged on its own.
        if (Math.min(dl, dr) <= radius && Math.min(dt, db) <= radius) {
            cornerLeft = dl <= dr;
            cornerTop = dt <= db;
            return CORNER;
        }
        return crop.contains(x, y) ? MOVE : NONE;
    }

    // Moves the grabbed corner, or the rectangle's top-left for MOVE, to (x, y) within the picture.
    private void drag(float x, float y) {
        float bw = bitmap.getWidth(), bh = bitmap.getHeight();
        float minW = Math.min(bw, 40 * density / scale), minH = Math.min(bh, 40 * density / scale);
        if (dragMode == MOVE) {
            crop.offsetTo(clamp(x, 0, bw - crop.width()), clamp(y, 0, bh - crop.height()));
            return;
        }
        if (cornerLeft) {
            crop.left = clamp(x, 0, crop.right - minW);
        } else {
            crop.right = clamp(x, crop.left + minW, bw);
        }
        if (cornerTop) {
            crop.top = clamp(y, 0, crop.bottom - minH);
        } else {
            crop.bottom = clamp(y, crop.top + minH, bh);
        }
    }

    private static float clamp(float v, float min, float max) {
        return Math.max(min, Math.min(v, max));
    }
}
