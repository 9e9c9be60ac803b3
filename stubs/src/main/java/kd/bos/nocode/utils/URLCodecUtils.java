// Stand-in for the host's URLCodecUtils: UTF-8 URL encoding and decoding of texts (null stays null).
package kd.bos.nocode.utils;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class URLCodecUtils {

    private URLCodecUtils() {
    }

    public static String encode(String text) {
        return text == null ? null : URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    public static String decode(String text) {
        if (text == null) {
            return null;
        }
        try {
            return URLDecoder.decode(text, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }
}
