/*
 * Lets the user narrow receivers by department type and user type, shown as two sets of selectable
 * tags. onCreate asks FilterReceiverService for both type lists, passing the stored token and a
 * Handler. When the handler gets code 100, it builds a tag adapter for each list from the
 * service's static fields and re-selects the tag positions saved in shared preferences.
 * finishClick turns the selected positions into dict values, saves the positions for the next
 * visit, and returns them to the caller with result code 112.
 */
package com.a720.flood.publish.receiver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.a720.flood.R;
import com.a720.flood.comm.Constants;
import com.a720.flood.comm.SharedpreferenceConts;
import com.a720.flood.comm.widget.MyProgressAlert;
import com.a720.flood.publish.receiver.entity.DepartmentUserType;
import com.a720.flood.publish.receiver.server.FilterReceiverService;
import com.a720.flood.utils.SharedPreferencesUtils;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class FilterReceiverActivity extends AppCompatActivity {

    private TagFlowLayout tflDepartment;
    private TagFlowLayout tflUser;
    /**
     * Hold the same lists the adapters were built from, so finishClick can map selected positions
     * back to entries; they stay null until the handler receives code 100.
     */
    private List<DepartmentUserType> mDepartmentTypes;
    private List<DepartmentUserType> mUserTypes;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receiver_filter);

        tflDepartment = (TagFlowLayout)findViewById(R.id.id_flowlayout_department);
        tflUser = (TagFlowLayout)findViewById(R.id.id_flowlayout_identity);
        // Two dictionary keys are passed to the request; the reply is read back in the handler
        // from the service's static lists, not from the message.
        List<String> keys = new ArrayList<String>();
        keys.add("departmentType");
        keys.add("userType");
        // The token comes from the "user_info" preferences under TOKEN_KEY with an empty-string
        // default, and String.valueOf turns the returned object into the string the request takes.
        FilterReceiverService.getDeparmentUserTypes(this, initHandler(), String.valueOf(SharedPreferencesUtils.getParam(this, SharedpreferenceConts.TOKEN_KEY, "", "user_info")), keys);

    }

    /**
     * Builds the Handler that receives the request's result codes. Code 100 fills both tag
     * layouts, while 101 and 107 report a network error or a timeout with a toast. Every handled
     * code dismisses the progress alert, and any other code is ignored.
     */
    private Handler initHandler() {
        // Created without a Looper argument, so it is bound to the thread calling initHandler,
        // here the main thread from onCreate, which lets handleMessage touch the views.
        Handler handler =new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 100:
                        // One inflater serves both adapters; it is final so the anonymous getView
                        // methods can capture it.
                        final LayoutInflater mInflater;
                        mInflater = LayoutInflater.from(FilterReceiverActivity.this);

                        // Keeping the list in a field ties the adapter's positions to finishClick:
                        // tag position i is entry i of mDepartmentTypes.
                        mDepartmentTypes = FilterReceiverService.departmentTypes;
                        TagAdapter<DepartmentUserType> tagDepAdapter = new TagAdapter<DepartmentUserType>(mDepartmentTypes)
                        {
                            @Override
                            public View getView(FlowLayout parent, int position, DepartmentUserType departmentTypes)
                            {
                                // Inflated against the layout but not attached (false), so the tag
                                // gets matching layout params and the flow layout adds it itself.
                                TextView tv = (TextView) mInflater.inflate(R.layout.tv_tag_receiver, tflDepartment, false);
                                tv.setText(departmentTypes.getName());
                                return tv;
                            }
                        };
                        tflDepartment.setAdapter(tagDepAdapter);
                        Set<Integer> departmentIndexSet = new HashSet<Integer>();
                        // Restores the department positions that finishClick saved under
                        // "department_index" in the "receiver_department" store. An empty HashSet
                        // is the default, and only a non-empty result re-selects tags.
                        Set<Integer> departmentIndexSet1 = (Set<Integer>)SharedPreferencesUtils.getParam(FilterReceiverActivity.this, "department_index", departmentIndexSet, "receiver_department");
                        if (departmentIndexSet1.size() > 0) {
                            initTagStatus(tagDepAdapter, departmentIndexSet1);
                        }


                        mUserTypes = FilterReceiverService.userTypes;
                        TagAdapter<DepartmentUserType> tagUserAdapter = new TagAdapter<DepartmentUserType>(mUserTypes)
                        {
                            @Override
                            public View getView(FlowLayout parent, int position, DepartmentUserType userTypes)
                            {
                                TextView tv = (TextView) mInflater.inflate(R.layout.tv_tag_receiver, tflUser, false);
                                tv.setText(userTypes.getName());
                                return tv;
                            }
                        };
                        tflUser.setAdapter(tagUserAdapter);
                        Set<Integer> userIndexSet = new HashSet<Integer>();
                        // Same restore for user types, under "user_index" in the
                        // "reciever_identity" store.
                        Set<Integer> userIndexSet1 = (Set<Integer>)SharedPreferencesUtils.getParam(FilterReceiverActivity.this, "user_index", userIndexSet, "reciever_identity");
                        if (userIndexSet1.size() > 0) {
                            initTagStatus(tagUserAdapter, userIndexSet1);
                        }
                        MyProgressAlert.cancel();
                        break;
                    case 101:
                        MyProgressAlert.cancel();
                        // The toast reads roughly "network error, please try later".
                        Toast.makeText(FilterReceiverActivity.this, "网络异常，请稍后", Toast.LENGTH_SHORT).show();
                        break;
                    case 107:
                        MyProgressAlert.cancel();
                        // A timeout is also logged under Constants.TAG before the toast.
                        Log.i(Constants.TAG, "请求超时");
                        Toast.makeText(FilterReceiverActivity.this, "请求超时", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
        return handler;
    }

    /**
     * Closes without calling setResult, so the caller gets the default canceled result and no
     * filter data.
     */
    public void backBtnClick(View view) {
        this.finish();
    }

    /**
     * Builds the filter result and always returns code 112. With no tag selected in either layout,
     * both stores are cleared and the intent carries no extras, meaning no filter. Otherwise both
     * string lists go into the bundle, even if one is empty. For example, with department tags 0
     * and 2 selected and no user tag, departmentTypes holds the dict values of entries 0 and 2,
     * "department_index" saves {0, 2}, userTypes is empty and the identity store is cleared.
     */
    public void finishClick(View view) {
        Intent intent = new Intent();
        if (tflDepartment.getSelectedList().size() <= 0 &&
                tflUser.getSelectedList().size() <= 0) {
            SharedPreferencesUtils.clear(this, "receiver_department");
            SharedPreferencesUtils.clear(this, "reciever_identity");
        } else {
            Bundle bundle = new Bundle();
            ArrayList<String> departmentTypes = new ArrayList<>();
            if (tflDepartment.getSelectedList().size() > 0) {
                Iterator<Integer> itDep = tflDepartment.getSelectedList().iterator();
                while (itDep.hasNext()) {
                    // Selected positions index mDepartmentTypes, which matches the adapter because
                    // both were set from the same list in the handler.
                    departmentTypes.add(mDepartmentTypes.get(itDep.next()).getDictValue());
                }
                // Positions, not dict values, are saved, because initTagStatus re-selects tags by
                // position when the screen opens again.
                SharedPreferencesUtils.setParam(this, "department_index", tflDepartment.getSelectedList(),
                        "receiver_department");
            } else {
                // Clearing the store instead of saving an empty set makes the handler skip
                // restoring department tags next time.
                SharedPreferencesUtils.clear(this, "receiver_department");
            }
            bundle.putStringArrayList("departmentTypes", departmentTypes);
            ArrayList<String> userTypes = new ArrayList<>();
            if (tflUser.getSelectedList().size() > 0) {
                Iterator<Integer> itUser = tflUser.getSelectedList().iterator();
                while (itUser.hasNext()) {
                    userTypes.add(mUserTypes.get(itUser.next()).getDictValue());
                }
                SharedPreferencesUtils.setParam(this, "user_index", tflUser.getSelectedList(),
                        "reciever_identity");
            } else {
                SharedPreferencesUtils.clear(this, "reciever_identity");
            }
            bundle.putStringArrayList("userTypes", userTypes);
            intent.putExtras(bundle);
        }

        // setResult must come before finish so the caller receives code 112 and this intent.
        setResult(112, intent);
        this.finish();
    }

    /**
     * flowlayout回显的tag
     */
    public void initTagStatus(TagAdapter<DepartmentUserType> tagAdapter,Set<Integer> selectedIndex){
        // Marks the tags at these positions as selected, so a filter saved by finishClick shows
        // again; positions refer to the list the adapter was built with.
        tagAdapter.setSelectedList(selectedIndex);
    }

    /**
     * 监听所有选中的tag的position
     */
    private void tagSelectedListener()
    {
        tflDepartment.setOnSelectListener(new TagFlowLayout.OnSelectListener()
        {
            @Override
            public void onSelected(Set<Integer> selectPosSet)
            {
            }
        });


        tflUser.setOnSelectListener(new TagFlowLayout.OnSelectListener()
        {
            @Override
            public void onSelected(Set<Integer> selectPosSet)
            {
            }
        });
    }
    /**
     * 监听所有tag
     */
    private void tagClickListener()
    {
        tflDepartment.setOnTagClickListener(new TagFlowLayout.OnTagClickListener()
        {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent)
            {
                String dataName = FilterReceiverService.departmentTypes.get(position).getName().toString();
                String dictValue = FilterReceiverService.departmentTypes.get(position).getDictValue().toString();
                Toast.makeText(FilterReceiverActivity.this, dataName+dictValue, Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        tflUser.setOnTagClickListener(new TagFlowLayout.OnTagClickListener()
        {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent)
            {
                String dataName = FilterReceiverService.userTypes.get(position).getName().toString();
                String dictValue = FilterReceiverService.userTypes.get(position).getDictValue().toString();
                Toast.makeText(FilterReceiverActivity.this, dataName+dictValue, Toast.LENGTH_SHORT).show();
                return true;
            }
        });
    }
}
