/*
 * Shows a family screen with the children in a paged flipper, two per page, and up to six adult
 * relatives in fixed slots chosen by role. onStart asks ChildrenThread for the children. One
 * shared handler receives every network reply by message code: 0 for children, 1 for members, 2
 * for a deleted member and 3 for a deleted child. The first reply of any code after onStart makes
 * the handler request the members, so the member reply can read the childNull flag set by the
 * children reply. Long presses open delete confirmations, a successful delete refetches its list,
 * and returns from the add screens refetch by result code.
 */
package io.esse.yiweilai.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import io.esse.yiweilai.R;
import io.esse.yiweilai.constants.Constants;
import io.esse.yiweilai.entity.Children;
import io.esse.yiweilai.entity.Member;
import io.esse.yiweilai.thread.ChildrenThread;
import io.esse.yiweilai.thread.MemberThread;
import io.esse.yiweilai.utils.BitmapUtils;
import io.esse.yiweilai.utils.Utils;

import java.util.List;

import org.json.JSONObject;

public class FamilyActivity extends BaseActivity implements
        View.OnClickListener, View.OnLongClickListener, PopupWindow.OnDismissListener {
    private ImageView left_img, fm_line, ww_line, yn_line;
    private TextView title_img;
    private ImageView toleft_img, toright_img;
    private ImageView mo_ava, fa_ava, fa_wp_ava, fa_wg_ava, fa_nn_ava, fa_yy_ava;
    private LinearLayout undelete, delete, undelete2, delete2;
    private ImageView right_img;
    private PopupWindow pop;
    private TextView fa_ma_name, fa_ma_character, fa_fa_name, fa_fa_character, waipo_name, waigong_name, nainai_name, yeye_name,no_data_tv;
    private ViewFlipper fach_layout;
    private LinearLayout familyinfo_layout, mama, baba, addchildren, addparent, familyinfo_load, familyinfo_nd;
    private LinearLayout waipo_layout, waigong_layout, nainai_layout, yeye_layout;
    private ChildrenThread childrenThread;
    private MemberThread memberThread;
    /**
     * getMember is set in onStart and cleared by the handler once it has sent the member request.
     * childNull is true when the last children reply held an empty list, and the member branch
     * uses it to decide whether to show the no-data text.
     */
    private boolean getMember = false, childNull = false;
    /**
     * Both confirmation popups are built once in initView and reused. deleteView serves the adult
     * slots and deleteView2 serves the child cards.
     */
    private View deleteView, deleteView2;
    private PopupWindow deletePop, deletePop2;
    /**
     * Member of the adult slot last long-pressed. The delete button reads it, so onLongClick must
     * set it before the confirmation is shown.
     */
    private Member member;
    // 默认头像bitmap
    private Bitmap bitf, bitc, bitm, bitcm;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.familyinfo);
        initView();
    }

    private void initView() {
        // The threads must exist before onStart, the handler or onDestroy use them, so they are
        // created first.
        memberThread = new MemberThread();
        childrenThread = new ChildrenThread();
        // 默认头像bitmap
        bitc = BitmapUtils.decodeSampledBitmapFromResource(getResources(), R.drawable.children_ava, 100, 100);
        // bitc is the fallback avatar for male children and bitcm for any other gender; bitf and
        // bitm serve male and female adults.
        bitcm = BitmapUtils.decodeSampledBitmapFromResource(getResources(), R.drawable.girl, 100, 100);
        bitf = BitmapUtils.decodeSampledBitmapFromResource(getResources(), R.drawable.father_ava, 100, 100);
        bitm = BitmapUtils.decodeSampledBitmapFromResource(getResources(), R.drawable.mather_ava, 100, 100);
        // Menu that drops down under the title's add icon; its two entries open the add-child and
        // add-member screens.
        View popView = getLayoutInflater().inflate(R.layout.add_person_choose, null);
        addchildren = (LinearLayout) popView.findViewById(R.id.addchildren);
        addparent = (LinearLayout) popView.findViewById(R.id.addparent);
        pop = Utils.getPopupWindow4(popView, this);
        pop.setAnimationStyle(R.style.PopAnimationStyle);

        left_img = (ImageView) findViewById(R.id.left_img);
        left_img.setImageResource(R.drawable.ic_arrow_back_orange_n);
        title_img = (TextView) findViewById(R.id.title_img);
        title_img.setText("家庭信息");
        right_img = (ImageView) findViewById(R.id.right_img);
        right_img.setImageResource(R.drawable.title_add);
        toright_img = (ImageView) findViewById(R.id.toright_img);
        toleft_img = (ImageView) findViewById(R.id.toleft_img);
        // Arrows, adult slots and connector lines start hidden, and addView and setData reveal
        // only what the data fills. The loading layout stays up until the first member reply.
        toleft_img.setVisibility(View.GONE);
        toright_img.setVisibility(View.GONE);
        mama = (LinearLayout) findViewById(R.id.mama);
        mama.setVisibility(View.INVISIBLE);
        baba = (LinearLayout) findViewById(R.id.baba);
        baba.setVisibility(View.INVISIBLE);
        waipo_layout = (LinearLayout) findViewById(R.id.waipo_layout);
        waipo_layout.setVisibility(View.INVISIBLE);
        waigong_layout = (LinearLayout) findViewById(R.id.waigong_layout);
        waigong_layout.setVisibility(View.INVISIBLE);
        nainai_layout = (LinearLayout) findViewById(R.id.nainai_layout);
        nainai_layout.setVisibility(View.INVISIBLE);
        yeye_layout = (LinearLayout) findViewById(R.id.yeye_layout);
        yeye_layout.setVisibility(View.INVISIBLE);
        fach_layout = (ViewFlipper) findViewById(R.id.fach_layout);
        familyinfo_layout = (LinearLayout) findViewById(R.id.familyinfo_layout);
        familyinfo_layout.setVisibility(View.GONE);
        familyinfo_load = (LinearLayout) findViewById(R.id.familyinfo_load);
        familyinfo_load.setVisibility(View.VISIBLE);
        familyinfo_nd = (LinearLayout) findViewById(R.id.familyinfo_nd);
        no_data_tv = (TextView) findViewById(R.id.no_data_tv);

        mo_ava = (ImageView) findViewById(R.id.mo_ava);
        fa_ma_name = (TextView) findViewById(R.id.fa_ma_name);
        fa_ma_character = (TextView) findViewById(R.id.fa_ma_character);
        fa_ava = (ImageView) findViewById(R.id.fa_ava);
        fa_fa_name = (TextView) findViewById(R.id.fa_fa_name);
        fa_fa_character = (TextView) findViewById(R.id.fa_fa_character);
        fa_wp_ava = (ImageView) findViewById(R.id.fa_wp_ava);
        waipo_name = (TextView) findViewById(R.id.waipo_name);
        fa_wg_ava = (ImageView) findViewById(R.id.fa_wg_ava);
        waigong_name = (TextView) findViewById(R.id.waigong_name);
        fa_nn_ava = (ImageView) findViewById(R.id.fa_nn_ava);
        nainai_name = (TextView) findViewById(R.id.nainai_name);
        fa_yy_ava = (ImageView) findViewById(R.id.fa_yy_ava);
        yeye_name = (TextView) findViewById(R.id.yeye_name);
        fm_line = (ImageView) findViewById(R.id.fm_line);
        fm_line.setVisibility(View.INVISIBLE);
        ww_line = (ImageView) findViewById(R.id.ww_line);
        ww_line.setVisibility(View.INVISIBLE);
        yn_line = (ImageView) findViewById(R.id.yn_line);
        yn_line.setVisibility(View.INVISIBLE);
        deleteView = getLayoutInflater().inflate(R.layout.deletepop, null);
        undelete = (LinearLayout) deleteView.findViewById(R.id.undelete);
        delete = (LinearLayout) deleteView.findViewById(R.id.delete);
        // The popup takes four fifths of the screen width: with displayWidth 1080 it is 1080 - 216
        // = 864 pixels.
        deletePop = Utils.getPopupWindow5(deleteView, this,
                Constants.displayWidth - Constants.displayWidth / 5, WindowManager.LayoutParams.WRAP_CONTENT);
        deleteView2 = getLayoutInflater().inflate(R.layout.deletepop2, null);
        undelete2 = (LinearLayout) deleteView2.findViewById(R.id.undelete2);
        delete2 = (LinearLayout) deleteView2.findViewById(R.id.delete2);
        deletePop2 = Utils.getPopupWindow5(deleteView2, this,
                Constants.displayWidth - Constants.displayWidth / 5, WindowManager.LayoutParams.WRAP_CONTENT);
        // Listeners are attached only after every view above has been looked up, since click()
        // dereferences all of them.
        click();
    }

    protected void onStart() {
        // The 0 passed here comes back as msg.what. Both flags are set on every start, so
        // returning to this screen reloads both the children and the members.
        childrenThread.getChildrenHttp(handler, 0);
        getMember = true;
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
        // A loading popup still open for a pending request is closed when the activity stops.
        Utils.disPop(loadPop);
    }

    Handler handler = new BaseHandler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every reply first closes the loading popup and hides the no-data text; the member
            // branch may show that text again.
            Utils.disPop(loadPop);
            familyinfo_nd.setVisibility(View.GONE);
            if (msg.what == 0) { // 孩子数据获取
                if (msg.obj != null) {
                    @SuppressWarnings("unchecked")
                    List<Children> child = (List<Children>) msg.obj;
                    // A non-null empty list sets childNull and still goes through addView, which
                    // clears the flipper. A null obj clears the flipper directly and leaves
                    // childNull false, so no no-data text follows.
                    if (child != null && child.size() > 0) {
                        childNull = false;
                    } else {
                        childNull = true;
                    }
                    addView(child);
                } else {
                    childNull = false;
                    fach_layout.removeAllViews();
                }
            } else if (msg.what == 1) { // 成员姓名头像获取
                // With a null member list the adult slots keep their previous contents, and the
                // no-data text appears only if the children were empty.
                if (msg.obj != null) {
                    @SuppressWarnings("unchecked")
                    List<Member> mem = (List<Member>)msg.obj;
                    // The no-data text appears only when both children and members are empty. The
                    // slots are filled either way, so a member deleted last disappears.
                    if(childNull&&(mem == null|| mem.size()<=0)){
                        familyinfo_nd.setVisibility(View.VISIBLE);
                        no_data_tv.setText("没有孩子和成员哦，快去添加吧！");
                        setData(mem);
                    }else{
                        setData(mem);
                    }
                } else {
                    if(childNull){
                        familyinfo_nd.setVisibility(View.VISIBLE);
                        no_data_tv.setText("没有孩子和成员哦，快去添加吧！");
                    }
                }
                // The family layout replaces the loading layout only here, so the screen stays on
                // the loading view until members arrive.
                familyinfo_load.setVisibility(View.GONE);
                familyinfo_layout.setVisibility(View.VISIBLE);
            } else if (msg.what == 2) { // 删除成员
                if (msg.obj != null) {
                    JSONObject jsobj = (JSONObject) msg.obj;
                    // Only retcode 0 counts as success. On success the members are refetched with
                    // code 1 while the loading popup shows, and the member reply closes it again.
                    // Any other code leaves the slots unchanged with no toast.
                    if (jsobj.optInt("retcode") == 0) {
                        Utils.showToast(FamilyActivity.this, "删除成功");
                        memberThread.getMemberHttp(handler, 1);
                        loadPop.showAtLocation(getLayoutInflater().inflate(R.layout.familyinfo, null),
                                Gravity.CENTER, 0, 0);
                    }
                }
            } else if (msg.what == 3) { // 删除孩子
                JSONObject jsobj = (JSONObject) msg.obj;
                if (jsobj.optInt("retcode") == 0) {
                    Utils.showToast(FamilyActivity.this, "删除成功");
                    // A successful child deletion refetches only the children; the adult slots are
                    // untouched.
                    childrenThread.getChildrenHttp(handler, 0);
                    loadPop.showAtLocation(getLayoutInflater().inflate(R.layout.familyinfo, null),
                            Gravity.CENTER, 0, 0);
                }
            }
            // This runs after whichever branch handled the reply, so exactly one member request
            // follows each onStart.
            if (getMember) { // onStart后在孩子数据返回时再获取成员
                memberThread.getMemberHttp(handler, 1);
                getMember = false;
            }
        }
    };

    @SuppressLint("InflateParams")
    private void setData(List<Member> mem) {
        // All six slots are hidden first, so a role missing from the new list stays hidden. The
        // connector lines are only ever switched on here.
        mama.setVisibility(View.INVISIBLE);
        baba.setVisibility(View.INVISIBLE);
        waipo_layout.setVisibility(View.INVISIBLE);
        waigong_layout.setVisibility(View.INVISIBLE);
        nainai_layout.setVisibility(View.INVISIBLE);
        yeye_layout.setVisibility(View.INVISIBLE);
        // Roles are matched by exact string, and roles other than the six below are skipped. If
        // two members share a role, the later one overwrites the text, tag and avatar. Each shown
        // slot keeps its Member as tag for onClick and onLongClick.
        for (int i = 0; i < mem.size(); i++) {
            Member memIn = mem.get(i);
            if (memIn.getRole().equals("mother")) { // 妈妈信息
                mama.setVisibility(View.VISIBLE);
                fm_line.setVisibility(View.VISIBLE);
                fa_ma_name.setText(memIn.getName());
                fa_ma_character.setText("妈妈：");
                mama.setTag(memIn);
                // 设置头像
                Utils.loadImg(mo_ava, memIn.getAvatar(), bitm);
            } else if (memIn.getRole().equals("father")) {// 爸爸信息
                baba.setVisibility(View.VISIBLE);
                fm_line.setVisibility(View.VISIBLE);
                fa_fa_name.setText(memIn.getName());
                fa_fa_character.setText("爸爸：");
                baba.setTag(memIn);
                // 设置头像
                Utils.loadImg(fa_ava, memIn.getAvatar(), bitf);
            } else if (memIn.getRole().equals("fgrandma")) {// 奶奶
                nainai_layout.setVisibility(View.VISIBLE);
                yn_line.setVisibility(View.VISIBLE);
                // Grandparents get the relation label prefixed to the name in one TextView, while
                // the parents use a separate label view.
                nainai_name.setText("奶奶：" + memIn.getName());
                nainai_layout.setTag(memIn);
                Utils.loadImg(fa_nn_ava, memIn.getAvatar(), bitm);
            } else if (memIn.getRole().equals("fgrandpa")) {// 爷爷
                yeye_layout.setVisibility(View.VISIBLE);
                yn_line.setVisibility(View.VISIBLE);
                yeye_name.setText("爷爷：" + memIn.getName());
                yeye_layout.setTag(memIn);
                Utils.loadImg(fa_yy_ava, memIn.getAvatar(), bitf);
            } else if (memIn.getRole().equals("mgrandpa")) {// 外公
                waigong_layout.setVisibility(View.VISIBLE);
                ww_line.setVisibility(View.VISIBLE);
                waigong_name.setText("外公：" + memIn.getName());
                waigong_layout.setTag(memIn);
                Utils.loadImg(fa_wg_ava, memIn.getAvatar(), bitf);
            } else if (memIn.getRole().equals("mgrandma")) {// 外婆
                waipo_layout.setVisibility(View.VISIBLE);
                ww_line.setVisibility(View.VISIBLE);
                waipo_name.setText("外婆：" + memIn.getName());
                waipo_layout.setTag(memIn);
                Utils.loadImg(fa_wp_ava, memIn.getAvatar(), bitm);
            }
        }
    }

    private void click() {
        // Only the six fixed slots use this activity's long-click handler; the child cards get
        // their own listeners in addView.
        left_img.setOnClickListener(this);
        right_img.setOnClickListener(this);
        toright_img.setOnClickListener(this);
        toleft_img.setOnClickListener(this);
        mama.setOnClickListener(this);
        mama.setOnLongClickListener(this);
        baba.setOnClickListener(this);
        baba.setOnLongClickListener(this);
        waipo_layout.setOnClickListener(this);
        waipo_layout.setOnLongClickListener(this);
        waigong_layout.setOnClickListener(this);
        waigong_layout.setOnLongClickListener(this);
        nainai_layout.setOnClickListener(this);
        nainai_layout.setOnLongClickListener(this);
        yeye_layout.setOnClickListener(this);
        yeye_layout.setOnLongClickListener(this);
        // undelete2 and delete2 are not registered here; addView binds them on each long press of
        // a card.
        undelete.setOnClickListener(this);
        delete.setOnClickListener(this);
        deletePop.setOnDismissListener(this);
        deletePop2.setOnDismissListener(this);
        addchildren.setOnClickListener(this);
        addparent.setOnClickListener(this);
    }

    @SuppressLint("InflateParams")
    private void addView(List<Children> child) {
        // Fills the flipper with pages of two cards each. j counts the cards on the current page
        // and n counts the pages added.
        fach_layout.removeAllViews();
        int j = 0;
        int n = 0;
        LinearLayout layout = new LinearLayout(this);
        for (int i = 0; i < child.size(); i++) {
            j++;
            final Children children = child.get(i);
            View view = getLayoutInflater().inflate(R.layout.family_children, null);
            ImageView family_ch_ava = (ImageView) view.findViewById(R.id.family_ch_ava);
            TextView children_name = (TextView) view.findViewById(R.id.children_name);
            children_name.setText(child.get(i).getName());
            TextView family_children_age = (TextView) view.findViewById(R.id.family_children_age);
            family_children_age.setText(children.getAge());
            TextView family_children_sex = (TextView) view.findViewById(R.id.family_children_sex);
            // Any gender value other than "male" is shown as girl, with the girl fallback avatar.
            if (children.getGender().equals("male")) {
                family_children_sex.setText("男");
                Utils.loadImg(family_ch_ava, children.getAvatar(), bitc);
            } else {
                family_children_sex.setText("女");
                Utils.loadImg(family_ch_ava, children.getAvatar(), bitcm);
            }

            layout.setGravity(Gravity.CENTER);
            layout.addView(view);
            // The card captures its own Children in the final local, so a tap opens details for
            // that child.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(FamilyActivity.this, ChildrenDetailActivity.class);
                    intent.putExtra("children", children);
                    startActivity(intent);
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View arg0) {
                    Utils.showPop(deletePop2, FamilyActivity.this, R.layout.familyinfo);
                    // The confirm buttons are rebound on every long press, so they always act on
                    // the card pressed last.
                    undelete2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            Utils.disPop(deletePop2);
                        }
                    });
                    delete2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            Utils.disPop(deletePop2);
                            loadPop.showAtLocation(getLayoutInflater().inflate(R.layout.children,
                                    null), Gravity.CENTER, 0, 0);
                            // Code 3 routes the reply to the child-deletion branch, which
                            // refetches the children on success.
                            childrenThread.deleteChildrenHttp(handler, children.getId(),
                                    3);
                        }
                    });
                    return true;
                }
            });
            // Once a page holds two cards it is added and a fresh page is started.
            if (j == 2) {
                n++;
                j = 0;
                fach_layout.addView(layout);
                layout = new LinearLayout(this);
            }
        }
        // A leftover single card becomes a last page of its own.
        if (j != 0) {
            n++;
            fach_layout.addView(layout);
            layout = new LinearLayout(this);
        }
        // n becomes the number of pages beyond the first, and the arrows show only when there is
        // more than one page. For 5 children, pages close after cards 2 and 4 and the leftover
        // adds a third, so n = 3 - 1 = 2 and the arrows show. For 2 children n = 0, and for none n
        // = -1, so the arrows are hidden.
        n--;
        if (n > 0) {
            toleft_img.setVisibility(View.VISIBLE);
            toright_img.setVisibility(View.VISIBLE);
        } else {
            toleft_img.setVisibility(View.GONE);
            toright_img.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == left_img) {
            finish();
        } else if (v == right_img) {
            // The menu is shifted left by one and a half icon widths: for a 60-pixel icon the x
            // offset is -(60 + 30) = -90.
            pop.showAsDropDown(v, -(right_img.getWidth() + right_img.getWidth() / 2), 0);
        } else if (v == toleft_img) {
            // ViewFlipper wraps around, so the left arrow on the first page shows the last page.
            fach_layout.setInAnimation(this, R.anim.push_left_in);
            fach_layout.setOutAnimation(this, R.anim.push_left_out);
            fach_layout.showPrevious();
        } else if (v == toright_img) {
            fach_layout.setInAnimation(this, R.anim.push_right_in);
            fach_layout.setOutAnimation(this, R.anim.push_right_out);
            fach_layout.showNext();
        } else if (v == mama) {
            Intent intent = new Intent(this, ParentsDataActivity.class);
            // The Member comes from the tag set in setData; a slot is visible only after it has
            // one.
            intent.putExtra("member", (Member) mama.getTag());
            startActivity(intent);
        } else if (v == baba) {
            Intent intent = new Intent(this, ParentsDataActivity.class);
            intent.putExtra("member", (Member) baba.getTag());
            startActivity(intent);
        } else if (v == waipo_layout) {
            Intent intent = new Intent(this, ParentsDataActivity.class);
            intent.putExtra("member", (Member) waipo_layout.getTag());
            startActivity(intent);
        } else if (v == waigong_layout) {
            Intent intent = new Intent(this, ParentsDataActivity.class);
            intent.putExtra("member", (Member) waigong_layout.getTag());
            startActivity(intent);
        } else if (v == nainai_layout) {
            Intent intent = new Intent(this, ParentsDataActivity.class);
            intent.putExtra("member", (Member) nainai_layout.getTag());
            startActivity(intent);
        } else if (v == yeye_layout) {
            Intent intent = new Intent(this, ParentsDataActivity.class);
            intent.putExtra("member", (Member) yeye_layout.getTag());
            startActivity(intent);
        } else if (v == addchildren) {
            Intent intent = new Intent(this, AddChildrenActivity.class);
            // Both add screens use request code 0, and onActivityResult picks which list to reload
            // from the result code.
            startActivityForResult(intent, 0);
            Utils.disPop(pop);
        } else if (v == addparent) {
            Intent intent = new Intent(this, AddMemberActivity.class);
            startActivityForResult(intent, 0);
            Utils.disPop(pop);
        } else if (v == undelete) {
            Utils.disPop(deletePop);
        } else if (v == delete) {
            Utils.disPop(deletePop);
            Utils.showToast(FamilyActivity.this, "正在删除");
            // The toast appears even without a pressed member; the request is sent only when
            // onLongClick stored one.
            if (member != null) {
                loadPop.showAtLocation(getLayoutInflater().inflate(R.layout.children, null),
                        Gravity.CENTER, 0, 0);
                memberThread
                        .deleteMemberHttp(handler, member.getId(), 2);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            // Result code 1 reloads the members and 10 reloads the children; any other result
            // reloads nothing here.
            switch (resultCode) {
                case 1:
                    memberThread.getMemberHttp(handler, 1);
                    break;
                case 10:
                    childrenThread.getChildrenHttp(handler, 0);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // A view with no Member tag shows no popup, but the press is still consumed, so no click
        // follows it.
        member = (Member) v.getTag();
        if (member != null) {
            Utils.showPop(deletePop, this, R.layout.familyinfo);
        }
        return true;
    }

    @Override
    public void onDismiss() {
        // The window alpha is reset to fully opaque whenever either delete popup closes.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1.0f;
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both request threads are asked to stop once the activity is destroyed.
        childrenThread.stopRunnable();
        memberThread.stopRunnable();
    }
}
