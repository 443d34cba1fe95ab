/*
 * Stateless static helpers used across screens: string checks and formatting, network and URL
 * tests, display sizes, Glide image loading, and drawing, compressing, merging and saving bitmaps.
 * The bitmap helpers can be chained. For example, getBitmap draws a view, combineBitmap overlays a
 * second image, and getBitmapAndSaveZip writes the result to a file.
 */
package io.dcloud.H57C6F73B.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import io.dcloud.H57C6F73B.BuildConfig;
import io.dcloud.H57C6F73B.http.NetworkType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class BaseUtil {

    /**
     * null 或 "" 为空
     */
    public static boolean isnull(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 请求参数的日志形式 key=value&...
     */
    public static String getParms(HashMap<String, String> parms) {
        // HashMap has no fixed order, so {a=1, b=2} may log as a=1&b=2 or b=2&a=1. Values are not
        // encoded, and a null map gives "".
        StringBuilder builder = new StringBuilder();
        if (parms != null) {
            for (Map.Entry<String, String> entry : parms.entrySet()) {
                if (builder.length() > 0) {
                    builder.append("&");
                }
                builder.append(entry.getKey()).append("=").append(entry.getValue());
            }
        }
        return builder.toString();
    }

    public static String getUserAgent(Context context) {
        return "H57C6F73B/" + BuildConfig.VERSION_NAME + " (Android " + Build.VERSION.RELEASE + ")";
    }

    public static boolean isConnect(Context context) {
        return NetUtils.isNetworkConnected(context);
    }

    public static boolean isMobleNet(NetworkType networkType) {
        // Null and NETWORK_NO give false; every other non-WiFi type counts as mobile.
        return networkType != null && networkType != NetworkType.NETWORK_WIFI && networkType != NetworkType.NETWORK_NO;
    }

    public static boolean isHttpUrl(String url) {
        return !isnull(url) && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /**
     * 在线的HLS视频地址（有多种清晰度可选）
     */
    public static boolean isVideoURL(String url) {
        if (!isHttpUrl(url)) {
            return false;
        }
        // The query string is cut off before the case-insensitive suffix test, so a URL ending in
        // .M3U8?t=1 still counts.
        int query = url.indexOf('?');
        return (query < 0 ? url : url.substring(0, query)).toLowerCase(Locale.ROOT).endsWith(".m3u8");
    }

    /**
     * 秒数显示为 分:秒，如 75 -> 01:15
     */
    public static String formatSecond(int second) {
        // Minutes are not wrapped into hours: 3725 gives 62:05.
        return String.format(Locale.ROOT, "%02d:%02d", second / 60, second % 60);
    }

    /**
     * 秒数显示为 分:秒，满一小时为 时:分:秒
     */
    public static String generateTime(long second) {
        // 3725 splits into 1 hour, 2 minutes and 5 seconds and shows as 01:02:05; 125 has no hour
        // part and shows as 02:05.
        long hours = second / 3600;
        long minutes = second / 60 % 60;
        long seconds = second % 60;
        return hours > 0 ? String.format(Locale.ROOT, "%02d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.ROOT, "%02d:%02d", minutes, seconds);
    }

    public static String getNowData(SimpleDateFormat format) {
        return format.format(new Date());
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" 显示为 "yyyy-MM-dd HH:mm"，无法解析时原样返回
     */
    public static String getSimpFormatData(String date) {
        try {
            // Each call builds its own formats, so concurrent calls share nothing. A null input
            // makes the parser throw NullPointerException and comes back as null.
            Date parsed = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).parse(date);
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(parsed);
        } catch (ParseException | NullPointerException e) {
            return date;
        }
    }

    /**
     * 去掉HTML标签
     */
    public static String delHTMLTag(String html) {
        if (isnull(html)) {
            return "";
        }
        // The first pass drops script and style elements together with their contents. It ignores
        // case, spans lines, and matches the closing tag to the opening name. The second pass
        // strips every remaining tag and keeps the text between tags.
        return html.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", "").replaceAll("<[^>]+>", "").trim();
    }

    /**
     * 是否含有表情符号
     */
    public static boolean containsEmoji(String source) {
        for (int i = 0; i < source.length(); i++) {
            char c = source.charAt(i);
            // Any surrogate half counts, which covers every character outside the Basic
            // Multilingual Plane. The two fixed ranges inside that plane count too.
            if (Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF) || (c >= 0x2B00 && c <= 0x2BFF)) {
                return true;
            }
        }
        return false;
    }

    public static void KeyBoardClose(View view) {
        // A view that is not attached has no window token, and then nothing is hidden.
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static float dip2px(float dp) {
        // Uses the system display density rather than a context's, so 10dp at density 3.0 gives
        // 30px.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 状态栏高度
     */
    public static int getBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Looks the height up by the framework dimension name; gives 0 when that resource is not
        // found.
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public static void loadImgNoCache(int placeholder, int error, String url, Context context, ImageView imageView) {
        // Both caches are skipped, so the image is fetched on every call. The placeholder shows
        // while loading and the error image on failure.
        Glide.with(context).load(url).apply(new RequestOptions().placeholder(placeholder).error(error)
                .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)).into(imageView);
    }

    public static void loadImgCircleNoCache(int placeholder, int error, String url, Context context, ImageView imageView) {
        Glide.with(context).load(url).apply(RequestOptions.circleCropTransform().placeholder(placeholder).error(error)
                .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)).into(imageView);
    }

    public static void loadImgCircleCache(int placeholder, int error, String url, Context context, ImageView imageView) {
        // Circle crop with Glide's default caching, so repeat loads can be served from cache.
        Glide.with(context).load(url).apply(RequestOptions.circleCropTransform().placeholder(placeholder).error(error))
                .into(imageView);
    }

    /**
     * 把View画成指定大小的图片，白色底
     */
    public static Bitmap getBitmap(View view, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        // Scales the view's own size to the requested size; for example, 540x960 drawn into
        // 1080x1920 scales by 2. A view with no measured size is drawn unscaled from the top-left
        // corner.
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            canvas.scale(width / (float) view.getWidth(), height / (float) view.getHeight());
        }
        view.draw(canvas);
        return bitmap;
    }

    /**
     * 以JPEG重新压缩图片，quality 为0-100，0 时按 100 处理
     */
    public static Bitmap compressBitmap(Bitmap bitmap, int quality) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // Quality below 1 becomes 100. The result is decoded back from JPEG bytes, so transparency
        // is lost.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality <= 0 ? 100 : quality, out);
        byte[] bytes = out.toByteArray();
        return android.graphics.BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * 把 top 画在 background 的正中
     */
    public static Bitmap combineBitmap(Bitmap background, Bitmap top) {
        // Draws on a mutable ARGB copy, so the background passed in stays unchanged.
        Bitmap result = background.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        // Centre offsets: a 1080-wide background and a 300-wide top give x = 390. A top larger
        // than the background gets negative offsets and is clipped evenly on both sides.
        canvas.drawBitmap(top, (background.getWidth() - top.getWidth()) / 2f,
                (background.getHeight() - top.getHeight()) / 2f, null);
        return result;
    }

    /**
     * 保存为JPEG文件，返回文件路径，失败时返回 ""
     */
    public static String getBitmapAndSaveZip(Context context, Bitmap bitmap) {
        File dir = new File(context.getExternalFilesDir(null), "playbill");
        dir.mkdirs();
        // Names come from the current time in milliseconds, so two saves in the same millisecond
        // write to the same file.
        File file = new File(dir, "playbill_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
