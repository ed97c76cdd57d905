/*
 * Builds the editing controls for the two EQ blocks and returns a title for each. Both methods
 * first add an "Amp In"/"Amp Out" position selector for their own position field. They then branch
 * on the item's value: 0 adds eleven parametric band controls through ParametricEqPanel, and 1
 * adds eleven graphic bands through GraphicEqPanels. The two methods differ only in which patch
 * fields they bind and in their title prefix.
 */
package app.chain;

import android.content.Context;
import android.view.ViewGroup;

import com.melsatix.common.AmpControl;
import com.melsatix.common.SelectableItem;
import com.melsatix.katana.KatanaAmplifier;
import com.melsatix.katana.PatchField;

public abstract class EqViews {
    public static String createEqView(Context c, KatanaAmplifier amp, ViewGroup parent, SelectableItem item) {
        // Position selector
        parent.addView(amp.createStringSelector(c, PatchField.eqPosition, "Position", new String[] { "Amp In", "Amp Out" }));

        // Only values 0 and 1 are handled. Any other value matches no case, so the panel holds
        // just the position selector.
        switch (item.getValue()) {
            case 0: {
                // The eleven band fields are passed in band order 1 to 11. ParametricEqPanel
                // builds one control per array entry.
                ParametricEqPanel.addEqBandControls(c, amp, parent,
                        new AmpControl[] { PatchField.parametricEqBand1, PatchField.parametricEqBand2, PatchField.parametricEqBand3, PatchField.parametricEqBand4,
                                     PatchField.parametricEqBand5, PatchField.parametricEqBand6, PatchField.parametricEqBand7, PatchField.parametricEqBand8,
                                     PatchField.parametricEqBand9, PatchField.parametricEqBand10, PatchField.parametricEqBand11 });
                break;
            }

            case 1: {
                // The trailing true is passed straight through to buildGraphicEq for both EQ
                // blocks.
                GraphicEqPanels.buildGraphicEq(c, amp, parent,
                        new AmpControl[] { PatchField.graphicEqBand1, PatchField.graphicEqBand2, PatchField.graphicEqBand3, PatchField.graphicEqBand4,
                            PatchField.graphicEqBand5, PatchField.graphicEqBand6, PatchField.graphicEqBand7, PatchField.graphicEqBand8,
                            PatchField.graphicEqBand9, PatchField.graphicEqBand10, PatchField.graphicEqBand11 }, true);
                break;
            }
        }

        // The title is built from the item's display name, so an item with value 1 named X yields
        // "EQ: X".
        return "EQ: " + item.getName();
    }

    /**
     * Mirrors createEqView but binds eq2Position and the Eq2 band fields. Changes to one method's
     * band lists or case values need matching changes here.
     */
    public static String createEq2View(Context c, KatanaAmplifier amp, ViewGroup parent, SelectableItem item) {
        // Position selector
        parent.addView(amp.createStringSelector(c, PatchField.eq2Position, "Position", new String[] { "Amp In", "Amp Out" }));

        switch (item.getValue()) {
            case 0: {
                ParametricEqPanel.addEqBandControls(c, amp, parent,
                        new AmpControl[] { PatchField.parametricEq2Band1, PatchField.parametricEq2Band2, PatchField.parametricEq2Band3, PatchField.parametricEq2Band4,
                                PatchField.parametricEq2Band5, PatchField.parametricEq2Band6, PatchField.parametricEq2Band7, PatchField.parametricEq2Band8,
                                PatchField.parametricEq2Band9, PatchField.parametricEq2Band10, PatchField.parametricEq2Band11 });
                break;
            }

            case 1: {
                GraphicEqPanels.buildGraphicEq(c, amp,parent,
                        new AmpControl[] { PatchField.graphicEq2Band1, PatchField.graphicEq2Band2, PatchField.graphicEq2Band3, PatchField.graphicEq2Band4,
                                PatchField.graphicEq2Band5, PatchField.graphicEq2Band6, PatchField.graphicEq2Band7, PatchField.graphicEq2Band8,
                                PatchField.graphicEq2Band9, PatchField.graphicEq2Band10, PatchField.graphicEq2Band11 }, true);
                break;
            }
        }

        return "EQ 2: " + item.getName();
    }
}
