/*
 * Builds the Phaser 90E views: a Script switch and a Speed slider. It also adds a two-entry
 * selector ('Preset', 'Speed') whose Min/Max views come from the generic ViewHelpers routine
 * handed to followTarget.
 */
package app.chain;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import com.melsatix.common.SelectableItem;
import com.melsatix.katana.KatanaAmplifier;
import com.melsatix.katana.PatchField;

public abstract class Phaser90EPanels extends ViewHelpers
{
	public static String buildPhaser90EControls(Context ctx, KatanaAmplifier amp, ViewGroup panel, SelectableItem si, String prefix)
	{
		panel.addView(amp.createSwitch(ctx, PatchField.PHASER90E_SCRIPT.forPrefix(prefix), "Script"));
		panel.addView(amp.createSlider(ctx, PatchField.PHASER90E_SPEED.forPrefix(prefix), "Speed"));

		return "Phaser 90E";
	}

	public static void addPhaser90ESection(Context ctx, KatanaAmplifier amp, ViewGroup panel, String prefix)
	{
		PatchField editField = PatchField.PHASER90E_SECTION.forSection(prefix);
		String[] options = new String[] { "Preset", "Speed" };

		panel.addView(amp.createStringSelector(ctx, editField, "Phaser\n90E", options));

		// Sliders for min and max
		followTarget(ctx, amp, panel, editField, Phaser90EPanels::addMaxMinViews);
	}

	public static void addMaxMinViews(Context ctx, KatanaAmplifier amp, ViewGroup panel, PatchField editField, View fxView)
	{
		// The ViewHelpers qualifier matters: this static method hides the inherited one of the
		// same signature, so an unqualified call would recurse into itself.
		ViewHelpers.addMaxMinViews(ctx, amp, panel, editField, fxView);
	}
}
