/*
 * Handles the two buttons of the crash report page, chosen by action: 0 copies the page's textView
 * text to the clipboard, and any other value renders that view to a PNG in the app's external
 * pictures folder. The file name uses the page's startTime, so repeated saves from one page
 * overwrite the same file.
 */
package crash;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrirel.apkexport.activity.CrashReportActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import util.ToastUtil;
import util.ActionBarCompat;

/**
 * 崩溃信息页面的按钮：0 复制文本，1 保存为图片。
 */
public class CrashButtonListener implements View.OnClickListener {

    public final CrashReportActivity activity;
    public final int action;

    public CrashButtonListener(CrashReportActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        TextView textView = activity.textView;
        if (action == 0) {
            ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setPrimaryClip(ClipData.newPlainText("crash", textView.getText()));
            ToastUtil.makeText(activity, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
            return;
        }
        // The bitmap takes the text view's laid-out size; createBitmap rejects a zero width or
        // height, so the view must already be measured when the button is tapped.
        Bitmap bitmap = Bitmap.createBitmap(textView.getWidth(), textView.getHeight(),
                Bitmap.Config.ARGB_8888);
        textView.draw(new Canvas(bitmap));
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        ActionBarCompat.ensureDir(dir);
        File file = new File(dir, "crash_" + activity.startTime + ".png");
        // PNG is lossless, so the quality argument has no effect; both the success path and the
        // failure message, which carries the exception text, are shown through ToastUtil.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            ToastUtil.makeText(activity, "已保存到 " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            ToastUtil.makeText(activity, "保存失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
