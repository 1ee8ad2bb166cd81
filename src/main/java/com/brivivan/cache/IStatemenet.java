/*
 * Statement contract that takes SQL text and returns query results as a plain Collection.
 */
package com.brivivan.cache;

import java.util.Collection;

public interface IStatemenet {

	public boolean execute(String sql) throws Exception;
	public Collection executeQuery(String sql) throws Exception;
	public boolean executeUpdate(String sql) throws Exception;
	public void close() throws Exception;
	public boolean isClosed();
}
