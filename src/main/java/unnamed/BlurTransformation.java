package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/** Picasso transformation that blurs a picture with a box blur of the given radius. */
public class BlurTransformation implements Transformation {
	private final int radius;

	public BlurTransformation(Context context, int radius) {
		this.radius = radius;
	}

	@Override
	public Bitmap transform(Bitmap source) {
		int w = source.getWidth(), h = source.getHeight();
		int[] pixels = new int[w * h];
		source.getPixels(pixels, 0, w, 0, 0, w, h);
		blur(pixels, w, h, 1, w);
		blur(pixels, h, w, w, 1);
		Bitmap result = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
		if (result != source)
			source.recycle();
		return result;
	}

	/** Averages each line of pixels over 2 * radius + 1 neighbours (step: along a line, lineStep: to the next line). */
	private void blur(int[] pixels, int length, int lines, int step, int lineStep) {
		int[] line = new int[length];
		for (int l = 0; l < lines; l++) {
			int base = l * lineStep;
			for (int i = 0; i < length; i++)
				line[i] = pixels[base + i * step];
			for (int i = 0; i < length; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++, n++) {
					int c = line[k];
					a += c >>> 24;
					r += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
				}
				pixels[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
			}
		}
	}

	@Override
	public String key() {
		return "blur" + radius;
	}
}
