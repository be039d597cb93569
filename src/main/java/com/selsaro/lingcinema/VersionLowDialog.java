/*
 * Non-cancelable dialog that shows an attention message and one button, where the button finishes
 * the host activity only if its label matches the quit string.
 */
package com.selsaro.lingcinema;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class VersionLowDialog extends Dialog {

	private View mView;
	private Button mQuit;
	private TextView mAttention;
	private String mAttentionString;
	private String mQuitSureString;
	
	private Activity mActivity;

	/**
	 * Does not call initView, so this dialog has no content view set here.
	 */
	protected VersionLowDialog(Activity context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		mActivity = context;
		this.setCancelable(false);
		this.setCanceledOnTouchOutside(false);
	}

	public VersionLowDialog(Activity context, int theme,String attention,String quitSureString) {
		super(context, theme);
		mActivity = context;
		mAttentionString = attention;
		mQuitSureString = quitSureString;
		this.setContentView(this.initView());
		this.setCancelable(false);
		this.setCanceledOnTouchOutside(false);
	}

	/**
	 * initView runs with both strings still null, so the message and button label are set to null.
	 */
	public VersionLowDialog(Activity context) {
		super(context);
		mActivity = context;
		this.setContentView(this.initView());
		this.setCancelable(false);
		this.setCanceledOnTouchOutside(false);
	}

	private View initView() {
		mView = LayoutInflater.from(mActivity).inflate(R.layout.version_low,null);
		mQuit = (Button) mView.findViewById(R.id.quit);
		mAttention = (TextView) mView.findViewById(R.id.attention);
		mAttention.setText(mAttentionString);
		mQuit.setText(mQuitSureString);
		mQuit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The comparison uses the button's label, so any label other than the quit
				// resource only dismisses the dialog.
				if(mActivity.getResources().getString(R.string.quit).equals(mQuitSureString)){
					mActivity.finish();
				}
				VersionLowDialog.this.dismiss();
			}
		});
		return mView;
	}

}
