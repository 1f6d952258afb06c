/*
 * Callback receiving the FlowLayout and the positions currently selected in it.
 */
package io.esse.yiweilai.view;

import java.util.List;

public interface OnTagSelectListener {

    void onItemSelect(FlowLayout parent, List<Integer> selectPosList);
}
