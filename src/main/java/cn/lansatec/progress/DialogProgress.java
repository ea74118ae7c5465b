/*
 * Builds a progress dialog in code: a platform ProgressBar stacked above a message TextView inside
 * a centered, transparent column. The constructor calls createView, then initView, then initData.
 * initView makes the window wrap its content, centers it and clears its background. initData sets
 * a default waiting message, which setTxtMsg can later replace. createView must come first because
 * it alone assigns progressBar and txtMsg, and initView returns false if either is still null.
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.lansatec.tool.Covert;

public class DialogProgress extends Dialog {
    Context mContext = null;
    ProgressBar progressBar = null;
    TextView txtMsg = null;

	public DialogProgress(Context context) {
		super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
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
     * Assigns progressBar and txtMsg as a side effect, so initView and initData depend on this
     * having run.
     */
    protected View createView(Context context) {
        LinearLayout root = new LinearLayout(context);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        root.setLayoutParams(param);
        root.setBackgroundColor(Color.TRANSPARENT);

        LinearLayout second = new LinearLayout(context);
        // A full-width, wrap-height column with 25 dp side margins; its vertical orientation
        // stacks the children.
        param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        param.setMargins(Covert.dip2px(context, 25), Covert.dip2px(context, 0), Covert.dip2px(context, 25), Covert.dip2px(context, 0));
        second.setLayoutParams(param);
        second.setBackgroundColor(Color.TRANSPARENT);
        second.setGravity(Gravity.CENTER);
        second.setOrientation(LinearLayout.VERTICAL);

        progressBar = new ProgressBar(context);
        param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        param.setMargins(Covert.dip2px(context, 4), Covert.dip2px(context, 4), Covert.dip2px(context, 4), Covert.dip2px(context, 4));
        // Weight 1 lets the spinner take the column's leftover height after its 4 dp margins.
        param.weight = 1;
        progressBar.setLayoutParams(param);

        txtMsg = new TextView(context);
        param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        param.setMargins(Covert.dip2px(context, 4), Covert.dip2px(context, 4), Covert.dip2px(context, 4), Covert.dip2px(context, 4));
        txtMsg.setLayoutParams(param);
        txtMsg.setGravity(Gravity.CENTER);
        txtMsg.setTextColor(Color.BLACK);
        txtMsg.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);

        // The order of addView places the spinner above the message.
        second.addView(progressBar);
        second.addView(txtMsg);
        root.addView(second);

        return root;
    }

	/**
	 * Leaves cancelability at Dialog's default, so the back key can close this dialog.
	 */
	protected boolean initView() {
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();

        // Wrap-content size with center gravity keeps the window only as large as the column,
        // instead of the full screen the theme would give.
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;

		window.setAttributes(lp);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		
		if (null == progressBar) {
			return false;
		}
		if (null == txtMsg) {
			return false;
		}
		return true;
	}

	protected void initData() {
		txtMsg.setText("正在处理，请稍候");
	}
	
	/**
	 * Appending an empty string makes a null msg display as "null" rather than passing null to
	 * setText.
	 */
	public void setTxtMsg(String msg) {
		txtMsg.setText(msg + "");
	}
	

}
