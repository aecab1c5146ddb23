package com.miberix.dunewars.resources;

public final class R {
    public static final class xml {
        public static final int network_security_config = 0x7f060000;
    }
    public static final class style {
        public static final int ButtonBackground = 0x7f0900d4;

        //notification related
        public static final int NotificationText = 0x7f090098;
        public static final int NotificationTextSecondary = 0x7f09000b;
        public static final int NotificationTextShadow = 0x7f0900e5;
        public static final int NotificationTitle = 0x7f090099;
        public static final int Presage_Theme_Transparent = 0x7f0900e9;
    }
    public static final class string {
        public static final int app_name = 0x7f07005f;

        public static final int kilobytes_per_second = 0x7f070083;
        public static final int notification_download_complete = 0x7f070087;
        public static final int notification_download_failed = 0x7f070088;
        public static final int state_completed = 0x7f07009a;
        public static final int state_connecting = 0x7f07009b;
        public static final int state_downloading = 0x7f07009c;
        public static final int state_failed = 0x7f07009d;
        public static final int state_failed_cancelled = 0x7f07009e;
        public static final int state_failed_fetching_url = 0x7f07009f;
        public static final int state_failed_sdcard_full = 0x7f0700a0;
        public static final int state_failed_unlicensed = 0x7f0700a1;
        public static final int state_fetching_url = 0x7f0700a2;
        public static final int state_idle = 0x7f0700a3;
        public static final int state_paused_by_request = 0x7f0700a4;
        public static final int state_paused_network_setup_failure = 0x7f0700a5;
        public static final int state_paused_network_unavailable = 0x7f0700a6;
        public static final int state_paused_roaming = 0x7f0700a7;
        public static final int state_paused_sdcard_unavailable = 0x7f0700a8;
        public static final int state_paused_wifi_disabled = 0x7f0700a9;
        public static final int state_paused_wifi_unavailable = 0x7f0700aa;
        public static final int state_unknown = 0x7f0700ab;
        public static final int text_button_cancel = 0x7f0700ac;
        public static final int text_button_cancel_verify = 0x7f0700ad;
        public static final int text_button_pause = 0x7f0700ae;
        public static final int text_button_resume = 0x7f0700af;
        public static final int text_button_resume_cellular = 0x7f0700b0;
        public static final int text_button_wifi_settings = 0x7f0700b1;
        public static final int text_paused_cellular = 0x7f0700b2;
        public static final int text_paused_cellular_2 = 0x7f0700b3;
        public static final int text_validation_complete = 0x7f0700b4;
        public static final int text_validation_failed = 0x7f0700b5;
        public static final int text_verifying_download = 0x7f0700b6;
        public static final int time_remaining = 0x7f0700b7;
        public static final int time_remaining_notification = 0x7f0700b8;
    }
    public static final class layout {
        public static final int main = 0x7f040031;
        public static final int status_bar_ongoing_event_progress_bar = 0x7f04004b;
    }
    public static final class id {
        public static final int approveCellular = 0x7f0c00c8;
        public static final int buttonRow = 0x7f0c00cb;
        public static final int cancelButton = 0x7f0c00c7;
        public static final int description = 0x7f0c008f;
        public static final int downloaderDashboard = 0x7f0c00c0;
        public static final int notificationLayout = 0x7f0c00e2;
        public static final int pauseButton = 0x7f0c00c6;
        public static final int progressAsFraction = 0x7f0c00c1;
        public static final int progressAsPercentage = 0x7f0c00c2;
        public static final int progressAverageSpeed = 0x7f0c00c4;
        public static final int progressBar = 0x7f0c00c3;
        public static final int progressTimeRemaining = 0x7f0c00c5;
        public static final int progress_bar = 0x7f0c00b3;
        public static final int resumeOverCellular = 0x7f0c00cc;
        public static final int splashImage = 0x7f0c00be;
        public static final int statusText = 0x7f0c00bf;
        public static final int textPausedParagraph1 = 0x7f0c00c9;
        public static final int textPausedParagraph2 = 0x7f0c00ca;
        public static final int time_remaining = 0x7f0c00e3;
        public static final int title = 0x7f0c0010;
        public static final int wifiSettingsButton = 0x7f0c00cd;
    }
    public static final class drawable {
        //app icons related
        public static final int app_icon_round = 0x7f020071;

        //notification icons related
        public static final int notify_icon_big = 0x7f0200b8;
        public static final int notify_icon_small = 0x7f0200b9;
    }
}
