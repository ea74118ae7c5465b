/*
 * Builds a non-cancelable progress dialog whose content is assembled in code: a transparent root
 * holding a fixed 55x55 dp box that contains a CircularProgress view. The constructor calls
 * createView, then initView, then initData. initView shrinks the window to its content, centers it
 * and clears its background. initData puts a default waiting message into txtMsg, and setTxtMsg
 * replaces that message later. createView has to run first, because initView checks txtMsg and
 * only createView assigns it.
 */
package cn.lansatec.progress;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lansatec.tool.Covert;

public class CircularDialogProgressing extends Dialog {

    Context mContext = null;
    TextView txtMsg = null;
    CircularProgress mProgress = null;

    public CircularDialogProgressing(Context context) {
        super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        setContentView(createView(context));
        // Must be set before the Toast below, which shows through mContext.
        mContext = context;
        if (initView()) {
            initData();
        } else {
            Toast.makeText(mContext, "Init UI Error !", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Assigns mProgress and txtMsg as a side effect, so initView and initData depend on this
     * having run; all sizes and margins are given in dp.
     */
    protected View createView(Context context) {
        LinearLayout root = new LinearLayout(context);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        root.setLayoutParams(param);
        root.setBackgroundColor(Color.TRANSPARENT);

        LinearLayout second = new LinearLayout(context);
        // A fixed 55x55 dp box with 25 dp side margins, which holds the progress view.
        param = new LinearLayout.LayoutParams(Covert.dip2px(context, 55), Covert.dip2px(context, 55));
        param.setMargins(Covert.dip2px(context, 25), Covert.dip2px(context, 0), Covert.dip2px(context, 25), Covert.dip2px(context, 0));
        second.setLayoutParams(param);
        second.setBackgroundColor(Color.TRANSPARENT);
        second.setGravity(Gravity.CENTER);
        second.setOrientation(LinearLayout.VERTICAL);

        mProgress = new CircularProgress(context);
        param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        param.setMargins(Covert.dip2px(context, 4), Covert.dip2px(context, 4), Covert.dip2px(context, 4), Covert.dip2px(context, 4));
        // Weight 1 lets the progress view take the box's remaining space after its 4 dp margins.
        param.weight = 1;
        mProgress.setLayoutParams(param);

        txtMsg = new TextView(context);
        param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        param.setMargins(Covert.dip2px(context, 4), Covert.dip2px(context, 4), Covert.dip2px(context, 4), Covert.dip2px(context, 4));
        txtMsg.setLayoutParams(param);
        txtMsg.setGravity(Gravity.CENTER);
        txtMsg.setTextColor(Color.BLACK);
        txtMsg.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);

        second.addView(mProgress);
        root.addView(second);

        return root;
    }

    /**
     * Returns false only when txtMsg is null; the constructor then shows a toast instead of
     * calling initData.
     */
    protected boolean initView() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        // Wrap-content size and center gravity make the window only as large as its content,
        // centered on screen, instead of filling it as the fullscreen theme would.
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;

        window.setAttributes(lp);
        // A transparent window background leaves only the content views visible.
        window.setBackgroundDrawableResource(android.R.color.transparent);

        // With cancelable off, the back key does not close the dialog, so callers must dismiss it
        // themselves.
        this.setCancelable(false);

        if (null == txtMsg) {
            return false;
        }

        return true;
    }

    protected void initData() {
        txtMsg.setText("正在处理，请稍候");
    }

    /**
     * Appending an empty string turns a null msg into the text "null" instead of passing null to
     * setText.
     */
    public void setTxtMsg(String msg) {
        txtMsg.setText(msg + "");
    }

}
