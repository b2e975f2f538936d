/*
 * Classifies lock product codes into series and feature flags using string tests on productNo.
 * Many checks first remove every occurrence of gd, so a gd variant is treated like its base model.
 * They then compare against the constants by equality, prefix, suffix or substring. LockConfig
 * uses the series checks to choose topics and hasRTC to decide whether to parse a server address.
 */
package com.ds.dsll.product.lock.core;

public class LockType {
    public final static String A8PRO = "doorlock_a8";
    public final static String A8_PREFIX = "doorlock_a8";
    public final static String A8PRO_X = "doorlock_a8prox";
    public final static String A8PRO_MAX = "doorlock_a8x";
    public final static String A8 = "doorlock_a8_s";
    public final static String A8C = "doorlock_a8c";
    public final static String A8C_GD = "doorlock_a8cgd";
    public final static String A8F = "doorlock_a8f";

    public final static String L8 = "doorlock_l8";
    public final static String L8PRO = "doorlock_l8pro";
    public final static String L8GD = "doorlock_l8gd";
    public final static String L8PROGD = "doorlock_l8progd";
    public final static String L8FGD = "doorlock_l8fgd";
    public final static String L8F = "doorlock_l8f";

    public final static String H8C = "doorlock_h8c";
    public final static String H8 = "doorlock_h8";
    public final static String H8GD = "doorlock_h8gd";

    public final static String SUFFIX_C = "c";
    public final static String SUFFIX_PRO = "pro";
    public final static String SUFFIX_F = "f";
    public final static String SUFFIX_GD = "gd";
    public final static String SUFFIX_X = "x";


    /**
     * Prefix match, so doorlock_l8pro and doorlock_l8progd both return true. productNo must be
     * non-null here and in every other check.
     */
    public static boolean needCrop(String productNo) {
        return productNo.startsWith(LockType.L8PRO);
    }

    public static boolean has4G(String productNo) {
        // replace removes every gd, not only a trailing one: doorlock_a8gd becomes doorlock_a8,
        // which equals A8PRO, so it counts as having 4G.
        productNo = productNo.replace(SUFFIX_GD, "");

        return productNo.equals(A8PRO)
                || productNo.equals(A8PRO_X)
                || productNo.startsWith(LockType.L8PRO);
    }

    public static boolean apiLive(String productNo) {
        productNo = productNo.replace(SUFFIX_GD, "");

        return isCType(productNo) || productNo.startsWith(LockType.L8PRO)
                || productNo.startsWith(A8PRO_X)
                || productNo.equals(A8PRO_MAX);
    }

    public static boolean isSingleCommunicate(String productNo) {
        return productNo.replace(SUFFIX_GD, "").equals(H8);
    }

    public static boolean hasCameraSetting(String productNo) {
        return hasRTC(productNo) || isFaceSeries(productNo);
    }


    /**
     * 是否有live功能
     */
    public static boolean hasRTC(String productNo) {
        // The pro test uses the stripped code, while equals(A8PRO) uses the original:
        // doorlock_a8prox passes through contains pro, and doorlock_a8x through A8PRO_MAX.
        String stripped = productNo.replace(SUFFIX_GD, "");
        return stripped.contains(SUFFIX_PRO) || isCType(productNo) || productNo.equals(A8PRO) || stripped.equals(A8PRO_MAX);
    }

    public static boolean isH8Series(String productNo) {
        return productNo.startsWith(H8);
    }

    public static boolean isFaceSeries(String productNo) {
        productNo = productNo.replace(SUFFIX_GD, "");
        return productNo.startsWith(L8F) || productNo.startsWith(A8F);
    }

    /**
     * doorlock_a8cgd strips to doorlock_a8c, which ends with c, so it is a C type; doorlock_h8c is
     * one too.
     */
    public static boolean isCType(String productNo) {
        return productNo.replace(SUFFIX_GD, "").endsWith(SUFFIX_C);
    }

    /**
     * A8_PREFIX has the same value as A8PRO, so every code starting with doorlock_a8, including
     * a8c, a8f, a8x and a8prox, is in the A8 series.
     */
    public static boolean isA8Series(String productNo) {
        return productNo.startsWith(A8_PREFIX);
    }

    public static boolean isA8ProMax(String productNo) {
        return productNo.replace(SUFFIX_GD, "").equals(A8PRO_MAX);
    }

    public static boolean isL8Series(String productNo) {
        return productNo.startsWith(L8);
    }

    public static boolean offLinePwd(String productNo) {
        return isH8Series(productNo) || isCType(productNo) || isA8ProMax(productNo);
    }

    public static boolean hasFaceKey(String productNo) {
        // Unlike hasRTC, the pro substring is checked on the unstripped code.
        return isFaceSeries(productNo) || productNo.contains(SUFFIX_PRO) || productNo.equals(A8PRO) || isA8ProMax(productNo);
    }


    /**
     * Only exact matches after stripping gd count: doorlock_l8fgd qualifies, doorlock_l8pro does
     * not.
     */
    public static boolean commandLive(String productNo) {
        productNo = productNo.replace(SUFFIX_GD, "");
        return productNo.equals(LockType.L8) || productNo.equals(LockType.L8F) ||
                productNo.equals(LockType.A8) || productNo.equals(LockType.A8F);
    }


    /**
     * Traced: doorlock_l8progd strips to doorlock_l8pro, giving L8 then pro, so L8pro.
     * doorlock_a8x gives A8Pro Max. Plain doorlock_a8 returns A8Pro early, and an unknown code
     * returns an empty string.
     */
    public static String getTagFromProductNo(String productNo) {
        String tagName = "";
        productNo = productNo.replace(SUFFIX_GD, "");
        if (productNo.equals(A8PRO)) {
            return "A8Pro";
        }
        if (isA8Series(productNo)) {
            tagName += "A8";
        } else if (isH8Series(productNo)) {
            tagName += "H8";
        } else if (isL8Series(productNo)) {
            tagName += "L8";
        }
        if (productNo.contains(SUFFIX_PRO)) {
            tagName += "pro";
        } else if (productNo.endsWith(SUFFIX_F)) {
            tagName += "F";
        } else if (productNo.endsWith(SUFFIX_C)) {
            tagName += "C";
        } else if (productNo.endsWith(SUFFIX_X)) {
            tagName += "Pro Max";
        }
        return tagName;
    }
}
