/*
 * Shows the app's Android AlertDialogs and centered toasts. Each constructor stores the context
 * plus one callback type, and each instance method calls only its own callback field, which is
 * null unless the matching constructor was used. The instance methods hand the user's input (a
 * chosen list index, trimmed text, or a confirm click) to that callback. The static radio methods
 * instead read an integer setting through SharePreferenceXml, preselect it, keep the clicked index
 * in a shared static field and write it back on confirm. The other static methods show messages
 * whose confirm button may finish an activity or end the process.
 */
package com.sellalor.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sellalor.common.SharePreferenceXml;
import com.sellalor.xundian.MainActivity;
import com.sellalor.xundian.R;
import com.sellalor.xundian.RechargeCardActivity;

public class DialogUtil {
	/**
	 * Set by every constructor and used by every instance method to build its dialog; the static
	 * methods take their own context instead.
	 */
	Context context;
	/**
	 * One static slot for all three radio dialogs: it holds the checked index between a list click
	 * and the confirm click, so it holds whatever the radio dialog opened or clicked last set.
	 */
	private static int mSingleChoice_CallMethodID = -1; // 如果选择的不是对话框中的条目，则返回默认的-1 

    /**
     * 实例化一个DialogUtil对象，由调用者指定当前的context
     * @param context
     */
    public DialogUtil(Context context,DialogCallBack dialogCallBack){
    	
    	// Only dialogCallBack is set here, so DialogSelectCallMethod2 is the only instance method
    	// that can run on an object built this way.
    	this.context=context;
    	this.dialogCallBack=dialogCallBack;
    }
    
    private DialogCallBack dialogCallBack;
    
    /**
     * 选择呼叫方式，取消时退出程序
     */
    public void DialogSelectCallMethod2(String titleString){
    	// The item position becomes the `which` index passed on: 0 for the callback-call item, 1
    	// for the direct phone call item.
    	String[] ItemStrings={"使用回拨呼叫","使用手机直接呼出"};
        new AlertDialog.Builder(context)
			.setTitle(titleString)
			.setItems(ItemStrings,
					new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Picking a list item closes the dialog and forwards its index; there is
						// no separate confirm step.
						dialogCallBack.dialogCallBackDo(which);
					}
				})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Cancel here ends the whole process, so the callback never runs;
					// DialogSelectCallMethod's cancel only closes the dialog.
					System.exit(0);
				}
			})
			.show();
    }
    
    /**
     * 实例化一个DialogUtil对象，由调用者指定当前的context
     * @param context
     */
    public DialogUtil(Context context,DialogCallBackRegBackToLogin dialogCallBackRegBackToLogin){
    	
    	this.context=context;
    	// Pairs with DialogInfoShowRegSuccess, which calls this callback.
    	this.dialogCallBackRegBackToLogin=dialogCallBackRegBackToLogin;
    }
    
    private DialogCallBackRegBackToLogin dialogCallBackRegBackToLogin;
    /**
     * 使用对话框显示注册成功
     */
    public void DialogInfoShowRegSuccess(String strMsg){
    	// Only a confirm button is offered; if the dialog is closed with the back key the callback
    	// is not called.
    	new AlertDialog.Builder(context)
		.setTitle("温馨提示")
		.setMessage(strMsg)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialogCallBackRegBackToLogin.dialogCallBackDo();
			}
		})
		.show();
    }
    
    /**
     * 实例化一个DialogUtil对象，由调用者指定当前的context
     * @param context
     */
    public DialogUtil(Context context,DialogCallBackCallMethodSel dialogCallBackCallMethodSel){
    	
    	this.context=context;
    	// Pairs with DialogSelectCallMethod, which calls this callback.
    	this.dialogCallBackCallMethodSel=dialogCallBackCallMethodSel;
    }
    
    private DialogCallBackCallMethodSel dialogCallBackCallMethodSel;
    
    /**
     * 选择呼叫方式
     */
    public void DialogSelectCallMethod(String titleString){
    	String[] ItemStrings={"使用回拨呼叫","使用手机直接呼出"};
        new AlertDialog.Builder(context)
			.setTitle(titleString)
			.setItems(ItemStrings,
					new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Same two items and indices as DialogSelectCallMethod2, sent to the other
						// callback type.
						dialogCallBackCallMethodSel.dialogCallBackDo(which);
					}
				})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.show();
    }
    
    /**
     * 使用单选按钮选择
     */
    public static void DialogSelectRadioButton3(final Context context,String titleString){
    	// Indices 0 to 3 follow this array order, and the stored setting is one of these indices.
    	final String[] m_Items={"默认使用回拨呼叫","默认使用直拨呼叫","默认使用手机呼叫","每次呼叫询问提示"};
    	// The stored string must parse as an int or parseInt throws; e.g. "2" preselects the third
    	// item, and -1 makes the list start with nothing checked.
    	mSingleChoice_CallMethodID=Integer.parseInt(SharePreferenceXml.getLocalDBParamById(context, SharePreferenceXml.KeyHuJiaoFangShi));
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);    
        dialog.setTitle(titleString);    
        // A click only records the index; the setting is written on confirm, so cancel discards
        // the choice.
        dialog.setSingleChoiceItems(m_Items, mSingleChoice_CallMethodID, new DialogInterface.OnClickListener(){
        	public void onClick(DialogInterface dialog, int whichButton) {    
        		mSingleChoice_CallMethodID = whichButton;    
            }    
        });    
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener(){
        	public void onClick(DialogInterface dialog, int whichButton){    
        		// With -1 (stored -1 and no click) nothing is written; confirming without a click
        		// writes the stored value back unchanged.
        		if(mSingleChoice_CallMethodID>=0){
        			// Appending "" turns the key into a String before it is passed on; the index
        			// is stored as its decimal text.
        			SharePreferenceXml.setLocalDBParamById(context, SharePreferenceXml.KeyHuJiaoFangShi + "", String.valueOf(mSingleChoice_CallMethodID));
        		}
        	}    
        });    
        // A null listener just closes the dialog, leaving the stored setting as it was.
        dialog.setNegativeButton("取消",null);    
        // The dialog built by create() is dropped; show() builds and shows another one from the
        // same builder.
        dialog.create();  
        dialog.show(); 
    }
    
    /**
     * 使用单选按钮选择
     */
    public static void DialogSelectRadioButton4(final Context context,String titleString){
    	// Index 0 hides the caller's own number and 1 shows it; same read, click and confirm flow
    	// as DialogSelectRadioButton3.
    	final String[] m_Items={"不显本机号码","显示本机号码"};
    	mSingleChoice_CallMethodID=Integer.parseInt(SharePreferenceXml.getLocalDBParamById(context, SharePreferenceXml.KeyTouChuanHaoMa));
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);    
        dialog.setTitle(titleString);    
        dialog.setSingleChoiceItems(m_Items, mSingleChoice_CallMethodID, new DialogInterface.OnClickListener(){
        	public void onClick(DialogInterface dialog, int whichButton) {    
        		mSingleChoice_CallMethodID = whichButton;    
            }    
        });    
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener(){
        	public void onClick(DialogInterface dialog, int whichButton){    
        		if(mSingleChoice_CallMethodID>=0){
        			SharePreferenceXml.setLocalDBParamById(context, SharePreferenceXml.KeyTouChuanHaoMa + "", String.valueOf(mSingleChoice_CallMethodID));
        		}
        	}    
        });    
        dialog.setNegativeButton("取消",null);    
        dialog.create();  
        dialog.show(); 
    }
    
    /**
     * 使用单选按钮选择
     */
    public static void DialogSelectRadioButton5(final Context context,String titleString){
    	// Index 0 means callback calls are not answered automatically and 1 means they are; same
    	// flow as the other radio dialogs.
    	final String[] m_Items={"回拨来电不自动接听","回拨来电自动接听"};
    	mSingleChoice_CallMethodID=Integer.parseInt(SharePreferenceXml.getLocalDBParamById(context, SharePreferenceXml.KeyZiDongJieTing));
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);    
        dialog.setTitle(titleString);    
        dialog.setSingleChoiceItems(m_Items, mSingleChoice_CallMethodID, new DialogInterface.OnClickListener(){
        	public void onClick(DialogInterface dialog, int whichButton) {    
        		mSingleChoice_CallMethodID = whichButton;    
            }    
        });    
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener(){
        	public void onClick(DialogInterface dialog, int whichButton){    
        		if(mSingleChoice_CallMethodID>=0){
        			SharePreferenceXml.setLocalDBParamById(context, SharePreferenceXml.KeyZiDongJieTing + "", String.valueOf(mSingleChoice_CallMethodID));
        		}
        	}    
        });    
        dialog.setNegativeButton("取消",null);    
        dialog.create();  
        dialog.show(); 
    }
    
    /**
     * 设置区号
     * @param dialogCallBackAreaCodeSet
     */
    public DialogUtil(Context context,DialogCallBackAreaCodeSet dialogCallBackAreaCodeSet){
    	
    	this.context=context;
    	// Pairs with DialogAreaCodeSet, which calls this callback.
    	this.dialogCallBackAreaCodeSet=dialogCallBackAreaCodeSet;
    }
    
    private DialogCallBackAreaCodeSet dialogCallBackAreaCodeSet;
    /**
     * 设置区号
     */
    public void DialogAreaCodeSet(String titleString){
    	LayoutInflater inflater = LayoutInflater.from(context);   
    	// Inflated with no parent, so setView below is what places it in the dialog.
    	View layout = inflater.inflate(R.layout.dialog_areacode_set, null);
    	final EditText edt1 = (EditText)layout.findViewById(R.id.dialog_areacode_editText);
    	// Prefills the field with the stored area code so the user edits the current value.
    	edt1.setText(SharePreferenceXml.getLocalDBParamById(context, SharePreferenceXml.KeyBenDiQuHao));
		new AlertDialog.Builder(context)
		.setTitle(titleString)
		.setView(layout)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The trimmed text is passed even when empty; checking it is left to the callback,
				// and cancel passes nothing.
				dialogCallBackAreaCodeSet.dialogCallBackDo(edt1.getText().toString().trim());
			}
		})
		.setNegativeButton("取消", null)
		.show();
    }
    
    /**
     * 设置密码
     * @param dialogCallBackPswdSet
     */
    public DialogUtil(Context context,DialogCallBackPswdSet dialogCallBackPswdSet){
    	
    	this.context=context;
    	// Pairs with DialogPswdSet, which calls this callback.
    	this.dialogCallBackPswdSet=dialogCallBackPswdSet;
    }
    
    private DialogCallBackPswdSet dialogCallBackPswdSet;
    /**
     * 更改密码
     */
	public void DialogPswdSet(String titleString) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.dialog_set_pswd, null);
		final EditText edt1 = (EditText)layout.findViewById(R.id.dialog_set_password_editText1);
		final EditText edt2 = (EditText)layout.findViewById(R.id.dialog_set_password_editText2);
		final EditText edt3 = (EditText)layout.findViewById(R.id.dialog_set_password_editText3);
		new AlertDialog.Builder(context)
		.setTitle(titleString)
		.setView(layout)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Values are matched by position: editText1 goes to newPassword, editText2 to
				// confirmPassword and editText3 to oldPassword; comparing them is left to the
				// callback.
				dialogCallBackPswdSet.dialogCallBackDo(
						edt1.getText().toString().trim(),
						edt2.getText().toString().trim(),
						edt3.getText().toString().trim());
			}
		})
		.setNegativeButton("取消", null).show();
	}
    
    /**
     * 使用对话框显示消息
     */
    public static void DialogInfoShowExitActivity(final Context context,String msgString){
    	// Empty title with only a confirm button, which finishes the calling activity.
    	AlertDialog alertDialog = new AlertDialog.Builder(context)
		.setTitle("")
		.setMessage(msgString)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			// With a context that is not an Activity, confirm just closes the dialog.
			public void onClick(DialogInterface dialog, int which) {
				// Closes the top-up screen that opened it (RechargeMethodActivity or RechargeNoCardActivity).
				if(context instanceof Activity){
					((Activity)context).finish();
				}
			}
		})
		.create();	
		
    	alertDialog.show();
    }
    
    /**
     * 使用对话框显示消息
     */
    public static void DialogInfoShowExitRecharegeCardActivity(final Context context,String msgString){
    	AlertDialog alertDialog = new AlertDialog.Builder(context)
		.setTitle("")
		.setMessage(msgString)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Only a RechargeCardActivity context is finished; with any other context the
				// dialog simply closes.
				if(context instanceof RechargeCardActivity){
					((RechargeCardActivity)context).finish();
				}
			}
		})
		.create();	
    	alertDialog.show();
    }
    
    /**
     * 使用对话框退出系统
     */
    public static void DialogInfoShowExitSysem(final Context context){
    	// Confirm finishes the activity only when the context is MainActivity; the process itself
    	// keeps running.
    	AlertDialog alertDialog = new AlertDialog.Builder(context)
		.setTitle("系统提示")
		.setMessage("您确定要退出本系统么 ？")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(context instanceof MainActivity){
					((MainActivity)context).finish();
				}
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			// The empty handler still closes the dialog, as a null listener would.
			public void onClick(DialogInterface dialog, int which) {
				
			}
		})
		.create();	
    	alertDialog.show();
    }
    
    /**
     * 使用对话框显示消息
     */
    public static void DialogInfoShow(Context context,String strTitle,String strMsg){
    	// A null confirm listener means the button only closes the dialog.
    	AlertDialog.Builder dialog = new AlertDialog.Builder(context)
		.setTitle(strTitle)
		.setMessage(strMsg)
		.setPositiveButton("确定", null);
    	dialog.show();
    }
    
    //不可取消的消息对话框
    public static void DialogInfoShow(Context context,String strTitle,String strMsg,boolean ifCanExit){
    	AlertDialog.Builder noticeDialog = new AlertDialog.Builder(context).setTitle(strTitle).setMessage(strMsg);
    	// Back key and outside taps cannot close it; only the confirm button does.
    	noticeDialog.setCancelable(false);
		noticeDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		noticeDialog.show();
    }
    
    /**
     * 使用对话框显示消息
     */
    public static void DialogInfoShow(Context context,String strMsg)
    {
    	// Fills in the fixed title used by the plain message dialogs.
    	DialogInfoShow(context, "温馨提示", strMsg);
	}
  
    /**
     * 使用对话框显示消息
     */
    public static void DialogInfoShowExitSysem(final Context context,String strMsg)
    {
    	// Unlike the confirm-only exit above, confirm here calls System.exit; the dialog stays
    	// cancelable, so the back key closes it without exiting.
    	AlertDialog.Builder dialog = new AlertDialog.Builder(context)
		.setTitle("系统提示")
		.setMessage(strMsg)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				System.exit(0);
			}
		});
    	dialog.show();
	}
  
    //封装Toast
    public static void showToast(Context context,String strMsg)
    {
    	// Always uses the long duration and centers the toast on screen.
    	Toast toast = Toast.makeText(context,strMsg, Toast.LENGTH_LONG);
    	toast.setGravity(Gravity.CENTER, 0, 0);
    	// The default toast view is cast to LinearLayout so an icon can be inserted as its first
    	// child, ahead of the message text.
    	LinearLayout toastView = (LinearLayout) toast.getView();
	    ImageView toastIcon = new ImageView(context);
	    toastIcon.setImageResource(R.drawable.do_done);
	    toastView.addView(toastIcon, 0);
        toast.show();
	}
    
    /**
     * Example: seconds 3 gives LENGTH_LONG, while 2, 0 or any negative value gives LENGTH_SHORT;
     * the rest matches the two-argument showToast.
     */
    public static void showToast(Context context,String strMsg,int seconds)
    {
    	// Toast only knows LENGTH_SHORT (about 2 s) and LENGTH_LONG (about 3.5 s): the nearer one is used.
    	Toast toast = Toast.makeText(context,strMsg,seconds > 2 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    	toast.setGravity(Gravity.CENTER, 0, 0);
    	LinearLayout toastView = (LinearLayout) toast.getView();
	    // A new ImageView is made per call because a view can have only one parent.
	    ImageView toastIcon = new ImageView(context);
	    toastIcon.setImageResource(R.drawable.do_done);
	    toastView.addView(toastIcon, 0);
        toast.show();
	}
}
