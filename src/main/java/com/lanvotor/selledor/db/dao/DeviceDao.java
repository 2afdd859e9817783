/*
 * Data access for Device rows. It inherits BaseDao and adds a wipe of the DEVICE table.
 */
package com.lanvotor.selledor.db.dao;

import android.content.Context;

import com.lanvotor.selledor.db.entity.Device;

import java.sql.SQLException;

public class DeviceDao extends BaseDao<Device> {
	
    public DeviceDao(Context context) {
        super(context, Device.class);
    }
    
    public void clear() {
    	try {
    		daoOpe.executeRaw("delete from DEVICE");
    		// Resetting the SQLite AUTOINCREMENT counter makes the next inserted device id start
    		// again at 1. This step is skipped when the delete throws, since both statements share
    		// one try.
    		daoOpe.executeRaw("update sqlite_sequence SET seq = 0 where name ='DEVICE'");
    	} catch (SQLException e) {
			e.printStackTrace();
		}
    }

}
