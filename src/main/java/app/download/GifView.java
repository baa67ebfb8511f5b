/*
 * Custom View that plays a GIF from a raw resource with android.graphics.Movie, redrawing itself
 * continuously and scaling each frame to the view's size.
 */
package app.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class GifView extends View {
	Movie movie;

	public GifView(Context context, int resId) {
		super(context);
		try (InputStream stream = context.getResources().openRawResource(resId)) {
			// If decoding fails movie stays null, and drawFrame then draws nothing.
			movie = Movie.decodeStream(stream);
		} catch (IOException e) {
			Log.d("GifView","closing the GIF stream failed " + e);
		}
	}

	protected void drawFrame(Canvas canvas) {
		if (movie == null){
			Log.d("GifView","movie object cannot be null");
			return;
		}

		if (movie.duration() == 0){
			Log.d("GifView","movie object duration is 0, May be it is not a Gif?!");
			// Returning here also avoids a modulo by zero below.
			return;
		}

		// The frame follows uptime: at 12345 ms with a 1000 ms GIF it shows time 345.
		int relTime = (int) (SystemClock.uptimeMillis() % movie.duration());
		movie.setTime(relTime);

		// Renders at the GIF's natural size off-screen, then stretches it to the view bounds
		// without keeping the aspect ratio.
		Bitmap bitmap = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
		Canvas newCan = new Canvas(bitmap);

		movie.draw(newCan, 0, 0);

		Rect rect1 = new Rect(0, 0, movie.width(), movie.height()); // for source (entire image)
		Rect rect2 = new Rect(0, 0, getWidth(), getHeight()); // for destination
		canvas.drawBitmap(bitmap,rect1, rect2, null);

		// Requests another onDraw, which keeps the animation looping.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawFrame(canvas); 
	}
}
