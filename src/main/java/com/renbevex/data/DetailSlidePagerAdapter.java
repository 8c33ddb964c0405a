/*
 * Shows the book details as an endless pager of three fragment kinds and relays the current book's
 * download progress to every page. The constructor stores itself in the static instance that the
 * pages use to start downloads. It also reattaches to any DownloadTask kept in
 * LDBBookHelper.downloadTasks under the book's ePubPart. DownloadTask callbacks are passed to each
 * fragment the FragmentManager holds, cast to DetailFragmentBase, so every fragment in that
 * manager must extend it.
 */
package com.renbevex.data;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.flurry.android.FlurryAgent;
import com.renbevex.socialmedia.AppStatus;

import event.listeners.leesboek.DownloadTaskListener;

import java.util.HashMap;
import java.util.List;

import nl.jalveria.leesditboek.LeesDitBoekApp;

public class DetailSlidePagerAdapter extends FragmentStatePagerAdapter implements DownloadTaskListener
{

	/**
	 * The most recently built adapter; pages reach loadBook through it.
	 */
	public static DetailSlidePagerAdapter instance;
	FragmentManager fm;

	public DetailSlidePagerAdapter(FragmentManager fm) {
		super(fm);
		this.fm = fm;
		instance = this;
		
		LDBBookHelper helper = LDBBookHelper.getInstance();
		
		DownloadTask downloadTask = helper.downloadTasks.get(LeesDitBoekApp.currentBook.ePubPart);
		if(downloadTask != null)
			downloadTask.SetDownloadTaskListener(this);
		
	}
	
	/**
	 * Takes the activity from the first visible fragment and returns null when none is visible,
	 * which makes loadBook do nothing.
	 */
	Activity getActivity()
	{
		List<Fragment> fr = fm.getFragments();
		if(fr.size() <= 0)
			return null;
		
		for (Fragment fb : fr) {
			if (fb != null && fb.isVisible()) {
				return fb.getActivity();
			}
		}
		
		return null;
	}
	
	void loadBook(boolean part)
	{
		Activity a = getActivity();
		if(a == null || !AppStatus.getInstance(a).isOnline(a))
			return;
		
		DownloadTask downloadTask;
		// One task per ePubPart in the shared map: a new task is stored, and an existing one is
		// pointed at this adapter so a reopened detail screen gets its progress.
		if ((downloadTask = LDBBookHelper.getInstance().downloadTasks.get(LeesDitBoekApp.currentBook.ePubPart)) == null) {
			downloadTask = new DownloadTask(a,
					this);

			LDBBookHelper.getInstance().downloadTasks.put(LeesDitBoekApp.currentBook.ePubPart, downloadTask);

		} else 
		{
			downloadTask.SetDownloadTaskListener(this);
			
		}

		try {
			// AsyncTask.execute throws IllegalStateException for a task that is already running or
			// finished.
			downloadTask.execute(LeesDitBoekApp.currentBook.ePubPart);
		} catch (Exception e) {
			// A task still running is kept; dropping a finished one lets the next call build a
			// fresh task.
			if (downloadTask.getStatus() == AsyncTask.Status.FINISHED)
				LDBBookHelper.getInstance().downloadTasks.remove(LeesDitBoekApp.currentBook.ePubPart);
		}
		
	}

	@Override
	public Fragment getItem(int position_) {

		// Maps any index onto three pages, e.g. 4 % 3 = 1 gives DetailBookPage.
		int position = position_ % 3;
		if (position == 1) // second page
			return new DetailBookPage();
		if (position == 0)
			return new DetailFirstPage();
		
		return new DetailAboutBookPage();
	}

	@Override
	public int getCount() {
		// a very large count makes the pages appear endless
		return Integer.MAX_VALUE;
	}

	@Override
	public CharSequence getPageTitle(int position_) {
		
		int position = position_ % 3;
		// Titles use the same modulo, e.g. position 5 gives "Over dit boek".
		return (position == 0 ? "Boek" : position == 1 ? "Auteur"
				: "Over dit boek");
	}

	@Override
	public void DownloadStart() {
		List<Fragment> fr = fm.getFragments();
		for (Fragment fb : fr) {
			if (fb != null) {
				// The cast requires every fragment held by the manager to be a DetailFragmentBase.
				DetailFragmentBase fbase = ((DetailFragmentBase) fb);
				fbase.StartedLoad();
			}
		}
		
	}

	@Override
	public void DownloadUpdate(int result) {
		updateProgressBars(result);
		
	}

	@Override
	public void DownloadFinish(String result) {
		List<Fragment> fr = fm.getFragments();
		for (Fragment fb : fr) {
			if (fb != null) {
				DetailFragmentBase fbase = ((DetailFragmentBase) fb);
				fbase.FinishedLoad();
			}
		}

		// Removing the entry lets a later loadBook build a new task for this book.
		LDBBookHelper.getInstance().downloadTasks.remove(LeesDitBoekApp.currentBook.ePubPart);
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("id", String.valueOf(LeesDitBoekApp.currentBook.unique));
		parameters.put("title", String.valueOf(LeesDitBoekApp.currentBook.title));
		parameters.put("author", String.valueOf(LeesDitBoekApp.currentBook.author_firstname + " " + LeesDitBoekApp.currentBook.author_lastname));
		parameters.put("logged in", String.valueOf(!LeesDitBoekApp.getApplication().getSharedPreferences("User", Context.MODE_PRIVATE).getString("userid", "").equals("")));
		if(LeesDitBoekApp.useFlurry)
			FlurryAgent.logEvent("Downloaded book", parameters);
		
	}
		
	void updateProgressBars(int result)
	{
		List<Fragment> fr = fm.getFragments();
		for (Fragment fb : fr) {
			if (fb != null) {
				DetailFragmentBase fbase = ((DetailFragmentBase) fb);
				fbase.UpdateLoader(result);
			}
		}
	}
	
	public void StopListeningLoaders()
	{
	}
	

	
}
