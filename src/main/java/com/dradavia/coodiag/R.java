package com.dradavia.coodiag;

public final class R {

    public static final class color {
        public static int black = 2130837506;
        public static int ic_launcher_background = 2130837509;
        public static int purple_200 = 2130837512;
        public static int purple_500 = 2130837513;
        public static int purple_700 = 2130837514;
        public static int teal_200 = 2130837515;
        public static int teal_700 = 2130837516;
        public static int white = 2130837519;

        private color() {
        }
    }

    public static final class drawable {
        public static int coodiag_logo = 2130968577;
        public static int ic_launcher_background = 2130968584;
        public static int ic_launcher_foreground = 2130968585;
        public static int qdt_logo = 2130968599;
        public static int report_logo = 2130968600;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131230720;
        public static int ic_launcher_background = 2131230721;
        public static int ic_launcher_foreground = 2131230722;
        public static int ic_launcher_round = 2131230723;

        private mipmap() {
        }
    }

    public static final class string {
        public static int active = 2131296256;
        public static int app_full_name = 2131296260;
        public static int app_name = 2131296261;
        public static int apply = 2131296262;
        public static int available = 2131296263;
        public static int back = 2131296264;
        public static int cancel = 2131296272;
        public static int connect_ble = 2131296275;
        public static int connect_ble_subtitle = 2131296276;
        public static int connect_bt = 2131296277;
        public static int connect_bt_not_found = 2131296278;
        public static int connect_bt_pair_step_1 = 2131296279;
        public static int connect_bt_pair_step_2 = 2131296280;
        public static int connect_bt_pair_step_3 = 2131296281;
        public static int connect_bt_pair_step_4 = 2131296282;
        public static int connect_bt_subtitle = 2131296283;
        public static int connect_button = 2131296284;
        public static int connect_checking = 2131296285;
        public static int connect_failed = 2131296286;
        public static int connect_found_count = 2131296287;
        public static int connect_no_adapter = 2131296288;
        public static int connect_permission_required = 2131296289;
        public static int connect_scan_again = 2131296290;
        public static int connect_scanning = 2131296291;
        public static int connect_starting = 2131296292;
        public static int connect_success = 2131296293;
        public static int connect_title = 2131296294;
        public static int connect_usb = 2131296295;
        public static int connect_usb_subtitle = 2131296296;
        public static int delete = 2131296299;
        public static int diagnosis_after_clear_started = 2131296300;
        public static int diagnosis_analyzing = 2131296301;
        public static int diagnosis_back_event = 2131296302;
        public static int diagnosis_background_running = 2131296303;
        public static int diagnosis_button = 2131296304;
        public static int diagnosis_clear_cancelled = 2131296305;
        public static int diagnosis_clear_codes = 2131296306;
        public static int diagnosis_clear_confirmed = 2131296307;
        public static int diagnosis_clear_failed = 2131296308;
        public static int diagnosis_clear_running = 2131296309;
        public static int diagnosis_clear_success = 2131296310;
        public static int diagnosis_clear_text = 2131296311;
        public static int diagnosis_clear_title = 2131296312;
        public static int diagnosis_done = 2131296313;
        public static int diagnosis_dtc_mode_label = 2131296314;
        public static int diagnosis_ecu_data_still_reading = 2131296315;
        public static int diagnosis_failed = 2131296316;
        public static int diagnosis_full_button = 2131296317;
        public static int diagnosis_full_mode_label = 2131296318;
        public static int diagnosis_full_started = 2131296319;
        public static int diagnosis_m3c_extensive_reading = 2131296320;
        public static int diagnosis_manual_restart = 2131296321;
        public static int diagnosis_module_no_dtcs = 2131296322;
        public static int diagnosis_module_status = 2131296323;
        public static int diagnosis_modules = 2131296324;
        public static int diagnosis_no_dtcs = 2131296325;
        public static int diagnosis_not_possible = 2131296326;
        public static int diagnosis_pending_faults = 2131296327;
        public static int diagnosis_permanent_faults = 2131296328;
        public static int diagnosis_profile_faults = 2131296329;
        public static int diagnosis_progress_almost_done = 2131296330;
        public static int diagnosis_progress_brand_detected = 2131296331;
        public static int diagnosis_progress_cfmoto_detected = 2131296332;
        public static int diagnosis_progress_ktm_line_1 = 2131296333;
        public static int diagnosis_progress_ktm_line_2 = 2131296334;
        public static int diagnosis_progress_step_adapter = 2131296335;
        public static int diagnosis_progress_step_dtc = 2131296336;
        public static int diagnosis_progress_step_mode09 = 2131296337;
        public static int diagnosis_progress_step_profile = 2131296338;
        public static int diagnosis_progress_step_report = 2131296339;
        public static int diagnosis_progress_step_special = 2131296340;
        public static int diagnosis_progress_vespa_detected = 2131296341;
        public static int diagnosis_progress_waiting = 2131296342;
        public static int diagnosis_quick_dtc_hint = 2131296343;
        public static int diagnosis_quick_mode_label = 2131296344;
        public static int diagnosis_quick_no_dtc_hint = 2131296345;
        public static int diagnosis_quick_started = 2131296346;
        public static int diagnosis_report_hint = 2131296347;
        public static int diagnosis_report_opened = 2131296348;
        public static int diagnosis_started = 2131296349;
        public static int diagnosis_stored_faults = 2131296350;
        public static int diagnosis_title = 2131296351;
        public static int diagnosis_usb_mode_label = 2131296352;
        public static int diagnosis_usb_progress_background = 2131296353;
        public static int diagnosis_usb_progress_elapsed = 2131296354;
        public static int diagnosis_usb_progress_title = 2131296355;
        public static int footer_dradavia = 2131296357;
        public static int footer_dradavia_usa = 2131296358;
        public static int footer_powered_by = 2131296359;
        public static int label_brand_group_manufacturer = 2131296362;
        public static int label_calibration = 2131296363;
        public static int label_calibration_count = 2131296364;
        public static int label_cvn = 2131296365;
        public static int label_cvn_count = 2131296366;
        public static int label_ecu_name = 2131296367;
        public static int label_email = 2131296368;
        public static int label_in_use_performance = 2131296369;
        public static int label_mode09_support = 2131296370;
        public static int label_motorcycle_detected = 2131296371;
        public static int label_name = 2131296372;
        public static int label_performance_compression = 2131296373;
        public static int label_phone = 2131296374;
        public static int label_status = 2131296375;
        public static int label_vin = 2131296376;
        public static int label_vin_message_count = 2131296377;
        public static int label_wmi = 2131296378;
        public static int language_de = 2131296379;
        public static int language_en = 2131296380;
        public static int live_data_available_count = 2131296381;
        public static int live_data_chart = 2131296382;
        public static int live_data_chart_ready = 2131296383;
        public static int live_data_chart_recording = 2131296384;
        public static int live_data_chart_saved = 2131296385;
        public static int live_data_chart_saving = 2131296386;
        public static int live_data_csv = 2131296387;
        public static int live_data_disconnected = 2131296388;
        public static int live_data_export_failed = 2131296389;
        public static int live_data_keihin_max_selection = 2131296390;
        public static int live_data_log_ready = 2131296391;
        public static int live_data_log_recording = 2131296392;
        public static int live_data_log_saved = 2131296393;
        public static int live_data_log_saving = 2131296394;
        public static int live_data_logg = 2131296395;
        public static int live_data_no_data_received = 2131296396;
        public static int live_data_no_data_recorded = 2131296397;
        public static int live_data_no_obd = 2131296398;
        public static int live_data_no_values_selected = 2131296399;
        public static int live_data_none_available = 2131296400;
        public static int live_data_pdf = 2131296401;
        public static int live_data_querying = 2131296402;
        public static int live_data_saving = 2131296403;
        public static int live_data_select_hint = 2131296404;
        public static int live_data_select_title = 2131296405;
        public static int live_data_select_values = 2131296406;
        public static int live_data_select_values_first = 2131296407;
        public static int live_data_selected_count = 2131296408;
        public static int live_data_stop = 2131296409;
        public static int live_data_title = 2131296410;
        public static int menu_connect = 2131296477;
        public static int menu_connect_subtitle = 2131296478;
        public static int menu_diagnosis = 2131296479;
        public static int menu_diagnosis_subtitle = 2131296480;
        public static int menu_live_data = 2131296481;
        public static int menu_live_data_subtitle = 2131296482;
        public static int menu_report = 2131296483;
        public static int menu_report_subtitle = 2131296484;
        public static int menu_service = 2131296485;
        public static int menu_service_subtitle_active = 2131296486;
        public static int menu_service_subtitle_bt_ble_required = 2131296487;
        public static int menu_service_subtitle_inactive = 2131296488;
        public static int menu_settings = 2131296489;
        public static int menu_settings_subtitle = 2131296490;
        public static int menu_write = 2131296491;
        public static int menu_write_subtitle = 2131296492;
        public static int no = 2131296494;
        public static int not_available = 2131296495;
        public static int obd_mil_off = 2131296497;
        public static int obd_mil_on = 2131296498;
        public static int obd_mil_status = 2131296499;
        public static int obd_monitor_status = 2131296500;
        public static int obd_not_ready = 2131296501;
        public static int obd_ready = 2131296502;
        public static int obd_status = 2131296503;
        public static int obd_stored_dtc_count = 2131296504;
        public static int please_wait = 2131296505;
        public static int report_action_failed = 2131296508;
        public static int report_no_data = 2131296509;
        public static int report_no_freeze_frame = 2131296510;
        public static int report_no_live_data_snapshot = 2131296511;
        public static int report_no_session_log = 2131296512;
        public static int report_prepare_running = 2131296513;
        public static int report_save = 2131296514;
        public static int report_save_failed = 2131296515;
        public static int report_save_running = 2131296516;
        public static int report_save_selected = 2131296517;
        public static int report_saved_downloads = 2131296518;
        public static int report_share = 2131296519;
        public static int report_share_pdf_created = 2131296520;
        public static int report_share_selected = 2131296521;
        public static int report_title = 2131296522;
        public static int section_dtc = 2131296523;
        public static int section_freeze_frame = 2131296524;
        public static int section_live_data_snapshot = 2131296525;
        public static int section_raw_log = 2131296526;
        public static int section_session_log = 2131296527;
        public static int section_vehicle_ecu = 2131296528;
        public static int service_available_functions = 2131296530;
        public static int service_confirm_commands = 2131296531;
        public static int service_confirm_default_warning = 2131296532;
        public static int service_confirm_run = 2131296533;
        public static int service_confirm_title = 2131296534;
        public static int service_function_active = 2131296535;
        public static int service_function_prepared = 2131296536;
        public static int service_function_ready = 2131296537;
        public static int service_function_running = 2131296538;
        public static int service_locked_bt_ble_required = 2131296539;
        public static int service_locked_title = 2131296540;
        public static int service_locked_usb_required = 2131296541;
        public static int service_no_functions_text = 2131296542;
        public static int service_no_functions_title = 2131296543;
        public static int service_profile_missing = 2131296544;
        public static int service_profile_status = 2131296545;
        public static int service_result_error = 2131296546;
        public static int service_result_ok = 2131296547;
        public static int service_title = 2131296548;
        public static int service_transport_bt_ble_active = 2131296549;
        public static int service_transport_missing = 2131296550;
        public static int service_transport_status = 2131296551;
        public static int service_transport_usb_active = 2131296552;
        public static int service_usb_active = 2131296553;
        public static int service_usb_missing = 2131296554;
        public static int service_usb_status = 2131296555;
        public static int service_waiting_profile_text = 2131296556;
        public static int service_waiting_profile_title = 2131296557;
        public static int settings_app_update = 2131296558;
        public static int settings_include_raw_log = 2131296559;
        public static int settings_language = 2131296560;
        public static int settings_language_de = 2131296561;
        public static int settings_language_en = 2131296562;
        public static int settings_raw_obd_log_in_report = 2131296563;
        public static int settings_report = 2131296564;
        public static int settings_share_diagnostic_logs = 2131296565;
        public static int settings_share_diagnostic_logs_hint = 2131296566;
        public static int settings_title = 2131296567;
        public static int settings_update_available_message = 2131296568;
        public static int settings_update_available_title = 2131296569;
        public static int settings_update_check = 2131296570;
        public static int settings_update_checking = 2131296571;
        public static int settings_update_current_message = 2131296572;
        public static int settings_update_current_title = 2131296573;
        public static int settings_update_download = 2131296574;
        public static int settings_update_downloaded_message = 2131296575;
        public static int settings_update_downloaded_title = 2131296576;
        public static int settings_update_downloading = 2131296577;
        public static int settings_update_error_cache = 2131296578;
        public static int settings_update_error_different_app = 2131296579;
        public static int settings_update_error_download = 2131296580;
        public static int settings_update_error_empty = 2131296581;
        public static int settings_update_error_http = 2131296582;
        public static int settings_update_error_installed_version = 2131296583;
        public static int settings_update_error_invalid_apk = 2131296584;
        public static int settings_update_error_message = 2131296585;
        public static int settings_update_error_not_newer = 2131296586;
        public static int settings_update_error_save = 2131296587;
        public static int settings_update_error_title = 2131296588;
        public static int settings_update_error_too_large = 2131296589;
        public static int settings_update_hint = 2131296590;
        public static int settings_update_install = 2131296591;
        public static int settings_update_install_permission_denied = 2131296592;
        public static int settings_update_installer_error = 2131296593;
        public static int settings_update_ok = 2131296594;
        public static int settings_update_uninstall = 2131296595;
        public static int settings_update_uninstall_error = 2131296596;
        public static int status = 2131296601;
        public static int status_connected = 2131296603;
        public static int status_not_connected = 2131296604;
        public static int yes = 2131296610;
        public static int live_data_chart_save_failed = 2131296611;
        public static int live_data_log_save_failed = 2131296612;
        public static int ok = 2131296613;
        public static int service_cancel = 2131296614;
        public static int service_confirm_start = 2131296615;
        public static int settings_update_download_error_title = 2131296616;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_QDT = 2131361801;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131492864;
        public static int data_extraction_rules = 2131492865;
        public static int file_paths = 2131492866;
        public static int pro_adapter_usb_filter = 2131492867;

        private xml() {
        }
    }

    private R() {
    }
}
