/*
 * Shows text with each run of digits and dots drawn 1.4 times larger and bold, other runs plain.
 * setTextEx splits the trimmed text into runs by calling calSubString repeatedly, which advances
 * nPosNow past each run, and appends each run with appendSub.
 */
package org.altalin.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewDesc extends TextView{

	
	public String strOriginal;
	public int nPosNow;
	public String strSubNow;
	boolean isNowNum;
	
	public TextViewDesc(Context context) {
		super(context);
		initUI(context);
	}
	public TextViewDesc(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI(context);
	}
	public TextViewDesc(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initUI(context);
	}

	public void initUI(Context context) {

	}

	private void setRelativeFontSpan(String strShow){
		int siz = strShow.length();   
		SpannableString spannableString = new SpannableString(strShow);   
		spannableString.setSpan(new RelativeSizeSpan(1.4f), 0, siz, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);         

		spannableString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),0,siz,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		append(spannableString);
	}
	private boolean isNum(char ch ){
		if( ch >= '0' && ch <= '9' )
			return true;
		if( ch == '.' )
			return true;

		return false;
	}
	//return:是否结束
	public boolean calSubString(){
		// Collects the run from nPosNow into strSubNow; at a change of character class it moves
		// nPosNow to the next run and returns false, at the last character it returns true without
		// moving it, so "12.5km" gives "12.5" with nPosNow 4, then "km" and true.
		boolean ret = false;
		
		this.strSubNow = "";
		isNowNum = false;
		
		int siz = this.strOriginal.length();
		char ch;
		for( int i = nPosNow; i < siz; i++ ){
			ch = strOriginal.charAt(i);
			//:1.头面第1个
			if( i == nPosNow ) {
				isNowNum = isNum(ch);
				this.strSubNow += ch;
			}
			else{
				if( isNowNum == isNum(ch) ){
					this.strSubNow += ch;
				}
				else{
					nPosNow = i;
					break;
				}
			}
			
			//:3.最后一个
			if( i == siz-1 ) {
				ret = true;
				break;
			}
		}

		return ret;
	}
	
	private void appendSub(){
		if( this.isNowNum )
			setRelativeFontSpan(this.strSubNow);
		else
			append(this.strSubNow);
	}
	
	public void setTextEx( String strText ){
		// strText must not be null, since trim is called on it.
		this.strOriginal = strText.trim();
		nPosNow = 0;
		strSubNow = "";
		
		this.setText("");
		// an empty text has no last character, so calSubString would never report the end
		if( strOriginal.isEmpty() )
			return;
		// Each false leaves a finished run in strSubNow; the final run, reported with true, is
		// appended after the loop.
		while( calSubString() == false ){
			appendSub();
		}
		appendSub();
	}

}
