package image.loader.leesboek;

import android.content.Context;
import android.widget.ImageView;

import com.renbevex.data.LDBBookHelper;

/**
 * Shows covers and author photos through the Universal Image Loader that LDBBookHelper sets up.
 */
public class ImageLoader {

	private final com.nostra13.universalimageloader.core.ImageLoader loader;

	public ImageLoader(Context context) {
		loader = LDBBookHelper.getImageLoaderInstance();
	}

	public void displayImage(String url, ImageView imageView) {
		loader.displayImage(url, imageView);
	}

	public void clearCache() {
		loader.clearMemoryCache();
		loader.clearDiskCache();
	}
}
