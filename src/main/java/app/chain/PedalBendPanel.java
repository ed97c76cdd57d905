/*
 * Builds the Pedal Bend editor. addControls adds position, pitch and mix sliders for effectType.
 * addPedalBendSection adds a target selector fed by PedalBendParam, whose numbers change with the
 * connected amp model, then hands the target field to followTarget with the generic Min and Max
 * builder.
 */
package app.chain;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import app.mapping.ValueOption;
import com.melsatix.common.AmpController.ValueFormat;
import com.melsatix.common.AmpModel2;
import com.melsatix.common.BillingApp;
import com.melsatix.common.SelectableItem;
import com.melsatix.katana.KatanaAmplifier;
import com.melsatix.katana.PatchField;

public abstract class PedalBendPanel extends ViewHelpers {

	public static void addMaxMinViews(Context context, KatanaAmplifier amp, ViewGroup holder, PatchField field, View relativeTo) {
		// The class qualifier is needed because this method hides the inherited static one of the
		// same name, so an unqualified call would call itself until the stack overflows.
		ViewHelpers.addMaxMinViews(context, amp, holder, field, relativeTo);
	}

	public static String addControls(Context context, KatanaAmplifier amp, ViewGroup holder, SelectableItem item, String effectType) {
		holder.addView(amp.createSlider(context, PatchField.PEDAL_BEND_POS.forEffect(effectType), "Pedal\nPos"));
		// Pitch uses an offset of -24 rather than the -50 used by the offset sliders in the other
		// panels.
		holder.addView(amp.createSliderWithOffset(context, PatchField.PEDAL_BEND_PITCH.forEffect(effectType), "Pitch", ValueFormat.NUMBER, -24));
		holder.addView(amp.createSlider(context, PatchField.PEDAL_BEND_EFFECT_LEVEL.forEffect(effectType), "Effect\nLevel"));
		holder.addView(amp.createSlider(context, PatchField.PEDAL_BEND_DIRECT_MIX.forEffect(effectType), "Direct\nMix"));
		return "Pedal Bend";
	}

	public static void addPedalBendSection(Context context, KatanaAmplifier amp, ViewGroup holder, String effectType) {
		PatchField field = PatchField.PEDAL_BEND_TARGET.targetFor(effectType);
		// Passing the enum constants rather than strings lets each option report, through
		// getValue, the number for the current model.
		holder.addView(amp.createSelector(context, field, "Pedal\nBend", PedalBendParam.values()));
		followTarget(context, amp, holder, field, PedalBendPanel::addMaxMinViews);
	}

	public static enum PedalBendParam implements ValueOption {
		/**
		 * Only Pedal Pos and Pitch differ between models: on KATANA_MK3 Pedal Pos is 2 and Pitch
		 * is 1, the reverse of every other model.
		 */
		PRESET("Preset", 0, 0), PEDAL_POS("Pedal Pos", 1, 2), PITCH("Pitch", 2, 1), EFFECT_LEVEL("Effect Level", 3, 3), DIRECT_MIX("Direct Mix", 4, 4);

		private String label;
		private int value;
		private int mk3Value;

		PedalBendParam(String label, int value, int mk3Value) {
			this.label = label;
			this.value = value;
			this.mk3Value = mk3Value;
		}

		@Override
		public String getName() {
			return label;
		}

		@Override
		public int getValue() {
			return getValueFor(BillingApp.getAmpController().getModelSpec());
		}

		@Override
		public void select() {
		}

		// The Katana MK3 orders these parameters differently
		@Override
		public int getValueFor(AmpModel2 m) {
			switch (m) {
			case KATANA_MK3:
				return mk3Value;
			default:
				return value;
			}
		}
	}
}
