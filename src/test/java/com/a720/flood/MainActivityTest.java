/*
 * Checks MainActivity at start: the report form and the publish button are shown, and the version
 * record from the test server decides whether an update dialog appears and what its 下载 and 以后再说
 * buttons do. Each test edits the version object inside the shared server seed. setUp and tearDown
 * therefore reset it to versionCode 2 and force 0, so other tests are not affected.
 */
package com.a720.flood;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.a720.flood.publish.activity.PublishCommandActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Gson's getAsJsonObject hands back the member itself, so edits made through this field change
     * what the server answers.
     */
    private JsonObject version;

    @Before
    public void setUp() {
        version = Backend.server.seed.getAsJsonObject("version");
        version.addProperty("versionCode", 2);
        version.addProperty("force", 0);
    }

    @After
    public void tearDown() {
        version.addProperty("versionCode", 2);
        version.addProperty("force", 0);
    }

    private static DialogFragment updateDialog(MainActivity activity) {
        // Returns the first DialogFragment among the activity's fragments, or null while none has
        // been added, which lets await poll for it.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) {
                return (DialogFragment) fragment;
            }
        }
        return null;
    }

    /** The texts of the TextViews under view, in the order they are laid out. */
    private static void texts(View view, List<String> out) {
        // Walks the tree in pre-order, so a view's own text comes before its children's; newlines
        // become spaces so the printed summary stays on one line.
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsReportFormAndPublishButtonAndOffersNewerVersion() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        assertTrue(activity.findViewById(R.id.radioGroup_type).isShown());
        assertTrue(activity.findViewById(R.id.btn_commit).isShown());

        // The dialog appears only after the version check has answered, so the test waits for it
        // instead of looking at once.
        Backend.await(() -> updateDialog(activity) != null);
        View dialogView = updateDialog(activity).getDialog().getWindow().getDecorView();
        assertNotNull(Backend.withText(dialogView, "1. 灾情提报支持地图选点\n2. 修复已知问题"));
        List<String> dialogTexts = new ArrayList<>();
        texts(dialogView, dialogTexts);
        Button publish = Backend.find(root, Button.class);
        // This output is only for a reader of the test log, and no assertion depends on it.
        System.out.println("MainActivity shows: report form (" + text(activity, R.id.rbtn_normal_feedback) + " / "
                + text(activity, R.id.rbtn_danger_diaster) + " / " + text(activity, R.id.rbtn_relief_resource) + ", "
                + text(activity, R.id.btn_commit) + "), button " + publish.getText() + ", update dialog: "
                + String.join(" / ", dialogTexts));

        publish.performClick();
        // The recorded start, not a running screen, shows that the publish button targets
        // PublishCommandActivity.
        assertEquals(PublishCommandActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void downloadOpensTheAddressInTheBrowserAndForcedUpdateClosesTheApp() {
        // force 1 marks the update as required.
        version.addProperty("force", 1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.await(() -> updateDialog(activity) != null);

        Backend.withText(updateDialog(activity).getDialog().getWindow().getDecorView(), "下载").performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The address is the server base from the flood.server system property plus the apk path,
        // and because force is set the app also finishes.
        assertEquals(System.getProperty("flood.server") + "/apk/flood-1.1.apk", browser.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterKeepsTheAppUnlessForcedAndSameVersionAsksNothing() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.await(() -> updateDialog(activity) != null);
        Backend.withText(updateDialog(activity).getDialog().getWindow().getDecorView(), "以后再说").performClick();
        // Without force, 以后再说 leaves the activity running.
        assertFalse(activity.isFinishing());

        // With the server's versionCode lowered to 1, which the test name treats as the app's own
        // version, no dialog fragment exists after a second of idling.
        version.addProperty("versionCode", 1);
        MainActivity current = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.idleFor(1000);
        assertNull(updateDialog(current));
    }
}
