/*
 * Wraps an ActionBar to set its title and also holds two static file helpers: ensureDir creates a
 * directory together with its parents, and copyStream moves bytes between streams.
 */
package util;

import android.app.ActionBar;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * ActionBar 包装，附带文件工具方法。
 */
public class ActionBarCompat {

    public final ActionBar actionBar;

    public ActionBarCompat(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void setTitle(CharSequence title) {
        actionBar.setTitle(title);
    }

    /**
     * 目录不存在时创建。
     */
    public static void ensureDir(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * 复制输入流的全部字节到输出流，不关闭两者。
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // Reads chunks of up to 8192 bytes until read returns -1 and writes only the n bytes read,
        // so an empty input writes nothing; closing both streams stays with the caller.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
