/*
 * Classifies files by extension, maps suffixes to MIME types, hashes content with MD5, measures
 * and formats sizes, lists and sorts directory contents, and turns Android content or document
 * URIs into filesystem paths. Suffix helpers feed the MIME lookup: getMimeType takes the text
 * after the last dot, lowercases it and looks it up in the static sMimeTypeMap, which the static
 * block fills once when the class loads. Listing helpers read a directory, optionally drop hidden
 * entries, then sort with one of the shared comparators. The URI helpers pick a path strategy by
 * API level and provider authority and finish with getDataColumn, which reads the DATA column of
 * the first row a content query returns.
 */
package com.ds.dsll.module.base.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.Formatter;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.product.nas.selector.LocalFile;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Collator;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class FileUtil {

    public static final String TAG = "FileUtil";

    /**
     * Public MIME strings used by getDocumentsTypes and getZipTypes; they are separate from
     * sMimeTypeMap, so editing one set does not change lookups through the other.
     */
    public static String DOC = "application/msword";
    public static String DOCX = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
    public static String PDF = "application/pdf";
    public static String PPT = "application/vnd.ms-powerpoint";
    public static String PPTX = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
    public static String XLS = "application/vnd.ms-excel";
    public static String XLSX = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
    public static String RAR = "application/rar";
    public static String ZIP = "application/zip";
    public static String EXE = "application/octet-stream";
    public static String C = "text/x-csrc";
    public static String H = "text/x-chdr";
    public static String HTML = "text/html";
    public static String CSS = "text/css";
    public static String TXT = "text/plain";
    public static String JAVA = "text/x-Java";
    public static String APK = "application/vnd.android.package-archive";
    public static String JSON = "application/json";
    public static String XML = "text/xml";
    public static String XLT = "application/vnd.ms-excel";


    /**
     * Returns a new array on each call, so callers may modify it without affecting later calls.
     */
    public static String[] getZipTypes() {
        return new String[]{RAR, ZIP};
    }

    /**
     * Builds a fresh array of the document MIME constants above, in this fixed order, on every
     * call.
     */
    public static String[] getDocumentsTypes() {
        return new String[]{
                DOC,
                DOCX,
                PDF,
                PPT,
                PPTX,
                XLS,
                XLSX,
                TXT,
                HTML,
                CSS,
                JSON,
                APK,
                JAVA,
                C, H, XML, XLT};
    }

    /**
     * Lowercase suffix without the dot mapped to a MIME type; the empty-string key gives the
     * wildcard type for files without an extension, and a suffix not listed here makes the lookups
     * return null.
     */
    public final static HashMap<String, String> sMimeTypeMap = new HashMap<>();

    static {
        sMimeTypeMap.put("wps", "application/vnd.ms-works");
        sMimeTypeMap.put("dot", "application/msword");
        sMimeTypeMap.put("dotx", "application/vnd.openxmlformats-officedocument.wordprocessingml.template");
        sMimeTypeMap.put("doc", "application/msword");
        sMimeTypeMap.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        sMimeTypeMap.put("pdf", "application/pdf");
        sMimeTypeMap.put("pps", "application/vnd.ms-powerpoint");
        sMimeTypeMap.put("ppt", "application/vnd.ms-powerpoint");
        sMimeTypeMap.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        sMimeTypeMap.put("xls", "application/vnd.ms-excel");
        sMimeTypeMap.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        //图片
        sMimeTypeMap.put("bmp", "image/bmp");
        sMimeTypeMap.put("gif", "image/gif");
        sMimeTypeMap.put("jpeg", "image/jpeg");
        sMimeTypeMap.put("jpg", "image/jpeg");
        sMimeTypeMap.put("png", "image/png");
        //flash
        sMimeTypeMap.put("swf", "application/x-shockwave-flash");
        //视频
        sMimeTypeMap.put("3gp", "video/3gpp");
        sMimeTypeMap.put("asf", "video/x-ms-asf");
        sMimeTypeMap.put("avi", "video/x-msvideo");
        sMimeTypeMap.put("m3u", "audio/x-mpegurl");
        sMimeTypeMap.put("m4a", "audio/mp4a-latm");
        sMimeTypeMap.put("m4b", "audio/mp4a-latm");
        sMimeTypeMap.put("m4p", "audio/mp4a-latm");
        sMimeTypeMap.put("m4u", "video/vnd.mpegurl");
        sMimeTypeMap.put("m4v", "video/x-m4v");
        sMimeTypeMap.put("mov", "video/quicktime");
        sMimeTypeMap.put("mp2", "audio/x-mpeg");
        sMimeTypeMap.put("mp3", "audio/x-mpeg");
        sMimeTypeMap.put("mp4", "video/mp4");
        sMimeTypeMap.put("mpc", "application/vnd.mpohun.certificate");
        sMimeTypeMap.put("mpe", "video/mpeg");
        sMimeTypeMap.put("mpeg", "video/mpeg");
        sMimeTypeMap.put("mpg", "video/mpeg");
        sMimeTypeMap.put("mpg4", "video/mp4");
        sMimeTypeMap.put("mpga", "audio/mpeg");
        sMimeTypeMap.put("wav", "audio/x-wav");
        sMimeTypeMap.put("wma", "audio/x-ms-wma");
        sMimeTypeMap.put("wmv", "video/x-ms-wmv");
        sMimeTypeMap.put("rmvb", "video/rmvb");
        sMimeTypeMap.put("ogg", "audio/ogg");
        //其他
        sMimeTypeMap.put("apk", "application/vnd.android.package-archive");
        sMimeTypeMap.put("bin", "application/octet-stream");
        sMimeTypeMap.put("exe", "application/octet-stream");
        sMimeTypeMap.put("c", "text/plain");
        sMimeTypeMap.put("class", "application/octet-stream");
        sMimeTypeMap.put("conf", "text/plain");
        sMimeTypeMap.put("cpp", "text/plain");
        sMimeTypeMap.put("txt", "text/plain");
        sMimeTypeMap.put("ttf", "application/octet-stream");
        sMimeTypeMap.put("ico", "application/octet-stream");
        sMimeTypeMap.put("xml", "text/plain");
        sMimeTypeMap.put("h", "text/plain");
        sMimeTypeMap.put("htm", "text/html");
        sMimeTypeMap.put("html", "text/html");
        sMimeTypeMap.put("css", "text/css");
        sMimeTypeMap.put("js", "application/x-javascript");
        sMimeTypeMap.put("jar", "application/java-archive");
        sMimeTypeMap.put("java", "text/plain");
        sMimeTypeMap.put("log", "text/plain");
        sMimeTypeMap.put("msg", "application/vnd.ms-outlook");
        sMimeTypeMap.put("prop", "text/plain");
        sMimeTypeMap.put("rc", "text/plain");
        sMimeTypeMap.put("rtf", "application/rtf");
        sMimeTypeMap.put("sh", "text/plain");
        sMimeTypeMap.put("gtar", "application/x-gtar");
        sMimeTypeMap.put("gz", "application/x-gzip");
        sMimeTypeMap.put("rar", "application/x-rar-compressed");
        sMimeTypeMap.put("tar", "application/x-tar");
        sMimeTypeMap.put("tgz", "application/x-compressed");
        sMimeTypeMap.put("z", "application/x-compress");
        sMimeTypeMap.put("zip", "application/zip");
        sMimeTypeMap.put("json", "application/json");
        //default
        sMimeTypeMap.put("", "*/*");
    }


    /**
     * Formats the timestamp with the default locale and time zone, using dots rather than colons
     * between hour, minute and second.
     */
    public static String getMediaFileName(Context context, long time) {
        Date date = new Date(time);
        Format format = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
        return format.format(date);

    }

    /**
     * Lowercase hex digits indexed by nibble value 0 to 15; toHexString uses them to print each
     * byte as two characters.
     */
    public static final char[] hexCode = new char[]{
            '0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};

    /**
     * Streams the file through MD5 in 8 KB chunks and returns 32 lowercase hex characters;
     * try-with-resources closes the stream, and a missing file or read error prints the stack
     * trace and yields an empty string.
     */
    public static String calcMD5(File file){
        try(InputStream inputStream = Files.newInputStream(file.toPath(), StandardOpenOption.READ)){
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buff = new byte[1024*8];
            int rc;
            // read returns -1 at end of stream, so the loop stops there; only the rc bytes
            // actually read go into the digest, so a short last chunk adds no stale buffer bytes.
            while ((rc = inputStream.read(buff))>0){
                md5.update(buff, 0 , rc);
            }
            return toHexString(md5.digest());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 计算MD5的值
     *
     * @param inputStream 输入流
     * @return MD5 十六进制字符串，出错时返回空串
     */
    public static String calcMd5(InputStream inputStream) {

        // The stream is read to its end but never closed here, so the caller that opened it must
        // close it; any exception, including a read failure midway, returns an empty string.
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buff = new byte[1024 * 8];
            int rc;
            while ((rc = inputStream.read(buff)) > 0) {
                md5.update(buff, 0, rc);
            }

            return toHexString(md5.digest());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Produces two hex characters per byte, so a 16-byte MD5 digest becomes 32 characters.
     */
    public static String toHexString(byte[] bytes) {
        StringBuilder buff = new StringBuilder(bytes.length *2 );
        for(int i = 0 ; i < bytes.length; ++i){
            // Masking after the shift drops the sign extension of negative bytes: byte 0xAB (-85)
            // shifts to 0xFFFFFFFA, masked to 10, giving 'a', while the low nibble 11 gives 'b',
            // so the pair reads "ab".
            int h = (bytes[i] >> 4) & 0x000f;
            int l = bytes[i] & 0x000f;
            buff.append(hexCode[h]);
            buff.append(hexCode[l]);
        }
        return buff.toString();
    }

    public static boolean isBig(@NonNull String mFilePath) {
        return isBig(new File(mFilePath));

    }

    public static boolean isBig(@NonNull File mFile) {
        // The limit is 1024 * 1024 * 50 = 52,428,800 bytes; a file of exactly that size counts as
        // big, and a missing file has length 0 and does not.
        return mFile.length() >= 1024 * 1024 * 50;

    }

    /**
     * Only from Android N (API 24) up is the read-grant flag added; on older releases the intent
     * is left unchanged.
     */
    public static void addFlags(Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }

    public static String getMIMEType(String suffix) {
        // Looks up the suffix exactly as given, with no lowercasing, so "PDF" returns null while
        // getMimeTypeBySuffix would map it to the PDF type.
        return sMimeTypeMap.get(suffix);
    }


    public static String getMimeTypeBySuffix(String suffix) {
        // Lowercases with the default locale before the lookup; a null suffix throws
        // NullPointerException at toLowerCase.
        return sMimeTypeMap.get(suffix.toLowerCase(Locale.getDefault()));
    }

    public static String getMimeType(String mFilePath) {
        return FileUtil.getMimeType(new File(mFilePath));
    }

    /**
     * For "/sdcard/a.PDF" that exists as a regular file, getFileSuffix gives "PDF", lowercased to
     * "pdf", mapped to "application/pdf"; if the path is missing or a directory the suffix is "",
     * which maps to the wildcard entry.
     */
    public static String getMimeType(File mFile) {
        return getMimeTypeBySuffix(getFileSuffix(mFile));
    }

    /**
     * 获取后缀名（本方法不会出现异常，请放心使用）
     *
     * @param file 文件全名 例如：1.txt
     * @return 后缀名 例如：.txt
     */
    public static String getDotFileSuffix(@NonNull File file) {
        // Directories and paths that do not exist return "" without reading the name, so a folder
        // named "x.d" has no suffix here.
        if (file.isFile()) {
            //后缀名 例如：1.txt
            String name = file.getName();
            return getDotFileSuffix(name);
        } else {
            return "";
        }
    }

    /**
     * Takes everything from the last dot on, dot included: "a.tar.gz" gives ".gz", ".nomedia"
     * gives the whole name, and a name without a dot gives "".
     */
    public static String getDotFileSuffix(@NonNull String name) {
        //后缀名 例如：.txt
        int lix = name.lastIndexOf('.');
        String suffix = "";
        if (lix != -1) {
            suffix = name.substring(lix);
        }
        return suffix;
    }


    /**
     * 获取后缀名（本方法不会出现异常，请放心使用）
     *
     * @param file 文件全名 例如：1.txt
     * @return 后缀名 例如：.txt不包含"."
     */
    public static String getFileSuffix(@NonNull File file) {
        // Same file check as getDotFileSuffix, so only existing regular files yield a suffix.
        if (file.isFile()) {
            //后缀名 例如：1.txt
            String name = file.getName();
            return getFileSuffix(name);
        } else {
            return "";
        }
    }


    /**
     * 获取后缀名（本方法不会出现异常，请放心使用）
     *
     * @param name 文件全名 例如：1.txt
     * @return 后缀名 例如：.txt不包含"."
     */
    public static String getFileSuffix(@NonNull String name) {
        //后缀名 例如：.txt
        int lix = name.lastIndexOf('.');
        String suffix = "";
        if (lix != -1) {
            // Skips the dot itself: "a.tar.gz" gives "gz", "name." gives "", and a name without a
            // dot gives "".
            suffix = name.substring(lix + 1);
        }
        return suffix;
    }

    /**
     * 判断是否为本地APK文件
     *
     * @param file 文件
     * @return 是否为本地APK文件
     */
    public static boolean isApk(@NonNull File file) {
        // Requires an existing regular file before the name test, unlike the String overload,
        // which looks only at the text.
        return file.isFile() && isApk(file.getName());
    }

    /**
     * 判断是否为本地APK文件
     *
     * @param fileName 文件名
     * @return 是否为本地APK文件
     */
    public static boolean isApk(@NonNull String fileName) {
        //文件名转为小写
        fileName = fileName.toLowerCase(Locale.getDefault());
        // Case-insensitive through the lowercasing above, so "App.APK" also matches.
        return fileName.endsWith(".apk");
    }

    /**
     * 判断是否为常见视频文件
     *
     * @param file 文件
     * @return 是否为常见视频文件
     */
    public static boolean isCommonVideo(@NonNull File file) {
        // Checks only the name; unlike isApk, it does not test whether the file exists.
        return isCommonVideo(file.getName());

    }

    /**
     * 判断是否为常见图片文件
     *
     * @return 是否为常见图片文件
     */
    public static boolean isCommonImageNoGif(String path) {
        //路径转为小写
        path = path.toLowerCase(Locale.getDefault());
        // Uses the non-short-circuit | so every endsWith runs, which gives the same boolean as ||
        // because the calls have no side effects.
        return path.endsWith(".jpg") |
                path.endsWith(".jpeg") |
                path.endsWith(".bmp") |
                path.endsWith(".png");
    }

    /**
     * Matches the extension followed by "?e=" anywhere in the string, so it accepts names or URLs
     * that carry a query after the image extension, where the endsWith checks would fail.
     */
    public static boolean isCommonImageContain(String path) {
        //路径转为小写
        path = path.toLowerCase(Locale.getDefault());
        return path.contains(".jpg?e=") |
                path.contains(".jpeg?e=") |
                path.contains(".bmp?e=") |
                path.contains(".png?e=");
    }

    public static boolean isCommonImage(String path) {
        //路径转为小写
        path = path.toLowerCase(Locale.getDefault());
        // Same list as isCommonImageNoGif plus ".gif".
        return path.endsWith(".jpg") |
                path.endsWith(".jpeg") |
                path.endsWith(".gif") |
                path.endsWith(".bmp") |
                path.endsWith(".png");
    }

    public static boolean isCommonImage(File path) {
        // A null File returns false instead of throwing; existence is not checked, only the name.
        if (path != null) {
            return FileUtil.isCommonImage(path.getName());
        }
        return false;
    }

    /**
     * 判断是否为常见音频文件
     *
     * @param file 文件
     * @return 是否为常见音频文件
     */
    public static boolean isCommonAudio(@NonNull File file) {
        return isCommonAudio(file.getName());

    }

    /**
     * 判断是否为常见压缩包文件
     *
     * @param file 文件
     * @return 是否为常见压缩包文件
     */
    public static boolean isCommonZip(@NonNull File file) {
        return isCommonZip(file.getName());

    }

    /**
     * 判断是否为常见文档文件
     *
     * @param file 文件
     * @return 是否为常见文档文件
     */
    public static boolean isCommonDocument(@NonNull File file) {
        return isCommonDocument(file.getName());

    }

    public static boolean isCommonVideo(@NonNull String path) {
        //路径转为小写
        path = path.toLowerCase(Locale.getDefault());
        // A name ending ".rmvb" matches both ".rmvb" and the shorter test, which does not change
        // the result since any match returns true.
        return path.endsWith(".rmvb") |
                path.endsWith(".rm") |
                path.endsWith(".flv") |
                path.endsWith(".mp4") |
                path.endsWith(".avi") |
                path.endsWith(".mkv") |
                path.endsWith(".mov");
    }

    /**
     * 判断是否为常见音频文件
     *
     * @param path 路径名
     * @return 是否为常见音频文件
     */
    public static boolean isCommonAudio(@NonNull String path) {
        //路径转为小写
        path = path.toLowerCase(Locale.getDefault());
        return path.endsWith(".mp3") |
                path.endsWith(".aac");
    }

    /**
     * Archive check by name only; ".gz" is not in this list, though getFileType counts it as an
     * archive.
     */
    public static boolean isCommonZip(@NonNull String path) {
        //路径转为小写
        path = path.toLowerCase(Locale.getDefault());
        return path.endsWith(".zip") |
                path.endsWith(".tar") |
                path.endsWith(".rar") |
                path.endsWith(".iso") |
                path.endsWith(".7z");
    }

    public static boolean isCommonDocument(@NonNull String path) {
        //路径转为小写
        path = path.toLowerCase(Locale.getDefault());
        // Plain-text files count as documents only when the whole lowercased path contains none of
        // "log", "license" or "readme": "notes.txt" passes, while "readme.txt", "/logs/a.txt" and
        // "catalog.txt" do not.
        return path.endsWith(".doc") |
                path.endsWith(".docx") |
                path.endsWith(".xls") |
                path.endsWith(".xlsx") |
                path.endsWith(".ppt") |
                path.endsWith(".wps") |
                path.endsWith(".pdf") |
                path.endsWith(".umd") |
                path.endsWith(".ebk") |
                path.endsWith(".chm") |
                path.endsWith(".html") |
                ((path.endsWith(".txt")
                        && !path.contains("log")
                        && !path.contains("license")
                        && !path.contains("readme")
                ));
    }

    /**
     * Shared Chinese-locale collator used by the name comparator, so names sort by that locale's
     * collation rather than by raw character codes.
     */
    public static final Collator collator = Collator.getInstance(Locale.CHINA);

    /**
     * 根据文件名排序
     */
    public static Comparator<File> getFileNameComparator() {
        // Orders directories before files, each group by collated name; entries that are neither
        // file nor directory, such as paths that no longer exist, compare equal to anything that
        // is not a directory.
        return new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                // Each call queries the filesystem four times, so a sort issues many stat calls
                // and its order can shift if entries change while sorting.
                boolean lhsFile = lhs.isFile();
                boolean rhsFile = rhs.isFile();
                boolean lhsDir = lhs.isDirectory();
                boolean rhsDir = rhs.isDirectory();
                //是否都为文件
                if (lhsFile && rhsFile) {
                    String lhsName = lhs.getName();
                    String rhsName = rhs.getName();
                    return collator.compare(lhsName, rhsName);
                }
                //是否都为文件夹
                if (lhsDir && rhsDir) {
                    String lhsName = lhs.getName();
                    String rhsName = rhs.getName();
                    return collator.compare(lhsName, rhsName);
                }
                //都为文件夹 或都为文件的情况在上面已提前return 以下为都不为文件夹的情况
                if (lhsDir) {
                    //左侧为文件夹(左侧小,靠前)
                    return -1;
                } else if (rhsDir) {
                    //右侧为文件夹(左侧大,靠后)
                    return 1;
                } else {
                    //都不为文件夹,且都不为文件,为特殊文件或不存在的文件没必要排序
                    return 0;
                }
            }
        };
    }

    /**
     * 根据修改时间排序
     */
    public static Comparator<File> getFileTimeComparator() {
        // Sorts newest first: lastModified 2000 against 1000 returns -1, so the entry modified at
        // 2000 comes first; missing files report 0 and end up last.
        return new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                long lg1 = lhs.lastModified();
                long lg2 = rhs.lastModified();
                // Explicit comparisons avoid subtracting two longs and casting the difference to
                // int, which could overflow or lose the sign.
                if (lg1 == lg2) {
                    //左右相同
                    return 0;
                } else if (lg1 > lg2) {
                    //左侧>右侧时间 左侧小 靠前
                    return -1;
                } else {
                    //左侧<右侧时间 左侧大 靠后
                    return 1;
                }
            }
        };
    }

    /**
     * 判断文件是否为 Gif
     *
     * @param path 文件路径
     * @return 文件是否为 Gif
     */
    public static boolean isGif(String path) {
        // Empty or null paths return false before a File is built.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return isGif(new File(path));
    }


    public static boolean isGif(File file) {
        if (file == null) {
            return false;
        }
        // Uses only the last path segment, so a directory path such as "/a.gif/" is judged by its
        // name alone.
        return isGifByName(file.getName());
    }

    public static boolean isGifByName(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        //路径转为小写
        path = path.toLowerCase(Locale.getDefault());
        // Case-insensitive: "ANIM.GIF" is also treated as a GIF.
        return path.endsWith(".gif");
    }

    /**
     * 获取指定文件夹内所有文件大小的和
     *
     * @param file file
     * @return size
     */
    public static long getFileSize(File file) {
        // Recursively adds up regular file lengths under a directory; null input gives 0.
        if (file == null) {
            return 0;
        }
        if (file.isDirectory()) {
            long size = 0;
            File[] files = file.listFiles();
            // listFiles returns null when the directory cannot be read, which counts as size 0
            // rather than failing the whole sum.
            if (files == null) {
                return 0;
            }
            for (File f : files) {
                size += getFileSize(f);
            }
            return size;
        } else {
            // For a path that does not exist, File.length returns 0, so missing entries add
            // nothing.
            return file.length();
        }
    }

    /**
     * 获取指定文件大小
     *
     * @param f f
     * @return size
     */
    public static long getFileSize(String f) {
        File file = new File(f);
        return getFileSize(file);
    }

    /**
     * 从Uri获取文件绝对路径
     */
    public static String getFilePathByUri(Context context, Uri fileUri) {
        // Returns null for a null URI, "unknown" when a content query finds no row or no cursor,
        // and otherwise the path the URI or query yields.
        if (fileUri == null) {
            return null;
        }
        try {
            //ret 字符串默认内容为 "unknown"
            String ret = "unknown";
            // A URI without a scheme makes getScheme return null, so compareTo throws; the outer
            // catch turns that into a null result.
            if (fileUri.getScheme().compareTo(ContentResolver.SCHEME_CONTENT) == 0) {
                // On API 22 and 23 only, strips the text between the first "content" and the last
                // "/ACTUAL" from the path and reparses it as the URI; when either marker is
                // absent, substring throws, the trace is printed and the original URI is kept.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1
                        || Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                    try {
                        String path = fileUri.getPath();
                        path = path.substring(path.indexOf("content"), path.lastIndexOf("/ACTUAL"));
                        fileUri = Uri.parse(path);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // From API 24 the DATA column is returned as is; below that it is parsed as a URI
                // and only its path part is kept.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Cursor cursor = context.getContentResolver().query(fileUri,
                            new String[]{MediaStore.Images.ImageColumns.DATA},
                            null, null, null);
                    if (cursor != null) {
                        try {
                            if (cursor.moveToFirst()) {
                                ret = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // The cursor is closed in finally so it is released even when the
                            // column lookup throws.
                            cursor.close();
                        }
                    }
                } else {
                    Cursor cursor = context.getContentResolver().query(fileUri,
                            new String[]{MediaStore.Images.ImageColumns.DATA},
                            null, null, null);
                    if (cursor != null) {
                        try {
                            if (cursor.moveToFirst()) {
                                ret = Uri.parse(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA))).getPath();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } catch (Error e) {
                            e.printStackTrace();
                        } finally {
                            cursor.close();
                        }
                    }
                }
            } else if (fileUri.getScheme().compareTo(ContentResolver.SCHEME_FILE) == 0) {
                // Both the file scheme and any other scheme return the URI path unchanged.
                ret = fileUri.getPath();
            } else {
                ret = fileUri.getPath();
            }
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 将文件大小转换成带有单位的字符串
     *
     * @param context 上下文
     * @param size    文件大小
     * @return 带有单位的字符串
     */
    public static String getFormatFileSize(Context context, long size) {
        // Delegates to the Android formatter, whose units and rounding follow the platform and the
        // context's locale.
        return Formatter.formatFileSize(context, size);
    }

    /**
     * 将 文件大小(单位:字节) 转换为 KB MB GB ...
     *
     * @param size 文件大小
     * @return 带有单位的字符串
     */
    public static String getFormatFileSizes(long size) {

        // Uses decimal steps of 1000: 1,500,000 is below 1000 * 1000 * 1000, so it is divided by
        // 1,000,000 to 1.5, passed to Utils.doubleToString and suffixed with "MB".
        if (size == 0) {
            return "0B";
        }
        // Negative sizes also take this branch, since they are below 1000, and get the byte
        // suffix.
        if (size < 1000) {
            String fileSizeStr = Utils.doubleToString(size);
            return fileSizeStr + "B";
        } else if (size < 1000 * 1000) {
            String fileSizeStr = Utils.doubleToString(size / 1000.0);
            return fileSizeStr + "KB";
        } else if (size < 1000 * 1000 * 1000) {
            String fileSizeStr = Utils.doubleToString(size / (1000.0 * 1000.0));
            return fileSizeStr + "MB";
        } else if (size < 1000L * 1000L * 1000L * 1000L) {
            String fileSizeStr = Utils.doubleToString(size / (1000.0 * 1000.0 * 1000.0));
            return fileSizeStr + "GB";
        } else if (size < 1000L * 1000L * 1000L * 1000L * 1000L) {
            String fileSizeStr = Utils.doubleToString(size / (1000.0 * 1000.0 * 1000.0 * 1000.0));
            return fileSizeStr + "T";
        }
        // Sizes of 1000^5 bytes or more fall through all branches and return an empty string.
        return "";

    }

    /**
     * 将文件大小转换成0.00格式的带有单位的字符串
     *
     * @param context 上下文
     * @param size    文件大小
     * @return 带有单位的字符串
     */
    public static String getFormatShortFileSize(Context context, long size) {
        // Uses the platform's short format, which rounds more coarsely than getFormatFileSize.
        return Formatter.formatShortFileSize(context, size);
    }

    /**
     * 将文件大小转换成0.00格式的带有单位的字符串
     *
     * @param context 上下文
     * @param path    文件绝对路径
     * @return 带有单位的字符串
     */
    public static String getFormatShortFileSize(Context context, @NonNull String path) {
        // Builds a File from the path and reports the recursive size, so a directory shows the
        // total of its contents.
        return getFormatShortFileSize(context, new File(path));
    }

    /**
     * 将文件大小转换成0.00格式的带有单位的字符串
     *
     * @param context 上下文
     * @param file    文件
     * @return 带有单位的字符串
     */
    public static String getFormatShortFileSize(Context context, @NonNull File file) {
        //获取文件或文件夹大小
        long size = getFileSize(file);
        //转换后显示
        return getFormatShortFileSize(context, size);
    }

    /**
     * 根据手机内文件的绝对路径获取文件的具体类型
     *
     * @param path 文件路径
     */
    public static int getFileTypeByPath(@NonNull String path) {
        // Wraps the path in a File so directories can be detected before the name is classified.
        File file = new File(path);
        return getFileType(file);
    }

    /**
     * 根据手机内文件的绝对路径获取文件的具体类型
     *
     * @param mFile 文件
     */
    public static int getFileType(@NonNull File mFile) {
        // Directories return 7 before any name test, so a folder named "x.mp4" is still 7.
        if (mFile.isDirectory()) {
            return 7;
        }
        // Passes the whole file name, not a bare suffix, because the overload below tests with
        // endsWith against dotted extensions.
        final String suffix = mFile.getName();
        return getFileType(suffix);
    }

    //根据文件后缀判断文件类型
    public static int getFileType(String suffix) {
        // Returns 0 for null or empty input; 0 is also the result when no extension group matches.
        if (TextUtils.isEmpty(suffix)) {
            return 0;
        }
        suffix = suffix.toLowerCase(Locale.getDefault());

        // Groups are tested in order and the first match wins: 1 image, 2 audio, 3 video, 4 APK, 5
        // archive, 6 document-like text and office files; "a.tar.gz" ends with ".gz" and gives 5,
        // and "x.rm" is not caught by the audio ".ra" or ".ram" tests, so it gives 3.
        if (suffix.endsWith(".png")
                || suffix.endsWith(".jpg")
                || suffix.endsWith(".bmp")
                || suffix.endsWith(".gif")
                || suffix.endsWith(".jpeg")
                || suffix.endsWith(".heic")
        ) {
            return 1;
        } else if (suffix.endsWith(".mp3") || suffix.endsWith(".mid")
                || suffix.endsWith(".midi") || suffix.endsWith(".rmi")
                || suffix.endsWith(".wav") || suffix.endsWith(".amr")
                || suffix.endsWith(".ogg") || suffix.endsWith(".x-ogg")
                || suffix.endsWith(".m4a") || suffix.endsWith(".aac")
                || suffix.endsWith(".wma") || suffix.endsWith(".qcp")
                || suffix.endsWith(".ra") || suffix.endsWith(".ram")
                || suffix.endsWith(".m3u") || suffix.endsWith(".aif")
                || suffix.endsWith(".aiff") || suffix.endsWith(".aifc")
                || suffix.endsWith(".flac") || suffix.endsWith(".ape")
        ) {
            return 2;
        } else if (suffix.endsWith(".asf") || suffix.endsWith(".wmv") ||
                suffix.endsWith(".rm") || suffix.endsWith(".rmvb")
                || suffix.endsWith(".3gp") || suffix.endsWith(".3gpp")
                || suffix.endsWith(".mpg") || suffix.endsWith(".mpeg")
                || suffix.endsWith(".mkv") || suffix.endsWith(".avi")
                || suffix.endsWith(".mp4") || suffix.endsWith(".m4v")
                || suffix.endsWith(".flv") || suffix.endsWith(".mov")
        ) {
            return 3;
        } else if (suffix.endsWith(".apk")) {
            return 4;
        } else if (suffix.endsWith(".zip")
                || suffix.endsWith(".tar")
                || suffix.endsWith(".gz")
                || suffix.endsWith(".rar")
                || suffix.endsWith(".cab")
                || suffix.endsWith(".esi")
                || suffix.endsWith(".7z")
                || suffix.endsWith(".iso")
                || suffix.endsWith(".jar")

        ) {
            return 5;
        } else if (suffix.endsWith(".pdf")
                || suffix.endsWith(".txt")
                || suffix.endsWith(".text")
                || suffix.endsWith(".log")
                || suffix.endsWith(".ini")
                || suffix.endsWith(".java")
                || suffix.endsWith(".c")
                || suffix.endsWith(".h")
                || suffix.endsWith(".conf")
                || suffix.endsWith(".bat")
                //ppt
                || suffix.endsWith(".ppt")
                || suffix.endsWith(".pps")
                || suffix.endsWith(".ppx")
                || suffix.endsWith(".pptx")
                || suffix.endsWith(".odp")
                //excel
                || suffix.endsWith(".xls")
                || suffix.endsWith(".xlsx")
                || suffix.endsWith(".xla")
                || suffix.endsWith(".xlc")
                || suffix.endsWith(".xlm")
                || suffix.endsWith(".xlt")
                || suffix.endsWith(".xlsm")
                || suffix.endsWith(".xlsb")
                //chm help
                || suffix.endsWith(".chm")
                //word
                || suffix.endsWith(".doc")
                || suffix.endsWith(".docx")
                //html
                || suffix.endsWith(".html")
                || suffix.endsWith(".htm")
                || suffix.endsWith(".mht")
                || suffix.endsWith(".xml")) {
            return 6;
        }
        return 0;
    }

    /**
     * 获取文件夹下图片资源
     *
     * @param dir 需要扫描的文件夹
     */
    public static File[] getImagesInFolder(File dir) {
        // listFiles returns null when dir is not a readable directory, and callers must handle
        // that; only entries whose names end in an image extension pass the filter.
        return dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return isCommonImage(file);
            }
        });
    }

    /**
     * 获取文件夹下图片资源，如果没有找到，返回0
     *
     * @param dir 需要扫描的文件夹
     * @return 文件夹下图片数量，没有返回0
     */
    public static int getImagesNumInFolder(File dir) {
        File[] images = getImagesInFolder(dir);
        // Null from an unreadable or non-directory path becomes 0, so no image found and no folder
        // are reported alike.
        return images != null ? images.length : 0;
    }

    /**
     * 获取文件夹下文件数量
     *
     * @param path 需要扫描的文件夹路径
     * @return 文件夹下文件数量，没有返回0
     */
    public static int getFileNumInFolder(String path) {
        return getFileNumInFolder(new File(path));
    }

    /**
     * 获取文件夹下文件数量
     *
     * @param dir 需要扫描的文件夹
     * @return 文件夹下文件数量，没有返回0
     */
    public static int getFileNumInFolder(File dir) {
        // Counts every entry, including hidden files and subdirectories; an unreadable or missing
        // folder gives 0.
        String[] strs = dir.list();
        return strs != null ? strs.length : 0;
    }

    /**
     * 获取文件夹下所有内容，并按照名称排序(文件夹、文件)
     *
     * @param path 需要扫描的文件夹
     * @return ArrayList<File>
     */
    public static ArrayList<File> getFileListByName(String path, boolean isShowHidden) {
        return getFileListByName(new File(path), isShowHidden);
    }

    /**
     * 获取文件夹下所有内容，并按照名称排序(文件夹、文件)
     *
     * @param dir 需要扫描的文件夹
     * @return ArrayList<File>
     */
    public static ArrayList<File> getFileListByName(File dir, boolean isShowHidden) {
        // Directories come first, then files, each sorted by locale-collated name.
        return getSortedFileList(dir, isShowHidden, getFileNameComparator());
    }

    /**
     * 获取文件夹下所有内容，并按照时间排序(文件夹、文件)
     *
     * @param path 需要扫描的文件夹
     * @return ArrayList<File>
     */
    public static ArrayList<File> getFileListByTime(String path, boolean isShowHidden) {
        return getFileListByTime(new File(path), isShowHidden);
    }

    /**
     * 获取文件夹下所有内容，并按照时间排序(文件夹、文件)
     *
     * @param dir 需要扫描的文件夹
     * @return ArrayList<File>
     */
    public static ArrayList<File> getFileListByTime(File dir, boolean isShowHidden) {
        // Sorts only by modification time, newest first, without grouping directories ahead of
        // files.
        return getSortedFileList(dir, isShowHidden, getFileTimeComparator());
    }

    /**
     * Matches the media documents provider by its authority; getRealPathFromUriAboveApi19 uses
     * these three checks to choose how to resolve a document id.
     */
    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri fileUri) {
        return "com.android.providers.downloads.documents".equals(fileUri.getAuthority());
    }

    /**
     * Queries the URI for the single DATA column and returns the first row's value, or null when
     * there is no cursor, no row or the query throws.
     */
    public static String getDataColumn(Context context, Uri uri, String selection,
                                       String[] selectionArgs) {

        Cursor cursor = null;
        final String column = MediaStore.Images.Media.DATA;
        final String[] projection = {column};

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            // Only the first row is read even when the selection matches several.
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed in finally on every path, including the early return of the
            // first row.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * A dot at index 0 keeps the name whole, so ".nomedia" stays as is, while "a.b.txt" becomes
     * "a.b".
     */
    public static String getNoSuffixFileName(String fileName) {
        int index = fileName.lastIndexOf(".");
        if (index <= 0) {
            return fileName;
        }
        return fileName.substring(0, index);
    }

    public static String getNoSuffixFileName(File file) {
        // Directory names are returned intact so a folder such as "v1.2" keeps its dot.
        if (file.isDirectory()) {
            return file.getName();
        }
        return getNoSuffixFileName(file.getName());
    }

    /**
     * Identifies the external storage documents provider by its authority string.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static void installApkWithLocalPath(Activity context, File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // From API 24 a file URI in an intent throws, so the app's FileProvider hands a content
        // URI that the installer is allowed to read.
        Uri fileUri = Build.VERSION.SDK_INT < 24 ? Uri.fromFile(apkFile)
                : FileProvider.getUriForFile(context, "com.ds.dsll.fileProvider", apkFile);
        intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI; the FileProvider authority must
        // match a provider the app declares, otherwise getUriForFile throws.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }


    public static PackageInfo getPackageInfo(Context context, String packageName) {
        if (context == null) return null;
        // Locking on the class serializes every call, so concurrent package lookups from different
        // threads run one after another.
        synchronized (FileUtil.class) {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = null;
            try {
                // A missing package leaves pi null; any other exception retries the lookup with
                // flags 0 and returns null only if that retry also fails.
                pi = pm.getPackageInfo(packageName, 16384);
            } catch (PackageManager.NameNotFoundException e) {
                //ignore
            } catch (Exception e) {
                try {
                    pi = pm.getPackageInfo(packageName, 0);
                } catch (Exception e2) {
                    return null;
                }
            }
            return pi;
        }
    }

    public static String getRealPathFromUri(Context context, Uri uri) {
        // Chooses the document-aware resolver from KitKat (API 19) on, since document URIs exist
        // only from that release.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // api >= 19
            return getRealPathFromUriAboveApi19(context, uri);
        } else { // api < 19
            return getRealPathFromUriBelowAPI19(context, uri);
        }
    }

    /**
     * Suppresses lint's API-level warnings for the whole method, so calls needing newer releases
     * than the caller's minimum are not flagged here.
     */
    @SuppressLint("NewApi")
    public static String getRealPathFromUriAboveApi19(Context context, Uri fileUri) {
        String filePath = null;
        if (DocumentsContract.isDocumentUri(context, fileUri)) {
            // 如果是document类型的 uri, 则通过document id来进行处理
            String documentId = DocumentsContract.getDocumentId(fileUri);
            // Media document ids are "type:id", for example "image:42", which queries the image
            // table with _ID = "42"; types other than image, video and audio return null at once.
            if (isMediaDocument(fileUri)) { // MediaProvider
                // 使用':'分割
                String[] split = documentId.split(":");
                String type = split[0];
                Uri contentFileUri = null;
                if ("image".equals(type)) {
                    contentFileUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentFileUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentFileUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    return null;
                }

                String selection = MediaStore.Images.Media._ID + "=?";
                // split[1] requires the document id to contain a colon; an id without one makes
                // split return a single element and this index throws.
                String[] selectionArgs = new String[]{split[1]};

                filePath = getDataColumn(context, contentFileUri, selection, selectionArgs);
            } else if (isDownloadsDocument(fileUri)) { // DownloadsProvider
                // "raw:/storage/emulated/0/Download/a.pdf" returns
                // "/storage/emulated/0/Download/a.pdf"; the prefix is removed once, and the rest
                // is returned without querying.
                if (documentId.startsWith("raw:")) {
                    return documentId.replaceFirst("raw:", "");
                } else if (documentId.startsWith("msf:")) {
                    // "msf:" ids carry a downloads row number after the colon, which is looked up
                    // in the downloads media table.
                    String[] split = documentId.split(":");
                    String selection = MediaStore.Downloads._ID + "=?";
                    String[] selectionArgs = new String[]{split[1]};
                    Uri contentFileUri = MediaStore.Downloads.EXTERNAL_CONTENT_URI;

                    return getDataColumn(context, contentFileUri, selection, selectionArgs);
                } else {
                    // Any other downloads id is parsed as a number. A non-numeric id makes
                    // Long.parseLong throw NumberFormatException, which is not caught here.
                    Uri contentFileUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(documentId));
                    // The appended id makes a URI for one public download row, whose DATA column
                    // then gives the path.
                    filePath = getDataColumn(context, contentFileUri, null, null);
                }
            } else if (isExternalStorageDocument(fileUri)) {
                // ExternalStorageProvider
                String[] split = documentId.split(":");
                // "primary:Download/a.pdf" becomes the external storage root plus
                // "/Download/a.pdf"; ids for other volumes, or without a colon, leave filePath
                // null.
                if (split.length >= 2) {
                    String type = split[0];

                    if ("primary".equalsIgnoreCase(type)) {
                        filePath = Environment.getExternalStorageDirectory() + "/" + split[1];
                    }
                }
            }
        } else if ("content".equalsIgnoreCase(fileUri.getScheme())) {
            filePath = getDataColumn(context, fileUri, null, null);
        } else if ("file".equals(fileUri.getScheme())) {
            filePath = fileUri.getPath();
        }
        return filePath;
    }

    public static String getRealPathFromUriBelowAPI19(Context context, Uri uri) {
        String filePath = null;
        String scheme = uri.getScheme();
        // A URI without a scheme is treated as a bare path.
        if (scheme == null)
            filePath = uri.getPath();
        else if ("file".equals(scheme)) {
            filePath = uri.getPath();
        } else if ("content".equals(scheme)) {
            // Content URIs below API 19 are resolved by querying their DATA column directly.
            filePath = getDataColumn(context, uri, null, null);

        }
        return filePath;
    }


    /**
     * 获取文件夹下所有内容，并按照修改时间排序
     */
    public static ArrayList<LocalFile> getSortLocalFileListSortByTime(File file, boolean isShowHidden) {
        // A null directory gives an empty list rather than null, so callers can iterate the result
        // without a check.
        if (file == null) {
            return new ArrayList<>();
        }
        File[] files;
        if (isShowHidden) {
            files = file.listFiles();
        } else {
            // The filter drops hidden entries before they are wrapped, so they are never turned
            // into LocalFile objects.
            files = file.listFiles(new FileFilter() {
                @Override
                public boolean accept(File f) {
                    return !f.isHidden();
                }
            });
        }

        ArrayList<LocalFile> fileList = new ArrayList<>();

        if (files != null && files.length > 0) {
            for (File f : files) {
                // Each entry is wrapped once; the sort below reads the wrapper's lastModified
                // field instead of asking the filesystem again for every comparison.
                fileList.add(new LocalFile(f));
            }

            Collections.sort(fileList, new Comparator<LocalFile>() {
                @Override
                public int compare(LocalFile lhs, LocalFile rhs) {
                    long lg1 = lhs.lastModified;
                    long lg2 = rhs.lastModified;
                    // Newest first, as in getFileTimeComparator, but using the value stored in
                    // each LocalFile.
                    if (lg1 == lg2) {
                        //左右相同
                        return 0;
                    } else if (lg1 > lg2) {
                        //左侧>右侧时间 左侧小 靠前
                        return -1;
                    } else {
                        //左侧<右侧时间 左侧大 靠后
                        return 1;
                    }
                }
            });
        }
        return fileList;
    }


    /**
     * 获取文件夹下所有内容，并按照指定比较器排序
     */
    public static ArrayList<File> getSortedFileList(File file, boolean isShowHidden, Comparator<File> comparator) {
        // Null input gives an empty list; a path that is not a readable directory also ends empty,
        // because listFiles returns null.
        if (file == null) {
            return new ArrayList<>();
        }
        File[] files;
        if (isShowHidden) {
            files = file.listFiles();
        } else {
            files = file.listFiles(new FileFilter() {
                @Override
                public boolean accept(File f) {
                    return !f.isHidden();
                }
            });
        }

        ArrayList<File> fileList = new ArrayList<>();

        if (files != null && files.length > 0) {
            // The array is copied into a new list before sorting, so the caller receives its own
            // mutable ArrayList.
            Collections.addAll(fileList, files);
            Collections.sort(fileList, comparator);
        }
        return fileList;
    }

    /**
     * 根据文件名排序
     */
    public static ArrayList<File> sortFileListByName(ArrayList<File> fileList) {
        // Sorts the given list in place and returns the same instance, so the caller's list is
        // reordered as well.
        Collections.sort(fileList, getFileNameComparator());
        return fileList;
    }


}
