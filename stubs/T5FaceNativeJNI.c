/* Stand-in for the face part's native library (T5FaceNativeJNI), not the maker's engine: a handle per
 * engine holding its config; images decoded with libjpeg or libpng; faces found as regions that stand out
 * from the ground; a template is the normalised 16x16 gray pattern of the face's inner part, matched by
 * cosine similarity; liveness from the face's texture. Remote licensing is always refused. */
#include "common.h"
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define PKG "ai/tech5/sdk/abis/face/t5face/"
#define FN(cls, name) Java_ai_tech5_sdk_abis_face_t5face_##cls##_00024Native_##name
#define DIM 256
#define MAXFACES 16

typedef struct {
    float confidence, thresholds[3];
    int age_gender, builder, quality, long_firs, liveness_version, checks[9];
    gallery_t gallery;
} engine_t;

static const char *CHECKS[9] = {"UseBlurChecker", "UseFaceColorChecker", "UseGlassesSmileOcclusionChecker", "UseHotSpotsChecker",
                                "UseOverexposureChecker", "UseRedEyesChecker", "UseRotationChecker", "UseBackgroundChecker", "UseMaskChecker"};
enum { BLUR, COLOR, GLASSES, HOTSPOTS, OVEREXPOSURE, REDEYES, ROTATION, BACKGROUND, MASK };

/* every engine's Init: its handle, or 0 with an exception when remote licensing is asked for */
static engine_t *init(JNIEnv *e, jobject cfg) {
    if (fget_z(e, cfg, "UseRemoteLicensing")) {
        throw_ex(e, "java/lang/IllegalStateException", "Remote licensing refused: this stand-in accepts no license");
        return NULL;
    }
    engine_t *g = calloc(1, sizeof *g);
    g->confidence = 0.5f;
    g->thresholds[0] = g->thresholds[1] = g->thresholds[2] = 0.5f;
    return g;
}
#define H ((engine_t *)(intptr_t)handle)

static void release(jlong handle) {
    if (!H) return;
    gal_free(&H->gallery);
    free(H);
}

/* ---- detection ---- */

typedef struct { rect_t r; float conf; } face_t;

static int ground(const gray_t *g) {
    long s = 0;
    for (int x = 0; x < g->w; x++) s += g->px[x] + g->px[(g->h - 1) * g->w + x];
    return (int)(s / (2 * g->w));
}

static int detect(const gray_t *g, float min_conf, face_t *out) {
    int bg = ground(g), cell = g->w < 128 || g->h < 128 ? 2 : 4, n = 0;
    u8 *mask = malloc((size_t)g->w * g->h);
    rect_t r[MAXFACES];
    for (int i = 0; i < g->w * g->h; i++) mask[i] = abs(g->px[i] - bg) > 40;
    int nb = find_blobs(mask, g->w, g->h, cell, r, MAXFACES, 16);
    for (int i = 0; i < nb; i++) {
        int w = r[i].x1 - r[i].x0, h = r[i].y1 - r[i].y0;
        double sd, mean = region_stats(g->px, g->w, r[i].x0, r[i].y0, r[i].x1, r[i].y1, &sd);
        /* an upright oval of clear contrast: its fill of the box is about pi/4 */
        float conf = (float)(fmin(1, r[i].cells * cell * cell / (0.785 * w * h)) * fmin(1, fabs(mean - bg) / 40));
        if (h < w * 0.8 || h > w * 2) conf *= 0.5f;
        if (w >= 16 && h >= 16 && conf >= min_conf) out[n].r = r[i], out[n++].conf = conf;
    }
    free(mask);
    return n;
}

static jobject coords(JNIEnv *e, const rect_t *r) {
    jobject c = new_obj(e, PKG "FaceCoords");
    fset_i(e, c, "X", r->x0); fset_i(e, c, "Y", r->y0); fset_i(e, c, "Width", r->x1 - r->x0); fset_i(e, c, "Height", r->y1 - r->y0);
    return c;
}

/* ---- templates: "T5FR", builder version (2 bytes), 0 short or 1 long, then DIM int8 or DIM float ---- */

static void features(const gray_t *g, const rect_t *r, float *v) {
    int w = r->x1 - r->x0, h = r->y1 - r->y0;
    double mean = 0, norm = 0;
    for (int i = 0; i < DIM; i++) {
        int x0 = r->x0 + w * (15 + 70 * (i % 16) / 16) / 100, y0 = r->y0 + h * (15 + 70 * (i / 16) / 16) / 100;
        int x1 = r->x0 + w * (15 + 70 * (i % 16 + 1) / 16) / 100, y1 = r->y0 + h * (15 + 70 * (i / 16 + 1) / 16) / 100;
        double sd;
        v[i] = (float)region_stats(g->px, g->w, x0, y0, x1 > x0 ? x1 : x0 + 1, y1 > y0 ? y1 : y0 + 1, &sd);
        mean += v[i] / DIM;
    }
    for (int i = 0; i < DIM; i++) v[i] -= mean, norm += v[i] * v[i];
    for (int i = 0; i < DIM; i++) v[i] = norm > 0 ? v[i] / sqrt(norm) : 0;
}

static int make_template(const float *v, int builder, int is_long, u8 *t) {
    memcpy(t, "T5FR", 4);
    t[4] = builder >> 8; t[5] = builder; t[6] = is_long;
    float m = 1e-9f;
    for (int i = 0; i < DIM; i++) m = fmaxf(m, fabsf(v[i]));
    for (int i = 0; i < DIM; i++)
        if (is_long) memcpy(t + 7 + 4 * i, &v[i], 4);
        else t[7 + i] = (u8)(signed char)lrintf(v[i] / m * 127);
    return 7 + DIM * (is_long ? 4 : 1);
}

/* the unit vector of a template, or -1 */
static int read_template(const u8 *t, int len, float *v, int *builder, int *is_long) {
    if (!t || len < 7 || memcmp(t, "T5FR", 4) || t[6] > 1 || len != 7 + DIM * (t[6] ? 4 : 1)) return -1;
    *builder = t[4] << 8 | t[5]; *is_long = t[6];
    double norm = 0;
    for (int i = 0; i < DIM; i++) {
        if (*is_long) memcpy(&v[i], t + 7 + 4 * i, 4);
        else v[i] = (signed char)t[7 + i];
        norm += v[i] * v[i];
    }
    for (int i = 0; i < DIM; i++) v[i] = norm > 0 ? v[i] / sqrt(norm) : 0;
    return 0;
}

static int engine_vector(JNIEnv *e, engine_t *g, const u8 *t, int len, float *v) {
    int builder, is_long;
    if (read_template(t, len, v, &builder, &is_long)) { throw_ex(e, "java/lang/IllegalArgumentException", "not a face template"); return -1; }
    if (builder != g->builder) { throw_ex(e, "java/lang/IllegalArgumentException", "template of another builder version"); return -1; }
    return 0;
}

static float similarity(const float *a, const float *b) {
    double c = 0;
    for (int i = 0; i < DIM; i++) c += a[i] * b[i];
    return (float)fmax(0, fmin(1, c));
}

/* share of the face box's band (fractions of its height) with gray levels in [lo, hi] */
static float band(const gray_t *g, const rect_t *r, double f0, double f1, int lo, int hi) {
    int y0 = r->y0 + (int)((r->y1 - r->y0) * f0), y1 = r->y0 + (int)((r->y1 - r->y0) * f1), n = 0, k = 0;
    for (int y = y0; y < y1; y++)
        for (int x = r->x0; x < r->x1; x++, n++) k += g->px[y * g->w + x] >= lo && g->px[y * g->w + x] <= hi;
    return n ? (float)k / n : 0;
}

static jobject face_result(JNIEnv *e, engine_t *g, const gray_t *img, const face_t *f) {
    jobject o = new_obj(e, PKG "CreateFaceTemplateResult");
    const rect_t *r = &f->r;
    float v[DIM];
    u8 t[7 + 4 * DIM];
    features(img, r, v);
    fset_o(e, o, "Coords", "L" PKG "FaceCoords;", coords(e, r));
    fset_f(e, o, "Confidence", f->conf);
    fset_bytes(e, o, "Template", t, make_template(v, g->builder, g->long_firs, t));
    double sd, mean = region_stats(img->px, img->w, r->x0, r->y0, r->x1, r->y1, &sd), bsd, lsd;
    if (g->age_gender > 0) {
        fset_z(e, o, "IsAgeGenderSet", 1);
        fset_f(e, o, "Age", (float)fmin(90, 16 + sd));
        fset_f(e, o, "Gender", band(img, r, 0, 0.2, 0, 60));
    }
    if (g->quality > 0) {
        int mid = (r->x0 + r->x1) / 2;
        double left = region_stats(img->px, img->w, r->x0, r->y0, mid, r->y1, &lsd), right = region_stats(img->px, img->w, mid, r->y0, r->x1, r->y1, &lsd);
        region_stats(img->px, img->w, 0, 0, img->w, r->y0 > 4 ? r->y0 : 4, &bsd);
        const int which[7] = {BLUR, HOTSPOTS, OVEREXPOSURE, ROTATION, COLOR, BACKGROUND, MASK};
        const char *names[7] = {"Blur", "HotSpots", "Overexposure", "Rotation", "FaceColor", "Background", "Mask"};
        const float q[7] = {(float)(1 - fmin(1, sharpness(img->px, img->w, img->h, r->x0, r->y0, r->x1, r->y1) / 20)),
                            band(img, r, 0, 1, 251, 255), (float)fmax(0, fmin(1, (mean - 170) / 85)),
                            (float)fmin(1, fabs(left - right) / 64), (float)(fabs(mean - 128) / 128), (float)fmin(1, bsd / 64),
                            band(img, r, 0.65, 1, 0, 40)};
        fset_z(e, o, "IsQualitySet", 1);
        for (int i = 0; i < 7; i++)
            if (g->checks[which[i]]) fset_f(e, o, names[i], q[i]);
        if (g->checks[GLASSES]) {
            double esd;
            int ey0 = r->y0 + (r->y1 - r->y0) / 4, ey1 = r->y0 + (r->y1 - r->y0) * 9 / 20;
            region_stats(img->px, img->w, r->x0, ey0, r->x1, ey1, &esd);
            fset_f(e, o, "Glasses", band(img, r, 0.25, 0.45, 0, 30));
            fset_f(e, o, "Smile", band(img, r, 0.65, 0.85, 0, 80));
            fset_f(e, o, "Occlusion", band(img, r, 0, 1, 0, 15));
            fset_f(e, o, "ClosedEyes", (float)(1 - fmin(1, esd / 40)));
        }
        /* a gray image holds no red: the red-eye checker finds none (both stay 0) */
    }
    return o;
}

static jobject templates_of(JNIEnv *e, engine_t *g, jbyteArray image) {
    gray_t img;
    face_t f[MAXFACES];
    jobject list = new_list(e);
    if (dec_array(e, image, &img)) return list;
    int n = detect(&img, g->confidence, f);
    for (int i = 0; i < n; i++) list_add(e, list, face_result(e, g, &img, &f[i]));
    free(img.px);
    return list;
}

/* ---- template extractor ---- */

JNIEXPORT jlong JNICALL FN(FaceSDKTemplateExtractor, InitTemplateExtractor)(JNIEnv *e, jobject o, jobject cfg) {
    engine_t *g = init(e, cfg);
    if (!g) return 0;
    g->confidence = fget_f(e, cfg, "FaceDetectorConfidence");
    g->age_gender = fget_i(e, cfg, "AgeGenderVersion");
    g->builder = fget_i(e, cfg, "BuilderVersion");
    g->quality = fget_i(e, cfg, "QualityVersion");
    g->long_firs = fget_z(e, cfg, "ProduceLongFirs");
    for (int i = 0; i < 9; i++) g->checks[i] = fget_z(e, cfg, CHECKS[i]);
    return (jlong)(intptr_t)g;
}

JNIEXPORT void JNICALL FN(FaceSDKTemplateExtractor, FreeTemplateExtractor)(JNIEnv *e, jobject o, jlong handle) { release(handle); }

JNIEXPORT jobject JNICALL FN(FaceSDKTemplateExtractor, CreateFaceTemplate)(JNIEnv *e, jobject o, jlong handle, jbyteArray image) {
    return templates_of(e, H, image);
}

JNIEXPORT jobject JNICALL FN(FaceSDKTemplateExtractor, CreateFaceTemplateBatch)(JNIEnv *e, jobject o, jlong handle, jobject images) {
    jobject out = new_list(e);
    jobjectArray a = list_array(e, images);
    for (int i = 0; i < (*e)->GetArrayLength(e, a); i++) list_add(e, out, templates_of(e, H, (*e)->GetObjectArrayElement(e, a, i)));
    return out;
}

/* ---- template matcher ---- */

JNIEXPORT jlong JNICALL FN(FaceSDKTemplateMatcher, InitTemplateMatcher)(JNIEnv *e, jobject o, jobject cfg) {
    engine_t *g = init(e, cfg);
    if (g) g->builder = fget_i(e, cfg, "BuilderVersion");
    return (jlong)(intptr_t)g;
}

JNIEXPORT void JNICALL FN(FaceSDKTemplateMatcher, FreeTemplateMatcher)(JNIEnv *e, jobject o, jlong handle) { release(handle); }

static int vector_of(JNIEnv *e, engine_t *g, jbyteArray a, float *v) {
    int len;
    u8 *t = jbytes(e, a, &len);
    int rc = engine_vector(e, g, t, len, v);
    free(t);
    return rc;
}

JNIEXPORT void JNICALL FN(FaceSDKTemplateMatcher, InsertFace)(JNIEnv *e, jobject o, jlong handle, jstring id, jbyteArray t) {
    float v[DIM];
    if (vector_of(e, H, t, v)) return;
    char *s = jstr(e, id);
    if (gal_add(&H->gallery, s, (u8 *)v, sizeof v)) throw_ex(e, PKG "FaceSDKIDExistsException", "id exists");
    free(s);
}

JNIEXPORT void JNICALL FN(FaceSDKTemplateMatcher, RemoveFace)(JNIEnv *e, jobject o, jlong handle, jstring id) {
    char *s = jstr(e, id);
    gal_remove(&H->gallery, s);
    free(s);
}

JNIEXPORT jfloat JNICALL FN(FaceSDKTemplateMatcher, Match)(JNIEnv *e, jobject o, jlong handle, jbyteArray q, jbyteArray g) {
    float a[DIM], b[DIM];
    return vector_of(e, H, q, a) || vector_of(e, H, g, b) ? 0 : similarity(a, b);
}

JNIEXPORT jfloat JNICALL FN(FaceSDKTemplateMatcher, MatchWithId)(JNIEnv *e, jobject o, jlong handle, jbyteArray q, jstring id) {
    float a[DIM];
    char *s = jstr(e, id);
    int i = gal_find(&H->gallery, s);
    free(s);
    if (i < 0) { throw_ex(e, "java/lang/IllegalArgumentException", "id not found"); return 0; }
    return vector_of(e, H, q, a) ? 0 : similarity(a, (float *)H->gallery.data[i]);
}

JNIEXPORT jobjectArray JNICALL FN(FaceSDKTemplateMatcher, IdenfityFace)(JNIEnv *e, jobject o, jlong handle, jbyteArray q, jfloat threshold, jint max) {
    float a[DIM];
    if (vector_of(e, H, q, a)) return NULL;
    gallery_t *gal = &H->gallery;
    int *idx = malloc(sizeof(int) * (gal->n + 1));
    double *sc = malloc(sizeof(double) * (gal->n + 1));
    for (int i = 0; i < gal->n; i++) sc[i] = similarity(a, (float *)gal->data[i]);
    int n = rank(sc, gal->n, threshold, max, idx);
    jclass rc = (*e)->FindClass(e, PKG "IdentifyFaceResult");
    jobjectArray out = (*e)->NewObjectArray(e, n, rc, NULL);
    for (int i = 0; i < n; i++) {
        jobject r = new_obj(e, PKG "IdentifyFaceResult");
        fset_o(e, r, "Id", "Ljava/lang/String;", (*e)->NewStringUTF(e, gal->ids[idx[i]]));
        fset_f(e, r, "Score", (float)sc[idx[i]]);
        (*e)->SetObjectArrayElement(e, out, i, r);
    }
    free(idx); free(sc);
    return out;
}

JNIEXPORT jlong JNICALL FN(FaceSDKTemplateMatcher, Size)(JNIEnv *e, jobject o, jlong handle) { return H->gallery.n; }

JNIEXPORT jboolean JNICALL FN(FaceSDKTemplateMatcher, Exists)(JNIEnv *e, jobject o, jlong handle, jstring id) {
    char *s = jstr(e, id);
    int i = gal_find(&H->gallery, s);
    free(s);
    return i >= 0;
}

/* the distance of two unit vectors, sqrt(2 - 2 cos), back to the cosine score */
JNIEXPORT jfloat JNICALL FN(FaceSDKTemplateMatcher, DistanceToScore)(JNIEnv *e, jobject o, jlong handle, jdouble d, jint index) {
    return (float)fmax(0, fmin(1, 1 - d * d / 2));
}

/* ---- face detector ---- */

JNIEXPORT jlong JNICALL FN(FaceSDKFaceDetector, InitFaceDetector)(JNIEnv *e, jobject o, jobject cfg) { return (jlong)(intptr_t)init(e, cfg); }

JNIEXPORT void JNICALL FN(FaceSDKFaceDetector, FreeFaceDetector)(JNIEnv *e, jobject o, jlong handle) { release(handle); }

JNIEXPORT jobject JNICALL FN(FaceSDKFaceDetector, DetectFaces)(JNIEnv *e, jobject o, jlong handle, jobject images, jfloat size) {
    jobject out = new_list(e);
    jobjectArray a = list_array(e, images);
    for (int i = 0; i < (*e)->GetArrayLength(e, a); i++) {
        jobject list = new_list(e);
        gray_t img;
        face_t f[MAXFACES];
        int n = dec_array(e, (*e)->GetObjectArrayElement(e, a, i), &img) ? 0 : detect(&img, H->confidence, f);
        for (int k = 0; k < n; k++) {
            if (f[k].r.x1 - f[k].r.x0 < size || f[k].r.y1 - f[k].r.y0 < size) continue;
            jobject r = new_obj(e, PKG "FaceDetectorResult");
            fset_f(e, r, "Confidence", f[k].conf);
            fset_o(e, r, "Coords", "L" PKG "FaceCoords;", coords(e, &f[k].r));
            list_add(e, list, r);
        }
        free(img.px);
        list_add(e, out, list);
    }
    return out;
}

/* ---- liveness ---- */

JNIEXPORT jlong JNICALL FN(FaceSDKLiveness, InitLiveness)(JNIEnv *e, jobject o, jobject cfg) {
    engine_t *g = init(e, cfg);
    if (!g) return 0;
    g->confidence = fget_f(e, cfg, "DetectorConfidence");
    g->liveness_version = fget_i(e, cfg, "LivenessVersion");
    jclass c102 = (*e)->FindClass(e, PKG "Liveness102Config");
    if ((*e)->IsInstanceOf(e, cfg, c102))
        for (int i = 0; i < 3; i++) {
            char name[16];
            snprintf(name, sizeof name, "Threshold%d", i + 1);
            jobject t = (*e)->GetObjectField(e, cfg, (*e)->GetFieldID(e, c102, name, "Ljava/lang/Float;"));
            if (t) g->thresholds[i] = fget_f(e, t, "value");
        }
    return (jlong)(intptr_t)g;
}

JNIEXPORT void JNICALL FN(FaceSDKLiveness, FreeLiveness)(JNIEnv *e, jobject o, jlong handle) { release(handle); }

JNIEXPORT jobject JNICALL FN(FaceSDKLiveness, ProcessImages)(JNIEnv *e, jobject o, jlong handle, jobject images) {
    engine_t *g = H;
    int v102 = g->liveness_version == 102;
    jobject out = new_list(e);
    jobjectArray a = list_array(e, images);
    for (int i = 0; i < (*e)->GetArrayLength(e, a); i++) {
        jobject r = new_obj(e, v102 ? PKG "Liveness102Result" : PKG "LivenessResult");
        gray_t img;
        face_t f[MAXFACES];
        int n = 0, err;
        if (dec_array(e, (*e)->GetObjectArrayElement(e, a, i), &img)) err = -1;
        else if (v102 && (img.w < 64 || img.h < 64)) err = 1;
        else n = detect(&img, g->confidence, f), err = n == 0 ? -1 : n > 1 ? -2 : 0;
        fset_i(e, r, "ErrorCode", err);
        if (!err) { /* a live face has texture, contrast and no flat, saturated areas */
            const rect_t *b = &f[0].r;
            double sd;
            region_stats(img.px, img.w, b->x0, b->y0, b->x1, b->y1, &sd);
            float v[3] = {(float)fmin(1, sharpness(img.px, img.w, img.h, b->x0, b->y0, b->x1, b->y1) / 20), (float)fmin(1, sd / 64),
                          1 - band(&img, b, 0, 1, 0, 2) - band(&img, b, 0, 1, 253, 255)};
            int real = v[0] >= g->thresholds[0] && v[1] >= g->thresholds[1] && v[2] >= g->thresholds[2];
            if (v102) fset_f(e, r, "Value1", v[0]), fset_f(e, r, "Value2", v[1]), fset_f(e, r, "Value3", v[2]);
            fset_z(e, r, "Real", real);
        }
        free(img.px);
        list_add(e, out, r);
    }
    return out;
}

/* ---- pure FIR ---- */

JNIEXPORT jlong JNICALL FN(FaceSDKPureFirExtractor, InitPureFirExtractor)(JNIEnv *e, jobject o, jobject cfg) { return (jlong)(intptr_t)init(e, cfg); }

JNIEXPORT void JNICALL FN(FaceSDKPureFirExtractor, FreePureFirExtractor)(JNIEnv *e, jobject o, jlong handle) { release(handle); }

JNIEXPORT jobject JNICALL FN(FaceSDKPureFirExtractor, Extract)(JNIEnv *e, jobject o, jlong handle, jbyteArray fir) {
    int len, builder, is_long;
    float v[DIM];
    u8 *t = jbytes(e, fir, &len);
    if (read_template(t, len, v, &builder, &is_long)) {
        free(t);
        throw_ex(e, "java/lang/IllegalArgumentException", "not a face template");
        return NULL;
    }
    jobject p = new_obj(e, PKG "PureFir");
    fset_z(e, p, "isShort", !is_long); fset_z(e, p, "isLong", is_long); fset_z(e, p, "isBinary", 0);
    fset_i(e, p, "builderVersion", builder);
    if (is_long) {
        jfloatArray f = (*e)->NewFloatArray(e, DIM);
        (*e)->SetFloatArrayRegion(e, f, 0, DIM, (const jfloat *)(t + 7));
        fset_o(e, p, "floatData", "[F", f);
    } else
        fset_bytes(e, p, "byteData", t + 7, DIM);
    free(t);
    return p;
}
