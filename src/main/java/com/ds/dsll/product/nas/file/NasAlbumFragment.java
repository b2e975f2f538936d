/*
 * Lists albums from the device session in a three-column grid and, depending on albumId, either
 * opens the tapped album or moves files into it. The list is requested on resume, on
 * pull-to-refresh, when setTP changes the volume and after a successful event 47. The answer
 * arrives asynchronously as event 46 on the observer created in onViewCreated, which fills the
 * adapter or shows the empty-state views. albumId and volume_path survive recreation through the
 * saved-state bundle, while device ids and files to move come from the fragment arguments.
 */
package com.ds.dsll.product.nas.file;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.old.activity.s8.NasAllPicturesActivity;
import com.ds.dsll.old.adapter.NasAlbumAdapter;
import com.ds.dsll.old.bean.AlbumBean;
import com.ds.dsll.old.utis.MesageEventBus;
import com.ds.dsll.old.utis.ToastUtil;
import com.ds.dsll.old.view.ActionSheet;
import com.ds.dsll.product.d8.conncetion.SessionManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 展示NAS相册列表
 */
public class NasAlbumFragment extends Fragment implements OnRefreshListener {

    /**
     * Read from the arguments; only 1 and 3 lead to a list request, sent to getAlbumsList as 1 and
     * 2.
     */
    public int fileType;
    public RecyclerView fileListView;
    public SmartRefreshLayout refreshLayout;
    public ImageView upload_btn;
    public TextView tv_not_data;
    public ImageView img_not_data;

    public NasAlbumAdapter nasAlbumAdapter;
    public String p2pId = "";

    public String deviceId = "";
    public String deviceRelationId = "";

    /**
     * Single file path to move, used when list is null or empty.
     */
    public String path = "";//文件路径

    /**
     * Empty means a tap opens the album; non-empty means the fragment picks a target album for a
     * move.
     */
    public String albumId = "";

    /**
     * Files to move; when non-empty it takes precedence over path.
     */
    public List<NasFile> list;

    public Disposable disposable;
    /**
     * Passed to getAlbumsList and to the opened album screen; set through setTP and kept across
     * recreation.
     */
    public String volume_path ="";

    /**
     * The framework recreates fragments through the no-argument constructor, so the albumId set
     * here survives only because onSaveInstanceState stores it and onCreate restores it.
     */
    public NasAlbumFragment(String albumId) {
        this.albumId = albumId;
    }

    public NasAlbumFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The current value is the default, so a bundle without a key leaves that field unchanged.
        if (savedInstanceState != null) {
            albumId = savedInstanceState.getString("albumId", albumId);
            volume_path = savedInstanceState.getString("volume_path", volume_path);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("albumId", albumId);
        outState.putString("volume_path", volume_path);
    }

    /**
     * Puts only type and ids in the arguments; path and list read in onViewCreated stay null with
     * this factory, and albumId stays empty, so albums open on tap.
     */
    public static NasAlbumFragment getInstance(int type, String p2pId, String deviceId, String deviceRelationId) {
        NasAlbumFragment nasFileFragment = new NasAlbumFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("p2pId", p2pId);
        bundle.putString("deviceId", deviceId);
        bundle.putString("deviceRelationId", deviceRelationId);
        nasFileFragment.setArguments(bundle);
        return nasFileFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_nas_file, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            fileType = bundle.getInt("type", 0);
            p2pId = bundle.getString("p2pId");
            deviceId = bundle.getString("deviceId");
            deviceRelationId = bundle.getString("deviceRelationId");
            path = bundle.getString("path");
            list = bundle.getParcelableArrayList("list");
        }

        // The adapter and empty-state views must exist before the observer is created, because
        // event handling writes to them.
        initView(view);
        initDisposable();
    }

    /**
     * Reloads on every resume, so returning from an album screen refreshes the list.
     */
    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    /**
     * Does nothing without a live client session, and other fileType values send no request; the
     * result comes back later as event 46.
     */
    private void initData() {
        if (SessionManager.getInstance() != null && SessionManager.getInstance().clientSession != null) {
            LogUtil.d("pcm","initData2:"+volume_path);
            if (fileType == 1) {
                SessionManager.getInstance().clientSession.getAlbumsList(1, 0,volume_path);
            } else if (fileType == 3) {
                SessionManager.getInstance().clientSession.getAlbumsList(2, 0,volume_path);
            }
        }
    }

    private void initDisposable() {
        disposable = new EventObserver(true) {
            @Override
            public void onEvent(EventInfo event) {


                // Events other than 46 and 47 are ignored.
                switch (event.what) {
                    case 46:
                        JSONArray jsonArray = (JSONArray) event.arg2;
                        // A null or empty array shows the empty-state views and leaves the adapter
                        // holding its previous data.
                        if (jsonArray != null && jsonArray.length() > 0) {
                            List<AlbumBean> albumBeans = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                AlbumBean albumBean = new AlbumBean();
                                // An entry that fails to parse is skipped while the others are
                                // still shown; every album takes this fragment's fileType.
                                try {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    albumBean.setName(jsonObject.optString("name"));
                                    albumBean.setId(jsonObject.optInt("id"));
                                    albumBean.setType(fileType);
                                    albumBeans.add(albumBean);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            nasAlbumAdapter.setData(albumBeans);
                            tv_not_data.setVisibility(View.GONE);
                            img_not_data.setVisibility(View.GONE);
                            fileListView.setVisibility(View.VISIBLE);
                        } else {
                            tv_not_data.setVisibility(View.VISIBLE);
                            img_not_data.setVisibility(View.VISIBLE);
                            fileListView.setVisibility(View.GONE);
                        }
                        break;
                    case 47:
                        JSONObject jsonObject = (JSONObject) event.arg2;
                        // A code of -1 shows the name-taken toast; any other code hides the dialog
                        // through the EventBus message and reloads the list.
                        if (jsonObject.optInt("code") == -1) {
                            Toast.makeText(getActivity(), "该相册名称已存在，请重试", Toast.LENGTH_SHORT).show();
                        } else {
                            MesageEventBus messageEvent = new MesageEventBus();
                            messageEvent.setTitleCode("dialogHide");
                            EventBus.getDefault().post(messageEvent);

                            initData();
                        }
                        break;
                }

            }
        };
    }

    private void initView(View view) {
        fileListView = view.findViewById(R.id.file_list);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        upload_btn = view.findViewById(R.id.upload_btn);
        tv_not_data = view.findViewById(R.id.tv_not_data);
        img_not_data = view.findViewById(R.id.img_not_data);
        fileListView.setHasFixedSize(true);
        fileListView.setNestedScrollingEnabled(false);
        fileListView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        // Uploading is not offered from the album list.
        upload_btn.setVisibility(View.GONE);

        nasAlbumAdapter = new NasAlbumAdapter(getActivity(), new NasAlbumAdapter.OnMyItemClickListener() {
            @Override
            public void myItemClick(int pos) {
                // With no target album, the tap opens the album screen, passing the album's name
                // and id along with the device ids and volume.
                if (TextUtils.isEmpty(albumId)) {
                    startActivity(new Intent(getActivity(), NasAllPicturesActivity.class)
                            .putExtra("deviceId", deviceId)
                            .putExtra("deviceRelationId", deviceRelationId)
                            .putExtra("type", fileType)
                            .putExtra("p2pId", p2pId)
                            .putExtra("volume_path", volume_path)
                            .putExtra("name", (nasAlbumAdapter.getData().get(pos)).getName())
                            .putExtra("id", (nasAlbumAdapter.getData().get(pos)).getId()));

                } else {
                    ActionSheet.showSheet(getActivity(), "移动至该相册", "确定移入", 0xff00bfe7, new ActionSheet.OnActionSheetSelected() {
                        @Override
                        public void onClick(int whichButton) {
                            // Only button code 200 acts; any other choice leaves the screen as it
                            // is.
                            switch (whichButton) {
                                case 200:
                                    // Each file in list gets its own moveToAlbum call, each
                                    // passing a one-element list holding the chosen album; with no
                                    // list, the single path is moved instead. Either way the host
                                    // activity returns RESULT_OK and finishes.
                                    if (list != null && list.size() > 0) {
                                        List<AlbumBean> albumBeans = new ArrayList<>();
                                        albumBeans.add(nasAlbumAdapter.getData().get(pos));
                                        for (int i = 0; i < list.size(); i++) {
                                            ToastUtil.makeText(getActivity(), "移入成功").show();
                                            SessionManager.getInstance().clientSession.moveToAlbum((nasAlbumAdapter.getData().get(pos)).getId(), albumBeans, list.get(i).getPath());
                                        }
                                        getActivity().setResult(Activity.RESULT_OK);
                                        getActivity().finish();
                                    } else {
                                        List<AlbumBean> albumBeans = new ArrayList<>();
                                        albumBeans.add(nasAlbumAdapter.getData().get(pos));
                                        SessionManager.getInstance().clientSession.moveToAlbum((nasAlbumAdapter.getData().get(pos)).getId(), albumBeans, path);
                                        getActivity().setResult(Activity.RESULT_OK);
                                        getActivity().finish();
                                    }
                                    break;

                            }

                        }
                    });
                }
            }
        });
        fileListView.setAdapter(nasAlbumAdapter);


        refreshLayout.setEnableOverScrollDrag(true);//是否启用越界拖动（仿苹果效果）
        refreshLayout.setEnableNestedScroll(true);//是否启用嵌套滚动
        refreshLayout.setDisableContentWhenRefresh(true);//是否在刷新的时候禁止列表的操作
        refreshLayout.setOnRefreshListener(this);

    }

    /**
     * The observer is disposed along with the view because each onViewCreated creates a new one.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (disposable != null) {
            disposable.dispose();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposable != null) {
            disposable.dispose();
        }
    }

    /**
     * The spinner stops at once; the list itself updates only when event 46 arrives.
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        refreshLayout.finishRefresh(true);
        initData();
    }


    /**
     * Stores the volume and requests its albums right away; without a session the request is
     * skipped, but volume_path is still updated.
     */
    public void  setTP(String tps){
        LogUtil.d("pcm","setTP2:"+tps);
        this.volume_path=tps;
        initData();

    }
}
