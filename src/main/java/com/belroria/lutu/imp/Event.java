package com.belroria.lutu.imp;

import android.view.View;

/**
 * 该接口的作用是：一个大的View（例如ListView ）中可能会有好多事件，不能都在一个大View中相应。
 * 所以要有Event类，来分别处理
 * 
 *
 */
public interface Event {
	/**表示该事件响应结束，返回0表示事件响应成功，其他值表示非正常终止*/
	public int onEvent(View view, int action, Object tag);
}
