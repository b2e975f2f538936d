// Stand-in for MMKV's native store (libmmkv.so has no build for the host JVM): under Robolectric each MMKV
// keeps its keys and values in the application's SharedPreferences of the same id, so values are real,
// survive a restart of a screen, and start empty in every test.
package com.ds.dsll.stub.shadow;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mmkv.MMKV;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Set;

@Implements(MMKV.class)
public class ShadowMMKV {
    private static final String DEFAULT_ID = "mmkv.default";

    @RealObject
    private MMKV realMmkv;
    private String id = DEFAULT_ID;

    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static String initialize(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/mmkv";
    }

    @Implementation
    protected static MMKV defaultMMKV() {
        return mmkvWithID(DEFAULT_ID);
    }

    @Implementation
    protected static MMKV mmkvWithID(String mmapID) {
        // Real MMKV throws IllegalStateException from mmkvWithID and defaultMMKV when initialize()
        // has not been called first; this stub skips that check and returns a store for any id
        // without it.
        MMKV mmkv = ReflectionHelpers.callConstructor(MMKV.class, ClassParameter.from(long.class, 1L));
        ((ShadowMMKV) org.robolectric.shadow.api.Shadow.extract(mmkv)).id = mmapID;
        return mmkv;
    }

    private SharedPreferences store() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(id, Context.MODE_PRIVATE);
    }

    @Implementation
    protected boolean encode(String key, boolean value) {
        return store().edit().putBoolean(key, value).commit();
    }

    @Implementation
    protected boolean encode(String key, int value) {
        return store().edit().putInt(key, value).commit();
    }

    @Implementation
    protected boolean encode(String key, long value) {
        return store().edit().putLong(key, value).commit();
    }

    @Implementation
    protected boolean encode(String key, float value) {
        return store().edit().putFloat(key, value).commit();
    }

    @Implementation
    protected boolean encode(String key, String value) {
        return store().edit().putString(key, value).commit();
    }

    @Implementation
    protected boolean encode(String key, Set<String> value) {
        return store().edit().putStringSet(key, value).commit();
    }

    @Implementation
    protected boolean decodeBool(String key) {
        return store().getBoolean(key, false);
    }

    @Implementation
    protected boolean decodeBool(String key, boolean defaultValue) {
        return store().getBoolean(key, defaultValue);
    }

    @Implementation
    protected int decodeInt(String key) {
        return store().getInt(key, 0);
    }

    @Implementation
    protected int decodeInt(String key, int defaultValue) {
        return store().getInt(key, defaultValue);
    }

    @Implementation
    protected long decodeLong(String key) {
        return store().getLong(key, 0);
    }

    @Implementation
    protected long decodeLong(String key, long defaultValue) {
        return store().getLong(key, defaultValue);
    }

    @Implementation
    protected String decodeString(String key) {
        return store().getString(key, null);
    }

    @Implementation
    protected String decodeString(String key, String defaultValue) {
        return store().getString(key, defaultValue);
    }

    @Implementation
    protected boolean getBoolean(String key, boolean defaultValue) {
        return store().getBoolean(key, defaultValue);
    }

    @Implementation
    protected int getInt(String key, int defaultValue) {
        return store().getInt(key, defaultValue);
    }

    @Implementation
    protected long getLong(String key, long defaultValue) {
        return store().getLong(key, defaultValue);
    }

    @Implementation
    protected String getString(String key, String defaultValue) {
        return store().getString(key, defaultValue);
    }

    @Implementation
    protected SharedPreferences.Editor putBoolean(String key, boolean value) {
        encode(key, value);
        return realMmkv;
    }

    @Implementation
    protected SharedPreferences.Editor putInt(String key, int value) {
        encode(key, value);
        return realMmkv;
    }

    @Implementation
    protected SharedPreferences.Editor putLong(String key, long value) {
        encode(key, value);
        return realMmkv;
    }

    @Implementation
    protected SharedPreferences.Editor putString(String key, String value) {
        encode(key, value);
        return realMmkv;
    }

    @Implementation
    protected SharedPreferences.Editor remove(String key) {
        store().edit().remove(key).commit();
        return realMmkv;
    }

    @Implementation
    protected void removeValueForKey(String key) {
        remove(key);
    }

    @Implementation
    protected boolean contains(String key) {
        return store().contains(key);
    }

    @Implementation
    protected boolean containsKey(String key) {
        return store().contains(key);
    }

    @Implementation
    protected SharedPreferences.Editor clear() {
        store().edit().clear().commit();
        return realMmkv;
    }

    @Implementation
    protected void clearAll() {
        clear();
    }

    @Implementation
    protected SharedPreferences.Editor edit() {
        return realMmkv;
    }

    @Implementation
    protected boolean commit() {
        return true;
    }

    @Implementation
    protected void apply() {
    }
}
