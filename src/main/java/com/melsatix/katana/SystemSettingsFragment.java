/*
 * Builds the Katana system settings screen: a preset bar that saves, loads and deletes named sets
 * of system parameters, followed by collapsible cards chosen by the amp model and the editor
 * communication level. Each card inflates the shared collapsible card layout, appends it to the
 * outer layout and fills its inner container with controls that the amplifier creates. Cards whose
 * contents depend on another setting (custom mic, EQ colour, EQ type, stage feel mode) keep an
 * anchor view in a field. When that setting changes they rebuild the views after the anchor, so
 * those dependent views must stay the last children of their container.
 */
package com.melsatix.katana;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.melsatix.common.AmpControl;
import com.melsatix.common.AmpController;
import com.melsatix.common.AmpModel2;
import com.melsatix.common.AmpSettingsFragment;
import com.melsatix.common.DialogUtils;
import com.melsatix.common.ValueChangeListener;

import java.util.List;

import app.chain.AssignControls;
import app.chain.GraphicEqPanels;
import app.chain.ParametricEqPanel;
import androidx.core.util.Consumer;

/**
 * Only populateSettings is called from outside; every card builder and refresh helper runs from it
 * or from the value listeners it registers, and all of them share the anchor view fields below.
 */
public class SystemSettingsFragment extends AmpSettingsFragment {
    /**
     * Anchor for the global EQ position selector; refreshPositionAndType removes this view and
     * every child after it before rebuilding, so position, type and band controls must be the tail
     * of the container.
     */
    private View positionView;
    /**
     * Anchor for the EQ type selector; addEqBands removes only the children after it, so the
     * position and type selectors survive a change of EQ type.
     */
    private View typeView;

    /**
     * Mic views are swapped one for one through replaceView, so each field must hold the view
     * currently in the container to keep its slot in place when the custom mic selection changes.
     */
    private View micTypeView;
    private View micDistanceView;
    private View micPositionView;
    /**
     * Only filled on a Mk3, where refreshMicControls adds the two ambience sliders.
     */
    private View ambienceLevelView;
    private View ambiencePreDelayView;

    /**
     * Anchor for the stage feel mode selector; refreshAmbienceControls strips every child after
     * it.
     */
    private View stageModeView;

    /**
     * Five selectors (four channel switches and the panel switch) all offer the same option list
     * from AssignControls.getSwitchTypes().
     */
    private void addGaFcCard(Activity context, KatanaAmplifier amp, ViewGroup layout) {
        // Inflated with a null parent and then added explicitly, the same pattern every card in
        // this class uses.
        ViewGroup cardRoot = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.collapsible_card_view, null);
        layout.addView(cardRoot);

        ViewGroup container = (ViewGroup) cardRoot.findViewById(R.id.container);
        ((TextView) container.findViewById(R.id.card_header)).setText("GA-FC Function Mode");

        container.addView(amp.createSelector(context, Parameter.sysGafcSw1Function, "CH1\nSwitch", AssignControls.getSwitchTypes()));
        container.addView(amp.createSelector(context, Parameter.sysGafcSw2Function, "CH2\nSwitch", AssignControls.getSwitchTypes()));
        container.addView(amp.createSelector(context, Parameter.sysGafcSw3Function, "CH3\nSwitch", AssignControls.getSwitchTypes()));
        container.addView(amp.createSelector(context, Parameter.sysGafcSw4Function, "CH4\nSwitch", AssignControls.getSwitchTypes()));
        container.addView(amp.createSelector(context, Parameter.sysGafcPanelFunction, "Panel\nSwitch", AssignControls.getSwitchTypes()));

        // Runs after all rows are added so titles are fitted across the complete card.
        DialogUtils.fitTitles(container);
    }

    /**
     * Fixed single-bank parametric EQ used on the Katana GO, with no colour banks and no type or
     * position choice.
     */
    private void addGlobalEqCard(Activity context, KatanaAmplifier amp, ViewGroup layout) {
        ViewGroup cardRoot = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.collapsible_card_view, null);
        layout.addView(cardRoot);

        ViewGroup container = (ViewGroup) cardRoot.findViewById(R.id.container);
        ((TextView) container.findViewById(R.id.card_header)).setText("Global EQ");

        container.addView(amp.createSwitch(context, Parameter.sysEqSw, "Enabled"));
        // Eleven controls in the order addEqBandControls expects: four gains, level, the two mid
        // frequency and Q pairs, then low and high cut; the colour bank arrays in addEqBands keep
        // this same order.
        ParametricEqPanel.addEqBandControls(context, amp, container, new AmpControl[] {
                Parameter.sysEqLowGain,
                Parameter.sysEqLowmidGain,
                Parameter.sysEqHighmidGain,
                Parameter.sysEqHighGain,
                Parameter.sysEqLevel,
                Parameter.sysEqLowmidFreq,
                Parameter.sysEqLowmidQ,
                Parameter.sysEqHighmidFreq,
                Parameter.sysEqHighmidQ,
                Parameter.sysEqLowCut,
                Parameter.sysEqHighCut,
        });

        DialogUtils.fitTitles(container);
    }

    /**
     * The context, amp and container are final because the custom mic listener below captures them
     * to rebuild the mic controls later.
     */
    private void addLineOutCard(final Activity context, final KatanaAmplifier amp, final ViewGroup layout) {
        ViewGroup cardRoot = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.collapsible_card_view, null);
        layout.addView(cardRoot);

        final ViewGroup container = (ViewGroup) cardRoot.findViewById(R.id.container);
        ((TextView) container.findViewById(R.id.card_header)).setText("Line Out");

        container.addView(amp.createStringSelector(context, Parameter.sysLineOutMode, "Line Out\nAir Feel", new String[] {
                "Rec", "Live", "Blend"
        }));

        // Cabinet resonance is offered only on the Mk1 model.
        if (amp.getModelSpec() == AmpModel2.KATANA_MK1) {
            container.addView(amp.createStringSelector(context, Parameter.sysCabinetResonance, "Cabinet\nResonance", new String[]{
                    "Vintage", "Modern", "Deep"
            }));
        }
        // Custom mic controls appear only when the editor communication level is at least 8; below
        // that the card holds the air feel selector, plus cabinet resonance on a Mk1.
        if (ControlParameter.EDITOR_COMMUNICATION_LEVEL.getValue() >= 8) {
            View toggle = amp.createStringSpinnerRowFull(context, Parameter.sysLineoutCustomSw, "Custom\nMic", Parameter.sysLineoutCustomSelect, new String[]{
                    "Mic 1", "Mic 2"
            }, false);

            container.addView(toggle);

            // Called before the listener is bound so the mic controls for the current selection
            // exist right away; on this first call the mic fields are null and replaceView appends
            // each view after the toggle.
            refreshMicControls(context, amp, container);
            // Each change of the selected custom mic rebuilds the mic rows in place so they point
            // at the Mic 1 or Mic 2 parameters.
            Parameter.sysLineoutCustomSelect.bindView(toggle, new ValueChangeListener() {
                @Override
                public void onValueChanged(boolean notify) {
                    refreshMicControls(context, amp, container);
                }
            });
        }

        DialogUtils.fitTitles(container);
    }

    /**
     * Only built for models other than the Mk1, see populateSettings.
     */
    private void addPowerAmpInCard(Activity context, KatanaAmplifier amp, ViewGroup layout) {
        ViewGroup cardRoot = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.collapsible_card_view, null);
        layout.addView(cardRoot);

        ViewGroup container = (ViewGroup) cardRoot.findViewById(R.id.container);
        ((TextView) container.findViewById(R.id.card_header)).setText("Power Amp In");

        container.addView(amp.createStringSelector(context, Parameter.sysPwrCabEqType, "HFP Type",
                new String[]{"Flat", "-6dB/oct", "-12dB/oct", "-18dB/oct", "-24dB/oct"}));
        container.addView(amp.createLabeledSlider(context, Parameter.sysPwrCabEqFreq, "HFP Freq", AmpController.ValueFormat.HZ, 1, null, null));
        container.addView(amp.createLabeledSlider(context, Parameter.sysPwrCabEqLevel, "Level", AmpController.ValueFormat.DB, -20, null, null));

        DialogUtils.fitTitles(container);
    }

    private void addPowerControlCard(Activity context, KatanaAmplifier amp, ViewGroup layout) {
        ViewGroup cardRoot = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.collapsible_card_view, null);
        layout.addView(cardRoot);

        ViewGroup container = (ViewGroup) cardRoot.findViewById(R.id.container);
        ((TextView) container.findViewById(R.id.card_header)).setText("Power Control");

        // Nine steps with "Half" at the fifth position; only added for the Artist Mk2 and Mk3
        // models and their heads.
        container.addView(amp.createStringSelector(context, Parameter.sysHalfPowerAdjust, "Half Position\n(50W) Output",
                new String[]{"10%", "20%", "30%", "40%", "Half", "60%", "70%", "80%", "90%"}));

        DialogUtils.fitTitles(container);
    }

    /**
     * Stage feel card for the Katana GO; its extra rows depend on the selected mode and are
     * rebuilt by refreshAmbienceControls.
     */
    private void addStageFeelCard(final Activity context, final KatanaAmplifier amp, ViewGroup layout) {
        ViewGroup cardRoot = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.collapsible_card_view, null);
        layout.addView(cardRoot);

        final ViewGroup container = (ViewGroup) cardRoot.findViewById(R.id.container);
        ((TextView) container.findViewById(R.id.card_header)).setText("Stage Feel");

        // Stored in a field because refreshAmbienceControls uses it as the anchor after which rows
        // are removed.
        stageModeView = amp.createStringSelector(context, Parameter.systemStageFeelComMode, "Mode", new String[]{"Off", "Mode 1", "Mode 2", "Custom"});
        container.addView(stageModeView);

        Parameter.systemStageFeelComMode.bindView(stageModeView, new ValueChangeListener() {
            @Override
            public void onValueChanged(boolean notify) {
                // Mode changes rebuild the rows below the mode selector.
                refreshAmbienceControls(context, amp, container);
            }
        });
        // Builds the rows for the current mode immediately; this card needs no fitTitles call of
        // its own because refreshAmbienceControls ends with one.
        refreshAmbienceControls(context, amp, container);
    }

    /**
     * Global EQ card for models other than the GO: an enable switch, an optional red/yellow/green
     * bank picker, then the position, type and band controls for the active bank.
     */
    private void addGlobalEqColorCard(final Activity context, final KatanaAmplifier amp, final ViewGroup layout) {
        ViewGroup cardRoot = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.collapsible_card_view, null);
        layout.addView(cardRoot);

        final ViewGroup container = (ViewGroup) cardRoot.findViewById(R.id.container);
        ((TextView) container.findViewById(R.id.card_header)).setText("Global EQ");

        container.addView(amp.createSwitch(context, Parameter.sysEqSw, "Enabled"));

        // At level 8 or above the amp holds three EQ banks, picked by colour; below that a single
        // bank is edited directly.
        if (ControlParameter.EDITOR_COMMUNICATION_LEVEL.getValue() >= 8) {
            View toggle = LayoutInflater.from(context).inflate(R.layout.geq_colors, null);
            container.addView(toggle);

            RadioGroup radioGroup = (RadioGroup) toggle.findViewById(R.id.geq_radio_group);
            // Mirrors the stored bank into the radio group: 1 is red, 2 is yellow and any other
            // value, 0 included, shows green.
            switch (Parameter.sysGlobalEqSelect.getValue()) {
                case 1:
                    radioGroup.check(R.id.geq_red_button);
                    break;
                case 2:
                    radioGroup.check(R.id.geq_yellow_button);
                    break;
                default:
                    radioGroup.check(R.id.geq_green_button);
                    break;
            }
            // The listener is installed after the initial check so that mirroring the stored value
            // does not send a control value back to the amp.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Starts at 0 so the green button, or any id not matched below, sends 0, the
                    // inverse of the mapping used for the initial check.
                    int value = 0;
                    switch (checkedId) {
                        case R.id.geq_red_button:
                            value = 1;
                            break;
                        case R.id.geq_yellow_button:
                            value = 2;
                            break;
                    }
                    // Sends the chosen bank to the amp; rebuilding the bank's controls is left to
                    // the sysGlobalEqSelect binding below.
                    amp.sendControlValue(Parameter.sysGlobalEqSelect, value, true);
                }
            });

            // Rebind the type / position controls
            Parameter.sysGlobalEqSelect.bindView(toggle, new ValueChangeListener() {
                @Override
                public void onValueChanged(boolean notify) {
                    // A bank change re-creates position, type and all band controls so they edit
                    // that bank's parameters.
                    refreshPositionAndType(context, amp, container);
                }
            });
        } else {
            // Single-bank amps build their position, type and band controls once, with no bank
            // picker.
            refreshPositionAndType(context, amp, container);
        }

        DialogUtils.fitTitles(container);
    }

    /**
     * Picks the position parameter of the active colour bank; for example, a sysGlobalEqSelect
     * value of 2 at level 8 yields sysEqYelPosition, while level 7 always yields sysEqPosition.
     */
    private Parameter selectPositionParam(KatanaAmplifier amp) {
        if (ControlParameter.EDITOR_COMMUNICATION_LEVEL.getValue() >= 8) {
            switch (Parameter.sysGlobalEqSelect.getValue()) {
                case 1:
                    return Parameter.sysEqRedPosition;
                case 2:
                    return Parameter.sysEqYelPosition;
                default:
                    return Parameter.sysEqGrnPosition;
            }
        } else {
            return Parameter.sysEqPosition;
        }
    }

    /**
     * Same bank choice as selectPositionParam, but for the EQ type parameter.
     */
    private Parameter selectTypeParam(KatanaAmplifier amp) {
        if (ControlParameter.EDITOR_COMMUNICATION_LEVEL.getValue() >= 8) {
            switch (Parameter.sysGlobalEqSelect.getValue()) {
                case 1:
                    return Parameter.sysEqRedType;
                case 2:
                    return Parameter.sysEqYelType;
                default:
                    return Parameter.sysEqGrnType;
            }
        } else {
            return Parameter.sysEqType;
        }
    }

    /**
     * Fills the preset spinner and wires its selection handling; called at setup and again after
     * each save or delete, so the list is rebuilt from the amp every time.
     */
    final void setupPresetSpinner(final Activity context, final KatanaAmplifier amp, View container) {
        final Spinner spinner = (Spinner) container.findViewById(R.id.spinner);
        List<String> names = amp.listSystemParamNames();
        // Position 0 is a placeholder meaning no preset, so every stored preset's list index is
        // its spinner position.
        names.add(0, "<None>");

        // Set up our spinner with our given options
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        // The save and delete buttons follow the selection state
        final View saveButton = container.findViewById(R.id.button_save);
        final View deleteButton = container.findViewById(R.id.button_delete);

        // Look to see if our current settings match a preset and pre-select them if we find one
        String current = amp.findMatchingSystemParams();
        // If no stored preset matches the current settings, indexOf returns -1 and the spinner
        // falls back to the placeholder.
        int index = names.indexOf(current);
        if (index == -1) {
            index = 0;
        }
        spinner.setSelection(index);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The placeholder allows saving a new preset but not deleting, and loads nothing.
                if (position == 0) {
                    saveButton.setEnabled(true);
                    deleteButton.setEnabled(false);
                    return;
                }
                saveButton.setEnabled(true);
                deleteButton.setEnabled(true);

                // The selected item is a preset name; loading it applies that stored system
                // parameter set through the amp.
                String name = (String) spinner.getSelectedItem();
                amp.loadSystemParams(context, name);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Swaps newView into oldView's slot and returns it for storing back in the field; when oldView
     * is null or no longer a child, index stays -1 and addView appends newView at the end.
     */
    private View replaceView(ViewGroup layout, View oldView, View newView) {
        int index = -1;
        if (oldView != null) {
            index = layout.indexOfChild(oldView);
            if (index != -1) {
                layout.removeViewAt(index);
            }
        }
        layout.addView(newView, index);
        return newView;
    }

    /**
     * Rebuilds the band controls after the type selector: type value 1 gives a ten-band graphic EQ
     * plus level, any other value gives the eleven parametric controls; at level 8 or above the
     * bank follows sysGlobalEqSelect (1 red, 2 yellow, otherwise green).
     */
    private void addEqBands(Activity context, KatanaAmplifier amp, final ViewGroup parent, Parameter typeParam) {
        // We can't use replaceView here, since the number of collected views under our heading can vary.
        // Instead remove all views beyond the Type control, and then re-add the output here
        if (typeView != null) {
            int startIndex = parent.indexOfChild(typeView);
            // With typeView at child index 4 in a container of 16 children, this removes the 11
            // children from index 5 onward.
            parent.removeViews(startIndex + 1, parent.getChildCount() - startIndex - 1);
        }

        if (typeParam.getValue() == 1) {
            AmpControl[] ctrls;
            if (ControlParameter.EDITOR_COMMUNICATION_LEVEL.getValue() >= 8) {
                switch (Parameter.sysGlobalEqSelect.getValue()) {
                    case 1:
                        ctrls = new AmpControl[]{
                                Parameter.sysEqRedGeqBand1,
                                Parameter.sysEqRedGeqBand2,
                                Parameter.sysEqRedGeqBand3,
                                Parameter.sysEqRedGeqBand4,
                                Parameter.sysEqRedGeqBand5,
                                Parameter.sysEqRedGeqBand6,
                                Parameter.sysEqRedGeqBand7,
                                Parameter.sysEqRedGeqBand8,
                                Parameter.sysEqRedGeqBand9,
                                Parameter.sysEqRedGeqBand10,
                                Parameter.sysEqRedGeqLevel,
                        };
                        break;
                    case 2:
                        ctrls = new AmpControl[]{
                                Parameter.sysEqYelGeqBand1,
                                Parameter.sysEqYelGeqBand2,
                                Parameter.sysEqYelGeqBand3,
                                Parameter.sysEqYelGeqBand4,
                                Parameter.sysEqYelGeqBand5,
                                Parameter.sysEqYelGeqBand6,
                                Parameter.sysEqYelGeqBand7,
                                Parameter.sysEqYelGeqBand8,
                                Parameter.sysEqYelGeqBand9,
                                Parameter.sysEqYelGeqBand10,
                                Parameter.sysEqYelGeqLevel,
                        };
                        break;
                    default:
                        ctrls = new AmpControl[]{
                                Parameter.sysEqGrnGeqBand1,
                                Parameter.sysEqGrnGeqBand2,
                                Parameter.sysEqGrnGeqBand3,
                                Parameter.sysEqGrnGeqBand4,
                                Parameter.sysEqGrnGeqBand5,
                                Parameter.sysEqGrnGeqBand6,
                                Parameter.sysEqGrnGeqBand7,
                                Parameter.sysEqGrnGeqBand8,
                                Parameter.sysEqGrnGeqBand9,
                                Parameter.sysEqGrnGeqBand10,
                                Parameter.sysEqGrnGeqLevel,
                        };
                        break;
                }
            } else {
                ctrls = new AmpControl[]{
                        Parameter.sysEqGeqBand1,
                        Parameter.sysEqGeqBand2,
                        Parameter.sysEqGeqBand3,
                        Parameter.sysEqGeqBand4,
                        Parameter.sysEqGeqBand5,
                        Parameter.sysEqGeqBand6,
                        Parameter.sysEqGeqBand7,
                        Parameter.sysEqGeqBand8,
                        Parameter.sysEqGeqBand9,
                        Parameter.sysEqGeqBand10,
                        Parameter.sysEqGeqLevel,
                };
            }
            // Ten band controls plus the level control, in band order.
            GraphicEqPanels.buildGraphicEq(context, amp, parent, ctrls, true);
        } else {
            AmpControl[] ctrls;
            if (ControlParameter.EDITOR_COMMUNICATION_LEVEL.getValue() >= 8) {
                switch (Parameter.sysGlobalEqSelect.getValue()) {
                    case 1:
                        ctrls = new AmpControl[]{
                                Parameter.sysEqRedPeqLowGain,
                                Parameter.sysEqRedPeqLowmidGain,
                                Parameter.sysEqRedPeqHighmidGain,
                                Parameter.sysEqRedPeqHighGain,
                                Parameter.sysEqRedPeqLevel,
                                Parameter.sysEqRedPeqLowmidFreq,
                                Parameter.sysEqRedPeqLowmidQ,
                                Parameter.sysEqRedPeqHighmidFreq,
                                Parameter.sysEqRedPeqHighmidQ,
                                Parameter.sysEqRedPeqLowCut,
                                Parameter.sysEqRedPeqHighCut,
                        };
                        break;
                    case 2:
                        ctrls = new AmpControl[]{
                                Parameter.sysEqYelPeqLowGain,
                                Parameter.sysEqYelPeqLowmidGain,
                                Parameter.sysEqYelPeqHighmidGain,
                                Parameter.sysEqYelPeqHighGain,
                                Parameter.sysEqYelPeqLevel,
                                Parameter.sysEqYelPeqLowmidFreq,
                                Parameter.sysEqYelPeqLowmidQ,
                                Parameter.sysEqYelPeqHighmidFreq,
                                Parameter.sysEqYelPeqHighmidQ,
                                Parameter.sysEqYelPeqLowCut,
                                Parameter.sysEqYelPeqHighCut,
                        };
                        break;
                    default:
                        ctrls = new AmpControl[]{
                                Parameter.sysEqGrnPeqLowGain,
                                Parameter.sysEqGrnPeqLowmidGain,
                                Parameter.sysEqGrnPeqHighmidGain,
                                Parameter.sysEqGrnPeqHighGain,
                                Parameter.sysEqGrnPeqLevel,
                                Parameter.sysEqGrnPeqLowmidFreq,
                                Parameter.sysEqGrnPeqLowmidQ,
                                Parameter.sysEqGrnPeqHighmidFreq,
                                Parameter.sysEqGrnPeqHighmidQ,
                                Parameter.sysEqGrnPeqLowCut,
                                Parameter.sysEqGrnPeqHighCut,
                        };
                        break;
                }
            } else {
                ctrls = new AmpControl[]{
                        Parameter.sysEqLowGain,
                        Parameter.sysEqLowmidGain,
                        Parameter.sysEqHighmidGain,
                        Parameter.sysEqHighGain,
                        Parameter.sysEqLevel,
                        Parameter.sysEqLowmidFreq,
                        Parameter.sysEqLowmidQ,
                        Parameter.sysEqHighmidFreq,
                        Parameter.sysEqHighmidQ,
                        Parameter.sysEqLowCut,
                        Parameter.sysEqHighCut,
                };
            }
            // Same control order as the single-bank array in addGlobalEqCard.
            ParametricEqPanel.addEqBandControls(context, amp, parent, ctrls);
        }

        // Titles are refitted because the whole tail of the card was replaced.
        DialogUtils.fitTitles(parent);
    }

    /**
     * Rebuilds position, type and band controls for the active bank, removing the old position
     * view and everything after it first so repeated calls never duplicate rows.
     */
    private void refreshPositionAndType(final Activity context, final KatanaAmplifier amp, final ViewGroup parent) {
        if (positionView != null) {
            int startIndex = parent.indexOfChild(positionView);
            parent.removeViews(startIndex, parent.getChildCount() - startIndex);
        }

        if (ControlParameter.EDITOR_COMMUNICATION_LEVEL.getValue() >= 8) {
            // At level 8 or above the position can also be Line Out or Speaker Out; below that
            // only Input or Output.
            positionView = amp.createStringSelector(context, selectPositionParam(amp), "Position", new String[]{"Input", "Output", "Line Out", "Speaker Out"});
        } else {
            positionView = amp.createStringSelector(context, Parameter.sysEqPosition, "Position", new String[]{"Input", "Output"});
        }
        parent.addView(positionView);

        // Resolved once here and captured by the type listener, so a later bank change must call
        // this method again to bind to the new bank's type.
        final Parameter typeParam = selectTypeParam(amp);
        String[] types;
        if (ControlParameter.EDITOR_COMMUNICATION_LEVEL.getValue() > 3) {
            types = new String[]{"Parametric EQ", "GE-10"};
        } else {
            // At level 3 or below only the parametric type is listed, so the type is forced to 0;
            // addEqBands then takes the parametric branch, since 0 is not 1.
            typeParam.setValue(0);
            types = new String[]{"Parametric EQ"};
        }
        typeView = amp.createStringSelector(context, typeParam, "Type", types);
        parent.addView(typeView);

        // Rebind the EQ band controls
        typeParam.bindView(typeView, new ValueChangeListener() {
            @Override
            public void onValueChanged(boolean notify) {
                addEqBands(context, amp, parent, typeParam);
            }
        });
        // Builds the bands for the current type right away, before any value change.
        addEqBands(context, amp, parent, typeParam);
    }

    /**
     * Rebuilds the mic rows for the selected custom mic: index 0 uses the Mic 1 parameters and any
     * other value uses Mic 2. Each row goes through replaceView, so the first call appends rows in
     * order and later calls replace them in their existing slots.
     */
    private void refreshMicControls(final Activity context, final KatanaAmplifier amp, final ViewGroup parent) {
        int index = Parameter.sysLineoutCustomSelect.getValue();
        Parameter micSelect;
        if (index == 0) {
            micSelect = Parameter.sysLineoutM1MicType;
        } else {
            micSelect = Parameter.sysLineoutM2MicType;
        }
        micTypeView = replaceView(parent, micTypeView,
                amp.createStringSelector(context, micSelect, "Mic\nType",
                        new String[]{"DYN57", "DYN421", "CND451", "CND87", "RBN121"}));

        Parameter micDistance;
        if (index == 0) {
            micDistance = Parameter.sysLineoutM1MicDistance;
        } else {
            micDistance = Parameter.sysLineoutM2MicDistance;
        }
        micDistanceView = replaceView(parent, micDistanceView,
                amp.createSliderWithFormat(context, micDistance, "Mic\nDistance", AmpController.ValueFormat.CM));

        Parameter micPosition;
        if (index == 0) {
            micPosition = Parameter.sysLineoutM1MicPosition;
        } else {
            micPosition = Parameter.sysLineoutM2MicPosition;
        }
        micPositionView = replaceView(parent, micPositionView,
                amp.createSliderWithFormat(context, micPosition, "Mic\nPosition", AmpController.ValueFormat.CM));

        // Ambience pre-delay and level rows exist only on the Mk3; on other models those fields
        // stay null.
        if (amp.getModelSpec() == AmpModel2.KATANA_MK3) {
            Parameter ambiencePreDelay;
            Parameter ambienceLevel;
            if (index == 0) {
                ambiencePreDelay = Parameter.systemLineoutM1AmbiencePreDelay;
                ambienceLevel = Parameter.systemLineoutM1AmbienceLevel;
            } else {
                ambiencePreDelay = Parameter.systemLineoutM2AmbiencePreDelay;
                ambienceLevel = Parameter.systemLineoutM2AmbienceLevel;
            }
            ambiencePreDelayView = replaceView(parent, ambiencePreDelayView,
                    amp.createSlider(context, ambiencePreDelay, "Ambience\nPre-Delay"));
            ambienceLevelView = replaceView(parent, ambienceLevelView,
                    amp.createSlider(context, ambienceLevel, "Ambience\nLevel"));
        }

        DialogUtils.fitTitles(parent);
    }

    /**
     * Clears every row after the mode selector, then adds the per-source controls only when the
     * mode is 3 (Custom).
     */
    private void refreshAmbienceControls(Activity context, KatanaAmplifier amp, ViewGroup parent) {
        // Strip out the old views
        if (stageModeView != null) {
            int startIndex = parent.indexOfChild(stageModeView);
            parent.removeViews(startIndex + 1, parent.getChildCount() - startIndex - 1);
        }

        // Values 0 to 2 (Off, Mode 1, Mode 2) leave only the mode selector in the card.
        if (Parameter.systemStageFeelComMode.getValue() == 3) {
            parent.addView(amp.createSliderWithFormat(context, Parameter.systemStageFeel3EachGuitarPosition, "Guitar\nPosition", AmpController.ValueFormat.DEGREES));
            parent.addView(amp.createSliderWithFormat(context, Parameter.systemStageFeel3EachAudioPosition, "Audio\nPosition", AmpController.ValueFormat.DEGREES));
            parent.addView(amp.createStringSelector(context, Parameter.systemStageFeel3EachAmbienceType, "Ambience\nType", new String[] {
                    "Studio", "Stage"
            }));
            parent.addView(amp.createSliderWithFormat(context, Parameter.systemStageFeel3EachAmbienceLevel, "Ambience\nLevel", AmpController.ValueFormat.NUMBER));
        }

        DialogUtils.fitTitles(parent);
    }

    /**
     * Entry point: adds the preset bar, then chooses the cards by model. The amp is cast to
     * KatanaAmplifier, so this fragment must be given a Katana controller.
     */
    @Override
    protected void populateSettings(final Activity context, final AmpController amp, final ViewGroup layout) {
        final View container = LayoutInflater.from(context).inflate(R.layout.amp_presets, null);

        final Spinner spinner = (Spinner) container.findViewById(R.id.spinner);

        final KatanaAmplifier katanaAmp = (KatanaAmplifier) amp;
        container.findViewById(R.id.button_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name is read at click time, so it reflects the current spinner selection.
                String name = (String) spinner.getSelectedItem();
                // The placeholder is not a real preset name, so the input dialog opens with no
                // prefilled name.
                if (name.equals("<None>")) {
                    name = null;
                }
                DialogUtils.showTextInputDialog(context, "Save preset", "Preset name", name, null, new Consumer() {
                    @Override
                    public void accept(Object o) {
                        // The dialog hands back the entered name as an Object; it is saved under
                        // that name, and the spinner is rebuilt so the new preset appears and the
                        // matching entry is reselected.
                        String name = (String) o;
                        katanaAmp.saveSystemParams(context, name);
                        setupPresetSpinner(context, katanaAmp, container);
                        Toast.makeText(context, "Preset \"" + name + "\" saved", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });

        container.findViewById(R.id.button_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

                // Captured when the dialog opens, so the confirmed delete removes the preset that
                // was selected at that moment.
                final String name = (String) spinner.getSelectedItem();
                alertDialogBuilder
                        .setTitle("Delete preset '" + name + "'?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                katanaAmp.removeSystemParams(context, name);
                                // Rebuilds the spinner so the deleted name disappears and the
                                // selection falls back to a match or to the placeholder.
                                setupPresetSpinner(context, katanaAmp, container);
                                Toast.makeText(context, "Preset \"" + name + "\" deleted", Toast.LENGTH_LONG).show();
                            }
                        })
                        .setNegativeButton("No", null)
                        .show();
            }
        });

        // Fills the spinner before the preset bar is added to the layout, so the bar shows the
        // matching preset from the start.
        setupPresetSpinner(context, katanaAmp, container);

        layout.addView(container);

        // The GO gets only the fixed global EQ and stage feel cards; other models get line out,
        // power amp in (not on Mk1), colour EQ, power control (Artist models only) and GA-FC (Mk3
        // with system parameter support).
        if (katanaAmp.getModelSpec() == AmpModel2.KATANA_GO) {
            addGlobalEqCard(context, katanaAmp, layout);
            addStageFeelCard(context, katanaAmp, layout);
        } else {
            addLineOutCard(context, katanaAmp, layout);
            if (katanaAmp.getModelSpec() != AmpModel2.KATANA_MK1) {
                addPowerAmpInCard(context, katanaAmp, layout);
            }
            addGlobalEqColorCard(context, katanaAmp, layout);

            // Switches on the specific model rather than the model spec, since power control
            // applies only to the Artist variants.
            switch (amp.getModel()) {
                case KATANA_ARTIST_MK2:
                case KATANA_ARTIST_MK2_HEAD:
                case KATANA_ARTIST_MK3:
                case KATANA_ARTIST_MK3_HEAD:
                    addPowerControlCard(context, katanaAmp, layout);
                    break;
            }

            // The GA-FC card needs both a Mk3 spec and system parameter support; failing either
            // check leaves it out.
            if (katanaAmp.getModelSpec() == AmpModel2.KATANA_MK3 && katanaAmp.supportsSystemParams()) {
                addGaFcCard(context, katanaAmp, layout);
            }
        }
    }
}
