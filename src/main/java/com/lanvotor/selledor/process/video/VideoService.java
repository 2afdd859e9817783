/*
 * Seeds the video table with two entries on first use, reads entries back by ids 1 and 2, and
 * saves changed play positions. initVideoDao has to run before the getters so the table holds rows
 * to find.
 */
package com.lanvotor.selledor.process.video;

import android.content.Context;

import com.lanvotor.selledor.controler.repository.VideoFragment;
import com.lanvotor.selledor.db.dao.VideoInfoDao;
import com.lanvotor.selledor.db.entity.VideoInfo;

import java.util.List;

public class VideoService {
	private Context context;
	private VideoInfoDao videoInfoDao;

	public VideoService(Context context) {
		this.context = context;
		videoInfoDao = new VideoInfoDao(context);
	}

	/**
	 * 在第一次使用的时候初始化video列表
	 */
	public void initVideoDao() {
		List<VideoInfo> videoInfoList = videoInfoDao.queryForAll();
		// Seeding happens only when the query returns an empty list; a null result skips it, and a
		// table that already has rows is left alone.
		if (videoInfoList != null && videoInfoList.size() <= 0) {
			VideoInfo videoInfo_first = new VideoInfo();
			videoInfo_first
					.setPath("http://api.videohost.example:8888/video/recommend.mp4");
			// Each entry starts at play time 0 and is tied to VideoFragment by its class name.
			videoInfo_first.setLastPlayTime(0l);
			videoInfo_first.setPlayActivity(VideoFragment.class.getName());

			VideoInfo videoInfo_second = new VideoInfo();
			videoInfo_second
					.setPath("http://api.videohost.example:8888/video/guides.mp4");
			videoInfo_second.setLastPlayTime(0l);
			videoInfo_second.setPlayActivity(VideoFragment.class.getName());

			videoInfoDao.create(videoInfo_first);
			videoInfoDao.create(videoInfo_second);
		}
	}

	public VideoInfo getFirstVideo() {
		return videoInfoDao.queryForId(1);
	}

	public VideoInfo getSecondVideo() {
		return videoInfoDao.queryForId(2);
	}

	public void modifyPlayTime(VideoInfo videoInfo) {
		// Changes made to videoInfo, such as a new last play time, are persisted through the DAO's
		// update.
		videoInfoDao.update(videoInfo);
	}
}
