/*
 * Stores, reads and removes string values in one private preferences file named after the app's
 * package name, so all three methods act on the same store for a given app Context.
 */
package com.drarito.pratiyogitakiran.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class SharedPref
{
    public static void SetValueInSharedPreference(Context c, String SP_Key, String SP_Value) {
        SharedPreferences sp = c.getSharedPreferences(c.getPackageName(),Activity.MODE_PRIVATE);
        SharedPreferences.Editor  mEditor = sp.edit();
        mEditor.putString(SP_Key,SP_Value);
        // commit() writes synchronously, so a read straight after this call sees the new value.
        mEditor.commit();
    }

    public static String getValueFromSharedPreference(Context c, String SP_Key) {
        SharedPreferences sp = c.getSharedPreferences(c.getPackageName(),Activity.MODE_PRIVATE);
        // "ND" comes back when the key is missing, so callers must compare against it rather than
        // null.
        return sp.getString(SP_Key,"ND");
    }

    public static void removeValueFromSharedPreference(Context c, String SP_Key) {
        SharedPreferences sp = c.getSharedPreferences(c.getPackageName(),Activity.MODE_PRIVATE);
        sp.edit().remove(SP_Key).commit();
    }
}
