/*
 * Shows a user's feed of posted messages and comments fetched from a web service, and lets the
 * user post a new message or comment on a listed one. onCreate starts two background tasks.
 * MessageProgress fetches the feed and hands the text to parseMsgResponseData, which appends
 * Messages and Comments objects to the shared Vector v and posts the adapter creation to the UI
 * thread; ProfImageProgress decodes a profile bitmap into bm. MessageListAdapter draws each row by
 * its type, fetching comment images through AsyncImageLoader. After a successful post,
 * CommentProgress and MessagePostProgress clear v and run MessageProgress again, and the Back
 * button cancels any running task before finishing.
 */
package com.mob.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.mob.app.storage.Comments;
import com.mob.app.storage.Messages;
import com.mob.app.storage.ShowImageReqStatusInfo;
import com.mob.app.tools.Links;
import com.mob.app.web.Connection;
import com.mob.app.web.OutputXMLGenerator;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Document;

/**
 * Handles clicks for the Back and submit buttons itself; its fields hold state shared between the
 * UI thread and the background tasks, such as response strings, the progress dialog and the parsed
 * rows.
 */
public class MessageActivity extends Activity implements View.OnClickListener,View.OnTouchListener
{
  private ViewFlipper flipper;
  private Button back;
  private ListView messageList;
  MessageListAdapter messageListAdapter;
  private Button msg_post_btn;
  private EditText message_post_text;
  String user_id="";
  String msg="";
  String msg_post_resp="";
  String comment_resp="";
  String msg_resp="";
  private TextView blant_text;
  /**
   * Position of a row that getView returns without rebinding; -1 means no such row, so every row
   * is rebound.
   */
  int setPos=-1;
  Vector vector=new Vector();
  Vector vec=new Vector();
  Vector comment_vec=new Vector();
  /**
   * Parsed rows, Messages and Comments objects in response order, appended by parseMessages and
   * parseComments on a background thread and copied into each new adapter; it must be cleared
   * before each reload or the old rows would repeat.
   */
  Vector v=new Vector();
  /**
   * Created with the activity on the main thread, so runnables posted from background parsing run
   * on the UI thread, where views may be changed.
   */
  Handler handler=new Handler();
  public Vector msg_view_vec=new Vector();
  public Vector msg_pb_vec=new Vector();
  private AsyncTask<String, Void, Void> messageProgress,profImageProgress,messagePostProgress;
  protected AsyncTask<String, Void, Void> commentProgress;
  /**
   * Shared progress dialog; each task's onPreExecute or its caller may replace it, and
   * onPostExecute dismisses whichever instance is current at that moment.
   */
  MyProgressDialog dialog;
  Connection conn;
  Context context;
  /**
   * Set by a comment row's click listener just before ShowCommentAlert, which reads them to build
   * the comment post URL.
   */
  public String comment_id,comment_img_id;
  
  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
      super.onCreate(savedInstanceState);
      this.requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.message_list_page);
      
      context=this;
      
      // The launching intent must carry extras with a user_id string; without extras getExtras
      // returns null and the next line throws.
      Bundle extras = getIntent().getExtras();
	  user_id = extras.getString("user_id");
	  System.out.println("user_id=="+user_id);
  	  
  	 flipper=(ViewFlipper)findViewById(R.id.MessageViewFlipper);
  	  
     back=(Button)findViewById(R.id.BackOnMsgListBtn);
     back.setOnClickListener(this);
     
     msg_post_btn=(Button)findViewById(R.id.MessageSubmitBtn);
     msg_post_btn.setOnClickListener(this);
     
     message_post_text=(EditText)findViewById(R.id.MessagePostEditText);
     
     blant_text=(TextView)findViewById(R.id.BlankMsgTextView);
     
     messageList=(ListView)findViewById(R.id.MessageListView);
     
     // The dialog must exist before MessageProgress runs, because execute calls onPreExecute at
     // once on this thread and that shows this dialog.
     dialog = new MyProgressDialog(this,"Fetching data.. Wait..");
     messageProgress=new MessageProgress().execute("");
     
     // Message rows drawn before this task sets bm show gender icons instead of the profile
     // bitmap.
     profImageProgress=new ProfImageProgress().execute("");
  }

@Override
public void onClick(View v) {
	switch(v.getId())
	{
	case R.id.BackOnMsgListBtn:
		
		// Each running task is cancelled before finishing; a cancelled AsyncTask skips
		// onPostExecute, so no dialog or alert is raised for an activity that has gone.
		if(messageProgress!=null)
		{
			if(messageProgress.getStatus()==AsyncTask.Status.RUNNING)
			{
				messageProgress.cancel(true);
			}
		}
		
		if(profImageProgress!=null)
		{
			if(profImageProgress.getStatus()==AsyncTask.Status.RUNNING)
			{
				profImageProgress.cancel(true);
			}
		}
		
		if(commentProgress!=null)
		{
			if(commentProgress.getStatus()==AsyncTask.Status.RUNNING)
			{
				commentProgress.cancel(true);
			}
		}
		
		if(messagePostProgress!=null)
		{
			if(messagePostProgress.getStatus()==AsyncTask.Status.RUNNING)
			{
				messagePostProgress.cancel(true);
			}
		}
		finish();
	break;
	
	case R.id.MessageSubmitBtn:
		
		msg=this.message_post_text.getText().toString();
		System.out.println(msg);
		// Whitespace-only input counts as empty: for "  " the trim gives "", so a toast is shown
		// and nothing is sent.
		if(!msg.trim().equalsIgnoreCase(""))
		{
			message_post_text.setText("");
			// Child 1 of the flipper is the page that showNext reveals when no messages are found;
			// going back to the list page first lets the reloaded list be seen.
			if(flipper.getDisplayedChild()==1)
	 		{
	 			flipper.showPrevious();
	 		}
			
			// msg is read later by doInBackground, so it still holds the text captured above even
			// though the input field has been cleared.
			messagePostProgress=new MessagePostProgress().execute("");
		}
		else
		{
			Toast.makeText(MessageActivity.this, "You haven't enter any message..", Toast.LENGTH_LONG).show();
		}
		
	break;
	}
}

   /**
    * Renders rows from its own Vector copy; the Object array given to super only sets how many
    * rows ArrayAdapter reports.
    */
   private class MessageListAdapter extends ArrayAdapter<Object>
   {
      Object[] message;
      Vector vector;
      Vector comment;
      ListView listView;
      /**
       * One loader per adapter, so its image cache lasts until the next reload creates a new
       * adapter.
       */
      AsyncImageLoader asyncImageLoader;
      public MessageListAdapter(Context context,int textViewResourceId,Object[] message,ListView messageList, Vector vector)
    	{
        super(context,textViewResourceId,message);
        this.message=message;
        listView=messageList;
        this.vector=vector;
        asyncImageLoader = new AsyncImageLoader();
        System.out.println("MessageListAdapter");
      }
      
      ViewMessageCache viewMessageCache;
      ViewCommentCache viewCommentCache;
    
     @Override
     public View getView(int position, View convertView, ViewGroup parent) 
	 {
           
	      View v=convertView;
	     
		  if(v==null)
		  {	  
	         LayoutInflater li=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	         v=li.inflate(R.layout.message_list_item,null);
		  }
		  
		 if(setPos == position && setPos != -1)
	      {
			 // the row at setPos is returned as it is
	      }
	     else
	     {
	        
	         Activity activity = (Activity)getContext();
	         // Rows come from the copied Vector by position; the array given to the constructor is
	         // not read here.
	         Object obj = vector.elementAt(position);
	         
	         System.out.println("obj-- "+obj);
	         if(obj instanceof Messages) 
	         {
	        	 // Both branches below inflate a fresh message layout, so a recycled view built
	        	 // from the comment layout is never reused for a message row, and the cache is
	        	 // rebuilt to match the new view.
	        	 viewMessageCache = new ViewMessageCache(v);
	        	 if(v==null)
		         {
	            	 LayoutInflater inflater = activity.getLayoutInflater();
	         	     v = inflater.inflate(R.layout.message_list_item,null);
	         	     viewMessageCache = new ViewMessageCache(v);
	   	         	 v.setTag(viewMessageCache);
		         }	
	        	 else
	        	 {
	        		 LayoutInflater inflater = activity.getLayoutInflater();
	        		 v = inflater.inflate(R.layout.message_list_item,null);
	        		 viewMessageCache = new ViewMessageCache(v);
	   	        	 v.setTag(viewMessageCache);
	        	 }
	        	 
	        	 TextView message_name=viewMessageCache.getTextView1();
	        	 message_name.setText(((Messages)obj).message_name);
	        	 TextView message_gender=viewMessageCache.getTextView2();
	        	 message_gender.setText(((Messages)obj).message_gender);
	        	 String sex=((Messages)obj).message_gender;
	        	 TextView message_age=viewMessageCache.getTextView3();
	        	 message_age.setText(((Messages)obj).message_age);
	        	 TextView message_text=viewMessageCache.getTextView4();
	        	 message_text.setText(((Messages)obj).message_text);
	        	 TextView message_time=viewMessageCache.getTextView5();
	        	 message_time.setText(((Messages)obj).message_time);
	        	 
	        	 ImageView imageView = viewMessageCache.getImage();
	        	 ProgressBar pb=viewMessageCache.getProgressBar();
	        	 
	        	 // bm is the profile bitmap decoded by ProfImageProgress; when set it is used on
	        	 // every message row, otherwise the icon is picked from the gender text.
	        	 if(bm!=null)
	        	 {
	        		 imageView.setBackgroundDrawable(new BitmapDrawable(bm));
	        		 pb.setVisibility(View.INVISIBLE);
	        	 }
	        	 else
	        	 {
		        	 // Compared without case, so "Male" or "MALE" gives the male icon; any other
		        	 // value, such as "m" or "", gives the female icon.
		        	 if(sex.equalsIgnoreCase("male"))
		  	    	{
		  	    		imageView.setBackgroundResource(R.drawable.male_icon);
		  	    	}
		  	    	else
		  	    	{
		  	    		imageView.setBackgroundResource(R.drawable.female_icon);
		  	    	}
	        	 }
	         }
	         if(obj instanceof Comments) 
	         {
	        	 // As with messages, a new comment layout is always inflated so the row has the
	        	 // views the comment cache looks up.
	        	 viewCommentCache = new ViewCommentCache(v);
	        	 if(v==null)
		         {
	            	 LayoutInflater inflater = activity.getLayoutInflater();
	         	     v = inflater.inflate(R.layout.comment_list_item,null);
	         	     viewCommentCache = new ViewCommentCache(v);
	   	         	 v.setTag(viewCommentCache);
		         }	
	        	 else
	        	 {
	        		 LayoutInflater inflater = activity.getLayoutInflater();
	        		 v = inflater.inflate(R.layout.comment_list_item,null);
	        		 viewCommentCache = new ViewCommentCache(v);
	   	        	 v.setTag(viewCommentCache);
	        	 }
	        	 
	        	 TextView comment_by_name=viewCommentCache.getTextView1();
	        	 comment_by_name.setText(((Comments)obj).comment_by_name);
	        	 TextView comment_by_gender=viewCommentCache.getTextView2();
	        	 comment_by_gender.setText(((Comments)obj).comment_by_gender);
	        	 TextView comment_by_age=viewCommentCache.getTextView3();
	        	 comment_by_age.setText(((Comments)obj).comment_by_age);
	        	 TextView comment_on_name=viewCommentCache.getTextView4();
	        	 comment_on_name.setText(((Comments)obj).comment_on_name);
	        	 TextView comment_on_gender=viewCommentCache.getTextView5();
	        	 comment_on_gender.setText(((Comments)obj).comment_on_gender);
	        	 String sex=((Comments)obj).comment_by_gender;
	        	 TextView comment_on_age=viewCommentCache.getTextView6();
	        	 comment_on_age.setText(((Comments)obj).comment_on_age);
	        	 TextView comment_text=viewCommentCache.getTextView7();
	        	 comment_text.setText(((Comments)obj).comment_text);
	        	 TextView comment_time=viewCommentCache.getTextView8();
	        	 comment_time.setText(((Comments)obj).comment_time);
	        	 
	        	 String image=((Comments)obj).comment_image;
	        	 ImageView imageView=viewCommentCache.getImage2();
        		 // Tagging the view with its URL lets the callback find it later; if the row has
        		 // been rebound to another URL meanwhile, findViewWithTag returns null and the
        		 // late image is dropped.
        		 imageView.setTag(image);
        		 // Returns the drawable at once when it is still cached, otherwise null while a
        		 // thread fetches it and the callback sets it later on this thread.
        		 Drawable cachedImage = asyncImageLoader.loadDrawable(image, new ImageCallback() {
                     public void imageLoaded(Drawable imageDrawable, String image) {
                         ImageView imageViewByTag = (ImageView) listView.findViewWithTag(image);
                         
                         if (imageViewByTag != null) {
                             imageViewByTag.setImageDrawable(imageDrawable);
                         }
                     }
        		 });
        		 
        		 imageView.setImageDrawable(cachedImage);
        		 imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        		 // The progress bar is hidden here only when the image was already cached.
        		 if(cachedImage!=null)
	        	 {
        			 ProgressBar pb=viewCommentCache.getProgressBar2();
        			 pb.setVisibility(View.INVISIBLE);
	        	 }
	        		 
	        	 
	        	 String comment_by_prof_image=((Comments)obj).comment_by_prof_img;
	        	 ImageView imageView2=viewCommentCache.getImage1();
        		 imageView2.setTag(comment_by_prof_image);
        		 Drawable cachedImage1 = asyncImageLoader.loadDrawable(comment_by_prof_image, new ImageCallback() {
                     public void imageLoaded(Drawable imageDrawable, String comment_by_prof_image) {
                         ImageView imageViewByTag = (ImageView) listView.findViewWithTag(comment_by_prof_image);
                         
                         if (imageViewByTag != null) {
                             imageViewByTag.setImageDrawable(imageDrawable);
                         }
                     }
        		 });
        		 
        		 imageView2.setImageDrawable(cachedImage1);
        		 imageView2.setScaleType(ImageView.ScaleType.FIT_XY);
        		 if(cachedImage1!=null)
	        	 {
        			 ProgressBar pb=viewCommentCache.getProgressBar1();
        			 pb.setVisibility(View.INVISIBLE);
	        	 }
	        	 else
	        	 {
	        		 // With no cached profile image the gender icon is set as the background, so
	        		 // it shows until a fetched drawable is set over it.
	        		 if(sex.equalsIgnoreCase("male"))
			  	        {
			  	    		imageView2.setBackgroundResource(R.drawable.male_icon);
			  	        }
			  	    	else
			  	    	{
			  	    		imageView2.setBackgroundResource(R.drawable.female_icon);
			  	    	}
	        	 }
	        	 
	        	 TextView comment=viewCommentCache.getTextView9();
	        	 // obj is captured per row, so tapping this text picks the target id and image id
	        	 // of this row's comment, not those of the last row bound.
	        	 comment.setOnClickListener(new android.view.View.OnClickListener() {	
	        		 public void onClick(View v) {
	        			 comment_id=((Comments)obj).comment_on_id;
	        			 comment_img_id=((Comments)obj).comment_image_id;
	        			 ShowCommentAlert();
	        		 }
	        	 });
	        	 
	         }
	     }
	        return v;
    }
  }
  
	/**
	 * Runs on MessageProgress's background thread. Reads the user count from the <no_user> tags,
	 * then takes one <user> block per pass and sends it to parseMessages when its <comments> value
	 * is NULL in any case, or to parseComments when <messages> is NULL; a block where neither is
	 * NULL adds nothing. Non-numeric count text makes parseInt throw, which MessageProgress
	 * catches and prints.
	 */
	private void parseMsgResponseData(String resp) 
	{	
	 Connection c=new Connection();
	 String total_str=c.getValueFromTag(resp,"<no_user>","</no_user>");
	 int total=Integer.parseInt(total_str);
	 
	  for(int i=0;i<total;i++)
	  {
		  String user=c.getValueFromTag(resp, "<user>","</user>");
		  System.out.println("user-- "+user);
		  
		  // Drops everything through the first </user> so the next pass reads the following block.
		  // Example: with a count of 2 and blocks A then B, pass one reads A and cuts it off, pass
		  // two reads B.
		  resp=resp.substring(resp.indexOf("</user>")+"</user>".length());
		  
		  String comment=c.getValueFromTag(user, "<comments>","</comments>");
		  String message=c.getValueFromTag(user, "<messages>","</messages>");
		  
		  if(comment.equalsIgnoreCase("NULL"))
			  parseMessages(message);
		  else if(message.equalsIgnoreCase("NULL"))
			  parseComments(comment);
	  }
	  // View changes go through handler because this method is not on the UI thread.
	  if(total==0)
	  {
		  Runnable setblank=new Runnable()
		  {
			  public void run() 
			  {
				  flipper.showNext();
				  blant_text.setText("No message found..");
			  }
		  };
		  handler.post(setblank);
	  }
	  else
	  {
		  Runnable setlist=new Runnable()
		  {
			  public void run() 
			  {
	             // The array of length v.size() sets the row count, and the new Vector copy keeps
	             // the adapter's rows apart from v, which later reloads clear.
	             messageListAdapter = new MessageListAdapter(MessageActivity.this,android.R.layout.simple_list_item_1,vector.toArray(new Object[v.size()]),messageList, new Vector(v));
	        
	             messageList.setAdapter(messageListAdapter);
			  }
		  };
		  handler.post(setlist);
	  }
 }
	
	/**
	 * Profile bitmap written by ProfImageProgress's background thread and read in getView; null
	 * until decoding succeeds.
	 */
	private Bitmap bm;
	
	private void parseMessages(String msg)
	{
		Connection s=new Connection();
		Messages m=new Messages();
		
		 String name=s.getValueFromTag(msg,"<messageby>","</messageby>");
		 String age=s.getValueFromTag(msg,"<messageby_dob>","</messageby_dob>");
		 String gender=s.getValueFromTag(msg,"<messageby_sex>","</messageby_sex>");
		
		 String msg_text=s.getValueFromTag(msg,"<message>","</message>");
		 String msg_time=s.getValueFromTag(msg,"<postedtime>","</postedtime>");
		
		m.message_name=name;
		m.message_age=age;
		m.message_gender=gender;
		
		m.message_text=msg_text;
		m.message_time=msg_time;
		// Appended in parse order, so rows appear in the order the server listed the user blocks.
		v.add(m);
		
	}
	
	private void parseComments(String cmnt)
	{
		Connection s=new Connection();
		Comments cm=new Comments();
		
		String by_name=s.getValueFromTag(cmnt,"<commentby>","</commentby>");
		String by_age=s.getValueFromTag(cmnt,"<commenters_dob>","</commenters_dob>");
		String by_gender=s.getValueFromTag(cmnt,"<commenters_sex>","</commenters_sex>");
		String by_image=s.getValueFromTag(cmnt,"<commenters_image>","</commenters_image>");
		String on_name=s.getValueFromTag(cmnt,"<commenton>","</commenton>");
		String on_id=s.getValueFromTag(cmnt,"<commenton_id>","</commenton_id>");
		String on_age=s.getValueFromTag(cmnt,"<commenton_dob>","</commenton_dob>");
		String on_gender=s.getValueFromTag(cmnt,"<commenton_sex>","</commenton_sex>");
		String comment_text=s.getValueFromTag(cmnt,"<comment>","</comment>");
		String comment_time=s.getValueFromTag(cmnt,"<postedtime>","</postedtime>");
		String comment_image=s.getValueFromTag(cmnt,"<image>","</image>");
		String comment_image_id=s.getValueFromTag(cmnt,"<image_id>","</image_id>");
		
		cm.comment_by_name=by_name;
		cm.comment_by_age=by_age;
		cm.comment_by_gender=by_gender;
		cm.comment_by_prof_img=by_image;
		cm.comment_on_id=on_id;
		cm.comment_on_name=on_name;
		cm.comment_on_age=on_age;
		cm.comment_on_gender=on_gender;
		cm.comment_time=comment_time;
		cm.comment_text=comment_text;
		cm.comment_image=comment_image;
		cm.comment_image_id=comment_image_id;
		v.add(cm);
		
	}
	
	/**
	 * Parses the response bytes as XML, takes the show-image value, decodes it as Base64 and then
	 * as a bitmap into bm; BitmapFactory returns null for bytes it cannot decode, which leaves bm
	 * null. An exception before that point is printed and bm keeps its previous value.
	 */
	private void parseShowImageResponseData(byte[] respData)
	{
		try 
		{

			OutputXMLGenerator opXMLGen = new OutputXMLGenerator();

			Document doc = opXMLGen.getDocument(respData);
			
			try 
			{
				ShowImageReqStatusInfo showImageReqStatusInfo 
					= opXMLGen.getShowImageReqStatusInfo(doc);
				
				String show=showImageReqStatusInfo.getShowImg();
				System.out.println("show=="+show);
				
				byte[] show_byte=Base64.decode(show);
				System.out.println("show_byte=="+show_byte);
				bm= BitmapFactory.decodeByteArray(show_byte, 0, show_byte.length);
				System.out.println("bm----"+bm);
			}
			catch (Exception ex) 
			{
				ex.printStackTrace();
			}
			
		}
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
		
	}
	
  /**
   * Asks for the comment text in a dialog; comment_id and comment_img_id must already be set by
   * the row click that opens it.
   */
  public void ShowCommentAlert()
  {
	  AlertDialog.Builder alert = new AlertDialog.Builder(this);

	  alert.setMessage("Enter your comment..");
	  alert.setTitle("Comment Post..");

	  final EditText text = new EditText(this);
	  text.setInputType(InputType.TYPE_CLASS_TEXT);
	  alert.setView(text);

	  alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
	  {
		  public void onClick(DialogInterface dialog, int whichButton) 
	  	  {
	      	dialog.dismiss();
	      	// Blank or whitespace-only text shows a toast and posts nothing.
	      	if(!text.getText().toString().trim().equalsIgnoreCase(""))
	      	{
	      		// Only the comment text is URL-encoded, with the platform default charset of the
	      		// one-argument encode; the user and id values are appended as they are. The URL is
	      		// kept in a field because CommentProgress reads it on its own thread.
	      		comment_url=Links.soap_url+"phone.php?req=commentpost&uid="+user_id+"&commenton="+comment_id+"&comments="+URLEncoder.encode(text.getText().toString())+"&imgid="+comment_img_id;
	      		commentProgress=new CommentProgress().execute("");
	      	}
	      	else
	      		Toast.makeText(MessageActivity.this, "You haven't posted any comment..", Toast.LENGTH_LONG).show();
      		}
	  	});

	  	alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
	  	{
	  		public void onClick(DialogInterface dialog, int whichButton)
	  		{
	      	// Canceled.
	  			dialog.dismiss();
	  		}
	  	});

	  	alert.show();
	  }
	  String comment_url;
		
	  public class CommentProgress extends AsyncTask<String, Void, Void> 
		{
		  @Override
		    protected void onPreExecute()
		  	{
			  // Replaces the shared dialog with one carrying the comment message, shown until
			  // onPostExecute dismisses it.
			  dialog = new MyProgressDialog(MessageActivity.this,"Posting your comment.. Wait..");
			  dialog.show();
		  	}
		
		  @Override
		    protected  Void doInBackground(String... params) 
			  {
			  try 
			  {
		    	  
		    	  Connection c=new Connection();
		    	  System.out.println("comment_url-- "+comment_url);
		    	  c.setURLStirng(comment_url);
		    	  comment_resp=c.Receiver("POST");
		    	  System.out.println("response--- "+comment_resp);
		    	  
		      }
		      catch (SocketTimeoutException scex) 
		      {
		    	  scex.printStackTrace();
		    	  // Both failure paths set "false", so onPostExecute shows the network alert; any
		    	  // reply other than "true" is also taken as a failure.
		    	  comment_resp="false";
		      }
		      catch (Exception ex) 
		      {
		    	  ex.printStackTrace();
		    	  comment_resp="false";
		      }
		      return null; 
		}
		 
		  @Override
		    protected void onPostExecute(Void unused) 
		  {
			 dialog.dismiss();
			
			// comment_resp stays "true" after this, which makes the next MessageProgress skip
			// showing its dialog.
			if(comment_resp.equalsIgnoreCase("true"))
			{
				 AlertDialog.Builder alert = new AlertDialog.Builder(MessageActivity.this);

		      	 alert.setMessage("Your comment has posted successfully..");
			     
			     alert.setPositiveButton("OK", new DialogInterface.OnClickListener() 
			     {
			                @Override
					                    public void onClick(DialogInterface dialog1, int whichButton)
					                    {
					                        dialog1.dismiss();
					                      	// A fresh dialog is made so
					                      	// MessageProgress.onPostExecute has one to dismiss,
					                      	// though its onPreExecute will not show it while
					                      	// comment_resp is "true".
					                      	dialog = new MyProgressDialog(MessageActivity.this,"");
					                      	// Cleared before reloading because parsing appends to
					                      	// v; without this every row would appear twice.
					                      	v.removeAllElements();
					            			messageProgress=new MessageProgress().execute("");
					                    }
			            });
				 
				 alert.show();
			}
			else
				ShowAlert("Network problem..");
		}
	  }
	  public class MessageProgress extends AsyncTask<String, Void, Void> 
		{
		    Connection c;

		    @Override
		    protected void onPreExecute()
		  	{
		    	// Skips the dialog right after a successful comment; in every other case it shows
		    	// the dialog and resets comment_resp.
		    	if(!comment_resp.equalsIgnoreCase("true"))
		    	{
			  		dialog.show();
			  		comment_resp="";
		    	}
		    }
		  
		    @Override
		    protected Void doInBackground(String... params)
		    {
		    	  try 
		    	  {
		    		// Always asks for the first page of the feed, start 0 to finish 10.
		    		String url=Links.soap_url+"phone.php?req=flirtbuzz&uid="+user_id+"&start=0&finish=10";
		    		c=new Connection();
		    		c.setURLStirng(url);
			    	msg_resp=c.Receiver("POST");
			    	
			    	System.out.println("msg_resp--"+msg_resp.trim());
			    	// An empty reply is not parsed, so no adapter is set and the list stays as it
			    	// was.
			    	if(!msg_resp.equalsIgnoreCase(""))
			    	{	
			    	  parseMsgResponseData(msg_resp);
			    	}
			    	
		      }
		      catch (Exception ex) 
		      {
		    	  ex.printStackTrace();
		      }
		      return null; 
			}
		 
		    @Override
		    protected void onPostExecute(Void unused) 
		    {
		        dialog.dismiss();
		      	// c is set in doInBackground; a timeout is checked first and closes the activity
		      	// after the alert, as does a literal "false" reply.
		      	if(c.getTimeOutStatus().equalsIgnoreCase("true"))
		      	{
		    		 AlertDialog.Builder alert = new AlertDialog.Builder(MessageActivity.this);
		    		      
		    		 alert.setMessage("Network problem..");
		    		 alert.setPositiveButton("OK", new DialogInterface.OnClickListener() 
		    		 {
		    		                @Override
		    		                    public void onClick(DialogInterface dialog, int whichButton)
		    		                    {
		    		                        dialog.dismiss();
		    		                        finish();
		    		                    }
		    		                });
		    			 			
		    		 alert.show();
		      	}
		    else if(msg_resp.equalsIgnoreCase("false"))
		    {
		    		 AlertDialog.Builder alert = new AlertDialog.Builder(MessageActivity.this);
		    		      
		    		 alert.setMessage("Network problem..");
		    		 alert.setPositiveButton("OK", new DialogInterface.OnClickListener() 
		    		 {
		    		                @Override
		    		                    public void onClick(DialogInterface dialog, int whichButton)
		    		                    {
		    		                        dialog.dismiss();
		    		                        finish();
		    		                    }
		    		                });
		    			 			
		    		 alert.show();
		    }
		    else if(msg_resp.equalsIgnoreCase("Invalid Request"))
		    {
		    		// "Invalid Request" switches to the blank page; any other reply has already
		    		// been shown through the runnable that parseMsgResponseData posted.
		    		flipper.showNext();
		    		blant_text.setText("No message found..");
		    }
		  	}
		}
 
  public class MessagePostProgress extends AsyncTask<String, Void, Void> 
	{
	    @Override
	    protected void onPreExecute()
	  	{
			  dialog = new MyProgressDialog(MessageActivity.this,"Posting your message..");
			  dialog.show();
	  	}
	    
	    @Override
	    protected  Void doInBackground(String... params) 
		  {
		  try 
	      {
	    	  // msg was captured by the submit click before this task started.
	    	  String msg_url=Links.soap_url+"phone.php?req=messagepost&uid="+user_id+"&message="+URLEncoder.encode(msg);
	    	  conn=new Connection();
	    	  conn.setURLStirng(msg_url);
	    	  msg_post_resp=conn.Receiver("POST");
	    	  
	    	  System.out.println("msg_post_resp=="+msg_post_resp);
	      }
	      catch (SocketTimeoutException scex) 
	      {
	    	  scex.printStackTrace();
	    	  // Only a timeout sets "false"; other exceptions leave msg_post_resp with whatever it
	    	  // held before, and onPostExecute treats any value but "true" as a failure.
	    	  msg_post_resp="false";
	      }
	      catch (Exception ex) 
	      {
	    	  ex.printStackTrace();
	      }
	      return null; 
	    }
	    
	    @Override
	    protected void onPostExecute(Void unused) 
	    {
		   dialog.dismiss();
		   if(!msg_post_resp.equalsIgnoreCase("true"))
		   {
			   ShowAlert("Network problem..");
		   }
		   else
		   {
		   // Clears the parsed rows so the reload does not append to the old list.
		   v.removeAllElements();
		  messageProgress=new MessageProgress().execute("");
		  }
	    }
}
  
  /**
   * Shows a one-button alert with the given text; used when a post fails.
   */
  public void ShowAlert(String Error)
  {
	  AlertDialog.Builder alert = new AlertDialog.Builder(this);
	 
	 alert.setMessage(Error);
	 
	 alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
	 {
	                @Override
	                    public void onClick(DialogInterface dialog, int whichButton)
	                    {
	                        dialog.dismiss();
	                    }
	            });
	 
	  alert.show();
  }
  /**
   * Called on the thread that called loadDrawable, with the URL that was requested so the caller
   * can find the matching view.
   */
  public interface ImageCallback {
	  public void imageLoaded(Drawable imageDrawable, String imageUrl);
  }

   /**
    * Loads drawables from URLs on plain threads and caches them by URL through soft references,
    * which the garbage collector may clear under memory pressure, so a cached image can vanish and
    * be fetched again.
    */
   class AsyncImageLoader {
      /**
       * Synchronized because loader threads put entries while the UI thread reads them.
       */
      private Map<String, SoftReference<Drawable>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());

      public AsyncImageLoader() {
      }

      public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
          if (imageCache.containsKey(imageUrl)) {
              SoftReference<Drawable> softReference = imageCache.get(imageUrl);
              Drawable drawable = softReference.get();
              // A cleared reference, or a stored null from a failed load, falls through and the
              // image is fetched again.
              if (drawable != null) {
                  return drawable;
              }
              else
              {
            	  System.out.println("drawable null");
              }
          }
         // Created on the calling thread, so the callback runs there; getView calls this on the UI
         // thread, where setting the image is allowed.
         final Handler handler = new Handler() {
              public void handleMessage(Message message) {
                  imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
              }
          };
          new Thread() {
              @Override
              public void run() {
                  final Drawable drawable = loadImageFromUrl(imageUrl);
                  // A failed load is cached as a reference to null, so the next call for that URL
                  // retries.
                  imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
                  final Message message = handler.obtainMessage(0, drawable);
                  handler.sendMessage(message);
              }
          }.start();
          // null tells the caller that the image is still loading.
          return null;
      }
      /**
       * Returns null when the URL is malformed, the read fails, or the stream cannot be decoded as
       * a drawable.
       */
      public Drawable loadImageFromUrl(String url) 
      {
          Drawable d = null;
		try {
			InputStream in = (InputStream) this.fetch(url);
			// The second argument is only a source name for the drawable.
			d = Drawable.createFromStream(in, "src");
			in.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return d;
      }
      
      /**
       * Returns whatever URL.getContent gives for the address; loadImageFromUrl casts it to an
       * InputStream.
       */
      public Object fetch(String address) throws MalformedURLException,IOException {
          URL url = new URL(address);
          Object content = url.getContent();
          return content;
	  }
  }

  
  /**
   * Finds each child view of a comment row on first request and keeps it, so later calls skip
   * findViewById; one instance belongs to one row view.
   */
  class ViewCommentCache {
      private View baseView;
      private TextView textView1;
      private TextView textView2;
      private TextView textView3;
      private TextView textView4;
      private TextView textView5;
      private TextView textView6;
      private TextView textView7;
      private TextView textView8;
      private TextView textView9;
      private ImageView image1;
      private ImageView image2;
      private ProgressBar pb1;
      private ProgressBar pb2;

     public ViewCommentCache(View baseView) {
          this.baseView = baseView;
      }

      public TextView getTextView1() {
          if (textView1 == null) {
              textView1 = (TextView) baseView.findViewById(R.id.CommentedByNameTextView);
          }
          return textView1;
      }
      
      public TextView getTextView2() {
          if (textView2 == null) {
              textView2 = (TextView) baseView.findViewById(R.id.CommentedByGenderTextView);
          }
          return textView2;
      }

      public TextView getTextView3() {
          if (textView3 == null) {
              textView3 = (TextView) baseView.findViewById(R.id.CommentedByAgeTextView);
          }
          return textView3;
      }
      public TextView getTextView4() {
          if (textView4 == null) {
              textView4 = (TextView) baseView.findViewById(R.id.CommentedOnNameTextView);
          }
          return textView4;
      }
      public TextView getTextView5() {
          if (textView5 == null) {
              textView5 = (TextView) baseView.findViewById(R.id.CommentedOnGenderTextView);
          }
          return textView5;
      }

      public TextView getTextView6() {
          if (textView6 == null) {
              textView6 = (TextView) baseView.findViewById(R.id.CommentedOnAgeTextView);
          }
          return textView6;
      }
      public TextView getTextView7() {
          if (textView7 == null) {
              textView7 = (TextView) baseView.findViewById(R.id.CommentTextView);
          }
          return textView7;
      }
      public TextView getTextView8() {
          if (textView8 == null) {
              textView8 = (TextView) baseView.findViewById(R.id.CommentPostedTimeTextView);
          }
          return textView8;
      }
      public TextView getTextView9() {
          if (textView9 == null) {
              textView9 = (TextView) baseView.findViewById(R.id.CommentOnFlirtBuzzTextView);
          }
          return textView9;
      }
      
      public ImageView getImage1() {
          if (image1 == null) {
              image1 = (ImageView) baseView.findViewById(R.id.CommentByProfImageView);
          }
          return image1;
      }
      public ImageView getImage2() {
          if (image2 == null) {
              image2 = (ImageView) baseView.findViewById(R.id.CommentImageView);
          }
          return image2;
      }
      public ProgressBar getProgressBar1()
      {
          if(pb1 == null) {
              pb1 = (ProgressBar) baseView.findViewById(R.id.CommentedByProfImgProgressBar);
          }
          return pb1;
      }
      public ProgressBar getProgressBar2()
      {
          if(pb2 == null) {
              pb2 = (ProgressBar) baseView.findViewById(R.id.CommentImgProgressBar);
          }
          return pb2;
      }
  }
  
  /**
   * Same lazy lookup as the comment cache, for a message row's views.
   */
  class ViewMessageCache {
      private View baseView;
      private TextView textView1;
      private TextView textView2;
      private TextView textView3;
      private TextView textView4;
      private TextView textView5;
      private ImageView image;
      private ProgressBar pb;

     public ViewMessageCache(View baseView) {
          this.baseView = baseView;
      }

      public TextView getTextView1() {
          if (textView1 == null) {
              textView1 = (TextView) baseView.findViewById(R.id.MessageNameTextView);
          }
          return textView1;
      }
      
      public TextView getTextView2() {
          if (textView2 == null) {
              textView2 = (TextView) baseView.findViewById(R.id.MessageGenderTextView);
          }
          return textView2;
      }

      public TextView getTextView3() {
          if (textView3 == null) {
              textView3 = (TextView) baseView.findViewById(R.id.MessageAgeTextView);
          }
          return textView3;
      }
      public TextView getTextView4() {
          if (textView4 == null) {
              textView4 = (TextView) baseView.findViewById(R.id.MessageTextView);
          }
          return textView4;
      }
      public TextView getTextView5() {
          if (textView5 == null) {
              textView5 = (TextView) baseView.findViewById(R.id.MessagePostedTimeTextView);
          }
          return textView5;
      }
      
      public ImageView getImage() {
          if (image == null) {
              image = (ImageView) baseView.findViewById(R.id.MessageImageView);
          }
          return image;
      }
      public ProgressBar getProgressBar()
      {
          if(pb == null) {
              pb = (ProgressBar) baseView.findViewById(R.id.MessageProgressBar);
          }
          return pb;
      }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
  
	// Consumes the Back key so it does nothing here; only the on-screen Back button cancels tasks
	// and leaves. Other keys return false, reporting them unhandled.
	if(keyCode == KeyEvent.KEYCODE_BACK)
	{
		return true;
	}
	return false;
  }

@Override
public boolean onTouch(View arg0, MotionEvent arg1) {
	// Never consumes touches.
	return false;
}

  /**
   * Fetches the user's profile image in the background and stores it in bm; it changes no view
   * itself, so only rows drawn afterwards pick it up.
   */
  public class ProfImageProgress extends AsyncTask<String, Void, Void> 
  {
      @Override
      protected void onPreExecute()
      {
      }
    
      @Override
      protected Void doInBackground(String... params) 
      {
          String	Url = Links.soap_url+"phone.php?req=imageShow&uid="+user_id;
          try {
        	 Connection c=new Connection();
        	 c.setURLStirng(Url);
         	 String resp_show=c.Receiver("POST");
         
  	         System.out.println("resp show=="+resp_show);
  	         // The response string is turned into bytes with the platform default charset for the
  	         // XML parser.
  	         parseShowImageResponseData(resp_show.getBytes());
         } 
          catch (Exception ex) 
          {
        	  ex.printStackTrace();
          }
          return null; 
      }
          
      @Override
      protected void onPostExecute(Void unused)
      {
       }
    }
}
