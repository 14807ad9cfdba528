/*
 * Serializable Item that pairs a position with a URL string; it also has a no-argument
 * constructor.
 */
package org.altalin.widget;

import com.belroria.lutu.imp.Item;

import java.io.Serializable;

public class ItemFlipper implements Item, Serializable {

	public String sUrl;
	public int nPos;
	
	public ItemFlipper(int pos, String url) {
		sUrl = url;
		nPos = pos;
	}
	
	public ItemFlipper() {
		
	}
	
}
