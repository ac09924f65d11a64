/*
 * Lets the user move, scale, rotate and delete one sticker bitmap over the photo. setBitmap
 * records the bitmap's four corners in bitmap space. It centres the sticker as soon as the view
 * has a size, either at once or later in onSizeChanged. onDraw and onTouchEvent both map those
 * corners through stickerMatrix to find the frame and handles in view space, and touches edit that
 * matrix in place. This view never removes itself; the listener decides what a delete tap does.
 */
package com.cylafen.bicepsphotoeditor.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * One sticker laid over the photo. The view fills its container and draws the sticker bitmap
 * through a Matrix; in edit mode it also draws a frame, a delete handle at the top-left corner
 * and a scale/rotate handle at the bottom-right corner.
 */
public class StickerView extends View {

    /**
     * Callbacks for the owner. onRemove fires on a delete-handle tap. onSelect and then
     * onBringToFront fire on a touch inside the sticker body.
     */
    public interface StickerOperationListener {
        void onRemove();
        void onSelect(StickerView stickerView);
        void onBringToFront(StickerView stickerView);
    }

    /**
     * Converted to pixels once in init, and used both for drawing the handles and as their touch
     * radius.
     */
    private static final float HANDLE_RADIUS_DP = 12f;
    private static final float FRAME_WIDTH_DP = 1.5f;
    // The sticker's larger side never shrinks below this many handle radii.
    private static final float MIN_SIZE_IN_RADII = 4f;

    /**
     * The gesture driven by the current pointer sequence. It is chosen on ACTION_DOWN and cleared
     * on up or cancel.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_SCALE_ROTATE = 2;

    /**
     * Maps bitmap pixels to view pixels and is the only record of the sticker's position, scale
     * and rotation.
     */
    private final Matrix stickerMatrix = new Matrix();
    /**
     * Reused buffer so hit tests allocate nothing per touch; touchPoint below is reused the same
     * way.
     */
    private final Matrix inverseMatrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deleteHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint scaleHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handleIconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // Corners in bitmap space (TL, TR, BR, BL) and their mapped copies in view space.
    private final float[] bitmapCorners = new float[8];
    private final float[] mappedCorners = new float[8];
    private final float[] touchPoint = new float[2];

    private Bitmap stickerBitmap;
    private StickerOperationListener operationListener;
    /**
     * Starts true, so a new sticker shows its frame and handles. When false, the handles are
     * neither drawn nor hit, but the body can still be dragged.
     */
    private boolean inEdit = true;
    /**
     * True once placeInCentre has run for the current bitmap, so a later size change does not undo
     * the user's moves.
     */
    private boolean placed;
    private float handleRadius;
    private int touchMode = MODE_NONE;
    /**
     * Previous pointer position; each move applies only the change since this point.
     */
    private float lastTouchX;
    private float lastTouchY;

    public StickerView(Context context) {
        super(context);
        init();
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * dp values are scaled by density: at density 2, the handle radius becomes 24 px and the frame
     * becomes 3 px.
     */
    private void init() {
        float density = getResources().getDisplayMetrics().density;
        handleRadius = HANDLE_RADIUS_DP * density;

        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(FRAME_WIDTH_DP * density);

        deleteHandlePaint.setColor(Color.RED);
        deleteHandlePaint.setStyle(Paint.Style.FILL);
        scaleHandlePaint.setColor(Color.BLUE);
        scaleHandlePaint.setStyle(Paint.Style.FILL);

        handleIconPaint.setColor(Color.WHITE);
        handleIconPaint.setStyle(Paint.Style.STROKE);
        handleIconPaint.setStrokeWidth(2f * density);
        handleIconPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** A null bitmap leaves the view empty and untouchable. */
    public void setBitmap(Bitmap bitmap) {
        stickerBitmap = bitmap;
        // Clearing this means a newly set bitmap is re-centred, dropping any earlier transform.
        placed = false;
        if (bitmap != null) {
            float bitmapWidth = bitmap.getWidth();
            float bitmapHeight = bitmap.getHeight();
            float[] corners = {0, 0, bitmapWidth, 0, bitmapWidth, bitmapHeight, 0, bitmapHeight};
            System.arraycopy(corners, 0, bitmapCorners, 0, corners.length);
            // The size is 0 before the first layout, so centring then waits for onSizeChanged.
            if (getWidth() > 0 && getHeight() > 0) {
                placeInCentre(getWidth(), getHeight());
            }
        }
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(StickerOperationListener listener) {
        operationListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!placed && stickerBitmap != null && w > 0 && h > 0) {
            placeInCentre(w, h);
        }
    }

    /** Centres the sticker with its larger side at half the view's smaller side. */
    private void placeInCentre(int viewWidth, int viewHeight) {
        int bitmapWidth = stickerBitmap.getWidth();
        int bitmapHeight = stickerBitmap.getHeight();
        // A zero-sized bitmap would give an infinite scale, so it stays unplaced.
        if (bitmapWidth <= 0 || bitmapHeight <= 0) return;
        // Example: a 1080x1920 view and a 400x200 bitmap give scale 540/400 = 1.35. That makes the
        // sticker 540x270 px, shifted to (270, 825).
        float scale = Math.min(viewWidth, viewHeight) / 2f / Math.max(bitmapWidth, bitmapHeight);
        // setScale replaces the whole matrix, so any earlier rotation or translation is dropped.
        stickerMatrix.setScale(scale, scale);
        stickerMatrix.postTranslate((viewWidth - bitmapWidth * scale) / 2f,
                (viewHeight - bitmapHeight * scale) / 2f);
        placed = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (stickerBitmap == null) return;
        // The bitmap is drawn first so the frame and handles lie on top of it.
        canvas.drawBitmap(stickerBitmap, stickerMatrix, bitmapPaint);
        if (!inEdit) return;

        // The corners are mapped again on each draw, since touches change the matrix between
        // frames.
        stickerMatrix.mapPoints(mappedCorners, bitmapCorners);
        for (int i = 0; i < 4; i++) {
            // Wrapping to 0 closes the outline from the bottom-left corner back to the top-left
            // one.
            int next = (i + 1) % 4;
            canvas.drawLine(mappedCorners[i * 2], mappedCorners[i * 2 + 1],
                    mappedCorners[next * 2], mappedCorners[next * 2 + 1], framePaint);
        }

        // The arm is half the radius, so each icon stroke stays inside its circle.
        float arm = handleRadius / 2f;
        // Indices 0 and 1 are the mapped top-left corner, so the delete handle follows the sticker
        // as it turns.
        float deleteX = mappedCorners[0];
        float deleteY = mappedCorners[1];
        canvas.drawCircle(deleteX, deleteY, handleRadius, deleteHandlePaint);
        canvas.drawLine(deleteX - arm, deleteY - arm, deleteX + arm, deleteY + arm, handleIconPaint);
        canvas.drawLine(deleteX - arm, deleteY + arm, deleteX + arm, deleteY - arm, handleIconPaint);

        // Indices 4 and 5 are the mapped bottom-right corner.
        float scaleX = mappedCorners[4];
        float scaleY = mappedCorners[5];
        canvas.drawCircle(scaleX, scaleY, handleRadius, scaleHandlePaint);
        canvas.drawCircle(scaleX, scaleY, arm, handleIconPaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a bitmap, every touch passes to the views below.
        if (stickerBitmap == null) return false;
        float x = event.getX();
        float y = event.getY();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Mapped fresh so the handle hit tests use the current matrix rather than the last
                // frame's.
                stickerMatrix.mapPoints(mappedCorners, bitmapCorners);
                // Delete is checked first and uses up only the down event: touchMode stays NONE,
                // so the moves that follow return false.
                if (inEdit && isNear(x, y, mappedCorners[0], mappedCorners[1])) {
                    touchMode = MODE_NONE;
                    if (operationListener != null) {
                        operationListener.onRemove();
                    }
                    return true;
                }
                // The scale handle's circle reaches outside the sticker body, so it is tested
                // before isInsideSticker.
                if (inEdit && isNear(x, y, mappedCorners[4], mappedCorners[5])) {
                    touchMode = MODE_SCALE_ROTATE;
                } else if (isInsideSticker(x, y)) {
                    touchMode = MODE_DRAG;
                    if (operationListener != null) {
                        operationListener.onSelect(this);
                        // onSelect always runs before onBringToFront.
                        operationListener.onBringToFront(this);
                    }
                } else {
                    // Lets the touch fall through to the stickers and the photo below.
                    touchMode = MODE_NONE;
                    return false;
                }
                lastTouchX = x;
                lastTouchY = y;
                return true;

            case MotionEvent.ACTION_MOVE:
                if (touchMode == MODE_DRAG) {
                    // The translation is post-applied, so it moves the sticker in view pixels
                    // whatever its rotation or scale.
                    stickerMatrix.postTranslate(x - lastTouchX, y - lastTouchY);
                } else if (touchMode == MODE_SCALE_ROTATE) {
                    scaleAndRotate(x, y);
                } else {
                    // Reached when no gesture is active, for example after a delete tap or a touch
                    // that missed.
                    return false;
                }
                lastTouchX = x;
                lastTouchY = y;
                invalidate();
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Reports whether this view owned the gesture that is ending.
                boolean handled = touchMode != MODE_NONE;
                touchMode = MODE_NONE;
                return handled;

            default:
                // Other actions, such as a second pointer, are used up only during an active
                // gesture; only the first pointer's position is ever read.
                return touchMode != MODE_NONE;
        }
    }

    /** Scales and rotates about the sticker's mapped centre, following the finger on the handle. */
    private void scaleAndRotate(float x, float y) {
        stickerMatrix.mapPoints(mappedCorners, bitmapCorners);
        // The midpoint of the TL-BR diagonal is the mapped bitmap centre.
        float centreX = (mappedCorners[0] + mappedCorners[4]) / 2f;
        float centreY = (mappedCorners[1] + mappedCorners[5]) / 2f;
        // Both distances are measured from the same centre, taken before this move's change.
        float oldDistance = distance(centreX, centreY, lastTouchX, lastTouchY);
        float newDistance = distance(centreX, centreY, x, y);
        // Too close to the centre for a stable ratio or angle.
        if (oldDistance < 1f || newDistance < 1f) return;

        // Example: the finger goes from 100 px to 150 px from the centre, giving scale 1.5.
        float scale = newDistance / oldDistance;
        // The longer of the mapped top and left edges, which already includes the current scale.
        float currentSize = Math.max(
                distance(mappedCorners[0], mappedCorners[1], mappedCorners[2], mappedCorners[3]),
                distance(mappedCorners[0], mappedCorners[1], mappedCorners[6], mappedCorners[7]));
        // Only shrinking is limited; growth has no bound.
        if (scale < 1f && currentSize > 0f) {
            // Example: with a 24 px radius the floor is 96 px. At a current size of 120 px,
            // minScale is 0.8, so a requested 0.5 becomes 0.8. Below 96 px, min(1, ...) gives 1,
            // so the sticker cannot shrink any further.
            float minScale = Math.min(1f, MIN_SIZE_IN_RADII * handleRadius / currentSize);
            scale = Math.max(scale, minScale);
        }

        // Each atan2 gives the finger's angle about the centre, and their difference turns the
        // sticker by the angle the finger swept.
        double oldAngle = Math.atan2(lastTouchY - centreY, lastTouchX - centreX);
        double newAngle = Math.atan2(y - centreY, x - centreX);
        // Crossing the ±180° line gives a difference near 360°, which as a rotation is the same as
        // the small turn.
        float degrees = (float) Math.toDegrees(newAngle - oldAngle);

        // Both steps pivot on the same centre, and the centre stays fixed under them, so the
        // sticker grows and turns in place.
        stickerMatrix.postScale(scale, scale, centreX, centreY);
        stickerMatrix.postRotate(degrees, centreX, centreY);
    }

    private boolean isInsideSticker(float x, float y) {
        // A matrix that cannot be inverted counts as a miss.
        if (!stickerMatrix.invert(inverseMatrix)) return false;
        touchPoint[0] = x;
        touchPoint[1] = y;
        // Maps the touch back into bitmap pixels, so the plain rectangle test below still follows
        // rotation and scale.
        inverseMatrix.mapPoints(touchPoint);
        // The edges count as inside, and so do transparent pixels within the bitmap's bounds.
        return touchPoint[0] >= 0 && touchPoint[0] <= stickerBitmap.getWidth()
                && touchPoint[1] >= 0 && touchPoint[1] <= stickerBitmap.getHeight();
    }

    private boolean isNear(float x, float y, float handleX, float handleY) {
        // The test is inclusive: a touch exactly handleRadius away still hits.
        return distance(x, y, handleX, handleY) <= handleRadius;
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }
}
