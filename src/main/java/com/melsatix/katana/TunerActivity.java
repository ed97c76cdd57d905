/*
 * Mirrors the amp's tuner on screen. The note parameter, the in-tune flag and the pitch all feed
 * one redraw routine, which sets the note label, the gauge needle and the carets on either side of
 * the label. Pitch is reduced to a coarse level held in pitchLevel, and a pitch change triggers a
 * redraw only when that level changes. The running-mode parameter links the screen to the amp: a
 * reported 0 closes the activity, and destroying the activity writes 0 back.
 */
package com.melsatix.katana;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import com.melsatix.common.AmpActivity;
import com.melsatix.common.BillingApp;
import com.melsatix.common.ValueChangeListener;
import com.imsalman.gaugelibrary.Gauge;

/**
 * Shows the guitar tuner.
 */
public class TunerActivity extends AmpActivity implements ValueChangeListener {
    private Gauge tunerGauge;
    private TextView noteView;
    private Drawable caretRight;
    private Drawable caretLeft;
    private Drawable caretRightFill;
    private Drawable caretLeftFill;
    /**
     * Needle position set by the pitch listener: one of 0, 30, 50 and so on up to 170, with 90 as
     * the middle step; it starts at 0.
     */
    private int pitchLevel;

    /**
     * The note is taken modulo 12, as 1 (C sharp) to 12 (C). Zero and negative values show "-".
     */
    private String noteName() {
        int note = ControlParameter.TUNER_NOTE.getValue();
        // Example: 25 gives 24 % 12 + 1 = 1 (C sharp) and 24 gives 12 (C); larger values wrap the
        // same way.
        note = (note - 1) % 12 + 1;
        switch (note) {
            default:
            case 0:
                return "-";
            case 1:
                return "C\u266F";
            case 2:
                return "D";
            case 3:
                return "D\u266F";
            case 4:
                return "E";
            case 5:
                return "F";
            case 6:
                return "F\u266F";
            case 7:
                return "G";
            case 8:
                return "G\u266F";
            case 9:
                return "A";
            case 10:
                return "A#";
            case 11:
                return "B";
            case 12:
                return "C";
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("TunerActivity", "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuner);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        noteView = findViewById(R.id.tuner_note);
        tunerGauge = findViewById(R.id.tuner_gauge);

        caretRight = ResourcesCompat.getDrawable(getResources(), R.drawable.caret_right, null);
        caretLeft = ResourcesCompat.getDrawable(getResources(), R.drawable.caret_left, null);
        caretRightFill = ResourcesCompat.getDrawable(getResources(), R.drawable.caret_right_fill, null);
        caretLeftFill = ResourcesCompat.getDrawable(getResources(), R.drawable.caret_left_fill, null);

        // The label has no height until it is laid out, so the carets are sized in a posted
        // runnable at 80% of that height. setCompoundDrawables draws with these bounds, and
        // requestLayout makes the label pick them up.
        noteView.post(new Runnable() {
            public void run() {
                int drawableSize = (int) (noteView.getHeight() * 0.8);
                caretRight.setBounds(0, 0, drawableSize, drawableSize);
                caretLeft.setBounds(0, 0, drawableSize, drawableSize);
                caretRightFill.setBounds(0, 0, drawableSize, drawableSize);
                caretLeftFill.setBounds(0, 0, drawableSize, drawableSize);
                // Force redraw.
                noteView.requestLayout();
            }
        });

        // Outline carets are tinted grey and filled carets take the accent colour, applied to the
        // drawable objects before any is shown.
        int grey = getResources().getColor(R.color.material_grey_700);
        caretRight.setColorFilter(grey, PorterDuff.Mode.SRC_ATOP);
        caretLeft.setColorFilter(grey, PorterDuff.Mode.SRC_ATOP);
        int accentColor = getResources().getColor(R.color.accent_color);
        caretRightFill.setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
        caretLeftFill.setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);

        // Note and in-tune changes redraw directly through this activity's onValueChanged.
        ControlParameter.TUNER_NOTE.bindView(noteView, this);
        ControlParameter.TUNER_IN_TUNE.bindView(noteView, this);
        ControlParameter.TUNER_PITCH.bindView(noteView, new ValueChangeListener() {
            public void onValueChanged(boolean fromAmplifier) {
                // Pitch is split into steps of 1111: 0 to 1110 gives level 0, 5000 falls in step 4
                // and gives 90, and 8888 or more gives 170.
                int bucket = ControlParameter.TUNER_PITCH.getValue() / 1111;
                int level = 0;
                switch (bucket) {
                    case 0:
                        level = 0;
                        break;
                    case 1:
                        level = 30;
                        break;
                    case 2:
                        level = 50;
                        break;
                    case 3:
                        level = 70;
                        break;
                    case 4:
                        level = 90;
                        break;
                    case 5:
                        level = 110;
                        break;
                    case 6:
                        level = 130;
                        break;
                    case 7:
                        level = 150;
                        break;
                    default:
                        level = 170;
                        break;
                }
                // Skipping unchanged levels avoids a redraw for every small pitch change within
                // one step.
                if (level != pitchLevel) {
                    pitchLevel = level;
                    TunerActivity.this.onValueChanged(fromAmplifier);
                }
            }
        });
        ControlParameter.RUNNING_MODE.bindView(noteView, new ValueChangeListener() {
            public void onValueChanged(boolean fromAmplifier) {
                // A running mode of 0 closes the screen the same way as the back button.
                if (ControlParameter.RUNNING_MODE.getValue() == 0) {
                    onBackPressed();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        Log.d("TunerActivity", "onDestroy");
        super.onDestroy();
        // Sets running mode to 0 through the amp controller whenever the activity is destroyed,
        // including after back navigation.
        BillingApp.getAmpController().applyControlValue(ControlParameter.RUNNING_MODE, 0, true, true);
    }

    @Override
    public void onValueChanged(boolean fromAmplifier) {
        Drawable leftDraw = null;
        Drawable rightDraw = null;
        // With no note detected, both needle colours are 0, which is fully transparent, and both
        // carets are outlines.
        if (ControlParameter.TUNER_NOTE.getValue() == 0) {
            tunerGauge.setPointStartColor(0);
            tunerGauge.setPointEndColor(0);
            tunerGauge.setValue(pitchLevel + 1);
            leftDraw = caretRight;
            rightDraw = caretLeft;
        } else {
            int accentColor = getResources().getColor(R.color.accent_color);
            tunerGauge.setPointStartColor(accentColor);
            tunerGauge.setPointEndColor(accentColor);
            tunerGauge.setValue(pitchLevel);

            // In tune fills both carets; otherwise only the side matching the needle is filled.
            // Example: level 70 fills the left caret, while level 90 or above fills the right one.
            if (ControlParameter.TUNER_IN_TUNE.getValue() == 1) {
                leftDraw = caretRightFill;
                rightDraw = caretLeftFill;
            } else if (pitchLevel < 90) {
                leftDraw = caretRightFill;
                rightDraw = caretLeft;
            } else {
                leftDraw = caretRight;
                rightDraw = caretLeftFill;
            }
        }
        noteView.setText(noteName());

        // Uses the bounds set in the posted runnable; before it has run, the carets still have
        // empty bounds.
        noteView.setCompoundDrawables(leftDraw, null, rightDraw, null);
    }
}
