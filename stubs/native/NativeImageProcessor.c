/* Stand-in for the native image processor of the photo-filter library, used by FiltersFragment.
 * JNI side of com.zomato.photofilters.imageprocessors.NativeImageProcessor: each function changes
 * an int[] of ARGB pixels (Bitmap.getPixels order, row by row) in place and returns it.
 * Colour channels are clamped to 0..255; alpha is kept. */
#include <jni.h>
#include <stdint.h>

enum { BRIGHTNESS, CONTRAST, SATURATION, OVERLAY, VIGNETTE };

/* Rounds and clamps one channel. */
static uint32_t clamp(float v) {
    if (v <= 0.0f) return 0;
    if (v >= 255.0f) return 255;
    return (uint32_t) (v + 0.5f);
}

/* Applies operation op with parameters p to the first width * height pixels. */
static jintArray run(JNIEnv *env, jintArray pixels, jint width, jint height, int op, const float *p) {
    if (pixels == NULL || width <= 0 || height <= 0) return pixels;
    jlong n = (jlong) width * height;
    jsize len = (*env)->GetArrayLength(env, pixels);
    if (n > len) n = len;
    jint *px = (*env)->GetIntArrayElements(env, pixels, NULL);
    if (px == NULL) return pixels;
    float cx = width / 2.0f, cy = height / 2.0f;
    for (jlong i = 0; i < n; i++) {
        uint32_t c = (uint32_t) px[i];
        float r = (float) ((c >> 16) & 0xff), g = (float) ((c >> 8) & 0xff), b = (float) (c & 0xff);
        switch (op) {
        case BRIGHTNESS:
            r += p[0]; g += p[0]; b += p[0];
            break;
        case CONTRAST:
            r = (r - 128.0f) * p[0] + 128.0f;
            g = (g - 128.0f) * p[0] + 128.0f;
            b = (b - 128.0f) * p[0] + 128.0f;
            break;
        case SATURATION: {
            float lum = 0.299f * r + 0.587f * g + 0.114f * b;
            r = lum + (r - lum) * p[0];
            g = lum + (g - lum) * p[0];
            b = lum + (b - lum) * p[0];
            break;
        }
        case OVERLAY:
            r += p[0] * p[1]; g += p[0] * p[2]; b += p[0] * p[3];
            break;
        case VIGNETTE: {
            /* squared distance from the centre: 0 there, about 1 at the corners */
            float dx = ((float) (i % width) + 0.5f - cx) / cx;
            float dy = ((float) (i / width) + 0.5f - cy) / cy;
            float f = 1.0f - p[0] * (dx * dx + dy * dy) / 2.0f;
            r *= f; g *= f; b *= f;
            break;
        }
        }
        px[i] = (jint) ((c & 0xff000000u) | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b));
    }
    (*env)->ReleaseIntArrayElements(env, pixels, px, 0);
    return pixels;
}

JNIEXPORT jintArray JNICALL Java_com_zomato_photofilters_imageprocessors_NativeImageProcessor_doBrightness(
        JNIEnv *env, jclass cls, jintArray pixels, jint value, jint width, jint height) {
    (void) cls;
    float p[] = { (float) value };
    return run(env, pixels, width, height, BRIGHTNESS, p);
}

JNIEXPORT jintArray JNICALL Java_com_zomato_photofilters_imageprocessors_NativeImageProcessor_doContrast(
        JNIEnv *env, jclass cls, jintArray pixels, jfloat value, jint width, jint height) {
    (void) cls;
    float p[] = { value };
    return run(env, pixels, width, height, CONTRAST, p);
}

JNIEXPORT jintArray JNICALL Java_com_zomato_photofilters_imageprocessors_NativeImageProcessor_doSaturation(
        JNIEnv *env, jclass cls, jintArray pixels, jfloat level, jint width, jint height) {
    (void) cls;
    float p[] = { level };
    return run(env, pixels, width, height, SATURATION, p);
}

JNIEXPORT jintArray JNICALL Java_com_zomato_photofilters_imageprocessors_NativeImageProcessor_doColorOverlay(
        JNIEnv *env, jclass cls, jintArray pixels, jint depth, jfloat red, jfloat green, jfloat blue,
        jint width, jint height) {
    (void) cls;
    float p[] = { (float) depth, red, green, blue };
    return run(env, pixels, width, height, OVERLAY, p);
}

JNIEXPORT jintArray JNICALL Java_com_zomato_photofilters_imageprocessors_NativeImageProcessor_doVignette(
        JNIEnv *env, jclass cls, jintArray pixels, jint alpha, jint width, jint height) {
    (void) cls;
    /* alpha 0..255 becomes a corner darkening of 0..1 */
    float p[] = { (alpha < 0 ? 0 : alpha > 255 ? 255 : alpha) / 255.0f };
    return run(env, pixels, width, height, VIGNETTE, p);
}
