/*
 * Runs the amp controller and the device layer against a StandInAmp plugged in over USB, after
 * MainActivity is launched from the package's launch intent. Every test begins with the controller
 * CONNECTED and ends with the amp unplugged and the main looper drained. Tests cover
 * identification and patch reads, purchase-gated parameter writes, channel uploads, changes made
 * on the amp side, disconnects on unplug or silence, and stopping the processor thread early. Amp
 * memory is read back at 7-bit addresses from patchAddress. Private AmpController members are
 * reached by reflection where a test needs them.
 */
package com.melsatix.katana;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.melsatix.common.AmpController;
import com.melsatix.common.AmpModel;
import com.melsatix.common.AmpModel2;
import com.melsatix.common.BillingApp;
import com.melsatix.common.MainActivity;
import com.melsatix.common.MidiDevice;
import com.melsatix.common.AppDriver;
import com.melsatix.common.R;
import com.melsatix.common.SysexCodec;
import com.melsatix.common.UsbMidiDevice;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.StandInAmp;

/** The amp controller and the device layer against the stand-in amp plugged in over USB. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInAmp.UsbShadow.class)
public class AmpConnectionTest {
    /**
     * Field offsets, base address and default data for the model plugged in by plugIn.
     */
    private static final AmpModel2 SPEC = AmpModel2.KATANA_MK2;

    private BillingApp app;
    private MainActivity activity;
    private AmpController amp;
    private StandInAmp standIn;

    @Before
    public void plugIn() {
        app = (BillingApp) RuntimeEnvironment.getApplication();
        // The same intent the launcher would give, so the activity starts as it would on a device.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        amp = BillingApp.getAmpController();
        standIn = StandInAmp.plugIn(app, AmpModel.KATANA_50_MK2);
        AppDriver.waitFor(() -> amp.getState() == AmpController.ConnectionState.CONNECTED);
    }

    @After
    public void unplug() {
        standIn.unplug();
        // Runs whatever the unplug posted to the main thread before the test ends.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void findsIdentifiesAndReadsTheAmp() {
        MidiDevice device = BillingApp.getDeviceManager().getDevices().get(0);
        assertTrue(device instanceof UsbMidiDevice);
        assertEquals(device, amp.getConnection());
        assertEquals(AmpModel.KATANA_50_MK2, amp.getModel());
        assertEquals("1.0.0.0", amp.getDeviceName());
        assertEquals("Stand-in", amp.getPatchName());
        // The gain in amp memory matches the app's field, which shows the patch was read from the
        // amp.
        assertEquals(standIn.read(patchAddress(PatchField.GAIN)), PatchField.GAIN.getValue());
        // The toast arrives asynchronously, so the test waits for one before comparing its text.
        AppDriver.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Katana MkII connected", ShadowToast.getTextOfLatestToast());
        assertEquals("Stand-in", ((TextView) activity.findViewById(R.id.currentPatch)).getText().toString());
        assertEquals(0, standIn.badFrames());
    }

    @Test
    public void parameterChangeReachesTheAmpOnlyWhenBought() throws InterruptedException {
        int address = patchAddress(PatchField.GAIN);
        int old = standIn.read(address);
        // Not yet bought, so the send is refused. The 200 ms sleep gives a wrongly sent frame time
        // to land before the unchanged value is checked.
        assertFalse(amp.sendControlValue(PatchField.GAIN, old + 1, true));
        Thread.sleep(200);
        assertEquals(old, standIn.read(address));

        AppDriver.buyAll(app);
        assertTrue(amp.sendControlValue(PatchField.GAIN, old + 1, true));
        // Once everything is bought, the write reaches the amp and the edited patch counts as
        // dirty.
        AppDriver.waitFor(() -> standIn.read(address) == old + 1);
        assertTrue(amp.isDirty());
        assertEquals(0, standIn.badFrames());
    }

    @Test
    public void patchUploadToAChannelLandsThere() {
        byte[] data = KatanaPatch.getDefaultData(SPEC);
        KatanaPatch.writeName(data, SPEC, "Uploaded");
        PatchField.GAIN.writeValue(SPEC, data, 77, true);
        KatanaPatch patch = KatanaPatch.create(app, AmpModel.KATANA_50_MK2, data);

        // beginUpload moves the controller to UPLOADING. The patch is queued for channel 3, and
        // the state returns to CONNECTED once the queued work is done.
        assertTrue(amp.beginUpload(activity));
        assertEquals(AmpController.ConnectionState.UPLOADING, amp.getState());
        amp.uploadPreset(activity, patch, 3);
        amp.runWhenIdle(activity, null);
        AppDriver.waitFor(() -> amp.getState() == AmpController.ConnectionState.CONNECTED);
        // The write command is the last frame: once the stand-in holds it, it holds the patch.
        byte[] write = ControlParameter.PATCH_WRITE.encodeValue(SPEC, 3);
        // Builds the address from the first four encoded bytes, most significant first.
        int writeAddress = (write[0] << 24) | (write[1] << 16) | (write[2] << 8) | write[3];
        // The value is two 7-bit bytes, high first, so channel 3 reads 0 × 128 + 3.
        AppDriver.waitFor(() -> standIn.read(writeAddress) * 128 + standIn.read(writeAddress + 1) == 3);
        assertEquals(77, standIn.read(patchAddress(PatchField.GAIN)));
        byte[] name = new byte[16];
        for (int i = 0; i < 16; i++) {
            // The name is read byte by byte from 16 consecutive addresses; trim removes the
            // padding after it.
            name[i] = (byte) standIn.read(patchAddress(PatchField.PATCH_NAME) + i);
        }
        assertEquals("Uploaded", new String(name).trim());
        assertEquals(0, standIn.badFrames());
    }

    @Test
    public void valueFromTheAmpShowsInThePatchField() {
        // Picks a value different from the current one (42, or 43 if it is already 42), so the
        // wait can't pass without a change.
        int value = PatchField.GAIN.getValue() == 42 ? 43 : 42;
        standIn.turnKnob(patchAddress(PatchField.GAIN), value);
        AppDriver.waitFor(() -> PatchField.GAIN.getValue() == value);
        assertTrue(amp.isDirty());
    }

    @Test
    public void unpluggingDropsTheDeviceAndDisconnects() {
        standIn.unplug();
        AppDriver.waitFor(() -> amp.getState() == AmpController.ConnectionState.DISCONNECTED);
        assertTrue(BillingApp.getDeviceManager().getDevices().isEmpty());
        assertEquals("Katana MkII disconnected\nUSB connection lost", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The processor waits 10 s for data between pings; the queue it waits on is swapped for one
     * that waits 10 ms, so that three missed pings take a moment and not half a minute.
     */
    @Test
    public void silentAmpIsDisconnectedAsNotResponding() throws Exception {
        // With the amp silent, pings go unanswered.
        standIn.setAnswering(false);
        Field field = AmpController.class.getDeclaredField("incomingQueue");
        field.setAccessible(true);
        LinkedBlockingQueue<byte[]> old = (LinkedBlockingQueue<byte[]>) field.get(amp);
        field.set(amp, new LinkedBlockingQueue<byte[]>() {
            @Override
            public byte[] poll(long timeout, TimeUnit unit) throws InterruptedException {
                // Divides every wait by 1000, so a 10 000 ms wait becomes 10 ms. Waits under 1000
                // ms become 0, and a poll with 0 returns at once.
                return super.poll(unit.toMillis(timeout) / 1000, TimeUnit.MILLISECONDS);
            }
        });
        old.put(new byte[0]);  // wakes the processor from its wait on the old queue

        AppDriver.waitFor(() -> amp.getState() == AmpController.ConnectionState.DISCONNECTED);
        ShadowLooper.idleMainLooper();
        // After a disconnect for silence the model goes back to NONE and the label goes back to
        // its connect prompt.
        assertEquals(AmpModel.NONE, amp.getModel());
        assertEquals("Katana MkII disconnected\nAmp not responding", ShadowToast.getTextOfLatestToast());
        assertEquals("Connect Amp", ((TextView) activity.findViewById(R.id.currentPatch)).getText().toString());
    }

    /** A quick disconnect or a priority connection can stop a processor before its thread runs. */
    @Test
    public void processorStoppedBeforeItRunsEnds() throws Exception {
        // ProcessorThread is private to AmpController, so it is built and stopped through
        // reflection.
        Constructor<?> make = Class.forName(AmpController.class.getName() + "$ProcessorThread")
                .getDeclaredConstructor(AmpController.class);
        make.setAccessible(true);
        Thread processor = (Thread) make.newInstance(amp);
        Method stop = processor.getClass().getDeclaredMethod("stopProcessing");
        stop.setAccessible(true);
        // Stopped before start() is called, the case described in the Javadoc above.
        stop.invoke(processor);
        processor.start();
        processor.join(2000);
        // join waits at most 2 s. The result is read before the second stopProcessing call, so
        // only the first stop decides it.
        boolean ended = !processor.isAlive();
        stop.invoke(processor);
        assertTrue(ended);
    }

    // The 7-bit amp address of a patch field on MK2 (KatanaAmplifier's class comment).
    private static int patchAddress(PatchField field) {
        // The base is turned from 7-bit form into a plain int, the offset is added, and the sum is
        // packed again. An offset that crosses 128 therefore carries into the next 7-bit byte; for
        // example, a plain 200 becomes 0x148.
        return SysexCodec.pack7Bit(SysexCodec.packInt(PatchField.getBaseAddress(SPEC)) + field.getOffset(SPEC));
    }
}
