package com.brivivan.cache.context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the entities to download from dbdownload.txt on the classpath: one line per entity, its
 * class name and its key getter.
 */
public class DBDownLoadContext {
	public static List<DBDownLoadParam> loadContext() {
		List<DBDownLoadParam> params = new ArrayList<DBDownLoadParam>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					DBDownLoadContext.class.getClassLoader().getResourceAsStream("dbdownload.txt"), "UTF-8"));
			try {
				for (String line = reader.readLine(); line != null; line = reader.readLine()) {
					String[] parts = line.trim().split("\\s+");
					if (parts.length == 2)
						params.add(new DBDownLoadParam(parts[0], parts[1]));
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("dbdownload.txt cannot be read", e);
		}
		return params;
	}
}
