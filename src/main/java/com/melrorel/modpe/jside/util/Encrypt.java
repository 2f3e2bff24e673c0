/*
 * Contract for encrypting a file, reporting a message and binding an AsyncTask.
 */
package com.melrorel.modpe.jside.util;

import android.os.AsyncTask;

import java.io.File;

public interface Encrypt {

    boolean encrypt(File file);

    String getMessage();
    void bind(AsyncTask<?,?,?> task);
}
