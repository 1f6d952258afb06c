/*
 * Shows the comments of the activity passed in the intent as "activityinfo", and lets a logged-in
 * user post a comment with text, a star rating and up to three cropped pictures. On create it
 * requests the comment list with code 0. Posting either uploads the pictures first (code 2), whose
 * returned strings then feed the comment request (code 1), or sends the comment request at once
 * with an empty list. A successful post triggers a reload with code 3, which refills the list,
 * refreshes the adapter and clears the draft. The shared handler and the pending comment, rating
 * and bitmap list connect these steps, so comment and rating must be set before commentActivity
 * runs.
 */
package io.esse.yiweilai.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import io.esse.yiweilai.R;
import io.esse.yiweilai.adapter.CommentAdapter;
import io.esse.yiweilai.constants.Constants;
import io.esse.yiweilai.entity.ActivityInfo;
import io.esse.yiweilai.entity.Comment;
import io.esse.yiweilai.entity.Family;
import io.esse.yiweilai.thread.CommentThread;
import io.esse.yiweilai.thread.UploadThread;
import io.esse.yiweilai.utils.BitmapUtils;
import io.esse.yiweilai.utils.PictureUtil;
import io.esse.yiweilai.utils.Utils;
import io.esse.yiweilai.view.XListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

public class CommActivity extends BaseActivity implements View.OnClickListener, RatingBar.OnRatingBarChangeListener,
        PopupWindow.OnDismissListener {

    /**
     * Comments shown in the list view; the adapter wraps this same list, so the code 3 branch
     * clears and refills it in place.
     */
    List<Comment> list = new ArrayList<Comment>();
    private ActivityInfo activityInfo;
    private ImageView back_none;
    private ImageView addimg;
    private TextView name_none;
    private CommentThread commentThread;
    private XListView actcomm_lv;
    private LinearLayout act_comm_imglayout;
    private ImageView comm_img;
    private PopupWindow popupWindow;
    private LinearLayout comm_btn;
    private EditText act_comm_edit;
    private TextView act_comm_num;
    /**
     * Dispatches on msg.what: -1 only reveals the list, 0 adds the first load, 1 confirms a post
     * and asks for a reload, 2 passes the upload result on to the comment request, and 3 replaces
     * the list and resets the draft. When obj is null, only code 0 does anything here, showing the
     * empty notice.
     */
    Handler handler = new BaseHandler() {
        // Created by the first code 0 or code 3 reply; on a later code 3 reply it is reused and
        // only notified.
        private CommentAdapter adapter;

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Hidden on every message; only the empty-list branches below show it again.
            commlist_nd.setVisibility(View.GONE);
            if (msg.obj != null) {
                if (msg.what == -1) {
                    commlist_load.setVisibility(View.GONE);
                    actcomm_lv.setVisibility(View.VISIBLE);
                } else if (msg.what == 0) {
                    commlist_load.setVisibility(View.GONE);
                    actcomm_lv.setVisibility(View.VISIBLE);
                    // A new adapter is built over the list each time this branch runs.
                    list.addAll((Collection<? extends Comment>) msg.obj);
                    if (list.size() <= 0) {
                        commlist_nd.setVisibility(View.VISIBLE);
                        no_data_tv.setText("没有评论哦，快去评论吧！");
                    }
                    act_comm_num.setText(list.size() + "");
                    adapter = new CommentAdapter(CommActivity.this, list, R.layout.act_comm);
                    actcomm_lv.setAdapter(adapter);
                } else if (msg.what == 1) {
                    // Reloads under code 3 rather than 0 so the reply replaces the list and runs
                    // the draft cleanup.
                    commentThread.getActivityInfoCommentHttp(handler, 3, activityInfo.getId());
                    Utils.showToast(mContext, "评论成功");
                } else if (msg.what == 2) {
                    if (msg.obj != null) {
                        // This local list shadows the comments field; it holds the strings from
                        // the upload reply and is sent along with the number of local bitmaps.
                        List<String> list = (List<String>) msg.obj;
                        // Uses the comment and rating stored when the post button was pressed,
                        // before the upload began.
                        commentThread.activityInfoCommentHttp(handler, 1, activityInfo.getId(), comment, rating,
                                list, bitList.size());
                    }
                } else if (msg.what == 3) {
                    // Closes the loading popup that onClick opened when the post was sent.
                    Utils.disPop(loadPop);
                    list.clear();
                    list.addAll((Collection<? extends Comment>) msg.obj);
                    act_comm_num.setText(list.size() + "");
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter = new CommentAdapter(CommActivity.this, list, R.layout.act_comm);
                        actcomm_lv.setAdapter(adapter);
                    }
                    act_comm_num.setText(list.size() + "");
                    // 清理工作
                    act_comm_imglayout.removeAllViews();
                    // Clearing the bitmaps together with the thumbnails keeps the three-picture
                    // check in onClick in step with what is shown.
                    bitList.clear();
                    act_comm_edit.setText("");
                    // -1 marks "no rating chosen", the same value the field starts with. It is set
                    // after the bar, whose change listener stores the 0.
                    act_comm_ratingbar.setRating(0);
                    rating = -1;
                }

            } else {
                if (msg.what == 0) {
                    commlist_nd.setVisibility(View.VISIBLE);
                    no_data_tv.setText("没有评论哦，快去评论吧！");
                }
            }

        }

    };
    private LinearLayout commlist_load;
    private LinearLayout commlist_nd;
    private TextView no_data_tv;
    private RatingBar act_comm_ratingbar;
    /**
     * Pictures for the pending comment, in the same order as the thumbnails in act_comm_imglayout;
     * the addimg check allows at most three.
     */
    private List<Bitmap> bitList = new ArrayList<Bitmap>();
    /**
     * Text captured when the post button is pressed, read again when the upload reply arrives.
     */
    private String comment;
    /**
     * The rating bar's float value is truncated to an int, so 3.5 stars is sent as 3.
     */
    private int rating = -1;
    private View imgPopView;
    private PopupWindow imgPop;
    private TextView camera;
    private TextView gallery;
    private UploadThread uploadThread;
    private TextView textnum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_comm);
        initView();
        // Gives the shared PictureUtil path a random UUID file name before initImageUri builds the
        // uri that case 2 of onActivityResult passes to the crop screen.
        PictureUtil.IMAGE_LOCATION = PictureUtil.IMAGE_FILE_LOCATION + "/" + UUID.randomUUID() + ".jpg";
        PictureUtil.initImageUri();
    }

    private void initView() {
        commentThread = new CommentThread();
        uploadThread = new UploadThread();
        activityInfo = (ActivityInfo) getIntent().getSerializableExtra("activityinfo");
        back_none = (ImageView) findViewById(R.id.back_none);
        name_none = (TextView) findViewById(R.id.name_none);
        name_none.setText("评论");
        actcomm_lv = (XListView) findViewById(R.id.actcomm_lv);
        actcomm_lv.setPullLoadEnable(false);
        actcomm_lv.setPullRefreshEnable(false);
        // Stays invisible until the handler gets its first reply.
        actcomm_lv.setVisibility(View.INVISIBLE); // 隐藏listview
        act_comm_imglayout = (LinearLayout) findViewById(R.id.act_comm_imglayout);
        act_comm_num = (TextView) findViewById(R.id.act_comm_num);
        addimg = (ImageView) findViewById(R.id.addimg);
        comm_btn = (LinearLayout) findViewById(R.id.comm_btn);
        act_comm_edit = (EditText) findViewById(R.id.act_comm_edit);
        act_comm_ratingbar = (RatingBar) findViewById(R.id.act_comm_ratingbar);
        commlist_load = (LinearLayout) findViewById(R.id.commlist_load);
        textnum = (TextView) findViewById(R.id.textnum);

        commlist_nd = (LinearLayout) findViewById(R.id.commlist_nd);
        no_data_tv = (TextView) findViewById(R.id.no_data_tv);
        // ------------------------------给图片添加POP
        imgPopView = getLayoutInflater().inflate(R.layout.addphotopop, null);
        ((TextView) imgPopView.findViewById(R.id.tv)).setText("上传图片");
        camera = (TextView) imgPopView.findViewById(R.id.camera);
        gallery = (TextView) imgPopView.findViewById(R.id.gallery);
        // The picture-source popup is four fifths of the display width; a 1080 display gives 1080
        // - 216 = 864.
        imgPop = Utils.getPopupWindow5(imgPopView, this, Constants.displayWidth - Constants.displayWidth / 5, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Without activityInfo no load is requested, and the loading view stays shown.
        if (activityInfo != null) {
            commentThread.getActivityInfoCommentHttp(handler, 0, activityInfo.getId());
        }
        /**
         * 查看大图
         */
        View v = getLayoutInflater().inflate(R.layout.comment_img, null);
        // Popup that shows a thumbnail's full bitmap when the thumbnail is tapped.
        popupWindow = Utils.getPopupWindow4(v, this);
        comm_img = (ImageView) v.findViewById(R.id.comm_img);
        click();
    }

    private void click() {
        back_none.setOnClickListener(this);
        addimg.setOnClickListener(this);
        camera.setOnClickListener(this);
        gallery.setOnClickListener(this);
        comm_btn.setOnClickListener(this);
        // onDismiss restores full window opacity when this popup closes.
        imgPop.setOnDismissListener(this);
        act_comm_ratingbar.setOnRatingBarChangeListener(this);
        act_comm_edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the characters left out of 140; 25 typed characters give "115/140".
                textnum.setText(140 - s.length() + "/140");
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == back_none) {
            finish();

        } else if (v == addimg) {
            // The fourth picture is refused; the popup opens only while fewer than three are held.
            if (bitList != null && bitList.size() >= 3) {
                Utils.showToast(this, "传太多图片了，下次再传吧。");
            } else {
                Utils.showPop(imgPop, this, R.layout.act_comm);
            }
        } else if (v == camera) {
            PictureUtil.getImageFromCamera(this);
            Utils.disPop(imgPop);
        } else if (v == gallery) {
            PictureUtil.getImageFromAlbum(this);
            Utils.disPop(imgPop);
        } else if (v == comm_btn) { // 发表评论
            // A user who is not logged in is sent to the login screen, and the draft stays in
            // place.
            if (!Family.getInstance().isLogin()) {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            } else {
                comment = act_comm_edit.getText().toString();
                // Blank text blocks the post even when pictures are attached.
                if (Utils.isBlank(comment)) {
                    Utils.showToast(this, "请填写评论内容");
                } else {
                    loadPop.showAtLocation(getLayoutInflater().inflate(R.layout.act_comm, null), Gravity.CENTER, 0, 0);
                    Utils.showToast(this, "正在发表");
                    // loadPop stays open until the handler's code 3 branch closes it.
                    commentActivity();
                }
            }
        }
    }

    private void commentActivity() {
        // With pictures, their upload comes first and its reply carries on the post; without
        // pictures, the comment is sent directly.
        if (bitList != null && bitList.size() > 0) {
            uploadThread.uploadImg(handler, 2, "activity", bitList);
        } else {
            List<String> list = new ArrayList<String>();
            commentThread.activityInfoCommentHttp(handler, 1, activityInfo.getId(), comment, rating, list, bitList.size());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // One crop intent is built here but only started for request codes 2, 1, 4 and 5.
        Intent intent = new Intent(this, CropImageActivity.class);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // The camera path reads the image from the shared PictureUtil.imageUri, not from
                // the returned data.
                case 2:
                    intent.putExtra("circleCrop", "false");
                    intent.putExtra("image-path", PictureUtil.imageUri.toString());
                    // Asks the crop screen for a 3:2 frame with a 720 by 480 output, returned as
                    // request 7.
                    intent.putExtra("aspectX", 3/** 对返回的图片的长宽比 */
                    );
                    intent.putExtra("aspectY", 2);
                    intent.putExtra("outputX", 720/** 返回图片的长宽,并非裁剪的大小 */
                    );
                    intent.putExtra("outputY", 480);
                    intent.putExtra("scale", true);

                    intent.putExtra("scaleUpIfNeeded", true);
                    /** 是否可以放大 */
                    intent.putExtra("ischecksize", true);
                    /** 是否要检查返回图片的宽高 */
                    startActivityForResult(intent, 7);
                    break;
                case 1:
                case 4:
                case 5:
                    // These codes take the chosen image's uri from the returned data.
                    Uri originalUri = data.getData();
                    intent.putExtra("circleCrop", "false");
                    intent.putExtra("image-path", originalUri.toString());
                    intent.putExtra("aspectX", 3/** 对返回的图片的长宽比 */
                    );
                    intent.putExtra("aspectY", 2);
                    intent.putExtra("outputX", 720/** 返回图片的长宽,并非裁剪的大小 */
                    );
                    intent.putExtra("outputY", 480);
                    intent.putExtra("scale", true);

                    intent.putExtra("scaleUpIfNeeded", true);
                    /** 是否可以放大 */
                    intent.putExtra("ischecksize", true);
                    /** 是否要检查返回图片的宽高 */
                    startActivityForResult(intent, 7);
                    break;
                case 7:
                    // The crop screen returns the saved file's path under "savepath", which is
                    // decoded into the bitmap kept for upload.
                    final String path = data.getStringExtra("savepath");
                    final Bitmap srcBitmap = BitmapUtils.getBitmapFromUri(Uri.parse(path), this);
                    if (srcBitmap != null) {
                        bitList.add(srcBitmap);
                        final ImageView imageView = new ImageView(this);
                        // Thumbnail width is a fifth of the display width minus 20; the height
                        // divides by the integer ratio of bitmap width to that width. On a 1080
                        // display, w is 196; a 720 by 480 crop gives 720 / 196 = 3, so h = 480 / 3
                        // = 160.
                        int w = Constants.displayWidth / 5 - 20;
                        int h = srcBitmap.getHeight()
                                / (srcBitmap.getWidth() / (Constants.displayWidth / 5 - 20));
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
                        imageView.setLayoutParams(lp);

                        imageView.setPadding(0, 15, 30, 15);
                        imageView.setImageBitmap(srcBitmap);
                        act_comm_imglayout.addView(imageView);
                        // Tapping a thumbnail shows its full bitmap in the viewing popup.
                        imageView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                comm_img.setImageBitmap(srcBitmap);
                                popupWindow.showAtLocation(getLayoutInflater().inflate(R.layout.act_comm, null),
                                        Gravity.CENTER, 0, 0);
                            }
                        });
                    }
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // Stores the truncated value that the next post sends.
        this.rating = (int) rating;
    }

    @Override
    public void onDismiss() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1f;
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        commentThread.stopRunnable();
        uploadThread.stopRunnable();
    }
}
