/* Stand-in for the capture part's native library (T5AirSnap), not the maker's engine: settings kept in
 * one state, fingers found in live frames as blobs of ridge texture, templates and images through
 * common.c. The licence check always refuses. */
#include "common.h"
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

#define FN(name) Java_ai_tech5_sdk_abis_T5AirSnap_T5AirSnap_##name
enum { TOO_FEW = 0, TOO_MANY = 1, WRONG_ANGLE = 2, TOO_FAR = 4, TOO_CLOSE = 5, LOW_FOCUS = 6, GOOD_FOCUS = 7, BEST_FRAME = 8 };
#define MAXF 8

static struct {
    int orientation, liveness, position, save_log, save_frames;
    float threshold;
    char cache[512], capture[128];
    float camera[4], depth_camera[5];
    int fw, fh, vw, vh, border;
    int distance, frames, good_run, analysed, reverse, wrong_thumb;
} st = {.threshold = 0.5f, .capture = "capture"};

static const char *refused = "License refused: this stand-in accepts no license";

JNIEXPORT jstring JNICALL FN(getVersionNative)(JNIEnv *e, jclass c) { return (*e)->NewStringUTF(e, "T5AirSnap stand-in 1.0.0"); }

/* FNV-1a of the machine's id (or host name) */
JNIEXPORT jstring JNICALL FN(getDeviceIdentifierNative)(JNIEnv *e, jclass c) {
    char id[256] = "", out[17];
    FILE *f = fopen("/etc/machine-id", "r");
    if (!f || !fgets(id, sizeof id, f)) gethostname(id, sizeof id);
    if (f) fclose(f);
    unsigned long long h = 1469598103934665603ULL;
    for (const char *p = id; *p && *p != '\n'; p++) h = (h ^ (u8)*p) * 1099511628211ULL;
    snprintf(out, sizeof out, "%016llx", h);
    return (*e)->NewStringUTF(e, out);
}

JNIEXPORT jstring JNICALL FN(checkLicenseNative)(JNIEnv *e, jclass c, jobject ctx, jstring data, jobject ret) {
    box_i(e, ret, SE_LICENSE_NOT_FOUND);
    return (*e)->NewStringUTF(e, refused);
}

JNIEXPORT jstring JNICALL FN(initSdkNative)(JNIEnv *e, jclass c, jbyteArray a, jbyteArray b, jbyteArray d, jbyteArray f, jbyteArray g,
                                            jbyteArray h, jbyteArray i, jbyteArray j, jbyteArray k, jbyteArray l, jbyteArray m,
                                            jbyteArray n, jobject ret) {
    box_i(e, ret, SE_LICENSE_NOT_FOUND);
    return (*e)->NewStringUTF(e, refused);
}

JNIEXPORT jint JNICALL FN(closeSdkNative)(JNIEnv *e, jclass c) {
    st.border = st.analysed = st.distance = st.good_run = 0;
    return SE_OK;
}

JNIEXPORT void JNICALL FN(setOrientationCheckNative)(JNIEnv *e, jclass c, jboolean v) { st.orientation = v; }
JNIEXPORT void JNICALL FN(setLivenessCheckNative)(JNIEnv *e, jclass c, jboolean v) { st.liveness = v; }
JNIEXPORT void JNICALL FN(setPositionCodeNative)(JNIEnv *e, jclass c, jint v) { st.position = v; }
JNIEXPORT void JNICALL FN(setSaveSdkLogFlagNative)(JNIEnv *e, jclass c, jboolean v) { st.save_log = v; }
JNIEXPORT void JNICALL FN(setSaveFramesFlagNative)(JNIEnv *e, jclass c, jboolean v) { st.save_frames = v; }

JNIEXPORT jint JNICALL FN(setDetectorThresholdNative)(JNIEnv *e, jclass c, jfloat v) {
    if (!(v >= 0 && v <= 1)) return SE_WRONG_PARAMETER;
    st.threshold = v;
    return SE_OK;
}

static void copy_string(JNIEnv *e, jstring s, char *out, int size) {
    char *p = jstr(e, s);
    snprintf(out, size, "%s", p);
    free(p);
}
JNIEXPORT void JNICALL FN(setCacheDirNative)(JNIEnv *e, jclass c, jstring s) { copy_string(e, s, st.cache, sizeof st.cache); }
JNIEXPORT void JNICALL FN(setCaptureIdNative)(JNIEnv *e, jclass c, jstring s) { copy_string(e, s, st.capture, sizeof st.capture); }

JNIEXPORT void JNICALL FN(initCameraParametersNative)(JNIEnv *e, jclass c, jfloat sw, jfloat sh, jfloat focal, jfloat zoom) {
    float v[4] = {sw, sh, focal, zoom};
    memcpy(st.camera, v, sizeof v);
}

JNIEXPORT void JNICALL FN(initDepthCameraParametersNative)(JNIEnv *e, jclass c, jfloat sw, jfloat sh, jfloat focal, jfloat x, jfloat y) {
    float v[5] = {sw, sh, focal, x, y};
    memcpy(st.depth_camera, v, sizeof v);
}

JNIEXPORT void JNICALL FN(initBorderNative)(JNIEnv *e, jclass c, jint fw, jint fh, jint vw, jint vh) {
    st.fw = fw; st.fh = fh; st.vw = vw; st.vh = vh;
    st.border = fw > 0 && fh > 0 && vw > 0 && vh > 0;
}

/* the middle 80% of the frame as the view shows it (scaled to fit, centred) */
JNIEXPORT jint JNICALL FN(getBorderRectangleNative)(JNIEnv *e, jclass c, jobject l, jobject t, jobject r, jobject b) {
    if (!st.border) return SE_INIT;
    double k = fmin((double)st.vw / st.fw, (double)st.vh / st.fh), w = st.fw * k, h = st.fh * k;
    double x0 = (st.vw - w) / 2, y0 = (st.vh - h) / 2;
    box_i(e, l, (int)lround(x0 + 0.1 * w)); box_i(e, t, (int)lround(y0 + 0.1 * h));
    box_i(e, r, (int)lround(x0 + 0.9 * w)); box_i(e, b, (int)lround(y0 + 0.9 * h));
    return SE_OK;
}

/* DEPTH16: the low 13 bits of each sample are the range in millimetres; the median of the frame's middle */
JNIEXPORT jint JNICALL FN(updateDepthFrameNative)(JNIEnv *e, jclass c, jbyteArray buf, jint w, jint h, jint row, jint pix) {
    int len, n = 0;
    u8 *b = jbytes(e, buf, &len);
    int *v = malloc(sizeof(int) * ((3 * h / 4 - h / 4) * (3 * w / 4 - w / 4) + 1));
    for (int y = h / 4; y < 3 * h / 4; y++)
        for (int x = w / 4; x < 3 * w / 4; x++) {
            long o = (long)y * row + (long)x * pix;
            int d = o + 1 < len ? (b[o] | b[o + 1] << 8) & 0x1FFF : 0;
            if (d) {
                int i = n++;
                for (; i > 0 && v[i - 1] > d; i--) v[i] = v[i - 1];
                v[i] = d;
            }
        }
    st.distance = n ? v[n / 2] : 0;
    int rc = b && w > 0 && h > 0 ? SE_OK : SE_WRONG_PARAMETER;
    free(v); free(b);
    return rc;
}

/* the fingers that the position code asks for, left to right in the frame */
static int expected(int code, int *pos) {
    static const int groups[][5] = {{13, 2, 3, 4, 5}, {14, 10, 9, 8, 7}, {15, 6, 1}, {40, 2, 3}, {41, 3, 4}, {42, 4, 5},
                                    {43, 8, 7}, {44, 9, 8}, {45, 10, 9}, {46, 7, 2}, {47, 2, 3, 4}, {48, 3, 4, 5},
                                    {49, 9, 8, 7}, {50, 10, 9, 8}};
    for (unsigned g = 0; g < sizeof groups / sizeof *groups; g++)
        if (groups[g][0] == code) {
            int n = 0;
            while (n < 4 && groups[g][n + 1]) pos[n] = groups[g][n + 1], n++;
            return n;
        }
    pos[0] = code >= 0 && code <= 12 ? code : 0;
    return 1;
}

/* finger blobs: ridge texture whose fill and contrast reach the detector threshold */
static int find_fingers(const u8 *px, int w, int h, rect_t *out) {
    rect_t r[32];
    u8 *mask = malloc((size_t)w * h);
    dark_mask(px, w, h, mask);
    int n = find_blobs(mask, w, h, 8, r, 32, 12), k = 0;
    for (int i = 0; i < n && k < MAXF; i++) {
        double sd, fill = r[i].cells * 64.0 / ((r[i].x1 - r[i].x0) * (r[i].y1 - r[i].y0));
        region_stats(px, w, r[i].x0, r[i].y0, r[i].x1, r[i].y1, &sd);
        if (fill * fmin(1, sd / 80) >= st.threshold) out[k++] = r[i];
    }
    free(mask);
    return k;
}

static jobject sgm_rect(JNIEnv *e, const rect_t *r, int pos) {
    jobject o = new_obj(e, "ai/tech5/sdk/abis/T5AirSnap/SgmRectImage");
    jclass c = (*e)->GetObjectClass(e, o);
    jobjectArray coords = (*e)->GetObjectField(e, o, (*e)->GetFieldID(e, c, "coords", "[[I"));
    int corners[4][2] = {{r->x0, r->y0}, {r->x1, r->y0}, {r->x1, r->y1}, {r->x0, r->y1}};
    for (int i = 0; i < 4; i++) {
        jintArray p = (*e)->GetObjectArrayElement(e, coords, i);
        (*e)->SetIntArrayRegion(e, p, 0, 2, corners[i]);
        (*e)->DeleteLocalRef(e, p);
    }
    fset_i(e, o, "width", r->x1 - r->x0); fset_i(e, o, "height", r->y1 - r->y0); fset_i(e, o, "pos", pos);
    return o;
}

static void save_frame(const u8 *px, int w, int h, int status, int n) {
    char dir[700], path[760];
    if (!st.cache[0] || !(st.save_frames || st.save_log)) return;
    snprintf(dir, sizeof dir, "%s/%s", st.cache, st.capture);
    mkdir(dir, 0775);
    if (st.save_frames) {
        int len;
        u8 *png = enc_png(px, w, h, 6, &len);
        snprintf(path, sizeof path, "%s/frame%04d.png", dir, st.frames);
        FILE *f = fopen(path, "wb");
        if (f && png) fwrite(png, 1, len, f);
        if (f) fclose(f);
        free(png);
    }
    if (st.save_log) {
        snprintf(path, sizeof path, "%s/sdk.log", dir);
        FILE *f = fopen(path, "a");
        if (f) fprintf(f, "frame %d: status %d, fingers %d, distance %d mm\n", st.frames, status, n, st.distance), fclose(f);
    }
}

JNIEXPORT jint JNICALL FN(analyzeImageYuvNative)(JNIEnv *e, jclass c, jbyteArray yb, jint yrow, jint ypix, jbyteArray ub, jint urow,
                                                 jint upix, jbyteArray vb, jint vrow, jint vpix, jint rotation, jint w, jint h,
                                                 jobject rects) {
    int len, pos[4], want = expected(st.position, pos), status;
    u8 *y = jbytes(e, yb, &len), *px = malloc((size_t)w * h);
    /* the Y plane turned upright: clockwise by rotationDegrees */
    int uw = rotation == 90 || rotation == 270 ? h : w;
    for (int j = 0; j < h; j++)
        for (int i = 0; i < w; i++) {
            long o = (long)j * yrow + (long)i * ypix;
            int ux = rotation == 90 ? h - 1 - j : rotation == 180 ? w - 1 - i : rotation == 270 ? j : i;
            int uy = rotation == 90 ? i : rotation == 180 ? h - 1 - j : rotation == 270 ? w - 1 - i : j;
            px[uy * uw + ux] = o < len ? y[o] : 0;
        }
    if (uw != w) h = w, w = uw;
    rect_t r[MAXF];
    int n = find_fingers(px, w, h, r), top = 0, bottom = 0, thumbs = 0;
    double sharp = 0, height = 0;
    for (int i = 0; i < n; i++) {
        top |= r[i].y0 == 0; bottom |= r[i].y1 == h;
        thumbs += (r[i].x1 - r[i].x0) > 0.6 * (r[i].y1 - r[i].y0);
        sharp += sharpness(px, w, h, r[i].x0, r[i].y0, r[i].x1, r[i].y1) / n;
        height += (double)(r[i].y1 - r[i].y0) / h / n;
    }
    st.analysed = 1;
    st.reverse = top && !bottom;
    st.wrong_thumb = n && (pos[0] == 1 || pos[0] == 6 || pos[0] == 11 || pos[0] == 12) != (thumbs == n);
    /* the distance: the depth frame's, else from the finger width through the camera, else the finger size */
    int dist = st.distance;
    if (!dist && n && st.camera[0] > 0 && st.camera[2] > 0)
        dist = (int)(st.camera[2] * (st.camera[3] > 0 ? st.camera[3] : 1) * 16 / ((r[0].x1 - r[0].x0) * st.camera[0] / w));
    if (n < want) status = TOO_FEW;
    else if (n > want) status = TOO_MANY;
    else if (st.orientation && st.reverse) status = WRONG_ANGLE;
    else if (dist ? dist > 200 : height < 0.25) status = TOO_FAR;
    else if (dist ? dist < 60 : height > 0.95) status = TOO_CLOSE;
    else if (sharp < 8) status = LOW_FOCUS;
    else status = ++st.good_run >= 3 ? BEST_FRAME : GOOD_FOCUS;
    if (status < LOW_FOCUS || status == BEST_FRAME) st.good_run = 0;
    if (rects) {
        jclass lc = (*e)->GetObjectClass(e, rects);
        (*e)->CallVoidMethod(e, rects, (*e)->GetMethodID(e, lc, "clear", "()V"));
        for (int i = 0; i < n; i++) list_add(e, rects, sgm_rect(e, &r[i], n == want ? pos[i] : 0));
    }
    save_frame(px, w, h, status, n);
    st.frames++;
    free(y); free(px);
    return status;
}

JNIEXPORT jint JNICALL FN(checkReverseNative)(JNIEnv *e, jclass c, jobject flag) {
    if (!st.analysed) return SE_INIT;
    box_z(e, flag, st.reverse);
    return SE_OK;
}

JNIEXPORT jint JNICALL FN(checkThumbNative)(JNIEnv *e, jclass c, jobject flag) {
    if (!st.analysed) return SE_INIT;
    box_z(e, flag, st.wrong_thumb);
    return SE_OK;
}

JNIEXPORT jint JNICALL FN(getSegmentedFingersNative)(JNIEnv *e, jclass c, jbyteArray raw, jint gender, jint age, jobject rects, jobject live) {
    int len, pos[4], w = st.fw, h = st.fh, want = expected(st.position, pos);
    if (!st.border) return SE_INIT;
    u8 *px = jbytes(e, raw, &len);
    if (!px || len != w * h) { free(px); return SE_WRONG_IMAGE_SIZE; }
    rect_t r[MAXF];
    int n = find_fingers(px, w, h, r);
    double sharp = 0;
    for (int i = 0; i < n; i++) {
        int rw = r[i].x1 - r[i].x0, rh = r[i].y1 - r[i].y0;
        u8 *cut = malloc((size_t)rw * rh);
        for (int j = 0; j < rh; j++) memcpy(cut + j * rw, px + (r[i].y0 + j) * w + r[i].x0, rw);
        jobject o = sgm_rect(e, &r[i], n == want ? pos[i] : 0);
        fset_bytes(e, o, "image", cut, rw * rh);
        list_add(e, rects, o);
        sharp += sharpness(cut, rw, rh, 0, 0, rw, rh) / n;
        free(cut);
    }
    /* liveness: the sharper the ridge texture, the likelier a live finger */
    if (n && st.liveness) box_b(e, live, sharp * 4 > 100 ? 100 : (int)(sharp * 4));
    free(px);
    return n ? SE_OK : SE_SGM_RES_WRN_NORECTS;
}

static int nfiq(int q) { return q >= 80 ? 1 : q >= 60 ? 2 : q >= 40 ? 3 : q >= 20 ? 4 : 5; }

JNIEXPORT jint JNICALL FN(createTemplateNative)(JNIEnv *e, jclass c, jobjectArray raws, jint type, jbyteArray tmpl, jobjectArray nistq,
                                                jobjectArray q, jobjectArray counts, jobject size, jint max_size) {
    fset_t v[10];
    int n, cap = tmpl ? (*e)->GetArrayLength(e, tmpl) : 0;
    u8 *buf = malloc(cap + 1);
    int total = minex_from_raws(e, raws, type, buf, cap, max_size, v, &n);
    if (total >= 0) {
        (*e)->SetByteArrayRegion(e, tmpl, 0, total, (jbyte *)buf);
        for (int i = 0; i < n; i++) arr_box_b(e, nistq, i, nfiq(v[i].quality)), arr_box_b(e, q, i, v[i].quality), arr_box_i(e, counts, i, v[i].n);
        box_i(e, size, total);
    }
    free(buf);
    return total < 0 ? -total : SE_OK;
}

static jint quality_out(JNIEnv *e, jbyteArray raw, int w, int h, jobject out, int nist) {
    u8 *px = raw_pixels(e, raw, w, h);
    if (!px) return SE_WRONG_IMAGE_SIZE;
    int q = image_quality(px, w, h);
    box_b(e, out, nist ? nfiq(q) : q);
    free(px);
    return SE_OK;
}
JNIEXPORT jint JNICALL FN(getNistFingerImageQualityNative)(JNIEnv *e, jclass c, jbyteArray raw, jint w, jint h, jobject q) { return quality_out(e, raw, w, h, q, 1); }
JNIEXPORT jint JNICALL FN(getFingerprintQualityNative)(JNIEnv *e, jclass c, jbyteArray raw, jint w, jint h, jobject q) { return quality_out(e, raw, w, h, q, 0); }

JNIEXPORT jbyteArray JNICALL FN(convertRawToWsqNative)(JNIEnv *e, jclass c, jbyteArray raw, jint w, jint h, jfloat r) { return convert_raw(e, raw, w, h, IMG_WSQ, (int)r); }
JNIEXPORT jbyteArray JNICALL FN(convertRawToBmpNative)(JNIEnv *e, jclass c, jbyteArray raw, jint w, jint h) { return convert_raw(e, raw, w, h, IMG_BMP, 0); }
JNIEXPORT jbyteArray JNICALL FN(convertRawToPngNative)(JNIEnv *e, jclass c, jbyteArray raw, jint w, jint h, jbyte l) { return convert_raw(e, raw, w, h, IMG_PNG, l); }

JNIEXPORT jbyteArray JNICALL FN(cropTo512x512Native)(JNIEnv *e, jclass c, jbyteArray raw, jint w, jint h) {
    u8 *px = raw_pixels(e, raw, w, h), *out = malloc(512 * 512);
    jbyteArray r = NULL;
    if (px) crop_center(px, w, h, out, 512, 512, 255), r = to_jbytes(e, out, 512 * 512);
    free(px); free(out);
    return r;
}

/* the caller's buffer gets the new size: cut from the centre (crop) or the whole image fitted (scale) */
static jint into_buffer(JNIEnv *e, jbyteArray raw, int w, int h, jbyteArray dst, int nw, int nh, int pad, int scale) {
    u8 *px = raw_pixels(e, raw, w, h);
    if (!px) return SE_WRONG_IMAGE_SIZE;
    if (!dst || nw <= 0 || nh <= 0 || (*e)->GetArrayLength(e, dst) < nw * nh) { free(px); return SE_WRONG_PARAMETER; }
    u8 *out = malloc((size_t)nw * nh);
    (scale ? fit_image : crop_center)(px, w, h, out, nw, nh, pad);
    (*e)->SetByteArrayRegion(e, dst, 0, nw * nh, (jbyte *)out);
    free(px); free(out);
    return SE_OK;
}
JNIEXPORT jint JNICALL FN(cropImageNative)(JNIEnv *e, jclass c, jbyteArray raw, jint w, jint h, jbyteArray dst, jint nw, jint nh, jint pad) { return into_buffer(e, raw, w, h, dst, nw, nh, pad, 0); }
JNIEXPORT jint JNICALL FN(scaleImageNative)(JNIEnv *e, jclass c, jbyteArray raw, jint w, jint h, jbyteArray dst, jint nw, jint nh, jint pad) { return into_buffer(e, raw, w, h, dst, nw, nh, pad, 1); }

JNIEXPORT jdouble JNICALL FN(getScaleByDpiNative)(JNIEnv *e, jclass c, jint dpi) { return dpi > 0 ? 500.0 / dpi : 0; }

/* ruler units: 0 millimetres, 1 centimetres, 2 inches */
JNIEXPORT jdouble JNICALL FN(getScaleByRulerNative)(JNIEnv *e, jclass c, jdouble pixels, jdouble length, jbyte units) {
    double inches = units == 0 ? length / 25.4 : units == 1 ? length / 2.54 : units == 2 ? length : 0;
    return pixels > 0 && inches > 0 ? 500.0 / (pixels / inches) : 0;
}

/* ridges lie about 9 pixels apart at 500 ppi */
JNIEXPORT jdouble JNICALL FN(getAutoscaleNative)(JNIEnv *e, jclass c, jbyteArray raw, jint w, jint h, jbyte gender, jbyte pos, jbyte age) {
    u8 *px = raw_pixels(e, raw, w, h);
    int period = px ? ridge_period(px, w, h) : 0;
    free(px);
    return period ? 9.0 / period : 0;
}
