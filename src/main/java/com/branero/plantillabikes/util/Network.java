/*
 * Reports whether the device has an active network that is connected or connecting, using the
 * application context.
 */
package com.branero.plantillabikes.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.branero.plantillabikes.ApplicationContextProvider;

public class Network {
    public static boolean networkStatus() {
        ConnectivityManager cm =
                (ConnectivityManager) ApplicationContextProvider.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null active network means there is no default network, which counts as offline.
        return activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
    }

}
