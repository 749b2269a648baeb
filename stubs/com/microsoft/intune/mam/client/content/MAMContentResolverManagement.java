package com.microsoft.intune.mam.client.content;

import android.content.ContentResolver;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the Intune MAM SDK's MAMContentResolverManagement; not the real SDK. No policy
 * applies: each call goes straight to the ContentResolver.
 */
public final class MAMContentResolverManagement {

    private MAMContentResolverManagement() {
    }

    public static InputStream openInputStream(ContentResolver contentResolver, Uri uri) throws FileNotFoundException {
        return contentResolver.openInputStream(uri);
    }

    public static OutputStream openOutputStream(ContentResolver contentResolver, Uri uri) throws FileNotFoundException {
        return contentResolver.openOutputStream(uri);
    }
}
