/*
 * Builds the Android views for a two-band chorus. One entry point fills a panel with a control per
 * patch field. The other adds a parameter selector and, through followTarget, Min/Max views
 * matched to the chosen parameter. ChorusParam turns the selector's field value into a parameter,
 * using different values on KATANA_MK3, and addMaxMinViews branches on that result.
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

public abstract class ChorusPanels extends ViewHelpers
{
	/**
	 * Seventeen ascending labels shared by the crossover control and its Min/Max selectors, so all
	 * three list the same entries at the same positions.
	 */
	private static final String[] crossoverFrequencies = new String[] { "100Hz", "125Hz", "160Hz", "200Hz", "250Hz", "315Hz", "400Hz", "500Hz", 
			"630Hz", "800Hz", "1.00kHz", "1.25kHz", "1.60kHz", "2.00kHz", "2.50kHz", "3.15kHz", "4.00kHz" };
	
	/**
	 * Field names come from forPrefix(prefix), so one layout serves any prefix; views are appended
	 * in the order low band, direct level, high band, crossover, and 'Chorus' is returned.
	 */
	public static String buildChorusControls(Context ctx, KatanaAmplifier amp, ViewGroup panel, SelectableItem si, String prefix)
	{
		// Low band
		panel.addView(amp.createSlider(ctx, PatchField.CHORUS_LOW_RATE.forPrefix(prefix), "Low\nRate"));
		panel.addView(amp.createSlider(ctx, PatchField.CHORUS_LOW_DEPTH.forPrefix(prefix), "Low\nDepth"));
		panel.addView(amp.createSliderWithFormat(ctx, PatchField.CHORUS_LOW_PRE_DELAY.forPrefix(prefix), "Low\nPre-Delay", ValueFormat.MILLISECONDS_DIV_2));
		panel.addView(amp.createSlider(ctx, PatchField.CHORUS_LOW_LEVEL.forPrefix(prefix), "Low\nLevel"));

		// Direct level
		panel.addView(amp.createSlider(ctx, PatchField.CHORUS_DIRECT_LEVEL.forPrefix(prefix), "Direct\nLevel"));
		
		// High band
		panel.addView(amp.createSlider(ctx, PatchField.CHORUS_HIGH_RATE.forPrefix(prefix), "High\nRate"));
		panel.addView(amp.createSlider(ctx, PatchField.CHORUS_HIGH_DEPTH.forPrefix(prefix), "High\nDepth"));
		panel.addView(amp.createSliderWithFormat(ctx, PatchField.CHORUS_HIGH_PRE_DELAY.forPrefix(prefix), "High\nPre-Delay", ValueFormat.MILLISECONDS_DIV_2));
		panel.addView(amp.createSlider(ctx, PatchField.CHORUS_HIGH_LEVEL.forPrefix(prefix), "High\nLevel"));
		
		// Crossover freq
		panel.addView(amp.createStringSelector(ctx, PatchField.CHORUS_CROSSOVER.forPrefix(prefix), "Crossover", crossoverFrequencies));
		
		return "Chorus";
	}
	
	public static void addChorusSection(Context ctx, KatanaAmplifier amp, ViewGroup panel, String prefix)
	{
		PatchField editField = PatchField.CHORUS_SECTION.forSection(prefix);
		ChorusParam[] options = getParams();
		
		panel.addView(amp.createSelector(ctx, editField, "Chorus", options));
		
		// Sliders for min and max
		followTarget(ctx, amp, panel, editField, ChorusPanels::addMaxMinViews);
	}
	
	/**
	 * Does nothing unless both range fields exist. Both views go in at the same index, so Min,
	 * added second, lands before Max: with offset 3, Max goes to 3, then Min takes 3 and pushes
	 * Max to 4.
	 */
	public static void addMaxMinViews(Context ctx, KatanaAmplifier amp, ViewGroup panel, PatchField editField, View fxView)
	{
		// Hook up max/min sliders
		PatchField minField = findMinParam(editField);
		PatchField maxField = findMaxParam(editField);
		
		if (minField == null || maxField == null)
			return;

		int offset = removeMaxMinViews(panel, editField, fxView);
		// The decoding depends on the model: a stored value of 10 is CROSSOVER on most models but
		// DIRECT_MIX on KATANA_MK3, which turns the crossover selectors into plain sliders.
		ChorusParam selectedParam = EnumIndexMapper.findByValue(ChorusParam.values(), editField.getValue());
		
		switch (selectedParam)
		{
		// Pre-delay and crossover ranges reuse their main controls' format or label list so Min
		// and Max read the same way as the control they bound.
		case LOW_PRE_DELAY:
		case HIGH_PRE_DELAY:
			panel.addView(amp.createSliderWithFormat(ctx, maxField, "Max", ValueFormat.MILLISECONDS_DIV_2), offset);
			panel.addView(amp.createSliderWithFormat(ctx, minField, "Min", ValueFormat.MILLISECONDS_DIV_2), offset);
			break;
			
		case CROSSOVER:
			panel.addView(amp.createStringSelector(ctx, maxField, "Max", crossoverFrequencies), offset);
			panel.addView(amp.createStringSelector(ctx, minField, "Min", crossoverFrequencies), offset);
			break;
			
		case PRESET:
		case LOW_RATE:
		case LOW_DEPTH:
		case LOW_LEVEL:
		case DIRECT_MIX:
		case HIGH_RATE:
		case HIGH_DEPTH:
		case HIGH_LEVEL:
			panel.addView(amp.createSlider(ctx, maxField, "Max"), offset);
			panel.addView(amp.createSlider(ctx, minField, "Min"), offset);
			break;
		}
	}
	
	/**
	 * Each constant holds one value for KATANA_MK3 and one for all other models; each column uses
	 * 0 to 10 exactly once, so a field value decodes to at most one constant per model.
	 */
	public static enum ChorusParam implements ValueOption
	{
		PRESET("Preset", 0, 1),
		LOW_RATE("Low Rate", 1, 0), 
		LOW_DEPTH("Low Depth", 2, 2), 
		LOW_PRE_DELAY("Low Pre-Delay", 3, 3),
		LOW_LEVEL("Low Level", 4, 4), 
		DIRECT_MIX("Direct Mix", 5, 10),
		HIGH_RATE("High Rate", 6, 5), 
		HIGH_DEPTH("High Depth", 7, 6), 
		HIGH_PRE_DELAY("High Pre-Delay", 8, 7), 
		HIGH_LEVEL("High Level", 9, 8), 
		CROSSOVER("Crossover", 10, 9)
		;
		
		private String name;
		private int defaultIndex;
		private int mk3Index;
		
		private ChorusParam(String name, int offsetG1, int offsetMk3)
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
			// The model is read from the shared controller on every call, so the value follows
			// whichever model is current when it is asked for.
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
			// Do nothing
		}
	}
	public static ChorusParam[] getParams()
	{
		return ChorusParam.values();
	}
}
