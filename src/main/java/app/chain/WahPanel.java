/*
 * Builds controls for the Wah 95E effect in a slot: five sliders for pedal position, the pedal
 * limits and the two levels. It also adds a target selector whose Max/Min views come from
 * ViewHelpers through followTarget. addPanel's container parameter is named mBottomPanel but is
 * used like the chain panel in the other panels.
 */
package app.chain;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import com.melsatix.common.SelectableItem;
import com.melsatix.katana.KatanaAmplifier;
import com.melsatix.katana.PatchField;

public abstract class WahPanel extends ViewHelpers {
    public WahPanel() {
    }

    /**
     * Delegates to ViewHelpers.addMaxMinViews, so it can be passed as a method reference.
     */
    public static void addMaxMinViews(Context ctx, KatanaAmplifier amp, ViewGroup chainPanel, PatchField param, View reference) {
        ViewHelpers.addMaxMinViews(ctx, amp, chainPanel, param, reference);
    }

    public static String addControls(Context ctx, KatanaAmplifier amp, ViewGroup chain, SelectableItem current, String hint) {
        View v = amp.createSlider(ctx, PatchField.WAH95E_PEDAL_POS.forSlot(hint), "Pedal\nPos");
        chain.addView(v);
        v = amp.createSlider(ctx, PatchField.WAH95E_PEDAL_MIN.forSlot(hint), "Pedal\nMin");
        chain.addView(v);
        v = amp.createSlider(ctx, PatchField.WAH95E_PEDAL_MAX.forSlot(hint), "Pedal\nMax");
        chain.addView(v);
        v = amp.createSlider(ctx, PatchField.WAH95E_EFFECT_LEVEL.forSlot(hint), "Effect\nLevel");
        chain.addView(v);
        v = amp.createSlider(ctx, PatchField.WAH95E_DIRECT_MIX.forSlot(hint), "Direct\nMix");
        chain.addView(v);
        return "Wah 95E";
    }

    public static void addPanel(Context mContext, KatanaAmplifier amp, ViewGroup mBottomPanel, String hint) {
        PatchField param = PatchField.WAH95E_TARGET.targetForSlot(hint);
        // Preset, then the five sliders in addControls order.
        View v = amp.createStringSelector(mContext, param, "Wah\n95E", new String[]{"Preset", "Pedal Pos", "Pedal Min", "Pedal Max", "Effect Level", "Direct Mix"});
        mBottomPanel.addView(v);
        followTarget(mContext, amp, mBottomPanel, param, WahPanel::addMaxMinViews);
    }
}
