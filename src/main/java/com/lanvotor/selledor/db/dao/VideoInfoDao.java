/*
 * Gives VideoInfo the inherited BaseDao operations, adding only a Context constructor.
 */
package com.lanvotor.selledor.db.dao;

import android.content.Context;

import com.lanvotor.selledor.db.entity.VideoInfo;

public class VideoInfoDao extends BaseDao<VideoInfo> {
  public VideoInfoDao(Context context) {
    super(context, VideoInfo.class);
  }
}
