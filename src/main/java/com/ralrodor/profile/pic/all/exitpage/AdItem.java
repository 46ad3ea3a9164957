/*
 * Plain record for one promoted app in the ads JSON.
 */
package com.ralrodor.profile.pic.all.exitpage;

/**
 * ad file item
 */
class AdItem {
    String appName, appLink, localUrl, iconUrl, linkSuffix;
    int version = 0;

}
