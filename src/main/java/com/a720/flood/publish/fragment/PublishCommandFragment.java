/*
 * Builds and submits a command form: title and body text, images picked into a four-column grid,
 * attachments, an owning event and a list of receivers. Attachment, event and receiver choices are
 * made in other screens and read back from shared preferences on every resume, so the form shows
 * whatever is stored when it comes back to the front. Submitting checks the form, shows a progress
 * alert and requests a command id. From then on a single Handler moves the work forward by message
 * code: it uploads the grid's files when there are any, then commits the command with the stored
 * ids.
 */
package com.a720.flood.publish.fragment;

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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.a720.flood.R;
import com.a720.flood.adapter.GridImageAdapter;
import com.a720.flood.comm.Constants;
import com.a720.flood.comm.FullyGridLayoutManager;
import com.a720.flood.comm.PicturePickerListener;
import com.a720.flood.comm.PublishReportSuccessActivity;
import com.a720.flood.comm.SharedpreferenceConts;
import com.a720.flood.comm.UrlParamConts;
import com.a720.flood.comm.upload.FileService;
import com.a720.flood.comm.widget.MyProgressAlert;
import com.a720.flood.event.SelectEventActivity;
import com.a720.flood.publish.activity.PublishAddAttachmentActivity;
import com.a720.flood.publish.receiver.activity.CmdReceiverOneActivity;
import com.a720.flood.publish.receiver.entity.CmdReceiverChildModel;
import com.a720.flood.publish.server.PublishCmdInitService;
import com.a720.flood.publish.server.PublishCommandService;
import com.a720.flood.utils.DensityUtil;
import com.a720.flood.utils.NetWorkUtilx;
import com.a720.flood.utils.SharedPreferencesUtils;
import com.a720.flood.utils.StringUtil;
import com.a720.flood.utils.ToastUtil;
import com.a720.picture.lib.PictureSelector;
import com.a720.picture.lib.entity.LocalMedia;
import com.a720.picture.lib.tools.DebugUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The views and fields that initSP assigns (etCmdTitle, fileSet and the two labels) stay null
 * until the first onResume, so isEmptyForm and the Handler's commit step need the fragment to have
 * resumed at least once.
 */
public class PublishCommandFragment extends Fragment {
    private static final String TAG
            = PublishCommandFragment.class.getSimpleName();

    private View rootView;
    /**
     * Carries every step of the submit chain; it is created in onCreateView with no Looper
     * argument, so it is bound to that thread, the UI thread, and its cases may touch views.
     */
    private Handler handler;
    private Button btnCommit;
    //标题
    private EditText etCmdTitle;
    //指令正文
    private EditText etCmdContent;
    //文件列表
    private Set<String> fileSet;
    //所属事件
    private TextView tvBelongEventLabel;
    //指令接收者
    private TextView tvCmdReceiverLabel;
    //图片选择器
    private RecyclerView recyclerView;
    private GridImageAdapter adapter;
    /**
     * Images chosen in the picker; onActivityResult replaces this reference with a new list, and
     * the preview click reads the field each time, so it always sees the latest list.
     */
    private List<LocalMedia> selectList = new ArrayList<>();
    /**
     * Upper bound on picked images, handed to the grid adapter through setSelectMax.
     */
    private int maxSelectNum = Constants.maxSelectNum;
    //用户ID
    private String userIdStr = "";
    //附件ID
    private String attachmentIdStr = "";

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated only once and the same tree is returned on later calls, while the
        // Handler and click listeners below are set up again on each call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_publish_command, container, false);
        }
        //网络判断
        if (!NetWorkUtilx.isNetworkAvailable(getActivity())) {
            // Only a warning: the form is still built without a network, and the commit button
            // checks the network again before sending anything.
            ToastUtil.show(getActivity(), "暂无网络,请开启并确认连接网络！");
        }

        // The Handler and the grid adapter are created here, before any click can start the submit
        // chain; the Handler's upload step reads the adapter's files.
        initHandler();
        initPicPicker();
        addAttachmentClick();
        commandReceiverClick();
        initBelongEvent();
        publishClick();
        return rootView;
    }

    @Override
    public void onResume() {
        // Every return to this fragment re-reads the stored attachment, event and receiver
        // choices, because the screens that pick them are started without a result.
        super.onResume();
        //初始化共享文件
        initSP();
    }

    //初始化共享文件
    private void initSP() {
        //标题
        etCmdTitle = (EditText) rootView.findViewById(R.id.et_command_title);
        //正文
        etCmdContent = (EditText) rootView.findViewById(R.id.et_command_content);
        //附件
        Set<Integer> setIn = new HashSet<>();
        // The stored attachment ids are read as a Set, with an empty set as the default, and
        // turned into text with toString, which gives a form like "[12, 7]".
        attachmentIdStr = SharedPreferencesUtils.getParam(getActivity(),
                SharedpreferenceConts.PUBLISH_ADD_ATTACHMENT_ID, setIn, "file_name_doc_id").toString();
        //格式化附件ID
        if (attachmentIdStr.indexOf("[") != -1) {
            // Brackets and spaces are removed to get a comma list for the commit request: "[12,
            // 7]" becomes "12,7", and an empty set's "[]" becomes an empty string.
            attachmentIdStr = attachmentIdStr.replace("[", "");
        }
        if (attachmentIdStr.indexOf("]") != -1) {
            attachmentIdStr = attachmentIdStr.replace("]", "");
        }
        if (attachmentIdStr.indexOf(" ") != -1) {
            attachmentIdStr = attachmentIdStr.replace(" ", "");
        }
        // The new set only serves as the default passed to getParam; the stored name set replaces
        // it.
        fileSet = new HashSet<>();
        fileSet = (Set<String>) SharedPreferencesUtils.getParam(getActivity(),
                SharedpreferenceConts.PUBLISH_ADD_ATTACHMENT_NAME, fileSet, "file_name_doc_name");
        View viewLine = rootView.findViewById(R.id.view_line_attachments);
        // With at least one stored name, the divider shows and the list is rebuilt from the names
        // in the set's iteration order.
        if (fileSet != null && fileSet.size() > 0) {
            //展示出数据
            viewLine.setVisibility(View.VISIBLE);
            String[] fileName = fileSet.toArray(new String[fileSet.size()]);
            initAttachments(fileName);
        } else {
            //隐藏
            viewLine.setVisibility(View.GONE);
        }
        //所属事件
        tvBelongEventLabel = (TextView) rootView.findViewById(R.id.tv_belong_event_label);
        String eventNameStr = String.valueOf(SharedPreferencesUtils.
                getParam(getActivity(), SharedpreferenceConts.PUBLISH_EVENT_NAME, "", "share_date"));
        // "请选择" is both the prompt and the marker that no event is chosen; the publish check and
        // isEmptyForm compare the label text against it.
        if (StringUtil.isEmpty(eventNameStr)) {
            tvBelongEventLabel.setText("请选择");
        } else {
            tvBelongEventLabel.setText(eventNameStr);
        }
        //指令接收者
        SharedPreferencesUtils sharedPreferencesUtils
                = new SharedPreferencesUtils(getActivity(), "share_data_list");
        List<CmdReceiverChildModel> dataList = sharedPreferencesUtils
                .getDataList(SharedpreferenceConts.PUBLISH_ADD_CMD_RECEIVER_USERS);
        // Reset first, because onResume runs this on every return and the ids would otherwise pile
        // up.
        userIdStr = "";
        for (int i = 0; i < dataList.size(); i++) {
            Gson gson = new Gson();
            // Each element goes through a Gson round trip to become a CmdReceiverChildModel before
            // its id is read.
            String toJson = gson.toJson(dataList.get(i));
            CmdReceiverChildModel user = gson.fromJson(toJson, new TypeToken<CmdReceiverChildModel>() {
            }.getType());
            // Ids are joined with commas and no trailing comma: ids 5, 9 and 14 give "5,9,14", and
            // an empty list leaves the string empty.
            if (i == dataList.size() - 1) {
                userIdStr += user.getId();
            } else {
                userIdStr += user.getId() + ",";
            }
        }

        tvCmdReceiverLabel = (TextView) rootView.findViewById(R.id.tv_cmd_receiver_label);
        if (dataList.size() > 0 && dataList != null) {
            // The label shows only the count, e.g. 3 receivers give "3人"; the ids themselves stay
            // in userIdStr for the commit.
            tvCmdReceiverLabel.setText(dataList.size() + "人");
        } else {
            tvCmdReceiverLabel.setText("请选择");
        }

    }


    //初始化handler
    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // An answer that comes after the page was left has no activity to show it in.
                if (getActivity() == null) {
                    return;
                }
                switch (msg.what) {
                    // Last step: the command was committed, so the progress alert closes and the
                    // success screen opens, with the "fromAty" extra set to "publish".
                    case 100:
                        //提交成功
                        MyProgressAlert.cancel();

                        //跳转提交成功
                        Intent intent = new Intent();
                        intent.putExtra("fromAty", "publish");
                        intent.setClass(getActivity(), PublishReportSuccessActivity.class);
                        startActivity(intent);
                        break;
                    // Request failure; handled the same way as 104.
                    case 101:
                        MyProgressAlert.cancel();
                        Toast.makeText(getActivity(), "网络异常，请稍后", Toast.LENGTH_SHORT).show();
                        break;
                    case 105:
                        // Reads back the command id saved under PUBLISH_ID_INIT. The default 0
                        // means none was stored, and in that case this step sends nothing further.
                        int cmdId = (int) SharedPreferencesUtils.getParam(getActivity(),
                                SharedpreferenceConts.PUBLISH_ID_INIT, 0, "share_date");
                        if (cmdId > 0) {
                            // Images go up first when the grid holds files, and the upload is
                            // given this Handler too; otherwise the chain goes straight to the
                            // commit step by posting 103 to itself.
                            if (adapter.getFiles() != null && adapter.getFiles().size() > 0) {
                                FileService.upload(getActivity(), handler,
                                        String.valueOf(SharedPreferencesUtils.getParam(getActivity(), SharedpreferenceConts.TOKEN_KEY, "", "user_info")),
                                        cmdId,
                                        UrlParamConts.METHOD_IMAGE_MODEL_NAME_CMD,
                                        adapter.getFiles());
                            } else {
                                handler.sendEmptyMessage(103);
                            }
                        }
                        break;
                    // Commit step: title and body are read from the fields at this moment, so
                    // edits made during an upload are sent. The event id defaults to 0, and the
                    // receiver and attachment ids are the comma lists built in initSP.
                    case 103:
                        //提交指令
                        PublishCommandService.commit(getActivity(), handler,
                                String.valueOf(SharedPreferencesUtils.getParam(getActivity(), SharedpreferenceConts.TOKEN_KEY, "", "user_info")),
                                (int) SharedPreferencesUtils.getParam(getActivity(), SharedpreferenceConts.PUBLISH_ID_INIT, 0, "share_date"),
                                etCmdTitle.getText().toString(),
                                etCmdContent.getText().toString(),
                                (int) SharedPreferencesUtils.getParam(getActivity(), SharedpreferenceConts.PUBLISH_EVENT_ID, 0, "share_date"),
                                userIdStr,
                                attachmentIdStr);
                        break;
                    case 104:
                        MyProgressAlert.cancel();
                        Toast.makeText(getActivity(), "网络异常，请稍后", Toast.LENGTH_SHORT).show();
                        break;
                    // Timeout: the same cleanup as the failure codes, plus a log line.
                    case 107:
                        //超时
                        MyProgressAlert.cancel();//取消请求的提示框
                        Log.i(Constants.TAG, "请求超时");
                        Toast.makeText(getActivity(), "请求超时", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    //初始化照片选择器
    private void initPicPicker() {
        //图片列表初始化
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
        FullyGridLayoutManager manager = new FullyGridLayoutManager(getActivity(),
                4, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);

        // The listener gets this fragment and the starting list; onActivityResult matches its
        // REQUEST_CODE_CHOOSE when the picker returns.
        PicturePickerListener picturePickerListener = new PicturePickerListener(this, selectList);
        adapter = new GridImageAdapter(getActivity(), picturePickerListener);

        adapter.setList(selectList);
        adapter.setSelectMax(maxSelectNum);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Tapping a thumbnail previews the current selection, starting at that position.
                PictureSelector.create(PublishCommandFragment.this).externalPicturePreview(position, selectList);
            }
        });
    }

    //初始化附件列表
    private void initAttachments(String[] fileName) {

        ListView listview = (ListView) rootView.findViewById(R.id.lv_attachment);
        // Copied into an ArrayList because Arrays.asList is fixed-size and the adapter keeps this
        // list as its data.
        List<String> stringList = new ArrayList<>(Arrays.asList(fileName));
        ArrayAdapter arrayAdapter = new ArrayAdapter<>(getActivity(),
                R.layout.item_attachment, stringList);
        listview.setAdapter(arrayAdapter);
        arrayAdapter.notifyDataSetChanged();

        // The height is only recomputed from the rows when the list has at least one row.
        if (listview.getCount() > 0) {
            DensityUtil.setListViewHeightBasedOnChildren(listview);
        }


    }

    //添加附件点击
    private void addAttachmentClick() {
        LinearLayout llAttachment = (LinearLayout) rootView.findViewById(R.id.ll_attachment);
        llAttachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opened without a result; the chosen attachments are picked up from preferences
                // in onResume.
                Intent intent = new Intent();
                intent.setClass(getActivity(), PublishAddAttachmentActivity.class);
                startActivity(intent);
            }
        });
    }

    //初始化所属事件
    private void initBelongEvent() {
        LinearLayout llBelongEvent = (LinearLayout) rootView.findViewById(R.id.ll_belong_event);
        llBelongEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with attachments, the chosen event comes back through preferences on resume.
                Intent intent = new Intent(getActivity(), SelectEventActivity.class);
                startActivity(intent);
            }
        });
    }

    //指令接收者点击
    private void commandReceiverClick() {
        RelativeLayout rlCmdReceiver = (RelativeLayout) rootView.findViewById(R.id.rl_command_receiver);
        rlCmdReceiver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The receiver choice is likewise read back in onResume.
                Intent intent = new Intent(getActivity(), CmdReceiverOneActivity.class);
                startActivity(intent);
            }
        });
    }

    //提交按钮
    private void publishClick() {
        btnCommit = (Button) rootView.findViewById(R.id.btn_commit);
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //网络判断
                if (!NetWorkUtilx.isNetworkAvailable(getActivity())) {
                    ToastUtil.show(getActivity(), "暂无网络,请开启并确认连接网络！");
                } else {
                    //验证提交参数
                    final String titleStr = etCmdTitle.getText().toString();
                    final String contentStr = etCmdContent.getText().toString();
                    final String belongEventLabelStr = tvBelongEventLabel.getText().toString();
                    final String cmdReceiverLabelStr = tvCmdReceiverLabel.getText().toString();

                    // Every required field is checked, but only the first missing one is reported,
                    // in the order title, body, event, receiver. Event and receiver count as
                    // missing while their labels still read "请选择". When all are present, the
                    // progress alert is shown with the Handler, and the command id request starts
                    // the chain that the Handler continues.
                    if (StringUtil.isEmpty(titleStr) || StringUtil.isEmpty(contentStr)
                            || belongEventLabelStr.equals("请选择") || cmdReceiverLabelStr.equals("请选择")) {
                        if (StringUtil.isEmpty(titleStr)) {
                            Toast.makeText(getActivity(), "请输入指令标题", Toast.LENGTH_SHORT).show();
                        } else if (StringUtil.isEmpty(contentStr)) {
                            Toast.makeText(getActivity(), "请输入指令内容", Toast.LENGTH_SHORT).show();
                        } else if (belongEventLabelStr.equals("请选择")) {
                            Toast.makeText(getActivity(), "请选择所属事件", Toast.LENGTH_SHORT).show();
                        } else if (cmdReceiverLabelStr.equals("请选择")) {
                            Toast.makeText(getActivity(), "请选择指令接收者", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        //网络加载框
                        MyProgressAlert.show(getActivity(), handler);

                        //指令提交接口
                        //1，获取cmd_id(初始化)
                        PublishCmdInitService.getCmdId(getActivity(), handler,
                                String.valueOf(SharedPreferencesUtils.getParam(getActivity(),
                                        SharedpreferenceConts.TOKEN_KEY, "", "user_info")));
                    }


                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the picker request is handled; cancellations and other codes leave
        // the selection as it was.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case PicturePickerListener.REQUEST_CODE_CHOOSE:
                        // 图片、视频、音频选择结果回调
                        selectList = PictureSelector.obtainMultipleResult(data);
                        adapter.setList(selectList);
                        adapter.notifyDataSetChanged();
                        DebugUtil.i(TAG, "onActivityResult:" + selectList.size());
                        break;
                }
                break;

        }
    }

    //判断表单内容是否为空
    public boolean isEmptyForm() {
        // These reads assume onResume has already run, so that the fields are set.
        String titleStr = etCmdTitle.getText().toString();
        String contentStr = etCmdContent.getText().toString();
        // An adapter count of one still counts as empty, while any stored attachment name makes
        // the form non-empty.
        int pickerImgCount = adapter.getItemCount();
        int attachmetnCount = fileSet.size();
        String belongEventLabelStr = tvBelongEventLabel.getText().toString();
        String cmdReceiverLabelStr = tvCmdReceiverLabel.getText().toString();

        boolean isEmptyForm = false;
        // The form counts as empty only when all six checks hold: no title, no body, at most one
        // grid item, no attachments and both labels still on the prompt. One filled field is
        // enough to return false.
        if (StringUtil.isEmpty(titleStr) && StringUtil.isEmpty(contentStr)
                && pickerImgCount <= 1 && attachmetnCount <= 0
                && belongEventLabelStr.equals("请选择")
                && cmdReceiverLabelStr.equals("请选择")) {
            //表单为空
            isEmptyForm = true;
        }
        return isEmptyForm;
    }

}
