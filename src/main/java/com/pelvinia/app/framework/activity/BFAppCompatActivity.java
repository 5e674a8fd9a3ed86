/*
 * Base activity that dismisses a held dialog when the activity is destroyed and keeps a
 * backPressed flag. The flag is set after a back press and cleared by onStart and by each new,
 * non-repeated back key press.
 */
package com.pelvinia.app.framework.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

public class BFAppCompatActivity extends AppCompatActivity
{
	private AlertDialog dialog;
	private boolean backPressed = false;

	public void dismissDialog()
	{
	    // Clearing the field after dismissing makes repeated calls, including the one in
	    // onDestroy, do nothing.
	    if (dialog != null)
        {
            dialog.dismiss();
            dialog = null;
        }

	}

	@Override
	public void onBackPressed()
	{
		// Exceptions from the superclass are printed and swallowed, and the flag is set either
		// way.
		try { super.onBackPressed(); } catch (Exception e) { e.printStackTrace(); }
		backPressed = true;
	}

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

	}

	@Override protected void onDestroy()
	{
		super.onDestroy();

		dismissDialog();
	}

	@Override public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the first key-down event of a back press clears the flag; auto-repeat events leave
		// it as it is.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
			backPressed = false;

		return super.onKeyDown(keyCode, event);
	}

	@Override protected void onStart()
	{
		super.onStart();


        backPressed = false;
	}

	@Override protected void onStop()
	{
		super.onStop();


	}

}
