/*
 * Main screen that shows the books in a grid. On creation it asks for storage permission, picks
 * the phone or tablet layout, shows the splash, and logs the signing-key hashes. It then fetches a
 * JSON config in the background and saves its links; on success it sets up Stormpath and loads the
 * book list. The shared LDBBookHelper takes this activity as its listener, and bookListReady fills
 * or refreshes the grid. Tapping a book opens BookInfoActivity, and tapping a banner opens its
 * publisher URL; the tapped position is kept across state saves so the grid scroll can be
 * restored.
 */
package nl.jalveria.leesditboek;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;

import com.facebook.FacebookSdk;
import com.renbevex.data.GridColumnMetrics;
import com.renbevex.data.LDBBook;
import com.renbevex.data.LDBBookHelper;
import com.renbevex.data.LDBBookListAdapter;
import com.renbevex.data.URLs;
import com.renbevex.socialmedia.InputDialogSoc;
import com.renbevex.socialmedia.social_twitter_stuff;

import event.listeners.leesboek.BookListHelperListener;
import event.listeners.leesboek.OptionListener;
import event.listeners.leesboek.SocialOuthListener;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements BookListHelperListener, OptionListener, SocialOuthListener {

    private LDBBookListAdapter bookListAdapter;

    private LDBBookHelper loadHelper;

    private ViewPager mPager;

    /**
     * Grid position of the last tap; it is saved under "ofset" and applied with setSelection when
     * the adapter is first created.
     */
    int gridOfset;

    private ProgressDialog progressDialog;
    /**
     * A non-null value marks that the Twitter login has already been started.
     */
    private InputDialogSoc socialko;

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        // Only the book's unique id goes into the bundle, and onRestoreInstanceState looks the
        // book up again by that id; the value is null when no book is open.
        String savedBook = null;
        if (LeesDitBoekApp.currentBook != null)
            savedBook = LeesDitBoekApp.currentBook.unique;

        savedInstanceState.putString("currentBook", savedBook);
        savedInstanceState.putInt("ofset", gridOfset);

        super.onSaveInstanceState(savedInstanceState);
    }

    void checkTwitter()
    {
        // Because of the null check, the Twitter dialog is built and its login started only on the
        // first onResume of this instance.
        if (socialko == null) {
            social_twitter_stuff twitty = new social_twitter_stuff(this);
            socialko = new InputDialogSoc(this, twitty, "share me now", this, true, false);
            socialko.Login(0);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        String myBook = savedInstanceState.getString("currentBook");
        // Called before the lookup because loadHelper is null in a freshly recreated activity.
        setupLoader();

        if (myBook != null)
        {
            if (loadHelper.previousBooks != null)
            {
                // Searches previousBooks rather than getBookList(); when no entry matches,
                // currentBook keeps its old value.
                for (LDBBook b : loadHelper.previousBooks.list)
                {
                    if (b.unique.equals(myBook))
                    {
                        LeesDitBoekApp.currentBook = b;
                    }
                }
            }
        }

        // Falls back to 0, the top of the grid, when the key is absent.
        gridOfset = savedInstanceState.getInt("ofset");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        checkTwitter();
        // Because this runs on every resume, and again after each successful config fetch,
        // downloadBookList is requested from both paths.
        initAllData();
    }

    void initAllData()
    {
        setupLoader();
        loadHelper.downloadBookList();
    }

    @SuppressLint("PackageManagerGetSignatures")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Asked before any layout is set; the answer arrives in onRequestPermissionsResult under
        // request code 1001.
        checkPermission();

        FacebookSdk.sdkInitialize(getApplicationContext());


        // Both layouts must contain gridView1 and detailPager, because the code looks up those ids
        // whichever layout is chosen.
        if (!LeesDitBoekApp.isTablet(this)) {
            setContentView(R.layout.activity_main_screen);
        }
        else {
            setContentView(R.layout.activity_main_screen_tablet);
        }

        GridView grid = (GridView)findViewById(R.id.gridView1);

        GridColumnMetrics.CalculateColumnSize(this, grid);

        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.green_bar));
        getSupportActionBar().setIcon(R.drawable.logo_options);

        SplashScreen splash = new SplashScreen(this);
        splash.show();

        // Add code to print out the key hash
        try {
            // Logs the base64 SHA-1 digest of each signing certificate; any failure is only logged
            // and startup goes on.
            PackageInfo info = getPackageManager().getPackageInfo(
                    "nl.jalveria.leesditboek",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String keyHash = new String(Base64.encode(md.digest(), Base64.DEFAULT));
                Log.e("hash key", keyHash);
            }
        } catch (PackageManager.NameNotFoundException e1) {
            Log.e("name not found", e1.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("no such an algorithm", e.toString());
        } catch (Exception e) {
            Log.e("exception", e.toString());
        }

        // Fetches the config off the main thread, with the progress dialog shown before the
        // request and hidden after it.
        new AsyncTask<Object, Object, Boolean>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress(true);
            }

            @Override
            protected Boolean doInBackground(Object... whatever) {

                Boolean success = true;
                // Sets only the connect timeout to 40 seconds; reads use the client's defaults.
                final OkHttpClient httpClient = new OkHttpClient.Builder()

                        .connectTimeout(40, TimeUnit.SECONDS)
                        .build();

                Request request = new Request.Builder()
                        .url(URLs.kConfigURL)
                        .build();

                Call call = httpClient.newCall(request);

                Response response;
                try {
                    response = call.execute();
                    // All four keys are read before anything is saved, so a missing key throws
                    // JSONException, nothing is stored and success becomes false.
                    JSONObject jsonObj = new JSONObject(response.body().string());

                    String stormpathsetting = jsonObj.getString("stormpathsetting");
                    String sourceLink = jsonObj.getString("xmlsource");
                    String faq = jsonObj.getString("faq");
                    String info = jsonObj.getString("info");

                    Utils.saveStormpathLink(MainActivity.this,stormpathsetting);
                    Utils.saveSourceLink(MainActivity.this,sourceLink);
                    Utils.saveFAQLink(MainActivity.this,faq);
                    Utils.saveInfoLink(MainActivity.this,info);
                } catch (IOException  | JSONException e) {
                    e.printStackTrace();
                    success = false;
                }

                return success;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);

                showProgress(false);

                if (success)
                {
                    LeesDitBoekApp.initStormpath(MainActivity.this, Utils.getStormpathLink(MainActivity.this));
                    initAllData();

                }else if (Utils.getSourceLink(MainActivity.this) == null && !isFinishing())
                {
                    BaseOkDialog baseOkDialog = new BaseOkDialog(MainActivity.this,"Error",getString(android.R.string.ok));
                    baseOkDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                    baseOkDialog.setCancelable(false);
                    baseOkDialog.show();
                }
            }

        }.execute();

    }

    /**
     * true always creates a new dialog; false dismisses the current one only if it is still
     * showing.
     */
    private void showProgress(boolean shouldShow) {
        if (shouldShow) {
            // Indeterminate and not cancelable, so the user waits until showProgress(false) runs.
            progressDialog = ProgressDialog.show(MainActivity.this, null,
                    getString(R.string.loading), true, false);

        } else if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

    }

    private void checkPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    1001);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1001:
                // A grant attaches the loader. A denial, or an empty result from an interrupted
                // request, closes the screen.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setupLoader();
                } else {
                    finish();
                }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the grid columns for the new screen width.
        GridView grid = (GridView)findViewById(R.id.gridView1);
        GridColumnMetrics.CalculateColumnSize(this, grid);
    }

    public void setupDetails(LDBBook book, int theoffset)
    {
        // The empty default stands for no logged-in user.
        String userid = getSharedPreferences("User", Context.MODE_PRIVATE).getString("userid","");

        // A free book ("€ 0.00" exactly) tapped by a user who is not logged in shows the register
        // prompt only once per book object. The flag is set, so a second tap on the same book
        // opens its details.
        if (book.priceNormal.equals("€ 0.00") && book.hasShownRegisterView == false && userid.isEmpty())
        {

            final BaseOkCancelDialog dialog = new BaseOkCancelDialog(this, "Dit boek is alleen beschikbaar wanneer je geregistreerd en ingelogd bent.", "OK");
            dialog.show();
            book.hasShownRegisterView = true;
        }
        else
        {
            LeesDitBoekApp.currentBook = book;
            Intent myIntent = new Intent(this, BookInfoActivity.class);
            myIntent.putExtra("bookTitle", book.unique);
            startActivity(myIntent);
        }

        // The offset is recorded in both branches, so the grid returns to the tapped row.
        gridOfset = theoffset;

    }

    /**
     * Clears the global current book and hides the pager; unloadView also drops its child views,
     * and the adapter is always detached.
     */
    void removeDetails(boolean unloadView)
    {
        LeesDitBoekApp.currentBook = null;
        mPager = (ViewPager)findViewById(R.id.detailPager);
        mPager.setVisibility(View.GONE);

        if (unloadView)
            mPager.removeAllViews();

        mPager.setAdapter(null);
    }

    void setupLoader()
    {
        // Only the first call fetches the singleton and registers this activity, so later calls do
        // nothing.
        if (loadHelper == null)
        {
            loadHelper =  LDBBookHelper.getInstance();
            loadHelper.setListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        // The helper outlives this screen, so it lets go of it as its listener.
        if (loadHelper != null)
            loadHelper.setListener(null);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public void bookListReady() {
        // Once the adapter exists, later list updates only notify it of changes.
        if (bookListAdapter != null)
        {
            bookListAdapter.notifyDataSetChanged();
        }
        else
        {

            final GridView grid = (GridView)findViewById(R.id.gridView1);

            bookListAdapter = new LDBBookListAdapter(this, loadHelper.getBookList());

            grid.setAdapter(bookListAdapter);
            // The saved offset is applied only when the adapter is first created.
            grid.setSelection(gridOfset);

            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    LDBBook book = bookListAdapter.list.get(position);
                    // Banner entries are marked by author_firstname being exactly "BANNER=true".
                    if (!book.author_firstname.equals("BANNER=true")) {
                        setupDetails(book, position);
                    }
                    else
                    {
                        // Banner items open the publisher link instead of the details
                        gridOfset = position;

                        Uri uri = Uri.parse(bookListAdapter.list.get(position).publisherurl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }

                }
            });

            // Posted to the grid's queue, so this refresh runs after the current layout pass.
            grid.post(new Runnable(){
                @Override
                public void run(){
                    bookListAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        mPager = (ViewPager) findViewById(R.id.detailPager);

        // When the pager is hidden, back behaves as usual; otherwise the first press only animates
        // the detail view away.
        if (mPager.getVisibility() == View.GONE) {
            super.onBackPressed();
        } else {
            Animation animation = AnimationUtils.loadAnimation(
                    LeesDitBoekApp.getApplication(), R.anim.disappear);
            mPager.startAnimation(animation);
            mPager.setVisibility(View.GONE);

            removeDetails(false);
        }
    }

    @Override
    public void ClosePressed() {
        // Hides the detail pager but keeps its child views.
        removeDetails(false);
    }

    /**
     * The social callbacks are implemented but do nothing here.
     */
    @Override
    public void socialLoggedIn() {

    }

    @Override
    public void socialError() {

    }

    @Override
    public void enteredText(String text) {

    }
}
