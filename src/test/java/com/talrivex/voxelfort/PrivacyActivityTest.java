/*
 * Runs the privacy gate under Robolectric from its launcher entry and checks what each dialog
 * button does. The flag file is the state these tests share: the gate writes it on agreement, and
 * when it already exists the gate skips the dialog and goes straight to the game. The helpers
 * count the dialogs still on screen and click a button on the newest one.
 */
package com.talrivex.voxelfort;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityTest {
    private final File flag = new File(RuntimeEnvironment.getApplication().getFilesDir(), "privacy_ok.txt");

    /** Starts the gate as the launcher does, through the manifest's MAIN/LAUNCHER entry. */
    private ActivityController<PrivacyActivity> start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
            .getLaunchIntentForPackage("com.torvarex.voxelfort");
        assertEquals(PrivacyActivity.class.getName(), launch.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so the dialog is already up
        // when this returns.
        return Robolectric.buildActivity(PrivacyActivity.class, launch).setup();
    }

    /**
     * The shadow's list of shown dialogs is filtered to those still showing, so dismissed ones are
     * not counted.
     */
    private static long showing() {
        return ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count();
    }

    private static void click(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Idling runs the work the click posted, such as dismissing the dialog or starting an
        // activity, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertGameStarted(PrivacyActivity gate) {
        Intent game = shadowOf(gate).getNextStartedActivity();
        assertEquals("com.unity3d.player.UnityPlayerActivity", game.getComponent().getClassName());
        // A non-null resolution shows the started component is declared in the manifest, not just
        // present as a class.
        assertNotNull(gate.getPackageManager().resolveActivity(game, 0));
        assertTrue(gate.isFinishing());
    }

    @Test
    public void firstStartShowsTheDialogThatBackCannotDismiss() {
        start();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("隐私政策", shadowOf(d).getTitle().toString());
        assertEquals("同意并进入游戏", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("不同意,退出", d.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals("查看完整政策", d.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        // Back leaves the dialog up, so the user must press one of its three buttons.
        d.onBackPressed();
        assertTrue(d.isShowing());
    }

    @Test
    public void disagreeClosesTheGateAndStartsNothing() {
        PrivacyActivity gate = start().get();
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(gate.isFinishing());
        assertFalse(flag.exists());
        // Null means no activity was started at all.
        assertNull(shadowOf(gate).getNextStartedActivity());
    }

    @Test
    public void policyOpensThePageAndKeepsTheGate() {
        PrivacyActivity gate = start().get();
        click(DialogInterface.BUTTON_NEUTRAL);
        Intent page = shadowOf(gate).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://game-site.example/privacy.html", page.getDataString());
        assertFalse(gate.isFinishing());
    }

    @Test
    public void agreeWritesTheFlagAndStartsTheGame() throws Exception {
        PrivacyActivity gate = start().get();
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("1", Files.readString(flag.toPath()));
        assertGameStarted(gate);
    }

    @Test
    public void agreedBeforeGoesStraightToTheGame() throws Exception {
        // An existing flag stands for consent given on an earlier run.
        Files.writeString(flag.toPath(), "1");
        PrivacyActivity gate = start().get();
        assertEquals(0, showing());
        assertGameStarted(gate);
    }

    @Test
    public void oneDialogAtATimeOnStartAndOnReturnFromThePolicy() {
        ActivityController<PrivacyActivity> gate = start();
        assertEquals(1, showing());
        click(DialogInterface.BUTTON_NEUTRAL);
        // Pausing and resuming acts out a return from the policy page; the count must stay at one,
        // so resuming must not add a second dialog.
        gate.pause().resume();
        assertEquals(1, showing());
    }
}
