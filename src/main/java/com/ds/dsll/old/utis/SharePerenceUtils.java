/*
 * Stores and reads login fields, boolean flags and per-device string pairs in one private
 * SharedPreferences file named by path. Each write opens a new editor, applies its puts or removes
 * and commits synchronously, and each read fetches the same file again, so the only state the
 * class holds is the context. The keys that the map-based getUserPreferences reads are a superset
 * of those that putUserPreferences(Map) writes, and deleteUserPreferences clears only the login
 * keys. The sn-suffixed pair written through put10MinPassWordTime is read back by
 * get10MinPassWordTime and cleared by delete10MinPassWordTime only when the caller passes the
 * matching prefixed key names.
 */
package com.ds.dsll.old.utis;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class SharePerenceUtils {
    public final Context context;
    /**
     * Name of the preferences file that every method opens in private mode, so all reads and
     * writes share one store.
     */
    public final String path = "scxl";

    public SharePerenceUtils(Context context) {
        this.context = context;
    }

    /**
     * 保存用户的偏好设置,接收一个hashmap,返回一个hashmap
     *
     * @param map userInfo,token,userId
     */
    public Map<String, String> putUserPreferences(Map<String, String> map) {
        // A key missing from the map yields null here, and a null passed to putString removes that
        // key instead of storing an empty string.
        SharedPreferences.Editor edit = context.getSharedPreferences(path, Context.MODE_PRIVATE).edit();
        edit.putString("userName", map.get("userName"));
        edit.putString("password", map.get("password"));
        edit.putString("mobile", map.get("mobile"));
        edit.putString("token", map.get("token"));
        edit.putString("userId", map.get("userId"));
        edit.putString("login_type", map.get("login_type"));
        // commit writes synchronously before the method returns, so a read straight after sees the
        // new values; its success result is ignored.
        edit.commit();
        // Returns the argument map itself, unchanged.
        return map;
    }

    public void setBooleanValue(String key, boolean value) {
        SharedPreferences.Editor edit = context.getSharedPreferences(path, Context.MODE_PRIVATE).edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    public void putUserPreferences(String key, String value) {
        SharedPreferences.Editor edit = context.getSharedPreferences(path, Context.MODE_PRIVATE).edit();
        edit.putString(key, value);
        edit.commit();
    }

    /**
     * The key names come from the caller; for get10MinPassWordTime(sn) to find the values they
     * must be "A8sp10MinTime"+sn and "A8sp10MinPwd"+sn.
     */
    public void put10MinPassWordTime(String A8sp10MinTime, String A8sp10MinPwd, String time, String pwd) {
        SharedPreferences.Editor edit = context.getSharedPreferences(path, Context.MODE_PRIVATE).edit();
        edit.putString(A8sp10MinTime, time);
        edit.putString(A8sp10MinPwd, pwd);
        edit.commit();
    }


    /**
     * An absent key reads as an empty string rather than null, so the returned map always holds
     * all fifteen keys.
     */
    public Map<String, String> getUserPreferences() {
        Map<String, String> map = new HashMap<>();
        SharedPreferences preferences = context.getSharedPreferences(path, Context.MODE_PRIVATE);
        map.put("userName", preferences.getString("userName", ""));
        map.put("password", preferences.getString("password", ""));
        map.put("mobile", preferences.getString("mobile", ""));
        map.put("token", preferences.getString("token", ""));
        map.put("userId", preferences.getString("userId", ""));
        // This key and the ones after it are not written by putUserPreferences(Map), so they are
        // filled only by the key/value overload or other writers.
        map.put("bleNbVector", preferences.getString("bleNbVector", ""));
        map.put("screte", preferences.getString("screte", ""));
        map.put("zsjm", preferences.getString("zsjm", ""));
        map.put("sbsjm", preferences.getString("sbsjm", ""));
        map.put("kaadasSp", preferences.getString("kaadasSp", ""));
        map.put("login_type", preferences.getString("login_type", ""));
        map.put("nickName", preferences.getString("nickName", ""));
        map.put("dinstech_phone", preferences.getString("dinstech_phone", ""));
        // These unsuffixed keys are separate from the sn-suffixed keys used by the 10-minute
        // password methods.
        map.put("A8sp10MinTime", preferences.getString("A8sp10MinTime", ""));
        map.put("A8sp10MinPwd", preferences.getString("A8sp10MinPwd", ""));
        return map;
    }

    public HashMap<String, String> getUserPreferences(String kaadasSp) {
        HashMap<String, String> map = new HashMap<>();
        SharedPreferences preferences = context.getSharedPreferences(path, Context.MODE_PRIVATE);
        // The result is keyed by the concatenated name, so the argument "X" gives the single entry
        // "kaadasSpX", or an empty string when it is unset.
        map.put("kaadasSp" + kaadasSp, preferences.getString("kaadasSp" + kaadasSp, ""));
        return map;
    }

    public Map<String, String> get10MinPassWordTime(String sn) {
        Map<String, String> map = new HashMap<>();
        SharedPreferences preferences = context.getSharedPreferences(path, Context.MODE_PRIVATE);
        // For sn "123" this reads "A8sp10MinTime123" and "A8sp10MinPwd123", and either one is an
        // empty string when absent.
        map.put("A8sp10MinTime" + sn, preferences.getString("A8sp10MinTime" + sn, ""));
        map.put("A8sp10MinPwd" + sn, preferences.getString("A8sp10MinPwd" + sn, ""));
        return map;
    }

    public String getString(String key, String defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(path, Context.MODE_PRIVATE);
        return preferences.getString(key, defaultValue);
    }

    public boolean getBooleanValue(String key, boolean defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(path, Context.MODE_PRIVATE);
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * Removes only the login fields; boolean flags, device keys and the 10-minute password pairs
     * stay in the file.
     */
    public void deleteUserPreferences() {
        SharedPreferences.Editor edit = context.getSharedPreferences(path, Context.MODE_PRIVATE).edit();
        edit.remove("userName");
        edit.remove("password");
        edit.remove("mobile");
        edit.remove("token");
        edit.remove("userId");
        edit.remove("nickName");
        edit.remove("login_type");
        edit.commit();
    }

    public void delete10MinPassWordTime(String sn) {
        SharedPreferences.Editor edit = context.getSharedPreferences(path, Context.MODE_PRIVATE).edit();
        edit.remove("A8sp10MinTime" + sn);
        edit.remove("A8sp10MinPwd" + sn);
        edit.commit();
    }

}
