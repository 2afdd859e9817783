/*
 * Stores UserInfo rows through the inherited dao; clear deletes every USER_INFO row and resets its
 * sqlite_sequence counter, printing any SQLException.
 */
package com.lanvotor.selledor.db.dao;

import android.content.Context;

import com.lanvotor.selledor.db.entity.UserInfo;

import java.sql.SQLException;

public class UserInfoDao extends BaseDao<UserInfo> {

  public UserInfoDao(Context context) {
    super(context, UserInfo.class);
  }

  public void clear(){
    try {
      daoOpe.executeRaw("delete from USER_INFO");
      daoOpe.executeRaw("update sqlite_sequence SET seq = 0 where name ='USER_INFO'");
    }catch (SQLException e){
      e.printStackTrace();
    }
  }
}
