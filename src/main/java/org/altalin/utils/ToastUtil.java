/*
 * Shows a short toast from either a text string or a string resource ID.
 */
package org.altalin.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    public static void show(Context context,String info){
        Toast.makeText(context, info,Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int info){
        Toast.makeText(context, info,Toast.LENGTH_SHORT).show();
    }
}
