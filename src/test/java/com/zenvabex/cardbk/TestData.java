/*
 * Helpers shared by the screen tests. They build DataArray entries, write and read JSON lists in
 * the same "DATA" preferences the activities use, drain the main looper, and look up text in view
 * trees.
 */
package com.zenvabex.cardbk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.zenvabex.cardbk.datas.DataArray;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/** Stored data and view look-ups shared by the screen tests. */
public final class TestData {
    private TestData() {
    }

    /**
     * Fills every field the screens use; accounts and wishes pass 0 for the date parts.
     */
    public static DataArray entry(String title, double amount, DataArray.Type type, int year, int month, int day) {
        DataArray data = new DataArray();
        data.title = title;
        data.amount = amount;
        data.type = type;
        data.year = year;
        data.month = month;
        data.day = day;
        return data;
    }

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("DATA", Context.MODE_PRIVATE);
    }

    /**
     * The varargs are stored as one JSON array under the key. commit writes synchronously, so an
     * activity started next reads the list.
     */
    public static void store(String key, DataArray... list) {
        prefs().edit().putString(key, new Gson().toJson(Arrays.asList(list))).commit();
    }

    /**
     * Returns null when the key was never written, because Gson yields null for an empty string;
     * tests use this to assert nothing was saved.
     */
    public static ArrayList<DataArray> stored(String key) {
        return new Gson().fromJson(prefs().getString(key, ""), new TypeToken<ArrayList<DataArray>>() {
        }.getType());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types a title and an amount into the add screen. */
    public static void type(Activity addScreen, String title, String amount) {
        ((TextInputLayout) addScreen.findViewById(R.id.title_edit)).getEditText().setText(title);
        ((TextInputLayout) addScreen.findViewById(R.id.count_edit)).getEditText().setText(amount);
    }

    /**
     * The id must name a TextView below root, or the cast fails.
     */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Whether a TextView below root shows exactly this text (a snackbar's message, say). */
    public static boolean shows(View root, String text) {
        // contentEquals compares characters, so styled text such as a snackbar message still
        // matches plain text.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()))
            return true;
        // The search is depth-first over the children and stops at the first match; it returns
        // false for a leaf that is not a matching TextView.
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                if (shows(((ViewGroup) root).getChildAt(i), text))
                    return true;
        return false;
    }
}
