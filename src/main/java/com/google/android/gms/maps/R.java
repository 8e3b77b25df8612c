package com.google.android.gms.maps;

public final class R {

    private R() {
    }

    public static final class attr {

        private attr() {
        }

        public static final int ambientEnabled = 2130968620;
        public static final int cameraBearing = 2130968672;
        public static final int cameraMaxZoomPreference = 2130968673;
        public static final int cameraMinZoomPreference = 2130968674;
        public static final int cameraTargetLat = 2130968675;
        public static final int cameraTargetLng = 2130968676;
        public static final int cameraTilt = 2130968677;
        public static final int cameraZoom = 2130968678;
        public static final int latLngBoundsNorthEastLatitude = 2130968883;
        public static final int latLngBoundsNorthEastLongitude = 2130968884;
        public static final int latLngBoundsSouthWestLatitude = 2130968885;
        public static final int latLngBoundsSouthWestLongitude = 2130968886;
        public static final int liteMode = 2130968974;
        public static final int mapType = 2130968977;
        public static final int uiCompass = 2130969160;
        public static final int uiMapToolbar = 2130969161;
        public static final int uiRotateGestures = 2130969162;
        public static final int uiScrollGestures = 2130969163;
        public static final int uiScrollGesturesDuringRotateOrZoom = 2130969164;
        public static final int uiTiltGestures = 2130969165;
        public static final int uiZoomControls = 2130969166;
        public static final int uiZoomGestures = 2130969167;
        public static final int useViewLifecycle = 2130969172;
        public static final int zOrderOnTop = 2130969192;
    }

    public static final class id {

        private id() {
        }

        public static final int hybrid = 2131296492;
        public static final int none = 2131296539;
        public static final int normal = 2131296540;
        public static final int satellite = 2131296575;
        public static final int terrain = 2131296660;
    }

    public static final class styleable {

        private styleable() {
        }

        public static final int[] MapAttrs;
        public static final int MapAttrs_ambientEnabled = 0;
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraMaxZoomPreference = 2;
        public static final int MapAttrs_cameraMinZoomPreference = 3;
        public static final int MapAttrs_cameraTargetLat = 4;
        public static final int MapAttrs_cameraTargetLng = 5;
        public static final int MapAttrs_cameraTilt = 6;
        public static final int MapAttrs_cameraZoom = 7;
        public static final int MapAttrs_latLngBoundsNorthEastLatitude = 8;
        public static final int MapAttrs_latLngBoundsNorthEastLongitude = 9;
        public static final int MapAttrs_latLngBoundsSouthWestLatitude = 10;
        public static final int MapAttrs_latLngBoundsSouthWestLongitude = 11;
        public static final int MapAttrs_liteMode = 12;
        public static final int MapAttrs_mapType = 13;
        public static final int MapAttrs_uiCompass = 14;
        public static final int MapAttrs_uiMapToolbar = 15;
        public static final int MapAttrs_uiRotateGestures = 16;
        public static final int MapAttrs_uiScrollGestures = 17;
        public static final int MapAttrs_uiScrollGesturesDuringRotateOrZoom = 18;
        public static final int MapAttrs_uiTiltGestures = 19;
        public static final int MapAttrs_uiZoomControls = 20;
        public static final int MapAttrs_uiZoomGestures = 21;
        public static final int MapAttrs_useViewLifecycle = 22;
        public static final int MapAttrs_zOrderOnTop = 23;

        static {
            MapAttrs = new int[]{
                    2130968620,
                    2130968672,
                    2130968673,
                    2130968674,
                    2130968675,
                    2130968676,
                    2130968677,
                    2130968678,
                    2130968883,
                    2130968884,
                    2130968885,
                    2130968886,
                    2130968974,
                    2130968977,
                    2130969160,
                    2130969161,
                    2130969162,
                    2130969163,
                    2130969164,
                    2130969165,
                    2130969166,
                    2130969167,
                    2130969172,
                    2130969192
            };
        }
    }
}
