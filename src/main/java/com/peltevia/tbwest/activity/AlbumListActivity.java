/*
 * Shows the images of one selected folder as a three-column grid. showPic reads the selection from
 * the intent extra "seclectID" and narrows the cover album list cached in SharePreHelper through
 * CommonMethod.getShowList. It then starts preloading every image on a worker thread and fills the
 * grid, and tapping a cell opens AlbumFilpActivity at that position. The handler only closes the
 * dialog once preloading has finished.
 */
package com.peltevia.tbwest.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.peltevia.tbwest.R;
import com.peltevia.tbwest.adapter.PhotoAdapter;
import com.peltevia.tbwest.bean.ImgUrlBean;
import com.peltevia.tbwest.common.CommonMethod;
import com.peltevia.tbwest.sharepre.SharePreHelper;
import com.peltevia.tbwest.view.DividerGridItemDecoration;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/*****
 * 照片列表信息
 */
public class AlbumListActivity extends BaseActivity implements View.OnClickListener{

    //网格视图
    private RecyclerView mainGrid;

    //时间标题栏
    private TextView dateTv;

    //服务器上的所有图片吧
    private List<ImgUrlBean> imgListBeanList;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            // Any message closes the dialog; downloadAllPic sends one after its last image.
            cancelDialog();
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_imge_list);
        setTitle(R.string.ma_main_title);
        titleBarLayout.setBackgroundResource(R.color.colorMainRedLogin);
        rightBtn.setVisibility(View.GONE);
        backBtn.setOnClickListener(this);
        dateTv = (TextView) findViewById(R.id.ail_top_date);
        showPic();
    }

    private void showPic()
    {
        final String seclectId = getIntent().getStringExtra("seclectID");
        // The date label is set before any check, so it shows even when the early returns below
        // leave the grid unbound.
        dateTv.setText(CommonMethod.handleDateFromServer(seclectId));
        String info = SharePreHelper.getCoverAlbumInfo(this);
        if ( info == null || info.equals(""))
        {
            return;
        }
        try
        {
            imgListBeanList = JSON.parseArray(info, ImgUrlBean.class);
            if ( imgListBeanList == null || imgListBeanList.size() == 0)
            {
                return;
            }
        }catch (Exception e)
        {
            return;
        }

        // Narrows the cached list to this selection, and a selection with no entries ends here
        // without a grid.
        List<ImgUrlBean> showList = CommonMethod.getShowList(seclectId, imgListBeanList);
        if (showList == null || showList.size() == 0)
        {
            return;
        }
        // Preloading starts before the grid is built and runs alongside it.
        downloadAllPic(showList);

        mainGrid = (RecyclerView) findViewById(R.id.ail_grid);
        mainGrid.setLayoutManager(new GridLayoutManager(this, 3));
        mainGrid.addItemDecoration(new DividerGridItemDecoration(this, R.drawable.divider_black_bg));
        PhotoAdapter photoAdapter = new PhotoAdapter(this, showList);
        mainGrid.setAdapter(photoAdapter);
        photoAdapter.setOnItemClickListener(new PhotoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                Intent intent = new Intent(AlbumListActivity.this, AlbumFilpActivity.class);
                // seclectId is "<selectId>/<folder>", as getShowList matches it against the keys.
                intent.putExtra("selectId", CommonMethod.getSeclectIdFirstPart(seclectId));
                intent.putExtra("folder", CommonMethod.getFolderName(showList.get(pos).getKey()));
                // pos is the grid index, which AlbumFilpActivity turns into a curl page index.
                intent.putExtra("nowPos", pos);
                startActivity(intent);
            }
        });
    }

    /**
     * Loads each image synchronously on a new thread, so the main thread does not wait. The loader
     * and options are also assigned there, and message 0 is sent only after the last image
     * returns.
     */
    private void downloadAllPic(final List<ImgUrlBean> showList)
    {
        showProgressDialog();
        new Thread()
        {
            public void run() {
                imageLoader = ImageLoader.getInstance();
                options = CommonMethod.getImageOptions(true);

                for (ImgUrlBean bean : showList)
                {
                    imageLoader.loadImageSync(bean.getUrl(), options);
                }
                handler.sendEmptyMessage(0);
            };
        }.start();
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while isLoading is true, and only the back button is handled.
        if (isLoading)
        {
            return;
        }
        if ((v.getId() == R.id.base_top_left_btn))
        {
            finish();
        }
    }
}
