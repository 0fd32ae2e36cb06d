package colors;

import android.graphics.Color;

/**
 * Utility methods for color operations.
 */
public abstract class ColorUtils {

    public static final ThreadLocal<Object> threadLocalTypedValue = new ThreadLocal<>();

    /**
     * Converts CIE XYZ, with white at Y = 100, to sRGB. The steps are: matrix to linear RGB,
     * gamma-encode, clamp to 0..1, then scale to 0..255.
     */
    public static int xyzToColor(double x, double y, double z) {
        double r = ((x * 3.2406) + (y * -1.5372) + (z * -0.4986)) / 100.0;
        double g = ((x * -0.9689) + (y * 1.8758) + (z * 0.0415)) / 100.0;
        double b = ((x * 0.0557) + (y * -0.2040) + (z * 1.0570)) / 100.0;

        // Values at or below 0.0031308 use the linear segment; above that the exponent is 1/2.4.
        // Example: linear 0.5 gives about 0.735, which becomes 188.
        r = (r > 0.0031308) ? ((1.055 * Math.pow(r, 0.4166666666666667)) - 0.055)
                : (12.92 * r);
        g = (g > 0.0031308) ? ((1.055 * Math.pow(g, 0.4166666666666667)) - 0.055)
                : (12.92 * g);
        b = (b > 0.0031308) ? ((1.055 * Math.pow(b, 0.4166666666666667)) - 0.055)
                : (12.92 * b);

        // Clamping stops out-of-gamut inputs from overflowing a channel.
        return Color.rgb((int) Math.round(Math.max(0, Math.min(1, r)) * 255),
                (int) Math.round(Math.max(0, Math.min(1, g)) * 255),
                (int) Math.round(Math.max(0, Math.min(1, b)) * 255));
    }

    /**
     * Interpolate between two colors by the given amount. 0.0f gives the first color and 1.0f gives
     * the second color.
     *
     * @param colorA The first color.
     * @param colorB The second color.
     * @param amount The amount by which to interpolate from the first to the second color.
     * @return The interpolated color.
     */
    public static int interpolateColor(int colorA, int colorB, float amount) {
        // amount is not clamped, so values outside 0..1 extrapolate. The int casts truncate rather
        // than round.
        float a = ((Color.alpha(colorA) * (1f - amount)) + (Color.alpha(colorB) * amount));
        float r = ((Color.red(colorA) * (1f - amount)) + (Color.red(colorB) * amount));
        float g = ((Color.green(colorA) * (1f - amount)) + (Color.green(colorB) * amount));
        float b = ((Color.blue(colorA) * (1f - amount)) + (Color.blue(colorB) * amount));

        return Color.argb((int) a, (int) r, (int) g, (int) b);
    }

    /**
     * Blends two colors using integer arithmetic.
     *
     * @param colorA The blend's foreground color.
     * @param colorB The blend's background color.
     * @return The blended color.
     */
    public static int alphaBlend(int colorA, int colorB) {
        int alphaB = Color.alpha(colorB);
        int alphaA = Color.alpha(colorA);
        // Example: alphaA 128 and alphaB 128 give 255 - 127*127/255 = 255 - 63 = 192.
        int newAlpha = 255 - ((255 - alphaA) * (255 - alphaB)) / 255;

        return Color.argb(newAlpha, blendChannel(Color.red(colorA), alphaA, Color.red(colorB), alphaB, newAlpha),
                blendChannel(Color.green(colorA), alphaA, Color.green(colorB), alphaB, newAlpha),
                blendChannel(Color.blue(colorA), alphaA, Color.blue(colorB), alphaB, newAlpha));
    }

    public static int blendChannel(int comA, int alphaA, int comB, int alphaB, int newAlpha) {
        // newAlpha is 0 only when both inputs are fully transparent. That case returns 0 rather
        // than dividing by zero.
        return newAlpha == 0 ? 0
                : ((255 * alphaA * comA) + ((255 - alphaA) * alphaB * comB)) / (255 * newAlpha);
    }

    /**
     * Replace a color's alpha channel.
     *
     * @param color The color to change.
     * @param alpha Alpha value in the interval [{@code 0}, {@code 255}].
     * @return The color with the given alpha.
     * @throws IllegalArgumentException if the alpha value is outside that interval.
     */
    public static int withAlpha(int color, int alpha) {
        if ((alpha < 0x00) || (alpha > 0xFF)) {
            throw new IllegalArgumentException("alpha must be between 0 and 255.");
        }

        // Shifting alpha by 24 fills the top byte. For alpha 128 or more the result is negative,
        // which is normal for packed ARGB.
        return (color & 0x00FFFFFF) | (alpha << 24);
    }

}
