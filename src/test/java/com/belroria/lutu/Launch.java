package com.belroria.lutu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.belroria.lutu.ui.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app (its application and launcher, with the server replacement) and shows what the
 * main screen shows: its texts on standard output and a picture in target/start.png. Run it with
 * the README's start command.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch extends AppTestCase {

	@Test
	public void start() throws Exception {
		MainActivity main = startApp();
		advance(2000);
		System.out.println("On screen: " + texts(main));
		View screen = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/start.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Picture: target/start.png (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
	}
}
