/*
 * Builds the pedal wah views: a six-entry type selector and sliders for pedal position, pedal
 * minimum and maximum, effect level and direct mix. It also adds a parameter selector whose
 * Min/Max views come from the generic ViewHelpers routine passed to followTarget.
 */
package app.chain;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import com.melsatix.common.SelectableItem;
import com.melsatix.katana.KatanaAmplifier;
import com.melsatix.katana.PatchField;

public abstract class WahPanels extends ViewHelpers
{
	public static String buildWahControls(Context ctx, KatanaAmplifier amp, ViewGroup panel, SelectableItem si, String prefix)
	{
		String[] wahTypes = { "Cry Wah", "Vo Wah", "Fat Wah", "Light Wah", "7 String Wah", "Reso Wah" };

		panel.addView(amp.createStringSelector(ctx, PatchField.WAH_TYPE.forPrefix(prefix), "Type", wahTypes));
		panel.addView(amp.createSlider(ctx, PatchField.PEDAL_POS.forPrefix(prefix), "Pedal\nPos"));
		panel.addView(amp.createSlider(ctx,PatchField.PEDAL_MIN.forPrefix(prefix), "Pedal\nMin"));
		panel.addView(amp.createSlider(ctx, PatchField.PEDAL_MAX.forPrefix(prefix), "Pedal\nMax"));
		panel.addView(amp.createSlider(ctx, PatchField.WAH_EFFECT_LEVEL.forPrefix(prefix), "Effect\nLevel"));
		panel.addView(amp.createSlider(ctx, PatchField.WAH_DIRECT_MIX.forPrefix(prefix), "Direct\nMix"));

		return "Pedal Wah";
	}

	public static void addWahSection(Context ctx, KatanaAmplifier amp, ViewGroup panel, String prefix)
	{
		PatchField editField = PatchField.WAH_SECTION.forSection(prefix);
		// Entry positions follow the order of the main panel's sliders, preceded by 'Preset', so
		// an index names the same parameter in both places.
		String[] options = new String[] { "Preset", "Pedal Pos", "Pedal Min", "Pedal Max", "Effect Level", "Direct Mix" };

		panel.addView(amp.createStringSelector(ctx, editField, "Pedal\nWah", options));

		// Sliders for min and max
		followTarget(ctx, amp, panel, editField, WahPanels::addMaxMinViews);
	}

	public static void addMaxMinViews(Context ctx, KatanaAmplifier amp, ViewGroup panel, PatchField editField, View fxView)
	{
		// Qualified with ViewHelpers because this static method hides the inherited one;
		// unqualified, the call would recurse into itself.
		ViewHelpers.addMaxMinViews(ctx, amp, panel, editField, fxView);
	}
}
