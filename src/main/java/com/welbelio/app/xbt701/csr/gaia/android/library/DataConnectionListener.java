/*
 * Single-method callback whose update method receives a boolean connection flag.
 */
package com.welbelio.app.xbt701.csr.gaia.android.library;

public interface DataConnectionListener {
	public void update(boolean connected);
}
