/*
 * Holds one Uri, set in the constructor and read through getUri.
 */
package com.galranex;

import android.net.Uri;

public class Listitem{

    private Uri uri;
    public Uri getUri() {
        return uri;
    }
    public Listitem(Uri uri){
        this.uri=uri;

    }
}
