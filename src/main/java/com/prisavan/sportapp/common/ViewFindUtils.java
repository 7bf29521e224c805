package com.prisavan.sportapp.common;

import android.view.View;

/**
 * Finds a view under a root view, typed as the caller's variable.
 */
public class ViewFindUtils {
	@SuppressWarnings("unchecked")
	public static <T extends View> T find(View view, int id) {
		return (T) view.findViewById(id);
	}
}
