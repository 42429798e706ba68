// Stand-in for VasDolly's ChannelReaderUtil (com.leon.channel), which is not served here:
// the channel is the ZIP comment of the installed APK.
package com.leon.channel.helper;

import android.content.Context;

import java.util.zip.ZipFile;

public final class ChannelReaderUtil {
    private ChannelReaderUtil() {
    }

    public static String getChannel(Context context) {
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            String comment = apk.getComment();
            return comment == null || comment.isEmpty() ? null : comment;
        } catch (Exception e) { // no APK file (or no path to it): no channel
            return null;
        }
    }
}
