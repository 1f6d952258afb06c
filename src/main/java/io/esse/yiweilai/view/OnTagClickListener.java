/*
 * Callback receiving the FlowLayout, the clicked tag view and its position.
 */
package io.esse.yiweilai.view;

import android.view.View;

public interface OnTagClickListener {

    void onItemClick(FlowLayout parent, View view, int position);
}
