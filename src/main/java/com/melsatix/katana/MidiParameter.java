/*
 * Lists the MIDI control-change assignment settings for the MK1, MK2 and MK3 models. Each has one
 * offset per model, with -1 where MK1 lacks it, and a one-byte INTEGER_1x7 value. A static block
 * builds per-model offset maps that fromAddress reads. minAddress and maxAddress give each model's
 * address window. setValue turns a picker index into a stored controller number.
 */
package com.melsatix.katana;

import android.view.View;

import com.melsatix.common.AmpControl;
import com.melsatix.common.AmpModel2;
import com.melsatix.common.DataType;
import com.melsatix.common.ValueChangeListener;

import java.util.HashMap;
import java.util.Map;

public enum MidiParameter implements AmpControl {

    /**
     * Arguments are the MK1, MK2 and MK3 offsets. MOD_SW, DELAY_SW and every entry from GAFCFS1 on
     * are -1 on MK1.
     */
    PRM_SYS_MIDI_RX_CH(0x0, 0x0, 0x0),
    PRM_SYS_MIDI_CC_BOOST_SW(0x10, 0x1, 0x200),
    PRM_SYS_MIDI_CC_MOD_SW(-1, 0x2, 0x201),
    PRM_SYS_MIDI_CC_FX_SW(0x11, 0x3, 0x202),
    PRM_SYS_MIDI_CC_DELAY_SW(-1, 0x4, 0x203),
    PRM_SYS_MIDI_CC_REVERB_SW(0x12, 0x5, 0x204),
    PRM_SYS_MIDI_CC_XLP_SW(0x13, 0x6, 0x205),
    PRM_SYS_MIDI_CC_EXPPEDAL(0x14, 0x7, 0x206),
    PRM_SYS_MIDI_CC_GAFCEXP1(0x15, 0x8, 0x207),
    PRM_SYS_MIDI_CC_GAFCEXP2(0x16, 0x9, 0x208),
    PRM_SYS_MIDI_CC_GAFCFS1(-1, 0xa, 0x20a),
    PRM_SYS_MIDI_CC_GAFCFS2(-1, 0xb, 0x20b),
    PRM_SYS_MIDI_CC_GAFCEXP3(-1, 0x15, 0x209),
    PRM_SYS_MIDI_CC_GAFCEXEXP1(-1, 0x16, 0x20d),
    PRM_SYS_MIDI_CC_GAFCEXEXP2(-1, 0x17, 0x20e),
    PRM_SYS_MIDI_CC_GAFCEXEXP3(-1, 0x18, 0x20f),
    PRM_SYS_MIDI_CC_GAFCFS3(-1, 0x19, 0x20c),
    PRM_SYS_MIDI_CC_GAFCEXFS1(-1, 0x1a, 0x210),
    PRM_SYS_MIDI_CC_GAFCEXFS2(-1, 0x1b, 0x211),
    PRM_SYS_MIDI_CC_GAFCEXFS3(-1, 0x1c, 0x212),

    ;
    /**
     * Only MK1, MK2 and MK3 have a window; any other model gets -1 for both bounds.
     */
    static int minAddress(AmpModel2 model) {
        switch(model){
            case KATANA_MK1:
            case KATANA_MK2:
                return 0x20000;
            case KATANA_MK3:
                return 0x10002400;
            default:
                return -1;

        }
    }

    static int maxAddress(AmpModel2 model) {
        switch(model){
            case KATANA_MK1:
            case KATANA_MK2:
                return 0x20028;
            // This is the MK3 base plus 0x212, the largest MK3 offset (GAFCEXFS3).
            case KATANA_MK3:
                return 0x10002612;
            default:
                return -1;
        }
    }

    static boolean isInRange(int address, AmpModel2  model) {
        return address >= minAddress(model) && address <= maxAddress(model);
    }

    /**
     * These maps are filled below from indexOfModel. MK1's -1 offsets are skipped, so its map
     * holds 8 of the 20 constants. As with any static field, the maps must stay above the block
     * that fills them.
     */
    private static final Map<Integer, MidiParameter> mk1Map = new HashMap<>();
    private static final Map<Integer, MidiParameter> mk2Map = new HashMap<>();
    private static final Map<Integer, MidiParameter> mk3Map = new HashMap<>();

    static {
        for(MidiParameter param: values()){
            int address = param.indexOfModel(AmpModel2.KATANA_MK1);
            if(address != -1) {
                mk1Map.put(address, param);
            }
            address = param.indexOfModel(AmpModel2.KATANA_MK2);
            if(address != -1) {
                mk2Map.put(address, param);
            }
            address = param.indexOfModel(AmpModel2.KATANA_MK3);
            if(address != -1) {
                mk3Map.put(address, param);
            }
        }
    }
    /**
     * Keys are per-model offsets and a missing one returns null. Any model besides MK2 and MK3 is
     * looked up in the MK1 map.
     */
    static MidiParameter fromAddress(int address, AmpModel2 model) {
        switch(model){
            default:
            case KATANA_MK1:
                return mk1Map.get(address);
            case KATANA_MK2:
                return mk2Map.get(address);
            case KATANA_MK3:
                return mk3Map.get(address);
        }
    }

    /**
     * Always INTEGER_1x7, set by the only constructor.
     */
    protected final DataType dataType;

    private final int mk1Address;
    private final int mk2Address;
    private final int mk3Address;
    private int value;

    MidiParameter(int mk1Index, int mk2Index, int mk3Index) {
        this.mk1Address = mk1Index;
        this.mk2Address = mk2Index;
        this.mk3Address = mk3Index;
        this.dataType = DataType.INTEGER_1x7;
    }



    @Override
    public void notifyChanged(boolean fromApp) {

    }

    @Override
    public int getMinValue() {
        return 0;
    }

    @Override
    public void bindView(View view, ValueChangeListener listener) {
    }

    /**
     * Indexes 0..31 are kept as they are and higher ones move up by 32, skipping 32..63: index 32
     * stores 64 and index 95 stores 127. getValue returns the shifted number, not the index.
     */
    @Override
    public void setValue(int index) {
        value= index;
        if(value>31){
            value = value+32;
        }
    }

    /**
     * The highest index: 0 to 95 give controller numbers 0 to 31 and 64 to 127.
     */
    @Override
    public int getMaxValue() {
        return 95;
    }

    @Override
    public int indexOfModel(AmpModel2 model) {
        // A model outside the three cases falls through to the MK1 offset, not -1. The static
        // block calls this only for the three models.
        switch(model){
            default:
            case KATANA_MK1:
                return mk1Address;
            case KATANA_MK2:
                return mk2Address;
            case KATANA_MK3:
                return mk3Address;
        }    }

    @Override
    public int getValue() {
        return value;
    }


    /**
     * The count comes from INTEGER_1x7 whatever the model.
     */
    public int getLength(AmpModel2 model) {
        return dataType.getByteCount();
    }
}
