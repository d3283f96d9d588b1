package com.a720.flood;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.a720.flood.comm.PublishReportSuccessActivity;
import com.a720.flood.comm.widget.MyProgressAlert;
import com.a720.flood.command.SelectCommandActivity;
import com.a720.flood.feedback.activity.DisasterOrResourceTypeActivity;
import com.a720.flood.map.PoiKeywordSearchActivity;
import com.a720.picture.lib.PicturePreviewActivity;
import com.a720.picture.lib.PictureSelectorActivity;
import com.fishcoo.neardoo.mycorelib.view.dialog.IosInputDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static com.a720.flood.Backend.drag;
import static com.a720.flood.Backend.find;
import static com.a720.flood.Backend.png;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The report form (ReportInfoFragment in MainActivity) and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class ReportInfoTest {
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        assertNotNull(Backend.server);
    }

    private MainActivity startMain() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        return main;
    }

    /** Back on the form after another screen: onResume rereads "share_date". */
    private void returnToMain() {
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SharedPreferences sp() {
        return main.getSharedPreferences("share_date", Context.MODE_PRIVATE);
    }

    /** Stores form values as the picker screens do. */
    private static void put(String... keyValues) {
        SharedPreferences.Editor editor = RuntimeEnvironment.getApplication().getSharedPreferences("share_date", Context.MODE_PRIVATE).edit();
        for (int i = 0; i < keyValues.length; i += 2) {
            editor.putString(keyValues[i], keyValues[i + 1]);
        }
        editor.commit();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The screen the form started last, built from the started intent. */
    private <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Texts of the list's rows as its adapter draws them (the view with textId, or the row itself). */
    static List<String> rows(ListView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            texts.add(((TextView) (textId == 0 ? row : row.findViewById(textId))).getText().toString());
        }
        return texts;
    }

    /** Taps the row, types value in the input dialog it opens and confirms. */
    private void fillIn(int rowId, String value) {
        main.findViewById(rowId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof IosInputDialog) {
                dialog = ((IosInputDialog) fragment).getDialog().getWindow().getDecorView();
            }
        }
        find(dialog, EditText.class).setText(value);
        Backend.withText(dialog, "确定").performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Seed commands plus those saved since, newest first, as the server lists them. */
    private static List<JsonObject> commands(String keyword) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : Backend.server.seed.getAsJsonArray("commands")) {
            all.add(e.getAsJsonObject());
        }
        synchronized (Backend.server.commands) {
            for (Map.Entry<Integer, JsonObject> saved : Backend.server.commands.entrySet()) {
                JsonObject c = new JsonObject();
                c.addProperty("cmd_id", saved.getKey());
                c.add("cmdName", saved.getValue().get("cmd_name"));
                c.add("create_time", saved.getValue().get("create_time"));
                all.add(c);
            }
        }
        all.sort((a, b) -> Long.compare(b.get("create_time").getAsLong(), a.get("create_time").getAsLong()));
        all.removeIf(c -> !c.get("cmdName").getAsString().contains(keyword));
        return all;
    }

    private static List<String> names(List<JsonObject> commands, int from, int to) {
        List<String> names = new ArrayList<>();
        for (JsonObject c : commands.subList(from, Math.min(to, commands.size()))) {
            names.add(c.get("cmdName").getAsString());
        }
        return names;
    }

    @Test
    public void pickCommandListsSearchesPagesAndTheFormShowsTheChoice() {
        startMain();
        main.findViewById(R.id.select_command_title).performClick();
        SelectCommandActivity picker = next(SelectCommandActivity.class);
        ListView list = (ListView) picker.findViewById(R.id.lv);
        View pull = picker.findViewById(R.id.xrefreshview);
        List<JsonObject> all = commands("");
        Backend.await(() -> list.getAdapter() != null);
        assertEquals(names(all, 0, 10), rows(list, R.id.tv_cmd_name));

        // load more at the end of the list: the next page is added below, until a short one
        for (int page = 2; list.getCount() == (page - 1) * 10; page++) {
            list.setSelection(list.getCount() - 1);
            Backend.idleFor(100);
            Object shown = list.getAdapter();
            drag(pull, -100);
            Backend.idleFor(2100);
            Backend.await(() -> list.getAdapter() != shown);
            assertEquals(names(all, 0, page * 10), rows(list, R.id.tv_cmd_name));
        }
        // fewer rows than the pages asked for: no further request
        list.setSelection(list.getCount() - 1);
        Backend.idleFor(100);
        Object last = list.getAdapter();
        drag(pull, -100);
        Backend.idleFor(2100);
        assertEquals("已加载完所有数据", ShadowToast.getTextOfLatestToast());
        assertTrue(list.getAdapter() == last);

        // pull down at the top: page 1 again
        list.setSelection(0);
        Backend.idleFor(100);
        drag(pull, 300);
        Backend.idleFor(1100);
        Backend.await(() -> list.getAdapter() != last);
        assertEquals(names(all, 0, 10), rows(list, R.id.tv_cmd_name));

        // the search box reloads page 1 of the matches
        Object before = list.getAdapter();
        ((EditText) picker.findViewById(R.id.et_command_search)).setText("台风");
        Backend.await(() -> list.getAdapter() != before);
        List<JsonObject> typhoon = commands("台风");
        assertEquals(names(typhoon, 0, 10), rows(list, R.id.tv_cmd_name));
        assertTrue(typhoon.size() >= 3);

        shadowOf(list).performItemClick(1);
        assertTrue(picker.isFinishing());
        assertEquals(typhoon.get(1).get("cmd_id").getAsInt(), sp().getInt("report_command_id", 0));
        returnToMain();
        assertEquals(typhoon.get(1).get("cmdName").getAsString(), text(R.id.tv_command_title));
    }

    @Test
    public void pickDisasterTypeAndResourceTypeFromTheirRows() {
        startMain();
        main.findViewById(R.id.rbtn_danger_diaster).performClick();
        assertTrue(main.findViewById(R.id.ll_disaster_type).isShown());
        main.findViewById(R.id.ll_disaster_type).performClick();
        DisasterOrResourceTypeActivity disasters = next(DisasterOrResourceTypeActivity.class);
        ListView list = (ListView) disasters.findViewById(R.id.lv);
        Backend.await(() -> list.getAdapter() != null);
        assertEquals("灾情类型", ((TextView) disasters.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(Arrays.asList("洪涝灾害", "山洪灾害", "城市内涝", "地质灾害", "台风灾害"),
                rows(list, R.id.tv_disaster_resource_type_name));
        shadowOf(list).performItemClick(1);
        assertTrue(disasters.isFinishing());

        main.findViewById(R.id.rbtn_relief_resource).performClick();
        main.findViewById(R.id.ll_resource_type).performClick();
        DisasterOrResourceTypeActivity resources = next(DisasterOrResourceTypeActivity.class);
        ListView list2 = (ListView) resources.findViewById(R.id.lv);
        Backend.await(() -> list2.getAdapter() != null);
        assertEquals("资源类型", ((TextView) resources.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(Arrays.asList("抢险队伍", "防汛物资仓库", "抢险机械设备", "避险安置点", "排涝泵站"),
                rows(list2, R.id.tv_disaster_resource_type_name));
        shadowOf(list2).performItemClick(4);

        assertEquals("2", sp().getString("report_disaster_type_id", null));
        assertEquals("5", sp().getString("report_resource_type_id", null));
        returnToMain();
        assertEquals("山洪灾害", text(R.id.tv_type_disater_label));
        assertEquals("排涝泵站", text(R.id.tv_type_resource_type_label));
    }

    @Test
    public void inputDialogsStoreAndShowValuesAndEmptyShowsThePrompt() {
        startMain();
        main.findViewById(R.id.rbtn_danger_diaster).performClick();
        fillIn(R.id.ll_happen_time, "2024-07-20 08:30");
        main.findViewById(R.id.rbtn_relief_resource).performClick();
        fillIn(R.id.ll_resource_name, "冲锋舟20艘");
        fillIn(R.id.ll_responsible_person, "王建国");
        fillIn(R.id.ll_contact_phone, "13800001111");

        assertEquals("2024-07-20 08:30", text(R.id.tv_happen_time_label));
        assertEquals("冲锋舟20艘", text(R.id.tv_resource_name_label));
        assertEquals("王建国", text(R.id.tv_responsible_person_label));
        assertEquals("13800001111", text(R.id.tv_contact_phone_label));
        assertEquals("2024-07-20 08:30", sp().getString("report_happen_time", null));
        assertEquals("冲锋舟20艘", sp().getString("report_resource_name", null));
        assertEquals("王建国", sp().getString("report_responsibility_person", null));
        assertEquals("13800001111", sp().getString("report_contact_phone", null));

        // emptied: the prompt comes back and the stored value is empty
        fillIn(R.id.ll_contact_phone, "");
        assertEquals("请填写", text(R.id.tv_contact_phone_label));
        assertEquals("", sp().getString("report_contact_phone", null));
    }

    @Test
    public void pickPlacesForDisasterAndResourceAndEmptyKeywordReportsTheError() {
        startMain();
        main.findViewById(R.id.rbtn_danger_diaster).performClick();
        main.findViewById(R.id.rl_disaster_location_option).performClick();
        PoiKeywordSearchActivity search = next(PoiKeywordSearchActivity.class);
        ListView list = (ListView) search.findViewById(R.id.lv_poi);
        search.findViewById(R.id.btn_poi_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("缺少必填参数", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getCount());

        ((EditText) search.findViewById(R.id.et_poi_keyword)).setText("三峡");
        search.findViewById(R.id.btn_poi_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("三峡水库大坝"), rows(list, R.id.tv_poi_title));
        assertEquals(Arrays.asList("湖北省宜昌市夷陵区三斗坪镇"), rows(list, R.id.tv_poi_address));
        shadowOf(list).performItemClick(0);
        assertTrue(search.isFinishing());

        main.findViewById(R.id.rbtn_relief_resource).performClick();
        main.findViewById(R.id.rl_resource_location_option).performClick();
        PoiKeywordSearchActivity search2 = next(PoiKeywordSearchActivity.class);
        ListView list2 = (ListView) search2.findViewById(R.id.lv_poi);
        ((EditText) search2.findViewById(R.id.et_poi_keyword)).setText("泵站");
        search2.findViewById(R.id.btn_poi_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("后湖排涝泵站", "武定门排涝泵站"), rows(list2, R.id.tv_poi_title));
        shadowOf(list2).performItemClick(1);

        assertEquals("30.8235", sp().getString("report_happen_address_lat", null));
        assertEquals("111.0032", sp().getString("report_happen_address_lng", null));
        assertEquals("32.019", sp().getString("report_belong_address_lat", null));
        assertEquals("118.801", sp().getString("report_belong_address_lng", null));
        returnToMain();
        assertEquals("湖北省宜昌市夷陵区三斗坪镇", text(R.id.tv_disaster_happen_address_label));
        assertEquals("江苏省南京市秦淮区武定门", text(R.id.tv_belong_location_label));
    }

    /** Waits for the submit to reach the success page; returns the saved feedback. */
    private JsonObject awaitSaved() {
        Backend.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent success = shadowOf(main).getNextStartedActivity();
        assertEquals(PublishReportSuccessActivity.class.getName(), success.getComponent().getClassName());
        assertEquals("feedback", success.getStringExtra("fromAty"));
        return Backend.server.feedbacks.get(sp().getInt("feedback_id_init", 0));
    }

    @Test
    public void picturesArePickedShownPreviewedAndUploadedOnSubmit() throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File red = png(dir, "report_red.png", 0xFFD03030);
        File green = png(dir, "report_green.png", 0xFF30A030);
        put("report_command_name", "关于汛期值班值守的调度令");
        startMain();
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.recycler);
        Backend.idleFor(100);
        assertEquals(1, grid.getChildCount());
        grid.getChildAt(0).performClick();

        Intent pick = shadowOf(main).getNextStartedActivity();
        PictureSelectorActivity picker = Robolectric.buildActivity(PictureSelectorActivity.class, pick).setup().get();
        ListView pictures = find(picker.getWindow().getDecorView(), ListView.class);
        List<String> files = rows(pictures, 0);
        shadowOf(pictures).performItemClick(files.indexOf("report_red.png"));
        shadowOf(pictures).performItemClick(files.indexOf("report_green.png"));
        Backend.withText(picker.getWindow().getDecorView(), "确定").performClick();
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        Backend.idleFor(100);
        assertEquals(3, grid.getChildCount());
        assertNotNull(((ImageView) grid.getChildAt(0)).getDrawable());
        assertEquals("+", ((TextView) grid.getChildAt(2)).getText().toString());

        grid.getChildAt(1).performClick();
        Intent preview = shadowOf(main).getNextStartedActivity();
        assertEquals(PicturePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(1, preview.getIntExtra("position", -1));

        ((EditText) main.findViewById(R.id.et_command_content)).setText("值班人员已到岗");
        main.findViewById(R.id.btn_commit).performClick();
        JsonObject saved = awaitSaved();
        assertEquals("值班人员已到岗", saved.get("content").getAsString());
        Map<String, byte[]> uploaded = Backend.server.uploads.get("feedback:" + saved.get("id").getAsInt());
        assertArrayEquals(Files.readAllBytes(green.toPath()), uploaded.get("report_green.png"));
        assertArrayEquals(Files.readAllBytes(red.toPath()), uploaded.get("report_red.png"));
    }

    @Test
    public void submitDisasterAndResourceSendsOnlyTheirFieldsAndPanelAsksForTheAdmin() {
        put("report_command_name", "关于加强水库安全度汛管理的调度令",
                "report_disaster_type_id", "3", "report_disaster_type_name", "城市内涝",
                "report_happen_address", "湖北省武汉市江岸区后湖大道",
                "report_happen_address_lat", "30.65", "report_happen_address_lng", "114.3",
                "report_resource_type_id", "2", "report_resource_type_name", "防汛物资仓库",
                "report_belong_address", "江西省九江市庐山市星子镇",
                "report_belong_address_lat", "29.446", "report_belong_address_lng", "116.046");
        RuntimeEnvironment.getApplication().getSharedPreferences("share_date", Context.MODE_PRIVATE).edit()
                .putInt("report_command_id", 2).commit();
        startMain();

        // the plain-feedback panel only points to the admin
        main.findViewById(R.id.ll_normal_feedback_attachment).performClick();
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(Backend.withText(dialog.getWindow().getDecorView(), "请联系管理员"));
        Backend.withText(dialog.getWindow().getDecorView(), "取消").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        // disaster: happen time left at its prompt
        ((EditText) main.findViewById(R.id.et_command_content)).setText("后湖片区积水50厘米");
        main.findViewById(R.id.rbtn_danger_diaster).performClick();
        main.findViewById(R.id.btn_commit).performClick();
        JsonObject disaster = awaitSaved();
        assertEquals(2, disaster.get("feedType").getAsInt());
        assertEquals(2, disaster.get("cmdId").getAsInt());
        assertEquals("后湖片区积水50厘米", disaster.get("content").getAsString());
        assertEquals("3", disaster.get("disasterType").getAsString());
        assertEquals("湖北省武汉市江岸区后湖大道", disaster.get("happenedAddress").getAsString());
        assertEquals("30.65", disaster.get("lat").getAsString());
        assertEquals("114.3", disaster.get("lng").getAsString());
        for (String blank : new String[]{"happenedTime", "resourceType", "resourceName", "principaler", "tel", "address"}) {
            assertEquals(blank, "", disaster.get(blank).getAsString());
        }

        // resource: phone emptied through its dialog shows the prompt, which is not sent
        main.findViewById(R.id.rbtn_relief_resource).performClick();
        fillIn(R.id.ll_resource_name, "编织袋5000条");
        fillIn(R.id.ll_contact_phone, "");
        main.findViewById(R.id.btn_commit).performClick();
        JsonObject resource = awaitSaved();
        assertTrue(resource.get("id").getAsInt() > disaster.get("id").getAsInt());
        assertEquals(3, resource.get("feedType").getAsInt());
        assertEquals("2", resource.get("resourceType").getAsString());
        assertEquals("编织袋5000条", resource.get("resourceName").getAsString());
        assertEquals("江西省九江市庐山市星子镇", resource.get("address").getAsString());
        assertEquals("29.446", resource.get("lat").getAsString());
        assertEquals("116.046", resource.get("lng").getAsString());
        for (String blank : new String[]{"disasterType", "happenedTime", "happenedAddress", "principaler", "tel"}) {
            assertEquals(blank, "", resource.get(blank).getAsString());
        }
        assertFalse(Backend.server.uploads.containsKey("feedback:" + resource.get("id").getAsInt()));

        // the server out of reach: the alert closes on the error
        Backend.offline(() -> {
            main.findViewById(R.id.btn_commit).performClick();
            Backend.await(() -> !MyProgressAlert.pDialog.isShowing());
            assertEquals("网络异常，请稍后", ShadowToast.getTextOfLatestToast());
        });

        // the page left before the answers come: they are dropped
        main.findViewById(R.id.btn_commit).performClick();
        controller.pause().stop().destroy();
        Backend.idleFor(500);
        assertNull(Backend.server.feedbacks.get(sp().getInt("feedback_id_init", 0)));
    }

    @Test
    public void missingFieldsAreNamedInTheCodesOrderAndNoNetworkSendsNothing() {
        startMain();
        main.findViewById(R.id.btn_commit).performClick();
        assertEquals("请选择指令标题", ShadowToast.getTextOfLatestToast());
        put("report_command_name", "关于汛期值班值守的调度令");
        returnToMain();
        main.findViewById(R.id.btn_commit).performClick();
        assertEquals("请填写指令内容", ShadowToast.getTextOfLatestToast());

        ((EditText) main.findViewById(R.id.et_command_content)).setText("已核查");
        main.findViewById(R.id.rbtn_danger_diaster).performClick();
        main.findViewById(R.id.btn_commit).performClick();
        assertEquals("请选择灾情类型", ShadowToast.getTextOfLatestToast());
        put("report_disaster_type_id", "1", "report_disaster_type_name", "洪涝灾害");
        returnToMain();
        main.findViewById(R.id.btn_commit).performClick();
        assertEquals("请选择发生地点", ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.rbtn_relief_resource).performClick();
        main.findViewById(R.id.btn_commit).performClick();
        assertEquals("请选择资源类型", ShadowToast.getTextOfLatestToast());
        put("report_resource_type_id", "1", "report_resource_type_name", "抢险队伍");
        returnToMain();
        main.findViewById(R.id.btn_commit).performClick();
        assertEquals("请填写资源名称", ShadowToast.getTextOfLatestToast());
        fillIn(R.id.ll_resource_name, "抢险突击队");
        main.findViewById(R.id.btn_commit).performClick();
        assertEquals("请选择所在地点", ShadowToast.getTextOfLatestToast());

        // complete, but offline: nothing is asked of the server
        put("report_belong_address", "湖北省荆州市沙市区沿江路");
        returnToMain();
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        main.findViewById(R.id.btn_commit).performClick();
        assertEquals("暂无网络,请开启并确认连接网络！", ShadowToast.getTextOfLatestToast());
        Backend.idleFor(300);
        assertEquals(0, sp().getInt("feedback_id_init", 0));
        assertFalse(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
    }
}
