/*
 * Loads images into ImageViews off the UI thread, with a placeholder bitmap chosen by bitType.
 * setBitmap starts one AsyncTask per call and marks older tasks for the same ImageView invalid, so
 * only the latest request updates that view. Each task first gets the placeholder from BitmapCache
 * under cacheKey, decoding a drawable resource if it is absent. It then looks for the real image
 * in the memory cache, on the SD card and finally on the network, caching what it finds.
 * dealBitmap adjusts the image by bitType, and onPostExecute shows it, or the placeholder, before
 * dropping the task from the list.
 */
package io.esse.yiweilai.thread;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import io.esse.yiweilai.R;
import io.esse.yiweilai.httpUtils.HttpUtils;
import io.esse.yiweilai.utils.BitmapCache;
import io.esse.yiweilai.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageLoder {
    /**
     * setBitmap has to run on the UI thread because AsyncTask.execute does, and onPostExecute runs
     * there too, so this list is changed from that thread.
     */
    private List<getImageAsyncTask> tasks = new ArrayList<getImageAsyncTask>();
    public void setBitmap(String imagePath, Context context, String cacheKey, ImageView imageView, int bitType) {

        for (int i = 0; i < tasks.size(); i++) {
            getImageAsyncTask t = tasks.get(i);
            // Stale tasks are not cancelled: they may still load and cache their image, but they
            // skip updating the view.
            if (t.imageView == imageView) {// 更新当前imageView时，注销掉以前的getImageAsyncTask
                t.isValid = false;
            }
        }

        getImageAsyncTask asyncTask = new getImageAsyncTask(imagePath,
                context, cacheKey, imageView, bitType);
        asyncTask.execute();
        tasks.add(asyncTask);
    }

    // 删除任务
    public void removeTask(getImageAsyncTask task) {
        if (tasks.contains(task)) {
            tasks.remove(task);
        }
    }

    class getImageAsyncTask extends AsyncTask<Object, Integer, Object> {
        private Bitmap	bit;
        private Context	context;
        private String	cacheKey;
        private String	imagePath;
        public int					bitType;
        public ImageView			imageView	= null;
        private boolean				isValid = true;	// imageVIew有用时为true，imageView没用时为false（防止连续刷新时当前item以前的ImageView进行无用更新）

        public getImageAsyncTask(String imagePath, Context context,
                                 String cacheKey, ImageView imageView, int bitType) {
            this.imagePath = imagePath;
            this.context = context;
            this.cacheKey = cacheKey;
            this.imageView = imageView;
            this.bitType = bitType;
            this.isValid = true;
            // Called for each new task; what the timer does is up to BitmapCache.
            BitmapCache.resetPurgeTimer();
        }

        @Override
        protected java.lang.Object doInBackground(Object... params) {
            // A task invalidated before its background work starts skips all loading.
            if (!isValid) { // imageView已经不用过了
                return null;
            }
            Bitmap bitmap = null;
            if (isValid) {
                bit = BitmapCache.getBitmapFromCache(cacheKey);// 从缓存中取出位图
                if (bit == null) {
                    // Types 1, 3, 4 and 5 each have their own resource; any other type leaves bit
                    // null, and addImage2Cache receives that null.
                    switch (bitType) {
                        case 1:
                            bit = BitmapFactory.decodeResource(context.getResources(), R.drawable.home_act_img);
                            break;
                        case 3:
                            bit = BitmapFactory.decodeResource(context.getResources(), R.drawable.act_img);
                            break;
                        case 4:
                            bit = BitmapFactory.decodeResource(context.getResources(), R.drawable.a);
                            break;
                        case 5:
                            bit = BitmapFactory
                                    .decodeResource(context.getResources(), R.drawable.act_registration_img);
                            break;
                    }
                    BitmapCache.addImage2Cache(cacheKey, bit);// 缓存
                }
                // The real image is keyed by imagePath, while the placeholder uses cacheKey.
                Bitmap bitmap1 = BitmapCache.getBitmapFromCache(imagePath);// 从缓存中取出位图
                if (bitmap1 != null) {
                    bitmap = dealBitmap(bitmap1, bitType, bit);
                } else {// 缓存中还不存在,检测存储卡中是否存在
                    // An SD-card hit is also put into memory, so the next request for imagePath is
                    // served by the first lookup.
                    if (BitmapCache.bitmapExists(imagePath, null)) {
                        bitmap1 = BitmapCache.getBitmapFromSDCard(imagePath, null);// 从SD卡中读取位图
                        if (bitmap1 != null) { // 如果SD卡中取到的位图不为空
                            BitmapCache.addImage2Cache(imagePath, bitmap1);// 缓存
                            return dealBitmap(bitmap1, bitType, bit);
                        }
                    }

                    // 检测都没有，到网络上加载并保存
                    bitmap1 = HttpUtils.loadImageFromInternet(imagePath);
                    if (bitmap1 != null) {
                        BitmapCache.addImage2Cache(imagePath, bitmap1);// 缓存
                        // A network image is stored both in memory and on the card; if the
                        // download fails, bitmap stays null and onPostExecute falls back to the
                        // placeholder.
                        BitmapCache.saveBitmap(bitmap1, imagePath, null);
                    }
                    if (bitmap1 != null) {
                        bitmap = dealBitmap(bitmap1, bitType, bit);
                    }
                }
            }
            return bitmap;
        }
        public Bitmap dealBitmap(Bitmap bitmap, int bitType, Bitmap bit) {
            // With no placeholder the raw image is returned; for example, bitType 2 with nothing
            // under cacheKey shows the downloaded image unchanged.
            if (bit == null || bitmap == null) {
                return bitmap;
            }
            switch (bitType) {

                // Types 1, 3 and 5 pass through BitmapUtils.compressBit with the placeholder and
                // then through toRoundCorner with 10, while type 4 only gets compressBit.
                case 1:
                    bitmap = BitmapUtils.compressBit(bitmap, bit);
                    bitmap = BitmapUtils.toRoundCorner(bitmap, 10);
                    break;
                case 3:
                    bitmap = BitmapUtils.compressBit(bitmap, bit);
                    bitmap = BitmapUtils.toRoundCorner(bitmap, 10);
                    break;
                case 4:
                    bitmap = BitmapUtils.compressBit(bitmap, bit);
                    break;
                case 5:
                    bitmap = BitmapUtils.compressBit(bitmap, bit);
                    bitmap = BitmapUtils.toRoundCorner(bitmap, 10);
                    break;
                // Reached only when bit is non-null for a type without its own case, which means a
                // placeholder was cached earlier under cacheKey; the null result makes
                // onPostExecute show that placeholder.
                default:
                    bitmap = null;
                    break;
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // The view now belongs to a newer task, so this result is dropped without touching it.
            if (!isValid) { // imageView已经不用过了
                removeTask(this);
                return;
            }
            Bitmap bitmap = (Bitmap) result;
            if (bitmap != null && imageView != null) {
                imageView.setImageBitmap(bitmap);
            } else if (imageView != null) {
                // bit is the placeholder loaded in doInBackground.
                if (bit != null) {
                    imageView.setImageBitmap(bit);
                } else {
                    switch (bitType) {
                    }
                }
            }
            // The invalid branch above also removes its task, so every delivered task leaves the
            // list.
            removeTask(this);
        }
    }
}
