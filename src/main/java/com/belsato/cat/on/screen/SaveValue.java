/*
 * Persists a few app settings and flags in one private SharedPreferences file, with one key per
 * value. Each setter writes through the single editor created in the constructor and commits at
 * once. Each getter supplies its own default when the key has never been written.
 */
package com.belsato.cat.on.screen;

import android.content.Context;
import android.content.SharedPreferences;

public class SaveValue {
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    /**
     * These key strings are the names stored on disk. Editing one, even its spelling, leaves
     * values already saved under the old key unread.
     */
    private static final String KEY_SHOW_ICON = "isShowingIcon";
    private static final String KEY_PLAY_SOUND = "isPlayingSound";
    private static final String KEY_SCREEN_WIDTH = "screenWidrh";
    private static final String KEY_SCREEN_HEIGHT = "screenheight";
    private static final String KEY_SERVICE_RUNNING = "serviceisrunning";
    private static final String KEY_DIRECTION = "direction";
    private static final String KEY_SNAKE_SIZE = "snakeSize";

    public SaveValue(Context context) {
        // The file name is the trimmed app_name string. Changing that resource switches to a new,
        // empty preferences file.
        pref = context.getSharedPreferences(context.getString(R.string.app_name).trim(), Context.MODE_PRIVATE);
        // All setters share this one editor. Each put is followed by commit(), which blocks the
        // calling thread until the write finishes.
        editor = pref.edit();
    }

    public void setShowIcon(boolean isShow) {
        editor.putBoolean(KEY_SHOW_ICON, isShow).commit();
    }

    public boolean getShowIcon() {
        return pref.getBoolean(KEY_SHOW_ICON, false);
    }

    public void setPlaySound(boolean isPlaySound) {
        editor.putBoolean(KEY_PLAY_SOUND, isPlaySound).commit();
    }

    public boolean getPlaySound() {
        // Defaults to true, so sound stays on until it is turned off, whereas the other boolean
        // flags default to false and direction defaults to 0.
        return pref.getBoolean(KEY_PLAY_SOUND, true);
    }
    public void saveWidth(int widht) {
        editor.putInt(KEY_SCREEN_WIDTH, widht).commit();
    }
    public void saveHeith(int heith) {
        editor.putInt(KEY_SCREEN_HEIGHT, heith).commit();
    }

    public void setServiceRunning(boolean serviceRunning){
        editor.putBoolean(KEY_SERVICE_RUNNING,serviceRunning).commit();
    }

    public boolean isServiceRunning(){
        return pref.getBoolean(KEY_SERVICE_RUNNING,false);
    }
    public void setKeyDirection(int direction){
        editor.putInt(KEY_DIRECTION,direction).commit();
    }
    public int getDirection(){
        return pref.getInt(KEY_DIRECTION,0);
    }

}
