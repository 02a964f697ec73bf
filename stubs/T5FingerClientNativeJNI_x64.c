/* Stand-in for the finger part's JNI bridge (T5FingerClientNativeJNI_x64), not the maker's engine: a handle
 * per T5FingerClient, real image codecs, and a plain minutiae detector and matcher from common.c. Its own
 * template format: "T5FT", version, finger type, width, height, quality, count, then 8 bytes a minutia
 * (x, y, angle in degrees, type, probability). Licences are always refused. */
#include "common.h"
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define FN(name) Java_ai_tech5_sdk_abis_finger_T5FingerClient_##name
#define T5_HEADER 12

typedef struct {
    int max_angle, max_disp, speed, params_set;
    fset_t probe;
    int probe_loaded;
    char err[256];
} sdk_t;

static int fail(sdk_t *s, int code, const char *msg) {
    if (s) snprintf(s->err, sizeof s->err, "%s", msg);
    return code;
}

static int t5_write(const fset_t *f, int fp_type, u8 *b, int cap) {
    int size = T5_HEADER + 8 * f->n;
    if (size > cap) return -1;
    memcpy(b, "T5FT", 4);
    b[4] = 1; b[5] = fp_type;
    b[6] = f->w >> 8; b[7] = f->w; b[8] = f->h >> 8; b[9] = f->h; b[10] = f->quality; b[11] = f->n;
    for (int i = 0; i < f->n; i++) {
        u8 *p = b + T5_HEADER + 8 * i;
        const minutia_t *m = &f->m[i];
        p[0] = m->x >> 8; p[1] = m->x; p[2] = m->y >> 8; p[3] = m->y; p[4] = m->angle >> 8; p[5] = m->angle;
        p[6] = m->type; p[7] = m->prob;
    }
    return size;
}

static int t5_read(const u8 *b, int len, fset_t *f) {
    if (!b || len < T5_HEADER || memcmp(b, "T5FT", 4) || b[4] != 1 || b[11] > MAXM || len < T5_HEADER + 8 * b[11]) return -1;
    memset(f, 0, sizeof *f);
    f->w = b[6] << 8 | b[7]; f->h = b[8] << 8 | b[9]; f->quality = b[10]; f->n = b[11];
    for (int i = 0; i < f->n; i++) {
        const u8 *p = b + T5_HEADER + 8 * i;
        minutia_t m = {p[0] << 8 | p[1], p[2] << 8 | p[3], (p[4] << 8 | p[5]) % 360, p[6], p[7]};
        f->m[i] = m;
    }
    return 0;
}

static int read_template(JNIEnv *e, jbyteArray a, fset_t *f) {
    int len;
    u8 *b = jbytes(e, a, &len);
    int rc = t5_read(b, len, f);
    free(b);
    return rc;
}

static int read_minex(JNIEnv *e, int type, jbyteArray a, fset_t *v) {
    int len;
    u8 *b = jbytes(e, a, &len);
    int n = minex_read(type, b, len, v, 10);
    free(b);
    return n;
}

static void fill_result(JNIEnv *e, jobject mr, const fset_t *a, const fset_t *b, const match_t *m, double score) {
    if (!mr) return;
    fset_i(e, mr, "fingerP", a->n); fset_i(e, mr, "fingerG", b->n);
    fset_i(e, mr, "similarity", (int)lround(score)); fset_i(e, mr, "numPairs", m->pairs);
    const char *names[2] = {"minutiaeNumProbe", "minutiaeNumGallery"};
    const short *idx[2] = {m->ip, m->ig};
    for (int k = 0; k < 2; k++) {
        jclass c = (*e)->GetObjectClass(e, mr);
        jshortArray arr = (*e)->GetObjectField(e, mr, (*e)->GetFieldID(e, c, names[k], "[S"));
        if (arr && (*e)->GetArrayLength(e, arr) >= m->pairs) (*e)->SetShortArrayRegion(e, arr, 0, m->pairs, idx[k]);
    }
    fset_i(e, mr, "xcP", m->dx); fset_i(e, mr, "ycP", m->dy);
    fset_i(e, mr, "xcG", -m->dx); fset_i(e, mr, "ycG", -m->dy);
    fset_i(e, mr, "angle", m->angle);
}

/* score 0..100; log10 of the false accept rate that it stands for */
static double match_out(JNIEnv *e, sdk_t *s, const fset_t *a, const fset_t *b, jobject score, jobject logFAR, jobject mr) {
    match_t m;
    double sc = match_sets(a, b, s->params_set ? s->max_angle : 180, &m);
    box_d(e, score, sc);
    box_d(e, logFAR, -sc / 10);
    fill_result(e, mr, a, b, &m, sc);
    return sc;
}

JNIEXPORT jstring JNICALL FN(getVersion)(JNIEnv *e, jobject o, jint n) { return (*e)->NewStringUTF(e, "T5FingerClient stand-in 1.0.0"); }

JNIEXPORT jlong JNICALL FN(initSDK)(JNIEnv *e, jobject o, jint cores) { return (jlong)(intptr_t)calloc(1, sizeof(sdk_t)); }

JNIEXPORT void JNICALL FN(closeSDK)(JNIEnv *e, jobject o, jlong sdk) { free((sdk_t *)(intptr_t)sdk); }

#define SDK sdk_t *s = (sdk_t *)(intptr_t)sdk; if (!s) return SE_INIT; s->err[0] = 0

JNIEXPORT jint JNICALL FN(setSearchParams)(JNIEnv *e, jobject o, jlong sdk, jobject p) {
    SDK;
    s->max_angle = fget_s(e, p, "maxAngle"); s->max_disp = fget_s(e, p, "maxDisp"); s->speed = fget_i(e, p, "searchSpeed");
    s->params_set = 1;
    return SE_OK;
}

JNIEXPORT jobject JNICALL FN(getSearchParams)(JNIEnv *e, jobject o, jlong sdk) {
    sdk_t *s = (sdk_t *)(intptr_t)sdk;
    jobject p = new_obj(e, "ai/tech5/sdk/abis/finger/SearchParams");
    if (s && s->params_set) {
        fset_s(e, p, "maxAngle", s->max_angle); fset_s(e, p, "maxDisp", s->max_disp); fset_i(e, p, "searchSpeed", s->speed);
    }
    return p;
}

JNIEXPORT jint JNICALL FN(setLicense)(JNIEnv *e, jobject o, jlong sdk, jstring file) {
    SDK;
    return fail(s, SE_KEY, "License refused: this stand-in accepts no license");
}

JNIEXPORT jint JNICALL FN(setLicenseEx)(JNIEnv *e, jobject o, jlong sdk, jbyteArray data) {
    SDK;
    return fail(s, SE_KEY, "License refused: this stand-in accepts no license");
}

static int make_t5(JNIEnv *e, sdk_t *s, gray_t *g, jbyteArray tmpl, jobject quality, jobject size, jbyte fp_type,
                   int max_w, int max_h, jbyteArray skel, jobject skel_size, jboolean dither) {
    if ((max_w && g->w > max_w) || (max_h && g->h > max_h)) return fail(s, SE_IMAGE_TOO_BIG, "Image is larger than the maximum size");
    if (dither) { /* a 3x3 mean evens out dithered gray levels */
        u8 *t = malloc((size_t)g->w * g->h);
        for (int y = 0; y < g->h; y++)
            for (int x = 0; x < g->w; x++) {
                int sum = 0, n = 0;
                for (int dy = -1; dy <= 1; dy++)
                    for (int dx = -1; dx <= 1; dx++)
                        if (x + dx >= 0 && y + dy >= 0 && x + dx < g->w && y + dy < g->h) sum += g->px[(y + dy) * g->w + x + dx], n++;
                t[y * g->w + x] = sum / n;
            }
        free(g->px); g->px = t;
    }
    int skel_ok = skel && (*e)->GetArrayLength(e, skel) >= g->w * g->h;
    u8 *sk = skel_ok ? malloc((size_t)g->w * g->h) : NULL;
    fset_t f;
    extract_features(g->px, g->w, g->h, &f, sk);
    if (sk) {
        (*e)->SetByteArrayRegion(e, skel, 0, g->w * g->h, (jbyte *)sk);
        box_i(e, skel_size, g->w * g->h);
        free(sk);
    }
    u8 buf[T5_HEADER + 8 * MAXM];
    int n = t5_write(&f, fp_type, buf, sizeof buf);
    if (!tmpl || (*e)->GetArrayLength(e, tmpl) < n) return fail(s, SE_SMALL_REQUIRED_SIZE, "Template buffer is too small");
    (*e)->SetByteArrayRegion(e, tmpl, 0, n, (jbyte *)buf);
    box_b(e, quality, f.quality);
    box_i(e, size, n);
    return SE_OK;
}

static int decode_data(JNIEnv *e, sdk_t *s, jobject image, gray_t *g) {
    int len, rc;
    g->px = NULL;
    if (!image) return fail(s, SE_WRONG_POINTER, "No image given");
    u8 *b = fget_bytes(e, image, "m_image", &len);
    rc = dec_image(b, len, g);
    free(b);
    return rc ? fail(s, rc, "Image could not be decoded") : SE_OK;
}

JNIEXPORT jint JNICALL FN(createTemplateTech5)(JNIEnv *e, jobject o, jlong sdk, jobject image, jbyteArray tmpl, jobject quality,
                                                jobject size, jbyte fp_type, jint max_w, jint max_h, jboolean seg, jbyteArray skel,
                                                jobject skel_size, jboolean dither) {
    SDK;
    gray_t g;
    int rc = decode_data(e, s, image, &g);
    if (!rc) rc = make_t5(e, s, &g, tmpl, quality, size, fp_type, max_w, max_h, skel, skel_size, dither);
    free(g.px);
    return rc;
}

JNIEXPORT jint JNICALL FN(createTemplateTech5Ex)(JNIEnv *e, jobject o, jlong sdk, jobject raw, jbyteArray tmpl, jobject quality,
                                                  jobject size, jbyte fp_type, jint max_w, jint max_h, jboolean seg, jbyteArray skel,
                                                  jobject skel_size, jboolean dither) {
    SDK;
    gray_t g;
    int rc = raw_get(e, raw, &g);
    if (rc) return fail(s, rc, "Wrong raw image");
    rc = make_t5(e, s, &g, tmpl, quality, size, fp_type, max_w, max_h, skel, skel_size, dither);
    free(g.px);
    return rc;
}

static int minex_out(JNIEnv *e, sdk_t *s, fset_t *v, int n, u8 *buf, int size, jbyteArray tmpl, jobjectArray quality, jobject tsize) {
    if (size < 0) return fail(s, -size, "Template could not be made");
    (*e)->SetByteArrayRegion(e, tmpl, 0, size, (jbyte *)buf);
    for (int i = 0; i < n; i++) arr_box_b(e, quality, i, v[i].quality);
    box_i(e, tsize, size);
    return SE_OK;
}

JNIEXPORT jint JNICALL FN(createTemplateMinex)(JNIEnv *e, jobject o, jlong sdk, jint type, jobjectArray images, jbyteArray tmpl,
                                                jobjectArray quality, jobject tsize, jint max_size, jboolean cert, jshort sensor) {
    SDK;
    fset_t v[10];
    int n = images ? (*e)->GetArrayLength(e, images) : 0, ppi = 0, rc = SE_OK;
    if (n < 1 || n > 10 || !tmpl) return fail(s, SE_WRONG_PARAMETER, "One to ten images and a template buffer are needed");
    for (int i = 0; i < n && !rc; i++) {
        gray_t g;
        jobject img = (*e)->GetObjectArrayElement(e, images, i);
        rc = decode_data(e, s, img, &g);
        if (rc) break;
        extract_features(g.px, g.w, g.h, &v[i], NULL);
        v[i].pos = fget_i(e, img, "m_fingerPos");
        ppi = fget_s(e, img, "m_ppi");
        free(g.px);
    }
    if (rc) return rc;
    int cap = (*e)->GetArrayLength(e, tmpl);
    u8 *buf = malloc(cap + 1);
    rc = minex_out(e, s, v, n, buf, minex_write(type, v, n, ppi, buf, cap, max_size), tmpl, quality, tsize);
    free(buf);
    return rc;
}

JNIEXPORT jint JNICALL FN(createTemplateMinexEx)(JNIEnv *e, jobject o, jlong sdk, jint type, jobjectArray images, jbyteArray tmpl,
                                                  jobjectArray quality, jobject tsize, jint max_size, jboolean cert, jshort sensor) {
    SDK;
    fset_t v[10];
    int n, cap = tmpl ? (*e)->GetArrayLength(e, tmpl) : 0;
    u8 *buf = malloc(cap + 1);
    int size = minex_from_raws(e, images, type, buf, cap, max_size, v, &n);
    int rc = minex_out(e, s, v, n, buf, size, tmpl, quality, tsize);
    free(buf);
    return rc;
}

JNIEXPORT jint JNICALL FN(matchTemplatesTech5)(JNIEnv *e, jobject o, jlong sdk, jbyteArray t1, jbyteArray t2, jobject score, jobject logFAR, jobject mr) {
    SDK;
    fset_t a, b;
    if (read_template(e, t1, &a)) return fail(s, SE_WRONG_PROBE_TEMPLATE, "Probe is not a template");
    if (read_template(e, t2, &b)) return fail(s, SE_WRONG_GALLERY_TEMPLATE, "Gallery is not a template");
    match_out(e, s, &a, &b, score, logFAR, mr);
    return SE_OK;
}

JNIEXPORT jint JNICALL FN(loadTemplateTech5)(JNIEnv *e, jobject o, jlong sdk, jbyteArray probe) {
    SDK;
    s->probe_loaded = !read_template(e, probe, &s->probe);
    return s->probe_loaded ? SE_OK : fail(s, SE_WRONG_PROBE_TEMPLATE, "Probe is not a template");
}

JNIEXPORT jint JNICALL FN(matchTemplatesTech5Ex)(JNIEnv *e, jobject o, jlong sdk, jbyteArray gallery, jobject score, jobject logFAR, jobject mr) {
    SDK;
    fset_t b;
    if (!s->probe_loaded) return fail(s, SE_NO_LOAD, "No probe loaded");
    if (read_template(e, gallery, &b)) return fail(s, SE_WRONG_GALLERY_TEMPLATE, "Gallery is not a template");
    match_out(e, s, &s->probe, &b, score, logFAR, mr);
    return SE_OK;
}

JNIEXPORT jint JNICALL FN(matchTemplatesMinex)(JNIEnv *e, jobject o, jlong sdk, jint type, jbyteArray probe, jbyteArray gallery,
                                                jobject score, jobject logFAR, jobjectArray mr, jboolean scale) {
    SDK;
    fset_t p[10], g[10];
    int np = read_minex(e, type, probe, p), ng = read_minex(e, type, gallery, g);
    if (np <= 0) return fail(s, SE_WRONG_PROBE_TEMPLATE, "Probe is not a MINEX template");
    if (ng <= 0) return fail(s, SE_WRONG_GALLERY_TEMPLATE, "Gallery is not a MINEX template");
    double sum = 0;
    for (int i = 0; i < np; i++) { /* each probe finger against the gallery finger of its position, else of its index */
        int j = i < ng ? i : ng - 1;
        for (int k = 0; k < ng; k++)
            if (g[k].pos == p[i].pos) j = k;
        jobject r = mr && i < (*e)->GetArrayLength(e, mr) ? (*e)->GetObjectArrayElement(e, mr, i) : NULL;
        sum += match_out(e, s, &p[i], &g[j], NULL, NULL, r);
    }
    box_d(e, score, sum / np);
    box_d(e, logFAR, -sum / np / 10);
    return SE_OK;
}

JNIEXPORT jint JNICALL FN(matchTech5Minex)(JNIEnv *e, jobject o, jlong sdk, jint type, jbyteArray t5, jbyteArray nist,
                                            jobject score, jobject logFAR, jobject mr, jboolean scale) {
    SDK;
    fset_t a, g[10];
    if (read_template(e, t5, &a)) return fail(s, SE_WRONG_PROBE_TEMPLATE, "Probe is not a template");
    int ng = read_minex(e, type, nist, g), best = 0;
    if (ng <= 0) return fail(s, SE_WRONG_GALLERY_TEMPLATE, "Gallery is not a MINEX template");
    for (int k = 1; k < ng; k++)
        if (match_sets(&a, &g[k], 180, NULL) > match_sets(&a, &g[best], 180, NULL)) best = k;
    match_out(e, s, &a, &g[best], score, logFAR, mr);
    return SE_OK;
}

JNIEXPORT jstring JNICALL FN(getLastErrorMsg)(JNIEnv *e, jobject o, jlong sdk) {
    sdk_t *s = (sdk_t *)(intptr_t)sdk;
    return (*e)->NewStringUTF(e, !s ? "SDK is not initialized" : s->err);
}

static jobject new_minutia(JNIEnv *e, const minutia_t *m) {
    jclass c = (*e)->FindClass(e, "ai/tech5/sdk/abis/finger/Minutiae");
    return (*e)->NewObject(e, c, (*e)->GetMethodID(e, c, "<init>", "(IIBIBI)V"), m->x, m->y, (jbyte)m->prob, m->angle * 256 / 360, (jbyte)0, m->type);
}

static jobject minutiae_list(JNIEnv *e, const fset_t *f) {
    jobject l = new_list(e);
    for (int i = 0; i < f->n; i++) list_add(e, l, new_minutia(e, &f->m[i]));
    return l;
}

JNIEXPORT jobject JNICALL FN(getMinutiaeTech5)(JNIEnv *e, jobject o, jlong sdk, jbyteArray tmpl, jobject err) {
    fset_t f;
    int bad = read_template(e, tmpl, &f);
    box_i(e, err, bad ? SE_PARSE_TEMPL : SE_OK);
    return bad ? NULL : minutiae_list(e, &f);
}

JNIEXPORT jobject JNICALL FN(getMinutiaeMinexEx)(JNIEnv *e, jobject o, jlong sdk, jint type, jbyteArray tmpl, jobject err) {
    fset_t v[10];
    int n = read_minex(e, type, tmpl, v);
    box_i(e, err, n < 0 ? SE_PARSE_TEMPL : SE_OK);
    if (n < 0) return NULL;
    jobject l = new_list(e);
    for (int i = 0; i < n; i++) list_add(e, l, minutiae_list(e, &v[i]));
    return l;
}

JNIEXPORT jint JNICALL FN(getMinutiaeMinex)(JNIEnv *e, jobject o, jlong sdk, jint type, jbyteArray tmpl, jintArray counts, jobjectArray out) {
    fset_t v[10];
    int n = read_minex(e, type, tmpl, v), k = 0, slots = out ? (*e)->GetArrayLength(e, out) : 0;
    if (n < 0) return SE_PARSE_TEMPL;
    if (!counts || (*e)->GetArrayLength(e, counts) < n) return SE_WRONG_PARAMETER;
    for (int i = 0; i < n; i++) {
        jint c = v[i].n;
        (*e)->SetIntArrayRegion(e, counts, i, 1, &c);
        for (int j = 0; j < v[i].n && k < slots; j++, k++) {
            jobject m = (*e)->GetObjectArrayElement(e, out, k);
            const minutia_t *mm = &v[i].m[j];
            fset_i(e, m, "x", mm->x); fset_i(e, m, "y", mm->y); fset_b(e, m, "prob", mm->prob);
            fset_i(e, m, "angle", mm->angle * 256 / 360); fset_b(e, m, "density", 0); fset_i(e, m, "type", mm->type);
            (*e)->DeleteLocalRef(e, m);
        }
    }
    return SE_OK;
}

JNIEXPORT jint JNICALL FN(getMaxTemplateSizeTech5)(JNIEnv *e, jobject o, jbyte type) { return T5_HEADER + 8 * MAXM; }

JNIEXPORT jint JNICALL FN(getMaxTemplateSizeMinex)(JNIEnv *e, jobject o, jint type, jint n) { return minex_max_size(type, n); }

JNIEXPORT jint JNICALL FN(decodeImage)(JNIEnv *e, jobject o, jlong sdk, jobject src, jobject dst) {
    SDK;
    gray_t g;
    int rc = decode_data(e, s, src, &g);
    if (rc) return rc;
    raw_set(e, dst, g.px, g.w, g.h);
    fset_s(e, dst, "m_ppi", fget_s(e, src, "m_ppi"));
    fset_i(e, dst, "m_finger", fget_i(e, src, "m_fingerPos"));
    fset_i(e, dst, "m_impression_type", fget_i(e, src, "m_impression_type"));
    free(g.px);
    return SE_OK;
}

JNIEXPORT jint JNICALL FN(encodeImage)(JNIEnv *e, jobject o, jlong sdk, jobject src, jint type, jobject dst, jobject len, jint compress) {
    SDK;
    gray_t g;
    int n = 0, rc;
    if (type == IMG_J2K || type == IMG_TIFF) return fail(s, SE_NOT_IMPLEMENTED, "JPEG 2000 and TIFF are not implemented");
    if ((rc = raw_get(e, src, &g))) return fail(s, rc, "Wrong raw image");
    u8 *b = enc_image(type, g.px, g.w, g.h, compress, &n);
    free(g.px);
    if (!b) return fail(s, SE_WRONG_PARAMETER, "Unknown image type");
    fset_i(e, dst, "m_type", type);
    fset_bytes(e, dst, "m_image", b, n);
    fset_s(e, dst, "m_ppi", fget_s(e, src, "m_ppi"));
    fset_i(e, dst, "m_fingerPos", fget_i(e, src, "m_finger"));
    fset_i(e, dst, "m_impression_type", fget_i(e, src, "m_impression_type"));
    box_i(e, len, n);
    free(b);
    return SE_OK;
}

/* finger positions left to right in the image, by segmentation type and hand */
static int seg_position(int type, int hand, int i, int n) {
    int left = hand == 1 || hand == 3, right = hand == 2 || hand == 4;
    if (type == 1 && right) return 2 + i;          /* index to little */
    if (type == 1 && left) return 10 - i;        /* little to index */
    if (type == 4) return n == 2 ? (i ? 1 : 6) : right ? 1 : left ? 6 : 0;
    return 0;
}

JNIEXPORT jobject JNICALL FN(segmentImage)(JNIEnv *e, jobject o, jlong sdk, jobject raw, jint type, jint hand, jint rotation, jobject ret) {
    sdk_t *s = (sdk_t *)(intptr_t)sdk;
    gray_t g;
    rect_t r[16];
    int rc = s ? raw_get(e, raw, &g) : SE_INIT;
    if (rc) { box_i(e, ret, fail(s, rc, "Wrong raw image")); return NULL; }
    u8 *mask = malloc((size_t)g.w * g.h);
    dark_mask(g.px, g.w, g.h, mask);
    int n = find_blobs(mask, g.w, g.h, 8, r, 16, 12);
    int want = type == 1 ? 4 : type == 4 ? 2 : type == 0 ? 1 : 16;
    while (n > want) { /* keep the largest */
        int least = 0;
        for (int i = 1; i < n; i++)
            if (r[i].cells < r[least].cells) least = i;
        memmove(r + least, r + least + 1, sizeof *r * (n - least - 1));
        n--;
    }
    jobject list = new_list(e);
    for (int i = 0; i < n; i++) {
        jobject sr = new_obj(e, "ai/tech5/sdk/abis/finger/SegRect");
        fset_i(e, sr, "position", seg_position(type, hand, i, n));
        fset_i(e, sr, "left_top_x", r[i].x0); fset_i(e, sr, "left_top_y", r[i].y0);
        fset_i(e, sr, "right_top_x", r[i].x1); fset_i(e, sr, "right_top_y", r[i].y0);
        fset_i(e, sr, "left_bottom_x", r[i].x0); fset_i(e, sr, "left_bottom_y", r[i].y1);
        fset_i(e, sr, "right_bottom_x", r[i].x1); fset_i(e, sr, "right_bottom_y", r[i].y1);
        list_add(e, list, sr);
    }
    box_i(e, ret, n ? SE_OK : fail(s, SE_SGM_RES_WRN_NORECTS, "No fingers found"));
    free(mask); free(g.px);
    return list;
}

JNIEXPORT jint JNICALL FN(cutRectFromImage)(JNIEnv *e, jobject o, jlong sdk, jobject raw, jint x1, jint y1, jint x2, jint y2,
                                             jint x3, jint y3, jobject dst) {
    SDK;
    gray_t g;
    int rc = raw_get(e, raw, &g);
    if (rc) return fail(s, rc, "Wrong raw image");
    int W = (int)lround(hypot(x2 - x1, y2 - y1)), H = (int)lround(hypot(x3 - x1, y3 - y1));
    if (W < 1 || H < 1) { free(g.px); return fail(s, SE_WRONG_PARAMETER, "The corners make no rectangle"); }
    u8 *out = malloc((size_t)W * H);
    for (int v = 0; v < H; v++)
        for (int u = 0; u < W; u++) {
            int x = (int)lround(x1 + (double)u * (x2 - x1) / W + (double)v * (x3 - x1) / H);
            int y = (int)lround(y1 + (double)u * (y2 - y1) / W + (double)v * (y3 - y1) / H);
            out[v * W + u] = x >= 0 && y >= 0 && x < g.w && y < g.h ? g.px[y * g.w + x] : 255;
        }
    raw_set(e, dst, out, W, H);
    fset_s(e, dst, "m_ppi", fget_s(e, raw, "m_ppi"));
    fset_i(e, dst, "m_finger", fget_i(e, raw, "m_finger"));
    free(out); free(g.px);
    return SE_OK;
}

JNIEXPORT jint JNICALL FN(scaleImage)(JNIEnv *e, jobject o, jlong sdk, jobject src, jobject dst, jbyte gender, jbyte age) {
    SDK;
    gray_t g;
    int rc = raw_get(e, src, &g), ppi = src ? fget_s(e, src, "m_ppi") : 0;
    if (rc) return fail(s, rc, "Wrong raw image");
    if (ppi <= 0) { free(g.px); return fail(s, SE_WRONG_RESOLUTION, "The image has no resolution"); }
    int nw = (int)lround(g.w * 500.0 / ppi), nh = (int)lround(g.h * 500.0 / ppi);
    if (nw > 4096 || nh > 4096 || nw < 1 || nh < 1) { free(g.px); return fail(s, SE_IMAGE_TOO_BIG, "The scaled image would be too big"); }
    u8 *out = malloc((size_t)nw * nh);
    resize(g.px, g.w, g.h, out, nw, nh);
    raw_set(e, dst, out, nw, nh);
    fset_s(e, dst, "m_ppi", 500);
    fset_i(e, dst, "m_finger", fget_i(e, src, "m_finger"));
    fset_i(e, dst, "m_impression_type", fget_i(e, src, "m_impression_type"));
    free(out); free(g.px);
    return SE_OK;
}
