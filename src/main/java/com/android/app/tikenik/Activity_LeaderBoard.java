/*
 * Shows a leaderboard screen that ranks users by one of four categories over a chosen time period.
 * The current user comes from the intent extra, or else from JSON saved in the "MyPref"
 * preferences when the logged-in flag is set. Tapping a category label or changing the period
 * spinner calls populateFields to refresh the user's own score panel and starts a new
 * GetTopScoreUsers task. That task fetches ranked users from the server with OkHttp and puts a
 * fresh adapter on topList. selectedPositionSpinner and selectedCategory hold the latest choices,
 * so every new request combines the current period with the current category.
 */
package com.android.app.tikenik;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.app.tikenik.CustomArrayAdapters.CustomAdapterForTopScoreUsersRecyclerView;
import com.android.app.tikenik.CustomViews.CircleTransform;
import com.android.app.tikenik.CustomViews.CustomLinearLayoutManager;
import com.android.app.tikenik.CustomViews.MySpinnerAdapter;
import com.android.app.tikenik.Models.ResponseAnswer;
import com.android.app.tikenik.Models.User;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Activity_LeaderBoard extends AppCompatActivity
{
	Toolbar toolbar;
	TextView toolbarTitle;
	ImageView back_button;
	SharedPreferences prefs;
	boolean isLoggedIn;
	int position;
	public int[] colorPallete;
	public String colorPalleteStr;
	public User user;
	public ResponseAnswer responseAnswer;
	public GetTopScoreUsers getTopScoreUsers;
	public User[] topScoreUsers;
	/**
	 * url is passed to the task as its argument and is used only for spinner position 0; url1 is
	 * read directly inside the task for every other period.
	 */
	public String url="getTopScoreUsers1",url1="getTopScoreUsersLocal";

	ViewPagerAdapter viewPagerAdapter;
	ViewPager viewPager;
	TabLayout tabLayout;
	TextView desc;
	TextView userName,scoreNum;
	ImageView userImg,scoreImg;
	Spinner spinner;
	RelativeLayout  rl3;
	List<String> list = new ArrayList<String>();
	ArrayAdapter<String> spinnerAdapter;
	/**
	 * Starts at 2 to match spinner.setSelection(2,true) below, so the first fetch uses the period
	 * the spinner shows.
	 */
	int selectedPositionSpinner=2;
	/**
	 * Index into topLabelNames, kept so that a later spinner change fetches the same category the
	 * user last tapped.
	 */
	int selectedCategory=0;

	RecyclerView topLabels;
	RecyclerView topList;
	ArrayList<String> topLabelNames;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leaderboard1);

		// get User object from Previous Activity --------------------------------------------------
		user = (User) getIntent().getSerializableExtra("user");

		// get color pallete from Shared Prefernece. -----------------------------------------------
		prefs = getSharedPreferences("MyPref", MODE_PRIVATE);

		// get userObject if user is logged in. ----------------------------------------------------
		if(user==null)
		{
			// The stored user is read only when no user arrived in the intent; if neither source
			// yields one, user stays null and populateFields hides the score panel rl3.
			isLoggedIn = prefs.getBoolean("isLoggedIn",false);
			if(isLoggedIn)
			{
				String userString;
				if((userString = prefs.getString("userString",null))!=null)
				{
					user = (new GsonBuilder()).serializeNulls().create().fromJson(userString, User.class);
				}
			}
		}

		// With no stored palette, colorPallete stays null and the label strip is drawn without
		// tinting; the stored ints are used as color resource ids in onBindViewHolder.
		colorPalleteStr = prefs.getString("colorPalleteStr","");
		if(!colorPalleteStr.equals(""))
		{
			colorPallete = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(colorPalleteStr, int[].class);
		}


		// Toolbar ---------------------------------------------------------------------------------
		toolbar = findViewById(R.id.toolbar_top);
		toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
		toolbarTitle.setText("سکوی نیکی");
		back_button = toolbar.findViewById(R.id.back_button);
		back_button.getDrawable().setColorFilter(getResources().getColor(R.color.arianGray), PorterDuff.Mode.SRC_ATOP);
		back_button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});

		// -----------------------------------------------------------------------------------------
		desc = findViewById(R.id.desc);
		userName = findViewById(R.id.userName);
		userImg = findViewById(R.id.userImg);
		scoreImg = findViewById(R.id.scoreIcon);
		scoreNum = findViewById(R.id.score);

		rl3 = findViewById(R.id.rl3);

		// -----------------------------------------------------------------------------------------
		spinner = findViewById(R.id.spinner_services);
		list.add("کل");
		list.add("امسال");
		list.add("این ماه");
		list.add("این هفته");
		MySpinnerAdapter adapter = new MySpinnerAdapter(this,android.R.layout.simple_spinner_item,list);
		spinner.setAdapter(adapter);
		// Selects the third entry before the listener is attached; the initial fetch below is
		// started separately with the same period index 2.
		spinner.setSelection(2,true);

		// Fills the description, icon and user panel for category 0, which is also the category of
		// the initial fetch.
		populateFields(0);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				selectedPositionSpinner=position;

				// A new task is built on each selection because an AsyncTask instance can be
				// executed only once; getTopScoreUsers just points at the latest one.
				getTopScoreUsers = null;
				final GetTopScoreUsers task = new GetTopScoreUsers(selectedPositionSpinner,50,selectedCategory);
				getTopScoreUsers = task;

				// The Handler is created on the main thread, so execute runs there one millisecond
				// later, after this callback returns.
				Handler handler = new Handler();
				// The runnable executes the instance created just above.
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						task.execute(url);
					}
				},1);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{

			}
		});

		// fetch Data ------------------------------------------------------------------------------
		final GetTopScoreUsers task = new GetTopScoreUsers(selectedPositionSpinner,50,0);
		getTopScoreUsers = task;

		Handler handler = new Handler();
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				task.execute(url);
			}
		},1);

		topLabels = findViewById(R.id.topListSlideRV);
		topList = findViewById(R.id.topList);
		topLabelNames = new ArrayList<>();

		topLabelNames.add("  نیکوینی ترین ها  ");
		topLabelNames.add("  بدون خودروترین ها  ");
		topLabelNames.add("  حامی زمین ترین ها  ");
		topLabelNames.add("  محتوا گردترین ها  ");

		CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,true);
		topLabels.setLayoutManager(layoutManager);
		// Anonymous adapter for the category strip; each item's label is tinted from the palette
		// and starts a new fetch when tapped.
		topLabels.setAdapter(new RecyclerView.Adapter()
		{
			@NonNull
			@Override
			public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
			{
				View view = LayoutInflater.from(Activity_LeaderBoard.this).inflate(R.layout.fragment_engage_allcampaignslist_item,parent,false);
				return new ViewHolder(view);
			}

			@Override
			public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position)
			{
				if(colorPallete!=null)
				{
					// Colors cycle through the palette: with 3 colors, position 3 uses
					// colorPallete[0] and position 4 uses colorPallete[1].
					int color = position%colorPallete.length;
					((ViewHolder)holder).rl.getBackground().setColorFilter(getResources().getColor(colorPallete[color]), PorterDuff.Mode.SRC_ATOP);
				}

				((ViewHolder)holder).label.setText(topLabelNames.get(position));
				((ViewHolder)holder).label.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Updates the user panel, then stores the category so that later spinner
						// changes reuse it; the new task gets the tapped position directly.
						populateFields(position);
						selectedCategory=position;

						getTopScoreUsers = null;
						final GetTopScoreUsers task = new GetTopScoreUsers(selectedPositionSpinner,50,position);
						getTopScoreUsers = task;

						Handler handler1 = new Handler();
						handler1.postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								task.execute(url);
							}
						},1);
					}
				});
			}

			@Override
			public int getItemCount()
			{
				// Four labels, so taps here pass only positions 0 to 3 to populateFields and
				// GetTopScoreUsers.
				return topLabelNames.size();
			}

			class ViewHolder extends RecyclerView.ViewHolder
			{
				TextView label;
				RelativeLayout rl;
				public ViewHolder(@NonNull View itemView)
				{
					super(itemView);
					label = itemView.findViewById(R.id.name);
					rl = itemView.findViewById(R.id.rl);
				}
			}
		});

	}

	/**
	 * Sets the description text, the category icon and the signed-in user's own value for the
	 * given category. The panel rl3 is shown only when user is non-null. The avatar is loaded only
	 * when UserImage is non-empty, prefixed with the server address and cropped by
	 * CircleTransform. A position outside 0 to 4 leaves every view unchanged.
	 */
	public void populateFields(int position)
	{
		switch (position)
		{
			case 0:
				desc.setText(" با مشارکت در فعالیت ها و دریافت نیکوین در لیست نیکوینی ترین ها قرار بگیر :)");
				scoreImg.setImageResource(R.drawable.nikoin);
				if(user!=null)
				{
					rl3.setVisibility(View.VISIBLE);
					userName.setText(user.userNickName);
					if(user.UserImage!=null && !user.UserImage.equals(""))
						Picasso.with(this).load(getString(R.string.myServerAddress)+user.UserImage).placeholder(R.drawable.user).transform(new CircleTransform()).into(userImg);
					// The final score is truncated to an int, for example 87.9 shows as 87.
					scoreNum.setText(String.valueOf((int)user.getUserFinalScore()));
				}
				else
				{
					rl3.setVisibility(View.GONE);
				}
				break;
			case 1:
				desc.setText(" با مشارکت در فعالیت های بدون خودرو در لیست بدون خودروترین ها قرار بگیر :)");
				scoreImg.setImageResource(R.drawable.bike_icon);
				if(user!=null)
				{
					rl3.setVisibility(View.VISIBLE);
					userName.setText(user.userNickName);
					if(user.UserImage!=null && !user.UserImage.equals(""))
						Picasso.with(this).load(getString(R.string.myServerAddress)+user.UserImage).placeholder(R.drawable.user).transform(new CircleTransform()).into(userImg);
					// noCarInKm is divided by 1000 for display: 12345 becomes 12.345 and round
					// floors it to 12.34; zero or less takes the int branch and shows 0.
					if (user.noCarInKm>0)
						scoreNum.setText(String.valueOf(round(user.noCarInKm/1000.0,2)+" کیلومتر"));
					else
						scoreNum.setText(String.valueOf((int)(user.noCarInKm/1000.0))+" کیلومتر");
				}
				else
				{
					rl3.setVisibility(View.GONE);
				}
				break;

			case 2:
				desc.setText(" بااعلام رفتارهای روزمره محیط زیستی خود در لیست حامی زمین ترین ها قرار بگیر :)");
				scoreImg.setImageResource(R.drawable.earth_icon);
				if(user!=null)
				{
					rl3.setVisibility(View.VISIBLE);
					userName.setText(user.userNickName);
					if(user.UserImage!=null && !user.UserImage.equals(""))
						Picasso.with(this).load(getString(R.string.myServerAddress)+user.UserImage).placeholder(R.drawable.user).transform(new CircleTransform()).into(userImg);
					// earthProtect is shown as is, floored to two decimals, so 3.789 shows as
					// 3.78.
					if (user.earthProtect>0)
						scoreNum.setText(String.valueOf(round(user.earthProtect,2)+" کیلوگرم"));
					else
						scoreNum.setText(String.valueOf((int)user.earthProtect)+" کیلوگرم");
				}
				else
				{
					rl3.setVisibility(View.GONE);
				}
				break;

			case 3:
				desc.setText(" بامشارکت در فعالیت های محتوایی در لیست محتواگردترین ها قرار بگیر :)");
				scoreImg.setImageResource(R.drawable.engage_icon);
				if(user!=null)
				{
					rl3.setVisibility(View.VISIBLE);
					userName.setText(user.userNickName);
					if(user.UserImage!=null && !user.UserImage.equals(""))
						Picasso.with(this).load(getString(R.string.myServerAddress)+user.UserImage).placeholder(R.drawable.user).transform(new CircleTransform()).into(userImg);
					// engagementNumbers is cast to int, which drops any fraction.
					scoreNum.setText(String.valueOf((int)user.engagementNumbers)+" بار");
				}
				else
				{
					rl3.setVisibility(View.GONE);
				}
				break;

			case 4:
				desc.setText(" بامشارکت در فعالیت های نیکوکاری در لیست نیکوکارترین ها قرار بگیر :)");
				scoreImg.setImageResource(R.drawable.donate_icon);
				if(user!=null)
				{
					rl3.setVisibility(View.VISIBLE);
					userName.setText(user.userNickName);
					if(user.UserImage!=null && !user.UserImage.equals(""))
						Picasso.with(this).load(getString(R.string.myServerAddress)+user.UserImage).placeholder(R.drawable.user).transform(new CircleTransform()).into(userImg);
					scoreNum.setText(String.valueOf((int)user.amountDonated)+" تومان");
				}
				else
				{
					rl3.setVisibility(View.GONE);
				}
				break;
		}
	}

	public class ViewPagerAdapter extends FragmentPagerAdapter
	{
		/**
		 * Holds the fragment created by the most recent getItem call; it is overwritten each time
		 * a page is built.
		 */
		public Fragment_TopNicoin fragment = null;

		public ViewPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@NonNull
		@Override
		public Fragment getItem(int position) {
			Bundle bundle = new Bundle();
			bundle.putInt("position",position);
			bundle.putSerializable("user",user);
			if (position == 0)
			{
				fragment = new Fragment_TopNicoin();
				fragment.setArguments(bundle);
			}
			else if(position==1)
			{
				fragment = new Fragment_TopNicoin();
				fragment.setArguments(bundle);
			} else if(position==2)
			{
				fragment = new Fragment_TopNicoin();
				fragment.setArguments(bundle);
			}
			else if(position==3)
			{
				fragment = new Fragment_TopNicoin();
				fragment.setArguments(bundle);
			}
			else if(position==4)
			{
				fragment = new Fragment_TopNicoin();
				fragment.setArguments(bundle);
			}

			return fragment;
		}

		@Override
		public int getCount() {
			// Five pages, matching the five titles in getPageTitle.
			return 5;
		}

		@Nullable
		@Override
		public CharSequence getPageTitle(int position)
		{
			if (position == 0)
			{
				return "نیکوینی";
			}
			else if(position==1)
			{
				return "بدون خودرو";
			}
			else if(position==2)
			{
				return "حامی زمین";
			}
			else if(position==3)
			{
				return "محتواگرد";
			}
			else if(position==4)
			{
				return "نیکوکار";
			}

			return null;
		}
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		finish();
	}


	// Get TopScoreUsers (API CALL) ---------------------------------------------------------------
	public class GetTopScoreUsers extends AsyncTask<String, Void, ResponseAnswer>
	{
		/**
		 * Replaced in doInBackground by a client with 120-second connect, write and read timeouts
		 * before any request is sent.
		 */
		private OkHttpClient client2 = new OkHttpClient();
		private ProgressDialog dialog;
		public String type;
		public int count;
		public int spinnerPos;
		public int mposition;

		/**
		 * The first argument is the spinner period, the last is the category index. The category
		 * is mapped to the server's type code, so category 2 sends "100". An index outside 0 to 4
		 * leaves type null, and the URL then ends in the text null.
		 */
		public GetTopScoreUsers(int position,int count, int mpos)
		{
			this.count=count;
			mposition=mpos;
			spinnerPos=position;
			switch (mpos)
			{
				case 0:
					type="20";
					break;
				case 1:
					type="40";
					break;
				case 2:
					type="100";
					break;
				case 3:
					type="90";
					break;
				case 4:
					type="80";
					break;
			}
		}

		@Override
		protected ResponseAnswer doInBackground(String... param)
		{
			try
			{
				if(isConnected())
				{
					OkHttpClient.Builder builder = new OkHttpClient.Builder();
					builder.connectTimeout(120, TimeUnit.SECONDS);
					builder.writeTimeout(120, TimeUnit.SECONDS);
					builder.readTimeout(120, TimeUnit.SECONDS);
					client2 = builder.build();

					Request.Builder requestBuilder2 = new Request.Builder();
					// URL shape depends on the period. Period 0 uses base + param[0] +
					// "/count/type". Any other period uses base + url1 + "/period/count/type", so
					// period 2, count 50, category 0 gives base + "getTopScoreUsersLocal/2/50/20".
					if(!(spinnerPos==0))
					{
						requestBuilder2.url(getString(R.string.myServerAddressForServiceCall) + url1 +"/"+spinnerPos+"/"+count+"/" + type);
					}
					else
					{
						requestBuilder2.url(getString(R.string.myServerAddressForServiceCall)+ param[0] +"/"+count+"/"+ type);
					}
					Request request2 = requestBuilder2.build();

					try
					{
						Response response2 = client2.newCall(request2).execute();
						// A non-2xx response is closed and turned into an exception. The catch
						// below wraps it in a ResponseAnswer, and onPostExecute then opens
						// NetworkError.
						if (!response2.isSuccessful()) {response2.close(); throw new IOException("Unexpected code " + response2);}
						byte[] responseData2 = response2.body().bytes();
						Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
						// The parsed answer is stored in the activity field responseAnswer, shared
						// by every task, and is also what this method returns.
						responseAnswer = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(responseData2)), ResponseAnswer.class);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						responseAnswer = new ResponseAnswer(e, "خطا");
					}
				}
				else
				{
					// When offline no request is made and NetworkError is started from the
					// background thread. The returned value is whatever responseAnswer already
					// holds: null on the first fetch, or the previous task's answer.
					Intent intent = new Intent(Activity_LeaderBoard.this,NetworkError.class);
					startActivity(intent);

				}
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			return responseAnswer;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// A non-cancelable dialog blocks the screen until onPostExecute dismisses it; every
			// outcome reaches the dismiss at the end.
			dialog = new ProgressDialog(Activity_LeaderBoard.this);
			dialog.setMessage("در حال دریافت اطلاعات ...");
			dialog.setCancelable(false);
			dialog.show();

		}

		@Override
		protected void onPostExecute(ResponseAnswer result)
		{
			super.onPostExecute(result);
			if(result!=null)
			{
				// An Exception in the answer data marks a failed request and sends the user to
				// NetworkError instead of rendering.
				if (result.getAnswerData() instanceof Exception)
				{
					Intent intent = new Intent(Activity_LeaderBoard.this,NetworkError.class);
					startActivity(intent);
				}
				else
				{
					if (result!=null && result.AnswerData!=null)
					{
						// Only result code 10 leads to rendering; any other code leaves the
						// current list as it is.
						if (result.getAnswerResult() == 10)
						{
							Gson gson = new GsonBuilder().serializeNulls().create();
							// AnswerData is serialized back to JSON so that Gson can rebuild it as
							// a typed User[] array.
							String json = gson.toJson(result.AnswerData);
							topScoreUsers = gson.fromJson(json, User[].class);
							if (topScoreUsers != null)
							{
                                CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(Activity_LeaderBoard.this,LinearLayoutManager.VERTICAL,false);
                                layoutManager.setReverseLayout(false);
                                List initialItemList = Arrays.asList(topScoreUsers);
                                // Arrays.asList is fixed-size and backed by the array, so the
                                // items are copied into an ArrayList, the type the adapter
                                // constructor takes.
                                List copyItemList = new ArrayList(initialItemList);
                                // mposition tells the adapter which category's values to show for
                                // each ranked user.
                                CustomAdapterForTopScoreUsersRecyclerView adapter = new CustomAdapterForTopScoreUsersRecyclerView(Activity_LeaderBoard.this,(ArrayList)copyItemList,mposition);
								topList.setAdapter(adapter);
								topList.setLayoutManager(layoutManager);
							}
						}
					}
				}
			}
			dialog.dismiss();
		}
	}





	// is Connected ------------------------------------------------------------------------------
	public boolean isConnected() throws InterruptedException, IOException
	{
		// Returns true only for a connected Wi-Fi or mobile network; no active network or any
		// other network type returns false.
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if(activeNetwork != null && activeNetwork.isConnected())
		{
			if (activeNetwork.getType()==ConnectivityManager.TYPE_WIFI)
			{
				return true;
			}
			else if (activeNetwork.getType()==ConnectivityManager.TYPE_MOBILE)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}


	private static double round(double value, int places)
	{
		// Floors value to the given number of decimals: round(12.3456, 2) uses factor 100, so
		// 1234.56 floors to 1234, and the result is 12.34.
		long factor = (long) Math.pow(10, places);
		value = value * factor;
		return Math.floor(value) / factor;
	}
}
