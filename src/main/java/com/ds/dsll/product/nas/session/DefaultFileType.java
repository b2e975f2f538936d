/*
 * Picks a list icon for a file by its extension. A fixed table maps lowercase extensions to mipmap
 * resource ids, and getIcons looks the file name's extension up in it, falling back to the UNKNOWN
 * icon.
 */
package com.ds.dsll.product.nas.session;

import com.ds.dsll.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DefaultFileType {

    /**
     * Every icon constant is declared before icons, so the table's static initializer sees them
     * already assigned.
     */
    public final static int UNKNOWN = R.mipmap.ico_nas_list_unknow;
    public final static int AUDIO = R.mipmap.ico_nas_home_yinpin;
    public final static int VIDEO = R.mipmap.ico_nas_vedio_small;
    public final static int IMAGE = R.mipmap.ico_nas_image_small;
    public final static int DOCUMENT  = R.mipmap.ico_nas_file_small;
    public final static int PDF = R.mipmap.ico_nas_list_pdf;
    public final static int DOC = R.mipmap.ico_nas_list_word;
    public final static int XLS = R.mipmap.ico_nas_list_exel;
    public final static int PPT = R.mipmap.ico_nas_list_ppt;
    public final static int ZIP = R.mipmap.ico_nas_home_ysb;
    public final static int APK = R.mipmap.ico_nas_list_apk;
    public final static int TXT = R.mipmap.ico_nas_list_txt;
    public final static int EXE = R.mipmap.ico_nas_list_disl;

    /**
     * Keys must be lowercase and carry no dot, because getIcons lowercases the extension and
     * strips the dot before the lookup. The table is filled by an instance initializer of an
     * anonymous HashMap subclass.
     */
    public static Map<String, Integer> icons = new HashMap<String, Integer>() {
        {
            put("jpg", IMAGE);
            put("jpeg", IMAGE);
            put("gif", IMAGE);
            put("bmp", IMAGE);
            put("png", IMAGE);
            put("heic", IMAGE);

            put("rmvb", VIDEO);
            put("rm", VIDEO);
            put("flv", VIDEO);
            put("mp4", VIDEO);
            put("avi", VIDEO);
            put("mkv", VIDEO);
            put("asf", VIDEO);
            put("wmv", VIDEO);
            put("3gp", VIDEO);
            put("3gpp", VIDEO);
            put("mpg", VIDEO);
            put("mpeg", VIDEO);
            put("m4v", VIDEO);
            put("mov", VIDEO);


            put("zip", ZIP);
            put("tar", ZIP);
            put("rar", ZIP);
            put("iso", ZIP);
            put("7z", ZIP);
            put("gz", ZIP);
            put("cab", ZIP);
            put("esi", ZIP);
            put("jar", ZIP);

            put("mp3", AUDIO);
            put("mid", AUDIO);
            put("midi", AUDIO);
            put("rmi", AUDIO);
            put("wav", AUDIO);
            put("amr", AUDIO);
            put("ogg", AUDIO);
            put("x-ogg", AUDIO);
            put("m4a", AUDIO);
            put("aac", AUDIO);
            put("wma", AUDIO);
            put("qcp", AUDIO);
            put("ra", AUDIO);
            put("ram", AUDIO);
            put("m3u", AUDIO);
            put("aif", AUDIO);
            put("aiff", AUDIO);
            put("aifc", AUDIO);
            put("flac", AUDIO);
            put("ape", AUDIO);

            put("apk", APK);
            put("pdf", PDF);

            put("txt", TXT);
            put("text", TXT);
            put("java", TXT);
            put("c", TXT);
            put("h", TXT);
            put("conf", TXT);
            put("bat", TXT);

            put("ppt", PPT);
            put("pps", PPT);
            put("ppx", PPT);
            put("odp", PPT);
            put("pptx", PPT);

            put("xls", XLS);
            put("xlsx", XLS);
            put("xla", XLS);
            put("xlc", XLS);
            put("xlm", XLS);
            put("xlt", XLS);
            put("xlsm", XLS);
            put("xlsb", XLS);

            put("doc", DOC);
            put("docx", DOC);

            // These explicit UNKNOWN entries give the same result as leaving the extension out of
            // the table.
            put("html", UNKNOWN);
            put("htm", UNKNOWN);
            put("mht", UNKNOWN);
            put("xml", UNKNOWN);
            put("chm", UNKNOWN);

            put("exe", EXE);
        }
    };

    /**
     * Returns the icon id for the text after the name's last dot, lowercased in the default
     * locale. "Clip.MP4" gives "mp4" and VIDEO. A name with no dot uses the whole name, so
     * "README" gives "readme" and UNKNOWN. "a." gives an empty extension and UNKNOWN, and
     * "archive.tar.gz" uses only "gz", giving ZIP.
     */
    public static int getIcons(String filename) {
        int iconindex = UNKNOWN;
        String extensionName = filename.substring(filename.lastIndexOf(".") + 1).toLowerCase(Locale.getDefault());
        // The containsKey check keeps a missing key from unboxing the null that get would return.
        if (icons.containsKey(extensionName)) {
            iconindex = icons.get(extensionName);
        }
        return iconindex;
    }

}
