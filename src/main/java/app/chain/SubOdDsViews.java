/*
 * Builds the Sub OD/DS editor as a column of controls and returns its title. Every control's field
 * is first resolved with forSuffix(articulation), so the same layout edits whichever field variant
 * the suffix selects.
 */
package app.chain;

import android.content.Context;
import android.view.ViewGroup;

import com.melsatix.common.AmpController;
import com.melsatix.common.SelectableItem;
import com.melsatix.katana.KatanaAmplifier;
import com.melsatix.katana.PatchField;

public abstract class SubOdDsViews extends ViewHelpers {
    public static String createSubOdDsView(Context c, KatanaAmplifier amp, ViewGroup parent, SelectableItem item, String articulation) {
        parent.addView(amp.createStringSelector(c, PatchField.subOdDsType.forSuffix(articulation), "Type",
            new String[] { "Mid Boost", "Clean Boost", "Treble Boost", "Crunch", "Natural OD", "Warm OD", "Fat DS", "Lead DS", "Metal DS", "Oct Fuzz",
                    "Blues OD", "OD-1", "T-Scream", "Turbo OD", "Dist", "Rat", "Guv DS", "DST+", "Metal Zone", "\u201860s Fuzz", "Muff Fuzz", "A-Dist" }));
        parent.addView(amp.createSlider(c, PatchField.subDrive.forSuffix(articulation), "Drive"));
        // Bottom and Tone use the offset slider with NUMBER format and an offset of -50. Drive and
        // the level and mix sliders use the plain slider.
        parent.addView(amp.createSliderWithOffset(c, PatchField.subBottom.forSuffix(articulation), "Bottom", AmpController.ValueFormat.NUMBER, -50));
        parent.addView(amp.createSliderWithOffset(c, PatchField.subTone.forSuffix(articulation), "Tone", AmpController.ValueFormat.NUMBER, -50));
        parent.addView(amp.createSlider(c, PatchField.subEffectLevel.forSuffix(articulation), "Effect\nLevel"));
        parent.addView(amp.createSwitch(c, PatchField.subSoloSw.forSuffix(articulation), "Solo\nSW"));
        parent.addView(amp.createSlider(c, PatchField.subSoloLevel.forSuffix(articulation), "Solo\nLevel"));
        parent.addView(amp.createSlider(c, PatchField.subDirectMix.forSuffix(articulation), "Direct\nMix"));

        return "Sub OD/DS";
    }
}
