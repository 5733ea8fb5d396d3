/*
 * Alert dialog with a single positive button labelled 确定 whose null listener means a tap only
 * dismisses it; subclasses add title and message.
 */
package base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * 带标题、内容和一个关闭按钮的提示框。
 */
public class MessageDialog extends AlertDialog {

    public MessageDialog(Activity activity) {
        super(activity);
        setButton(BUTTON_POSITIVE, "确定", (DialogInterface.OnClickListener) null);
    }
}
