/*
 * Callback that LoadingView invokes through Refresh once a retry finds a network.
 */
package com.prisavan.sportapp.common;

public interface InActivity {
	  public abstract void Refresh();
}
