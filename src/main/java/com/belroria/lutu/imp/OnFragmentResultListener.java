/*
 * Relays a request code, a result code and a result Intent, in the shape of an activity result.
 */
package com.belroria.lutu.imp;

import android.content.Intent;

public interface OnFragmentResultListener {

	public abstract void OnFragmentResult(int requestCode, int resultCode,
			Intent data);

}
