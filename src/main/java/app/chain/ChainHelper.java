/*
 * Presents and edits the order of an amplifier's effect chain as a vertical RecyclerView whose
 * rows are dragged by touch. usesChainPattern chooses one of two paths. For most models the chain
 * is the values of the twenty slot parameters in effects: buildChain's default branch reads them,
 * and after a drag sendChainToAmp rewrites them all and clearView sends them as one sysex block.
 * For MK3 and GO the chain comes from a pattern number and four position parameters, so a drag may
 * only end on indices that getEffectSlots finds by rebuilding the chain with other values. Each
 * drag runs beginDrag from ChainTouchHelper.startDrag, then onMove for each step, which reorders
 * the shared list and picks a pending action, then clearView, which commits.
 */
package app.chain;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatix.common.AmpModel2;
import com.melsatix.common.SelectableItem;
import com.melsatix.common.ValueChangeListener;
import com.melsatix.katana.ControlParameter;
import com.melsatix.katana.KatanaAmplifier;
import com.melsatix.katana.PatchField;
import com.melsatix.katana.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Declared abstract and given only static methods, so it is used through static calls and its
 * nested types rather than through instances.
 */
public abstract class ChainHelper
{
    // patch parameters holding the effect id of each chain slot
    public static PatchField effects[] = {
            PatchField.CHAIN_SLOT_1, PatchField.CHAIN_SLOT_2, PatchField.CHAIN_SLOT_3, PatchField.CHAIN_SLOT_4, 
            PatchField.CHAIN_SLOT_5, PatchField.CHAIN_SLOT_6, PatchField.CHAIN_SLOT_7, PatchField.CHAIN_SLOT_8, 
            PatchField.CHAIN_SLOT_9, PatchField.CHAIN_SLOT_10, PatchField.CHAIN_SLOT_11, PatchField.CHAIN_SLOT_12,
            PatchField.CHAIN_SLOT_13, PatchField.CHAIN_SLOT_14, PatchField.CHAIN_SLOT_15, PatchField.CHAIN_SLOT_16,
            PatchField.CHAIN_SLOT_17, PatchField.CHAIN_SLOT_18, PatchField.CHAIN_SLOT_19, PatchField.CHAIN_SLOT_20            
    };
        
    
    /**
     * Builds the list from getCurrentChain and hands the same list object to the adapter and to
     * the drag callback. It links the touch helper to the adapter so rows can start drags,
     * attaches the inflated view to parent and returns a fixed string.
     */
    public static String createChainView( Context context, final KatanaAmplifier amp, ViewGroup parent, final SelectableItem listener )
    {
        // The list created below is at first shared by the adapter and the callback, so moveItem's
        // reorder is what the adapter displays. Later setItems calls replace the adapter's list,
        // and beginDrag re-reads it so both sides agree again.
        ArrayList chainItems;
        ChainAdapter adapter = new ChainAdapter(amp);
        chainItems = getCurrentChain(amp.getModelSpec());
        adapter.setItems(chainItems);

        ChainDragCallback dragCallback = new ChainDragCallback(amp, chainItems, adapter );
        // The helper must reach the adapter before any row is touched, because bindItem's touch
        // listener calls dragHelper.startDrag on it.
        final ItemTouchHelper dragHelper = new ChainTouchHelper(dragCallback);
        adapter.setDragHelper(dragHelper);

        // Inflated with a null root, so the layout root's own layout parameters are not resolved;
        // addView then attaches it with the parent's default parameters.
        View chainView = LayoutInflater.from(context).inflate(R.layout.chain_list, null);

        // The input and output rows expose a text view and an arrow under the same ids; only the
        // output hides its arrow, so the input's arrow stays visible.
        TextView text = chainView.findViewById(R.id.input).findViewById( R.id.text);
        text.setText("Input");

        text = chainView.findViewById(R.id.output).findViewById( R.id.text);
        text.setText("Output");
        chainView.findViewById(R.id.output).findViewById(R.id.arrow).setVisibility(View.GONE);

        // LinearLayoutManager defaults to vertical, matching the UP and DOWN drag directions set
        // in ChainDragCallback.
        RecyclerView dragListView = chainView.findViewById(R.id.drag_list_view);
        dragListView.setAdapter(adapter);
        dragListView.setLayoutManager(new LinearLayoutManager(context));
        dragHelper.attachToRecyclerView(dragListView);

        parent.addView(chainView);

        // Listen for changes that will modify the chain settings and invalidate our current settings.
        if( !usesChainPattern(amp.getModelSpec()))
        {
            // Listeners are attached only for slots whose value, when the view is created, maps to
            // an effect enabled for this model; a slot holding a hidden or unknown id gets none.
            for( int i = 0; i < effects.length; i++)
            {
                ChainEffect effect = ChainEffect.fromId(effects[i].getValue());
                if( effect != null && effect.isEnabledFor(amp.getModelSpec()))
                {
                    // Each firing rebuilds the whole chain from the slot values rather than
                    // patching one row, so the list stays in slot order whatever changed.
                    effects[i].addValueListener(chainView, new ValueChangeListener() {
                        @Override
                        public void onValueChanged(boolean fromAmp) {
                            // The list is rebuilt for changes the amp reports (false); the chain
                            // writes below pass true, as the list already shows them.
                            if (!fromAmp) {
                                // getCurrentChain returns a new list, so from here on the
                                // callback's items field refers to the old one until the next
                                // beginDrag copies adapter.items.
                                ArrayList chainItems = getCurrentChain(amp.getModelSpec());
                                adapter.setItems(chainItems);
                            }
                        }
                    });
                }
            }
        }

        // The same constant is returned for every model, whether or not any listeners were
        // registered.
        return "Customize Chain";
    }
    
    /**
     * Every effect the chain can hold. id is the value stored in a slot parameter and is what
     * fromId matches; label is the row text; flags is the model bitmask read by isEnabledFor and
     * isDraggableOn. Flags of 0 (PREAMP_B, CHORUS, NS2, USB, MIX_DIV2, MIX2) never enable an
     * effect, so those stay out of the displayed list and are placed by sendChainToAmp alone.
     */
    enum ChainEffect {
        /**
         * Worked flags: 84 is 0x54, bits 0x04, 0x10 and 0x40, so EQ2 appears on MK2 only at editor
         * level 8, appears on MK3 and GO, and can be dragged on both. FX1's 87 is 0x57, which adds
         * 0x01 and 0x02, so it shows on every listed model and drags on MK3 and GO.
         */
        EQ2(0, "EQ 2", 84),
        SEND_RETURN(1, "Send/Return", 87),
        PREAMP_A(2, "Preamp", 47),
        PREAMP_B(3, "Preamp B", 0), 
        EQ(4, "EQ", 87),
        FX1(5, "Mod", 87),
        FX2(6, "FX", 87),
        DELAY(7, "Delay", 87),
        CHORUS(8, "Chorus", 0),
        /**
         * REVERB's 47 is 0x2F: it is enabled on MK1, MK2, MK3 (0x08) and GO (0x20), but without
         * 0x10 or 0x40 it cannot be dragged on MK3 or GO.
         */
        REVERB(9, "Reverb", 47),
        SOLO(10, "Solo", 4),
        PEDAL_FX(11, "Pedal FX", 23),
        FV(12, "Foot Volume", 15),
        NS1(13, "Noise Gate", 7),
        NS2(14, "NS2", 0),
        OD_DS(15, "Booster", 87),
        USB(16, "USB", 0),
        DELAY2(17, "Delay 2", 44),
        MIX_DIV2(18, "MIX_DIV2", 0),
        MIX2(19, "MIX2", 0),
        /**
         * COMP's 32 is 0x20 only: it shows on GO alone, fixed at the head of every GO pattern in
         * buildChain, and is not draggable there.
         */
        COMP(20, "Comp", 32);


        private int id;
        private String label;
        // model bits: 0x01 MK1, 0x02 MK2, 0x04 MK2 at editor level 8, 0x08/0x10 MK3, 0x20/0x40 GO (0x10 and 0x40: draggable)
        private int flags;

        ChainEffect( int id, String label, int flags )
        {
            this.id = id;
            this.label = label;
            this.flags = flags;
        }

        /**
         * Linear scan over values() that returns null for an id no constant carries.
         * createChainView and buildChain skip null, while logChainParams prints it as "null"
         * through StringBuffer.append.
         */
        public static ChainEffect fromId( int id )
        {
            for( ChainEffect effect : ChainEffect.values() )
            {
                if( effect.id == id )
                    return effect;
            }
            return null;
        }

        public int getId()
        {
            return id;
        }

        /**
         * Only MK3 and GO restrict dragging; for MK1, MK2 or any other model every shown row can
         * be dragged, since there the chain is a free list of slots.
         */
        public boolean isDraggableOn( AmpModel2 model )
        {
            switch( model )
            {
                case KATANA_MK3: 
                    return (flags & 0x10) != 0;
                case KATANA_GO: 
                    return (flags & 0x40) != 0;
                default:
                    return true;
            }
        }

        /**
         * Models not listed reach the final false, so they show no effects on the slot path. MK2
         * reads ControlParameter.EDITOR_COMMUNICATION_LEVEL on every call, so the same effect can
         * switch between shown and hidden while the app runs.
         */
        public boolean isEnabledFor(AmpModel2 model )
        {
            switch (model)
            {
                case KATANA_MK1:
                    if( (flags & 1) != 0)
                        return true;
                    break;
                case KATANA_MK2:
                    // Example: SOLO has flags 4. At level 8 this test returns true; at any other
                    // level 4 & 2 is 0, so SOLO is hidden.
                    if( ControlParameter.EDITOR_COMMUNICATION_LEVEL.getValue() == 8 && (flags & 4) != 0)
                        return true;
                    if( (flags & 2) != 0)
                        return true;
                    break;
                case KATANA_MK3:
                    // 0x18 accepts either MK3 bit, so an effect with 0x08 but not 0x10, such as FV
                    // with 15, is shown on MK3 while isDraggableOn refuses it.
                    if( (flags & 0x18) != 0)
                        return true;
                    break;
                case KATANA_GO:
                    if( (flags & 0x60) != 0)
                        return true;
                    break;
            }
            return false;
        }

        /**
         * The label is both the row text set in bindItem and what logChainParams writes for each
         * slot.
         */
        @Override
        public String toString()
        {
            return label;
        }
    }

  
    /**
     * For the pattern models, returns every place the effect could move to with one parameter
     * change. Each EffectSlot pairs the index the effect would hold in the rebuilt chain with a
     * Runnable that writes that parameter, and nothing is written until clearView runs the chosen
     * one. Effects outside this switch get an empty set, so canDropOver lets them return only to
     * where they started.
     */
    static Set getEffectSlots( final KatanaAmplifier amp, final ChainEffect effect )
    {
        AmpModel2 model = amp.getModelSpec();
        // A HashSet of EffectSlot compared by index: when two candidates share an index, add keeps
        // the first and drops the later one together with its action.
        Set slots = new HashSet();

        switch( effect )
        {
            case FX1:
            case OD_DS:
            case FX2:
            case DELAY:
                // Each pattern from getAlternativePatterns is built in full and holds the effect once,
                // giving one index per pattern. Two patterns that put it at the same index
                // collapse into one slot.
                for( final int pattern : getAlternativePatterns(model, effect))
                {
                    // Example on MK3 with pattern 1 and PEDAL_FX_POSITION 0: OD_DS sits at index
                    // 1. Its only alternative is pattern 4, whose chain begins PEDAL_FX, FX1,
                    // OD_DS, so the slot gets index 2 and an action that writes CHAIN_PATTERN 4.
                    ArrayList chain = chainWithPattern(model, pattern);
                    for( int i = 0; i < chain.size(); i++ )
                    {
                        if( chain.get(i) == effect )
                            slots.add(new EffectSlot(effect, i, new Runnable() {
                                @Override
                                public void run() {
                                    // pattern is captured per loop iteration, so each slot writes
                                    // its own pattern rather than the last one looped over.
                                    amp.applyControlValue(PatchField.CHAIN_PATTERN, pattern, true, true);
                                }
                            }));
                    }
                }
            break;

            case EQ:
            {
                // Toggles between the two EQ positions: 0 becomes 1 and any other value becomes 0.
                // Example on MK3 with pattern 0, pedal position 0, EQ_POSITION 0 and EQ2_POSITION
                // 1: the chain starts PEDAL_FX, OD_DS, EQ, PREAMP_A, so EQ is at 2. With position
                // 1 it reads PEDAL_FX, OD_DS, PREAMP_A, EQ, giving a slot at 3.
                final int eqPosition = PatchField.EQ_POSITION.getValue() == 0 ? 1 : 0;
                ArrayList chain = chainWithEq(model, eqPosition);
                int eqIndex = chain.indexOf(effect);
                slots.add( new EffectSlot(effect, eqIndex, new Runnable() {
                    @Override
                    public void run() {
                        amp.applyControlValue(PatchField.EQ_POSITION, eqPosition, true, true);
                    }
                }));
            }
            break;

            case EQ2:
            {
                // Same toggle for EQ2. addPreampEffects places EQ2 after EQ on whichever side of
                // PREAMP_A it sits, so its index shifts by one when EQ shares that side.
                final int eq2Position = PatchField.EQ2_POSITION.getValue() == 0 ? 1 : 0;
                ArrayList chain = chainWithEq2(model, eq2Position);
                int eqIndex = chain.indexOf(effect);
                slots.add( new EffectSlot(effect, eqIndex, new Runnable() {
                    @Override
                    public void run() {
                        amp.applyControlValue(PatchField.EQ2_POSITION, eq2Position, true, true);
                    }
                }));
            }
            break;

            case SEND_RETURN:
            {
                // Three modes exist: 0 puts SEND_RETURN after FV, 1 puts it after REVERB at the
                // very end, and 2 puts it after the preamp group. The current mode is skipped, so
                // up to two slots result, one for each other mode.
                int currentMode = PatchField.SEND_RETURN_POSITION.getValue();
                for( int mode = 0; mode < 3; mode++ )
                {
                    if( mode == currentMode )
                        continue;
                    final int targetMode = mode;
                    ArrayList chain = chainWithSendReturn(model, targetMode);
                    int modeIndex = chain.indexOf(effect);
                    slots.add( new EffectSlot(effect, modeIndex, new Runnable() {
                        @Override
                        public void run() {
                            amp.applyControlValue(PatchField.SEND_RETURN_POSITION, targetMode, true, true);
                        }
                    }));
                }
            }
            break;

            case PEDAL_FX:
            {
                // On MK3, PEDAL_FX position 0 puts it at the head of the chain and 1 puts it after
                // the preamp group; the other value is chosen as for EQ. GO chains add it only
                // through addPreampEffects, so there it exists only at position 1.
                final int pedalFxPosition = PatchField.PEDAL_FX_POSITION.getValue() == 0 ? 1 : 0;
                ArrayList chain = chainWithPedalFx(model, pedalFxPosition);
                int pedalFxIndex = chain.indexOf(effect);
                slots.add( new EffectSlot(effect, pedalFxIndex, new Runnable() {
                    @Override
                    public void run() {
                        amp.applyControlValue(PatchField.PEDAL_FX_POSITION, pedalFxPosition, true, true);
                    }
                }));
            }
            break;
        }
        return slots;
    }

    /**
     * Reads the pattern and all four position parameters as they are now. This is the list shown,
     * the one rebuilt by the slot listeners, and the one clearView compares against after running
     * an action.
     */
    public static ArrayList getCurrentChain(AmpModel2 model )
    {
        return buildChain(
                model,
                PatchField.CHAIN_PATTERN.getValue(),
                PatchField.EQ_POSITION.getValue(),
                PatchField.EQ2_POSITION.getValue(),
                PatchField.SEND_RETURN_POSITION.getValue(),
                PatchField.PEDAL_FX_POSITION.getValue() );
    }

    /**
     * chainMode and the position arguments matter only for MK3 and GO. Any other model takes the
     * default branch, which ignores them and lists the enabled effects in the order of the slot
     * parameters. A pattern outside 0 to 8 matches no case and leaves the chain empty.
     */
    public static ArrayList buildChain( AmpModel2 model, int chainMode, int eqPosition, int eq2Position, int sendReturnMode, int pedalFx )
    {
        ArrayList chain = new ArrayList();
        synchronized( chain ) {
            switch (model) {
                case KATANA_MK1:
                default:
                    // Hidden ids are dropped here, so the displayed list is shorter than twenty,
                    // and sendChainToAmp must put those ids back in fixed places.
                    for (int i = 0; i < effects.length; i++) {
                        ChainEffect effect = ChainEffect.fromId(effects[i].getValue());
                        if (effect != null && effect.isEnabledFor(model)) {
                            chain.add(effect);
                        }
                    }
                    break;

                // MK3 patterns move OD_DS, FX1, FX2, DELAY, FV and the preamp group relative to
                // each other; every case starts with addPedalFxEffects and ends with
                // addTailEffects. Example, pattern 3 with pedal 0, EQ 0, EQ2 1, send/return 0:
                // PEDAL_FX, OD_DS, FX1, FX2, DELAY, EQ, PREAMP_A, EQ2, FV, SEND_RETURN, DELAY2,
                // REVERB.
                case KATANA_MK3: {
                    switch (chainMode) {
                        case 0:
                            addPedalFxEffects(chain, pedalFx);
                            chain.add(ChainEffect.OD_DS);
                            addPreampEffects(chain, eqPosition, eq2Position, sendReturnMode, pedalFx);
                            chain.add(ChainEffect.FX1);
                            chain.add(ChainEffect.FX2);
                            addFootVolumeEffects(chain, sendReturnMode);
                            chain.add(ChainEffect.DELAY);
                            addTailEffects(chain, sendReturnMode);
                            break;
                        case 1:
                            addPedalFxEffects(chain, pedalFx);
                            chain.add(ChainEffect.OD_DS);
                            chain.add(ChainEffect.FX1);
                            addPreampEffects(chain, eqPosition, eq2Position, sendReturnMode, pedalFx);
                            chain.add(ChainEffect.FX2);
                            addFootVolumeEffects(chain, sendReturnMode);
                            chain.add(ChainEffect.DELAY);
                            addTailEffects(chain, sendReturnMode);
                            break;
                        case 2:
                            addPedalFxEffects(chain, pedalFx);
                            chain.add(ChainEffect.OD_DS);
                            chain.add(ChainEffect.FX1);
                            chain.add(ChainEffect.FX2);
                            addPreampEffects(chain, eqPosition, eq2Position, sendReturnMode, pedalFx);
                            addFootVolumeEffects(chain, sendReturnMode);
                            chain.add(ChainEffect.DELAY);
                            addTailEffects(chain, sendReturnMode);
                            break;
                        case 3:
                            addPedalFxEffects(chain, pedalFx);
                            chain.add(ChainEffect.OD_DS);
                            chain.add(ChainEffect.FX1);
                            chain.add(ChainEffect.FX2);
                            chain.add(ChainEffect.DELAY);
                            addPreampEffects(chain, eqPosition, eq2Position, sendReturnMode, pedalFx);
                            addFootVolumeEffects(chain, sendReturnMode);
                            addTailEffects(chain, sendReturnMode);
                            break;
                        case 4:
                            addPedalFxEffects(chain, pedalFx);
                            chain.add(ChainEffect.FX1);
                            chain.add(ChainEffect.OD_DS);
                            addPreampEffects(chain, eqPosition, eq2Position, sendReturnMode, pedalFx);
                            chain.add(ChainEffect.FX2);
                            addFootVolumeEffects(chain, sendReturnMode);
                            chain.add(ChainEffect.DELAY);
                            addTailEffects(chain, sendReturnMode);
                            break;
                        case 5:
                            addPedalFxEffects(chain, pedalFx);
                            chain.add(ChainEffect.FX1);
                            chain.add(ChainEffect.OD_DS);
                            chain.add(ChainEffect.FX2);
                            addPreampEffects(chain, eqPosition, eq2Position, sendReturnMode, pedalFx);
                            addFootVolumeEffects(chain, sendReturnMode);
                            chain.add(ChainEffect.DELAY);
                            addTailEffects(chain, sendReturnMode);
                            break;
                        case 6:
                            addPedalFxEffects(chain, pedalFx);
                            chain.add(ChainEffect.FX1);
                            chain.add(ChainEffect.OD_DS);
                            chain.add(ChainEffect.FX2);
                            chain.add(ChainEffect.DELAY);
                            addPreampEffects(chain, eqPosition, eq2Position, sendReturnMode, pedalFx);
                            addFootVolumeEffects(chain, sendReturnMode);
                            addTailEffects(chain, sendReturnMode);
                            break;
                        case 7:
                            addPedalFxEffects(chain, pedalFx);
                            chain.add(ChainEffect.FX1);
                            chain.add(ChainEffect.FX2);
                            chain.add(ChainEffect.OD_DS);
                            addPreampEffects(chain, eqPosition, eq2Position, sendReturnMode, pedalFx);
                            addFootVolumeEffects(chain, sendReturnMode);
                            chain.add(ChainEffect.DELAY);
                            addTailEffects(chain, sendReturnMode);
                            break;
                        case 8:
                            addPedalFxEffects(chain, pedalFx);
                            chain.add(ChainEffect.FX1);
                            chain.add(ChainEffect.FX2);
                            chain.add(ChainEffect.OD_DS);
                            chain.add(ChainEffect.DELAY);
                            addPreampEffects(chain, eqPosition, eq2Position, sendReturnMode, pedalFx);
                            addFootVolumeEffects(chain, sendReturnMode);
                            addTailEffects(chain, sendReturnMode);
                            break;
                    }
                }
                break;

                // GO chains start with COMP instead of PEDAL_FX and have no FV. They pass -1 as
                // the send/return mode, so SEND_RETURN is never added. Patterns 4 and 7 build the
                // same order, as do 0 and 8, so an alternative list naming both gives one index,
                // and getEffectSlots collapses them.
                case KATANA_GO: {
                    switch (chainMode) {
                        case 0:
                            chain.add(ChainEffect.COMP);
                            chain.add(ChainEffect.OD_DS);
                            addPreampEffects(chain, eqPosition, eq2Position, -1, pedalFx);
                            chain.add(ChainEffect.FX1);
                            chain.add(ChainEffect.FX2);
                            chain.add(ChainEffect.DELAY);
                            addTailEffects(chain, -1);
                            break;
                        case 1:
                            chain.add(ChainEffect.COMP);
                            chain.add(ChainEffect.OD_DS);
                            chain.add(ChainEffect.FX1);
                            addPreampEffects(chain, eqPosition, eq2Position, -1, pedalFx);
                            chain.add(ChainEffect.FX2);
                            chain.add(ChainEffect.DELAY);
                            addTailEffects(chain, -1);
                            break;
                        case 2:
                            chain.add(ChainEffect.COMP);
                            chain.add(ChainEffect.OD_DS);
                            chain.add(ChainEffect.FX1);
                            chain.add(ChainEffect.FX2);
                            addPreampEffects(chain, eqPosition, eq2Position, -1, pedalFx);
                            chain.add(ChainEffect.DELAY);
                            addTailEffects(chain, -1);
                            break;
                        case 3:
                            chain.add(ChainEffect.COMP);
                            chain.add(ChainEffect.OD_DS);
                            chain.add(ChainEffect.FX1);
                            chain.add(ChainEffect.FX2);
                            chain.add(ChainEffect.DELAY);
                            addPreampEffects(chain, eqPosition, eq2Position, -1, pedalFx);
                            addTailEffects(chain, -1);
                            break;
                        case 4:
                            chain.add(ChainEffect.COMP);
                            chain.add(ChainEffect.FX1);
                            chain.add(ChainEffect.OD_DS);
                            addPreampEffects(chain, eqPosition, eq2Position, -1, pedalFx);
                            chain.add(ChainEffect.FX2);
                            chain.add(ChainEffect.DELAY);
                            addTailEffects(chain, -1);
                            break;
                        case 5:
                            chain.add(ChainEffect.COMP);
                            chain.add(ChainEffect.FX1);
                            chain.add(ChainEffect.OD_DS);
                            chain.add(ChainEffect.FX2);
                            addPreampEffects(chain, eqPosition, eq2Position, -1, pedalFx);
                            chain.add(ChainEffect.DELAY);
                            addTailEffects(chain, -1);
                            break;
                        case 6:
                            chain.add(ChainEffect.COMP);
                            chain.add(ChainEffect.FX1);
                            chain.add(ChainEffect.OD_DS);
                            chain.add(ChainEffect.FX2);
                            chain.add(ChainEffect.DELAY);
                            addPreampEffects(chain, eqPosition, eq2Position, -1, pedalFx);
                            addTailEffects(chain, -1);
                            break;
                        case 7:
                            chain.add(ChainEffect.COMP);
                            chain.add(ChainEffect.FX1);
                            chain.add(ChainEffect.OD_DS);
                            addPreampEffects(chain, eqPosition, eq2Position, -1, pedalFx);
                            chain.add(ChainEffect.FX2);
                            chain.add(ChainEffect.DELAY);
                            addTailEffects(chain, -1);
                            break;
                        case 8:
                            chain.add(ChainEffect.COMP);
                            chain.add(ChainEffect.OD_DS);
                            addPreampEffects(chain, eqPosition, eq2Position, -1, pedalFx);
                            chain.add(ChainEffect.FX1);
                            chain.add(ChainEffect.FX2);
                            chain.add(ChainEffect.DELAY);
                            addTailEffects(chain, -1);
                            break;
                    }
                }
                break;
            }
        }
        return chain;
    }

    /**
     * EQ and EQ2 go before PREAMP_A at position 0 and after it at 1, with EQ ahead of EQ2 on
     * either side; any other value leaves them out. Pedal FX mode 1 and send/return mode 2 then
     * follow. Example with EQ 1, EQ2 0, pedal 1 and send/return 2: EQ2, PREAMP_A, EQ, PEDAL_FX,
     * SEND_RETURN.
     */
    private static void addPreampEffects( ArrayList chain, int eqPosition, int eq2Position, int sendReturnMode, int pedalFxMode )
    {
        if( eqPosition == 0 )
            chain.add(ChainEffect.EQ);
        if( eq2Position == 0 )
            chain.add(ChainEffect.EQ2);

        chain.add(ChainEffect.PREAMP_A);

        if( eqPosition == 1 )
            chain.add(ChainEffect.EQ);
        if( eq2Position == 1 )
            chain.add(ChainEffect.EQ2);

        if( pedalFxMode == 1 )
            chain.add(ChainEffect.PEDAL_FX);

        if( sendReturnMode == 2 )
            chain.add(ChainEffect.SEND_RETURN);
    }

    /**
     * DELAY2 and REVERB end every MK3 and GO chain, followed only by SEND_RETURN in mode 1.
     */
    private static void addTailEffects( ArrayList chain, int sendReturnMode )
    {
        chain.add(ChainEffect.DELAY2);
        chain.add(ChainEffect.REVERB);

        if( sendReturnMode == 1 )
            chain.add(ChainEffect.SEND_RETURN);
    }

    /**
     * Called only for MK3: FV is always added, and SEND_RETURN follows it in mode 0.
     */
    private static void addFootVolumeEffects( ArrayList chain, int sendReturnMode )
    {
        chain.add(ChainEffect.FV);

        if( sendReturnMode == 0 )
            chain.add(ChainEffect.SEND_RETURN);
    }

    /**
     * Only position 0 adds here; position 1 is handled inside addPreampEffects, so values 0 and 1
     * each put PEDAL_FX in one place.
     */
    private static void addPedalFxEffects( ArrayList chain, int pedalFx )
    {
        if( pedalFx == 0 )
            chain.add(ChainEffect.PEDAL_FX);
    }

    // the chain as it would be with the eq at the given position
    public static ArrayList chainWithEq( AmpModel2 model, int eqPosition )
    {
        // Each chainWith helper swaps one argument for a candidate value and reads the other four
        // live, so its result shows the chain as it would be if only that parameter changed;
        // getEffectSlots takes its indices from these.
        return buildChain( model, PatchField.CHAIN_PATTERN.getValue(), eqPosition, PatchField.EQ2_POSITION.getValue(), PatchField.SEND_RETURN_POSITION.getValue(), PatchField.PEDAL_FX_POSITION.getValue() );
    }

    // the chain as it would be with the eq2 at the given position
    public static ArrayList chainWithEq2( AmpModel2 model, int eq2Position )
    {
        return buildChain( model, PatchField.CHAIN_PATTERN.getValue(), PatchField.EQ_POSITION.getValue(), eq2Position, PatchField.SEND_RETURN_POSITION.getValue(), PatchField.PEDAL_FX_POSITION.getValue() );
    }

    public static ArrayList chainWithPattern( AmpModel2 model, int pattern )
    {
        return buildChain( model, pattern, PatchField.EQ_POSITION.getValue(), PatchField.EQ2_POSITION.getValue(), PatchField.SEND_RETURN_POSITION.getValue(), PatchField.PEDAL_FX_POSITION.getValue() );
    }

    public static ArrayList chainWithPedalFx( AmpModel2 model, int pedalFx )
    {
        return buildChain( model, PatchField.CHAIN_PATTERN.getValue(), PatchField.EQ_POSITION.getValue(), PatchField.EQ2_POSITION.getValue(), PatchField.SEND_RETURN_POSITION.getValue(), pedalFx );
    }

    public static ArrayList chainWithSendReturn( AmpModel2 model, int sendReturnMode )
    {
        return buildChain( model, PatchField.CHAIN_PATTERN.getValue(), PatchField.EQ_POSITION.getValue(), PatchField.EQ2_POSITION.getValue(), sendReturnMode, PatchField.PEDAL_FX_POSITION.getValue() );
    }


    /**
     * A possible drop position for one effect: index is where the effect would land in the rebuilt
     * list, and action writes the parameter value that produces that list.
     */
    static class EffectSlot
    {
        private final ChainEffect effect;
        private final int index;
        private final Runnable action;

        public EffectSlot( ChainEffect effect, int index, Runnable action )
        {
            this.effect = effect;
            this.index = index;
            this.action = action;
        }

        /**
         * Equality and hash use only index, so slots for different effects or actions at the same
         * index are equal; any other object is compared by identity through super.equals.
         */
        @Override
        public boolean equals(Object obj )
        {
            if( obj instanceof EffectSlot )
            {
                return ((EffectSlot) obj).index == index;
            }
            return super.equals( obj );
        }

        @Override
        public int hashCode()
        {
            return index;
        }
    }

    // chain patterns the effect can be moved to from the current chain pattern
    static int[] getAlternativePatterns(AmpModel2 model, ChainEffect effect )
    {
        // Lookup table keyed by model, current CHAIN_PATTERN and effect. Any combination not
        // listed, and any model other than MK3 and GO, yields an empty array, which leaves that
        // effect with no slots. Example, MK3 pattern 2 and OD_DS give {5, 7}: with pedal position
        // 0, pattern 5 puts OD_DS at index 2 and pattern 7 puts it at 3, against 1 now.
        int chainMode = PatchField.CHAIN_PATTERN.getValue();

        switch( model) {
            case KATANA_GO:
                switch (chainMode) {
                    case 0:
                        switch (effect) {
                            case FX1:
                                // On GO, patterns 4 and 7 both put FX1 at index 1, so
                                // getEffectSlots keeps one slot for them, carrying pattern 4's
                                // action because it is added first.
                                return new int[]{1, 4, 7};
                        }
                        break;
                    case 1:
                        switch (effect) {
                            case FX1:
                                return new int[]{0, 4, 7};
                            case OD_DS:
                                return new int[]{4};
                            case FX2:
                                return new int[]{2};
                        }
                        break;
                    case 2:
                        switch (effect) {
                            case FX1:
                                return new int[]{5};
                            case OD_DS:
                                return new int[]{5};
                            case FX2:
                                return new int[]{1};
                            case DELAY:
                                return new int[]{3};
                        }
                        break;
                    case 3:
                        switch (effect) {
                            case FX1:
                                return new int[]{6};
                            case OD_DS:
                                return new int[]{6};
                            case DELAY:
                                return new int[]{2};
                        }
                        break;
                    case 4:
                        switch (effect) {
                            case FX1:
                                return new int[]{0, 1, 7};
                            case OD_DS:
                                return new int[]{1};
                            case FX2:
                                return new int[]{5};
                        }
                        break;
                    case 5:
                        switch (effect) {
                            case FX1:
                                return new int[]{2};
                            case OD_DS:
                                return new int[]{2};
                            case FX2:
                                return new int[]{4};
                            case DELAY:
                                return new int[]{6};
                        }
                        break;
                    case 6:
                        switch (effect) {
                            case FX1:
                                return new int[]{3};
                            case OD_DS:
                                return new int[]{3};
                            case DELAY:
                                return new int[]{5};
                        }
                        break;
                    case 7:
                        switch (effect) {
                            case FX1:
                                return new int[]{0, 1, 4};
                        }
                        break;
                    case 8:
                        switch (effect) {
                            case FX1:
                                return new int[]{1, 4, 7};
                        }
                        break;
                }
                break;


            case KATANA_MK3:
                switch (chainMode) {
                    case 0:
                        switch (effect) {
                            case FX1:
                                return new int[]{1, 4};
                        }
                        break;
                    case 1:
                        switch (effect) {
                            case FX1:
                                return new int[]{0, 4};
                            case OD_DS:
                                return new int[]{4};
                            case FX2:
                                return new int[]{2};
                        }
                        break;
                    case 2:
                        switch (effect) {
                            case FX1:
                                return new int[]{5};
                            case OD_DS:
                                return new int[]{5, 7};
                            case FX2:
                                return new int[]{1};
                            case DELAY:
                                return new int[]{3};
                        }
                        break;
                    case 3:
                        switch (effect) {
                            case FX1:
                                return new int[]{6};
                            case OD_DS:
                                return new int[]{6, 8};
                            case DELAY:
                                return new int[]{2};
                        }
                        break;
                    case 4:
                        switch (effect) {
                            case FX1:
                                return new int[]{1, 0};
                            case OD_DS:
                                return new int[]{1};
                            case FX2:
                                return new int[]{5, 7};
                        }
                        break;
                    case 5:
                        switch (effect) {
                            case FX1:
                                return new int[]{2};
                            case OD_DS:
                                return new int[]{2, 7};
                            case FX2:
                                return new int[]{4, 7};
                            case DELAY:
                                return new int[]{6};
                        }
                        break;
                    case 6:
                        switch (effect) {
                            case FX1:
                                return new int[]{3};
                            case OD_DS:
                                return new int[]{3, 8};
                            case FX2:
                                return new int[]{8};
                            case DELAY:
                                return new int[]{5};
                        }
                        break;
                    case 7:
                        switch (effect) {
                            case OD_DS:
                                return new int[]{2, 5};
                            case FX2:
                                return new int[]{4, 5};
                            case DELAY:
                                return new int[]{8};
                        }
                        break;
                    case 8:
                        switch (effect) {
                            case OD_DS:
                                return new int[]{3, 6};
                            case FX2:
                                return new int[]{6};
                            case DELAY:
                                return new int[]{7};
                        }
                        break;
                }
                break;
        }

        return new int[0];


    }

    /**
     * Decides which editing path every other method takes; MK1, MK2 and any other model fall
     * through to false.
     */
    private static boolean usesChainPattern( AmpModel2 model )
    {
        switch( model )
        {
            case KATANA_GO:
            case KATANA_MK3:
                return true; // chain is changed through the position parameters
            default:
                return false; // chain is sent as a list of slot values
        }
    }

    /**
     * Writes the twenty slot labels in slot order to the debug log; pattern models skip this.
     * Unknown ids appear as null.
     */
    public static void logChainParams( AmpModel2 model )
    {
        if( !usesChainPattern(model))
        {

            // log all the values
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < effects.length; i++)
            {
                sb.append(ChainEffect.fromId(effects[i].getValue()));
                sb.append(", ");
            }
            Log.d("KatanaChain", "chainParams: " + sb);
        }
    }

    /**
     * Write the chain order into the chain slot parameters.
     * @param chain the effects in chain order
     * @param model the amp model
     */
    public static void sendChainToAmp( ArrayList chain, AmpModel2 model)
    {
        // Slots are written in this order: DELAY2 if it is hidden for the model, each listed
        // effect with CHORUS put just before REVERB, MIX_DIV2, EQ2 if hidden, PREAMP_B, SOLO if
        // hidden, MIX2, NS2, USB. On MK1 buildChain lists 11 effects, so 1 + 11 + 1 + 7 fills all
        // 20. On MK2 at level 8, DELAY2, EQ2 and SOLO join the list, making 14 + 1 + 5, again 20.
        synchronized( chain) {
            if( usesChainPattern(model))
                return; // not used for these amps

            int chainIx = 0;
            ChainEffect delay2 = ChainEffect.DELAY2;
            if( !delay2.isEnabledFor( model ))
                effects[chainIx++].setValue(delay2.getId()); // hidden DELAY2 takes the first slot

            for( Object o : chain )
            {
                ChainEffect effect = (ChainEffect) o;
                if( effect == ChainEffect.REVERB )
                    effects[chainIx++].setValue(ChainEffect.CHORUS.getId()); // chorus goes in the slot before the reverb
                effects[chainIx++].setValue(effect.getId());
            }
            effects[chainIx++].setValue(ChainEffect.MIX_DIV2.getId());

            // effects hidden for this model still take their slots
            ChainEffect eq = ChainEffect.EQ2;
            if( !eq.isEnabledFor( model ))
                effects[chainIx++].setValue( eq.getId());

            effects[chainIx++].setValue(ChainEffect.PREAMP_B.getId());

            ChainEffect solo = ChainEffect.SOLO;
            if( !solo.isEnabledFor( model ))
                effects[chainIx++].setValue(solo.getId());

            effects[chainIx++].setValue(ChainEffect.MIX2.getId());
            effects[chainIx++].setValue(ChainEffect.NS2.getId());
            effects[chainIx++].setValue(ChainEffect.USB.getId());

            // Only a short count is reported here; a list long enough to pass twenty slots throws
            // ArrayIndexOutOfBoundsException at the overflowing write, before this check runs.
            if (chainIx != effects.length) {
                Log.e("KatanaChain", "invalid number of params: " + chainIx);
            }
            // log all the values
            logChainParams( model);
        }
    }

    /**
     * Adapter over a raw list of ChainEffect. items must be set before the RecyclerView asks for a
     * count, which createChainView ensures by calling setItems before setAdapter.
     */
    public static class ChainAdapter extends RecyclerView.Adapter
    {
        private ArrayList items;
        private ItemTouchHelper dragHelper;
        private KatanaAmplifier amp;

        public ChainAdapter( KatanaAmplifier amp )
        {
            this.amp = amp;
        }

        /**
         * Replaces the list reference rather than copying it, and redraws every row; the drag
         * callback keeps its old reference until beginDrag.
         */
        public void setItems( ArrayList items )
        {
            this.items = items;
            notifyDataSetChanged();
        }

        public void setDragHelper( ItemTouchHelper dragHelper )
        {
            this.dragHelper = dragHelper;
        }

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false, because RecyclerView attaches rows itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chain_list_item, parent, false);
            return new ItemHolder(view);
        }

        public static class ItemHolder extends RecyclerView.ViewHolder
        {
            final TextView label;
            final View dragIcon;

            public ItemHolder(View itemView) {
                super(itemView);
                this.label = itemView.findViewById(R.id.text);
                this.dragIcon = itemView.findViewById(R.id.drag_icon );
            }
        }

        /**
         * Sets the label and the drag handle, and installs the touch listener that starts a drag.
         * This is the only path to startDrag, since long-press dragging is turned off in the
         * callback.
         */
        public void bindItem( final ItemHolder holder, int position)
        {
            final ChainEffect effect = (ChainEffect) items.get(position);
            holder.label.setText(effect.toString());
            // The drag handle and the touch start both follow isDraggableOn.
            holder.dragIcon.setVisibility(effect.isDraggableOn(amp.getModelSpec()) ? View.VISIBLE: View.GONE);
            // setOnTouchListener replaces the listener from any earlier binding of a recycled
            // holder, so the closure always refers to the effect now shown.
            holder.itemView.setOnTouchListener( new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if( effect.isDraggableOn( amp.getModelSpec() ))
                    {
                        // dragHelper.startDrag runs on touch down anywhere on the row, not only on the
                        // handle.
                        if( motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN )
                            dragHelper.startDrag( holder );
                    }
                    // Returning false leaves the event unconsumed, so the row's own touch handling
                    // still runs.
                    return false;
                }
            });
        }

        @Override
        public int getItemCount()
        {
            return items.size();
        }

        @Override
        public void onBindViewHolder( RecyclerView.ViewHolder holder, int position )
        {
            // The cast holds because onCreateViewHolder only makes ItemHolder.
            bindItem( (ItemHolder) holder, position );
        }
    }

    // prepares the drag callback before a drag starts
    static class ChainTouchHelper extends ItemTouchHelper
    {
        /**
         * Typed as ChainDragCallback so that startDrag can reach beginDrag.
         */
        private ChainDragCallback callback;

        public ChainTouchHelper(ChainDragCallback callback )
        {
            super(callback);
            this.callback = callback;
        }

        /**
         * With long-press dragging disabled, every drag passes through this override, called from
         * bindItem's touch down.
         */
        @Override
        public void startDrag(RecyclerView.ViewHolder viewHolder) {
            // beginDrag runs before super.startDrag, so startPosition, dragEffect and allowedTargets are
            // set before any move callback reads them.
            callback.beginDrag( viewHolder );
            super.startDrag(viewHolder);
        }
    }

    // callback that drives the drag and drop operations, validating where each item can be placed
    static class ChainDragCallback extends ItemTouchHelper.SimpleCallback
    {
        private KatanaAmplifier amp;
        private ArrayList items;
        /**
         * Adapter position of the dragged row when the drag began. It is set only for pattern
         * models and is compared by canDropOver and onMove.
         */
        private int startPosition;
        /**
         * Slots from getEffectSlots for the current drag, null until the first pattern-model drag.
         * onMove iterates it without a null check and relies on beginDrag having set it.
         */
        private Set allowedTargets;
        private ChainEffect dragEffect;
        /**
         * The action chosen by the latest onMove and run by clearView. beginDrag clears it, and so
         * does a return of the row to startPosition.
         */
        private Runnable pendingAction;
        private ChainAdapter adapter;

        /**
         * Swipe directions are 0, so onSwiped never fires and rows move only up and down.
         */
        public ChainDragCallback( KatanaAmplifier amp, ArrayList items, ChainAdapter adapter )
        {
            // Specify the directions of movement
            super(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
            this.amp = amp;
            this.items = items;
            this.adapter = adapter;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        /**
         * Removes, then inserts: [A, B, C] moved from 0 to 2 becomes [B, C] and then [B, C, A].
         * After beginDrag the list is the adapter's own, so notifyItemMoved matches the data.
         */
        private void moveItem(int fromPosition, int toPosition) {
            ChainEffect effect = (ChainEffect) items.remove(fromPosition);
            items.add(toPosition, effect);
            adapter.notifyItemMoved(fromPosition, toPosition); // Notify adapter about the move
        }

        /**
         * ItemTouchHelper also calls this with a null holder when it goes idle; the
         * ACTION_STATE_DRAG test keeps that case away from viewHolder.
         */
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);

            if( actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                AnimatorSet animatorSet = new AnimatorSet();
                // Scales the picked row to 108% over 200 ms; clearView animates it back to 100%.
                animatorSet.setDuration(200);

                animatorSet.play(ObjectAnimator.ofFloat(viewHolder.itemView, View.SCALE_X, 1.08f))
                        .with(ObjectAnimator.ofFloat(viewHolder.itemView, View.SCALE_Y, 1.08f));
                animatorSet.start();
            }
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
           // swiping is not used
        }

        /**
         * Drag state is prepared only for MK3 and GO. For the other models, canDropOver() and onMove() never read
         * startPosition or allowedTargets.
         */
        public void beginDrag(RecyclerView.ViewHolder viewHolder )
        {
            // The slot listeners may have handed the adapter a new list since this callback was made.
            items = adapter.items;
            // Only pattern models need the start index and the allowed slots; slot models accept
            // any drop and compute nothing here.
            if( usesChainPattern( amp.getModelSpec() ) )
            {
                startPosition = viewHolder.getBindingAdapterPosition();

                // We are moving an item that represents an effect. Check what it can be moved to.
                dragEffect = (ChainEffect) items.get(startPosition);
                allowedTargets = getEffectSlots(amp, dragEffect);
                pendingAction = null;
            }
        }
        /**
         * Pattern models allow the start position and the indices in allowedTargets; every other
         * model allows any target. Example: OD_DS starting at 1 with one slot at 2 may be dropped
         * only on rows 1 or 2.
         */
        @Override
        public boolean canDropOver(RecyclerView manager, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
            int newPosition = target.getBindingAdapterPosition();
            if( usesChainPattern( amp.getModelSpec() ) )
            {
                if( startPosition == newPosition )
                    return true;

                // check if this is a valid place to move it to
                if( allowedTargets != null ) {
                    for (Object o : allowedTargets) {
                        EffectSlot slot = (EffectSlot) o;
                        if (slot.index == newPosition)
                            return true;
                    }
                }
                return false;
            }
            return true;
        }

        /**
         * Runs when the drag ends. Slot models always rewrite and send the whole chain, even if no
         * row moved; pattern models write only when onMove chose a pendingAction.
         */
        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
        {
            super.clearView(recyclerView, viewHolder);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(200);

            animatorSet.play(ObjectAnimator.ofFloat(viewHolder.itemView, View.SCALE_X, 1.0f))
                    .with(ObjectAnimator.ofFloat(viewHolder.itemView, View.SCALE_Y, 1.0f));
            animatorSet.start();

            if( !usesChainPattern(amp.getModelSpec() ) )
            {
                ChainHelper.sendChainToAmp(items, amp.getModelSpec());
                // send the sysex message with the whole chain to amp, prefixed by its address
                byte[] data = new byte[4 + effects.length];

                // The message is four big-endian address bytes, then one byte per slot. An address
                // of 0x01020304 gives 01, 02, 03, 04, followed by the twenty ids, each from 0 to
                // 20 and so fitting a byte.
                int address = PatchField.getBaseAddress( amp.getModelSpec() ) + PatchField.CHAIN_SLOT_1.indexOfModel(amp.getModelSpec());
                data[0] = (byte) (address >>> 24);
                data[1] = (byte) (address >>> 16);
                data[2] = (byte) (address >>> 8);
                data[3] = (byte) (address);

                for (int i = 0; i < effects.length; i++)
                    data[4 + i] = (byte) effects[i].getValue();

                amp.sendSysex(data);

                // notifyStateChanged is called only when setDirtyFlag returns true.
                if( amp.setDirtyFlag( true ))
                    amp.notifyStateChanged();
            }
            else if( pendingAction != null )
            {
                // The list already shows the new order. The check below rebuilds the chain from
                // the patch values after the action and logs if the two disagree.
                pendingAction.run();
                // compare the lists to verify
                ArrayList currentList = ChainHelper.getCurrentChain( amp.getModelSpec() );
                if( !items.equals( currentList ))
                    Log.e("KatanaChain","lists don't match");
            }
        }

        /**
         * Always returns true, telling ItemTouchHelper the move was accepted; canDropOver has
         * already limited the targets.
         */
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target)
        {
            // Handle the item moving
            int fromPosition = viewHolder.getBindingAdapterPosition();
            int toPosition = target.getBindingAdapterPosition();

                // Move the item in the data list
            if( fromPosition != toPosition )
            {
                moveItem(fromPosition, toPosition);

                if( usesChainPattern(amp.getModelSpec() ))
                {
                    // Landing back on the start position clears the action, so dropping there
                    // changes nothing. Otherwise the slot whose index matches supplies the action.
                    // canDropOver() admits only the start position or slot indices, so a match is expected.
                    if( toPosition != startPosition )
                    {
                        for( Object o : allowedTargets )
                        {
                            EffectSlot slot = (EffectSlot) o;
                            if( slot.index == toPosition )
                            {
                                pendingAction = slot.action;
                                break;
                            }
                        }
                    }
                    else {
                        pendingAction = null;
                    }
                }
            }

            return true;
        }

        /**
         * Only delegates to super, so auto-scroll at the edges keeps ItemTouchHelper's default
         * speed.
         */
        @Override
        public int interpolateOutOfBoundsScroll(RecyclerView recyclerView, int viewHolderDirection, int directionFlags, int movementFlags, long swipeVelocity)
        {
            return  super.interpolateOutOfBoundsScroll(recyclerView, viewHolderDirection, directionFlags, movementFlags, swipeVelocity);
        }
    }
}
