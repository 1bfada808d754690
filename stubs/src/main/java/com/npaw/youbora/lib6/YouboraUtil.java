package com.npaw.youbora.lib6;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Stand-in for the Youbora analytics library's utilities, which no registry here serves.
 */
public class YouboraUtil {

    /**
     * Builds a rendition such as "1280x720@2Mbps": the size where both sides are known, the bitrate
     * (bits per second) where it is above 0.
     */
    public static String buildRenditionString(int width, int height, double bitrate) {
        StringBuilder rendition = new StringBuilder();
        if (width > 0 && height > 0) {
            rendition.append(width).append('x').append(height);
        }
        if (bitrate > 0) {
            DecimalFormat format = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US));
            rendition.append('@');
            if (bitrate >= 1e6) {
                rendition.append(format.format(bitrate / 1e6)).append("Mbps");
            } else if (bitrate >= 1e3) {
                rendition.append(format.format(bitrate / 1e3)).append("Kbps");
            } else {
                rendition.append(format.format(bitrate)).append("bps");
            }
        }
        return rendition.toString();
    }
}
