/*
 * Polls the chat server every five seconds in the background for new conversation messages and
 * draws them into the chat layout that Data shares. onCreate reads the two ids and the in-chat
 * flag from preferences, starts a one-off fetch of the profile image when in chat, and schedules
 * Task on a Timer; onDestroy cancels that Timer. Task runs on the timer thread, parses each
 * response and groups messages from the same sender that arrive in a row. Each group goes to the
 * main thread through handler as one inflated block. The image fetch and Task share bm and
 * view_vec, so "me" blocks drawn before the image arrives get the image once it does.
 */
package com.mob.app.tools;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mob.app.Base64;
import com.mob.app.R;
import com.mob.app.storage.ShowImageReqStatusInfo;
import com.mob.app.util.StaticObjectClass;
import com.mob.app.web.Connection;
import com.mob.app.web.Data;
import com.mob.app.web.OutputXMLGenerator;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.w3c.dom.Document;


public class TimerService extends Service 
{
	/**
	 * Runs Task on its own background thread, so Task must never touch views directly.
	 */
	public Timer timer;
	Intent intent;
	/**
	 * Created when the service is constructed, which is on the main thread, so runnables posted
	 * here may change views.
	 */
	Handler handler=new Handler();
	
	String last_conversation_id="";
	/**
	 * Sent as the "to" party of each poll.
	 */
	String uid="";
	/**
	 * Sent as the "from" party of each poll and used for the profile-image request.
	 */
	String user_id="";
	/**
	 * Raw text of the most recent poll response, overwritten on every run.
	 */
	public static String resp;
	String first_chat_id="";
	/**
	 * Id of the newest message seen so far; each poll sends it so the server returns only later
	 * messages.
	 */
	String last_chat_id="";
	String last_chat_text_type="";
		
	/**
	 * Shared static flag; when false, polls still run but their messages are not rendered.
	 */
	public static boolean isInChat=false;
	/**
	 * Handshake between the timer thread and the main thread: a posted flush runnable sets it to
	 * true once its block is drawn, and the waiting timer thread then sets it back to false.
	 */
	volatile boolean isAwake;
	//It is for ME element in chat conversation 
	String chatMeText="";
	
	//to know what among ME and LIST came first	
	private boolean isMeList;
	/**
	 * These two flags stay set across polls, so a run of messages from one sender can continue
	 * into the next response before it is flushed.
	 */
	private boolean isFlirtList;
	
	String chat_count="";
	
	//It is for FLIRT (user sent ) element in chat conversation
	String chatUserText="";
	
	String chat_name_str;
   
	public static Context context;
	
	/**
	 * Holds "me" message strings of the form text, "^~^", time, until a sender change or the end
	 * of a poll flushes them as one block.
	 */
	Vector chat_me_text_vector=new Vector();
	/**
	 * Same as the vector above, but for messages from the other party.
	 */
	Vector chat_user_text_vector=new Vector();
	Vector vec=new Vector();
	/**
	 * Collects inflated "me" blocks drawn while bm was still null, so ProfImageProgress can add
	 * the image to them later.
	 */
	Vector view_vec=new Vector();
	/**
	 * Stores only the type of the line being parsed; each put replaces the previous value.
	 */
	HashMap hm = new HashMap();
	
	String chat_text_type;
	String chat_text;
	int chat_me_array_index=0;
	int chat_user_array_index=0;
	/**
	 * Makes first_chat_id be worked out only from the first poll that returns messages.
	 */
	boolean isFirst=true;
	
	String flirt_name;
	/**
	 * Profile image decoded by parseShowImageResponseData; it stays null until that succeeds.
	 */
	private Bitmap bm;
	Bitmap bitmap;
	public TextView chatNum,chatNumOnMyProf;
	public LinearLayout current_chat_linear;
	String image;
	
	@Override
	public void onStart(Intent intent, int startId) 
	{
		super.onStart(intent, startId);
		
	}

	@Override
	public void onCreate() 
	{
		super.onCreate();
		Log.i("onCreate Service", "onStart Service....");
		
		// Static so the runnables can build TextViews from it; onBind sets it again.
		context=TimerService.this;
		// Each value is read from its own preference file named after the key, with an empty
		// string or false as the default.
		uid=getSharedPreferences("uid", MODE_PRIVATE).getString("uid","");
		user_id=getSharedPreferences("user_id", MODE_PRIVATE).getString("user_id","");
		isInChat=getSharedPreferences("isInChat",MODE_PRIVATE).getBoolean("isInChat",false);
		
		if(isInChat){
			
			// Starts the image fetch before the timer, so it often finishes before the first "me"
			// block is drawn.
			new ProfImageProgress().execute("");
		}
		chatNum=Data.chatNum;
		isFirst=true;
		if(isInChat){
			// These are captured only when in chat; otherwise current_chat_linear stays null.
			bitmap=Data.userBitmap;
			current_chat_linear=Data.current_chat_linear;
		}
		timer = new Timer();
		// First poll after one second, then one every five seconds measured from the start of the
		// previous run.
		timer.schedule(new Task(), 1000, 5000);
	}

    /**
     * Fetches the profile image for user_id off the main thread, then adds it to any "me" blocks
     * that were drawn without it.
     */
    public class ProfImageProgress extends AsyncTask<String, Void, Void> {
		
		
		@Override
		protected void onPreExecute(){
					
		}
		@Override
		protected Void doInBackground(String... param) 
		{
			// The uid comes from the user_id field, so this image is the one placed next to the
			// "me" messages.
			String Url=Links.soap_url + "phone.php?" + "req=" + "imageShow" + "&"
			+ "uid=" + user_id;
			
			try 
			{
				Connection c=new Connection();
				c.setURLStirng(Url);
				// On any exception, such as a network error, the stack trace is printed and bm is
				// left unchanged.
				String resp_show=c.Receiver("POST");
				System.out.println("resp show=="+resp_show);
				
				parseShowImageResponseData(resp_show.getBytes());
				
			}catch (Exception e) {
				
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void param){
	
			// Runs on the main thread after doInBackground. view_vec is not cleared here, so
			// blocks queued earlier get the image again the next time this runs.
			int count=view_vec.size();
			System.out.println("view_vec.size()--"+count);
			if(count!=0){
			for(int i=0;i<count;i++){
				LinearLayout v=(LinearLayout)view_vec.elementAt(i);
				ImageView img = (ImageView) v
				.findViewById(R.id.ChatMeImageView);
				
				ProgressBar pb = (ProgressBar) v
				.findViewById(R.id.ChatMeImgProgressBar);
				// If parsing failed and bm is still null, this gives the queued blocks an empty
				// drawable.
				img.setBackgroundDrawable(new BitmapDrawable(bm));
				pb.setVisibility(View.INVISIBLE);
								
		       }
			}
		}
    }
	
    /**
     * Turns the XML response into a document, takes the Base64 image field, decodes it and stores
     * the bitmap in bm; failures are printed, not rethrown.
     */
    private void parseShowImageResponseData(byte[] respBytes) {
		try {
			OutputXMLGenerator opXMLGen = new OutputXMLGenerator();
			Document doc = opXMLGen.getDocument(respBytes);
			try {
				ShowImageReqStatusInfo showImageReqStatusInfo = opXMLGen.getShowImageReqStatusInfo(doc);
				String show=showImageReqStatusInfo.getShowImg();
				System.out.println("show=="+show);
				
				byte[] show_byte=Base64.decode(show);
				System.out.println("show_byte=="+show_byte);
				
				// BitmapFactory returns null for bytes it cannot decode, which leaves the
				// null-image path in use.
				bm=BitmapFactory.decodeByteArray(show_byte, 0, show_byte.length);
				System.out.println("bm----"+bm);
				
				
			}catch (Exception e2) {
				e2.printStackTrace();
			}
			
		}catch (Exception e1) {
			e1.printStackTrace();
		}		
	}
    
	/**
	 * Timer task that periodically fetches new chat messages
	 * and adds them to the current chat view.
	 */
	public class Task extends TimerTask 
	{
		/**
		 * Runs one poll: fetch, split the response, update last_chat_id, then render new messages
		 * grouped by sender. The whole body sits inside one catch, so a bad response only skips
		 * this cycle.
		 */
		public void run() 
		{
			
			Log.i("onCreate Service", "onStart Service....");
		
			System.out.println("last_chat_id--"+last_chat_id);
			// The chat parameter passes isInChat to the server as the text "true" or "false".
			String conversationUrl=Links.soap_url + "getconversation.php?" 
			+ "to=" + uid + "&" + "from=" +user_id
			+ "&" + "last_conversation_id=" + last_chat_id + "&" + "platform=" + "mobile" + "&" + "chat=" + isInChat ;

			Connection c=null;
			
				try
				{
				
				
						c=new Connection();
						c.setURLStirng(conversationUrl);
						
						resp=c.Receiver("POST");
						
						System.out.println("resp----"+resp);
					    // The first field is a message count; everything after the first delimiter
					    // holds the message payload.
					    String[] resp_str=StaticObjectClass.split(resp, "&^%$");
						  
						 chat_count=resp_str[0];
						 
						 if(!chat_count.equalsIgnoreCase("")){
						 
						   if(chat_count.equalsIgnoreCase("0")){
							  
							   
							  
						   }
					   }
						
					   String temp;
					   // A response of one character or less is treated as having no payload.
					   if(resp.length()>1){
						   
					   
						 temp=resp_str[1];
					   }
					   else{
						   
						   temp="";
					   }
					    
						if(isInChat){
							
							
							if(!resp.equalsIgnoreCase("")){
								
							// The payload splits into the newest message id, then the message
							// lines joined by newlines.
							String[] resp1=StaticObjectClass.split(temp,"`~^#");
									
							// Storing this id here makes the next poll ask only for messages after
							// it.
							last_chat_id=resp1[0];
							System.out.println("first_chat_id--"+first_chat_id);
							System.out.println("last_chat_id--"+last_chat_id);
									
									
							System.out.println("first_chat_id"+resp1[0]);					
									
							System.out.println("resp1[1]--"+resp1[1]);
							//It gives the all texts of given UID for given USER_ID
							if(!resp1[1].equalsIgnoreCase("")){
							
											
								vec=new Vector();
								String s=resp1[1];
								// Each line has the form type, ": ", text, "^~^", time.
								String[] s1=StaticObjectClass.split(s,"\n");
							
								int length=s1.length;
								
								
								 if(isFirst){
									 
									 // Assumes the ids in a batch run one after another, e.g. a
									 // newest id of 42 with 3 lines gives a first id of 40; this
									 // value is shared through Data.
									 first_chat_id=String.valueOf(Integer.parseInt(resp1[0])-(length-1));
									 System.out.println("first_chat_id in timerService--"+first_chat_id);
									 
									 Data.first_chat_id=first_chat_id;
									 isFirst=false;
								 }
								 
								
								for (int i=0;i<length;i++){
								
									vec.add(s1[i]);
									
									
								}
							
								int vec_size=vec.size();
							
								for (int i=0;i<vec_size;i++){
								
								String chat=vec.elementAt(i).toString();
								
								
								// Only the part before the first ": " is used as the type.
								String[] sa=StaticObjectClass.split(chat,": ");
								
								chat_text_type=sa[0];
								// Taken from the first ": " onward, so message text that itself
								// contains ": " stays whole.
								chat_text=chat.substring(chat.indexOf(": ")+2);
								
								hm.put("chat_text_type",chat_text_type);
			
								// Any type other than "me" counts as the other party. Example run
								// me, me, other, me: A and B pile up; the "other" line flushes [A,
								// B]; the last "me" flushes [C]; D is flushed after the loop.
								if(hm.get("chat_text_type".trim()).equals("me")){
									
									chat_me_text_vector.add(chat_text);
											
									isMeList=true;
									
									// A "me" line after messages from the other party closes that
									// party's group, which is drawn before this message's group
									// can grow.
									if(isFlirtList){
										
										isFlirtList=false;
										
										// Builds one block for the other party from the collected
										// texts, shows the time of the last one, then empties the
										// vector.
										Runnable r=new Runnable(){
	
											public void run(){
												
												
												System.out.println("chat_user_text_vector.size()----"+chat_user_text_vector.size());
												if(chat_user_text_vector.size()!=0){
												LayoutInflater li = (LayoutInflater)TimerService.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
												
												View v=li.inflate(R.layout.chat_user_list_item, null);
															
												current_chat_linear.addView(v);
		
												ImageView	img = (ImageView) v
												.findViewById(R.id.ChatFlirtImageView); 
												
												ProgressBar pb = (ProgressBar) v
												.findViewById(R.id.ChatFlirtImgProgressBar);
												
												// Blocks for the other party use the shared
												// Data.userBitmap, not bm.
												img.setImageBitmap(Data.userBitmap);
												
												pb.setVisibility(View.INVISIBLE);
												  
												  
									LinearLayout chat_user_linear=(LinearLayout)v.findViewById(R.id.ChatUserLinearLayout);
												  
												TextView time_view=(TextView)v.findViewById(R.id.ChatFlirtTimeTextView);
												  
												int size=chat_user_text_vector.size();
												String text[] = new String[size];
												String time="";
																	
												for(int i=0;i<size;i++){
																	
												text[i]=chat_user_text_vector.elementAt(i).toString();
																	
												System.out.println("text["+i+"]"+text[i]);
																	
												String[] chat_text=StaticObjectClass.split(text[i],"^~^");
																	
												String chatUserText=chat_text[0];
																	
												System.out.println("chatUserText----"+chatUserText);
																	
												// Overwritten on each pass, so the block shows the
												// time of its last message.
												time=chat_text[1];
																	
												System.out.println("time----"+time);
																	
									   	
												TextView text_view=new TextView(TimerService.context);
												text_view.setTextColor(Color.BLACK);
												text_view.setTextSize(11);
												text_view.setPadding(5, 2, 5, 2);
												chat_user_linear.addView(text_view);
															
												text_view.setText(chatUserText);
															
											
												}
									
												time_view.setTextSize(11);
												time_view.setText(time);
												chat_user_text_vector.removeAllElements();
												
												// Set only after the vector is emptied, so the timer
												// thread never adds to a group that is still being
												// drawn.
												isAwake=true;
												
												}
												
											}
										
										};
								    	
										// The timer thread checks every 100 ms until the main
										// thread has drawn the block; this keeps blocks in message
										// order and keeps the vector from being changed during the
										// draw.
										handler.post(r);
								    	
										// wait until the UI thread has added the block
								    	while(isAwake==false){
								    		
								    		Thread.sleep(100);
								    		
								    	}
								    	
								    	// Resetting the flag gets it ready for the next handshake.
								    	isAwake=false;
	
								    }
									
								}
								
								else{
									  
									chat_user_text_vector.add(chat_text);
									  
									isFlirtList=true;
									
									// The same switch in the other direction: a message from the
									// other party closes any open "me" group.
									if(isMeList){
										
										isMeList=false;
								  
										Runnable r=new Runnable(){
	
											public void run(){
												
												System.out.println("chat_me_text_vector.size()----"+chat_me_text_vector.size());
												
												if(chat_me_text_vector.size()!=0){
												
												LayoutInflater li = (LayoutInflater)TimerService.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
												
												View v=li.inflate(R.layout.chat_me_list_item, null);
																
												current_chat_linear.addView(v);
													
												LinearLayout chat_me_linear=(LinearLayout)v.findViewById(R.id.ChatMeLinearLayout);
													
												TextView time_view=(TextView)v.findViewById(R.id.ChatMeTimeTextView);
													
												ImageView img = (ImageView) v
												.findViewById(R.id.ChatMeImageView);
												
												ProgressBar pb = (ProgressBar) v
												.findViewById(R.id.ChatMeImgProgressBar);
												
												System.out.println("bm***---"+String.valueOf(bm));
												
												// Without a loaded image the progress bar stays
												// visible, and the view is queued for
												// ProfImageProgress.
												if(bm!=null){
												
												img.setBackgroundDrawable(new BitmapDrawable(bm));
												
												pb.setVisibility(View.INVISIBLE);
												}
												else{
													
													view_vec.add(v);
													
												}
												
												int size=chat_me_text_vector.size();
												String text[] = new String[size];
												String time="";
																	
												for(int i=0;i<size;i++){
										 	
													text[i]=chat_me_text_vector.elementAt(i).toString();
																	
													System.out.println("text["+i+"]"+text[i]);
																	
													String[] chat_text=StaticObjectClass.split(text[i],"^~^");
																	
													String chatMeText=chat_text[0];
																	
													System.out.println("chatMeText----"+chatMeText);
																	
													time=chat_text[1];
																	
													System.out.println("time----"+time);
													
													
													TextView text_view=new TextView(TimerService.context);
													text_view.setTextColor(Color.BLACK);
													text_view.setTextSize(11);
													text_view.setPadding(5, 5, 5, 5);
													chat_me_linear.addView(text_view);
																
													text_view.setText(chatMeText);
																
											
												}
									
												time_view.setTextSize(11);
												time_view.setText(time);
												chat_me_text_vector.removeAllElements();
												
												// Releases the timer thread waiting below, after the
												// vector has been emptied.
												isAwake=true;
												
												}
												
											}
										
										};
								    	
										handler.post(r);
								    	
								    	while(isAwake==false){
								    		
								    		Thread.sleep(100);
								    		
								    	}
								    	
								    	isAwake=false;
								    	
									}

								}			
					       }  
							
							System.out.println("isMeList--"+isMeList);
							System.out.println("isFlirtList--"+isFlirtList);
						
					      // After the loop at most one flag is set, since each line clears the
					      // opposite one. That group's final run is flushed without waiting, so
					      // the next poll may start before it is drawn.
					      if(isMeList){
							
							isMeList=false;
							  
							Runnable r=new Runnable(){
	
								public void run(){
							
									System.out.println("chat_me_text_vector.size()****----"+chat_me_text_vector.size());
									if(chat_me_text_vector.size()!=0){
									
									LayoutInflater li = (LayoutInflater)TimerService.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
								
									View v=li.inflate(R.layout.chat_me_list_item, null);
										
									current_chat_linear.addView(v);
										
									LinearLayout chat_me_linear=(LinearLayout)v.findViewById(R.id.ChatMeLinearLayout);
										
									TextView time_view=(TextView)v.findViewById(R.id.ChatMeTimeTextView);
									
									ImageView img = (ImageView) v
									.findViewById(R.id.ChatMeImageView);
									ProgressBar pb = (ProgressBar) v
									.findViewById(R.id.ChatMeImgProgressBar);
									
									System.out.println("bm***---"+String.valueOf(bm));
									
									if(bm!=null){
										
									img.setBackgroundDrawable(new BitmapDrawable(bm));
									
									pb.setVisibility(View.INVISIBLE);
									}
									else{
										
										view_vec.add(v);
										
									}
									
									int size=chat_me_text_vector.size();
									String text[] = new String[size];
									String time="";
															
									for(int i=0;i<size;i++){
								 	
										text[i]=chat_me_text_vector.elementAt(i).toString();
															
										System.out.println("text["+i+"]"+text[i]);
															
										String[] chat_text=StaticObjectClass.split(text[i],"^~^");
															
										String chatMeText=chat_text[0];
															
										System.out.println("chatMeText----"+chatMeText);
															
										time=chat_text[1];
															
										System.out.println("time----"+time);
									
										   	
										TextView text_view=new TextView(TimerService.context);
										text_view.setTextColor(Color.BLACK);
										text_view.setTextSize(11);
										text_view.setPadding(5, 5, 5, 5);
										chat_me_linear.addView(text_view);
														
										text_view.setText(chatMeText);
														
									
									}
								
									time_view.setTextSize(11);
									time_view.setText(time);
									chat_me_text_vector.removeAllElements();
									
									}
									
								}
									
							};
							
							handler.post(r);
							
						}
					  
						else if(isFlirtList){
							
							// Flushes a final run from the other party, the same way as the "me"
							// flush above.
							isFlirtList=false;
							
							Runnable r=new Runnable(){
	
								public void run(){
								
									
									System.out.println("chat_user_text_vector.size()****----"+chat_user_text_vector.size());
									if(chat_user_text_vector.size()!=0){
									LayoutInflater li = (LayoutInflater)TimerService.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
										
									View v=li.inflate(R.layout.chat_user_list_item, null);
									  	          	
									current_chat_linear.addView(v);
		
									ImageView	img = (ImageView) v
									.findViewById(R.id.ChatFlirtImageView); 
										
									ProgressBar pb = (ProgressBar) v
									.findViewById(R.id.ChatFlirtImgProgressBar);
									
									img.setImageBitmap(Data.userBitmap);
									
									pb.setVisibility(View.INVISIBLE);
									 
									LinearLayout chat_user_linear=(LinearLayout)v.findViewById(R.id.ChatUserLinearLayout);
									  
									TextView time_view=(TextView)v.findViewById(R.id.ChatFlirtTimeTextView);
									  
									int size=chat_user_text_vector.size();
									String text[] = new String[size];
									String time="";
																	
									for(int i=0;i<size;i++){
																	
										text[i]=chat_user_text_vector.elementAt(i).toString();
																		
										System.out.println("text["+i+"]"+text[i]);
																		
										String[] chat_text=StaticObjectClass.split(text[i],"^~^");
																	
										String chatUserText=chat_text[0];
																		
										System.out.println("chatUserText----"+chatUserText);
																		
										time=chat_text[1];
																		
										System.out.println("time----"+time);
																		
										   	
										TextView text_view=new TextView(TimerService.context);
										text_view.setTextColor(Color.BLACK);
										text_view.setTextSize(11);
										text_view.setPadding(5, 5, 5, 5);
										chat_user_linear.addView(text_view);
																
										text_view.setText(chatUserText);
																
										}
									
										time_view.setTextSize(11);
										time_view.setText(time);
										chat_user_text_vector.removeAllElements();
									}
										
									}
								
							};
							
							handler.post(r);
														
						   }
							
						}
						else{
							
							System.out.println("----no chat msg----");
							
						}
							
							}
							
						}
				
			}catch (Exception e) {
				e.printStackTrace();
			}
				
	    }
	
	
	}
	
	/**
	 * Only prints the "DATA" extra of any broadcast it receives.
	 */
	public BroadcastReceiver mBroadcatReceiver = new BroadcastReceiver() 
	{		
		public void onReceive(Context context, Intent intent) {
			
	// intent.getExtras() is called without a null check.
	String data = intent.getExtras().getString("DATA");
			
			System.out.println("data----"+data);
			
			
			
		}
		
	};
		
	@Override
	public IBinder onBind(Intent intent) 
	{
		// Ids from the binding intent replace those read from preferences, so later polls use
		// them.
		Log.i("onBind Service", "onBind Service....");
		context=TimerService.this;
		this.intent = intent;
		Bundle bd =intent.getExtras();
		uid=bd.getString("uid");
		user_id=bd.getString("user_id");
		System.out.println("uid in onCreate=="+uid);
		System.out.println("user_id in onCreate=="+user_id);
		
		// Returning null gives binding clients no interface to call.
		return null;
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		Log.i("onDestroy Service", "onDestroy Service....");
		// Stops future polls; under Timer.cancel, a run already in progress still finishes.
		timer.cancel();
	}
	
	
}
