package io.esse.yiweilai.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import io.esse.yiweilai.R;
import io.esse.yiweilai.entity.Topic;

import java.util.ArrayList;
import java.util.List;

public class TopicAdapter extends BaseArrayListAdapter<Topic> {
    private Context mContext;
    public List<Boolean> answerReplyCurr;
    public List<Topic> allTopic;

    /**
     * data holds the rows shown. Answers are written into the matching entries of allTopic, which
     * may hold more topics than are shown.
     */
    public TopicAdapter(Context mContext, List<Topic> data, List<Topic> allTopic) {
        answerReplyCurr = new ArrayList<Boolean>();
        this.allTopic = new ArrayList<Topic>();
        this.mContext = mContext;
        this.data = data;
        this.allTopic = allTopic;
    }

    @Override
    public ViewHolder getViewHolder(View convertView, ViewGroup parent, final int position) {
        ViewHolder mViewHolder = ViewHolder.get(mContext, convertView, parent,
                R.layout.answer_item);
        TextView answer_con = (TextView) mViewHolder.findViewById(R.id.answer_con);
        RadioButton answer_yes = (RadioButton) mViewHolder.findViewById(R.id.answer_yes);
        RadioButton answer_no = (RadioButton) mViewHolder.findViewById(R.id.answer_no);

        // A reply of 0 checks "no" and 1 checks "yes". Any other value leaves both buttons as they
        // are. A reused row's listeners belong to its earlier position, so they go first.
        answer_yes.setOnCheckedChangeListener(null);
        answer_no.setOnCheckedChangeListener(null);
        if (data.get(position).getReply() == 0) {
            answer_no.setChecked(true);
        } else if (data.get(position).getReply() == 1) {
            answer_yes.setChecked(true);
        }
        answer_yes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The row's topic is looked up in allTopic with indexOf, so it has to be present
                // there; otherwise index is -1 and get throws. Only the button turned on sets it.
                if (!isChecked) return;
                int index = allTopic.indexOf(data.get(position));
                allTopic.get(index).setReply(1);
            }
        });

        answer_no.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) return;
                int index = allTopic.indexOf(data.get(position));
                allTopic.get(index).setReply(0);
            }
        });
        answer_con.setText(data.get(position).getQid() + "、" + data.get(position).getName());
        return mViewHolder;
    }
}
