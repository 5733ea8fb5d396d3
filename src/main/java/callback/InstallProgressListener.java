package callback;

/**
 * 监听安装进度的页面，由 PackageInstallerReceiver 的监听列表持有。
 */
public interface InstallProgressListener {
}
