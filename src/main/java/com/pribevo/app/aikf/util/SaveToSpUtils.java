package com.pribevo.app.aikf.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SaveToSpUtils {
    private SharedPreferences sp;
    private Context context;
    private String uid;

    public SaveToSpUtils(Context context, String uid) {
        this.context=context;
        this.uid=uid;
        if (sp == null) {
            // The preferences file is named after uid, so every uid keeps its own separate store.
            sp = context.getSharedPreferences(uid, Context.MODE_PRIVATE);
        }
    }

    public SharedPreferences getSp() {
        return sp;
    }

    /**
     * The Context and uid arguments are not read. The store chosen in the constructor is always
     * used. The default is false.
     */
    public boolean getBoolean(Context contex,String key, String uid) {
        return sp.getBoolean(key, false);
    }

    /**
     * @param key  emanId
     * @param uid
     */
    public void setBoolean(Context contex,String key, boolean value, String uid) {
        // commit writes synchronously on the calling thread and returns only after the write is
        // done.
        sp.edit().putBoolean(key, value).commit();
    }

    /**
     * @param key  emanId
     * @param uid
     */
    public void setString(Context contex,String key, String value, String uid) {
        sp.edit().putString(key, value).commit();
    }

    /**
     * @param key  emanId
     * @param uid
     */
    public String getString(Context contex,String key, String uid) {
        // A missing key returns an empty string, never null.
        return sp.getString(key, "");
    }

    /***
     * @param contex
     * @param key
     * @param uid
     * @return
     */
    public int getInt(Context contex,String key,String uid){
        // A missing key returns 0, so a stored 0 and absence look the same.
        return sp.getInt(key,0);
    }

    /**
     * @param contex
     * @param key
     * @param value
     * @param uid
     */
    public void setInt(Context contex,String key,int value,String uid){
        sp.edit().putInt(key,value).commit();
    }

}
