/*
 * Installs one file picked through a content Uri: it copies the file into the cache, decides
 * whether it is a single APK or a bundle of APKs, writes every APK into one PackageInstaller
 * session and commits it. The result arrives later at PackageInstallerReceiver. Any IOException or
 * RuntimeException becomes a failure toast, and the listener runs after either outcome. All
 * instances share the same cache files, so two installs must not overlap.
 */
package dialog;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.dorrirel.apkexport.receiver.PackageInstallerReceiver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import util.ToastUtil;
import util.ActionBarCompat;

/**
 * 通过 PackageInstaller 安装所选文件：APK 直接写入会话，APKS/XAPK 的每个 .apk 条目写入同一会话。
 * 安装结果由 PackageInstallerReceiver 接收。
 */
public class ApkInstaller {

    public final Activity activity;
    public final Uri uri;
    /** 安装步骤结束后调用（成功或失败） */
    public Runnable listener;

    public ApkInstaller(Activity activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }

    public void install() {
        try {
            commitSession(extractApks());
        } catch (IOException | RuntimeException e) {
            ToastUtil.makeText(activity, "安装失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        if (listener != null) {
            listener.run();
        }
    }

    /**
     * 把所选文件复制到缓存目录，返回要写入会话的 APK 文件。
     */
    public final List<File> extractApks() throws IOException {
        // Fixed cache path: each call overwrites base.apk and the numbered files left by the
        // previous call.
        File dir = new File(activity.getCacheDir(), "install");
        ActionBarCompat.ensureDir(dir);
        File picked = new File(dir, "base.apk");
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(picked)) {
            // openInputStream can return null; that case is turned into an IOException like any
            // other read failure.
            if (in == null) throw new IOException("无法读取 " + uri);
            ActionBarCompat.copyStream(in, out);
        }

        List<File> apks = new ArrayList<>();
        // A root AndroidManifest.xml marks a plain APK, installed as copied. Anything else is read
        // as a bundle: for entries com.example.sample.apk, manifest.json and config.zh.apk, the
        // two .apk entries become 0.apk and 1.apk and manifest.json is skipped. A file that is not
        // a zip makes ZipFile throw, which install reports.
        try (ZipFile zip = new ZipFile(picked)) {
            if (zip.getEntry("AndroidManifest.xml") != null) {
                apks.add(picked);
                return apks;
            }
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (entry.isDirectory() || !entry.getName().endsWith(".apk")) continue;
                File apk = new File(dir, apks.size() + ".apk");
                try (InputStream in = zip.getInputStream(entry);
                     OutputStream out = new FileOutputStream(apk)) {
                    ActionBarCompat.copyStream(in, out);
                }
                apks.add(apk);
            }
        }
        // A zip with neither a root manifest nor any .apk entry is rejected here, before any
        // session exists.
        if (apks.isEmpty()) throw new IOException("文件中没有 APK");
        return apks;
    }

    public final void commitSession(List<File> apks) throws IOException {
        PackageManager pm = activity.getPackageManager();
        PackageInfo info = null;
        // The first APK that parses supplies the package name and label; sourceDir and
        // publicSourceDir must point at the archive for loadLabel to read its resources.
        for (File apk : apks) {
            info = pm.getPackageArchiveInfo(apk.getAbsolutePath(), 0);
            if (info != null) {
                info.applicationInfo.sourceDir = apk.getAbsolutePath();
                info.applicationInfo.publicSourceDir = apk.getAbsolutePath();
                break;
            }
        }
        if (info == null) throw new IOException("无法解析 APK");
        String label = info.applicationInfo.loadLabel(pm).toString();

        PackageInstaller installer = pm.getPackageInstaller();
        PackageInstaller.SessionParams params =
                new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        params.setAppPackageName(info.packageName);
        // Each APK is written under its own file name, so the parts of a bundle stay distinct
        // within the one session.
        int sessionId = installer.createSession(params);
        try (PackageInstaller.Session session = installer.openSession(sessionId)) {
            for (File apk : apks) {
                try (InputStream in = new FileInputStream(apk);
                     OutputStream out = session.openWrite(apk.getName(), 0, apk.length())) {
                    ActionBarCompat.copyStream(in, out);
                }
            }
            Intent intent = new Intent(activity, PackageInstallerReceiver.class)
                    .setAction(Intent.ACTION_INSTALL_PACKAGE)
                    .putExtra(PackageInstaller.EXTRA_PACKAGE_NAME, info.packageName)
                    .putExtra("app-label", label);
            // The session id as request code keeps each session's PendingIntent separate, since
            // these intents differ only in extras; FLAG_MUTABLE lets the platform add its status
            // extras.
            PendingIntent pi = PendingIntent.getBroadcast(activity, sessionId, intent,
                    PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            session.commit(pi.getIntentSender());
        }
    }
}
