/*
 * Drives FeedbackAddAttachmentActivity under Robolectric against the shared test server held by
 * Backend. It checks the first page, keyword search, pull-up paging, and what the 添加 and 返回
 * buttons leave in shared preferences. The helpers open the screen and wait for its first adapter,
 * run a search and wait for its outcome, bring a row's check box into view, and read back the
 * stored id and name sets. The single test makes two visits in order, and the second visit depends
 * on the choices the first one confirmed.
 */
package com.a720.flood;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.a720.flood.comm.SharedpreferenceConts;
import com.a720.flood.feedback.activity.FeedbackAddAttachmentActivity;
import com.a720.flood.utils.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.a720.flood.Backend.drag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** FeedbackAddAttachmentActivity, which no screen opens: started directly. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackAttachmentTest {
    /**
     * The ten names expected on the first page, in list order; the search and paging steps compare
     * against this exact order.
     */
    private static final List<String> PAGE_1 = Arrays.asList("市防汛应急预案", "防汛抢险物资储备清单", "水库调度运用计划",
            "山洪灾害防御预案", "防汛责任人名单", "台风防御工作指引", "城区排涝预案", "汛前检查工作方案", "防汛培训课件", "堤防巡查办法");

    @Before
    public void setUp() {
        // Every test needs the server that Backend holds, and failing here names the cause at once
        // rather than as a later timeout.
        assertNotNull(Backend.server);
    }

    private static FeedbackAddAttachmentActivity open() {
        FeedbackAddAttachmentActivity screen = Robolectric.buildActivity(FeedbackAddAttachmentActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.lv);
        // The adapter is set only once the first page has arrived, so returning earlier would read
        // an empty list.
        Backend.await(() -> list.getAdapter() != null);
        return screen;
    }

    private static void search(FeedbackAddAttachmentActivity screen, String keyword) {
        ListView list = (ListView) screen.findViewById(R.id.lv);
        // The adapter from before typing is kept so the wait can tell when a new result list has
        // replaced it.
        Object before = list.getAdapter();
        View empty = screen.findViewById(R.id.feedback_attachment_add_empty);
        ((EditText) screen.findViewById(R.id.et_search)).setText(keyword);
        // A search with no hits may leave the adapter as it was and show the empty view instead,
        // so either outcome ends the wait.
        Backend.await(() -> list.getAdapter() != before || empty.getVisibility() == View.VISIBLE);
    }

    /** The check box of the shown row at position (scrolled into view first). */
    private static CheckBox checkBox(ListView list, int position) {
        // Only rows on screen have child views, so the row is scrolled in first and its index is
        // taken relative to the first visible position; for position 13 with row 9 first visible,
        // that is child 4.
        list.setSelection(position);
        Backend.idleFor(100);
        return (CheckBox) list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.cb_attachment_add);
    }

    @SuppressWarnings("unchecked")
    private static Set<Object> stored(FeedbackAddAttachmentActivity screen, String key, String file) {
        // The empty set is the default, so a key that was never stored reads as an empty set.
        return (Set<Object>) SharedPreferencesUtils.getParam(screen, key, new HashSet<Object>(), file);
    }

    @Test
    public void listsSearchesPagesAndAddSavesTheCheckedAttachmentsAndBackKeepsThem() {
        FeedbackAddAttachmentActivity screen = open();
        ListView list = (ListView) screen.findViewById(R.id.lv);
        assertEquals(PAGE_1, ReportInfoTest.rows(list, R.id.tv_attachment_add_name));
        Backend.withText(screen.getWindow().getDecorView(), "添加").performClick();
        assertEquals("请选择附件", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // "预案" occurs in three of the ten first-page names, and they come back in their original
        // order.
        search(screen, "预案");
        assertEquals(Arrays.asList("市防汛应急预案", "山洪灾害防御预案", "城区排涝预案"),
                ReportInfoTest.rows(list, R.id.tv_attachment_add_name));
        search(screen, "");
        assertEquals(PAGE_1, ReportInfoTest.rows(list, R.id.tv_attachment_add_name));

        // pull up at the end: the short second page is added below the first
        list.setSelection(list.getCount() - 1);
        Backend.idleFor(100);
        // A negative drag moves up past the last row and requests the next page; the waits let the
        // refresh view settle and the 4 extra rows arrive, 10 + 4 = 14.
        drag(screen.findViewById(R.id.xrefreshview), -100);
        Backend.idleFor(1100);
        Backend.await(() -> list.getAdapter().getCount() == 14);
        Backend.idleFor(200);
        list.scrollListBy(2000);
        Backend.idleFor(100);
        assertEquals("防汛工作汇报", ((TextView) list.getChildAt(list.getChildCount() - 1)
                .findViewById(R.id.tv_attachment_add_name)).getText().toString());

        checkBox(list, 0).performClick();
        checkBox(list, 13).performClick();
        Backend.withText(screen.getWindow().getDecorView(), "添加").performClick();
        assertTrue(screen.isFinishing());
        // Checking rows 0 and 13 must store ids 1 and 14 with their names, in two separate
        // preference files.
        Set<Object> ids = new HashSet<Object>(Arrays.asList(1, 14));
        Set<Object> names = new HashSet<Object>(Arrays.asList("市防汛应急预案", "防汛工作汇报"));
        assertEquals(ids, stored(screen, SharedpreferenceConts.PUBLISH_ADD_ATTACHMENT_ID, "file_name_doc_id"));
        assertEquals(names, stored(screen, SharedpreferenceConts.PUBLISH_ADD_ATTACHMENT_NAME, "file_name_doc_name"));

        // opened again: the confirmed one shows checked; a new check and a search with no match are dropped by back
        FeedbackAddAttachmentActivity again = open();
        ListView list2 = (ListView) again.findViewById(R.id.lv);
        // The new activity shows row 0 checked, which it can only learn from the stored ids.
        assertTrue(checkBox(list2, 0).isChecked());
        assertFalse(checkBox(list2, 4).isChecked());
        checkBox(list2, 4).performClick();

        search(again, "水位");
        // No attachment matches, so the empty view replaces the list while the search field stays
        // shown and the keyword can still be cleared.
        assertEquals(View.VISIBLE, again.findViewById(R.id.feedback_attachment_add_empty).getVisibility());
        assertFalse(again.findViewById(R.id.xrefreshview).isShown());
        assertTrue(again.findViewById(R.id.et_search).isShown());
        ((EditText) again.findViewById(R.id.et_search)).setText("");
        Backend.await(() -> again.findViewById(R.id.xrefreshview).isShown());
        assertEquals(PAGE_1, ReportInfoTest.rows(list2, R.id.tv_attachment_add_name));

        Backend.withText(again.getWindow().getDecorView(), "返回").performClick();
        assertTrue(again.isFinishing());
        // After 返回, both stored sets are still exactly what the first visit confirmed, so the
        // check on row 4 is lost.
        assertEquals(ids, stored(again, SharedpreferenceConts.PUBLISH_ADD_ATTACHMENT_ID, "file_name_doc_id"));
        assertEquals(names, stored(again, SharedpreferenceConts.PUBLISH_ADD_ATTACHMENT_NAME, "file_name_doc_name"));
    }
}
