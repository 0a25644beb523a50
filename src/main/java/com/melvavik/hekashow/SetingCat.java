/*
 * Form screen that posts four text fields to a server endpoint and, on creation, fetches a user
 * list and writes every user's fields into a text view. The submit handler reads the fields when
 * the button is tapped, so whatever is typed at that moment is sent. Both requests go through
 * FinalHttp callbacks. The post shows a toast on success or failure, while the list request writes
 * nothing when its "success" flag is false and stays silent when the network fails.
 */
package com.melvavik.hekashow;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melvavik.hekashow.utils.TCommUtil;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class SetingCat extends BaseActivity{
	EditText type, type_title, num, cat;
	Button submit;
	TextView userTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_cat);
		
		type = (EditText) findViewById(R.id.type);
		type_title = (EditText) findViewById(R.id.type_title);
		num = (EditText) findViewById(R.id.num);
		cat = (EditText) findViewById(R.id.cat);
		submit = (Button) findViewById(R.id.submit);
		// Each tap builds a new client and a new parameter set, so repeated taps send repeated,
		// independent posts.
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FinalHttp fh = new FinalHttp();
				AjaxParams ap=new AjaxParams();
		        ap.put("type", type.getText().toString());
		        ap.put("type_title", type_title.getText().toString());
		        ap.put("num", num.getText().toString());
		        ap.put("cat", cat.getText().toString());
				fh.post("http://203.0.113.10:8090/card/addCat", ap, new AjaxCallBack<Object>() {
					
				    @Override
				    public void onStart() {
				        super.onStart();
				    }
				 
				    @Override
				    public void onSuccess(Object t) {
				    	super.onSuccess(t);
				    	// The response body is never inspected, so any reply that reaches
				    	// onSuccess shows the success toast.
				    	TCommUtil.showToast(SetingCat.this, "提交成功");
				    }
				 
				    @Override
				    public void onFailure(Throwable t, int errorNo, String strMsg)
				    {
				    	super.onFailure(t, errorNo, strMsg);
				    	TCommUtil.showToast(SetingCat.this, getResources().getString(R.string.network_error));
				    }
					
				});
			}
		});
		userTextView = (TextView) findViewById(R.id.txt_user);
		// 获取用户列表并显示
		FinalHttp fh = new FinalHttp();
		// Issued from onCreate, so the list is fetched again each time the activity is created.
		fh.get("http://203.0.113.10:8090/card/userList", new AjaxCallBack<Object>() {
			
		    @Override
		    public void onStart() {
		        super.onStart();
		    }
		 
		    @Override
		    public void onSuccess(Object t) {
		    	super.onSuccess(t);
		    	JSONObject json = null;
		    	try {
		    		// A missing required key makes getString throw, landing in the catch with the
		    		// network-error toast, possibly after earlier users were already appended.
		    		json = new JSONObject(t.toString());
		    		if (json.getBoolean("success")) {
		    			JSONArray list = json.getJSONArray("list");
		    			for(int i=0; i<list.length(); i++){
		    				JSONObject user = list.getJSONObject(i);
		    				userTextView.append("ID " +user.getString("id") +"\t");
		    				userTextView.append("姓名 " +user.getString("name") +"\t");
		    				userTextView.append("密码 " +user.getString("pwd") +"\t");
		    				userTextView.append("性别 " +user.getString("sex") +"\t");
		    				userTextView.append("头像 " +user.getString("icon"));
		    				// isNull covers both an absent key and a JSON null, so phone is the
		    				// only optional field and becomes an empty string.
		    				userTextView.append("手机号 " +(user.isNull("phone") ? "" : user.getString("phone")));
		    				userTextView.append("\n");
		    			}
		    			// The count line follows the rows: three users give three lines then a
		    			// count of 3, and an empty list gives only the count line.
		    			userTextView.append("一共" +list.length() +"位用户");
		    		}
				} catch (Exception e) {
					TCommUtil.showToast(SetingCat.this, getResources().getString(R.string.network_error));
				}
		    }
		 
		    @Override
		    public void onFailure(Throwable t, int errorNo, String strMsg)
		    {
		    	// Failure is ignored here, so the user view simply stays empty.
		    	super.onFailure(t, errorNo, strMsg);
		    }
			
		});
		
	}
	
}
