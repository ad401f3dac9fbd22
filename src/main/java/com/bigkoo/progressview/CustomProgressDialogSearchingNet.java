/*
 * Shows one "searching network" progress dialog pinned to the top of the screen, held in a static
 * slot shared by the synchronized static methods. showLoading dismisses any dialog still showing,
 * builds a new one for an Activity and shows it unless that Activity is finishing. stopLoading
 * dismisses it and empties the slot. onCancel leaves the slot untouched, so a cancelled dialog
 * stays referenced until the next showLoading or stopLoading.
 */
package com.bigkoo.progressview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.alertview.R;

import java.lang.ref.WeakReference;

public class CustomProgressDialogSearchingNet extends Dialog implements DialogInterface.OnCancelListener {

	private  static volatile CustomProgressDialogSearchingNet sDialog;

	private CustomProgressDialogSearchingNet(Context context, CharSequence message,CharSequence message2){
		super(context,R.style.CustomProgressDialog);

		mContext = new WeakReference<>(context);

		View view = LayoutInflater.from(context).inflate(R.layout.dialog_searching_net, null);

		TextView mpTvMessage= (TextView) view.findViewById(R.id.tv_message);
		TextView mpTvMessage2= (TextView) view.findViewById(R.id.tv_message2);

		// Empty first text keeps the layout's default, and empty second text collapses its view
		// with GONE.
		if(!TextUtils.isEmpty(message)){
			mpTvMessage.setText(message);
		}
		if(!TextUtils.isEmpty(message2)){
			mpTvMessage2.setVisibility(View.VISIBLE);
			mpTvMessage2.setText(message2);
		}else{
			mpTvMessage2.setVisibility(View.GONE);
		}

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_TOP);
		// TOP gravity on the window moves the dialog from the default center to the top edge, and
		// WRAP_CONTENT keeps it only as large as its text.
		getWindow().setGravity(Gravity.TOP);
		addContentView(view, layoutParams);

		setOnCancelListener(this);


	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Context context = mContext.get();
	}

	/** show progressBar **/
	public static synchronized void showLoading( final Context context ){
		showLoading(context,"loading...",null);
	}

	public static synchronized void showLoading( final Context context, CharSequence message,CharSequence message2){
		showLoading(context,message,message2,true);
	}

	public static synchronized void showLoading( final Context context, CharSequence message,CharSequence message2, boolean cancelAble ){
		// A dialog that was already cancelled or dismissed fails isShowing and is not dismissed
		// twice.
		if(null != sDialog && sDialog.isShowing())
			sDialog.dismiss();


		// Null or a non-Activity context returns before anything new is built.
		if (null == context || !(context instanceof Activity))
			return;

		sDialog = new CustomProgressDialogSearchingNet(context, message,message2);
		sDialog.setCancelable(cancelAble);
		// A finishing Activity gets no dialog, since its window may already be going away.
		if (null != sDialog && !sDialog.isShowing() && !((Activity)context).isFinishing()){
			sDialog.setCancelable(cancelAble);
			sDialog.show();
		}
	}

	/** stop progressBar **/
	public static synchronized void stopLoading() {
		Log.v("CustomProgressDialog=", "CustomProgressDialog 关闭");
		if (null != sDialog && sDialog.isShowing())
			sDialog.dismiss();

		sDialog = null;
	}



	/**
	 * The weak reference keeps the dialog from holding its Activity alive; the constructor's
	 * assignment replaces this empty one.
	 */
	private WeakReference<Context> mContext = new WeakReference<Context>(null);

}
