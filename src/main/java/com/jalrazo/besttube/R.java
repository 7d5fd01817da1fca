package com.jalrazo.besttube;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class array {
        public static final int category_labels=0x7f050009;
        public static final int category_values=0x7f050008;
        public static final int download_opt_labels=0x7f050004;
        public static final int download_opt_values=0x7f050005;
        public static final int feed_labels=0x7f050003;
        public static final int feed_values=0x7f050002;
        public static final int standard_feeds=0x7f050000;
        public static final int standard_feeds_title=0x7f050001;
        public static final int timefilter_labels=0x7f050006;
        public static final int timefilter_values=0x7f050007;
    }
    public static final class attr {
        public static final int backgroundColor=0x7f010000;
        public static final int keywords=0x7f010003;
        public static final int primaryTextColor=0x7f010001;
        public static final int refreshInterval=0x7f010004;
        public static final int secondaryTextColor=0x7f010002;
    }
    public static final class drawable {
        public static final int alert_dialog_icon=0x7f020000;
        public static final int divider_horizontal_dark=0x7f020001;
        public static final int frame_gallery_thumb=0x7f020002;
        public static final int frame_gallery_thumb_pressed=0x7f020003;
        public static final int frame_gallery_thumb_selected=0x7f020004;
        public static final int gallery_thumb=0x7f020005;
        public static final int ic_dialog_info=0x7f020006;
        public static final int ic_dialog_menu_generic=0x7f020007;
        public static final int ic_menu_archive=0x7f020008;
        public static final int ic_menu_back=0x7f020009;
        public static final int ic_menu_feed=0x7f02000a;
        public static final int ic_menu_help=0x7f02000b;
        public static final int ic_menu_home=0x7f02000c;
        public static final int ic_menu_refresh=0x7f02000d;
        public static final int ic_menu_search=0x7f02000e;
        public static final int ic_menu_setting=0x7f02000f;
        public static final int ic_menu_today=0x7f020010;
        public static final int ic_menu_view=0x7f020011;
        public static final int icon=0x7f020012;
        public static final int thumbnail64_1=0x7f020013;
        public static final int videofolder64=0x7f020014;
    }
    public static final class id {
        public static final int ad=0x7f080002;
        public static final int ad_click_text=0x7f080031;
        public static final int ad_layout=0x7f080030;
        public static final int album_title=0x7f08001d;
        public static final int author=0x7f08000c;
        public static final int categories=0x7f080000;
        public static final int category_label=0x7f080003;
        public static final int category_value=0x7f080004;
        public static final int container=0x7f08001f;
        public static final int description=0x7f08000e;
        public static final int duration=0x7f080029;
        public static final int empty=0x7f080001;
        public static final int error_msg=0x7f080024;
        public static final int feedList=0x7f080023;
        public static final int feed_label=0x7f080019;
        public static final int feed_title=0x7f080028;
        public static final int feed_value=0x7f08001a;
        public static final int feeds=0x7f08001b;
        public static final int fileext=0x7f080007;
        public static final int filename=0x7f080006;
        public static final int filepath=0x7f080005;
        public static final int gallery=0x7f080021;
        public static final int lastest_thumbnail=0x7f080027;
        public static final int listener_id=0x7f080017;
        public static final int menu_back=0x7f080035;
        public static final int menu_categories=0x7f080039;
        public static final int menu_category=0x7f080037;
        public static final int menu_downloaded=0x7f080034;
        public static final int menu_feed=0x7f080033;
        public static final int menu_help=0x7f08003a;
        public static final int menu_home=0x7f080032;
        public static final int menu_refresh=0x7f080036;
        public static final int menu_search=0x7f080038;
        public static final int menu_setting=0x7f08003b;
        public static final int menu_timefilter=0x7f08003c;
        public static final int overwrite=0x7f080008;
        public static final int pro_layout=0x7f08002e;
        public static final int pro_text=0x7f080018;
        public static final int recently_title=0x7f080020;
        public static final int sdcard_space=0x7f080025;
        public static final int song_artist=0x7f08001e;
        public static final int song_title=0x7f08001c;
        public static final int surface_view=0x7f08002f;
        public static final int timefilter_list=0x7f08002a;
        public static final int trobber=0x7f08002d;
        public static final int video_count=0x7f08002b;
        public static final int video_description=0x7f080022;
        public static final int video_duration=0x7f080011;
        public static final int video_item=0x7f08000f;
        public static final int video_size=0x7f080013;
        public static final int video_thumbnail=0x7f080010;
        public static final int video_title=0x7f080012;
        public static final int video_loading=0x7f08002c;
        public static final int video_rating=0x7f080014;
        public static final int video_source=0x7f080015;
        public static final int video_status=0x7f080016;
        public static final int video_list=0x7f080026;
        public static final int uri=0x7f08000d;
        public static final int publishdate=0x7f08000b;
        public static final int viewcount=0x7f08000a;
        public static final int rating=0x7f080009;
    }
    public static final class layout {
        public static final int categories=0x7f030000;
        public static final int category=0x7f030001;
        public static final int copy_and_rename=0x7f030002;
        public static final int detail=0x7f030003;
        public static final int download_video=0x7f030004;
        public static final int feed=0x7f030005;
        public static final int feeds=0x7f030006;
        public static final int gallery_video=0x7f030007;
        public static final int id3tag=0x7f030008;
        public static final int main=0x7f030009;
        public static final int my_downloads=0x7f03000a;
        public static final int row=0x7f03000b;
        public static final int timefilter=0x7f03000c;
        public static final int video=0x7f03000d;
        public static final int video_player=0x7f03000e;
        public static final int videos=0x7f03000f;
    }
    public static final class menu {
        public static final int category_menu=0x7f070000;
        public static final int downloaded_menu=0x7f070001;
        public static final int feeds_menu=0x7f070002;
        public static final int main_menu=0x7f070003;
        public static final int setting_menu=0x7f070004;
        public static final int videos_menu=0x7f070005;
    }
    public static final class string {
        public static final int ad_click=0x7f060032;
        public static final int already_downloaded=0x7f060017;
        public static final int app_name=0x7f060001;
        public static final int categorie_title=0x7f06001d;
        public static final int change_log_content=0x7f060034;
        public static final int change_log_title=0x7f060033;
        public static final int clear_keyword_his=0x7f060038;
        public static final int clear_keyword_his_summary=0x7f060039;
        public static final int copy_cancel=0x7f060042;
        public static final int copy_exist=0x7f060045;
        public static final int copy_failed=0x7f060046;
        public static final int copy_ok=0x7f060041;
        public static final int copy_overwrite=0x7f060043;
        public static final int copy_rename_menu=0x7f06003f;
        public static final int copy_success=0x7f060044;
        public static final int copy_title=0x7f060040;
        public static final int dc_menu_delete=0x7f06002b;
        public static final int dc_menu_play=0x7f060029;
        public static final int dc_menu_preview=0x7f06002a;
        public static final int dc_menu_restart_download=0x7f06002e;
        public static final int dc_menu_resume_download=0x7f06002d;
        public static final int dc_menu_stop_download=0x7f06002c;
        public static final int dd_menu_back=0x7f060028;
        public static final int dd_menu_refresh=0x7f060027;
        public static final int detail_close=0x7f060009;
        public static final int detail_download=0x7f06000b;
        public static final int detail_preview=0x7f06000a;
        public static final int detail_title=0x7f060008;
        public static final int dling_play_summary=0x7f06003e;
        public static final int dling_play_title=0x7f06003d;
        public static final int download_failed=0x7f060018;
        public static final int download_failed2=0x7f06001b;
        public static final int download_no_space=0x7f060019;
        public static final int download_option=0x7f06003a;
        public static final int download_parallel_title1=0x7f06003b;
        public static final int download_parallel_title2=0x7f06003c;
        public static final int download_stoped=0x7f06001a;
        public static final int downloaded_result_empty=0x7f06001c;
        public static final int hello=0x7f060000;
        public static final int lastest_video=0x7f060003;
        public static final int loading=0x7f06000c;
        public static final int loading2=0x7f06000d;
        public static final int loading3=0x7f06000e;
        public static final int menu_categories=0x7f060021;
        public static final int menu_category=0x7f060023;
        public static final int menu_downloaded=0x7f06001f;
        public static final int menu_feed=0x7f060024;
        public static final int menu_help=0x7f060022;
        public static final int menu_home=0x7f060025;
        public static final int menu_refresh=0x7f060020;
        public static final int menu_search=0x7f06001e;
        public static final int menu_setting=0x7f060026;
        public static final int network_not_available=0x7f06000f;
        public static final int recently_featured=0x7f060002;
        public static final int save_keyword_his=0x7f060036;
        public static final int save_keyword_his_summary=0x7f060037;
        public static final int save_mp3_failed=0x7f06004a;
        public static final int save_mp3_menu=0x7f060047;
        public static final int save_mp3_success=0x7f060049;
        public static final int save_mp3_title=0x7f060048;
        public static final int sdcard_button_no=0x7f060015;
        public static final int sdcard_button_yes=0x7f060014;
        public static final int sdcard_nospace=0x7f060012;
        public static final int sdcard_nospace_content=0x7f060013;
        public static final int sdcard_not_available=0x7f060010;
        public static final int sdcard_space_limit=0x7f060011;
        public static final int search_hint=0x7f060005;
        public static final int search_label=0x7f060004;
        public static final int search_option=0x7f060035;
        public static final int search_result_empty=0x7f060007;
        public static final int search_title=0x7f060006;
        public static final int start_download_tip=0x7f060016;
        public static final int timefilter_title=0x7f060031;
        public static final int vd_menu_back=0x7f06002f;
        public static final int vd_menu_timefilter=0x7f060030;
    }
    public static final class styleable {
        public static final int[] Gallery1 = {
            0x0101004c
        };
        public static final int Gallery1_android_galleryItemBackground = 0;
        public static final int[] com_admob_android_ads_AdView = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004
        };
        public static final int com_admob_android_ads_AdView_backgroundColor = 0;
        public static final int com_admob_android_ads_AdView_keywords = 3;
        public static final int com_admob_android_ads_AdView_primaryTextColor = 1;
        public static final int com_admob_android_ads_AdView_refreshInterval = 4;
        public static final int com_admob_android_ads_AdView_secondaryTextColor = 2;
    }
    public static final class xml {
        public static final int searchable=0x7f040000;
    }
}
