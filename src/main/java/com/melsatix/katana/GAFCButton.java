/*
 * Image button that shows one of five colour states, using drawables held in static fields and so
 * shared by every button. loadDrawables picks the compact set or the normal set from a preference.
 * It has to run before buttons are created or updated, because until then the fields hold null.
 * setState and setChecked store the state and swap the image at once.
 */
package com.melsatix.katana;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

public class GAFCButton extends AppCompatImageButton {
    private int state;
    /**
     * Static, so one load serves all buttons; buttons already shown keep the old drawable until
     * their state is set again.
     */
    private static Drawable normalDrawable;
    private static Drawable redDrawable;
    private static Drawable greenDrawable;
    private static Drawable yellowDrawable;
    private static Drawable goneDrawable;

    public GAFCButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshImage();
    }

    private void refreshImage() {
        // Values outside -1 to 3 fall through to the normal drawable.
        switch (state) {
            case 0:
            default:
                setImageDrawable(normalDrawable);
                break;
            case 1:
                setImageDrawable(greenDrawable);
                break;
            case 2:
                setImageDrawable(redDrawable);
                break;
            case 3:
                setImageDrawable(yellowDrawable);
                break;
            case -1:
                setImageDrawable(goneDrawable);
                break;
        }
    }

    public static void loadDrawables(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Any stored value other than the compact one, including a missing preference, selects the
        // normal set.
        final String gafcViewValue = prefs.getString(
                context.getString(R.string.preferences_katana_gafc_view),
                context.getString(R.string.gafc_view_normal));
        if (gafcViewValue.equals(context.getString(R.string.gafc_view_compact))) {
            normalDrawable = context.getResources().getDrawable(R.drawable.gafc_button_compact);
            redDrawable = context.getResources().getDrawable(R.drawable.gafc_button_compact_red);
            greenDrawable = context.getResources().getDrawable(R.drawable.gafc_button_compact_green);
            yellowDrawable = context.getResources().getDrawable(R.drawable.gafc_button_compact_yellow);
            goneDrawable = context.getResources().getDrawable(R.drawable.gafc_button_compact_gone);
        } else {
            normalDrawable = context.getResources().getDrawable(R.drawable.gafc_button);
            redDrawable = context.getResources().getDrawable(R.drawable.gafc_button_red);
            greenDrawable = context.getResources().getDrawable(R.drawable.gafc_button_green);
            yellowDrawable = context.getResources().getDrawable(R.drawable.gafc_button_yellow);
            goneDrawable = context.getResources().getDrawable(R.drawable.gafc_button_gone);
        }
    }

    public void setChecked(boolean checked) {
        // Checked maps to red and unchecked to normal, so green, yellow and gone are reached only
        // through setState.
        state = checked ? 2 : 0;
        refreshImage();
    }

    // -1 = gone
    //  0 = normal
    //  1 = green
    //  2 = red
    //  3 = yellow
    public void setState(int state) {
        this.state = state;
        refreshImage();
    }
}
