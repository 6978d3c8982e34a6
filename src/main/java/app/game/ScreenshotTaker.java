/*
 * Saves the back buffer as a PNG: pixels are read flipped to top-down order, copied into an
 * RGBA8888 Pixmap, written out, then freed.
 */
package app.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.ScreenUtils;

class ScreenshotTaker implements Runnable {
	ScreenshotTaker(GameInputListener gameInputListener) {}

	@Override
	public void run() {
		// Reads GL memory, so this must run on the render thread.
		final byte[] pixels = ScreenUtils.getFrameBufferPixels(0, 0, Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight(), true);
		final Pixmap pixmap = new Pixmap(Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight(), Pixmap.Format.RGBA8888);
		BufferUtils.copy(pixels, 0, pixmap.getPixels(), pixels.length);
		try {
			PixmapIO.writePNG(Gdx.files.absolute(new StringBuilder().append("D:/StudioProjects/MonsterTruck/outputScreenshots/").append("screenshot").append(".png").toString()), pixmap);
		} finally {
			// Frees the pixmap's native memory even if writing fails.
			pixmap.dispose();
		}
	}
}
