/*
 * displayImage tags the view with the url and downloads and decodes the image on the thread pool.
 * It sets the bitmap only if the view still carries that url. The tag check lets a recycled view
 * that was given a newer url ignore an older download.
 */
package telvovan.yemoney.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import telvovan.yemoney.R;

/** Loads an image over HTTP in the background and shows it; a failure leaves the view as it is. */
public class ImageLoader {
    public ImageLoader(Context context) {
    }

    public void displayImage(final String url, final ImageView imageView) {
        imageView.setTag(R.id.image_loader_url, url);
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // Gives up after 15 seconds to connect and 15 seconds to read; a timeout ends
                    // as null, leaving the view unchanged.
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    try (InputStream in = conn.getInputStream()) {
                        // decodeStream returns null for data that is no image, and onPostExecute
                        // ignores a null bitmap.
                        return BitmapFactory.decodeStream(in);
                    } finally {
                        conn.disconnect();
                    }
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null && url.equals(imageView.getTag(R.id.image_loader_url))) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
