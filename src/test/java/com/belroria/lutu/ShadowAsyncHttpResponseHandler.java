package com.belroria.lutu;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;

/**
 * async-http hands its answer to the main looper through a weak reference to the response
 * handler. A device's looper takes the answer at once; under Robolectric it waits for the test to
 * idle, and a garbage collection meanwhile would lose it. So the handlers are kept for the test.
 */
@Implements(AsyncHttpResponseHandler.class)
public class ShadowAsyncHttpResponseHandler {
	private static final List<AsyncHttpResponseHandler> KEPT = new ArrayList<AsyncHttpResponseHandler>();

	@RealObject
	private AsyncHttpResponseHandler real;

	@Implementation
	protected void __constructor__() {
		Shadow.invokeConstructor(AsyncHttpResponseHandler.class, real);
		synchronized (KEPT) {
			KEPT.add(real);
		}
	}
}
