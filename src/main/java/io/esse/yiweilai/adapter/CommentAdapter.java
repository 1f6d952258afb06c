/*
 * Renders comments with avatar, author name, time, text and a row of photo thumbnails, and shows a
 * tapped thumbnail enlarged in one popup shared by the whole list. The constructor prepares the
 * placeholder avatar, a thumbnail size derived from the screen width, and the popup with its image
 * view. Each bind then starts one asynchronous load per photo, and only a successful load sizes
 * the thumbnail and makes it clickable. The context is cast to Activity when the popup closes, so
 * the adapter needs an Activity context.
 */
package io.esse.yiweilai.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import io.esse.yiweilai.R;
import io.esse.yiweilai.constants.Constants;
import io.esse.yiweilai.entity.Comment;
import io.esse.yiweilai.utils.BitmapUtils;
import io.esse.yiweilai.utils.Utils;

import java.util.List;

/**
 * 评论适配器
 */
public class CommentAdapter extends BaseArrayListAdapter<Comment> {

    private Context context;
    /**
     * Placeholder given to Utils.loadImg for avatars, decoded once at about 100 by 100 pixels.
     */
    private Bitmap bitAva;
    private int width;
    private int height;
    /**
     * Passed unchanged to Utils.showPop when a thumbnail is tapped.
     */
    private int layout;
    /**
     * One popup and its image view serve every row; each tap replaces the bitmap it shows.
     */
    private PopupWindow popupWindow;
    private ImageView comm_img;

    public CommentAdapter(Context context, List<Comment> list, int layout) {
        this.context = context;
        this.data = list;
        bitAva = BitmapUtils.decodeSampledBitmapFromResource(
                context.getResources(), R.drawable.comm_ava, 100, 100);
        // Width is a fifth of the screen width less 20 pixels, and height keeps a 3:2 aspect. With
        // displayWidth 1080 the width is 216 - 20 = 196, and the height is 196 / 1.5 = 130.67,
        // truncated to 130.
        width = Constants.displayWidth / 5 - 20;
        height = (int) (width / 1.5);
        this.layout = layout;
        View v = LayoutInflater.from(context).inflate(R.layout.comment_img, null);
        popupWindow = Utils.getPopupWindow4(v, context);
        comm_img = (ImageView) v.findViewById(R.id.comm_img);
    }

    @Override
    public ViewHolder getViewHolder(View convertView, ViewGroup parent,
                                    int position) {
        final Comment comment = data.get(position);
        ViewHolder mViewHolder = ViewHolder.get(context, convertView, parent,
                R.layout.comm_item);
        ImageView act_comm_ava = (ImageView) mViewHolder
                .findViewById(R.id.act_comm_ava);
        Utils.loadImg(act_comm_ava, comment.getFamily_avatar(), bitAva);
        TextView act_comm_name = (TextView) mViewHolder.findViewById(R.id.act_comm_name);
        // A blank family name, as judged by Utils.isBlank, is shown as 佚名.
        if (Utils.isBlank(comment.getFamily_name())) {
            act_comm_name.setText("佚名");
        } else {
            act_comm_name.setText(comment.getFamily_name());
        }
        TextView act_comm_time = (TextView) mViewHolder.findViewById(R.id.act_comm_time);
        act_comm_time.setText(comment.getCreated_at());
        TextView act_comm_content = (TextView) mViewHolder
                .findViewById(R.id.act_comm_content);
        act_comm_content.setText(comment.getComment());
        LinearLayout act_comm_item_imglayout = (LinearLayout) mViewHolder
                .findViewById(R.id.act_comm_item_imglayout);
        // Cleared because a recycled cell still holds thumbnails from its previous comment.
        act_comm_item_imglayout.removeAllViews();
        // The null check sits in the loop condition, so a comment without a photo list adds no
        // thumbnails.
        for (int i = 0; comment.getPhotos() != null
                && i < comment.getPhotos().size(); i++) {
            // The view is added to the row at once, but its size, padding and click handler arrive
            // only if the load succeeds. A photo that fails to load stays as a view without an
            // image or click handler.
            final ImageView imageView = new ImageView(context);
            ImageLoader.getInstance().displayImage(
                    comment.getPhotos().get(i),
                    imageView, null, new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri,
                                                     View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri,
                                                    View view, FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri,
                                                      View view, final Bitmap loadedImage) {

                            if (loadedImage != null) {
                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                        width, height);
                                imageView.setLayoutParams(lp);
                                // The 15 pixels top and bottom and 30 pixels right of padding sit
                                // inside the fixed thumbnail size, shrinking the drawn image.
                                imageView.setPadding(0, 15, 30, 15);
                                imageView.setImageBitmap(loadedImage);
                                imageView.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // The full image is scaled to the screen width by two
                                        // thirds of it before going into the shared popup, for
                                        // example 1080 by 720.
                                        Bitmap showBit = BitmapUtils.bitmapCompress(
                                                loadedImage, Constants.displayWidth,
                                                Constants.displayWidth * 2 / 3);
                                        comm_img.setImageBitmap(showBit);
                                        Utils.showPop(popupWindow, context, layout);
                                    }
                                });
                                // The listener is set again on every successful load. Each
                                // replaces the previous one with an identical handler that
                                // restores the window alpha to 1 when the popup closes.
                                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                                    @Override
                                    public void onDismiss() {
                                        WindowManager.LayoutParams lp = ((Activity) context)
                                                .getWindow().getAttributes();
                                        lp.alpha = 1f;
                                        ((Activity) context).getWindow().setAttributes(lp);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri,
                                                       View view) {
                        }
                    });
            act_comm_item_imglayout.addView(imageView);
        }
        return mViewHolder;
    }

}
