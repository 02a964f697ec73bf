/* Shared code of the stand-in native libraries (not the maker's code): see common.h. PNG and JPEG go
 * through libpng and libjpeg; WSQ has no served encoder, so its stand-in is a plain container that starts
 * with WSQ's SOI and frame-header markers (dimensions read back by wsq_dims) and holds zlib-packed pixels. */
#include "common.h"
#include <math.h>
#include <png.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <jpeglib.h>
#include <zlib.h>

/* ---- codecs ---- */

static void put16(u8 *p, int v) { p[0] = v >> 8; p[1] = v; }
static void put32(u8 *p, unsigned v) { p[0] = v >> 24; p[1] = v >> 16; p[2] = v >> 8; p[3] = v; }
static int get16(const u8 *p) { return p[0] << 8 | p[1]; }
static unsigned get32(const u8 *p) { return (unsigned)p[0] << 24 | p[1] << 16 | p[2] << 8 | p[3]; }
static void le32(u8 *p, unsigned v) { p[0] = v; p[1] = v >> 8; p[2] = v >> 16; p[3] = v >> 24; }
static unsigned rd_le32(const u8 *p) { return p[0] | p[1] << 8 | p[2] << 16 | (unsigned)p[3] << 24; }

u8 *enc_bmp(const u8 *px, int w, int h, int *len) {
    int stride = (w + 3) & ~3, off = 54 + 1024, size = off + stride * h;
    u8 *b = calloc(size, 1);
    if (!b) return NULL;
    b[0] = 'B'; b[1] = 'M'; le32(b + 2, size); le32(b + 10, off);
    le32(b + 14, 40); le32(b + 18, w); le32(b + 22, h);
    b[26] = 1; b[28] = 8; le32(b + 34, stride * h); le32(b + 38, 19685); le32(b + 42, 19685); le32(b + 46, 256);
    for (int i = 0; i < 256; i++) b[54 + 4 * i] = b[55 + 4 * i] = b[56 + 4 * i] = i;
    for (int y = 0; y < h; y++) memcpy(b + off + (h - 1 - y) * stride, px + y * w, w);
    *len = size;
    return b;
}

static int dec_bmp(const u8 *b, int len, gray_t *g) {
    if (len < 54) return SE_WRONG_IMAGE;
    int off = rd_le32(b + 10), pal = 14 + rd_le32(b + 14), w = rd_le32(b + 18), h = (int)rd_le32(b + 22), bpp = b[28] | b[29] << 8;
    int top = h < 0;
    if (top) h = -h;
    if (w <= 0 || h <= 0 || w > 16384 || h > 16384 || (bpp != 8 && bpp != 24 && bpp != 32) || rd_le32(b + 30)) return SE_WRONG_IMAGE;
    int colours = rd_le32(b + 46) ? (int)rd_le32(b + 46) : 256;
    if (bpp == 8 && (colours > 256 || pal + 4 * colours > off)) return SE_WRONG_IMAGE;
    int stride = (w * bpp / 8 + 3) & ~3;
    if (off + (long)stride * h > len) return SE_WRONG_IMAGE;
    g->w = w; g->h = h; g->px = malloc((size_t)w * h);
    for (int y = 0; y < h; y++) {
        const u8 *r = b + off + (top ? y : h - 1 - y) * stride;
        for (int x = 0; x < w; x++) {
            const u8 *p = bpp == 8 ? b + pal + 4 * (r[x] < colours ? r[x] : 0) : r + x * bpp / 8; /* palette entries and pixels are BGR */
            g->px[y * w + x] = (p[0] * 29 + p[1] * 150 + p[2] * 77) >> 8;
        }
    }
    return SE_OK;
}

typedef struct { u8 *b; size_t n, cap; } membuf;
static void png_write_mem(png_structp p, png_bytep d, png_size_t n) {
    membuf *m = png_get_io_ptr(p);
    if (m->n + n > m->cap) { m->cap = (m->n + n) * 2; m->b = realloc(m->b, m->cap); }
    memcpy(m->b + m->n, d, n); m->n += n;
}
static void png_flush_mem(png_structp p) {}

u8 *enc_png(const u8 *px, int w, int h, int level, int *len) {
    membuf m = {NULL, 0, 0};
    png_structp p = png_create_write_struct(PNG_LIBPNG_VER_STRING, NULL, NULL, NULL);
    png_infop info = png_create_info_struct(p);
    if (setjmp(png_jmpbuf(p))) { png_destroy_write_struct(&p, &info); free(m.b); return NULL; }
    png_set_write_fn(p, &m, png_write_mem, png_flush_mem);
    png_set_compression_level(p, level < 0 ? 0 : level > 9 ? 9 : level);
    png_set_IHDR(p, info, w, h, 8, PNG_COLOR_TYPE_GRAY, PNG_INTERLACE_NONE, PNG_COMPRESSION_TYPE_DEFAULT, PNG_FILTER_TYPE_DEFAULT);
    png_write_info(p, info);
    for (int y = 0; y < h; y++) png_write_row(p, (png_bytep)(px + (size_t)y * w));
    png_write_end(p, NULL);
    png_destroy_write_struct(&p, &info);
    *len = (int)m.n;
    return m.b;
}

static int dec_png(const u8 *b, int len, gray_t *g) {
    png_image im;
    memset(&im, 0, sizeof im);
    im.version = PNG_IMAGE_VERSION;
    if (!png_image_begin_read_from_memory(&im, b, len)) return SE_WRONG_IMAGE;
    im.format = PNG_FORMAT_GRAY;
    g->w = im.width; g->h = im.height; g->px = calloc(1, PNG_IMAGE_SIZE(im));
    if (!png_image_finish_read(&im, NULL, g->px, 0, NULL)) { free(g->px); g->px = NULL; return SE_WRONG_IMAGE; }
    return SE_OK;
}

u8 *enc_jpeg(const u8 *px, int w, int h, int quality, int *len) {
    struct jpeg_compress_struct c;
    struct jpeg_error_mgr err;
    unsigned char *out = NULL;
    unsigned long n = 0;
    c.err = jpeg_std_error(&err);
    jpeg_create_compress(&c);
    jpeg_mem_dest(&c, &out, &n);
    c.image_width = w; c.image_height = h; c.input_components = 1; c.in_color_space = JCS_GRAYSCALE;
    jpeg_set_defaults(&c);
    jpeg_set_quality(&c, quality < 1 || quality > 100 ? 90 : quality, TRUE);
    jpeg_start_compress(&c, TRUE);
    while (c.next_scanline < c.image_height) {
        JSAMPROW row = (JSAMPROW)(px + (size_t)c.next_scanline * w);
        jpeg_write_scanlines(&c, &row, 1);
    }
    jpeg_finish_compress(&c);
    jpeg_destroy_compress(&c);
    *len = (int)n;
    return out;
}

#include <setjmp.h>
typedef struct { struct jpeg_error_mgr pub; jmp_buf jb; } jerr_t;
static void jpeg_fail(j_common_ptr c) { longjmp(((jerr_t *)c->err)->jb, 1); }

static int dec_jpeg(const u8 *b, int len, gray_t *g) {
    struct jpeg_decompress_struct d;
    jerr_t err;
    d.err = jpeg_std_error(&err.pub);
    err.pub.error_exit = jpeg_fail;
    g->px = NULL;
    if (setjmp(err.jb)) { jpeg_destroy_decompress(&d); free(g->px); g->px = NULL; return SE_WRONG_IMAGE; }
    jpeg_create_decompress(&d);
    jpeg_mem_src(&d, b, len);
    jpeg_read_header(&d, TRUE);
    d.out_color_space = JCS_GRAYSCALE;
    jpeg_start_decompress(&d);
    g->w = d.output_width; g->h = d.output_height; g->px = malloc((size_t)g->w * g->h);
    while (d.output_scanline < d.output_height) {
        JSAMPROW row = g->px + (size_t)d.output_scanline * g->w;
        jpeg_read_scanlines(&d, &row, 1);
    }
    jpeg_finish_decompress(&d);
    jpeg_destroy_decompress(&d);
    return SE_OK;
}

u8 *enc_wsq(const u8 *px, int w, int h, float ratio, int *len) {
    uLongf zn = compressBound((uLong)w * h);
    u8 *b = malloc(2 + 19 + 6 + zn + 2);
    u8 *f = b + 2;
    b[0] = 0xFF; b[1] = 0xA0;                    /* SOI */
    memset(f, 0, 19);
    f[0] = 0xFF; f[1] = 0xA2; put16(f + 2, 17);  /* SOF: black, white, height, width, then scale fields */
    f[5] = 255; put16(f + 6, h); put16(f + 8, w);
    f[17] = 2;                                   /* encoder number */
    int level = ratio >= 15 ? 9 : ratio <= 5 ? 1 : 6;
    compress2(b + 27, &zn, px, (uLong)w * h, level);
    b[21] = 0xFF; b[22] = 0xA3; put32(b + 23, (unsigned)zn); /* SOB, then the packed pixels */
    b[27 + zn] = 0xFF; b[28 + zn] = 0xA1;        /* EOI */
    *len = 29 + (int)zn;
    return b;
}

int wsq_dims(const u8 *b, int len, int *w, int *h) {
    if (len < 4 || b[0] != 0xFF || b[1] != 0xA0) return SE_WSQ_ERR;
    for (int p = 2; p + 10 <= len && b[p] == 0xFF;) {
        if (b[p + 1] == 0xA2) { *h = get16(b + p + 6); *w = get16(b + p + 8); return SE_OK; }
        p += 2 + get16(b + p + 2);
    }
    return SE_WSQ_ERR;
}

static int dec_wsq(const u8 *b, int len, gray_t *g) {
    int w, h;
    if (wsq_dims(b, len, &w, &h) || len < 29) return SE_WSQ_ERR;
    unsigned zn = get32(b + 23);
    if (b[21] != 0xFF || b[22] != 0xA3 || 27 + (long)zn > len) return SE_WSQ_ERR;
    uLongf n = (uLong)w * h;
    g->w = w; g->h = h; g->px = malloc(n ? n : 1);
    if (uncompress(g->px, &n, b + 27, zn) != Z_OK || n != (uLong)w * h) { free(g->px); g->px = NULL; return SE_WSQ_ERR; }
    return SE_OK;
}

int img_format(const u8 *b, int len) {
    if (len >= 2 && b[0] == 'B' && b[1] == 'M') return IMG_BMP;
    if (len >= 8 && !memcmp(b, "\x89PNG\r\n\x1a\n", 8)) return IMG_PNG;
    if (len >= 2 && b[0] == 0xFF && b[1] == 0xD8) return IMG_JPEG;
    if (len >= 2 && b[0] == 0xFF && b[1] == 0xA0) return IMG_WSQ;
    return IMG_UNKNOWN;
}

u8 *enc_image(int type, const u8 *px, int w, int h, int compress, int *len) {
    switch (type) {
    case IMG_BMP: return enc_bmp(px, w, h, len);
    case IMG_PNG: return enc_png(px, w, h, compress, len);
    case IMG_JPEG: return enc_jpeg(px, w, h, compress, len);
    case IMG_WSQ: return enc_wsq(px, w, h, compress, len);
    }
    return NULL;
}

int dec_image(const u8 *b, int len, gray_t *g) {
    g->px = NULL;
    if (!b || len <= 0) return SE_NULL_IMAGE;
    switch (img_format(b, len)) {
    case IMG_BMP: return dec_bmp(b, len, g);
    case IMG_PNG: return dec_png(b, len, g);
    case IMG_JPEG: return dec_jpeg(b, len, g);
    case IMG_WSQ: return dec_wsq(b, len, g);
    }
    return SE_WRONG_IMAGE;
}

/* ---- image helpers ---- */

void resize(const u8 *s, int w, int h, u8 *d, int nw, int nh) {
    for (int y = 0; y < nh; y++) {
        double fy = nh > 1 ? (double)y * (h - 1) / (nh - 1) : 0;
        int y0 = (int)fy, y1 = y0 + 1 < h ? y0 + 1 : y0;
        double ay = fy - y0;
        for (int x = 0; x < nw; x++) {
            double fx = nw > 1 ? (double)x * (w - 1) / (nw - 1) : 0;
            int x0 = (int)fx, x1 = x0 + 1 < w ? x0 + 1 : x0;
            double ax = fx - x0;
            double v = (s[y0 * w + x0] * (1 - ax) + s[y0 * w + x1] * ax) * (1 - ay) +
                       (s[y1 * w + x0] * (1 - ax) + s[y1 * w + x1] * ax) * ay;
            d[y * nw + x] = (u8)(v + 0.5);
        }
    }
}

/* the whole image scaled into nw x nh, keeping its aspect, centred on the padding colour */
void fit_image(const u8 *s, int w, int h, u8 *d, int nw, int nh, int pad) {
    double k = fmin((double)nw / w, (double)nh / h);
    int fw = (int)(w * k + 0.5), fh = (int)(h * k + 0.5);
    if (fw < 1) fw = 1;
    if (fh < 1) fh = 1;
    u8 *t = malloc((size_t)fw * fh);
    resize(s, w, h, t, fw, fh);
    memset(d, pad, (size_t)nw * nh);
    for (int y = 0; y < fh && y < nh; y++) memcpy(d + (y + (nh - fh) / 2) * nw + (nw - fw) / 2, t + y * fw, fw < nw ? fw : nw);
    free(t);
}

/* the centre of the image cut to nw x nh; where the source ends, the padding colour */
void crop_center(const u8 *s, int w, int h, u8 *d, int nw, int nh, int pad) {
    int ox = (w - nw) / 2, oy = (h - nh) / 2;
    for (int y = 0; y < nh; y++)
        for (int x = 0; x < nw; x++) {
            int sx = x + ox, sy = y + oy;
            d[y * nw + x] = sx >= 0 && sy >= 0 && sx < w && sy < h ? s[sy * w + sx] : pad;
        }
}

double region_stats(const u8 *px, int w, int x0, int y0, int x1, int y1, double *sd) {
    double s = 0, q = 0, n = (double)(x1 - x0) * (y1 - y0);
    for (int y = y0; y < y1; y++)
        for (int x = x0; x < x1; x++) s += px[y * w + x], q += px[y * w + x] * px[y * w + x];
    if (n <= 0) { *sd = 0; return 0; }
    *sd = sqrt(fmax(0, q / n - (s / n) * (s / n)));
    return s / n;
}

/* mean absolute Laplacian inside the rectangle */
double sharpness(const u8 *p, int w, int h, int x0, int y0, int x1, int y1) {
    double s = 0;
    int n = 0;
    for (int y = y0 > 1 ? y0 : 1; y < y1 && y < h - 1; y++)
        for (int x = x0 > 1 ? x0 : 1; x < x1 && x < w - 1; x++, n++)
            s += abs(4 * p[y * w + x] - p[y * w + x - 1] - p[y * w + x + 1] - p[(y - 1) * w + x] - p[(y + 1) * w + x]);
    return n ? s / n : 0;
}

/* share of 16x16 cells with ridge contrast, weighted by that contrast */
int image_quality(const u8 *px, int w, int h) {
    int cells = 0, fg = 0;
    double sum = 0, sd;
    for (int y = 0; y + 16 <= h; y += 16)
        for (int x = 0; x + 16 <= w; x += 16, cells++) {
            region_stats(px, w, x, y, x + 16, y + 16, &sd);
            if (sd >= 12) fg++, sum += sd;
        }
    if (!fg) return 0;
    double q = 100.0 * fg / cells * fmin(1, sum / fg / 50);
    return q < 1 ? 1 : (int)(q + 0.5);
}

void dark_mask(const u8 *px, int w, int h, u8 *mask) {
    const int r = 8;
    double *ii = calloc((size_t)(w + 1) * (h + 1), sizeof *ii);
    for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++)
            ii[(y + 1) * (w + 1) + x + 1] = px[y * w + x] + ii[y * (w + 1) + x + 1] + ii[(y + 1) * (w + 1) + x] - ii[y * (w + 1) + x];
    for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++) {
            int ax = x > r ? x - r : 0, ay = y > r ? y - r : 0, bx = x + r < w ? x + r + 1 : w, by = y + r < h ? y + r + 1 : h;
            double m = (ii[by * (w + 1) + bx] - ii[ay * (w + 1) + bx] - ii[by * (w + 1) + ax] + ii[ay * (w + 1) + ax]) / ((bx - ax) * (by - ay));
            mask[y * w + x] = px[y * w + x] < m - 10;
        }
    free(ii);
}

int ridge_period(const u8 *px, int w, int h) {
    u8 *m = malloc((size_t)w * h);
    dark_mask(px, w, h, m);
    long span = 0, ridges = 0;
    for (int y = 0; y < h; y += 8) {
        int first = -1, last = -1, n = 0;
        for (int x = 1; x < w; x++)
            if (m[y * w + x] && !m[y * w + x - 1]) { if (first < 0) first = x; last = x; n++; }
        if (n > 1) span += last - first, ridges += n - 1;
    }
    free(m);
    return ridges ? (int)((span + ridges / 2) / ridges) : 0;
}

static int cmp_rect(const void *a, const void *b) { return ((const rect_t *)a)->x0 - ((const rect_t *)b)->x0; }

int find_blobs(const u8 *mask, int w, int h, int cell, rect_t *out, int max, int min_cells) {
    int gw = (w + cell - 1) / cell, gh = (h + cell - 1) / cell, n = 0;
    u8 *on = calloc((size_t)gw * gh, 1);
    int *stack = malloc(sizeof(int) * gw * gh);
    for (int gy = 0; gy < gh; gy++)
        for (int gx = 0; gx < gw; gx++) {
            int c = 0, t = 0;
            for (int y = gy * cell; y < (gy + 1) * cell && y < h; y++)
                for (int x = gx * cell; x < (gx + 1) * cell && x < w; x++) c += mask[y * w + x] != 0, t++;
            on[gy * gw + gx] = c * 8 >= t;
        }
    for (int i = 0; i < gw * gh && n < max; i++) {
        if (on[i] != 1) continue;
        rect_t r = {w, h, 0, 0, 0};
        int sp = 0;
        stack[sp++] = i; on[i] = 2;
        while (sp) {
            int c = stack[--sp], cx = c % gw, cy = c / gw;
            r.cells++;
            if (cx * cell < r.x0) r.x0 = cx * cell;
            if (cy * cell < r.y0) r.y0 = cy * cell;
            if ((cx + 1) * cell > r.x1) r.x1 = (cx + 1) * cell < w ? (cx + 1) * cell : w;
            if ((cy + 1) * cell > r.y1) r.y1 = (cy + 1) * cell < h ? (cy + 1) * cell : h;
            int nb[4] = {cx > 0 ? c - 1 : -1, cx + 1 < gw ? c + 1 : -1, cy > 0 ? c - gw : -1, cy + 1 < gh ? c + gw : -1};
            for (int k = 0; k < 4; k++)
                if (nb[k] >= 0 && on[nb[k]] == 1) on[nb[k]] = 2, stack[sp++] = nb[k];
        }
        if (r.cells >= min_cells) out[n++] = r;
    }
    free(on); free(stack);
    qsort(out, n, sizeof *out, cmp_rect);
    return n;
}

/* ---- minutiae ---- */

static const int NX[8] = {0, 1, 1, 1, 0, -1, -1, -1}, NY[8] = {-1, -1, 0, 1, 1, 1, 0, -1};

static void thin(u8 *b, int w, int h) { /* Zhang-Suen */
    u8 *del = malloc((size_t)w * h);
    for (int changed = 1; changed;) {
        changed = 0;
        for (int pass = 0; pass < 2; pass++) {
            memset(del, 0, (size_t)w * h);
            for (int y = 1; y < h - 1; y++)
                for (int x = 1; x < w - 1; x++) {
                    if (!b[y * w + x]) continue;
                    int p[8], n = 0, t = 0;
                    for (int k = 0; k < 8; k++) n += p[k] = b[(y + NY[k]) * w + x + NX[k]];
                    for (int k = 0; k < 8; k++) t += !p[k] && p[(k + 1) % 8];
                    if (n < 2 || n > 6 || t != 1) continue;
                    if (pass == 0 ? (p[0] && p[2] && p[4]) || (p[2] && p[4] && p[6]) : (p[0] && p[2] && p[6]) || (p[0] && p[4] && p[6])) continue;
                    del[y * w + x] = 1;
                }
            for (int i = 0; i < w * h; i++)
                if (del[i]) b[i] = 0, changed = 1;
        }
    }
    free(del);
}

static int cmp_prob(const void *a, const void *b) { return ((const minutia_t *)b)->prob - ((const minutia_t *)a)->prob; }

void extract_features(const u8 *px, int w, int h, fset_t *f, u8 *skeleton) {
    const int cell = 8;
    int gw = w / cell, gh = h / cell;
    u8 *b = malloc((size_t)w * h), *fg = calloc((size_t)gw * gh + 1, 1);
    minutia_t *m = malloc(sizeof *m * 4096);
    int n = 0;
    double sd;
    memset(f, 0, sizeof *f);
    f->w = w; f->h = h;
    f->quality = image_quality(px, w, h);
    for (int gy = 0; gy < gh; gy++)
        for (int gx = 0; gx < gw; gx++) {
            region_stats(px, w, gx * cell, gy * cell, gx * cell + cell, gy * cell + cell, &sd);
            fg[gy * gw + gx] = sd >= 12;
        }
    dark_mask(px, w, h, b);
    for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++)
            if (x / cell >= gw || y / cell >= gh || !fg[y / cell * gw + x / cell]) b[y * w + x] = 0;
    thin(b, w, h);
    for (int y = 1; y < h - 1 && n < 4096; y++)
        for (int x = 1; x < w - 1 && n < 4096; x++) {
            if (!b[y * w + x]) continue;
            int gx = x / cell, gy = y / cell, inner = gx >= 2 && gy >= 2 && gx < gw - 2 && gy < gh - 2;
            for (int dy = -2; inner && dy <= 2; dy++)
                for (int dx = -2; dx <= 2; dx++) inner &= fg[(gy + dy) * gw + gx + dx];
            if (!inner) continue;
            int t = 0, first = -1;
            for (int k = 0; k < 8; k++) {
                int a = b[(y + NY[k]) * w + x + NX[k]], c = b[(y + NY[(k + 1) % 8]) * w + x + NX[(k + 1) % 8]];
                t += a != c;
                if (a && first < 0) first = k;
            }
            t /= 2;
            if (t != 1 && t != 3) continue;
            /* direction: follow the ridge for a few pixels from the point */
            int cx = x, cy = y, px0 = x, py0 = y, k = first;
            for (int step = 0; step < 8 && k >= 0; step++) {
                int nx = cx + NX[k], ny = cy + NY[k];
                px0 = cx; py0 = cy; cx = nx; cy = ny; k = -1;
                for (int j = 0; j < 8 && cx > 0 && cy > 0 && cx < w - 1 && cy < h - 1; j++) {
                    int qx = cx + NX[j], qy = cy + NY[j];
                    if (b[qy * w + qx] && !(qx == px0 && qy == py0) && !(qx == x && qy == y) && abs(qx - x) + abs(qy - y) > abs(cx - x) + abs(cy - y) - 1) { k = j; break; }
                }
            }
            int ang = (int)lround(atan2(y - cy, cx - x) * 180 / M_PI);
            region_stats(px, w, x - 4, y - 4, x + 5, y + 5, &sd);
            minutia_t mm = {x, y, (ang + 360) % 360, t == 1 ? 1 : 0, sd * 4 > 255 ? 255 : sd * 4 < 1 ? 1 : (int)(sd * 4)};
            m[n++] = mm;
        }
    /* minutiae closer than 6 pixels to another are breaks and spurs of the ridge: drop both */
    u8 *keep = malloc(n + 1);
    for (int i = 0; i < n; i++) {
        keep[i] = 1;
        for (int j = 0; j < n && keep[i]; j++)
            if (j != i && abs(m[i].x - m[j].x) < 6 && abs(m[i].y - m[j].y) < 6) keep[i] = 0;
    }
    int kept = 0;
    for (int i = 0; i < n; i++)
        if (keep[i]) m[kept++] = m[i];
    qsort(m, kept, sizeof *m, cmp_prob);
    f->n = kept < MAXM ? kept : MAXM;
    memcpy(f->m, m, sizeof *m * f->n);
    free(keep);
    if (skeleton)
        for (int i = 0; i < w * h; i++) skeleton[i] = b[i] ? 0 : 255;
    free(b); free(fg); free(m);
}

static int adiff(int a, int b) { int d = abs(a - b) % 360; return d > 180 ? 360 - d : d; }

double match_sets(const fset_t *a, const fset_t *b, int max_angle, match_t *r) {
    match_t best, cur;
    memset(&best, 0, sizeof best);
    int na = a->n < 40 ? a->n : 40, nb = b->n < 40 ? b->n : 40;
    u8 used[MAXM];
    for (int i = 0; i < na; i++)
        for (int j = 0; j < nb; j++) {
            int da = ((b->m[j].angle - a->m[i].angle) % 360 + 360) % 360;
            if (adiff(da, 0) > max_angle) continue;
            double c = cos(da * M_PI / 180), s = sin(da * M_PI / 180);
            memset(used, 0, sizeof used);
            cur.pairs = 0;
            for (int k = 0; k < a->n; k++) {
                double ux = a->m[k].x - a->m[i].x, uy = a->m[k].y - a->m[i].y;
                double tx = b->m[j].x + ux * c + uy * s, ty = b->m[j].y - ux * s + uy * c;
                int bi = -1;
                double bd = 100;
                for (int l = 0; l < b->n; l++) {
                    double dx = b->m[l].x - tx, dy = b->m[l].y - ty, d = dx * dx + dy * dy;
                    if (!used[l] && d < bd && adiff(b->m[l].angle, a->m[k].angle + da) <= 25) bd = d, bi = l;
                }
                if (bi >= 0) used[bi] = 1, cur.ip[cur.pairs] = k, cur.ig[cur.pairs] = bi, cur.pairs++;
            }
            if (cur.pairs > best.pairs) {
                cur.dx = b->m[j].x - a->m[i].x; cur.dy = b->m[j].y - a->m[i].y; cur.angle = da;
                best = cur;
            }
        }
    if (r) *r = best;
    return a->n && b->n ? 100.0 * best.pairs * best.pairs / ((double)a->n * b->n) : 0;
}

/* ---- MINEX records ---- */

static int minex_header(int type) { return type == ISO_TEMPLATE ? 24 : 26; }

int minex_max_size(int type, int views) { return minex_header(type) + views * (4 + 6 * MAXM + 2); }

int minex_write(int type, fset_t *v, int n, int ppi, u8 *buf, int cap, int maxsize) {
    int hl = minex_header(type), W = 0, H = 0, total = hl;
    if (type < NIST_TEMPLATE || type > NIST_T5_TEMPLATE) return -SE_WRONG_PARAMETER;
    for (int i = 0; i < n; i++) {
        if (v[i].w > W) W = v[i].w;
        if (v[i].h > H) H = v[i].h;
        total += 6 + 6 * v[i].n;
    }
    /* a size cap drops the least probable minutiae of every view alike */
    while (maxsize > 0 && total > maxsize) {
        int cut = 0;
        for (int i = 0; i < n; i++)
            if (v[i].n > 0) v[i].n--, total -= 6, cut = 1;
        if (!cut) return -SE_SMALL_REQUIRED_SIZE;
    }
    if (!buf || total > cap) return -SE_SMALL_REQUIRED_SIZE;
    memset(buf, 0, hl);
    memcpy(buf, "FMR\0 20\0", 8);
    u8 *p = buf + 8;
    if (type == ISO_TEMPLATE) put32(p, total), p += 4;
    else put16(p, total), put16(p + 4, type == NIST_T5_TEMPLATE ? 2 : 0), p += 6; /* length, CBEFF owner and type */
    int res = (int)lround((ppi > 0 ? ppi : 500) / 2.54);
    put16(p + 2, W); put16(p + 4, H); put16(p + 6, res); put16(p + 8, res); p[10] = n;
    p = buf + hl;
    for (int i = 0; i < n; i++) {
        p[0] = v[i].pos; p[1] = 0; p[2] = v[i].quality; p[3] = v[i].n;
        p += 4;
        for (int k = 0; k < v[i].n; k++, p += 6) {
            const minutia_t *m = &v[i].m[k];
            put16(p, (m->type == 1 ? 1 : 2) << 14 | (m->x & 0x3FFF));
            put16(p + 2, m->y & 0x3FFF);
            p[4] = type == ISO_TEMPLATE ? m->angle * 256 / 360 : m->angle / 2;
            p[5] = 1 + m->prob * 99 / 255;
        }
        put16(p, 0), p += 2;
    }
    return total;
}

int minex_read(int type, const u8 *b, int len, fset_t *v, int max) {
    int hl = minex_header(type);
    if (!b || len < hl || memcmp(b, "FMR\0 20\0", 8)) return -1;
    long total = type == ISO_TEMPLATE ? (long)get32(b + 8) : get16(b + 8);
    const u8 *p = b + (type == ISO_TEMPLATE ? 12 : 14);
    int W = get16(p + 2), H = get16(p + 4), n = p[10];
    if (total > len || total < hl || n > max) return -1;
    p = b + hl;
    for (int i = 0; i < n; i++) {
        if (p + 4 > b + total) return -1;
        memset(&v[i], 0, sizeof v[i]);
        v[i].w = W; v[i].h = H; v[i].pos = p[0]; v[i].quality = p[2];
        int cnt = p[3];
        p += 4;
        if (p + 6 * cnt + 2 > b + total) return -1;
        for (int k = 0; k < cnt; k++, p += 6) {
            if (k >= MAXM) continue;
            minutia_t *m = &v[i].m[v[i].n++];
            m->type = (p[0] >> 6) == 1 ? 1 : 0;
            m->x = get16(p) & 0x3FFF; m->y = get16(p + 2) & 0x3FFF;
            m->angle = type == ISO_TEMPLATE ? p[4] * 360 / 256 : p[4] * 2;
            m->prob = (p[5] ? p[5] - 1 : 0) * 255 / 99;
        }
        p += 2 + get16(p);
    }
    return n;
}

/* ---- JNI helpers ---- */

static jfieldID fid(JNIEnv *e, jobject o, const char *name, const char *sig) {
    jclass c = (*e)->GetObjectClass(e, o);
    jfieldID f = (*e)->GetFieldID(e, c, name, sig);
    (*e)->DeleteLocalRef(e, c);
    return f;
}
int fget_i(JNIEnv *e, jobject o, const char *n) { return (*e)->GetIntField(e, o, fid(e, o, n, "I")); }
void fset_i(JNIEnv *e, jobject o, const char *n, int v) { (*e)->SetIntField(e, o, fid(e, o, n, "I"), v); }
void fset_b(JNIEnv *e, jobject o, const char *n, int v) { (*e)->SetByteField(e, o, fid(e, o, n, "B"), (jbyte)v); }
int fget_s(JNIEnv *e, jobject o, const char *n) { return (*e)->GetShortField(e, o, fid(e, o, n, "S")); }
void fset_s(JNIEnv *e, jobject o, const char *n, int v) { (*e)->SetShortField(e, o, fid(e, o, n, "S"), (jshort)v); }
int fget_z(JNIEnv *e, jobject o, const char *n) { return (*e)->GetBooleanField(e, o, fid(e, o, n, "Z")); }
void fset_z(JNIEnv *e, jobject o, const char *n, int v) { (*e)->SetBooleanField(e, o, fid(e, o, n, "Z"), (jboolean)(v != 0)); }
float fget_f(JNIEnv *e, jobject o, const char *n) { return (*e)->GetFloatField(e, o, fid(e, o, n, "F")); }
void fset_f(JNIEnv *e, jobject o, const char *n, float v) { (*e)->SetFloatField(e, o, fid(e, o, n, "F"), v); }
void fset_o(JNIEnv *e, jobject o, const char *n, const char *sig, jobject v) { (*e)->SetObjectField(e, o, fid(e, o, n, sig), v); }
u8 *fget_bytes(JNIEnv *e, jobject o, const char *n, int *len) {
    jbyteArray a = (*e)->GetObjectField(e, o, fid(e, o, n, "[B"));
    return jbytes(e, a, len);
}
void fset_bytes(JNIEnv *e, jobject o, const char *n, const u8 *b, int len) {
    jbyteArray a = to_jbytes(e, b, len);
    (*e)->SetObjectField(e, o, fid(e, o, n, "[B"), a);
    (*e)->DeleteLocalRef(e, a);
}
void box_i(JNIEnv *e, jobject o, int v) { if (o) (*e)->SetIntField(e, o, fid(e, o, "value", "I"), v); }
void box_b(JNIEnv *e, jobject o, int v) { if (o) (*e)->SetByteField(e, o, fid(e, o, "value", "B"), (jbyte)v); }
void box_d(JNIEnv *e, jobject o, double v) { if (o) (*e)->SetDoubleField(e, o, fid(e, o, "value", "D"), v); }
void box_z(JNIEnv *e, jobject o, int v) { if (o) (*e)->SetBooleanField(e, o, fid(e, o, "value", "Z"), (jboolean)(v != 0)); }

/* an element of a Byte[] or Integer[]: filled in place, or a new box where the slot is empty */
static void arr_box(JNIEnv *e, jobjectArray a, int i, const char *cls, const char *ctor, jvalue v, int is_byte) {
    if (!a || i >= (*e)->GetArrayLength(e, a)) return;
    jobject o = (*e)->GetObjectArrayElement(e, a, i);
    if (o) { if (is_byte) box_b(e, o, v.b); else box_i(e, o, v.i); return; }
    jclass c = (*e)->FindClass(e, cls);
    o = (*e)->NewObjectA(e, c, (*e)->GetMethodID(e, c, "<init>", ctor), &v);
    (*e)->SetObjectArrayElement(e, a, i, o);
}
void arr_box_b(JNIEnv *e, jobjectArray a, int i, int v) { jvalue j; j.b = (jbyte)v; arr_box(e, a, i, "java/lang/Byte", "(B)V", j, 1); }
void arr_box_i(JNIEnv *e, jobjectArray a, int i, int v) { jvalue j; j.i = v; arr_box(e, a, i, "java/lang/Integer", "(I)V", j, 0); }

jobject new_obj(JNIEnv *e, const char *cls) {
    jclass c = (*e)->FindClass(e, cls);
    return (*e)->NewObject(e, c, (*e)->GetMethodID(e, c, "<init>", "()V"));
}
char *jstr(JNIEnv *e, jstring s) {
    const char *p = s ? (*e)->GetStringUTFChars(e, s, NULL) : NULL;
    char *r = strdup(p ? p : "");
    if (p) (*e)->ReleaseStringUTFChars(e, s, p);
    return r;
}
void throw_ex(JNIEnv *e, const char *cls, const char *msg) { (*e)->ThrowNew(e, (*e)->FindClass(e, cls), msg); }
jobject new_list(JNIEnv *e) { return new_obj(e, "java/util/ArrayList"); }
void list_add(JNIEnv *e, jobject l, jobject o) {
    jclass c = (*e)->GetObjectClass(e, l);
    (*e)->CallBooleanMethod(e, l, (*e)->GetMethodID(e, c, "add", "(Ljava/lang/Object;)Z"), o);
    (*e)->DeleteLocalRef(e, c);
}
jobjectArray list_array(JNIEnv *e, jobject l) {
    jclass c = (*e)->GetObjectClass(e, l);
    jobjectArray a = (*e)->CallObjectMethod(e, l, (*e)->GetMethodID(e, c, "toArray", "()[Ljava/lang/Object;"));
    (*e)->DeleteLocalRef(e, c);
    return a;
}
int dec_array(JNIEnv *e, jbyteArray a, gray_t *g) {
    int len;
    u8 *b = jbytes(e, a, &len);
    int rc = dec_image(b, len, g);
    free(b);
    return rc;
}
u8 *jbytes(JNIEnv *e, jbyteArray a, int *len) {
    *len = 0;
    if (!a) return NULL;
    *len = (*e)->GetArrayLength(e, a);
    u8 *b = malloc(*len ? *len : 1);
    (*e)->GetByteArrayRegion(e, a, 0, *len, (jbyte *)b);
    return b;
}
jbyteArray to_jbytes(JNIEnv *e, const u8 *b, int len) {
    jbyteArray a = (*e)->NewByteArray(e, len);
    (*e)->SetByteArrayRegion(e, a, 0, len, (const jbyte *)b);
    return a;
}

int raw_get(JNIEnv *e, jobject raw, gray_t *g) {
    int len;
    g->px = NULL;
    if (!raw) return SE_WRONG_POINTER;
    g->w = fget_i(e, raw, "m_width"); g->h = fget_i(e, raw, "m_height");
    g->px = fget_bytes(e, raw, "m_image", &len);
    if (!g->px) return SE_NULL_IMAGE;
    if (g->w <= 0 || g->h <= 0 || len < g->w * g->h) { free(g->px); g->px = NULL; return SE_WRONG_IMAGE_SIZE; }
    return SE_OK;
}
void raw_set(JNIEnv *e, jobject raw, const u8 *px, int w, int h) {
    fset_i(e, raw, "m_width", w); fset_i(e, raw, "m_height", h);
    fset_bytes(e, raw, "m_image", px, w * h);
}

int minex_from_raws(JNIEnv *e, jobjectArray images, int type, u8 *buf, int cap, int maxsize, fset_t *v, int *n) {
    int ppi = 0;
    *n = images ? (*e)->GetArrayLength(e, images) : 0;
    if (*n <= 0 || *n > 10) return -SE_WRONG_PARAMETER;
    for (int i = 0; i < *n; i++) {
        gray_t g;
        jobject raw = (*e)->GetObjectArrayElement(e, images, i);
        int rc = raw_get(e, raw, &g);
        if (rc) return -rc;
        extract_features(g.px, g.w, g.h, &v[i], NULL);
        v[i].pos = fget_i(e, raw, "m_finger");
        ppi = fget_s(e, raw, "m_ppi");
        free(g.px);
    }
    return minex_write(type, v, *n, ppi, buf, cap, maxsize);
}

u8 *raw_pixels(JNIEnv *e, jbyteArray raw, int w, int h) {
    int len;
    u8 *px = jbytes(e, raw, &len);
    if (px && w > 0 && h > 0 && len >= w * h) return px;
    free(px);
    return NULL;
}

jbyteArray convert_raw(JNIEnv *e, jbyteArray raw, int w, int h, int type, int level) {
    u8 *px = raw_pixels(e, raw, w, h);
    int len;
    u8 *b = px ? enc_image(type, px, w, h, level, &len) : NULL;
    jbyteArray out = b ? to_jbytes(e, b, len) : NULL;
    free(px); free(b);
    return out;
}

/* ---- gallery ---- */

int gal_find(const gallery_t *g, const char *id) {
    for (int i = 0; i < g->n; i++)
        if (!strcmp(g->ids[i], id)) return i;
    return -1;
}

int gal_add(gallery_t *g, const char *id, const u8 *d, int len) {
    if (gal_find(g, id) >= 0) return -1;
    if (g->n == g->cap) {
        g->cap = g->cap * 2 + 8;
        g->ids = realloc(g->ids, sizeof *g->ids * g->cap);
        g->data = realloc(g->data, sizeof *g->data * g->cap);
        g->len = realloc(g->len, sizeof *g->len * g->cap);
    }
    g->ids[g->n] = strdup(id);
    g->data[g->n] = malloc(len ? len : 1);
    memcpy(g->data[g->n], d, len);
    g->len[g->n++] = len;
    return 0;
}

int gal_remove(gallery_t *g, const char *id) {
    int i = gal_find(g, id);
    if (i < 0) return -1;
    free(g->ids[i]); free(g->data[i]);
    g->n--;
    g->ids[i] = g->ids[g->n]; g->data[i] = g->data[g->n]; g->len[i] = g->len[g->n];
    return 0;
}

void gal_free(gallery_t *g) {
    while (g->n) gal_remove(g, g->ids[0]);
    free(g->ids); free(g->data); free(g->len);
    memset(g, 0, sizeof *g);
}

int rank(const double *sc, int n, double threshold, int max, int *idx) {
    int k = 0;
    for (int i = 0; i < n; i++) {
        if (sc[i] < threshold) continue;
        int j = k++;
        for (; j > 0 && sc[idx[j - 1]] < sc[i]; j--) idx[j] = idx[j - 1];
        idx[j] = i;
    }
    return max > 0 && k > max ? max : k;
}
