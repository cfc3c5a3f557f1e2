package com.ralvodex.musiccrop;

public final class R {
    public static final class array {
        public static final int alarm_duration=0x7f060001;
        public static final int alarm_set=0x7f060000;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int bg_seekbar_overlayer=0x7f020000;
        public static final int bg_seekbar_underlayer=0x7f020001;
        public static final int bg_upfold=0x7f020002;
        public static final int btn_seekbar=0x7f020003;
        public static final int delete=0x7f020004;
        public static final int delete_pressed=0x7f020005;
        public static final int grid_line=0x7f02002c;
        public static final int ic_cab_done_holo_light=0x7f020006;
        public static final int ic_done=0x7f020007;
        public static final int ic_launcher=0x7f020008;
        public static final int icon_collapse_normal=0x7f020009;
        public static final int icon_collapse_pressed=0x7f02000a;
        public static final int icon_edit_normal=0x7f02000b;
        public static final int icon_edit_pressed=0x7f02000c;
        public static final int icon_pulldown_normal=0x7f02000d;
        public static final int icon_pulldown_pressed=0x7f02000e;
        public static final int icon_ring_normal=0x7f02000f;
        public static final int icon_ring_pressed=0x7f020010;
        public static final int item_delete_button=0x7f020011;
        public static final int item_edit_button=0x7f020012;
        public static final int item_set_ring_button=0x7f020013;
        public static final int item_share_button=0x7f020014;
        public static final int list_divider_holo_light=0x7f020015;
        public static final int list_menu_collapse_button=0x7f020016;
        public static final int list_menu_expand_button=0x7f020017;
        public static final int list_play_seek_bar=0x7f020018;
        public static final int marker_focused=0x7f020019;
        public static final int marker_left=0x7f02001a;
        public static final int marker_normal=0x7f02001b;
        public static final int marker_right=0x7f02001c;
        public static final int pause=0x7f02001d;
        public static final int play=0x7f02001e;
        public static final int playback_indicator=0x7f02002b;
        public static final int record_notify=0x7f02001f;
        public static final int record_start=0x7f020020;
        public static final int record_stop=0x7f020021;
        public static final int selection_border=0x7f02002a;
        public static final int share=0x7f020022;
        public static final int share_pressed=0x7f020023;
        public static final int small_pasume=0x7f020024;
        public static final int small_play=0x7f020025;
        public static final int timecode=0x7f02002d;
        public static final int timecode_shadow=0x7f02002e;
        public static final int title_icon=0x7f020026;
        public static final int type_bkgnd_alarm=0x7f02002f;
        public static final int type_bkgnd_music=0x7f020032;
        public static final int type_bkgnd_notification=0x7f020031;
        public static final int type_bkgnd_ringtone=0x7f020030;
        public static final int type_bkgnd_unsupported=0x7f020033;
        public static final int waveform_selected=0x7f020027;
        public static final int waveform_unselected=0x7f020028;
        public static final int waveform_unselected_bkgnd_overlay=0x7f020029;
    }
    public static final class id {
        public static final int LinearLayout1=0x7f09000d;
        public static final int cancel=0x7f09000a;
        public static final int cancel_record=0x7f09001d;
        public static final int date_text_view=0x7f090011;
        public static final int delete_image_button=0x7f090018;
        public static final int duration_text_view=0x7f090012;
        public static final int edit_BTN=0x7f09001e;
        public static final int edit_cancel=0x7f090006;
        public static final int edit_image_button=0x7f090019;
        public static final int edit_save=0x7f090007;
        public static final int end_record=0x7f09001f;
        public static final int endmarker=0x7f090003;
        public static final int filename=0x7f090008;
        public static final int info=0x7f090004;
        public static final int list_play=0x7f090013;
        public static final int list_titie_bar=0x7f09000c;
        public static final int main_scrollview=0x7f09001b;
        public static final int menu_cancel_recorder=0x7f090025;
        public static final int menu_property=0x7f090026;
        public static final int menu_set_recorder=0x7f090024;
        public static final int name_text_view=0x7f090010;
        public static final int play=0x7f090005;
        public static final int play_seek_bar=0x7f090015;
        public static final int popup_menu_button=0x7f090022;
        public static final int record_BTN=0x7f090020;
        public static final int record_time=0x7f09001c;
        public static final int recorder_list_view=0x7f090021;
        public static final int relativelayout=0x7f09000e;
        public static final int save=0x7f090009;
        public static final int set_ring_image_button=0x7f090017;
        public static final int share_image_button=0x7f09001a;
        public static final int sound_list_view=0x7f09000b;
        public static final int start_time_view=0x7f090014;
        public static final int startmarker=0x7f090002;
        public static final int state_play=0x7f09000f;
        public static final int stop_time_view=0x7f090016;
        public static final int task_save=0x7f090023;
        public static final int task_date=0x7f090027;
        public static final int task_time=0x7f090028;
        public static final int viewpager=0x7f090000;
        public static final int waveform=0x7f090001;
    }
    public static final class layout {
        public static final int activity_recorder_main=0x7f030000;
        public static final int audio_editor=0x7f030001;
        public static final int file_save=0x7f030002;
        public static final int list_fragment_layout=0x7f030003;
        public static final int list_item=0x7f030004;
        public static final int list_item_menu=0x7f030005;
        public static final int recorder_fragment_layout=0x7f030006;
        public static final int set_task=0x7f030007;
    }
    public static final class menu {
        public static final int activity_recorder_main=0x7f080000;
    }
    public static final class string {
        public static final int alarm_repeat=0x7f050034;
        public static final int alarmtone=0x7f050029;
        public static final int alarmtone_set=0x7f05002d;
        public static final int alert_ok_button=0x7f05000e;
        public static final int alert_title_failure=0x7f05000d;
        public static final int alert_title_success=0x7f05000c;
        public static final int app_name=0x7f050000;
        public static final int audio_db_album_name=0x7f050004;
        public static final int audio_db_artist_name=0x7f050003;
        public static final int audio_db_playlist_name=0x7f050008;
        public static final int bad_extension_error=0x7f05000f;
        public static final int cancel_button=0x7f050007;
        public static final int contacttone=0x7f05002b;
        public static final int date=0x7f05003e;
        public static final int day=0x7f050035;
        public static final int day_concat=0x7f05003b;
        public static final int days=0x7f050036;
        public static final int delete=0x7f050025;
        public static final int delete_desc=0x7f050026;
        public static final int edit_audio=0x7f050040;
        public static final int edit_intent=0x7f05001f;
        public static final int end_marker=0x7f05000a;
        public static final int error_mediadb_new_record=0x7f050005;
        public static final int every_day=0x7f05003c;
        public static final int file_save_button_cancel=0x7f05001e;
        public static final int file_save_button_save=0x7f05001d;
        public static final int file_save_title=0x7f05001c;
        public static final int hour=0x7f050037;
        public static final int hours=0x7f050038;
        public static final int menu_about=0x7f050041;
        public static final int menu_about_detail=0x7f050042;
        public static final int menu_settings=0x7f050001;
        public static final int menucancelrecorder=0x7f050031;
        public static final int menusetrecorder=0x7f050030;
        public static final int minute=0x7f050039;
        public static final int minutes=0x7f05003a;
        public static final int never=0x7f05003d;
        public static final int no_extension_error=0x7f050010;
        public static final int no_space_error=0x7f05001a;
        public static final int no_unique_filename=0x7f050019;
        public static final int notificationtone=0x7f05002a;
        public static final int notificationtone_set=0x7f05002e;
        public static final int ok_button=0x7f050006;
        public static final int play_error=0x7f050018;
        public static final int progress_dialog_loading=0x7f050016;
        public static final int progress_dialog_saving=0x7f050017;
        public static final int read_error=0x7f050012;
        public static final int ringtone=0x7f050028;
        public static final int ringtone_name_label=0x7f05001b;
        public static final int ringtone_set=0x7f05002c;
        public static final int save=0x7f05000b;
        public static final int save_success_message=0x7f050015;
        public static final int set_alarm=0x7f050032;
        public static final int setringtone=0x7f050027;
        public static final int share=0x7f050024;
        public static final int start_marker=0x7f050009;
        public static final int storage_unavailable=0x7f050002;
        public static final int tasktimeinvailed=0x7f05003f;
        public static final int time=0x7f050033;
        public static final int time_seconds=0x7f050014;
        public static final int time_zero=0x7f050022;
        public static final int timer_format=0x7f050020;
        public static final int timer_format_hour=0x7f050021;
        public static final int title_display=0x7f05002f;
        public static final int toast_operate_failed=0x7f050023;
        public static final int too_small_error=0x7f050013;
        public static final int write_error=0x7f050011;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
    }
    public static final class xml {
        public static final int task_prefs=0x7f040000;
    }
}
