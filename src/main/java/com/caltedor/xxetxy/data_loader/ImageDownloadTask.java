/*
 * Downloads the image for one module from its file path URL into the app's cache directory and
 * reports the outcome to an ImageDownloadListener. doInBackground opens the connection and hands
 * the stream to saveImage. Any exception turns into a false result, which onPostExecute maps to
 * onError; true maps to onComplete. The cached file name comes from the module type, so two
 * modules of the same type write to the same file.
 */
package com.caltedor.xxetxy.data_loader;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDownloadTask extends AsyncTask<Void, Void, Boolean> {
    private File mFileToUpdate;

    private ImageDownloadListener mDownloadListener;

    private Context mContext;

    private Module mModule;

    public ImageDownloadTask(Context context, Module module, ImageDownloadListener listener) {
        mContext = context;
        mDownloadListener = listener;
        mModule = module;
        // Modules built by parseJson always have a non-null type, because entries with unknown
        // codes are skipped there.
        mFileToUpdate = new File(mContext.getCacheDir(), mModule.getType().getFileName());
        Log.i("Background_png_downloader", mFileToUpdate.getPath());
    }

    @Override
    protected Boolean doInBackground(Void... nothing) {
        Boolean isSuccess;

        try {
            URL url = new URL(mModule.getFilePath());
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();

            InputStream input = connection.getInputStream();

            saveImage(mContext, input);
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
            isSuccess = false;
        }

        return isSuccess;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (mDownloadListener != null) {
            // The identity check works because autoboxing a true result yields the cached
            // Boolean.TRUE instance.
            if (result == Boolean.TRUE) {
                mDownloadListener.onComplete(mModule);
            } else {
                mDownloadListener.onError(mModule);
            }
        }
    }

    /**
     * A null context or stream returns without writing anything, and the caller still treats that
     * as success.
     */
    public void saveImage(final Context context, InputStream is) throws IOException {
        if ((context == null) || (is == null)) {
            return;
        }
        try {
            // The old file is removed first, so the output stream always writes a fresh file; a
            // copy that fails partway leaves only the bytes written so far.
            if (mFileToUpdate.exists() == true) {
                mFileToUpdate.delete();
            }

            OutputStream output = new FileOutputStream(mFileToUpdate);
            try {
                final int bufferSize = 1024;
                byte[] bytes = new byte[bufferSize];
                // The stream is copied in 1024-byte chunks until read returns -1; only count bytes
                // are written, because the last read may fill less than the buffer.
                for (; ; ) {
                    int count = is.read(bytes);
                    if (count == -1) break;
                    output.write(bytes, 0, count);
                }
                output.flush();
            }
            finally {
                // Both streams are closed whether or not the copy fails, so the caller does not
                // close the input itself.
                output.close();
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The exception is rethrown so that doInBackground reports false.
            throw e;
        }
    }

    /**
     * Listener for image download status
     */
    public static interface ImageDownloadListener {

        /**
         * Indicates that Bitmap downloading and saving done
         */
        void onComplete(Module module);

        /**
         * Indicates that Bitmap downloading failed
         */
        void onError(Module module);
    }
}
