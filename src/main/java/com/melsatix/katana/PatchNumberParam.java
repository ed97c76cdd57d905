/*
 * Exposes the amp's current patch number as a single controllable parameter whose address range
 * and byte format depend on the amp family. Static helpers check whether an address falls in that
 * family's range and look constants up by offset; encodeValue adds the family base address to the
 * offset and lets the family's DataType build the message. Each constant stores one current value
 * and a list of bound views, which setValue changes silently and notifyChanged then updates
 * through ViewRegistry.
 */
package com.melsatix.katana;

import android.view.View;

import com.melsatix.common.AmpControl;
import com.melsatix.common.AmpModel2;
import com.melsatix.common.ValueChangeListener;
import com.melsatix.common.DataType;
import com.melsatix.common.ViewRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public enum PatchNumberParam implements AmpControl {
    /**
     * Mk1 and Mk2 share the first format, Mk3 uses the second and Go the third.
     */
    CURRENT_PATCH_NO(0x00, DataType.INTEGER_2x7, DataType.INTEGER_2x4, DataType.INTEGER_1x7);

    private final int offset;
    private final DataType formatMk12;
    private final DataType formatMk3;
    private final DataType formatGo;
    /**
     * Enum constants are singletons, so this value is shared by every user of the constant;
     * setValue stores it without checking against the min and max.
     */
    private int value;
    /**
     * Keyed by offset; fromAddress returns null for any offset without a constant.
     */
    private static final Map<Integer, PatchNumberParam> valueMap = new HashMap<>();
    private ArrayList listeners = new ArrayList<>();

    static {
        for (PatchNumberParam p : PatchNumberParam.values())
            valueMap.put(p.offset, p);
    }

    private PatchNumberParam(int index, DataType formatMk12, DataType formatMk3, DataType formatGo) {
        this.offset = index;
        this.formatMk12 = formatMk12;
        this.formatMk3 = formatMk3;
        this.formatGo = formatGo;
    }

    /**
     * Base address added to the offset in encodeValue, and the lower bound for isInRange. Other
     * families get -1 for both bounds, so only -1 is valid.
     */
    static int minAddress(AmpModel2 ampType) {
        switch (ampType) {
            case KATANA_MK1:
            case KATANA_MK2:
                return 0x10000;
            case KATANA_MK3:
            case KATANA_GO:
                return 0x0;
            default:
                return -1;
        }
    }

    /**
     * Inclusive upper bound, so Mk1 and Mk2 accept 0x10000 and 0x10001, Mk3 accepts 0 to 2 and Go
     * 0 to 1.
     */
    static int maxAddress(AmpModel2 ampType) {
        switch (ampType) {
            case KATANA_MK1:
            case KATANA_MK2:
                return 0x10001;
            case KATANA_MK3:
                return 2;
            case KATANA_GO:
                return 1;
            default:
                return -1;
        }
    }

    /**
     * Mk1, Mk2 and any family not named below use the shared Mk1/Mk2 format.
     */
    private DataType getFormat(AmpModel2 ampType) {
        switch (ampType) {
            case KATANA_MK3:
                return formatMk3;
            case KATANA_GO:
                return formatGo;
            default:
                return formatMk12;
        }
    }

    static boolean isInRange(int address, AmpModel2 ampType) {
        return (address >= minAddress(ampType)) && (address <= maxAddress(ampType));
    }

    /**
     * The key is the bare offset, not the base-inclusive address, so fromAddress(0) returns
     * CURRENT_PATCH_NO while fromAddress(0x10000) returns null.
     */
    static PatchNumberParam fromAddress(int address) {
        return valueMap.get(address);
    }

    @Override
    public int indexOfModel(AmpModel2 ampType) {
        return offset;
    }

    @Override
    public int getValue() {
        return value;
    }

    /**
     * Example: on Mk2 the address passed to encode is 0x10000 + 0 = 0x10000; on Mk3 or Go it is 0.
     * An unknown family yields -1 with the Mk1/Mk2 format.
     */
    public byte[] encodeValue(AmpModel2 family, int value) {
        return getFormat(family).encode(minAddress(family) + indexOfModel(family), value);
    }

    public int getSize(AmpModel2 family) {
        return getFormat(family).getByteCount();
    }

    public int readValue(AmpModel2 family, byte[] data, int offset) {
        return getFormat(family).decode(data, offset);
    }

    @Override
    public int getMaxValue() {
        return 0;
    }

    @Override
    public int getMinValue() {
        return 0;
    }

    @Override
    public void setValue(int value) {
        this.value = value;
    }

    @Override
    public void notifyChanged(boolean fromApp) {
        ViewRegistry.notifyListeners(this, listeners, fromApp);
    }

    @Override
    public void bindView(View view, ValueChangeListener listener) {
        ViewRegistry.addViewListener(this, listeners, view, listener);
    }
}
