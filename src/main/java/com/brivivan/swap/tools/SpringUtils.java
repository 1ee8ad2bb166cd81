package com.brivivan.swap.tools;

import com.brivivan.swap.SwapService;

/** Hands out the one SwapService. No Spring container runs, so this is a plain holder. */
public class SpringUtils {
	private static final SwapService swapService = new SwapService();

	public static SwapService getSwapService() {
		return swapService;
	}
}
