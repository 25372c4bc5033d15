package pl.quaderex;

public final class R {
	public static final class attr {
	}
	public static final class color {
		public static final int selected=0x7f060000;
	}
	public static final class drawable {
		public static final int arrow_down=0x7f020000;
		public static final int arrow_up=0x7f020001;
		public static final int bg=0x7f020002;
		public static final int bg_slider=0x7f020003;
		public static final int bottom_silver_bar_plus=0x7f020004;
		public static final int btn_about=0x7f020005;
		public static final int btn_agenda=0x7f020006;
		public static final int btn_filter_left=0x7f020007;
		public static final int btn_filter_middle=0x7f020008;
		public static final int btn_filter_right=0x7f020009;
		public static final int btn_map=0x7f02000a;
		public static final int btn_navi_left=0x7f02000b;
		public static final int btn_navi_left_arrow_normal=0x7f02000c;
		public static final int btn_navi_left_arrow_pressed=0x7f02000d;
		public static final int btn_navi_right=0x7f02000e;
		public static final int btn_navi_right_arrow_normal=0x7f02000f;
		public static final int btn_navi_right_arrow_pressed=0x7f020010;
		public static final int btn_top_bar=0x7f020011;
		public static final int checkbox=0x7f020012;
		public static final int close=0x7f020013;
		public static final int day_counter_bg=0x7f020014;
		public static final int filter_btn_left_normal=0x7f020015;
		public static final int filter_btn_left_selected=0x7f020016;
		public static final int filter_btn_midlle_normal=0x7f020017;
		public static final int filter_btn_midlle_selected=0x7f020018;
		public static final int filter_btn_right_normal=0x7f020019;
		public static final int filter_btn_right_selected=0x7f02001a;
		public static final int home=0x7f02001b;
		public static final int ic_launcher=0x7f02001c;
		public static final int ic_place_marker=0x7f02001d;
		public static final int ico_about_normal=0x7f02001e;
		public static final int ico_about_pressed=0x7f02001f;
		public static final int ico_agenda_normal=0x7f020020;
		public static final int ico_agenda_pressed=0x7f020021;
		public static final int ico_arrow_map=0x7f020022;
		public static final int ico_green_mark_a=0x7f020023;
		public static final int ico_green_mark_b=0x7f020024;
		public static final int ico_map_normal=0x7f020025;
		public static final int ico_map_pressed=0x7f020026;
		public static final int ico_user_map=0x7f020027;
		public static final int light_bar=0x7f020028;
		public static final int list_arrow=0x7f020029;
		public static final int list_row_bg=0x7f02002a;
		public static final int list_row_bg_normal=0x7f02002b;
		public static final int list_row_bg_pressed=0x7f02002c;
		public static final int list_row_bg_selected=0x7f02002d;
		public static final int login=0x7f02002e;
		public static final int logout=0x7f02002f;
		public static final int map_balloon_bg=0x7f020030;
		public static final int null_drawable=0x7f020031;
		public static final int radio_btn_chcecked=0x7f020032;
		public static final int radio_btn_normal=0x7f020033;
		public static final int slider_off=0x7f020034;
		public static final int slider_on=0x7f020035;
		public static final int top_bar_bg=0x7f020036;
		public static final int top_bar_btn_normal=0x7f020037;
		public static final int top_bar_btn_pressed=0x7f020038;
		public static final int zaslepka_photo_180x180=0x7f020039;
		public static final int zaslepka_photo_80x80=0x7f02003a;
	}
	public static final class layout {
		public static final int about=0x7f030000;
		public static final int agenda=0x7f030001;
		public static final int agenda_list_row=0x7f030002;
		public static final int bottom_bar=0x7f030003;
		public static final int calendar=0x7f030004;
		public static final int currency=0x7f030005;
		public static final int dialog_no_connection=0x7f030006;
		public static final int event_detailed=0x7f030007;
		public static final int main=0x7f030008;
		public static final int map_balloon=0x7f030009;
		public static final int map_view=0x7f03000a;
		public static final int more_view=0x7f03000b;
		public static final int place_item=0x7f03000c;
		public static final int places_list=0x7f03000d;
		public static final int speaker_detailed=0x7f03000e;
		public static final int top_bar=0x7f03000f;
	}
	public static final class id {
		public static final int about_webview=0x7f0a0000;
		public static final int agenda_bottom_bar=0x7f0a0005;
		public static final int agenda_filter_a=0x7f0a0001;
		public static final int agenda_filter_b=0x7f0a0002;
		public static final int agenda_filter_c=0x7f0a0003;
		public static final int agenda_list=0x7f0a0004;
		public static final int agenda_list_row_event_title=0x7f0a000b;
		public static final int agenda_list_row_image=0x7f0a0007;
		public static final int agenda_list_row_image_progress=0x7f0a0008;
		public static final int agenda_list_row_speaker_info=0x7f0a000a;
		public static final int agenda_list_row_speaker_name=0x7f0a0009;
		public static final int agenda_list_row_time=0x7f0a0006;
		public static final int ballon_layout=0x7f0a002e;
		public static final int bottom_bar_btn_navi_left=0x7f0a0011;
		public static final int bottom_bar_btn_navi_right=0x7f0a0012;
		public static final int bottom_bar_day_name=0x7f0a000e;
		public static final int bottom_bar_day_number=0x7f0a000d;
		public static final int bottom_bar_navi_buttons=0x7f0a0010;
		public static final int bottom_bar_path=0x7f0a000f;
		public static final int bottom_open_image=0x7f0a000c;
		public static final int btn_calendar=0x7f0a0046;
		public static final int btn_call=0x7f0a0038;
		public static final int btn_currency=0x7f0a0045;
		public static final int btn_dialog_confirm=0x7f0a0018;
		public static final int btn_show_route=0x7f0a0037;
		public static final int btn_www=0x7f0a0039;
		public static final int calendar_view=0x7f0a0013;
		public static final int currency_edit1=0x7f0a0014;
		public static final int currency_edit2=0x7f0a0015;
		public static final int currency_edit3=0x7f0a0016;
		public static final int dialog_text_no_connection=0x7f0a0017;
		public static final int event_detailed_bottom_bar=0x7f0a0029;
		public static final int event_detailed_calendar_checkbox=0x7f0a0028;
		public static final int event_detailed_event_btn_label=0x7f0a0027;
		public static final int event_detailed_event_description=0x7f0a0024;
		public static final int event_detailed_event_time=0x7f0a0026;
		public static final int event_detailed_event_title=0x7f0a0023;
		public static final int event_detailed_horizontal_spacer=0x7f0a0025;
		public static final int event_detailed_speaker1_image=0x7f0a001a;
		public static final int event_detailed_speaker1_info=0x7f0a001d;
		public static final int event_detailed_speaker1_layout=0x7f0a0019;
		public static final int event_detailed_speaker1_name=0x7f0a001c;
		public static final int event_detailed_speaker1_progress=0x7f0a001b;
		public static final int event_detailed_speaker2_image=0x7f0a001f;
		public static final int event_detailed_speaker2_info=0x7f0a0022;
		public static final int event_detailed_speaker2_layout=0x7f0a001e;
		public static final int event_detailed_speaker2_name=0x7f0a0021;
		public static final int event_detailed_speaker2_progress=0x7f0a0020;
		public static final int friend_item=0x7f0a003a;
		public static final int main_btn_about=0x7f0a002b;
		public static final int main_btn_agenda=0x7f0a002c;
		public static final int main_btn_map=0x7f0a002a;
		public static final int map_balloon_address=0x7f0a0031;
		public static final int map_balloon_left_image=0x7f0a002f;
		public static final int map_balloon_name=0x7f0a0030;
		public static final int map_balloon_right_image=0x7f0a0032;
		public static final int mapview=0x7f0a0034;
		public static final int more_address=0x7f0a0036;
		public static final int more_name=0x7f0a0035;
		public static final int place_location=0x7f0a003c;
		public static final int place_name=0x7f0a003b;
		public static final int places_list=0x7f0a003d;
		public static final int progress_bar=0x7f0a002d;
		public static final int show_map_layout=0x7f0a0033;
		public static final int speaker_detailed_speaker_description=0x7f0a0042;
		public static final int speaker_detailed_speaker_image=0x7f0a003e;
		public static final int speaker_detailed_speaker_name=0x7f0a0040;
		public static final int speaker_detailed_speaker_progress=0x7f0a003f;
		public static final int speaker_detailed_speaker_title=0x7f0a0041;
		public static final int top_bar_btn=0x7f0a0044;
		public static final int top_bar_title=0x7f0a0043;
	}
	public static final class anim {
		public static final int slide_down=0x7f040000;
		public static final int slide_left=0x7f040001;
		public static final int slide_right=0x7f040002;
		public static final int slide_up=0x7f040003;
	}
	public static final class array {
		public static final int days=0x7f080000;
	}
	public static final class dimen {
		public static final int agenda_image_height=0x7f070001;
		public static final int agenda_image_width=0x7f070000;
		public static final int bottom_bar_height_closed=0x7f070007;
		public static final int bottom_bar_height_open=0x7f070006;
		public static final int event_detailed_image_height=0x7f070003;
		public static final int event_detailed_image_width=0x7f070002;
		public static final int horizontal_spacer_height=0x7f070005;
		public static final int pattern_size=0x7f070004;
	}
	public static final class string {
		public static final int about_title=0x7f050007;
		public static final int agenda_title=0x7f050004;
		public static final int app_name=0x7f050000;
		public static final int btn_about=0x7f05000a;
		public static final int btn_agenda=0x7f05000c;
		public static final int btn_call=0x7f05000f;
		public static final int btn_cancel=0x7f050009;
		public static final int btn_favorites=0x7f050017;
		public static final int btn_filter=0x7f05000d;
		public static final int btn_map=0x7f05000b;
		public static final int btn_ok=0x7f050008;
		public static final int btn_show_route=0x7f05000e;
		public static final int btn_www=0x7f050010;
		public static final int cancel=0x7f05001b;
		public static final int check_in_at=0x7f05001f;
		public static final int check_in_title=0x7f05001d;
		public static final int checkin=0x7f05001a;
		public static final int current_location=0x7f050011;
		public static final int day=0x7f050019;
		public static final int dialog_title_filter=0x7f050018;
		public static final int enable_gps=0x7f050021;
		public static final int enable_gps_title=0x7f050020;
		public static final int event_detailed_title=0x7f050005;
		public static final int fetching_location=0x7f05001e;
		public static final int gps_settings=0x7f050022;
		public static final int nearby_places=0x7f05001c;
		public static final int room_a=0x7f050001;
		public static final int room_b=0x7f050002;
		public static final int room_c=0x7f050003;
		public static final int speaker_detailed_title=0x7f050006;
		public static final int text_events_false=0x7f050015;
		public static final int text_events_true=0x7f050014;
		public static final int text_hotels_false=0x7f050013;
		public static final int text_hotels_true=0x7f050012;
		public static final int text_no_connection=0x7f050016;
		public static final int toast_removed_form_calendar=0x7f050023;
	}
	public static final class style {
		public static final int btn_more=0x7f090008;
		public static final int list_text=0x7f090001;
		public static final int list_title=0x7f090002;
		public static final int list_title_italic=0x7f090003;
		public static final int main_btn_text=0x7f090000;
		public static final int sub_title=0x7f090006;
		public static final int sub_title_italic=0x7f090007;
		public static final int text=0x7f090004;
		public static final int title=0x7f090005;
	}
}
