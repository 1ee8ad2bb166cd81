package com.brivivan.swap;

/** Holds the one shared ApplicationContext, built on first use. */
public class SwapContext {
	private static final SwapContext instance = new SwapContext();
	private ApplicationContext applicationContext;

	public static SwapContext getInstance() {
		return instance;
	}

	public synchronized ApplicationContext getApplicationContext() {
		if (applicationContext == null)
			applicationContext = new ApplicationContext();
		return applicationContext;
	}
}
