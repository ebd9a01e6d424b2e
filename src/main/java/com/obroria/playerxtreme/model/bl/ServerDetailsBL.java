/*
 * Looks up the size of a network media file. It connects to the file's path as a URL, reads the
 * Content-Length header, and stores the size on the MediaFile in megabytes.
 */
package com.obroria.playerxtreme.model.bl;

import android.util.Log;

import com.obroria.playerxtreme.model.bo.MediaFile;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public class ServerDetailsBL {

    private static ServerDetailsBL ourInstance = new ServerDetailsBL();

    public static ServerDetailsBL getInstance() {
        return ourInstance;
    }

    private ServerDetailsBL(){

    }

    public void getNetworkFileSize(MediaFile mediaFile){

        try {
            URL url = new URL(mediaFile.getPath());
            // Connects on the calling thread and blocks until the server answers. An IOException
            // is printed and leaves the file size unchanged.
            URLConnection urlConnection = url.openConnection();
            urlConnection.connect();
            // Read as a long, since getContentLength gives -1 for files over 2 GB.
            String contentLength = urlConnection.getHeaderField("Content-Length");
            long fileSize = contentLength == null ? -1 : Long.parseLong(contentLength);
            Log.i("file_size",fileSize+"");
            if (fileSize != -1) {
                // Bytes are divided by 1024*1024 before CodeUtils.round is called with 1; for
                // example, 5,767,168 bytes gives 5.5. With no header, -1 skips this step and the
                // size stays as it was.
                mediaFile.setFileSize(CodeUtils.round((fileSize / (1024f * 1024f)), 1));
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

}
