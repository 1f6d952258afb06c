/*
 * Supplies images for HTML text shown in a TextView: each img URL gets a placeholder drawable at
 * once, while an AsyncTask downloads the bitmap and then swaps it in. The swap happens in
 * onPostExecute on the UI thread, which resizes the holder and sets the TextView's text again so
 * the span is laid out with the new bounds. Downloaded images are scaled to a width of
 * Constants.displayWidth - 60, with the height kept in proportion.
 */
package io.esse.yiweilai.thread;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.TextView;

import io.esse.yiweilai.constants.Constants;
import io.esse.yiweilai.httpUtils.HttpUtils;

import java.net.URL;

public class HtmlImageGetter implements Html.ImageGetter {
    private String TAG ="HtmlImageGetter";
    private TextView _htmlText;
    private String _imgPath;
    private Drawable _defaultDrawable;
    public HtmlImageGetter(TextView htmlText,String imgPath,Drawable defaultDrawable) {
        this._htmlText=htmlText;
        this._imgPath=imgPath;
        this._defaultDrawable=defaultDrawable;
    }

    @Override
    public Drawable getDrawable(String imgUrl) {
        // A new holder and a new download task are made on every call, with no caching between
        // calls for the same URL.
        URLDrawable urlDrawable =new URLDrawable(_defaultDrawable);
        AsyncThread asyncThread=new AsyncThread(urlDrawable);
        asyncThread.execute(new String[]{imgUrl});
        return urlDrawable;
    }
    /**
     * Holder that stays in the text span: draw forwards to the inner drawable, so replacing that
     * field later changes what the span shows without building a new span.
     */
    public class URLDrawable extends BitmapDrawable {
        private Drawable drawable;
        public URLDrawable(Drawable defaultDraw) {
            setDrawable(defaultDraw, null);
        }
        private void setDrawable(Drawable ndrawable, Bitmap bitmap) {
            drawable = ndrawable;
            if (bitmap != null) {
                float w = bitmap.getWidth();
                float h = bitmap.getHeight();
                float newW = 0;
                float newH = 0;
                // Scales any width to displayWidth - 60 and keeps the aspect ratio. With
                // displayWidth 1080 the target is 1020, so a 510x300 bitmap becomes 1020x600 and a
                // 2040x800 bitmap becomes 1020x400.
                if(w < Constants.displayWidth - 60) {
                    newW = Constants.displayWidth - 60;
                    newH = h * ((Constants.displayWidth - 60) / w);
                } else if(w > Constants.displayWidth - 60) {
                    newW = Constants.displayWidth - 60;
                    newH = h / (w / (Constants.displayWidth - 60));
                } else {
                    newW = w;
                    newH = h;
                }
                drawable.setBounds(0, 0, (int)newW, (int)newH);
                // Bounds are set on both the inner drawable, which sets the drawn size, and on
                // this holder, whose bounds decide the space the text layout reserves.
                setBounds(0, 0, (int)newW, (int)newH);
            }else{
                // Without a bitmap, the placeholder or default drawable keeps its intrinsic size.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight());
                setBounds(0, 0, drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight());
            }
        }
        @Override
        public void draw(Canvas canvas) {
            drawable.draw(canvas);
        }
    }
    private class AsyncThread extends AsyncTask<String, Integer, Drawable> {
        private Bitmap bitmap;
        private String imgKey;
        private URLDrawable _drawable;
        public AsyncThread(URLDrawable drawable) {
            this._drawable=drawable;
        }
        @Override
        protected Drawable doInBackground(String... params) {
            try {
                // Building a URL only checks the string's form; a malformed one throws before any
                // download and falls through to the default drawable.
                new URL(params[0]);
                bitmap = HttpUtils.loadImageFromInternet(params[0]);
                // A failed download returns null, so the default drawable is used and the null
                // bitmap later selects its intrinsic size.
                return bitmap == null ? _defaultDrawable : new BitmapDrawable(bitmap);
            } catch (Exception e) {
                e.getLocalizedMessage();
            }
            // fall back to the default image; the URLDrawable itself would draw itself recursively
            return _defaultDrawable;
        }
        @Override
        public void onProgressUpdate(Integer... progress) {
        }
        @Override
        protected void onPostExecute(Drawable result) {
            this._drawable.setDrawable(result ,bitmap);
            // Setting the same text again makes the TextView measure and draw it anew, which is
            // what shows the new image.
            _htmlText.setText(_htmlText.getText());
        }
    }
}
