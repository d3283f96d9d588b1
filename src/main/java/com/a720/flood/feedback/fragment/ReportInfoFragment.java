/*
 * Drives a three-kind report form (plain feedback, disaster, relief resource) and submits it
 * through a chain of handler messages. The checked radio button picks which card is visible and
 * which fields are checked and sent. Values chosen in other screens are read back from shared
 * preferences each time the fragment resumes. The submit button validates the form, shows a
 * progress alert and asks for a feedback id. The handler then reacts to message 105 by uploading
 * images or posting 103, 103 sends the report, and 100 opens the success page; 101, 104 and 107
 * close the alert with an error toast.
 */
package com.a720.flood.feedback.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.a720.flood.R;
import com.a720.flood.adapter.GridImageAdapter;
import com.a720.flood.comm.Constants;
import com.a720.flood.comm.FullyGridLayoutManager;
import com.a720.flood.comm.MyTextChangeListener;
import com.a720.flood.comm.PicturePickerListener;
import com.a720.flood.comm.PublishReportSuccessActivity;
import com.a720.flood.comm.SharedpreferenceConts;
import com.a720.flood.comm.UrlParamConts;
import com.a720.flood.comm.upload.FileService;
import com.a720.flood.comm.widget.MyProgressAlert;
import com.a720.flood.command.SelectCommandActivity;
import com.a720.flood.feedback.activity.DisasterOrResourceTypeActivity;
import com.a720.flood.feedback.server.FeedBackInitService;
import com.a720.flood.feedback.server.FeedbackService;
import com.a720.flood.map.PoiKeywordSearchActivity;
import com.a720.flood.utils.NetWorkUtilx;
import com.a720.flood.utils.SharedPreferencesUtils;
import com.a720.flood.utils.StringUtil;
import com.a720.flood.utils.ToastUtil;
import com.a720.picture.lib.PictureSelector;
import com.a720.picture.lib.entity.LocalMedia;
import com.fishcoo.neardoo.mycorelib.view.ViewUtil;
import com.fishcoo.neardoo.mycorelib.view.dialog.IosDialogUtil;
import com.fishcoo.neardoo.mycorelib.view.dialog.IosInputDialog;
import com.fishcoo.neardoo.mycorelib.view.dialog.OnButtonListener;

import java.util.ArrayList;
import java.util.List;

// 信息上报Fragment
public class ReportInfoFragment extends Fragment {
    /**
     * The "...Label" views hold the values read at submit time. Placeholder text "请填写" or "请选择" in
     * them is treated as empty, both in the send step and in isEmptyForm.
     */
    private TextView tvCommandTitle, tvDisasterTypeLabel, tvDisasterHappenAddressLabel,
            tvResourceTypeLabel, tvBelongLocationLabel, tvHappenTimeLabel, tvDisasterType,
            tvResourceType, tvResourceNameLabel, tvResponsiblePersonLabel, tvContactPhoneLabel;// tvDisasterTypeLabel灾情类型（标签）,tvDisasterType灾情类型（对话框）
    private EditText etCommandContent;
    private RelativeLayout selectCommandTitle, rlDisasterLocationOption,
            rlResourceLocationOption, llNormalFeedback;
    private LinearLayout llDangerDiaster, llreliefResource, llDisasterType, llHappenTime,
            llResourceType, llResourceName, llResponsiblePerson, llContactPhone;   // 危害上报，救灾资源 Linearlayout
    private Button btnCommit;
    private RecyclerView recyclerView;
    private RadioGroup radioGroupType;  // 3个类型
    private GridImageAdapter adapter;
    /**
     * The picked images. The picture-picker listener and the adapter are given this list at setup,
     * and onActivityResult replaces it with each new pick result.
     */
    private List<LocalMedia> selectList = new ArrayList<>();
    private View rootView;
    private Handler handler;
    /**
     * Coordinates kept as strings and sent as the last two fields of a disaster or resource
     * report. initInfoFromSP refills them on every resume from whichever source fills the matching
     * address label.
     */
    private String latDiaster = "",lngDiaster = "",latRes = "" ,lngRes = "s";// 发生地点纬度，发生地点经度,所处地点纬度，所处地点经度

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in a field, so a new view pass reuses the same tree and its
        // entered values instead of inflating again. The init calls below still run each time and
        // attach fresh listeners.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_report_info, container, false);
        }

        // A missing network only shows a warning here; setup continues, and the submit button
        // checks the network again.
        if (!NetWorkUtilx.isNetworkAvailable(getActivity())) {
            ToastUtil.show(getActivity(), "暂无网络,请开启并确认连接网络！");
        }
        // The handler must exist before commitClick wires the button, because the progress alert,
        // the id request, the upload and the send step are all given this handler. initReportType
        // also binds the label views that the handler and isEmptyForm read later.
        initHandler();
        initTitleContent();
        initPicPicker();
        initReportType();
        commitClick();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onCreateView, so rootView is already set when the stored selections
        // are read back.
        initInfoFromSP();   // 页面跳转回来后，重新初始化SP中的信息
    }

    private void initHandler() {
        // A Handler built without a Looper uses the Looper of the creating thread, the main thread
        // here. That lets each case touch views and start activities directly.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // An answer that comes after the page was left has no activity to show it in.
                if (getActivity() == null) {
                    // Dropping the message here also stops the chain, so no upload or send starts
                    // for a page that is gone.
                    return;
                }
                // Message codes: 100 sent successfully, 101 and 104 network errors, 103 send the
                // report, 105 feedback id ready, 107 timeout.
                switch (msg.what) {
                    case 100: {
                        MyProgressAlert.cancel();
                        // 跳转确认页面
                        Intent intent = new Intent();
                        // The "feedback" extra goes with the success page so that page can tell
                        // which screen opened it.
                        intent.putExtra("fromAty","feedback");
                        intent.setClass(getActivity(), PublishReportSuccessActivity.class);
                        startActivity(intent);
                        break;
                    }
                    case 101:
                        MyProgressAlert.cancel();
                        Toast.makeText(getActivity(), "网络异常，请稍后", Toast.LENGTH_SHORT).show();
                        break;
                    case 103:   // 按反馈类型提交信息
                        // FileService.code and msg are static fields, so this logs whatever the
                        // last upload left there. When there were no images, 103 comes straight
                        // from case 105 and the logged values are not from this report.
                        Log.i(Constants.TAG, FileService.code + FileService.msg);
                        // FeedbackService.commit takes the token, feedback id, type code, command
                        // id and content, then ten positional strings. Each type fills only its
                        // own slots and passes "" for the rest, so the slot order matters.
                        switch (getFeedTypeId()) {
                            case 1: // 普通反馈
                                // Plain feedback sends only the content; all ten trailing strings
                                // are empty.
                                FeedbackService.commit(getActivity(), handler, String.valueOf(SharedPreferencesUtils.getParam(getActivity(), SharedpreferenceConts.TOKEN_KEY, "", "user_info")), (int) SharedPreferencesUtils.getParam(getActivity(), SharedpreferenceConts.FEEDBACK_ID_INIT, 0, "share_date"), getFeedTypeId(), (int) SharedPreferencesUtils.getParam(getActivity(), SharedpreferenceConts.REPORT_COMMAND_ID, 0, "share_date"), etCommandContent.getText().toString(), "", "", "", "", "", "", "", "", "", "");
                                break;
                            case 2: // 灾险情
                                // Placeholder text is cleared from the labels before they are
                                // read, so "请填写" is never sent as a value. Clearing also changes
                                // what the screen shows. The disaster slots are type id, happen
                                // time and address, then five empty strings, then the disaster
                                // coordinates.
                                if (tvHappenTimeLabel.getText().toString().equals("请填写")) {
                                    tvHappenTimeLabel.setText("");
                                }
                                if (tvDisasterHappenAddressLabel.getText().toString().equals("请选择")) {
                                    tvDisasterHappenAddressLabel.setText("");
                                }
                                FeedbackService.commit(getActivity(), handler, String.valueOf(SharedPreferencesUtils.getParam(getActivity(), SharedpreferenceConts.TOKEN_KEY, "", "user_info")), (int) SharedPreferencesUtils.getParam(getActivity(), SharedpreferenceConts.FEEDBACK_ID_INIT, 0, "share_date"), getFeedTypeId(), (int) SharedPreferencesUtils.getParam(getActivity(), SharedpreferenceConts.REPORT_COMMAND_ID, 0, "share_date"), etCommandContent.getText().toString(), String.valueOf(SharedPreferencesUtils.getParam(getActivity(), SharedpreferenceConts.REPORT_DISASTER_TYPE_ID, "", "share_date")), tvHappenTimeLabel.getText().toString(), tvDisasterHappenAddressLabel.getText().toString(), "", "", "", "", "", latDiaster, lngDiaster);
                                break;
                            case 3: // 救灾资源
                                // The four resource labels are cleaned the same way. Their slots
                                // follow three empty strings: resource type id, name, responsible
                                // person, phone and belong location, then the resource
                                // coordinates.
                                if (tvResourceNameLabel.getText().toString().equals("请填写")) {
                                    tvResourceNameLabel.setText("");
                                }
                                if (tvResponsiblePersonLabel.getText().toString().equals("请填写")) {
                                    tvResponsiblePersonLabel.setText("");
                                }
                                if (tvContactPhoneLabel.getText().toString().equals("请填写")) {
                                    tvContactPhoneLabel.setText("");
                                }
                                if (tvBelongLocationLabel.getText().toString().equals("请选择")) {
                                    tvBelongLocationLabel.setText("");
                                }
                                FeedbackService.commit(getActivity(), handler, String.valueOf(SharedPreferencesUtils.getParam(getActivity(), SharedpreferenceConts.TOKEN_KEY, "", "user_info")),
                                        (int) SharedPreferencesUtils.getParam(getActivity(), SharedpreferenceConts.FEEDBACK_ID_INIT, 0, "share_date"), getFeedTypeId(),
                                        (int) SharedPreferencesUtils.getParam(getActivity(), SharedpreferenceConts.REPORT_COMMAND_ID, 0, "share_date"),
                                        etCommandContent.getText().toString(), "", "", "", String.valueOf(SharedPreferencesUtils.getParam(getActivity(), SharedpreferenceConts.REPORT_RESOURCE_TYPE_ID, "", "share_date"))
                                        , tvResourceNameLabel.getText().toString(), tvResponsiblePersonLabel.getText().toString(), tvContactPhoneLabel.getText().toString()
                                        , tvBelongLocationLabel.getText().toString(), latRes, lngRes);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 104:
                        // Logs the upload status fields before reporting a network error.
                        Log.i(Constants.TAG, FileService.code + FileService.msg);
                        MyProgressAlert.cancel();
                        Toast.makeText(getActivity(), "网络异常，请稍后", Toast.LENGTH_SHORT).show();
                        break;
                    case 105:   // 已获取反馈id，有图片则先上传图片
                        // The id is read back from shared preferences under FEEDBACK_ID_INIT. When
                        // it is 0 or less, this case does nothing.
                        if ((int) SharedPreferencesUtils.getParam(getActivity(), SharedpreferenceConts.FEEDBACK_ID_INIT, 0, "share_date") > 0) {
                            // Both branches end in message 103. With images, the upload goes first
                            // under the feedback id; without images, 103 is posted at once on this
                            // same handler, so the send step runs on a later pass of the loop.
                            if (adapter.getFiles() != null && adapter.getFiles().size() > 0) {
                                String tk = String.valueOf(SharedPreferencesUtils.getParam(getActivity(), SharedpreferenceConts.TOKEN_KEY, "", "user_info"));
                                int fb_id = (int) SharedPreferencesUtils.getParam(getActivity(), SharedpreferenceConts.FEEDBACK_ID_INIT, 0, "share_date");
                                FileService.upload(getActivity(), handler, tk, fb_id, UrlParamConts.METHOD_IMAGE_MODEL_NAME_FEEDBACK, adapter.getFiles());
                            } else {
                                handler.sendEmptyMessage(103);
                            }
                        }
                        break;
                    case 107:
                        MyProgressAlert.cancel();
                        // The timeout case only cancels the alert, logs and toasts; the report is
                        // not sent again.
                        Log.i(Constants.TAG, "请求超时");
                        Toast.makeText(getActivity(), "请求超时", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * 获取反馈类型
     */
    private int getFeedTypeId() {
        // The code comes from the checked button's displayed text, not its id. For example, a
        // checked button reading "灾险情" returns 2, which picks the disaster branch both here and in
        // the submit checks. Any other text returns 0, which matches no branch in either switch.
        // This needs a checked button in rootView, because the result of findViewById is used
        // without a check.
        int feedBackId = 0;
        RadioButton rb = (RadioButton) rootView.findViewById(radioGroupType.getCheckedRadioButtonId());
        switch (rb.getText().toString()) {
            case "普通反馈":
                feedBackId = 1;
                break;
            case "灾险情":
                feedBackId = 2;
                break;
            case "救灾资源":
                feedBackId = 3;
                break;
            default:
                break;
        }
        return feedBackId;
    }

    /**
     * 界面跳转回来后，初始化SP中的信息
     */
    private void initInfoFromSP() {
        // Each call looks the views up again and refreshes the command, disaster type, disaster
        // address, resource type and belong address. All the values come from the "share_date" and
        // "user_info" preference files.
        String str;
        // 指令
        tvCommandTitle = (TextView) rootView.findViewById(R.id.tv_command_title);
        str = String.valueOf(SharedPreferencesUtils.getParam(getActivity(), SharedpreferenceConts.REPORT_COMMAND_NAME, "", "share_date"));
        // An empty stored name only sets the hint; setHint does not clear text that is already
        // shown.
        if (StringUtil.isEmpty(str)) {
            tvCommandTitle.setHint("请选择指令");
        } else {
            tvCommandTitle.setText(str);
        }

        // 灾情类型
        tvDisasterTypeLabel = (TextView) rootView.findViewById(R.id.tv_type_disater_label);
        str = String.valueOf(SharedPreferencesUtils.getParam(getActivity(), SharedpreferenceConts.REPORT_DISASTER_TYPE_NAME, "", "share_date"));
        if (StringUtil.isEmpty(str)) {
            tvDisasterTypeLabel.setHint("请选择");
        } else {
            tvDisasterTypeLabel.setText(str);
        }

        // 发生地点
        String locationAddr = String.valueOf(SharedPreferencesUtils.getParam(getActivity(), SharedpreferenceConts.MY_LOCATION_ADDRESS, "", "user_info"));
        String myLat = String.valueOf(SharedPreferencesUtils.getParam(getActivity(), SharedpreferenceConts.MY_LOCATION_LAT, "", "user_info"));
        String myLng = String.valueOf(SharedPreferencesUtils.getParam(getActivity(), SharedpreferenceConts.MY_LOCATION_LNG, "", "user_info"));
        tvDisasterHappenAddressLabel = (TextView) rootView.findViewById(R.id.tv_disaster_happen_address_label);
        str = String.valueOf(SharedPreferencesUtils.getParam(getActivity(), SharedpreferenceConts.REPORT_HAPPEN_ADDRESS, "", "share_date"));
        // Priority goes to the address chosen for the report, then the device address, then the
        // hint. For example, with no chosen address but a device address stored, the label shows
        // the device address and latDiaster and lngDiaster take MY_LOCATION_LAT and
        // MY_LOCATION_LNG. In the hint branch the coordinates keep their earlier values.
        if (StringUtil.isEmpty(str)) {
            if (StringUtil.isEmpty(locationAddr)) {
                tvDisasterHappenAddressLabel.setHint("请选择");
            } else {
                tvDisasterHappenAddressLabel.setText(locationAddr);
                latDiaster = myLat;
                lngDiaster = myLng;
            }
        } else {
            tvDisasterHappenAddressLabel.setText(str);
            latDiaster = String.valueOf(SharedPreferencesUtils.getParam(getActivity(), SharedpreferenceConts.REPORT_HAPPEN_ADDRESS_LAT, "", "share_date"));
            lngDiaster = String.valueOf(SharedPreferencesUtils.getParam(getActivity(), SharedpreferenceConts.REPORT_HAPPEN_ADDRESS_LNG, "", "share_date"));
        }

        // 救灾资源类型
        tvResourceTypeLabel = (TextView) rootView.findViewById(R.id.tv_type_resource_type_label);
        str = String.valueOf(SharedPreferencesUtils.getParam(getActivity(), SharedpreferenceConts.REPORT_RESOURCE_TYPE_NAME, "", "share_date"));
        if (StringUtil.isEmpty(str)) {
            tvResourceTypeLabel.setHint("请选择");
        } else {
            tvResourceTypeLabel.setText(str);
        }

        // 所在地点
        tvBelongLocationLabel = (TextView) rootView.findViewById(R.id.tv_belong_location_label);
        str = String.valueOf(SharedPreferencesUtils.getParam(getActivity(), SharedpreferenceConts.REPORT_BELONG_ADDRESS, "", "share_date"));
        // Same priority as the disaster address, but using the REPORT_BELONG_ADDRESS keys and
        // filling latRes and lngRes.
        if (StringUtil.isEmpty(str)) {
            if (StringUtil.isEmpty(locationAddr)) {
                tvBelongLocationLabel.setHint("请选择");
            } else {
                tvBelongLocationLabel.setText(locationAddr);
                latRes = myLat;
                lngRes = myLng;
            }
        } else {
            tvBelongLocationLabel.setText(str);
            latRes = String.valueOf(SharedPreferencesUtils.getParam(getActivity(), SharedpreferenceConts.REPORT_BELONG_ADDRESS_LAT, "", "share_date"));
            lngRes = String.valueOf(SharedPreferencesUtils.getParam(getActivity(), SharedpreferenceConts.REPORT_BELONG_ADDRESS_LNG, "", "share_date"));
        }

    }

    /**
     * 信息反馈，指令页区
     */
    private void initTitleContent() {
        // 指令标题
        selectCommandTitle = (RelativeLayout) rootView.findViewById(R.id.select_command_title);
        // The command is picked in another activity. No result is awaited here; the title is read
        // back from REPORT_COMMAND_NAME in onResume.
        selectCommandTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 界面跳转
                Intent intent = new Intent(getActivity(), SelectCommandActivity.class);
                startActivity(intent);
            }
        });

        // 指令内容
        etCommandContent = (EditText) rootView.findViewById(R.id.et_command_content);
        // The listener is given the EditText itself, so it works on the same field it watches.
        etCommandContent.addTextChangedListener(new MyTextChangeListener(getActivity(), etCommandContent, 500));// 监听输入字数
    }


    /**
     * 信息上报，添加图片区
     */
    private void initPicPicker() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
        // Four columns, vertical.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        // The listener is built with this fragment, so a picker result with
        // PicturePickerListener.REQUEST_CODE_CHOOSE comes back to onActivityResult below.
        PicturePickerListener picturePickerListener = new PicturePickerListener(this, selectList);
        adapter = new GridImageAdapter(getActivity(), picturePickerListener);
        adapter.setList(selectList);
        // Constants.maxSelectNum caps how many images the grid accepts.
        adapter.setSelectMax(Constants.maxSelectNum);
        recyclerView.setAdapter(adapter);
        // Preview opens on the tapped position within the current selectList.
        adapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                //外部预览图片
                PictureSelector.create(ReportInfoFragment.this).externalPicturePreview(position, selectList);
            }
        });
    }

    /**
     * 图片选择结果回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with the picker's request code is handled. A cancelled pick or any other
        // request leaves the current images unchanged.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case PicturePickerListener.REQUEST_CODE_CHOOSE:
                        // 图片选择结果回调
                        selectList = PictureSelector.obtainMultipleResult(data);
                        adapter.setList(selectList);
                        adapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

    }

    /**
     * 3种反馈类型
     */
    private void initReportType() {
        // The three cards are bound and their click handlers attached before the change listener.
        // Text entered in a hidden card stays in place and is still checked by isEmptyForm.
        radioGroupType = (RadioGroup) rootView.findViewById(R.id.radioGroup_type);  // 单选框
        // 初始化card ui
        llNormalFeedback = (RelativeLayout) rootView.findViewById(R.id.ll_normal_feedback_attachment);
        normalFeedbackAttachmentClick();
        llDangerDiaster = (LinearLayout) rootView.findViewById(R.id.ll_danger_disater);
        disasterTypeClick();
        happenTimeClick();
        happenLocationCilck();
        llreliefResource = (LinearLayout) rootView.findViewById(R.id.ll_relief_resource);
        resourceTypeClick();
        resourceNameClick();
        responsiblePersonClick();
        contactPhoneClick();
        resourceLocationClick();
        // The listener only switches which card is visible. The type code used at submit is read
        // from the button text through getFeedTypeId.
        radioGroupType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.rbtn_normal_feedback:
                        llNormalFeedback.setVisibility(View.VISIBLE);
                        llDangerDiaster.setVisibility(View.GONE);
                        llreliefResource.setVisibility(View.GONE);
                        break;
                    case R.id.rbtn_danger_diaster:
                        llDangerDiaster.setVisibility(View.VISIBLE);
                        llNormalFeedback.setVisibility(View.GONE);
                        llreliefResource.setVisibility(View.GONE);
                        break;
                    case R.id.rbtn_relief_resource:
                        llreliefResource.setVisibility(View.VISIBLE);
                        llNormalFeedback.setVisibility(View.GONE);
                        llDangerDiaster.setVisibility(View.GONE);
                        break;
                }
            }
        });
    }

    /**
     * 普通反馈样式，点击添加附件时提示联系管理员
     */
    private void normalFeedbackAttachmentClick() {
        // The attachment area of plain feedback does not add files; it only opens a notice whose
        // single button, labelled "取消", closes it.
        llNormalFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE);
                sweetAlertDialog.setTitleText("提示");
                sweetAlertDialog.setContentText("请联系管理员");
                sweetAlertDialog.setConfirmText("取消");
                sweetAlertDialog.show();
                // Setting the listener after show still works, because it only has to be in place
                // before the user taps.
                sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.cancel();
                    }
                });
            }
        });
    }

    /**
     * 危险灾情，点击灾情类型
     */
    private void disasterTypeClick() {
        llDisasterType = (LinearLayout) rootView.findViewById(R.id.ll_disaster_type);
        tvDisasterType = (TextView) rootView.findViewById(R.id.tv_disaster_type);
        // The picker page gets the card's own caption as "titleName", and the same page is opened
        // for resource types with a different caption. The chosen name is read back in onResume;
        // the chosen id is read from REPORT_DISASTER_TYPE_ID when the report is sent.
        llDisasterType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("titleName", tvDisasterType.getText().toString());
                intent.setClass(getActivity(), DisasterOrResourceTypeActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 危险灾情，点击发生时间
     */
    private void happenTimeClick() {
        llHappenTime = (LinearLayout) rootView.findViewById(R.id.ll_happen_time);
        tvHappenTimeLabel = (TextView) rootView.findViewById(R.id.tv_happen_time_label);
        // The dialog starts from the value stored under REPORT_HAPPEN_TIME. On confirm it writes
        // the static IosInputDialog.inputContents to preferences and to the label, with "请填写"
        // passed as the fallback text. This is why the send step and isEmptyForm compare the label
        // with "请填写". The report sends the label text, not the stored value.
        llHappenTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tv = (TextView) rootView.findViewById(R.id.tv_happen_time);
                final IosInputDialog iosInputDialog = IosDialogUtil.getInputDialog(
                        tv.getText().toString(),
                        SharedPreferencesUtils.getParam(getActivity(), SharedpreferenceConts.REPORT_HAPPEN_TIME, "", "share_date").toString(),
                        60,
                        "请填写" + tv.getText().toString(),
                        new OnButtonListener() {
                            @Override
                            public void onComfirmClick(Object value) {
                                // 更新本地存储
                                SharedPreferencesUtils.setParam(getActivity(), SharedpreferenceConts.REPORT_HAPPEN_TIME, IosInputDialog.inputContents, "share_date");
                                ViewUtil.setText(tvHappenTimeLabel, IosInputDialog.inputContents, "请填写");
                            }

                            @Override
                            public void onCanceClick() {

                            }
                        }
                );
                // The dialog is shown through the host activity's support fragment manager with an
                // empty tag, so getActivity() must not be null when the row is tapped.
                iosInputDialog.show(getActivity().getSupportFragmentManager(), "");
            }
        });
    }

    /**
     * 危险灾情，点击发生地点
     */
    private void happenLocationCilck() {
        rlDisasterLocationOption = (RelativeLayout) rootView.findViewById(R.id.rl_disaster_location_option);
        rlDisasterLocationOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 进入地址选择页
                Intent intent = new Intent();
                // The "locationType" extra tells the two address pickers apart ("disaster" here,
                // "resource" for the belong location). The address shown is read back in onResume
                // from REPORT_HAPPEN_ADDRESS and its coordinate keys.
                intent.putExtra("locationType", "disaster");
                intent.setClass(getActivity(), PoiKeywordSearchActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 救灾资源，资源类型点击
     */
    private void resourceTypeClick() {
        llResourceType = (LinearLayout) rootView.findViewById(R.id.ll_resource_type);
        tvResourceType = (TextView) rootView.findViewById(R.id.tv_resource_type);
        // Opens the same type picker as disasterTypeClick with this card's caption. The result is
        // read in onResume from REPORT_RESOURCE_TYPE_NAME, and the id from REPORT_RESOURCE_TYPE_ID
        // when the report is sent.
        llResourceType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("titleName", tvResourceType.getText().toString());
                intent.setClass(getActivity(), DisasterOrResourceTypeActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 救灾资源，资源名称
     */
    private void resourceNameClick() {
        llResourceName = (LinearLayout) rootView.findViewById(R.id.ll_resource_name);
        tvResourceNameLabel = (TextView) rootView.findViewById(R.id.tv_resource_name_label);
        // Works like the happen-time dialog but uses REPORT_RESOURCE_NAME. An empty resource name
        // blocks a resource submit.
        llResourceName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tv = (TextView) rootView.findViewById(R.id.tv_resource_name);
                final IosInputDialog iosInputDialog = IosDialogUtil.getInputDialog(
                        tv.getText().toString(),
                        SharedPreferencesUtils.getParam(getActivity(), SharedpreferenceConts.REPORT_RESOURCE_NAME, "", "share_date").toString(),
                        40,
                        "请填写" + tv.getText().toString(),
                        new OnButtonListener() {
                            @Override
                            public void onComfirmClick(Object value) {
                                // 更新本地存储
                                SharedPreferencesUtils.setParam(getActivity(), SharedpreferenceConts.REPORT_RESOURCE_NAME, IosInputDialog.inputContents, "share_date");
                                ViewUtil.setText(tvResourceNameLabel, IosInputDialog.inputContents, "请填写");
                            }

                            @Override
                            public void onCanceClick() {

                            }
                        }
                );
                iosInputDialog.show(getActivity().getSupportFragmentManager(), "");
            }
        });
    }

    /**
     * 救灾资源，责任人
     */
    private void responsiblePersonClick() {
        llResponsiblePerson = (LinearLayout) rootView.findViewById(R.id.ll_responsible_person);
        tvResponsiblePersonLabel = (TextView) rootView.findViewById(R.id.tv_responsible_person_label);
        // Same dialog flow, kept under REPORT_RESPONSIBILITY_PERSON. This field is optional at
        // submit but counts in isEmptyForm.
        llResponsiblePerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tv = (TextView) rootView.findViewById(R.id.tv_responsible_person);
                final IosInputDialog iosInputDialog = IosDialogUtil.getInputDialog(
                        tv.getText().toString(),
                        SharedPreferencesUtils.getParam(getActivity(), SharedpreferenceConts.REPORT_RESPONSIBILITY_PERSON, "", "share_date").toString(),
                        20,
                        "请填写" + tv.getText().toString(),
                        new OnButtonListener() {
                            @Override
                            public void onComfirmClick(Object value) {
                                // 更新本地存储
                                SharedPreferencesUtils.setParam(getActivity(), SharedpreferenceConts.REPORT_RESPONSIBILITY_PERSON, IosInputDialog.inputContents, "share_date");
                                ViewUtil.setText(tvResponsiblePersonLabel, IosInputDialog.inputContents, "请填写");
                            }

                            @Override
                            public void onCanceClick() {

                            }
                        }
                );
                iosInputDialog.show(getActivity().getSupportFragmentManager(), "");
            }
        });
    }

    /**
     * 救灾资源，联系电话
     */
    private void contactPhoneClick() {
        llContactPhone = (LinearLayout) rootView.findViewById(R.id.ll_contact_phone);
        tvContactPhoneLabel = (TextView) rootView.findViewById(R.id.tv_contact_phone_label);
        // Same dialog flow, kept under REPORT_CONTACT_PHONE. It is not checked at submit.
        llContactPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tv = (TextView) rootView.findViewById(R.id.tv_contact_phone);
                final IosInputDialog iosInputDialog = IosDialogUtil.getInputDialog(
                        tv.getText().toString(),
                        SharedPreferencesUtils.getParam(getActivity(), SharedpreferenceConts.REPORT_CONTACT_PHONE, "", "share_date").toString(),
                        22,
                        "请填写" + tv.getText().toString(),
                        new OnButtonListener() {
                            @Override
                            public void onComfirmClick(Object value) {
                                // 更新本地存储
                                SharedPreferencesUtils.setParam(getActivity(), SharedpreferenceConts.REPORT_CONTACT_PHONE, IosInputDialog.inputContents, "share_date");
                                ViewUtil.setText(tvContactPhoneLabel, IosInputDialog.inputContents, "请填写");
                            }

                            @Override
                            public void onCanceClick() {

                            }
                        }
                );
                iosInputDialog.show(getActivity().getSupportFragmentManager(), "");
            }
        });
    }

    /**
     * 救灾资源，所在地点
     */
    private void resourceLocationClick() {
        rlResourceLocationOption = (RelativeLayout) rootView.findViewById(R.id.rl_resource_location_option);
        // Opens the address search with "resource", so the chosen place fills the belong address
        // and latRes and lngRes on the next resume.
        rlResourceLocationOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 进入地址选择页
                Intent i = new Intent();
                i.putExtra("locationType", "resource");
                i.setClass(getActivity(), PoiKeywordSearchActivity.class);
                startActivity(i);
            }
        });
    }

    /**
     * 提交上报信息
     */
    private void commitClick() {
        btnCommit = (Button) rootView.findViewById(R.id.btn_commit);
        // A submit only starts the chain: it shows the progress alert and requests a feedback id
        // with the handler. The upload and the send follow through handler messages.
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 判断网络状态
                if (!NetWorkUtilx.isNetworkAvailable(getActivity())) {
                    ToastUtil.show(getActivity(), "暂无网络,请开启并确认连接网络！");
                } else {
                    // 判断表单为空，顺便取值
                    String title = tvCommandTitle.getText().toString(); // 指令标题
                    String content = etCommandContent.getText().toString(); // 指令内容
                    String disasterType = tvDisasterTypeLabel.getText().toString();// 灾情类型
                    String disasterHappenLocation = tvDisasterHappenAddressLabel.getText().toString();// 危险灾情，发生地点
                    String resourceType = tvResourceTypeLabel.getText().toString(); // 资源类型
                    String resourceName = tvResourceNameLabel.getText().toString(); // 资源名称
                    String belongLocation = tvBelongLocationLabel.getText().toString(); // 资源所在地点
                    // A type code of 0 matches no case, so nothing happens and no message is
                    // shown.
                    int type = getFeedTypeId();
                    switch (type) {
                        case 1:
                            // Plain feedback needs only a command title and content. The feedback
                            // id request has to come first because both the image upload and the
                            // send step read FEEDBACK_ID_INIT.
                            if (StringUtil.isEmpty(title) || StringUtil.isEmpty(content)) {
                                commonCondition();
                            } else {
                                // 跳转等待框
                                MyProgressAlert.show(getActivity(), handler);
                                // 发送信息中会用到FeedbackId，首先进行id初始化，再进行信息提交
                                FeedBackInitService.getId(getActivity(), handler);
                            }
                            break;
                        case 2:
                            // commonCondition reports at most one missing common field, and then
                            // the first missing disaster field is reported too. For example, with
                            // content and disaster type both empty, two toasts appear: "请填写指令内容"
                            // and then "请选择灾情类型".
                            if (StringUtil.isEmpty(title) || StringUtil.isEmpty(content) || StringUtil.isEmpty(disasterType) || StringUtil.isEmpty(disasterHappenLocation)) {
                                commonCondition();
                                if (StringUtil.isEmpty(disasterType)) {
                                    Toast.makeText(getActivity(), "请选择灾情类型", Toast.LENGTH_SHORT).show();
                                } else if (StringUtil.isEmpty(disasterHappenLocation)) {
                                    Toast.makeText(getActivity(), "请选择发生地点", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // 跳转等待框
                                MyProgressAlert.show(getActivity(), handler);
                                // 发送信息中会用到FeedbackId，首先进行id初始化，再进行信息提交
                                FeedBackInitService.getId(getActivity(), handler);
                            }
                            break;
                        case 3:
                            // The same pattern, with three resource fields checked in order.
                            // Responsible person and phone are not required.
                            if (StringUtil.isEmpty(title) || StringUtil.isEmpty(content) || StringUtil.isEmpty(resourceType) || StringUtil.isEmpty(resourceName) || StringUtil.isEmpty(belongLocation)) {
                                commonCondition();
                                if (StringUtil.isEmpty(resourceType)) {
                                    Toast.makeText(getActivity(), "请选择资源类型", Toast.LENGTH_SHORT).show();
                                } else if (StringUtil.isEmpty(resourceName)) {
                                    Toast.makeText(getActivity(), "请填写资源名称", Toast.LENGTH_SHORT).show();
                                } else if (StringUtil.isEmpty(belongLocation)) {
                                    Toast.makeText(getActivity(), "请选择所在地点", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // 跳转等待框
                                MyProgressAlert.show(getActivity(), handler);
                                // 发送信息中会用到FeedbackId，首先进行id初始化，再进行信息提交
                                FeedBackInitService.getId(getActivity(), handler);
                            }
                            break;
                    }
                }
            }
        });
    }

    /**
     * 指令提交通用判空
     */
    private void commonCondition() {
        // Title is checked before content, so at most one toast shows, for the first missing
        // field.
        if (StringUtil.isEmpty(tvCommandTitle.getText().toString())) {
            Toast.makeText(getActivity(), "请选择指令标题", Toast.LENGTH_SHORT).show();
        } else if (StringUtil.isEmpty(etCommandContent.getText().toString())) {
            Toast.makeText(getActivity(), "请填写指令内容", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 该表单界面是否为空
     *
     * @return true表单内容为空
     */
    public boolean isEmptyForm() {
        // 判断表单为空，顺便取值
        String title = tvCommandTitle.getText().toString(); // 指令标题
        // Returns true only when every listed field is empty, the image grid count is at most one,
        // and the happen-time label reads exactly "请填写". An empty happen-time string therefore
        // makes the result false. The disaster address and belong address are not checked.
        String content = etCommandContent.getText().toString(); // 指令内容
        int itemCount = adapter.getItemCount(); // 图片个数
        String disasterType = tvDisasterTypeLabel.getText().toString();// 灾情类型
        String disasterHappenTime = tvHappenTimeLabel.getText().toString();//灾情发生时间
        String resourceType = tvResourceTypeLabel.getText().toString(); // 资源类型
        String resourceName = tvResourceNameLabel.getText().toString(); // 资源名称
        String responsiblePerson = tvResponsiblePersonLabel.getText().toString(); // 责任人
        String contactPhone = tvContactPhoneLabel.getText().toString(); // 联系电话
        // 发生时间为提示文字"请填写"时视为空
        if (StringUtil.isEmpty(title) && StringUtil.isEmpty(content) && itemCount <= 1
                && StringUtil.isEmpty(disasterType) && disasterHappenTime.equals("请填写")
                && StringUtil.isEmpty(resourceType) && StringUtil.isEmpty(resourceName)
                && StringUtil.isEmpty(responsiblePerson) && StringUtil.isEmpty(contactPhone)) {
            return true;
        }
        return false;
    }
}
