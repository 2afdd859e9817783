/*
 * Stores User rows through the inherited dao; clear empties USER and resets its sqlite_sequence
 * counter, printing any SQLException.
 */
package com.lanvotor.selledor.db.dao;

import android.content.Context;

import com.lanvotor.selledor.db.entity.User;

import java.sql.SQLException;

public class UserDao extends BaseDao<User> {

  public UserDao(Context context) {
    super(context, User.class);
  }

  public void clear(){
    try {
      daoOpe.executeRaw("delete from USER");
      daoOpe.executeRaw("update sqlite_sequence SET seq = 0 where name ='USER'");
    }catch (SQLException e){
      e.printStackTrace();
    }
  }
}
