package com.galvonex.mylibrary;

public final class R {
	public static final class anim {
		public static final int base_slide_remain = 2130968576;
		public static final int base_slide_right_in = 2130968577;
		public static final int base_slide_right_out = 2130968578;
		public static final int cycle = 2130968579;
		public static final int fade_in = 2130968580;
		public static final int fade_out = 2130968581;
		public static final int hyperspace_in = 2130968582;
		public static final int hyperspace_out = 2130968583;
		public static final int loading_animation = 2130968584;
		public static final int my_alpha_action = 2130968588;
		public static final int my_scale_action = 2130968589;
		public static final int my_scale_finish = 2130968590;
		public static final int popup_bottom_out = 2130968591;
		public static final int push_buttom_in = 2130968592;
		public static final int push_buttom_out = 2130968593;
		public static final int push_left_in = 2130968594;
		public static final int push_left_out = 2130968595;
		public static final int push_right_in = 2130968596;
		public static final int push_right_out = 2130968597;
		public static final int push_up_in = 2130968598;
		public static final int push_up_out = 2130968599;
		public static final int rotate = 2130968600;
		public static final int zoom_in = 2130968605;
		public static final int zoom_out = 2130968606;
	}
	public static final class color {
		public static final int black = 2131099701;
		public static final int transparent_black = 2131099703;
		public static final int white = 2131099702;
	}
	public static final class drawable {
		public static final int dialog_bg = 2130837522;
		public static final int empty = 2130837525;
		public static final int empty_white = 2130837526;
		public static final int logo_42 = 2130837542;
		public static final int logo_80 = 2130837543;
		public static final int no_icon = 2130837724;
		public static final int progress_icon = 2130837736;
		public static final int shadow = 2130837749;
		public static final int shadow_left = 2130837750;
		public static final int toast_bg = 2130837768;
	}
	public static final class id {
		public static final int content = 2131362544;
		public static final int dialog_image = 2131362248;
		public static final int icon = 2131362542;
		public static final int notificationImage = 2131362546;
		public static final int notificationPercent = 2131362548;
		public static final int notificationProgress = 2131362549;
		public static final int notificationTitle = 2131362547;
		public static final int time = 2131362545;
		public static final int title = 2131362543;
		public static final int toast_text = 2131362556;
		public static final int update_progress = 2131362555;
	}
	public static final class layout {
		public static final int base = 2130903097;
		public static final int dialog_view = 2130903116;
		public static final int notification = 2130903192;
		public static final int notification_item = 2130903193;
		public static final int softupdate_progress = 2130903196;
		public static final int toast_view = 2130903197;
	}
	public static final class string {
		public static final int down_fail = 2131230831;
		public static final int down_sucess = 2131230833;
		public static final int is_downing = 2131230832;
		public static final int scan_text = 2131230834;
		public static final int soft_update_cancel = 2131230829;
		public static final int soft_update_info = 2131230825;
		public static final int soft_update_later = 2131230827;
		public static final int soft_update_name = 2131230830;
		public static final int soft_update_no = 2131230823;
		public static final int soft_update_title = 2131230824;
		public static final int soft_update_updatebtn = 2131230826;
		public static final int soft_updating = 2131230828;
	}
	public static final class style {
		public static final int my_dialog = 2131296291;
	}
}
