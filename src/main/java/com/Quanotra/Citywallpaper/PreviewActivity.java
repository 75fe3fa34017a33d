/*
 * Shows the wallpaper given by the "large" intent extra as the shared background of a three-page
 * parallax pager whose pages mimic phone screens filled with app promotions. init loads the image
 * through Glide in two stages, first target and then reloadTarget, builds the pager, and wires the
 * Done button, which hands the same file to other apps through an ACTION_ATTACH_DATA chooser.
 * Promotion lists are JSON strings from PrefUtils, decoded with Gson into AppData lists, and every
 * promotion tap goes through askToOpenInPlayStore. A time-tick receiver created by page 0 is kept
 * in an activity field and unregistered on back press and on destroy. Two AsyncTask classes can
 * replace the pager background or save a downloaded image into the hideImage folder.
 */
package com.Quanotra.Citywallpaper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.example.object.AppData;
import com.example.receiver.TimeChangeReceiver;
import com.example.utils.ConnectionDetector;
import com.example.utils.ParallaxViewPager;
import com.example.utils.PrefUtils;
import com.example.utils.TimeAndDateSetter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class PreviewActivity extends Activity {

    /**
     * The adapter always reports this many pages, and instantiateItem has a branch for positions
     * 0, 1 and 2 only; for any other position the view stays null and nothing is added to the
     * container, so raising this value needs a matching new branch there.
     */
    private static final int MAX_PAGES = 3;
    ParallaxViewPager viewPager;
    ProgressBar pb;
    /**
     * iv1 to iv4 and tv1 to tv4 show the four fixed promotions, looked up by id from the content
     * view in init. iv11, iv22 and iv33 are page indicator dots, one per pager page, and ivDone
     * opens the set-as chooser.
     */
    ImageView iv1, iv2, iv3, iv4, iv11, iv22, iv33, ivDone;
    RelativeLayout lout_main;
    LinearLayout lout_1, lout_2, lout_3, lout_4;
    TextView tv1, tv2, tv3, tv4;
    /**
     * All three come from the starting intent's extras. Only large drives anything: the Glide
     * loads, the File in file and the Done chooser; image is stored and bigpath is only logged.
     */
    String image, large,bigpath;
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    /**
     * True while timeChangeReceiver is registered. instantiateItem checks it before replacing the
     * receiver, and onDestroy and onBackPressed clear it after unregistering.
     */
    private boolean isTimeReceiverRegistered = false;
    TimeChangeReceiver timeChangeReceiver;
    /**
     * Built once, when the class loads, from the external storage root plus a folder name. The
     * trailing slash lets a bare file name be appended directly, as in hideImage + file.getName().
     */
    public static final String hideImage = Environment.getExternalStorageDirectory() + "/WallpaperSample2/";
    /**
     * Set in init to new File(large). Only its name is read later, by
     * ImageDownloadWithProgressDialog, to rebuild the saved path inside hideImage.
     */
    File file;
    ProgressDialog pDialog;
    /**
     * FileSize, url, urlconnection, the two streams and downloadedSize hold the state of one
     * download, and ImageDownload also writes url. They belong to the activity rather than to a
     * task, so only one download may run at a time; two running together would overwrite each
     * other's counters and streams.
     */
    int FileSize;
    URL url;
    URLConnection urlconnection;
    InputStream inputstream;
    OutputStream outputstream;
    /**
     * A 1024-byte read buffer reused on every pass of the download loop. The count returned by
     * read says how many of its bytes are valid on that pass.
     */
    byte[] dataArray = new byte[1024];
    long downloadedSize = 0;
    /**
     * Gson needs this TypeToken to keep the generic element type, so fromJson builds AppData
     * objects rather than generic maps. One instance is shared by init and by every pager page.
     */
    Type type = new TypeToken<List<AppData>>() {
    }.getType();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        // init must run after setContentView, because every view it binds is found by id in that
        // layout.
        init();
    }

    /**
     * This is the second stage of the load chain started by target. It reapplies the bitmap,
     * rebuilds the adapter and hides the progress bar, as a failed load in either stage does.
     */
    SimpleTarget reloadTarget = new SimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(Bitmap bitmap, GlideAnimation glideAnimation) {
            viewPager.setBackground(bitmap);
            viewPager.setScaleType(0);

            // Setting a new adapter discards the current pages and rebuilds them through
            // instantiateItem. That reshuffles the promotions and registers a fresh page-0 time
            // receiver.
            viewPager
                    .setAdapter(new MyPagerAdapter());
            pb.setVisibility(View.GONE);
        }

        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            pb.setVisibility(View.GONE);
        }
    };


    /**
     * This is the first stage of a two-step load. It sets the bitmap as the pager background,
     * rebuilds the adapter, recalculates parallax for the new bitmap size, and then loads the same
     * path again into reloadTarget. The progress bar stays visible until reloadTarget finishes or a
     * load fails.
     */
    SimpleTarget target = new SimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(Bitmap bitmap, GlideAnimation glideAnimation) {
            // Logs the decoded bitmap's height, then its width.
            Log.e("height",bitmap.getHeight()+"-----"+bitmap.getWidth());
            viewPager.setBackground(bitmap);
            viewPager.setScaleType(0);

            // The adapter is replaced here as well, so the pages are rebuilt against the new
            // background before the parallax values are recomputed.
            viewPager
                    .setAdapter(new MyPagerAdapter());
            viewPager.invalidateParallaxParameters();

            // The second request uses the same path and DiskCacheStrategy.ALL, so Glide can serve
            // it from its caches. The application context ties the request to the application
            // rather than to this activity's lifecycle.
            Glide.with(getApplicationContext())
                    .load(large)
                    .asBitmap()
                    .priority(Priority.IMMEDIATE)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(reloadTarget);
        }

        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            pb.setVisibility(View.GONE);
        }
    };

    /**
     * Requires the "large" extra to be present, since new File(null) throws NullPointerException.
     * The steps run in order: read extras, bind the pager, ensure the folder, show empty pages,
     * start the background load, then fill the fixed promotions, dots, Done button and page
     * listener.
     */
    public void init() {
        cd = new ConnectionDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();
        image = getIntent().getStringExtra("image");
        large = getIntent().getStringExtra("large");
        bigpath=getIntent().getStringExtra("bigpath");
        Log.e("bigpath",""+bigpath);

        pb = (ProgressBar) findViewById(R.id.pb);
        viewPager = (ParallaxViewPager) findViewById(R.id.view_pager);
        lout_main = (RelativeLayout) findViewById(R.id.lout_main);
        // Runs before any download so that hideImage exists when ImageDownloadWithProgressDialog
        // writes into it.
        createImageDir();

        file = new File(large);
        // The adapter is set before the bitmap arrives so the pages show at once; target and
        // reloadTarget each replace it later.
        viewPager
                .setAdapter(new MyPagerAdapter());
        // The bar stays visible until reloadTarget succeeds or either stage reports a failed load.
        pb.setVisibility(View.VISIBLE);

        Glide.with(getApplicationContext())
                .load(large)
                .asBitmap()
                .priority(Priority.IMMEDIATE)
                .placeholder(R.drawable.iv_default_back)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(target);

        lout_1 = (LinearLayout) findViewById(R.id.lout_1);
        lout_2 = (LinearLayout) findViewById(R.id.lout_2);
        lout_3 = (LinearLayout) findViewById(R.id.lout_3);
        lout_4 = (LinearLayout) findViewById(R.id.lout_4);

        iv1 = (ImageView) findViewById(R.id.iv1);
        iv2 = (ImageView) findViewById(R.id.iv2);
        iv3 = (ImageView) findViewById(R.id.iv3);
        iv4 = (ImageView) findViewById(R.id.iv4);

        tv1 = (TextView) findViewById(R.id.tv1);
        tv2 = (TextView) findViewById(R.id.tv2);
        tv3 = (TextView) findViewById(R.id.tv3);
        tv4 = (TextView) findViewById(R.id.tv4);

        iv11 = (ImageView) findViewById(R.id.iv11);
        iv22 = (ImageView) findViewById(R.id.iv22);
        iv33 = (ImageView) findViewById(R.id.iv33);
        ivDone = (ImageView) findViewById(R.id.ivDone);


        // The fixed promotions are bound only when the stored JSON is non-empty and decodes to
        // more than four entries, so five or more. Entries 0 to 3 fill the four slots. With four
        // or fewer entries the slots keep their layout defaults and get no click handler.
        if (!(PrefUtils.getFixData(getApplicationContext()).equals(""))) {
            final ArrayList<AppData> fixappdata = new Gson().fromJson(PrefUtils.getFixData(getApplicationContext()), type);
            if (fixappdata.size() > 4) {
                tv1.setText(fixappdata.get(0).getAppname());
                tv2.setText(fixappdata.get(1).getAppname());
                tv3.setText(fixappdata.get(2).getAppname());
                tv4.setText(fixappdata.get(3).getAppname());

                Glide.with(getApplicationContext())
                        .load(fixappdata.get(0).getImage())
                        .into(iv1);


                Glide.with(getApplicationContext())
                        .load(fixappdata.get(1).getImage())
                        .into(iv2);

                Glide.with(getApplicationContext())
                        .load(fixappdata.get(2).getImage())
                        .into(iv3);

                Glide.with(getApplicationContext())
                        .load(fixappdata.get(3).getImage())
                        .into(iv4);

                // Each listener reads the final fixappdata list at click time. Nothing changes the
                // list afterwards, so a slot always opens the entry whose name and image it shows.
                lout_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        askToOpenInPlayStore(fixappdata.get(0).getPackagename(), fixappdata.get(0).getAppname());
                    }
                });
                lout_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        askToOpenInPlayStore(fixappdata.get(1).getPackagename(), fixappdata.get(1).getAppname());
                    }
                });
                lout_3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        askToOpenInPlayStore(fixappdata.get(2).getPackagename(), fixappdata.get(2).getAppname());
                    }
                });
                lout_4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        askToOpenInPlayStore(fixappdata.get(3).getPackagename(), fixappdata.get(3).getAppname());
                    }
                });
            }
        }

        // The first dot starts filled to match the pager's initial page 0.
        iv11.setBackgroundResource(R.drawable.iv_fill_dot);
        iv22.setBackgroundResource(R.drawable.iv_open_dot);
        iv33.setBackgroundResource(R.drawable.iv_open_dot);


        // Uri.fromFile treats large as a local file path. The chooser titled "Set As" lists apps
        // that accept ACTION_ATTACH_DATA for image/jpg, and 200 is the request code passed with
        // it.
        ivDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                File externalFile = new File(large);
                Uri sendUri = Uri.fromFile(externalFile);
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(sendUri,"image/jpg");
                intent.putExtra("mimeType", "image/jpg");
                startActivityForResult(Intent.createChooser(intent,"Set As"), 200);
            }
        });


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // The dot for the selected page is filled and the other two are opened. Positions
                // outside 0 to 2 leave the dots unchanged, which the three-page adapter never
                // produces.
                if (i == 0) {
                    iv11.setBackgroundResource(R.drawable.iv_fill_dot);
                    iv22.setBackgroundResource(R.drawable.iv_open_dot);
                    iv33.setBackgroundResource(R.drawable.iv_open_dot);
                } else if (i == 1) {
                    iv11.setBackgroundResource(R.drawable.iv_open_dot);
                    iv22.setBackgroundResource(R.drawable.iv_fill_dot);
                    iv33.setBackgroundResource(R.drawable.iv_open_dot);
                } else if (i == 2) {
                    iv11.setBackgroundResource(R.drawable.iv_open_dot);
                    iv22.setBackgroundResource(R.drawable.iv_open_dot);
                    iv33.setBackgroundResource(R.drawable.iv_fill_dot);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // The catch absorbs the IllegalArgumentException that unregisterReceiver throws for a
        // receiver that is no longer registered. The field is not cleared, so after onBackPressed
        // has unregistered it, the call here throws and is absorbed.
        try {
            if (timeChangeReceiver != null) {
                unregisterReceiver(timeChangeReceiver);
                isTimeReceiverRegistered = false;
            }
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Unregisters before super.onBackPressed finishes the activity, so time ticks stop
        // reaching the page views first.
        try {
            if (timeChangeReceiver != null) {
                unregisterReceiver(timeChangeReceiver);
                isTimeReceiverRegistered = false;
            }
        } catch (Exception e) {

        }
        super.onBackPressed();
    }

    /**
     * Each instantiation inflates a fresh layout, re-reads the preference JSON and reshuffles it.
     * Promotions therefore change whenever a page is re-created, for example after it leaves the
     * pager's offscreen range and comes back, or when the adapter is replaced.
     */
    private class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return MAX_PAGES;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page's key object is the inflated view itself, as returned by instantiateItem,
            // so a view matches only its own key.
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only the view is removed. A page-0 time receiver stays registered until
            // instantiateItem replaces it or onDestroy or onBackPressed unregisters it.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            LayoutInflater inflater = getLayoutInflater();
            if (position == 0) {
                // The layout is inflated with a null parent, so the pager does not supply layout
                // parameters for its root. It is attached explicitly with container.addView at the
                // end of the branch.
                view = inflater
                        .inflate(R.layout.lout_previewfragment0, null);
                // These locals share names with the activity fields but point at this page's own
                // views, since the lookups run on view.
                LinearLayout lout_1 = (LinearLayout) view.findViewById(R.id.lout_1);
                LinearLayout lout_2 = (LinearLayout) view.findViewById(R.id.lout_2);
                LinearLayout lout_3 = (LinearLayout) view.findViewById(R.id.lout_3);
                LinearLayout lout_4 = (LinearLayout) view.findViewById(R.id.lout_4);

                ImageView iv1 = (ImageView) view.findViewById(R.id.iv1);
                ImageView iv2 = (ImageView) view.findViewById(R.id.iv2);
                ImageView iv3 = (ImageView) view.findViewById(R.id.iv3);
                ImageView iv4 = (ImageView) view.findViewById(R.id.iv4);

                TextView tv1 = (TextView) view.findViewById(R.id.tv1);
                TextView tv2 = (TextView) view.findViewById(R.id.tv2);
                TextView tv3 = (TextView) view.findViewById(R.id.tv3);
                TextView tv4 = (TextView) view.findViewById(R.id.tv4);

                TextView tvtime = (TextView) view.findViewById(R.id.tvtime);
                TextView tvDate = (TextView) view.findViewById(R.id.tvDate);

                TextView tvtemp = (TextView) view.findViewById(R.id.tvtemp);
                ImageView ivAtmos = (ImageView) view.findViewById(R.id.iv_atmos);

                tvtemp.setText("25 ℉C");
                IntentFilter intentFilter = new IntentFilter();
                // ACTION_TIME_TICK can only be received by a receiver registered in code, which is
                // why registration happens here rather than in the manifest.
                intentFilter.addAction(Intent.ACTION_TIME_TICK);

                // A new receiver is made each time page 0 is instantiated, and this field keeps
                // only the most recent one. The previous copy's receiver is unregistered first, so
                // the one left is the one onDestroy and onBackPressed unregister. It is bound to
                // this page's time and date views, so it updates the copy of page 0 built last.
                if (isTimeReceiverRegistered) {
                    unregisterReceiver(timeChangeReceiver);
                }
                timeChangeReceiver = new TimeChangeReceiver(tvtime, tvDate);
                registerReceiver(timeChangeReceiver, intentFilter);
                isTimeReceiverRegistered = true;
                // The time and date are filled immediately because ACTION_TIME_TICK arrives only
                // at each minute boundary; without this the views would show layout defaults for
                // up to a minute.
                new TimeAndDateSetter(getApplicationContext(), tvtime, tvDate).setTimeAndDate();

                // Uses the same rule as the fixed list: the string must be non-empty and decode to
                // five or more entries. shuffle reorders only this freshly decoded copy, so the
                // stored JSON is unchanged and each instantiation can show a different first four.
                if (!(PrefUtils.getRandomData(getApplicationContext()).equals(""))) {
                    final ArrayList<AppData> randomdata = new Gson().fromJson(PrefUtils.getRandomData(getApplicationContext()), type);
                    if (randomdata.size() > 4) {
                        Collections.shuffle(randomdata);
                        tv1.setText(randomdata.get(0).getAppname());
                        tv2.setText(randomdata.get(1).getAppname());
                        tv3.setText(randomdata.get(2).getAppname());
                        tv4.setText(randomdata.get(3).getAppname());

                        Glide.with(getApplicationContext())
                                .load(randomdata.get(0).getImage())
                                .into(iv1);


                        Glide.with(getApplicationContext())
                                .load(randomdata.get(1).getImage())
                                .into(iv2);

                        Glide.with(getApplicationContext())
                                .load(randomdata.get(2).getImage())
                                .into(iv3);

                        Glide.with(getApplicationContext())
                                .load(randomdata.get(3).getImage())
                                .into(iv4);

                        // The listeners capture this shuffled list, so a tap opens the same entry
                        // whose name and icon were set on that slot.
                        lout_1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                askToOpenInPlayStore(randomdata.get(0).getPackagename(), randomdata.get(0).getAppname());
                            }
                        });
                        lout_2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                askToOpenInPlayStore(randomdata.get(1).getPackagename(), randomdata.get(1).getAppname());
                            }
                        });
                        lout_3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                askToOpenInPlayStore(randomdata.get(2).getPackagename(), randomdata.get(2).getAppname());
                            }
                        });
                        lout_4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                askToOpenInPlayStore(randomdata.get(3).getPackagename(), randomdata.get(3).getAppname());
                            }
                        });
                    }
                }
                // The page view is added to the container before it is returned, as PagerAdapter
                // expects when the view itself is the key.
                container.addView(view);
            } else if (position == 1) {
                view = inflater
                        .inflate(R.layout.lout_previewfragment1, null);
                LinearLayout lout_1 = (LinearLayout) view.findViewById(R.id.lout_1);
                LinearLayout lout_2 = (LinearLayout) view.findViewById(R.id.lout_2);
                LinearLayout lout_3 = (LinearLayout) view.findViewById(R.id.lout_3);
                LinearLayout lout_4 = (LinearLayout) view.findViewById(R.id.lout_4);

                ImageView iv1 = (ImageView) view.findViewById(R.id.iv1);
                ImageView iv2 = (ImageView) view.findViewById(R.id.iv2);
                ImageView iv3 = (ImageView) view.findViewById(R.id.iv3);
                ImageView iv4 = (ImageView) view.findViewById(R.id.iv4);

                TextView tv1 = (TextView) view.findViewById(R.id.tv1);
                TextView tv2 = (TextView) view.findViewById(R.id.tv2);
                TextView tv3 = (TextView) view.findViewById(R.id.tv3);
                TextView tv4 = (TextView) view.findViewById(R.id.tv4);

                ImageView ivAppIcon = (ImageView) view.findViewById(R.id.ivAppIcon);
                TextView tvAppname = (TextView) view.findViewById(R.id.tvAppname);
                TextView tvDescription = (TextView) view.findViewById(R.id.tvDescription);
                TextView tvInstall = (TextView) view.findViewById(R.id.tvInstall);
                RelativeLayout lout_bannerad = (RelativeLayout) view.findViewById(R.id.lout_bannerad);

                if (!(PrefUtils.getRandomData(getApplicationContext()).equals(""))) {
                    final ArrayList<AppData> randomdata = new Gson().fromJson(PrefUtils.getRandomData(getApplicationContext()), type);
                    if (randomdata.size() > 4) {
                        Collections.shuffle(randomdata);
                        tv1.setText(randomdata.get(0).getAppname());
                        tv2.setText(randomdata.get(1).getAppname());
                        tv3.setText(randomdata.get(2).getAppname());
                        tv4.setText(randomdata.get(3).getAppname());

                        Glide.with(getApplicationContext())
                                .load(randomdata.get(0).getImage())
                                .into(iv1);


                        Glide.with(getApplicationContext())
                                .load(randomdata.get(1).getImage())
                                .into(iv2);

                        Glide.with(getApplicationContext())
                                .load(randomdata.get(2).getImage())
                                .into(iv3);

                        Glide.with(getApplicationContext())
                                .load(randomdata.get(3).getImage())
                                .into(iv4);


                        // nextInt(max - min) is nextInt(3), which yields 0, 1 or 2; adding min = 0
                        // keeps that range. The banner therefore always features one of the first
                        // three shuffled entries, which is also shown in slot 1, 2 or 3; a draw of
                        // 2, for instance, repeats the app in tv3.
                        Random random = new Random();
                        int min = 0;
                        int max = 3;
                        final int index = random.nextInt(max - min) + min;

                        tvAppname.setText(randomdata.get(index).getAppname());
                        tvDescription.setText("Do not miss something cool");
                        Glide.with(getApplicationContext())
                                .load(randomdata.get(index).getImage())
                                .into(ivAppIcon);

                        // index is final, so the banner opens the same entry whose name and icon
                        // it shows.
                        lout_bannerad.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                askToOpenInPlayStore(randomdata.get(index).getPackagename(), randomdata.get(index).getAppname());
                            }
                        });


                        lout_1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                askToOpenInPlayStore(randomdata.get(0).getPackagename(), randomdata.get(0).getAppname());
                            }
                        });
                        lout_2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                askToOpenInPlayStore(randomdata.get(1).getPackagename(), randomdata.get(1).getAppname());
                            }
                        });
                        lout_3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                askToOpenInPlayStore(randomdata.get(2).getPackagename(), randomdata.get(2).getAppname());
                            }
                        });
                        lout_4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                askToOpenInPlayStore(randomdata.get(3).getPackagename(), randomdata.get(3).getAppname());
                            }
                        });
                    }

                }
                container.addView(view);
            } else if (position == 2) {
                view = inflater
                        .inflate(R.layout.lout_previewfragment2, null);
                LinearLayout lout_1 = (LinearLayout) view.findViewById(R.id.lout_1);
                LinearLayout lout_2 = (LinearLayout) view.findViewById(R.id.lout_2);
                LinearLayout lout_3 = (LinearLayout) view.findViewById(R.id.lout_3);
                LinearLayout lout_4 = (LinearLayout) view.findViewById(R.id.lout_4);

                ImageView iv1 = (ImageView) view.findViewById(R.id.iv1);
                ImageView iv2 = (ImageView) view.findViewById(R.id.iv2);
                ImageView iv3 = (ImageView) view.findViewById(R.id.iv3);
                ImageView iv4 = (ImageView) view.findViewById(R.id.iv4);

                TextView tv1 = (TextView) view.findViewById(R.id.tv1);
                TextView tv2 = (TextView) view.findViewById(R.id.tv2);
                TextView tv3 = (TextView) view.findViewById(R.id.tv3);
                TextView tv4 = (TextView) view.findViewById(R.id.tv4);

                // Page 2 repeats page 1's four-slot promotion logic with its own fresh shuffle,
                // without a banner.
                if (!(PrefUtils.getRandomData(getApplicationContext()).equals(""))) {
                    final ArrayList<AppData> randomdata = new Gson().fromJson(PrefUtils.getRandomData(getApplicationContext()), type);
                    if (randomdata.size() > 4) {
                        Collections.shuffle(randomdata);
                        tv1.setText(randomdata.get(0).getAppname());
                        tv2.setText(randomdata.get(1).getAppname());
                        tv3.setText(randomdata.get(2).getAppname());
                        tv4.setText(randomdata.get(3).getAppname());


                        Glide.with(getApplicationContext())
                                .load(randomdata.get(0).getImage())
                                .into(iv1);


                        Glide.with(getApplicationContext())
                                .load(randomdata.get(1).getImage())
                                .into(iv2);

                        Glide.with(getApplicationContext())
                                .load(randomdata.get(2).getImage())
                                .into(iv3);

                        Glide.with(getApplicationContext())
                                .load(randomdata.get(3).getImage())
                                .into(iv4);

                        lout_1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                askToOpenInPlayStore(randomdata.get(0).getPackagename(), randomdata.get(0).getAppname());
                            }
                        });
                        lout_2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                askToOpenInPlayStore(randomdata.get(1).getPackagename(), randomdata.get(1).getAppname());
                            }
                        });
                        lout_3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                askToOpenInPlayStore(randomdata.get(2).getPackagename(), randomdata.get(2).getAppname());
                            }
                        });
                        lout_4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                askToOpenInPlayStore(randomdata.get(3).getPackagename(), randomdata.get(3).getAppname());
                            }
                        });
                    }

                }

                container.addView(view);
            }

            // The returned view is the key checked by isViewFromObject and later passed to
            // destroyItem.
            return view;
        }
    }

    /**
     * Leaves an existing directory alone, only printing a line. Otherwise mkdirs creates hideImage
     * with any missing parents. mkdirs signals failure through its boolean result; the catch
     * handles only thrown exceptions, such as SecurityException.
     */
    public void createImageDir() {
        File dir = new File(hideImage);
        if ((dir.exists()) && (dir.isDirectory())) {
            System.out.println("Directory exist");

        } else {
            try {
                dir.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * This fetches a bitmap from params[0] and installs it as the pager background. It returns
     * null on any IO or URL error, and onPostExecute then keeps the current background.
     */
    public class ImageDownload extends AsyncTask<String, Integer, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread before doInBackground, so the bar appears before
            // the network work starts.
            pb.setVisibility(View.VISIBLE);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // params[0] must hold the address. BitmapFactory.decodeStream also returns null when
            // the bytes are not a decodable image, and onPostExecute treats that like a failed
            // fetch.
            try {
                url = new URL(params[0]);
                try {
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    Bitmap myBitmap = BitmapFactory.decodeStream(input);
                    input.close();
                    connection.disconnect();
                    return myBitmap;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            return null;


        }


        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (result != null) {
                viewPager.setBackground(result);
            }
            // The remaining steps run even when result is null, so the pages are rebuilt and the
            // bar hidden in both cases.
            viewPager.setScaleType(0);
            viewPager.setAdapter(new MyPagerAdapter());
            pb.setVisibility(View.GONE);
        }
    }

    /**
     * Downloads params[0] into hideImage under the last segment of its address, showing a
     * horizontal progress dialog that runs from 0 to 100. doInBackground returns the saved path,
     * or null on any exception, and onPostExecute then opens the set-as chooser for a successful
     * download.
     */
    public class ImageDownloadWithProgressDialog extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Created on the UI thread. pDialog is shared with onProgressUpdate and onPostExecute,
            // which both assume it was made here.
            pDialog = new ProgressDialog(PreviewActivity.this);
            pDialog.setMessage("Downloading wallpaper ....");
            pDialog.setProgress(0);
            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                url = new URL(params[0]);
                // Reset at the start of every run so that a second download does not continue the
                // first one's byte count.
                downloadedSize = 0;
                // This File is used only to split off the last path segment. For an address ending
                // in /walls/b.jpg, getName gives b.jpg; anything after the last slash, a query
                // string included, becomes the file name.
                File file = new File(String.valueOf(url));
                Log.e("filename", file.getName());
                urlconnection = url.openConnection();
                urlconnection.connect();

                // The connection opened here is used only for the length, and its stream is closed
                // once that is read. The bytes are read through a second stream from url.openStream.
                FileSize = urlconnection.getContentLength();
                urlconnection.getInputStream().close();
                inputstream = new BufferedInputStream(url.openStream());
                // FileOutputStream truncates an existing file, so a download with a name already
                // in hideImage replaces that file.
                outputstream = new FileOutputStream(hideImage + file.getName());

                int count;
                while ((count = inputstream.read(dataArray)) != -1) {
                    downloadedSize += count;
                    // downloadedSize is a long, so downloadedSize * 100 does not overflow int for
                    // large files. For example, 512000 of 1024000 bytes gives 50. The percentage
                    // is only sent when the server reports a content length; getContentLength
                    // returns -1 when the length is unknown.
                    if (FileSize > 0) {
                        publishProgress((int) ((downloadedSize * 100) / FileSize));
                    }

                    outputstream.write(dataArray, 0, count);
                }

                // The output is flushed and closed before the scan broadcast so the scanner sees
                // the complete file.
                outputstream.flush();
                outputstream.close();
                inputstream.close();
                // Tell the media scanner about the new file so that it is
                // immediately available to the user.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri contentUri = Uri.fromFile(new File(hideImage + file.getName()));
                    mediaScanIntent.setData(contentUri);
                    sendBroadcast(mediaScanIntent);
                } else {
                    // Below KitKat there is no single-file scan request here; a media-mounted
                    // broadcast for the whole external storage root is sent instead.
                    sendBroadcast(new Intent(
                            Intent.ACTION_MEDIA_MOUNTED,
                            Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                }
                return hideImage + file.getName();

            } catch (Exception e) {
                // Any exception along the way, including a malformed address, ends with a null
                // return after the finally block.
                e.printStackTrace();
            } finally {
                // Runs on both paths, so streams opened before a failure are closed too.
                try {
                    if (inputstream != null) {
                        inputstream.close();
                    }
                    if (outputstream != null) {
                        outputstream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // values[0] is the percentage computed in doInBackground, always between 0 and 100.
            pDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed before the result check, so it closes on failure as well as
            // on success.
            pDialog.dismiss();
            // A failed download returns null, and then no chooser is shown.
            if (result == null) {
                return;
            }
            // file here is the activity field set from "large" in init, not the local name built
            // in doInBackground.
            File externalFile = new File(hideImage + file.getName());
            Uri sendUri = Uri.fromFile(externalFile);
            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
            intent.setDataAndType(sendUri,"image/jpg");
            intent.putExtra("mimeType", "image/jpg");
            startActivityForResult(Intent.createChooser(intent,"Set As"), 200);
        }
    }

    /**
     * Every promotion listener in init and in the pager pages ends here. The message joins the
     * confirm_dialogue string, a space, the app name and " from Play Store?".
     */
    public void askToOpenInPlayStore(final String packageName, String appname) {
        AlertDialog.Builder builder = new AlertDialog.Builder(PreviewActivity.this);
        builder.setMessage(getResources().getString(R.string.confirm_dialogue) + " "
                + appname + " from Play Store?");
        // Cancelable, so back or a tap outside the dialog dismisses it, just like choosing "No".
        builder.setCancelable(true);
        builder.setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // packageName is appended as is, so an empty value opens a details page
                        // with an empty id.
                        String url = "https://play.google.com/store/apps/details?id=" + packageName;
                        // ACTION_VIEW on the details address lets the system pick a handler,
                        // either the Play Store app or a browser.
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    }
                });
        builder.setNegativeButton(
                "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
