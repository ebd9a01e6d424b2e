// Stand-in for libVLC's Dialog (org.videolan.android:libvlc 3.x): the questions the engine asks the
// app while it works. Only the login dialog is raised here, by the MediaBrowser stand-in when an SMB
// share refuses the credentials it has. As in libVLC, the registered callbacks run on the main
// looper, and the browse waits until the app answers with postLogin() or dismiss(); a browser
// released while it waits cancels the dialog (Callbacks.onCanceled).
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;

public abstract class Dialog {

    public static final int TYPE_LOGIN = 1;

    public interface Callbacks {
        /** A login is needed: answer with LoginDialog.postLogin(), or dismiss() to give up. */
        void onDisplay(LoginDialog dialog);

        /** The engine no longer waits for an answer to this dialog: close what shows it. */
        void onCanceled(Dialog dialog);
    }

    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static Callbacks sCallbacks = null;

    /** Registers (or with null, removes) the app's dialog handler for this libVLC. */
    public static void setCallbacks(LibVLC libVLC, Callbacks callbacks) {
        synchronized (Dialog.class) {
            sCallbacks = callbacks;
        }
    }

    private static Callbacks getCallbacks() {
        synchronized (Dialog.class) {
            return sCallbacks;
        }
    }

    protected final int mType;
    private final String mTitle;
    protected String mText;
    private Object mContext;

    protected Dialog(int type, String title, String text) {
        mType = type;
        mTitle = title;
        mText = text;
    }

    public int getType() {
        return mType;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getText() {
        return mText;
    }

    /** Any object the app wants to keep with the dialog (its own dialog window, say). */
    public void setContext(Object context) {
        mContext = context;
    }

    public Object getContext() {
        return mContext;
    }

    /** Closes the dialog without an answer. */
    public abstract void dismiss();

    public static class LoginDialog extends Dialog {
        private final String mDefaultUsername;
        private final boolean mAskStore;
        private boolean mAnswered = false;
        private boolean mCanceled = false;
        private String mUsername, mPassword;

        private LoginDialog(String title, String text, String defaultUsername, boolean askStore) {
            super(TYPE_LOGIN, title, text);
            mDefaultUsername = defaultUsername;
            mAskStore = askStore;
        }

        public String getDefaultUsername() {
            return mDefaultUsername;
        }

        public boolean asksStore() {
            return mAskStore;
        }

        /**
         * Answers the login; a user name "DOMAIN;user" carries the domain. Only the first answer
         * counts.
         */
        public synchronized void postLogin(String username, String password, boolean store) {
            if (mAnswered)
                return;
            // The store flag is ignored here. In libVLC it goes to the engine, which can keep the
            // credentials for later logins.
            mUsername = username;
            mPassword = password;
            mAnswered = true;
            notifyAll();
        }

        @Override
        public synchronized void dismiss() {
            if (mAnswered)
                return;
            mAnswered = true;
            mCanceled = true;
            notifyAll();
        }

        // Stand-in plumbing for the engine side (the MediaBrowser stand-in), not libVLC API.

        /**
         * Raises a login dialog through the registered callbacks, on the main looper; null when no
         * callbacks are registered (nobody can answer).
         */
        public static LoginDialog display(String title, String text, String defaultUsername, boolean askStore) {
            final Callbacks callbacks = getCallbacks();
            if (callbacks == null)
                return null;
            final LoginDialog dialog = new LoginDialog(title, text, defaultUsername, askStore);
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!dialog.isAnswered())
                        callbacks.onDisplay(dialog);
                }
            });
            return dialog;
        }

        /** Blocks the engine's thread until the app answers; true when a login was posted. */
        public synchronized boolean waitForAnswer() throws InterruptedException {
            while (!mAnswered)
                wait();
            return !mCanceled;
        }

        /** The engine gives up waiting: the app is told through onCanceled. */
        public void cancel() {
            synchronized (this) {
                if (mAnswered)
                    return;
                mAnswered = true;
                mCanceled = true;
                notifyAll();
            }
            final Callbacks callbacks = getCallbacks();
            if (callbacks != null) {
                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callbacks.onCanceled(LoginDialog.this);
                    }
                });
            }
        }

        public synchronized boolean isAnswered() {
            return mAnswered;
        }

        public synchronized String getPostedUsername() {
            return mUsername;
        }

        public synchronized String getPostedPassword() {
            return mPassword;
        }
    }
}
