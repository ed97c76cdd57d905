/*
 * Defines a fixed catalogue of amp settings as static Parameter instances, each holding one
 * current integer value, a range from 0 to a maximum, and location data for up to four amp models.
 * Class initialisation builds the parameters array and runs the init methods that fill in MK1 ids,
 * MK2 sections, MK3 regions, GO groups, strides and maxima. It then indexes each instance by key
 * and by its id on each model. indexOfModel turns the location data into a model-specific id,
 * fromId and fromName look instances up again, and encode adds the model's base address before
 * handing a value to the codec. Views register through bindView and hear of changes only when
 * notifyChanged is called; setValue and the JSON helpers read and write the stored value directly.
 */
package com.melsatix.katana;

import android.view.View;

import com.melsatix.common.AmpControl;
import com.melsatix.common.AmpModel2;
import com.melsatix.common.ChannelRange;
import com.melsatix.common.SysexCodec;
import com.melsatix.common.ValueChangeListener;
import com.melsatix.common.DataType;
import com.melsatix.common.ViewRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance carries up to four independent locations, one per model: mk1Address; section plus
 * offset; region plus regionOffset; and group plus groupOffset. indexOfModel picks one of them, so
 * a parameter can exist on some models and not on others. For example, sysEqLowCut has an MK1 id,
 * a section and a group but no region, so it is indexed for three models and left out of mk3ById.
 */
public class Parameter implements AmpControl {
    /**
     * Raw MK1 id, used unpacked by both indexOfModel and encode. The constructor sets -1, which
     * becomes the MK1 result of indexOfModel and keeps the instance out of mk1ById; only initIds
     * replaces it.
     */
    private int mk1Address;
    /**
     * Block used for KATANA_MK2. Null, the default, makes indexOfModel return -1 for that model,
     * which is how a parameter such as systemTunerPitch stays off MK2.
     */
    private Section section;
    /**
     * Slot inside section. It is added after the section start has gone through packInt and before
     * pack7Bit runs. The init code keeps it below the section's length: SYSTEM has 46 slots and
     * the largest SYSTEM offset used is 45.
     */
    private int offset;
    /**
     * Block used for KATANA_GO; null means the parameter has no GO id and is skipped when goById
     * is filled.
     */
    private Group group;
    /**
     * Slot inside group, combined with the packed group start in the same way that offset is
     * combined with the section start.
     */
    private int groupOffset;
    /**
     * Stays 0 for any parameter that initStrides does not name.
     */
    private int stride;
    /**
     * Name given to the constructor. It is the key in byName, the property name written by
     * writeJson and the property read by matchesJson, so changing it changes what stored JSON is
     * matched against.
     */
    private String key;
    /**
     * Block used for KATANA_MK3; null yields -1 from indexOfModel for that model.
     */
    private Region region;
    /**
     * Slot inside region. Within one region the init code keeps these distinct: LINEOUT_COM holds
     * sysLineoutCustomSelect at 0, sysLineOutMode at 1 and sysLineoutCustomSw at 2.
     */
    private int regionOffset;
    /**
     * Lower bound reported by getMinValue. The constructor sets 0 and none of the init methods
     * change it, so each range here runs from 0 up to maximum.
     */
    private int minimum;
    /**
     * Upper bound reported by getMaxValue. It is 100 from the constructor unless initMaxValues
     * assigns another value, for example 40 for sysEqLowGain or 120 for the stage-feel positions.
     */
    private int maximum;
    /**
     * There is one value per parameter instance. The instances are static, so the process holds a
     * single value per parameter, shared across all amp models. It changes only through
     * setValue.
     */
    private int value;

    /**
     * Raw list of the view bindings for this instance alone. bindView hands it to ViewRegistry to
     * add to, and notifyChanged hands the same list back, so each parameter notifies only the
     * views bound to it.
     */
    private ArrayList listeners;
    /**
     * Turns an address and a value into bytes in encode, and supplies the byte count in getLength.
     * Every instance starts with INTEGER_1x7.
     */
    protected DataType codec;

    /**
     * Filled in the static block from the key of each entry in parameters. If two entries shared a
     * key, the later one in array order would replace the earlier. allParams returns this map's
     * values.
     */
    private static final Map<String, Parameter> byName;
    /**
     * This map and the three below map the id produced by indexOfModel back to its parameter, one
     * map per model, for fromId. Only ids other than -1 are stored. If two entries produced the
     * same id on one model, the later one in array order would win.
     */
    private static final Map<Integer, Parameter> goById;
    private static final Map<Integer, Parameter> mk1ById;
    private static final Map<Integer, Parameter> mk2ById;
    private static final Map<Integer, Parameter> mk3ById;
    /**
     * Static field initialisers run in source order before the static block below. Every instance
     * declared from here on therefore already exists when parameters is built and the init methods
     * assign their fields. The lookup maps are still unassigned while these constructors run.
     */
    public static Parameter sysLedStateFx1 = new Parameter("PRM_SYS_LED_STATE_FX1");
    public static Parameter sysLedStateFx2 = new Parameter("PRM_SYS_LED_STATE_FX2");
    public static Parameter sysLedStateFx3 = new Parameter("PRM_SYS_LED_STATE_FX3");
    public static Parameter sysLineOutMode = new Parameter("PRM_SYS_LINE_OUT_MODE");
    public static Parameter sysCabinetResonance = new Parameter("PRM_SYS_CABINET_RESONANCE");
    public static Parameter sysEqSw = new Parameter("PRM_SYS_EQ_SW");
    public static Parameter sysEqLowCut = new Parameter("PRM_SYS_EQ_LOW_CUT");
    public static Parameter sysEqLowGain = new Parameter("PRM_SYS_EQ_LOW_GAIN");
    public static Parameter sysEqLowmidFreq = new Parameter("PRM_SYS_EQ_LOWMID_FREQ");
    public static Parameter sysEqLowmidQ = new Parameter("PRM_SYS_EQ_LOWMID_Q");
    public static Parameter sysEqLowmidGain = new Parameter("PRM_SYS_EQ_LOWMID_GAIN");
    public static Parameter sysEqHighmidFreq = new Parameter("PRM_SYS_EQ_HIGHMID_FREQ");
    public static Parameter sysEqHighmidQ = new Parameter("PRM_SYS_EQ_HIGHMID_Q");
    public static Parameter sysEqHighmidGain = new Parameter("PRM_SYS_EQ_HIGHMID_GAIN");
    public static Parameter sysEqHighGain = new Parameter("PRM_SYS_EQ_HIGH_GAIN");
    public static Parameter sysEqHighCut = new Parameter("PRM_SYS_EQ_HIGH_CUT");
    public static Parameter sysEqLevel = new Parameter("PRM_SYS_EQ_LEVEL");
    public static Parameter sysEqPosition = new Parameter("PRM_SYS_EQ_POSITION");
    public static Parameter sysEqType = new Parameter("PRM_SYS_EQ_TYPE");
    public static Parameter sysEqGeqBand1 = new Parameter("PRM_SYS_EQ_GEQ_BAND1");
    public static Parameter sysEqGeqBand2 = new Parameter("PRM_SYS_EQ_GEQ_BAND2");
    public static Parameter sysEqGeqBand3 = new Parameter("PRM_SYS_EQ_GEQ_BAND3");
    public static Parameter sysEqGeqBand4 = new Parameter("PRM_SYS_EQ_GEQ_BAND4");
    public static Parameter sysEqGeqBand5 = new Parameter("PRM_SYS_EQ_GEQ_BAND5");
    public static Parameter sysEqGeqBand6 = new Parameter("PRM_SYS_EQ_GEQ_BAND6");
    public static Parameter sysEqGeqBand7 = new Parameter("PRM_SYS_EQ_GEQ_BAND7");
    public static Parameter sysEqGeqBand8 = new Parameter("PRM_SYS_EQ_GEQ_BAND8");
    public static Parameter sysEqGeqBand9 = new Parameter("PRM_SYS_EQ_GEQ_BAND9");
    public static Parameter sysEqGeqBand10 = new Parameter("PRM_SYS_EQ_GEQ_BAND10");
    public static Parameter sysEqGeqLevel = new Parameter("PRM_SYS_EQ_GEQ_LEVEL");
    public static Parameter sysUsbInputLevel = new Parameter("PRM_SYS_USB_INPUT_LEVEL");
    public static Parameter sysUsbOutLev = new Parameter("PRM_SYS_USB_OUT_LEV");
    public static Parameter sysUsbMixLev = new Parameter("PRM_SYS_USB_MIX_LEV");
    public static Parameter sysUsbLoopback = new Parameter("PRM_SYS_USB_LOOPBACK");
    public static Parameter sysUsb2OutLev = new Parameter("PRM_SYS_USB_2_OUT_LEV");
    public static Parameter sysUsbInOutMode = new Parameter("PRM_SYS_USB_IN_OUT_MODE");
    public static Parameter sysUsbDirMonitor = new Parameter("PRM_SYS_USB_DIR_MONITOR");
    public static Parameter sysUsbDirMonitorCmd = new Parameter("PRM_SYS_USB_DIR_MONITOR_CMD");
    public static Parameter sysExpandMode = new Parameter("PRM_SYS_EXPAND_MODE");
    public static Parameter sysPwrCabEqType = new Parameter("PRM_SYS_PWR_CAB_EQ_TYPE");
    public static Parameter sysPwrCabEqFreq = new Parameter("PRM_SYS_PWR_CAB_EQ_FREQ");
    public static Parameter sysPwrCabEqLevel = new Parameter("PRM_SYS_PWR_CAB_EQ_LEVEL");
    public static Parameter sysGlobalEqSelect = new Parameter("PRM_SYS_GLOBAL_EQ_SELECT");
    public static Parameter sysHalfPowerAdjust = new Parameter("PRM_SYS_HALF_POWER_ADJUST");
    public static Parameter sysEqGrnType = new Parameter("PRM_SYS_EQ_GRN_TYPE");
    public static Parameter sysEqGrnPosition = new Parameter("PRM_SYS_EQ_GRN_POSITION");
    public static Parameter sysEqGrnPeqLowCut = new Parameter("PRM_SYS_EQ_GRN_PEQ_LOW_CUT");
    public static Parameter sysEqGrnPeqLowGain = new Parameter("PRM_SYS_EQ_GRN_PEQ_LOW_GAIN");
    public static Parameter sysEqGrnPeqLowmidFreq = new Parameter("PRM_SYS_EQ_GRN_PEQ_LOWMID_FREQ");
    public static Parameter sysEqGrnPeqLowmidQ = new Parameter("PRM_SYS_EQ_GRN_PEQ_LOWMID_Q");
    public static Parameter sysEqGrnPeqLowmidGain = new Parameter("PRM_SYS_EQ_GRN_PEQ_LOWMID_GAIN");
    public static Parameter sysEqGrnPeqHighmidFreq = new Parameter("PRM_SYS_EQ_GRN_PEQ_HIGHMID_FREQ");
    public static Parameter sysEqGrnPeqHighmidQ = new Parameter("PRM_SYS_EQ_GRN_PEQ_HIGHMID_Q");
    public static Parameter sysEqGrnPeqHighmidGain = new Parameter("PRM_SYS_EQ_GRN_PEQ_HIGHMID_GAIN");
    public static Parameter sysEqGrnPeqHighGain = new Parameter("PRM_SYS_EQ_GRN_PEQ_HIGH_GAIN");
    public static Parameter sysEqGrnPeqHighCut = new Parameter("PRM_SYS_EQ_GRN_PEQ_HIGH_CUT");
    public static Parameter sysEqGrnPeqLevel = new Parameter("PRM_SYS_EQ_GRN_PEQ_LEVEL");
    public static Parameter sysEqGrnGeqBand1 = new Parameter("PRM_SYS_EQ_GRN_GEQ_BAND1");
    public static Parameter sysEqGrnGeqBand2 = new Parameter("PRM_SYS_EQ_GRN_GEQ_BAND2");
    public static Parameter sysEqGrnGeqBand3 = new Parameter("PRM_SYS_EQ_GRN_GEQ_BAND3");
    public static Parameter sysEqGrnGeqBand4 = new Parameter("PRM_SYS_EQ_GRN_GEQ_BAND4");
    public static Parameter sysEqGrnGeqBand5 = new Parameter("PRM_SYS_EQ_GRN_GEQ_BAND5");
    public static Parameter sysEqGrnGeqBand6 = new Parameter("PRM_SYS_EQ_GRN_GEQ_BAND6");
    public static Parameter sysEqGrnGeqBand7 = new Parameter("PRM_SYS_EQ_GRN_GEQ_BAND7");
    public static Parameter sysEqGrnGeqBand8 = new Parameter("PRM_SYS_EQ_GRN_GEQ_BAND8");
    public static Parameter sysEqGrnGeqBand9 = new Parameter("PRM_SYS_EQ_GRN_GEQ_BAND9");
    public static Parameter sysEqGrnGeqBand10 = new Parameter("PRM_SYS_EQ_GRN_GEQ_BAND10");
    public static Parameter sysEqGrnGeqLevel = new Parameter("PRM_SYS_EQ_GRN_GEQ_LEVEL");
    public static Parameter sysEqRedType = new Parameter("PRM_SYS_EQ_RED_TYPE");
    public static Parameter sysEqRedPosition = new Parameter("PRM_SYS_EQ_RED_POSITION");
    public static Parameter sysEqRedPeqLowCut = new Parameter("PRM_SYS_EQ_RED_PEQ_LOW_CUT");
    public static Parameter sysEqRedPeqLowGain = new Parameter("PRM_SYS_EQ_RED_PEQ_LOW_GAIN");
    public static Parameter sysEqRedPeqLowmidFreq = new Parameter("PRM_SYS_EQ_RED_PEQ_LOWMID_FREQ");
    public static Parameter sysEqRedPeqLowmidQ = new Parameter("PRM_SYS_EQ_RED_PEQ_LOWMID_Q");
    public static Parameter sysEqRedPeqLowmidGain = new Parameter("PRM_SYS_EQ_RED_PEQ_LOWMID_GAIN");
    public static Parameter sysEqRedPeqHighmidFreq = new Parameter("PRM_SYS_EQ_RED_PEQ_HIGHMID_FREQ");
    public static Parameter sysEqRedPeqHighmidQ = new Parameter("PRM_SYS_EQ_RED_PEQ_HIGHMID_Q");
    public static Parameter sysEqRedPeqHighmidGain = new Parameter("PRM_SYS_EQ_RED_PEQ_HIGHMID_GAIN");
    public static Parameter sysEqRedPeqHighGain = new Parameter("PRM_SYS_EQ_RED_PEQ_HIGH_GAIN");
    public static Parameter sysEqRedPeqHighCut = new Parameter("PRM_SYS_EQ_RED_PEQ_HIGH_CUT");
    public static Parameter sysEqRedPeqLevel = new Parameter("PRM_SYS_EQ_RED_PEQ_LEVEL");
    public static Parameter sysEqRedGeqBand1 = new Parameter("PRM_SYS_EQ_RED_GEQ_BAND1");
    public static Parameter sysEqRedGeqBand2 = new Parameter("PRM_SYS_EQ_RED_GEQ_BAND2");
    public static Parameter sysEqRedGeqBand3 = new Parameter("PRM_SYS_EQ_RED_GEQ_BAND3");
    public static Parameter sysEqRedGeqBand4 = new Parameter("PRM_SYS_EQ_RED_GEQ_BAND4");
    public static Parameter sysEqRedGeqBand5 = new Parameter("PRM_SYS_EQ_RED_GEQ_BAND5");
    public static Parameter sysEqRedGeqBand6 = new Parameter("PRM_SYS_EQ_RED_GEQ_BAND6");
    public static Parameter sysEqRedGeqBand7 = new Parameter("PRM_SYS_EQ_RED_GEQ_BAND7");
    public static Parameter sysEqRedGeqBand8 = new Parameter("PRM_SYS_EQ_RED_GEQ_BAND8");
    public static Parameter sysEqRedGeqBand9 = new Parameter("PRM_SYS_EQ_RED_GEQ_BAND9");
    public static Parameter sysEqRedGeqBand10 = new Parameter("PRM_SYS_EQ_RED_GEQ_BAND10");
    public static Parameter sysEqRedGeqLevel = new Parameter("PRM_SYS_EQ_RED_GEQ_LEVEL");
    public static Parameter sysEqYelType = new Parameter("PRM_SYS_EQ_YEL_TYPE");
    public static Parameter sysEqYelPosition = new Parameter("PRM_SYS_EQ_YEL_POSITION");
    public static Parameter sysEqYelPeqLowCut = new Parameter("PRM_SYS_EQ_YEL_PEQ_LOW_CUT");
    public static Parameter sysEqYelPeqLowGain = new Parameter("PRM_SYS_EQ_YEL_PEQ_LOW_GAIN");
    public static Parameter sysEqYelPeqLowmidFreq = new Parameter("PRM_SYS_EQ_YEL_PEQ_LOWMID_FREQ");
    public static Parameter sysEqYelPeqLowmidQ = new Parameter("PRM_SYS_EQ_YEL_PEQ_LOWMID_Q");
    public static Parameter sysEqYelPeqLowmidGain = new Parameter("PRM_SYS_EQ_YEL_PEQ_LOWMID_GAIN");
    public static Parameter sysEqYelPeqHighmidFreq = new Parameter("PRM_SYS_EQ_YEL_PEQ_HIGHMID_FREQ");
    public static Parameter sysEqYelPeqHighmidQ = new Parameter("PRM_SYS_EQ_YEL_PEQ_HIGHMID_Q");
    public static Parameter sysEqYelPeqHighmidGain = new Parameter("PRM_SYS_EQ_YEL_PEQ_HIGHMID_GAIN");
    public static Parameter sysEqYelPeqHighGain = new Parameter("PRM_SYS_EQ_YEL_PEQ_HIGH_GAIN");
    public static Parameter sysEqYelPeqHighCut = new Parameter("PRM_SYS_EQ_YEL_PEQ_HIGH_CUT");
    public static Parameter sysEqYelPeqLevel = new Parameter("PRM_SYS_EQ_YEL_PEQ_LEVEL");
    public static Parameter sysEqYelGeqBand1 = new Parameter("PRM_SYS_EQ_YEL_GEQ_BAND1");
    public static Parameter sysEqYelGeqBand2 = new Parameter("PRM_SYS_EQ_YEL_GEQ_BAND2");
    public static Parameter sysEqYelGeqBand3 = new Parameter("PRM_SYS_EQ_YEL_GEQ_BAND3");
    public static Parameter sysEqYelGeqBand4 = new Parameter("PRM_SYS_EQ_YEL_GEQ_BAND4");
    public static Parameter sysEqYelGeqBand5 = new Parameter("PRM_SYS_EQ_YEL_GEQ_BAND5");
    public static Parameter sysEqYelGeqBand6 = new Parameter("PRM_SYS_EQ_YEL_GEQ_BAND6");
    public static Parameter sysEqYelGeqBand7 = new Parameter("PRM_SYS_EQ_YEL_GEQ_BAND7");
    public static Parameter sysEqYelGeqBand8 = new Parameter("PRM_SYS_EQ_YEL_GEQ_BAND8");
    public static Parameter sysEqYelGeqBand9 = new Parameter("PRM_SYS_EQ_YEL_GEQ_BAND9");
    public static Parameter sysEqYelGeqBand10 = new Parameter("PRM_SYS_EQ_YEL_GEQ_BAND10");
    public static Parameter sysEqYelGeqLevel = new Parameter("PRM_SYS_EQ_YEL_GEQ_LEVEL");
    public static Parameter sysLineoutCustomSw = new Parameter("PRM_SYS_LINEOUT_CUSTOM_SW");
    public static Parameter sysLineoutCustomSelect = new Parameter("PRM_SYS_LINEOUT_CUSTOM_SELECT");
    public static Parameter sysLineoutM1MicType = new Parameter("PRM_SYS_LINEOUT_M1_MIC_TYPE");
    public static Parameter sysLineoutM1MicDistance = new Parameter("PRM_SYS_LINEOUT_M1_MIC_DISTANCE");
    public static Parameter sysLineoutM1MicPosition = new Parameter("PRM_SYS_LINEOUT_M1_MIC_POSITION");
    public static Parameter sysLineoutM2MicType = new Parameter("PRM_SYS_LINEOUT_M2_MIC_TYPE");
    public static Parameter sysLineoutM2MicDistance = new Parameter("PRM_SYS_LINEOUT_M2_MIC_DISTANCE");
    public static Parameter sysLineoutM2MicPosition = new Parameter("PRM_SYS_LINEOUT_M2_MIC_POSITION");
    public static Parameter systemLineoutM1AmbiencePreDelay = new Parameter("PRMID_SYSTEM_LINEOUT_M1_AMBIENCE_PRE_DELAY");
    public static Parameter systemLineoutM1AmbienceLevel = new Parameter("PRMID_SYSTEM_LINEOUT_M1_AMBIENCE_LEVEL");
    public static Parameter systemLineoutM2AmbiencePreDelay = new Parameter("PRMID_SYSTEM_LINEOUT_M2_AMBIENCE_PRE_DELAY");
    public static Parameter systemLineoutM2AmbienceLevel = new Parameter("PRMID_SYSTEM_LINEOUT_M2_AMBIENCE_LEVEL");
    public static Parameter sysGafcSw1Function = new Parameter("PRM_SYS_GAFC_SW1_FUNCTION");
    public static Parameter sysGafcSw2Function = new Parameter("PRM_SYS_GAFC_SW2_FUNCTION");
    public static Parameter sysGafcSw3Function = new Parameter("PRM_SYS_GAFC_SW3_FUNCTION");
    public static Parameter sysGafcSw4Function = new Parameter("PRM_SYS_GAFC_SW4_FUNCTION");
    public static Parameter sysGafcPanelFunction = new Parameter("PRM_SYS_GAFC_PANEL_FUNCTION");
    public static Parameter systemTunerPitch = new Parameter("PRMID_SYSTEM_TUNER_PITCH");
    public static Parameter systemTunerVolume = new Parameter("PRMID_SYSTEM_TUNER_VOLUME");
    public static Parameter systemStageFeelComMode = new Parameter("PRMID_SYSTEM_STAGE_FEEL_COM_MODE");
    public static Parameter systemStageFeel1EachGuitarPosition = new Parameter("PRMID_SYSTEM_STAGE_FEEL_1_EACH_GUITAR_POSITION");
    public static Parameter systemStageFeel1EachAudioPosition = new Parameter("PRMID_SYSTEM_STAGE_FEEL_1_EACH_AUDIO_POSITION");
    public static Parameter systemStageFeel1EachAmbienceType = new Parameter("PRMID_SYSTEM_STAGE_FEEL_1_EACH_AMBIENCE_TYPE");
    public static Parameter systemStageFeel1EachAmbienceLevel = new Parameter("PRMID_SYSTEM_STAGE_FEEL_1_EACH_AMBIENCE_LEVEL");
    public static Parameter systemStageFeel2EachGuitarPosition = new Parameter("PRMID_SYSTEM_STAGE_FEEL_2_EACH_GUITAR_POSITION");
    public static Parameter systemStageFeel2EachAudioPosition = new Parameter("PRMID_SYSTEM_STAGE_FEEL_2_EACH_AUDIO_POSITION");
    public static Parameter systemStageFeel2EachAmbienceType = new Parameter("PRMID_SYSTEM_STAGE_FEEL_2_EACH_AMBIENCE_TYPE");
    public static Parameter systemStageFeel2EachAmbienceLevel = new Parameter("PRMID_SYSTEM_STAGE_FEEL_2_EACH_AMBIENCE_LEVEL");
    public static Parameter systemStageFeel3EachGuitarPosition = new Parameter("PRMID_SYSTEM_STAGE_FEEL_3_EACH_GUITAR_POSITION");
    public static Parameter systemStageFeel3EachAudioPosition = new Parameter("PRMID_SYSTEM_STAGE_FEEL_3_EACH_AUDIO_POSITION");
    public static Parameter systemStageFeel3EachAmbienceType = new Parameter("PRMID_SYSTEM_STAGE_FEEL_3_EACH_AMBIENCE_TYPE");
    public static Parameter systemStageFeel3EachAmbienceLevel = new Parameter("PRMID_SYSTEM_STAGE_FEEL_3_EACH_AMBIENCE_LEVEL");
    public static Parameter systemUsbSettingUsbInputLevel = new Parameter("PRMID_SYSTEM_USB_SETTING_USB_INPUT_LEVEL");
    public static Parameter systemUsbSettingUsbOutputLevel = new Parameter("PRMID_SYSTEM_USB_SETTING_USB_OUTPUT_LEVEL");
    public static Parameter systemUsbSettingLoopBack = new Parameter("PRMID_SYSTEM_USB_SETTING_LOOP_BACK");
    public static Parameter systemBtCommunicationStatus = new Parameter("PRMID_SYSTEM_BT_COMMUNICATION_STATUS");
    public static Parameter systemDisplayScreenSaverTimer = new Parameter("PRMID_SYSTEM_DISPLAY_SCREEN_SAVER_TIMER");
    public static Parameter systemDisplayContrast = new Parameter("PRMID_SYSTEM_DISPLAY_CONTRAST");
    public static Parameter systemWlctrlEv1wlExp = new Parameter("PRMID_SYSTEM_WLCTRL_EV1WL_EXP");
    public static Parameter systemWlctrlBassEv1wlAssignCtl1Fs1wlL = new Parameter("PRMID_SYSTEM_WLCTRL_BASS_EV1WL_ASSIGN_CTL1_FS1WL_L");
    public static Parameter systemWlctrlBassEv1wlAssignCtl2Fs1wlC = new Parameter("PRMID_SYSTEM_WLCTRL_BASS_EV1WL_ASSIGN_CTL2_FS1WL_C");
    public static Parameter systemWlctrlFs1wlAssignR = new Parameter("PRMID_SYSTEM_WLCTRL_FS1WL_ASSIGN_R");
    public static Parameter systemWlctrlFs1wlAssignCtl1 = new Parameter("PRMID_SYSTEM_WLCTRL_FS1WL_ASSIGN_CTL1");
    public static Parameter systemWlctrlFs1wlAssignCtl2 = new Parameter("PRMID_SYSTEM_WLCTRL_FS1WL_ASSIGN_CTL2");
    public static Parameter systemPlayModeSelect = new Parameter("PRMID_SYSTEM_PLAY_MODE_SELECT");
    /**
     * Array of the declared instances, filled in the static block. Its order is the order in which
     * the lookup maps are filled, which decides the winner if two entries share a key or an id.
     */
    public static Parameter[] parameters;

    static {
        // Built first because the indexing loop below walks this array. An instance declared above
        // but left out here would still exist as a field, yet fromId, fromName and allParams could
        // not reach it.
        parameters = new Parameter[] {
            sysLedStateFx1,
            sysLedStateFx2,
            sysLedStateFx3,
            sysLineOutMode,
            sysCabinetResonance,
            sysEqSw,
            sysEqLowCut,
            sysEqLowGain,
            sysEqLowmidFreq,
            sysEqLowmidQ,
            sysEqLowmidGain,
            sysEqHighmidFreq,
            sysEqHighmidQ,
            sysEqHighmidGain,
            sysEqHighGain,
            sysEqHighCut,
            sysEqLevel,
            sysEqPosition,
            sysEqType,
            sysEqGeqBand1,
            sysEqGeqBand2,
            sysEqGeqBand3,
            sysEqGeqBand4,
            sysEqGeqBand5,
            sysEqGeqBand6,
            sysEqGeqBand7,
            sysEqGeqBand8,
            sysEqGeqBand9,
            sysEqGeqBand10,
            sysEqGeqLevel,
            sysUsbInputLevel,
            sysUsbOutLev,
            sysUsbMixLev,
            sysUsbLoopback,
            sysUsb2OutLev,
            sysUsbInOutMode,
            sysUsbDirMonitor,
            sysUsbDirMonitorCmd,
            sysExpandMode,
            sysPwrCabEqType,
            sysPwrCabEqFreq,
            sysPwrCabEqLevel,
            sysGlobalEqSelect,
            sysHalfPowerAdjust,
            sysEqGrnType,
            sysEqGrnPosition,
            sysEqGrnPeqLowCut,
            sysEqGrnPeqLowGain,
            sysEqGrnPeqLowmidFreq,
            sysEqGrnPeqLowmidQ,
            sysEqGrnPeqLowmidGain,
            sysEqGrnPeqHighmidFreq,
            sysEqGrnPeqHighmidQ,
            sysEqGrnPeqHighmidGain,
            sysEqGrnPeqHighGain,
            sysEqGrnPeqHighCut,
            sysEqGrnPeqLevel,
            sysEqGrnGeqBand1,
            sysEqGrnGeqBand2,
            sysEqGrnGeqBand3,
            sysEqGrnGeqBand4,
            sysEqGrnGeqBand5,
            sysEqGrnGeqBand6,
            sysEqGrnGeqBand7,
            sysEqGrnGeqBand8,
            sysEqGrnGeqBand9,
            sysEqGrnGeqBand10,
            sysEqGrnGeqLevel,
            sysEqRedType,
            sysEqRedPosition,
            sysEqRedPeqLowCut,
            sysEqRedPeqLowGain,
            sysEqRedPeqLowmidFreq,
            sysEqRedPeqLowmidQ,
            sysEqRedPeqLowmidGain,
            sysEqRedPeqHighmidFreq,
            sysEqRedPeqHighmidQ,
            sysEqRedPeqHighmidGain,
            sysEqRedPeqHighGain,
            sysEqRedPeqHighCut,
            sysEqRedPeqLevel,
            sysEqRedGeqBand1,
            sysEqRedGeqBand2,
            sysEqRedGeqBand3,
            sysEqRedGeqBand4,
            sysEqRedGeqBand5,
            sysEqRedGeqBand6,
            sysEqRedGeqBand7,
            sysEqRedGeqBand8,
            sysEqRedGeqBand9,
            sysEqRedGeqBand10,
            sysEqRedGeqLevel,
            sysEqYelType,
            sysEqYelPosition,
            sysEqYelPeqLowCut,
            sysEqYelPeqLowGain,
            sysEqYelPeqLowmidFreq,
            sysEqYelPeqLowmidQ,
            sysEqYelPeqLowmidGain,
            sysEqYelPeqHighmidFreq,
            sysEqYelPeqHighmidQ,
            sysEqYelPeqHighmidGain,
            sysEqYelPeqHighGain,
            sysEqYelPeqHighCut,
            sysEqYelPeqLevel,
            sysEqYelGeqBand1,
            sysEqYelGeqBand2,
            sysEqYelGeqBand3,
            sysEqYelGeqBand4,
            sysEqYelGeqBand5,
            sysEqYelGeqBand6,
            sysEqYelGeqBand7,
            sysEqYelGeqBand8,
            sysEqYelGeqBand9,
            sysEqYelGeqBand10,
            sysEqYelGeqLevel,
            sysLineoutCustomSw,
            sysLineoutCustomSelect,
            sysLineoutM1MicType,
            sysLineoutM1MicDistance,
            sysLineoutM1MicPosition,
            sysLineoutM2MicType,
            sysLineoutM2MicDistance,
            sysLineoutM2MicPosition,
            systemLineoutM1AmbiencePreDelay,
            systemLineoutM1AmbienceLevel,
            systemLineoutM2AmbiencePreDelay,
            systemLineoutM2AmbienceLevel,
            sysGafcSw1Function,
            sysGafcSw2Function,
            sysGafcSw3Function,
            sysGafcSw4Function,
            sysGafcPanelFunction,
            systemTunerPitch,
            systemTunerVolume,
            systemStageFeelComMode,
            systemStageFeel1EachGuitarPosition,
            systemStageFeel1EachAudioPosition,
            systemStageFeel1EachAmbienceType,
            systemStageFeel1EachAmbienceLevel,
            systemStageFeel2EachGuitarPosition,
            systemStageFeel2EachAudioPosition,
            systemStageFeel2EachAmbienceType,
            systemStageFeel2EachAmbienceLevel,
            systemStageFeel3EachGuitarPosition,
            systemStageFeel3EachAudioPosition,
            systemStageFeel3EachAmbienceType,
            systemStageFeel3EachAmbienceLevel,
            systemUsbSettingUsbInputLevel,
            systemUsbSettingUsbOutputLevel,
            systemUsbSettingLoopBack,
            systemBtCommunicationStatus,
            systemDisplayScreenSaverTimer,
            systemDisplayContrast,
            systemWlctrlEv1wlExp,
            systemWlctrlBassEv1wlAssignCtl1Fs1wlL,
            systemWlctrlBassEv1wlAssignCtl2Fs1wlC,
            systemWlctrlFs1wlAssignR,
            systemWlctrlFs1wlAssignCtl1,
            systemWlctrlFs1wlAssignCtl2,
            systemPlayModeSelect
        };
        // These calls must run before the maps are filled below, because indexOfModel reads
        // mk1Address, section, region and group. Each init method writes its own fields, so their
        // order among themselves does not matter.
        initIds();
        initSections();
        initRegions();
        initGroups();
        initStrides();
        initMaxValues();
        initReserved();
        // The maps are created only after the init methods have run. Each static final map must be
        // assigned exactly once in this block.
        mk1ById = new HashMap<>();
        mk2ById = new HashMap<>();
        mk3ById = new HashMap<>();
        goById = new HashMap<>();
        byName = new HashMap<>();
        // Index every parameter by its key and by its address on each model.
        for (Parameter parameter : parameters) {
            byName.put(parameter.key, parameter);
            // For MK1 the id is mk1Address unpacked, so only parameters given an id in initIds
            // pass the check below.
            int mk1Id = parameter.indexOfModel(AmpModel2.KATANA_MK1);
            // -1 is the shared marker for "no id on this model", so it is never stored as a key in
            // any of the four maps.
            if (mk1Id != -1) {
                mk1ById.put(mk1Id, parameter);
            }
            // For MK2 the id comes from section and offset. sysUsbInOutMode has only a section, so
            // this is the only id map that holds it.
            int mk2Id = parameter.indexOfModel(AmpModel2.KATANA_MK2);
            if (mk2Id != -1) {
                mk2ById.put(mk2Id, parameter);
            }
            // For MK3 the id comes from region and regionOffset. systemLineoutM1AmbiencePreDelay
            // has only a region, so mk3ById is its only id entry.
            int mk3Id = parameter.indexOfModel(AmpModel2.KATANA_MK3);
            if (mk3Id != -1) {
                mk3ById.put(mk3Id, parameter);
            }
            // For GO the id comes from group and groupOffset. systemTunerPitch has only a group,
            // so it can be found only through goById and byName.
            int goId = parameter.indexOfModel(AmpModel2.KATANA_GO);
            if (goId != -1) {
                goById.put(goId, parameter);
            }
        }
    }

    /**
     * Private, so instances are created only inside this class. All location fields besides
     * mk1Address keep their Java defaults: null for the blocks and 0 for the offsets. That leaves
     * the parameter absent on MK2, MK3 and GO until an init method assigns a block.
     */
    private Parameter(String key) {
        this.listeners = new ArrayList();
        this.key = key;
        this.mk1Address = -1;
        this.codec = DataType.INTEGER_1x7;
        this.stride = 0;
        this.minimum = 0;
        // Default range 0 to 100, kept by any parameter that initMaxValues does not name, such as
        // sysEqLowCut.
        this.maximum = 100;
    }

    /**
     * Start that encode adds to the id from indexOfModel to form the full address. MK2 adds 0, so
     * its full address equals the packed id.
     */
    static int getBaseAddress(AmpModel2 model) {
        switch (model) {
            case KATANA_MK1:
                return 1024;
            case KATANA_MK2:
                return 0;
            case KATANA_MK3:
            case KATANA_GO:
                // MK3 and GO share one base. Their ids still differ because they come from
                // different tables: regions for MK3 and groups for GO.
                return 268435456;
            default:
                // Any model outside these four gets -1 here, and getMaxAddress also returns -1, so
                // isInRange then accepts only the address -1.
                return -1;
        }
    }

    /**
     * Inclusive upper bound, paired with getBaseAddress in isInRange.
     */
    static int getMaxAddress(AmpModel2 model) {
        switch (model) {
            case KATANA_MK1:
                return 1098;
            case KATANA_MK2:
                return 282;
            case KATANA_MK3:
                return 268444166;
            case KATANA_GO:
                return 268513281;
            default:
                return -1;
        }
    }

    /**
     * Returns the values view of byName rather than a copy. Its iteration order is that of the
     * HashMap, not the order of parameters.
     */
    static Collection<Parameter> allParams() {
        return byName.values();
    }

    /**
     * Both bounds are inclusive. For MK1 the range is 1024 to 1098, so 1074 is accepted while 1023
     * and 1099 are not.
     */
    static boolean isInRange(int address, AmpModel2 model) {
        return address >= getBaseAddress(model) && address <= getMaxAddress(model);
    }

    /**
     * Gives a non-zero stride to the parameters named here; the rest keep 0 from the constructor.
     * The values are set one by one and do not follow the group, section or region layout.
     */
    private static void initStrides() {
        sysEqLowmidFreq.stride = 13;
        sysEqLowmidQ.stride = 1;
        sysEqHighmidFreq.stride = 23;
        sysEqHighmidQ.stride = 1;
        sysEqHighCut.stride = 14;
        sysEqPosition.stride = 1;
        sysUsbOutLev.stride = 50;
        sysUsbMixLev.stride = 25;
        sysUsb2OutLev.stride = 50;
        sysUsbDirMonitor.stride = 1;
        sysPwrCabEqFreq.stride = 1;
        sysHalfPowerAdjust.stride = 4;
        sysEqGrnPosition.stride = 1;
        sysEqGrnPeqLowCut.stride = 4;
        sysEqGrnPeqLowmidFreq.stride = 12;
        sysEqGrnPeqLowmidQ.stride = 2;
        sysEqGrnPeqHighmidFreq.stride = 23;
        sysEqGrnPeqHighmidQ.stride = 1;
        sysEqGrnPeqHighCut.stride = 14;
        sysEqRedPosition.stride = 1;
        sysEqRedPeqLowCut.stride = 4;
        sysEqRedPeqLowmidFreq.stride = 12;
        sysEqRedPeqLowmidQ.stride = 2;
        sysEqRedPeqHighmidFreq.stride = 23;
        sysEqRedPeqHighmidQ.stride = 1;
        sysEqRedPeqHighCut.stride = 14;
        sysEqYelPosition.stride = 1;
        sysEqYelPeqLowCut.stride = 4;
        sysEqYelPeqLowmidFreq.stride = 12;
        sysEqYelPeqLowmidQ.stride = 2;
        sysEqYelPeqHighmidFreq.stride = 23;
        sysEqYelPeqHighmidQ.stride = 1;
        sysEqYelPeqHighCut.stride = 14;
        sysLineoutM1MicType.stride = 2;
        sysLineoutM1MicDistance.stride = 2;
        sysLineoutM1MicPosition.stride = 2;
        sysLineoutM2MicType.stride = 2;
        sysLineoutM2MicDistance.stride = 2;
        sysLineoutM2MicPosition.stride = 2;
        sysGafcSw1Function.stride = 6;
        sysGafcSw2Function.stride = 1;
        sysGafcSw3Function.stride = 2;
        sysGafcSw4Function.stride = 4;
        sysGafcPanelFunction.stride = 5;
        systemTunerPitch.stride = 5;
        systemUsbSettingUsbInputLevel.stride = 50;
        systemUsbSettingUsbOutputLevel.stride = 50;
        systemWlctrlEv1wlExp.stride = 3;
        systemWlctrlBassEv1wlAssignCtl2Fs1wlC.stride = 1;
        systemWlctrlFs1wlAssignR.stride = 2;
        systemWlctrlFs1wlAssignCtl1.stride = 5;
        systemWlctrlFs1wlAssignCtl2.stride = 6;
    }

    /**
     * Sets the GO location. Each groupOffset stays below its group's declared size:
     * OUTPUT_SETTING_EACH has 11 slots and its parameters use 0 through 10, and WLCTRL has 6 slots
     * and uses 0 through 5.
     */
    private static void initGroups() {
        // sysEqSw is the only parameter placed in OUTPUT_SETTING_COM, a one-slot group. The other
        // EQ settings assigned here sit in OUTPUT_SETTING_EACH.
        sysEqSw.group = Group.OUTPUT_SETTING_COM;
        sysEqSw.groupOffset = 0;
        sysEqLowCut.group = Group.OUTPUT_SETTING_EACH;
        sysEqLowCut.groupOffset = 0;
        sysEqLowGain.group = Group.OUTPUT_SETTING_EACH;
        sysEqLowGain.groupOffset = 1;
        sysEqLowmidFreq.group = Group.OUTPUT_SETTING_EACH;
        sysEqLowmidFreq.groupOffset = 2;
        sysEqLowmidQ.group = Group.OUTPUT_SETTING_EACH;
        sysEqLowmidQ.groupOffset = 3;
        sysEqLowmidGain.group = Group.OUTPUT_SETTING_EACH;
        sysEqLowmidGain.groupOffset = 4;
        sysEqHighmidFreq.group = Group.OUTPUT_SETTING_EACH;
        sysEqHighmidFreq.groupOffset = 5;
        sysEqHighmidQ.group = Group.OUTPUT_SETTING_EACH;
        sysEqHighmidQ.groupOffset = 6;
        sysEqHighmidGain.group = Group.OUTPUT_SETTING_EACH;
        sysEqHighmidGain.groupOffset = 7;
        sysEqHighGain.group = Group.OUTPUT_SETTING_EACH;
        sysEqHighGain.groupOffset = 8;
        sysEqHighCut.group = Group.OUTPUT_SETTING_EACH;
        sysEqHighCut.groupOffset = 9;
        sysEqLevel.group = Group.OUTPUT_SETTING_EACH;
        sysEqLevel.groupOffset = 10;
        // Group offsets restart at 0 in each group. TUNER and STAGE_FEEL_COM both use 0, so only
        // the group start keeps their ids apart.
        systemTunerPitch.group = Group.TUNER;
        systemTunerPitch.groupOffset = 0;
        systemTunerVolume.group = Group.TUNER;
        systemTunerVolume.groupOffset = 1;
        systemStageFeelComMode.group = Group.STAGE_FEEL_COM;
        systemStageFeelComMode.groupOffset = 0;
        // The three STAGE_FEEL_EACH groups repeat the same four offsets, 0 to 3, in the same order
        // of guitar position, audio position, ambience type and ambience level.
        systemStageFeel1EachGuitarPosition.group = Group.STAGE_FEEL_EACH_1;
        systemStageFeel1EachGuitarPosition.groupOffset = 0;
        systemStageFeel1EachAudioPosition.group = Group.STAGE_FEEL_EACH_1;
        systemStageFeel1EachAudioPosition.groupOffset = 1;
        systemStageFeel1EachAmbienceType.group = Group.STAGE_FEEL_EACH_1;
        systemStageFeel1EachAmbienceType.groupOffset = 2;
        systemStageFeel1EachAmbienceLevel.group = Group.STAGE_FEEL_EACH_1;
        systemStageFeel1EachAmbienceLevel.groupOffset = 3;
        systemStageFeel2EachGuitarPosition.group = Group.STAGE_FEEL_EACH_2;
        systemStageFeel2EachGuitarPosition.groupOffset = 0;
        systemStageFeel2EachAudioPosition.group = Group.STAGE_FEEL_EACH_2;
        systemStageFeel2EachAudioPosition.groupOffset = 1;
        systemStageFeel2EachAmbienceType.group = Group.STAGE_FEEL_EACH_2;
        systemStageFeel2EachAmbienceType.groupOffset = 2;
        systemStageFeel2EachAmbienceLevel.group = Group.STAGE_FEEL_EACH_2;
        systemStageFeel2EachAmbienceLevel.groupOffset = 3;
        systemStageFeel3EachGuitarPosition.group = Group.STAGE_FEEL_EACH_3;
        systemStageFeel3EachGuitarPosition.groupOffset = 0;
        systemStageFeel3EachAudioPosition.group = Group.STAGE_FEEL_EACH_3;
        systemStageFeel3EachAudioPosition.groupOffset = 1;
        systemStageFeel3EachAmbienceType.group = Group.STAGE_FEEL_EACH_3;
        systemStageFeel3EachAmbienceType.groupOffset = 2;
        systemStageFeel3EachAmbienceLevel.group = Group.STAGE_FEEL_EACH_3;
        systemStageFeel3EachAmbienceLevel.groupOffset = 3;
        systemUsbSettingUsbInputLevel.group = Group.USB_SETTING;
        systemUsbSettingUsbInputLevel.groupOffset = 0;
        systemUsbSettingUsbOutputLevel.group = Group.USB_SETTING;
        systemUsbSettingUsbOutputLevel.groupOffset = 1;
        systemUsbSettingLoopBack.group = Group.USB_SETTING;
        systemUsbSettingLoopBack.groupOffset = 2;
        systemBtCommunicationStatus.group = Group.BT_COMMUNICATION;
        systemBtCommunicationStatus.groupOffset = 0;
        systemDisplayScreenSaverTimer.group = Group.DISPLAY;
        systemDisplayScreenSaverTimer.groupOffset = 0;
        systemDisplayContrast.group = Group.DISPLAY;
        systemDisplayContrast.groupOffset = 1;
        systemWlctrlEv1wlExp.group = Group.WLCTRL;
        systemWlctrlEv1wlExp.groupOffset = 0;
        systemWlctrlBassEv1wlAssignCtl1Fs1wlL.group = Group.WLCTRL;
        systemWlctrlBassEv1wlAssignCtl1Fs1wlL.groupOffset = 1;
        systemWlctrlBassEv1wlAssignCtl2Fs1wlC.group = Group.WLCTRL;
        systemWlctrlBassEv1wlAssignCtl2Fs1wlC.groupOffset = 2;
        systemWlctrlFs1wlAssignR.group = Group.WLCTRL;
        systemWlctrlFs1wlAssignR.groupOffset = 3;
        systemWlctrlFs1wlAssignCtl1.group = Group.WLCTRL;
        systemWlctrlFs1wlAssignCtl1.groupOffset = 4;
        systemWlctrlFs1wlAssignCtl2.group = Group.WLCTRL;
        systemWlctrlFs1wlAssignCtl2.groupOffset = 5;
        systemPlayModeSelect.group = Group.PLAY_MODE;
        systemPlayModeSelect.groupOffset = 0;
    }

    /**
     * Only the upper bound is set here. With minimum fixed at 0, a maximum of 40 gives 41 values
     * and a maximum of 48 gives 49. Parameters not named keep 100.
     */
    private static void initMaxValues() {
        // A maximum of 1 gives the two-value range 0 to 1, as used for sysEqSw, the loop-back
        // settings and the ambience types.
        sysEqSw.maximum = 1;
        sysEqLowGain.maximum = 40;
        sysEqLowmidGain.maximum = 40;
        sysEqHighmidGain.maximum = 40;
        sysEqHighGain.maximum = 40;
        sysEqLevel.maximum = 40;
        sysEqGeqBand1.maximum = 48;
        sysEqGeqBand2.maximum = 48;
        sysEqGeqBand3.maximum = 48;
        sysEqGeqBand4.maximum = 48;
        sysEqGeqBand5.maximum = 48;
        sysEqGeqBand6.maximum = 48;
        sysEqGeqBand7.maximum = 48;
        sysEqGeqBand8.maximum = 48;
        sysEqGeqBand9.maximum = 48;
        sysEqGeqBand10.maximum = 48;
        sysEqGeqLevel.maximum = 48;
        sysUsbInputLevel.maximum = 40;
        sysUsbLoopback.maximum = 1;
        sysPwrCabEqFreq.maximum = 99;
        sysPwrCabEqLevel.maximum = 40;
        sysEqGrnPeqLowGain.maximum = 40;
        sysEqGrnPeqLowmidGain.maximum = 40;
        sysEqGrnPeqHighmidGain.maximum = 40;
        sysEqGrnPeqHighGain.maximum = 40;
        sysEqGrnPeqLevel.maximum = 40;
        sysEqGrnGeqBand1.maximum = 48;
        sysEqGrnGeqBand2.maximum = 48;
        sysEqGrnGeqBand3.maximum = 48;
        sysEqGrnGeqBand4.maximum = 48;
        sysEqGrnGeqBand5.maximum = 48;
        sysEqGrnGeqBand6.maximum = 48;
        sysEqGrnGeqBand7.maximum = 48;
        sysEqGrnGeqBand8.maximum = 48;
        sysEqGrnGeqBand9.maximum = 48;
        sysEqGrnGeqBand10.maximum = 48;
        sysEqGrnGeqLevel.maximum = 48;
        sysEqRedPeqLowGain.maximum = 40;
        sysEqRedPeqLowmidGain.maximum = 40;
        sysEqRedPeqHighmidGain.maximum = 40;
        sysEqRedPeqHighGain.maximum = 40;
        sysEqRedPeqLevel.maximum = 40;
        sysEqRedGeqBand1.maximum = 48;
        sysEqRedGeqBand2.maximum = 48;
        sysEqRedGeqBand3.maximum = 48;
        sysEqRedGeqBand4.maximum = 48;
        sysEqRedGeqBand5.maximum = 48;
        sysEqRedGeqBand6.maximum = 48;
        sysEqRedGeqBand7.maximum = 48;
        sysEqRedGeqBand8.maximum = 48;
        sysEqRedGeqBand9.maximum = 48;
        sysEqRedGeqBand10.maximum = 48;
        sysEqRedGeqLevel.maximum = 48;
        sysEqYelPeqLowGain.maximum = 40;
        sysEqYelPeqLowmidGain.maximum = 40;
        sysEqYelPeqHighmidGain.maximum = 40;
        sysEqYelPeqHighGain.maximum = 40;
        sysEqYelPeqLevel.maximum = 40;
        sysEqYelGeqBand1.maximum = 48;
        sysEqYelGeqBand2.maximum = 48;
        sysEqYelGeqBand3.maximum = 48;
        sysEqYelGeqBand4.maximum = 48;
        sysEqYelGeqBand5.maximum = 48;
        sysEqYelGeqBand6.maximum = 48;
        sysEqYelGeqBand7.maximum = 48;
        sysEqYelGeqBand8.maximum = 48;
        sysEqYelGeqBand9.maximum = 48;
        sysEqYelGeqBand10.maximum = 48;
        sysEqYelGeqLevel.maximum = 48;
        // The mic distance settings span 0 to 20 and the mic positions 0 to 10, the same for both
        // mic settings blocks.
        sysLineoutM1MicDistance.maximum = 20;
        sysLineoutM1MicPosition.maximum = 10;
        sysLineoutM2MicDistance.maximum = 20;
        sysLineoutM2MicPosition.maximum = 10;
        // The GAFC functions each take 0 to 9, ten values, although initStrides gives them
        // different strides.
        sysGafcSw1Function.maximum = 9;
        sysGafcSw2Function.maximum = 9;
        sysGafcSw3Function.maximum = 9;
        sysGafcSw4Function.maximum = 9;
        sysGafcPanelFunction.maximum = 9;
        systemTunerPitch.maximum = 10;
        systemStageFeelComMode.maximum = 3;
        systemStageFeel1EachGuitarPosition.maximum = 120;
        systemStageFeel1EachAudioPosition.maximum = 120;
        systemStageFeel1EachAmbienceType.maximum = 1;
        systemStageFeel2EachGuitarPosition.maximum = 120;
        systemStageFeel2EachAudioPosition.maximum = 120;
        systemStageFeel2EachAmbienceType.maximum = 1;
        systemStageFeel3EachGuitarPosition.maximum = 120;
        systemStageFeel3EachAudioPosition.maximum = 120;
        systemStageFeel3EachAmbienceType.maximum = 1;
        systemUsbSettingLoopBack.maximum = 1;
        systemBtCommunicationStatus.maximum = 1;
        systemDisplayScreenSaverTimer.maximum = 2;
        systemDisplayContrast.maximum = 1;
        systemWlctrlEv1wlExp.maximum = 3;
        // All five WLCTRL assignment settings share the range 0 to 17; systemWlctrlEv1wlExp is
        // capped separately at 3.
        systemWlctrlBassEv1wlAssignCtl1Fs1wlL.maximum = 17;
        systemWlctrlBassEv1wlAssignCtl2Fs1wlC.maximum = 17;
        systemWlctrlFs1wlAssignR.maximum = 17;
        systemWlctrlFs1wlAssignCtl1.maximum = 17;
        systemWlctrlFs1wlAssignCtl2.maximum = 17;
        systemPlayModeSelect.maximum = 1;
    }

    /**
     * Only the 35 parameters listed here have an MK1 address. All others keep mk1Address -1 and are
     * left out of mk1ById. These ids are added to the MK1 base directly, with no packing: sysEqSw
     * gives 1024 + 50 = 1074.
     */
    private static void initIds() {
        sysLedStateFx1.mk1Address = 16;
        sysLedStateFx2.mk1Address = 17;
        sysLedStateFx3.mk1Address = 18;
        sysLineOutMode.mk1Address = 48;
        sysCabinetResonance.mk1Address = 49;
        sysEqSw.mk1Address = 50;
        sysEqLowCut.mk1Address = 51;
        sysEqLowGain.mk1Address = 52;
        sysEqLowmidFreq.mk1Address = 53;
        sysEqLowmidQ.mk1Address = 54;
        sysEqLowmidGain.mk1Address = 55;
        sysEqHighmidFreq.mk1Address = 56;
        sysEqHighmidQ.mk1Address = 57;
        sysEqHighmidGain.mk1Address = 58;
        sysEqHighGain.mk1Address = 59;
        sysEqHighCut.mk1Address = 60;
        sysEqLevel.mk1Address = 61;
        sysEqPosition.mk1Address = 62;
        sysEqType.mk1Address = 63;
        sysEqGeqBand1.mk1Address = 64;
        sysEqGeqBand2.mk1Address = 65;
        sysEqGeqBand3.mk1Address = 66;
        sysEqGeqBand4.mk1Address = 67;
        sysEqGeqBand5.mk1Address = 68;
        sysEqGeqBand6.mk1Address = 69;
        sysEqGeqBand7.mk1Address = 70;
        sysEqGeqBand8.mk1Address = 71;
        sysEqGeqBand9.mk1Address = 72;
        sysEqGeqBand10.mk1Address = 73;
        sysEqGeqLevel.mk1Address = 74;
        // mk1Address values jump from 74 to 81 and from 83 to 86. MK1 ids 75 to 80, 84 and 85
        // therefore map to no parameter, and fromId returns null for them.
        sysUsbInputLevel.mk1Address = 81;
        sysUsbOutLev.mk1Address = 82;
        sysUsbMixLev.mk1Address = 83;
        sysUsbLoopback.mk1Address = 86;
        sysUsb2OutLev.mk1Address = 87;
    }

    /**
     * Sets the MK2 location. Offsets follow the block layout rather than the declaration order. In
     * SYSTEM the USB settings take 0 to 7, sysEqSw 16, sysEqType 17, sysEqPosition 18 and the EQ
     * settings from 19 on.
     */
    private static void initSections() {
        // Offset 41 places sysLineOutMode directly after sysEqGeqLevel, which is at 40 in the
        // SYSTEM block.
        sysLineOutMode.section = Section.SYSTEM;
        sysLineOutMode.offset = 41;
        sysEqSw.section = Section.SYSTEM;
        sysEqSw.offset = 16;
        sysEqLowCut.section = Section.SYSTEM;
        sysEqLowCut.offset = 19;
        sysEqLowGain.section = Section.SYSTEM;
        sysEqLowGain.offset = 20;
        sysEqLowmidFreq.section = Section.SYSTEM;
        sysEqLowmidFreq.offset = 21;
        sysEqLowmidQ.section = Section.SYSTEM;
        sysEqLowmidQ.offset = 22;
        sysEqLowmidGain.section = Section.SYSTEM;
        sysEqLowmidGain.offset = 23;
        sysEqHighmidFreq.section = Section.SYSTEM;
        sysEqHighmidFreq.offset = 24;
        sysEqHighmidQ.section = Section.SYSTEM;
        sysEqHighmidQ.offset = 25;
        sysEqHighmidGain.section = Section.SYSTEM;
        sysEqHighmidGain.offset = 26;
        sysEqHighGain.section = Section.SYSTEM;
        sysEqHighGain.offset = 27;
        sysEqHighCut.section = Section.SYSTEM;
        sysEqHighCut.offset = 28;
        sysEqLevel.section = Section.SYSTEM;
        sysEqLevel.offset = 29;
        sysEqPosition.section = Section.SYSTEM;
        sysEqPosition.offset = 18;
        sysEqType.section = Section.SYSTEM;
        sysEqType.offset = 17;
        sysEqGeqBand1.section = Section.SYSTEM;
        sysEqGeqBand1.offset = 30;
        sysEqGeqBand2.section = Section.SYSTEM;
        sysEqGeqBand2.offset = 31;
        sysEqGeqBand3.section = Section.SYSTEM;
        sysEqGeqBand3.offset = 32;
        sysEqGeqBand4.section = Section.SYSTEM;
        sysEqGeqBand4.offset = 33;
        sysEqGeqBand5.section = Section.SYSTEM;
        sysEqGeqBand5.offset = 34;
        sysEqGeqBand6.section = Section.SYSTEM;
        sysEqGeqBand6.offset = 35;
        sysEqGeqBand7.section = Section.SYSTEM;
        sysEqGeqBand7.offset = 36;
        sysEqGeqBand8.section = Section.SYSTEM;
        sysEqGeqBand8.offset = 37;
        sysEqGeqBand9.section = Section.SYSTEM;
        sysEqGeqBand9.offset = 38;
        sysEqGeqBand10.section = Section.SYSTEM;
        sysEqGeqBand10.offset = 39;
        sysEqGeqLevel.section = Section.SYSTEM;
        sysEqGeqLevel.offset = 40;
        sysUsbInputLevel.section = Section.SYSTEM;
        sysUsbInputLevel.offset = 1;
        sysUsbOutLev.section = Section.SYSTEM;
        sysUsbOutLev.offset = 2;
        sysUsbMixLev.section = Section.SYSTEM;
        sysUsbMixLev.offset = 3;
        sysUsbLoopback.section = Section.SYSTEM;
        sysUsbLoopback.offset = 6;
        sysUsb2OutLev.section = Section.SYSTEM;
        sysUsb2OutLev.offset = 7;
        sysUsbInOutMode.section = Section.SYSTEM;
        sysUsbInOutMode.offset = 0;
        sysUsbDirMonitor.section = Section.SYSTEM;
        sysUsbDirMonitor.offset = 4;
        sysUsbDirMonitorCmd.section = Section.SYSTEM;
        sysUsbDirMonitorCmd.offset = 5;
        // Offsets 42 to 45 complete SYSTEM, whose declared size of 46 covers offsets 0 to 45.
        sysExpandMode.section = Section.SYSTEM;
        sysExpandMode.offset = 42;
        sysPwrCabEqType.section = Section.SYSTEM;
        sysPwrCabEqType.offset = 43;
        sysPwrCabEqFreq.section = Section.SYSTEM;
        sysPwrCabEqFreq.offset = 44;
        sysPwrCabEqLevel.section = Section.SYSTEM;
        sysPwrCabEqLevel.offset = 45;
        // sysGlobalEqSelect and sysHalfPowerAdjust each get a one-slot section of their own and
        // sit at offset 0 in it.
        sysGlobalEqSelect.section = Section.SYSEQSEL;
        sysGlobalEqSelect.offset = 0;
        sysHalfPowerAdjust.section = Section.SYSPWRADJ;
        sysHalfPowerAdjust.offset = 0;
        // The three SYSEQ sections use identical offsets, 0 to 23, in the same order. Only the
        // section start (48, 80 or 112) tells the three EQ sets apart in the MK2 id.
        sysEqGrnType.section = Section.SYSEQ_1;
        sysEqGrnType.offset = 0;
        sysEqGrnPosition.section = Section.SYSEQ_1;
        sysEqGrnPosition.offset = 1;
        sysEqGrnPeqLowCut.section = Section.SYSEQ_1;
        sysEqGrnPeqLowCut.offset = 2;
        sysEqGrnPeqLowGain.section = Section.SYSEQ_1;
        sysEqGrnPeqLowGain.offset = 3;
        sysEqGrnPeqLowmidFreq.section = Section.SYSEQ_1;
        sysEqGrnPeqLowmidFreq.offset = 4;
        sysEqGrnPeqLowmidQ.section = Section.SYSEQ_1;
        sysEqGrnPeqLowmidQ.offset = 5;
        sysEqGrnPeqLowmidGain.section = Section.SYSEQ_1;
        sysEqGrnPeqLowmidGain.offset = 6;
        sysEqGrnPeqHighmidFreq.section = Section.SYSEQ_1;
        sysEqGrnPeqHighmidFreq.offset = 7;
        sysEqGrnPeqHighmidQ.section = Section.SYSEQ_1;
        sysEqGrnPeqHighmidQ.offset = 8;
        sysEqGrnPeqHighmidGain.section = Section.SYSEQ_1;
        sysEqGrnPeqHighmidGain.offset = 9;
        sysEqGrnPeqHighGain.section = Section.SYSEQ_1;
        sysEqGrnPeqHighGain.offset = 10;
        sysEqGrnPeqHighCut.section = Section.SYSEQ_1;
        sysEqGrnPeqHighCut.offset = 11;
        sysEqGrnPeqLevel.section = Section.SYSEQ_1;
        sysEqGrnPeqLevel.offset = 12;
        sysEqGrnGeqBand1.section = Section.SYSEQ_1;
        sysEqGrnGeqBand1.offset = 13;
        sysEqGrnGeqBand2.section = Section.SYSEQ_1;
        sysEqGrnGeqBand2.offset = 14;
        sysEqGrnGeqBand3.section = Section.SYSEQ_1;
        sysEqGrnGeqBand3.offset = 15;
        sysEqGrnGeqBand4.section = Section.SYSEQ_1;
        sysEqGrnGeqBand4.offset = 16;
        sysEqGrnGeqBand5.section = Section.SYSEQ_1;
        sysEqGrnGeqBand5.offset = 17;
        sysEqGrnGeqBand6.section = Section.SYSEQ_1;
        sysEqGrnGeqBand6.offset = 18;
        sysEqGrnGeqBand7.section = Section.SYSEQ_1;
        sysEqGrnGeqBand7.offset = 19;
        sysEqGrnGeqBand8.section = Section.SYSEQ_1;
        sysEqGrnGeqBand8.offset = 20;
        sysEqGrnGeqBand9.section = Section.SYSEQ_1;
        sysEqGrnGeqBand9.offset = 21;
        sysEqGrnGeqBand10.section = Section.SYSEQ_1;
        sysEqGrnGeqBand10.offset = 22;
        sysEqGrnGeqLevel.section = Section.SYSEQ_1;
        sysEqGrnGeqLevel.offset = 23;
        sysEqRedType.section = Section.SYSEQ_2;
        sysEqRedType.offset = 0;
        sysEqRedPosition.section = Section.SYSEQ_2;
        sysEqRedPosition.offset = 1;
        sysEqRedPeqLowCut.section = Section.SYSEQ_2;
        sysEqRedPeqLowCut.offset = 2;
        sysEqRedPeqLowGain.section = Section.SYSEQ_2;
        sysEqRedPeqLowGain.offset = 3;
        sysEqRedPeqLowmidFreq.section = Section.SYSEQ_2;
        sysEqRedPeqLowmidFreq.offset = 4;
        sysEqRedPeqLowmidQ.section = Section.SYSEQ_2;
        sysEqRedPeqLowmidQ.offset = 5;
        sysEqRedPeqLowmidGain.section = Section.SYSEQ_2;
        sysEqRedPeqLowmidGain.offset = 6;
        sysEqRedPeqHighmidFreq.section = Section.SYSEQ_2;
        sysEqRedPeqHighmidFreq.offset = 7;
        sysEqRedPeqHighmidQ.section = Section.SYSEQ_2;
        sysEqRedPeqHighmidQ.offset = 8;
        sysEqRedPeqHighmidGain.section = Section.SYSEQ_2;
        sysEqRedPeqHighmidGain.offset = 9;
        sysEqRedPeqHighGain.section = Section.SYSEQ_2;
        sysEqRedPeqHighGain.offset = 10;
        sysEqRedPeqHighCut.section = Section.SYSEQ_2;
        sysEqRedPeqHighCut.offset = 11;
        sysEqRedPeqLevel.section = Section.SYSEQ_2;
        sysEqRedPeqLevel.offset = 12;
        sysEqRedGeqBand1.section = Section.SYSEQ_2;
        sysEqRedGeqBand1.offset = 13;
        sysEqRedGeqBand2.section = Section.SYSEQ_2;
        sysEqRedGeqBand2.offset = 14;
        sysEqRedGeqBand3.section = Section.SYSEQ_2;
        sysEqRedGeqBand3.offset = 15;
        sysEqRedGeqBand4.section = Section.SYSEQ_2;
        sysEqRedGeqBand4.offset = 16;
        sysEqRedGeqBand5.section = Section.SYSEQ_2;
        sysEqRedGeqBand5.offset = 17;
        sysEqRedGeqBand6.section = Section.SYSEQ_2;
        sysEqRedGeqBand6.offset = 18;
        sysEqRedGeqBand7.section = Section.SYSEQ_2;
        sysEqRedGeqBand7.offset = 19;
        sysEqRedGeqBand8.section = Section.SYSEQ_2;
        sysEqRedGeqBand8.offset = 20;
        sysEqRedGeqBand9.section = Section.SYSEQ_2;
        sysEqRedGeqBand9.offset = 21;
        sysEqRedGeqBand10.section = Section.SYSEQ_2;
        sysEqRedGeqBand10.offset = 22;
        sysEqRedGeqLevel.section = Section.SYSEQ_2;
        sysEqRedGeqLevel.offset = 23;
        sysEqYelType.section = Section.SYSEQ_3;
        sysEqYelType.offset = 0;
        sysEqYelPosition.section = Section.SYSEQ_3;
        sysEqYelPosition.offset = 1;
        sysEqYelPeqLowCut.section = Section.SYSEQ_3;
        sysEqYelPeqLowCut.offset = 2;
        sysEqYelPeqLowGain.section = Section.SYSEQ_3;
        sysEqYelPeqLowGain.offset = 3;
        sysEqYelPeqLowmidFreq.section = Section.SYSEQ_3;
        sysEqYelPeqLowmidFreq.offset = 4;
        sysEqYelPeqLowmidQ.section = Section.SYSEQ_3;
        sysEqYelPeqLowmidQ.offset = 5;
        sysEqYelPeqLowmidGain.section = Section.SYSEQ_3;
        sysEqYelPeqLowmidGain.offset = 6;
        sysEqYelPeqHighmidFreq.section = Section.SYSEQ_3;
        sysEqYelPeqHighmidFreq.offset = 7;
        sysEqYelPeqHighmidQ.section = Section.SYSEQ_3;
        sysEqYelPeqHighmidQ.offset = 8;
        sysEqYelPeqHighmidGain.section = Section.SYSEQ_3;
        sysEqYelPeqHighmidGain.offset = 9;
        sysEqYelPeqHighGain.section = Section.SYSEQ_3;
        sysEqYelPeqHighGain.offset = 10;
        sysEqYelPeqHighCut.section = Section.SYSEQ_3;
        sysEqYelPeqHighCut.offset = 11;
        sysEqYelPeqLevel.section = Section.SYSEQ_3;
        sysEqYelPeqLevel.offset = 12;
        sysEqYelGeqBand1.section = Section.SYSEQ_3;
        sysEqYelGeqBand1.offset = 13;
        sysEqYelGeqBand2.section = Section.SYSEQ_3;
        sysEqYelGeqBand2.offset = 14;
        sysEqYelGeqBand3.section = Section.SYSEQ_3;
        sysEqYelGeqBand3.offset = 15;
        sysEqYelGeqBand4.section = Section.SYSEQ_3;
        sysEqYelGeqBand4.offset = 16;
        sysEqYelGeqBand5.section = Section.SYSEQ_3;
        sysEqYelGeqBand5.offset = 17;
        sysEqYelGeqBand6.section = Section.SYSEQ_3;
        sysEqYelGeqBand6.offset = 18;
        sysEqYelGeqBand7.section = Section.SYSEQ_3;
        sysEqYelGeqBand7.offset = 19;
        sysEqYelGeqBand8.section = Section.SYSEQ_3;
        sysEqYelGeqBand8.offset = 20;
        sysEqYelGeqBand9.section = Section.SYSEQ_3;
        sysEqYelGeqBand9.offset = 21;
        sysEqYelGeqBand10.section = Section.SYSEQ_3;
        sysEqYelGeqBand10.offset = 22;
        sysEqYelGeqLevel.section = Section.SYSEQ_3;
        sysEqYelGeqLevel.offset = 23;
        // LINEOUTCUSTOM holds the switch at 0 and the selection at 1. Each mic settings section
        // holds type, distance and position at 0, 1 and 2.
        sysLineoutCustomSw.section = Section.LINEOUTCUSTOM;
        sysLineoutCustomSw.offset = 0;
        sysLineoutCustomSelect.section = Section.LINEOUTCUSTOM;
        sysLineoutCustomSelect.offset = 1;
        sysLineoutM1MicType.section = Section.LINEOUTCUSTOMSETTING_1;
        sysLineoutM1MicType.offset = 0;
        sysLineoutM1MicDistance.section = Section.LINEOUTCUSTOMSETTING_1;
        sysLineoutM1MicDistance.offset = 1;
        sysLineoutM1MicPosition.section = Section.LINEOUTCUSTOMSETTING_1;
        sysLineoutM1MicPosition.offset = 2;
        sysLineoutM2MicType.section = Section.LINEOUTCUSTOMSETTING_2;
        sysLineoutM2MicType.offset = 0;
        sysLineoutM2MicDistance.section = Section.LINEOUTCUSTOMSETTING_2;
        sysLineoutM2MicDistance.offset = 1;
        sysLineoutM2MicPosition.section = Section.LINEOUTCUSTOMSETTING_2;
        sysLineoutM2MicPosition.offset = 2;
    }

    /**
     * Sets the MK3 location. Region offsets count from 0 inside each region and stay within its
     * size; for example, USB_COM has 5 slots and its five parameters use 0 to 4.
     */
    private static void initRegions() {
        sysLineOutMode.region = Region.LINEOUT_COM;
        sysLineOutMode.regionOffset = 1;
        // sysEqSw and sysGlobalEqSelect share GLOBAL_COM at offsets 0 and 1, the region's two
        // slots.
        sysEqSw.region = Region.GLOBAL_COM;
        sysEqSw.regionOffset = 0;
        sysUsbInputLevel.region = Region.USB_COM;
        sysUsbInputLevel.regionOffset = 0;
        sysUsbOutLev.region = Region.USB_COM;
        sysUsbOutLev.regionOffset = 1;
        sysUsbMixLev.region = Region.USB_COM;
        sysUsbMixLev.regionOffset = 2;
        sysUsbLoopback.region = Region.USB_COM;
        sysUsbLoopback.regionOffset = 3;
        sysUsb2OutLev.region = Region.USB_COM;
        sysUsb2OutLev.regionOffset = 4;
        sysExpandMode.region = Region.COM;
        sysExpandMode.regionOffset = 0;
        sysPwrCabEqType.region = Region.POWERAMPIN;
        sysPwrCabEqType.regionOffset = 0;
        sysPwrCabEqFreq.region = Region.POWERAMPIN;
        sysPwrCabEqFreq.regionOffset = 1;
        sysPwrCabEqLevel.region = Region.POWERAMPIN;
        sysPwrCabEqLevel.regionOffset = 2;
        sysGlobalEqSelect.region = Region.GLOBAL_COM;
        sysGlobalEqSelect.regionOffset = 1;
        sysHalfPowerAdjust.region = Region.POWERADJUST;
        sysHalfPowerAdjust.regionOffset = 0;
        // In the GLOBAL_EACH regions, Position is at 0 and Type is at 1. This is the reverse of
        // the MK2 SYSEQ sections, where Type is 0 and Position is 1, so copying offsets between
        // the two tables would swap these ids.
        sysEqGrnType.region = Region.GLOBAL_EACH_1;
        sysEqGrnType.regionOffset = 1;
        sysEqGrnPosition.region = Region.GLOBAL_EACH_1;
        sysEqGrnPosition.regionOffset = 0;
        // PEQ and GEQ settings that share one SYSEQ section on MK2 are split here across a
        // GLOBAL_PEQ and a GLOBAL_GE10 region, and each of those regions restarts at offset 0.
        sysEqGrnPeqLowCut.region = Region.GLOBAL_PEQ_1;
        sysEqGrnPeqLowCut.regionOffset = 0;
        sysEqGrnPeqLowGain.region = Region.GLOBAL_PEQ_1;
        sysEqGrnPeqLowGain.regionOffset = 1;
        sysEqGrnPeqLowmidFreq.region = Region.GLOBAL_PEQ_1;
        sysEqGrnPeqLowmidFreq.regionOffset = 2;
        sysEqGrnPeqLowmidQ.region = Region.GLOBAL_PEQ_1;
        sysEqGrnPeqLowmidQ.regionOffset = 3;
        sysEqGrnPeqLowmidGain.region = Region.GLOBAL_PEQ_1;
        sysEqGrnPeqLowmidGain.regionOffset = 4;
        sysEqGrnPeqHighmidFreq.region = Region.GLOBAL_PEQ_1;
        sysEqGrnPeqHighmidFreq.regionOffset = 5;
        sysEqGrnPeqHighmidQ.region = Region.GLOBAL_PEQ_1;
        sysEqGrnPeqHighmidQ.regionOffset = 6;
        sysEqGrnPeqHighmidGain.region = Region.GLOBAL_PEQ_1;
        sysEqGrnPeqHighmidGain.regionOffset = 7;
        sysEqGrnPeqHighGain.region = Region.GLOBAL_PEQ_1;
        sysEqGrnPeqHighGain.regionOffset = 8;
        sysEqGrnPeqHighCut.region = Region.GLOBAL_PEQ_1;
        sysEqGrnPeqHighCut.regionOffset = 9;
        sysEqGrnPeqLevel.region = Region.GLOBAL_PEQ_1;
        sysEqGrnPeqLevel.regionOffset = 10;
        sysEqGrnGeqBand1.region = Region.GLOBAL_GE10_1;
        sysEqGrnGeqBand1.regionOffset = 0;
        sysEqGrnGeqBand2.region = Region.GLOBAL_GE10_1;
        sysEqGrnGeqBand2.regionOffset = 1;
        sysEqGrnGeqBand3.region = Region.GLOBAL_GE10_1;
        sysEqGrnGeqBand3.regionOffset = 2;
        sysEqGrnGeqBand4.region = Region.GLOBAL_GE10_1;
        sysEqGrnGeqBand4.regionOffset = 3;
        sysEqGrnGeqBand5.region = Region.GLOBAL_GE10_1;
        sysEqGrnGeqBand5.regionOffset = 4;
        sysEqGrnGeqBand6.region = Region.GLOBAL_GE10_1;
        sysEqGrnGeqBand6.regionOffset = 5;
        sysEqGrnGeqBand7.region = Region.GLOBAL_GE10_1;
        sysEqGrnGeqBand7.regionOffset = 6;
        sysEqGrnGeqBand8.region = Region.GLOBAL_GE10_1;
        sysEqGrnGeqBand8.regionOffset = 7;
        sysEqGrnGeqBand9.region = Region.GLOBAL_GE10_1;
        sysEqGrnGeqBand9.regionOffset = 8;
        sysEqGrnGeqBand10.region = Region.GLOBAL_GE10_1;
        sysEqGrnGeqBand10.regionOffset = 9;
        sysEqGrnGeqLevel.region = Region.GLOBAL_GE10_1;
        sysEqGrnGeqLevel.regionOffset = 10;
        sysEqRedType.region = Region.GLOBAL_EACH_2;
        sysEqRedType.regionOffset = 1;
        sysEqRedPosition.region = Region.GLOBAL_EACH_2;
        sysEqRedPosition.regionOffset = 0;
        sysEqRedPeqLowCut.region = Region.GLOBAL_PEQ_2;
        sysEqRedPeqLowCut.regionOffset = 0;
        sysEqRedPeqLowGain.region = Region.GLOBAL_PEQ_2;
        sysEqRedPeqLowGain.regionOffset = 1;
        sysEqRedPeqLowmidFreq.region = Region.GLOBAL_PEQ_2;
        sysEqRedPeqLowmidFreq.regionOffset = 2;
        sysEqRedPeqLowmidQ.region = Region.GLOBAL_PEQ_2;
        sysEqRedPeqLowmidQ.regionOffset = 3;
        sysEqRedPeqLowmidGain.region = Region.GLOBAL_PEQ_2;
        sysEqRedPeqLowmidGain.regionOffset = 4;
        sysEqRedPeqHighmidFreq.region = Region.GLOBAL_PEQ_2;
        sysEqRedPeqHighmidFreq.regionOffset = 5;
        sysEqRedPeqHighmidQ.region = Region.GLOBAL_PEQ_2;
        sysEqRedPeqHighmidQ.regionOffset = 6;
        sysEqRedPeqHighmidGain.region = Region.GLOBAL_PEQ_2;
        sysEqRedPeqHighmidGain.regionOffset = 7;
        sysEqRedPeqHighGain.region = Region.GLOBAL_PEQ_2;
        sysEqRedPeqHighGain.regionOffset = 8;
        sysEqRedPeqHighCut.region = Region.GLOBAL_PEQ_2;
        sysEqRedPeqHighCut.regionOffset = 9;
        sysEqRedPeqLevel.region = Region.GLOBAL_PEQ_2;
        sysEqRedPeqLevel.regionOffset = 10;
        sysEqRedGeqBand1.region = Region.GLOBAL_GE10_2;
        sysEqRedGeqBand1.regionOffset = 0;
        sysEqRedGeqBand2.region = Region.GLOBAL_GE10_2;
        sysEqRedGeqBand2.regionOffset = 1;
        sysEqRedGeqBand3.region = Region.GLOBAL_GE10_2;
        sysEqRedGeqBand3.regionOffset = 2;
        sysEqRedGeqBand4.region = Region.GLOBAL_GE10_2;
        sysEqRedGeqBand4.regionOffset = 3;
        sysEqRedGeqBand5.region = Region.GLOBAL_GE10_2;
        sysEqRedGeqBand5.regionOffset = 4;
        sysEqRedGeqBand6.region = Region.GLOBAL_GE10_2;
        sysEqRedGeqBand6.regionOffset = 5;
        sysEqRedGeqBand7.region = Region.GLOBAL_GE10_2;
        sysEqRedGeqBand7.regionOffset = 6;
        sysEqRedGeqBand8.region = Region.GLOBAL_GE10_2;
        sysEqRedGeqBand8.regionOffset = 7;
        sysEqRedGeqBand9.region = Region.GLOBAL_GE10_2;
        sysEqRedGeqBand9.regionOffset = 8;
        sysEqRedGeqBand10.region = Region.GLOBAL_GE10_2;
        sysEqRedGeqBand10.regionOffset = 9;
        sysEqRedGeqLevel.region = Region.GLOBAL_GE10_2;
        sysEqRedGeqLevel.regionOffset = 10;
        sysEqYelType.region = Region.GLOBAL_EACH_3;
        sysEqYelType.regionOffset = 1;
        sysEqYelPosition.region = Region.GLOBAL_EACH_3;
        sysEqYelPosition.regionOffset = 0;
        sysEqYelPeqLowCut.region = Region.GLOBAL_PEQ_3;
        sysEqYelPeqLowCut.regionOffset = 0;
        sysEqYelPeqLowGain.region = Region.GLOBAL_PEQ_3;
        sysEqYelPeqLowGain.regionOffset = 1;
        sysEqYelPeqLowmidFreq.region = Region.GLOBAL_PEQ_3;
        sysEqYelPeqLowmidFreq.regionOffset = 2;
        sysEqYelPeqLowmidQ.region = Region.GLOBAL_PEQ_3;
        sysEqYelPeqLowmidQ.regionOffset = 3;
        sysEqYelPeqLowmidGain.region = Region.GLOBAL_PEQ_3;
        sysEqYelPeqLowmidGain.regionOffset = 4;
        sysEqYelPeqHighmidFreq.region = Region.GLOBAL_PEQ_3;
        sysEqYelPeqHighmidFreq.regionOffset = 5;
        sysEqYelPeqHighmidQ.region = Region.GLOBAL_PEQ_3;
        sysEqYelPeqHighmidQ.regionOffset = 6;
        sysEqYelPeqHighmidGain.region = Region.GLOBAL_PEQ_3;
        sysEqYelPeqHighmidGain.regionOffset = 7;
        sysEqYelPeqHighGain.region = Region.GLOBAL_PEQ_3;
        sysEqYelPeqHighGain.regionOffset = 8;
        sysEqYelPeqHighCut.region = Region.GLOBAL_PEQ_3;
        sysEqYelPeqHighCut.regionOffset = 9;
        sysEqYelPeqLevel.region = Region.GLOBAL_PEQ_3;
        sysEqYelPeqLevel.regionOffset = 10;
        sysEqYelGeqBand1.region = Region.GLOBAL_GE10_3;
        sysEqYelGeqBand1.regionOffset = 0;
        sysEqYelGeqBand2.region = Region.GLOBAL_GE10_3;
        sysEqYelGeqBand2.regionOffset = 1;
        sysEqYelGeqBand3.region = Region.GLOBAL_GE10_3;
        sysEqYelGeqBand3.regionOffset = 2;
        sysEqYelGeqBand4.region = Region.GLOBAL_GE10_3;
        sysEqYelGeqBand4.regionOffset = 3;
        sysEqYelGeqBand5.region = Region.GLOBAL_GE10_3;
        sysEqYelGeqBand5.regionOffset = 4;
        sysEqYelGeqBand6.region = Region.GLOBAL_GE10_3;
        sysEqYelGeqBand6.regionOffset = 5;
        sysEqYelGeqBand7.region = Region.GLOBAL_GE10_3;
        sysEqYelGeqBand7.regionOffset = 6;
        sysEqYelGeqBand8.region = Region.GLOBAL_GE10_3;
        sysEqYelGeqBand8.regionOffset = 7;
        sysEqYelGeqBand9.region = Region.GLOBAL_GE10_3;
        sysEqYelGeqBand9.regionOffset = 8;
        sysEqYelGeqBand10.region = Region.GLOBAL_GE10_3;
        sysEqYelGeqBand10.regionOffset = 9;
        sysEqYelGeqLevel.region = Region.GLOBAL_GE10_3;
        sysEqYelGeqLevel.regionOffset = 10;
        // In LINEOUT_COM the selection is at 0, sysLineOutMode at 1 (set at the top of this
        // method) and the switch at 2. This order differs from the MK2 LINEOUTCUSTOM section,
        // where the switch is 0 and the selection 1.
        sysLineoutCustomSw.region = Region.LINEOUT_COM;
        sysLineoutCustomSw.regionOffset = 2;
        sysLineoutCustomSelect.region = Region.LINEOUT_COM;
        sysLineoutCustomSelect.regionOffset = 0;
        sysLineoutM1MicType.region = Region.LINEOUT_1;
        sysLineoutM1MicType.regionOffset = 0;
        sysLineoutM1MicDistance.region = Region.LINEOUT_1;
        sysLineoutM1MicDistance.regionOffset = 1;
        sysLineoutM1MicPosition.region = Region.LINEOUT_1;
        sysLineoutM1MicPosition.regionOffset = 2;
        sysLineoutM2MicType.region = Region.LINEOUT_2;
        sysLineoutM2MicType.regionOffset = 0;
        sysLineoutM2MicDistance.region = Region.LINEOUT_2;
        sysLineoutM2MicDistance.regionOffset = 1;
        sysLineoutM2MicPosition.region = Region.LINEOUT_2;
        sysLineoutM2MicPosition.regionOffset = 2;
        // The ambience settings take slots 3 and 4, after mic type, distance and position, filling
        // the five slots of LINEOUT_1 and LINEOUT_2. They have no section, group or MK1 id, so MK3
        // is their only model.
        systemLineoutM1AmbiencePreDelay.region = Region.LINEOUT_1;
        systemLineoutM1AmbiencePreDelay.regionOffset = 3;
        systemLineoutM1AmbienceLevel.region = Region.LINEOUT_1;
        systemLineoutM1AmbienceLevel.regionOffset = 4;
        systemLineoutM2AmbiencePreDelay.region = Region.LINEOUT_2;
        systemLineoutM2AmbiencePreDelay.regionOffset = 3;
        systemLineoutM2AmbienceLevel.region = Region.LINEOUT_2;
        systemLineoutM2AmbienceLevel.regionOffset = 4;
        // The GAFC functions take the five slots of the GAFC region in switch order, with the
        // panel last. They have no section, so indexOfModel returns -1 for them on MK2.
        sysGafcSw1Function.region = Region.GAFC;
        sysGafcSw1Function.regionOffset = 0;
        sysGafcSw2Function.region = Region.GAFC;
        sysGafcSw2Function.regionOffset = 1;
        sysGafcSw3Function.region = Region.GAFC;
        sysGafcSw3Function.regionOffset = 2;
        sysGafcSw4Function.region = Region.GAFC;
        sysGafcSw4Function.regionOffset = 3;
        sysGafcPanelFunction.region = Region.GAFC;
        sysGafcPanelFunction.regionOffset = 4;
    }

    private static void initReserved() {
    }

    /**
     * Reverses indexOfModel. The id must be the value indexOfModel returned, not the full address
     * with the base added: on MK1, 50 finds sysEqSw while 1074 returns null. Models other than
     * MK2, MK3 and GO fall through to the MK1 map, matching the default branch of indexOfModel. An
     * unknown id yields null.
     */
    static Parameter fromId(int id, AmpModel2 ampModel2) {
        switch (ampModel2) {
            case KATANA_MK2:
                return mk2ById.get(id);
            case KATANA_MK3:
                return mk3ById.get(id);
            case KATANA_GO:
                return goById.get(id);
            default:
                return mk1ById.get(id);
        }
    }

    /**
     * Exact, case-sensitive key lookup through byName; an unknown key yields null.
     */
    static Parameter fromName(String key) {
        return byName.get(key);
    }

    @Override
    public void notifyChanged(boolean fromApp) {
        // Forwards fromApp to every view bound through bindView on this parameter.
        ViewRegistry.notifyListeners(this, this.listeners, fromApp);
    }

    @Override
    public int getMinValue() {
        return this.minimum;
    }

    @Override
    public void bindView(View view, ValueChangeListener listener) {
        // Adds the view to this parameter's own listener list, so later notifications from
        // notifyChanged reach it.
        ViewRegistry.addViewListener(this, this.listeners, view, listener);
    }

    /**
     * Stores the number as given. It is not clamped to minimum and maximum, and no listener is
     * told; bound views see the change only after notifyChanged runs.
     */
    @Override
    public void setValue(int index) {
        this.value = index;
    }

    @Override
    public int getMaxValue() {
        return this.maximum;
    }

    // Address of the parameter: start of its block plus its offset inside the block.
    @Override
    public int indexOfModel(AmpModel2 model) {
        // Each model reads a different table: MK2 the section, MK3 the region, GO the group, and
        // all others mk1Address. A missing entry yields -1, which the static block treats as absent
        // on that model.
        switch (model) {
            // MK2 id: the section start goes through packInt, the slot offset is added, and
            // pack7Bit packs the sum. For sysEqSw this is pack7Bit(packInt(0) + 16).
            case KATANA_MK2: {
                if (section == null) {
                    return -1;
                }
                return SysexCodec.pack7Bit(SysexCodec.packInt(section.getAddress()) + this.offset);
            }
            case KATANA_MK3: {
                if (region == null) {
                    return -1;
                }
                // MK3 id, built the same way from region and regionOffset. For sysEqSw this is
                // pack7Bit(packInt(1024) + 0).
                return SysexCodec.pack7Bit(SysexCodec.packInt(region.getAddress()) + this.regionOffset);
            }
            case KATANA_GO: {
                if (group == null) {
                    return -1;
                }
                // GO id, built from group and groupOffset. For sysEqSw this is
                // pack7Bit(packInt(4096) + 0).
                return SysexCodec.pack7Bit(SysexCodec.packInt(group.getAddress()) + this.groupOffset);
            }
            // MK1, and any other model, uses mk1Address directly with no packing. The -1 set by
            // the constructor passes through unchanged for parameters that initIds does not name.
            default:
                return this.mk1Address;
        }
    }

    /**
     * Returns the stored value, 0 until setValue is first called.
     */
    @Override
    public int getValue() {
        return this.value;
    }

    /**
     * Builds the outgoing bytes for the value passed in, not the stored one. The address is the
     * model base plus the id from indexOfModel: on MK1, sysUsbLoopback becomes 1024 + 86 = 1110.
     * On MK2 the base is 0, so the address equals the packed id.
     */
    public byte[] encode(AmpModel2 model, int value) {
        return this.codec.encode(getBaseAddress(model) + indexOfModel(model), value);
    }

    /**
     * The model argument is not used. The length depends on codec alone, so every model gets the
     * same byte count for a given parameter.
     */
    public int getLength(AmpModel2 model) {
        return this.codec.getByteCount();
    }

    /**
     * Compares the stored value with the integer saved under key. org.json's getInt throws
     * JSONException when the key is missing or its value cannot be read as a number, so an object
     * without this parameter raises an exception instead of returning false.
     */
    public boolean matchesJson(JSONObject object) throws JSONException {
        return object.getInt(this.key) == this.value;
    }

    /**
     * Writes the stored value under key, replacing any earlier entry with that name. matchesJson
     * reads the same property back.
     */
    public void writeJson(JSONObject object) throws JSONException {
        object.put(this.key, this.value);
    }

    /**
     * Address blocks for KATANA_MK2. The first number is the raw start of the block and the second
     * is its number of slots. getAddress returns the raw start, which indexOfModel packs
     * itself, while getStart returns it already passed through packInt.
     */
    enum Section implements ChannelRange {
        /**
         * 46 slots, matching the SYSTEM offsets 0 to 45 used in initSections.
         */
        SYSTEM(0, 46),
        SYSEQSEL(46, 1),
        SYSPWRADJ(47, 1),
        /**
         * Each SYSEQ block has 24 slots, covering offsets 0 to 23 in initSections.
         */
        SYSEQ_1(48, 24),
        SYSEQ_2(80, 24),
        SYSEQ_3(112, 24),
        /**
         * The custom lineout blocks: 2 slots for the switch and the selection, then 3 slots in
         * each mic settings block.
         */
        LINEOUTCUSTOM(272, 2),
        LINEOUTCUSTOMSETTING_1(274, 3),
        LINEOUTCUSTOMSETTING_2(280, 3),
        GAFCSETTING(288, 5),
        INFO(65536, 2),
        MIDI(131072, 29);

        /**
         * Raw start, not yet passed through packInt.
         */
        private final int offset;
        /**
         * Number of slots, reported by getLength.
         */
        private final int size;

        private Section(int offset, int size) {
            this.offset = offset;
            this.size = size;
        }

        /**
         * Returns null for every section; Region and Group do the same.
         */
        @Override
        public String getName() {
            return null;
        }

        /**
         * The packed start. It is the same value that indexOfModel computes before it adds an
         * offset and applies pack7Bit.
         */
        @Override
        public int getStart() {
            return SysexCodec.packInt(this.offset);
        }

        @Override
        public int getLength() {
            return this.size;
        }

        @Override
        public int getAddress() {
            return this.offset;
        }
    }

    /**
     * Address blocks for KATANA_MK3, read through region and regionOffset. As in Section, each
     * constant holds a raw start and a slot count; getStart packs the start with packInt and
     * getAddress returns it raw.
     */
    enum Region implements ChannelRange {
        COM(0, 1),
        USB_COM(512, 5),
        GLOBAL_COM(1024, 2),
        GLOBAL_EACH_1(1536, 2),
        GLOBAL_EACH_2(2048, 2),
        GLOBAL_EACH_3(2560, 2),
        /**
         * The PEQ regions have 11 slots for offsets 0 to 10. The GE10 regions below also have 11
         * slots, holding ten bands and a level.
         */
        GLOBAL_PEQ_1(3072, 11),
        GLOBAL_PEQ_2(3584, 11),
        GLOBAL_PEQ_3(4096, 11),
        GLOBAL_GE10_1(4608, 11),
        GLOBAL_GE10_2(5120, 11),
        GLOBAL_GE10_3(5632, 11),
        /**
         * 3 slots, for the selection, sysLineOutMode and the switch. The two LINEOUT regions below
         * have 5 slots each: mic type, distance, position and two ambience settings.
         */
        LINEOUT_COM(6144, 3),
        LINEOUT_1(6656, 5),
        LINEOUT_2(7168, 5),
        /**
         * POWERAMPIN holds the three power cab EQ settings at 0 to 2. POWERADJUST has a single
         * slot, for sysHalfPowerAdjust.
         */
        POWERAMPIN(7680, 3),
        POWERADJUST(8192, 1),
        /**
         * Five slots, matching the four switch functions and the panel function.
         */
        GAFC(8704, 5);

        private final int offset;
        private final int size;

        private Region(int offset, int size) {
            this.offset = offset;
            this.size = size;
        }

        @Override
        public String getName() {
            return null;
        }

        @Override
        public int getStart() {
            return SysexCodec.packInt(this.offset);
        }

        @Override
        public int getLength() {
            return this.size;
        }

        @Override
        public int getAddress() {
            return this.offset;
        }
    }

    /**
     * Address blocks for KATANA_GO, read through group and groupOffset. They use the same
     * raw-start and slot-count layout and the same packInt handling as Section and Region.
     */
    enum Group implements ChannelRange {
        /**
         * TUNER has two slots, used by systemTunerPitch at 0 and systemTunerVolume at 1.
         */
        TUNER(0, 2),
        OUTPUT_SETTING_COM(4096, 1),
        /**
         * 11 slots, for sysEqLowCut through sysEqLevel at offsets 0 to 10. The switch sits
         * separately in OUTPUT_SETTING_COM.
         */
        OUTPUT_SETTING_EACH(8192, 11),
        STAGE_FEEL_COM(12288, 1),
        STAGE_FEEL_EACH_1(16384, 4),
        STAGE_FEEL_EACH_2(20480, 4),
        STAGE_FEEL_EACH_3(24576, 4),
        /**
         * Three slots, for the USB input level, output level and loop back at offsets 0 to 2.
         */
        USB_SETTING(28672, 3),
        BT_COMMUNICATION(65536, 1),
        DISPLAY(69632, 2),
        /**
         * Six slots, for the WLCTRL settings at offsets 0 to 5.
         */
        WLCTRL(73728, 6),
        PLAY_MODE(77824, 1);

        private final int offset;
        private final int size;

        private Group(int offset, int size) {
            this.offset = offset;
            this.size = size;
        }

        @Override
        public String getName() {
            return null;
        }

        @Override
        public int getStart() {
            return SysexCodec.packInt(this.offset);
        }

        @Override
        public int getLength() {
            return this.size;
        }

        @Override
        public int getAddress() {
            return this.offset;
        }
    }
}
