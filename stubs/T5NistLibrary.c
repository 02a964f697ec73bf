/* Stand-in for the capture part's NIST library (T5NistLibrary), not the maker's: it writes and reads
 * ANSI/NIST-ITL transactions in the traditional encoding for the record types that T5NistType holds.
 * Tagged text records (1, 2, 10, 13, 14, 15) have their fields "T.NNN:value" parted by GS, the image last
 * as field 999 and FS closing the record; in a value, the Java side's ':' and ';' stand for the subfield
 * (RS) and information item (US) separators. Binary records 4, 7 and 8 have fixed-size fields (Type-7's
 * user-defined part follows Type-4's layout). Record lengths are computed on writing. */
#include "common.h"
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define FN(name) Java_ai_tech5_sdk_abis_T5AirSnap_NIST_T5Nist_##name
#define PKG "ai/tech5/sdk/abis/T5AirSnap/NIST/"
enum { GS = 0x1D, RS = 0x1E, US = 0x1F, FS = 0x1C, MAXTAG = 21 };

typedef struct { int type; const char *cls, *list, *names[MAXTAG], *map, *image; } text_rec;
static const text_rec TEXT[] = {
    {1, "Type1", NULL, {NULL, "LogicalRecordLength", "VersionNumber", "FileContent", "TypeOfTransaction", "DateOfTransaction",
        "Priority", "DestinationAgencyIdentifier", "OriginatingAgencyIdentifier", "TransactionControlNumber",
        "TransactionControlResponse", "NativeScanningResolution", "NominalTransmittingResolution", "DomainName", "GMT",
        "DirectoryOfCharacterSets", "ApplicationPofileSpecification", NULL, NULL, "AgensyNames", "GeographicNameSet"}, NULL, NULL},
    {2, "Type2", "t2", {NULL}, "field", NULL},
    {10, "Type10", "t10", {NULL, "LogicalRecordLength", "ImageDesignationCharacter", "ImageType", "SourceAgency_ORI", "PhotoDate",
        "HorizontalLineLength", "VerticalLineLength", "ScaleUnits", "HorizontalPixelScale", "VerticalPixelScale",
        "CompressionAlgorithm", "Colorspace", "SubjectAcquisitionProfile"}, "fields", "bodyPartImage"},
    {13, "Type13", "t13", {NULL, "LogicalRecordLength", "ImageDesignationCharacter", "ImpressionType", "SourceAgency_ORI",
        "LatentCaptureDate", "HorizontalLineLength", "VerticalLineLength", "ScaleUnits", "HorizontalPixelScale",
        "VerticalPixelScale", "CompressionAlgorithm", "BitsPerPixel", "FingerPosition"}, "fields", "latentImage"},
    {14, "Type14", "t14", {NULL, "LogicalRecordLength", "ImageDesignationCharacter", "ImpressionType", "SourceAgency_ORI",
        "TenprintCaptureDate", "HorizontalLineLength", "VerticalLineLength", "ScaleUnits", "HorizontalPixelScale",
        "VerticalPixelScale", "CompressionAlgorithm", "BitsPerPixel", "FingerPosition"}, "fields", "tenprintImage"},
    {15, "Type15", "t15", {NULL, "LogicalRecordLength", "ImageDesignationCharacter", "ImpressionType", "SourceAgency_ORI",
        "PalmCaptureDate", "HorizontalLineLength", "VerticalLineLength", "ScaleUnits", "HorizontalPixelScale",
        "VerticalPixelScale", "CompressionAlgorithm", "BitsPerPixel", "PalmPrintPosition"}, "fields", "palmImage"},
};

/* binary fields: 'n' a big-endian number, 'f' six finger positions ("<position>fffff", 'f' for 255), 't' text */
typedef struct { const char *name; int size; char kind; } bin_field;
typedef struct { int type; const char *cls, *list, *image; bin_field f[10]; } bin_rec;
static const bin_rec BIN[] = {
    {4, "Type4", "t4", "TheImage", {{"LogicalRecordLength", 4, 'n'}, {"ImageDesignationCharacter", 1, 'n'}, {"ImpressionType", 1, 'n'},
        {"FingerPosition", 6, 'f'}, {"ImageScanningResolution", 1, 'n'}, {"HorizontalLineLength", 2, 'n'},
        {"VerticalLineLength", 2, 'n'}, {"GrayScaleCompressionAlgorithm", 1, 'n'}}},
    {7, "Type7", "t7", "TheImage", {{"LogicalRecordLength", 4, 'n'}, {"ImageDesignationCharacter", 1, 'n'}, {"ImpressionType", 1, 'n'},
        {"ImageDescription", 6, 'f'}, {"PatternClassification", 2, 't'}, {"ImageScanningResolution", 1, 'n'},
        {"HorizontalLineLength", 2, 'n'}, {"VerticalLineLength", 2, 'n'}, {"GrayScaleCompressionAlgorithm", 1, 'n'}}},
    {8, "Type8", "t8", "SignatureData", {{"LogicalRecordLength", 4, 'n'}, {"ImageDesignationCharacter", 1, 'n'},
        {"SignatureType", 1, 'n'}, {"SignatureRepresentationType", 1, 'n'}, {"ImageScanningResolution", 1, 'n'},
        {"HorizontalLineLength", 2, 'n'}, {"VerticalLineLength", 2, 'n'}}},
};
/* the order of the records in a file, as Type-1's file content lists them */
static const int ORDER[] = {2, 4, 7, 8, 10, 13, 14, 15};

typedef struct { u8 *b; long n, cap; } buf_t;
static void put(buf_t *o, const void *d, long n) {
    if (o->n + n > o->cap) { o->cap = (o->n + n) * 2 + 256; o->b = realloc(o->b, o->cap); }
    memcpy(o->b + o->n, d, n); o->n += n;
}

static jobject get_obj(JNIEnv *e, jobject o, const char *name, const char *sig) {
    jclass c = (*e)->GetObjectClass(e, o);
    jfieldID f = (*e)->GetFieldID(e, c, name, sig);
    (*e)->DeleteLocalRef(e, c);
    return (*e)->GetObjectField(e, o, f);
}
static char *get_str(JNIEnv *e, jobject o, const char *name) { return jstr(e, get_obj(e, o, name, "Ljava/lang/String;")); }
static void set_str(JNIEnv *e, jobject o, const char *name, const char *v) {
    jstring s = (*e)->NewStringUTF(e, v);
    fset_o(e, o, name, "Ljava/lang/String;", s);
    (*e)->DeleteLocalRef(e, s);
}
static jobject call(JNIEnv *e, jobject o, const char *m, const char *sig, ...) {
    va_list ap;
    va_start(ap, sig);
    jclass c = (*e)->GetObjectClass(e, o);
    jobject r = (*e)->CallObjectMethodV(e, o, (*e)->GetMethodID(e, c, m, sig), ap);
    va_end(ap);
    (*e)->DeleteLocalRef(e, c);
    return r;
}

/* ---- writing ---- */

typedef struct { int tag; char *v; long n; } field_t;

static void add_value(field_t *f, int *n, int tag, const char *s) {
    if (!*s) return;
    char *v = strdup(s);
    for (char *p = v; *p; p++) *p = *p == ':' ? RS : *p == ';' ? US : *p;
    f[*n].tag = tag; f[*n].v = v; f[*n].n = strlen(v); (*n)++;
}

static int digits(long v) { int d = 1; while (v >= 10) v /= 10, d++; return d; }

static int write_text(JNIEnv *e, jobject rec, const text_rec *t, buf_t *o) {
    int n = 0, cap = MAXTAG + 2;
    field_t *f = malloc(sizeof *f * cap);
    for (int tag = 2; tag < MAXTAG; tag++)
        if (t->names[tag]) { char *s = get_str(e, rec, t->names[tag]); add_value(f, &n, tag, s); free(s); }
    jobject map = t->map ? get_obj(e, rec, t->map, "Ljava/util/TreeMap;") : NULL;
    if (map) {
        jobjectArray keys = list_array(e, call(e, map, "keySet", "()Ljava/util/Set;"));
        int nk = (*e)->GetArrayLength(e, keys);
        f = realloc(f, sizeof *f * (cap += nk));
        for (int i = 0; i < nk; i++) {
            jobject key = (*e)->GetObjectArrayElement(e, keys, i);
            jclass ic = (*e)->GetObjectClass(e, key);
            int tag = (*e)->CallIntMethod(e, key, (*e)->GetMethodID(e, ic, "intValue", "()I"));
            jstring v = call(e, map, "get", "(Ljava/lang/Object;)Ljava/lang/Object;", key);
            if (tag <= 1 || tag >= 999 || (tag < MAXTAG && t->names[tag]) || !v) continue;
            const char *p = (*e)->GetStringUTFChars(e, v, NULL);
            int at = n;
            add_value(f, &n, tag, p);
            (*e)->ReleaseStringUTFChars(e, v, p);
            for (; at < n && at > 0 && f[at - 1].tag > tag; at--) { field_t x = f[at]; f[at] = f[at - 1]; f[at - 1] = x; }
        }
    }
    int len = 0;
    u8 *img = t->image ? fget_bytes(e, rec, t->image, &len) : NULL;
    if (t->image && len == 0) { for (int i = 0; i < n; i++) free(f[i].v); free(f); free(img); return SE_NULL_IMAGE; }
    char tagbuf[16];
    long body = 0;
    for (int i = 0; i < n; i++) body += snprintf(tagbuf, sizeof tagbuf, "%d.%03d:", t->type, f[i].tag) + f[i].n + 1;
    if (img) body += snprintf(tagbuf, sizeof tagbuf, "%d.999:", t->type) + len + 1;
    long head = snprintf(tagbuf, sizeof tagbuf, "%d.001:", t->type) + 1, total = body + head + 1;
    while (body + head + digits(total) != total) total = body + head + digits(total);
    char lenfield[40];
    put(o, lenfield, snprintf(lenfield, sizeof lenfield, "%d.001:%ld", t->type, total));
    for (int i = 0; i < n; i++) {
        put(o, "\x1D", 1);
        put(o, tagbuf, snprintf(tagbuf, sizeof tagbuf, "%d.%03d:", t->type, f[i].tag));
        put(o, f[i].v, f[i].n);
        free(f[i].v);
    }
    if (img) {
        put(o, "\x1D", 1);
        put(o, tagbuf, snprintf(tagbuf, sizeof tagbuf, "%d.999:", t->type));
        put(o, img, len);
    }
    put(o, "\x1C", 1);
    free(f); free(img);
    return SE_OK;
}

static int write_bin(JNIEnv *e, jobject rec, const bin_rec *t, buf_t *o) {
    int len, head = 0;
    u8 *img = fget_bytes(e, rec, t->image, &len), b[32] = {0};
    if (!img || !len) { free(img); return SE_NULL_IMAGE; }
    for (const bin_field *f = t->f; f->name; head += f->size, f++) {
        char *s = get_str(e, rec, f->name), *p = s;
        u8 *d = b + head;
        long v = f == t->f ? 0 : atol(s);
        if (f->kind == 'n')
            for (int i = 0; i < f->size; i++) d[i] = v >> (8 * (f->size - 1 - i));
        else if (f->kind == 't')
            strncpy((char *)d, s, f->size);
        else
            for (int i = 0; i < 6; i++) { /* a number, then 'f' or ';number' for each further position */
                while (*p == ';') p++;
                d[i] = *p == 'f' ? (p++, 255) : *p ? (u8)strtol(p, &p, 10) : 255;
            }
        free(s);
    }
    long total = head + len;
    for (int i = 0; i < 4; i++) b[i] = total >> (24 - 8 * i);
    put(o, b, head);
    put(o, img, len);
    free(img);
    return SE_OK;
}

static const text_rec *text_of(int type) {
    for (unsigned i = 0; i < sizeof TEXT / sizeof *TEXT; i++) if (TEXT[i].type == type) return &TEXT[i];
    return NULL;
}
static const bin_rec *bin_of(int type) {
    for (unsigned i = 0; i < sizeof BIN / sizeof *BIN; i++) if (BIN[i].type == type) return &BIN[i];
    return NULL;
}

JNIEXPORT jint JNICALL FN(saveToNistFile)(JNIEnv *e, jobject self, jstring name, jobject nist) {
    if (!name || !nist) return SE_WRONG_POINTER;
    buf_t o = {NULL, 0, 0};
    jobject t1 = get_obj(e, nist, "t1", "L" PKG "Type1;");
    int rc = t1 ? write_text(e, t1, text_of(1), &o) : SE_WRONG_POINTER;
    for (unsigned k = 0; !rc && k < sizeof ORDER / sizeof *ORDER; k++) {
        const text_rec *t = text_of(ORDER[k]);
        const bin_rec *b = bin_of(ORDER[k]);
        jobject list = get_obj(e, nist, t ? t->list : b->list, "Ljava/util/ArrayList;");
        jobjectArray recs = list ? list_array(e, list) : NULL;
        for (int i = 0; !rc && recs && i < (*e)->GetArrayLength(e, recs); i++) {
            jobject r = (*e)->GetObjectArrayElement(e, recs, i);
            rc = t ? write_text(e, r, t, &o) : write_bin(e, r, b, &o);
            (*e)->DeleteLocalRef(e, r);
        }
    }
    if (!rc) {
        char *path = jstr(e, name);
        FILE *f = fopen(path, "wb");
        rc = !f ? SE_OPEN_FILE : fwrite(o.b, 1, o.n, f) != (size_t)o.n ? SE_WRITE_FILE : SE_OK;
        if (f && fclose(f)) rc = SE_WRITE_FILE;
        free(path);
    }
    free(o.b);
    return rc;
}

/* ---- reading ---- */

static void set_value(JNIEnv *e, jobject rec, const text_rec *t, int tag, const u8 *v, long n) {
    char *s = malloc(n + 1);
    for (long i = 0; i < n; i++) s[i] = v[i] == RS ? ':' : v[i] == US ? ';' : v[i];
    s[n] = 0;
    if (tag < MAXTAG && t->names[tag]) set_str(e, rec, t->names[tag], s);
    else if (t->map) {
        jclass ic = (*e)->FindClass(e, "java/lang/Integer");
        jobject key = (*e)->CallStaticObjectMethod(e, ic, (*e)->GetStaticMethodID(e, ic, "valueOf", "(I)Ljava/lang/Integer;"), tag);
        jstring val = (*e)->NewStringUTF(e, s);
        call(e, get_obj(e, rec, t->map, "Ljava/util/TreeMap;"), "put", "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;", key, val);
    }
    free(s);
}

/* one tagged record at b (len bytes left); its length, or -1 */
static long read_text(JNIEnv *e, const u8 *b, long len, const text_rec *t, jobject rec) {
    char want[16];
    int wl = snprintf(want, sizeof want, "%d.001:", t->type);
    if (len < wl || memcmp(b, want, wl)) return -1;
    long total = strtol((const char *)b + wl, NULL, 10);
    if (total <= wl || total > len || b[total - 1] != FS) return -1;
    for (long p = 0; p < total - 1;) {
        char *end;
        long type = strtol((const char *)b + p, &end, 10);
        if (type != t->type || *end != '.') return -1;
        int tag = (int)strtol(end + 1, &end, 10);
        if (*end != ':') return -1;
        long v = end + 1 - (const char *)b, q = v;
        if (tag == 999) q = total - 1;
        else while (q < total - 1 && b[q] != GS) q++;
        if (tag == 999 && t->image) fset_bytes(e, rec, t->image, b + v, (int)(q - v));
        else if (tag != 1) set_value(e, rec, t, tag, b + v, q - v);
        p = q + 1;
    }
    char lrl[24];
    set_value(e, rec, t, 1, (const u8 *)lrl, snprintf(lrl, sizeof lrl, "%ld", total));
    return total;
}

static long read_bin(JNIEnv *e, const u8 *b, long len, const bin_rec *t, jobject rec) {
    int head = 0;
    for (const bin_field *f = t->f; f->name; f++) head += f->size;
    long total = len >= 4 ? (long)b[0] << 24 | b[1] << 16 | b[2] << 8 | b[3] : -1;
    if (total < head || total > len) return -1;
    head = 0;
    for (const bin_field *f = t->f; f->name; head += f->size, f++) {
        char s[64] = "";
        const u8 *d = b + head;
        if (f->kind == 'n') {
            long v = 0;
            for (int i = 0; i < f->size; i++) v = v << 8 | d[i];
            snprintf(s, sizeof s, "%ld", v);
        } else if (f->kind == 't')
            memcpy(s, d, f->size);
        else
            for (int i = 0, n = 0; i < 6; i++)
                n += d[i] == 255 ? snprintf(s + n, sizeof s - n, "f") : snprintf(s + n, sizeof s - n, i ? ";%d" : "%d", d[i]);
        set_str(e, rec, f->name, s);
    }
    fset_bytes(e, rec, t->image, b + head, (int)(total - head));
    return total;
}

JNIEXPORT jint JNICALL FN(readNistFile)(JNIEnv *e, jobject self, jstring name, jobject nist) {
    if (!name || !nist) return SE_WRONG_POINTER;
    char *path = jstr(e, name);
    FILE *f = fopen(path, "rb");
    free(path);
    if (!f) return SE_OPEN_FILE;
    buf_t in = {NULL, 0, 0};
    u8 chunk[65536];
    for (size_t n; (n = fread(chunk, 1, sizeof chunk, f)) > 0;) put(&in, chunk, n);
    fclose(f);
    int rc = SE_READ_FILE;
    jobject t1 = new_obj(e, PKG "Type1");
    long p = in.b ? read_text(e, in.b, in.n, text_of(1), t1) : -1;
    if (p > 0) {
        fset_o(e, nist, "t1", "L" PKG "Type1;", t1);
        for (unsigned k = 0; k < sizeof ORDER / sizeof *ORDER; k++) {
            const text_rec *t = text_of(ORDER[k]);
            jobject list = get_obj(e, nist, t ? t->list : bin_of(ORDER[k])->list, "Ljava/util/ArrayList;");
            if (list) call(e, list, "clear", "()V");
        }
        /* 1.003: "1<US>count", then "type<US>IDC" for each record that follows */
        char *fc = get_str(e, t1, "FileContent"), *s = strchr(fc, ':');
        rc = SE_OK;
        while (!rc && s && s[1]) {
            int type = atoi(s + 1);
            const text_rec *t = type != 1 ? text_of(type) : NULL;
            const bin_rec *b = bin_of(type);
            char cls[80];
            if (!t && !b) { rc = SE_READ_FILE; break; }
            snprintf(cls, sizeof cls, PKG "%s", t ? t->cls : b->cls);
            jobject rec = new_obj(e, cls);
            long n = t ? read_text(e, in.b + p, in.n - p, t, rec) : read_bin(e, in.b + p, in.n - p, b, rec);
            if (n < 0) rc = SE_READ_FILE;
            else list_add(e, get_obj(e, nist, t ? t->list : b->list, "Ljava/util/ArrayList;"), rec), p += n;
            (*e)->DeleteLocalRef(e, rec);
            s = strchr(s + 1, ':');
        }
        free(fc);
    }
    free(in.b);
    return rc;
}

JNIEXPORT jstring JNICALL FN(getVersion)(JNIEnv *e, jobject self) { return (*e)->NewStringUTF(e, "T5NistLibrary stand-in 1.0.0"); }

JNIEXPORT jint JNICALL FN(getWsqDimensions)(JNIEnv *e, jobject self, jbyteArray wsq, jobject w, jobject h) {
    int len, W, H;
    u8 *b = jbytes(e, wsq, &len);
    int rc = b ? wsq_dims(b, len, &W, &H) : SE_WRONG_POINTER;
    if (!rc) box_i(e, w, W), box_i(e, h, H);
    free(b);
    return rc;
}

JNIEXPORT jbyteArray JNICALL FN(convertRaw2Wsq)(JNIEnv *e, jclass c, jbyteArray raw, jint w, jint h, jfloat r) { return convert_raw(e, raw, w, h, IMG_WSQ, (int)r); }
JNIEXPORT jbyteArray JNICALL FN(convertRaw2Png)(JNIEnv *e, jclass c, jbyteArray raw, jint w, jint h, jbyte l) { return convert_raw(e, raw, w, h, IMG_PNG, l); }
