package graphics.color;

import android.graphics.Color;

/**
 * 색 관련 클래스
 */
public final class ColorUtils {

    /**
     * Rgb to Xyz 변환을 위한 {@link ThreadLocal} 객체 캐시
     */
    private static final ThreadLocal<double[]> xyzCache = new ThreadLocal<>();

    /**
     * RGB => XYZ 변환 메서드
     *
     * @param red   빨간색 계열 색 0 ~ 255
     * @param green 초록색 계열 색 0 ~ 255
     * @param blue  푸른색 계열 색 0 ~ 255
     */
    public static void rgbToXyz(int red, int green, int blue, double[] outXyz) {
        // Only the length is checked. A null array fails here with NullPointerException.
        if (outXyz.length != 3) {
            throw new IllegalArgumentException("outXyz must have a length of 3.");
        }

        // This is sRGB linearization: a linear segment below 0.04045 and a 2.4 power curve above
        // it. A value of 255 gives 1.0.
        double sr = red / 255.0;
        sr = sr < 0.04045 ? sr / 12.92 : Math.pow((sr + 0.055) / 1.055, 2.4);
        double sg = green / 255.0;
        sg = sg < 0.04045 ? sg / 12.92 : Math.pow((sg + 0.055) / 1.055, 2.4);
        double sb = blue / 255.0;
        sb = sb < 0.04045 ? sb / 12.92 : Math.pow((sb + 0.055) / 1.055, 2.4);

        // These coefficients belong to the combination of sRGB
        // colour space and a D65 white point.
        outXyz[0] = (sr * 0.4124 + sg * 0.3576 + sb * 0.1805) * 100;
        // The Y row sums to 1.0, so white gives Y = 100 and black gives 0.
        outXyz[1] = (sr * 0.2126 + sg * 0.7152 + sb * 0.0722) * 100;
        outXyz[2] = (sr * 0.0193 + sg * 0.1192 + sb * 0.9505) * 100;
    }

    /**
     * 해당 색상의 밝기 반환
     *
     * @param color 색
     * @return 밝기 범위 0 ~ 1
     */
    public static double luminance(int color) {
        // The buffer is shared per thread and overwritten by the next call, so Y is read out right
        // away.
        final double[] result = getXyzBuffer();
        colorToXyz(color, result);
        final double xyzY = result[1];
        return xyzY / 100;
    }

    /**
     * 해당 색상을 사용하여 XYZ로 변환한다.
     *
     * @param color 색 값
     */
    public static void colorToXyz(int color, double[] outXyz) {
        rgbToXyz(Color.red(color), Color.green(color), Color.blue(color), outXyz);
    }

    /**
     * New alpha
     *
     * @param srcAlpha source alpha
     * @param dstAlpha destination alpha
     */
    private static int compositeAlpha(int srcAlpha, int dstAlpha) {
        // The combined alpha of two layers. With both at 128: 255 - (127 * 127) / 255 = 255 - 63 =
        // 192.
        return 0xFF - (((0xFF - dstAlpha) * (0xFF - srcAlpha)) / 0xFF);
    }

    /**
     * 2개의 색을 섞는다. 새로운 알파 값은 {@link #compositeAlpha(int, int)} 메서드 결과를 사용한다.
     *
     * @param src source color
     * @param dst replace color
     * @return 섞인 색
     */
    public static int compositeColors(int src, int dst) {
        final int dstA = Color.alpha(dst);
        final int srcA = Color.alpha(src);
        final int a = compositeAlpha(srcA, dstA);

        return Color.argb(a,
                compositeChannel(Color.red(src), srcA, Color.red(dst), dstA, a),
                compositeChannel(Color.green(src), srcA, Color.green(dst), dstA, a),
                compositeChannel(Color.blue(src), srcA, Color.blue(dst), dstA, a)
        );
    }

    /**
     * Composite channel
     *
     * @param src  source channel
     * @param srca source alpha channel
     * @param dst  replace channel
     * @param dsta destination alpha channel
     * @param a    parameter by #compositeAlpha(int, int) result
     * @return new color channel
     * @see #compositeAlpha(int, int)
     */
    private static int compositeChannel(int src, int srca, int dst, int dsta, int a) {
        // Two fully transparent colors give a = 0. This return avoids dividing by zero.
        if (a == 0) {
            return 0;
        }
        // Integer division truncates. The largest numerator, about 255 * 255 * 255 * 2, fits in an
        // int.
        return (0xFF * src * srca + dst * dsta * (0xFF - srca)) / (a * 0xFF);
    }

    /**
     * Return cached xyz buffer
     *
     * @return {@code double[3]}
     */
    private static double[] getXyzBuffer() {
        final ThreadLocal<double[]> cache = xyzCache;
        double[] xyz = cache.get();
        if (xyz == null) {
            xyz = new double[3];
            cache.set(xyz);
        }
        return xyz;
    }

    /**
     * 입력된 색에 alpha 값을 적용한다.
     *
     * @param color 색 ARGB
     * @param alpha 알파 0 ~ 255
     * @return 입력된 색에 alpha값이 적용된 색
     */
    public static int setAlpha(int color, int alpha) {
        if (alpha < 0 || alpha > 255) {
            throw new IllegalArgumentException("alpha must be between 0 and 255.");
        }
        // An alpha above 127 sets the sign bit. The negative int is still a valid ARGB value.
        return (color & 0x00ffffff) | (alpha << 24);
    }

}
