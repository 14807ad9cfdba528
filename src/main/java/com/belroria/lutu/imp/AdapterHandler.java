/*
 * Declares one callback that builds an item's view from the position, the recycled view, the
 * parent and the item.
 */
package com.belroria.lutu.imp;

import android.view.View;
import android.view.ViewGroup;

/**
 * 该接口的作用是：存在一种Item，这种Item所显示的View，与Adapter挂钩更深（例如需要处理一些按钮事件）
 *
 */
public interface AdapterHandler {

	public abstract View getAdapterView(int position, View convertView,
			ViewGroup parent, Object item);

}
