// Stand-in for libVLC's util.MediaBrowser (org.videolan.android:libvlc 3.x). It lists for real,
// on a thread of its own: a local folder (file://) through java.io, an SMB server or share
// (smb://) through jcifs 1.3.17, and discoverNetworkShares() lists the SMB servers of the
// workgroups that jcifs finds (none on a network without a master browser). Other schemes have no
// access module here and end empty. As in libVLC, results reach the listener on the main looper,
// and a share that refuses its credentials raises Dialog.LoginDialog when the browse was asked with
// Flag.Interact; credentials that opened a server are kept for this process, as libVLC's memory
// keystore keeps them.
package org.videolan.libvlc.util;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import org.videolan.libvlc.Dialog;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;

import java.io.File;
import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jcifs.UniAddress;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

public class MediaBrowser {
    private static final String TAG = "LibVLC/MediaBrowser";

    private static final String SMB_LOGIN_TITLE = "SMB authentication required";
    private static final String SMB_LOGIN_TEXT = "The computer (%s) you are trying to connect to "
            + "requires authentication.\nPlease provide a username (ideally a domain name using the "
            + "format DOMAIN;username) and a password.";

    public static class Flag {
        /** Lets the browse raise login dialogs. */
        public static final int Interact = 1;
        /**
         * No code here reads this flag, so a browse in this stub never skips slave autodetection
         * as libVLC does when it is given.
         */
        public static final int NoSlavesAutodetect = 2;
        public static final int ShowHiddenFiles = 4;
    }

    public interface EventListener {
        void onMediaAdded(int index, Media media);

        void onMediaRemoved(int index, Media media);

        void onBrowseEnd();
    }

    static {
        // A session per connection, as libVLC's SMB modules log in: jcifs would otherwise try the
        // next login on the connection of a refused one, which Samba 4 closes.
        if (System.getProperty("jcifs.smb.client.ssnLimit") == null)
            jcifs.Config.setProperty("jcifs.smb.client.ssnLimit", "1");
    }

    /** Credentials that opened an SMB server, by host and port. */
    private static final Map<String, NtlmPasswordAuthentication> sKeystore = new HashMap<>();

    private final LibVLC mLibVLC;
    private final EventListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Job mJob = null;

    public MediaBrowser(LibVLC libvlc, EventListener listener) {
        mLibVLC = libvlc;
        mListener = listener;
    }

    /** Lists the SMB servers found on the local network; ends with onBrowseEnd. */
    public synchronized void discoverNetworkShares() {
        // This only runs the jcifs workgroup listing, whereas libVLC's discoverNetworkShares
        // starts each of its local-network service discoverers, such as UPnP, besides SMB.
        start(new Job(null, 0));
    }

    /** Lists the entries of uri, then onBrowseEnd. A browse started before is dropped. */
    public synchronized void browse(Uri uri, int flags) {
        start(new Job(uri, flags));
    }

    /** Stops the browse: no further events, and a login dialog still waiting is canceled. */
    public synchronized void release() {
        if (mJob != null)
            mJob.cancel();
        mJob = null;
        mHandler.removeCallbacksAndMessages(null);
    }

    private void start(Job job) {
        if (mJob != null)
            mJob.cancel();
        mJob = job;
        job.start();
    }

    private class Job extends Thread {
        private final Uri mUri;
        private final int mFlags;
        private volatile boolean mCanceled = false;
        private Dialog.LoginDialog mPendingLogin = null;
        private int mIndex = 0;

        Job(Uri uri, int flags) {
            super("MediaBrowser");
            mUri = uri;
            mFlags = flags;
        }

        @Override
        public void run() {
            try {
                if (mUri == null)
                    discoverSmb();
                else if ("smb".equals(mUri.getScheme()))
                    browseSmb();
                else if (mUri.getScheme() == null || "file".equals(mUri.getScheme()))
                    browseLocal();
                else
                    Log.w(TAG, "no access module for " + mUri);
            } catch (InterruptedException e) {
                return;
            } catch (RuntimeException e) {
                Log.w(TAG, "browse of " + mUri + " failed", e);
            }
            post(new Runnable() {
                @Override
                public void run() {
                    mListener.onBrowseEnd();
                }
            });
        }

        void cancel() {
            Dialog.LoginDialog pending;
            synchronized (this) {
                mCanceled = true;
                pending = mPendingLogin;
            }
            if (pending != null)
                pending.cancel();
        }

        private void post(final Runnable event) {
            if (mCanceled)
                return;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!mCanceled)
                        event.run();
                }
            });
        }

        private void add(final Media media) {
            final int index = mIndex++;
            post(new Runnable() {
                @Override
                public void run() {
                    mListener.onMediaAdded(index, media);
                }
            });
        }

        private void browseLocal() {
            File[] files = new File(mUri.getPath()).listFiles();
            if (files == null)
                return;
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
            boolean showHidden = (mFlags & Flag.ShowHiddenFiles) != 0;
            for (File file : files) {
                if (mCanceled)
                    return;
                if (file.isHidden() && !showHidden)
                    continue;
                add(new Media(mLibVLC, Uri.fromFile(file), file.getName(),
                        file.isDirectory() ? Media.Type.Directory : Media.Type.File, file.lastModified()));
            }
        }

        private void browseSmb() throws InterruptedException {
            String host = mUri.getHost();
            if (TextUtils.isEmpty(host)) {
                discoverSmb();
                return;
            }
            String key = host.toLowerCase(Locale.ENGLISH) + ":" + mUri.getPort();
            String path = TextUtils.isEmpty(mUri.getPath()) ? "/" : mUri.getPath();
            if (!path.endsWith("/"))
                path += "/";
            String url = "smb://" + host + (mUri.getPort() != -1 ? ":" + mUri.getPort() : "") + path;

            NtlmPasswordAuthentication auth = null;
            if (!TextUtils.isEmpty(mUri.getUserInfo())) {
                String[] userInfo = mUri.getUserInfo().split(":", 2);
                auth = toAuth(userInfo[0], userInfo.length > 1 ? userInfo[1] : "");
            }
            if (auth == null) {
                synchronized (sKeystore) {
                    auth = sKeystore.get(key);
                }
            }
            if (auth == null)
                auth = NtlmPasswordAuthentication.ANONYMOUS;

            boolean showHidden = (mFlags & Flag.ShowHiddenFiles) != 0;
            while (!mCanceled) {
                SmbFile[] files;
                try {
                    files = new SmbFile(url, auth).listFiles();
                } catch (SmbAuthException e) {
                    Log.i(TAG, "login refused for " + url + ": " + e.getMessage());
                    auth = askLogin(host, auth);
                    if (auth == null)
                        return;
                    continue;
                } catch (SmbException | MalformedURLException e) {
                    Log.w(TAG, "can't list " + url + ": " + e.getMessage());
                    return;
                }
                if (auth != NtlmPasswordAuthentication.ANONYMOUS) {
                    synchronized (sKeystore) {
                        sKeystore.put(key, auth);
                    }
                }
                for (SmbFile file : files) {
                    if (mCanceled)
                        return;
                    String name = file.getName();
                    boolean folder = name.endsWith("/");
                    if (folder)
                        name = name.substring(0, name.length() - 1);
                    try {
                        int type = file.getType();
                        if (type == SmbFile.TYPE_PRINTER || type == SmbFile.TYPE_NAMED_PIPE || type == SmbFile.TYPE_COMM)
                            continue;
                        if (!showHidden && (name.endsWith("$") || (type == SmbFile.TYPE_FILESYSTEM && file.isHidden())))
                            continue;
                    } catch (SmbException e) {
                        continue;
                    }
                    long lastModified = 0;
                    try {
                        lastModified = file.lastModified();
                    } catch (Exception e) {
                        Log.i(TAG, "no time for " + name);
                    }
                    Uri child = mUri.buildUpon().appendPath(name).build();
                    add(new Media(mLibVLC, child, name, folder ? Media.Type.Directory : Media.Type.File, lastModified));
                }
                return;
            }
        }

        /**
         * Raises the login dialog and waits for the app's answer: the credentials to try next, or
         * null when the browse can't ask, is dismissed or canceled.
         */
        private NtlmPasswordAuthentication askLogin(String host, NtlmPasswordAuthentication tried)
                throws InterruptedException {
            if ((mFlags & Flag.Interact) == 0)
                return null;
            String defaultUser = tried == NtlmPasswordAuthentication.ANONYMOUS ? null : tried.getUsername();
            Dialog.LoginDialog dialog = Dialog.LoginDialog.display(SMB_LOGIN_TITLE,
                    String.format(SMB_LOGIN_TEXT, host), defaultUser, false);
            if (dialog == null)
                return null;
            synchronized (this) {
                if (mCanceled) {
                    dialog.cancel();
                    return null;
                }
                mPendingLogin = dialog;
            }
            boolean posted = dialog.waitForAnswer();
            synchronized (this) {
                mPendingLogin = null;
            }
            if (!posted || mCanceled)
                return null;
            return toAuth(dialog.getPostedUsername(), dialog.getPostedPassword());
        }

        /** The servers of every workgroup jcifs can list; none is an answer too. */
        private void discoverSmb() {
            SmbFile[] groups;
            try {
                groups = new SmbFile("smb://").listFiles();
            } catch (SmbException | MalformedURLException e) {
                Log.i(TAG, "no SMB workgroup found: " + e.getMessage());
                return;
            }
            for (SmbFile group : groups) {
                SmbFile[] servers;
                try {
                    servers = group.listFiles();
                } catch (SmbException e) {
                    Log.i(TAG, "can't list workgroup " + group.getName() + ": " + e.getMessage());
                    continue;
                }
                for (SmbFile server : servers) {
                    if (mCanceled)
                        return;
                    String name = server.getServer();
                    if (TextUtils.isEmpty(name))
                        continue;
                    String address = name;
                    try {
                        address = UniAddress.getByName(name).getHostAddress();
                    } catch (Exception e) {
                        Log.i(TAG, "no address for " + name + ", listed by name");
                    }
                    add(new Media(mLibVLC, Uri.parse("smb://" + address), name, Media.Type.Directory, 0));
                }
            }
        }
    }

    /** "DOMAIN;user" carries the domain, as libVLC's SMB modules read it. */
    private static NtlmPasswordAuthentication toAuth(String username, String password) {
        String domain = null;
        if (username != null && username.contains(";")) {
            domain = username.substring(0, username.indexOf(';'));
            username = username.substring(username.indexOf(';') + 1);
        }
        return new NtlmPasswordAuthentication(domain, username, password);
    }
}
