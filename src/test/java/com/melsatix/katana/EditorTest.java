/*
 * Exercises the editor page, its per-block panels and the foot-controller page on MainActivity
 * with a StandInAmp connected. Each test checks that a change made in the UI reaches the amp's
 * memory, or that a change made on the amp reaches the UI. connect builds the activity once, can
 * record purchases, plugs in the amp with chosen switches turned on and waits for CONNECTED. page
 * and panel then open screens, find locates views by content description, and inAmp decodes a
 * field from amp memory. The amp answers on its own threads, so checks go through settled, which
 * idles and sleeps until the expected value appears or about five seconds have passed.
 */
package com.melsatix.katana;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.melsatix.common.AmpController;
import com.melsatix.common.AmpModel;
import com.melsatix.common.AmpModel2;
import com.melsatix.common.BillingApp;
import com.melsatix.common.AppDriver;
import com.melsatix.common.MainActivity;
import com.melsatix.common.SelectableItem;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.IntSupplier;

import app.chain.EffectRouter;
import standin.StandInAmp;

/** The editor (issue 7) and the foot-controller page, on the app with the stand-in amp connected. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInAmp.UsbShadow.class)
public class EditorTest {
    /**
     * Built once per test and kept across reconnects, so connect can be called twice in one test.
     */
    private MainActivity activity;
    private StandInAmp amp;
    /**
     * The controller cast to KatanaAmplifier; it is read again on every connect.
     */
    private KatanaAmplifier katana;

    @After
    public void unplug() {
        if (amp != null) {
            amp.unplug();
        }
    }

    /**
     * Ten rounds of 10 ms of looper time plus a 10 ms sleep, about 100 ms in which posted UI work
     * runs and the amp's threads can answer.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    // The value once it equals expected, or after some seconds: the stand-in answers on its own threads.
    private static int settled(int expected, IntSupplier value) throws InterruptedException {
        // Stops as soon as the value equals expected. Otherwise it gives up after 50 rounds, about
        // 5 s, and returns the last reading, so the caller's assertEquals shows the actual value.
        for (int i = 0; i < 50 && value.getAsInt() != expected; i++) {
            idle();
        }
        return value.getAsInt();
    }

    // Starts the app, plugs in the stand-in with the switches on and waits until the amp is read;
    // paid records the purchase.
    private void connect(boolean paid, AmpModel model, ControlParameter... on) throws InterruptedException {
        BillingApp app = (BillingApp) RuntimeEnvironment.getApplication();
        if (paid) {
            AppDriver.buyAll(app);
        }
        if (activity == null) {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        amp = StandInAmp.plugIn(activity, model);
        for (ControlParameter control : on) {
            // Each listed switch is set to 1 in amp memory at the address given by
            // address(ControlParameter).
            amp.change(address(control), 1);
        }
        katana = (KatanaAmplifier) BillingApp.getAmpController();
        // Up to 1000 rounds of idle and a 10 ms sleep, about 10 s. The model check below fails if
        // the connection never came.
        for (int i = 0; i < 1000 && katana.getState() != AmpController.ConnectionState.CONNECTED; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(model, katana.getModel());
        idle();
    }

    private View page(int navItem) throws InterruptedException {
        NavigationView nav = activity.findViewById(R.id.navView);
        activity.onNavigationItemSelected(nav.getMenu().findItem(navItem));
        idle();
        // The editor item gives the controls container; any other item gives the foot-controller
        // container.
        return activity.findViewById(navItem == R.id.navEditor ? R.id.controlsContainer : R.id.gafcContainer);
    }

    // Opens a block's panel from its row on the editor page, as a tap on its button does.
    private View panel(String row) throws InterruptedException {
        find(page(R.id.navEditor), row + " parameters").performClick();
        idle();
        View panel = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View decor = dialog.getWindow().getDecorView();
            // Of all the dialogs shown so far, the last one still showing that contains title1
            // wins. This skips panels closed earlier and dialogs of other kinds.
            panel = dialog.isShowing() && decor.findViewById(R.id.title1) != null ? decor : panel;
        }
        return panel;
    }

    private static View find(View view, String description) {
        // String.valueOf turns a missing description into "null", so views without one don't
        // throw. The search is depth-first and returns the first match.
        if (description.equals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), description);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static int address(PatchField field, AmpModel2 spec) {
        // The base address for the spec plus the field's index for that model.
        return PatchField.getBaseAddress(spec) + field.indexOfModel(spec);
    }

    private static int address(ControlParameter control) {
        // Encodes the value 1 with the MK2 spec and keeps only the first four bytes, most
        // significant first, as the address.
        byte[] set = control.encodeValue(AmpModel2.KATANA_MK2, 1);
        return (set[0] << 24) | (set[1] << 16) | (set[2] << 8) | set[3];
    }

    // The field's value in the stand-in's memory.
    private int inAmp(PatchField field) {
        AmpModel2 spec = katana.getModelSpec();
        // Default data gives readValue a full patch buffer; only this field's bytes are replaced
        // with what the amp holds, one address per byte.
        byte[] patch = KatanaPatch.getDefaultData(spec);
        for (int i = 0; i < field.getLength(spec); i++) {
            patch[field.getOffset(spec) + i] = (byte) amp.read(address(field, spec) + i);
        }
        return field.readValue(spec, patch);
    }

    private static int select(View spinnerRow, int position) throws InterruptedException {
        // Takes either the Spinner itself or a row holding one as selector. It returns the
        // SelectableItem's value, which need not equal the position.
        Spinner spinner = spinnerRow instanceof Spinner ? (Spinner) spinnerRow : spinnerRow.findViewById(R.id.selector);
        spinner.setSelection(position);
        idle();
        return ((SelectableItem) spinner.getSelectedItem()).getValue();
    }

    @Test
    public void editorListsTheConnectedModelsBlocks() throws Exception {
        connect(true, AmpModel.KATANA_50_MK2);
        View editor = page(R.id.navEditor);
        for (String row : new String[] {"Booster", "Mod", "FX", "Delay", "Delay 2", "Reverb", "EQ", "Chain", "Effect\nButtons", "Knob\nAssign"}) {
            // Each block row is found by the content description "<row> parameters".
            assertNotNull(row, find(editor, row + " parameters"));
        }
    }

    @Test
    public void sliderWritesTheAmp() throws Exception {
        connect(true, AmpModel.KATANA_50_MK2);
        DiscreteSeekBar drive = (DiscreteSeekBar) find(panel("Booster"), "Drive");
        // Moves the slider to 90, or to 40 if it is already 90, so a write really has to happen.
        drive.s(drive.getProgress() == 90 ? 40 : 90, true);
        idle();
        assertEquals(drive.getProgress(), settled(drive.getProgress(), () -> inAmp(PatchField.BOOSTER_DRIVE)));
        assertEquals(0, amp.badFrames());
    }

    @Test
    public void unpaidSendIsRefusedAndUpgradeOffered() throws Exception {
        connect(false, AmpModel.KATANA_50_MK2);
        int before = inAmp(PatchField.BOOSTER_DRIVE);
        DiscreteSeekBar drive = (DiscreteSeekBar) find(panel("Booster"), "Drive");
        drive.s(before == 90 ? 40 : 90, true);
        idle();
        // Without a purchase the amp keeps its old value and a "must be purchased" dialog is
        // shown.
        assertEquals(before, inAmp(PatchField.BOOSTER_DRIVE));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertTrue(((TextView) prompt.findViewById(android.R.id.message)).getText().toString().contains("must be purchased"));
    }

    @Test
    public void ampValueMovesTheSlider() throws Exception {
        connect(true, AmpModel.KATANA_50_MK2);
        DiscreteSeekBar drive = (DiscreteSeekBar) find(panel("Booster"), "Drive");
        // Written on the amp side; the open panel's slider has to follow.
        amp.turnKnob(address(PatchField.BOOSTER_DRIVE, AmpModel2.KATANA_MK2), 77);
        idle();
        assertEquals(77, settled(77, drive::getProgress));
    }

    @Test
    public void longPanelScrollsOnAPhone() throws Exception {
        connect(true, AmpModel.KATANA_ARTIST_MK3);
        View depth = find(panel("Solo"), "Mod\nDepth");
        View scroll = depth;
        while (!(scroll instanceof ScrollView)) {
            scroll = (View) scroll.getParent();
        }
        // No part of the slider is on screen before scrolling; ScrollView clamps 10000 to the
        // bottom of its content.
        assertFalse(depth.getGlobalVisibleRect(new Rect()));
        scroll.scrollTo(0, 10000);
        assertTrue(depth.getGlobalVisibleRect(new Rect()));
    }

    @Test
    public void anotherFxTypeBuildsItsPanel() throws Exception {
        connect(true, AmpModel.KATANA_50_MK2);
        View editor = page(R.id.navEditor);
        // Position 0 is chosen. Its value must reach MOD_TYPE, and the panel opened afterwards
        // must be titled "Chorus" and offer a Low Rate slider.
        int chorus = select(find(editor, "Mod"), 0);
        assertEquals(chorus, settled(chorus, () -> inAmp(PatchField.MOD_TYPE)));
        View panel = panel("Mod");
        assertEquals("Chorus", ((TextView) panel.findViewById(R.id.title1)).getText().toString());
        assertNotNull(find(panel, "Low\nRate"));
    }

    @Test
    public void everyFxTypeBuildsForEachFamily() throws Exception {
        // For each model in turn, the previous amp is unplugged before the next connects.
        for (AmpModel model : new AmpModel[] {AmpModel.KATANA_MK1, AmpModel.KATANA_50_MK2, AmpModel.KATANA_GEN3, AmpModel.KATANA_GO}) {
            if (amp != null) {
                amp.unplug();
                idle();
            }
            connect(true, model);
            for (EffectRouter.EffectType type : EffectRouter.EffectType.values()) {
                LinearLayout panel = new LinearLayout(activity);
                EffectRouter.populate(activity, katana, panel, type, "FX");
                // Each effect type must build at least one view for each family. The message names
                // the model and the type that failed.
                assertTrue(model + " " + type, panel.getChildCount() > 0);
            }
        }
    }

    @Test
    public void panelsEditTheirSlotsAndTargets() throws Exception {
        connect(true, AmpModel.KATANA_GEN3);
        select(find(page(R.id.navEditor), "Expression\nPedal"), 5);
        // Chorus Low Depth is 2 on this family.
        select(find(panel("Expression\nPedal"), "Chorus"), 2);
        // The value must land in the pedal's target field for the chorus section.
        assertEquals(2, settled(2, () -> inAmp(PatchField.CHORUS_SECTION.targetFor("EXP_PEDAL"))));
        // Switches to a different model partway through; the same activity is reused.
        amp.unplug();
        idle();
        connect(true, AmpModel.KATANA_50_MK2);
        Spinner fx = (Spinner) find(page(R.id.navEditor), "FX");
        int harmonist = 0;
        // Walks the positions until it reaches HARMONIST. There is no bound, so the type must be
        // in the list.
        while (fx.getItemAtPosition(harmonist) != EffectRouter.EffectType.HARMONIST) {
            harmonist++;
        }
        select(fx, harmonist);
        int key = select(find(panel("FX"), "Master\nKey"), 5);
        assertEquals(key, settled(key, () -> inAmp(PatchField.HARMONIST_MASTER_KEY.forSlot("FX"))));
        // TERA_ECHO and OVERTONE panels are built in a bare layout outside any dialog. Their
        // sliders must still write: Time to the field from forPatch("FX"), Detune to the one from
        // forSlot("FX").
        LinearLayout fxPanels = new LinearLayout(activity);
        EffectRouter.populate(activity, katana, fxPanels, EffectRouter.EffectType.TERA_ECHO, "FX");
        EffectRouter.populate(activity, katana, fxPanels, EffectRouter.EffectType.OVERTONE, "FX");
        DiscreteSeekBar time = (DiscreteSeekBar) find(fxPanels, "Time"), detune = (DiscreteSeekBar) find(fxPanels, "Detune");
        time.s(time.getProgress() == 40 ? 30 : 40, true);
        detune.s(detune.getProgress() == 40 ? 30 : 40, true);
        assertEquals(time.getProgress(), settled(time.getProgress(), () -> inAmp(PatchField.TERA_ECHO_TIME.forPatch("FX"))));
        assertEquals(detune.getProgress(), settled(detune.getProgress(), () -> inAmp(PatchField.OVERTONE_DETUNE.forSlot("FX"))));
    }

    @Test
    public void delayTapReachesTheAmp() throws Exception {
        connect(true, AmpModel.KATANA_50_MK2);
        int address = address(ControlParameter.SW_DELAY_TAP);
        // The tap switch is first set to 1 on the amp; pressing the panel's tap button must bring
        // it back to 0.
        amp.turnKnob(address, 1);
        panel("Delay").findViewById(R.id.button_tap).performClick();
        idle();
        assertEquals(0, settled(0, () -> amp.read(address)));
    }

    @Test
    public void bpmCalculatorSetsTheDelayTime() throws Exception {
        connect(true, AmpModel.KATANA_50_MK2);
        panel("Delay").findViewById(R.id.button_calculate).performClick();
        idle();
        Dialog calculator = ShadowDialog.getLatestDialog();
        ((Spinner) calculator.findViewById(R.id.noteSpinner)).setSelection(3);
        ((EditText) calculator.findViewById(R.id.bpmInput)).setText("120");
        ((androidx.appcompat.app.AlertDialog) calculator).getButton(-1).performClick();
        idle();
        // At 120 BPM one beat lasts 60000 / 120 = 500 ms, the time expected here for the note at
        // position 3.
        assertEquals(500, settled(500, () -> inAmp(PatchField.delayTimeTemplate.forPrefix("DELAY"))));
    }

    @Test
    public void chainEditorReordersAndWritesTheChain() throws Exception {
        connect(true, AmpModel.KATANA_50_MK2);
        RecyclerView list = panel("Chain").findViewById(R.id.drag_list_view);
        String first = ((TextView) list.getChildAt(0).findViewById(R.id.text)).getText().toString();
        int[] before = chain();
        // x is the centre of the list and y half of row 0's height. Ten moves of y / 2 each end at
        // y + 5y = 6y, three row heights down, with idles between them so the drag can follow.
        float x = list.getWidth() / 2f;
        float y = list.getChildAt(0).getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 20, MotionEvent.ACTION_MOVE, x, y + step * y / 2, 0));
            idle();
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 300, MotionEvent.ACTION_UP, x, y * 6, 0));
        idle();
        assertFalse(first.equals(((TextView) list.getChildAt(0).findViewById(R.id.text)).getText().toString()));
        // A 0/1 flag that becomes 1 once the amp's chain differs from the one read before the
        // drag.
        assertEquals(1, settled(1, () -> Arrays.equals(chain(), before) ? 0 : 1));
        int[] after = chain();
        for (int i = 0; i < 20; i++) {
            // Every one of the 20 slots in the amp must equal the app's value for that slot.
            assertEquals(PatchField.fromName("CHAIN_SLOT_" + (i + 1)).getValue(), after[i]);
        }
    }

    private int[] chain() {
        // Reads CHAIN_SLOT_1 to CHAIN_SLOT_20 from amp memory in order.
        int[] slots = new int[20];
        for (int i = 0; i < 20; i++) {
            slots[i] = inAmp(PatchField.fromName("CHAIN_SLOT_" + (i + 1)));
        }
        return slots;
    }

    @Test
    public void effectButtonSpinnersWriteTheirFields() throws Exception {
        connect(true, AmpModel.KATANA_50_MK2);
        View panel = panel("Effect\nButtons");
        int value = select(panel.findViewById(R.id.effects_booster_type_r), 3);
        // The value from position 3 of that spinner must land in boosterTypeRMk1.
        assertEquals(value, settled(value, () -> inAmp(PatchField.boosterTypeRMk1)));
    }

    @Test
    public void assignTargetSelectorWritesTheTarget() throws Exception {
        connect(true, AmpModel.KATANA_50_MK2);
        // The knob assign row is set to position 4 and its target then to position 2. That target
        // is checked in the knob's field, and the knob panel must have no Max slider.
        int booster = select(find(page(R.id.navEditor), "Knob\nAssign"), 4);
        assertEquals(booster, settled(booster, () -> inAmp(PatchField.KNOB_ASSIGN)));
        View knob = panel("Knob\nAssign");
        int target = select(find(knob, "Booster"), 2);
        assertEquals(target, settled(target, () -> inAmp(PatchField.BOOSTER_TARGET.targetFor("KNOB"))));
        assertNull(find(knob, "Max"));
        select(find(page(R.id.navEditor), "Expression\nPedal"), 4);
        DiscreteSeekBar max = (DiscreteSeekBar) find(panel("Expression\nPedal"), "Max");
        max.s(max.getProgress() == 90 ? 40 : 90, true);
        // The pedal's Max field is named after its target field with "_MAX" added.
        PatchField pedalMax = PatchField.fromName(PatchField.BOOSTER_TARGET.targetFor("EXP_PEDAL") + "_MAX");
        assertEquals(max.getProgress(), settled(max.getProgress(), () -> inAmp(pedalMax)));
    }

    @Test
    public void footControllerPressWritesTheAmp() throws Exception {
        // SW_DELAY starts on, so the DELAY icon begins with a different drawable from the BOOSTER
        // icon, which is off.
        connect(true, AmpModel.KATANA_50_MK2, ControlParameter.SW_DELAY);
        View gafc = page(R.id.navGafc);
        View booster = find(gafc, "BOOSTER");
        ImageView delay = (ImageView) find(gafc, "DELAY");
        Drawable dark = ((ImageView) booster).getDrawable();
        assertNotSame(dark, delay.getDrawable());
        int address = address(ControlParameter.SW_BOOSTER);
        int before = amp.read(address);
        booster.performClick();
        // 1 - before turns 0 into 1 and 1 into 0, so the press has to toggle the switch in the
        // amp.
        assertEquals(1 - before, settled(1 - before, () -> amp.read(address)));
        ImageView channel3 = (ImageView) find(gafc, "A CH3"), bank2 = (ImageView) find(gafc, "B CH2");
        amp.change(address(ControlParameter.SW_DELAY), 0);
        channel3.performClick();
        // After the amp turns the delay off and A CH3 is pressed, the DELAY icon must switch to
        // the dark drawable.
        AppDriver.waitFor(() -> delay.getDrawable() == dark);
        Drawable lit = channel3.getDrawable();
        assertNotSame(lit, bank2.getDrawable());
        bank2.performClick();
        idle();
        // The lit drawable moves to the channel just pressed and leaves the one pressed before.
        assertSame(lit, bank2.getDrawable());
        assertNotSame(lit, channel3.getDrawable());
    }
}
