/*
 * Callback delivering a status string, an integer id and a list of URI path strings.
 */
package com.ralrodor.profile.pic.all;

import java.util.ArrayList;

public interface ResultCallback {

    public void onResult (String status, int id, ArrayList <String> uriPaths);

}
