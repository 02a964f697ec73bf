/* Shared code of the stand-in native libraries (not the maker's code): gray-image codecs (BMP, PNG, JPEG
 * and the WSQ stand-in container), image helpers, a plain minutiae detector and matcher, the MINEX finger
 * minutiae records (ISO/IEC 19794-2 and ANSI INCITS 378) and JNI helpers. */
#ifndef STUBS_COMMON_H
#define STUBS_COMMON_H
#include <jni.h>
#include <stdint.h>

typedef unsigned char u8;

/* the values of the parts' StandardErrorCodes that the stand-ins answer */
enum {
    SE_OK = 0, SE_KEY = 4, SE_INIT = 6, SE_WRONG_POINTER = 8, SE_WRONG_PARAMETER = 9,
    SE_LICENSE_NOT_FOUND = 13, SE_NOT_IMPLEMENTED = 14, SE_SGM_RES_WRN_NORECTS = 1000,
    SE_IMAGE_TOO_BIG = 2002, SE_WRONG_RESOLUTION = 2004, SE_NULL_IMAGE = 2018, SE_WRONG_IMAGE_SIZE = 2024,
    SE_WSQ_ERR = 2026, SE_PARSE_TEMPL = 2028, SE_SMALL_REQUIRED_SIZE = 2030, SE_WRONG_IMAGE = 2032,
    SE_WRONG_PROBE_TEMPLATE = 12010, SE_WRONG_GALLERY_TEMPLATE = 12011, SE_NO_LOAD = 12018,
    SE_OPEN_FILE = 22000, SE_WRITE_FILE = 22001, SE_READ_FILE = 22002
};

/* image formats, numbered as the finger part's ImageTypes */
enum { IMG_UNKNOWN = 0, IMG_WSQ = 1, IMG_BMP = 2, IMG_J2K = 3, IMG_JPEG = 4, IMG_PNG = 5, IMG_TIFF = 6 };

typedef struct { int w, h; u8 *px; } gray_t; /* 8-bit gray, rows top down */

/* encoders: a malloc'd buffer and its length, or NULL */
u8 *enc_bmp(const u8 *px, int w, int h, int *len);
u8 *enc_png(const u8 *px, int w, int h, int level, int *len);
u8 *enc_jpeg(const u8 *px, int w, int h, int quality, int *len);
u8 *enc_wsq(const u8 *px, int w, int h, float ratio, int *len);
u8 *enc_image(int type, const u8 *px, int w, int h, int compress, int *len);
int img_format(const u8 *buf, int len);
/* decodes any of the four formats to gray (out->px malloc'd); SE_OK or an error code */
int dec_image(const u8 *buf, int len, gray_t *out);
int dec_array(JNIEnv *e, jbyteArray a, gray_t *out); /* dec_image of a Java byte[] */
int wsq_dims(const u8 *buf, int len, int *w, int *h);

/* image helpers */
void resize(const u8 *src, int w, int h, u8 *dst, int nw, int nh);
void fit_image(const u8 *src, int w, int h, u8 *dst, int nw, int nh, int pad);
void crop_center(const u8 *src, int w, int h, u8 *dst, int nw, int nh, int pad);
double sharpness(const u8 *px, int w, int h, int x0, int y0, int x1, int y1);
double region_stats(const u8 *px, int w, int x0, int y0, int x1, int y1, double *sd);
int image_quality(const u8 *px, int w, int h); /* 0..100 */
int ridge_period(const u8 *px, int w, int h);  /* pixels, 0 when no ridges */

typedef struct { int x0, y0, x1, y1, cells; } rect_t;
/* connected groups of cells (cell x cell pixels, on when an eighth of their mask is set), left to right */
int find_blobs(const u8 *mask, int w, int h, int cell, rect_t *out, int max, int min_cells);
void dark_mask(const u8 *px, int w, int h, u8 *mask);

/* minutiae: angle in degrees (0..359), type as Minutiae (0 bifurcation, 1 ending), prob 0..255 */
#define MAXM 128
typedef struct { int x, y, angle, type, prob; } minutia_t;
typedef struct { int w, h, quality, pos, n; minutia_t m[MAXM]; } fset_t;
void extract_features(const u8 *px, int w, int h, fset_t *f, u8 *skeleton);
typedef struct { int pairs, dx, dy, angle; short ip[MAXM], ig[MAXM]; } match_t;
double match_sets(const fset_t *a, const fset_t *b, int max_angle, match_t *r); /* 0..100 */

/* MINEX records; NIST_T5 is the ANSI layout with this product's CBEFF type */
enum { NIST_TEMPLATE = 0, ISO_TEMPLATE = 1, NIST_T5_TEMPLATE = 2 };
int minex_max_size(int type, int views);
int minex_write(int type, fset_t *views, int n, int ppi, u8 *buf, int cap, int maxsize); /* size or -code */
int minex_read(int type, const u8 *buf, int len, fset_t *views, int max);                /* views or -1 */

/* JNI helpers: fields by name, boxed out-parameters, lists */
int fget_i(JNIEnv *e, jobject o, const char *name);
void fset_i(JNIEnv *e, jobject o, const char *name, int v);
void fset_b(JNIEnv *e, jobject o, const char *name, int v);
int fget_s(JNIEnv *e, jobject o, const char *name);
void fset_s(JNIEnv *e, jobject o, const char *name, int v);
int fget_z(JNIEnv *e, jobject o, const char *name);
void fset_z(JNIEnv *e, jobject o, const char *name, int v);
float fget_f(JNIEnv *e, jobject o, const char *name);
void fset_f(JNIEnv *e, jobject o, const char *name, float v);
void fset_o(JNIEnv *e, jobject o, const char *name, const char *sig, jobject v);
u8 *fget_bytes(JNIEnv *e, jobject o, const char *name, int *len);
void fset_bytes(JNIEnv *e, jobject o, const char *name, const u8 *b, int len);
void box_i(JNIEnv *e, jobject box, int v);
void box_b(JNIEnv *e, jobject box, int v);
void box_d(JNIEnv *e, jobject box, double v);
void box_z(JNIEnv *e, jobject box, int v);
void arr_box_b(JNIEnv *e, jobjectArray a, int i, int v);
void arr_box_i(JNIEnv *e, jobjectArray a, int i, int v);
jobject new_obj(JNIEnv *e, const char *cls);
char *jstr(JNIEnv *e, jstring s); /* malloc'd, "" for null */
void throw_ex(JNIEnv *e, const char *cls, const char *msg);
jobject new_list(JNIEnv *e);
void list_add(JNIEnv *e, jobject list, jobject o);
jobjectArray list_array(JNIEnv *e, jobject list); /* toArray() */
u8 *jbytes(JNIEnv *e, jbyteArray a, int *len);
jbyteArray to_jbytes(JNIEnv *e, const u8 *b, int len);
u8 *raw_pixels(JNIEnv *e, jbyteArray raw, int w, int h); /* NULL unless it holds w x h pixels */
jbyteArray convert_raw(JNIEnv *e, jbyteArray raw, int w, int h, int type, int level);
int raw_get(JNIEnv *e, jobject raw, gray_t *g); /* a RawImage of either part */
void raw_set(JNIEnv *e, jobject raw, const u8 *px, int w, int h);
int minex_from_raws(JNIEnv *e, jobjectArray images, int type, u8 *buf, int cap, int maxsize, fset_t *views, int *n);

/* templates stored under string ids */
typedef struct { char **ids; u8 **data; int *len, n, cap; } gallery_t;
int gal_find(const gallery_t *g, const char *id);                  /* index or -1 */
int gal_add(gallery_t *g, const char *id, const u8 *d, int len);   /* -1 when the id exists */
int gal_remove(gallery_t *g, const char *id);                      /* -1 when absent */
void gal_free(gallery_t *g);
/* the indexes of the scores at or above the threshold, best first, at most max of them (all when max <= 0) */
int rank(const double *scores, int n, double threshold, int max, int *idx);
#endif
