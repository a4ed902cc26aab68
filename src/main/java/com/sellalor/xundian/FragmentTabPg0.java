/*
 * A phone dial pad with a contact search underneath. Each key press edits a number field that does
 * not open the soft keyboard, sends its text to the ContactsHelper singleton as a T9 query, and
 * redraws the contact list. Pressing the call key or tapping a contact fills haomaString,
 * contactNameString and jsonObject, then calls startNetCallThread, which reads those fields to
 * submit the call request on a thread pool and to write a call-log entry. A key tone generator is
 * built in onResume and released in onPause, and every access to it holds mToneGeneratorLock.
 */
package com.sellalor.xundian;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellalor.common.InsertCallLog;
import com.sellalor.common.SharePreferenceXml;
import com.sellalor.common.t9.ContactsHelper;
import com.sellalor.dialog.DialogUtil;
import com.sellalor.net.NetworkCheck;
import com.sellalor.net.xianchengchiguanli;
import com.sellalor.xundian.adapters.Tabpg0ListviewAdapter;
import com.sellalor.xundian.bean.HttpLinkExe;
import com.sellalor.xundian.data.Tabpg1InputEditTextListener;

import org.json.JSONObject;

public class FragmentTabPg0 extends Fragment implements View.OnClickListener, ContactsHelper.OnContactsLoad{
	Button button0, button1, button2,button3, button4, button5 ,button6, button7, button8 ,button9,
	buttonCall,buttonDel,buttonStar,buttonPound;
	EditText etHaoma;
	TextView tvHaoma;
	private MyApplication myApp = null;
	private ProgressDialog progressDialog = null;	
	private JSONObject jsonObject;	
	
    /**
     * Number of the last call request; startNetCallThread reads it for the call-log entry, so it
     * must be set before that call.
     */
    private String haomaString="";
    private int keyDigit;
    public String dialogTitleString="";
    /**
     * Name written to the call log: empty for keypad calls, the number itself when a list row has
     * no separate name, otherwise the row's name.
     */
    public String contactNameString="";
	
	public String replyString;
	
	/** 播放音频相关类 */
	private boolean mDTMFToneEnabled;   //dial键盘上的拨号音 
	private ToneGenerator mToneGenerator;  //DTMF拨号音调发生器
	/**
	 * Guards mToneGenerator, because playTone and the onResume/onPause create and release steps
	 * all reach it.
	 */
	private Object mToneGeneratorLock = new Object();   
	
	/**
	 * Server page passed to HttpLinkExe for every call request from this tab.
	 */
	String NetPageNameString="ClientCall.jsp";
	


	
	@Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tabpg0, container, false);
        return view;
    }	
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        
        myApp = (MyApplication)getActivity().getApplication();
        progressDialog=myApp.getProgressDialog();    
        
        // The list must be found before getContactList runs, because that method sets the adapter
        // and the click listener on it.
        listview_tabpg0=(ListView) getView().findViewById(R.id.listview_tabpg0);        
        
        getContactList("");
        
    	etHaoma = (EditText) getView().findViewById(R.id.et_haoma);
    	etHaoma.setKeyListener(null);  //禁止弹出软键盘,点击后光标即可
    	tvHaoma=(TextView)getView().findViewById(R.id.tv_haoma);
    	// The hint text view is shown only while the number field is empty; each key handler
    	// switches it again.
    	if(etHaoma.getText().toString().trim().equals(""))
    	{
    		tvHaoma.setVisibility(View.VISIBLE);
    	}    	
    	    	
    	button1 = (Button) getView().findViewById(R.id.key_1);
    	button2 = (Button) getView().findViewById(R.id.key_2);
       	button3 = (Button) getView().findViewById(R.id.key_3);
       	button4 = (Button) getView().findViewById(R.id.key_4);
       	button5 = (Button) getView().findViewById(R.id.key_5);
       	button6 = (Button) getView().findViewById(R.id.key_6);   
       	button7 = (Button) getView().findViewById(R.id.key_7);
       	button8 = (Button) getView().findViewById(R.id.key_8);
       	button9 = (Button) getView().findViewById(R.id.key_9);
       	button0 = (Button) getView().findViewById(R.id.key_0);
       	
       	buttonCall = (Button) getView().findViewById(R.id.key_call);
       	buttonDel  = (Button) getView().findViewById(R.id.key_del);
       	buttonStar  = (Button) getView().findViewById(R.id.key_star);
       	buttonPound  = (Button) getView().findViewById(R.id.key_pound);
       	
    	// One listener class serves all keys, and the integer picks the action: 0 to 9 type that
    	// digit, 10 calls, 11 deletes, 12 types '*', 13 types '#'.
    	button1.setOnClickListener(new KeyPadBtnOnClickLinstener(1));    	
    	button2.setOnClickListener(new KeyPadBtnOnClickLinstener(2));
    	button3.setOnClickListener(new KeyPadBtnOnClickLinstener(3));
    	button4.setOnClickListener(new KeyPadBtnOnClickLinstener(4));
    	button5.setOnClickListener(new KeyPadBtnOnClickLinstener(5));
    	button6.setOnClickListener(new KeyPadBtnOnClickLinstener(6));    
    	button7.setOnClickListener(new KeyPadBtnOnClickLinstener(7));    
    	button8.setOnClickListener(new KeyPadBtnOnClickLinstener(8));
    	button9.setOnClickListener(new KeyPadBtnOnClickLinstener(9));
    	button0.setOnClickListener(new KeyPadBtnOnClickLinstener(0));
    	
    	buttonCall.setOnClickListener(new KeyPadBtnOnClickLinstener(10));
    	buttonDel.setOnClickListener(new KeyPadBtnOnClickLinstener(11));
    	buttonStar.setOnClickListener(new KeyPadBtnOnClickLinstener(12));
    	buttonPound.setOnClickListener(new KeyPadBtnOnClickLinstener(13));
    	
    	// 添加长按删除事件    
    	buttonDel.setOnLongClickListener(new KeyPadBtnOnLongClickLinstener());      
 
	}
	
	
    @Override
    public void onClick(View v) {
    }	
	
    /**
     * 播放按下拨号键的音频
     * @param tone
     */
	void playTone(int tone) {
        // This flag comes from the system dial-tone setting, read again on each onResume.
        if (!mDTMFToneEnabled) {
            return;
        }
        //判断是否处于静音模式
        AudioManager audioManager =(AudioManager)getActivity().getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode(); 
        // Silent and vibrate ringer modes both suppress the tone.
        if ((ringerMode == AudioManager.RINGER_MODE_SILENT) || (ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
            return;
        }

        synchronized (mToneGeneratorLock) {
            // The generator is null after onPause, or when onResume failed to create it, so a key
            // press then stays silent.
            if (mToneGenerator == null) {
                return;
            }

            // 播放相应的拨号音
            mToneGenerator.startTone(tone, 150);
        }
    }    
	
    @Override
    public void onResume()
    {
    	super.onResume(); 
     	
    	   
    	if(etHaoma.getText().toString().trim().length()==0)
    	{
    		tvHaoma.setVisibility(View.VISIBLE);
    	}
    	else
    	{
    		tvHaoma.setVisibility(View.GONE);
    	}
    	
    	// The default of 1 means tones are on when the setting is absent.
    	mDTMFToneEnabled = Settings.System.getInt(getActivity().getContentResolver(),
                Settings.System.DTMF_TONE_WHEN_DIALING, 1) == 1;
		
		synchronized (mToneGeneratorLock) {
		    if (mToneGenerator == null) {
		        try
		        {
		            // Volume 80 on the music stream; pointing the activity's volume control at the
		            // same stream lets the hardware volume keys adjust these tones.
		            mToneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
		            getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
		        }
		        catch (RuntimeException e)
		        {
		            // If construction throws, the generator stays null and playTone returns early
		            // instead of failing.
		            mToneGenerator = null;
		        }
		    }
		}

    	
    }  
    
    @Override
    public void onPause()
    {
    	super.onPause();
    	// 离开拨号盘时释放拨号音发生器，onResume时重新创建
    	synchronized (mToneGeneratorLock) {
    	    if (mToneGenerator != null) {
    	        // Release frees the native audio resource; setting the field to null lets onResume
    	        // build a new one.
    	        mToneGenerator.release();
    	        mToneGenerator = null;
    	    }
    	}
    }
	
	
    /**
     * One listener class serves every key; keyId selects the action. 0 to 9 are digits, 10 is
     * call, 11 is backspace, 12 is '*', 13 is '#'.
     */
    class KeyPadBtnOnClickLinstener implements View.OnClickListener {  
    	int keyId=0;
    	    	
    	public KeyPadBtnOnClickLinstener(int intVal){
    		keyId=intVal;
    	}
    	
    	@Override  
        public void onClick(View v) {
    		if(keyId==10)
    		{                
                // Dashes and spaces are removed before the length check, so "138-0013 8000"
                // becomes "13800138000", which has 11 characters and passes.
                haomaString=etHaoma.getText().toString().replaceAll("-", "").replaceAll(" ", "").trim();
                
                if(!haomaString.equals("")){
                    // Anything shorter than 11 characters, such as a 10-digit number, only shows a
                    // toast and sends nothing.
                    if(haomaString.length()>=11){
                    	dialogTitleString=haomaString;
                    	// 键盘输入的号码不带联系人名，不沿用之前点击的联系人
                    	contactNameString="";
                    	//提交呼叫命令字符串去服务器（需要先转为json对象格式）
                    	try
                    	{                           
                            jsonObject = new JSONObject();  				    
           		 			jsonObject.put("action", "call");
           		 			// The caller's own account number comes from local preferences.
           		 			jsonObject.put("zhanghao", SharePreferenceXml.getLocalDBofPhonNo(getActivity()));           		  	    		 			
           		 			jsonObject.put("duifang", haomaString);
           		 			
	    			        // jsonObject and haomaString must already be set here, because
	    			        // startNetCallThread reads the fields, not arguments.
	    			        startNetCallThread();
                    	}
                    	catch(Exception e)
                    	{
                    		
                    	}
    				}
    				else
    				{
    					Toast toast = Toast.makeText(getActivity(), "请输入正确位数的电话号码", Toast.LENGTH_LONG);  
    			        toast.setGravity(Gravity.CENTER, 0, 0);  
    			        toast.show(); 
    				}
                }
                else{
                	Toast toast = Toast.makeText(getActivity(), "请输入电话号码", Toast.LENGTH_LONG);  
			        toast.setGravity(Gravity.CENTER, 0, 0);  
			        toast.show(); 
                }
    			   			
    		}
    		else if(keyId==11)
    		{
    			//从最后一位开始退格删除一位数字//
    			Tabpg1InputEditTextListener.deleteText(etHaoma);
    			// If backspace emptied the field, the hint shows again.
    			if(etHaoma.getText().toString().trim().length()==0)
    	    	{
    	    		tvHaoma.setVisibility(View.VISIBLE);
    	    	}    			
    		}
    		else if(keyId==12)
    		{
    			String tmpKeyNumStr = etHaoma.getText().toString();                          
                // A symbol is inserted only while the text is under 16 characters, so the field
                // never holds more than 16.
                if (tmpKeyNumStr.length() < 16) {
                	Tabpg1InputEditTextListener.insertText(etHaoma,"*");                      
                }
                tvHaoma.setVisibility(View.GONE);
    		}
    		else if(keyId==13)
    		{
    			String tmpKeyNumStr = etHaoma.getText().toString();                          
                if (tmpKeyNumStr.length() < 16) {
                	Tabpg1InputEditTextListener.insertText(etHaoma,"#");                      
                }
                tvHaoma.setVisibility(View.GONE);
    		}
    		else
    		{
    			tvHaoma.setVisibility(View.GONE);
    			keyDigit=keyId;
    			
    			//号码为空且首位不是0、1、9时，先填入默认区号
         		String tmpKeyNumStr = etHaoma.getText().toString();                      
                // The local area code stored in preferences, trimmed; an empty value turns the
                // prefill off.
                String quhaoString=SharePreferenceXml.getLocalDBParamById(getActivity(), SharePreferenceXml.KeyBenDiQuHao).trim();
                // Prefill happens only for the first key, and only when it is not 0, 1 or 9.
                // Example: with area code "010", pressing 5 on an empty field sets "010" and then
                // adds "5", giving "0105".
                if(!quhaoString.equals("") && tmpKeyNumStr.length()==0 && 
              		  !String.valueOf(keyDigit).equals("0") &&  !String.valueOf(keyDigit).equals("1") && !String.valueOf(keyDigit).equals("9"))
                  {                  	 
              	  etHaoma.setText(quhaoString);
              	   Tabpg1InputEditTextListener.setEditTextCursorIndexLast(etHaoma);
                  }
                
                // tmpKeyNumStr was read before any prefill, so on a first key press its length is
                // 0 and the digit is always inserted.
                if (tmpKeyNumStr.length() < 16) {
                	Tabpg1InputEditTextListener.insertText(etHaoma,String.valueOf(keyDigit));                      
                }
                //播放音频
    			playTone(keyDigit);
    		}   	
                    
            
          //-------改变数据-------         
            //获取输入字符串
            if (TextUtils.isEmpty(etHaoma.getText().toString())) {
            	ContactsHelper.getInstance().parseT9InputSearchContacts(null);
            }
            else
            {
            	ContactsHelper.getInstance().parseT9InputSearchContacts(etHaoma.getText().toString());
            }
            updateContactsList();            
    		    		
        }
    }
    
    /**
     * A long press on the delete key clears the whole number.
     */
    class KeyPadBtnOnLongClickLinstener implements View.OnLongClickListener{  
    	@Override
    	public boolean onLongClick(View v){ 	
    		etHaoma.setText("");
    		if(etHaoma.getText().toString().trim().length()==0)
	    	{
	    		tvHaoma.setVisibility(View.VISIBLE);
	    		
         	   //震动80毫秒
	    	   ((Vibrator)getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(80);
	    	}    		
    		// Returning false leaves the long press unconsumed, so Android may also deliver the
    		// normal click to the delete handler afterwards.
    		return false;    		
    	}  
    } 
    
    
	//提交呼叫号码服务线程
    public void startNetCallThread() {  		
    	// 首先判断手机当前网络状态
         	if (NetworkCheck.getAPNType(getActivity()) > 0) {
         		progressDialog.setMessage("正在连接中，请稍后接听来电……");
	    		  progressDialog.setTitle("");
			    	    // The progress dialog is shared through MyApplication and is shown before
			    	    // the request is handed to the pool; nothing in this method hides it.
			    	    progressDialog.show();
			    	    //子线程提交呼叫请求
		                xianchengchiguanli.execute(new HttpLinkExe(getActivity(), NetPageNameString,jsonObject));   		                
		                
		                //插入通话记录到通话记录表(参数1：上下文Context；参数2：通话号码；参数3：联系人名称)
		                InsertCallLog.insertCallLog(getActivity(), haomaString,contactNameString);
    		}
    	    //没有检测到网络        	
    	    else {
    	    	DialogUtil.DialogInfoShow(getActivity(), "没有检测到网络");
    	    }
    }
	
    /** 联系人搜索和显示相关 */
    private ListView listview_tabpg0=null;
    private Tabpg0ListviewAdapter adapter1=null;
    /**
     * Registering this fragment as the callback before starting the load lets
     * onContactsLoadSuccess redraw the list once the data arrives.
     */
    private void getContactList(String numAZ) {
        // 注册回调，并且初始化查询联系人数据线程
        ContactsHelper.getInstance().setOnContactsLoad(this);
        ContactsHelper.getInstance().startLoadContacts();
        
        // 初始化适配器
        adapter1 = new Tabpg0ListviewAdapter(getActivity(), ContactsHelper.getInstance().getSearchContacts());        
        listview_tabpg0.setAdapter(adapter1);
        
        
        //绑定Listview单击事件，点击后呼叫该联系人
 		listview_tabpg0.setOnItemClickListener(new AdapterView.OnItemClickListener() 
 		{ 
 			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) 
 			{
                TextView view_Name = (TextView)view.findViewById(R.id.Tel_Name);
                TextView view_Num = (TextView)view.findViewById(R.id.Tel_Num);                              
                    			 			
 				try {                        
                    haomaString=view_Num.getText().toString().replaceAll("-", "").replaceAll(" ", "").trim();                     
                    // A row whose name text equals its number has no separate contact name, so the
                    // number is used as both the title and the log name.
                    if(view_Name.getText().equals(view_Num.getText()))
    				{
    					dialogTitleString=haomaString;
                        contactNameString=haomaString;
     		    	}
    				else
    				{
    					// A row named "Shop" with number "13800138000" gives the title
    					// "Shop(13800138000)" and logs the name "Shop".
    					dialogTitleString=view_Name.getText().toString()+"("+haomaString+")";
    					contactNameString=view_Name.getText().toString();
    				}
                    
                    
                    // The field is replaced with the row's number only when the field already
                    // holds text and the row's number is not empty.
                    if(haomaString.length()>0&&etHaoma.getText().toString().trim().length()>0)
                   	{
                   		etHaoma.setText(haomaString);
                   	}   	
                    
                  //提交呼叫命令字符串去服务器（需要先转为json对象格式）
                	try
                	{                           
                        jsonObject = new JSONObject();  				    
       		 			jsonObject.put("action", "call");
       		 			jsonObject.put("zhanghao", SharePreferenceXml.getLocalDBofPhonNo(getActivity()));           		  	    		 			
       		 			jsonObject.put("duifang", haomaString);
       		 			
    			        startNetCallThread();
                	}
                	catch(Exception e)
                	{
                		
                	}
 				}
                catch(Exception e){
                	
                }
            	
 			} 
 		}); 
    }
    
    /**
     * 联系人加载数据成功回调
     */
    @Override
    public void onContactsLoadSuccess() {

        // 刷新联系人列表
    	updateContactsList();

    }

    
    /**
     * 联系人加载数据失败回调
     */
    @Override
    public void onContactsLoadFailed() {
    }
    
    private void updateContactsList() {

        // The list is null until onActivityCreated runs, and a contacts callback can arrive
        // earlier.
        if (listview_tabpg0 == null) {
            return;
        }
        
        // 刷新联系人列表
        BaseAdapter contactsAdapter = (BaseAdapter) listview_tabpg0.getAdapter();
        if (contactsAdapter != null) {
            contactsAdapter.notifyDataSetChanged();
        }
    }        

}
