/*
 * Fixed endpoint URLs for two other services, built from two hard-coded base strings. The
 * advertisement list and the ad click report used by SlidingImage_Adapter are built on BASE_URL,
 * and the location lookups on BASE_URL2.
 */
package com.ps.prernasetu.comman;

public class WSUrl {

    public class ServiceType {

        /**
         * These are compile-time constants and get inlined into the code that uses them, so
         * changing one requires rebuilding that code.
         */
        public static final String BASE_URL2 = "http://webservice-two.example/app/public/api/v1/";
        public static final String getcountry = BASE_URL2+"getcountry";
        public static final String getstate = BASE_URL2+"getstate";
        public static final String getcity = BASE_URL2+"getcity";
        public static final String BASE_URL = "http://webservice-one.example/app/api/";
        public static final String getadvertisement = BASE_URL+"getadvertisement";
        public static final String clickuseradvertisement = BASE_URL+"clickuseradvertisement";
        public static final String article = BASE_URL+"article";
        public static final String library = BASE_URL+"library";
        public static final String video = BASE_URL+"video";
    }
}
