/*
 * Shows one file stored on a network device as a full-screen picture or video preview, with
 * actions to download, delete, share, move, copy, rename and view details. The screen starts from
 * the NasFile and options passed in the Intent. It shows a downloaded copy, then a cached copy,
 * and otherwise a placeholder preview. The session's downloadFile returns a target path that is
 * kept in dstpath. Transfer events from the EventObserver that match that path redraw the image
 * once the file exists. In album mode a fling gesture walks a mixed list of entries, and nas_data
 * and nasFilesList are replaced together, so every action works on the file currently shown.
 * Sharing first fetches a batch number over HTTP, then waits for the result on EventBus, and shows
 * a progress dialog in the meantime.
 */
package com.ds.dsll.activity.s8;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.ds.dsll.R;
import com.ds.dsll.activity.MainActivity;
import com.ds.dsll.activity.PlayVideoActivity;
import com.ds.dsll.bean.ListBean;
import com.ds.dsll.bean.StorageBean;
import com.ds.dsll.nas.control.NotifyInfo;
import com.ds.dsll.nas.data.TransferHistoryDao;
import com.ds.dsll.nas.file.NasFile;
import com.ds.dsll.nas.file.NasMediaView;
import com.ds.dsll.nas.file.PathUtil;
import com.ds.dsll.okhttputil.CallBackUtil;
import com.ds.dsll.okhttputil.OkhttpUtil;
import com.ds.dsll.rtc.conncetion.CallSession;
import com.ds.dsll.rtc.conncetion.SessionManager;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.rtc.util.FileUtil;
import com.ds.dsll.rtc.util.LogUtil;
import com.ds.dsll.utis.DateUtil;
import com.ds.dsll.utis.DiaglogUtils;
import com.ds.dsll.utis.GenerateLogDataUtils;
import com.ds.dsll.utis.HttpUrl;
import com.ds.dsll.utis.IntentOpenFileUtils;
import com.ds.dsll.utis.MesageEventBus;
import com.ds.dsll.utis.ProgressShareFilesDialog;
import com.ds.dsll.utis.SharePerenceUtils;
import com.ds.dsll.utis.TextDrawableUtil;
import com.ds.dsll.utis.ToastUtil;
import com.ds.dsll.utis.Utils;
import com.hb.dialog.myDialog.MyAlertDialog;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class NasAlbumDetailsActivity extends AppCompatActivity implements View.OnClickListener {
	/**
	 * Custom view that takes either a decoded Bitmap (setPreBitmap) or an md5-based preview
	 * (setPreView).
	 */
	public NasMediaView img_file_jpg;
	public ImageView img_back,img_video_play;
	public TextView tv_upload, tv_yidong, tv_xinxi, tv_share, tv_del,tv_check_tp,tv_video_tip_msg;
    /**
     * Subscription created in onCreate and disposed in onDestroy, so transfer events stop reaching
     * a finished screen.
     */
    public Disposable disposable;
    /**
     * Target path returned by the latest downloadFile call; incoming transfer notifications are
     * matched against it, and only a matching one redraws the view.
     */
    public String dstpath;
    public LinearLayout ll_control_console,ll_layout;
    public SharePerenceUtils sharePerenceUtils;
    public String token="";
	public String userId="";
    public String p2pId="";
    public String deviceId="";
    public String deviceRelationId="";
    public String volume_path="";
	/**
	 * File currently displayed; swiping in album mode replaces it, and most actions read its path,
	 * md5, type and name.
	 */
	public NasFile nas_data;
    public long modifyTime;
    /**
     * Selects button labels, dialog texts and permission rules; 12, 66, 67, 68 and 10 take the
     * copy path instead of the album move path.
     */
    public int fileType = 0;
    /**
     * isAlbum turns on swipe navigation over the passed list; enabled false hides the control bar
     * and keeps the back button visible.
     */
    public boolean isAlbum,enabled;
    
	/**
	 * nas_data_pos indexes nasFileList; int_click starts at 1 and its parity decides whether a tap
	 * hides or shows the controls.
	 */
	public int nas_data_pos,int_click = 1;

	public GestureDetector mGestureDetector;
    public ProgressShareFilesDialog progressShareFilesDialog;
    /**
     * Album list from the Intent, in which String entries sit between NasFile entries; the swipe
     * logic steps over a String to reach the next file.
     */
    public List<Object> nasFileList;
    public List<NasFile> nasFilesList = new ArrayList<>();
    /**
     * Local path of a finished download for the current file, or an empty string when none is
     * recorded; the play button tries it before the cache path.
     */
    public String download_path="";
	public static final int ERROR=1;
	public static final int COMPLETED=0;
	/**
	 * Created during activity construction, so it is bound to the main thread's looper; the decode
	 * thread posts here and the view is touched only on that thread.
	 */
	public Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case COMPLETED:
					Bitmap getBitmap=(Bitmap) msg.obj;
					// COMPLETED carries the Bitmap decoded by getBitMap.
					img_file_jpg.setPreBitmap(getBitmap);
					break;
				case ERROR:
					// ERROR carries the file's md5, so the view falls back to its preview form.
					String url = (String) msg.obj;
					img_file_jpg.setPreView(url);
					break;
				default:
					break;
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nas_album_details);

		// Registered so that share results posted while this screen is open reach onMessage.
		EventBus.getDefault().register(this);
		// initView must run before the observer is built: the observer's callbacks use nas_data
		// and the views that initView sets up.
		Utils.fullScreen(this, false);
        initView();
        disposable = new EventObserver(true){
            @Override
            public void onEvent(EventInfo info) {
                switch (info.what){
                    // Transfer progress: only notifications whose dstPath equals the last
                    // requested download are handled, and the view is redrawn only once that file
                    // exists on disk.
                    case 55:
                        if(1 == info.arg1){//传输比率传递值
                            NotifyInfo notifyInfo = (NotifyInfo) info.arg2;
                            String path = notifyInfo.dstPath;
                            if(dstpath != null && dstpath.equals(path)){
                                if(new File(path).exists()){
                                    DisplaybyTypeBitMap(path);
                                }else{
                                    LogUtil.e("disposable:","==打开失败==");
                                }
                            }
                        }
                        break;
                  // Result of a move to the shared space: code -1 shows a failure toast, and any
                  // other code writes a "moveToShare" log entry with the admin flag.
                  case 43:
                        int code = ((JSONObject)info.arg2).optInt("code");
                        if(code==-1){
                            ToastUtil.getInstance(NasAlbumDetailsActivity.this,"移入失败").show();
                        }else{
                            GenerateLogDataUtils.GenerateLog(NasAlbumDetailsActivity.this,"moveToShare",-1,deviceId,NASDeviceHomePageActivity.int_Admin);
                        }
                        break;       
                }
            }
        };
	}
	/**
	 * Draws a local file for the current entry and hides the "view picture" prompt. Type 1 is
	 * decoded as an image; when decoding gives null, the md5 preview is shown instead. Type 3
	 * shows the play button and extracts a frame on a worker thread. Other types only get the
	 * prompt hidden.
	 */
	private void DisplaybyTypeBitMap(String path) {
		tv_check_tp.setVisibility(View.GONE);
		if(nas_data.getType()==1){//图片处理逻辑
			// The file is decoded twice, once to test it and once to display it.
			if(BitmapFactory.decodeFile(path)==null){
				img_file_jpg.setPreView(nas_data.getMd5());
			}else{
				img_file_jpg.setPreBitmap(BitmapFactory.decodeFile(path));
				
			}
		}else if(nas_data.getType()==3){//视频处理逻辑
			tv_video_tip_msg.setVisibility(View.GONE);
			img_video_play.setVisibility(View.VISIBLE);
			// Glide's blocking get() must not run on the main thread, so the frame is loaded by
			// getBitMap, which reports back through handler.
			new getBitMap(path).start();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        // Null only if onCreate did not reach the observer assignment.
        if(disposable!=null){
            disposable.dispose();
        }
        // Paired with the register call in onCreate; EventBus would otherwise keep a reference to
        // this finished activity.
        EventBus.getDefault().unregister(this);
	}
	private void initView() {
		// Sizes the placeholder view to the status bar height, so content sits below it in
		// full-screen mode.
		findViewById(R.id.statusBarView).getLayoutParams().height = Utils.getStatusBarHeight(this);
		ll_layout = (LinearLayout) findViewById(R.id.ll_layout);
		ll_control_console = (LinearLayout) findViewById(R.id.ll_control_console);
		img_file_jpg = (NasMediaView) findViewById(R.id.img_file_jpg);
		img_back = (ImageView) findViewById(R.id.img_back);
		tv_upload = (TextView) findViewById(R.id.tv_upload);
		tv_yidong = (TextView) findViewById(R.id.tv_yidong);
		tv_xinxi = (TextView) findViewById(R.id.tv_xinxi);
		tv_share = (TextView) findViewById(R.id.tv_share);
		tv_del = (TextView) findViewById(R.id.tv_del);
		tv_check_tp = (TextView) findViewById(R.id.tv_check_tp);
		img_video_play = (ImageView) findViewById(R.id.img_video_play);
		tv_video_tip_msg = (TextView) findViewById(R.id.tv_video_tip_msg);
        // Returns false, so this listener consumes nothing and touches keep their normal handling.
        img_file_jpg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        sharePerenceUtils = new SharePerenceUtils(this);
        // Session token and user id read from preferences; they are used for the batch-number
        // request and the ownership checks.
        token = (String) sharePerenceUtils.getUserPreferences().get("token");
        userId = (String) sharePerenceUtils.getUserPreferences().get("userId");
		nas_data = getIntent().getParcelableExtra("nas_data");
        p2pId = getIntent().getStringExtra("p2pId");
        deviceId = getIntent().getStringExtra("deviceId");
        deviceRelationId = getIntent().getStringExtra("deviceRelationId");
        volume_path = getIntent().getStringExtra("volume_path");
        modifyTime = getIntent().getLongExtra("modifyTime",0);
        fileType = getIntent().getIntExtra("fileType",0);
		isAlbum =  getIntent().getBooleanExtra("isAlbum", false);
        enabled =  getIntent().getBooleanExtra("enabled",false);
        // nasFilesList holds the file shown. Swiping changes nas_data and
        // this list, and delete, share, move and copy act on this list.
        nasFilesList.clear();
        nasFilesList.add(nas_data);
        img_video_play.setVisibility(View.GONE);
        // The transfer history is looked up by md5; a null result becomes an empty path, so the
        // File checks below never receive null.
        String downLoadPath = TransferHistoryDao.getDstPathByMd5(nas_data.getMd5())==null?"":TransferHistoryDao.getDstPathByMd5(nas_data.getMd5());
        download_path = downLoadPath;
        LogUtil.e("cqcqcq","下载路径:"+downLoadPath);
        // Display priority: a completed download first, then the cached copy at getPPath, and
        // otherwise a placeholder with a prompt to fetch the file.
        if(new File(downLoadPath).exists()){//检测下载
            DisplaybyTypeBitMap(downLoadPath);
        }else if(new File(nas_data.getPPath()).exists()){//检测生成缓存
            DisplaybyTypeBitMap(nas_data.getPPath());
        }else{//没有视频或者图片显示等待用户选择处理
            // A video with no local copy shows the video tip text; a picture shows the tappable
            // prompt that starts a download.
            if(nas_data.getType()==3){
                tv_video_tip_msg.setVisibility(View.VISIBLE);
                tv_check_tp.setVisibility(View.GONE);
            }else if(nas_data.getType()==1){
                tv_check_tp.setVisibility(View.VISIBLE);
            }
            img_file_jpg.setPreView(nas_data.getMd5());
        }
        // Read-only mode: the controls and download prompt are hidden and only the back button
        // remains visible.
        if(!enabled){
            img_back.setVisibility(View.VISIBLE);
            ll_control_console.setVisibility(View.GONE);
            tv_check_tp.setVisibility(View.GONE);
        }

        tv_upload.setText("下载");
        img_back.setOnClickListener(this);
        img_video_play.setOnClickListener(this);
		tv_upload.setOnClickListener(this);
		tv_del.setOnClickListener(this);
		tv_share.setOnClickListener(this);
		tv_yidong.setOnClickListener(this);
		tv_xinxi.setOnClickListener(this);
		tv_check_tp.setOnClickListener(this);
        // For fileType 12, share is hidden and the move button becomes copy. For 66, 67, 68 and 10
        // it also becomes copy, but share keeps its layout visibility. For all other types, share
        // is shown.
        if (fileType == 12){
            tv_share.setVisibility(View.GONE);
            tv_yidong.setText("复制");
            TextDrawableUtil.setTopDrawalbes(this,10,R.mipmap.ico_nas_tab_copy,tv_yidong);
        }else{
            if (fileType == 66 || fileType == 67 || fileType == 68 || fileType == 10){
                tv_yidong.setVisibility(View.VISIBLE);
                tv_yidong.setText("复制");
                TextDrawableUtil.setTopDrawalbes(this,10,R.mipmap.ico_nas_tab_copy,tv_yidong);
            }else{
                tv_share.setVisibility(View.VISIBLE);
            }
        }

        // Album mode: the list and start index come from the Intent, and SetImagePreView draws the
        // start entry, which may move the index off 0.
        if(isAlbum){
        	@SuppressWarnings("unchecked")
			List<Object> list = (List<Object>)getIntent().getSerializableExtra("list");
        	nas_data_pos = getIntent().getIntExtra("nas_data_pos",0);
        	nasFileList = list;
        	SetImagePreView(nas_data_pos);
	        mGestureDetector = new GestureDetector(this,new GestureDetector.SimpleOnGestureListener(){
	            @Override
	            public boolean onFling(MotionEvent e1,
                                           MotionEvent e2, float velocityX, float velocityY) {
	                // Flings with more than 250 px of vertical travel are ignored, so vertical
	                // scrolling does not change the file.
	                if (Math.abs(e1.getY() - e2.getY()) > 250){
	                    return false;
	                }
	                int last = nas_data_pos;
	                try {
		                // A left swipe of more than 50 px at over 200 px/s moves forward. If the
		                // next entry is a String, one extra step lands on the file after it.
		                // Example: at pos 3 with a String at 4, pos becomes 5.
		                if (e1.getX() - e2.getX() > 50
		                        && Math.abs(velocityX) > 200) {
		                	if(nasFileList.get(nas_data_pos+1) instanceof String){
		                		nas_data_pos++;
		                	}
		                	nas_data_pos++;
		                	SetImagePreView(nas_data_pos);
		                	return true;
		                } else if (e2.getX() - e1.getX() > 50
		                        && Math.abs(velocityX) > 200) {
		                	// A right swipe mirrors the left swipe and steps back over a String
		                	// entry the same way.
		                	if(nasFileList.get(nas_data_pos-1) instanceof String){
		                		nas_data_pos--;
		                	}
		                	nas_data_pos--;
		                	SetImagePreView(nas_data_pos);
		                	return true;
		                }
	                }catch (Exception ex){
	                	nas_data_pos = last;
	                	LogUtil.e("cqcqcq","崩溃后:"+nas_data_pos);
	                }
	                return false;
	               
	            }
	        });
		}else{
			ll_layout.setOnClickListener(this);
		}
	}

	 /**
	  * Shows the album entry at pos. Any pos of 0 or below is clamped to 1 and stored back into
	  * nas_data_pos, so index 0 is never displayed. The entry is then cast to NasFile and becomes
	  * nas_data. Its display follows the same download, then cache, then placeholder order as
	  * initView.
	  */
	 private void SetImagePreView(int pos) {
		 LogUtil.e("cqcqcq","pos:"+pos);
		 	if(pos<=0){
		 		pos = 1;
		 		nas_data_pos=pos;
		 	}
		 	NasFile msg = (NasFile) nasFileList.get(pos);
		 	nas_data = msg;
		 	// download_path is refreshed here so the play button uses the new file's download, not
		 	// the previous file's.
		 	download_path = TransferHistoryDao.getDstPathByMd5(msg.getMd5())==null?"":TransferHistoryDao.getDstPathByMd5(msg.getMd5());
			if(new File(download_path).exists()){//检测下载
				DisplaybyTypeBitMap(download_path);
			}else if(new File(msg.getPPath()).exists()){//检测生成缓存
				DisplaybyTypeBitMap(msg.getPPath());
			}else{//没有视频或者图片显示等待用户选择处理
				if(nas_data.getType()==3){
					tv_check_tp.setVisibility(View.GONE);
					// For a video with no local copy the play button is hidden, because there is
					// nothing to play.
					img_video_play.setVisibility(View.GONE);
					tv_video_tip_msg.setVisibility(View.VISIBLE);
					tv_check_tp.setVisibility(View.GONE);
				}else if(nas_data.getType()==1){
					tv_check_tp.setVisibility(View.VISIBLE);
				}
				img_file_jpg.setPreView(msg.getMd5());
			}
        // The current file is updated before the display step above runs; the action list follows it.
        nasFilesList.clear();
        nasFilesList.add(msg);
	        
	    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
				finish();
			break;
		// Plays a video only: the downloaded file first, then the cached copy; if neither exists,
		// nothing happens.
		case R.id.img_video_play://播放本地视频
			if(nas_data.getType()==3 ){
				File file = new File(download_path);
				if(file.exists()){//播放下载路径里面的视频
					// Opens the file in an external player chosen by the system; if building or
					// starting that Intent throws, the in-app player is used instead.
					try {//播放系统跳转二级页面
						Intent videoFileIntent = IntentOpenFileUtils.getVideoFileIntent(this, file);
						startActivity(videoFileIntent);
					}catch (Exception e){
						Log.e("VideoFileIntentException_path",e.getMessage());
						startPlayVideoActivity();//跳转视频预览
					}
				}else{
					File filePPath = new File(nas_data.getPPath());
					if(filePPath.exists()){//播放缓存里面的视频
						try {//播放系统跳转二级页面
							Intent videoFileIntent = IntentOpenFileUtils.getVideoFileIntent(this,filePPath);
							startActivity(videoFileIntent);
						}catch (Exception e){
							Log.e("VideoFileIntentException_pPath",e.getMessage());
							startPlayVideoActivity();//跳转视频预览
						}
					}
				}
			}
			break;
		// Tapping the background (non-album mode only) toggles the controls. From int_click 1, the
		// first tap makes it 2 and hides them; the second makes it 3 and shows them again.
		case R.id.ll_layout:
            if(enabled){
                int_click++;
                if(int_click%2==0){
                    img_back.setVisibility(View.GONE);
                    tv_check_tp.setVisibility(View.GONE);
                    ll_control_console.setVisibility(View.GONE);
                }else{
                    img_back.setVisibility(View.VISIBLE);
                    ll_control_console.setVisibility(View.VISIBLE);

                    // When the controls are shown again, the download prompt's visibility is
                    // worked out afresh from the current download and cache state, because hiding
                    // them also hid the prompt.
                    String downLoadPath = TransferHistoryDao.getDstPathByMd5(nas_data.getMd5())==null?"":TransferHistoryDao.getDstPathByMd5(nas_data.getMd5());
                    if(new File(downLoadPath).exists()){//检测下载
                        tv_check_tp.setVisibility(View.GONE);
                    }else if(new File(nas_data.getPPath()).exists()){//检测生成缓存
                        if(nas_data.getType()==1){
                            tv_check_tp.setVisibility(View.GONE);
                        }else if(nas_data.getType()==3){
                            tv_video_tip_msg.setVisibility(View.GONE);
                            tv_check_tp.setVisibility(View.GONE);
                        }
                    }else{//没有视频或者图片显示等待用户选择处理
                        if(nas_data.getType()==1){
                            tv_check_tp.setVisibility(View.VISIBLE);
                        }else if(nas_data.getType()==3){
                            tv_video_tip_msg.setVisibility(View.VISIBLE);
                            tv_check_tp.setVisibility(View.GONE);
                        }
                    }
                }
            }
			break;
            //查看图片
        case R.id.tv_check_tp:
                // A permission value of "1" blocks the action: gobalBuyer may show a notice, and
                // the method returns either way.
                if(NasFileManagerActivity.download_rVal.equals("1")){
                    gobalBuyer(NasFileManagerActivity.download_rVal);
                    return;
                }
            // Queues the download; the returned path is kept so the progress observer can redraw
            // the view when this download lands.
            dstpath = SessionManager.getInstance().clientSession.downloadFile(nas_data);
            ToastUtil.show(this,"已加入下载队列");
            break;
        case R.id.tv_del:
            if(NasFileManagerActivity.delete_rVal.equals("1")){
                gobalBuyer(NasFileManagerActivity.delete_rVal);
                return;
            }
            // In the fileType 12 space, a non-admin may delete only their own files: every entry's
            // uid must equal the p2p id derived from userId, otherwise a toast is shown and
            // nothing is deleted.
            if(fileType==12&&NASDeviceHomePageActivity.int_Admin==0){
                for (int i = 0; i < nasFilesList.size(); i++) {
                    if(!CallSession.getP2pId(userId).equals(nasFilesList.get(i).getUid())){
                        Toast.makeText(this, "文件无删除权限", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }
            delete();

            break;
        case R.id.tv_share:
            if(NasFileManagerActivity.move_shared_rVal.equals("1")){
                gobalBuyer(NasFileManagerActivity.move_shared_rVal);
                return;
            }
            moveShare();
            break;
            //下载图片
        case R.id.tv_upload:
                if(NasFileManagerActivity.download_rVal.equals("1")){
                    gobalBuyer(NasFileManagerActivity.download_rVal);
                    return;
                }
            downLoad();

            break;

        case R.id.tv_xinxi:
            String name = nas_data.getName();
            String path = nas_data.getPath();
            boolean visibleOpen = true;
            boolean visibleNoticeMotion = true;
            // The "open" entry is hidden in album mode and for file types 66, 67, 68 and 12; the
            // second flag is cleared only in album mode.
            if (!isAlbum){
            //这些文件类型不显示打开
                    if (fileType == 66 || fileType == 67 || fileType == 68 || fileType == 12) {
                        visibleOpen = false;
                    }
                }else{
                visibleOpen = false;
                visibleNoticeMotion = false;
            }
            // Shows name, path, formatted size and the modifyTime passed in the Intent as
            // yyyy-MM-dd HH:mm. The callback code chooses the action: 100 move, 200 rename, 300
            // share link.
            DiaglogUtils.ShowPhotoAlbumInfo(this, nas_data.getType(), name, path, FileUtil.getFormatFileSize(this, nas_data.getSize()), DateUtil.transferLongToDate("yyyy-MM-dd HH:mm", modifyTime),visibleOpen,visibleNoticeMotion , new DiaglogUtils.OnMediaSelected() {
                @Override
                public void onClick(int code, String extension) {
                    switch (code) {
                        // Move opens the storage picker with the current file wrapped in a
                        // parcelable ListBean. file_type stays 12 for that space and is sent as 10
                        // for every other type; this screen then closes.
                        case 100://移动
                            Intent intent  = new Intent(NasAlbumDetailsActivity.this, NasStorageActivity.class);
                            ListBean tab = new ListBean();
                            tab.setList((List<NasFile>) nasFilesList);
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("list", tab);
                            intent.putExtras(bundle);
                            intent.putExtra("T_type", "Move");
                            intent.putExtra("deviceId", deviceId);
                            if (fileType == 12){
                                intent.putExtra("file_type", fileType);
                            }else{
                                intent.putExtra("file_type", 10);
                            }
                            intent.putExtra("isMain", "main");
                            startActivity(intent);
                            finish();
                            return;
                        case 200:
                            if(NasFileManagerActivity.rename_rVal.equals("1")){
                                gobalBuyer(NasFileManagerActivity.rename_rVal);
                                return;
                            }
                            // Rename follows the same owner rule as delete in the fileType 12
                            // space for non-admins.
                            if(fileType==12&&NASDeviceHomePageActivity.int_Admin==0){
                                for (int i = 0; i < nasFilesList.size(); i++) {
                                    if(!CallSession.getP2pId(userId).equals(nasFilesList.get(i).getUid())){
                                        Toast.makeText(NasAlbumDetailsActivity.this, "文件无重命名权限", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                }
                            }
                            //重命名
                            DiaglogUtils.showMediaDialog(NasAlbumDetailsActivity.this, "重命名", "确定",
                                    -16728089, new DiaglogUtils.OnMediaSelected() {
                                        @Override
                                        public void onClick(int code, String input) {
                                            switch (code) {
                                                case 200:
                                                    // The new name is the user's input plus the
                                                    // extension the details dialog returned. Example:
                                                    // input "trip" with extension "jpg" gives
                                                    // "trip.jpg".
                                                    SessionManager.getInstance().clientSession.renameFile(nas_data.getPath(), input + "." + extension);
                                                    finish();
                                                    break;

                                            }
                                        }
                                    });
                            break;
                        case 300://分享
							if(NasFileManagerActivity.share_rVal.equals("1")){
								gobalBuyer(NasFileManagerActivity.share_rVal);
								return;
							}
                            showShareLinkTimeDialog();
                            break;

                        default:
                            break;
                    }
                }
            });
            break;

            //移动到相册、文件选择器
        case R.id.tv_yidong:
            // These file types copy instead of moving to an album. The copy is refused when any
            // selected entry has type 7, and otherwise it opens the picker over every storage
            // volume.
            if(fileType==12||fileType==66||fileType==67||fileType==68||fileType==10){
                    if(NasFileManagerActivity.copy_rVal.equals("1")){
                        gobalBuyer(NasFileManagerActivity.copy_rVal);
                        return;
                    }
                    int copyBoolean = 0;      //0 可以复制
                    for (int i = 0; i <nasFilesList.size() ; i++) {
                        if (nasFilesList.get(i).getType() == 7){
                            copyBoolean = 1;
                        }
                    }
                    if (copyBoolean == 1){
                        Toast.makeText(this, "文件夹暂不支持复制", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (nasFilesList.size()>0){
                        startActivityToSelectMRL("Copy", SessionManager.getInstance().clientSession.storageManager.storageAllList);
                    }

                return;
            }
            if(fileType==10){
                Intent intent  = new Intent(this, NasStorageActivity.class);
                ListBean tab = new ListBean();
                tab.setList((List<NasFile>) nasFilesList);
                Bundle bundle = new Bundle();
                bundle.putParcelable("list", tab);
                intent.putExtras(bundle);
                intent.putExtra("T_type", "Move");
                intent.putExtra("deviceId", deviceId);
                intent.putExtra("file_type", 10);
                intent.putExtra("isMain", "main");
                startActivity(intent);
                return;
            }
            // For other types the album picker gets a one-item list with the current file; it is
            // started for result 400, so onActivityResult can close this screen after a successful
            // move.
            ArrayList<NasFile> listPath = new ArrayList<>();
            listPath.add(nas_data);
            Intent intent = new Intent(this, NasMoveToAlbumActivity.class).putExtra("p2pId",p2pId).putExtra("getAlbumId","getAlbumId").
                    putExtra("path",nas_data.getPath()).putExtra("volume_path",volume_path).
                    putParcelableArrayListExtra("listPath", listPath).
                    putExtra("type",nas_data.getType());
            startActivityForResult(intent,400);
            break;

		default:
			break;
		}
		
	}
    /**
     * Asks for confirmation before queuing the download; cancelling does nothing.
     */
    private void downLoad() {
        new MyAlertDialog(this).builder().setTitle("确认下载")
                .setMsg("确认下载该内容")
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stores the new target path so the transfer observer can redraw the view
                        // when this download completes.
                        dstpath = SessionManager.getInstance().clientSession.downloadFile(nas_data);
                        ToastUtil.show(NasAlbumDetailsActivity.this,"已加入下载队列");
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }).show();
    }
    /**
     * 根据不同文件类型显示删除提示
     */
    private void delete() {
        // The dialog title and note depend on fileType: video (3) and picture (1) mention the
        // recycle bin, 66 to 68 warn that deletion is permanent, and 12 for non-admins mentions
        // admin recovery.
        String dlgTitle1="删除文件";
        String dlgTitle2;

        if (fileType == 3){
            dlgTitle1="删除视频";
            dlgTitle2="删除视频后，将可以在回收站内找回";
        }else if(fileType == 1) {
            dlgTitle1="删除图片";
            dlgTitle2="删除图片后，将可以在回收站内找回";
        }else if(fileType == 68 || fileType == 67 || fileType == 66){
            dlgTitle2="删除后不可恢复，请谨慎删除";
        }else if (fileType == 12 && NASDeviceHomePageActivity.int_Admin == 0){
            dlgTitle2="删除后，可联系管理员进行恢复";
        }else{
            dlgTitle2="删除文件后，将可以在回收站内找回";
        }
        DiaglogUtils.showSheet(NasAlbumDetailsActivity.this,
                dlgTitle1, dlgTitle2, "确定删除", -1485982, new DiaglogUtils.OnReceiverSelected() {
                    @Override
                    public void onClick(int code) {
                        // Deletes everything in nasFilesList, which here holds only the file
                        // shown, passing the admin flag, and then closes the screen.
                        SessionManager.getInstance().clientSession.delete(nasFilesList,NASDeviceHomePageActivity.int_Admin);
                        finish();
                    }
                });

    }
    /**
     * Fetches a share batch number for this device and user, with the token sent in the headers.
     * On code 0 it subscribes to the MQTT share topic before starting the share, so the result can
     * arrive. Example: userId "u1" and deviceId "d9" give "/s8/u1d9/s8FileShare". A progress
     * dialog then stays open until onMessage dismisses it.
     */
    private void getBatchNo(int validity) {
        Map<String, String> params = new HashMap<>();
        params.put("deviceId", deviceId);
        params.put("userId", userId);
        System.out.println("=======map====="+params);
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        OkhttpUtil.okHttpGet(HttpUrl.GETBATCHNO, params, map, new CallBackUtil.CallBackString() {

            @Override
            public void onFailure(Call call, Exception e) {
                LogUtil.e("Exception:","SOS获取失败");
            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("Exception:","SOS获取成功=="+response);
                Map m = JSON.parseObject(response, Map.class);
                // The cast assumes fastjson parsed code as an Integer, and a missing code would
                // fail the unboxing.
                int code = (int) m.get("code");
                if(code==0){
					if(MainActivity.mqttManager!=null){
                        LogUtil.e("mqttManager:","mqtt==subscribe==/s8/"+userId+deviceId+"/s8FileShare" );
						MainActivity.mqttManager.subscribe("/s8/"+userId+deviceId+"/s8FileShare", 0);
					}
                    String batchNo = (String) m.get("msg");
                    // validity is the link lifetime picked in the link-time dialog, sent as a
                    // string.
                    SessionManager.getInstance().clientSession.shareFiles(nasFilesList,batchNo,deviceId,validity+"",token);
                    progressShareFilesDialog = new ProgressShareFilesDialog(NasAlbumDetailsActivity.this);
                    progressShareFilesDialog.show();
                }
            }
        });

    }
    /**
     * 移入共享空间
     */
    private void moveShare() {

        // Moves the current file into the shared space under volume_path, only after the confirm
        // code 200; the result comes back as event 43.
        DiaglogUtils.showSheet(NasAlbumDetailsActivity.this, "移入共享空间",
                "移入共享空间后，已授权账号将可对文件进行操作", "确定移入", -16601904, new DiaglogUtils.OnReceiverSelected() {
                    @Override
                    public void onClick(int code) {
                        if (code == 200) {
                            SessionManager.getInstance().clientSession.moveToShare(nasFilesList, volume_path);
                        }
                    }
                });
    }
    /**
     * 显示链接有效期
     */
    private void showShareLinkTimeDialog() {
        // The value picked in the dialog is passed as extra and becomes the validity sent with the
        // share request.
        DiaglogUtils.ShareLinkTimeDialog(NasAlbumDetailsActivity.this, nas_data.getType(), nas_data.getName(), new DiaglogUtils.OnVolumeListSelected() {
            @Override
            public void onClick(int code, int extra) {
                if (code == 200){
                    getBatchNo(extra);
                }
            }
        });
    }
    /**
     * 启动文件选择器
     *
     * @param type 操作类型
     * @param volumeInfoList 选择器的存储列表
     */
    private void startActivityToSelectMRL( String type,java.util.List<StorageBean.Volume> volumeInfoList) {
        // A null or empty volume list shows the "no copy target" toast and stops, so the picker
        // never opens without somewhere to copy to.
        Intent intent = null;
        if (volumeInfoList != null) {
            if (volumeInfoList.size() <= 0) {
                ToastUtil.getInstance(this,"没有可复制路径").show();
                return;
            }
            intent = getSetIntent(NasStorageActivity.class);
        } else {
            ToastUtil.getInstance(this,"没有可复制路径").show();
            return;
        }

        // The selected files travel as a parcelable ListBean under "list", which is the same form
        // the move flows use.
        ListBean tab = new ListBean();
        tab.setList (nasFilesList);
        Bundle bundle = new Bundle();
        bundle.putParcelable ("list", tab);
        intent.putExtras (bundle);


        intent.putExtra("T_type", type);
		intent.putExtra("deviceId",deviceId);
        // isMain is "rests" for the fileType 12 space and "main" for all others; file_type is
        // passed through unchanged.
        if (fileType == 12){
            intent.putExtra("isMain","rests");
        }else{
            intent.putExtra("isMain","main");
        }
        intent.putExtra("file_type", fileType);
        startActivity(intent);
    }
    /**
     * Adds the device, relation and p2p ids that the storage screens need.
     */
    private Intent getSetIntent(Class c) {
        Intent intent = new Intent(this, c);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("deviceRelationId", deviceRelationId);
        intent.putExtra("p2pId", p2pId);
        return intent;
    }
	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result counts; a cancelled album move keeps this screen open.
		if(resultCode!=RESULT_OK){
            return;
        }
		if(requestCode==400){
			finish();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		  // The detector exists only in album mode, so swipes do nothing otherwise; the event is
		  // always also passed to the default handling.
		  if (mGestureDetector != null) {
			  mGestureDetector.onTouchEvent(event);
		  }
		return super.onTouchEvent(event);
	}
	/**
	 * Worker thread that loads a Bitmap for path through Glide and posts it to handler. It posts
	 * COMPLETED on success and ERROR with the current md5 on any exception.
	 */
	public class getBitMap extends Thread{
		public String path;
		public getBitMap(String path) {
			super();
			this.path = path;
		}
		@Override
		public void run() {
				Bitmap mBitmap;
				Message msg=new Message();
				try{
					// submit().get() blocks this thread until Glide finishes loading or fails.
					mBitmap=Glide.with(NasAlbumDetailsActivity.this).asBitmap().load(path).submit().get();
		        	msg.what=COMPLETED;
		        	msg.obj=mBitmap;
				}catch (Exception e) {
					e.printStackTrace();
					msg.what=ERROR;
					// nas_data is read when the failure happens, so a swipe during the load sends
					// the md5 of the newer file.
					msg.obj=nas_data.getMd5();
				}
				handler.sendMessage(msg);
			}
		
	}
    /**
     * Fallback player: it plays the cached copy at getPPath and passes the download directory for
     * this p2p id; the remaining extras are sent empty.
     */
    private void startPlayVideoActivity(){
        Intent intent = new Intent(this, PlayVideoActivity.class);
        intent.putExtra("ymd","");
        intent.putExtra("hm","");
        intent.putExtra("remark_type","");
        intent.putExtra("url",nas_data.getPPath());
        intent.putExtra("videoName",nas_data.getName());
        intent.putExtra("downLoadPath",PathUtil.getDownloadPath(p2pId));
        intent.putExtra("type","S8");
        startActivity(intent);
    }

    /**
     * Only share results posted while this screen is registered reach it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN,sticky = false)
    public void onMessage(MesageEventBus messageEventBus) {
        // The payload is parsed as JSON; a null event, text that fails to parse, or a null parse
        // result ends here without closing the progress dialog.
        if(messageEventBus == null){
            return;
        }
        String msg = messageEventBus.getMsg();
        com.alibaba.fastjson.JSONObject jsonObject = null;
        try {
            jsonObject = JSON.parseObject(msg);
        }catch (Exception exception){

        }
        if(jsonObject==null){
            return;
        }
        String extractedCode = jsonObject.getString("extractedCode");
        String shareLink = jsonObject.getString("shareLink");
        String validity = jsonObject.getString("validity");
        // The dialog exists only after a successful batch-number request, hence the null check.
        if(progressShareFilesDialog != null){
            progressShareFilesDialog.dismiss();
        }
        LogUtil.d("pcm", "cqcqc=extractedCode:" + extractedCode);
        LogUtil.d("pcm", "cqcqc=shareLink:" + shareLink);
        LogUtil.d("pcm", "cqcqc=validity:" + validity);
        // Shows the extracted code, link and validity that came in the message.
        DiaglogUtils.ShareLinkSuccessDialog(NasAlbumDetailsActivity.this, extractedCode, shareLink, validity);
    }

    /**
     * Notice for a blocked action: a dialog is shown only when fileType is 66 and rVal is "1". In
     * every other case nothing is shown, but the callers still return, so the action stops
     * silently.
     */
    private void gobalBuyer(String rVal) {
        if (fileType == 66 && rVal.equals("1")){
            MyAlertDialog myAlertDialog = (MyAlertDialog) new MyAlertDialog(this).builder()
                    .setMsg("<br />没有该权限，请联系管理员<br />").setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });

            // The two buttons are restyled before show(); both leave the dialog without any other
            // effect.
            TextView btn_neg = myAlertDialog.getNegativeButton();
            btn_neg.setTextColor(-1485982);
            btn_neg.setTextSize(18);
            TextView btn_pos = myAlertDialog.getPositiveButton();
            btn_pos.setTextColor(-16601904);
            btn_pos.setTextSize(18);
            myAlertDialog.show();

        }
    }
}
