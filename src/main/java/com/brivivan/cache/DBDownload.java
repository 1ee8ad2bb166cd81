/*
 * Starts one DownloadThread per load parameter from DBDownLoadContext, one second apart; main runs
 * this in a member without local storage, then sleeps while the loads run.
 */
package com.brivivan.cache;

import com.brivivan.cache.context.DBDownLoadContext;
import com.brivivan.cache.context.DBDownLoadParam;

import java.util.List;

public class DBDownload {
	
	public void dbDownLoad() {
		List<DBDownLoadParam> downloadParam = DBDownLoadContext.loadContext();
		try {
			// An exception here ends the loop, so later parameters get no thread.
			for(DBDownLoadParam param:downloadParam){
				DownloadThread load = new DownloadThread(param);
				load.start();
				Thread.sleep(1000);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	public static void main(String[] args) {
		System.setProperty("tangosol.coherence.distributed.localstorage","false");
		DBDownload download = new DBDownload();
		download.dbDownLoad();
		try {
			Thread.sleep(1000000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
