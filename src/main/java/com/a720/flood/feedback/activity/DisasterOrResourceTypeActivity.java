/*
 * Shows a list of types fetched from the server and saves the one the user taps. The intent extra
 * "titleName" decides everything: it picks which server method is requested, and which pair of
 * preference keys receives the tapped item's dict value and name. The request runs through
 * DisaterOrResourceTypeService, whose reply arrives at the Handler from initHandler, while the
 * list itself is read from the service's static field. initTitleName must run before the title is
 * compared in onCreate.
 */
package com.a720.flood.feedback.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.a720.flood.R;
import com.a720.flood.comm.SharedpreferenceConts;
import com.a720.flood.comm.UrlParamConts;
import com.a720.flood.feedback.adapter.DisasterOrResourceTypeAdapter;
import com.a720.flood.feedback.entity.DisasterOrResourceType;
import com.a720.flood.feedback.server.DisaterOrResourceTypeService;
import com.a720.flood.utils.NetWorkUtilx;
import com.a720.flood.utils.SharedPreferencesUtils;
import com.a720.flood.utils.ToastUtil;

import java.util.List;

public class DisasterOrResourceTypeActivity extends Activity {
    private ListView lv;
    /**
     * Created only when a 100 reply arrives; until then the list has no adapter and no rows to
     * click.
     */
    private DisasterOrResourceTypeAdapter dRAdapter;
    private TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disaster_type);
        lv = (ListView) findViewById(R.id.lv);

        // Must precede the title comparison below, because tvTitle is looked up and filled here.
        initTitleName();
        initItemClickListener();

        // Without network no request is sent, so the list stays empty and only back can leave the
        // screen.
        if(!NetWorkUtilx.isNetworkAvailable(this)){
            ToastUtil.show(this,"暂无网络,请开启并确认连接网络！");
        }else {
            // Only the exact disaster-type title selects the disaster method; any other title
            // requests resource types. The token comes from the "user_info" preferences, with ""
            // as the default before String.valueOf.
            if(tvTitle.getText().toString().equals("灾情类型")){
                DisaterOrResourceTypeService.getDiasterOrResourceTypes(this,initHandler(), UrlParamConts.METHOD_FEEDBACK_DISASTER_TYPE, String.valueOf(SharedPreferencesUtils.getParam(this, SharedpreferenceConts.TOKEN_KEY,"","user_info")));
            }else {
                DisaterOrResourceTypeService.getDiasterOrResourceTypes(this,initHandler(), UrlParamConts.METHOD_FEEDBACK_RESOURCE_TYPE, String.valueOf(SharedPreferencesUtils.getParam(this, SharedpreferenceConts.TOKEN_KEY,"","user_info")));
            }
        }
    }

    /**
     * The no-argument Handler binds to the looper of the calling thread, which is the main thread
     * here, so the list can be touched directly. Code 100 takes the data from the service's static
     * list, not from the message, and 101 only shows a toast. Other codes are ignored.
     */
    private Handler initHandler(){
        Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 100:
                        List<DisasterOrResourceType> disasterOrResourceTypes = DisaterOrResourceTypeService.disasterOrResourceTypes;
                        dRAdapter = new DisasterOrResourceTypeAdapter(
                                DisasterOrResourceTypeActivity.this, disasterOrResourceTypes);
                        lv.setAdapter(dRAdapter);
                        break;
                    case 101:
                        Toast.makeText(DisasterOrResourceTypeActivity.this,"网络异常，请稍后",Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
        return handler;
    }

    /**
     * Reads the "titleName" extra through toString, so the title text equals whatever value the
     * caller put there.
     */
    private void initTitleName() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(getIntent().getExtras().get("titleName").toString());
    }

    private void initItemClickListener() {
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {  //条目单击
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight to the adapter row built from the service list.
                DisasterOrResourceType drt = (DisasterOrResourceType) dRAdapter.getItem(position);
                // Uses the same title test as onCreate, so the keys written here match the list
                // that was requested. Both values go to the "share_date" preferences file, and the
                // calling screen can read them after finish.
                if(tvTitle.getText().toString().equals("灾情类型")){
                    SharedPreferencesUtils.setParam(DisasterOrResourceTypeActivity.this,SharedpreferenceConts.REPORT_DISASTER_TYPE_ID,drt.getDictValue(),"share_date");
                    SharedPreferencesUtils.setParam(DisasterOrResourceTypeActivity.this,SharedpreferenceConts.REPORT_DISASTER_TYPE_NAME,drt.getName(),"share_date");
                }else {
                    SharedPreferencesUtils.setParam(DisasterOrResourceTypeActivity.this,SharedpreferenceConts.REPORT_RESOURCE_TYPE_ID,drt.getDictValue(),"share_date");
                    SharedPreferencesUtils.setParam(DisasterOrResourceTypeActivity.this,SharedpreferenceConts.REPORT_RESOURCE_TYPE_NAME,drt.getName(),"share_date");
                }
                finish();
            }
        });
    }

    /**
     * Leaves without writing anything, so any previously saved type stays as it was.
     */
    public void backBtnClick(View v) {
       finish();
    }
}
