/*
 * Stateless helpers for formatting numbers, Unix-second times and countdowns, masking names,
 * phones and ID numbers, highlighting text, checking and filtering input, reading package, device
 * and network state, and posting notifications. Most are pure functions of their arguments; the
 * rest reach Android services through the Context passed in. Several build on one another:
 * topicTimeFormat and isToday on timeFormat, getCharLen and getStringPinYin on isChinese, and
 * isSpecialChar on stringFilter.
 */
package com.gz.lian.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;
import android.widget.Toast;

import com.gz.lian.R;
import com.gz.lian.db.impl.CategoryImpl;
import com.gz.lian.reciver.NoticeReciver;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers shared by the screens. Times passed in are Unix seconds unless said otherwise.
 */
public final class Utils {

    /**
     * Same id for the channel and the builder in sendNotify; on API 26 and above a notification
     * only shows on a channel that exists.
     */
    private static final String NOTICE_CHANNEL = "notice";

    private Utils() {
    }

    /**
     * Formats with a DecimalFormat pattern; '.' is always the decimal point (the text is also sent
     * to the server).
     */
    public static String decimalFormat(double value, String pattern) {
        // The Locale.US symbols give ',' and '.' whatever the device locale, so
        // amountFormat(1234.5) yields "1,234.50".
        return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    public static String timeFormat(long sec) {
        return timeFormat(sec, "yyyy-MM-dd HH:mm");
    }

    public static String timeFormat(long sec, String pattern) {
        // Seconds become milliseconds through a long product. The default time zone applies, and a
        // new SimpleDateFormat per call avoids sharing that non-thread-safe class.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(sec * 1000L));
    }

    public static String dateFormat(long sec) {
        return timeFormat(sec, "yyyy-MM-dd");
    }

    /**
     * Post time relative to now: 刚刚, N分钟前, N小时前, then the date (with the year only when it is
     * not this year).
     */
    public static String topicTimeFormat(long sec) {
        // A time in the future gives a negative diff and shows as 刚刚. A diff of 7200 gives 7200 /
        // 3600 = 2 in the hours branch; 86400 or more moves on to the date forms.
        long diff = System.currentTimeMillis() / 1000 - sec;
        if (diff < 60) {
            return "刚刚";
        }
        if (diff < 3600) {
            return diff / 60 + "分钟前";
        }
        if (diff < 24 * 3600) {
            return diff / 3600 + "小时前";
        }
        // Compares calendar years, not elapsed time, so a post from last December shows with its
        // year even if it is only days old.
        if (timeFormat(sec, "yyyy").equals(timeFormat(System.currentTimeMillis() / 1000, "yyyy"))) {
            return timeFormat(sec, "MM-dd HH:mm");
        }
        return timeFormat(sec, "yyyy-MM-dd");
    }

    public static boolean isToday(long sec) {
        return dateFormat(sec).equals(dateFormat(System.currentTimeMillis() / 1000));
    }

    public static String amountFormat(double amount) {
        return decimalFormat(amount, ",##0.00");
    }

    /**
     * Remaining time from milliseconds, e.g. "2天03时04分05秒" or "03时04分05秒"; nothing left gives
     * "00时00分00秒".
     */
    public static String getAuctionCoundDownString(long millis) {
        // Negative millis clamp to 0. Example: 183845000 ms is 183845 s, so day = 2, hours 51 % 24
        // = 3, minutes 3064 % 60 = 4 and seconds 5, which gives 2天03时04分05秒.
        long sec = Math.max(0, millis / 1000);
        long day = sec / (24 * 3600);
        String hms = String.format(Locale.US, "%02d时%02d分%02d秒", sec / 3600 % 24, sec / 60 % 60, sec % 60);
        return day > 0 ? day + "天" + hms : hms;
    }

    /**
     * Lowercase hex MD5 of the UTF-8 bytes; null stays null.
     */
    public static String MD5(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The & 0xff turns a negative byte such as -1 into 255, printed as "ff". Each byte
                // gives two digits, 32 in all.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 rounds to the nearest value: 10 dp at density 2.75 is 27.5, plus 0.5 gives
        // 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Colours every occurrence of keyword (ignoring case); a null or empty keyword leaves the text
     * plain.
     */
    public static SpannableString highLightText(String text, String keyword, int color) {
        SpannableString ss = new SpannableString(text == null ? "" : text);
        if (text == null || keyword == null || keyword.length() == 0) {
            return ss;
        }
        int i = 0;
        // After a match the scan jumps past it, so matches never overlap: keyword "aa" in "aaa"
        // colours only the first two characters.
        while (i + keyword.length() <= text.length()) {
            if (text.regionMatches(true, i, keyword, 0, keyword.length())) {
                ss.setSpan(new ForegroundColorSpan(color), i, i + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                i += keyword.length();
            } else {
                i++;
            }
        }
        return ss;
    }

    public static SpannableString highLightText(String text, int start, int end, int color) {
        SpannableString ss = new SpannableString(text == null ? "" : text);
        // Bounds are clamped to the text: for length 5, start -2 and end 9 become 0 and 5. An
        // empty or reversed range sets no span.
        start = Math.max(0, start);
        end = Math.min(ss.length(), end);
        if (start < end) {
            ss.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }

    /**
     * Sets the drawables at their intrinsic size; nulls clear that side.
     */
    public static void setCompoundDrawables(TextView tv, Drawable left, Drawable top, Drawable right, Drawable bottom) {
        for (Drawable d : new Drawable[]{left, top, right, bottom}) {
            if (d != null) {
                // TextView.setCompoundDrawables draws nothing for a drawable without bounds, so
                // each one is given its intrinsic size first.
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            }
        }
        tv.setCompoundDrawables(left, top, right, bottom);
    }

    /**
     * Keeps the first and the last character: 张* / 张*丰 / a***z.
     */
    public static String secretName(String name) {
        if (name == null || name.length() < 2) {
            return name;
        }
        if (name.length() == 2) {
            return name.charAt(0) + "*";
        }
        return name.charAt(0) + stars(name.length() - 2) + name.charAt(name.length() - 1);
    }

    public static String secretPhone(String phone) {
        if (phone == null || phone.length() < 7) {
            return phone;
        }
        // Always exactly four stars whatever the length: 13812345678 becomes 138****5678. Below 7
        // characters the kept 3 and 4 would overlap.
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    public static String secretIDCard(String no) {
        if (no == null || no.length() <= 8) {
            return no;
        }
        // One star per hidden character: an 18-character number shows 4 characters, 10 stars, then
        // 4.
        return no.substring(0, 4) + stars(no.length() - 8) + no.substring(no.length() - 4);
    }

    private static String stars(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append('*');
        }
        return sb.toString();
    }

    /**
     * Length with Chinese characters counted 2, as LimitTextChangeListener counts.
     */
    public static int getCharLen(String text) {
        int len = 0;
        for (int i = 0; i < text.length(); i++) {
            len += isChinese(text.charAt(i)) ? 2 : 1;
        }
        return len;
    }

    /**
     * Two bytes in GBK, as LimitTextChangeListener measures text: Chinese characters, full-width
     * punctuation and GBK's other symbols (·, ℃, ①).
     */
    public static boolean isChinese(char c) {
        // ASCII encodes to one byte, so getCharLen counts it 1; a char in GBK's double-byte range
        // counts 2, so "a中" gives 3.
        return String.valueOf(c).getBytes(Charset.forName("GBK")).length == 2;
    }

    /**
     * Contains both digits and letters.
     */
    public static boolean checkPassword(String psw) {
        // Two separate searches, so order does not matter and other characters are allowed: "1a!"
        // passes, while "abcdef" and "123456" fail.
        return psw != null && psw.matches(".*[0-9].*") && psw.matches(".*[A-Za-z].*");
    }

    public static boolean isNumOrLetter(String text) {
        return text != null && text.matches("[0-9A-Za-z]+");
    }

    public static String numOrLetterFilter(String text) {
        return text.replaceAll("[^0-9A-Za-z]", "");
    }

    /**
     * Anything but letters, digits, underscore and Chinese characters.
     */
    public static boolean isSpecialChar(String text) {
        // True only when filtering removed something, so an empty text is not special.
        return !stringFilter(text).equals(text);
    }

    public static String stringFilter(String text) {
        // U+4E00 to U+9FA5 is the common CJK ideograph block. Chinese punctuation and full-width
        // forms fall outside it and are removed.
        return text.replaceAll("[^0-9A-Za-z_\u4e00-\u9fa5]", "");
    }

    public static boolean isEmail(String text) {
        // The domain needs at least one dot, so a name with no dot after @ fails. Here \w means
        // ASCII letters, digits and underscore.
        return text != null && text.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    /**
     * Domain category ids (comma separated) as their names; unknown parts are shown as they are.
     */
    public static String domainTypeToStr(String type) {
        if (type == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Empty parts from doubled or trailing commas are skipped, and 、 goes only between kept
        // parts. Only all-digit parts are looked up; a null name keeps the part as written.
        for (String part : type.split(",")) {
            part = part.trim();
            if (part.length() == 0) {
                continue;
            }
            String name = null;
            if (part.matches("\\d+")) {
                name = CategoryImpl.getNameByCid(Integer.parseInt(part));
            }
            if (sb.length() > 0) {
                sb.append("、");
            }
            sb.append(name != null ? name : part);
        }
        return sb.toString();
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // The lookup failing gives "" here and 0 in getVersionCode, so callers need no null check.
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isConn(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Tries to open the camera; false when it is denied or busy.
     */
    public static boolean isCameraCanUse() {
        Camera camera = null;
        try {
            // Camera.open throws when the camera is busy or denied, and returns null when there is
            // no back-facing camera. The finally releases a camera that did open, so the check
            // does not hold it.
            camera = Camera.open();
            return camera != null;
        } catch (Exception e) {
            return false;
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
    }

    /**
     * Status-bar notification; tapping it goes to NoticeReciver.
     */
    public static void sendNotify(Context context, String title, String content, int id) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists changes nothing, so this runs on every call.
        // Below 26 the NotificationChannel class does not exist and must not be touched.
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(NOTICE_CHANNEL, "消息通知", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // FLAG_IMMUTABLE exists from API 23. The id is both the request code and the notification
        // id, so sending again with the same id replaces both the intent and the notification.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        PendingIntent pi = PendingIntent.getBroadcast(context, id, new Intent(context, NoticeReciver.class), flags);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTICE_CHANNEL)
                .setSmallIcon(R.mipmap.logo)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pi)
                .setAutoCancel(true);
        nm.notify(id, builder.build());
    }

    /**
     * Extension of the url's last path segment with the dot (".png"); ".jpg" when it has none.
     */
    public static String getImageUrlSuffix(String url) {
        String path = url == null ? "" : url;
        // The query is cut first: ".../a.png?w=100" gives ".png". No dot, a trailing dot, or a
        // null url give ".jpg".
        int q = path.indexOf('?');
        if (q >= 0) {
            path = path.substring(0, q);
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot >= 0 && dot < name.length() - 1 ? name.substring(dot) : ".jpg";
    }

    /**
     * No pinyin table is bundled: the keyword's non-Chinese characters are returned, so text
     * without Chinese is returned as it is.
     */
    public static String getStringPinYin(String keyword) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keyword.length(); i++) {
            if (!isChinese(keyword.charAt(i))) {
                sb.append(keyword.charAt(i));
            }
        }
        return sb.toString();
    }

    public static void copy(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
        Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
    }

    public static boolean checkApkExist(Context context, String packageName) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
