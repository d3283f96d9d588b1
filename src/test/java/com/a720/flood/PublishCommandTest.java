/*
 * Drives PublishCommandActivity, the command form, under Robolectric together with the screens it
 * starts: the event, attachment and receiver pickers, the picture selector and the success page.
 * setUp builds a fresh form for each test. open clicks a form row, checks which activity the
 * recorded intent targets, and builds that activity from the same intent. backToForm cycles the
 * form through pause and resume so it reloads what the pickers stored in shared preferences.
 * Results are checked on screen and in the commands and uploads that the test server behind
 * Backend.server keeps.
 */
package com.a720.flood;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.a720.flood.comm.PublishReportSuccessActivity;
import com.a720.flood.comm.SharedpreferenceConts;
import com.a720.flood.event.Event;
import com.a720.flood.event.SelectEventActivity;
import com.a720.flood.publish.activity.PublishAddAttachmentActivity;
import com.a720.flood.publish.activity.PublishCommandActivity;
import com.a720.flood.publish.entity.Attachment;
import com.a720.flood.publish.receiver.activity.CmdReceiverOneActivity;
import com.a720.flood.utils.SharedPreferencesUtils;
import com.a720.picture.lib.PictureSelectorActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import static com.a720.flood.Backend.drag;
import static com.a720.flood.Backend.find;
import static com.a720.flood.Backend.layout;
import static com.a720.flood.Backend.png;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The publish form, its event and attachment pickers, pictures, submit, leaving. */
@RunWith(RobolectricTestRunner.class)
public class PublishCommandTest {
    /**
     * The controller is kept beside the activity so tests can drive the form's lifecycle: pause
     * and resume to reload choices, or stop and destroy to leave while a request is pending.
     */
    private ActivityController<PublishCommandActivity> hostCtl;
    private PublishCommandActivity host;

    @Before
    public void setUp() {
        // Fails fast when the shared test server is missing.
        assertNotNull(Backend.server);
        hostCtl = Robolectric.buildActivity(PublishCommandActivity.class).setup();
        host = hostCtl.get();
    }

    /** Clicks a row of the form and builds the screen it starts. */
    private <T extends Activity> T open(Class<T> cls, int row) {
        host.findViewById(row).performClick();
        // Robolectric records started intents instead of launching them, and this takes the oldest
        // one. Any earlier recorded start must already be consumed, or the class check below
        // fails.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Building from the recorded intent keeps any extras the form put on it.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Back on the form: it reads the stored choices on resume. */
    private void backToForm() {
        hostCtl.pause().resume();
    }

    private String text(int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    /** Scrolls the list to its last row and pulls up. */
    private static void loadMore(Activity screen, ListView lv) {
        // Rows exist only for what is on screen, so the list is scrolled to its end and laid out
        // before the upward drag pulls past the last row to request the next page.
        lv.setSelection(lv.getCount() - 1);
        layout();
        drag(screen.findViewById(R.id.xrefreshview), -100);
    }

    private static void checkRow(ListView lv, int pos) {
        lv.setSelection(pos);
        layout();
        // The child index is relative to the first visible row because the list holds views only
        // for visible rows.
        lv.getChildAt(pos - lv.getFirstVisiblePosition()).findViewById(R.id.cb_attachment_add).performClick();
    }

    private static String attachmentAt(ListView lv, int pos) {
        // Reads the model from the adapter, so the row need not be on screen.
        return ((Attachment) lv.getAdapter().getItem(pos)).getName();
    }

    @Test
    public void pickEventPagesSearchesRefreshesAndTheTapFillsTheForm() {
        assertEquals("请选择", text(R.id.tv_belong_event_label));
        SelectEventActivity pick = open(SelectEventActivity.class, R.id.ll_belong_event);
        final ListView lv = (ListView) pick.findViewById(R.id.lv);
        Backend.await(() -> lv.getCount() == 10);
        assertEquals("第5号台风防御", ((Event) lv.getAdapter().getItem(0)).getEventName());

        // pull-up appends page 2 (3 events) and says the end is reached
        loadMore(pick, lv);
        // The idle lets the drag's loading animation and the page request finish before the toast
        // is polled; the list then holds 10 + 3 = 13 events.
        Backend.idleFor(2200);
        Backend.await(() -> "已加载至底部".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(13, lv.getCount());
        assertEquals("城区地下通道积水", ((Event) lv.getAdapter().getItem(12)).getEventName());

        // the search starts again from page 1
        EditText search = (EditText) pick.findViewById(R.id.et_event_search);
        search.setText("台风");
        // Only three events match "台风", fewer than a full page of ten.
        Backend.await(() -> lv.getCount() == 3);
        loadMore(pick, lv); // a short first page asks nothing more
        Backend.idleFor(2200);
        // The toast and the unchanged count of 3 show that the pull-up added nothing.
        assertEquals("已加载完所有数据", ShadowToast.getTextOfLatestToast());
        assertEquals(3, lv.getCount());
        search.setText("");
        Backend.await(() -> lv.getCount() == 10);

        // pull-down fetches page 1 anew (the first event renamed meanwhile on the server)
        JsonObject first = Backend.server.seed.getAsJsonArray("events").get(0).getAsJsonObject();
        first.addProperty("eventName", "第5号台风防御(续)");
        try {
            lv.setSelection(0);
            layout();
            // A positive drag at the top pulls down; the wait needs both the count back at 10 and
            // the new name on row 0.
            drag(pick.findViewById(R.id.xrefreshview), 300);
            Backend.idleFor(1200);
            Backend.await(() -> lv.getCount() == 10 && "第5号台风防御(续)".equals(((Event) lv.getAdapter().getItem(0)).getEventName()));
        } finally {
            first.addProperty("eventName", "第5号台风防御");
        }

        // Tapping row 1 stores that event's name and id 2 and closes the picker; the form shows
        // them only after backToForm.
        shadowOf(lv).performItemClick(1);
        assertTrue(pick.isFinishing());
        backToForm();
        assertEquals("6月中旬强降雨过程", text(R.id.tv_belong_event_label));
        assertEquals(2, SharedPreferencesUtils.getParam(host, SharedpreferenceConts.PUBLISH_EVENT_ID, 0, "share_date"));
    }

    @Test
    public void pickAttachmentsPagesSearchesAndAddListsThemOnTheFormAndBackKeepsThem() {
        PublishAddAttachmentActivity pick = open(PublishAddAttachmentActivity.class, R.id.ll_attachment);
        final ListView lv = (ListView) pick.findViewById(R.id.lv);
        Backend.await(() -> lv.getCount() == 10);
        // With nothing checked, 添加 only shows a toast and the picker stays open.
        Backend.withText(pick.getWindow().getDecorView(), "添加").performClick();
        assertEquals("请选择附件", ShadowToast.getTextOfLatestToast());
        assertFalse(pick.isFinishing());

        EditText search = (EditText) pick.findViewById(R.id.et_search);
        // "预案" matches three names, and the third of them is the one read at index 2.
        search.setText("预案");
        Backend.await(() -> lv.getCount() == 3);
        assertEquals("城区排涝预案", attachmentAt(lv, 2));
        search.setText("");
        Backend.await(() -> lv.getCount() == 10);
        // Row 0 is checked before paging, so its check must survive the page 2 append.
        checkRow(lv, 0);
        loadMore(pick, lv);
        Backend.idleFor(1200);
        Backend.await(() -> lv.getCount() == 14);
        // Four more rows arrive, 10 + 4 = 14, so the last one sits at index 13.
        assertEquals("防汛工作汇报", attachmentAt(lv, 13));
        checkRow(lv, 13);
        Backend.withText(pick.getWindow().getDecorView(), "添加").performClick();
        assertTrue(pick.isFinishing());

        // next visit: the confirmed rows show checked, the one on the last page too; changes left with 返回 are dropped
        PublishAddAttachmentActivity again = open(PublishAddAttachmentActivity.class, R.id.ll_attachment);
        ListView lv2 = (ListView) again.findViewById(R.id.lv);
        Backend.await(() -> lv2.getCount() == 10);
        loadMore(again, lv2);
        Backend.idleFor(1200);
        Backend.await(() -> lv2.getCount() == 14);
        assertTrue(((Attachment) lv2.getAdapter().getItem(13)).isChecked());
        // Row 13 is unchecked and row 12 newly checked, so any kept change would show on the form
        // as a missing or extra name.
        checkRow(lv2, 13);
        checkRow(lv2, 12);
        Backend.withText(again.getWindow().getDecorView(), "返回").performClick();
        backToForm();
        ListView names = (ListView) host.findViewById(R.id.lv_attachment);
        assertEquals(View.VISIBLE, host.findViewById(R.id.view_line_attachments).getVisibility());
        // Compared as sets because the order of the two names on the form is not asserted.
        assertEquals(new HashSet<>(Arrays.asList("市防汛应急预案", "防汛工作汇报")),
                new HashSet<>(Arrays.asList(names.getAdapter().getItem(0), names.getAdapter().getItem(1))));
        assertEquals(2, names.getCount());
    }

    /** Types the title and content and picks event row 0, attachment rows 0 and 1, the first two users. */
    private void fillForm(String title, String content) {
        ((EditText) host.findViewById(R.id.et_command_title)).setText(title);
        ((EditText) host.findViewById(R.id.et_command_content)).setText(content);

        SelectEventActivity event = open(SelectEventActivity.class, R.id.ll_belong_event);
        ListView events = (ListView) event.findViewById(R.id.lv);
        Backend.await(() -> events.getCount() == 10);
        // Event row 0 is what later appears as event_id 1 in the submitted command.
        shadowOf(events).performItemClick(0);

        PublishAddAttachmentActivity attach = open(PublishAddAttachmentActivity.class, R.id.ll_attachment);
        ListView files = (ListView) attach.findViewById(R.id.lv);
        Backend.await(() -> files.getCount() == 10);
        // Attachment rows 0 and 1 become the "1,2" attachments the server saves.
        checkRow(files, 0);
        checkRow(files, 1);
        Backend.withText(attach.getWindow().getDecorView(), "添加").performClick();

        CmdReceiverOneActivity receivers = open(CmdReceiverOneActivity.class, R.id.rl_command_receiver);
        ListView users = (ListView) receivers.findViewById(R.id.lv_right_receiver);
        // The receiver list fills asynchronously, so the wait needs both an adapter and the three
        // users.
        Backend.await(() -> users.getAdapter() != null && users.getCount() == 3);
        // Layout creates the row children before the first two are clicked; these two become the
        // "2人" label and userid 101,102 on submit.
        layout();
        users.getChildAt(0).performClick();
        users.getChildAt(1).performClick();
        Backend.withText(receivers.getWindow().getDecorView(), "完成").performClick();
        backToForm();
        assertEquals("第5号台风防御", text(R.id.tv_belong_event_label));
        assertEquals("2人", text(R.id.tv_cmd_receiver_label));
    }

    /** Submits and waits for the success page; returns the command id the server gave. */
    private int submit() {
        host.findViewById(R.id.btn_commit).performClick();
        // The success page starts only after the server answers, so the wait peeks without
        // consuming and the next line then takes the intent.
        Backend.await(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent success = shadowOf(host).getNextStartedActivity();
        assertEquals(PublishReportSuccessActivity.class.getName(), success.getComponent().getClassName());
        assertEquals("publish", success.getStringExtra("fromAty"));
        // Reads the command id the form stored from the server's answer; 0 is the default when
        // nothing was stored.
        return (int) SharedPreferencesUtils.getParam(host, SharedpreferenceConts.PUBLISH_ID_INIT, 0, "share_date");
    }

    @Test
    public void submitSavesWhatWasTypedAndPickedUploadsThePicturesAndTheSuccessPageClosesThePublishScreen() throws Exception {
        // Two PNG files with different colours are written to the public pictures folder, and
        // their publish_ prefix is what the picker loop selects on.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File red = png(dir, "publish_red.png", 0xFFE53935);
        File blue = png(dir, "publish_blue.png", 0xFF1E88E5);

        RecyclerView grid = (RecyclerView) host.findViewById(R.id.recycler);
        layout();
        // A grid with no pictures holds only the add cell.
        assertEquals(1, grid.getChildCount());
        grid.getChildAt(0).performClick();
        // Robolectric records this start in both the for-result list and the plain list. The plain
        // entry must be drained, or open inside fillForm would take it first and fail its class
        // check.
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(PictureSelectorActivity.class.getName(), request.intent.getComponent().getClassName());
        shadowOf(host).getNextStartedActivity(); // the same start, listed with the plain ones too
        PictureSelectorActivity picker = Robolectric.buildActivity(PictureSelectorActivity.class, request.intent).setup().get();
        ListView list = find(picker.getWindow().getDecorView(), ListView.class);
        // Only items whose text starts with publish_ are clicked, so exactly the two files made
        // above are picked and other pictures in the folder are left alone.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().startsWith("publish_")) {
                shadowOf(list).performItemClick(i);
            }
        }
        Backend.withText(picker.getWindow().getDecorView(), "确定").performClick();
        // The picker's result intent is handed back to the form with RESULT_OK, as if the system
        // had returned it.
        shadowOf(host).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        layout();
        assertEquals(3, grid.getChildCount()); // two pictures and the add cell

        fillForm("关于防御第9号台风的调度令", "请各单位立即进入防御状态。");
        int id = submit();
        // The server is expected to issue command ids of at least 1000, so a 0 left by a missing
        // answer fails here.
        assertTrue(id >= 1000);
        JsonObject saved = Backend.server.commands.get(id);
        assertEquals("关于防御第9号台风的调度令", saved.get("cmd_name").getAsString());
        assertEquals("请各单位立即进入防御状态。", saved.get("description").getAsString());
        assertEquals(1, saved.get("event_id").getAsInt());
        // 101,102 are the two clicked receivers and 1,2 the two checked attachments, each joined
        // with commas.
        assertEquals("101,102", saved.get("userid").getAsString());
        assertEquals("1,2", saved.get("attachments").getAsString());
        // The server files uploads under "cmd:" plus the command id, mapping each file name to its
        // bytes. Both the names and the exact bytes must match the files written above.
        Map<String, byte[]> uploaded = Backend.server.uploads.get("cmd:" + id);
        assertEquals(new HashSet<>(Arrays.asList("publish_red.png", "publish_blue.png")), uploaded.keySet());
        assertArrayEquals(Files.readAllBytes(red.toPath()), uploaded.get("publish_red.png"));
        assertArrayEquals(Files.readAllBytes(blue.toPath()), uploaded.get("publish_blue.png"));

        Intent intent = new Intent(host, PublishReportSuccessActivity.class).putExtra("fromAty", "publish");
        // The success page is built directly with the fromAty extra the form passes. Its 返回 must
        // finish the form too and clear the stored event, receivers and attachment ids.
        PublishReportSuccessActivity page = Robolectric.buildActivity(PublishReportSuccessActivity.class, intent).setup().get();
        Backend.withText(page.getWindow().getDecorView(), "返回").performClick();
        assertTrue(page.isFinishing());
        assertTrue(host.isFinishing());
        assertEquals("", SharedPreferencesUtils.getParam(host, SharedpreferenceConts.PUBLISH_EVENT_NAME, "", "share_date"));
        assertTrue(new SharedPreferencesUtils(host, "share_data_list").getDataList(SharedpreferenceConts.PUBLISH_ADD_CMD_RECEIVER_USERS).isEmpty());
        assertTrue(((Set<?>) SharedPreferencesUtils.getParam(host, SharedpreferenceConts.PUBLISH_ADD_ATTACHMENT_ID, new HashSet<Integer>(), "file_name_doc_id")).isEmpty());
    }

    @Test
    public void submitNeedsANetworkNamesTheFirstMissingFieldAndWithoutPicturesUploadsNothing() {
        View commit = host.findViewById(R.id.btn_commit);
        ConnectivityManager cm = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the click stops at the network toast; the original info is put
        // back next.
        shadowOf(cm).setActiveNetworkInfo(null);
        commit.performClick();
        assertEquals("暂无网络,请开启并确认连接网络！", ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(online);
        // Each click names only the first missing field, in the order title, content, event,
        // receivers, so filling them one at a time walks through the toasts.
        commit.performClick();
        assertEquals("请输入指令标题", ShadowToast.getTextOfLatestToast());
        ((EditText) host.findViewById(R.id.et_command_title)).setText("关于加强值守的调度令");
        commit.performClick();
        assertEquals("请输入指令内容", ShadowToast.getTextOfLatestToast());
        ((EditText) host.findViewById(R.id.et_command_content)).setText("二十四小时值班。");
        commit.performClick();
        assertEquals("请选择所属事件", ShadowToast.getTextOfLatestToast());
        // The event is stored directly and the form reloaded, as the event picker would leave it.
        SharedPreferencesUtils.setParam(host, SharedpreferenceConts.PUBLISH_EVENT_NAME, "第5号台风防御", "share_date");
        backToForm();
        commit.performClick();
        assertEquals("请选择指令接收者", ShadowToast.getTextOfLatestToast());
        // Validation failures only show toasts; no dialog has been shown.
        assertNull(ShadowDialog.getLatestDialog());

        // A single receiver map with id 101 is enough to pass the last check.
        new SharedPreferencesUtils(host, "share_data_list").setDataList(SharedpreferenceConts.PUBLISH_ADD_CMD_RECEIVER_USERS,
                Arrays.asList(Collections.singletonMap("id", 101)));
        backToForm();
        // Without pictures, submit uploads nothing, so no upload entry exists for the new command.
        assertNull(Backend.server.uploads.get("cmd:" + submit()));

        // the page left before the answers come: they are dropped
        commit.performClick();
        // The form is stopped and destroyed right after the click, while the request is pending.
        // After idling, the id found in storage must have no saved command on the server.
        hostCtl.pause().stop().destroy();
        Backend.idleFor(500);
        assertNull(Backend.server.commands.get((int) SharedPreferencesUtils.getParam(host, SharedpreferenceConts.PUBLISH_ID_INIT, 0, "share_date")));
    }

    private Dialog leaveDialog() {
        // The most recent dialog must be showing and must carry the leave question.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertNotNull(Backend.withText(dialog.getWindow().getDecorView(), "是否确定退出此界面?"));
        return dialog;
    }

    private static void pressBack(Activity screen) {
        // Both down and up are dispatched so the screen gets a full press, whichever of the two
        // events it handles.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void anEmptyFormClosesAtOnceAndLeavingAFilledFormAsksFirstAndConfirmingClearsTheChoices() {
        // Forms with nothing entered close at once; the back key and 返回 are each tried on a
        // separate fresh form.
        PublishCommandActivity empty = Robolectric.buildActivity(PublishCommandActivity.class).setup().get();
        pressBack(empty);
        assertTrue(empty.isFinishing());
        PublishCommandActivity other = Robolectric.buildActivity(PublishCommandActivity.class).setup().get();
        Backend.withText(other.getWindow().getDecorView(), "返回").performClick();
        assertTrue(other.isFinishing());
        // Neither of the two closes showed a dialog.
        assertNull(ShadowDialog.getLatestDialog());

        // Stored choices plus a typed title make the form count as filled once it has reloaded.
        SharedPreferencesUtils.setParam(host, SharedpreferenceConts.PUBLISH_EVENT_NAME, "第5号台风防御", "share_date");
        SharedPreferencesUtils.setParam(host, SharedpreferenceConts.PUBLISH_ADD_ATTACHMENT_ID, new HashSet<>(Arrays.asList(1)), "file_name_doc_id");
        SharedPreferencesUtils.setParam(host, SharedpreferenceConts.PUBLISH_ADD_ATTACHMENT_NAME, new HashSet<>(Arrays.asList("市防汛应急预案")), "file_name_doc_name");
        backToForm();
        ((EditText) host.findViewById(R.id.et_command_title)).setText("草稿");

        // back key: asks, and 取消 keeps the form
        pressBack(host);
        assertFalse(host.isFinishing());
        Backend.withText(leaveDialog().getWindow().getDecorView(), "取消").performClick();
        assertFalse(host.isFinishing());
        // 取消 keeps both the typed title and the stored event.
        assertEquals("草稿", text(R.id.et_command_title));
        assertEquals("第5号台风防御", SharedPreferencesUtils.getParam(host, SharedpreferenceConts.PUBLISH_EVENT_NAME, "", "share_date"));

        // 返回 button: asks, and 确定 clears the stored choices and closes
        Backend.withText(host.getWindow().getDecorView(), "返回").performClick();
        Backend.withText(leaveDialog().getWindow().getDecorView(), "确定").performClick();
        assertTrue(host.isFinishing());
        // After 确定, the event name reads back as the empty default and the attachment name set is
        // empty.
        assertEquals("", SharedPreferencesUtils.getParam(host, SharedpreferenceConts.PUBLISH_EVENT_NAME, "", "share_date"));
        assertTrue(((Set<?>) SharedPreferencesUtils.getParam(host, SharedpreferenceConts.PUBLISH_ADD_ATTACHMENT_NAME, new HashSet<String>(), "file_name_doc_name")).isEmpty());
    }
}
