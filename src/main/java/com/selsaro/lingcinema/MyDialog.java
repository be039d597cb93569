/*
 * A two-button dialog that can only be closed through its buttons. The Activity constructors
 * inflate R.layout.view_dialog; setTextUpdateView then fills the title, version, optional
 * description and button labels and stores the callbacks. Either button runs its callback and then
 * dismisses the dialog. The protected constructor sets no content view, so setTextUpdateView and
 * onClick depend on one of the Activity constructors, and setTextUpdateView must run before any
 * click.
 */
package com.selsaro.lingcinema;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class MyDialog extends Dialog implements View.OnClickListener {

	private ISure mSure;
	private ICannel mCannel;
	private Button mCannelButton;
	private Button mSureButton;
	private TextView mVersionNameTextView;
	private TextView mNameTextView;
	private TextView mDescTextView;
	private Activity mContext;
	private String mNameString;
	private String mCannelString;
	private String mSureString;
	private String mVersionName;
	private String mDescString;
	
	protected MyDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	public MyDialog(Activity context, int theme) {
		super(context, theme);
		mContext = context;
		setContentView(initView());
		// The back key and touches outside do not close the dialog, so only a button click does.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	public MyDialog(Activity context) {
		super(context );
		mContext = context;
		setContentView(initView());
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}
	

	private View mView;

	public interface ISure{
		void sure();
	}
	
	public interface ICannel{
		void cannel();
	}
	
	
	private View initView() {
		// Inflated with no parent; the returned root becomes the dialog's content view.
		mView = LayoutInflater.from(mContext).inflate(R.layout.view_dialog, null);
		
		mCannelButton = (Button) mView.findViewById(R.id.cannel);
		mSureButton = (Button) mView.findViewById(R.id.sure);
		mNameTextView = (TextView) mView.findViewById(R.id.name);
		mDescTextView = (TextView) mView.findViewById(R.id.desc);
		mVersionNameTextView = (TextView) mView.findViewById(R.id.versionName);
		mCannelButton.setOnClickListener(this);
		mSureButton.setOnClickListener(this);
		return mView;
	}



	
	public void setTextUpdateView(String name, String cannelText,String sureText,
			String versionName,String desc , ICannel cannel, ISure sure) {
		mNameString = name;
		mCannelString = cannelText;
		mVersionName = versionName;
		mSureString = sureText;
		mDescString = desc;
		mSure = sure;
		mCannel = cannel;
		mCannelButton.setText(mCannelString);		
		mNameTextView.setText(mNameString);
		mVersionNameTextView.setText(mVersionName);
		mSureButton.setText(mSureString);
		// A null or empty description hides the view with GONE, so it takes no space.
		if(mDescString==null|| "".equals(mDescString)){
			mDescTextView.setVisibility(View.GONE);
		}else{
			mDescTextView.setVisibility(View.VISIBLE);
			mDescTextView.setText(mDescString);
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.cannel:
			// The callback runs before dismiss, while the dialog is still showing.
			mCannel.cannel();
			break;
		case R.id.sure:
			mSure.sure();
			break;

		default:
			break;
		}
		// Runs for every click, including ids not handled above.
		dismiss();
	}


	
}
