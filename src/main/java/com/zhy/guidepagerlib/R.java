package com.zhy.guidepagerlib;

public final class R {
	public static final class dimen {
		public static final int activity_horizontal_margin = 2131099648;
		public static final int activity_vertical_margin = 2131099649;
	}

	public static final class drawable {
		public static final int ic_launcher = 2130837702;
		public static final int shape_indicator_selected_oval = 2130837833;
		public static final int shape_indicator_selected_rect = 2130837834;
		public static final int shape_indicator_unselected_oval = 2130837835;
		public static final int shape_indicator_unselected_rect = 2130837836;
	}

	public static final class id {
		public static final int action_settings = 2131362750;
		public static final int indicatorGroup_lib = 2131362728;
		public static final int viewPager_lib = 2131362727;
	}

	public static final class layout {
		public static final int viewpager_main = 2130903199;
	}

	public static final class menu {
		public static final int main = 2131492864;
	}

	public static final class string {
		public static final int action_settings = 2131165185;
		public static final int app_name = 2131165184;
		public static final int hello_world = 2131165186;
	}

	public static final class style {
		public static final int AppBaseTheme = 2131230720;

		public static final int AppTheme = 2131230721;
	}
}
