/*
 * Binds each Article to an article_item_new row. The poster is loaded asynchronously through the
 * shared ImageLoader and redrawn with rounded corners, and the name, summary and creation time
 * fill three text fields. The constructor decodes a down-sampled placeholder bitmap once, and
 * every completed load passes that same bitmap to compressBit, so it stays in memory as long as
 * the adapter does.
 */
package io.esse.yiweilai.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import io.esse.yiweilai.R;
import io.esse.yiweilai.entity.Article;
import io.esse.yiweilai.myApplication.ImageLoaderOptions;
import io.esse.yiweilai.thread.ImageLoder;
import io.esse.yiweilai.utils.BitmapUtils;
import io.esse.yiweilai.utils.Utils;

import java.util.List;

public class NewsAdapterNew extends BaseArrayListAdapter<Article>{

	private Context context;
	private ImageLoder imageLoder;
	private Bitmap bit;

	public NewsAdapterNew(Context context,List<Article> list) {
		this.context=context;
		this.data=list;
		imageLoder=new ImageLoder();
		// Decoded once with a 300 by 200 request size, so every row's load callback shares one
		// bitmap instead of decoding the resource for each row.
		bit=BitmapUtils.decodeSampledBitmapFromResource(context.getResources(), R.drawable.loading_300x200, 300, 200);
	}
	
	@Override
	public ViewHolder getViewHolder(View convertView, ViewGroup parent,
			int position) {
		// position indexes data directly, one article per row, so it must be below data.size().
		final Article article = data.get(position);
		ViewHolder mViewHolder = ViewHolder.get(context, convertView, parent,R.layout.article_item_new);
		// Final because the anonymous load listener below captures it to set the processed bitmap.
		final ImageView news_img=mViewHolder.findViewById(R.id.news_img);
		// A blank poster skips the load, and the row shows its layout's placeholder again, also
		// when it was recycled from a row with a poster.
		if(!Utils.isBlank(article.getPoster())){
			ImageLoader.getInstance().displayImage(article.getPoster(),news_img, ImageLoaderOptions.list_options_3x2,new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {}
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// On completion the delivered image goes through compressBit together with the
					// placeholder, then gets corners of radius 10, and the result is set on
					// news_img, so the rounded version is what the row shows.
					Bitmap roundCorner = BitmapUtils.toRoundCorner(BitmapUtils.compressBit(loadedImage, bit), 10);
					news_img.setImageBitmap(roundCorner);
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {}
			});
		}else{
			// Cancelling first keeps a load still pending from the row's previous use from later
			// replacing the placeholder set on the next line.
			ImageLoader.getInstance().cancelDisplayTask(news_img);
			news_img.setImageResource(R.drawable.loading_300x200);
		}
		TextView news_title=mViewHolder.findViewById(R.id.news_title);
		news_title.setText(article.getName());
		TextView news_syn=mViewHolder.findViewById(R.id.news_syn);
		news_syn.setText(article.getSummary());
		TextView news_author=mViewHolder.findViewById(R.id.news_author);
		// The created_at value is written into the field named news_author.
		news_author.setText(article.getCreated_at());
		TextView news_like=mViewHolder.findViewById(R.id.news_like);
		TextView news_comm=mViewHolder.findViewById(R.id.news_comm);
		TextView news_look=mViewHolder.findViewById(R.id.news_look);
		return mViewHolder;
	}

}
