/*
 * Builds the phaser editing views. A panel gets type, rate, depth, resonance, manual, level, step
 * rate and direct mix controls. A parameter selector gets Min/Max views rebuilt through
 * followTarget. PhaserParam turns a selector value into a parameter, with EFFECT_LEVEL and
 * STEP_RATE swapping values on KATANA_MK3, and addMaxMinViews uses the decoded parameter to choose
 * the slider kind.
 */
package app.chain;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import app.mapping.EnumIndexMapper;
import app.mapping.ValueOption;
import com.melsatix.common.BillingApp;
import com.melsatix.common.AmpModel2;
import com.melsatix.common.AmpController.ValueFormat;
import com.melsatix.common.SelectableItem;
import com.melsatix.katana.KatanaAmplifier;
import com.melsatix.katana.PatchField;

public abstract class PhaserPanels extends ViewHelpers
{
	private static final String[] typeNames =			{ "4-Stage", "8-Stage", "12-Stage", "Bi-Phase" };

	public static String buildPhaserControls(Context ctx, KatanaAmplifier amp, ViewGroup panel, SelectableItem si, String prefix)
	{
		panel.addView(amp.createStringSelector(ctx, PatchField.PHASER_TYPE.forPrefix(prefix), "Type", typeNames));
		panel.addView(amp.createSlider(ctx, PatchField.PHASER_RATE.forPrefix(prefix), "Rate"));
		panel.addView(amp.createSlider(ctx, PatchField.PHASER_DEPTH.forPrefix(prefix), "Depth"));
		panel.addView(amp.createSlider(ctx, PatchField.PHASER_RESO.forPrefix(prefix), "Reso"));
		panel.addView(amp.createSlider(ctx, PatchField.PHASER_MANUAL.forPrefix(prefix), "Manual"));
		panel.addView(amp.createSlider(ctx, PatchField.PHASER_EFFECT_LEVEL.forPrefix(prefix), "Effect\nLevel"));
		// Unlike its neighbours this is a labeled slider; the Min/Max views for STEP_RATE repeat
		// these exact arguments so the range ends display alike.
		panel.addView(amp.createLabeledSlider(ctx,PatchField.PHASER_STEP_RATE.forPrefix(prefix), "Step\nRate", ValueFormat.NUMBER, -1, "Off", null));
		panel.addView(amp.createSlider(ctx, PatchField.PHASER_DIRECT_MIX.forPrefix(prefix), "Direct\nMix"));

		return "Phaser";
	}

	public static void addPhaserSection(Context ctx, KatanaAmplifier amp, ViewGroup panel, String prefix)
	{
		PatchField editField = PatchField.PHASER_SECTION.forSection(prefix);
		PhaserParam[] options = PhaserParam.values();

		panel.addView(amp.createSelector(ctx, editField, "Phaser", options));

		// Sliders for min and max
		followTarget(ctx, amp, panel, editField, PhaserPanels::addMaxMinViews);
	}

	/**
	 * Returns early when either range field is missing; otherwise Max is inserted and then Min at
	 * the same index, leaving Min in front of Max.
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

		// On KATANA_MK3 a value of 5 decodes to STEP_RATE, elsewhere to EFFECT_LEVEL, and that
		// decides whether labeled or plain sliders are built.
		PhaserParam selectedParam = EnumIndexMapper.findByValue(PhaserParam.values(), editField.getValue());

		switch (selectedParam)
		{
			case STEP_RATE:
				valueFormat = ValueFormat.NUMBER;
				panel.addView(amp.createLabeledSlider(ctx, maxField, "Max", valueFormat, -1, "Off", null), offset);
				panel.addView(amp.createLabeledSlider(ctx, minField, "Min", valueFormat, -1, "Off", null), offset);
				break;

			// Every other parameter, PRESET included, gets plain sliders with no special format.
			default:
				panel.addView(amp.createSlider(ctx, maxField, "Max"), offset);
				panel.addView(amp.createSlider(ctx, minField, "Min"), offset);
				break;
		}
	}

	/**
	 * Each column uses the values 0 to 7 once, so decoding a field value yields at most one
	 * constant for a given model.
	 */
	public enum PhaserParam implements ValueOption
	{
		PRESET("Preset", 0, 0),
		RATE("Rate", 1, 1),
		DEPTH("Depth", 2, 2),
		RESO("Reso", 3, 3),
		MANUAL("Manual", 4, 4),
		EFFECT_LEVEL("Effect Level", 5, 6),
		STEP_RATE("Step Rate", 6, 5),
		DIRECT_MIX("Direct Mix", 7, 7);

		private String name;
		private int defaultIndex;
		private int mk3Index;

		PhaserParam(String name, int offsetG1, int offsetMk3)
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
			// The model is looked up on each call, so a selector built earlier reports values for
			// the model current at read time.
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
	}
}
