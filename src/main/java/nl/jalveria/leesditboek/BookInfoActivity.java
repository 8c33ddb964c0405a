/*
 * Screen for one book's details. It reads the book's unique id from the "bookTitle" extra and
 * scans the shared LDBBookHelper list for a match. It stores the match as
 * LeesDitBoekApp.currentBook and shows a detail pager that fades in. If the helper has no list or
 * no book matches, the activity finishes at once, so the caller must have loaded the list first.
 */
package nl.jalveria.leesditboek;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.renbevex.data.DetailSlidePagerAdapter;
import com.renbevex.data.LDBBook;
import com.renbevex.data.LDBBookHelper;

import event.listeners.leesboek.SocialOuthListener;

public class BookInfoActivity extends BaseActivity implements SocialOuthListener {

    private ViewPager mPager;
    private DetailSlidePagerAdapter mPagerAdapter;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_info_screen);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true) ;
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.green_bar));
        getSupportActionBar().setIcon(R.drawable.logo_options);

        // getExtras() is null when the Intent carries no extras, so callers must always send
        // "bookTitle"; MainActivity puts book.unique there.
        String idSearchFor = getIntent().getExtras().getString("bookTitle");

        LDBBookHelper loadHelper = LDBBookHelper.getInstance();

        LDBBook b = null;

        if (loadHelper.getBookList() != null)
        {
            // The loop never breaks, so if two books share a unique id, the later one is chosen.
            for (int i = 0; i < loadHelper.getBookList().size(); i++)
            {
                LDBBook bc = loadHelper.getBookList().get(i);

                if (idSearchFor != null && idSearchFor.equals(bc.unique))
                {
                    b = bc;
                }
            }
        }

        // A null b covers both a missing list and an id with no match, and either case closes the
        // screen.
        if (b != null) {
            setupDetails(b);
        }
        else
            finish();
    }

    void setupDetails(LDBBook book) {
        // The book is published globally before the pager adapter is created.
        LeesDitBoekApp.currentBook = book;
        mPager = (ViewPager) findViewById(R.id.detailPager);
        mPagerAdapter = new DetailSlidePagerAdapter(
                getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);

        mPager.setVisibility(View.VISIBLE);
        mPager.setCurrentItem(51);
        Animation animation = AnimationUtils.loadAnimation(
                LeesDitBoekApp.getApplication(), R.anim.appear);
        mPager.startAnimation(animation);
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
