/*
 * Builds the two-voice pitch shifter views. The panel gets a voice count selector, then pitch,
 * level, mode, fine, pre-delay and feedback controls for the first voice, the same minus feedback
 * for the second, and a direct mix slider. A second entry point adds a parameter selector and, via
 * followTarget, Min/Max views. Their range or format depends on the parameter decoded by
 * PitchShifterParam, which uses different values on KATANA_MK3.
 */
package app.chain;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import app.mapping.EnumIndexMapper;
import app.mapping.ValueOption;
import com.melsatix.common.AmpModel2;
import com.melsatix.common.BillingApp;
import com.melsatix.common.AmpController.ValueFormat;
import com.melsatix.common.SelectableItem;
import com.melsatix.katana.KatanaAmplifier;
import com.melsatix.katana.PatchField;

public abstract class PitchShifterPanels extends ViewHelpers
{
	/**
	 * Mode labels, shared by both voices' Mode selectors so their positions line up.
	 */
	private static final String[] tuningNames = new String[] { "Fast", "Medium", "Slow", "Mono" };
	private static final String[] voiceNames = new String[] { "1 Voice", "2 Voice" };

	public static String buildPitchShifterControls(Context ctx, KatanaAmplifier amp, ViewGroup panel, SelectableItem si, String prefix)
	{
		panel.addView(amp.createStringSelector(ctx, PatchField.PS_VOICE.forPrefix(prefix), "Voice", voiceNames));

		// First voice
		panel.addView(amp.createSliderWithOffset(ctx, PatchField.PS1_PITCH_FIELD.forPrefix(prefix), "PS1\nPitch", ValueFormat.NUMBER, -24));
		panel.addView(amp.createSlider(ctx, PatchField.PS1_LEVEL_FIELD.forPrefix(prefix), "PS1\nLevel"));
		panel.addView(amp.createStringSelector(ctx, PatchField.PS1_MODE.forPrefix(prefix), "PS1\nMode", tuningNames));
		// Fine is shown with a -50 offset, matching the -50 to 50 range its Min/Max sliders get,
		// just as pitch's -24 offset matches -24 to 24.
		panel.addView(amp.createSliderWithOffset(ctx, PatchField.PS1_FINE_FIELD.forPrefix(prefix), "PS1\nFine", ValueFormat.NUMBER, -50));
		panel.addView(amp.createSlider(ctx, PatchField.PS1_PRE_DELAY_FIELD.forPrefix(prefix), "PS1\nPre-Delay"));
		panel.addView(amp.createSlider(ctx, PatchField.PS1_FEEDBACK_FIELD.forPrefix(prefix), "PS1\nFeedback"));

		// Second voice
		panel.addView(amp.createSliderWithOffset(ctx, PatchField.PS2_PITCH_FIELD.forPrefix(prefix), "PS2\nPitch", ValueFormat.NUMBER, -24));
		panel.addView(amp.createSlider(ctx, PatchField.PS2_LEVEL_FIELD.forPrefix(prefix), "PS2\nLevel"));
		panel.addView(amp.createStringSelector(ctx, PatchField.PS2_MODE.forPrefix(prefix), "PS2\nMode", tuningNames));
		panel.addView(amp.createSliderWithOffset(ctx, PatchField.PS2_FINE_FIELD.forPrefix(prefix), "PS2\nFine", ValueFormat.NUMBER, -50));
		panel.addView(amp.createSlider(ctx, PatchField.PS2_PRE_DELAY_FIELD.forPrefix(prefix), "PS2\nPre-Delay"));

		// Direct mix
		panel.addView(amp.createSlider(ctx, PatchField.PS_DIRECT_MIX.forPrefix(prefix), "Direct\nMix"));

		return "Pitch Shifter";
	}

	public static void addPitchShifterSection(Context ctx, KatanaAmplifier amp, ViewGroup panel, String prefix)
	{
		PatchField editField = PatchField.PITCH_SHIFTER_SECTION.forSection(prefix);
		PitchShifterParam[] options = PitchShifterParam.values();

		panel.addView(amp.createSelector(ctx, editField, "Pitch\nShifter", options));

		// Sliders for min and max
		followTarget(ctx, amp, panel, editField, PitchShifterPanels::addMaxMinViews);
	}

	/**
	 * Nothing changes if either range field is missing. Max and Min are inserted at the same
	 * offset, so Min ends up in front of Max.
	 */
	public static void addMaxMinViews(Context ctx, KatanaAmplifier amp, ViewGroup panel, PatchField editField, View fxView)
	{
		// Hook up max/min sliders
		PatchField minField = findMinParam(editField);
		PatchField maxField = findMaxParam(editField);
		ValueFormat valueFormat;

		if (minField == null || maxField == null)
			return;

		int offset = removeMaxMinViews(panel, editField, fxView);

		// Decoding is model dependent: value 6 means PS1_FINE on most models but PS2_PITCH on
		// KATANA_MK3, which switches the range from -50..50 to -24..24.
		PitchShifterParam selectedParam = EnumIndexMapper.findByValue(PitchShifterParam.values(), editField.getValue());

		switch (selectedParam)
		{
			case PS1_PITCH:
			case PS2_PITCH:
				valueFormat = ValueFormat.NUMBER;
				panel.addView(amp.createSliderWithRange(ctx, maxField, "Max", valueFormat, -24, 24), offset);
				panel.addView(amp.createSliderWithRange(ctx, minField, "Min", valueFormat, -24, 24), offset);
				break;

			case PS1_FINE:
			case PS2_FINE:
				valueFormat = ValueFormat.NUMBER;
				panel.addView(amp.createSliderWithRange(ctx, maxField, "Max", valueFormat, -50, 50), offset);
				panel.addView(amp.createSliderWithRange(ctx, minField, "Min", valueFormat, -50, 50), offset);
				break;

			// Pre-delay ranges get MILLISECONDS formatting with no explicit range, unlike the
			// other cases, which all pass bounds.
			case PS1_PRE_DELAY:
			case PS2_PRE_DELAY:
				valueFormat = ValueFormat.MILLISECONDS;
				panel.addView(amp.createSliderWithFormat(ctx, maxField, "Max", valueFormat), offset);
				panel.addView(amp.createSliderWithFormat(ctx, minField, "Min", valueFormat), offset);
				break;

			// Reached by PRESET, both levels, PS1_FEEDBACK and DIRECT_MIX, all shown as 0 to 100.
			default:
				valueFormat = ValueFormat.NUMBER;
				panel.addView(amp.createSliderWithRange(ctx, maxField, "Max", valueFormat, 0, 100), offset);
				panel.addView(amp.createSliderWithRange(ctx, minField, "Min", valueFormat, 0, 100), offset);
				break;
		}
	}

	/**
	 * Both columns use each value 0 to 10 once. The KATANA_MK3 column keeps each voice's
	 * parameters together (PS1 at 1 to 5, PS2 at 6 to 9), while the other column interleaves them,
	 * so the two must never be mixed.
	 */
	public enum PitchShifterParam implements ValueOption
	{
		PRESET("Preset", 0, 0),
		PS1_PITCH("PS1 Pitch", 1, 1),
		PS1_LEVEL("PS1 Level", 2, 4),
		PS2_PITCH("PS2 Pitch", 3, 6),
		PS2_LEVEL("PS2 Level", 4, 9),
		DIRECT_MIX("Direct Mix", 5, 10),
		PS1_FINE("PS1 Fine", 6, 2),
		PS1_PRE_DELAY("PS1 Pre-Delay", 7, 3),
		PS1_FEEDBACK("PS1 Feedback", 8, 5),
		PS2_FINE("PS2 Fine", 9, 7),
		PS2_PRE_DELAY("PS2 Pre-Delay", 10, 8)

		;

		private String name;
		private int defaultIndex;
		private int mk3Index;

		PitchShifterParam(String name, int offsetG1, int offsetMk3)
		{
			this.name = name;
			this.defaultIndex = offsetG1;
			this.mk3Index = offsetMk3;
		}

		@Override
		public String getName()
		{
			return name;
		}

		@Override
		public int getValue()
		{
			// The model is read from the shared controller on every call, so the result tracks the
			// model current at that moment.
			return getValueFor(BillingApp.getAmpController().getModelSpec());
		}

		@Override
		public int getValueFor(AmpModel2 model)
		{
			switch (model)
			{
				case KATANA_MK3:
					return mk3Index;

				default:
					return defaultIndex;
			}
		}

		@Override
		public void select()
		{
			// Nothing to do
		}
	};
}
