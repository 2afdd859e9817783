/*
 * Fragment that shows two video thumbnails. Touching either one fetches that video's VideoInfo
 * from VideoService and puts it in a bundle under "videoInfo". Depending on the network type from
 * SystemManagerUtil, it then shows a toast, asks for confirmation, or opens PlayVideoActivity.
 * onCreateView builds the service, binds the views and calls initVideoDao before attaching the
 * listeners, so the service is ready before any touch.
 */
package com.lanvotor.selledor.controler.repository;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanvotor.selledor.R;
import com.lanvotor.selledor.controler.BaseActivity;
import com.lanvotor.selledor.controler.main.TestHomeActivity;
import com.lanvotor.selledor.db.entity.VideoInfo;
import com.lanvotor.selledor.process.video.VideoService;
import com.lanvotor.selledor.util.ToolUtil;
import com.bramefen.generalutil.SystemManagerUtil;

/**
 * 视频讲解碎片
 */
public class VideoFragment extends Fragment {
    private Context context;
    /**
     * The host activity, used for gotoNextActivity; the fragment must be hosted by a BaseActivity.
     */
    private BaseActivity baseActivity;
    private VideoService videoService;

    private ImageView videoOne;
    private ImageView videoTwo;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent view, so the container's layout params are not applied.
        View view = inflater.inflate(R.layout.frament_video, null);
        this.context = getContext();
        // The cast throws ClassCastException if the host is not a BaseActivity.
        this.baseActivity = (BaseActivity) getContext();
        // A new VideoService per view creation, bound to the host context.
        this.videoService = new VideoService(getContext());
        initView(view);
        // 初始化视频资讯
        videoService.initVideoDao();
        // 初始化各个视频事件
        initVideo();
        return view;
    }

    /**
     * 初始化控件
     */
    private void initView(View view) {
        videoOne = (ImageView) view.findViewById(R.id.video_start_one);
        videoTwo = (ImageView) view.findViewById(R.id.video_start_two);
    }

    /**
     * 初始化视频事件
     */
    private void initVideo() {
        //视频一触摸事件
        videoOne.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The video is fetched on each touch, not cached, so it reflects VideoService's
                // current data.
                VideoInfo firstVideo = videoService.getFirstVideo();
                Bundle bundle = new Bundle();
                // VideoInfo must be Serializable to go into the bundle.
                bundle.putSerializable("videoInfo", firstVideo);
                int type = SystemManagerUtil.getActiveNetwork(context);
                // 0：网络不可用；1：先弹框确认再播放；2：直接播放
                switch (type) {
                    case 0:
                        // With no network, only a short toast is shown and no screen opens.
                        Toast.makeText(v.getContext(), v.getContext().getString(R.string.peiXunVideoNetWorkNotAvailable), Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        // The confirm dialog opens playback only from its positive button; the
                        // negative button just dismisses it.
                        ToolUtil.buildAlertDialog(
                                context,
                                context.getString(R.string.peiXunVideoNetWorkTitle),
                                context.getString(R.string.peiXunVideoNetWorkMsg),
                                context.getString(R.string.peiXunVideoSee),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Playback opens through the host activity, with
                                        // TestHomeActivity's name passed as the source.
                                        baseActivity.gotoNextActivity(TestHomeActivity.class.getName(), PlayVideoActivity.class.getName(), bundle);
                                    }
                                },
                                context.getString(R.string.peiXunVideoNotSee),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }
                        ).show();

                        break;
                    case 2:
                        // This network type opens playback at once, without a dialog.
                        baseActivity.gotoNextActivity(TestHomeActivity.class.getName(), PlayVideoActivity.class.getName(), bundle);
                        break;
                }

                // Returning false leaves the event unconsumed, so the view also receives the later
                // events of the gesture and this listener runs for each one.
                return false;
            }
        });

        //视频二触摸事件
        videoTwo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Same network branches as the first thumbnail, using the second VideoInfo.
                VideoInfo secondVideo = videoService.getSecondVideo();
                Bundle bundle = new Bundle();
                bundle.putSerializable("videoInfo", secondVideo);
                int type = SystemManagerUtil.getActiveNetwork(context);
                // 0：网络不可用；1：先弹框确认再播放；2：直接播放
                switch (type) {
                    case 0:
                        Toast.makeText(v.getContext(), v.getContext().getString(R.string.peiXunVideoNetWorkNotAvailable), Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        ToolUtil.buildAlertDialog(
                                context,
                                context.getString(R.string.peiXunVideoNetWorkTitle),
                                context.getString(R.string.peiXunVideoNetWorkMsg),
                                context.getString(R.string.peiXunVideoSee),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The bundle holds the second video's info, so playback
                                        // opens that video after confirmation.
                                        baseActivity.gotoNextActivity(TestHomeActivity.class.getName(), PlayVideoActivity.class.getName(), bundle);
                                    }
                                },
                                context.getString(R.string.peiXunVideoNotSee),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }
                        ).show();
                        break;
                    case 2:
                        // This network type opens the second video at once, without a dialog.
                        baseActivity.gotoNextActivity(TestHomeActivity.class.getName(), PlayVideoActivity.class.getName(), bundle);
                        break;
                }
                // Also returns false, so this listener runs for each touch event the view
                // receives.
                return false;
            }
        });
    }

}
