/* Stand-in for the iris part's native library (iris_sdk_jni), not the maker's engine: images decoded with
 * libpng or libjpeg; the pupil is the darkest region, the iris ring around it is unwrapped into 8 rings of
 * 64 samples, and the code is one bit a sample (brighter than its neighbour along the ring). Codes are
 * compared by Hamming distance over small rotations. Its template: "T5IR", version, lossless flag, the
 * camera strings (length, then joined by newlines), then the 64-byte code. The licence is always refused.
 * Gallery answers: 0 done, 1 the id exists, 2 unknown id, 3 not a template. */
#include "common.h"
#include <math.h>
#include <stdlib.h>
#include <string.h>

#define FN(name) Java_ai_tech5_sdk_abis_iris_T5Iris_##name
#define CODE 64
enum { IRIS_OK = 0, IRIS_EXISTS = 1, IRIS_UNKNOWN_ID = 2, IRIS_BAD_TEMPLATE = 3 };

static gallery_t gallery;

static int iris_code(const gray_t *g, u8 *code) {
    int lo = 255, n = 0;
    double cx = 0, cy = 0;
    for (int i = 0; i < g->w * g->h; i++) lo = g->px[i] < lo ? g->px[i] : lo;
    for (int y = 0; y < g->h; y++)
        for (int x = 0; x < g->w; x++)
            if (g->px[y * g->w + x] < lo + 25) cx += x, cy += y, n++;
    if (!n) return -1;
    cx /= n; cy /= n;
    double rp = sqrt(n / M_PI), ri = fmin(rp * 3, fmin(fmin(cx, g->w - 1 - cx), fmin(cy, g->h - 1 - cy)));
    if (ri <= rp + 8) return -1;
    memset(code, 0, CODE);
    for (int r = 0; r < 8; r++) {
        double rad = rp + (ri - rp) * (r + 0.5) / 8, v[64];
        for (int a = 0; a < 64; a++) v[a] = g->px[(int)lround(cy + rad * sin(a * M_PI / 32)) * g->w + (int)lround(cx + rad * cos(a * M_PI / 32))];
        for (int a = 0; a < 64; a++)
            if (v[a] > v[(a + 1) % 64]) code[r * 8 + a / 8] |= 1 << (a % 8);
    }
    return 0;
}

/* the code of a template, or NULL */
static const u8 *code_of(const u8 *t, int len) {
    if (!t || len < 9 || memcmp(t, "T5IR", 4) || t[4] != 1) return NULL;
    int cam = t[6] << 8 | t[7];
    return len == 8 + cam + CODE ? t + 8 + cam : NULL;
}

static int bit(const u8 *c, int r, int a) { return c[r * 8 + a / 8] >> (a % 8) & 1; }

/* 100 for equal codes, 0 for codes no closer than chance, over rotations of up to 4 samples */
static double score(const u8 *a, const u8 *b) {
    int best = CODE * 8;
    for (int s = -4; s <= 4; s++) {
        int d = 0;
        for (int r = 0; r < 8; r++)
            for (int k = 0; k < 64; k++) d += bit(a, r, k) != bit(b, r, (k + s + 64) % 64);
        best = d < best ? d : best;
    }
    return fmax(0, 100 * (1 - 2.0 * best / (CODE * 8)));
}

/* both eyes' codes, with flags for those given; -1 when one given is no template */
static int codes(JNIEnv *e, jbyteArray l, jbyteArray r, u8 *out) {
    jbyteArray eyes[2] = {l, r};
    memset(out, 0, 2 * (CODE + 1));
    for (int i = 0; i < 2; i++) {
        if (!eyes[i]) continue;
        int len;
        u8 *t = jbytes(e, eyes[i], &len);
        const u8 *c = code_of(t, len);
        if (c) out[i * (CODE + 1)] = 1, memcpy(out + i * (CODE + 1) + 1, c, CODE);
        free(t);
        if (!c) return -1;
    }
    return 0;
}

/* the mean score of the eyes that both sides have, -1 when they share none */
static double fuse(const u8 *p, const u8 *g) {
    double sum = 0;
    int n = 0;
    for (int i = 0; i < 2; i++, p += CODE + 1, g += CODE + 1)
        if (p[0] && g[0]) sum += score(p + 1, g + 1), n++;
    return n ? sum / n : -1;
}

JNIEXPORT jint JNICALL FN(initSDK)(JNIEnv *e, jclass c, jint len, jint abis) { return SE_LICENSE_NOT_FOUND; }

JNIEXPORT jint JNICALL FN(shutdownSDK)(JNIEnv *e, jclass c) {
    gal_free(&gallery);
    return IRIS_OK;
}

JNIEXPORT jstring JNICALL FN(getVersion)(JNIEnv *e, jclass c) { return (*e)->NewStringUTF(e, "iris_sdk_jni stand-in 1.0.0"); }

JNIEXPORT jbyteArray JNICALL FN(createIrisTemplate)(JNIEnv *e, jclass c, jbyteArray image, jobjectArray camera, jint lossless) {
    gray_t g;
    int rc = dec_array(e, image, &g);
    if (rc) return NULL;
    u8 t[8 + 1024 + CODE];
    int cam = 0, n = camera ? (*e)->GetArrayLength(e, camera) : 0;
    for (int i = 0; i < n; i++) {
        char *s = jstr(e, (*e)->GetObjectArrayElement(e, camera, i));
        int k = (int)strlen(s) + (i > 0);
        if (cam + k <= 1024) {
            if (i > 0) t[8 + cam] = '\n';
            memcpy(t + 8 + cam + (i > 0), s, k - (i > 0));
            cam += k;
        }
        free(s);
    }
    memcpy(t, "T5IR", 4);
    t[4] = 1; t[5] = lossless != 0; t[6] = cam >> 8; t[7] = cam;
    rc = iris_code(&g, t + 8 + cam);
    free(g.px);
    return rc ? NULL : to_jbytes(e, t, 8 + cam + CODE);
}

JNIEXPORT jdouble JNICALL FN(verifyIrisTemplates)(JNIEnv *e, jclass c, jbyteArray pl, jbyteArray pr, jbyteArray gl, jbyteArray gr) {
    u8 p[2 * (CODE + 1)], g[2 * (CODE + 1)];
    return codes(e, pl, pr, p) || codes(e, gl, gr, g) ? -1 : fuse(p, g);
}

JNIEXPORT jint JNICALL FN(insertIrisTemplates)(JNIEnv *e, jclass c, jstring id, jbyteArray l, jbyteArray r) {
    u8 eyes[2 * (CODE + 1)];
    if (codes(e, l, r, eyes) || (!eyes[0] && !eyes[CODE + 1])) return IRIS_BAD_TEMPLATE;
    char *s = jstr(e, id);
    int rc = gal_add(&gallery, s, eyes, sizeof eyes) ? IRIS_EXISTS : IRIS_OK;
    free(s);
    return rc;
}

JNIEXPORT jint JNICALL FN(checkEncounter)(JNIEnv *e, jclass c, jstring id) {
    char *s = jstr(e, id);
    int found = gal_find(&gallery, s) >= 0;
    free(s);
    return found;
}

JNIEXPORT jint JNICALL FN(deleteIrisTemplates)(JNIEnv *e, jclass c, jstring id) {
    char *s = jstr(e, id);
    int rc = gal_remove(&gallery, s) ? IRIS_UNKNOWN_ID : IRIS_OK;
    free(s);
    return rc;
}

JNIEXPORT jobject JNICALL FN(identifyIrisTemplates)(JNIEnv *e, jclass c, jbyteArray l, jbyteArray r, jint threshold, jboolean balanced,
                                                    jint size, jint timeout) {
    u8 p[2 * (CODE + 1)];
    if (codes(e, l, r, p)) return NULL;
    int *idx = malloc(sizeof(int) * (gallery.n + 1));
    double *sc = malloc(sizeof(double) * (gallery.n + 1));
    for (int i = 0; i < gallery.n; i++) sc[i] = fuse(p, gallery.data[i]);
    int n = rank(sc, gallery.n, threshold, size, idx);
    jobject map = new_obj(e, "java/util/HashMap");
    jclass dc = (*e)->FindClass(e, "java/lang/Double");
    jmethodID box = (*e)->GetStaticMethodID(e, dc, "valueOf", "(D)Ljava/lang/Double;");
    jmethodID put = (*e)->GetMethodID(e, (*e)->GetObjectClass(e, map), "put", "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;");
    for (int i = 0; i < n; i++)
        (*e)->CallObjectMethod(e, map, put, (*e)->NewStringUTF(e, gallery.ids[idx[i]]), (*e)->CallStaticObjectMethod(e, dc, box, sc[idx[i]]));
    free(idx); free(sc);
    return map;
}
