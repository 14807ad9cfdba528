package com.belroria.lutu.imp;

/**
 * tag is passed through as an Object, so each receiver must know its actual type.
 */
public interface OnImageChangedListener {
	/**<pre>当景点图片改变时调用此接口
	 * @param pos 当前景点的实际索引
	 * @param isGif 当前景点是否是Gif
	 * @param tag 自定义的Tag变量
	 */
	public void onImageChanged(int pos, boolean isGif, Object tag);
}
