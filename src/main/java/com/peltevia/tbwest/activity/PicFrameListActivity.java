/*
 * Loads the frame XML on a worker thread, splits it into one entry per frame, and shows the
 * entries in a three-column grid; tapping a frame opens SyntheticPicturePagerActivity. onCreate
 * starts the worker. getFrameXml posts either a success message carrying the parsed list or a
 * failure message. The handler turns those into the grid or an error dialog on the main thread.
 * The raw response is kept in picXml so the click handler can pass the whole document along with
 * the chosen index.
 */
package com.peltevia.tbwest.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.peltevia.tbwest.R;
import com.peltevia.tbwest.adapter.PhotoFrameAdapter;
import com.peltevia.tbwest.aws.LambdaHelper;
import com.peltevia.tbwest.common.CommonMethod;
import com.peltevia.tbwest.view.DividerGridItemDecoration;

import java.util.List;

public class PicFrameListActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView mainGrid;
    /**
     * Message codes shared by getFrameXml and handler; only GET_PIC_SUCCESS carries data, in obj.
     */
    private static final int GET_PIC_SUCCESS = 0;
    private static final int GET_PIC_FAIL = 1;
    /**
     * Full response text from the last fetch that returned something, stored before parsing and
     * read only by grid clicks, which exist only after a success.
     */
    private String picXml;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_pic_frame);
        setTitle(R.string.ma_main_title);
        titleBarLayout.setBackgroundResource(R.color.colorMainRedLogin);
        rightBtn.setVisibility(View.GONE);
        backBtn.setOnClickListener(this);
        // The request runs off the main thread; its result comes back only through handler.
        new Thread() {
            @Override
            public void run() {
                getFrameXml();
            }
        }.start();
    }

    private void initFrame(List<String> frameXmlList) {
        // selectId and nowPos are not used here, only forwarded unchanged to the next screen;
        // nowPos is 0 when the caller did not send it.
        final String selectId = getIntent().getStringExtra("selectId");
        final int nowPos = getIntent().getIntExtra("nowPos", 0);
        mainGrid = (RecyclerView) findViewById(R.id.apf_grid);
        mainGrid.setLayoutManager(new GridLayoutManager(this, 3));
        //添加自定义分割线
        DividerGridItemDecoration divider = new DividerGridItemDecoration(this, R.drawable.divider_black_bg);
        mainGrid.addItemDecoration(divider);
        final PhotoFrameAdapter mAdapter = new PhotoFrameAdapter(this, frameXmlList);
        mainGrid.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new PhotoFrameAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, String viewData) {
                Intent intent = new Intent(PicFrameListActivity.this, SyntheticPicturePagerActivity.class);
                intent.putExtra("selectId", selectId);
                intent.putExtra("nowPos", nowPos);
                // framePos is the adapter position, so it indexes the list produced by
                // CommonMethod.handleFrameXml, while frameXml is the unsplit response.
                intent.putExtra("framePos", position);
                intent.putExtra("frameXml", picXml);
                startActivity(intent);
            }
        });

    }

    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // The worker may still report after the screen is gone; there is nothing left to show.
            if (isDestroyed()) {
                return;
            }
            switch (msg.what) {
                case GET_PIC_SUCCESS:
                    cancelDialog();
                    // Only the success path fills obj, and always with the list from
                    // handleFrameXml.
                    List<String> xmlList = (List<String>) msg.obj;
                    initFrame(xmlList);
                    break;
                case GET_PIC_FAIL:
                    cancelDialog();
                    // OK closes this screen; cancel only closes the dialog, leaving the screen
                    // with no grid.
                    new MaterialDialog.Builder(PicFrameListActivity.this)
                            .content(R.string.common_connect_err)
                            .positiveText(R.string.dialog_ok)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    finish();
                                }
                            })
                            .negativeText(R.string.dialog_cancel)
                            .show();
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Clicks are ignored while BaseActivity's isLoading is set.
        if (isLoading) return;
        switch (v.getId()) {
            case R.id.base_top_left_btn:
                finish();
                break;
        }
    }

    private void getFrameXml() {
        showProgressDialog();
        JSONObject json;
        String resultStr = null;
        // Any exception while building or sending the request ends in GET_PIC_FAIL, with no retry.
        try {
            json = new JSONObject();
            json.put("xmlFlag", "5");
            resultStr = LambdaHelper.getAllXml(this, json);
        } catch (Exception e) {
            handler.sendEmptyMessage(GET_PIC_FAIL);
            return;
        }

        // Null and empty responses are both failures, and picXml is left as it was.
        if (null == resultStr || resultStr.equals("")) {
            handler.sendEmptyMessage(GET_PIC_FAIL);
            return;
        } else {
            picXml = resultStr;
            try {
                List<String> frameXmlStrList = CommonMethod.handleFrameXml(resultStr);
                // A response that parses to zero frames is reported as a failure too, so the grid
                // is never built empty.
                if (frameXmlStrList.size() < 1) {
                    handler.sendEmptyMessage(GET_PIC_FAIL);
                    return;
                }
                Message sucMsg = handler.obtainMessage(GET_PIC_SUCCESS);
                sucMsg.obj = frameXmlStrList;
                handler.sendMessage(sucMsg);
            } catch (Exception e) {
                handler.sendEmptyMessage(GET_PIC_FAIL);
                return;
            }
        }
    }


}
