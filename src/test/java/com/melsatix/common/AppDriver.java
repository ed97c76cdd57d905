package com.melsatix.common;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.melsatix.katana.KatanaPatch;
import com.melsatix.katana.PatchField;

import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInAmp;

/** Test helpers: start the main screen, wait for the stand-in amp, read and press the latest dialog. */
public final class AppDriver {
    private AppDriver() {
    }

    /** The main screen started as Android starts it, from the package's launch intent. */
    static MainActivity start() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The main screen with the welcome dialog accepted before. */
    public static MainActivity startWelcomed() {
        BillingApp.getPrefs().edit().putBoolean(RuntimeEnvironment.getApplication().getString(R.string.prefWelcomeShown), true).commit();
        return start();
    }

    /** Runs the main looper until done, while the stand-in's threads work. */
    public static void waitFor(BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            LockSupport.parkNanos(20_000_000);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Records a purchase of everything through the billing stand-in's own call, as a test may. */
    public static void buyAll(BillingApp app) {
        app.billing.recordPurchase("unlock_all");
        app.updatePurchases();
        ShadowLooper.idleMainLooper();
    }

    /** The name in the stand-in amp's patch memory. */
    static String ampName(StandInAmp amp) {
        AmpModel2 family = BillingApp.getAmpController().getModel().getFamily();
        byte[] patch = KatanaPatch.getDefaultData(family).clone();
        int base = SysexCodec.packInt(PatchField.getBaseAddress(family));
        for (ChannelRange section : KatanaPatch.getSections(family)) {
            for (int i = 0; i < section.getLength(); i++) {
                patch[section.getStart() + i] = (byte) amp.read(
                        SysexCodec.pack7Bit(base + SysexCodec.packInt(section.getAddress()) + i));
            }
        }
        return KatanaPatch.readName(patch, family).trim();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String title() {
        return ((TextView) dialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    static void click(int button) {
        dialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    static EditText textBox() {
        return (EditText) ((ViewGroup) dialog().findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
    }
}
