package com.belroria.lutu.imp;

/**
 * Only an int flag is passed, so receivers must branch on its value.
 */
public interface OnMovieScrollChangedListener {
	/**
	 * 这里会传标志： 1.滚动 2.当前选中位置
	 * 
	 * @param flag
	 */
	public abstract void onMovieScrollChangedListener(int flag);
}
