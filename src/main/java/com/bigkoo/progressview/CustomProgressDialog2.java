/*
 * Keeps at most one progress dialog on screen, held in a static slot shared by the synchronized
 * static methods. showLoading dismisses the dialog in the slot, builds a new one for an Activity
 * and shows it unless that Activity is finishing. stopLoading dismisses the current dialog and
 * empties the slot, and a user cancel empties it through onCancel.
 */
package com.bigkoo.progressview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bigkoo.alertview.R;

import java.lang.ref.WeakReference;

/**
 * 单例进度对话框，通过静态方法显示和关闭
 */
public class CustomProgressDialog2 extends Dialog implements DialogInterface.OnCancelListener {

	/**
	 * Holds the single dialog shown at a time; it is read and replaced inside the synchronized
	 * static methods, and cleared by onCancel when the user cancels that dialog.
	 */
	private  static volatile CustomProgressDialog2 sDialog;

	/**
	 * An empty first message keeps the layout's own text, while an empty second message hides its
	 * view with GONE so it takes no space.
	 */
	private CustomProgressDialog2(Context context, CharSequence message,CharSequence message2){
		super(context,R.style.CustomProgressDialog);

		mContext = new WeakReference<>(context);

		View view = LayoutInflater.from(context).inflate(R.layout.dialog_custom_progress, null);

		TextView mpTvMessage= (TextView) view.findViewById(R.id.tv_message);
		TextView mpTvMessage2= (TextView) view.findViewById(R.id.tv_message2);

		if(!TextUtils.isEmpty(message)){
			mpTvMessage.setText(message);
		}
		if(!TextUtils.isEmpty(message2)){
			mpTvMessage2.setVisibility(View.VISIBLE);
			mpTvMessage2.setText(message2);
		}else{
			mpTvMessage2.setVisibility(View.GONE);
		}

		addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// Registering itself routes a back-press or outside-touch cancel to onCancel, which
		// releases the static slot.
		setOnCancelListener(this);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Context context = mContext.get();
		// The identity check stops a late cancel of an already-replaced dialog from clearing the
		// newer one.
		if (sDialog == this)
			sDialog = null;
	}

	/** show progressBar **/
	public static synchronized void showLoading( final Context context ){
		showLoading(context,"loading...",null);
	}

	public static synchronized void showLoading( final Context context, CharSequence message,CharSequence message2){
		showLoading(context,message,message2,true);
	}

	public static synchronized void showLoading( final Context context, CharSequence message,CharSequence message2, boolean cancelAble ){
		if(null != sDialog && sDialog.isShowing())
			sDialog.dismiss();


		// Only an Activity can host the dialog window, so null or any other context shows nothing
		// new.
		if (null == context || !(context instanceof Activity))
			return;

		sDialog = new CustomProgressDialog2(context, message,message2);
		sDialog.setCancelable(cancelAble);
		// Showing on a finishing Activity is skipped, since its window may already be going away.
		if (null != sDialog && !sDialog.isShowing() && !((Activity)context).isFinishing()){
			sDialog.setCancelable(cancelAble);
			sDialog.show();
		}
	}

	/** stop progressBar **/
	public static synchronized void stopLoading() {
		Log.v("666=", "666=关闭了2");
		if (null != sDialog && sDialog.isShowing())
			sDialog.dismiss();

		sDialog = null;
	}



	/**
	 * The context is held weakly so the dialog does not keep an Activity alive; the assignment in
	 * the constructor replaces this empty reference.
	 */
	private WeakReference<Context> mContext = new WeakReference<Context>(null);

}
