/*
 * Shows an announcement as a full-screen overlay window: a centered card holds a WebView that
 * loads a given URL, a confirm button and, optionally, a cancel button, with an optional progress
 * strip pinned to the bottom. showDialog is the entry point: it removes any previous dialog, keeps
 * the new one in a static field and builds the views through initBaseView, which posts the work to
 * the main thread. The static field lets onActivityResume re-attach the window, or rebuild it and
 * restore the progress state if re-adding fails. Detaching the root view fires the dismiss
 * listener, which setUIDismissListener connects to the announcement event-bus listener.
 */
package com.valderia.ui.chn;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valderia.announcement.event_bus.OnAnnouncementUICreateListener;
import com.valderia.announcement.event_bus.OnAnnouncementUIDismissListener;
import com.valderia.announcement.inner.AnnouncementUI;
import com.valderia.core.func.analysis.JMData;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.ResourceUtil;
import com.valderia.core.utils.app.ThreadUtil;

public class AnnouncementUIHelper implements AnnouncementUI {
	private static final String TAG = "ApkUpdateUIHelper";

	/**
	 * Root RelativeLayout that is added to the window manager; it is created in initDialog, and
	 * remove and onActivityResume read it after that.
	 */
	private View mView;
	private boolean isShow;
	/**
	 * Read by initBtn: false gives one full-width confirm button, true puts cancel and confirm
	 * side by side with equal weight.
	 */
	private boolean cancelAble = false;
	private WindowManager wmManager;
	private WindowManager.LayoutParams wmParams;
	private OnClickListener confirmAction;
	private OnClickListener cancelAction;
	private Button btnConfirm;
	private Button btnCancel;
	public OnDialogDismissListener dismissListener;
	
	private  RelativeLayout.LayoutParams progressContentParam ;
	private  RelativeLayout relativeLayout ;
	private TextView myTextView ;
	private  ProgressBar progressbar ;

	private  String messageUrl = null;
	
	/**
	 * Progress state kept outside the views so resumeView can rebuild the strip after the window
	 * has to be recreated.
	 */
	private boolean progressOnView = false;
	private int progressData = 0;
	private String progressTips = "";
	
    public interface OnDialogDismissListener {
        public void onDismiss();
    }

    /**
     * Most recently shown dialog; showDialog replaces it and remove clears it.
     */
    private static AnnouncementUIHelper simgleInstance;

    private AnnouncementUIHelper() {
    }

    /**
     * Inflates the progress strip, which needs an Activity context for the cast below, and keeps
     * the layout's initial text as progressTips. A freshly inflated view with a null root has no
     * parent, so the check at the end adds the strip to mView.
     */
    private void  doInitProgressView(Context context){
    	
    	   //获取UI
        progressContentParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        
        progressContentParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        LogUtil.d(TAG, "ApkUpdateUIHelper doInitProgressView");
        
        LayoutInflater inflater = ((Activity)context).getLayoutInflater();
        View v = inflater.inflate(ResourceUtil.getIdByReflection(context,
                "layout", "mobile_apkupdate_float_landscape"), null);
        
        relativeLayout = (RelativeLayout)v ;
        
        int resId = ResourceUtil.getIdByReflection(context, "id",
                "mobile_unzip_progress_landscape");
        progressbar = (ProgressBar) relativeLayout.findViewById(resId);
        
        resId =  ResourceUtil.getIdByReflection(context, "id",
                "mobile_unzip_below_landscape");
        
        myTextView = (TextView) relativeLayout.findViewById(resId);
        
        progressTips = (String) myTextView.getText();

        
        //设置背景色
        progressbar.setBackgroundColor(Color.BLACK);

        myTextView.setBackgroundColor(Color.BLACK);
        // getBackground is non-null only because setBackgroundColor just installed a color
        // drawable; alpha 150 of 255 makes the black about 59% opaque.
        progressbar.getBackground().setAlpha(150);
        // Color 0 is fully transparent, so only the bar and text show their dark backgrounds.
        relativeLayout.setBackgroundColor(0);// 设置背景透明度 
        myTextView.getBackground().setAlpha(150);// 设置填充透明度 范围：0-255
        
        progressbar.setPadding(0, 10, 0, 0) ;
        
        boolean isAdd = relativeLayout.getParent() == null ;
        if (isAdd) {
        	addProgressView() ;

        } else {
        	closeProgressView();
        }
    
    }

	private void initBtn(LinearLayout llBtn) {
		LinearLayout.LayoutParams lp;
		// Without cancel, the confirm button fills the row minus 50 px margins on each side.
		if (!cancelAble) {
			lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(50, 0, 50, 0);
		} else {
			lp = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.weight = 1;
			lp1.weight = 1;
			lp1.setMargins(30, 0, 30, 0);
			// Cancel is added first, so it sits to the left of confirm; both use weight 1 with
			// zero width and split the row evenly.
			llBtn.addView(btnCancel, lp1);
			lp.setMargins(30, 0, 30, 0);
		}
		llBtn.addView(btnConfirm, lp);
	}

	private void initDialog(final Context context) {
		LogUtil.d(TAG, "ApkUpdateUIHelper initDialog");
		wmManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		wmParams = new WindowManager.LayoutParams();
		// An Activity context gets an ordinary application window; other contexts need an overlay
		// type, which is TYPE_APPLICATION_OVERLAY from Android O and TYPE_PHONE before that.
		if (context instanceof Activity) {
			wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		}
		wmParams.format = PixelFormat.RGBA_8888;
		// NOT_FOCUSABLE keeps key input, such as the back key, going to the window underneath;
		// NOT_TOUCH_MODAL passes touches outside this window's bounds to the windows behind it.
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		wmParams.gravity = Gravity.START | Gravity.TOP;

		// The WebView is fixed at 304x182 dp; at density 2.0 this gives 608x364 px.
		float webWidth = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 304, context.getResources()
						.getDisplayMetrics());

		float webHeight = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 182, context.getResources()
						.getDisplayMetrics());

		// A 10 dp margin around the web frame, for example 30 px at density 3.0.
		int pxValue = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources()
						.getDisplayMetrics());

		mView = new RelativeLayout(context);
		 
		mView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View view) {

			}

			@Override
			public void onViewDetachedFromWindow(View view) {
				// Runs on every detach, including the temporary removal in resumeView, not only on
				// a final remove.
				if (dismissListener != null) {
					dismissListener.onDismiss();
				}
			}
		});
 
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		linearLayout.setBackgroundResource(ResourceUtil.getIdByReflection(
				context, "drawable", "mobile_background_shape_white"));
		linearLayout.setPadding(20, 20, 20, 20);
		
		
		((RelativeLayout) mView).addView(linearLayout, rlp);

		LinearLayout ll = new LinearLayout(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(pxValue, pxValue, pxValue, pxValue);
		linearLayout.addView(ll, layoutParams);

		ll.setPadding(10, 10, 10, 10);

		webview = new WebView(context);

		LinearLayout.LayoutParams llWeb = new LinearLayout.LayoutParams(
				(int) webWidth, (int) webHeight);

		ll.setBackgroundResource(ResourceUtil.getIdByReflection(context,
				"drawable", "mobile_web_notice"));
		ll.addView(webview, llWeb);

		// 配置加载公告的webview
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}
		});

		LinearLayout llBtn = new LinearLayout(context);
		llBtn.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		linearLayout.addView(llBtn, btnLp);

		btnCancel = new Button(context);
		btnCancel.setText(ResourceUtil.getResourceString(context,
				"mobile_apkupdate_cancel"));

		btnCancel.setTextColor(Color.parseColor("#ffa800"));
		btnCancel.setTextSize(20);
		btnCancel.setBackgroundResource(ResourceUtil.getIdByReflection(context,
				"drawable", "mobile_btn_quit_cancel"));

		btnConfirm = new Button(context);
		btnConfirm.setText(ResourceUtil.getResourceString(context,
				"mobile_apkupdate_confirm"));
		btnConfirm.setTextColor(Color.WHITE);
		btnConfirm.setTextSize(20);
		btnConfirm.setBackgroundResource(ResourceUtil.getIdByReflection(
				context, "drawable", "mobile_btn_notice_confirm"));

		// Called only after both buttons exist, because initBtn adds them to the row.
		initBtn(llBtn);
		wmManager.addView(mView, wmParams);
		isShow = true;
	}

	/**
	 * Acts only when a dialog exists and its root is not shown, for example after the window was
	 * lost while the activity was in the background.
	 */
	public static void onActivityResume(Context context) {
		if (simgleInstance != null && !simgleInstance.mView.isShown()
				&& context != null) {
			simgleInstance.resumeView(context);
		}

	}

	/**
	 * Detaches first and ignores errors, since the view may not be attached; then re-adds it. A
	 * NullPointerException is only logged, while any other failure rebuilds the whole dialog with
	 * the new context.
	 */
	private void resumeView(Context context) {
		try {
			wmManager.removeView(mView);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		try {
			wmManager.addView(mView, wmParams);
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			// Re-adding failed: rebuild the dialog and restore the progress state
			try {
				initBaseView(context);
				
				// The strip is inflated before setProgress because setProgress does nothing while
				// progressbar is null.
				if(progressOnView){
					doInitProgressView(context);
					setProgress(progressData, progressTips);
					addProgressView() ;
				}else{
					closeProgressView();
				}
				
			} catch (Throwable throwable) {
				throwable.printStackTrace();
			}
		}

	}

	public static AnnouncementUIHelper showDialog(final Context context,
			boolean cancelAble, String url, OnClickListener onConfirmClick,
			OnClickListener onCancelClick,
			OnAnnouncementUICreateListener onCreateListener) {
		AnnouncementUIHelper instance = new AnnouncementUIHelper();
		
		// remove clears simgleInstance, so the reassignment below must follow it; only one helper
		// overlay is kept at a time.
		if (simgleInstance != null) {
			simgleInstance.remove();
		}

		simgleInstance = instance;
		
		instance.doShowDialog(context, cancelAble, url, onConfirmClick,
				onCancelClick);
		if (onCreateListener != null) {
			onCreateListener.onCreate(instance);
		}
		return instance;
	}
		
	/**
	 * Attaches the strip only if it exists and is detached, resets the bar to 0 and records that
	 * it is on screen.
	 */
	public void addProgressView() { 
		if(relativeLayout != null && relativeLayout.getParent() == null){
	        
			if(relativeLayout.getParent() != mView ){
				((RelativeLayout) mView).addView(relativeLayout, progressContentParam);
			}
			 
	       progressbar.setProgress(0);
	       
	       progressOnView = true;
	        
		} 
	}
	
	/**
	 * Does nothing if the strip was never built or is already detached.
	 */
	public void closeProgressView() { 
		if(relativeLayout != null && relativeLayout.getParent() != null){
	       
			((RelativeLayout) mView).removeView(relativeLayout);
	        
			progressOnView = false;
		} 
	}


	void doShowDialog(final Context context, boolean cancelAble, String url,
			OnClickListener onConfirmClick, OnClickListener onCancelClick) {

		// The callbacks and URL are stored before initBaseView because the posted runnable reads
		// them from these fields.
		this.confirmAction = onConfirmClick;
		this.cancelAction = onCancelClick;

		this.cancelAble = cancelAble;
		this.messageUrl = url;


		initBaseView(context);
	}

	public Context getViewContext() {
		if (mView != null) {
			return mView.getContext();
		}
		return null;
	}

	void initBaseView(final Context context) {
		ThreadUtil.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				initDialog(context);
				try {
					 
					webview.loadUrl(messageUrl);
				} catch (Throwable e) {
					e.printStackTrace();
				}
				// The confirm listener is passed through unchanged, so closing the dialog on
				// confirm is left to the caller. Cancel is wrapped so that the caller's action
				// runs first, then the dialog is removed and an analytics event is logged. Without
				// a cancel action, the cancel button has no listener.
				btnConfirm.setOnClickListener(confirmAction);
				if (cancelAction != null) {
					btnCancel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							cancelAction.onClick(v);
							remove();
							JMData.onEvent("package_update_click_no_update", null);
						}
					});
				}
			}
		});
	}

	private WebView webview;

	@Override
	public boolean isShow() {
		return isShow;
	}

	@Override
	public void remove() {
		if (mView.getParent() != null) {
			try {
				wmManager.removeView(mView);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		simgleInstance = null;
		isShow = false;
	}

	@Override
	public void setCancelAble(boolean cancelAble) {
		this.cancelAble = cancelAble;
		if (btnConfirm == null || btnConfirm.getParent() == null) {
			return;
		}
		LinearLayout llBtn = (LinearLayout) btnConfirm.getParent();
		if (btnCancel != null && btnCancel.getParent() == btnConfirm.getParent()) {
			llBtn.removeView(btnCancel);
		}
		llBtn.removeView(btnConfirm);
		initBtn(llBtn);
	}

	public void initProgressView(Context context) {
		// progressContentParam is set only by doInitProgressView, so the strip is inflated at most
		// once per instance through this method.
		if(progressContentParam == null){
			doInitProgressView(context);
		}
	}
	
	/**
	 * Ignored until the strip is built; the value and text are also stored so resumeView can
	 * restore them.
	 */
	public void setProgress(final int progress , String tips) {
		
		if(progressbar != null){
			
			progressbar.setProgress(progress);
			this.progressData = progress;
			myTextView.setText(tips);
			progressTips = tips;
		} 
	}
	
	public  void setDismissListener(OnDialogDismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}

	private OnAnnouncementUIDismissListener mUIDismissListener;
	@Override
	public void setUIDismissListener(OnAnnouncementUIDismissListener uiDismissListener) {
		mUIDismissListener = uiDismissListener;
		// The wrapper reads mUIDismissListener when the dismiss happens, and passing null removes
		// the bridge entirely.
		if(uiDismissListener != null){
			setDismissListener(new OnDialogDismissListener() {
				@Override
				public void onDismiss() {
					mUIDismissListener.onDismiss();
				}
			});
		} else {
			setDismissListener(null);
		}
	}

}
