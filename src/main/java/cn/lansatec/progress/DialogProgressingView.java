/*
 * Hosts a ProgressingView as the whole content of a dialog sized relative to the screen, and ties
 * the view's repaint thread to the dialog's lifecycle: onStart starts it and onStop stops and
 * joins it. The message is kept in m_sTxtShow and pushed to the view at construction and on every
 * setTxtMsg call. setCancelable is overridden so that getCancelable can report the last flag set.
 */
package cn.lansatec.progress;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

public class DialogProgressingView extends Dialog {

	ProgressingView progressingView = null;
	Context mContext = null;
	boolean m_bCancelable = true;
	String m_sTxtShow = "正在识别中，请稍候...";

	public DialogProgressingView(Context ctx) {
		super(ctx, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		mContext = ctx;

		progressingView = new ProgressingView(mContext);
		setContentView(progressingView);

		if (initView()) {
			initData();
		} else {
			Toast.makeText(mContext, "Init UI Error !", Toast.LENGTH_SHORT).show();
		}
	}
	
	public void setTxtMsg(String msg){
		m_sTxtShow = msg;
		if (null != progressingView)
			progressingView.setTextMsg(m_sTxtShow);
	}
	
	public String getTxtMsg() {
		return m_sTxtShow;
	}

	/**
	 * Records the flag for getCancelable and applies it to the dialog.
	 */
	@Override
	public void setCancelable(boolean flag) {
		m_bCancelable = flag;
		super.setCancelable(flag);
	}

	public boolean getCancelable() {
		return m_bCancelable;
	}

	/**
	 * Landscape uses 40% of the display width and portrait 60%, with height set to 0.75 of that
	 * width. For example, a 1080 px wide portrait display gives a 648 x 486 window. The method
	 * always returns true, so initData always runs.
	 */
	protected boolean initView() {
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();

		// screen context
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);

		int winWidth = wm.getDefaultDisplay().getWidth();
		int winHeight = wm.getDefaultDisplay().getHeight();

		if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			lp.width = (int) (winWidth * 0.40);
			lp.height = (int) (lp.width * 0.75);
		} else {
			lp.width = (int) (winWidth * 0.60);
			lp.height = (int) (lp.width * 0.75);
		}
		lp.gravity = Gravity.CENTER;

		window.setAttributes(lp);

		return true;
	}

	protected void initData() {
		progressingView.setTextMsg(m_sTxtShow);
	}

	@Override
	protected void onStart() {
		super.onStart();
		progressingView.start();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Because stop clears mThread, the next onStart creates a fresh thread when the dialog is
		// shown again.
		progressingView.stop();
	}
}
