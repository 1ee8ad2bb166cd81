/*
 * Task sent to one cluster member, where it runs an ObjectLoader to load its assigned slice of
 * rows, from first for number rows, into the cache.
 */
package com.brivivan.cache;

import com.brivivan.cache.context.DBDownLoadParam;
import com.tangosol.net.AbstractInvocable;

public class LoaderInvocable extends AbstractInvocable {
	private static final long serialVersionUID = 7158564056971162831L;
	private DBDownLoadParam param;
	private	int first;
	private int number;
	public LoaderInvocable(DBDownLoadParam param,int first,int number) {
		this.param = param;
		this.first = first;
		this.number = number;
	}

	public void run() {
		ObjectLoader loader = new ObjectLoader(param);
		loader.load(first,number);
	}

}
