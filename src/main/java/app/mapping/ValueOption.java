package app.mapping;

import com.melsatix.common.AmpModel2;
import com.melsatix.common.SelectableItem;

/**
 * An option whose value differs between amp families; getValue() is the value on the connected
 * amp's family.
 */
public interface ValueOption extends SelectableItem {
    int getValueFor(AmpModel2 model);
}
