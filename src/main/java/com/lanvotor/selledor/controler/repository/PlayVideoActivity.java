/*
 * Plays the help video passed as a serializable VideoInfo extra and keeps its resume point through
 * VideoService. onResume seeks to the saved position and starts playback. onPause pauses, records
 * the position on videoInfo and saves it. Reaching the end sets a flag that makes onPause store 0
 * instead of the position.
 */
package com.lanvotor.selledor.controler.repository;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.lanvotor.selledor.R;
import com.lanvotor.selledor.controler.BaseActivity;
import com.lanvotor.selledor.db.entity.VideoInfo;
import com.lanvotor.selledor.process.video.VideoService;

/**
 * 播放帮助视频：从上次离开的位置继续播放，离开时保存播放位置，播完后下次从头开始
 */
public class PlayVideoActivity extends BaseActivity {

    private VideoView videoView;
    private VideoInfo videoInfo;
    private VideoService videoService;
    /**
     * Set by the completion listener before finish(). The onPause that follows then saves 0, so
     * the next play starts from the beginning.
     */
    private boolean completed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        videoService = new VideoService(this);
        videoInfo = (VideoInfo) getIntent().getSerializableExtra("videoInfo");

        videoView = (VideoView) findViewById(R.id.play_video_view);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                completed = true;
                finish();
            }
        });
        videoView.setVideoPath(videoInfo.getPath());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // lastPlayTime 为空表示从未播放过
        Long lastPlayTime = videoInfo.getLastPlayTime();
        // The saved position is in milliseconds and is narrowed to int for seekTo.
        videoView.seekTo(lastPlayTime == null ? 0 : lastPlayTime.intValue());
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
        // The position is stored on the same videoInfo before saving, so a later onResume of this
        // activity seeks to where playback stopped.
        videoInfo.setLastPlayTime(completed ? 0L : videoView.getCurrentPosition());
        videoService.modifyPlayTime(videoInfo);
    }
}
