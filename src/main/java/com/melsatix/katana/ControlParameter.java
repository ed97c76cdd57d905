/*
 * Lists the amp's control and status parameters, each with one offset per model (MK1, MK2, MK3,
 * GO, with -1 where that model lacks the parameter) and a DataType for its bytes. A static block
 * inverts those offsets into one map per model, so fromAddress turns an offset back into a
 * constant. encodeValue goes the other way by adding the offset to the shared base 0x7F000000.
 * Each constant also keeps its last value and a list of bound views: bindView registers them,
 * setValue only stores, and notifyChanged hands this constant and its observers to ViewRegistry.
 */
package com.melsatix.katana;

import android.view.View;

import com.melsatix.common.AmpControl;
import com.melsatix.common.AmpModel2;
import com.melsatix.common.DataType;
import com.melsatix.common.ValueChangeListener;
import com.melsatix.common.ViewRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public enum ControlParameter implements AmpControl {
    /**
     * Arguments are the MK1, MK2, MK3 and GO offsets in that order, then the wire format. The same
     * parameter can sit at different offsets per model, as SW_DELAY_TAP does: 0x10103 on MK1,
     * 0x10106 on MK2 and MK3.
     */
    EDITOR_COMMUNICATION_LEVEL(0x0, 0x0, 0x0, 0x0, DataType.INTEGER_1x7),
    EDITOR_COMMUNICATION_MODE(0x1, 0x1, 0x1, 0x1, DataType.INTEGER_1x7),
    RUNNING_MODE(-1, -1, -1, 0x2, DataType.INTEGER_1x7),
    PATCH_SELECT(-1, 0x100, 0x100, 0x100, DataType.INTEGER_2x7),
    PATCH_WRITE(-1, 0x104, 0x104, 0x104, DataType.INTEGER_2x7),
    TUNER_NOTE(-1, -1, -1, 0x300, DataType.INTEGER_1x7),
    TUNER_PITCH(-1, -1, -1, 0x301, DataType.INTEGER_4x4),
    TUNER_IN_TUNE(-1, -1, -1, 0x305, DataType.INTEGER_1x7),
    BATTERY(-1, -1, -1, 0x502, DataType.INTEGER_1x7),
    RF_STATE(-1, -1, -1, 0x503, DataType.INTEGER_1x7),
    SW_FX1(0x10100, -1, -1, -1, DataType.INTEGER_1x7),
    SW_FX2(0x10101, -1, -1, -1, DataType.INTEGER_1x7),
    SW_FX3(0x10102, -1, -1, -1, DataType.INTEGER_1x7),
    SW_VARIATION(-1, 0x10100, -1, -1, DataType.INTEGER_1x7),
    SW_BOOSTER(-1, 0x10101, 0x10101, -1, DataType.INTEGER_1x7),
    SW_MOD(-1, 0x10102, 0x10102, -1, DataType.INTEGER_1x7),
    SW_FX(-1, 0x10103, 0x10103, -1, DataType.INTEGER_1x7),
    SW_DELAY(-1, 0x10104, 0x10104, -1, DataType.INTEGER_1x7),
    SW_REVERB(-1, 0x10105, 0x10105, -1, DataType.INTEGER_1x7),
    SW_DELAY_TAP(0x10103, 0x10106, 0x10106, -1, DataType.INTEGER_1x7),
    SW_DELAY2_TAP(-1, 0x10107, 0x10107, -1, DataType.INTEGER_1x7),
    SW_SOLO_TAP(-1, 0x10108, 0x10108, -1, DataType.INTEGER_1x7),
    PREVIEW_MUTE(-1, -1, 0x10109, -1, DataType.INTEGER_1x7),
    EXPORT(-1, -1, 0x1010a, -1, DataType.INTEGER_2x7),

    ;
    /**
     * Every model shares this base, so PATCH_SELECT's offset 0x100 gives the address 0x7F000100.
     */
    static int minAddress(AmpModel2 model) {
        return 0x7F000000;
    }

    /**
     * The upper bound is the base plus 0x1010a, the largest offset listed (EXPORT on MK3);
     * isInRange treats both bounds as inclusive.
     */
    static int maxAddress(AmpModel2 model) {
        return 0x7F01010A;
    }

    static boolean isInRange(int address, AmpModel2 model) {
        return address >= minAddress(model) && address <= maxAddress(model);
    }

    /**
     * Reverse lookups from offset to constant, one per model. They must be declared above the
     * static block: static initializers run in textual order, so the block would otherwise find
     * them null.
     */
    private static final Map<Integer, ControlParameter> mk1Map = new HashMap<>();
    private static final Map<Integer, ControlParameter> mk2Map = new HashMap<>();
    private static final Map<Integer, ControlParameter> mk3Map = new HashMap<>();
    private static final Map<Integer, ControlParameter> goMap = new HashMap<>();
    static {
        // Offsets of -1 are skipped, so each map holds only its model's parameters. If two
        // constants shared an offset within one model, the later constant would replace the
        // earlier one.
        for(ControlParameter param:values()){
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
            address = param.indexOfModel(AmpModel2.KATANA_GO);
            if(address != -1) {
                goMap.put(address, param);
            }
        }
    }
    /**
     * Returns null when the model's map has no entry for the offset. A model outside the four
     * cases falls through to the MK1 map.
     */
    static ControlParameter fromAddress(int address, AmpModel2 model) {
        switch(model){
            default:
            case KATANA_MK1:

                return mk1Map.get(address);
            case KATANA_MK2:
                return mk2Map.get(address);
            case KATANA_MK3:
                return mk3Map.get(address);
            case KATANA_GO:
                return  goMap.get(address);
        }
    }

    /**
     * Views and listeners added by bindView; the same list is passed to ViewRegistry when
     * notifying.
     */
    private ArrayList observers = new ArrayList<>();
    private final int mk1Address;
    private final int mk2Address;
    private final int mk3Address;
    private final int goAddress;
    private final DataType dataType;
    /**
     * Last value stored by setValue; enum constants are singletons, so every user of a constant
     * sees the same value.
     */
    private int value;

    ControlParameter(int mk1Index, int mk2Index, int mk3Index, int goIndex, DataType dataType) {
        this.mk1Address = mk1Index;
        this.mk2Address = mk2Index;
        this.mk3Address = mk3Index;
        this.goAddress = goIndex;
        this.dataType = dataType;
    }



    @Override
    public void notifyChanged(boolean fromApp) {
        // Only this path notifies observers. setValue just stores the value.
        ViewRegistry.notifyListeners(this, observers, fromApp);
    }

    @Override
    public int getMinValue() {
        return 0;
    }

    @Override
    public void bindView(View view, ValueChangeListener listener) {
         ViewRegistry.addViewListener(this, observers, view, listener);
    }

    @Override
    public void setValue(int index) {
        value = index;
    }

    @Override
    public int getMaxValue() {
        return 0;
    }

    /**
     * Any other model gets -1, the same marker the constructor arguments use for a missing
     * parameter.
     */
    @Override
    public int indexOfModel(AmpModel2 model) {
        switch(model){
            case KATANA_MK1:
                return mk1Address;
            case KATANA_GO:
                return goAddress;
            case KATANA_MK2:
                return mk2Address;
            case KATANA_MK3:
                return mk3Address;
            default:
                return -1;
        }    }

    @Override
    public int getValue() {
        return value;
    }


    /**
     * Encodes at the absolute address, base plus this model's offset; for example, PATCH_WRITE on
     * GO encodes at 0x7F000104.
     */
    public byte[] encodeValue( AmpModel2 model, int input){
        int address = minAddress(model)+indexOfModel(model);
        return dataType.encode(address, input);
    }

    public DataType getDataType() {
        return dataType;
    }

    public int getLength(AmpModel2 model) {
        return dataType.getByteCount();
    }

    /**
     * Decodes with this constant's DataType, starting at offsetIn within bytes.
     */
    public int readValue(AmpModel2 model, byte[] bytes, int offsetIn) {
        return getDataType().decode(bytes, offsetIn);
    }
}
