/*
 * Drives the receiver screens under Robolectric against the local server that Backend starts. The
 * first test goes from the command form to the two-column picker. It checks department rows, user
 * rows and photos, then search, the filter screen and its badge, and finally saving through 完成 and
 * the form's count. The second test covers the expandable list screen: the group box, select-all,
 * saving and prechecking saved users on the next open. Both tests begin with the server stopped to
 * check the error path.
 */
package com.a720.flood;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.a720.flood.comm.SharedpreferenceConts;
import com.a720.flood.comm.widget.MyProgressAlert;
import com.a720.flood.publish.activity.PublishCommandActivity;
import com.a720.flood.publish.receiver.activity.CmdReceiverActivity;
import com.a720.flood.publish.receiver.activity.CmdReceiverOneActivity;
import com.a720.flood.publish.receiver.activity.FilterReceiverActivity;
import com.a720.flood.publish.receiver.adapter.CmdReceiverAdapter;
import com.a720.flood.publish.receiver.adapter.CmdReceiverLeftAdapter;
import com.a720.flood.publish.receiver.entity.CmdReceiverChildModel;
import com.a720.flood.publish.receiver.entity.CmdReceiverGroupModel;
import com.a720.flood.utils.SharedPreferencesUtils;
import com.google.gson.Gson;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import static com.a720.flood.Backend.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The two-column receiver picker with its filter, and the expandable receiver list. */
@RunWith(RobolectricTestRunner.class)
public class CmdReceiverTest {

    @Before
    public void setUp() {
        // Reading Backend.server runs Backend's static setup, which starts the local server and
        // sets flood.server before any screen sends a request.
        assertNotNull(Backend.server);
    }

    private static List<String> names(ListView lv) {
        // Works for both lists: the left one holds department groups and the right one holds user
        // models. Counts come from the adapter, not from the rows laid out.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < lv.getCount(); i++) {
            Object item = lv.getAdapter().getItem(i);
            names.add(item instanceof CmdReceiverGroupModel ? ((CmdReceiverGroupModel) item).getName()
                    : ((CmdReceiverChildModel) item).getName());
        }
        return names;
    }

    private static Drawable photo(ListView lv, int row) {
        // Uses laid-out child views, so row means a visible row, not an adapter position. A null
        // result means the row's image has no picture.
        return ((ImageView) lv.getChildAt(row).findViewById(R.id.iv_photo)).getDrawable();
    }

    private static void tapRow(ListView lv, int pos) {
        // Runs a layout pass first so the rows exist. Subtracting the first visible position turns
        // an adapter position into a child index: position 7 with first visible 5 is child 2.
        layout();
        lv.getChildAt(pos - lv.getFirstVisiblePosition()).performClick();
    }

    /** Saved receivers' ids, as the form reads them. */
    private static List<Integer> savedIds(android.content.Context context) {
        List<Integer> ids = new ArrayList<>();
        Gson gson = new Gson();
        // getDataList returns Gson's generic objects. Each one is turned back into JSON and parsed
        // as CmdReceiverChildModel to read its id.
        for (Object user : new SharedPreferencesUtils(context, "share_data_list").getDataList(SharedpreferenceConts.PUBLISH_ADD_CMD_RECEIVER_USERS)) {
            ids.add(gson.fromJson(gson.toJson(user), CmdReceiverChildModel.class).getId());
        }
        return ids;
    }

    /**
     * Opens the filter, taps the given department and user type tags, 完成, and hands the result back.
     * Returns the department tags the filter showed selected on opening.
     */
    private static Set<Integer> filter(CmdReceiverOneActivity screen, int[] departmentTags, int[] userTags) {
        screen.findViewById(R.id.rl_duty_option).performClick();
        // The filter is started for a result, so the request is taken from the started-for-result
        // queue.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(FilterReceiverActivity.class.getName(), request.intent.getComponent().getClassName());
        // Built from the request intent, so the filter sees whatever the picker passed to it.
        FilterReceiverActivity filter = Robolectric.buildActivity(FilterReceiverActivity.class, request.intent).setup().get();
        TagFlowLayout departments = (TagFlowLayout) filter.findViewById(R.id.id_flowlayout_department);
        TagFlowLayout users = (TagFlowLayout) filter.findViewById(R.id.id_flowlayout_identity);
        // Tags are loaded from the server, so this waits until all four department tags and three
        // user type tags exist.
        Backend.await(() -> departments.getChildCount() == 4 && users.getChildCount() == 3);
        // Read before any tap, so it shows the selection the filter opened with. Tapping a tag
        // that is already selected clears it.
        Set<Integer> shown = departments.getSelectedList();
        for (int tag : departmentTags) {
            departments.getChildAt(tag).performClick();
        }
        for (int tag : userTags) {
            users.getChildAt(tag).performClick();
        }
        Backend.withText(filter.getWindow().getDecorView(), "完成").performClick();
        assertTrue(filter.isFinishing());
        // Hands the filter's result code and intent to the picker as its activity result.
        shadowOf(screen).receiveResult(request.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        return shown;
    }

    @Test
    public void pickReceiversByDepartmentSearchAndFilterAndTheFormCountsThem() {
        // the server out of reach: each screen's alert closes on the error, and 完成 with nothing loaded asks for receivers
        Backend.offline(() -> {
            CmdReceiverOneActivity cut = Robolectric.buildActivity(CmdReceiverOneActivity.class).setup().get();
            // MyProgressAlert.pDialog is a single static dialog, so its closing shows that the
            // failed request has been handled.
            Backend.await(() -> !MyProgressAlert.pDialog.isShowing());
            assertEquals("网络异常，请稍后", ShadowToast.getTextOfLatestToast());
            Backend.withText(cut.getWindow().getDecorView(), "完成").performClick();
            // With nothing loaded, nothing can be checked, so 完成 refuses and shows the toast
            // asking for receivers.
            assertEquals("请选择指令接收者", ShadowToast.getTextOfLatestToast());
            // The filter screen also loads from the server and shows the same network toast.
            Robolectric.buildActivity(FilterReceiverActivity.class).setup();
            Backend.await(() -> !MyProgressAlert.pDialog.isShowing());
            assertEquals("网络异常，请稍后", ShadowToast.getTextOfLatestToast());
        });

        // Kept as a controller so the form can be paused and resumed near the end of the test.
        ActivityController<PublishCommandActivity> hostCtl = Robolectric.buildActivity(PublishCommandActivity.class).setup();
        PublishCommandActivity host = hostCtl.get();
        host.findViewById(R.id.rl_command_receiver).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(CmdReceiverOneActivity.class.getName(), intent.getComponent().getClassName());
        // The form starts the picker with a plain start, so the test builds a picker from that
        // intent.
        CmdReceiverOneActivity screen = Robolectric.buildActivity(CmdReceiverOneActivity.class, intent).setup().get();
        ListView left = (ListView) screen.findViewById(R.id.lv_left_receiver);
        ListView right = (ListView) screen.findViewById(R.id.lv_right_receiver);
        CheckBox all = (CheckBox) screen.findViewById(R.id.cbAll);
        // Waits for the adapter and all five departments from the seed data.
        Backend.await(() -> left.getAdapter() != null && left.getCount() == 5);
        Backend.withText(screen.getWindow().getDecorView(), "完成").performClick();
        assertEquals("请选择指令接收者", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals(Arrays.asList("市水利局", "市应急管理局", "东城区防汛办", "西山镇人民政府", "市防汛机动抢险队"), names(left));
        // The right list starts on the first department's three users.
        assertEquals(Arrays.asList("王建国", "李明", "张伟"), names(right));

        // rows shown again for users without a photo show none, even when an earlier user's photo comes late
        layout();
        // Waits until the first department's first photo has arrived before switching away.
        Backend.await(() -> photo(right, 0) != null);
        // The fourth department has two users, and neither has a photo.
        shadowOf(left).performItemClick(3);
        layout();
        assertEquals(Arrays.asList("吴海", "郑小军"), names(right));
        assertNull(photo(right, 0));
        assertNull(photo(right, 1));
        shadowOf(left).performItemClick(0);
        layout();
        // Goes back to the fourth department without waiting, so a photo load started for the
        // first department can land afterwards.
        shadowOf(left).performItemClick(3);
        layout();
        // Gives late photo loads time to finish. The rows must still show no picture.
        Backend.idleFor(300);
        assertNull(photo(right, 0));
        assertNull(photo(right, 1));

        shadowOf(left).performItemClick(2);
        assertEquals(Arrays.asList("赵德胜", "孙丽", "周杰"), names(right));
        // Opens the third department and checks its first user.
        tapRow(right, 0);
        layout();
        assertTrue(((CheckBox) right.getChildAt(0).findViewById(R.id.cbChild)).isChecked());
        CmdReceiverLeftAdapter groups = (CmdReceiverLeftAdapter) left.getAdapter();
        // The left adapter scans every department, so one checked user in the third department
        // gives 1.
        assertEquals(1, groups.getCheckedUsers().size());

        // the select-all row checks every user of every department, and unchecks them again
        screen.findViewById(R.id.rl_all_option).performClick();
        assertTrue(all.isChecked());
        // 13 is every user across all five departments.
        assertEquals(13, groups.getCheckedUsers().size());
        screen.findViewById(R.id.rl_all_option).performClick();
        assertFalse(all.isChecked());
        assertEquals(0, groups.getCheckedUsers().size());

        TextView search = (TextView) screen.findViewById(R.id.et_search);
        // No user matches this text, so both empty views show and both lists hide.
        search.setText("没有这个人");
        Backend.await(() -> screen.findViewById(R.id.include_left_lv_empty_view).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.include_right_lv_empty_view).getVisibility());
        assertEquals(View.GONE, left.getVisibility());
        assertEquals(View.GONE, right.getVisibility());
        // With nothing listed, the select-all row no longer takes clicks.
        assertFalse(screen.findViewById(R.id.rl_all_option).isClickable());
        // Keeps only departments with a matching user: two of them. The right list shows the first
        // one's single match.
        search.setText("王");
        Backend.await(() -> left.getVisibility() == View.VISIBLE && left.getCount() == 2);
        assertEquals(Arrays.asList("市水利局", "市防汛机动抢险队"), names(left));
        assertEquals(Arrays.asList("王建国"), names(right));

        // filter 防指成员单位 + 主要领导: the badge counts two tags, and only 王建国 is left
        assertTrue(filter(screen, new int[]{0}, new int[]{0}).isEmpty());
        TextView badge = (TextView) screen.findViewById(R.id.filter_receiver_count);
        // The badge counts the selected tags, one from each group here.
        assertEquals("2", badge.getText().toString());
        // Search and filter narrow the list together, leaving one department.
        Backend.await(() -> left.getCount() == 1);
        assertEquals(Arrays.asList("市水利局"), names(left));
        assertEquals(Arrays.asList("王建国"), names(right));

        // without the search, clearing only the department tag widens the list to every 主要领导
        search.setText("");
        // With the search cleared, the filter alone still leaves two departments.
        Backend.await(() -> left.getCount() == 2);
        // The filter reopens with department tag 0 still selected. Tapping it clears it and leaves
        // only the user type tag.
        assertEquals(Collections.singleton(0), filter(screen, new int[]{0}, new int[]{}));
        assertEquals("1", badge.getText().toString());
        // Only the user type applies now, so four departments remain and the right list shows one
        // user.
        Backend.await(() -> left.getCount() == 4);
        assertEquals(Arrays.asList("市水利局", "市应急管理局", "东城区防汛办", "市防汛机动抢险队"), names(left));
        assertEquals(Arrays.asList("王建国"), names(right));
        // Clearing the last tag leaves the badge empty rather than showing 0, and all five
        // departments come back.
        filter(screen, new int[]{}, new int[]{0});
        assertEquals("", badge.getText().toString());
        Backend.await(() -> left.getCount() == 5);

        // Checks the first user on the right, which is saved as id 101.
        tapRow(right, 0);
        Backend.withText(screen.getWindow().getDecorView(), "完成").performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Arrays.asList(101), savedIds(host));
        // The form is paused and resumed before its receiver label is read. The label shows one
        // person.
        hostCtl.pause().resume();
        assertEquals("1人", ((TextView) host.findViewById(R.id.tv_cmd_receiver_label)).getText().toString());
    }

    private static CmdReceiverAdapter openList(CmdReceiverActivity screen) {
        // Waits for the adapter, then runs a layout pass so the group and child rows exist as
        // views.
        ExpandableListView elv = (ExpandableListView) screen.findViewById(R.id.elv);
        Backend.await(() -> elv.getExpandableListAdapter() != null);
        layout();
        return (CmdReceiverAdapter) elv.getExpandableListAdapter();
    }

    @Test
    public void expandableListDepartmentBoxSelectAllAndFinishSaveTheUsersAndTheNextOpenPrechecksThem() {
        // the server out of reach: the alert closes, and select-all and 完成 with nothing loaded change nothing
        Backend.offline(() -> {
            // Opened with the server stopped, so the list stays empty.
            CmdReceiverActivity cut = Robolectric.buildActivity(CmdReceiverActivity.class).setup().get();
            Backend.await(() -> !MyProgressAlert.pDialog.isShowing());
            // Select-all with no groups, then 完成, must leave the screen open and show the toast.
            cut.findViewById(R.id.cbAll).performClick();
            Backend.withText(cut.getWindow().getDecorView(), "完成").performClick();
            assertEquals("请选择指令接收者", ShadowToast.getTextOfLatestToast());
            assertFalse(cut.isFinishing());
        });

        CmdReceiverActivity screen = Robolectric.buildActivity(CmdReceiverActivity.class).setup().get();
        CmdReceiverAdapter adapter = openList(screen);
        assertFalse(MyProgressAlert.pDialog.isShowing());
        Backend.withText(screen.getWindow().getDecorView(), "完成").performClick();
        assertEquals("请选择指令接收者", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        ExpandableListView elv = (ExpandableListView) screen.findViewById(R.id.elv);
        assertEquals(5, adapter.getGroupCount());
        // Every group is expanded, so the list has one row per group plus one per user: 5 + 13.
        for (int i = 0; i < 5; i++) {
            assertTrue(elv.isGroupExpanded(i));
        }
        assertEquals(5 + 13, elv.getCount());
        // Row 2 is the first group's second user: row 0 is the group header and row 1 is its first
        // user.
        assertEquals("李明", ((TextView) elv.getChildAt(2).findViewById(R.id.tv_child_name)).getText().toString());

        // The group box checks all three users of its group. Select-all stays off while other
        // groups are unchecked.
        elv.getChildAt(0).findViewById(R.id.cbGroup).performClick(); // 市水利局
        assertEquals(3, adapter.getCheckedUsers().size());
        assertTrue(adapter.getChild(0, 2).isCheck());
        CheckBox all = (CheckBox) screen.findViewById(R.id.cbAll);
        assertFalse(all.isChecked());
        // Select-all checks all 13 users. The layout pass then redraws the row boxes.
        all.performClick();
        assertEquals(13, adapter.getCheckedUsers().size());
        layout();
        assertTrue(((CheckBox) elv.getChildAt(2).findViewById(R.id.cbChild)).isChecked());
        // Tapping a checked user row unchecks that user (id 102), which also clears select-all.
        elv.getChildAt(2).performClick(); // uncheck 李明
        assertFalse(all.isChecked());
        // 完成 saves the 12 checked users and closes the screen.
        Backend.withText(screen.getWindow().getDecorView(), "完成").performClick();
        assertTrue(screen.isFinishing());
        List<Integer> saved = savedIds(screen);
        assertEquals(12, saved.size());
        assertFalse(saved.contains(102));

        // A new screen prechecks the 12 saved users. The unchecked user stays off, so select-all
        // also stays off.
        CmdReceiverActivity next = Robolectric.buildActivity(CmdReceiverActivity.class).setup().get();
        CmdReceiverAdapter reopened = openList(next);
        assertEquals(12, reopened.getCheckedUsers().size());
        assertFalse(reopened.getChild(0, 1).isCheck());
        assertFalse(((CheckBox) next.findViewById(R.id.cbAll)).isChecked());
    }
}
