package com.brivivan.cache.context;

import java.io.Serializable;

/**
 * One entity to download. The class name is also the cache name, and the key name is the
 * no-argument getter whose value keys the cache. It travels inside LoaderInvocable to other members.
 */
public class DBDownLoadParam implements Serializable {
	private static final long serialVersionUID = 1L;
	private String className;
	private String keyName;
	public DBDownLoadParam(String className, String keyName) {
		this.className = className;
		this.keyName = keyName;
	}
	public String getClassName() {
		return className;
	}
	public String getKeyName() {
		return keyName;
	}
}
