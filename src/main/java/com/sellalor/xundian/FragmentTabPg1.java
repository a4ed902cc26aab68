/*
 * A call-history tab. On every resume, and on every "update.calllog.instantmsg" broadcast, it
 * rebuilds the list from Tabpg1GetCallRecord. Tapping a row builds the same call JSON as the dial
 * pad (action, own number, dialed number), and startNetCallThreed sends it on the thread pool and
 * writes a call-log entry. Long-pressing a row offers a menu whose selection deletes that entry
 * from the system call log and reloads the list. The receiver is registered in onActivityCreated
 * and unregistered in onDestroyView.
 */
package com.sellalor.xundian;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalor.common.InsertCallLog;
import com.sellalor.common.SharePreferenceXml;
import com.sellalor.dialog.DialogUtil;
import com.sellalor.net.NetworkCheck;
import com.sellalor.net.xianchengchiguanli;
import com.sellalor.xundian.adapters.Tabpg1ListviewAdapter;
import com.sellalor.xundian.bean.HttpLinkExe;
import com.sellalor.xundian.data.Tabpg1GetCallRecord;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FragmentTabPg1 extends Fragment{
	private MyApplication myApp = null;
	private ProgressDialog progressDialog = null;	
	private JSONObject jsonObject;
	
	private BroadcastReceiverInstant receiver;   //即时广播接收者
	
    /**
     * Shared between the row click handler and startNetCallThreed, which reads it for the call-log
     * entry.
     */
    private String haomaString="";
    public String dialogTitleString="";
    public String contactNameString="";
	
	public String replyString;
	
	
	private String NetPageNameString="ClientCall.jsp";
	/**
	 * Rows produced by Tabpg1GetCallRecord; each getDataList call replaces the list.
	 */
	private List<Map<String,Object>>SysRecordListData;
	private ListView listview_tabpg1;
	private Tabpg1ListviewAdapter adapter1; 
	
	@Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tabpg1, container, false);
        return view;
    }	
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        myApp = (MyApplication)getActivity().getApplication();
        progressDialog=myApp.getProgressDialog();   
        
		//新建广播接收者实例
	    receiver=new BroadcastReceiverInstant();   //新建广播接收者实例化对象
		IntentFilter intentFilter=new IntentFilter();    //定义IntentFilter对象为意图添加条件  	
		
		
	    //添加获取即时消息条件
		intentFilter.addAction("update.calllog.instantmsg");          		
	    // Registered in onActivityCreated and removed in onDestroyView, once for each view. The
	    // broadcast reloads the list whenever another part of the app writes the call log.
	    getActivity().registerReceiver(receiver, intentFilter);
         
	}
	
	
    @Override
    public void onResume()
    {
    	super.onResume();   
    	    	
    	//获取初始化数据
	    getDataList();     //得到添加记录到列表适配器中  	  			
    	
    }    
    
        

    
	public void startNetCallThreed() {  		
		// 首先判断手机当前网络状态
	     	if (NetworkCheck.getAPNType(getActivity()) > 0) {
	     		progressDialog.setMessage("正在连接中，请稍后接听来电……");
	    		  progressDialog.setTitle("");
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

    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
    	// The long-pressed row holds the call-log _id in its CallLog_Id view; this id is the only
    	// key used for the delete.
    	TextView Tab1ItemName = (TextView)menuInfo.targetView.findViewById(R.id.CallLog_Id);
    	Log.e("删除ID:",Tab1ItemName.getText().toString().trim());
    	// The id is put into an "_id IN (...)" clause against the system call-log URI, and the
    	// list is reloaded so the deleted row disappears. Any menu item leads here, and the menu
    	// holds only one.
    	getActivity().getContentResolver().delete(CallLog.Calls.CONTENT_URI, "_id IN ("+Tab1ItemName.getText().toString().trim()+")", null);    	
    	getDataList();  
    	
       return super.onContextItemSelected(item);
    }
      //得到通话记录及添加适配器处理
      private void getDataList() {
    	  
    	//绑定Listview视图//
    	listview_tabpg1=(ListView) getView().findViewById(R.id.listview_tabpg1);
         

    	// Each call creates a new adapter and sets the click and context-menu listeners again, so
    	// a reload discards the previous adapter.
    	SysRecordListData=new Tabpg1GetCallRecord(getActivity()).getListData("");

	     //自定义适配器传递参数调用//   
	      adapter1 = new Tabpg1ListviewAdapter(getActivity(),SysRecordListData);
	     //绑定适配器到listView//
	      listview_tabpg1.setAdapter(adapter1);
	      
	      
	      //绑定Listview单击事件，点击后呼叫该号码
			listview_tabpg1.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{ 
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) 
				{
	                TextView view_Name = (TextView)view.findViewById(R.id.Person_Name);
	                TextView view_Num = (TextView)view.findViewById(R.id.Person_Tel);                              
	                    			 			
					try {                        
	                    // Dashes and spaces are removed, so "138 0013 8000" is sent as
	                    // "13800138000". Unlike the dial pad, no minimum length is checked.
	                    haomaString=view_Num.getText().toString().replaceAll("-", "").replaceAll(" ", "").trim();                     
	                    // Equal name and number text marks an entry with no contact name, so the
	                    // number is used for both the title and the log name.
	                    if(view_Name.getText().equals(view_Num.getText()))
	    				{
	    					dialogTitleString=haomaString;
	                        contactNameString=haomaString;
	     		    	}
	    				else
	    				{
	    					dialogTitleString=view_Name.getText().toString()+"("+haomaString+")";
	    					contactNameString=view_Name.getText().toString();
	    				}
	                    
	                  //提交呼叫命令字符串去服务器（需要先转为json对象格式）
	                	try
	                	{                           
	                        jsonObject = new JSONObject();  				    
	       		 			jsonObject.put("action", "call");
	       		 			jsonObject.put("zhanghao", SharePreferenceXml.getLocalDBofPhonNo(getActivity()));           		  	    		 			
	       		 			jsonObject.put("duifang", haomaString);
	       		 			
	    			        // jsonObject and haomaString must be set first, because
	    			        // startNetCallThreed reads them from the fields.
	    			        startNetCallThreed();
	                	}
	                	catch(Exception e)
	                	{
	                		
	                	}
	 				}
	                catch(Exception e){
	                	
	                }
				} 
			}); 
	      
	        //长按删除事件
	      	 listview_tabpg1.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener(){  
	 	         //实现以下回调方法  
	 	         @Override  
	 	         public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	 	                          	        	   
	 	                menu.setHeaderTitle("删除提示");  
	 	                // Group 0, item id 0, order 0; onContextItemSelected does not check the
	 	                // id.
	 	                menu.add(0, 0, 0, "删除该条通话记录");  	                      
	 	            } 
	 	         	 	 
	 	     });
      }


    /**
     * 销毁广播
     */
    @Override
    public void onDestroyView() {
    	try {
    		// Unregistering here pairs with the registration in onActivityCreated, so a recreated
    		// view does not add a second receiver.
    		getActivity().unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            if (e.getMessage().contains("Receiver not registered")) {
                // Ignore this exception. This is exactly what is desired
            } else {
                // unexpected, re-throw
                throw e;
            }
        }
        super.onDestroyView();
    }
     
     
     //即时广播接收者//
     public class BroadcastReceiverInstant extends BroadcastReceiver{      
      	   @Override
             public void onReceive(Context context, Intent intent) {    		            		
	    		    // A receiver registered this way runs on the main thread, so it can rebuild
	    		    // the list view directly.
	    		    getDataList();    //刷新通话记录列表  	        			        	   
          }      
     }

}
