/*
 * Persists two string values for each of ten numbered slots, an image value and a function value,
 * in one private SharedPreferences file. Each getter reads its fixed key and falls back to "0"
 * when nothing has been stored. Each setter writes through a single editor created in the
 * constructor and commits at once, so a later getter on any instance over the same file sees the
 * new value. The public key constants let other code address the same entries directly.
 */
package xyz.dranolor.opticontrol;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
    /**
     * The simple class name, "AppPreferences", is also the preferences file name, so renaming the
     * class points every instance at a different, empty file.
     */
    private static final String APP_SHARED_PREFS = AppPreferences.class
            .getSimpleName(); //  Name of the file
    private SharedPreferences _sharedPrefs;
    /**
     * One editor is kept for the object's lifetime and reused by every setter; each commit writes
     * whatever has been put on it since the previous commit.
     */
    private SharedPreferences.Editor _prefsEditor;

    /**
     * MODE_PRIVATE keeps the file readable only by this app; the editor is taken once here, and
     * every setter relies on it.
     */
    public AppPreferences(Context context) {
        this._sharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS,
                Context.MODE_PRIVATE);
        this._prefsEditor = _sharedPrefs.edit();
    }

    /**
     * Keys pair up per slot as "ChNImg" and "ChNFunc" for N from 1 to 10; changing a string here
     * leaves values already saved under the old key unreachable.
     */
    public static final String ch1Img = "Ch1Img";
    public static final String ch1Func = "Ch1Func";
    public static final String ch2Img = "Ch2Img";
    public static final String ch2Func = "Ch2Func";
    public static final String ch3Img = "Ch3Img";
    public static final String ch3Func = "Ch3Func";
    public static final String ch4Img = "Ch4Img";
    public static final String ch4Func = "Ch4Func";
    public static final String ch5Img = "Ch5Img";
    public static final String ch5Func = "Ch5Func";
    public static final String ch6Img = "Ch6Img";
    public static final String ch6Func = "Ch6Func";
    public static final String ch7Img = "Ch7Img";
    public static final String ch7Func = "Ch7Func";
    public static final String ch8Img = "Ch8Img";
    public static final String ch8Func = "Ch8Func";
    public static final String ch9Img = "Ch9Img";
    public static final String ch9Func = "Ch9Func";
    public static final String ch10Img = "Ch10Img";
    public static final String ch10Func = "Ch10Func";

    /**
     * Returns the string "0", not null, when the slot was never set, so callers can treat "0" as
     * unset; a value explicitly saved as "0" cannot be told apart from that.
     */
    public String getCh1Img() {
        return _sharedPrefs.getString(ch1Img, "0");
    }
    /**
     * commit() writes to storage synchronously before returning, so a setter called on the main
     * thread blocks it for the duration of the write.
     */
    public void setCh1Img(String value) {
        _prefsEditor.putString(ch1Img, value);
        _prefsEditor.commit();
    }
    public String getCh1Func() {
        return _sharedPrefs.getString(ch1Func, "0");
    }
    public void setCh1Func(String value) {
        _prefsEditor.putString(ch1Func, value);
        _prefsEditor.commit();
    }
    public String getCh2Img() {
        return _sharedPrefs.getString(ch2Img, "0");
    }
    public void setCh2Img(String value) {
        _prefsEditor.putString(ch2Img, value);
        _prefsEditor.commit();
    }
    public String getCh2Func() {
        return _sharedPrefs.getString(ch2Func, "0");
    }
    public void setCh2Func(String value) {
        _prefsEditor.putString(ch2Func, value);
        _prefsEditor.commit();
    }
    public String getCh3Img() {
        return _sharedPrefs.getString(ch3Img, "0");
    }
    public void setCh3Img(String value) {
        _prefsEditor.putString(ch3Img, value);
        _prefsEditor.commit();
    }
    public String getCh3Func() {
        return _sharedPrefs.getString(ch3Func, "0");
    }
    public void setCh3Func(String value) {
        _prefsEditor.putString(ch3Func, value);
        _prefsEditor.commit();
    }
    public String getCh4Img() {
        return _sharedPrefs.getString(ch4Img, "0");
    }
    public void setCh4Img(String value) {
        _prefsEditor.putString(ch4Img, value);
        _prefsEditor.commit();
    }
    public String getCh4Func() {
        return _sharedPrefs.getString(ch4Func, "0");
    }
    public void setCh4Func(String value) {
        _prefsEditor.putString(ch4Func, value);
        _prefsEditor.commit();
    }
    public String getCh5Img() {
        return _sharedPrefs.getString(ch5Img, "0");
    }
    public void setCh5Img(String value) {
        _prefsEditor.putString(ch5Img, value);
        _prefsEditor.commit();
    }
    public String getCh5Func() {
        return _sharedPrefs.getString(ch5Func, "0");
    }
    public void setCh5Func(String value) {
        _prefsEditor.putString(ch5Func, value);
        _prefsEditor.commit();
    }
    public String getCh6Img() {
        return _sharedPrefs.getString(ch6Img, "0");
    }
    public void setCh6Img(String value) {
        _prefsEditor.putString(ch6Img, value);
        _prefsEditor.commit();
    }
    public String getCh6Func() {
        return _sharedPrefs.getString(ch6Func, "0");
    }
    public void setCh6Func(String value) {
        _prefsEditor.putString(ch6Func, value);
        _prefsEditor.commit();
    }
    public String getCh7Img() {
        return _sharedPrefs.getString(ch7Img, "0");
    }
    public void setCh7Img(String value) {
        _prefsEditor.putString(ch7Img, value);
        _prefsEditor.commit();
    }
    public String getCh7Func() {
        return _sharedPrefs.getString(ch7Func, "0");
    }
    public void setCh7Func(String value) {
        _prefsEditor.putString(ch7Func, value);
        _prefsEditor.commit();
    }
    public String getCh8Img() {
        return _sharedPrefs.getString(ch8Img, "0");
    }
    public void setCh8Img(String value) {
        _prefsEditor.putString(ch8Img, value);
        _prefsEditor.commit();
    }
    public String getCh8Func() {
        return _sharedPrefs.getString(ch8Func, "0");
    }
    public void setCh8Func(String value) {
        _prefsEditor.putString(ch8Func, value);
        _prefsEditor.commit();
    }
    public String getCh9Img() {
        return _sharedPrefs.getString(ch9Img, "0");
    }
    public void setCh9Img(String value) {
        _prefsEditor.putString(ch9Img, value);
        _prefsEditor.commit();
    }
    public String getCh9Func() {
        return _sharedPrefs.getString(ch9Func, "0");
    }
    public void setCh9Func(String value) {
        _prefsEditor.putString(ch9Func, value);
        _prefsEditor.commit();
    }
    /**
     * Slot 10 follows the same pattern as slots 1 to 9; adding a slot needs its own key constant
     * plus a getter and setter pair like these.
     */
    public String getCh10Img() {
        return _sharedPrefs.getString(ch10Img, "0");
    }
    public void setCh10Img(String value) {
        _prefsEditor.putString(ch10Img, value);
        _prefsEditor.commit();
    }
    public String getCh10Func() {
        return _sharedPrefs.getString(ch10Func, "0");
    }
    public void setCh10Func(String value) {
        _prefsEditor.putString(ch10Func, value);
        _prefsEditor.commit();
    }
}
