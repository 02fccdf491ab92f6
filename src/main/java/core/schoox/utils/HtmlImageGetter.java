/*
 * Supplies images for HTML text shown in a TextView. getDrawable returns an empty placeholder at
 * once and starts an AsyncTask that downloads and decodes the image off the main thread. On
 * success, onPostExecute sizes the placeholder to the image, stores the image in it and resets the
 * TextView text so the layout is redone. UrlDrawable.draw then paints the stored image, and a
 * failed download leaves the placeholder empty.
 */
package core.schoox.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.TextView;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.InputStream;
import java.net.URL;

public class HtmlImageGetter implements Html.ImageGetter {

    private Context context;
    private TextView textView;


    public HtmlImageGetter(TextView textView, Context context){
        this.context = context;
        this.textView = textView;
    }

    @Override
    public Drawable getDrawable(String source) {
        // The placeholder has no bounds yet, so it takes no space in the text until onPostExecute
        // sizes it.
        UrlDrawable urlDrawable = new UrlDrawable();
        new ImageFetchTask(urlDrawable).execute(source);
        return urlDrawable;
    }

    public class ImageFetchTask extends AsyncTask<String, Void, Drawable>{
        UrlDrawable placeholder;

        public ImageFetchTask(UrlDrawable placeholder){
            this.placeholder = placeholder;
        }

        @Override
        protected Drawable doInBackground(String... strings) {
            return fetchDrawable(strings[0]);
        }

        public Drawable fetchDrawable(String imgUrl) {
            try {
                URL url = new URL(imgUrl);
                Bitmap bitmap;
                // The URL content is fetched through the Firebase Performance wrapper;
                // try-with-resources closes the stream once decoding ends.
                try (InputStream inputStream = (InputStream) FirebasePerfUrlConnection.getContent(url)) {
                    bitmap = BitmapFactory.decodeStream(inputStream);
                }
                Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                int x = 0;
                int y = 0;
                // The bounds span the image's intrinsic size, from 0,0 to width,height.
                drawable.setBounds(x, y, x+drawable.getIntrinsicWidth(), y+drawable.getIntrinsicHeight());
                return drawable;

            } catch (Exception exception) {
                // Any failure, such as a malformed URL, a network error or an undecodable stream,
                // yields null, which onPostExecute treats as "no image".
                return null;
            }
        }

        @Override
        protected void onPostExecute(Drawable result){
            // The image could not be loaded; keep the empty placeholder
            if (result == null) {
                return;
            }
            // Runs on the main thread. The placeholder takes the loaded image's size so the text
            // layout reserves room for it.
            placeholder.setTargetDensity(context.getResources().getDisplayMetrics().densityDpi);
            int x = 0;
            int y = 0;
            placeholder.setBounds(x, y, x+result.getIntrinsicWidth(), y+result.getIntrinsicHeight());

            placeholder.drawable = result;

            textView.invalidate();
            // Setting the same text again makes the TextView lay out its spans again with the new
            // bounds; invalidate alone would only redraw at the old zero size.
            textView.setText(textView.getText());
        }
    }

    public static class UrlDrawable extends BitmapDrawable {


        /**
         * The loaded image that draw delegates to; it is null until the download finishes, so
         * nothing is drawn before then.
         */
        protected Drawable drawable;

        @SuppressWarnings("deprecation")
        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }
    }


}
