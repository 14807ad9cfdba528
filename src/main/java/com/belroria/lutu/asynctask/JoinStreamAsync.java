/*
 * Joins a list of input streams into one byte array on a background thread and posts it to the
 * handler as message what 1. A null or empty list sends nothing.
 */
package com.belroria.lutu.asynctask;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

public class JoinStreamAsync extends AsyncTask {
	private List<InputStream> listInputStream;
	private Handler mHandler;
	private  byte[] audioData;
	public JoinStreamAsync(Handler mHandler,List<InputStream> list) {
		this.mHandler =mHandler;
		this.listInputStream = list;
	}

	@SuppressWarnings("resource")
	@Override
	protected Object doInBackground(Object[] params) {

		if (listInputStream != null && listInputStream.size() > 0) {
			Vector<InputStream> vector_InputStream = new Vector<InputStream>();
			for (InputStream i : listInputStream) {
				vector_InputStream.add(i);
			}
			Enumeration<InputStream> enumeration = vector_InputStream
					.elements();

			try {
				SequenceInputStream sis = new SequenceInputStream(enumeration);

				try {
					// SequenceInputStream reads the streams in list order; bytes are copied one at
					// a time into a buffer that starts at 264848 bytes and grows when needed.
					ByteArrayOutputStream baos = new ByteArrayOutputStream(264848);
					int b;
					while ((b = sis.read()) != -1) {
						baos.write(b);
					}

					audioData = baos.toByteArray();

				} finally {
					sis.close();
					Message msg = Message.obtain();
					msg.obj = audioData;
					msg.what = 1;
					mHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;

	}

}
