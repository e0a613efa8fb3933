/*
 * Fetches the list of modules whose images have changed for this app id, starts one
 * ImageDownloadTask per module, and reports a single overall result to the DownloadListener.
 * mListModules is the pending set that the image callbacks share: each callback removes its
 * module, and the callback that empties the set fires onComplete. mIsDownloadOk records whether
 * the fetch or any image download failed.
 */
package com.caltedor.xxetxy.data_loader;

import android.content.Context;
import android.os.AsyncTask;

import com.caltedor.xxetxy.utilities.HTTPUtil;
import com.caltedor.xxetxy.utilities.Settings;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetUpdatesTask extends AsyncTask<Void, Void, List<Module>> implements ImageDownloadTask.ImageDownloadListener {

    private Context mContext;

    private DownloadListener mDownloadListener;

    public List<Module> mListModules;

    private long mTimeLastUpdate;

    /**
     * Starts true and is only ever set to false, by a failed fetch or by any image error; it is
     * never reset.
     */
    private boolean mIsDownloadOk = true;

    public GetUpdatesTask(Context context, DownloadListener listener, long timeLastUpdate) {
        mContext = context;
        mDownloadListener = listener;
        mTimeLastUpdate = timeLastUpdate;
    }

    @Override
    protected List<Module> doInBackground(Void... nothing) {
        List<Module> listModules = null;
        // If the task is cancelled before it starts, it makes no request and returns null.
        if(isCancelled() && mDownloadListener != null) {
            mDownloadListener.onCancel();
        } else {
            try {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair(HTTPUtil.APP_ID_GET_PARAM,
                        Settings.getInstance().getCaltedorAppId()));

                // The timestamp is taken before the request but only stored once postData returns
                // without throwing, so a failed fetch keeps the previous time.
                long time = System.currentTimeMillis();
                String stringJson = HTTPUtil.postData(params, HTTPUtil.IMAGES_UPDATES_LINK);
                mTimeLastUpdate = time;
                listModules  = Module.parseJson(stringJson);
            } catch(Exception e) {
                e.printStackTrace();
                mIsDownloadOk = false;
            }
        }

        return listModules;
    }

    @Override
    protected void onPostExecute(List<Module> result) {
        super.onPostExecute(result);
        mListModules = result;
        // A null result (fetch or parse failure) or an empty list (nothing to update) is reported
        // at once; in the empty case mIsDownloadOk is still true.
        if (mListModules != null && !mListModules.isEmpty()) {
            for (final Module module : mListModules) {
                new ImageDownloadTask(mContext, module, this).execute();
            }
        } else {
            if(mDownloadListener != null) {
                mDownloadListener.onComplete(mIsDownloadOk);
            }
        }
    }

    @Override
    public synchronized void onComplete(Module module) {
        // For example, with three modules, two onComplete calls and one onError call empty the
        // list on the last call, and the listener receives false.
        mListModules.remove(module);
        if(mListModules.size() == 0 && mDownloadListener != null) {
            mDownloadListener.onComplete(mIsDownloadOk);
        }
    }

    @Override
    public synchronized void onError(Module module) {
        mListModules.remove(module);
        mIsDownloadOk = false;
        if(mListModules.size() == 0 && mDownloadListener != null) {
            mDownloadListener.onComplete(mIsDownloadOk);
        }
    }

    public long getTimeLastUpdate() {
        return mTimeLastUpdate;
    }


}
