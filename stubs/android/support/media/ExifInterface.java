/*
 * Stand-in for the class of the same name in the support library's exifinterface (com.android.support:exifinterface),
 * which Picasso 2.71828 reads a file's rotation with (FileRequestHandler, for every file and file:// address) and which
 * the build leaves out with the other support libraries (pom.xml's exclusion on Picasso), where a device build's jetifier
 * points Picasso at androidx's. Only the members Picasso calls, read through androidx's ExifInterface.
 */
package android.support.media;

import java.io.IOException;

public class ExifInterface {

    private final androidx.exifinterface.media.ExifInterface exif;

    public ExifInterface(String filename) throws IOException {
        exif = new androidx.exifinterface.media.ExifInterface(filename);
    }

    public int getAttributeInt(String tag, int defaultValue) {
        return exif.getAttributeInt(tag, defaultValue);
    }
}
