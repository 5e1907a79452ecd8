/*
 * Shows the signed-in user's chat buddy list, lets them open a chat with one buddy, and lets them
 * remove buddies from the list. Progress fetches the list on a background thread, and
 * parseChatResponse turns the reply into ChatFriends in vector. It then posts a new
 * MyChatListAdapter to the UI thread. Each row's delete frame goes into view_vec so Edit and Done
 * can show or hide all of them at once. A delete click stores a request in the url field,
 * ShowAlert confirms it, DeleteProgress sends it, and its Ok clears vector and starts Progress
 * again.
 */
package com.mob.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.mob.app.tools.Links;
import com.mob.app.storage.ChatFriends;
import com.mob.app.web.Connection;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class MyChatActivity extends Activity implements OnClickListener,
		AnimationListener {
	private ViewFlipper flipper;
	private Button back;
	private Context context;
	private TextView blank_text;
	/**
	 * Rebuilt by every parseChatResponse run, so after a delete the list view gets a fresh adapter
	 * rather than an updated one.
	 */
	MyChatListAdapter myChatListAdapter;
	private ListView listView;
	/**
	 * ChatFriends entries in reply order; list positions index straight into it, and
	 * DeleteProgress empties it before a reload.
	 */
	Vector vector = new Vector();
	/**
	 * Delete frames of every row getView has built so far; entries are only ever added, never
	 * removed.
	 */
	Vector view_vec= new Vector();
	private Button doneBtn, editBtn;
	/**
	 * Buddy ids in the same order as vector; unlike vector it is not cleared before a reload.
	 */
	Vector vec_id = new Vector();
	Handler handler = new Handler();
	private String user_id;
	private SharedPreferences pref;
	private AsyncTask<String, Void, Void> progress;
	/**
	 * Written by a row's delete click and read by DeleteProgress, so the confirmed request is
	 * always the one from the most recent click.
	 */
	private String url ="";
	public String del_frnd_resp;
	protected AsyncTask<String, Void, Void> deleteProgress;
	private int length;
	/**
	 * getView fills a row only when setPos is -1 or differs from the position being drawn.
	 */
	int setPos = -1;
	public String my_chat_resp = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_chat_list);
		this.context = this;
		flipper = (ViewFlipper) findViewById(R.id.MyChatViewFlipper);
		back = (Button) findViewById(R.id.BackOnMyChatListBtn);
		back.setOnClickListener(this);
		editBtn = (Button) findViewById(R.id.EditChatFrndBtn);
		editBtn.setOnClickListener(this);
		doneBtn = (Button) findViewById(R.id.DoneChatFrndBtn);
		doneBtn.setOnClickListener(this);
		blank_text = (TextView) findViewById(R.id.MyChatBlankTextView);
		listView = (ListView) findViewById(R.id.MyChatListView);
		listView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, final View arg1,
					final int pos, long arg3) {
				// Intent.putExtras copies the bundle's current contents on each call, so the final
				// call alone carries every key. Those keys are user_id, img, uid, flirt_name and
				// isFromMyChat.
				Intent intent = new Intent(MyChatActivity.this,
						ChatActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("user_id", user_id);
				intent.putExtras(bundle);
				ChatFriends cf = (ChatFriends) vector.get(pos);
				String img = cf.image;
				bundle.putString("img", img);
				intent.putExtras(bundle);
				String flirt_uid = cf.id;
				bundle.putString("uid", flirt_uid);
				intent.putExtras(bundle);
				String flirt_name = cf.name;
				bundle.putString("flirt_name", flirt_name);
				intent.putExtras(bundle);
				bundle.putBoolean("isFromMyChat", true);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		listView.setOnFocusChangeListener(new OnFocusChangeListener() {

			public void onFocusChange(View arg0, boolean arg1) {
				System.out.println("--------------focused----------");
			}
		});

		// An absent id comes back as an empty string and is still sent in the buddy-list request.
		pref = getSharedPreferences("userId", MODE_PRIVATE);
		user_id = pref.getString("userId", "");
		progress = new Progress().execute("");
	}

	private class Progress extends AsyncTask<String, Void, Void> {
		Connection c;
		private MyProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = new MyProgressDialog(MyChatActivity.this,
					"Loading.. Wait..");
			dialog.show();
		}

		@Override
		protected Void doInBackground(String... arg0) {
			// Runs off the UI thread; parseChatResponse therefore hands adapter creation to the
			// handler rather than touching the list view here.
			String url = Links.soap_url+"phone.php?req=chatbuddylist&uid="
					+ user_id;
			try {
				c = new Connection();
				c.setURLStirng(url);
				// Any exception, including one thrown while parsing, is only printed.
				// onPostExecute then decides what to show from the timeout flag and the response
				// text.
				my_chat_resp = c.Receiver("POST");
				if (!my_chat_resp.equalsIgnoreCase("")) {
					parseChatResponse(my_chat_resp);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			dialog.dismiss();
			// Relies on c having been created at the start of doInBackground; a timeout shows an
			// alert and closes the screen.
			if (c.getTimeOutStatus().equalsIgnoreCase("true")) {
				ShowAlert("Network problem..");
				if (progress != null
						&& progress.getStatus() == AsyncTask.Status.RUNNING) {
					progress.cancel(true);
				}
				if (deleteProgress != null
						&& deleteProgress.getStatus() == AsyncTask.Status.RUNNING) {
					deleteProgress.cancel(true);
				}
				finish();
			} else if (my_chat_resp.equalsIgnoreCase("No buddy is there")) {
				flipper.showNext();
				blank_text.setText("No chat friend found in your my chat..");
				editBtn.setClickable(false);
			}
		}

	}

	public void onClick(View v) {
		switch (v.getId()) {
		// Both tasks are cancelled before finishing, so neither keeps running for a screen that is
		// gone.
		case R.id.BackOnMyChatListBtn:
			if (progress != null
					&& progress.getStatus() == AsyncTask.Status.RUNNING) {
				progress.cancel(true);
			}
			if (deleteProgress != null
					&& deleteProgress.getStatus() == AsyncTask.Status.RUNNING) {
				deleteProgress.cancel(true);
			}
			finish();
			break;
		case R.id.EditChatFrndBtn:
			 // Only frames already built by getView are animated; rows not yet drawn get no
			 // animation here.
			 length = view_vec.size();
			for(int i=0;i<length;i++){
			Animation animShow = AnimationUtils.loadAnimation(this,
					R.anim.button_in);
			animShow.setInterpolator(new AccelerateInterpolator());
			animShow.setDuration(1000);
			animShow.setAnimationListener(this);
			FrameLayout frame = (FrameLayout) view_vec.elementAt(i);
			frame.setVisibility(View.VISIBLE);
			frame.startAnimation(animShow);
			}
			doneBtn.setVisibility(View.VISIBLE);
			editBtn.setVisibility(View.INVISIBLE);
			break;
		case R.id.DoneChatFrndBtn:
			length = view_vec.size();
			
			for(int i=0;i<length;i++){
			Animation animHide = AnimationUtils.loadAnimation(this,
					R.anim.button_out);
			animHide.setInterpolator(new AccelerateInterpolator());
			animHide.setDuration(1000);
			animHide.setAnimationListener(this);
			FrameLayout frame = (FrameLayout) view_vec.elementAt(i);
			frame.setVisibility(View.INVISIBLE);
			frame.startAnimation(animHide);
			}
			doneBtn.setVisibility(View.INVISIBLE);
			editBtn.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Called from Progress.doInBackground, so parsing happens off the UI thread.
	 */
	public void parseChatResponse(String resp) {
		String total_chat, name, id, image, gender, distance;
		ChatFriends cf;
		Connection conn = new Connection();
		total_chat = conn.getValueFromTag(resp, "<no_user>", "</no_user>");
		// A no_user value that is not a number throws NumberFormatException, and Progress catches
		// it. For example, a reply of <no_user>2</no_user> followed by two user records gives two
		// passes.
		int total = Integer.parseInt(total_chat);
		for (int i = 0; i < total; i++) {
			cf = new ChatFriends();
			// Each tag is looked up in what is left of resp, so every pass reads the record at the
			// front.
			name = conn.getValueFromTag(resp, "<user_name>", "</user_name>");
			id = conn.getValueFromTag(resp, "<user_id>", "</user_id>");
			image = conn.getValueFromTag(resp, "<user_image>", "</user_image>");
			gender = conn.getValueFromTag(resp, "<sex>", "</sex>");
			distance = conn.getValueFromTag(resp, "<distance>", "</distance>");
			cf.id = id;
			cf.name = name;
			cf.gender = gender;
			cf.image = image;
			cf.distance = distance;
			vector.add(cf);
			vec_id.add(id);
			// Cuts resp just past the first </user>, so the next pass reads the next record. If no
			// </user> is found, indexOf gives -1 and only the first six characters are dropped.
			resp = resp.substring(resp.indexOf("</user>") + "</user>".length());
		}
		System.out.println("vector.size()--- " + vector.size());
		// The handler was created with the activity on the UI thread, so posting to it moves the
		// adapter swap to the thread that may touch views.
		Runnable r = new Runnable() {
			public void run() {
				myChatListAdapter = new MyChatListAdapter(MyChatActivity.this,
						android.R.layout.simple_list_item_1, vector
								.toArray(new Object[vector.size()]), listView,
						vector);
				listView.setAdapter(myChatListAdapter);
			}
		};
		handler.post(r);

	}

	private class MyChatListAdapter extends ArrayAdapter<Object> {
		Object[] search;
		ListView listView;
		Vector vector;
		ViewCache viewCache;

		public MyChatListAdapter(Context context, int textViewResourceId,
				Object[] search, ListView searchList, Vector vector) {
			super(context, textViewResourceId, search);
			this.search = search;
			this.listView = searchList;
			this.vector = vector;
			asyncImageLoader = new AsyncImageLoader();
		}

		AsyncImageLoader asyncImageLoader;

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = li.inflate(R.layout.my_chat_list_item, null);
			}
			// When this test fails, the freshly inflated or recycled v is returned without any
			// data bound to it.
			if (setPos != position || setPos == -1) {
				try {
					Activity activity = (Activity) this.getContext();
					View rowView = convertView;
					// The holder starts on convertView; for a new row it is replaced by one
					// wrapping the freshly inflated row and stored as its tag.
					ViewCache viewCache = new ViewCache(rowView);
					if (rowView == null) {
						LayoutInflater inflater = activity
								.getLayoutInflater();
						rowView = inflater.inflate(R.layout.my_chat_list_item,
								null);
						viewCache = new ViewCache(rowView);
						rowView.setTag(viewCache);
					} else {
						viewCache = (ViewCache) rowView.getTag();
					}
					// Reads the adapter's own vector reference, which is the activity's vector
					// passed in, so a later removeAllElements empties it too.
					final ChatFriends cf = (ChatFriends) vector
							.elementAt(position);
					final String uid = cf.id;
					System.out.println("uid==" + uid);
					TextView name = viewCache.getTextView1();
					name.setText(cf.name);
					TextView distance = viewCache.getTextView2();
					distance.setText(cf.distance + " miles away");
					String sex = cf.gender;
					String image = cf.image;
					System.out.println("image==" + image);
					ImageView imageView = viewCache.getImage();
					// A value of none means the buddy has no photo, and the gender icon is drawn
					// instead.
					if (!image.equalsIgnoreCase("none")) {
						// Tagging the image view with its URL lets the callback find the row now
						// showing that URL. A recycled row that has moved on to another URL is
						// left alone.
						imageView.setTag(image);
						// A cache hit returns the drawable at once; a miss returns null and
						// delivers the image later through the callback on the UI thread.
						Drawable cachedImage = asyncImageLoader.loadDrawable(
								image, new ImageCallback() {
									public void imageLoaded(
											Drawable imageDrawable, String image) {
										ImageView imageViewByTag = (ImageView) listView
												.findViewWithTag(image);
										if (imageViewByTag != null) {
											imageViewByTag
													.setImageDrawable(imageDrawable);
										}
									}
								});
						imageView.setImageDrawable(cachedImage);
						imageView.setScaleType(ScaleType.FIT_XY);
						// While the image is still loading, a gender icon shows as background and
						// the progress bar stays as laid out.
						if (cachedImage == null) {
							if (sex.equalsIgnoreCase("male")) {
								imageView
										.setBackgroundResource(R.drawable.male_icon);
							} else {
								imageView
										.setBackgroundResource(R.drawable.female_icon);
							}
						} else {
							ProgressBar pb = viewCache.getProgressBar();
							pb.setVisibility(View.INVISIBLE);
						}
					} else {
						if (sex.equalsIgnoreCase("male")) {
							imageView.setBackgroundResource(R.drawable.male_icon);
						} else {
							imageView
									.setBackgroundResource(R.drawable.female_icon);
						}
					}
					Button delete_btn = viewCache.getButton();
					delete_btn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							System.out.println("uid---- " + uid);
							// Only records the request; nothing is sent until the user confirms in
							// ShowAlert.
							url = Links.soap_url+"phone.php?req=deletechatlist&friend_id="
									+ uid + "&uid="
									+ user_id;
							ShowAlert("Do you really wanna delet this chat friend??");
						}
					});
					FrameLayout del_frame = viewCache.getFrame();
					// contains() stops recycled rows from adding the same frame twice.
					if (!view_vec.contains(del_frame))
						view_vec.add(del_frame);
					del_frame.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							System.out.println("uid---- " + uid);
							url = Links.soap_url+"phone.php?req=deletechatlist&friend_id="
									+ uid + "&uid="
									+ user_id;
							ShowAlert("Do you really wanna delete this chat friend??");
						}
					});
					return rowView;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			return v;
		}

	}

	/**
	 * Looks each child view up on first use and keeps it, so a recycled row avoids repeated
	 * findViewById calls.
	 */
	class ViewCache {
		private View baseView;
		private Button button;
		private ImageView image;
		private ProgressBar pb;
		private TextView textView1, textView2;
		private FrameLayout frame;

		public ViewCache(View baseView) {
			this.baseView = baseView;
		}

		public TextView getTextView1() {
			if (textView1 == null) {
				textView1 = (TextView) baseView
						.findViewById(R.id.MyChatlistNameTextView);
			}
			return textView1;
		}

		public TextView getTextView2() {
			if (textView2 == null) {
				textView2 = (TextView) baseView
						.findViewById(R.id.MyChatListDistanceTextView);
			}
			return textView2;
		}

		public Button getButton() {
			if (button == null) {
				button = (Button) baseView.findViewById(R.id.DeleteChatFrndBtn);
			}
			return button;
		}

		public FrameLayout getFrame() {
			if (frame == null) {
				frame = (FrameLayout) baseView.findViewById(R.id.DelChatFrndFrame);
			}
			return frame;
		}

		public ImageView getImage() {
			if (image == null) {
				image = (ImageView) baseView
						.findViewById(R.id.MyChatlistImageView);
			}
			return image;
		}
		
		public ProgressBar getProgressBar() {
			if (pb == null) {
				pb = (ProgressBar) baseView
						.findViewById(R.id.DelProgressBar);
			}
			return pb;
		}
	}

	class AsyncImageLoader {
		/**
		 * Keyed by image URL; soft references let the system reclaim images under memory pressure,
		 * after which the URL is fetched again.
		 */
		private Map<String, SoftReference<Drawable>> imageCache;

		public AsyncImageLoader() {
			// A concurrent map because loader threads write to it while the UI thread reads.
			imageCache = new ConcurrentHashMap<String, SoftReference<Drawable>>();
		}

		public Drawable loadDrawable(final String imageUrl,
				final ImageCallback imageCallback) {
			// A cleared or null soft reference falls through to a new download, the same as a URL
			// never seen before.
			if (imageCache.containsKey(imageUrl)) {
				SoftReference<Drawable> softReference = imageCache
						.get(imageUrl);
				Drawable drawable = softReference.get();
				if (drawable != null) {
					return drawable;
				}
			}
			// This Handler binds to the calling thread's looper, which is the UI thread when
			// called from getView. imageLoaded therefore runs where views may be changed.
			final Handler handler = new Handler() {
				public void handleMessage(Message message) {
					imageCallback
							.imageLoaded((Drawable) message.obj, imageUrl);
				}
			};
			// One thread per cache miss; two misses for the same URL before the first finishes
			// start two downloads.
			new Thread() {
				@Override
				public void run() {
					Drawable drawable = loadImageFromUrl(imageUrl);
					// Even a failed load, stored as a null drawable, is cached, and the callback
					// still receives null.
					imageCache.put(imageUrl, new SoftReference<Drawable>(
							drawable));
					Message message = handler.obtainMessage(0, drawable);
					handler.sendMessage(message);
				}
			}.start();
			return null;
		}

		/**
		 * Returns null when the URL is malformed or reading fails.
		 */
		public Drawable loadImageFromUrl(String url) {
			Drawable d = null;
			try {
				InputStream in = (InputStream) this.fetch(url);
				d = Drawable.createFromStream(in, "src");
				in.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return d;
		}

		public Object fetch(String address) throws MalformedURLException,
				IOException {
			URL url = new URL(address);
			// The object returned for an image URL is expected to be an InputStream, and
			// loadImageFromUrl casts it to one.
			Object content = url.getContent();
			return content;
		}
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	
	/**
	 * Ok on every dialog built here starts a DeleteProgress against the current url, whatever the
	 * message text; Cancel only dismisses.
	 */
	public void ShowAlert(String Error) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(Error);
		alert.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						dialog.dismiss();
						deleteProgress = new DeleteProgress().execute("");
					}
				}).setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						dialog.dismiss();
					}
				});
		alert.show();
	}

	private class DeleteProgress extends AsyncTask<String, Void, Void> {
		private MyProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = new MyProgressDialog(MyChatActivity.this,
					"Loading.. Wait..");
			// Not cancelable, so the user cannot leave the dialog while the delete request is in
			// flight.
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected Void doInBackground(String... urls) {
			try {
				Connection c = new Connection();
				// Uses the url field set by the last delete click; the execute arguments are
				// ignored.
				c.setURLStirng(url);
				del_frnd_resp = c.Receiver("POST");
				System.out.println("resp---" + del_frnd_resp);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			dialog.dismiss();
			AlertDialog.Builder alert = new AlertDialog.Builder(
					MyChatActivity.this);
			// The raw server reply is shown as the message, and is null if the request threw
			// before setting it.
			alert.setMessage(del_frnd_resp);
			alert.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.dismiss();
							// Clears the list before reloading so the fresh Progress run does not
							// append to the old entries.
							vector.removeAllElements();
							progress = new Progress()
									.execute("");
						}
					});
			alert.show();
		}
	}

	// Consumes the back key; leaving goes through the back button instead.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return (keyCode == KeyEvent.KEYCODE_BACK);
	}

	/**
	 * Required by AnimationListener; the edit animations need no callbacks, so these are left
	 * empty.
	 */
	public void onAnimationRepeat(Animation arg0) {
	}

	public void onAnimationStart(Animation arg0) {
	}

	public void onAnimationEnd(Animation arg0) {
	}

}
