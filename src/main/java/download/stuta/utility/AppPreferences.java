/*
 * Boolean flags kept in the private "app_pref" SharedPreferences file. The preferences handle is
 * static and fetched only by the first constructor call, so every instance shares it. Writes use
 * commit, which saves before returning.
 */
package download.stuta.utility;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {

    private static SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public AppPreferences(Context context) {
        if (preferences == null) preferences = context.getSharedPreferences("app_pref", Context.MODE_PRIVATE);
    }

    public void markHowToShown() {
        editor = preferences.edit();
        editor.putBoolean("dialog_how_to", true);
        editor.commit();
    }

    public void setFlag(String key, boolean value) {
        editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public boolean getFlag(String key) {
        // A key that was never set reads as false.
        return preferences.getBoolean(key, false);
    }

    public boolean isHowToShown() {
        return preferences.getBoolean("dialog_how_to", false);
    }


}
