package com.zhy.http.okhttp.callback;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Stand-in for the okhttputils library, which is not served: writes the body to
 * destFileDir/destFileName and reports progress (0..1) after each chunk on the main thread; with
 * no Content-Length, total is -1 and progress stays 0.
 */
public abstract class FileCallBack extends Callback<File> {
    private final String destFileDir;
    private final String destFileName;

    public FileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    public void inProgress(float progress, long total, int id) {
    }

    @Override
    public File parseNetworkResponse(Response response, final int id) throws Exception {
        ResponseBody body = response.body();
        final long total = body.contentLength();
        File dir = new File(destFileDir);
        dir.mkdirs();
        File file = new File(dir, destFileName);
        byte[] buf = new byte[8192];
        long sum = 0;
        try (InputStream in = body.byteStream(); FileOutputStream out = new FileOutputStream(file)) {
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
                sum += len;
                final float progress = total > 0 ? sum * 1.0f / total : 0;
                OkHttpUtils.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        inProgress(progress, total, id);
                    }
                });
            }
        }
        return file;
    }
}
