/*
 * Sends HTTP requests for the business layer: post sends a string body as text/xml through one
 * shared asynchronous client, while get builds a new synchronous client for each call.
 */
package com.obroria.playerxtreme.model.bl;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;

public class NetworkManager {

    private static AsyncHttpClient client = new AsyncHttpClient();

    private String login(){
        return "";
    }

    public static void post(Context context, String url, String data, AsyncHttpResponseHandler handler){
        try {
            // The body is wrapped in a StringEntity; if that throws, the error is only printed,
            // nothing is sent and the handler gets no callback.
            client.post(context, url, new StringEntity(data), ContentType.TEXT_XML+"",handler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public static void get(Context context, String url, AsyncHttpResponseHandler handler){

        // SyncHttpClient runs the request on the calling thread.
        SyncHttpClient client = new SyncHttpClient();
        client.get(context,url,handler);
    }


}
