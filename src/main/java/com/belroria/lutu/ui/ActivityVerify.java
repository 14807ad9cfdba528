/*
 * Shows the verification layout; its OK button closes this screen and opens ActivityRstPwd.
 */
package com.belroria.lutu.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.belroria.lutu.R;
import com.belroria.lutu.constant.Local;

import org.altalin.widget.GActivity;

public class ActivityVerify extends GActivity {

	@Override
	public void initLayout(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_verify);
		
		setViewOnClickListener(R.id.buttonOK);
	
		super.initLayout(savedInstanceState);
	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch(view.getId()){				
		case R.id.buttonOK:{						
			this.finish();
			// Request code 1007 is passed unchanged to the fragment manager.
			Local.G_FRAG_MGR.onNewActivity((Activity)mContext, ActivityRstPwd.class, 1007);
			break;
		}
		}
	}

}
