/*
 * Runs a one-to-one chat screen. onCreate reads the two ids, the image URL and the display name
 * from the launching intent, starts TimerService, writes uid, user_id and an isInChat flag to
 * shared preferences, and loads the partner's background image and the profile image on background
 * threads. Pressing Enter in the text field posts the message through ChatPostProgress. The
 * show-older button fetches history with ShowOldMsgProgress, and showOldMsg renders it into
 * old_chat_linear, grouping consecutive lines from the same sender. The gift, block and report
 * buttons act on touch events; block and report run AsyncTasks that report their results in alert
 * dialogs.
 */
package com.mob.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.mob.app.storage.RegistrationReqStatusInfo;
import com.mob.app.storage.ShowImageReqStatusInfo;
import com.mob.app.tools.Links;
import com.mob.app.tools.TimerService;
import com.mob.app.util.StaticObjectClass;
import com.mob.app.web.Connection;
import com.mob.app.web.Data;
import com.mob.app.web.InputXmlGenerator;
import com.mob.app.web.OutputXMLGenerator;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.Vector;

import org.w3c.dom.Document;

/**
 * Acts as its own listener: onClick handles the back, profile and show-older buttons, and onTouch
 * handles the gift, block and report buttons.
 */
public class ChatActivity extends Activity implements OnClickListener, OnTouchListener
 {
	List<Object> list= new ArrayList<Object>();
	private Button back,profile_btn,gift_on_chat_btn,block_user_btn,report_user_btn,show_older_msg_btn;
	private EditText chat_message;
	private ScrollView chat_scroll;
	private LinearLayout chat_linear,current_chat_linear,old_chat_linear,main_linear;
	/**
	 * Partner image downloaded from the "img" URL and used as the screen background and in partner
	 * rows of old messages; stays null until the download thread finishes or if it fails.
	 */
	public Bitmap bitmap;
	/**
	 * Image decoded from the imageShow response in parseShowImageResponseData; while it is null,
	 * "me" rows put their ImageView into view_vec so ProfImageProgress can fill it in later.
	 */
	private Bitmap bm;
	private TextView chat_name;
	private Connection conn;
	String image, flirt_name,uid,user_id,report_user_action,report_user_error,chat_text_type,chat_text;
	/**
	 * isShowed true means the next tap on the show-older button shows history, and false means it
	 * hides it; isAlreadyOldLoaded skips a second fetch; isClicked blocks a new fetch while one is
	 * still running.
	 */
	private boolean isFlirt, isFlirtList, isMe,isMeList, isFromMyChat,isAlreadyOldLoaded,isShowed=true,isClicked;
	private ListView chatList;
	SharedPreferences pref;
	SharedPreferences.Editor editor;
	/**
	 * Set in onCreate; the row-building runnables in showOldMsg create their TextViews with
	 * ChatActivity.context.
	 */
	public static Context context;
	public static Activity activity;
	Timer timer,timer_new;
	Handler handler= new Handler();
	Handler mHandler= new Handler();
	String last_conversation_id="";
	//for old msgs
	String first_chat_id="",last_chat_id="";
	//string temp
	String chat_name_str;
	private String report_user_req;
	
	boolean isAwake;
	//to capture chat msgs
	String last_chat_text_type="",chatMeText="",chatUserText="";
	Vector chat_me_text_vector= new Vector();
	Vector chat_user_text_vector= new Vector();
	/**
	 * These two vectors hold the current run of consecutive old lines from one sender, each as
	 * "text^~^time", and are emptied once that run is rendered as one row.
	 */
	Vector chat_me_old_text_vector= new Vector();
	Vector chat_user_old_text_vector= new Vector();
	
	//for get show older message in chat
	Vector vec = new Vector();
	Vector vector = new Vector();
	//for get show older msg in text views
	Vector old_vec = new Vector();
	Vector old_vector = new Vector();
	//for get show msg in image views
	Vector view_vec= new Vector();
	/**
	 * Holds only the sender type of the line most recently parsed in showOldMsg, under a single
	 * key.
	 */
	HashMap hm= new HashMap();
	int chat_me_array_index=0,chat_user_array_index=0;
	
	boolean isFirst=true;
	 
	/**
	 * Same intent is used to start the service here and to stop it when leaving through the back
	 * or profile button.
	 */
	private Intent timerService;
	MyProgressDialog dialog;
public void onCreate(Bundle savedInstanceState)
{
	super.onCreate(savedInstanceState);
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.chat_page);
	context=this;
	activity=this;
	//start service
	timerService = new Intent(this,TimerService.class);
	startService(timerService);
	
	//from others
	user_id=getIntent().getExtras().getString("user_id");
	uid=getIntent().getExtras().getString("uid");
	image=getIntent().getExtras().getString("img");
	// The value "none" means there is no image; otherwise the download runs on a plain thread
	// because network I/O is not allowed on the main thread.
	if(!image.equalsIgnoreCase("none"))
	{
		new Thread() {
			public void run() {
		try {
			bitmap = BitmapFactory.decodeStream(new URL(image).openStream());
			SharedPreferences.Editor editor= getSharedPreferences("user_bitmap",MODE_PRIVATE).edit();
			editor.putString("user_bitmap", bitmap.toString());
			editor.commit();
			// View changes must happen on the main thread; handler was created as a field while
			// the activity was being built on that thread, so posting to it runs the runnable
			// there.
			handler.post(new Runnable() {
				public void run() {
					main_linear.setBackgroundDrawable(new BitmapDrawable(bitmap));
					Data.userBitmap= bitmap;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
			}
		}.start();
	}
	flirt_name=getIntent().getExtras().getString("flirt_name");
	isFromMyChat= getIntent().getExtras().getBoolean("isFromMyChat");
	
	// Its onPostExecute is queued on the main thread and cannot run until onCreate returns, so the
	// view fields assigned below are already set when it uses them.
	new ProfImageProgress().execute("");
	
//	Initialize views
	back= (Button) findViewById(R.id.BackOnChatBtn);
	back.setOnClickListener(this);
	
	profile_btn= (Button) findViewById(R.id.ProfileOnChatBtn);
	profile_btn.setOnClickListener(this);
	
	gift_on_chat_btn= (Button) findViewById(R.id.GiveGiftOnChatBtn);
	gift_on_chat_btn.setOnTouchListener(this);
	
	block_user_btn= (Button) findViewById(R.id.BlockUserOnChatBtn);
	block_user_btn.setOnTouchListener(this);
	
	report_user_btn= (Button) findViewById(R.id.ReportUserOnChatBtn);
	report_user_btn.setOnTouchListener(this);
	
	show_older_msg_btn= (Button) findViewById(R.id.ShowMsgOnChatBtn);
	show_older_msg_btn.setOnClickListener(this);
	
	chat_message= (EditText) findViewById(R.id.ChatMsgEditText);
	chat_message.setOnKeyListener(onSendBtnPressed);
	chat_message.setOnClickListener(onKeyBoard);
	
	chat_scroll= (ScrollView) findViewById(R.id.ChatScrollView);
	
	chat_linear= (LinearLayout) findViewById(R.id.ChatLinearLayout);
	
	current_chat_linear= (LinearLayout) findViewById(R.id.CurrentChatLinearLayout);
	old_chat_linear= (LinearLayout) findViewById(R.id.OldChatLinearLayout);
	main_linear= (LinearLayout) findViewById(R.id.MainLinearLayout);
	// The download thread started above has usually not finished yet, so bitmap may still be null
	// here; the runnable posted from that thread replaces the background once decoding succeeds.
	main_linear.setBackgroundDrawable(new BitmapDrawable(bitmap));
	//set chat name
	chat_name= (TextView) findViewById(R.id.ChatNameTextView);
	chat_name.setText("Chat  with  "+flirt_name);
	//--------
	Intent test= new Intent(this,TimerService.class);
	test.putExtra("DATA","data");
	test.setAction("android.intent.action.ATTACH_DATA");
	sendBroadcast(test,null);
	
	
	// Publishes the image statically; it may still be null here, and the download thread assigns
	// it again when the image arrives.
	Data.userBitmap= bitmap;
	//add uid into sharedpref
	editor= getSharedPreferences("uid",MODE_PRIVATE).edit();
	editor.putString("uid", uid);
	editor.commit();
	//add curr user_id
	editor= getSharedPreferences("user_id",MODE_PRIVATE).edit();
	editor.putString("user_id", user_id);
	editor.commit();
	//for determination of in chat and not in chat
	editor= getSharedPreferences("isInChat",MODE_PRIVATE).edit();
	editor.putBoolean("isInChat", true);
	editor.commit();
	
	// Publishes the container for live messages through the static Data field.
	Data.current_chat_linear= current_chat_linear;
	
	//restart service
	stopService(test);
	startService(test);
	// Only logs the static TimerService.resp; it changes no state.
	checkResponse();
	//------------------
	if(isFromMyChat==true)
	{
		profile_btn.setVisibility(View.INVISIBLE);
	}
	
}//end of oncreate()
/** This function is for send button of chat **/

private OnKeyListener onSendBtnPressed = new OnKeyListener() 
{
	// Enter fires for both key-down and key-up, so the field i lets only the first event send;
	// onKeyBoard resets i to 0 when the field is tapped. Example: with i=0, key-down sends and i
	// becomes 1, and the key-up is ignored. Every Enter event returns true, so it is consumed and
	// no newline reaches the field.
	public boolean onKey(View v, int keyCode, KeyEvent event) 
	{
		if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
		{
			if(i==0)
			{
			System.out.println("keyCode== "+keyCode);
			InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			  // Flips the soft keyboard's visibility, normally hiding it after the user presses
			  // Enter.
			  inputManager.toggleSoftInput(0, 0);
			chat_text= chat_message.getText().toString();
			chat_message.setText("");
			System.out.println("chat_text== "+chat_text);
			// An empty message switches the field to TYPE_NULL so it stops opening the soft
			// keyboard; onKeyBoard restores TYPE_CLASS_TEXT on the next tap.
			if(chat_text.equalsIgnoreCase(""))
			{
				chat_message.setInputType(InputType.TYPE_NULL);
			}
			else
			{
				chat_message.setInputType(InputType.TYPE_CLASS_TEXT);
				// The task reads the chat_text field when it runs, so the field must be assigned
				// before execute.
				new ChatPostProgress().execute("");
			}
				
				i++;
			}
		
			return true;
		} 
		return false;
	}
};
private OnClickListener onKeyBoard= new OnClickListener() 
{
	
	public void onClick(View v) 
	{
		System.out.println("onclick keyboard");
		i=0;
		chat_message.setInputType(InputType.TYPE_CLASS_TEXT);
	}
};

/**
 * Enter-key gate shared by the two listeners above: 0 means the next Enter sends.
 */
int i;
/** Below is inner class to fetch the profile image **/
public class ProfImageProgress extends AsyncTask<String, Void, Void>
{
	private Connection c;
	@Override
	protected void onPreExecute() {
	}
	
	@Override
	protected Void doInBackground(String... params) 
	{
		// Requests the profile image for user_id; the reply body is parsed into bm.
		String Url = Links.soap_url+"phone.php?req=imageShow&uid="+user_id;
		try {
			c = new Connection();
			c.setURLStirng(Url);
			String resp_show= c.Receiver("POST");
			System.out.println("resp show=="+resp_show);
			// An empty reply skips parsing, so bm keeps its previous value.
			if(!resp_show.equalsIgnoreCase(""))
				parseShowImageResponseData(resp_show.getBytes());
			
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
		return null;
	}
	@Override
	protected void onPostExecute(Void result) {
		if (c.getTimeOutStatus().equalsIgnoreCase("true")) {
			ShowAlert("Operation Timed Out");
		} else {
			if(!c.getStringResponseData().equalsIgnoreCase(""))
			{
				// Fills every ImageView queued in view_vec while bm was missing; rows built after
				// bm is set get it directly in showOldMsg.
				int length= view_vec.size();
				System.out.println("view_vec.size()--"+length);
				if(length!=0)
				for(int i=0;i<length;i++)
				{
					ImageView v= (ImageView) view_vec.elementAt(i);
					v.setBackgroundDrawable(new BitmapDrawable(bm));
				}
			}
		}
	}
}//end of inner class ProfImageProgress

public void checkResponse()
{
	String response= TimerService.resp;
	System.out.println("response------"+response);
}

//for click event
public void onClick(View v) 
{
	switch (v.getId()) 
	{
	//leave the chat by clicking back btn
	case R.id.BackOnChatBtn:
		//set sharedpref data
		chat_message.setText("");
		editor= getSharedPreferences("uid",MODE_PRIVATE).edit();
		editor.putString("uid","");
		editor.commit();
		//add curr user_id
		editor= getSharedPreferences("user_id",MODE_PRIVATE).edit();
		editor.putString("user_id","");
		editor.commit();
		//for determination of in chat and not in chat
		editor= getSharedPreferences("isInChat",MODE_PRIVATE).edit();
		editor.putBoolean("isInChat", false);
		editor.commit();
		
		Intent test= new Intent(this,TimerService.class);
		stopService(test);
		startService(test);
		
		finish();
		stopService(timerService);
		break;
	
	//leave the chat by clicking profile btn
	case R.id.ProfileOnChatBtn:
		//set sharedpref data
		chat_message.setText("");
		editor= getSharedPreferences("uid",MODE_PRIVATE).edit();
		editor.putString("uid","");
		editor.commit();
		//add curr user_id
		editor= getSharedPreferences("user_id",MODE_PRIVATE).edit();
		editor.putString("user_id","");
		editor.commit();
		//for determination of in chat and not in chat
		editor= getSharedPreferences("isInChat",MODE_PRIVATE).edit();
		editor.putBoolean("isInChat", false);
		editor.commit();
		
		Intent test1= new Intent(this,TimerService.class);
		stopService(test1);
		startService(test1);
		
		finish();
		stopService(timerService);
		
		
		
		break;
	
		
	// Toggle sequence: the first tap (isShowed true, nothing loaded, no fetch running) starts
	// ShowOldMsgProgress and disables the button; showOldMsg then sets isShowed false, so the
	// second tap hides the rows and sets it back to true; the third tap shows the cached rows
	// again without a new request.
	case R.id.ShowMsgOnChatBtn:
		
//		if in toggle show case
		if(isShowed==true)
		{
				//if old msg is already loaded
				if(isAlreadyOldLoaded==true)
				{
					show_older_msg_btn.setBackgroundResource(R.drawable.hide_older_msg);
					old_chat_linear.setVisibility(View.VISIBLE);
					isShowed=false;
				}
				else
				{
					//if old msg fetching in progress data is not finished
					if(isClicked==true)
					{
						// Only reachable if a tap gets through while the button is disabled during
						// a fetch; it just tells the user to wait.
						Toast.makeText(this, "Wait.. Fetching old message data..", Toast.LENGTH_LONG).show();
					}
					else
					{
						isClicked=true;
						//fetch old chat msg data
						new ShowOldMsgProgress().execute("");
						show_older_msg_btn.setClickable(false);
					}
					
				}
			
			
			
		}
		else
		{
			show_older_msg_btn.setBackgroundResource(R.drawable.show_older_msg_deselect);
			old_chat_linear.setVisibility(View.GONE);
			isShowed=true;
		}
		
		break;
		
		
		
	default:
		break;
	}//end of switch
}//end of onClickEvent

/**
 * Splits the reply on "&^%$", then splits the second part on "`~^#"; element 1 holds
 * newline-separated lines of the form "sender: text^~^time". Consecutive lines from the same
 * sender build up in one vector, and a change of sender renders the previous run as one row.
 * Example: me, me, partner, me gives one row for the two "me" lines when the partner line arrives,
 * one partner row when the last "me" line arrives, and a final "me" row after the loop.
 */
public void showOldMsg(String resp)
{
	String response_data[]= StaticObjectClass.split(resp, "&^%$");
	String resp1[]=StaticObjectClass.split(response_data[1], "`~^#");
	System.out.println("resp1[1]--"+resp1[1]);
	boolean isOldMeList=false,isOldFlirtList=false;
	//for chat old msg
	//chat_old data strings
	String chat,chat_data[],chat_text,chat_old_text_type;
	//for not first
	if(!resp1[1].equalsIgnoreCase(""))
	{
		old_vec= new Vector();
		String resp_data= resp1[1];
		String data[]= StaticObjectClass.split(resp_data,"\n");
		int length=data.length;
		System.out.println("first_chat_id--"+first_chat_id);
		for(int i=0;i<length;i++)
		{
			old_vec.add(data[i]);
		}
		int size= old_vec.size();
		for(int k=0;k<size;k++)
		{
			 chat= old_vec.elementAt(k).toString();
			chat_data= StaticObjectClass.split(chat,": ");
				//get chat msg
				chat_old_text_type= chat_data[0];
				
				// Takes everything after the first ": ", so colons inside the message are kept; if
				// a line has no ": ", indexOf returns -1 and substring(1) just drops the first
				// character.
				chat_text= chat.substring(chat.indexOf(": ")+2);
			//put into hashmap
			hm.put("chat_old_text_type", chat_old_text_type);
			
			
			// Only the exact, case-sensitive "me" counts as the user's own line; any other prefix
			// is treated as the partner.
			if(hm.get("chat_old_text_type").equals("me"))
			{
				chat_me_old_text_vector.add(chat_text);
				isOldMeList=true;
				// Switching from partner lines to a "me" line flushes the partner run collected so
				// far.
				if(isOldFlirtList==true)
				{
					isOldFlirtList=false;
					Runnable r= new Runnable() 
					{
						
						public void run() 
						{
							System.out.println("chat_user_old_text_vector.size()----"+chat_user_old_text_vector.size());
							if(chat_user_old_text_vector.size()!=0)
							{
								LayoutInflater  inflater= (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
								final View v= inflater.inflate(R.layout.chat_user_list_item, null);
								//add view 
								old_chat_linear.addView(v);
								ImageView img= (ImageView) v.findViewById(R.id.ChatFlirtImageView);
								ProgressBar pb=(ProgressBar) v.findViewById(R.id.ChatFlirtImgProgressBar);
								// Partner rows show the downloaded partner image and hide the
								// spinner straight away.
								img.setImageBitmap(bitmap);
								pb.setVisibility(View.INVISIBLE);
								
								LinearLayout chat_user_linear= (LinearLayout) v.findViewById(R.id.ChatUserLinearLayout);
								TextView time_view= (TextView) v.findViewById(R.id.ChatFlirtTimeTextView);
								int size= chat_user_old_text_vector.size();
								String[] text= new String[size];
								String chatUserText="",time="";
								for(int i=0;i<size;i++)
								{
									text[i]= chat_user_old_text_vector.elementAt(i).toString();
									System.out.println("text["+i+"]"+text[i]);
									
									// Part [0] is the message and part [1] is the time; each
									// message gets its own TextView, but the row shows only the
									// time of the last message in the run.
									String chat_text[]= StaticObjectClass.split(text[i], "^~^");
									chatUserText=chat_text[0];
									System.out.println("chatUserText----"+chatUserText);
									time=chat_text[1];
									System.out.println("time----"+time);
									//	user chat text view
									TextView text_view= new TextView(ChatActivity.context);
									text_view.setTextColor(Color.BLACK);
									text_view.setTextSize(13);
									chat_user_linear.addView(text_view);
									text_view.setText(chatUserText);
								}
								time_view.setText(time);
								chat_user_old_text_vector.removeAllElements();
								isAwake=true;
							}
							
						}
					};
					// run() is called directly rather than posted, so the row is added right away
					// on the current thread, which is the main thread when called from
					// onPostExecute.
					r.run();
					isAwake=false;

				}
				
			}
			else
			{
				chat_user_old_text_vector.add(chat_text);
				isOldFlirtList=true;
				// Switching from "me" lines to a partner line flushes the "me" run collected so
				// far.
				if(isOldMeList==true)
				{
					isOldMeList=false;
					Runnable run= new Runnable() {
						
						public void run() 
						{
							System.out.println("chat_me_old_text_vector.size()----"+chat_me_old_text_vector.size());
							if(chat_me_old_text_vector.size()!=0)
							{
								LayoutInflater inflater= (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
								final View v= inflater.inflate(R.layout.chat_me_list_item,null);
								//add view 
								old_chat_linear.addView(v);
								ImageView img= (ImageView) v.findViewById(R.id.ChatMeImageView);
								ProgressBar pb=(ProgressBar) v.findViewById(R.id.ChatMeImgProgressBar);
								// Uses the profile image if it has arrived; otherwise the view is
								// queued in view_vec and its spinner stays visible.
								if(bm!=null)
								{
									img.setBackgroundDrawable(new BitmapDrawable(bm));
									pb.setVisibility(View.INVISIBLE);
								}
								else
									view_vec.add(img);
								
								LinearLayout chat_me_linear= (LinearLayout) v.findViewById(R.id.ChatMeLinearLayout);
								TextView time_view= (TextView) v.findViewById(R.id.ChatMeTimeTextView);
								
								int size= chat_me_old_text_vector.size();
								String[] text= new String[size];
								String chatMeText="",time="";
								for(int i=0;i<size;i++)
								{
									text[i]= chat_me_old_text_vector.elementAt(i).toString();
									System.out.println("text["+i+"]"+text[i]);
									
									String chat_text[]= StaticObjectClass.split(text[i], "^~^");
									chatMeText=chat_text[0];
									System.out.println("chatMeText----"+chatMeText);
									time=chat_text[1];
									System.out.println("time----"+time);
									//	me chat text view
									TextView text_view= new TextView(ChatActivity.context);
									text_view.setTextColor(Color.BLACK);
									text_view.setTextSize(13);
									chat_me_linear.addView(text_view);
									text_view.setText(chatMeText);
								}
								
								time_view.setText(time);
								
								chat_me_old_text_vector.removeAllElements();
								isAwake=true;
							}
						}
					};
					run.run();
					isAwake=false;
					
				}//if close
				
				
			}//else close
			
		}//for loop close
		System.out.println("isOldMeList--"+isOldMeList);
		System.out.println("isOldFlirtList--"+isOldFlirtList);
//show the last group after the loop
		if(isOldMeList)
		{
				Runnable r= new Runnable() {
					
					public void run() 
					{
						 System.out.println("chat_me_old_text_vector.size()****----"+chat_me_old_text_vector.size());
						if(chat_me_old_text_vector.size()!=0)
						{
							LayoutInflater  inflater= (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							final View v= inflater.inflate(R.layout.chat_me_list_item, null);
							//add view 
							old_chat_linear.addView(v);
							ImageView img= (ImageView) v.findViewById(R.id.ChatMeImageView);
							ProgressBar pb=(ProgressBar) v.findViewById(R.id.ChatMeImgProgressBar);
							if(bm!=null)
							{
								img.setBackgroundDrawable(new BitmapDrawable(bm));
								pb.setVisibility(View.INVISIBLE);
							}
							else
								view_vec.add(img);
							
							LinearLayout chat_me_linear= (LinearLayout) v.findViewById(R.id.ChatMeLinearLayout);
							TextView time_view= (TextView) v.findViewById(R.id.ChatMeTimeTextView);
							
							int size= chat_me_old_text_vector.size();
							String[] text= new String[size];
							String chatMeText="",time="";
							for(int i=0;i<size;i++)
							{
								text[i]= chat_me_old_text_vector.elementAt(i).toString();
								System.out.println("text["+i+"]"+text[i]);
								
								String chat_text[]= StaticObjectClass.split(text[i], "^~^");
								chatMeText=chat_text[0];
								System.out.println("chatMeText----"+chatMeText);
								time=chat_text[1];
								System.out.println("time----"+time);
								//	me chat text view
								TextView text_view= new TextView(ChatActivity.context);
								text_view.setTextColor(Color.BLACK);
								text_view.setTextSize(13);
								chat_me_linear.addView(text_view);
								text_view.setText(chatMeText);
							}
							
							time_view.setText(time);
							chat_me_old_text_vector.removeAllElements();
						}
						
					}
				};
				handler.post(r);
			
			
		}
		else if(isOldFlirtList)
		{
				Runnable r= new Runnable() {
					
					public void run()
					{
						System.out.println("chat_me_old_text_vector.size()****----"+chat_user_old_text_vector.size());
						if(chat_user_old_text_vector.size()!=0)
						{
							LayoutInflater  inflater= (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							final View v= inflater.inflate(R.layout.chat_user_list_item, null);
							//add view 
							old_chat_linear.addView(v);
							ImageView img= (ImageView) v.findViewById(R.id.ChatFlirtImageView);
							ProgressBar pb=(ProgressBar) v.findViewById(R.id.ChatFlirtImgProgressBar);
							img.setImageBitmap(bitmap);
							pb.setVisibility(View.INVISIBLE);
							
							LinearLayout chat_user_linear= (LinearLayout) v.findViewById(R.id.ChatUserLinearLayout);
							TextView time_view= (TextView) v.findViewById(R.id.ChatFlirtTimeTextView);
							int size= chat_user_old_text_vector.size();
							String[] text= new String[size];
							String chatUserText="",time="";
							for(int i=0;i<size;i++)
							{
								text[i]= chat_user_old_text_vector.elementAt(i).toString();
								System.out.println("text["+i+"]"+text[i]);
								
								String chat_text[]= StaticObjectClass.split(text[i], "^~^");
								chatUserText=chat_text[0];
								System.out.println("chatUserText----"+chatUserText);
								time=chat_text[1];
								System.out.println("time----"+time);
								//	user chat text view
								TextView text_view= new TextView(ChatActivity.context);
								text_view.setTextColor(Color.BLACK);
								text_view.setTextSize(13);
								chat_user_linear.addView(text_view);
								text_view.setText(chatUserText);
							}
							
							time_view.setText(time);
 
							chat_user_old_text_vector.removeAllElements();
						}
						
					}
				};
				handler.post(r);
		}
		
	}
	else
	{
		System.out.println("----no chat msg----");
		
	}
	
	// Set even when history is empty, so the next tap on the button hides the area instead of
	// fetching again.
	isAlreadyOldLoaded=true;
	isShowed=false;
}

//called to display error
public void ShowAlert(String Error) {
	AlertDialog.Builder alert = new AlertDialog.Builder(this);
	alert.setMessage(Error);
	alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			dialog.dismiss();
		}
	});
	alert.show();
}

//for hard button pressed
public boolean onKeyDown(int keyCode, KeyEvent event)
{
	// Consuming KEYCODE_BACK blocks the hardware back key, so the screen can only be left through
	// the back or profile buttons; other keys return false without calling super.
	if(keyCode==android.view.KeyEvent.KEYCODE_BACK)
	{
		return true;
	}
	return false;
}

// for view touch: touch up deselects the button, touch down runs its action
public boolean onTouch(View v, MotionEvent event)
{
	// A tap sends ACTION_DOWN, which breaks out to the second switch and runs the button's action
	// with the "select" image, then ACTION_UP, which restores the "deselect" image and returns.
	// Any other action, such as a move, returns false, and an unknown id reaching the second
	// switch also returns false.
	switch (event.getAction())
	{ 
		case MotionEvent.ACTION_DOWN: 
		{
			break; 
		} 
		case MotionEvent.ACTION_UP: 
		{
			switch (v.getId())
			{
			case R.id.GiveGiftOnChatBtn: 
			{ 
				gift_on_chat_btn.setBackgroundResource(R.drawable.give_gift_onchat_deselect);
				return true;
			} 
			case R.id.BlockUserOnChatBtn: 
			{ 
				block_user_btn.setBackgroundResource(R.drawable.block_user_deselect);
				return true;
			} 
			case R.id.ReportUserOnChatBtn: 
			{ 
				report_user_btn.setBackgroundResource(R.drawable.report_deselect);
				return true;
			} 
			default: 
				break; 
			}
			break; 
		} 
		default: 
			return false; 
	} 
	switch (v.getId())
	{
	case R.id.GiveGiftOnChatBtn: 
	{ 
	 
		gift_on_chat_btn.setBackgroundResource(R.drawable.give_gift_onchat_select);
		Intent gift_intent = new Intent(ChatActivity.this,GiftActivity.class); 
		// putExtras is called again after each put, so the intent ends up with user_id, uid and
		// flirt_name.
		Bundle gift_bundle= new Bundle(); 
		gift_bundle.putString("user_id",user_id); 
		gift_intent.putExtras(gift_bundle); 
		gift_bundle.putString("uid",uid); 
		gift_intent.putExtras(gift_bundle);
		gift_bundle.putString("flirt_name", flirt_name);
		gift_intent.putExtras(gift_bundle);
		startActivity(gift_intent);
		return true; 
		
	} 
	case R.id.BlockUserOnChatBtn:
	{ 
		//block_user dialog result
		block_user_btn.setBackgroundResource(R.drawable.block_user_select);
		AlertDialog.Builder block_alert= new AlertDialog.Builder(this);
		block_alert.setMessage("Do you really want to block this user??");
		block_alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				//spinner progress on backgroud thread
				new BlockUserProgress().execute("");
			}
		}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
			}
		});
		block_alert.show();
		
		return true; 
	}
	case R.id.ReportUserOnChatBtn: 
	{ 
		report_user_btn.setBackgroundResource(R.drawable.report_select);
		//code for alrt..for user report message
		AlertDialog.Builder alert= new AlertDialog.Builder(this);
		final EditText reportText= new EditText(this);
		reportText.setInputType(InputType.TYPE_CLASS_TEXT);
		alert.setView(reportText);
		alert.setMessage("Enter cause to report..");
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// A blank or whitespace-only cause only shows a toast; otherwise the untrimmed
				// text is built into the report_user_req XML, which ReportUserProgress reads from
				// that field.
				if(!(reportText.getText().toString().trim().equalsIgnoreCase("")))
				{
					InputXmlGenerator inputXmlGenerator = new InputXmlGenerator();
					report_user_req= inputXmlGenerator.createReportUserReqXml(user_id,uid,reportText.getText().toString());
					//spinner progress on backgroud thread
					new ReportUserProgress().execute("");
					
				}
				else
				{
					Toast.makeText(ChatActivity.this, "You haven't post any report message..", Toast.LENGTH_LONG).show();
				}
			}
		}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
			}
		});
		alert.show();
	
		return true;
	}
	default: 
		return false; 
	} 
	
}

//for user report
public class ReportUserProgress extends AsyncTask<String, Void, Void>
{
	MyProgressDialog dialog;
	private String report_resp= "";
	
	@Override
	protected void onPreExecute() 
	{
		dialog= new MyProgressDialog(ChatActivity.this,"Reporting.. Wait..");
		dialog.show();
	}
	
	@Override
	protected Void doInBackground(String... params)
	{
		/* object of the connection class with URl and requested xml as the parameters */
		conn = new Connection(Links.soap_url + "ws/index.php", report_user_req, "reportUser");
		conn.connect();
		report_resp= conn.getStringResponseData();
		System.out.println("report resp----"+report_resp);
		// An empty reply skips parsing; onPostExecute checks report_resp first and shows "Network
		// problem" in that case.
		if(!report_resp.equalsIgnoreCase(""))
		parseReportUserResponseData(conn.getResponseData());
		
	
		return null;
		
	}
	
	@Override
	protected void onPostExecute(Void result) {
		dialog.dismiss();
		if(conn.getTimeOutStatus().equalsIgnoreCase("true")) {
			ShowAlert("Operation Timed Out");
		}else {
			if(!report_resp.equalsIgnoreCase(""))
			{
				// No alert appears if the action is something other than "true" or "false".
				if (report_user_action.equalsIgnoreCase("true")) {
					ShowAlert("You have successfully report this flirt..");
				}else if (report_user_action.equalsIgnoreCase("false")) {
					ShowAlert(report_user_error);
				}
			}
			else
			{
				ShowAlert("Network problem");
			}
			
		}
	}
}//end of report user

//to parse the response data of report user
private void parseReportUserResponseData(byte[] respData)
{
	try {
		OutputXMLGenerator opXMLGen = new OutputXMLGenerator();

		Document doc = opXMLGen.getDocument(respData);
		RegistrationReqStatusInfo regReqStatusInfo = opXMLGen.getRegistrationReqStatusInfo(doc);

		// Boolean.parseBoolean treats only a case-insensitive "true" as success, so the error text
		// is read for any other action value.
		boolean isAction = Boolean.parseBoolean(regReqStatusInfo.getAction());

		report_user_action = regReqStatusInfo.getAction();
		System.out.println("report_user_action--"+report_user_action);
		if (!isAction) {
			report_user_error = regReqStatusInfo.getError();
		}
		 
	} catch (Exception e) {
		e.printStackTrace();
		// Any parse failure is reported as a plain failure with a network message, which
		// onPostExecute then shows.
		report_user_action = "false";
		report_user_error = "Network problem";
	}
}//end of parse method

//to parse the response data of showimage
private void parseShowImageResponseData(byte[] respData)
{
	// Decodes the Base64 image field into bytes and then into a Bitmap; on any exception bm stays
	// unchanged, and undecodable bytes make decodeByteArray return null.
	try {
		OutputXMLGenerator opXMLGen = new OutputXMLGenerator();

		Document doc = opXMLGen.getDocument(respData);
		try {
			ShowImageReqStatusInfo showImageReqStatusInfo = opXMLGen.getShowImageReqStatusInfo(doc);
			String show = showImageReqStatusInfo.getShowImg();
			System.out.println("show=="+show);
			byte[] show_byte= Base64.decode(show);
			System.out.println("show_byte=="+show_byte);

			 bm= BitmapFactory.decodeByteArray(show_byte,0,show_byte.length);
			System.out.println("bm----"+bm);
			
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	} catch (Exception e) {
		e.printStackTrace();
	}
}//end of parse method
/** below is inner class to post chat_text to server **/
public class ChatPostProgress extends AsyncTask<String, Void, Void>
{

	@Override
	protected Void doInBackground(String... params) {
		String chat_url;
		try {
			System.out.println("URLEncoder.encode(chat_text)--"+URLEncoder.encode(chat_text));
			// Only the message is URL-encoded, using the one-argument URLEncoder.encode and the
			// platform default charset; the ids are appended as they are. The reply is ignored,
			// and the message is not added to the screen here.
			chat_url = Links.soap_url+"w.php?m="+URLEncoder.encode(chat_text)+"&from="+user_id+"&to="+uid+"&platform=mobile";
			Connection c= new Connection();
			c.setURLStirng(chat_url);
			 c.Receiver("GET");
			 
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return null;
	}
}

public class ShowOldMsgProgress extends AsyncTask<String, Void, Void>
{

	private MyProgressDialog dialog;
	private String old_msg_resp;
	private Connection c;

	@Override
	protected void onPreExecute() {
	}
	@Override
	protected Void doInBackground(String... params) 
	{
		System.out.println("----do in back----");
		// The history cursor comes from the static Data.first_chat_id, not from this activity's
		// own first_chat_id field.
		String old_msg_url = Links.soap_url+"getconversation.php?" +
				"to="+uid +"&" +
				"from="+user_id+"&" +
				"last_conversation_id="+Data.first_chat_id+"&" +
				"platform=mobile&" +
				"chat=history";
		try {
			c= new Connection();
			c.setURLStirng(old_msg_url);
			old_msg_resp= c.Receiver("POST");
			System.out.println("old_msg resp----"+old_msg_resp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
				
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// The in-flight flag is cleared and the button re-enabled before the result is checked, so
		// after a timeout or an empty reply the user can tap again; an empty reply also leaves
		// isAlreadyOldLoaded false, so that tap fetches again.
		isClicked=false;
		show_older_msg_btn.setClickable(true);
		if (c.getTimeOutStatus().equalsIgnoreCase("true")) {
			ShowAlert("Operation Timed Out");
		} else {
			if(!old_msg_resp.equalsIgnoreCase(""))
			{
				show_older_msg_btn.setBackgroundResource(R.drawable.hide_older_msg);
				old_chat_linear.setVisibility(View.VISIBLE);
				showOldMsg(old_msg_resp);
			}
			else
			{
				Toast.makeText(ChatActivity.this, "You have no old chat message..", Toast.LENGTH_LONG).show();
			}
			
		}
	}

}

/** below is inner class for Blocking User **/
public class BlockUserProgress extends AsyncTask<String, Void, Void>
{

	/**
	 * Created when the task is constructed, which happens inside the dialog's click handler on the
	 * main thread.
	 */
	MyProgressDialog dialog= new MyProgressDialog(ChatActivity.this,"Blocking.. Wait..");
	String block_resp="";
	private Connection c;
	
	@Override
	protected void onPreExecute() {
		//spinner
		dialog.show();
	}
	
	@Override
	protected Void doInBackground(String... params)
	{
		String url= Links.soap_url+"phone.php?" +
				"req=blockUser&" +
				"blockerID="+user_id+"&" +
				"blockedID="+uid;
		c= new Connection();
		c.setURLStirng(url);
		try {
			block_resp=c.Receiver("POST");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		System.out.println("block_resp--"+block_resp);
		
		return null;
	}
	@Override
	protected void onPostExecute(Void result) {
		dialog.dismiss();
		if(c.getTimeOutStatus().equalsIgnoreCase("true"))
		{
			ShowAlert("Operation Timed Out");
		}
		else
		{
			// Only a body equal to "true", ignoring case, counts as success; anything else,
			// including the initial "" left by an exception, is shown as a network problem.
			if(block_resp.equalsIgnoreCase("true"))
			{
				ShowAlert("You have successfully blocked this flirt..");
			}
			else
			{
				ShowAlert("Network problem..");
			}
		}
		
	}
}
}//end of ChatActivity class
