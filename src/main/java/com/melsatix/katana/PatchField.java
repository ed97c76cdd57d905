/*
 * Builds one static table of patch fields during class initialization and places each field in the
 * sections of the four families. The table then answers lookups and reads and writes field values
 * in raw patch bytes. Each construction takes the next free bytes of its section from the shared
 * used counter. Field initializers and static blocks run in the order written, so moving a
 * declaration shifts every later offset in that section. Slot, delay-2 and controller copies are
 * built in static blocks after their templates, and byName maps plain and prefixed names so
 * forSlot can find them. Each instance also carries a live value and view listeners.
 */
package com.melsatix.katana;

import android.view.View;

import com.melsatix.common.AmpControl;
import com.melsatix.common.AmpModel2;
import com.melsatix.common.ChannelRange;
import com.melsatix.common.SysexCodec;
import com.melsatix.common.ValueChangeListener;
import com.melsatix.common.ViewRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A field of a patch. Each field lives in one section of each family's patch (MK1, MK2, MK3, GO)
 * at an offset inside it, or is absent from that family. Offsets are given in declaration order:
 * each field takes the next free bytes of its section, and a field that no longer fits in a
 * section is absent from that family. The one table serves patch files, JSON import/export,
 * conversions and SysEx addresses.
 */
public class PatchField implements AmpControl {
    /**
     * This is also the stem of every derived name: slot, delay-2 and controller copies are named
     * prefix + "_" + name, and forSlot rebuilds that string to find them.
     */
    private final String name;
    /** Indexed by family: MK1, MK2, MK3, GO. */
    private final ChannelRange[] sections;
    /**
     * There is one entry per family, in the same order as sections. An entry stays -1 where the
     * section is missing or the field did not fit.
     */
    private final int[] offsets = { -1, -1, -1, -1 };
    /**
     * The width in bytes, which is the same in every family; getSize and getLength both return it
     * whatever the model.
     */
    private final int size;
    /**
     * This is zero for every field except the chain slots, which a static block sets to 0..19.
     * Copies made by copy(), controller() and channels() start at zero too.
     */
    private int defaultValue;
    private int minimum;
    /**
     * The maximum is 100 for f(), 2000 for f2() and 1 for sw(). copy() carries the template's
     * maximum over to each copy; controller() copies keep 100.
     */
    private int maximum = 100;
    /**
     * The live value of the control. Each field is one shared static instance, so aliases such as
     * eqPosition and EQ_POSITION see the same value.
     */
    private int value;
    /**
     * Passed as-is to ViewRegistry by bindView and notifyChanged, so views bound through any alias
     * of this field share this one list.
     */
    private final ArrayList listeners = new ArrayList();

    /**
     * The constructor fills this with each field's own name. The static blocks then add aliases
     * with MOD_, DELAY_ and KNOB_ prefixes. A later put under the same key replaces the earlier
     * entry, and the range templates are removed again.
     */
    private static final Map<String, PatchField> byName = new HashMap<>();
    /** Next free byte of each section. */
    private static final Map<ChannelRange, Integer> used = new HashMap<>();
    /**
     * Keyed by array identity, because arrays inherit equals and hashCode from Object. DELAY_SLOT
     * and DELAY_DETAIL hold the same sections but keep separate lists, so copying DELAY_DETAIL
     * takes the delay parameters without DELAY_TYPE. Each list holds its fields in construction
     * order.
     */
    private static final Map<ChannelRange[], List<PatchField>> byBlock = new HashMap<>();
    /**
     * Maps the first field of a set, the plain type field, to the whole set for forChannel.
     */
    private static final Map<PatchField, PatchField[]> channelSets = new HashMap<>();

    /** Every field in declaration order, each once (aliases are the same instances). */
    public static final List<PatchField> FIELDS = new ArrayList<>();
    /**
     * Four null sections, so a field built on this block gets no offset in any family. The range
     * templates use it, and byBlock.get(NONE) is how the static block and controller() find them.
     */
    private static final ChannelRange[] NONE = new ChannelRange[4];

    /**
     * MK1 and MK2 keep the name in their PATCH_NAME section, and MK3 and GO keep it in COM. In MK1
     * that section is 0x10 = 16 bytes, so PATCH_NAME and PATCH_NAME_2..16 take offsets 0 to 15 and
     * fill it exactly.
     */
    private static final ChannelRange[] NAME_AREA = at("PATCH_NAME", "COM", "COM");
    // The name: 16 one-byte characters from offset 0 (KatanaPatch.readName/writeName); PATCH_NAME
    // is the first.
    public static final PatchField PATCH_NAME = f(NAME_AREA, "PATCH_NAME");
    static {
        // the other 15 characters, one field each, so that conversions copy the whole name
        for (int i = 2; i <= 16; i++)
            f(NAME_AREA, "PATCH_NAME_" + i);
    }
    /**
     * MK1 and MK2 put the amp, booster and first EQ blocks in the same PATCH_0 section. The used
     * counter is kept per section, not per block, so each block continues where the previous one
     * stopped. In MK1, AMP_TYPE, GAIN, AMP_LEVEL and PREAMP_SWITCH take bytes 0 to 3.
     */
    private static final ChannelRange[] AMP = at("PATCH_0", "AMP", "AMP");
    /**
     * This uses the same MK1/MK2 section as AMP but is absent in MK3 and GO. Because it is
     * declared after PREAMP_SWITCH and before the acoustic fields, PREAMP_SWITCH_POSITION takes
     * byte 4 of PATCH_0 in MK1, and the acoustic fields follow at 5.
     */
    private static final ChannelRange[] AMP_MK2 = at("PATCH_0", null, null);
    // Amp. MK3 and GO keep the preamp switch as a count (0 = off, n = position + 1).
    public static final PatchField AMP_TYPE = f(AMP, "AMP_TYPE"), GAIN = f(AMP, "GAIN"),
            AMP_LEVEL = f(AMP, "AMP_LEVEL"), PREAMP_SWITCH = f(AMP, "PREAMP_SWITCH");
    // MK1/MK2 only: the zero-based position of the preamp switch.
    public static final PatchField PREAMP_SWITCH_POSITION = f(AMP_MK2, "PREAMP_SWITCH_POSITION");
    // Acoustic preamp, tone mode (no room on MK3).
    public static final PatchField ACOUSTIC_PRE_PARAM_1 = f(AMP, "ACOUSTIC_PRE_PARAM_1"),
            ACOUSTIC_PRE_PARAM_2 = f(AMP, "ACOUSTIC_PRE_PARAM_2"),
            ACOUSTIC_PRE_PARAM_3 = f(AMP, "ACOUSTIC_PRE_PARAM_3"),
            ACOUSTIC_PRE_PARAM_4 = f(AMP, "ACOUSTIC_PRE_PARAM_4"),
            ACOUSTIC_PRE_PARAM_5 = f(AMP, "ACOUSTIC_PRE_PARAM_5"), TONE_MODE = f(AMP, "TONE_MODE");
    /**
     * In MK1's PATCH_0, the five acoustic fields and TONE_MODE take bytes 5 to 10, so the fourteen
     * booster fields take 11 to 24. In MK3 and GO they start at byte 0 of their own booster
     * section.
     */
    private static final ChannelRange[] BOOSTER = at("PATCH_0", "BOOSTER_1", "BOOSTER");
    // Booster (the custom fields do not fit on MK3 and GO).
    public static final PatchField BOOSTER_TYPE = f(BOOSTER, "BOOSTER_TYPE"),
            BOOSTER_DRIVE = f(BOOSTER, "BOOSTER_DRIVE"), BOOSTER_BOTTOM = f(BOOSTER, "BOOSTER_BOTTOM"),
            BOOSTER_TONE = f(BOOSTER, "BOOSTER_TONE"), BOOSTER_SOLO_SW = sw(BOOSTER, "BOOSTER_SOLO_SW"),
            BOOSTER_SOLO_LEVEL = f(BOOSTER, "BOOSTER_SOLO_LEVEL"),
            BOOSTER_EFFECT_LEVEL = f(BOOSTER, "BOOSTER_EFFECT_LEVEL"),
            BOOSTER_DIRECT_MIX = f(BOOSTER, "BOOSTER_DIRECT_MIX"),
            BOOSTER_CUSTOM_TYPE = f(BOOSTER, "BOOSTER_CUSTOM_TYPE"),
            BOOSTER_CUSTOM_BOTTOM = f(BOOSTER, "BOOSTER_CUSTOM_BOTTOM"),
            BOOSTER_CUSTOM_TOP = f(BOOSTER, "BOOSTER_CUSTOM_TOP"),
            BOOSTER_CUSTOM_LOW = f(BOOSTER, "BOOSTER_CUSTOM_LOW"),
            BOOSTER_CUSTOM_HIGH = f(BOOSTER, "BOOSTER_CUSTOM_HIGH"),
            BOOSTER_CUSTOM_CHARACTER = f(BOOSTER, "BOOSTER_CUSTOM_CHARACTER");
    /**
     * MK1 and MK2 continue PATCH_0 after the booster. In MK1, EQ_POSITION and EQ_TYPE take 25 and
     * 26, the eleven parametric bands take 27 to 37 and the eleven graphic bands take 38 to 48,
     * all inside the 72 bytes. MK3 and GO give each EQ kind its own section.
     */
    private static final ChannelRange[] EQ = at("PATCH_0", "EQ_EACH_1", "EQ_EACH_1");
    private static final ChannelRange[] PEQ = at("PATCH_0", "EQ_PEQ_1", "EQ_PEQ_1");
    private static final ChannelRange[] GEQ = at("PATCH_0", "EQ_GE10_1", "EQ_GE10_1");
    // EQ
    public static final PatchField EQ_POSITION = f(EQ, "EQ_POSITION"), EQ_TYPE = f(EQ, "EQ_TYPE");
    // EQ parametric bands
    public static final PatchField parametricEqBand1 = f(PEQ, "parametricEqBand1"),
            parametricEqBand2 = f(PEQ, "parametricEqBand2"), parametricEqBand3 = f(PEQ, "parametricEqBand3"),
            parametricEqBand4 = f(PEQ, "parametricEqBand4"), parametricEqBand5 = f(PEQ, "parametricEqBand5"),
            parametricEqBand6 = f(PEQ, "parametricEqBand6"), parametricEqBand7 = f(PEQ, "parametricEqBand7"),
            parametricEqBand8 = f(PEQ, "parametricEqBand8"), parametricEqBand9 = f(PEQ, "parametricEqBand9"),
            parametricEqBand10 = f(PEQ, "parametricEqBand10"),
            parametricEqBand11 = f(PEQ, "parametricEqBand11");
    // EQ graphic bands
    public static final PatchField graphicEqBand1 = f(GEQ, "graphicEqBand1"),
            graphicEqBand2 = f(GEQ, "graphicEqBand2"), graphicEqBand3 = f(GEQ, "graphicEqBand3"),
            graphicEqBand4 = f(GEQ, "graphicEqBand4"), graphicEqBand5 = f(GEQ, "graphicEqBand5"),
            graphicEqBand6 = f(GEQ, "graphicEqBand6"), graphicEqBand7 = f(GEQ, "graphicEqBand7"),
            graphicEqBand8 = f(GEQ, "graphicEqBand8"), graphicEqBand9 = f(GEQ, "graphicEqBand9"),
            graphicEqBand10 = f(GEQ, "graphicEqBand10"), graphicEqBand11 = f(GEQ, "graphicEqBand11");
    /**
     * In MK1 the EQ_2 section is 0x18 = 24 bytes. EQ2_POSITION takes 0, the parametric bands take
     * 1 to 11 and the graphic bands take 12 to 22, leaving one byte unfilled. No second EQ type
     * field is declared here.
     */
    private static final ChannelRange[] EQ2 = at("EQ_2", "EQ_EACH_2", "EQ_EACH_2");
    private static final ChannelRange[] PEQ2 = at("EQ_2", "EQ_PEQ_2", "EQ_PEQ_2");
    private static final ChannelRange[] GEQ2 = at("EQ_2", "EQ_GE10_2", "EQ_GE10_2");
    // EQ 2
    public static final PatchField EQ2_POSITION = f(EQ2, "EQ2_POSITION");
    // EQ 2 parametric bands
    public static final PatchField parametricEq2Band1 = f(PEQ2, "parametricEq2Band1"),
            parametricEq2Band2 = f(PEQ2, "parametricEq2Band2"),
            parametricEq2Band3 = f(PEQ2, "parametricEq2Band3"),
            parametricEq2Band4 = f(PEQ2, "parametricEq2Band4"),
            parametricEq2Band5 = f(PEQ2, "parametricEq2Band5"),
            parametricEq2Band6 = f(PEQ2, "parametricEq2Band6"),
            parametricEq2Band7 = f(PEQ2, "parametricEq2Band7"),
            parametricEq2Band8 = f(PEQ2, "parametricEq2Band8"),
            parametricEq2Band9 = f(PEQ2, "parametricEq2Band9"),
            parametricEq2Band10 = f(PEQ2, "parametricEq2Band10"),
            parametricEq2Band11 = f(PEQ2, "parametricEq2Band11");
    // EQ 2 graphic bands
    public static final PatchField graphicEq2Band1 = f(GEQ2, "graphicEq2Band1"),
            graphicEq2Band2 = f(GEQ2, "graphicEq2Band2"), graphicEq2Band3 = f(GEQ2, "graphicEq2Band3"),
            graphicEq2Band4 = f(GEQ2, "graphicEq2Band4"), graphicEq2Band5 = f(GEQ2, "graphicEq2Band5"),
            graphicEq2Band6 = f(GEQ2, "graphicEq2Band6"), graphicEq2Band7 = f(GEQ2, "graphicEq2Band7"),
            graphicEq2Band8 = f(GEQ2, "graphicEq2Band8"), graphicEq2Band9 = f(GEQ2, "graphicEq2Band9"),
            graphicEq2Band10 = f(GEQ2, "graphicEq2Band10"), graphicEq2Band11 = f(GEQ2, "graphicEq2Band11");
    /**
     * Aliases are extra names for the same instances. They add nothing to FIELDS or byName, and
     * they share the value and listeners.
     */
    public static final PatchField eqPosition = EQ_POSITION, eq2Position = EQ2_POSITION;
    /**
     * MK1 and MK2 keep the MOD type and its parameters together in FX_1, while MK3 and GO put the
     * parameters in a separate detail section.
     */
    private static final ChannelRange[] MOD_SLOT = at("FX_1", "FX_1", "FX_1");
    /**
     * The FX slot uses FX_2 in MK1, MK2 and GO but FX_4 in MK3. In MK1 and MK2, the copies made by
     * copy("FX", ...) are packed after FX_TYPE in FX_2.
     */
    private static final ChannelRange[] FX_SLOT = at("FX_2", "FX_4", "FX_2");
    // Effect types of the MOD (FX1) and FX (FX2) slots
    public static final PatchField MOD_TYPE = f(MOD_SLOT, "MOD_TYPE");
    public static final PatchField FX_TYPE = f(FX_SLOT, "FX_TYPE");
    public static final PatchField EFFECT_TYPE_1 = MOD_TYPE, EFFECT_TYPE_2 = FX_TYPE;
    /**
     * For MK1 and MK2 this block names the same FX_1 section as MOD_SLOT, so the parameters start
     * at byte 1, right after MOD_TYPE. MK1's FX_1 is 0xE1 = 225 bytes, and any parameter that
     * would run past it is absent in MK1. For MK3 and GO they start at 0 of their detail section.
     */
    private static final ChannelRange[] MOD_DETAIL = at("FX_1", "FX_DETAIL_1", "FX_DETAIL_1");
    /**
     * GO's FX_DETAIL_1 is also MOD_DETAIL's GO section, so the bass parameters are packed after
     * all the MOD parameters there rather than at 0. Being a separate array keeps them out of the
     * MOD_DETAIL list that copy() walks.
     */
    private static final ChannelRange[] BASS_DETAIL = at(null, null, "FX_DETAIL_1");
    // Effect parameters of the MOD slot; the FX slot gets copies named "FX_" + name (see the static block).
    public static final PatchField AC_GUITAR_SIM_BODY = f(MOD_DETAIL, "AC_GUITAR_SIM_BODY"),
            AC_GUITAR_SIM_HIGH = f(MOD_DETAIL, "AC_GUITAR_SIM_HIGH"),
            AC_GUITAR_SIM_LEVEL = f(MOD_DETAIL, "AC_GUITAR_SIM_LEVEL"),
            AC_GUITAR_SIM_LOW = f(MOD_DETAIL, "AC_GUITAR_SIM_LOW"),
            AC_PROCESSOR_BASS = f(MOD_DETAIL, "AC_PROCESSOR_BASS"),
            AC_PROCESSOR_LEVEL = f(MOD_DETAIL, "AC_PROCESSOR_LEVEL"),
            AC_PROCESSOR_MIDDLE = f(MOD_DETAIL, "AC_PROCESSOR_MIDDLE"),
            AC_PROCESSOR_MIDDLE_FREQ = f(MOD_DETAIL, "AC_PROCESSOR_MIDDLE_FREQ"),
            AC_PROCESSOR_PRESENCE = f(MOD_DETAIL, "AC_PROCESSOR_PRESENCE"),
            AC_PROCESSOR_TREBLE = f(MOD_DETAIL, "AC_PROCESSOR_TREBLE"),
            AC_PROCESSOR_TYPE = f(MOD_DETAIL, "AC_PROCESSOR_TYPE"),
            AUTO_WAH_DEPTH = f(MOD_DETAIL, "AUTO_WAH_DEPTH"),
            AUTO_WAH_DIRECT_MIX = f(MOD_DETAIL, "AUTO_WAH_DIRECT_MIX"),
            AUTO_WAH_EFFECT_LEVEL = f(MOD_DETAIL, "AUTO_WAH_EFFECT_LEVEL"),
            AUTO_WAH_FREQ = f(MOD_DETAIL, "AUTO_WAH_FREQ"), AUTO_WAH_MODE = f(MOD_DETAIL, "AUTO_WAH_MODE"),
            AUTO_WAH_PEAK = f(MOD_DETAIL, "AUTO_WAH_PEAK"), AUTO_WAH_RATE = f(MOD_DETAIL, "AUTO_WAH_RATE"),
            CHORUS_CROSSOVER = f(MOD_DETAIL, "CHORUS_CROSSOVER"),
            CHORUS_DIRECT_LEVEL = f(MOD_DETAIL, "CHORUS_DIRECT_LEVEL"),
            CHORUS_HIGH_DEPTH = f(MOD_DETAIL, "CHORUS_HIGH_DEPTH"),
            CHORUS_HIGH_LEVEL = f(MOD_DETAIL, "CHORUS_HIGH_LEVEL"),
            CHORUS_HIGH_PRE_DELAY = f(MOD_DETAIL, "CHORUS_HIGH_PRE_DELAY"),
            CHORUS_HIGH_RATE = f(MOD_DETAIL, "CHORUS_HIGH_RATE"),
            CHORUS_LOW_DEPTH = f(MOD_DETAIL, "CHORUS_LOW_DEPTH"),
            CHORUS_LOW_LEVEL = f(MOD_DETAIL, "CHORUS_LOW_LEVEL"),
            CHORUS_LOW_PRE_DELAY = f(MOD_DETAIL, "CHORUS_LOW_PRE_DELAY"),
            CHORUS_LOW_RATE = f(MOD_DETAIL, "CHORUS_LOW_RATE"), COMP_ATTACK = f(MOD_DETAIL, "COMP_ATTACK"),
            COMP_LEVEL = f(MOD_DETAIL, "COMP_LEVEL"), COMP_SUSTAIN = f(MOD_DETAIL, "COMP_SUSTAIN"),
            COMP_TONE = f(MOD_DETAIL, "COMP_TONE"), COMP_TYPE = f(MOD_DETAIL, "COMP_TYPE"),
            DC30_CHORUS_INTENSITY = f(MOD_DETAIL, "DC30_CHORUS_INTENSITY"),
            DC30_ECHO_INTENSITY = f(MOD_DETAIL, "DC30_ECHO_INTENSITY"),
            DC30_ECHO_REPEAT_RATE = f(MOD_DETAIL, "DC30_ECHO_REPEAT_RATE"),
            DC30_ECHO_VOLUME = f(MOD_DETAIL, "DC30_ECHO_VOLUME"),
            DC30_INPUT_VOLUME = f(MOD_DETAIL, "DC30_INPUT_VOLUME"),
            DC30_OUTPUT = f(MOD_DETAIL, "DC30_OUTPUT"), DC30_TONE = f(MOD_DETAIL, "DC30_TONE"),
            DC30_TYPE = f(MOD_DETAIL, "DC30_TYPE"),
            FLANGER_117E_MANUAL = f(MOD_DETAIL, "FLANGER_117E_MANUAL"),
            FLANGER_117E_REGEN = f(MOD_DETAIL, "FLANGER_117E_REGEN"),
            FLANGER_117E_SPEED = f(MOD_DETAIL, "FLANGER_117E_SPEED"),
            FLANGER_117E_WIDTH = f(MOD_DETAIL, "FLANGER_117E_WIDTH"),
            FLANGER_DEPTH = f(MOD_DETAIL, "FLANGER_DEPTH"),
            FLANGER_DIRECT_MIX = f(MOD_DETAIL, "FLANGER_DIRECT_MIX"),
            FLANGER_EFFECT_LEVEL = f(MOD_DETAIL, "FLANGER_EFFECT_LEVEL"),
            FLANGER_LOW_CUT = f(MOD_DETAIL, "FLANGER_LOW_CUT"),
            FLANGER_MANUAL = f(MOD_DETAIL, "FLANGER_MANUAL"), FLANGER_RATE = f(MOD_DETAIL, "FLANGER_RATE"),
            FLANGER_RESO = f(MOD_DETAIL, "FLANGER_RESO"),
            GRAPHIC_EQ_125HZ = f(MOD_DETAIL, "GRAPHIC_EQ_125HZ"),
            GRAPHIC_EQ_16KHZ = f(MOD_DETAIL, "GRAPHIC_EQ_16KHZ"),
            GRAPHIC_EQ_1KHZ = f(MOD_DETAIL, "GRAPHIC_EQ_1KHZ"),
            GRAPHIC_EQ_250HZ = f(MOD_DETAIL, "GRAPHIC_EQ_250HZ"),
            GRAPHIC_EQ_2KHZ = f(MOD_DETAIL, "GRAPHIC_EQ_2KHZ"),
            GRAPHIC_EQ_31HZ = f(MOD_DETAIL, "GRAPHIC_EQ_31HZ"),
            GRAPHIC_EQ_4KHZ = f(MOD_DETAIL, "GRAPHIC_EQ_4KHZ"),
            GRAPHIC_EQ_500HZ = f(MOD_DETAIL, "GRAPHIC_EQ_500HZ"),
            GRAPHIC_EQ_62HZ = f(MOD_DETAIL, "GRAPHIC_EQ_62HZ"),
            GRAPHIC_EQ_8KHZ = f(MOD_DETAIL, "GRAPHIC_EQ_8KHZ"),
            GRAPHIC_EQ_LEVEL = f(MOD_DETAIL, "GRAPHIC_EQ_LEVEL"),
            GUITAR_SIM_BODY = f(MOD_DETAIL, "GUITAR_SIM_BODY"),
            GUITAR_SIM_HIGH = f(MOD_DETAIL, "GUITAR_SIM_HIGH"),
            GUITAR_SIM_LEVEL = f(MOD_DETAIL, "GUITAR_SIM_LEVEL"),
            GUITAR_SIM_LOW = f(MOD_DETAIL, "GUITAR_SIM_LOW"),
            GUITAR_SIM_TYPE = f(MOD_DETAIL, "GUITAR_SIM_TYPE"),
            HARMONIST_DIRECT_MIX = f(MOD_DETAIL, "HARMONIST_DIRECT_MIX"),
            HARMONIST_HR1_FEEDBACK = f(MOD_DETAIL, "HARMONIST_HR1_FEEDBACK"),
            HARMONIST_HR1_HARMONY = f(MOD_DETAIL, "HARMONIST_HR1_HARMONY"),
            HARMONIST_HR1_LEVEL = f(MOD_DETAIL, "HARMONIST_HR1_LEVEL"),
            HARMONIST_HR1_PRE_DELAY = f(MOD_DETAIL, "HARMONIST_HR1_PRE_DELAY"),
            HARMONIST_HR2_HARMONY = f(MOD_DETAIL, "HARMONIST_HR2_HARMONY"),
            HARMONIST_HR2_LEVEL = f(MOD_DETAIL, "HARMONIST_HR2_LEVEL"),
            HARMONIST_HR2_PRE_DELAY = f(MOD_DETAIL, "HARMONIST_HR2_PRE_DELAY"),
            HARMONIST_MASTER_KEY = f(MOD_DETAIL, "HARMONIST_MASTER_KEY"),
            HARMONIST_VOICE = f(MOD_DETAIL, "HARMONIST_VOICE"),
            HEAVY_OCTAVE_1OCT_LEVEL = f(MOD_DETAIL, "HEAVY_OCTAVE_1OCT_LEVEL"),
            HEAVY_OCTAVE_2OCT_LEVEL = f(MOD_DETAIL, "HEAVY_OCTAVE_2OCT_LEVEL"),
            HEAVY_OCTAVE_DIRECT_MIX = f(MOD_DETAIL, "HEAVY_OCTAVE_DIRECT_MIX"),
            HUMANIZER_DEPTH = f(MOD_DETAIL, "HUMANIZER_DEPTH"),
            HUMANIZER_LEVEL = f(MOD_DETAIL, "HUMANIZER_LEVEL"),
            HUMANIZER_MANUAL = f(MOD_DETAIL, "HUMANIZER_MANUAL"),
            HUMANIZER_MODE = f(MOD_DETAIL, "HUMANIZER_MODE"),
            HUMANIZER_RATE = f(MOD_DETAIL, "HUMANIZER_RATE"),
            HUMANIZER_SENS = f(MOD_DETAIL, "HUMANIZER_SENS"),
            HUMANIZER_VOWEL1 = f(MOD_DETAIL, "HUMANIZER_VOWEL1"),
            HUMANIZER_VOWEL2 = f(MOD_DETAIL, "HUMANIZER_VOWEL2"),
            LIMITER_ATTACK = f(MOD_DETAIL, "LIMITER_ATTACK"), LIMITER_LEVEL = f(MOD_DETAIL, "LIMITER_LEVEL"),
            LIMITER_RATIO = f(MOD_DETAIL, "LIMITER_RATIO"),
            LIMITER_RELEASE = f(MOD_DETAIL, "LIMITER_RELEASE"),
            LIMITER_THRESHOLD = f(MOD_DETAIL, "LIMITER_THRESHOLD"),
            LIMITER_TYPE = f(MOD_DETAIL, "LIMITER_TYPE"),
            OCTAVE_DIRECT_MIX = f(MOD_DETAIL, "OCTAVE_DIRECT_MIX"),
            OCTAVE_EFFECT_LEVEL = f(MOD_DETAIL, "OCTAVE_EFFECT_LEVEL"),
            OCTAVE_RANGE = f(MOD_DETAIL, "OCTAVE_RANGE"), OVERTONE_DETUNE = f(MOD_DETAIL, "OVERTONE_DETUNE"),
            OVERTONE_DIRECT_MIX = f(MOD_DETAIL, "OVERTONE_DIRECT_MIX"),
            OVERTONE_LOWER_LEVEL = f(MOD_DETAIL, "OVERTONE_LOWER_LEVEL"),
            OVERTONE_TONE = f(MOD_DETAIL, "OVERTONE_TONE"),
            OVERTONE_UPPER_LEVEL = f(MOD_DETAIL, "OVERTONE_UPPER_LEVEL"),
            PEDAL_BEND_DIRECT_MIX = f(MOD_DETAIL, "PEDAL_BEND_DIRECT_MIX"),
            PEDAL_BEND_EFFECT_LEVEL = f(MOD_DETAIL, "PEDAL_BEND_EFFECT_LEVEL"),
            PEDAL_BEND_PITCH = f(MOD_DETAIL, "PEDAL_BEND_PITCH"),
            PEDAL_BEND_POS = f(MOD_DETAIL, "PEDAL_BEND_POS"), PEDAL_MAX = f(MOD_DETAIL, "PEDAL_MAX"),
            PEDAL_MIN = f(MOD_DETAIL, "PEDAL_MIN"), PEDAL_POS = f(MOD_DETAIL, "PEDAL_POS"),
            PEQ_HIGH_CUT = f(MOD_DETAIL, "PEQ_HIGH_CUT"), PEQ_HIGH_GAIN = f(MOD_DETAIL, "PEQ_HIGH_GAIN"),
            PEQ_HIGH_MID_FREQ = f(MOD_DETAIL, "PEQ_HIGH_MID_FREQ"),
            PEQ_HIGH_MID_GAIN = f(MOD_DETAIL, "PEQ_HIGH_MID_GAIN"),
            PEQ_HIGH_MID_Q = f(MOD_DETAIL, "PEQ_HIGH_MID_Q"), PEQ_LEVEL = f(MOD_DETAIL, "PEQ_LEVEL"),
            PEQ_LOW_CUT = f(MOD_DETAIL, "PEQ_LOW_CUT"), PEQ_LOW_GAIN = f(MOD_DETAIL, "PEQ_LOW_GAIN"),
            PEQ_LOW_MID_FREQ = f(MOD_DETAIL, "PEQ_LOW_MID_FREQ"),
            PEQ_LOW_MID_GAIN = f(MOD_DETAIL, "PEQ_LOW_MID_GAIN"),
            PEQ_LOW_MID_Q = f(MOD_DETAIL, "PEQ_LOW_MID_Q"),
            PHASER90E_SCRIPT = sw(MOD_DETAIL, "PHASER90E_SCRIPT"),
            PHASER90E_SPEED = f(MOD_DETAIL, "PHASER90E_SPEED"), PHASER_DEPTH = f(MOD_DETAIL, "PHASER_DEPTH"),
            PHASER_DIRECT_MIX = f(MOD_DETAIL, "PHASER_DIRECT_MIX"),
            PHASER_EFFECT_LEVEL = f(MOD_DETAIL, "PHASER_EFFECT_LEVEL"),
            PHASER_MANUAL = f(MOD_DETAIL, "PHASER_MANUAL"), PHASER_RATE = f(MOD_DETAIL, "PHASER_RATE"),
            PHASER_RESO = f(MOD_DETAIL, "PHASER_RESO"), PHASER_STEP_RATE = f(MOD_DETAIL, "PHASER_STEP_RATE"),
            PHASER_TYPE = f(MOD_DETAIL, "PHASER_TYPE"),
            PS1_FEEDBACK_FIELD = f(MOD_DETAIL, "PS1_FEEDBACK_FIELD"),
            PS1_FINE_FIELD = f(MOD_DETAIL, "PS1_FINE_FIELD"),
            PS1_LEVEL_FIELD = f(MOD_DETAIL, "PS1_LEVEL_FIELD"), PS1_MODE = f(MOD_DETAIL, "PS1_MODE"),
            PS1_PITCH_FIELD = f(MOD_DETAIL, "PS1_PITCH_FIELD"),
            PS1_PRE_DELAY_FIELD = f(MOD_DETAIL, "PS1_PRE_DELAY_FIELD"),
            PS2_FINE_FIELD = f(MOD_DETAIL, "PS2_FINE_FIELD"),
            PS2_LEVEL_FIELD = f(MOD_DETAIL, "PS2_LEVEL_FIELD"), PS2_MODE = f(MOD_DETAIL, "PS2_MODE"),
            PS2_PITCH_FIELD = f(MOD_DETAIL, "PS2_PITCH_FIELD"),
            PS2_PRE_DELAY_FIELD = f(MOD_DETAIL, "PS2_PRE_DELAY_FIELD"),
            PS_DIRECT_MIX = f(MOD_DETAIL, "PS_DIRECT_MIX"), PS_VOICE = f(MOD_DETAIL, "PS_VOICE"),
            RING_MOD_DIRECT_MIX = f(MOD_DETAIL, "RING_MOD_DIRECT_MIX"),
            RING_MOD_EFFECT_LEVEL = f(MOD_DETAIL, "RING_MOD_EFFECT_LEVEL"),
            RING_MOD_FREQ = f(MOD_DETAIL, "RING_MOD_FREQ"), RING_MOD_MODE = f(MOD_DETAIL, "RING_MOD_MODE"),
            ROTARY_DEPTH = f(MOD_DETAIL, "ROTARY_DEPTH"), ROTARY_LEVEL = f(MOD_DETAIL, "ROTARY_LEVEL"),
            ROTARY_RATE = f(MOD_DETAIL, "ROTARY_RATE"),
            SLICER_DIRECT_MIX = f(MOD_DETAIL, "SLICER_DIRECT_MIX"),
            SLICER_EFFECT_LEVEL = f(MOD_DETAIL, "SLICER_EFFECT_LEVEL"),
            SLICER_PATTERN = f(MOD_DETAIL, "SLICER_PATTERN"), SLICER_RATE = f(MOD_DETAIL, "SLICER_RATE"),
            SLICER_TRIGGER_SENS = f(MOD_DETAIL, "SLICER_TRIGGER_SENS"),
            TERA_ECHO_DIRECT_MIX = f(MOD_DETAIL, "TERA_ECHO_DIRECT_MIX"),
            TERA_ECHO_EFFECT_LEVEL = f(MOD_DETAIL, "TERA_ECHO_EFFECT_LEVEL"),
            TERA_ECHO_FEEDBACK = f(MOD_DETAIL, "TERA_ECHO_FEEDBACK"),
            TERA_ECHO_HOLD = sw(MOD_DETAIL, "TERA_ECHO_HOLD"),
            TERA_ECHO_MODE = f(MOD_DETAIL, "TERA_ECHO_MODE"),
            TERA_ECHO_TIME = f(MOD_DETAIL, "TERA_ECHO_TIME"),
            TERA_ECHO_TONE = f(MOD_DETAIL, "TERA_ECHO_TONE"),
            TONE_MODIFY_HIGH = f(MOD_DETAIL, "TONE_MODIFY_HIGH"),
            TONE_MODIFY_LEVEL = f(MOD_DETAIL, "TONE_MODIFY_LEVEL"),
            TONE_MODIFY_LOW = f(MOD_DETAIL, "TONE_MODIFY_LOW"),
            TONE_MODIFY_RESONANCE = f(MOD_DETAIL, "TONE_MODIFY_RESONANCE"),
            TONE_MODIFY_TYPE = f(MOD_DETAIL, "TONE_MODIFY_TYPE"),
            TREMOLO_DEPTH = f(MOD_DETAIL, "TREMOLO_DEPTH"), TREMOLO_LEVEL = f(MOD_DETAIL, "TREMOLO_LEVEL"),
            TREMOLO_RATE = f(MOD_DETAIL, "TREMOLO_RATE"),
            TREMOLO_WAVE_SHAPE = f(MOD_DETAIL, "TREMOLO_WAVE_SHAPE"),
            T_WAH_DIRECT_MIX = f(MOD_DETAIL, "T_WAH_DIRECT_MIX"),
            T_WAH_EFFECT_LEVEL = f(MOD_DETAIL, "T_WAH_EFFECT_LEVEL"),
            T_WAH_FREQ = f(MOD_DETAIL, "T_WAH_FREQ"), T_WAH_MODE = f(MOD_DETAIL, "T_WAH_MODE"),
            T_WAH_PEAK = f(MOD_DETAIL, "T_WAH_PEAK"), T_WAH_POLARITY = f(MOD_DETAIL, "T_WAH_POLARITY"),
            T_WAH_SENS = f(MOD_DETAIL, "T_WAH_SENS"), UNI_V_DEPTH = f(MOD_DETAIL, "UNI_V_DEPTH"),
            UNI_V_LEVEL = f(MOD_DETAIL, "UNI_V_LEVEL"), UNI_V_RATE = f(MOD_DETAIL, "UNI_V_RATE"),
            VIBRATO_DEPTH = f(MOD_DETAIL, "VIBRATO_DEPTH"), VIBRATO_LEVEL = f(MOD_DETAIL, "VIBRATO_LEVEL"),
            VIBRATO_RATE = f(MOD_DETAIL, "VIBRATO_RATE"),
            WAH95E_DIRECT_MIX = f(MOD_DETAIL, "WAH95E_DIRECT_MIX"),
            WAH95E_EFFECT_LEVEL = f(MOD_DETAIL, "WAH95E_EFFECT_LEVEL"),
            WAH95E_PEDAL_MAX = f(MOD_DETAIL, "WAH95E_PEDAL_MAX"),
            WAH95E_PEDAL_MIN = f(MOD_DETAIL, "WAH95E_PEDAL_MIN"),
            WAH95E_PEDAL_POS = f(MOD_DETAIL, "WAH95E_PEDAL_POS"),
            WAH_DIRECT_MIX = f(MOD_DETAIL, "WAH_DIRECT_MIX"),
            WAH_EFFECT_LEVEL = f(MOD_DETAIL, "WAH_EFFECT_LEVEL"), WAH_TYPE = f(MOD_DETAIL, "WAH_TYPE"),
            WAVE_SYNTH_CUTOFF = f(MOD_DETAIL, "WAVE_SYNTH_CUTOFF"),
            WAVE_SYNTH_DIRECT_MIX = f(MOD_DETAIL, "WAVE_SYNTH_DIRECT_MIX"),
            WAVE_SYNTH_FILTER_DECAY = f(MOD_DETAIL, "WAVE_SYNTH_FILTER_DECAY"),
            WAVE_SYNTH_FILTER_DEPTH = f(MOD_DETAIL, "WAVE_SYNTH_FILTER_DEPTH"),
            WAVE_SYNTH_FILTER_SENS = f(MOD_DETAIL, "WAVE_SYNTH_FILTER_SENS"),
            WAVE_SYNTH_LEVEL = f(MOD_DETAIL, "WAVE_SYNTH_LEVEL"),
            WAVE_SYNTH_RESO = f(MOD_DETAIL, "WAVE_SYNTH_RESO"),
            WAVE_SYNTH_TYPE = f(MOD_DETAIL, "WAVE_SYNTH_TYPE"),
            levelTemplate = f(MOD_DETAIL, "levelTemplate"),
            riseTimeTemplate = f(MOD_DETAIL, "riseTimeTemplate"),
            sensTemplate = f(MOD_DETAIL, "sensTemplate"), subBottom = f(MOD_DETAIL, "subBottom"),
            subDirectMix = f(MOD_DETAIL, "subDirectMix"), subDrive = f(MOD_DETAIL, "subDrive"),
            subEffectLevel = f(MOD_DETAIL, "subEffectLevel"), subOdDsType = f(MOD_DETAIL, "subOdDsType"),
            subSoloLevel = f(MOD_DETAIL, "subSoloLevel"), subSoloSw = sw(MOD_DETAIL, "subSoloSw"),
            subTone = f(MOD_DETAIL, "subTone");
    // Bass effect parameters (GO only)
    public static final PatchField BASS_SIM_BODY = f(BASS_DETAIL, "BASS_SIM_BODY"),
            BASS_SIM_HIGH = f(BASS_DETAIL, "BASS_SIM_HIGH"),
            BASS_SIM_LEVEL = f(BASS_DETAIL, "BASS_SIM_LEVEL"), BASS_SIM_LOW = f(BASS_DETAIL, "BASS_SIM_LOW"),
            BASS_SIM_TYPE = f(BASS_DETAIL, "BASS_SIM_TYPE"),
            BASS_SYNTH_CUTOFF = f(BASS_DETAIL, "BASS_SYNTH_CUTOFF"),
            BASS_SYNTH_DIRECT_MIX = f(BASS_DETAIL, "BASS_SYNTH_DIRECT_MIX"),
            BASS_SYNTH_FILTER_DECAY = f(BASS_DETAIL, "BASS_SYNTH_FILTER_DECAY"),
            BASS_SYNTH_FILTER_DEPTH = f(BASS_DETAIL, "BASS_SYNTH_FILTER_DEPTH"),
            BASS_SYNTH_FILTER_SENS = f(BASS_DETAIL, "BASS_SYNTH_FILTER_SENS"),
            BASS_SYNTH_LEVEL = f(BASS_DETAIL, "BASS_SYNTH_LEVEL"),
            BASS_SYNTH_RESO = f(BASS_DETAIL, "BASS_SYNTH_RESO"),
            BASS_SYNTH_TYPE = f(BASS_DETAIL, "BASS_SYNTH_TYPE"),
            DEFRETTER_ATTACK = f(BASS_DETAIL, "DEFRETTER_ATTACK"),
            DEFRETTER_DIRECT_MIX = f(BASS_DETAIL, "DEFRETTER_DIRECT_MIX"),
            DEFRETTER_EFFECT_LEVEL = f(BASS_DETAIL, "DEFRETTER_EFFECT_LEVEL"),
            DEFRETTER_SENS = f(BASS_DETAIL, "DEFRETTER_SENS"),
            DEFRETTER_TONE = f(BASS_DETAIL, "DEFRETTER_TONE"),
            DUAL_OCTAVE_1OCT_LEVEL = f(BASS_DETAIL, "DUAL_OCTAVE_1OCT_LEVEL"),
            DUAL_OCTAVE_2OCT_LEVEL = f(BASS_DETAIL, "DUAL_OCTAVE_2OCT_LEVEL"),
            DUAL_OCTAVE_DIRECT_MIX = f(BASS_DETAIL, "DUAL_OCTAVE_DIRECT_MIX"),
            ENHANCER_HIGH = f(BASS_DETAIL, "ENHANCER_HIGH"),
            ENHANCER_HIGH_FREQ = f(BASS_DETAIL, "ENHANCER_HIGH_FREQ"),
            ENHANCER_LOW = f(BASS_DETAIL, "ENHANCER_LOW"),
            ENHANCER_LOW_FREQ = f(BASS_DETAIL, "ENHANCER_LOW_FREQ"),
            ENHANCER_SENS = f(BASS_DETAIL, "ENHANCER_SENS");
    /**
     * The lower-case names are further references to the T_WAH_ instances, not new fields.
     */
    public static final PatchField twahMode = T_WAH_MODE, twahPolarity = T_WAH_POLARITY,
            twahSens = T_WAH_SENS, twahFreq = T_WAH_FREQ, twahPeak = T_WAH_PEAK,
            twahEffectLevel = T_WAH_EFFECT_LEVEL, twahDirectMix = T_WAH_DIRECT_MIX;
    /**
     * DELAY_TYPE and DELAY2_TYPE open their sections; in MK3 the second delay's type sits in
     * DELAY_4.
     */
    private static final ChannelRange[] DELAY_SLOT = at("DELAY_1", "DELAY_1", "DELAY_1");
    private static final ChannelRange[] DELAY2_SLOT = at("DELAY_2", "DELAY_4", "DELAY_2");
    // Delay and delay 2 types
    public static final PatchField DELAY_TYPE = f(DELAY_SLOT, "DELAY_TYPE");
    public static final PatchField DELAY2_TYPE = f(DELAY2_SLOT, "DELAY2_TYPE");
    public static final PatchField DELAY_MODE_1 = DELAY_TYPE, DELAY_MODE_2 = DELAY2_TYPE;
    /**
     * This has the same sections as DELAY_SLOT but is a separate array, so the delay-2 copy walks
     * only these parameters. In MK1's DELAY_1 (0x1A = 26 bytes), DELAY_TYPE takes byte 0, the
     * two-byte delayTimeTemplate takes 1 and 2, and the other twelve parameters take 3 to 14.
     */
    private static final ChannelRange[] DELAY_DETAIL = at("DELAY_1", "DELAY_1", "DELAY_1");
    // Delay parameters; delay 2 gets copies named "DELAY2_" + name.
    public static final PatchField delayTimeTemplate = f2(DELAY_DETAIL, "delayTimeTemplate"),
            feedbackTemplate = f(DELAY_DETAIL, "feedbackTemplate"),
            highCutTemplate = f(DELAY_DETAIL, "highCutTemplate"),
            effectLevelTemplate = f(DELAY_DETAIL, "effectLevelTemplate"),
            directMixTemplate = f(DELAY_DETAIL, "directMixTemplate"),
            tapTimeTemplate = f(DELAY_DETAIL, "tapTimeTemplate"),
            modRateTemplate = f(DELAY_DETAIL, "modRateTemplate"),
            modDepthTemplate = f(DELAY_DETAIL, "modDepthTemplate"),
            modSwitchTemplate = sw(DELAY_DETAIL, "modSwitchTemplate"),
            filterTemplate = sw(DELAY_DETAIL, "filterTemplate"),
            rangeTemplate = f(DELAY_DETAIL, "rangeTemplate"),
            delayPhaseTemplate = f(DELAY_DETAIL, "delayPhaseTemplate"),
            feedbackPhaseTemplate = f(DELAY_DETAIL, "feedbackPhaseTemplate");
    /**
     * MK1 and MK2 place the reverb, pedal FX, chain and send/return fields one after another in
     * PATCH_1, which is 0x5B = 91 bytes in MK1.
     */
    private static final ChannelRange[] REVERB = at("PATCH_1", "REVERB_1", "REVERB");
    /**
     * REVERB_MODE is declared between REVERB_TYPE and REVERB_TIME, so in MK3's REVERB_1 it takes
     * the byte right after the type. It is absent in MK1, MK2 and GO, where the reverb fields stay
     * contiguous.
     */
    private static final ChannelRange[] REVERB_MK3 = at(null, "REVERB_1", null);
    // Reverb
    public static final PatchField REVERB_TYPE = f(REVERB, "REVERB_TYPE");
    // MK3 only: reverb mode
    public static final PatchField REVERB_MODE = f(REVERB_MK3, "REVERB_MODE");
    public static final PatchField REVERB_TIME = f(REVERB, "REVERB_TIME"),
            REVERB_PRE_DELAY = f(REVERB, "REVERB_PRE_DELAY"), REVERB_LOW_CUT = f(REVERB, "REVERB_LOW_CUT"),
            REVERB_HIGH_CUT = f(REVERB, "REVERB_HIGH_CUT"), REVERB_DENSITY = f(REVERB, "REVERB_DENSITY"),
            REVERB_EFFECT_LEVEL = f(REVERB, "REVERB_EFFECT_LEVEL"),
            REVERB_DIRECT_MIX = f(REVERB, "REVERB_DIRECT_MIX"),
            REVERB_SPRING_SENS = f(REVERB, "REVERB_SPRING_SENS"), REVERB_COLOR = f(REVERB, "REVERB_COLOR");
    private static final ChannelRange[] PEDAL_COM = at("PATCH_1", "PEDALFX_COM", "PEDALFX_COM");
    /**
     * PEDAL_COM and PEDAL are separate arrays over the same MK1/MK2 section. In MK3 and GO the
     * position lives in PEDALFX_COM and the fifteen pedal parameters in PEDALFX.
     */
    private static final ChannelRange[] PEDAL = at("PATCH_1", "PEDALFX", "PEDALFX");
    // Pedal FX
    public static final PatchField PEDAL_FX_POSITION = f(PEDAL_COM, "PEDAL_FX_POSITION");
    public static final PatchField PEDAL_FX_WAH_TYPE = f(PEDAL, "PEDAL_FX_WAH_TYPE"),
            PEDAL_FX_WAH_POS = f(PEDAL, "PEDAL_FX_WAH_POS"), PEDAL_FX_WAH_MIN = f(PEDAL, "PEDAL_FX_WAH_MIN"),
            PEDAL_FX_WAH_MAX = f(PEDAL, "PEDAL_FX_WAH_MAX"),
            PEDAL_FX_WAH_EFFECT_LEVEL = f(PEDAL, "PEDAL_FX_WAH_EFFECT_LEVEL"),
            PEDAL_FX_WAH_DIRECT_MIX = f(PEDAL, "PEDAL_FX_WAH_DIRECT_MIX"),
            PEDAL_FX_BEND_PITCH = f(PEDAL, "PEDAL_FX_BEND_PITCH"),
            PEDAL_FX_BEND_POS = f(PEDAL, "PEDAL_FX_BEND_POS"),
            PEDAL_FX_BEND_EFFECT_LEVEL = f(PEDAL, "PEDAL_FX_BEND_EFFECT_LEVEL"),
            PEDAL_FX_BEND_DIRECT_MIX = f(PEDAL, "PEDAL_FX_BEND_DIRECT_MIX"),
            PEDAL_FX_FIXED_WAH_POS = f(PEDAL, "PEDAL_FX_FIXED_WAH_POS"),
            PEDAL_FX_FIXED_WAH_MIN = f(PEDAL, "PEDAL_FX_FIXED_WAH_MIN"),
            PEDAL_FX_FIXED_WAH_MAX = f(PEDAL, "PEDAL_FX_FIXED_WAH_MAX"),
            PEDAL_FX_FIXED_WAH_EFFECT_LEVEL = f(PEDAL, "PEDAL_FX_FIXED_WAH_EFFECT_LEVEL"),
            PEDAL_FX_FIXED_WAH_DIRECT_MIX = f(PEDAL, "PEDAL_FX_FIXED_WAH_DIRECT_MIX");
    /**
     * In MK3, CHAIN_PATTERN and SEND_RETURN_POSITION go to different sections (OTHER and
     * SENDRETURN). In MK1 and MK2 both follow the pedal fields in PATCH_1.
     */
    private static final ChannelRange[] CHAIN = at("PATCH_1", "OTHER", "OTHER");
    private static final ChannelRange[] SEND_RETURN = at("PATCH_1", "SENDRETURN", "SENDRETURN");
    /**
     * MK1 and MK2 only. MK1's CHAIN_DATA section is 0x14 = 20 bytes, exactly the twenty one-byte
     * slots below.
     */
    private static final ChannelRange[] CHAIN_SLOTS = at("CHAIN_DATA", null, null);
    // Chain
    public static final PatchField CHAIN_PATTERN = f(CHAIN, "CHAIN_PATTERN");
    public static final PatchField SEND_RETURN_POSITION = f(SEND_RETURN, "SEND_RETURN_POSITION");
    public static final PatchField CHAIN_SLOT_1 = f(CHAIN_SLOTS, "CHAIN_SLOT_1"),
            CHAIN_SLOT_2 = f(CHAIN_SLOTS, "CHAIN_SLOT_2"), CHAIN_SLOT_3 = f(CHAIN_SLOTS, "CHAIN_SLOT_3"),
            CHAIN_SLOT_4 = f(CHAIN_SLOTS, "CHAIN_SLOT_4"), CHAIN_SLOT_5 = f(CHAIN_SLOTS, "CHAIN_SLOT_5"),
            CHAIN_SLOT_6 = f(CHAIN_SLOTS, "CHAIN_SLOT_6"), CHAIN_SLOT_7 = f(CHAIN_SLOTS, "CHAIN_SLOT_7"),
            CHAIN_SLOT_8 = f(CHAIN_SLOTS, "CHAIN_SLOT_8"), CHAIN_SLOT_9 = f(CHAIN_SLOTS, "CHAIN_SLOT_9"),
            CHAIN_SLOT_10 = f(CHAIN_SLOTS, "CHAIN_SLOT_10"), CHAIN_SLOT_11 = f(CHAIN_SLOTS, "CHAIN_SLOT_11"),
            CHAIN_SLOT_12 = f(CHAIN_SLOTS, "CHAIN_SLOT_12"), CHAIN_SLOT_13 = f(CHAIN_SLOTS, "CHAIN_SLOT_13"),
            CHAIN_SLOT_14 = f(CHAIN_SLOTS, "CHAIN_SLOT_14"), CHAIN_SLOT_15 = f(CHAIN_SLOTS, "CHAIN_SLOT_15"),
            CHAIN_SLOT_16 = f(CHAIN_SLOTS, "CHAIN_SLOT_16"), CHAIN_SLOT_17 = f(CHAIN_SLOTS, "CHAIN_SLOT_17"),
            CHAIN_SLOT_18 = f(CHAIN_SLOTS, "CHAIN_SLOT_18"), CHAIN_SLOT_19 = f(CHAIN_SLOTS, "CHAIN_SLOT_19"),
            CHAIN_SLOT_20 = f(CHAIN_SLOTS, "CHAIN_SLOT_20");
    static {
        // the template's chain holds the effects once each, in id order
        for (int i = 0; i < 20; i++)
            fromName("CHAIN_SLOT_" + (i + 1)).defaultValue = i;
    }
    /**
     * MK1 and MK2 fill PATCH_2 in this order. The solo level takes byte 0 and the ten solo EQ
     * fields take 1 to 10. The eleven solo delay fields come next, and their two-byte time makes
     * them take 12 bytes, 11 to 22. MK3 and GO spread them over three sections.
     */
    private static final ChannelRange[] SOLO = at("PATCH_2", "SOLO_COM", "SOLO_COM");
    private static final ChannelRange[] SOLO_EQ = at("PATCH_2", "SOLO_EQ", "SOLO_EQ");
    private static final ChannelRange[] SOLO_DELAY = at("PATCH_2", "SOLO_DELAY", "SOLO_DELAY");
    // Solo
    public static final PatchField soloLevelTemplate = f(SOLO, "soloLevelTemplate");
    public static final PatchField eqTemplate = sw(SOLO_EQ, "eqTemplate"),
            positionTemplate = f(SOLO_EQ, "positionTemplate"), lowCutTemplate = f(SOLO_EQ, "lowCutTemplate"),
            lowGainTemplate = f(SOLO_EQ, "lowGainTemplate"), midFreqTemplate = f(SOLO_EQ, "midFreqTemplate"),
            midQTemplate = f(SOLO_EQ, "midQTemplate"), midGainTemplate = f(SOLO_EQ, "midGainTemplate"),
            soloHighCutTemplate = f(SOLO_EQ, "soloHighCutTemplate"),
            highGainTemplate = f(SOLO_EQ, "highGainTemplate"),
            outputLevelTemplate = f(SOLO_EQ, "outputLevelTemplate");
    public static final PatchField delaySwitchTemplate = sw(SOLO_DELAY, "delaySwitchTemplate"),
            soloDelayTimeTemplate = f2(SOLO_DELAY, "soloDelayTimeTemplate"),
            soloFeedbackTemplate = f(SOLO_DELAY, "soloFeedbackTemplate"),
            carryoverTemplate = sw(SOLO_DELAY, "carryoverTemplate"),
            soloEffectLevelTemplate = f(SOLO_DELAY, "soloEffectLevelTemplate"),
            soloDirectMixTemplate = f(SOLO_DELAY, "soloDirectMixTemplate"),
            soloFilterTemplate = f(SOLO_DELAY, "soloFilterTemplate"),
            fxHighCutTemplate = f(SOLO_DELAY, "fxHighCutTemplate"),
            soloModSwitchTemplate = sw(SOLO_DELAY, "soloModSwitchTemplate"),
            soloModRateTemplate = f(SOLO_DELAY, "soloModRateTemplate"),
            soloModDepthTemplate = f(SOLO_DELAY, "soloModDepthTemplate");
    /**
     * In MK3 both CHAIN and OTHER name the section OTHER, so REMAP_FIELD shares its counter with
     * CHAIN_PATTERN and comes after it; GO lacks it. In MK1 it follows the solo delay at byte 23
     * of PATCH_2, and the five OTHER_MK2 fields take 24 to 28 of its 36 bytes.
     */
    private static final ChannelRange[] OTHER = at("PATCH_2", "OTHER", null);
    private static final ChannelRange[] OTHER_MK2 = at("PATCH_2", null, null);
    // Other
    public static final PatchField REMAP_FIELD = f(OTHER, "REMAP_FIELD");
    // MK1/MK2 effect button selects and per-channel reverb modes
    public static final PatchField boosterModSelect = f(OTHER_MK2, "boosterModSelect"),
            delayFxSelect = f(OTHER_MK2, "delayFxSelect"), reverbModeGMk1 = f(OTHER_MK2, "reverbModeGMk1"),
            reverbModeRMk1 = f(OTHER_MK2, "reverbModeRMk1"), reverbModeYMk1 = f(OTHER_MK2, "reverbModeYMk1");
    /**
     * MK1's PATCH_MK2V2 is 0x16 = 22 bytes. GAIN_V2 plus seven types for three channels each, 1 +
     * 21 = 22, fill it exactly, so one more field here would be absent in MK1.
     */
    private static final ChannelRange[] CHANNELS = at("PATCH_MK2V2", null, null);
    // MK1/MK2: the gain of the V2 firmware and the types of the three channels (G, R, Y)
    public static final PatchField GAIN_V2 = f(CHANNELS, "GAIN_V2"),
            BOOSTER_TYPE_CH1 = f(CHANNELS, "BOOSTER_TYPE_CH1"),
            BOOSTER_TYPE_CH2 = f(CHANNELS, "BOOSTER_TYPE_CH2"),
            BOOSTER_TYPE_CH3 = f(CHANNELS, "BOOSTER_TYPE_CH3"), MOD_TYPE_CH1 = f(CHANNELS, "MOD_TYPE_CH1"),
            MOD_TYPE_CH2 = f(CHANNELS, "MOD_TYPE_CH2"), MOD_TYPE_CH3 = f(CHANNELS, "MOD_TYPE_CH3"),
            FX_TYPE_CH1 = f(CHANNELS, "FX_TYPE_CH1"), FX_TYPE_CH2 = f(CHANNELS, "FX_TYPE_CH2"),
            FX_TYPE_CH3 = f(CHANNELS, "FX_TYPE_CH3"), DELAY_TYPE_CH1 = f(CHANNELS, "DELAY_TYPE_CH1"),
            DELAY_TYPE_CH2 = f(CHANNELS, "DELAY_TYPE_CH2"), DELAY_TYPE_CH3 = f(CHANNELS, "DELAY_TYPE_CH3"),
            DELAY2_TYPE_CH1 = f(CHANNELS, "DELAY2_TYPE_CH1"),
            DELAY2_TYPE_CH2 = f(CHANNELS, "DELAY2_TYPE_CH2"),
            DELAY2_TYPE_CH3 = f(CHANNELS, "DELAY2_TYPE_CH3"),
            REVERB_TYPE_CH1 = f(CHANNELS, "REVERB_TYPE_CH1"),
            REVERB_TYPE_CH2 = f(CHANNELS, "REVERB_TYPE_CH2"),
            REVERB_TYPE_CH3 = f(CHANNELS, "REVERB_TYPE_CH3"), EQ_TYPE_CH1 = f(CHANNELS, "EQ_TYPE_CH1"),
            EQ_TYPE_CH2 = f(CHANNELS, "EQ_TYPE_CH2"), EQ_TYPE_CH3 = f(CHANNELS, "EQ_TYPE_CH3");
    /**
     * These are further names for the CHn instances. Both the G/R/Y names and the _1/_2/_3 names
     * map to channels 1, 2 and 3 in that order.
     */
    public static final PatchField BOOSTER_TYPE_1 = BOOSTER_TYPE_CH1, boosterTypeGMk1 = BOOSTER_TYPE_CH1,
            BOOSTER_TYPE_2 = BOOSTER_TYPE_CH2, boosterTypeRMk1 = BOOSTER_TYPE_CH2,
            BOOSTER_TYPE_3 = BOOSTER_TYPE_CH3, boosterTypeYMk1 = BOOSTER_TYPE_CH3, MOD_TYPE_1 = MOD_TYPE_CH1,
            fx1TypeGMk1 = MOD_TYPE_CH1, MOD_TYPE_2 = MOD_TYPE_CH2, fx1TypeRMk1 = MOD_TYPE_CH2,
            MOD_TYPE_3 = MOD_TYPE_CH3, fx1TypeYMk1 = MOD_TYPE_CH3, FX_TYPE_1 = FX_TYPE_CH1,
            fx2TypeGMk1 = FX_TYPE_CH1, FX_TYPE_2 = FX_TYPE_CH2, fx2TypeRMk1 = FX_TYPE_CH2,
            FX_TYPE_3 = FX_TYPE_CH3, fx2TypeYMk1 = FX_TYPE_CH3, DELAY_TYPE_1 = DELAY_TYPE_CH1,
            delayTypeGMk1 = DELAY_TYPE_CH1, DELAY_TYPE_2 = DELAY_TYPE_CH2, delayTypeRMk1 = DELAY_TYPE_CH2,
            DELAY_TYPE_3 = DELAY_TYPE_CH3, delayTypeYMk1 = DELAY_TYPE_CH3, DELAY2_TYPE_1 = DELAY2_TYPE_CH1,
            delay2TypeGMk1 = DELAY2_TYPE_CH1, DELAY2_TYPE_2 = DELAY2_TYPE_CH2,
            delay2TypeRMk1 = DELAY2_TYPE_CH2, DELAY2_TYPE_3 = DELAY2_TYPE_CH3,
            delay2TypeYMk1 = DELAY2_TYPE_CH3, REVERB_TYPE_1 = REVERB_TYPE_CH1,
            reverbTypeGMk1 = REVERB_TYPE_CH1, REVERB_TYPE_2 = REVERB_TYPE_CH2,
            reverbTypeRMk1 = REVERB_TYPE_CH2, REVERB_TYPE_3 = REVERB_TYPE_CH3,
            reverbTypeYMk1 = REVERB_TYPE_CH3;
    // MK3: the types of the three channels; the first is the plain field (forChannel/elementAt).
    public static final PatchField[] boosterTypesMk3 = channels(BOOSTER_TYPE, "BOOSTER_2", "BOOSTER_3");
    /**
     * Each call creates two MK3-only fields, base name + "_MK3_2" and + "_MK3_3", in the named MK3
     * sections and registers the set under the base field. So forChannel(MOD_TYPE, 2) returns
     * MOD_TYPE_MK3_3, which lives in FX_3.
     */
    public static final PatchField[] fx1TypesMk3 = channels(MOD_TYPE, "FX_2", "FX_3");
    public static final PatchField[] fx2TypesMk3 = channels(FX_TYPE, "FX_5", "FX_6");
    public static final PatchField[] delayTypesMk3 = channels(DELAY_TYPE, "DELAY_2", "DELAY_3");
    public static final PatchField[] delay2TypesMk3 = channels(DELAY2_TYPE, "DELAY_5", "DELAY_6");
    public static final PatchField[] reverbTypesMk3 = channels(REVERB_TYPE, "REVERB_2", "REVERB_3");
    /**
     * These are created after reverbTypesMk3, so in REVERB_2 and REVERB_3 each mode field is
     * packed after that channel's type field.
     */
    public static final PatchField[] reverbModesMk3 = channels(REVERB_MODE, "REVERB_2", "REVERB_3");
    /**
     * This reuses the MK1/MK2 channel fields instead of creating MK3 ones. forChannel(EQ_TYPE, 1)
     * returns EQ_TYPE_CH2, which has a section only in MK1 and MK2.
     */
    private static final PatchField[] eqTypes = channels(EQ_TYPE, EQ_TYPE_CH2, EQ_TYPE_CH3);
    /**
     * KatanaMk1Patch.PatchSection has no CONTOUR_ constants, so every contour field is absent from
     * MK1.
     */
    private static final ChannelRange[] CONTOUR_1 = at("CONTOUR_1", "CONTOUR_1", "CONTOUR_1");
    // Contour 1
    public static final PatchField CONTOUR_1_TYPE = f(CONTOUR_1, "CONTOUR_1_TYPE"),
            CONTOUR_1_FREQ_SHIFT = f(CONTOUR_1, "CONTOUR_1_FREQ_SHIFT");
    private static final ChannelRange[] CONTOUR_2 = at("CONTOUR_2", "CONTOUR_2", "CONTOUR_2");
    public static final PatchField CONTOUR_2_TYPE = f(CONTOUR_2, "CONTOUR_2_TYPE"),
            CONTOUR_2_FREQ_SHIFT = f(CONTOUR_2, "CONTOUR_2_FREQ_SHIFT");
    private static final ChannelRange[] CONTOUR_3 = at("CONTOUR_3", "CONTOUR_3", "CONTOUR_3");
    public static final PatchField CONTOUR_3_TYPE = f(CONTOUR_3, "CONTOUR_3_TYPE"),
            CONTOUR_3_FREQ_SHIFT = f(CONTOUR_3, "CONTOUR_3_FREQ_SHIFT");
    /**
     * GO only; the null MK1, MK2 and MK3 names leave these offsets at -1.
     */
    private static final ChannelRange[] BASS_COMP = at(null, null, "BA_COMP");
    // GO bass comp/limiter
    public static final PatchField COMP_LIMITER_TYPE = f(BASS_COMP, "COMP_LIMITER_TYPE"),
            COMP_LIMITER_ATTACK = f(BASS_COMP, "COMP_LIMITER_ATTACK"),
            COMP_LIMITER_THRESHOLD = f(BASS_COMP, "COMP_LIMITER_THRESHOLD"),
            COMP_LIMITER_RATIO = f(BASS_COMP, "COMP_LIMITER_RATIO"),
            COMP_LIMITER_RELEASE = f(BASS_COMP, "COMP_LIMITER_RELEASE"),
            COMP_LIMITER_LEVEL = f(BASS_COMP, "COMP_LIMITER_LEVEL");
    /**
     * MK1's CTRLASGN is 0x08 = 8 bytes. KNOB_ASSIGN and the seven pedal assigns below take bytes 0
     * to 7 and fill it. Each pedal field gets its own at() call because its MK3 section differs.
     */
    private static final ChannelRange[] CONTROLLERS = at("CTRLASGN", null, null);
    // Assign: the function of each controller (MK3 and GO have no knob function)
    public static final PatchField KNOB_ASSIGN = f(CONTROLLERS, "KNOB_ASSIGN");
    public static final PatchField EXP_PEDAL_ASSIGN = f(at("CTRLASGN", "ASSIGN_EXPPDL_FUNC", null), "EXP_PEDAL_ASSIGN");
    public static final PatchField GAFC_EXP1_ASSIGN = f(at("CTRLASGN", "ASSIGN_GAFCEXPPDL1_FUNC_1", null), "GAFC_EXP1_ASSIGN");
    public static final PatchField GAFC_EXP2_ASSIGN = f(at("CTRLASGN", "ASSIGN_GAFCEXPPDL2_FUNC_1", null), "GAFC_EXP2_ASSIGN");
    public static final PatchField GAFC_EXP3_ASSIGN = f(at("CTRLASGN", "ASSIGN_GAFCEXPPDL3_FUNC_1", null), "GAFC_EXP3_ASSIGN");
    public static final PatchField GAFC_EX_EXP1_ASSIGN = f(at("CTRLASGN", "ASSIGN_GAFCEXPPDL1_FUNC_2", null), "GAFC_EX_EXP1_ASSIGN");
    public static final PatchField GAFC_EX_EXP2_ASSIGN = f(at("CTRLASGN", "ASSIGN_GAFCEXPPDL2_FUNC_2", null), "GAFC_EX_EXP2_ASSIGN");
    public static final PatchField GAFC_EX_EXP3_ASSIGN = f(at("CTRLASGN", "ASSIGN_GAFCEXPPDL3_FUNC_2", null), "GAFC_EX_EXP3_ASSIGN");
    /**
     * ASSIGN_TYPE_1..7 number the pedals in the order EXP pedal, GAFC EXP1..3, then GAFC EX
     * EXP1..3, the same order the static block uses to build controller copies.
     */
    public static final PatchField ASSIGN_TYPE_1 = EXP_PEDAL_ASSIGN, ASSIGN_TYPE_2 = GAFC_EXP1_ASSIGN,
            ASSIGN_TYPE_3 = GAFC_EXP2_ASSIGN, ASSIGN_TYPE_4 = GAFC_EXP3_ASSIGN,
            ASSIGN_TYPE_5 = GAFC_EX_EXP1_ASSIGN, ASSIGN_TYPE_6 = GAFC_EX_EXP2_ASSIGN,
            ASSIGN_TYPE_7 = GAFC_EX_EXP3_ASSIGN;
    /**
     * These 34 fields are the knob's targets and the templates for every other controller. In MK1,
     * KNOBASGN is 0x22 = 34 bytes, so they take bytes 0 to 33 exactly. Each controller's copies do
     * the same in its own 0x22-byte ASGN section.
     */
    private static final ChannelRange[] TARGETS = at("KNOBASGN", "ASSIGN_KNOBS", null);
    // Assign targets of the knob; each other controller gets copies named id + "_" + name, with NAME_MIN / NAME_MAX range fields (see the static block).
    public static final PatchField BOOSTER_TARGET = f(TARGETS, "BOOSTER_TARGET"),
            delayPresetTemplate = f(TARGETS, "delayPresetTemplate"),
            REVERB_ADJUST = f(TARGETS, "REVERB_ADJUST"), CHORUS_SECTION = f(TARGETS, "CHORUS_SECTION"),
            FLANGER_ASSIGN_TARGET = f(TARGETS, "FLANGER_ASSIGN_TARGET"),
            PHASER_SECTION = f(TARGETS, "PHASER_SECTION"), UNI_V_TARGET = f(TARGETS, "UNI_V_TARGET"),
            TREMOLO_TARGET = f(TARGETS, "TREMOLO_TARGET"), VIBRATO_TARGET = f(TARGETS, "VIBRATO_TARGET"),
            ROTARY_ADJUST = f(TARGETS, "ROTARY_ADJUST"), RING_MOD_ADJUST = f(TARGETS, "RING_MOD_ADJUST"),
            slowGearPresetTemplate = f(TARGETS, "slowGearPresetTemplate"),
            SLICER_ADJUST = f(TARGETS, "SLICER_ADJUST"), COMP_ADJUST = f(TARGETS, "COMP_ADJUST"),
            LIMITER_TARGET = f(TARGETS, "LIMITER_TARGET"), twahGroup = f(TARGETS, "twahGroup"),
            AUTO_WAH_TARGET = f(TARGETS, "AUTO_WAH_TARGET"), WAH_SECTION = f(TARGETS, "WAH_SECTION"),
            GRAPHIC_EQ_TARGET = f(TARGETS, "GRAPHIC_EQ_TARGET"), PEQ_TARGET = f(TARGETS, "PEQ_TARGET"),
            GUITAR_SIM_TARGET = f(TARGETS, "GUITAR_SIM_TARGET"),
            AC_GUITAR_SIM_TARGET = f(TARGETS, "AC_GUITAR_SIM_TARGET"),
            AC_PROCESSOR_TARGET = f(TARGETS, "AC_PROCESSOR_TARGET"),
            WAVE_SYNTH_TARGET = f(TARGETS, "WAVE_SYNTH_TARGET"), OCTAVE_TARGET = f(TARGETS, "OCTAVE_TARGET"),
            HEAVY_OCTAVE_TARGET = f(TARGETS, "HEAVY_OCTAVE_TARGET"),
            PITCH_SHIFTER_SECTION = f(TARGETS, "PITCH_SHIFTER_SECTION"),
            HARMONIST_TARGET = f(TARGETS, "HARMONIST_TARGET"),
            HUMANIZER_TARGET = f(TARGETS, "HUMANIZER_TARGET"),
            PHASER90E_SECTION = f(TARGETS, "PHASER90E_SECTION"),
            FLANGER_117E_ASSIGN_TARGET = f(TARGETS, "FLANGER_117E_ASSIGN_TARGET"),
            WAH95E_TARGET = f(TARGETS, "WAH95E_TARGET"), DC30_ADJUST = f(TARGETS, "DC30_ADJUST"),
            PEDAL_BEND_TARGET = f(TARGETS, "PEDAL_BEND_TARGET");
    static {
        // The templates of the targets' range fields, all minimums first, then all maximums; the
        // knob has no range, the other controllers get copies.
        for (PatchField target : new ArrayList<>(byBlock.get(TARGETS)))
            f(NONE, target.name + "_MIN");
        // All the _MIN templates are built before any _MAX one, so controller() copies them in
        // that order. In MK1's 0x4E = 78-byte MINMAX sections, the 34 minimums take bytes 0 to 33
        // and the 34 maximums take 34 to 67.
        for (PatchField target : new ArrayList<>(byBlock.get(TARGETS)))
            f(NONE, target.name + "_MAX");
        // The FX-slot parameters are new fields named FX_ + name in FX_2 / FX_DETAIL_4 /
        // FX_DETAIL_2, with the template's size and maximum. The originals remain the MOD slot and
        // also answer to MOD_ + name. For example, AUTO_WAH_RATE.forSlot("FX") gives
        // FX_AUTO_WAH_RATE, and forSlot("MOD") gives AUTO_WAH_RATE itself.
        copy("FX", "MOD", MOD_DETAIL, at("FX_2", "FX_DETAIL_4", "FX_DETAIL_2"));
        // The GO bass parameters also get FX_ copies in FX_DETAIL_2, placed after the MOD copies
        // that the previous call put there.
        copy("FX", "MOD", BASS_DETAIL, at(null, null, "FX_DETAIL_2"));
        // Delay 2 copies such as DELAY2_delayTimeTemplate keep the two-byte size and the 2000
        // maximum, and the originals also answer to DELAY_ + name.
        copy("DELAY2", "DELAY", DELAY_DETAIL, at("DELAY_2", "DELAY_4", "DELAY_2"));
        // This builds EXP_PEDAL_ + target for every target and EXP_PEDAL_ + target + _MIN/_MAX for
        // every range template, e.g. EXP_PEDAL_REVERB_ADJUST and EXP_PEDAL_REVERB_ADJUST_MIN. GO
        // gets none of them.
        controller("EXP_PEDAL", "EXPPEDALASGN", "ASSIGN_EXPPDL_DETAIL", "EXPPEDALASGNMINMAX", "ASSIGN_EXPPDL_MIN", "ASSIGN_EXPPDL_MAX");
        for (int i = 1; i <= 3; i++) {
            // The plain GAFC pedals use the MK3 sections ending in _1, and the extended ones below
            // use the _2 sections with the same pedal number.
            controller("GAFC_EXP" + i, "GAFCEXP" + i + "ASGN", "ASSIGN_GAFCEXPPDL" + i + "_DETAIL_1",
                    "GAFCEXP" + i + "ASGNMINMAX", "ASSIGN_GAFCEXPPDL" + i + "_MIN_1", "ASSIGN_GAFCEXPPDL" + i + "_MAX_1");
        }
        for (int i = 1; i <= 3; i++) {
            controller("GAFC_EX_EXP" + i, "GAFCEXEXP" + i + "ASGN", "ASSIGN_GAFCEXPPDL" + i + "_DETAIL_2",
                    "GAFCEXEXP" + i + "ASGNMINMAX", "ASSIGN_GAFCEXPPDL" + i + "_MIN_2", "ASSIGN_GAFCEXPPDL" + i + "_MAX_2");
        }
        // The knob has no copies: KNOB_ + name maps to the target itself, so forController("KNOB")
        // returns the field declared above.
        for (PatchField target : byBlock.get(TARGETS))
            byName.put("KNOB_" + target.name, target);
        // The range templates answer to no name: only the other controllers' copies exist.
        for (PatchField range : byBlock.get(NONE)) {
            // After this, fromName("REVERB_ADJUST_MIN") throws. The templates stay in FIELDS but
            // have no offset, so getFields and the MK1 template fill pass over them.
            byName.remove(range.name);
        }
    }

    /** The assign targets of each controller, by controller: KNOB, EXP_PEDAL, GAFC_EXP1..3, GAFC_EX_EXP1..3. */
    public static final PatchField REVERB_PARAM_1 = REVERB_ADJUST,
            REVERB_PARAM_2 = REVERB_ADJUST.forController("EXP_PEDAL"),
            REVERB_PARAM_3 = REVERB_ADJUST.forController("GAFC_EXP1"),
            REVERB_PARAM_4 = REVERB_ADJUST.forController("GAFC_EXP2"),
            REVERB_PARAM_5 = REVERB_ADJUST.forController("GAFC_EXP3"),
            REVERB_PARAM_6 = REVERB_ADJUST.forController("GAFC_EX_EXP1"),
            REVERB_PARAM_7 = REVERB_ADJUST.forController("GAFC_EX_EXP2"),
            REVERB_PARAM_8 = REVERB_ADJUST.forController("GAFC_EX_EXP3");
    /**
     * These initializers must stay below the static block. forController looks the copies up by
     * name, and before the block has run fromName would throw, failing class initialization.
     */
    public static final PatchField CHORUS_PARAM_1 = CHORUS_SECTION,
            CHORUS_PARAM_2 = CHORUS_SECTION.forController("EXP_PEDAL"),
            CHORUS_PARAM_3 = CHORUS_SECTION.forController("GAFC_EXP1"),
            CHORUS_PARAM_4 = CHORUS_SECTION.forController("GAFC_EXP2"),
            CHORUS_PARAM_5 = CHORUS_SECTION.forController("GAFC_EXP3"),
            CHORUS_PARAM_6 = CHORUS_SECTION.forController("GAFC_EX_EXP1"),
            CHORUS_PARAM_7 = CHORUS_SECTION.forController("GAFC_EX_EXP2"),
            CHORUS_PARAM_8 = CHORUS_SECTION.forController("GAFC_EX_EXP3");
    public static final PatchField FLANGER_PARAM_1 = FLANGER_ASSIGN_TARGET,
            FLANGER_PARAM_2 = FLANGER_ASSIGN_TARGET.forController("EXP_PEDAL"),
            FLANGER_PARAM_3 = FLANGER_ASSIGN_TARGET.forController("GAFC_EXP1"),
            FLANGER_PARAM_4 = FLANGER_ASSIGN_TARGET.forController("GAFC_EXP2"),
            FLANGER_PARAM_5 = FLANGER_ASSIGN_TARGET.forController("GAFC_EXP3"),
            FLANGER_PARAM_6 = FLANGER_ASSIGN_TARGET.forController("GAFC_EX_EXP1"),
            FLANGER_PARAM_7 = FLANGER_ASSIGN_TARGET.forController("GAFC_EX_EXP2"),
            FLANGER_PARAM_8 = FLANGER_ASSIGN_TARGET.forController("GAFC_EX_EXP3");
    public static final PatchField PHASER_PARAM_1 = PHASER_SECTION,
            PHASER_PARAM_2 = PHASER_SECTION.forController("EXP_PEDAL"),
            PHASER_PARAM_3 = PHASER_SECTION.forController("GAFC_EXP1"),
            PHASER_PARAM_4 = PHASER_SECTION.forController("GAFC_EXP2"),
            PHASER_PARAM_5 = PHASER_SECTION.forController("GAFC_EXP3"),
            PHASER_PARAM_6 = PHASER_SECTION.forController("GAFC_EX_EXP1"),
            PHASER_PARAM_7 = PHASER_SECTION.forController("GAFC_EX_EXP2"),
            PHASER_PARAM_8 = PHASER_SECTION.forController("GAFC_EX_EXP3");
    public static final PatchField GUITAR_SIM_PARAM_1 = GUITAR_SIM_TARGET,
            GUITAR_SIM_PARAM_2 = GUITAR_SIM_TARGET.forController("EXP_PEDAL"),
            GUITAR_SIM_PARAM_3 = GUITAR_SIM_TARGET.forController("GAFC_EXP1"),
            GUITAR_SIM_PARAM_4 = GUITAR_SIM_TARGET.forController("GAFC_EXP2"),
            GUITAR_SIM_PARAM_5 = GUITAR_SIM_TARGET.forController("GAFC_EXP3"),
            GUITAR_SIM_PARAM_6 = GUITAR_SIM_TARGET.forController("GAFC_EX_EXP1"),
            GUITAR_SIM_PARAM_7 = GUITAR_SIM_TARGET.forController("GAFC_EX_EXP2"),
            GUITAR_SIM_PARAM_8 = GUITAR_SIM_TARGET.forController("GAFC_EX_EXP3");
    public static final PatchField AC_PROCESSOR_PARAM_1 = AC_PROCESSOR_TARGET,
            AC_PROCESSOR_PARAM_2 = AC_PROCESSOR_TARGET.forController("EXP_PEDAL"),
            AC_PROCESSOR_PARAM_3 = AC_PROCESSOR_TARGET.forController("GAFC_EXP1"),
            AC_PROCESSOR_PARAM_4 = AC_PROCESSOR_TARGET.forController("GAFC_EXP2"),
            AC_PROCESSOR_PARAM_5 = AC_PROCESSOR_TARGET.forController("GAFC_EXP3"),
            AC_PROCESSOR_PARAM_6 = AC_PROCESSOR_TARGET.forController("GAFC_EX_EXP1"),
            AC_PROCESSOR_PARAM_7 = AC_PROCESSOR_TARGET.forController("GAFC_EX_EXP2"),
            AC_PROCESSOR_PARAM_8 = AC_PROCESSOR_TARGET.forController("GAFC_EX_EXP3");
    public static final PatchField PITCH_SHIFTER_PARAM_1 = PITCH_SHIFTER_SECTION,
            PITCH_SHIFTER_PARAM_2 = PITCH_SHIFTER_SECTION.forController("EXP_PEDAL"),
            PITCH_SHIFTER_PARAM_3 = PITCH_SHIFTER_SECTION.forController("GAFC_EXP1"),
            PITCH_SHIFTER_PARAM_4 = PITCH_SHIFTER_SECTION.forController("GAFC_EXP2"),
            PITCH_SHIFTER_PARAM_5 = PITCH_SHIFTER_SECTION.forController("GAFC_EXP3"),
            PITCH_SHIFTER_PARAM_6 = PITCH_SHIFTER_SECTION.forController("GAFC_EX_EXP1"),
            PITCH_SHIFTER_PARAM_7 = PITCH_SHIFTER_SECTION.forController("GAFC_EX_EXP2"),
            PITCH_SHIFTER_PARAM_8 = PITCH_SHIFTER_SECTION.forController("GAFC_EX_EXP3");
    /**
     * HUMANIZER_MODE_n names assign-target copies of HUMANIZER_TARGET, not the humanizer's own
     * HUMANIZER_MODE parameter in the MOD block.
     */
    public static final PatchField HUMANIZER_MODE_1 = HUMANIZER_TARGET,
            HUMANIZER_MODE_2 = HUMANIZER_TARGET.forController("EXP_PEDAL"),
            HUMANIZER_MODE_3 = HUMANIZER_TARGET.forController("GAFC_EXP1"),
            HUMANIZER_MODE_4 = HUMANIZER_TARGET.forController("GAFC_EXP2"),
            HUMANIZER_MODE_5 = HUMANIZER_TARGET.forController("GAFC_EXP3"),
            HUMANIZER_MODE_6 = HUMANIZER_TARGET.forController("GAFC_EX_EXP1"),
            HUMANIZER_MODE_7 = HUMANIZER_TARGET.forController("GAFC_EX_EXP2"),
            HUMANIZER_MODE_8 = HUMANIZER_TARGET.forController("GAFC_EX_EXP3");
    public static final PatchField PEDAL_BEND_PARAM_1 = PEDAL_BEND_TARGET,
            PEDAL_BEND_PARAM_2 = PEDAL_BEND_TARGET.forController("EXP_PEDAL"),
            PEDAL_BEND_PARAM_3 = PEDAL_BEND_TARGET.forController("GAFC_EXP1"),
            PEDAL_BEND_PARAM_4 = PEDAL_BEND_TARGET.forController("GAFC_EXP2"),
            PEDAL_BEND_PARAM_5 = PEDAL_BEND_TARGET.forController("GAFC_EXP3"),
            PEDAL_BEND_PARAM_6 = PEDAL_BEND_TARGET.forController("GAFC_EX_EXP1"),
            PEDAL_BEND_PARAM_7 = PEDAL_BEND_TARGET.forController("GAFC_EX_EXP2"),
            PEDAL_BEND_PARAM_8 = PEDAL_BEND_TARGET.forController("GAFC_EX_EXP3");
    /**
     * For each family, the constructor reads the section's next free byte (0 if the section is not
     * used yet) and keeps the field there if it fits. The counter advances only when the field
     * fits. A field that does not fit is dropped from that family while the counter stays put, so
     * a later one-byte field can still take a last byte that a two-byte field could not.
     */
    private PatchField(String name, ChannelRange[] block, int size) {
        this.name = name;
        // Cloned because the loop nulls entries for families with no room. The shared block array
        // must stay intact for the other fields built from it and as the byBlock key.
        this.sections = block.clone();
        this.size = size;
        for (int i = 0; i < 4; i++) {
            ChannelRange section = sections[i];
            if (section == null)
                continue;
            Integer next = used.get(section);
            int offset = next == null ? 0 : next;
            // Example: PATCH_NAME_16 in MK1 gets offset 15, and 15 + 1 = 16 is not above the
            // length 16, so it fits. A seventeenth one-byte field would get 16 + 1 > 16 and be
            // absent.
            if (offset + size > section.getLength()) {
                // no room left: absent from this family
                sections[i] = null;
            } else {
                offsets[i] = offset;
                used.put(section, offset + size);
            }
        }
        // Every construction lands in FIELDS, including fields present in no family, so FIELDS
        // order is construction order.
        FIELDS.add(this);
        byName.put(name, this);
        // The uncloned block is the key, so fields declared from the same array share one list for
        // copy() and controller().
        List<PatchField> list = byBlock.get(block);
        if (list == null)
            byBlock.put(block, list = new ArrayList<>());
        list.add(this);
    }

    private static PatchField f(ChannelRange[] block, String name) {
        return new PatchField(name, block, 1);
    }

    /** A two-byte value: a delay time in ms. */
    private static PatchField f2(ChannelRange[] block, String name) {
        // Takes two bytes of its section and gets a maximum of 2000 instead of 100.
        PatchField field = new PatchField(name, block, 2);
        field.maximum = 2000;
        return field;
    }

    /** An on/off field: switches send the maximum when on. */
    private static PatchField sw(ChannelRange[] block, String name) {
        PatchField field = new PatchField(name, block, 1);
        field.maximum = 1;
        return field;
    }

    /** Sections by name; MK1 uses the MK2 name, and a name a family lacks means absent. */
    private static ChannelRange[] at(String mk2, String mk3, String go) {
        // MK1 and MK2 are looked up with the same name but in different enum types, so they keep
        // separate used counters. A name that one enum lacks, such as CONTOUR_1 for MK1, leaves
        // only that family absent.
        return new ChannelRange[] { section(KatanaMk1Patch.PatchSection.values(), mk2), section(Mk2Patch.PatchSection.values(), mk2),
                section(KatanaMk3Patch.PatchSection.values(), mk3), section(KatanaGoPatch.PatchArea.values(), go) };
    }

    private static ChannelRange section(Enum[] values, String name) {
        // This is a linear scan by constant name. A null name never equals a constant's name, so
        // null comes back and the family is absent.
        for (Enum value : values) {
            if (value.name().equals(name))
                return (ChannelRange) value;
        }
        return null;
    }

    /** Copies of a block's fields named prefix + "_" + name; the originals answer to alias + "_" + name. */
    private static void copy(String prefix, String alias, ChannelRange[] from, ChannelRange[] to) {
        // Walks a snapshot of the template list. The copies are registered under the to array, not
        // under from. defaultValue is not carried over, so copies default to 0.
        for (PatchField field : new ArrayList<>(byBlock.get(from))) {
            new PatchField(prefix + "_" + field.name, to, field.size).maximum = field.maximum;
            byName.put(alias + "_" + field.name, field);
        }
    }

    private static void controller(String id, String mk2, String mk3, String mk2Range, String mk3Min, String mk3Max) {
        // Each target copy gets a fresh at() array, so it does not join the TARGETS list that
        // later controller() calls walk. Copies keep the default maximum of 100.
        for (PatchField target : new ArrayList<>(byBlock.get(TARGETS)))
            new PatchField(id + "_" + target.name, at(mk2, mk3, null), 1);
        List<PatchField> ranges = byBlock.get(NONE);
        // The MK1/MK2 section is the shared MINMAX one, while MK3 has separate min and max
        // sections, chosen by the template's suffix.
        for (PatchField range : new ArrayList<>(ranges))
            new PatchField(id + "_" + range.name, at(mk2Range, range.name.endsWith("_MIN") ? mk3Min : mk3Max, null), 1);
    }

    /** The MK3 channel set of a type field: the field itself, then one field in each named MK3 section. */
    private static PatchField[] channels(PatchField base, String mk3Second, String mk3Third) {
        // The two new MK3-only fields go into FIELDS and byName like any other, e.g.
        // MOD_TYPE_MK3_2 in FX_2 and MOD_TYPE_MK3_3 in FX_3.
        return channels(base, f(at(null, mk3Second, null), base.name + "_MK3_2"), f(at(null, mk3Third, null), base.name + "_MK3_3"));
    }

    private static PatchField[] channels(PatchField... set) {
        // Keyed by the first element, so forChannel must be given the base field. A channel copy
        // has no set of its own and comes back unchanged.
        channelSets.put(set[0], set);
        return set;
    }

    /**
     * This is the index into sections and offsets. Any model other than the four families gives
     * -1, which getSection turns into null and getOffset and indexOfModel turn into -1.
     */
    private static int family(AmpModel2 model) {
        switch (model) {
            case KATANA_MK1:
                return 0;
            case KATANA_MK2:
                return 1;
            case KATANA_MK3:
                return 2;
            case KATANA_GO:
                return 3;
            default:
                return -1;
        }
    }

    /** A miss throws IndexOutOfBoundsException, the exception the callers catch. */
    public static PatchField fromName(String name) {
        // Aliases resolve to the instance they name, so fromName("MOD_AUTO_WAH_RATE") returns
        // AUTO_WAH_RATE.
        PatchField field = byName.get(name);
        if (field == null)
            throw new IndexOutOfBoundsException("No field " + name);
        return field;
    }

    /** The fields present in the family. */
    public static Collection<PatchField> getFields(AmpModel2 model) {
        // Builds a new list on each call, in FIELDS order, so within each section the fields come
        // out in ascending offset.
        List<PatchField> fields = new ArrayList<>();
        for (PatchField field : FIELDS) {
            if (field.getOffset(model) != -1)
                fields.add(field);
        }
        return fields;
    }

    /** The field of a type for channel 0..2; a field with no channel set serves every channel. */
    public static PatchField forChannel(PatchField base, int channel) {
        PatchField[] set = channelSets.get(base);
        // A channel outside the set throws ArrayIndexOutOfBoundsException. A field without a set
        // returns base for any channel.
        return set == null ? base : set[channel];
    }

    public static PatchField elementAt(PatchField[] set, int index) {
        // This is plain array access; an index outside 0..length-1 throws
        // ArrayIndexOutOfBoundsException.
        return set[index];
    }

    /** Start of the temporary patch in the amp's address space. */
    public static int getBaseAddress(AmpModel2 model) {
        // The model is ignored, so every family gets the same base.
        return 0x60000000;
    }

    /**
     * The field of this name for an effect slot ("MOD", "FX"), a delay ("DELAY", "DELAY2") or an
     * assign controller ("KNOB", "EXP_PEDAL", "GAFC_EXP1".."GAFC_EX_EXP3"): prefix + "_" + name.
     * A null or empty prefix gives this field.
     */
    public PatchField forSlot(String prefix) {
        // fromName throws IndexOutOfBoundsException when no field has the built name, e.g.
        // GAIN.forSlot("FX"). Only MOD, bass, delay and assign-target fields have prefixed names.
        return prefix == null || prefix.isEmpty() ? this : fromName(prefix + "_" + name);
    }

    /**
     * Every method from here down to withSuffix is another name for forSlot and behaves
     * identically, including the throw on a miss.
     */
    public PatchField forPrefix(String prefix) { return forSlot(prefix); }
    public PatchField forEffect(String prefix) { return forSlot(prefix); }
    public PatchField resolve(String prefix) { return forSlot(prefix); }
    public PatchField forPatch(String prefix) { return forSlot(prefix); }
    public PatchField forSuffix(String prefix) { return forSlot(prefix); }
    public PatchField targetForSlot(String prefix) { return forSlot(prefix); }
    public PatchField fieldWithId(String prefix) { return forSlot(prefix); }
    public PatchField adjustForSlot(String prefix) { return forSlot(prefix); }
    public PatchField forSection(String prefix) { return forSlot(prefix); }
    public PatchField resolveTarget(String prefix) { return forSlot(prefix); }
    public PatchField targetFor(String prefix) { return forSlot(prefix); }
    public PatchField selectorWithId(String prefix) { return forSlot(prefix); }
    public PatchField forController(String prefix) { return forSlot(prefix); }
    public PatchField withSuffix(String prefix) { return forSlot(prefix); }

    public ChannelRange getSection(AmpModel2 model) {
        // Returns null for a model outside the four families and for a family where the field is
        // absent or did not fit.
        int family = family(model);
        return family == -1 ? null : sections[family];
    }

    /** Byte index in the family's patch data, or -1 when the family lacks the field. */
    public int getOffset(AmpModel2 model) {
        ChannelRange section = getSection(model);
        // This is the section start plus the field's place in it. For MK1 the start is the packed
        // form of the section's raw address, from KatanaMk1Patch.PatchSection.getStart.
        return section == null ? -1 : section.getStart() + offsets[family(model)];
    }

    /** Width in bytes of 7 bits. */
    public int getSize(AmpModel2 model) {
        // The model is ignored because the width does not vary by family; toMk2 passes both
        // families' sizes, which are therefore equal.
        return size;
    }

    public int getLength(AmpModel2 model) {
        return size;
    }

    /** -1 when the family lacks the field; short data throws ArrayIndexOutOfBoundsException. */
    public int readValue(AmpModel2 model, byte[] data) {
        int offset = getOffset(model);
        // An absent field gives -1 without touching data, and setValue drops -1. So passing
        // readValue from one family into setValue for another leaves the target bytes alone when
        // the source lacks the field.
        return offset == -1 ? -1 : SysexCodec.unpack7Bit(data, offset, size);
    }

    /** Nothing is written when the family lacks the field; the value is stored as given. */
    public void writeValue(AmpModel2 model, byte[] data, int value, boolean present) {
        int offset = getOffset(model);
        // The MK1 template fill relies on this skip: fields absent from MK1 leave their bytes at
        // zero.
        if (offset != -1)
            SysexCodec.write7Bit(value, data, offset, size);
    }

    /** A value of -1 (no match in the family) is not written, so the buffer keeps its value. */
    public void setValue(AmpModel2 model, byte[] data, int value) {
        if (value != -1)
            writeValue(model, data, value, true);
    }

    /** The value of the field in a new patch. */
    public int getDefaultValue() {
        return defaultValue;
    }

    /** Whether KatanaPatch.matches compares the field (the name is compared on its own). */
    public boolean isCompared() {
        // The prefix test leaves out all sixteen name fields, PATCH_NAME through PATCH_NAME_16,
        // not just the first.
        return !name.startsWith("PATCH_NAME");
    }

    public int normalize(int value) {
        return value;
    }

    @Override
    public void bindView(View view, ValueChangeListener listener) {
        // Listeners belong to the instance, so binding through an alias such as eqPosition adds to
        // EQ_POSITION's list.
        ViewRegistry.addViewListener(this, listeners, view, listener);
    }

    public void addValueListener(View view, ValueChangeListener listener) {
        bindView(view, listener);
    }

    @Override
    public int getMinValue() {
        // Always 0, since nothing in this class assigns minimum.
        return minimum;
    }

    @Override
    public void notifyChanged(boolean fromApp) {
        ViewRegistry.notifyListeners(this, listeners, fromApp);
    }

    @Override
    public int getMaxValue() {
        // This is 100 unless f2(), sw() or copy() set it.
        return maximum;
    }

    /** The 7-bit address of the field relative to the patch start, or -1 when absent. */
    @Override
    public int indexOfModel(AmpModel2 model) {
        ChannelRange section = getSection(model);
        if (section == null)
            return -1;
        // Packs the raw address, adds the field's place, then packs the sum. For MK1,
        // packInt(getAddress()) equals getStart(), so the result is
        // pack7Bit(getOffset(KATANA_MK1)).
        return SysexCodec.pack7Bit(SysexCodec.packInt(section.getAddress()) + offsets[family(model)]);
    }

    @Override
    public int getValue() {
        // There is one value per field instance, shared by all its aliases; no patch bytes are
        // read or written here.
        return value;
    }

    @Override
    public void setValue(int value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // Returns the declared name even when the field is reached through an alias; for example,
        // eqPosition prints EQ_POSITION.
        return name;
    }
}
