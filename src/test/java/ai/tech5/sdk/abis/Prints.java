package ai.tech5.sdk.abis;

import java.util.Random;

/** Synthetic gray images for the tests: prints are dark ridges on a light ground. */
public final class Prints {
    public static final int GROUND = 230;

    private Prints() {
    }

    public static byte[] blank(int w, int h) {
        byte[] img = new byte[w * h];
        java.util.Arrays.fill(img, (byte) GROUND);
        return img;
    }

    /** A whole print: ridges in an ellipse filling the image. */
    public static byte[] print(int w, int h, long seed) {
        byte[] img = blank(w, h);
        ridges(img, w, 0, 0, w, h, seed);
        return img;
    }

    /**
     * Ridges in the ellipse inside (x0, y0)-(x1, y1), cut at the image's top and bottom; their phase turns
     * once around a dozen points of the seed, and each of those points is a ridge ending or a bifurcation.
     */
    public static void ridges(byte[] img, int w, int x0, int y0, int x1, int y1, long seed) {
        Random r = new Random(seed);
        int n = 12;
        double[] px = new double[n], py = new double[n], turn = new double[n];
        for (int i = 0; i < n; i++) {
            px[i] = x0 + (x1 - x0) * (0.2 + 0.6 * r.nextDouble());
            py[i] = y0 + (y1 - y0) * (0.2 + 0.6 * r.nextDouble());
            turn[i] = r.nextBoolean() ? 1 : -1;
        }
        double period = 8 + 3 * r.nextDouble(), t = Math.PI * r.nextDouble();
        double cx = (x0 + x1) / 2.0, cy = (y0 + y1) / 2.0, rx = (x1 - x0) / 2.0, ry = (y1 - y0) / 2.0;
        for (int y = Math.max(y0, 0); y < Math.min(y1, img.length / w); y++)
            for (int x = x0; x < x1; x++) {
                double ex = (x - cx) / rx, ey = (y - cy) / ry;
                if (ex * ex + ey * ey > 1)
                    continue;
                double phase = 2 * Math.PI * (x * Math.cos(t) + y * Math.sin(t)) / period;
                for (int i = 0; i < n; i++)
                    phase += turn[i] * Math.atan2(y - py[i], x - px[i]);
                img[y * w + x] = (byte) (130 + 100 * Math.cos(phase));
            }
    }
}
